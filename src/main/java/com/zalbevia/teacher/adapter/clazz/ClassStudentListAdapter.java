/*
 * Fills the class student list rows, one per ClassStudent, with portrait, name, average score,
 * homework progress, good-work count, timeout count and credit. Row views are inflated once and
 * cached in a ViewHolder stored on the view's tag, so recycled views skip the findViewById calls.
 * Only the first row shows a top divider.
 */
package com.zalbevia.teacher.adapter.clazz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.ClassStudent;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;
import java.util.Optional;

/**
 * 班级 - 学生列表adapter
 */
public class ClassStudentListAdapter extends ArrayAdapter<ClassStudent> {
    private LayoutInflater inflater;

    /**
     * 构造函数
     */
    public ClassStudentListAdapter(Context context, int textViewResourceId, List<ClassStudent> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
    }

    private final class ViewHolder {
        public ImageView portrait;
        public TextView studentNameTextView;
        public TextView averageScoreTextView;
        public TextView hwTextView;
        TextView overtimeTextView;
        TextView starredTextView;
        TextView creditTextView;
        public View topDividerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false lets the layout's root parameters
            // apply without adding the view to the list yet.
            convertView = inflater.inflate(R.layout.te_item_class_studentlist, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.portrait = (ImageView) convertView.findViewById(R.id.item_classstudent_portrait);
            viewHolder.studentNameTextView = (TextView) convertView.findViewById(R.id.item_classstudent_name);
            viewHolder.averageScoreTextView = (TextView) convertView.findViewById(R.id.item_classstudent_average);
            viewHolder.overtimeTextView = (TextView) convertView.findViewById(R.id.item_classstudent_overtime);
            viewHolder.hwTextView = (TextView) convertView.findViewById(R.id.item_classstudent_hw);
            viewHolder.starredTextView = convertView.findViewById(R.id.item_classstudent_starredhw);
            viewHolder.creditTextView = convertView.findViewById(R.id.item_classstudent_credit);
            viewHolder.topDividerView = convertView.findViewById(R.id.top_divider_view);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null item is replaced by an empty ClassStudent so the code below has an object to read
        // fields from.
        ClassStudent classStudent =
                Optional.ofNullable((ClassStudent) getItem(position)).orElse(new ClassStudent());
        final Student studentInfo = classStudent.student;
        ImageManager.GetInstance().displayStudentPortrait(studentInfo.portraitUrl, viewHolder.portrait);

        //学生姓名
        String studentName = Optional.of(studentInfo)
                .map(Student::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(studentInfo)
                        .map(s -> s.name)
                        .orElse(""));
        viewHolder.studentNameTextView.setText(studentName);
        viewHolder.averageScoreTextView.setText(String.valueOf(classStudent.avgScore));
        // Shows done over total: judged plus finished, over finished, unfinished, judged and
        // given-up combined. For example, 3 judged, 2 finished, 1 unfinished and 1 given up prints
        // 5/7.
        viewHolder.hwTextView.setText(
                classStudent.judgedCount + classStudent.finishedCount + "/" + (classStudent.finishedCount + classStudent.unfinishedCount + classStudent.judgedCount + classStudent.giveupCount));
        viewHolder.starredTextView.setText(String.valueOf(classStudent.goodCount));
        viewHolder.overtimeTextView.setText(String.valueOf(classStudent.timeoutCount));
        viewHolder.creditTextView.setText(String.valueOf(studentInfo.credit));
        // Both branches are needed because a recycled first-row view would otherwise keep its
        // divider when reused further down the list.
        if (position == 0) {
            viewHolder.topDividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topDividerView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
