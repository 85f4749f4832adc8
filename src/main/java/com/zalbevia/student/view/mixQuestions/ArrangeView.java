/*
 * Shows an ordering question as two grids. The upper grid holds answer slots (blanks) and the
 * lower grid holds the lettered options (selections). Callers construct the view and then call
 * updateByTopic, which prepares the topic's arrange data, lays out both RecyclerViews and, once
 * the question is finished, shows the correct order. Tapping an available option hands it to
 * TopicUtils.doFillBlank, and tapping a filled slot clears that slot's answer. Both actions rebind
 * both adapters and post a QuestionOperatedEvent. The adapters read the outer topic, isFinished,
 * viewType and questionSharedContent at bind time, so those fields must be set before any binding
 * happens.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.ArrangeBlank;
import com.zalbevia.student.response.vo.ArrangeSelection;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSharedContent;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.TopicUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrangeView extends FrameLayout {

    private Context context;
    private LayoutInflater inflater;

    private View rootView;

    private RecyclerView blankRecyclerView;
    private RecyclerView selectionRecyclerView;

    private ArrangeBlankAdapter arrangeBlankAdapter;
    private ArrangeSelectionAdapter arrangeSelectionAdapter;

    private Topic topic;
    private QuestionSharedContent questionSharedContent;

    /**
     * Upper bound on columns, computed once in the constructor. It caps the span count of both
     * grids and drives the right-margin rule in both margin-setting binds.
     */
    private int maxGridColCount;

    /**
     * Set by updateByTopic. When true, every bind shows results and makes items unclickable, and
     * both click listeners return early.
     */
    private boolean isFinished;
    /**
     * Copied from arrangeData.type. Value 1 gives letter tiles in a row, 2 gives one text option
     * per row, 3 gives image options in two columns. The selection adapter uses it as the view
     * type of every item.
     */
    private int viewType;

    private View correctAnswerLayout;
    private TextView correctAnswerTV;

    public ArrangeView(Context context) {
        this(context, null);
    }


    public ArrangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater= LayoutInflater.from(context);
        // With a non-null root and no attach flag, inflate attaches view_arrange under this
        // FrameLayout and returns this view, so rootView is the ArrangeView itself.
        rootView = inflater.inflate(R.layout.view_arrange, this);

        blankRecyclerView = rootView.findViewById(R.id.arrange_blankRecyclerView);
        selectionRecyclerView = rootView.findViewById(R.id.arrange_selectionRecyclerView);

        maxGridColCount = ViewUtils.caculateGridColNums(context, 14, 8, 40);

        correctAnswerLayout = rootView.findViewById(R.id.arrange_rightAnswer_layout);
        correctAnswerTV = rootView.findViewById(R.id.arrange_rightAnswer_text);
    }


    /**
     * Rebuilds both adapters on each call. notifyRecyclerViews and the listeners depend on this
     * method having run at least once.
     */
    public void updateByTopic(Topic topic,boolean isFinished){
        this.topic=topic;
        this.isFinished=isFinished;
        // Runs before any arrangeData field is read, so the lists and type used below are whatever
        // this call leaves on the topic.
        TopicUtils.initArrangeData(topic);
        questionSharedContent= topic.questionSharedContent;
        viewType=questionSharedContent.arrangeData.type;

        //blanks
        //列数不超过最大列数
        GridLayoutManager blankManager=new GridLayoutManager(context,1);
        // Span count is the smaller of the blank count and maxGridColCount. With a cap of 8, five
        // blanks give five columns in one row, and twelve blanks give eight columns over two rows.
        if(questionSharedContent.arrangeData.arrangeBlanks.size()<=maxGridColCount){
            blankManager.setSpanCount(questionSharedContent.arrangeData.arrangeBlanks.size());
        }else{
            blankManager.setSpanCount(maxGridColCount);
        }
        blankRecyclerView.setLayoutManager(blankManager);
        arrangeBlankAdapter =new ArrangeBlankAdapter(questionSharedContent.arrangeData.arrangeBlanks);
        blankRecyclerView.setAdapter(arrangeBlankAdapter);
        //禁止滚动
        blankRecyclerView.setNestedScrollingEnabled(false);


        //selection
        List<ArrangeSelection> arrangeSelections= questionSharedContent.arrangeData.arrangeSelections;
        arrangeSelectionAdapter=new ArrangeSelectionAdapter(arrangeSelections);
        // The cast requires the selection RecyclerView's parent in view_arrange to be a
        // LinearLayout, otherwise this throws ClassCastException.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) selectionRecyclerView.getLayoutParams();
        GridLayoutManager manager=new GridLayoutManager(context,maxGridColCount);
        // Type 1 uses the same smaller-of rule as the blanks. Type 2 uses one full-width column
        // with 14dp side margins. Type 3 uses two full-width columns with 34dp side margins. Any
        // other value keeps maxGridColCount columns and leaves the params unchanged.
        switch (viewType){
            case 1:
                if(arrangeSelections.size()<=maxGridColCount){
                    manager.setSpanCount(arrangeSelections.size());
                }else{
                    manager.setSpanCount(maxGridColCount);
                }
                break;
            case 2:
                manager.setSpanCount(1);
                lp.width=LayoutParams.MATCH_PARENT;
                lp.leftMargin=lp.rightMargin= ViewUtils.dp2px(context,14);
                selectionRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtils.dp2px(context,10),2));
                break;
            case 3:
                manager.setSpanCount(2);
                lp.width=LayoutParams.MATCH_PARENT;
                lp.leftMargin=lp.rightMargin= ViewUtils.dp2px(context,34);
                selectionRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtils.dp2px(context,10),3));
                break;
        }
        // The existing params object was mutated in place, so it is set again to make the new
        // width and margins take effect.
        selectionRecyclerView.setLayoutParams(lp);
        selectionRecyclerView.setLayoutManager(manager);
        selectionRecyclerView.setAdapter(arrangeSelectionAdapter);
        //禁止滚动
        selectionRecyclerView.setNestedScrollingEnabled(false);

        //如果finished,对于正确顺序的选项, 不显示可选的选项
        if(isFinished && viewType==1){
            // For letter tiles, the finished view hides the option row. The slots then show the
            // learner's letters and the line below shows the right order.
            selectionRecyclerView.setVisibility(GONE);
        }else{
            selectionRecyclerView.setVisibility(VISIBLE);
        }

        if(isFinished){
            correctAnswerLayout.setVisibility(VISIBLE);
            correctAnswerTV.setText(resolveArrangeAnswer());
        }else{
            correctAnswerLayout.setVisibility(GONE);
        }
    }

    /**
     * Inverts the mapping from option to position. correctIdx is the 1-based slot that option i
     * belongs in, so ansIdxs[slot] = i, and each entry is then turned into a letter. Example:
     * options A, B, C with correctIdx 2, 3, 1 give set(1,0), set(2,1) and set(0,2). That yields
     * [2,0,1], which returns "CAB". A correctIdx outside 1..size throws IndexOutOfBoundsException.
     * A slot nobody claims keeps -1, which becomes '@'.
     */
    private String resolveArrangeAnswer(){
        List<Integer> ansIdxs=new ArrayList<>();
        for(int i=0;i< questionSharedContent.arrangeData.arrangeSelections.size();i++){
            ansIdxs.add(-1);
        }
        for(int i=0;i< questionSharedContent.arrangeData.arrangeSelections.size();i++){
            int idx= questionSharedContent.arrangeData.arrangeSelections.get(i).correctIdx-1;
            ansIdxs.set(idx,i);
        }
        StringBuilder result=new StringBuilder();
        for(int ansIdx:ansIdxs){
            char idxCh=(char)('A'+ansIdx);
            result.append(idxCh);
        }
        return result.toString();
    }

    /**
     * Both adapters are refreshed because filling or clearing changes the slot text and also
     * whether an option is shown as available.
     */
    private void notifyRecyclerViews() {
        arrangeBlankAdapter.notifyDataSetChanged();
        arrangeSelectionAdapter.notifyDataSetChanged();
    }


    /**
     * The viewType field here belongs to the decoration and is passed in as 2 or 3. It is not the
     * outer viewType.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int space;
        int viewType;

        public SpaceItemDecoration(int space, int viewType) {
            this.space = space;
            this.viewType=viewType;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // One column: every item except the first gets a top gap, so the gap appears only
            // between rows.
            if(viewType==2){
                if(parent.getChildAdapterPosition(view)!=0){
                    //第一个项目不需要顶部间距
                    outRect.top=space;
                }
            }
            // Positions 0 and 1 form the first row of the two-column grid, so only later rows get
            // a top gap.
            if(viewType==3){
                if(parent.getChildAdapterPosition(view)!=0 && parent.getChildAdapterPosition(view)!=1){
                    //第一行不需要顶间距
                    outRect.top=space;
                }
                // Even positions are in the left column and odd positions in the right. Each side
                // gets half the space, so a 10px space leaves 5px on each side of the middle.
                if(parent.getChildAdapterPosition(view)%2==0){
                    //偶数索引
                    outRect.right=space/2;
                }else{
                    //奇数索引
                    outRect.left=space/2;
                }
            }
        }
    }

    /**
     * Shared by the slot adapter and by type-1 option tiles, because both inflate
     * item_arrange_blank.
     */
    class ArrangeBlankVH extends RecyclerView.ViewHolder{
        TextView indexTV;
        public ArrangeBlankVH(View view) {
            super(view);
            indexTV=view.findViewById(R.id.arrangeBlank_index);
        }
    }

    /**
     * Holds arrangeData's blank list directly, so answer changes made through each blank's
     * Question appear on the next rebind.
     */
    class ArrangeBlankAdapter extends RecyclerView.Adapter<ArrangeBlankVH>{

        List<ArrangeBlank> arrangeBlanks;

        public ArrangeBlankAdapter(List<ArrangeBlank> arrangeBlanks) {
            this.arrangeBlanks = arrangeBlanks;
        }

        @Override
        public ArrangeBlankVH onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view= inflater.inflate(R.layout.item_arrange_blank,viewGroup,false);
            return new ArrangeBlankVH(view);
        }

        /**
         * A slot is either fixed (type 0) or fillable. A fillable slot shows the letter of the
         * option whose id matches the first entry of its answer's selectionIds.
         */
        @Override
        public void onBindViewHolder(ArrangeBlankVH holder, int position) {
            //设置右边距
            if(position!= arrangeBlanks.size()-1 && (position<maxGridColCount || position%maxGridColCount!=0)){
                // An 8dp right margin is used except on the last item and on later-row items whose
                // position is a multiple of maxGridColCount. With a cap of 8 and 20 items,
                // positions 8 and 16 and the last item (19) get 0, and position 0 gets 8dp because
                // it is in the first row. Both branches write the margin because recycled holders
                // keep the previous value.
                RecyclerView.LayoutParams lp= (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin= ViewUtils.dp2px(context,8);
                holder.itemView.setLayoutParams(lp);
            }else{
                RecyclerView.LayoutParams lp=  (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin=0;
                holder.itemView.setLayoutParams(lp);
            }

            ArrangeBlank arrangeBlank= arrangeBlanks.get(position);
            // A type-0 slot is fixed. It shows 'A' + givenIndex, so a givenIndex of 2 shows "C".
            // It gets no tag and cannot be clicked.
            if(arrangeBlank.type==0){
                //给出的索引
                holder.indexTV.setBackgroundResource(R.drawable.bg_blackbborder_8);
                holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.black_b));
                char idxCh=(char)('A'+arrangeBlank.givenIndex);
                holder.indexTV.setText(String.valueOf(idxCh));
                holder.indexTV.setClickable(false);
            }else{
                //填空的索引
                Question blankQuestion= arrangeBlank.question;
                // The tag carries the Question so that clearBlankListener knows which answer to
                // null out.
                holder.indexTV.setTag(blankQuestion);
                holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.black_d));
                if(isFinished){
                    holder.indexTV.setClickable(false);
                    int ansIdx;
                    // The letter is the option's index in the full selection list, the same letter
                    // its tile shows as 'A' + position. For example, a match at i = 2 shows "C".
                    // Options with actionType 1 are skipped during the search.
                    if(blankQuestion.answer.answerSelectionData==null || blankQuestion.answer.answerSelectionData.selectionIds==null || blankQuestion.answer.answerSelectionData.selectionIds.size()<=0){
                        holder.indexTV.setText("");
                    }else{
                        for(int i=0;i< questionSharedContent.arrangeData.arrangeSelections.size();i++){
                            ArrangeSelection selection= questionSharedContent.arrangeData.arrangeSelections.get(i);
                            if(selection.actionType==1){
                                //跳过给定的块
                                continue;
                            }
                            if(selection.id.equals(blankQuestion.answer.answerSelectionData.selectionIds.get(0))){
                                ansIdx=i+'A';
                                holder.indexTV.setText(String.valueOf((char)ansIdx));
                                break;
                            }
                        }
                    }

                    //背景
                    if(TopicUtils.judgeQuestionTF(blankQuestion)){
                        // The border colour comes only from judgeQuestionTF on this slot's
                        // question, whether or not a letter was found above.
                        holder.indexTV.setBackgroundResource(R.drawable.bg_greenborder_8);
                    }else{
                        holder.indexTV.setBackgroundResource(R.drawable.bg_redborder_8);
                    }
                }else{
                    // Setting a click listener makes the view clickable, so an empty slot has to
                    // be set back to unclickable below.
                    holder.indexTV.setBackgroundResource(R.drawable.bg_arrange_blank);
                    holder.indexTV.setOnClickListener(clearBlankListener);

                    int ansIdx;
                    // An empty slot is cleared and the method returns, which skips the letter
                    // lookup.
                    if(blankQuestion.answer.answerSelectionData==null || blankQuestion.answer.answerSelectionData.selectionIds==null || blankQuestion.answer.answerSelectionData.selectionIds.size()<=0){
                        holder.indexTV.setClickable(false);
                        holder.indexTV.setSelected(false);
                        holder.indexTV.setText("");
                        return;
                    }
                    // Selected marks a filled slot and unselected an empty one. Only filled slots
                    // can be tapped to clear.
                    holder.indexTV.setSelected(true);
                    holder.indexTV.setClickable(true);
                    for(int i=0;i< questionSharedContent.arrangeData.arrangeSelections.size();i++){
                        ArrangeSelection selection= questionSharedContent.arrangeData.arrangeSelections.get(i);
                        if(selection.actionType==1){
                            //跳过给定的块
                            continue;
                        }
                        if(selection.id.equals(blankQuestion.answer.answerSelectionData.selectionIds.get(0))){
                            ansIdx=i+'A';
                            holder.indexTV.setText(String.valueOf((char)ansIdx));
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return arrangeBlanks.size();
        }


        /**
         * Nulling answerSelectionData makes the slot count as empty on the next bind. The rebind
         * also lets the option that was used be shown as available again, according to
         * isArrangeSelectionFilled.
         */
        View.OnClickListener clearBlankListener=new OnClickListener() {
            @Override
            public void onClick(View v) {
                //finished cannot be cleared
                if(isFinished){
                    return;
                }

                Question question= (Question) v.getTag();
                question.answer.answerSelectionData=null;
                notifyRecyclerViews();
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent());
            }
        };

    }

    /**
     * Every item uses the outer viewType as its view type, so one adapter instance creates only
     * one holder kind. Type 1 uses ArrangeBlankVH, type 2 uses TextViewHolder and type 3 uses
     * ImageViewHolder.
     */
    class ArrangeSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        List<ArrangeSelection> arrangeSelections;

        public ArrangeSelectionAdapter(List<ArrangeSelection> arrangeSelections) {
            this.arrangeSelections = arrangeSelections;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if(i==1){
                View view= inflater.inflate(R.layout.item_arrange_blank,viewGroup,false);
                return new ArrangeBlankVH(view);
            }else if(i==2){
                View view= inflater.inflate(R.layout.item_selection_word,viewGroup,false);
                return new TextViewHolder(view);
            }else if(i==3){
                View view= inflater.inflate(R.layout.item_selection_img,viewGroup,false);
                return new ImageViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The switch uses the outer viewType rather than the holder class. The casts hold
            // because getItemViewType returns that same value for every position.
            switch (viewType){
                case 1:
                    updateBlankViewHolder((ArrangeBlankVH) holder,position);
                    break;
                case 2:
                    updateTextViewHolder((TextViewHolder) holder,position);
                    break;
                case 3:
                    updateImgViewHolder((ImageViewHolder) holder,position);
                    break;
            }
        }

        /**
         * Shows letter 'A' + position and the option text. Finished options are muted and cannot
         * be clicked. Otherwise an option already placed in a slot is greyed out and disabled, and
         * the rest show a blue letter.
         */
        private void updateTextViewHolder(TextViewHolder holder,int position) {
            ArrangeSelection selection=arrangeSelections.get(position);
            holder.indexTV.setText(String.valueOf((char)(position + 'A')));
            holder.textTV.setText(selection.text);

            holder.separatorView.setBackgroundResource(R.color.gray_a);
            holder.layout.setBackgroundResource(R.drawable.bg_grayeborder_8);

            holder.layout.setTag(selection);
            // The listener is set first because setting it makes the layout clickable. The
            // setClickable calls below then decide the final state.
            holder.layout.setOnClickListener(fillBlankListener);
            if(isFinished){
                //已结束
                holder.layout.setClickable(false);
                holder.separatorView.setBackgroundResource(R.color.gray_e);
                holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.black_d));
                holder.textTV.setTextColor(ContextCompat.getColor(context,R.color.black_d));
            }else{
                if(TopicUtils.isArrangeSelectionFilled(selection,topic)){
                    //已经选择过的可选项 , 不可用
                    holder.layout.setClickable(false);
                    //文字置灰
                    holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.gray_e));
                    holder.textTV.setTextColor(ContextCompat.getColor(context,R.color.gray_e));
                }else{
                    holder.layout.setClickable(true);
                    holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.blue_c));
                    holder.textTV.setTextColor(ContextCompat.getColor(context,R.color.black_d));
                }
            }
        }

        /**
         * The image is loaded from selection.imageUrl through ImageManager. An option already
         * placed in a slot gets a white_eighty cover and is disabled. The cover is hidden when the
         * option is available or the question is finished.
         */
        private void updateImgViewHolder(ImageViewHolder holder,int position) {
            ArrangeSelection selection= arrangeSelections.get(position);
            holder.indexTV.setText(String.valueOf((char)(position + 'A')));
            ImageManager.GetInstance().displayLocalImage(context,selection.imageUrl,holder.imgIV);

            holder.layout.setTag(selection);
            holder.layout.setOnClickListener(fillBlankListener);
            if(isFinished){
                //已结束
                holder.layout.setClickable(false);
                holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.black_d));
                holder.imgCoverIV.setVisibility(GONE);
            }else{
                if(TopicUtils.isArrangeSelectionFilled(selection,topic)){
                    //已经选择过的可选项 , 不可用
                    holder.layout.setClickable(false);
                    //显示遮罩
                    holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.black_b));
                    holder.imgCoverIV.setVisibility(VISIBLE);
                    holder.imgCoverIV.setImageResource(R.color.white_eighty);
                }else{
                    holder.layout.setClickable(true);
                    holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.blue_c));
                    holder.imgCoverIV.setVisibility(GONE);
                }
            }
        }


        /**
         * Uses the same margin rule as the slot adapter, but counts options. An available tile is
         * selected and clickable with white text. A placed tile, or any tile once finished, is
         * unselected and disabled.
         */
        private void updateBlankViewHolder(ArrangeBlankVH holder, int position) {
            if(position!= arrangeSelections.size()-1 && (position<maxGridColCount || position%maxGridColCount!=0)){
                RecyclerView.LayoutParams lp= (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin= ViewUtils.dp2px(context,8);
                holder.itemView.setLayoutParams(lp);
            }else{
                RecyclerView.LayoutParams lp= (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.rightMargin=0;
                holder.itemView.setLayoutParams(lp);
            }

            ArrangeSelection selection=arrangeSelections.get(position);
            holder.indexTV.setText(String.valueOf((char)(position + 'A')));
            holder.indexTV.setBackgroundResource(R.drawable.bg_arrange_selection);
            holder.indexTV.setTag(selection);
            holder.indexTV.setOnClickListener(fillBlankListener);
            if(TopicUtils.isArrangeSelectionFilled(selection,topic) || isFinished){
                holder.indexTV.setClickable(false);
                holder.indexTV.setSelected(false);
                holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.black_b));
            }else{
                holder.indexTV.setClickable(true);
                holder.indexTV.setSelected(true);
                holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.white));
            }
        }

        @Override
        public int getItemCount() {
            return arrangeSelections.size();
        }

        /**
         * Options with actionType 1 are ignored. doFillBlank receives the option and the topic,
         * and the rebind then shows the new state of both grids.
         */
        View.OnClickListener fillBlankListener=new OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束后点击不操作
                if(isFinished){
                    return;
                }

                ArrangeSelection selection= (ArrangeSelection) v.getTag();
                if(selection.actionType==1){
                    return;
                }
                TopicUtils.doFillBlank(selection,topic);
                notifyRecyclerViews();
                EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent());
            }
        };
    }

    /**
     * Looks up the text row's container, letter, divider and text. The container is the click
     * target that carries the option tag.
     */
    class TextViewHolder extends  RecyclerView.ViewHolder{
        View layout;
        TextView indexTV;
        View separatorView;
        TextView textTV;
        public TextViewHolder(View view) {
            super(view);
            layout=view.findViewById(R.id.selection_layout);
            indexTV=view.findViewById(R.id.selection_index);
            separatorView=view.findViewById(R.id.selection_separator);
            textTV=view.findViewById(R.id.selection_text);
        }
    }

    /**
     * Looks up the image option's container, letter, image and the cover that greys out a placed
     * option.
     */
    class ImageViewHolder extends  RecyclerView.ViewHolder{
        View layout;
        TextView indexTV;
        ImageView imgIV;
        ImageView imgCoverIV;

        public ImageViewHolder(View view) {
            super(view);
            layout=view.findViewById(R.id.selection_layout);
            indexTV=view.findViewById(R.id.selection_index);
            imgIV=view.findViewById(R.id.selection_img);
            imgCoverIV=view.findViewById(R.id.selection_img_cover);
        }
    }

}
