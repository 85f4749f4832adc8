/*
 * Shows a tabbed pager of exercise lists, one tab per label loaded in initData, under an indicator
 * bar whose paddings are derived from the screen width in dp. The right title button toggles an
 * editing mode. Entering it fetches the current page's fragment, shows its check marks, locks
 * paging and swaps the button text; leaving it reverses each step. checkHw toggles an id's mark
 * and isCheckedHw reads it, both through the shared checkHws map, which also decides whether the
 * delete button is selected. The delete button asks for confirmation, sends the ids marked true to
 * the network manager, and on success resets the editing state the same way leaving edit mode
 * does.
 */
package com.zalbevia.student.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.ExerciseListFragAdapter;
import com.zalbevia.student.fragment.ExerciseListFragment;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.ScrollableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ExerciseListActivity extends BaseActivity {

    /**
     * Screen width in dp, set in initData; initView reads it to compute the indicator paddings, so
     * initData must run first.
     */
    int width = 0;
    private ScrollableViewPager viewPager;
    private MagicIndicator indicator;
    private List<String> typeTags = new ArrayList<>();
    /**
     * Position of the selected page, kept current by the page change listener; it starts at 0 to
     * match the pager's first page.
     */
    private int index = 0;
    private ExerciseListFragAdapter exerciseListFragAdapter;
    private View deleteContainer;
    private TextView deleteBtn;
    /**
     * Mark per id. Toggling an id off stores false rather than removing it, so a non-empty map can
     * still have nothing checked; isFirstChecked is the test for any real mark.
     */
    private Map<Long, Boolean> checkHws = new HashMap<>();
    /**
     * Captured when edit mode is toggled; paging is locked while editing, so the delete callbacks
     * act on the page that was shown when editing began.
     */
    private ExerciseListFragment fragment;
    private boolean isEditing = false;

    public static void Start(Context context) {
        Intent intent = new Intent(context, ExerciseListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_list);

        // Order matters: initView reads typeTags and width, which initData fills.
        initData();
        initView();
    }

    private void initData() {
        typeTags.add(Utils.getApp().getString(R.string.st_string_id135));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id136));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id137));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id138));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id139));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = ViewUtils.px2dp(this, dm.widthPixels);
    }

    private void initView() {
        viewPager = (ScrollableViewPager) findViewById(R.id.exercise_list_viewpager);
        indicator = findViewById(R.id.exercise_list_indicator);
        deleteContainer = findViewById(R.id.exercise_delete_container);
        deleteBtn = findViewById(R.id.exercise_delete_btn);

        // StringUtils.isEmpty treats null and "" alike, so either falls back to the default title
        // string.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id140) : title);
        addBackBtn();

        getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id141));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounces rapid taps so one double tap cannot toggle edit mode twice.
                if (ViewUtils.isFastClick()) {
                    return;
                }
                isEditing = !isEditing;
                // Fetches the fragment for the current index from the adapter rather than creating
                // a view, and casts it to ExerciseListFragment.
                fragment = (ExerciseListFragment) exerciseListFragAdapter.instantiateItem(viewPager, index);
                if (isEditing) {
                    fragment.check();
                    showDelete();
                    // Locking swipes keeps every marked id on this one page; tab taps are blocked
                    // separately by the isEditing check in the title listener.
                    viewPager.setScrollable(false);
                    getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id64));
                } else {
                    hideDelete();
                    fragment.hideCheck();
                    // Leaving edit mode discards every mark, so the next session starts empty.
                    checkHws.clear();
                    viewPager.setScrollable(true);
                    getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id141));
                }
            }
        });

        exerciseListFragAdapter = new ExerciseListFragAdapter(getSupportFragmentManager(), typeTags);
        viewPager.setAdapter(exerciseListFragAdapter);

        final CommonNavigator navigator = new CommonNavigator(this);
        // Side padding shared by the navigator and titles. Example with a 360 dp screen: (360 -
        // 280) / 19 = 4.21, rounded to 4 dp on each side of the navigator; each title then gets
        // round(4.21 * 17 / 10) = round(7.16) = 7 dp. Screens narrower than 280 dp give a negative
        // value.
        final double singlePadding = (width - 14 * 20) / Double.valueOf(19);
        navigator.setRightPadding(ViewUtils.dp2px(this, (int)Math.round(singlePadding)));
        navigator.setLeftPadding(ViewUtils.dp2px(this, (int)Math.round(singlePadding)));
        navigator.setEnablePivotScroll(false);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 tabs if the list is null.
                return typeTags == null ? 0 : typeTags.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(ViewUtils.dp2px(ExerciseListActivity.this, (int)Math.round(singlePadding * 17 / 10)), 0, ViewUtils.dp2px(ExerciseListActivity.this, (int)Math.round(singlePadding * 17 / 10)), 0);
                titleView.setLayoutParams(params);
                titleView.setTextSize(14);
                titleView.setNormalColor(context.getResources().getColor(R.color.black_d));
                titleView.setSelectedColor(context.getResources().getColor(R.color.blue_c));
                titleView.setText(typeTags.get(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab taps do nothing while editing, matching the swipe lock.
                        if (!isEditing) {
                            viewPager.setCurrentItem(index);
                        }
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 24 dp width set below, not at the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(context.getResources().getColor(R.color.blue_c));
                indicator.setLineWidth(ViewUtils.dp2px(ExerciseListActivity.this, 24));
                return indicator;
            }
        });
        indicator.setNavigator(navigator);
        // Binding makes the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(indicator, viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                // The qualified name is needed because the parameter shadows the field.
                ExerciseListActivity.this.index = index;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless at least one id is marked true.
                if (!isFirstChecked()) {
                    return;
                }

                DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id144), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collects only ids whose mark is true; false entries left by toggling off
                        // are skipped.
                        List<Long> ids = new ArrayList<>();
                        for (Map.Entry<Long, Boolean> entry : checkHws.entrySet()) {
                            if (entry.getValue()) {
                                ids.add(entry.getKey());
                            }
                        }
                        // The loading overlay stays until one of the two callbacks hides it.
                        showLoading(null, BaseActivity.STYLE_TRANSPARENT);
                        networkManager.deleteExercise(ids, new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                // Both callbacks remove this header from the shared HTTP client,
                                // so later requests do not carry it.
                                networkManager.getAsyncHttpClient().removeHeader("6tt-homeworkIdList");
                                hideLoading();
                                showText(Utils.getApp().getString(R.string.st_string_id145));
                                hideDelete();
                                checkHws.clear();
                                // Resets the same things as leaving edit mode, then tells the
                                // captured fragment the delete succeeded.
                                fragment.hideCheck();
                                fragment.successDelete();
                                viewPager.setScrollable(true);
                                getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id141));
                                isEditing = false;
                            }

                            @Override
                            public void onFailure(BaseException error, Throwable ex) {
                                networkManager.getAsyncHttpClient().removeHeader("6tt-homeworkIdList");
                                hideLoading();
                                // On failure, edit mode, the marks and the paging lock are left as
                                // they were, so the user can retry.
                                networkManager.handleNetworkFailure(error, ex);
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });
    }

    /**
     * Toggles an id and returns its new mark: an unseen id becomes true, then false, then true on
     * later calls. The delete button's selected state is then recomputed from whether any mark is
     * true.
     */
    public boolean checkHw(long id) {
        if (checkHws.get(id) == null) {
            checkHws.put(id, true);
        }
        else {
            checkHws.put(id, !checkHws.get(id));
        }

        if (isFirstChecked()) {
            deleteBtn.setSelected(true);
        }
        else {
            deleteBtn.setSelected(false);
        }
        return checkHws.get(id);
    }

    /**
     * Scans the whole map and returns true if any value is true; an empty map gives false.
     */
    private boolean isFirstChecked() {
        boolean isFirst = false;
        for (Map.Entry<Long, Boolean> entry : checkHws.entrySet()) {
            if (entry.getValue()) {
                isFirst = true;
            }
        }
        return isFirst;
    }

    public boolean isCheckedHw(long id) {
        // The null check avoids unboxing a missing entry, so an unseen id reads as unchecked.
        return checkHws.get(id) != null && checkHws.get(id);
    }

    /**
     * Slides the button up over 200 ms. When that starts, the container is made visible and fades
     * in over the same 200 ms.
     */
    private void showDelete () {
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                deleteContainer.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(200).playOn(deleteContainer);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(200).playOn(deleteBtn);
    }

    /**
     * Reverses showDelete: the container fades out while the button slides down. The container
     * becomes GONE only when the fade ends, so it stays in the layout for the whole animation.
     */
    private void hideDelete () {
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                YoYo.with(Techniques.SlideOutDown).duration(200).playOn(deleteBtn);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                deleteContainer.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).duration(200).playOn(deleteContainer);
    }
}
