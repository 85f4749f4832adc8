/*
 * Flattens a topic's questions into a list of rows for a RecyclerView. Each question becomes a
 * header row, at most one answer row chosen by type, and a footer row. An optional page header and
 * page footer wrap these rows. Every row type uses the same empty FrameLayout, and
 * onBindViewHolder fills it at bind time with the matching question view, reusing a child it
 * already holds. QuestionSpanSizeLookUp gives rows a full or half grid width according to their
 * view type.
 */
package com.zalbevia.teacher.adapter.mix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.fragment.mix.BaseMixFragment;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.view.mixQuestions.FillBlankView;
import com.zalbevia.teacher.view.mixQuestions.QuestionContentView;
import com.zalbevia.teacher.view.mixQuestions.QuestionFooterView;
import com.zalbevia.teacher.view.mixQuestions.QuestionRecordView;
import com.zalbevia.teacher.view.mixQuestions.QuestionSelectionView;
import com.zalbevia.teacher.view.mixQuestions.TrueFalseView;

import java.util.ArrayList;
import java.util.List;

public class MultipleQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    Topic topic;
    LayoutInflater inflater;
    List<MultipleQuestionItem> multipleQuestionItemList;
    /**
     * isFinished is derived once from mode, and mode is also kept because the question number and
     * the recording view depend on it directly.
     */
    boolean isFinished;
    int mode;
    /**
     * These are set at most once each through addHeaderView and addFooterView; null means no page
     * header or footer row.
     */
    View headerView, footerView;

    /**
     * A plain holder; the row's content lives as the FrameLayout's first child rather than in
     * holder fields.
     */
    class CommonViewHolder extends RecyclerView.ViewHolder {

        public CommonViewHolder(View itemView) {
            super(itemView);
        }
    }

    public MultipleQuestionAdapter(Context context, Topic topic, int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.isFinished = (mode == BaseMixFragment.MODE_FINISHED);
        this.topic = topic;

        this.multipleQuestionItemList = new ArrayList<>();
        // Rows are built once here, so later changes to topic.questions are not reflected unless a
        // new adapter is made.
        initMultipleQuestionItems();
    }

    /**
     * 将 questions 转换成相应的 MultipleItem
     */
    private void initMultipleQuestionItems() {
        // A topic with no question list yields no question rows; header and footer rows can still
        // be added.
        if (topic.questions == null)
            return;
        // Example: two questions of types 5 and 3 give header, selection, footer, header, footer,
        // which is five rows; type 3 matches no case and gets no answer row.
        for (int i = 0; i < topic.questions.size(); i++) {
            Question question = topic.questions.get(i);
            // The loop index i is stored as questionIndex and later decides the displayed question
            // number.
            multipleQuestionItemList.add(generateQuestionItem(question, MultipleQuestionItem.VIEW_TYPE_QUESTION_HEADER, i, null));

            switch (question.type) {
                case 1:
                case 6:
                    multipleQuestionItemList.add(generateQuestionItem(question, MultipleQuestionItem.VIEW_TYPE_QUESTION_AUDIO, i, null));
                    break;
                case 8:
                    multipleQuestionItemList.add(generateQuestionItem(question, MultipleQuestionItem.VIEW_TYPE_QUESTION_TRUE_OR_FALSE, i, null));
                    break;
                case 7:
                    multipleQuestionItemList.add(generateQuestionItem(question, MultipleQuestionItem.VIEW_TYPE_QUESTION_FILL_BLANK, i, null));
                    break;
                case 5:
                    multipleQuestionItemList.add(generateQuestionItem(question, MultipleQuestionItem.VIEW_TYPE_QUESTION_SELECTION, i, null));
                    break;
            }
            multipleQuestionItemList.add(generateQuestionItem(question, MultipleQuestionItem.VIEW_TYPE_QUESTION_FOOTER, i, null));

        }
    }

    /**
     * 生成一个 MultipleQuestionItem，索引为 null 时记为 -1
     */
    private <T> MultipleQuestionItem generateQuestionItem(T entity, int viewType, Integer questionIndex, Integer selectionIndex) {
        // questionIndex and selectionIndex are stored as -1 when null, so rows without an index
        // never hold null.
        MultipleQuestionItem<T> multipleQuestionItem = new MultipleQuestionItem<T>();
        multipleQuestionItem.entity = entity;
        multipleQuestionItem.viewType = viewType;
        multipleQuestionItem.questionIndex = questionIndex == null ? -1 : questionIndex;
        multipleQuestionItem.selectionIndex = selectionIndex == null ? -1 : selectionIndex;
        return multipleQuestionItem;
    }


    public void addHeaderView(View headerView) {

        // A second call is ignored, so only the first header view is shown.
        if (this.headerView != null) {
            return;
        }

        this.headerView = headerView;
        MultipleQuestionItem header = new MultipleQuestionItem();
        header.viewType = MultipleQuestionItem.VIEW_TYPE_HEADER;
        header.entity = topic;
        // Inserting at position 0 shifts every question row down by one, and notifyDataSetChanged
        // refreshes the whole list for that.
        multipleQuestionItemList.add(0, header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footerView){
        // As with the header, a second call is ignored and only the first footer view is used.
        if (this.footerView != null) {
            return;
        }
        this.footerView = footerView;
        MultipleQuestionItem footer = new MultipleQuestionItem();
        footer.viewType = MultipleQuestionItem.VIEW_TYPE_FOOTER;
        footer.entity = topic;
        // The footer is appended at the end, so it stays last even if addHeaderView is called
        // afterwards.
        multipleQuestionItemList.add(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own viewType is returned, so RecyclerView recycles holders per row type; that
        // keeps the child found in a recycled FrameLayout the same kind of view the bind code
        // casts it to.
        return multipleQuestionItemList.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MultipleQuestionItem.VIEW_TYPE_HEADER:
            case MultipleQuestionItem.VIEW_TYPE_FOOTER:
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_HEADER:
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FOOTER:
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_AUDIO:
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_TRUE_OR_FALSE:
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FILL_BLANK:
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_SELECTION:
                // Every known type inflates the same container without attaching it, and the
                // content is supplied in onBindViewHolder.
                return new CommonViewHolder(inflater.inflate(R.layout.te_item_frame_layout, parent, false));
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MultipleQuestionItem multipleQuestionItem = multipleQuestionItemList.get(position);

        switch (multipleQuestionItem.viewType) {
            case MultipleQuestionItem.VIEW_TYPE_HEADER:
            case MultipleQuestionItem.VIEW_TYPE_FOOTER:

                if (multipleQuestionItem.viewType == MultipleQuestionItem.VIEW_TYPE_HEADER){
                    if (headerView!=null) {
                        FrameLayout frameLayout = (FrameLayout) holder.itemView;
                        // The header or footer view is added only into an empty frame, so
                        // rebinding the same holder does not add it twice.
                        if (frameLayout.getChildCount() == 0) {
                            frameLayout.addView(headerView);
                        }
                    }
                }else {
                    if (footerView!=null) {
                        FrameLayout frameLayout = (FrameLayout) holder.itemView;
                        if (frameLayout.getChildCount() == 0) {
                            frameLayout.addView(footerView);
                        }
                    }
                }
                break;
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_HEADER:
                FrameLayout frameLayout = (FrameLayout) holder.itemView;
                // mode 1 shows the question number
                if (frameLayout.getChildCount() == 0) {
                    QuestionContentView questionContentView = new QuestionContentView(context);
                    // questionIndex is zero-based, so the first question is shown as 1; outside
                    // MODE_EVAL null is passed and no number is shown.
                    questionContentView.updateByQuestion((Question) multipleQuestionItem.entity, isFinished, (mode == BaseMixFragment.MODE_EVAL) ? multipleQuestionItem.questionIndex + 1 : null);
                    frameLayout.addView(questionContentView);
                } else {
                    QuestionContentView questionContentView = (QuestionContentView) frameLayout.getChildAt(0);
                    questionContentView.updateByQuestion((Question) multipleQuestionItem.entity, isFinished, (mode == BaseMixFragment.MODE_EVAL) ? multipleQuestionItem.questionIndex + 1 : null);
                }
                break;
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FOOTER:
                frameLayout = (FrameLayout) holder.itemView;
                if (frameLayout.getChildCount() == 0) {
                    QuestionFooterView questionFooterView = new QuestionFooterView(context);
                    // The third argument is true here, while the split pager passes false.
                    questionFooterView.initByQuestion((Question) multipleQuestionItem.entity, isFinished, true);
                    frameLayout.addView(questionFooterView);
                } else {
                    QuestionFooterView questionFooterView = (QuestionFooterView) frameLayout.getChildAt(0);
                    questionFooterView.initByQuestion((Question) multipleQuestionItem.entity, isFinished, true);
                }
                break;
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_AUDIO:
                frameLayout = (FrameLayout) holder.itemView;
                if (frameLayout.getChildCount() == 0) {
                    QuestionRecordView questionRecordView = new QuestionRecordView(context);
                    // The recording view receives the full mode rather than isFinished.
                    questionRecordView.initByQuestion((Question) multipleQuestionItem.entity, mode);
                    frameLayout.addView(questionRecordView);
                } else {
                    QuestionRecordView questionRecordView = (QuestionRecordView) frameLayout.getChildAt(0);
                    questionRecordView.initByQuestion((Question) multipleQuestionItem.entity, mode);
                }
                break;
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_TRUE_OR_FALSE:
                frameLayout = (FrameLayout) holder.itemView;
                // Same reuse logic as the other types with the branches swapped: update an
                // existing child, otherwise create one.
                if (frameLayout.getChildCount() > 0) {
                    TrueFalseView trueFalseView = (TrueFalseView) frameLayout.getChildAt(0);
                    trueFalseView.updateByQuestion((Question) multipleQuestionItem.entity, isFinished);
                } else {
                    TrueFalseView trueFalseView = new TrueFalseView(context);
                    trueFalseView.updateByQuestion((Question) multipleQuestionItem.entity, isFinished);
                    frameLayout.addView(trueFalseView);
                }
                break;
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_FILL_BLANK:
                frameLayout = (FrameLayout) holder.itemView;
                if (frameLayout.getChildCount() == 0) {
                    FillBlankView fillBlankView = new FillBlankView(context);
                    fillBlankView.initByQuestion((Question) multipleQuestionItem.entity, isFinished);
                    frameLayout.addView(fillBlankView);
                } else {
                    FillBlankView fillBlankView = (FillBlankView) frameLayout.getChildAt(0);
                    fillBlankView.initByQuestion((Question) multipleQuestionItem.entity, isFinished);
                }
                break;
            case MultipleQuestionItem.VIEW_TYPE_QUESTION_SELECTION:
                frameLayout = (FrameLayout) holder.itemView;
                // Selection rows do not reuse their child; the frame is cleared and a new
                // selection view is built on every bind.
                frameLayout.removeAllViews();
                QuestionSelectionView questionSelectionView = new QuestionSelectionView(context);
                questionSelectionView.initByQuestion((Question) multipleQuestionItem.entity, false, isFinished);
                frameLayout.addView(questionSelectionView);

                break;
        }


    }

    @Override
    public int getItemCount() {
        return multipleQuestionItemList.size();
    }

    /**
     * Gives rows of the image-selection type half the grid's span count and every other row the
     * full span. With 4 spans that is 2, so two such rows sit side by side; with 3 spans the
     * division truncates to 1.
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
            return adapter.getItemViewType(position) == MultipleQuestionItem.VIEW_TYPE_QUESTION_IMG_SELECTION ?
                    layoutManager.getSpanCount() / 2 : layoutManager.getSpanCount();
        }
    }
}
