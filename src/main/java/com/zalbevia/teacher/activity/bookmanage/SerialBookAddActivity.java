/*
 * Shows the books of one book series, passed in as a JSON extra, filtered by a row of tag chips or
 * by search text, and lets the user add books one at a time or in a multi-choose batch. Server
 * results collect in originBookList, and updateBookList copies them into bookList, which the
 * adapter renders; in multi-choose mode it drops books already added. onCreate runs initData
 * before initView, and refresh and loadMore read bookTagList at tagSelectPosition, so the tag
 * request must succeed before any search runs. Add and delete events from the event bus flip the
 * matching books' addStatus.
 */
package com.zalbevia.teacher.activity.bookmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CompanyBookSearchResponse;
import com.zalbevia.teacher.response.CompanyBookTagResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.BookSeries;
import com.zalbevia.teacher.response.vo.BookTag;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Builds on the search screen and uses its search box, searchText and history scope, overriding
 * refresh so that searches cover only this series.
 */
public class SerialBookAddActivity extends SearchSerialBookActivity {

    /**
     * Extra key for the series as a JSON string; start writes it and initData parses it back.
     */
    public static final String INTENT_SERIES = "intent_series";
    /**
     * Page length for both requests: refresh asks from offset 0, and loadMore asks from the number
     * of books already loaded.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * In MODE_COMMON a tap opens book details and each row has an add button; MODE_MULTI_CHOOSE
     * hides the tags, search bar and back button and shows row checkboxes and a bottom add button.
     */
    private static final byte MODE_COMMON = 1;
    private static final byte MODE_MULTI_CHOOSE = 2;
    private View header;
    private LinearLayout searchContainerLl;
    private View dividerView;
    private SmartRefreshLayout bookListSrl;
    private RecyclerView bookListRv;

    private BookSeries bookSeries;
    /**
     * Every book loaded for the current tag or search, across all pages; its size is the offset
     * for the next page.
     */
    private List<Book> originBookList;
    /**
     * The same list instance is handed to the adapter, so it is always cleared and refilled in
     * place, never reassigned.
     */
    private List<Book> bookList;
    /**
     * Ids of books chosen for adding; updateBookList clears it in multi-choose mode, and a
     * successful add clears it too.
     */
    public List<Integer> selectedList;
    private ImageButton backBtn;
    private TERoundTextView addBookRtv;
    private LinearLayout addBookRtvContainerLl;
    private TextView rightTextView;

    private HorizontalScrollView tagHsv;
    private LinearLayout tagContainerLl;
    private List<BookTag> bookTagList;
    private SerialBookAdapter adapter;
    private byte mode = MODE_COMMON;
    /**
     * Index into both bookTagList and tagContainerLl's children; it starts at 0, the "All" tag
     * that getBookTag inserts.
     */
    private int tagSelectPosition;

    public static void start(Context context, BookSeries series) {
        Intent intent = new Intent(context, SerialBookAddActivity.class);
        intent.putExtra(INTENT_SERIES, DataUtils.Obj2JsonStr(series));
        context.startActivity(intent);
    }

