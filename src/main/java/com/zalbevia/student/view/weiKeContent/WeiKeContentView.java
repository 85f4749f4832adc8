/*
 * Builds a vertical stack of content items, each inflated from item_weike_content and showing
 * text, an audio player, an image, or a video thumbnail with a play icon. Three pieces of state
 * must stay aligned: the child views, weiKeContentDataList and imgPaths, the image paths in the
 * order added, which serve as the preview gallery. Child index i is taken to match list index i,
 * so items should only be added or removed through addItemData and removeItemData. Clicks on media
 * and on the remove button find their item through the clicked view's tag.
 */
package com.zalbevia.student.view.weiKeContent;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.VerticalVideoActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.LengthAudioView;

import java.util.ArrayList;
import java.util.List;

public class WeiKeContentView extends LinearLayout {
    private Context context;
    /**
     * Items in display order; each index matches the child view at the same index.
     */
    private List<WeiKeContentData> weiKeContentDataList;
    /**
     * Paths of image items only, in the order added; a duplicate path appears twice, and indexOf
     * and remove act on its first copy.
     */
    private List<String> imgPaths;

    public WeiKeContentView(Context context) {
        this(context, null);
    }

    public WeiKeContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; vertical orientation makes the items stack.
     */
    public WeiKeContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        weiKeContentDataList = new ArrayList<>();
        imgPaths = new ArrayList<>();
    }

    /**
     * Appends each item in order without clearing existing ones; a null or empty list adds
     * nothing.
     */
    public void init(List<WeiKeContentData> weiKeContentDataList) {
        if(weiKeContentDataList != null && !weiKeContentDataList.isEmpty())
            for (WeiKeContentData data : weiKeContentDataList)
                addItemData(data);
    }

    public void addItemData(WeiKeContentData weiKeContentData) {
        // Inflated with no parent, so the item's size comes from the LayoutParams built below, not
        // from the XML root's layout attributes.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_weike_content, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Checked before the item joins the list, so only the first item gets no top margin; for
        // example, the third item sees size 2 and gets 18dp.
        if (weiKeContentDataList.size() != 0)
            layoutParams.topMargin = ConvertUtils.dp2px(18);
        addView(itemView, layoutParams);
        if(weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE)
            imgPaths.add(weiKeContentData.mediaPath);

        // Added after the margin check above; adding it earlier would give the first item a margin
        // too.
        weiKeContentDataList.add(weiKeContentData);
        // Only the view for this mediaType is made visible and filled; an unknown type falls to
        // default and fills none.
        switch (weiKeContentData.mediaType) {
            case WeiKeContentData.MEDIA_TYPE_TEXT:
                TextView textView = (TextView) itemView.findViewById(R.id.iwc_textview);
                textView.setVisibility(VISIBLE);
                textView.setText(weiKeContentData.text);
                break;
            case WeiKeContentData.MEDIA_TYPE_AUDIO:
                LengthAudioView lengthAudioView = (LengthAudioView) itemView.findViewById(R.id.iwc_audio);
                lengthAudioView.setVisibility(VISIBLE);
                lengthAudioView.init(weiKeContentData.mediaPath);
                break;
            case WeiKeContentData.MEDIA_TYPE_IMAGE:
            case WeiKeContentData.MEDIA_TYPE_VIDEO:
                View iwc_img_container = itemView.findViewById(R.id.iwc_img_container);
                ImageView iwc_img = (ImageView) itemView.findViewById(R.id.iwc_img);
                ImageView iwc_play_btn = (ImageView) itemView.findViewById(R.id.iwc_play_btn);
                iwc_img_container.setVisibility(VISIBLE);
                // The tag carries the item to weiKeItemClickListener, which branches on its
                // mediaType.
                iwc_img_container.setTag(weiKeContentData);
                iwc_img_container.setOnClickListener(weiKeItemClickListener);
                if(weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE) {
                    ImageManager.GetInstance().displayGlideImage(context, weiKeContentData.mediaPath, iwc_img);
                } else {
                    // The video thumbnail is read from the file synchronously on the calling
                    // thread, before this method returns.
                    Bitmap bitmap = MediaManager.getFirstVideoFrame(weiKeContentData.mediaPath);
                    iwc_img.setImageBitmap(bitmap);
                }
                iwc_play_btn.setVisibility(weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_VIDEO ? VISIBLE : GONE);
                break;
            default:
                break;
        }
        // Wired for every type, unknown ones included, but shown only when removable is true.
        View iwc_remove_btn = itemView.findViewById(R.id.iwc_remove_btn);
        iwc_remove_btn.setTag(weiKeContentData);
        iwc_remove_btn.setOnClickListener(removeItemClickListener);
        iwc_remove_btn.setVisibility(weiKeContentData.removable ? VISIBLE : GONE);
    }

    /**
     * WeiKeContentData does not override equals, so this matches the same object, not a copy with
     * equal fields; an item not in the list is ignored.
     */
    public void removeItemData(WeiKeContentData weiKeContentData) {
        if(weiKeContentDataList.contains(weiKeContentData))
            removeItemData(weiKeContentDataList.indexOf(weiKeContentData));
    }

    public void removeItemData(int index) {
        // Out-of-range indexes return without any change.
        if ((index < 0) || (index >= weiKeContentDataList.size())) {
            return;
        }
        // When the first item goes, the second becomes first and loses its 18dp top margin,
        // keeping the rule that only the top item has none; this must run before removeViewAt,
        // while the second item is still child 1.
        if ((index == 0) && (weiKeContentDataList.size() > 1)) {
            LayoutParams lp1 = (LayoutParams) getChildAt(1).getLayoutParams();
            lp1.topMargin = 0;
            getChildAt(1).setLayoutParams(lp1);
        }
        removeViewAt(index);
        WeiKeContentData data = weiKeContentDataList.get(index);
        // The item's media file is deleted from disk, not just from the view.
        FileUtils.delete(data.mediaPath);
        if(data.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE)
            imgPaths.remove(data.mediaPath);
        // Playback is stopped only if this item's audio file is the one playing, so other audio
        // keeps going.
        if(data.mediaType == WeiKeContentData.MEDIA_TYPE_AUDIO && MediaManager.GetInstance(context).isAudioPlaying(data.mediaPath))
            MediaManager.GetInstance(context).stopPlayAudio();
        // Removed last, because data was read from this index above.
        weiKeContentDataList.remove(index);
    }

    private OnClickListener weiKeItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in addItemData; only image and video items get this listener.
            WeiKeContentData weiKeContentData = (WeiKeContentData) v.getTag();
            if(weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE) {
                // Any playing audio is stopped before the preview opens.
                MediaManager.GetInstance(context).stopPlayAudio();
                // The preview starts at this image's position in imgPaths; for example, the second
                // image added opens at index 1.
                ImagePreviewDialog.start(context, imgPaths, imgPaths.indexOf(weiKeContentData.mediaPath));
            }else if(weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_VIDEO)
                VerticalVideoActivity.Start(context, weiKeContentData.mediaPath, Utils.getApp().getString(R.string.st_string_id1622));
        }
    };

    private OnClickListener removeItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiKeContentData weiKeContentData = (WeiKeContentData) v.getTag();
            // Goes through the object overload, which finds the index, then removes the view, the
            // file and the list entry.
            removeItemData(weiKeContentData);
        }
    };
}
