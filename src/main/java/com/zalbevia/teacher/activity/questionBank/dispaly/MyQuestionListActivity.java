/*
 * Shows the teacher's question-bank books as a paged list with pull-to-refresh and load-more, and
 * lets the user create, rename, delete and reorder them. The shared `data` list backs the adapter:
 * `refresh` replaces it from offset 0, `loadMore` appends using the current size as the offset,
 * and the event handlers and edit callbacks change it in place. A three-valued `state` (origin,
 * delete, sort-move) sets the adapter's mode and decides what the bottom button does. Each
 * transition method changes only `state` and the adapter, so it must be followed by
 * `changeViewByState` to update the controls. Creating a book posts a `BookUpdateEvent`, and the
 * subscriber here inserts that book into the list.
 */
package com.zalbevia.teacher.activity.questionBank.dispaly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.questionBank.search.BookSearchActivity;
import com.zalbevia.teacher.activity.questionBank.system.SystemQuestionBankActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ConfirmTextDialog;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The adapter receives this activity as its swipe listener, so per-row delete and rename arrive
 * through `onDel` and `onEdit` with an adapter position.
 */
public class MyQuestionListActivity extends BaseActivity implements onSwipeListener {
    public static void Start(Context context) {
        Intent it = new Intent(context, MyQuestionListActivity.class);
        context.startActivity(it);
    }

    /**
     * Passed as the book type to both `createBook` and `updateBook`.
     */
    public static final byte TYPE_TEACHER_QUESTION_BANK = 14;
    /**
     * Page length for both `refresh` and `loadMore`. After a refresh it is also the threshold that
     * decides whether load-more is enabled.
     */
    private final static int PAGE_SIZE = 15;

    /**
     * Ids sent in a delete request. Bulk delete replaces it with the adapter's selection list, and
     * a single-row delete clears it and adds one id.
     */
    private List<Integer> deleteList;
    /**
     * Rebuilt from the current order of `data` each time a sort is saved.
     */
    private List<Integer> bookIds;

    private SmartRefreshLayout questionListSrl;
    private RecyclerView questionListRv;
    private View CreateQuestionUnit;
    private View deleteContainer;
    private TextView cancel;
    private TextView delete;
    private View search;
    private TextView selectTotal;
    private ImageView operationSet;
    private PopupWindow mPopupWindow;
    private FullDelDemoAdapter fullDelDemoAdapter;
    /**
     * The adapter is built over this same list instance, so every change to it is followed by a
     * `notifyDataSetChanged` call.
     */
    private List<Book> data;

    /**
     * The same values are passed to the adapter's `setState`, so the list rows and the bottom
     * controls use one numbering.
     */
    static final int origin_state = 0, delete_state = 1, sort_move_state = 2;

    private int state = origin_state;

