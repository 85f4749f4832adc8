/*
 * Builds one fragment page per homework question for a FragmentStatePagerAdapter. Each page's
 * Bundle carries the question index and a fragment mode taken from the adapter mode and the
 * question's confirmation flag. Questions with sub-questions get a split fragment, and all others
 * get a scroll fragment. The page fragments receive only the index, so they presumably look the
 * question up again elsewhere. The question list is held by reference, so a caller that changes it
 * should call notifyDataSetChanged.
 */
package com.zalbevia.teacher.adapter.qb;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.teacher.fragment.qb.QBScrollFragment;
import com.zalbevia.teacher.fragment.qb.QBSplitFragment;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;

/**
 * HW相关页面使用的工整adapter
 */
public class QBHwCommonFragAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference: page count and page content follow whatever this list holds at the time
     * each call is made.
     */
    List<QBQuestion> qbQuestionList;
    /**
     * Compared only against 2, and 2 forces every page into FRAGMENT_MODE 2.
     */
    byte mode;
    HomeworkManager homeworkManager;

    public QBHwCommonFragAdapter(Context context, FragmentManager fragmentManager, List<QBQuestion> qbQuestionList, byte mode) {
        super(fragmentManager);
        this.qbQuestionList = qbQuestionList;
        this.homeworkManager = HomeworkManager.GetInstance(context);
        this.mode = mode;
    }


    @Override
    public Fragment getItem(int position) {

        QBQuestion question =  qbQuestionList.get(position);



        Bundle bundle = new Bundle();
        // Only the position is passed, never the question object. For example, with mode 2 every
        // page gets FRAGMENT_MODE 2; with mode 1, an unconfirmed question gets 1 and a confirmed
        // one gets 2.
        bundle.putInt("QUESTION_INDEX", position);
        // 未确认的题目按批改模式(1)打开，否则按查看模式(2)
        if (mode != 2 && !question.isLocalIsConfirmed())
            bundle.putInt("FRAGMENT_MODE", 1);
        else
            bundle.putInt("FRAGMENT_MODE", 2);

        // A non-empty sub-question list picks the split layout. Both a null list and an empty list
        // fall through to the scroll fragment.
        if(!DataUtils.isListEmpty(question.getSubQuestions())) {
            QBSplitFragment carrier = new QBSplitFragment();
            carrier.setArguments(bundle);
            return carrier;

        }else {
            QBScrollFragment carrier = new QBScrollFragment();
            carrier.setArguments(bundle);
            return carrier;
        }
    }

    @Override
    public int getCount() {
        return qbQuestionList.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // 捕获 FragmentPagerAdapter.finishUpdate 中可能抛出的 NullPointerException
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            Log.e("QBHwCommonFragAdapter", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }

    }

    /**
     * 加入这个是要hack实现数据更新后更新viewPage的fragments
     */
    @Override
    public int getItemPosition(Object object){
        // Because of this, the ViewPager destroys and recreates every page on each
        // notifyDataSetChanged, even pages whose question did not change.
        return POSITION_NONE;
    }
}
