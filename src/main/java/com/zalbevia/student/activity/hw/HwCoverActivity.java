/*
 * Shows the cover screen for one student homework and lets the student start or review it, share
 * it, open its detail page and see the class ranking. onCreate binds every view through the init
 * methods, then updateView fills them from the inherited homework, studentHomework and
 * homeworkManager state, chosen by studentHomework.status, homework.type and studentHomework.mode.
 * Dubbing and recording types embed a video player whose fullscreen state lives in isFullScreen
 * and isVideoVertical; the back key, orientation changes and the player's own buttons all switch
 * it through the same restore and fullscreen helpers. An event-bus handler confirms a finished
 * share with the server and shows the credit earned.
 */
package com.zalbevia.student.activity.hw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.TeacherListActivity;
import com.zalbevia.student.adapter.hw.HwCoverRankingAdapter;
import com.zalbevia.student.adapter.hw.HwImageAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.MediaData;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.StudentHomeworkBrief;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DensityUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.TeacherSpeakView;
import com.zalbevia.student.view.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Its views are bound once in initView and then filled by updateView, so every update method
 * assumes the matching init method has already run.
 */
public class HwCoverActivity extends HwBaseActivity {

    private static final String TAG = "HwCoverActivity";

    // 作业信息UI
    private ImageView hwInfoImageView;
    private ImageView hwInfoTypeImageView;
    private ImageView hwInfoPlayImageView;
    private TextView hwInfoTitleTextView;

    // 作业信息UI
    private View hwInfoImgContainer;
    // 视频
    private VideoView hwInfoVideoView;
    private View hwInfoImageViewLayout;
    private GridView hwInfoImageGridView; // 多图展示
    /**
     * True while the embedded video fills the window; set only by fullVideoView and cleared only
     * by restoreVideoView, and read by the back key and orientation handling to choose what to do
     * next.
     */
    private boolean isFullScreen;
    /**
     * True when the video is taller than it is wide after rotation is taken into account; decided
     * once in initVideoView and it picks between the in-page fullscreen toggle and the
     * orientation-driven fullscreen.
     */
    private boolean isVideoVertical;
    // 得分
    private View hwScoreContainer;
    private TextView hwScoreTextView; // 分数
    private TextView hwNoScoreTextView; // 未评分
    private TextView hwScoreFenTextView; // 分
    private RatingBar hwScoreRatingBar; // 星级
    private TextView hwScoreTipTextView; // 评分提示
    private ImageView hwScoreCommentImageView;
    private ImageView hwGoodImageView;

    //老师评语
    private TeacherSpeakView hwTeacherContentTsv;
    private TextView hwDetailBtn;

    //分享
    private View hwShareContainer;
    private TextView hwCreditTextView;
    private View sendTeacherContainer;

    // 分享渠道
    private View shareWxTimeLineContainer;
    private View shareWxFriendsContainer;
    private View shareDouyinContainer;

    // 排名
    private View rankContainer;
    private ListView rankListView;
    private ImageView noRankImageView;

    // 开始作业
    private RelativeLayout startBtnContainer;
    private TextView startHwTextView;

    private ImageView hwcoverStatusTagImageView;
    private ScrollView scrollView;
    /**
     * Starts with an empty list; updateRankView refills it from
     * studentHomework.finishedStudentsRanking each time it runs.
     */
    private HwCoverRankingAdapter hwCoverRankingAdapter;
    private TextView hwShareCreditTextView;

    /**
     * Builds the launch intent with both homework objects and asks every HwCoverActivity still in
     * the stack to finish before starting the new one, so that at most one cover screen stays
     * open.
     */
    public static void Start(Context con, StudentHomework studentHomework, Homework homework) {
        Intent intent = GetHomeworkIntent(con, HwCoverActivity.class, studentHomework, homework);
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (Activity activity : activityList) {
            if (activity instanceof HwCoverActivity) {
                activity.finish();
            }
        }
        con.startActivity(intent);
    }

