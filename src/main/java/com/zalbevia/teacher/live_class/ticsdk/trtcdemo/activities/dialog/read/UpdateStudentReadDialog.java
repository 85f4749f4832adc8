/*
 * Shows a full-screen dialog that cannot be cancelled, in which a teacher steps through the
 * questions of a read-aloud quiz, sees each student's score, and plays back or inspects a chosen
 * student's recording with words coloured by score. Start puts the quiz and user list into the
 * fragment arguments as JSON, and onCreateDialog parses them and builds the views. updateList,
 * updateBtn and updateForeignTextView then redraw from the shared state questionIndex,
 * studentindex, isClick and textReadInfs. Button clicks change that state and report start, stop,
 * question changes and finish to a ReadDialogListener, while updateDialog fetches the quiz again
 * and redraws. Scores are coloured by comparing them, on a 0–5 scale, against the quiz's excellent
 * and good thresholds.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.read;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.trtc.TRTCCloud;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.DownloadListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.QuizDetailResponse;
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.teacher.response.vo.interact_class.ClassroomQuiz;
import com.zalbevia.teacher.response.vo.interact_class.ClassroomQuizAnswer;
import com.zalbevia.teacher.response.vo.interact_class.DifficultyConfig;
import com.zalbevia.teacher.response.vo.interact_class.TextReadInf;
import com.zalbevia.teacher.response.vo.interact_class.TextReadQuizData;
import com.zalbevia.teacher.response.vo.interact_class.TextReadSolution;
import com.zalbevia.teacher.response.vo.interact_class.WordScore;
import com.zalbevia.teacher.utils.BezierUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.FixStringSpannableTextViewUtil;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class UpdateStudentReadDialog extends DialogFragment {
    /**
     * Both argument values are JSON strings written by Start and parsed back in initData.
     */
    private static final String QUIZ_USERS = "QUIZ_USERS";
    private static final String QUIZ = "QUIZ";
    private AudioManager audioManager;
    private RelativeLayout rootView;

    TextView studentNum;//学生数量
    RecyclerView listView;
    TextView process;//进度
    TextView content;//文章内容
    TERoundTextView preBtn;//上一题按钮
    TERoundTextView nextBtn;//下一题按钮
    TERoundTextView readBtn;//开始跟读按钮
    BaseActivity context;
    Dialog dialog;
    /**
     * Parsed from the arguments and replaced whole by getData; every redraw reads the current
     * question from classroomQuiz.textReadQuestion.questions at questionIndex.
     */
    ClassroomQuiz classroomQuiz;
    List<IMUser> userlist;

    NetworkManager networkManager;
    MediaManager mediaManager;
    /**
     * 跟读的题目(可更新)
     */
    long quizId;
    /**
     * Id of the question at questionIndex, recomputed at the start of updateList and passed to
     * every listener callback.
     */
    long questionId;
    /**
     * Rows backing the adapter. For auto-evaluated questions, position 0 is an added average row
     * with an empty identifier and the students follow in submission order; otherwise it holds
     * only students.
     */
    List<TextReadInf> textReadInfs;
    int questionIndex = 0;
    ItemAdapter itemAdapter;
    /**
     * Position of the selected row in textReadInfs; reset to 0 on each question change, so with
     * auto evaluation the average row is selected first.
     */
    int studentindex;
    /**
     * Set from enableAutoEvaluation on load and on each question change, and set to true by any
     * row tap.
     */
    boolean isClick; //是否能够被点击
    String studentIdentifier = ""; //当前选中学生的标识，空串表示平均分项
    /**
     * Holds the running sum of student scores while updateList runs; the average itself is stored
     * in the added average row, not here.
     */
    int aveScore = 0;
    /**
     * Toggled by the read button and cleared on every question change; the close handler checks it
     * to send a stop before finishing.
     */
    boolean isStartRead; //是否在跟读中
    private TRTCCloud trtcCloud;

    ReadDialogListener readDialogListener; //跟读监听

    /**
     * Mutes all remote room audio while local media playback runs, and the MediaStopEvent handler
     * restores it; both handlers do nothing when no TRTCCloud was supplied.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent mediaStartEvent) {
        if (trtcCloud != null) {
            trtcCloud.muteAllRemoteAudio(true);
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent mediaStopEvent) {
        if (trtcCloud != null) {
            trtcCloud.muteAllRemoteAudio(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws for any other context type, which Start avoids by checking the type
        // first. This registration is balanced by the unregister in onDetach, so events arrive
        // only while the fragment is attached.
        this.context = (BaseActivity) context;
        EventManager.GetInstance().getEventBus().register(this);
    }


    /**
     * Returns null without showing anything when the context is not a BaseActivity or the activity
     * is already destroyed. The quiz and users travel as JSON in the arguments, while the
     * TRTCCloud is kept only in a field, so the event handlers check it for null.
     */
    public static UpdateStudentReadDialog Start(Context context, ClassroomQuiz classroomQuiz, List<IMUser> userlist, TRTCCloud trtcCloud) {
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            if (baseActivity.isDestroyedCompatible()) {
                return null;
            }
            UpdateStudentReadDialog dialog = new UpdateStudentReadDialog();
            Bundle bundle = new Bundle();
            bundle.putString(QUIZ, DataUtils.Obj2JsonStr(classroomQuiz));
            bundle.putString(QUIZ_USERS, DataUtils.Obj2JsonStr(userlist));
            dialog.setTrtcCloud(trtcCloud);
            dialog.setArguments(bundle);
            dialog.show(baseActivity.getSupportFragmentManager(), "");
            return dialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The window is aligned to the bottom, full screen and match-parent in both directions;
        // together with setCancelable(false) and the key listener below, the dialog closes only
        // through the close button.
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_read_result);
        Window lp = dialog.getWindow();
        lp.setGravity(Gravity.BOTTOM);
        lp.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams attributes = lp.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.setAttributes(attributes);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed so it cannot dismiss the dialog. Volume keys are consumed too,
                // and instead raise or lower the music stream directly, with the system volume UI
                // and a feedback sound.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    } else {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    }
                    return true;
                }
                return false;

            }
        });
        // Order matters: initData reads the arguments and creates the adapter that initView
        // attaches, and updateList needs studentNum and process from initView before it can set
        // their text.
        initData();
        initView();
        updateList(questionIndex);
        updateBtn();
        updateForeignTextView();
        return dialog;
    }


    @Override
    public void onPause() {
        super.onPause();
        // 界面停止时关闭播放
        mediaManager.stopPlayAudio();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    /**
     * Parses the arguments into classroomQuiz and userlist, creates the adapter over the shared
     * textReadInfs list, and sets the starting clickability from the first question, so the quiz
     * needs at least one question.
     */
    private void initData() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaManager = MediaManager.GetInstance(context);
        networkManager = NetworkManager.getInstance();
        classroomQuiz = DataUtils.JsonStr2Obj(getArguments().getString(QUIZ), ClassroomQuiz.class);
        userlist = DataUtils.Str2ObjList(getArguments().getString(QUIZ_USERS), IMUser.class);
        quizId = classroomQuiz.id;
        textReadInfs = new ArrayList<>();
        itemAdapter = new ItemAdapter(R.layout.te_item_student_read_list, textReadInfs);
        itemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                isClick = true;
                studentindex = position;
                studentIdentifier = textReadInfs.get(studentindex).user.identifier;
                itemAdapter.notifyDataSetChanged();
                updateForeignTextView();
            }
        });
        if (classroomQuiz.textReadQuestion.questions.get(questionIndex).enableAutoEvaluation) {//如果老师题不允许机器评测，控件不可以点击
            isClick = true;
        } else {
            isClick = false;
        }

        studentindex = 0;
    }

    private void initView() {
        rootView = (RelativeLayout) dialog.findViewById(R.id.root);
        studentNum = (TextView) dialog.findViewById(R.id.student_num);
        process = (TextView) dialog.findViewById(R.id.read_process);
        content = (TextView) dialog.findViewById(R.id.read_content);
        preBtn = (TERoundTextView) dialog.findViewById(R.id.pre_btn);
        nextBtn = (TERoundTextView) dialog.findViewById(R.id.next_btn);
        readBtn = (TERoundTextView) dialog.findViewById(R.id.read_btn);
        listView = (RecyclerView) dialog.findViewById(R.id.student_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(itemAdapter);

        dialog.findViewById(R.id.dih_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quiz is finished on the server first. Only on success is the dialog
                // dismissed and the listener told, with a stop sent as isFinish true before
                // onFinishRead if reading is still on; on failure the dialog stays open.
                networkManager.finishQuiz(quizId, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        dialog.dismiss();
                        if (readDialogListener != null) {
                            if (isStartRead) { //如果跟读还没停止 先停止了
                                readDialogListener.onStartOrStopRead(quizId, questionId, false, true);
                            }
                            readDialogListener.onFinishRead();
                        }
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable error) {
                        networkManager.handleNetworkFailure(e, error);
                    }
                });

            }
        });

        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns early when ViewUtils.isFastClick(1000) reports a repeated tap.
                // questionIndex stays in range only because updateBtn hides and disables this
                // button on the first question.
                if (ViewUtils.isFastClick(1000)) {
                    return;
                }
                questionIndex--;
                if (classroomQuiz.textReadQuestion.questions.get(questionIndex).enableAutoEvaluation) {
                    isClick = true;
                } else {
                    isClick = false;
                }
                studentindex = 0;
                // updateList runs before the listener calls, so questionId already holds the new
                // question's id when onStopAndChangeQue or onChangeQuestion receives it;
                // isStartRead is cleared afterwards because switching always ends reading.
                updateList(questionIndex);
                if (readDialogListener != null) {
                    if (isStartRead) {
                        readDialogListener.onStopAndChangeQue(quizId, questionId);
                    } else {
                        readDialogListener.onChangeQuestion(quizId, questionId);
                    }
                }
                isStartRead = false;
                updateForeignTextView();
                mediaManager.stopPlayAudio();
                updateBtn();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous-question handler; updateBtn hides and disables this button
                // on the last question, which keeps questionIndex within the list.
                if (ViewUtils.isFastClick(1000)) {
                    return;
                }
                questionIndex++;
                if (classroomQuiz.textReadQuestion.questions.get(questionIndex).enableAutoEvaluation) {
                    isClick = true;
                } else {
                    isClick = false;
                }
                studentindex = 0;
                updateList(questionIndex);
                if (readDialogListener != null) {
                    if (isStartRead) {
                        readDialogListener.onStopAndChangeQue(quizId, questionId);
                    } else {
                        readDialogListener.onChangeQuestion(quizId, questionId);
                    }
                }
                isStartRead = false;
                updateForeignTextView();
                mediaManager.stopPlayAudio();
                updateBtn();
            }
        });

        //开启跟读或停止跟读
        readBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick(1000)) {
                    return;
                }
                // Flips the reading state, then notifies the listener with isFinish false,
                // repaints the button label and colour, and stops any recording that is playing.
                isStartRead = !isStartRead;
                if (readDialogListener != null) {
                    readDialogListener.onStartOrStopRead(quizId, questionId, isStartRead, false);
                }
                updateIsStartRead();
                mediaManager.stopPlayAudio();
            }
        });

        content.setOnClickListener(new View.OnClickListener() { //测评结果文本框
            @Override
            public void onClick(View v) {
                if (isClick) { //是否允许点击
                    if (classroomQuiz.textReadQuestion.questions.get(questionIndex).enableAutoEvaluation) { //如果老师题是机器评测
                        // With auto evaluation, row 0 is the added average row, whose solution
                        // never gets an audio URL, so tapping the text does nothing while it is
                        // selected.
                        if (studentindex == 0) { //平均是否能点
                            return;
                        }
                    }
                    String localPath;
                    String url;
                    url = textReadInfs.get(studentindex).textReadSolution.audioUrl;
                    localPath = GlobalSettingManager.GetDownloadSavePath(url);
                    // Works as a toggle: if the selected student's recording is already playing
                    // from its download path, it stops. Otherwise the file is downloaded to that
                    // same path and played once the download succeeds, with a loading overlay
                    // shown in the meantime.
                    if (mediaManager.isAudioPlaying(localPath)) {
                        mediaManager.stopPlayAudio();
                    } else {
                        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
                        networkManager.downloadFile(
                                url,
                                GlobalSettingManager.GetDownloadSavePath(url), false,

                                new DownloadListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        ViewUtils.hideLoading(rootView);
                                        mediaManager.startPlayAudio(GlobalSettingManager.GetDownloadSavePath(url));
                                    }

                                    @Override
                                    public void onFailure(BaseException exception, Throwable throwable) {
                                        networkManager.handleNetworkFailure(exception, throwable);
                                        ViewUtils.hideLoading(rootView);
                                    }

                                    @Override
                                    public void onProgress(float progress) {

                                    }
                                }

                        );
                    }
                }

            }
        });
    }

    private void getData() { //更新整个dialog
        // Fetches the quiz again and replaces classroomQuiz while keeping questionIndex and
        // studentindex; a response without a quiz is ignored. The new quiz is stored even when the
        // fragment is no longer added, but the UI is redrawn only while it is.
        networkManager.getQuizDetail(quizId, new RequestListener<QuizDetailResponse>() {
            @Override
            public void onSuccess(QuizDetailResponse quizDetailResponse) {
                if (quizDetailResponse.quiz == null) {
                    return;
                }
                classroomQuiz = quizDetailResponse.quiz;
                if (!isAdded()) {
                    return;
                }
                updateList(questionIndex);
                updateBtn();
                updateForeignTextView();
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                networkManager.handleNetworkFailure(e, error);
            }
        });
    }

    /**
     * 这个学生的文章
     */
    private void updateForeignTextView() {
        // Picks what the text area shows for the selected row. Only an auto-evaluated question
        // with rows clickable and at least one student (size above 1, since row 0 is the average)
        // can show coloured words. A row without word scores shows the plain text, and the
        // remaining cases also reset the colour to black; for the average row the averaged word
        // scores built in updateList are coloured.
        TextReadQuizData data = classroomQuiz.textReadQuestion.questions.get(questionIndex);

        if (isClick) {//是否允许点击
            if (data.enableAutoEvaluation) { //如果老师题是机器评测
                if (textReadInfs.size() > 1) {//至少有一个学生才能点击
                    if (DataUtils.isListEmpty(textReadInfs.get(studentindex).textReadSolution.wordScores)) { //机器没有评测
                        content.setText(data.foreignText);
                    } else {
                        content.setText(getSpannableStringBuilder(data, textReadInfs.get(studentindex).textReadSolution)); //改为对此人的机器评测结果
                        FixStringSpannableTextViewUtil.fix(content, getSpannableStringBuilder(data, textReadInfs.get(studentindex).textReadSolution));
                    }
                } else { //没有学生
                    content.setTextColor(getResources().getColor(R.color.te_black_d));
                    content.setText(data.foreignText);
                }
            } else { //如果老师题不允许机器评测，不给看文本
                content.setTextColor(getResources().getColor(R.color.te_black_d));
                content.setText(data.foreignText);
            }

        } else { //如果老师题不允许机器评测，不给看文本框
            content.setTextColor(getResources().getColor(R.color.te_black_d));
            content.setText(data.foreignText);
        }
    }

    public void updateDialog() {//刷新dialog
        // Stops any playback, then refetches and redraws asynchronously through getData.
        mediaManager.stopPlayAudio();
        getData();
    }

    /**
     * 更新按钮状态
     */
    public void updateBtn() {
        // With a single question both buttons are hidden, since index 0 is also the last index.
        // The read button is repainted here too, so one call refreshes the whole button row.
        if (questionIndex == 0) {
            preBtn.setEnabled(false);
            preBtn.setVisibility(View.INVISIBLE);
        } else {
            preBtn.setEnabled(true);
            preBtn.setVisibility(View.VISIBLE);
        }
        if (questionIndex == classroomQuiz.textReadQuestion.questions.size() - 1) {
            nextBtn.setEnabled(false);
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            nextBtn.setEnabled(true);
            nextBtn.setVisibility(View.VISIBLE);
        }

        updateIsStartRead();
    }

    /**
     * 刷新学生列表
     */

    @SuppressLint("ResourceAsColor")
    public void updateList(int questionIndex) {

        // For each answer, only its first solution with this questionId is used. The user shown is
        // the passed-in user with the same identifier, with the answer's own user kept otherwise.
        questionId = classroomQuiz.textReadQuestion.questions.get(questionIndex).id;
        textReadInfs.clear();
        aveScore = 0; //平均分清零
        if (classroomQuiz.answers != null) {
            for (ClassroomQuizAnswer item : classroomQuiz.answers) {
                if (item.textReadAnswer.solutions != null) {


                    for (TextReadSolution textReadSolution : item.textReadAnswer.solutions) { //查找对应题目的答案
                        //当前题目所有的学生
                        if (textReadSolution.questionId == questionId) {
                            TextReadInf textReadInf = new TextReadInf();

                            textReadInf.textReadSolution = textReadSolution;
                            // The answer's own user is kept if no passed-in user has a matching
                            // identifier. The adapter and click handler read user fields for every row.
                            textReadInf.user = item.imUser;
                            for (IMUser imUser : userlist) { //通过传回的学生找到头像等信息
                                if (imUser.identifier.equals(item.imUser.identifier)) {
                                    textReadInf.user = imUser;
                                    break;
                                }
                            }
                            aveScore += textReadSolution.score; //算平均分
                            textReadInfs.add(textReadInf);
                            // The break stops after the first matching solution, so a student
                            // appears at most once per question even if several solutions share
                            // the question id.
                            break;
                        }
                    }
                }
            }
        }

        //按提交时间排序
        Collections.sort(textReadInfs, new Comparator<TextReadInf>() {
            @Override
            public int compare(TextReadInf t1, TextReadInf t2) {
                // Sorts by ascending createTime, earliest submission first; equal times keep their
                // order because Collections.sort is stable.
                if (t1.textReadSolution.createTime > t2.textReadSolution.createTime) {
                    return 1;
                }
                if (t1.textReadSolution.createTime < t2.textReadSolution.createTime) {
                    return -1;
                }
                return 0;
            }
        });

        // The count is taken before the average row is inserted, so it counts students only.
        studentNum.setText(textReadInfs.size() + Utils.getApp().getString(R.string.te_string_id1366));
        if (classroomQuiz.textReadQuestion.questions.get(questionIndex).enableAutoEvaluation) { //如果老师题是机器评测
            TextReadInf textReadInf = new TextReadInf(); //在列表首位加一个平均分项
            textReadInf.user = new IMUser();
            textReadInf.user.identifier = "";
            textReadInf.textReadSolution = new TextReadSolution();
            // Example: scores 80 and 91 sum to 171, and 171 / 2 = 85.5, which rounds to 86. With
            // no students the average score is 0.
            textReadInf.textReadSolution.score = DataUtils.isListEmpty(textReadInfs) ? 0L : Math.round((float) aveScore * 1.0f / textReadInfs.size());  //平均分计算
            textReadInf.textReadSolution.wordScores = new ArrayList<>();
            if (!DataUtils.isListEmpty(textReadInfs)) { //算单个词语的平均
                List<List<WordScore>> wordScoreList = filterRepeatWordScore(textReadInfs, classroomQuiz.textReadQuestion.questions.get(questionIndex));
                if (!DataUtils.isListEmpty(wordScoreList)) { //为了获取每个单词

                    // Per-word averages follow the word order of the first filtered list and match
                    // words by position, not by text. For each position i, the scores at that
                    // position in every list long enough are summed and divided by the number of
                    // lists; e.g. lists [cat 4, sat 2] and [cat 5] give cat 4.5 and sat 1.0.
                    for (int i = 0; i < wordScoreList.get(0).size(); i++) {
                        WordScore wordScore = new WordScore();//平均某个词语
                        wordScore.word = wordScoreList.get(0).get(i).word;
                        double score = 0;
                        for (int j = 0; j < wordScoreList.size(); j++) {//看每一个wordScoreList有没有当前单词的评分
                            if (wordScoreList.get(j).size() > i) {
                                score += wordScoreList.get(j).get(i).score; //单个分累加
                            }
                        }
                        wordScore.score = score / wordScoreList.size(); //算出 每个词语的 平均分
                        textReadInf.textReadSolution.wordScores.add(wordScore);
                    }
                }
            }
            textReadInfs.add(0, textReadInf);
            // The average row goes in at position 0 after the count and the sort;
            // studentIdentifier is refreshed from studentindex only in this auto-evaluation
            // branch.
            studentIdentifier = textReadInfs.get(studentindex).user.identifier; //更新标识符
        }


        itemAdapter.notifyDataSetChanged();
        // questionIndex + 1 is integer addition evaluated before the string concatenation, so
        // index 0 of 3 questions shows "1/3".
        process.setText(questionIndex + 1 + "/" + classroomQuiz.textReadQuestion.questions.size());
    }

    /**
     * 找到各个wordScore里不与全文重复的单词
     *
     * @param TextReadInfList 某一题的所有学生wordScores 已找出
     * @param data            本题原文
     * @return 一个list 里面放 list 里面放wordScore
     */

    public List<List<WordScore>> filterRepeatWordScore(List<TextReadInf> TextReadInfList, TextReadQuizData data) {
        // For each student with word scores, keeps the scores whose word, or its non-empty wordMap
        // replacement, still occurs case-insensitively in the remaining lower-cased article, and
        // deletes that first occurrence after each match. Each student starts again from the full
        // text; e.g. for "the cat the" and words the, the, the, the first two are kept and the
        // third dropped. Students without scores add no list, so the result can be shorter than
        // the input and its indexes need not line up with it.
        List<List<WordScore>> wordScores = new ArrayList<>();
        Map<String, String> wordMaps = data.evalContent.wordMap; //查看有没有此题目词语map
        for (int a = 0; a < TextReadInfList.size(); a++) { //list 0 到n的循环
            //获取一个学生提交的评测分
            List<WordScore> scores = TextReadInfList.get(a).textReadSolution.wordScores;

            if (!DataUtils.isListEmpty(scores)) { //这个学生有评测结果时
                List<WordScore> scores1 = new ArrayList<>();//放一个学生的不重复scores
                StringBuilder foreignText = new StringBuilder(data.foreignText.toLowerCase());  //每个学生的队列要从文章开始匹配
                for (int i = 0; i < scores.size(); i++) {
                    WordScore score = scores.get(i); //为了计算每个单词

                    String word = score.word; //获取一个单词判断在不在
                    if (wordMaps != null && StringUtils.isNotEmpty(wordMaps.get(score.word))) {
                        word = wordMaps.get(score.word);
                    }
                    if (foreignText.indexOf(word.toLowerCase()) != -1) {
                        scores1.add(score); //将不重复加进去

                        foreignText.replace(foreignText.indexOf(word.toLowerCase()),
                                foreignText.indexOf(word.toLowerCase()) + word.length(), "");  //将已匹配的部分删除，避免重复匹配
                    }
                }
                wordScores.add(scores1);
            }
        }
        return wordScores;
    }

    /**
     * 修改开始跟读按钮状态
     */

    private void updateIsStartRead() {
        // One label on a red fill while reading, the other label on a blue fill otherwise.
        if (isStartRead) {
            readBtn.setText(Utils.getApp().getString(R.string.te_string_id1367));
            readBtn.setSolidColor(getResources().getColor(R.color.te_red_k));
        } else {
            readBtn.setText(Utils.getApp().getString(R.string.te_string_id1368));
            readBtn.setSolidColor(getResources().getColor(R.color.te_blue_c));
        }
    }


    /**
     * 设置字体颜色
     *
     * @param textView 设置颜色文字
     * @param grade    分数
     */

    private void setColourByGrade(TextView textView, long grade) {
        // Scores are divided by 20 to reach the thresholds' 0–5 scale; e.g. 85 gives 4.25, at or
        // above the default excellent threshold of 4.0, so green. Unlike the word colouring, no
        // Bezier mapping is applied here.
        double level = grade / 20f;
        if (level >= excellentThreshold()) {
            textView.setTextColor(getResources().getColor(R.color.te_green_a));
        } else if (level >= goodThreshold()) {
            textView.setTextColor(getResources().getColor(R.color.te_orange_b));
        } else {
            textView.setTextColor(getResources().getColor(R.color.te_red_c));
        }
    }

    /**
     * 按评测分数给原文中的单词着色
     *
     * @param textReadQuizData 原始单词题
     * @param textReadSolution 答案数据
     */

    @SuppressLint("ResourceType")
    public SpannableStringBuilder getSpannableStringBuilder(TextReadQuizData textReadQuizData, TextReadSolution textReadSolution) {
        // Returns null when the article text is empty. Words with a wordMap entry are rewritten in
        // place on the passed solution's WordScore objects before matching, so later calls see the
        // replaced words.
        if (StringUtils.isEmpty(textReadQuizData.foreignText)) {
            return null;
        }

        String foreignText = textReadQuizData.foreignText; //原始文本
        List<WordScore> wordScores = textReadSolution.wordScores;

        if (textReadQuizData.evalContent.wordMap != null) { //translate
            for (WordScore wordScore : wordScores) {

                String faceTxt = textReadQuizData.evalContent.wordMap.get(wordScore.word);
                if (StringUtils.isNotEmpty(faceTxt)) {
                    wordScore.word = faceTxt;
                }
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // start stays 1 until the first match, marking that the text before it must still be
        // copied; end tracks where the last matched word ends in the original text.
        int start = 1;
        int end = 0;
        StringBuilder lowerTxt = new StringBuilder(foreignText.toLowerCase());
        StringBuilder sb = new StringBuilder(foreignText);
        for (WordScore score : wordScores) {
            // The search runs on the lower-cased copy, but the text is copied from sb, so the
            // original casing is kept.
            int idx = lowerTxt.indexOf(score.word.toLowerCase());
            if (idx != -1) {
                if (start == 1) {
                    if (idx > 0) {
                        builder.append(sb.substring(0, idx));
                    }
                    start = 0;
                } else {
                    if (idx - end > 0) {
                        builder.append(sb.substring(end, idx));
                    }
                }
                // Word scores go through the Bezier mapping before the threshold test: at or above
                // excellent is green, below good is red, anything between is orange.
                double resultScore = getBezierScore(score.score);
                if (resultScore >= excellentThreshold()) {
                    builder.append(ViewUtils.getColorString(sb.substring(idx, idx + score.word.length()), getResources().getColor(R.color.te_green_a)));
                } else if (resultScore < goodThreshold()) {
                    builder.append(ViewUtils.getColorString(sb.substring(idx, idx + score.word.length()), getResources().getColor(R.color.te_red_a)));
                } else {
                    builder.append(ViewUtils.getColorString(sb.substring(idx, idx + score.word.length()), getResources().getColor(R.color.te_orange_b)));
                }

                // After a match, everything from end to the end of this word is overwritten with
                // spaces in both copies, which keeps their lengths and indexes aligned and stops
                // later words from matching earlier text. E.g. in "go go", the first "go" blanks
                // positions 0–1, so the second is found at 3 and the space at 2 is copied as the
                // gap, since gaps are copied before blanking.
                if (end < idx + score.word.length()) {
                    StringBuilder erase = new StringBuilder();
                    for (int i = 0; i < idx + score.word.length() - end; i++) {
                        erase.append(" ");
                    }
                    lowerTxt.replace(end, idx + score.word.length(), erase.toString());
                    sb.replace(end, idx + score.word.length(), erase.toString());
                }

                end = idx + score.word.length();
            }
        }
        // Text after the last match is appended unchanged; if nothing matched, end is 0 and the
        // whole article is appended uncoloured.
        if (sb.length() - end > 0) {
            builder.append(sb.substring(end, sb.length()));
        }

        return builder;
    }

    /** The quiz's excellent threshold on the 0-5 score scale; 4.0 when the quiz sets none. */
    private double excellentThreshold() {
        // Read on every call, so a quiz replaced by getData takes effect on the next redraw.
        Double threshold = classroomQuiz.textReadQuestion.difficultyConfig.excellentThreshold;
        return threshold == null ? 4.0d : threshold;
    }

    /** The quiz's good threshold on the 0-5 score scale; 2.5 when the quiz sets none. */
    private double goodThreshold() {
        Double threshold = classroomQuiz.textReadQuestion.difficultyConfig.goodThreshold;
        return threshold == null ? 2.5d : threshold;
    }

    /**
     * 返回贝塞尔曲线拟合后的x对应的y
     */
    public double getBezierScore(Double score) {
        // A missing score maps to 0, which is below the default good threshold and is coloured
        // red. Otherwise the score is scaled down by 5, resolved on the curve set by the quiz's
        // scoreMap control points, and the result is scaled back up by 5.
        if (score == null) return 0;
        DifficultyConfig config = classroomQuiz.textReadQuestion.difficultyConfig;
        return 5 * BezierUtils.resolveYFromX(score / 5, config.scoreMapX1, config.scoreMapX2, config.scoreMapY1, config.scoreMapY2);
    }

    /**
     * The read button sends onStartOrStopRead with isFinish false. Previous and next send
     * onStopAndChangeQue when reading was on, and onChangeQuestion otherwise. After the server
     * finishes the quiz, the close button may send onStartOrStopRead with isFinish true and then
     * sends onFinishRead.
     */
    public interface ReadDialogListener {

        /**
         * 结束全部题
         */
        void onFinishRead();

        /**
         * 题目切换时
         */
        void onChangeQuestion(long quizId, long questionId);

        /**
         * 开始跟读或结束跟读
         *
         * @param quizId     跟读题目的id
         * @param questionId 当前小题的id
         * @param startOrNot true为开始，false为停止
         * @param isFinish   点击结束全部时 先停止正在跟读的题
         */
        void onStartOrStopRead(long quizId, long questionId, boolean startOrNot, boolean isFinish);

        /**
         * 跟读时切换题目  应该先停止这个题再改变
         *
         * @param quizId     跟读题目的id
         * @param questionId 跟读时切换题目的Id
         */
        void onStopAndChangeQue(long quizId, long questionId);

    }

    /**
     * 设置跟读监听
     */
    public void setImUserDialogListener(ReadDialogListener readDialogListener) {
        this.readDialogListener = readDialogListener;
    }


    /**
     * 用户学习情况adapter
     */

    class ItemAdapter extends BaseQuickAdapter<TextReadInf, BaseViewHolder> {

        public ItemAdapter(int layoutResId, @Nullable List<TextReadInf> data) {
            super(layoutResId, data);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        protected void convert(BaseViewHolder helper, TextReadInf textReadInf) {
            TextView grade = (TextView) helper.getView(R.id.student_grade);
            TextView username = (TextView) helper.getView(R.id.student_name);
            TextView avegrade = (TextView) helper.getView(R.id.student_avg_grade);
            CircleImageView userIcon = (CircleImageView) helper.getView(R.id.student_icon);
            // Position 0 of an auto-evaluated question is the average row: its icon is replaced,
            // name and grade are hidden, and its score is coloured only when real student rows
            // exist, otherwise shown in black.
            if (helper.getAdapterPosition() == 0 && classroomQuiz.textReadQuestion.questions.get(questionIndex).enableAutoEvaluation) {
                userIcon.setImageResource(R.drawable.img_averagescore);
                avegrade.setVisibility(View.VISIBLE);
                if (getData().size() > 1) {
                    setColourByGrade(avegrade, textReadInf.textReadSolution.score);
                } else {
                    avegrade.setTextColor(getResources().getColor(R.color.te_black_d));
                }

                avegrade.setText((textReadInf.textReadSolution.score) + Utils.getApp().getString(R.string.te_string_id2494));
                grade.setVisibility(View.GONE);
                username.setVisibility(View.GONE);
            } else {
                avegrade.setVisibility(View.GONE);

                ImageManager.GetInstance().displayStudentPortrait(
                        textReadInf.user.portraitUrl,
                        userIcon
                );

                username.setText(textReadInf.user.name);
                username.setVisibility(View.VISIBLE);

                // Student rows show a coloured score only for auto-evaluated questions.
                if (classroomQuiz.textReadQuestion.questions.get(questionIndex).enableAutoEvaluation) {
                    grade.setVisibility(View.VISIBLE);
                    grade.setText(textReadInf.textReadSolution.score + Utils.getApp().getString(R.string.te_string_id2494));
                    setColourByGrade(grade, textReadInf.textReadSolution.score);
                } else {
                    grade.setVisibility(View.GONE);
                }
            }

            // The blue border marks the row whose identifier equals studentIdentifier, and only
            // while rows are clickable; the average row's empty identifier matches the starting
            // empty studentIdentifier.
            if (isClick) {
                if (textReadInf.user.identifier.equals(studentIdentifier)) {
                    userIcon.setBorderColor(getResources().getColor(R.color.te_blue_c));
                } else {
                    userIcon.setBorderColor(getResources().getColor(R.color.te_msg_bg_color));
                }
            } else {
                userIcon.setBorderColor(getResources().getColor(R.color.te_msg_bg_color));
            }


        }
    }

    /**
     * Called by Start before the dialog is shown; without it the media events leave remote audio
     * untouched.
     */
    public void setTrtcCloud(TRTCCloud trtcCloud){
        this.trtcCloud = trtcCloud;
    }

}
