/*
 * Lists classes in a popup and highlights the one whose id equals the public selectedClazzId.
 * getView draws each class name and its selected state from that field, and records in
 * clazzViewMap the holder last bound for each class id. clearSelectView uses that map to
 * unhighlight the selected class's row in place, without a full redraw.
 */
package com.zalbevia.student.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Clazz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupClassListAdapter extends ArrayAdapter<Clazz> {

    private LayoutInflater inflater;
    /**
     * Keyed by Clazz id; each bind of a class overwrites its entry with the holder used for it.
     */
    public Map<Integer, ViewHolder> clazzViewMap;

    /**
     * Defaults to 0 until a caller sets it, so only a class with id 0 is highlighted before then.
     */
    public int selectedClazzId;

    public PopupClassListAdapter(Context context, int autoCompleterViewRes, List<Clazz> objects) {
        super(context, autoCompleterViewRes, objects);

        inflater = LayoutInflater.from(context);
        clazzViewMap = new HashMap<>();
    }

    public void clearSelectView() {
        // Clears both selected and pressed states. selectedClazzId is left unchanged, so the next
        // getView for that class selects it again unless the caller changes the id.
        ViewHolder viewHolder = clazzViewMap.get(selectedClazzId);
        if (viewHolder != null) {
            viewHolder.container.setSelected(false);
            viewHolder.container.setPressed(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_popupclasslist, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            // initialize views
            viewHolder.classNameTextView =
                    (TextView) convertView.findViewById(R.id.item_popupclasslist_name);

            viewHolder.container = convertView.findViewById(R.id.item_popupclasslist_container);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Clazz clazz = getItem(position);
        viewHolder.classNameTextView.setText(clazz.info);

        // Set both ways because the container may come from a recycled row that was selected.
        if (selectedClazzId == clazz.id) {
            viewHolder.container.setSelected(true);
        } else {
            viewHolder.container.setSelected(false);
        }

        clazzViewMap.put(clazz.id, viewHolder);

        return convertView;
    }

    private final class ViewHolder {
        public TextView classNameTextView;
        public View container;
    }
}
