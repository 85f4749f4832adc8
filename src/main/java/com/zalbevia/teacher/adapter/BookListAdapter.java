/*
 * Shows books in a grid-like list with three books per row, mapping each row position to a window
 * of three entries in a flat book list. Each cell is filled by initItemView, which loads the cover
 * through ImageManager and posts a SelectBookEvent when the cell is tapped.
 */
package com.zalbevia.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.GradeBook;

import java.util.List;

public class BookListAdapter extends BaseAdapter {
	public final class ViewHolder {
		public LinearLayout leftContainer;
		public LinearLayout middleContainer;
		public LinearLayout rightContainer;
	}
	Context context;
	List<GradeBook> books;
	LayoutInflater inflater;
	ImageManager imageManager;
	/**
	 * The given list is kept, not copied, so addBook and clear change the caller's list as well.
	 */
	public BookListAdapter(Context context, List<GradeBook> books) {
		this.context =context;
		this.books =books;
		this.inflater = LayoutInflater.from(context);
		this.imageManager = ImageManager.GetInstance(context);
	}
	/**
	 * Neither addBook nor clear refreshes the list; notifyDataSetChanged has to be called
	 * afterwards.
	 */
	public void addBook(List<GradeBook> books){
		this.books.addAll(books);
	}
	public void clear(){
		this.books.clear();
	}
	@Override
	public int getCount() {
		if(this.books.size() ==0)
		{
			return 0;
		}
		// three books per row
		return ((books.size()-1)/3)+1 ;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.te_item_booklist, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.leftContainer = (LinearLayout)convertView.findViewById(R.id.item_booklist_left_container);
			viewHolder.middleContainer = (LinearLayout)convertView.findViewById(R.id.item_booklist_middle_container);
			viewHolder.rightContainer = (LinearLayout)convertView.findViewById(R.id.item_booklist_right_container);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		int lineStart = position*3;
		int lineEnd =  lineStart+2;
		// Middle and right cells are hidden first because rows are recycled; INVISIBLE keeps their
		// space so a short last row stays aligned. For 7 books, row 2 starts at index 6 and shows
		// only its left cell.
		viewHolder.middleContainer.setVisibility(View.INVISIBLE);
		viewHolder.rightContainer.setVisibility(View.INVISIBLE);

		initItemView(viewHolder.leftContainer, this.books.get(lineStart));

		if(lineStart+1<=books.size()-1){
			viewHolder.middleContainer.setVisibility(View.VISIBLE);
			initItemView(viewHolder.middleContainer, this.books.get(lineStart+1));
		}
		if(lineEnd<=books.size()-1){
			viewHolder.rightContainer.setVisibility(View.VISIBLE);
			initItemView(viewHolder.rightContainer, this.books.get(lineStart+2));
		}

		return convertView;
	}
	
	private void initItemView(LinearLayout container,final GradeBook book){
		// The listener is replaced at every bind so a recycled cell posts the book it currently
		// shows.
		container.setOnClickListener(v->{
			EventManager.GetInstance().post(new EventConsts.SelectBookEvent(book.book));
		});
		// Relies on the cell layout: child 0 is a RelativeLayout whose first child is the cover
		// image, and child 1 is the title text.
		RelativeLayout imgContainer = (RelativeLayout)container.getChildAt(0);
		ImageView imageView =  (ImageView)imgContainer.getChildAt(0);
		TextView titleTextView = (TextView)container.getChildAt(1);

		imageManager.displayBookCoverPortraitImage(book.book.coverUrl, imageView);
		titleTextView.setText(book.book.info);
	}

}
