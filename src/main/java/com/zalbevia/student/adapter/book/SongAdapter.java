/*
 * Shows lyric lines, each a Question with foreign and native text. The line at
 * currentQuestionIndex gets the R.color.blue_b text colour and the others get R.color.black_d.
 * Each text view is hidden when its string is null or empty, so a line may show one text, both, or
 * neither. setQuestionIndex only stores the index; the colours move when rows are next bound in
 * getView.
 */
package com.zalbevia.student.adapter.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Question;

import java.util.List;

public class SongAdapter extends ArrayAdapter<Question> {

    private LayoutInflater inflater;

    public SongAdapter(Context context, int autoCompleteViewRes, List<Question> objects) {
        super(context, autoCompleteViewRes, objects);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Question data = getItem(position);
        ViewHolder viewHolder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_lrc, null);
            viewHolder = new ViewHolder();

            convertView.setTag(viewHolder);

            viewHolder.lrcContainer = convertView.findViewById(R.id.item_lrc_container);

            viewHolder.foreignTextView = (TextView)convertView.findViewById(R.id.item_lrc_foreign_text);
            viewHolder.nativeTextView = (TextView)convertView.findViewById(R.id.item_lrc_native_text);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Colour is set on every bind so a recycled row loses an old highlight.
        if(position == currentQuestionIndex) {
            viewHolder.foreignTextView.setTextColor(getContext().getResources().getColor(R.color.blue_b));
            viewHolder.nativeTextView.setTextColor(getContext().getResources().getColor(R.color.blue_b));
        } else {
            viewHolder.foreignTextView.setTextColor(getContext().getResources().getColor(R.color.black_d));
            viewHolder.nativeTextView.setTextColor(getContext().getResources().getColor(R.color.black_d));
        }

        // 填充原文
        if (data.foreignText != null && !data.foreignText.equals("")) {
            // Null and empty text both hide the foreign line, so it takes no space in the row.
            viewHolder.foreignTextView.setVisibility(View.VISIBLE);
            viewHolder.foreignTextView.setText(data.foreignText);
        }else {
            viewHolder.foreignTextView.setVisibility(View.GONE);
        }

        // 填充译文
        if (data.nativeText != null && !data.nativeText.equals("")) {
            viewHolder.nativeTextView.setVisibility(View.VISIBLE);
            viewHolder.nativeTextView.setText(data.nativeText); //填充当前行歌词
        } else {
            // Hidden the same way as the foreign line, so a line with neither text shows no text
            // at all.
            viewHolder.nativeTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public final class ViewHolder {
        public View lrcContainer;

        public TextView foreignTextView;
        public TextView nativeTextView;
    }

    /**
     * Starts at 0, so the first line is highlighted until setQuestionIndex is called.
     */
    private int currentQuestionIndex;

    /**
     * Stores the index without notifying the adapter, so the highlight moves only once rows are
     * rebound, for example after notifyDataSetChanged.
     */
    public void setQuestionIndex(int questionIndex) {
        currentQuestionIndex = questionIndex;
    }


}
