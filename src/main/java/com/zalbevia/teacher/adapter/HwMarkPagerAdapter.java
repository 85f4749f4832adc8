/*
 * Shows one ViewPager page per homework question for reviewing results: the foreign text, colored
 * by word scores when they exist, a toggle that plays the question audio, a translation toggle, a
 * button that plays the recorded answer, and a score badge. instantiateItem builds each page and
 * stores its ViewHolder keyed by question.id, which lets playCurrentAnswer and
 * updateForeignTextView(Question) reach the page of a given question later. The isPlaying flag is
 * shared by all pages and decides whether the foreign text is drawn in blue. The context must be
 * an HwBaseActivity; it is cast in the constructor and supplies resources, playAudioType and the
 * word-score spannable.
 */
package com.zalbevia.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.HwBaseActivity;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.utils.FixStringSpannableTextViewUtil;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class HwMarkPagerAdapter extends PagerAdapter   {

    static class ViewHolder{
        public TextView  foreignTextView;
        public ImageView answerAudioImageView;
        public ImageView scoreImageView;
        public TextView scoreTextView;
        public View tranContainer;
        public ImageView tranImageView;
        public TextView tranTextView;
        public TextView nativeTextView;
    }

    private boolean isTransNever;
    private HwBaseActivity hwBaseActivity;
    /**
     * Keyed by question id rather than by object, so lookups work with any Question instance
     * carrying the same id; questions whose page was never built have no entry.
     */
    private HashMap<Integer, ViewHolder> viewHolderMap;
    private HomeworkManager homeworkManager;
    private AnimManager animManager;
    /**
     * Adapter-wide flag flipped by each foreign-text click and read by updateForeignTextView;
     * being public, it can also be changed outside the adapter, after which
     * updateForeignTextView(Question) redraws that page.
     */
    public boolean isPlaying;
    LayoutInflater layoutInflater;
    private MediaManager mediaManager;

    public HwMarkPagerAdapter(Context context){
        hwBaseActivity = (HwBaseActivity) context;
        viewHolderMap = new HashMap<>();
        animManager = AnimManager.GetInstance();
        homeworkManager = HomeworkManager.GetInstance(context);
        mediaManager = MediaManager.GetInstance(context);
        layoutInflater = LayoutInflater.from(context);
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

    /**
     * getItemPosition is not overridden, so the PagerAdapter default of POSITION_UNCHANGED keeps
     * existing pages and their holders across notifyDataSetChanged.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup frameLayout = (ViewGroup) layoutInflater.inflate(R.layout.te_item_hwmark_question, null);
        container.addView(frameLayout);
        Question question = getItem(position);
        ViewHolder viewHolder = new ViewHolder();
        viewHolderMap.put(question.id, viewHolder);
        viewHolder.foreignTextView = (TextView) frameLayout.findViewById(R.id.item_hwmark_foreign_text);
        viewHolder.nativeTextView = (TextView) frameLayout.findViewById(R.id.item_hwmark_native_text);
        viewHolder.tranContainer = frameLayout.findViewById(R.id.item_hwmark_tran_container);
        viewHolder.tranImageView = (ImageView) frameLayout.findViewById(R.id.item_hwmark_tran_img);
        viewHolder.tranTextView = (TextView) frameLayout.findViewById(R.id.item_hwmark_tran_text);
        viewHolder.answerAudioImageView = (ImageView) frameLayout.findViewById(R.id.item_hwmark_audioImg);
        viewHolder.scoreImageView = (ImageView) frameLayout.findViewById(R.id.item_hwmark_scoreImg);
        viewHolder.scoreTextView = (TextView) frameLayout.findViewById(R.id.item_hwmark_scoreText);
        updateForeignTextView(viewHolder.foreignTextView, question);
        // The toggle reads the adapter-wide flag, not this view, so clicking a second page while
        // audio plays stops the audio instead of starting that page's audio.
        viewHolder.foreignTextView.setOnClickListener(v -> {
            if(isPlaying){
                mediaManager.stopPlayAudio();
                isPlaying = false;
            }
            else{
                // playAudioType is set to 1 on this question-audio path and to 2 in playAnswer.
                hwBaseActivity.playAudioType = 1;
                mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl));
                isPlaying = true;
            }
            updateForeignTextView(viewHolder.foreignTextView, question);
        });
        // Without native text both the toggle and the text are hidden; otherwise the toggle starts
        // selected, so updateTranslateView makes the native text visible.
        if(question.nativeText == null || question.nativeText.length() == 0){
            viewHolder.tranContainer.setVisibility(View.GONE);
            viewHolder.nativeTextView.setVisibility(View.GONE);
        }
        else{
            viewHolder.tranContainer.setVisibility(View.VISIBLE);
            viewHolder.nativeTextView.setText(question.nativeText);
            viewHolder.tranImageView.setSelected(true);
            updateTranslateView(viewHolder);
            viewHolder.tranContainer.setOnClickListener(view -> {
                viewHolder.tranImageView.setSelected(!viewHolder.tranImageView.isSelected());
                updateTranslateView(viewHolder);
            });
        }
        // The answer button is selected only when the answer has a non-empty mediaUrl, the same
        // condition playAnswer checks, so tapping an unselected button does nothing.
        viewHolder.answerAudioImageView.setImageResource(R.drawable.te_btn_hw_answer);
        if(question.answer!=null ){
            if(StringUtils.isNotEmpty(question.answer.mediaUrl)){
                viewHolder.answerAudioImageView.setSelected(true);
            }
            else{
                viewHolder.answerAudioImageView.setSelected(false);
            }
        }
        else{
            viewHolder.answerAudioImageView.setSelected(false);
        }
        viewHolder.answerAudioImageView.setOnClickListener(view -> {
            playAnswer(viewHolder, question);
        });
        updateScoreView(viewHolder, question);
        return frameLayout;
    }


    /**
     * Plays the recorded answer of the question HomeworkManager reports as current, provided its
     * page has been instantiated; otherwise nothing happens.
     */
    public void playCurrentAnswer(){
        Question question = homeworkManager.getCurrentQuestion();
        if(question != null){
            ViewHolder viewHolder = viewHolderMap.get(question.id);
            if(viewHolder != null){
                playAnswer(viewHolder, question);
            }
        }
    }


    /**
     * Starts the answer recording from its download save path and runs the playing animation on
     * the button; questions without a recorded answer are ignored.
     */
    private void playAnswer(ViewHolder viewHolder, Question question){
        if(question.answer!=null && StringUtils.isNotEmpty(question.answer.mediaUrl)){
            hwBaseActivity.playAudioType = 2;
            mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.answer.mediaUrl));
            animManager.startAnim(viewHolder.answerAudioImageView, R.drawable.btn_myrecord_n, R.drawable.te_anim_playanswer);
        }
    }

    public void updateForeignTextView(Question question){
        if(question!=null){
            ViewHolder viewHolder = viewHolderMap.get(question.id);
            if(viewHolder!=null){
                updateForeignTextView(viewHolder.foreignTextView, question);
            }
        }
    }

    /**
     * An empty foreignText is replaced with a fallback string and stored back in the Question.
     * When not playing, an answer with wordScores gets the activity's spannable and anything else
     * gets plain black text; while playing, the whole text becomes a blue colored string, which
     * replaces any word-score coloring.
     */
    private void updateForeignTextView(TextView foreignTextView, Question question){
        if(StringUtils.isEmpty(question.foreignText)){
            question.foreignText = Utils.getApp().getString(R.string.te_string_id786);
        }
        if(!isPlaying){
            if(question.answer == null || question.answer.wordScores==null){
                foreignTextView.setTextColor(hwBaseActivity.getResources().getColor(R.color.te_black_d));
                foreignTextView.setText(question.foreignText);
            }
            else{
                foreignTextView.setText(hwBaseActivity.getSpannableStringBuilder(question));
                FixStringSpannableTextViewUtil.fix(foreignTextView, hwBaseActivity.getSpannableStringBuilder(question));
            }
        }
        else{
            foreignTextView.setText(ViewUtils.getColorString(question.foreignText, hwBaseActivity.getResources().getColor(R.color.te_blue_b)));
            FixStringSpannableTextViewUtil.fix(foreignTextView, ViewUtils.getColorString(question.foreignText, hwBaseActivity.getResources().getColor(R.color.te_blue_b)));
        }
    }

    /**
     * Sets both the label and the native text visibility from the toggle's selected state, so
     * flipping that state and calling this keeps them in step.
     */
    private void updateTranslateView(ViewHolder viewHolder){
        if(viewHolder == null) return;
        if(viewHolder.tranImageView.isSelected()){
            viewHolder.nativeTextView.setVisibility(View.VISIBLE);
            viewHolder.tranTextView.setText(Utils.getApp().getString(R.string.te_string_id788));
        }
        else{
            viewHolder.nativeTextView.setVisibility(View.GONE);
            viewHolder.tranTextView.setText(Utils.getApp().getString(R.string.te_string_id789));
        }
    }

    private void updateScoreView(ViewHolder viewHolder, Question question){
        // A question without an answer is shown like one without a machine score.
        if(question.answer != null && question.answer.isSkipped){
            viewHolder.scoreTextView.setText("");
            viewHolder.scoreImageView.setImageResource(R.drawable.img_error);
            return;
        }
        if(question.answer == null || question.answer.machineScore == null){
            viewHolder.scoreTextView.setText("");
            viewHolder.scoreImageView.setImageResource(R.drawable.img_score_1);
            return;
        }
        // suggestScore takes precedence over the machine score and is divided by 20.0 to be
        // compared with the same thresholds as getBezierScore; the shown number multiplies back by
        // 20 and truncates, e.g. a suggestScore of 90 gives 4.5 and shows 90 unless it is below
        // iflyGoodThreshold.
        double score = 0;
        if(question.answer.suggestScore != null){
            score = question.answer.suggestScore.intValue()/20.0;
        }
        else{
            score = homeworkManager.getBezierScore(question.answer.machineScore);
        }
        // The excellent check runs first, so a score at or above iflyExcellentThreshold counts as
        // excellent even if it is also below iflyGoodThreshold; failing scores show no number.
        if(score >= homeworkManager.getHomework().iflyExcellentThreshold){/*优秀*/
            viewHolder.scoreTextView.setText("" + (int)(score*20));
            viewHolder.scoreImageView.setImageResource(R.drawable.img_score_4);
        }
        else if(score < homeworkManager.getHomework().iflyGoodThreshold){/*error*/
            viewHolder.scoreImageView.setImageResource(R.drawable.img_score_2);
            viewHolder.scoreTextView.setText("");
        }
        else{/*good*/
            viewHolder.scoreTextView.setText("" + (int)(score*20));
            viewHolder.scoreImageView.setImageResource(R.drawable.img_score_3);
        }
    }


}
