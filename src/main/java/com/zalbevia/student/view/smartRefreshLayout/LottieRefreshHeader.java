/*
 * Provides a SmartRefreshLayout pull-to-refresh header built like the Lottie footer. A looping
 * Lottie animation plays while the user pulls down and is replaced by a finished or failed message
 * when refresh ends. onStateChanged shows and restarts the animation on None or PullDownToRefresh,
 * and onFinish pauses it and shows the text. Most of the remaining interface callbacks do nothing.
 */
package com.zalbevia.student.view.smartRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.zalbevia.student.R;

public class LottieRefreshHeader extends RelativeLayout implements RefreshHeader {

    /**
     * Read from string resources once when the class loads, through the application held by Utils,
     * which must exist by then; the values keep the locale active at that time.
     */
    public static String REFRESH_HEADER_PULLDOWN = Utils.getApp().getString(R.string.st_string_id1608);
    public static String REFRESH_HEADER_REFRESHING = Utils.getApp().getString(R.string.st_string_id1609);
    public static String REFRESH_HEADER_LOADING = Utils.getApp().getString(R.string.st_string_id1610);
    public static String REFRESH_HEADER_RELEASE = Utils.getApp().getString(R.string.st_string_id1611);
    public static String REFRESH_HEADER_FINISH = Utils.getApp().getString(R.string.st_string_id1596);
    public static String REFRESH_HEADER_FAILED = Utils.getApp().getString(R.string.st_string_id1597);

    Context context;

    //View//////////////////////////////////////////////////////////////////////////////////////////
    View rootView;
    TextView textView;
    LottieAnimationView lottieAnimationView;
    //View//////////////////////////////////////////////////////////////////////////////////////////




    public LottieRefreshHeader(Context context) {
        this(context,null);
    }


    public LottieRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LottieRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.header_smartrefresh_lottie, this);
        textView = (TextView) rootView.findViewById(R.id.textview);
        lottieAnimationView = (LottieAnimationView) (rootView.findViewById(R.id.lottie_anim_view));
        // Loops until onFinish pauses it.
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);

    }



    /**
     * Only colors[0] is used, as a color resource id passed to ContextCompat; null or empty input
     * leaves the text color as inflated.
     */
    public void setColors(int... colors){
        if(colors!=null&&colors.length>0){
            textView.setTextColor(ContextCompat.getColor(context,colors[0]));
        }
    }




    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header along with the pulled content.
        return SpinnerStyle.Translate;
    }

    @Override
    public View getView() {
        //真实的视图就是自己，不能外接视图
        return this;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Returning false means horizontal drags are not passed to this header.
        return false;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stops the loop before the animation view is hidden, then shows the result text in its
        // place.
        lottieAnimationView.pauseAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        if(success){
            textView.setText(REFRESH_HEADER_FINISH);
        }else{
            textView.setText(REFRESH_HEADER_FAILED);
        }
        // SmartRefreshLayout keeps the header open this many milliseconds, so the finish or
        // failure text stays readable for 300 ms before it closes.
        return 300;
    }


    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // On None the animation also restarts, so after a refresh closes the header returns to its
        // animated look for the next pull; other states leave the views as they are.
        switch (newState){
            case None:
            case PullDownToRefresh:
                textView.setVisibility(View.GONE);
                lottieAnimationView.setVisibility(View.VISIBLE);
                lottieAnimationView.playAnimation();
                break;
        }

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

}
