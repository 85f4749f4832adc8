/*
 * Keeps two marks over the same option list. selected persists until select() changes it, while
 * highlighted is cleared by any outside refresh. select() and highlight() redraw through
 * super.notifyDataSetChanged, which bypasses the override that clears the highlight, so a
 * highlight survives a later select(). getView recomputes both marks for every cell and compares
 * options by identity.
 */
package com.zalbevia.student.adapter.eval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.teacher.manager.ImageManager;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * Picture or audio options of an evaluation question as a grid. The selected option is drawn in
 * its selected state. highlight() marks the option whose audio starts playing; the mark lasts until
 * the grid is next refreshed with notifyDataSetChanged, which the screen does when playback stops.
 */
public class OptionGridAdapter extends ArrayAdapter<QuestionSelection> {

    private final int resource;
    private final LayoutInflater inflater;
    private QuestionSelection selected;
    private QuestionSelection highlighted;

    public OptionGridAdapter(Context context, int resource, List<QuestionSelection> selections) {
        super(context, resource, selections);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    public void select(QuestionSelection selection) {
        this.selected = selection;
        super.notifyDataSetChanged();
    }

    public void highlight(QuestionSelection selection) {
        this.highlighted = selection;
        // Calling the overriding method here would clear the highlight just set, so the base
        // method is called directly.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Any outside refresh, including one after the list changes, drops the highlight before
        // redrawing.
        highlighted = null;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        QuestionSelection selection = getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_evaloption_img);
        TextView indexTextView = (TextView) convertView.findViewById(R.id.item_evaloption_index);
        View highlightView = convertView.findViewById(R.id.item_evaloption_highlight);
        // The letter comes from the position: 0 gives A and 2 gives C.
        indexTextView.setText(String.valueOf((char) ('A' + position)));
        // An option without an image hides the image view entirely, so a recycled cell does not
        // keep an old picture visible.
        if (StringUtils.isNotEmpty(selection.imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            ImageManager.GetInstance().displayDefaultImage(selection.imageUrl, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        convertView.setSelected(selection == selected);
        highlightView.setVisibility(selection == highlighted ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
