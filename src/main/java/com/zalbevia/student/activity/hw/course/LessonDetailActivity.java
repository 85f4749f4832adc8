/*
 * Shows the modules of one lesson, fetched from the network by the lesson id that `start` puts in
 * the launch intent. `onCreate` reads the intent extras, builds the views and then loads the data,
 * in that order. `loadData` fills the shared `lessonModuleList` in place, and the adapter draws
 * each module as an icon, a title and a status button styled from its type and status. A load
 * failure shows a hint view whose click retries. A `HwUpdateEvent` also triggers a reload, and
 * tapping a module routes through its deep link.
 */
package com.zalbevia.student.activity.hw.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentLessonInfoResponse;
import com.zalbevia.student.response.vo.LessonModuleBrief;
import com.zalbevia.student.view.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LessonDetailActivity extends BaseActivity {
    final String TAG = getClass().getSimpleName();
    static final String INTENT_LESSON_ID = "INTENT_LESSON_ID";
    static final String INTENT_LESSON_TITLE = "INTENT_LESSON_TITLE";
    List<LessonModuleBrief> lessonModuleList = new ArrayList<>();
    /**
     * The adapter holds the same list instance that `loadData` clears and refills, so that list
     * must be mutated in place rather than replaced.
     */
    BaseQuickAdapter<LessonModuleBrief, BaseViewHolder> adapter = new BaseQuickAdapter<LessonModuleBrief, BaseViewHolder>(R.layout.item_lesson_detail, lessonModuleList) {
        @Override
        protected void convert(BaseViewHolder holder, LessonModuleBrief item) {
            ImageView iv = holder.getView(R.id.item_lesson_detail_ic);
            ImageManager.GetInstance().displayGlideImage(mActivity, item.iconUrl, iv, R.drawable.ic_runknown);
            holder.setText(R.id.item_lesson_detail_title, item.title);
            RoundTextView statusBtn = holder.getView(R.id.item_lesson_detail_status_btn);
            // Type 2 hides the button and type 1 shows it. For any other type, the button's
            // visibility and style are left untouched here.
            if (item.type == 2) {
                statusBtn.setVisibility(View.GONE);
            } else if (item.type == 1) {
                statusBtn.setVisibility(View.VISIBLE);
                // Status 2 gets a filled button with white text. Every other status gets a white
                // button with dark text.
                if (item.status == 2) {
                    statusBtn.setSolidColor(Color.parseColor("#FFB234"));
                    statusBtn.setTextColor(Color.WHITE);
                    statusBtn.setText(Utils.getApp().getString(R.string.st_string4));
                } else {
                    statusBtn.setSolidColor(Color.WHITE);
                    statusBtn.setTextColor(ContextCompat.getColor(mActivity, R.color.black_a));
                    statusBtn.setText(Utils.getApp().getString(R.string.st_string_id2382));
                }
            }
        }
    };

    private long lessonId;
    private String lessonTitle;

    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private View headerLayout;
    /**
     * `AppBarLayout` reports an offset of 0 when expanded and negative values while collapsing.
     * With this threshold, an offset of -60dp shows the header and -20dp hides it.
     */
    private int maxScrollHeight = -ConvertUtils.dp2px(49);

    public static void start(Context context, long lessonId, String lessonTitle) {
        Intent intent = new Intent(context, LessonDetailActivity.class);
        intent.putExtra(INTENT_LESSON_ID, lessonId);
        intent.putExtra(INTENT_LESSON_TITLE, lessonTitle);
        context.startActivity(intent);
    }
    
    /**
     * Reloads the module list whenever a homework update event arrives on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        // `initData` must run before `initView`, which uses `lessonTitle`. `initView` must run
        // before `loadData`, whose failure path uses `headerLayout`.
        initData();
        initView();
        loadData();
    }

    private void initData() {
        // A missing extra leaves `lessonId` at 0.
        lessonId = getIntent().getLongExtra(INTENT_LESSON_ID, 0);
        lessonTitle = getIntent().getStringExtra(INTENT_LESSON_TITLE);
    }

    private void loadData() {
        showLoading("", STYLE_NORMAL);
        networkManager.getCourseplanLessonInfo(lessonId, new RequestListener<StudentLessonInfoResponse>() {
            @Override
            public void onSuccess(StudentLessonInfoResponse response) {
                hideLoading();
                // The list is cleared before the new modules are added, so a reload replaces the
                // old rows instead of appending to them.
                lessonModuleList.clear();
                lessonModuleList.addAll(response.lessonModuleList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
                // The header is forced visible while the no-network hint is up. The retry click
                // hides it again, then reloads.
                headerLayout.setVisibility(View.VISIBLE);
                showHintView(R.drawable.bg_nonenet, view -> {
                    headerLayout.setVisibility(View.GONE);
                    hideHintView();
                    loadData();
                });
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.lesson_detail_recyclerView);
        appBarLayout = (AppBarLayout) findViewById(R.id.lesson_detail_appbar_layout);
        TextView titleTv = (TextView) findViewById(R.id.appbar_title_tv);
        headerLayout = findViewById(R.id.header);

        addBackBtn();
        setTitle(lessonTitle);
        titleTv.setText(lessonTitle);
        findViewById(R.id.lesson_detail_back_btn).setOnClickListener(v -> finish());
        // The cast selects the `OnOffsetChangedListener` overload, because the lambda alone would
        // be ambiguous between the listener types `addOnOffsetChangedListener` accepts.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            headerLayout.setVisibility(verticalOffset <= maxScrollHeight ? View.VISIBLE : View.GONE);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a 16dp gap below it and 16dp on each side.
                outRect.bottom = ConvertUtils.dp2px(16);
                outRect.left = outRect.right = ConvertUtils.dp2px(16);
            }
        });
        adapter.bindToRecyclerView(recyclerView);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // No header views are added to the adapter, so the click position indexes
            // `lessonModuleList` directly.
            LessonModuleBrief lessonBrief = lessonModuleList.get(position);
            GlobalNavigationActivity.routeByLinkUrl(mActivity, lessonBrief.deepLinkUrl);
        });
    }
}
