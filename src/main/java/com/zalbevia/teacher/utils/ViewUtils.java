/*
 * Helpers for view sizes, overlays, styled text, list height and click throttling. The loading
 * overlay and hint view are found in a container by fixed ids; showLoading adds the overlay and
 * hideLoading removes it. The span builders return SpannableStrings with underline, bold, colour
 * or dp size spans. The isFastClick overloads share the static lastClickTime, so a click accepted
 * by one overload affects the others.
 */
package com.zalbevia.teacher.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zalbevia.student.R;

/**
 * 处理视图显示的辅助类
 */
public class ViewUtils {

    public static int caculateGridColNums(Context context, int margin, int gridHlaspace, int gridItemWdp) {
        // n items need n*width + (n-1)*spacing, so one spacing is added back before dividing by
        // width+spacing. For example, a 360 dp screen with margin 16, spacing 8 and item width 100
        // gives (360 - 32 + 8) / 108 = 3 columns.
        return (px2dp(context, ScreenUtils.getScreenWidth()) - margin * 2 + gridHlaspace) / (gridHlaspace + gridItemWdp);
    }

    /**
     * px转换成dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest dp; 50 px at density 3 gives 16.67 +
        // 0.5, which becomes 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dp转换成px
     */
    public static int dp2px(Context context, int dpValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
    }

    /**
     * 普通的样式
     */
    public static final Integer STYLE_NORMAL = 0;

    /**
     * 透明背景的样式
     */
    public static final Integer STYLE_TRANSPARENT = 1;

    /**
     * 在layoutContainer中显示Loading
     */
    public static void showLoading(ViewGroup layoutContainer, String title, int style) {
        // findViewById searches all descendants, so an existing overlay anywhere in the container
        // stops a second one from being added.
        View loadingContainer = layoutContainer.findViewById(R.id.vu_loading_view);
        if (loadingContainer != null) {
            return;
        }
        loadingContainer = LayoutInflater.from(layoutContainer.getContext()).inflate(R.layout.te_dialog_loading, null);
        // The fixed id lets hideLoading and later showLoading calls find this overlay.
        loadingContainer.setId(R.id.vu_loading_view);

        View containerView = loadingContainer.findViewById(R.id.dialog_loading_container);
        TextView tvLoadingTitle = (TextView) loadingContainer.findViewById(R.id.dialog_loading_title);
        ImageView ivLoadingImg = (ImageView) loadingContainer.findViewById(R.id.dialog_loading_img);

        // The transparent style swaps the full-screen backdrop for a clear colour and gives the
        // centre box a dark rounded background.
        if (style == STYLE_TRANSPARENT) {
            loadingContainer.setBackgroundResource(R.color.te_full_trans);
            containerView.setBackgroundResource(R.drawable.te_shape_fiveradius_black);
        }

        // A null title hides the title view; any other string, even an empty one, is shown.
        if (title != null) {
            tvLoadingTitle.setText(title);
            tvLoadingTitle.setVisibility(View.VISIBLE);
        } else {
            tvLoadingTitle.setVisibility(View.GONE);
        }

        // The image's drawable must be an AnimationDrawable for this cast to succeed.
        AnimationDrawable imgAniDraw = (AnimationDrawable) ivLoadingImg.getDrawable();
        imgAniDraw.start();

        loadingContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Consuming every touch keeps views under the overlay from reacting while it is shown.
        loadingContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        layoutContainer.addView(loadingContainer);
        // Moves the overlay above the container's existing children.
        layoutContainer.bringChildToFront(loadingContainer);
    }

    /**
     * 在layoutContainer中隐藏Loading View
     */
    public static void hideLoading(ViewGroup layoutContainer) {
        View loadingView = layoutContainer.findViewById(R.id.vu_loading_view);
        if (loadingView != null) {
            ImageView ivLoadingImg = (ImageView) loadingView.findViewById(R.id.dialog_loading_img);
            AnimationDrawable anim = (AnimationDrawable) ivLoadingImg.getDrawable();
            // The animation is stopped before the overlay is removed.
            if (anim != null) {
                anim.stop();
            }
            layoutContainer.removeView(loadingView);
        }

    }

    public static void showHintView(ViewGroup layoutContainer, int iconId, View.OnClickListener callback) {
        showHintView(layoutContainer, iconId, null, callback);
    }

