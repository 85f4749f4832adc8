/*
 * Fills a class list row with the grade and class names joined by a dash, using a ViewHolder
 * cached on the view tag so recycled rows skip view lookups. The message and time views are looked
 * up, but only the class name is set here.
 */
package com.zalbevia.teacher.adapter.clazz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.List;

/**
 * 课程群 - 消息 adapter
 */
public class MyClassAdapter extends ArrayAdapter<Clazz> {
    private LayoutInflater inflater;

    /**
     * 构造函数
     */
    public MyClassAdapter(Context context, int textViewResourceId, List<Clazz> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
    }

    private final class ViewHolder {
        public TextView className;
        public TextView latestMsg;
        public TextView sendTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout parameters from XML are not
            // applied.
            convertView = inflater.inflate(R.layout.te_item_myclasslist, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.className = (TextView) convertView.findViewById(R.id.item_classlist_name);
            viewHolder.latestMsg = (TextView) convertView.findViewById(R.id.item_classlist_message);
            viewHolder.sendTime = (TextView) convertView.findViewById(R.id.item_classlist_time);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Clazz myClass = getItem(position);
        // For example, grade text "G1" and class text "A" appear as "G1 - A".
        viewHolder.className.setText(myClass.grade.info + " - " + myClass.info);

        return convertView;
    }
}
