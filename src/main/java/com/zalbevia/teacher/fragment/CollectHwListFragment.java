/*
 * Lists the user's collected homework with pull-to-refresh and paged loading, 15 items per page.
 * refresh fetches from offset 0 and replaces the list, while loadMore uses the current list size
 * as the offset and appends. A hint view covers an empty or failed first load, and tapping it
 * reloads with the loading overlay.
 */
package com.zalbevia.teacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.classhw.ClazzHwAdapter;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CollectHwListResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectHwListFragment extends BaseFragment {
    private SmartRefreshLayout clazzHwlistSrl;
    private RecyclerView clazzHwlistRv;
    private ClazzHwAdapter clazzHwAdapter;
    /**
     * The list is changed in place and notifyDataSetChanged is called after each change, so the
     * adapter and the click handler read the same data.
     */
    private List<ClassHomework> classHomeworkList = new ArrayList<>();
    /**
     * A reply with exactly this many items is taken to mean more may follow; a shorter one ends
     * paging.
     */
    private static final int HW_PAGE_SIZE = 15;
    private View hintView;
    /**
     * Hides the hint and reloads with the full loading overlay, not the pull-down header.
     */
    private final View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFragHintView(hintView);
            refresh(true);
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_clazz_hw_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs getView(), which is only set after onCreateView has returned.
        initView();
        refresh(true);
    }

    private void initView() {
        View view = getView();
        clazzHwlistSrl = (SmartRefreshLayout) view.findViewById(R.id.clazz_hwlist_srl);
        clazzHwlistRv = (RecyclerView) view.findViewById(R.id.clazz_hwlist_rv);
        hintView = view.findViewById(R.id.hintview);
        // the class list's filters (shared layout) do not apply to collected exercises
        view.findViewById(R.id.clazz_hwlist_filter_bar).setVisibility(View.GONE);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(clazzHwlistSrl, activity);
        clazzHwlistSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(false);
            }
        });
        clazzHwlistRv.setLayoutManager(new LinearLayoutManager(activity));
        clazzHwAdapter = new ClazzHwAdapter(R.layout.te_item_clazz_hw, classHomeworkList, false, false);
        clazzHwlistRv.setAdapter(clazzHwAdapter);
        clazzHwAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            // The adapter position indexes classHomeworkList directly.
            ClassHomework classHomework = classHomeworkList.get(position);
            ClassHomework.gotoClassHwPage(activity, classHomework);
        });
    }

    /**
     * isShowLoading is true for the first load and for reloads from the hint view; it is false for
     * pull-to-refresh, which must end through finishRefresh.
     */
    public void refresh(boolean isShowLoading) {
        if (isShowLoading) {
            showFragLoading("", STYLE_TRANSPARENT);
        }
        networkManager.getCollectHwList(HW_PAGE_SIZE, 0, new RequestListener<CollectHwListResponse>() {
            @Override
            public void onSuccess(CollectHwListResponse data) {
                if (isShowLoading) {
                    hideFragLoading();
                } else {
                    clazzHwlistSrl.finishRefresh();
                }
                // The list is cleared only on success, so a failed refresh keeps the items already
                // shown.
                classHomeworkList.clear();
                if (DataUtils.isListEmpty(data.classHwList)) {
                    showFragHintView(hintView, R.drawable.bg_noneexercises_0, "暂无收藏的练习", hintListener);
                } else {
                    classHomeworkList.addAll(data.classHwList);
                }
                clazzHwAdapter.notifyDataSetChanged();
                // Example: 15 items enable load-more; 9 or a null list disable it.
                clazzHwlistSrl.setEnableLoadMore(data.classHwList != null && data.classHwList.size() == HW_PAGE_SIZE);
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                if (isShowLoading) {
                    hideFragLoading();
                } else {
                    clazzHwlistSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(e, error);
                // The no-network hint appears only when nothing is on screen; otherwise the old
                // items stay visible.
                if (classHomeworkList.size() == 0) {
                    showFragHintView(hintView, R.drawable.bg_nonenet, hintListener);
                }
            }
        });
    }

    public void loadMore() {
        // After 30 items are loaded, 30 is sent as the offset for the next page.
        networkManager.getCollectHwList(HW_PAGE_SIZE, classHomeworkList.size(), new RequestListener<CollectHwListResponse>() {
            @Override
            public void onSuccess(CollectHwListResponse data) {
                clazzHwlistSrl.finishLoadMore();
                if (data.classHwList != null) {
                    classHomeworkList.addAll(data.classHwList);
                }
                clazzHwAdapter.notifyDataSetChanged();
                clazzHwlistSrl.setEnableLoadMore(data.classHwList != null && data.classHwList.size() == HW_PAGE_SIZE);
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                networkManager.handleNetworkFailure(e, error);
                // Passing false ends the footer's loading state as a failure.
                clazzHwlistSrl.finishLoadMore(false);
            }
        });
    }

}
