/*
 * Hosts the React Native screen. The static Start overloads store the open parameters in the
 * intent as a string, and StartRNPage rate-limits the launch and prepares the shared
 * ReactNativeHost before starting it. While alive, the activity observes the process lifecycle and
 * posts app foreground and background changes as RN events. On destroy it unregisters, recaches
 * the host and posts a destroy event.
 */
package com.zalbevia.teacher.VAPPSdk.react_native;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ReactNativeManager;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import org.apache.commons.lang.StringUtils;

public class ReactPageActivity extends ReactActivity implements LifecycleObserver {

    public static final String INTENT_OPEN_PARAMS = "INTENT_OPEN_PARAMS";

    /**
     * 通过字符串参数打开rn页面
     * @param context
     * @param openParams 打开参数
     */
    public static void Start(Context context, String openParams) {
        Intent intent = new Intent(context, ReactPageActivity.class);
        intent.putExtra(INTENT_OPEN_PARAMS, openParams);
        StartRNPage(context, intent);
    }

    /**
     * 通过VAppParams打开rn页面
     * @param context
     * @param openParams VAppParams类型的对象，转为json格式传递
     */
    public static void Start(Context context, VAppParams openParams) {
        Intent intent = new Intent(context, ReactPageActivity.class);
        intent.putExtra(INTENT_OPEN_PARAMS, DataUtils.Obj2JsonStr(openParams));
        StartRNPage(context, intent);
    }

    private static void StartRNPage(Context context, Intent intent) {
        // When isFastClick(500) returns true, the method exits before any toast, host clearing or
        // start.
        if (ViewUtils.isFastClick(500)) {
            return;
        }
        // A non-blank custom bundle URL in the persistent preferences only triggers a warning
        // toast; the launch continues either way.
        if (StringUtils.isNotBlank(DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "CUSTOM_RN_BUNDLE_URL"))) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_using_custom_rn_bundle));
        }
        //未预加载时，清空rn的容器，使切换的bundle生效
        if (!ReactNativeManager.INSTANCE.getShouldPreload()) {
            ((ReactApplication)Utils.getApp()).getReactNativeHost().clear();
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passing null instead of savedInstanceState gives the framework no saved state to
        // restore, so a recreated activity starts its React view fresh.
        super.onCreate(null);
        // ProcessLifecycleOwner reports start and stop for the whole app process, so the handlers
        // below fire when the app as a whole enters the foreground or background, not on this
        // activity's own start and stop.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ReactPageActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other components learn of rotation and other configuration changes through a broadcast
        // with the action onConfigurationChanged that carries the new Configuration.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        sendBroadcast(intent);
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered in the JS bundle, or the root view has nothing
        // to mount.
        return "RnTest";
    }

    /**
     * rn容器退出后，重新缓存ReactNativeHost，并通知rn
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        // Runs after super.onDestroy, so recaching happens once this activity has released its
        // React instance.
        ReactNativeManager.INSTANCE.reCacheReactNativeHost();
        //rn容器退出
        EventManager.GetInstance().post(new EventConsts.RNEvent("ttlx::onAppDestroy", new BaseVappResponse()));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void appInForeground() {
        EventManager.GetInstance().post(new EventConsts.RNEvent("ttlx::onAppResumed", new BaseVappResponse()));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appInBackground() {
        EventManager.GetInstance().post(new EventConsts.RNEvent("ttlx::onAppPaused", new BaseVappResponse()));
    }
}
