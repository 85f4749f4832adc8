/*
 * Displays a student's statistics page in a web view and lets the teacher share it to WeChat.
 * Start passes the student id as an extra, and onCreate reads it and calls updateView. updateView
 * sets up the title bar, progress bar and web clients, then loads the URL that networkManager
 * builds for that id. The title bar's right text opens a bottom share dialog through
 * showShareDialog. Its buttons share the same student's stats and dismiss it, while
 * hideShareDialog tears it down and clears the fields.
 */
package com.zalbevia.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.utils.WebViewUtils;

public class StudentStatActivity extends BaseActivity {

    /**
     * Private key, so callers outside this class set the id through Start.
     */
    private static final String STUDENT_ID = "STUDENT_ID";

    private Integer studentId;
    private WebView studentStatWebView;
    private ProgressBar progressBar;

    private Dialog shareDialog;
    private View shareContainer;

    public static void Start(Activity activity, Integer studentId) {
        Intent intent = new Intent(activity, StudentStatActivity.class);
        intent.putExtra(STUDENT_ID, studentId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_studentstat);
        // Falls back to 0 when the extra is missing, so a bare launch requests the statistics URL
        // for id 0.
        studentId = getIntent().getIntExtra(STUDENT_ID, 0);
        studentStatWebView = (WebView) findViewById(R.id.studentstat_webview);
        updateView();
    }

    private void updateView() {
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button walks the page history first and closes the activity only when
                // there is nothing left to go back to.
                if (studentStatWebView.canGoBack()) {
                    studentStatWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        setTitle(Utils.getApp().getString(R.string.te_string_id189));
        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id190));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.studentstat_webview_progressbar);

        studentStatWebView.setWebViewClient (new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps each navigation inside this web
                // view, which adds it to the history the back button walks.
                view.loadUrl(url);
                return true;
            }
        });

        studentStatWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {   // Update the progress bar with page loading progress
                // At 100 the load is complete and the bar is hidden; any lower value shows the bar
                // again, so a new page reporting 10 makes it reappear.
                if (newProgress == 100 ) {
                    progressBar.setVisibility(View.GONE);   // Hide the progress bar
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress*100);
                }
            }
        });


        WebViewUtils.initCommonSettings(studentStatWebView);

        studentStatWebView.requestFocusFromTouch();

        // The URL comes from the inherited networkManager for this student id and is passed
        // through resolveWebUrl before loading.
        String studentStatUrl = networkManager.getStudentStatUrl(studentId);
        studentStatWebView.loadUrl(WebViewUtils.resolveWebUrl(this, studentStatUrl));
    }

    public void showShareDialog() {
        // Registers this app with the WeChat API under the configured app id before the share
        // buttons can send anything.
        WXAPIFactory.createWXAPI(this, GlobalSettingManager.GetWxAppId(this)).registerApp(GlobalSettingManager.GetWxAppId(this));

        shareContainer = getLayoutInflater().inflate(R.layout.te_dialog_share, null);
        shareDialog = new Dialog(this, R.style.dialog);
        shareDialog.setContentView(shareContainer);
        shareDialog.show();
        // The window attributes are changed after show(); zero decor padding, MATCH_PARENT width
        // and bottom gravity together make the dialog a full-width sheet along the bottom edge.
        Window window = shareDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        final ImageView wxFriendsImageView = (ImageView) shareContainer.findViewById(R.id.dialog_share_wxfriends_img);
        final ImageView wxTimelineImageView = (ImageView) shareContainer.findViewById(R.id.dialog_share_wxtimeline_img);
        wxFriendsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button shares the stats for the current studentId and then dismisses the
                // dialog.
                shareStatToWxFriends(studentId);
                shareDialog.dismiss();
            }
        });
        wxTimelineImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareStatToWxTimeline(studentId);
                shareDialog.dismiss();
            }
        });

        // A tap on the dialog background that the share icons do not take closes everything
        // through hideShareDialog.
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareDialog();
            }
        });
    }

    public void hideShareDialog() {
        // Both fields are nulled after use, so a second call does nothing, and showShareDialog
        // builds a fresh dialog each time it runs.
        if (shareContainer != null) {
            shareContainer.setVisibility(View.GONE);
            shareContainer = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }
}
