/*
 * Builds a book tab whose layout is driven by app module nodes. When the view is created, it reads
 * the child nodes of the tab's root node and, in their order, adds header or footer views around a
 * RecyclerView of book sections. These views are ad banners, function buttons and a paged grid of
 * sections. Data comes from getBookHomeV4, fired by the inherited lazy-load hook, pull-to-refresh
 * or the retry view. A success fills the vertical list with filtered sections and pages all
 * sections into the grid. A failure keeps existing content and shows the retry view only when
 * nothing was ever loaded.
 */
package com.zalbevia.student.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.ExchangeBookActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.activity.MyBookRackActivity;
import com.zalbevia.student.activity.book.BookHistoryActivity;
import com.zalbevia.student.activity.book.BookListActivity;
import com.zalbevia.student.activity.book.search.BookSearchActivity;
import com.zalbevia.student.consts.AppNodeConsts;
import com.zalbevia.student.manager.AppModuleNodeManager;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.NewBookHomeResponse;
import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.BookSection;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.WrapContentHeightViewPager;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Fields set in initView, such as the refresh layout and the grid pager, are used later by the
 * request callbacks. A response handled before initView has built them would find them null.
 */
public class TabBookFragment extends BaseFragment {

    /**
     * Looked up in initView and passed to the inherited show and hide helpers, which swap the page
     * between content, loading and a retry hint.
     */
    private View hintView;
    private View loadingView;


    //book module list
    private RecyclerView bookModuleListRv;
    /**
     * Pull-to-refresh only. Load-more is disabled, and both request callbacks end the refresh with
     * finishRefresh.
     */
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * The same list instance is handed to bookSectionAdapter, so updates must change its contents
     * in place rather than reassign the field, or the adapter keeps showing the old list.
     */
    private List<BookSection> bookSectionList;
    /**
     * Last successful response. While it is non-null, a failed refresh leaves the current content
     * instead of showing the fail view.
     */
    private NewBookHomeResponse newBookHomeResponse;

    private AppModuleNodeManager appModuleNodeManager;

    //book section view pager
    private View bookSectionView;
    /**
     * Stays null until initBookSectionModuleView runs. updateBookSectionModule sets an adapter on
     * it, so it depends on that module having been built during initView.
     */
    private WrapContentHeightViewPager bookSectionVp;
    /**
     * Holds one dot per pager page. The pager adapter's constructor rebuilds it, and the
     * page-change listener restyles it.
     */
    private LinearLayout bookSectionIndicatorLl;

    //book section adapter
    private BookSectionAdapter bookSectionAdapter;

    //tab book node child list
    private List<AppModuleNode> tabBookNodeChildList;

    /**
     * Only inflates the layout without attaching it to the container; all setup waits for
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_book, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first: initView and initHeaderModuleView call appModuleNodeManager
        // and read tabBookNodeChildList, so reversing the order would dereference a null manager.
        initData();
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The loading view shown here is hidden by whichever request callback runs.
     */
    @Override
    protected void onLazyLoadData() {
        super.onLazyLoadData();
        showFragLoadingView(loadingView);
        getBookHomeData();
    }

    /**
     * init data
     */
    private void initData() {
        appModuleNodeManager = AppModuleNodeManager.GetInstance();
        // The order of this list decides the order in which initView adds modules, and whether
        // each lands in the header or the footer.
        tabBookNodeChildList = appModuleNodeManager.findAppModuleSubNodeListByType(tabRootAppModuleNode,
                AppModuleNode.TYPE_STUDENT_STUDY_TAB);
    }

