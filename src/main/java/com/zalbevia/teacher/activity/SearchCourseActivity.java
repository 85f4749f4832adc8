/*
 * Searches the classes of one organisation by name, shows them in a paged list, and opens a class
 * when its row is tapped. The screen starts with the search box expanded and the keyboard up,
 * because onCreate triggers the overlay's click handler. A query runs only when it is committed
 * through the keyboard's search action or cleared with the delete icon. getClassList then pages
 * through results PAGE_SIZE at a time, offset by (page - 1) * PAGE_SIZE, and load-more stays
 * enabled while fewer than totalCount rows are loaded. Several event-bus events call
 * refreshCurClass, which reloads the current query in one request of up to 300 rows. searchText is
 * the state all of these share, and an empty value suppresses every request.
 */
package com.zalbevia.teacher.activity;

import android.app.Activity;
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

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.course.CourseClassActivity;
import com.zalbevia.teacher.adapter.classhw.HwClazzAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.TeacherClassHomeResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchCourseActivity extends BaseActivity {

    /**
     * Intent extra key for the organisation id; start writes it and onCreate reads it.
     */
    private static final String ORG_ID = "orgId";

    private EditText searchEt;
    private TextView cancelSearchTv;
    private RecyclerView recyclerView;
    private HwClazzAdapter hwClazzAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Trimmed query that getClassList and refreshCurClass send; while it is empty neither makes a
     * request.
     */
    private String searchText = "";
    private int orgId;
    /**
     * Both the request limit and the divisor that load-more uses to work out the next page.
     */
    private final int PAGE_SIZE = 15;
    private LinearLayout searchContainerLl;
    private RelativeLayout searchContainerRl;
    private RoundedImageView searchBgRiv;
    /**
     * Overlay over the collapsed search box; its click handler expands the box and hides the
     * overlay.
     */
    private View clickView;
    private ImageView deleteTextIv;

    public static void start(Context context, int orgId) {
        Intent intent = new Intent(context, SearchCourseActivity.class);
        intent.putExtra(ORG_ID, orgId);
        context.startActivity(intent);
    }

    /**
     * Each of these subscribers reloads the list for the current query through refreshCurClass.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassInfo event) {
        refreshCurClass();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassStudent event) {
        refreshCurClass();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.DeleteClassHwEvent event) {
        refreshCurClass();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.RNEvent event) {
        if (event.eventName.equals("ttlx::onAppPaused")) {
            refreshCurClass();
        }
        refreshCurClass();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        refreshCurClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_search_class);
        // Defaults to 0 when the extra is missing, and that value is then sent with every request.
        orgId = getIntent().getIntExtra(ORG_ID, 0);
        initSearchArea();
        initContentArea();
    }

    private void initSearchArea() {

        // 搜索框初始化
        searchEt = (EditText) findViewById(R.id.search_et);
        searchContainerRl = (RelativeLayout) findViewById(R.id.search_container_rl);
        searchBgRiv = (RoundedImageView) findViewById(R.id.search_bg_riv);
        deleteTextIv = (ImageView) findViewById(R.id.delete_text_iv);
        deleteTextIv = (ImageView) findViewById(R.id.delete_text_iv);
        searchContainerLl = (LinearLayout) findViewById(R.id.search_container_ll);
        cancelSearchTv = (TextView) findViewById(R.id.cancel_search_tv);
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
                // The clear icon is visible only while the box holds text.
                if (s.length() == 0) {
                    deleteTextIv.setVisibility(View.GONE);
                } else {
                    deleteTextIv.setVisibility(View.VISIBLE);
                }
                String text = searchEt.getText().toString().trim();
                // searchText follows every edit, so load-more is switched off when the query
                // changes; otherwise a scroll would append pages of the new query to rows from the
                // old one.
                if (!text.equals(searchText)) {
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                searchText = text;
            }
        });

        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            // Commits the query, closes the keyboard and fetches page 1, which replaces the list.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchText = searchEt.getText().toString().trim();
                searchEt.clearFocus();
                KeyboardUtils.hideSoftInput(v);
                getClassList(1);
                return true;
            }
            return false;
        });

        deleteTextIv.setOnClickListener(v -> {
            // With searchText now empty, getClassList(1) only finishes the refresh indicator and
            // leaves the current rows in place.
            searchEt.setText("");
            searchText = "";
            searchEt.clearFocus();
            getClassList(1);
        });

        // 点击搜索框出现键盘
        clickView.setOnClickListener(v -> {
            // Expands the search bar to 56dp with a 32dp input, shows the cancel link, then
            // focuses the EditText and opens the keyboard.
            clickView.setVisibility(View.GONE);
            cancelSearchTv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = searchContainerLl.getLayoutParams();
            layoutParams.height = ViewUtils.dp2px(mActivity, 56);
            searchContainerLl.setLayoutParams(layoutParams);
            searchContainerLl.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white));
            ViewGroup.LayoutParams layoutParams1 = searchContainerRl.getLayoutParams();
            layoutParams1.height = ViewUtils.dp2px(mActivity, 32);
            searchContainerRl.setLayoutParams(layoutParams1);
            searchContainerRl.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            searchEt.requestFocus();
            KeyboardUtils.showSoftInput(searchEt);
            searchBgRiv.setImageResource(R.color.te_msg_bg_color);
        });
        // Runs the expand handler at creation, so the screen opens ready for typing.
        clickView.callOnClick();
        cancelSearchTv.setOnClickListener(v -> finish());
    }

    private void initContentArea() {
        smartRefreshLayout = findViewById(R.id.acl_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, mActivity);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Next page comes from the loaded count, e.g. 30 rows gives 30 / 15 + 1 = 3, which
                // getClassList turns into offset 30.
                getClassList((hwClazzAdapter.getData().size() / PAGE_SIZE) + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getClassList(1);
            }

        });

        hwClazzAdapter = new HwClazzAdapter(R.layout.te_item_hw_clazz, new ArrayList<>());
        Activity activity = this;
        recyclerView = findViewById(R.id.acl_recyclerview);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Offsets apply only from the second data row on: each gets 2dp above it, and the
                // last adapter item also gets 13dp below it.
                if (position - hwClazzAdapter.getHeaderLayoutCount() >= 1) {
                    outRect.top = ViewUtils.dp2px(activity, 2);
                    if (position == hwClazzAdapter.getItemCount() - 1) {
                        outRect.bottom = ViewUtils.dp2px(activity, 13);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(hwClazzAdapter);
        // The tapped row's Clazz id is passed to CourseClassActivity.
        hwClazzAdapter.setOnItemClickListener((adapter, view, position) -> CourseClassActivity.Start(activity, ((Clazz) hwClazzAdapter.getData().get(position)).id));
    }

    private void getClassList(int pageNumber) {
        // An empty or whitespace-only query makes no request, so refresh and load-more indicators
        // started by the layout are finished here.
        if (StringUtils.isEmpty(searchText)) {
            if (pageNumber == 1) {
                smartRefreshLayout.finishRefresh();
            } else {
                smartRefreshLayout.finishLoadMore();
            }
            return;
        }
        // The offset follows from the page, e.g. page 1 gives offset 0 and page 3 gives offset 30,
        // with PAGE_SIZE as the limit.
        networkManager.getTeacherClassHome(orgId, PAGE_SIZE, (pageNumber - 1) * PAGE_SIZE, searchText, new RequestListener<TeacherClassHomeResponse>() {
            @Override
            public void onSuccess(TeacherClassHomeResponse response) {
                hideHintView();
                // Page 1 replaces the rows and shows a retry hint when none came back; later pages
                // append.
                if (pageNumber == 1) {
                    smartRefreshLayout.finishRefresh(0, true);
                    hwClazzAdapter.setNewData(response.classList);
                    if (hwClazzAdapter.getData().isEmpty()) {
                        showHintView(R.drawable.bg_none, "暂无搜索内容", view -> getClassList(1));
                    }
                } else {
                    smartRefreshLayout.finishLoadMore(true);
                    hwClazzAdapter.addData(response.classList);
                }
                // Load-more stays on only while loaded rows are fewer than totalCount, e.g. 40
                // rows loaded of 40 switches it off.
                if (hwClazzAdapter.getData().size() >= response.totalCount) {
                    smartRefreshLayout.setEnableLoadMore(false);
                } else {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawException) {
                networkManager.handleNetworkFailure(exception, rawException);
                // Finishes whichever indicator the request began with and marks it failed; the
                // retry hint appears only if no rows are shown.
                if (pageNumber == 1) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
                if (CollectionUtils.isEmpty(hwClazzAdapter.getData())) {
                    showHintView(R.drawable.bg_none, "暂无搜索内容", view -> getClassList(1));
                }
            }
        });
    }

    /**
     * Reloads the current query from offset 0 with a limit of 300 and replaces the rows; load-more
     * is then turned off and failures change nothing on screen.
     */
    private void refreshCurClass() {
        if (StringUtils.isEmpty(searchText)) {
            return;
        }
        networkManager.getTeacherClassHome(this.orgId, 300, 0, searchText, new RequestListener<TeacherClassHomeResponse>() {
            @Override
            public void onSuccess(TeacherClassHomeResponse response) {
                hwClazzAdapter.setNewData(response.classList);
                smartRefreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawException) {

            }
        });
    }
}
