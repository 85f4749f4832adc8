/*
 * Builds one ViewPager page per topic for the word race, showing the topic title and the first
 * question's text, local image and local audio, then passing the question and page position to the
 * answer selector. Each optional part is hidden when its source string is empty. Audio views of
 * live pages are kept in a public map keyed by question id: instantiateItem fills it and
 * destroyItem empties it.
 */
package com.zalbevia.student.pk.wordking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.view.SimpleAudioView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PKWordPagerAdapter extends PagerAdapter {
    List<Topic> topics;
    Context context;
    LayoutInflater inflater;
    /**
     * Holds only pages that exist now and have audio, so a lookup for a question without audio
     * returns null.
     */
    public Map<Integer, SimpleAudioView> questionIdAudioMap = new HashMap<>();

    public PKWordPagerAdapter(Context context, List<Topic> topics) {
        this.topics = topics;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent and added by hand; the view itself is returned as the page
        // key, which isViewFromObject compares by identity.
        View view = inflater.inflate(R.layout.item_wordking_topic, null);
        container.addView(view);

        // Only the first question is read, so each topic needs at least one; WordKingManager.init
        // trims every topic to exactly one.
        Question question = topics.get(position).questions.get(0);

        TextView topicText = view.findViewById(R.id.wordKing_topicText);
        TextView questionText = view.findViewById(R.id.wordKing_questionText);
        View questionImgLayout = view.findViewById(R.id.wordKing_questionImgLayout);
        ImageView questionImg = view.findViewById(R.id.wordKing_questionImg);
        SimpleAudioView questionAudio = view.findViewById(R.id.wordKing_questionAudio);
        WordKingSelectView questionSelectView = view.findViewById(R.id.wordKing_questionSelectView);


        if (StringUtils.isNotEmpty(topics.get(position).foreignTitle)) {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(topics.get(position).foreignTitle);
        } else {
            topicText.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(question.foreignText)) {
            questionText.setVisibility(View.VISIBLE);
            questionText.setText(question.foreignText);
        } else {
            questionText.setVisibility(View.GONE);
        }

        // The image and audio URLs are turned into paths of downloaded files and loaded from local
        // storage.
        if (StringUtils.isNotEmpty(question.imageUrl)) {
            questionImgLayout.setVisibility(View.VISIBLE);
            ImageManager.GetInstance().displayLocalImage(context, GlobalSettingManager.GetDownloadSavePath(question.imageUrl), questionImg);
        } else {
            questionImgLayout.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(question.audioUrl)) {
            questionAudio.setVisibility(View.VISIBLE);
            questionAudio.setAudioPath(GlobalSettingManager.GetDownloadSavePath(question.audioUrl));
            questionIdAudioMap.put(question.id, questionAudio);
        } else {
            questionAudio.setVisibility(View.GONE);
        }

        questionSelectView.updateByQuestion(question, position);

        return view;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // The position is used to find the same question id that instantiateItem stored, so the
        // topics list must not change while a page is alive.
        questionIdAudioMap.remove(topics.get(position).questions.get(0).id);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
