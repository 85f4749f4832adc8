/*
 * Wraps an ExoVideoPlayer around a SurfaceView with a header, a footer (play button, time labels,
 * two seek bars) and a window button. setDataWithTitle stores the file path, fills the duration
 * label and seek-bar range, and sizes the surface to the video's aspect ratio on a worker thread.
 * The player is created lazily by preparePlayer the first time seekToAndPlay or startPlayback
 * needs it. Play, pause, seek and progress are posted on the shared event bus, and the view pauses
 * itself on other media events, question-loaded events, pause events and loss of window
 * visibility. Two 500 ms Timer loops advance progress and auto-hide the controls.
 */
package com.zalbevia.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import androidx.core.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.util.Util;
import com.zalbevia.player.ExoRendererBuilder;
import com.zalbevia.player.ExoVideoPlayer;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.manager.AudioManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Media;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import com.zalbevia.student.view.SurfaceViewOutLineProvider;

public class VideoView extends RelativeLayout {
    private View rootView;
    public View headerView;
    private TextView titleView;
    private ImageButton headerBackBtn;
    private TextView headerRightBtn;
    private View footer;
    private SurfaceView surfaceView;
    private RatioRelativeLayout ratioLayout;
    private SurfaceHolder surfaceHolder;
    /**
     * Null until preparePlayer runs and again after releasePlayer, so every use is null-checked.
     */
    public ExoVideoPlayer player;
    private String durationText;
    private boolean headerEnabled = true;

    /**
     * The two seek bars share seekBarListener: the top one lives in the footer, and the bottom one
     * shows only while the footer is hidden.
     */
    public SeekBar seekBar;

    public SeekBar bottomSeekBar;

    private TextView curTimeView;

    private Context context;
    private ImageView playBtn;

