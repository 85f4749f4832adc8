/*
 * Plays the current homework topic in one of two ways, chosen by topic type: types 2 and 4 play as
 * video in a ratio-sized container, and any other type plays as audio with a spinning cover image,
 * a seek bar and synced lyrics. onCreate reads the intent extras, takes the total duration from
 * the downloaded media file, builds the lyric question list, sets up the views and then starts
 * playback at once. While audio is playing, a 500 ms Timer advances currentTime, moves the seek
 * bar and posts label and lyric updates to the main thread. The timer is stopped on seek-drag,
 * pause, end of track and destroy. EventBus subscribers let other components start or stop
 * playback and move the lyrics.
 */
package com.zalbevia.teacher.activity.hw;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.react_native.module.biz.PublishHwModule;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.service.PlaybackService;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.VideoView;
import com.zalbevia.teacher.view.lrcview.DefaultLrcBuilder;
import com.zalbevia.teacher.view.lrcview.LrcRow;
import com.zalbevia.student.view.lrcview.LrcView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.greenrobot.eventbus.Subscribe;

/**
 * 歌曲页
 */
public class SongActivity extends HwBaseActivity {
    private RelativeLayout root;
    private View header;
    private ImageButton backImageButton;
    private ImageView playBtn;
    private TextView lrcTextView;
    private LrcView lrcView;
    private SeekBar seekBar;
    private TextView curTimeTextView;
    private TextView totalTimeTextView;
    private View progressContainer;
    private View songAudioContainer;

    private TextView titleTextView;
    private ImageView songImageView;
    private ObjectAnimator animation;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Questions whose native or foreign text is non-empty, in topic order; filled by
     * setLrcQuestionList and turned into lyric rows by initLrcView.
     */
    private List<Question> lrcQuestionList;
    /**
     * Set to true only inside hasLrc() and never reset, so updateLrcView does nothing until
     * hasLrc() has run and found text.
     */
    private boolean hasLrc;
    private RatioRelativeLayout songVideoContainer;
    private VideoView videoView;
    private LinearLayout.LayoutParams originLayoutParams; // 横竖屏切换时保存竖屏布局参数
    /**
     * Advanced by 500 on each 500 ms timer tick, and used directly as seek bar progress and as the
     * start offset passed to startPlayAudio, so pausing and replaying resumes from it.
     */
    private int currentTime = 0; // 当前播放的时间
    /**
     * Kept current by each animator's update listener, so a newly built animator starts from the
     * angle where the last one stopped instead of snapping back.
     */
    private float currentValue = 0; // 歌曲图片旋转的角度
    private int totalTime; // 总时间

    /**
     * Value 1, the default, shows the header publish button and the feedback button; any other
     * value hides them.
     */
    private byte previewMode;

    /**
     * Default preview: mode 1, not selected in advance, no entrance type, not opened from RN.
     */
    public static void StartPreview(Context mContext, Homework homework) {
        StartPreview(mContext, homework, (byte) 1, false, null,false);
    }

    public static void StartPreview(Context mContext, Homework homework, byte previewMode, boolean isSelectInAdvance, Integer entranceType,boolean fromRn) {
        Intent intent = HwBaseActivity.GetExerciseIntent(mContext, SongActivity.class, homework);
        intent.putExtra("INTENT_PREVIEW_MODE", previewMode);
        intent.putExtra("INTENT_SELECT_IN_ADVANCE", isSelectInAdvance);
        // A null entranceType leaves no usable int here; onCreate reads that as -1 and turns it
        // back into null.
        intent.putExtra("INTENT_ENTRANCE_TYPE", entranceType);
        intent.putExtra("INTENT_FROM_RN",fromRn);
        mContext.startActivity(intent);
    }

