/*
 * Maps a picture name to a PNG path in a view_image folder under the app cache path, and creates
 * the folder on first use.
 */
package com.zalbevia.student.utils;

import com.zalbevia.student.manager.GlobalSettingManager;

import java.io.File;

/**
 * Where pictures drawn from views are kept: PNG files in the app's cache folder.
 */
public class ViewToImageUtils {

    /**
     * The cache path of the picture with this name; the folder is created when missing.
     */
    public static String getCacheImagePath(String name) {
        File dir = new File(GlobalSettingManager.GetCachePath(), "view_image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name gets .png appended, so pass it without an extension; for example "share"
        // becomes view_image/share.png.
        return new File(dir, name + ".png").getAbsolutePath();
    }
}
