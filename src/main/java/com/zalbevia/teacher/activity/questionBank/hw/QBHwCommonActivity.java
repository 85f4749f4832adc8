/*
 * Pages through a homework's question-bank questions, one outer page per top-level question from
 * homeworkManager's question list. A question with sub-questions is shown by a QBSplitFragment
 * with its own inner pager, and the prev/next buttons step through those inner pages before moving
 * the outer pager. The mode extra decides which header actions and whether the confirm button
 * appear. On the first window focus, a flat index counting only answerable questions is turned
 * into an outer page plus an inner page. EventBus events from the pages and media refresh the
 * bottom bar or stop audio.
 */
package com.zalbevia.teacher.activity.questionBank.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.LexueWebViewActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.adapter.qb.QBHwCommonFragAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.qb.QBSplitFragment;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Media;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.CompatibleViewPager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class QBHwCommonActivity extends QBHwBaseActivity {
    /**
     * Intent extra keys; the static Start methods write them and onCreate reads them back.
     */
    private final static String INTENT_MODE = "INTENT_MODE";
    private final static String INTENT_QUESTION_INDEX = "INTENT_QUESTION_INDEX";

    // 发布--可编辑所有题目以及练习题答案，可顺序编辑，可点击预览
    public final static byte MODE_PUBLISH = 1;
    // 批改--可编辑所有题目，不可编辑练习题答案，但可查看，可顺序编辑，无法点击预览
    public final static byte MODE_JUDGE = 2;
    // 查看（学生作业页面进入）--不可编辑所有题目以及练习题答案，可查看，不可顺序编辑，可点击re-assign
    public final static byte MODE_DETAIL = 3;
    // 发布--处于不可编辑状态，可点击preview
    public final static byte MODE_PUBLISH_EXIST = 4;

    public final static int NEXT_ORDER = 66;
    public final static int PRE_ORDER = 17;

    /**
     * Opens at question index 0, so the pager stays on its first page.
     */
    public static void Start(Context context, Homework homework, byte mode) {
        Start(context, homework, 0, mode);
    }

    // 固定批改模式
    public static void Start(Context context, Homework homework, int questionIndex) {
        Start(context, homework, questionIndex, MODE_JUDGE);
    }

    /**
     * GetHomeworkIntent from the base class carries the homework; the question index and mode are
     * added as extras for onCreate to read.
     */
    public static void Start(Context context, Homework homework, int questionIndex, byte mode) {
        Intent intent = GetHomeworkIntent(context, QBHwCommonActivity.class, homework);
        intent.putExtra(INTENT_QUESTION_INDEX, questionIndex);
        intent.putExtra(INTENT_MODE, mode);
        context.startActivity(intent);
    }

    /**
     * Receiving this stops audio, hides the soft keyboard and recomputes the confirm icon and
     * prev/next visibility.
     */
    public static class ItemFragLoadFinishedEvent extends EventConsts.BaseEvent {

    }

    public static class ChildPagerChangedEvent extends EventConsts.BaseEvent {}

    /**
     * The outer pager's positions are used directly as indexes into getQbQuestionList, so adapter
     * pages and list positions must line up one to one.
     */
    CompatibleViewPager viewPager;
    QBHwCommonFragAdapter hwCommonFragAdapter;

    View preBtn;
    View nextBtn;

    ImageView confirmBtn;

    /**
     * Flat position among answerable questions and sub-questions, not an outer page index; it is
     * only used once, on the first window focus.
     */
    int questionIndex;
    private byte mode;

    /**
     * Set on the first focus gain so the jump to questionIndex is not repeated when focus comes
     * back later.
     */
    boolean hadFocus;

    @Subscribe
    public void onItemFragLoadFinished(ItemFragLoadFinishedEvent event) {
        mediaManager.stopPlayAudio();
        KeyboardUtils.hideSoftInput(mActivity);
        updateBottomView();
    }

    @Subscribe
    public void onChildViewPagerChanged(ChildPagerChangedEvent event) {
        updateBottomView();
    }

    /**
     * Audio is stopped when a video starts so the two do not play at once; null data and other
     * media types are ignored.
     */
    @Subscribe
    public void onVideoStart(EventConsts.MediaStartEvent event){
        if (event.data == null) {
            return;
        }
        Media media = (Media) event.data;
        if (media.type == Media.VIDEO) {
            // 视频
            mediaManager.stopPlayAudio();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When checkGotoTabFlag returns true, onCreate stops here, before the layout, mode and
        // views are set up.
        if (checkGotoTabFlag()) return;

        // Keeps the screen awake while this screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.te_activity_qb_common);

        questionIndex = getIntent().getIntExtra(INTENT_QUESTION_INDEX, 0);

        // With no mode extra, the screen behaves as MODE_PUBLISH.
        mode = getIntent().getByteExtra(INTENT_MODE, MODE_PUBLISH);

        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The jump runs on focus rather than in onCreate, after the adapter is attached; hadFocus
        // limits it to the first time.
        if (hasFocus && !hadFocus) {
            hadFocus = true;

            if (questionIndex != 0) {
                // 寻找对应的富数据index
                List<QBQuestion> questions = homeworkManager.getQbHwDelegate().getQbQuestionList();
                // Example: A answerable with no subs, B not answerable with answerable subs b0 and
                // b1, target 2. At A the count is 0, so A is counted and the count becomes 1. At B
                // the count is 1; B is skipped, b0 is counted and the count becomes 2, and at b1
                // it equals 2. The result is outer page 1 and inner page 1.
                int bigQIndex = 0;
                int questionNum = 0;// 总体index(只计入能进行答题的题目)
                int subQIndex = 0;//如果大题对应multi分页也是其f中一页
                findLoop:
                for (; bigQIndex < questions.size(); bigQIndex++) {
                    // The count already equals the target when a new top-level question is
                    // reached, so that question's first page is the match and subQIndex stays 0.
                    if (questionNum == questionIndex) {
                        break;
                    }

                    QBQuestion q = questions.get(bigQIndex);
                    if (q.isCanAnswerOfQuestion()) {
                        questionNum++;
                    }
                    List<QBQuestion> sunQuestions = q.getSubQuestions();

                    if (!DataUtils.isListEmpty(sunQuestions)) {
                        for (int i = 0; i < sunQuestions.size(); i++) {
                            if (questionNum == questionIndex) {
                                subQIndex = i;
                                break findLoop;
                            }
                            QBQuestion sq = sunQuestions.get(i);
                            if (sq.isCanAnswerOfQuestion()) {
                                questionNum++;
                            }
                        }
                    }
                }
                // 未找到时回到第一题
                if (bigQIndex >= questions.size()) {
                    // Running past the end means the index was larger than the number of
                    // answerable questions.
                    bigQIndex = 0;
                }

                if (bigQIndex != 0) {
                    // Page 0 is already current; false skips the scroll animation.
                    viewPager.setCurrentItem(bigQIndex, false);
                }

                if (subQIndex != 0) {
                    // 设置小题的页面
                    final int finalSubQuestionIndex = subQIndex;
                    // Posted so the inner change runs after the outer pager has set up the
                    // fragment for its new current item; the cast assumes a question with
                    // sub-questions is shown by a QBSplitFragment.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            QBSplitFragment qbSplitFragment = (QBSplitFragment) hwCommonFragAdapter
                                    .instantiateItem(viewPager, viewPager.getCurrentItem());
                            qbSplitFragment.getViewPager().setCurrentItem(finalSubQuestionIndex, false);
                        }
                    });
                }
            }

            updateView();
        }
    }

    private void initView() {
        initHeaderView();
        initViewPagerView();
        initBottomView();
    }

    private void initHeaderView() {
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title is filled with the delegate's question count.
        setTitle(String.format(Utils.getApp().getString(R.string.te_string_id388),
                homeworkManager.getQbHwDelegate().getQuestionCount()));

        // The right-hand text action and the feedback link are wired only in the two publish
        // modes. MODE_PUBLISH moves on to MixPublishActivity, while MODE_PUBLISH_EXIST just closes
        // this screen.
        if (mode == MODE_PUBLISH || mode == MODE_PUBLISH_EXIST) {
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id291));
            getRightTextView().setTextColor(getResources().getColor(R.color.te_black_d));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaManager.stopPlayAudio();
                    if (mode == MODE_PUBLISH) {
                        MixPublishActivity.Start(mActivity, 7);
                    } else {
                        finish();
                    }
                }
            });
            getFeedbackContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoFeedback();
                }
            });
        }
    }

    private void initViewPagerView() {
        viewPager = (CompatibleViewPager) findViewById(R.id.qb_viewPager);

        // The adapter receives the same list that the index math and the confirm logic read, plus
        // the mode.
        hwCommonFragAdapter = new QBHwCommonFragAdapter(this, getSupportFragmentManager(),
                homeworkManager.getQbHwDelegate().getQbQuestionList(), mode);

        viewPager.setAdapter(hwCommonFragAdapter);
    }

    private void initBottomView() {
        preBtn = findViewById(R.id.qbCommon_prev);
        nextBtn = findViewById(R.id.qbCommon_next);
        confirmBtn = (ImageView) findViewById(R.id.qbCommon_confirm);

        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ViewUtils.isFastClick reports within 600 ms of the last one are
                // dropped, so a double tap cannot skip two pages.
                if (ViewUtils.isFastClick(600L)) {
                    return;
                }
                prePage();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick(600L)) {
                    return;
                }
                nextPage();
            }
        });

        // In MODE_JUDGE the confirm button is hidden; in every other mode it is shown.
        if (mode != MODE_JUDGE) {
            confirmBtn.setVisibility(View.VISIBLE);
        } else {
            confirmBtn.setVisibility(View.GONE);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is stored on the current top-level question, so one tap covers all
                // of its sub-question pages.
                QBQuestion question = homeworkManager.getQbHwDelegate().getQbQuestionList()
                        .get(viewPager.getCurrentItem());
                // Once confirmed, further taps do nothing; the flag is only ever set to true here.
                if (question.isLocalIsConfirmed()) {
                    return;
                }
                question.setLocalIsConfirmed(true);
                updateConfirmView();
                // Notifies the adapter so the pages can redraw for the changed confirmation state.
                hwCommonFragAdapter.notifyDataSetChanged();
            }
        });

    }

    private void updateView(){
        updateBottomView();
    }

    private void updateBottomView() {
        updateConfirmView();
        updatePageControlView();
    }

    private void updateConfirmView() {
        QBQuestion question = homeworkManager.getQbHwDelegate().getQbQuestionList()
                .get(viewPager.getCurrentItem());
        // The icon reflects the confirmation of the current top-level question.
        confirmBtn.setImageResource(question.isLocalIsConfirmed() ? R.drawable.btn_sure_g : R.drawable.btn_exersure);
    }

    private void updatePageControlView() {
        // Hides prev on the very first page and next on the very last, with inner pages taken into
        // account.
        if (isFirstPage()) {
            preBtn.setVisibility(View.GONE);

        } else {
            preBtn.setVisibility(View.VISIBLE);
        }

        if (isLastPage()) {
            nextBtn.setVisibility(View.GONE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    private boolean isFirstPage() {
        QBQuestion question = homeworkManager.getQbHwDelegate().getQbQuestionList()
                .get(viewPager.getCurrentItem());

        // True only when the outer pager is at 0 and, if that question has sub-questions, its
        // inner pager is also at 0.
        if (viewPager.getCurrentItem() == 0) {
            // 是第一大题，判断是否有小题，对小题进行判断
            if (!DataUtils.isListEmpty(question.getSubQuestions())) {
                QBSplitFragment qbSplitFragment = (QBSplitFragment) hwCommonFragAdapter
                        .instantiateItem(viewPager, viewPager.getCurrentItem());
                return qbSplitFragment.getViewPager().getCurrentItem() == 0;
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean isLastPage() {
        QBQuestion question = homeworkManager.getQbHwDelegate().getQbQuestionList()
                .get(viewPager.getCurrentItem());

        // 是最后一页
        if (viewPager.getCurrentItem() == hwCommonFragAdapter.getCount() - 1) {
            // 判断小题是否是最后一页
            if (!DataUtils.isListEmpty(question.getSubQuestions())) {
                QBSplitFragment qbSplitFragment = (QBSplitFragment) hwCommonFragAdapter
                        .instantiateItem(viewPager, viewPager.getCurrentItem());
                return qbSplitFragment.getViewPager()
                        .getCurrentItem() == qbSplitFragment.getPagerAdapter().getCount() - 1;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Within a split question the inner pager moves back one page; from its first page, control
     * passes to the previous top-level question.
     */
    private void prePage() {
        if (isFirstPage()) {
            return;
        }
        QBQuestion question = homeworkManager.getQbHwDelegate().getQbQuestionList()
                .get(viewPager.getCurrentItem());
        if (!DataUtils.isListEmpty(question.getSubQuestions())) {
            QBSplitFragment qbSplitFragment = (QBSplitFragment) hwCommonFragAdapter
                    .instantiateItem(viewPager, viewPager.getCurrentItem());
            if (qbSplitFragment.getViewPager().getCurrentItem() == 0) {
                preBigPage();
            } else {
                // Focus is placed in the inner pager before arrowScroll turns it one page in the
                // given direction.
                qbSplitFragment.getViewPager().requestFocus();
                qbSplitFragment.getViewPager().arrowScroll(View.FOCUS_LEFT);
            }
        } else {
            preBigPage();
        }
    }

    /**
     * After stepping the outer pager back, a split question is opened on its last inner page, so
     * going backwards reaches its final sub-question first.
     */
    private void preBigPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        QBQuestion question = homeworkManager.getQbHwDelegate().getQbQuestionList()
                .get(viewPager.getCurrentItem());
        if (!DataUtils.isListEmpty(question.getSubQuestions())) {
            QBSplitFragment qbSplitFragment = (QBSplitFragment) hwCommonFragAdapter
                    .instantiateItem(viewPager, viewPager.getCurrentItem());
            qbSplitFragment.getViewPager()
                    .setCurrentItem(qbSplitFragment.getPagerAdapter().getCount() - 1);
        }
    }

    /**
     * Same walk as prePage in the other direction: inner pages first, then the next top-level
     * question.
     */
    private void nextPage() {
        if (isLastPage()) {
            return;
        }
        QBQuestion question = homeworkManager.getQbHwDelegate().getQbQuestionList()
                .get(viewPager.getCurrentItem());
        if (!DataUtils.isListEmpty(question.getSubQuestions())) {
            QBSplitFragment qbSplitFragment = (QBSplitFragment) hwCommonFragAdapter
                    .instantiateItem(viewPager, viewPager.getCurrentItem());
            if (qbSplitFragment.getViewPager()
                    .getCurrentItem() == qbSplitFragment.getPagerAdapter().getCount() - 1) {
                nextBigPage();
            } else {
                qbSplitFragment.getViewPager().requestFocus();
                qbSplitFragment.getViewPager().arrowScroll(View.FOCUS_RIGHT);
            }
        } else {
            nextBigPage();
        }
    }

    /**
     * Unlike preBigPage, this leaves the next question's inner pager on whatever page it already
     * has.
     */
    private void nextBigPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void gotoFeedback() {
        // The "/api/" segment is removed from the base URL, and then the feedback path is
        // appended. The query carries the app version, device model, SDK level, teacher token,
        // book id and the id of the current top-level question.
        String baseUrl = GlobalSettingManager.GetBaseUrl(mActivity);
        baseUrl = baseUrl.replace("/api/", "");
        String url = baseUrl + String.format(
                "/web/student/feedback.vhtml?appVersion=%s&device=%s&deviceVersion=%s&platform=teacher&token=%s&optionalType=2&bookId=%s&questionId=%s",
                GlobalSettingManager.GetVersionName(mActivity), "" + DeviceUtils.getModel(),
                "" + Build.VERSION.SDK_INT, TeacherManager.GetInstance().getToken(),
                homework.bookId + "",
                ((QBQuestion) homeworkManager.getQbHwDelegate().getQbQuestionList().get(viewPager.getCurrentItem())).getId() + "");
        LexueWebViewActivity.Start(mActivity, url, Utils.getApp().getString(R.string.te_string_id16));
    }
}
