/*
 * Opens one homework, launched either by a student homework id or by a push payload, and routes to
 * the next screen. onCreate resolves the ids and calls loadHomework, whose HomeworkLoadCallback
 * checks the info, stores it in homeworkManager and downloads the homework files with a progress
 * bar. dispatchHomework then opens HwCoverActivity, or for a rejected homework with status 1 runs
 * EvaluationTask to restore answer audio and scores before opening HwReDoActivity. Load and
 * download failures show a retry view that reruns the whole load, while evaluation failures show
 * an error state that reruns only the task.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.SqliteManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.HwInfoResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwJunpCoverActivity extends BaseActivity {


    /**
     * Set only when the activity was launched with a push payload; besides supplying the ids, it
     * makes the back key return to the tab screen.
     */
    BasePushResponse pushResponse;

    HomeworkManager homeworkManager;

    private SqliteManager evaluationManager;
    /**
     * Defaults to 0 when the id extra is absent; a parsed push payload overwrites it.
     */
    private Long studentHomeworkId;
    /**
     * Only a push payload sets this; otherwise it stays null and is passed as null to the info
     * request.
     */
    private Integer classHomeworkId;


    /**
     * Puts only the id extra, so classHomeworkId is set only if a push payload is also parsed.
     */
    public static void startByHomeworkId(Context context, long studentHomeworkId) {
        Intent i = new Intent(context, HwJunpCoverActivity.class);
        i.putExtra("INTENT_STUDENT_HOMEWORK_ID", studentHomeworkId);
        context.startActivity(i);
    }

    /**
     * The push is carried as a JSON string extra and parsed back into BasePushResponse in
     * onCreate.
     */
    public static void startByPushResponse(Context context, BasePushResponse pushResponse) {
        Intent i = new Intent(context, HwJunpCoverActivity.class);
        i.putExtra("INTENT_PUSH_RESPONSE", DataUtils.Obj2JsonStr(pushResponse));
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_jumpcover);
        homeworkManager = HomeworkManager.GetInstance(this);
        evaluationManager = SqliteManager.GetInstance(this);
        studentHomeworkId = this.getIntent().getLongExtra("INTENT_STUDENT_HOMEWORK_ID", 0L);
        pushResponse = DataUtils.JsonStr2Obj(this.getIntent().getStringExtra("INTENT_PUSH_RESPONSE"), BasePushResponse.class);

        // Push ids take precedence over the plain id extra, so a push launch takes both ids from
        // the payload.
        if(pushResponse != null) {
            studentHomeworkId = pushResponse.studentHwId;
            classHomeworkId = pushResponse.classHwId;
        }

        this.getRetryView().setOnClickListener(new RetryClickListener(this));
        loadHomework();
    }

    /**
     * Holds the activity weakly because the view can outlive it; a click after the activity is
     * gone does nothing.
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


    /**
     * Receives the homework info: hands it to homeworkManager, downloads its files with the
     * progress bar, then dispatches. Holds the activity weakly, like the listeners above.
     */
    private static class HomeworkLoadCallback implements RequestListener<HwInfoResponse> {

        private WeakReference<HwJunpCoverActivity> reference;

        public HomeworkLoadCallback(HwJunpCoverActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(HwInfoResponse response) {
            final HwJunpCoverActivity activity = reference.get();
            if (activity == null)
                return;
            activity.hideLoading();
            // An incompatible homework is never stored: the user gets a toast and the activity
            // closes.
            if (!activity.homeworkManager.checkCompatibility(response.homework)) {
                Toast.makeText(activity, activity.getString(R.string.st_string_id480), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // Set before setHwInfoResponse so the stored response already carries this value.
            response.studentHomework.localFromType = (byte) 1;
            activity.homeworkManager.setHwInfoResponse(response);
            // The bar is shown and reset to 0 before the download starts, so a reload never starts
            // from an old value.
            activity.showDownloadProgress();
            activity.updateProgress(0);
            // On success dispatchHomework reads the response stored just above; on failure the
            // retry view reruns loadHomework, which fetches the info again before downloading.
            activity.homeworkManager.downloadHwFiles(activity.networkManager, false, new HomeworkManager.BatchRequestListener() {
                @Override
                public void onProgress(float progress) {
                    activity.updateProgress(progress);
                }

                @Override
                public void onFinish(boolean success, List<BaseException> exceptionList) {
                    if (success) {
                        activity.dispatchHomework();
                    } else {
                        activity.networkManager.handleNetworkFailureList(exceptionList);
                        activity.hideDownloadProgress();
                        activity.showRetryView();
                    }
                }
            });
        }

        @Override
        public void onFailure(BaseException e, Throwable t) {
            HwJunpCoverActivity activity = reference.get();
            if (activity == null)
                return;
            // Reports the failure, hides the spinner, then offers the retry view.
            activity.networkManager.handleNetworkFailure(e, t);
            activity.hideLoading();
            activity.showRetryView();
        }
    }

    /**
     * The retry view is the layout's hint view; a click on it reloads the homework.
     */
    private View getRetryView() {
        return findViewById(R.id.hintview);
    }

    /**
     * Each call makes a new listener; its click reloads from the network, not only the file
     * download.
     */
    final void showRetryView() {
        showHintView(R.drawable.bg_nonenet, new RetryClickListener(this));
    }

    /**
     * Hides any hint view first so the retry or error view never shows over the spinner; null is
     * passed through as the loading text.
     */
    private void setLoadingState(String text) {
        hideHintView();
        showLoading(text);
    }

    /**
     * Downloads url to path on the calling (background) thread; true when the file was saved.
     */
    private boolean downloadFile(String url, String path) {
        // A one-element array lets the anonymous listener write the result; it is read right after
        // downloadFileSync returns, so failure, or a listener that has not run by then, gives
        // false.
        final boolean[] saved = {false};
        networkManager.downloadFileSync(url, path, false, new DownloadListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(File file) {
                saved[0] = true;
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
            }
        });
        return saved[0];
    }

    @Override
    protected void onPause() {
        // Cancelling a running task means onCancelled shows the error state instead of opening the
        // redo screen; true lets the worker thread be interrupted.
        super.onPause();
        if (evaluationTask != null)
            evaluationTask.cancel(true);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For push launches, back opens the tab screen and closes this one; returning false means
        // super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && pushResponse != null) {
            TabActivity.start(this);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void loadHomework() {
        setLoadingState(null);
        // Every call makes a new callback, so a retry after a failure starts a full fresh load.
        networkManager.getStudentHwInfo(studentHomeworkId, studentHomeworkId, classHomeworkId, new HomeworkLoadCallback(this));
    }

    EvaluationTask evaluationTask;

    final void dispatchHomework() {
        StudentHomework homework = homeworkManager.getStudentHomework();
        // Only a homework with status 1 that is also rejected needs local evaluation data; every
        // other case goes straight to the cover screen.
        if (homework.status == 1 && homework.isRejected) {
            evaluationTask = new EvaluationTask();
            evaluationTask.execute();
        } else {
            HwCoverActivity.Start(this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
            finish();
        }
    }

    /**
     * An inner class so the background work can reach the managers and downloadFile;
     * doInBackground runs off the main thread and onPostExecute on it.
     */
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

            // Missing topics or question lists count as nothing to restore, and the task still
            // succeeds.
            if (homework.topics == null)
                return true;

            for (Topic topic : homework.topics) {

                if (topic.questions == null)
                    continue;

                for (Question question : topic.questions) {
                    Answer answer = question.answer;

                    // Questions without an answer or a media URL have nothing to download.
                    if (answer == null || StringUtils.isEmpty(answer.mediaUrl))
                        continue;

                    File audioFile = new File(homeworkManager.getAnswerAudioRecordPath(topic, question));

                    // A question whose audio file already exists skips both the download and the
                    // evaluation insert.
                    if (!audioFile.exists()) {
                        // 下载语音文件
                        String downUrl = answer.mediaUrl;

                        // One failed download ends the whole task with false; files saved for
                        // earlier questions stay on disk.
                        if (!downloadFile(downUrl, homeworkManager.getAnswerAudioRecordPath(topic, question))) {
                            return false;
                        }

                        // - 机器打分
                        // - 关键词打分
                        // - 老师打分
                        Evaluation evaluation = new Evaluation();
                        evaluation.setHomeworkId(homework.id);
                        evaluation.setQuestionId(question.id);
                        // iflyScore wins over machineScore when present: machine 80 with ifly null
                        // gives 80, and machine 80 with ifly 75 gives 75.
                        Double iflyScore = answer.machineScore;
                        if (answer.iflyScore != null)
                            iflyScore = answer.iflyScore;
                        evaluation.setIflyScore(iflyScore);
                        if (answer.wordScores != null && answer.wordScores.size() > 0)
                            evaluation.setWordScoreList(buildWordScoresJson(question));
                        evaluation.setTeacherScore(answer.score);

                        // A row is written only when at least one of the three scores exists, so
                        // an answer with no scores adds nothing.
                        if (evaluation.getIflyScore() != null || StringUtils.isNotEmpty(evaluation.getWordScoreList()) || evaluation.getTeacherScore() != null)
                            evaluationManager.insertEvaluation(evaluation);
                    }
                }
            }


            return true;
        }

        /**
         * Builds an array of {"word","score"} objects in list order; an entry whose put fails is
         * skipped and the rest are kept.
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

        /**
         * True opens the redo screen and closes this one; false clears both loaders and shows the
         * error state, whose click reruns the task.
         */
        protected void onResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                HwReDoActivity.Start(HwJunpCoverActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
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

    /**
     * Any earlier bar is hidden first, so only one bar is tracked in progressBar.
     */
    final void showDownloadProgress() {
        hideDownloadProgress();

        progressBar = showCustomProgressView("\u4f5c\u4e1a\u4e0b\u8f7d\u4e2d...");
    }
    /**
     * The fraction is scaled and truncated: 0.5 gives 50 and 0.999 gives 99; once progressBar is
     * null, updates are ignored.
     */
    private void updateProgress(float progress) {
        if (progressBar != null)
            progressBar.setProgress((int) (progress * 100));
    }

    /**
     * Reload reruns only the evaluation task, because the homework info and files are already
     * stored.
     */
    private static class ErrorStateListener implements ErrorStateCallback {

        private WeakReference<HwJunpCoverActivity> reference;

        public ErrorStateListener(HwJunpCoverActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void onReloadClick() {
            HwJunpCoverActivity activity = reference.get();
            if (activity == null)
                return;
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

    /**
     * The two ways out of the download error state.
     */
    interface ErrorStateCallback {
        void onReloadClick();

        void onHomeClick();
    }

    /**
     * Shows the hint view with errorImage; a click on it hides it and reloads through callback.
     */
    private void showError(int errorImage, final ErrorStateCallback callback) {
        showHintView(errorImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint view is hidden before the callback runs, so the rerun starts without it
                // on screen.
                hideHintView();
                callback.onReloadClick();
            }
        });
    }

    final void showErrorState(int errorImage) {
        showError(errorImage, new ErrorStateListener(this));
    }

    final void hideDownloadProgress() {
        // The animation is stopped even when no progress bar is tracked.
        if (dialogAnimationDrawable != null)
            dialogAnimationDrawable.stop();

        if (progressBar != null) {

            // Fills the bar before hiding it; clearing the field afterwards stops late progress
            // callbacks from touching the hidden bar.
            progressBar.setProgress(100);
            hideLoading();
            progressBar = null;
        }
    }
}
