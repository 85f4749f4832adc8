/*
 * Shows an organization's event templates in a two-column grid with pull-to-refresh and paging,
 * filtered by tag labels the user checks. Tags and templates come from two separate network calls.
 * Each tag becomes a Label view kept in labelList, and that same set of Label views moves between
 * a row on the home page and a flow layout on the overlaid filter page, depending on the page
 * field. Every template request reads the checked labels through getTagIds, so checking labels and
 * then refreshing is what applies a filter. templateList holds the loaded templates and is
 * rendered directly by the adapter; tapping a template opens the publish screen for it.
 */
package com.zalbevia.teacher.activity.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ResourceUtils;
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
import com.zalbevia.teacher.response.EventTemplateTagsResponse;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplateTag;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.FlowLayout;
import com.zalbevia.teacher.view.Label;
import com.zalbevia.teacher.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class EventTemplateListActivity extends BaseActivity {

    /**
     * Which screen is active. It decides which container currently holds the tag labels and
     * whether a label click refreshes at once.
     */
    private enum Page {
        HOME_PAGE,
        FILTER_PAGE
    }

    /**
     * Label padding passed to setPaddingRect. The margin constants below go into
     * MarginLayoutParams, so they are in pixels.
     */
    private static final int LABEL_HOR_PADDING = 40;
    private static final int LABEL_VER_PADDING = 16;

    private static final int LABEL_HOR_MARGIN = 20;
    private static final int LABEL_VER_MARGIN = 16;

    private static final String INTENT_ORG = "INTENT_ORG";

    /**
     * Templates per request. Also used to work out the next page number from how many templates
     * are already loaded.
     */
    private static final int PAGE_SIZE = 15;

    Organization org;
    private Page page;
    /**
     * Backing list of the adapter below, which is built on this same instance. It is therefore
     * changed in place and followed by notifyDataSetChanged rather than replaced.
     */
    List<EventTemplate> templateList = new ArrayList<>();
    List<EventTemplateTag> templateTagList = new ArrayList<>();
    /**
     * One Label per tag, rebuilt whenever tags arrive. These view instances are shared by both tag
     * containers, and their checked state is the filter.
     */
    List<Label> labelList = new ArrayList<>();

    SmartRefreshLayout homeSmartRefreshLayout;
    RecyclerView homeEventTemplateListLayout;
    LinearLayout homeSimpleFilter;
    ImageButton homeSimpleFilterJumpBtn;
    LinearLayout homeSimpleFilterListLayout;
    ConstraintLayout filterPage;
    FlowLayout filterPageListLayout;
    Button filterPageResetBtn;
    Button filterPageCompletedBtn;
    View filterPageOverlayView;

    /**
     * Grid cell binding: cover image, title, and a badge chosen by ruleType.
     */
    BaseQuickAdapter<EventTemplate, BaseViewHolder> adapter =
            new BaseQuickAdapter<EventTemplate, BaseViewHolder>(R.layout.te_item_event_template, templateList) {
                @Override
                protected void convert(BaseViewHolder holder, EventTemplate data) {
                    ImageView coverImg = holder.getView(R.id.iet_template_cover);
                    ImageManager.GetInstance(mContext).displayLocalImage(mContext, data.coverUrl, coverImg);

                    holder.setText(R.id.iet_template_title, data.title);

                    ImageView tagIv = holder.getView(R.id.iet_template_tag_iv);
                    TextView tagTv = holder.getView(R.id.iet_template_tag_tv);
                    // Only ruleType 1 and 2 set the badge. For any other value, the recycled
                    // holder keeps whatever icon and text it showed before.
                    if (data.ruleType == 1) {
                        tagIv.setImageResource(R.drawable.img_daka);
                        tagTv.setText(Utils.getApp().getString(R.string.te_check_activity));
                    } else if (data.ruleType == 2) {
                        tagIv.setImageResource(R.drawable.img_bisai);
                        tagTv.setText(Utils.getApp().getString(R.string.te_match_activity));
                    }
                }
            };

    /**
     * The organization travels as a JSON string extra and is parsed back in onCreate. The search
     * button and all template and tag requests read it.
     */
    public static void Start(Context context, Organization org) {
        Intent i = new Intent(context, EventTemplateListActivity.class);
        i.putExtra(EventTemplateListActivity.INTENT_ORG, DataUtils.Obj2JsonStr(org));
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_event_template_list);

        org = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_ORG), Organization.class);

        addBackBtn();
        initRightBtn();

        setTitle(Utils.getApp().getString(R.string.te_select_activity_template));

        // Views must be found before the init calls below use them. homePageInit must run before
        // filterPageInit because it sets page to HOME_PAGE, which makes filterPageListLayoutInit
        // return at once.
        findViews();

        homePageInit();
        filterPageInit();

        dataInit();
    }

    private void initRightBtn() {
        ImageButton searchBtn = getRightBtn();
        searchBtn.setImageResource(R.drawable.btn_sousuo);
        searchBtn.setOnClickListener(v -> {
            EventTemplateSearchActivity.Start(this, org);
        });
    }

    private void findViews() {
        homeSmartRefreshLayout = findViewById(R.id.aetl_home_smart_refresh_layout);
        homeEventTemplateListLayout = findViewById(R.id.aetl_home_event_template_list_layout);
        homeSimpleFilter = findViewById(R.id.aetl_home_simple_filter);
        homeSimpleFilterJumpBtn = findViewById(R.id.aetl_home_simple_filter_jump_btn);
        homeSimpleFilterListLayout = findViewById(R.id.aetl_home_simple_filter_list_layout);
        filterPage = findViewById(R.id.aetl_filter_page);
        filterPageListLayout = findViewById(R.id.aetl_filter_page_list_layout);
        filterPageResetBtn = findViewById(R.id.aetl_filter_page_reset_btn);
        filterPageCompletedBtn = findViewById(R.id.aetl_filter_page_completed_btn);
        filterPageOverlayView = findViewById(R.id.aetl_filter_page_overlay_view);
    }

    //----------------------------------home page view init-----------------------------------------
    private void homePageInit() {
        page = Page.HOME_PAGE;
        homeSmartRefreshLayoutInit();
        homeEventTemplateListLayoutInit();
        homeSimpleFilterInit();
    }

    private void homeSmartRefreshLayoutInit() {
        SmartRefreshLayoutUtils.initSRLDefaultHeader(homeSmartRefreshLayout, mActivity);
        homeSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Next page number comes from the count already loaded, e.g. 30 templates gives 30
                // / 15 + 1 = 3.
                int pageSize = templateList.size() / PAGE_SIZE + 1;
                getTemplateList(pageSize);
            }

            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Refresh also retries the tag request if no tags have arrived yet. At startup
                // dataInit has just sent one, so a second may go out; notifyTagsChanged rebuilds
                // labels from scratch on each response.
                if (DataUtils.isListEmpty(templateTagList)) {
                    getTemplateTags();
                }
                getTemplateList(1);
            }
        });
    }

    private void homeEventTemplateListLayoutInit() {
        homeEventTemplateListLayout.setLayoutManager(new GridLayoutManager(mActivity, 2));
        homeEventTemplateListLayout.addItemDecoration(new GridDecoration(2, 10, 1, 0));
        adapter.addHeaderView(CommonUtils.GetListViewDivider(mActivity, 20, R.color.te_white));
        adapter.bindToRecyclerView(homeEventTemplateListLayout);
        // Opens the publish screen with the organization id and the clicked template's id and rule
        // type.
        adapter.setOnItemClickListener((adapter1, view, position) -> EventPublishActivity.Start(
                mActivity,
                org.id,
                templateList.get(position).id,
                templateList.get(position).ruleType));
    }

    private void homeSimpleFilterInit() {
        homeSimpleFilterListLayoutInit();
        homeSimpleFilterJumpBtnInit();
    }
    //----------------------filter page view init----------------------------------------------

    private void filterPageInit() {
        filterPageListLayoutInit();
        // Reset only unchecks labels and fetches nothing. The new filter is applied when the user
        // taps done or the overlay, and both of these return home and refresh.
        filterPageResetBtn.setOnClickListener(v -> resetAllLabel());
        filterPageCompletedBtn.setOnClickListener(v -> filterCompleted());
        filterPageOverlayView.setOnClickListener(v -> filterCompleted());
    }

    private void homeSimpleFilterListLayoutInit() {
        if (page != Page.HOME_PAGE) return;
        // A view can have only one parent, so labels are detached from the filter page's layout
        // before being added here. The reverse happens in filterPageListLayoutInit.
        filterPageListLayout.removeAllViews();
        homeSimpleFilterListLayout.removeAllViews();
        for (Label label : labelList) {
            homeSimpleFilterListLayout.addView(label);
            // Layout params exist only once the label has a parent, so margins are set after
            // addView. The cast relies on the container producing margin-capable params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
            layoutParams.setMargins(LABEL_HOR_MARGIN, LABEL_VER_MARGIN, LABEL_HOR_MARGIN, LABEL_VER_MARGIN);
            label.setLayoutParams(layoutParams);
        }
    }

    private void filterPageListLayoutInit() {
        // Returns unless the filter page is active, so callers must set page before calling.
        if (page != Page.FILTER_PAGE) return;
        homeSimpleFilterListLayout.removeAllViews();
        filterPageListLayout.removeAllViews();
        for (Label label : labelList) {
            filterPageListLayout.addView(label);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
            layoutParams.setMargins(LABEL_HOR_MARGIN, LABEL_VER_MARGIN, LABEL_HOR_MARGIN, LABEL_VER_MARGIN);
            label.setLayoutParams(layoutParams);
        }
        final Label label = new Label(this);
        label.setPaddingRect(new Rect(LABEL_HOR_PADDING, LABEL_VER_PADDING, LABEL_HOR_PADDING, LABEL_VER_PADDING));
        homeSimpleFilterListLayout.addView(label);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
        layoutParams.setMargins(LABEL_HOR_MARGIN, LABEL_VER_MARGIN, LABEL_HOR_MARGIN, LABEL_VER_MARGIN);
        label.setLayoutParams(layoutParams);
    }
    //-----------------------------------------data init-----------------------------------------
    private void dataInit() {
        getTemplateTags();
        // Load more stays off until the first page's response compares the loaded count with
        // totalCount. autoRefresh then fires onRefresh, which requests page 1.
        homeSmartRefreshLayout.setEnableLoadMore(false);
        homeSmartRefreshLayout.autoRefresh();
    }

    private void homeSimpleFilterJumpBtnInit() {
        homeSimpleFilterJumpBtn.setOnClickListener(v -> switchToFilterPage());
    }

    private void switchToHomePage() {
        page = Page.HOME_PAGE;
        filterPage.setVisibility(View.GONE);
        homeSimpleFilterListLayoutInit();
    }

    private void switchToFilterPage() {
        // Any empty or no-network hint is hidden before the filter page is shown. page is set
        // before filterPageListLayoutInit because that method checks it.
        hideHintView();
        page = Page.FILTER_PAGE;
        filterPage.setVisibility(View.VISIBLE);
        filterPageListLayoutInit();
    }

    private void getTemplateList(int pageNumber) {
        List<String> tagIds = getTagIds();
        // The current checked tag ids go with every request, so the filter applies to both refresh
        // and load more.
        networkManager.getEventTemplateList(org.id, org.companyId, PAGE_SIZE, pageNumber, tagIds, new RequestListener<EventTemplateListResponse>() {
            @Override
            public void onSuccess(EventTemplateListResponse data) {
                // Page 1 replaces the list and ends the refresh animation. Later pages append and
                // end the load-more animation.
                if (pageNumber == 1) {
                    templateList.clear();
                    templateList.addAll(data.eventTemplateList);
                    homeSmartRefreshLayout.finishRefresh(0, true);
                } else {
                    templateList.addAll(data.eventTemplateList);
                    homeSmartRefreshLayout.finishLoadMore(true);
                }
                if (DataUtils.isListEmpty(templateList)) {
                    // An empty result shows a hint whose tap starts another refresh.
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_1_string_id197), view -> homeSmartRefreshLayout.autoRefresh());
                } else {
                    hideHintView();
                }
                // Load more stays enabled while fewer templates are held than the server total.
                // For example, with a total of 40, counts of 15 and 30 keep it on and 40 turns it
                // off.
                homeSmartRefreshLayout.setEnableLoadMore(templateList.size() < data.totalCount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                // On a failed first page the existing list is kept. The no-network hint appears
                // only if nothing is loaded, and its tap hides the hint only when autoRefresh
                // actually starts.
                if (pageNumber == 1) {
                    homeSmartRefreshLayout.finishRefresh(0, false);
                    if (DataUtils.isListEmpty(templateList)) {
                        showHintView(R.drawable.bg_nonenet, view -> {
                            if (homeSmartRefreshLayout.autoRefresh()) {
                                hideHintView();
                            }
                        });
                    }
                } else {
                    homeSmartRefreshLayout.finishLoadMore(false);
                }
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }

    private void getTemplateTags() {
        networkManager.getEventTemplateTagList(org.id, new RequestListener<EventTemplateTagsResponse>() {
            @Override
            public void onSuccess(EventTemplateTagsResponse data) {
                // A null tag list leaves the previous tags and labels unchanged.
                if (data.tags == null) return;
                templateTagList.clear();
                templateTagList.addAll(data.tags);
                notifyTagsChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }

    private void notifyTagsChanged() {
        // rebuild labels from scratch so repeated tag responses don't duplicate them
        labelList.clear();
        for (EventTemplateTag tag : templateTagList) labelInit(tag);
        updateTagsView();
    }

    private void labelInit(EventTemplateTag tag) {
        // Each label starts unchecked, shows the tag name on one ellipsized line, and carries the
        // tag id that getTagIds sends.
        final Label label = new Label(this);
        label.setLabelContent(tag.name);
        label.setLabelId(tag.id);
        label.setChecked(false);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setUI(ResourceUtils.getDrawable(R.drawable.bg_event_template_tag),
                ResourceUtils.getDrawable(R.drawable.bg_event_template_tag_checked),
                getColor(R.color.gray_z),
                getColor(R.color.blue_a));
        label.setPaddingRect(new Rect(LABEL_HOR_PADDING, LABEL_VER_PADDING, LABEL_HOR_PADDING, LABEL_VER_PADDING));
        // On the home page a label click refreshes immediately with the new selection. On the
        // filter page nothing is fetched until filterCompleted.
        label.setOnClickListener(v -> {
            if (page == Page.HOME_PAGE) {
                homeSmartRefreshLayout.autoRefresh();
            }
        });
        labelList.add(label);
    }

    private void updateTagsView() {
        // Newly built labels go into whichever container matches the current page.
        if (page == Page.HOME_PAGE) {
            homeSimpleFilterListLayoutInit();
        } else if (page == Page.FILTER_PAGE) {
            filterPageListLayoutInit();
        }
    }

    private void resetAllLabel() {
        for (Label label : labelList) {
            label.setChecked(false);
        }
    }

    private void filterCompleted() {
        // Returning home moves the labels back to the home row. The refresh then requests page 1
        // with whichever labels are now checked.
        switchToHomePage();
        homeSmartRefreshLayout.autoRefresh();
    }

    private List<String> getTagIds() {
        List<String> tagIds = new ArrayList<>();
        // Ids of the checked labels in tag order; the list is empty when none are checked.
        for (Label label : labelList) if (label.isChecked()) tagIds.add(label.getLabelId());
        return tagIds;
    }
}
