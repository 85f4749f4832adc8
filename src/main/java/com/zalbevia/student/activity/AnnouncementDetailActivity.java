/*
 * Displays one organization announcement passed in as JSON: the title, the message, a publisher
 * label and the update time. initData must run before initView, because initView reads the parsed
 * announcement.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.OrgAnnouncement;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

public class AnnouncementDetailActivity extends BaseActivity {

    private static final String INTENT_ANNOUNCEMENT = "INTENT_ANNOUNCEMENT";

    OrgAnnouncement announcement;

    TextView titleTextView;
    TextView contentTextView;
    TextView classNameTextView;
    TextView tiemTextView;

    public static void Start(Context context, OrgAnnouncement orgAnnouncement) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        // The announcement is serialized to a JSON string extra, and initData parses it back.
        intent.putExtra(INTENT_ANNOUNCEMENT, DataUtils.Obj2JsonStr(orgAnnouncement));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        initData();
        initView();
    }

    private void initData() {
        String json = getIntent().getStringExtra(INTENT_ANNOUNCEMENT);
        announcement = DataUtils.JsonStr2Obj(json, OrgAnnouncement.class);
    }


    private void initView() {
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id86));
        titleTextView = (TextView) findViewById(R.id.announcement_detail_title);
        contentTextView = (TextView) findViewById(R.id.announcement_detail_content);
        classNameTextView = (TextView) findViewById(R.id.announcement_detail_class);
        tiemTextView = (TextView) findViewById(R.id.announcement_detail_time);



        // A null title or message shows as empty text, since TextView treats a null string as
        // empty.
        titleTextView.setText(announcement.title);
        contentTextView.setText(announcement.message);
        // publishName is a fixed string resource used as the prefix of every publisher label.
        String publishName = Utils.getApp().getString(R.string.st_string_id87);
        // The publisher label comes from the first class when any exist, else from the
        // organization, else from the company; with none of these, the label is hidden.
        if(announcement.classes!=null && announcement.classes.size()>0){
            classNameTextView.setVisibility(View.VISIBLE);
            Clazz clazz = announcement.classes.get(0);
            // Grade info, when present, sits between the prefix and the class info; grade G3 and
            // class C2 give prefix + G3 + C2, while a class without a grade gives prefix + C2.
            String className = (clazz.grade!=null?publishName+clazz.grade.info:publishName)+clazz.info;
            classNameTextView.setText(className);
        }else if(announcement.organization!=null){
            classNameTextView.setVisibility(View.VISIBLE);
            classNameTextView.setText(publishName+announcement.organization.name);
        }else if(announcement.company!=null){
            classNameTextView.setVisibility(View.VISIBLE);
            classNameTextView.setText(publishName+announcement.company.name);
        }else{
            classNameTextView.setVisibility(View.GONE);
        }
        String date = CommonUtils.GetChineseDateDotString(announcement.updateTime);
        tiemTextView.setText(date);
    }
}