    /**
     * Only a hint view already present in the container is updated; without one nothing happens. A
     * null hint clears the text.
     */
    public static void showHintView(ViewGroup layoutContainer, int iconId, String hint, View.OnClickListener callback) {
        View hintView = layoutContainer.findViewById(R.id.hintview);
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.bringToFront();

            ImageView imageView = (ImageView) hintView.findViewById(R.id.hintview_image);
            if (imageView != null) {
                imageView.setOnClickListener(callback);
                imageView.setImageResource(iconId);
            }

            TextView tvHint = (TextView) hintView.findViewById(R.id.hintview_text);
            if (tvHint != null) {
                tvHint.setText(hint);
            }
        }
    }

    public static void hideHintView(ViewGroup layoutContainer) {
        View hintView = layoutContainer.findViewById(R.id.hintview);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    public static SpannableString getUnderLineString(String str) {
        // Null or empty text gives null instead of a span.
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        SpannableString span = new SpannableString(str);
        span.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        return span;
    }

    public static SpannableString getSizeString(Context context, String str, Integer dpValue) {
        return getSizeString(context, str, dpValue, null, null);
    }

    public static SpannableString getSizeString(Context context, String str, Integer dpValue, Integer start, Integer end) {
        SpannableString span = new SpannableString(str);
        // The size applies only when both context and dpValue are given, and then to the start–end
        // range only when both bounds are given; otherwise the string is returned without spans.
        // dpValue is converted to pixels first.
        if (context != null && dpValue != null) {
            if (start == null || end == null) {
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ViewUtils.dp2px(context, dpValue));
                span.setSpan(absoluteSizeSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ViewUtils.dp2px(context, dpValue));
                span.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return span;
    }

    /**
     * The whole string in bold; context is kept for the callers' signature.
     */
    public static SpannableString getBoldSpannableString(Context context, String str) {
        SpannableString span = new SpannableString(str);
        // Bold covers the whole string; context is not read.
        span.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static SpannableString getColorString(String str, int colorId) {
        return getColorSizeString(str, colorId, null, null, null, null);
    }

    public static SpannableString getColorStringWithIndex(String str, int colorId, int stIdx, int edIdx) {
        // Out-of-range bounds give null instead of reaching setSpan. stIdx must be below the
        // length, so an empty string always gives null. For "abc", (1, 3) is accepted and (3, 3)
        // gives null.
        if (stIdx < 0 || stIdx >= str.length() || edIdx < 0 || edIdx > str.length() || stIdx > edIdx) {
            return null;
        }
        return getColorSizeString(str, colorId, null, null, stIdx, edIdx);
    }

    public static SpannableString getColorSizeString(String str, int colorId, Context context, Integer dpValue, Integer start, Integer end) {
        SpannableString span = new SpannableString(str);
        // The colour is always applied; the size span is added only when both context and dpValue
        // are given. Both use the start–end range when both bounds are given, else the whole
        // string.
        if (dpValue == null || context == null) {
            if (start != null && end != null) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorId);
                span.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorId);
                span.setSpan(foregroundColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (start != null && end != null) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorId);
                span.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                AbsoluteSizeSpan absoluteSizeSpanOne = new AbsoluteSizeSpan(ViewUtils.dp2px(context, dpValue));
                span.setSpan(absoluteSizeSpanOne, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorId);
                span.setSpan(foregroundColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                AbsoluteSizeSpan absoluteSizeSpanOne = new AbsoluteSizeSpan(ViewUtils.dp2px(context, dpValue));
                span.setSpan(absoluteSizeSpanOne, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * listview高度自适应函数
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        int listViewWidth = listView.getWidth();
        // AT_MOST limits each row to the list width so its text wraps; a list not laid out yet
        // (width 0) lets rows take their natural width. The first row also gets the list width as
        // its layout width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, listViewWidth > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // The previous row view is passed back as the convertView, so the adapter may reuse
            // one view to measure every row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                // 设置子项view的布局参数
                view.setLayoutParams(new ViewGroup.LayoutParams(listViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A height spec of 0 means UNSPECIFIED, so each row reports its full wrapped height.
            view.measure(widthSpec, 0); // 计算子项View 的宽高
            totalHeight += view.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 4 rows of 50 px with a 2 px divider give 200 + 3 * 2 =
        // 206.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // 设置listView的高度
        listView.setLayoutParams(params);
    }

    /**
     * 判断两次点击的间隔，如果小于500，则认为是多次无效点击,默认使用时间,不判断View
     */
    private static long lastClickTime = 0;

    /**
     * A click less than 500 ms after the last accepted click returns true and leaves lastClickTime
     * unchanged, so the window is measured from the accepted click. The first call always passes
     * because lastClickTime starts at 0.
     */
    public static boolean isFastClick() {
        synchronized (ViewUtils.class) {
            boolean flag = false;
            long currentClickTime = System.currentTimeMillis();
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime >= 500) {
                lastClickTime = currentClickTime;
                flag = false;
            } else {
                flag = true;
            }
            return flag;
        }
    }

    /**
     * Same rule with a caller-chosen interval. A static synchronized method locks ViewUtils.class,
     * the same lock as the block above.
     */
    public static synchronized boolean isFastClick(long defaultClickTime) {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < defaultClickTime) {
            flag = true;
        } else {
            lastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }

    /**
     * 判断两次点击的间隔，如果小于指定间隔且点击的是同一个View，则认为是多次无效点击
     */
    private static View lastClickView;

    /**
     * A click counts as fast only when it is within the interval and on the same view as the last
     * accepted click. A click on another view is always accepted and becomes the new last view and
     * time.
     */
    public static synchronized boolean isFastClick(View currentClickView, long defaultClickTime) {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < defaultClickTime && currentClickView == lastClickView) {
            flag = true;
        } else {
            lastClickView = currentClickView;
            lastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }
}
