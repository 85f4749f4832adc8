/*
 * Runs lazyLoadData once per instance, at the first moment the view exists and the fragment is
 * visible to the user. Both hooks check this because the visibility hint can arrive before or
 * after the view is created.
 */
package com.zalbevia.teacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LazyFragment extends BaseFragment {
    /**
     * Set before lazyLoadData runs so later visibility changes never trigger a second load.
     */
    boolean hasLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint() && !hasLoad) {
            hasLoad = true;
            lazyLoadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && getView() != null) {
            if (!hasLoad) {
                hasLoad = true;
                lazyLoadData();
            }
        }
    }

    /**
     * Empty hook for subclasses to override with their first data load.
     */
    protected void lazyLoadData() {

    }
}
