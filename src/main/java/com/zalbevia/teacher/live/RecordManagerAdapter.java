/*
 * Binds each recorded live room to a list row: recording update time, cover, video length, title,
 * first tag, an audience line and an invitation-code area. An edit button fetches the room's
 * details and opens the live setting screen; tapping the code area copies the code. The adapter
 * works only inside RecordManagerActivity, whose loading overlay, network manager and toast it
 * uses for these actions.
 */
package com.zalbevia.teacher.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.live.push.setting.LiveSettingActivity;
import com.zalbevia.teacher.live.utils.ClipboardUtils;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RecordManagerAdapter extends ArrayAdapter<Liveroom> {
    /**
     * Host activity; the constructor casts the given context, so passing any other context throws
     * ClassCastException.
     */
    RecordManagerActivity recordManagerActivity;
    /**
     * The same list handed to ArrayAdapter, so clear and addAll on the adapter change what
     * getCount and getItem read here.
     */
    List<Liveroom> liveRooms;
    LayoutInflater inflater;
    ImageManager imageManager;

    public RecordManagerAdapter(Context context, int resource, List<Liveroom> objects) {
        super(context, resource, objects);
        recordManagerActivity = (RecordManagerActivity) context;
        liveRooms = objects;
        inflater = LayoutInflater.from(context);
        imageManager = ImageManager.GetInstance(context);
    }

    public int getCount() {
        return liveRooms.size();
    }

    public Liveroom getItem(int position) {
        return liveRooms.get(position);
    }

    /**
     * Every row reports id 0, so callers must use positions rather than ids to tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // ViewHolder caches the child views on the row's tag so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.te_item_recordmanager, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.timeTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_time);
            holder.editTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_edit);

            holder.imageView = (ImageView) convertView.findViewById(R.id.item_recordmanager_img);
            holder.liveTimeTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_livetime);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_title);
            holder.tagTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_tag);
            holder.classTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_class);

            holder.codeContainer = convertView.findViewById(R.id.item_recordmanager_code_container);
            holder.codeTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_code);
            holder.copyTextView = (TextView) convertView.findViewById(R.id.item_recordmanager_copy);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Liveroom liveroom = getItem(position);
        holder.timeTextView.setText(CommonUtils.GetDateAndTimeString(liveroom.recordVideoUpdateTime));
        // The listener is set on every bind because a recycled row would otherwise keep the
        // previous room's listener.
        holder.editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordManagerActivity.showLoading(null, RecordManagerActivity.STYLE_TRANSPARENT);
                // The full room details are loaded before opening the setting screen, which
                // receives them together with the value 2.
                recordManagerActivity.getNetworkManager().getLiveroomDetail(liveroom.id, new RequestListener<LiveroomDetailResponse>() {
                    @Override
                    public void onSuccess(LiveroomDetailResponse response) {
                        recordManagerActivity.hideLoading();
                        LiveSettingActivity.Start(recordManagerActivity, 2, response.liveroom);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable tr) {
                        recordManagerActivity.hideLoading();
                        recordManagerActivity.getNetworkManager().handleNetworkFailure(e, tr);
                    }
                });
            }
        });

        imageManager.displayDefaultImage(liveroom.coverUrl, holder.imageView);
        holder.liveTimeTextView.setText(CommonUtils.GetFormatVideoLengthStr(liveroom.recordVideoLength));
        holder.titleTextView.setText(liveroom.title);
        holder.tagTextView.setText(liveroom.tags.get(0).name);

        // Chooses the audience line by showType: 8 lists the authorised classes, 12 the authorised
        // organisations, 16 a fixed group text, and any other value a default text.
        if (liveroom.showType == 8) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Utils.getApp().getString(R.string.te_string_id1174));
            for (Clazz clazz : liveroom.authClasses) {
                stringBuilder.append(clazz.info);
                stringBuilder.append("、");
            }
            // Removes the separator after the last name: classes A and B build header+"A、B、",
            // which becomes header+"A、B".
            stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            holder.classTextView.setText(stringBuilder.toString());
        } else if (liveroom.showType == 12) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Utils.getApp().getString(R.string.te_string_id1174));
            for (Organization org : liveroom.authOrgs) {
                stringBuilder.append(org.name);
                stringBuilder.append("、");
            }
            stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            holder.classTextView.setText(stringBuilder.toString());
        } else if (liveroom.showType == 16) {
            String groupText = Utils.getApp().getString(R.string.te_string_id1174) + Utils.getApp().getString(R.string.te_string_id1177);
            holder.classTextView.setText(groupText + "");
        } else {
            holder.classTextView.setText(Utils.getApp().getString(R.string.te_string_id1178));
        }

        // Rows with a code show it with a prefix, a copy label and a listener that copies it; rows
        // without one show a placeholder instead.
        if (StringUtils.isNotEmpty(liveroom.invitationCode)) {
            holder.codeTextView.setText(Utils.getApp().getString(R.string.te_string_id891) + liveroom.invitationCode);
            holder.codeTextView.setTextColor(recordManagerActivity.getResources().getColor(R.color.te_black_d));
            holder.copyTextView.setVisibility(View.VISIBLE);
            holder.codeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyText(liveroom.invitationCode);
                    recordManagerActivity.showText(Utils.getApp().getString(R.string.te_string_id1180));
                }
            });
        } else {
            holder.codeTextView.setText(Utils.getApp().getString(R.string.te_string_id1181));
            holder.codeTextView.setTextColor(recordManagerActivity.getResources().getColor(R.color.te_black_a));
            // INVISIBLE rather than GONE keeps the row layout the same in both cases.
            holder.copyTextView.setVisibility(View.INVISIBLE);
            // Clears any copy listener left over from a recycled row that had a code.
            holder.codeContainer.setOnClickListener(null);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView timeTextView;
        public TextView editTextView;

        public ImageView imageView;
        public TextView liveTimeTextView;
        public TextView titleTextView;
        public TextView tagTextView;
        public TextView classTextView;

        public View codeContainer;
        public TextView codeTextView;
        public TextView copyTextView;
    }
}
