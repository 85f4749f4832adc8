package com.zalbevia.student.fragment.mix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.student.adapter.mix.MultipleQuestionAdapter;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.mixQuestions.TopicContentView;

public class MixScrollFragment extends BaseMixFragment {

    RecyclerView recyclerView;
    MultipleQuestionAdapter multipleQuestionAdapter;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept because loadData may run later from setUserVisibleHint and needs it to
        // hide the loading view.
        view = inflater.inflate(R.layout.frag_mix_scroll, container, false);

        recyclerView = view.findViewById(R.id.mix_scroll_recyclerView);
        interceptRL = view.findViewById(R.id.intercept_rl);

        // Covers the case where the visibility hint arrived before the view was created.
        if (isVisible) loadData();
        return view;
    }

    @Override
    protected void loadData() {
        // Repeat visits still post the load-finished event without building the list again.
        if (hasLoaded) {
            loadFinished();
            return;
        }
        hasLoaded = true;

        multipleQuestionAdapter = new MultipleQuestionAdapter(context, topic, mode);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // Two-column grid, with span sizes per item decided by the adapter.
        layoutManager.setSpanSizeLookup(new MultipleQuestionAdapter.QuestionSpanSizeLookUp(multipleQuestionAdapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(multipleQuestionAdapter);
        //头部采用TopicContentView
        topicContentView = new TopicContentView(context);
        // The topic content view is created here, so auto-play and pause only work after the first
        // load.
        topicContentView.updateByTopic(topic);
        multipleQuestionAdapter.addHeaderView(topicContentView);
        //底部留空
        multipleQuestionAdapter.addFooterView(CommonUtils.GetListViewDivider(context, 80, R.color.gray_a));

        hideLoadingView(view);
        loadFinished();
    }

    /**
     * Called when a clip ends while an answer is still pending: the page's auto-play, if it had
     * started, plays on.
     */
    public void continueAnswer() {
        if (hasAutoPlay && topicContentView != null) {
            topicContentView.playOrPause(true);
        }
    }

    /**
     * The topic's answers were confirmed: the page is built again in the finished mode, which
     * shows each answer against the right one.
     */
    public void confirm(boolean confirmed) {
        if (!confirmed || view == null) {
            return;
        }
        mode = MODE_FINISHED;
        isFinished = true;
        hasLoaded = false;
        loadData();
    }

    /**
     * Redraws the question rows after the current question changed; usePrev is true when no
     * question is current any more.
     */
    public void refreshAnswerState(boolean usePrev) {
        if (multipleQuestionAdapter != null) {
            multipleQuestionAdapter.notifyDataSetChanged();
        }
    }
}
