/*
 * Wraps an ExoPlayer in a custom view for local video files, with a header, a footer of controls
 * that taps show and hide, two seek bars, a fullscreen toggle and a playback speed picker. setData
 * records the path and duration and prepares the player. playVideo and playVideoByPosition seek to
 * playerPosition, start playback and launch a 50 ms timer that advances playerPosition, refreshes
 * the seek bars and stops or loops at the end of the play scope. A second 500 ms timer hides the
 * controls about five seconds after the last tap. Start, stop, seek, lyric and completion events
 * go out through the EventManager bus, and while attached the view pauses itself on start events
 * for other media, on record starts and on stop requests.
 */
package com.zalbevia.student.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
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
import com.google.common.collect.ImmutableList;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.utils.TimeUtils;
import com.zalbevia.common.view.videoview.VideoPlaybackSpeedOption;
import com.zalbevia.common.view.videoview.VideoPlaybackSpeedSelectAdapter;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class VideoView extends RelativeLayout {

	private static final String TAG = "VideoView";

	/**
	 * Volume levels passed as floats to setVolume; playVideo reports the media as muted only when
	 * the volume equals VOLUME_EMPTY.
	 */
	public static final int VOLUME_EMPTY = 0;
	public static final int VOLUME_FULL = 1;
	private ImageButton backBtn;
	private Context context;
	private TextView titleTextView;
	private TextView curTimeTextView;
	private TextView totalTimeTextView;
	public SeekBar seekBar;
	public SeekBar bottomSeekBar;
	private ImageView playPauseBtn;
	private SurfaceView surfaceView;
	private AspectRatioFrameLayout ratioFrameLayout;
	private View footer;
	public ImageView windowImageView;

	/**
	 * Position in ms that playback starts from. It is written by the seek bars, seekTo,
	 * playVideoByPosition and the 50 ms timer, and read by startPlayer.
	 */
	public long playerPosition;
	/**
	 * Duration from MediaManager.getDuration; it is the maximum of both seek bars and the default
	 * play scope end.
	 */
	private int totalTime;
	/**
	 * Play scope bounds: once the timer moves playerPosition past playScopeEnd, playback pauses,
	 * or restarts at playScopeStart when isCircular is set.
	 */
	private long playScopeStart;
	private long playScopeEnd;

	private String videoPath;
	/**
	 * Set by setFullScreen so that the next non-visible window change is skipped once instead of
	 * pausing.
	 */
	private boolean isPreFullScreen;
	private boolean isMute;
	/**
	 * Milliseconds counted by the hide timer since the last user action; setting it to 0 restarts
	 * the five-second countdown.
	 */
	private long userLastActionTime;
	private boolean isCircular;

	private Timer timer;
	private TimerTask timerTask;

	private Timer hideTimer;
	private TimerTask hideTimerTask;

	private View rootView;
	private TextView headerRightBtn;
	private ImageButton headShareBtn;
	/**
	 * Decoded size and pixel aspect ratio from onVideoSizeChanged. Both sizes stay 0 until the
	 * first report, which keeps resizeVideoView from dividing by a zero height.
	 */
	private float videoWidth = 0;
	private float videoHeight = 0;
	private float videoWidthHeightRatio;
	private float videoDar;

	public View headerView;

	/**
	 * Defaults to true, so taps never show the header until forbidHeadView(false) is called.
	 */
	private boolean isForbiddenHeadView = true;

	/**
	 * Whether the controls should be visible; surface taps toggle it and the hide timer clears it.
	 */
	public boolean isShowControl;

	/**
	 * The track listener writes its overrides into this selector's parameters.
	 */
	public DefaultTrackSelector defaultTrackSelector;

	public View playbackSpeedSelectionView;

	public ExoPlayer simpleExoPlayer;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.playScopeStart = this.playScopeEnd = 0;

		rootView = LayoutInflater.from(context).inflate(R.layout.videoview, this);
		initView();

		defaultTrackSelector = new DefaultTrackSelector(context);
		// Buffers at least 50 s and at most 7200 s ahead, and starts playback after 2.5 s is
		// buffered, or 5 s after a rebuffer.
		DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
				.setBufferDurationsMs(50*1000, 7200*1000, 2500, 5000)
				.build();
		simpleExoPlayer = new ExoPlayer.Builder(context).setLoadControl(loadControl).setTrackSelector(defaultTrackSelector).build();
		simpleExoPlayer.setVideoSurfaceView(surfaceView);
		simpleExoPlayer.addListener(new Player.Listener() {

			/**
			 * 监听源轨道的变化，有多个轨道组时，选择第二个轨道组的第一条轨道
			 * @param tracks The available tracks. Never null, but may be of length zero.
			 */
			@Override
			public void onTracksChanged(Tracks tracks) {
				if (tracks.isEmpty()) {
					return;
				}
				// With fewer than two groups nothing is overridden. Otherwise track 0 of the
				// second group is forced, so groups [A, B] select B's first track.
				// setOverrideForType replaces any earlier override for the same track type.
				ImmutableList<Tracks.Group> groups = tracks.getGroups();
				if (groups.size()<=1) {
					// Do nothing.
					return;
				}
				Tracks.Group group = groups.get(1);
				TrackGroup mediaTrackGroup = group.getMediaTrackGroup();
				TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(mediaTrackGroup,0);

				DefaultTrackSelector.Parameters.Builder parametersBuilder = defaultTrackSelector
						.buildUponParameters().setOverrideForType(trackSelectionOverride);
				defaultTrackSelector.setParameters(parametersBuilder);

			}

			// 确定/矫正视频宽高
			@Override
			public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
				Player.Listener.super.onVideoSizeChanged(videoSize);
				// Stores the decoded size; resizeVideoView multiplies the width by
				// pixelWidthHeightRatio to get the displayed shape.
				videoWidth = videoSize.width;
				videoHeight = videoSize.height;
				// 初始 = 1
				videoWidthHeightRatio = videoSize.pixelWidthHeightRatio;
				resizeVideoView();
			}

			@Override
			public void onSurfaceSizeChanged(int width, int height) {
				// Refits the aspect ratio against the new container size.
				resizeVideoView();
			}

		});
	}

	/**
	 * Priority 10 subscriber. When any media starts, this view pauses unless the started media has
	 * the same path, so the MediaStartEvent this view posts from playVideo leaves it playing.
	 */
	@Subscribe(priority = 10)
	public void onMediaStart(EventConsts.MediaStartEvent event) {
		if (StringUtils.isEmpty(videoPath)) {
			return;
		}

		Media mediaData = event.data;

		if (!videoPath.equals(mediaData.mediaPath)) {
			if (isPlaying()) {
				pauseVideo();
			}
		}
	}

	/**
	 * Any recording start pauses this view, once it has a video loaded.
	 */
	@Subscribe
	public void onRecordStart(EventConsts.RecordStartEvent event) {
		if (StringUtils.isEmpty(videoPath)) {
			return;
		}

		if (isPlaying()) {
			pauseVideo();
		}
	}

	/**
	 * Overload of pauseVideo that subscribes to StopVideoEvent; it does nothing before setData.
	 */
	@Subscribe
	public void pauseVideo(EventConsts.StopVideoEvent event) {
		if (StringUtils.isEmpty(videoPath)) {
			return;
		}

		if (isPlaying()) {
			pauseVideo();
		}
	}

	/**
	 * Pauses when the window stops being visible. The first such change after setFullScreen only
	 * clears isPreFullScreen and keeps playing.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != View.VISIBLE) {
			if (isPreFullScreen) {
				isPreFullScreen = false;
				return;
			}
			pauseVideo();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows attachment, so a view that setFullScreen removes and re-adds is
		// unregistered and registered again.
		EventManager.GetInstance().getEventBus().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.GetInstance().getEventBus().unregister(this);
	}

	/**
	 * Each step only looks up and wires child views of the inflated layout. The constructor builds
	 * the player afterwards, so these listeners touch simpleExoPlayer only when they are invoked.
	 */
	private void initView() {
		initHeaderView();
		// 2、加载surfaceView
		initSurfaceView();
		// 3、加载footControlView
		initFootControlView();
	}

	private void initHeaderView() {
		headerView = (View) findViewById(R.id.videoview_header);
		backBtn = (ImageButton) findViewById(R.id.videoview_back_btn);
		// The default back action hides the header and requests portrait; setBackBtnListener
		// replaces it.
		backBtn.setOnClickListener(view -> {
			headerView.setVisibility(GONE);
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		});
		titleTextView = (TextView) findViewById(R.id.videoview_title);

		headerRightBtn = (TextView) findViewById(R.id.videoview_header_rightbtn);
		headShareBtn = (ImageButton) findViewById(R.id.header_share_btn);

	}

	private void initSurfaceView() {
		ratioFrameLayout = rootView.findViewById(R.id.videoview_surfaceview_container);
		surfaceView = (SurfaceView) rootView.findViewById(R.id.videoview_surfaceview);

		SurfaceHolder holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.addCallback(new SurfaceHolder.Callback() {

			public void surfaceCreated(SurfaceHolder holder) {
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		// A tap restarts the idle count and toggles the controls. The hide timer starts only while
		// playing, and any open speed panel is closed either way.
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

	private void initFootControlView() {
		footer = (View) rootView.findViewById(R.id.videoview_footer);
		playPauseBtn = (ImageView) rootView.findViewById(R.id.videoview_play_btn);
		// The button's selected state is the play state. Selecting it plays from playerPosition,
		// rewinding to 0 if the end was reached (playerPosition 60000 with totalTime 60000
		// restarts at 0). Deselecting it pauses and stops both timers.
		playPauseBtn.setOnClickListener(v -> {
			userLastActionTime = 0;
			playPauseBtn.setSelected(!playPauseBtn.isSelected());
			if (playPauseBtn.isSelected()) {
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
		curTimeTextView = (TextView) rootView.findViewById(R.id.videoview_curtime);
		totalTimeTextView = (TextView) rootView.findViewById(R.id.videoview_totaltime);
		seekBar = (SeekBar) rootView.findViewById(R.id.videoview_seekbar);
		// Both bars share one listener and the same maximum, so either one drives playerPosition.
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		bottomSeekBar = (SeekBar) rootView.findViewById(R.id.videoview_bottom_seekbar);
		bottomSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		windowImageView = (ImageView) rootView.findViewById(R.id.videoview_window);
		windowImageView.setOnClickListener(v -> {
			clickWindowEvent();
		});

		// Shared option list whose selected flags both pickers update; 1X starts selected.
		List<VideoPlaybackSpeedOption> optionsList = Arrays.asList(
				new VideoPlaybackSpeedOption("2.5X", "2.5X", 2.5F, false),
				new VideoPlaybackSpeedOption("2X", "2X", 2F, false),
				new VideoPlaybackSpeedOption("1.75X", "1.75X", 1.75F, false),
				new VideoPlaybackSpeedOption("1.5X", "1.5X", 1.5F, false),
				new VideoPlaybackSpeedOption("1.25X", "1.25X", 1.25F, false),
				new VideoPlaybackSpeedOption("1X","倍速", 1F, true),
				new VideoPlaybackSpeedOption("0.75X", "0.75X", 0.75F, false),
				new VideoPlaybackSpeedOption("0.5X", "0.5X", 0.5F, false)
				);
		TextView playbackSpeedBtnView = rootView.findViewById(R.id.videoview_playback_speed);
		ListView list_view = rootView.findViewById(R.id.playback_speed_option_list);
		VideoPlaybackSpeedSelectAdapter videoPlaybackSpeedSelectAdapter = new VideoPlaybackSpeedSelectAdapter(context, list_view, optionsList, null);

		// Choice from the in-view panel: clears every flag, marks the chosen option, applies its
		// speed to the player, closes the panel and puts the option's label on the button.
		videoPlaybackSpeedSelectAdapter.setSelectCallback(selectedOption -> {
			for (VideoPlaybackSpeedOption option : optionsList) {
				option.setSelected(false);
			}
			selectedOption.setSelected(true);
			simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(selectedOption.getSpeed()));
			hideSelectionView();
			playbackSpeedBtnView.setText(selectedOption.getTextInBottom());
			videoPlaybackSpeedSelectAdapter.notifyDataSetChanged();
		});
		list_view.setAdapter(videoPlaybackSpeedSelectAdapter);
		playbackSpeedSelectionView = rootView.findViewById(R.id.playback_speed_option_list_container);
		playbackSpeedSelectionView.setVisibility(GONE);

		// Outside fullscreen (window button not selected) in a BaseActivity, the options are
		// offered in a bottom dialog with one listener per option. In every other case the in-view
		// sliding panel is shown.
		playbackSpeedBtnView.setOnClickListener(view -> {
			if (!windowImageView.isSelected() && context != null && context instanceof BaseActivity) {
				List<String> itemsList = new ArrayList<>();
				List<OnClickListener> listenerList = new ArrayList<>();
				for (VideoPlaybackSpeedOption option : optionsList) {
					itemsList.add(option.getTextInSelectList());
					listenerList.add(new OnClickListener() {
						@Override
						public void onClick(View v) {
							for (VideoPlaybackSpeedOption option : optionsList) {
								option.setSelected(false);
							}
							option.setSelected(true);
							simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(option.getSpeed()));
							playbackSpeedBtnView.setText(option.getTextInBottom());
							videoPlaybackSpeedSelectAdapter.notifyDataSetChanged();
						}
					});
				}
				((BaseActivity)context).showBottomDialog(itemsList, listenerList);
			} else {
				showSelectionView();
			}

		});
	}

	/**
	 * Calling this getter also makes the back button visible.
	 */
	public ImageButton getHeaderBackBtn() {
		backBtn.setVisibility(View.VISIBLE);
		return backBtn;
	}

	/**
	 * Calling this getter also makes the right header button visible.
	 */
	public TextView getHeaderRightBtn() {
		headerRightBtn.setVisibility(View.VISIBLE);
		return headerRightBtn;
	}

	public ImageButton getHeaderRightShareBtn() {
		return headShareBtn;
	}

	public View getVideoRootView() {
		return rootView;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public String getVideoPath() {
		return this.videoPath;
	}

	public View getFooter() {
		return footer;
	}

	public void setSurfaceVisible(int visibility) {
		if (surfaceView != null) {
			surfaceView.setVisibility(visibility);
		}
	}

	/**
	 * onProgressChanged ignores fromUser, so the setProgress calls in updateView also copy the
	 * player's position into playerPosition. Each refresh therefore pulls the timer's counter back
	 * to the real position.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
			playerPosition = p;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the position timer while dragging, so its refreshes do not move the thumb
			// under the finger.
			stopTimerTask();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the idle count resets, the chosen position is broadcast, and playback
			// resumes from that position.
			userLastActionTime = 0;
			EventConsts.VideoSeekBarEvent event = new EventConsts.VideoSeekBarEvent(VideoView.this);
			event.setData(playerPosition);
			EventManager.GetInstance().post(event);
			playVideoByPosition(playerPosition);
		}
	};

	public SeekBar getSeekBar() {
		return this.seekBar;
	}

	public void forbidSeekBar() {
		if (this.seekBar != null) {
			// Returning true consumes every touch, so the bar ignores the user but still shows
			// progress.
			this.seekBar.setOnTouchListener((v, event) -> true);
		}
	}

	public void forbidBottomSeekBar() {
		if (this.bottomSeekBar != null) {
			this.bottomSeekBar.setOnTouchListener((v, event) -> true);
		}
	}

	public void hidePlaybackSpeedBtnView() {
		TextView playbackSpeedBtnView = rootView.findViewById(R.id.videoview_playback_speed);
		if (playbackSpeedBtnView != null) {
			playbackSpeedBtnView.setVisibility(GONE);
		}
	}

	public void setBackBtnListener(OnClickListener listener) {
		if (this.backBtn != null) {
			this.backBtn.setOnClickListener(listener);
		}
	}

	/**
	 * A positive radius clips the surface to the outline from SurfaceViewOutLineProvider; zero or
	 * a negative radius turns clipping off.
	 */
	public void setSurfaceViewRadius(float radiusDp) {
		if (this.surfaceView != null) {
			if (radiusDp > 0) {
				this.surfaceView.setOutlineProvider(new SurfaceViewOutLineProvider(radiusDp));
				this.surfaceView.setClipToOutline(true);
			} else {
				this.surfaceView.setClipToOutline(false);
			}
		}
	}

	/**
	 * The fit runs on the main looper. A 1920x1080 video with pixel ratio 1 gives videoDar 1.778.
	 * In a 1080x1920 container (0.5625) the video is wider, so mode 1 is used; in a 2400x1080
	 * container (2.222) mode 2 is used.
	 */
	public void resizeVideoView() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> {
			if (videoWidth != 0 && videoHeight != 0) {
				videoDar = videoWidth * videoWidthHeightRatio / videoHeight;
				// Before measurement a zero height gives Infinity, or NaN when both sizes are 0,
				// so the comparison fails and mode 2 is chosen.
				float containerDar = (1f * getMeasuredWidth()) / getMeasuredHeight();
				if (videoDar >= containerDar) {
					// 视频比容器更宽
					ratioFrameLayout.setResizeMode(1);
				} else {
					// 视频比容器更窄
					ratioFrameLayout.setResizeMode(2);
				}
				ratioFrameLayout.setAspectRatio(videoDar);
			}
		});

		// The speed panel is laid out for the requested orientation right away, outside the posted
		// block.
		changePlaybackSpeedSelectionViewOrientation();

	}


	/**
	 * Decides from the requested orientation, not the physical one; any requested value other than
	 * landscape switches to landscape.
	 */
	public void clickWindowEvent() {
		if (((Activity)context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public boolean isMute() {
		return isMute;
	}

	public void setMute(boolean mute) {
		isMute = mute;
	}

	public void setFullScreenListener(OnClickListener listener) {
		windowImageView.setOnClickListener(listener);
	}


	protected ViewGroup parentView;
	protected ViewGroup.LayoutParams currentLayoutParams;

	/**
	 * Entering moves this view from its parent into the activity's content frame at full size,
	 * saving the parent and layout params. Leaving re-adds it to that parent as the last child,
	 * with the saved params. Leaving before entering does nothing, because parentView is still
	 * null.
	 */
	public void setFullScreen(boolean isShow) {
		isPreFullScreen = true;
		if (isShow) {
			ViewGroup rootView = (ViewGroup) getRootView().findViewById(android.R.id.content);
			ViewGroup parent = (ViewGroup) getParent();
			currentLayoutParams = getLayoutParams();
			parent.removeView(this);
			parentView = parent;
			rootView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			windowImageView.setSelected(true);
			resizeVideoView();
		} else {
			if (parentView != null) {
				((ViewGroup) getParent()).removeView(this);
				parentView.addView(this);
				setLayoutParams(currentLayoutParams);
				windowImageView.setSelected(false);
				resizeVideoView();
			}
		}
	}


	/**
	 * Mirrors the player position on both seek bars and the time label, cast to int milliseconds.
	 */
	private void updateView() {
		long curPlayerPosition = simpleExoPlayer.getCurrentPosition();
		seekBar.setProgress((int) curPlayerPosition);
		bottomSeekBar.setProgress((int) curPlayerPosition);
		curTimeTextView.setText(TimeUtils.getTimeFormat((int) curPlayerPosition));
	}

	/**
	 * The footer and the thin bottom bar take turns: whenever one is visible, the other is gone.
	 */
	public void showFootView() {
		footer.setVisibility(VISIBLE);
		bottomSeekBar.setVisibility(GONE);
	}

	public void hideFootView() {
		footer.setVisibility(GONE);
		bottomSeekBar.setVisibility(VISIBLE);
	}

	private void showHeadView() {
		if (!isForbiddenHeadView) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	public void hideHeadView() {
		headerView.setVisibility(View.GONE);
	}

	public void hideSpeedView() {
		rootView.findViewById(R.id.videoview_playback_speed).setVisibility(View.GONE);
	}

	/**
	 * Over 200 ms the panel slides down by its own height in portrait, or right by its width in
	 * landscape, and becomes GONE when the animation ends. For any other requested orientation it
	 * is hidden at once.
	 */
	private void hideSelectionView() {
		if (playbackSpeedSelectionView.getVisibility() == View.GONE) {
			return;
		}
		int screenOrientation = ((Activity) context).getRequestedOrientation();
		TranslateAnimation animation = null;
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1
			);
			animation.setDuration(200);
		} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0
			);
			animation.setDuration(200);
		}
		if (animation == null) {
			playbackSpeedSelectionView.setVisibility(View.GONE);
		} else {
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					playbackSpeedSelectionView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			playbackSpeedSelectionView.startAnimation(animation);
		}
	}

	/**
	 * Makes the panel visible first, then slides it in from below in portrait or from the right in
	 * landscape. Other orientations show it without animation.
	 */
	private void showSelectionView() {
		if (playbackSpeedSelectionView.getVisibility() == View.VISIBLE) {
			return;
		}
		playbackSpeedSelectionView.setVisibility(View.VISIBLE);
		int screenOrientation = ((Activity) context).getRequestedOrientation();
		TranslateAnimation animation = null;
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0
					);
			animation.setDuration(200);
			playbackSpeedSelectionView.startAnimation(animation);
		} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0
			);
			animation.setDuration(200);
			playbackSpeedSelectionView.startAnimation(animation);
		}

	}

	/**
	 * findViewById with the panel's own id returns the panel itself. In portrait it is docked to
	 * the bottom at full width; in landscape it is docked to the right at 512 px wide. Each
	 * orientation gets its own background.
	 */
	private void changePlaybackSpeedSelectionViewOrientation() {
		int screenOrientation = ((Activity) context).getRequestedOrientation();
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			View container = playbackSpeedSelectionView.findViewById(R.id.playback_speed_option_list_container);
			container.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_shubanquyu, null));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			container.setLayoutParams(layoutParams);
		} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			View container = playbackSpeedSelectionView.findViewById(R.id.playback_speed_option_list_container);
			container.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_hengbanquyu, null));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.width = 512;
			container.setLayoutParams(layoutParams);
		}
	}

	public void hideWindowView() {
		windowImageView.setVisibility(View.GONE);
	}

	public void setData(String path) {
		setData(path, null);
	}

	/**
	 * A different path pauses and stops the player, which returns it to idle so that preparePlayer
	 * loads the new file; the same path keeps the current player state. The scope end resets to
	 * the new duration, while playScopeStart is kept.
	 */
	public void setData(String path, String title) {
		if (videoPath != null && !videoPath.equals(path)) {
			pauseVideo();
			simpleExoPlayer.stop();
		}
		videoPath = path;
		totalTime = MediaManager.getDuration(path);
		this.playScopeEnd = totalTime;
		String totalTimeString = TimeUtils.getTimeFormat(totalTime);
		if (title != null && titleTextView != null) {
			titleTextView.setText(title);
		}
		totalTimeTextView.setText(totalTimeString);
		seekBar.setMax(totalTime);
		bottomSeekBar.setMax(totalTime);
		preparePlayer();
	}

	/**
	 * Clamps to [0, totalTime], so call it after setData: before any data totalTime is 0 and the
	 * end becomes 0. With totalTime 60000, (-500, 90000) gives 0 to 60000.
	 */
	public void setPlayTimelineScope(long start, long end) {
		this.playScopeStart = Math.max(0, start);
		this.playScopeEnd = Math.min(this.totalTime, end);
	}

	public void setCircular(boolean isCircular) {
		this.isCircular = isCircular;
	}

	public void startPlayVideo() {
		playVideo();
	}

	private void playVideo() {
		playVideo(VideoView.VOLUME_FULL);
	}

	/**
	 * isPlaying reflects playWhenReady, so right after startPlayer it is true and the UI, both
	 * timers and the MediaStartEvent follow. Type 2 and the mute flag describe this view's media
	 * to subscribers.
	 */
	private void playVideo(float volume) {
		if (StringUtils.isEmpty(videoPath)) {
			return;
		}

		preparePlayer();

		startPlayer();

		if (this.isPlaying()){
			playPauseBtn.setSelected(true);
			startHideTimerTask();
			updateView();
			startTimerTask();

			EventConsts.MediaStartEvent event = new EventConsts.MediaStartEvent();
			Media media = new Media();
			media.type = 2;
			media.videoView = this;
			media.mediaPath = videoPath;
			media.isMute = (volume == VOLUME_EMPTY ? true : false);
			event.setData(media);
			EventManager.GetInstance().post(event);
		}
	}

	/**
	 * Acts only while playWhenReady is set, so repeated calls post a single MediaStopEvent.
	 */
	public void pauseVideo() {
		if (this.isPlaying()) {
			simpleExoPlayer.setPlayWhenReady(false);
			stopTimerTask();
			playPauseBtn.setSelected(false);
			EventConsts.MediaStopEvent event = new EventConsts.MediaStopEvent();
			EventManager.GetInstance().post(event);
		}
	}

	/**
	 * True while playback is requested, including while buffering or after the end, not only while
	 * frames advance.
	 */
	public boolean isPlaying() {
		return simpleExoPlayer.getPlayWhenReady();
	}

	public long getCurPosition() {
		return simpleExoPlayer.getCurrentPosition();
	}

	/**
	 * Moves both the stored position and the player position without changing the play state.
	 */
	public void seekTo(long position) {
		playerPosition = position;
		simpleExoPlayer.seekTo(position);
		updateView();
	}

	/**
	 * Touch listeners that return true swallow touches, so false disables the play button and the
	 * top seek bar; the bottom bar is unaffected.
	 */
	public void setTouchable(boolean isTouchable) {
		playPauseBtn.setOnTouchListener((v, event) -> !isTouchable);
		seekBar.setOnTouchListener((v, event) -> !isTouchable);
	}

	public void forbidHeadView(boolean isForbidden) {
		this.isForbiddenHeadView = isForbidden;
	}

	public void playVideoByPosition(long position) {
		playVideoByPosition(position, VideoView.VOLUME_FULL);
	}

	public void playVideoByPosition(long position, float volume) {
		playVideoByPosition(position, volume, true);
	}

	/**
	 * Muting overrides the given volume. With isPlay, the player is paused first so that the stop
	 * event is posted before the new start event. Without isPlay, playback only pauses and the
	 * player is not sought to the new position.
	 */
	public void playVideoByPosition(long position, float volume, boolean isPlay) {
		playerPosition = position;
		preparePlayer();

		simpleExoPlayer.setVolume((isMute) ? 0 : volume);// 设置声音
		if (isPlay) {
			pauseVideo();
			playVideo(volume);
		} else {
			pauseVideo();
		}
		updateView();
	}

	/**
	 * Posts the player's current position in an UpdateLrcEvent; the timer calls it only while
	 * playback is requested.
	 */
	private void updateLrcEvent() {
		EventConsts.UpdateLrcEvent event = new EventConsts.UpdateLrcEvent();
		event.setData(simpleExoPlayer.getCurrentPosition());
		EventManager.GetInstance().post(event);
	}

	/**
	 * Builds a media source only when the player is idle (new, stopped or failed), so later calls
	 * keep the loaded file. The path is opened as a local file URI; DefaultDataSource passes only
	 * network URIs to the HTTP factory.
	 */
	public void preparePlayer() {
		if (StringUtils.isEmpty(videoPath)){
			return;
		}
		if (simpleExoPlayer.getPlaybackState() == Player.STATE_IDLE) {
			DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
			httpDataSourceFactory.setUserAgent(Util.getUserAgent(context, "TTLX"));
			DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this.context, httpDataSourceFactory);
			DefaultMediaSourceFactory mediaFactory = new DefaultMediaSourceFactory(dataSourceFactory);
			MediaSource mediaSource = mediaFactory.createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
			simpleExoPlayer.setMediaSource(mediaSource);
			simpleExoPlayer.prepare();
		}
	}

	/**
	 * Seeks before enabling playback, so that playback starts at playerPosition.
	 */
	private void startPlayer() {
		simpleExoPlayer.seekTo(playerPosition);
		simpleExoPlayer.setPlayWhenReady(true);
	}

	/**
	 * pauseVideo runs first because it queries and updates the player, which cannot be used after
	 * release; the timers are stopped afterwards.
	 */
	public void releasePlayer() {
		pauseVideo();
		simpleExoPlayer.release();
		stopTimerTask();
		stopHideTimerTask();
	}

	///////////////////////// 计时器区域 ///////////////////////////
	private void startTimerTask() {
		// Cancels any running timer first, so only one position timer runs. Both Handlers bind to
		// the calling thread's looper, so the posted work runs there rather than on the Timer
		// thread.
		stopTimerTask();
		Handler handler = new Handler();
		Handler stopHandler = new Handler();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Advances one 50 ms tick. With playScopeEnd 10000, a tick from 9980 to 10030 ends
				// the scope: the timer stops and playback either loops to playScopeStart or pauses
				// and posts MediaCompleteEvent.
				playerPosition += 50;
				if (playerPosition > playScopeEnd) {
					stopTimerTask();
					stopHandler.post(() -> {
						if (isCircular) {
							playVideoByPosition(playScopeStart);
						} else {
							pauseVideo();
							playPauseBtn.setSelected(false);
							EventConsts.MediaCompleteEvent completeEvent = new EventConsts.MediaCompleteEvent((byte) 2);
							EventManager.GetInstance().post(completeEvent);
						}
					});
				}
				// The refresh is posted on the final tick too, but it only updates while playback
				// is requested.
				handler.post(() -> {
					if (VideoView.this.isPlaying()) {
						updateView();
						updateLrcEvent();
					}
				});
			}
		};
		timer = new Timer();
		if (timerTask != null) {
			timer.scheduleAtFixedRate(timerTask, 0, 50);
		}
	}

	/**
	 * Does nothing when no timer runs; nulling the fields lets startTimerTask and later calls see
	 * that none is active.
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
	 * Adds 500 ms per tick, starting with an immediate run. The eleventh tick brings the count to
	 * 5500 > 5000, about 5 s after the start. From then on every tick posts a hide of the
	 * controls, until the timer stops or userLastActionTime is reset.
	 */
	private void startHideTimerTask() {
		stopHideTimerTask();
		Handler handler = new Handler();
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
	 * Last display aspect ratio computed by resizeVideoView; it stays 0 until a video size is
	 * known.
	 */
	public float getVideoDar() {
		return videoDar;
	}
}
