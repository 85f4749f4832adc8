/*
 * Shows one mix topic on a split screen: the topic text sits in a scroll view on top, and the
 * bottom panel's height is dragged by a pull handle. The panel holds an ArrangeView when the topic
 * has shared contents, and otherwise a ViewPager of the topic's questions with a prev/page/next
 * indicator. Content is built once per view in loadData. Page changes refresh the indicator and
 * post an event on EventManager.
 */
package com.zalbevia.teacher.fragment.mix;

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

import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.mix.MixSplitPagerAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.mixQuestions.ArrangeView;
import com.zalbevia.teacher.view.mixQuestions.TopicContentView;

public class MixSplitFragment extends BaseMixFragment {


    View view;
    /**
     * This field is set from the activity in onAttach(Activity), and the code in this class reads
     * it.
     */
    private Context context;

    View pullView;
    ScrollView scrollView;
    LinearLayout bottomLayout;
    ViewPager viewPager;
    MixSplitPagerAdapter pagerAdapter;
    TextView preTV, pageNumTV, nextTV;

    TopicContentView topicContentView;

    View indicatorLayout;
    /**
     * Lower bound for the bottom panel height: 50 dp converted to pixels.
     */
    int minHeight;

    /**
     * Y of the last ACTION_DOWN on the pull handle, in the handle's own coordinates; each MOVE is
     * measured from it.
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


        // Cleared so that each newly inflated view is filled again by loadData.
        hasLoaded = false;
        view = inflater.inflate(R.layout.te_frag_mix_split, container, false);
        pullView = view.findViewById(R.id.mix_split_pullView);
        scrollView = view.findViewById(R.id.mix_split_scrollView);
        bottomLayout = view.findViewById(R.id.mix_split_bottomLayout);
        viewPager = view.findViewById(R.id.mix_split_viewPager);
        indicatorLayout = view.findViewById(R.id.mix_split_IndicatorLayout);
        preTV = view.findViewById(R.id.mix_split_prevText);
        pageNumTV = view.findViewById(R.id.mix_split_pageNumText);
        nextTV = view.findViewById(R.id.mix_split_nextText);

        pullView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int y = (int) motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving the finger up gives a negative difference, which is negated so
                        // the panel grows. For example, DOWN at y 40 and MOVE at y 10 give offset
                        // -30 and make the panel 30 px taller.
                        int offset = y - lastY;
                        layoutBottomLayout(-offset);
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                }
                // Returning true consumes the gesture, so the handle keeps receiving MOVE and UP
                // events after DOWN.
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


        // The topic view lives in the inflated layout, so this step needs onCreateView to have
        // run.
        topicContentView = view.findViewById(R.id.mix_split_topicContentView);
        topicContentView.updateByTopic(topic);


        // A non-empty questionSharedContents list selects the arrange layout; a null or empty list
        // selects the question pager.
        if (topic.questionSharedContents != null && topic.questionSharedContents.size() != 0) {
            //习作题
            initArrangeView();

        } else {
            //普通试题
            initViewPager();
        }

        hideLoadingView(view);
        loadFinished();
    }

    private void initArrangeView() {
        // On this path the pager and indicator are hidden and the ArrangeView is appended to the
        // bottom panel, so pagerAdapter stays null.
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
                // The indicator is updated first, then the inner page change is announced through
                // EventManager.
                updateIndicatorLayout();
                EventManager.GetInstance().post(new EventConsts.ChildPagerChangedEvent());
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
     * Hides prev on the first page and next on the last, and shows a 1-based counter. Position 2
     * of 5 questions shows "3/5" with both arrows; with a single question both arrows hide and the
     * counter reads "1/1".
     */
    private void updateIndicatorLayout() {
        int pos = viewPager.getCurrentItem();

        if (pos == 0) {
            preTV.setVisibility(View.GONE);
        } else {
            preTV.setVisibility(View.VISIBLE);
        }
        if (pos == topic.questions.size() - 1) {
            nextTV.setVisibility(View.GONE);
        } else {
            nextTV.setVisibility(View.VISIBLE);
        }
        pageNumTV.setText((pos + 1) + "/" + topic.questions.size());

    }

    /**
     * Adds the offset to the panel height and clamps the result: shrinking stops at minHeight, and
     * growing stops 300 px short of the fragment view's height. With a 1200 px view, a height of
     * 880 plus an offset of 40 gives 920, which is clamped to 900.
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
     * Null until initViewPager runs, and it stays null for topics shown with ArrangeView.
     */
    public MixSplitPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }
}
