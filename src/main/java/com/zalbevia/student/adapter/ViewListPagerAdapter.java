/*
 * Subclass of LoginViewPagerAdapter that only forwards the list of page views, so all paging
 * behaviour is inherited.
 */
package com.zalbevia.student.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter over pre-built page views; the paging is that of LoginViewPagerAdapter.
 */
public class ViewListPagerAdapter extends LoginViewPagerAdapter {

    public ViewListPagerAdapter(List<View> listViews) {
        super(listViews);
    }
}
