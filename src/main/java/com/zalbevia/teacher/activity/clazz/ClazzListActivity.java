/*
 * Shows the teacher's classes as a paged, searchable list with pull-to-refresh and load-more, and
 * lets the teacher create, edit, add students to, or give credit to a class. onCreate wires the
 * search bar, the create button and the list, then collects the organizations where the teacher
 * holds the master role. getClassList fetches one page into clazzList, which the adapter displays
 * directly. EventBus events either reload from page 1 (class created or deleted) or refetch a
 * single class in place through updateOneClazz.
 */
package com.zalbevia.teacher.activity.clazz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.SelectOrgActivity;
import com.zalbevia.teacher.activity.clazz.credit.CreditActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.ClassListResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.OrganizationTeacher;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ClazzListActivity extends BaseActivity {
    /**
     * Page size sent with every request; also used to work out the next page number from how many
     * rows are already loaded.
     */
    final int PAGE_SIZE = 20;

    SmartRefreshLayout smartRefreshLayout;

    RecyclerView recyclerView;

    ClazzListAdapter clazzListAdapter;

    TextView rightTextView;

    /**
     * Organizations where the teacher has the master role. Their count decides how the create
     * button behaves, and an empty list hides that button.
     */
    List<Organization> filterOrgList = new ArrayList<>();

    /**
     * Ids of filterOrgList, kept side by side so the adapter can test a class's organizationId
     * with contains().
     */
    List<Integer> filterOrgIdList = new ArrayList<>();

    /**
     * Backing list shared with the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    List<Clazz> clazzList = new ArrayList<>();

    private EditText searchEt;

    /**
     * Current query passed to every page request. It stays null until the text first changes, and
     * typing updates it without reloading.
     */
    private String searchText;

    private LinearLayout searchContainerLl;

    private TextView cancelSearchTv;

    private RelativeLayout searchContainerRl;

    private RoundedImageView searchBgRiv;

    private ImageView deleteTextIv;

    /**
     * Overlay over the collapsed search bar; tapping it switches the bar into editing mode.
     */
    private View clickView;


    public static void start(Context context) {
        Intent intent = new Intent(context, ClazzListActivity.class);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEvent(EventConsts.CreateClassEvent createClassEvent) {
        // Events can arrive before onCreate has assigned the layout, so the null check skips them
        // until then.
        if (smartRefreshLayout != null) {
            smartRefreshLayout.autoRefresh();
        }
    }

    @Subscribe
    public void onEvent(EventConsts.UpdateClassInfo updateClassInfo) {
        // Only refetches the matching row, not the whole list; data is assumed to hold a Clazz.
        if (smartRefreshLayout != null && updateClassInfo.data != null) {
            updateOneClazz(((Clazz) updateClassInfo.data).id);
        }
    }

    @Subscribe
    public void onEvent(EventConsts.UpdateClassStudent updateClassStudent) {
        if (smartRefreshLayout != null && updateClassStudent.clazzId != null) {
            updateOneClazz(updateClassStudent.clazzId);
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.DeleteClassEvent deleteClassEvent){
        smartRefreshLayout.autoRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_clazz_list);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id303));

        searchEt = findViewById(R.id.search_et);
        searchContainerRl =findViewById(R.id.search_container_rl);
        searchBgRiv = findViewById(R.id.search_bg_riv);
        deleteTextIv = findViewById(R.id.delete_text_iv);
        deleteTextIv = findViewById(R.id.delete_text_iv);
        searchContainerLl = findViewById(R.id.search_container_ll);
        cancelSearchTv = findViewById(R.id.cancel_search_tv);
        clickView = findViewById(R.id.click_view);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while there is text.
                if (s.length() == 0){
                    deleteTextIv.setVisibility(View.GONE);
                }else {
                    deleteTextIv.setVisibility(View.VISIBLE);
                }
                // Keeps the query in sync as the user types, so a later pull-to-refresh or
                // load-more also uses the typed text.
                searchText = searchEt.getText().toString().trim();
            }
        });

        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing the keyboard's search action is what actually runs a new search, starting
            // again from page 1.
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                searchText = searchEt.getText().toString().trim();
                searchEt.clearFocus();
                KeyboardUtils.hideSoftInput(v);
                getClassList(1);
                return true;
            }
            return false;
        });

        // Clearing the text also resets the query and reloads page 1 without a filter.
        deleteTextIv.setOnClickListener(v -> {
            searchEt.setText("");
            searchText = "";
            searchEt.clearFocus();
            getClassList(1);
        });

        // Expands into editing mode: the container becomes 56dp on a white background and the
        // inner box 32dp, and descendant focus is allowed so the field can take focus and show the
        // keyboard.
        clickView.setOnClickListener(v -> {
            clickView.setVisibility(View.GONE);
            cancelSearchTv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = searchContainerLl.getLayoutParams();
            layoutParams.height = ViewUtils.dp2px(mActivity,56);
            searchContainerLl.setLayoutParams(layoutParams);
            searchContainerLl.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white));
            ViewGroup.LayoutParams layoutParams1 = searchContainerRl.getLayoutParams();
            layoutParams1.height = ViewUtils.dp2px(mActivity,32);
            searchContainerRl.setLayoutParams(layoutParams1);
            searchContainerRl.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            searchEt.requestFocus();
            KeyboardUtils.showSoftInput(searchEt);
            searchBgRiv.setImageResource(R.color.te_msg_bg_color);
        });

        // Reverses the editing layout (76dp container, 44dp box, transparent), blocks descendant
        // focus again, and drops the query so the full list reloads from page 1.
        cancelSearchTv.setOnClickListener(v -> {
            clickView.setVisibility(View.VISIBLE);
            cancelSearchTv.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = searchContainerLl.getLayoutParams();
            layoutParams.height = ViewUtils.dp2px(mActivity,76);
            searchContainerLl.setLayoutParams(layoutParams);
            searchContainerLl.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
            ViewGroup.LayoutParams layoutParams1 = searchContainerRl.getLayoutParams();
            layoutParams1.height = ViewUtils.dp2px(mActivity,44);
            searchContainerRl.setLayoutParams(layoutParams1);
            searchContainerRl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            searchEt.clearFocus();
            searchBgRiv.setImageResource(R.color.te_white);
            searchEt.setText("");
            searchText = "";
            getClassList(1);
        });


        rightTextView = getRightTextView();
        rightTextView.setText(Utils.getApp().getString(R.string.te_create_class));
        rightTextView.setOnClickListener(view -> {
            // With no master organization there is nothing to create a class under, so a message
            // is shown instead.
            if (DataUtils.isListEmpty(filterOrgList)) {
                showText(Utils.getApp().getString(R.string.te_string_id142));
                return;
            }
            // With exactly one organization the create screen opens directly for it. The last
            // argument is 1 here, while the adapter's edit button passes 2 and a class id instead
            // of an organization id.
            if (filterOrgList.size() == 1) {
                ClazzCreateUpdateActivity.start(mActivity, filterOrgList.get(0).id, null, 1);
            } else {
                SelectOrgActivity.start(mActivity, 1, filterOrgList);
            }
        });

        smartRefreshLayout = findViewById(R.id.acl_srl);
        recyclerView = findViewById(R.id.acl_recyclerview);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, mActivity);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Next page is derived from the loaded count, e.g. 40 rows gives 40 / 20 + 1 = 3;
                // 45 rows also gives 3.
                getClassList(clazzList.size() / PAGE_SIZE + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getClassList(1);
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Pulls the first row up by 4dp. Every row gets 8dp on the left and right.
                if (parent.getChildAdapterPosition(view) == 0)
                    outRect.top = ConvertUtils.dp2px(-4);
                outRect.left = outRect.right = ConvertUtils.dp2px(8);

            }
        });

        clazzListAdapter = new ClazzListAdapter(R.layout.te_item_clazz, clazzList);
        // Opens the class details for the tapped row, reading from the same list the adapter
        // shows.
        clazzListAdapter.setOnItemClickListener((adapter, view, position) -> {
            Clazz clazz = clazzList.get(position);
            ClassInfoActivity.Start(mActivity, clazz.id);
        });
        clazzListAdapter.bindToRecyclerView(recyclerView);


        //筛选 role 为 2 的机构
        for (Organization organization : TeacherOrganizationManager.getInstance().getOrganizationList()) {
            if (organization.organizationTeacher != null && organization.organizationTeacher.role == OrganizationTeacher.ROLE_MASTER) {
                filterOrgList.add(organization);
                filterOrgIdList.add(organization.id);
            }
        }

        // filterOrgList is filled before autoRefresh triggers the first load, so the edit-button
        // visibility check in convert already sees the ids.
        rightTextView.setVisibility(DataUtils.isListEmpty(filterOrgList) ? View.GONE : View.VISIBLE);
        smartRefreshLayout.autoRefresh();
    }


    /**
     * Loads one page with the current searchText. Page 1 replaces the list and ends a refresh; any
     * other page appends and ends a load-more.
     */
    private void getClassList(int pageNumber) {
        networkManager.getClassList(PAGE_SIZE, pageNumber, false, searchText, new RequestListener<ClassListResponse>() {
            @Override
            public void onSuccess(ClassListResponse response) {
                hideHintView();
                if (pageNumber == 1) {
                    smartRefreshLayout.finishRefresh(0,true);
                    // Cleared only after a successful response, so a failed refresh keeps the old
                    // rows on screen.
                    clazzList.clear();
                } else {
                    smartRefreshLayout.finishLoadMore(true);
                }
                clazzList.addAll(response.clazzList);
                clazzListAdapter.notifyDataSetChanged();
                // Load-more stays on while fewer rows are held than the server's total, e.g. 20 of
                // 45 keeps it enabled and 45 of 45 turns it off.
                smartRefreshLayout.setEnableLoadMore(clazzList.size() < response.totalCount);
                if (clazzList.isEmpty()){
                    showHintView(R.drawable.bg_nonequestion,"没有找到任何班级", view -> {
                        // The hint is hidden only when autoRefresh reports that a refresh actually
                        // started, so it stays visible otherwise.
                        boolean refreshStarted = smartRefreshLayout.autoRefresh();
                        if (refreshStarted) hideHintView();
                    });
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
                if (pageNumber == 1) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
                // The network-error hint appears only when nothing is loaded; a failed load-more
                // over existing rows just ends the load-more.
                if (clazzList.isEmpty()){
                    showHintView(R.drawable.bg_nonenet, view -> {
                        boolean refreshStarted = smartRefreshLayout.autoRefresh();
                        if (refreshStarted) hideHintView();
                    });
                }
            }
        });

    }

    /**
     * Renders one class per row. Each button's shared click listener reads its Clazz from the view
     * tag, which convert refreshes on every bind, so recycled views act on the current row.
     */
    class ClazzListAdapter extends BaseQuickAdapter<Clazz, BaseViewHolder> {

        /**
         * Opens the create/update screen in mode 2 with the class id and no organization id.
         */
        private final View.OnClickListener editClazzInfoListener = v -> {
            Clazz clazz = (Clazz) v.getTag();
            ClazzCreateUpdateActivity.start(v.getContext(), null, clazz.id, 2);
        };

        private final View.OnClickListener addStudentOnClickListener = v -> {
            Clazz clazz = (Clazz) v.getTag();
            StudentAddActivity.Start(v.getContext(), clazz.id);
        };

        private final View.OnClickListener giveIntegralOnClickListener = v -> {
            Clazz  clazz = (Clazz) v.getTag();
            // Relies on the row's context being a BaseActivity, because it needs its loading
            // overlay and network manager.
            BaseActivity activity = ((BaseActivity) v.getContext());
            activity.showLoading("", BaseActivity.STYLE_TRANSPARENT);
            // Fetches full class details first and opens the credit screen with the response; the
            // loading overlay is removed on both success and failure.
            activity.getNetworkManager().getClassInfo(clazz.id, new RequestListener<ClassInfoResponse>() {
                @Override
                public void onSuccess(ClassInfoResponse response) {
                    activity.hideLoading();
                    CreditActivity.Start(activity,response);
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    activity.hideLoading();
                    activity.getNetworkManager().handleNetworkFailure(e,t);
                }
            });
        };

        public ClazzListAdapter(int layoutResId, List<Clazz> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Clazz item) {
            helper.setText(R.id.clazz_name_tv, item.info);
            helper.setText(R.id.clazz_student_count_tv, String.format(Utils.getApp().getString(R.string.te_string_id299), item.studentCount));
            helper.setText(R.id.clazz_invite_code_tv, Utils.getApp().getString(R.string.te_string_id897) + item.invitationCode);
            // Falls back to the default class image when the portrait cannot be shown.
            ImageManager.GetInstance().displayLocalImage(mActivity, item.portraitUrl, helper.getView(R.id.clazz_img_riv), R.drawable.img_classdefaultgraph);
            helper.getView(R.id.edit_info_rtv).setTag(item);
            helper.getView(R.id.edit_info_rtv).setOnClickListener(editClazzInfoListener);
            // Editing is offered only for classes belonging to an organization where the teacher
            // is master.
            helper.setVisible(R.id.edit_info_rtv, filterOrgIdList.contains(item.organizationId));
            helper.getView(R.id.add_student_rtv).setTag(item);
            helper.getView(R.id.add_student_rtv).setOnClickListener(addStudentOnClickListener);
            helper.getView(R.id.give_integral_rtv).setTag(item);
            helper.getView(R.id.give_integral_rtv).setOnClickListener(giveIntegralOnClickListener);
        }
    }

    /**
     * Refetches every loaded row whose id matches and replaces it in place; a class that is not
     * loaded is ignored.
     */
    private void updateOneClazz(int classId) {
        for (int k = 0; k < clazzList.size(); k++) {
            Clazz clazz = clazzList.get(k);
            if (clazz.id == classId) {
                networkManager.getCoursePlanClazzInfo(classId, false, false, new RequestListener<ClassInfoResponse>() {
                    @Override
                    public void onSuccess(ClassInfoResponse response) {
                        // The list may have been refreshed while the request was in flight, so the
                        // captured entry is looked up again; if it is gone (index -1), the
                        // response is dropped.
                        int index = clazzList.indexOf(clazz);
                        if (index >= 0){
                            clazzList.set(index, response.clazz);
                            clazzListAdapter.notifyDataSetChanged();
                        }
                    }

                    // On failure the row keeps its old data and nothing is shown.
                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                    }
                });
            }
        }
    }
}
