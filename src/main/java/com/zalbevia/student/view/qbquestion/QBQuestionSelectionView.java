/*
 * Lists the options of a choice question in a RecyclerView. The layout is picked from the first
 * option's media type: one column of text rows, a two-column image grid, or a grid of up to four
 * audio buttons. updateQBQuestion builds a new adapter and sets the layout manager, margins and
 * spacing decoration to match. In mode 1 a tap records a single selection and plays the option's
 * audio if any. It then redraws all rows and posts a QuestionOperatedEvent. While attached, the
 * view listens on the EventBus for media-stop events so the play animation can be cleared.
 */
package com.zalbevia.student.view.qbquestion;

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

import com.blankj.utilcode.util.ScreenUtils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.qb.QBHwCommonActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.qb_question.structures.QuestionSelectionItem;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.QBQuestionUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ScrollableRecyclerView;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择题选项组件
 */
public class QBQuestionSelectionView extends FrameLayout {


    //暂定为3种类型
    public final int VIEW_TYPE_WORD = 0;
    /**
     * These values act both as the adapter's view types and as the decoration's branches. WORD is
     * 0, which is also the default for an int field. A first option of an unrecognised media type
     * therefore falls back to the text layout.
     */
    public final int VIEW_TYPE_IMG = 1;
    public final int VIEW_TYPE_AUDIO = 2;

    private Context context;
    private byte mode;

    private View rootView;
    private ScrollableRecyclerView recyclerView;
    private QuestionSelectionAdapter adapter;
    private SpaceItemDecoration spaceItemDecoration;//item间距
    private LayoutInflater inflater;

    private QBQuestion qbQuestion;
    private List<QuestionSelectionItem> questionSelectionItems;//选项集合
    /**
     * Set only for audio options and read by SpaceItemDecoration at layout time to work out each
     * item's column.
     */
    private int gridColums;//列数目（仅针对声音）
    final int MAX_AUDIO_GAP = 30;
    /**
     * Holds the audio gap in dp. It starts at MAX_AUDIO_GAP and is recomputed from screen width on
     * each audio update.
     */
    private int audioSpaceDp = MAX_AUDIO_GAP;//声音类的间隔，根据列数目变化


    public QBQuestionSelectionView(Context context) {
        this(context, null);
    }

    public QBQuestionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_question_selection, this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Invoked through EventBus while the view is attached. Rebinding every row makes
     * updateAudioSelection ask MediaManager again, so the playing animation disappears once
     * playback stops.
     */
    @Subscribe
    public void onMediaStop(EventConsts.MediaStopEvent mediaStopEvent) {//停止播放的回调
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with unregistering in onDetachedFromWindow, so events reach
        // this view only while it is on screen.
        EventManager.GetInstance().getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.GetInstance().getEventBus().unregister(this);
    }


