/*
 * Loads one lesson by id and lists its modules under a collapsing app bar, with a compact header
 * that appears once the bar is mostly collapsed. Each module row has an action button whose label
 * and colour depend on the module's type and status. Tapping the button publishes a module whose
 * status is 1 and then reloads through getData; any other status, and any row tap when the status
 * is not 1, follows the module's deep link.
 */
package com.zalbevia.teacher.activity.hw.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseLessonInfoResponse;
import com.zalbevia.teacher.response.vo.LessonModuleBrief;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.ArrayList;
import java.util.List;

public class CourseLessonDetailActivity extends BaseActivity {

    final String TAG = getClass().getSimpleName();
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    View headerLayout;
    /**
     * AppBarLayout offsets run from 0 down to negative values as the bar collapses. The header
     * shows at -49dp or lower; for example, -60dp shows it and -20dp hides it.
     */
    int maxScrollHeight = -ConvertUtils.dp2px(49f);

    static final String INTENT_LESSON_ID = "INTENT_LESSON_ID";
    long lessonId;
    /**
     * Declared before the adapter field, and instance initialisers run in source order, so the
     * adapter is built over this list rather than null.
     */
    List<LessonModuleBrief> lessonModuleBriefList = new ArrayList<>();

    public static void start(Context from, long lessonId) {
        Intent intent = new Intent(from, CourseLessonDetailActivity.class);
        intent.putExtra(INTENT_LESSON_ID, lessonId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.te_activity_course_lesson_detail);

        initData();

        initView();

        getData();
    }

    private void initData() {
        lessonId = getIntent().getLongExtra(INTENT_LESSON_ID, 0);
    }

    private void initView() {
        recyclerView = findViewById(R.id.acd_recyclerView);
        appBarLayout = findViewById(R.id.acd_appbar_layout);
        headerLayout = findViewById(R.id.header);

        addBackBtn();
        findViewById(R.id.acd_back_btn).setOnClickListener(v -> finish());

        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            Log.d(TAG, "OnOffsetChanged: " + verticalOffset);
            headerLayout.setVisibility(verticalOffset <= maxScrollHeight ? View.VISIBLE : View.GONE);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The first row is pulled 7dp upward through a negative top offset, the last row gets 16dp
        // of bottom space, and every row gets 8dp on each side.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int index = parent.getChildAdapterPosition(view);
                // getAdapter is non-null here because the adapter is bound to this RecyclerView
                // later in initView, before any rows are laid out.
                int totalCount = parent.getAdapter().getItemCount();

                if (index == 0) {
                    outRect.top = ConvertUtils.dp2px(-7f);
                }
                if (index == totalCount - 1) {
                    outRect.bottom = ConvertUtils.dp2px(16f);
                }
                outRect.left = outRect.right = ConvertUtils.dp2px(8f);
            }
        });
        adapter.bindToRecyclerView(recyclerView);
        // Row taps follow the deep link only when the status is not 1; modules with status 1 are
        // published through the row's button instead.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            LessonModuleBrief lessonModuleBrief = lessonModuleBriefList.get(position);
            if (lessonModuleBrief.status != 1) {
                GlobalNavigationActivity.routeByLinkUrl(mActivity, lessonModuleBrief.deepLinkUrl);
            }
        });
    }

    /**
     * Used for the first load, for the retry hint and after each successful publish. It sets the
     * lesson title in both the toolbar and the header text, then refills the shared module list in
     * place.
     */
    private void getData() {
        showLoading(null);

        networkManager.getCourseLessonInfo(lessonId, new RequestListener<CourseLessonInfoResponse>() {
            @Override
            public void onSuccess(CourseLessonInfoResponse courseLessonInfoResponse) {
                hideLoading();

                setTitle(courseLessonInfoResponse.lesson.title);
                TextView titleTv = findViewById(R.id.acd_lesson_title_tv);
                titleTv.setText(courseLessonInfoResponse.lesson.title);

                lessonModuleBriefList.clear();
                lessonModuleBriefList.addAll(courseLessonInfoResponse.lesson.lessonModuleList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
                hideLoading();

                // The retry hides the hint before refetching, so repeated failures do not stack
                // hint views.
                showHintView(R.drawable.bg_nonenet, v -> {
                    hideHintView();
                    getData();
                });
            }
        });
    }

    BaseQuickAdapter<LessonModuleBrief, BaseViewHolder> adapter = new BaseQuickAdapter<LessonModuleBrief, BaseViewHolder>(R.layout.te_item_course_detail, lessonModuleBriefList) {
        @Override
        protected void convert(BaseViewHolder helper, LessonModuleBrief item) {
            ImageView imageView = (ImageView) helper.getView(R.id.icd_image_view);
            ImageManager.GetInstance().displayLocalImageWithDefault(mActivity, item.iconUrl, imageView, R.drawable.ic_runknown2);
            helper.setText(R.id.icd_title_tv, item.title);

            TERoundTextView textView = (TERoundTextView) helper.getView(R.id.icd_round_tv);
            // The item is stored as the button's tag so that the one shared publishListener knows
            // which module was tapped.
            textView.setTag(item);
            textView.setOnClickListener(publishListener);
            // For type 1 the button is always visible with white text. Status 1 shows publish in
            // orange, statuses 2 and 5 show their labels in a lighter orange, and status 9 shows
            // finished as grey text on white.
            if (item.type == 1){
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.WHITE);
                if (item.status == 1) {
                    textView.setSolidColor(Color.parseColor("#FF8810"));
                    textView.setText(Utils.getApp().getString(R.string.te_publish));
                } else if (item.status == 2) {
                    textView.setSolidColor(Color.parseColor("#FFB234"));
                    textView.setText(Utils.getApp().getString(R.string.te_urge));
                } else if (item.status == 5) {
                    textView.setSolidColor(Color.parseColor("#FFB234"));
                    textView.setText(Utils.getApp().getString(R.string.te_string_id810));
                } else if (item.status == 9) {
                    textView.setSolidColor(Color.parseColor("#FFFFFF"));
                    textView.setTextColor(Color.parseColor("#BFBFBF"));
                    textView.setText(Utils.getApp().getString(R.string.te_all_finished));
                }
            } else if (item.type == 2) {
                textView.setTextColor(Color.WHITE);
                if (item.status == 1) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setSolidColor(Color.parseColor("#FF8810"));
                    textView.setText(Utils.getApp().getString(R.string.te_publish));
                } else if (item.status == 2) {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    /**
     * Status 1 publishes and then reloads the lesson so that the button reflects the new status.
     * Any other status follows the deep link, for example a type 1 module with status 2.
     */
    View.OnClickListener publishListener = v -> {
        LessonModuleBrief item = (LessonModuleBrief)v.getTag();
        if (item.status == 1) {
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.publishLessonModule(item.id, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse o) {
                    hideLoading();
                    // The list is refetched rather than patched locally, so the new status comes
                    // from the server.
                    getData();
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    networkManager.handleNetworkFailure(e, t);
                }
            });
        } else {
            GlobalNavigationActivity.routeByLinkUrl(v.getContext(), item.deepLinkUrl);
        }
    };
}
