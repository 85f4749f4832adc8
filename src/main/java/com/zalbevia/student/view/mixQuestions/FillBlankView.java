/*
 * Shows a fill-in-the-blank question as two flow layouts: the question text broken into word tags
 * with blank slots, and a pool of candidate words. initByQuestion flattens the question's split
 * results, builds the candidate-to-blank mapping from the stored answers if none exists, then
 * installs two adapters that also serve as the click listeners. Both adapters share
 * question.fillBlankData.candidatesAtBlank (candidate index to a blank's originIndex, or -1) and
 * each blank's filledCandidateIdx. Tapping a free candidate animates it into the first empty
 * blank, and tapping a filled blank animates its word back; both then post QuestionOperatedEvent.
 * When isFinished is set, taps do nothing and blanks are coloured by correctness.
 */
package com.zalbevia.student.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 填空题View
 */

public class FillBlankView extends FrameLayout {
    View rootView;
    /**
     * Six spaces shown in an empty blank so the slot keeps a visible width.
     */
    String BLANK_STR = "      ";

    Context context;

    /**
     * 作答Layout
     */
    TagFlowLayout blankFlowLayout;

    /**
     * 答案候选项
     */
    TagFlowLayout candidateFlowLayout;

    LayoutInflater inflater;

    Question question;

