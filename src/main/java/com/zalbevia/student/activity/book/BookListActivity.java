/*
 * Shows the list of books for either a set of classes or the menus of one book section, with the
 * mode chosen by an intent extra. onCreate reads the extras and wires the search and back buttons.
 * The first window focus calls loadData, which uses or fetches the class or menu list, builds the
 * tab strip, adds BookListFragment and calls getBookList. getBookList sets id from the selected
 * tab, then serves bookListCacheMap or requests the network. Results reach the fragment only as
 * events posted through EventManager, never by direct calls.
 */
package com.zalbevia.student.activity.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.book.search.BookSearchActivity;
import com.zalbevia.student.compose.ui.moerduo.MoErDuoScreenKt;
import com.zalbevia.student.compose.ui.moerduo.MoErDuoStore;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.fragment.BookListFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.BookListResponse;
import com.zalbevia.student.response.BookSectionDetailResponse;
import com.zalbevia.student.response.ClassListResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.BookSectionMenu;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 作业库列表
 *
 * 可显示班级内的作业列表或作业计划本下的作业列表
 */
public class BookListActivity extends BaseActivity {

    /**
     * Intent extra keys: PARAMZ_TYPE holds TYPE_CLASS or TYPE_MENU, PARAMZ_CLASS holds one class
     * as JSON and is read only in class mode, and INTENT_BOOKSECTIONID is read only in menu mode.
     */
    public static final String PARAMZ_TYPE = "PARAMZ_TYPE";
    public static final String PARAMZ_CLASS = "PARAMZ_CLASS";
    public static final String INTENT_BOOKSECTIONID = "INTENT_BOOKSECTIONID";

    /**
     * When the PARAMZ_TYPE extra is absent, initData falls back to TYPE_CLASS.
     */
    public static final int TYPE_CLASS = 0;  //进入的界面来源类型
    public static final int TYPE_MENU = 1;

    // 类型
    private int type;

    private LinearLayout bookSectionMenuLl;
    private ScrollView bookSectionMenuSv;
    private RelativeLayout emptyRl;
    private ImageButton backBtn;
    private LinearLayout searchLl;
    private FrameLayout fragmentContainerFl;

    /**
     * Window focus changes many times over the activity's life, so this flag makes loadData run
     * only on the first one.
     */
    private boolean hasFirstLoad; //是否是首次加载

    /**
     * Set by changeRequestId from the selected tab; it is the cache key, and the network callbacks
     * compare against it to drop results for a tab that is no longer selected.
     */
    private long id; // class id 或 menu id

    /**
     * Stays 0 when the extra is missing.
     */
    private long bookSectionId; //作业计划本id(仅当类型为作业计划本时有效)
    /**
     * Holds either the single class parsed from the intent or the full list fetched by
     * getClassList.
     */
    private List<Clazz> clazzList; //班级列表
    private List<BookSectionMenu> bookSectionMenuList; //菜单列表

    /**
     * 列对应的类型(班级或作业计划本中的小节列表)的tabs 及其对应index
     */
    private int currentChooseIndex = 0;

    private FragmentManager fragmentManager;

    // key = class id or book section menu id
    private HashMap<Long, List<Book>> bookListCacheMap;

    /**
     * Handled by onEvent, which calls getBookList; a cached list for the current id is re-sent
     * without a new request.
     */
    public static class DataRefreshEvent extends EventConsts.BaseEvent {
    }

    /**
     * 跳转来自于班级的作业列表
     *
     * @param context
     */
    public static void Start(Context context) {
        // No class extra is added, so clazzList stays null and loadData fetches every class.
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra(BookListActivity.PARAMZ_TYPE, BookListActivity.TYPE_CLASS);
        context.startActivity(intent);
    }

