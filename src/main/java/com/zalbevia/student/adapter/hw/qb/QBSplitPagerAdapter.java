/*
 * Pages a list of QBQuestions inside a ViewPager without using fragments. Each page inflates
 * item_qb_split_pager and adds a QBQuestionView, filled from the question at that position, to the
 * page's LinearLayout. isFinished is worked out once from the constructor mode and handed to every
 * question view. Each page's root view is also its key, and getItemPosition returning
 * POSITION_NONE makes the pager rebuild all pages whenever the data changes.
 */
package com.zalbevia.student.adapter.hw.qb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.view.qbquestion.QBQuestionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBSplitPagerAdapter extends PagerAdapter {

    private List<QBQuestion> questionList;
    private Context context;

    private int mode;
    private boolean isFinished;
    private Map<Integer, View> viewMap;

    private LayoutInflater inflater;


    public QBSplitPagerAdapter(Context context, List<QBQuestion> questionList, int mode) {
        this.questionList = questionList;
        this.context = context;
        this.mode = mode;
        // Only mode 2 gives isFinished true; for example, mode 1 gives false.
        isFinished = mode == 2;
        this.viewMap = new HashMap<>();

        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {

        return questionList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
        viewMap.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        QBQuestion question = questionList.get(position);

        View view = inflater.inflate(R.layout.item_qb_split_pager, null);

        // The page is attached here, and the root is returned as the key, which isViewFromObject
        // then compares by identity.
        container.addView(view);

        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);

        // 题对应的视图
        QBQuestionView qbQuestionView = new QBQuestionView (context);
        // A new QBQuestionView is built on every instantiation, so state held by an earlier view
        // for this position is not carried over.
        qbQuestionView.updateQBQuestion(question, isFinished);

        // Fills the LinearLayout in both directions.
        qbQuestionView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        linearLayout.addView(qbQuestionView);

        return view;
    }

    @Override
    public int getItemPosition(Object object)   {
        // Every page is destroyed and created again on notifyDataSetChanged, even if its question
        // is unchanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }
}
