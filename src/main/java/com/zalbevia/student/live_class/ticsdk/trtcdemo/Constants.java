/*
 * Holds the integer beauty-style codes used with TRTC and the fixed set of pen colours the board's
 * paint picker chooses from.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo;

/**
 * Constants of the student live-class screen: the TRTC beauty style and the board pen colours.
 */
public class Constants {

    // TRTC beauty styles: 0 smooth, 1 natural
    public static final int Beauty_STYLE_Silver = 0;
    public static final int Beauty_STYLE_Nature = 1;

    /**
     * Pen colours offered by the board's paint picker.
     */
    public enum PaintColor {
        RED, YELLOW, BLUE, GREEN, BLACK
    }
}
