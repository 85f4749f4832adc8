/*
 * Builds one page per question for a ViewPager. Each page has the question content on top and,
 * below it, answer views chosen by question type. The mode given to the constructor decides
 * whether views show the finished state, and it is passed unchanged to the recording view. Pages
 * are inflated fresh on every instantiateItem and dropped in destroyItem.
 */
package com.zalbevia.teacher.adapter.mix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zalbevia.student.R;
import com.zalbevia.teacher.fragment.mix.BaseMixFragment;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.mixQuestions.FillBlankView;
import com.zalbevia.teacher.view.mixQuestions.QuestionContentView;
import com.zalbevia.teacher.view.mixQuestions.QuestionFooterView;
import com.zalbevia.teacher.view.mixQuestions.QuestionRecordView;
import com.zalbevia.teacher.view.mixQuestions.QuestionSelectionView;
import com.zalbevia.teacher.view.mixQuestions.TextInputView;
import com.zalbevia.teacher.view.mixQuestions.TrueFalseView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixSplitPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Question> questionList;
    private Map<Integer,View> viewMap;
    private boolean isFinished;
    private int mode;

    public MixSplitPagerAdapter(Context context, List<Question> questionList,int mode){
        this.questionList = questionList;
        this.context = context;
        this.mode = mode;
        // isFinished is fixed at construction; a mode change needs a new adapter.
        this.isFinished = (mode==BaseMixFragment.MODE_FINISHED);
        this.viewMap = new HashMap<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view is removed from the pager; nothing is kept for reuse, so a page scrolled
        // back into range is rebuilt from its Question.
        container.removeView((View) object);
        viewMap.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Question q = questionList.get(position);

        // The layout is inflated without a parent, and the view is then added to the pager
        // container by hand before its children are filled in.
        View view = inflater.inflate(R.layout.te_item_mix_split_pager,null);

        container.addView(view);

        LinearLayout layout = view.findViewById(R.id.linearLayout);

        QuestionContentView questionContentView = (QuestionContentView)view.findViewById(R.id.questionContent_layout);
        // The third argument is null here, so split pages pass no question number to the content
        // view.
        questionContentView.updateByQuestion(q, isFinished, null);


        // These are separate if statements on one type value, so at most one answer view is added,
        // except that audio and question-answer types share the recording view.
        if (q.type == Question.TYPE_SELECTION) {

            QuestionSelectionView selectionView = new QuestionSelectionView(context);
            // 30 dp of top padding, converted to pixels, separates the answer area from the
            // question content.
            selectionView.setPadding(0, ViewUtils.dp2px(context,30), 0, 0);
            selectionView.initByQuestion(q, false, isFinished);
            layout.addView(selectionView);
        }

        if (q.type == Question.TYPE_TEXT_INPUT) {
            TextInputView textInputView = new TextInputView(context);
            textInputView.setPadding(0, ViewUtils.dp2px(context,30), 0, 0);
            textInputView.initByQuestion(q,isFinished);
            layout.addView(textInputView);
        }

        if (q.type == Question.TYPE_TRUE_OR_FALSE) {
            TrueFalseView trueFalseView = new TrueFalseView(context);
            trueFalseView.updateByQuestion(q, isFinished);
            layout.addView(trueFalseView);
        }


        if (q.type == Question.TYPE_AUDIO || q.type == Question.TYPE_QA) {
            QuestionRecordView voiceRecordView = new QuestionRecordView(context);
            // The recording view gets the raw mode rather than isFinished, so it can tell apart
            // more states than finished and not finished.
            voiceRecordView.initByQuestion(q, mode);
            layout.addView(voiceRecordView);
        }

        if (q.type == Question.TYPE_FILL_BLANK) {
            FillBlankView fillBlankView = new FillBlankView(context);
            fillBlankView.initByQuestion(q, isFinished);
            layout.addView(fillBlankView);
        }

        // The footer is added only in finished mode, with false as its third argument, whereas the
        // scrolling list passes true.
        if (isFinished) {
            QuestionFooterView questionFooterView = new QuestionFooterView(context);
            questionFooterView.initByQuestion(q, isFinished, false);
            layout.addView(questionFooterView);
        }



        return view;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping stale
        // ones.
        return POSITION_NONE;
    }
}