    /**
     * Marks the button as playing, syncs the seek bar (wrapping to 0 if the end was reached) and
     * resumes from currentTime.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.SongStartEvent event) {
        playBtn.setSelected(true);
        this.updateView();
        this.playSong();
    }

    /**
     * Pauses rather than stops, and keeps currentTime and currentValue, so a later start event
     * continues at the same position and angle.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.SongStopEvent event) {
        playBtn.setSelected(false);
        animation.cancel();
        songImageView.clearAnimation();
        mediaManager.pausePlayAudio();
        stopTimerTask();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.UpdateLrcEvent event) {
        // Lyric jumps are ignored unless the activity is in the RUN state; the event data must be
        // a Long.
        if (activityState != BaseActivity.ActivityState.RUN) return;
        if (null != lrcView) {
            lrcView.seekLrcToTime(((Long) event.getData()).longValue());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { // 解决横竖屏切换状态栏的问题
        super.onConfigurationChanged(newConfig);
        int mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Landscape shows the video's own header in place of the page header and title, and
            // lets the container fill the screen.
            videoView.forbidHeadView(false);
            videoView.headerView.setVisibility(View.VISIBLE);
            videoView.windowImageView.setSelected(true);
            header.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);

            songVideoContainer.setLayoutParams(linearParams);// 使用修改好参数的LayoutParams对象作为本次布局的参数
            songVideoContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 0f, 0f);
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears only the fullscreen bit from the existing window attributes, keeping the
            // other flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            videoView.forbidHeadView(true);
            videoView.headerView.setVisibility(View.GONE);
            videoView.windowImageView.setSelected(false);

            // Restores the portrait parameters saved in initTopicView before any rotation, then
            // puts back the 16:9 ratio.
            songVideoContainer.setLayoutParams(originLayoutParams);
            header.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);

            songVideoContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 9);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this check returns true, none of the setup below runs, so views and the timer stay
        // null.
        if (checkGotoTabFlag()) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_song);
        isSelectInAdvance = getIntent().getBooleanExtra("INTENT_SELECT_IN_ADVANCE", false);
        entranceType = getIntent().getIntExtra("INTENT_ENTRANCE_TYPE", -1);
        // -1 marks a missing extra and becomes null, so a real entrance type of -1 cannot be
        // passed through.
        entranceType = entranceType == -1 ? null : entranceType;
        fromRn = getIntent().getBooleanExtra("INTENT_FROM_RN",false);
        // Must be set before initView, because initTopicView uses it for the seek bar maximum and
        // the total-time label.
        totalTime = MediaManager.getDuration(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl));
        previewMode = getIntent().getByteExtra("INTENT_PREVIEW_MODE", (byte) 1);
        // Runs before initView, because initLrcView reads lrcQuestionList; startAutoPlay comes
        // last because it needs the animator, play button and video view.
        this.setLrcQuestionList();
        this.initView();
        this.updateView();
        this.startAutoPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Playback and the timer are torn down before super so the timer thread no longer posts
        // into views of a destroyed activity.
        stopPlay();
        if (null != videoView) videoView.releasePlayer();
        stopTimerTask();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and sent through backEvent, so it can leave landscape
        // before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backEvent() {
        // In landscape, back only rotates to portrait; a second back then stops playback and
        // finishes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 切回竖屏
        } else {
            stopPlay();
            finish();
        }
    }

    private void stopPlay() {
        // Stops the background PlaybackService as well as the in-app audio and video, so nothing
        // keeps playing after leaving.
        stopService(new Intent(SongActivity.this, PlaybackService.class));
        mediaManager.stopPlayAudio();
        if (null != videoView) {
            videoView.pauseVideo();
        }
    }

    private void initView() {
        root = (RelativeLayout) findViewById(R.id.root);
        // Type 5 topics get one background illustration and every other type gets the other.
        if (homeworkManager.getCurrentTopic().type == 5) {
            Bitmap bmp = readBitMap(SongActivity.this, R.drawable.img_illustration_1);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
            root.setBackground(bd);
        } else {
            Bitmap bmp = readBitMap(SongActivity.this, R.drawable.img_illustration_2);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
            root.setBackground(bd);
        }
        this.initLrcView();
        this.initHeaderView();
        this.initTopicView();
    }

    private void initHeaderView() {
        header = findViewById(R.id.song_header);
        backImageButton = (ImageButton) findViewById(R.id.song_back_btn);
        backImageButton.setOnClickListener(view -> backEvent());
        //导航栏右边按钮
        if (previewMode == 1) {
            // Stores this homework as current, then either passes it with the entrance type to the
            // publish module and opens publish settings (this page stays open), or posts
            // BookSelectedEvent and closes.
            getRightTextView().setOnClickListener(view -> {
                //设置当前作业
                HomeworkManager.GetInstance(SongActivity.this).setHomework(homework);
                if (isSelectInAdvance && entranceType != null) {
                    PublishHwModule.setHomework(homework, entranceType);
                    PublishHwModule.jumpToPublishSetting(mActivity,fromRn);
                } else {
                    EventManager.GetInstance().post(new EventConsts.BookSelectedEvent());
                    finish();
                }


            });
            findViewById(R.id.header_feedbackbtn).setOnClickListener(view -> gotoFeedback());
        } else {
            getRightTextView().setVisibility(View.GONE);
            findViewById(R.id.header_feedbackbtn).setVisibility(View.GONE);
        }
    }

    private void initTopicView() {
        titleTextView = (TextView) findViewById(R.id.song_title_text);
        titleTextView.setText(homeworkManager.getCurrentTopic().foreignTitle);
        songAudioContainer = findViewById(R.id.song_audio_container);
        songImageView = (ImageView) findViewById(R.id.song_cover_img);
        ImageManager.GetInstance().displayDefaultImage(homeworkManager.getCurrentTopic().imgUrl, songImageView);
        // Built but not started; playSong and startAutoPlay replace it with a looping animator
        // before it is used.
        animation = ObjectAnimator.ofFloat(songImageView, "rotation", currentValue - 360, currentValue);
        animation.setDuration(10000);
        animation.setRepeatMode(ValueAnimator.RESTART);

        progressContainer = findViewById(R.id.song_progress_container);
        playBtn = (ImageView) findViewById(R.id.song_play_btn);
        seekBar = (SeekBar) findViewById(R.id.song_seekbar);
        seekBar.setMax(totalTime);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for timer updates alike, so the time label always
                // matches the thumb.
                curTimeTextView.setText(CommonUtils.GetMinString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops ticks during a drag so the timer does not pull the thumb away from the
                // user.
                stopTimerTask();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the media is moved to the new position, and the timer restarts only
                // if audio is still playing, so a paused track stays paused.
                currentTime = seekBar.getProgress();
                mediaManager.seekTo(currentTime);
                if (mediaManager.isPlaying()) startTimerTask();
                updateView();
                updateLrcView();
            }
        });
        curTimeTextView = (TextView) findViewById(R.id.song_curtime_text);
        totalTimeTextView = (TextView) findViewById(R.id.song_totaltime_text);
        totalTimeTextView.setText(CommonUtils.GetMinString(totalTime));

        songVideoContainer = (RatioRelativeLayout) findViewById(R.id.song_video_container);
        // Captured before any orientation change, so onConfigurationChanged can restore the
        // portrait layout.
        originLayoutParams = (LinearLayout.LayoutParams) songVideoContainer.getLayoutParams(); // 保存视频容器当前的布局参数
        videoView = (VideoView) findViewById(R.id.song_videoview);
        videoView.setBackgroundResource(R.color.te_black_e);

        // Video topics hide the audio cover and seek bar and use the video view's own controls.
        if (homeworkManager.getCurrentTopic().type == 4 || homeworkManager.getCurrentTopic().type == 2) {
            songVideoContainer.setVisibility(View.VISIBLE);
            songAudioContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            videoView.setData(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl), homeworkManager.getCurrentTopic().foreignTitle);
            songVideoContainer.bringToFront();
            if(previewMode == 1) {
                videoView.getHeaderRightBtn().setText(Utils.getApp().getString(R.string.te_string_id291));
                // Unlike the page header button, this checks only isSelectInAdvance, not
                // entranceType, and always finishes after choosing the publish path.
                videoView.getHeaderRightBtn().setOnClickListener(view -> {
                    HomeworkManager.GetInstance(SongActivity.this).setHomework(homework);
                    if (isSelectInAdvance) {
                        MixPublishActivity.Start(mActivity, homework.nativePublishType, null, true);
                    } else {
                        EventManager.GetInstance().post(new EventConsts.BookSelectedEvent());
                    }
                    finish();
                });
            }else{
                videoView.getHeaderRightBtn().setVisibility(View.GONE);
            }
        } else {
            songVideoContainer.setVisibility(View.GONE);
            songAudioContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            playBtn.setOnClickListener(view -> {
                // The selection is flipped first, and the branch then follows the player's real
                // state; both branches post PlayBtnEvent.
                playBtn.setSelected(!playBtn.isSelected());
                if (!mediaManager.isPlaying()) {
                    updateView();
                    playSong();
                    EventManager.GetInstance().post(new EventConsts.PlayBtnEvent());
                } else {
                    animation.cancel();
                    songImageView.clearAnimation();
                    mediaManager.pausePlayAudio();
                    stopTimerTask();
                    EventManager.GetInstance().post(new EventConsts.PlayBtnEvent());
                }
            });
        }
    }

    private void initLrcView() {
        lrcView = (LrcView) findViewById(R.id.song_lrcview);
        lrcTextView = (TextView) findViewById(R.id.song_lrc_text);
        // Without lyric text neither view is changed here. A single row is shown as plain
        // scrollable text, because one line has nothing to sync to time.
        if (this.hasLrc()) {
            List<LrcRow> lrcRows = new DefaultLrcBuilder().getLrcRows(this.lrcQuestionList);
            if (lrcRows.size() == 1) {
                this.lrcView.setVisibility(View.GONE);
                this.lrcTextView.setVisibility(View.VISIBLE);
                this.lrcTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                this.lrcTextView.setText(lrcRows.get(0).content.trim());
            } else {
                this.lrcView.setLrc(lrcRows);
                this.lrcTextView.setVisibility(View.GONE);
            }
        }
    }

    // 更新歌词
    public void updateLrcView() {
        // Uses the player's own position rather than currentTime, so lyrics follow the real audio
        // even if the counter drifts.
        if (this.hasLrc) {
            this.lrcView.seekLrcToTime(mediaManager.getCurrentPosition());
        }
    }

    // 更新界面状态
    private void updateView() {
        // Wraps to the start once the end is reached, so pressing play after the track finished
        // restarts it; e.g. totalTime 180000 and currentTime 180500 gives 0.
        if (currentTime >= totalTime) currentTime = 0;
        this.seekBar.setProgress(currentTime);
        this.curTimeTextView.setText(CommonUtils.GetMinString(currentTime));
    }

    // 图片转换
    public Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which a full-screen opaque
        // background does not need.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void playSong() {
        // Audio topics get a new infinite linear spin from the saved angle, one turn every 10 s,
        // and audio from currentTime; video topics resume the video view.
        if (homeworkManager.getCurrentTopic().type != 4 && homeworkManager.getCurrentTopic().type != 2) {
            animation = ObjectAnimator.ofFloat(songImageView, "Rotation", currentValue, currentValue + 359);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            animation.setDuration(10000);
            animation.setInterpolator(new LinearInterpolator());
            animation.addUpdateListener(animation -> currentValue = (Float) animation.getAnimatedValue());
            animation.start();
            mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl), currentTime);
            playBtn.setSelected(true);
        } else {
            videoView.startPlayVideo();
        }

        // Runs for both media kinds, after the media has started.
        this.startTimerTask();
    }

    // 生成歌词的问题列表
    private void setLrcQuestionList() {
        // A null topic, null questions or an empty list leaves the list empty, so no lyrics are
        // shown.
        this.lrcQuestionList = new ArrayList<Question>();
        if (homeworkManager.getCurrentTopic() != null && homeworkManager.getCurrentTopic().questions != null && homeworkManager.getCurrentTopic().questions.size() > 0) {
            for (Question question : homeworkManager.getCurrentTopic().questions) {
                if ((question.nativeText != null && !question.nativeText.equals(""))
                        || (question.foreignText != null && !question.foreignText.equals("")))
                    this.lrcQuestionList.add(question);
            }
        }
    }

    // 判断是否有歌词
    private boolean hasLrc() {
        // Uses the same text test as setLrcQuestionList, so it is true exactly when that list is
        // non-empty.
        if (homeworkManager.getCurrentTopic() != null && homeworkManager.getCurrentTopic().questions != null && homeworkManager.getCurrentTopic().questions.size() > 0) {
            for (Question question : homeworkManager.getCurrentTopic().questions) {
                if ((question.nativeText != null && !question.nativeText.equals(""))
                        || (question.foreignText != null && !question.foreignText.equals(""))) {
                    this.hasLrc = true;
                    break;
                }
            }
        }

        return this.hasLrc;
    }

    // 计时事件器
    private void startTimerTask() {
        // Cancelling first ensures only one timer ticks, even when play is pressed again.
        this.stopTimerTask();
        // These Handlers bind to the calling thread's looper, normally the main thread, so the
        // posts below touch views there instead of on the Timer thread.
        final Handler handler = new Handler();
        final Handler curTimehandler = new Handler();
        final Handler stopHandler = new Handler();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                curTimehandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curTimeTextView.setText(CommonUtils.GetMinString(currentTime));
                    }
                }, 0);

                // With totalTime 2000, ticks see 0, 500, …, 2000 and go on; at 2500 the timer is
                // cancelled and audio stops, but this last tick still moves the bar and makes
                // currentTime 3000, which updateView later wraps to 0.
                if (currentTime > totalTime) {
                    stopTimerTask();
                    stopHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mediaManager.stopPlayAudio();
                            animation.cancel();
                            songImageView.clearAnimation();
                            playBtn.setSelected(false);
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLrcView();
                    }
                });

                seekBar.setProgress(currentTime);
                // Added after the progress is set, so each tick shows the time reached before this
                // period.
                currentTime += 500;
            }
        };

        this.timer = new Timer();
        // A 500 ms period matches the 500 added per tick; the first tick runs at once and shows 0.
        this.timer.scheduleAtFixedRate(this.timerTask, 0, 500); // 0表示立即执行
    }

    // 停止定时器
    @Override
    public void stopTimerTask() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    // 启动自动播放
    private void startAutoPlay() {
        // Always starts from the beginning, whatever position an earlier visit left.
        currentTime = 0;
        if (homeworkManager.getCurrentTopic().type != 4 && homeworkManager.getCurrentTopic().type != 2) {
            animation = ObjectAnimator.ofFloat(songImageView, "Rotation", currentValue, currentValue + 359);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            animation.setDuration(10000);
            animation.setInterpolator(new LinearInterpolator());
            animation.addUpdateListener(animation -> currentValue = (Float) animation.getAnimatedValue());
            animation.start();
            mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl), currentTime);
            playBtn.setSelected(true);
        } else {
            /**确保视频每次开始时都是从0s开始播放**/
            videoView.playerPosition = 0;
            videoView.playVideoByPosition(0);
        }

        startTimerTask();
        // For homework type 8, the title is also passed to PlaybackService, started on a later
        // main-thread pass; any exception from startService is ignored so in-page playback goes
        // on.
        if (homework.type == 8) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SongActivity.this, PlaybackService.class);
                    intent.putExtra("SONGTITLE", homeworkManager.getCurrentTopic().foreignTitle);
                    try {
                        startService(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
