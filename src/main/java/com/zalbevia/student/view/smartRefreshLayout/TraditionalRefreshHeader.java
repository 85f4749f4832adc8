/*
 * Pull-to-refresh header for the SmartRefreshLayout library that shows a frame animation while
 * pulling and a status message once a refresh ends. The constructor chain inflates the layout into
 * this view and caches the text view, image view and animation drawable. onStateChanged restarts
 * the animation and hides the text when the state becomes None or PullDownToRefresh. onFinish
 * stops the animation, hides the image and shows the success or failure text. Reporting the
 * Translate spinner style makes the library move the header with the content rather than stretch
 * it.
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

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.zalbevia.student.R;

/*
 * 传统的刷新Header
 */

public class TraditionalRefreshHeader extends RelativeLayout implements RefreshHeader{

    /**
     * These strings are resolved once, when the class is first loaded, through the application
     * object from Utils.getApp(). They keep those values unless something reassigns the public
     * static fields.
     */
    public static String REFRESH_HEADER_PULLDOWN = Utils.getApp().getString(R.string.st_string_id1608);
    public static String REFRESH_HEADER_REFRESHING = Utils.getApp().getString(R.string.st_string_id1609);
    public static String REFRESH_HEADER_LOADING = Utils.getApp().getString(R.string.st_string_id1610);
    public static String REFRESH_HEADER_RELEASE = Utils.getApp().getString(R.string.st_string_id1611);
    public static String REFRESH_HEADER_FINISH = Utils.getApp().getString(R.string.st_string_id1596);
    public static String REFRESH_HEADER_FAILED = Utils.getApp().getString(R.string.st_string_id1597);

    View rootView;
    Context context;
    TextView textView;
    ImageView imageView;
    AnimationDrawable animationDrawable;

    public TraditionalRefreshHeader(Context context) {
        this(context, null);
    }

    public TraditionalRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TraditionalRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views as children of this
        // RelativeLayout and returns this, so rootView is the header itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.header_smartrefresh_traditional, this);
        textView = rootView.findViewById(R.id.textview);
        imageView = rootView.findViewById(R.id.image_view);
        // The cast needs the image view's drawable in that layout to be an AnimationDrawable; any
        // other drawable throws ClassCastException during construction.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
    }

    /**
     * Only the first value is used, and it is resolved through ContextCompat as a color resource
     * id rather than taken as a packed ARGB color; any further values are ignored.
     */
    public void setColors(int ...colors) {
        if (colors != null && colors.length > 0) {    //设置主色调
            textView.setTextColor(ContextCompat.getColor(context, colors[0]));
        }
    }

    @Override
    public void setPrimaryColors(int ...colors) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {}

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Swaps the animating image for the result text; only onStateChanged brings the image and
        // animation back.
        animationDrawable.stop();
        imageView.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        if (success) {
            textView.setText(REFRESH_HEADER_FINISH);
        } else {
            textView.setText(REFRESH_HEADER_FAILED);
        }

        // Returning 0 asks the layout to close the header with no added delay after this text is
        // set.
        return 0;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only None and PullDownToRefresh change the view, resetting it to the running animation
        // and undoing what onFinish showed. The other listed states just break and leave the
        // current view as it is, and unlisted states do the same.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                textView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                animationDrawable.start();
                break;
            case Refreshing:
                break;
            case ReleaseToRefresh:
                break;
            case ReleaseToTwoLevel:
                break;
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {
    }
}
