/*
 * Binds organisation announcements to rows showing a title, a message, an owner label and the
 * update time. The owner label is a fixed prefix string followed by the notice's first class, or
 * else its organization name, or else its company name. When none of these exists, the label is
 * hidden.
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
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.OrgAnnouncement;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

public class OrgNoticeListAdapter extends ArrayAdapter<OrgAnnouncement> {
    private LayoutInflater inflater;

    public OrgNoticeListAdapter(Context context,
                             int resource, List<OrgAnnouncement> storeList) {
        super(context, resource, storeList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_orgnotice, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.titleTextView = (TextView) view.findViewById(R.id.item_orgnotice_title_text);
            holder.contentTextView = (TextView) view.findViewById(R.id.item_orgnotice_content_text);
            holder.classTextView = (TextView) view.findViewById(R.id.item_orgnotice_class);
            holder.createTimeTextView = (TextView) view.findViewById(R.id.item_orgnotice_ctime_text);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        OrgAnnouncement notice = getItem(i);

        // Title and message are written only when non-null, so a null leaves whatever text the row
        // already had.
        if(notice.title != null) {

            holder.titleTextView.setText(notice.title);
        }

        if(notice.message != null) {

            holder.contentTextView.setText(notice.message);
        }

        //display belonged to
        String prefix = Utils.getApp().getString(R.string.st_string_id87);

        // Only the first class is used. When a grade exists, its info goes between the prefix and
        // the class info: prefix "P", grade "G" and class "C" give "PGC", and without a grade the
        // result is "PC".
        if(notice.classes != null && notice.classes.size() > 0) {
            // Every branch sets visibility as well as text, because a recycled row may have been
            // hidden.
            holder.classTextView.setVisibility(View.VISIBLE);
            //取第1个
            Clazz clazz = notice.classes.get(0);
            if(clazz.grade != null) {
                prefix = prefix + clazz.grade.info;
            }

            prefix = prefix + clazz.info;
            holder.classTextView.setText(prefix);
        } else if (notice.organization != null) {
            holder.classTextView.setVisibility(View.VISIBLE);
            holder.classTextView.setText(prefix + notice.organization.name);
        } else if(notice.company != null) {
            holder.classTextView.setVisibility(View.VISIBLE);
            holder.classTextView.setText(prefix + notice.company.name);
        } else {
            holder.classTextView.setVisibility(View.GONE);
        }

        // updateTime is passed to CommonUtils without a null check.
        holder.createTimeTextView.setText(CommonUtils.GetChineseDateDotString(notice.updateTime));

        return view;
    }

    /**
     * Caches the four text views of one row.
     */
    private final class ViewHolder {
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView classTextView;
        public TextView createTimeTextView;

    }
}
