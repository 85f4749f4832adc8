/*
 * Base fragment for one question-bank homework item. onCreate reads the question index and mode
 * from the arguments and looks up the matching QBQuestion in the shared HomeworkManager. Loading
 * is lazy: setUserVisibleHint calls loadData once a view exists, and subclasses also call it from
 * onCreateView if the fragment was already marked visible. Subclasses use hasLoaded so the real
 * work runs once, and loadFinished posts an event to the hosting activity each time loadData is
 * reached. The overlay helpers show or hide a shared loadingView_root child.
 */
package com.zalbevia.student.fragment.qb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.qb.QBHwCommonActivity;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;

public class BaseQBFragment extends BaseFragment {
    /**
     * onCreate reads both keys from getArguments(), so the fragment must be created with an
     * arguments bundle.
     */
    public static final String QUESTION_INDEX = "QUESTION_INDEX";
    public static final String FRAGMENT_MODE = "FRAGMENT_MODE";

    public static final int MODE_PUBLISHED = 1;
    public static final int MODE_FINISHED = 2;


    protected HomeworkManager homeworkManager;
    protected Context context;

    protected int questionIndex;
    public int mode;
    protected QBQuestion qbQuestion;
    protected boolean isVisible, hasLoaded;

    public boolean isFinished;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionIndex = getArguments().getInt(QUESTION_INDEX);
        mode = getArguments().getInt(FRAGMENT_MODE);
        homeworkManager = HomeworkManager.GetInstance(context);
        // Without a loaded homework the method stops here, leaving qbQuestion null and isFinished
        // false.
        if (homeworkManager.getHomework() == null) return;

        // questionIndex must be a valid index into the delegate's question list.
        qbQuestion = homeworkManager.getQbHwDelegate().getQbQuestionList().get(questionIndex);
        isFinished = mode == MODE_FINISHED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;

        // The view check covers hints delivered before onCreateView; in that case the subclass
        // calls loadData itself from onCreateView.
        if (getView() != null && isVisibleToUser) {
            loadData();
        }
    }

    protected void loadFinished() {
        EventManager.GetInstance().post(new QBHwCommonActivity.ItemFragLoadFinishedEvent());
    }


    protected void loadData() {

    }

    protected void showLoadingView(View view) {
        if (view != null) {
            View root = view.findViewById(R.id.loadingView_root);
            if (root != null) {
                root.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideLoadingView(View view) {
        if (view != null) {
            View root = view.findViewById(R.id.loadingView_root);
            if (root != null) {
                root.setVisibility(View.GONE);
            }
        }
    }
}
