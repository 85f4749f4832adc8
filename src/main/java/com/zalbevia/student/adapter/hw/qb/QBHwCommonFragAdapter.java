/*
 * Supplies one page fragment per QBQuestion to a ViewPager. It passes the question's position and
 * a mode number through the fragment's argument Bundle, not the question itself. The homework
 * status is read once from the HomeworkManager singleton in the constructor, and every page built
 * later uses that value. Questions with sub-questions get a QBSplitFragment and the rest get a
 * QBScrollFragment.
 */
package com.zalbevia.student.adapter.hw.qb;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.qb.QBScrollFragment;
import com.zalbevia.student.fragment.qb.QBSplitFragment;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;

public class QBHwCommonFragAdapter extends FragmentStatePagerAdapter {

    List<QBQuestion> qbQuestionList;

    HomeworkManager homeworkManager;
    /**
     * Assigned only in the constructor, so status changes made after this adapter is built never
     * reach getItem.
     */
    byte studentHwStatus;

    public QBHwCommonFragAdapter(Context context, FragmentManager fragmentManager, List<QBQuestion> qbQuestionList) {
        super(fragmentManager);
        this.qbQuestionList = qbQuestionList;

        homeworkManager = HomeworkManager.GetInstance(context);
        // getStudentHomework() is dereferenced directly, so the manager must already hold the
        // student homework when this adapter is created.
        studentHwStatus = homeworkManager.getStudentHomework().status;
    }

    @Override
    public Fragment getItem(int i) {

        QBQuestion qbQuestion = qbQuestionList.get(i);

        Bundle bundle = new Bundle();
        bundle.putInt("QUESTION_INDEX", i);

        // Mode 1 is chosen only when the status is 1 and this question is not yet locally
        // confirmed. Any other status, or a confirmed question, gives mode 2.
        if(studentHwStatus == 1 && !qbQuestion.isLocalIsConfirmed()) {
            bundle.putInt("FRAGMENT_MODE", 1);
        }else {
            bundle.putInt("FRAGMENT_MODE", 2);
        }

        // A sub-question list that DataUtils.isListEmpty reports as empty selects the scroll
        // fragment, and any other list selects the split fragment.
        if(!DataUtils.isListEmpty(qbQuestion.getSubQuestions())){
            QBSplitFragment fragment = new QBSplitFragment();
            fragment.setArguments(bundle);
            return fragment;
        }else {
            QBScrollFragment fragment = new QBScrollFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return qbQuestionList.size();
    }


    /**
     * 处理FragmentPagerAdapter 在finishUpdate时 报出空指针异常的问题
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            Log.e("QBHwCommonFragAdapter", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so each
     * fragment is rebuilt with fresh arguments.
     */
    @Override
    public int getItemPosition(Object object)   {
        return POSITION_NONE;
    }
}
