/*
 * Draws the objective-question grid of a homework report, where each cell shows the question's own
 * index and a right or wrong mark. When an answer has no machine score yet, one is worked out
 * locally (5 for right, 0 for wrong) and stored on the answer, so later binds of the same question
 * reuse it.
 */
package com.zalbevia.teacher.adapter.hwreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.HwReportActivity;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.QuestionSelection;
import com.zalbevia.teacher.response.vo.SplitResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 作业结果 grid 适配器.
 */
public class HwReportObjectiveAdapter extends ArrayAdapter<Question> {

    private HwReportActivity activity;
    private LayoutInflater inflater;

    public HwReportObjectiveAdapter(Context context, int textViewResourceId, List<Question> objects) {
        super(context, textViewResourceId, objects);
        // The context must be a HwReportActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (HwReportActivity) context;
        this.inflater = LayoutInflater.from(context);
    }

    private final class ViewHolder {
        CircleImageView imageView;
        TextView indexTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.te_item_report_objective, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.item_objective_check_img);
            viewHolder.indexTextView = (TextView) convertView.findViewById(R.id.item_objective_index);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Question question = getItem(position);
        // 判断结果是否有分
        if (question.answer.machineScore == null) {

            // Type 5 counts as right when any selection marked as an answer is among the chosen
            // ids. No chosen ids at all counts as wrong.
            if (question.type == 5) {
                boolean machineScore = false;

                if (question.answer.answerSelectionData.selectionIds == null) {
                    question.answer.machineScore = 0d;
                } else {
                    for (QuestionSelection selection : question.questionSelections.selections) {
                        if (selection.isAnswer) {
                            if (question.answer.answerSelectionData.selectionIds.contains(selection.id)) {
                                question.answer.machineScore = 5d;
                                machineScore = true;
                                break;
                            }
                        }
                    }

                    if (!machineScore) {
                        question.answer.machineScore = 0d;
                    }
                }


            } else if (question.type == 7) {
                // Type 7 gets full marks only when every blank matches its expected split text,
                // ignoring case. For example, two of three matching blanks gives 0.
                int rightCount = 0;

                for (int i = 0; i < question.resolveFillBlankAnswerStrs().size(); i++) {
                    if (((String) question.resolveFillBlankAnswerStrs().get(i)).equalsIgnoreCase(((SplitResult) question.resolveBlankSplitResults().get(i)).str)) {
                        rightCount++;
                    }
                }

                if (rightCount < question.resolveBlankSplitResults().size()) {
                    question.answer.machineScore = 0d;
                } else {
                    question.answer.machineScore = 5d;
                }

            } else {
                // Any other type without a score is marked wrong.
                question.answer.machineScore = 0d;
            }
        }

        // intValue truncates, so a stored score below 1, such as 0.5, also shows the wrong mark.
        if (question.answer.machineScore.intValue() == 0) {
            viewHolder.imageView.setImageResource(R.drawable.btn_scantron_f);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.btn_scantron_r);
        }

        // Uses the question's own nativeIndex rather than the grid position.
        viewHolder.indexTextView.setText(question.nativeIndex + "");
        return convertView;
    }
}
