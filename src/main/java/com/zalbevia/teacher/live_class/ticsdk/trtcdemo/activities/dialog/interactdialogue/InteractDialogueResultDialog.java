/*
 * Shows a full-screen, non-cancellable result screen for a classroom read-aloud quiz. For the
 * question at questionIndex, updateList gathers each student's first solution from the quiz
 * answers and sorts them by creation time. When auto-evaluation is on, it also puts a synthetic
 * average row, built from per-word averages, at the front. updateView redraws the list, the
 * previous and next buttons and the passage together, and it must run after initData and initView.
 * Tapping a row colours the passage word by word from that student's scores, and tapping the
 * passage downloads and plays the student's recording. While the app's media plays, remote TRTC
 * audio is muted through bus events, and closing the screen first finishes the quiz on the server.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.interactdialogue;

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
import com.zalbevia.teacher.response.vo.interact_class.TextReadInf;
import com.zalbevia.teacher.response.vo.interact_class.TextReadQuizData;
import com.zalbevia.teacher.response.vo.interact_class.TextReadSolution;
import com.zalbevia.teacher.response.vo.interact_class.WordScore;
import com.zalbevia.teacher.utils.BezierUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.FixStringSpannableTextViewUtil;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class InteractDialogueResultDialog extends DialogFragment {
    /**
     * Argument keys under which Start stores the quiz and the user list as JSON strings; initData
     * reads them back.
     */
    private static final String QUIZ = "QUIZ";
    private static final String QUIZ_USERS = "QUIZ_USERS";
    TERoundTextView nextBtn, preBtn;
    Dialog dialog;
    BaseActivity context;
    AudioManager audioManager;

    TextView studentNum, process;
    TextView content;//所有学生文章

    MediaManager mediaManager;
    NetworkManager networkManager;
    ClassroomQuiz classroomQuiz;
    /**
     * Users passed to Start; updateList looks up each answer's identifier here to take the real
     * name and portrait.
     */
    List<IMUser> userlist;
    /**
     * Rows shown by the list. The same list object backs itemAdapter, so updateList clears and
     * refills it in place and then notifies the adapter. With auto-evaluation, index 0 is the
     * synthetic average row.
     */
    List<TextReadInf> textReadInfs;
    RecyclerView listView;
    ItemAdapter itemAdapter;
    /**
     * Index into communicationRoomQuestion.questions; the previous and next buttons move it, and
     * updateBtn hides them at the two ends.
     */
    int questionIndex = 0;//题目的编号
    long questionId;//题目的id
    /**
     * Position of the selected row in textReadInfs, counting the average row when present; it is
     * reset to 0 on each question change.
     */
    int studentindex;
    /**
     * Identifier of the highlighted row. The average row uses an empty identifier, so the initial
     * empty value highlights that row.
     */
    String studentIdentifier = "";
    long quizId;//课堂小测的id
    int allStuNum = 0;//所有学生数目
    /**
     * Whether a row counts as selected. It starts as the question's enableAutoEvaluation, which
     * preselects the average row, and becomes true on any row tap. While it is false, the passage
     * shows plain text and tapping it plays nothing.
     */
    boolean isClick;

    /**
     * updateList accumulates the sum of the matched scores here and truncates to int on each
     * addition; the division into an average happens only when the average row is built.
     */
    int aveScore = 0;//平均分
    private TRTCCloud trtcCloud;
    private RelativeLayout rootView;



    /**
     * Mutes every remote TRTC stream while local media plays, so the recording is not mixed with
     * the live room; the null check covers a dialog started without a TRTCCloud.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent event) {
        if (trtcCloud != null) {
            trtcCloud.muteAllRemoteAudio(true);
        }
    }

    /**
     * Restores remote TRTC audio when local media stops.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        if (trtcCloud != null) {
            trtcCloud.muteAllRemoteAudio(false);
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to BaseActivity, so this dialog can only be attached to one;
        // registering here pairs with the unregister in onDetach.
        this.context = (BaseActivity) context;
        EventManager.GetInstance().getEventBus().register(this);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_interact_dialogue_result);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 底部
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        dialog.setCancelable(false);


        // Back is consumed so the dialog closes only through its close button. The dialog also
        // handles the volume keys itself, raising or lowering the music stream with the system
        // volume UI.
        dialog.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                return true;
            }

            return false;
        });
        // Order matters: initData parses the quiz and builds the adapter, which initView and
        // updateView then read.
        initData();
        initView();
        updateView(questionIndex);

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any student recording when the screen goes to the background.
        mediaManager.stopPlayAudio();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    /**
     * Returns null without showing anything when the context is not a BaseActivity or the activity
     * is already destroyed. The quiz and users travel as JSON in the arguments, while the
     * TRTCCloud is handed over through setTrtcCloud and is not in the bundle.
     */
    public static InteractDialogueResultDialog Start(Context context, ClassroomQuiz classroomQuiz, List<IMUser> userList, TRTCCloud trtcCloud) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (activity.isDestroyedCompatible()) {
                return null;
            }
            InteractDialogueResultDialog dialog = new InteractDialogueResultDialog();

            Bundle bundle = new Bundle();
            bundle.putString(QUIZ, DataUtils.Obj2JsonStr(classroomQuiz));
            bundle.putString(QUIZ_USERS, DataUtils.Obj2JsonStr(userList));
            dialog.setTrtcCloud(trtcCloud);
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "");
            return dialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    private void initData() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaManager = MediaManager.GetInstance(context);
        networkManager = NetworkManager.getInstance();
        classroomQuiz = DataUtils.JsonStr2Obj(getArguments().getString(QUIZ), ClassroomQuiz.class);
        userlist = DataUtils.Str2ObjList(getArguments().getString(QUIZ_USERS), IMUser.class);
        quizId = classroomQuiz.id;
        textReadInfs = new ArrayList<>();
        itemAdapter = new ItemAdapter(R.layout.te_item_student_read_list, textReadInfs);
        // A row tap selects that student and turns isClick on. It then rebinds the rows so the
        // border highlight moves, and recolours the passage from that row's scores.
        itemAdapter.setOnItemClickListener((adapter, view, position) -> {
            isClick = true;
            studentindex = position;
            studentIdentifier = textReadInfs.get(position).user.identifier;
            itemAdapter.notifyDataSetChanged();
            updateForeignTextView();
        });
        // The first question's selection state mirrors its auto-evaluation flag, so with that flag
        // set the average row at index 0 starts selected.
        isClick = classroomQuiz.communicationRoomQuestion.questions.get(questionIndex).enableAutoEvaluation;
        studentindex = 0;
    }

    private void initView() {
        rootView = dialog.findViewById(R.id.root);
        studentNum = dialog.findViewById(R.id.student_num);
        process = dialog.findViewById(R.id.read_process);
        content = dialog.findViewById(R.id.read_content);

        preBtn = (TERoundTextView) dialog.findViewById(R.id.pre_btn);
        nextBtn = (TERoundTextView) dialog.findViewById(R.id.next_btn);
        listView = dialog.findViewById(R.id.student_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(itemAdapter);
        // Closing asks for confirmation and then calls finishQuiz. The dialog is dismissed only
        // when that call succeeds; on failure it stays open and handleNetworkFailure deals with
        // the error.
        dialog.findViewById(R.id.dih_close_btn).setOnClickListener(v -> {
            DialogUtils.showConfirmCancelDialog(context, Utils.getApp().getString(R.string.te_string_interact_dialogue_close), v1 -> {
                ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
                networkManager.finishQuiz(quizId, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ViewUtils.hideLoading(rootView);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        ViewUtils.hideLoading(rootView);
                        networkManager.handleNetworkFailure(e, t);
                    }
                });
            }, null);
        });
        // Each step re-derives isClick from the new question, returns the selection to row 0 and
        // stops playback before redrawing. The button is disabled at index 0, so clicks do not
        // move questionIndex below it.
        preBtn.setOnClickListener(v -> {
            questionIndex--;
            isClick = classroomQuiz.communicationRoomQuestion.questions.get(questionIndex).enableAutoEvaluation;
            studentindex = 0;
            mediaManager.stopPlayAudio();
            updateView(questionIndex);
        });

        nextBtn.setOnClickListener(v -> {
            questionIndex++;
            isClick = classroomQuiz.communicationRoomQuestion.questions.get(questionIndex).enableAutoEvaluation;
            studentindex = 0;
            mediaManager.stopPlayAudio();
            updateView(questionIndex);
        });

        //点击播放
        content.setOnClickListener(v -> {
            // Nothing plays until a row is selected.
            if (!isClick) {
                return;
            }
            // With auto-evaluation, row 0 is the average row, which has no recording.
            if (classroomQuiz.communicationRoomQuestion.questions.get(questionIndex).enableAutoEvaluation && studentindex == 0) {
                return;
            }
            final String url = textReadInfs.get(studentindex).textReadSolution.audioUrl;
            // Acts as a toggle: if this recording's local file is already playing it stops.
            // Otherwise the file is downloaded to that same local path and played once the
            // download succeeds.
            if (mediaManager.isAudioPlaying(GlobalSettingManager.GetDownloadSavePath(url))) {
                mediaManager.stopPlayAudio();
            } else {
                ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
                networkManager.downloadFile(url, GlobalSettingManager.GetDownloadSavePath(url), false, new DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        ViewUtils.hideLoading(rootView);
                        mediaManager.startPlayAudio(GlobalSettingManager.GetDownloadSavePath(url));
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        networkManager.handleNetworkFailure(e, t);
                        ViewUtils.hideLoading(rootView);
                    }

                    @Override
                    public void onProgress(float percent) {

                    }
                });
            }
        });
    }

    /**
     * Redraws in dependency order: updateList rebuilds textReadInfs, which updateForeignTextView
     * then reads at studentindex.
     */
    private void updateView(int questionIndex) {
        updateList(questionIndex);
        updateBtn();
        updateForeignTextView();


    }

    /**
     * Refetches the quiz and redraws it at the current questionIndex, which is kept unchanged, so
     * it must still be valid for the refreshed question list.
     */
    private void getData() {
        networkManager.getQuizDetail(quizId, new RequestListener<QuizDetailResponse>() {
            @Override
            public void onSuccess(QuizDetailResponse response) {
                // The refreshed quiz replaces the current one when the response carries one, and
                // the view is redrawn only while the fragment is still attached.
                classroomQuiz = response.quiz != null ? response.quiz : classroomQuiz;
                // isAdded guards against touching views and resources after the fragment has left
                // its activity.
                if (classroomQuiz != null && isAdded()) {
                    updateView(questionIndex);
                }

            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Plain passage text is shown unless a row is selected on an auto-evaluated question. Coloured
     * text needs more than one row, meaning the average row plus at least one student. A selected
     * row with no word scores falls back to plain text.
     */
    private void updateForeignTextView() {
        TextReadQuizData textReadQuizData = classroomQuiz.communicationRoomQuestion.questions.get(questionIndex);
        if (!isClick || !textReadQuizData.enableAutoEvaluation) {
            content.setTextColor(getResources().getColor(R.color.te_black_d));
            content.setText(textReadQuizData.foreignText);
            return;
        }
        if (textReadInfs.size() > 1) {
            if (DataUtils.isListEmpty(textReadInfs.get(studentindex).textReadSolution.wordScores)) {
                content.setText(textReadQuizData.foreignText);
            } else {
                content.setText(getSpannableStringBuilder(textReadQuizData, textReadInfs.get(studentindex).textReadSolution));
                FixStringSpannableTextViewUtil.fix(content, getSpannableStringBuilder(textReadQuizData, textReadInfs.get(studentindex).textReadSolution));
            }

        } else {
            content.setTextColor(getResources().getColor(R.color.te_black_d));
            content.setText(textReadQuizData.foreignText);
        }
    }

    /**
     * Public refresh entry: stops playback first, then refetches the quiz through getData.
     */
    public void updateDialog() {
        mediaManager.stopPlayAudio();
        getData();
    }

    /**
     * Hides and disables the previous button on the first question and the next button on the
     * last; with a single question both are hidden.
     */
    public void updateBtn() {
        //更新底部按钮

        //是否需要置灰 上一题
        if (questionIndex == 0) {
            preBtn.setEnabled(false);
            preBtn.setVisibility(View.INVISIBLE);
        } else {
            preBtn.setEnabled(true);
            preBtn.setVisibility(View.VISIBLE);
        }


        //是否需要置灰 下一题
        if (questionIndex == classroomQuiz.communicationRoomQuestion.questions.size() - 1) {
            nextBtn.setEnabled(false);
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            nextBtn.setEnabled(true);
            nextBtn.setVisibility(View.VISIBLE);
        }


    }

    public void updateList(int position) {


        //获取当前题目的id
        questionId = classroomQuiz.communicationRoomQuestion.questions.get(position).id;
        textReadInfs.clear();
        //计算平均分
        aveScore = 0;


        //计算所有学生的数目
        allStuNum = 0;
        // Counts expected students. For every room and every round, one is added when the round's
        // entry for this question is below the room's user count. For example, rooms of 3 and 2
        // users with one round whose entry is 2 give allStuNum 1, since 2 < 3 but not 2 < 2.
        for (int i = 0; i < classroomQuiz.communicationRooms.size(); i++) {
            for (int j = 0; j < classroomQuiz.communicationRoomQuestion.rounds.size(); j++) {
                if (classroomQuiz.communicationRoomQuestion.rounds.get(j).get(questionId) < classroomQuiz.communicationRooms.get(i).users.size()) {
                    allStuNum++;
                }
            }
        }


        //收集当前题目下每个学生的作答
        if (classroomQuiz.answers != null) {
            // Only an answer's first solution for this question is taken, because of the break
            // after adding it.
            for (ClassroomQuizAnswer item : classroomQuiz.answers) {
                if (item.communicationAnswer.solutions != null) {
                    for (TextReadSolution item2 : item.communicationAnswer.solutions) {
                        if (item2.questionId == questionId) {

                            TextReadInf textReadInf = new TextReadInf();
                            textReadInf.textReadSolution = item2;
                            // If no user in userlist shares the answer's identifier,
                            // textReadInf.user stays a placeholder with only that identifier.
                            textReadInf.user = new IMUser();
                            textReadInf.user.identifier = item.imUser.identifier;
                            for (IMUser item3 : userlist) {
                                if (item3.identifier.equals(item.imUser.identifier)) {
                                    textReadInf.user = item3;
                                    break;
                                }
                            }
                            // Scores 80, 91 and 70 leave aveScore at 241 here; the average row
                            // later shows Math.round(241 / 3.0) = 80.
                            aveScore = (int) (aveScore + item2.score);//平均分

                            textReadInfs.add(textReadInf);
                            break;
                        }
                    }
                }
            }
        }

        // Sorts answers by ascending createTime. This happens before the average row is inserted,
        // so that row stays first.
        Collections.sort(textReadInfs, (o1, o2) -> {
            if (o1.textReadSolution.createTime > o2.textReadSolution.createTime) {
                return 1;
            }
            if (o1.textReadSolution.createTime < o2.textReadSolution.createTime) {
                return -1;
            }
            return 0;
        });


        // The header counts answers before the average row is added, so that row is not included
        // in the answered number.
        studentNum.setText(textReadInfs.size() + "/" + allStuNum);

        //如果展示平均分
        if (classroomQuiz.communicationRoomQuestion.questions.get(position).enableAutoEvaluation) {
            //构造一条平均分记录，放在列表首位
            TextReadInf textReadInf = new TextReadInf();
            textReadInf.user = new IMUser();
            textReadInf.user.identifier = "";
            textReadInf.textReadSolution = new TextReadSolution();
            // An empty answer list gives 0 and so avoids a division by zero.
            textReadInf.textReadSolution.score = DataUtils.isListEmpty(textReadInfs) ? 0 : Math.round(aveScore * 1.0f / textReadInfs.size());
            textReadInf.textReadSolution.wordScores = new ArrayList<>();

            if (!DataUtils.isListEmpty(textReadInfs)) {
                List<List<WordScore>> wordScores = filterRepeatWordScore(textReadInfs, classroomQuiz.communicationRoomQuestion.questions.get(position));
                if (!DataUtils.isListEmpty(wordScores)) {
                    // Word labels come from the first student's filtered list. Each average
                    // divides by the number of lists, and a list too short for position i adds
                    // nothing but still counts. For example, lists of 3 and 2 words with 60 for
                    // the third word give that word 60 / 2 = 30.
                    for (int i = 0; i < wordScores.get(0).size(); i++) {
                        WordScore wordScore = new WordScore();
                        wordScore.word = wordScores.get(0).get(i).word;
                        double scoreSum = 0;
                        for (int j = 0; j < wordScores.size(); j++) {
                            if (wordScores.get(j).size() > i) {
                                scoreSum = scoreSum + wordScores.get(j).get(i).score;
                            }
                        }
                        wordScore.score = scoreSum / wordScores.size();
                        textReadInf.textReadSolution.wordScores.add(wordScore);
                    }
                }
            }

            // Inserted at the front so index 0 is the average row that the click handler and
            // ItemAdapter single out.
            textReadInfs.add(0, textReadInf);
            // Refreshed only when the average row exists. After a question change studentindex is
            // 0, so the average row's empty identifier becomes the selection.
            studentIdentifier = textReadInfs.get(studentindex).user.identifier;

        }

        itemAdapter.notifyDataSetChanged();

        // Shows a one-based question number, for example "2/5" for position 1 of five questions.
        process.setText((position + 1) + "/" + classroomQuiz.communicationRoomQuestion.questions.size());


    }

    //获得没有重复的wordScore
    public List<List<WordScore>> filterRepeatWordScore(List<TextReadInf> textReadInfs, TextReadQuizData item) {

        // Produces one list per student who has word scores and skips students whose list is
        // empty, so the caller's divisor counts only those students.
        List<List<WordScore>> list = new ArrayList<>();
        Map<String, String> wordMap = item.evalContent.wordMap;

        for (int i = 0; i < textReadInfs.size(); i++) {
            List<WordScore> wordScoreList = textReadInfs.get(i).textReadSolution.wordScores;

            if (!DataUtils.isListEmpty(wordScoreList)) {
                List<WordScore> scores = new ArrayList<>();
                // Each student's scan works on a fresh lowercase copy of the passage, and each
                // kept word removes its first occurrence, so a word is kept at most as often as it
                // appears. With the passage "Hi hi there" and scores hi, hi, hi, there, the third
                // hi finds nothing and is dropped.
                StringBuilder remainingText = new StringBuilder(item.foreignText.toLowerCase());
                for (int i1 = 0; i1 < wordScoreList.size(); i1++) {
                    WordScore wordScore = wordScoreList.get(i1);

                    //按wordMap替换单词
                    String word = wordScore.word;
                    // A word with a non-empty wordMap entry is matched under its mapped form, but
                    // the WordScore kept is still the original object.
                    if (wordMap != null && StringUtils.isNotEmpty(wordMap.get(wordScore.word))) {
                        word = wordMap.get(wordScore.word);
                    }

                    if (remainingText.indexOf(word.toLowerCase()) != -1) {
                        scores.add(wordScore);


                        //把其替换成空串
                        remainingText.replace(remainingText.indexOf(word.toLowerCase()), remainingText.indexOf(word.toLowerCase()) + word.length(), "");


                    }
                }

                list.add(scores);

            }
        }

        return list;
    }

    /**
     * Divides the whole score by 20 to compare it with the thresholds, without the Bezier mapping
     * used per word. With the default thresholds, 85 gives 4.25 and green, 60 gives 3.0 and
     * orange, and 40 gives 2.0 and red.
     */
    private void setColourByGrade(TextView textView, long grade) {
        double score = grade / 20.0f;
        if (score >= excellentThreshold()) {
            textView.setTextColor(getResources().getColor(R.color.te_green_a));
        } else if (score >= goodThreshold()) {
            textView.setTextColor(getResources().getColor(R.color.te_orange_b));
        } else {
            textView.setTextColor(getResources().getColor(R.color.te_red_c));
        }
    }


    //rich text
    public SpannableStringBuilder getSpannableStringBuilder(TextReadQuizData textReadQuizData, TextReadSolution textReadSolution) {
        // For an empty passage this returns null, which updateForeignTextView passes straight to
        // setText.
        if (StringUtils.isEmpty(textReadQuizData.foreignText)) {
            return null;
        }

        String content = textReadQuizData.foreignText;
        List<WordScore> wordScoreList = textReadSolution.wordScores;

        //按wordMap替换单词
        if (textReadQuizData.evalContent.wordMap != null) {
            // Rewrites each WordScore's word in place with its mapped form, so the change stays in
            // the solution that the rows share and later calls see the mapped word.
            for (WordScore item : wordScoreList) {
                String mappedWord = textReadQuizData.evalContent.wordMap.get(item.word);
                if (StringUtils.isNotEmpty(mappedWord)) {
                    item.word = mappedWord;
                }
            }
        }

        //高亮文字
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The two copies stay index-aligned: the lowercase one is searched, the original-case one
        // supplies the text that is appended, and both get the same blanking.
        StringBuilder originContentLower = new StringBuilder(content.toLowerCase());
        StringBuilder originContent = new StringBuilder(content);

        //上一个单词的结束位置
        int last_end = 0;
        //是否为第一个单词
        boolean isFirst = true;



        // excellentThreshold:=4指的是：x最小为4
        // goodThreshold：=2.5 指的是：x最小为2.5

        for (int i = 0; i < wordScoreList.size(); i++) {
            WordScore wordScore = wordScoreList.get(i);

            // 是否能找这个单词
            int wordStart = originContentLower.indexOf(wordScore.word.toLowerCase());
            if (wordStart != -1) {
                //字符串第一个格式化
                if (isFirst) {
                    if (wordStart > 0) {
                        builder.append(originContent.substring(0, wordStart));
                    }
                    isFirst = false;
                } else {
                    if (wordStart - last_end > 0) {
                        builder.append(originContent.substring(last_end, wordStart));
                    }
                }

                // The thresholds are compared against the curve-mapped 0–5 value, not the raw word
                // score.


                //贝塞尔曲线求Y的值
                double x = getBezierScore(wordScore.score);

                //对单词分类 加色彩
                if (x >= excellentThreshold()) {
                    builder.append(ViewUtils.getColorString(originContent.substring(wordStart, wordStart + wordScore.word.length()), getResources().getColor(R.color.te_green_a)));
                } else if (x < goodThreshold()) {
                    builder.append(ViewUtils.getColorString(originContent.substring(wordStart, wordStart + wordScore.word.length()), getResources().getColor(R.color.te_red_a)));
                } else {
                    builder.append(ViewUtils.getColorString(originContent.substring(wordStart, wordStart + wordScore.word.length()), getResources().getColor(R.color.te_orange_b)));
                }


                //因为可能会同时存在一个单词出现多次的情况 为了全部过滤掉 所以用了这个笨方法
                if (last_end < wordStart + wordScore.word.length()) {
                    StringBuilder spaces = new StringBuilder();
                    for (int j = 0; j < wordStart + wordScore.word.length() - last_end; j++) {
                        spaces.append(" ");
                    }
                    originContentLower.replace(last_end, wordStart + wordScore.word.length(), spaces.toString());
                    originContent.replace(last_end, wordStart + wordScore.word.length(), spaces.toString());
                }
                last_end = wordStart + wordScore.word.length();
            }
        }


        //字符串最后一个格式化
        if (originContent.length() - last_end > 0) {
            builder.append(originContent.substring(last_end, originContent.length()));
        }


        return builder;
    }


    /**
     * Binds rows from textReadInfs. It reads questionIndex, isClick and studentIdentifier from the
     * fragment at bind time, which is why the fragment calls notifyDataSetChanged after changing
     * them.
     */
    class ItemAdapter extends BaseQuickAdapter<TextReadInf, BaseViewHolder> {


        public ItemAdapter(int layoutResId, List<TextReadInf> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TextReadInf item) {

            TextView studentScore = helper.getView(R.id.student_grade);
            TextView studentName = helper.getView(R.id.student_name);

            TextView studentAvgScore = helper.getView(R.id.student_avg_grade);
            CircleImageView circleImageView = helper.getView(R.id.student_icon);

            // The average row is recognised by adapter position 0 on an auto-evaluated question,
            // not by its data.
            if (helper.getAdapterPosition() == 0 && classroomQuiz.communicationRoomQuestion.questions.get(questionIndex).enableAutoEvaluation) {

                circleImageView.setImageResource(R.drawable.img_averagescore);
                studentAvgScore.setVisibility(View.VISIBLE);
                // getData() here resolves to BaseQuickAdapter's own row list, not the fragment's
                // getData. More than one row means at least one student answered; otherwise the
                // average of 0 is shown in black.
                if (getData().size() > 1) {
                    setColourByGrade(studentAvgScore, item.textReadSolution.score);
                } else {
                    studentAvgScore.setTextColor(getResources().getColor(R.color.te_black_d));
                }
                studentAvgScore.setText(item.textReadSolution.score + Utils.getApp().getString(R.string.te_string_id2494));

                studentScore.setVisibility(View.GONE);
                studentName.setVisibility(View.GONE);

            } else {
                studentAvgScore.setVisibility(View.GONE);
                ImageManager.GetInstance().displayStudentPortrait(item.user.portraitUrl, circleImageView);

                studentName.setText(item.user.name);
                studentName.setVisibility(View.VISIBLE);

                if (classroomQuiz.communicationRoomQuestion.questions.get(questionIndex).enableAutoEvaluation) {
                    studentScore.setVisibility(View.VISIBLE);
                    studentScore.setText(item.textReadSolution.score + Utils.getApp().getString(R.string.te_string_id2494));

                    setColourByGrade(studentScore, item.textReadSolution.score);
                } else {
                    studentScore.setVisibility(View.GONE);
                }


            }

            // The border highlight follows studentIdentifier rather than the row's position.
            if (isClick && item.user.identifier.equals(studentIdentifier)) {
                circleImageView.setBorderColor(getResources().getColor(R.color.te_blue_c));
            } else {
                circleImageView.setBorderColor(getResources().getColor(R.color.te_msg_bg_color));
            }

        }
    }


    /** The quiz's excellent threshold on the 0-5 score scale; 4.0 when the quiz sets none. */
    private double excellentThreshold() {
        Double threshold = classroomQuiz.communicationRoomQuestion.difficultyConfig.excellentThreshold;
        return threshold == null ? 4.0d : threshold;
    }

    /** The quiz's good threshold on the 0-5 score scale; 2.5 when the quiz sets none. */
    private double goodThreshold() {
        Double threshold = classroomQuiz.communicationRoomQuestion.difficultyConfig.goodThreshold;
        return threshold == null ? 2.5d : threshold;
    }

    /**
     * A null score becomes 0. Otherwise the score is divided by 5 before BezierUtils.resolveYFromX
     * is applied with the quiz's curve control points, and the result is multiplied by 5 to reach
     * the threshold scale; for example, a score of 4 is passed in as 0.8.
     */
    public double getBezierScore(Double score) {
        if (score == null) {
            return 0;
        } else {
            return 5 * BezierUtils.resolveYFromX(score / 5, classroomQuiz.communicationRoomQuestion.difficultyConfig.scoreMapX1, classroomQuiz.communicationRoomQuestion.difficultyConfig.scoreMapX2, classroomQuiz.communicationRoomQuestion.difficultyConfig.scoreMapY1, classroomQuiz.communicationRoomQuestion.difficultyConfig.scoreMapY2);
        }
    }

    public void setTrtcCloud(TRTCCloud trtcCloud) {
        this.trtcCloud = trtcCloud;
    }
}
