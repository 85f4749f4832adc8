/*
 * Renders a list of media items as a vertical stack of rows: plain text, HTML rich text, a local
 * image or a video thumbnail, chosen per item by its type code. Each call to init discards the old
 * rows and inflates one row per item. An image row opens ImagePreviewDialog over every image in
 * the list, starting at the tapped one, and a video row starts VerticalVideoActivity with the
 * title given to init. Image and video paths are resolved through GlobalSettingManager before
 * loading.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.VerticalVideoActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

public class MediaItemsView extends LinearLayout {
    Context context;
    List<MediaItem> mediaItems;
    LayoutInflater layoutInflater;

    public MediaItemsView(Context context) {
        this(context, null);
    }

    public MediaItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
    }

    public void init(List<MediaItem> mediaItems, String videoTitle) {
        // A null list leaves the current rows untouched.
        if (mediaItems == null) {
            return;
        }
        this.mediaItems = mediaItems;
        removeAllViews();
        for (int i = 0; i < mediaItems.size(); i++) {
            // Each row holds a text view and an image container, and the switch below sets visible
            // only the parts its type uses.
            View view = layoutInflater.inflate(R.layout.view_mediaitem, null);
            TextView contentTV = view.findViewById(R.id.vm_tv);
            RatioRelativeLayout ratioRelativeLayout = view.findViewById(R.id.vm_rrl);
            ImageView picImageView = view.findViewById(R.id.vm_iv);
            ImageView playImageView = view.findViewById(R.id.vm_video_iv);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows after the first get a 12dp top margin.
            if (i != 0) {
                layoutParams.topMargin = ViewUtils.dp2px(context, 12);
            }

            MediaItem mediaItem = mediaItems.get(i);
            // Type codes: 1 is plain text, 2 is HTML, 3 is an image and 5 is a video. Any other
            // code matches no case, and its row is added with nothing set.
            switch (mediaItem.getType()) {
                case 1:
                    //文字
                    contentTV.setVisibility(VISIBLE);
                    contentTV.setText(mediaItem.getText());
                    break;
                case 2:
                    //富文本
                    contentTV.setVisibility(VISIBLE);
                    contentTV.setText(Html.fromHtml(mediaItem.getRichText()));
                    break;
                case 3:
                    //图片
                    ratioRelativeLayout.setVisibility(VISIBLE);
                    String path = GlobalSettingManager.GetDownloadSavePath(mediaItem.getImgUrl());
                    ImageManager.GetInstance().displayGlideImage(context, path, picImageView);
                    ratioRelativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The image list is rebuilt at click time from the mediaItems field,
                            // keeping only type 3 items in order, so the preview can be swiped
                            // across every image in this view.
                            List<String> imageUrlList = new ArrayList<>();
                            for (int j = 0; j < MediaItemsView.this.mediaItems.size(); j++) {
                                MediaItem mediaItem = MediaItemsView.this.mediaItems.get(j);
                                if (mediaItem.getType() == 3) {
                                    String path = GlobalSettingManager.GetDownloadSavePath(mediaItem.getImgUrl());
                                    imageUrlList.add(path);
                                }
                            }
                            // indexOf finds the first equal path, so if two items share a path,
                            // tapping the second opens on the first. The dialog appears only when
                            // context is a BaseActivity.
                            ImagePreviewDialog.start(context, imageUrlList, imageUrlList.indexOf(path));
                        }
                    });
                    break;
                case 5:
                    //视频
                    ratioRelativeLayout.setVisibility(VISIBLE);
                    playImageView.setVisibility(VISIBLE);
                    String videoUrl = GlobalSettingManager.GetDownloadSavePath(mediaItem.getVideoUrl());
                    // The thumbnail comes from MediaManager.getFirstVideoFrame on the local path,
                    // with the play icon shown over it.
                    picImageView.setImageBitmap(MediaManager.getFirstVideoFrame(videoUrl));
                    ratioRelativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // videoTitle from init is captured, so every video row opens with the
                            // same title.
                            VerticalVideoActivity.Start(context, videoUrl, videoTitle);
                        }
                    });
                    break;
            }

            addView(view, layoutParams);
        }
    }
}
