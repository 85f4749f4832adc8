/*
 * Auto-rotating image banner. updateBannerData takes a list of FocusPicture entries, builds a
 * pager adapter and one indicator dot per picture, and starts a 5-second timer when there is more
 * than one picture. The timer runs on its own thread and posts each page advance to the UI thread
 * through uiHandler. Pages advance only while setAutoSwitch(true) is in effect. A page-change
 * listener recolours and resizes the dots so the selected one is wide. Page animation is held at a
 * fixed duration by replacing ViewPager's internal scroller through reflection.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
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
import com.zalbevia.student.response.vo.FocusPicture;
import com.zalbevia.student.view.loopViewPager.LoopViewPager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class BannerView extends RelativeLayout {

    private List<FocusPicture> focusPictureList;
    private LoopViewPager bannerLvp;
    private LinearLayout indicatorLl;
    /**
     * Set to GONE in both branches of updateBannerData.
     */
    private View forbitScrollView;
    private int indicatorColor;
    private int indicatorChooseColor;
    /**
     * Null when no timer is running; updateBannerData cancels it before possibly starting a new
     * one.
     */
    private Timer bannerTimer;
    private Handler uiHandler;
    /**
     * Defaults to false, so the timer ticks but does not advance pages until setAutoSwitch(true)
     * is called.
     */
    private boolean isAutoSwitch;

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
        LayoutInflater.from(getContext()).inflate(R.layout.item_banner_module, this);
        bannerLvp = (LoopViewPager) findViewById(R.id.banner_lvp);
        indicatorLl = (LinearLayout) findViewById(R.id.indicator_ll);
        forbitScrollView = findViewById(R.id.forbit_scroll_view);

        bannerLvp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorLl.getChildCount() > 0 && focusPictureList != null && !focusPictureList.isEmpty()) {
                    // Maps the pager position to a dot index modulo the list size. With 3
                    // pictures, position 1 gives dot 0, position 3 gives dot 2 and position 4
                    // gives dot 0 again.
                    int targetPos = Math.abs((position - 1) % focusPictureList.size());
                    for (int i = 0; i < indicatorLl.getChildCount(); i++) {
                        View itemView = indicatorLl.getChildAt(i);
                        ImageView indicatorIv = itemView.findViewById(R.id.item_viewpager_spot_img);
                        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                        if (i == targetPos) {
                            indicatorIv.setImageDrawable(new ColorDrawable(indicatorChooseColor));
                            // The selected dot is 14dp wide and the others 6dp, matching the
                            // initial layout from setBannerIndicator.
                            lp.width = ConvertUtils.dp2px(14);
                        } else {
                            indicatorIv.setImageDrawable(new ColorDrawable(indicatorColor));
                            lp.width = ConvertUtils.dp2px(6);
                        }
                        itemView.setLayoutParams(lp);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every page scroll animates over 500 ms, whatever duration ViewPager requests.
        updateViewPagerScrollSpeed(getContext(), bannerLvp, 500);

        uiHandler = new Handler();

        // These defaults come from resources. The setters only store new values, so a change shows
        // on dots drawn afterwards: at the next page change or updateBannerData.
        indicatorColor = ContextCompat.getColor(getContext(), R.color.red_d);
        indicatorChooseColor = ContextCompat.getColor(getContext(), R.color.red_d);
    }

    public void updateBannerData(List<FocusPicture> focusPictureList) {
        this.focusPictureList = focusPictureList;
        // Stopping first means repeated calls never leave two timers running.
        stopBannerTimer();
        if (focusPictureList == null || focusPictureList.size() == 0) {
            this.setVisibility(GONE);
            return;
        } else {
            this.setVisibility(VISIBLE);
        }

        // The limit equals the picture count, so pages stay instantiated instead of being rebuilt
        // while swiping.
        bannerLvp.setOffscreenPageLimit(focusPictureList.size());
        bannerLvp.setAdapter(new LoopPagerAdapter(getContext(), focusPictureList));
        setBannerIndicator();

        // A single picture gets no visible dots and no timer.
        if (focusPictureList.size() > 1) {
            indicatorLl.setVisibility(VISIBLE);
            forbitScrollView.setVisibility(GONE);
            startBannerTimer();
        } else {
            indicatorLl.setVisibility(GONE);
            forbitScrollView.setVisibility(GONE);
        }
    }

    private void setBannerIndicator() {
        indicatorLl.removeAllViews();
        // The first dot starts selected: 14dp wide in the chosen colour. Every dot except the last
        // gets a 6dp right margin.
        for (int i = 0; i < focusPictureList.size(); i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_loopimgae_spot, indicatorLl, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConvertUtils.dp2px(6), ConvertUtils.dp2px(6));
            if (i == 0) {
                lp.width = ConvertUtils.dp2px(14);
                ImageView indicator = itemView.findViewById(R.id.item_viewpager_spot_img);
                indicator.setImageDrawable(new ColorDrawable(indicatorChooseColor));
            } else {
                ImageView indicator = itemView.findViewById(R.id.item_viewpager_spot_img);
                indicator.setImageDrawable(new ColorDrawable(indicatorColor));
            }

            if (i < focusPictureList.size() - 1) {
                lp.rightMargin = ConvertUtils.dp2px(6);
            }
            indicatorLl.addView(itemView, lp);
        }
    }

    private void startBannerTimer() {
        bannerTimer = new Timer();
        // The first tick comes after 5000 ms, then one every 5000 ms.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick, so setAutoSwitch takes effect without restarting the
                // timer.
                if (isAutoSwitch) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the tick while the pager has no pages or no adapter.
                            if (bannerLvp.getChildCount() == 0 || bannerLvp.getAdapter() == null) {
                                return;
                            }
                            bannerLvp.setCurrentItem(bannerLvp.getCurrentItem() + 1, true);
                        }
                    });
                }
            }
        }, 5000, 5000);
    }

    public void stopBannerTimer() {
        if (bannerTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is nulled and
            // startBannerTimer creates a fresh instance.
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    public void setAutoSwitch(boolean autoSwitch) {
        isAutoSwitch = autoSwitch;
    }

    /**
     * getCount is the list size, or 0 for a null list; getItem returns null for a position past
     * the end.
     */
    class LoopPagerAdapter extends PagerAdapter {
        private Context context;
        private List<FocusPicture> focusPictureList;

        public LoopPagerAdapter(Context context, List<FocusPicture> focusPictureList) {
            this.focusPictureList = focusPictureList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return focusPictureList == null ? 0 : focusPictureList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final FocusPicture focusPicture = getItem(position);
            // Inflated without a parent, then added to the container and returned as the page key,
            // which is why isViewFromObject compares by identity.
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_loopimage, null);
            ImageView imageIv = (ImageView) itemView.findViewById(R.id.item_loopimage_image);
            imageIv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageManager.GetInstance().displayBookHomeLoopImage(focusPicture.imgUrl, imageIv);
            // type 2: picture opens its linkUrl when clicked
            if (focusPicture.type == 2) {
                imageIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty link does nothing. The VIEW intent starts only when some
                        // activity can resolve it, which avoids an ActivityNotFoundException.
                        if (StringUtils.isEmpty(focusPicture.linkUrl))
                            return;
                        // open browser
                        Intent intent = new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(focusPicture.linkUrl));
                        if (intent.resolveActivity(context.getPackageManager()) != null){
                            context.startActivity(intent);
                        }
                    }
                });
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public FocusPicture getItem(int position) {
            if (focusPictureList != null && focusPictureList.size() > position) {
                return focusPictureList.get(position);
            } else {
                return null;
            }
        }
    }

    /**
     * Replaces ViewPager's private mScroller with a Scroller whose two startScroll overloads
     * ignore any requested duration and always use newDuration. If the field is missing or
     * inaccessible, the exception is swallowed and the default speed remains.
     */
    public void updateViewPagerScrollSpeed(Context context, ViewPager viewPager, final int newDuration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Scroller newScroller = new Scroller(context) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, newDuration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, newDuration);
                }
            };
            scroller.set(viewPager, newScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            //do nothing
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setIndicatorChooseColor(int indicatorChooseColor) {
        this.indicatorChooseColor = indicatorChooseColor;
    }
}
