/*
 * Lets the user pick one of their books and add a given set of lessons to it, optionally after
 * creating a new book. Start passes the lesson ids as a JSON string in the intent, and onCreate
 * decodes them back into a list. refresh loads the first batch at offset 0, and loadMore asks for
 * the next batch starting at the current list size. Tapping a row stores its id in selectedBookId
 * and redraws the list so that only that row shows a check. Confirm sends addLessons for the
 * stored id, posts LessonAddSuccessEvent and closes. The screen slides up from below after a short
 * delay and leaves with an exit animation.
 */
package com.zalbevia.teacher.activity.questionBank.system;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.ConfirmTextDialog;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class AddLessonToBookActivity extends BaseActivity {
    static final String INTENT_LESSON_ID_LIST = "INTENT_LESSON_ID_LIST";
    final int PAGE_SIZE = 20;

    List<Book> bookList = new ArrayList<>();
    /**
     * The check state is read from selectedBookId each time a row is bound, so
     * notifyDataSetChanged is enough to move the check after a new selection.
     */
    BaseQuickAdapter<Book, BaseViewHolder> bookAdapter = new BaseQuickAdapter<Book, BaseViewHolder>(R.layout.te_item_system_book_lesson, bookList) {
        @Override
        protected void convert(BaseViewHolder helper, Book item) {
            helper.setText(R.id.isbl_title_tv, item.info);
            helper.getView(R.id.isbl_check_iv).setSelected(item.id == selectedBookId);
        }
    };
    /**
     * -1 means no book is chosen; the confirm button refuses to send while it holds this value.
     */
    int selectedBookId = -1;
    List<Integer> lessonIds;
    RecyclerView recyclerView;
    SmartRefreshLayout smartRefreshLayout;
    View root;

    public static void Start(BaseActivity activity, List<Integer> lessonIds) {
        Intent intent = new Intent(activity, AddLessonToBookActivity.class);
        // The Integer list travels as a JSON string, and onCreate turns it back with
        // DataUtils.Str2ObjList.
        intent.putExtra(INTENT_LESSON_ID_LIST, DataUtils.Obj2JsonStr(lessonIds));
        activity.startActivity(intent);
        // Turns off the default transition so that the slide-up animation run in onCreate is the
        // only entry effect.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_add_lesson_to_book);
        root = findViewById(R.id.root);

        lessonIds = DataUtils.Str2ObjList(getIntent().getStringExtra(INTENT_LESSON_ID_LIST), Integer.class);

        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(Utils.getApp().getString(R.string.te_string_id695));

        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id666));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ARG_TITLE", Utils.getApp().getString(R.string.te_string_id666));
                bundle.putString("ARG_HINT_TEXT", Utils.getApp().getString(R.string.te_string_id670));
                // Caps the new book's name at 40 characters.
                bundle.putInt("ARG_MAX_LENGTH", 40);
                ConfirmTextDialog.showDialog(mActivity.getSupportFragmentManager(), bundle).setOnConfirmListener(new ConfirmTextDialog.OnConfirmListener() {
                    @Override
                    public void onInput(String text) {
                        // The type code 14 is passed to createBook as it stands.
                        networkManager.createBook((byte) 14, text, new RequestListener<BookDetailResponse>() {
                            @Override
                            public void onSuccess(BookDetailResponse response) {
                                showText(Utils.getApp().getString(R.string.te_string_id699));
                                // insert the new book right after the first non-editable one
                                // or at the top when there is none
                                int insertIndex = 0;
                                // Example: for rows [editable, non-editable, editable], index 1 is
                                // the first non-editable row, so the new book goes in at index 2.
                                // If no row is non-editable, insertIndex stays 0.
                                for (int index = 0; index < bookList.size(); index++) {
                                    if (bookList.get(index).editable == false) {
                                        insertIndex = index + 1;
                                        break;
                                    }
                                }
                                bookList.add(insertIndex, response.book);
                                bookAdapter.notifyDataSetChanged();
                                // Tells other screens about the newly created book.
                                EventConsts.BookUpdateEvent event = new EventConsts.BookUpdateEvent();
                                event.book = response.book;
                                EventManager.GetInstance().post(event);
                            }

                            @Override
                            public void onFailure(BaseException exception, Throwable throwable) {
                                networkManager.handleNetworkFailure(exception, throwable);
                            }
                        });
                    }

                    @Override
                    public void onConfirm(int id) {

                    }
                });
            }
        });

        findViewById(R.id.aaltb_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBookId == -1) {
                    showText(Utils.getApp().getString(R.string.te_string_id700));
                    return;
                }

                networkManager.addLessons(selectedBookId, lessonIds, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        showText(Utils.getApp().getString(R.string.te_string_id322));
                        EventManager.GetInstance().post(new EventConsts.LessonAddSuccessEvent());
                        // Leaves through onBackPressed so that the exit animation runs.
                        onBackPressed();
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        networkManager.handleNetworkFailure(exception, throwable);
                    }
                });
            }
        });

        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.aaltb_smartRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.aaltb_recyclerView);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, mActivity);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.d("onLoadMore", "start");
                loadMore();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Book book = bookList.get(position);
                selectedBookId = book.id;
                adapter.notifyDataSetChanged();
            }
        });
        bookAdapter.bindToRecyclerView(recyclerView);

        // Refresh is off, so the first batch comes only from the direct refresh() call below and
        // from the retry hints.
        smartRefreshLayout.setEnableRefresh(false);
        refresh();

        // root.getHeight() is read when the runnable runs 50 ms later, so the animation starts one
        // full root height below its final place and ends at 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(root, "translationY", new float[]{root.getHeight(), 0});
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // root becomes visible only once the animation has begun from its offset
                        // start position.
                        root.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        }, 50);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.te_anim_dialog_exit);
    }

    private void refresh() {
        showLoading("", STYLE_TRANSPARENT);
        // Passes 0 in the fourth argument, the slot that loadMore fills with the current list
        // size, so this request starts from the beginning.
        networkManager.getQuestionBank(null, PAGE_SIZE, null, 0, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                hideLoading();
                bookList.clear();
                bookList.addAll(response.books);
                bookAdapter.notifyDataSetChanged();
                // Unlike loadMore, this checks only whether a full first batch came back: 20 books
                // of a PAGE_SIZE of 20 leaves load-more on, and 13 turns it off.
                smartRefreshLayout.setEnableLoadMore(bookList.size() >= PAGE_SIZE);

                // An empty result shows a hint whose tap hides it and calls refresh again.
                if (bookList.isEmpty()) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_string_id702), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            refresh();
                        }
                    });
                }
                // The create-book action is shown only after a successful load.
                getRightTextView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                // The no-network hint and the hidden create-book action appear only when nothing
                // is listed yet; rows that are already loaded stay on screen.
                if (bookList.isEmpty()) {
                    getRightTextView().setVisibility(View.GONE);
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            refresh();
                        }
                    });
                }
            }
        });
    }

    private void loadMore() {
        // Offset-based paging: with 20 books held, the request starts at 20. A book inserted by
        // the create action also counts toward this size.
        networkManager.getQuestionBank(null, PAGE_SIZE, null, bookList.size(), new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                bookList.addAll(response.books);
                bookAdapter.notifyDataSetChanged();
                smartRefreshLayout.finishLoadMore(true);
                // Load-more stays on only while fewer books are held than the server's reported
                // total.
                smartRefreshLayout.setEnableLoadMore(bookList.size() < response.totalCount);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                smartRefreshLayout.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }
}