    /**
     * 跳转来自于班级的作业列表
     *
     * @param context
     */
    public static void Start(Context context, Clazz clazz) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra(BookListActivity.PARAMZ_TYPE, BookListActivity.TYPE_CLASS);
        // initData parses this back; if parsing yields null, loadData fetches the class list
        // instead.
        intent.putExtra(BookListActivity.PARAMZ_CLASS, DataUtils.Obj2JsonStr(clazz));
        context.startActivity(intent);
    }

    /**
     * 跳转来自于作业计划本的作业列表
     * @param context
     * @param bookSectionId
     */
    public static void Start(Context context, long bookSectionId) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra(BookListActivity.PARAMZ_TYPE, BookListActivity.TYPE_MENU);
        intent.putExtra(BookListActivity.INTENT_BOOKSECTIONID, bookSectionId);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEvent(DataRefreshEvent event) {
        // Reloads only the currently selected tab.
        getBookList();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PushClickEvent event) {
        //点击状态栏的推送消息
        BasePushResponse vo = (BasePushResponse)event.getData();
        // Only push types listed in the response's jumpCoverTypes open the cover page; other
        // pushes are ignored here.
        if(vo != null && vo.jumpCoverTypes.contains(vo.type)) {
            gotoHwCover(BookListActivity.this, vo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booklist);

        initData();
        initView();
        MoErDuoScreenKt.setContent((ComposeView) findViewById(R.id.compose_moerduo), 15, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for the first focus rather than running in onCreate; the flag is set
        // before loadData so a later focus change can't start a second load.
        if (!hasFirstLoad) {
            hasFirstLoad = true;
            loadData();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is first offered to MoErDuoStore; the activity handles it only when onReturn
        // returns false.
        if (!MoErDuoStore.INSTANCE.onReturn()) {
            super.onBackPressed();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        type = intent.getIntExtra(PARAMZ_TYPE, TYPE_CLASS);
        if (type == TYPE_MENU) {
            // Missing extra gives 0, which is then sent as the section id to getBookSectionDetail.
            bookSectionId = intent.getLongExtra(INTENT_BOOKSECTIONID, 0);
        } else {
            // A class passed in becomes a one-element list, so loadData skips getClassList and
            // updateSectionMenu hides the tab strip (itemCount 1).
            Clazz clazz = DataUtils.JsonStr2Obj(intent.getStringExtra(PARAMZ_CLASS), Clazz.class);
            if (clazz != null) {
                clazzList = new ArrayList<>();
                clazzList.add(clazz);
            }
        }
        // Cache starts empty for every activity instance, so each new screen fetches its lists
        // again.
        bookListCacheMap = new HashMap<>();
    }

    private void initView() {
        backBtn = findViewById(R.id.back_btn);
        fragmentContainerFl = findViewById(R.id.fragment_container_fl);
        bookSectionMenuLl = findViewById(R.id.book_section_menu_ll);
        bookSectionMenuSv = findViewById(R.id.book_section_menu_sv);
        searchLl = findViewById(R.id.search_ll);
        emptyRl = findViewById(R.id.empty_rl);

        searchLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search is scoped to the same mode as the list: class search, or search within
                // this book section.
                if (type == BookListActivity.TYPE_CLASS) {
                    BookSearchActivity.Start(mActivity, true);
                } else {
                    BookSearchActivity.Start(mActivity, bookSectionId);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * 更新作业列表头部(班级列表或小节标签)
     */
    private void updateSectionMenu() {
        // Neither list has loaded yet, so there is nothing to build.
        if ((clazzList == null && bookSectionMenuList == null)) return;
        fragmentContainerFl.setVisibility(View.VISIBLE);
        // For example, three classes give three tabs tagged 0, 1 and 2, while a single class or
        // menu hides the strip and shows only the fragment.
        int itemCount = type == TYPE_CLASS ? clazzList.size() : bookSectionMenuList.size();
        if (itemCount > 1) {
            for (int i = 0; i < itemCount; i++) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.item_book_section_menu, null);
                TextView tv = view.findViewById(R.id.book_section_menu_name_tv);
                tv.setText(type == TYPE_CLASS ? clazzList.get(i).info : bookSectionMenuList.get(i).name);
                // Tabs are appended in list order, so a child's index in bookSectionMenuLl equals
                // its list index, which setSectionMenuStyle depends on.
                bookSectionMenuLl.addView(view);
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        // Tapping the tab already selected does nothing; otherwise the style
                        // changes first, then the index, and getBookList reads the new index
                        // through changeRequestId.
                        if (index == currentChooseIndex) return;
                        setSectionMenuStyle(currentChooseIndex, index);
                        currentChooseIndex = index;
                        getBookList();
                    }
                });
            }
            bookSectionMenuSv.setVisibility(View.VISIBLE);
            // Passing the same index twice resets and then highlights one child, marking the
            // initial tab.
            setSectionMenuStyle(currentChooseIndex, currentChooseIndex);
        } else {
            bookSectionMenuSv.setVisibility(View.GONE);
        }
    }

    /**************************** 逻辑 ****************************/

    /**
     * 获取数据
     */
    private void loadData() {
        // Order matters: tabs, then fragment, then data, so the fragment is attached before
        // getBookList posts its events.
        if (type == TYPE_CLASS) {
            if (clazzList != null) {
                updateSectionMenu();
                addBookListFragment();
                getBookList();
            } else {
                getClassList();
            }
        } else {
            getBookSectionMenuList();
        }
    }

    /**
     * 获取BookSecion Menu List
     */
    private void getBookSectionMenuList() {
        // This loading indicator is cleared by the failure branch, the empty branch, or later by
        // the book list request or a cache hit in getBookList.
        showLoading("", STYLE_TRANSPARENT);
        networkManager.getBookSectionDetail(bookSectionId, null,
                new RequestListener<BookSectionDetailResponse>() {
                    @Override
                    public void onSuccess(BookSectionDetailResponse response) {
                        bookSectionMenuList = response.bookSection.menuList;
                        // An empty or missing menu list shows the empty view and never adds the
                        // fragment.
                        if (bookSectionMenuList != null && bookSectionMenuList.size() != 0) {
                            updateSectionMenu();
                            addBookListFragment();
                            getBookList();
                        } else {
                            hideLoading();
                            emptyRl.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable cause) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, cause);
                        // Shows a retry hint; tapping it hides the hint and repeats the whole menu
                        // fetch.
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHintView();
                                getBookSectionMenuList();
                            }
                        });
                    }
                });
    }

    /**
     * 获取班级列表
     */
    private void getClassList() {
        showLoading("", STYLE_TRANSPARENT);
        networkManager.getClassList(new RequestListener<ClassListResponse>() {
            @Override
            public void onSuccess(ClassListResponse response) {
                clazzList = response.clazzList;
                // Same flow as the menu fetch: a non-empty list builds tabs and the fragment and
                // loads books, while an empty one shows the empty view.
                if (clazzList != null && clazzList.size() != 0) {
                    updateSectionMenu();
                    addBookListFragment();
                    getBookList();
                } else {
                    hideLoading();
                    emptyRl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {
                hideLoading();
                networkManager.handleNetworkFailure(e, cause);
                // Retrying repeats the class list request from the start.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHintView();
                        getClassList();
                    }
                });
            }
        });
    }

    private void getBookList() {
        // The start event is posted even on a cache hit, so the fragment always sees start before
        // result or failure.
        EventManager.GetInstance().post(new BookListFragment.DataRefreshStartEvent());
        changeRequestId();
        // On a cache hit, hideLoading clears any indicator left by the class or menu fetch and the
        // result is posted right away; otherwise a request goes to the endpoint for the mode.
        List<Book> bookList = bookListCacheMap.get(id);
        if (bookList != null) {
            hideLoading();
            sendDataResultEvent(bookList);
        } else {
            if (type == TYPE_CLASS) {
                this.getClassBookList();
            } else {
                this.getMenuBookList();
            }
        }
    }

    /**
     * 发送结果数据给子Fragment List
     */
    private void sendDataResultEvent(List<Book> books) {
        // The fragment receives the list object stored in the cache, not a copy made here.
        BookListFragment.DataResultEvent event = new BookListFragment.DataResultEvent();
        event.books = books;
        EventManager.GetInstance().post(event);
    }

    /**
     * 更新当前id为显示的id
     */
    private void changeRequestId() {
        if (type == TYPE_CLASS) {
            // Maps the selected tab to the id that keys the cache and the book list request.
            id = clazzList.get(currentChooseIndex).id;
        } else {
            id =  bookSectionMenuList.get(currentChooseIndex).id;
        }
    }

    /**
     * add 子Fragment
     */
    private void addBookListFragment() {
        // The fragment is told whether more than one tab exists.
        BookListFragment bookListFragment = BookListFragment.getInstance(type == TYPE_CLASS ? clazzList.size() > 1 : bookSectionMenuList.size() > 1);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container_fl, bookListFragment, getClass().getSimpleName());
        // commitNow attaches the fragment synchronously, so it exists before getBookList posts
        // events on the next line of the caller; allowing state loss avoids an exception if state
        // was already saved.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Both indexes address children of bookSectionMenuLl, so they must be valid list indexes;
     * reset runs before highlight, so equal indexes end highlighted.
     */
    private void setSectionMenuStyle(int preIndex, int currentIndex) {
        // reset index
        View preChildView = bookSectionMenuLl.getChildAt(preIndex);
        TextView preTv = preChildView.findViewById(R.id.book_section_menu_name_tv);
        View preIndicatorView = preChildView.findViewById(R.id.indicator_view);
        preTv.setTextColor(ContextCompat.getColor(mActivity, R.color.black_o));
        preTv.setTypeface(Typeface.DEFAULT);
        preTv.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.full_trans));
        preIndicatorView.setVisibility(View.GONE);
        // set index
        View currentChildView = bookSectionMenuLl.getChildAt(currentIndex);
        TextView currentTv = currentChildView.findViewById(R.id.book_section_menu_name_tv);
        View currentIndicatorView = currentChildView.findViewById(R.id.indicator_view);
        currentTv.setTextColor(ContextCompat.getColor(mActivity, R.color.black_n));
        currentTv.setTypeface(Typeface.DEFAULT_BOLD);
        currentTv.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        currentIndicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取班级内作业列表
     */
    public void getClassBookList() {
        showLoading(null, STYLE_TRANSPARENT);
        // The id is captured so the reply is cached under the id that was requested. Example: a
        // request for class 7 is in flight and the user switches to class 9; the reply for 7 is
        // cached but not shown, and switching back to 7 is served from the cache.
        final long requestId = id;
        networkManager.getClassBookList(requestId, 1, 500, new RequestListener<BookListResponse>() {

            @Override
            public void onSuccess(BookListResponse response) {
                // Replies arriving after the activity is gone are ignored entirely, including
                // caching.
                if (mActivity == null || isDestroyedCompatible()) return;
                hideLoading();
                if (response.books == null) {
                    // A null list becomes an empty one, so the id is cached and later visits don't
                    // refetch, and the fragment never gets null.
                    response.books = new ArrayList<>();
                }
                bookListCacheMap.put(requestId, response.books);
                // Cached before this check, so a stale reply still fills the cache for its own
                // tab.
                if (requestId != id) return;
                sendDataResultEvent(response.books);
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {
                if (mActivity == null || isDestroyedCompatible()) return;
                hideLoading();
                // Nothing is cached on failure, so the next getBookList for this id goes back to
                // the network.
                EventManager.GetInstance().post(new BookListFragment.DataRefreshFailEvent());
                networkManager.handleNetworkFailure(e, cause);
            }
        });
    }

    /**
     * 获取菜单内作业列表
     */
    public void getMenuBookList() {
        showLoading(null, STYLE_TRANSPARENT);
        // Same stale-reply handling as getClassBookList, with the menu id as the key.
        final long requestId = id;
        networkManager.getMenuBookList(requestId, null, 1, 500, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                if (mActivity == null || isDestroyedCompatible()) return;
                hideLoading();

                if (response.books == null) {
                    response.books = new ArrayList<>();
                }
                //put cache
                bookListCacheMap.put(requestId, response.books);
                if (requestId != id) return;
                sendDataResultEvent(response.books);
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {
                // As in the class version, a late failure after destruction is dropped without
                // posting the fail event.
                if (mActivity == null || isDestroyedCompatible()) return;
                hideLoading();
                EventManager.GetInstance().post(new BookListFragment.DataRefreshFailEvent());
                networkManager.handleNetworkFailure(e, cause);
            }
        });
    }


}
