/*
 * Pages through all topics of the current homework. Each page holds the topic image and a nested
 * ViewPager of that topic's questions, driven by HwVerticalQuestionAdapter. Nested pagers are kept
 * by topic id, so the navigation and refresh methods can act on the current topic's questions
 * without knowing which page is shown. Selecting a nested page makes that question current in
 * HomeworkManager and posts a PlayVerticalQuestionEvent. The constructor casts its context to
 * HwVerticalReadActivity, so only that activity can create the adapter.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwVerticalReadActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.view.JazzViewPager.JazzyViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HwVerticalTopicAdapter extends PagerAdapter {

    private HwVerticalReadActivity context;
    private JazzyViewPager jazzyViewPager;

    /**
     * Topic id to the nested question pager, filled in instantiateItem.
     */
    private Map<Integer, ViewPager> viewPagerHashMap;
    private HomeworkManager homeworkManager;
    private Map<Integer, ViewHolder> viewHolderMap;
    /**
     * getCount returns the size taken at construction, not the list's current size.
     */
    private int topicCount;
    private List<Topic> topicList;

    public HwVerticalTopicAdapter(Context mcontext, JazzyViewPager jazzyViewPager) {
        this.context = (HwVerticalReadActivity) mcontext;
        this.jazzyViewPager = jazzyViewPager;
        this.homeworkManager = HomeworkManager.GetInstance(context);
        viewHolderMap = new HashMap<Integer, ViewHolder>();
        viewPagerHashMap = new HashMap<Integer, ViewPager>();
        topicCount = homeworkManager.getHomework().topics.size();
        topicList = homeworkManager.getHomework().topics;
    }

    public Topic getItem(int position) {
        return topicList.get(position);
    }


    /**
     * Steps the topic's pager back one page with animation; a topic whose page was never built is
     * ignored.
     */
    public void showPrevQuestion(Topic currentTopic) {
        ViewPager questionViewPager = viewPagerHashMap.get(currentTopic.id);
        if (questionViewPager != null) {
            questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() - 1, true);
        }
    }

    public void showNextQuestion(Topic currentTopic) {
        ViewPager questionViewPager = viewPagerHashMap.get(currentTopic.id);
        if (questionViewPager != null) {
            questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Reads both the current topic and the current question from HomeworkManager and forwards the
     * play flag to that topic's question adapter.
     */
    public void updateQuestionView(boolean isPlay) {
        Question question = homeworkManager.getCurrentQuestion();
        Topic topic = homeworkManager.getCurrentTopic();
        ViewPager questionViewPager = viewPagerHashMap.get(topic.id);
        if (questionViewPager != null) {
            HwVerticalQuestionAdapter adapter = (HwVerticalQuestionAdapter) questionViewPager.getAdapter();
            adapter.updateQuestionView(question, isPlay);
        }
    }

    /**
     * Jumps without animation within the current topic's pager.
     */
    public void updateQuestionPosition(int position) {
        ViewPager questionViewPager = viewPagerHashMap.get(homeworkManager.getCurrentTopic().id);
        if (questionViewPager != null) {
            questionViewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public int getCount() {
        return topicCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only the holder map is pruned; the topic's entry in viewPagerHashMap stays.
        viewHolderMap.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup itemView = (ViewGroup) context.getLayoutInflater().inflate(
                R.layout.item_vertical_topic, null);
        container.addView(itemView);
        jazzyViewPager.setObjectForPosition(itemView, position);

        Topic topic = getItem(position);

        ViewHolder holder = new ViewHolder();
        viewHolderMap.put(position, holder);
        holder.topic = topic;
        itemView.setTag(holder);

        holder.questionViewPager = (ViewPager) itemView.findViewById(R.id.verticaltopic_viewpager);
        // Each topic page gets its own question adapter, which the listener captures to map a
        // selected index back to its Question.
        final HwVerticalQuestionAdapter verticalQuestionAdapter = new HwVerticalQuestionAdapter(context, topic);
        holder.questionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The current question is set before the event is posted, so anything handling the
                // event through HomeworkManager sees the new one.
                Question question = verticalQuestionAdapter.getItem(i);
                homeworkManager.setCurrentQuestion(question);
                EventConsts.PlayVerticalQuestionEvent playVerticalQuestionEvent = new EventConsts.PlayVerticalQuestionEvent();
                EventManager.GetInstance().post(playVerticalQuestionEvent);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        holder.questionViewPager.setAdapter(verticalQuestionAdapter);

        holder.topicImageView = (ImageView) itemView.findViewById(R.id.verticaltopic_imageview);
        // Shows the topic image from the local download path that the manager derives from imgUrl.
        ImageManager.GetInstance().displayLocalImage(context, homeworkManager.getDownloadSavePath(topic.imgUrl), holder.topicImageView);

        // Registering by topic id lets the navigation methods find this pager; rebuilding a page
        // replaces the earlier entry.
        viewPagerHashMap.put(topic.id, holder.questionViewPager);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public class ViewHolder {
        public Topic topic;
        public ImageView topicImageView;
        public ViewPager questionViewPager;
    }
}
