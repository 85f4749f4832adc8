/*
 * Base activity for question-bank homework screens. The launch helpers pass the homework and
 * student-homework records through the `HomeworkManager` singleton, not through intent extras.
 * `onCreate` reads them back, creates a local record if none was given, resets study-time stats
 * and restores saved answers from SQLite. Submitting runs `showCompleteDialog`, which starts
 * `CheckHwAsyncTask` to validate off the main thread. For a local-book exercise the task goes
 * through `createStudentExercise` to get a server id, otherwise it calls `finishHomework`
 * directly. `finishHomework` uploads with progress and, on success, clears local answers and
 * progress, posts `HwUpdateEvent` and opens the tab and cover screens. `isUploading` blocks a
 * second submission while one is in flight.
 */
package com.zalbevia.student.activity.hw.qb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.db.QBAnswer;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.SqliteManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EntityCreateResponse;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.QBQuestionUtils;
import com.zalbevia.student.utils.StudyTimeStatUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QBHwBaseActivity extends BaseActivity {
    //没有作业时置位，checkGotoTabFlag据此跳回首页
    protected boolean gotoTagFlag;
    protected Homework homework;
    protected StudentHomework studentHomework;
    protected HomeworkManager homeworkManager;
    protected MediaManager mediaManager;
    protected AnimManager animManager;
    protected SqliteManager sqliteManager;
    protected UploadFileManager uploadFileManager;
    /**
     * Kept so `onStop` can cancel a check that is still running.
     */
    private CheckHwAsyncTask checkHwAsyncTask;
    /**
     * Set by `finishHomework` and cleared when the upload finishes or in `onStop`. While it is
     * set, `showCompleteDialog` does nothing.
     */
    protected boolean isUploading;
    /**
     * For a newly created record this is true only when `homework.mode` is 4 or 2. For an existing
     * record it is true only when its status is 1.
     */
    protected boolean canSubmit;
    private Handler handler;

    /**
     * Stores the homework in the singleton and clears the student homework, so `onCreate` builds a
     * fresh local record. It must be called before the returned intent is started.
     */
    public static Intent GetBookExerciseIntent(Context context, Class actCls, Homework homeworkInfo) {
        Intent intent = new Intent(context, actCls);
        HomeworkManager.GetInstance(context).setHomework(homeworkInfo);
        HomeworkManager.GetInstance(context).setStudentHomework(null);
        return intent;
    }

    /**
     * Same as above, but stores the given student homework, so `onCreate` takes the
     * existing-record branch.
     */
    public static Intent GetHomeworkIntent(Context context, Class actCls, StudentHomework stuHomeInfo, Homework homeworkInfo) {
        Intent intent = new Intent(context, actCls);
        HomeworkManager.GetInstance(context).setHomework(homeworkInfo);
        HomeworkManager.GetInstance(context).setStudentHomework(stuHomeInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeworkManager = HomeworkManager.GetInstance(this);
        mediaManager = MediaManager.GetInstance(getApplicationContext());
        uploadFileManager = UploadFileManager.getInstance();
        animManager = AnimManager.GetInstance();
        sqliteManager = SqliteManager.GetInstance(this);

        //homework可能为空
        homework = homeworkManager.getHomework();
        // The managers are assigned before this early return, so `onDestroy` and `handleFinish`
        // still work. Everything after it, including `studentHomework`, stays null, and subclasses
        // use `checkGotoTabFlag` to leave.
        if (homework == null) {
            gotoTagFlag = true;
            return;
        }

        studentHomework = homeworkManager.getStudentHomework();

        // The created record starts at status 1 with `localFromType` 2. It is stored back into the
        // manager before the next steps because `enableStudyTimeStat` and `generateStudyTimeKey`
        // read it from there, not from the field.
        if (studentHomework == null) {
            this.studentHomework = new StudentHomework();
            studentHomework.status = 1;
            studentHomework.type = homework.type;
            studentHomework.localFromType = (byte) 2;
            this.canSubmit = homework.mode == 4 || homework.mode == 2;
            homeworkManager.setStudentHomework(studentHomework);
        } else {
            canSubmit = studentHomework.status == 1;
        }

        if (enableStudyTimeStat()) {
            StudyTimeStatUtils.setKey(generateStudyTimeKey());
            //当前作业没完成的话是清0重新记录
            StudyTimeStatUtils.clear();
        }

        // Saved answers are restored only while the homework is unfinished (status 1).
        if (studentHomework.status == 1) {
            initQBHw(homework);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StudyTimeStatUtils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StudyTimeStatUtils.onPause();
    }

    /**
     * Reads the record from the manager rather than the field, so it reflects whatever record the
     * manager currently holds.
     */
    private boolean enableStudyTimeStat() {
        return homeworkManager.getStudentHomework().status == 1;
    }

    /**
     * 生成学习时间key
     * 如果是我的课本，带上lessonId，否则带上studentHomeworkId
     */
    private String generateStudyTimeKey() {
        StudentHomework studentHomework = homeworkManager.getStudentHomework();
        Homework homework = homeworkManager.getHomework();
        // Local-book work with `lessonId` 12 gets the key "STUDY_TIME_lesson12". Other work with a
        // student-homework id of 345 gets "STUDY_TIME_studentHw345".
        if (studentHomework.resolveIsFromLocalBook()) {
            return "STUDY_TIME_lesson" + homework.lessonId;
        }
        return "STUDY_TIME_studentHw" + studentHomework.id;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // `cancel(true)` may interrupt `doInBackground`, and a cancelled `AsyncTask` calls
        // `onCancelled` instead of `onPostExecute`, so no submission follows.
        if (checkHwAsyncTask != null) {
            checkHwAsyncTask.cancel(true);
        }
        // The flag and the right-hand button are reset so the user can submit again after
        // returning.
        if (isUploading) {
            if (getRightTextView() != null) {
                getRightTextView().setClickable(true);
            }
            isUploading = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止动画播放
        animManager.clean();
    }

    /**
     * Cancels pending uploads and stops audio and animation before closing, so none of them
     * outlive the screen.
     */
    protected void handleFinish() {
        uploadFileManager.cancel();
        //停止播放音频
        mediaManager.stopPlayAudio();
        //停止动画播放
        animManager.clean();
        this.finish();
    }

    /**
     * Each top-level question that accepts answers gets its own saved answer. A question that does
     * not accept answers has each of its sub-questions restored instead. Lookups are keyed by
     * homework id, student-homework id, lesson id and question id, and a missing row leaves the
     * question unchanged.
     */
    private void initQBHw(Homework homework) {
        List<QBQuestion> qbQuestionList = homeworkManager.getQbHwDelegate().getQbQuestionList();
        if (!DataUtils.isListEmpty(qbQuestionList)) {
            for (int i = 0; i < qbQuestionList.size(); i++) {
                QBQuestion qbQuestion = qbQuestionList.get(i);
                if (qbQuestion.isCanAnswerOfQuestion()) {
                    QBAnswer qbAnswer = sqliteManager.getQBAnswer(homework.id, studentHomework.id, homework.lessonId, qbQuestion.getId());
                    if (qbAnswer != null) {
                        qbQuestion.setStudentAnswers(DataUtils.Str2ObjList(qbAnswer.getStudentAnswers(), QBStudentAnswer.class));
                    }
                } else {
                    List subQuestions = qbQuestion.getSubQuestions();
                    if (!DataUtils.isListEmpty(subQuestions)) {
                        for (int j = 0; j < subQuestions.size(); j++) {
                            // `getSubQuestions` is used as a raw `List`, so each element is cast
                            // back to `QBQuestion`.
                            QBQuestion subQuestion = (QBQuestion) subQuestions.get(j);
                            QBAnswer qbAnswer = sqliteManager.getQBAnswer(homework.id, studentHomework.id, homework.lessonId, subQuestion.getId());
                            if (qbAnswer != null) {
                                subQuestion.setStudentAnswers(DataUtils.Str2ObjList(qbAnswer.getStudentAnswers(), QBStudentAnswer.class));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the flag so a subclass can stop its own setup right after calling this.
     */
    protected boolean checkGotoTabFlag() {
        if (gotoTagFlag) {
            TabActivity.Start(this);
            finish();
        }
        return gotoTagFlag;
    }

    /**
     * Any existing progress view is hidden first, so only one is shown. Its message depends on
     * whether the work comes from the local book.
     */
    private void showProgressView() {
        hideProgressView();
        if (homeworkManager.getStudentHomework().resolveIsFromLocalBook()) {
            progressView = showCustomProgressView(Utils.getApp().getString(R.string.st_string_id434));
        } else {
            progressView = showCustomProgressView(Utils.getApp().getString(R.string.st_string_id435));
        }
    }

    /**
     * 检查作业，通过后提交
     */
    public void showCompleteDialog() {
        if (isUploading) {
            return;
        }
        // A new task is created on each call because an `AsyncTask` instance can be executed only
        // once.
        checkHwAsyncTask = new CheckHwAsyncTask();
        checkHwAsyncTask.execute();
    }

    public class CheckHwAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Log.d("test", "onPreExecute: show" + System.currentTimeMillis());
            showProgressView();
            updateProgressView(0);
            Log.d("test", "onPreExecute: " + System.currentTimeMillis());

        }

        @Override
        protected String doInBackground(String... params) {
            // Local-book work skips validation. A null result means the check passed, and a
            // non-null result is a message to show.
            if (homeworkManager.getStudentHomework().resolveIsFromLocalBook()) {
                return null;
            } else {
                return homeworkManager.getQbHwDelegate().checkHomework();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed check shows its message and re-enables the right-hand button without
            // submitting.
            if (result != null) {
                Log.d("test", "onPostExecute: result" + System.currentTimeMillis());
                hideLoading();
                if (getRightTextView() != null) {
                    getRightTextView().setEnabled(true);
                }
                showText(result);
                return;
            }
            if (homeworkManager.getStudentHomework().resolveIsFromLocalBook()) {
                Log.d("test", "onPostExecute: exercise" + System.currentTimeMillis());
                createStudentExercise();
            } else {
                // Only `localFromType` 1 submits here with the existing id. Any other value shows
                // a message and re-enables the button.
                if (homeworkManager.getStudentHomework().localFromType == 1) {
                    finishHomework(homeworkManager.getStudentHomework().id);
                } else {
                    hideLoading();
                    if (getRightTextView() != null) {
                        getRightTextView().setEnabled(true);
                    }
                    showText(Utils.getApp().getString(R.string.st_string_id439));
                }
            }
        }
    }


    /**
     * Collects the ids of top-level questions that `QBQuestionUtils` reports as finished. For
     * example, 3 finished out of 5 sends 3 ids.
     */
    public void createStudentExercise() {
        List<Long> qbQuestionIds = new ArrayList<>();
        List<QBQuestion> qbQuestionList = this.homeworkManager.getQbHwDelegate().getQbQuestionList();
        if (!DataUtils.isListEmpty(qbQuestionList)) {
            for (int i = 0; i < qbQuestionList.size(); i++) {
                QBQuestion question = qbQuestionList.get(i);
                boolean status = QBQuestionUtils.isQuestionFinished(question);
                if (status) {
                    qbQuestionIds.add(question.getId());
                }
            }
        }

        // At least one finished question is needed. The server then creates the exercise from the
        // homework's book, lesson, type and mode, and its returned id is passed to
        // `finishHomework` as the student-homework id.
        if (qbQuestionIds.size() > 0) {
            networkManager.createQBExercise(this.homeworkManager.getHomework().bookId,
                    this.homeworkManager.getHomework().lessonId,
                    (int) this.homeworkManager.getHomework().type,
                    (int) this.homeworkManager.getHomework().mode,
                    qbQuestionIds, new RequestListener<EntityCreateResponse>() {
                        @Override
                        public void onSuccess(EntityCreateResponse entityCreateResponse) {
                            finishHomework(entityCreateResponse.id);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            hideLoading();
                            if (getRightTextView() != null) {
                                getRightTextView().setEnabled(true);
                            }
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });
        } else {
            showText(Utils.getApp().getString(R.string.st_string_id432));
            hideLoading();
            if (getRightTextView() != null) {
                getRightTextView().setEnabled(true);
            }
        }

    }

    /**
     * Swaps the loading indicator for a progress view starting at 0 and marks the upload as in
     * flight. The listener below feeds progress updates back into that view.
     */
    public void finishHomework(final long studentHomeworkId) {
        hideLoading();
        Log.d("test", "onPostExecute: hideLoading" + System.currentTimeMillis());
        showProgressView();
        updateProgressView(0);
        isUploading = true;

        HomeworkManager.BatchRequestListener listener = new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean isSuccessful, List<BaseException> baseExceptions) {
                if (getRightTextView() != null) {
                    getRightTextView().setEnabled(true);
                }
                if (isSuccessful) {
                    if (enableStudyTimeStat()) {
                        //作业完成后清0
                        StudyTimeStatUtils.clear();
                    }
                    // These deletions use the same homework id, `studentHomework.id` and lesson id
                    // that `initQBHw` used for its lookups, not the `studentHomeworkId` parameter.
                    sqliteManager.deleteQBAnswer((int) homework.id, studentHomework.id, (int) homework.lessonId);
                    //删除做题进度
                    DataUtils.ClearSinglePreference(mActivity, "com_tiantian_student_perpetual",
                            "QB_EXERCISE_PROGRESS_" + homework.id + "_" + studentHomework.id + "_" + homework.lessonId);
                    onSubmitHwSuccess();
                    // The toast appears only when the credit is at least 0 and the name is not
                    // blank. With credit 5 and name "pts", the text is "+5pts": all of it is
                    // colored, the first 2 characters are set at 30dp and the last 3 at 12dp.
                    if (homeworkManager.getCredit() >= 0 && StringUtils.isNotBlank(homeworkManager.getCreditName())) {
                        String creditName = homeworkManager.getCreditName();
                        String text = "+" + homeworkManager.getCredit() + creditName;
                        SpannableString spandedText = new SpannableString(text);
                        spandedText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd128")), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spandedText.setSpan(new AbsoluteSizeSpan(ViewUtils.dp2px(QBHwBaseActivity.this, 30)), 0, text.length() - creditName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spandedText.setSpan(new AbsoluteSizeSpan(ViewUtils.dp2px(QBHwBaseActivity.this, 12)), text.length() - creditName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(QBHwBaseActivity.this, spandedText, Toast.LENGTH_SHORT).show();
                    }

                    // Posting this event is what makes screens such as the lesson detail reload
                    // their data.
                    EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());
                    isUploading = false;
                    hideProgressView();
                    TabActivity.Start(QBHwBaseActivity.this);
                    // The cover screen gets the id passed into this method, which for a book
                    // exercise is the id the server just created.
                    HwJumpCoverActivity.StartNoCheck(mActivity, studentHomeworkId, studentHomework.type);
                } else {
                    // Only the first exception in the batch is reported.
                    if (baseExceptions != null && baseExceptions.size() > 0) {
                        networkManager.handleNetworkFailure(baseExceptions.get(0), null);
                    }
                    isUploading = false;
                    hideProgressView();
                }
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        };
        StudyTimeStatUtils.getCurStatTime();
        homeworkManager.getQbHwDelegate().uploadAnswerAndFinishHomeworkV2(networkManager, uploadFileManager, studentHomeworkId, listener);
    }

    /**
     * Hook for subclasses. It runs after local answers are cleared and before the credit toast and
     * navigation.
     */
    protected void onSubmitHwSuccess() {
    }
}
