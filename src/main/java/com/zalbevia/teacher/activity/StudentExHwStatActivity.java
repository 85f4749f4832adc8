/*
 * Shows a paged, pull-to-refresh list of per-class exercise statistics for students. A refresh
 * loads page 1 and replaces the list. Load-more requests the next page until the adapter holds the
 * totalCount items reported by the last refresh response. An empty result, or a failure before any
 * data has loaded, shows a hint view; clicking it hides the hint and starts a new refresh.
 */
package com.zalbevia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.studenthw.ExHwStatAdapter;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.StudentExerciseStatResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentExHwStatActivity extends BaseActivity{


    /**
     * Number of items per page; it is also used to work out which page to request next.
     */
    private static final int PAGE_SIZE = 20;
    PullListView pullListView;
    List<Clazz> studentClasses = new ArrayList<>();
    ExHwStatAdapter hwStatisticsAdapter;
    /**
     * Last successful refresh response; it stays null until one arrives, which is how onFailure
     * tells a first-load failure from a later one.
     */
    StudentExerciseStatResponse exerciseStatResponse;

    View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideHintView();
            if(pullListView != null)pullListView.startRefresh();
        }
    };


    public static void Start(Activity activity){
        Intent intent = new Intent(activity,StudentExHwStatActivity.class);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_hw_statistics);
        initView();
    }

    private void initView() {
        initHeadView();
        initListView();
    }
    private void initHeadView(){

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id183));
    }

    private void initListView() {

        pullListView = (PullListView) findViewById(R.id.pulllistview);
        pullListView = PullListViewUtils.InitPullListViewDefault(this,pullListView);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refresh();
            }
        });
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // More rows are loaded only while the server total exceeds the rows shown;
                // otherwise a message appears, load-more is switched off and the pending load is
                // ended.
                if(exerciseStatResponse != null && exerciseStatResponse.totalCount>hwStatisticsAdapter.getCount()){
                    requestMoreData();
                }else{
                    showText(Utils.getApp().getString(R.string.te_string_id184));
                    pullListView.setMoreEnable(false);
                    pullListView.successMore();
                }

            }
        });
        hwStatisticsAdapter = new ExHwStatAdapter(this,R.layout.te_item_hw_stastistics,studentClasses);
        pullListView.setAdapter(hwStatisticsAdapter);
        pullListView.startRefresh();
    }



    private void refresh() {
        networkManager.getStudentExerciseStat(1, PAGE_SIZE, new RequestListener<StudentExerciseStatResponse>() {
            @Override
            public void onSuccess(StudentExerciseStatResponse response) {
                // A null or empty class list keeps the previous rows and response and shows the
                // no-data hint instead.
                if(response.clazzList != null && response.clazzList.size()>0){
                    exerciseStatResponse = response;
                    hwStatisticsAdapter.clear();
                    hwStatisticsAdapter.addAll(response.clazzList);
                    hwStatisticsAdapter.notifyDataSetChanged();
                }else{
                    showHintView(R.drawable.img_nonedata,hintListener);
                }
                pullListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException error,Throwable throwable) {
                networkManager.handleNetworkFailure(error,throwable);
                // Shows the no-network hint only when nothing has loaded yet, so existing rows
                // stay visible after a failed refresh.
                if(exerciseStatResponse==null){
                    showHintView(R.drawable.bg_nonenet,hintListener);
                }
                pullListView.failRefresh();
            }
        });
    }

    private void requestMoreData() {
        // Works out the next page from the rows held: with 40 rows, 40/20 + 1 asks for page 3.
        int pageNo = (hwStatisticsAdapter.getCount()/PAGE_SIZE)+1;
        networkManager.getStudentExerciseStat(pageNo, PAGE_SIZE, new RequestListener<StudentExerciseStatResponse>() {
            @Override
            public void onSuccess(StudentExerciseStatResponse response) {
                // Appends the rows without checking the list; the load-more check relies on
                // totalCount from the last refresh, not on this response.
                hwStatisticsAdapter.addAll(response.clazzList);
                hwStatisticsAdapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException error,Throwable throwable) {
                networkManager.handleNetworkFailure(error,throwable);
                pullListView.failMore();
            }
        });
    }
}
