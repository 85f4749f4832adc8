// Stand-in for hongyangAndroid FlowLayout (com.zhy.view.flowlayout.TagAdapter): supplies the tag views of a
// TagFlowLayout from a list of items.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub the adapter only lists the items, unlike the library's TagAdapter, which can also
 * mark some positions as selected up front and is told when a tag is selected or unselected.
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;
    private Runnable mOnDataChanged;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (mOnDataChanged != null) {
            mOnDataChanged.run();
        }
    }

    void setOnDataChanged(Runnable onDataChanged) {
        mOnDataChanged = onDataChanged;
    }
}
