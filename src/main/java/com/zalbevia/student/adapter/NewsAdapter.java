/*
 * Subclass of NewsListAdapter that adds no behaviour: the constructor forwards context, row layout
 * and news list, so the parent draws every row.
 */
package com.zalbevia.student.adapter;

import android.content.Context;

import com.zalbevia.student.response.vo.News;

import java.util.List;

/**
 * The notice page's name for the news list adapter; rows are those of NewsListAdapter.
 */
public class NewsAdapter extends NewsListAdapter {

    public NewsAdapter(Context context, int resource, List<News> newsList) {
        super(context, resource, newsList);
    }
}
