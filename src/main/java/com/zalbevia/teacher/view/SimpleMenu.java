/*
 * A drop-down PopupWindow that shows a vertical list of text items under a pointer image. The
 * content is built once in the constructor; setItemsData rebuilds the items, and tapping one calls
 * the listener, highlights it and dismisses the popup. Checked state is only the text color: blue
 * for the checked item and grey for the rest. Because setItemChecked greys every item first, at
 * most one item is highlighted. Tapping the pointer image or the background also dismisses the
 * popup.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.zalbevia.student.R;

import java.util.List;

public class SimpleMenu extends PopupWindow {

    private final Context context;

    //图片偏左
    public static final float IMAGE_LEFT = 0.3f;

    //图片偏右
    public static final float IMAGE_RIGHT = 0.7f;

    /**
     * Root of the popup layout; it holds the item list and the pointer image.
     */
    private ConstraintLayout contentView;

    /**
     * 菜单项的容器
     */
    private LinearLayout listLayout;

    /**
     * 指示图片
     */
    private ImageView imageView;

    private onMenuItemClickListener menuItemClickListener;

    public SimpleMenu(Context context) {
        this.context = context;
        // Content must be built before initPopupWindow, which installs it as the window's content.
        init();
    }

    private void init() {
        initContentView();
        initPopupWindow();
    }

    private void initContentView() {
        contentView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.simple_menu_drop_down, null, false);
        listLayout = contentView.findViewById(R.id.filter_drop_list_layout);
        imageView = contentView.findViewById(R.id.filter_drop_list_guide_image);
        imageView.setOnClickListener(view -> {
            dismiss();
        });
        contentView.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void initPopupWindow() {
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus while it is shown.
        setFocusable(true);
    }


    /**
     * rate is the constraint horizontal bias, from 0 to 1; IMAGE_LEFT (0.3) puts the pointer 30%
     * across the free width.
     */
    public void setImageViewPosition(float rate) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        params.horizontalBias = rate;
        imageView.setLayoutParams(params);
    }


    /**
     * A null list or missing container changes nothing; otherwise the old items are removed, so an
     * empty list leaves the menu blank.
     */
    public void setItemsData(List<String> texts) {
        if (texts == null) {
            return;
        }

        if (listLayout == null) {
            return;
        }

        listLayout.removeAllViews();

        for (int i = 0; i < texts.size(); i++) {
            TextView textView = new TextView(context);
            // Copy of i for the click lambda, which needs an effectively final value.
            int position = i;
            initItem(textView);
            textView.setText(texts.get(i));
            textView.setOnClickListener(view -> {
                if (menuItemClickListener != null) {
                    // Listener runs before the highlight and dismiss, with the item's view and
                    // index.
                    menuItemClickListener.menuItemClickListener(textView, position);
                }
                setItemChecked(textView);
                dismiss();
            });
            listLayout.addView(textView);
        }
        listLayout.requestLayout();
    }

    private void initItem(TextView item) {
        if (item == null) {
            return;
        }
        // Horizontal padding is 18 dp converted to pixels; the vertical 24 is raw pixels.
        int padding = SizeUtils.dp2px(18);
        item.setPadding(padding, 24, padding, 24);
        item.setGravity(Gravity.CENTER);

        // New items start grey.
        resetItemChecked(item);
    }

    public void setItemChecked(int position) {
        if (listLayout == null) {
            return;
        }

        // Positions at or past the item count are ignored.
        if (position >= listLayout.getChildCount()) {
            return;
        }

        setItemChecked((TextView) listLayout.getChildAt(position));
    }

    public void setItemChecked(TextView item) {
        if (item == null) {
            return;
        }
        resetAllItemChecked();
        item.setTextColor(Color.parseColor("#259AFF"));
    }

    public void resetAllItemChecked() {
        if (listLayout == null) {
            return;
        }
        for (int i = 0, size = listLayout.getChildCount(); i < size; i++) {
            resetItemChecked((TextView) listLayout.getChildAt(i));
        }
    }

    public void resetItemChecked(int position) {
        if (listLayout == null) {
            return;
        }

        if (position >= listLayout.getChildCount()) {
            return;
        }

        resetItemChecked((TextView) listLayout.getChildAt(position));
    }

    public void resetItemChecked(TextView item) {
        if (item == null) {
            return;
        }
        item.setTextColor(Color.parseColor("#797979"));
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * Receives the tapped item's view and its index in the list.
     */
    public interface onMenuItemClickListener {
        void menuItemClickListener(View view, int position);
    }
}
