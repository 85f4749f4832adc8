/*
 * Shows a vertical list of lesson media items (text, audio, video or image), each inflated from
 * one item layout, and lets callers and users add or remove them. Two lists are kept in step with
 * the child views: weiKeContentDataList holds the data in the same order as the children, so index
 * i in the list is child view i, and imgPaths holds only image paths, in the order added, for the
 * preview dialog. addItemData appends to both lists and the view tree, removeItemData undoes all
 * three, and the click listeners read the item's data back from the clicked view's tag.
 */
package com.zalbevia.teacher.view.weiKeContent;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.VerticalVideoActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zalbevia.teacher.view.LengthAudioView;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课内容视图
 */

public class WeiKeContentView extends LinearLayout
{
    /**
     * 显示微课的媒体资源
     *      媒体类别: 文字, 语音, 视频, 图片
     *   增加/删除 媒体资源
     *        可删除的 媒体资源 item 显示删除按钮
     *        点击图片预览, 点击视频全屏播放
     */

    private Context context;

    /**
     * Parallel to the child views: removeItemData(int) removes child i and entry i together, so
     * the two must never get out of order.
     */
    private List<WeiKeContentData> weiKeContentDataList;

    /**
     * Image paths only, in insertion order, so the preview dialog can page through every image and
     * start at the clicked one.
     */
    private List<String> imgPaths;

    public WeiKeContentView(Context context)
    {
        this(context, null);
    }

    public WeiKeContentView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WeiKeContentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.context = context;
        setOrientation(VERTICAL);

        weiKeContentDataList = new ArrayList<>();

