package com.zalbevia.teacher.utils;

import android.graphics.BitmapFactory;
import android.graphics.Point;

public class ImageUtils {

    /**
     * Pixel width (x) and height (y) of an image file, read from its header without decoding the
     * pixels. A missing or unreadable file gives 0 x 0.
     */
    public static Point GetImageFileSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }
}
