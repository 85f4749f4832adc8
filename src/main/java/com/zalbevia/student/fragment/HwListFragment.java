/*
 * Shows a paged list of one student's homework, either unfinished (hwType 1) or finished (hwType
 * 2), for the class held in classId. The host must call setData and setClassId before the view is
 * built, because initView passes hwType to the adapter and then calls refresh at once, which reads
 * both. refresh requests page 1 and replaces the adapter rows. The load-more listener works out
 * the next page from the adapter count and appends to it. studentHwResponse holds the latest
 * first-page result, which decides whether more pages exist and whether a failure shows the
 * no-network hint, and a HwUpdateEvent on the main thread restarts the pull refresh.
 */
package com.zalbevia.student.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.adapter.hw.HwListAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentHwResponse;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HwListFragment extends BaseFragment {
    private NetworkManager networkManager;

    /**
     * Used as the size of every request and as the divisor that turns the loaded item count into
     * the next page number.
     */
    private static final int HW_PAGE_SIZE = 15;

    /**
     * refresh sends no request for any value other than 1 or 2, while loadMoreStudentHwData treats
     * every value other than 1 as finished homework.
     */
    private int hwType; // 作业类型：1：未完成作业 2：已完成作业

    private HwListAdapter hwListAdapter;
    /**
     * Stays null until the first successful refresh, and is replaced only by later refreshes,
     * never by load-more results.
     */
    private StudentHwResponse studentHwResponse; // 作业列表数据
    private AnimationDrawable loadingAnimationDrawable;
    private PullListView pullListView;
    private View hintView, loadingView;
    private ImageView hintImageView;
    /**
     * Passed as it is to both list requests, with no check for null.
     */
    public Integer classId;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        // The event can arrive before onCreateView has built the list, so the list is refreshed
        // only once it exists.
        if (pullListView != null) {
            // 刷新
            pullListView.startRefresh();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkManager = NetworkManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_hwlist, null);
        initView(contentView);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View contentView) {
        // 配置作业数据列表
        pullListView = contentView.findViewById(R.id.pulllistview);
        // The helper returns the configured list, which replaces the reference just found.
        pullListView = PullListViewUtils.InitPullListViewDefault(activity, pullListView, R.color.full_trans);
        // hwType is read here, so setData must already have been called.
        hwListAdapter = new HwListAdapter(activity, R.layout.item_studenthw_list, new ArrayList<>(), hwType);
        // This header counts as a list row, so click positions are one higher than adapter
        // indexes.
        pullListView.addHeaderView(CommonUtils.GetListViewDivider(getContext(), 12, R.color.full_trans));
        pullListView.setAdapter(hwListAdapter);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refresh();
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(ViewUtils.isFastClick(1000)){
                    return;
                }
                // Position 1 maps to adapter item 0, and a tap on the header (position 0) gives -1
                // and is ignored.
                int actualPosition = position - pullListView.getHeaderViewsCount();
                if (actualPosition >= 0 && actualPosition < hwListAdapter.getCount()) {
                    StudentHomework homework = hwListAdapter.getItem(actualPosition);
                    HwJumpCoverActivity.Start(activity, homework.id);
                }
            }
        });

        // 加载更多作业
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // 若作业总数大于当前作业列表个数
                if (studentHwResponse != null && studentHwResponse.totalCount > hwListAdapter.getCount()) {
                    loadMoreStudentHwData(hwType);
                } else {
                    pullListView.setNoMore(true);
                    Toast.makeText(getContext(), Utils.getApp().getString(R.string.st_string_id890), Toast.LENGTH_SHORT).show();
                    pullListView.successMore();
                }
            }
        });

        hintView = contentView.findViewById(R.id.hintview);
        hintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the hint brings the list back and reloads it from page 1 under the
                // loading view.
                pullListView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                showLoadingView();
                refresh();
            }
        });
        hintImageView = hintView.findViewById(R.id.hintview_image);
        loadingView = contentView.findViewById(R.id.loadingview);

        //激活加载数据流程
        showLoadingView();
        // The first load starts as soon as the view is built, with no wait for user action.
        refresh();
    }

    public void setData(int type) {
        this.hwType = type;
    }

    public void setClassId(Integer classId){
        this.classId = classId;
    }

    /**
     * Always fetches page 1. Its success path clears the adapter first, so a list that has become
     * empty also drops its old rows.
     */
    public void refresh() {
        if(hwType == 1) { // 未完成作业
            networkManager.getUnfinishedHomeworkList(classId, 1, HW_PAGE_SIZE, new RequestListener<StudentHwResponse>() {
                @Override
                public void onSuccess(StudentHwResponse data) {
                    hideLoadingView();
                    studentHwResponse = data;
                    hwListAdapter.clear();
                    if (data.homeworkList.size() == 0) {
                        // An empty first page shows a hint whose image depends on hwType, and no
                        // click listener is given for it.
                        showFragHintView(hintView, R.drawable.bg_nonework_2, null);
                    } else {
                        hintView.setVisibility(View.GONE);
                        hwListAdapter.addAll(data.homeworkList);
                        hwListAdapter.notifyDataSetChanged();
                    }
                    pullListView.successRefresh();
                }

                @Override
                public void onFailure(BaseException e, Throwable trx) {
                    hideLoadingView();
                    networkManager.handleNetworkFailure(e, trx);
                    pullListView.failRefresh();
                    // After an earlier success the old rows stay on screen. The no-network hint
                    // appears only if nothing has loaded yet.
                    if (studentHwResponse == null) {
                        showNoNetwork(1);
                    }
                }
            });
        } else if(hwType == 2) { // 已完成作业
            networkManager.getFinishedHomeworkList(classId, 1, HW_PAGE_SIZE, new RequestListener<StudentHwResponse>() {
                @Override
                public void onSuccess(StudentHwResponse data) {
                    hideLoadingView();
                    studentHwResponse = data;
                    hwListAdapter.clear();
                    if (data.homeworkList.size() == 0) {
                        showFragHintView(hintView, R.drawable.bg_nonework_1, null);
                    } else {
                        hintView.setVisibility(View.GONE);
                        hwListAdapter.addAll(data.homeworkList);
                        hwListAdapter.notifyDataSetChanged();
                    }
                    pullListView.successRefresh();
                }

                @Override
                public void onFailure(BaseException e, Throwable trx) {
                    hideLoadingView();
                    networkManager.handleNetworkFailure(e, trx);
                    pullListView.failRefresh();
                    if (studentHwResponse == null) {
                        showNoNetwork(2);
                    }
                }
            });
        }
    }

    public void loadMoreStudentHwData(int type){
        if(type == 1) { // 未完成作业
            // Integer division gives the page after the rows already loaded: 15 items give page 2
            // and 30 give page 3.
            int page = hwListAdapter.getCount() / HW_PAGE_SIZE + 1;
            networkManager.getUnfinishedHomeworkList(classId, page, HW_PAGE_SIZE, new RequestListener<StudentHwResponse>() {
                @Override
                public void onSuccess(StudentHwResponse data) {
                    // Results are appended without clearing. studentHwResponse is not updated, so
                    // the next requestMore compares against the totalCount from the last refresh.
                    hwListAdapter.addAll(data.homeworkList);
                    hwListAdapter.notifyDataSetChanged();
                    pullListView.successMore();
                }

                @Override
                public void onFailure(BaseException e, Throwable trx) {
                    networkManager.handleNetworkFailure(e, trx);
                    pullListView.failMore();
                }
            });
        } else { // 已完成作业
            int page = hwListAdapter.getCount() / HW_PAGE_SIZE + 1;
            networkManager.getFinishedHomeworkList(classId, page, HW_PAGE_SIZE, new RequestListener<StudentHwResponse>() {
                @Override
                public void onSuccess(StudentHwResponse data) {
                    hwListAdapter.addAll(data.homeworkList);
                    hwListAdapter.notifyDataSetChanged();
                    pullListView.successMore();
                }

                @Override
                public void onFailure(BaseException e, Throwable trx) {
                    networkManager.handleNetworkFailure(e, trx);
                    pullListView.failMore();
                }
            });
        }
    }

    /**
     * The image in the loading view must hold an AnimationDrawable, or the cast fails.
     * bringToFront puts the loading view above the list and the hint.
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
        // The null check means a hide with no show before it only hides the view, and a second
        // hide does nothing.
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
            loadingAnimationDrawable = null;
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败提示
     */
    private void showNoNetwork(int type) {
        // Both branches do the same thing. The retry click calls refresh, which uses the current
        // hwType, not this type argument.
        if(type==2){
            // 已完成作业
            hideLoadingView();
            showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingView();
                    refresh();
                }
            });
        }else {
            // 未完成作业
            hideLoadingView();
            showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingView();
                    refresh();
                }
            });
        }

    }
}
