/*
 * Lists the student's exercises for one category in a pull-to-refresh list. The category is parsed
 * from the "HW_TYPE" argument. A refresh requests page 1 and replaces the adapter contents.
 * Loading more requests the page after the rows already shown, and stops once the adapter holds
 * the server's total count. An empty result brings a hint view to the front, and a failure with
 * nothing loaded brings a retry view. Check mode adds a footer and switches the adapter's check
 * state; successDelete reloads from page 1.
 */
package com.zalbevia.student.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.adapter.ExerciseListAdapter;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentHwResponse;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

public class ExerciseListFragment extends Fragment {
    /**
     * Shared by refresh and load-more, and the next-page number is computed from it, so changing
     * it changes which rows each page returns.
     */
    private static final int HW_PAGE_SIZE = 15;

    private BaseActivity activity;
    private HomeworkManager homeworkManager;
    private NetworkManager networkManager;

    private PullListView pullListView;
    private View hintView, failView, loadingView;

    private StudentHwResponse studentHwResponse;
    private byte category;

    private ExerciseListAdapter exerciseListAdapter;

    View footerView;

    public ExerciseListFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_exercise_list, null);
        initData();
        initView(view);
        return view;
    }

    private void initData(){
        // The argument must be a decimal string in -128..127; parseByte throws
        // NumberFormatException for null or out-of-range text, and missing arguments throw
        // NullPointerException.
        category = Byte.parseByte(getArguments().getString("HW_TYPE"));
        homeworkManager = HomeworkManager.GetInstance(activity);
        networkManager = activity.getNetworkManager();
    }

    private void initView(View view) {
        pullListView = (PullListView) view.findViewById(R.id.pullistview);
        hintView = view.findViewById(R.id.hintview);
        failView = view.findViewById(R.id.failview);
        loadingView = view.findViewById(R.id.loadingview);
        footerView = LayoutInflater.from(activity).inflate(R.layout.item_exercise_list_footer, null);

        PullListViewUtils.InitPullListViewDefault(activity, pullListView);

        exerciseListAdapter = new ExerciseListAdapter(activity, R.layout.item_exercise, new ArrayList<StudentHomework>(), this);
        pullListView.setAdapter(exerciseListAdapter);


        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refreshExerciseData();
            }
        });

        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // Example: with totalCount 40, 30 rows loads more, while 40 rows shows the no-more
                // message, marks the list as exhausted and ends the pending load-more state.
                if (studentHwResponse != null && studentHwResponse.totalCount > exerciseListAdapter.getCount()){
                    loadMoreStudentHwData();
                }else{
                    activity.showText(Utils.getApp().getString(R.string.st_string_id890));
                    pullListView.setNoMore(true);
                    pullListView.successMore();
                }
            }
        });

        // The loading view is hidden in both the success and failure callbacks of the request.
        activity.showLoadingView(loadingView);
        refreshExerciseData();
    }

    /** 刷新数据 **/
    private void refreshExerciseData() {
        networkManager.getExerciseList(1, HW_PAGE_SIZE, category, new RequestListener<StudentHwResponse>() {
            @Override
            public void onSuccess(StudentHwResponse response) {
                activity.hideLoadingView(loadingView);
                studentHwResponse = response;
                // Clearing first makes a refresh replace the rows instead of appending, including
                // when the new list is empty.
                exerciseListAdapter.clear();

                if(response.homeworkList.size() == 0){
                    showNoWork();
                }else{
                    hintView.setVisibility(View.GONE);
                    exerciseListAdapter.addAll(response.homeworkList);
                    exerciseListAdapter.notifyDataSetChanged();
                }

                pullListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                activity.hideLoadingView(loadingView);
                networkManager.handleNetworkFailure(e, throwable);
                pullListView.failRefresh();

                // The retry view appears only if nothing has ever loaded, so a failed refresh
                // keeps any rows already shown.
                if(studentHwResponse == null || studentHwResponse.homeworkList.size() == 0){
                    showFailView();
                }
            }
        });
    }

    private void loadMoreStudentHwData() {
        // Example: 30 rows with 15 per page give page 30/15+1 = 3.
        final int currentRequestPage = (exerciseListAdapter.getCount() / HW_PAGE_SIZE) + 1;
        networkManager.getExerciseList(currentRequestPage, HW_PAGE_SIZE, category, new RequestListener<StudentHwResponse>() {
            @Override
            public void onSuccess(StudentHwResponse response) {
                exerciseListAdapter.addAll(response.homeworkList);
                exerciseListAdapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
                pullListView.failMore();
            }
        });
    }

    public void gotoHwCover(StudentHomework studentHomework){
        HwJumpCoverActivity.Start(activity, studentHomework.id);
    }

    /**
     * The adapter is created in onCreateView, so this and hideCheck need the view to exist first.
     */
    public void check(){
        if (pullListView != null && footerView != null) {
            pullListView.addFooterView(footerView);
        }
        exerciseListAdapter.showCheck();
    }

    public void hideCheck(){
        if (pullListView != null && footerView != null) {
            pullListView.removeFooterView(footerView);
        }
        exerciseListAdapter.hideCheck();
    }


    public void successDelete() {
        refreshExerciseData();
    }


    //无作业提示
    private void showNoWork(){
        hintView.setVisibility(View.VISIBLE);
        hintView.bringToFront();
        // The empty listener makes the hint view consume taps so they do not reach the list
        // beneath it.
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showFailView() {
        failView.setVisibility(View.VISIBLE);
        failView.bringToFront();
        // Retry hides this view, shows the loading view and repeats the page-1 refresh.
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failView.setVisibility(View.GONE);
                activity.showLoadingView(loadingView);
                refreshExerciseData();
            }
        });
    }

    //进度条
    private ProgressBar progressView;
    /**
     * Any earlier progress view is closed first, so at most one is tracked.
     */
    private void showProgressView() {
        hideProgressView();
        progressView = activity.showCustomProgressView(Utils.getApp().getString(R.string.st_string_id891));
    }

    /**
     * Takes a fraction: 0.25 becomes 25 percent.
     */
    private void updateProgressView(float process) {
        if (progressView != null) {
            progressView.setProgress((int) (process * 100));
        }
    }

    /**
     * The bar is set to 100 before the loading overlay is hidden, and the field is nulled so later
     * updates are ignored.
     */
    private void hideProgressView() {
        if (progressView != null) {
            progressView.setProgress(100);
            activity.hideLoading();
            progressView = null;
        }
    }
}
