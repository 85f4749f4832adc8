/*
 * Provides a SmartRefreshLayout load-more footer that shows a frame-by-frame AnimationDrawable
 * while the user pulls up, and a finished or failed message once loading ends. It works like the
 * Lottie footer: onStateChanged shows the image and starts the drawable on None or PullUpToLoad,
 * and onFinish stops it and swaps in the text. Most other callbacks are empty.
 * SmartRefreshLayoutUtils.initSRLDefaultHeader pairs it with TraditionalRefreshHeader.
 */
package com.zalbevia.student.view.smartRefreshLayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.zalbevia.student.R;

public class TraditionalRefreshFooter  extends RelativeLayout implements RefreshFooter {

    /**
     * Fixed when the class loads, using the application from Utils; these are the same resources
     * the Lottie footer uses, so both show the same texts.
     */
    public static String LOAD_FOOTER_FINISH = Utils.getApp().getString(R.string.st_string_id1606);
    public static String LOAD_FOOTER_FAILED = Utils.getApp().getString(R.string.st_string_id1607);
    Context context;

    //View//////////////////////////////////////////////////////////////////////////////////////////
    View rootView;
    TextView textView;
    ImageView imageView;
    //View//////////////////////////////////////////////////////////////////////////////////////////

    //data//////////////////////////////////////////////////////////////////////////////////////////
    AnimationDrawable animationDrawable;
    //data//////////////////////////////////////////////////////////////////////////////////////////

    public TraditionalRefreshFooter(Context context) {
        this(context,null);
    }


    public TraditionalRefreshFooter(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public TraditionalRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.footer_smartrefresh_traditional, this);
        textView = (TextView) rootView.findViewById(R.id.textview);
        imageView = (ImageView) (rootView.findViewById(R.id.image_view));
        // The image in footer_smartrefresh_traditional must be an AnimationDrawable, or this cast
        // fails during construction; onStateChanged and onFinish start and stop it.
        animationDrawable = (AnimationDrawable) (imageView).getDrawable();
    }



    /**
     * colors[0] is treated as a color resource id; a null or empty array keeps the inflated text
     * color.
     */
    public void setColors(int... colors){
        if(colors!=null&&colors.length>0){
            textView.setTextColor(ContextCompat.getColor(context,colors[0]));
        }
    }




    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the footer together with the content.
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
        return false;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The drawable stops before the image is hidden; the next None or PullUpToLoad state
        // starts it again.
        animationDrawable.stop();
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        if(success){
            textView.setText(LOAD_FOOTER_FINISH);
        }else{
            textView.setText(LOAD_FOOTER_FAILED);
        }
        // Zero tells SmartRefreshLayout to close the footer without holding the result text on
        // screen.
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // false reports that this footer has no no-more-data display.
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Any other state leaves the views as they are, so the result text from onFinish remains
        // until the state returns to None or PullUpToLoad.
        switch (newState){
            case None:
            case PullUpToLoad:
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                animationDrawable.start();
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
