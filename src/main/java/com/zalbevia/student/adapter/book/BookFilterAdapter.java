/*
 * Shows BookTag names as toggleable grid cells and keeps each tag's choice in its isSelected
 * field, so selections survive view recycling. One shared click listener flips the tapped text
 * view's selected state and copies it into the BookTag held by that view's holder. getView draws
 * the selected state back from the tag. getSelectedTags and getSelectedTagIds scan all tags in
 * adapter order and return the selected ones or their ids.
 */
package com.zalbevia.student.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.BookTag;

import java.util.ArrayList;
import java.util.List;

public class BookFilterAdapter extends ArrayAdapter<BookTag> {

    private LayoutInflater inflater;

    private View.OnClickListener selListener;

    public BookFilterAdapter(Context context, int autoCompleterViewRes, List<BookTag> objects) {
        super(context, autoCompleterViewRes, objects);

        inflater = LayoutInflater.from(context);

        // Shared by every cell. onClick receives the text view, so it finds the tag through the
        // holder stored as that view's tag.
        selListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();

                boolean oldIsSelected = view.isSelected();
                view.setSelected(!oldIsSelected);

                // The model follows the view's new state, so the tag's flag always matches what
                // the user sees after a tap.
                if(view.isSelected()) {
                    holder.bookTag.isSelected = true;
                } else {
                    holder.bookTag.isSelected = false;
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookTag data = getItem(position);
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_bookfilter, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.textView = (TextView) convertView.findViewById(R.id.item_gridview_bookfilter_text);
            // The text view carries the holder too, because clicks land on it and not on the cell
            // root.
            viewHolder.textView.setTag(viewHolder);

            viewHolder.textView.setOnClickListener(selListener);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebinding the holder to the current tag on every call makes a recycled cell toggle the
        // tag it now shows, not the one it showed before.
        viewHolder.bookTag = data;
        viewHolder.textView.setText(data.name);

        // Selection is drawn from the model both ways, so a recycled cell drops the previous tag's
        // highlight.
        if(data.isSelected) {
            viewHolder.textView.setSelected(true);
        } else {
            viewHolder.textView.setSelected(false);
        }

        return convertView;
    }

    /**
     * Returns an empty list when nothing is selected; order follows adapter positions.
     */
    public ArrayList<BookTag> getSelectedTags() {
        ArrayList<BookTag> selectedTags = new ArrayList<BookTag>();

        for(int i=0; i<getCount(); i++) {
            BookTag data = getItem(i);
            if(data.isSelected) {
                selectedTags.add(data);
            }
        }

        return selectedTags;
    }

    /**
     * Same scan as getSelectedTags, but it collects only ids.
     */
    public ArrayList<Integer> getSelectedTagIds() {
        ArrayList<Integer> selectedTagsIds = new ArrayList<Integer>();

        for(int i=0; i<getCount(); i++) {
            BookTag data = getItem(i);
            if(data.isSelected) {
                selectedTagsIds.add(data.id);
            }
        }

        return selectedTagsIds;
    }

    private final class ViewHolder {
        TextView textView;
        BookTag bookTag;
    }
}
