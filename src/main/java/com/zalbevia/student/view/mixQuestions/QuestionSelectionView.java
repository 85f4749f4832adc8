/*
 * initByQuestion builds a fresh QuestionSelectionAdapter, whose constructor picks one view type
 * from the first option, then sets the grid, margins and spacing decoration to match before
 * attaching the adapter. Taps go through doSelectionListener, which records the choice through
 * TopicUtils, may start the option's audio, rebinds every item and posts QuestionOperatedEvent.
 * Binding reads the selected state from question.answer and the playing state from MediaManager,
 * and a MediaStopEvent received while attached rebinds everything. The adapter and the decoration
 * share question, questionSelections, isFinished and gridColums with the view.
 */
package com.zalbevia.student.view.mixQuestions;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.utils.TopicUtils;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.view.ScrollableRecyclerView;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Options of a selection question (type 5) as text rows, an image grid or audio buttons, chosen
 * by the first option. Tapping an option records it as the single answer.
 */
public class QuestionSelectionView extends FrameLayout {

    /**
     * The three item layouts; the values double as RecyclerView view types and as decoration
     * modes.
     */
    public final int VIEW_TYPE_WORD = 0;
    public final int VIEW_TYPE_IMG = 1;
    public final int VIEW_TYPE_AUDIO = 2;

    /* 音频选项间距上限(单位dp) */
    final int MAX_AUDIO_GAP = 30;
    /**
     * Audio gap in dp, computed from the screen width in initByQuestion and used only for audio
     * lists.
     */
    private int audioSpaceDp = MAX_AUDIO_GAP;

    private Context context;
    private LayoutInflater inflater;

    private Question question;
    /**
     * Taken from the question on each initByQuestion and read by the adapter and its binds.
     */
    private List<QuestionSelection> questionSelections;

    private View rootView;
    /**
     * When true, taps are ignored and the options only show the stored answer.
     */
    private boolean isFinished;

    private ScrollableRecyclerView recyclerView;
    private QuestionSelectionAdapter adapter;
    private SpaceItemDecoration spaceItemDecoration;

    //音频选项的网格列数
    private int gridColums;

    public QuestionSelectionView(Context context) {
        this(context, null);
    }