    /**
     * Handles a newly created book. When the list already has entries, the book is inserted
     * locally with no reload.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookUpdateEvent event) {
        // Example: editable flags [false, false, true] give insertIndex 1, because the loop stops
        // at the first non-editable entry (i = 0). An empty list is reloaded instead, which also
        // clears the empty-state hint.
        if (data.size() != 0) {
            // insert the new book right after the first non-editable entry
            int insertIndex = 0;
            for (int i = 0; i < data.size(); i += 1) {
                // The new book goes after the first non-editable entry, or at the top when every
                // entry is editable.
                if (!data.get(i).editable) {
                    insertIndex = i + 1;
                    break;
                }
            }
            data.add(insertIndex, event.book);
            fullDelDemoAdapter.notifyDataSetChanged();
        } else {
            hideHintView();
            refresh(true);
        }
    }


    /**
     * Reloads the whole first page under a loading overlay.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.LessonAddSuccessEvent event) {
        hideHintView();
        showLoading("", STYLE_TRANSPARENT);
        refresh(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_myquestionlist);
        data = new ArrayList<>();
        bookIds = new ArrayList<>();
        deleteList = new ArrayList<>();
        // Created once but attached to the RecyclerView only in sort mode, which keeps dragging
        // off in the other modes.
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallBack());
        initView();
        // The first load uses the overlay, not the pull header.
        refresh(true);
    }

    public void initView() {
        CreateQuestionUnit = findViewById(R.id.goto_tiku);
        questionListRv = findViewById(R.id.my_question_list);
        questionListSrl = findViewById(R.id.question_list_srl);
        deleteContainer = findViewById(R.id.question_delete_container);
        cancel = findViewById(R.id.unit_cancel_btn);
        delete = findViewById(R.id.unit_delete_btn);
        selectTotal = findViewById(R.id.select_total_text);
        search = findViewById(R.id.aqs_search);
        // The adapter shares `data` and calls back into `onDel` and `onEdit`.
        fullDelDemoAdapter = new FullDelDemoAdapter(R.layout.te_item_question_item, mActivity, data, this);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(questionListSrl, mActivity);
        questionListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Adds a 1-pixel gap below every row as a separator.
        questionListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
        questionListRv.setAdapter(fullDelDemoAdapter);
        operationSet = findViewById(R.id.operation_set);
        operationSet.setImageResource(R.drawable.btn_more);
        //set上下拉刷新
        questionListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        //set功能弹出
        operationSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupView(operationSet);
            }
        });

        //set进入题库
        CreateQuestionUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemQuestionBankActivity.Start(mActivity);
            }
        });
        //set取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            // Leaves either edit mode and reloads from the server. This discards any local drag
            // order or selection that was not saved.
            @Override
            public void onClick(View v) {
                changeToOrigin();
                refresh(true);
            }
        });
        //set删除按钮
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both edit modes, and its action depends on `state`. In origin
                // mode its container is hidden.
                if (state == delete_state) {
                    // With an empty selection only a toast is shown and no request is sent.
                    deleteList = fullDelDemoAdapter.getSelectList();
                    if (deleteList.size() == 0) {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id659));
                    } else {
                        showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id660), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading(null, STYLE_TRANSPARENT);
                                // Reads the adapter's selection again at confirm time.
                                networkManager.deleteBooks(fullDelDemoAdapter.getSelectList(), new RequestListener<BaseResponse>() {
                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        hideLoading();
                                        // Returns to origin before `changeViewByState` so the
                                        // controls match the new state. The reload then drops the
                                        // deleted books.
                                        changeDeleteToOrigin();
                                        changeViewByState(state);
                                        refresh(true);
                                    }

                                    @Override
                                    public void onFailure(BaseException bex, Throwable e) {
                                        hideLoading();
                                        networkManager.handleNetworkFailure(bex, e);
                                    }
                                });
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }
                // Sends the id of every entry in `data`, non-editable ones included, in the
                // current on-screen order. No overlay is shown, and on failure the screen stays in
                // sort mode.
                if (state == sort_move_state) {
                    bookIds.clear();
                    for (int i = 0; i < data.size(); i += 1) {
                        bookIds.add(data.get(i).id);
                    }
                    networkManager.sortBook(bookIds, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            changeMoveToOrigin();
                            changeViewByState(state);
                            refresh(true);
                        }

                        @Override
                        public void onFailure(BaseException bex, Throwable e) {
                            networkManager.handleNetworkFailure(bex, e);
                        }
                    });
                }
            }
        });
        //set搜索功能
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToOrigin();
                BookSearchActivity.Start(mActivity, (byte) 2);
            }
        });
        // Starts in origin, which hides the cancel button and the bottom container.
        changeViewByState(state);
        addBackBtn();
    }


    //加载更多
    private void loadMore() {
        // The current list size is the offset. With 30 books loaded, the next request asks for 15
        // items starting at 30.
        networkManager.getQuestionBank("", PAGE_SIZE, null, data.size(), new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                questionListSrl.finishLoadMore(0);
                data.addAll(response.books);
                fullDelDemoAdapter.notifyDataSetChanged();
                // Load-more turns off once the list reaches the server total. With totalCount 40,
                // pages end at 15, 30 and 40, and only the last one disables it.
                questionListSrl.setEnableLoadMore(data.size() >= response.totalCount ? false : true);
            }

            @Override
            public void onFailure(BaseException bex, Throwable e) {
                questionListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(bex, e);
            }
        });
    }


    //刷新
    private void refresh(final boolean isShowLoading) {
        if (isShowLoading) {
            showLoading("", STYLE_TRANSPARENT);
        }
        networkManager.getQuestionBank("", PAGE_SIZE, null, 0, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                if (isShowLoading) {
                    hideLoading();
                } else {
                    questionListSrl.finishRefresh(0, true);
                }
                data.clear();
                data.addAll(response.books);
                fullDelDemoAdapter.notifyDataSetChanged();
                // An empty result shows a hint whose tap opens the system question bank.
                if (data.isEmpty()) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_string_id661), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemQuestionBankActivity.Start(mActivity);
                        }
                    });
                } else {
                    questionListRv.smoothScrollToPosition(0);
                    hideHintView();
                }
                // Unlike `loadMore`, this ignores totalCount. A full first page of 15 enables
                // load-more and 14 books disable it. With exactly 15 in total, the next load-more
                // returns nothing and then disables it.
                questionListSrl.setEnableLoadMore(data.size() >= PAGE_SIZE ? true : false);
                operationSet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseException bex, Throwable e) {
                if (isShowLoading) {
                    hideLoading();
                } else {
                    questionListSrl.finishRefresh(0, false);
                }
                networkManager.handleNetworkFailure(bex, e);
                // On failure an existing list is kept as it was. Only an empty list hides the menu
                // and shows a retry hint, which reloads with the overlay.
                if (data.isEmpty()) {
                    operationSet.setVisibility(View.GONE);
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            refresh(true);
                        }
                    });
                }

            }
        });
    }

    //设置底部按钮选择数目改变
    public void updateTotalTextView() {
        // Fills the selection-count text with the adapter's number of selected rows.
        String totalText = String.format(Utils.getApp().getString(R.string.te_string_id388), fullDelDemoAdapter.getNumSelect());
        selectTotal.setText(totalText);
    }

    //改变状态
    public void changeViewByState(int thisstate) {
        if (thisstate == delete_state) {
            operationSet.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            deleteContainer.setVisibility(View.VISIBLE);
            delete.setText(Utils.getApp().getString(R.string.te_string_id664));
            selectTotal.setVisibility(View.VISIBLE);
            CreateQuestionUnit.setVisibility(View.GONE);
            questionListSrl.setEnableRefresh(false);
            updateTotalTextView();
        }
        if (thisstate == sort_move_state) {
            operationSet.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            deleteContainer.setVisibility(View.VISIBLE);
            delete.setText(Utils.getApp().getString(R.string.te_string_id192));
            selectTotal.setVisibility(View.GONE);
            questionListSrl.setEnableRefresh(false);
            CreateQuestionUnit.setVisibility(View.GONE);
        }
        if (thisstate == origin_state) {
            operationSet.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            deleteContainer.setVisibility(View.GONE);
            CreateQuestionUnit.setVisibility(View.VISIBLE);
            questionListSrl.setEnableRefresh(true);
        }
    }

    /**
     * From origin, the else branch calls `changeDeleteToOrigin`, whose guard makes it do nothing,
     * so this only re-syncs the views.
     */
    public void changeToOrigin() {
        if (state == sort_move_state) {
            changeMoveToOrigin();
        } else {
            changeDeleteToOrigin();
        }
        changeViewByState(state);
    }

