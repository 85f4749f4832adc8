/*
 * Shows the paged list of live rooms for one class passed in through Start. Start encodes the
 * Clazz as JSON into the launching Intent, and onCreate decodes it, builds a pull-to-refresh list
 * and calls refreshData, which loads page 1 and replaces the adapter contents. A pull-up calls
 * loadMoreData only while the totalCount kept from the last non-empty refresh is larger than the
 * number of rows held, and loadMoreData appends the next page. Both loaders share the clazz id,
 * PAGE_SIZE and the list view's refresh and more states, and each of their callbacks closes that
 * state with a success or fail call.
 */
package com.zalbevia.student.live.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.LiveroomListResponse;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.Liveroom;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

public class LiveClassActivity extends BaseActivity {

    private static final String CLASS = "CLASS";

    /**
     * Entry point for opening the activity. The Clazz travels as a JSON string under the CLASS
     * key, so it must survive DataUtils serialization and decode back into a Clazz in onCreate.
     */
    public static void Start(Context context, Clazz clazz) {
        Intent intent = new Intent(context, LiveClassActivity.class);
        intent.putExtra(CLASS, DataUtils.Obj2JsonStr(clazz));
        context.startActivity(intent);
    }

    LiveListAdapter listAdapter;
    PullListView pullListView;

    Clazz clazz;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_class);

        // Decodes the Clazz that Start put in the Intent. clazz is then used for the title and for
        // every page request, so the activity expects to be opened through Start.
        clazz = DataUtils.JsonStr2Obj(getIntent().getStringExtra(CLASS), Clazz.class);

        addBackBtn();
        setTitle(clazz.info + Utils.getApp().getString(R.string.st_string_id947));

        pullListView = findViewById(R.id.pullistview);
        // The helper's return value replaces the view found above, so every later call goes to the
        // instance it returns.
        pullListView = PullListViewUtils.InitPullListViewDefault(this, pullListView);
        pullListView.addHeaderView(CommonUtils.GetListViewDivider(this, 16, R.color.white));
        pullListView.addFooterView(CommonUtils.GetListViewDivider(this, 16, R.color.white));

        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override public void requestRefresh() {
                refreshData();
            }
        });

        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override public void requestMore() {
                // liveroomListResponse is set only by a non-empty refresh. Before that, or once
                // the adapter holds totalCount rows, the more request is closed at once and the
                // list is marked as having no more.
                if (liveroomListResponse != null && liveroomListResponse.totalCount > listAdapter.getTotalCount()) {
                    loadMoreData();
                } else {
                    pullListView.successMore();
                    pullListView.setNoMore(true);
                }
            }
        });

        listAdapter = new LiveListAdapter(this, R.layout.item_frag_livelist, new ArrayList<>());
        listAdapter.setOnCoverClickListener(new LiveListAdapter.OnCoverClickListener() {
            @Override public void onCoverClick(Liveroom liveroom) {
                gotoWatchLive(liveroom.id);
            }
        });

        pullListView.setAdapter(listAdapter);

        // The loading overlay is hidden in both callbacks of refreshData.
        showLoading(null);
        refreshData();
    }

    /**
     * Holds the last non-empty first-page response. Its totalCount bounds paging, and null means
     * nothing has loaded yet.
     */
    LiveroomListResponse liveroomListResponse;

    private void refreshData() {
        networkManager
            .getClazzLiveroomList(clazz.id, 1, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {
                @Override public void onSuccess(LiveroomListResponse response) {
                    hideLoading();
                    pullListView.successRefresh();
                    // An empty first page shows a retry hint and leaves both liveroomListResponse
                    // and the adapter untouched.
                    if (response.liverooms.size() == 0) {
                        showHintView(R.drawable.bg_noneanydata, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                showLoading(null);
                                refreshData();
                            }
                        });
                    } else {
                        liveroomListResponse = response;
                        listAdapter.clear();
                        listAdapter.addAll(response.liverooms);
                    }
                }

                @Override public void onFailure(BaseException e, Throwable throwable) {
                    hideLoading();
                    pullListView.failRefresh();
                    networkManager.handleNetworkFailure(e, throwable);
                    // The network hint replaces the list only when nothing was ever loaded, so a
                    // failed pull-to-refresh keeps the rows already shown.
                    if (liveroomListResponse == null) {
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                showLoading(null);
                                refreshData();
                            }
                        });
                    }
                }
            });
    }

    final int PAGE_SIZE = 16;

    private void loadMoreData() {
        // The page index is worked out from the rows held and assumes earlier pages came back
        // full. With 16 rows, 16 / 16 + 1 requests page 2; with 32 rows it requests page 3.
        int nextPageIndex = (listAdapter.getTotalCount() / PAGE_SIZE) + 1;
        networkManager
            .getClazzLiveroomList(clazz.id, nextPageIndex, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {
                @Override public void onSuccess(LiveroomListResponse response) {
                    pullListView.successMore();
                    // Appends rows without updating liveroomListResponse, so the next requestMore
                    // compares the grown adapter count against the total from the last refresh.
                    listAdapter.addAll(response.liverooms);
                }

                @Override public void onFailure(BaseException e, Throwable throwable) {
                    pullListView.failMore();
                    networkManager.handleNetworkFailure(e, throwable);
                }
            });
    }

}
