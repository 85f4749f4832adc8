/*
 * Base fragment for one topic page. onCreate reads the topic index and mode from the arguments and
 * takes the topic from the evaluation or homework manager. setUserVisibleHint calls loadData once
 * a view exists; subclasses build their views there, set hasLoaded and call loadFinished to post a
 * load-finished event. Two main-thread event handlers work with that state: one starts the topic's
 * auto-play at most once while the page is visible and loaded, blocking touches on interceptRL
 * until playback completes. The other pauses or resumes that playback when the activity's
 * visibility changes.
 */
package com.zalbevia.student.fragment.mix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.evaluation.EvaluationActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.student.manager.EvaluationManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.view.InterceptRelativeLayout;
import com.zalbevia.student.view.mixQuestions.TopicContentView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseMixFragment extends BaseFragment {
    public static final String TOPIC_INDEX = "TOPIC_INDEX";
    public static final String FRAGMENT_MODE = "FRAGMENT_MODE";

    public static final int MODE_EVAL = 1;
    public static final int MODE_PUBLISHED = 2;
    public static final int MODE_FINISHED = 3;

    /**
     * Holds MODE_EVAL, MODE_PUBLISHED or MODE_FINISHED as read from FRAGMENT_MODE; only MODE_EVAL
     * takes its topic from EvaluationManager, the other two take it from HomeworkManager.
     */
    public int mode;
    public boolean isFinished;

    protected Context context;
    protected int topicIndex;
    protected Topic topic;
    protected HomeworkManager homeworkManager;
    protected EvaluationManager evaluationManager;
    protected boolean hasLoaded;
    /**
     * isVisible mirrors the last setUserVisibleHint value, hasLoaded is set by subclasses in
     * loadData, and hasAutoPlay keeps auto-play from starting twice.
     */
    protected boolean isVisible;
    protected boolean hasAutoPlay;
    protected TopicContentView topicContentView;
    protected InterceptRelativeLayout interceptRL;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startAutoPlay(EventConsts.StartAutoPlayEvent event) {
        // Pages that are hidden or not yet loaded ignore the broadcast, since topicContentView and
        // interceptRL are only set up during loading; a page that has already auto-played ignores
        // it too.
        if (!isVisible || !hasLoaded || hasAutoPlay) return;
        hasAutoPlay = true;
        interceptRL.setNeedIntercept(true);
        topicContentView.startAutoPlay(new TopicContentView.AutoPlayListener() {
            @Override
            public void onComplete() {
                interceptRL.setNeedIntercept(false);
                EventManager.GetInstance().post(new EventConsts.AutoPlayCompleteEvent());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityVisibilityChanged(EvaluationActivity.ActivityVisibilityChangedEvent event) {
        if (!isVisible || !hasLoaded) return;
        // Only a page whose auto-play has started is touched; event.isVisible true resumes
        // playback and false pauses it.
        if (hasAutoPlay) topicContentView.playOrPause(event.isVisible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicIndex = getArguments().getInt(TOPIC_INDEX);
        this.mode = getArguments().getInt(FRAGMENT_MODE);
        if (mode == MODE_EVAL) {
            evaluationManager = EvaluationManager.getInstance();
            // With no topics loaded this returns early, leaving topic null and isFinished false.
            if (evaluationManager.getTopics() == null) return;

            topic = (Topic) evaluationManager.getTopics().get(topicIndex);
        } else {
            homeworkManager = HomeworkManager.GetInstance(context);
            if (homeworkManager.getHomework() == null) return;

            topic = homeworkManager.getHomework().topics.get(topicIndex);
        }
        // isFinished is true only in MODE_FINISHED, and it is not set at all when either early
        // return above is taken.
        isFinished = mode == MODE_FINISHED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topicContentView != null) topicContentView.stopCountDownTask();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        // When the hint arrives before onCreateView, getView is null, so subclasses also call
        // loadData from onCreateView if isVisible is already true.
        if (getView() != null && isVisible) {
            loadData();
        }
    }

    protected void loadData() {
    }

    /**
     * Subclasses call this on every loadData call, including repeats after the first load, so
     * listeners hear each time the page becomes visible.
     */
    protected void loadFinished() {
        EventManager.GetInstance().post(new EventConsts.ItemFragLoadFinishedEvent());
    }

    protected void showLoadingView(View root) {
        if (root == null) return;

        View loadingView = root.findViewById(R.id.loadingView_root);
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingView(View root) {
        if (root == null) return;

        View loadingView = root.findViewById(R.id.loadingView_root);
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }
}
