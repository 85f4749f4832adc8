/*
 * Shows one student's homework submission to a teacher, either for marking or for reviewing a mark
 * already given. The launch extras carry the submission as JSON. getHomeWorkInfo fetches the full
 * record, getHomeworkFiles downloads its media into HomeworkManager, and updateView builds the
 * cover, the report card and either the judged or the unjudged panel. HomeworkManager and
 * MediaManager are shared singletons that hold the current submission, its questions and the audio
 * player, so the other homework screens opened from here work on the same state. Submitting,
 * sending back and editing a comment all go through the network manager, and each ends by
 * finishing the screen or reloading it through getHomeWorkInfo.
 */
package com.zalbevia.teacher.activity.hw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.RejectActivity;
import com.zalbevia.teacher.activity.questionBank.hw.QBHwCommonActivity;
import com.zalbevia.teacher.adapter.hwreport.HwReportCardAdapter;
import com.zalbevia.teacher.adapter.qb.QBHwReportCardAdapter;
import com.zalbevia.teacher.compose.ui.studentHw.JudgeNextHwScreenKt;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.listener.ItemOnClickListener;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.RecordManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.HwInfoResponse;
import com.zalbevia.teacher.response.SubmitJudgeResponse;
import com.zalbevia.teacher.response.vo.Answer;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.DefaultComment;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Media;
import com.zalbevia.teacher.response.vo.MediaData;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DensityUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zalbevia.teacher.view.LengthAudioView;
import com.zalbevia.teacher.view.RulerView;
import com.zalbevia.teacher.view.VideoView;
import com.willy.ratingbar.BaseRatingBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.TreeMap;

import me.relex.circleindicator.CircleIndicator;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * 学生作业详情封面页
 */
public class StudentHwCoverActivity extends BaseActivity {
    /**
     * Log tag, used when the unjudged panel dumps the submission as JSON.
     */
    public static final String TAG = StudentHwCoverActivity.class.getSimpleName();

    /**
     * Optional extra holding the id of the submission to open after this one; initData reads it
     * with a default of 0, and 0 means there is none.
     */
    protected static final String INTENT_NEXT_STUDENT_HW_ID = "INTENT_NEXT_STUDENT_HW_ID";
    /**
     * Extra holding the submission serialized to JSON by DataUtils.Obj2JsonStr; initData reads it
     * back with JsonStr2Obj.
     */
    protected static final String INTENT_STUDENT_HOMEWORK = "INTENT_STUDENT_HOMEWORK";
    private static final String INTENT_CLASS_HOMEWORK = "INTENT_CLASS_HOMEWORK";
    /**
     * Prefix for the tags set on video pages in AnswerlistAdapter; page n is tagged VIEWPAGER_ITEM
     * + n so onPageSelected can find it again.
     */
    private static final String VIEWPAGER_ITEM = "VIEWPAGER_ITEM";
    /**
     * Thirty days in milliseconds, 30 × 86,400,000 = 2,592,000,000; it is compared against server
     * timestamps to decide whether the send-back button is still shown.
     */
    private static final long THIRTY_TIME_STAMP = 30L * (24L * 60L * 60L * 1000L);
    /**
     * Upper bound on recorded voice comments; RecordAdapter stops offering a record row once it
     * holds this many.
     */
    private static final int MAX_RECORD_COUNT = 3;
    /**
     * Extra carrying the source of the submission; only INTENT_TYPE_STUDENT_HOMEWORK enables the
     * send-back button in initUnJudgedView.
     */
    protected static final String INTENT_TYPE = "INTENT_TYPE";
    //学生作业
    public static final int INTENT_TYPE_STUDENT_HOMEWORK = 1;
    //使命作业
    public static final int INTENT_TYPE_STUDENT_EVENT_TASK = 2;


    private View shareTimelineContainer;
    private View shareWeChatContainer;
    private View shareDouyinContainer;
    private View shareContainer;
    private View recordView;
    private ScrollView scrollView;
    private Handler handler;
    private ImageView coverImageView;
    private View coverImgLayout;
    private TextView hwQuestionCountTV;
    private HwReportCardAdapter reportCardAdapter;
    private HomeworkManager homeworkManager;
    private MediaManager mediaManager;
    /**
     * True while a finger is down on the record button; startRecord checks it after the permission
     * callback so that a press released before the grant never starts a recording.
     */
    private boolean isRecordBtnTouching = false;
    /**
     * True from a successful RecordManager.startRecord until stopRecord runs; it blocks playback
     * and deletion and makes the scroll view's touch handler take over move gestures.
     */
    private boolean recordStarted = false;
    /**
     * Adapter for the voice-comment list; it is rebuilt by initJudgedView, initUnJudgedView and
     * initChangeCommentView, and its paths list is what gets submitted.
     */
    private RecordAdapter recordAdapter;
    /**
     * Submission being shown; it is replaced by the server copy in getHomeWorkInfo and again by
     * HomeworkManager's copy after the download finishes.
     */
    private StudentHomework studentHomework;
    private Homework homework;
    //下一份学生作业 id，可为空
    private Long nextStudentHwId;
    private TextView titleTextView;
    private TextView studentNameTV;
    private ImageView hwTypeImgView;
    private View teScoreLayout;
    private TextView teScoreTV;
    private TextView hwSysScoreTV;
    private ListView recordListView;
    private GridView hwReportGridView;
    private View recordContainer;
    private View hwJudgeLayout;
    private RulerView rulerView;
    private EditText commentEditText;
    private View hwArrowImgView;

    private BaseRatingBar baseRatingBar;
    private View submitContainer;
    private View submitTextView;
    private View submitGoodTextView;
    private View hwReportLayout;
    private VideoView videoView;
    /**
     * Set once the teacher touches the comment field; after that, rating changes no longer
     * overwrite the comment with a default one.
     */
    private boolean hasEdit;
    private UploadFileManager uploadFileManager;
    /**
     * Launch source read from INTENT_TYPE, defaulting to INTENT_TYPE_STUDENT_HOMEWORK when the
     * extra is absent.
     */
    private int studentHomeworkSourse;
    /**
     * Set when a move gesture reaches the scroll view during a recording; while it is set, the
     * record button's delayed release does not stop the recording, and the scroll view's up event
     * stops it instead.
     */
    private boolean isListViewMoving = false;
    /**
     * Opens the screen for a submission with the default source and no next submission.
     */
    public static void Start(Context context, StudentHomework studentHomework) {
        Intent intent = new Intent(context, StudentHwCoverActivity.class);
        intent.putExtra(INTENT_TYPE, INTENT_TYPE_STUDENT_HOMEWORK);
        intent.putExtra(INTENT_STUDENT_HOMEWORK, DataUtils.Obj2JsonStr(studentHomework));
        context.startActivity(intent);
    }

    /**
     * Same as the first overload, but the caller picks the value stored under INTENT_TYPE, which
     * decides whether the send-back button can appear.
     */
    public static void Start(Context context, StudentHomework studentHomework, int studentHomeworkSourse) {
        Intent intent = new Intent(context, StudentHwCoverActivity.class);
        intent.putExtra(INTENT_TYPE, studentHomeworkSourse);
        intent.putExtra(INTENT_STUDENT_HOMEWORK, DataUtils.Obj2JsonStr(studentHomework));
        context.startActivity(intent);
    }

    /**
     * Opens the screen with the default source and also puts the class homework into the intent as
     * JSON.
     */
    public static void Start(Context context, StudentHomework studentHomework, ClassHomework classHomework) {
        Intent intent = new Intent(context, StudentHwCoverActivity.class);
        intent.putExtra(INTENT_TYPE, INTENT_TYPE_STUDENT_HOMEWORK);
        intent.putExtra(INTENT_STUDENT_HOMEWORK, DataUtils.Obj2JsonStr(studentHomework));
        intent.putExtra(INTENT_CLASS_HOMEWORK, DataUtils.Obj2JsonStr(classHomework));
        context.startActivity(intent);
    }


