/*
 * Plays a local video file full-screen with a header, a play button, two seek bars and time
 * labels, and posts the last position on the event bus when leaving. The file path, start position
 * and header options come from intent extras. The player is built on the first play and released
 * in onStop, so a later play rebuilds it, prepares it again and seeks back to playPosition.
 * playPosition is the shared position: the 500 ms position timer refreshes it from the player, the
 * seek bars write it, and startPlayback and exit read it. A separate hide timer hides the header
 * and footer five seconds after they are shown and clears backLocked.
 */
package com.zalbevia.student.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.util.Util;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.player.ExtractorRendererBuilder;
import com.zalbevia.player.VideoPlayer;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.activity.hw.HwContentActivity;
import com.zalbevia.student.event.EvaluationRequests;
import com.zalbevia.student.event.QuestionRequests;
import com.zalbevia.student.response.vo.EventVideo;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.HwTypeAndMode;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.view.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends HwBaseActivity {
    /**
     * Each start method cancels the previous timer and task pair first, so at most one position
     * timer and one hide timer run at a time.
     */
    private Timer positionTimer;
    private TimerTask positionTask;
    private Timer hideTimer;
    private TimerTask hideTask;


    /**
     * Shared by both seek bars. Dragging pauses playback; releasing seeks to the bar's progress,
     * which uses the same scale as the duration set as the bar's max, and seekTo starts playing
     * again if a player exists.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlayer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.video_seekbar) {
                seekTo(seekBar.getProgress());
            } else {
                seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs for the setProgress calls in updateProgress, since fromUser is not
            // checked, so playPosition always matches the bar.
            playPosition = progress;
        }
    };

    private View headerView;
    private ImageButton backButton;
    private TextView rightTextButton;
    private TextView titleView;
    private String title;
    private int rightEventType;
    private Integer backgroundResId;

    private View footerView;
    ImageView playButton;
    private SeekBar seekBar;
    private SeekBar bottomSeekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView windowButton;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Used as the max of both seek bars, so bar progress and playPosition use the scale that
     * player.seekTo receives.
     */
    int duration;
    long savedPosition;
    /**
     * Set by any touch on the video and cleared only when the hide timer fires; while it is set,
     * the back key does not leave the screen.
     */
    boolean backLocked;
    private boolean hideWindowView;

    long playPosition;
    boolean autoPlay;
    boolean controlsShown = true;

    private static VideoView videoView;
    private String videoPath;
    /**
     * Set when a new player is created, so prepare() runs once for each player instance.
     */
    private boolean needsPrepare;

    VideoPlayer player;

    protected HwTypeAndMode typeAndMode;
    Homework homework;

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            // While backLocked is set, the back key is reported as unhandled and exit() is
            // skipped, so no position event is posted.
            if (backLocked) {
                return false;
            }else{
                exit();
                return true;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state the activity closes itself; finish() only schedules that,
        // so the setup below still runs.
        if (savedInstanceState != null) {
            finish();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);

        videoPath = getIntent().getStringExtra("INTENT_VIDEO_PATH");
        playPosition = getIntent().getLongExtra("INTENT_PLAY_POSITION", 0);
        autoPlay = getIntent().getBooleanExtra("INTENT_AUTOPLAY", true);
        hideWindowView = getIntent().getBooleanExtra("INTENT_HIDE_WINDOWVIEW", false);
        title = getIntent().getStringExtra("INTENT_TITLE");
        rightEventType = getIntent().getIntExtra("INTENT_RIGHT_EVENTTYPE",0);

        String totalTime = CommonUtils.formatTime(MediaManager.getDuration(videoPath));
        duration = MediaManager.getDuration(videoPath);

        headerView = findViewById(R.id.video_header);
        backButton = (ImageButton) headerView.findViewById(R.id.video_back_btn);
        if (backgroundResId != null && backgroundResId != 0) {
            backButton.setBackgroundResource(backgroundResId);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        rightTextButton = (TextView)headerView.findViewById(R.id.header_right_text_btn);
        // rightEventType picks the header's right button: 1 posts a save event carrying the static
        // videoView, 2 posts the same event marked as submit, and 3 can lead to the dubbing
        // exercise. Any other value, including the default 0, leaves the button as the layout
        // defines it.
        if (rightEventType == 1) {
            rightTextButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.btn_backfix);
            rightTextButton.setText(" 保存 ");
            rightTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvaluationRequests.SaveFillInVideoEvent saveEvent = new EvaluationRequests.SaveFillInVideoEvent();
                    saveEvent.setVideoView(videoView);
                    EventManager.getInstance().post(saveEvent);
                }
            });
        }else if (rightEventType == 2){
            rightTextButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.btn_backfix);
            rightTextButton.setText(" 提交 ");
            rightTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvaluationRequests.SaveFillInVideoEvent saveEvent = new EvaluationRequests.SaveFillInVideoEvent();
                    saveEvent.setVideoView(videoView);
                    saveEvent.setSubmit(true);
                    EventManager.getInstance().post(saveEvent);
                }
            });
        }else if (rightEventType == 3) {
            rightTextButton.setVisibility(View.VISIBLE);
            // For type 3 the button is always made visible, but it gets text and a click action
            // only when homework can be answered, typeAndMode is set and homework.type is 4.
            if (homework != null && homework.canBeAnswered){
                if (typeAndMode != null) {
                    if (homework.type == 4) {
                        rightTextButton.setVisibility(View.VISIBLE);
                        rightTextButton.setText("去配音");
                        rightTextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HwContentActivity.StartExercise(VideoActivity.this, homework);
                            }
                        });
                    }
                }
            }
        }
        titleView = (TextView)headerView.findViewById(R.id.header_title);
        if (title != null) {
            titleView.setText(title);
        }
        surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        // The surface can be created after startPlayback has run; these callbacks hand the new
        // surface to an existing player so the picture appears.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (player != null) {
                    player.setSurface(surfaceView.getHolder().getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
                if (player != null) {
                    player.setSurface(surfaceView.getHolder().getSurface());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hiding by touch stops the hide timer, so the back key stays locked until a later
                // touch shows the controls and that timer fires.
                backLocked = true;
                if (controlsShown) {
                    stopHideTimer();
                    hideControls();
                    controlsShown = false;
                } else {
                    showControls();
                    startHideTimer();
                    controlsShown = true;
                }
                return true;
            }
        });

        footerView = findViewById(R.id.video_footer);
        playButton = (ImageView)findViewById(R.id.video_play_btn);
        // The selected state of the play button tells whether playback is running. startPlayback
        // and seekTo set it, and pausePlayer and releasePlayer clear it.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press restarts the five-second hide countdown before toggling between play
                // and pause.
                startHideTimer();
                if (playButton.isSelected()) {
                    pausePlayer();
                } else {
                    startPlayback(true);
                }
            }
        });

        seekBar = (SeekBar)findViewById(R.id.video_seekbar);
        seekBar.setMax(duration);
        // Both bars start at the intent's start position; the long position is cast to int because
        // SeekBar progress is an int.
        seekBar.setProgress((int) playPosition);
        seekBar.setOnSeekBarChangeListener(seekListener);
        bottomSeekBar = (SeekBar)findViewById(R.id.video_bottom_seekbar);
        bottomSeekBar.setMax(duration);
        bottomSeekBar.setProgress((int) playPosition);
        bottomSeekBar.setOnSeekBarChangeListener(seekListener);
        currentTimeView = (TextView)findViewById(R.id.video_curtime);
        currentTimeView.setText(CommonUtils.formatTime(playPosition));
        totalTimeView = (TextView)findViewById(R.id.video_totaltime);
        totalTimeView.setText(totalTime);
        windowButton = (ImageView)findViewById(R.id.video_window);
        if (hideWindowView) {
            windowButton.setVisibility(View.INVISIBLE);
        } else {
            windowButton.setVisibility(View.VISIBLE);
            windowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        // autoPlay only arms the hide timer here; playback begins when the play button calls
        // startPlayback.
        if (autoPlay) {
            startHideTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Timers stop when the activity leaves the foreground, while the player keeps its state
        // until onStop releases it.
        stopPositionTimer();
        stopHideTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, a return to the screen needs a new player; startPlayback builds one and
        // seeks to the last playPosition.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both timers stop before the event is posted, so no later tick changes playPosition or the
     * views.
     */
    final void exit() {
        savedPosition = 0;
        stopHideTimer();
        stopPositionTimer();
        postPositionUpdate();
        finish();
    }

    /**
     * Sends the last known playPosition, the playing state and the static videoView in one
     * PositionUpdateEvent through EventManager.
     */
    private void postPositionUpdate() {
        QuestionRequests.PositionUpdateEvent positionEvent = new QuestionRequests.PositionUpdateEvent();
        Log.d("POST UPDATE POSITION", "POST UPDATE POSITION");
        EventVideo eventVideo = new EventVideo();
        eventVideo.curPosition = playPosition;
        // After onStop, or before the first play, player is null and the video counts as not
        // playing.
        eventVideo.isPlaying = player != null && player.getPlayerControl().isPlaying();
        eventVideo.videoView = videoView;
        positionEvent.setEventVideo(eventVideo);
        EventManager.getInstance().post(positionEvent);
    }
    /**
     * The bars follow playPosition, which the timer's first post refreshes just before this runs,
     * while the time label reads the player directly. Without a player nothing changes.
     */
    final void updateProgress() {
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            seekBar.setProgress((int) playPosition);
            bottomSeekBar.setProgress((int)playPosition);
            currentTimeView.setText(CommonUtils.formatTime(currentPosition));
        }
    }
    final void showControls() {
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        // Showing the header and footer hides the thin bottom bar, and hideControls does the
        // reverse, so only one of the two seek bars is visible at a time.
        bottomSeekBar.setVisibility(View.GONE);
    }

    final void hideControls() {
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        bottomSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the player on first use or after releasePlayer, prepares it once, attaches the
     * current surface and seeks to playPosition last. For example, if a drag left playPosition at
     * 42000, playback restarts from that point. With playWhenReady false it only prepares and
     * positions the player.
     */
    private void startPlayback(boolean playWhenReady) {
        if (player == null) {
            player = new VideoPlayer(createRendererBuilder());
            needsPrepare = true;
        }
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        if (playWhenReady) {
            playButton.setSelected(true);
            startPositionTimer();
        }

        player.seekTo(playPosition);
    }

    private VideoPlayer.RendererBuilder createRendererBuilder() {

        String userAgent = Util.getUserAgent(this, "MyExoPlayer");

        // The path is always treated as a file on the device, turned into a file Uri for the
        // extractor.
        return new ExtractorRendererBuilder(this, userAgent, Uri.fromFile(new File(videoPath)));
    }

    final void releasePlayer() {
        // The play state is cleared even when no player exists, so the button shows paused after
        // onStop.
        playButton.setSelected(false);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void seekTo(long positionMs) {
        // Without a player the seek is dropped here, but onProgressChanged has already stored the
        // position in playPosition, so the next startPlayback starts from it.
        if (player != null) {
            startPositionTimer();
            player.seekTo(positionMs);
            player.getPlayerControl().start();
            playButton.setSelected(true);
        }

    }

    final void pausePlayer() {
        playButton.setSelected(false);
        if (player != null) {
            // Stopping the timer freezes playPosition at its last tick, so a later play resumes
            // from there unless a drag changes it.
            stopPositionTimer();
            player.getPlayerControl().pause();
        }
    }

    final void startPositionTimer() {
        // Cancelling first means repeated starts from play and seek never leave two timers
        // ticking.
        stopPositionTimer();
        // Both handlers bind to the looper of the calling thread, which is the main thread for
        // every caller here. Their runnables therefore run in post order, so playPosition is
        // refreshed before updateProgress reads it.
        final Handler handler = new Handler();
        final Handler progressHandler = new Handler();
        positionTask = new TimerTask() {
            @Override
            public void run() {
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            playPosition = player.getCurrentPosition();
                        }
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        };
        positionTimer = new Timer();
        // The first tick runs at once, then one every 500 ms on the Timer's own thread.
        positionTimer.scheduleAtFixedRate(positionTask, 0, 500);
    }

    /**
     * Does nothing when already stopped. A cancelled Timer cannot be scheduled again, so the start
     * methods always create new ones.
     */
    final void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }
    }

    /**
     * The task first fires after 5000 ms, as the video views hide their controls, and its first
     * run stops the timer; the controls then hide and backLocked is cleared.
     */
    final void startHideTimer() {
        stopHideTimer();
        final Handler handler = new Handler();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread must not touch views, so the work is posted to the main-thread
                // handler created in startHideTimer.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopHideTimer();
                        backLocked = false;
                        hideControls();
                        controlsShown = false;
                    }
                });
            }
        };
        hideTimer = new Timer();
        hideTimer.scheduleAtFixedRate(hideTask, 5000, 500);
    }

    final void stopHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }
}
