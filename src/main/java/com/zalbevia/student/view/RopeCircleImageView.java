/*
 * Builds a ringed circular image from two stacked CircleImageViews. The bottom one is filled with
 * the outer color. The top one holds the image and is inset by the outer width through layout
 * margins, so the outer color shows as a ring around it, while its own border draws the inner
 * ring. Attributes are read by index and applied through the same public setters that callers can
 * use later.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalbevia.student.R;
import com.zalbevia.teacher.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class RopeCircleImageView extends FrameLayout {
    private final Context context;
    private CircleImageView bottomIV, topIV;
    private int imgRes, innerColor, outerColor, innerWidth, outerWidth;

    public RopeCircleImageView(Context context) {
        this(context, null);
    }

    public RopeCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Without attributes every field stays 0. Indices follow the styleable's order: 0 image, 1
        // inner color, 2 inner width, 3 outer color, 4 outer width. The defaults are black
        // outside, white inside and 2dp for both widths.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RopeCircleImageView);
            outerColor = a.getColor(3, Color.BLACK);
            innerColor = a.getColor(1, Color.WHITE);
            outerWidth = a.getDimensionPixelSize(4, ViewUtils.dp2px(context, 2));
            innerWidth = a.getDimensionPixelSize(2, ViewUtils.dp2px(context, 2));
            imgRes = a.getResourceId(0, R.color.blue_c);
            a.recycle();
        }
        initView();
    }

    private void initView() {
        // Because this view is passed as root, the layout is attached to the FrameLayout and the
        // returned view is this view itself.
        View topView = LayoutInflater.from(context).inflate(R.layout.view_rope_circle_image_view, this);
        bottomIV = topView.findViewById(R.id.vrciv_bottom_iv);
        topIV = topView.findViewById(R.id.vrciv_top_iv);
        setOuterColor(outerColor);
        setOuterWidthPx(outerWidth);
        setInnerWidthPx(innerWidth);
        setInnerColor(innerColor);
        topIV.setImageResource(imgRes);
    }

    public ImageView getImageView() {
        return topIV;
    }

    public void setOuterColor(int color) {
        bottomIV.setImageDrawable(new ColorDrawable(color));
    }

    public void setInnerColor(int color) {
        topIV.setBorderColor(color);
    }

    public void setOuterWidthPx(int borderWidth) {
        // The cast requires the top image's parent in the inflated layout to be a RelativeLayout.
        // Equal margins on all four sides leave that many pixels of the bottom view's color
        // visible around the image.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topIV.getLayoutParams();
        layoutParams.setMargins(borderWidth, borderWidth, borderWidth, borderWidth);//4个参数按顺序分别是左上右下
        topIV.setLayoutParams(layoutParams);

    }

    public void setInnerWidthPx(int borderWidth) {
        topIV.setBorderWidth(borderWidth);
    }
}
