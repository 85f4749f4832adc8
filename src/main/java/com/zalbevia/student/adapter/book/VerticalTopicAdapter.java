/*
 * Supplies the outer pager with one page per topic of the current homework, each holding the topic
 * image and a nested question pager backed by VerticalQuestionAdapter. Nested pagers are kept by
 * topic id, so navigation and recolouring methods act on the current topic's pager, resolved
 * through HomeworkManager. Selecting a question page either makes that question current and posts
 * a play event, or, when needJumpPage is set, only posts a header update. Translate state flows
 * down from here to every live question adapter.
 */
package com.zalbevia.student.adapter.book;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.book.VerticalReadActivity;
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

public class VerticalTopicAdapter extends PagerAdapter
{
	private Context context;
	private boolean isTranslate;
    /**
     * Set by the caller before a programmatic jump, so the next selection only refreshes the
     * header instead of making the question current and playing it. It is cleared after every
     * selection.
     */
    public boolean needJumpPage;
	private JazzyViewPager jazzyViewPager;
    private Map<Integer, ViewHolder> viewHolderMap;
    /**
     * Captured at construction, so getCount does not follow later changes to the topic list size.
     */
    private int topicCount;
    private List<Topic> topicList;
    /**
     * Nested question pagers keyed by topic id, filled in instantiateItem.
     */
    private Map<Integer, ViewPager> viewPagerHashMap;
    private HomeworkManager homeworkManager;

    public VerticalTopicAdapter(Context context, JazzyViewPager jazzyViewPager)
    {
        this.context = context;
        this.jazzyViewPager = jazzyViewPager;
        this.homeworkManager = HomeworkManager.GetInstance(context);
        this.viewHolderMap = new HashMap<Integer, ViewHolder>();
        this.viewPagerHashMap = new HashMap<>();

        // The homework must already be loaded in HomeworkManager when this adapter is built.
        this.topicCount = homeworkManager.getHomework().topics.size();
        this.topicList = homeworkManager.getHomework().topics;
    }

	public Topic getItem(int position)
	{
		return this.topicList.get(position);
	}

    public void showPrevQuestion(Topic topic)
    {
        // Does nothing if that topic's page was never instantiated. ViewPager clamps the index, so
        // on the first question the call stays at 0.
        ViewPager viewPager = this.viewPagerHashMap.get(topic.id);
        if(viewPager != null)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    public void showNextQuestion(Topic topic)
    {
        ViewPager viewPager = this.viewPagerHashMap.get(topic.id);
        if(viewPager != null)
        {
            // On the last question, ViewPager clamps the index to the last page.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    public void updateQuestionView(boolean isReading)
    {
        ViewPager viewPager = this.viewPagerHashMap.get(this.homeworkManager.getCurrentTopic().id);
        if(viewPager != null)
        {
            // The adapter is the VerticalQuestionAdapter set on this pager in instantiateItem.
            VerticalQuestionAdapter verticalQuestionAdapter = (VerticalQuestionAdapter)viewPager.getAdapter();
            verticalQuestionAdapter.updateQuestionView(this.homeworkManager.getCurrentQuestion(), isReading);
        }
    }

    public void updateQuestionPosition(int position)
    {
        ViewPager viewPager = this.viewPagerHashMap.get(this.homeworkManager.getCurrentTopic().id);
        if(viewPager != null)
        {
            viewPager.setCurrentItem(position, true);
        }
    }

	@Override
    public int getCount()
    {
        return this.topicCount;
    }

	@Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
		container.removeView((View)object);
        this.viewHolderMap.remove(position);
    }

	@Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
		ViewGroup view = (ViewGroup) ((Activity)this.context).getLayoutInflater().inflate(R.layout.item_vertical_topic, null);
		container.addView(view);
        // Registers the page view with the outer pager under its position.
        this.jazzyViewPager.setObjectForPosition(view, position);

        //init viewHolder
        Topic topic = getItem(position);
        final ViewHolder viewHolder = new ViewHolder();
        this.viewHolderMap.put(position, viewHolder);
        viewHolder.topic = topic;
        view.setTag(viewHolder);

        viewHolder.questionViewPager = (ViewPager)view.findViewById(R.id.verticaltopic_viewpager);
        // Gets the current translate state and this adapter, so a toggle inside a question page
        // can propagate back through setTranslate.
        final VerticalQuestionAdapter verticalQuestionAdapter = new VerticalQuestionAdapter(this.context, topic, this.isTranslate, VerticalTopicAdapter.this);
        viewHolder.questionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Here position is the question index inside this topic, not the outer topic
                // position.
                if(!VerticalTopicAdapter.this.needJumpPage){
                    Question question = verticalQuestionAdapter.getItem(position);
                    VerticalTopicAdapter.this.homeworkManager.setCurrentQuestion(question);
                    EventManager.GetInstance().post(new EventConsts.PlayVerticalQuestionEvent());
                }else{
                    EventManager.GetInstance().post(new VerticalReadActivity.UpdateHeaderEvent());
                }
                VerticalTopicAdapter.this.needJumpPage = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is added before the adapter is set.
        viewHolder.questionViewPager.setAdapter(verticalQuestionAdapter);

        //init topic pic
        viewHolder.topicImageView = (ImageView)view.findViewById(R.id.verticaltopic_imageview);
        // Loads the topic image from the local download path derived from topic.imgUrl.
        ImageManager.GetInstance().displayLocalImage(this.context, this.homeworkManager.getDownloadSavePath(topic.imgUrl), viewHolder.topicImageView);

        this.viewPagerHashMap.put(topic.id, viewHolder.questionViewPager);

        return view;
    }

    /**
     * Only live topic pages are updated; topic pages built later pass the stored value to their
     * new question adapter.
     */
    public void setTranslate(boolean isTranslate)
    {
        this.isTranslate = isTranslate;
        for (ViewHolder viewHolder : this.viewHolderMap.values())
        {
            ((VerticalQuestionAdapter)viewHolder.questionViewPager.getAdapter()).setTranslate(this.isTranslate);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every topic page to be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    public class ViewHolder
    {
        public Topic topic;
        public ViewPager questionViewPager;
        public ImageView topicImageView;
    }
}
