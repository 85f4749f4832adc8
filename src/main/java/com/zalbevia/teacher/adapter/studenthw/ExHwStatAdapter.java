/*
 * Binds one row per Clazz: the row shows the class's info text and holds a nested ListView that
 * lists per-student exercise statistics for that class through StatisticsUserAdapter. Each row is
 * inflated once and its child views are cached in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookups.
 */
package com.zalbevia.teacher.adapter.studenthw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.List;

public class ExHwStatAdapter extends ArrayAdapter<Clazz> {
    private Context context;
    public ExHwStatAdapter(Context context, int resource, List<Clazz> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Clazz clazz = getItem(position);
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle; otherwise the holder stored here is
        // read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_hw_stastistics, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.className = convertView.findViewById(R.id.item_class_name);
            viewHolder.userStatisticsList = convertView.findViewById(R.id.item_userstatistics_list);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.className.setText(clazz.info);
        // A fresh inner adapter is built on every bind, so a recycled row's nested list switches
        // to this class's studentStats instead of keeping the previous class's rows.
        StatisticsUserAdapter adapter = new StatisticsUserAdapter(convertView.getContext(),
                R.layout.te_item_statistics_user, clazz.studentStats);
        viewHolder.userStatisticsList.setAdapter(adapter);

        return convertView;
    }

    private static class ViewHolder {
        TextView className;
        ListView userStatisticsList;
    }
}
