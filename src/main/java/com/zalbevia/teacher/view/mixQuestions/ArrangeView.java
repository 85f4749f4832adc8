/*
 * Draws an arrange question as two grids: answer blanks on top and lettered selections below, with
 * the letter of each selection being 'A' plus its list position. updateByTopic must run before
 * anything binds, because it sets the topic, the finished flag and the layout type, and creates
 * both adapters. Tapping an open selection fills a blank through TopicUtils.doFillBlank, and
 * tapping a filled blank clears that question's answer. Either tap refreshes both grids and posts
 * a QuestionOperatedEvent. In the finished state taps do nothing, the correct order is shown as a
 * letter string, and each answer blank gets a green or red border.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.ArrangeBlank;
import com.zalbevia.teacher.response.vo.ArrangeSelection;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.QuestionSharedContent;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.TopicUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrangeView extends FrameLayout {

    private Context context;
    private LayoutInflater inflater;

    private View rootView;
    private RecyclerView blankRecyclerView;
    private RecyclerView selectionRecyclerView;
    /**
     * Column ceiling shared by both grids, computed once from the context. The blank-margin rule
     * also uses it to find positions where a new row starts.
     */
    private int maxGridColCount;
    private View correctAnswerLayout;
    private TextView correctAnswerTV;

    private ArrangeBlankAdapter arrangeBlankAdapter;
    private ArrangeSelectionAdapter arrangeSelectionAdapter;

    private Topic topic;
    private QuestionSharedContent questionSharedContent;

    /**
     * Set by updateByTopic. When true, both click listeners return at once and every item is bound
     * read-only.
     */
    private boolean isFinished;

    /**
     * Copied from arrangeData.type. It picks the selection layout, the decoration and the holder
     * class; values 1, 2 and 3 are handled.
     */
    private int viewType;

    public ArrangeView(Context context) {
        this(context, null);
    }

    public ArrangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated layout directly under this FrameLayout, so
        // the findViewById lookups below search that layout.
        rootView = inflater.inflate(R.layout.te_view_arrange, this);
        blankRecyclerView = rootView.findViewById(R.id.arrange_blankRecyclerView);
        selectionRecyclerView = rootView.findViewById(R.id.arrange_selectionRecyclerView);
        maxGridColCount = ViewUtils.caculateGridColNums(context, 14, 8, 40);
        correctAnswerLayout = rootView.findViewById(R.id.arrange_rightAnswer_layout);
        correctAnswerTV = rootView.findViewById(R.id.arrange_rightAnswer_text);
    }

    public void updateByTopic(Topic topic, boolean isFinished) {
        this.topic = topic;
        this.isFinished = isFinished;
        // Must run before arrangeData is read, since the blanks, selections and type used below
        // all come from the data it prepares.
        TopicUtils.initArrangeData(this.topic);
        this.questionSharedContent = topic.questionSharedContent;
        this.viewType = this.questionSharedContent.arrangeData.type;
        GridLayoutManager blankRecyclerViewLayoutManager = new GridLayoutManager(this.context, 1);
        // Span is the smaller of the blank count and the ceiling. With a ceiling of 8, five blanks
        // give one row of 5, while twelve blanks give span 8 and rows of 8 and 4.
        if (this.questionSharedContent.arrangeData.arrangeBlanks.size() <= maxGridColCount)
            blankRecyclerViewLayoutManager.setSpanCount(this.questionSharedContent.arrangeData.arrangeBlanks.size());
        else
            blankRecyclerViewLayoutManager.setSpanCount(maxGridColCount);
        blankRecyclerView.setLayoutManager(blankRecyclerViewLayoutManager);
        arrangeBlankAdapter = new ArrangeBlankAdapter(this.questionSharedContent.arrangeData.arrangeBlanks);
        blankRecyclerView.setAdapter(arrangeBlankAdapter);
        blankRecyclerView.setNestedScrollingEnabled(false);
        List<ArrangeSelection> arrangeSelections = this.questionSharedContent.arrangeData.arrangeSelections;
        arrangeSelectionAdapter = new ArrangeSelectionAdapter(arrangeSelections);
        // The cast needs the selection RecyclerView's parent in te_view_arrange to be a
        // LinearLayout; the width and margins changed below are written back before the manager is
        // set.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectionRecyclerView.getLayoutParams();
        GridLayoutManager selectionRecyclerViewLayoutManager = new GridLayoutManager(this.context, maxGridColCount);
        // Type 1 shows letter tiles sized like the blanks, type 2 a single full-width column of
        // text rows, and type 3 a two-column image grid. Any other type keeps the span at the
        // ceiling. A width of -1 is MATCH_PARENT.
        switch (this.viewType){
            case 1:
                if (arrangeSelections.size() <= maxGridColCount)
                    selectionRecyclerViewLayoutManager.setSpanCount(arrangeSelections.size());
                else
                    selectionRecyclerViewLayoutManager.setSpanCount(maxGridColCount);
                break;
            case 2:
                selectionRecyclerViewLayoutManager.setSpanCount(1);
                lp.width = -1;
                lp.leftMargin = lp.rightMargin = ViewUtils.dp2px(this.context, 14);
                // Spaces text rows 10dp apart vertically. The decoration is given the type so it
                // applies the one-column rule.
                selectionRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtils.dp2px(this.context, 10), 2));
                break;
            case 3:
                selectionRecyclerViewLayoutManager.setSpanCount(2);
                lp.width = -1;
                lp.leftMargin = lp.rightMargin = ViewUtils.dp2px(this.context, 34);
                selectionRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtils.dp2px(this.context, 10), 3));
                break;
        }
        selectionRecyclerView.setLayoutParams(lp);
        selectionRecyclerView.setLayoutManager(selectionRecyclerViewLayoutManager);
        selectionRecyclerView.setAdapter(arrangeSelectionAdapter);
        selectionRecyclerView.setNestedScrollingEnabled(false);
        // In the finished state the type 1 letter tiles are hidden, while text and image
        // selections stay visible in read-only form.
        if (this.isFinished && viewType == 1) {
            selectionRecyclerView.setVisibility(View.GONE);
        } else {
            selectionRecyclerView.setVisibility(View.VISIBLE);
        }

        if (this.isFinished){
            correctAnswerLayout.setVisibility(View.VISIBLE);
            // Shows the computed correct order only after finishing; otherwise the answer block is
            // removed from layout.
            correctAnswerTV.setText(resolveArrangeAnswer());
        }else{
            correctAnswerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Spaces selection items by position. For type 2, every row but the first gets the full space
     * on top. For type 3, the first two items (the first row) get no top space. Even positions,
     * the left column, get half the space on the right, and odd positions get half on the left, so
     * columns end up one full space apart. With 10dp each side gets 5dp.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int space;
        int viewType;

        public SpaceItemDecoration(int space, int viewType) {
            this.space = space;
            this.viewType = viewType;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (this.viewType == 2 && parent.getChildAdapterPosition(view) != 0) {
                outRect.top = space;
            }
            if (this.viewType == 3) {
                if (parent.getChildAdapterPosition(view) != 0 && parent.getChildAdapterPosition(view) != 1)  {
                    outRect.top = space;
                }
                if ((parent.getChildAdapterPosition(view)) % 2 == 0){
                    outRect.right = space / 2;
                }else{
                    outRect.left = space / 2;
                }
            }
        }
    }


    /**
     * Builds the inverse of the correct placement: slot correctIdx-1 (correctIdx counts from 1)
     * receives the selection's position, and each slot becomes a letter. For selections A, B, C
     * with correctIdx 2, 3, 1, the slots become [2, 0, 1], giving "CAB". A slot no selection
     * claims keeps -1 and prints as the character before 'A'. A correctIdx outside 1..size throws
     * IndexOutOfBoundsException.
     */
    private String resolveArrangeAnswer(){
        List<Integer> result = new ArrayList<>();
        for(int i = 0; i < this.questionSharedContent.arrangeData.arrangeSelections.size(); i++)
            result.add(-1);
        for(int i = 0; i < this.questionSharedContent.arrangeData.arrangeSelections.size(); i++) {
            ArrangeSelection arrangeSelection = this.questionSharedContent.arrangeData.arrangeSelections.get(i);
            result.set(arrangeSelection.correctIdx - 1, i);
        }
        StringBuilder sb = new StringBuilder();
        for(Integer idx: result){
            sb.append((char)('A' + idx.intValue()));
        }
        return sb.toString();
    }

    /**
     * Both grids are refreshed because a fill or a clear changes a blank's letter and also the
     * filled state of a selection.
     */
    private void notifyRecyclerViews(){
        this.arrangeBlankAdapter.notifyDataSetChanged();
        this.arrangeSelectionAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the answer row. Each item is either a fixed letter (type 0) or a blank tied to a
     * Question whose answer holds a selection id.
     */
    class ArrangeBlankAdapter extends RecyclerView.Adapter<ArrangeBlankVH>{

        List<ArrangeBlank> arrangeBlanks;

        public ArrangeBlankAdapter(List<ArrangeBlank> arrangeBlanks){
            this.arrangeBlanks = arrangeBlanks;
        }

        @NonNull
        @Override
        public ArrangeBlankVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ArrangeBlankVH(inflater.inflate(R.layout.te_item_arrange_blank, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ArrangeBlankVH holder, int position) {
            // Gives 8dp right margin except on the last item and on positions that are a multiple
            // of the ceiling past the first row. With a ceiling of 8, positions 0 to 7 get the
            // margin, 8 gets none, and 9 onward get it again. Both branches set the margin because
            // recycled holders keep old values.
            if (position != this.arrangeBlanks.size() - 1 && (position < maxGridColCount || position % maxGridColCount != 0)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin = ViewUtils.dp2px(context, 8);
                holder.itemView.setLayoutParams(lp);
            } else {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin = 0;
                holder.itemView.setLayoutParams(lp);
            }
            ArrangeBlank arrangeBlank = this.arrangeBlanks.get(position);
            // Type 0 is a preset letter computed from givenIndex and never clickable. It shares
            // the 'A'-based letter scheme of the selections.
            if (arrangeBlank.type == 0){
                holder.indexTV.setBackgroundResource(R.drawable.te_bg_blackbborder_8);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_b));
                char index = (char)('A' + arrangeBlank.givenIndex);
                holder.indexTV.setText(String.valueOf(index));
                holder.indexTV.setClickable(false);

            }else{
                Question question = arrangeBlank.question;
                // The tag lets clearBlankListener find the Question behind a tapped blank.
                holder.indexTV.setTag(question);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
                if (isFinished){
                    holder.indexTV.setClickable(false);
                    // Only the first selection id counts. Its letter is the position of the
                    // matching selection in the full list, so it matches the letter on the
                    // selection tile. Entries with actionType 1 are skipped, and when no id
                    // matches the text keeps whatever the recycled view held.
                    if (question.answer.answerSelectionData != null &&
                            question.answer.answerSelectionData.selectionIds != null &&
                            question.answer.answerSelectionData.selectionIds.size() > 0){
                        for(int i = 0; i < questionSharedContent.arrangeData.arrangeSelections.size(); i++){
                            ArrangeSelection arrangeSelection = questionSharedContent.arrangeData.arrangeSelections.get(i);
                            if (arrangeSelection.actionType == 1)
                                continue;
                            if (arrangeSelection.id.equals(
                                    question.answer.answerSelectionData.selectionIds.get(0))){
                                char index = (char)('A' + i);
                                holder.indexTV.setText(String.valueOf(index));
                                break;
                            }
                        }
                    }else{
                        holder.indexTV.setText("");
                    }
                    // Border colour follows TopicUtils.judgeQuestionTF: green when it returns
                    // true, red otherwise.
                    if (TopicUtils.judgeQuestionTF(question)){
                        holder.indexTV.setBackgroundResource(R.drawable.te_bg_greenborder_8);
                    }else{
                        holder.indexTV.setBackgroundResource(R.drawable.te_bg_redborder_8);
                    }
                }else{
                    holder.indexTV.setBackgroundResource(R.drawable.te_bg_arrange_blank);
                    // The listener is always attached, but the blank is clickable only when it
                    // holds an answer, so empty blanks ignore taps.
                    holder.indexTV.setOnClickListener(clearBlankListener);
                    if (question.answer.answerSelectionData != null &&
                            question.answer.answerSelectionData.selectionIds != null &&
                            question.answer.answerSelectionData.selectionIds.size() > 0){
                        holder.indexTV.setSelected(true);
                        holder.indexTV.setClickable(true);
                        for(int i = 0; i < questionSharedContent.arrangeData.arrangeSelections.size(); i++){
                            ArrangeSelection arrangeSelection = questionSharedContent.arrangeData.arrangeSelections.get(i);
                            if (arrangeSelection.actionType == 1)
                                continue;
                            if (arrangeSelection.id.equals(
                                    question.answer.answerSelectionData.selectionIds.get(0))){
                                char index = (char)('A' + i);
                                holder.indexTV.setText(String.valueOf(index));
                                break;
                            }
                        }
                    }else{
                        holder.indexTV.setClickable(false);
                        holder.indexTV.setSelected(false);
                        holder.indexTV.setText("");
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return this.arrangeBlanks.size();
        }

        /**
         * Drops the question's answer to empty the blank. The selection's filled state then
         * changes as well, which is why both grids are refreshed before the event is posted.
         */
        View.OnClickListener clearBlankListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished)
                    return;
                Question question = (Question) v.getTag();
                question.answer.answerSelectionData = null;
                notifyRecyclerViews();
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent());
            }
        };
    }

    /**
     * Also used by the selection adapter for type 1, where selections are drawn as letter tiles in
     * the same item layout as the blanks.
     */
    class ArrangeBlankVH extends RecyclerView.ViewHolder{

        TextView indexTV;
        public ArrangeBlankVH(@NonNull View itemView) {
            super(itemView);
            this.indexTV = itemView.findViewById(R.id.arrangeBlank_index);
        }
    }

    /**
     * Holds a text selection row: letter, separator and text inside a clickable container.
     */
    class TextViewHolder extends RecyclerView.ViewHolder{
        View layout;
        TextView indexTV;
        View separatorView;
        TextView textTV;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.selection_layout);
            this.indexTV = itemView.findViewById(R.id.selection_index);
            this.separatorView = itemView.findViewById(R.id.selection_separator);
            this.textTV = itemView.findViewById(R.id.selection_text);
        }
    }

    /**
     * Holds an image selection. imgCoverIV lays a translucent cover over the picture when the
     * selection is already used.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder{

        View layout;
        TextView indexTV;
        ImageView imgIV;
        ImageView imgCoverIV;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.selection_layout);
            this.indexTV = itemView.findViewById(R.id.selection_index);
            this.imgIV = itemView.findViewById(R.id.selection_img);
            this.imgCoverIV = itemView.findViewById(R.id.selection_img_cover);
        }
    }

    /**
     * Binds the selection grid. getItemViewType returns the outer viewType for every position, so
     * all items share one holder class, and the casts in onBindViewHolder stay consistent with
     * onCreateViewHolder.
     */
    class ArrangeSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        List<ArrangeSelection> arrangeSelections;

        public ArrangeSelectionAdapter(List<ArrangeSelection> arrangeSelections){
            this.arrangeSelections = arrangeSelections;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1)
                return new ArrangeBlankVH(inflater.inflate(R.layout.te_item_arrange_blank, parent, false));
            else if (viewType == 2)
                return new TextViewHolder(inflater.inflate(R.layout.te_item_selection_word, parent, false));
            else if (viewType == 3)
                return new ImageViewHolder(inflater.inflate(R.layout.te_item_selection_img, parent, false));
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            switch (viewType){
                case 1:
                    updateBlankViewHolder((ArrangeBlankVH) holder, position);
                    break;
                case 2:
                    updateTextViewHolder((TextViewHolder) holder, position);
                    break;
                case 3:
                    updateImgViewHolder((ImageViewHolder) holder, position);
                    break;
            }
        }

        private void updateBlankViewHolder(ArrangeBlankVH holder, int position) {
            // Same right-margin rule as the blank row, counted against the selection list and the
            // same ceiling.
            if (position != this.arrangeSelections.size() - 1 && (position < maxGridColCount || position % maxGridColCount != 0)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin = ViewUtils.dp2px(context, 8);
                holder.itemView.setLayoutParams(lp);
            } else {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin = 0;
                holder.itemView.setLayoutParams(lp);
            }
            ArrangeSelection arrangeSelection = this.arrangeSelections.get(position);

            // The letter is the list position. resolveArrangeAnswer and the blank bindings derive
            // letters the same way, so all three agree.
            char index = (char)('A' + position);
            holder.indexTV.setText(String.valueOf(index));
            holder.indexTV.setBackgroundResource(R.drawable.te_bg_arrange_selection);
            holder.indexTV.setTag(arrangeSelection);
            holder.indexTV.setOnClickListener(this.fillBlankListener);

            // Selections already placed in a blank, and every selection after finishing, are drawn
            // unselected, grey-lettered and not clickable. Only open ones are selected and white.
            if (TopicUtils.isArrangeSelectionFilled(arrangeSelection, topic) || isFinished){
                holder.indexTV.setClickable(false);
                holder.indexTV.setSelected(false);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_b));
            }else{
                holder.indexTV.setClickable(true);
                holder.indexTV.setSelected(true);
                holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_white));
            }
        }

        /**
         * Binds a text selection. The finished state wins over the filled check, so used rows only
         * turn grey while the question is still open.
         */
        private void updateTextViewHolder(TextViewHolder viewHolder, int position) {
            ArrangeSelection arrangeSelection = this.arrangeSelections.get(position);
            char index = (char)('A' + position);
            viewHolder.indexTV.setText(String.valueOf(index));
            viewHolder.textTV.setText(arrangeSelection.text);
            viewHolder.separatorView.setBackgroundResource(R.color.te_gray_a);
            viewHolder.layout.setBackgroundResource(R.drawable.te_bg_grayeborder_8);
            viewHolder.layout.setTag(arrangeSelection);
            viewHolder.layout.setOnClickListener(this.fillBlankListener);

            if (isFinished){
                viewHolder.layout.setClickable(false);
                viewHolder.separatorView.setBackgroundResource(R.color.te_gray_e);
                viewHolder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
                viewHolder.textTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
            }else{
                if (TopicUtils.isArrangeSelectionFilled(arrangeSelection, topic)){
                    viewHolder.layout.setClickable(false);
                    viewHolder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_gray_e));
                    viewHolder.textTV.setTextColor(ContextCompat.getColor(context, R.color.te_gray_e));
                }else{
                    viewHolder.layout.setClickable(true);
                    viewHolder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_blue_c));
                    viewHolder.textTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
                }
            }
        }

        /**
         * Binds an image selection, loaded through ImageManager from arrangeSelection.imageUrl. A
         * used one is covered by a translucent white layer and cannot be tapped.
         */
        private void updateImgViewHolder(ImageViewHolder viewHolder, int position) {
            ArrangeSelection arrangeSelection = this.arrangeSelections.get(position);
            char index = (char)('A' + position);
            viewHolder.indexTV.setText(String.valueOf(index));
            ImageManager.GetInstance().displayLocalImage(context, arrangeSelection.imageUrl, viewHolder.imgIV);
            viewHolder.layout.setTag(arrangeSelection);
            viewHolder.layout.setOnClickListener(this.fillBlankListener);

            if (isFinished){
                viewHolder.layout.setClickable(false);
                viewHolder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
                viewHolder.imgCoverIV.setVisibility(View.GONE);
            }else{
                if (TopicUtils.isArrangeSelectionFilled(arrangeSelection, topic)){
                    viewHolder.layout.setClickable(false);
                    viewHolder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_black_b));
                    viewHolder.imgCoverIV.setVisibility(View.VISIBLE);
                    viewHolder.imgCoverIV.setImageResource(R.color.te_white_eighty);
                }else{
                    viewHolder.layout.setClickable(true);
                    viewHolder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.te_blue_c));
                    viewHolder.imgCoverIV.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return this.arrangeSelections.size();
        }

        /**
         * Ignores taps after finishing and on actionType 1 entries. Otherwise
         * TopicUtils.doFillBlank writes the choice into the topic's answers, and both grids are
         * rebound from that data before the event tells other listeners the answer changed.
         */
        View.OnClickListener fillBlankListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished)
                    return;
                ArrangeSelection arrangeSelection = (ArrangeSelection) v.getTag();
                if (arrangeSelection.actionType == 1){
                    return;
                }
                TopicUtils.doFillBlank(arrangeSelection, topic);
                notifyRecyclerViews();
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent());
            }
        };

    }


}
