// Stand-in for hongyangAndroid FlowLayout (com.zhy.view.flowlayout.TagFlowLayout): a FlowLayout whose tags come
// from a TagAdapter, each wrapped in a TagView; a tap toggles the tag's checked state and reports the click
// while the layout is enabled.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;
    private final Set<Integer> mSelectedView = new HashSet<>();

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.setOnDataChanged(new Runnable() {
            @Override
            public void run() {
                mSelectedView.clear();
                changeAdapter();
            }
        });
        mSelectedView.clear();
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final TagView tagViewContainer = new TagView(getContext());
            tagView.setDuplicateParentStateEnabled(true);
            ViewGroup.LayoutParams lp = tagView.getLayoutParams();
            if (lp != null) {
                tagViewContainer.setLayoutParams(lp);
            } else {
                MarginLayoutParams mlp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                mlp.setMargins(margin, margin, margin, margin);
                tagViewContainer.setLayoutParams(mlp);
            }
            tagViewContainer.addView(tagView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(tagViewContainer);
            final int position = i;
            tagViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) {
                        return;
                    }
                    // Every tap toggles the tag, with no limit on how many are checked, unlike the
                    // library, whose max_select attribute can cap the selection; there is also no
                    // OnSelectListener, and the return value of onTagClick is ignored here.
                    if (mSelectedView.remove(position)) {
                        tagViewContainer.setChecked(false);
                    } else {
                        mSelectedView.add(position);
                        tagViewContainer.setChecked(true);
                    }
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }
}
