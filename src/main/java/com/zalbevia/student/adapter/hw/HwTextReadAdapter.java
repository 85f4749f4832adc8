/*
 * Lists reading sentences, each row showing its index out of the total, the foreign text, a hidden
 * native translation, a play button and a translate toggle. Every getView builds a fresh row and
 * stores its holder in viewHolderMap under the question id, so later calls can reach a question's
 * row without its position. setCurrentQuestion and updateView use that map to reveal the operation
 * area only on the current question's row. startPlayQuestionAnim and stopPlayQuestionAnim restyle
 * the row of HomeworkManager's current question. The isShowNative flag carries the translate
 * toggle from one current question to the next.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Question;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HwTextReadAdapter extends ArrayAdapter<Question> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list given to the superclass, used here for index lookups and the total
     * count.
     */
    private List<Question> questionList;
    private HomeworkManager homeworkManager;
    private Question curQuestion;
    /**
     * Maps question id to the holder from the latest bind of that id; a rebind replaces the entry.
     */
    Map<Integer, ViewHolder> viewHolderMap;
    /**
     * Shared by all rows: the last translate toggle decides whether updateView opens the native
     * text on the current row.
     */
    private boolean isShowNative;

    public HwTextReadAdapter(Context context, int textViewResourceId, List<Question> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.viewHolderMap = new HashMap<Integer, ViewHolder>();
        this.homeworkManager = HomeworkManager.GetInstance(context);
        this.questionList = objects;
    }

    public void setCurQuestion(Question curQuestion) {
        this.curQuestion = curQuestion;
        // Applies current-row visibility at once to rows already bound.
        this.updateView(curQuestion);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Question question = getItem(position);
        ViewHolder viewHolder;
        // convertView is ignored, so each call inflates a new row and its holder.
        convertView = inflater.inflate(R.layout.item_textread, null);
        viewHolder = new ViewHolder();
        viewHolderMap.put(question.id, viewHolder);
        convertView.setTag(viewHolder);
        viewHolder.indexTextView = (TextView) convertView.findViewById(R.id.item_textread_index);
        viewHolder.foreignTextView = (TextView) convertView.findViewById(R.id.item_textread_foreign);
        viewHolder.nativeTextView = (TextView) convertView.findViewById(R.id.item_textread_native);
        viewHolder.opContainer = convertView.findViewById(R.id.item_textread_op_container);
        viewHolder.playImageContainer = convertView.findViewById(R.id.item_textread_play_container);
        viewHolder.playImageView = (ImageView) convertView.findViewById(R.id.item_textread_play);
        viewHolder.tranImageView = (ImageView) convertView.findViewById(R.id.item_textread_translate);

        // The label is one-based from the held list, so the third of ten shows "3/10". indexOf
        // finds the first equal element.
        viewHolder.indexTextView.setText((questionList.indexOf(question) + 1) + "/" + questionList.size());
        viewHolder.foreignTextView.setText(question.foreignText);
        // Native text starts hidden; the translate toggle or updateView decides when it shows.
        viewHolder.nativeTextView.setVisibility(View.GONE);
        viewHolder.nativeTextView.setText(question.nativeText);


        // A play tap posts a PlayCurrentQuestionEvent carrying this question; playback is left to
        // the event's subscribers.
        if (question.audioUrl != null) {
            viewHolder.playImageContainer.setVisibility(View.VISIBLE);
            viewHolder.playImageContainer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventConsts.PlayCurrentQuestionEvent playCurrentQuestionEvent = new EventConsts.PlayCurrentQuestionEvent();
                    playCurrentQuestionEvent.setData(question);
                    EventManager.GetInstance().post(playCurrentQuestionEvent);
                }
            });

        } else {
            viewHolder.playImageContainer.setVisibility(View.GONE);
        }

        // Hidden by default; the updateView call below shows it only for the current question.
        viewHolder.opContainer.setVisibility(View.GONE);

        if (question.nativeText == null || question.nativeText.equals("")) {
            viewHolder.tranImageView.setVisibility(View.GONE);
        } else {
            viewHolder.tranImageView.setVisibility(View.VISIBLE);
            viewHolder.tranImageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the toggle's selected state and copies it into the native text
                    // visibility and the shared isShowNative flag.
                    viewHolder.tranImageView.setSelected(!viewHolder.tranImageView.isSelected());
                    if (viewHolder.tranImageView.isSelected()) {
                        viewHolder.nativeTextView.setVisibility(View.VISIBLE);
                        isShowNative = true;
                    } else {
                        viewHolder.nativeTextView.setVisibility(View.GONE);
                        isShowNative = false;
                    }
                }
            });
        }

        // Runs after every bind because the new row starts with its op area hidden, even when it
        // is the current question.
        if (curQuestion != null) {
            this.updateView(curQuestion);
        }
        return convertView;
    }

    public void startPlayQuestionAnim() {
        // Both animation methods target HomeworkManager's current question, not curQuestion. A
        // question whose row was never bound has no holder and is skipped.
        Question question = homeworkManager.getCurrentQuestion();
        ViewHolder viewHolder = viewHolderMap.get(question.id);
        if (viewHolder == null) {
            return;
        }

        viewHolder.foreignTextView.setSelected(true);
        viewHolder.foreignTextView.setTextColor(context.getResources().getColor(R.color.blue_c));
        viewHolder.playImageView.setImageResource(R.drawable.question_audio_play);
        viewHolder.playImageContainer.setSelected(true);
        // The cast relies on question_audio_play being an animation drawable; a null drawable just
        // skips the start.
        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.playImageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    public void stopPlayQuestionAnim() {
        Question question = homeworkManager.getCurrentQuestion();
        ViewHolder viewHolder = viewHolderMap.get(question.id);
        if (viewHolder == null) {
            return;
        }

        viewHolder.playImageContainer.setSelected(false);
        // Stopping swaps in the static trumpet drawable in place of the animated one.
        viewHolder.playImageView.setImageResource(R.drawable.ic_trumpet);
        viewHolder.foreignTextView.setSelected(false);
        viewHolder.foreignTextView.setTextColor(context.getResources().getColor(R.color.black_d));
    }

    public void updateView(Question question) {
        Set<Integer> keys = viewHolderMap.keySet();
        ViewHolder viewHolder;
        for (Integer key : keys) {
            viewHolder = viewHolderMap.get(key);
            if (key == question.id) {
                viewHolder.opContainer.setVisibility(View.VISIBLE);
                // The current row reopens its native text only when isShowNative is true and there
                // is text to show. Other rows always collapse their native text.
                if (isShowNative && question.nativeText != null && !question.nativeText.equals("")) {
                    viewHolder.nativeTextView.setVisibility(View.VISIBLE);
                    viewHolder.tranImageView.setSelected(true);
                } else {
                    viewHolder.nativeTextView.setVisibility(View.GONE);
                    viewHolder.tranImageView.setSelected(false);
                }
            } else {
                viewHolder.opContainer.setVisibility(View.GONE);
                viewHolder.nativeTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getPosition(Question item) {
        return questionList.indexOf(item);
    }

    public final class ViewHolder {
        public TextView indexTextView;
        public TextView foreignTextView;
        public TextView nativeTextView;
        public ImageView playImageView;
        public ImageView tranImageView;
        public View playImageContainer;
        public View opContainer;

    }
}
