/*
 * Searches books by keyword in one of three modes and keeps a short list of recent keywords under
 * a per-mode key. The mode, the book types and the history key come from the launch intent and are
 * fixed before super.onCreate. The results fragment is added once and receives each first page as
 * a SearchResultEvent posted through EventManager. The screen switches between three states:
 * history tags while the box is empty, the fragment when a search finds books, and the no-result
 * text when it finds none. Recent keywords are stored in preferences as a JSON list, oldest first,
 * and drawn newest first.
 */
package com.zalbevia.teacher.activity.questionBank.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Book search of the question bank. Mode 1 searches the system question bank, mode 2 the
 * teacher's own question bank and mode 3 the books that homework can be published from (limited
 * to bookTypes). Results are handed to SearchResultFragment through a SearchResultEvent; recent
 * keywords are kept per search kind and shown until a search is made.
 */
public class BookSearchActivity extends BaseActivity {

    private static final String INTENT_MODE = "INTENT_MODE";
    private static final String INTENT_BOOK_TYPES = "INTENT_BOOK_TYPES";
    private static final String INTENT_HISTORY_KEY = "INTENT_HISTORY_KEY";
    private static final String PREF_NAME = "com_tiantian_teacher";
    /**
     * Upper bound on stored keywords; when the list is full, cacheSearchStr drops the oldest
     * before adding.
     */
    private static final int MAX_HISTORY_SEARCH_COUNT = 6;

    /**
     * A missing extra gives 1, and any value other than 1 or 2 is searched through the mode 3
     * branch of doSearch.
     */
    byte mode;
    List<Byte> bookTypes;
    private String historyKey;

    private EditText searchEditText;
    private View clearSearchBtn;
    private View historyContainer;
    private TagFlowLayout historyFlowLayout;
    private View resultContainer;
    private TextView noResultTv;

