/*
 * Item-click callback carrying the position and a caller-typed data value.
 */
package com.zalbevia.teacher.listener;

public interface ItemOnClickListener{
  public <T> void onItemClick(int position, T data);
}
