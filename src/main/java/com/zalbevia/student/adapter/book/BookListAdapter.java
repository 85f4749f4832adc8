/*
 * Builds each tag row in two levels. getView inflates or recycles the outer row, caching its views
 * in a holder kept in the row's tag, and binds the tag name. It then fills the row's inner
 * container with book cells from createBookView, which are rebuilt on every bind and never
 * recycled. Each cell's click listener captures its own Book, so a tap opens the book that cell
 * was built for.
 */
package com.zalbevia.student.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.book.BookDetailActivity;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.BookTag;
import com.zalbevia.teacher.manager.ImageManager;

import java.util.List;

/**
 * Rows of the book home page: one row per book tag with the tag's name and its first books side by
 * side, each drawn with the given book cell layout. Tapping a book opens its detail page.
 */
public class BookListAdapter extends ArrayAdapter<BookTag> {

    /** Books shown per tag row. */
    private static final int BOOKS_PER_ROW = 3;

    /**
     * Layout of a single book cell; the outer tag row is always inflated from
     * item_bookhome_booktag instead.
     */
    private final int bookResource;
    private final LayoutInflater inflater;

    public BookListAdapter(Context context, int bookResource, List<BookTag> tags) {
        super(context, bookResource, tags);
        this.bookResource = bookResource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bookhome_booktag, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.item_bookhome_booktag_name);
            holder.bookContainer = (LinearLayout) convertView.findViewById(R.id.item_bookhome_booktag_books);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookTag tag = getItem(position);
        holder.nameTextView.setText(tag.name);
        // A recycled row still holds the previous tag's cells, so clearing first stops old and new
        // cells piling up together.
        holder.bookContainer.removeAllViews();
        if (tag.books != null) {
            // At most BOOKS_PER_ROW cells: a tag with five books shows its first three, and a tag
            // with a null list shows an empty row.
            for (int i = 0; i < tag.books.size() && i < BOOKS_PER_ROW; i++) {
                holder.bookContainer.addView(createBookView(holder.bookContainer, tag.books.get(i)));
            }
        }
        return convertView;
    }

    private View createBookView(ViewGroup parent, final Book book) {
        View bookView = inflater.inflate(bookResource, parent, false);
        // Width 0 with weight 1 gives every cell an equal share of a horizontal container, so two
        // cells each take half.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        bookView.setLayoutParams(lp);
        ImageView coverImageView = (ImageView) bookView.findViewById(R.id.item_book_cover);
        TextView nameTextView = (TextView) bookView.findViewById(R.id.item_book_name);
        // The landscape cover is preferred; coverUrl is used only when coverLandscapeUrl is null.
        ImageManager.GetInstance().displayBookCoverLandscapeImage(book.coverLandscapeUrl != null ? book.coverLandscapeUrl : book.coverUrl, coverImageView);
        nameTextView.setText(book.info);
        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookDetailActivity.Start(getContext(), book, null);
            }
        });
        return bookView;
    }

    private static final class ViewHolder {
        TextView nameTextView;
        LinearLayout bookContainer;
    }
}
