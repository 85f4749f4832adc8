/*
 * Shows the preview a student sees before handing in homework: the homework's type icon, its title
 * and the suggested score (as a number or a rating image). For type 4 it plays the recorded answer
 * video; for other types it shows a grid of finished questions, and tapping one reopens that
 * question and closes this screen. The right-hand header button disables itself and opens the
 * completion dialog. The homework, student homework, homeworkManager and mediaManager come from
 * HwBaseActivity. onCreate must have built the views before the orientation handler or onDestroy
 * touch videoView.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.hw.HwReportCardAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.listener.ItemOnClickListener;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.DensityUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.VideoView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HwPreviewActivity extends HwBaseActivity {

    private static final String TAG = HwPreviewActivity.class.getSimpleName();

    /**
     * Assigned only in initHwVideoLayout, so it stays null when onCreate returns early.
     */
    VideoView videoView;

    LinearLayout hwPreviewScoreContainerLl;

    RelativeLayout videoViewLayout;

    ImageView hwPreviewScoreContainerIv;

    /**
     * Launches this screen with an intent that HwBaseActivity's GetHomeworkIntent builds from the
     * student homework and the homework.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework homework) {
        Intent intent = GetHomeworkIntent(context, HwPreviewActivity.class, studentHomework, homework);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the player goes full screen with square corners and its header allowed. In
        // portrait it clears the fullscreen and no-limits window flags, hides the header and
        // restores the 10dp rounded corners.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.setSurfaceViewRadius(DensityUtils.dip2px(this, 0));
            videoView.forbidHeadView(false);
            videoView.setFullScreen(true);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears only the fullscreen bit in the copied attributes and writes them back,
            // leaving the other window flags as they were.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            videoView.forbidHeadView(true);
            videoView.headerView.setVisibility(View.GONE);
            videoView.setSurfaceViewRadius(DensityUtils.dip2px(this, 10));
            videoView.setFullScreen(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, no layout is set and none of the view fields are
        // assigned.
        if (checkGotoTabFlag()) return;

        setContentView(R.layout.activity_hw_preview);
        initView();

        Log.d(TAG,"HOMEWORKID: " + homeworkManager.getHomework().id);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any audio the shared mediaManager is playing each time the screen comes back to
        // the foreground.
        mediaManager.stopPlayAudio();
    }

    @Override
    protected void onDestroy() {
        // Needed because onCreate can return before initView, which leaves videoView null.
        if(videoView != null){
            videoView.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the header back image go through the base class's
        // handleFinish rather than the default finish.
        this.handleFinish();
    }

    @Override
    protected void initHomeworkIndex() {
    }

    private void initView() {
        ImageView backImg = addBackBtn();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(Utils.getApp().getString(R.string.st_string_id448));

        TextView rightTv = getRightTextView();
        rightTv.setTextColor(ContextCompat.getColor(HwPreviewActivity.this, R.color.white));
        rightTv.setBackgroundResource(R.drawable.bg_bluec_6);
        rightTv.setTextSize(14);
        rightTv.setWidth(ViewUtils.dp2px(this, 52));
        rightTv.setHeight(ViewUtils.dp2px(this, 20));
        rightTv.setPadding(0,0,0,0);

        // The button label depends on whether the student homework resolves as coming from a local
        // book.
        boolean fromLocal = homeworkManager.getStudentHomework().resolveIsFromLocalBook();
        if (fromLocal) rightTv.setText(Utils.getApp().getString(R.string.st_string_id223));
        else rightTv.setText(Utils.getApp().getString(R.string.st_string_id220));
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first keeps a second tap from opening another completion
                // dialog.
                getRightTextView().setEnabled(false);
                showCompleteDialog();
            }
        });

        initHwInfoLayout();
        initHwVideoLayout();
        initHwCardLayout();
    }

    private void initHwInfoLayout() {
        ImageView ivType = (ImageView) findViewById(R.id.hw_preview_typeImg);
        setIconByType(ivType);
        TextView hwTitle = (TextView) findViewById(R.id.hw_preview_title);
        // Title fallback order: the student homework title, then the homework info, then a fixed
        // string.
        if (StringUtils.isNotEmpty(studentHomework.title)) {
            hwTitle.setText(studentHomework.title);
        } else if (StringUtils.isNotEmpty(homework.info)) {
            hwTitle.setText(homework.info);
        } else {
            hwTitle.setText(Utils.getApp().getString(R.string.st_string_id508));
        }
        TextView tvScore = (TextView) findViewById(R.id.hw_preview_score);
        hwPreviewScoreContainerLl = (LinearLayout) findViewById(R.id.hw_preview_score_container_ll);
        hwPreviewScoreContainerIv = (ImageView) findViewById(R.id.hw_preview_score_comment_iv);

        // Type 11 homework never shows a score, and neither does any homework without a suggested
        // score; both show a fixed 22sp text instead.
        if(homework.type != 11) {
            Double suggestScore = homeworkManager.getSuggestScore();
            if (suggestScore != null) {
                if(homework.studentScoreShowType == 1){
                    this.hwPreviewScoreContainerLl.setVisibility(View.VISIBLE);
                    this.hwPreviewScoreContainerIv.setVisibility(View.GONE);
                    // intValue truncates, so a suggested score of 87.6 is shown as "- 87 -".
                    tvScore.setText("- " + suggestScore.intValue() + " -");
                }else{
                    this.hwPreviewScoreContainerLl.setVisibility(View.GONE);
                    this.hwPreviewScoreContainerIv.setVisibility(View.VISIBLE);
                    // Expects at least four ascending thresholds; the first one the score falls
                    // below picks the image. With thresholds [60, 70, 80, 90], a score of 85
                    // passes 60, 70 and 80 and is below 90, so it gets img_amazing. A score of 90
                    // or more gets img_perfect.
                    List<Integer> student_thresholds = homework.studentScoreCommentThresholds;
                    if(suggestScore < student_thresholds.get(0)){
                        hwPreviewScoreContainerIv.setImageResource(R.drawable.img_good);
                    }else if(suggestScore < student_thresholds.get(1)){
                        hwPreviewScoreContainerIv.setImageResource(R.drawable.img_great);
                    }else if(suggestScore < student_thresholds.get(2)){
                        hwPreviewScoreContainerIv.setImageResource(R.drawable.img_excellent);
                    }else if(suggestScore < student_thresholds.get(3)) {
                        hwPreviewScoreContainerIv.setImageResource(R.drawable.img_amazing);
                    }else{
                        hwPreviewScoreContainerIv.setImageResource(R.drawable.img_perfect);
                    }
                }
            } else {
                tvScore.setTextSize(22);
                tvScore.setText(Utils.getApp().getString(R.string.st_string_id509));
            }
        } else {
            tvScore.setTextSize(22);
            tvScore.setText(Utils.getApp().getString(R.string.st_string_id509));
        }
    }

    @Override
    protected void setWordScore(Homework homework) {
        //do nothing
    }

    private void setIconByType(ImageView ivType) {
        // A modified homework shows the icon for its originType. Types not listed in the switch
        // leave the image view unchanged.
        byte setType = homework.type;
        if(homework.hasModified){
            setType = homework.originType;
        }

        switch (setType) {
            case 1:
            case 9:
            case 10:
                ivType.setImageResource(R.drawable.ic_gendu);
                break;
            case 3:
            case 5:
                ivType.setImageResource(R.drawable.ic_luzhi);
                break;
            case 4:
                ivType.setImageResource(R.drawable.ic_peiyin);
                break;
            case 6:
                ivType.setImageResource(R.drawable.ic_clickread);
                break;
            case 11:
                ivType.setImageResource(R.drawable.ic_choice);
                break;
        }
    }

    private void initHwVideoLayout() {
        View videoLayout = findViewById(R.id.hw_preview_videoLayout);
        videoViewLayout = (RelativeLayout) findViewById(R.id.hw_preview_videoView_layout);
        videoView = (VideoView) findViewById(R.id.hw_preview_videoView);
        videoView.setBackgroundResource(R.drawable.bg_black_10);

        // Only type 4 shows the video block. The answer path comes from the first question of the
        // first topic, so such homework needs at least one topic holding at least one question.
        // Playback starts at once, with the homework info as the caption or a fixed string when
        // info is empty.
        if (homework.type == 4) {
            videoLayout.setVisibility(View.VISIBLE);
            String path = homeworkManager.getAnswerVideoRecordPath(homework.topics.get(0), homework.topics.get(0).questions.get(0));
            this.videoView.getFooter().setBackgroundResource(R.drawable.img_playermask_horizontal);
            this.videoView.setSurfaceViewRadius(DensityUtils.dip2px(this, 10));
            this.videoView.setData(path, StringUtils.isNotEmpty(homework.info)?homework.info:Utils.getApp().getString(R.string.st_string_id93));
            this.videoView.startPlayVideo();
        } else {
            videoLayout.setVisibility(View.GONE);
        }
    }

    private void initHwCardLayout() {
        View hwReportCardLayout = findViewById(R.id.hw_preview_reportCard_Layout);
        if (homework.type == 4) {
            hwReportCardLayout.setVisibility(View.GONE);
        } else {
            TextView countTv = (TextView) findViewById(R.id.hw_preview_count);
            GridView gridView = (GridView) findViewById(R.id.hw_preview_reportCard_grid);
            // The column count comes from ViewUtils.caculateGridColNums with fixed arguments.
            gridView.setNumColumns(ViewUtils.caculateGridColNums(this, 30, 8, 38));
            List<Question> questionList = homeworkManager.getQuestionList();
            // The count shows every question in the homework, but the grid below lists only the
            // finished ones.
            countTv.setText(String.format(Utils.getApp().getString(R.string.st_string_id428), questionList.size()));

            List<Question> finishedQuestionList = homeworkManager.getFinishedQuestionList();
            HwReportCardAdapter adapter = new HwReportCardAdapter(HwPreviewActivity.this, R.layout.item_hw_reportcard, finishedQuestionList, true);
            adapter.setItemOnClickListener(new ItemOnClickListener() {
                @Override
                public <T> void onItemClick(int index, T vo) {
                    Question question = (Question) vo;
                    // Order matters: the manager is pointed at the tapped question first, then
                    // HwPreviewFinishDialogEvent is posted, and only then does this screen close.
                    homeworkManager.gotoQuestion(question);
                    EventManager.GetInstance().post(new EventConsts.HwPreviewFinishDialogEvent());
                    finish();
                }
            });
            gridView.setAdapter(adapter);
        }
    }

}
