/*
 * Callback for a click that carries a single boolean flag.
 */
package com.zalbevia.student.listener;

public interface VideoShareListener {
    void onClick(boolean b);
}
