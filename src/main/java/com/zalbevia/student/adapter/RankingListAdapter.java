/*
 * Shows several ranking lists, where each row is a title plus an embedded ListView. On every bind
 * it assigns shared ranks to the row's students in place, then hands them to a new RankingAdapter
 * with the same order and sizes the embedded list.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.RankingList;
import com.zalbevia.student.response.vo.StudentRankingBrief;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.List;
import java.util.Optional;

public class RankingListAdapter extends ArrayAdapter<RankingList> {
    private LayoutInflater inflater;
    private Context context;
    private int order; // 1: score, 2: study time, 3: likes, 4: medal credit

    public RankingListAdapter(Context context,
                             int resource, List<RankingList> storeList, int order) {
        super(context, resource, storeList);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.order = order;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_rankinglist, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.nameTextView = (TextView) view.findViewById(R.id.item_rankinglist_name);
            holder.listView = view.findViewById(R.id.item_rankinglist_listview);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Returning true for ACTION_MOVE consumes drag gestures on the inner list so that it does
        // not scroll by itself; taps and other actions pass through.
        holder.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return (ev.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // A null item is replaced by an empty RankingList, so the row is still bound instead of
        // skipped.
        RankingList rankingList = Optional.ofNullable(getItem(i)).orElse(new RankingList());

        holder.nameTextView.setText(rankingList.title);

        // Ranks must be set before RankingAdapter is created, because it reads nativeRankOrder
        // when it binds.
        setOrder(rankingList.studentList, order);

        RankingAdapter adapter = new RankingAdapter(context, R.layout.item_old_ranking, rankingList.studentList, order);
        holder.listView.setAdapter(adapter);
        // Runs after setAdapter so that it works from the newly set adapter.
        ViewUtils.setListViewHeightBasedOnChildren(holder.listView);

        return view;
    }

    /**
     * Each entry is compared only with the one before it, so equal keys share a rank only when
     * they are adjacent. An entry equal to its predecessor copies that rank; otherwise it gets its
     * 1-based position, which skips numbers after a tie. For example, keys 10, 10, 8 give ranks 1,
     * 1, 3.
     */
    private void setOrder(List<StudentRankingBrief> studentRankingBriefList, int order) {
        for(int i = 0; i < studentRankingBriefList.size(); i++) {
            if(i == 0) {
                studentRankingBriefList.get(i).nativeRankOrder = 1;
            } else {
                long preBriefRank = getRankByOrder(studentRankingBriefList.get(i-1), order);
                long curBriefRank = getRankByOrder(studentRankingBriefList.get(i), order);
                if(curBriefRank == preBriefRank) {
                    studentRankingBriefList.get(i).nativeRankOrder = studentRankingBriefList.get(i - 1).nativeRankOrder;
                } else {
                    studentRankingBriefList.get(i).nativeRankOrder = i + 1;
                }
            }
        }
    }

    /**
     * Keys are in the displayed units: score in twentieths, study time in whole minutes by
     * truncation (119999 ms gives 1), and likes and medal credit as stored. An unknown order
     * returns 0 for every entry, so all of them share rank 1.
     */
    private long getRankByOrder(StudentRankingBrief studentRankingBrief, int order) {
        switch (order) {
            case 1:
                return studentRankingBrief.score / 20;
            case 2:
                return studentRankingBrief.totalStudyLength / (60 * 1000);
            case 3:
                return studentRankingBrief.likeCount;
            case 4:
                return studentRankingBrief.medalCredit;
        }
        return 0;
    }

    private final static class ViewHolder {
        public TextView nameTextView;
        public ListView listView;
    }
}
