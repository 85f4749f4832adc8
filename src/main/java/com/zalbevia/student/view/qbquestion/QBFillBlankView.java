/*
 * Shows a fill-in-the-blank question as two tag flows: the question split into text pieces and
 * blank slots, and a row of candidate words. Tapping an unused candidate writes it into the next
 * open blank through QBQuestionUtils, records the candidate's index on that blank's answer and
 * animates a copy of the word toward the blank. Tapping a filled blank clears its answer and
 * animates the word back. Both flows are disabled while a copy moves, and each finished move posts
 * a QuestionOperatedEvent. updateQBQuestion must run before any tap, because it sets the question,
 * mode and split list that both adapters read.
 */
package com.zalbevia.student.view.qbquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.qb.QBHwCommonActivity;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.qb_question.structures.InputStringSingleBlankAnswer;
import com.zalbevia.student.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.response.vo.qb_question.vo.QBSplitResult;
import com.zalbevia.student.utils.QBQuestionUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The constructor inflates the layout straight into this FrameLayout; the adapters are inner
 * classes that share its question, mode and split list.
 */
public class QBFillBlankView extends FrameLayout {

    TagFlowLayout blankFlowLayout;
    TagFlowLayout candidateFlowLayout;

    Context context;
    LayoutInflater inflater;

    View rootView;
    QBQuestion qbQuestion;
    /**
     * Only 1 allows answering. 2 colors each blank by correctness, and any value other than 1
     * grays the candidates and makes every tap do nothing.
     */
    private byte mode;

    /**
     * The index of each entry equals the index of its tag in blankFlowLayout, because the blank
     * adapter is built on this same list; the candidate click relies on this when it calls
     * getChildAt.
     */
    private List<QBSplitResult> qBSplitResults;

    String BLANK_STR = "      ";  //6

