/*
 * Runs a keyword book search screen that stacks three fragments in one container: a start view, a
 * no-result view and a result view, with only one shown at a time. The launch helpers each set one
 * intent extra, and onCreate reads all three with defaults. doSearch sends the trimmed query for
 * page 1 of 50 and saves the query into a history list kept in preferences. It then posts an event
 * to whichever fragment subscribes to it and switches the visible fragment. Tag taps in the start
 * view post DoSearchBookEvent, which onEvent turns into a search, and clearing the text returns to
 * the start view.
 */
package com.zalbevia.student.activity.book.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookSearchResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class BookSearchActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate. Each launch helper sets only one of them, so the other
     * two fall back to -1, false and false.
     */
    static final String INTENT_BOOKSECTION_ID = "INTENT_BOOKSECTION_ID";
    static final String INTENT_BOOKCLASS_SCOPE = "INTENT_BOOKCLASS_SCOPE";
    static final String INTENT_NEED_HOT = "INTENT_NEED_HOT";

    /**
     * Fragment tags used both when the fragments are added and as keys for showFrag.
     */
    static final String TAG_INITIAL = "TAG_INITIAL";
    static final String TAG_NONE_RESULT = "TAG_NONE_RESULT";
    static final String TAG_RESULT = "TAG_RESULT";

    /**
     * Cap on stored history entries. Once the list holds this many, cacheSearchStr drops the
     * oldest entry before adding a new one.
     */
    static final int MAX_HISTORY_SEARCH_COUNT = 6;

    EditText searchEditText;
    View clearSearchBtn;

    ImageView searchIcon;

    /**
     * showFrag walks this list, so every fragment that may be shown or hidden needs its tag here.
     */
    List<String> fragTags = new ArrayList();

    /**
     * -1 is the default when the launch did not pass a section; it is passed unchanged to the
     * search request.
     */
    long bookSectionId = -1;
    boolean classSearch;
    boolean needHot;

    /**
     * Sets only the hot-tags flag, so the section id stays -1 and the class scope stays false.
     */
    public static void StartWithHot(Context context, boolean needHot){
        Intent intent = new Intent(context,BookSearchActivity.class);
        intent.putExtra(INTENT_NEED_HOT,needHot);
        context.startActivity(intent);
    }

    /**
     * Scopes the search to one book section; the class scope and hot tags stay off.
     */
    public static void Start(Context context, long bookSectionId){
        Intent intent = new Intent(context,BookSearchActivity.class);
        intent.putExtra(INTENT_BOOKSECTION_ID,bookSectionId);
        context.startActivity(intent);
    }

    /**
     * Sets only the class-scope flag, which every search request from this screen then carries.
     */
    public static void Start(Context context, boolean classSearch){
        Intent intent = new Intent(context,BookSearchActivity.class);
        intent.putExtra(INTENT_BOOKCLASS_SCOPE,classSearch);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);
        bookSectionId = getIntent().getLongExtra(INTENT_BOOKSECTION_ID,-1);
        classSearch = getIntent().getBooleanExtra(INTENT_BOOKCLASS_SCOPE,false);
        needHot = getIntent().getBooleanExtra(INTENT_NEED_HOT,false) ;
        fragTags.add(TAG_INITIAL);
        fragTags.add(TAG_NONE_RESULT);
        fragTags.add(TAG_RESULT);


        findViewById(R.id.abs_quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initEditViews();

        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them under the same tags, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.abs_fragment_container,new SearchNoResultFragment(),TAG_NONE_RESULT).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.abs_fragment_container,new SearchResultFragment(),TAG_RESULT).commit();
            // needHot travels through the fragment's arguments rather than a field, so the
            // fragment can read it again after recreation.
            getSupportFragmentManager().beginTransaction().add(R.id.abs_fragment_container, SearchInitialFragment.GetInstance(needHot),TAG_INITIAL).commit();
        }

        //默认
        showFrag(TAG_INITIAL);
    }

    private void initEditViews() {
        searchIcon = findViewById(R.id.abs_search_icon);
        searchEditText = findViewById(R.id.abs_search_editText);
        // Focus goes to the search box at once so the user can type without tapping it first.
        searchEditText.requestFocus();
        clearSearchBtn = findViewById(R.id.abs_clearSearch_btn);

        //设置EditText的显示方式为点击触发
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // doSearch hides the cursor, so a touch shows it again and moves it to the end of
                // the text. Returning false leaves the touch to the EditText's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    searchEditText.setCursorVisible(true);
                    searchEditText.setSelection(searchEditText.getText().length());
                }
                return false;
            }
        });

        //设置EditText文字变化的监听
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as non-empty here and shows the clear button, even
                // though doSearch trims it and then does nothing. Empty text, whether typed or set
                // by the clear button, switches back to the start view.
                if (StringUtils.isNotEmpty(s.toString())) {
                    clearSearchBtn.setVisibility(View.VISIBLE);
                    searchIcon.setImageResource(R.drawable.ic_search_s);
                } else {
                    clearSearchBtn.setVisibility(View.INVISIBLE);
                    searchIcon.setImageResource(R.drawable.ic_search_n);
                    //回到搜索首界面
                    showFrag(TAG_INITIAL);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //当键盘弹起后，点击右下角的搜索执行搜索操作
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both the search key and the done key start a search. Returning false lets the
                // default editor-action handling still run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    //搜索函数
                    doSearch();
                }
                return false;
            }
        });

        //点击清除按钮，清除输入内容
        clearSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which resets the icon and shows the
                // start view.
                searchEditText.setText("");
            }
        });

    }

    /**
     * Looks up each known tag, shows the match and hides the rest, and skips tags with no
     * fragment. commitAllowingStateLoss avoids the exception a plain commit throws after state is
     * saved, which matters when this runs from a network callback.
     */
    private void showFrag(String tag){
        for(String fragTag:fragTags){
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragTag);
            if(fragment!=null){
                if(fragTag.equals(tag)){
                    getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
                }else{
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Trimming means "  " becomes "" and returns before the keyboard is hidden or loading is
     * shown.
     */
    private void doSearch(){
        final String searchStr = searchEditText.getText().toString().trim();
        if (StringUtils.isEmpty(searchStr)) {
            return;
        }
        KeyboardUtils.hideSoftInput(mActivity);
        searchEditText.setCursorVisible(false);
        showLoading("", BaseActivity.STYLE_TRANSPARENT);

        // Requests page 1 with 50 items, which matches SearchResultFragment.PAGE_SIZE used for the
        // pages that follow.
        networkManager.searchBooksByKeyWord(searchStr, bookSectionId,classSearch,1, 50, new RequestListener<BookSearchResponse>() {
            @Override
            public void onSuccess(BookSearchResponse response) {
                hideLoading();
                // The query goes into history on both success and failure.
                cacheSearchStr(searchStr);
                // Type -1 selects the no-result view and type 1 selects the result view. Any other
                // type hides loading and saves history but switches no fragment.
                if (response.type == -1) {
                    SearchNoneResultEvent event = new SearchNoneResultEvent();
                    event.books = response.books;
                    EventManager.GetInstance().post(event);
                    showFrag(TAG_NONE_RESULT);
                } else if (response.type == 1) {
                    SearchResultEvent event = new SearchResultEvent();
                    event.bookSearchResponse = response;
                    // The query, section and scope travel with the response so the result fragment
                    // can request later pages with the same parameters.
                    event.tag = searchStr;
                    event.bookSectionId = bookSectionId;
                    event.classSearch = classSearch;
                    EventManager.GetInstance().post(event);
                    showFrag(TAG_RESULT);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable e1) {
                hideLoading();
                cacheSearchStr(searchStr);
                networkManager.handleNetworkFailure(e, e1);
            }
        });
    }

    /**
     * History is a JSON list stored oldest first. A repeated query is removed and appended, so it
     * moves to newest. With [a,b,c,d,e,f], searching c gives [a,b,d,e,f,c], and searching g
     * instead gives [b,c,d,e,f,g].
     */
    private void cacheSearchStr(String searchStr) {
        List<String> history = new ArrayList<>();
        String history_str = DataUtils.GetPreference(mActivity,"com_tiantian_student","BOOK_SEARCH_HISTORY");
        if(StringUtils.isNotEmpty(history_str)){
            history = DataUtils.Str2ObjList(history_str,String.class);
        }

        if(history.contains(searchStr)){
            history.remove(searchStr);
        }

        if(history.size()>=MAX_HISTORY_SEARCH_COUNT){
            history.remove(0);//移除最早的记录
        }

        history.add(searchStr);
        DataUtils.SetPreference(mActivity,"com_tiantian_student","BOOK_SEARCH_HISTORY",DataUtils.Obj2JsonStr(history));

        // Rebuilds the start view's history tags now, even though that view is hidden, so the new
        // order is there when the user clears the text.
        SearchInitialFragment frag = ((SearchInitialFragment) getSupportFragmentManager().findFragmentByTag(TAG_INITIAL));
        if(frag!=null){
            frag.updateHistorySearchTagViews();
        }
    }

    //搜索无结果
    public static class SearchNoneResultEvent extends EventConsts.BaseEvent {
        /**
         * Books from a type -1 response, shown by SearchNoResultFragment.
         */
        public List<Book> books;
    }

    /**
     * Posted when a history or hot tag is tapped; tag is the query text to search for.
     */
    public static class DoSearchBookEvent extends EventConsts.BaseEvent{
        public DoSearchBookEvent(String tag) {
            this.tag = tag;
        }

        public String tag;
    }

    //搜索有结果
    public static class SearchResultEvent extends EventConsts.BaseEvent {
        /**
         * Copied from this activity's state at search time so paging repeats the same scope.
         */
        public boolean classSearch;
        public BookSearchResponse bookSearchResponse;
        public String tag;
        public long bookSectionId;
    }



    /**
     * setText fires the text watcher before doSearch reads the text back. An empty tag shows the
     * start view, and doSearch then returns without searching.
     */
    @Subscribe
    public void onEvent(DoSearchBookEvent event) {
        searchEditText.setText(event.tag);
        doSearch();
    }

}
