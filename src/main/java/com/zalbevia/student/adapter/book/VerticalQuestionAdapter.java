/*
 * Builds one pager page per question of a single topic, each showing the question text in a
 * scrollable, height-capped box that can switch between foreign and native text. Tapping the text
 * posts a play-current-question event. Live page holders are kept by position, and foreign-text
 * containers by question id, so that setTranslate and updateQuestionView can reach pages already
 * on screen. Translate state is shared with the owning VerticalTopicAdapter: a toggle on one page
 * is pushed up to it, and it pushes the state back into every live question adapter.
 */
package com.zalbevia.student.adapter.book;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;

import java.util.HashMap;
import java.util.Map;

public class VerticalQuestionAdapter extends PagerAdapter
{
	/**
	 * Must be an Activity, because instantiateItem casts it to get the layout inflater.
	 */
	private Context context;
	private Topic topic;
    /**
     * True shows native text and false shows foreign text. It starts from the topic adapter's
     * value and changes through the toggle or setTranslate.
     */
    private boolean isTranslate;
    /**
     * Screen height in pixels from the default display, used to cap the text box at one fifth of
     * it; on a 1920-pixel display the cap is 384.
     */
    private Integer height;
    /**
     * Holds only pages that are currently instantiated, keyed by position, because destroyItem
     * removes entries; setTranslate therefore redraws only live pages.
     */
    private HashMap<Integer, VerticalQuestionAdapter.ViewHolder> viewHolderMap;
    /**
     * Filled only for questions with non-empty foreign text, so updateQuestionView does nothing
     * for the others.
     */
    private HashMap<Integer, View> foreignViewMap;
    private VerticalTopicAdapter verticalTopicAdapter;

    public VerticalQuestionAdapter(Context context, Topic topic, boolean isTranslate, VerticalTopicAdapter verticalTopicAdapter)
    {
        this.context = context;
        this.topic = topic;
        this.isTranslate = isTranslate;
        this.verticalTopicAdapter = verticalTopicAdapter;


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        this.height = display.getHeight();

        this.viewHolderMap = new HashMap<Integer, VerticalQuestionAdapter.ViewHolder>();
        this.foreignViewMap = new HashMap<Integer, View>();
    }

    /**
     * Returns null for a position whose page is not currently instantiated.
     */
    public VerticalQuestionAdapter.ViewHolder getViewHolder(int key)
    {
        return  this.viewHolderMap.get(key);
    }

	public Question getItem(int position)
	{
		// Position must lie in 0..getCount()-1, or the list lookup throws.
		return this.topic.questions.get(position);
	}
	
	@Override
	public int getCount()
	{
		return this.topic.questions.size();
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
		// The object is the view returned by instantiateItem, matched by identity in
		// isViewFromObject.
		container.removeView((View)object);
        this.viewHolderMap.remove(position);
    }

	@Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
		// Inflated with no parent, so the view is attached only by the addView call below.
		ViewGroup view = (ViewGroup) ((Activity)this.context).getLayoutInflater().inflate(R.layout.item_vertical_question, null);
        container.addView(view);

		final Question question = getItem(position);


        //init viewHolder
        final VerticalQuestionAdapter.ViewHolder viewHolder = new VerticalQuestionAdapter.ViewHolder();
        // A later page at the same position replaces the earlier holder.
        this.viewHolderMap.put(position, viewHolder);
        viewHolder.question = question;
        view.setTag(viewHolder);

