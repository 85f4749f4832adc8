/*
 * Shows one cell per spoken-answer question in a homework report, with the question's number and
 * either a score badge or a placeholder icon. getView picks a score source by homework status and
 * which answer scores exist. It scales that score down by 20 and hands it to setMarkView, which
 * sorts it into one of three bands against the homework's thresholds. The badge text scales the
 * value back up by 20.
 */
package com.zalbevia.teacher.adapter.hwreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.HwReportActivity;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;

import java.util.List;

public class HwReportVoiceAdapter extends ArrayAdapter<Question> {

    private HwReportActivity activity;
    private LayoutInflater inflater;


    public HwReportVoiceAdapter(Context context, int resource, List<Question> objects) {
        super(context, resource, objects);
        // The cast means the context passed in must be a HwReportActivity; any other context
        // throws ClassCastException here.
        activity = (HwReportActivity) context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.te_item_report_voice,null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.item_voice_img);
            viewHolder.markTextView = (TextView)convertView.findViewById(R.id.item_voice_mark);
            viewHolder.indexTextView = (TextView)convertView.findViewById(R.id.item_voice_index);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Question currentQuestion = getItem(position);

        // status 3: homework closed, the teacher's score is final
        if (currentQuestion.answer.score != null && 3 == HomeworkManager.GetInstance(activity).getStudentHomework().status) {
            // Dividing by 20 puts the score on the scale of the thresholds; setMarkView multiplies
            // by 20 again for display, so a score of 85 becomes 4.25 and is shown as 85.
            setMarkView(currentQuestion.answer.score/20D,viewHolder);
        } else if (currentQuestion.answer.machineScore != null) {

            // A suggested score takes precedence over the machine score; otherwise the machine
            // score goes through getBezierScore, whose result is passed to setMarkView on that
            // same scale.
            double score = (currentQuestion.answer.suggestScore != null) ? (currentQuestion.answer.suggestScore/20D) :
                            HomeworkManager.GetInstance(activity).getBezierScore(currentQuestion.answer.machineScore);
            setMarkView(score,viewHolder);
        } else {
            // With neither a final score nor a machine score, the cell shows a placeholder image
            // and hides the mark text.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.markTextView.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.btn_scantron_w);
        }

        // The index is turned into a String because setText(int) would treat the number as a
        // string resource id.
        viewHolder.indexTextView.setText(currentQuestion.nativeIndex + "");

        return convertView;
    }

    /**
     * Compares the scaled score with the homework's good and excellent thresholds: below good
     * shows an image, between them a yellow numbered badge, at or above excellent a green one.
     */
    private void setMarkView(double score,ViewHolder viewHolder){
        Homework homework = HomeworkManager.GetInstance().getHomework();
        if (score < homework.iflyGoodThreshold) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.markTextView.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.img_score_2);
        } else if (score >= homework.iflyGoodThreshold && score < homework.iflyExcellentThreshold) {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.markTextView.setVisibility(View.VISIBLE);
            // The cast truncates, so 4.27 × 20 = 85.4 is displayed as 85.
            viewHolder.markTextView.setText((int)(score * 20) + "");
            viewHolder.markTextView.setBackground(activity.getResources().getDrawable(R.drawable.te_shape_oral_yellow));
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.markTextView.setVisibility(View.VISIBLE);
            viewHolder.markTextView.setText((int)(score * 20) + "");
            viewHolder.markTextView.setBackground(activity.getResources().getDrawable(R.drawable.te_shape_oral_green));
        }

    }

    /**
     * Caches the three child views of a row so recycled rows skip the view lookups.
     */
    private final class ViewHolder{
        ImageView imageView;
        TextView indexTextView,markTextView;
    }
}
