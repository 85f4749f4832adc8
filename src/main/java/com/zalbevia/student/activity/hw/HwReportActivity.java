/*
 * Builds a one-screen report for a submitted homework from homeworkManager, inherited from
 * HwBaseActivity. onCreate may return early through checkGotoTabFlag; otherwise it shows either
 * the unsupported hint or the report made by initView from the Homework and StudentHomework. The
 * detail button and each question card both call gotoDoHwWithIndex, with index 0 or the card's
 * index. Two EventBus subscribers react to a media stop, by stopping the animation, and to a share
 * success, by showing a toast; onPause stops audio.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.hw.HwReportCardAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.consts.HwTypeConsts;
import com.zalbevia.student.listener.ItemOnClickListener;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.TeacherSpeakView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Report of a submitted homework: its type and title, the score, the teacher's comment (text and
 * audio) and a card per question. A card opens that question in the answer screens, which show
 * the submitted answer since the homework is no longer in progress. The header offers sharing
 * the work to WeChat.
 */
public class HwReportActivity extends HwBaseActivity {

    /**
     * GetHomeworkIntent from the base class puts both objects into the intent.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework homework) {
        Intent intent = GetHomeworkIntent(context, HwReportActivity.class, studentHomework, homework);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        animManager.stopAnim();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess event) {
        // Only a ShareSuccess carrying data shows the toast; one with null data is ignored.
        if (event.getData() != null) {
            showText(Utils.getApp().getString(R.string.hw_report_share_success));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, onCreate returns before setContentView, so none of
        // the views below are set up.
        if (checkGotoTabFlag()) return;

        setContentView(R.layout.activity_hw_report);
        addBackBtn();
        // Questions of a type this version cannot show get only the unsupported hint.
        if (!homeworkManager.checkCompatibility()) {
            showHintView(R.drawable.img_unsupported_questions, null);
        } else {
            initView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio, such as a teacher's comment, stops whenever the screen leaves the foreground.
        mediaManager.stopPlayAudio();
    }

    private void initView() {
        final Homework homework = homeworkManager.getHomework();
        final StudentHomework studentHomework = homeworkManager.getStudentHomework();

        setTitle(getHomeworkTypeString(homework.type));
        initShareButton(studentHomework);

        ImageView typeImageView = findViewById(R.id.hw_report_type_img);
        typeImageView.setImageResource(getDrawableByHwType(homework.type));
        TextView titleTextView = findViewById(R.id.hw_report_title);
        titleTextView.setText(homework.info);

        // The teacher's score wins over the suggested one; neither means not scored yet.
        TextView scoreTextView = findViewById(R.id.hw_report_score);
        // Example: score 85 with suggestScore 90 shows 85; score null with suggestScore 90 shows
        // 90; both null show the not-scored text.
        Integer score = studentHomework.score != null ? studentHomework.score : studentHomework.suggestScore;
        if (score != null) {
            scoreTextView.setText(String.valueOf(score));
        } else {
            scoreTextView.setText(Utils.getApp().getString(R.string.hw_report_not_scored));
        }

        initCommentView(studentHomework);
        initReportCardView(homework);

        TextView detailBtn = findViewById(R.id.hw_report_detail_btn);
        detailBtn.setText(Utils.getApp().getString(R.string.hw_report_view_answers));
        // The detail button always opens the answers at the first question, index 0.
        detailBtn.setOnClickListener(v -> homeworkManager.gotoDoHwWithIndex(HwReportActivity.this, 0));
    }

    private void initShareButton(final StudentHomework studentHomework) {
        // Local practice has no server record to share.
        if (studentHomework.resolveIsFromLocalBook()) {
            return;
        }
        // The right header text becomes the share button; its dialog offers two actions, both
        // sharing studentHomework.id, one to WeChat friends and one to the WeChat timeline.
        TextView shareTextView = getRightTextView();
        shareTextView.setText(Utils.getApp().getString(R.string.hw_report_share));
        // the title keeps clear of the back button and the share button
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) findViewById(R.id.header_title).getLayoutParams();
        titleParams.addRule(RelativeLayout.END_OF, R.id.header_leftbtn);
        titleParams.addRule(RelativeLayout.START_OF, R.id.header_righttextbtn);
        shareTextView.setOnClickListener(v -> showShareDialog(
                v1 -> shareHwTo(studentHomework.id, ShareUtils.ShareType.WxFriends),
                v1 -> shareHwTo(studentHomework.id, ShareUtils.ShareType.WxTimeline)));
    }

    /**
     * The teacher's written comment and the audio comments, when the homework has been judged.
     */
    private void initCommentView(StudentHomework studentHomework) {
        View commentLayout = findViewById(R.id.hw_report_comment_layout);
        List<String> audios = new ArrayList<>();
        // A non-null audioCmtDataList is used alone, even when it is empty; audioCmtData is read
        // only when the list is null. Entries with an empty mediaUrl are skipped, so a list of
        // three with one empty url gives two paths.
        if (studentHomework.audioCmtDataList != null) {
            for (int i = 0; i < studentHomework.audioCmtDataList.size(); i++) {
                if (StringUtils.isNotEmpty(studentHomework.audioCmtDataList.get(i).mediaUrl)) {
                    // Each url becomes its local download path through
                    // GlobalSettingManager.GetDownloadSavePath, so the view is given paths, not
                    // urls.
                    audios.add(GlobalSettingManager.GetDownloadSavePath(studentHomework.audioCmtDataList.get(i).mediaUrl));
                }
            }
        } else if (studentHomework.audioCmtData != null && StringUtils.isNotEmpty(studentHomework.audioCmtData.mediaUrl)) {
            audios.add(GlobalSettingManager.GetDownloadSavePath(studentHomework.audioCmtData.mediaUrl));
        }
        // The whole comment block is hidden when there is neither text nor audio.
        if (StringUtils.isEmpty(studentHomework.comment) && audios.isEmpty()) {
            commentLayout.setVisibility(View.GONE);
            return;
        }
        commentLayout.setVisibility(View.VISIBLE);
        TeacherSpeakView teacherSpeakView = findViewById(R.id.hw_report_teacher_speak_view);
        // The judging teacher is shown when set, otherwise the homework's teacher.
        teacherSpeakView.updateByData(studentHomework.judgedTeacher != null ? studentHomework.judgedTeacher : studentHomework.teacher,
                audios, studentHomework.comment);
    }

