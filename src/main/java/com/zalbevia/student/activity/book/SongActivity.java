/*
 * Plays one book topic's song, either as a video or as audio with a spinning cover image, and
 * keeps a seek bar, time labels and scrolling lyrics in step with it. onCreate reads the media
 * duration, collects the lyric questions and builds the views, then either shows the ear-training
 * dialog or starts playback at once. For audio, a 500 ms Timer advances currentTime, moves the
 * seek bar and lyrics through Handlers, and posts a completion event once it passes totalTime.
 * EventBus events from other screens start, pause or stop playback, and all of these paths share
 * currentTime, the rotation animator and the timer fields.
 */
package com.zalbevia.student.activity.book;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.teacher.service.PlaybackService;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.view.TrainEarDialog;
import com.zalbevia.student.view.VideoView;
import com.zalbevia.student.view.lrcview.DefaultLrcBuilder;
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
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the ear-training dialog's listener, so onClickAgain and onClickSubmit receive the
 * dialog's two choices.
 */
public class SongActivity extends BaseBookPreviewActivity implements TrainEarDialog.EarDialogListener {

    private RelativeLayout root;
    private View header;
    private TextView doHwTextView;
    /**
     * Replaced by a new animator in playSong and startAutoPlay; the one built in initTopicView is
     * never started and only gives cancel() a target before the first play.
     */
    private ObjectAnimator animation; // 动画
    /**
     * Last rotation angle reported by the running animator, so a new animator resumes where the
     * cover stopped, e.g. paused at 120 means the next turn runs from 120 to 479.
     */
    private float currentValue = 0.0f;
    /**
     * Position estimated by the timer rather than read from the player: it grows by 500 on each
     * 500 ms tick and is also the seek target handed to the media manager.
     */
    private int currentTime = 0;
    /**
     * Duration of the downloaded media file, also used as the seek bar maximum and as the end
     * point checked on each tick.
     */
    private int totalTime;
    private View progressContainer;
    private ImageView playBtn;
    private SeekBar seekBar;
    private TextView curTimeTextView;
    private TextView totalTimeTextView;

    private ImageView songImageView;

    private TextView titleTextView;
    private LrcView lrcView;

    /**
     * Only questions with a non-empty native or foreign text, used as the source for the lyric
     * rows.
     */
    private List<Question> lrcQuestionList;

    /**
     * Null whenever nothing is scheduled; stopTimerTask clears it together with timerTask.
     */
    private Timer timer;
    private TimerTask timerTask;

    private RatioRelativeLayout songVideoContainer;
    private View songAudioContainer;
    private View headerPreviewContainer;

    /**
     * Portrait layout of the video container, captured in initTopicView so a return from landscape
     * can restore it.
     */
    private LinearLayout.LayoutParams originLayoutParams;
    private VideoView videoView;

    /**
     * Set only by hasLrc(), which can turn it on but never off; updateLrcView checks it before
     * seeking the lyric view.
     */
    private boolean hasLrc;

    /**
     * 入口
     */
    public static void StartExercise(Context ctx, Homework homework) {
        ctx.startActivity(HwBaseActivity.GetBookExerciseIntent(ctx, SongActivity.class, homework));
    }