        //init foreignTextView
        viewHolder.foreignContainer = (View)view.findViewById(R.id.verticalquestion_container);
        // Both the container and the text view post the same event, so a tap on either starts
        // playback of the current question.
        viewHolder.foreignContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EventManager.GetInstance().post(new EventConsts.PlayCurrentQuestionEvent());
            }
        });

        viewHolder.foreignTextView = (TextView)view.findViewById(R.id.verticalquestion_foreign_text);
        // Lets text taller than the height cap scroll inside the box.
        viewHolder.foreignTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        viewHolder.foreignTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EventManager.GetInstance().post(new EventConsts.PlayCurrentQuestionEvent());
            }
        });

        //init translate
        viewHolder.translateView = (ImageView)view.findViewById(R.id.verticalquestion_translate);

        // Foreign text is shown first; if nativeText is non-null, updateBottomView below may
        // replace it according to isTranslate.
        if (question.foreignText != null && !question.foreignText.equals(""))
        {
            viewHolder.foreignContainer.setVisibility(View.VISIBLE);
            viewHolder.foreignTextView.setText(question.foreignText);
            viewHolder.foreignTextView.setMaxHeight(this.height / 5);
            this.foreignViewMap.put(question.id, viewHolder.foreignContainer);
        }
        else
        {
            viewHolder.foreignContainer.setVisibility(View.GONE);
        }

        // The translate toggle is offered only when native text exists.
        if(question.nativeText != null)
        {
            updateBottomView(question, viewHolder);
            StudentHomework studentHomework = HomeworkManager.GetInstance().getStudentHomework();
            Homework homework = HomeworkManager.GetInstance().getHomework();
            // hide the translate toggle for mode 1 homework whose config sets translate to 3
            if (!studentHomework.resolveIsFromLocalBook() && (studentHomework.mode == 1)
                    && (homework.hwConfig != null && homework.hwConfig.translate == 3))
            {
                viewHolder.translateView.setVisibility(View.GONE);
            } else
            {
                viewHolder.translateView.setVisibility(View.VISIBLE);
                viewHolder.translateView.setSelected(this.isTranslate);
                viewHolder.translateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the toggle, stores it as isTranslate and redraws this page, then
                        // hands the state to the topic adapter, which calls setTranslate on every
                        // live question adapter, this one included.
                        viewHolder.translateView.setSelected(!viewHolder.translateView.isSelected());
                        VerticalQuestionAdapter.this.isTranslate = viewHolder.translateView.isSelected();
                        updateBottomView(question, viewHolder);
                        VerticalQuestionAdapter.this.verticalTopicAdapter.setTranslate(VerticalQuestionAdapter.this.isTranslate);
                    }
                });
            }
        }
        else
        {
            viewHolder.translateView.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Picks nativeText when isTranslate is set and foreignText otherwise, falling back to a string
     * resource when the chosen text is null or empty. For example, with isTranslate true and
     * nativeText "", the resource string is shown.
     */
    private void updateBottomView(Question question, VerticalQuestionAdapter.ViewHolder viewHolder)
    {
        if (viewHolder == null)
        {
            return;
        }

        if (question != null)
        {
            // Shows the container even if instantiateItem had hidden it for lack of foreign text.
            viewHolder.foreignContainer.setVisibility(View.VISIBLE);

            if(this.isTranslate)
            {
                if(question.nativeText != null && !question.nativeText.equals(""))
                {
                    viewHolder.foreignTextView.setText(question.nativeText);
                }
                else
                {
                    viewHolder.foreignTextView.setText(Utils.getApp().getString(R.string.st_string_id643));
                }
            }
            else
            {
                if(question.foreignText != null && !question.foreignText.equals(""))
                {
                    viewHolder.foreignTextView.setText(question.foreignText);
                }
                else
                {
                    viewHolder.foreignTextView.setText(Utils.getApp().getString(R.string.st_string_id643));
                }
            }
        }
        else
        {
            viewHolder.foreignContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the current question's text blue_c while it is being read and black_d otherwise. It
     * is a no-op for a null question or one with no stored container, and it finds the text view
     * again inside the stored container.
     */
    public void updateQuestionView(Question question, boolean isReading)
    {
        if(question == null)
        {
            return;
        }

        View foreignContainer = this.foreignViewMap.get(question.id);
        if(foreignContainer == null)
        {
            return;
        }

        TextView foreignTextView = (TextView)foreignContainer.findViewById(R.id.verticalquestion_foreign_text);
        if(isReading)
        {
            foreignTextView.setTextColor(this.context.getResources().getColor(R.color.blue_c));
        }
        else
        {
            foreignTextView.setTextColor(this.context.getResources().getColor(R.color.black_d));
        }
    }

    /**
     * Stores the state and redraws every live page; pages created later read this.isTranslate in
     * instantiateItem.
     */
    public void setTranslate(boolean isTranslate)
    {
        this.isTranslate = isTranslate;
        for (Map.Entry<Integer, VerticalQuestionAdapter.ViewHolder> entry : this.viewHolderMap.entrySet()) {
            updateBottomView(getItem(entry.getKey()), entry.getValue());
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page rather than keep
     * existing ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public class ViewHolder
    {
        public Question question;
        public View foreignContainer;
        public TextView foreignTextView;
        public ImageView translateView;
    }
}
