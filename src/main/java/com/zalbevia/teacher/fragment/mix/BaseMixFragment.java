/*
 * Base for fragments that each show one topic of the homework held by HomeworkManager, chosen by
 * the index and mode passed in the arguments. Content loads lazily. A subclass fills its view in
 * loadData, which runs on a visible hint once the view exists, or from the subclass's onCreateView
 * if the page was already visible. After each load the subclass calls loadFinished, which posts an
 * event on EventManager, and uses the loading-view helpers to hide the spinner in its layout.
 */
package com.zalbevia.teacher.fragment.mix;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Topic;

public class BaseMixFragment extends BaseFragment {
    public static final String TOPIC_INDEX = "TOPIC_INDEX";
    public static final String FRAGMENT_MODE = "FRAGMENT_MODE";
    public static final int MODE_EVAL = 1;
    public static final int MODE_PUBLISHED = 2;
    public static final int MODE_FINISHED = 3;
    protected Context context;
    protected HomeworkManager homeworkManager;

    protected Topic topic;

    protected int topicIndex;

    public int mode; //1 批改  2 领取   3 查看
    public boolean isFinished;

    protected boolean hasLoaded; //是否加载过
    protected boolean isVisible; //是否可见

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate. Bundle.getInt returns 0 for a missing key, which
        // gives topic 0 and a mode that matches none of the constants.
        topicIndex = getArguments().getInt(TOPIC_INDEX);
        mode = getArguments().getInt(FRAGMENT_MODE);


        homeworkManager = HomeworkManager.GetInstance(context);

        // With no homework loaded this returns early, so topic stays null and isFinished stays
        // false.
        if (homeworkManager.getHomework() == null) {
            return;
        }

        this.topic = homeworkManager.getHomework().topics.get(topicIndex);

        // Only MODE_FINISHED marks the page finished; the evaluation and published modes both
        // leave it false.
        isFinished = mode == MODE_FINISHED;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        // The hint can arrive before the view exists; then only the flag is kept and onCreateView
        // calls loadData instead. Every visible hint that finds a view calls loadData again, so
        // subclasses guard with hasLoaded.
        if (getView() != null && isVisible) {
            loadData();
        }
    }

    protected void loadData() {

    }

    protected void loadFinished() {
        //发广播 item已加载完毕
        EventManager.GetInstance().post(new EventConsts.ItemFragLoadFinishedEvent());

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
