/*
 * Shows a question with sub-questions. The question body sits on top, and a ViewPager of
 * sub-questions sits in a bottom panel that the user resizes by dragging a handle. loadData runs
 * once: it fills the QBQuestionView and builds the pager from qbQuestion's sub-questions and the
 * fragment mode. Page changes hide the soft keyboard, refresh the prev/next/page-number indicator
 * and post an event to the hosting activity, which can reach the pager and adapter through the
 * getters.
 */
package com.zalbevia.student.fragment.qb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.qb.QBHwCommonActivity;
import com.zalbevia.student.adapter.hw.qb.QBSplitPagerAdapter;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.qbquestion.QBQuestionView;

public class QBSplitFragment extends BaseQBFragment {

    View view;
    QBSplitPagerAdapter pagerAdapter;

    ViewPager viewPager;
    TextView preTV, pageNumTV, nextTV;
    LinearLayout bottomLayout;
    View indicatorLayout;

    private QBQuestionView qbQuestionView;
    ScrollView scrollView;
    View pullView;

    int minHeight;

    /**
     * Shadows the base class's context field; onAttach sets both to the same activity.
     */
    private Context context;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lower bound for the bottom panel height: 50 dp converted to pixels.
        minHeight = ViewUtils.dp2px(context, 50);
        view = inflater.inflate(R.layout.frag_qb_split, container, false);
        pullView = view.findViewById(R.id.qb_split_pullView);
        scrollView = view.findViewById(R.id.qb_split_scrollView);

        bottomLayout = view.findViewById(R.id.qb_split_bottomLayout);
        viewPager = view.findViewById(R.id.qb_split_viewPager);
        indicatorLayout = view.findViewById(R.id.qb_split_IndicatorLayout);
        preTV = view.findViewById(R.id.qb_split_prevText);
        pageNumTV = view.findViewById(R.id.qb_split_pageNumText);
        nextTV = view.findViewById(R.id.qb_split_nextText);
        this.qbQuestionView = view.findViewById(R.id.qbquestion_view);

        // dragging the pull handle resizes the bottom panel
        pullView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int y = (int) event.getY();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Only the touch-down point is stored, so each move measures its offset
                        // from there rather than from the previous move.
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaY = y - lastY;
                        // The sign is flipped so that dragging the handle upward grows the panel:
                        // going from y=40 to y=30 gives deltaY=-10 and adds 10 px to the height.
                        layoutBottomLayout(-deltaY);
                        break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the following ACTION_MOVE
                // events coming to this listener.
                return true;
            }
        });

        if (isVisible) {
            loadData();
        }
        return view;
    }

    @Override
    protected void loadData() {
        if (hasLoaded) {
            loadFinished();
            return;
        }
        hasLoaded = true;
        qbQuestionView.updateQBQuestion(qbQuestion, isFinished);
        initViewPager();
        hideLoadingView(view);
        loadFinished();
    }

    /**
     * Touch-down y within the pull handle, written on ACTION_DOWN and read on ACTION_MOVE.
     */
    int lastY;

    /**
     * Called only from the first loadData, so the page listener is added once.
     */
    private void initViewPager() {
        viewPager.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);

        pagerAdapter = new QBSplitPagerAdapter(context, qbQuestion.getSubQuestions(), mode);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast to Activity holds because onAttach stores the attaching activity.
                KeyboardUtils.hideSoftInput((Activity) context);
                updateIndicatorLayout();

                EventManager.GetInstance().post(new QBHwCommonActivity.ChildPagerChangedEvent());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the indicator for the starting page before any page change is reported.
        updateIndicatorLayout();
    }

    private void updateIndicatorLayout() {
        int index = viewPager.getCurrentItem();
        // Prev is hidden on the first page and next on the last. With a single sub-question both
        // are hidden and the text reads 1/1; on index 1 of 5 it reads 2/5.
        if (index == 0) {
            preTV.setVisibility(View.GONE);
        } else {
            preTV.setVisibility(View.VISIBLE);

        }
        if (index == qbQuestion.getSubQuestions().size() - 1) {
            nextTV.setVisibility(View.GONE);
        } else {
            nextTV.setVisibility(View.VISIBLE);
        }

        pageNumTV.setText((index + 1) + "/" + qbQuestion.getSubQuestions().size());
    }


    /**
     * dy is added to the current height, and the result is clamped by direction: shrinking stops
     * at minHeight, and growing stops at the fragment view's height minus 300 px. For a 1200 px
     * view, a height of 890 grown by 20 becomes 900. The layout params must be
     * RelativeLayout.LayoutParams or the cast throws.
     */
    private void layoutBottomLayout(int dy) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.height += dy;
        if (dy < 0) {
            if (layoutParams.height <= minHeight) {
                layoutParams.height = minHeight;
            }
        } else {
            if (layoutParams.height >= view.getHeight() - 300) {
                layoutParams.height = view.getHeight() - 300;
            }
        }

        bottomLayout.setLayoutParams(layoutParams);
    }


    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Null until loadData has built the pager.
     */
    public QBSplitPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

}
