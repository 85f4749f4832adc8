/*
 * Full-screen activity that shows a web app in a VAppOriginWebView. Start packs the URL, and
 * optionally VAppParams as JSON, into the Intent, and onCreate reads both back and hands them to
 * the web view. The activity finishes when the view reports onVAppClose. Lifecycle, Back and
 * activity results are passed on to the view. When the app asks for landscape on a portrait
 * screen, rootView stays unshown until the rotation arrives.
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

public class VAPPOriginWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys for the URL and the JSON form of VAppParams; the landscape subclass uses
     * them through inheritance.
     */
    static final String INTENT_URL = "INTENT_URL";
    static final String INTENT_PARAM = "INTENT_PARAM";
    View rootView;
    VAppOriginWebView vAppWebView;

    String url;
    VAppParams openParams;

    public static void Start(Context context, String url) {
        Intent i = new Intent(context, VAPPOriginWebViewActivity.class);
        i.putExtra(INTENT_URL, url);
        context.startActivity(i);
    }

    public static void Start(Context context, String url, VAppParams openParams) {
        Intent i = new Intent(context, VAPPOriginWebViewActivity.class);
        i.putExtra(INTENT_URL, url);
        i.putExtra(INTENT_PARAM, DataUtils.Obj2JsonStr(openParams));
        context.startActivity(i);
    }

    /**
     * Runs only when the activity handles the rotation itself rather than being recreated.
     * Reaching landscape shows the rootView that onCreate left unshown while the requested
     * rotation was pending.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // requestWindowFeature has to come before setContentView, because Android rejects a
        // feature request once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_huiben_origin_webview);

        rootView = findViewById(R.id.root);
        vAppWebView = ((VAppOriginWebView) findViewById(R.id.ahw_vapp_webview));
        url = getIntent().getStringExtra(INTENT_URL);
        // The one-argument Start puts no INTENT_PARAM, which is why openParams is null-checked
        // below.
        openParams = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_PARAM), VAppParams.class);

        vAppWebView.startLoadUrl(url, openParams);

        vAppWebView.setVappWebViewListener(new VAppOriginWebView.VAPPWebViewListener() {
            @Override
            public void onVAppClose() {
                finish();
            }
        });

        final Configuration configuration = getResources().getConfiguration();
        // Only a portrait screen with isLandScape set waits, by requesting landscape and leaving
        // rootView unshown. Every other case shows rootView at once.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // port
            if (openParams != null && openParams.isLandScape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {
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
        // Back goes wholly to the web view and super is not called, so Back alone does not finish
        // the activity; the onVAppClose listener does.
        vAppWebView.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        vAppWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the web view receives replies to activities it started.
        vAppWebView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
