/*
 * Looping image carousel whose pictures come from a network request. updateBannerData stops any
 * running timer, fetches the focus pictures and hides the view when there are none or the request
 * fails. Otherwise it installs a LoopPagerAdapter, rebuilds the dot indicators and, for more than
 * one picture, starts a Timer that may advance the pager every five seconds. The timer thread only
 * posts to a Handler, and advancing also requires setAutoSwitch(true). A page listener widens the
 * selected dot, and the pager's scroll animation is set to 500 ms by swapping ViewPager's private
 * scroller through reflection.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.FocusPictureListResponse;
import com.zalbevia.teacher.response.vo.FocusPicture;
import com.zalbevia.student.view.loopViewPager.LoopViewPager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 轮播图
 */
public class BannerView extends RelativeLayout {

    private LoopViewPager bannerLvp;
    private LinearLayout indicatorLl;
    /**
     * Overlay view; every branch of updateBannerData sets it GONE.
     */
    private View forbitScrollView;
    /**
     * List from the latest successful response, read by the page listener and the indicator
     * builder and also held by the current adapter.
     */
    private List<FocusPicture> focusPictureList;

    private Timer bannerTimer;
    private TimerTask bannerTimerTask;
    private Handler uiHandler;
    /**
     * Defaults to false, so a started timer ticks but never advances the pager until
     * setAutoSwitch(true).
     */
    private boolean isAutoSwitch;//是否自动切换轮播图
    /**
     * Read only in setBannerIndicator, so a new color applies to dots built after it is set, not
     * to existing ones.
     */
    private int indicatorColor; //指示器颜色

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_banner, this);
        bannerLvp = findViewById(R.id.banner_lvp);
        indicatorLl = findViewById(R.id.indicator_ll);
        forbitScrollView = findViewById(R.id.forbit_scroll_view);
        bannerLvp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorLl.getChildCount() > 0) {
                    if (focusPictureList == null || focusPictureList.isEmpty()) {
                        return;
                    }
                    // Maps the pager position to a dot index as (position - 1) mod size; Java's %
                    // can be negative, and abs keeps the index non-negative. With 3 pictures:
                    // position 1 gives 0, 3 gives 2, 4 gives 0, and 0 gives abs(-1 % 3) = 1.
                    int posion = Math.abs((position - 1) % focusPictureList.size());
                    for (int i = 0; i < indicatorLl.getChildCount(); i++) {
                        View view = indicatorLl.getChildAt(i);
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        if (i == posion) {
                            // The selected dot is 12dp wide and the others 4dp, the same sizes
                            // setBannerIndicator uses at first.
                            params.width = ConvertUtils.dp2px(12);
                        } else {
                            params.width = ConvertUtils.dp2px(4);
                        }
                        view.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs once at construction; after that every page change, manual or timed, animates over
        // 500 ms.
        updateViewPagerScrollSpeed(getContext(), bannerLvp, 500);
        // Bound to the looper of the thread that builds the view and used to move timer ticks onto
        // that thread.
        uiHandler = new Handler();
        indicatorColor = ContextCompat.getColor(getContext(), R.color.te_white);
    }

    /**
     * 设置数据
     */
    public void updateBannerData(int type, NetworkManager networkManager) {
        // Stops the old timer first, so repeated calls don't leave two timers advancing the pager.
        stopBannerTimer();
        networkManager.getFocusPictures(type, new RequestListener<FocusPictureListResponse>() {
            @Override
            public void onSuccess(FocusPictureListResponse response) {

                focusPictureList = response.focusPictureList;
                if (focusPictureList == null || focusPictureList.size() == 0) {
                    setVisibility(GONE);
                    return;
                }
                setVisibility(VISIBLE);
                // A limit equal to the picture count keeps every page alive once created, so
                // images are not reloaded while paging.
                bannerLvp.setOffscreenPageLimit(focusPictureList.size());
                // A new adapter is created for each response, and it holds the same list object as
                // focusPictureList.
                bannerLvp.setAdapter(new LoopPagerAdapter(getContext(), focusPictureList));
                setBannerIndicator();
                //单张图片不显示指示器，不轮播
                if (focusPictureList.size() > 1) {
                    indicatorLl.setVisibility(VISIBLE);
                    forbitScrollView.setVisibility(View.GONE);
                    startBannerTimer();
                } else {
                    indicatorLl.setVisibility(GONE);
                    forbitScrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                // On failure the view is hidden, but the previous adapter and list stay in place.
                setVisibility(GONE);
            }
        });
    }

    /**
     * 设置轮播图指示器
     */
    private void setBannerIndicator() {
        // Dots are rebuilt from scratch: one per picture, the first one wide, with a 4dp gap after
        // each dot except the last. With 3 pictures the widths are 12, 4 and 4 dp and the right
        // margins 4, 4 and 0 dp.
        indicatorLl.removeAllViews();
        for (int i = 0; i < focusPictureList.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.te_item_loopimgae_spot, indicatorLl, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ConvertUtils.dp2px(4), ConvertUtils.dp2px(4));
            if (i == 0) {
                params.width = ConvertUtils.dp2px(12);
            }
            if (i < focusPictureList.size() - 1) {
                params.rightMargin = ConvertUtils.dp2px(4);
            }
            ImageView img = view.findViewById(R.id.item_viewpager_spot_img);
            img.setImageDrawable(new ColorDrawable(indicatorColor));
            indicatorLl.addView(view, params);
        }
    }

    /**
     * 轮播
     */
    private void startBannerTimer() {
        // TimerTask.run executes on the Timer's own background thread, which is why it posts to
        // uiHandler before touching the pager.
        bannerTimer = new Timer();
        bannerTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isAutoSwitch) {
                    uiHandler.post(() -> {
                        // Skips a tick that arrives after the pager has lost its pages or its
                        // adapter.
                        if (bannerLvp.getChildCount() == 0 || bannerLvp.getAdapter() == null) {
                            return;
                        }
                        // Steps one page forward with the smooth scroll set up by
                        // updateViewPagerScrollSpeed.
                        bannerLvp.setCurrentItem(bannerLvp.getCurrentItem() + 1, true);
                    });
                }
            }
        };
        // First tick after 5000 ms, then one every 5000 ms until stopBannerTimer cancels it.
        bannerTimer.schedule(bannerTimerTask, 5000, 5000);
    }

    /**
     * 停止轮播
     */
    public void stopBannerTimer() {
        // Can be called repeatedly or before any timer exists; both references are nulled so that
        // startBannerTimer creates fresh ones.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        if (bannerTimerTask != null) {
            bannerTimerTask.cancel();
            bannerTimerTask = null;
        }
    }

    /**
     * 设置是否自动切换轮播图
     */
    public void setAutoSwitch(boolean isAutoSwitch) {
        this.isAutoSwitch = isAutoSwitch;
    }

    /**
     * 修改图片滑动速度
     */
    public void updateViewPagerScrollSpeed(final Context context, final ViewPager pager, final int time) {
        try {
            // Looks up ViewPager's private mScroller field by name; if it is missing or can't be
            // set, the exception is logged and the default scroll speed remains.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(pager, new Scroller(context) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Both startScroll overloads replace any requested duration with time, so
                    // every scroll the pager starts takes time ms.
                    duration = time;
                    super.startScroll(startX, startY, dx, dy, duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, time);
                }
            });
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            Log.e("BannerView", "updateViewPagerScrollSpeed -> message: " + e.getMessage(), e);
        }
    }

    /**
     * 设置指示器颜色
     *
     * @param indicatorColor color
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    static class LoopPagerAdapter extends PagerAdapter {

        private final List<FocusPicture> focusPictureList;
        private final Context context;

        public LoopPagerAdapter(Context context, List<FocusPicture> focusPictureList) {
            super();
            this.focusPictureList = focusPictureList;
            this.context = context;
        }

        @Override
        public int getCount() {
            if (focusPictureList != null) {
                return focusPictureList.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the inflated views themselves, the same objects instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final FocusPicture focusPicture = getItem(position);
            View view = LayoutInflater.from(context).inflate(R.layout.te_item_loopimage, null);
            ImageView image = view.findViewById(R.id.item_loopimage_image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageManager.GetInstance().displayDefaultImage(focusPicture.imgUrl, image);
            // Only pictures of type 2 get a click handler. They open linkUrl through ACTION_VIEW
            // when an installed app can handle it, and do nothing when the link is empty.
            if (focusPicture.type == 2) {
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isEmpty(focusPicture.linkUrl)) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(focusPicture.linkUrl));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                });
            }
            // The page is added to the container here and removed in destroyItem, because the
            // pager tracks only the returned object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returns null for a null list or for an index at or past the list's size.
         */
        public FocusPicture getItem(int index) {
            //避免传入的position超出集合的size
            if (focusPictureList != null && focusPictureList.size() > index) {
                return focusPictureList.get(index);
            }
            return null;
        }
    }
}
