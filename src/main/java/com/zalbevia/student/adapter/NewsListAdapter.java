/*
 * Binds each News item to a row with an image, a title and a formatted creation time, recycling
 * rows through a cached ViewHolder.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.News;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<News> {
    private LayoutInflater inflater;

    public NewsListAdapter(Context context,
                           int resource, List<News> storeList) {
        super(context, resource, storeList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_newslist, null);
            holder = new ViewHolder();
            // Setting the tag before the holder is filled works because the tag holds the same
            // object that the next lines populate.
            view.setTag(holder);
            holder.newsImageView = (ImageView) view.findViewById(R.id.item_newslist_img);
            holder.newsTitleTextView = (TextView) view.findViewById(R.id.item_newslist_name);
            holder.newsTimeTextView = (TextView) view.findViewById(R.id.item_newslist_time);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        News news = getItem(i);

        // A null URL sets a fixed placeholder image rather than leaving the view alone, so a
        // recycled row never keeps the previous item's picture.
        if(news.imgUrl != null) {
            ImageManager.GetInstance().displayDefaultImage(news.imgUrl, holder.newsImageView);
        } else {

            holder.newsImageView.setImageResource(R.drawable.img_showbg);
        }

        holder.newsTitleTextView.setText(news.title);

        // A null time clears the text for the same reason; otherwise CommonUtils formats the value
        // as a date and time.
        if(news.createTime != null) {
            holder.newsTimeTextView.setText(CommonUtils.GetDateAndTimeString(news.createTime));
        }else {

            holder.newsTimeTextView.setText("");
        }


        return view;
    }

    /**
     * Caches the three child views of one row.
     */
    private final class ViewHolder {
        public ImageView newsImageView;
        public TextView newsTitleTextView;
        public TextView newsTimeTextView;
    }
}