    /**
     * init view
     *
     * @param view
     */
    private void initView(View view) {
        hintView = view.findViewById(R.id.frag_bookhome_hintview);
        loadingView = view.findViewById(R.id.frag_loadingview);

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.book_module_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, activity);
        // With load-more turned off, only onRefresh below does any work; onLoadMore stays empty.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Re-requests the home data; the callback, not this listener, calls finishRefresh
                // with the outcome.
                getBookHomeData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });

        //book section
        bookModuleListRv = (RecyclerView) view.findViewById(R.id.book_module_list_rv);
        bookModuleListRv.setLayoutManager(new LinearLayoutManager(activity));

        //book section adapter
        bookSectionList = new ArrayList<>();
        // The adapter is created before any module is added, because initCommonModule,
        // initFunctionModule and initBookSectionModuleView all attach their views to it as headers
        // or footers.
        bookSectionAdapter = new BookSectionAdapter(R.layout.item_tab_booksection, bookSectionList);
        bookModuleListRv.setAdapter(bookSectionAdapter);

        //item spacing
        bookModuleListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets are pixels converted from dp. Every child gets 24dp above it, and only
                // the child at the last adapter position also gets 24dp below, so the list ends
                // with the same gap it uses between items.
                int position = parent.getChildAdapterPosition(view);
                outRect.top = ConvertUtils.dp2px(24);
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = ConvertUtils.dp2px(24);
                }
            }
        });

        //init header module
        initHeaderModuleView(view);

        if (!DataUtils.isListEmpty(tabBookNodeChildList)) {
            // Starts true, so every module before a book-section-detail node becomes a header.
            // That node marks where the vertical section list sits, and everything after it
            // becomes a footer. Example: children [ad, function, detail, brief] give an ad header,
            // a function header with a 24dp top margin, and the brief pager as the first footer
            // with no margin.
            boolean isHeader = true;
            for (int i = 0; i < tabBookNodeChildList.size(); i++) {
                AppModuleNode appModuleNode = tabBookNodeChildList.get(i);
                //handle some special module
                if (appModuleNode.checkBaseType(AppModuleNode.TYPE_STUDENT_STUDY_TAB_AD_BASE)) {
                    initCommonModule(isHeader, appModuleNode);
                } else {
                    switch (appModuleNode.type) {
                        case AppModuleNode.TYPE_STUDENT_STUDY_TAB_BOOK_SECTION_DETAIL:
                            isHeader = false;
                            break;
                        case AppModuleNode.TYPE_STUDENT_STUDY_TAB_FUNCTION:
                            initFunctionModule(isHeader);
                            break;
                        case AppModuleNode.TYPE_STUDENT_STUDY_TAB_BOOK_SECTION_BRIEF://book section module
                            initBookSectionModuleView(isHeader);
                            break;
                    }
                }
            }
        }
    }

    /**
     * init module for top
     *
     * @param view
     */
    private void initHeaderModuleView(View view) {
        TextView headerTitleTv = (TextView) view.findViewById(R.id.header_title_tv);
        View headerLayout = view.findViewById(R.id.header_layout);
        View headerDividerView = view.findViewById(R.id.header_divider_view);

        // Fetched before the existence check but only used after it passes; an empty result
        // selects the plain-title layout.
        List<AppModuleNode> appModuleNodes = appModuleNodeManager.findAppModuleSubNodeListByType(tabRootAppModuleNode,
                AppModuleNode.TYPE_STUDENT_STUDY_TAB_HEADER);
        if (!appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_HEADER)) {
            headerTitleTv.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            headerDividerView.setVisibility(View.GONE);
            return;
        }
        headerDividerView.setVisibility(View.VISIBLE);

        if (DataUtils.isListEmpty(appModuleNodes)) {
            headerTitleTv.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            headerTitleTv.setText(tabRootAppModuleNode.title);
            return;
        }

        headerTitleTv.setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);
        // The search entry and icons start in whatever visibility the layout gives them and are
        // only ever made visible here, never hidden.
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_SEARCH_BOOK)) {
            view.findViewById(R.id.book_search_rl).setVisibility(View.VISIBLE);
            view.findViewById(R.id.book_search_rl).setOnClickListener(v -> BookSearchActivity.StartWithHot(activity, true));
        }
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_RECENT_BOOK)) {
            // The node's own icon URL is loaded with a bundled drawable as the placeholder. Its
            // title is passed to the started activity.
            AppModuleNode appModuleNode = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_RECENT_BOOK);
            ImageView imageView = (ImageView) view.findViewById(R.id.learn_browsinghistory_iv);
            imageView.setVisibility(View.VISIBLE);
            ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.iconUrl, imageView,
                    R.drawable.ic_learn_browsinghistory);
            imageView.setOnClickListener(v -> {
                BaseActivity.Start(activity, BookHistoryActivity.class, appModuleNode.title);
            });
        }
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_ACTIVATE_BOOK)) {
            AppModuleNode appModuleNode = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_ACTIVATE_BOOK);
            ImageView imageView = (ImageView) view.findViewById(R.id.learn_more_iv);
            imageView.setVisibility(View.VISIBLE);
            ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.iconUrl, imageView, R.drawable.ic_learn_more);
            imageView.setOnClickListener(v -> {
                BaseActivity.Start(activity, ExchangeBookActivity.class, appModuleNode.title);
            });
        }
    }

    /**
     * init function module
     *
     * @param isHeader
     */
    private void initFunctionModule(boolean isHeader) {
        // Looked up by type alone, without the root node that the other lookups pass. An empty
        // result returns before inflating, so no empty card is added.
        List<AppModuleNode> functionModuleNodeList = appModuleNodeManager.findAppModuleSubNodeListByType(AppModuleNode.TYPE_STUDENT_STUDY_TAB_FUNCTION);
        if (DataUtils.isListEmpty(functionModuleNodeList)) {
            return;
        }

        // Inflated with no parent, so the layout's own params are dropped and the explicit params
        // below supply width and the 16dp side margins.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_tab_book_function_module, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ConvertUtils.dp2px(16);
        layoutParams.rightMargin = ConvertUtils.dp2px(16);
        // The 24dp top margin is applied only when the adapter already has a view in that section,
        // so the first module in the header or footer sits flush with its neighbour.
        if (isHeader) {
            if (bookSectionAdapter.getHeaderLayoutCount() != 0) {
                layoutParams.topMargin = ConvertUtils.dp2px(24);
            }
            bookSectionAdapter.addHeaderView(view);
        } else {
            if (bookSectionAdapter.getFooterLayoutCount() != 0) {
                layoutParams.topMargin = ConvertUtils.dp2px(24);
            }
            bookSectionAdapter.addFooterView(view);
        }
        view.setLayoutParams(layoutParams);

        LinearLayout functionLayout = (LinearLayout) view.findViewById(R.id.item_function_container_ll);
        int deviation = ViewUtils.dp2px(activity, 32);
        int function_item_diviation = ViewUtils.dp2px(activity, 13);

        // Splits the row into two equal items: screen width minus 32dp of side margins and one
        // 13dp gap, halved. Example: 1080px at density 3 gives (1080 - 96 - 39) / 2 = 472px, with
        // the odd pixel dropped by integer division.
        int itemWidth = (ScreenUtils.getScreenWidth() - deviation - function_item_diviation) / 2;

        int item_children_count = 0;
        for (int i = 0; i < functionModuleNodeList.size(); i++) {
            boolean isSkip = false;

            AppModuleNode appModuleNode = functionModuleNodeList.get(i);
            View item = LayoutInflater.from(activity).inflate(R.layout.item_tab_book_function, null);
            ImageView iconIv = (ImageView) item.findViewById(R.id.item_function_icon_iv);
            TextView titleTv = (TextView) item.findViewById(R.id.item_function_title_tv);
            RoundedImageView bgRiv = (RoundedImageView) item.findViewById(R.id.item_function_bg_riv);

            // Only the two known function types produce an item; any other type sets isSkip and is
            // neither added nor counted.
            switch (appModuleNode.type) {
                case AppModuleNode.TYPE_STUDENT_STUDY_TAB_FUNCTION_ACTIVATE_BOOK://兑换
                    // An empty node title falls back to a bundled string resource; the icon and
                    // background fall back to per-type defaults from AppNodeConsts.
                    titleTv.setText(StringUtils.isNotEmpty(appModuleNode.title) ? appModuleNode.title :
                            Utils.getApp().getString(R.string.st_string_id900));
                    ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.iconUrl,
                            iconIv, AppNodeConsts.getDefaultIconRes(appModuleNode.type));
                    ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.backgroundImageUrl,
                            bgRiv, AppNodeConsts.getDefaultBgRes(appModuleNode.type));
                    item.setOnClickListener(v -> BaseActivity.Start(activity, ExchangeBookActivity.class, appModuleNode.title));
                    break;
                case AppModuleNode.TYPE_STUDENT_STUDY_TAB_FUNCTION_BOOK_LIST://书架
                    titleTv.setText(StringUtils.isNotEmpty(appModuleNode.title) ? appModuleNode.title : Utils.getApp().getString(R.string.st_string_id167));
                    ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.iconUrl,
                            iconIv, AppNodeConsts.getDefaultIconRes(appModuleNode.type));
                    ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.backgroundImageUrl,
                            bgRiv, AppNodeConsts.getDefaultBgRes(appModuleNode.type));
                    item.setOnClickListener(v -> BaseActivity.Start(activity, MyBookRackActivity.class, appModuleNode.title));
                    break;
                default:
                    isSkip = true;
                    break;
            }
            // Only added items are counted, so the 13dp left margin goes on every added item after
            // the first, matching the gap subtracted when itemWidth was computed.
            if (!isSkip) {
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewUtils.dp2px(activity, 60));
                if (item_children_count > 0) {
                    itemLayoutParams.leftMargin = ViewUtils.dp2px(activity, 13);
                }
                functionLayout.addView(item, itemLayoutParams);
                item_children_count++;
            }
        }

    }

    /**
     * init common module
     *
     * @param isHeader
     * @param appModuleNode
     */
    private void initCommonModule(boolean isHeader, AppModuleNode appModuleNode) {
        // Builds a full-width banner from the node's background image; the same margin rule as the
        // function module applies.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_tab_book_common_module, null);
        ImageView commonBgIv = (ImageView) view.findViewById(R.id.item_common_module_bg_iv);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isHeader) {
            if (bookSectionAdapter.getHeaderLayoutCount() != 0) {
                layoutParams.topMargin = ConvertUtils.dp2px(24);
            }
            bookSectionAdapter.addHeaderView(view);
        } else {
            if (bookSectionAdapter.getFooterLayoutCount() != 0) {
                layoutParams.topMargin = ConvertUtils.dp2px(24);
            }
            bookSectionAdapter.addFooterView(view);
        }
        view.setLayoutParams(layoutParams);

        ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.backgroundImageUrl, commonBgIv, R.drawable.ing_banner);
        // The tap routes through the node's link URL; with an empty URL the banner ignores taps.
        view.setOnClickListener(v -> {
            if (StringUtils.isNotEmpty(appModuleNode.linkUrl)) {
                GlobalNavigationActivity.routeByLinkUrl(activity, appModuleNode.linkUrl);
            }
        });
    }

    /**
     * init book section module
     *
     * @param isHeader
     */
    private void initBookSectionModuleView(boolean isHeader) {
        // Kept in fields so updateBookSectionModule and the pager adapter can reach the pager and
        // its dot row after the data arrives.
        bookSectionView = LayoutInflater.from(activity).inflate(R.layout.item_booksection_module, null);
        bookSectionVp = (WrapContentHeightViewPager) bookSectionView.findViewById(R.id.booksection_vp);
        bookSectionIndicatorLl = (LinearLayout) bookSectionView.findViewById(R.id.booksection_indicator_ll);
        bookSectionVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles every dot on each selection: the selected one becomes 14dp wide and
                // orange, the rest 6dp and grey. This matches the first-page state set in the
                // adapter constructor.
                if (bookSectionIndicatorLl.getChildCount() > 0) {
                    for (int i = 0; i < bookSectionIndicatorLl.getChildCount(); i++) {
                        View v = bookSectionIndicatorLl.getChildAt(i);
                        ImageView spotImg = (ImageView) v.findViewById(R.id.item_viewpager_spot_img);
                        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                        if (i == position) {
                            spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.orange_e)));
                            layoutParams.width = ConvertUtils.dp2px(14);
                        } else {
                            layoutParams.width = ConvertUtils.dp2px(6);
                            spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.gray_f)));
                        }
                        v.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This module uses an 8dp top margin after an earlier view in the same section, instead of
        // the 24dp the other modules use.
        if (isHeader) {
            if (bookSectionAdapter.getHeaderLayoutCount() > 0) {
                layoutParams.topMargin = ConvertUtils.dp2px(8);
            }
            bookSectionAdapter.addHeaderView(bookSectionView);
        } else {
            if (bookSectionAdapter.getFooterLayoutCount() > 0) {
                layoutParams.topMargin = ConvertUtils.dp2px(8);
            }
            bookSectionAdapter.addFooterView(bookSectionView);
        }
        bookSectionView.setLayoutParams(layoutParams);
    }

    /**
     * 更新横滑book section module
     *
     * @param bookSectionList
     */
    private void updateBookSectionModule(List<BookSection> bookSectionList) {
        // Skipped when no brief node exists, which also keeps it away from bookSectionVp; that
        // field is only set when initView met such a node.
        if (!appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_BOOK_SECTION_BRIEF)) {
            return;
        }

        //pages of 8 sections each
        List<List<BookSection>> allSubBookSectionLists = CommonUtils.splitList(bookSectionList, 8);
        // A new adapter is set on every response, and its constructor rebuilds the dot row, so the
        // dots always match the new page count.
        bookSectionVp.setAdapter(new BookSectionViewPagerAdapter(allSubBookSectionLists));
    }

    /**
     * 更新纵向book section module
     *
     * @param bookSectionList
     */
    private void updateBookSectionDetailModule(List<BookSection> bookSectionList) {
        // Skipped when no detail node exists, leaving the vertical list empty with only headers
        // and footers.
        if (!appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_STUDY_TAB_BOOK_SECTION_DETAIL)) {
            return;
        }

        // Clearing and refilling the shared list, rather than assigning a new one, keeps the
        // adapter bound to the same instance before notifying it.
        this.bookSectionList.clear();
        this.bookSectionList.addAll(bookSectionList);
        bookSectionAdapter.notifyDataSetChanged();
    }

    /**
     * request book home data
     */
    private void getBookHomeData() {
        getNetworkManager().getBookHomeV4(new RequestListener<NewBookHomeResponse>() {
            @Override
            public void onSuccess(NewBookHomeResponse newBookHomeResponse) {
                // Stored first so a later failed refresh can tell that content is already on
                // screen.
                TabBookFragment.this.newBookHomeResponse = newBookHomeResponse;

                hideFragLoadingView(loadingView);
                //update book section detail module
                List<BookSection> bookSectionsDetailList = filterBookSection(newBookHomeResponse.bookSections);
                updateBookSectionDetailModule(bookSectionsDetailList);

                //update book section module
                updateBookSectionModule(newBookHomeResponse.bookSections);

                //finish refresh
                smartRefreshLayout.finishRefresh(true);
            }

            // Returns a new list holding only type 1 sections with at least one book; null or
            // empty input yields an empty list. Example: [type 1 with 2 books, type 2, type 1 with
            // no books] keeps only the first.
            private List<BookSection> filterBookSection(List<BookSection> responseBookSections) {
                List<BookSection> bookSections = new ArrayList<>();
                if (responseBookSections == null || responseBookSections.isEmpty()) {
                    return bookSections;
                }

                for (BookSection bookSection : responseBookSections) {
                    if (bookSection.type == 1 && bookSection.books != null && bookSection.books.size() > 0) {
                        bookSections.add(bookSection);
                    }
                }

                return bookSections;
            }

            @Override
            public void onFailure(BaseException error, Throwable detail) {
                hideFragLoadingView(loadingView);
                getNetworkManager().handleNetworkFailure(error, detail);
                smartRefreshLayout.finishRefresh(false);

                // Once a response has been shown, a failure only ends the refresh and reports the
                // error. The retry view appears only when the first load fails.
                if (newBookHomeResponse != null) {
                    return;
                }

                showFailView();
            }
        });
    }

    /**
     * 显示异常界面
     */
    private void showFailView() {
        // The retry view hides itself and shows loading, then starts autoRefresh. That fires the
        // refresh listener, which calls getBookHomeData again.
        showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragHintView(hintView);
                showFragLoadingView(loadingView);
                smartRefreshLayout.autoRefresh();
            }
        });
    }

    /**
     * update outer view of book
     *
     * @param book
     * @param view
     */
    private void updateBookItemView(final Book book, View view, boolean portraitImg) {
        // Binds one book slot: cover tap, cover image, type badge, name, VIP label and lock icon.
        // Every visibility is set explicitly because the slot's views are reused across rows.
        final ImageView bookCover = (ImageView) view.findViewById(R.id.icb_book_cover);
        bookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A class lock stops navigation with a toast. commonLock does not block the tap
                // here; it only shows the lock icon below.
                if (book.needClassLock) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id309));
                    return;
                }
                // Types 2 and 4 open the detail with flipPage true; all other types pass false.
                if (book.type == 2 || book.type == 4) {
                    gotoBookDetail(book, activity, true);
                } else {
                    gotoBookDetail(book, activity, false);
                }
            }
        });

        // Chooses between portrait and landscape cover URLs and loaders; BookSectionAdapter always
        // passes false.
        if (portraitImg) {
            ImageManager.GetInstance().displayBookCoverPortraitImage(
                    book.resolvePortraitCoverUrl(), bookCover);
        } else {
            ImageManager.GetInstance().displayBookCoverLandscapeImage(
                    book.resolveLandscapeCoverUrl(), bookCover);
        }
        ImageView iv = (ImageView) view.findViewById(R.id.icb_book_videoicon);
        //icb_book_typeicon

        ImageView typeIcon = (ImageView) view.findViewById(R.id.icb_book_typeicon);
        // Maps type to badge: types 1, 5 and 6 share the first classify icon; 3, 4 and 2 each get
        // their own. Only type 2 also shows the video icon, and unknown types hide both.
        // bringToFront keeps the badge above the cover.
        if (book.type == 1) {
            iv.setVisibility(View.GONE);

            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_1);
        } else if (book.type == 3) {
            iv.setVisibility(View.GONE);

            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_2);
        } else if (book.type == 4) {
            iv.setVisibility(View.GONE);

            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_3);
        } else if (book.type == 2) {
            typeIcon.setVisibility(View.VISIBLE);

            iv.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_4);
        } else if (book.type == 6) {
            iv.setVisibility(View.GONE);

            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_1);
        } else if (book.type == 5) {
            iv.setVisibility(View.GONE);

            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_1);
        } else {
            iv.setVisibility(View.GONE);
            typeIcon.setVisibility(View.GONE);
        }

        TextView bookName = (TextView) view.findViewById(R.id.icb_book_name);
        // The book's info field, not a title field, fills the name text.
        bookName.setText(book.info);

        final View labelView = view.findViewById(R.id.icb_book_label_container);

        final TextView labelText = (TextView) view.findViewById(R.id.icb_book_label_text);

        // The label row is shown only for VIP books; otherwise it is hidden whatever the label
        // holds.
        if (book.isVIP) {
            labelView.setVisibility(View.VISIBLE);
            labelText.setText(book.label);
        } else {
            labelView.setVisibility(View.GONE);
        }

        // The lock icon shows when either lock flag is set.
        view.findViewById(R.id.icb_book_lockImg).setVisibility(book.needClassLock || book.commonLock ? View.VISIBLE : View.GONE);
    }

    /**
     * 进入书籍详情
     */
    private void gotoBookDetail(Book book, BaseActivity activity, boolean flipPage) {
        // Uses the network manager of the activity passed in, together with the book id and the
        // flip flag.
        BookManager.gotoBookDetail(activity, activity.getNetworkManager(), book.id, flipPage);
    }

    /**
     * bookSection adapter
     */
    class BookSectionAdapter extends BaseQuickAdapter<BookSection, BaseViewHolder> {
        public BookSectionAdapter(int layoutResId, List<BookSection> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookSection item) {
            helper.setText(R.id.booksection_name_tv, item.name);

            ImageView bookSectionIconIv = (ImageView) helper.getView(R.id.booksection_icon_iv);

            helper.setOnClickListener(R.id.morebook_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookListActivity.Start(activity, item.id);
                }
            });

            // The more-books link shows only when the section has books.
            helper.setVisible(R.id.morebook_tv, !item.books.isEmpty());

            if (item.books != null && item.books.size() > 0) {
                // The book container and the no-book hint are always toggled in opposite
                // directions, so exactly one of them shows.
                helper.setGone(R.id.bookcontainer_ll, true);
                helper.setGone(R.id.nobook_hint_rl, false);

                View item_book1 = helper.getView(R.id.item_book1);
                View item_book2 = helper.getView(R.id.item_book2);
                // With two or more books, the first two fill the slots. With one book, the second
                // slot is INVISIBLE rather than GONE, so it keeps its space and the first slot
                // keeps its width.
                if (item.books.size() > 1) {
                    item_book2.setVisibility(View.VISIBLE);
                    updateBookItemView(item.books.get(0), item_book1, false);
                    updateBookItemView(item.books.get(1), item_book2, false);
                } else {
                    item_book2.setVisibility(View.INVISIBLE);
                    updateBookItemView(item.books.get(0), item_book1, false);
                }
            } else {
                helper.setGone(R.id.bookcontainer_ll, false);
                helper.setGone(R.id.nobook_hint_rl, true);
            }
        }
    }

    /**
     * BookSectionViewPagerAdapter
     */
    class BookSectionViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private List<List<BookSection>> bookSectionLists;

        public BookSectionViewPagerAdapter(List<List<BookSection>> bookSectionLists) {
            layoutInflater = LayoutInflater.from(activity);

            this.bookSectionLists = bookSectionLists;

            bookSectionIndicatorLl.removeAllViews();
            // Dots are drawn only for more than one page; a single page hides the row. Example
            // with 3 pages: widths 14, 6 and 6dp, with a 6dp right margin on the first two only.
            if (this.bookSectionLists.size() > 1) {
                bookSectionIndicatorLl.setVisibility(View.VISIBLE);

                for (int i = 0; i < this.bookSectionLists.size(); i++) {
                    View v = LayoutInflater.from(activity).inflate(
                            R.layout.item_loopimgae_spot, bookSectionIndicatorLl, false);
                    ImageView spotImg = (ImageView) v.findViewById(R.id.item_viewpager_spot_img);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ConvertUtils.dp2px(6),
                            ConvertUtils.dp2px(6));
                    if (i == 0) {
                        spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.orange_e)));
                        params.width = ConvertUtils.dp2px(14);
                    } else {
                        spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.gray_f)));
                        params.width = ConvertUtils.dp2px(6);
                    }
                    if (i < this.bookSectionLists.size() - 1) {
                        params.rightMargin = ConvertUtils.dp2px(6);
                    }
                    bookSectionIndicatorLl.addView(v, params);
                }
            } else {
                bookSectionIndicatorLl.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return bookSectionLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so identity comparison
            // matches it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final List<BookSection> bookSectionList = bookSectionLists.get(position);
            // Each page is inflated fresh and not cached; destroyItem removes it again when the
            // pager drops it.
            View view = layoutInflater.inflate(R.layout.item_viewpager_booksectiontag, null);
            GridLayout gridLayout = (GridLayout) view.findViewById(R.id.ivb_gridlayout);
            for (int i = 0; i < bookSectionList.size(); i++) {

                final BookSection bookSection = bookSectionList.get(i);
                View gridItemView = layoutInflater.inflate(R.layout.item_gridlayout_booksectiontag, null);
                // Index i goes to row i / 4 and column i % 4. Example: i = 5 lands in row 1,
                // column 1.
                GridLayout.Spec rowSpec = GridLayout.spec(i / 4);
                GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
                GridLayout.LayoutParams itemLayoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                itemLayoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                // Each cell gets a quarter of the screen width minus 36dp. Example: 1080px at
                // density 3 gives (1080 - 108) / 4 = 243px.
                itemLayoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(36)) / 4;
                ImageView icon = (ImageView) gridItemView.findViewById(R.id.igb_imageview);
                ImageManager.GetInstance().displayGlideImage(activity, bookSection.iconImageUrl, icon, R.drawable.img_abc);
                TextView textView = (TextView) gridItemView.findViewById(R.id.igb_textview);
                textView.setText(bookSection.name);
                gridItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 opens the section's book list. Types 2 and 5 open linkUrlV2 as a
                        // view intent, only when the URL is non-empty and some activity resolves
                        // it, which avoids starting an unhandled intent. Other types ignore taps.
                        if (bookSection.type == 1) {
                            BookListActivity.Start(activity, bookSection.id);
                        } else if (bookSection.type == 2
                                || bookSection.type == 5) {
                            if (StringUtils.isNotEmpty(bookSection.linkUrlV2)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(bookSection.linkUrlV2));

                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    }
                });
                gridLayout.addView(gridItemView, itemLayoutParams);
            }
            // The page must be added to the container and returned, since isViewFromObject
            // compares the returned object with the page view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem for this position.
            container.removeView((View) object);
        }
    }
}