    /**
     * Set in surfaceCreated; resume uses it to choose between playing now and rebuilding the
     * views.
     */
    private boolean surfaceReady;
    /**
     * Ensures prepare runs once for each newly created player.
     */
    private boolean needsPrepare;
    /**
     * Playback position in milliseconds. Seek bar changes write it, and the progress timer
     * advances it; it is the start point for seekTo and for a new player.
     */
    public long position;
    /**
     * Set only by resume. surfaceCreated and preparePlayer read it to decide whether to start
     * playing.
     */
    private boolean playWhenReady;
    private TextView totalTimeView;
    /**
     * Length in milliseconds from AudioManager. It is the seek-bar maximum and the end test in the
     * progress timer.
     */
    private int duration;
    private ExoRendererBuilder rendererBuilder;
    /**
     * Saved by setFullScreen(true) so that setFullScreen(false) can put the view back.
     */
    protected ViewGroup parentView;
    protected ViewGroup.LayoutParams layoutParamsBackup;
    public boolean controlsVisible;
    public ImageView windowBtn;
    /**
     * When true, seekToAndPlay forces the volume to 0.
     */
    private boolean muted;
    /**
     * While this is null or empty, the event-bus handlers ignore their events.
     */
    private String videoPath;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // rootView is the VideoView itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.videoview, this);
        initViews();
    }

    /**
     * Priority 10 delivers this before lower-priority subscribers on the same thread.
     * startPlayback posts a MediaEvent carrying this view's own path, so the view's own start
     * never pauses it; only another path does.
     */
    @Subscribe(priority = 10)
    public void onMediaStart(Events.MediaEvent mediaEvent) {
        if (!StringUtils.isEmpty(videoPath)) {
            // Assumes the event's media object is a Media; any other type throws
            // ClassCastException.
            Media media = (Media) mediaEvent.media;
            if (!videoPath.equals(media.mediaPath)) {
                if (isPlaying2()) {
                    pause();
                }
            }

        }
    }

    @Subscribe
    public void onRecordStart(Events.QuestionLoadedEvent event) {
        if (!StringUtils.isEmpty(videoPath)) {
            if (isPlaying2()) {
                pause();//记录录音时，如果有音频播放，则暂停播放
            }
        }
    }

    @Subscribe
    public void pauseVideo(Events.PauseVideoEvent event) {
        if (!StringUtils.isEmpty(videoPath)) {
            if (isPlaying2()) {
                pause();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility != VISIBLE){
            if (isPlaying2()) {
                pause();
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is paired with the unregister in onDetachedFromWindow, so the @Subscribe
        // methods only receive events while the view is attached.
        super.onAttachedToWindow();
        EventManager.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().getEventBus().unregister(this);
    }

    /**
     * Also called from resume when the surface is not ready. That looks the views up again and
     * adds a further surface callback and listeners.
     */
    private void initViews() {
        initHeader();
        initSurface();
        initFooter();
    }

    private void initHeader() {
        headerView = findViewById(R.id.videoview_header);
        headerBackBtn = (ImageButton) findViewById(R.id.videoview_back_btn);
        // Default back action: hide the header and force portrait. The view must be created with
        // an Activity context or the cast throws. setBackBtnListener replaces this listener.
        headerBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headerView.setVisibility(GONE);
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        titleView = (TextView) findViewById(R.id.videoview_title);
        headerRightBtn = (TextView) findViewById(R.id.videoview_header_rightbtn);
    }

    private void initSurface() {
        ratioLayout = (RatioRelativeLayout) rootView.findViewById(R.id.videoview_surfaceview_container);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.videoview_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            // Starts the playback that resume asked for before the surface existed.
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (playWhenReady) {
                    playWithSound();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player is released before pause. pause still cancels the progress timer,
                // clears the play button and posts LessonStopEvent even though the player is null
                // by then.
                releasePlayer();
                pause();
                cancelHideTimer();
            }
        });
        // Each tap toggles the controls and restarts the hide countdown. The hide timer only
        // starts while the player is playing, so the controls stay visible while paused.
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideElapsed = 0;
                controlsVisible = !controlsVisible;
                if (controlsVisible) {
                    if (player != null && player.getPlayer().isPlaying()) {
                        startHideTimer();
                    }
                    showFooter();
                    showHeader();
                } else {
                    hideFooter();
                    hideHeader();
                }
            }
        });
    }

    private void initFooter() {
        footer = rootView.findViewById(R.id.videoview_footer);
        playBtn = (ImageView) rootView.findViewById(R.id.videoview_play_btn);
        // The button's selected state means playing. Selecting it plays from position; unselecting
        // it pauses and stops both timers.
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideElapsed = 0;
                playBtn.setSelected(!playBtn.isSelected());
                if (playBtn.isSelected()) {
                    // The progress timer can push position past the end: duration 60000 and
                    // position 60500 restart at 0.
                    if (position >= duration) {
                        position = 0;
                    }
                    seekTo(position);
                    startHideTimer();
                } else {
                    VideoView.this.pause();
                    cancelHideTimer();
                    cancelProgressTimer();
                }
            }
        });
        curTimeView = (TextView) rootView.findViewById(R.id.videoview_curtime);
        totalTimeView = (TextView) rootView.findViewById(R.id.videoview_totaltime);
        seekBar = (SeekBar) rootView.findViewById(R.id.videoview_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        bottomSeekBar = (SeekBar) rootView.findViewById(R.id.videoview_bottom_seekbar);
        bottomSeekBar.setOnSeekBarChangeListener(seekBarListener);

        windowBtn = (ImageView) rootView.findViewById(R.id.videoview_window);
        // Default action toggles orientation; setFullScreenListener replaces it.
        windowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
    }

    /**
     * Besides returning the button, this call makes it visible.
     */
    public ImageButton getHeaderBackBtn() {
        headerBackBtn.setVisibility(VISIBLE);
        return headerBackBtn;
    }

    /**
     * Besides returning the button, this call makes it visible.
     */
    public TextView getHeaderRightBtn() {
        headerRightBtn.setVisibility(VISIBLE);
        return headerRightBtn;
    }


    public View getVideoRootView() {
        return rootView;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public View getFooter() {
        return footer;
    }


    public void setSurfaceVisible(int visible) {
        if (surfaceView != null) {
            surfaceView.setVisibility(visible);
        }
    }

    /**
     * Returning true consumes every touch, so drags never reach the top seek bar. The bottom bar
     * is unaffected.
     */
    public void disableSeekBarTouch() {
        if (seekBar != null) {
            seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public void setSurfaceViewEnable(boolean enable) {
        if (surfaceView != null) {
            surfaceView.setEnabled(enable);
        }
    }

    public void setBackBtnListener(OnClickListener listener) {
        if (headerBackBtn != null) {
            headerBackBtn.setOnClickListener(listener);
        }
    }

    /**
     * Outline clipping exists only on API 21 and later. A radius of 0 or less turns clipping off
     * but leaves any earlier outline provider set.
     */
    public void setSurfaceViewRadius(final float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (surfaceView != null) {
                if (radius > 0) {
                    surfaceView.setOutlineProvider(new SurfaceViewOutLineProvider(radius));
                    surfaceView.setClipToOutline(true);
                } else {
                    surfaceView.setClipToOutline(false);
                }
            }
        }
    }

    // target 10 fixes the ratio by width, 11 by height
    public void applyRatio(int target, float width, float height) {
        // Target values other than 10 and 11 are ignored.
        if (ratioLayout != null && surfaceView != null) {
            if (target == 10) {
                ratioLayout.setRatio(RatioDatumMode.DATUM_WIDTH, width, height);
            } else if (target == 11) {
                ratioLayout.setRatio(RatioDatumMode.DATUM_HEIGHT, width, height);
            }
        }
    }

    /**
     * Does nothing until a player exists. Any requested orientation other than landscape,
     * including unspecified, switches to landscape.
     */
    public void toggleOrientation() {
        if (player != null) {
            if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Takes effect on the next seekToAndPlay, which sends the volume to the renderer.
     */
    public void setMute(boolean mute) {
        this.muted = mute;
    }

    public void setFullScreenListener(OnClickListener onclickListener) {
        windowBtn.setOnClickListener(onclickListener);
    }

    /**
     * Entering full screen moves the view from its parent into the activity's content frame at
     * MATCH_PARENT. A second call with true overwrites parentView and layoutParamsBackup with the
     * content frame's values. Leaving full screen does nothing without a prior enter. It re-adds
     * the view at the end of the saved parent's children.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            ViewGroup rootView = (ViewGroup) VideoView.this.getRootView().findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) VideoView.this.getParent();
            layoutParamsBackup = VideoView.this.getLayoutParams();
            parent.removeView(VideoView.this);
            parentView = parent;
            rootView.addView(VideoView.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            windowBtn.setSelected(true);
        } else {
            if (parentView != null) {
                ViewGroup parent = (ViewGroup) VideoView.this.getParent();
                parent.removeView(VideoView.this);
                parentView.addView(VideoView.this);
                VideoView.this.setLayoutParams(layoutParamsBackup);
                windowBtn.setSelected(false);
            }
        }
    }

    /**
     * Reads the player's real position. setProgress notifies seekBarListener when the value
     * changes, which writes that value back into position.
     */
    private void updateProgress() {
        if (player != null) {
            long position = player.getCurrentPosition();
            seekBar.setProgress((int) position);
            bottomSeekBar.setProgress((int) position);
            curTimeView.setText(CommonUtils.formatTime(position));
        }
    }

    /**
     * The footer and the bottom seek bar are swapped, so exactly one progress bar is visible.
     */
    public void showFooter() {
        footer.setVisibility(VISIBLE);
        bottomSeekBar.setVisibility(GONE);
    }

    public void hideFooter() {
        footer.setVisibility(GONE);
        bottomSeekBar.setVisibility(VISIBLE);
    }

    private void showHeader() {
        // The header is only shown when headerEnabled is true, which is the default.
        if (headerEnabled) {
            headerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike showHeader, this ignores headerEnabled.
     */
    public void hideHeader() {
        headerView.setVisibility(GONE);
    }

    public void hideWindowBtn() {
        windowBtn.setVisibility(GONE);
    }

    public void setData(String path) {
        setDataWithTitle(path, null);
    }

    /**
     * Progress units are milliseconds because both seek-bar maxima are set to duration.
     */
    public void setDataWithTitle(final String path, String title) {
        this.videoPath = path;
        this.duration = AudioManager.getDuration(path);
        this.durationText = CommonUtils.formatTime(AudioManager.getDuration(videoPath));
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
        totalTimeView.setText(durationText);
        seekBar.setMax(duration);
        bottomSeekBar.setMax(duration);

        // The Handler binds to the calling thread's Looper, so this must be called on a Looper
        // thread. The ratio is applied back on that thread rather than the worker thread.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String compatibleWidth = null;
                String compatibleHeight = null;
                final float videoWidth;
                final float videoHeight;

                AudioManager audioManager = AudioManager.getInstance(context);
                try {
                    // read the display aspect ratio ("DAR w:h]") from the media info
                    StringBuilder stringBuilder = audioManager.readMediaInfo(path);
                    // Each side of the ratio must have one to three digits, and the closing
                    // bracket is required.
                    Pattern pattern = Pattern.compile("DAR \\d{1,3}:\\d{1,3}]");
                    Matcher matcher = pattern.matcher(stringBuilder.toString());
                    if (matcher.find()) {
                        String aspectRatio = matcher.group();
                        // Strips "DAR " and the trailing bracket: "DAR 16:9]" gives "16:9", which
                        // splits into "16" and "9".
                        String zeroToggleAspectRatio = aspectRatio.substring(4, aspectRatio.length() - 1);
                        String[] split = zeroToggleAspectRatio.split(":");
                        compatibleWidth = split[0];
                        compatibleHeight = split[1];
                    }
                } catch (Exception e) {
                }

                if (StringUtils.isNotEmpty(compatibleWidth) && StringUtils.isNotEmpty(compatibleHeight)) {
                    videoWidth = Float.valueOf(compatibleWidth);
                    videoHeight = Float.valueOf(compatibleHeight);
                } else {
                    // Fallback when the media info has no DAR entry.
                    Pair<Float, Float> aspectRatio = AudioManager.getAspectRatio(path);
                    videoWidth = aspectRatio.first;
                    videoHeight = aspectRatio.second;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A zero or negative side skips resizing. 1920x1080 gives 1.777…, which
                        // equals 16/9, so the width is fixed. 4:3 gives 1.33, so the height is
                        // fixed.
                        if (videoWidth > 0 && videoHeight > 0) {
                            if (videoWidth / videoHeight >= 16.0f / 9.0f) {
                                applyRatio(10, videoWidth, videoHeight);
                            } else {
                                applyRatio(11, videoWidth, videoHeight);
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Milliseconds since the last interaction. Taps and the end of a seek-bar drag reset it.
     */
    private long hideElapsed;
    private Timer hideTimer;
    private TimerTask hideTask;

    /**
     * Shared by both seek bars. onProgressChanged stores every change, from the user or from
     * setProgress.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            position = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the progress timer while dragging so it cannot move the bar under the finger.
            VideoView.this.cancelProgressTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The SeekEvent is posted only when a player exists. seekTo runs either way, creating
            // the player if needed and starting playback, so a drag also starts a paused video.
            if (player != null) {
                hideElapsed = 0;
                if (player.getPlayer().isPlaying()) {
                    startHideTimer();
                }
                Events.SeekEvent seekEvent = new Events.SeekEvent();
                seekEvent.setPosition(position);
                EventManager.getInstance().post(seekEvent);
            }
            seekTo(position);
        }
    };

    /**
     * If the surface is not ready, playback waits for surfaceCreated, because playWhenReady is now
     * true.
     */
    public void resume() {
        playWhenReady = true;
        if (surfaceReady) {
            playWithSound();
        } else {
            initViews();
        }
    }

    /**
     * Posts LessonStopEvent only if the player was set to play. Unlike pause, it leaves the timers
     * and the play button alone.
     */
    public void pausePlayback() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                Events.LessonStopEvent lessonStopEvent = new Events.LessonStopEvent();
                EventManager.getInstance().post(lessonStopEvent);
            }
        }
    }

    private void playWithSound() {
        startPlayback(1.0f);
    }

    /**
     * Creates the player if needed, starts it and the progress timer, then announces the start.
     * Other VideoViews receive the MediaEvent in onMediaStart and pause if their path differs.
     */
    private void startPlayback(float volume) {
        if (player == null) {
            preparePlayer();
        }
        if (player != null) {
            playBtn.setSelected(true);
            player.getPlayer().start();
            startProgressTimer();
            Events.MediaEvent mediaEvent = new Events.MediaEvent();
            Media media = new Media();
            media.type = 2;
            media.videoView = this;
            media.mediaPath = videoPath;
            // isMute is true only for a volume of exactly 0, including a volume forced by muted in
            // seekToAndPlay.
            media.isMute = volume == 0 ? true : false;
            mediaEvent.setMedia(media);
            EventManager.getInstance().post(mediaEvent);
        }
    }

    /**
     * Always cancels the progress timer, clears the button and posts LessonStopEvent, even with no
     * player or when already paused.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        cancelProgressTimer();
        playBtn.setSelected(false);
        Events.LessonStopEvent lessonStopEvent = new Events.LessonStopEvent();
        EventManager.getInstance().post(lessonStopEvent);
    }

    /**
     * Reports the player's play-when-ready flag, which reads true once play is requested, not only
     * while frames are advancing.
     */
    public boolean isPlaying2() {
        if (player != null) {
            return player.getPlayWhenReady();
        } else {
            return false;
        }
    }

    /**
     * Returning true consumes touches and false passes them on. This covers the play button and
     * the top seek bar, and replaces any listener set by disableSeekBarTouch.
     */
    public void setTouchable(final boolean touchable) {
        playBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !touchable;
            }
        });
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !touchable;
            }
        });
    }

    /**
     * Affects only later showHeader calls; a visible header stays visible.
     */
    public void setHeaderEnabled(boolean enabled) {
        this.headerEnabled = enabled;
    }

    public void seekTo(long pos) {
        seekToWithVolume(pos, 1.0f);
    }

    public void seekToWithVolume(long pos, float volume) {
        seekToAndPlay(pos, volume, true);
    }

    /**
     * Sends the volume to the renderer, seeks, then either restarts through pause plus
     * startPlayback, which restarts the timer and reposts events, or stays paused. In both cases
     * the seek bars are refreshed from the new position.
     */
    public void seekToAndPlay(long pos, float volume, boolean shouldPlay) {
        if (player == null) {
            preparePlayer();
        }
        if (rendererBuilder != null) {
            try {
                if (muted) {
                    volume = 0f;
                }
                // message 1 sets the audio volume
                rendererBuilder.messageSender.handleMessage(ExoRendererBuilder.MSG_SET_VOLUME, volume);
            } catch (ExoPlaybackException e) {
                e.printStackTrace();
            }
        }
        if (player != null) {
            player.seekTo(pos);
            if (shouldPlay) {
                pause();
                startPlayback(volume);
            } else {
                pause();
            }
            updateProgress();
        }
    }


    /**
     * Broadcasts the player's real position for other listeners on the bus.
     */
    private void reportProgress() {
        if (player != null) {
            Events.ProgressEvent progressEvent = new Events.ProgressEvent();
            progressEvent.setPosition(player.getCurrentPosition());
            EventManager.getInstance().post(progressEvent);
        }
    }

    /**
     * Creates the player once, seeking to the stored position before prepare so a released player
     * resumes where it stopped. Every call re-attaches the surface and re-applies playWhenReady.
     * videoPath must be set, because new File(null) throws.
     */
    public void preparePlayer() {
        if (player == null) {
            player = new ExoVideoPlayer(getRendererBuilder());
            player.seekTo(position);
            needsPrepare = true;
        }
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        if (playWhenReady) {
            playBtn.setSelected(true);
            startHideTimer();
            updateProgress();
        }
    }

    /**
     * The builder is stored so seekToAndPlay can send volume messages. Each call builds a new one.
     */
    private ExoVideoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, "MyExoPlayer");
        rendererBuilder = new ExoRendererBuilder(context, userAgent, UriUtils.file2Uri(new File(videoPath)));
        return rendererBuilder;
    }

    /**
     * position is kept, so the next preparePlayer seeks back to it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            cancelProgressTimer();
            cancelHideTimer();
        }
    }

    /**
     * Cancels any running loop first so only one loop runs. The first tick runs immediately.
     */
    private void startProgressTimer() {
        cancelProgressTimer();

        final Handler progressUIHandler = new Handler();
        final Handler audioStopHandler = new Handler();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // position is estimated by adding 500 per tick. The posted updateProgress then
                // overwrites it with the player's real position through the seek-bar listener.
                // With duration 3000 and position 2800, this tick makes 3300, which ends playback.
                position = position + 500;
                if (position > duration) {
                    cancelProgressTimer();
                    audioStopHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pausePlayback();
                            playBtn.setSelected(false);
                            Events.PlayerStateEvent playerStateEvent = new Events.PlayerStateEvent((byte) 2);
                            EventManager.getInstance().post(playerStateEvent);
                        }
                    });
                }
                // Views are touched only through the handler, never on the Timer thread, and only
                // while the player is set to play.
                if (player != null && player.getPlayWhenReady()) {
                    progressUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                            reportProgress();
                        }
                    });
                }
            }
        };
        progressTimer = new Timer();
        if (progressTask != null) {
            progressTimer.scheduleAtFixedRate(progressTask, 0, 500);
        }
    }

    private TimerTask progressTask;

    /**
     * Calling this with nothing scheduled does nothing.
     */
    public void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    private Timer progressTimer;

    /**
     * Does not reset hideElapsed; callers do. Ticks add 500 from 0 upward, so the 11th tick (5500
     * > 5000) hides the controls about 5 s after start. Later ticks repost the hide until the
     * timer is cancelled.
     */
    private void startHideTimer() {
        cancelHideTimer();

        final Handler handler = new Handler();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                hideElapsed = hideElapsed + 500;
                if (hideElapsed > 5000) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            controlsVisible = false;
                            hideFooter();
                            hideHeader();
                        }
                    });
                }
            }
        };
        hideTimer = new Timer();
        hideTimer.scheduleAtFixedRate(hideTask, 0, 500);
    }

    private void cancelHideTimer() {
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
