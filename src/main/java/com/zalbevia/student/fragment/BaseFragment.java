/*
 * Base fragment that binds each fragment to its host BaseActivity, registers it on the shared
 * event bus, and runs a one-time lazy load once the view exists and the fragment is visible.
 * onAttach caches the activity and student manager, onActivityCreated registers for events and
 * tries the lazy load, onHiddenChanged tries it again, and onDestroy unregisters. Subclasses
 * override onLazyLoadData, refreshView and onEvent; setting shouldRefreshView makes the next
 * onResume call refreshView. The loading and hint helpers either forward to the activity or drive
 * an overlay view passed in by the caller.
 */
package com.zalbevia.student.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.utils.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * fragment基类
 *
 */
public class BaseFragment extends Fragment {

    protected BaseActivity activity;

    protected StudentManager studentManager;

    //标记是否要刷新fragment
    protected boolean shouldRefreshView;

    protected AppModuleNode tabRootAppModuleNode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseActivity, so every host
        // activity must extend it.
        activity = (BaseActivity) context;
        this.studentManager = StudentManager.GetInstance();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard avoids EventBus's error on registering the same instance twice.
        if (!EventManager.GetInstance().getEventBus().isRegistered(this)) {
            EventManager.GetInstance().getEventBus().register(this);
        }

        // Must be set before lazyLoadData, which checks it.
        isViewCreated = true;
        lazyLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshView so one request causes one refresh.
        if(shouldRefreshView){
            shouldRefreshView = false;
            refreshView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs both when hiding and when showing; lazyLoadData ignores the hidden case, so a
        // fragment created hidden loads when it is first shown.
        lazyLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    protected NetworkManager getNetworkManager() {
        return NetworkManager.getInstance();
    }


    AnimationDrawable loadingAnimationDrawable;

    /**
     * 显示帧动画
     *
     * @param view
     */
    public void showFragLoadingView(View view) {
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        ImageView loadingview_image = (ImageView) view.findViewById(R.id.loadingview_image);
        // Assumes the image's drawable is an AnimationDrawable; the reference is kept so
        // hideFragLoadingView can stop it.
        loadingAnimationDrawable = (AnimationDrawable) loadingview_image.getDrawable();
        loadingAnimationDrawable.start();
    }

    /**
     * 隐藏帧动画
     *
     * @param view
     */
    public void hideFragLoadingView(View view) {
        // The null check lets hide run when show was never called, or run twice.
        if(loadingAnimationDrawable != null){
            loadingAnimationDrawable.stop();
            loadingAnimationDrawable = null;
        }
        view.setVisibility(View.GONE);
    }

    public void showHintView(int resId, View.OnClickListener onClickListener) {
        activity.showHintView(resId, onClickListener);
    }

    public void showFragHintView(View view,int resId, View.OnClickListener onClickListener) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(onClickListener);
        view.bringToFront();
        ImageView hintview_image = (ImageView) view.findViewById(R.id.hintview_image);
        hintview_image.setImageResource(resId);
    }

    public void showFragHintView(View view,int imageId,String text,View.OnClickListener onClickListener){
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(onClickListener);
        view.bringToFront();
        ImageView hintView_img= (ImageView) view.findViewById(R.id.hintview_image);
        if (hintView_img!=null){
            hintView_img.setImageResource(imageId);
        }
        TextView hintView_text= (TextView) view.findViewById(R.id.hintview_text);
        if (hintView_text!=null){
            hintView_text.setText(text);
            // Empty or null text hides the label; non-empty text does not make it visible again if
            // an earlier call hid it.
            if (StringUtils.isEmpty(text)){
                hintView_text.setVisibility(View.GONE);
            }
        }
    }

    public void hideFragHintView(View view){
        view.setVisibility(View.GONE);
    }

    public void hideHintView() {
        activity.hideHintView();
    }

    public void showLoading(String text) {
        activity.showLoading(text);
    }

    public void hideLoading() {
        // activity is null before onAttach, so this can be called early without failing.
        if(activity != null) {
            activity.hideLoading();
        }
    }

    /**
     * 显示文本信息
     *
     * @param text
     */
    public void showText(String text) {
        ToastUtils.showShort(text);
    }

    /**
     * 第一次show标记位,用于子类控制重写
     */
    private boolean isFirstShow = true;

    /**
     * 懒加载状态标记：view是否已创建、是否已加载过
     */
    private boolean isViewCreated;
    private boolean isLazyLoaded;

    /**
     * Subclasses call this to clear the first-show flag; setFirstShow can set it back.
     */
    public void onFirstShow(){
        isFirstShow = false;
    }

    public boolean isFirstShow() {
        return isFirstShow;
    }

    public void setFirstShow(boolean firstShow) {
        isFirstShow = firstShow;
    }

    private void lazyLoadData() {
        // Loads only when visible, with a view, and not yet loaded; isLazyLoaded is never reset,
        // so onLazyLoadData runs at most once per instance.
        if(!isHidden() && isViewCreated && !isLazyLoaded) {
            isLazyLoaded = true;
            onLazyLoadData();
        }
    }

    /**
     * 懒加载时子类的初始化操作
     */
    protected void onLazyLoadData() {

    }

    public void refreshView(){

    }

    @Subscribe
    public void onEvent(EventConsts.BaseEvent event) {

    }

    public void setTabRootAppModuleNode(AppModuleNode tabRootAppModuleNode) {
        this.tabRootAppModuleNode = tabRootAppModuleNode;
    }

}