        imgPaths = new ArrayList<>();
    }

    /**
     * Appends to whatever is already shown; it does not clear earlier items first. A null or empty
     * list adds nothing.
     */
    public void init(List<WeiKeContentData> weiKeContentData)
    {
        if (weiKeContentData != null && !weiKeContentData.isEmpty())
        {
            for (WeiKeContentData data : weiKeContentData)
            {
                addItemData(data);
            }
        }
    }

    /**
     * Every item gets its remove button wired up, but it is shown only when removable is true. A
     * mediaType outside the four constants matches no switch case, so the item shows no content.
     */
    public void addItemData(WeiKeContentData weiKeContentData)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.te_item_weike_content, null);

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only items after the first get an 18dp gap above them; removeItemData(int) keeps this
        // rule when the first item goes.
        if (weiKeContentDataList.size() != 0)
        {
            itemParams.topMargin = ConvertUtils.dp2px(18);
        }
        addView(itemView, itemParams);
        // Re-shows the view, which removeItemData hides once the last item is removed.
        setVisibility(VISIBLE);

        if (weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE)
        {
            imgPaths.add(weiKeContentData.mediaPath);
        }

        weiKeContentDataList.add(weiKeContentData);

        switch (weiKeContentData.mediaType)
        {
            case WeiKeContentData.MEDIA_TYPE_TEXT:
                TextView textview = ((TextView)itemView.findViewById(R.id.iwc_textview));
                textview.setVisibility(VISIBLE);
                textview.setText(weiKeContentData.text);
                break;
            case WeiKeContentData.MEDIA_TYPE_AUDIO:
                LengthAudioView audio = ((LengthAudioView)itemView.findViewById(R.id.iwc_audio));
                audio.setVisibility(VISIBLE);
                audio.init(weiKeContentData.mediaPath);
                // A removable audio item starts playing as soon as it is added; audio from init
                // with removable false stays silent.
                if (weiKeContentData.removable)
                {
                    audio.playAudio();
                }
                break;
            case WeiKeContentData.MEDIA_TYPE_VIDEO:
            case WeiKeContentData.MEDIA_TYPE_IMAGE:
                View imgContainer = itemView.findViewById(R.id.iwc_img_container);
                ImageView img = (ImageView)itemView.findViewById(R.id.iwc_img);
                ImageView playBtn = (ImageView)itemView.findViewById(R.id.iwc_play_btn);

                imgContainer.setVisibility(VISIBLE);
                imgContainer.setTag(weiKeContentData);
                imgContainer.setOnClickListener(weiKeItemClickListener);

                if (weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE)
                {
                    ImageManager.GetInstance().displayLocalImage(context, weiKeContentData.mediaPath, img);
                }
                else
                {
                    // A video shows its first frame as a still image, with the play button
                    // overlaid below.
                    Bitmap videoFirstFrame = MediaManager.getFirstVideoFrame(weiKeContentData.mediaPath);
                    img.setImageBitmap(videoFirstFrame);
                }

                playBtn.setVisibility(weiKeContentData.mediaType == WeiKeContentData.MEDIA_TYPE_VIDEO ? VISIBLE : GONE);

                break;
        }

        View removeBtn = itemView.findViewById(R.id.iwc_remove_btn);
        removeBtn.setTag(weiKeContentData);
        removeBtn.setOnClickListener(removeItemClickListener);
        removeBtn.setVisibility(weiKeContentData.removable ? VISIBLE : GONE);
    }

    /**
     * The lookup uses equals, and WeiKeContentData does not override it, so only the same instance
     * that was added matches. An unknown item is ignored.
     */
    public void removeItemData(WeiKeContentData weiKeContentData)
    {
        if (weiKeContentDataList.contains(weiKeContentData))
        {
            removeItemData(weiKeContentDataList.indexOf(weiKeContentData));
        }
    }

    public void removeItemData(int i)
    {
        // An index out of range is ignored.
        if (i >= 0 && i < weiKeContentDataList.size())
        {
            // Clears the gap on the item that will become first. For example, with three items,
            // removing index 0 sets child 1's 18dp top margin to 0 before child 0 goes.
            if (i == 0 && weiKeContentDataList.size() > 1)
            {
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams)getChildAt(1).getLayoutParams();
                itemParams.topMargin = 0;
                getChildAt(1).setLayoutParams(itemParams);
            }

            removeViewAt(i);
            WeiKeContentData item = weiKeContentDataList.get(i);
            if (item.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE)
            {
                imgPaths.remove(item.mediaPath);
            }
            // Stops playback only if this item's own file is the one playing, so other audio keeps
            // going.
            if (item.mediaType == WeiKeContentData.MEDIA_TYPE_AUDIO && MediaManager.GetInstance(context).isAudioPlaying(item.mediaPath))
            {
                MediaManager.GetInstance(context).stopPlayAudio();
            }
            weiKeContentDataList.remove(i);

            // Hides the whole view once it is empty. Adding items later makes it visible again.
            if (weiKeContentDataList.size() == 0)
            {
                setVisibility(GONE);
            }
        }
    }

    public void removeAllItemData()
    {
        // Goes from the end so the remaining indices stay valid. Index 0 is reached only when it
        // is the last item, so no margin change is needed.
        for (int i = weiKeContentDataList.size() - 1; i >= 0; i--)
        {
            removeItemData(i);
        }
    }

    public List<WeiKeContentData> getWeiKeContentDataList()
    {
        // Returns the internal list itself. Changing it directly breaks its match with the child
        // views and imgPaths.
        return weiKeContentDataList;
    }

    /**
     * The byte mediaType is widened to int for the comparison, so the MEDIA_TYPE_ constants can be
     * passed directly.
     */
    public int getMediaCountByType(int type)
    {
        int count = 0;

        for (int i = 0; i < weiKeContentDataList.size(); i++)
        {
            if (type == weiKeContentDataList.get(i).mediaType)
            {
                count++;
            }
        }

        return count;
    }

    private OnClickListener weiKeItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiKeContentData data = (WeiKeContentData) (v.getTag());

            if (data.mediaType == WeiKeContentData.MEDIA_TYPE_IMAGE)
            {
                // Stops any audio before the full-screen image preview opens.
                MediaManager.GetInstance(context).stopPlayAudio();
                // indexOf finds the first matching path, so the preview opens on the first image
                // with that path.
                ImagePreviewDialog.start(context, imgPaths, imgPaths.indexOf(data.mediaPath));
            }
            else if(data.mediaType == WeiKeContentData.MEDIA_TYPE_VIDEO)
            {
                VerticalVideoActivity.Start(context, data.mediaPath, Utils.getApp().getString(R.string.te_string_id1735));
            }
        }
    };

    private OnClickListener removeItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiKeContentData data = (WeiKeContentData) (v.getTag());
            removeItemData(data);
        }
    };
}
