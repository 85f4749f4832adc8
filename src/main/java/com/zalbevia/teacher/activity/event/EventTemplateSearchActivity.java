/*
 * Lets a user search one organization's event templates in a paged two-column grid and open the
 * publish screen for a chosen template. Start passes the Organization as a JSON string, and
 * onCreate turns it back into an object before it builds the search box and the list. Typing only
 * changes the clear button and the icon. The keyword is captured into searchText only on a Done or
 * Search key press, which then reloads page 1. Pull-to-refresh and load-more reuse that stored
 * keyword through getTemplateList, which fills templateList, the list the adapter draws from.
 */
package com.zalbevia.teacher.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.zalbevia.teacher.activity.event.publish.EventPublishActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.EventTemplateListResponse;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class EventTemplateSearchActivity extends BaseActivity {
    private SmartRefreshLayout smartRefreshLayout;
    private ImageView searchIcon;
    private EditText searchEditText;
    private View clearSearchBtn;
    private RecyclerView recyclerView;
    /**
     * Starts empty, so a refresh before any keyboard search sends an empty keyword.
     */
    private String searchText = "";
    private Organization organization;

    /**
     * Used both as the page size sent to the server and as the divisor that loadMore uses to work
     * out the next page number.
     */
    private final static int PAGE_SIZE = 15;
    private final static String INTENT_ORG = "INTENT_ORG";
    /**
     * The organization goes through the intent as JSON under INTENT_ORG, and onCreate reads it
     * back with the matching DataUtils call, so the key and the conversion must stay paired.
     */
    public static void Start(Context context, Organization org) {
        Intent intent = new Intent(context, EventTemplateSearchActivity.class);
        intent.putExtra(INTENT_ORG, DataUtils.Obj2JsonStr(org));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_event_template_search);
        // Must run before any list request or item click, because both read organization.id.
        organization = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_ORG), Organization.class);
        initSearchViews();
        initListViews();
    }

    private void initSearchViews() {
        findViewById(R.id.aets_quit_btn).setOnClickListener(view -> finish());
        initEditViews();
    }

    private void initEditViews() {
        searchIcon = findViewById(R.id.aets_search_icon);
        searchEditText = findViewById(R.id.aets_search_editText);
        searchEditText.requestFocus();
        clearSearchBtn = findViewById(R.id.aets_clearSearch_btn);
        // A tap shows the cursor again after a search has hidden it and puts it after the last
        // character.
        searchEditText.setOnClickListener(view -> {
            searchEditText.setCursorVisible(true);
            searchEditText.setSelection(searchEditText.getText().length());
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear button's space, so the field does not
                // shift as text appears or disappears.
                if (StringUtils.isNotEmpty(charSequence.toString())) {
                    clearSearchBtn.setVisibility(View.VISIBLE);
                    searchIcon.setImageResource(R.drawable.ic_search_s);
                } else {
                    clearSearchBtn.setVisibility(View.INVISIBLE);
                    searchIcon.setImageResource(R.drawable.ic_search_n);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Only Done and Search act; returning false still lets the default editor handling run.
        // Whitespace-only input becomes an empty keyword after trim.
        searchEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                Editable editable = searchEditText.getText();
                if (editable != null) {
                    searchText = editable.toString().trim();
                }
                KeyboardUtils.hideSoftInput(mActivity);
                searchEditText.setCursorVisible(false);

                refresh();
            }
            return false;
        });

        // Clearing empties only the field; searchText and the shown results keep the last searched
        // keyword until the next keyboard search.
        clearSearchBtn.setOnClickListener(view -> searchEditText.setText(""));
    }

    private void initListViews() {
        initSmartRefreshLayout();
        initRecyclerView();
    }

    private void initSmartRefreshLayout() {
        smartRefreshLayout = findViewById(R.id.aets_refresh_layout);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, mActivity);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.aets_list_layout);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        recyclerView.addItemDecoration(new GridDecoration(2, 10, 1, 0));
        // The divider header is added before binding, so it sits above the first grid row.
        adapter.addHeaderView(CommonUtils.GetListViewDivider(mActivity, 20, R.color.te_colorBackground));
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Uses the click position as an index into templateList for the template's id and
            // ruleType.
            EventPublishActivity.Start(mActivity, organization.id, templateList.get(position).id, templateList.get(position).ruleType);
        });
    }

    private void refresh() {
        getTemplateList(1, searchText);
    }

    private void loadMore() {
        // Derives the page from the rows already held: 15 rows gives page 2 and 30 rows gives page
        // 3, with integer division dropping any remainder.
        getTemplateList(templateList.size()/PAGE_SIZE+1, searchText);
    }

    /**
     * This is the same list instance the adapter is given, so it is changed in place and the
     * adapter is notified afterwards.
     */
    private final ArrayList<EventTemplate> templateList = new ArrayList<>();
    private final BaseQuickAdapter<EventTemplate, BaseViewHolder> adapter = new BaseQuickAdapter<EventTemplate, BaseViewHolder>(R.layout.te_item_event_template, templateList) {
        @Override
        protected void convert(BaseViewHolder helper, EventTemplate item) {
            ImageView coverImg = helper.getView(R.id.iet_template_cover);
            ImageManager.GetInstance(mContext).displayLocalImage(mContext, item.coverUrl, coverImg);
            helper.setText(R.id.iet_template_title, item.title);

            ImageView tagIv = helper.getView(R.id.iet_template_tag_iv);
            TextView tagTv = helper.getView(R.id.iet_template_tag_tv);
            // ruleType 1 shows the check-in tag and 2 the match tag; any other value sets neither
            // tag view.
            if (item.ruleType == 1) {
                tagIv.setImageResource(R.drawable.img_daka);
                tagTv.setText(Utils.getApp().getString(R.string.te_check_activity));
            } else if (item.ruleType == 2) {
                tagIv.setImageResource(R.drawable.img_bisai);
                tagTv.setText(Utils.getApp().getString(R.string.te_match_activity));
            }
        }
    };

    /**
     * Page 1 replaces the list and ends the refresh, while later pages append and end the
     * load-more. The result decides between the empty hint and the grid, and whether more pages
     * can load.
     */
    private void getTemplateList(final int pageNumber, final String keyword) {
        networkManager.getEventTemplateList(organization.id, organization.companyId, PAGE_SIZE, pageNumber, keyword, new RequestListener<EventTemplateListResponse>() {
            @Override
            public void onSuccess(EventTemplateListResponse response) {
                if (pageNumber == 1) {
                    templateList.clear();
                    templateList.addAll(response.eventTemplateList);
                    smartRefreshLayout.finishRefresh(0, true);
                } else {
                    templateList.addAll(response.eventTemplateList);
                    smartRefreshLayout.finishLoadMore(true);
                }
                if (DataUtils.isListEmpty(templateList)) {
                    // The hint's click calls autoRefresh, which comes back through onRefresh to
                    // refresh with the current keyword.
                    showHintView(R.drawable.img_kongkongruye, "列表空空如也~", view -> smartRefreshLayout.autoRefresh());
                } else {
                    hideHintView();
                }
                // Load-more stays on while fewer rows are held than the server's total. With
                // totalCount 32, it stays on after pages 1 and 2 (30 rows) and turns off after
                // page 3 (32 rows).
                smartRefreshLayout.setEnableLoadMore(templateList.size() < response.totalCount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                // A failed first page shows the no-network hint only when nothing is on screen.
                // The hint hides only if autoRefresh actually starts.
                if (pageNumber == 1) {
                    smartRefreshLayout.finishRefresh(0, false);
                    if (DataUtils.isListEmpty(templateList)) {
                        showHintView(R.drawable.bg_nonenet, (v) -> {
                            if (smartRefreshLayout.autoRefresh()) {
                                hideHintView();
                            }
                        });
                    }
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
                networkManager.handleNetworkFailure(e, error);
            }
        });
    }
}
