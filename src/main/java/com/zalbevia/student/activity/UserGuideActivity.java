/*
 * Shows a four-page onboarding carousel with a radio-button page indicator, a skip button, and a
 * login button that fades in while swiping from the third page to the last. Opening the guide
 * marks it as shown. Skip, or login on the last page, calls enterApp. enterApp initializes app
 * data on a worker thread, then on the main thread opens the tab screen for a logged-in student or
 * SMS login otherwise, and closes the guide.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ScreenUtils;
import com.zalbevia.util.DensityUtil;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.account.LoginSmsCodeActivity;
import com.zalbevia.student.manager.AppConfig;
import com.zalbevia.student.receiver.vo.BasePushResponse;

import java.util.ArrayList;

public class UserGuideActivity extends BaseActivity2 {

    /**
     * Created on the main thread in onCreate, so runnables posted to it from the worker thread in
     * enterApp run on the main thread.
     */
    Handler handler;

    private ViewPager viewPager;
    private RadioGroup pageIndicator;
    private TextView loginButton;

    /**
     * Builds all four pages up front from the same item layout, each with its own title,
     * description and image, and keeps them for the adapter's lifetime. instantiateItem
     * re-attaches the stored view for a position, and destroyItem detaches it.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private ArrayList<View> pages = new ArrayList<>();

        public GuidePagerAdapter() {
            View pageView0 = LayoutInflater.from(UserGuideActivity.this).inflate(R.layout.item_userguide, null);
            ImageView imgGuide0 = (ImageView) pageView0.findViewById(R.id.item_userguide_image);
            TextView tvGuideTitle0 = (TextView) pageView0.findViewById(R.id.item_userguide_title);
            TextView tvGuideDesc0 = (TextView) pageView0.findViewById(R.id.item_userguide_desc);
            tvGuideTitle0.setText("线上互动课堂");
            tvGuideDesc0.setText("实时互动，即时交流\n你的个人线上学习平台");
            // Image height is the screen height minus the value DensityUtil.dpToPx returns for
            // 277. Width keeps a 750:781 ratio using integer division. For example, if that value
            // is 831 on a 1920 px screen, height is 1089 and width is 1089 * 750 / 781 = 1045. The
            // same sizing repeats for each page.
            int imgGuide0Height = ScreenUtils.getScreenHeight() - DensityUtil.dpToPx(mActivity, 277);
            RelativeLayout.LayoutParams imgGuide0Params = (RelativeLayout.LayoutParams) imgGuide0.getLayoutParams();
            imgGuide0Params.height = imgGuide0Height;
            imgGuide0Params.width = imgGuide0Height * 750 / 781;
            imgGuide0.setLayoutParams(imgGuide0Params);
            imgGuide0.setImageResource(R.drawable.img_bootpage_0);
            pages.add(pageView0);

            View pageView1 = LayoutInflater.from(UserGuideActivity.this).inflate(R.layout.item_userguide, null);
            ImageView imgGuide1 = (ImageView) pageView1.findViewById(R.id.item_userguide_image);
            TextView tvGuideTitle1 = (TextView) pageView1.findViewById(R.id.item_userguide_title);
            TextView tvGuideDesc1 = (TextView) pageView1.findViewById(R.id.item_userguide_desc);
            tvGuideTitle1.setText("趣味竞技场");
            tvGuideDesc1.setText("每一次PK都变得更强\n学习过程更快乐");
            int imgGuide1Height = ScreenUtils.getScreenHeight() - DensityUtil.dpToPx(mActivity, 277);
            RelativeLayout.LayoutParams imgGuide1Params = (RelativeLayout.LayoutParams) imgGuide1.getLayoutParams();
            imgGuide1Params.height = imgGuide1Height;
            imgGuide1Params.width = imgGuide1Height * 750 / 781;
            imgGuide1.setLayoutParams(imgGuide1Params);
            imgGuide1.setImageResource(R.drawable.img_bootpage_1);
            pages.add(pageView1);

            View pageView2 = LayoutInflater.from(UserGuideActivity.this).inflate(R.layout.item_userguide, null);
            ImageView imgGuide2 = (ImageView) pageView2.findViewById(R.id.item_userguide_image);
            TextView tvGuideTitle2 = (TextView) pageView2.findViewById(R.id.item_userguide_title);
            TextView tvGuideDesc2 = (TextView) pageView2.findViewById(R.id.item_userguide_desc);
            tvGuideTitle2.setText("语音智能评测");
            tvGuideDesc2.setText("权威口语发音测评\n超过专家的打分水平");
            int imgGuide2Height = ScreenUtils.getScreenHeight() - DensityUtil.dpToPx(mActivity, 277);
            RelativeLayout.LayoutParams imgGuide2Params = (RelativeLayout.LayoutParams) imgGuide2.getLayoutParams();
            imgGuide2Params.height = imgGuide2Height;
            imgGuide2Params.width = imgGuide2Height * 750 / 781;
            imgGuide2.setLayoutParams(imgGuide2Params);
            imgGuide2.setImageResource(R.drawable.img_bootpage_2);
            pages.add(pageView2);

            View pageView3 = LayoutInflater.from(UserGuideActivity.this).inflate(R.layout.item_userguide, null);
            ImageView imgGuide3 = (ImageView) pageView3.findViewById(R.id.item_userguide_image);
            TextView tvGuideTitle3 = (TextView) pageView3.findViewById(R.id.item_userguide_title);
            TextView tvGuideDesc3 = (TextView) pageView3.findViewById(R.id.item_userguide_desc);
            tvGuideTitle3.setText("勋章馆＆排行榜");
            tvGuideDesc3.setText("不断挑战，快速升级\n拥有自己的专属勋章");
            int imgGuide3Height = ScreenUtils.getScreenHeight() - DensityUtil.dpToPx(mActivity, 277);
            RelativeLayout.LayoutParams imgGuide3Params = (RelativeLayout.LayoutParams) imgGuide3.getLayoutParams();
            imgGuide3Params.height = imgGuide3Height;
            imgGuide3Params.width = imgGuide3Height * 750 / 781;
            imgGuide3.setLayoutParams(imgGuide3Params);
            imgGuide3.setImageResource(R.drawable.img_bootpage_3);
            pages.add(pageView3);

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager treat every item as changed on notifyDataSetChanged; the cached
            // views are simply re-attached.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;

        }

    }

    /**
     * Launches the guide with no extras.
     */
    public static void start2(Context context) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userguide);
        handler = new Handler();

        // The click handler set below reads the pager's current item only at tap time, so it can
        // be registered before the adapter exists.
        loginButton = (TextView) findViewById(R.id.userguide_login);
        viewPager = (ViewPager) findViewById(R.id.userguide_viewpager);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 3 is the last page. Taps on any other page are ignored, even if the button
                // happens to be visible.
                if (viewPager.getCurrentItem() == 3) {
                    enterApp();
                }
            }
        });

        findViewById(R.id.user_guide_skip_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterApp();

            }
        });

        pageIndicator = (RadioGroup) findViewById(R.id.userguide_pagecontrol);
        // Checks the first radio button to match page 0 before any page-change event has fired.
        pageIndicator.check(R.id.userguide_rbtn1);
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 2 is reported while the pager sits between the third and fourth pages,
                // in either direction. Over the first 30% of the swipe the indicator fades from 1
                // to 0 while the button stays hidden; over the rest the button fades from 0 to 1.
                // For example, offset 0.15 gives indicator alpha 0.5, and offset 0.65 gives button
                // alpha 0.35 / 0.7 = 0.5.
                if (position == 2) {
                    if (positionOffset <= 0.3) {
                        loginButton.setAlpha(0);
                        pageIndicator.setAlpha(1 - positionOffset / 0.3f);
                    } else {
                        loginButton.setAlpha((positionOffset - 0.3f) / (1 - 0.3f));
                        pageIndicator.setAlpha(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with the selected page. The four positions map
                // one-to-one to the four radio buttons.
                if (position == 0) {
                    pageIndicator.check(R.id.userguide_rbtn1);
                } else if (position == 1) {
                    pageIndicator.check(R.id.userguide_rbtn2);
                } else if (position == 2) {
                    pageIndicator.check(R.id.userguide_rbtn3);
                } else if (position == 3) {
                    pageIndicator.check(R.id.userguide_rbtn4);
                }

            }
        });
        // Recorded as soon as the guide is created, not when the user leaves it.
        AppConfig.setGuideShown(this);
    }

    /**
     * 点选开始进入APP
     */
    private void enterApp() {
        // initData runs off the main thread behind a loading view. After it returns, the routing
        // step is posted to the main handler with a 500 ms delay.
        showLoading("正在初始化数据");
        new Thread(new Runnable() {

            @Override
            public void run() {
                AppConfig.initData(UserGuideActivity.this);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        // A logged-in student goes to the tab screen and anyone else to SMS-code
                        // login. finish removes the guide in both cases.
                        if (studentManager.isLogin()) {
                            TabActivity.start(UserGuideActivity.this);
                        } else {
                            LoginSmsCodeActivity.start(UserGuideActivity.this);
                        }
                        finish();
                    }
                }, 500);
            }
        }).start();

    }

	@Override
	protected void onPushResponse(BasePushResponse pushResponse) {
	}

}
