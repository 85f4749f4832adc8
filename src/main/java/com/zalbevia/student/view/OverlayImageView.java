/*
 * Stacks an inner image inside an outer frame image in a percent-based layout, and exposes extra
 * level and equipment image views through getters for callers to fill. The constructor reads the
 * inner_image, outer_image and inner_percent attributes, falling back to img_boy, img_headbord and
 * 0.8. initView then applies these values once. The setters change only the images afterwards; the
 * inner size fraction is fixed at construction.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.zalbevia.student.R;

public class OverlayImageView extends PercentRelativeLayout {

    private View rootView;
    private ImageView innerView, outerView, levelView, equipView;
    private int innerImageRes = R.drawable.img_boy, outerImageRes= R.drawable.img_headbord;
    private float innerPercent=0.8f;
    private Context context;

    public OverlayImageView(Context context) {
        this(context,null);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        // attrs is null when the one-argument constructor is used from code, and the field
        // defaults then stay in place.
        if(attrs!=null){
            TypedArray mTypedArray =context.obtainStyledAttributes(attrs, R.styleable.OverlayImageView);
            innerImageRes =mTypedArray.getResourceId(R.styleable.OverlayImageView_inner_image,R.drawable.img_boy);
            outerImageRes =mTypedArray.getResourceId(R.styleable.OverlayImageView_outer_image,R.drawable.img_headbord);
            innerPercent =mTypedArray.getFloat(R.styleable.OverlayImageView_inner_percent,0.8f);
            // The TypedArray is recycled as soon as every value has been read, and it must not be
            // used after this.
            mTypedArray.recycle();
        }
        initView();
    }

    private void initView(){
        rootView= LayoutInflater.from(context).inflate(R.layout.view_overlay_image,this);
        innerView=rootView.findViewById(R.id.overlay_inner_image);
        outerView=rootView.findViewById(R.id.overlay_outer_image);
        levelView=rootView.findViewById(R.id.level_image);
        equipView=rootView.findViewById(R.id.equip_frame_image);

        // The cast holds when overlay_inner_image is a direct child of this PercentRelativeLayout.
        PercentRelativeLayout.LayoutParams params=(PercentRelativeLayout.LayoutParams)innerView.getLayoutParams();
        // The same fraction is used for both sides; 0.8 makes the inner image 80% of this view's
        // width and height, which leaves room for the outer frame.
        params.getPercentLayoutInfo().heightPercent=innerPercent;
        params.getPercentLayoutInfo().widthPercent=innerPercent;
        // Setting the params again requests a layout pass, so the changed percentages take effect.
        innerView.setLayoutParams(params);
        innerView.setImageResource(innerImageRes);
        outerView.setImageResource(outerImageRes);
    }

    public void setInnerImage(int res){
        innerView.setImageResource(res);
    }

    public void setOuterImage(int res){
        outerView.setImageResource(res);
    }

    public ImageView getOuterView(){return outerView;}

    public ImageView getInnerView(){return innerView;}

    public ImageView getLevelView(){return levelView;}

    public ImageView getEquipView(){return equipView;}

}
