/*
 * Loads a server page in a WebView. Its URL is the configured API base with "/api/" removed, then
 * the entrance-test path with the class id and the teacher's token as query parameters. Links open
 * inside the same WebView, a progress bar tracks loading, and back walks the WebView history
 * before closing.
 */
package com.zalbevia.teacher.activity.hw.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.TeacherManager;

import java.util.Locale;

/**
 * The class's entrance test (placement test) results, a web page of the school portal shown in a
 * WebView for the class, signed in with the teacher's token. Back steps through the page history
 * first.
 */
public class EntranceTestActivity extends BaseActivity {

    private static final String INTENT_CLASS_ID = "INTENT_CLASS_ID";

    private WebView webView;

    public static void Start(Context context, int classId) {
        Intent intent = new Intent(context, EntranceTestActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_entrance_test);
        // Without the extra this is 0, and the page is still loaded with classId=0.
        int classId = getIntent().getIntExtra(INTENT_CLASS_ID, 0);
        setTitle(Utils.getApp().getString(R.string.te_entrance_test));
        webView = findViewById(R.id.aet_webview);
        ProgressBar progressBar = findViewById(R.id.aet_progressbar);
        addBackBtn().setOnClickListener(v -> onBackPressed());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true after loadUrl keeps every link inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at 100, so it shows again for each new page load.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });
        // A base ending in "/api/" loses that segment, and the path is appended directly.
        // Locale.US keeps the id in ASCII digits whatever the device locale.
        String url = GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "")
                + String.format(Locale.US, "/web/teacher/entrance_test.vhtml?classId=%d&token=%s",
                classId, TeacherManager.GetInstance().getToken());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
