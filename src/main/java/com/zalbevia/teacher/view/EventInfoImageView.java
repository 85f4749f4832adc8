/*
 * Shows one titled image slot. Tapping the image previews it when one is set, or otherwise asks
 * the ImageListener to add one. The clear button only reports to the listener, so the owner must
 * call setData with a new value to change what is shown. updateView chooses between the loaded
 * image and a placeholder based on imageUri, and disableDelete overrides the clear button's
 * visibility.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;

public class EventInfoImageView extends RelativeLayout {

    private TextView infoTitleTv;
    private View infoDividerView;
    private RoundedImageView imageView;
    private ImageView clearImgBtn;
    private boolean disableDelete;
    private ImageListener imageListener;
    private String imageUri;

    public EventInfoImageView(Context context) {
        this(context, null);
    }

    public EventInfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setDisableDelete(boolean disableDelete) {
        // Takes effect on the next updateView call, which setData makes; the current display is
        // not refreshed here.
        this.disableDelete = disableDelete;
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_event_info_image, this);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoDividerView = findViewById(R.id.info_divider_view);
        imageView = findViewById(R.id.info_image_view);
        clearImgBtn = findViewById(R.id.info_clear_image_btn);
        imageView.setOnClickListener(view -> {
            if (checkImageSet()) {
                ImagePreviewDialog.start(view.getContext(), imageUri, true);
            } else if (imageListener != null) {
                imageListener.onAddImage();
            }

        });
        // Does not reset imageUri itself; the owner handles clearing and then calls setData.
        clearImgBtn.setOnClickListener(view->{
            if (imageListener != null)
                imageListener.onClearImage();
        });
        updateView();
    }

    public void setViewStyle(String infoTitle, boolean hasDivider) {
        infoTitleTv.setText(infoTitle);
        infoDividerView.setVisibility(hasDivider ? VISIBLE : GONE);
    }

    public void setData(String imageUri) {
        this.imageUri = imageUri;
        updateView();
    }

    public void updateView() {
        if (checkImageSet()) {
            clearImgBtn.setVisibility(VISIBLE);
            // The 0.5dp border is drawn only around a real image; the placeholder gets none.
            imageView.setBorderWidth((float) ConvertUtils.dp2px(0.5f));
            ImageManager.GetInstance(getContext()).displayLocalImageWithSign(getContext(), imageUri, imageView);
        } else {
            clearImgBtn.setVisibility(GONE);
            imageView.setBorderWidth(0f);
            imageView.setImageResource(R.drawable.btn_huodongfengmian);
        }
        // Checked last, so it overrides the VISIBLE set above.
        if (disableDelete) {
            clearImgBtn.setVisibility(GONE);
        }
    }

    private boolean checkImageSet() {
        if (StringUtils.isEmpty(imageUri)) return false;
        // Any value starting with "http", which also covers "https", counts as set without further
        // checks. Anything else must be an existing local file, so a deleted file falls back to
        // the placeholder.
        return imageUri.startsWith("http") || FileUtils.isFileExists(imageUri);
    }

    public interface ImageListener {
        void onAddImage();

        void onClearImage();
    }
}
