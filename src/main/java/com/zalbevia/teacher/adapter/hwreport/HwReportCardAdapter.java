/*
 * Draws the answer-sheet cells of a homework report, one per question, each showing its number, a
 * result image, an optional score, a skipped marker and a comment marker. Voice-type questions get
 * a colour or image picked by comparing a score, divided by 20, against the homework's good and
 * excellent thresholds. Other questions get a right or wrong mark, or a neutral mark in preview
 * mode. The shared HomeworkManager supplies the student homework status, local comment audio
 * paths, machine score conversion and the thresholds. Tapping a cell passes its position and
 * question to the listener set through setItemOnClickListener.
 */
package com.zalbevia.teacher.adapter.hwreport;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.listener.ItemOnClickListener;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Answer;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.utils.TopicUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 作业结果 - card 适配器.
 */
public class HwReportCardAdapter extends ArrayAdapter<Question> {

    class ViewHolder {
        View bgLayout;
        ImageView imageView;
        ImageView redRopeIV;
        TextView scoreTV;
        ImageView commentImg;
        TextView indexTV;
    }

    /**
     * When true, objective cells show the neutral mark instead of right or wrong.
     */
    private boolean isPreview;
    /**
     * When true, comment markers are decided from local state even if the student homework status
     * is 3.
     */
    private boolean isChangeComment;
    private Context context;
    private LayoutInflater inflater;
    private HomeworkManager homeworkManager;

    private ItemOnClickListener itemOnClickListener;

    public HwReportCardAdapter(Context context, int textViewResourceId, List<Question> objects, boolean isPreview, boolean isChangeComment) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isPreview = isPreview;
        this.isChangeComment = isChangeComment;
        this.homeworkManager = HomeworkManager.GetInstance(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Question question = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.te_item_hw_reportcard, null);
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

        // Writes an empty Answer back into the question so later reads of answer fields here and
        // in the update methods do not hit null.
        if (question.answer == null) {
            question.answer = new Answer();
        }
        // Cells whose question carries at least one mark type are drawn selected.
        viewHolder.bgLayout.setSelected((question.markTypes != null && question.markTypes.size() > 0)
        );
        // The listener field is read at tap time, not bind time, so a listener set after binding
        // still receives taps.
        viewHolder.bgLayout.setOnClickListener(v -> {
            if (itemOnClickListener != null) {
                itemOnClickListener.onItemClick(position, question);
            }
        });

        // Numbers are 1-based, so position 0 shows 1.
        viewHolder.indexTV.setText((position + 1) + "");
        // 语音类题型
        if (question.type == Question.TYPE_QA
                || question.type == Question.TYPE_AUDIO
                || question.type == Question.TYPE_CLICK_READ
                || question.type == Question.TYPE_TEXT
                || question.type == Question.TYPE_TIMELINE
        ) {
            // With student homework status 3 outside comment-changing mode, only an uploaded
            // comment URL shows the marker. Otherwise, a local commented flag or an existing local
            // comment audio file shows it.
            if (homeworkManager.getStudentHomework().status == 3 && !isChangeComment) {
                if (StringUtils.isNotEmpty(question.answer.commentUrl)) {
                    viewHolder.commentImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.commentImg.setVisibility(View.GONE);
                }
            } else {
                if (question.nativeIsCommented || FileUtils.isFileExists(HomeworkManager.GetInstance(context).getLocalAnswerAudioCmtPath(question))) {
                    viewHolder.commentImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.commentImg.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.commentImg.setVisibility(View.GONE);
        }

        if (question.type == Question.TYPE_QA
                || question.type == Question.TYPE_AUDIO
                || question.type == Question.TYPE_CLICK_READ
                || question.type == Question.TYPE_TEXT
                || question.type == Question.TYPE_TIMELINE
        ) {
            // The same five voice types as above each get a score view; every other type gets a
            // right or wrong view.
            updateVoiceView(viewHolder, question);
        } else {
            updateObjectiveView(viewHolder, question);
        }

        return convertView;
    }

    /**
     * 更新选择判断的view
     */
    private void updateObjectiveView(ViewHolder viewHolder, Question question) {
        // Objective cells never show score text or a skipped marker.
        viewHolder.scoreTV.setVisibility(View.GONE);
        viewHolder.redRopeIV.setVisibility(View.GONE);

        if (isPreview) {
            viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
        } else {
            // TopicUtils.judgeQuestionTF decides right or wrong.
            if (TopicUtils.judgeQuestionTF(question)) {
                viewHolder.imageView.setImageResource(R.drawable.btn_scantron_r);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.btn_scantron_f);
            }
        }
    }

    /**
     * 更新语音的view
     */
    private void updateVoiceView(ViewHolder viewHolder, Question question) {
        viewHolder.scoreTV.setTextColor(ContextCompat.getColor(context, R.color.te_white));
        // White is reset on every bind because the skipped branch below turns the text red and the
        // view may be recycled.
        viewHolder.redRopeIV.setVisibility(question.answer.isSkipped ? View.VISIBLE : View.GONE);
        // 优先老师评分，其次建议分，最后机器分
        if (question.answer.score != null) {
            // Scores are divided by 20 to match the thresholds, so a teacher score of 80 becomes
            // 4.0.
            double score = question.answer.score / 20d;
            updateScoreViews(score, viewHolder);
        } else if (question.answer.machineScore == null && question.answer.suggestScore == null) {
            if (question.answer.isSkipped) {
                viewHolder.scoreTV.setVisibility(View.VISIBLE);
                viewHolder.scoreTV.setTextColor(Color.parseColor("#F66D6D"));
                viewHolder.scoreTV.setText("!");
                viewHolder.imageView.setImageResource(R.color.te_white);
            } else {
                //无小分
                viewHolder.scoreTV.setVisibility(View.GONE);
                viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
            }
        } else {
            // When both exist, the suggested score overwrites the converted machine score. A
            // suggested score alone is used directly, and a machine score alone goes through
            // getBezierScore.
            double score = 0d;
            if (question.answer.machineScore != null) {
                score = HomeworkManager.GetInstance(context).getBezierScore(question.answer.machineScore);
            }

            double suggestScore = 0d;
            if (question.answer.suggestScore != null) {
                suggestScore = question.answer.suggestScore / 20d;
                score = suggestScore;
            }

            updateScoreViews(score, viewHolder);
        }
    }

    /**
     * Below the good threshold only the low-score image shows. Below excellent, the score
     * multiplied back by 20 and truncated shows over yellow; anything higher shows over green. For
     * example, 4.3 shows 86.
     */
    private void updateScoreViews(double score, ViewHolder viewHolder) {
        // Thresholds come from the homework held by the shared manager, not from the question.
        Homework homework = HomeworkManager.GetInstance().getHomework();
        if (score < homework.iflyGoodThreshold) {
            viewHolder.scoreTV.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.img_score_2);
        } else if (score < homework.iflyExcellentThreshold) {
            viewHolder.scoreTV.setVisibility(View.VISIBLE);
            viewHolder.scoreTV.setText((int) (score * 20) + "");
            viewHolder.imageView.setImageResource(R.color.te_yellow_c);
        } else {
            viewHolder.scoreTV.setVisibility(View.VISIBLE);
            viewHolder.scoreTV.setText((int) (score * 20) + "");
            viewHolder.imageView.setImageResource(R.color.te_green_a);
        }
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }
}
