/*
 * Lists, as albums, the lessons of the book that getMaterialBankBook returns for orgId, in a
 * RecyclerView with pull-to-refresh. The loaded book is kept because adding an album needs its id,
 * so the add button does nothing until a load succeeds. refresh is shared by the first load, the
 * pull gesture and AlbumUpdateEvent, and it always ends both the loading view and the refresh
 * animation.
 */
package com.zalbevia.teacher.activity.publishhw.customListen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zalbevia.student.R;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.Lesson;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's custom listen-read albums: the lessons of the organisation's material book. A
 * tap opens the album; the header button adds a new album. The list reloads whenever an album is
 * created, renamed or deleted (AlbumUpdateEvent).
 */
public class MyAlbumListActivity extends BaseActivity {

    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_ORG_ID = "orgId";

    /**
     * An empty string when the extra is missing.
     */
    private String orgId;
    /**
     * Null until a load succeeds, or when the response has no book; the add button checks it.
     */
    private Book book;
    /**
     * Shared with AlbumAdapter; refresh clears and refills this same list.
     */
    private final List<Lesson> albumList = new ArrayList<>();
    private SmartRefreshLayout albumListSrl;
    private AlbumAdapter adapter;

    /**
     * Posted when an album was created, renamed (albumTitle holds the new name) or deleted.
     */
    public static class AlbumUpdateEvent extends EventConsts.BaseEvent {
        public String albumTitle;

        public AlbumUpdateEvent() {
        }

        public AlbumUpdateEvent(String albumTitle) {
            this.albumTitle = albumTitle;
        }
    }

    public static void Start(Context context, String title, String orgId) {
        Intent intent = new Intent(context, MyAlbumListActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumUpdateEvent(AlbumUpdateEvent event) {
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_my_album_list);
        orgId = StringUtils.defaultString(getIntent().getStringExtra(INTENT_ORG_ID));
        String title = getIntent().getStringExtra(INTENT_TITLE);
        // Falls back to te_my_album when the title is missing or empty.
        setTitle(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.te_my_album));
        addBackBtn();
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText(Utils.getApp().getString(R.string.te_add_album));
        getRightTextView().setOnClickListener(v -> {
            if (book != null) {
                AddNewAlbumActivity.start(mActivity, orgId, AddNewAlbumActivity.MODE_ADD, book.id);
            }
        });

        albumListSrl = findViewById(R.id.amal_album_list_srl);
        RecyclerView albumListRv = findViewById(R.id.amal_album_list_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(albumListSrl, mActivity);
        // Only pull-down refresh: the whole book comes in one request, so there is nothing to
        // page.
        albumListSrl.setEnableLoadMore(false);
        albumListSrl.setOnRefreshListener((@NonNull RefreshLayout refreshLayout) -> refresh());
        albumListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new AlbumAdapter(R.layout.te_item_my_album, albumList);
        albumListRv.setAdapter(adapter);
        // position indexes albumList directly, because the adapter shares that list.
        adapter.setOnItemClickListener((a, view, position) -> AlbumDetailActivity.Start(mActivity, albumList.get(position), orgId));

        // The loading view is shown only for the first load; later refreshes use the pull header.
        showLoading(null);
        refresh();
    }

    private void refresh() {
        networkManager.getMaterialBankBook(orgId, new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                hideLoading();
                albumListSrl.finishRefresh(true);
                // Replaced even with null, which disables the add button again.
                book = response.book;
                albumList.clear();
                if (book != null && book.lessons != null) {
                    albumList.addAll(book.lessons);
                }
                adapter.notifyDataSetChanged();
                // An empty book shows a hint with no retry action. A failed load leaves the
                // previous list in place.
                if (albumList.isEmpty()) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_no_album), null);
                } else {
                    hideHintView();
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                albumListSrl.finishRefresh(false);
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * Binds each lesson's name and its topic count.
     */
    static class AlbumAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {
        AlbumAdapter(int layoutResId, List<Lesson> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Lesson item) {
            helper.setText(R.id.item_album_name_tv, item.info);
            // A lesson without a topics list counts as 0; the count fills the te_album_topic_count
            // format.
            int count = item.topics != null ? item.topics.size() : 0;
            helper.setText(R.id.item_album_count_tv, Utils.getApp().getString(R.string.te_album_topic_count, count));
        }
    }
}
