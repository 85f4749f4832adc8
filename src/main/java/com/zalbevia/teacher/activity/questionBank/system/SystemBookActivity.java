/*
 * Shows the lessons of one book, lets the teacher tick lessons, and acts on the ticked set. Start
 * puts the Book into the intent as JSON. onCreate restores it before initView and getData, and
 * getData fills lessonList, which the adapter renders directly. selectedIdList holds the ticked
 * lesson ids and is the shared state: row binding, the question-count label, preview and
 * add-to-set all read it, and a lesson-added event empties it.
 */
package com.zalbevia.teacher.activity.questionBank.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.questionBank.QBPreviewManager;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 课程详情界面
 */
public class SystemBookActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key under which Start stores the book as a JSON string and onCreate reads it
     * back.
     */
    private static final String INTENT_BOOK = "INTENT_BOOK";
    /**
     * 启动界面
     * @param mContext
     * @param book
     */
    public static void Start(Context mContext, Book book){
        Intent intent = new Intent(mContext, SystemBookActivity.class);
        intent.putExtra(INTENT_BOOK, DataUtils.Obj2JsonStr(book));
        mContext.startActivity(intent);
    }

    Book book;
    TextView selectedCountTV;
    RecyclerView recyclerView;
    /**
     * This is the same list instance the adapter was built on, so filling it and calling
     * notifyDataSetChanged is enough to show rows.
     */
    List<Lesson> lessonList = new ArrayList<>();
    /**
     * Ids of ticked lessons; no id appears twice because the click handler toggles membership
     * instead of always adding.
     */
    List<Integer> selectedIdList = new ArrayList<>();
    BaseQuickAdapter<Lesson, BaseViewHolder> lessonAdapter =
            new BaseQuickAdapter<Lesson, BaseViewHolder>(R.layout.te_item_system_book_lesson, lessonList) {
                @Override
                protected void convert(BaseViewHolder helper, Lesson item) {
                    helper.setText(R.id.isbl_title_tv,item.info);
                    View checkView = helper.getView(R.id.isbl_check_iv);
                    // The selected state drives the check icon, so rebinding a row after a toggle
                    // is what updates its look.
                    checkView.setSelected(selectedIdList.contains(item.id));
                }
            };

    /**
     * When a lesson-added event is delivered, the selection is dropped and every row is rebound,
     * so all check icons clear and the count label shows zero.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.LessonAddSuccessEvent event) {
        selectedIdList.clear();
        lessonAdapter.notifyDataSetChanged();
        updateCountTv();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_system_book);
        // Must run before initView, which reads book.info for the title, and before getData, which
        // needs book.id.
        book = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_BOOK), Book.class);
        initView();
        getData();
    }

    private void initView() {
        addBackBtn();
        setTitle(book.info);

        findViewById(R.id.asb_addBook_btn).setOnClickListener(this);
        findViewById(R.id.asb_preview_btn).setOnClickListener(this);
        findViewById(R.id.asb_addQuesSet_btn).setOnClickListener(this);

        selectedCountTV = findViewById(R.id.asb_questionCount_tv);

        recyclerView = findViewById(R.id.asb_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Toggles the clicked lesson's id, rebinds only that row, then recounts the selected
        // questions.
        lessonAdapter.setOnItemClickListener((adapter, view, position) -> {
            Lesson lesson = lessonList.get(position);
            if(selectedIdList.contains(lesson.id)){
                // The cast picks remove(Object), so the id value is removed; without it,
                // remove(int) would treat the id as a list index.
                selectedIdList.remove((Integer) lesson.id);
            }else {
                selectedIdList.add(lesson.id);
            }
            lessonAdapter.notifyItemChanged(position);
            updateCountTv();
        });
        lessonAdapter.bindToRecyclerView(recyclerView);
    }

    private void getData(){
        showLoading(null);
        hideHintView();
        // On success the lessons are appended to lessonList; on failure a no-network hint is
        // shown, and tapping it calls getData again.
        networkManager.getBookDetailV2(book.id, new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                hideLoading();
                lessonList.addAll(response.book.lessons);
                lessonAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(BaseException ex, Throwable exception) {
                hideLoading();
                networkManager.handleNetworkFailure(ex, exception);
                showHintView(R.drawable.bg_nonenet, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
            }
        });
    }

    /**
     * Sums the question counts of the selected lessons, e.g. two ticked lessons with 5 and 8
     * questions give 13; it walks lessonList, so ids not in the loaded list add nothing.
     */
    private void updateCountTv(){
        int count = 0;
        for (Lesson lesson: lessonList){
            if(selectedIdList.contains(lesson.id)){
                count+= lesson.qbQuestionCount;
            }
        }
        selectedCountTV.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.asb_addBook_btn) {
            networkManager.addBook(book.id, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    showText(Utils.getApp().getString(R.string.te_string_id322));
                    // Posts this book in a BookUpdateEvent so any subscriber can react once the
                    // server accepts the add.
                    EventConsts.BookUpdateEvent event = new EventConsts.BookUpdateEvent();
                    event.book = book;
                    EventManager.GetInstance().post(event);
                }

                @Override
                public void onFailure(BaseException ex, Throwable exception) {
                    networkManager.handleNetworkFailure(ex, exception);
                }
            });
        } else if (id == R.id.asb_preview_btn) {
            // Preview needs at least one ticked lesson; otherwise a message is shown and nothing
            // opens.
            if(selectedIdList.isEmpty()){
                showText(Utils.getApp().getString(R.string.te_string_id659));
                return;
            }
            // Collects the selected Lesson objects in lessonList order, to pass alongside the id
            // list.
            List<Lesson> selectedLession = new ArrayList<>();
            for (Lesson lesson: lessonList){
                if(selectedIdList.contains(lesson.id)){
                    selectedLession.add(lesson);
                }
            }
            QBPreviewManager.preview(mActivity, selectedIdList,selectedLession, book, false);
        } else if (id == R.id.asb_addQuesSet_btn) {
            // Same guard for adding to a question set, with its own message; only the ids are
            // passed on.
            if(selectedIdList.isEmpty()){
                showText(Utils.getApp().getString(R.string.te_string_id707));
                return;
            }
            AddLessonToBookActivity.Start(mActivity, selectedIdList);
        }
    }
}