    /**
     * Same as StartExercise, but also carries the student's homework record.
     */
    public static void StartHomework(Context ctx, StudentHomework sh, Homework h) {
        ctx.startActivity(HwBaseActivity.GetHomeworkIntent(ctx, SongActivity.class, sh, h));
    }

    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess event) {
        hideShareView(event);
    }

    /**
     * updateView runs before playSong so that a song already at or past its end restarts from 0
     * instead of from the end.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.SongStartEvent event) {
        playBtn.setSelected(true);
        updateView();
        playSong();
    }

    /**
     * Leaving for another lesson page ends audio, video and the background service, and stops the
     * ticks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookDetailActivity.PrevOrNextEvent event) {
        stopPlay();
        stopTimerTask();
    }

    /**
     * Pauses rather than stops, keeping currentTime, so the next start resumes from the same
     * point.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.SongStopEvent event) {
        playBtn.setSelected(false);
        animation.cancel();
        songImageView.clearAnimation();
        mediaManager.pausePlayAudio();
        stopTimerTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.MediaCompleteEvent event) {
        // In ear-training mode, one completed listen is counted and the dialog is shown. Audio
        // topics count media type 1, and video topics (types 2 and 4) count media type 2, so
        // completions of the other media kind are ignored.
        if (isTrainEarMode) {
            if (homeworkManager.getCurrentTopic().type != 4 && homeworkManager.getCurrentTopic().type != 2) {
                if (event.mediaType == 1) {
                    // The count is stored under a key built from the student's homework;
                    // updateHeaderView later compares it with listenRepeatTimes.
                    homeworkManager.addEarListenCount(homeworkManager.generateEarHwKey(studentHomework));
                    showTrainEarDialog(this, false);
                    this.updateHeaderView();
                }
            } else {
                if (event.mediaType == 2) {
                    homeworkManager.addEarListenCount(homeworkManager.generateEarHwKey(studentHomework));
                    showTrainEarDialog(this, false);
                    this.updateHeaderView();
                }
            }
        }
    }

    /**
     * Ignored unless the activity is running; the event data must be a Long position, or the cast
     * fails.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateLrcEvent event) {
        if (activityState != BaseActivity.ActivityState.RUN) return;
        if (lrcView != null) {
            lrcView.seekLrcToTime((Long) event.getData());
        }
    }

    /**
     * Only the video container changes: landscape hides the page header and title and lets the
     * video fill the screen, while portrait restores the 16:9 box and the saved layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoView.forbidHeadView(false);
            videoView.headerView.setVisibility(View.VISIBLE);
            videoView.windowImageView.setSelected(true);
            header.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            songVideoContainer.setLayoutParams(params);
            songVideoContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 0f, 0f);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears the fullscreen bit in the window attributes while keeping every other window
            // flag.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            videoView.forbidHeadView(true);
            videoView.headerView.setVisibility(View.GONE);
            videoView.windowImageView.setSelected(false);
            songVideoContainer.setLayoutParams(originLayoutParams);
            header.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            // Width is the fixed side, so the height follows as width times 9/16.
            songVideoContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 16f, 9f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If checkGotoTabFlag returns true, setup stops before any content view is set.
        super.onCreate(savedInstanceState);
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("SongActivity"));
        if (this.checkGotoTabFlag()) return;
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_song);
        // Must run before initView, because initTopicView uses totalTime as the seek bar maximum
        // and for the total time label.
        totalTime = MediaManager.getDuration(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl));

        // Must run before initView, because initLrcView builds its rows from this list.
        setLrcQuestionList();

        initView();
        updateView();
        // In ear training nothing plays until the dialog's again choice calls startAutoPlay.
        if (isTrainEarMode) {
            this.showTrainEarDialog(this, true);
        } else {
            startAutoPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the service, audio, video and ticks before finishing, so nothing keeps playing after
     * the screen closes.
     */
    @Override
    public void onBackPressed() {
        stopPlay();
        stopTimerTask();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Only the video is paused here; audio playback and the timer are left as they are.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.pauseVideo();
        }
    }

    /**
     * The video player is released before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.releasePlayer();
        }
        super.onDestroy();

    }

    /**
     * The back key is consumed and routed through backEvent, so landscape and ear-training cases
     * are handled first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the audio once the homework has been submitted, but only if it is playing.
     */
    @Override
    protected void onSubmitHwSuccess() {
        super.onSubmitHwSuccess();
        if (mediaManager.isPlaying()) {
            mediaManager.stopPlayAudio();
        }
    }

    /**
     * Back first leaves landscape by forcing portrait; only in portrait does it leave, and ear
     * training asks for confirmation before doing so.
     */
    private void backEvent() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (isTrainEarMode) {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id325), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongActivity.this.onBackPressed();
                }
            }, null);
        } else {
            onBackPressed();
        }
    }

    /**
     * Does not stop the timer or the cover animation; every caller pairs it with stopTimerTask.
     */
    private void stopPlay() {
        stopService(new Intent(this, PlaybackService.class));
        mediaManager.stopPlayAudio();
        if (videoView != null) {
            videoView.pauseVideo();
        }

    }

    /**
     * Order matters: initHeaderView finds headerPreviewContainer and initTopicView finds
     * videoView, and updateHeaderView uses both.
     */
    private void initView() {
        root = (RelativeLayout) findViewById(R.id.root);
        // Topic type 5 gets the first illustration as background and every other type gets the
        // second.
        if (this.homeworkManager.getCurrentTopic().type != 5) {
            Bitmap bm = readBitMap(this, R.drawable.img_illustration_2);
            //获取资源图片
            BitmapDrawable gifDrawable = new BitmapDrawable(getResources(), bm);
            root.setBackground(gifDrawable);
        } else {
            Bitmap bm = readBitMap(this, R.drawable.img_illustration_1);
            //获取资源图片
            BitmapDrawable gifDrawable = new BitmapDrawable(getResources(), bm);
            root.setBackground(gifDrawable);
        }


        initLrcView();
        initHeaderView();
        initTopicView();
        initShareView();
        updateHeaderView();
    }

    private void initHeaderView() {
        // Sets up the previous and next lesson controls from the base class.
        initPrevNextLessonView();

        header = (View) findViewById(R.id.song_header);
        ImageButton backBtn = (ImageButton) findViewById(R.id.song_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backEvent();
            }
        });
        doHwTextView = (TextView) findViewById(R.id.song_dohw_btn);
        // The do-homework button appears only when an exercise mode is set and the homework type
        // is 4.
        if (this.gotoExerciseMode != null && homework.type == 4) {
            doHwTextView.setVisibility(View.VISIBLE);
            doHwTextView.setText(this.gotoExerciseMode.name);
            doHwTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback and ticks stop before switching mode so nothing continues behind
                    // the next screen.
                    stopPlay();
                    stopTimerTask();
                    gotoSelectTypeMode(gotoExerciseMode);
                }
            });
        }
        headerPreviewContainer = (View) findViewById(R.id.header_preview_container);
        initPrevNextLessonView();
    }

    private void initTopicView() {
        titleTextView = (TextView) findViewById(R.id.song_title_text);
        titleTextView.setText(homeworkManager.getCurrentTopic().foreignTitle);
        songAudioContainer = findViewById(R.id.song_audio_container);
        songImageView = (ImageView) findViewById(R.id.song_cover_img);
        ImageManager.GetInstance().displayDefaultImage(homeworkManager.getCurrentTopic().imgUrl, songImageView);
        // A 10 second rotation from currentValue - 360 to currentValue, never started here;
        // playSong and startAutoPlay build the animator that actually runs.
        animation = ObjectAnimator.ofFloat(songImageView,
                "rotation", currentValue - 360, currentValue);
        animation.setDuration(10000);
        animation.setRepeatMode(android.animation.ValueAnimator.RESTART);
        progressContainer = (View) findViewById(R.id.song_progress_container);
        playBtn = (ImageView) findViewById(R.id.song_play_btn);
        seekBar = (SeekBar) findViewById(R.id.song_seekbar);
        // With the maximum set to totalTime, the seek bar progress uses the same unit as
        // currentTime.
        seekBar.setMax(totalTime);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Updates the label for both user drags and the timer's setProgress calls.
                curTimeTextView.setText(CommonUtils.GetMinString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ticks stop while the thumb is held, so the timer does not move it under the
                // finger.
                stopTimerTask();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks the player to the dragged position and resumes ticking only if audio is
                // still playing, so a paused song stays paused.
                currentTime = seekBar.getProgress();
                mediaManager.seekTo(currentTime);
                if (mediaManager.isPlaying())
                    startTimerTask();
                updateView();
                updateLrcView();
            }
        });
        if (isTrainEarMode) {
            // 听力训练模式下禁止拖动进度条
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        curTimeTextView = (TextView) findViewById(R.id.song_curtime_text);
        totalTimeTextView = (TextView) findViewById(R.id.song_totaltime_text);
        totalTimeTextView.setText(CommonUtils.GetMinString(totalTime));
        songVideoContainer = (RatioRelativeLayout) findViewById(R.id.song_video_container);
        // Captured before any rotation so the portrait size can be restored later.
        originLayoutParams = (LinearLayout.LayoutParams) songVideoContainer.getLayoutParams();
        videoView = (VideoView) findViewById(R.id.song_videoview);
        videoView.setBackgroundResource(R.color.black_e);

        // In ear training the video's seek bars and speed button are disabled, and its header
        // button opens the completion dialog.
        if (isTrainEarMode) {
            videoView.forbidSeekBar();
            videoView.forbidBottomSeekBar();
            videoView.hidePlaybackSpeedBtnView();
            videoView.getHeaderRightBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongActivity.this.showCompleteDialog();
                }
            });
            videoView.getHeaderRightBtn().setText(Utils.getApp().getString(R.string.st_string_id220));
        }
        // Topic types 4 and 2 use the video view; all other types use the audio cover, seek bar
        // and play button.
        if (homeworkManager.getCurrentTopic().type == 4 || homeworkManager.getCurrentTopic().type == 2) {
            songVideoContainer.setVisibility(View.VISIBLE);
            songAudioContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            videoView.setData(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl), homeworkManager.getCurrentTopic().foreignTitle);
            songVideoContainer.bringToFront();
        } else {
            songVideoContainer.setVisibility(View.GONE);
            songAudioContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button state is toggled first, but the choice between play and pause
                    // follows the player's real state.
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
                }
            });
        }

    }


    /**
     * The lyric text view is used only when the lyrics parse into a single row; otherwise the
     * scrolling LrcView shows them.
     */
    private void initLrcView() {
        lrcView = (LrcView) findViewById(R.id.song_lrcview);
        TextView tv = (TextView) findViewById(R.id.song_lrc_text);
        if (hasLrc()) {

            boolean isShowTrans = false;
            // Translation is shown for local books, for modes other than 1, and in mode 1 unless
            // translate is 3; e.g. mode 1 with translate 3 shows no translation.
            if (this.studentHomework.resolveIsFromLocalBook()) {
                isShowTrans = true;
            } else {
                if (this.studentHomework.mode != 1) {
                    isShowTrans = true;
                } else {
                    if (homework.hwConfig.translate != 3) {
                        isShowTrans = true;
                    }
                }
            }
            List<LrcRow> rowList = new DefaultLrcBuilder().getLrcRows(lrcQuestionList, isShowTrans);
            // One row means there is nothing to scroll in time, so the text is shown whole in a
            // scrollable text view.
            if (rowList.size() == 1) {//如果歌词解析后只有一行，直接显示歌词内容
                lrcView.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                tv.setText(rowList.get(0).content.trim());
            } else {
                lrcView.setLrc(rowList);
                tv.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Both share buttons send the current lesson, topic, mode and type; they differ only in share
     * target.
     */
    @Override
    protected void initShareView() {
        super.initShareView();
        shareWxTimeLineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBookTo(homeworkManager.getCurrentTopic().lessonId, homeworkManager.getCurrentTopic().id, homework.curTypeAndMode.mode.byteValue(), homework.curTypeAndMode.type.byteValue(), ShareUtils.ShareType.WxTimeline);
            }
        });
        shareWxFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBookTo(homeworkManager.getCurrentTopic().lessonId, homeworkManager.getCurrentTopic().id, homework.curTypeAndMode.mode.byteValue(), homework.curTypeAndMode.type.byteValue(), ShareUtils.ShareType.WxFriends);
            }
        });
    }

    /**
     * Seeks the lyrics to the player's reported position rather than to the timer's currentTime.
     */
    public void updateLrcView() {
        if (hasLrc) {
            lrcView.seekLrcToTime(mediaManager.getCurrentPosition());
        }
    }

    /**
     * Only mode 1 changes the header; in ear training the submit buttons turn blue once the stored
     * listen count reaches listenRepeatTimes, e.g. with 3 required, 2 listens stays black and 3
     * turns blue.
     */
    private void updateHeaderView() {
        if (studentHomework.mode == 1) {
            if (isTrainEarMode) {
                // Reads the stored listen count, defaulting to 0 when none has been saved.
                boolean isPass = (DataUtils.GetPreference(this, "com_tiantian_student", homeworkManager.generateEarHwKey(studentHomework), 0) >= homework.listenRepeatTimes) ? true : false;
                if (isPass) {
                    if (homeworkManager.getCurrentTopic().type == 4 || homeworkManager.getCurrentTopic().type == 2) {
                        videoView.getHeaderRightBtn().setBackgroundResource(R.drawable.bg_bluec_6);
                    }
                    this.getRightTextView().setBackgroundResource(R.drawable.bg_bluec_6);
                } else {
                    if (homeworkManager.getCurrentTopic().type == 4 || homeworkManager.getCurrentTopic().type == 2) {
                        videoView.getHeaderRightBtn().setBackgroundResource(R.drawable.bg_blackc_6);
                    }
                    this.getRightTextView().setBackgroundResource(R.drawable.bg_blackc_6);
                }
                getRightTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SongActivity.this.showCompleteDialog();
                    }
                });

                if (homeworkManager.getCurrentTopic().type == 4 || homeworkManager.getCurrentTopic().type == 2) {
                    videoView.getHeaderRightBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SongActivity.this.showCompleteDialog();
                        }
                    });
                }
            }
            // In mode 1 the preview container is hidden whether or not ear training is on.
            headerPreviewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps to the start once the end is reached, e.g. totalTime 180000 and currentTime 180500
     * resets to 0 before the seek bar and label are set.
     */
    private void updateView() {
        if (currentTime >= totalTime) currentTime = 0;
        seekBar.setProgress(currentTime);
        curTimeTextView.setText(CommonUtils.GetMinString(currentTime));
    }

    /**
     * Decodes with RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the
     * memory for the large background image.
     */
    public Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Audio resumes from currentTime, and the timer starts for both media types.
     */
    private void playSong() {
        // Topic types 2 and 4 go to the video view, matching initTopicView. Every other type is
        // handled as audio with a spinning cover.
        if (this.homeworkManager.getCurrentTopic().type == 4 || this.homeworkManager.getCurrentTopic().type == 2) {
            videoView.startPlayVideo();
        } else {
            // One full turn every 10 seconds, repeated without end and at constant speed, starting
            // from the last recorded angle.
            animation = ObjectAnimator.ofFloat(songImageView,
                    "Rotation", currentValue, currentValue + 359);
            animation.setRepeatCount(-1);
            animation.setDuration(10000);
            animation.setInterpolator(new LinearInterpolator());
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(android.animation.ValueAnimator animator) {
                    // Recording each frame's angle lets a later pause and play continue the spin
                    // from the same position.
                    currentValue = (Float) animator.getAnimatedValue();
                }
            });
            animation.start();

            mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl), currentTime);
            playBtn.setSelected(true);
        }

        startTimerTask();
    }

    /**
     * Keeps a question when either text is non-empty; a null topic or an empty question list gives
     * an empty list.
     */
    private void setLrcQuestionList() {
        lrcQuestionList = new ArrayList<>();
        if (homeworkManager.getCurrentTopic() != null && homeworkManager.getCurrentTopic().questions != null && homeworkManager.getCurrentTopic().questions.size() > 0) {
            for (Question q : homeworkManager.getCurrentTopic().questions) {
                if ((!(q.nativeText == null || q.nativeText.equals(""))) || (!(q.foreignText == null || q.foreignText.equals("")))) {
                    lrcQuestionList.add(q);
                }
            }
        }
    }

    /**
     * Uses the same test as setLrcQuestionList and stops at the first match; the field is never
     * reset, so once true it stays true.
     */
    private boolean hasLrc() {
        if (homeworkManager.getCurrentTopic() != null && homeworkManager.getCurrentTopic().questions != null && homeworkManager.getCurrentTopic().questions.size() > 0) {
            for (Question q : homeworkManager.getCurrentTopic().questions) {
                if ((!(q.nativeText == null || q.nativeText.equals(""))) || (!(q.foreignText == null || q.foreignText.equals("")))) {
                    hasLrc = true;
                    break;
                }
            }
        }
        return hasLrc;
    }

    /**
     * Cancels any earlier timer first, so only one ticks at a time; the first tick runs at once
     * and the rest follow every 500 ms.
     */
    private void startTimerTask() {
        stopTimerTask();
        // These Handlers belong to the calling thread's Looper, so the work posted from the timer
        // thread runs on that thread.
        final Handler handler = new Handler();
        final Handler timerHandler = new Handler();
        final Handler innerHandler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.postDelayed(new Runnable() {
                    public void run() {
                        curTimeTextView.setText(CommonUtils.GetMinString(currentTime));
                    }
                }, 0);
                // The check is strict, e.g. with totalTime 1200 the ticks see 0, 500, 1000 and
                // 1500, and only the fourth posts completion.
                if (currentTime > totalTime) {
                    EventManager.GetInstance().post(new EventConsts.MediaCompleteEvent());
                    // Cancelling does not end the current run, so the lyric update, progress and
                    // increment below still happen once more.
                    stopTimerTask();
                    innerHandler.post(new Runnable() {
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
                // The increment comes after the checks, so each tick acts on the position reached
                // by the previous one.
                currentTime += 500;
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 500);
    }

    /**
     * Does nothing when nothing is scheduled, so callers invoke it freely before starting or on
     * stop.
     */
    private void stopTimerTask() {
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
     * The dialog's again choice restarts the song from the beginning.
     */
    @Override
    public void onClickAgain() {
        startAutoPlay();
    }

    @Override
    public void onClickSubmit() {
        showCompleteDialog();
    }

    /**
     * Always restarts from 0: the video plays from position 0, or the audio restarts with a fresh
     * spinning cover, and ticks start in both cases.
     */
    private void startAutoPlay() {
        currentTime = 0;
        if (this.homeworkManager.getCurrentTopic().type == 4 || this.homeworkManager.getCurrentTopic().type == 2) {
            videoView.playerPosition = 0;
            videoView.playVideoByPosition(0);
        } else {
            animation = ObjectAnimator.ofFloat(songImageView,
                    "Rotation", currentValue, currentValue + 359);
            animation.setRepeatCount(-1);
            animation.setDuration(10000);
            animation.setInterpolator(new LinearInterpolator());
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(android.animation.ValueAnimator animator) {
                    currentValue = (Float) animator.getAnimatedValue();
                }
            });
            animation.start();
            mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(homeworkManager.getCurrentTopic().mediaUrl), currentTime);
            playBtn.setSelected(true);
        }

        startTimerTask();
        // For homework type 8 the playback service is also started with the song title; a failure
        // to start it is printed and playback continues.
        if (homework.type == 8) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SongActivity.this, PlaybackService.class);
                    intent.putExtra("SONGTITLE", homeworkManager.getCurrentTopic().foreignTitle);
                    try {
                        startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

}
