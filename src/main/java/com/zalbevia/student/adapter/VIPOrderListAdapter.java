/*
 * Lists a student's VIP purchase records: title, finish date, amount paid and VIP days granted.
 * getView inflates a row once, keeps its text views in a ViewHolder tag, then formats each field
 * from the StudentOrder at that position. Labels come from string resources read through the
 * application context returned by Utils.getApp(), not from the adapter's own context.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.StudentOrder;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

public class VIPOrderListAdapter extends ArrayAdapter<StudentOrder> {

    private LayoutInflater inflater;

    public VIPOrderListAdapter(Context context, int resource, List<StudentOrder> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vip_orderlist, null);
            holder = new ViewHolder();
            // Tagging before the lookups is harmless because the holder's fields are filled right
            // after, before any reuse.
            convertView.setTag(holder);

            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_vip_buyrecord_title);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.item_vip_buyrecord_time);
            holder.consumeTextView = (TextView) convertView.findViewById(R.id.item_vip_buyrecord_consume_num);
            holder.validateTextView = (TextView) convertView.findViewById(R.id.item_vip_buyrecord_validate);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        StudentOrder item = getItem(position);


        holder.titleTextView.setText(item.title);
        // finishTime is turned into display text by CommonUtils.GetDateString.
        holder.timeTextView.setText(CommonUtils.GetDateString(item.finishTime));

        // Joins the ￥ sign, paidPrice as Java string concatenation renders it, and a string
        // resource that follows it.
        holder.consumeTextView.setText("￥" + item.paidPrice + Utils.getApp().getString(R.string.st_string_id637));
        // VIPDays is wrapped between two string resources, so the day count sits inside translated
        // text.
        holder.validateTextView.setText(Utils.getApp().getString(R.string.st_string_id625) + item.VIPDays + Utils.getApp().getString(R.string.st_string_id375));

        return convertView;
    }

    /**
     * Holds the row's text views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView titleTextView;
        TextView timeTextView;
        TextView consumeTipTextView;
        TextView consumeTextView;
        TextView validateTipTextView;
        TextView validateTextView;
    }
}
