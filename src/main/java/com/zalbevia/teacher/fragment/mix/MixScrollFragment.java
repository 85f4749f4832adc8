/*
 * Shows one mix topic as a single scrolling two-column grid: the topic text is the header, the
 * questions from MultipleQuestionAdapter fill the body and a gray divider is the footer. The grid
 * is built on the first loadData after the view exists.
 */
package com.zalbevia.teacher.fragment.mix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.mix.MultipleQuestionAdapter;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.mixQuestions.TopicContentView;

public class MixScrollFragment extends BaseMixFragment {

    View view;

    RecyclerView recyclerView;
    MultipleQuestionAdapter multipleQuestionAdapter;
    TopicContentView topicContentView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.te_frag_mix_scroll, container, false);
        recyclerView = view.findViewById(R.id.mix_scroll_recyclerView);
        // A freshly inflated view has no list yet, so the flag is cleared to let loadData build it
        // again.
        hasLoaded = false;
        if (isVisible) {
            loadData();
        }
        return view;
    }

    @Override
    protected void loadData() {
        // The list is built once per view. Later visibility changes only announce that the page is ready
        // again.
        if (hasLoaded) {
            loadFinished();
            return;
        }
        hasLoaded = true;

        multipleQuestionAdapter = new MultipleQuestionAdapter(context, topic, mode);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // The adapter's span lookup decides, per position, how many of the 2 columns an item
        // takes; it needs both the adapter and this manager.
        layoutManager.setSpanSizeLookup(new MultipleQuestionAdapter.QuestionSpanSizeLookUp(multipleQuestionAdapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(multipleQuestionAdapter);

        topicContentView = new TopicContentView(context);
        topicContentView.updateByTopic(topic);
        multipleQuestionAdapter.addHeaderView(topicContentView);


        // The footer divider is built from the argument 80 and the gray color resource.
        multipleQuestionAdapter.addFooterView(CommonUtils.GetListViewDivider(context, 80, R.color.te_gray_a));

        // The loading view is hidden only after the adapter, header and footer are in place, and
        // then the finished event is posted.
        hideLoadingView(view);
        loadFinished();
    }


}
