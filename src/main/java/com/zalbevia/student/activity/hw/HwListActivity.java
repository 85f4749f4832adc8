/*
 * Shows a student's homework on two pages, unfinished and finished, in a ViewPager under a two-tab
 * header. Tapping a tab moves the pager, and each page change restyles the tabs, so the header
 * follows the current page. A homework update event only sets a refresh flag.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.hw.HwListViewPagerAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class HwListActivity extends BaseActivity {

    private ViewPager hwListViewPager;
    private HwListViewPagerAdapter hwListViewPagerAdapter;

    private TextView headerLeftTV;
    private TextView headerRightTV;
    private View headerLeftLine;
    private View headerRightLine;

    /**
     * Page indices: 0 is the left tab and 1 the right tab, matching the order of types added in
     * initViewPager.
     */
    public static final int PAGER_UN_FINISH = 0;
    public static final int PAGER_FINISH = 1;

    /**
     * One type code per page, passed to the adapter in the order the pages appear.
     */
    public static final int INTENT_TYPE_UNFINISHED_HW = 1;
    public static final int INTENT_TYPE_FINISHED_HW = 2;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance in the task instead of
     * stacking a second list; the title travels as a string extra.
     */
    public static void Start(Context context, String title) {
        Intent intent = new Intent(context, HwListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_params_page_title", title);
        context.startActivity(intent);
    }

    /**
     * Only sets shouldRefreshView; nothing in this class reloads the pages.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.HwUpdateEvent hwUpdateEvent) {
        shouldRefreshView = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studenthwlist);

        findViewById(R.id.back_iv).setOnClickListener(v -> finish());

        ((TextView) findViewById(R.id.title_tv)).setText(
                StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.st_string_id469));

        findViewById(R.id.header_indicator_layout).setVisibility(View.VISIBLE);
        headerLeftTV = findViewById(R.id.header_indicator_left_text);
        headerLeftLine = findViewById(R.id.header_indicator_left_line);
        headerRightTV = findViewById(R.id.header_indicator_right_text);
        headerRightLine = findViewById(R.id.header_indicator_right_line);
        headerLeftTV.setText(Utils.getApp().getString(R.string.st_string_id482));
        headerRightTV.setText(Utils.getApp().getString(R.string.st_string_id2382));

        headerLeftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hwListViewPager.setCurrentItem(0, true);
            }
        });
        headerRightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hwListViewPager.setCurrentItem(1, true);
            }
        });

        // The header views must be looked up before this call, because updateIndicatorViews styles
        // them. It marks the left tab as selected before the pager exists.
        updateIndicatorViews(0);

        initViewPager();

        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("HwListActivity"));
    }

    private void initViewPager() {
        hwListViewPager = (ViewPager) findViewById(R.id.studenthwlist_viewpager);
        // The insertion order fixes the page order: unfinished is page 0 and finished is page 1.
        List<Integer> types = new ArrayList<>();
        types.add(INTENT_TYPE_UNFINISHED_HW);
        types.add(INTENT_TYPE_FINISHED_HW);

        hwListViewPagerAdapter = new HwListViewPagerAdapter(getSupportFragmentManager(), types, null);
        hwListViewPager.setAdapter(hwListViewPagerAdapter);

        hwListViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicatorViews(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The selected tab gets size 16, colour red_d and a visible underline, and the other gets size
     * 14, black_b and no underline. Any index other than 0 or 1 leaves both tabs unselected.
     */
    private void updateIndicatorViews(int index) {
        boolean isLeftSelected = index == 0;
        boolean isRightSelected = index == 1;
        headerLeftTV.setTextSize(isLeftSelected ? 16 : 14);
        headerLeftTV.setTextColor(ContextCompat.getColor(mActivity, isLeftSelected ? R.color.red_d : R.color.black_b));
        headerLeftLine.setVisibility(isLeftSelected ? View.VISIBLE : View.GONE);

        headerRightTV.setTextSize(isRightSelected ? 16 : 14);
        headerRightTV.setTextColor(ContextCompat.getColor(mActivity, isRightSelected ? R.color.red_d : R.color.black_b));
        headerRightLine.setVisibility(isRightSelected ? View.VISIBLE : View.GONE);
    }
}
