/*
 * Shows the teacher's classes in a pull-to-refresh list and, when a class is tapped, loads that
 * class's group user info into the teacher manager. onResume calls startRefresh on the list, and
 * the list's refresh listener calls getClassListData, which replaces the adapter contents or shows
 * an empty-class hint. A failed fetch shows a tappable no-network hint only while
 * classListResponse is still null. Tapping that hint hides it and starts another refresh.
 */
package com.zalbevia.teacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.clazz.MyClassAdapter;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.RCClassListResponse;
import com.zalbevia.teacher.response.RCUserInfoResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

/**
 * 我的班级fragment
 */
public class MyClassFragment extends BaseFragment {
    private final String TAG = "MyClassFragment";

    private PullListView classListView;
    /**
     * Holds the last response passed to onSuccess. It is assigned even when that response is null,
     * and onFailure reads it to decide whether to show the no-network hint.
     */
    private RCClassListResponse classListResponse;
    private MyClassAdapter myClassAdapter;
    private View hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.te_frag_myclass, null);
        return view;
    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hintView = getView().findViewById(R.id.frag_myclass_hintview);
        classListView = (PullListView) getView().findViewById(R.id.pulllistview);
        PullListViewUtils.InitPullListViewDefault(activity, classListView);
        // The header divider shifts adapter positions by one. The click handler corrects for this
        // with getHeaderViewsCount, and passing false for selectable keeps the divider from acting
        // as a class row.
        classListView.addHeaderView(CommonUtils.GetListViewDivider(activity), null, false);
        classListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                getClassListData();
            }
        });
        // Load-more is off because a single request returns the whole class list.
        classListView.setMoreEnable(false);
        myClassAdapter = new MyClassAdapter(activity, R.layout.te_item_myclasslist, new ArrayList<Clazz>());
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an adapter index. With the single divider header,
                // tapping the first class gives position 1, and 1 - 1 = 0 picks item 0.
                Clazz clazz = myClassAdapter.getItem(position - classListView.getHeaderViewsCount());
                MyClassFragment.this.networkManager.getRCGroupUserInfo(clazz.id, new RequestListener<RCUserInfoResponse>() {
                    @Override
                    public void onSuccess(RCUserInfoResponse response) {
                        // Clears the manager's stored user info before updating it from this
                        // class's response.
                        teacherManager.clearRCUserInfo();
                        teacherManager.updateRCUserInfo(response);
                    }

                    @Override
                    public void onFailure(BaseException exp, Throwable throwable) {
                        networkManager.handleNetworkFailure(exp, throwable);
                    }
                });

            }
        });
        classListView.setAdapter(myClassAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        classListView.startRefresh();
    }

    private void getClassListData() {
        networkManager.getRCClassList(new RequestListener<RCClassListResponse>() {
            @Override
            public void onSuccess(RCClassListResponse response) {
                // The refresh state is closed before the result is inspected, so the pull header
                // stops spinning whether the list is empty or not.
                classListView.successRefresh();
                classListResponse = response;
                // Clearing first makes a refresh replace the rows instead of appending to them. In
                // the empty case it also leaves no stale rows behind the hint.
                myClassAdapter.clear();
                // A null response, a null class list and an empty class list all lead to the same
                // no-class image. No click listener is passed, so this hint does not retry.
                if (response == null || response.clazzList == null || response.clazzList.isEmpty()) {
                    showFragHintView(hintView, R.drawable.img_no_class, null);
                } else {
                    hideFragHintView(hintView);
                    myClassAdapter.addAll(response.clazzList);
                }
            }

            @Override
            public void onFailure(BaseException exp, Throwable throwable) {
                networkManager.handleNetworkFailure(exp, throwable);
                classListView.failRefresh();

                // The no-network view shows only while no list has loaded.
                if (classListResponse == null) {
                    showFailView();
                }
            }
        });
    }

    /**
     * The retry hint hides itself before refreshing, so a repeated failure can show it again
     * through onFailure.
     */
    private void showFailView() {
        showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFragHintView(hintView);
                classListView.startRefresh();
            }
        });
    }
}
