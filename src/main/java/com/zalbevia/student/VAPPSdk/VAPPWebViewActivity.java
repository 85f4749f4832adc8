/*
 * Full-screen activity that hosts a web app in a VAppWebView, built from the
 * activity_huiben_webview layout. Start puts the URL, and optionally VAppParams as JSON, into the
 * Intent, and onCreate restores both and starts loading. A listener finishes the activity when the
 * view reports onVAppClose. Resume, pause, destroy, Back and activity results are forwarded to the
 * view. Unlike the origin variant, a landscape request is made whatever the current orientation
 * is.
 */
package com.zalbevia.student.VAPPSdk;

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
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.DataUtils;

public class VAPPWebViewActivity extends BaseActivity {

    /**
     * Extra keys shared by both Start methods and onCreate; the two must keep matching strings.
     */
    static final String INTENT_URL = "INTENT_URL";
    static final String INTENT_PARAM = "INTENT_PARAM";
    View rootView;
    VAppWebView vAppWebView;

    String url;
    VAppParams openParams;

    public static void Start(Context context, String url) {
        Intent i = new Intent(context, VAPPWebViewActivity.class);
        i.putExtra(INTENT_URL, url);
        context.startActivity(i);
    }

    public static void Start(Context context, String url, VAppParams openParams) {
        Intent i = new Intent(context, VAPPWebViewActivity.class);
        i.putExtra(INTENT_URL, url);
        i.putExtra(INTENT_PARAM, DataUtils.Obj2JsonStr(openParams));
        context.startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fires only if the activity handles orientation changes itself. It shows the rootView
        // that onCreate left unshown after requesting landscape.
        final Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, because Android refuses feature
        // requests after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_huiben_webview);

        rootView = findViewById(R.id.root);
        vAppWebView = ((VAppWebView) findViewById(R.id.ahw_vapp_webview));
        url = getIntent().getStringExtra(INTENT_URL);
        // The one-argument Start adds no INTENT_PARAM, so openParams is null-checked below.
        openParams = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_PARAM), VAppParams.class);

        // Loading starts before the close listener is set.
        vAppWebView.startLoadUrl(url, openParams);

        vAppWebView.setVappWebViewListener(new VAppWebView.VAPPWebViewListener() {
            @Override
            public void onVAppClose() {
                finish();
            }
        });
        // A landscape app keeps rootView hidden until the orientation is landscape: shown here if
        // the device is already landscape, otherwise once onConfigurationChanged reports landscape.
        if (openParams != null && openParams.isLandScape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        vAppWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        vAppWebView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back alone never finishes the activity; the web
        // view decides, and finishing goes through onVAppClose.
        vAppWebView.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        vAppWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the web view so it gets results of activities it launched.
        vAppWebView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
