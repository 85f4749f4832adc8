/*
 * Shows a paged list of the student's past results for one evaluation, whose id arrives as the
 * "EVAL_ID" extra. onCreate builds the pull-to-refresh list and then loads page 1 with a
 * full-screen loading view. Pull-to-refresh reloads page 1 and replaces the rows, while load-more
 * appends the next page of 10. The page number comes from the adapter's row count, and the
 * first-page response's totalCount decides when paging stops. Tapping a row opens its detail
 * screen.
 */
package com.zalbevia.student.activity.eval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zalbevia.util.DensityUtil;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.eval.EvalHistoryAdapter;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EvalListResponse;
import com.zalbevia.student.response.vo.StudentEvaluation;
import com.zalbevia.view.pulllistview.PullListHelper;
import com.zalbevia.view.pulllistview.PullListView;

import java.util.ArrayList;

public class EvalHistoryActivity extends BaseActivity {

    /**
     * Passes the id as an int extra under "EVAL_ID"; onCreate reads it back with a default of 0
     * when the extra is absent.
     */
    public static void start(Context context, int evalId) {
        Intent intent = new Intent(context, EvalHistoryActivity.class);
        intent.putExtra("EVAL_ID", evalId);
        context.startActivity(intent);
    }

    private int evalId;
    /**
     * Holds the most recent page-1 response, or null until one succeeds. Load-more compares its
     * totalCount with the row count, so while it is null load-more reports that there is nothing
     * more.
     */
    private EvalListResponse evalListResponse;

    private PullListView pullListView;
    private EvalHistoryAdapter adapter;
    private View hintView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evalhistory);

        evalId = getIntent().getIntExtra("EVAL_ID", 0);

        initView();
        // The first load shows the full loading view; pull-to-refresh calls loadData(false)
        // because the list already shows its own refresh indicator.
        loadData(true);
    }

    private void initView() {
        addBackBtn();
        setTitle("历史评测");
        hintView = findViewById(R.id.hintview);
        loadingView = findViewById(R.id.loadingview);
        initListView();
    }


    private void initListView() {
        pullListView = (PullListView) findViewById(R.id.pulllistview);
        PullListHelper.initialize(this, pullListView);
        // spacing
        View spacingView = new View(this);
        // Adds 56dp of gray blank space below the last row. It is added with null data and
        // isSelectable false, so tapping it does nothing.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 56));
        spacingView.setLayoutParams(layoutParams);
        spacingView.setBackgroundColor(getResources().getColor(R.color.gray_a));
        pullListView.addFooterView(spacingView, null, false);
        adapter = new EvalHistoryAdapter(this, R.layout.item_evalhistory, new ArrayList<StudentEvaluation>());
        pullListView.setAdapter(adapter);
        pullListView.setRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        pullListView.setMoreListener(new PullListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalCount 23 and 10 rows, loadMore fetches more rows; once 23 rows are
                // shown, the list is marked as having no more and the load-more state is closed.
                if (evalListResponse != null && evalListResponse.totalCount > adapter.getCount()) {
                    loadMore();
                } else {
                    pullListView.setNoMore(true);
                    EvalHistoryActivity.this.showText("没有更多了");
                    pullListView.loadMoreComplete();
                }
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows but adapter indexes do not, so the header count
                // is subtracted before the adapter lookup.
                StudentEvaluation studentEvaluation = (StudentEvaluation) adapter.getItem(position - pullListView.getHeaderViewsCount());
                EvalHistoryDetailActivity.start(view.getContext(), studentEvaluation);
            }
        });
    }

    private void loadData(final boolean showProgress) {

        if (showProgress) showLoadingView(loadingView);

        // Always requests page 1 with 10 rows, so a refresh rebuilds the list from the start.
        networkManager.getEvalList(1, 10, evalId, new RequestListener<EvalListResponse>() {
            @Override
            public void onSuccess(EvalListResponse response) {
                hideLoadingView(loadingView);
                hideHintView();
                // Clearing before adding makes a refresh replace the rows instead of appending
                // duplicates.
                adapter.clear();
                evalListResponse = response;
                adapter.addAll(evalListResponse.studentEvaluations);
                adapter.notifyDataSetChanged();
                pullListView.refreshComplete();
            }

            @Override
            public void onFailure(BaseException ex, Throwable throwable) {
                hideLoadingView(loadingView);
                // On failure the hint view offers a tap-to-retry that runs the full load again
                // with its loading view.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(true);
                    }
                });
                pullListView.refreshFailed();
                networkManager.handleNetworkFailure(ex, throwable);
            }
        });
    }

    public void loadMore() {
        // Derives the page from the rows held, which assumes every earlier page came back full.
        // For example, 10 rows gives 10/10+1 = 2 and 20 rows gives 3.
        int _page = adapter.getCount() / 10 + 1;
        networkManager.getEvalList(_page, 10, evalId, new RequestListener<EvalListResponse>() {
            @Override
            public void onSuccess(EvalListResponse response) {
                // Appends only; evalListResponse still holds the page-1 response, so its
                // totalCount stays the limit for paging.
                adapter.addAll(response.studentEvaluations);
                adapter.notifyDataSetChanged();
                pullListView.loadMoreComplete();
            }

            @Override
            public void onFailure(BaseException ex, Throwable throwable) {
                networkManager.handleNetworkFailure(ex, throwable);
                pullListView.loadMoreFailed();
            }
        });
    }
}
