/*
 * Shows the user's live-room watch history in a pinned-section list, with rows grouped under a
 * today header and an earlier header. refreshData loads page 1, clears the list and resets the
 * counters and header flags, while loadMoreData appends further pages. Both pass their rooms to
 * addAllItem, which turns each Liveroom into a list row and adds a section row the first time a
 * today entry or an earlier entry appears. itemList is the adapter's backing list, so rows are
 * appended to it directly and the change is then announced with notifyDataSetChanged.
 */
package com.zalbevia.student.live.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.LiveHistoryResponse;
import com.zalbevia.student.response.vo.Liveroom;
import com.zalbevia.student.view.PinnedSectionListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryActivity extends BaseActivity {

    public static void Start(Context context) {
        Intent intent = new Intent(context, LiveHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Number of rows requested per page. Together with liveHistoryCount it decides which page to
     * request next.
     */
    private static final int PAGE_SIZE = 16;

    private LiveHistoryAdapter adapter;
    private List<LiveHistoryAdapter.LiveroomItem> itemList;
    private PinnedSectionListView listView;
    private View pinnedSectionListContainer;
    /**
     * Each flag is set once its header has been added, so each header appears only once across all
     * loaded pages. Only a non-empty refresh resets them.
     */
    private boolean hasShowToday;
    private boolean hasShowEarlier;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_history);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id955));
        initClassHwsListView();
        showLoading(null);
        refreshData();
    }

    LiveHistoryResponse liveHistoryResponse;

    private void initClassHwsListView() {
        pinnedSectionListContainer = findViewById(R.id.pinnedsectionlistview_container);
        // The helper builds the list view from the container, and the instance it returns receives
        // every later call.
        listView = PullListViewUtils.InitPinnedSectionListViewDefault(this, pinnedSectionListContainer);
        listView.setShadowVisible(false);
        listView.setRefreshListener(new PinnedSectionListView.RefreshListener() {
            @Override public void requestRefresh() {
                refreshData();
            }
        });
        listView.setMoreListener(new PinnedSectionListView.MoreListener() {
            @Override public void requestMore() {
                loadMoreData();
            }
        });
        listView.setHasMoreListener(new PinnedSectionListView.HasMoreListener() {
            @Override public boolean hasMore(View loadMoreView) {
                // More can load only after a non-empty refresh and only while the server total is
                // larger than the rooms counted so far. Otherwise a message is shown and false is
                // returned.
                if (liveHistoryResponse != null && liveHistoryResponse.totalCount > liveHistoryCount) {
                    return true;
                }
                LiveHistoryActivity.this.showText(Utils.getApp().getString(R.string.st_string_id956));
                return false;
            }
        });

        itemList = new ArrayList<>();
        // ArrayAdapter uses this list as its own storage. That is why adapter.clear() empties
        // itemList and why addAllItem can append to itemList directly.
        adapter = new LiveHistoryAdapter(this, R.layout.item_live_history, itemList);
        listView.setAdapter(adapter);
    }

    private void refreshData() {
        networkManager
            .getLiveroomHistory(1, PAGE_SIZE, new RequestListener<LiveHistoryResponse>() {
                @Override public void onSuccess(LiveHistoryResponse response) {
                    hideLoading();
                    listView.successRefresh();
                    // An empty first page shows a retry hint and leaves the current rows and
                    // counters as they were.
                    if (response.liverooms.size() == 0) {
                        showHintView(R.drawable.bg_noneanydata, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                showLoading(null);
                                refreshData();
                            }
                        });
                    } else {
                        liveHistoryResponse = response;
                        // Clearing the list, zeroing the count and resetting both header flags
                        // must happen together. Otherwise the next addAllItem would skip a header
                        // or request the wrong page.
                        adapter.clear();
                        liveHistoryCount = 0;
                        hasShowToday = false;
                        hasShowEarlier = false;
                        addAllItem(response.liverooms);
                    }
                }

                @Override public void onFailure(BaseException e, Throwable throwable) {
                    hideLoading();
                    listView.failRefresh();
                    networkManager.handleNetworkFailure(e, throwable);
                    // The no-network hint appears only if nothing has loaded yet, so a failed
                    // pull-to-refresh keeps the existing history.
                    if (liveHistoryResponse == null) {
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


    private void loadMoreData() {
        // 加载更多数据
        int nextPageIndex = (liveHistoryCount / PAGE_SIZE) + 1;
        networkManager
            .getLiveroomHistory(nextPageIndex, PAGE_SIZE, new RequestListener<LiveHistoryResponse>() {
                @Override public void onSuccess(LiveHistoryResponse response) {
                    // liveHistoryResponse is not changed here, so hasMore keeps comparing against
                    // the total from the last refresh.
                    addAllItem(response.liverooms);
                    listView.successMore();
                }

                @Override public void onFailure(BaseException e, Throwable throwable) {
                    networkManager.handleNetworkFailure(e, throwable);
                    listView.failMore();
                }
            });

    }

    /**
     * Number of Liveroom entries added since the last non-empty refresh, not counting section
     * rows. It drives both paging and hasMore.
     */
    private int liveHistoryCount = 0;

    private void addAllItem(List<Liveroom> liveroomList) {
        // 构建History的数组并且间隔做数据的加入
        List<LiveHistoryAdapter.LiveroomItem> addItemList = new ArrayList<>();
        for (Liveroom item : liveroomList) {
            // Each entry is counted before any header is built, so section rows never add to this
            // count.
            liveHistoryCount++;
            // A today entry gets the today section row in front of it only if that header has not
            // been added yet. The section row also carries the entry itself.
            if (TimeUtils.isToday(item.lastWatchTime)) {
                if (!hasShowToday) {
                    hasShowToday = true;
                    addItemList.add(new LiveHistoryAdapter.LiveroomItem(
                        LiveHistoryAdapter.LiveroomItem.SHOW_TYPE_SECTION, Utils.getApp().getString(R.string.st_string_id957), item));
                }
            }
            // Any other entry counts as earlier and gets the earlier header the same way, once.
            // For example, entries today, today, yesterday become: today header, row, row, earlier
            // header, row. Each header is placed where the first matching entry arrives, so the
            // order the server returns decides the grouping.
            if (!TimeUtils.isToday(item.lastWatchTime)) {
                if (!hasShowEarlier) {
                    hasShowEarlier = true;
                    addItemList.add(new LiveHistoryAdapter.LiveroomItem(
                        LiveHistoryAdapter.LiveroomItem.SHOW_TYPE_SECTION, Utils.getApp().getString(R.string.st_string_id958), item));
                }
            }
            // Every entry also gets its own normal row, with an empty date string because only
            // section rows display one.
            addItemList.add(new LiveHistoryAdapter.LiveroomItem(
                LiveHistoryAdapter.LiveroomItem.SHOW_TYPE_NORMAL, "", item));
        }
        itemList.addAll(addItemList);
        adapter.notifyDataSetChanged();
    }

}
