/*
 * Full-screen launch screen that stores default splash settings in ConfigHelper and opens
 * MainActivity right away. onCreate hides the system bars, inflates the layout and wires a long
 * press on the version area that also opens MainActivity. It then runs fetchSplashConfig, and the
 * activity finishes whenever it stops.
 */
package com.zalbevia.common.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.MainActivity;

public class SplashActivity extends BaseActivity {

    public static void Start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags keep the screen on and draw full screen under translucent bars; they are
        // set before setContentView inflates the layout.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        //隐藏状态栏和导航栏
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
        setContentView(R.layout.activity_splash);
        initViews();

        fetchSplashConfig();
    }

    @Override
    protected void onStop() {
        super.onStop();

        finish();
    }

    private void initViews() {
        TextView versionTextView = (TextView) findViewById(R.id.tv_splash_version);

        RelativeLayout clickView = findViewById(R.id.splash_version_layout);
        // Returning true consumes the long press, so no click is delivered after it.
        clickView.setOnLongClickListener((View v) -> {
            jumpToMainActivity();
            return true;
        });

        versionTextView.setText("7.9.34");
    }

    /**
     * Defaults are written before the jump so that MainActivity finds them in ConfigHelper. The
     * second setConfig and jump run only when fetchSplashConfigForNet returns false; it returns
     * true, so that pair is skipped.
     */
    private void fetchSplashConfig() {
        setConfig();
        jumpToMainActivity();

        boolean result = fetchSplashConfigForNet();
        if (!result) {
            setConfig();
            jumpToMainActivity();
        }
    }

    private void jumpToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Overwrites any id, name and icon already stored, for example by a shortcut launch through
     * NextSplashActivity, with the default id, the app name string and the bundled logo; setConfig
     * would ignore a null drawable.
     */
    private void setConfig() {
        ConfigHelper.getInstance().setCustomConfigId(ConfigHelper.CUSTOM_CONFIG_ID_DEFAULT_VALUE);
        ConfigHelper.getInstance().setOrganizeName(getResources().getString(R.string.ttlx_app_name));

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.logo, null);
        ConfigHelper.getInstance().setOrgIcon(drawable);
    }

    /**
     * The result decides whether fetchSplashConfig repeats the default setup and jump; true means
     * it does not repeat them.
     */
    private boolean fetchSplashConfigForNet() {
        return true;
    }
}
