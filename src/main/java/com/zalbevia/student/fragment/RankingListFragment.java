/*
 * Shows one ranking list, chosen by a RankingTag (scope and order) and a period, all read from the
 * fragment arguments. Successful results go into cacheMap under a key made from scope and order
 * only, so a view built while an entry exists shows it with no request. A RankingTimeEvent sets a
 * new period and reloads. Only pull-to-refresh is enabled, with no paging. The loading view covers
 * the list while a request runs, and the hint view takes its place when the list is empty or
 * loading fails.
 */
package com.zalbevia.student.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbevia.student.R;
import com.zalbevia.student.adapter.RankingListAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.RankingListResponse;
import com.zalbevia.student.response.vo.RankingCacheKey;
import com.zalbevia.student.response.vo.RankingTag;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class RankingListFragment extends BaseFragment {
    private PullListView pullListView;
    private RankingListAdapter rankingListAdapter;
    private RankingListResponse rankingListResponse;
    private AnimationDrawable loadingAnimationDrawable;
    private View hintView, loadingView;
    private ImageView hintImageView;
    private RankingTag rankingTag;
    /**
     * The arguments overwrite this in onActivityCreated, and RankingTimeEvent overwrites it later.
     */
    private int period = 1;
    /**
     * The key holds no period, so a response stored under one period is found again under another.
     */
    private Map<RankingCacheKey, RankingListResponse> cacheMap;

    /**
     * The event data is cast to int, so it must carry an Integer. showLoadingView also needs the
     * view to exist, so the event must not arrive before initView.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.RankingTimeEvent event) {
        showLoadingView();
        period = (int) event.getData();
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_rankinglist, null);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reading arguments here, after onCreateView, lets initView use getView(). The arguments
        // must be present or this throws.
        rankingTag = DataUtils.JsonStr2Obj(getArguments().getString("RANKING_TAG"), RankingTag.class);
        cacheMap = DataUtils.JsonStr2Obj(getArguments().getString("CACHE_MAP"), Map.class);
        // getInt gives 0 when "PERIOD" is missing.
        period = getArguments().getInt("PERIOD");
        initView(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View contentView) {
        pullListView = contentView.findViewById(R.id.pulllistview);
        pullListView = PullListViewUtils.InitPullListViewDefault(activity, pullListView, R.color.full_trans);
        rankingListAdapter = new RankingListAdapter(activity, R.layout.item_rankinglist, new ArrayList<>(), rankingTag.order);
        pullListView.setAdapter(rankingListAdapter);

        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refresh();
            }
        });
        // Only refresh is offered: the whole ranking comes back in one response.
        pullListView.setMoreEnable(false);
        hintView = contentView.findViewById(R.id.hintview);
        hintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pullListView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                showLoadingView();
                refresh();
            }
        });
        hintView.setBackgroundResource(R.drawable.bg_white_12);
        hintImageView = hintView.findViewById(R.id.hintview_image);
        loadingView = contentView.findViewById(R.id.loadingview);
        loadingView.setBackgroundResource(R.drawable.bg_white_12);

        //检查数据缓存
        RankingCacheKey key= new RankingCacheKey();
        key.scope = rankingTag.scope;
        key.order = rankingTag.order;
        // A new key instance finds the stored entry only if RankingCacheKey compares by its field
        // values.
        if(cacheMap.get(key)==null){
            //激活加载数据流程
            showLoadingView();
            refresh();
        }else{
            // A cache hit skips the request and the loading view. rankingListResponse stays null
            // in that case.
            rankingListAdapter.clear();
            rankingListAdapter.addAll(cacheMap.get(key).rankingLists);
            rankingListAdapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        getNetworkManager().getRankingList(period,rankingTag.scope,rankingTag.order, new RequestListener<RankingListResponse>() {
            @Override
            public void onSuccess(RankingListResponse data) {
                hideLoadingView();
                // A null or empty result shows the no-data image, is not cached, and leaves the
                // current rows in the adapter.
                if(data.rankingLists == null || data.rankingLists.isEmpty()) {
                    hintImageView.setImageResource(R.drawable.img_nonedata);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.bringToFront();
                }else{
                    RankingCacheKey key= new RankingCacheKey();
                    key.scope = rankingTag.scope;
                    key.order = rankingTag.order;
                    // The entry is written only here, so the map only gets responses that have
                    // rows.
                    cacheMap.put(key,data);
                    rankingListResponse = data;
                    pullListView.setVisibility(View.VISIBLE);
                    rankingListAdapter.clear();
                    rankingListAdapter.addAll(data.rankingLists);
                    rankingListAdapter.notifyDataSetChanged();
                    pullListView.successRefresh();
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable trx) {
                hideLoadingView();
                getNetworkManager().handleNetworkFailure(e, trx);
                pullListView.failRefresh();
                //没有任何数据缓存时进行提示
                if (rankingListResponse == null) {
                    pullListView.setVisibility(View.GONE);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.bringToFront();
                }
            }
        });
    }

    /**
     * The image in the loading view must hold an AnimationDrawable, or the cast fails.
     */
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        // 开启loading动画效果
        ImageView imageView = loadingView.findViewById(R.id.loadingview_image);
        loadingAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        loadingAnimationDrawable.start();
    }

    public void hideLoadingView() {
        // The null check means a hide with no show before it only hides the view.
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
            loadingAnimationDrawable = null;
        }
        loadingView.setVisibility(View.GONE);
    }
}
