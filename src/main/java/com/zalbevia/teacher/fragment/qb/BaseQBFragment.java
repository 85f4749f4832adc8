/*
 * Base for fragments that each show one question-bank question, chosen by the argument index from
 * the delegate's question list once a homework is loaded. It follows a lazy pattern: loadData runs
 * on a visible hint once the view exists, or from the subclass's onCreateView. Each load ends with
 * loadFinished, which posts QBHwCommonActivity.ItemFragLoadFinishedEvent on EventManager, and the
 * loading-view helpers toggle the spinner found in a given view.
 */
package com.zalbevia.teacher.fragment.qb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.questionBank.hw.QBHwCommonActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;

public class BaseQBFragment extends BaseFragment {
    public static final String QUESTION_INDEX = "QUESTION_INDEX";
    public static final String FRAGMENT_MODE = "FRAGMENT_MODE";
    public static final int MODE_PUBLISHED = 1;
    public static final int MODE_FINISHED = 2;
    protected Context context;
    protected HomeworkManager homeworkManager;

    protected QBQuestion qbQuestion;

    protected int questionIndex;

    public int mode; //1 领取   2 查看
    public boolean isFinished;

    protected boolean hasLoaded; //是否加载过
    protected boolean isVisible; //是否可见

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate hands this context to HomeworkManager.GetInstance, so it must be set at attach
        // time.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionIndex = getArguments().getInt(QUESTION_INDEX);
        // A missing key makes getInt return 0, which selects the first question and a mode that
        // matches neither constant.
        mode = getArguments().getInt(FRAGMENT_MODE);


        homeworkManager = HomeworkManager.GetInstance(context);

        // The homework check only gates the lookup, because the question itself comes from
        // getQbHwDelegate. Without a homework, qbQuestion stays null and isFinished stays false.
        if (homeworkManager.getHomework() == null) {
            return;
        }

        // questionIndex must be a valid position in the delegate's question list.
        this.qbQuestion = homeworkManager.getQbHwDelegate().getQbQuestionList().get(questionIndex);
        isFinished = mode == MODE_FINISHED;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        // Every visible hint that finds an existing view calls loadData, so subclasses use
        // hasLoaded to build only once.
        if (getView() != null && isVisible) {
            loadData();
        }
    }

    protected void loadData() {

    }

    protected void loadFinished() {
        //发广播 item已加载完毕
        EventManager.GetInstance().post(new QBHwCommonActivity.ItemFragLoadFinishedEvent());

    }

    protected void showLoadingView(View view) {
        if (view == null) return;
        View loadingView = view.findViewById(R.id.loadingView_root);
        if (loadingView == null) return;
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingView(View view) {
        if (view == null) return;
        View loadingView = view.findViewById(R.id.loadingView_root);
        if (loadingView == null) return;
        loadingView.setVisibility(View.GONE);

    }
}
