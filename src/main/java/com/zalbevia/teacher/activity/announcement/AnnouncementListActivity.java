/*
 * A PullListView drives two request paths. refresh asks for page 1 and replaces the adapter's
 * contents; getMore works out the next page from the number of items already shown and appends.
 * announcementListResponse keeps the last refresh result. Its totalCount decides whether more
 * pages exist, and while it is null nothing has loaded yet, which selects the no-network hint on
 * failure. EventBus events for updated or deleted announcements restart the refresh on the main
 * thread.
 */
package com.zalbevia.teacher.activity.announcement;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.announcement.AnnouncementListAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AnnouncementListResponse;
import com.zalbevia.teacher.response.vo.Announcement;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The teacher's announcements, newest first and paged. A tap opens the announcement; the header
 * button writes a new one. The list reloads after an announcement is created, changed or deleted.
 * Opened with BaseActivity.Start, so the page title comes from the module configuration.
 */
public class AnnouncementListActivity extends BaseActivity {

    /**
     * Shared by refresh and getMore; getMore's page arithmetic relies on each full page holding
     * exactly this many items.
     */
    private static final int PAGE_SIZE = 15;

    private PullListView pullListView;
    private AnnouncementListAdapter adapter;
    /**
     * Set only by refresh; getMore's responses are not kept, so the total from the last refresh is
     * the one compared against.
     */
    private AnnouncementListResponse announcementListResponse;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.AnnounceUpdateEvent event) {
        pullListView.startRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.AnnounceDeleteEvent event) {
        pullListView.startRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_announcement_list);
        addBackBtn();
        // title is the inherited field; if it is null or empty, the default announcement string is
        // used.
        setTitle(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.te_announcement));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText(Utils.getApp().getString(R.string.te_announcement_create));
        getRightTextView().setOnClickListener(v -> AnnouncementEditActivity.Start(mActivity));

        PullListViewUtils.InitPullListViewDefault(this,
                (pullListView = (PullListView) findViewById(R.id.announcement_list_pl)));
        pullListView.setRefreshListener(this::refresh);
        pullListView.setMoreListener(() -> {
            // Until a refresh succeeds there is no total, so loading more is refused and the
            // footer closes. Otherwise the shown count is compared with the total. Example: total
            // 20 with 15 shown calls getMore; with 20 shown there is no more.
            if (announcementListResponse == null || announcementListResponse.totalCount <= adapter.getCount()) {
                pullListView.setNoMore(true);
                pullListView.successMore();
            } else {
                getMore();
            }
        });
        adapter = new AnnouncementListAdapter(this, R.layout.te_item_announcement, new ArrayList<Announcement>());
        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener((parent, view, position, id) -> {
            // PullListView positions include header rows, so the header count is subtracted; taps
            // on header or footer rows give an out-of-range index and are ignored.
            int index = position - pullListView.getHeaderViewsCount();
            if (index >= 0 && index < adapter.getCount()) {
                AnnouncementDetailActivity.Start(mActivity, adapter.getItem(index));
            }
        });
        // Runs the refresh listener, and so refresh, with the pull indicator showing.
        pullListView.startRefresh();
    }

    private void refresh() {
        // Clears a hint left over from an earlier empty or failed load.
        hideHintView();
        networkManager.getAnnouncementList(1, PAGE_SIZE, new RequestListener<AnnouncementListResponse>() {
            @Override
            public void onSuccess(AnnouncementListResponse response) {
                pullListView.successRefresh();
                announcementListResponse = response;
                adapter.clear();
                if (response.organizationAnnouncements != null) {
                    adapter.addAll(response.organizationAnnouncements);
                }
                adapter.notifyDataSetChanged();
                // More pages stay enabled only while fewer items are shown than the total.
                pullListView.setNoMore(response.totalCount <= adapter.getCount());
                if (adapter.getCount() == 0) {
                    // An empty result shows a hint whose tap starts a new refresh.
                    showHintView(R.drawable.bg_noneanydata, v -> pullListView.startRefresh());
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                pullListView.failRefresh();
                networkManager.handleNetworkFailure(exception, error);
                // After at least one success, a failure keeps the old list and only reports the
                // error; the no-network hint appears only if nothing has ever loaded.
                if (announcementListResponse == null) {
                    showHintView(R.drawable.bg_nonenet, v -> refresh());
                }
            }
        });
    }

    private void getMore() {
        // Pages start at 1 and integer division is used: 15 shown asks for page 2, 30 shown for
        // page 3.
        int page = adapter.getCount() / PAGE_SIZE + 1;
        networkManager.getAnnouncementList(page, PAGE_SIZE, new RequestListener<AnnouncementListResponse>() {
            @Override
            public void onSuccess(AnnouncementListResponse response) {
                if (response.organizationAnnouncements != null) {
                    adapter.addAll(response.organizationAnnouncements);
                }
                adapter.notifyDataSetChanged();
                // successMore leaves noMore alone; the more listener checks the total again before
                // the next request.
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                networkManager.handleNetworkFailure(exception, error);
                pullListView.failMore();
            }
        });
    }
}
