/*
 * Wraps an ExoPlayer in a RelativeLayout that plays a local video file, with a header, a footer of
 * controls, two seek bars, a playback-speed picker and in-place fullscreen. setData reads the
 * duration, sizes the seek bars and prepares the player; playVideo seeks to playerPosition, starts
 * playback and broadcasts a MediaStartEvent. While playing, a 50 ms timer advances playerPosition,
 * refreshes the UI and stops or loops at the play-scope end, and a 500 ms timer hides the controls
 * after about 5 s without interaction. playerPosition is shared state, written by the seek bars,
 * the timer and every play or seek call. The view joins the event bus while attached and pauses
 * itself when other media or a recording starts.
 */
package com.zalbevia.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.brentvatne.exoplayer.AspectRatioFrameLayout;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.utils.TimeUtils;
import com.zalbevia.common.view.videoview.VideoPlaybackSpeedOption;
import com.zalbevia.common.view.videoview.VideoPlaybackSpeedSelectAdapter;
import com.zalbevia.student.R;
import com.zalbevia.student.view.SurfaceViewOutLineProvider;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.vo.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class VideoView extends RelativeLayout {

    public static final int VOLUME_EMPTY = 0;
    public static final int VOLUME_FULL = 1;

    public View headerView;
    private ImageButton backBtn;

    private Context context;

    private ImageButton headShareBtn;

    private ImageView playPauseBtn;
    private TextView curTimeTextView;
    private TextView totalTimeTextView;
    public SeekBar bottomSeekBar;
    public SeekBar seekBar;
    public ImageView windowImageView;


    /**
     * Position in ms that startPlayer seeks to. The seek bars, playVideoByPosition and seekTo
     * write it, and the progress timer adds 50 per tick.
     */
    public long playerPosition;
    /**
     * Playback window in ms: looping restarts at playScopeStart and the progress timer stops once
     * playerPosition passes playScopeEnd. setData resets the end to the full duration but leaves
     * the start as it was.
     */
    private long playScopeStart;
    private long playScopeEnd;

    private DefaultTrackSelector defaultTrackSelector;
    private ExoPlayer simpleExoPlayer;

    private AspectRatioFrameLayout ratioFrameLayout;
    private SurfaceView surfaceView;


    private TextView titleTextView;

    private float videoWidth;
    private float videoHeight;
    private float videoWidthHeightRatio;
    /**
     * Display aspect ratio, computed in resizeVideoView as width times pixel ratio over height;
     * 1920x1080 with ratio 1 gives about 1.78.
     */
    private float videoDar;

    private Timer timer;
    private TimerTask timerTask;

    private String videoPath;

    private boolean isCircular;
    /**
     * Duration reported by MediaManager for videoPath. It is the max of both seek bars and the
     * upper clamp in setPlayTimelineScope, and it is compared directly with playerPosition.
     */
    private int totalTime;
    private View footer;

    /**
     * Starts true, so tapping the surface never shows the header until forbidHeadView(false) is
     * called.
     */
    private boolean isForbiddenHeadView = true;

    public boolean isShowControl;
    /**
     * Idle counter in ms. Every user interaction resets it to 0, and each hide-timer tick adds
     * 500.
     */
    private long userLastActionTime;
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    public View playbackSpeedSelectionView;


    private View rootView;


    public float getVideoDar() {
        return videoDar;
    }


    /**
     * Pauses only for a start event with a different path. playVideo posts this event with its own
     * path, so the view does not pause itself, although two views sharing one path would not pause
     * each other.
     */
    @Subscribe
    public void onMediaStart(EventConsts.MediaStartEvent event) {
        if (StringUtils.isEmpty(this.videoPath)) {
            return;
        }
        Media media = (Media) event.data;
        if (!this.videoPath.equals(media.mediaPath)) {
            if (isPlaying()) {
                pauseVideo();
            }
        }
    }

    /**
     * Any recording start pauses a loaded and playing video.
     */
    @Subscribe
    public void onRecordStart(EventConsts.RecordStartEvent event) {
        if (StringUtils.isEmpty(this.videoPath)) {
            return;
        }
        if (isPlaying()) {
            pauseVideo();
        }

    }

    /**
     * Pauses whenever the window stops being visible. The one exception is the first such callback
     * after setFullScreen, which moves the view between parents; the flag is cleared only on this
     * branch.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            return;
        }

        if(isPreFullScreen){
            isPreFullScreen = false;
            return;
        }


        pauseVideo();
    }

    /**
     * The isRegistered check stops a reattach from registering the same subscriber twice, which
     * EventBus rejects.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventManager.GetInstance().getEventBus().isRegistered(this)) {
            EventManager.GetInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventManager.GetInstance().getEventBus().isRegistered(this)) {
            EventManager.GetInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Shared by both seek bars. Because fromUser is ignored, the programmatic setProgress calls in
     * updateView also copy the player's position into playerPosition.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            playerPosition = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stopping the progress timer stops updateView from pulling the thumb back to the
            // playing position during a drag.
            stopTimerTask();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Resets the idle counter, broadcasts the chosen position to subscribers and resumes
            // playback from it.
            userLastActionTime = 0;
            EventConsts.VideoSeekBarEvent e = new EventConsts.VideoSeekBarEvent();
            e.setData(playerPosition);
            EventManager.GetInstance().post(e);
            playVideoByPosition(playerPosition);
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view, wires the controls, then builds the player on a track
     * selector it keeps so that onTracksChanged can override it later. The play scope stays 0..0
     * until setData.
     */
    public VideoView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        playScopeStart = 0;
        playScopeEnd = 0;
        rootView = LayoutInflater.from(context).inflate(R.layout.te_videoview, this);
        initView();

        defaultTrackSelector = new DefaultTrackSelector(context);

        // Buffers at least 50 s and at most 2 h of media; playback starts after 2.5 s buffered, or
        // 5 s after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        50000,//minBufferMs
                        7200000,//maxBufferMs
                        2500,//bufferForPlaybackMs
                        5000//bufferForPlaybackAfterRebufferMs
                )
                .build();
        simpleExoPlayer = new ExoPlayer.Builder(context)
                .setTrackSelector(defaultTrackSelector)
                .setLoadControl(loadControl)
                .build();
        simpleExoPlayer.setVideoSurfaceView(surfaceView);

        simpleExoPlayer.addListener(new Player.Listener() {
            // Forces the first track of the second track group to be selected
            @Override
            public void onTracksChanged(Tracks tracks) {
                // With no tracks, or a single group, no override is applied.
                if (tracks.isEmpty()) {
                    return;
                }
                if (tracks.getGroups().size() <= 1) {
                    return;
                }
                // Track index 0 within group index 1, applied through the same selector the player
                // was built with.
                TrackSelectionOverride videoTrackSelectionOverride = new TrackSelectionOverride(tracks.getGroups().get(1).getMediaTrackGroup(), 0);
                DefaultTrackSelector.Parameters.Builder builder = defaultTrackSelector.buildUponParameters().setOverrideForType(videoTrackSelectionOverride);
                defaultTrackSelector.setParameters(builder);
            }


            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
                // Stores the raw size and pixel ratio that resizeVideoView combines into the
                // display aspect ratio.
                videoWidth = videoSize.width;
                videoHeight = videoSize.height;
                videoWidthHeightRatio = videoSize.pixelWidthHeightRatio;
                resizeVideoView();
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                // A surface resize changes how the video fits, so the ratio layout is recomputed
                // even when the video size is unchanged.
                resizeVideoView();
            }


        });


    }


    private void initView() {
        initHeaderView();
        initSurfaceView();
        initFootControlView();
    }

    private void initHeaderView() {
        headerView = findViewById(R.id.videoview_header);
        backBtn = findViewById(R.id.videoview_back_btn);
        // Default back action: hides the header and requests portrait. setBackBtnListener replaces
        // it.
        backBtn.setOnClickListener(v -> {
            headerView.setVisibility(GONE);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
        titleTextView = findViewById(R.id.videoview_title);
        headShareBtn = findViewById(R.id.header_share_btn);


    }


    private void initSurfaceView() {
        ratioFrameLayout = rootView.findViewById(R.id.videoview_surfaceview_container);
        surfaceView = rootView.findViewById(R.id.videoview_surfaceview);
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Each tap flips control visibility and resets the idle counter. Auto-hide is armed only
        // while playing, so a paused video keeps its controls, and any open speed list is closed
        // on every tap.
        surfaceView.setOnClickListener(v -> {
            userLastActionTime = 0;
            isShowControl = !isShowControl;
            if (isShowControl) {
                if (isPlaying()) {
                    startHideTimerTask();
                }
                showFootView();
                showHeadView();
            } else {
                hideFootView();
                hideHeadView();
            }
            hideSelectionView();
        });
    }

    public void setSurfaceVisible(int visible) {
        if (surfaceView != null) {
            surfaceView.setVisibility(visible);
        }
    }

    /**
     * The outline provider defines the rounded shape, and clipToOutline makes the surface actually
     * clip to it.
     */
    public void setSurfaceViewRadius(float radius) {
        if (surfaceView != null) {
            surfaceView.setOutlineProvider(new SurfaceViewOutLineProvider(radius));
            surfaceView.setClipToOutline(true);
        }
    }


    /**
     * Posted to the main looper so the measured size is read on the UI thread. Nothing happens
     * until a video size has been reported.
     */
    public void resizeVideoView() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }
            videoDar = videoWidth * videoWidthHeightRatio / videoHeight;
            // Before layout the measured height is 0, so viewDar becomes infinite or NaN, the
            // comparison fails and mode 2 is used.
            float viewDar = 1.0f * this.getMeasuredWidth() / this.getMeasuredHeight();
            // Mode 1 when the video is at least as wide, relative to its height, as the view,
            // otherwise mode 2. A 1.78 video in a 1080x1920 view (0.5625) takes mode 1.
            if (videoDar >= viewDar) {
                ratioFrameLayout.setResizeMode(1);
            } else {
                ratioFrameLayout.setResizeMode(2);
            }
            ratioFrameLayout.setAspectRatio(videoDar);
        });
        // Runs at once on the calling thread rather than inside the posted block.
        changePlaybackSpeedSelectionViewOrientation();
    }


    /**
     * Replaces the default orientation-toggle listener set in initFootControlView.
     */
    public void setFullScreenListener(OnClickListener onClickListener) {
        windowImageView.setOnClickListener(onClickListener);
    }

    private void initFootControlView() {
        footer = rootView.findViewById(R.id.videoview_footer);
        playPauseBtn = rootView.findViewById(R.id.videoview_play_btn);
        // The selected state is flipped first, and the new state decides whether to play or pause.
        playPauseBtn.setOnClickListener(v -> {
            userLastActionTime = 0;
            playPauseBtn.setSelected(!playPauseBtn.isSelected());
            if (playPauseBtn.isSelected()) {
                // A finished video restarts from the beginning: with totalTime 60000 and
                // playerPosition 60050 after the timer overshoots, playback restarts at 0.
                if (playerPosition >= totalTime) {
                    playerPosition = 0;
                }
                playVideoByPosition(playerPosition);
                startHideTimerTask();
            } else {
                pauseVideo();
                stopHideTimerTask();
                stopTimerTask();
            }

        });
        curTimeTextView = rootView.findViewById(R.id.videoview_curtime);
        totalTimeTextView = rootView.findViewById(R.id.videoview_totaltime);
        seekBar = rootView.findViewById(R.id.videoview_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        bottomSeekBar = rootView.findViewById(R.id.videoview_bottom_seekbar);
        bottomSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);


        windowImageView = rootView.findViewById(R.id.videoview_window);
        // Default fullscreen action: landscape goes back to portrait, and any other requested
        // orientation, including unspecified, becomes landscape.
        windowImageView.setOnClickListener(v -> {
            int orientation = ((Activity) this.context).getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((Activity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        });

        // Listed fastest to slowest. Only the 1X entry starts selected, and it carries its own
        // bottom-bar label.
        List<VideoPlaybackSpeedOption> options = Arrays.asList(
                new VideoPlaybackSpeedOption("2.5X", "2.5X", 2.5f, false),
                new VideoPlaybackSpeedOption("2X", "2X", 2f, false),
                new VideoPlaybackSpeedOption("1.75X", "1.75X", 1.75f, false),
                new VideoPlaybackSpeedOption("1.5X", "1.5X", 1.5f, false),
                new VideoPlaybackSpeedOption("1.25X", "1.25X", 1.25f, false),
                new VideoPlaybackSpeedOption("1X", "倍速", 1f, true),
                new VideoPlaybackSpeedOption("0.75X", "0.75X", 0.75f, false),
                new VideoPlaybackSpeedOption("0.5X", "0.5X", 0.5f, false)
        );

        TextView playbackSpeedBtnView = rootView.findViewById(R.id.videoview_playback_speed);
        ListView optionListView = rootView.findViewById(R.id.playback_speed_option_list);

        VideoPlaybackSpeedSelectAdapter videoPlaybackSpeedSelectAdapter = new VideoPlaybackSpeedSelectAdapter(context, optionListView, options, null);

        // Keeps a single selection by clearing every option before marking the chosen one, then
        // applies the speed, closes the list and refreshes the label and rows.
        videoPlaybackSpeedSelectAdapter.setSelectCallback(option -> {
            for (VideoPlaybackSpeedOption otherOption : options) {
                otherOption.setSelected(false);
            }
            option.setSelected(true);
            simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(option.getSpeed()));
            hideSelectionView();
            playbackSpeedBtnView.setText(option.getTextInBottom());
            videoPlaybackSpeedSelectAdapter.notifyDataSetChanged();
        });

        optionListView.setAdapter(videoPlaybackSpeedSelectAdapter);


        playbackSpeedSelectionView = rootView.findViewById(R.id.playback_speed_option_list_container);
        playbackSpeedSelectionView.setVisibility(GONE);
        playbackSpeedBtnView.setOnClickListener(v -> {
            // Uses the in-view list when the window button is selected, which setFullScreen(true)
            // does, or when the context is not a BaseActivity. Otherwise it shows a bottom dialog
            // whose text list and listener list share indices.
            if (windowImageView.isSelected() || context == null || !(context instanceof BaseActivity)) {
                showSelectionView();
            } else {
                List<String> optionsText = new ArrayList<>();
                List<OnClickListener> selections = new ArrayList<>();
                for (VideoPlaybackSpeedOption option : options) {
                    optionsText.add(option.getTextInSelectList());
                    selections.add(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same selection steps as the adapter callback, minus
                            // hideSelectionView, since the dialog replaces the in-view list here.
                            for (VideoPlaybackSpeedOption otherOption : options) {
                                otherOption.setSelected(false);
                            }
                            option.setSelected(true);
                            simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(option.getSpeed()));
                            playbackSpeedBtnView.setText(option.getTextInBottom());
                            videoPlaybackSpeedSelectAdapter.notifyDataSetChanged();
                        }
                    });
                }
                ((BaseActivity) context).showBottomDialog(optionsText, selections);
            }
        });



    }

    public View getFooter() {
        return footer;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Makes the button visible each time it is fetched.
     */
    public TextView getHeaderRightBtn() {
        TextView headerRightBtn = rootView.findViewById(R.id.videoview_header_rightbtn);
        headerRightBtn.setVisibility(View.VISIBLE);
        return headerRightBtn;
    }

    /**
     * Saved by setFullScreen(true) so that setFullScreen(false) can put the view back where it
     * was.
     */
    protected ViewGroup.LayoutParams currentLayoutParams;
    protected ViewGroup parentView;
    private boolean isPreFullScreen;

    /**
     * Calls must alternate true, then false. A second true in a row would save the content root as
     * parentView. The flag is set first so that the visibility callbacks from reparenting do not
     * pause playback.
     */
    public void setFullScreen(boolean fullScreen) {
        isPreFullScreen = true;
        if(fullScreen){
            // Reparents this view into the activity content root at full size.
            ViewGroup root = (ViewGroup) getRootView().findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) getParent();
            currentLayoutParams = getLayoutParams();
            parent.removeView(this);
            parentView = parent;
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            windowImageView.setSelected(true);
            resizeVideoView();
        }else{
            // Without a prior fullscreen call there is nowhere to return to, so the call does
            // nothing.
            if(parentView == null){
                return;
            }
            ((ViewGroup)getParent()).removeView(this);
            // Re-adds the view as the parent's last child, not at its former index, then restores
            // the saved layout params.
            parentView.addView(this);
            setLayoutParams(currentLayoutParams);
            windowImageView.setSelected(false);
            resizeVideoView();
        }
    }

    /**
     * Shows the player's real position. Through the seek bar listener this also resyncs
     * playerPosition, which the timer otherwise only estimates.
     */
    private void updateView() {
        long pos = simpleExoPlayer.getCurrentPosition();
        seekBar.setProgress((int) pos);
        bottomSeekBar.setProgress((int) pos);
        curTimeTextView.setText(TimeUtils.getTimeFormat((int) pos));
    }

    /**
     * The footer and the thin bottom seek bar alternate, so exactly one of them is visible.
     */
    public void showFootView() {
        footer.setVisibility(View.VISIBLE);
        bottomSeekBar.setVisibility(GONE);
    }

    public void hideFootView() {
        footer.setVisibility(View.GONE);
        bottomSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * A touch listener that returns true consumes the event, so false blocks clicks and drags.
     * Only the play button and the main seek bar are affected.
     */
    public void setTouchable(boolean touchable) {
        playPauseBtn.setOnTouchListener((view, motionEvent) -> !touchable);
        seekBar.setOnTouchListener((view, motionEvent) -> !touchable);
    }

    public void forbidHeadView(boolean forbidden) {
        this.isForbiddenHeadView = forbidden;
    }

    /**
     * Honours the forbid flag, while hideHeadView always hides.
     */
    private void showHeadView() {
        if (!isForbiddenHeadView) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeadView() {
        headerView.setVisibility(View.GONE);
    }

    /**
     * Slides the list down in portrait or right in landscape over 200 ms and hides it when the
     * animation ends. Any other requested orientation hides it at once.
     */
    private void hideSelectionView() {
        if (playbackSpeedSelectionView.getVisibility() == GONE) {
            return;
        }

        int orientation = ((Activity) context).getRequestedOrientation();

        TranslateAnimation animation = null;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(200);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
        }

        if (animation == null) {
            playbackSpeedSelectionView.setVisibility(GONE);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playbackSpeedSelectionView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            playbackSpeedSelectionView.startAnimation(animation);
        }
    }

    /**
     * Made visible before animating, so it slides in from the bottom in portrait or from the right
     * in landscape. Other orientations appear without animation.
     */
    private void showSelectionView() {
        if (playbackSpeedSelectionView.getVisibility() == View.VISIBLE) {
            return;
        }
        playbackSpeedSelectionView.setVisibility(View.VISIBLE);
        int orientation = ((Activity) context).getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            playbackSpeedSelectionView.startAnimation(animation);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            playbackSpeedSelectionView.startAnimation(animation);
        }
    }


    public ImageButton getHeaderRightShareBtn() {
        return headShareBtn;
    }

    public void hideWindowView() {
        windowImageView.setVisibility(GONE);
    }

    public void setBackBtnListener(OnClickListener onClickListener) {
        if (backBtn != null) {
            backBtn.setOnClickListener(onClickListener);
        }
    }


    public void setData(String url) {
        setData(url, null);
    }

    /**
     * Switching to a new path pauses and stops the player, returning it to idle so that
     * preparePlayer loads the new source. Reusing the same path keeps the prepared source, and
     * playerPosition and playScopeStart carry over.
     */
    public void setData(String url, String title) {
        if (videoPath != null && !videoPath.equals(url)) {
            pauseVideo();
            simpleExoPlayer.stop();
        }
        this.videoPath = url;
        totalTime = MediaManager.getDuration(url);
        playScopeEnd = totalTime;
        String totalTimeText = TimeUtils.getTimeFormat(totalTime);
        if (title != null && this.titleTextView != null) {
            this.titleTextView.setText(title);
        }
        totalTimeTextView.setText(totalTimeText);
        seekBar.setMax(totalTime);
        bottomSeekBar.setMax(totalTime);
        preparePlayer();

    }


    /**
     * Call after setData, since the end is clamped to the current duration. With totalTime 60000,
     * (-500, 90000) becomes 0..60000, and before setData the end clamps to 0.
     */
    public void setPlayTimelineScope(long playScopeStart, long playScopeEnd) {
        this.playScopeStart = Math.max(0, playScopeStart);
        this.playScopeEnd = Math.min(this.totalTime, playScopeEnd);
    }

    public void setCircular(boolean circular) {
        this.isCircular = circular;
    }


    public void startPlayVideo() {
        playVideo();
    }

    /**
     * Prepares the player, which does nothing unless it is idle, then seeks and starts. The UI
     * updates, timers and the MediaStartEvent (type 2, carrying this view and its path) follow
     * only if play-when-ready took effect.
     */
    private void playVideo() {

        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        preparePlayer();
        startPlayer();
        if (isPlaying()) {
            playPauseBtn.setSelected(true);
            startHideTimerTask();
            updateView();
            startTimerTask();

            EventConsts.MediaStartEvent e = new EventConsts.MediaStartEvent();
            Media media = new Media();
            media.type = 2;
            media.videoView = this;
            media.mediaPath = this.videoPath;
            e.setData(media);
            EventManager.GetInstance().post(e);

        }
    }

    /**
     * Acts only while play-when-ready is set, posting MediaStopEvent before pausing. The hide
     * timer keeps running here.
     */
    public void pauseVideo() {
        if (isPlaying()) {
            EventConsts.MediaStopEvent e = new EventConsts.MediaStopEvent();
            EventManager.GetInstance().post(e);

            simpleExoPlayer.setPlayWhenReady(false);

            stopTimerTask();
            playPauseBtn.setSelected(false);
        }
    }

    /**
     * Reports the play-when-ready flag, so it is true while buffering and false once the player
     * has been told to pause.
     */
    public boolean isPlaying() {
        return simpleExoPlayer.getPlayWhenReady();
    }

    public void playVideoByPosition(long position) {
        playVideoByPosition(position, 1f);
    }

    public void playVideoByPosition(long position, float volume) {
        playVideoByPosition(position, volume, true);
    }


    /**
     * With autoPlay, the pause-then-play sequence makes startPlayer seek to the new position.
     * Without it the player is paused but not seeked. Each call sets the volume, so the shorter
     * overloads reset it to 1.
     */
    public void playVideoByPosition(long position, float volume, boolean autoPlay) {
        playerPosition = position;
        preparePlayer();
        simpleExoPlayer.setVolume(volume);
        if (autoPlay) {
            pauseVideo();
            playVideo();
        } else {
            pauseVideo();
        }
        updateView();
    }

    public long getCurPosition() {
        return simpleExoPlayer.getCurrentPosition();
    }

    /**
     * Seeks the player directly without changing its play or pause state.
     */
    public void seekTo(long position) {
        playerPosition = position;
        simpleExoPlayer.seekTo(position);
        updateView();
    }


    /**
     * Broadcast on every progress tick while playing, carrying the player's own position rather
     * than the estimate.
     */
    private void updateLrcEvent() {
        EventConsts.UpdateLrcEvent e = new EventConsts.UpdateLrcEvent();
        e.setData(simpleExoPlayer.getCurrentPosition());
        EventManager.GetInstance().post(e);
    }

    /**
     * Loads a source only when a path is set and the player is idle, so repeated calls are no-ops
     * until stop() resets it. videoPath is always wrapped as a file URI; DefaultDataSource serves
     * file URIs itself and uses the HTTP factory only for network schemes.
     */
    public void preparePlayer() {
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        if (simpleExoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE) {
            return;
        }
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent(Util.getUserAgent(context, "TTLX"));

       DefaultDataSource.Factory dataFactory = new DefaultDataSource.Factory(context,dataSourceFactory);

      MediaSource videoSource = new DefaultMediaSourceFactory(dataFactory).createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
       simpleExoPlayer.setMediaSource(videoSource);
       simpleExoPlayer.prepare();

    }

    /**
     * The seek must come before play-when-ready so that playback begins at playerPosition.
     */
    private void startPlayer() {
        simpleExoPlayer.seekTo(playerPosition);
        simpleExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Pauses first so that MediaStopEvent is posted while the player is still usable, then
     * releases it and stops both timers.
     */
    public void releasePlayer() {
        pauseVideo();
        simpleExoPlayer.release();
        stopTimerTask();
        stopHideTimerTask();

    }


    /**
     * Both Handlers bind to the calling thread's looper, so this must run on a looper thread such
     * as the UI thread.
     */
    private void startTimerTask() {
        stopTimerTask();
        Handler handler = new Handler();
        Handler stopHandler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // Advances the estimate by the tick length, whatever the speed. For example, with
                // an end of 60000, a position of 59980 becomes 60030 and ends the scope.
                playerPosition = playerPosition + 50;
                if (playerPosition > playScopeEnd) {
                    stopTimerTask();
                    // Looping or pausing is posted to the handler's thread, while this tick still
                    // posts its own UI update below.
                    stopHandler.post(() -> {
                        if (isCircular) {
                            playVideoByPosition(playScopeStart);
                        } else {
                            pauseVideo();
                        }
                    });
                }

                handler.post(() -> {
                    if (isPlaying()) {
                        updateView();
                        updateLrcEvent();
                    }
                });
            }
        };
        timer = new Timer();
        // Runs immediately and then every 50 ms on the Timer's background thread.
        timer.scheduleAtFixedRate(timerTask, 0, 50);

    }

    /**
     * Both references are nulled, so repeated calls do nothing.
     */
    public void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    /**
     * Each tick adds 500 to the idle counter. Starting from 0, ticks run at 0, 500 ms and so on,
     * and the eleventh tick, at 5000 ms, reaches 5500 and hides the controls. Later ticks hide
     * again until the timer is stopped, and interactions only reset the counter.
     */
    private void startHideTimerTask() {
        stopHideTimerTask();
        final Handler handler = new Handler();
        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                userLastActionTime += 500;
                if (userLastActionTime > 5000) {
                    handler.post(() -> {
                        isShowControl = false;
                        hideFootView();
                        hideHeadView();
                    });
                }
            }
        };
        hideTimer = new Timer();
        hideTimer.scheduleAtFixedRate(hideTimerTask, 0, 500);

    }

    private void stopHideTimerTask() {

        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }

    }


    /**
     * playbackSpeedSelectionView carries this container id itself, so findViewById returns that
     * same view. Portrait docks it full width at the bottom, landscape docks it full height on the
     * right, and other orientations leave it unchanged.
     */
    private void changePlaybackSpeedSelectionViewOrientation() {
        int orientation = ((Activity) context).getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            View container = this.playbackSpeedSelectionView.findViewById(R.id.playback_speed_option_list_container);
            container.setBackground(this.getResources().getDrawable(R.drawable.bg_shubanquyu));

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.setLayoutParams(layoutParams);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            View container = this.playbackSpeedSelectionView.findViewById(R.id.playback_speed_option_list_container);
            container.setBackground(this.getResources().getDrawable(R.drawable.bg_hengbanquyu));

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Replaces WRAP_CONTENT with a fixed width in raw pixels, not dp.
            layoutParams.width = 512;

            container.setLayoutParams(layoutParams);
        }

    }

}
