/*
 * Shows one question-bank question on a split screen: the question sits in a QBQuestionView on
 * top, and a draggable bottom panel holds a ViewPager of its sub-questions with a prev/page/next
 * indicator. Touches on the pull handle resize the panel between a minimum height and the fragment
 * height less 300 px. loadData fills the question and builds the pager once. Page changes hide the
 * soft keyboard, refresh the indicator and post an event.
 */
package com.zalbevia.teacher.fragment.qb;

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
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.questionBank.hw.QBHwCommonActivity;
import com.zalbevia.teacher.adapter.qb.QBSplitPagerAdapter;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.qbquestion.QBQuestionView;

public class QBSplitFragment extends BaseQBFragment {
    View view;
    /**
     * Set from the activity in onAttach(Activity); onPageSelected casts it back to Activity to
     * hide the keyboard.
     */
    private Context context;

    View pullView;
    ScrollView scrollView;
    LinearLayout bottomLayout;
    ViewPager viewPager;
    QBSplitPagerAdapter pagerAdapter;
    TextView preTV, pageNumTV, nextTV;
    private QBQuestionView qbQuestionView;

    View indicatorLayout;
    /**
     * 50 dp in pixels, computed in onCreateView, used as the lower bound for the panel height.
     */
    int minHeight;

    /**
     * Y of ACTION_DOWN on the pull handle; each MOVE offset is measured from it.
     */
    int lastY;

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


        view = inflater.inflate(R.layout.te_frag_qb_split, container, false);
        pullView = view.findViewById(R.id.qb_split_pullView);
        scrollView = view.findViewById(R.id.qb_split_scrollView);
        bottomLayout = view.findViewById(R.id.qb_split_bottomLayout);
        viewPager = view.findViewById(R.id.qb_split_viewPager);
        indicatorLayout = view.findViewById(R.id.qb_split_IndicatorLayout);
        preTV = view.findViewById(R.id.qb_split_prevText);
        pageNumTV = view.findViewById(R.id.qb_split_pageNumText);
        nextTV = view.findViewById(R.id.qb_split_nextText);
        // Looked up here so that loadData can fill it with the question later.
        qbQuestionView = (QBQuestionView) view.findViewById(R.id.qbquestion_view);

        pullView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int y = (int) motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging up gives a negative difference, which is negated so the panel
                        // grows: DOWN at 40 and MOVE at 10 resize the panel by +30 px.
                        int offset = y - lastY;
                        layoutBottomLayout(-offset);
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                }
                // Consuming the gesture keeps MOVE and UP events coming to the handle.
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
        // Repeated visible hints only post the finished event again.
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


    private void initViewPager() {
        viewPager.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);


        // One page per sub-question, with the fragment's mode passed on to the adapter.
        pagerAdapter = new QBSplitPagerAdapter(context, qbQuestion.getSubQuestions(), mode);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any open soft keyboard is closed before the indicator updates and the event is
                // posted.
                KeyboardUtils.hideSoftInput((Activity) context);
                updateIndicatorLayout();
                EventManager.GetInstance().post(new QBHwCommonActivity.ChildPagerChangedEvent());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ViewPager does not report its initial page through onPageSelected, so the indicator is
        // set once here.
        updateIndicatorLayout();
    }

    /**
     * Prev hides on page 0 and next on the last sub-question, and the counter is 1-based. Position
     * 0 of 4 shows "1/4" with only next visible.
     */
    private void updateIndicatorLayout() {
        int pos = viewPager.getCurrentItem();

        if (pos == 0) {
            preTV.setVisibility(View.GONE);
        } else {
            preTV.setVisibility(View.VISIBLE);
        }
        if (pos == qbQuestion.getSubQuestions().size() - 1) {
            nextTV.setVisibility(View.GONE);
        } else {
            nextTV.setVisibility(View.VISIBLE);
        }
        pageNumTV.setText((pos + 1) + "/" + qbQuestion.getSubQuestions().size());

    }

    /**
     * The offset is added and the result clamped: a negative offset stops at minHeight, a positive
     * one at view height minus 300 px. If minHeight is 150, a height of 170 with offset -40 ends
     * at 150.
     */
    private void layoutBottomLayout(int offset) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        params.height = params.height + offset;
        if (offset < 0) {
            if (params.height <= minHeight) {
                params.height = minHeight;
            }
        } else {
            if (params.height >= view.getHeight() - 300) { //题目最小留下300px
                params.height = view.getHeight() - 300;
            }
        }
        bottomLayout.setLayoutParams(params);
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
