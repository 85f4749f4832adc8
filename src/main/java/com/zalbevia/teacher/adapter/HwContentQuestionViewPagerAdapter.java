/*
 * Shows one ViewPager page per homework question held by HomeworkManager, with an optional topic
 * image, the foreign text that toggles question audio, and a translation toggle over the native
 * text. instantiateItem inflates each page, wires its listeners and records a ViewHolder keyed by
 * the Question object, so the public update methods and setClickable can later reach a live page
 * from outside. The isPlayIng flag is shared by every page and decides the text color whenever any
 * page is redrawn. The context must be a HwContentActivity, because the constructor casts it and
 * click handling writes its playAudioType.
 */
package com.zalbevia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.HwContentActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class HwContentQuestionViewPagerAdapter extends PagerAdapter {

    /**
     * When true, every page hides both the translation toggle and the native text, whatever the
     * question holds.
     */
    private boolean isTransNever;
    private HwContentActivity hwContentActivity;
    /**
     * Keyed by the Question object as HomeworkManager returns it; a question whose page was never
     * instantiated has no entry, and the update methods then do nothing.
     */
    private HashMap<Question, ViewHolder> viewHolderMap;
    private HomeworkManager homeworkManager;
    private MediaManager mediaManager;
    /**
     * One playback flag for the whole adapter, not per page: the foreign-text click handler sets
     * it, and updateForeignView reads it to pick blue or black text.
     */
    public boolean isPlayIng;
    private Context context;

    public class ViewHolder{
        public Question question;
        public View topicContainer;
        public ImageView topicImageView;
        public TextView  foreignTextView;
        public View tranContainer;
        public ImageView tranImageView;
        public TextView tranTextView;
        public TextView nativeTextView;
    }

    public HwContentQuestionViewPagerAdapter(Context context){
        this.context = context;
        hwContentActivity = (HwContentActivity) context;
        viewHolderMap = new HashMap<>();
        homeworkManager = HomeworkManager.GetInstance(context);
        mediaManager = MediaManager.GetInstance(context);
    }

    public Question getItem(int position){
        return homeworkManager.getQuestionByIndex(position);
    }

    @Override
    public int getCount() {
        return homeworkManager.getQuestionCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every
        // page, so holders are rebuilt with fresh question data.
        return super.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup frameLayout = (ViewGroup) ((Activity)context).getLayoutInflater().inflate(R.layout.te_item_hwcontent_question, null);
        container.addView(frameLayout);
        final Question question = getItem(position);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolderMap.put(question, viewHolder);
        viewHolder.question = question;
        frameLayout.setTag(viewHolder);
        viewHolder.topicContainer = frameLayout.findViewById(R.id.item_hwcontent_topicimage_container);
        viewHolder.topicImageView = (ImageView) frameLayout.findViewById(R.id.item_hwcontent_topicimage);
        viewHolder.foreignTextView = (TextView) frameLayout.findViewById(R.id.item_hwcontent_foreign_text);
        viewHolder.nativeTextView = (TextView) frameLayout.findViewById(R.id.item_hwcontent_native_text);
        viewHolder.tranContainer = frameLayout.findViewById(R.id.item_hwcontent_tran_container);
        viewHolder.tranTextView = (TextView) frameLayout.findViewById(R.id.item_hwcontent_tran_text);
        viewHolder.tranImageView = (ImageView) frameLayout.findViewById(R.id.item_hwcontent_tran_img);
        // The topic image area exists only for homework types 1 and 10, and within those only when
        // isCopyrightOfImage is true; every other case hides it.
        if(homeworkManager.getHomework().type != 1 && homeworkManager.getHomework().type != 10 ) {
            viewHolder.topicContainer.setVisibility(View.GONE);
        }
        else{
            if(homeworkManager.getHomework().isCopyrightOfImage()){
                viewHolder.topicContainer.setVisibility(View.VISIBLE);
                String topicImagePath = "";
                // Prefers the question's local image path, otherwise derives the download save
                // path from the topic's imgUrl; if the chosen file is absent on disk the
                // placeholder drawable is shown instead.
                if(StringUtils.isNotEmpty(question.localTopicImagePath)){
                    topicImagePath = question.localTopicImagePath;
                }
                else{
                    Topic topic = homeworkManager.getTopicByQuestion(question);
                    topicImagePath = homeworkManager.getDownloadSavePath(topic.imgUrl);
                }
                if(FileUtils.isFileExists(topicImagePath)){
                    ImageManager.GetInstance(hwContentActivity).displayLocalImage(hwContentActivity, topicImagePath, viewHolder.topicImageView);
                }
                else{
                    viewHolder.topicImageView.setImageResource(R.drawable.bg_gendu_topic);
                }
            }
            else{
                viewHolder.topicContainer.setVisibility(View.GONE);
            }
        }
        // Draws the initial text in the color matching the shared isPlayIng flag, so a page
        // created during playback already shows as playing.
        updateForeignView(viewHolder.foreignTextView, question);
        viewHolder.foreignTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(homeworkManager.getHomework().crConfig!=null ){
                   if(homeworkManager.getHomework().crConfig.audioShowType==3) return;//禁止播放任务音频
               }
                // The text view's selected state is this page's play toggle: selecting starts
                // playback and deselecting stops it.
                viewHolder.foreignTextView.setSelected(!viewHolder.foreignTextView.isSelected());
                if(viewHolder.foreignTextView.isSelected()){
                    hwContentActivity.playAudioType = 1;
                    // For type 4 nothing is played here; isPlayIng is set true directly and the
                    // event posted below is the only other effect. Other types take the flag from
                    // playCurrentQuestionAudio, so if it returns false the text stays black even
                    // though the view is selected.
                    if(homeworkManager.getHomework().type==4){
                        isPlayIng = true;
                    }
                    else{
                        isPlayIng = homeworkManager.playCurrentQuestionAudio();
                    }
                }
                else{
                    // Mirrors the start branch: type 4 never started playback here, so only the
                    // flag is cleared.
                    if(homeworkManager.getHomework().type!=4)
                        mediaManager.stopPlayAudio();
                    isPlayIng = false;
                }
                updateForeignView(viewHolder.foreignTextView, question);

                // Posted on every click of a type 4 homework, both when selecting and when
                // deselecting.
                if(homeworkManager.getHomework().type==4){
                    EventManager.GetInstance().post(new EventConsts.PlayCurrentQuestionEvent());
                }
            }
        });
        if(isTransNever){
            viewHolder.tranContainer.setVisibility(View.GONE);
            viewHolder.nativeTextView.setVisibility(View.GONE);
        }
        else{
            // A null or empty nativeText hides both the toggle and the native text, since there is
            // nothing to translate.
            if(question.nativeText == null || question.nativeText.length() == 0){
                viewHolder.tranContainer.setVisibility(View.GONE);
                viewHolder.nativeTextView.setVisibility(View.GONE);
            }
            else{
                viewHolder.tranContainer.setVisibility(View.VISIBLE);
                viewHolder.nativeTextView.setVisibility(View.VISIBLE);
                viewHolder.nativeTextView.setText(question.nativeText);
                // Pages start with the translation shown; the toggle's selected state drives both
                // the label and the native text visibility.
                viewHolder.tranImageView.setSelected(true);
                updateTranslateView(viewHolder);
                viewHolder.tranContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the state, relabels through updateTranslateView, then shows or
                        // hides the native text to match; the label and the visibility have to
                        // change together or they disagree.
                        viewHolder.tranImageView.setSelected(!viewHolder.tranImageView.isSelected());
                        updateTranslateView(viewHolder);
                        if(!viewHolder.tranImageView.isSelected()){
                            viewHolder.nativeTextView.setVisibility(View.GONE);
                        }
                        else{
                            viewHolder.nativeTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        return frameLayout;
    }

    /**
     * Refreshes a live page's translation label and foreign text; unlike
     * updateForeignView(Question) it leaves the text view's selected state as it is.
     */
    public void updateView(Question question){
        ViewHolder viewHolder = (ViewHolder) viewHolderMap.get(question);
        if(viewHolder==null) return;
        updateTranslateView(viewHolder);
        updateForeignView(viewHolder.foreignTextView, question);
    }

    /**
     * Copies the shared isPlayIng flag into the page's selected state before redrawing, so the
     * next click toggles from the right state; a null question or a page not instantiated is
     * ignored.
     */
    public void updateForeignView(Question question){
        if(question == null) return;
        ViewHolder viewHolder = (ViewHolder) viewHolderMap.get(question);
        if(viewHolder==null) return;
        viewHolder.foreignTextView.setSelected(isPlayIng);
        updateForeignView(viewHolder.foreignTextView, question);
    }

    /**
     * Uses foreignText when isCopyrightOfText is true, otherwise crForeignText; an empty chosen
     * field is replaced with a fallback string resource and written back into the Question, so
     * later redraws show the same fallback.
     */
    private void updateForeignView(TextView foreignTextView, Question question){
        if(homeworkManager.getHomework().isCopyrightOfText()){
            if(StringUtils.isEmpty(question.foreignText)){
                question.foreignText = Utils.getApp().getString(R.string.te_string_id786);
            }
            if(isPlayIng){
                foreignTextView.setTextColor(context.getResources().getColor(R.color.te_blue_b));
            }
            else{
                foreignTextView.setTextColor(context.getResources().getColor(R.color.te_black_d));
            }
            foreignTextView.setText(question.foreignText);
        }
        else{
            if(StringUtils.isEmpty(question.crForeignText)){
                question.crForeignText = Utils.getApp().getString(R.string.te_string_id786);
            }
            if(isPlayIng){
                foreignTextView.setTextColor(context.getResources().getColor(R.color.te_blue_b));
            }
            else{
                foreignTextView.setTextColor(context.getResources().getColor(R.color.te_black_d));
            }
            foreignTextView.setText(question.crForeignText);
        }
    }

    /**
     * Only the label changes here; the native text visibility is set by the click listener in
     * instantiateItem.
     */
    private void updateTranslateView(ViewHolder viewHolder){
        if(viewHolder == null) return;
        if(viewHolder.tranImageView.isSelected()){
            viewHolder.tranTextView.setText(Utils.getApp().getString(R.string.te_string_id788));
        }
        else{
            viewHolder.tranTextView.setText(Utils.getApp().getString(R.string.te_string_id789));
        }
    }


    /**
     * Enables or disables the foreign-text toggle of a page; ignored if that question's page has
     * not been instantiated.
     */
    public void setClickable(Question question, boolean status){
        ViewHolder viewHolder = (ViewHolder) viewHolderMap.get(question);
        if(viewHolder==null) return;
        viewHolder.foreignTextView.setClickable(status);
    }

}
