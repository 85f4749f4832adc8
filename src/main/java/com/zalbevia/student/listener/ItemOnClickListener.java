/*
 * Callback for a click on a list item, passing its position and an item of any type.
 */
package com.zalbevia.student.listener;

public interface ItemOnClickListener {
    <T> void onItemClick(int position, T item);
}
