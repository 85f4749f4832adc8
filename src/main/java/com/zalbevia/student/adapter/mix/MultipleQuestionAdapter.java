/*
 * Flattens a Topic's questions into rows of MultipleQuestionItem for a RecyclerView. Each question
 * adds a header row, at most one answer row chosen by question.type, and a footer row. An optional
 * header and footer for the whole topic can be added later through addHeaderView and
 * addFooterView. Every row type is backed by the same item_frame_layout FrameLayout, and
 * onBindViewHolder fills it with the matching question view, reusing an existing child where it
 * can. QuestionSpanSizeLookUp gives image-selection rows half the grid width and every other row
 * the full width.
 */
package com.zalbevia.student.adapter.mix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.view.mixQuestions.FillBlankView;
import com.zalbevia.student.view.mixQuestions.QuestionContentView;
import com.zalbevia.student.view.mixQuestions.QuestionFooterView;
import com.zalbevia.student.view.mixQuestions.QuestionRecordView;
import com.zalbevia.student.view.mixQuestions.QuestionSelectionView;
import com.zalbevia.student.view.mixQuestions.TrueFalseView;

import java.util.ArrayList;
import java.util.List;

public class MultipleQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    LayoutInflater inflater;

    int mode;
    /**
     * True only when mode is 3; passed to every question view except the record view, which gets
     * mode.
     */
    boolean isFinished;

    Topic topic;

    /**
     * Row order is the optional topic header, then each question's header, answer row and footer,
     * then the optional topic footer. RecyclerView positions index straight into this list.
     */
    List<MultipleQuestionItem> multipleQuestionItemList; // 题目中每个部分集合的集合

    /**
     * Each of these is set at most once, and each is placed inside the FrameLayout of its matching
     * header or footer row.
     */
    View headerView;
    View footerView;

    public MultipleQuestionAdapter(Context context, Topic topic, int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode ;
        this.isFinished = mode == 3;
        this.topic = topic;

        multipleQuestionItemList = new ArrayList<MultipleQuestionItem>();
        // The rows are built once from the topic at construction, so later changes to
        // topic.questions do not show up here.
        initMultipleQuestionItems();
    }

    private void initMultipleQuestionItems() {

        // A null topic or a null question list leaves the list empty, so getItemCount returns 0
        // until a header or footer is added.
        if (topic != null && topic.questions != null) {

            // For example, a topic whose questions have types 5 and 3 gives the rows header0,
            // selection0, footer0, header1, footer1. Type 3 has no case, so it gets no answer row.
            for (int i = 0; i < topic.questions.size(); i++) {

                Question question = topic.questions.get(i);

                // 添加题头
                multipleQuestionItemList.add(generateQuestionItem( question, MultipleQuestionItem.VIEW_TYPE_QUESTION_HEADER,
                        Integer.valueOf(i), null ) );

                // 添加题目的选项
                switch (question.type) {
                    // question.type maps to view types as follows: 5 to selection, 8 to
                    // true/false, 7 to fill-blank, and 1 and 6 to audio. Any other type adds
                    // nothing between the header and the footer.
                    case 5: {
                        // 选项列表
                        multipleQuestionItemList.add(generateQuestionItem( question, MultipleQuestionItem.VIEW_TYPE_QUESTION_SELECTION,
                                Integer.valueOf(i), null ) );
                        break;
                    }

                    case 8: {

                        // 对错题
                        multipleQuestionItemList.add(generateQuestionItem( question, MultipleQuestionItem.VIEW_TYPE_QUESTION_TRUE_OR_FALSE,
                                Integer.valueOf(i), null ) );

                        break;
                    }

                    case 7: {

                        multipleQuestionItemList.add(generateQuestionItem( question, MultipleQuestionItem.VIEW_TYPE_QUESTION_FILL_BLANK,
                                Integer.valueOf(i), null ) );
                        break;
                    }

                    case 6:
                    case 1:
                        // 图片或录音录制视图
                        multipleQuestionItemList.add(generateQuestionItem( question, MultipleQuestionItem.VIEW_TYPE_QUESTION_AUDIO,
                                Integer.valueOf(i), null ) );
                        break;

                }

                // 添加题尾
                multipleQuestionItemList.add(generateQuestionItem( question, MultipleQuestionItem.VIEW_TYPE_QUESTION_FOOTER,
                        Integer.valueOf(i), null ) );
            }
        }
    }

    /**
     * T only types the entity. A null index becomes -1, and since every call here passes a null
     * selectionIndex, each row's selectionIndex stays -1.
     */
    private <T> MultipleQuestionItem generateQuestionItem(T entity, int viewType, Integer questionIndex, Integer selectionIndex) {
        MultipleQuestionItem m = new MultipleQuestionItem();
        m.entity = entity;
        m.viewType = viewType;
        m.questionIndex = questionIndex == null ? -1 : questionIndex;
        m.selectionIndex = selectionIndex!= null ? selectionIndex : -1;

        return m;
    }

    /**
     * Only the first call has any effect. The header row is inserted at index 0, which moves every
     * question row down by one, and then a full refresh is issued.
     */
    public void addHeaderView(View headerView) {

        if (this.headerView != null) {
            return;
        }

        this.headerView = headerView;

        MultipleQuestionItem headerItem = new MultipleQuestionItem();
        headerItem.viewType = MultipleQuestionItem.VIEW_TYPE_HEADER;
        headerItem.entity = topic;

        multipleQuestionItemList.add(0, headerItem);

        this.notifyDataSetChanged();
    }

    /**
     * Only the first call has any effect. The footer row is appended after the current last row,
     * and addHeaderView inserts at index 0, so calling the two in either order gives the same
     * layout.
     */
    public void addFooterView(View footerView) {

        if (this.footerView != null) {
            return;
        }

        this.footerView = footerView;

        MultipleQuestionItem footerItem = new MultipleQuestionItem();
        footerItem.viewType = MultipleQuestionItem.VIEW_TYPE_FOOTER;
        footerItem.entity = topic;

        multipleQuestionItemList.add(footerItem);

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // These are the MultipleQuestionItem constants, and QuestionSpanSizeLookUp also uses them
        // to size each row.
        return multipleQuestionItemList.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every one of these types shares one empty FrameLayout holder, and onBindViewHolder
        // decides what goes inside it.
        switch (viewType) {

            case MultipleQuestionItem.VIEW_TYPE_HEADER:
            case MultipleQuestionItem.VIEW_TYPE_FOOTER:

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_HEADER:
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FOOTER:

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_TRUE_OR_FALSE: // 对错题视图
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FILL_BLANK :   // 填空题
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_AUDIO: // 图片或录音录制视图
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_SELECTION: {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                View v = inflater.inflate(R.layout.item_frame_layout, parent, false);
                return new CommonViewHolder(v);
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_IMG_SELECTION: {

                return null;
            }

            default:
                break;

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MultipleQuestionItem item = multipleQuestionItemList.get(position);

        // Most branches reuse the FrameLayout's existing child and refresh it. This works because
        // RecyclerView pools holders by the view type returned from getItemViewType, so a frame is
        // only reused for the same kind of row.
        switch (item.viewType) {

            case MultipleQuestionItem.VIEW_TYPE_HEADER:
            case MultipleQuestionItem.VIEW_TYPE_FOOTER: {

                if (item.viewType == MultipleQuestionItem.VIEW_TYPE_HEADER) {

                    if (headerView != null) {

                        FrameLayout frameLayout = (FrameLayout) holder.itemView;

                        // The view is added only while the frame is empty, so binding the same
                        // holder again does not add the shared header view twice.
                        if (frameLayout.getChildCount() == 0) {

                            frameLayout.addView(headerView);
                        }
                    }
                } else {

                    if (footerView != null) {

                        FrameLayout frameLayout = (FrameLayout) holder.itemView;

                        if (frameLayout.getChildCount() == 0) {

                            frameLayout.addView(footerView);
                        }
                    }
                }

                break;
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_HEADER: {

                FrameLayout frameLayout = (FrameLayout) holder.itemView;

                if (frameLayout.getChildCount() == 0) {

                    QuestionContentView questionContentView = new QuestionContentView(context);
                    // In mode 1 the stem is numbered from 1 (questionIndex 0 shows 1); in any
                    // other mode null is passed.
                    questionContentView.updateByQuestion ((Question) item.entity, isFinished,
                            mode == 1 ?
                                    item.questionIndex + 1 : null);

                    frameLayout.addView(questionContentView);
                } else {

                    QuestionContentView questionContentView = (QuestionContentView) frameLayout.getChildAt(0);
                    questionContentView.updateByQuestion ((Question) item.entity, isFinished,
                            mode == 1 ?
                                    item.questionIndex + 1 : null);
                }
                break;
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FOOTER: {

                FrameLayout frameLayout = (FrameLayout) holder.itemView;

                if (frameLayout.getChildCount() == 0) {

                    QuestionFooterView  questionFooterView = new QuestionFooterView(context);
                    // Footer rows always pass true as the third argument.
                    questionFooterView.initByQuestion ((Question) item.entity, isFinished, true);

                    frameLayout.addView(questionFooterView);
                } else {

                    QuestionFooterView  questionFooterView = (QuestionFooterView) frameLayout.getChildAt(0);
                    questionFooterView.initByQuestion((Question) item.entity, isFinished, true);
                }
                break;
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_SELECTION: {

                FrameLayout frameLayout = (FrameLayout) holder.itemView;
                // Selection rows are rebuilt from scratch on every bind, whereas the other
                // question rows refresh the child they already hold.
                frameLayout.removeAllViews();

                QuestionSelectionView questionSelectionView = new QuestionSelectionView(context);
                questionSelectionView.initByQuestion((Question) item.entity, false, isFinished);

                frameLayout.addView(questionSelectionView);

                break;
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_IMG_SELECTION: {

                break;
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_TRUE_OR_FALSE: {

                FrameLayout frameLayout = (FrameLayout) holder.itemView;
                // The existing TrueFalseView is refreshed when present, and a new one is created
                // and added only for an empty frame.
                if (frameLayout.getChildCount() > 0) {

                    TrueFalseView  trueFalseView = (TrueFalseView) frameLayout.getChildAt(0);
                    trueFalseView.updateByQuestion((Question) item.entity, isFinished);
                } else {

                    TrueFalseView  trueFalseView = new TrueFalseView(context);
                    trueFalseView.updateByQuestion((Question) item.entity, isFinished);

                    frameLayout.addView(trueFalseView);

                }
                break;
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FILL_BLANK: {

                FrameLayout frameLayout = (FrameLayout) holder.itemView;

                if (frameLayout.getChildCount() == 0) {

                    FillBlankView  fillBlankView = new FillBlankView(context);
                    fillBlankView.initByQuestion((Question) item.entity, isFinished);

                    frameLayout.addView(fillBlankView);
                } else {

                    FillBlankView  fillBlankView = (FillBlankView) frameLayout.getChildAt(0);
                    fillBlankView.initByQuestion((Question) item.entity, isFinished);
                }
                break;
            }

            case MultipleQuestionItem.VIEW_TYPE_QUESTION_AUDIO: {

                FrameLayout frameLayout = (FrameLayout) holder.itemView;

                if (frameLayout.getChildCount() == 0) {

                    QuestionRecordView  questionRecordView = new QuestionRecordView(context);
                    // The record view receives the raw mode, not isFinished, both when it is
                    // created and when it is reused.
                    questionRecordView.initByQuestion((Question) item.entity, mode);

                    frameLayout.addView(questionRecordView);
                } else {

                    QuestionRecordView  questionRecordView = (QuestionRecordView) frameLayout.getChildAt(0);
                    questionRecordView.initByQuestion((Question) item.entity, mode);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return multipleQuestionItemList.size();
    }

    class CommonViewHolder extends RecyclerView.ViewHolder {
        public CommonViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Gives image-selection rows half the span count, with integer division, and every other row
     * the full count. For example, 4 spans gives 2 and 3 spans gives 1.
     */
    public static class QuestionSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {

        protected MultipleQuestionAdapter adapter;
        protected GridLayoutManager layoutManager;

        public QuestionSpanSizeLookUp(MultipleQuestionAdapter adapter, GridLayoutManager layoutManager) {


            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }


        @Override
        public int getSpanSize(int position) {

            // The type is read from the adapter for each position, so rows added by addHeaderView
            // or addFooterView are sized correctly without extra work.
            int type = adapter.getItemViewType(position);

            if (type == MultipleQuestionItem.VIEW_TYPE_QUESTION_IMG_SELECTION) {
                return layoutManager.getSpanCount() / 2;
            }

            return layoutManager.getSpanCount();
        }
    }
}
