/*
 * Shows the notice tab: a header that sums up the latest organization announcement and student
 * credit change, above a pull-to-refresh list of news. loadNoticeHome is the one reload path, used
 * by pull-to-refresh, the notice events and the no-network retry. On success it binds the header
 * and reloads the first news page; on failure it shows the no-network hint only if no home
 * response was ever loaded. Unread counts are mirrored into BadgeManager under keys 6 and 103, and
 * opening either notice list consumes the matching badge.
 */
package com.zalbevia.student.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.NewsAdapter;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.NoticeListActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.student.response.NewsListResponse;
import com.zalbevia.student.response.NoticeHomeResponse;
import com.zalbevia.student.response.vo.News;
import com.zalbevia.view.pulllistview.PullListHelper;
import com.zalbevia.view.pulllistview.PullListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class NoticeFragment extends BaseFragment {


    private View headerView;
    private View orgNoticeContainer;
    private View studentNoticeContainer;

    private PullListView listView;
    private TextView orgNoticeMessage;
    private TextView orgNoticeNew;

    private TextView studentNoticeMessage;
    private TextView studentNoticeNew;

    private View hintView;
    private View loadingView;

    private NewsAdapter newsAdapter;
    /**
     * Holds the last successful home response; the failure path in loadNoticeHome checks it to
     * tell a first load from a failed refresh.
     */
    private NoticeHomeResponse homeResponse;
    /**
     * Kept from the first news page so load-more can compare totalCount with what the adapter
     * holds; loadMoreNews does not replace it.
     */
    private NewsListResponse newsListResponse;

    /**
     * Set in onAttach; bindHeader skips its badge updates while this is null.
     */
    private TabActivity tabActivity;

    /**
     * Both notice events reload the same way pull-to-refresh does, but show the full-screen
     * loading view first.
     */
    @Subscribe
    public void onEventMainThread(Events.NoticeRefreshEvent event) {
        showFragLoadingView(loadingView);
        loadNoticeHome();
    }

    @Subscribe
    public void onEventMainThread(Events.NoticeUpdateEvent event) {
        showFragLoadingView(loadingView);
        loadNoticeHome();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TabActivity, or this cast throws.
        tabActivity = (TabActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_notice, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initList must come first, because initHeader and initAdapter both call into listView.
        initList();

        initHeader();

        initAdapter();

        hintView = getView().findViewById(R.id.frag_hintview);
        loadingView = getView().findViewById(R.id.frag_loadingview);

        // The loading view starts visible, and whichever loadNoticeHome callback finishes hides
        // it.
        showFragLoadingView(loadingView);

    }

    private void initList() {

        listView = (PullListView) getView().findViewById(R.id.pulllistview);
        // The field takes whatever the helper returns, and all later calls use that instance.
        listView = PullListHelper.initialize(getActivity(), listView);

        listView.setMoreEnable(true);
        listView.setRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNoticeHome();
            }
        });
        listView.setMoreListener(new PullListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // More pages exist while totalCount is larger than the loaded item count, e.g. 40
                // against 30 loads another page. With no first-page response, or 30 against 30,
                // the list is marked as having no more and the load-more state ends at once.
                if (newsListResponse != null && newsListResponse.totalCount > newsAdapter.getCount()) {
                    loadMoreNews();
                } else {
                    listView.setNoMore(true);
                    showText("没有更多新闻了");
                    listView.loadMoreComplete();
                }
            }
        });

        // Asks for a refresh right away; the refresh listener set above is what reaches
        // loadNoticeHome.
        listView.autoRefresh();

    }

    private void initHeader() {

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_notice, null);
        // Hidden until loadNoticeHome succeeds and binds it.
        headerView.setVisibility(View.GONE);

        orgNoticeContainer = headerView.findViewById(R.id.header_orgnotice_container);
        orgNoticeMessage = (TextView) headerView.findViewById(R.id.header_orgnotice_message);
        orgNoticeNew = (TextView) headerView.findViewById(R.id.header_orgnotice_new);
        orgNoticeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgNoticeNew.setVisibility(View.GONE);
                // A tap clears the count label and consumes badge 6 before opening the list with
                // type 1; the student row does the same with badge 103 and type 2.
                BadgeManager.GetInstance().consumeExtraBadge((byte) 6, true);
                NoticeListActivity.Start(v.getContext(), 1);
            }
        });

        studentNoticeContainer = headerView.findViewById(R.id.header_studentnotice_container);
        studentNoticeMessage = (TextView) headerView.findViewById(R.id.header_studentnotice_message);
        studentNoticeNew = (TextView) headerView.findViewById(R.id.header_studentnotice_new);
        studentNoticeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentNoticeNew.setVisibility(View.GONE);
                BadgeManager.GetInstance().consumeExtraBadge((byte) 103, true);
                NoticeListActivity.Start(v.getContext(), 2);
            }
        });

        // Added as a non-selectable header, which shifts list positions by the header count.
        listView.addHeaderView(headerView, null, false);
    }

    private void initAdapter() {


        newsAdapter = new NewsAdapter(getActivity(), R.layout.item_newslist, new ArrayList<News>());
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include headers, so the header count is subtracted, e.g. position
                // 3 with one header is news item 2.
                News news = newsAdapter.getItem(position - listView.getHeaderViewsCount());
                LexueWebViewActivity.Start(getActivity(), news.webUrl, "");
            }
        });
    }

    private void bindHeader() {

        // With no home response held, the header keeps whatever it showed before.
        if (homeResponse != null) {

            if (homeResponse.organizationAnnouncement != null) {

                orgNoticeMessage.setText(homeResponse.organizationAnnouncement.title + ": " + homeResponse.organizationAnnouncement.message);
                // A positive unread count sets the badge data and shows the number; zero or less
                // consumes the badge and hides the label. A missing announcement does the same and
                // shows placeholder text instead of a message.
                if (homeResponse.unreadAnnouncementCount > 0) {
                    if (tabActivity != null) {
                        BadgeManager.GetInstance().setExtraBadgeData((byte) 6, homeResponse.unreadAnnouncementCount, true);
                    }
                    orgNoticeNew.setVisibility(View.VISIBLE);
                    orgNoticeNew.setText(homeResponse.unreadAnnouncementCount + "");
                } else {
                    if (tabActivity != null) {
                        BadgeManager.GetInstance().consumeExtraBadge((byte) 6, true);
                    }
                    orgNoticeNew.setVisibility(View.GONE);
                }
            } else {
                if (tabActivity != null) {
                    BadgeManager.GetInstance().consumeExtraBadge((byte) 6, true);
                }
                orgNoticeMessage.setText("暂无公告");
                orgNoticeNew.setVisibility(View.GONE);
            }


            if (homeResponse.studentCreditLog != null) {

                // Non-negative credit gets an explicit plus, e.g. 5 shows "+5"; negative credit
                // relies on the number's own minus sign, e.g. -3.
                if (homeResponse.studentCreditLog.credit >= 0) {
                    studentNoticeMessage.setText(homeResponse.studentCreditLog.message + ":  +" + homeResponse.studentCreditLog.credit);
                } else {
                    studentNoticeMessage.setText(homeResponse.studentCreditLog.message + ":  " + homeResponse.studentCreditLog.credit);
                }


                if (homeResponse.unreadStudentCreditLogCount > 0) {
                    if (tabActivity != null) {
                        BadgeManager.GetInstance().setExtraBadgeData((byte) 103, homeResponse.unreadStudentCreditLogCount, true);
                    }
                    studentNoticeNew.setVisibility(View.VISIBLE);
                    studentNoticeNew.setText(homeResponse.unreadStudentCreditLogCount + "");
                } else {
                    if (tabActivity != null) {
                        BadgeManager.GetInstance().consumeExtraBadge((byte) 103, true);
                    }
                    studentNoticeNew.setVisibility(View.GONE);
                }


            } else {
                if (tabActivity != null) {
                    BadgeManager.GetInstance().consumeExtraBadge((byte) 103, true);
                }
                studentNoticeMessage.setText("暂无积分变动");
                studentNoticeNew.setVisibility(View.GONE);
            }


        }

    }

    public void loadNoticeHome() {
        getNetworkManager().getNoticeHome(new ResponseCallback<NoticeHomeResponse>() {
            @Override
            public void onSuccess(NoticeHomeResponse response) {

                hideFragLoadingView(loadingView);

                // Stored before bindHeader, which reads this field rather than the parameter.
                homeResponse = response;

                bindHeader();
                headerView.setVisibility(View.VISIBLE);

                // The refresh spinner ends once the header is bound; news loads afterwards without
                // its own indicator.
                listView.refreshComplete();

                loadNews();
            }

            @Override
            public void onFailure(BaseException ex, Throwable err) {

                hideFragLoadingView(loadingView);
                listView.refreshFailed();

                getNetworkManager().handleError(ex, err);
                if (homeResponse == null)
                    showNoNetwork();
            }
        });
    }

    private void loadNews() {

        // Page 1 of 15 items replaces the adapter contents, so each refresh starts the list over.
        getNetworkManager().getNewsList(1, 15, new ResponseCallback<NewsListResponse>() {
            @Override
            public void onSuccess(NewsListResponse response) {
                newsListResponse = response;
                newsAdapter.clear();
                newsAdapter.addAll(response.newsList);
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException ex, Throwable err) {
                // On failure the news already in the adapter stays in place.
                getNetworkManager().handleError(ex, err);
            }
        });

    }

    private void loadMoreNews() {
        // The next page follows from the loaded count, e.g. 30 items gives page 3.
        int page = newsAdapter.getCount() / 15 + 1;
        getNetworkManager().getNewsList(page, 15, new ResponseCallback<NewsListResponse>() {
            @Override
            public void onSuccess(NewsListResponse response) {
                newsAdapter.addAll(response.newsList);
                newsAdapter.notifyDataSetChanged();
                listView.loadMoreComplete();
            }

            @Override
            public void onFailure(BaseException ex, Throwable err) {
                getNetworkManager().handleError(ex, err);
                // Failure leaves the adapter untouched and only ends the load-more state as
                // failed.
                listView.loadMoreFailed();
            }
        });

    }

    /**
     * Swaps the list for the hint; the retry restores the list and loading view and runs
     * loadNoticeHome again.
     */
    private void showNoNetwork() {
        hideFragLoadingView(loadingView);
        listView.setVisibility(View.GONE);
        showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragHintView(hintView);
                listView.setVisibility(View.VISIBLE);
                showFragLoadingView(loadingView);
                loadNoticeHome();
            }
        });
    }
}
