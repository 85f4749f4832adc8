/*
 * Shows the books of one series, which arrives as JSON in the launching intent, filtered by a tag
 * chip or by search text, loaded in pages, and removable one at a time or in batches. onCreate
 * runs initData, which decodes the series and creates the lists, then initView, which wires the
 * views, then getBookTag, which fetches tags, builds the chip row and triggers the first refresh.
 * refresh replaces bookList with the first page and loadMore appends the next page; bookList is
 * the adapter's backing list. The mode byte, flipped by the right title button, controls how rows
 * render and which bars show. Deletion sends selectedList to the server and then posts a
 * BookDeleteEvent, whose handler here removes the rows locally.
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
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class SerialBookActivity extends SearchSerialBookActivity {
    /**
     * Page size for both refresh (offset 0) and loadMore (offset bookList.size()): after one full
     * page of 15 books, the next request starts at offset 15.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * Extra key under which start stores the series as a JSON string and initData reads it back.
     */
    public static final String INTENT_SERIES = "intent_series";
    /**
     * Values of mode: in MODE_COMMON a tap opens book details and rows can be swiped to delete; in
     * MODE_MULTI_CHOOSE a tap toggles selection and the delete bar is shown.
     */
    private static final byte MODE_COMMON = 1;
    private static final byte MODE_MULTI_CHOOSE = 2;

    private SmartRefreshLayout bookListSrl;

    private RecyclerView bookListRv;
    private SerialBookAdapter adapter;

    private TERoundTextView deleteBookRtv;
    private LinearLayout deleteBookRtvContainerLl;

    private HorizontalScrollView tagHsv;
    private LinearLayout tagContainerLl;

    private LinearLayout searchContainerLl;

    private ImageButton backBtn;
    private TextView rightTextView;
    private View header;

    private View dividerView;

    private BookSeries bookSeries;
    /**
     * The adapter is built on this exact list instance, so it is only ever mutated in place
     * (clear/addAll/remove) and followed by notifyDataSetChanged, never reassigned.
     */
    private List<Book> bookList;

    /**
     * Stays null until getBookTag succeeds; index 0 is the local "all" tag, and index i matches
     * child i of tagContainerLl.
     */
    private List<BookTag> bookTagList;
    /**
     * Index into bookTagList and tagContainerLl; the default 0 selects the "all" chip.
     */
    private int tagSelectPosition;

    private byte mode = MODE_COMMON;
    /**
     * Holds book ids, not list positions; multi-choose fills it, and swipe-delete reuses it with a
     * single id.
     */
    public List<Integer> selectedList;


    public static void start(Context context, BookSeries bookSeries) {
        Intent intent = new Intent(context, SerialBookActivity.class);
        // The series travels as a JSON string, decoded again in initData.
        intent.putExtra(INTENT_SERIES, DataUtils.Obj2JsonStr(bookSeries));
        context.startActivity(intent);
    }

    /**
     * 绘本添加事件
     *
     * @param event 绘本添加事件
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookAddEvent event) {
        // A book was added somewhere, so reload the first page with the loading overlay.
        refresh(true);
    }

    /**
     * 绘本删除事件
     *
     * @param event 绘本删除事件
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookDeleteEvent event) {
        // Removes every book whose id is in the event through the iterator, which allows removal
        // during the traversal.
        Iterator<Book> it = bookList.iterator();

        while (it.hasNext()) {
            Book book = it.next();

            if (event.bookIds.contains(book.id)) {
                it.remove();
            }
        }

        // The selected ids now refer to removed rows, so the selection is reset before the list is
        // redrawn.
        selectedList.clear();
        adapter.notifyDataSetChanged();

        // 如果整个列表都空了
        if (DataUtils.isListEmpty(bookList)) {
            // 如果是多选模式,则退出多选模式
            if (mode == MODE_MULTI_CHOOSE) {
                // Leaves multi-choose through the same click handler, so the mode, title text and
                // all visibility updates stay consistent.
                rightTextView.performClick();
            }

            // 刷新列表
            refresh(true);
        }

        updateAddBtnView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_serial_book);

        // initData must run before initView, because initView reads bookSeries.name and hands
        // bookList to the adapter.
        initData();
        initView();

        // Tags are loaded last; their success callback performs the first refresh, which needs the
        // views set up above.
        getBookTag();
    }

    @Override
    protected void initData() {
        super.initData();

        // Decodes the JSON written by start.
        bookSeries = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_SERIES), BookSeries.class);
        bookList = new ArrayList<>();
        selectedList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(bookSeries.name);
        backBtn = addBackBtn();

        header = findViewById(R.id.header);
        searchContainerLl = findViewById(R.id.search_container_ll);
        dividerView = findViewById(R.id.divider_view);

        bookListSrl = findViewById(R.id.bool_list_srl);

        bookListRv = findViewById(R.id.bool_list_rv);

        deleteBookRtv = findViewById(R.id.delete_book_rtv);
        deleteBookRtvContainerLl = findViewById(R.id.delete_btn_container_ll);

        tagHsv = findViewById(R.id.tag_hsv);
        tagContainerLl = findViewById(R.id.tag_container_ll);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(bookListSrl, mActivity);

        // 设置RecyclerView
        bookListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter shares bookList, so later refresh and loadMore calls only need
        // notifyDataSetChanged.
        adapter = new SerialBookAdapter(R.layout.te_item_serial_book, bookList);
        // position indexes bookList directly; SerialBookAdapter forwards row-content clicks here.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Book book = bookList.get(position);
            if (mode == MODE_COMMON) {
                // Common mode opens the detail screen for the tapped book.
                BookInfoActivity.start(mActivity, book, true, (byte) 2);
            } else {
                // 多选模式下切换选中状态
                if (selectedList.contains(book.id)) {
                    // The cast makes remove match by value; without it, remove(int) would delete
                    // the element at index book.id.
                    selectedList.remove((Integer) book.id);
                } else {
                    selectedList.add(book.id);
                }
                adapter.notifyDataSetChanged();
                updateAddBtnView();
            }
        });
        bookListRv.setAdapter(adapter);


        // Pull-to-refresh passes false so the layout's own header shows progress instead of the
        // loading overlay, and refresh must then finish that header itself.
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

        deleteBookRtv.setOnClickListener((View view) -> {
            // With nothing selected the button is shown in te_red_n and a click does nothing.
            if (DataUtils.isListEmpty(selectedList)) return;

            // deleteBook runs only if the user confirms the dialog.
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.te_book_delete_tip), (v) -> deleteBook(), null);
        });

        // Enters search: shows the editable search bar, hides the header and tag row, and
        // re-anchors the hint view under header_container_ll so hints stay visible.
        searchContainerLl.setOnClickListener((View view) -> {
            editableSearchContainerLl.setVisibility(View.VISIBLE);
            searchContainerLl.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            tagHsv.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.hintview).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.header_container_ll);

            searchEt.requestFocus();
        });

        // Leaves search: restores the bars and anchors the hint view under the tag row again.
        cancelSearchTv.setOnClickListener((View view) -> {
            editableSearchContainerLl.setVisibility(View.GONE);
            searchContainerLl.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            tagHsv.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.hintview).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.tag_hsv);

            searchEt.clearFocus();


            // 取消搜索情况下刷新
            searchText = null;
            refresh(true);
        });

        rightTextView = getRightTextView();
        rightTextView.setText(Utils.getApp().getString(R.string.te_multi_choose));
        // Toggles between the two modes; entering multi-choose clears any previous selection
        // before rows are redrawn with select buttons.
        rightTextView.setOnClickListener((View view) -> {
            if (mode == MODE_COMMON) {
                mode = MODE_MULTI_CHOOSE;
                rightTextView.setText(Utils.getApp().getString(R.string.te_string_id40));
                selectedList.clear();
            } else {
                mode = MODE_COMMON;
                rightTextView.setText(Utils.getApp().getString(R.string.te_multi_choose));
            }

            adapter.notifyDataSetChanged();
            updateAddBtnView();

            updateBackBtn();
            updateTagHsv();
            updateSearchContainerLl();
        });
        // bookList is still empty here, so in common mode the button starts hidden until a refresh
        // returns books.
        updateRightTextView();

        updateAddBtnView();

    }

    /**
     * 初始化Tag
     */
    private void initTag() {
        // Adds one chip per tag in list order, which keeps chip index equal to tag index.
        for (int i = 0; i < bookTagList.size(); ++i) {
            BookTag bookTag = bookTagList.get(i);
            //创建标签视图
            TERoundTextView tagTv = new TERoundTextView(mActivity);
            tagTv.setText(bookTag.name);
            tagTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_m));
            tagTv.setTextSize(16);
            tagTv.setCornerRadius(ViewUtils.dp2px(mActivity, 16));
            tagTv.setPadding(ViewUtils.dp2px(mActivity, 12), 0, ViewUtils.dp2px(mActivity, 12), 0);
            tagTv.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(mActivity, 32));
            // Margins: the first chip gets 20dp on the left, the last gets 14dp left and 20dp
            // right, the others 14dp left. With a single tag only the first branch applies, so it
            // gets no right margin.
            if (i == 0) {
                lp.setMargins(ViewUtils.dp2px(mActivity, 20), 0, 0, 0);
            } else if (i == bookTagList.size() - 1) {
                lp.setMargins(ViewUtils.dp2px(mActivity, 14), 0, ViewUtils.dp2px(mActivity, 20), 0);
            } else {
                lp.setMargins(ViewUtils.dp2px(mActivity, 14), 0, 0, 0);
            }

            tagTv.setLayoutParams(lp);

            tagContainerLl.addView(tagTv);

            //设置点击事件
            tagTv.setTag(i);
            tagTv.setOnClickListener(v -> {
                // 封装tag点击事件,传入tag的position

                Integer position = (Integer) v.getTag();
                // Tapping the chip that is already selected does nothing.
                if (tagSelectPosition == position) {
                    return;
                }

                //设置选择样式
                setChooseTagStyle(tagSelectPosition, position);
                tagSelectPosition = position;

                //移动到中间
                int offset = v.getLeft();
                int screenWidth = ScreenUtils.getScreenWidth();
                tagHsv.smoothScrollTo(offset + v.getWidth() / 2 - screenWidth / 2, 0);

                // Empties the list right away so books from the previous tag are not shown while
                // the new page loads.
                bookList.clear();
                adapter.notifyDataSetChanged();

                refresh(true);
            });
        }
        // Passing the same index twice styles it first as unselected and then as selected, leaving
        // chip 0 highlighted at start.
        setChooseTagStyle(tagSelectPosition, tagSelectPosition);
    }

    /**
     * 设置选择的TagItem的样式
     *
     * @param oldPosition 旧选中的item
     * @param newPosition 新选中的item
     */
    private void setChooseTagStyle(int oldPosition, int newPosition) {
        // Uses child indices equal to tag positions, which holds because initTag adds only the
        // chips, in order.
        TERoundTextView oldTagTv = (TERoundTextView) tagContainerLl.getChildAt(oldPosition);
        oldTagTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_m));
        oldTagTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));

        TERoundTextView newTagTv = (TERoundTextView) tagContainerLl.getChildAt(newPosition);
        newTagTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_white));
        newTagTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
    }

    /**
     * The delete bar is visible only in multi-choose; its fill is te_red_m when something is
     * selected and te_red_n when nothing is.
     */
    private void updateAddBtnView() {
        if (mode == MODE_MULTI_CHOOSE) {
            deleteBookRtvContainerLl.setVisibility(View.VISIBLE);
            deleteBookRtv.setText(Utils.getApp().getString(R.string.te_remove_book));

            if (DataUtils.isListNotEmpty(selectedList)) {
                deleteBookRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_red_m));
            } else {
                deleteBookRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_red_n));
            }
        } else {
            deleteBookRtvContainerLl.setVisibility(View.GONE);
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

    /**
     * In common mode the button is hidden while the list is empty, so multi-choose cannot start
     * with no rows. In multi-choose it stays visible so the user can always leave.
     */
    private void updateRightTextView() {
        if (mode == MODE_COMMON) {
            if (DataUtils.isListEmpty(bookList)) {
                rightTextView.setVisibility(View.GONE);
            } else {
                rightTextView.setVisibility(View.VISIBLE);
            }
        } else {
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取tag数据
     */
    private void getBookTag() {
        // This overlay is closed by refresh (called on success) or by the failure branch.
        showLoading("");

        networkManager.getCompanyBookTag(new RequestListener<CompanyBookTagResponse>() {
            @Override
            public void onSuccess(CompanyBookTagResponse response) {
                // The tag list under key 1 of the response map is modified in place when the "all"
                // tag is inserted at index 0.
                bookTagList = response.tagMap.get(1);

                BookTag allTag = new BookTag();
                // The "all" tag gets only a name; its id stays at the field's default and is sent
                // as the tag filter when it is selected.
                allTag.name = Utils.getApp().getString(R.string.te_all);
                bookTagList.add(0, allTag);

                initTag();

                // The first book load happens here, once a tag can be resolved from
                // tagSelectPosition.
                refresh(true);
            }

            @Override
            public void onFailure(BaseException e, Throwable response) {
                hideLoading();

                networkManager.handleNetworkFailure(e, response);

                // Shows the no-network hint, whose tap retries the whole tag load.
                showHintView(R.drawable.bg_nonenet, (View view) -> {
                    hideHintView();
                    getBookTag();
                });
            }
        });
    }

    @Override
    protected void refresh(boolean isShowLoading) {
        // Until the tags are loaded there is no tag to filter by; getBookTag refreshes on success.
        if (bookTagList == null && StringUtils.isEmpty(searchText)) {
            if (!isShowLoading) {
                // A pull-to-refresh started before tags exist must still stop its spinner,
                // reported as failed.
                bookListSrl.finishRefresh(false);
            }
            return;
        }

        if (isShowLoading) {
            showLoading("", STYLE_TRANSPARENT);
        }

        // 当前搜索无字符串，根据标签进行搜索
        Integer tagId;
        // Non-empty search text takes precedence: the request then carries no tag id.
        if (StringUtils.isEmpty(searchText)) {
            tagId = bookTagList.get(tagSelectPosition).id;
        } else {
            tagId = null;
        }

        // Always requests offset 0 with PAGE_SIZE.
        networkManager.searchCompanyBook((byte) 2, bookSeries.id, searchText, tagId, 0, PAGE_SIZE, new RequestListener<CompanyBookSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSearchResponse response) {
                if (isShowLoading) {
                    hideLoading();
                } else {
                    bookListSrl.finishRefresh();
                }

                // Replaces the current contents instead of appending, since this is the first
                // page.
                bookList.clear();
                bookList.addAll(response.books);

                // Load-more stays on while fewer books are held than the server total: with a
                // total of 40 it stays on at 15 and 30 and turns off at 40.
                if (bookList.size() < response.totalCount) {
                    bookListSrl.setEnableLoadMore(true);
                } else {
                    bookListSrl.setEnableLoadMore(false);
                }

                adapter.notifyDataSetChanged();

                // An empty result shows the empty-list hint, which retries on tap.
                if (DataUtils.isListEmpty(bookList)) {
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty), (View view) -> {
                        hideHintView();
                        refresh(true);
                    });
                } else {
                    hideHintView();
                }

                // The multi-choose button may appear or disappear depending on whether any books
                // came back.
                updateRightTextView();
            }

            @Override
            public void onFailure(BaseException e, Throwable response) {
                if (isShowLoading) {
                    hideLoading();
                } else {
                    bookListSrl.finishRefresh(false);
                }

                networkManager.handleNetworkFailure(e, response);

                // On failure the no-network hint appears only when nothing is listed; otherwise
                // the rows already shown stay visible.
                if (DataUtils.isListEmpty(bookList)) {
                    showHintView(R.drawable.bg_nonenet, (View view) -> {
                        hideHintView();
                        refresh(true);
                    });
                }
            }
        });
    }

    /**
     * Requests the next page at offset bookList.size() with the same tag or search filter that
     * refresh uses.
     */
    private void loadMore() {
        // 当前搜索无字符串，根据标签进行搜索
        Integer tagId;
        if (StringUtils.isEmpty(searchText)) {
            tagId = bookTagList.get(tagSelectPosition).id;
        } else {
            tagId = null;
        }

        networkManager.searchCompanyBook((byte) 2, bookSeries.id, searchText, tagId, bookList.size(), PAGE_SIZE, new RequestListener<CompanyBookSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSearchResponse response) {
                bookListSrl.finishLoadMore();

                // Appends to the rows already shown; the totalCount check below turns load-more
                // off once everything is loaded.
                bookList.addAll(response.books);

                if (bookList.size() < response.totalCount) {
                    bookListSrl.setEnableLoadMore(true);
                } else {
                    bookListSrl.setEnableLoadMore(false);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable response) {
                bookListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(e, response);
            }
        });
    }

    private void deleteBook() {
        showLoading("", STYLE_TRANSPARENT);
        // Sends the ids in selectedList. Local removal is not done here but by the BookDeleteEvent
        // handler once the event is posted.
        networkManager.deleteCompanyBookOrSeriesBatch(selectedList, null, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();

                showText(Utils.getApp().getString(R.string.te_remove_book_success));
                // 删除事件
                EventManager.GetInstance().post(new EventConsts.BookDeleteEvent(selectedList));
            }

            @Override
            public void onFailure(BaseException e, Throwable response) {
                hideLoading();
                networkManager.handleNetworkFailure(e, response);
            }
        });
    }


    @Override
    protected byte getHistoryScopeType() {
        return 2;
    }

    /**
     * 绘本列表适配器
     */
    class SerialBookAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

        public SerialBookAdapter(int layoutResId, List<Book> data) {
            super(layoutResId, data);
        }

        /**
         * Rebinds a row from scratch on every notifyDataSetChanged, so each branch sets every
         * per-mode property explicitly.
         */
        @Override
        protected void convert(BaseViewHolder helper, Book book) {
            helper.setText(R.id.item_book_name_tv, book.info);

            RoundedImageView avatarRiv = helper.getView(R.id.item_book_img_riv);
            ImageManager.GetInstance().displayLocalImage(mActivity, book.resolvePortraitCoverUrl(),
                    avatarRiv, R.drawable.default_portrait_20200215);

            SwipeMenuLayout swipeLayout = helper.getView(R.id.item_swipe_layout);

            // On BaseViewHolder, setGone with false hides the view, so the status icon and lesson
            // count never show on this screen.
            helper.setGone(R.id.item_book_status_iv, false);
            helper.setGone(R.id.item_book_lesson_count_tv, false);
            // Swipe-delete is turned off in multi-choose and the select button shown instead, its
            // state reflecting whether the id is in selectedList.
            if (mode == MODE_COMMON) {
                swipeLayout.setSwipeEnable(true);
                helper.setGone(R.id.item_select_btn, false);
            } else {
                swipeLayout.setSwipeEnable(false);
                helper.setGone(R.id.item_select_btn, true);
                ImageView selectBtn = helper.getView(R.id.item_select_btn);
                if (selectedList.contains(book.id)) {
                    selectBtn.setSelected(true);
                } else {
                    selectBtn.setSelected(false);
                }
            }


            LinearLayout swipeContentLl = helper.getView(R.id.item_content_ll);
            // Clicks on the content view are forwarded to the adapter's item listener with the
            // current adapter position, so the handler set in initView serves them.
            swipeContentLl.setOnClickListener((View v) -> {
                OnItemClickListener onItemClickListener = this.getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, helper.itemView, helper.getAdapterPosition());
                }
            });


            // The row's book travels in the view tag, so one shared listener can serve every row.
            TextView deleteTv = helper.getView(R.id.item_delete_tv);
            deleteTv.setTag(book);
            deleteTv.setOnClickListener(deleteOnClickListener);
        }

        /**
         * Swipe-delete asks for confirmation, then replaces the selection with this single id and
         * reuses deleteBook and its event path.
         */
        private View.OnClickListener deleteOnClickListener = (View view) -> {
            Book b = (Book) view.getTag();

            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.te_book_delete_tip), (View v) -> {
                selectedList.clear();
                selectedList.add(b.id);
                deleteBook();
            }, null);

        };
    }
}
