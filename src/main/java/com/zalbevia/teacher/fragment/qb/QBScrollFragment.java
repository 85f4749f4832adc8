/*
 * Shows one question-bank question in a single scrolling QBQuestionView, filled on the first
 * loadData after the view exists.
 */
package com.zalbevia.teacher.fragment.qb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbevia.student.R;
import com.zalbevia.teacher.view.qbquestion.QBQuestionView;

public class QBScrollFragment extends BaseQBFragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.te_frag_qb_scroll, container, false);
        if (isVisible) {
            loadData();
        }
        return view;
    }

    @Override
    protected void loadData() {
        // Later calls only post the finished event again, without refilling the view.
        if (hasLoaded) {
            loadFinished();
            return;
        }
        hasLoaded = true;
        QBQuestionView multipleQuestionView = (QBQuestionView) view.findViewById(R.id.qbquestion_view);
        // Finished mode switches the question view to its finished state.
        multipleQuestionView.updateQBQuestion(qbQuestion, isFinished);
        hideLoadingView(view);
        loadFinished();
    }
}
