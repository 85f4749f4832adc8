/*
 * Runs a question-bank homework or book-exercise screen. An outer pager holds one page per
 * top-level question, and a question with sub-questions gets a QBSplitFragment whose own inner
 * pager holds them. The previous and next buttons walk both levels as one sequence, and
 * isFirstPage and isLastPage hide each button at its end. Events from the fragments, received
 * through the @Subscribe handlers, refresh the header and buttons; while studentHomework.status is
 * 1, each answered question is also written to SQLite along with a progress preference. onCreate
 * turns that preference or an intent extra into a starting index, which is applied once, on the
 * first window focus, after the pagers exist.
 */
package com.zalbevia.student.activity.hw.qb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.adapter.hw.qb.QBHwCommonFragAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.db.QBAnswer;
import com.zalbevia.student.fragment.qb.QBSplitFragment;
import com.zalbevia.student.listener.GetFinishCountListener;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.CompatibleViewPager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class QBHwCommonActivity extends QBHwBaseActivity {

    /**
     * Intent extra key for the starting question index; only the four-argument StartHomework sets
     * it, and onCreate reads it with a default of 0.
     */
    private static final String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";
    //store the index of question
    int questionIndex;

    /**
     * Outer pager with one page per entry of the delegate's question list, so its current item
     * doubles as an index into that list throughout this class.
     */
    CompatibleViewPager viewPager;
    QBHwCommonFragAdapter hwCommonFragAdapter;
    View preBtn,nextBtn;
    ImageView confirmBtn;
    /**
     * 66 and 17 equal View.FOCUS_RIGHT and View.FOCUS_LEFT, which is what arrowScroll expects, so
     * they move an inner pager one page forward or back.
     */
    public static final int NEXT_ORDER = 66;
    public static final int PRE_ORDER = 17;

    /**
     * Launches a book exercise. The intent built by HwBaseActivity carries no question index, so
     * the start falls back to the stored progress or the first question.
     */
    public static void StartExercise(Context context, Homework homework){
        context.startActivity(HwBaseActivity.GetBookExerciseIntent(context,QBHwCommonActivity.class,homework));
    }

    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework){
        context.startActivity(HwBaseActivity.GetHomeworkIntent(context,QBHwCommonActivity.class,studentHomework,homework));
    }

    /**
     * Same as the three-argument launcher, but adds the starting index. onCreate drops this index
     * when a saved progress question id exists for the same homework, student homework and lesson.
     */
    public static void StartHomework(Context context, StudentHomework studentHomework, Homework homework, int qIndex){
        Intent intent = HwBaseActivity.GetHomeworkIntent(context,QBHwCommonActivity.class,studentHomework,homework);
        intent.putExtra(INTENT_QUESTION_INDEX,qIndex);
        context.startActivity(intent);
    }

    /**
     * Event with no payload; receiving it triggers a media and keyboard reset and a button
     * refresh.
     */
    public static class ItemFragLoadFinishedEvent extends EventConsts.BaseEvent {

    }

    /**
     * Stops audio, hides the keyboard and broadcasts a stop-video event, so media from the
     * previous question does not carry over, then re-evaluates the confirm image and the previous
     * and next buttons for the new page.
     */
    @Subscribe
    public void onItemFragLoadFinished(ItemFragLoadFinishedEvent event){
        mediaManager.stopPlayAudio();
        KeyboardUtils.hideSoftInput(mActivity);
        EventManager.GetInstance().post(new EventConsts.StopVideoEvent());
        updateBottomView();
    }

    /**
     * Carries the question whose answer just changed; onQuestionOperated reads its id and student
     * answers.
     */
    public static class QuestionOperatedEvent extends EventConsts.BaseEvent {
        public QBQuestion qbQuestion;
    }

    /**
     * Refreshes the finished-count title first. Then, only while status is 1, it saves the answer
     * and remembers this question as the latest one worked on.
     */
    @Subscribe
    public void onQuestionOperated(QuestionOperatedEvent event){
        updateHeaderView();
        //if this is in homework, will save to sqlite
        if(studentHomework.status == 1) {
            // Builds one SQLite row keyed by homework, student homework, lesson and question id,
            // with the student's answers serialised to a JSON string.
            QBAnswer qbAnswer = new QBAnswer();
            qbAnswer.setHomeworkId(homework.id);
            qbAnswer.setStudentHomeworkId(studentHomework.id);
            qbAnswer.setLessonId(homework.lessonId);
            qbAnswer.setQbQuestionId(event.qbQuestion.getId());
            String studentAnswer = DataUtils.Obj2JsonStr(event.qbQuestion.getStudentAnswers());
            qbAnswer.setStudentAnswers(studentAnswer);
            // The preference key written below must stay identical to the one read in onCreate, or
            // the resume position is lost.
            sqliteManager.insertQBQuestion(qbAnswer);
            //store the position of latest operate question in each lesson
            DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual",
                    "QB_EXERCISE_PROGRESS_" + homework.id + "_" + studentHomework.id + "_" + homework.lessonId, event.qbQuestion.getId());
        }
    }

    //is the first time trigger the method of onWindowFocusChanged()
    boolean hadFocus;

    /**
     * Sent when a split fragment's inner pager changes page, since the end-of-sequence checks
     * depend on the inner position too.
     */
    public static class ChildPagerChangedEvent extends EventConsts.BaseEvent {}
    @Subscribe
    public void onChildViewPagerChanged(ChildPagerChangedEvent event){
        updateBottomView();
    }

    /**
     * Stops audio only when the event data is a Media of type 2; null data or any other type
     * leaves audio playing. The cast assumes the data is a Media.
     */
    @Subscribe
    public void onVideoStart(EventConsts.MediaStartEvent mediaStartEvent) {
        if (mediaStartEvent.data != null && ((Media)mediaStartEvent.data).type == 2) {
            mediaManager.stopPlayAudio();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag() reports true, setup stops here, before the layout, header, pager
        // and buttons are created.
        if (checkGotoTabFlag()) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //禁止锁屏
        setContentView(R.layout.activity_qb_common);
        // Starts from the intent index. A stored question id (anything but the -1 default) is
        // mapped back to an index by the delegate and takes precedence.
        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX,0);
        long questionId = DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual",
                "QB_EXERCISE_PROGRESS_" + homework.id + "_" + studentHomework.id + "_" + homework.lessonId, -1L);
        if (questionId!=-1L) {
            questionIndex = HomeworkManager.GetInstance().getQbHwDelegate().getLastOperateQBQuestionIndex(questionId);
        }
        // Only builds the views; the start position is applied later, in onWindowFocusChanged.
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The hadFocus field limits this block to the first time the window gains focus, by which
        // point the pager has laid out its pages; later focus changes, such as after a dialog
        // closes, do nothing here.
        if(hasFocus && !hadFocus) {
            hadFocus = true;
            // questionIndex counts answerable questions across top-level and sub-questions in
            // order. The loop finds the item at which that count equals questionIndex, checking
            // before the item is counted. Example with index 2: Q0 answerable, no subs (count 1);
            // Q1 not answerable with subs S0 and S1: S0 is checked at count 1 and then counted
            // (count 2), and S1 is checked at count 2, which matches, so bigIndex is 1 and
            // subIndex is 1.
            if(questionIndex != 0) {
                int bigIndex = 0,subIndex = 0;
                List<QBQuestion> questionList = homeworkManager.getQbHwDelegate().getQbQuestionList();
                //get the position of this questionIndex in questionList
                int count = 0,i,j;
                out_first:for (i = 0;i < questionList.size();i++){
                    if (count == questionIndex) {
                        bigIndex = i;
                        break;
                    }
                    QBQuestion qbQuestion = questionList.get(i);
                    if (qbQuestion.isCanAnswerOfQuestion()) {
                        count++;
                    }
                    List<QBQuestion> subQs = qbQuestion.getSubQuestions();
                    if (!DataUtils.isListEmpty(subQs)) {
                        for (j = 0;j < subQs.size();j++) {
                            if (count == questionIndex) {
                                bigIndex = i;
                                subIndex = j;
                                break out_first;
                            }
                            QBQuestion subQ = subQs.get(j);
                            if (subQ.isCanAnswerOfQuestion()) {
                                count++;
                            }
                        }
                    }
                }
                //set the current position of viewPager
                if (bigIndex != 0) {
                    viewPager.setCurrentItem(bigIndex, false);
                }
                if (subIndex != 0) {
                    final int finalSubIndex = subIndex;
                    // Posted so that it runs after the outer page change has been handled, when
                    // instantiateItem can hand back the fragment at the new current item and its
                    // inner pager exists.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            QBSplitFragment splitFragment = (QBSplitFragment) hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                            splitFragment.getViewPager().setCurrentItem(finalSubIndex, false);
                        }
                    });
                }
            }
            // Runs on the first focus even when questionIndex is 0, so the header count and bottom
            // buttons are set once the pager holds its final page.
            updateView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same path as the header back button.
        this.handleBackEvent();
    }

    /**
     * Set by the finish-count callback in updateHeaderView and read by the submit click. Both
     * start false, so submitting is refused until that callback has run at least once.
     */
    boolean enableExerciseSubmit,enableHomeworkSubmit;
    private void handleBackEvent() {
        // With a submit option, leaving asks for confirmation; the hint differs when localFromType
        // is 2. Only the confirm button finishes, and cancelling (a null listener) stays on the
        // screen. Without a submit option, the screen finishes at once.
        if (canSubmit) {
            String hint;
            if (studentHomework.localFromType.byteValue() == 2) {
                hint = Utils.getApp().getString(R.string.st_string_id445);
            } else {
                hint = Utils.getApp().getString(R.string.st_string_id325);
            }
            DialogUtils.showConfirmCancelDialog(mActivity, hint, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleFinish();
                }
            }, null);
        } else {
            handleFinish();
        }
    }

    /**
     * The header and pager are set up before the bottom buttons, and the button listeners and
     * refresh methods rely on viewPager and the adapter being assigned.
     */
    private void initView() {
        initHeaderView();
        initViewPagerView();
        initBottomView();
    }

    private void initViewPagerView() {
        viewPager = (CompatibleViewPager)findViewById(R.id.qb_viewPager);
        hwCommonFragAdapter = new QBHwCommonFragAdapter(this,getSupportFragmentManager(),homeworkManager.getQbHwDelegate().getQbQuestionList());
        viewPager.setAdapter(hwCommonFragAdapter);
    }

    private void initHeaderView() {
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackEvent();
            }
        });
        // For status 1, the title is instead set by updateHeaderView with the finished count.
        if (studentHomework.status != 1) {
            setTitle(String.format(Utils.getApp().getString(R.string.st_string_id428),homeworkManager.getQuestionCount()));
        }
        if(canSubmit) {
            getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id220));
            getRightTextView().setTextColor(getResources().getColor(R.color.white));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaManager.stopPlayAudio();
                    // The button disables itself to block repeated taps. It is re-enabled only
                    // when submission is refused; after showCompleteDialog it stays disabled here.
                    getRightTextView().setEnabled(false);
                    // Book exercises use enableExerciseSubmit, and homework uses
                    // enableHomeworkSubmit; each has its own refusal message.
                    if (studentHomework.resolveIsFromLocalBook()) {
                        if(enableExerciseSubmit) {
                            showCompleteDialog();
                        }else {
                            showText(Utils.getApp().getString(R.string.st_string_id443));
                            getRightTextView().setEnabled(true);
                        }
                    }else {
                        if (enableHomeworkSubmit) {
                            showCompleteDialog();
                        } else {
                            showText(Utils.getApp().getString(R.string.st_string_id582));
                            getRightTextView().setEnabled(true);
                        }
                    }
                }
            });
        }
    }

    private void initBottomView() {
        preBtn = findViewById(R.id.qbCommon_prev);
        nextBtn = findViewById(R.id.qbCommon_next);
        confirmBtn = (ImageView)findViewById(R.id.qbCommon_confirm);
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when ViewUtils.isFastClick(600) returns true.
                if (ViewUtils.isFastClick(600)) {
                    return;
                }
                prePage();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick(600)) {
                    return;
                }
                nextPage();
            }
        });
        // The confirm button appears only when status is 1 and there is no submit option;
        // updateConfirmView uses the same condition before touching it.
        if (!canSubmit && studentHomework.status == 1) {
            confirmBtn.setVisibility(View.VISIBLE);
        }else {
            confirmBtn.setVisibility(View.GONE);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the outer pager's item, so on a split question the parent question is the
                // one confirmed. Confirming is one-way: once set, further taps return early.
                QBQuestion qbQuestion = homeworkManager.getQbHwDelegate().getQbQuestionList().get(viewPager.getCurrentItem());
                if (qbQuestion.isLocalIsConfirmed()) {
                    return;
                }
                qbQuestion.setLocalIsConfirmed(true);
                updateConfirmView();
                // Rebuilds the pages so the fragments can reflect the new confirmed state.
                hwCommonFragAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateView() {
        updateHeaderView();
        updateBottomView();
    }

    private void updateHeaderView() {
        // Runs only for status 1, and the getFinishCount callback does the updates. totalCount is
        // captured as final for that callback; with 3 of 10 done, the title becomes the prefix
        // string followed by "3/10".
        if (studentHomework.status == 1) {
            final int totalCount = homeworkManager.getQuestionCount();
            //update the title and rightButton status according to the num of finished  question
            homeworkManager.getQbHwDelegate().getFinishCount(new GetFinishCountListener() {
                @Override
                public void onSuccess(int finishCount) {
                    setTitle(Utils.getApp().getString(R.string.st_string_id427) + finishCount + "/" + totalCount);
                    if(canSubmit) {
                        if (studentHomework.resolveIsFromLocalBook()) {
                            // For book exercises the delegate's checkCanSubmit decides. For
                            // homework, every question must be finished (finishCount equals
                            // totalCount). The blue background marks the allowed state.
                            if(homeworkManager.getQbHwDelegate().checkCanSubmit()) {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
                                enableExerciseSubmit = true;
                            }else {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
                                enableExerciseSubmit = false;
                            }
                        }else {
                            if (finishCount == totalCount) {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
                                enableHomeworkSubmit = true;
                            } else {
                                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
                                enableHomeworkSubmit = false;
                            }
                        }
                    }
                }
            });
        }
    }

    private void updateBottomView(){
        updateConfirmView();
        updatePageControlView();
    }

    private void updateConfirmView(){
        if (!canSubmit && studentHomework.status == 1) {
            // Shows one image for a question already confirmed and another for one still open, for
            // the current outer question.
            QBQuestion qbQuestion = homeworkManager.getQbHwDelegate().getQbQuestionList().get(viewPager.getCurrentItem());
            confirmBtn.setImageResource(qbQuestion.isLocalIsConfirmed()?R.drawable.btn_sure_g:R.drawable.btn_exersure);
        }
    }


    /**
     * Each button is hidden rather than disabled at its end of the combined outer and inner
     * sequence.
     */
    private void updatePageControlView(){
        if (this.isFirstPage()) {
            preBtn.setVisibility(View.GONE);
        } else {
            preBtn.setVisibility(View.VISIBLE);
        }
        if (this.isLastPage()) {
            nextBtn.setVisibility(View.GONE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the outer pager is on page 0 and, if that question has sub-questions, its
     * inner pager is also on page 0. The question is fetched before the index test, so the list
     * must hold the current item.
     */
    private boolean isFirstPage() {
        boolean result = false;
        QBQuestion qbQuestion = QBHwCommonActivity.this.homeworkManager.getQbHwDelegate().getQbQuestionList().get(this.viewPager.getCurrentItem());
        if (this.viewPager.getCurrentItem() == 0) {
            if (!DataUtils.isListEmpty(qbQuestion.getSubQuestions())) {
                QBSplitFragment pagerFragment = (QBSplitFragment)QBHwCommonActivity.this.hwCommonFragAdapter.instantiateItem(this.viewPager, this.viewPager.getCurrentItem());
                result = pagerFragment.getViewPager().getCurrentItem() == 0;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Mirror of isFirstPage: the outer pager must be on its last page and, for a split question,
     * the inner pager on its last sub-question.
     */
    private boolean isLastPage() {
        boolean result = false;
        QBQuestion qbQuestion = QBHwCommonActivity.this.homeworkManager.getQbHwDelegate().getQbQuestionList().get(this.viewPager.getCurrentItem());
        if (this.viewPager.getCurrentItem() == this.hwCommonFragAdapter.getCount() - 1) {
            if (!DataUtils.isListEmpty(qbQuestion.getSubQuestions())) {
                QBSplitFragment pagerFragment = (QBSplitFragment)QBHwCommonActivity.this.hwCommonFragAdapter.instantiateItem(this.viewPager, this.viewPager.getCurrentItem());
                result = pagerFragment.getViewPager().getCurrentItem() == pagerFragment.getPagerAdapter().getCount() - 1;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Inside a split question, steps the inner pager back one page; at its first sub-question, or
     * on a plain question, moves to the previous outer page instead.
     */
    private void prePage() {
        if (isFirstPage()) {
            return;
        }

        QBQuestion qbQuestion = homeworkManager.getQbHwDelegate().getQbQuestionList().get(viewPager.getCurrentItem());
        if (!DataUtils.isListEmpty(qbQuestion.getSubQuestions())) {
            QBSplitFragment pagerFragment = (QBSplitFragment) QBHwCommonActivity.this.hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (pagerFragment.getViewPager().getCurrentItem() == 0) {
                this.preBigPage();
            } else {
                // Focus is requested first so that arrowScroll starts from the inner pager.
                pagerFragment.getViewPager().requestFocus();
                pagerFragment.getViewPager().arrowScroll(PRE_ORDER);
            }
        } else {
            this.preBigPage();
        }
    }
    /**
     * After moving back one outer page, a split question is opened on its last sub-question, so
     * backward navigation runs through sub-questions in reverse order.
     */
    private void preBigPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        QBQuestion qbQuestion = homeworkManager.getQbHwDelegate().getQbQuestionList().get(viewPager.getCurrentItem());
        if (!DataUtils.isListEmpty(qbQuestion.getSubQuestions())) {
            QBSplitFragment pagerFragment = (QBSplitFragment) QBHwCommonActivity.this.hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            pagerFragment.getViewPager().setCurrentItem(pagerFragment.getPagerAdapter().getCount() - 1);
        }
    }

    /**
     * Forward counterpart of prePage. Inside a split question, it steps the inner pager until its
     * last sub-question, then moves on to the next outer page.
     */
    private void nextPage(){
        if (this.isLastPage()) {
            return;
        }

        QBQuestion qbQuestion = this.homeworkManager.getQbHwDelegate().getQbQuestionList().get(viewPager.getCurrentItem());
        if (!DataUtils.isListEmpty(qbQuestion.getSubQuestions())) {
            QBSplitFragment pagerFragment = (QBSplitFragment)QBHwCommonActivity.this.hwCommonFragAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (pagerFragment.getViewPager().getCurrentItem() == pagerFragment.getPagerAdapter().getCount() - 1) {
                this.nextBigPage();
            } else {
                pagerFragment.getViewPager().requestFocus();
                pagerFragment.getViewPager().arrowScroll(NEXT_ORDER);
            }
        } else {
            this.nextBigPage();
        }

    }

    /**
     * Unlike preBigPage, this does not reposition the new page's inner pager, so a split question
     * shows whatever inner page its fragment already holds.
     */
    private void nextBigPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }
}
