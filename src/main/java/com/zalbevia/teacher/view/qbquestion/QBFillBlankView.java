/*
 * Presents a fill-in-the-blank question as two tag flow layouts: one shows the question split into
 * text segments and blanks, the other shows candidate words. updateQBQuestion must be called
 * first; it splits the question through QBQuestionUtils and installs a fresh adapter in each
 * layout that also acts as that layout's click listener. In mode 1, tapping an unused candidate
 * records it as the answer of the next blank and flies a copy of the word into that blank. Tapping
 * a filled blank clears its answer and flies the word back. Both adapters share the split results,
 * whose candidateIndex links each blank to the candidate position it holds, with -1 meaning empty.
 */
package com.zalbevia.teacher.view.qbquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBSplitResult;
import com.zalbevia.teacher.utils.QBQuestionUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QBFillBlankView extends FrameLayout {

    /**
     * Display mode from updateQBQuestion. Styling compares it with QBQuestionView's MODE_EDIT and
     * MODE_JUDGED constants, while the click handlers compare it with the literal 1.
     */
    private byte mode;
    Context context;
    View rootView;
    LayoutInflater inflater;
    /**
     * Six spaces are shown in an empty blank so the blank keeps a visible width.
     */
    String BLANK_STR = "      ";

    TagFlowLayout blankFlowLayout;
    TagFlowLayout candidateFlowLayout;

    QBQuestion qbQuestion;
    /**
     * Question segments in display order. Index i here is also the i-th child of blankFlowLayout,
     * which the click handlers rely on to find a blank's view.
     */
    private List<QBSplitResult> qBSplitResults;

    public QBFillBlankView(Context context) {
        this(context, null);
    }

    public QBFillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView(){
        // Inflated with this view as the parent and attached, so rootView is this FrameLayout
        // itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_fillblank, this);
        blankFlowLayout = rootView.findViewById(R.id.fillBlank_blankLayout);
        candidateFlowLayout = rootView.findViewById(R.id.fillBlank_candidateLayout);
    }

    /**
     * Replaces both adapters on each call, rebuilding all tag views. Answers chosen later are
     * written through QBQuestionUtils against the qbQuestion passed here.
     */
    public void updateQBQuestion(QBQuestion qbQuestion, byte mode){
        this.qbQuestion = qbQuestion;
        this.mode = mode;
        qBSplitResults = QBQuestionUtils.getQBSplitResult(qbQuestion);

        BlankAdapter blankAdapter = new BlankAdapter(qBSplitResults);
        blankFlowLayout.setAdapter(blankAdapter);
        blankFlowLayout.setOnTagClickListener(blankAdapter);

        // Candidate words come from the question's select-text candidate list, and a word's
        // position in that list is what candidateIndex records.
        CandidateAdapter candidateAdapter = new CandidateAdapter(qbQuestion.getContent().getSelectTextCandidates().getCandidates());
        candidateFlowLayout.setAdapter(candidateAdapter);
        candidateFlowLayout.setOnTagClickListener(candidateAdapter);
    }

    public class CandidateAdapter extends TagAdapter<String> implements TagFlowLayout.OnTagClickListener{
        private List<String> candidates;
        public CandidateAdapter(List<String> datas) {
            super(datas);
            candidates = datas;
        }
        @Override
        public View getView(FlowLayout parent, int position, String item) {
            TextView textView = (TextView) inflater.inflate(R.layout.te_item_hwmix_candidate, candidateFlowLayout, false);
            textView.setText(item);
            // In edit mode, a candidate already placed in a blank and a free one get different
            // backgrounds. In any other mode every candidate is grey with black text.
            if(mode==QBQuestionView.MODE_EDIT){
                if(QBQuestionUtils.hasUseCandidate(qBSplitResults,position)){
                    textView.setBackgroundResource(R.drawable.te_bg_hwmix_candidate_s);
                }else {
                    textView.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);
                }
            }else{
                textView.setTextColor(ContextCompat.getColor(context, R.color.te_black_b));
                textView.setBackgroundResource(R.drawable.te_bg_graye_4);
            }
            return textView;
        }

        @Override
        public boolean onTagClick(final View v, int position, FlowLayout parent) {
            // Every branch returns true to consume the tap. The guards drop fast repeat taps, taps
            // outside mode 1, candidates already in use, and taps when getNextBlankIndex reports
            // no blank with a negative index.
            if(ViewUtils.isFastClick()) return true;
            if(mode!=1)
                return true;
            if(QBQuestionUtils.hasUseCandidate(qBSplitResults,position))
                return true;
            final int blankIndex = QBQuestionUtils.getNextBlankIndex(qbQuestion, qBSplitResults);
            if (blankIndex < 0)
                return true;
            String candValue = candidates.get(position);
            final QBSplitResult qBSplitResult = qBSplitResults.get(blankIndex);
            // The answer and the candidate link are recorded before the animation runs, so the
            // model already holds the word while it is flying; the blank's text is only updated in
            // onEnd.
            QBQuestionUtils.setAnswerOfFillBlank(qbQuestion,qBSplitResult,candValue);
            qBSplitResult.candidateIndex = position;

            // Each TagFlowLayout child is a TagView wrapping the view from getView, so child 0 is
            // the blank's TextView. For example, with segments [text, blank, text, blank] and the
            // next blank at index 3, the fourth tag receives the word.
            final TagView targetBlankTagView = (TagView)blankFlowLayout.getChildAt(blankIndex);
            final TextView targetTextView = (TextView)targetBlankTagView.getChildAt(0);
            targetTextView.setSelected(true);
            // Gives the candidate the background that getView uses for a used candidate in edit
            // mode, plus white text, so it looks taken at once.
            v.setBackgroundResource(R.drawable.te_bg_hwmix_candidate_s);
            ((TextView)v).setTextColor(context.getResources().getColor(R.color.te_white));

            //飞行动画
            final TextView moverView = (TextView) inflater.inflate(R.layout.te_item_hwmix_tag, null);
            // The moving copy is added to the tapped candidate's parent and stays hidden until the
            // animation starts; onEnd removes it from that same parent.
            moverView.setVisibility(GONE);
            moverView.setText(candValue);
            ((ViewGroup) v.getParent()).addView(moverView);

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
                    // The blank shows the candidate's text and takes the filled-blank background
                    // that updateBlankView also uses for an answered blank outside judged mode.
                    targetTextView.setText(((TextView)v).getText().toString());
                    targetTextView.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);
                    moverView.setVisibility(GONE);
                    ((ViewGroup) v.getParent()).removeView(moverView);
                }
            });
            return true;
        }
    }

    public final class BlankAdapter extends TagAdapter<QBSplitResult> implements TagFlowLayout.OnTagClickListener{
        private List<QBSplitResult> qbSplitResults;
        public BlankAdapter(List<QBSplitResult> datas) {
            super(datas);
            this.qbSplitResults = datas;
        }
        @Override
        public View getView(FlowLayout parent, int position, QBSplitResult item) {
            View tv;
            // Type 2 segments are blanks, drawn from the stored answer; every other type is plain
            // text.
            if (item.type == 2) {
                tv = getBlankView();
                updateBlankView((TextView)tv, item);
            } else {
                tv = inflater.inflate(R.layout.te_item_hwmix_blankquestion_s,
                        blankFlowLayout, false);
                // A text segment containing a newline becomes a full-width, zero-height view with
                // no margins and no text. It fills a whole row of the flow layout, so the
                // following tags start on a new line. Any other text segment has its carriage
                // returns removed, so "word\r" shows as "word".
                if(item.str.contains("\n")){
                    MarginLayoutParams params = (MarginLayoutParams) tv.getLayoutParams();
                    params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = 0;
                    params.setMargins(0,0,0,0);
                    tv.requestLayout();
                }else {
                    ((TextView) tv).setText(item.str.replace("\r", ""));
                }
            }
            return tv;
        }

        private TextView getBlankView(){
            TextView tv = (TextView) inflater.inflate(R.layout.te_item_hwmix_blankquestion,
                    blankFlowLayout, false);
            tv.setBackgroundResource(R.drawable.te_bg_hwmix_title_blank);
            return tv;
        }

        private void updateBlankView(TextView tv, QBSplitResult qBSplitResult){
            // The text comes from the answer stored in the question, so a rebuilt view shows an
            // answer already recorded. An empty or null answer shows BLANK_STR.
            String answerStr = QBQuestionUtils.getAnswerOfFillBlank(qbQuestion,qBSplitResult);
            if(StringUtils.isEmpty(answerStr)){
                tv.setText(BLANK_STR);
            }else {
                tv.setText(answerStr);
            }
            // In judged mode the colour reflects correctness whether or not an answer exists. In
            // other modes it only distinguishes empty blanks from filled ones.
            if (mode == QBQuestionView.MODE_JUDGED) {
                if (QBQuestionUtils.isCorrectOfFillBlank(qbQuestion, qBSplitResult)) {
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_green);
                } else {
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_red);
                }
            }else {
                if(StringUtils.isEmpty(answerStr)){
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_title_blank);
                }else{
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);
                }
            }
        }

        @Override
        public boolean onTagClick(final View v, final int position, FlowLayout parent) {
            // Removal works only in mode 1, only for blanks (type 2), and only when a candidate is
            // placed (candidateIndex >= 0). The fast-click check runs only after those tests pass.
            if(mode!=1)
                return true;
            QBSplitResult qBSplitResult = qbSplitResults.get(position);
            if(qBSplitResult.type==2){
                if(qBSplitResult.candidateIndex>=0){
                    if(ViewUtils.isFastClick()) return true;
                    final TextView textView = (TextView)v;
                    final int candidateIndex = qBSplitResult.candidateIndex;
                    // candidateIndex is both a position in the candidate list and the child index
                    // in candidateFlowLayout, so the word returns to the exact tag it came from.
                    final TagView candidateView = (TagView) candidateFlowLayout.getChildAt(candidateIndex);
                    final TextView backedView = (TextView) candidateView.getChildAt(0);
                    final String backValue = backedView.getText().toString();
                    final TextView moverView = (TextView) inflater.inflate(R.layout.te_item_hwmix_tag, null);
                    moverView.setVisibility(GONE);
                    moverView.setText(backValue);
                    ((ViewGroup) v.getParent()).addView(moverView);

                    // The answer and the link are cleared before the animation, so the model is
                    // empty again while the word is still flying back.
                    QBQuestionUtils.setAnswerOfFillBlank(qbQuestion,qBSplitResult,"");//清空答案
                    qBSplitResult.candidateIndex = -1;
                    AnimManager.GetInstance().transformTextViewSmooth(moverView, backedView, new AnimManager.SimpleAnimListener() {
                        @Override
                        public void onStart() {
                            moverView.setVisibility(VISIBLE);
                            blankFlowLayout.setEnabled(false);
                            candidateFlowLayout.setEnabled(false);
                            textView.setBackgroundResource(R.drawable.te_bg_hwmix_title_blank);
                            textView.setText(BLANK_STR);
                            // INVISIBLE rather than GONE keeps the candidate's slot in the flow
                            // layout, so the other tags do not shift while the copy flies back.
                            backedView.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onEnd() {
                            blankFlowLayout.setEnabled(true);
                            candidateFlowLayout.setEnabled(true);
                            // The returned candidate takes the background that getView uses for an
                            // unused candidate in edit mode.
                            backedView.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);
                            backedView.setTextColor(context.getResources().getColor(R.color.te_white));
                            backedView.setVisibility(VISIBLE);
                            ((ViewGroup) v.getParent()).removeView(moverView);
                        }
                    });
                }
            }
            return true;
        }
    };
}
