/*
 * Base screen for homework and exercise answering or preview. The static builders put the
 * homework, and optionally a student homework, into the HomeworkManager singleton before launch,
 * and onCreate reads them back from it. When nothing is there, onCreate only sets gotoTagFlag, and
 * checkGotoTabFlag then sends the user to TabActivity. Answer playback picks a local recording or
 * a downloaded file by the student homework's status. getSpannableStringBuilder colours each word
 * of a sentence by its evaluation score, using thresholds taken from the homework.
 */
package com.zalbevia.teacher.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.LexueWebViewActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.adapter.HwContentQuestionViewPagerAdapter;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.receiver.vo.BasePushResponse;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.WordScore;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwBaseActivity extends BaseActivity {
    private static String TAG = "HwBaseActivity";

    /**
     * Both are read from HomeworkManager in onCreate, not from intent extras.
     */
    protected Homework homework;
    protected StudentHomework studentHomework;
    /**
     * Holds the INTENT_TYPE extra, which defaults to INTENT_TYPE_STUDENT_HOMEWORK when the extra
     * is absent.
     */
    protected Integer activityType;
    protected Integer entranceType;// 从哪个模块进入答题

    /**
     * INTENT_TYPE values: 1 uses the student homework stored in the manager, and 2 (book exercise)
     * builds a placeholder StudentHomework in onCreate.
     */
    public static final int INTENT_TYPE_STUDENT_HOMEWORK = 1;
    public static final int INTENT_TYPE_BOOK = 2;

    /**
     * Extra keys; this class reads only INTENT_TYPE.
     */
    protected static final String INTENT_TYPE = "INTENT_TYPE";
    protected static final String INTENT_PREVIEW_MODE = "INTENT_PREVIEW_MODE";
    protected static final String INTENT_ENTRANCE_TYPE = "INTENT_ENTRANCE_TYPE";
    protected static final String INTENT_SELECT_IN_ADVANCE = "INTENT_SELECT_IN_ADVANCE";
    protected static final String INTENT_FROM_RN = "INTENT_FROM_RN";

    protected HomeworkManager homeworkManager;
    protected MediaManager mediaManager;
    protected AnimManager animManager;
    protected UploadFileManager uploadFileManager;

    protected boolean hasDelete;
    /**
     * Set by onCreate when the manager holds no homework; checkGotoTabFlag acts on it.
     */
    protected boolean gotoTagFlag; //从其他app返回而被回收时，跳容器
    public boolean isRecording;

    public static final byte PREVIEW_MODE_PUBLISH_HW = 1;// 老师发布之前预览作业
    public static final byte PREVIEW_MODE_SEE_HW = 2;// 老师查看学生作业

    public static final int PLAY_QUESTION = 1;
    public static final int PLAY_ANSWER = 2;

    protected RelativeLayout doHwContainer;// 点击再做一次的弹框
    protected TextView doHwTextView; //再做一次

    protected View maskView;//遮罩view
    protected View rootShareContainer; //分享二维码
    protected View shareView; //分享二维码
    protected View shareBlankView; //分享二维码
    protected RelativeLayout shareImageContainer; //分享二维码
    protected View shareContainer; //分享按钮
    protected View shareWxFriendsContainer; //分享给微信好友
    protected View shareWxTimeLineContainer; //分享给朋友圈
    protected TextView cancelShareTextView; //取消按钮

    protected View nextBtn;//下个题目箭头
    protected View prevBtn;//上个题目箭头

    protected ImageView backImageView; //返回箭头
    protected ImageView autoPlayImageView; //自动播放按钮
    protected RelativeLayout autoContainer; //自动播放容器

    /**
     * Cleared in onStop, which also makes the right text view clickable again.
     */
    protected boolean isUploading;
    /**
     * True only when a student homework exists with a nonzero id, so the id-0 placeholder made for
     * book exercises can never submit.
     */
    public boolean canSubmit;

    public int finishCount;// 完成多少道题
    public HwContentQuestionViewPagerAdapter hwContentQuestionViewPagerAdapter;//所有的题目viewpager

    //每个语音题都会有的UI
    public RelativeLayout recordContainer;//用来设置中文句子音色和抽动音色背景
    public ImageView recordImageView;//录音按钮
    public ImageView playAnswerImageView;//回听录音按钮
    public ImageView scoreImageView;//打分图片
    public TextView scoreTextView;//打分数字
    public TextView recordLengthTextView;//录音秒数文案
    public TextView kdxfTextView;//仅<讯飞评测语音题, 科大评测试题需要显示
    /**
     * Either PLAY_QUESTION or PLAY_ANSWER; playAnswerEvent sets PLAY_ANSWER before it starts
     * playback.
     */
    public int playAudioType = 1; //播放音频的类型，因为回应录音在一个acitivity里
    public Question curRecordQuestion; //回听正在播放的语音数据


    protected boolean isSelectInAdvance = false; //是否提前选择一个题目作为答案，false表示不用
    protected boolean fromRn = false; //是否从RN界面回退的

    //老师预览作业
    public static void PreviewHomework(Context context, Homework homework, byte mode) {
        try {
            PreviewHomework(context, homework, mode, false, null, false);
        } catch (Exception e) {
            Log.e(TAG, "PreviewHomework -> e: ", e);
            ToastUtils.showShort(context.getString(R.string.exercise_preview_failed));
        }
    }

    // 按作业类型打开对应的预览界面
    public static void PreviewHomework(Context context, Homework homework, byte mode, boolean selectInAdvance, Integer entranceType,
                                       boolean fromRn) {
        // Types 1, 4, 9 and 10 open HwContentActivity, type 6 opens NewClickReadActivity, 7 and 8
        // open SongActivity, and 11 opens HwCommonActivity. Any other type opens nothing and
        // raises no error, and this overload lets exceptions reach the caller.
        switch (homework.type) {
            case 1:
            case 9:
            case 10:
                HwContentActivity.StartPreview(context, homework, mode, selectInAdvance, entranceType, fromRn);
                break;
            case 4:
                HwContentActivity.StartPreview(context, homework, mode, selectInAdvance, entranceType, fromRn);
                break;
            case 6:
                NewClickReadActivity.Start(context, homework, mode, selectInAdvance, entranceType, fromRn);
                break;
            case 7:
            case 8:
                SongActivity.StartPreview(context, homework, mode, selectInAdvance, entranceType, fromRn);
                break;
            case 11:
                HwCommonActivity.StartPreview(context, homework, mode, selectInAdvance, entranceType, fromRn);
                break;
            default:
                break;
        }
    }

    /**
     * The homework goes into the manager singleton instead of the intent. The intent must
     * therefore be started after this call and before anything else replaces the manager's
     * homework.
     */
    public static Intent GetExerciseIntent(Context context, Class cls, Homework homework) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_TYPE, INTENT_TYPE_BOOK);
        HomeworkManager.GetInstance(context).setHomework(homework);
        return intent;
    }

    /**
     * Stores both objects in the manager for the target's onCreate and marks the intent as
     * INTENT_TYPE_STUDENT_HOMEWORK.
     */
    public static Intent GetHomeworkIntent(Context context, Class cls, StudentHomework fromStudentHomework, Homework homework) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INTENT_TYPE, INTENT_TYPE_STUDENT_HOMEWORK);
        HomeworkManager.GetInstance(context).setHomework(homework);
        HomeworkManager.GetInstance(context).setStudentHomework(fromStudentHomework);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeworkManager = HomeworkManager.GetInstance(this);
        mediaManager = MediaManager.GetInstance(getApplicationContext());
        uploadFileManager = UploadFileManager.getInstance();

        animManager = AnimManager.GetInstance();
        Intent intent = getIntent();
        activityType = intent.getIntExtra(INTENT_TYPE, INTENT_TYPE_STUDENT_HOMEWORK);
        homework = homeworkManager.getHomework();
        // The early return leaves studentHomework null and canSubmit at its default false.
        if (homework == null) {
            gotoTagFlag = true;
            return;
        }
        homeworkManager.gotoTopic(0, true);
        if (activityType == INTENT_TYPE_STUDENT_HOMEWORK) {
            this.studentHomework = homeworkManager.getStudentHomework();
        } else {
            // On a fresh instance the field is still null, so book exercises always get this
            // placeholder. Status 1 makes getAnswerAudioPath use local recording paths, and id 0
            // keeps canSubmit false.
            if (this.studentHomework == null) {
                this.studentHomework = new StudentHomework();
                this.studentHomework.id = 0l;
                this.studentHomework.status = 1;
                this.studentHomework.type = homework.type;
                this.studentHomework.isExercise = true;
            }
        }
        // Writes the object back so the manager and the activity share the same instance.
        if (this.studentHomework != null) {
            homeworkManager.setStudentHomework(this.studentHomework);
        }
        canSubmit = (this.studentHomework == null || this.studentHomework.id == 0) ? false : true;
    }

    /**
     * Returns the flag so the caller can stop its own setup. When the flag is true it also opens
     * TabActivity and finishes this screen.
     */
    protected boolean checkGotoTabFlag() {
        if (gotoTagFlag) {
            TabActivity.Start(this);
            finish();
        }
        return gotoTagFlag;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An upload still in progress when the screen stops re-enables the right button, so it is
        // usable again on return.
        if (isUploading) {
            getRightTextView().setClickable(true);
            isUploading = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses a JSON array of {word, score} objects. On the first malformed entry it logs and
     * returns the items parsed so far, possibly an empty list.
     */
    private List<WordScore> getWordScoreList(String wordScore) {
        List<WordScore> wordScoreList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(wordScore);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                WordScore tempWordScore = new WordScore();
                tempWordScore.score = jsonObject.getDouble("score");
                tempWordScore.word = jsonObject.getString("word");
                wordScoreList.add(tempWordScore);
            }
        } catch (Exception e) {
            Log.e("HwBaseActivity", e.getMessage());
        }
        return wordScoreList;
    }

    public StudentHomework getStudentHomework() {
        return studentHomework;
    }

    //每个句型转换以及中文改译句都需要用的播放录音的方法
    public void setRecordView(ImageView recordImageView, ImageView playImageView, ImageView scoreImageView, TextView scoreTextView) {
        this.recordImageView = recordImageView;
        this.playAnswerImageView = playImageView;
        this.scoreImageView = scoreImageView;
        this.scoreTextView = scoreTextView;
    }

    protected void stopTimerTask() {

    }

    //开始录音
    public boolean startLocalRecord(Question question) {

        return false;
    }

    //播放回应录音
    public void playAnswerEvent(Question question) {
        // Stops any audio already playing and plays only if the answer file exists on disk. A
        // missing path or file does nothing.
        if (getAnswerAudioPath(question) != null) {
            mediaManager.stopPlayAudio();
            File file = new File(getAnswerAudioPath(question));
            if (file.exists()) {
                playAudioType = HwBaseActivity.PLAY_ANSWER;
                playRecord(playAnswerImageView, question);
            }
        }
    }

    /**
     * Starts playback of the answer file and the playing animation on the given view together; the
     * view's drawables come from te_btn_hw_answer and te_anim_playanswer.
     */
    protected void playRecord(ImageView imageView, Question question) {
        if (getAnswerAudioPath(question) != null) {
            mediaManager.startPlayAudio(getAnswerAudioPath(question));
            animManager.startAnim(imageView, R.drawable.te_btn_hw_answer, R.drawable.te_anim_playanswer);
        }
    }

    /**
     * Needs a non-null student homework in the manager. Status 1 maps to the local recording path
     * for the topic id and question id. Any other status maps to the downloaded copy of the
     * answer's mediaUrl, or to null when the question has no answer.
     */
    protected String getAnswerAudioPath(Question question) {
        if (homeworkManager.getStudentHomework().status == 1) {
            return homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id);
        } else {
            if (question.answer != null) {
                return homeworkManager.getDownloadSavePath(question.answer.mediaUrl);
            } else {
                return null;
            }
        }
    }

    //获取评测的文本结果
    protected String getEvaluatedStr() {
        // Serialises the current question's word scores into a JSON array of {word, score}, the
        // same shape getWordScoreList parses. The question's answer and its wordScores must be
        // non-null.
        Question question = homeworkManager.getCurrentQuestion();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0, length = question.answer.wordScores.size(); i < length; i++) {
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

    //单词评测算法
    public SpannableStringBuilder getSpannableStringBuilder(Question question) {
        // Maps recogniser words to their true spelling first. This changes the answer's WordScore
        // objects in place.
        String foreignText = question.foreignText;
        List<WordScore> wordScores = question.answer.wordScores;
        if (question.iflyWordMap != null) {
            for (WordScore wordScore : wordScores) {
                String trueWord = question.iflyWordMap.get(wordScore.word);
                if (StringUtils.isNotEmpty(trueWord)) {
                    wordScore.word = trueWord;
                }
            }
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        StringBuilder strWithoutUppercase = new StringBuilder(foreignText.toLowerCase());
        StringBuilder strWithUppercase = new StringBuilder(foreignText);
        int next = 0;
        boolean isWordScoreFirst = true;
        for (WordScore wordScore : wordScores) {
            int index = strWithoutUppercase.indexOf(wordScore.word.toLowerCase());
            if (index == -1) {
                continue;
            }

            if (isWordScoreFirst) {
                if (index > 0) {
                    stringBuilder.append(strWithUppercase.substring(0, index));
                }
                isWordScoreFirst = false;
            } else {
                if (index - next > 0) {
                    stringBuilder.append(strWithUppercase.substring(next, index));
                }
            }

            // suggestScore, when present, overrides the Bezier-mapped score after division by 20,
            // so 100 becomes 5.0. A score at or above the excellent threshold is green, one below
            // the good threshold is red, and anything between is yellow.
            double score = homeworkManager.getBezierScore(wordScore.score);
            if (wordScore.suggestScore != null) {
                score = wordScore.suggestScore / 20.0;
            }
            if (score >= homeworkManager.getHomework().iflyExcellentThreshold) {
                stringBuilder.append(ViewUtils.getColorString(strWithUppercase.substring(index, index + wordScore.word.length()),
                        getResources().getColor(R.color.te_green_a)));
            } else if (score < homeworkManager.getHomework().iflyGoodThreshold) {
                stringBuilder.append(ViewUtils.getColorString(strWithUppercase.substring(index, index + wordScore.word.length()),
                        getResources().getColor(R.color.te_red_a)));
            } else {
                stringBuilder.append(ViewUtils.getColorString(strWithUppercase.substring(index, index + wordScore.word.length()),
                        getResources().getColor(R.color.te_yellow_d)));
            }

            if (next < index + wordScore.word.length()) {
                StringBuilder blankStr = new StringBuilder();
                for (int j = 0; j < index + wordScore.word.length() - next; j++) {
                    blankStr.append(" ");
                }
                // Both copies are blanked at the same positions so their indexes stay aligned.
                // Appended text always comes from positions at or after next, which are never
                // blanked.
                strWithoutUppercase.replace(next, index + wordScore.word.length(), blankStr.toString());
                strWithUppercase.replace(next, index + wordScore.word.length(), blankStr.toString());
            }
            next = index + wordScore.word.length();
        }
        // Appends the tail after the last match uncoloured. If no word matched, next is still 0
        // and the whole sentence comes out plain.
        if (strWithUppercase.length() - next > 0) {
            stringBuilder.append(strWithUppercase.substring(next, strWithUppercase.length()));
        }
        return stringBuilder;
    }


    /**
     * The base version leaves the text view unchanged.
     */
    public void updateRecordLengthTextView(TextView recordLengthTextView) {
    }

    public void gotoFeedback() {
        // The web root is the API base URL with "/api/" removed. The query carries the app
        // version, device model, SDK level, teacher token, book id and current topic id, so
        // homework and the current topic must be non-null.
        String url = GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "")
                + String.format("/web/student/feedback.vhtml?appVersion=%s&device=%s&deviceVersion=%s&platform=teacher&token=%s&optionalType=2&bookId=%s&topicId=%s"
                , GlobalSettingManager.GetVersionName(mActivity)
                , DeviceUtils.getModel() + ""
                , Build.VERSION.SDK_INT + ""
                , TeacherManager.GetInstance().getToken()
                , homework.bookId + ""//教材id
                , homeworkManager.getCurrentTopic().id + "");//题目id

        LexueWebViewActivity.Start(mActivity, url, Utils.getApp().getString(R.string.te_string_id16));

    }

    @Override
    protected void handlePushNotification(BasePushResponse pushResponse) {
        return;
    }
}
