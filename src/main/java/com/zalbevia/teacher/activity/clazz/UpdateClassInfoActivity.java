/*
 * Edits a class's name. The class id and current name arrive in the intent, the name is prefilled
 * into a text box, and the title-bar button sends the trimmed text with the id through
 * updateClassInfo. On success it posts an UpdateClassInfo event carrying the class returned by the
 * server, shows a message and finishes. On failure the error goes to the network failure handler
 * and the loading overlay is hidden.
 */
package com.zalbevia.teacher.activity.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.vo.Clazz;

public class UpdateClassInfoActivity extends BaseActivity {
    public static final String INTENT_CLAZZ_ID="CLAZZ_ID";
    public static final String INTENT_CLAZZ_INFO="CLAZZ_INFO";
    private EditText editText;
    private int clazzId;
    private String clazzInfo;
    private TextView rightBtn;

    /**
     * Only the class id and name are passed; the rest of the Clazz is not sent to this page.
     */
    public static void Start(Context context, Clazz clazz){
        Intent intent=new Intent(context,UpdateClassInfoActivity.class);
        intent.putExtra(INTENT_CLAZZ_ID,clazz.id);
        intent.putExtra(INTENT_CLAZZ_INFO,clazz.info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_updateclassinfo);
        initView();
    }

    public void initView() {
        editText=(EditText)findViewById(R.id.updateclassinfo_info);
        // A missing id falls back to 0, and a missing name leaves clazzInfo null, so no text is
        // prefilled.
        clazzId = getIntent().getIntExtra(INTENT_CLAZZ_ID,0);
        clazzInfo=getIntent().getStringExtra(INTENT_CLAZZ_INFO);

        addBackBtn();
        rightBtn = getRightTextView();
        rightBtn.setText(Utils.getApp().getString(R.string.te_string_id192));
        UpdateClassName();
        // Tapping the background hides the soft keyboard.
        findViewById(R.id.root).setOnClickListener((view)->hideSoftKeyboard());
    }

    public void UpdateClassName() {
        setTitle(Utils.getApp().getString(R.string.te_edit_class_name));
        editText.setVisibility(View.VISIBLE);


        // The current class name is prefilled only when it is present. The cursor
        // is put at the end for editing.
        if(clazzInfo!=null){
            editText.setText(clazzInfo);
            editText.setSelection(clazzInfo.length());
        }

        rightBtn.setOnClickListener((view)->{
            // This local value shadows the field of the same name; it is the trimmed current text
            // and is sent with no further check, so an empty string is sent as-is.
            String clazzInfo=editText.getText().toString().trim();

            showLoading(Utils.getApp().getString(R.string.te_string_id143), STYLE_TRANSPARENT);
            Clazz clazz=new Clazz();
            clazz.id=clazzId;
            clazz.info=clazzInfo;
            networkManager.updateClassInfo(clazz, new RequestListener<ClassInfoResponse>() {
                @Override
                public void onSuccess(ClassInfoResponse classInfoResponse) {
                    // Listeners receive the class from the server response rather than the locally
                    // built object.
                    EventManager.GetInstance().post(new EventConsts.UpdateClassInfo().setData(classInfoResponse.clazz));
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_string_id144));
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    networkManager.handleNetworkFailure(e, t);
                    hideLoading();
                }
            });
        });
    }

}