    /**
     * Marks each loaded book whose id was added and rebuilds the visible list; in multi-choose
     * mode the rebuild removes those books and resets the selection.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookAddEvent bookAddEvent) {
        for (int i = 0; i < originBookList.size(); i++) {
            Book book = originBookList.get(i);
            if (bookAddEvent.bookIds.contains(book.id)) {
                book.addStatus = true;
            }
        }
        updateBookList();
    }

    /**
     * Clears addStatus on matching books and only redraws the rows; bookList itself is not rebuilt
     * here.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookDeleteEvent bookEvent) {
        for (int i = 0; i < originBookList.size(); i++) {
            Book book = originBookList.get(i);
            if (bookEvent.bookIds.contains(book.id)) {
                book.addStatus = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_serial_book_add);

        // initView reads bookSeries.name and binds the adapter to bookList, so both must exist
        // first.
        initData();
        initView();
        // The first book search starts from getBookTag's success callback, not from here.
        getBookTag();
    }

    @Override
    protected void initData() {
        super.initData();
        // Parses the series written by start; initView and every search use its name and id.
        bookSeries = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_SERIES), BookSeries.class);
        originBookList = new ArrayList<>();
        bookList = new ArrayList<>();
        selectedList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(bookSeries.name);
        backBtn = addBackBtn();
        header = findViewById(R.id.header);
        searchContainerLl = (LinearLayout) findViewById(R.id.search_container_ll);
        dividerView = findViewById(R.id.divider_view);
        bookListSrl = (SmartRefreshLayout) findViewById(R.id.bool_list_srl);
        bookListRv = (RecyclerView) findViewById(R.id.bool_list_rv);
        addBookRtv = (TERoundTextView) findViewById(R.id.add_book_rtv);
        addBookRtvContainerLl = (LinearLayout) findViewById(R.id.bottom_btn_container_ll);
        tagHsv = (HorizontalScrollView) findViewById(R.id.tag_hsv);
        tagContainerLl = (LinearLayout) findViewById(R.id.tag_container_ll);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(bookListSrl, mActivity);
        bookListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new SerialBookAdapter(R.layout.te_item_serial_book, bookList);
        // The row position indexes bookList, the filtered list, not originBookList.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Book book = bookList.get(position);
            if (mode == MODE_COMMON) {
                BookInfoActivity.start(mActivity, book, book.addStatus, (byte) 1);
            } else {
                if (selectedList.contains(book.id)) {
                    // Boxing to Integer makes List.remove take the id as a value; the int overload
                    // would treat it as an index.
                    selectedList.remove(Integer.valueOf(book.id));
                } else {
                    selectedList.add(book.id);
                }
                adapter.notifyDataSetChanged();
                updateAddBtnView();
            }
        });
        bookListRv.setAdapter(adapter);
        // Pull-to-refresh reloads page one without the full loading overlay; load-more appends the
        // next page.
        bookListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });
        addBookRtv.setOnClickListener(v -> {
            // With nothing selected the button is shown pale and tapping it does nothing.
            if (DataUtils.isListEmpty(selectedList)) {
                return;
            }
            addBook();
        });
        searchContainerLl.setOnClickListener((v) -> {
            editableSearchContainerLl.setVisibility(View.VISIBLE);
            searchContainerLl.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            tagHsv.setVisibility(View.GONE);
            // Moves the hint view below the header container, so it stays visible while the header
            // and tags are hidden during search.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.hintview).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.header_container_ll);
            searchEt.requestFocus();
        });
        cancelSearchTv.setOnClickListener((v) -> {
            editableSearchContainerLl.setVisibility(View.GONE);
            searchContainerLl.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            tagHsv.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.hintview).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.tag_hsv);
            searchEt.clearFocus();
            // Clearing searchText makes the next refresh filter by the selected tag again.
            searchText = null;
            refresh(true);
        });
        rightTextView = getRightTextView();
        rightTextView.setText(Utils.getApp().getString(R.string.te_multi_choose));
        // Toggles the mode and then reapplies each view's visibility and the list contents for the
        // new mode.
        rightTextView.setOnClickListener((v) -> {
            if (mode == MODE_COMMON) {
                mode = MODE_MULTI_CHOOSE;
            } else {
                mode = MODE_COMMON;
            }
            updateBookList();
            updateAddBtnView();
            updateBackBtn();
            updateTagHsv();
            updateSearchContainerLl();
        });
        // On first show the bottom bar is hidden, and the multi-choose button stays hidden until a
        // search returns books.
        updateAddBtnView();
        updateRightTextView();
    }

    private void updateBookList() {
        if (mode == MODE_MULTI_CHOOSE) {
            rightTextView.setText(Utils.getApp().getString(R.string.te_string_id40));
            // The rows change, so a selection from before could point at rows no longer shown, and
            // it is reset.
            selectedList.clear();
            bookList.clear();
            for (int i = 0; i < originBookList.size(); i++) {
                Book book = originBookList.get(i);
                if (!book.addStatus) {
                    bookList.add(book);
                }
            }
        } else {
            rightTextView.setText(Utils.getApp().getString(R.string.te_multi_choose));
            bookList.clear();
            bookList.addAll(originBookList);
        }
        adapter.notifyDataSetChanged();
    }

    private void initTag() {
        for (int i = 0; i < bookTagList.size(); i++) {
            BookTag tag = bookTagList.get(i);
            TERoundTextView tagTv = new TERoundTextView(mActivity);
            tagTv.setText(tag.name);
            tagTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_m));
            tagTv.setTextSize(16);
            tagTv.setCornerRadius(ViewUtils.dp2px(mActivity, 16));
            tagTv.setPadding(ViewUtils.dp2px(mActivity, 12), 0, ViewUtils.dp2px(mActivity, 12), 0);
            tagTv.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(mActivity, 32));
            // The first chip gets a 20dp left margin and the last gets 14dp left and 20dp right;
            // with a single tag only the first-chip branch runs, so it gets no right margin.
            if (i == 0) {
                lp.setMargins(ViewUtils.dp2px(mActivity, 20), 0, 0, 0);
            } else if (i == bookTagList.size() - 1) {
                lp.setMargins(ViewUtils.dp2px(mActivity, 14), 0, ViewUtils.dp2px(mActivity, 20), 0);
            } else {
                lp.setMargins(ViewUtils.dp2px(mActivity, 14), 0, 0, 0);
            }
            tagTv.setLayoutParams(lp);
            tagContainerLl.addView(tagTv);
            // The tag stores the chip's index, which the click handler reads back as the new
            // tagSelectPosition.
            tagTv.setTag(i);
            tagTv.setOnClickListener((v) -> {
                Integer tempPosition = (Integer) v.getTag();
                // Tapping the chip already selected neither restyles nor reloads.
                if (tagSelectPosition == tempPosition) {
                    return;
                }
                setChooseTagStyle(tagSelectPosition, tempPosition);
                tagSelectPosition = tempPosition;
                int left = v.getLeft();
                int screenWith = ScreenUtils.getScreenWidth();
                // Centres the chip: left 300, width 100 and a 1080 screen give 300 + 50 - 540 =
                // -190, which HorizontalScrollView clamps to 0.
                tagHsv.smoothScrollTo(left + v.getWidth() / 2 - screenWith / 2, 0);
                // Emptying the list before the reload means a failed request shows the retry hint
                // instead of books from the old tag.
                originBookList.clear();
                adapter.notifyDataSetChanged();
                refresh(true);
            });
        }
        // Passing the same index twice unstyles and then styles one chip, so only the initial tag
        // ends up highlighted.
        setChooseTagStyle(tagSelectPosition, tagSelectPosition);
    }

    /**
     * Both indices must be existing children of tagContainerLl, or getChildAt returns null.
     */
    private void setChooseTagStyle(int noSelectPosition, int selectPosition) {
        TERoundTextView noSelectTagTv = (TERoundTextView) tagContainerLl.getChildAt(noSelectPosition);
        noSelectTagTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_m));
        noSelectTagTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));

        TERoundTextView selectTagTv = (TERoundTextView) tagContainerLl.getChildAt(selectPosition);
        selectTagTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_white));
        selectTagTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
    }

    private void updateAddBtnView() {
        if (mode == MODE_MULTI_CHOOSE) {
            addBookRtvContainerLl.setVisibility(View.VISIBLE);
            addBookRtv.setText(Utils.getApp().getString(R.string.te_add_book));
            // A pale fill signals the empty selection that the click handler ignores.
            if (DataUtils.isListEmpty(selectedList)) {
                addBookRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_f));
            } else {
                addBookRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            }
        } else {
            addBookRtvContainerLl.setVisibility(View.GONE);
        }
    }

    private void updateBackBtn() {
        if (mode == MODE_COMMON) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
    }

    private void updateTagHsv() {
        if (mode == MODE_COMMON) {
            tagHsv.setVisibility(View.VISIBLE);
        } else {
            tagHsv.setVisibility(View.GONE);
        }
    }

    private void updateSearchContainerLl() {
        if (mode == MODE_COMMON) {
            searchContainerLl.setVisibility(View.VISIBLE);
        } else {
            searchContainerLl.setVisibility(View.GONE);
        }
    }

    private void updateRightTextView() {
        // The multi-choose button is hidden whenever the current tag or search returned no books.
        if (DataUtils.isListEmpty(originBookList)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    private void getBookTag() {
        showLoading("");
        networkManager.getCompanyBookTag(new RequestListener<CompanyBookTagResponse>() {
            @Override
            public void onSuccess(CompanyBookTagResponse response) {
                // Takes the tag list stored under key 1 and puts a name-only "All" tag at index 0.
                bookTagList = response.tagMap.get(1);
                BookTag bookTag = new BookTag();
                bookTag.name = Utils.getApp().getString(R.string.te_all);
                bookTagList.add(0, bookTag);
                initTag();
                refresh(true);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                // The retry hint requests the tags again, and on success that leads to the first
                // search.
                showHintView(R.drawable.bg_nonenet, v -> {
                    hideHintView();
                    getBookTag();
                });
            }
        });
    }

    @Override
    protected void refresh(boolean isShowLoading) {
        if (isShowLoading) {
            showLoading("", STYLE_TRANSPARENT);
        }
        // The tag filter applies only without search text, so a search spans every tag in the
        // series.
        Integer tagId = StringUtils.isEmpty(searchText) ? bookTagList.get(tagSelectPosition).id : null;
        networkManager.searchCompanyBook((byte) 1, bookSeries.id, searchText, tagId, 0, PAGE_SIZE, new RequestListener<CompanyBookSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSearchResponse response) {
                // Closes whichever indicator the call opened: the overlay for a shown-loading
                // refresh, otherwise the pull-to-refresh header.
                if (isShowLoading) {
                    hideLoading();
                } else {
                    bookListSrl.finishRefresh();
                }
                originBookList.clear();
                originBookList.addAll(response.books);
                // Example: 15 books loaded of a totalCount of 40 leaves load-more on; it turns off
                // once all 40 are loaded.
                if (originBookList.size() < response.totalCount) {
                    bookListSrl.setEnableLoadMore(true);
                } else {
                    bookListSrl.setEnableLoadMore(false);
                }
                updateBookList();
                // When a search returns no books, an empty-list hint with a retry is shown;
                // otherwise any hint is removed.
                if (DataUtils.isListEmpty(originBookList)) {
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty), v -> {
                        hideHintView();
                        refresh(true);
                    });
                } else {
                    hideHintView();
                }
                updateRightTextView();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                if (isShowLoading) {
                    hideLoading();
                } else {
                    bookListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(exception, throwable);
                // On failure the books already shown stay; the network-retry hint appears only if
                // nothing is loaded.
                if (DataUtils.isListEmpty(originBookList)) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        hideHintView();
                        refresh(true);
                    });
                }
            }
        });
    }

    private void loadMore() {
        // Uses the same tag and search rule as refresh, so the pages come from the same result
        // set.
        Integer tagId = StringUtils.isEmpty(searchText) ? bookTagList.get(tagSelectPosition).id : null;
        // The offset is the count already loaded: after pages of 15 and 15 the next request starts
        // at 30.
        networkManager.searchCompanyBook((byte) 1, bookSeries.id, searchText, tagId, originBookList.size(), PAGE_SIZE, new RequestListener<CompanyBookSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSearchResponse response) {
                bookListSrl.finishLoadMore();
                originBookList.addAll(response.books);
                updateBookList();
                // Example: 30 loaded plus 10 returned against a total of 40 turns load-more off.
                if (originBookList.size() < response.totalCount) {
                    bookListSrl.setEnableLoadMore(true);
                } else {
                    bookListSrl.setEnableLoadMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                bookListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    private void addBook() {
        showLoading("", STYLE_TRANSPARENT);
        // Sends every selected id in one request.
        networkManager.addCompanyBookOrSeriesBatch(selectedList, null, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // The event also reaches this screen's BookAddEvent handler, which marks the books
                // as added and redraws; then the selection is emptied.
                EventManager.GetInstance().post(new EventConsts.BookAddEvent(selectedList));
                selectedList.clear();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * Reads the activity's mode and selectedList while binding, so any change to either needs
     * notifyDataSetChanged to show.
     */
    class SerialBookAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

        public SerialBookAdapter(int layoutResId, List<Book> data) {
            super(layoutResId, data);
        }

        /**
         * Adds one book with the same batch path: the selection is replaced by this book's id;
         * books already added are skipped.
         */
        private View.OnClickListener addOnClickListener = v -> {
            Book book = (Book) v.getTag();
            if (book.addStatus) {
                return;
            }
            selectedList.clear();
            selectedList.add(book.id);
            addBook();
        };

        @Override
        protected void convert(BaseViewHolder helper, Book item) {
            helper.setText(R.id.item_book_name_tv, item.info);
            RoundedImageView roundedImageView = (RoundedImageView) helper.getView(R.id.item_book_img_riv);
            ImageManager.GetInstance().displayLocalImage(mActivity, item.resolvePortraitCoverUrl(), roundedImageView, R.drawable.default_portrait_20200215);

            SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.item_swipe_layout);
            // The lesson count text is set but its view stays hidden, and row swiping is turned
            // off.
            helper.setText(R.id.item_book_lesson_count_tv, String.format(Utils.getApp().getString(R.string.te_book_lesson_count), item.lessonCount));
            helper.setGone(R.id.item_book_lesson_count_tv, true);
            swipeMenuLayout.setSwipeEnable(false);
            if (mode == MODE_COMMON) {
                helper.setGone(R.id.item_book_status_iv, true);
                helper.setGone(R.id.item_select_btn, false);
                ImageView addBtn = (ImageView) helper.getView(R.id.item_book_status_iv);
                // The row's Book is kept on the button so the shared listener knows which book to
                // add.
                addBtn.setTag(item);
                addBtn.setOnClickListener(addOnClickListener);
                if (item.addStatus) {
                    helper.setImageResource(R.id.item_book_status_iv, R.drawable.ic_yitianjia);
                } else {
                    helper.setImageResource(R.id.item_book_status_iv, R.drawable.btn_tianjia);
                }
            } else {
                helper.setGone(R.id.item_book_status_iv, false);
                helper.setGone(R.id.item_select_btn, true);
                ImageView selectBtn = (ImageView) helper.getView(R.id.item_select_btn);
                // The checkbox shows whether this book's id is in selectedList.
                if (selectedList.contains(item.id)) {
                    selectBtn.setSelected(true);
                } else {
                    selectBtn.setSelected(false);
                }
            }

            LinearLayout contentLayout = helper.getView(R.id.item_content_ll);
            // Forwards taps on the content area to the activity's item listener, using the row's
            // current adapter position.
            contentLayout.setOnClickListener(v -> {
                OnItemClickListener onItemClickListener = getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(SerialBookAdapter.this, helper.itemView, helper.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Passed to the parent search screen as the kind of search history to use.
     */
    @Override
    protected byte getHistoryScopeType() {
        return 1;
    }
}
