/*
 * Renders a list of past live-room records, one row each with start time, title, cover image,
 * duration, audience scope and watch count, and opens the record's detail screen when a row is
 * tapped. getView inflates a row or reuses a recycled one, keeping the row's child views in a
 * ViewHolder stored as its tag, and then fills every field from the LiveroomLog at that position.
 * The audience-scope text comes from getScopeStr, which picks a format by the record's showType.
 */
package com.zalbevia.teacher.live.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.LiveroomLog;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.student.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordListAdapter extends ArrayAdapter<LiveroomLog> {

    /**
     * Keyed by showType. getScopeStr reads it only for types 16 and 20, where the scope is a fixed
     * label rather than a list of names. The strings are resolved once, at class load, through the
     * application context.
     */
    private static final Map<Byte, String> showTypeStrMap = new HashMap<Byte, String>() {{
        put((byte) 8, Utils.getApp().getString(R.string.te_string_id1185));
        put((byte) 12, Utils.getApp().getString(R.string.te_string_id1186));
        put((byte) 16, Utils.getApp().getString(R.string.te_string_id1177));
        put((byte) 20, Utils.getApp().getString(R.string.te_string_id1188));
    }};

    Context context;
    LayoutInflater inflater;
    ImageManager imageManager;

    /**
     * The resource id is handed to ArrayAdapter, but the overridden getView always inflates
     * te_item_recordlist, so this id does not decide the row layout.
     */
    public RecordListAdapter(Context context, int resource, List<LiveroomLog> objects) {
        super(context, resource, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageManager = ImageManager.GetInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LiveroomLog liveroomLog = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once. A recycled row reuses the holder cached in its tag
        // instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.te_item_recordlist, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.rootView = convertView.findViewById(R.id.root);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.item_recordlist_time);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.item_recordlist_title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_recordlist_img);
            viewHolder.liveLengthTextView = (TextView) convertView.findViewById(R.id.item_recordlist_liveLength);
            viewHolder.classTextView = (TextView) convertView.findViewById(R.id.item_recordlist_class);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.item_recordlist_count);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is set on every call, not only at inflation, so that a recycled row opens
        // the record now bound to it rather than the one it showed before.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveroomLogDetailActivity.Start(context, liveroomLog.liveroomId);
            }
        });
        viewHolder.timeTextView.setText(CommonUtils.GetDateAndTimeString(liveroomLog.startTime));
        viewHolder.titleTextView.setText(liveroomLog.title);
        imageManager.displayPortrait(liveroomLog.coverUrl, viewHolder.imageView);
        // The duration is the end time minus the start time, in whatever unit both fields share,
        // and CommonUtils formats it.
        viewHolder.liveLengthTextView.setText(CommonUtils.GetFormatVideoLengthStr(liveroomLog.endTime - liveroomLog.startTime));
        viewHolder.classTextView.setText(getScopeStr(liveroomLog));
        viewHolder.countTextView.setText(Utils.getApp().getString(R.string.te_string_id1190) + liveroomLog.liveWatchCount);
        return convertView;
    }

    /**
     * Builds the scope text. Type 8 gives the names of the authorised classes and type 12 the
     * names of the authorised organisations, each joined with the one-character separator 、, so
     * classes A and B give "A、B". Types 16 and 20 return their fixed label, and any other type
     * returns an empty string. An empty class or organisation list also yields an empty string,
     * because the trim step is skipped at length 0.
     */
    private String getScopeStr(LiveroomLog liveroomLog) {
        StringBuilder stringBuilder;
        switch (liveroomLog.showType) {
            case 8:
                stringBuilder = new StringBuilder();
                for (Clazz clazz : liveroomLog.authClasses) {
                    stringBuilder.append(clazz.info + "、");
                }
                // drop the trailing separator
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString();
            case 12:
                stringBuilder = new StringBuilder();
                for (Organization organization : liveroomLog.authOrgs) {
                    stringBuilder.append(organization.name + "、");
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString();
            case 16:
            case 20:
                return showTypeStrMap.get(liveroomLog.showType);
            default:
                return "";
        }
    }

    /**
     * Caches a row's child views so that binding a recycled row skips findViewById.
     */
    public final class ViewHolder {
        public View rootView;
        public TextView timeTextView;
        public TextView titleTextView;
        public ImageView imageView;
        public TextView liveLengthTextView;
        public TextView classTextView;
        public TextView countTextView;

    }
}
