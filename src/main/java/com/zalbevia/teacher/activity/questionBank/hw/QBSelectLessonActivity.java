/*
 * Lists the lessons of one book that hold questions and lets the teacher tick any of them. The
 * book arrives as JSON in the launch intent. onCreate parses it, wires the list, the bottom count
 * and the two buttons, then loads the book detail. lessonList is shared with the adapter, and each
 * lesson's isChecked flag is the selection state that the count and goNext read back through the
 * adapter. Both buttons pass the checked lessons to QBPreviewManager and differ only in the
 * purePublish flag.
 */
package com.zalbevia.teacher.activity.questionBank.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.questionBank.QBPreviewManager;
import com.zalbevia.teacher.adapter.qb.QBSelectLessonAdapter;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.Lesson;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of publishing a question-bank exercise: the lessons of the chosen book, each with
 * a check box. The bottom bar counts the checked lessons and their questions; "preview" opens the
 * exercise preview and "publish" goes straight to the publish screen, both with the checked
 * lessons.
 */
public class QBSelectLessonActivity extends BaseActivity {

    private static final String INTENT_BOOK = "INTENT_BOOK";

    private Book book;
    private final List<Lesson> lessonList = new ArrayList<>();
    private QBSelectLessonAdapter adapter;
    private TextView selectCountTv;

    /**
     * The book travels as a JSON string and onCreate parses it back into Book. When that gives
     * null, the title is blank and no lessons are requested.
     */
    public static void Start(Context context, Book book) {
        Intent intent = new Intent(context, QBSelectLessonActivity.class);
        intent.putExtra(INTENT_BOOK, DataUtils.Obj2JsonStr(book));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_qbselect_lesson);
        book = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_BOOK), Book.class);

        setTitle(book != null ? book.info : "");
        addBackBtn();

        selectCountTv = findViewById(R.id.aqsl_select_count_tv);
        RecyclerView lessonListRv = findViewById(R.id.aqsl_lesson_list_rv);
        lessonListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new QBSelectLessonAdapter(R.layout.te_item_qbselect_lesson, lessonList);
        lessonListRv.setAdapter(adapter);
        // The tap flips the flag on the shared Lesson object itself, so the adapter's checked ids
        // and question count change with it. Only that one row is redrawn, and the bar is
        // recounted after every tap.
        adapter.setOnItemClickListener((a, view, position) -> {
            Lesson lesson = lessonList.get(position);
            lesson.isChecked = !lesson.isChecked;
            adapter.notifyItemChanged(position);
            updateSelectCount();
        });

        findViewById(R.id.aqsl_preview_btn).setOnClickListener(v -> goNext(false));
        findViewById(R.id.aqsl_publish_btn).setOnClickListener(v -> goNext(true));

        // Called before the lessons arrive so the bar has its text from the start, whatever the
        // request later does.
        updateSelectCount();
        getLessons();
    }

    private void getLessons() {
        if (book == null) {
            return;
        }
        showLoading(null);
        networkManager.getBookDetailV2(book.id, new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                hideLoading();
                // The list is rebuilt from scratch on every reply, and each kept lesson is
                // unchecked so no earlier selection survives. For example, lessons with question
                // counts 3, 0 and 5 give two rows, both unchecked.
                lessonList.clear();
                if (response.book != null && response.book.lessons != null) {
                    for (Lesson lesson : response.book.lessons) {
                        // only lessons that hold questions can be published
                        if (lesson.qbQuestionCount > 0) {
                            lesson.isChecked = false;
                            lessonList.add(lesson);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelectCount();
                // Also reached when the reply has no book or no lessons.
                if (lessonList.isEmpty()) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_qb_no_lesson), null);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    private void updateSelectCount() {
        selectCountTv.setText(Utils.getApp().getString(R.string.te_qb_select_lesson_count,
                adapter.getCheckedLessonIds().size(), adapter.getCheckQuestionCount()));
    }

    private void goNext(boolean purePublish) {
        // With nothing checked, a message is shown and no screen is opened.
        ArrayList<Integer> lessonIds = adapter.getCheckedLessonIds();
        if (lessonIds.isEmpty()) {
            showText(Utils.getApp().getString(R.string.te_string_id659));
            return;
        }
        QBPreviewManager.preview(mActivity, lessonIds, adapter.getCheckedLessonList(), book, purePublish);
    }
}
