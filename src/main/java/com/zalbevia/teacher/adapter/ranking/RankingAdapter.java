/*
 * Binds one ranking row per student: rank badge or number, portrait, display name, VIP mark, and a
 * metric chosen by order. The order value must match the one the caller used to compute
 * nativeRankOrder, since this class only displays that field. Values 1 to 4 select score, study
 * time, likes and medal credit. The portrait loads through ImageManager, and a tap opens the
 * student's medal page only when a profile URL exists.
 */
package com.zalbevia.teacher.adapter.ranking;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.StudentMedalActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.StudentRankingBrief;
import com.zalbevia.teacher.utils.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class RankingAdapter extends ArrayAdapter<StudentRankingBrief> {
    private static final String TAG = "RankingAdapter";

    /**
     * Only 1 to 4 set the count and icon. Any other value leaves the views as last bound, which on
     * a recycled row means the previous row's metric.
     */
    private final int order;
    private final Context context;
    private final LayoutInflater inflater;

    public RankingAdapter(Context context, int layoutId, List<StudentRankingBrief> list, int order) {
        super(context, layoutId, list);
        this.inflater = LayoutInflater.from(context);
        this.order = order;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the row's layout_* attributes
            // apply.
            convertView = this.inflater.inflate(R.layout.te_item_old_ranking, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.rankingContainer = convertView.findViewById(R.id.item_ranking_container);
            viewHolder.rankingNum = (TextView) convertView.findViewById(R.id.item_ranking_num);
            viewHolder.rankingPortrait = (ImageView) convertView.findViewById(R.id.item_ranking_portrait);
            viewHolder.rankingName = (TextView) convertView.findViewById(R.id.item_ranking_name);
            viewHolder.vipImageView = (ImageView) convertView.findViewById(R.id.item_ranking_vip);
            viewHolder.rankingCount = (TextView) convertView.findViewById(R.id.item_ranking_count);
            viewHolder.rankingIcon = (ImageView) convertView.findViewById(R.id.item_ranking_icon);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item becomes an empty StudentRankingBrief, so the bind below never dereferences
        // null. Such a row shows rank 0 and the fallback portrait.
        final StudentRankingBrief studentRankingBrief = Optional.ofNullable(getItem(position)).orElse(new StudentRankingBrief());
        final String tag = TAG;
        Log.i(tag, "getView -> studentRankingBrief: " + studentRankingBrief);

        // Ranks 1 to 3 get badge images and cleared text. Every other rank gets a white background
        // and its number. Both paths set the background and the text, so a recycled row never
        // keeps the previous row's badge.
        if (studentRankingBrief.nativeRankOrder == 1) {
            viewHolder.rankingNum.setBackgroundResource(R.drawable.ic_rank_1);
            viewHolder.rankingNum.setText("");
        } else if (studentRankingBrief.nativeRankOrder == 2) {
            viewHolder.rankingNum.setBackgroundResource(R.drawable.ic_rank_2);
            viewHolder.rankingNum.setText("");
        } else if (studentRankingBrief.nativeRankOrder == 3) {
            viewHolder.rankingNum.setBackgroundResource(R.drawable.ic_rank_3);
            viewHolder.rankingNum.setText("");
        } else {
            viewHolder.rankingNum.setBackgroundResource(R.color.te_white);
            viewHolder.rankingNum.setText(String.format(Locale.getDefault(), "%d", studentRankingBrief.nativeRankOrder));
        }

        // A null URL falls back to the default portrait image. The portrait is set in both cases
        // so a recycled row never shows the last student's picture.
        if (studentRankingBrief.portraitUrl != null) {
            ImageManager.GetInstance().displayPortrait(studentRankingBrief.portraitUrl, viewHolder.rankingPortrait);
        } else {
            viewHolder.rankingPortrait.setImageResource(R.drawable.img_boy);
        }

        // The click listener is set only when a profile link exists; otherwise any earlier listener
        // on a recycled container is removed.
        if (studentRankingBrief.profileWebUrl != null) {
            viewHolder.rankingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudentMedalActivity.Start(context, studentRankingBrief.profileWebUrl);
                }
            });
        } else {
            viewHolder.rankingContainer.setOnClickListener(null);
            // Only the portrait's clickable flag is turned off here. The container loses its
            // listener through the line above.
            viewHolder.rankingPortrait.setClickable(false);
        }

        Log.i(tag, "getView -> studentRankingBrief.name: " + studentRankingBrief.name);
        //老师端优化：排行榜学生名字首先展示花名册别名（即备注），如果没有，再显示学生自己设置的名字
        final String stuName = Optional.of(studentRankingBrief)
                .map(StudentRankingBrief::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(studentRankingBrief)
                        .map(sb -> sb.name)
                        .orElse(""));
        // The name is resolved in this order: the roster name from OrganizationStudent; if that
        // student or its name is null, the student's own name; and if that is null too, an empty
        // string. For example, a null roster and name "Li" show "Li".
        viewHolder.rankingName.setText(stuName);

        // Visibility is set in both branches so that recycled rows do not keep a stale VIP mark.
        if (studentRankingBrief.isVIP) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipImageView.setVisibility(View.GONE);
        }

        if (this.order == 1) {
            // Integer division of the score by 20. For example, a score of 95 shows 4 and a score
            // of 19 shows 0.
            viewHolder.rankingCount.setText(String.valueOf(studentRankingBrief.score / 20));
            viewHolder.rankingIcon.setImageResource(R.drawable.ic_rankstar);
        } else if (this.order == 2) {
            // Study length in milliseconds is rounded up to whole minutes and followed by a unit
            // string. For example, 90000 ms gives (90000 + 59999) / 60000 = 2, 60000 gives 1, and
            // 0 gives 0.
            viewHolder.rankingCount.setText(String.format(Locale.getDefault(), "%d%s", (studentRankingBrief.totalStudyLength + 60 * 1000 - 1) / (60 * 1000), this.context.getString(R.string.st_string_id636)));
            viewHolder.rankingIcon.setImageResource(R.drawable.ic_ranktime);
        } else if (this.order == 3) {
            // Likes and medal credit are formatted by TextUtils.getStudyCountStr, not printed raw.
            viewHolder.rankingCount.setText(TextUtils.getStudyCountStr(studentRankingBrief.likeCount));
            viewHolder.rankingIcon.setImageResource(R.drawable.ic_rankhand);
        } else if (this.order == 4) {
            viewHolder.rankingCount.setText(TextUtils.getStudyCountStr(studentRankingBrief.medalCredit));
            viewHolder.rankingIcon.setImageResource(R.drawable.ic_rankmedal);
        }

        return convertView;
    }

    private static final class ViewHolder {
        public View rankingContainer;
        public TextView rankingNum;
        public ImageView rankingPortrait;
        public TextView rankingName;
        public ImageView vipImageView;
        public TextView rankingCount;
        public ImageView rankingIcon;
    }
}
