/*
 * Hosts the React Native screen whose component is "RnTest" and provides the static entry point
 * that opens it. Start serializes the VAppParams to JSON and hands the intent to StartRNPage.
 * StartRNPage warns when a custom bundle URL is stored, clears the cached React Native host unless
 * preloading is on, and then launches the activity. While alive, the activity observes the process
 * lifecycle and posts app-resumed and app-paused RN events through EventManager. On destroy it
 * unregisters and asks ReactNativeManager to re-cache the host.
 */
package com.zalbevia.student.VAPPSdk.react_native;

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
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.ReactNativeManager;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class ReactPageActivity extends ReactActivity implements LifecycleObserver {

  // 初始化intent参数
  public static final String INTENT_OPEN_PARAMS = "INTENT_OPEN_PARAMS";

  /**
   * The params travel as a JSON string under INTENT_OPEN_PARAMS, so whatever reads that extra gets
   * a string and must parse it back.
   */
  public static void Start(Context ctx ,VAppParams vAppParams){
    Intent intent = new Intent(ctx, ReactPageActivity.class);
    intent.putExtra(INTENT_OPEN_PARAMS, DataUtils.Obj2JsonStr(vAppParams));
    StartRNPage(ctx,intent);
  }


  // 最终都是通过这里来启动
  private static void StartRNPage(Context ctx,Intent intent){

    // A non-blank CUSTOM_RN_BUNDLE_URL in that preference file only produces a warning toast; the
    // launch continues either way.
    if(StringUtils.isNotBlank(DataUtils.GetPreference(ctx,"com_tiantian_student_perpetual","CUSTOM_RN_BUNDLE_URL"))){
      // 表示当前处于开发状态，正在使用自定义的bundle
      ToastUtils.showShort("当前正在使用T1环境Bundle");
    }

    // 以下逻辑表示：若当前没有处于预加载状态（无论从哪个入口进入），都直接的清除掉ReactNativeHost缓存
    if(!ReactNativeManager.INSTANCE.getShouldPreload()){
      ((ReactApplication) Utils.getApp()).getReactNativeHost().clear();
    }

    // Clearing the host before startActivity means the new activity builds a fresh React instance
    // instead of reusing the cached one, unless preloading is active.
    ctx.startActivity(intent);
  }



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Passing null instead of savedInstanceState means the superclass restores no saved state when
    // the activity is re-created.
    super.onCreate(null);

    // Registration is paired with removal in onDestroy; without that, a destroyed activity would
    // stay referenced and keep posting events.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    EventManager.GetInstance().post(new EventConsts.EnterPageEvent("ReactPageActivity"));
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
    // Re-sends the new configuration as a broadcast with action "onConfigurationChanged", so any
    // receiver registered for that action sees rotations and similar changes.
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    sendBroadcast(intent); // 发送系统广播
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    ReactNativeManager.INSTANCE.reCacheReactNativeHost();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void appInForeground() {
    // The process lifecycle's ON_START fires when the whole app returns to the foreground, not
    // merely this activity. The payload is an empty BaseVappResponse.
    EventManager.GetInstance().post(new EventConsts.RNEvent("ttlx::onAppResumed",new BaseVappResponse()));
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void appInBackground() {
    EventManager.GetInstance().post(new EventConsts.RNEvent("ttlx::onAppPaused",new BaseVappResponse()));
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "RnTest";
  }



}
