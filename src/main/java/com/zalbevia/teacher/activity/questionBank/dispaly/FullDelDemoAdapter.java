/*
 * Binds Book rows into swipeable list items whose look and clicks depend on a mode held in state
 * (origin, delete or move) and on each book's editable flag. convert sets each row's visibility
 * and swipe switch, then wires its clicks: opening the unit question list, passing swipe-menu
 * delete and edit to the listener with the row's adapter position, and toggling selection.
 * Selection is a list of book ids plus a running sum of their question counts. After each toggle
 * the host MyQuestionListActivity is asked to refresh its total, which can be read through
 * getNumSelect.
 */
package com.zalbevia.teacher.activity.questionBank.dispaly;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullDelDemoAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    private List<Book> mDatas;
    private onSwipeListener mOnSwipeListener;
    private Context mContext;
    /**
     * Holds book ids, not row positions; an id is only added when IsChecked finds it absent, so it
     * appears at most once.
     */
    private List<Integer> seleted;
    /**
     * Sum of qbQuestionCount over selected books, e.g. selecting books with 3 and 5 questions
     * gives 8, and unselecting the 3 leaves 5.
     */
    private int count = 0;
    private int state = 0;
    static final int origin = 0;
    static final int delete = 1;
    static final int move = 2;

    public FullDelDemoAdapter(int layoutResId, Context context, List<Book> datas,
                              onSwipeListener onSwipeListener) {
        super(layoutResId, datas);
        mContext = context;
        seleted = new ArrayList<>();
        mOnSwipeListener = onSwipeListener;
        mDatas = datas;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Book item) {


        final SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.SwipeMenuLayout);
        TextView questionlist_item_name = helper.getView(R.id.questionlist_item_name);
        TextView questionlist_item_describe = helper.getView(R.id.question_num);
        TextView delete_mul = helper.getView(R.id.delete_mul);
        Button itemDelete = helper.getView(R.id.btnDelete);
        Button itemEdit = helper.getView(R.id.btnEdit);
        ImageView itemCheck = helper.getView(R.id.item_question_checkbox);
        View unit_question_list = helper.getView(R.id.unit_question_list);
        questionlist_item_name.setText(item.info);

        questionlist_item_describe.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), item.qbQuestionCount));

        // Non-editable books show the delete_mul overlay in every mode, never swipe and never show
        // a checkbox.
        if (item.editable == false) {
            itemCheck.setVisibility(View.GONE);
            swipeMenuLayout.setIos(false).setSwipeEnable(false);
            delete_mul.setVisibility(View.VISIBLE);
        } else {
            // In delete mode the checkbox mirrors whether this book's id is in the selection.
            if (state == delete) {
                delete_mul.setVisibility(View.VISIBLE);
                swipeMenuLayout.setIos(false).setSwipeEnable(false);
                itemCheck.setVisibility(View.VISIBLE);
                if (IsChecked(item.id)) {
                    itemCheck.setSelected(true);
                } else {
                    itemCheck.setSelected(false);
                }
            } else if (state == move) {
                delete_mul.setVisibility(View.GONE);
                swipeMenuLayout.setIos(false).setSwipeEnable(false);
                itemCheck.setVisibility(View.GONE);
            } else {
                delete_mul.setVisibility(View.GONE);
                swipeMenuLayout.setIos(false).setSwipeEnable(true);
                itemCheck.setVisibility(View.GONE);
            }
        }

        unit_question_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == origin) { //编辑模式就不能打开那个Activity
                    UnitQuestionListActivity.Start(mContext, item);
                }
                if (state == move) {

                }
            }
        });

        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onDel(helper.getAdapterPosition()); //然后就是到swipe删除那个view了
                }
            }
        });


        itemEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onEdit(helper.getAdapterPosition()); //进入编辑界面
                }
            }
        });

        //普通模式下不可编辑的条目直接进入题库
        //否则切换该条目的选中状态
        delete_mul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In origin mode the overlay is only visible on non-editable rows, so tapping it
                // opens the list like a normal row tap.
                if ((state == origin) && (item.editable == false)) { //编辑模式就不能打开那个Activity
                    UnitQuestionListActivity.Start(mContext, item);
                    return;
                }
                // The row at adapter position 0 can never be toggled.
                if (helper.getAdapterPosition() == 0) {
                    return;
                }

                // Adding and removing use the same item's qbQuestionCount, so count stays equal to
                // the sum over the ids in seleted.
                if (IsChecked(item.id)) {   //已选中则取消
                    count -= item.qbQuestionCount;
                    removeSelect(item.id);
                } else {     //未选中则加入
                    count += item.qbQuestionCount;
                    seleted.add(item.id);
                }
                ((MyQuestionListActivity) mContext).updateTotalTextView();
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Despite the parameter name, the value is matched against book ids by a linear scan.
     */
    public boolean IsChecked(int pos) {
        for (int i = 0; i < seleted.size(); i++) {
            if (seleted.get(i) == pos) {
                return true;
            }
        }
        return false;
    }

    public void onMove(int srcPosition, int targetPosition) {
        // Swaps the two entries in the adapter's data, then reports the move so the list animates
        // it.
        Collections.swap(getData(), srcPosition, targetPosition);

        notifyItemMoved(srcPosition, targetPosition);

    }

    /**
     * Because i is an int, remove drops the entry at that index, only the first match; count is
     * left to the caller.
     */
    public void removeSelect(int value) {
        for (int i = 0; i < seleted.size(); i++) {
            if (seleted.get(i) == value) {
                seleted.remove(i);
                break;
            }
        }
    }

    public int getNumSelect() {
        return count;
    }

    public List<Integer> getSelectList() {
        // Returns the live list, so changes by callers alter the adapter's selection.
        return seleted;
    }

    public void emptySelectList() {
        // Clearing both together keeps count consistent with an empty selection.
        seleted.clear();
        count = 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Only stores the mode; rows show it after the next rebind.
        this.state = state;
    }

}
