/*
 * Fills the report-card grid with one cell per QBQuestion, showing its 1-based number and a status
 * icon. Views are recycled through a ViewHolder kept in the view's tag. The icon comes from
 * updateObjectiveView. It shows the neutral icon when the shared homework has status 1 and is
 * rejected, or when the adapter is in preview. Otherwise it shows a right or wrong icon from
 * QBQuestionUtils.isCorrectOfAnswer. Taps are forwarded to an ItemOnClickListener set after
 * construction.
 */
package com.zalbevia.student.adapter.hw.qb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.listener.ItemOnClickListener;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.QBQuestionUtils;

import java.util.List;

public class QBHwReportCardAdapter extends ArrayAdapter<QBQuestion> {
    private LayoutInflater inflater;
    /**
     * Null until setItemOnClickListener is called; taps made before then do nothing.
     */
    private ItemOnClickListener itemOnClickListener;
    private Context context;
    /**
     * When true, answers are not graded in the cell, and every question not already caught by the
     * rejection branch gets the neutral icon.
     */
    private boolean isPreview;


    public QBHwReportCardAdapter(Context context, int resource, List<QBQuestion> qbQuestions, boolean isPreview) {
        super(context, resource, qbQuestions);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isPreview = isPreview;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final QBQuestion qbQuestion = getItem(position);

        ViewHolder holder;

        // A recycled view already carries its holder in the tag, so the findViewById lookups run
        // only when a view is first inflated. Inflating with a null parent means the root's XML
        // layout params are not applied.
        if (view == null) {
            view = inflater.inflate(R.layout.item_hw_reportcard, null);
            holder = new ViewHolder();
            view.setTag(holder);

            holder.bgLayout = (View) view.findViewById(R.id.item_reportCard_layout);
            holder.imageView = (ImageView) view.findViewById(R.id.item_reportCard_img);
            holder.scoreTV = (TextView) view.findViewById(R.id.item_reportCard_score);
            holder.commentImg = (ImageView) view.findViewById(R.id.item_reportCard_comment);
            holder.indexTV = (TextView) view.findViewById(R.id.item_reportCard_index);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reset on every bind because a recycled view may still carry the selection state of a
        // different position.
        holder.bgLayout.setSelected(false);
        // A new listener is attached on each bind so that it captures this position and question,
        // not those from the view's earlier use.
        holder.bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onItemClick(position, qbQuestion);
                }
            }
        });

        // Evaluated left to right: position + 1 is summed first and then turned into text, so
        // position 4 shows "5".
        holder.indexTV.setText(position + 1 + "");
        holder.commentImg.setVisibility(View.GONE);

        updateObjectiveView(holder, qbQuestion);

        return view;
    }

    private void updateObjectiveView(ViewHolder holder, QBQuestion qbQuestion) {
        // The score text is hidden for every cell; only the icon changes from question to
        // question.
        holder.scoreTV.setVisibility(View.GONE);

        // The homework is fetched again for each cell, so a status change shows the next time a
        // cell is bound.
        StudentHomework studentHomework = HomeworkManager.GetInstance(context).getStudentHomework();

        // A null homework skips the rejection check and falls through to the preview or grading
        // branch.
        if(studentHomework != null && studentHomework.status == 1 && studentHomework.isRejected ){
            holder.imageView.setImageResource(R.drawable.btn_scantron_w);
        }else {
            if(isPreview){
                holder.imageView.setImageResource(R.drawable.btn_scantron_w);
            }else {
                // Each graded question gets exactly one of two icons: the r drawable when
                // isCorrectOfAnswer is true, and the f drawable otherwise.
                int imgRes = QBQuestionUtils.isCorrectOfAnswer(qbQuestion) ? R.drawable.btn_scantron_r : R.drawable.btn_scantron_f;
                holder.imageView.setImageResource(imgRes);
            }
        }
    }


    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {

        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * Caches the cell's child views so a recycled cell skips the view lookups.
     */
    class ViewHolder {

        View bgLayout;
        ImageView imageView;
        TextView scoreTV;
        ImageView commentImg;
        TextView indexTV;
    }
}
