/*
 * Builds a vertical list with one row per MediaItem and replaces any earlier rows each time init
 * runs. Every row inflates the same layout and reveals only the part its type needs: type 1 plain
 * text, type 2 HTML text, type 3 an image, and type 5 a video thumbnail with a play icon. Image
 * and video files are read from local paths that GlobalSettingManager derives from each item's
 * URL. Tapping an image opens a preview of all images in the list. Tapping a video opens
 * VerticalVideoActivity with the title given to init.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.VerticalVideoActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

public class MediaItemsView extends LinearLayout{
    Context context;
    LayoutInflater layoutInflater;
    List<MediaItem> mediaItems;

    public MediaItemsView(Context context) {
        this(context, null);
    }

    public MediaItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        this.layoutInflater= LayoutInflater.from(context);
        this.setOrientation(VERTICAL);
    }

    /**
     * init this mediaview
     * @param title: the title of current page, displayed as the video's name for video items (type = 5)
     */
    public void init(List<MediaItem> mediaItems, String title) {
        // A null list leaves the current rows in place; an empty list clears them.
        if(mediaItems==null)
            return;
        this.mediaItems = mediaItems;
        this.removeAllViews();
        for (int i=0; i<this.mediaItems.size(); i++) {
            // Inflated without a parent, so the root layout params are dropped and the params
            // built below are used when the row is added.
            View itemView = layoutInflater.inflate(R.layout.te_view_mediaitem, null);
            TextView textView = itemView.findViewById(R.id.vm_tv);
            RatioRelativeLayout ratioLayout = itemView.findViewById(R.id.vm_rrl);
            ImageView imageView = itemView.findViewById(R.id.vm_iv);
            ImageView videoIcon= itemView.findViewById(R.id.vm_video_iv);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every row except the first gets a 12 dp top gap, so there is spacing between rows
            // but none above the first.
            if(i!=0){
                layoutParams.topMargin=ViewUtils.dp2px(context,12);
            }

            // display in each view
            MediaItem mediaItem = this.mediaItems.get(i);
            // Types other than 1, 2, 3 and 5 match no case and still add a row, showing whatever
            // the layout shows by default.
            switch (mediaItem.getType()) {
                case 2:
                    textView.setVisibility(VISIBLE);
                    textView.setText(Html.fromHtml(mediaItem.getRichText()));
                    break;
                case 1:
                    textView.setVisibility(VISIBLE);
                    textView.setText(mediaItem.getText());
                    break;
                case 3:
                    ratioLayout.setVisibility(VISIBLE);

                    String localFilePath = GlobalSettingManager.GetDownloadSavePath(mediaItem.getImgUrl());

                    ImageManager.GetInstance().displayLocalImage(context, localFilePath, imageView);
                    ratioLayout.setOnClickListener(view -> {
                        // The list is rebuilt on each tap from the current items, in item order,
                        // so the preview can page through every type 3 item.
                        List<String> imageList = new ArrayList<>();
                        for (int j=0; j<this.mediaItems.size(); j++) {
                            MediaItem _mediaItem = this.mediaItems.get(j);
                            if (_mediaItem.getType() == 3) {
                                imageList.add(GlobalSettingManager.GetDownloadSavePath(_mediaItem.getImgUrl()));
                            }
                        }

                        // The tapped image is found by its path. If two items share a path,
                        // indexOf returns the first one, and the preview opens there.
                        int defaultPosition = imageList.indexOf(localFilePath);

                        ImagePreviewDialog.start(context, imageList, defaultPosition);
                    });
                    break;
                case 5:
                    ratioLayout.setVisibility(VISIBLE);
                    videoIcon.setVisibility(VISIBLE);

                    final String videoPath = GlobalSettingManager.GetDownloadSavePath(mediaItem.getVideoUrl());

                    // The first frame is fetched synchronously while init builds the list.
                    imageView.setImageBitmap(MediaManager.getFirstVideoFrame(videoPath));

                    ratioLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each row captures the title given to this init call.
                            VerticalVideoActivity.Start(context, videoPath, title);
                        }
                    });
                    break;
            }

            this.addView(itemView, layoutParams);

        }
    }
}
