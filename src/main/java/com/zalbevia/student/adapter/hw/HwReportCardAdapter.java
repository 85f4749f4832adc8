/*
 * Renders one report-card cell per question in an ArrayAdapter-backed list or grid, choosing the
 * cell's icon, score text and markers from the question's answer. getView reuses the cached
 * holder, makes sure the question has a non-null answer, and then branches on question type. Types
 * 1, 2, 3, 4 and 6 go through updateVoiceView, which picks a stored, suggested or machine score
 * and hands it to updateScoreViews for banding. Every other type goes through updateObjectiveView,
 * which shows a right, wrong or neutral icon. Homework and student-homework state are read from
 * the HomeworkManager singleton on each bind, and taps go to an optional ItemOnClickListener.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.student.listener.ItemOnClickListener;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.TopicUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HwReportCardAdapter extends ArrayAdapter<Question> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, objective questions show the neutral icon instead of a right or wrong verdict.
     */
    private boolean isPreview;

    public HwReportCardAdapter(Context context, int textViewResourceId, List<Question> objects, boolean isPreview) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isPreview = isPreview;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Question question = getItem(position);
        ViewHolder viewHolder;
        // Holder pattern: child views are looked up once per inflated row and kept in its tag, so
        // binds of a recycled row reuse them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hw_reportcard, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.bgLayout = convertView.findViewById(R.id.item_reportCard_layout);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_reportCard_img);
            viewHolder.redRopeIV = (ImageView) convertView.findViewById(R.id.item_reportCard_skipRope);
            viewHolder.scoreTV = (TextView) convertView.findViewById(R.id.item_reportCard_score);
            viewHolder.commentImg = (ImageView) convertView.findViewById(R.id.item_reportCard_comment);
            viewHolder.indexTV = (TextView) convertView.findViewById(R.id.item_reportCard_index);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Creates an empty Answer on the list's own Question, so the answer field reads below
        // never hit null.
        if (question.answer == null) {
            question.answer = new Answer();
        }
        // Selected marks a question that has at least one mark type. A null or empty list clears
        // it, which matters because recycled rows keep their earlier state.
        viewHolder.bgLayout.setSelected(question.markTypes != null && question.markTypes.size() > 0);
        // A new listener is attached on every bind, so the captured position and question match
        // the current item. The listener field is read at click time, so a listener set after
        // binding still receives taps.
        viewHolder.bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onItemClick(position, question);
                }
            }
        });
        // The label is one-based, and nativeIndex takes precedence over the adapter position. For
        // example, nativeIndex 4 shows "5" wherever the row sits.
        if (question.nativeIndex != null) {
            viewHolder.indexTV.setText("" + (question.nativeIndex + 1));
        } else {
            viewHolder.indexTV.setText("" + (position + 1));
        }
        if (StringUtils.isNotEmpty(question.answer.commentUrl) || StringUtils.isNotEmpty(question.answer.comment)) {
            viewHolder.commentImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.commentImg.setVisibility(View.GONE);
        }
        // Types 1, 2, 3, 4 and 6 are scored; every other type uses the objective icon path.
        if (question.type == 6 || question.type == 1 || question.type == 4 || question.type == 3 || question.type == 2) {
            updateVoiceView(viewHolder, question);
        } else {
            updateObjectiveView(viewHolder, question);
        }
        return convertView;
    }

    private void updateObjectiveView(ViewHolder viewHolder, Question question) {
        viewHolder.scoreTV.setVisibility(View.GONE);
        viewHolder.redRopeIV.setVisibility(View.GONE);

        StudentHomework studentHomework = HomeworkManager.GetInstance(context).getStudentHomework();
        // Status 1 with isRejected overrides both preview and verdict and shows the neutral icon.
        if (studentHomework != null && studentHomework.status == 1 && studentHomework.isRejected) {
            viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
            return;
        }

        if (isPreview) {
            viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
        } else {
            // The verdict comes from TopicUtils.judgeQuestionTF: true selects the right icon and
            // false the wrong one.
            if (TopicUtils.judgeQuestionTF(question)) {
                viewHolder.imageView.setImageResource(R.drawable.btn_scantron_r);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.btn_scantron_f);
            }
        }
    }

    private void updateVoiceView(ViewHolder viewHolder, Question question) {
        viewHolder.scoreTV.setTextColor(ContextCompat.getColor(context, R.color.white));
        // The skip marker follows isSkipped whichever score branch runs below.
        viewHolder.redRopeIV.setVisibility(question.answer.isSkipped ? View.VISIBLE : View.GONE);

        // Priority is a stored score first, otherwise the machine score, which a suggested score
        // overrides. Stored and suggested scores are divided by 20, so 70 becomes 3.5 before
        // thresholding.
        if (question.answer.score != null) {
            updateScoreViews(question.answer.score / 20.0, viewHolder);
        } else {
            if (question.answer.machineScore != null) {
                // The manager's getBezierScore result goes to updateScoreViews as it is, without
                // the divide-by-20 applied to the other two scores.
                double studentScore = HomeworkManager.GetInstance(context).getBezierScore(question.answer.machineScore);
                double finalScore = question.answer.suggestScore != null ? question.answer.suggestScore / 20.0 : studentScore;
                updateScoreViews(finalScore, viewHolder);
            } else {
                // With no score at all, a skipped answer shows a red "!" on white, and an
                // unskipped one shows the neutral icon with no text.
                if (question.answer.isSkipped) {
                    viewHolder.scoreTV.setVisibility(View.VISIBLE);
                    viewHolder.scoreTV.setTextColor(Color.parseColor("#F66D6D"));
                    viewHolder.scoreTV.setText("!");
                    viewHolder.imageView.setImageResource(R.color.white);
                } else {
                    viewHolder.scoreTV.setVisibility(View.GONE);
                    viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
                }
            }
        }

    }

    /**
     * Puts a score into one of three bands, using the homework's thresholds or 2.5 and 4.0 when
     * they are unset. Below good shows the low-score image, below excellent shows yellow, and
     * anything else shows green.
     */
    private void updateScoreViews(double score, ViewHolder viewHolder) {
        Homework homework = HomeworkManager.GetInstance().getHomework();
        double goodThreshold = homework.iflyGoodThreshold != null ? homework.iflyGoodThreshold : 2.5;
        double excellentThreshold = homework.iflyExcellentThreshold != null ? homework.iflyExcellentThreshold : 4.0;

        // Show type 1 also prints the score times 20, truncated by the cast: 3.5 shows "70" and
        // 4.99 shows "99". Any other show type hides the number in every band.
        if (homework.studentScoreShowType == 1) {
            if (score < goodThreshold) {
                viewHolder.scoreTV.setVisibility(View.GONE);
                viewHolder.imageView.setImageResource(R.drawable.img_score_2);
            } else if (score < excellentThreshold) {
                viewHolder.scoreTV.setVisibility(View.VISIBLE);
                viewHolder.scoreTV.setText("" + (int) (score * 20));
                viewHolder.imageView.setImageResource(R.color.yellow_c);
            } else {
                viewHolder.scoreTV.setVisibility(View.VISIBLE);
                viewHolder.scoreTV.setText("" + (int) (score * 20));
                viewHolder.imageView.setImageResource(R.color.green_a);
            }
        } else {
            if (score < goodThreshold) {
                viewHolder.scoreTV.setVisibility(View.GONE);
                viewHolder.imageView.setImageResource(R.drawable.img_score_2);
            } else if (score < excellentThreshold) {
                viewHolder.scoreTV.setVisibility(View.GONE);
                viewHolder.imageView.setImageResource(R.color.yellow_c);
            } else {
                viewHolder.scoreTV.setVisibility(View.GONE);
                viewHolder.imageView.setImageResource(R.color.green_a);
            }
        }
    }


    class ViewHolder {
        View bgLayout;
        ImageView imageView;
        ImageView redRopeIV;
        TextView scoreTV;
        ImageView commentImg;
        TextView indexTV;
    }

    /**
     * Optional; while it is null, taps on a cell do nothing.
     */
    private ItemOnClickListener itemOnClickListener;

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }
}