    public QuestionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.view_question_selection, this);
        this.recyclerView = (ScrollableRecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    /**
     * When playback stops, rebinding hides the playing animation on the audio option that showed
     * it.
     */
    @Subscribe
    public void onMediaStop(EventConsts.MediaStopEvent mediaStopEvent) {
        // The adapter is null until initByQuestion, so an earlier stop event is ignored.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only attached views receive media events; detaching unregisters the view again.
        EventManager.GetInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.GetInstance().unregister(this);
    }

    /**
     * child_enableNestedScrolling is passed to the RecyclerView, and isFinished makes the options
     * read-only. The question must have at least one selection and a non-null answer, because the
     * adapter reads the first option and binding reads question.answer.
     */
    public void initByQuestion(Question question, boolean child_enableNestedScrolling, boolean isFinished) {
        this.isFinished = isFinished;
        this.question = question;
        this.questionSelections = this.question.questionSelections.selections;

        // The adapter works out viewType in its constructor, so the layout below follows it.
        this.adapter = new QuestionSelectionAdapter();

        // For audio, a 360 dp wide screen gives (360 - 284) / 3 = 25 dp, and a 412 dp screen gives
        // 42, capped to 30.
        if (this.adapter.viewType == VIEW_TYPE_AUDIO) {
            // 按屏幕宽度分配音频选项间距，不超过上限
            audioSpaceDp = Math.min(MAX_AUDIO_GAP, (ConvertUtils.px2dp(ScreenUtils.getScreenWidth()) - 284) / 3);
            // At most four columns, fewer when there are fewer options; e.g. 3 options give 3
            // columns.
            gridColums = Math.min(4, questionSelections.size());
        }

        // The cast needs the RecyclerView's parent in view_question_selection to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams();
        if (this.adapter.viewType == VIEW_TYPE_WORD) {
            this.recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
            layoutParams.leftMargin = layoutParams.rightMargin = ConvertUtils.dp2px(14);
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            this.recyclerView.setLayoutParams(layoutParams);
        }
        if (this.adapter.viewType == VIEW_TYPE_IMG) {
            // Image options form two columns with 34 dp side margins; text options form one column
            // with 14 dp margins.
            this.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            layoutParams.leftMargin = layoutParams.rightMargin = ConvertUtils.dp2px(34);
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            this.recyclerView.setLayoutParams(layoutParams);
        }
        if (this.adapter.viewType == VIEW_TYPE_AUDIO) {
            this.recyclerView.setLayoutManager(new GridLayoutManager(context, this.gridColums));
            // Audio lists keep whatever margins are set and wrap their width, so the grid takes
            // its natural size.
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            this.recyclerView.setLayoutParams(layoutParams);
        }

        // One decoration is kept, so calling initByQuestion again does not stack offsets.
        if (this.spaceItemDecoration == null) {
            // The space is fixed when the decoration is first made: the audio gap for audio lists,
            // 10 dp otherwise.
            this.spaceItemDecoration = new SpaceItemDecoration(ConvertUtils.dp2px(this.adapter.viewType == VIEW_TYPE_AUDIO ? audioSpaceDp : 10), this.adapter.viewType);
            this.recyclerView.addItemDecoration(this.spaceItemDecoration);
        } else {
            this.spaceItemDecoration.setViewType(this.adapter.viewType);
            // Removing and adding it again makes the RecyclerView recompute item offsets for the
            // new view type.
            this.recyclerView.removeItemDecoration(this.spaceItemDecoration);
            this.recyclerView.addItemDecoration(this.spaceItemDecoration);
        }

        // The adapter is attached last, after the layout manager and the decoration match its view
        // type.
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setNestedScrollingEnabled(child_enableNestedScrolling);
    }

    private boolean isSelected(QuestionSelection questionSelection) {
        // An option is selected when its id is in the answer's selectionIds; missing data means
        // nothing is selected.
        return question.answer.answerSelectionData != null
                && question.answer.answerSelectionData.selectionIds != null
                && question.answer.answerSelectionData.selectionIds.contains(questionSelection.id);
    }

    class QuestionSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Stays 0, VIEW_TYPE_WORD, when the first option has no text, image or audio.
         */
        int viewType;

        QuestionSelectionAdapter() {
            // The first option decides the layout of the whole list: audio wins over image, and
            // image over text.
            QuestionSelection questionSelection = questionSelections.get(0);
            if (StringUtils.isNotEmpty(questionSelection.text)) viewType = VIEW_TYPE_WORD;
            if (StringUtils.isNotEmpty(questionSelection.imageUrl)) viewType = VIEW_TYPE_IMG;
            if (StringUtils.isNotEmpty(questionSelection.audioUrl)) viewType = VIEW_TYPE_AUDIO;
        }

        @Override
        public int getItemViewType(int position) {
            // Every item has the same type, so onCreateViewHolder takes the same branch for the
            // whole list.
            return this.viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_IMG) {
                // Image and audio items get their own layouts; anything else falls back to the
                // text layout.
                return new ImageViewHolder(inflater.inflate(R.layout.item_selection_img, parent, false));
            }
            if (viewType == VIEW_TYPE_AUDIO) {
                return new AudioViewHolder(inflater.inflate(R.layout.item_selection_audio, parent, false));
            }
            return new TextViewHolder(inflater.inflate(R.layout.item_selection_word, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts match because every holder was created for this.viewType.
            if (this.viewType == VIEW_TYPE_WORD) this.updateTextSelection((TextViewHolder) holder, position);
            if (this.viewType == VIEW_TYPE_IMG) this.updateImgSelection((ImageViewHolder) holder, position);
            if (this.viewType == VIEW_TYPE_AUDIO) this.updateAudioSelection((AudioViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return questionSelections.size();
        }

        View.OnClickListener doSelectionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finished question shows its answer read-only.
                if (isFinished) return;

                // Each bind stores its option as the clickable view's tag, which is read back
                // here.
                QuestionSelection questionSelection = (QuestionSelection) v.getTag();
                TopicUtils.doSingleSelection(question, questionSelection);

                // 选项带音频时同时播放该音频
                if (StringUtils.isNotEmpty(questionSelection.audioUrl)) {
                    // The file played is the local download path for audioUrl, the same path the
                    // bind checks when deciding whether to show the playing animation.
                    MediaManager.GetInstance(context).startPlayAudio(GlobalSettingManager.GetDownloadSavePath(questionSelection.audioUrl));
                }
                // Rebinding all items moves the selected highlight and refreshes the playing
                // animation.
                notifyDataSetChanged();
                // Listeners get the question after its answer has been updated.
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
            }
        };

        private void updateAudioSelection(AudioViewHolder holder, int position) {
            QuestionSelection questionSelection = questionSelections.get(position);
            // The option letter comes from its position: 0 is A, 1 is B.
            holder.indexTV.setText(String.valueOf((char) (position + 'A')));
            holder.indexTV.setTag(questionSelection);
            // Audio options take taps on the letter view itself, not on a surrounding layout.
            holder.indexTV.setOnClickListener(this.doSelectionListener);
            if (isSelected(questionSelection)) {
                holder.indexTV.setSelected(true);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.indexTV.setSelected(false);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.black_d));
            }
            // Only the option whose downloaded file is playing shows the animation.
            if (MediaManager.GetInstance(context).isAudioPlaying(GlobalSettingManager.GetDownloadSavePath(questionSelection.audioUrl))) {
                holder.audioIV.setVisibility(View.VISIBLE);
                // The animation is started on each bind while the file plays; a later bind that
                // finds playback stopped hides the view.
                AnimManager.GetInstance().startAnim(holder.audioIV, R.drawable.img_voicegif_3, R.drawable.hwmix_selection_play);
            } else {
                holder.audioIV.setVisibility(View.GONE);
            }
        }

        private void updateTextSelection(TextViewHolder holder, int position) {
            QuestionSelection questionSelection = questionSelections.get(position);
            holder.indexTV.setText(String.valueOf((char) (position + 'A')));
            holder.textTV.setText(questionSelection.text);
            holder.layout.setTag(questionSelection);
            holder.layout.setOnClickListener(this.doSelectionListener);
            // Selected text rows switch letter, separator and text to white; unselected rows use
            // the blue, grey and black colour resources.
            if (isSelected(questionSelection)) {
                holder.layout.setSelected(true);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.separatorView.setBackgroundResource(R.color.white);
                holder.textTV.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.layout.setSelected(false);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.blue_c));
                holder.separatorView.setBackgroundResource(R.color.gray_e);
                holder.textTV.setTextColor(ContextCompat.getColor(context, R.color.black_d));
            }
        }

        private void updateImgSelection(ImageViewHolder holder, int position) {
            QuestionSelection questionSelection = questionSelections.get(position);
            holder.indexTV.setText(String.valueOf((char) (position + 'A')));
            ImageManager.GetInstance().displayLocalImage(context, questionSelection.imageUrl, holder.imgIV);
            holder.layout.setTag(questionSelection);
            holder.layout.setOnClickListener(this.doSelectionListener);
            // A selected image gets the blue_c_80 cover over it; other images hide the cover.
            if (isSelected(questionSelection)) {
                holder.imgCoverIV.setVisibility(View.VISIBLE);
                holder.imgCoverIV.setImageResource(R.color.blue_c_80);
            } else {
                holder.imgCoverIV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 图片选项的ViewHolder
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        View layout;
        ImageView imgIV;
        ImageView imgCoverIV; // 蒙版 对已经选择的图片提供遮罩效果
        TextView indexTV;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.selection_layout);
            this.indexTV = (TextView) itemView.findViewById(R.id.selection_index);
            this.imgIV = (ImageView) itemView.findViewById(R.id.selection_img);
            this.imgCoverIV = (ImageView) itemView.findViewById(R.id.selection_img_cover);
        }
    }

    /**
     * 文字选项的ViewHolder
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView indexTV;
        View separatorView;
        TextView textTV;

        TextViewHolder(View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.selection_layout);
            this.indexTV = (TextView) itemView.findViewById(R.id.selection_index);
            this.separatorView = itemView.findViewById(R.id.selection_separator);
            this.textTV = (TextView) itemView.findViewById(R.id.selection_text);
        }
    }

    /**
     * 音频选项的ViewHolder
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView indexTV;
        ImageView audioIV;

        AudioViewHolder(View itemView) {
            super(itemView);
            this.indexTV = (TextView) itemView.findViewById(R.id.selection_audio_indexTV);
            this.audioIV = (ImageView) itemView.findViewById(R.id.selection_audioView);
        }
    }

    /**
     * Adds gaps between options according to the list's view type; one instance is reused across
     * initByQuestion calls through setViewType.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int space;
        int viewType;

        public SpaceItemDecoration(int space, int viewType) {
            this.space = space;
            this.viewType = viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets depend only on the adapter position, so a recycled view gets the right gaps
            // for where it now sits.
            int position = parent.getChildAdapterPosition(view);
            // Text options form one column; every item but the first gets a top gap.
            if (viewType == VIEW_TYPE_WORD && position != 0) outRect.top = space;
            if (viewType == VIEW_TYPE_IMG) {
                // Positions 0 and 1 are the first row of the two-column grid.
                if (position != 0 && position != 1) outRect.top = space;
                // 偶数项在左列 右侧留间距 奇数项在右列 左侧留间距
                if (position % 2 == 0) {
                    // Each side gets half the space, so two neighbouring cells end up one full
                    // space apart.
                    outRect.right = space / 2;
                } else {
                    outRect.left = space / 2;
                }
            }
            if (viewType == VIEW_TYPE_AUDIO) {
                // Each cell gets left plus right equal to space, so all columns keep one width;
                // the first row also gets a top inset and every row a bottom inset.
                int column = position % gridColums;
                // Example: space 30 px and 4 columns give column 0 left 30 right 7, column 1 left
                // 23 right 15, column 2 left 15 right 22 and column 3 left 8 right 30;
                // neighbouring sides add up to 30 (7 + 23) and the outer edges get 30.
                outRect.left = space - column * space / gridColums;
                outRect.right = (column + 1) * space / gridColums;
                if (position < gridColums) {
                    outRect.top = space;
                }
                outRect.bottom = space;
            }
        }
    }
}
