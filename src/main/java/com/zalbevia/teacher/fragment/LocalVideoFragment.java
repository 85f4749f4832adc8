/*
 * Plays one local video file on a SurfaceView through a MediaPlayer, with a play/pause button, a
 * percentage seek bar and a "mm:ss/mm:ss" time label. startPlayVideo may be called before the
 * surface exists. In that case the path and the autoplay flag are stored, and surfaceCreated
 * creates and prepares the player later. While visible and resumed, a 100 ms timer hands UI
 * updates to a Handler as long as the player is playing, and hides the button after 5 s of
 * playback with no user action. The playback position is also mapped to a flat question index from
 * HomeworkManager's homework timelines, and pausing or stopping playback posts a MediaStopEvent.
 */
package com.zalbevia.teacher.fragment;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.student.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalVideoFragment extends BaseFragment {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    // 文件路径
    private String videoPath;
    // 第一次自动播放的标记
    private boolean shouldPlay;
    // surface是否已经创建
    private boolean isSurfaceCreated;
    /**
     * Null means the player is not set up yet, was released, or failed to prepare. isFirstPlay and
     * every guard below rely on this.
     */
    public MediaPlayer mediaPlayer;
    private TextView timerTextView;
    private SeekBar seekBar;
    private Button playPauseBtn;
    private HomeworkManager homeworkManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_frag_localvideo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeworkManager = HomeworkManager.GetInstance();
        // surface view
        surfaceView = (SurfaceView) getView().findViewById(R.id.localvideo_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Lets a later startPlayVideo create the player straight away instead of waiting
                // for this callback.
                isSurfaceCreated = true;

                // If the fragment is hidden here, or no path has been given yet, the player is
                // only created by a later startPlayVideo call.
                if (!isHidden() && videoPath != null) {
                    // 隐藏状态下不初始化播放
                    firstPlayVideo(shouldPlay);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // play&pause
        playPauseBtn = (Button) getView().findViewById(R.id.localvideo_pause);
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the playback position, in ms, of this action. The 5 s auto-hide in
                // updateVideoView counts from it.
                if (isFirstPlay()) {
                    userLastActionTime = 0;
                } else {
                    userLastActionTime = mediaPlayer.getCurrentPosition();
                }
                // The button's selected state stands for "playing".
                if (playPauseBtn.isSelected()) {
                    // 正在play, 切为pause
                    pauseVideo();
                } else {
                    // 正在pause, 切为play
                    playVideo();
                }
            }
        });
        // time
        timerTextView = (TextView) getView().findViewById(R.id.localvideo_time);
        // seek bar
        seekBar = (SeekBar) getView().findViewById(R.id.localvideo_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps updateVideoView's own setProgress calls from starting
                // seeks.
                if (mediaPlayer != null && fromUser) {
                    int duration = mediaPlayer.getDuration();
                    // Progress is a percentage. For example, progress 25 with a 120000 ms duration
                    // seeks to 30000 ms.
                    mediaPlayer.seekTo(progress * duration / 100);
                    updateVideoView();
                    userLastActionTime = mediaPlayer.getCurrentPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each touch resets the auto-hide reference. It toggles the button only while playing, and
        // returns false so the touch is not consumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer == null) {
                    return false;
                }
                userLastActionTime = mediaPlayer.getCurrentPosition();
                if (mediaPlayer.isPlaying()) {
                    if (playPauseBtn.getVisibility() == View.VISIBLE) {
                        playPauseBtn.setVisibility(View.INVISIBLE);
                    } else {
                        playPauseBtn.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        // Safe to call on every resume, because startTimerTask cancels any running timer first.
        startTimerTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimerTask();
        // Pauses when leaving the screen, which also posts MediaStopEvent if a player exists.
        pauseVideo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopTimerTask();
        } else {
            startTimerTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimerTask();
        // Releases the player so it does not outlive the fragment.
        stopPlayVideo();
    }

    private int userLastActionTime;

    private void updateVideoView() {
        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // For example, position 30000 with duration 120000 gives progress 25 and the label
        // "00:30/02:00".
        seekBar.setProgress(currentPosition * 100 / duration);
        timerTextView.setText(time2Str(currentPosition) + "/" + time2Str(duration));
        // Hides the button once 5000 ms of playback have passed since the last user action, but
        // only while playing.
        if (currentPosition - userLastActionTime >= 5 * 1000 && mediaPlayer.isPlaying()) {
            playPauseBtn.setVisibility(View.INVISIBLE);
        }
    }


    private Timer timer;
    private TimerTask timerTask;

    // 启动计时器
    private void startTimerTask() {
        stopTimerTask();
        // The Handler is created on the thread calling startTimerTask, which is the main thread
        // from the lifecycle callbacks. The Timer thread posts through it so the views are only
        // touched there.
        final Handler handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateVideoView();
                        }
                    });
                }
            }
        };
        timer = new Timer();
        // Runs every 100 ms with no delay. The task posts an update only while the player is
        // playing.
        timer.scheduleAtFixedRate(timerTask, 0, 100);
    }

    // 停止计时器
    private void stopTimerTask() {
        // Cancels and clears both the timer and the task, so repeated calls and calls before any
        // start do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public boolean isFirstPlay() {
        return mediaPlayer == null;
    }


    /**
     * Stores the path so surfaceCreated can use it. When the surface already exists, the player is
     * created now and shouldPlay is not stored.
     */
    public void startPlayVideo(String videoPath, boolean shouldPlay) {
        this.videoPath = videoPath;
        if (isSurfaceCreated) {
            firstPlayVideo(shouldPlay);
        } else {
            // 等待onSurfaceCreated回调触发
            this.shouldPlay = shouldPlay;
        }
    }

    public void stopPlayVideo() {
        if (mediaPlayer != null) {
            // MediaStopEvent is posted only when the player was actually playing. A paused player
            // is just released.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                Log.d("cccccccccc", CommonUtils.GetMinString(System.currentTimeMillis()) + "PostStopEvent");
                EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getCurrentQuestionIndex() {
        if (mediaPlayer != null) {
            return getCurrentQuestionIndex(mediaPlayer.getCurrentPosition());
        } else {
            return 0;
        }
    }

    /**
     * Walks all questions of all topics in order and returns the flat index of the first question
     * whose timeline.stop is later than milliSeconds. For example, with stops [10000, 20000] in
     * the first topic and [35000] in the second, 15000 gives 1 and 25000 gives 2. 40000 is past
     * every stop, so the count 3 is decremented to the last index, 2. With no questions at all the
     * result is -1.
     */
    public int getCurrentQuestionIndex(int milliSeconds) {
        boolean getflag = false;
        int index = 0;
        for (Topic topic : homeworkManager.getHomework().topics) {
            for (Question q : topic.questions) {
                if (milliSeconds < q.timeline.stop) {
                    getflag = true;
                    break;
                }
                index++;
            }
            if (getflag) {
                break;
            }
        }
        if (!getflag) {
            index--;
        }
        return index;
    }

    private void initMediaPlayer() {
        // Releases any previous player first, so at most one player holds the surface.
        stopPlayVideo();
        try {
            // init player
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(1.0f, 1.0f);
            // set display
            mediaPlayer.setDisplay(surfaceHolder);
            // set path
            mediaPlayer.setDataSource(activity, UriUtils.file2Uri(new File(videoPath)));
            // set property
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // 使VideoView按比例自适应
                    float viewWidth = surfaceView.getMeasuredWidth();
                    float viewHeight = surfaceView.getMeasuredHeight();
                    float mWidth;
                    float mHeight;
                    // Fits the video inside the view while keeping its aspect ratio. For example,
                    // a 1080x1920 view with a 1920x1080 video fails the test (1080*1080 <
                    // 1920*1920), so the width stays 1080 and the height becomes 1080/1920*1080 =
                    // 607.5, stored as 607.
                    if (viewWidth * height > viewHeight * width) {
                        mHeight = viewHeight;
                        mWidth = mHeight / height * width;
                    } else {
                        mWidth = viewWidth;
                        mHeight = mWidth / width * height;
                    }

                    ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                    params.width = (int) mWidth;
                    params.height = (int) mHeight;
                    surfaceView.setLayoutParams(params);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        // Rewinds to the start and shows the paused state, with the button
                        // selected false and visible.
                        mp.seekTo(0);
                        timerTextView.setText(time2Str(mp.getCurrentPosition()) + "/" + time2Str(mp.getDuration()));
                        seekBar.setProgress(mp.getCurrentPosition());
                        playPauseBtn.setSelected(false);
                        playPauseBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Synchronous prepare on the calling thread. On any exception the player is released
            // and mediaPlayer is reset to null.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * If preparing fails, mediaPlayer is null, and playVideo then does nothing.
     */
    private void firstPlayVideo(boolean autoPlay) {
        initMediaPlayer();
        if (autoPlay) {
            // 自动播放
            playVideo();
        }
    }

    // 点击play调用
    private void playVideo() {
        // Marks the button as playing before starting, which matches the state the click handler
        // reads.
        if (mediaPlayer != null) {
            playPauseBtn.setSelected(true);
            mediaPlayer.start();
        }
    }

    // 点击pause调用
    public void pauseVideo() {
        if (mediaPlayer != null) {
            playPauseBtn.setSelected(false);
            playPauseBtn.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            // Puts the volume back to full after each pause.
            mediaPlayer.setVolume(1.0f, 1.0f);
            Log.d("cccccccccc", CommonUtils.GetMinString(System.currentTimeMillis()) + "PostStopEvent");
            EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
        }
    }

    /**
     * Formats a millisecond value with the pattern "mm:ss". If formatting throws, it returns an
     * empty string.
     */
    private String time2Str(long time) {
        Date date = new Date(time);
        String timeText = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            timeText = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;

    }
}
