/*
 * A form row with a title, an optional required marker and divider, and one image slot. init
 * inflates the layout, wires the two click handlers and draws the empty state. setData stores a
 * path and redraws through updateView. A tap on the image previews it when checkImageSet finds a
 * usable source; otherwise it asks the listener to add one. The clear button only notifies the
 * listener, so the host must call setData to change what is shown.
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

public class InfoImageView extends RelativeLayout {

    private TextView infoTitleTv;

    private TextView infoRequestTv;

    private View infoDividerView;

    private RoundedImageView imageView;
    private ImageView clearImgBtn;

    private String imageUri;
    private boolean disableDelete;

    public InfoImageView(Context context) {
        this(context, null);
    }

    public InfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setDisableDelete(boolean disableDelete){
        this.disableDelete = disableDelete;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_info_image, this);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoRequestTv = findViewById(R.id.info_request_tv);
        infoDividerView = findViewById(R.id.info_divider_view);
        imageView = findViewById(R.id.info_image_view);
        clearImgBtn = findViewById(R.id.info_clear_image_btn);
        // The listener is read when the click happens, so it can be set after construction; with
        // none set, tapping an empty slot does nothing.
        imageView.setOnClickListener(v -> {
            if (checkImageSet()) {
                ImagePreviewDialog.start(v.getContext(), imageUri, true);

            } else {
                if (imageListener != null)
                    imageListener.onAddImage();
            }
        });
        clearImgBtn.setOnClickListener(v -> {
            if (imageListener != null)
                imageListener.onClearImage();
        });

        // Runs while imageUri is still null, so the row starts with the placeholder and the clear
        // button hidden.
        updateView();
    }


    public void setViewStyle(String title, boolean isRequest, boolean isShowDivider) {
        infoTitleTv.setText(title);
        infoRequestTv.setVisibility(isRequest ? View.VISIBLE : View.GONE);
        infoDividerView.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
    }

    public void setData(String filePath) {
        imageUri = filePath;
        updateView();
    }

    public void updateView() {
        if (checkImageSet()) {
            clearImgBtn.setVisibility(VISIBLE);
            // The half-dp border appears only around a real image; the placeholder branch sets it
            // back to zero.
            imageView.setBorderWidth(Float.valueOf(ConvertUtils.dp2px(0.5f)));
            ImageManager.GetInstance(getContext()).displayLocalImageWithSign(getContext(), imageUri, imageView);
        } else {
            clearImgBtn.setVisibility(GONE);
            imageView.setBorderWidth(0f);
            imageView.setImageResource(R.drawable.ic_uploading_photo);
        }
        // This runs after both branches so it overrides the visible clear button of the image
        // branch. It is read only here, so setDisableDelete takes effect on the next setData or
        // updateView call.
        if (this.disableDelete) {
            clearImgBtn.setVisibility(GONE);
        }
    }


    private boolean checkImageSet() {
        if (StringUtils.isEmpty(imageUri))
            return false;
        // Any value starting with "http", including https, counts as set without further checks.
        // Other values must name an existing file, so a stale local path falls back to the
        // placeholder.
        return imageUri.startsWith("http") ? true : FileUtils.isFileExists(imageUri);
    }

    private ImageListener imageListener;

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public interface ImageListener {
        void onAddImage();

        void onClearImage();
    }

}
