/*
 * Lists the student's past evaluations in a pull-to-refresh list that pages 15 items at a time.
 * onCreate wires refresh to refreshData and load-more to loadMoreData, then starts a refresh,
 * which fetches page 1 and replaces the list. The refresh response is kept, and its totalCount
 * decides whether further pages are requested. Load-more derives the next page number from the
 * number of items the adapter holds and appends the result. Each row shows level, description and
 * date, and tapping a row opens the result screen for that evaluation.
 */
package com.zalbevia.student.activity.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EvalListResponse;
import com.zalbevia.student.response.vo.StudentEvaluation;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EvalHistoryActivity extends BaseActivity {
    final static String INTENT_EVAL_INDEX = "INTENT_EVAL_INDEX";
    /**
     * Sent as the page size on every request, and also used to turn the adapter's item count into
     * the next page number.
     */
    final private static int PAGE_SIZE = 15;
    PullListView pullListView;
    EvalHistoryAdapter evalHistoryAdapter;
    int evalId;
    /**
     * Holds only the latest page-1 response, because loadMoreData never replaces it, so totalCount
     * always comes from the last refresh; it stays null until the first refresh succeeds.
     */
    private EvalListResponse response;

    public static void Start(Context context, int evalIndex) {
        Intent intent = new Intent(context, EvalHistoryActivity.class);
        intent.putExtra(INTENT_EVAL_INDEX, evalIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_history);

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id336));

        // Falls back to 2 when the extra is missing; the value is passed unchanged to every list
        // request.
        evalId = getIntent().getIntExtra(INTENT_EVAL_INDEX, 2);

        pullListView = (PullListView) findViewById(R.id.pullistview);

        PullListViewUtils.InitPullListViewDefault(this, pullListView);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refreshData();
            }
        });
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // Stops paging when no refresh has succeeded yet or every item is loaded. For
                // example, with totalCount 40 and 30 rows it loads more, but with 40 rows it shows
                // the no-more text and marks the list finished. successMore is still called so the
                // pull-up state ends.
                if (response == null || response.totalCount <= evalHistoryAdapter.getCount()) {
                    showText(Utils.getApp().getString(R.string.st_string_id105));
                    pullListView.setNoMore(true);
                    pullListView.successMore();
                } else {
                    loadMoreData();
                }
            }
        });
        // The adapter must exist before startRefresh, since the refresh callback and requestMore
        // both use it.
        evalHistoryAdapter = new EvalHistoryAdapter(this, R.layout.item_evaluation_history, new ArrayList<StudentEvaluation>());
        pullListView.setAdapter(evalHistoryAdapter);
        pullListView.startRefresh();
    }


    private void refreshData() {
        networkManager.getEvalList(1, PAGE_SIZE, evalId, new RequestListener<EvalListResponse>() {
            @Override
            public void onSuccess(final EvalListResponse response) {
                // Clears any earlier empty or error hint before deciding whether to show one
                // again.
                hideHintView();
                pullListView.successRefresh();
                // An empty first page shows the no-data image but still falls through, so the old
                // rows are cleared.
                if (response.studentEvaluations.size() == 0) showHintView(R.drawable.bg_noneanydata, null);
                evalHistoryAdapter.clear();
                EvalHistoryActivity.this.response = response;
                evalHistoryAdapter.addAll(EvalHistoryActivity.this.response.studentEvaluations);
                evalHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException ex, Throwable tr) {
                // Tapping the hint starts a new pull refresh, which calls refreshData again.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pullListView.startRefresh();
                    }
                });
                pullListView.failRefresh();
                networkManager.handleNetworkFailure(ex, tr);
            }
        });
    }

    private void loadMoreData() {
        // Integer division turns the number of rows held into the next page: 15 rows give page 2,
        // 30 rows give page 3.
        int page = evalHistoryAdapter.getCount() / PAGE_SIZE + 1;
        networkManager.getEvalList(page, PAGE_SIZE, evalId, new RequestListener<EvalListResponse>() {
            @Override
            public void onSuccess(final EvalListResponse response) {
                // Appends to the rows already shown rather than replacing them.
                evalHistoryAdapter.addAll(response.studentEvaluations);
                evalHistoryAdapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException ex, Throwable tr) {
                networkManager.handleNetworkFailure(ex, tr);
                pullListView.failMore();
            }
        });

    }


    class EvalHistoryAdapter extends ArrayAdapter<StudentEvaluation> {
        public EvalHistoryAdapter(Context context, int textViewResourceId, List<StudentEvaluation> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final StudentEvaluation evaluation = getItem(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluation_history, null);
                convertView.setTag(holder);
                holder.layout = convertView.findViewById(R.id.item_evalHistory_layout);
                holder.lvTV = (TextView) convertView.findViewById(R.id.item_evalHistory_lv);
                holder.tipTV = (TextView) convertView.findViewById(R.id.item_evalHistory_tip);
                holder.timeTV = (TextView) convertView.findViewById(R.id.item_evalHistory_time);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind, not only when the row is created, so a recycled row opens the
            // evaluation it now shows rather than an earlier one.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EvaluationResultActivity.Start(EvalHistoryActivity.this, evaluation.id);
                }
            });
            // Builds the level label as LV followed by the number (level 3 gives LV3), which
            // ViewUtils.getSizeString styles before display.
            String lvText = "LV" + evaluation.level;
            SpannableString spannableString = ViewUtils.getSizeString(EvalHistoryActivity.this, lvText, 20, 0, 2);
            holder.lvTV.setText(spannableString);

            // Reset first so that a recycled row whose evaluation has no descriptions does not
            // keep the previous row's tip.
            holder.tipTV.setText("");
            if (evaluation.descriptions != null) {
                holder.tipTV.setText(Utils.getApp().getString(R.string.st_string_id338) + evaluation.descriptions.levelDesc);
            }
            holder.timeTV.setText(CommonUtils.GetDateString(evaluation.createTime));


            return convertView;
        }

        /**
         * Caches a row's child views in that row's tag, so findViewById runs only when the row is
         * first inflated.
         */
        class ViewHolder {
            View layout;
            TextView lvTV;
            TextView tipTV;
            TextView timeTV;
        }
    }
}
