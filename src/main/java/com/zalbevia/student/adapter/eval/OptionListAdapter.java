/*
 * Holds the chosen option in selected, which is null until select() is first called. select()
 * stores the option and redraws. getView marks the cell whose option is the same object as
 * selected, so the argument must be an instance taken from the list. getSelected() returns the
 * current choice.
 */
package com.zalbevia.student.adapter.eval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.QuestionSelection;

import java.util.List;

/**
 * Text options of an evaluation question as a list: a letter (A, B, ...) and the option text.
 * The selected option is drawn in its selected state.
 */
public class OptionListAdapter extends ArrayAdapter<QuestionSelection> {

    private final int resource;
    private final LayoutInflater inflater;
    private QuestionSelection selected;

    public OptionListAdapter(Context context, int resource, List<QuestionSelection> selections) {
        super(context, resource, selections);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    public void select(QuestionSelection selection) {
        this.selected = selection;
        notifyDataSetChanged();
    }

    public QuestionSelection getSelected() {
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        QuestionSelection selection = getItem(position);
        TextView indexTextView = (TextView) convertView.findViewById(R.id.item_evaloption_index);
        TextView textTextView = (TextView) convertView.findViewById(R.id.item_evaloption_text);
        // The letter comes from the position: 0 gives A and 1 gives B.
        indexTextView.setText(String.valueOf((char) ('A' + position)));
        textTextView.setText(selection.text);
        // The state is set in both directions so a recycled view loses a previous selection.
        convertView.setSelected(selection == selected);
        return convertView;
    }
}
