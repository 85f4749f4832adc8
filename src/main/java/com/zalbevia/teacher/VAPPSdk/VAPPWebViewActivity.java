/*
 * Full-screen activity hosting a VAPPWebView: Start passes a URL and, optionally, VAppParams as a
 * JSON string, and onCreate decodes both and starts loading. Lifecycle, back and activity-result
 * calls are forwarded to the web view, which closes the activity through onVAppClose.
 * VAppParams.isLandScape decides the orientation and when the root view is shown.
 */
package com.zalbevia.teacher.VAPPSdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.utils.DataUtils;

public class VAPPWebViewActivity extends BaseActivity {
    View rootView;
    VAPPWebView vappWebView;
    static final String INTENT_URL = "INTENT_URL";
    static final String INTENT_PARAM = "INTENT_PARAM";
    String url;
    VAppParams openParams;

    public static void Start(Context context, String url) {
        Intent intent = new Intent(context, VAPPWebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    public static void Start(Context context, String url, VAppParams params) {
        Intent intent = new Intent(context, VAPPWebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        // The params travel as JSON text and are decoded in onCreate with the matching DataUtils
        // call.
        intent.putExtra(INTENT_PARAM, DataUtils.Obj2JsonStr(params));
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView, which throws if window features are requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.te_activity_huiben_webview);

        rootView = findViewById(R.id.root);
        vappWebView = (VAPPWebView) findViewById(R.id.ahw_vapp_webview);
        url = getIntent().getStringExtra(INTENT_URL);

        String intentParams = getIntent().getStringExtra(INTENT_PARAM);
        // With the one-argument Start the extra is absent and intentParams is null; the landscape
        // check below tests openParams for null.
        openParams = DataUtils.JsonStr2Obj(intentParams, VAppParams.class);

        vappWebView.startLoadUrl(url, openParams);

        // The only finish() call in this class.
        vappWebView.setVappWebViewListener(new VAPPWebView.VAPPWebViewListener() {
            @Override
            public void onVAppClose() {
                VAPPWebViewActivity.this.finish();
            }
        });

        // In landscape mode the root stays hidden until the configuration is landscape,
        // so nothing is drawn in portrait first.
        if (openParams != null && openParams.isLandScape) {
            // 横屏; the root view is shown once the landscape configuration arrives
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Covers starting while already in landscape, when no configuration change may follow.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootView.setVisibility(View.VISIBLE);
            }
        }
        else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        vappWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vappWebView.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity by itself; the web view decides
        // and can close it through onVAppClose.
        vappWebView.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vappWebView.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current resources rather than newConfig, and only shows the root, never hides
        // it again; runs only if the activity handles orientation changes itself, otherwise it is
        // recreated and onCreate checks again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the web view first, whatever its request code.
        vappWebView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
