/*
 * Shows one study report page in an embedded web view. Start puts the report URL and the caller
 * type into the intent; onCreate reads them back, appends the student's token and id to the URL,
 * and loads it. Lifecycle callbacks are passed on to the web view. Callers of type
 * FROM_PUSH_OR_MESSAGE also get a right-hand button that opens the report list.
 */
package com.zalbevia.student.activity.studystatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAppWebView;
import com.zalbevia.student.activity.BaseActivity;

public class StudyReportActivity extends BaseActivity {

    private VAppWebView webView;
    public static final String PARAMS_URL = "PARAMS_URL";
    private String vappUrl;

    private static final String TAG = "StudyReportActivity";

    public static final String PARAMS_FROM_TYPE = "PARAMS_FROM_TYPE";
    public static final byte FROM_REPORT_LIST = 1;
    public static final byte FROM_PUSH_OR_MESSAGE = 2;
    /**
     * Holds FROM_REPORT_LIST or FROM_PUSH_OR_MESSAGE and decides whether the button to open the
     * list is shown.
     */
    private byte fromType; // 1:来自周报列表；2:来自消息和推送

    public static void Start(Context ctx, String url, byte fromType) {
        Intent intent = new Intent(ctx, StudyReportActivity.class);
        Log.e(TAG, "Start: " + url);
        intent.putExtra(PARAMS_URL, url);
        intent.putExtra(PARAMS_FROM_TYPE, fromType);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_report);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is paused, resumed and destroyed together with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        vappUrl = intent.getStringExtra(PARAMS_URL);
        // An intent without this extra is treated as coming from the report list, so the button to
        // open the list stays hidden.
        fromType = intent.getByteExtra(PARAMS_FROM_TYPE, FROM_REPORT_LIST);
    }

    private void initView() {
        addBackBtn();
        setTitle("");
        if (fromType == FROM_PUSH_OR_MESSAGE) {
            getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id606));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 此处跳到报告列表页面
                    ReportListActivity.Start(mActivity);
                }
            });

        }

        webView = (VAppWebView) findViewById(R.id.report_webview);
        // Parameters are appended with "&", which assumes the passed URL already has a query
        // string, as the URLs built in ReportListActivity do.
        vappUrl += "&token=" + studentManager.getToken() + "&studentId=" + studentManager.getStudentInfoResponse().student.id;
        webView.startLoadUrl(vappUrl, null);
    }
}
