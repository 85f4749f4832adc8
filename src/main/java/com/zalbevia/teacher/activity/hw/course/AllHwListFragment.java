/*
 * Shows a class's homework lists as two swipeable pages under a two-tab header, with the class id
 * taken from the fragment arguments. initData must run before initView, because it builds the id
 * and type list that initView hands to the pager adapter. Tapping a header tab moves the pager,
 * selecting a page recolours the tabs, and dragging away from page 0 slides the indicator view by
 * changing its horizontal bias.
 */
package com.zalbevia.teacher.activity.hw.course;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.classhw.ClazzHwListPagerAdapter;
import com.zalbevia.teacher.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AllHwListFragment extends BaseFragment {

    private int clazzId;
    private List<Byte> typeList;

    LinearLayout headerLL;
    TextView headerLeftTV;
    TextView headerRightTV;
    View headerIndicatorView;
    ViewPager viewPager;

    public AllHwListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.te_frag_all_hw_list, container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        initView();
    }

    private void initData() {

        // Without arguments the id falls back to 0, and that 0 is still passed to the adapter.
        clazzId = (getArguments() != null) ? getArguments().getInt("ARG_CLAZZ_ID") : 0;
        // Two type codes, one for each header tab; the adapter receives them in the order given
        // here.
        typeList = new ArrayList<>();
        typeList.add((byte) 2);
        typeList.add((byte) 1);
    }

    private void initView() {
        // Views can only be looked up once the layout exists; with no view, the header and pager
        // stay unbound.
        if(getView() == null) {
            return;
        }
        View root = getView();
        headerLL = root.findViewById(R.id.tfahl_header_ll);
        headerLeftTV = root.findViewById(R.id.tfahl_header_left_tv);
        headerRightTV = root.findViewById(R.id.tfahl_header_right_tv);
        headerLeftTV.setOnClickListener(v-> showPage(0));
        headerRightTV.setOnClickListener(v->showPage(1));
        headerIndicatorView = root.findViewById(R.id.tfahl_viewpager_indicator_view);

        viewPager = root.findViewById(R.id.tfahl_viewpager);
        viewPager.setAdapter(new ClazzHwListPagerAdapter(getChildFragmentManager(),typeList,clazzId));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("AllHwListFragment","onPageScrolled"+position+"-"+positionOffset+"-"+positionOffsetPixels);
                // Only scrolls reported at position 0 move the indicator; while pages 0 and 1 are
                // both on screen, ViewPager reports position 0 with an offset between 0 and 1.
                if(position == 0) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) headerIndicatorView.getLayoutParams();
                    // Bias moves linearly from 0.23 to 0.77 and is clamped to that range, e.g.
                    // offset 0.5 gives 0.23 + 0.5 * 0.54 = 0.50.
                    layoutParams.horizontalBias = Math.max(0.23f,Math.min(0.23f + positionOffset *(0.77f - 0.23f), 0.77f));
                    headerIndicatorView.setLayoutParams(layoutParams);
                }

            }



            @Override
            public void onPageSelected(int position) {
                updateHeaderView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The selection listener doesn't fire for the starting page, so the tab colours for page 0
        // are set here.
        updateHeaderView(0);
    }

    /**
     * Any page other than 0 or 1 leaves both tab colours unchanged.
     */
    private void updateHeaderView(int currentPage) {
        if(currentPage == 0) {
            headerLeftTV.setTextColor(Color.parseColor("#12B7F5"));
            headerRightTV.setTextColor(Color.parseColor("#BFBFBF"));
        } else if(currentPage ==1) {
            headerLeftTV.setTextColor(Color.parseColor("#BFBFBF"));
            headerRightTV.setTextColor(Color.parseColor("#12B7F5"));
        }


    }

    /**
     * Changing the item fires the page listeners, which then update the tab colours and indicator.
     */
    public void showPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }
}
