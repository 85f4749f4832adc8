/*
 * A full-screen dialog fragment lets the user browse a repository of folders and files and pick
 * one file, which is passed back through FileSelectListener. Browsing has two scopes, organization
 * and teacher, and each scope remembers its own selected organization. On creation the dialog
 * loads the authorized organization list, makes the first organization the default for both
 * scopes, and fetches the organization-scope entry node, which becomes the root of a stack of
 * RepoNodePage entries. Every listing request is built by ParamsBuilder from the top of that
 * stack, the scope's organization and any search text, and the results fill one list shared with
 * FileItemAdapter. Opening a folder saves the current list into its stack entry, so going back
 * redraws from that saved list without a new request.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.RepoAuthOrgListResponse;
import com.zalbevia.teacher.response.RepoNodeEntranceResponse;
import com.zalbevia.teacher.response.RepoNodeSearchResponse;
import com.zalbevia.teacher.response.vo.LiveFile;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.RepoNode;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FileSelectDialog extends DialogFragment {

    /**
     * Possible values of scope: SCOPE_ORG reads the organization repository with
     * currentOrgScopeChooseOrg, and SCOPE_TEACHER reads the teacher repository with
     * currentTeacherScopeChooseOrg and also sends the node's teacherId.
     */
    public static final byte SCOPE_ORG = 1;
    public static final byte SCOPE_TEACHER = 2;

    /**
     * Set in onAttach by casting the host, so the cast throws ClassCastException for any host that
     * is not a BaseActivity.
     */
    private BaseActivity context;
    private Dialog dialog;
    private RelativeLayout rootView;
    private SmartRefreshLayout fileListSrl;
    private RecyclerView fileListRv;
    private TextView schoolFileTv;
    private TextView myFileTv;
    private TextView backLastDirectoryTv;
    private ImageView indicatorRiv;
    private TextView directoryNameTv;
    private TextView pptCountTv;
    private TextView allFileTv;
    private TextView searchTv;
    private EditText searchEt;
    private RelativeLayout chooseOrgRl;
    private SmartRefreshLayout orgListSrl;
    private RecyclerView orgListRv;
    private OrgListAdapter orgListAdapter;
    private TextView chooseOrgNameTv;
    private ImageView pullDownIv;
    private byte scope;
    /**
     * The same list instance is handed to OrgListAdapter, so it is only changed in place
     * (clear/addAll) and then followed by notifyDataSetChanged.
     */
    private List<Organization> orgList;
    /**
     * The same instance backs FileItemAdapter. Assigning a new list here would leave the adapter
     * showing the old one, which is why every refresh clears it and refills it.
     */
    private List<RepoNode> repoNodeList;
    private FileItemAdapter fileItemAdapter;
    /**
     * Page size for both organization and node requests. The next page number is worked out from
     * the loaded count, e.g. 100 loaded items give 100 / 50 + 1 = 3.
     */
    final static int PAGE_SIZE = 50;
    /**
     * Each scope keeps its own selected organization, so switching tabs restores that scope's
     * choice. Both are null until the first organization list load returns at least one
     * organization.
     */
    private Organization currentOrgScopeChooseOrg;
    private Organization currentTeacherScopeChooseOrg;
    /**
     * Directory stack: index 0 is the entry node of the current scope and organization, and the
     * last entry is the directory being shown. It drives the request parentId, the breadcrumb and
     * back navigation.
     */
    private List<RepoNodePage> repoNodeCacheList;
    /**
     * Null or empty means plain browsing. search() sets it and reset() clears it, so it carries
     * over to load-more requests but is lost when the directory changes.
     */
    private String searchContent;
    private FileSelectListener fileSelectListener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FileSelectDialog() {

    }

    /**
     * start ppt select dialog
     *
     * @param context
     */
    public static FileSelectDialog start(Context context) {
        // Only a BaseActivity host can show the dialog. For any other context the method shows a
        // toast and returns null, so callers must null-check before setting the listener.
        if (context instanceof BaseActivity) {
            FileSelectDialog fileSelectDialog = new FileSelectDialog();
            fileSelectDialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return fileSelectDialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
        }

        return null;
    }

    /**
     * The listener may stay null. Selecting a file then only dismisses the dialog.
     */
    public void setPPTSelectListener(FileSelectListener listener) {
        this.fileSelectListener = listener;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initData has to run before initView, because initView binds the adapters to the lists
        // created there and starts the first network request.
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_file_select);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The dialog window takes the whole screen, anchored to the bottom, in full-screen mode.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        initData();
        initView();

        return dialog;
    }

    private void initData() {
        // Starts in organization scope, matching the first load, which fetches the organization
        // entry node.
        scope = SCOPE_ORG;
        orgList = new ArrayList<>();
        repoNodeList = new ArrayList<>();
        repoNodeCacheList = new ArrayList<>();
    }

    private void initView() {
        dialog.findViewById(R.id.back_iv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        rootView = dialog.findViewById(R.id.root);
        fileListSrl = dialog.findViewById(R.id.file_list_srl);
        fileListRv = dialog.findViewById(R.id.file_list_rv);
        schoolFileTv = dialog.findViewById(R.id.school_file_tv);
        myFileTv = dialog.findViewById(R.id.my_file_tv);
        backLastDirectoryTv = dialog.findViewById(R.id.back_last_directory_tv);
        indicatorRiv = dialog.findViewById(R.id.indicator_riv);
        directoryNameTv = dialog.findViewById(R.id.directory_name_tv);
        pptCountTv = dialog.findViewById(R.id.file_count_tv);
        allFileTv = dialog.findViewById(R.id.all_file_tv);
        searchTv = dialog.findViewById(R.id.search_tv);
        searchEt = dialog.findViewById(R.id.search_et);

        // Pops the current directory, then reset clears the list and search and redraws the header
        // for the new depth. The list is then refilled from the snapshot stored in the new top
        // entry when this folder was opened. The button is only visible while the stack holds more
        // than one entry, so the root entry is never popped.
        backLastDirectoryTv.setOnClickListener(v -> {
            //返回上一目录
            repoNodeCacheList.remove(repoNodeCacheList.size() - 1);
            reset();
            updatePPTAdapterUseCache();
        });

        // Does nothing if already in organization scope. It reads currentOrgScopeChooseOrg, which
        // the first successful organization list load sets.
        schoolFileTv.setOnClickListener(v -> {
            if (scope == SCOPE_ORG) {
                return;
            }

            schoolFileTv.setTextColor(ContextCompat.getColor(context, R.color.te_blue_w));
            myFileTv.setTextColor(ContextCompat.getColor(context, R.color.te_black_b));

            // The indicator slides only when it sits under the other tab, over 100 ms.
            if (indicatorRiv.getX() == myFileTv.getX()) {
                ObjectAnimator moveX = ObjectAnimator.ofFloat(indicatorRiv, "x", myFileTv.getX(), schoolFileTv.getX());
                moveX.setDuration(100);
                moveX.start();
            }

            if (chooseOrgRl.getVisibility() == View.VISIBLE) {
                hideChooseOrgView();
            }

            scope = SCOPE_ORG;
            chooseOrgNameTv.setText(currentOrgScopeChooseOrg.name);
            // The stack is cleared before reset so updateView shows the root header. The entry
            // request that follows pushes the new root.
            repoNodeCacheList.clear();
            reset();

            getOrgRepoNodeEntrance();
        });

        myFileTv.setOnClickListener(v -> {
            if (scope == SCOPE_TEACHER) {
                return;
            }

            schoolFileTv.setTextColor(ContextCompat.getColor(context, R.color.te_black_b));
            myFileTv.setTextColor(ContextCompat.getColor(context, R.color.te_blue_w));

            if (indicatorRiv.getX() == schoolFileTv.getX()) {
                ObjectAnimator moveX = ObjectAnimator.ofFloat(indicatorRiv, "x", schoolFileTv.getX(), myFileTv.getX());
                moveX.setDuration(100);
                moveX.start();
            }

            if (chooseOrgRl.getVisibility() == View.VISIBLE) {
                hideChooseOrgView();
            }

            scope = SCOPE_TEACHER;
            chooseOrgNameTv.setText(currentTeacherScopeChooseOrg.name);
            repoNodeCacheList.clear();
            reset();

            getTeacherRepoNodeEntrance();
        });

        searchTv.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(v);
            search();
        });

        // DONE and SEARCH both start a search. Returning false leaves the default editor-action
        // handling in place.
        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            return false;
        });

        SmartRefreshLayoutUtils.initSRLDefaultHeader(fileListSrl, context);
        fileListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The current directory is the top of the stack, and the page continues from the
                // loaded count, e.g. 50 loaded items request page 2. The parameters match
                // refresh(boolean) apart from the page number, so paging stays within the same
                // search or directory.
                RepoNode repoNode = repoNodeCacheList.get(repoNodeCacheList.size() - 1).repoNode;
                int pageNumber = repoNodeList.size() / PAGE_SIZE + 1;
                ParamsBuilder builder = new ParamsBuilder();
                builder.setPageNumber(pageNumber)
                        .setPageSize(PAGE_SIZE)
                        .setParentId(repoNode.id);
                // A search adds nodeType (byte) 1 and the title. Teacher scope also passes the
                // teacherId of the current directory node.
                if (StringUtils.isNotEmpty(searchContent)) {
                    if (scope == SCOPE_ORG) {
                        builder.setOrgId(currentOrgScopeChooseOrg.id).setNodeType((byte) 1).setTitle(searchContent);
                    } else {
                        builder.setOrgId(currentTeacherScopeChooseOrg.id).setTeacherId(repoNode.teacherId).setNodeType((byte) 1).setTitle(searchContent);
                    }
                } else {
                    if (scope == SCOPE_ORG) {
                        builder.setOrgId(currentOrgScopeChooseOrg.id);
                    } else {
                        builder.setOrgId(currentTeacherScopeChooseOrg.id).setTeacherId(repoNode.teacherId);
                    }
                }

                loadMore(builder.build());
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh shows no overlay. refresh(false) closes the refresh header
                // when the result arrives.
                refresh(false);
            }
        });

        fileListRv.setLayoutManager(new LinearLayoutManager(context));
        fileItemAdapter = new FileItemAdapter(R.layout.te_item_ppt_select, repoNodeList);
        fileItemAdapter.bindToRecyclerView(fileListRv);
        // Type 2 nodes are opened as folders; the adapter draws them with the folder icon. A copy
        // of the current list is stored in the current stack entry, because reset then clears the
        // live list. The new folder is pushed and its first page is requested.
        fileItemAdapter.setOnItemClickListener((adapter, view, position) -> {
            RepoNode repoNode = repoNodeList.get(position);
            if (repoNode.type == 2) {
                //将当前节点保存到缓存集合，并刷新
                repoNodeCacheList.get(repoNodeCacheList.size() - 1).repoNodeList = new ArrayList<>(repoNodeList);
                RepoNodePage repoNodePage = new RepoNodePage();
                repoNodePage.repoNode = repoNode;
                repoNodeCacheList.add(repoNodePage);
                reset();
                refresh(true);
            } else {
                // Only fileType 1, 2 and 3 can be chosen. Status 1 (drawn with the wait icon) and
                // status 3 show a toast instead. Any other status hands the file to the listener
                // and closes the dialog.
                if (repoNode.fileType == 1
                        || repoNode.fileType == 2
                        || repoNode.fileType == 3
                ) {
                    if (repoNode.file.status == 1) {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.te_1_string_id181));
                    } else if (repoNode.file.status == 3) {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.te_1_string_id182));
                    } else {
                        if (fileSelectListener != null) {
                            fileSelectListener.onSelectFile(repoNode.file);
                        }
                        dialog.dismiss();
                    }
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_1_string_id183));
                }
            }
        });

        // The organization views have to exist before the first organization load, because its
        // success callback writes to chooseOrgNameTv and orgListSrl.
        initOrgChooseView();
        refreshAuthOrgList(true);
    }

    private void initOrgChooseView() {
        chooseOrgRl = dialog.findViewById(R.id.choose_org_rl);
        orgListSrl = dialog.findViewById(R.id.org_list_srl);
        orgListRv = dialog.findViewById(R.id.org_list_rv);
        chooseOrgNameTv = dialog.findViewById(R.id.choose_org_name_tv);
        pullDownIv = dialog.findViewById(R.id.pulldown_iv);
        orgListRv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shares orgList, so the load methods update it in place.
        orgListAdapter = new OrgListAdapter(R.layout.te_item_organization_ppt_select, orgList);
        orgListRv.setAdapter(orgListAdapter);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(orgListSrl, context);
        orgListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreAuthOrgList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshAuthOrgList(false);
            }
        });

        // Picking an organization closes the dropdown and changes only the current scope's
        // organization. It clears the stack and loads that scope's entry node as the new root.
        orgListAdapter.setOnItemClickListener((adapter, view, position) -> {
            hideChooseOrgView();
            Organization organization = orgList.get(position);
            chooseOrgNameTv.setText(organization.name);
            repoNodeCacheList.clear();
            reset();
            if (scope == SCOPE_ORG) {
                currentOrgScopeChooseOrg = organization;
                getOrgRepoNodeEntrance();
            } else {
                currentTeacherScopeChooseOrg = organization;
                getTeacherRepoNodeEntrance();
            }
        });

        // Opening the dropdown sets the adapter's chosen organization for the current scope before
        // notifying, because convert compares each row's id with it. The list is then scrolled
        // back to the top.
        chooseOrgNameTv.setOnClickListener(v -> {
            if (chooseOrgRl.getVisibility() == View.VISIBLE) {
                hideChooseOrgView();
            } else {
                pullDownIv.setImageResource(R.drawable.ic_screen_s);
                chooseOrgRl.setVisibility(View.VISIBLE);
                chooseOrgNameTv.setTextColor(ContextCompat.getColor(context, R.color.te_blue_w));
                if (scope == SCOPE_ORG) {
                    orgListAdapter.setChooseOrg(currentOrgScopeChooseOrg);
                } else {
                    orgListAdapter.setChooseOrg(currentTeacherScopeChooseOrg);
                }
                orgListAdapter.notifyDataSetChanged();
                ((LinearLayoutManager) orgListRv.getLayoutManager()).scrollToPosition(0);
            }
        });

        // A tap on the dropdown background outside the list closes it.
        chooseOrgRl.setOnClickListener(v -> {
            hideChooseOrgView();
        });
    }

    /**
     * Puts the dropdown back into its collapsed look: the arrow icon, hidden panel and default
     * name colour.
     */
    public void hideChooseOrgView() {
        pullDownIv.setImageResource(R.drawable.ic_screen_n);
        chooseOrgRl.setVisibility(View.GONE);
        chooseOrgNameTv.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
    }

    /**
     * Always requests page 1 and replaces orgList. isFirstLoad chooses between the full loading
     * overlay and the pull-refresh header. Only a first load sets the default organizations and
     * starts browsing. When a first load fails, a retry hint appears that repeats the first load.
     */
    public void refreshAuthOrgList(boolean isFirstLoad) {
        if (isFirstLoad) {
            ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_NORMAL);
        }
        context.getNetworkManager().getRepoAuthOrgList(PAGE_SIZE, 1, new RequestListener<RepoAuthOrgListResponse>() {
            @Override
            public void onSuccess(RepoAuthOrgListResponse response) {
                if (isFirstLoad) {
                    ViewUtils.hideLoading(rootView);
                } else {
                    orgListSrl.finishRefresh();
                }
                orgList.clear();
                orgList.addAll(response.orgList);
                orgListAdapter.notifyDataSetChanged();
                // Load-more stays enabled while fewer than totalCount organizations are held, e.g.
                // 50 of 120.
                orgListSrl.setEnableLoadMore(orgList.size() < response.totalCount);
                if (isFirstLoad && !orgList.isEmpty()) {
                    // On first load, both scopes default to the first org, if there is one.
                    currentOrgScopeChooseOrg = orgList.get(0);
                    currentTeacherScopeChooseOrg = orgList.get(0);
                    chooseOrgNameTv.setText(currentOrgScopeChooseOrg.name);
                    getOrgRepoNodeEntrance();
                }
            }

            @Override
            public void onFailure(BaseException codeAndMessage, Throwable exception) {
                if (isFirstLoad) {
                    ViewUtils.hideLoading(rootView);
                } else {
                    orgListSrl.finishRefresh(false);
                }
                context.getNetworkManager().handleNetworkFailure(codeAndMessage, exception);
                if (isFirstLoad) {
                    ViewUtils.showHintView(rootView, R.drawable.bg_nonenet, view -> {
                        ViewUtils.hideHintView(rootView);
                        refreshAuthOrgList(true);
                    });
                }
            }
        });
    }

    public void loadMoreAuthOrgList() {
        // Appends the next page, numbered from the current count, e.g. 100 held gives page 3.
        // finishLoadMore(0) closes the footer without delay.
        context.getNetworkManager().getRepoAuthOrgList(PAGE_SIZE, orgList.size() / PAGE_SIZE + 1, new RequestListener<RepoAuthOrgListResponse>() {
            @Override
            public void onSuccess(RepoAuthOrgListResponse response) {
                orgListSrl.finishLoadMore(0);
                orgList.addAll(response.orgList);
                orgListAdapter.notifyDataSetChanged();
                orgListSrl.setEnableLoadMore(orgList.size() < response.totalCount);
            }

            @Override
            public void onFailure(BaseException codeAndMessage, Throwable exception) {
                orgListSrl.finishLoadMore(false);
                context.getNetworkManager().handleNetworkFailure(codeAndMessage, exception);
            }
        });
    }

    /**
     * Shows the overlay, which stays up until the refresh(true) started by the shared listener
     * hides it or the listener's failure branch does.
     */
    public void getOrgRepoNodeEntrance() {
        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        context.getNetworkManager().getOrgRepoNodeEntrance(currentOrgScopeChooseOrg.id, repoNodeEntranceRequestListener);
    }

    /**
     * Same as the organization version but for teacher scope. It reads
     * currentTeacherScopeChooseOrg, which the first organization load sets.
     */
    public void getTeacherRepoNodeEntrance() {
        ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        context.getNetworkManager().getTeacherRepoNodeEntrance(currentTeacherScopeChooseOrg.id, repoNodeEntranceRequestListener);
    }

    /**
     * Shared by both scopes. On success the entry node is pushed as the root (the callers clear
     * the stack first) and its first page is loaded. On failure an image retry hint is shown that
     * requests the entry again for whichever scope is current at tap time.
     */
    private RequestListener<RepoNodeEntranceResponse> repoNodeEntranceRequestListener = new RequestListener<RepoNodeEntranceResponse>() {
        @Override
        public void onSuccess(RepoNodeEntranceResponse response) {
            //保存第一层节点
            RepoNodePage repoNodePage = new RepoNodePage();
            repoNodePage.repoNode = response.repoNodeVO;
            repoNodeCacheList.add(repoNodePage);
            refresh(true);
        }

        @Override
        public void onFailure(BaseException codeAndMessage, Throwable exception) {
            ViewUtils.hideLoading(rootView);
            context.getNetworkManager().handleNetworkFailure(codeAndMessage, exception);
            dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dps_hintview_tv).setVisibility(View.GONE);
            dialog.findViewById(R.id.dps_hintview_iv).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dps_hintview_iv).setOnClickListener(v -> {
                dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.GONE);
                if (scope == SCOPE_ORG) {
                    getOrgRepoNodeEntrance();
                } else {
                    getTeacherRepoNodeEntrance();
                }
            });
        }
    };

    /**
     * 刷新目录
     *
     * @param show
     */
    private void refresh(boolean show) {
        // Builds the page-1 request for the directory on top of the stack, using the same search
        // and scope rules as load-more.
        RepoNode repoNode = repoNodeCacheList.get(repoNodeCacheList.size() - 1).repoNode;//当前目录节点
        ParamsBuilder builder = new ParamsBuilder();
        builder.setPageNumber(1)
                .setPageSize(PAGE_SIZE)
                .setParentId(repoNode.id);
        if (StringUtils.isNotEmpty(searchContent)) {
            if (scope == SCOPE_ORG) {
                builder.setOrgId(currentOrgScopeChooseOrg.id).setNodeType((byte) 1).setTitle(searchContent);
            } else {
                builder.setOrgId(currentTeacherScopeChooseOrg.id).setTeacherId(repoNode.teacherId).setNodeType((byte) 1).setTitle(searchContent);
            }
        } else {
            if (scope == SCOPE_ORG) {
                builder.setOrgId(currentOrgScopeChooseOrg.id);
            } else {
                builder.setOrgId(currentTeacherScopeChooseOrg.id).setTeacherId(repoNode.teacherId);
            }
        }

        refresh(builder.build(), show);
    }

    /**
     * Replaces the list with page 1 of the result and updates the count label. show chooses
     * between the overlay and the pull-refresh header. The retry hints keep paramsMap, so a retry
     * repeats the exact same request.
     */
    private void refresh(HashMap<String, Object> paramsMap, boolean show) {
        if (show) {
            ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_TRANSPARENT);
        }
        context.getNetworkManager().searchRepoNode(paramsMap, new RequestListener<RepoNodeSearchResponse>() {
            @Override
            public void onSuccess(RepoNodeSearchResponse response) {
                if (show) {
                    ViewUtils.hideLoading(rootView);
                } else {
                    fileListSrl.finishRefresh();
                }
                repoNodeList.clear();
                repoNodeList.addAll(response.repoNodeList);
                fileItemAdapter.notifyDataSetChanged();
                fileListSrl.setEnableLoadMore(repoNodeList.size() < response.totalCount);
                pptCountTv.setText(String.format(Utils.getApp().getString(R.string.te_1_string_id184), response.totalCount));

                // Only plain browsing stores totalCount in the current stack entry, so
                // updatePPTAdapterUseCache later shows the directory's real count rather than a
                // search count.
                if (StringUtils.isEmpty(searchContent)) {
                    //刷新该页面总数
                    repoNodeCacheList.get(repoNodeCacheList.size() - 1).totalCount = response.totalCount;
                }

                // An empty result shows the text hint, and tapping it repeats the request.
                if (repoNodeList.isEmpty()) {
                    dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.dps_hintview_tv).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.dps_hintview_iv).setVisibility(View.GONE);
                    dialog.findViewById(R.id.dps_hintview_tv).setOnClickListener(v -> {
                        dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.GONE);
                        refresh(paramsMap, true);
                    });
                } else {
                    dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseException codeAndMessage, Throwable exception) {
                if (show) {
                    ViewUtils.hideLoading(rootView);
                } else {
                    fileListSrl.finishRefresh(false);
                }
                context.getNetworkManager().handleNetworkFailure(codeAndMessage, exception);

                // The failure hint appears only when no items are shown, so a failed pull-refresh
                // leaves existing items on screen.
                if (repoNodeList.isEmpty()) {
                    dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.dps_hintview_tv).setVisibility(View.GONE);
                    dialog.findViewById(R.id.dps_hintview_iv).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.dps_hintview_iv).setOnClickListener(v -> {
                        dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.GONE);
                        refresh(paramsMap, true);
                    });
                }
            }
        });
    }

    /**
     * Appends the next page to the shared list and re-checks whether more pages remain. Failures
     * only close the footer and hand off to the network manager.
     */
    private void loadMore(HashMap<String, Object> paramsMap) {
        context.getNetworkManager().searchRepoNode(paramsMap, new RequestListener<RepoNodeSearchResponse>() {
            @Override
            public void onSuccess(RepoNodeSearchResponse response) {
                fileListSrl.finishLoadMore(0);
                repoNodeList.addAll(response.repoNodeList);
                fileItemAdapter.notifyDataSetChanged();
                fileListSrl.setEnableLoadMore(repoNodeList.size() < response.totalCount);
            }

            @Override
            public void onFailure(BaseException codeAndMessage, Throwable exception) {
                fileListSrl.finishLoadMore(false);
                context.getNetworkManager().handleNetworkFailure(codeAndMessage, exception);
            }
        });
    }

    /**
     * Searches inside the current directory, since the request parentId is still the top of the
     * stack, and the stack is left unchanged. Trimmed empty text makes refresh browse normally
     * again. The list is cleared first so old items are not shown while waiting.
     */
    private void search() {
        if (chooseOrgRl.getVisibility() == View.VISIBLE) {
            hideChooseOrgView();
        }
        searchContent = searchEt.getText().toString().trim();
        //清空所有文件
        repoNodeList.clear();
        fileItemAdapter.notifyDataSetChanged();
        refresh(true);
    }

    private void updateView() {
        // A size of 1, or 0 right after the stack is cleared, counts as root: the all-files label
        // shows, and there is no back button or breadcrumb.
        if (repoNodeCacheList.size() <= 1) {//是根目录
            allFileTv.setVisibility(View.VISIBLE);
            backLastDirectoryTv.setVisibility(View.GONE);
            directoryNameTv.setVisibility(View.INVISIBLE);
        } else {
            allFileTv.setVisibility(View.GONE);
            backLastDirectoryTv.setVisibility(View.VISIBLE);
            directoryNameTv.setVisibility(View.VISIBLE);
            updateDirectoryName();
        }
    }

    /**
     * Builds the breadcrumb from the root label plus each deeper title after a ">" separator,
     * skipping index 0. E.g. a stack [root, A, B] gives root label + ">A>B". Only the root label
     * range [0, rootStr.length()) is coloured and clickable.
     */
    private void updateDirectoryName() {
        String rootStr = Utils.getApp().getString(R.string.te_string_id2130);
        StringBuilder sb = new StringBuilder(rootStr);
        for (int i = 1; i < repoNodeCacheList.size(); i++) {
            sb.append(">");
            sb.append(repoNodeCacheList.get(i).repoNode.title);
        }

        SpannableString ss = new SpannableString(sb);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.te_blue_w)), 0, rootStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Tapping the root label keeps stack entry 0, drops the rest, and redraws from the list
        // saved in entry 0 when its first child folder was opened.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //根目录
                RepoNodePage repoNodePage = repoNodeCacheList.get(0);
                repoNodeCacheList.clear();
                repoNodeCacheList.add(repoNodePage);
                reset();
                updatePPTAdapterUseCache();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.te_blue_w));
                ds.setUnderlineText(false);
            }
        }, 0, rootStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // This touch listener replaces a movement method. It maps the touch point to a character
        // offset and fires a span's onClick on ACTION_UP after a down on a span. Returning true
        // consumes every touch on the view.
        directoryNameTv.setOnTouchListener(new View.OnTouchListener() {
            private boolean isClickSpanTouchDown;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                int action = event.getAction();
                TextView textView = (TextView) v;
                CharSequence text = textView.getText();
                if (text instanceof Spanned) {
                    Spanned spannedString = (Spanned) text;
                    // Converts view coordinates to layout coordinates by removing the padding and
                    // adding the scroll offset, so getOffsetForHorizontal gets the right
                    // character.
                    int realX = upX - textView.getTotalPaddingLeft();
                    int realY = upY - textView.getTotalPaddingTop();
                    realX += textView.getScrollX();
                    realY += textView.getScrollY();
                    Layout layout = textView.getLayout();
                    int line = layout.getLineForVertical(realY);
                    int off = layout.getOffsetForHorizontal(line, realX);
                    // A zero-length range at off returns the spans covering that character, or an
                    // empty array outside the root label.
                    ClickableSpan[] url = spannedString.getSpans(off, off, ClickableSpan.class);
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (url.length != 0) {
                            isClickSpanTouchDown = true;
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (isClickSpanTouchDown && url.length != 0) {
                            url[0].onClick(textView);
                        }
                    }
                }
                return true;
            }
        });
        directoryNameTv.setText(ss);
    }

    /**
     * Refills the list from the top entry's saved list and count without a network request. It
     * uses addAll, so callers run reset first. Later load-more pages continue from the restored
     * count.
     */
    private void updatePPTAdapterUseCache() {
        RepoNodePage repoNodePage = repoNodeCacheList.get(repoNodeCacheList.size() - 1);
        repoNodeList.addAll(repoNodePage.repoNodeList);
        fileItemAdapter.notifyDataSetChanged();
        dialog.findViewById(R.id.dps_hintview_layout).setVisibility(View.GONE);
        fileListSrl.setEnableLoadMore(repoNodeList.size() < repoNodePage.totalCount);
        pptCountTv.setText(String.format(Utils.getApp().getString(R.string.te_1_string_id184), repoNodePage.totalCount));
    }

    /**
     * Clears the search text, the field and the list, then redraws the header. Callers change the
     * stack before calling, so the header reflects the new depth.
     */
    private void reset() {
        //清空所有文件
        searchContent = null;
        searchEt.setText("");
        repoNodeList.clear();
        fileItemAdapter.notifyDataSetChanged();

        //更新目录名字
        updateView();
    }

    /**
     * Marks the row whose id matches chooseOrg with the tag icon and blue text. The last row hides
     * its divider.
     */
    class OrgListAdapter extends BaseQuickAdapter<Organization, BaseViewHolder> {
        private Organization chooseOrg;

        public OrgListAdapter(int layoutResId, @Nullable List<Organization> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Organization item) {
            helper.setText(R.id.item_org_name_tv, item.name);
            // Matches by id rather than by instance, so rows from a refreshed list still match.
            // chooseOrg has to be set before rows bind, as the dropdown click does.
            if (item.id == chooseOrg.id) {
                helper.setGone(R.id.item_select_tag_iv, true);
                helper.setTextColor(R.id.item_org_name_tv, ContextCompat.getColor(context, R.color.te_blue_w));
            } else {
                helper.setGone(R.id.item_select_tag_iv, false);
                helper.setTextColor(R.id.item_org_name_tv, ContextCompat.getColor(context, R.color.te_black_d));
            }

            // setGone's flag means visible, so only the last row's divider is removed.
            if (helper.getAdapterPosition() == this.getItemCount() - 1) {
                helper.setGone(R.id.item_divider_view, false);
            } else {
                helper.setGone(R.id.item_divider_view, true);
            }
        }

        public void setChooseOrg(Organization organization) {
            this.chooseOrg = organization;
        }
    }


    /**
     * Draws folders (type 2) on a white background with no size text. fileType 1, 2 and 3 get
     * their own icon, page count and transcode status icon. Any other fileType gets a generic
     * icon.
     */
    class FileItemAdapter extends BaseQuickAdapter<RepoNode, BaseViewHolder> {

        public FileItemAdapter(int layoutResId, @Nullable List<RepoNode> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RepoNode item) {
            ImageView fileTranscodeStatusIv = helper.getView(R.id.item_file_transcode_status_iv);
            if (item.type == 2) {
                helper.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.te_white));
                helper.setImageResource(R.id.item_file_type_iv, R.drawable.img_folder);
                fileTranscodeStatusIv.setVisibility(View.GONE);
                helper.setText(R.id.item_file_size_tv, "");
            } else {
                helper.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.te_white_b));
                if (item.fileType == 1
                        || item.fileType == 2
                        || item.fileType == 3
                ) {
                    if (item.fileType == 1) {
                        helper.setImageResource(R.id.item_file_type_iv, R.drawable.img_ppt);
                    } else if (item.fileType == 2) {
                        helper.setImageResource(R.id.item_file_type_iv, R.drawable.img_pdf);
                    } else {
                        helper.setImageResource(R.id.item_file_type_iv, R.drawable.img_doc);
                    }
                    // The size text view shows the file's page count.
                    helper.setText(R.id.item_file_size_tv, "" + item.file.pageNum);
                    fileTranscodeStatusIv.setVisibility(View.VISIBLE);

                    // Status 2 shows the success icon and status 1 the wait image loaded through
                    // ImageManager. Every other status shows the failure icon, in line with the
                    // selection rules in the item click handler.
                    if (item.file.status == 2) {
                        fileTranscodeStatusIv.setImageResource(R.drawable.img_successful);
                    } else if (item.file.status == 1) {
                        ImageManager.GetInstance().displayLocalImage(mContext, R.drawable.img_wait, fileTranscodeStatusIv, null);
                    } else {
                        fileTranscodeStatusIv.setImageResource(R.drawable.img_failure);
                    }
                } else {
                    helper.setImageResource(R.id.item_file_type_iv, R.drawable.ic_xfile);
                    helper.setText(R.id.item_file_size_tv, "");
                    fileTranscodeStatusIv.setVisibility(View.GONE);
                }
            }

            helper.setText(R.id.item_file_name_tv, item.title);
            // The creation time is formatted with the pattern given here.
            helper.setText(R.id.item_file_create_time_tv, CommonUtils.GetCommonDateAndTimeString(item.createTime, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Each setter puts one key into the map and returns the builder for chaining. build returns
     * the same map object, not a copy, and refresh's retry hints keep that map for later.
     */
    public static class ParamsBuilder {
        public static final String KEY_OGE_ID = "orgId";
        public static final String KEY_PARENT_ID = "parentId";
        public static final String KEY_NODE_TYPE = "nodeType";
        public static final String KEY_FILE_TYPE = "fileType";
        public static final String KEY_TITLE = "title";
        public static final String KEY_PAGE_SIZE = "pageSize";
        public static final String KEY_PAGE_NUMBER = "pageNumber";
        public static final String KEY_TEACHER_ID = "teacherId";

        public HashMap<String, Object> paramsMap;

        public ParamsBuilder() {
            paramsMap = new HashMap<>();
        }

        public ParamsBuilder setOrgId(long orgId) {
            paramsMap.put(KEY_OGE_ID, orgId);
            return this;
        }

        public ParamsBuilder setNodeType(byte nodeType) {
            paramsMap.put(KEY_NODE_TYPE, nodeType);
            return this;
        }

        public ParamsBuilder setParentId(long parentId) {
            paramsMap.put(KEY_PARENT_ID, parentId);
            return this;
        }

        public ParamsBuilder setFileType(byte fileType) {
            paramsMap.put(KEY_FILE_TYPE, fileType);
            return this;
        }

        public ParamsBuilder setTitle(String title) {
            paramsMap.put(KEY_TITLE, title);
            return this;
        }

        public ParamsBuilder setPageSize(int pageSize) {
            paramsMap.put(KEY_PAGE_SIZE, pageSize);
            return this;
        }

        public ParamsBuilder setPageNumber(int pageNumber) {
            paramsMap.put(KEY_PAGE_NUMBER, pageNumber);
            return this;
        }

        public ParamsBuilder setTeacherId(long teacherId) {
            paramsMap.put(KEY_TEACHER_ID, teacherId);
            return this;
        }

        public HashMap<String, Object> build() {
            return paramsMap;
        }
    }

    /**
     * One directory stack entry: the directory node, the list saved when a child folder was
     * opened, and the totalCount from the last non-search refresh.
     */
    public static class RepoNodePage {
        public int totalCount;
        public RepoNode repoNode;
        public List<RepoNode> repoNodeList;
    }

    /**
     * Called with the chosen node's LiveFile just before the dialog closes.
     */
    public interface FileSelectListener {
        void onSelectFile(LiveFile liveFile);
    }
}
