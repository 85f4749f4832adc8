/*
 * Builds one ViewPager page per Question that HomeworkManager holds: a topic image, the foreign
 * sentence, and an optional translation with a show/hide toggle. Each page's ViewHolder is stored
 * by question id so the hosting HwBaseActivity can refresh a page later through updateView,
 * updateForeignView, setClickable and updateTopicImageView. Tapping the foreign text toggles
 * playback and the shared isPlayIng flag. That flag decides whether the text is drawn in plain
 * blue or black, or colored word by word from its scores by getSpannableStringBuilder.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.ClickReadInfo;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.utils.FixStringSpannableTextViewUtil;
import com.zalbevia.teacher.utils.ViewUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.apache.commons.lang.StringUtils;

//作业的通用问题列表适配器
public class HwBaseQuestionViewPagerAdapter extends PagerAdapter {
    /**
     * The constructor casts the given context, so it must be an HwBaseActivity. The adapter reads
     * its isRecording flag, sets its playAudioType and uses its layout inflater.
     */
    private HwBaseActivity context;
    /**
     * Holders are keyed by question id. instantiateItem adds an entry and replaces any older one
     * for the same id.
     */
    private HashMap<Integer, ViewHolder> viewHolderMap;
    private HomeworkManager homeworkManager;
    private MediaManager mediaManager;
    List<Question> questionList;

    /**
     * Translation mode: 1 shows the toggle with the translation collapsed, 2 shows it expanded,
     * and 3 hides translation. It stays 1 for local-book homework or when hwConfig is absent.
     */
    private int translate = 1;
    /**
     * One flag shared by all pages. It is set by foreign-text taps and may be set from outside,
     * and every foreign-text redraw reads it to choose its colors.
     */
    public boolean isPlayIng;

    public HwBaseQuestionViewPagerAdapter(Context context) {
        this.context = (HwBaseActivity) context;
        viewHolderMap = new HashMap<>();
        homeworkManager = HomeworkManager.GetInstance(context);
        mediaManager = MediaManager.GetInstance(context);
        Homework homework = homeworkManager.getHomework();
        if (!homeworkManager.getStudentHomework().resolveIsFromLocalBook() && homework.hwConfig != null) {
            translate = homework.hwConfig.translate;
        }
        // The list is read once here. getCount and getItem index into it, so pages follow this
        // list.
        questionList = homeworkManager.getQuestionList();
    }

    public Question getItem(int i) {
        return questionList.get(i);
    }

    @Override
    public boolean isViewFromObject(final View arg0, final Object arg1) {
        // Each page is its own key object, because instantiateItem returns the inflated view.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, which also re-registers the holders.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The page is inflated without a parent and then added by hand, which PagerAdapter
        // requires before the view is returned.
        final View mainView = context.getLayoutInflater().inflate(R.layout.item_hwcontent_question, null);
        container.addView(mainView);
        final Question question = getItem(position);
        final ViewHolder holder = new ViewHolder();
        // The holder must be registered before updateTopicImageView below, because that method
        // looks it up by question id.
        viewHolderMap.put(question.id, holder);
        holder.question = question;
        mainView.setTag(holder);
        holder.topicContainer = mainView.findViewById(R.id.item_hwcontent_topicimage_container);
        holder.topicImageView = (ImageView) mainView.findViewById(R.id.item_hwcontent_topicimage);
        holder.foreignTextView = (TextView) mainView.findViewById(R.id.item_hwcontent_foreign_text);
        holder.nativeTextView = (TextView) mainView.findViewById(R.id.item_hwcontent_native_text);
        holder.tranContainer = mainView.findViewById(R.id.item_hwcontent_tran_container);
        holder.tranTextView = (TextView) mainView.findViewById(R.id.item_hwcontent_tran_text);
        holder.tranImageView = (ImageView) mainView.findViewById(R.id.item_hwcontent_tran_img);

        //作业有版权
        holder.copyrightContainer = (RelativeLayout) mainView.findViewById(R.id.item_copyright_container);
        holder.clickreadContainer = (FrameLayout) mainView.findViewById(R.id.item_clickread_container);
        holder.homeworkInfoText = (TextView) mainView.findViewById(R.id.item_homework_info_text);
        holder.topicInfoText = (TextView) mainView.findViewById(R.id.item_topic_info_text);
        holder.copyrightTopicImageView = (ImageView) mainView.findViewById(R.id.item_hwcontent_copyright_topicimage);
        // Only type 1 homework shows the topic image area.
        if (homeworkManager.getHomework().type == 1) {
            holder.topicContainer.setVisibility(View.VISIBLE);

            //是否有校验
            if (!homeworkManager.getHomework().isCopyrightOfImage()) {
                updateTopicImageView(question);
            } else {
                //题目图
                Topic topic = homeworkManager.getTopicByQuestion(question);
                if (topic != null && topic.imgUrl != null && topic.imgUrl.length() > 0) {
                    if (new File(homeworkManager.getDownloadSavePath(topic.imgUrl)).exists()) {
                        ImageManager.GetInstance().displayLocalImage(context, homeworkManager.getDownloadSavePath(topic.imgUrl), holder.topicImageView);
                    } else {
                        holder.topicImageView.setImageResource(R.drawable.bg_gendu_topic);
                    }
                } else {
                    holder.topicImageView.setImageResource(R.drawable.bg_gendu_topic);
                }

            }
        } else {
            holder.topicContainer.setVisibility(View.GONE);
        }

        updateForeignView(holder.foreignTextView, question);
        holder.foreignTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止多次点击
                if (ViewUtils.isFastClick(1000)) {
                    return;
                }
                // Playback cannot start while the activity is recording.
                if (context.isRecording) {
                    return;
                }
                // Tap playback is disabled when the click-read config (type 1) or the homework
                // config sets its mode to 3.
                if (homeworkManager.getHomework().type == 1 && homeworkManager.getHomework().crConfig != null
                        && homeworkManager.getHomework().crConfig.audioShowType == 3) {
                    return;
                }
                if (homeworkManager.getHomework().hwConfig != null && homeworkManager.getHomework().hwConfig.play == 3) {
                    return;
                }

                // For type 4 the activity plays the audio through this event, and the adapter
                // itself starts or stops nothing. The selected state still toggles below.
                if (homeworkManager.getHomework().type == 4) {
                    EventManager.GetInstance().post(new EventConsts.PlayCurrentQuestionEvent());
                }
                // The selected state works as the play/stop switch: the first tap selects and
                // plays, the next tap deselects and stops.
                holder.foreignTextView.setSelected(!holder.foreignTextView.isSelected());
                if (holder.foreignTextView.isSelected()) {
                    // Marks for the activity that the current playback came from the foreign text.
                    context.playAudioType = 1;
                    if (homeworkManager.getHomework().type != 4) {
                        mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl));
                    }
                    isPlayIng = true;
                } else {
                    if (homeworkManager.getHomework().type != 4) {
                        mediaManager.stopPlayAudio();
                    }

                    isPlayIng = false;
                }

                // Redraws at once so the blue playing color or the scored coloring matches the new
                // isPlayIng.
                updateForeignView(holder.foreignTextView, question);
            }
        });

        //翻译
        if (StringUtils.isEmpty(question.nativeText) || translate == 3) {
            holder.tranContainer.setVisibility(View.GONE);
            holder.nativeTextView.setVisibility(View.GONE);
            return mainView;
        }
        // In mode 2 the translation starts visible, and the toggle image is selected to match.
        if (translate == 2) {
            holder.tranContainer.setVisibility(View.VISIBLE);
            holder.nativeTextView.setVisibility(View.VISIBLE);
            holder.nativeTextView.setText(question.nativeText);
            holder.tranImageView.setSelected(true);
        } else if (translate == 1) {
            holder.tranContainer.setVisibility(View.VISIBLE);
            holder.nativeTextView.setText(question.nativeText);
            holder.nativeTextView.setVisibility(View.GONE);
            holder.tranImageView.setSelected(false);
        }

        // Sets the toggle label to match the initial selection.
        updateTranslateView(holder);
        holder.tranContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle image's selected state is the single source of truth for visibility.
                // The label and the text visibility follow it.
                holder.tranImageView.setSelected(!holder.tranImageView.isSelected());
                updateTranslateView(holder);
                if (!holder.tranImageView.isSelected()) {
                    holder.nativeTextView.setVisibility(View.GONE);
                } else {
                    holder.nativeTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        return mainView;
    }

    /**
     * Does nothing for a question whose page has not been instantiated. Otherwise it refreshes the
     * translate label and the foreign text.
     */
    public void updateView(Question question) {
        ViewHolder holder = viewHolderMap.get(question.id);
        if (holder == null) {
            return;
        }
        updateTranslateView(holder);
        updateForeignView(holder.foreignTextView, question);
    }

    /**
     * 刷新原语view
     */
    public void updateForeignView(Question question) {
        if (question == null) {
            return;
        }
        ViewHolder holder = viewHolderMap.get(question.id);
        if (holder == null) {
            return;
        }
        // Syncs the page's play switch with the shared flag before redrawing, so the next tap
        // toggles from the correct state.
        holder.foreignTextView.setSelected(isPlayIng);
        updateForeignView(holder.foreignTextView, question);
    }

    /**
     * 刷新原语view
     */
    private void updateForeignView(TextView textView, Question question) {
        if (homeworkManager.getHomework().isCopyrightOfText()) {
            if (StringUtils.isEmpty(question.foreignText)) {
                // An empty sentence shows a fixed resource string and skips all coloring.
                textView.setText(Utils.getApp().getString(R.string.st_string_id645));
                return;
            }
            // Without word scores the text is one color: blue while playing, black otherwise.
            if (question.answer == null || question.answer.wordScores == null) {
                if (isPlayIng) {
                    textView.setTextColor(context.getResources().getColor(R.color.blue_b));
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.black_d));
                }
                textView.setText(question.foreignText);
            } else {
                // When idle the sentence is colored per word. While playing the whole sentence
                // turns blue. Each call to fix receives a fresh builder built the same way.
                if (isPlayIng == false) {
                    textView.setText(getSpannableStringBuilder(question));
                    FixStringSpannableTextViewUtil.fix(textView, getSpannableStringBuilder(question));
                } else {
                    textView.setText(ViewUtils.getColorString(question.foreignText, context.getResources().getColor(R.color.blue_b)));
                    FixStringSpannableTextViewUtil.fix(textView, ViewUtils.getColorString(question.foreignText, context.getResources().getColor(R.color.blue_b)));
                }
            }
        } else {
            if (StringUtils.isEmpty(question.crForeignText)) {
                textView.setText(Utils.getApp().getString(R.string.st_string_id645));
                return;
            }
            // A scored answer unlocks the original text when evalScore × 20 exceeds 60. For
            // example, 3.5 gives 70 and unlocks, while 3.0 gives 60 and does not. The flag is
            // written onto the question, so the unlock persists.
            if (question.isCopyrightOfText == false && question.answer != null
                    && question.answer.wordScores != null && homeworkManager.getEvalScore(question) * 20 > 60) {
                question.isCopyrightOfText = true;
            }
            if (question.isCopyrightOfText) {
                //原文
                if (question.answer == null || question.answer.wordScores == null) {
                    if (isPlayIng) {
                        textView.setTextColor(context.getResources().getColor(R.color.blue_b));
                    } else {
                        textView.setTextColor(context.getResources().getColor(R.color.black_d));
                    }
                    textView.setText(question.foreignText);
                } else {
                    //原文分数
                    if (isPlayIng == false) {
                        textView.setText(getSpannableStringBuilder(question));
                        FixStringSpannableTextViewUtil.fix(textView, getSpannableStringBuilder(question));
                    } else {
                        textView.setText(ViewUtils.getColorString(question.foreignText, context.getResources().getColor(R.color.blue_b)));
                        FixStringSpannableTextViewUtil.fix(textView, ViewUtils.getColorString(question.foreignText, context.getResources().getColor(R.color.blue_b)));
                    }
                }
            } else {
                // A locked question shows crForeignText in plain color, even if it has scores.
                if (isPlayIng) {
                    textView.setTextColor(context.getResources().getColor(R.color.blue_b));
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.black_d));
                }
                textView.setText(question.crForeignText);
            }
        }
    }

    /**
     * 翻译状态变化
     */
    private void updateTranslateView(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // The label text follows the toggle image's selected state.
        if (holder.tranImageView.isSelected()) {
            holder.tranTextView.setText(Utils.getApp().getString(R.string.st_string_id647));
        } else {
            holder.tranTextView.setText(Utils.getApp().getString(R.string.st_string_id648));
        }


    }

    /**
     * 设置问题文本是否能点击
     */
    public void setClickable(Question question, boolean isClickable) {
        // A page that has not been instantiated is ignored. Otherwise only the foreign text's tap
        // handling is switched.
        ViewHolder holder = viewHolderMap.get(question.id);
        if (holder == null) {
            return;
        }
        holder.foreignTextView.setClickable(isClickable);
    }

    /**
     * 更新图片内容
     */
    public void updateTopicImageView(Question question) {
        // The holder is used without a null check, so the question's page must already be
        // registered (instantiateItem registers it before calling).
        ViewHolder holder = viewHolderMap.get(question.id);
        // Status 1 with an unanswered question shows the preview card: homework info, topic title,
        // a blurred topic thumbnail and a click-read highlight. Otherwise a score badge is shown.
        if (homeworkManager.getStudentHomework().status == 1 && !question.resolveQuestionAnswered()) {
            holder.topicImageView.setImageResource(R.drawable.img_scoreseat);
            //有版权状态显示
            holder.copyrightContainer.setVisibility(View.VISIBLE);
            holder.homeworkInfoText.setText(homeworkManager.getHomework().info);
            // A question with no topic shows no topic title and the placeholder image.
            Topic topic = homeworkManager.getTopicByQuestion(question);
            holder.topicInfoText.setText(topic != null ? topic.foreignTitle : "");
            // Cleared first so repeated calls don't stack highlight rectangles.
            holder.clickreadContainer.removeAllViews();
            if (question.clickReadInfo != null) {
                RoundedImageView rectView = new RoundedImageView(context);
                rectView.setCornerRadius(ViewUtils.dp2px(context, 2));
                rectView.setBorderColor(ContextCompat.getColor(context, R.color.red_a));
                rectView.setBorderWidth(1.0F * ViewUtils.dp2px(context, 1));
                rectView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ColorDrawable colorDrawable = new ColorDrawable();
                colorDrawable.setColor(ContextCompat.getColor(context, R.color.red_a));
                // An alpha of 51 out of 255 gives a fill about 20% opaque, inside a fully opaque 1
                // dp red border.
                colorDrawable.setAlpha(51);
                rectView.setImageDrawable(colorDrawable);
                // The click-read bounds are scaled by the 112 × 149 dp thumbnail size, so they act
                // as fractions of it. For example, left 0.25 and right 0.75 give half of 112 dp.
                int width = (int) ((question.clickReadInfo.getRight() - question.clickReadInfo.getLeft()) * ViewUtils.dp2px(context, 112));
                int height = (int) ((question.clickReadInfo.getBottom() - question.clickReadInfo.getTop()) * ViewUtils.dp2px(context, 149));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                // The margins place the rectangle's top-left corner at the scaled top and left
                // bounds.
                layoutParams.topMargin = (int) (question.clickReadInfo.getTop() * ViewUtils.dp2px(context, 149));
                layoutParams.leftMargin = (int) (question.clickReadInfo.getLeft() * ViewUtils.dp2px(context, 112));
                holder.clickreadContainer.addView(rectView, layoutParams);
            }
            //有版权数据
            // Modified homework is judged by its original type: type 1 gets a 112 x 62 dp
            // thumbnail, others 112 x 149 dp.
            if (homeworkManager.getHomework().hasModified ? homeworkManager.getHomework().originType == 1 : homeworkManager.getHomework().type == 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.copyrightTopicImageView.getLayoutParams();
                layoutParams.width = ViewUtils.dp2px(context, 112);
                layoutParams.height = ViewUtils.dp2px(context, 62);
                holder.copyrightTopicImageView.setLayoutParams(layoutParams);
                // The topic image is blurred with BlurTransformation (radius 15, sampling 3). A
                // question without a topic passes a null URL.
                ImageManager.GetInstance().displayGlideImage(context, topic != null ? topic.imgUrl : null, holder.copyrightTopicImageView, R.drawable.bg_gendu_topic, new BlurTransformation(15, 3));
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.copyrightTopicImageView.getLayoutParams();
                layoutParams.width = ViewUtils.dp2px(context, 112);
                layoutParams.height = ViewUtils.dp2px(context, 149);
                holder.copyrightTopicImageView.setLayoutParams(layoutParams);
                ImageManager.GetInstance().displayGlideImage(context, topic != null ? topic.imgUrl : null, holder.copyrightTopicImageView, R.drawable.bg_gendu_topic, new BlurTransformation(15, 3));
            }
        } else {
            // Without auto-evaluation or KDXF, a fixed badge is shown instead of a score level.
            if (!question.enableAutoEvaluation || !question.canActuallyUseKDXF) {
                holder.topicImageView.setImageResource(R.drawable.img_aiscore190620_5);
            } else {
                // Thresholds default to 4.0 and 2.5. With the defaults, a score of 4.2 shows badge
                // 3, 3.0 shows badge 2, and 2.0 shows badge 4.
                double score = HomeworkManager.GetInstance().getEvalScore(question);
                Homework homework = HomeworkManager.GetInstance().getHomework();
                double excellentThreshold = homework.iflyExcellentThreshold != null ? homework.iflyExcellentThreshold : 4.0;
                double goodThreshold = homework.iflyGoodThreshold != null ? homework.iflyGoodThreshold : 2.5;
                if (score >= excellentThreshold) {
                    holder.topicImageView.setImageResource(R.drawable.img_aiscore190620_3);
                } else if (score < goodThreshold) {
                    holder.topicImageView.setImageResource(R.drawable.img_aiscore190620_4);
                } else {
                    holder.topicImageView.setImageResource(R.drawable.img_aiscore190620_2);
                }
            }
            // The preview card is hidden whenever the score badge is shown.
            holder.copyrightContainer.setVisibility(View.GONE);
        }

    }

    /**
     * 通过讯飞特殊处理
     */
    public SpannableStringBuilder getSpannableStringBuilder(Question question) {
        // Returns null for empty text. Callers pass only questions whose answer.wordScores is
        // non-null, since the list is read without a check.
        if (StringUtils.isEmpty(question.foreignText)) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder;
        String processForeignText = question.foreignText;
        List<WordScore> wordScoreList = question.answer.wordScores;
        // Recognized words are replaced in place with their mapped spelling, so the WordScore
        // objects stay changed for later calls.
        if (question.iflyWordMap != null) {
            for (WordScore wordScore : wordScoreList) {
                String actualWord = question.iflyWordMap.get(wordScore.word);
                if (StringUtils.isNotEmpty(actualWord)) {
                    wordScore.word = actualWord;
                }
            }
        }
        spannableStringBuilder = new SpannableStringBuilder();
        // processString is lowercased for case-insensitive search, while realString keeps the
        // original case for output. Both stay the same length, so an index found in one applies to
        // the other.
        StringBuilder processString = new StringBuilder(processForeignText.toLowerCase());
        StringBuilder realString = new StringBuilder(processForeignText);
        boolean isFirst = true;
        int endPos = 0;
        for (int i = 0; i < wordScoreList.size(); ++i) {
            WordScore wordScore = wordScoreList.get(i);
            // Each search starts from the beginning. Earlier matches are blanked out below, so a
            // repeated word finds its next occurrence, and a word that is not found is skipped.
            int index = processString.indexOf(wordScore.word.toLowerCase());
            if (index == -1) {
                continue;
            }
            // Text before the first match, and between matches, is appended without color.
            if (isFirst) {
                if (index > 0) {
                    spannableStringBuilder.append(realString.substring(0, index));
                }
                isFirst = false;
            } else {
                if (index - endPos > 0) {
                    spannableStringBuilder.append(realString.substring(endPos, index));
                }
            }

            Double excellentSupScore = homeworkManager.getHomework().iflyExcellentThreshold;
            Double excellentSubScore = homeworkManager.getHomework().iflyGoodThreshold;
            if (excellentSupScore == null) {
                excellentSupScore = 4.0;
            }
            if (excellentSubScore == null) {
                excellentSubScore = 2.5;
            }
            // Bezier-mapped score unless a suggestScore exists, which uses a 0–100 scale. For
            // example, 80 / 20 gives 4.0, which is green with the default thresholds.
            double score = homeworkManager.getBezierScore(wordScore.score);
            if (wordScore.suggestScore != null) {
                score = wordScore.suggestScore.intValue() / 20.0;
            }
            // Green is at or above the excellent threshold, red below the good threshold, and
            // yellow in between. Only the matched word's span, in its original case, is colored.
            if (score >= excellentSupScore) {
                spannableStringBuilder.append(ViewUtils.getColorString(realString.substring(index, index + wordScore.word.length()), context.getResources().getColor(R.color.green_a)));
            } else if (score < excellentSubScore) {
                spannableStringBuilder.append(ViewUtils.getColorString(realString.substring(index, index + wordScore.word.length()), context.getResources().getColor(R.color.red_a)));
            } else {
                spannableStringBuilder.append(ViewUtils.getColorString(realString.substring(index, index + wordScore.word.length()), context.getResources().getColor(R.color.yellow_d)));
            }
            if (endPos < wordScore.word.length() + index) {
                StringBuilder space = new StringBuilder();
                for (int j = 0; j < wordScore.word.length() + index - endPos; j++) {
                    space.append(" ");
                }
                processString.replace(endPos, wordScore.word.length() + index, space.toString());
                realString.replace(endPos, wordScore.word.length() + index, space.toString());
            }
            endPos = index + wordScore.word.length();
        }
        // Any text after the last matched word is appended uncolored.
        if (realString.length() - endPos > 0) {
            spannableStringBuilder.append(realString.substring(endPos, realString.length()));
        }
        return spannableStringBuilder;
    }

    /**
     * One page's views plus its question. The holder is stored both as the page tag and in
     * viewHolderMap.
     */
    public class ViewHolder {
        public Question question;

        public View topicContainer;
        //题目图
        public ImageView topicImageView;
        //原文
        public TextView foreignTextView;
        //翻译
        public TextView nativeTextView;
        //翻译内容
        public View tranContainer;
        public TextView tranTextView;
        public ImageView tranImageView;
        //作业版权状态显示
        public RelativeLayout copyrightContainer;
        public FrameLayout clickreadContainer;
        public TextView homeworkInfoText;
        public TextView topicInfoText;
        public ImageView copyrightTopicImageView;
    }
}
