/*
 * Shows one book's lessons in a pull-to-refresh list, with a header summarizing the book. The ids
 * given to Start are read from the intent and sent with every getBookDetail request. refresh shows
 * either a loading overlay or the pull indicator, then on success rewrites the header and replaces
 * the whole list. Tapping a lesson whose courseStatus is not 1 opens a React Native page built
 * from those ids; tapping a lesson with status 1 only shows a message. A
 * SelfStudyLessonUpdateEvent reloads the list, scrolls to the named lesson and posts a
 * BookInfoUpdateEvent carrying the new book.
 */
package com.zalbevia.student.activity.self_study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.ReactNativeManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookDetailResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Lesson;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseLessonListActivity extends BaseActivity {

    public static final String PARAMS_COURSE_CLASS_COURSE_ID = "PARAMS_COURSE_CLASS_COURSE_ID";
    /**
     * The key includes its trailing space; Start and initData both use this same constant, so
     * writing and reading still match.
     */
    public static final String PARAMS_BOOK_SECTION_MENU_BOOK_ID = "PARAMS_BOOK_SECTION_MENU_BOOK_ID ";
    public static final String PARAMS_BOOK_ID = "PARAMS_BOOK_ID";
    private long courseClassCourseId;
    private long bookSectionMenuBookRelId;
    private int bookId;
    private RecyclerView lessonListRv;
    private LessonListAdapter lessonListAdapter;
    private RelativeLayout contentRl;
    private SmartRefreshLayout lessonListSrl;
    private ImageView backIv;
    /**
     * -1 means no lesson to scroll to; the update event sets it, and the next successful load
     * resets it to -1.
     */
    private long needUpdateLessonId = -1;

    public static void Start(Context context, int bookId, long courseClassCourseId, long bookSectionMenuBookRelId) {
        Intent intent = new Intent(context, CourseLessonListActivity.class);
        intent.putExtra(PARAMS_BOOK_ID, bookId);
        intent.putExtra(PARAMS_COURSE_CLASS_COURSE_ID, courseClassCourseId);
        intent.putExtra(PARAMS_BOOK_SECTION_MENU_BOOK_ID, bookSectionMenuBookRelId);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.SelfStudyLessonUpdateEvent event){
        // Stored before the reload so the success callback can look for this lesson in the new
        // list.
        needUpdateLessonId = event.lessonId;
        refresh(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lays content under a transparent status bar; initView pushes the back button down by the
        // status bar height so it stays clear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_course_lesson_list);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras default to 0, and those zeros are sent in the request as they are.
        bookId = intent.getIntExtra(PARAMS_BOOK_ID, 0);
        courseClassCourseId = intent.getLongExtra(PARAMS_COURSE_CLASS_COURSE_ID, 0);
        bookSectionMenuBookRelId = intent.getLongExtra(PARAMS_BOOK_SECTION_MENU_BOOK_ID, 0);
    }

    private void initView() {
        lessonListRv = (RecyclerView) findViewById(R.id.lesson_list_rv);
        lessonListSrl = (SmartRefreshLayout) findViewById(R.id.lesson_list_srl);
        contentRl = (RelativeLayout) findViewById(R.id.content_rl);
        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener((View v)->{
            finish();
        });
        RelativeLayout.LayoutParams backIvLayoutParams = (RelativeLayout.LayoutParams) backIv.getLayoutParams();
        backIvLayoutParams.topMargin = BarUtils.getStatusBarHeight();
        backIv.setLayoutParams(backIvLayoutParams);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(lessonListSrl, mActivity);
        // Load-more is off because each refresh replaces the whole list in one request.
        lessonListSrl.setEnableLoadMore(false);
        lessonListSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        lessonListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        lessonListAdapter = new LessonListAdapter(R.layout.item_course_lesson_list, new ArrayList<Lesson>());
        lessonListRv.setAdapter(lessonListAdapter);
        // This listener's position already excludes the header view, so it indexes getData()
        // directly.
        lessonListAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            Lesson lesson = lessonListAdapter.getData().get(position);
            // courseStatus 1 is the state the adapter draws with the lock icon; such lessons only
            // show a message.
            if (lesson.courseStatus == 1) {
                showText(Utils.getApp().getString(R.string.st_string_id589));
            } else {
                VAppParams vAppParams = new VAppParams();
                vAppParams.pageId = "page_student_selfStudy";
                vAppParams.lessonId = lesson.id;
                vAppParams.bookSectionMenuBookRelId = bookSectionMenuBookRelId;
                vAppParams.courseClassCourseId = courseClassCourseId;
                ReactNativeManager.startNewPage(mActivity, vAppParams, null);
            }
        });

        // The header holds the title, description, star and progress views that updateHeaderView
        // fills after each successful load.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_course_lesson_list, null);
        lessonListAdapter.addHeaderView(headerView);

        refresh(true);
    }

    private void updateHeaderView(Book book) {
        // Looks up views inside the adapter's header layout, so it depends on the header added in
        // initView.
        LinearLayout headerLl = lessonListAdapter.getHeaderLayout();
        TextView bookTitleTv = (TextView) headerLl.findViewById(R.id.book_title_tv);
        TextView bookDesTv = (TextView) headerLl.findViewById(R.id.book_des_tv);
        TextView starCountTv = (TextView) headerLl.findViewById(R.id.star_count_tv);
        TextView progressTv = (TextView) headerLl.findViewById(R.id.progress_tv);
        TextView sumlTv = (TextView) headerLl.findViewById(R.id.sum_tv);
        bookTitleTv.setText(book.info);
        bookDesTv.setText(book.brief);

        // Numbers are joined to strings because setText with an int would be taken as a resource
        // id. Example: lessonUnlockCount 3 and lessonCount 10 show "3" and "/10".
        starCountTv.setText("" + book.courseStar);
        progressTv.setText("" + book.lessonUnlockCount);
        sumlTv.setText("/" + book.lessonCount);
    }

    /**
     * true shows a blocking overlay (first load, update event, retry); false comes from
     * pull-to-refresh, and the indicator must then be closed with finishRefresh in both callbacks.
     */
    private void refresh(boolean isShowLoading) {
        if (isShowLoading) {
            showLoading("", STYLE_TRANSPARENT);
        }
        // Clears any earlier error hint and restores the content before the request, so a retry
        // starts from the normal layout.
        hideHintView();
        contentRl.setVisibility(View.VISIBLE);
        networkManager.getBookDetail(bookId, null, courseClassCourseId, bookSectionMenuBookRelId, new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                if (isShowLoading) {
                    hideLoading();
                }else{
                    lessonListSrl.finishRefresh(true);
                }
                updateHeaderView(response.book);
                // The adapter's own list is cleared in place and refilled, and every row is
                // rebound, so the divider on the new last row is also correct.
                lessonListAdapter.getData().clear();
                lessonListAdapter.addData(response.book.lessons);
                lessonListAdapter.notifyDataSetChanged();

                // Only the first lesson with a matching id triggers the scroll and the
                // BookInfoUpdateEvent. If no lesson matches, nothing is posted, and the id is
                // reset either way.
                if(needUpdateLessonId != -1){
                    for(int i = 0;i < lessonListAdapter.getData().size();i++){
                        Lesson lesson = lessonListAdapter.getData().get(i);
                        if(lesson.id ==  needUpdateLessonId){
                            lessonListRv.smoothScrollToPosition(i);
                            EventManager.GetInstance().post(new EventConsts.BookInfoUpdateEvent(response.book));
                            break;
                        }
                    }
                    needUpdateLessonId = -1;
                }
            }

            @Override
            public void onFailure(BaseException be, Throwable throwable) {
                if (isShowLoading) {
                    hideLoading();
                }else{
                    lessonListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(be, throwable);

                // The error hint replaces the content only when the list is empty; after an
                // earlier success the old lessons stay visible.
                if (DataUtils.isListEmpty(lessonListAdapter.getData())) {
                    contentRl.setVisibility(View.GONE);
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds one lesson row. Lessons whose courseStatus is not 1 get a dark title and a star row;
     * lessons with status 1 get a lighter title and a lock icon. Rows are recycled, so each branch
     * sets every view it changes.
     */
    public class LessonListAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {

        public LessonListAdapter(int layoutResId, @Nullable List<Lesson> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Lesson item) {
            helper.setText(R.id.item_lesson_title_tv, "" + item.info);
            if (item.courseStatus != 1) {
                helper.setTextColor(R.id.item_lesson_title_tv, ContextCompat.getColor(mContext, R.color.black_d));

                // In this adapter setGone(id, true) makes the view visible and false hides it.
                helper.setGone(R.id.item_lock_iv, false);
                helper.setGone(R.id.item_star_container_ll, true);
                LinearLayout starContainerLl = helper.getView(R.id.item_star_container_ll);
                // Sets the first courseTotalStar children of the star container, so the layout
                // must hold at least that many ImageViews. Example: courseTotalStar 3, courseStar
                // 2 gives children 0 and 1 star3 and child 2 star4.
                for (int i = 0; i < item.courseTotalStar; i++) {
                    ImageView iv = (ImageView) starContainerLl.getChildAt(i);
                    if (i < item.courseStar) {
                        iv.setImageResource(R.drawable.img_star3_191206);
                    } else {
                        iv.setImageResource(R.drawable.img_star4_191206);
                    }
                }
            } else {
                helper.setTextColor(R.id.item_lesson_title_tv, ContextCompat.getColor(mContext, R.color.black_a));

                helper.setGone(R.id.item_lock_iv, true);
                helper.setGone(R.id.item_star_container_ll, false);
            }
            // getAdapterPosition counts the header, so subtracting the header count gives the data
            // index. Example: one header and 5 lessons means adapter position 5 is index 4, the
            // last row, which hides its bottom divider.
            if (helper.getAdapterPosition() - getHeaderLayoutCount() == getData().size() - 1) {
                helper.setGone(R.id.item_bottom_diveder_view, true);
            } else {
                helper.setGone(R.id.item_bottom_diveder_view, false);
            }
        }
    }
}
