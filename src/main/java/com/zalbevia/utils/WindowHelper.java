/*
 * Static hook taking an AppConfig and an enabled flag; its body returns at once without reading
 * either.
 */
package com.zalbevia.utils;

import com.zalbevia.student.manager.AppConfig;

/**
 * Applies the app-wide window settings that an AppConfig carries to the screen being set up
 * (EvalActivity.initAudioConfig). The AppConfig of this version carries no window or audio setting,
 * so there is nothing to apply.
 */
public class WindowHelper {

    public static void apply(AppConfig config, boolean enabled) {
    }
}
