/*
 * Shows a single question in a scrolling layout, filling its QBQuestionView the first time
 * loadData runs and then hiding the loading overlay.
 */
package com.zalbevia.student.fragment.qb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalbevia.student.R;
import com.zalbevia.student.view.qbquestion.QBQuestionView;

public class QBScrollFragment extends BaseQBFragment {

    View view;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_qb_scroll, container, false);
        // Covers a visibility hint that arrived before the view existed, when setUserVisibleHint
        // skipped loadData.
        if (isVisible) {
            loadData();
        }
        return view;
    }

    @Override
    protected void loadData() {
        // Later visibility changes only re-post the finished event and do not rebuild the view.
        if (hasLoaded) {
            loadFinished();
            return;
        }
        hasLoaded = true;
        QBQuestionView questionView = view.findViewById(R.id.qbquestion_view);
        questionView.updateQBQuestion(qbQuestion, isFinished);
        hideLoadingView(view);
        loadFinished();
    }


}
