/*
 * Lists the student's own works for one Event in a two-column grid and lets several be deleted at
 * once. The Event arrives as JSON in the intent; loadWorks fetches its works into workList, and
 * every state change ends in updateView, which redraws the empty text, the edit toggle, the delete
 * button and the grid from workList, selectedIds and isEditMode. The right title text toggles edit
 * mode; in edit mode a tap toggles a work's id in selectedIds, and the delete button, after a
 * confirmation, sends those ids to the server and removes the works locally. Outside edit mode a
 * tap plays the work through the inherited adapter.
 */
package com.zalbevia.student.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.WorkListResponse;
import com.zalbevia.student.response.vo.Event;
import com.zalbevia.student.response.vo.StudentTask;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The student's own works in a competition event. A work plays like the works on the event page;
 * in edit mode works are ticked and deleted together, after which the event page reloads.
 */
public class MyWorksDisplayActivity extends BaseActivity {

    private static final String INTENT_EVENT = "INTENT_EVENT";

    private Event event;
    /**
     * The adapter is built on this same list instance, so it is cleared and refilled in place and
     * must never be replaced.
     */
    private final List<StudentTask> workList = new ArrayList<>();
    /**
     * Ids of the works ticked in edit mode; emptied when edit mode ends and on every reload, so no
     * id of a work no longer shown can stay selected.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private boolean isEditMode;

    private MyWorksAdapter adapter;
    private TextView emptyTextView;
    private TextView deleteTextView;

    /**
     * The Event travels as a JSON string made by DataUtils and is parsed back in onCreate.
     */
    public static void Start(Context context, Event event) {
        Intent intent = new Intent(context, MyWorksDisplayActivity.class);
        intent.putExtra(INTENT_EVENT, DataUtils.Obj2JsonStr(event));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works_display);
        // Parsed before loadWorks runs, because loadWorks reads event.id.
        event = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_EVENT), Event.class);
        initView();
        // loadWorks hides this loading view on both outcomes; the retry action shows it again
        // before calling loadWorks.
        showLoading(null);
        loadWorks();
    }

    private void initView() {
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.my_works_title));
        getRightTextView().setOnClickListener(v -> setEditMode(!isEditMode));

        emptyTextView = findViewById(R.id.my_works_empty_tv);
        emptyTextView.setText(Utils.getApp().getString(R.string.my_works_empty));
        deleteTextView = findViewById(R.id.my_works_delete_tv);
        deleteTextView.setOnClickListener(v -> confirmDelete());

        RecyclerView recyclerView = findViewById(R.id.my_works_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter = new MyWorksAdapter(mActivity, R.layout.item_my_work, workList);
        recyclerView.setAdapter(adapter);
        // Called last, after the adapter and both text views exist, because setEditMode calls
        // updateView, which uses all three.
        setEditMode(false);
    }

    private void loadWorks() {
        // Clears the no-network view left by an earlier failure before the retry runs.
        hideHintView();
        networkManager.getWorksList(event.id, new RequestListener<WorkListResponse>() {
            @Override
            public void onSuccess(WorkListResponse response) {
                hideLoading();
                workList.clear();
                // A null list from the server is treated as no works.
                if (response.studentTaskList != null) {
                    workList.addAll(response.studentTaskList);
                }
                // A reload resets the selection; with no works left, edit mode is also ended,
                // since updateView hides the edit toggle for an empty list and edit mode could not
                // be switched off otherwise.
                selectedIds.clear();
                if (workList.isEmpty()) {
                    setEditMode(false);
                }
                updateView();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
                // The hint view's retry shows loading and reruns this same request.
                showHintView(R.drawable.bg_nonenet, v -> {
                    showLoading(null);
                    loadWorks();
                });
            }
        });
    }

    /**
     * Leaving edit mode drops the selection, so re-entering always starts with nothing ticked.
     */
    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        if (!editMode) {
            selectedIds.clear();
        }
        getRightTextView().setText(Utils.getApp().getString(editMode ? R.string.my_works_done : R.string.my_works_edit));
        updateView();
    }

    private void updateView() {
        emptyTextView.setVisibility(workList.isEmpty() ? View.VISIBLE : View.GONE);
        // The edit toggle is hidden when there is nothing to edit.
        getRightTextView().setVisibility(workList.isEmpty() ? View.GONE : View.VISIBLE);
        deleteTextView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // With nothing ticked the button is disabled; its label is formatted with the count, e.g.
        // three ticked works put 3 into the my_works_delete string.
        deleteTextView.setEnabled(!selectedIds.isEmpty());
        deleteTextView.setText(String.format(Utils.getApp().getString(R.string.my_works_delete), selectedIds.size()));
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete() {
        // Guards the case where the click arrives although the button is disabled.
        if (selectedIds.isEmpty()) {
            return;
        }
        DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.my_works_delete_confirm), v -> deleteSelected(), null);
    }

    private void deleteSelected() {
        // Snapshot of the selection taken before the request, so the works removed on success are
        // exactly those sent.
        final List<Long> ids = new ArrayList<>(selectedIds);
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.delWork(ids, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // Walks backwards so removing index i never shifts an entry not yet checked; with
                // three works and ids of the first and last sent, index 2 goes, then index 0.
                for (int i = workList.size() - 1; i >= 0; i--) {
                    if (ids.contains(workList.get(i).id)) {
                        workList.remove(i);
                    }
                }
                // Ends edit mode, which clears the selection and calls updateView, so the removal
                // shows without fetching the list again.
                setEditMode(false);
                // The event page reloads its works and ranking on its next resume
                EventManager.GetInstance().post(new EventConsts.EventUpdateEvent());
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                // On failure nothing is removed and edit mode and the selection are kept, so the
                // user can try again.
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Plays a work through the event page's download-and-play; in edit mode a tap ticks it.
     */
    private class MyWorksAdapter extends EventCompetitionDetailActivity.EventWorksAdapter {

        MyWorksAdapter(BaseActivity activity, int layoutResId, List<StudentTask> data) {
            super(activity, layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentTask item) {
            ImageView coverImageView = helper.getView(R.id.item_my_work_cover_iv);
            ImageManager.GetInstance().displayGlideImage(activity, item.coverUrl, coverImageView, R.drawable.default_land_20200215);
            helper.setText(R.id.item_my_work_like_tv, String.valueOf(item.likeCount));
            helper.setText(R.id.item_my_work_time_tv, CommonUtils.GetCommonDateAndTimeString(item.finishTime, "yyyy-MM-dd HH:mm"));
            ImageView selectImageView = helper.getView(R.id.item_my_work_select_iv);
            selectImageView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            selectImageView.setSelected(selectedIds.contains(item.id));

            helper.itemView.setOnClickListener(v -> {
                if (isEditMode) {
                    // Set.remove returns false when the id was not ticked, in which case it is
                    // added, so one tap toggles; updateView then redraws the count and all items.
                    if (!selectedIds.remove(item.id)) {
                        selectedIds.add(item.id);
                    }
                    updateView();
                } else {
                    // downloadMediaFile comes from
                    // EventCompetitionDetailActivity.EventWorksAdapter.
                    downloadMediaFile(item);
                }
            });
        }
    }
}
