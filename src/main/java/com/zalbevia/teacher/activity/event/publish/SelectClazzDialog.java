/*
 * Shows a full-height bottom dialog where a teacher picks classes from those loaded for an
 * organization, then reports the chosen ids and matching Clazz objects to a listener. Start packs
 * the org id, the preselected ids as JSON and the use mode into the arguments, and onCreateDialog
 * reads them, builds the views, then requests the class list. Selection lives only in
 * selectedClazzIds, which the adapter reads on every bind, and clicks, select-all and search all
 * change it or clazzList and then refresh. originClazzList keeps the full server result, while
 * clazzList is the visible, possibly filtered, list.
 */
package com.zalbevia.teacher.activity.event.publish;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassListResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectClazzDialog extends DialogFragment {
    private static final String TAG = "SelectClazzDialog";

    /**
     * Requested as page 1 with this size, so a single request is expected to return every class.
     */
    final int PAGE_SIZE = 10000;
    public static final byte URS_FOR_PUBLISH_EVENT = 1;//任务发布
    public static final byte URS_FOR_ADD_STUDENT = 2;//添加学生的时候选班级

    private static final String ARG_ORG_ID = "ARG_ORG_ID";
    private static final String ARG_CLAZZ_ID_LIST = "ARG_CLAZZ_ID_LIST";
    private static final String ARG_USE = "ARG_USE";
    Context context;
    Dialog dialog;

    int orgId;
    private byte use;

    NetworkManager networkManager = NetworkManager.getInstance();
    /**
     * The adapter is built on this exact list instance, so code must change it in place and then
     * notify, not replace it.
     */
    List<Clazz> clazzList = new ArrayList<>();
    List<Integer> selectedClazzIds = new ArrayList<>();
    List<Clazz> originClazzList = new ArrayList<>();

    BaseQuickAdapter<Clazz, BaseViewHolder> adapter;

    RelativeLayout rootView;

    ClazzSelectListener clazzSelectListener;


    public SelectClazzDialog() {
        // Created in the constructor so it exists before initView binds it; each row's check state
        // is derived from selectedClazzIds, so a selection change only needs a notify.
        adapter = new BaseQuickAdapter<Clazz, BaseViewHolder>(R.layout.te_item_publishevent_select_clazz, clazzList) {
            @Override
            protected void convert(BaseViewHolder helper, Clazz item) {
                helper.setText(R.id.ipsc_clazz_name, item.info);
                final ImageView checkBtn = helper.getView(R.id.ipsc_check_btn);
                checkBtn.setSelected(selectedClazzIds.contains(item.id));
            }
        };
    }

    //跳转到选择布置对象界面
    public static SelectClazzDialog Start(BaseActivity activity, int orgId, List<Integer> selectedClazzIds, byte use, ClazzSelectListener clazzSelectListener) {
        // The listener is set as a field, while the org id, ids and mode go through the Bundle;
        // the ids travel as a JSON string and are parsed back in initData.
        SelectClazzDialog dialog = new SelectClazzDialog();
        dialog.setClazzSelectListener(clazzSelectListener);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ORG_ID, orgId);
        bundle.putString(ARG_CLAZZ_ID_LIST, DataUtils.Obj2JsonStr(selectedClazzIds));
        bundle.putByte(ARG_USE, use);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "");

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateDialog and the layout manager need it, and onAttach runs
        // before onCreateDialog.
        this.context = context;
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_publish_event_select_clazz);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Order matters: initView reads use, set by initData, and getClazzList shows loading on
        // rootView, set by initView.
        initData();
        initView();
        getClazzList();
        return dialog;
    }


    private void initData() {
        Bundle bundle = getArguments();
        // With no arguments orgId and use stay 0, so initView takes the non-publish branch and the
        // request uses org id 0.
        if (bundle == null) {
            return;
        }
        orgId = getArguments().getInt(ARG_ORG_ID);
        use = getArguments().getByte(ARG_USE);

        // Defaults to an empty JSON array so the parse yields no ids when the key is absent.
        String selectedClazzIdListJson = bundle.getString(ARG_CLAZZ_ID_LIST, "[]");
        this.selectedClazzIds.addAll(DataUtils.Str2ObjListV2(selectedClazzIdListJson, Integer.class));


    }

    private void initView() {
        rootView = dialog.findViewById(R.id.container);
        View backBtn = dialog.findViewById(R.id.header_leftbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(v -> dialog.dismiss());

        TextView titleTv = dialog.findViewById(R.id.header_title);
        titleTv.setVisibility(View.VISIBLE);

        ImageView fullCheckBtn = dialog.findViewById(R.id.full_check_btn);
        fullCheckBtn.setOnClickListener(v -> fullCheck());

        // The dialog is dismissed before the listener runs.
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            dialog.dismiss();
            if (null != clazzSelectListener) {
                // Built from originClazzList, the full server result, so a search filter does not
                // drop selected Clazz objects from what the listener gets.
                List<Clazz> selectedClazzList = new ArrayList<>();
                for (int index = 0; index < originClazzList.size(); index++) {
                    Clazz clazz = originClazzList.get(index);
                    if (selectedClazzIds.contains(clazz.id)) {
                        selectedClazzList.add(clazz);
                    }
                }

                clazzSelectListener.onSelected(selectedClazzIds, selectedClazzList);
            }
        });

        RecyclerView clazzListRcy = dialog.findViewById(R.id.recyclerView);
        clazzListRcy.setLayoutManager(new LinearLayoutManager(context));
        adapter.bindToRecyclerView(clazzListRcy);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Declared as Integer so remove picks remove(Object) and drops the id; an int would
            // call remove(int) and delete by position. The position indexes clazzList, the list
            // currently shown.
            Integer clazzId = clazzList.get(position).id;
            if (selectedClazzIds.contains(clazzId)) {
                selectedClazzIds.remove(clazzId);
            } else {
                selectedClazzIds.add(clazzId);
            }
            updateFullCheckView();
            adapter.notifyDataSetChanged();
        });
        // Only URS_FOR_PUBLISH_EVENT gets the select-all row; every other value, including
        // URS_FOR_ADD_STUDENT, hides it and enables search instead.
        if (use == URS_FOR_PUBLISH_EVENT) {
            titleTv.setText(Utils.getApp().getString(R.string.te_join_members));
        } else {
            titleTv.setText(Utils.getApp().getString(R.string.te_belong_to_class));
            dialog.findViewById(R.id.all_select_container_ll).setVisibility(View.GONE);

            //搜索
            ImageButton leftButton = dialog.findViewById(R.id.header_rightbtn);
            EditText searchEditTv = dialog.findViewById(R.id.search_et);
            ImageView deleteTextIv  = dialog.findViewById(R.id.delete_text_iv);

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setImageResource(R.drawable.ic_search_s);
            leftButton.setOnClickListener(v -> {
                // Entering search hides the normal header and list header; cancel_search_tv
                // reverses all three visibility changes.
                dialog.findViewById(R.id.search_container_ll).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.list_header_container).setVisibility(View.GONE);
                dialog.findViewById(R.id.header).setVisibility(View.GONE);
                searchEditTv.requestFocus();
            });

            dialog.findViewById(R.id.cancel_search_tv).setOnClickListener(v -> {
                dialog.findViewById(R.id.search_container_ll).setVisibility(View.GONE);
                dialog.findViewById(R.id.list_header_container).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.header).setVisibility(View.VISIBLE);
                // Clearing the text runs afterTextChanged, which refills clazzList from
                // originClazzList, so the full list comes back.
                searchEditTv.setText("");
                searchEditTv.clearFocus();
                KeyboardUtils.hideSoftInput(v);
            });

            searchEditTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rebuilds the visible list from originClazzList on every edit, with a
                    // case-insensitive substring match on info. For example, typing "a" against
                    // "Class A" and "Grade 2" keeps only "Class A".
                    clazzList.clear();
                    if (s.length() == 0) {
                        deleteTextIv.setVisibility(View.GONE);
                        clazzList.addAll(originClazzList);
                    } else {
                        deleteTextIv.setVisibility(View.VISIBLE);
                        for (int j = 0; j < originClazzList.size(); j++) {
                            Clazz clazz = originClazzList.get(j);
                            if (clazz.info.toLowerCase().contains(s.toString().toLowerCase())) {
                                clazzList.add(clazz);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            // Only the search action is consumed; other actions return false and keep their
            // default handling.
            searchEditTv.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEditTv.clearFocus();
                    KeyboardUtils.hideSoftInput(v);
                    return true;
                }
                return false;
            });

            searchEditTv.setOnFocusChangeListener((v, hasFocus) -> {
                // Gaining focus empties the visible list, so nothing shows until text is typed;
                // losing focus does not restore it.
                if (hasFocus) {
                    clazzList.clear();
                    adapter.notifyDataSetChanged();
                }
            });

            deleteTextIv.setOnClickListener(v -> {
                searchEditTv.setText("");
                searchEditTv.clearFocus();
            });

        }
    }


    private void fullCheck() {
        if (!isFull()) {
            // Adds the ids of the shown classes that are missing, so no id is added twice. When
            // the selection is already full, every selected id is cleared, including ids of
            // classes hidden by a search.
            for (int i = 0; i < clazzList.size(); i++) {
                Clazz clazz = clazzList.get(i);
                if (!selectedClazzIds.contains(clazz.id)) {
                    selectedClazzIds.add(clazz.id);
                }
            }
        } else {
            selectedClazzIds.clear();
        }
        adapter.notifyDataSetChanged();
        updateFullCheckView();
    }

    private void updateFullCheckView() {
        // Looked up again on each call because the button is not kept as a field.
        ImageView fullCheckBtn = dialog.findViewById(R.id.full_check_btn);
        fullCheckBtn.setSelected(isFull());
    }


    private boolean isFull() {
        // Compares counts only: true when the number of selected ids is at least the number of
        // shown classes. For example, 3 selected and 3 shown gives true, 2 of 3 gives false, and
        // an empty selection gives false even when no classes are shown.
        if (selectedClazzIds != null && selectedClazzIds.size() > 0) {
            if (selectedClazzIds.size() >= clazzList.size()) {
                return true;
            }
        }
        return false;
    }

    private void getClazzList() {
        // The hint view is hidden here so a retry after a failure does not leave the old error
        // view over the list.
        ViewUtils.showLoading(rootView, null, ViewUtils.STYLE_TRANSPARENT);
        ViewUtils.hideHintView(rootView);
        //获取负责班级
        networkManager.getAllTeacherClass(orgId, false, true, 1, PAGE_SIZE, new RequestListener<ClassListResponse>() {
            @Override
            public void onSuccess(ClassListResponse response) {
                ViewUtils.hideLoading(rootView);
                // Appends to both lists. This is correct on a first load or a retry after a
                // failure because both lists are still empty then.
                clazzList.addAll(response.clazzList);
                originClazzList.addAll(response.clazzList);
                adapter.notifyDataSetChanged();
                // Refreshes select-all after loading, since the preselected ids may already cover
                // every class; for example, 2 preselected ids and 2 loaded classes mark it
                // selected.
                updateFullCheckView();
                // In publish mode an empty result closes the dialog with a toast; in other modes
                // the empty list stays open.
                if (CollectionUtils.isEmpty(response.clazzList) && use == URS_FOR_PUBLISH_EVENT) {
                    ToastUtils.showShort("暂无负责班级，请添加负责班级");
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                ViewUtils.hideLoading(rootView);
                // The hint view's click handler reruns the same request, so the user can retry
                // from the error state.
                ViewUtils.showHintView(rootView, R.drawable.bg_nonenet, v -> getClazzList());
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }


    public void setClazzSelectListener(ClazzSelectListener clazzSelectListener) {
        this.clazzSelectListener = clazzSelectListener;
    }

    public interface ClazzSelectListener {
        /**
         * clazzIds is the dialog's own selectedClazzIds list. clazzList holds only the loaded
         * classes whose ids are selected, in server order.
         */
        void onSelected(List<Integer> clazzIds, List<Clazz> clazzList);
    }
}
