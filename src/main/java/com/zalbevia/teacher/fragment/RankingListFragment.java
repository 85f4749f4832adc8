/*
 * Shows one ranking list, chosen by the scope and order in the RANKING_TAG argument, for the
 * period in the PERIOD argument. Responses are kept in a map keyed by scope and order, which
 * arrives as CACHE_MAP JSON. At start, a cached response fills the list directly; otherwise the
 * loading animation runs and refresh fetches from the network. Only scope 1 pages: refresh asks
 * for page 1 of 15 rows, and more pages load while the cached classCount exceeds the loaded rows.
 * Other scopes send null page and size and keep load-more off. A RankingTimeEvent switches the
 * period and refetches, and the hint view reports no data or no network and retries on tap.
 */
package com.zalbevia.teacher.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.ranking.RankingListAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.RankingListResponse;
import com.zalbevia.teacher.response.vo.RankingCacheKey;
import com.zalbevia.teacher.response.vo.RankingTag;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class RankingListFragment extends BaseFragment {
    private final static int CLASS_PAGE_SIZE = 15;
    /**
     * Starts at 1 but is overwritten from the PERIOD argument in onActivityCreated and by each
     * RankingTimeEvent.
     */
    private Byte period = (byte) 1;
    private RankingTag rankingTag;
    private PullListView pullListView;
    private RankingListAdapter rankingListAdapter;
    private RankingListResponse rankingListResponse;
    private View loadingView;
    private ImageView hintImageView;
    private View hintView;
    private AnimationDrawable loadingAnimationDrawable;
    /**
     * Keyed by scope and order only, so a cached entry is reused at start whatever its period.
     */
    private Map<RankingCacheKey, RankingListResponse> cacheMap;

    @Subscribe
    public void onEventMainThread(EventConsts.RankingTimeEvent event) {
        // The loading animation starts before the new period is read, so it covers the list until
        // refresh's callback hides it. The event data is cast straight to Byte.
        showLoadingView();
        period = (Byte) event.getData();
        refresh();
    }

    public RankingListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.te_frag_rankinglist, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments holding RANKING_TAG and CACHE_MAP as JSON strings. Bundle.getByte
        // returns 0 when PERIOD is absent.
        rankingTag = DataUtils.JsonStr2Obj(getArguments().getString("RANKING_TAG"), RankingTag.class);
        cacheMap = DataUtils.JsonStr2Obj(getArguments().getString("CACHE_MAP"), Map.class);
        period = getArguments().getByte("PERIOD");
        initView(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View view) {
        pullListView = (PullListView) view.findViewById(R.id.pulllistview);
        // Keeps the view returned by the init helper, so later calls act on whatever it hands
        // back.
        pullListView = PullListViewUtils.InitPullListViewDefault(activity, pullListView);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refresh();
            }
        });
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                RankingCacheKey key = new RankingCacheKey();
                key.scope = rankingTag.scope;
                key.order = rankingTag.order;
                // More loads only for scope 1 with a cached total. For example, with classCount 40
                // and 30 rows loaded, getMoreData runs; once 40 rows are loaded, paging shuts off.
                if (rankingTag.scope == 1 && cacheMap.get(key) != null && cacheMap.get(key).classCount > rankingListAdapter.getCount()) {
                    getMoreData();
                } else {
                    // Paging is switched off until the next refresh once the total is reached, and the pending
                    // "more" state is closed.
                    pullListView.setMoreEnable(false);
                    pullListView.successMore();
                }
            }
        });
        // Sets the initial paging state; refresh sets it again the same way after each successful
        // load.
        if (rankingTag.scope == 1) {
            pullListView.setMoreEnable(true);
        } else {
            pullListView.setMoreEnable(false);
        }
        rankingListAdapter = new RankingListAdapter(activity, R.layout.te_item_rankinglist, new ArrayList<>(), rankingTag.order);
        pullListView.setAdapter(rankingListAdapter);
        hintView = view.findViewById(R.id.hintview);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullListView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                showLoadingView();
                refresh();
            }
        });
        hintImageView = (ImageView) hintView.findViewById(R.id.hintview_image);
        loadingView = view.findViewById(R.id.loadingview);

        RankingCacheKey key = new RankingCacheKey();
        key.scope = rankingTag.scope;
        key.order = rankingTag.order;
        // With no cached response, the fragment goes to the network. Otherwise the cached rows are
        // shown without a request, and rankingListResponse stays null.
        if (cacheMap.get(key) == null) {
            showLoadingView();
            refresh();
        } else {
            rankingListAdapter.clear();
            rankingListAdapter.addAll(cacheMap.get(key).rankingLists);
            rankingListAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Scope 1 requests page 1 with CLASS_PAGE_SIZE rows. Every other scope sends null page and
     * size.
     */
    public void refresh() {
        Integer page = null;
        Integer pageSize = null;
        if (rankingTag.scope == 1) {
            page = 1;
            pageSize = CLASS_PAGE_SIZE;
        }
        networkManager.getRankingList(period, rankingTag.scope, rankingTag.order,
                page, pageSize, new RequestListener<RankingListResponse>() {
            @Override
            public void onSuccess(RankingListResponse response) {
                hideLoadingView();
                // An empty or null ranking list shows the no-data image and returns before the
                // cache, adapter or list refresh state are touched.
                if (response.rankingLists == null || response.rankingLists.size() == 0) {
                    hintImageView.setImageResource(R.drawable.img_nonedata);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.bringToFront();
                    return;
                }
                //更新内存缓存
                RankingCacheKey key = new RankingCacheKey();
                key.scope = rankingTag.scope;
                key.order = rankingTag.order;
                // Only first-page responses are cached, so the classCount used by requestMore
                // comes from the latest refresh.
                cacheMap.put(key, response);

                rankingListResponse = response;
                pullListView.setVisibility(View.VISIBLE);
                rankingListAdapter.clear();
                rankingListAdapter.addAll(response.rankingLists);
                rankingListAdapter.notifyDataSetChanged();
                pullListView.successRefresh();
                // Turns paging back on for scope 1, since requestMore switches it off once the
                // total is reached.
                pullListView.setMoreEnable(rankingTag.scope == 1);
            }

            @Override
            public void onFailure(BaseException exp, Throwable throwable) {
                hideLoadingView();
                networkManager.handleNetworkFailure(exp, throwable);
                pullListView.failRefresh();

                //给出错误时时给出提示页。
                if (rankingListResponse == null) {
                    pullListView.setVisibility(View.GONE);
                    hintImageView.setImageResource(R.drawable.bg_nonenet);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.bringToFront();
                }
            }
        });
    }

    public void getMoreData() {
        Integer page = null;
        Integer pageSize = null;
        if (rankingTag.scope == 1) {
            pageSize = CLASS_PAGE_SIZE;
            // The next page comes from the loaded row count with integer division. With 15 rows,
            // 15/15 + 1 = 2; with 20 rows, the result is still 2.
            page = rankingListAdapter.getCount() / pageSize + 1;
        }
        networkManager.getRankingList(period, rankingTag.scope, rankingTag.order,
                page, pageSize, new RequestListener<RankingListResponse>() {
            @Override
            public void onSuccess(RankingListResponse response) {
                // Appends to the adapter without updating cacheMap.
                rankingListAdapter.addAll(response.rankingLists);
                rankingListAdapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException exp, Throwable throwable) {
                networkManager.handleNetworkFailure(exp, throwable);
                pullListView.failMore();
            }
        });
    }


    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        ImageView contentImageView = (ImageView) loadingView.findViewById(R.id.loadingview_image);
        // Assumes the loading image's drawable is an AnimationDrawable. The reference is kept so
        // hideLoadingView can stop it.
        loadingAnimationDrawable = (AnimationDrawable) contentImageView.getDrawable();
        loadingAnimationDrawable.start();
    }

    public void hideLoadingView() {
        // The null check lets hideLoadingView run even when no animation was started. Clearing the
        // field makes a second call skip the stop.
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
            loadingAnimationDrawable = null;
        }
        loadingView.setVisibility(View.GONE);
    }

}
