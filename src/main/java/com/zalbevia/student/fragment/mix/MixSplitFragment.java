/*
 * Shows a topic as a topic content view above a bottom panel whose height the user drags to
 * change. loadData runs once the page is visible and its view exists. It fills the topic view,
 * then puts in the bottom panel either an ArrangeView, when the topic has shared question
 * contents, or a pager of the topic's questions with a prev/next indicator. Touches on pullView
 * resize the panel between 50dp and the view height minus 300 pixels. getViewPager and
 * getPagerAdapter expose the pager and its adapter to callers; the adapter stays null unless the
 * pager branch ran.
 */
package com.zalbevia.student.fragment.mix;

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

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.mix.MixSplitPagerAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.mixQuestions.ArrangeView;

public class MixSplitFragment extends BaseMixFragment {
    ScrollView scrollView;
    View pullView;
    View indicatorLayout;
    LinearLayout bottomLayout;

    /**
     * Shadows the base class's context field. Because super.onAttach runs first, both fields hold
     * the same activity, so base-class code and this class use the same context.
     */
    private Context context;

    View view;
    /**
     * lastY is the touch y recorded on ACTION_DOWN; minHeight is the bottom panel's smallest
     * height, 50dp converted to pixels in onCreateView.
     */
    int lastY;
    int minHeight;

    ViewPager viewPager;
    TextView preTV;
    TextView nextTV;
    TextView pageNumTV;

    MixSplitPagerAdapter pagerAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        minHeight = ViewUtils.dp2px(context, 50);
        view = inflater.inflate(R.layout.frag_mix_split, container, false);

        pullView = view.findViewById(R.id.mix_split_pullView);
        scrollView = view.findViewById(R.id.mix_split_scrollView);
        bottomLayout = view.findViewById(R.id.mix_split_bottomLayout);
        viewPager = view.findViewById(R.id.mix_split_viewPager);
        indicatorLayout = view.findViewById(R.id.mix_split_IndicatorLayout);
        preTV = view.findViewById(R.id.mix_split_prevText);
        pageNumTV = view.findViewById(R.id.mix_split_pageNumText);
        nextTV = view.findViewById(R.id.mix_split_nextText);
        interceptRL = view.findViewById(R.id.intercept_rl);

        pullView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = y;
                        break;

                    // The offset is measured from the y stored on ACTION_DOWN. It is negated
                    // before use, so dragging up (negative dy) makes the panel taller.
                    case MotionEvent.ACTION_MOVE:
                        int dy = y - lastY;
                        layoutBottomLayout(-dy);
                        break;
                }
                // Returning true consumes every event, so pullView keeps receiving the rest of the
                // gesture after the down event.
                return true;
            }
        });

        if (isVisible) loadData();
        return view;
    }

    @Override
    protected void loadData() {
        if (hasLoaded) {
            loadFinished();
            return;
        }
        hasLoaded = true;
        topicContentView = view.findViewById(R.id.mix_split_topicContentView);
        topicContentView.updateByTopic(topic);

        // A non-empty questionSharedContents list picks the arrange layout; a null or empty list
        // picks the question pager.
        if (topic.questionSharedContents != null && topic.questionSharedContents.size() != 0) {
            initArrangeView();
        } else {
            initViewPager();
        }
        hideLoadingView(view);
        loadFinished();
    }

    private void initArrangeView() {
        viewPager.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);

        ArrangeView arrangeView = new ArrangeView(context);
        arrangeView.updateByTopic(topic, isFinished);
        bottomLayout.addView(arrangeView);
    }

    private void initViewPager() {
        viewPager.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);

        pagerAdapter = new MixSplitPagerAdapter(context, topic.questions, mode);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The soft keyboard is hidden on each page change. Audio is stopped only outside
                // evaluation mode, and the indicator is refreshed before ChildPagerChangedEvent is
                // posted.
                KeyboardUtils.hideSoftInput((Activity) context);
                if (mode != MODE_EVAL) MediaManager.GetInstance(context).stopPlayAudio();
                updateIndicatorLayout();

                EventManager.GetInstance().post(new EventConsts.ChildPagerChangedEvent());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the indicator for the first page shown, since onPageSelected does not fire for the
        // starting item.
        updateIndicatorLayout();
    }

    private void updateIndicatorLayout() {
        int currentPos = viewPager.getCurrentItem();

        if (currentPos == 0) preTV.setVisibility(View.GONE);
        else preTV.setVisibility(View.VISIBLE);

        // With 3 questions at position 2, next is hidden and the text reads "3/3". With a single
        // question, both prev and next are hidden and it reads "1/1".
        if (currentPos == topic.questions.size() - 1) nextTV.setVisibility(View.GONE);
        else nextTV.setVisibility(View.VISIBLE);

        pageNumTV.setText((currentPos + 1) + "/" + topic.questions.size());
    }

    private void layoutBottomLayout(int differentY) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

        // The delta is added first and then clamped only in the direction of movement. Example: in
        // a 1200 px view, a panel at 850 px that grows by 100 becomes 950 and is clamped to 900. A
        // shrink below minHeight is set back to minHeight.
        layoutParams.height += differentY;

        if (differentY < 0) {
            if (layoutParams.height <= minHeight) layoutParams.height = minHeight;
        } else {
            if (layoutParams.height >= (view.getHeight() - 300)) {
                layoutParams.height = view.getHeight() - 300;
            }
        }

        bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns the pager looked up in onCreateView, or null before the view is created.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public MixSplitPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }
}
