/*
 * Shows the student's organization profile: logo, name, phone, address and home page, read once in
 * onCreate from the student info returned by StudentManager. Nothing is filled in when that info
 * is null. The phone row opens the dialer and the home-page row opens an in-app web view; each row
 * is hidden when its value is empty. A loading dialog shown before opening the web view is
 * dismissed in onPause, and push-click events may open a cover screen.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.Organization;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class OrgHomeActivity extends BaseActivity {

    public static void Start(Context ctx){
        Intent it = new Intent(ctx, OrgHomeActivity.class);
        ctx.startActivity(it);
    }

    private ImageView orgImgImageView;

    private TextView orgNameTextView;

    private View orgCallContainer;

    private TextView orgCallTextView;

    private TextView orgAddressTextView;

    private View orgWebContainer;

    private TextView orgWebTextView;


    /**
     * Only pushes whose type is listed in the response's jumpCoverTypes lead to the cover screen.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PushClickEvent event) {
        BasePushResponse pushResponse = (BasePushResponse) event.getData();
        if(pushResponse != null && pushResponse.jumpCoverTypes.contains(pushResponse.type)){
            gotoHwCover(this,pushResponse);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orghome);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id202));
        initView();
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the loading dialog raised by the home-page click once the web view activity
        // covers this one.
        hideLoading();
    }

    /**
     * Must run before updateView, which writes into every field found here.
     */
    private void initView(){
        orgImgImageView = (ImageView)findViewById(R.id.activity_orghome_orgimg);
        orgNameTextView = (TextView)findViewById(R.id.activity_orghome_orgname);
        orgCallContainer = findViewById(R.id.activity_orghome_call_congtainer);
        orgCallTextView = (TextView)findViewById(R.id.activity_orghome_call_text);
        orgAddressTextView = (TextView)findViewById(R.id.activity_orghome_address_text);
        orgWebContainer = findViewById(R.id.activity_orghome_website_container);
        orgWebTextView = (TextView)findViewById(R.id.activity_orghome_website_text);
    }

    private void updateView(){
        StudentInfoResponse studentInfoResponse = StudentManager.GetInstance(this).getStudentInfoResponse();
        if(studentInfoResponse != null){
            final Organization organization = studentInfoResponse.organization;
            // A null logo URL falls back to a bundled background image instead of a remote load.
            if(organization.logoUrl != null){
                ImageManager.GetInstance().displayDefaultImage(organization.logoUrl, orgImgImageView);
            }else{
                orgImgImageView.setBackgroundResource(R.drawable.img_class);
            }
            orgNameTextView.setText(organization.name);
            if(StringUtils.isNotEmpty(organization.contactMobile)){
                orgCallContainer.setVisibility(View.VISIBLE);
                orgCallTextView.setText(organization.contactMobile);
                orgCallContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only pre-fills the dialer with the number; the user still
                        // places the call.
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+organization.contactMobile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }else{
                // INVISIBLE rather than GONE keeps the row's space in the layout, unlike the
                // website row below.
                orgCallContainer.setVisibility(View.INVISIBLE);
            }
            orgAddressTextView.setText(organization.address);
            if(StringUtils.isNotEmpty(organization.homepageUrl)){
                orgWebContainer.setVisibility(View.VISIBLE);
                orgWebContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading dialog is shown first and stays up until onPause hides it.
                        showLoading(Utils.getApp().getString(R.string.st_string_id203));
                        LexueWebViewActivity.Start(v.getContext(),organization.homepageUrl,Utils.getApp().getString(R.string.st_string_id202));
                    }
                });
            }else{
                // GONE removes the website row from the layout entirely, so nothing is left below
                // the address.
                orgWebContainer.setVisibility(View.GONE);
            }
        }
    }
}