    /**
     * When true the view is read-only: tag clicks are ignored and blanks show green or red against
     * the expected answer.
     */
    boolean isFinished;


    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context and inflater are set before initView runs, because initView inflates through
        // context.
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        initView();
    }


    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_fillblank, this);

        blankFlowLayout = rootView.findViewById(R.id.fillBlank_blankLayout);
        candidateFlowLayout = rootView.findViewById(R.id.fillBlank_candidateLayout);
    }

    /**
     * Must run before any tag can be clicked, since both adapters and their click handlers read
     * the question stored here.
     */
    public void initByQuestion(Question question, boolean isFinished) {
        this.question = question;
        this.isFinished = isFinished;
        // This has to come first: it writes originIndex into the blank objects, and
        // initQuestionFillStatus then reads that value back through
        // question.fillBlankData.splitResults.
        List<SplitResult> splitResults = getNoEnterSplitResults();
        initQuestionFillStatus();
        BlankAdapter blankAdapter = new BlankAdapter(splitResults);
        blankFlowLayout.setAdapter(blankAdapter);
        blankFlowLayout.setOnTagClickListener(blankAdapter);

        // CandidateAdapter's constructor reads question.fillBlankData.candidates, so it can only
        // be built after the question field is set.
        CandidateAdapter candidateAdapter = new CandidateAdapter();
        candidateFlowLayout.setAdapter(candidateAdapter);
        candidateFlowLayout.setOnTagClickListener(candidateAdapter);
    }

    /**
     * 将文字拆分为单词，换行单独成项
     */
    private List<SplitResult> getNoEnterSplitResults() {
        // noEnterIndex tracks the position each item gets in the returned list. originIndex counts
        // entries of the source list, so a blank's two indexes differ once text has been split
        // into words.
        int noEnterIndex = 0;
        int originIndex = 0;
        List<SplitResult> splitResults = new ArrayList<>();
        for (int i = 0; i < question.fillBlankData.splitResults.size(); i++) {
            SplitResult splitResult = question.fillBlankData.splitResults.get(i);
            if (splitResult.type == SplitResult.TYPE_SHOW) {
                //文字
                String[] strs = splitResult.str.split("\n");
                // String.split drops trailing empty strings, so text made only of line breaks
                // gives an empty array. One line-break item is then emitted however many breaks
                // there were.
                if (strs.length == 0) {
                    SplitResult s = new SplitResult();
                    s.str = "\n";
                    s.type = splitResult.type;
                    splitResults.add(s);
                    noEnterIndex++;
                    // This continue skips the originIndex increment at the bottom of the loop, so
                    // such a line-break-only entry is not counted in originIndex.
                    continue;
                } else {
                    for (int j = 0; j < strs.length; j++) {
                        String str = strs[j];
                        // The line is split on single spaces, so two spaces in a row yield an
                        // empty-string word item. A line made only of spaces yields an empty
                        // array, which is handled as a line break.
                        String[] words = str.split(" ");
                        if (words.length == 0) {
                            //换行
                            SplitResult s = new SplitResult();
                            s.str = "\n";
                            s.type = splitResult.type;
                            splitResults.add(s);
                            noEnterIndex++;
                        } else {
                            for (String word : words) {
                                SplitResult s = new SplitResult();
                                s.str = word;
                                s.type = splitResult.type;
                                splitResults.add(s);
                                noEnterIndex++;
                            }
                            // Line breaks are placed only between lines. For example, "a b\nc"
                            // becomes "a", "b", "\n", "c", and a trailing "\n" adds nothing
                            // because split already removed it.
                            if (j < strs.length - 1) {
                                //换行
                                SplitResult s = new SplitResult();
                                s.str = "\n";
                                s.type = splitResult.type;
                                splitResults.add(s);
                                noEnterIndex++;
                            }
                        }
                    }
                }
            } else if (splitResult.type == SplitResult.TYPE_BLANK) {
                //空位
                splitResult.originIndex = originIndex;
                // At this point noEnterIndex equals the index this blank gets in the returned
                // list. CandidateAdapter later uses that index as the child index in
                // blankFlowLayout.
                splitResult.noEnterIndex = noEnterIndex;
                // The blank object from the question's own list is added, not a copy. The indexes
                // written above are therefore visible through question.fillBlankData.splitResults.
                splitResults.add(splitResult);
                noEnterIndex++;
            }
            originIndex++;
        }
        return splitResults;
    }

    /**
     * 设置题目填写状态
     */
    private void initQuestionFillStatus() {
        // The mapping is built only once. A later initByQuestion with the same question keeps the
        // existing placements, including any the user made.
        if (question.fillBlankData.candidatesAtBlank == null) {
            //根据答案，匹配候选项在作答内容的索引
            question.fillBlankData.candidatesAtBlank = new ArrayList<>();
            for (int i = 0; i < question.fillBlankData.candidates.size(); i++) {
                question.fillBlankData.candidatesAtBlank.add(-1);//默认都未被填写
            }
            List<Integer> filledIndexs = new ArrayList<>();
            // Answer i belongs to the i-th blank, counting only TYPE_BLANK entries in order.
            for(int i=0;i<question.resolveFillBlankAnswerStrs().size(); i++) {
                String answerStr = question.resolveFillBlankAnswerStrs().get(i);
                for(int j=0;j<question.fillBlankData.candidates.size();j++) {
                    // Each candidate can fill only one answer. With candidates ["cat","dog","cat"]
                    // and answers ["cat","cat"], candidate 0 goes to blank 0 and candidate 2 goes
                    // to blank 1.
                    if(filledIndexs.contains(j)) {
                        continue;//该候选项已被填写
                    }
                    if(question.fillBlankData.candidates.get(j).equalsIgnoreCase(answerStr)) {//该候选项即为本空位需要填写的候选项
                        if(question.fillBlankData.candidatesAtBlank.get(j) != -1) {
                            continue;//该候选项已有填写标记
                        }
                        // Starts at -1 and is incremented before the comparison, so the first
                        // blank counts as 0.
                        int blankIndex = -1;
                        for(SplitResult splitResult : question.fillBlankData.splitResults) {
                            if(splitResult.type == SplitResult.TYPE_BLANK) {//空位
                                blankIndex ++;
                                if(blankIndex == i) {
                                    // The stored value is the blank's originIndex, which is what
                                    // updateBlankView matches to find the word shown in a blank.
                                    question.fillBlankData.candidatesAtBlank.set(j, splitResult.originIndex);//记录候选项填入位置
                                    splitResult.filledCandidateIdx = j;//记录空位被候选词填写记录
                                    filledIndexs.add(j);
                                    break;
                                }
                            }
                        }
                        // The loop stops after the first unused matching candidate even when there
                        // is no i-th blank. At most one candidate is consumed per answer.
                        break;
                    }
                }
            }
        }

    }

    /**
     * 空位Adapter
     */
    public final class BlankAdapter extends TagAdapter<SplitResult> implements TagFlowLayout.OnTagClickListener {
        /**
         * The flattened list from getNoEnterSplitResults. A tag's position in blankFlowLayout is
         * its index in this list.
         */
        private List<SplitResult> splitResults;

        public BlankAdapter(List<SplitResult> splitResults) {
            super(splitResults);
            this.splitResults = splitResults;
        }

        @Override
        public View getView(FlowLayout parent, int position, SplitResult splitResult) {
            if (splitResult.type == SplitResult.TYPE_BLANK) {
                //空位
                TextView tv = getBlankView();
                updateBlankView(tv, position, splitResult);
                return tv;
            } else {
                //文字
                TextView textView = (TextView) inflater.inflate(R.layout.item_hwmix_blankquestion_s, blankFlowLayout, false);
                // A line-break item becomes a full-width, zero-height, margin-less view. The flow
                // layout then has to start the next item on a new row.
                if (splitResult.str.contains("\n")) {
                    //换行
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = 0;
                    layoutParams.setMargins(0, 0, 0, 0);
                    textView.requestLayout();
                } else {
                    // Carriage returns are stripped so text with CRLF line endings shows no stray
                    // character.
                    textView.setText(splitResult.str.replace("\r", ""));
                }
                return textView;
            }
        }

        private TextView getBlankView() {
            TextView textView = (TextView) inflater.inflate(R.layout.item_hwmix_blankquestion, blankFlowLayout, false);
            textView.setBackgroundResource(R.drawable.bg_hwmix_title_blank);
            return textView;
        }

        private void updateBlankView(TextView tv, int position, SplitResult splitResult) {
            // Blanks are identified by originIndex, the same value stored in candidatesAtBlank.
            int originIdx = splitResult.originIndex;
            // For a blank, str holds the expected answer, which is compared with the placed word
            // once the question is finished.
            String answerStr = splitResult.str;
            //找到填写到本空位的候选项
            String userAnswer = "";
            // Scans every candidate. If more than one maps to this blank the last one wins, and if
            // none does the blank stays empty.
            for (int i = 0; i < question.fillBlankData.candidatesAtBlank.size(); i++) {
                if (question.fillBlankData.candidatesAtBlank.get(i) == originIdx) {
                    userAnswer = question.fillBlankData.candidates.get(i);
                }
            }
            if (userAnswer.length() <= 0) {
                tv.setText(BLANK_STR);
            } else {
                tv.setText(userAnswer);
            }

            // In finished mode a blank turns green only on a case-insensitive match with the
            // expected answer. An empty blank or a missing expected answer shows red.
            if (isFinished) {
                if (answerStr != null) {
                    if (answerStr.equalsIgnoreCase(userAnswer)) {
                        tv.setBackgroundResource(R.drawable.bg_hwmix_blank_green);
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_hwmix_blank_red);
                    }
                } else {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_blank_red);
                }
            } else {
                if (userAnswer.length() <= 0) {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_title_blank);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_blank_s);
                }
            }
        }

        /**
         * Here filledCandidateIdx is the tapped tag's position in the flattened list, not a
         * candidate index. Only filled blanks react: their word is sent back to the candidate
         * pool.
         */
        @Override
        public boolean onTagClick(View view, final int filledCandidateIdx, FlowLayout parent) {
            if (isFinished) {
                return true;
            }
            SplitResult splitResult = splitResults.get(filledCandidateIdx);
            if (splitResult.type == SplitResult.TYPE_BLANK) {
                //空位
                if (splitResult.filledCandidateIdx >= 0) {
                    //已有候选词填写
                    if (ViewUtils.isFastClick()) {
                        return true;
                    }
                    TextView blankTV = (TextView) view;
                    // The candidate layout's children follow candidate order, so the blank's
                    // filledCandidateIdx picks the right one. TagFlowLayout wraps each adapter
                    // view in a TagView, hence getChildAt(0).
                    ViewGroup candidateView = (TagView) candidateFlowLayout.getChildAt(splitResult.filledCandidateIdx);
                    TextView candidateTV = (TextView) candidateView.getChildAt(0);//候选词组件
                    // The model is cleared before the animation starts, so a second tap on the
                    // same blank finds filledCandidateIdx below 0 and does nothing.
                    question.fillBlankData.candidatesAtBlank.set(splitResult.filledCandidateIdx, -1);
                    splitResult.filledCandidateIdx = -1;//清除空位被候选词填写记录

                    String candidateStr = candidateTV.getText().toString();
                    // A floating copy of the word is added to the blank's container while still
                    // GONE. It is shown when the animation starts and removed when it ends.
                    final TextView moverView = (TextView) inflater.inflate(R.layout.item_hwmix_tag, null);
                    moverView.setVisibility(GONE);
                    moverView.setText(candidateStr);
                    ViewGroup parentView = (ViewGroup) blankTV.getParent();
                    parentView.addView(moverView);
                    AnimManager.GetInstance().transformTextViewSmooth(moverView, candidateTV, new AnimManager.SimpleAnimListener() {
                        @Override
                        public void onStart() {
                            moverView.setVisibility(VISIBLE);
                            // Both layouts stay disabled from the animation's start until onEnd
                            // re-enables them.
                            blankFlowLayout.setEnabled(false);
                            candidateFlowLayout.setEnabled(false);
                            blankTV.setBackgroundResource(R.drawable.bg_hwmix_title_blank);
                            blankTV.setText(BLANK_STR);
                            candidateTV.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onEnd() {
                            blankFlowLayout.setEnabled(true);
                            candidateFlowLayout.setEnabled(true);
                            // This restores the style getView gives an unplaced candidate, so the
                            // word looks available again.
                            candidateTV.setBackgroundResource(R.drawable.bg_hwmix_blank_s);
                            candidateTV.setTextColor(context.getResources().getColor(R.color.white));
                            candidateTV.setVisibility(VISIBLE);
                            ((ViewGroup) blankTV.getParent()).removeView(moverView);
                            // The event carries the question, whose mapping has already been
                            // updated for listeners to read.
                            EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
                        }
                    });
                }
            }
            return true;
        }
    }

    /**
     * 候选词Adapter
     */
    public class CandidateAdapter extends TagAdapter<String> implements TagFlowLayout.OnTagClickListener {

        /**
         * Reads question during construction, so this adapter is only valid once initByQuestion
         * has stored the question.
         */
        public CandidateAdapter() {
            super(question.fillBlankData.candidates);
        }

        @Override
        public View getView(FlowLayout parent, final int position, String candidate) {
            TextView tv = (TextView) inflater.inflate(R.layout.item_hwmix_candidate, candidateFlowLayout, false);
            tv.setText(candidate);
            if (isFinished) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.black_b));
                tv.setBackgroundResource(R.drawable.bg_graye_4);
            } else {
                // candidatesAtBlank has one entry per candidate, from initQuestionFillStatus, so
                // position indexes it directly. A negative value means the candidate is not placed
                // yet.
                if (question.fillBlankData.candidatesAtBlank.get(position) < 0) {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_blank_s);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_candidate_s);
                }
            }
            return tv;
        }

        /**
         * Here filledCandidateIdx is the tapped candidate's index. The candidate moves into the
         * first blank whose answer string is empty.
         */
        @Override
        public boolean onTagClick(View view, final int filledCandidateIdx, FlowLayout parent) {
            if (ViewUtils.isFastClick()) {
                return true;
            }
            if (isFinished) {
                return true;
            }
            // A candidate that is already placed cannot be placed a second time.
            if (question.fillBlankData.candidatesAtBlank.get(filledCandidateIdx) >= 0) {
                //该候选字已被填写过
                return true;
            }
            String candidateStr = question.fillBlankData.candidates.get(filledCandidateIdx);
            //找到可以填写的空位
            int needFillBlankIdx = -1;
            // The index of the first empty entry from resolveFillBlankAnswerStrs is taken as the
            // target blank's ordinal among TYPE_BLANK items.
            for (int i = 0; i < question.resolveFillBlankAnswerStrs().size(); i++) {
                if (question.resolveFillBlankAnswerStrs().get(i).length() == 0) {
                    needFillBlankIdx = i;
                    break;
                }
            }
            // When every blank is answered the tap does nothing.
            if (needFillBlankIdx < 0) {
                return true;
            }
            // Counts blanks from 0, matching the ordinal found above. The loop runs to the end,
            // but only one blank can equal the ordinal.
            int blankIndex = 0;
            SplitResult targetSplitResult = null;
            for (SplitResult sr : question.fillBlankData.splitResults) {
                if (sr.type == SplitResult.TYPE_BLANK) {
                    if (blankIndex == needFillBlankIdx) {
                        targetSplitResult = sr;
                    }
                    blankIndex++;
                }
            }

            // The model is updated before the animation, so a quick second tap sees the candidate
            // as already placed.
            question.fillBlankData.candidatesAtBlank.set(filledCandidateIdx, targetSplitResult.originIndex);//记录候选项填入位置
            targetSplitResult.filledCandidateIdx = filledCandidateIdx;//记录空位被候选词填写记录

            final int flowIdx = targetSplitResult.noEnterIndex;
            ViewGroup targetView = (TagView) blankFlowLayout.getChildAt(flowIdx);
            final TextView targetTextView = (TextView) targetView.getChildAt(0);
            targetTextView.setSelected(true);

            // The candidate is styled as used right away. The blank only receives the word's text
            // when the animation ends.
            view.setBackgroundResource(R.drawable.bg_hwmix_candidate_s);
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.white));
            final TextView moverView = (TextView) inflater.inflate(R.layout.item_hwmix_tag, null);
            moverView.setVisibility(GONE);
            moverView.setText(candidateStr);
            ViewGroup moverParentView = (ViewGroup) view.getParent();
            moverParentView.addView(moverView);
            AnimManager.GetInstance().transformTextViewSmooth(moverView, targetTextView, new AnimManager.SimpleAnimListener() {
                @Override
                public void onStart() {
                    blankFlowLayout.setEnabled(false);
                    candidateFlowLayout.setEnabled(false);
                    moverView.setVisibility(VISIBLE);

                }

                @Override
                public void onEnd() {
                    blankFlowLayout.setEnabled(true);
                    candidateFlowLayout.setEnabled(true);
                    // The blank's text is copied from the candidate view's text.
                    targetTextView.setText(((TextView) view).getText().toString());
                    targetTextView.setBackgroundResource(R.drawable.bg_hwmix_blank_s);
                    moverView.setVisibility(GONE);
                    ((ViewGroup) view.getParent()).removeView(moverView);
                    EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
                }
            });
            return true;
        }
    }

}
