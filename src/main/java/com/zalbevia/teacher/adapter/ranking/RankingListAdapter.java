/*
 * Shows one block per ranking list: a title and a nested ListView of students. On each bind it
 * assigns shared ranks to the list's students in place, using the metric chosen by order, and
 * builds a new RankingAdapter with the same order for the inner list. The inner list's height is
 * then set from its children, and move gestures on it are consumed so that the outer list handles
 * scrolling.
 */
package com.zalbevia.teacher.adapter.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.RankingList;
import com.zalbevia.teacher.response.vo.StudentRankingBrief;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.List;

public class RankingListAdapter extends ArrayAdapter<RankingList> {

    private Context context;
    private LayoutInflater inflater;
    private int order;

    public RankingListAdapter(Context context, int resource, List<RankingList> objects, int order) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.order = order;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.te_item_rankinglist, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.item_rankinglist_name);
            viewHolder.listView = (ListView) convertView.findViewById(R.id.item_rankinglist_listview);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Returning true for ACTION_MOVE consumes drag events on the inner list. Other actions
        // return false, so taps still reach the rows.
        viewHolder.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }

                return false;
            }
        });

        RankingList rankingList = getItem(position);
        viewHolder.nameTextView.setText(rankingList.title);
        // This mutates nativeRankOrder on the shared student objects. It must run before the inner
        // adapter is built, because RankingAdapter only reads that field.
        setOrder(rankingList.studentList, order);
        // A new inner adapter is made on every bind, recycled or not.
        RankingAdapter rankingAdapter = new RankingAdapter(context, R.layout.te_item_old_ranking, rankingList.studentList, order);
        viewHolder.listView.setAdapter(rankingAdapter);
        // Called after setAdapter so that it works on the new rows.
        ViewUtils.setListViewHeightBasedOnChildren(viewHolder.listView);
        return convertView;
    }

    // 设置排名,相同分数/时长/赞/勋章 排名一致
    private void setOrder(List<StudentRankingBrief> list, int order) {
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                list.get(i).nativeRankOrder = 1;
            } else {
                if (getRankByOrder(list.get(i), order) == getRankByOrder(list.get(i - 1), order)) {
                    list.get(i).nativeRankOrder = list.get(i - 1).nativeRankOrder;
                } else {
                    list.get(i).nativeRankOrder = i + 1;
                }
            }
        }
    }

    /**
     * Builds the comparison key for setOrder. Score is divided by 20 and study length is rounded
     * down to whole minutes, so values in the same bucket tie. Any order outside 1 to 4 returns 0,
     * which makes every student tie at rank 1.
     */
    private long getRankByOrder(StudentRankingBrief rankingBrief, int order) {
        switch (order) {
            case 1:
                return rankingBrief.score / 20;
            case 2:
                return rankingBrief.totalStudyLength / (1000 * 60);
            case 3:
                return rankingBrief.likeCount;
            case 4:
                return rankingBrief.medalCredit;
        }

        return 0;
    }

    private final class ViewHolder {
        public TextView nameTextView;
        public ListView listView;
    }

}
