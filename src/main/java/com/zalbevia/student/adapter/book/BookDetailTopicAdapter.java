/*
 * Groups a flat list of topics into rows of a caller-chosen size (itemPerColumn) and shows each
 * row as one book-list view in landscape or portrait layout. Rows are built by addAll, which fills
 * the last row before starting another. getView inflates a row when needed, tags each slot view
 * with its ViewHolder, and calls updateView for each topic. updateView draws the name, cover,
 * video icon and lock. Cover taps pass the Topic held in the cover's tag to the
 * OnCoverClickListener. getTotalCount recovers the topic count from the rows.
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
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Topic;

import java.util.ArrayList;
import java.util.List;

public class BookDetailTopicAdapter extends ArrayAdapter<List<Topic>> {

    /**
     * Three slot ids. The itemPerColumn given to the constructor must be at most 3, since getView
     * indexes this array up to itemPerColumn - 1.
     */
    private static int[] bookViewIds = new int[]{R.id.item_book1, R.id.item_book2, R.id.item_book3};

    private LayoutInflater inflater;
    /**
     * Set once in the constructor. It picks both the row layout and the cover loader, so every
     * recycled row matches the current mode.
     */
    private boolean isLandscape;
    private int itemPerColumn;

    private OnCoverClickListener onCoverClickListener;

    public OnCoverClickListener getOnCoverClickListener() {
        return onCoverClickListener;
    }

    public void setOnCoverClickListener(OnCoverClickListener onCoverClickListener) {
        this.onCoverClickListener = onCoverClickListener;
    }

    private Book book;

    public BookDetailTopicAdapter(Context context, int autoCompleteViewRes, List<Topic> objects,
                                  boolean isLandscape, int itemPerColumn, Book book) {
        // Starts from an empty list created here; rows are added only through this class's addAll.
        super(context, autoCompleteViewRes, new ArrayList<List<Topic>>());

        this.isLandscape = isLandscape;
        this.itemPerColumn = itemPerColumn;
        this.book=book;

        // Runs before inflater is assigned; addAll only groups and notifies, so it does not use
        // the inflater.
        this.addAll(objects);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Chosen on each call, but isLandscape never changes after construction, so convertView
        // always has this same layout.
        int bookViewResId = isLandscape ? R.layout.item_booklist_landscape
                : R.layout.item_booklist_portrait;

        List<Topic> items = getItem(position);

        View columnView;
        ViewHolder viewHolder;

        // Holders exist only on freshly inflated rows; a recycled row already has one holder
        // tagged on each slot view.
        if(convertView == null) {
            columnView = inflater.inflate(bookViewResId, null);

            for(int i = 0; i< itemPerColumn; i++) {
                View itemView = columnView.findViewById(bookViewIds[i]);

                viewHolder = new ViewHolder();

                viewHolder.coverImageView = (ImageView) itemView.findViewById(R.id.item_book_cover);
                viewHolder.nameTextView = (TextView) itemView.findViewById(R.id.item_book_name);
                viewHolder.videoIconView = (ImageView) itemView.findViewById(R.id.item_book_videoicon);
                viewHolder.lockImg=itemView.findViewById(R.id.item_book_lockImg);

                viewHolder.coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onCoverClickListener != null) {
                            // Reads the Topic from the cover's tag, which updateView sets on every
                            // bind, so the listener reports the topic shown now.
                            onCoverClickListener.onCoverClick((Topic)view.getTag());
                        }
                    }
                });

                // The count widgets are hidden only in landscape rows; portrait rows keep them as
                // the layout defines them.
                if(isLandscape) {
                    itemView.findViewById(R.id.item_book_count).setVisibility(View.GONE);
                    itemView.findViewById(R.id.item_book_counticon).setVisibility(View.GONE);
                }

                itemView.setTag(viewHolder);
            }
        } else {
            columnView = convertView;
        }

        // addAll caps each row at itemPerColumn topics, so each index has a slot id and a holder.
        for(int i=0; i < items.size(); i++) {
            View itemView = columnView.findViewById(bookViewIds[i]);
            viewHolder = (ViewHolder) itemView.getTag();
            itemView.setVisibility(View.VISIBLE);
            // update view
            updateView(viewHolder, items.get(i));
        }

        // hide unused view
        for(int i=items.size(); i<itemPerColumn; i++) {
            View itemView = columnView.findViewById(bookViewIds[i]);
            // INVISIBLE keeps the empty slot's width, so a short last row stays aligned; with
            // itemPerColumn 3 and 2 topics, only slot 3 is hidden.
            itemView.setVisibility(View.INVISIBLE);
        }

        return columnView;
    }

    public int getTotalCount() {
        // Every row but the last is full. With itemPerColumn 3 and 7 topics the rows are [3,3,1]:
        // 3*3 = 9, minus 3 is 6, plus 1 is 7.
        int count = getCount() * itemPerColumn;

        if(getCount() > 0) {
            count -= itemPerColumn;
            List<Topic> items = getItem(getCount() - 1);
            count += items.size();
        }

        return count;
    }

    /**
     * Fills the last existing row before opening new ones. With itemPerColumn 3, a last row of 2
     * and 4 new topics, that row gets 1 topic and a new row gets 3.
     */
    public void addAll(List<Topic> objects) {

        List<Topic> currentColumnItems = null;
        if(getCount() > 0) {
            currentColumnItems = getItem(getCount() - 1);
        }

        for(Topic obj: objects) {
            // create next column
            if(currentColumnItems == null || currentColumnItems.size() >= itemPerColumn) {
                currentColumnItems = new ArrayList<>();
                add(currentColumnItems);
            }

            currentColumnItems.add(obj);
        }

        notifyDataSetChanged();
    }

    private final class ViewHolder {
        public ImageView coverImageView;
        public TextView nameTextView;
        public View videoIconView;
        public View lockImg;
    }

    private void updateView(ViewHolder holder, Topic data) {
        holder.coverImageView.setTag(data);
        holder.nameTextView.setText(data.foreignTitle);

        // The cover loader depends on the orientation mode, matching the layout picked in getView.
        if(isLandscape) {
            ImageManager.GetInstance().displayBookCoverLandscapeImage(data.imgUrl, holder.coverImageView);
        } else {
            ImageManager.GetInstance().displayBookCoverPortraitImage(data.imgUrl, holder.coverImageView);
        }
        // Types 2 and 4 show the video icon. Any other type hides it, which also clears it on a
        // recycled slot.
        if(data.type == 4 || data.type == 2) {
            holder.videoIconView.setVisibility(View.VISIBLE);
        } else {
            holder.videoIconView.setVisibility(View.GONE);
        }

        // Either lock flag shows the lock icon; the else branch hides it again on recycled slots.
        if (data.needClassLock || data.needAheadViewLock)
            holder.lockImg.setVisibility(View.VISIBLE);
        else
            holder.lockImg.setVisibility(View.GONE);
    }

    public interface OnCoverClickListener {
        void onCoverClick(Topic book);
    }

}
