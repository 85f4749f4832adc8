/*
 * Callback pair taking a row position, one to delete and one to edit.
 */
package com.zalbevia.teacher.activity.questionBank.dispaly;

public interface onSwipeListener {
    void onDel(int pos);

    void onEdit(int pos);
}
