/*
 * Routes a student into one homework. Each static Start variant packs a StudentHomework into the
 * intent as JSON. Most of them first ask the server for a brief in checkHwActivated, which then
 * follows a deep link, relaunches this activity with the server's record, or shows an
 * activation-code dialog. Once created, the activity reads the JSON back and loadData dispatches
 * on the homework type. Some types open a web page whose address comes from a config request, some
 * open a React Native page, and the rest fetch full homework info, download its files through
 * HomeworkManager and continue to the cover screen. For a rejected homework, MoveAudioTask first
 * copies earlier answer audio into local record paths and writes missing Evaluation rows, and then
 * the redo screen opens.
 */
package com.zalbevia.student.activity.hw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.manager.ReactNativeManager;
import com.zalbevia.student.manager.SqliteManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.HwInfoResponse;
import com.zalbevia.student.response.VAppConfigResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwJumpCoverActivity extends BaseActivity {

    /**
     * Every Start variant writes the homework JSON under this key, and onCreate and StartChecked
     * read it back.
     */
    private static final String INTENT_STUDENT_HOMEWORK = "INTENT_STUDENT_HOMEWORK";

    private SqliteManager sqliteManager;
    private HomeworkManager homeworkManager;

    /**
     * Parsed from the intent in onCreate, and loadData reads its type, id, classHwId and foreignId
     * on every run. MoveAudioTask writes this field's id into Evaluation rows, while gotoDoHw
     * reads the manager's record instead.
     */
    StudentHomework studentHomework;
    MoveAudioTask moveAudioTask;

    /**
     * Set only in handleBackEvent; the download callback and MoveAudioTask.onPostExecute return
     * early when it is true, so they do not open another screen after the user has left.
     */
    private boolean hasQuit;

    /**
     * The intent built here is not started directly; it is only handed to the activation dialog if
     * the brief request fails. On success a fresh intent is built from the server's record.
     */
    public static void Start(final BaseActivity activity, final long studentHwId) {
        StudentHomework studentHomework = new StudentHomework();
        studentHomework.id = studentHwId;
        studentHomework.classHwId = null;
        Intent intent = new Intent(activity, HwJumpCoverActivity.class);
        intent.putExtra(INTENT_STUDENT_HOMEWORK, DataUtils.Obj2JsonStr(studentHomework));
        checkHwActivated(activity, intent, studentHomework);
    }

    /**
     * A push without studentHwId is stored with id 0, and the push's classHwId is passed on to the
     * brief request.
     */
    public static void Start(final BaseActivity activity, final BasePushResponse basePushResponse) {
        StudentHomework studentHomework = new StudentHomework();
        if (basePushResponse.studentHwId == null) {
            studentHomework.id = 0L;
        } else {
            studentHomework.id = basePushResponse.studentHwId;
        }
        studentHomework.classHwId = basePushResponse.classHwId;
        Intent intent = new Intent(activity, HwJumpCoverActivity.class);
        intent.putExtra(INTENT_STUDENT_HOMEWORK, DataUtils.Obj2JsonStr(studentHomework));
        checkHwActivated(activity, intent, studentHomework);
    }

    /**
     * 进入作业前检查作业是否激活
     * @param activity
     * @param intent
     */
    public static void StartChecked(final BaseActivity activity, Intent intent) {
        // Accepts an intent shaped like the ones the Start variants build; if its JSON does not
        // parse to an object, nothing happens.
        String intentString = intent.getStringExtra(INTENT_STUDENT_HOMEWORK);
        StudentHomework studentHomework = DataUtils.JsonStr2Obj(intentString, StudentHomework.class);
        if (studentHomework != null) {
            checkHwActivated(activity, intent, studentHomework);
        }
    }

    /**
     * Skips the server check entirely: only id and type are set, and the activity opens at once.
     */
    public static void StartNoCheck(final BaseActivity activity, final long hwId, final byte hwType) {
        StudentHomework studentHomework = new StudentHomework();
        studentHomework.id = hwId;
        studentHomework.type = hwType;
        HwJumpCoverActivity.Start(activity, studentHomework);
    }

    /**
     * 进入作业前检查作业是否需要激活
     * @param baseActivity
     * @param intent 未激活时交给激活码对话框使用
     * @param studentHomework
     */
    private static void checkHwActivated(final BaseActivity baseActivity, Intent intent, StudentHomework studentHomework) {
        final NetworkManager networkManager = baseActivity.getNetworkManager();
        // The loading overlay is hidden in both callbacks before anything else happens.
        baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getStudentHwBrief(studentHomework.id, studentHomework.id, studentHomework.classHwId, new RequestListener<HwInfoResponse>() {
            @Override
            public void onSuccess(final HwInfoResponse response) {
                baseActivity.hideLoading();
                StudentHomework studentHomework = response.studentHomework;
                // A non-blank deep link takes priority, and this activity is not started at all in
                // that case.
                if (StringUtils.isNotBlank(studentHomework.deepLinkUrl)) {
                    GlobalNavigationActivity.routeByLinkUrl(baseActivity,studentHomework.deepLinkUrl);
                }else {
                    HwJumpCoverActivity.Start(baseActivity, studentHomework);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                baseActivity.hideLoading();
                // Code 101901 skips the generic login failure handling and goes only to the dialog
                // below, while 101906 goes through both.
                if (e.code != 101901) {
                    networkManager.handleLoginNetworkFailure(e, error);
                }
                if (e.code == 101906 || e.code == 101901) { // 需要激活时弹出激活码对话框
                    // Without extras there is no book id or info for the dialog, so the failure
                    // ends silently.
                    if (e.extras == null) {
                        return;
                    }
                    Book book = new Book();
                    book.info = e.extras.bookInfo;
                    book.id = e.extras.bookId;
                    // The original intent goes to the dialog with byte 1, so it carries the same
                    // homework JSON that StartChecked can read.
                    DialogUtils.showActiveCodeDialog(baseActivity, book, (byte) 1, intent);
                }
            }
        });
    }

    /**
     * Opens without any check; checkHwActivated's success path and StartNoCheck both end here.
     */
    public static void Start(final BaseActivity activity, final StudentHomework studentHomework) {
        Intent intent = new Intent(activity, HwJumpCoverActivity.class);
        intent.putExtra(INTENT_STUDENT_HOMEWORK, DataUtils.Obj2JsonStr(studentHomework));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_jumpcover);

        homeworkManager = HomeworkManager.GetInstance(this);
        sqliteManager = SqliteManager.GetInstance(this);

        // Restores the record written by a Start variant; every retry of loadData reuses it.
        studentHomework = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_STUDENT_HOMEWORK), StudentHomework.class);
        addBackBtn().setOnClickListener(v -> handleBackEvent());

        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which shows the
        // failure view whose retry reruns loadData from the start.
        if (moveAudioTask != null){
            moveAudioTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackEvent();
    }

    private void handleBackEvent() {
        // The flag is set before finish so any callback still in flight sees it and does not
        // navigate.
        hasQuit = true;
        finish();
    }

    private void loadData() {
        showLoading(null);
        // Types 14, 15, 17 and 18 open a web view at the URL from the config request made with
        // argument 1, and this activity finishes afterwards. On failure, the retry view reruns
        // loadData.
        if (studentHomework.type == 14 || studentHomework.type == 15
                || studentHomework.type == 17
                || studentHomework.type == 18) {
            networkManager.getVAPPGonfig(1, new RequestListener<VAppConfigResponse>() {
                @Override
                public void onSuccess(VAppConfigResponse response) {
                    hideLoading();
                    VAppParams vAppParams = new VAppParams();
                    vAppParams.studentHomeworkId = studentHomework.id;
                    VAPPWebViewActivity.Start(mActivity, response.vAppConfig.webPageUrl, vAppParams);
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable error) {
                    networkManager.handleNetworkFailure(e, error);
                    hideLoading();
                    showFailedView(R.drawable.bg_nonenet);
                }
            });
        } else if (studentHomework.type == 20 || studentHomework.type == 21
                || studentHomework.type == 22) {
            // Types 20–22, and 100 below, open a React Native page named by pageId with the
            // homework id; type 100 also passes foreignId. This activity finishes in the callback
            // given to startNewPage.
            VAppParams vAppParams = new VAppParams();
            vAppParams.pageId = "page_student_homework";
            vAppParams.studentHomeworkId = studentHomework.id;
            ReactNativeManager.startNewPage(mActivity, vAppParams, () -> {
                finish();
            });
        } else if (studentHomework.type == 100) {
            VAppParams vAppParams = new VAppParams();
            vAppParams.pageId = "page_student_foreign_viewHw";
            vAppParams.studentHomeworkId = studentHomework.id;
            vAppParams.foreignId = studentHomework.foreignId;
            ReactNativeManager.startNewPage(mActivity, vAppParams, () -> {
                finish();
            });
        } else {
            // Every other type fetches the full homework info, then downloads its files before
            // leaving this screen.
            networkManager.getStudentHwInfo(studentHomework.id, studentHomework.id, studentHomework.classHwId, new RequestListener<HwInfoResponse>() {
                @Override
                public void onSuccess(HwInfoResponse response) {
                    hideLoading();
                    showProgressView();
                    // The progress view starts at 0 and is then driven by onProgress during the
                    // download.
                    updateProgressView(0);
                    // Marks the record with localFromType 1 before it is handed to the manager.
                    response.studentHomework.localFromType = (byte) 1;
                    // If the homework fails the compatibility check, a toast is shown and the
                    // activity finishes without downloading.
                    if (homeworkManager.checkCompatibility(response.homework)) {
                        // gotoDoHw and MoveAudioTask later read the record and homework back from
                        // the manager, so it is stored here before the download starts.
                        homeworkManager.setHwInfoResponse(response);
                        boolean isPreview = false;
                        homeworkManager.downloadHwFiles(networkManager, isPreview, new HomeworkManager.BatchRequestListener() {
                            @Override
                            public void onFinish(boolean isSuccess, List<BaseException> exceptions) {
                                // If the user has already backed out, the result is ignored.
                                if (hasQuit) return;
                                if (isSuccess) {
                                    gotoDoHw();
                                } else {
                                    // With no exceptions a generic message is shown; otherwise
                                    // only the first exception is handled. In both cases the
                                    // failure view offers a retry.
                                    if (exceptions == null || exceptions.isEmpty()) {
                                        showText(Utils.getApp().getString(R.string.st_string_id304));
                                    } else {
                                        networkManager.handleNetworkFailure(exceptions.get(0), null);
                                    }
                                    showFailedView(R.drawable.bg_nonenet);
                                    hideProgressView();
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                updateProgressView(progress);
                            }
                        });
                    } else {
                        Toast.makeText(HwJumpCoverActivity.this, getString(R.string.st_string_id480), Toast.LENGTH_SHORT).show();
                        hideLoading();
                        finish();
                    }
                }

                @Override
                public void onFailure(BaseException e, Throwable error) {
                    networkManager.handleNetworkFailure(e, error);
                    hideLoading();
                    showFailedView(R.drawable.bg_nonenet);
                }
            });
        }
    }

    /**
     * Status 1 together with isRejected takes the restore-and-redo path; every other case goes
     * straight to the cover screen.
     */
    private void gotoDoHw() {
        StudentHomework studentHomework = homeworkManager.getStudentHomework();
        if (studentHomework.status == 1 && studentHomework.isRejected) {// 被退回的作业，先恢复本地作答记录再重做
            moveAudioTask = new MoveAudioTask();
            moveAudioTask.execute();
        } else {
            HwCoverActivity.Start(this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
            finish();
        }
    }

    /**
     * Runs off the main thread. It returns false only when an audio copy fails, and true
     * otherwise, including when the homework type is skipped.
     */
    class MoveAudioTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... arg0) {
            Homework homework = homeworkManager.getHomework();
            // Types 11, 4, 13, 19 and 16, or a null topic list, skip all restoring, but the task
            // still returns true, so the redo screen opens.
            if (homework.type != 11 && homework.type != 4 && homework.type != 13 && homework.type != 19 && homework.type != 16 && homework.topics != null) {
                for (Topic topic : homework.topics) { // 把已提交的作答录音复制到本地录音路径，并补写评测记录
                    if (topic.questions != null) {
                        for (Question question : topic.questions) {
                            if (question.answer != null) {
                                Answer answer = question.answer;
                                if (StringUtils.isNotEmpty(answer.mediaUrl)) {
                                    File file = new File(homeworkManager.getAnswerAudioRecordPath(topic, question));
                                    // An existing local recording skips the whole question,
                                    // including the Evaluation insert below.
                                    if (file.exists()) {
                                        continue;
                                    }
                                    // Copies the downloaded file for mediaUrl into the local
                                    // record path. One failed copy stops the task with false, and
                                    // files and rows already written stay in place.
                                    if (!CommonUtils.copyFile(homeworkManager.getDownloadSavePath(answer.mediaUrl),//Answer的mediaUrl不为空，才有audio文件
                                            homeworkManager.getAnswerAudioRecordPath(topic, question))) {
                                        return false;//复制作答语音文件失败，出错，返回false
                                    }
                                }

                                //已有本地评测记录则不需要插入
                                if (sqliteManager.getEvaluation(homework.id, studentHomework.id, homework.lessonId, question.id) != null) {
                                    continue;
                                }

                                // The row uses the same four keys as the lookup above, so
                                // rerunning the task does not add duplicates.
                                Evaluation evaluation = new Evaluation();
                                evaluation.setHomeworkId(homework.id);
                                evaluation.setStudentHomeworkId(studentHomework.id);
                                evaluation.setLessonId(homework.lessonId);
                                evaluation.setQuestionId(question.id);
                                evaluation.setIsSkipped(answer.isSkipped);

                                // A non-null iflyScore wins: machineScore 80 with iflyScore 92
                                // stores 92, and if both are null, null is stored.
                                Double evalScore = answer.machineScore;
                                if (answer.iflyScore != null) {
                                    evalScore = answer.iflyScore;
                                }

                                evaluation.setIflyScore(evalScore);
                                // The word list is only stored when the answer has at least one
                                // word score.
                                if (answer.wordScores != null && answer.wordScores.size() > 0) {
                                    evaluation.setWordScoreList(getEvaluatedStr(question));
                                }
                                evaluation.setTeacherScore(answer.score);
                                if (answer.answerMediaData != null) {
                                    evaluation.setEvalType(answer.answerMediaData.evalType);
                                }
                                sqliteManager.insertEvaluation(evaluation);
                            }
                        }
                    }
                }
            }

            return true;
        }

        // 获取每个单词和对应的word_score
        private String getEvaluatedStr(Question question) {
            // Builds for example [{"word":"cat","score":90}]; a pair whose put throws is logged
            // and left out, and the rest are kept.
            JSONArray sentenceJsonArr = new JSONArray();
            int size = question.answer.wordScores.size();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("word", question.answer.wordScores.get(i).word);
                    jsonObj.put("score", question.answer.wordScores.get(i).score);
                    sentenceJsonArr.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return sentenceJsonArr.toString();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the user has backed out, no screen is opened and no failure view is shown.
            if (hasQuit) return;

            if (result) {
                // A rejected homework goes to the redo screen rather than the cover screen.
                HwReDoActivity.Start(HwJumpCoverActivity.this, homeworkManager.getStudentHomework(), homeworkManager.getHomework());
                finish();
            } else {
                // A failed copy shows the failure view; its retry reruns loadData, which fetches
                // and downloads again.
                hideLoading();
                hideProgressView();
                showFailedView(R.drawable.bg_nonenet);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();
            hideProgressView();
            showFailedView(R.drawable.bg_nonenet);
        }
    }

    private void showProgressView() {
        // Any existing progress view is removed first, so a retry replaces it instead of adding a
        // second one.
        hideProgressView();
        progressView = showCustomProgressView(Utils.getApp().getString(R.string.st_string_id481));
    }

    private void showFailedView(int drawRes) {
        // The retry hides the hint and reruns the whole type dispatch in loadData.
        showHintView(drawRes, v -> {
            hideHintView();
            loadData();
        });
    }
}
