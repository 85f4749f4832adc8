/*
 * Entry screen for publishing an event on behalf of one organization. Start serialises the
 * organization to JSON as an intent extra, onCreate parses it back, and the template button passes
 * it on to the template list.
 */
package com.zalbevia.teacher.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.student.utils.DataUtils;

public class EventPublishHomeActivity extends BaseActivity {
    private static final String INTENT_ORG = "INTENT_ORG";

    Organization org;

    public static void Start(Context mAct,Organization org) {
        Intent intent = new Intent(mAct, EventPublishHomeActivity.class);
        // The organization travels as a JSON string, so the receiving side must parse it with the
        // same type.
        intent.putExtra(INTENT_ORG, DataUtils.Obj2JsonStr(org));
        mAct.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_event_publish_home);
        addBackBtn();
        // Reads back the JSON written by Start; the template button hands the parsed object on.
        org= DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_ORG),Organization.class);
        this.setTitle(Utils.getApp().getString(R.string.te_publish_activity));
        findViewById(R.id.aep_activity_template_btn).setOnClickListener(v -> {
            EventTemplateListActivity.Start(mActivity,org);
        });
    }
}
