/*
 * Shows the locally stored history of browsed books as a paged list, split into a recent section
 * and an older section around a cutoff seven days before now. Pages are read from SQLite on a
 * background thread and appended on the main thread. The fields page, pageSize and isRefresh are
 * the state shared by onResume, the load-more listener and getBookHistories. onResume restarts
 * from page 1 only while isRefresh is set, which is true on first entry and again after a book is
 * opened from the list. Tapping a row opens that book's detail page, and an empty history shows an
 * empty view with a link to the tab screen.
 */
package com.zalbevia.student.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.db.BookHistoryEntity;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SqliteManager;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookHistoryActivity extends BaseActivity {

    private SmartRefreshLayout historyListSrl;
    private RecyclerView historyListRv;
    private List<BookHistoryEntity> bookHistoryList;
    private SqliteManager sqliteManager;
    private BaseQuickAdapter<BookHistoryEntity, BaseViewHolder> adapter;
    private TextView gotoBookHomeTv;
    private View emptyView;
    /**
     * One-based. It is advanced only by load-more and reset to 1 in onResume.
     */
    private int page = 1;
    /**
     * A page shorter than this is taken as the last one and turns load-more off.
     */
    private int pageSize = 15;
    private boolean isRefresh = true;  // 默认进界面刷新数据
    public static void start(Context mActivity) {
        Intent intent = new Intent(mActivity, BookHistoryActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_history);
        initView();
        // Assigned after initView but before onResume, which is where the first query runs.
        sqliteManager = SqliteManager.GetInstance(mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list and adapter are cleared before reloading so the new first page is not appended
        // after the old rows.
        if (isRefresh){
            bookHistoryList.clear();
            adapter.notifyDataSetChanged();
            historyListSrl.setEnableLoadMore(true);
            page = 1;
            getBookHistories();
        }
    }

    private void initView() {
        // Falls back to a string resource when the inherited title is empty.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id319) : title);
        addBackBtn();
        historyListSrl = findViewById(R.id.history_list_srl);
        historyListRv = findViewById(R.id.history_list_rv);
        emptyView = findViewById(R.id.empty_view);
        gotoBookHomeTv = findViewById(R.id.goto_bookhome_tv);
        gotoBookHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //前往绘本书城
                TabActivity.Start(mActivity);
            }
        });
        historyListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        bookHistoryList = new ArrayList<>();
        adapter = new BaseQuickAdapter<BookHistoryEntity, BaseViewHolder>(R.layout.item_bookhistory,bookHistoryList) {
            @Override
            protected void convert(BaseViewHolder helper, final BookHistoryEntity item) {
                // The adapter has one header view at position 0, so the row at adapter position p
                // shows list index p - 1. Below, get(p) is the next row and get(p - 2) is the
                // previous row.
                int adapterPosition = helper.getAdapterPosition();
                ImageView playVideoIv = helper.getView(R.id.play_video_iv);
                ImageView bookCoverIv = helper.getView(R.id.book_cover_iv);
                LinearLayout blankLl = helper.getView(R.id.blank_ll);
                TextView itemTitleTv = helper.getView(R.id.item_title_tv);
                View dividerView = helper.getView(R.id.divider_view);
                RelativeLayout bookInfoRl = helper.getView(R.id.book_info_rl);
                helper.setText(R.id.book_name_tv,item.getBookInfo());
                long bookBrowseTime = item.getBookBrowseTime();
                helper.setText(R.id.history_time_tv, CommonUtils.GetDateString(bookBrowseTime));
                // Falls back to the portrait cover URL when the landscape one is empty.
                String bookCoverLandscapeUrl = item.getBookCoverLandscapeUrl();
                if (StringUtils.isEmpty(item.getBookCoverLandscapeUrl())) {
                    bookCoverLandscapeUrl = item.getBookCoverUrl();
                }
                ImageManager.GetInstance().displayBookCoverLandscapeImage(bookCoverLandscapeUrl, bookCoverIv);
                final byte bookType = item.getBookType();
                // Only bookType 2 shows the play icon. Every other value hides it, including
                // unknown ones.
                if (bookType == 1) {
                    playVideoIv.setVisibility(View.GONE);
                } else if (bookType == 3) {
                    playVideoIv.setVisibility(View.GONE);
                } else if (bookType == 4) {
                    playVideoIv.setVisibility(View.GONE);
                } else if (bookType == 2) {
                    playVideoIv.setVisibility(View.VISIBLE);
                } else if (bookType == 6) {
                    playVideoIv.setVisibility(View.GONE);
                } else if (bookType == 5) {
                    playVideoIv.setVisibility(View.GONE);
                } else {
                    playVideoIv.setVisibility(View.GONE);
                }

                // The cutoff is now minus seven calendar days and is recomputed for each row. Rows
                // browsed at or after it form the recent section.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE,-7);
                final long sevenDay = calendar.getTimeInMillis();
                if (bookBrowseTime >= sevenDay){
                    blankLl.setVisibility(View.GONE);
                    // Position 1 is the first data row, so the recent section's title goes there.
                    if (adapterPosition == 1){
                        itemTitleTv.setVisibility(View.VISIBLE);
                        itemTitleTv.setText(Utils.getApp().getString(R.string.st_string_id320));
                    }else{
                        itemTitleTv.setVisibility(View.GONE);
                    }
                    //判断最后一个的显示情况
                    if (adapterPosition < bookHistoryList.size()){
                        long tempTime = bookHistoryList.get(adapterPosition).getBookBrowseTime();
                        if (tempTime > sevenDay){
                            dividerView.setVisibility(View.VISIBLE);
                        }else{
                            dividerView.setVisibility(View.GONE);
                        }
                    }else{
                        dividerView.setVisibility(View.GONE);
                    }
                }else{
                    // If even the first row is older, the older section starts at the top with its
                    // title and no spacer.
                    if (adapterPosition == 1){
                        blankLl.setVisibility(View.GONE);
                        itemTitleTv.setText(Utils.getApp().getString(R.string.st_string_id321));
                        itemTitleTv.setVisibility(View.VISIBLE);
                    }else{
                        // If the previous row (index p - 2) is recent, this row starts the older
                        // section and gets the spacer and title. Example: with three rows where
                        // the first two are recent, the row at p = 3 checks index 1, finds it
                        // recent, and shows the spacer and the older title. Because p equals the
                        // size 3, it gets no divider.
                        long tempTime = bookHistoryList.get(adapterPosition - 2).getBookBrowseTime();
                        if (tempTime >= sevenDay){
                            blankLl.setVisibility(View.VISIBLE);
                            itemTitleTv.setText(Utils.getApp().getString(R.string.st_string_id321));
                            itemTitleTv.setVisibility(View.VISIBLE);
                        }else{
                            blankLl.setVisibility(View.GONE);
                            itemTitleTv.setVisibility(View.GONE);
                        }
                    }
                    // Every older row gets a divider except the last one.
                    if (adapterPosition < bookHistoryList.size()){
                        dividerView.setVisibility(View.VISIBLE);
                    }else{
                        dividerView.setVisibility(View.GONE);
                    }
                }
                bookInfoRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Types 2 and 4 open the detail page with isVideo true, and all other
                        // types with false.
                        if (bookType == 2 || bookType == 4){
                            gotoBookDetail(item.getBookId(),item.getBookInfo(),true);
                        }else{
                            gotoBookDetail(item.getBookId(),item.getBookInfo(),false);
                        }
                    }
                });
            }
        };
        // The header occupies adapter position 0, and the position arithmetic in convert depends
        // on that.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_book_history,null);
        adapter.addHeaderView(headerView);
        historyListRv.setAdapter(adapter);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(historyListSrl,mActivity, R.color.white);
        // Pull-to-refresh is off. Reloading happens only through onResume, and paging only through
        // load-more.
        historyListSrl.setEnableRefresh(false);
        historyListSrl.setEnableOverScrollDrag(false);
        historyListSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before querying, so the query reads the next page.
                page ++;
                getBookHistories();
            }
        });
    }

    /**
     * 前往书本详情页
     */
    public void gotoBookDetail(int bookId,String bookName,boolean isVideo){
        // Marks the list for reload by the next onResume after returning from the detail page.
        isRefresh = true;
        BookManager.gotoBookDetail(mActivity,networkManager,bookId,isVideo);
    }

    /**
     * 获取书本历史记录
     */
    private void getBookHistories() {
        // The single-thread pool runs queries one at a time, in the order they are submitted.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                // The database query runs on a single background thread and is passed the current
                // time. The results are added to the list on the main thread, where the adapter
                // reads it.
                final List<BookHistoryEntity> bookHistoryEntities = sqliteManager.selectBookHistoryList(page, pageSize, System.currentTimeMillis());

                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        bookHistoryList.addAll(bookHistoryEntities);
                        // Cleared after each load, so later onResume calls keep the loaded pages
                        // until gotoBookDetail sets it again.
                        isRefresh = false;
                        historyListSrl.finishLoadMore();
                        // A null or short page ends paging. With pageSize 15, a full page of 15
                        // keeps load-more on, while 9 rows turn it off.
                        if (bookHistoryEntities == null || bookHistoryEntities.size() < pageSize){
                            historyListSrl.setEnableLoadMore(false);
                        }else{
                            historyListSrl.setEnableLoadMore(true);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty view depends on the whole accumulated list, not just the last
                        // page.
                        if (bookHistoryList.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setTitle(String title) {
        // Sets up the shared header for a text title: the image and divider are hidden, a null
        // title becomes empty text, and the left button finishes the activity.
        TextView header_title = findViewById(R.id.header_title);
        ImageView header_title_img = findViewById(R.id.header_title_img);
        View header_left_btn = findViewById(R.id.header_left_btn);
        View divide = findViewById(R.id.header_divide);
        header_title.setVisibility(View.VISIBLE);
        header_title_img.setVisibility(View.GONE);
        divide.setVisibility(View.GONE);
        if (title != null)
            header_title.setText(title);
        else
            header_title.setText("");

        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_left_btn.setVisibility(TextView.VISIBLE);
    }
}
