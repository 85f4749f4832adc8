/*
 * Shows the redo screen for returned homework: a title built from the homework type, a type icon,
 * the teacher's rejection text or audio, a question grid for some types, and a button that
 * restarts from the first question. Start first finishes any HwReDoActivity still open, so at most
 * one stays in the activity stack. Homework that fails the compatibility check gets only a hint
 * image. Otherwise the first visit for each student homework shows a one-time tip dialog, recorded
 * in preferences. setWordScore clears the earlier scores and answers of type 11 homework, deleting
 * stored evaluations and answer files for some question types.
 */
package com.zalbevia.student.activity.hw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.hw.HwReportCardAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.consts.HwTypeConsts;
import com.zalbevia.student.listener.ItemOnClickListener;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.TeacherSpeakView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class HwReDoActivity extends HwBaseActivity {

    /**
     * Finishes every HwReDoActivity in ActivityUtils' activity list before starting the new one.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework homework) {
        Intent intent = GetHomeworkIntent(context, HwReDoActivity.class, studentHomework, homework);

        List<Activity> activityList= ActivityUtils.getActivityList();
        for(Activity activity:activityList) {
            if(activity instanceof HwReDoActivity){
                activity.finish();
            }
        }

        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        animManager.stopAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(checkGotoTabFlag()) return;

        setContentView(R.layout.activity_hw_redo);
        findViewById(R.id.header).setBackgroundResource(R.drawable.bg_gradient_red);
        addBackBtn();
        // When the compatibility check fails, initView never runs and the tip dialog is never
        // shown.
        if (!homeworkManager.checkCompatibility()) {
            showHintView(R.drawable.img_unsupported_questions, null);
        } else {
            initView();
            // The key adds the student homework id to a fixed prefix; id 42 gives
            // "REDO_TIP_DIALOG_HWID42". The flag is stored before the dialog opens, so the tip
            // appears once per student homework however the dialog is closed.
            boolean hasRedoTipShow = DataUtils.GetPreference(this, "com_tiantian_student", "REDO_TIP_DIALOG_HWID" + studentHomework.id, false);
            if(!hasRedoTipShow){
                DataUtils.SetPreference(this, "com_tiantian_student", "REDO_TIP_DIALOG_HWID" + studentHomework.id, true);
                showRedoTip();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the teacher's audio or any other mediaManager playback whenever the screen leaves
        // the foreground.
        mediaManager.stopPlayAudio();
    }

    @Override
    protected void setWordScore(Homework homework) {
        // Only type 11 homework that has topics is reset. Topics without questions are skipped,
        // and other homework types are left untouched.
        if(homework.type == 11 && homework.topics != null && homework.topics.size() > 0) {

            for (Topic topic : homework.topics) {
                if (topic.questions == null || topic.questions.size() <= 0) continue;

                for (Question question : topic.questions) {
                    // Every answered question loses its teacher, word, machine and suggested
                    // scores and its skipped flag. Question types 7, 5, 9, 8 and 11 also get a new
                    // empty Answer, which drops the previous response.
                    if (question.answer != null) {
                        /**
                         * 重做时候清除老师评分、机器评分、分值及跳过状态
                         */
                        question.answer.score = null;
                        question.answer.wordScores = null;
                        question.answer.iflyScore = null;
                        question.answer.machineScore = null;
                        question.answer.suggestScore = null;

                        question.answer.isSkipped = false;

                        /**
                         * 以下题型重做时清空题目答案
                         */
                        if (question.type == 7 ||
                                question.type == 5 ||
                                question.type == 9 ||
                                question.type == 8 ||
                                question.type == 11) {

                            question.answer = new Answer();
                        }
                    }

                    // Runs whether or not the question has an answer. It removes the stored
                    // evaluation, keyed by homework, student homework, lesson and question id, and
                    // deletes the local answer file.
                    if(question.type == 1 || question.type == 6) {
                        sqliteManager.deleteEvaluation(homework.id, studentHomework.id, homework.lessonId, question.id);

                        FileUtils.delete(question.answerFilePath);
                    }

                }
            }
        }
    }

    /**
     * Joins a HwTypeConsts label with a shared suffix string; types 13 and 19 use a string of
     * their own, and unmatched types get the suffix alone. The (byte) casts are needed because
     * Byte.equals returns false for an Integer argument, so equals(4) would never match.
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
        }else if (type.equals((byte) 13) || type.equals((byte) 19)) {
            return Utils.getApp().getString(R.string.st_string_id476);
        } else {
            return Utils.getApp().getString(R.string.st_string_id469);
        }
    }

    /**
     * These comparisons unbox type, so it must not be null. Unmatched types fall back to ic_gendu,
     * the same icon as types 1, 9 and 10.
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

    private void initView() {
        final Homework homework = homeworkManager.getHomework();
        StudentHomework studentHomework = homeworkManager.getStudentHomework();

        setTitle(Utils.getApp().getString(R.string.st_string_id531) + getHomeworkTypeString(homework.type));

        ImageView hwTypeImg = (ImageView) findViewById(R.id.hw_redo_typeImg);
        hwTypeImg.setImageResource(getDrawableByHwType(homework.type));
        TextView hwTitle = (TextView) findViewById(R.id.hw_redo_title);
        hwTitle.setText(homework.info);
        View detailTip = findViewById(R.id.hw_redo_detailTip);
        detailTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the homework currently held by homeworkManager.
                HwDetailActivity.Start(HwReDoActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
            }
        });
        // Types 13 and 19 give the detail link a different label.
        if (homework.type == 13 || homework.type == 19)
            ((TextView) findViewById(R.id.hw_redo_detailTip)).setText(Utils.getApp().getString(R.string.st_string_id532));

        View teacherCommentLayout = findViewById(R.id.hw_redo_commentLayout);
        // The comment block appears only when a teacher is set and there is rejection text, a
        // rejection audio URL, or both.
        if (studentHomework.teacher != null && (StringUtils.isNotEmpty(studentHomework.rejectText) || (studentHomework.audioRejData != null && StringUtils.isNotEmpty(studentHomework.audioRejData.mediaUrl)))) {
            teacherCommentLayout.setVisibility(View.VISIBLE);
            List<String> audios = new ArrayList<>();
            if (studentHomework.audioRejData != null && StringUtils.isNotEmpty(studentHomework.audioRejData.mediaUrl))
                audios.add(GlobalSettingManager.GetDownloadSavePath(studentHomework.audioRejData.mediaUrl));
            TeacherSpeakView teacherSpeakView = (TeacherSpeakView) findViewById(R.id.hw_redo_teacherSpeakView);
            teacherSpeakView.updateByData(studentHomework.judgedTeacher, audios, studentHomework.rejectText);
        } else {
            teacherCommentLayout.setVisibility(View.GONE);
        }

        View cardLayoutContainer = findViewById(R.id.hw_redo_cardLayout_container);
        TextView hwCardCount = (TextView) findViewById(R.id.hw_redo_questionCount);
        GridView gridView = (GridView) findViewById(R.id.hw_redo_reportCard_grid);
        // The question grid is shown only for types 1, 10, 9, 6 and 11; all other types hide it.
        if (homework.type != 1 && homework.type != 10
                && homework.type != 9 && homework.type != 6
                && homework.type != 11) {
            cardLayoutContainer.setVisibility(View.GONE);
        } else {
            cardLayoutContainer.setVisibility(View.VISIBLE);
            List<Question> questionList = homeworkManager.getQuestionList();
            hwCardCount.setText(String.format(Utils.getApp().getString(R.string.st_string_id428), questionList.size()));
            gridView.setNumColumns(ViewUtils.caculateGridColNums(this, 30, 8, 38));
            // Unlike the preview, the grid lists every question, so any question can be reopened
            // by index.
            HwReportCardAdapter adapter = new HwReportCardAdapter(HwReDoActivity.this, R.layout.item_hw_reportcard, questionList, false);
            adapter.setItemOnClickListener(new ItemOnClickListener() {
                @Override
                public <T> void onItemClick(int index, T vo) {
                    // A grid tap opens the question at the tapped index with the extra true
                    // argument. The redo button below always starts at index 0 without it.
                    homeworkManager.gotoDoHwWithIndex(HwReDoActivity.this, index, true);
                }
            });
            gridView.setAdapter(adapter);
        }
        View redoBtn = findViewById(R.id.hw_redo_redoBtn);
        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeworkManager.gotoDoHwWithIndex(HwReDoActivity.this, 0);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the back key and outside taps do not close it; confirm
     * and cancel both simply dismiss it.
     */
    public void showRedoTip() {
        final Dialog dialog = new Dialog(this, R.style.VIPDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_redo_hw, null);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.dialog_redo_confirm).setOnClickListener(closeListener);
        view.findViewById(R.id.dialog_redo_cancel).setOnClickListener(closeListener);

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
