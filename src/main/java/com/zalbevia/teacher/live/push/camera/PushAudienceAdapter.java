/*
 * Binds one row per class in a live room's audience, plus an optional last row that shows only a
 * count of other viewers. A class row starts collapsed. Tapping it fetches that class's students,
 * stores them and the expanded counts on the item itself, and rebinds through
 * notifyDataSetChanged. Because the expand state lives on the ClazzLiveroomAudience objects, it
 * survives view recycling and is read again on every bind. Tapping an expanded row collapses it
 * locally without a request.
 */
package com.zalbevia.teacher.live.push.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.live.customview.AudienceAdapter;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveromClassStudentResponse;
import com.zalbevia.teacher.response.vo.ClazzLiveroomAudience;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.List;

public class PushAudienceAdapter extends ArrayAdapter<ClazzLiveroomAudience>{
    Context context;
    NetworkManager networkManager;
    /**
     * Room id sent with every class student request.
     */
    int liveId;

    /**
     * Holds the row's views in the view's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        View rootContainer;
        View normalContainer;
        ImageView indicatorView;
        TextView classNameTextView;
        TextView countTextView;
        GridView gridView;
        TextView otherCountTextView;
    }

    public PushAudienceAdapter(Context context, int resource,List<ClazzLiveroomAudience> data,int liveId) {
        super(context, resource,data);
        this.liveId = liveId;
        this.context = context;
        networkManager = NetworkManager.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        final ClazzLiveroomAudience liveroomAudience = getItem(position);
        if(convertView == null){
            view = LayoutInflater.from(context).inflate(R.layout.te_item_push_audience, null);
            holder = new ViewHolder();
            view.setTag(holder);

            holder.rootContainer = view.findViewById(R.id.root);
            holder.normalContainer = view.findViewById(R.id.normal_container);
            holder.indicatorView = view.findViewById(R.id.indicator_img);
            holder.classNameTextView = view.findViewById(R.id.class_name);
            holder.countTextView = view.findViewById(R.id.member_count);
            holder.gridView = view.findViewById(R.id.gridView);
            holder.otherCountTextView = view.findViewById(R.id.other_count);
        }
        else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A non-null otherAudienceCount marks the extra count row; the coloured span runs from the
        // end of the prefix to the end of the text, which covers just the number.
        if(liveroomAudience.otherAudienceCount != null){
            holder.normalContainer.setVisibility(View.GONE);
            holder.otherCountTextView.setVisibility(View.VISIBLE);
            String prefixStr = Utils.getApp().getString(R.string.te_string_id1247);
            String countText = prefixStr + liveroomAudience.otherAudienceCount;
            holder.otherCountTextView.setText(ViewUtils.getColorStringWithIndex(countText, ContextCompat.getColor(context,R.color.te_blue_c), prefixStr.length(),countText.length()));
        }
        else{
            holder.normalContainer.setVisibility(View.VISIBLE);
            holder.otherCountTextView.setVisibility(View.GONE);
            //班级名称
            String className = liveroomAudience.grade != null ? liveroomAudience.grade.info + liveroomAudience.info
                    : liveroomAudience.info;
            // When a grade is present, its text is joined straight onto the class text with no
            // separator.
            holder.classNameTextView.setText(className);
            // Class names are capped at 53% of the screen width, e.g. 572 px on a 1080 px screen.
            int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.530);
            holder.classNameTextView.setMaxWidth(maxWidth);

            String countStr = "（" + liveroomAudience.activeStudentCount + "/" + liveroomAudience.totalStudentCount + "）";
            // Indices 1 and the slash position bracket the active count inside the full-width
            // parentheses; for "（3/20）" only the "3" is coloured.
            holder.countTextView.setText(ViewUtils.getColorStringWithIndex(countStr,ContextCompat.getColor(context, R.color.te_blue_c),1,countStr.indexOf("/")));
            if(liveroomAudience.isExpand){
                holder.indicatorView.setImageResource(R.drawable.ic_triangle_d);
                holder.gridView.setVisibility(View.VISIBLE);
                // Column count comes from the screen width in dp: a 360 dp screen gives (360 - 55
                // + 10) / 66 = 4 columns.
                int column = (ViewUtils.px2dp(context,ScreenUtils.getScreenWidth()) - 55 + 10) / 66;
                holder.gridView.setNumColumns(column);
                // A new student adapter is built on each bind of an expanded row.
                AudienceAdapter audienceAdapter = new AudienceAdapter(context, R.layout.te_item_push_student, liveroomAudience.studentList);
                holder.gridView.setAdapter(audienceAdapter);

                holder.classNameTextView.setMaxWidth(maxWidth);
                // Expanded rows replace the class counts set above with the counts from the
                // student request.
                String countExpandStr = "（" + liveroomAudience.activeCount + "/" + liveroomAudience.totalCount + "）";
                holder.countTextView.setText(ViewUtils.getColorStringWithIndex(countExpandStr,ContextCompat.getColor(context, R.color.te_blue_c), 1, countExpandStr.indexOf("/")));
            }
            else{
                holder.indicatorView.setImageResource(R.drawable.ic_triangle_r);
                holder.gridView.setVisibility(View.GONE);
            }

            // The listener is set again on every bind because a recycled view may now show a
            // different item; it captures this bind's item.
            holder.rootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(liveroomAudience.otherAudienceCount != null){
                        return;
                    }
                    if(!liveroomAudience.isExpand){
                        // isExpand is set only once the students arrive, so a failed request
                        // leaves the row collapsed; a second tap before the reply sends another
                        // request.
                        networkManager.getLiveroomClassStudentList(liveId, liveroomAudience.id, new RequestListener<LiveromClassStudentResponse>() {
                            @Override
                            public void onSuccess(LiveromClassStudentResponse liveromClassStudentResponse) {
                                liveroomAudience.isExpand = true;
                                liveroomAudience.activeCount = liveromClassStudentResponse.activeCount;
                                liveroomAudience.totalCount = liveromClassStudentResponse.totalCount;
                                liveroomAudience.studentList = liveromClassStudentResponse.studentList;
                                PushAudienceAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable throwable) {
                                networkManager.handleNetworkFailure(e,throwable);
                            }
                        });
                    }
                    else{
                        // Collapsing keeps the loaded student list and counts, but the next expand
                        // fetches them again.
                        liveroomAudience.isExpand = false;
                        PushAudienceAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

        return view;
    }
}
