/*
 * Shows one book, passed as JSON through the intent, with a single action button whose meaning
 * depends on the from and added flags. updateActionView maps those flags to a label and enabled
 * state, and the click handler follows the same branches. FROM_ORG confirms and then removes; a
 * book not yet added is added; an added book does nothing. Both requests send a one-element id
 * list to the batch endpoints, with null as the second argument. On success they post BookAddEvent
 * or BookDeleteEvent, which list screens such as OrgBookActivity react to by reloading.
 */
package com.zalbevia.teacher.activity.bookmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.BookTag;

import java.util.ArrayList;
import java.util.List;

/**
 * One textbook of a series: cover, name, tags, lesson count and brief. Opened from the series'
 * catalogue (FROM_ADD), a book not yet in the organisation can be added; opened from the
 * organisation's own list (FROM_ORG), the book can be removed from it.
 */
public class BookInfoActivity extends BaseActivity {

    /**
     * Carried as a byte extra; any value other than FROM_ORG behaves like FROM_ADD in every
     * branch.
     */
    public static final byte FROM_ADD = 1;
    public static final byte FROM_ORG = 2;

    private static final String INTENT_BOOK = "INTENT_BOOK";
    private static final String INTENT_ADDED = "INTENT_ADDED";
    private static final String INTENT_FROM = "INTENT_FROM";

    /**
     * book is decoded from the intent; added is set to true in place after a successful add.
     */
    private Book book;
    private boolean added;
    private byte from;
    private TextView actionTv;

    public static void start(Context context, Book book, boolean added, byte from) {
        Intent intent = new Intent(context, BookInfoActivity.class);
        // The book travels as a JSON string, so its fields must survive the DataUtils round trip
        // that onCreate reverses.
        intent.putExtra(INTENT_BOOK, DataUtils.Obj2JsonStr(book));
        intent.putExtra(INTENT_ADDED, added);
        intent.putExtra(INTENT_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_book_info);
        book = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_BOOK), Book.class);
        added = getIntent().getBooleanExtra(INTENT_ADDED, false);
        // A missing from falls back to FROM_ADD, and a missing added falls back to false.
        from = getIntent().getByteExtra(INTENT_FROM, FROM_ADD);
        setTitle(Utils.getApp().getString(R.string.te_book_info));
        addBackBtn();

        ImageView coverIv = findViewById(R.id.abi_cover_iv);
        TextView nameTv = findViewById(R.id.abi_name_tv);
        TextView tagTv = findViewById(R.id.abi_tag_tv);
        TextView lessonCountTv = findViewById(R.id.abi_lesson_count_tv);
        TextView briefTv = findViewById(R.id.abi_brief_tv);
        actionTv = findViewById(R.id.abi_action_tv);

        // A null book ends the screen before any of its fields are read; the views found above
        // stay unfilled.
        if (book == null) {
            finish();
            return;
        }
        ImageManager.GetInstance().displayBookCoverPortraitImage(book.resolvePortraitCoverUrl(), coverIv);
        nameTv.setText(book.info);
        StringBuilder tags = new StringBuilder();
        if (book.tags != null) {
            for (BookTag tag : book.tags) {
                // The separator goes only between tags: ["A","B"] gives "A / B", and null or empty
                // tags give "".
                if (tags.length() > 0) tags.append(" / ");
                tags.append(tag.name);
            }
        }
        tagTv.setText(tags.toString());
        // lessonCount fills the format argument of the string resource.
        lessonCountTv.setText(Utils.getApp().getString(R.string.te_book_lesson_count, book.lessonCount));
        briefTv.setText(book.brief);
        updateActionView();
        actionTv.setOnClickListener(v -> {
            if (from == FROM_ORG) {
                // Removal runs only from the dialog's confirm callback.
                showConfirmCancelDialog(Utils.getApp().getString(R.string.te_book_remove_confirm), v1 -> removeBook(), null);
            } else if (!added) {
                addBook();
            }
        });
    }

    private void updateActionView() {
        if (from == FROM_ORG) {
            actionTv.setText(Utils.getApp().getString(R.string.te_book_remove));
            actionTv.setEnabled(true);
        } else if (added) {
            actionTv.setText(Utils.getApp().getString(R.string.te_book_added));
            actionTv.setEnabled(false);
        } else {
            actionTv.setText(Utils.getApp().getString(R.string.te_book_add));
            actionTv.setEnabled(true);
        }
    }

    private void addBook() {
        List<Integer> bookIds = new ArrayList<>();
        bookIds.add(book.id);
        showLoading("", STYLE_TRANSPARENT);
        networkManager.addCompanyBookOrSeriesBatch(bookIds, null, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // Only the in-memory flag changes; the screen stays open and shows the added
                // state.
                added = true;
                updateActionView();
                EventManager.GetInstance().post(new EventConsts.BookAddEvent(bookIds));
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    private void removeBook() {
        List<Integer> bookIds = new ArrayList<>();
        bookIds.add(book.id);
        showLoading("", STYLE_TRANSPARENT);
        networkManager.deleteCompanyBookOrSeriesBatch(bookIds, null, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                EventManager.GetInstance().post(new EventConsts.BookDeleteEvent(bookIds));
                // The screen closes after removal, and the posted event lets the list it came from
                // reload.
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }
}
