/*
 * Groups a flat list of lessons into rows of at most two and shows each row as one landscape
 * book-list view with two book slots. The constructor and addAll fill the last row before starting
 * a new one. getView binds each lesson in a row to its slot through a ViewHolder stored as that
 * slot view's tag, and updateView draws the cover, name, label and lock. A tap on a cover passes
 * the Lesson held in the cover's tag to the OnCoverClickListener, if one is set. getTotalCount
 * turns the row count back into a lesson count.
 */
package com.zalbevia.student.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Lesson;

import java.util.ArrayList;
import java.util.List;

public class BookDetailLessonAdapter extends ArrayAdapter<List<Lesson>> {

    /**
     * Slot ids inside one row layout, in display order. Lesson i of a row goes to bookViewIds[i],
     * so the length of this array caps itemPerColumn.
     */
    private static final int[] bookViewIds = new int[]{R.id.item_book1, R.id.item_book2};

    private final Book book;
    /**
     * Fixed at 2 by the constructor. It must not exceed bookViewIds.length, or getView would index
     * past the array.
     */
    private final int itemPerColumn;
    private final LayoutInflater inflater;

    /**
     * Optional; while it is null, cover taps do nothing.
     */
    private OnCoverClickListener onCoverClickListener;

    public OnCoverClickListener getOnCoverClickListener() {
        return onCoverClickListener;
    }

    public void setOnCoverClickListener(OnCoverClickListener onCoverClickListener) {
        this.onCoverClickListener = onCoverClickListener;
    }

    public BookDetailLessonAdapter(Context context, int autoCompleteViewRes
                                   , List<Lesson> objects, Book book) {
        // Starts from an empty list created here, so rows come only from this class's addAll
        // grouping.
        super(context, autoCompleteViewRes, new ArrayList<List<Lesson>>());

        this.book=book;
        this.itemPerColumn = 2;
        // Runs before inflater is set, which works because addAll only groups lessons and
        // notifies, and never inflates.
        this.addAll(objects);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        List<Lesson> items = getItem(position);

        View columnView;
        ViewHolder viewHolder;

        // Holders are built only when a row is inflated; a recycled convertView already carries
        // one holder on each slot view.
        if(convertView == null) {

            columnView = inflater.inflate(R.layout.item_booklist_landscape, null);

            for(int i = 0; i< itemPerColumn; i++) {
                View itemView = columnView.findViewById(bookViewIds[i]);
                viewHolder = new ViewHolder();

                viewHolder.coverImageView = (ImageView) itemView.findViewById(R.id.item_book_cover);
                viewHolder.nameTextView = (TextView) itemView.findViewById(R.id.item_book_name);
                viewHolder.labelContainer = itemView.findViewById(R.id.item_book_label_container);
                viewHolder.labelImageView = (ImageView) itemView.findViewById(R.id.item_book_label_img);
                viewHolder.labelTextView = (TextView) itemView.findViewById(R.id.item_book_label_text);
                viewHolder.lockImg=itemView.findViewById(R.id.item_book_lockImg);

                viewHolder.coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onCoverClickListener != null) {
                            // The Lesson comes from the cover's tag, which updateView resets on
                            // every bind, so a recycled slot reports the lesson it shows now.
                            onCoverClickListener.onCoverClick((Lesson) view.getTag());
                        }
                    }
                });

                // The count widgets are hidden once per inflated row and never shown again, so
                // recycled rows keep them hidden.
                itemView.findViewById(R.id.item_book_count).setVisibility(View.GONE);
                itemView.findViewById(R.id.item_book_counticon).setVisibility(View.GONE);

                itemView.setTag(viewHolder);
            }
        } else {
            columnView = convertView;
        }

        // addAll keeps every row at most itemPerColumn long, so each index here has a slot id.
        for(int i=0; i < items.size(); i++) {
            View itemView = columnView.findViewById(bookViewIds[i]);
            viewHolder = (ViewHolder) itemView.getTag();
            itemView.setVisibility(View.VISIBLE);
            // update view
            updateView(viewHolder, items.get(i));
        }

        // hide unused view
        for(int i=items.size(); i<itemPerColumn; i++) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so a short last row lines
            // up with full rows; a row holding one lesson hides slot 2.
            View itemView = columnView.findViewById(bookViewIds[i]);
            itemView.setVisibility(View.INVISIBLE);
        }

        return columnView;
    }

    public int getTotalCount() {
        // Only the last row can be short. With 5 lessons the rows are [2,2,1]: 3*2 = 6, minus 2
        // gives 4, plus the last row's 1 gives 5. With no rows the result is 0.
        int count = getCount() * itemPerColumn;

        if(getCount() > 0) {
            count -= itemPerColumn;
            List<Lesson> items = getItem(getCount() - 1);
            count += items.size();
        }

        return count;
    }

    /**
     * Overloads ArrayAdapter.addAll and appends lessons into row lists instead of making each
     * lesson a row. It tops up the last existing row first: if the last row holds 1 lesson and 3
     * are added, that row reaches 2 and a new row gets the other 2.
     */
    public void addAll(List<Lesson> objects) {

        List<Lesson> currentColumnItems = null;
        if(getCount() > 0) {
            currentColumnItems = getItem(getCount() - 1);
        }

        for(Lesson obj: objects) {
            // create next column
            if(currentColumnItems == null || currentColumnItems.size() >= itemPerColumn) {
                currentColumnItems = new ArrayList<Lesson>();
                add(currentColumnItems);
            }

            currentColumnItems.add(obj);
        }

        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        public ImageView coverImageView;
        public TextView nameTextView;
        public View lockImg;

        public View labelContainer;
        public ImageView labelImageView;
        public TextView labelTextView;
    }

    /**
     * Binds one lesson to one slot. The cover tag must be set here because the click listener
     * reads the lesson from it.
     */
    private void updateView(ViewHolder holder, Lesson data) {
        holder.coverImageView.setTag(data);
        holder.nameTextView.setText(data.info);

        Glide.with(holder.coverImageView.getContext())
                .load(data.imgLandscapeUrl)
                .into(holder.coverImageView);

        // Whether labels show is decided by the book's label for every slot, while the text shown
        // is each lesson's own label.
        if(book.label != null && !book.label.isEmpty()) {
            holder.labelContainer.setVisibility(View.VISIBLE);
            holder.labelTextView.setText(data.label);
        } else {
            holder.labelContainer.setVisibility(View.GONE);
        }

        // Either lock flag shows the lock icon; both branches set visibility, so a recycled slot
        // does not keep a stale icon.
        if (data.needClassLock || data.needAheadViewLock)
            holder.lockImg.setVisibility(View.VISIBLE);
        else
            holder.lockImg.setVisibility(View.GONE);
    }

    public interface OnCoverClickListener {
        void onCoverClick(Lesson book);
    }
}