    /**
     * Runs when a share reports success: it confirms the share for the current student homework
     * with the server, then shows the credit carried in the event.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess event) {
        if (event == null) {
            return;
        }
        // The id is read from homeworkManager at the moment the event arrives, so the confirmation
        // goes to whichever homework this screen is showing.
        final long studentHwId = homeworkManager.getStudentHomework().id;
        Log.i(TAG, "onEventMainThread -> studentHwId: " + studentHwId + ", event: " + event);
        // The confirmation response is only logged; failures go to the shared network failure
        // handler, and neither result changes the screen.
        NetworkManager.getInstance().getHwShareConfirm(studentHwId, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(final ShareInfoResponse response) {
                Log.i(TAG, "onSuccess -> Thread: " + Thread.currentThread() + ", response: " + response);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                NetworkManager.getInstance().handleNetworkFailure(e, throwable);
            }
        });
        // The event payload is cast to Integer, so a ShareSuccess that carries credit data must
        // hold an Integer.
        if (event != null && event.getData() != null) {
            showShareCreditText((Integer) event.getData());
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent event) {
    }

    /**
     * Stops the inherited animation once media playback ends, so the animation does not outlive
     * the sound.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        animManager.stopAnim();
    }

    /**
     * Sets up the screen only when no tab jump is pending; if checkGotoTabFlag returns true, the
     * method returns before any layout is set and none of the fields below are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 处理跳tab
        if(checkGotoTabFlag())
            return;
        // Keeps the display awake while the cover, and any video on it, stays in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hwcover);
        initView();
        // For homework this client cannot handle, a hint image replaces the content; the scroll
        // view stays GONE because only updateView makes it visible.
        if (!homeworkManager.checkCompatibility()) {
            showHintView(R.drawable.img_unsupported_questions, null);
        } else {
            updateView();
            Log.d(TAG, "HOMEWORKID: " + homeworkManager.getHomework().id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stops any audio that was playing, such as a teacher's voice comment, when the screen leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mediaManager.stopPlayAudio();
    }

    /**
     * Releases the video player before the base teardown runs; the null check covers destruction
     * after an early return in onCreate, when the view was never bound.
     */
    @Override
    public void onDestroy() {
        if (hwInfoVideoView != null) {
            hwInfoVideoView.releasePlayer();
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy...");
    }

    /**
     * Always consumes the back key and hands it to videoBackEvent, which decides whether to leave
     * fullscreen, rotate back or close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            videoBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the video layout in step with the device: turning to landscape enters fullscreen and
     * turning back to portrait leaves it. The isFullScreen checks stop either helper from running
     * twice for the same state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources, which already hold the new
        // configuration at this point.
        int screenOrientation = this.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isFullScreen) {
                fullVideoView();
            }
        } else if (isFullScreen) {
            restoreVideoView();
        }
    }

    /**
     * Binds the views in screen order; the scroll view starts hidden so that nothing shows until
     * updateView has filled it.
     */
    private void initView() {
        scrollView = findViewById(R.id.hwcover_scroll);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVisibility(View.GONE);
        initHeaderView();
        initHwInfoView();
        initHwScoreView();
        initHwTeacherView();
        initShareView();
        initRankView();
        initStartHwView();
    }

    private void initHeaderView() {
        findViewById(R.id.header).setBackgroundResource(R.drawable.bg_gradient_red);
        addBackBtn();
    }

    private void initHwInfoView() {
        hwcoverStatusTagImageView = findViewById(R.id.hwcover_statustag_img);
        hwInfoTypeImageView = findViewById(R.id.hwcover_info_typeimg);
        hwInfoTitleTextView = findViewById(R.id.hwcover_info_titletext);
        hwInfoImgContainer = findViewById(R.id.hwcover_info_img_container);
        hwInfoVideoView = findViewById(R.id.hwcover_info_videoView);
        hwInfoImageViewLayout = findViewById(R.id.hwcover_info_imgLayout);
        hwInfoImageView = findViewById(R.id.hwcover_info_img);
        hwInfoPlayImageView = findViewById(R.id.hwcover_info_playimg);
        hwInfoImageGridView = (GridView) findViewById(R.id.hwcover_info_img_gridview);
    }

    private void initHwScoreView() {
        hwScoreContainer = findViewById(R.id.hwcover_score_container);
        hwGoodImageView = findViewById(R.id.hwcover_good_img);
        hwScoreTextView = findViewById(R.id.hwcover_score_text);
        hwNoScoreTextView = findViewById(R.id.hwcover_score_noscore);
        hwScoreFenTextView = findViewById(R.id.hwcover_score_fen);
        hwScoreRatingBar = findViewById(R.id.hwcover_score_rating);
        hwScoreTipTextView = findViewById(R.id.hwcover_score_tip);
        hwScoreCommentImageView = findViewById(R.id.hwcover_score_comment_img);
    }

    /**
     * Underlines the detail link by setting its paint flags directly instead of using a styled
     * string.
     */
    private void initHwTeacherView() {
        hwTeacherContentTsv = findViewById(R.id.hw_teacher_content_tsv);
        hwDetailBtn = findViewById(R.id.hwcover_detail_btn);
        hwDetailBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        hwDetailBtn.getPaint().setAntiAlias(true);
        // When this global setting is on, the link is detached from its parent, so the later
        // visibility and click changes in updateHwScoreView have no visible effect.
        if (GlobalSettingManager.isMeiYu()) {
            ((ViewGroup) hwDetailBtn.getParent()).removeView(hwDetailBtn);
        }
    }

    /**
     * Binds the share entries and their click actions, and shows the credit a share would earn. It
     * reads studentHomework and homework, so it can only run after those inherited fields are set.
     */
    @Override
    public void initShareView() {
        hwShareContainer = findViewById(R.id.hwcover_share_container);
        hwCreditTextView = findViewById(R.id.hwcover_credit_text);
        hwShareCreditTextView = findViewById(R.id.hwcover_share_credit_text);
        sendTeacherContainer = findViewById(R.id.hwcover_shareteacher_container);
        shareWxTimeLineContainer = findViewById(R.id.hwcover_sharetimeline_container);
        shareWxFriendsContainer = findViewById(R.id.hwcover_sharefriends_container);
        shareDouyinContainer = findViewById(R.id.hwcover_sharedouyin_container);
        // Opens the teacher list for this homework; this entry's visibility is decided later in
        // updateShareView.
        sendTeacherContainer.setOnClickListener(v -> TeacherListActivity.Start(HwCoverActivity.this, studentHomework));
        // Each share entry re-reads the student homework id from homeworkManager at click time
        // instead of keeping the id from setup time.
        shareWxTimeLineContainer.setOnClickListener(v -> {
            Log.i(TAG, "initShareView -> WxTimeline studentHwId: " + homeworkManager.getStudentHomework().id);
            shareHwTo(homeworkManager.getStudentHomework().id, ShareUtils.ShareType.WxTimeline);
        });
        shareWxFriendsContainer.setOnClickListener(v -> {
            Log.i(TAG, "initShareView -> WxFriends studentHwId: " + homeworkManager.getStudentHomework().id);
            shareHwTo(homeworkManager.getStudentHomework().id, ShareUtils.ShareType.WxFriends);
        });
        shareDouyinContainer.setOnClickListener(v -> {
        });

        // The credit line appears only for a non-negative shareCredit and a non-blank credit name;
        // otherwise it is INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (studentHomework.shareCredit >= 0 && StringUtils.isNotBlank(homework.creditName)) {
            String studentHwCredits = "" + studentHomework.shareCredit;
            String creditText = String.format(Utils.getApp().getString(R.string.st_string_id457), studentHwCredits, homework.creditName);
            // Colours the first place the credit number appears in the formatted text. For
            // example, a shareCredit of 15 gives "15", which is coloured from its first index to
            // that index plus 2.
            SpannableString creditString
                    = ViewUtils.getColorStringWithIndex(creditText, getResources().getColor(R.color.yellow_d), creditText.indexOf(studentHwCredits), creditText.indexOf(studentHwCredits) + studentHwCredits.length());
            hwShareCreditTextView.setText(creditString);
            hwShareCreditTextView.setVisibility(View.VISIBLE);
        } else {
            hwShareCreditTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the ranking list with an empty adapter; rows are added later by updateRankView.
     */
    private void initRankView() {
        rankContainer = findViewById(R.id.hwcover_rank_container);
        rankListView = findViewById(R.id.hwcover_rank_listview);
        // Returning true for ACTION_MOVE consumes drag events, so the list never scrolls on its
        // own; combined with the full-height sizing in updateRankView, the outer ScrollView
        // scrolls the whole list.
        rankListView.setOnTouchListener((v, event) -> (event.getAction() == MotionEvent.ACTION_MOVE));
        hwCoverRankingAdapter = new HwCoverRankingAdapter(this, R.layout.item_ranking, new ArrayList<>());
        rankListView.setAdapter(hwCoverRankingAdapter);
        // Tapping a ranked student either shows a notice when studentHomework.mode is 1, or opens
        // that student's detail page in the web view; without a detail URL another notice is
        // shown.
        rankListView.setOnItemClickListener((parent, view, position, id) -> {
            if (studentHomework != null && studentHomework.mode == 1) {
                showText(Utils.getApp().getString(R.string.st_string_id458));
            } else {
                StudentHomeworkBrief studentHwItem = hwCoverRankingAdapter.getItem(position);
                if (studentHwItem.detailPageUrl != null) {
                    LexueWebViewActivity.Start(view.getContext(), studentHwItem.detailPageUrl, GlobalSettingManager.getOrgName());
                } else {
                    showText(Utils.getApp().getString(R.string.st_string_id460));
                }
            }
        });
        noRankImageView = findViewById(R.id.hwcover_rank_norank);
    }

    /**
     * The single start button hands off to homeworkManager.doOrSeeHw, which decides whether to do
     * or review the homework.
     */
    private void initStartHwView() {
        startHwTextView = findViewById(R.id.hwcover_start_btn);
        startBtnContainer = findViewById(R.id.hwcover_start_btn_container);
        startHwTextView.setOnClickListener(v -> {
            homeworkManager.doOrSeeHw(HwCoverActivity.this);
        });
    }

    /**
     * Fills the whole screen from the current homework data. The topic must be selected first,
     * because updateHwInfoView and initVideoView read homeworkManager.getCurrentTopic.
     */
    private void updateView() {
        // Selects the first topic only when the homework has topics; otherwise the current topic
        // stays unset and the cover falls back to defaults.
        if (!DataUtils.isListEmpty(homeworkManager.getHomework().topics))
            homeworkManager.gotoTopic(0, true);
        scrollView.setVisibility(View.VISIBLE);
        updateScrollView();
        updateHeaderView();
        updateHwInfoView();
        // Sections are picked by status: 1 shows the info image and teacher notes; 2 shows score
        // and sharing; 3 shows score, teacher comment and sharing. Any other status shows none of
        // these sections.
        if (studentHomework.status == 1) {
            hwInfoImgContainer.setVisibility(View.VISIBLE);
            updateHwTeacherView();
        } else if (studentHomework.status == 2) {
            hwInfoImgContainer.setVisibility(View.GONE);
            updateHwScoreView();
            updateShareView();
        } else if (studentHomework.status == 3) {
            hwInfoImgContainer.setVisibility(View.GONE);
            updateHwScoreView();
            updateHwTeacherView();
            updateShareView();
        }
        // The ranking appears only when the homework config exists and its showOther flag is 1; in
        // every other case the whole ranking block is GONE.
        if (homework.hwConfig != null && homework.hwConfig.showOther == 1) {
            updateRankView();
        } else {
            rankContainer.setVisibility(View.GONE);
        }
        // The start button is shown for every status, with text chosen by updateStartHwView.
        updateStartHwView();
    }

    private void updateHeaderView() {
        setTitle(homeworkManager.getHomeworkTypeName());
    }

    /**
     * Sets the title, type icon, cover picture and status tag for the homework type. Types 4 and 5
     * swap the cover image for the video player when status is 1, and type 3 can show one or
     * several topic images instead.
     */
    private void updateHwInfoView() {
        byte homeworkType = homework.type;
        if (studentHomework.title != null) {
            hwInfoTitleTextView.setText(studentHomework.title);
        }
        // Each group of type codes maps to a background and type icon; a type code not listed here
        // keeps the layout's default images.
        if (homeworkType == 1 || homeworkType == 10 || homeworkType == 9) {
            hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
            hwInfoTypeImageView.setImageResource(R.drawable.ic_gendu);
            hwInfoPlayImageView.setVisibility(View.GONE);
        } else if (homeworkType == 6) {
            hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
            hwInfoTypeImageView.setImageResource(R.drawable.ic_clickread);
            hwInfoPlayImageView.setVisibility(View.GONE);
        } else if (homeworkType == 4) {
            // 配音
            hwInfoTypeImageView.setImageResource(R.drawable.ic_peiyin);
            hwInfoImageViewLayout.setVisibility(View.GONE);
            // The player is set up and starts playing only for status 1; for other statuses the
            // image layout is hidden and the player keeps its layout visibility.
            if (studentHomework.status == 1) {
                hwInfoVideoView.setVisibility(View.VISIBLE);
                initVideoView();
            }
        } else if (homeworkType == 5) {
            // 录制
            hwInfoTypeImageView.setImageResource(R.drawable.ic_luzhi);
            hwInfoImageViewLayout.setVisibility(View.GONE);
            if (studentHomework.status == 1) {
                hwInfoVideoView.setVisibility(View.VISIBLE);
                initVideoView();
            }
        } else if (homeworkType == 11) {
            hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
            hwInfoTypeImageView.setImageResource(R.drawable.ic_choice);
            hwInfoPlayImageView.setVisibility(View.GONE);
        } else if (homeworkType == 16) {
            hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
            hwInfoTypeImageView.setImageResource(R.drawable.icon_culling_b);
            hwInfoPlayImageView.setVisibility(View.GONE);
        } else if (homeworkType == 3) {
            // 背诵
            hwInfoImageView.setImageResource(R.drawable.bg_recite_topic);
            hwInfoTypeImageView.setImageResource(R.drawable.ic_luzhi);
            hwInfoPlayImageView.setVisibility(View.GONE);
            // Relies on updateView having selected the first topic; with no current topic, the
            // reciting cover keeps only its default background.
            Topic topic = homeworkManager.getCurrentTopic();
            if (topic != null) {
                if (topic.topicContents != null && topic.topicContents.contents != null) {
                    List<String> hwCoverImgList = new ArrayList<>();
                    // With more than one content item, the images go into the grid. Items without
                    // an image URL are skipped, so the grid can hold fewer images than there are
                    // contents.
                    if(topic.topicContents.contents.size() > 1){
                        hwInfoImageViewLayout.setVisibility(View.GONE);
                        hwInfoImageGridView.setVisibility(View.VISIBLE);
                        // Each path comes from homeworkManager.getDownloadSavePath, so the grid
                        // shows locally saved copies.
                        for (TopicContent content : topic.topicContents.contents){
                            if(content.imageUrl != null){
                                hwCoverImgList.add(homeworkManager.getDownloadSavePath(content.imageUrl));
                            }
                        }
                        HwImageAdapter hwImageAdapter = new HwImageAdapter(this, R.layout.item_hwcover_img, hwCoverImgList);
                        // The preview opens at the tapped position; the adapter was built from the
                        // same filtered list, so each position points to the image that was
                        // tapped.
                        hwInfoImageGridView.setOnItemClickListener((parent, view, position, id) -> ImagePreviewDialog.start(mActivity, hwCoverImgList, position));
                        hwInfoImageGridView.setAdapter(hwImageAdapter);
                    } else if(topic.topicContents.contents.size() == 1){
                        hwInfoImageViewLayout.setVisibility(View.VISIBLE);
                        hwInfoImageGridView.setVisibility(View.GONE);
                        TopicContent topicContent = topic.topicContents.contents.get(0);
                        if (topicContent.imageUrl != null && StringUtils.isNotEmpty(homeworkManager.getDownloadSavePath(topicContent.imageUrl))) {
                            hwCoverImgList.add(homeworkManager.getDownloadSavePath(topicContent.imageUrl));
                            hwInfoImageView.setOnClickListener(v -> {
                                ImagePreviewDialog.start(mActivity, hwCoverImgList);
                            });
                        }
                    }
                }
            }
        } else if (homeworkType == 13 || homeworkType == 19) {
            hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
            hwInfoTypeImageView.setImageResource(R.drawable.ic_miniclass);
            hwInfoPlayImageView.setVisibility(View.GONE);
        }
        // Mode 1 overrides the type icon chosen above for every homework type and hides the play
        // icon.
        if (studentHomework.mode == 1) {
            hwInfoTypeImageView.setImageResource(R.drawable.ic_trainear);
            hwInfoPlayImageView.setVisibility(View.GONE);
        }
        // A cover URL always wins and is loaded from its saved path; without one, only types 4 and
        // 5 fall back to the first frame of the topic video, and other types keep the drawable set
        // above.
        if (homework.coverUrl != null) {
            ImageManager.GetInstance().displayLocalImage(getApplicationContext(), homeworkManager.getDownloadSavePath(homework.coverUrl), hwInfoImageView);
        } else {
            if (homeworkType == 4 || homeworkType == 5) {
                Topic topic = homeworkManager.getCurrentTopic();
                if (topic != null && topic.mediaUrl != null) {
                    // If the frame cannot be read, the bitmap is null and the current image is
                    // left unchanged.
                    Bitmap bitmap = MediaManager.getFirstVideoFrame(homeworkManager.getDownloadSavePath(topic.mediaUrl));
                    if (bitmap != null) {
                        hwInfoImageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
        // The status tag image is shown only for status 1.
        if (studentHomework.status == 1) {
            hwcoverStatusTagImageView.setVisibility(View.VISIBLE);
        } else {
            hwcoverStatusTagImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the embedded player for the current topic's video, decides whether the video is
     * vertical, then starts playback from the beginning.
     */
    private void initVideoView() {
        // The path stays empty when there is no current topic, and that empty path is passed on to
        // the media helpers and the player.
        String playerPath = "";
        Topic topic = homeworkManager.getCurrentTopic();
        if (topic != null) {
            playerPath = homeworkManager.getDownloadSavePath(topic.mediaUrl);
        }
        // The size is read from the saved file. A zero or negative width or height leaves
        // isVideoVertical at its previous value, which is false on first use.
        Pair<Float, Float> videoWidthAndHeight = MediaManager.getVideoWidthAndHeight(playerPath);
        float width = videoWidthAndHeight.first;
        float height = videoWidthAndHeight.second;
        if (height > 0 && width > 0) {
            int videoRotation = MediaManager.getVideoRotation(playerPath);
            // A rotation of 90 or 270 swaps width and height, so such a clip counts as vertical
            // whatever its stored size. Otherwise a 1280x720 clip is horizontal, while 720x1280,
            // and also a square clip, count as vertical.
            if (videoRotation == 90 || videoRotation == 270) {
                // 横竖反转
                isVideoVertical = true;
            } else {
                isVideoVertical = width > height ? false : true;
            }
        }
        hwInfoVideoView.setBackgroundResource(R.drawable.bg_black_10);
        hwInfoVideoView.getFooter().setBackgroundResource(R.drawable.img_playermask_horizontal);
        // The player title falls back to a fixed string resource when homework.info is empty or
        // null.
        hwInfoVideoView.setData(playerPath, StringUtils.isNotEmpty(homework.info) ? homework.info : Utils.getApp().getString(R.string.st_string_id93));
        hwInfoVideoView.setSurfaceVisible(View.VISIBLE);
        // Resets the saved position so playback always starts at 0 instead of resuming.
        hwInfoVideoView.playerPosition = 0;
        hwInfoVideoView.startPlayVideo();
        hwInfoVideoView.setBackBtnListener(v -> videoBackEvent());
        // Vertical videos get an in-page fullscreen toggle; horizontal videos get no toggle here
        // and enter fullscreen only through onConfigurationChanged when the device turns to
        // landscape.
        if (isVideoVertical) {
            hwInfoVideoView.setFullScreenListener(v -> {
                if (isFullScreen) {
                    restoreVideoView();
                } else {
                    fullVideoView();
                }
            });
        } else {
            // 横屏视频
            hwInfoVideoView.setSurfaceViewRadius(DensityUtils.dip2px(HwCoverActivity.this, 10));
        }
    }

    /**
     * Leaves fullscreen: clears isFullScreen, removes the window fullscreen and no-limits flags,
     * hides the player header and restores the small-player mask, background and, for vertical
     * videos, the 10 dp rounded corners.
     */
    private void restoreVideoView() {
        isFullScreen = false;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is removed by masking it out of the current attributes, which leaves
        // every other window flag as it was.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        hwInfoVideoView.forbidHeadView(true);
        hwInfoVideoView.headerView.setVisibility(View.GONE);
        hwInfoVideoView.getFooter().setBackgroundResource(R.drawable.img_playermask_horizontal);
        hwInfoVideoView.setBackgroundResource(R.drawable.bg_black_10);
        if (isVideoVertical) {
            hwInfoVideoView.setSurfaceViewRadius(DensityUtils.dip2px(HwCoverActivity.this, 10));
        }
        hwInfoVideoView.setFullScreen(false);
    }

    /**
     * Enters fullscreen; it mirrors restoreVideoView step for step. The header is shown, the
     * vertical mask and a black background are applied, and vertical videos lose their rounded
     * corners.
     */
    private void fullVideoView() {
        isFullScreen = true;
        // Passing the same value as both the flags and the mask sets only FLAG_FULLSCREEN and
        // leaves the other window flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hwInfoVideoView.forbidHeadView(false);
        hwInfoVideoView.headerView.setVisibility(View.VISIBLE);
        hwInfoVideoView.getFooter().setBackgroundResource(R.drawable.img_playermask_vertical);
        hwInfoVideoView.setBackgroundResource(R.color.black_e);
        if (isVideoVertical) {
            hwInfoVideoView.setSurfaceViewRadius(DensityUtils.dip2px(HwCoverActivity.this, 0));
        }
        hwInfoVideoView.setFullScreen(true);
    }

    /**
     * Handles back from the player's back button and the hardware back key. Outside fullscreen it
     * closes the screen. In fullscreen a vertical video returns to the small player, and a
     * horizontal video in landscape first asks for portrait.
     */
    private void videoBackEvent() {
        if (isFullScreen) {
            if (isVideoVertical) {
                restoreVideoView();
            } else {
                int screenOrientation = HwCoverActivity.this.getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Requesting portrait changes the orientation; once that change reaches
                    // onConfigurationChanged, restoreVideoView runs there, so it is not called
                    // here.
                    HwCoverActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // A horizontal video that is fullscreen while the device is already in
                    // portrait has no rotation to undo, so back closes the screen.
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Shows the score block and detail link, then fills the block by
     * homework.studentScoreShowType: 1 shows the number with stars, 2 shows a grade image. Any
     * other show type leaves only the container and link visible.
     */
    private void updateHwScoreView() {
        hwScoreContainer.setVisibility(View.VISIBLE);
        // The detail link re-reads both homework objects from homeworkManager when it is clicked.
        hwDetailBtn.setVisibility(View.VISIBLE);
        hwDetailBtn.setOnClickListener(v -> HwDetailActivity.Start(HwCoverActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework()));
        if (homework.studentScoreShowType == 1) {
            // For status 2 the suggested score is shown when present; without one, the "no score"
            // text is shown, and the tip text appears in both cases.
            if (studentHomework.status == 2) {
                //作业完成 显示得分和分制
                if (studentHomework.suggestScore != null) {
                    hwScoreTextView.setVisibility(View.VISIBLE);
                    hwScoreTextView.setText("" + studentHomework.suggestScore);
                    hwScoreFenTextView.setVisibility(View.VISIBLE);
                } else {
                    hwNoScoreTextView.setVisibility(View.VISIBLE);
                }
                hwScoreTipTextView.setVisibility(View.VISIBLE);
            } else if (studentHomework.status == 3) {
                //已评分
                hwScoreTextView.setVisibility(View.VISIBLE);
                hwScoreTextView.setText("" + studentHomework.score);
                hwScoreRatingBar.setVisibility(View.VISIBLE);
                hwScoreRatingBar.setIsIndicator(true);
                // Uses one star per 20 points, with integer division: a fullScore of 100 gives 5
                // stars and a fullScore of 50 gives 2.
                hwScoreRatingBar.setNumStars(studentHomework.fullScore.intValue() / 20);
                if (studentHomework.score == null) {
                    hwScoreRatingBar.setRating(0);
                } else {
                    // Fills stars at 20 points each, in floating point: a score of 87 gives a
                    // rating of 4.35 out of the star count.
                    hwScoreRatingBar.setRating(studentHomework.score.intValue() / 20.00f);
                }
                // The medal image is shown only when medalType is present and equal to 1.
                if (studentHomework.medalType != null && studentHomework.medalType.byteValue() == 1) {
                    hwGoodImageView.setVisibility(View.VISIBLE);
                }
            }
        } else if (homework.studentScoreShowType == 2) {
            //等级
            if (studentHomework.status == 2) {
                //作业完成显示得分
                if (studentHomework.suggestScore != null) {
                    // The score is compared with the thresholds in ascending order and the first
                    // bound it falls below picks the image; this reads indexes 0 to 3, so the list
                    // needs at least four entries. With thresholds 60, 70, 80, 90, a score of 85
                    // fails the first three checks and is below 90, so it shows img_amazing.
                    hwScoreCommentImageView.setVisibility(View.VISIBLE);
                    List<Integer> commentThresholds = homework.studentScoreCommentThresholds;
                    if (studentHomework.suggestScore < commentThresholds.get(0)) {
                        hwScoreCommentImageView.setImageResource(R.drawable.img_good);
                    } else if (studentHomework.suggestScore < commentThresholds.get(1)) {
                        hwScoreCommentImageView.setImageResource(R.drawable.img_great);
                    } else if (studentHomework.suggestScore < commentThresholds.get(2)) {
                        hwScoreCommentImageView.setImageResource(R.drawable.img_excellent);
                    } else if (studentHomework.suggestScore < commentThresholds.get(3)) {
                        hwScoreCommentImageView.setImageResource(R.drawable.img_amazing);
                    } else {
                        hwScoreCommentImageView.setImageResource(R.drawable.img_perfect);
                    }
                } else {
                    hwNoScoreTextView.setVisibility(View.VISIBLE);
                    hwScoreTipTextView.setVisibility(View.VISIBLE);
                }
            } else if (studentHomework.status == 3) {
                // Status 3 grades the final score with the same threshold ladder that status 2
                // uses for the suggested score.
                hwScoreCommentImageView.setVisibility(View.VISIBLE);
                List<Integer> commentThresholds = homework.studentScoreCommentThresholds;
                if (studentHomework.score < commentThresholds.get(0)) {
                    hwScoreCommentImageView.setImageResource(R.drawable.img_good);
                } else if (studentHomework.score < commentThresholds.get(1)) {
                    hwScoreCommentImageView.setImageResource(R.drawable.img_great);
                } else if (studentHomework.score < commentThresholds.get(2)) {
                    hwScoreCommentImageView.setImageResource(R.drawable.img_excellent);
                } else if (studentHomework.score < commentThresholds.get(3)) {
                    hwScoreCommentImageView.setImageResource(R.drawable.img_amazing);
                } else {
                    hwScoreCommentImageView.setImageResource(R.drawable.img_perfect);
                }
                if (studentHomework.medalType != null && studentHomework.medalType.byteValue() == 1) {
                    // With a grade image, the medal is moved from beside the score to the grade
                    // image's right edge. The -22 dp top margin lifts it so it overlaps the
                    // image's top.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hwGoodImageView.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.hwcover_score_comment_img);
                    layoutParams.rightMargin = ViewUtils.dp2px(mActivity, 18);
                    layoutParams.topMargin = ViewUtils.dp2px(mActivity, -22);
                    hwGoodImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the teacher note box: for status 1 from the homework's audio descriptions and hwDesc,
     * for status 3 from the student's audio comments and comment. It is hidden when no teacher is
     * set on the student homework.
     */
    private void updateHwTeacherView() {
        if (homeworkManager.getStudentHomework().teacher == null) {
            hwTeacherContentTsv.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder style = new SpannableStringBuilder();
        List<String> audioList = new ArrayList<>();
        String name = homeworkManager.getStudentHomework().teacher.name + ":  ";
        style.append(Html.fromHtml("<b>" + name + "</b>"));
        // Status 1 passes teacher with the homework's own description, while status 3 passes
        // judgedTeacher with the student's comment. For any other status this branch leaves the
        // box in its layout state.
        if (studentHomework.status == 1) {
            List<MediaData> audioDescDataList = homework.audioDescDataList;
            if (audioDescDataList != null && audioDescDataList.size() > 0) {
                for (MediaData md : audioDescDataList) {
                    if (StringUtils.isNotEmpty(md.mediaUrl)) {
                        audioList.add(homeworkManager.getDownloadSavePath(md.mediaUrl));
                    }
                }
            }
            // The box is hidden only when no entry has a media URL and the text is empty or null;
            // audio alone or text alone is enough to show it.
            if (audioList.size() <= 0 && !StringUtils.isNotEmpty(homework.hwDesc)) {
                hwTeacherContentTsv.setVisibility(View.GONE);
            } else {
                hwTeacherContentTsv.setVisibility(View.VISIBLE);
                hwTeacherContentTsv.updateByData(homeworkManager.getStudentHomework().teacher, audioList, homework.hwDesc);
            }
        } else if (studentHomework.status == 3) {
            // Entries with an empty or null media URL are skipped, so audioList holds only saved
            // paths that can be played.
            List<MediaData> audioCmtDataList = studentHomework.audioCmtDataList;
            if (audioCmtDataList != null && audioCmtDataList.size() > 0) {
                for (MediaData md : audioCmtDataList) {
                    if (StringUtils.isNotEmpty(md.mediaUrl)) {
                        audioList.add(homeworkManager.getDownloadSavePath(md.mediaUrl));
                    }
                }
            }
            if (audioList.size() <= 0 && !StringUtils.isNotEmpty(studentHomework.comment)) {
                hwTeacherContentTsv.setVisibility(View.GONE);
            } else {
                hwTeacherContentTsv.setVisibility(View.VISIBLE);
                hwTeacherContentTsv.updateByData(homeworkManager.getStudentHomework().judgedTeacher, audioList, studentHomework.comment);
                // With grade images, an extra spacer view is shown above the teacher comment.
                if (homework.studentScoreShowType == 2) {
                    findViewById(R.id.hw_teacher_content_margin_view).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the share block. Each entrance is shown only when its type code is in
     * homework.shareEntranceTypeList: 1 for the timeline entry, 2 for the friends entry and 3 for
     * the third entry.
     */
    private void updateShareView() {
        hwShareContainer.setVisibility(View.VISIBLE);
        // When the list is null, the three entries keep whatever visibility the layout gives them.
        if (homework.shareEntranceTypeList != null) {
            shareWxTimeLineContainer.setVisibility(homework.shareEntranceTypeList.contains((byte) 1) ? View.VISIBLE : View.GONE);
            shareWxFriendsContainer.setVisibility(homework.shareEntranceTypeList.contains((byte) 2) ? View.VISIBLE : View.GONE);
            shareDouyinContainer.setVisibility(homework.shareEntranceTypeList.contains((byte) 3) ? View.VISIBLE : View.GONE);
        }
        // The send-to-teacher entry appears only when resolveIsFromRemoteExercise is true and no
        // teacher id is set.
        if (studentHomework.resolveIsFromRemoteExercise() && studentHomework.teacherId == null) {
            sendTeacherContainer.setVisibility(View.VISIBLE);
        } else {
            sendTeacherContainer.setVisibility(View.GONE);
        }
        // Uses the same first-match colouring as the share credit line, but with
        // studentHomework.credit and another format resource; it turns INVISIBLE for a negative
        // credit or a blank credit name.
        if (studentHomework.credit >= 0 && StringUtils.isNotBlank(homework.creditName)) {
            hwCreditTextView.setVisibility(View.VISIBLE);
            String creditText = String.format(Utils.getApp().getString(R.string.st_string_id462), studentHomework.credit, homework.creditName);
            String studentHwCredits = "" + studentHomework.credit;
            SpannableString creditString = ViewUtils.getColorStringWithIndex(creditText, getResources().getColor(R.color.yellow_d), creditText.indexOf(studentHwCredits), creditText.indexOf(studentHwCredits) + studentHwCredits.length());
            hwCreditTextView.setText(creditString);
        } else {
            hwCreditTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refills the ranking each time it runs: the old rows are cleared, ranks are computed on the
     * source list in place, and the rows are added back in list order.
     */
    private void updateRankView() {
        rankContainer.setVisibility(View.VISIBLE);
        if (studentHomework.finishedStudentsRanking != null && studentHomework.finishedStudentsRanking.size() > 0) {
            rankListView.setVisibility(View.VISIBLE);
            noRankImageView.setVisibility(View.GONE);
            hwCoverRankingAdapter.clear();
            // setOrder writes nativeRankOrder into the list objects themselves, so it has to run
            // before the adapter gets them.
            setOrder(studentHomework.finishedStudentsRanking);
            hwCoverRankingAdapter.addAll(studentHomework.finishedStudentsRanking);
            hwCoverRankingAdapter.notifyDataSetChanged();
            // A ListView inside a ScrollView would show only part of its rows, so its height is
            // set to fit every row; this is why the touch listener blocks the list's own
            // scrolling.
            ViewUtils.setListViewHeightBasedOnChildren(rankListView);
        } else {
            // An empty or null ranking shows the no-rank image instead of the list.
            rankListView.setVisibility(View.GONE);
            noRankImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the button text: status 1 comes first, then remote exercises, then the fallback text
     * used for every other case.
     */
    private void updateStartHwView() {
        startBtnContainer.setVisibility(View.VISIBLE);
        if (studentHomework.status == 1) {
            startHwTextView.setText(Utils.getApp().getString(R.string.st_string_id464));
        } else if (studentHomework.resolveIsFromRemoteExercise()) {
            startHwTextView.setText(Utils.getApp().getString(R.string.st_string_id353));
        } else {
            startHwTextView.setText(Utils.getApp().getString(R.string.st_string_id466));
        }
    }

    /**
     * Statuses 2 and 3 give the scroll area the same red gradient as the header; other statuses
     * keep the layout background.
     */
    private void updateScrollView() {
        if (studentHomework.status == 2 || studentHomework.status == 3) {
            scrollView.setBackgroundResource(R.drawable.bg_gradient_red);
        }
    }

    /**
     * 计算每个排名
     */
    private void setOrder(List<StudentHomeworkBrief> studentHomeworkList) {
        // Ranks follow list order, and equal scores share a rank with the next distinct score
        // skipping ahead. Scores 90, 90, 85 give ranks 1, 1, 3. Objects.equals treats two null
        // scores as equal, so they share a rank too.
        for (int i = 0; i < studentHomeworkList.size(); i++) {
            if (i == 0) {
                studentHomeworkList.get(i).nativeRankOrder = 1;
            } else {
                // Each entry is compared only with the one before it, so equal scores share a rank
                // only when they sit next to each other in the list.
                if (Objects.equals(studentHomeworkList.get(i).score, studentHomeworkList.get(i - 1).score)) {
                    studentHomeworkList.get(i).nativeRankOrder = studentHomeworkList.get(i - 1).nativeRankOrder;
                } else {
                    // A new score takes its position plus one, which is what skips the places a
                    // tie used.
                    studentHomeworkList.get(i).nativeRankOrder = i + 1;
                }
            }
        }
    }
}
