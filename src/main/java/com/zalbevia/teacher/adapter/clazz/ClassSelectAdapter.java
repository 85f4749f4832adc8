/*
 * Builds a selectable list for publishing work, where each row is a class entry, a lesson entry,
 * or a header that opens a text dialog for adding a lesson. Each row is an ItemData, and its
 * viewType decides which of its fields convert reads. One shared click listener flips the checked
 * flags held on the Clazz and Lesson objects themselves and then redraws every row, so row visuals
 * always come from those flags. The owning activity reads the choice back through
 * getCheckedClasses and getCheckedLesson, and it also receives the dialog's confirmation.
 */
package com.zalbevia.teacher.adapter.clazz;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.teacher.view.ConfirmTextDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectAdapter extends BaseQuickAdapter<ClassSelectAdapter.ItemData, BaseViewHolder> {

    /**
     * Supplies the fragment manager for the add-lesson dialog and is registered as that dialog's
     * confirm listener.
     */
    MixPublishActivity mixPublishActivity;

    View.OnClickListener onClickListener;

    public ClassSelectAdapter(MixPublishActivity mixPublishActivity, int layoutResId, List<ItemData> datas) {
        super(layoutResId, datas);
        this.mixPublishActivity = mixPublishActivity;
        // Created once and reused by every selectable row. The row's ItemData travels in the view
        // tag set in convert, so the listener needs no position.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 班级可多选，课程只能单选
                ItemData itemData = (ItemData) v.getTag();
                if (itemData.viewType == ItemData.VIEW_TYPE_CLASS) {
                    itemData.clazz.isChecked = !itemData.clazz.isChecked;
                } else if (itemData.viewType == ItemData.VIEW_TYPE_LESSON) {
                    // Clearing every lesson before checking the clicked one keeps at most one
                    // lesson checked after a click. Clicking the already-checked lesson leaves it
                    // checked rather than toggling it off.
                    for (ItemData tmp : mData) {
                        if (tmp.viewType == ItemData.VIEW_TYPE_LESSON) {
                            tmp.lesson.isChecked = false;
                        }
                    }
                    itemData.lesson.isChecked = true;
                }

                // The whole list is rebound because a lesson click can change other rows as well
                // as the clicked one.
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Collects checked classes in list order and returns an empty list, not null, when none are
     * checked.
     */
    public ArrayList<Clazz> getCheckedClasses() {
        ArrayList<Clazz> clazzs = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            ItemData itemData = getItem(i);
            if (itemData.viewType == ItemData.VIEW_TYPE_CLASS && itemData.clazz.isChecked) {
                clazzs.add(itemData.clazz);
            }
        }

        return clazzs;
    }

    /**
     * Returns the first checked lesson in list order, or null when no lesson is checked.
     */
    public Lesson getCheckedLesson() {
        for (ItemData itemData : mData) {
            if (itemData.viewType == ItemData.VIEW_TYPE_LESSON && itemData.lesson.isChecked) {
                return itemData.lesson;
            }
        }

        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemData itemData) {

        if (itemData.viewType == ItemData.VIEW_TYPE_LESSON_HEADER) {

            // setGone takes a visible flag, so false hides the selection container and true shows
            // the add-lesson container.
            holder.setGone(R.id.im_select_container, false);
            holder.setGone(R.id.im_addLesson_container, true);

            holder.getView(R.id.im_addLesson_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dialog arguments are title and hint strings from resources and an input
                    // limit of 40 characters.
                    Bundle args = new Bundle();
                    args.putString("ARG_TITLE", Utils.getApp().getString(R.string.te_string_id614));
                    args.putString("ARG_HINT_TEXT", Utils.getApp().getString(R.string.te_string_id617));
                    args.putInt("ARG_MAX_LENGTH", 40);

                    ConfirmTextDialog confirmTextDialog = ConfirmTextDialog.showDialog(mixPublishActivity.getSupportFragmentManager(), args);
                    confirmTextDialog.setOnConfirmListener(mixPublishActivity);


                }
            });

        } else {
            // Selectable rows swap the two containers back, which matters when a recycled header
            // view is rebound as a class or lesson row.
            holder.setGone(R.id.im_select_container, true);
            holder.setGone(R.id.im_addLesson_container, false);

            TextView textView = holder.getView(R.id.im_select);
            textView.setOnClickListener(onClickListener);
            // Re-tagging on every bind keeps the shared listener pointed at the current item when
            // views are recycled.
            textView.setTag(itemData);

            if (itemData.viewType == ItemData.VIEW_TYPE_CLASS) {

                // The label is grade text plus class text plus the student count formatted into a
                // resource string; without a grade, the grade part is dropped.
                if (itemData.clazz.grade != null) {
                    textView.setText(itemData.clazz.grade.info + itemData.clazz.info
                            + String.format(Utils.getApp().getString(R.string.te_string_id299), itemData.clazz.studentCount));
                } else {
                    textView.setText(itemData.clazz.info
                            + String.format(Utils.getApp().getString(R.string.te_string_id299), itemData.clazz.studentCount));
                }

                // Checked rows use the selected state with white text. Both branches set colour
                // and state so a recycled view never keeps the previous row's look.
                if (itemData.clazz.isChecked) {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.te_white));
                    textView.setSelected(true);
                } else {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_c));
                    textView.setSelected(false);
                }

                // Class rows always hide the footer.
                holder.setGone(R.id.im_select_footer, false);


            } else if (itemData.viewType == ItemData.VIEW_TYPE_LESSON) {
                textView.setText(itemData.lesson.info);
                if (itemData.lesson.isChecked) {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.te_white));
                    textView.setSelected(true);
                } else {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.te_black_c));
                    textView.setSelected(false);
                }

                // Lesson rows show the footer only when the item was built with needTipFooter
                // true.
                holder.setGone(R.id.im_select_footer, itemData.needTipFooter);
            }
        }
    }

    /**
     * Row model in which clazz is set only for class rows and lesson only for lesson rows, so code
     * must test viewType before touching either. The header uses the one-argument constructor and
     * carries neither.
     */
    public static class ItemData {

        public ItemData() {
        }

        public ItemData(byte viewType) {
            this.viewType = viewType;
        }

        public ItemData(byte viewType, Clazz clazz) {
            this.viewType = viewType;
            this.clazz = clazz;
        }

        public ItemData(byte viewType, Lesson lesson, boolean needTipFooter) {
            this.viewType = viewType;
            this.lesson = lesson;
            this.needTipFooter = needTipFooter;
        }

        public static final byte VIEW_TYPE_CLASS = 1;
        public static final byte VIEW_TYPE_LESSON = 2;
        public static final byte VIEW_TYPE_LESSON_HEADER = 3;

        public byte viewType;

        public Clazz clazz;

        public Lesson lesson;

        public boolean needTipFooter;

    }
}
