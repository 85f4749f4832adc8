/*
 * Renders the answer choices of one question as a RecyclerView grid and records taps as the
 * answer. initByQuestion must run first. It stores the question and builds
 * QuestionSelectionAdapter, which picks one display mode (text, image or audio) from the first
 * selection. It then sets the column count, margins and SpaceItemDecoration for that mode before
 * attaching the adapter. Taps go through a shared listener that updates the question via
 * TopicUtils, may start the option's audio, rebinds every row and posts a QuestionOperatedEvent.
 * While attached to a window, the view listens on the event bus so that a media-stop event rebinds
 * rows and hides the playing indicator.
 */
package com.zalbevia.teacher.view.mixQuestions;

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
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.QuestionSelection;
import com.zalbevia.teacher.utils.TopicUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ScrollableRecyclerView;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class QuestionSelectionView extends FrameLayout {

    /**
     * Mode codes shared by the adapter, its item view types and SpaceItemDecoration; text is 0,
     * which is also what the adapter keeps when the first selection has no text, image or audio.
     */
    public final int VIEW_TYPE_WORD = 0 ;
    public final int VIEW_TYPE_IMG = 1 ;
    public final int VIEW_TYPE_AUDIO = 2 ;

    /* 音频选项间距上限(单位dp) */
    final int MAX_AUDIO_GAP = 30 ;
    /**
     * Gap between audio options in dp; initByQuestion lowers it on narrow screens, and it is
     * converted to px when handed to the decoration.
     */
    private int audioSpaceDp = MAX_AUDIO_GAP ;


    private Context context ;
    private LayoutInflater inflater ;

    private Question question ;
    private List<QuestionSelection> questionSelections ;

    private View rootView ;
    /**
     * When true, taps on options return at once, so the displayed answer cannot change.
     */
    private boolean isFinished ;

    private ScrollableRecyclerView recyclerView ;
    private QuestionSelectionAdapter adapter ;
    private SpaceItemDecoration spaceItemDecoration ;

    //音频选项的网格列数
    private int gridColums ;

    public QuestionSelectionView(Context context) {
        this(context ,null) ;
    }


    public QuestionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context ;
        this.inflater = LayoutInflater.from(context) ;
        // Inflating with this view as root attaches the layout to the view itself, so rootView is
        // this FrameLayout and findViewById searches the inflated children.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.te_view_question_selection ,this);
        this.recyclerView = ( ScrollableRecyclerView ) rootView.findViewById(R.id.recyclerView) ;

    }


    /**
     * Rebinds every row so audio rows recheck MediaManager and hide the playing animation once
     * playback stops; adapter stays null until initByQuestion has run, hence the check.
     */
    @Subscribe
    public void onMediaStop(EventConsts.MediaStopEvent mediaStopEvent) {
        if ( this.adapter != null ) {
            this.adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment so the bus drops this view once it is
        // detached; events arrive only in between.
        EventManager.GetInstance().getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.GetInstance().getEventBus().unregister(this);
    }


    /**
     * Requires at least one selection, since the adapter reads the first one.
     * child_enableNestedScrolling becomes the RecyclerView's nested scrolling flag, and isFinished
     * locks the options.
     */
    public void initByQuestion(Question question , boolean child_enableNestedScrolling ,  boolean isFinished ) {

        this.isFinished = isFinished ;

        this.question = question;
        this.questionSelections = this.question.questionSelections.selections ;

        // The adapter fixes viewType in its constructor, so every layout choice below must come
        // after it.
        this.adapter = new QuestionSelectionAdapter(context);

        // Example: a 360dp-wide screen gives (360 - 284) / 3 = 25dp, and a 480dp screen gives
        // 65dp, which is capped to 30dp. Columns are the option count up to 4, so 3 options make 3
        // columns and 6 options make 4 columns over two rows.
        if ( this.adapter.viewType == VIEW_TYPE_AUDIO ) {
            // 按屏幕宽度分配音频选项间距，不超过上限
            audioSpaceDp = Math.min(MAX_AUDIO_GAP, (ViewUtils.px2dp(context, ScreenUtils.getScreenWidth()) - 284) / 3);
            gridColums = Math.min(4 ,questionSelections.size()) ;
        }

        // The cast assumes the RecyclerView sits directly in a RelativeLayout in
        // te_view_question_selection; any other parent type would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams() ;
        // Text options: one per row, full width with 14dp side margins.
        if ( this.adapter.viewType == VIEW_TYPE_WORD ) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context ,1) ;
            this.recyclerView.setLayoutManager(gridLayoutManager) ;

            layoutParams.leftMargin = layoutParams.rightMargin = ViewUtils.dp2px(context ,14) ;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT ;
            this.recyclerView.setLayoutParams(layoutParams);

        }
        // Image options: two per row, full width with 34dp side margins.
        if ( this.adapter.viewType == VIEW_TYPE_IMG) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context ,2) ;
            this.recyclerView.setLayoutManager(gridLayoutManager) ;

            layoutParams.leftMargin = layoutParams.rightMargin = ViewUtils.dp2px(context ,34) ;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT ;

            this.recyclerView.setLayoutParams(layoutParams);

        }
        // Audio options: gridColums columns and wrap-content width, so the grid is only as wide as
        // its cells plus the decoration offsets.
        if ( this.adapter.viewType == VIEW_TYPE_AUDIO) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context ,this.gridColums) ;
            this.recyclerView.setLayoutManager(gridLayoutManager) ;

            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT ;
            this.recyclerView.setLayoutParams(layoutParams);

        }

        // Only one decoration instance is kept. On a later call it is removed and added again
        // rather than stacked a second time, which also makes RecyclerView recompute offsets for
        // the new type. Text and image modes use 10dp spacing.
        if ( this.spaceItemDecoration == null ) {
            this.spaceItemDecoration = new SpaceItemDecoration(ViewUtils.dp2px(context ,this.adapter.viewType == VIEW_TYPE_AUDIO ? audioSpaceDp : 10), this.adapter.viewType ) ;
            this.recyclerView.addItemDecoration( this.spaceItemDecoration );
        } else {
            this.spaceItemDecoration.setViewType( this.adapter.viewType );
            this.recyclerView.removeItemDecoration( this.spaceItemDecoration );
            this.recyclerView.addItemDecoration( this.spaceItemDecoration );

        }

        this.recyclerView.setAdapter( this.adapter );

        this.recyclerView.setNestedScrollingEnabled( child_enableNestedScrolling );

    }


    /**
     * Uses a single item type for the whole list, taken from the first selection. Rows read the
     * current answer from question on every bind, so notifyDataSetChanged is what makes selection
     * changes visible.
     */
    class QuestionSelectionAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder > {

        int viewType ;


        public QuestionSelectionAdapter(Context context) {

            // Checks run in order and later matches overwrite earlier ones, so audio beats image
            // and image beats text; for example, a first selection with both text and an image
            // shows every option as an image.
            QuestionSelection questionSelection = questionSelections.get(0) ;
            if (StringUtils.isNotEmpty(questionSelection.text)) viewType = VIEW_TYPE_WORD ;
            if (StringUtils.isNotEmpty(questionSelection.imageUrl)) viewType = VIEW_TYPE_IMG ;
            if (StringUtils.isNotEmpty(questionSelection.audioUrl)) viewType = VIEW_TYPE_AUDIO ;

        }

        /**
         * Every position reports the same type, so RecyclerView only ever asks onCreateViewHolder
         * for one kind of holder.
         */
        @Override
        public int getItemViewType(int position) {
            return this.viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if ( viewType == VIEW_TYPE_WORD) {
                View itemView = inflater.inflate(R.layout.te_item_selection_word ,parent ,false) ;
                return new TextViewHolder( itemView );
            }
            if ( viewType == VIEW_TYPE_IMG) {
                View itemView = inflater.inflate(R.layout.te_item_selection_img ,parent ,false) ;
                return new ImageViewHolder( itemView );
            }
            if ( viewType == VIEW_TYPE_AUDIO) {
                View itemView = inflater.inflate(R.layout.te_item_selection_audio ,parent ,false) ;
                return new AudioViewHolder( itemView );
            }

            return null;
        }

        /**
         * The cast always matches the holder created for this.viewType, since getItemViewType
         * returns that same value for every position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if ( this.viewType == VIEW_TYPE_WORD) this.updateTextSelection( (TextViewHolder)holder ,position );
            if ( this.viewType == VIEW_TYPE_IMG) this.updateImgSelection( (ImageViewHolder)holder ,position );
            if ( this.viewType == VIEW_TYPE_AUDIO) this.updateAudioSelection((AudioViewHolder)holder ,position) ;
        }

        @Override
        public int getItemCount() {
            return questionSelections.size();
        }



        /**
         * One listener instance serves every row; the tapped QuestionSelection comes from the
         * view's tag set during binding, so the tag and the listener must be set on the same view.
         */
        View.OnClickListener doSelectionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( isFinished ) return ;

                QuestionSelection questionSelection = (QuestionSelection)v.getTag() ;

                TopicUtils.doSingleSelection( question ,questionSelection );

                // 选项带音频时同时播放该音频
                if ( StringUtils.isNotEmpty(questionSelection.audioUrl) ) {
                    MediaManager.GetInstance(context).startPlayAudio(GlobalSettingManager.GetDownloadSavePath(questionSelection.audioUrl));
                }

                // Rebinding all rows updates both the new highlight and the one that lost it, and
                // refreshes the playing indicator for audio.
                notifyDataSetChanged();

                // Posted after the answer is updated, so subscribers see the new selection.
                EventManager.GetInstance().post( new EventConsts.QuestionOperatedEvent( question ) );

            }
        };


        /**
         * Audio rows show only a letter button. It is highlighted when the answer's selectionIds
         * contains this option's id, and the animation icon shows only while MediaManager reports
         * this option's downloaded file as playing.
         */
        private void updateAudioSelection(AudioViewHolder audioViewHolder, int position) {

            QuestionSelection questionSelection = questionSelections.get(position) ;

            // Position becomes a letter: 0 gives 'A', 2 gives 'C'.
            audioViewHolder.indexTV.setText( String.valueOf( (char)(position + 'A') ) );
            audioViewHolder.indexTV.setTag( questionSelection ) ;
            audioViewHolder.indexTV.setOnClickListener( this.doSelectionListener );

            // answerSelectionData and its id list may both be null before any choice is made,
            // which counts as unselected.
            if ( question.answer.answerSelectionData != null && question.answer.answerSelectionData.selectionIds != null && question.answer.answerSelectionData.selectionIds.contains( questionSelection.id ) ) {
                audioViewHolder.indexTV.setSelected( true );
                audioViewHolder.indexTV.setTextColor( context.getResources().getColor( R.color.te_white ) );
            } else {
                audioViewHolder.indexTV.setSelected( false );
                audioViewHolder.indexTV.setTextColor( context.getResources().getColor( R.color.te_black_d ) );
            }

            if ( MediaManager.GetInstance(context).isAudioPlaying(GlobalSettingManager.GetDownloadSavePath(questionSelection.audioUrl)) ) {
                audioViewHolder.audioIV.setVisibility(View.VISIBLE);
                AnimManager.GetInstance().startAnim( audioViewHolder.audioIV ,R.drawable.img_voicegif_3, R.drawable.te_hwmix_selection_play );
            } else {
                audioViewHolder.audioIV.setVisibility(View.GONE);
            }

        }

        /**
         * Text rows tag and listen on the whole layout, and recolour the letter, separator and
         * text: all white when selected, blue, gray and dark otherwise.
         */
        private void updateTextSelection(TextViewHolder textViewHolder, int position) {

            QuestionSelection questionSelection = questionSelections.get(position) ;

            textViewHolder.indexTV.setText( String.valueOf( (char)(position + 'A') ) );
            textViewHolder.textTV.setText( questionSelection.text );
            textViewHolder.layout.setTag( questionSelection );
            textViewHolder.layout.setOnClickListener( this.doSelectionListener ) ;


            if ( question.answer.answerSelectionData != null && question.answer.answerSelectionData.selectionIds != null &&  question.answer.answerSelectionData.selectionIds.contains(questionSelection.id) ) {
                textViewHolder.layout.setSelected(true);
                textViewHolder.indexTV.setTextColor( ContextCompat.getColor(context ,R.color.te_white) );
                textViewHolder.separatorView.setBackgroundResource(R.color.te_white);
                textViewHolder.textTV.setTextColor( ContextCompat.getColor(context ,R.color.te_white) );
            } else {
                textViewHolder.layout.setSelected(false);
                textViewHolder.indexTV.setTextColor( ContextCompat.getColor(context ,R.color.te_blue_c) );
                textViewHolder.separatorView.setBackgroundResource(R.color.te_gray_e);
                textViewHolder.textTV.setTextColor( ContextCompat.getColor(context ,R.color.te_black_d) ) ;
            }

        }

        /**
         * Image rows load the option's image with displayLocalImage and mark the chosen one by
         * showing a translucent blue cover over it, leaving the image itself unchanged.
         */
        private void updateImgSelection(ImageViewHolder imageViewHolder, int position) {

            QuestionSelection questionSelection = questionSelections.get(position) ;

            imageViewHolder.indexTV.setText( String.valueOf((char) (position + 'A')) );

            ImageManager.GetInstance().displayLocalImage( context ,questionSelection.imageUrl, imageViewHolder.imgIV );

            imageViewHolder.layout.setTag( questionSelection ) ;
            imageViewHolder.layout.setOnClickListener( this.doSelectionListener );

            if ( question.answer.answerSelectionData != null && question.answer.answerSelectionData.selectionIds != null && question.answer.answerSelectionData.selectionIds.contains(questionSelection.id) ) {
                imageViewHolder.imgCoverIV.setVisibility(View.VISIBLE);
                imageViewHolder.imgCoverIV.setImageResource(R.color.te_blue_c_80);
            } else {
                imageViewHolder.imgCoverIV.setVisibility(View.GONE);
            }

        }


    }



    /**
     * 图片选项的ViewHolder
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        View layout ;
        ImageView imgIV ;
        ImageView imgCoverIV ; // 蒙版 对已经选择的图片提供遮罩效果
        TextView indexTV ;

        public ImageViewHolder(View itemView) {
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

        View layout ;
        TextView indexTV ;

        //是否选中 决定分割线的颜色
        View separatorView ;
        TextView textTV ;

        public TextViewHolder(View itemView) {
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

        TextView indexTV ;
        ImageView audioIV ;


        public AudioViewHolder(View itemView) {
            super(itemView);

            this.indexTV = (TextView) itemView.findViewById(R.id.selection_audio_indexTV);
            this.audioIV = (ImageView) itemView.findViewById(R.id.selection_audioView);
        }

    }



    /**
     * Adds spacing between cells according to the current mode; audio mode also reads gridColums
     * from the enclosing view, so that value must match the layout manager's span count.
     */
    public  class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int space ;
        int viewType ;

        public SpaceItemDecoration(int space ,int viewType) {
            this.space = space;
            this.viewType = viewType ;
        }

        public void setSpace(int space) {
            this.space = space;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Text rows get a top gap on every row but the first.
            if ( viewType == VIEW_TYPE_WORD && parent.getChildAdapterPosition(view) != 0) outRect.top = space ;
            if ( viewType == VIEW_TYPE_IMG ) {
                // Positions 0 and 1 form the first row of the two-column grid, so they get no top
                // gap. Half the space on each side of the middle makes up the full gap: with 10dp,
                // that is 5dp right of the left cell plus 5dp left of the right cell.
                if ( parent.getChildAdapterPosition(view) != 0 && parent.getChildAdapterPosition(view) != 1 ) outRect.top = space ;

                // 偶数项在左列 右侧留间距 奇数项在右列 左侧留间距
                if ( parent.getChildAdapterPosition(view) % 2 == 0 ) {
                    outRect.right = space / 2 ;
                } else {
                    outRect.left = space / 2;
                }

            }

            // Splits space so that every gap, outer edges included, equals space. Example with
            // space 30 and 3 columns: column 0 gets left 30 and right 10, column 1 gets left 20
            // and right 20, and column 2 gets left 10 and right 30, so each inner gap is 10 + 20 =
            // 30. Multiplication runs before the integer division. Only the first row gets a top
            // gap and every row gets a bottom gap, so rows are also separated by space.
            if ( viewType == VIEW_TYPE_AUDIO ) {

                int position = parent.getChildAdapterPosition(view) ;
                int column = position % gridColums ;
                outRect.left = space - column * space / gridColums ;
                outRect.right = (column + 1) * space / gridColums ;
                if ( position < gridColums ) {
                    outRect.top = space ;
                }
                outRect.bottom = space ;

            }
        }
    }




}
