/*
 * Binds Student items to list rows showing a portrait, a name and a selection marker. getView
 * inflates the row layout only when no recycled view is passed in, keeps the three child views in
 * a ViewHolder stored as the row's tag, and then rewrites every child from the current item, so a
 * reused row keeps nothing from the item it showed before.
 */
package com.zalbevia.teacher.adapter.studenthw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.StudentListActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class StudentListAdapter extends ArrayAdapter<Student> {

    private LayoutInflater inflater;
    private StudentListActivity activity;

    public StudentListAdapter(Context context, int textViewResourceId, List<Student> list) {
        super(context, textViewResourceId, list);
        this.inflater = LayoutInflater.from(context);
        // The context must be a StudentListActivity; any other Context makes this cast throw
        // ClassCastException.
        activity = (StudentListActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        final Student item = getItem(position);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.te_item_studentlist, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.studentPortraitImage = (ImageView) convertView.findViewById(R.id.item_studentlist_img);
            holder.studentNameTextView = (TextView) convertView.findViewById(R.id.item_studentlist_name);
            holder.studentHwCheckBtn = (ImageView) convertView.findViewById(R.id.item_studentlist_checkbtn);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows whose portrait URL is null or empty, as StringUtils.isNotEmpty judges it, get the
        // bundled img_boy drawable instead of a loaded image.
        if (StringUtils.isNotEmpty(item.portraitUrl)) {
            ImageManager.GetInstance().displayPortrait(item.portraitUrl, holder.studentPortraitImage);
        } else {
            holder.studentPortraitImage.setImageResource(R.drawable.img_boy);
        }

        // Uses the organization student's name when both the link and its name are non-null,
        // otherwise the item's own name field, otherwise an empty string; Optional.of requires the
        // item itself to be non-null.
        String studentName = Optional.of(item)
                .map(Student::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(item).map(stu -> stu.name).orElse(""));
        holder.studentNameTextView.setText(studentName);
        // Selection is set in both branches because rows are reused.
        if (item.isSelected) {
            holder.studentHwCheckBtn.setSelected(true);
        } else {
            holder.studentHwCheckBtn.setSelected(false);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView studentPortraitImage;
        TextView studentNameTextView;
        ImageView studentHwCheckBtn;
    }
}
