/*
 * Shows an organization's classes in a list that the teacher can reorder by dragging, then submits
 * the new order to the server. onCreate reads the org id, builds the views and runs the first
 * refresh with a loading overlay; pull-to-refresh replaces the list and load-more appends to it.
 * clazzList is the adapter's own backing list, so the drag handler and both network callbacks
 * change it in place and then notify the adapter. The header's right text button sends the class
 * ids in their shown order, and the back button asks for confirmation once any drag has moved an
 * item.
 */
package com.zalbevia.teacher.activity.classcourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.TeacherClassHomeResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClazzCourseActivity extends BaseActivity {

    /**
     * Intent extra key for the organization id; Start writes it and initData reads it back,
     * falling back to 0 when the extra is absent.
     */
    public static final String INTENT_ORG_ID = "INTENT_ORG_ID";

    private ClazzAdapter clazzAdapter;
    /**
     * Same list object that is handed to the adapter at construction, so clear, addAll and swap
     * here change what is displayed; each change must be followed by a notify call on the adapter.
     */
    private List<Clazz> clazzList;
    private SmartRefreshLayout clazzListSrl;
    private RecyclerView clazzListRv;
    private int orgId;
    /**
     * Set by onMove as soon as a drag moves an item; onBackPressed reads it to decide between
     * leaving at once and asking to discard the new order.
     */
    boolean hasLocalSort;
    private LinearLayout tableHeaderLl;
    /**
     * Last state reported by onStateChanged; onHeaderReleasing reads it to leave the table header
     * alone during LoadFinish.
     */
    private RefreshState refreshState;
    /**
     * Requested page size; load more stays enabled only while the loaded count is below the
     * server's totalCount, e.g. 999 loaded of 1200 total enables a second request at offset 999.
     */
    public static final int PAGE_SIZE = 999;

    public static void Start(Context context, int orgId) {
        Intent intent = new Intent(context, ClazzCourseActivity.class);
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_class_course);
        initData();
        initView();
    }

    @Override
    public void onBackPressed() {
        // Only the dialog's confirm action is wired to finish; the cancel action is passed as
        // null.
        if (hasLocalSort) {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.te_edit_give_up_tip),
                    v -> finish(), null);
        } else finish();
    }

    private void initData() {
        orgId = getIntent().getIntExtra(INTENT_ORG_ID, 0);
        clazzList = new ArrayList<>();
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_class_course));
        ImageButton leftButton = findViewById(R.id.header_leftbtn);
        leftButton.setOnClickListener(v -> onBackPressed());
        leftButton.setVisibility(View.VISIBLE);

        // The right text button submits the current order through clazzSort.
        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id1782));
        getRightTextView().setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
        getRightTextView().setOnClickListener(v -> clazzSort());

        clazzListRv = findViewById(R.id.course_list_rv);
        clazzListSrl = findViewById(R.id.course_list_srl);
        tableHeaderLl = findViewById(R.id.table_header_ll);

        clazzListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        clazzAdapter = new ClazzAdapter(R.layout.te_item_class_course, clazzList);
        clazzListRv.setAdapter(clazzAdapter);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(clazzListSrl, mActivity);
        clazzListSrl.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                // Moves the fixed table header down by the pull offset so it travels with the list
                // content while the refresh header is pulled.
                tableHeaderLl.setTranslationY(offset);
            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                // Release offsets reported while the layout is in LoadFinish are ignored, so the
                // header translation is not changed in that state.
                if (refreshState == RefreshState.LoadFinish) return;
                tableHeaderLl.setTranslationY(offset);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreClazzList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshClazzList(false);
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                refreshState = newState;
            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onFooterPulling(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleasing(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }
        });

        //拖动排序
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Drag in all four directions is allowed only when there are at least two classes;
                // with zero or one item the flags are 0 and no drag starts, and swiping is always
                // disabled.
                int dragFlags = clazzList.size() > 1 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                int swipeFlags = 0;

                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                hasLocalSort = true;
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();

                // Moves the dragged item one step at a time with adjacent swaps so the other items
                // keep their relative order, e.g. moving index 1 to 3 in [A,B,C,D] gives [A,C,B,D]
                // then [A,C,D,B].
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(clazzList, i, i + 1);
                    }
                } else {
                    for (int i = from; i > to; i--) {
                        Collections.swap(clazzList, i, i - 1);
                    }
                }

                // A move notification rather than a full rebind keeps the running drag animation
                // attached to the moved row.
                recyclerView.getAdapter().notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // While a row is being dragged its move markers show and its divider hides, and
                // refresh and load more are disabled so a pull gesture cannot start a reload that
                // replaces the list mid-drag.
                if (isCurrentlyActive) {
                    viewHolder.itemView.findViewById(R.id.item_top_move_tag_gv).setVisibility(View.VISIBLE);
                    viewHolder.itemView.findViewById(R.id.item_bottom_move_tag_gv).setVisibility(View.VISIBLE);
                    viewHolder.itemView.findViewById(R.id.item_divider_view).setVisibility(View.GONE);

                    clazzListSrl.setEnableLoadMore(false);
                    clazzListSrl.setEnableRefresh(false);
                } else {
                    viewHolder.itemView.findViewById(R.id.item_top_move_tag_gv).setVisibility(View.GONE);
                    viewHolder.itemView.findViewById(R.id.item_bottom_move_tag_gv).setVisibility(View.GONE);
                    // After the drag ends every row is rebound, because each row's divider
                    // visibility depends on its position and the positions just changed.
                    clazzAdapter.notifyDataSetChanged();

                    clazzListSrl.setEnableLoadMore(true);
                    clazzListSrl.setEnableRefresh(true);
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(clazzListRv);

        refreshClazzList(true);
    }

    /**
     * showLoading is true for the first load and for hint-view retries (full-screen overlay) and
     * false for pull-to-refresh, where the refresh header has to be finished instead; both request
     * from offset 0.
     */
    private void refreshClazzList(boolean showLoading) {
        if (showLoading) showLoading("", STYLE_NORMAL);
        hideHintView();
        networkManager.getTeacherClassHome(orgId, PAGE_SIZE, 0, "", new RequestListener<TeacherClassHomeResponse>() {
            @Override
            public void onSuccess(TeacherClassHomeResponse response) {
                if (showLoading) hideLoading();
                else clazzListSrl.finishRefresh();
                // The list is refilled in place rather than replaced, since the adapter keeps the
                // original list reference.
                clazzList.clear();
                clazzList.addAll(response.classList);
                clazzAdapter.notifyDataSetChanged();

                // An empty result shows a hint whose retry reloads with the loading overlay.
                if (clazzList.size() == 0)
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_1_string_id197)
                            , v -> refreshClazzList(true));

                // Load more is enabled only when the server reports more classes than were
                // returned, e.g. 5 loaded of totalCount 5 disables it.
                if (clazzList.size() >= response.totalCount)
                    clazzListSrl.setEnableLoadMore(false);
                else clazzListSrl.setEnableLoadMore(true);
            }

            @Override
            public void onFailure(BaseException ex, Throwable cause) {
                if (showLoading) hideLoading();
                else clazzListSrl.finishRefresh(false);
                networkManager.handleNetworkFailure(ex, cause);
                // The no-network hint is shown only when nothing is on screen; a failed refresh
                // over existing data keeps the old rows.
                if (DataUtils.isListEmpty(clazzList))
                    showHintView(R.drawable.bg_nonenet, v -> refreshClazzList(true));
            }
        });
    }

    /**
     * Builds the id sequence in the current display order and sends it; nothing is sent for an
     * empty list. On success it posts ClazzSortEvent and closes the screen, and on failure it
     * stays open with the local order intact so the user can submit again.
     */
    private void clazzSort() {
        if (DataUtils.isListEmpty(clazzList)) return;
        List<Integer> classIdSeq = new ArrayList<>();
        for (int i = 0; i < clazzList.size(); ++i) {
            classIdSeq.add(clazzList.get(i).id);
        }

        showLoading("", STYLE_TRANSPARENT);
        networkManager.clazzSort(orgId, classIdSeq, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                EventManager.GetInstance().post(new EventConsts.ClazzSortEvent());
                finish();
            }

            @Override
            public void onFailure(BaseException ex, Throwable cause) {
                hideLoading();
                networkManager.handleNetworkFailure(ex, cause);
            }
        });

    }


    /**
     * Binds one row per Clazz, reading student count, class info and teacher name.
     */
    class ClazzAdapter extends BaseQuickAdapter<Clazz, BaseViewHolder> {


        public ClazzAdapter(int layoutResId, @Nullable List<Clazz> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Clazz item) {
            // The count is joined with an empty string so the String form of setText is used
            // instead of an int form.
            helper.setText(R.id.item_student_count_tv, item.studentCount + "");
            helper.setText(R.id.item_clazz_name_tv, item.info);
            // A class with no teacher shows "-".
            helper.setText(R.id.item_clazz_teacher_name_tv, item.teacher != null ? item.teacher.name : "-");
            // Divider visibility is set one way for the last position in the data and the other
            // way for every other row.
            if (helper.getAdapterPosition() == getData().size() - 1)
                helper.setGone(R.id.item_divider_view, false);
            else helper.setGone(R.id.item_divider_view, true);
        }
    }

    /**
     * Requests the next page using the current list size as the offset and appends the result; no
     * loading overlay is shown, and a failure marks the footer as failed while keeping the loaded
     * items.
     */
    private void loadMoreClazzList() {

        networkManager.getTeacherClassHome(orgId, PAGE_SIZE, clazzList.size(), "", new RequestListener<TeacherClassHomeResponse>() {
            @Override
            public void onSuccess(TeacherClassHomeResponse response) {
                clazzListSrl.finishLoadMore();
                clazzList.addAll(response.classList);
                // Load more is re-evaluated after each page, so it switches off once the list
                // reaches totalCount.
                if (clazzList.size() < response.totalCount)
                    clazzListSrl.setEnableLoadMore(true);
                else clazzListSrl.setEnableLoadMore(false);

                clazzAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException ex, Throwable cause) {
                clazzListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(ex, cause);
            }
        });

    }
}
