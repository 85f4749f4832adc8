/*
 * Shows the lessons of one book as a checklist so a teacher can pick units and preview their
 * questions. Start puts the book into the intent as JSON, and onCreate reads it back, builds the
 * views and loads the book's lessons by id from the network into a list that the activity and the
 * adapter share. Tapping a row toggles its lesson id in the adapter's selection and adds or
 * subtracts that lesson's question count from a running total shown at the bottom. The preview
 * button gathers the selected lessons and hands them to QBPreviewManager.
 */
package com.zalbevia.teacher.activity.questionBank.dispaly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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
import com.zalbevia.teacher.activity.questionBank.QBPreviewManager;
import com.zalbevia.teacher.activity.questionBank.system.SystemQuestionBankActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 同步题库预览
 */
public class UnitQuestionListActivity extends BaseActivity {
    /**
     * Extra key under which Start stores the book as a JSON string and onCreate reads it back.
     */
    private static final String INTENT_BOOK = "INTENT_BOOK";

    /**
     * The book is turned into a JSON string, so the receiving side must parse it back with
     * DataUtils.JsonStr2Obj into the same Book class.
     */
    public static void Start(Context context, Book book) {
        Intent intent = new Intent(context, UnitQuestionListActivity.class);
        intent.putExtra(INTENT_BOOK, DataUtils.Obj2JsonStr(book));
        context.startActivity(intent);
    }

    private SmartRefreshLayout unitquestionListSrl;
    private RecyclerView unitquestionListRv;
    private UnitQuestionlistViewAdapter unitquestionListAdapter;
    private TextView unitquestionPreviewBtn;
    private TextView selectTotal;
    private View previewContainer;

    private Book book;
    private List<Lesson> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_questionlist_preview);
        // The book must be parsed before initView and refresh, because the title uses book.info
        // and the request uses book.id.
        book = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_BOOK), Book.class);
        // The same list object is handed to the adapter in initView, so refresh can clear and
        // refill it and then only needs notifyDataSetChanged.
        data = new ArrayList<>();
        initView();
        // The loading view is hidden again in both the success and the failure callbacks of
        // refresh.
        showLoading("",STYLE_TRANSPARENT);
        refresh();
    }

    public void initView() {
        addBackBtn();
        setTitle(book.info);
        previewContainer = findViewById(R.id.question_preview_container);
        unitquestionListRv = (RecyclerView) findViewById(R.id.unit_my_question_list);
        unitquestionListSrl = (SmartRefreshLayout) findViewById(R.id.unit_question_list_srl);
        unitquestionPreviewBtn = (TextView) findViewById(R.id.unitquestion_preview_btn);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(unitquestionListSrl, mActivity);

        unitquestionListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        this.unitquestionListAdapter = new UnitQuestionlistViewAdapter(R.layout.te_item_unitquestionlist, mActivity, data);
        unitquestionListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a one-pixel gap under each row, which acts as the divider between
                // lessons.
                outRect.set(0, 0, 0, 1);
            }
        });
        unitquestionListRv.setAdapter(unitquestionListAdapter);
        this.selectTotal = (TextView) findViewById(R.id.unitselect_total_text);
        // Both callbacks are empty; pull-to-refresh and load-more are switched off at the end of
        // initView, so these never run in practice.
        unitquestionListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        unitquestionPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected a hint string is shown and no preview is opened.
                if (unitquestionListAdapter.seleted.isEmpty()) {
                    showText(Utils.getApp().getString(R.string.te_string_id659));
                    return;
                }

                // Walks data rather than the selection, so lessonList keeps display order, not tap
                // order; ids in seleted with no matching lesson are simply skipped.
                List<Lesson> lessonList = new ArrayList<>();
                Iterator<Lesson> iterator = data.iterator();
                while (iterator.hasNext()) {
                    Lesson lesson = iterator.next();
                    if (unitquestionListAdapter.seleted.contains(lesson.id)) {
                        lessonList.add(lesson);
                    }
                }
                QBPreviewManager.preview(mActivity, unitquestionListAdapter.seleted, lessonList, book, false);
            }
        });
        unitquestionListSrl.setEnableRefresh(false);
        unitquestionListSrl.setEnableLoadMore(false);
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Requests the book detail by id; on success the lessons in the response replace the whole
        // contents of data.
        networkManager.getBookDetailV2(book.id, new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                hideLoading();
                data.clear();
                data.addAll(response.book.lessons);
                // An empty book hides the preview bar and shows a hint whose tap opens the system
                // question bank instead.
                if (data.isEmpty()) {
                    previewContainer.setVisibility(View.GONE);
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_string_id661), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进入系统题库
                            SystemQuestionBankActivity.Start(mActivity);
                        }
                    });
                } else {
                    previewContainer.setVisibility(View.VISIBLE);
                    hideHintView();
                }
                unitquestionListAdapter.notifyDataSetChanged();
                unitquestionListSrl.setEnableLoadMore(false);
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, t);
                // The retry hint appears only when no lessons are loaded yet; tapping it shows
                // loading again and calls refresh once more.
                if (data.isEmpty()) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            showLoading("",STYLE_TRANSPARENT);
                            refresh();
                        }
                    });
                }
            }
        });
    }


    /*
    适配器
     */

    public class UnitQuestionlistViewAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {
        /**
         * Running sum of qbQuestionCount over the selected lessons, updated on each tap rather
         * than recomputed.
         */
        private int count = 0;
        /**
         * Selected lesson ids in tap order; the activity reads this list directly for the preview
         * button.
         */
        private List<Integer> seleted;

        public UnitQuestionlistViewAdapter(int layoutResId, Context mContent, List<Lesson> data) {
            super(layoutResId, data);
            mContext = mContent;
            seleted = new ArrayList<>();
        }

        @Override
        protected void convert(BaseViewHolder helper, Lesson item) {
            TextView itemQuestionname = (TextView) helper.getView(R.id.item_questionname_textview);
            CheckBox itemCheckBox = (CheckBox) helper.getView(R.id.item_preview_question_checkbox);
            View previewView = helper.getView(R.id.item_question_preview);
            itemQuestionname.setText(item.info);
            // The checkbox state is derived from seleted on every bind, so recycled rows never
            // keep another lesson's check mark.
            itemCheckBox.setChecked(IsChecked(item.id));
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: lessons with 5 and 3 questions selected give count 8; tapping the
                    // first again subtracts 5 and leaves 3.
                    if (IsChecked(item.id)) {
                        count -= item.qbQuestionCount;
                        removeSelect(item.id);
                    } else {
                        count += item.qbQuestionCount;
                        seleted.add(item.id);
                    }
                    updateTotalTextView();
                    // Rebinds every row so convert can redraw the checkbox from the updated
                    // selection.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Linear scan of the selection; the Integer is unboxed and compared by value with
         * sectionId.
         */
        public boolean IsChecked(int sectionId) {
            for (int i = 0; i < seleted.size(); i++) {
                if (seleted.get(i) == sectionId) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes only the first match; the row click adds an id only when it is not already
         * selected, so that is the only one.
         */
        public void removeSelect(int sectionId) {
            for (int i = 0; i < seleted.size(); i++) {
                if (seleted.get(i) == sectionId) {
                    seleted.remove(i);
                    return;
                }
            }
        }

        /**
         * Returns the summed question count, not the number of selected lessons.
         */
        public int getNumSelect() {
            return count;
        }

    }

    /**
     * Fills the summed question count from the adapter into the format string resource.
     */
    public void updateTotalTextView() {
        selectTotal.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), unitquestionListAdapter.
                getNumSelect()));
    }

}
