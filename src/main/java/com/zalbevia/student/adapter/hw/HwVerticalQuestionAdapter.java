/*
 * Pages through the questions of one topic. Each page shows the foreign text and, when the
 * homework's translate setting is 2, the native text. instantiateItem builds a page, records its
 * holder by position and its foreign container by question id, and marks the container selected
 * based on whether an answer recording exists. updateQuestionView later finds that container by id
 * and recolors the text while a question plays. Returning POSITION_NONE makes the pager rebuild
 * its pages on each notifyDataSetChanged.
 */
package com.zalbevia.student.adapter.hw;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class HwVerticalQuestionAdapter extends PagerAdapter {

    private Context context;
    private Topic topic;
    private HomeworkManager homeworkManager;
    /**
     * Defaults to 1 and is overwritten from hwConfig only for homework that is not from a local
     * book.
     */
    private int translate = 1;
    private HashMap<Integer, ViewHolder> viewHolderMap;
    private HashMap<Integer, View> foreignViewMap;
    /**
     * Screen height in pixels, used to cap the foreign text at one fifth of it.
     */
    private Integer height;


    public HwVerticalQuestionAdapter(Context mContext, Topic topic) {
        this.context = mContext;
        this.topic = topic;
        this.homeworkManager = HomeworkManager.GetInstance(context);
        Homework homework = homeworkManager.getHomework();
        if (!homeworkManager.getStudentHomework().resolveIsFromLocalBook() && homework.hwConfig != null) {
            this.translate = homework.hwConfig.translate;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();
        viewHolderMap = new HashMap<Integer, ViewHolder>();
        foreignViewMap = new HashMap<Integer, View>();
    }

    public ViewHolder getViewHolder(int position) {
        return viewHolderMap.get(position);
    }

    public Question getItem(int position) {
        return topic.questions.get(position);
    }

    @Override
    public int getCount() {
        return topic.questions.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only the holder map is pruned here; foreignViewMap is keyed by question id and keeps its
        // entry.
        viewHolderMap.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The context passed to the constructor must be an Activity for this cast.
        ViewGroup itemView = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(
                R.layout.item_hwvertical_question, null);

        container.addView(itemView);
        Question question = getItem(position);

        ViewHolder holder = new ViewHolder();
        viewHolderMap.put(position, holder);
        holder.question = question;
        itemView.setTag(holder);

        holder.nativeTextView = (TextView) itemView.findViewById(R.id.verticalquestion_native_text);
        holder.foreignContainer = itemView.findViewById(R.id.verticalquestion_container);
        holder.foreignTextView = (TextView) itemView.findViewById(R.id.verticalquestion_foreign_text);
        // Scrolling movement lets text beyond the max height be scrolled inside the view.
        holder.foreignTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        holder.foreignTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the list adapter's play event, this one carries no question data.
                EventConsts.PlayCurrentQuestionEvent playCurrentQuestionEvent = new EventConsts.PlayCurrentQuestionEvent();
                EventManager.GetInstance().post(playCurrentQuestionEvent);
            }
        });

        // Native text shows only when translate is 2 and the text is non-empty; isEmpty treats
        // null as empty.
        if (!StringUtils.isEmpty(question.nativeText) && translate == 2) {
            holder.nativeTextView.setVisibility(View.VISIBLE);
            holder.nativeTextView.setText(question.nativeText);
        } else {
            holder.nativeTextView.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(question.foreignText)) {
            holder.foreignContainer.setVisibility(View.GONE);
        } else {
            holder.foreignContainer.setVisibility(View.VISIBLE);
            holder.foreignTextView.setText(question.foreignText);
            holder.foreignTextView.setMaxHeight(height / 5);
            // Only pages with foreign text are registered, so updateQuestionView returns early for
            // questions without it.
            foreignViewMap.put(question.id, holder.foreignContainer);

        }

        updateForeignLayout(holder.foreignContainer, question);

        return itemView;
    }

    private void updateForeignLayout(View foreignContainer, final Question question) {
        StudentHomework studentHomework = homeworkManager.getStudentHomework();
        // Any status other than 1 marks the container selected without checking for a recording.
        if (studentHomework.status != 1) {
            foreignContainer.setSelected(true);
            return;
        }
        // Selected means a file exists at the manager's answer recording path for this topic and
        // question.
        File voiceFile = new File(homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id));
        if (voiceFile.exists()) {
            foreignContainer.setSelected(true);
        } else {
            foreignContainer.setSelected(false);
        }
    }

    public void updateQuestionView(Question question, boolean isPlay) {
        if (question == null) {
            return;
        }
        View foreignContainer = foreignViewMap.get(question.id);
        if (foreignContainer == null) {
            return;
        }
        TextView foreignTextView = (TextView) foreignContainer.findViewById(R.id.verticalquestion_foreign_text);

        StudentHomework studentHomework = homeworkManager.getStudentHomework();
        if (studentHomework.status != 1) {
            foreignContainer.setSelected(true);
            if (isPlay) {
                foreignTextView.setTextColor(context.getResources().getColor(R.color.yellow_c));
            } else {
                foreignTextView.setTextColor(context.getResources().getColor(R.color.black_d));
            }
            return;
        }

        // Under status 1, a playing question turns yellow if it has a recording and blue if it has
        // none. When not playing, the text always resets to black.
        File voiceFile = new File(homeworkManager.getAnswerAudioRecordPath(question.topicId, question.id));
        if (voiceFile.exists()) {
            foreignContainer.setSelected(true);
            if (isPlay) {
                foreignTextView.setTextColor(context.getResources().getColor(R.color.yellow_c));
            } else {
                foreignTextView.setTextColor(context.getResources().getColor(R.color.black_d));
            }
        } else {
            foreignContainer.setSelected(false);
            if (isPlay) {
                foreignTextView.setTextColor(context.getResources().getColor(R.color.blue_c));
            } else {
                foreignTextView.setTextColor(context.getResources().getColor(R.color.black_d));
            }
        }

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
        public Question question;
        public TextView nativeTextView;
        public TextView foreignTextView;
        public View foreignContainer;
    }
}
