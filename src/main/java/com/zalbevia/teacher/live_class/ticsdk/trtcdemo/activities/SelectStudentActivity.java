/*
 * Shows the teacher's classes as a paged, pull-to-refresh expandable list, fetches each class's
 * students the first time its group is expanded, and on publish posts the chosen students in an
 * event and closes. Start passes an existing selection as a JSON string extra, initData parses it
 * back, and the adapter edits that selection against a fixed cap. The classList instance is shared
 * with the adapter, so the paging and expand callbacks change it in place and then call
 * notifyDataSetChanged. onCreate must run initData before initExpandableListView, because the
 * adapter is built from the list and the map that initData creates.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.StudentSelectAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassListResponse;
import com.zalbevia.teacher.response.StudentListResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SelectStudentActivity extends BaseActivity {

    private static String INTENT_SELECTED_LIST = "SELECTED_STUDENT";
    /**
     * Cap handed to the adapter and also shown as the denominator of the "count/99" label.
     */
    private static int MAX_STUDENT_CHOOSE_COUNT = 99;
    private TextView totalTextView;
    private TextView publishBtn;
    private ExpandableListView expandableListView;
    private StudentSelectAdapter studentSelectAdapter;
    private ArrayList<Clazz> classList;
    private SmartRefreshLayout studentListSrl;
    /**
     * Selection received at launch, keyed by Integer; the adapter is given this map, and publish
     * reads the adapter's map rather than this field.
     */
    private ConcurrentHashMap<Integer, ArrayList<Student>> selectedStudentMap;
    private RelativeLayout emptyRl;
    /**
     * Page of the latest request; both callbacks read this field rather than their own argument,
     * so a late response is judged by whichever page was requested last.
     */
    private int pageNumber = 1;
    private int pageSize = 50;

    /**
     * The map travels as a JSON string under INTENT_SELECTED_LIST and is parsed back with a
     * matching TypeReference in initData.
     */
    public static void Start(ConcurrentHashMap<Integer, ArrayList<Student>> studentMap, Context context) {
        Intent intent = new Intent(context, SelectStudentActivity.class);
        intent.putExtra(INTENT_SELECTED_LIST, DataUtils.Obj2JsonStr(studentMap));
        context.startActivity(intent);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.te_activity_select_student);
        this.initData();
        this.initView();
        // initView has to run before this line, because it assigns studentListSrl.
        this.studentListSrl.setDisableContentWhenRefresh(true);
        this.studentListSrl.setDisableContentWhenLoading(true);
        this.studentListSrl.autoRefresh();
        this.initExpandableListView();
        this.publishBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Publishing needs at least one selected student; with none, a hint text is shown
                // and the screen stays open.
                if (SelectStudentActivity.this.studentSelectAdapter.getStudentCount() == 0) {
                    SelectStudentActivity.this.showText(Utils.getApp().getString(R.string.te_string_id1302));
                } else {
                    EventConsts.StudentChooseFinishedEvent event = new EventConsts.StudentChooseFinishedEvent();
                    // The event carries the adapter's current map, so changes made on this screen
                    // are what the event delivers.
                    event.selectedStudentMap = SelectStudentActivity.this.studentSelectAdapter.getSelectedStudentMap();
                    EventManager.GetInstance().post(event);
                    SelectStudentActivity.this.finish();
                }
            }
        });
        studentListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Next page comes from how many classes are loaded: with 100 loaded and pageSize
                // 50, 100 / 50 + 1 = 3. A short page turns load-more off in getClassList, so this
                // is reached only after full pages.
                getClassList(classList.size() / pageSize + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always starts again from page 1, which clears the list on success.
                getClassList(1);
            }
        });

        this.emptyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view is hidden only when autoRefresh returns true, meaning a refresh
                // actually started.
                if (studentListSrl.autoRefresh()) {
                    emptyRl.setVisibility(View.GONE);
                }
            }
        });
    }


    public void initData() {
        this.classList = new ArrayList();
        // Restores the selection that Start serialized.
        this.selectedStudentMap = JSON.parseObject(this.getIntent().getStringExtra(INTENT_SELECTED_LIST), new TypeReference<ConcurrentHashMap<Integer, ArrayList<Student>>>() {
        });
    }

    public void initView() {
        this.addBackBtn();
        this.setTitle(Utils.getApp().getString(R.string.te_string_id1303));
        this.totalTextView = (TextView) findViewById(R.id.student_selected_detail);
        this.publishBtn = (TextView) findViewById(R.id.student_selected_btn);
        this.studentListSrl = (SmartRefreshLayout) findViewById(R.id.selectstudent_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(this.studentListSrl, mActivity);
        this.emptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
    }

    private void initExpandableListView() {
        this.expandableListView = (ExpandableListView) this.findViewById(R.id.selectstudent_listview);
        expandableListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The divider footer is added with isSelectable false, so tapping it does nothing.
        this.expandableListView.addFooterView(CommonUtils.GetListViewDivider(this), null, false);
        this.expandableListView.setGroupIndicator(null);
        this.studentSelectAdapter = new StudentSelectAdapter(this, this.classList, this.selectedStudentMap, MAX_STUDENT_CHOOSE_COUNT);
        this.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(final int groupPosition) {
                // A null students list means this class has not been fetched yet. After a
                // successful fetch the list is cached on the Clazz, so expanding the group again
                // makes no request. After a failure it stays null, so the next expand tries again.
                if (null == SelectStudentActivity.this.classList.get(groupPosition).students) {
                    // A transparent loading overlay covers the screen until either callback calls
                    // hideLoading.
                    SelectStudentActivity.this.showLoading(null, SelectStudentActivity.STYLE_TRANSPARENT.intValue());
                    networkManager.getAllClassStudent(SelectStudentActivity.this.classList.get(groupPosition).id, new RequestListener<StudentListResponse>() {
                        public void onSuccess(StudentListResponse studentListResponse) {
                            SelectStudentActivity.this.hideLoading();
                            SelectStudentActivity.this.classList.get(groupPosition).students = studentListResponse.studentList;
                            SelectStudentActivity.this.studentSelectAdapter.notifyDataSetChanged();
                        }

                        public void onFailure(BaseException exception, Throwable throwable) {
                            SelectStudentActivity.this.networkManager.handleNetworkFailure(exception, throwable);
                            SelectStudentActivity.this.hideLoading();
                        }
                    });
                }
            }
        });
        this.expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // When the screen opens with a preselection, the label and the blue button color are set
        // here, because updateTotalTextView has not been called yet.
        this.expandableListView.setAdapter(this.studentSelectAdapter);
        if (this.studentSelectAdapter.getStudentCount() > 0) {
            this.totalTextView.setText(Utils.getApp().getString(R.string.te_string_id1304) + this.studentSelectAdapter.getStudentCount() + "/" + MAX_STUDENT_CHOOSE_COUNT);
            this.publishBtn.setTextColor(ContextCompat.getColor(this.mActivity, R.color.te_blue_c));
        }
    }

    /**
     * Recomputes the selected count from the adapter, so the label and the button color stay in
     * step with it. For example, 3 selected shows the prefix string followed by "3/99" and a blue
     * button, while 0 selected gives a black button.
     */
    public void updateTotalTextView() {
        int studentCount = this.studentSelectAdapter.getStudentCount();
        this.totalTextView.setText(Utils.getApp().getString(R.string.te_string_id1304) + studentCount + "/" + MAX_STUDENT_CHOOSE_COUNT);
        if (studentCount > 0) {
            this.publishBtn.setTextColor(ContextCompat.getColor(this.mActivity, R.color.te_blue_c));
        } else {
            this.publishBtn.setTextColor(ContextCompat.getColor(this.mActivity, R.color.te_black_a));
        }
    }

    private void getClassList(final int page) {
        // Stored before the request so that onSuccess and onFailure know whether this was a
        // refresh or a load-more.
        this.pageNumber = page;
        this.networkManager.getAllTeacherClass(null, null,
                null, this.pageNumber, pageSize, new RequestListener<ClassListResponse>() {
                    public void onSuccess(ClassListResponse response) {
                        if (pageNumber == 1) {
                            // Clearing happens only on success, so a failed refresh leaves the old
                            // classes on screen.
                            classList.clear();
                            studentListSrl.finishRefresh(true);
                            // An empty or null first page shows the empty view, and tapping it
                            // retries.
                            if (null == response.clazzList || response.clazzList.size() == 0) {
                                emptyRl.setVisibility(View.VISIBLE);
                            }
                        } else {
                            studentListSrl.finishLoadMore(true);
                        }
                        // Only a full page suggests more data. For example, 50 classes returned
                        // keeps load-more enabled, while 30 or a null list disables it.
                        if (null != response.clazzList && response.clazzList.size() >= pageSize) {
                            studentListSrl.setEnableLoadMore(true);
                        } else {
                            studentListSrl.setEnableLoadMore(false);
                        }
                        // A null list adds nothing but still notifies the adapter, so a cleared
                        // list is redrawn as empty.
                        if (null != response.clazzList) {
                            classList.addAll(response.clazzList);
                        }
                        studentSelectAdapter.notifyDataSetChanged();
                    }

                    public void onFailure(BaseException exception, Throwable throwable) {
                        networkManager.handleNetworkFailure(exception, throwable);
                        if (pageNumber == 1) {
                            studentListSrl.finishRefresh(false);
                            // The no-network hint view appears only when nothing is listed;
                            // otherwise the stale list stays and only the refresh header shows
                            // failure.
                            if (classList.size() == 0) {
                                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (studentListSrl.autoRefresh()) {
                                            hideHintView();
                                        }
                                    }
                                });
                            }
                        } else {
                            // A failed load-more keeps the pages already loaded, and the next
                            // attempt computes the same page number again.
                            studentListSrl.finishLoadMore(false);
                        }
                    }
                });
    }
}
