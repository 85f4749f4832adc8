/*
 * Lets the teacher choose a book type for a given publish type, and shows the books used recently
 * under that publish type. Start puts publishType in the intent. onCreate builds the type tiles
 * (initData) and the views (initView). onResume reloads the stored history for publishType and
 * sets a new history adapter each time. TypeAdapter packs the tiles three to a ListView row;
 * tapping a tile opens BookListActivity, and tapping a history book opens BookDetailActivity. When
 * a BookSelectedEvent is delivered, this screen finishes.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.vo.BookWithType;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SelectBookTypeActivity extends BaseActivity {
    /**
     * Intent extra key for the publish type; initData reads it with a default of 1.
     */
    static final String PUBLISH_TYPE = "PUBLISH_TYPE";

    private ListView typeListView;
    private TypeAdapter typeAdapter;
    private RecyclerView historyRecyclerView;
    private HistoryAdapter historyAdapter;

    /**
     * Tiles in display order. TypeAdapter reads this same list instance, so initData must fill it
     * before initView creates the adapter.
     */
    public List<DrawableWithName> list = new ArrayList<>();
    int publishType;
    List<BookWithType> bookHistories;

    public static void Start(Context context, int publishType) {
        Intent intent = new Intent(context, SelectBookTypeActivity.class);
        intent.putExtra(PUBLISH_TYPE, publishType);
        context.startActivity(intent);
    }

    /**
     * Closes this picker once a BookSelectedEvent reaches it.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookSelectedEvent event) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_selectbooktype);
        setTitle(Utils.getApp().getString(R.string.te_string_id591));
        addBackBtn();

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume, so books chosen on later screens appear when the
        // user comes back. initView has already run in onCreate, so historyRecyclerView exists by
        // this point.
        bookHistories = TeacherManager.GetInstance(this).getStoredBookWithType(publishType);
        updateHistoryView();
    }

    private void initData() {
        // Falls back to publish type 1 when the extra is missing.
        publishType = getIntent().getIntExtra(PUBLISH_TYPE, 1);
        DrawableWithName drawableWithName1 = new DrawableWithName(R.drawable.btn_type_listening,
                Utils.getApp().getString(R.string.te_string_id592), Book.TYPE_HORIZONTAL_IMAGE_READ);
        DrawableWithName drawableWithName2 = new DrawableWithName(R.drawable.btn_type_reading,
                Utils.getApp().getString(R.string.te_string_id593), Book.TYPE_CLICK_READ);
        DrawableWithName drawableWithName3 = new DrawableWithName(R.drawable.btn_type_dub,
                Utils.getApp().getString(R.string.te_string_id594), Book.TYPE_DUB);
        DrawableWithName drawableWithName4 = new DrawableWithName(R.drawable.btn_type_practice,
                Utils.getApp().getString(R.string.te_string_id595), Book.TYPE_MIX);
        // This tile uses the raw type value 4, not a Book constant, and is only added when
        // publishType is 4.
        DrawableWithName drawableWithName5 = new DrawableWithName(R.drawable.btn_childrensong,
                Utils.getApp().getString(R.string.te_string_id596), (byte) 4);

        // The order is fixed here. When publishType is 4 the tiles are drawableWithName2, 1, 3, 5;
        // otherwise they are 2, 4, 1, 3. Either way there are four tiles, which makes two rows.
        list.add(drawableWithName2);
        if (publishType != 4) {
            list.add(drawableWithName4);
        }
        list.add(drawableWithName1);
        list.add(drawableWithName3);

        if (publishType == 4) {
            list.add(drawableWithName5);
        }
    }

    private void initView() {
        typeListView = (ListView) findViewById(R.id.selectbooktype_type_list);
        // The list divider is removed because each row layout draws its own bottom and right
        // dividers.
        typeListView.setDivider(null);
        typeAdapter = new TypeAdapter();
        typeListView.setAdapter(typeAdapter);

        historyRecyclerView = (RecyclerView) findViewById(R.id.selectbooktype_history_recyclerView);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Items are spaced 16dp apart, with no gap before the first one.
        historyRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtils.dp2px(this, 16)));
    }

    private void updateHistoryView() {
        // A new adapter is set instead of notifying the old one, because bookHistories is replaced
        // by a new list on each resume.
        historyAdapter = new HistoryAdapter(this, bookHistories);
        historyRecyclerView.setAdapter(historyAdapter);
    }

    static class DrawableWithName {
        int drawable;
        String name;
        byte type;

        public DrawableWithName(int drawable, String name, byte type) {
            this.drawable = drawable;
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Row r holds tiles 3r, 3r+1 and 3r+2 from list; any slot past the end of the list stays
     * hidden.
     */
    class TypeAdapter extends BaseAdapter {

        List<DrawableWithName> drawableWithNameList = list;

        public TypeAdapter() {
        }

        @Override
        public int getCount() {
            // Row count is n/3 rounded up: 4 tiles give (3)/3+1 = 2 rows, and 3 tiles give 1 row.
            // The zero check matters because integer division makes (0-1)/3+1 equal 1, not 0.
            if (drawableWithNameList.size() == 0) {
                return 0;
            }
            return (drawableWithNameList.size() - 1) / 3 + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns only the first tile of the row.
            return drawableWithNameList.get(position * 3);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Views are reused through convertView, with the holder stored in the view's tag, so
            // every visibility below must be reset on each bind.
            if (view == null) {
                view = LayoutInflater.from(SelectBookTypeActivity.this).inflate(R.layout.te_item_selectbooktype_type, null);
                holder = new ViewHolder();
                holder.bottomDivider = view.findViewById(R.id.selectbooktype_bottom_divider);
                holder.rightDivider = view.findViewById(R.id.selectbooktype_right_divider);
                holder.leftContainer = (ViewGroup) view.findViewById(R.id.selectbookttype_left_container);
                holder.middleContainer = (ViewGroup) view.findViewById(R.id.selectbookttype_middle_container);
                holder.rightContainer = (ViewGroup) view.findViewById(R.id.selectbookttype_right_container);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // 如果是最后一行，隐藏底线
            if (position * 3 + 2 <= drawableWithNameList.size() - 1) {
                // The bottom divider is shown only when the row has a third tile. With 4 tiles,
                // row 0 checks index 2 ≤ 3 and shows it; row 1 checks 5 ≤ 3 and hides it.
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            }

            // 如果是这行最后一列，隐藏右侧分界线
            if (position * 3 + 1 <= drawableWithNameList.size() - 1) {
                // The right divider is shown only when the row has a second tile. With 4 tiles,
                // row 1 checks index 4 > 3 and hides it.
                holder.rightDivider.setVisibility(View.VISIBLE);
            } else {
                holder.rightDivider.setVisibility(View.INVISIBLE);
            }

            // Both optional slots are reset on every bind because the view may be recycled.
            // INVISIBLE keeps their space in the layout instead of collapsing them.
            holder.middleContainer.setVisibility(View.INVISIBLE);
            holder.rightContainer.setVisibility(View.INVISIBLE);

            // The left slot always has a tile, because getCount only counts rows that start with
            // an existing tile.
            initItemView(holder.leftContainer, drawableWithNameList.get(3 * position));

            if (position * 3 + 1 <= drawableWithNameList.size() - 1) {
                holder.middleContainer.setVisibility(View.VISIBLE);
                initItemView(holder.middleContainer, drawableWithNameList.get(3 * position + 1));
            } else {
                // An empty slot may still hold a click listener from an earlier bind, so it is
                // made non-clickable. initItemView sets a new listener, and setOnClickListener
                // makes the view clickable again when the slot is reused.
                holder.middleContainer.setClickable(false);
            }
            if (position * 3 + 2 <= drawableWithNameList.size() - 1) {
                holder.rightContainer.setVisibility(View.VISIBLE);
                initItemView(holder.rightContainer, drawableWithNameList.get(3 * position + 2));
            } else {
                holder.rightContainer.setClickable(false);
            }

            return view;
        }

        /**
         * The container must have its ImageView as child 0 and its TextView as child 1; any other
         * child order fails the casts.
         */
        private void initItemView(ViewGroup viewGroup, final DrawableWithName drawableWithName) {
            ImageView imageView = (ImageView) viewGroup.getChildAt(0);
            imageView.setImageDrawable(getResources().getDrawable(drawableWithName.drawable));
            TextView textView = (TextView) viewGroup.getChildAt(1);
            textView.setText(drawableWithName.name);


            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes both the chosen tile's type and this screen's publishType on to the
                    // book list.
                    BookListActivity.Start(SelectBookTypeActivity.this, drawableWithName.type,publishType);
                }
            });
        }


        class ViewHolder {
            View bottomDivider;
            View rightDivider;
            ViewGroup leftContainer;

            ViewGroup middleContainer;
            ViewGroup rightContainer;

        }

    }

    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        LayoutInflater layoutInflater;
        Context context;
        List<BookWithType> books;
        /**
         * Item width in pixels, computed once per adapter and applied to every item.
         */
        int imageSize;


        public HistoryAdapter(Context context, List<BookWithType> books) {
            this.books = books;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            imageSize = getImageSize();
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(layoutInflater.inflate(R.layout.te_item_historybook, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            final BookWithType bookWithType = books.get(position);

            ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
            // Every item root is forced to the same width, so covers line up whatever the layout
            // file says.
            layoutParams.width = imageSize;
            holder.root.setLayoutParams(layoutParams);
            ImageManager.GetInstance(context).displayBookCoverPortraitImage(bookWithType.book.book.coverUrl, holder.coverImg);
            holder.nameTextView.setText(bookWithType.book.book.info);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the stored book directly, with its saved type and the current
                    // publishType.
                    BookDetailActivity.Start(SelectBookTypeActivity.this, bookWithType.book, bookWithType.bookType,publishType);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null history list shows no items, not an error.
            return books != null ? books.size() : 0;
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {

            View root;
            ImageView coverImg;
            TextView nameTextView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                this.root = itemView;
                coverImg = (ImageView) itemView.findViewById(R.id.item_history_cover);
                nameTextView = (TextView) itemView.findViewById(R.id.item_history_name);
            }
        }

        /**
         * 获得range里的书的宽度
         */
        private int getImageSize() {
            // The screen width is converted to dp, 62dp is subtracted, 4/13 of the rest is taken,
            // and the result is converted back to px. For a 360dp screen: (360 - 62) × 4 / 13.0 =
            // 91.69, truncated to 91dp.
            int screenWidth = ViewUtils.px2dp(SelectBookTypeActivity.this, ScreenUtils.getScreenWidth());
            return ViewUtils.dp2px(SelectBookTypeActivity.this,
                    (int) ((screenWidth - 62) * 4 / 13.0));
        }

    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            // Every item except the first gets a left offset, so space appears only between items
            // and not before the first.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = space;
            }
        }
    }

}
