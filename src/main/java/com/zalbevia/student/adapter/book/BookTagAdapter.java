/*
 * Binds each grid cell from its BookTag. getView inflates the given layout only when no recycled
 * view is offered and caches the icon and name views in a holder stored as the view's tag. On
 * every call it sets both the name and the icon request from the current tag, so recycled cells
 * are rebound completely.
 */
package com.zalbevia.student.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.BookTag;
import com.zalbevia.teacher.manager.ImageManager;

import java.util.List;

/**
 * Grid cells of the book home page's tag menu: the tag's icon above its name.
 */
public class BookTagAdapter extends ArrayAdapter<BookTag> {

    private final int resource;
    private final LayoutInflater inflater;

    public BookTagAdapter(Context context, int resource, List<BookTag> tags) {
        super(context, resource, tags);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.item_bookhome_tag_icon);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.item_bookhome_tag_name);
            // Later binds of this recycled view read the holder back from the tag instead of
            // searching the view hierarchy again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookTag tag = getItem(position);
        holder.nameTextView.setText(tag.name);
        ImageManager.GetInstance().displayDefaultImage(tag.iconUrl, holder.iconImageView);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;
    }
}