    public QBFillBlankView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attrs. initView runs at once, so both
     * flow layouts exist before updateQBQuestion.
     */
    public QBFillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout, so rootView is this view itself and
        // the lookups search its new children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_fillblank, this);
        blankFlowLayout = (TagFlowLayout) rootView.findViewById(R.id.fillBlank_blankLayout);
        candidateFlowLayout = (TagFlowLayout) rootView.findViewById(R.id.fillBlank_candidateLayout);
    }

    public void updateQBQuestion(QBQuestion question, byte mode) {
        this.qbQuestion = question;
        this.mode = mode;

        //题目拆解结果,blank和文字要拆开
        if (qbQuestion.getQbSplitResults() != null) {
            // Reuses the split list already stored on the question; otherwise it computes one and
            // stores it back, so later calls for the same question share one list.
            qBSplitResults = qbQuestion.getQbSplitResults();
        } else {
            List<QBSplitResult> splits = QBQuestionUtils.getQBSplitResult(qbQuestion);
            qbQuestion.setQbSplitResults(splits);
            qBSplitResults = splits;
        }

        // Each adapter is also its layout's click listener, so taps reach the adapter that built
        // the tag.
        BlankAdapter blankAdapter = new BlankAdapter(qBSplitResults);
        blankFlowLayout.setAdapter(blankAdapter);
        blankFlowLayout.setOnTagClickListener(blankAdapter);

        CandidateAdapter candidateAdapter = new CandidateAdapter(question.getContent().getSelectTextCandidates().getCandidates());
        candidateFlowLayout.setAdapter(candidateAdapter);
        candidateFlowLayout.setOnTagClickListener(candidateAdapter);
    }

    public class CandidateAdapter extends TagAdapter<String> implements TagFlowLayout.OnTagClickListener {
        private List<String> candidates;

        public CandidateAdapter(List<String> candidates) {
            super(candidates);
            this.candidates = candidates;
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // Every candidate gets a fresh TextView, and its position in the candidate list is the
            // index later stored in candidateIndex.
            TextView tv = (TextView) inflater.inflate(R.layout.item_hwmix_candidate, candidateFlowLayout, false);
            tv.setText(s);
            //mode为1时可以作答
            if (mode != 1) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.black_b));
                tv.setBackgroundResource(R.drawable.bg_graye_4);
            } else {
                // A candidate already placed in a blank gets the selected background, and an
                // unused one gets the blank_s background.
                if (QBQuestionUtils.hasUseCandidate(qbQuestion, position)) {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_candidate_s);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_blank_s);
                }
            }
            return tv;
        }

        @Override
        public boolean onTagClick(final View view, final int position, FlowLayout parent) {

            // Fast repeat taps, read-only modes and already used candidates are consumed with no
            // effect; the method returns true on every path.
            if (ViewUtils.isFastClick()) {
                return true;
            }

            if (mode != 1) {
                return true;
            }

            if (QBQuestionUtils.hasUseCandidate(qbQuestion, position)) {
                //候选词已经被使用过,直接返回
                return true;
            }

            //闪动动画,选取一个候选词,就放到一个blank框的位置
            int nextBlankIndex = QBQuestionUtils.getNextBlankIndex(qbQuestion, qBSplitResults);
            // A negative index means no open blank is left, so the candidate is not placed.
            if (nextBlankIndex < 0) {
                return true;
            }
            final String replaceText = candidates.get(position);
            final QBSplitResult qbSplitResult = qBSplitResults.get(nextBlankIndex);

            // Writes the answer text first, then sets candidateIndex on the blank answer found by
            // the split's blankIndex in the first student answer. A later tap on that blank uses
            // this index to find the candidate to restore.
            QBQuestionUtils.setAnswerOfFillBlank(qbQuestion, qbSplitResult, replaceText);
            InputStringSingleBlankAnswer answer = (InputStringSingleBlankAnswer) ((QBStudentAnswer) qbQuestion.getStudentAnswers().get(0)).qbAnswer.getInputStringAnswer().getBlanks().get(qbSplitResult.blankIndex);
            answer.candidateIndex = position;

            // Each child of the flow is a TagView that wraps the TextView returned by
            // BlankAdapter.getView, so child 0 is the blank's label.
            TagView tagView = (TagView) blankFlowLayout.getChildAt(nextBlankIndex);
            TextView tmpView = (TextView) tagView.getChildAt(0);
            tmpView.setSelected(true);

            view.setBackgroundResource(R.drawable.bg_hwmix_candidate_s);
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.white));

            // A throwaway copy of the word is added to the candidate's parent and kept hidden
            // until the animation starts; onEnd removes it.
            final TextView tvAnimate = (TextView) inflater.inflate(R.layout.item_hwmix_tag, null);
            tvAnimate.setVisibility(View.GONE);
            tvAnimate.setText(replaceText);
            ((ViewGroup) view.getParent()).addView(tvAnimate);

            final TextView finalTmpView = tmpView;
            AnimManager.GetInstance().transformTextViewSmooth(tvAnimate, finalTmpView, new AnimManager.SimpleAnimListener() {
                @Override
                public void onStart() {
                    blankFlowLayout.setEnabled(false);
                    candidateFlowLayout.setEnabled(false);
                    tvAnimate.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd() {
                    blankFlowLayout.setEnabled(true);
                    candidateFlowLayout.setEnabled(true);
                    // The blank's label changes only when the animation ends, although the answer
                    // was stored before it started.
                    finalTmpView.setText(((TextView) view).getText().toString());
                    finalTmpView.setBackgroundResource(R.drawable.bg_hwmix_blank_s);

                    tvAnimate.setVisibility(View.GONE);
                    ((ViewGroup) view.getParent()).removeView(tvAnimate);

                    QBHwCommonActivity.QuestionOperatedEvent questionOperatedEvent = new QBHwCommonActivity.QuestionOperatedEvent();
                    questionOperatedEvent.qbQuestion = qbQuestion;
                    EventManager.GetInstance().post(questionOperatedEvent);
                }
            });
            return true;
        }
    }

    //填空区域的adapter
    public final class BlankAdapter extends TagAdapter<QBSplitResult>
            implements TagFlowLayout.OnTagClickListener {
        private List<QBSplitResult> qbSplitResults;

        public BlankAdapter(List<QBSplitResult> QBSplitResults) {
            super(QBSplitResults);
            this.qbSplitResults = QBSplitResults;
        }

        @Override
        public View getView(FlowLayout flowLayout, int i, QBSplitResult qbSplitResult) {
            //type为2时是填空
            if (qbSplitResult.type == 2) {
                TextView tv = getBlankView();
                updateBlankView(tv, qbSplitResult);
                return tv;
            } else {
                View v = inflater.inflate(R.layout.item_hwmix_blankquestion_s, blankFlowLayout, false);
                TextView tv = (TextView) v;
                // A piece that contains a newline becomes a full-width, zero-height view with no
                // margins and no text, which forces a line break in the flow. Other pieces keep
                // their text with carriage returns stripped, so "ab\r" shows as "ab".
                if (qbSplitResult.str.contains("\n")) {
                    final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    marginLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    marginLayoutParams.height = 0;
                    marginLayoutParams.setMargins(0, 0, 0, 0);
                    v.requestLayout();
                } else {
                    tv.setText(qbSplitResult.str.replace("\r", ""));
                }
                return tv;
            }
        }

        private TextView getBlankView() {
            TextView tv = (TextView) inflater.inflate(R.layout.item_hwmix_blankquestion, blankFlowLayout, false);
            tv.setBackgroundResource(R.drawable.bg_hwmix_title_blank);
            return tv;
        }

        private void updateBlankView(TextView tv, QBSplitResult qbSplitResult) {
            String answerText = QBQuestionUtils.getAnswerOfFillBlank(qbQuestion, qbSplitResult);
            // For example, an empty answer shows BLANK_STR. In mode 2 its background is still
            // green or red by correctness; in other modes it gets the plain title-blank
            // background.
            if (StringUtils.isEmpty(answerText)) {
                tv.setText(BLANK_STR);
            } else {
                tv.setText(answerText);
            }

            //mode为2时显示对错
            if (mode == 2) {
                if (QBQuestionUtils.isCorrectOfFillBlank(qbQuestion, qbSplitResult)) {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_blank_green);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_blank_red);
                }
            } else {
                if (StringUtils.isEmpty(answerText)) {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_title_blank);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_hwmix_blank_s);
                }
            }
        }

        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
            if (mode != 1) {
                return true;
            }

            QBSplitResult qbSplitResult = qbSplitResults.get(position);
            final InputStringSingleBlankAnswer answer = (InputStringSingleBlankAnswer) ((QBStudentAnswer) qbQuestion.getStudentAnswers().get(0)).qbAnswer.getInputStringAnswer().getBlanks().get(qbSplitResult.blankIndex);
            // Only a blank that holds a candidate (candidateIndex of 0 or more) can be cleared, so
            // taps on text pieces and empty blanks do nothing.
            if (qbSplitResult.type != 2 || answer.candidateIndex < 0) {
                return true;
            }

            if (ViewUtils.isFastClick()) {
                return true;
            }
            final TextView textView = (TextView) view;
            // The source candidate tag is found through the stored candidateIndex, and the
            // animated copy takes its text.
            final TextView tagView = (TextView) ((TagView) candidateFlowLayout.getChildAt(answer.candidateIndex)).getChildAt(0);
            final String text = tagView.getText().toString();
            final TextView tvAnimate = (TextView) inflater.inflate(R.layout.item_hwmix_tag, null);
            tvAnimate.setVisibility(View.GONE);
            tvAnimate.setText(text);
            ((ViewGroup) textView.getParent()).addView(tvAnimate);

            // The answer and its candidateIndex are reset before the animation, so the model is
            // empty as soon as the tap is handled, while the views change in the listener.
            QBQuestionUtils.setAnswerOfFillBlank(qbQuestion, qbSplitResult, "");
            answer.candidateIndex = -1;

            //执行动画过程
            AnimManager.GetInstance().transformTextViewSmooth(tvAnimate, tagView, new AnimManager.SimpleAnimListener() {
                @Override
                public void onStart() {
                    tvAnimate.setVisibility(View.VISIBLE);
                    blankFlowLayout.setEnabled(false);
                    candidateFlowLayout.setEnabled(false);

                    // The blank resets as the copy starts to move, and the candidate tag stays
                    // invisible until the copy arrives.
                    textView.setBackgroundResource(R.drawable.bg_hwmix_title_blank);
                    textView.setText(BLANK_STR);
                    tagView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onEnd() {
                    blankFlowLayout.setEnabled(true);
                    candidateFlowLayout.setEnabled(true);
                    // The restored candidate gets the blank_s background, the same one getView
                    // gives an unused candidate, so it reads as free again.
                    tagView.setBackgroundResource(R.drawable.bg_hwmix_blank_s);
                    tagView.setTextColor(context.getResources().getColor(R.color.white));
                    tagView.setVisibility(View.VISIBLE);
                    ((ViewGroup) textView.getParent()).removeView(tvAnimate);

                    QBHwCommonActivity.QuestionOperatedEvent questionOperatedEvent = new QBHwCommonActivity.QuestionOperatedEvent();
                    questionOperatedEvent.qbQuestion = qbQuestion;
                    EventManager.GetInstance().post(questionOperatedEvent);
                }
            });
            return true;
        }
    }
}
