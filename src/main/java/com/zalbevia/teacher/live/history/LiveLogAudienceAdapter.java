/*
 * Lists the audience classes of one past live session: each row shows the class name and an
 * active/total student count, and a tap expands it into two grids of students split by their
 * active flag. Expansion state and the fetched student list are stored on each
 * ClazzLiveroomAudience item rather than on the row view, so getView can rebind a recycled row by
 * calling updateExpandViews as its last step. Tapping a collapsed row requests that class's
 * students for the session's liveId, stores them on the item and then redraws. Tapping an expanded
 * row drops the list and collapses without a request, and each grid is filled by the inner
 * AudienceAdapter with one cell per student.
 */
package com.zalbevia.teacher.live.history;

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
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LogAudienceClassResponse;
import com.zalbevia.teacher.response.vo.ClazzLiveroomAudience;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LiveLogAudienceAdapter extends ArrayAdapter<ClazzLiveroomAudience> {

    /**
     * Cast from the constructor's Context, so callers must pass a BaseActivity; the loading
     * overlay calls and the layout inflaters use it.
     */
    BaseActivity context;

    NetworkManager networkManager;

    /**
     * Session id sent with every per-class audience request made from a row.
     */
    int liveId;

    public LiveLogAudienceAdapter(Context context, int resource, List<ClazzLiveroomAudience> objects, int liveId) {
        super(context, resource, objects);
        this.liveId = liveId;
        // Throws ClassCastException if the given Context is not a BaseActivity.
        this.context = (BaseActivity) context;
        this.networkManager = NetworkManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClazzLiveroomAudience clazzLiveroomAudience = getItem(position);
        final ViewHolder holder;
        // A new row is inflated and its views are looked up only once; recycled rows reuse the
        // holder stored as their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_livelog_audience, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.rootContainer = convertView.findViewById(R.id.root);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator_img);
            holder.classNameTextView = (TextView) convertView.findViewById(R.id.class_name);
            holder.countTextView = (TextView) convertView.findViewById(R.id.member_count);
            holder.activeLayout = convertView.findViewById(R.id.active_layout);
            holder.activeGridView = (GridView) convertView.findViewById(R.id.active_gridView);
            holder.inactivatedLayout = convertView.findViewById(R.id.inactivated_layout);
            holder.inactivatedGridView = (GridView) convertView.findViewById(R.id.inactivated_gridView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The grade info is prefixed only when a grade is present; otherwise the class info alone
        // is shown.
        String className = clazzLiveroomAudience.grade != null ? clazzLiveroomAudience.grade.info + clazzLiveroomAudience.info : clazzLiveroomAudience.info;
        holder.classNameTextView.setText(className);
        // Caps the name at 53% of the screen width in pixels.
        holder.classNameTextView.setMaxWidth((int) (0.53 * ScreenUtils.getScreenWidth()));
        String memberCount = "（" + clazzLiveroomAudience.activeStudentCount + "/" + clazzLiveroomAudience.totalStudentCount + "）";
        // The colored range starts at index 1, just after the full-width opening bracket, and ends
        // at the slash, so for "（12/30）" the indices passed are 1 and 3.
        holder.countTextView.setText(ViewUtils.getColorStringWithIndex(memberCount, ContextCompat.getColor(context, R.color.te_blue_c), 1, memberCount.indexOf("/")));
        // Column count comes from the screen width in dp with integer division: a 360 dp screen
        // gives (360 - 55 + 10) / 66 = 315 / 66 = 4 columns, and both grids get the same count.
        int numColumns = (ViewUtils.px2dp(context, ScreenUtils.getScreenWidth()) - 55 + 10) / 66;
        holder.activeGridView.setNumColumns(numColumns);
        holder.inactivatedGridView.setNumColumns(numColumns);
        // A new listener is set on every bind, so it captures the item that this row currently
        // shows.
        holder.rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collapsed row asks the server for this class's students before expanding; the
                // transparent overlay stays until either callback hides it.
                if (!clazzLiveroomAudience.isExpand) {
                    context.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
                    networkManager.getLiveroomLogClassAudience(liveId, clazzLiveroomAudience.id, new RequestListener<LogAudienceClassResponse>() {
                        @Override
                        public void onSuccess(LogAudienceClassResponse logAudienceClassResponseResponse) {
                            context.hideLoading();
                            // The flag is set in the same callback that fills studentList, so this
                            // path never leaves isExpand true without a list.
                            clazzLiveroomAudience.isExpand = true;
                            clazzLiveroomAudience.activeCount = logAudienceClassResponseResponse.activeCount;
                            clazzLiveroomAudience.totalCount = logAudienceClassResponseResponse.totalCount;
                            clazzLiveroomAudience.studentList = logAudienceClassResponseResponse.studentList;
                            updateExpandViews(holder, clazzLiveroomAudience);
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable cause) {
                            context.hideLoading();
                            // On failure the item stays collapsed and the row is not redrawn.
                            networkManager.handleNetworkFailure(exception, cause);
                        }
                    });
                } else {
                    // Clearing studentList means the next expand always fetches the list again.
                    clazzLiveroomAudience.isExpand = false;
                    clazzLiveroomAudience.studentList = null;
                    updateExpandViews(holder, clazzLiveroomAudience);
                }
            }
        });
        // Applies the item's stored state, so a recycled row shows the right expanded or collapsed
        // layout.
        updateExpandViews(holder, clazzLiveroomAudience);
        return convertView;
    }

    /**
     * 更新展开项视图
     */
    private void updateExpandViews(final ViewHolder holder, ClazzLiveroomAudience clazzLiveroomAudience) {
        // Needs studentList to be non-null whenever isExpand is true. Each group gets a new list
        // and its own AudienceAdapter, and an empty group hides its whole layout; the collapsed
        // branch only swaps the indicator and hides both groups, leaving the grids' adapters as
        // they were.
        if (clazzLiveroomAudience.isExpand) {
            holder.indicatorView.setImageResource(R.drawable.ic_triangle_d);

            List<Student> activeList = new ArrayList<>();
            List<Student> inactivatedList = new ArrayList<>();
            for (Student st : clazzLiveroomAudience.studentList) {
                if (st.isActive) {
                    activeList.add(st);
                } else {
                    inactivatedList.add(st);
                }
            }

            if (activeList.size() > 0) {
                holder.activeLayout.setVisibility(View.VISIBLE);
                AudienceAdapter audienceAdapter = new AudienceAdapter(context, R.layout.te_item_push_student, activeList);
                holder.activeGridView.setAdapter(audienceAdapter);
            } else {
                holder.activeLayout.setVisibility(View.GONE);
            }

            if (inactivatedList.size() > 0) {
                holder.inactivatedLayout.setVisibility(View.VISIBLE);
                AudienceAdapter audienceAdapter = new AudienceAdapter(context, R.layout.te_item_push_student, inactivatedList);
                holder.inactivatedGridView.setAdapter(audienceAdapter);
            } else {
                holder.inactivatedLayout.setVisibility(View.GONE);
            }
        } else {
            holder.indicatorView.setImageResource(R.drawable.ic_triangle_r);
            holder.activeLayout.setVisibility(View.GONE);
            holder.inactivatedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Views of one audience row, found once when the row is inflated and kept as its tag.
     */
    class ViewHolder {
        View rootContainer;
        ImageView indicatorView;
        TextView classNameTextView;
        TextView countTextView;

        View activeLayout;
        GridView activeGridView;
        View inactivatedLayout;
        GridView inactivatedGridView;
    }

    /**
     * Grid adapter for one group of students; a new one is built each time a row is expanded.
     */
    class AudienceAdapter extends ArrayAdapter<Student> {
        Context context;

        public AudienceAdapter(Context context, int resource, List<Student> students) {
            super(context, resource, students);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Student student = getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.te_item_push_student, null);
                holder = new Holder();
                convertView.setTag(holder);
                holder.portraitImageView = (ImageView) convertView.findViewById(R.id.portrait_img);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A null or empty URL falls back to the bundled default portrait, since isNotEmpty
            // rejects both.
            if (StringUtils.isNotEmpty(student.portraitUrl)) {
                ImageManager.GetInstance(context).displayPortrait(student.portraitUrl, holder.portraitImageView);
            } else {
                holder.portraitImageView.setImageResource(R.drawable.img_livehead);
            }
            // Color and bold are set again on every bind, so every cell, new or recycled, has the
            // same style.
            holder.nameTextView.setTextColor(ContextCompat.getColor(context, R.color.te_blue_a));
            holder.nameTextView.getPaint().setFakeBoldText(true);
            holder.nameTextView.setText(student.name);
            return convertView;
        }

        class Holder {
            ImageView portraitImageView;
            TextView nameTextView;
        }
    }
}