    /**
     * Each transition method acts only from its expected source state and otherwise does nothing.
     * Passing null detaches the drag helper.
     */
    public void changeMoveToOrigin() {
        if (state == sort_move_state) {
            state = origin_state;
            itemTouchHelper.attachToRecyclerView(null);
            fullDelDemoAdapter.setState(origin_state);
            fullDelDemoAdapter.notifyDataSetChanged();
        }
    }

    public void changeDeleteToOrigin() {
        if (state == delete_state) {
            state = origin_state;
            fullDelDemoAdapter.setState(origin_state);
            fullDelDemoAdapter.notifyDataSetChanged();
        }
    }

    public void changeOriginToMove() {
        if (state == origin_state) {
            state = sort_move_state;
            itemTouchHelper.attachToRecyclerView(questionListRv);
            fullDelDemoAdapter.setState(sort_move_state);
            fullDelDemoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears any earlier selection so the count starts at zero.
     */
    public void changeOriginToDelete() {
        if (state == origin_state) {
            state = delete_state;
            fullDelDemoAdapter.setState(delete_state);
            fullDelDemoAdapter.emptySelectList();
            fullDelDemoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early unless the activity is running, so no popup is shown for an activity that is
     * not active. The three entries create a book, enter delete mode and enter sort mode.
     */
    private void showPopupView(View v) {
        if (activityState != ActivityState.RUN) return;
        View popupView = getLayoutInflater().inflate(R.layout.te_popupwindow_handlehw, null);
        TextView popupFirst = popupView.findViewById(R.id.popup_first);
        TextView popupSecond = popupView.findViewById(R.id.popup_second);
        TextView popupThree = popupView.findViewById(R.id.popup_three);
        popupThree.setVisibility(View.VISIBLE);
        popupFirst.setText(Utils.getApp().getString(R.string.te_string_id666));
        popupSecond.setText(Utils.getApp().getString(R.string.te_string_id624));
        popupThree.setText(Utils.getApp().getString(R.string.te_string_id668));
        popupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Bundle args = new Bundle();
                args.putString("ARG_TITLE", Utils.getApp().getString(R.string.te_string_id666));
                args.putString("ARG_HINT_TEXT", Utils.getApp().getString(R.string.te_string_id670));
                args.putInt("ARG_MAX_LENGTH", 40);
                ConfirmTextDialog.showDialog(getSupportFragmentManager(), args).setOnConfirmListener(new ConfirmTextDialog.OnConfirmListener() {
                    @Override
                    public void onInput(String input) {
                        // Rejects an empty name. It also rejects a name that exactly equals the
                        // `info` of a loaded book, case-sensitive.
                        if ("".equals(input)) {
                            ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id671));
                            return;
                        }
                        for (int i = 0; i < data.size(); i += 1) {
                            if (data.get(i).info.equals(input)) {
                                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id672));
                                return;
                            }
                        }
                        showLoading(null, STYLE_TRANSPARENT);
                        networkManager.createBook(TYPE_TEACHER_QUESTION_BANK, input, new RequestListener<BookDetailResponse>() {
                            @Override
                            public void onSuccess(BookDetailResponse response) {
                                hideLoading();
                                EventConsts.BookUpdateEvent event = new EventConsts.BookUpdateEvent();
                                event.book = response.book;
                                // Does not touch `data` directly. The posted event reaches the
                                // `BookUpdateEvent` subscriber, which inserts the book.
                                EventManager.GetInstance().post(event);
                            }

                            @Override
                            public void onFailure(BaseException bex, Throwable e) {
                                hideLoading();
                                networkManager.handleNetworkFailure(bex, e);
                            }
                        });
                    }

                    @Override
                    public void onConfirm(int which) {

                    }
                });
            }
        });
        popupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                changeOriginToDelete();
                changeViewByState(state);
            }
        });
        popupThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                changeOriginToMove();
                changeViewByState(state);
            }
        });
        // The popup is 135×169 dp and focusable.
        mPopupWindow = new PopupWindow(popupView, ViewUtils.dp2px(getApplicationContext(), 135), ViewUtils.dp2px(getApplicationContext(), 169), true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Gives the popup a background drawable, which dismissal by an outside touch relies on.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.showAsDropDown(v, 0, ViewUtils.dp2px(getApplicationContext(), 0));
    }

    @Override
    public void onDel(int pos) {
        showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id660), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteList.clear();
                deleteList.add(data.get(pos).id);
                showLoading(null, STYLE_TRANSPARENT);
                networkManager.deleteBooks(deleteList, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        data.remove(pos);
                        fullDelDemoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseException bex, Throwable e) {
                        hideLoading();
                        networkManager.handleNetworkFailure(bex, e);
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onEdit(int pos) {
        Bundle args = new Bundle();
        args.putString("ARG_TITLE", Utils.getApp().getString(R.string.te_string_id674));
        args.putString("ARG_HINT_TEXT", "");
        args.putInt("ARG_MAX_LENGTH", 40);
        args.putString("INIT_EDITCON", data.get(pos).info);
        ConfirmTextDialog.showDialog(getSupportFragmentManager(), args).setOnConfirmListener(new ConfirmTextDialog.OnConfirmListener() {
            @Override
            public void onInput(String input) {
                showLoading(null, STYLE_TRANSPARENT);
                networkManager.updateBook(data.get(pos).id, input, TYPE_TEACHER_QUESTION_BANK, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        data.get(pos).info = input;
                        fullDelDemoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseException bex, Throwable e) {
                        hideLoading();
                        networkManager.handleNetworkFailure(bex, e);
                    }
                });
            }

            @Override
            public void onConfirm(int which) {

            }
        });
    }

    /**
     * Drag-only callback: swipe flags are 0. Vertical dragging is allowed only when there are at
     * least two entries.
     */
    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = data.size() > 1 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();//得到拖动ViewHolder的position
            if (!data.get(fromPosition).editable) {
                return false;
            }
            int toPosition = target.getAdapterPosition();
            if (!data.get(toPosition).editable) {
                return false;
            }
            if (fullDelDemoAdapter != null) {
                fullDelDemoAdapter.onMove(fromPosition, toPosition);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Created in `onCreate` before `initView`, so every state transition can use it.
     */
    private ItemTouchHelper itemTouchHelper;
}
