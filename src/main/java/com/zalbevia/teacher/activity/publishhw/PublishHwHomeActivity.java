/*
 * Shows two pages, a book fragment and a "more" fragment, in a ViewPager under a row of tab
 * indicators. Tapping an indicator moves the pager to that index, and each page change restyles
 * the indicators through switchIndicator, so indicator order must match page order. The
 * indicators' starting look comes from the layout, because switchIndicator runs only when the page
 * changes.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;

public class PublishHwHomeActivity extends BaseActivity {
    public static void Start(Context context) {
        Intent intent = new Intent(context, PublishHwHomeActivity.class);
        context.startActivity(intent);
    }

    ViewPager viewPager;
    LinearLayout indicatorContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_publish_hw_home);
        findViewById(R.id.close_btn).setOnClickListener(v -> finish());

        indicatorContainer = findViewById(R.id.header_indicator_container);
        // Each listener keeps its own index; viewPager is assigned after this loop but is read
        // only when an indicator is tapped.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            final int index = i;
            indicatorContainer.getChildAt(i).setOnClickListener(v -> viewPager.setCurrentItem(index));
        }

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each indicator child must be a ViewGroup with a TextView at index 0 and an underline at
     * index 1. The selected one gets 18sp text, the highlight color and a visible line; the others
     * get 16sp grey text with the line hidden.
     */
    private void switchIndicator(int selectedPosition) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            boolean isSelected = i == selectedPosition;

            ViewGroup viewGroup = (ViewGroup) indicatorContainer.getChildAt(i);
            TextView textView = (TextView) viewGroup.getChildAt(0);
            View line = viewGroup.getChildAt(1);

            textView.setTextSize(isSelected ? 18 : 16);
            textView.setTextColor(isSelected ? Color.parseColor("#12B7F5") : Color.parseColor("#BFBFBF"));
            line.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    static class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 2, so only positions 0 and 1 are requested.
            if (position == 0) {
                return new PublishHwBookFragment();
            } else if (position == 1) {
                return new PublishHwMoreFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
