/*
 * Renders a fill-in-the-blank question as two tag flow layouts: the top one shows the sentence
 * broken into word, line-break and blank tags, and the bottom one shows the candidate words.
 * initByQuestion must run first; it flattens the question's parts, gives each blank the
 * originIndex and noEnterIndex that later lookups rely on, and then seeds candidatesAtBlank from
 * saved answers. Tapping an unused candidate places it in the first empty blank, and tapping a
 * filled blank returns its word, each with a flying-tag animation. Both adapters read and write
 * the shared question.fillBlankData, and each completed move posts a QuestionOperatedEvent.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.SplitResult;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.ArrayList;
import java.util.List;

public class FillBlankView extends FrameLayout {

    Context context;

    LayoutInflater inflater;
    View rootView;

    TagFlowLayout blankFlowLayout;

    TagFlowLayout candidateFlowLayout;

    /**
     * When true the question is read-only: taps are ignored, and blanks and candidates are
     * coloured for review instead of for editing.
     */
    boolean isFinished;

    Question question;

    /**
     * Placeholder of six spaces shown in an empty blank, so the blank keeps some width before a
     * word is placed.
     */
    String BLANK_STR = "      ";

    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {

        // Inflating with this view as root attaches the layout to it, so rootView is this
        // FrameLayout itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_fillblank, this);

        blankFlowLayout = rootView.findViewById(R.id.fillBlank_blankLayout);

        candidateFlowLayout = rootView.findViewById(R.id.fillBlank_candidateLayout);


    }

    /**
     * Must be called before any tap, since both adapters and their click handlers read the
     * question and isFinished stored here; the adapters are rebuilt on each call.
     */
    public void initByQuestion(Question question, boolean isFinished) {
        this.question = question;
        this.isFinished = isFinished;

        List<SplitResult> noEnterSplitResults = getNoEnterSplitResults();

        // Runs after the flattening because the seeding copies each blank's originIndex, which
        // getNoEnterSplitResults assigns.
        initQuestionFillStatus();

        BlankAdapter blankAdapter = new BlankAdapter(noEnterSplitResults);
        blankFlowLayout.setAdapter(blankAdapter);
        blankFlowLayout.setOnTagClickListener(blankAdapter);

        CandidateAdapter candidateAdapter = new CandidateAdapter();
        candidateFlowLayout.setAdapter(candidateAdapter);
        candidateFlowLayout.setOnTagClickListener(candidateAdapter);

    }


    private List<SplitResult> getNoEnterSplitResults() {
        List<SplitResult> results = new ArrayList<>();

        int index = 0;
        // Kept equal to results.size(): every add below is matched by exactly one increment.
        int noEnterIndex = 0;

        for (int i = 0; i < question.fillBlankData.splitResults.size(); i++) {

            SplitResult splitResult = question.fillBlankData.splitResults.get(i);

            if (splitResult.type == 1) {

                // split drops trailing empty strings, so a part made only of line breaks gives an
                // empty array and becomes a single line-break tag.
                String[] enterArr = splitResult.str.split("\n");
                if (enterArr.length == 0) {
                    SplitResult enterSplitResult = new SplitResult();
                    enterSplitResult.str = "\n";
                    enterSplitResult.type = splitResult.type;
                    results.add(enterSplitResult);
                    noEnterIndex++;
                    // index is not advanced for a text part made only of line breaks
                    continue;

                } else {
                    for (int j = 0; j < enterArr.length; j++) {
                        String line = enterArr[j];
                        String[] spaceArr = line.split(" ");
                        // A line made only of spaces splits to nothing and is turned into one
                        // line-break tag; the increment at the end of the loop counts it.
                        if (spaceArr.length == 0) {
                            SplitResult enterSplitResult = new SplitResult();
                            enterSplitResult.str = "\n";
                            enterSplitResult.type = splitResult.type;
                            results.add(enterSplitResult);

                        } else {
                            for (String s : spaceArr) {
                                SplitResult emptySplitResult = new SplitResult();
                                emptySplitResult.str = s;
                                emptySplitResult.type = splitResult.type;
                                results.add(emptySplitResult);
                                noEnterIndex++;
                            }

                            // A line break is added only between lines; after the last line the
                            // continue skips the increment because nothing extra was added.
                            if (j < enterArr.length - 1) {
                                SplitResult enterSplitResult = new SplitResult();
                                enterSplitResult.str = "\n";
                                enterSplitResult.type = splitResult.type;
                                results.add(enterSplitResult);

                            } else {
                                continue;
                            }
                        }
                        noEnterIndex++;
                    }

                }

            } else if (splitResult.type == 2) {
                // The blank object itself is added, so these indexes are written onto the
                // question's own split results, where initQuestionFillStatus and the candidate
                // click later read them.
                splitResult.originIndex = index;
                splitResult.noEnterIndex = noEnterIndex;
                results.add(splitResult);

                noEnterIndex++;
            }

            index++;

        }

        return results;
    }

    private void initQuestionFillStatus() {

        // Runs only when no placement exists yet; a list kept from an earlier call is reused as it
        // stands. candidatesAtBlank holds, for each candidate, the originIndex of the blank it
        // sits in, or -1.
        if (question.fillBlankData.candidatesAtBlank == null) {
            //如果是第一次做， 没有answer,那么默认所有候选词都是没有填空的
            question.fillBlankData.candidatesAtBlank = new ArrayList<>();
            for (int i = 0; i < question.fillBlankData.candidates.size(); i++) {
                question.fillBlankData.candidatesAtBlank.add(-1);
            }

            //然后根据fillBlankAnswerStrs,来填充上候选答案
            List<Integer> alreadySet = new ArrayList<>();
            int blankIndex;
            for (int i = 0; i < question.resolveFillBlankAnswerStrs().size(); i++) {
                String answerStr = question.resolveFillBlankAnswerStrs().get(i);
                for (int j = 0; j < question.fillBlankData.candidates.size(); j++) {
                    if (alreadySet.contains(j))
                        continue;

                    String candidateStr = question.fillBlankData.candidates.get(j);

                    if (candidateStr.equalsIgnoreCase(answerStr)) {
                        if (question.fillBlankData.candidatesAtBlank.get(j) == -1) {
                            //当前answer,对应的候选答案

                            blankIndex = -1;

                            // Runs once, counting type 2 parts until the i-th blank is reached; if
                            // there are fewer blanks than answers nothing is set, but the break
                            // below still ends the candidate search.
                            while (true) {
                                for (SplitResult splitResult : question.fillBlankData.splitResults) {
                                    if (splitResult.type == 2) {
                                        blankIndex++;
                                        if (blankIndex == i) {
                                            question.fillBlankData.candidatesAtBlank.set(j, splitResult.originIndex);
                                            alreadySet.add(j);
                                            break;
                                        }
                                    }
                                }

                                break;

                            }

                            break;
                        }

                    }
                }

            }

        }

    }

    /**
     * Adapter over the flattened list; positions here are flat indexes, so a blank's tag position
     * equals its noEnterIndex.
     */
    public final class BlankAdapter extends TagAdapter<SplitResult> implements TagFlowLayout.OnTagClickListener {

        private List<SplitResult> splitResults;

        public BlankAdapter(List<SplitResult> splitResults) {
            super(splitResults);
            this.splitResults = splitResults;
        }

        @Override
        public View getView(FlowLayout parent, int position, final SplitResult splitResult) {

            TextView tv;

            if (splitResult.type == 2) {
                tv = getBlankView();
                updateBlankView(tv, position, splitResult);

            } else {
                tv = (TextView) inflater.inflate(R.layout.te_item_hwmix_blankquestion_s, blankFlowLayout, false);

                // A line-break tag is stretched to full width with zero height and no margins,
                // which pushes the next tag onto a new row of the flow layout.
                if (splitResult.str.contains("\n")) {
                    ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) tv.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = 0;
                    layoutParams.setMargins(0, 0, 0, 0);
                    tv.requestLayout();
                } else {
                    //有的时候，会有\r出现
                    tv.setText(splitResult.str.replace("\r", ""));
                }

            }

            return tv;
        }

        private TextView getBlankView() {
            TextView tv = (TextView) inflater.inflate(R.layout.te_item_hwmix_blankquestion, blankFlowLayout, false);
            tv.setBackgroundResource(R.drawable.te_bg_hwmix_title_blank);
            return tv;
        }

        /**
         * Shows whichever candidate's entry in candidatesAtBlank equals this blank's originIndex;
         * if several match the last one wins, and none leaves the placeholder. In review mode the
         * blank is green when the placed word equals the correct text ignoring case, and red
         * otherwise, including when no correct text is stored.
         */
        private void updateBlankView(TextView tv, int position, SplitResult splitResult) {

            int originIndex = splitResult.originIndex;
            String correctStr = splitResult.str;
            String filledStr = "";
            for (int i = 0; i < question.fillBlankData.candidatesAtBlank.size(); i++) {
                if (question.fillBlankData.candidatesAtBlank.get(i) == originIndex) {
                    filledStr = question.fillBlankData.candidates.get(i);
                }
            }

            if (filledStr.length() <= 0) {
                tv.setText(BLANK_STR);
            } else {
                tv.setText(filledStr);
            }

            if (isFinished) {
                if (correctStr != null) {
                    if (correctStr.equalsIgnoreCase(filledStr)) {
                        tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_green);
                    } else {
                        tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_red);
                    }
                } else {
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_red);
                }

            } else {
                if (filledStr.length() <= 0) {
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_title_blank);

                } else {
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);

                }


            }

        }

        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {

            if (isFinished) {
                return true;
            }

            final SplitResult splitResult = splitResults.get(position);

            // Acts only on a blank holding a candidate placed by a candidate tap; text tags and
            // empty blanks just consume the click.
            if (splitResult.type == 2 && splitResult.filledCandidateIdx >= 0) {

                if (ViewUtils.isFastClick()) {
                    return true;
                }

                final TextView textView = (TextView) view;

                final int filledCandidateIdx = splitResult.filledCandidateIdx;
                // Candidate tags are laid out in candidate order, so the candidate's index is also
                // its child index; each child is a TagView wrapping the adapter's view, hence
                // getChildAt(0).
                final TagView candidateTagView = (TagView) candidateFlowLayout.getChildAt(filledCandidateIdx);
                final TextView backedView = (TextView) candidateTagView.getChildAt(0);

                //在候选集里面重置回-1
                question.fillBlankData.candidatesAtBlank.set(filledCandidateIdx, -1);
                // Both links are cleared before the animation, so the event posted at its end, and
                // any redraw meanwhile, already sees the candidate as free.
                splitResult.filledCandidateIdx = -1;

                // The mover copies the candidate's text and is attached to the clicked blank's
                // parent, starting hidden until the animation begins.
                String candidateStr = backedView.getText().toString();
                //新建一个suspendView
                final TextView moverView = (TextView) inflater.inflate(R.layout.te_item_hwmix_tag, null);
                moverView.setVisibility(View.GONE);
                moverView.setText(candidateStr);

                ((ViewGroup) textView.getParent()).addView(moverView);

                //开始执行动画
                AnimManager.GetInstance().transformTextViewSmooth(moverView, backedView, new AnimManager.SimpleAnimListener() {

                    // Both layouts are disabled during the flight so no second move can start; the
                    // blank is reset at once and the real candidate stays hidden until the mover
                    // reaches it.
                    @Override
                    public void onStart() {
                        moverView.setVisibility(View.VISIBLE);
                        blankFlowLayout.setEnabled(false);
                        candidateFlowLayout.setEnabled(false);
                        textView.setBackgroundResource(R.drawable.te_bg_hwmix_title_blank);
                        textView.setText(BLANK_STR);
                        backedView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onEnd() {
                        // Restores input and shows the candidate again in the unplaced style,
                        // matching what CandidateAdapter.getView draws for a -1 entry, then
                        // removes the mover and announces the change.
                        blankFlowLayout.setEnabled(true);
                        candidateFlowLayout.setEnabled(true);
                        backedView.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);
                        backedView.setTextColor(context.getResources().getColor(R.color.te_white));
                        backedView.setVisibility(View.VISIBLE);

                        ((ViewGroup) textView.getParent()).removeView(moverView);

                        EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));

                    }
                });

            }

            return true;
        }

    }

    /**
     * Adapter over the candidate words; position is the candidate index used in candidatesAtBlank
     * and filledCandidateIdx.
     */
    public class CandidateAdapter extends TagAdapter<String> implements TagFlowLayout.OnTagClickListener {

        public CandidateAdapter() {
            super(question.fillBlankData.candidates);
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            TextView tv = (TextView) inflater.inflate(R.layout.te_item_hwmix_candidate, candidateFlowLayout, false);
            tv.setText(s);

            // In review mode every candidate is greyed; otherwise an unplaced candidate uses the
            // same style a filled blank gets, and a placed one uses te_bg_hwmix_candidate_s, the
            // style it also takes at the moment it is tapped.
            if (isFinished) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.te_black_b));
                tv.setBackgroundResource(R.drawable.te_bg_graye_4);
            } else {
                if (question.fillBlankData.candidatesAtBlank.get(position) < 0) {
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);
                } else {
                    tv.setBackgroundResource(R.drawable.te_bg_hwmix_candidate_s);
                }
            }

            return tv;
        }

        @Override
        public boolean onTagClick(View view, final int position, FlowLayout parent) {

            if (ViewUtils.isFastClick()) {
                return true;
            }

            if (isFinished) {
                return true;
            }

            // A candidate already in a blank is ignored here; it is returned by tapping its blank.
            if (question.fillBlankData.candidatesAtBlank.get(position) >= 0) {
                return true;
            }

            String candidateStr = question.fillBlankData.candidates.get(position);

            // The target is the first blank whose resolved answer string is empty; if none is
            // empty the tap does nothing.
            int emptyBlankIdx = -1;

            for (int i = 0; i < question.resolveFillBlankAnswerStrs().size(); i++) {
                String answer = question.resolveFillBlankAnswerStrs().get(i);
                if (answer.length() == 0) {
                    emptyBlankIdx = i;
                    break;
                }
            }

            if (emptyBlankIdx < 0) {
                return true;
            }


            int originBlankIdx = -1;
            SplitResult splitResult = null;
            // Runs once, mapping the answer index to its type 2 part by counting blanks in source
            // order.
            while (true) {
                for (SplitResult result : question.fillBlankData.splitResults) {
                    if (result.type == 2) {
                        originBlankIdx++;
                        if (originBlankIdx == emptyBlankIdx) {
                            splitResult = result;
                        }
                    }
                }

                break;

            }

            //找到对应的空
            question.fillBlankData.candidatesAtBlank.set(position, splitResult.originIndex);
            // The link is recorded on both sides before animating; the blank tap handler acts only
            // when filledCandidateIdx is set.
            splitResult.filledCandidateIdx = position;

            final int noEnterIndex = splitResult.noEnterIndex;
            // noEnterIndex is the blank's flat position, which is why getNoEnterSplitResults keeps
            // it equal to the list size.
            final TagView blankTagView = (TagView) blankFlowLayout.getChildAt(noEnterIndex);
            final TextView textView = (TextView) blankTagView.getChildAt(0);

            // The candidate is styled as placed right away, while the blank text is only written
            // when the mover lands.
            textView.setSelected(true);
            view.setBackgroundResource(R.drawable.te_bg_hwmix_candidate_s);
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.te_white));

            final TextView moverView = (TextView) inflater.inflate(R.layout.te_item_hwmix_tag, null);
            moverView.setVisibility(View.GONE);
            moverView.setText(candidateStr);

            ((ViewGroup) view.getParent()).addView(moverView);

            AnimManager.GetInstance().transformTextViewSmooth(moverView, textView, new AnimManager.SimpleAnimListener() {

                @Override
                public void onStart() {
                    blankFlowLayout.setEnabled(false);
                    candidateFlowLayout.setEnabled(false);
                    moverView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd() {
                    // The word is copied from the candidate view into the blank, the blank takes
                    // the filled style, and the mover is removed from the candidate's parent
                    // before the change is announced.
                    blankFlowLayout.setEnabled(true);
                    candidateFlowLayout.setEnabled(true);
                    textView.setText(((TextView) view).getText().toString());
                    textView.setBackgroundResource(R.drawable.te_bg_hwmix_blank_s);
                    moverView.setVisibility(View.GONE);

                    ((ViewGroup) view.getParent()).removeView(moverView);

                    EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
                }
            });

            return true;
        }


    }

}
