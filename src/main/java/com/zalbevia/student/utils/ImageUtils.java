package com.zalbevia.student.utils;

import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Image file helpers that read only what they need of the file.
 */
public class ImageUtils {

    /**
     * Width (x) and height (y) of the image file, read from its header without decoding the
     * pixels; 0 and 0 when the file is missing or no image.
     */
    public static Point GetImageFileSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }
}
