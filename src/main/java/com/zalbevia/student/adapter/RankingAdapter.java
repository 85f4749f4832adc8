/*
 * Renders one ranking entry per row: a rank badge or number, a portrait, a display name, a VIP
 * mark, and a figure whose value and icon depend on the order given at construction. The rank
 * shown is nativeRankOrder, which RankingListAdapter fills in before it creates this adapter. When
 * an entry has a profile URL, tapping its row opens OtherMedalActivity with that URL.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.OtherMedalActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.student.response.vo.StudentRankingBrief;
import com.zalbevia.student.utils.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class RankingAdapter extends ArrayAdapter<StudentRankingBrief> {
    private final static String TAG = "RankingAdapter";
    private final LayoutInflater inflater;
    /**
     * Selects the statistic the count shows: 1 for score, 2 for study time, 3 for likes and 4 for
     * medal credit. Any other value leaves both count and icon unchanged.
     */
    private final int order;
    private final Context context;

    public RankingAdapter(Context context, int resource, List<StudentRankingBrief> list, int order) {
        super(context, resource, list);
        this.inflater = LayoutInflater.from(context);
        this.order = order;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflating against the parent with attach set to false keeps the layout root's
            // parameters without adding the view to the list.
            view = inflater.inflate(R.layout.item_old_ranking, parent, false);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.rankingContainer = view.findViewById(R.id.item_ranking_container);
            holder.rankingNum = (TextView) view.findViewById(R.id.item_ranking_num);
            holder.rankingPortrait = (ImageView) view.findViewById(R.id.item_ranking_portrait);
            holder.rankingName = (TextView) view.findViewById(R.id.item_ranking_name);
            holder.vipImageView = view.findViewById(R.id.item_ranking_vip);
            holder.rankingCount = view.findViewById(R.id.item_ranking_count);
            holder.rankingIcon = view.findViewById(R.id.item_ranking_icon);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        StudentRankingBrief studentRankingBrief = getItem(position);

        // Ranks 1 to 3 get a medal background and empty text, and any other rank shows its number
        // on white. Both branches set background and text, so a recycled row carries neither over.
        if(studentRankingBrief.nativeRankOrder == 1) {
            holder.rankingNum.setBackgroundResource(R.drawable.ic_rank_1);
            holder.rankingNum.setText("");
        } else if(studentRankingBrief.nativeRankOrder == 2) {
            holder.rankingNum.setBackgroundResource(R.drawable.ic_rank_2);
            holder.rankingNum.setText("");
        } else if(studentRankingBrief.nativeRankOrder == 3) {
            holder.rankingNum.setBackgroundResource(R.drawable.ic_rank_3);
            holder.rankingNum.setText("");
        } else {
            holder.rankingNum.setBackgroundResource(R.color.white);
            holder.rankingNum.setText(String.format(Locale.getDefault(), "%d", studentRankingBrief.nativeRankOrder));
        }

        // A missing portrait URL falls back to a default image.
        if (studentRankingBrief.portraitUrl != null)
            ImageManager.GetInstance().displayDefaultImage(studentRankingBrief.portraitUrl, holder.rankingPortrait);
        else
            holder.rankingPortrait.setImageResource(R.drawable.img_boy);

        // Only rows with a profile URL get a click listener; the else branch removes a listener
        // left on a recycled container.
        if(studentRankingBrief.profileWebUrl != null) {
            // 可点击
            holder.rankingContainer.setOnClickListener(v -> {
                OtherMedalActivity.Start(context, studentRankingBrief.profileWebUrl);
            });
        } else {
            // 不可点击
            holder.rankingContainer.setOnClickListener(null);
            // Rows without a profile URL also have clicks turned off on the portrait.
            holder.rankingPortrait.setClickable(false);
        }

        // When the entry's name equals the organisation name from GlobalSettingManager, the alias
        // is shown instead. Otherwise the organisation student's name is preferred, then the
        // entry's own name, then an empty string. For example, an entry with no organisation
        // student and name "A" shows "A".
        if(GlobalSettingManager.getOrgName().equals(studentRankingBrief.name)) {
            holder.rankingName.setText(studentRankingBrief.alias);
        } else {
            String studentName = Optional.of(studentRankingBrief)
                    .map(StudentRankingBrief::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() ->
                    Optional.of(studentRankingBrief)
                            .map(brief -> brief.name).orElse(""));
            holder.rankingName.setText(studentName);
        }

        // Logs the whole entry on every bind.
        Log.i(TAG, "getView -> studentRankingBrief: " + studentRankingBrief);

        if(studentRankingBrief.isVIP) {
            // 是VIP
            holder.vipImageView.setVisibility(View.VISIBLE);
        } else {
            holder.vipImageView.setVisibility(View.GONE);
        }
        // 表示分数
        if(order == 1) {
            // Integer division by 20 truncates, so a score of 59 shows 2.
            holder.rankingCount.setText(String.valueOf(studentRankingBrief.score / 20));
            holder.rankingIcon.setImageResource(R.drawable.ic_rankstar);
        } else if(order == 2) {
            // Milliseconds are rounded up to whole minutes: 60000 shows 1, 60001 shows 2 and 0
            // shows 0. The unit string follows the number.
            holder.rankingCount.setText(String.format(Locale.getDefault(),"%d%s",
                    (studentRankingBrief.totalStudyLength + 59999) / 60000,
                    context.getString(R.string.st_string_id636)));
            holder.rankingIcon.setImageResource(R.drawable.ic_ranktime);
        } else if(order == 3) {
            // Likes and medal credit are both formatted by TextUtils.getStudyCountStr.
            holder.rankingCount.setText(TextUtils.getStudyCountStr(studentRankingBrief.likeCount));
            holder.rankingIcon.setImageResource(R.drawable.ic_rankhand);
        } else if(order == 4) {
            holder.rankingCount.setText(TextUtils.getStudyCountStr(studentRankingBrief.medalCredit));
            holder.rankingIcon.setImageResource(R.drawable.ic_rankmedal);
        }
        return view;
    }

    /**
     * A static holder keeps no reference to the adapter.
     */
    private final static class ViewHolder {
        public View rankingContainer;
        public TextView rankingNum;
        public ImageView rankingPortrait;
        public TextView rankingName;
        public ImageView vipImageView;
        public ImageView rankingIcon;
        public TextView rankingCount;
    }
}
