/*
 * Builds a question's content as a vertical stack of views (titles, plain and HTML text, tappable
 * images, audio and video players) and can then play the audio and video items one after another.
 * updateByTopic fills the container and records each media view, in content order, in mediaList as
 * type 3 for audio or 4 for video. startAutoPlay posts to a main-thread handler that starts the
 * item at curPlayingPosition. A Timer countdown then estimates when that item ends, advances the
 * position and posts again after a one-second gap. playOrPause pauses or resumes this loop, and
 * detaching releases video players, the timer and pending messages.
 */
package com.zalbevia.student.view.mixQuestions;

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

import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.AudioView;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class TopicContentView extends FrameLayout {
    final int AUTOPLAY_TIME_GAP = 1000;  //播放完毕后自动播下一个的间隔
    final int COUNTDOWN_TIME_GAP = 200;//音乐播放时长倒计时器间隔

    private final List<Pair<Integer, Object>> mediaList;   //第一个值是媒体类型,第二个值是对象
    private final LinearLayout linearLayout;  //问题内容的容器,所有的内容均在这里添加 一个个view

    /**
     * True from startAutoPlay until the handler runs past the last media item; playOrPause does
     * nothing while it is false.
     */
    private boolean isAutoPlaying;
    /**
     * Set while paused; a handler message that arrives then is dropped, so no new item starts
     * until keepAutoPlay clears it.
     */
    private boolean isWaitToAutoPlay;
    private int curPlayingPosition;   //当前正在播放的媒体位置
    private long costTime, currentTime;   //媒体文件播放的总时长和已播放时长,单位毫秒

    private Timer timer;
    private TimerTask timerTask;
    private final BaseActivity context;  //所在的Activity
    private AutoPlayListener autoPlayListener;

    //主线程中的Handler
    private final Handler mainAutoPlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //暂停中则不播放
            if (isWaitToAutoPlay)
                return;
            //列表遍历尚未结束,需要根据类型来播放
            if (curPlayingPosition <= mediaList.size() - 1) {
                Pair<Integer, Object> p = mediaList.get(curPlayingPosition);
                int mediaType = p.first;
                // Any type other than 3 is treated as a video, which holds because updateByTopic
                // only stores types 3 and 4.
                if (mediaType == 3) {
                    AudioView audioView = (AudioView) p.second;
                    // The duration read from the file is what the countdown compares against,
                    // since the players give no end-of-playback signal.
                    costTime = MediaManager.getDuration(audioView.getAudioPath());
                    audioView.playAudio();
                    startCountDown();
                } else {
                    VideoView videoView = (VideoView) p.second;
                    costTime = MediaManager.getDuration(videoView.getVideoPath());
                    videoView.playVideoByPosition(0);
                    startCountDown();
                }
            } else {
                //列表遍历播放结束,停止自动播放状态
                isAutoPlaying = false;
                //回调执行结束后的操作
                if (autoPlayListener != null) {
                    autoPlayListener.onComplete();
                }
            }
        }
    };

    public TopicContentView(Context context) {
        this(context, null);
    }

    public TopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the hosting Context to be a BaseActivity; its support fragment manager
        // is used to show the image preview dialog.
        this.context = (BaseActivity) context;
        this.mediaList = new ArrayList<>();
        // Inflating with this view as root attaches the layout, and the container with id root
        // receives all content views.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_topic_content, this);
        this.linearLayout = (LinearLayout) rootView.findViewById(R.id.root);
    }

    public void setAutoPlayListener(AutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        //释放视频播放器
        if (!DataUtils.isListEmpty(mediaList)) {
            // Only entries of type 4 hold a video player that needs releasing here.
            for (Pair<Integer, Object> p : mediaList) {
                if (p.first == 4) {
                    VideoView videoView = (VideoView) p.second;
                    videoView.releasePlayer();
                }
            }
        }
        stopCountDownTask();
        // Dropping pending messages keeps a queued autoplay step from starting media after the
        // view has left the window.
        mainAutoPlayHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }


    //停止倒计时
    public void stopCountDownTask() {
        // Both the task and the timer are nulled after cancelling, so the method can be called
        // repeatedly, including from within the timer's own task.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开始自动播放
     */
    public void startAutoPlay(AutoPlayListener autoPlayListener) {
        setAutoPlayListener(autoPlayListener);
        //先把所有mediaView的可点击性设置为false
        for (Pair<Integer, Object> p : mediaList) {
            if (p.first == 3) {
                AudioView audioView = (AudioView) p.second;
                audioView.setTouchable(false);
            } else {
                VideoView videoView = (VideoView) p.second;
                videoView.setTouchable(false);
            }
        }

        isAutoPlaying = true;

        // The first message is sent without delay, so playback begins at the current position
        // right away; that position starts at 0 and is only ever increased by the countdown.
        mainAutoPlayHandler.sendMessage(new Message());
    }

    public void playOrPause(boolean isPlay) {
        if (!isAutoPlaying)
            return;
        if (isPlay) {   //播放
            keepAutoPlay();
        } else {   //暂停
            pauseAutoPlay();
        }
    }

    //暂停自动播放
    private void pauseAutoPlay() {
        isWaitToAutoPlay = true;
        stopCountDownTask();
        // The bounds check covers a pause that arrives after the last item has finished.
        if (curPlayingPosition <= mediaList.size() - 1) {
            Pair<Integer, Object> p = mediaList.get(curPlayingPosition);
            Integer type = p.first;
            // Audio is stopped through the shared MediaManager instance, while a video is paused
            // on its own view.
            if (type == 3) {
                MediaManager.GetInstance(context).stopPlayAudio();
            } else {
                VideoView videoView = (VideoView) p.second;
                videoView.pauseVideo();
            }
        }
    }

    // 继续自动播放
    private void keepAutoPlay() {
        isWaitToAutoPlay = false;
        // Clearing queued messages first leaves at most one pending step, even if resume is
        // pressed several times or arrives while the countdown is also advancing.
        mainAutoPlayHandler.removeCallbacksAndMessages(null);
        // After the gap the handler starts the current item again with a fresh countdown, so a
        // resumed video begins from position 0 rather than where it paused.
        mainAutoPlayHandler.sendMessageDelayed(new Message(), AUTOPLAY_TIME_GAP);
    }

    //开始自动播放倒计时 ,用来判断视频播放是否结束,因为视频和音频只提供了播放开始的接口,没有播放结束的监听接口
    private void startCountDown() {
        currentTime = 0;
        // A new Timer is created for each item; any previous one is cancelled first through
        // stopCountDownTask, so two countdowns never advance the position together.
        stopCountDownTask();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                currentTime += COUNTDOWN_TIME_GAP;
                // The window matches exactly one tick: with costTime 1000 and a 200 ms gap, ticks
                // give 200, 400, 600, 800, 1000, and only 1000 lies in [1000, 1200), so the
                // position advances once.
                if (currentTime >= costTime && currentTime < costTime + COUNTDOWN_TIME_GAP) {
                    stopCountDownTask();
                    // Runs on the Timer thread; keepAutoPlay only posts to the main handler, which
                    // does the actual view work.
                    curPlayingPosition++;
                    keepAutoPlay();
                }
            }
        };
        // A delay of 0 makes the first tick run immediately and already count 200 ms.
        timer.schedule(timerTask, 0, COUNTDOWN_TIME_GAP);
    }

    public void updateByTopic(Topic topic) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        // The title block is added only when at least one of the two strings is non-empty, and
        // each TextView is hidden when its own string is empty.
        if (StringUtils.isNotEmpty(topic.foreignTitle) || StringUtils.isNotEmpty(topic.foreignSubTitle)) {
            // Inflating with the container as root attaches the title layout and returns the
            // container itself, so the lookups below search the whole container.
            View rootView = layoutInflater.inflate(R.layout.view_topic_title, this.linearLayout);
            TextView titleTV = (TextView) rootView.findViewById(R.id.topic_title);
            if (StringUtils.isNotEmpty(topic.foreignTitle)) {
                titleTV.setVisibility(VISIBLE);
                titleTV.setText(topic.foreignTitle);
            } else {
                titleTV.setVisibility(GONE);
            }
            TextView subTitleTV = (TextView) rootView.findViewById(R.id.topic_subTitle);
            if (StringUtils.isNotEmpty(topic.foreignSubTitle)) {
                subTitleTV.setVisibility(VISIBLE);
                subTitleTV.setText(topic.foreignSubTitle);
            } else {
                subTitleTV.setVisibility(GONE);
            }
        }

        // Content views are appended in list order without clearing earlier ones, so calling this
        // again adds a second copy and more mediaList entries.
        if (null != topic.topicContents && topic.topicContents.contents != null) {
            for (TopicContent content : topic.topicContents.contents) {
                // Types 1 and 6 become text (6 parsed as HTML), 2 an image, 4 a video and 3 an
                // audio player; any other type adds nothing.
                switch (content.type) {
                    case 1: {
                        // Inflated without a parent and added by hand, so rootView is the inflated
                        // view rather than the container.
                        View rootView = layoutInflater.inflate(R.layout.merge_textview, null);
                        this.linearLayout.addView(rootView);
                        TextView textView = (TextView) rootView.findViewById(R.id.textView);
                        textView.setText(content.text);
                        break;
                    }
                    case 6: {
                        View rootView = layoutInflater.inflate(R.layout.merge_textview, null);
                        this.linearLayout.addView(rootView);
                        TextView textView = (TextView) rootView.findViewById(R.id.textView);
                        textView.setText(Html.fromHtml(content.richText));
                        break;
                    }
                    case 2: {
                        // Images are loaded from the local download path computed for their URL,
                        // not fetched from the URL itself.
                        String imagePath = GlobalSettingManager.GetDownloadSavePath(content.imageUrl);
                        View rootView = layoutInflater.inflate(R.layout.merge_imageview, null);
                        this.linearLayout.addView(rootView);
                        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
                        ImageManager.GetInstance().displayLocalImage(this.context, imagePath, imageView);
                        // The preview receives a one-element list holding just this image's path.
                        final ArrayList<String> imagePaths = new ArrayList<>();
                        imagePaths.add(imagePath);
                        //为imageView添加点击事件，点击后弹出图片预览Dialog
                        imageView.setOnClickListener(view -> {
                            ImagePreviewDialog dialog = new ImagePreviewDialog();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imagePaths);
                            dialog.setArguments(bundle);
                            dialog.show(context.getSupportFragmentManager(), "");
                        });
                        break;
                    }
                    case 4: {
                        View rootView = layoutInflater.inflate(R.layout.merge_videoview, null);
                        this.linearLayout.addView(rootView);
                        VideoView videoView = (VideoView) rootView.findViewById(R.id.videoView);
                        videoView.setData(GlobalSettingManager.GetDownloadSavePath(content.videoUrl));
                        //向数组中添加当前的媒体对象
                        mediaList.add(new Pair<>(4, videoView));
                        break;
                    }
                    case 3: {
                        // Each audio player gets an 18-unit white divider above it.
                        linearLayout.addView(CommonUtils.GetListViewDivider(this.context, 18, R.color.white));
                        View rootView = layoutInflater.inflate(R.layout.merge_audioview, null);
                        this.linearLayout.addView(rootView);
                        AudioView audioView = (AudioView) rootView.findViewById(R.id.audioView);
                        audioView.setData(GlobalSettingManager.GetDownloadSavePath(content.audioUrl));
                        //向数组中添加当前的媒体对象
                        this.mediaList.add(new Pair<>(3, audioView));
                        break;
                    }
                }
            }
            // A 20-unit white divider closes the content section, while the gray divider below is
            // added even when the topic has no contents.
            linearLayout.addView(CommonUtils.GetListViewDivider(this.context, 20, R.color.white));
        }
        linearLayout.addView(CommonUtils.GetListViewDivider(this.context, 14, R.color.gray_a));
    }

    public interface AutoPlayListener {
        void onComplete();
    }
}
