/*
 * Shows a two-column grid of books whose data arrives over the event bus rather than being loaded
 * here. A DataRefreshStartEvent clears the list, a DataResultEvent appends books and toggles the
 * empty view, and a DataRefreshFailEvent reveals the no-network view, whose tap posts
 * BookListActivity.DataRefreshEvent to ask for a reload. The isMultiMenu argument, read in
 * onActivityCreated, chooses the grid spacing and the card corner radius. Views, list and adapter
 * are all created in onActivityCreated, and the event handlers use them, so events must arrive
 * after it.
 */
package com.zalbevia.student.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.book.BookListActivity;
import com.zalbevia.student.adapter.book.BookItemAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.RoundRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class BookListFragment extends BaseFragment {

    /**
     * Argument key shared by getInstance and onActivityCreated.
     */
    public static final String PARAMZ_ISMULTIMENU = "isMultiMenu";

    private RecyclerView bookListRv;

    private BookItemAdapter bookItemAdapter;

    private List<Book> bookList;

    private RelativeLayout noNetRl;

    private RelativeLayout emptyRl;

    private boolean isMultiMenu;

    public static class DataRefreshStartEvent extends EventConsts.BaseEvent{}

    public static class DataRefreshFailEvent extends EventConsts.BaseEvent{}

    public static class DataResultEvent extends EventConsts.BaseEvent{

        public List<Book> books;

    }

    /**
     * Passes the flag through the arguments Bundle so it survives the system recreating the
     * fragment.
     */
    public static BookListFragment getInstance(boolean isMultiMenu){
        BookListFragment fragment = new BookListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMZ_ISMULTIMENU, isMultiMenu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe
    public void onEvent(final DataResultEvent dataResultEvent) {
        // Posting to the view's queue moves the list update and visibility changes onto the main
        // thread, since EventBus by default delivers on the poster's thread.
        noNetRl.post(new Runnable() {
            @Override
            public void run() {
                // Books are appended to what is already there, so a reload must be preceded by a
                // DataRefreshStartEvent to avoid duplicates.
                bookList.addAll(dataResultEvent.books);
                bookItemAdapter.notifyDataSetChanged();
                noNetRl.setVisibility(View.GONE);
                // Checked after the append, so the empty view shows only when the result adds no
                // books to an already empty list.
                if(bookList.size() == 0) {
                    emptyRl.setVisibility(View.VISIBLE);
                } else {
                    emptyRl.setVisibility(View.GONE);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final DataRefreshFailEvent dataRefreshFailEvent) {
        // Only reveals the no-network view; the list and the empty view are left as they were.
        noNetRl.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEvent(final DataRefreshStartEvent dataRefreshStartEvent) {
        emptyRl.setVisibility(View.GONE);
        // The same list instance is cleared rather than replaced because the adapter holds this
        // reference.
        bookList.clear();
        bookItemAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the arguments Bundle set by getInstance.
        isMultiMenu = getArguments().getBoolean(PARAMZ_ISMULTIMENU);
        bookListRv = getView().findViewById(R.id.book_list_rv);
        noNetRl = getView().findViewById(R.id.no_net_rl);
        emptyRl = getView().findViewById(R.id.empty_rl);
        // Two spans, which the even/odd position logic in both item decorations assumes.
        bookListRv.setLayoutManager(new GridLayoutManager(activity, 2));
        bookList = new ArrayList<>();
        // The adapter keeps bookList, so the event handlers change the shown data by mutating this
        // list.
        bookItemAdapter = new BookListAdapter(activity, R.layout.item_booklist_book, bookList);

        //1级菜单和多级菜单在距离边界的距离上有区别
        if(isMultiMenu) {
            bookListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    // Even positions are the left column, with a wide outer left margin and a
                    // narrow inner right margin; odd positions mirror this, giving 11dp at the
                    // screen edges and 4+4=8dp between columns.
                    if(position % 2 == 0) {
                        outRect.left = ViewUtils.dp2px(activity, 11);
                        outRect.top = ViewUtils.dp2px(activity, 16);
                        outRect.right = ViewUtils.dp2px(activity, 4);
                    } else {
                        outRect.left = ViewUtils.dp2px(activity, 4);
                        outRect.top = ViewUtils.dp2px(activity, 16);
                        outRect.right = ViewUtils.dp2px(activity, 11);
                    }
                    // Bottom padding goes only on the last row: with an even count, e.g. 6 items,
                    // positions 4 and 5 get 16dp; with an odd count, e.g. 5, only position 4 does,
                    // as the lone item in its row.
                    if(parent.getAdapter().getItemCount() % 2 == 0 && (position == parent.getAdapter().getItemCount() - 2)) {
                        outRect.bottom = ViewUtils.dp2px(activity, 16);
                    } else if(position == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = ViewUtils.dp2px(activity, 16);
                    } else {
                        outRect.bottom = ViewUtils.dp2px(activity, 0);
                    }
                }
            });
        } else {
            bookListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    // Same layout as the multi-menu case with wider spacing: 16dp at the screen
                    // edges and 5+5=10dp between columns.
                    if(position % 2 == 0) {
                        outRect.left = ViewUtils.dp2px(activity, 16);
                        outRect.top = ViewUtils.dp2px(activity, 16);
                        outRect.right = ViewUtils.dp2px(activity, 5);
                    } else {
                        outRect.left = ViewUtils.dp2px(activity, 5);
                        outRect.top = ViewUtils.dp2px(activity, 16);
                        outRect.right = ViewUtils.dp2px(activity, 16);
                    }
                    if(parent.getAdapter().getItemCount() % 2 == 0 && (position == parent.getAdapter().getItemCount() - 2)) {
                        outRect.bottom = ViewUtils.dp2px(activity, 16);
                    } else if(position == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = ViewUtils.dp2px(activity, 16);
                    } else {
                        outRect.bottom = ViewUtils.dp2px(activity, 0);
                    }
                }
            });
        }
        bookListRv.setAdapter(bookItemAdapter);
        // Tapping the no-network view posts the activity's refresh event; this fragment does no
        // loading itself.
        noNetRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.GetInstance().post(new BookListActivity.DataRefreshEvent());
            }
        });
    }

    /**
     * Inner, non-static class so convert can read the fragment's isMultiMenu.
     */
    public class BookListAdapter extends BookItemAdapter {

        public BookListAdapter(BaseActivity activity, int layoutResId, List data) {
            super(activity, layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Book item) {
            // The base binding runs first; this override then changes only the corner radii.
            super.convert(helper, item);
            RoundRelativeLayout container = (RoundRelativeLayout)helper.getView(R.id.item_book_container_rrl);
            RoundedImageView cover = (RoundedImageView)helper.getView(R.id.icb_book_cover);
            RoundedImageView coverMantle = (RoundedImageView)helper.getView(R.id.icb_book_cover_mantle);
            RoundedImageView lockImg = (RoundedImageView)helper.getView(R.id.icb_book_lockImg);

            if(isMultiMenu) {
                // The cover and its overlays get rounded top corners matching the container and
                // square bottom corners: 9dp in multi-menu mode, 12dp otherwise.
                float radius = ViewUtils.dp2px(mContext, 9);
                container.setRadius(radius);
                cover.setCornerRadius(radius, radius, 0, 0);
                coverMantle.setCornerRadius(radius, radius, 0, 0);
                lockImg.setCornerRadius(radius, radius, 0, 0);
            } else {
                float radius = ViewUtils.dp2px(mContext, 12);
                container.setRadius(radius);
                cover.setCornerRadius(radius, radius, 0, 0);
                coverMantle.setCornerRadius(radius, radius, 0, 0);
                lockImg.setCornerRadius(radius, radius, 0, 0);
            }

        }
    }
}
