/*
 * Binds each evaluation row. Views are looked up once per inflated row and reused through a holder
 * in the view's tag. Every bind then sets the cover, the title, the formatted creation date and
 * the score cell. Both branches give the score cell new text, so a recycled row never shows a
 * score left over from another evaluation.
 */
package com.zalbevia.student.adapter.eval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.StudentEvaluation;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.manager.ImageManager;

import java.util.List;

/**
 * Rows of the evaluation history: cover, title, date and the score, or a "not finished" mark for
 * an evaluation that has not been completed.
 */
public class EvalHistoryAdapter extends ArrayAdapter<StudentEvaluation> {

    private final int resource;
    private final LayoutInflater inflater;

    public EvalHistoryAdapter(Context context, int resource, List<StudentEvaluation> evaluations) {
        super(context, resource, evaluations);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.coverImageView = (ImageView) convertView.findViewById(R.id.item_evalhistory_cover);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_evalhistory_title);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.item_evalhistory_time);
            holder.scoreTextView = (TextView) convertView.findViewById(R.id.item_evalhistory_score);
            // The holder stored as the tag lets recycled rows skip these four lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentEvaluation evaluation = getItem(position);
        ImageManager.GetInstance().displayDefaultImage(evaluation.coverUrl, holder.coverImageView);
        holder.titleTextView.setText(evaluation.title);
        holder.timeTextView.setText(CommonUtils.GetDateString(evaluation.createTime));
        // A score shows only when the evaluation is finished and has one. Score 85 with fullScore
        // 100 gives "85/100", and with a null fullScore just "85". A finished evaluation whose
        // score is null gets the unfinished text, like any other status.
        if (evaluation.status == StudentEvaluation.STATUS_FINISHED && evaluation.score != null) {
            holder.scoreTextView.setText(evaluation.fullScore != null
                    ? evaluation.score + "/" + evaluation.fullScore
                    : String.valueOf(evaluation.score));
        } else {
            holder.scoreTextView.setText(R.string.eval_history_unfinished);
        }
        return convertView;
    }

    private static final class ViewHolder {
        ImageView coverImageView;
        TextView titleTextView;
        TextView timeTextView;
        TextView scoreTextView;
    }
}
