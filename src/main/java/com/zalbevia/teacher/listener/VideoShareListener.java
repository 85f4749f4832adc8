/*
 * Callback reporting a share toggle click with its new checked state.
 */
package com.zalbevia.teacher.listener;

public interface VideoShareListener {
  void onClick(boolean checked);
}
