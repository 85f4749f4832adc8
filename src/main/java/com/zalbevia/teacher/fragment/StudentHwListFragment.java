/*
 * Shows a student's homework list for one judge status inside a pinned-section pull list hosted by
 * StudentHwListActivity. Rows are grouped into month header items and entries flagged when the day
 * changes. JUDGE_STATUS picks status 2 when it is 0 and status 3 otherwise. refresh loads page 1
 * of 10 and rebuilds the items, while loadMoreData requests the next page from studentHwCount.
 * studentHwCount counts homework entries only, not headers, and drives both paging and the
 * has-more check against totalCount. An HwUpdateEvent restarts the refresh, and getStudentHwList
 * hands callers the first homework entries in list order.
 */
package com.zalbevia.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.StudentHwListActivity;
import com.zalbevia.teacher.adapter.studenthw.StudentHwListAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.StudentExerciseListResponse;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.PinnedSectionListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.greenrobot.eventbus.Subscribe;

public class StudentHwListFragment extends BaseFragment {
    private static final int PAGE_SIZE = 10;
    /**
     * This field hides the inherited activity field and is set in onAttach. The cast fails if the
     * host is not a StudentHwListActivity.
     */
    StudentHwListActivity activity;
    View hintView;
    View pinnedListViewContainer;
    PinnedSectionListView pinnedSectionListView;
    StudentHwListAdapter hwListAdapter;
    StudentExerciseListResponse studentHwListResponse;
    byte hwStatus;
    /**
     * The same list is given to the adapter, and addAllItems appends to it directly. refresh
     * relies on hwListAdapter.clear() emptying this list before the items are rebuilt.
     */
    private List<StudentHwListAdapter.ClassHomeworkItem> itemList;
    /**
     * Retry handler shared by the empty and no-network hints: it hides the hint and restarts the
     * list refresh.
     */
    View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFragHintView(hintView);
            pinnedSectionListView.startRefresh();
        }
    };


    @Subscribe
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        // The null check covers events that arrive before onCreateView has built the list.
        if (pinnedSectionListView != null) {
            pinnedSectionListView.startRefresh();
        }
    }

    public StudentHwListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (StudentHwListActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData and initView run here, so the JUDGE_STATUS argument and the attached activity
        // must be present before the view is created.
        View rootView = inflater.inflate(R.layout.te_frag_studenthw_list, null);
        initData();
        initView(rootView);
        return rootView;
    }

    private void initData() {
        // A missing key reads as 0, so the default is status 2; any nonzero value gives status 3.
        int judgeStatus = getArguments().getInt("JUDGE_STATUS", 0);
        if (judgeStatus == 0) {
            hwStatus = 2;
        } else {
            hwStatus = 3;
        }
    }


    private void initView(View rootView) {
        hintView = rootView.findViewById(R.id.hintview);
        initListView(rootView);
    }


    private void initListView(View rootView) {
        pinnedListViewContainer = rootView.findViewById(R.id.pinnedsectionlistview_container);
        pinnedSectionListView = (PinnedSectionListView) PullListViewUtils.InitPinnedSectionListViewDefault(activity, pinnedListViewContainer);
        pinnedSectionListView.setShadowVisible(false);
        pinnedSectionListView.setRefreshListener(() -> refresh());
        pinnedSectionListView.setMoreListener(() -> loadMoreData());
        pinnedSectionListView.setHasMoreListener(pinnedView -> {
            // Reports more only after a first response and while loaded entries are below
            // totalCount. For example, with a totalCount of 25, pages of 10, 10 and 5 bring the
            // count to 25 and stop paging.
            if (null == studentHwListResponse || studentHwCount >= studentHwListResponse.totalCount) {
                return false;
            }
            return true;
        });
        pinnedSectionListView.setOnItemClickListener((parent, view, position, id) -> {
            // Removes the header offset, then ignores positions outside the adapter, such as the
            // footer spacer.
            position = position - pinnedSectionListView.getHeaderViewsCount();
            if (position < 0 || position >= hwListAdapter.getCount()) {
                return;
            }
            // Month header items carry the same homework as the entry after them, so tapping a
            // header opens that homework.
            StudentHomework studentHomework = ((StudentHwListAdapter.ClassHomeworkItem) (hwListAdapter.getItem(position))).studentHomework;
            StudentHomework.gotoStudentHwPage(activity, studentHomework);
        });
        itemList = new ArrayList<>();
        hwListAdapter = new StudentHwListAdapter(activity, R.layout.te_item_hwlist, itemList);
        // Adds a transparent 50-unit footer so the last row can scroll clear of the bottom edge.
        pinnedSectionListView.addFooterView(CommonUtils.GetListViewDivider(activity, 50, R.color.te_full_trans));
        pinnedSectionListView.setAdapter(hwListAdapter);
        pinnedSectionListView.startRefresh();
    }

    private void refresh() {
        hideFragHintView(hintView);
        networkManager.getStudentExerciseList(1, PAGE_SIZE, hwStatus, false, new RequestListener<StudentExerciseListResponse>() {
            @Override
            public void onSuccess(StudentExerciseListResponse response) {
                studentHwListResponse = response;
                hwListAdapter.clear();
                // Resetting the count before rebuilding makes the next loadMoreData request page 2
                // again.
                studentHwCount = 0;
                if (null != response && null != response.studentHwList && 0 != response.studentHwList.size()) {
                    addAllItems(response);
                    hwListAdapter.notifyDataSetChanged();
                } else {
                    // The empty-state text differs between status 2 and status 3; both use the
                    // same image and retry handler.
                    if (hwStatus == 2) {
                        showFragHintView(hintView, R.drawable.bg_noneexercises_0, Utils.getApp().getString(R.string.te_string_id1125), hintListener);
                    } else {
                        showFragHintView(hintView, R.drawable.bg_noneexercises_0, Utils.getApp().getString(R.string.te_string_id1126), hintListener);
                    }
                }
                pinnedSectionListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException exp, Throwable throwable) {
                networkManager.handleNetworkFailure(exp, throwable);
                pinnedSectionListView.failRefresh();
                // The no-network hint appears only before any response has arrived, so rows that
                // are already loaded stay visible on a failed refresh.
                if (studentHwListResponse == null) {
                    showFragHintView(hintView, R.drawable.bg_nonenet, hintListener);
                }
            }
        });
    }

    private void loadMoreData() {
        // page by loaded homework count; the adapter also holds month header rows
        int page = studentHwCount / PAGE_SIZE + 1;
        networkManager.getStudentExerciseList(page, PAGE_SIZE, hwStatus, false, new RequestListener<StudentExerciseListResponse>() {
            @Override
            public void onSuccess(StudentExerciseListResponse response) {
                // Appends the new page after the existing items, continuing the month and day
                // grouping from the last loaded row.
                addAllItems(response);
                hwListAdapter.notifyDataSetChanged();
                pinnedSectionListView.successMore();
            }

            @Override
            public void onFailure(BaseException exp, Throwable throwable) {
                networkManager.handleNetworkFailure(exp, throwable);
                pinnedSectionListView.failMore();
            }
        });
    }

    /**
     * Incremented per homework in addAllItems and reset to 0 in refresh.
     */
    private int studentHwCount = 0;

    private void addAllItems(StudentExerciseListResponse response) {
        // Starting from the last existing item keeps a page boundary inside one month from adding
        // a second month header.
        StudentHwListAdapter.ClassHomeworkItem lastItem = null;
        if (null != itemList && 0 != itemList.size()) {
            lastItem = itemList.get(itemList.size() - 1);
        }
        for (StudentHomework hw : response.studentHwList) {
            studentHwCount += 1;
            if (null != lastItem) {
                Calendar lastItemCalendar = Calendar.getInstance();
                Calendar hwCalendar = Calendar.getInstance();
                lastItemCalendar.setTimeInMillis(lastItem.studentHomework.updateTime);
                hwCalendar.setTimeInMillis(hw.updateTime);
                // Compares era, year and month from each updateTime in the device's default time
                // zone.
                if (lastItemCalendar.get(Calendar.ERA) == hwCalendar.get(Calendar.ERA)
                        && lastItemCalendar.get(Calendar.YEAR) == hwCalendar.get(Calendar.YEAR)
                        && lastItemCalendar.get(Calendar.MONTH) == hwCalendar.get(Calendar.MONTH)) {
                    // Within the same month, the second flag is false for the same day and true
                    // when the day changes.
                    if (DateUtils.isSameDay(new Date(lastItem.studentHomework.updateTime), new Date(hw.updateTime))) {
                        lastItem = new StudentHwListAdapter.ClassHomeworkItem(false, false, hw);
                        itemList.add(lastItem);
                    } else {
                        lastItem = new StudentHwListAdapter.ClassHomeworkItem(false, true, hw);
                        itemList.add(lastItem);
                    }
                } else {
                    // A new month adds a header item and then the entry. For example, entries on
                    // March 5, March 5 and April 2 become: header, entry(true), entry(false),
                    // header, entry(true).
                    itemList.add(new StudentHwListAdapter.ClassHomeworkItem(true, true, hw));
                    lastItem = new StudentHwListAdapter.ClassHomeworkItem(false, true, hw);
                    itemList.add(lastItem);
                }
            } else {
                itemList.add(new StudentHwListAdapter.ClassHomeworkItem(true, true, hw));
                lastItem = new StudentHwListAdapter.ClassHomeworkItem(false, true, hw);
                itemList.add(lastItem);
            }
        }
    }

    /**
     * Skips month headers and returns up to num homework entries in list order. A num of zero or
     * less gives an empty list, and the loop still walks the whole list after num is reached.
     */
    public List<StudentHomework> getStudentHwList(int num) {
        int i = 0;
        List<StudentHomework> studentHomeworkList = new ArrayList<>();
        for (StudentHwListAdapter.ClassHomeworkItem item : itemList) {
            if (!item.showMonth) {
                if (i < num) {
                    ++i;
                    StudentHomework studentHomework = item.studentHomework;
                    studentHomeworkList.add(studentHomework);
                }
            }
        }
        return studentHomeworkList;
    }

}
