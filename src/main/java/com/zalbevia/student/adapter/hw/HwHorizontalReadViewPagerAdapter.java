/*
 * Flattens topics into one page per question for a horizontal reading pager; a topic with no
 * questions still takes one page, with no bottom panel. getCount, getItem and getTopic walk the
 * list the same way and must stay consistent. Each page shows the topic's background image and the
 * question text in the foreign or native language. The choice follows one isTranslate flag shared
 * by all pages. Live pages register their holder in questionViewHolderMap by question id, so
 * callers can refresh text or highlight it during audio. destroyItem removes the holder again.
 */
package com.zalbevia.student.adapter.hw;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HwHorizontalReadViewPagerAdapter extends PagerAdapter {

    private List<Topic> topicList;
    private Context context;
    private AnimManager animManager;
    /**
     * Used to cap the question text at one fifth of the display height.
     */
    WindowManager windowManager;

    /**
     * Created on the constructing thread, so the adapter must be built on a thread with a Looper;
     * it runs the delayed page setup.
     */
    Handler handler = new Handler();

    private HomeworkManager homeworkManager;
    private MediaManager mediaManager;
    /**
     * Holds one holder per question id; a later put for the same id replaces the earlier one.
     */
    private Map<Integer, HwHorizontalReadViewPagerAdapter.ViewHolder> questionViewHolderMap;
    private boolean isTranslate;


    public HwHorizontalReadViewPagerAdapter(Context context, List<Topic> topicList) {
        this.context = context;
        this.animManager = AnimManager.GetInstance();
        this.topicList = topicList;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.homeworkManager = HomeworkManager.GetInstance();
        this.mediaManager = MediaManager.GetInstance(context);
        this.questionViewHolderMap = new HashMap<>();

    }

    /**
     * 按照下标查询Question
     *
     * @param index
     * @return
     */
    public Question getItem(int index) {
        Question question = null;
        // Switches to 1-based counting, so "index - 1 == 0" means the page lands on the current
        // topic. Worked example: with topics of 2, 0 and 3 questions, position 3 becomes index 4.
        // The first topic leaves 2, the empty topic leaves 1, and the third topic returns
        // questions.get(0). Position 2 lands on the empty topic and returns null.
        index += 1;
        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            if (topic.questions == null || topic.questions.size() <= 0) {
                // 没有question的topic占一页
                if (index - 1 != 0) {
                    index = index - 1;
                    continue;
                } else {
                    // 当前list,以及之前的list没有question返回null,产生一个白页
                    return question;
                }
            }
            // 判断当前question是否在这个list中，如果不是减去这个list的长度
            if (index - topic.questions.size() <= 0) {
                // The remaining index is a 1-based position inside this topic.
                return topic.questions.get(index - 1);
            }
            index = index - topic.questions.size();

        }
        // Positions past the last page also return null.
        return question;
    }

    /**
     * 按照小标查询Topic
     *
     * @param index
     * @return
     */
    public Topic getTopic(int index) {
        // Uses the same walk as getItem but returns the topic owning the page, including an empty
        // topic. It returns null past the end. With topics of 2, 0 and 3 questions, position 4
        // maps to the third topic.
        Topic topic = null;
        index += 1;
        for (int i = 0; i < topicList.size(); i++) {
            topic = topicList.get(i);
            if (topic.questions == null || topic.questions.size() <= 0) {
                // 没有question的topic占一页
                if (index - 1 != 0) {
                    index = index - 1;
                    continue;
                } else {
                    // 该页没有question,返回当前topic
                    return topic;
                }
            }
            // 判断当前question是否在这个list中，如果不是减去这个list的长度
            if (index - topic.questions.size() <= 0) {
                return topic;
            }
            index = index - topic.questions.size();

        }
        return null;
    }

    @Override
    public int getCount() {
        // Each question counts as one page and each empty or null question list as one page; 2, 0
        // and 3 questions give 6.
        int length = 0;

        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            if (topic.questions == null || topic.questions.size() == 0) {
                length += 1;
                continue;
            }
            length += topic.questions.size();
        }

        return length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        try {
            // The question is looked up again from the position against the current topicList. Any
            // exception here is ignored, so the view has already been removed either way.
            Question question = getItem(position);
            if (question != null) {
                questionViewHolderMap.remove(question.id);

            }
        } catch (Exception e) {
        }


    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 解析并导入布局
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_horizontal_read, null);
        container.addView(view);

        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.bgImageView = (ImageView) view.findViewById(R.id.horizontalread_bg_image);
        holder.bottomContainer = view.findViewById(R.id.horizontalread_bottom_container);
        holder.questionTextView = (TextView) view.findViewById(R.id.horizontalread_question_text);
        holder.translateImageView = (ImageView) view.findViewById(R.id.horizontalread_translate);
        holder.questionTextView.setMovementMethod(ScrollingMovementMethod.getInstance());


        // 图片
        Topic topic = getTopic(position);
        if (topic != null && topic.imgUrl != null) {
            ImageManager.GetInstance().displayLocalImage(context, homeworkManager.getDownloadSavePath(topic.imgUrl), holder.bgImageView);
        } else {
            holder.bgImageView.setVisibility(View.GONE);
        }

        // 底部
        Question question = getItem(position);
        // A page for an empty topic has no question, so only the background is shown.
        if (question == null) {
            holder.bottomContainer.setVisibility(View.GONE);

        } else {

            // The holder is registered before the delayed setup, so updateBottomView(Question) and
            // the highlight methods can reach this page at once.
            questionViewHolderMap.put(question.id, holder);
            holder.bottomContainer.setVisibility(View.VISIBLE);
            // After 100 ms this caps the text height, wires a tap that sets the current question
            // and plays its audio from the download path, and then fills the text.
            handler.postDelayed(() -> {
                holder.questionTextView.setMaxHeight(windowManager.getDefaultDisplay().getHeight() / 5);
                holder.questionTextView.setOnClickListener((v) -> {
                    homeworkManager.setCurrentQuestion(question);
                    mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl));
                });
                updateBottomView(question, holder);
            }, 100);

            StudentHomework studentHomework = HomeworkManager.GetInstance().getStudentHomework();
            Homework homework = HomeworkManager.GetInstance().getHomework();

            if (!studentHomework.resolveIsFromLocalBook() && studentHomework.mode == 1
                    && homework.hwConfig != null && homework.hwConfig.translate == 3) {
                // 非本地作业且配置不允许翻译时隐藏翻译按钮
                holder.translateImageView.setVisibility(View.GONE);
            }

            // The button mirrors the shared flag. A click flips it for all pages but re-renders
            // only this page; other live pages catch up through updateBottomView(Question).
            holder.translateImageView.setSelected(isTranslate);
            holder.translateImageView.setOnClickListener((v) -> {
                holder.translateImageView.setSelected(!holder.translateImageView.isSelected());
                isTranslate = holder.translateImageView.isSelected();
                updateBottomView(question, holder);
            });


        }


        return view;
    }

    /**
     * With isTranslate set this shows nativeText, otherwise foreignText. A null or empty text
     * shows the placeholder string, and a null question hides the panel.
     */
    private void updateBottomView(Question question, HwHorizontalReadViewPagerAdapter.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (question != null) {
            holder.bottomContainer.setVisibility(View.VISIBLE);


            if (isTranslate) {
                // 翻译为空时显示默认提示
                if (question.nativeText != null && !question.nativeText.equals("")) {
                    holder.questionTextView.setText(question.nativeText);
                } else {
                    holder.questionTextView.setText(Utils.getApp().getString(R.string.st_string_id643));
                }

            } else {
                if (question.foreignText != null && !question.foreignText.equals("")) {
                    // 外文为空时显示默认提示
                    holder.questionTextView.setText(question.foreignText);
                } else {
                    holder.questionTextView.setText(Utils.getApp().getString(R.string.st_string_id643));
                }

            }
        } else {
            holder.bottomContainer.setVisibility(View.GONE);
        }
    }


    /**
     * This does nothing when the question's page is not instantiated or was destroyed. Otherwise
     * it syncs the button state to the shared flag before redrawing the text.
     */
    public void updateBottomView(Question question) {
        if (question == null) {
            return;
        }
        HwHorizontalReadViewPagerAdapter.ViewHolder holder = questionViewHolderMap.get(question.id);
        if (holder == null) {
            return;
        }
        holder.translateImageView.setSelected(isTranslate);
        updateBottomView(question, holder);

    }

    /**
     * Turns the text blue while the question plays; stopPlayQuestionAnim restores black. The
     * question must be non-null, since its id is read first.
     */
    public void startPlayQuestionAnim(Question question) {
        HwHorizontalReadViewPagerAdapter.ViewHolder holder = questionViewHolderMap.get(question.id);
        if (holder == null) {
            return;
        }
        // 底部
        holder.questionTextView.setTextColor(context.getResources().getColor(R.color.blue_c));
    }

    public void stopPlayQuestionAnim(Question question) {
        HwHorizontalReadViewPagerAdapter.ViewHolder holder = questionViewHolderMap.get(question.id);
        if (holder == null) {
            return;
        }
        holder.questionTextView.setTextColor(context.getResources().getColor(R.color.black_d));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view itself, so identity comparison matches
        // pages.
        return view == object;
    }

    public class ViewHolder {
        public ImageView bgImageView, translateImageView;
        public View bottomContainer;
        public TextView questionTextView;


    }
}