    /**
     * The question cards are shown for the types answered question by question (1, 9, 10, 6
     * and 11); other types go to their answer screen through the detail button only.
     */
    private void initReportCardView(Homework homework) {
        View cardLayoutContainer = findViewById(R.id.hw_report_card_container);
        // Any type outside 1, 9, 10, 6 and 11 hides the card block and reaches its answers only
        // through the detail button.
        if (homework.type != 1 && homework.type != 10
                && homework.type != 9 && homework.type != 6
                && homework.type != 11) {
            cardLayoutContainer.setVisibility(View.GONE);
            return;
        }
        cardLayoutContainer.setVisibility(View.VISIBLE);
        TextView questionCountTextView = findViewById(R.id.hw_report_question_count);
        GridView gridView = findViewById(R.id.hw_report_card_grid);
        List<Question> questionList = homeworkManager.getQuestionList();
        // The question count is formatted into st_string_id428 from the full question list.
        questionCountTextView.setText(String.format(Utils.getApp().getString(R.string.st_string_id428), questionList.size()));
        gridView.setNumColumns(ViewUtils.caculateGridColNums(this, 30, 8, 38));
        HwReportCardAdapter adapter = new HwReportCardAdapter(HwReportActivity.this, R.layout.item_hw_reportcard, questionList, false);
        adapter.setItemOnClickListener(new ItemOnClickListener() {
            @Override
            public <T> void onItemClick(int index, T vo) {
                // The card's index is passed on, so the answer screens open at that question.
                homeworkManager.gotoDoHwWithIndex(HwReportActivity.this, index);
            }
        });
        gridView.setAdapter(adapter);
    }

    /**
     * Builds the title as a HwTypeConsts prefix followed by the shared string st_string_id469;
     * types 13 and 19 get st_string_id476 alone, and any type not listed gets the shared string
     * alone. Example: type 9 gives LISTEN_SPEAK followed by st_string_id469.
     */
    private String getHomeworkTypeString(Byte type) {
        if (type.equals((byte) 4)) {
            return HwTypeConsts.VIDEO_DUB + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 3) || type.equals((byte) 5)) {
            return HwTypeConsts.RECORD_VIDEO + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 1) || type.equals((byte) 10) || type.equals((byte) 9)) {
            return HwTypeConsts.LISTEN_SPEAK + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 6)) {
            return HwTypeConsts.CLICK_READ + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 11)) {
            return HwTypeConsts.CLICK_MIX + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 16)) {
            return HwTypeConsts.QB_EXERCISE + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 13) || type.equals((byte) 19)) {
            return Utils.getApp().getString(R.string.st_string_id476);
        } else {
            return Utils.getApp().getString(R.string.st_string_id469);
        }
    }

    /**
     * Uses the same type groups as getHomeworkTypeString, adding type 16; any type not listed
     * falls back to ic_gendu, the icon of types 1, 9 and 10.
     */
    private int getDrawableByHwType(Byte type) {
        if (type == 1 || type == 10 || type == 9)
            return R.drawable.ic_gendu;
        else if (type == 4)
            return R.drawable.ic_peiyin;
        else if (type == 3 || type == 5)
            return R.drawable.ic_video_record;
        else if (type == 6) return R.drawable.ic_clickread;
        else if (type == 11) return R.drawable.ic_choice;
        else if (type == 13 || type == 19)
            return R.drawable.ic_miniclass;
        else if (type == 16)
            return R.drawable.icon_culling_b;
        else return R.drawable.ic_gendu;
    }
}