    /**
     * Keeps one kind of media playing at a time: audio starting pauses the cover video, and any
     * other media stops the audio player; a malformed event (wrong data type or null) is swallowed
     * by the catch.
     */
    @Subscribe
    public void onEventMainThread(final EventConsts.MediaStartEvent mediaStartEvent) {
        try {
            Media media = (Media) mediaStartEvent.getData();
            if (media.type == Media.AUDIO) {
                if (videoView != null) {
                    videoView.pauseVideo();
                }
            } else {
                mediaManager.stopPlayAudio();
            }

        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onEventMainThread(final EventConsts.MediaStopEvent mediaStopEvent) {
        // When playback has ended, rewinds the speaker animation of the last played voice comment
        // to its first frame so it looks idle; the AnimationDrawable cast assumes
        // te_cmt_audio_play is an animation list.
        if (!mediaManager.isPlaying() && recordAdapter != null && recordAdapter.currentPlayingView != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) recordAdapter.currentPlayingView.getDrawable();
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    /**
     * A score changed on another screen, so the report card cells are redrawn from the shared
     * question list.
     */
    @Subscribe
    public void onEventMainThread(final EventConsts.ScoreUpdateEvent scoreUpdateEvent) {
        if (reportCardAdapter != null) {
            reportCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted after a submission is judged, including by this screen's own submit flow, so any open
     * cover screen closes.
     */
    @Subscribe
    public void onEventMainThread(final EventConsts.HwUpdateEvent hwUpdateEvent) {
        finish();
    }

    /**
     * True only while fullVideoView has put the cover video into full screen; backEvent and the
     * full-screen button check it to restore instead of leaving.
     */
    private boolean isFullScreen = false;
    /**
     * Every VideoView created by AnswerlistAdapter, kept so their players can be released in
     * destroyItem and onDestroy.
     */
    private List<VideoView> videoViewList;
    /**
     * Handles rotation without recreating the activity: landscape hides the status bar, shows the
     * player header and drops the rounded corners; portrait undoes the window flags and restores
     * the 10dp corners and the small-screen mask.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 切换成横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.forbidHeadView(false);
            videoView.headerView.setVisibility(View.VISIBLE);
            videoView.getFooter().setBackgroundResource(R.drawable.img_playermask_vertical);
            videoView.setSurfaceViewRadius(DensityUtils.dip2px(this, 0f));
            videoView.setFullScreen(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            videoView.setBackgroundResource(R.drawable.te_bg_black_10);
            videoView.forbidHeadView(true);
            videoView.headerView.setVisibility(View.GONE);
            videoView.getFooter().setBackgroundResource(R.drawable.img_playermask_horizontal);
            videoView.setSurfaceViewRadius(DensityUtils.dip2px(this, 10));
            videoView.setFullScreen(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through backEvent so that leaving full screen, leaving landscape and the
        // discard prompt all come before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while videos and audio play or the teacher records.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_studenthwcover);

        // The views must be found before initData, because initData starts the request whose
        // callback ends in updateView, and updateView fills those views.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reportCardAdapter is only non-null once updateView has built a report card, so this
        // rebuild runs when returning from a question screen; it picks up scores changed there and
        // the current isChangeComment.
        if (reportCardAdapter != null) {
            List<Question> questionList = homeworkManager.getQuestionList();
            reportCardAdapter = new HwReportCardAdapter(this, R.layout.te_item_hw_reportcard, questionList, false, isChangeComment);
            reportCardAdapter.setItemOnClickListener(new ItemOnClickListener() {
                @Override
                public <T> void onItemClick(int position, T data) {
                    gotoSelectedQuestion(position);
                }
            });
            hwReportGridView.setAdapter(reportCardAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback when the screen goes to the background.
        mediaManager.stopPlayAudio();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Releases the cover player first, then every paged answer player, and clears the list so
        // destroyItem finds nothing left to remove.
        if (videoView != null) {
            videoView.releasePlayer();
        }
        if (!DataUtils.isListEmpty(videoViewList)) {
            for (VideoView videoView : videoViewList) {
                videoView.releasePlayer();
            }
            videoViewList.clear();
        }
        super.onDestroy();
    }

    /**
     * Fetching only starts after the singletons and extras are ready, because getHomeWorkInfo
     * needs studentHomework.id and its callbacks use every field set here.
     */
    private void initData() {
        handler = new Handler();
        homeworkManager = HomeworkManager.GetInstance(this);
        mediaManager = MediaManager.GetInstance(this);
        uploadFileManager = UploadFileManager.getInstance();
        studentHomework = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_STUDENT_HOMEWORK), StudentHomework.class);
        studentHomeworkSourse = getIntent().getIntExtra(INTENT_TYPE, INTENT_TYPE_STUDENT_HOMEWORK);
        nextStudentHwId = getIntent().getLongExtra(INTENT_NEXT_STUDENT_HW_ID, 0L);
        nextStudentHwId = nextStudentHwId == 0L ? null : nextStudentHwId; // nextStudentHwId 参数可选
        // Sets the submission from the extras on the shared manager before the fetch, so other
        // screens see this submission even before the server copy arrives.
        homeworkManager.setStudentHomework(studentHomework);
        getHomeWorkInfo();
    }

    /**
     * Back steps in order: leave full screen, then leave landscape, then ask before dropping
     * comment edits, and only then close.
     */
    private void backEvent() {
        if (isFullScreen) {
            restoreVideoView();
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (!isChangeComment) {

                    finish();
                } else {
                    showChangeCommentCancelDialog();
                }
            }
        }
    }

    /**
     * Confirming does not close the screen; resetPageStatus leaves edit mode and reloads, which
     * drops the unsaved comment and recordings.
     */
    private void showChangeCommentCancelDialog() {
        DialogUtils.showConfirmCancelDialog(StudentHwCoverActivity.this, "", "返回后已编辑的数据不会保留，确定返回吗？", v -> {
            resetPageStatus();
        }, v -> {

        });
    }

    /**
     * Finds views and wires the listeners that do not depend on the fetched data; everything that
     * does depend on it is set in updateView.
     */
    private void initView() {
        addBackBtn().setOnClickListener(v -> {
            if (!isChangeComment) {
                finish();
            } else {
                showChangeCommentCancelDialog();
            }
        });
        setTitle(Utils.getApp().getString(R.string.te_string_id462));
        // the title keeps clear of the header's right button (send back, change comment)
        ((RelativeLayout.LayoutParams) getTitleTextView().getLayoutParams()).addRule(RelativeLayout.START_OF, R.id.header_righttextbtn);
        scrollView = (ScrollView) findViewById(R.id.studenthwcover_scroll);
        //给布局注册一个触摸事件,隐藏软键盘
        initRootView();
        hwTypeImgView = (ImageView) findViewById(R.id.hw_cover_typeImg);

        titleTextView = (TextView) findViewById(R.id.hw_cover_title);
        studentNameTV = (TextView) findViewById(R.id.hw_cover_studentName);

        hwSysScoreTV = (TextView) findViewById(R.id.hw_cover_sysScore);
        hwArrowImgView = findViewById(R.id.hw_cover_arrow);
        teScoreLayout = findViewById(R.id.hw_cover_teScore_layout);
        teScoreTV = (TextView) findViewById(R.id.hw_cover_teScore);

        shareContainer = findViewById(R.id.studenthwcover_share_container);
        shareTimelineContainer = findViewById(R.id.studenthwcover_share_timeline);
        shareWeChatContainer = findViewById(R.id.studenthwcover_share_wechat);
        shareDouyinContainer = findViewById(R.id.studenthwcover_share_douyin);
        videoView = findViewById(R.id.hw_cover_videoView);
        videoViewList = new ArrayList<>();
        coverImgLayout = findViewById(R.id.hw_cover_imgLayout);
        coverImageView = (ImageView) findViewById(R.id.hw_cover_image);

        hwReportLayout = findViewById(R.id.hw_cover_cardLayout);
        hwQuestionCountTV = (TextView) findViewById(R.id.hw_cover_questionCount);
        hwReportGridView = (GridView) findViewById(R.id.hw_cover_reportCard_grid);

        hwJudgeLayout = findViewById(R.id.hw_cover_judgeLayout);
        baseRatingBar = (BaseRatingBar) findViewById(R.id.studenthwcover_judge_ratingbar);
        baseRatingBar.setStepSize(0.5f);
        baseRatingBar.setClickable(false);
        baseRatingBar.setScrollable(false);
        rulerView = (RulerView) findViewById(R.id.hw_cover_judge_rulerView);
        commentEditText = (EditText) findViewById(R.id.studenthwcover_comment);
        recordContainer = findViewById(R.id.hw_cover_voiceComment_layout);
        recordListView = (ListView) findViewById(R.id.hw_cover_record_list);
        recordListView.setDivider(null);
        viewPager = (ViewPager) findViewById(R.id.answers_preview_viewpager);
        circleIndicator = (CircleIndicator) findViewById(R.id.answers_preview_indicator);
        configShowContainer = findViewById(R.id.studenthwcover_config_show_container);
        configShowBtn = (ImageButton) findViewById(R.id.studenthwcover_config_showlist);
        // Toggles whether the submission may be shown, sending the negated current flag, and keeps
        // whatever value the server returns; on failure the flag and icon stay as they were.
        configShowBtn.setOnClickListener(v -> {
            if (studentHomework == null) {
                return;
            }
            showLoading(null, BaseActivity.STYLE_TRANSPARENT);
            networkManager.updateStudentHwInfo(studentHomework.id, !studentHomework.teacherEnableHwShow, new RequestListener<HwInfoResponse>() {
                @Override
                public void onSuccess(HwInfoResponse hwInfoResponse) {
                    hideLoading();
                    if (hwInfoResponse != null && hwInfoResponse.studentHomework != null) {
                        studentHomework.teacherEnableHwShow = hwInfoResponse.studentHomework.teacherEnableHwShow;
                    }
                    updateConfigShowView();
                }

                @Override
                public void onFailure(BaseException exception, Throwable t) {
                    hideLoading();
                    networkManager.handleNetworkFailure(exception, t);
                }
            });
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (homeworkManager.getCurrentQuestion().answerType == 1) {
                    mediaManager.stopPlayAudio();
                }
                if (homeworkManager.getCurrentQuestion().answerType == 2) {
                    View viewWithTag = viewPager.findViewWithTag(VIEWPAGER_ITEM + viewPager.getCurrentItem());
                    if (viewWithTag == null) {
                        return;
                    }
                    videoView = viewWithTag.findViewById(R.id.hw_cover_answers_videoView);
                    videoView.startPlayVideo();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        submitContainer = findViewById(R.id.studenthwcover_submit_container);
        submitTextView = findViewById(R.id.studenthwcover_submit);
        submitGoodTextView = findViewById(R.id.studenthwcover_sumit_good);
        recordView = findViewById(R.id.recordview);
    }

    /**
     * Hooks every view under the root so that tapping outside the comment field closes the
     * keyboard.
     */
    private void initRootView() {
        View rootView = findViewById(R.id.root);
        setupUI(rootView);
    }

    // 设置软键盘隐藏
    public void setupUI(View view) {
        // Walks the view tree depth first. Each non-EditText view gets a listener that hides the
        // keyboard and pulls focus away from the comment field, and returning false lets the touch
        // go on normally. A later setOnTouchListener on the same view, such as the scroll view's,
        // replaces this listener.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard();
                commentEditText.clearFocus();
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                return false;
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Last fetched response; getComment reads its default comments, so getComment needs
     * getHomeWorkInfo to have succeeded first.
     */
    private HwInfoResponse hwInfoResponse;

    /**
     * Shows the given failure image, and tapping it hides the image and runs the whole fetch
     * again.
     */
    private void showFailedView(int resId) {
        showHintView(resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHintView();
                getHomeWorkInfo();
            }
        });
    }

    /**
     * Fills the page once the files are downloaded. It returns early when no homework was loaded.
     */
    private void updateView() {
        if (homework == null) {
            return;
        }
        // These two homework types get a different page title.
        if (homework.type == 13 || homework.type == 19) {
            setTitle(Utils.getApp().getString(R.string.te_string_id463));
        }
        scrollView.setVisibility(View.VISIBLE);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.studenthwcover_linerLayout);
        // After a one-second delay the layout lets its descendants take focus.
        linearLayout.postDelayed(() -> linearLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS), 1000);
        hwTypeImgView.setImageResource(homeworkManager.getTypeImgResByHw());
        titleTextView.setText(studentHomework.title);
        // Prefers the organization's name for the student, falls back to student.name, and ends
        // with an empty string if any link is null.
        String stuName = Optional.ofNullable(studentHomework).map(hw -> hw.student).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> Optional.ofNullable(studentHomework).map(hw -> hw.student).map(student -> student.name).orElse(""));

        String alias = Optional.ofNullable(studentHomework).map(hw -> hw.student).map(student -> student.alias).orElse("");
        // A non-empty alias is joined with a middle dot, so a name A with alias B shows as "A·B".
        if (!alias.isEmpty()) {
            stuName = String.format(Locale.CHINA,"%s·%s", stuName, alias);
        }

        studentNameTV.setText(stuName);
        //封面显示逻辑
        if (homework.type == 1 || homework.type == 10 || homework.type == 9 || homework.type == 6) {
            coverImgLayout.setVisibility(View.VISIBLE);
            coverImgLayout.setOnClickListener(v -> {
                HwMarkActivity.StartHomework(this, homeworkManager.getStudentHomework(), homeworkManager.getHomework(),isChangeComment);
            });
        } else if (homework.type == 4 || homework.type == 5 || homework.type == 3) {
            // Moves to question 0 first so that getDownloadedAnswerPath returns that question's
            // answer file.
            homeworkManager.gotoQuestion(0);
            videoView.setVisibility(View.VISIBLE);
            updateCoverVideoView(videoView, homeworkManager.getDownloadedAnswerPath(), true);
        } else if (homework.type == 11) {
            coverImgLayout.setVisibility(View.VISIBLE);
            coverImgLayout.setOnClickListener(v -> {
                HwCommonActivity.StartHomework(this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());

            });
        } else if (homework.type == 13){
            TextView contentShowTV = findViewById(R.id.hw_cover_contentShow);
            contentShowTV.setText(Utils.getApp().getString(R.string.te_string_id465));

            Question currentQuestion = homeworkManager.getCurrentQuestion();
            // Only answers with a downloaded media URL get a preview; answerType 1 shows an audio
            // player, 2 the cover video and 8 a tappable image, all from the local download path.
            if (currentQuestion != null && currentQuestion.answer != null && StringUtils.isNotEmpty(currentQuestion.answer.mediaUrl)) {
                String filePath = GlobalSettingManager.GetDownloadSavePath(currentQuestion.answer.mediaUrl);
                if (currentQuestion.answerType == 1) {
                    findViewById(R.id.hw_cover_commonContent_container).setVisibility(View.GONE);
                    findViewById(R.id.hw_cover_microContent_container).setVisibility(View.VISIBLE);
                    LengthAudioView audioView = findViewById(R.id.hw_cover_micro_audio);
                    audioView.setVisibility(View.VISIBLE);
                    audioView.init(filePath);
                }
                if (currentQuestion.answerType == 2) {
                    findViewById(R.id.hw_cover_commonContent_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.hw_cover_microContent_container).setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    updateCoverVideoView(videoView, filePath, true);
                }
                if (currentQuestion.answerType == 8) {
                    findViewById(R.id.hw_cover_commonContent_container).setVisibility(View.GONE);
                    findViewById(R.id.hw_cover_microContent_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.hw_cover_micro_mediaContainer).setVisibility(View.VISIBLE);
                    ImageView imageView = findViewById(R.id.hw_cover_micro_coverImg);
                    ImageManager.GetInstance(mActivity).displayLocalImage(mActivity, filePath, imageView);
                    imageView.setOnClickListener(v -> ImagePreviewDialog.start(mActivity, filePath));
                }
            }
        } else if (homework.type == 19) {
            // The cover player is cleared because this type plays videos inside pager pages;
            // AnswerlistAdapter sets page 0's player as videoView when it builds that page.
            videoView = null;
            TextView contentShowTV = findViewById(R.id.hw_cover_contentShow);
            contentShowTV.setText(Utils.getApp().getString(R.string.te_string_id465));
            findViewById(R.id.hw_cover_commonContent_container).setVisibility(View.GONE);
            findViewById(R.id.hw_cover_microContent_container).setVisibility(View.GONE);
            findViewById(R.id.hw_cover_microContent_answers_container).setVisibility(View.VISIBLE);
            if (homeworkManager.getCurrentQuestion() != null && homeworkManager.getCurrentQuestion().answerList != null) {
                answerlistAdapter = new AnswerlistAdapter(homeworkManager.getCurrentQuestion().answerList,homeworkManager.getCurrentQuestion().answerType);
                viewPager.setAdapter(answerlistAdapter);
                // The dot indicator only appears with more than one page; with one answer it stays
                // hidden.
                if (homeworkManager.getCurrentQuestion().answerList.size() > 1) {
                    circleIndicator.setVisibility(View.VISIBLE);
                    circleIndicator.setViewPager(viewPager);
                } else {
                    circleIndicator.setVisibility(View.GONE);
                }
                viewPager.setCurrentItem(0);
            }
        } else if (homework.type == 16) {
            coverImgLayout.setVisibility(View.VISIBLE);
            coverImgLayout.setOnClickListener(v -> {
                QBHwCommonActivity.Start(this, homeworkManager.getHomework(), (byte) 2);
            });
        }
        // The cover image is read from the local download of coverUrl, and a stock background is
        // used when there is no cover.
        if (homework.coverUrl != null) {
            ImageManager.GetInstance().displayLocalImage(getApplicationContext(), homeworkManager.getDownloadSavePath(homework.coverUrl), coverImageView);
        } else {
            coverImageView.setImageResource(R.drawable.bg_gendu_topic);
        }
        //题目报告初始化
        if (homework.type == 6 || homework.type == 1 || homework.type == 10 || homework.type == 4 || homework.type == 9 || homework.type == 11)  {
            hwReportLayout.setVisibility(View.VISIBLE);

            // The column count comes from ViewUtils.caculateGridColNums with these spacing and
            // size values.
            hwReportGridView.setNumColumns(ViewUtils.caculateGridColNums(this, 30, 8, 38));

            List<Question> questionList = homeworkManager.getQuestionList();
            // The count shows the whole question list, which is also the list the cells index into
            // for gotoSelectedQuestion.
            hwQuestionCountTV.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), questionList.size()));
            reportCardAdapter = new HwReportCardAdapter(this, R.layout.te_item_hw_reportcard, questionList, false, isChangeComment);
            reportCardAdapter.setItemOnClickListener(new ItemOnClickListener() {
                @Override
                public <T> void onItemClick(int position, T data) {
                    gotoSelectedQuestion(position);
                }
            });
            hwReportGridView.setAdapter(reportCardAdapter);
        } else if (homework.type == 16) {
            hwReportLayout.setVisibility(View.VISIBLE);

            hwReportGridView.setNumColumns(ViewUtils.caculateGridColNums(this, 30, 8, 38));

            // Flattens the question-bank tree: a parent gets a cell only if it can be answered,
            // and each of its sub-questions gets a cell, so a non-answerable parent with two
            // sub-questions gives two cells; gotoSelectedQuestion receives indexes into this
            // flattened list.
            List<QBQuestion> qbQuestionList = homeworkManager.getQbHwDelegate().getQbQuestionList();
            List<QBQuestion> newQuestionList = new ArrayList<>();
            for (int i = 0;i < qbQuestionList.size();i++) {
                QBQuestion qbQuestion = qbQuestionList.get(i);
                if (qbQuestion.isCanAnswerOfQuestion()) {
                    newQuestionList.add(qbQuestion);
                }
                List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                if (!DataUtils.isListEmpty(subQuestions)) {
                    newQuestionList.addAll(subQuestions);
                }
            }
            hwQuestionCountTV.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), newQuestionList.size()));
            // This local adapter shadows the field, so onResume's rebuild, which needs the field
            // to be non-null, does not run for this type.
            QBHwReportCardAdapter reportCardAdapter = new QBHwReportCardAdapter(this, R.layout.te_item_hw_reportcard, newQuestionList, false);
            reportCardAdapter.setItemOnClickListener(new ItemOnClickListener() {
                @Override
                public <T> void onItemClick(int position, T data) {
                    gotoSelectedQuestion(position);
                }
            });
            hwReportGridView.setAdapter(reportCardAdapter);
        }
        // The show-config switch reflects the fetched submission before the judged or unjudged
        // panel is built.
        updateConfigShowView();
        //已阅流程
        if (studentHomework.status == StudentHomework.STATUS_JUDGED) {
            initJudgedView();
        } else { //待阅流程
            initUnJudgedView();
        }

    }

    private View configShowContainer;
    private ImageButton configShowBtn;
    private AnswerlistAdapter answerlistAdapter;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;

    /**
     * Loads a local video file into a player. An empty path means the answer file is missing, so
     * the screen shows a message and closes. The full-screen button is only offered for
     * portrait-shaped video: 1920×1080 at rotation 0 is landscape and gets rounded corners
     * instead, while the same size at rotation 90, or 720×1280, gets the button. When the size
     * cannot be read, a message is shown and the button stays off.
     */
    private void updateCoverVideoView(VideoView videoView, String path, boolean autoPlay) {
        if (StringUtils.isEmpty(path)) {
            showText(Utils.getApp().getString(R.string.te_string_id471));
            finish();
            return;
        }
        Pair<Float, Float> widthAndHeight = MediaManager.getVideoWidthAndHeight(path);
        float videoHeight = widthAndHeight.second;
        float videoWidth = widthAndHeight.first;
        boolean showFullScreenBtn = false;
        if (videoHeight > 0 && videoWidth > 0) {
            int videoRotation = MediaManager.getVideoRotation(path);
            if (!(videoRotation == 90 || videoRotation == 270) && videoWidth > videoHeight) {
                showFullScreenBtn = false;
            } else {
                showFullScreenBtn = true;
            }
        } else {
            showText(Utils.getApp().getString(R.string.te_string_id45));
        }
        videoView.setBackgroundResource(R.drawable.te_bg_black_10);
        videoView.getFooter().setBackgroundResource(R.drawable.img_playermask_horizontal);
        // The homework info text is used as the player title when present, and a default string is
        // used otherwise.
        videoView.setData(path, StringUtils.isNotEmpty(homework.info) ? homework.info : Utils.getApp().getString(R.string.te_string_id44));
        videoView.setSurfaceVisible(View.VISIBLE);
        // Playback restarts from the beginning each time the player is set up.
        videoView.playerPosition = 0L;
        if (autoPlay) {
            videoView.startPlayVideo();
        }
        // The player's back button follows the same steps as the system back key.
        videoView.setBackBtnListener(v -> {
            backEvent();

        });
        if (showFullScreenBtn) {
            videoView.setFullScreenListener(v -> {
                if (isFullScreen) {
                    restoreVideoView();
                } else {
                    fullVideoView();
                }

            });
        } else {
            //圆角处理
            videoView.setSurfaceViewRadius(DensityUtils.dip2px(this, 10));
        }
    }

    /**
     * The switch row shows only when the server allows the setting, and its icon shows the current
     * teacherEnableHwShow value.
     */
    private void updateConfigShowView() {
        if (studentHomework.showHwShowConfig) {
            configShowContainer.setVisibility(View.VISIBLE);
        } else {
            configShowContainer.setVisibility(View.GONE);
        }
        if (studentHomework.teacherEnableHwShow) {
            configShowBtn.setImageResource(R.drawable.img_switch);
        } else {
            configShowBtn.setImageResource(R.drawable.btn_switch_s);
        }
    }

    /**
     * Leaves full screen by clearing the window flags and hiding the player header; it does not
     * change the requested orientation.
     */
    private void restoreVideoView() {
        isFullScreen = false;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        videoView.forbidHeadView(true);
        videoView.headerView.setVisibility(View.GONE);
        videoView.getFooter().setBackgroundResource(R.drawable.img_playermask_horizontal);
        videoView.setBackgroundResource(R.drawable.te_bg_black_10);
        videoView.setFullScreen(false);
    }

    /**
     * Enters full screen within the current orientation by hiding the status bar and showing the
     * player header on a plain black background.
     */
    private void fullVideoView() {
        isFullScreen = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏顶部状态栏
        videoView.forbidHeadView(false);
        videoView.headerView.setVisibility(View.VISIBLE);
        videoView.getFooter().setBackgroundResource(R.drawable.img_playermask_vertical);
        videoView.setBackgroundResource(R.drawable.te_bg_black);
        videoView.setFullScreen(true);
    }


    /**
     * Read-only view of a judged submission. The header button switches to comment editing,
     * sharing and any saved voice comments are shown, submit controls are hidden, and a
     * next-submission button appears when a next id was passed in.
     */
    private void initJudgedView() {

        getRightTextView().setText(Utils.getApp().getString(R.string.te_change_comment));
        // Entering edit mode sets isChangeComment before initChangeCommentView, so RecordAdapter
        // there offers a record row and delete buttons.
        getRightTextView().setOnClickListener(v->{
            isChangeComment = true;
            getRightTextView().setText(Utils.getApp().getString(R.string.te_confirm_changes));
            initChangeCommentView();
        });

        //系统共判分数
        if (studentHomework.suggestScore != null) {
            // Both scores are shown as plain numbers here, unlike the "- n -" form used while
            // marking.
            hwSysScoreTV.setText("" + studentHomework.suggestScore);
        } else {
            hwSysScoreTV.setTextSize(22.0f);
            hwSysScoreTV.setText(Utils.getApp().getString(R.string.te_string_id474));
        }

        teScoreTV.setText("" + studentHomework.score);

        //老师共享
        shareContainer.setVisibility(View.VISIBLE);
        homework.shareEntranceTypeList = Arrays.asList((byte) 1, (byte) 2);
        // Each share entry point shows only if its code is in the list: 1 for timeline, 2 for
        // friends, 3 for the third container.
        if (homework.shareEntranceTypeList != null) {
            shareTimelineContainer.setVisibility(homework.shareEntranceTypeList.contains((byte) 1) ? View.VISIBLE : View.GONE);
            shareWeChatContainer.setVisibility(homework.shareEntranceTypeList.contains((byte) 2) ? View.VISIBLE : View.GONE);
            shareDouyinContainer.setVisibility(homework.shareEntranceTypeList.contains((byte) 3) ? View.VISIBLE : View.GONE);
        }
        shareTimelineContainer.setOnClickListener(v -> shareHwToWxTimeline(studentHomework.id));
        shareWeChatContainer.setOnClickListener(v->shareHwToWxFriends(studentHomework.id));
        shareDouyinContainer.setOnClickListener(v->{
        });


        //评语
        if (studentHomework.comment != null) {
            commentEditText.setText(studentHomework.comment);
        } else {
            commentEditText.setText(Utils.getApp().getString(R.string.te_string_id478));
        }
        // The saved comment is shown but cannot be focused or edited until change-comment mode
        // turns these back on.
        commentEditText.clearFocus();
        commentEditText.setFocusable(false);
        commentEditText.setFocusableInTouchMode(false);
        commentEditText.setEnabled(false);
        //录音内容显示
        List<String> paths = new ArrayList<>();
        // Voice comments are played from their local download paths; an entry whose path comes
        // back empty is skipped.
        if (studentHomework.audioCmtDataList != null && studentHomework.audioCmtDataList.size() > 0) {
            for (MediaData mediaData : studentHomework.audioCmtDataList) {
                if (StringUtils.isNotEmpty(homeworkManager.getDownloadSavePath(mediaData.mediaUrl))) {
                    paths.add(homeworkManager.getDownloadSavePath(mediaData.mediaUrl));
                }
            }
        }
        // With no playable voice comments the whole voice section is hidden.
        if (paths.size() > 0) {
            recordAdapter = new RecordAdapter(paths, this);
            recordListView.setAdapter(recordAdapter);
        } else {
            recordContainer.setVisibility(View.GONE);
        }
        submitContainer.setVisibility(View.GONE);
        ComposeView composeView = findViewById(R.id.compose_judge_next);
        //跳转到下一份学生作业
        if (nextStudentHwId != null) {
            // The button opens the next submission through gotoStudentHwDetail and closes this
            // screen whether or not that request succeeds.
            JudgeNextHwScreenKt.setContent(composeView, () -> {
                gotoStudentHwDetail(nextStudentHwId, null, () -> StudentHwCoverActivity.this.finish());
                return null;
            });
        }
    }

    // 待阅
    private void initUnJudgedView() {
        // The send-back button is only offered for class homework opened as ordinary student
        // homework, and not for type 16. Its visibility then depends on time: with no deadline it
        // hides 30 days after publishing; with late answers allowed it hides 30 days after the
        // deadline; otherwise it hides once the deadline has passed.
        if (studentHomework.classId != null && studentHomeworkSourse == INTENT_TYPE_STUDENT_HOMEWORK
                && homework.type != 16) {
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id171));
            getRightTextView().setOnClickListener(v -> RejectActivity.Start(this, studentHomework.id, studentHomework.classHomeworkId));
            Log.i(TAG, "initUnJudgedView -> studentHomework: "+ GsonUtils.toJson(studentHomework));
            // 超过30天没有截止时间的按钮消失
            if(studentHomework!=null&&studentHomework.deadlineTime==null)
            {
                // For example, with no deadline, a submission published at time P stays returnable
                // until serverTime goes past P + 2,592,000,000 ms.
                if (studentHomework.publishTime + THIRTY_TIME_STAMP < studentHomework.serverTime) {
                    // 隐藏按钮
                    Optional.ofNullable(getRightTextView()).ifPresent(rightText->rightText.setVisibility(View.INVISIBLE));
                }else
                {
                    Optional.ofNullable(getRightTextView()).ifPresent(rightText->rightText.setVisibility(View.VISIBLE));
                }
            }else if((studentHomework!=null&& homework!=null&& homework.hwConfig !=null&& homework.hwConfig.isAfterDeadlineAnsweringAllowed))
            {
                if (studentHomework.deadlineTime + THIRTY_TIME_STAMP < studentHomework.serverTime) {
                    // 隐藏按钮
                    Optional.ofNullable(getRightTextView()).ifPresent(rightText->rightText.setVisibility(View.INVISIBLE));
                }else
                {
                    Optional.ofNullable(getRightTextView()).ifPresent(rightText->rightText.setVisibility(View.VISIBLE));
                }
            }else if(studentHomework!=null) {
                //超过截止时间的按钮消失
                if (studentHomework.deadlineTime < studentHomework.serverTime) {
                    Optional.ofNullable(getRightTextView()).ifPresent(rightText->rightText.setVisibility(View.INVISIBLE));
                }else
                {
                    Optional.ofNullable(getRightTextView()).ifPresent(rightText->rightText.setVisibility(View.VISIBLE));
                }
            }

        }
        // fullScore is defaulted to 100 in getHomeWorkInfo when the server sends none, so it is
        // set by the time it is unboxed here.
        Integer fullscore = studentHomework.fullScore;
        //系统共判分数
        if (studentHomework.suggestScore != null) {
            hwSysScoreTV.setText("- " + studentHomework.suggestScore + " -");
        } else {
            hwSysScoreTV.setTextSize(22.0f);
            hwSysScoreTV.setText(Utils.getApp().getString(R.string.te_string_id203));
        }
        hwArrowImgView.setVisibility(View.GONE);
        teScoreLayout.setVisibility(View.GONE);

        //评语和录音内容
        hwJudgeLayout.setVisibility(View.VISIBLE);
        // One star per 20 points, so a full score of 100 gives 5 stars and 50 gives 2.
        baseRatingBar.setNumStars(fullscore / 20);
        if (studentHomework.score != null) {
            // score / 10 is integer division before halving, so 87 gives 8 / 2.0 = 4.0 stars and
            // 95 gives 4.5.
            float starNum = studentHomework.score / 10 / 2.0f;

            baseRatingBar.setRating(starNum);
            // The comment is prefilled from the default comments matching the pre-derived score's
            // ratio to the full score.
            String comment = getComment(studentHomework.score, fullscore);

            commentEditText.setText(comment);
        }

        // Until the teacher touches the comment field, each rating change swaps in a new default
        // comment for the current score.
        baseRatingBar.setOnRatingChangeListener((ratingBar, rating) -> {
            if (!hasEdit) {
                commentEditText.setText(getComment(studentHomework.score, fullscore));
            }
        });
        // The ruler runs from 0 to the full score and starts at the current score, or at 90
        // percent of the full score when there is none, for example 90 of 100.
        rulerView.setMinScale(0);
        rulerView.setMaxScale(fullscore);
        if (studentHomework.score != null) {
            // setHasMove(true) is only applied when a score already exists.
            rulerView.setHasMove(true);
        }
        rulerView.computeScrollTo(studentHomework.score != null ? studentHomework.score : (int) (fullscore * 0.9));
        rulerView.setOnChooseResulterListener(new RulerView.OnChooseResulterListener() {
            @Override
            public void onScrollResult(String result) {

            }
            @Override
            public void onEndResult(String result) {
                // The ruler's result string is parsed as a float and truncated, so "72.5" stores
                // 72; the stars then follow the same rule as above, giving 3.5.
                studentHomework.score = Float.valueOf(result).intValue();
                float starNum = studentHomework.score / 10 / 2.0f;
                baseRatingBar.setRating(starNum);
            }
        });

        // Any touch on the comment field marks it as edited; returning false keeps normal touch
        // handling so the field still focuses.
        commentEditText.setOnTouchListener((v, event) -> {
            hasEdit = true;
            return false;
        });
        // Done on the keyboard, or Enter, only closes the keyboard and consumes the action, so no
        // newline is added.
        commentEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftKeyboard();
                return true;
            }
            return false;
        });
        //初始化录音View
        List<String> paths = new ArrayList<>();
        // The unjudged panel starts with no voice comments, so the adapter shows only the record
        // row.
        recordAdapter = new RecordAdapter(paths, this);
        recordListView.setAdapter(recordAdapter);
        // Replaces the keyboard-hiding listener from setupUI on the scroll view with the
        // recording-aware handler.
        scrollView.setOnTouchListener((v, event) -> StudentHwCoverActivity.this.setScrollListener(v, event));
        // Both buttons submit the same judgment and differ only in the medal: none for the plain
        // button, MEDAL_TYPE_GOOD for the other.
        submitTextView.setOnClickListener(v -> {
            studentHomework.medalType = null;
            submitHomeWork();
        });
        submitGoodTextView.setOnClickListener(v -> {
            studentHomework.medalType = StudentHomework.MEDAL_TYPE_GOOD;
            submitHomeWork();
        });
    }

    /**
     * True while a judged submission's comment is being edited; it changes back handling, the
     * report card adapter and RecordAdapter's record row and delete buttons.
     */
    private boolean isChangeComment = false;
    /**
     * Makes a judged submission's comment and voice comments editable. It hides sharing and the
     * next button, loads saved voice comments into an adapter that allows adding and deleting, and
     * turns the header button into a confirm that uploads the trimmed text and the current
     * recording paths.
     */
    private void initChangeCommentView() {
        //系统共判分数
        if (studentHomework.suggestScore != null) {
            hwSysScoreTV.setText("" + studentHomework.suggestScore);
        } else {
            hwSysScoreTV.setTextSize(22.0f);
            hwSysScoreTV.setText(Utils.getApp().getString(R.string.te_string_id474));
        }

        teScoreTV.setText("" + studentHomework.score);

        //老师共享
        shareContainer.setVisibility(View.GONE);

        //评语
        if (studentHomework.comment != null) {
            commentEditText.setText(studentHomework.comment);
        } else {
            commentEditText.setText(Utils.getApp().getString(R.string.te_string_id478));
        }
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.setEnabled(true);
        commentEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftKeyboard();
                return true;
            }
            return false;
        });
        //录音内容显示
        List<String> paths = new ArrayList<>();
        if (studentHomework.audioCmtDataList != null && studentHomework.audioCmtDataList.size() > 0) {
            for (MediaData mediaData : studentHomework.audioCmtDataList) {
                if (StringUtils.isNotEmpty(homeworkManager.getDownloadSavePath(mediaData.mediaUrl))) {
                    paths.add(homeworkManager.getDownloadSavePath(mediaData.mediaUrl));
                }
            }
        }
        recordAdapter = new RecordAdapter(paths, this);
        recordListView.setAdapter(recordAdapter);
        scrollView.setOnTouchListener((v, event) -> StudentHwCoverActivity.this.setScrollListener(v, event));
        // The voice section is shown even when there are no saved comments, so new ones can be
        // recorded.
        recordContainer.setVisibility(View.VISIBLE);
        ComposeView composeView = findViewById(R.id.compose_judge_next);
        if (nextStudentHwId != null) {
            composeView.setVisibility(View.GONE);
        }

        getRightTextView().setText(Utils.getApp().getString(R.string.te_confirm_changes));
        getRightTextView().setOnClickListener(v->{
            showProgressView("正在上传中...");
            homeworkManager.submitChangeComment(networkManager, uploadFileManager,commentEditText.getText().toString().trim() ,recordAdapter.paths, new HomeworkManager.BatchRequestListenerWithResponse<BaseResponse>() {
                @Override
                public void onFinish(boolean success, List<BaseException> exceptions, BaseResponse response) {
                    // On success the page leaves edit mode and reloads from the server; on failure
                    // only the first error is reported and the edits stay on screen. The progress
                    // view is hidden either way.
                    if (success) {
                        showText("修改成功");
                        resetPageStatus();
                    } else {
                        if (exceptions != null && exceptions.size() > 0) {
                            networkManager.handleNetworkFailure(exceptions.get(0), null);
                        }
                    }
                    hideProgressView();
                }

                @Override
                public void onProgress(float percent) {
                    updateProgressView(percent);
                }
            });
        });

    }

    /**
     * Leaves edit mode before reloading, so the rebuilt panels come back read-only.
     */
    private void resetPageStatus() {
        isChangeComment = false;
        getHomeWorkInfo();
    }

    /**
     * Moves the shared manager to the tapped question, then opens the screen for the homework
     * type. Type 4 instead seeks the cover video to the question's timeline start, and does
     * nothing when the question has no timeline. Type 16 passes the index into the flattened
     * question-bank list built in updateView.
     */
    private void gotoSelectedQuestion(int position) {
        homeworkManager.gotoQuestion(position);
        if (homework.type == 1 || studentHomework.type.byteValue() == 9 || studentHomework.type.byteValue() == 10 || homework.type == 6) {
            HwMarkActivity.StartHomework(this, homeworkManager.getStudentHomework(), homeworkManager.getHomework(), position,false,isChangeComment);
        } else if(homework.type == 11) {
            HwCommonActivity.StartHomework(StudentHwCoverActivity.this, homeworkManager.getStudentHomework(),
                    homeworkManager.getHomework(), position);
        } else if(homework.type == 4) {
            Question currentQuestion = homeworkManager.getCurrentQuestion();
            if (currentQuestion != null &&currentQuestion.timeline != null) {
                videoView.playVideoByPosition(currentQuestion.timeline.start);
            }
        } else if(homework.type == 16) {
            QBHwCommonActivity.Start(mActivity, homework, position, (byte) 2);
        }
    }

    //提交作业
    private void submitHomeWork() {

        if (recordAdapter != null) {
            studentHomework.nativeAudioNameList = recordAdapter.paths;
            List<Integer> lengthList = new ArrayList<>();
            for (String path:
                    recordAdapter.paths) {
                // Durations are measured from the local files, in the same order as the paths, so
                // both lists line up entry by entry.
                lengthList.add(MediaManager.getAudioDuration(path));
            }
            studentHomework.nativeLengthList = lengthList;
        }
        homeworkManager.setStudentHomework(studentHomework);
        String comment = commentEditText.getText().toString().trim();
        if (StringUtils.isNotEmpty(comment)) {
            studentHomework.comment = comment;
        } else {
            studentHomework.comment = null;
        }
        boolean checkCompleteness = homeworkManager.checkHomeworkJudge();
        if (!checkCompleteness) {
            showText(Utils.getApp().getString(R.string.te_string_id481));
            return;
        } else {
            showJudgeHwDialog();
        }
    }

    /**
     * Asks for confirmation with a read-only rating from the manager's total score, five stars for
     * a full score of 100. The dialog cannot be dismissed by tapping outside or by back, only with
     * its buttons.
     */
    private void showJudgeHwDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = getLayoutInflater().inflate(R.layout.te_dialog_hwjudge, null);
        RatingBar ratingBar = (RatingBar) contentView.findViewById(R.id.dialog_hwjudge_rating);
        ratingBar.setNumStars(studentHomework.fullScore / 20);
        ratingBar.setRating(homeworkManager.getTotalScore() / 10 / 2.0f);
        ratingBar.setIsIndicator(true);
        contentView.findViewById(R.id.dialog_confirmcancel_confirm).setOnClickListener(v -> {
            // Audio is stopped and progress starts at zero before the upload, which reports
            // progress through onProgress.
            mediaManager.stopPlayAudio();
            dialog.dismiss();
            showProgressView(Utils.getApp().getString(R.string.te_string_id482));
            updateProgressView(0);
            HomeworkManager.BatchRequestListenerWithResponse listener = new HomeworkManager.BatchRequestListenerWithResponse<SubmitJudgeResponse>() {
                @Override
                public void onFinish(boolean success, List<BaseException> exceptions, SubmitJudgeResponse response) {
                    if (success) {
                        showText(Utils.getApp().getString(R.string.te_string_id483));
                        // When the server names a next submission, it is opened before this screen
                        // closes, and the update event is posted either way so list screens can
                        // refresh.
                        if (response != null && response.getNextStudentHwId() != null) {
                            gotoStudentHwDetail(studentHomework.id, response.getNextStudentHwId(), () -> {
                                EventManager.GetInstance().post(new EventConsts.HwUpdateEvent(studentHomework.classHomeworkId));
                                finish();
                            });
                        } else {
                            EventManager.GetInstance().post(new EventConsts.HwUpdateEvent(studentHomework.classHomeworkId));
                            finish();
                        }
                    } else {
                        if (exceptions != null && exceptions.size() > 0) {
                            networkManager.handleNetworkFailure(exceptions.get(0), null);
                        }
                    }
                    hideProgressView();
                }

                @Override
                public void onProgress(float percent) {
                    updateProgressView(percent);
                }
            };
            // Question-bank homework is submitted through its own delegate; every other type uses
            // the manager's own submit.
            if (homework.type == 16) {
                homeworkManager.getQbHwDelegate().finishHomeworkJudgeV3(networkManager, uploadFileManager, listener);
            } else {
                homeworkManager.finishHomeworkJudgeV3(networkManager, uploadFileManager, listener);
            }
        });
        contentView.findViewById(R.id.dialog_confirmcancel_cancel).setOnClickListener(v -> {
            dialog.cancel();
        });
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        dialog.show();
    }


    /**
     * Scroll-view touch handler while recording. A move is consumed so the page does not scroll
     * and is remembered in isListViewMoving. The following up or cancel then stops the recording
     * here, because the record button's delayed handler skips stopping when a move was seen. When
     * no recording is running, every event passes through.
     */
    private boolean setScrollListener(View v, MotionEvent event) {
        if (recordStarted) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    isListViewMoving = true;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isRecordBtnTouching = false;
                    if (isListViewMoving) {
                        recordAdapter.stopRecord(recordAdapter.currentViewHolder);
                    }
                    break;
            }
        }

        return false;
    }

    //录音适配器
    class RecordAdapter extends BaseAdapter {
        List<String> paths;
        Context context;
        public ImageView currentPlayingView;
        public ViewHolder currentViewHolder;

        public RecordAdapter(List<String> paths, Context context) {
            this.paths = paths;
            this.context = context;
        }

        @Override
        public int getCount() {
            // An extra record row is added only below MAX_RECORD_COUNT and while the submission is
            // unjudged or being edited: 2 paths give 3 rows with the last one for recording, and 3
            // paths give just 3 playback rows.
            if (paths.size() < MAX_RECORD_COUNT && (studentHomework.status != StudentHomework.STATUS_JUDGED || isChangeComment)) {
                return paths.size() + 1;
            }
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows at or past paths.size() are the record row and the rest play back a file. Views are
         * recycled, so every branch resets visibility and listeners instead of relying on the
         * inflated state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.te_item_mixpublish_record, null);
                viewHolder = new ViewHolder();
                viewHolder.indicatorTextView = (TextView) convertView.findViewById(R.id.item_mixpublish_rec_textview);
                viewHolder.animateImageView = (ImageView) convertView.findViewById(R.id.item_mixpublish_playing_img);
                viewHolder.lengthTextView = (TextView) convertView.findViewById(R.id.item_mixpublish_desc_rec_time);
                viewHolder.recordBtn = (TextView) convertView.findViewById(R.id.item_mixpublish_desc_audio_btn);
                viewHolder.deleteTextView = (TextView) convertView.findViewById(R.id.item_mixpublish_desc_reset_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position >= paths.size()) {
                viewHolder.indicatorTextView.setText(Utils.getApp().getString(R.string.te_string_id175));
                viewHolder.indicatorTextView.setBackground(ContextCompat.getDrawable(StudentHwCoverActivity.this, R.drawable.btn_recordrec_d));
                viewHolder.indicatorTextView.setTextColor(ContextCompat.getColor(StudentHwCoverActivity.this, R.color.te_gray_b));

                viewHolder.lengthTextView.setVisibility(View.GONE);
                viewHolder.animateImageView.setVisibility(View.GONE);
                viewHolder.recordBtn.setVisibility(View.VISIBLE);
                viewHolder.recordBtn.setText(Utils.getApp().getString(R.string.te_string_id176));
                viewHolder.recordBtn.setBackground(ContextCompat.getDrawable(StudentHwCoverActivity.this, R.drawable.te_bg_blue_border));
                viewHolder.recordBtn.setTextColor(ContextCompat.getColor(StudentHwCoverActivity.this, R.color.te_blue_c));
                viewHolder.deleteTextView.setVisibility(View.GONE);

                // The record row's indicator gets an empty click listener, replacing the playback
                // listener a recycled view may still carry.
                viewHolder.indicatorTextView.setOnClickListener(v -> {

                });

                final ViewHolder holder = viewHolder;
                // Pressing starts recording; releasing waits 100 ms and then stops unless a scroll
                // was detected, in which case setScrollListener stops it on its own up event.
                // Returning false leaves the touch unconsumed.
                viewHolder.recordBtn.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isRecordBtnTouching = true;
                            startRecord(holder);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            isRecordBtnTouching = false;
                            handler.postDelayed(() -> {
                                if (recordStarted) {
                                    if (isListViewMoving) {
                                        return;
                                    } else {
                                        stopRecord(holder);
                                    }
                                }
                            }, 100);
                            break;
                    }
                    return false;
                });
                scrollView.setOnTouchListener((v,event) -> StudentHwCoverActivity.this.setScrollListener(v, event));
            } else {
                viewHolder.indicatorTextView.setText("");
                // Resets the background of the row that last recorded.
                if (recordAdapter.currentViewHolder != null) {
                    recordAdapter.currentViewHolder.indicatorTextView.setBackground(ContextCompat.getDrawable(StudentHwCoverActivity.this, R.drawable.btn_recordrec_d));
                }
                viewHolder.lengthTextView.setVisibility(View.VISIBLE);
                viewHolder.animateImageView.setVisibility(View.VISIBLE);
                viewHolder.animateImageView.setImageResource(R.drawable.te_cmt_audio_play);
                // A recycled row that is showing the clip now playing gets its animation restarted
                // after layout, since setImageResource just replaced the drawable.
                if(mediaManager.isPlaying() && currentPlayingView == viewHolder.animateImageView) {
                    final ViewHolder holder = viewHolder;
                    viewHolder.animateImageView.post(() -> {
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.animateImageView.getDrawable();
                        if (animationDrawable != null) {
                            animationDrawable.start();
                        }
                    });
                }
                viewHolder.recordBtn.setVisibility(View.GONE);
                viewHolder.deleteTextView.setVisibility(View.VISIBLE);
                // Duration is shown in seconds with one decimal, so 2,340 ms shows as "2.3s".
                DecimalFormat df = new DecimalFormat("0.0");
                int length = MediaManager.getAudioDuration(paths.get(position));
                viewHolder.lengthTextView.setText(df.format((double) length / 1000) + "s");
                viewHolder.deleteTextView.setOnClickListener(v -> {
                    // Deleting is blocked while recording. The size check covers a position
                    // captured when the list was longer; after removal, notifyDataSetChanged
                    // rebinds rows so positions match again.
                    if (recordStarted) return;
                    mediaManager.stopPlayAudio();
                    if (position < paths.size()) {
                        paths.remove(position);
                    }
                    notifyDataSetChanged();
                });
                // Judged submissions outside edit mode show voice comments without a delete
                // button.
                if (studentHomework.status == StudentHomework.STATUS_JUDGED && !isChangeComment) {
                    viewHolder.deleteTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteTextView.setVisibility(View.VISIBLE);
                }
                final ViewHolder holder = viewHolder;
                viewHolder.indicatorTextView.setOnClickListener(v -> {
                    if (recordStarted) return;
                    // Playback is blocked while recording; if the player starts, this row's image
                    // becomes currentPlayingView so the stop event can reset its animation later.
                    if (mediaManager.startPlayAudio(paths.get(position))) {
                        holder.animateImageView.setVisibility(View.VISIBLE);
                        currentPlayingView = holder.animateImageView;
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.animateImageView.getDrawable();
                        if (animationDrawable != null) {
                            animationDrawable.start();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Recording starts only after the microphone permission is granted and while the button is
         * still held. It records to the manager's working comment path, pauses video and audio,
         * and shows the microphone overlay, whose limit callback shows a message and stops the
         * recording.
         */
        private void startRecord(final ViewHolder holder) {
            getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (isRecordBtnTouching) {

                        recordStarted = RecordManager.GetInstance(StudentHwCoverActivity.this).startRecord(homeworkManager.getCurLocalHwCmtPath());
                        if (recordStarted) {
                            if (videoView != null) {
                                videoView.pauseVideo();
                            }
                            //停止正在播放的语音
                            mediaManager.stopPlayAudio();
                            recordView.setVisibility(View.VISIBLE);
                            currentViewHolder = holder;
                            showMicView(recordView, mediaManager, () -> {
                                showText(Utils.getApp().getString(R.string.te_string_id177));
                                stopRecord(currentViewHolder);
                            });
                        }
                    }
                }

                @Override
                public void onPermissionFailed(int requestCode) {

                }
            });
        }

        /**
         * Guarded by recordStarted so that the button's delayed release, the scroll handler and
         * the limit callback stop a recording only once. On success the new recording is played
         * back and copied to a timestamped path, so the next recording to the same working file
         * does not overwrite it, and that copy is what joins the list. On failure the list just
         * refreshes.
         */
        private void stopRecord(final ViewHolder holder) {
            if (recordStarted) {
                recordStarted = false;
                isListViewMoving = false;
                showLoading(Utils.getApp().getString(R.string.te_string_id178), BaseActivity.STYLE_TRANSPARENT);
                stopMicTimerTask();
                recordView.setVisibility(View.GONE);
                RecordManager.GetInstance(StudentHwCoverActivity.this).stopRecord(homeworkManager.getCurLocalHwCmtPath(), new RecordListener() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        String oldPath =  homeworkManager.getCurLocalHwCmtPath();
                        if (mediaManager.startPlayAudio(oldPath)) {
                            holder.animateImageView.setVisibility(View.VISIBLE);
                            currentPlayingView = holder.animateImageView;
                        } else {
                            holder.animateImageView.setVisibility(View.GONE);
                        }
                        oldPath = getPathWithTimestamp(homeworkManager.getCurLocalHwCmtPath());
                        CommonUtils.copyFile(homeworkManager.getCurLocalHwCmtPath(), oldPath);
                        paths.add(oldPath);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        hideLoading();
                        notifyDataSetChanged();
                    }
                });
            }
        }


        /**
         * Row views cached in the row's tag to avoid repeated findViewById calls.
         */
        class ViewHolder {
            TextView lengthTextView;
            TextView recordBtn;
            TextView indicatorTextView;
            ImageView animateImageView;
            TextView deleteTextView;
        }
    }


    /**
     * Picks a random default comment for a score. The server's comments are sorted by score ratio
     * and the highest ratio not above totalScore / fullScore wins: 72 of 100 gives 0.72, which
     * picks the 0.6 group if the groups are 0.6 and 0.8. A ratio below every group, or a group
     * with no comments, gives an empty string.
     */
    public String getComment(final int totalScore, final int fullScore) {
        Double scoreRatio = (double) totalScore / fullScore;

        //map排序
        TreeMap<Double, List<String>> treeMap = new TreeMap<>();
        for (DefaultComment defaultComment : hwInfoResponse.defaultComments) {
            // If two default comments share a ratio, the later one replaces the earlier.
            treeMap.put(defaultComment.scoreRatio, defaultComment.comments);
        }
        Map.Entry<Double, List<String>> entry = treeMap.floorEntry(scoreRatio);
        if (entry == null) {
            return "";
        }
        List<String> comments = entry.getValue();
        if (comments == null || comments.size() == 0) {
            return "";
        }

        int maxNum = comments.size();
        Random rand = new Random();
        return comments.get(rand.nextInt(maxNum));
    }


    /**
     * For each topic whose merged click-read question has an answer, that question becomes the
     * topic's only question, replacing any list the server sent.
     */
    private void handleClickReadMergeQuestion(Homework homework) {
        for (Topic topic : homework.topics) {
            if (topic.clickReadMergeQuestion != null && topic.clickReadMergeQuestion.answer != null) {
                topic.questions = new ArrayList<>();
                topic.questions.add(topic.clickReadMergeQuestion);
            }
        }
    }


    //获取作业详情
    public void getHomeWorkInfo() {
        showLoading(null);
        networkManager.getStudentHwInfo(studentHomework.id, new RequestListener<HwInfoResponse>() {
            @Override
            public void onSuccess(HwInfoResponse response) {
                handleClickReadMergeQuestion(response.homework);
                hwInfoResponse = response;
                homework = response.homework;
                studentHomework = response.studentHomework;
                // The manager gets the whole response before checkCompatibility and the download,
                // both of which read from it.
                homeworkManager.setHwInfoResponse(hwInfoResponse);
                if (studentHomework.fullScore == null) {
                    studentHomework.fullScore = 100;
                }
                // Before judging, the suggested score (out of 100) is scaled to this homework's
                // full score and truncated: a suggestion of 85 with a full score of 50 gives 4250
                // / 100 = 42.
                if (studentHomework.status != StudentHomework.STATUS_JUDGED && studentHomework.suggestScore != null) {
                    studentHomework.score = studentHomework.suggestScore.intValue() * studentHomework.fullScore / 100;
                }
                //检测新旧版本
                if (!homeworkManager.checkCompatibility()) {
                    hideLoading();
                    showHintView(R.drawable.img_unsupported_questions, null);
                    return;
                }
                getHomeworkFiles();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
                hideLoading();
                showFailedView(R.drawable.bg_nonenet);
            }
        });
    }

    /**
     * Fetches the given submission, opens it in StudentHwCoverActivityMultiTask with the given
     * next id, and then runs onFinish. The start is posted to the handler so it runs after the
     * callback returns. onFinish also runs on failure, so callers close this screen either way.
     */
    private void gotoStudentHwDetail(long studentHwId, Long nextStudentHwId, Runnable onFinish) {
        showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getStudentHwInfo(studentHwId, new RequestListener<HwInfoResponse>() {
            @Override
            public void onSuccess(HwInfoResponse hwInfoResponse) {
                hideLoading();
                handler.post(() -> StudentHwCoverActivityMultiTask.Start(mActivity, hwInfoResponse.studentHomework, nextStudentHwId));
                if (onFinish != null) {
                    onFinish.run();
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        });

    }

    /**
     * Downloads every file the homework needs and then builds the page even if some downloads
     * failed, warning with a message in that case. The submission and homework are read back from
     * the manager because the download may replace them.
     */
    private void getHomeworkFiles() {
        showProgressView(Utils.getApp().getString(R.string.te_string_id484));
        updateProgressView(0);
        homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener(){
            @Override
            public void onFinish(boolean success, List<BaseException> exceptions) {
                studentHomework = homeworkManager.getStudentHomework();
                homework = homeworkManager.getHomework();
                setCommentScoreData();
                updateView();
                hideProgressView();
                hideLoading();
                if(!success) {
                    showText("部分文件下载失败");
                }
            }
            @Override
            public void onProgress(float percent) {
                updateProgressView(percent);
            }
        });
    }

    /**
     * Prepares per-question scores and local voice comments for status 2 submissions. An answered
     * question with no score but a machine score gets the Bezier score × 20, truncated, so 4.3
     * gives 86, unless a suggested score is present, which wins. The local voice comment file is
     * always deleted and then recopied from the download when the answer has a comment URL, so it
     * matches the server.
     */
    private void setCommentScoreData() {
        // 只处理状态为 2 的作业
        if (homeworkManager.getStudentHomework().status != 2) {
            return;
        }
        List<Question> questions = homeworkManager.getQuestionList();
        for (Question question : questions) {
            //跳过未答题
            if(question.answer==null) {
                continue;
            }
            if(question.answer.score==null && question.answer.machineScore!=null) {
                int score = (int) (homeworkManager.getBezierScore(question.answer.machineScore) * 20.0);
                if (question.answer.suggestScore != null) {
                    score = question.answer.suggestScore;
                }
                question.answer.score = score;
            }
            //删除本地语音评语
            FileUtils.delete(homeworkManager.getLocalAnswerAudioCmtPath(question));
            //本地评语
            if (question.answer != null && StringUtils.isNotEmpty(question.answer.commentUrl)) {
                File file = new File(homeworkManager.getLocalAnswerAudioCmtPath(question));
                CommonUtils.copyFile(homeworkManager.getDownloadSavePath(question.answer.commentUrl), file.getPath());
            }
        }
    }

    /**
     * Inserts the current time in milliseconds before the last dot, so cmt.aac becomes
     * cmt<millis>.aac. The path must contain a dot, since an index of -1 makes insert throw.
     */
    private String getPathWithTimestamp(String path) {
        int separator = path.lastIndexOf(".");
        StringBuilder stringBuilder = new StringBuilder(path);
        return stringBuilder.insert(separator, System.currentTimeMillis()).toString();
    }



    /**
     * Pages the answers of a single question: three audio clips per page for answerType 1, one
     * image per page for 8, and one video player per page for 2.
     */
    class AnswerlistAdapter extends PagerAdapter {

        private View mCurrentView;
        private List<Answer> answerList;
        int currentAnswerType;

        public AnswerlistAdapter(List<Answer> answerList,int currentAnswerType) {
            this.answerList = answerList;
            this.currentAnswerType = currentAnswerType;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the page the pager reports as current.
            mCurrentView = (View) object;
        }

        @Override
        public void destroyItem(final ViewGroup view, final int position, final Object object) {
            View foregroundView = (View) object;
            VideoView videoView = foregroundView.findViewById(R.id.hw_cover_answers_videoView);
            videoView.releasePlayer();
            videoViewList.remove(videoView);
            view.removeView(foregroundView);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
            // reusing the old ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            if (currentAnswerType == 1) {
                // Ceiling of size / 3: 7 clips give (7 + 2) / 3 = 3 pages, 3 clips give 1, and 0 give 0.
                return (answerList.size() + 2) / 3;
            }
            // Image and video answers get one page each.
            return answerList.size();
        }


        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }


        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(final ViewGroup view, final int position) {

            View layoutView = LayoutInflater.from(mActivity).inflate(R.layout.te_item_answer_preview, null);
            if (currentAnswerType == 1) {
                layoutView.findViewById(R.id.hw_cover_answers_videoView).setVisibility(View.GONE);
                layoutView.findViewById(R.id.hw_cover_micro_answers_coverImg).setVisibility(View.GONE);
                layoutView.findViewById(R.id.mirco_answers_audio).setVisibility(View.VISIBLE);
                LengthAudioView lengthAudioView1 = layoutView.findViewById(R.id.hw_cover_micro_audio1);
                LengthAudioView lengthAudioView2 = layoutView.findViewById(R.id.hw_cover_micro_audio2);
                LengthAudioView lengthAudioView3 = layoutView.findViewById(R.id.hw_cover_micro_audio3);
                lengthAudioView1.setVisibility(View.VISIBLE);
                // Page n shows answers 3n, 3n+1 and 3n+2, hiding the slots past the end: with 7
                // clips, page 2 shows only answer 6.
                lengthAudioView1.init(homeworkManager.getDownloadSavePath(answerList.get(position*3).mediaUrl));
                if(position*3 + 1 < answerList.size()) {
                    lengthAudioView2.setVisibility(View.VISIBLE);
                    lengthAudioView2.init(homeworkManager.getDownloadSavePath(answerList.get(position * 3 + 1).mediaUrl));
                } else {
                    lengthAudioView2.setVisibility(View.GONE);
                }
                if(position*3 + 2 < answerList.size()) {
                    lengthAudioView3.setVisibility(View.VISIBLE);
                    lengthAudioView3.init(homeworkManager.getDownloadSavePath(answerList.get(position * 3 + 2).mediaUrl));
                } else {
                    lengthAudioView3.setVisibility(View.GONE);
                }
            } else if (currentAnswerType == 8) {
                layoutView.findViewById(R.id.hw_cover_answers_videoView).setVisibility(View.GONE);
                layoutView.findViewById(R.id.hw_cover_micro_answers_coverImg).setVisibility(View.VISIBLE);
                layoutView.findViewById(R.id.mirco_answers_audio).setVisibility(View.GONE);
                ImageView answerImg = layoutView.findViewById(R.id.hw_cover_micro_answers_coverImg);
                // The tap preview gets every answer image, starting at this page's, so the teacher
                // can swipe through all of them.
                List<String> urls = new ArrayList<>();
                for (int i = 0;i < answerList.size();i++) {
                    urls.add(homeworkManager.getDownloadSavePath(answerList.get(i).mediaUrl));
                }
                ImageManager.GetInstance().displayLocalImage(StudentHwCoverActivity.this,homeworkManager.getDownloadSavePath(answerList.get(position).mediaUrl), answerImg);
                answerImg.setOnClickListener(v -> ImagePreviewDialog.start(StudentHwCoverActivity.this, urls,position));
            } else if (currentAnswerType == 2) {
                layoutView.findViewById(R.id.hw_cover_answers_videoView).setVisibility(View.VISIBLE);
                layoutView.findViewById(R.id.hw_cover_micro_answers_coverImg).setVisibility(View.GONE);
                layoutView.findViewById(R.id.mirco_answers_audio).setVisibility(View.GONE);
                VideoView videoView = layoutView.findViewById(R.id.hw_cover_answers_videoView);
                // Each player is recorded once so onDestroy and destroyItem can release it.
                if (!videoViewList.contains(videoView)) {
                    videoViewList.add(videoView);
                }
                // Only page 0 autoplays, and it becomes the activity's videoView if none is set,
                // which is why updateView clears videoView first for this type; later pages start
                // from onPageSelected.
                if (position == 0) {
                    updateCoverVideoView(videoView, homeworkManager.getDownloadSavePath(answerList.get(position).mediaUrl), true);
                    if (StudentHwCoverActivity.this.videoView == null) {
                        StudentHwCoverActivity.this.videoView = videoView;
                    }
                } else {
                    updateCoverVideoView(videoView, homeworkManager.getDownloadSavePath(answerList.get(position).mediaUrl),false);
                }
                // The tag lets onPageSelected find this page's player with findViewWithTag.
                layoutView.setTag(VIEWPAGER_ITEM + position);
            }

            view.addView(layoutView);
            return layoutView;
        }
    }
}
