package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.zalbevia.util.FileDownloader;
import com.zalbevia.util.JsonUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.manager.EvaluationManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwJunpCoverActivity extends BaseActivity {


    BasePushResponse pushResponse;

    HomeworkManager homeworkManager;

    private EvaluationManager evaluationManager;
    private Long studentHomeworkId;
    private Integer classHomeworkId;


    public static void startByHomeworkId(Context context, long studentHomeworkId) {
        Intent i = new Intent(context, HwJunpCoverActivity.class);
        i.putExtra("INTENT_STUDENT_HOMEWORK_ID", studentHomeworkId);
        context.startActivity(i);
    }

    public static void startByPushResponse(Context context, BasePushResponse pushResponse) {
        Intent i = new Intent(context, HwJunpCoverActivity.class);
        i.putExtra("INTENT_PUSH_RESPONSE", JsonUtils.toJson(pushResponse));
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_jumpcover);
        homeworkManager = HomeworkManager.getInstance(this);
        evaluationManager = EvaluationManager.getInstance(this);
        // Defaults to 0 when the activity was started without this extra, as happens on a push
        // launch.
        studentHomeworkId = this.getIntent().getLongExtra("INTENT_STUDENT_HOMEWORK_ID", 0L);
        pushResponse = JsonUtils.fromJson(this.getIntent().getStringExtra("INTENT_PUSH_RESPONSE"), BasePushResponse.class);

        // A push launch overrides the id from the intent extra, and it is the only source of
        // classHomeworkId, which stays null otherwise.
        if(pushResponse != null) {
            studentHomeworkId = pushResponse.studentHwId;
            classHomeworkId = pushResponse.classHwId;
        }

        this.getRetryView().setOnClickListener(new RetryClickListener(this));
        loadHomework();
    }

    /**
     * The listener holds the activity weakly for the same reason, and a retry restarts the
     * homework request from the beginning.
     */
    private static class RetryClickListener implements View.OnClickListener {

        private WeakReference<HwJunpCoverActivity> reference;

        public RetryClickListener(HwJunpCoverActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View view) {
            HwJunpCoverActivity activity = reference.get();
            if (activity == null)
                return;
            activity.loadHomework();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here makes onCancelled show the error state, so coming back shows a reload
        // button and not a half-finished download.
        if (evaluationTask != null)
            evaluationTask.cancel(true);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A push launch has no task stack behind it, so Back opens TabActivity instead of leaving
        // the app; returning false consumes the key without the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && pushResponse != null) {
            TabActivity.start(this);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void loadHomework() {
        setLoadingState(null);
        HomeworkApi.loadStudentHomework(studentHomeworkId, studentHomeworkId, classHomeworkId, new HomeworkLoadCallback(this));
    }

    EvaluationTask evaluationTask;

    final void dispatchHomework() {
        StudentHomework homework = homeworkManager.getStudentHomework();
        // Only a homework with status 1 that was rejected goes to the redo flow, after its answer
        // audio and scores are fetched; every other case goes straight to the cover screen.
        if (homework.status == 1 && homework.isRejected) {
            evaluationTask = new EvaluationTask();
            evaluationTask.execute();
        } else {
            HwCoverActivity.start(this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
            finish();
        }
    }

    class EvaluationTask extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            Homework homework = homeworkManager.getHomework();

            // Homework types 11 and 4 need no evaluation data
            if (homework.type == 11 || homework.type == 4)
                return true;

            if (homework.topics == null)
                return true;

            for (Topic topic : homework.topics) {

                if (topic.questions == null)
                    continue;

                for (Question question : topic.questions) {
                    Answer answer = question.answer;

                    if (answer == null || StringUtils.isEmpty(answer.mediaUrl))
                        continue;

                    File audioFile = new File(homeworkManager.getAnswerFilePath(topic, question));

                    // An answer whose audio file already exists is skipped entirely, so its
                    // evaluation is saved only on the run that downloads the file.
                    if (!audioFile.exists()) {
                        // 下载语音文件
                        String downUrl = homeworkManager.getDownloadUrl(answer.mediaUrl);

                        if (!FileDownloader.download(downUrl, homeworkManager.getAnswerFilePath(topic, question))) {
                            // One failed download ends the whole task with false and leads to the
                            // error state. Files fetched earlier stay on disk, so a reload skips
                            // them.
                            return false;
                        }

                        // - 机器打分
                        // - 关键词打分
                        // - 老师打分
                        Evaluation evaluation = new Evaluation();
                        evaluation.setHomeworkId(homework.id);
                        evaluation.setQuestionId(question.id);
                        // The iflyScore is preferred, and machineScore is used only when iflyScore
                        // is null.
                        Double iflyScore = answer.machineScore;
                        if (answer.iflyScore != null)
                            iflyScore = answer.iflyScore;
                        evaluation.setIflyScore(iflyScore);
                        if (answer.wordScores != null && answer.wordScores.size() > 0)
                            evaluation.setWordScoreList(buildWordScoresJson(question));
                        evaluation.setTeacherScore(answer.score);

                        // An evaluation is stored only if it carries at least one score of any
                        // kind.
                        if (evaluation.getIflyScore() != null || StringUtils.isNotEmpty(evaluation.getWordScoreList()) || evaluation.getTeacherScore() != null)
                            evaluationManager.save(evaluation);
                    }
                }
            }


            return true;
        }

        /**
         * Builds a list like [{"word":"cat","score":80}]. An entry that throws JSONException is
         * left out and the rest are kept.
         */
        private String buildWordScoresJson(Question question) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0, j = question.answer.wordScores.size(); i < j; i++) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("word", question.answer.wordScores.get(i).word);
                    jsonObject.put("score", question.answer.wordScores.get(i).score);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray.toString();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onResult(result);
        }

        protected void onResult(Boolean result) {
            super.onPostExecute(result);
            // On success the redo screen opens with the data held by homeworkManager, and this
            // screen closes.
            if (result) {
                HwReDoActivity.start(HwJunpCoverActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
                finish();
            } else {
                hideLoading();
                hideDownloadProgress();
                showErrorState(R.drawable.bg_nonenet);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();
            hideDownloadProgress();
            showErrorState(R.drawable.bg_nonenet);
        }
    }

    private ProgressBar progressBar;

    final void showDownloadProgress() {
        // Any bar already shown is cleared first, so only one progress bar exists at a time.
        hideDownloadProgress();

        progressBar = createProgressBar("\u4f5c\u4e1a\u4e0b\u8f7d\u4e2d...");
    }
    /**
     * The progress value runs from 0 to 1 and is scaled to the bar's 0 to 100 range; for example,
     * 0.42 sets 42.
     */
    private void updateProgress(float progress) {
        if (progressBar != null)
            progressBar.setProgress((int) (progress * 100));
    }

    /**
     * The listener holds the activity weakly so the error view does not keep a finished activity
     * alive; a collected activity makes the clicks do nothing.
     */
    private static class ErrorStateListener implements BaseActivity.ErrorStateCallback {

        private WeakReference<HwJunpCoverActivity> reference;

        public ErrorStateListener(HwJunpCoverActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void onReloadClick() {
            HwJunpCoverActivity activity = reference.get();
            if (activity == null)
                return;
            // A reload re-runs only the evaluation download, not the homework request, because
            // this error state is shown only from EvaluationTask.
            activity.evaluationTask = activity.new EvaluationTask();
            activity.evaluationTask.execute();
        }

        @Override
        public void onHomeClick() {
            HwJunpCoverActivity activity = reference.get();
            if (activity == null)
                return;
            TabActivity.start(activity);
            activity.finish();
        }
    }

    final void showErrorState(int errorImage) {
        showError(errorImage, new ErrorStateListener(this));
    }

    final void hideDownloadProgress() {
        if (animation != null)
            animation.stop();

        if (progressBar != null) {

            // The bar is filled before the loading view is hidden, and then the reference is
            // dropped so updateProgress does nothing.
            progressBar.setProgress(100);
            hideLoading();
            progressBar = null;
        }
    }
}