    /**
     * 更新题目选项组件
     *
     * @param question 题目
     */
    public void updateQBQuestion(QBQuestion question, boolean isAllowParentNestedScroll, byte mode) {
        this.qbQuestion = question;
        this.mode = mode;
        // The adapter constructor reads item 0, so the selection list must hold at least one
        // option. List.get throws IndexOutOfBoundsException on an empty one.
        this.questionSelectionItems = question.getContent().getSelection().getItems();


        // The adapter's constructor reads questionSelectionItems, so the list has to be assigned
        // above first.
        adapter = new QuestionSelectionAdapter(context);

        if (adapter.viewType == VIEW_TYPE_AUDIO) {
            //按屏幕宽度计算声音选项的间距，最大 MAX_AUDIO_GAP
            audioSpaceDp = Math.min(MAX_AUDIO_GAP, (ViewUtils.px2dp(context, ScreenUtils.getScreenWidth()) - (212 + 72)) / 3);
            gridColums = Math.min(4, questionSelectionItems.size());//最多4列
        }

        //更新RecycleView布局
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        if (adapter.viewType == VIEW_TYPE_WORD) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            layoutParams.leftMargin = layoutParams.rightMargin = ViewUtils.dp2px(context, 14);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(layoutParams);
        }
        if (adapter.viewType == VIEW_TYPE_IMG) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);

            layoutParams.leftMargin = layoutParams.rightMargin = ViewUtils.dp2px(context, 34);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(layoutParams);

        }
        if (adapter.viewType == VIEW_TYPE_AUDIO) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, gridColums);
            recyclerView.setLayoutManager(layoutManager);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(layoutParams);
        }
        // The decoration is created once and reused. On later updates it is removed and re-added
        // with the new view type, so only one instance is ever attached. Audio spacing must be
        // computed above before this point because the constructor reads audioSpaceDp.
        if (spaceItemDecoration == null) {//设置间隔的
            spaceItemDecoration = new SpaceItemDecoration(ViewUtils.dp2px(context, adapter.viewType == VIEW_TYPE_AUDIO ? audioSpaceDp : 10), adapter.viewType);//音频选项使用 audioSpaceDp 作间隔
            recyclerView.addItemDecoration(spaceItemDecoration);
        } else {
            spaceItemDecoration.setViewType(adapter.viewType);
            recyclerView.removeItemDecoration(spaceItemDecoration);
            recyclerView.addItemDecoration(spaceItemDecoration);
        }

        recyclerView.setAdapter(adapter);
        //解决Scrollview 与recycleview 滚动冲突
        recyclerView.setNestedScrollingEnabled(isAllowParentNestedScroll);

    }


    /**
     * 不同类型选项的适配器
     */
    class QuestionSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Chosen once from the first option and returned for every position, so all options are
         * drawn with the same layout.
         */
        int viewType;

        public QuestionSelectionAdapter(Context context) {
            // Media type 3 maps to the image layout, 1 and 2 to text, and 4 to audio.
            QuestionSelectionItem itemFirst = questionSelectionItems.get(0);
            if (itemFirst.getMediaItem().getType() == 3)
                viewType = VIEW_TYPE_IMG;
            if (itemFirst.getMediaItem().getType() == 1)
                viewType = VIEW_TYPE_WORD;
            if (itemFirst.getMediaItem().getType() == 2)
                viewType = VIEW_TYPE_WORD;
            if (itemFirst.getMediaItem().getType() == 4)
                viewType = VIEW_TYPE_AUDIO;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_WORD) {
                return new TextViewHolder(inflater.inflate(R.layout.item_selection_word, parent, false));
            }
            if (viewType == VIEW_TYPE_IMG) {
                return new ImageViewHolder(inflater.inflate(R.layout.item_selection_img, parent, false));
            }
            if (viewType == VIEW_TYPE_AUDIO) {
                return new AudioViewHolder(inflater.inflate(R.layout.item_selection_audio, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (viewType == VIEW_TYPE_WORD)
                updateTextSelection((TextViewHolder) holder, position);
            if (viewType == VIEW_TYPE_IMG)
                updateImgSelection((ImageViewHolder) holder, position);
            if (viewType == VIEW_TYPE_AUDIO)
                updateAudioSelection((AudioViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return questionSelectionItems.size();
        }


        /**
         * 更新文本内容 和状态
         *
         * @param holder
         * @param position
         */
        private void updateTextSelection(final TextViewHolder holder, final int position) {
            final QuestionSelectionItem item = questionSelectionItems.get(position);
            holder.indexTV.setText(item.getId());
            // Rich-text options get the same blank replacement as the stem: each "$-{blank}-$"
            // becomes four underscores.
            if (item.getMediaItem().getType() == 2) {//富文本，空位替换为下划线
                String richText = item.getMediaItem().getRichText().replace("$-{blank}-$", "____");
                holder.textTV.setText(richText);
            } else {
                holder.textTV.setText(item.getMediaItem().getText());//可能是null
            }
            // The tag carries the option to the shared click listener, which has no other way to
            // know which row was tapped.
            holder.layout.setTag(item);
            holder.layout.setOnClickListener(doSelectionListener);

            // Every visual property is set in both branches because holders are recycled, and a
            // row would otherwise keep the colours of its previous option.
            if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, item)) {//如果是已经选中的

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

        private void updateImgSelection(final ImageViewHolder holder, final int position) {
            final QuestionSelectionItem item = questionSelectionItems.get(position);
            holder.indexTV.setText(item.getId());
            ImageManager.GetInstance().displayLocalImage(context, item.getMediaItem().getImgUrl(), holder.imgIV);
            holder.layout.setTag(item);
            holder.layout.setOnClickListener(doSelectionListener);

            // A selected image gets a translucent overlay instead of a colour change.
            if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, item)) {
                holder.imgCoverIV.setVisibility(VISIBLE);
                holder.imgCoverIV.setImageResource(R.color.blue_c_80);//图片 选中的样式

            } else {
                holder.imgCoverIV.setVisibility(GONE);
            }
        }

        private void updateAudioSelection(final AudioViewHolder holder, final int position) {
            final QuestionSelectionItem item = questionSelectionItems.get(position);
            holder.indexTV.setText(item.getId());
            holder.indexTV.setTag(item);
            // For audio options only the index label is tappable, and it also carries the option
            // as its tag.
            holder.indexTV.setOnClickListener(doSelectionListener);//点击监听设在序号TextView上

            if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, item)) {
                holder.indexTV.setSelected(true);
                holder.indexTV.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.indexTV.setSelected(false);
                holder.indexTV.setTextColor(context.getResources().getColor(R.color.black_d));
            }

            //正在播放时显示播放动画
            if (MediaManager.GetInstance(context).isAudioPlaying(GlobalSettingManager.GetDownloadSavePath(item.getMediaItem().getAudioUrl()))) {
                holder.audioIV.setVisibility(VISIBLE);
                AnimManager.GetInstance().startAnim(holder.audioIV,R.drawable.img_voicegif_3, com.zalbevia.student.R.drawable.hwmix_selection_play);
            } else {
                holder.audioIV.setVisibility(GONE);
            }
        }

        /**
         * 点击选择选项的监听
         */
        View.OnClickListener doSelectionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mode 1 accepts selections. In every other mode taps are ignored.
                if (mode != 1) return;//非做题模式下不允许再做选择
                QuestionSelectionItem questionSelectionItem = (QuestionSelectionItem) v.getTag();

                //如果已经选择答案
                if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, questionSelectionItem)) {//是否已经被选择？
                    return;
                }

                // Records this option as the question's single answer through QBQuestionUtils.
                QBQuestionUtils.setSingleSelectionAnswer(qbQuestion, questionSelectionItem);//设置选中

                //自动播放
                if (StringUtils.isNotEmpty(questionSelectionItem.getMediaItem().getAudioUrl()))
                    MediaManager.GetInstance(context).startPlayAudio(GlobalSettingManager.GetDownloadSavePath(questionSelectionItem.getMediaItem().getAudioUrl()));
                // All rows are redrawn so the previously chosen option loses its selected style,
                // not just the tapped row.
                notifyDataSetChanged();


                //通知 Activity 题目已作答
                QBHwCommonActivity.QuestionOperatedEvent event = new QBHwCommonActivity.QuestionOperatedEvent();
                event.qbQuestion = qbQuestion;
                EventManager.GetInstance().post(event);
            }
        };

    }


    /**
     * 各种类型的选项
     */
    class TextViewHolder extends RecyclerView.ViewHolder {

        View layout;
        TextView indexTV;
        View separatorView;
        TextView textTV;

        public TextViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.selection_layout);
            indexTV = itemView.findViewById(R.id.selection_index);
            separatorView = itemView.findViewById(R.id.selection_separator);
            textTV = itemView.findViewById(R.id.selection_text);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        View layout;
        TextView indexTV;
        ImageView imgIV;
        ImageView imgCoverIV;

        public ImageViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.selection_layout);
            indexTV = itemView.findViewById(R.id.selection_index);
            imgIV = itemView.findViewById(R.id.selection_img);
            imgCoverIV = itemView.findViewById(R.id.selection_img_cover);
        }
    }


    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView indexTV;
        ImageView audioIV;

        public AudioViewHolder(View itemView) {
            super(itemView);
            indexTV = itemView.findViewById(R.id.selection_audio_indexTV);
            audioIV = itemView.findViewById(R.id.selection_audioView);
        }
    }


    //item 间距
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int viewType;

        /**
         * The space is in pixels, already converted from dp by the caller.
         */
        public SpaceItemDecoration(int space, int viewType) {
            this.space = space;
            this.viewType = viewType;
        }

        public void setSpace(int space) {
            this.space = space;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        int space;

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Text rows get a gap above every row except the first.
            if (viewType == VIEW_TYPE_WORD) {
                if (parent.getChildAdapterPosition(view) != 0)
                    outRect.top = space;
            }

            if (viewType == VIEW_TYPE_IMG) {
                // Positions 0 and 1 form the first row and get no top gap. Even positions are in
                // the left column and odd in the right, so each side of the middle gets half the
                // space: with 10dp each half is 5dp.
                if (parent.getChildAdapterPosition(view) != 0 && parent.getChildAdapterPosition(view) != 1)
                    outRect.top = space;
                if (parent.getChildAdapterPosition(view) % 2 == 0)
                    outRect.right = space / 2;
                else
                    outRect.left = space / 2;
            }

            if (viewType == VIEW_TYPE_AUDIO) {
                int position = parent.getChildAdapterPosition(view);
                // Gaps are spread so every column shares equal spacing. With space 30 and 3
                // columns, column 0 gets left 30 / right 10, column 1 gets 20 / 20, and column 2
                // gets 10 / 30. Each inner gap then totals 30 and both outer edges are 30.
                int column = position % gridColums;
                outRect.left = space - column * space / gridColums;
                outRect.right = (column + 1) * space / gridColums;
                // Only the first row also gets a top gap, while every item gets a bottom gap. Rows
                // are therefore separated by one space, with one space above and below the grid.
                if (position < gridColums) {
                    outRect.top = space;
                }
                outRect.bottom = space;
            }
        }

    }

}
