/*
 * Builds a vertical list of child views from a Topic: an optional title block, then one inflated
 * view per content item chosen by its numeric type, then dividers. The constructor inflates the
 * container and keeps its LinearLayout, and updateByTopic appends children to it. Each video view
 * created in updateByTopic is recorded in videoViews so that onDetachedFromWindow can release its
 * player when the view leaves the window.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.response.vo.TopicContent;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.AudioView;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zalbevia.teacher.view.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TopicContentView extends FrameLayout {

    /**
     * Held as BaseActivity so the image click handler can reach getSupportFragmentManager.
     */
    private BaseActivity context;

    /**
     * The R.id.root container that updateByTopic appends every child to.
     */
    private LinearLayout linearLayout;

    /**
     * Video views added by the latest updateByTopic, kept so their players can be released on
     * detach.
     */
    private List<VideoView> videoViews;

    public TopicContentView(Context context) {
        this(context, null);
    }

    public TopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be a BaseActivity; any other Context fails here with
        // ClassCastException.
        this.context = (BaseActivity) context;

        videoViews = new ArrayList<>();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With this as root and no attach flag, the layout is attached to this view and the call
        // returns this view, so findViewById below searches the whole inflated tree.
        View view = layoutInflater.inflate(R.layout.te_view_topic_content, this);
        linearLayout = (LinearLayout) view.findViewById(R.id.root);

    }

    @Override
    protected void onDetachedFromWindow() {

        // Releases every player registered in updateByTopic before the list is cleared, so no
        // player outlives the view.
        for (VideoView videoView : videoViews) {
            videoView.releasePlayer();;
        }

        videoViews.clear();

        super.onDetachedFromWindow();
    }

    /**
     * Appends views for the topic to whatever linearLayout already holds and does not remove
     * earlier children.
     */
    public void updateByTopic(Topic topic) {

        videoViews.clear();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = null;


        // Title
        if (StringUtils.isNotEmpty(topic.foreignTitle) || StringUtils.isNotEmpty(topic.foreignSubTitle)) {
            // Passing linearLayout as root attaches the title layout and returns linearLayout
            // itself, so the lookups below search the whole list.
            view = layoutInflater.inflate(R.layout.te_view_topic_title, linearLayout);

            TextView textView = (TextView) view.findViewById(R.id.topic_title);
            if (StringUtils.isNotEmpty(topic.foreignTitle)) {
                textView.setVisibility(VISIBLE);
                textView.setText(topic.foreignTitle);
            } else {
                textView.setVisibility(GONE);
            }

            textView = (TextView) view.findViewById(R.id.topic_subTitle);
            if (StringUtils.isNotEmpty(topic.foreignSubTitle)) {
                textView.setVisibility(VISIBLE);
                textView.setText(topic.foreignSubTitle);
            } else {
                textView.setVisibility(GONE);
            }

        }

        if (topic.topicContents != null && topic.topicContents.contents != null) {

            for (TopicContent content : topic.topicContents.contents) {
                // Types 1, 2, 3, 4 and 6 are handled; any other type, such as 5, adds nothing
                // because the switch has no default.
                switch (content.type) {
                    case 1: // text
                        // Inflated without a parent and added by hand, so view is the new item and
                        // findViewById stays within it.
                        view = layoutInflater.inflate(R.layout.te_merge_textview, null);
                        linearLayout.addView(view);
                        ((TextView) view.findViewById(R.id.textView)).setText(content.text);
                        break;
                    case 2: // image
                        // Each media URL is turned into a local download path, so images, audio
                        // and video are all read from local files.
                        String path = GlobalSettingManager.GetDownloadSavePath(content.imageUrl);

                        view = layoutInflater.inflate(R.layout.te_merge_imageview, null);
                        linearLayout.addView(view);
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                        ImageManager.GetInstance().displayLocalImage(context, path, imageView);

                        // A one-item list, so the preview dialog opens with just this image.
                        final List<String> pathList = new ArrayList<>();
                        pathList.add(path);
                        imageView.setOnClickListener(v -> {
                            ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("INTENT_IMG_PATH_LIST", (ArrayList<String>) pathList);
                            imagePreviewDialog.setArguments(bundle);
                            imagePreviewDialog.show(context.getSupportFragmentManager(), "");
                        });

                        break;
                    case 3: // audio
                        // divide line
                        linearLayout.addView(CommonUtils.GetListViewDivider(context, 18, R.color.te_white));

                        view = layoutInflater.inflate(R.layout.te_merge_audioview, null);
                        linearLayout.addView(view);
                        AudioView audioView = (AudioView) view.findViewById(R.id.audioView);
                        audioView.setData(GlobalSettingManager.GetDownloadSavePath(content.audioUrl));

                        break;
                    case 4: // video
                        view = layoutInflater.inflate(R.layout.te_merge_videoview, null);
                        linearLayout.addView(view);
                        VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
                        videoView.setData(GlobalSettingManager.GetDownloadSavePath(content.videoUrl));

                        // Registers the player so onDetachedFromWindow can release it.
                        videoViews.add(videoView);

                        break;
                    case 6: // rich text
                        view = layoutInflater.inflate(R.layout.te_merge_textview, null);
                        linearLayout.addView(view);
                        ((TextView) view.findViewById(R.id.textView)).setText(Html.fromHtml(content.richText));
                        break;
                }
            }

            // A 20-height white divider closes the content section only when a content list
            // exists.
            linearLayout.addView(CommonUtils.GetListViewDivider(context, 20, R.color.te_white));
        }

        // The 14-height gray divider is always appended last, even for a topic with no title or
        // content.
        linearLayout.addView(CommonUtils.GetListViewDivider(context, 14, R.color.te_gray_a));
    }
}
