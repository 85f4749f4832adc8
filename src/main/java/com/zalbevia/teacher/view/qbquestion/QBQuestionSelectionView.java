/*
 * Shows a question's answer options in a grid whose layout comes from the media type of the first
 * option: text options in one column, images in two, and audio as indexed buttons in up to four
 * columns. updateQBQuestion builds a fresh adapter, then picks the layout manager, margins and
 * spacing decoration to match its type, and attaches the adapter last. In edit mode a tap records
 * a single answer, plays the option's audio if it has one and rebinds every row. While the view is
 * attached, a media-stop event on the event bus also rebinds the rows, so the playing indicator on
 * the stopped option goes away.
 */
package com.zalbevia.teacher.view.qbquestion;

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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionSelectionItem;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.utils.QBQuestionUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ScrollableRecyclerView;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class QBQuestionSelectionView extends FrameLayout {
    private QuestionSelectionAdapter adapter;
    private ScrollableRecyclerView recyclerView;
    private QBQuestion qbQuestion;
    private List<QuestionSelectionItem> questionSelectionItems;
    private byte mode;
    private LayoutInflater inflater;

    /**
     * Set only for audio questions; the audio branch of the spacing decoration divides by it, so
     * it must be non-zero before audio rows are laid out.
     */
    private int gridColums;  //多少列

    public final int VIEW_TYPE_WORD = 0;
    public final int VIEW_TYPE_IMG = 1;
    public final int VIEW_TYPE_AUDIO = 2;

    private Context context;

    private View rootView;

    private SpaceItemDecoration spaceItemDecoration;

    public QBQuestionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_question_selection, this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public QBQuestionSelectionView(Context context) {
        this(context, null);
    }

    /**
     * Rebinding every row clears the playing animation of whichever audio option just stopped; the
     * null check covers events that arrive before updateQBQuestion has created an adapter.
     */
    @Subscribe
    public void onMediaStop(EventConsts.MediaStopEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registering on attach and unregistering on detach ties event delivery to the time the view
     * is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //注册EventBus
        EventManager.GetInstance().getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    /**
     * The option list must have at least one item, because the adapter constructor reads item 0 to
     * pick the view type; mode is stored for the click listener, which allows changes only in
     * MODE_EDIT.
     */
    public void updateQBQuestion(QBQuestion qbQuestion, boolean nestedScrollingEnabled, byte mode) {
        this.qbQuestion = qbQuestion;
        this.mode = mode;
        this.questionSelectionItems = qbQuestion.getContent().getSelection().getItems();
        adapter = new QuestionSelectionAdapter(context);

        if (adapter.viewType == VIEW_TYPE_AUDIO) {
            // Gap in dp is the screen width in dp minus 284, divided by 3, capped at
            // MAX_AUDIO_GAP; for example, 360 dp gives 76 / 3 = 25 dp, and 411 dp gives 42, which
            // is capped to 30.
            audioSpaceDp = Math.min(MAX_AUDIO_GAP, (ViewUtils.px2dp(context, ScreenUtils.getScreenWidth()) - 284) / 3);
            // One column per option up to four, so three options make a three-column grid and six
            // options wrap onto two rows of four.
            gridColums = Math.min(4, questionSelectionItems.size());
        }

        GridLayoutManager manager;
        // The cast requires the recycler's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Text options fill the width in a single column, with 14 dp side margins.
        if (adapter.viewType == VIEW_TYPE_WORD) {
            manager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(manager);
            recyclerViewParams.leftMargin = recyclerViewParams.rightMargin = ViewUtils.dp2px(context, 14);
            recyclerViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(recyclerViewParams);
        }
        // Image options fill the width in two columns, with wider 34 dp side margins.
        if (adapter.viewType == VIEW_TYPE_IMG) {
            manager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(manager);
            recyclerViewParams.leftMargin = recyclerViewParams.rightMargin = ViewUtils.dp2px(context, 34);
            recyclerViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(recyclerViewParams);
        }
        // Audio grids wrap their content, so the row of buttons takes only the width its columns
        // and gaps need.
        if (adapter.viewType == VIEW_TYPE_AUDIO) {
            manager = new GridLayoutManager(context, gridColums);
            recyclerView.setLayoutManager(manager);
            recyclerViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(recyclerViewParams);
        }
        // A single decoration instance is kept; on later calls only its view type is updated, and
        // it is removed before being added again so it is never registered twice.
        if (spaceItemDecoration == null) {
            spaceItemDecoration = new SpaceItemDecoration(ViewUtils.dp2px(context, adapter.viewType == VIEW_TYPE_AUDIO ? audioSpaceDp : 10), adapter.viewType);
            recyclerView.addItemDecoration(spaceItemDecoration);
        } else {
            spaceItemDecoration.setViewType(adapter.viewType);
            recyclerView.removeItemDecoration(spaceItemDecoration);
            recyclerView.addItemDecoration(spaceItemDecoration);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(nestedScrollingEnabled);
    }

    final int MAX_AUDIO_GAP = 30;

    /**
     * Works out per-item gaps from the current view type; space is in pixels, already converted
     * from dp by the caller.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int space;
        int viewType;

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

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //根据类型设置不同的偏移
            if (viewType == VIEW_TYPE_WORD) {
                // For text options every row except the first gets space above it, so gaps appear
                // only between rows.
                if (parent.getChildAdapterPosition(view) != 0)
                    outRect.top = space;

            }
            // Positions 0 and 1 form the first image row, so they get no top gap.
            if (viewType == VIEW_TYPE_IMG) {
                if (parent.getChildAdapterPosition(view) != 0 && parent.getChildAdapterPosition(view) != 1)
                    outRect.top = space;

                // Even positions sit in the left column and odd in the right; each gives half the
                // gap on its inner side, so with space 10 the two halves make a 10-pixel gap
                // between columns.
                if (parent.getChildAdapterPosition(view) % 2 == 0)
                    outRect.right = space / 2;
                else outRect.left = space / 2;
            }
            if (viewType == VIEW_TYPE_AUDIO) {
                // fromParentTop holds the adapter position and convertRow the column within its
                // row.
                int fromParentTop = parent.getChildAdapterPosition(view);
                int convertRow = fromParentTop % (gridColums);
                // Left and right offsets are shared out so that every gap between neighbours and
                // at both outer edges equals space; with 4 columns and space 40 the (left, right)
                // pairs are (40,10), (30,20), (20,30), (10,40), and each neighbouring pair sums to
                // 40.
                outRect.left = (int) (space - ((space) * (convertRow)) / gridColums);
                outRect.right = (int) (space * (convertRow + 1) / gridColums);
                // Only the first row gets a top gap, and every item gets a bottom gap, so rows are
                // evenly spaced with space above and below the grid.
                if (fromParentTop < gridColums)
                    outRect.top = space;
                outRect.bottom = space;

            }
        }
    }

    /**
     * Gap in dp for audio grids; updateQBQuestion replaces it only for audio questions, and text
     * and image grids use 10 dp instead.
     */
    private int audioSpaceDp = 30;

    /**
     * Every row uses one view type, taken in the constructor from the first option's media type; a
     * type other than 1 to 4 leaves the int field at its default 0, which is VIEW_TYPE_WORD.
     */
    class QuestionSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int viewType;

        public QuestionSelectionAdapter(Context context) {
            QuestionSelectionItem firstItem = questionSelectionItems.get(0);
            // 媒体类型：1、2 为文字，3 为图片，4 为音频
            if (firstItem.getMediaItem().getType() == 1 || firstItem.getMediaItem().getType() == 2)
                viewType = VIEW_TYPE_WORD;
            if (firstItem.getMediaItem().getType() == 3)
                viewType = VIEW_TYPE_IMG;
            if (firstItem.getMediaItem().getType() == 4)
                viewType = VIEW_TYPE_AUDIO;
        }

        /**
         * Returning the adapter-wide type for every position makes onCreateViewHolder and
         * onBindViewHolder agree on the holder class, so the casts in binding match.
         */
        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_WORD) {
                View iv = inflater.inflate(R.layout.te_item_selection_word, parent, false);
                return new TextViewHolder(iv);
            }
            if (viewType == VIEW_TYPE_IMG) {
                View iv = inflater.inflate(R.layout.te_item_selection_img, parent, false);
                return new ImageViewHolder(iv);
            }
            if (viewType == VIEW_TYPE_AUDIO) {
                View iv = inflater.inflate(R.layout.te_item_selection_audio, parent, false);
                return new AudioViewHolder(iv);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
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
         * The index label carries the option as its tag, so the shared click listener can tell
         * which option was tapped.
         */
        private void updateAudioSelection(AudioViewHolder holder, int position) {
            QuestionSelectionItem selectionItem = questionSelectionItems.get(position);
            holder.indexTV.setText(selectionItem.getId());

            holder.indexTV.setTag(selectionItem);
            holder.indexTV.setOnClickListener(doSelectionListener);

            if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, selectionItem)) {
                holder.indexTV.setSelected(true);
                holder.indexTV.setTextColor(context.getResources().getColor(R.color.te_white));
            } else {
                holder.indexTV.setSelected(false);
                holder.indexTV.setTextColor(context.getResources().getColor(R.color.te_black_d));
            }

            // The option counts as playing when MediaManager reports its local download path as
            // the audio now playing; the media-stop event later rebinds the row to hide the
            // animation.
            if (MediaManager.GetInstance(context).isAudioPlaying(GlobalSettingManager.GetDownloadSavePath(selectionItem.getMediaItem().getAudioUrl()))) {
                holder.audioIV.setVisibility(View.VISIBLE);
                AnimManager.GetInstance().startAnim(holder.audioIV, R.drawable.img_voicegif_3, R.drawable.te_hwmix_selection_play);
            } else {
                holder.audioIV.setVisibility(View.GONE);
            }
        }

        /**
         * Type 2 options show their rich text with the blank placeholder replaced by four
         * underscores; other text options show their plain text.
         */
        private void updateTextSelection(TextViewHolder holder, int position) {
            QuestionSelectionItem selectionItem = questionSelectionItems.get(position);
            holder.indexTV.setText(selectionItem.getId());

            if (selectionItem.getMediaItem().getType() == 2) {
                String html = selectionItem.getMediaItem().getRichText().replace("$-{blank}-$", "____");
                holder.textTV.setText(html);
            } else {
                holder.textTV.setText(selectionItem.getMediaItem().getText());
            }

            holder.layout.setTag(selectionItem);
            holder.layout.setOnClickListener(doSelectionListener);

            // A selected option is drawn in white on the selected layout state; an unselected one
            // goes back to blue index, grey separator and dark text.
            if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, selectionItem)) {
                holder.layout.setSelected(true);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_white));
                holder.separatorView.setBackgroundResource(R.color.te_white);
                holder.textTV.setTextColor(ContextCompat.getColor(context, R.color.te_white));
            } else {
                holder.layout.setSelected(false);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_blue_c));
                holder.separatorView.setBackgroundResource(R.color.te_gray_e);
                holder.textTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
            }

        }

        /**
         * The image is loaded from the option's image URL through ImageManager; a selected option
         * is marked with a translucent blue cover over the image.
         */
        private void updateImgSelection(ImageViewHolder holder, int position) {
            QuestionSelectionItem selectionItem = questionSelectionItems.get(position);
            holder.indexTV.setText(selectionItem.getId());
            ImageManager.GetInstance().displayLocalImage(context, selectionItem.getMediaItem().getImgUrl(), holder.imgIV);
            holder.layout.setTag(selectionItem);
            holder.layout.setOnClickListener(doSelectionListener);

            if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, selectionItem)) {
                holder.imgCoverIV.setVisibility(View.VISIBLE);
                holder.imgCoverIV.setImageResource(R.color.te_blue_c_80);
            } else {
                holder.imgCoverIV.setVisibility(View.GONE);
            }
        }


        /**
         * Taps change nothing unless the view is in MODE_EDIT, and a tap on the option already
         * chosen returns early, so its audio is not replayed.
         */
        View.OnClickListener doSelectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != QBQuestionView.MODE_EDIT)
                    return;
                QuestionSelectionItem selectionItem = (QuestionSelectionItem) v.getTag();
                if (QBQuestionUtils.isSelectedOfQuestionSelectionItem(qbQuestion, selectionItem))
                    return; //already selected

                // Records this option as the only answer, replacing any earlier choice; audio is
                // then played from the local download path only if the option has an audio URL.
                QBQuestionUtils.setSingleSelectionAnswer(qbQuestion, selectionItem);
                if (StringUtils.isNotEmpty(selectionItem.getMediaItem().getAudioUrl())) {
                    MediaManager.GetInstance(context).startPlayAudio(GlobalSettingManager.GetDownloadSavePath(selectionItem.getMediaItem().getAudioUrl()));
                }
                // The whole list is rebound because the previously selected row must also redraw
                // in its unselected state.
                QuestionSelectionAdapter.this.notifyDataSetChanged();
            }
        };
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        View layout; // tag: selection item
        TextView indexTV;
        View separatorView;
        TextView textTV;

        public TextViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.selection_layout);
            indexTV = view.findViewById(R.id.selection_index);
            separatorView = view.findViewById(R.id.selection_separator);
            textTV = view.findViewById(R.id.selection_text);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        View layout; // tag: selection item
        TextView indexTV;
        ImageView imgIV;
        ImageView imgCoverIV; //selected cover

        public ImageViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.selection_layout);
            indexTV = view.findViewById(R.id.selection_index);
            imgIV = view.findViewById(R.id.selection_img);
            imgCoverIV = view.findViewById(R.id.selection_img_cover);
        }
    }

    /**
     * The audio item has no separate layout view; the index label itself carries the tag and the
     * click listener.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView indexTV;
        ImageView audioIV;

        public AudioViewHolder(View view) {
            super(view);
            indexTV = view.findViewById(R.id.selection_audio_indexTV);
            audioIV = view.findViewById(R.id.selection_audioView);
        }
    }
}
