/*
 * Shows a pull-to-refresh, paged list of homework briefs for one show type, and opens a brief's
 * detail page in a web view when its row is tapped. onAttach keeps the host activity. onCreateView
 * then calls initData, which reads the show type and takes the activity's network manager.
 * onActivityCreated calls initView, which wires the listeners and starts the first request.
 * Refresh always reloads page 1 and replaces the rows, while pulling up appends the next page.
 * Whether more pages remain is decided by comparing the adapter's row count with the total from
 * the last non-empty refresh.
 */
package com.zalbevia.student.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.adapter.ShowListAdapter;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ShowListResponse;
import com.zalbevia.student.response.vo.StudentHomeworkBrief;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

public class ShowListFragment extends BaseFragment {

    /**
     * Used as the page length for both refresh and load-more, and also to derive which page to
     * request next.
     */
    private final static int PAGE_SIZE = 20; //默认加载条数

    private View loadingView;  //加载视图
    private View hintView;  //状态视图

    private NetworkManager networkManager;

    private PullListView showListView; //列表视图
    private ShowListAdapter showListAdapter; //列表适配器
    /**
     * Set only by a refresh that returned at least one record; its totalCount is what requestMore
     * compares against the number of loaded rows.
     */
    private ShowListResponse showListResponse;

    private BaseActivity activity;

    /**
     * Parsed once from the SHOW_TYPE argument and sent with every list request.
     */
    private byte showType;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, because initData later reads the network manager from
        // this reference.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vInflate = inflater.inflate(R.layout.frag_show_list, null);
        // Runs before initView, so showType and networkManager are set before the first request is
        // made.
        initData();
        return vInflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initData() {
        String strShowType = getArguments().getString("SHOW_TYPE"); //接收展示类型
        // The argument must be a decimal string within byte range, for example "2" gives 2; any
        // other text makes parseByte throw.
        showType = Byte.parseByte(strShowType);
        this.networkManager = this.activity.getNetworkManager();
    }


    private void initView() {
        loadingView = getView().findViewById(R.id.frag_loadingview);
        hintView = getView().findViewById(R.id.hintview);
        this.showListView = (PullListView) getView().findViewById(R.id.pulllistview);
        PullListViewUtils.InitPullListViewDefault(activity, showListView); //初始化列表

        showListAdapter = new ShowListAdapter(activity, R.layout.item_showlist, new ArrayList<>());
        showListView.setAdapter(showListAdapter); //配置适配器

        // 下拉刷新监听
        showListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                getData();//刷新数据
            }
        });

        // 上拉加载更多监听
        showListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // Once every record is loaded, for example total 40 with 40 rows, no request is
                // sent; the list is marked as having no more, and successMore still ends its
                // loading state.
                if (showListResponse.totalCount <= showListAdapter.getCount()) {
                    showListView.setNoMore(true);
                    showText(Utils.getApp().getString(R.string.st_string_id105));
                    showListView.successMore();
                } else {
                    loadMore();
                }
            }
        });

        showListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions count header views, so the header count is subtracted to get the
                // adapter index; taps on headers or footers fall outside the range check and are
                // ignored.
                position -= showListView.getHeaderViewsCount();

                if (position >= 0 && position < showListAdapter.getCount()) {
                    StudentHomeworkBrief studentHomeworkBrief = showListAdapter.getItem(position);
                    if (studentHomeworkBrief.detailPageUrl != null) {
                        LexueWebViewActivity.Start(view.getContext(), studentHomeworkBrief.detailPageUrl, Utils.getApp().getString(R.string.st_string_id201));
                    } else {
                        showText(Utils.getApp().getString(R.string.st_string_id460));
                    }
                }
            }
        });

        // The loading view is shown before the first request; both callbacks hide it.
        showFragLoadingView(loadingView);
        this.getData();

    }

    //获取数据
    private void getData() {
        this.networkManager.getShowList(1, PAGE_SIZE, showType, new RequestListener<ShowListResponse>() {
            @Override
            public void onSuccess(ShowListResponse response) {

                hideFragLoadingView(loadingView);

                // An empty result shows the empty hint and returns early, leaving the earlier rows
                // and showListResponse unchanged.
                if (response == null || response.totalCount == 0) {
                    showEmptyView();
                    return;
                }
                showListResponse = response; //成功

                // Clearing before addAll makes a refresh replace the old rows instead of adding to
                // them.
                showListAdapter.clear();
                showListView.successRefresh();
                showListAdapter.addAll(response.homeworkList);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                networkManager.handleNetworkFailure(exception, throwable);//异常拦截器统一拦截异常

                hideFragLoadingView(loadingView); //不可见状态
                showListView.failRefresh(); //刷新失败
                showFailView(); // 显示失败页面
            }
        });
    }

    //加载更多
    private void loadMore() {
        // The next page number comes from the row count; for example, 40 rows gives 40 / 20 + 1 =
        // page 3.
        int page = showListAdapter.getCount() / PAGE_SIZE + 1;
        networkManager.getShowList(page, PAGE_SIZE, showType, new RequestListener<ShowListResponse>() {
            @Override
            public void onSuccess(ShowListResponse response) {
                // New records are appended to the rows already shown.
                showListView.successMore();
                showListAdapter.addAll(response.homeworkList);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                networkManager.handleNetworkFailure(exception, throwable); //拦截
                showListView.failMore(); // 加载更多失败
            }
        });
    }

    //请求失败显示视图
    private void showFailView() {
        // Tapping the hint hides it, shows the loading view again and repeats the page-1 request.
        showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragHintView(hintView);
                showFragLoadingView(loadingView);
                getData();
            }
        });
    }

    //空视图
    private void showEmptyView() {
        // Same retry behaviour as the failure view, but shown with the no-data image.
        showFragHintView(hintView, R.drawable.img_nonedata, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragHintView(hintView);
                showFragLoadingView(loadingView);
                getData();
            }
        });

    }

}
