/*
 * Builds a topic's title, text, HTML, images, audio and video inside view_topic_content, and can
 * then auto-play the audio and video items one after another. populate appends views and records
 * each audio or video view in mediaList in display order. startAutoPlay posts a message to a
 * main-thread handler that starts the item at currentIndex; a Timer then counts in 200 ms steps up
 * to that item's duration, advances currentIndex and posts the next start 1 s later. setActive and
 * onDetachedFromWindow pause by setting paused, cancelling the timer and stopping the current
 * item, and the listener's onAutoPlayEnd is called when a start message finds the index past the
 * last item.
 */
package com.zalbevia.view.mixQuestions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.AppConfig;
import com.zalbevia.student.manager.AudioManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.view.AudioView;
import com.zalbevia.view.ImagePreviewDialog;
import com.zalbevia.view.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class TopicContentView extends FrameLayout {

    private LinearLayout contentContainer;
    private View rootView;
    private BaseActivity activity;
    /**
     * Each entry pairs a type code (3 for audio, 4 for video) with its AudioView or VideoView;
     * currentIndex points into this list.
     */
    private List<Pair<Integer, Object>> mediaList;
    private AutoPlayListener autoPlayListener;
    //表示是否进入playing状态
    private boolean playing;
    //表示是否暂停
    private boolean paused;
    //音/视频 当前所处的位置
    private int currentIndex;
    //当前音/视频 外部的停顿间隔
    final int delayMillis = 1000;
    //当前音/视频 内部的检测间隔
    final int tickMillis = 200;
    /**
     * The Timer runs its task on its own thread, not the main thread, and is recreated by every
     * startTimer call.
     */
    private Timer timer;
    private TimerTask timerTask;
    //当前音/视频 播放的长度
    private long mediaDuration;
    //当前音/视频 已经播放多久了(计时器)
    private long elapsedTime;

    /**
     * Bound to the main looper so the media views are started on the UI thread even when the timer
     * thread asks for the next item.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drops start messages while paused; resumePlayback clears paused before it posts
            // again.
            if (paused) {
                return;
            }
            // An index past the last item means auto play has finished.
            if (currentIndex <= mediaList.size() - 1) {
                Pair pair = mediaList.get(currentIndex);
                int type = (Integer) pair.first;
                // 3 = audio, otherwise video
                if (type == 3) {
                    AudioView tempView = (AudioView) pair.second;
                    // The duration comes from AudioManager.getDuration for both audio and video
                    // paths; startTimer compares it with elapsedTime, which counts milliseconds in
                    // tickMillis steps.
                    mediaDuration = AudioManager.getDuration(tempView.getAudioPath());
                    tempView.play();
                    startTimer();
                } else {
                    VideoView videoView = (VideoView) pair.second;
                    mediaDuration = AudioManager.getDuration(videoView.getVideoPath());
                    // A video is only sought back to 0 before the duration timer starts; no other
                    // video call is made here.
                    videoView.seekTo(0L);
                    startTimer();
                }
            } else {
                playing = false;
                if (autoPlayListener != null) {
                    autoPlayListener.onAutoPlayEnd();
                }
            }
        }
    };

    public TopicContentView(Context context) {
        this(context, null);
    }

    public TopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a BaseActivity; otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) context;
        this.mediaList = new ArrayList<Pair<Integer, Object>>();
        rootView = LayoutInflater.from(context).inflate(R.layout.view_topic_content, this);
        // All topic parts are added to this container by populate.
        contentContainer = (LinearLayout) rootView.findViewById(R.id.root);
    }

    public static interface AutoPlayListener {
        public void onAutoPlayEnd();
    }

    public void setAutoPlayListener(AutoPlayListener playListener) {
        this.autoPlayListener = playListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a running auto play is paused; the timer is stopped and pending start messages are
        // removed in every case, so nothing starts after detaching.
        if (playing) {
            pausePlayback();
        }
        stopTimer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each reference is set to null after cancelling, so repeated calls do nothing.
     */
    public void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startAutoPlay(AutoPlayListener playListener) {
        setAutoPlayListener(playListener);

        // Turns off touch on every recorded media view while auto play drives them.
        for (Pair<Integer, Object> pair : mediaList) {
            int type = (Integer) pair.first;
            if (type == 3) {
                AudioView tempView = (AudioView) pair.second;
                tempView.setTouchable(false);
            } else {
                VideoView videoView = (VideoView) pair.second;
                videoView.setTouchable(false);
            }
        }

        playing = true;
        // The first item starts right away, without the 1 s gap used between items.
        Message msg = new Message();
        handler.sendMessage(msg);
    }

    // true resumes auto play, false pauses it; ignored unless auto play is running
    public void setActive(boolean active) {
        // Calls made before startAutoPlay, or after the last item ends, do nothing.
        if (playing) {
            if (active) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    private void pausePlayback() {
        // paused is set first, so a start message already queued is dropped by the handler.
        paused = true;
        stopTimer();
        if (currentIndex <= mediaList.size() - 1) {
            Pair pair = mediaList.get(currentIndex);
            if ((Integer) pair.first == 3) {
                // Audio is stopped through the shared AudioManager instance rather than through
                // the AudioView.
                AudioManager.getInstance(activity).stopPlaying();
            } else {
                VideoView videoView = (VideoView) pair.second;
                videoView.pause();
            }
        }
    }

    private void resumePlayback() {
        paused = false;
        // Removing pending messages keeps at most one start queued. The current item then restarts
        // from its beginning, because startTimer resets elapsedTime.
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        handler.sendMessageDelayed(msg, delayMillis);
    }

    private void startTimer() {
        // Example with a 950 ms item: runs at 0, 200, 400, 600 and 800 ms raise elapsedTime to
        // 200, 400, 600, 800 and 1000; at 1000 the check passes, and the next item starts about 1
        // s after that.
        elapsedTime = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedTime += tickMillis;
                // The upper bound limits the match to the first tick that reaches the duration;
                // the timer is cancelled in the same run.
                if (elapsedTime >= mediaDuration && elapsedTime < mediaDuration + tickMillis) {
                    stopTimer();
                    // Runs on the timer thread; resumePlayback posts through the main-thread
                    // handler, so the next item starts on the UI thread.
                    currentIndex++;
                    resumePlayback();
                }
            }
        };
        timer.schedule(timerTask, 0, tickMillis);
    }

    /**
     * Appends views and mediaList entries without removing any, so a second call duplicates the
     * content and its auto-play items.
     */
    public void populate(Topic topic) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (StringUtils.isNotEmpty(topic.foreignTitle) || StringUtils.isNotEmpty(topic.foreignSubTitle)) {
            // Inflating with the container as parent attaches the title layout and returns the
            // container, so the lookups search the whole container.
            View titleView = inflater.inflate(R.layout.view_topic_title, contentContainer);
            TextView title = (TextView) titleView.findViewById(R.id.topic_title);
            if (StringUtils.isNotEmpty(topic.foreignTitle)) {
                title.setVisibility(View.VISIBLE);
                title.setText(topic.foreignTitle);
            } else {
                title.setVisibility(View.GONE);
            }
            TextView subTitle = (TextView) titleView.findViewById(R.id.topic_subTitle);
            if (StringUtils.isNotEmpty(topic.foreignSubTitle)) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(topic.foreignSubTitle);
            } else {
                subTitle.setVisibility(View.GONE);
            }
        }

        if (topic.topicContents != null && topic.topicContents.contents != null) {
            for (TopicContent content : topic.topicContents.contents) {
                // Type codes handled: 1 plain text, 6 HTML via Html.fromHtml, 2 image, 3 audio, 4
                // video; any other code adds nothing.
                switch (content.type) {
                    case 3:
                        //在音频之前加一个空的间隔分割
                        contentContainer.addView(CommonUtils.createSpacer(activity, 18, R.color.white));

                        // Inflated without a parent, then added, so each audio part gets its own
                        // view tree.
                        View audioMerge = inflater.inflate(R.layout.merge_audioview, null);
                        contentContainer.addView(audioMerge);
                        AudioView audioView = (AudioView) audioMerge.findViewById(R.id.audioView);
                        audioView.setData(AppConfig.resolveUrl(content.audioUrl));
                        // Only audio (3) and video (4) go into mediaList, so auto play skips text
                        // and images.
                        mediaList.add(new Pair<Integer, Object>(3, audioView));
                        break;
                    case 2:
                        // The resolved URL is used both to load the image and, through imagePaths,
                        // for the preview dialog.
                        final String imgUrl = AppConfig.resolveUrl(content.imageUrl);
                        View imageMerge = inflater.inflate(R.layout.merge_imageview, null);
                        contentContainer.addView(imageMerge);
                        final ImageView imageView = (ImageView) imageMerge.findViewById(R.id.imageView);
                        ImageLoader.getInstance().loadImage(activity, imgUrl, imageView);
                        final ArrayList<String> imagePaths = new ArrayList<String>();
                        imagePaths.add(imgUrl);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImagePreviewDialog previewDialog = new ImagePreviewDialog();
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imagePaths);
                                previewDialog.setArguments(bundle);
                                previewDialog.show(activity.getSupportFragmentManager(), "");
                            }
                        });
                        break;
                    case 4:
                        View videoMerge = inflater.inflate(R.layout.merge_videoview, null);
                        contentContainer.addView(videoMerge);
                        VideoView videoView = (VideoView) videoMerge.findViewById(R.id.videoView);
                        videoView.hideWindowBtn();
                        videoView.setData(AppConfig.resolveUrl(content.videoUrl));
                        mediaList.add(new Pair<Integer, Object>(4, videoView));
                        break;
                    case 1:
                        View textMerge = inflater.inflate(R.layout.merge_textview, null);
                        contentContainer.addView(textMerge);
                        TextView textView = (TextView) textMerge.findViewById(R.id.textView);
                        textView.setText(content.text);
                        break;
                    case 6:
                        View richTextMerge = inflater.inflate(R.layout.merge_textview, null);
                        contentContainer.addView(richTextMerge);
                        TextView rTextView = (TextView) richTextMerge.findViewById(R.id.textView);
                        rTextView.setText(Html.fromHtml(content.richText));
                        break;
                    default:
                        break;
                }
            }
            //在音视频完成之后加一个空的间隔分割
            contentContainer.addView(CommonUtils.createSpacer(activity, 20, R.color.white));
        }
        // This gray spacer is added even when the topic has no contents.
        contentContainer.addView(CommonUtils.createSpacer(activity, 14, R.color.gray_a));
    }
}
