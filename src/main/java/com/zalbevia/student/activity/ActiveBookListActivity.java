/*
 * Shows the activation code and the books it unlocked in a three-column grid. Start serializes the
 * book list to JSON in the intent, and onCreate parses it back before building the cells. An empty
 * or missing list leaves the grid empty.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;

/**
 * 激活成功后，显示激活的课本列表
 */

public class ActiveBookListActivity extends BaseActivity {
    private static String INTENT_ACTIVATION_CODE = "INTENT_ACTIVATION_CODE";
    private static String INTENT_BOOK_LIST = "INTENT_BOOK_LIST";

    /**
     * The column count drives both the cell width and each book's row and column.
     */
    final int COLUMN_COUNT = 3;

    List<Book> books;
    GridLayout gridLayout;

    public static void Start(Context ctx, String activationCode, List<Book> books) {
        Intent intent = new Intent(ctx, ActiveBookListActivity.class);
        intent.putExtra(INTENT_ACTIVATION_CODE, activationCode);
        // The list travels as a JSON string extra, so Book must survive both Obj2JsonStr and
        // Str2ObjList.
        intent.putExtra(INTENT_BOOK_LIST, DataUtils.Obj2JsonStr(books));
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_book_list);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id85));
        findViewById(R.id.header).setBackgroundResource(R.drawable.bg_gradient_red);

        ((TextView) findViewById(R.id.aabl_activationCode_text)).setText(getIntent().getStringExtra(INTENT_ACTIVATION_CODE));
        gridLayout = (GridLayout) findViewById(R.id.aabl_gridLayout);

        books = DataUtils.Str2ObjList(getIntent().getStringExtra(INTENT_BOOK_LIST), Book.class);
        // Stops before the grid is filled when parsing yields no books.
        if(DataUtils.isListEmpty(books)) return;

        // Posting to the grid defers the loop until after layout, so getWidth returns the measured
        // width instead of 0.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < books.size(); i++) {
                    Book book = books.get(i);
                    int height = GridLayout.LayoutParams.WRAP_CONTENT;
                    // Each cell gets a third of the grid width; a 900 px grid gives 300 px cells.
                    int width = gridLayout.getWidth() / COLUMN_COUNT;
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.item_grid_book, null);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // Index i is placed row by row: book 4 goes to row 4/3=1 and column 4%3=1, the
                    // middle of the second row.
                    params.rowSpec = GridLayout.spec(i / COLUMN_COUNT);
                    params.columnSpec = GridLayout.spec(i % COLUMN_COUNT);
                    params.width = width;
                    params.height = height;

                    ImageView imageView = (ImageView) view.findViewById(R.id.igb_imageview);
                    TextView tv = (TextView) view.findViewById(R.id.igb_textview);
                    ImageManager.GetInstance().displayGlideImage(mActivity, book.resolvePortraitCoverUrl(), imageView, R.drawable.default_portrait_20200215);
                    tv.setText(book.info);
                    gridLayout.addView(view, params);
                }
            }
        });

    }
}