    /**
     * Passes neither book types nor a history key, so bookTypes is empty and the history key
     * depends only on the mode.
     */
    public static void Start(Context context, byte mode) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra(INTENT_MODE, mode);
        context.startActivity(intent);
    }

    /**
     * Search among the books of the given types for publishing homework; the chosen book comes
     * back as a PublishHwBookEvent. historyKey keeps the recent keywords of each publish kind apart.
     */
    public static void StartForPublishHw(Context context, List<Byte> bookTypes, String historyKey) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra(INTENT_MODE, (byte) 3);
        intent.putExtra(INTENT_BOOK_TYPES, DataUtils.Obj2JsonStr(bookTypes));
        intent.putExtra(INTENT_HISTORY_KEY, historyKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mode is read before the fragment attaches, so it is set before super restores fragments
        mode = getIntent().getByteExtra(INTENT_MODE, (byte) 1);
        String types = getIntent().getStringExtra(INTENT_BOOK_TYPES);
        // The types are a JSON list in the extra. Without it the list is empty rather than null,
        // so mode 3 always sends a list.
        bookTypes = StringUtils.isNotEmpty(types) ? DataUtils.Str2ObjList(types, Byte.class) : new ArrayList<>();
        // The mode is part of the key, so the modes never share keywords. For example, mode 3 with
        // history key "x" reads and writes QB_BOOK_SEARCH_HISTORY_3_x.
        historyKey = "QB_BOOK_SEARCH_HISTORY_" + mode + "_" + StringUtils.defaultString(getIntent().getStringExtra(INTENT_HISTORY_KEY));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_questionbank_search);

        searchEditText = findViewById(R.id.aqs_search_et);
        clearSearchBtn = findViewById(R.id.aqs_clear_btn);
        historyContainer = findViewById(R.id.aqs_history_container);
        historyFlowLayout = findViewById(R.id.aqs_history_tfl);
        resultContainer = findViewById(R.id.aqs_fragment_container);
        noResultTv = findViewById(R.id.aqs_no_result_tv);

        findViewById(R.id.aqs_cancel_tv).setOnClickListener(v -> finish());
        clearSearchBtn.setOnClickListener(v -> searchEditText.setText(""));
        findViewById(R.id.aqs_history_clear_iv).setOnClickListener(v -> {
            // Stores null in place of the list. getHistory turns a null or empty stored value into
            // an empty list, which hides the history block.
            DataUtils.SetPreference(mActivity, PREF_NAME, historyKey, null);
            updateHistoryViews();
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box, by hand or with the clear button, brings back the history and
                // hides any result. Typing alone never starts a search.
                boolean empty = StringUtils.isEmpty(s.toString());
                clearSearchBtn.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                if (empty) {
                    showHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Both keyboard actions search, and returning true marks the action as handled.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                doSearch();
                return true;
            }
            return false;
        });

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.aqs_fragment_container, new SearchResultFragment()).commit();
        }
        // onCreate always ends in the history state, with the result and no-result views hidden.
        showHistory();
    }

    private void showHistory() {
        resultContainer.setVisibility(View.GONE);
        noResultTv.setVisibility(View.GONE);
        updateHistoryViews();
    }

    private List<String> getHistory() {
        String historyStr = DataUtils.GetPreference(mActivity, PREF_NAME, historyKey);
        // A missing or empty stored value, or one that parses to null, becomes a new empty list,
        // so callers never get null.
        List<String> history = StringUtils.isNotEmpty(historyStr) ? DataUtils.Str2ObjList(historyStr, String.class) : null;
        return history != null ? history : new ArrayList<>();
    }

    private void updateHistoryViews() {
        List<String> history = getHistory();
        historyContainer.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        // newest first
        List<String> shown = new ArrayList<>(history);
        java.util.Collections.reverse(shown);
        historyFlowLayout.setAdapter(new TagAdapter<String>(shown) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.te_item_search_history, parent, false);
                tv.setText(s);
                return tv;
            }
        });
        historyFlowLayout.setOnTagClickListener((view, position, parent) -> {
            // Puts the cursor at the end of the chosen keyword, then searches it at once, which
            // also moves it to the newest place in the history.
            searchEditText.setText(shown.get(position));
            searchEditText.setSelection(searchEditText.getText().length());
            doSearch();
            return true;
        });
    }

    private void cacheSearchStr(String searchStr) {
        List<String> history = getHistory();
        // Removing first keeps each keyword once and moves a repeat to the end. With six stored, a
        // seventh drops the first: [a,b,c,d,e,f] plus g gives [b,c,d,e,f,g]. Searching c then
        // gives [b,d,e,f,g,c] with nothing dropped.
        history.remove(searchStr);
        if (history.size() >= MAX_HISTORY_SEARCH_COUNT) {
            history.remove(0);
        }
        history.add(searchStr);
        DataUtils.SetPreference(mActivity, PREF_NAME, historyKey, DataUtils.Obj2JsonStr(history));
    }

    /**
     * Asks page 1 of the mode's endpoint; an empty keyword does nothing.
     */
    private void doSearch() {
        // Trimmed, so a keyword of only spaces does nothing and stored keywords carry no outer
        // spaces.
        final String searchStr = searchEditText.getText().toString().trim();
        if (StringUtils.isEmpty(searchStr)) {
            return;
        }
        KeyboardUtils.hideSoftInput(searchEditText);
        // The keyword is stored before the request, so it stays in the history even if the request
        // fails.
        cacheSearchStr(searchStr);
        showLoading("", BaseActivity.STYLE_TRANSPARENT);
        RequestListener<BookListResponse> listener = new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                hideLoading();
                // After any successful search the history block stays hidden until the box is
                // emptied again.
                historyContainer.setVisibility(View.GONE);
                List<Book> books = response.books != null ? response.books : new ArrayList<>();
                if (books.isEmpty()) {
                    resultContainer.setVisibility(View.GONE);
                    noResultTv.setVisibility(View.VISIBLE);
                    return;
                }
                noResultTv.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
                // The keyword, the first page and the total travel together in one event, so the
                // fragment gets them from a single post.
                SearchResultEvent event = new SearchResultEvent();
                event.tag = searchStr;
                event.books = books;
                event.totalCount = response.totalCount;
                EventManager.GetInstance().post(event);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        };
        // Every mode asks for page 1 with the fragment's PAGE_SIZE. Mode 2 passes null as its
        // fourth argument, and mode 3 passes bookTypes, possibly empty, followed by null.
        if (mode == 1) {
            networkManager.searchBook(searchStr, SearchResultFragment.PAGE_SIZE, 1, listener);
        } else if (mode == 2) {
            networkManager.getQuestionBank(searchStr, SearchResultFragment.PAGE_SIZE, 1, null, listener);
        } else {
            networkManager.getBookListV3(searchStr, bookTypes, null, 1, SearchResultFragment.PAGE_SIZE, listener);
        }
    }

    /** First page of a search, for SearchResultFragment. */
    public static class SearchResultEvent extends EventConsts.BaseEvent {
        public String tag;
        public List<Book> books;
        public int totalCount;
    }

    /** The book chosen in publish mode. */
    public static class PublishHwBookEvent extends EventConsts.BaseEvent {
        public Book book;

        public PublishHwBookEvent(Book book) {
            this.book = book;
        }
    }
}
