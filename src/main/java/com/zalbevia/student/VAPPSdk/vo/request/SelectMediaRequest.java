/*
 * Media selection request: selectType and mediaType hold the byte codes defined below, and two
 * final lists hold image picker settings exposed through getters. Both lists start as
 * Collections.emptyList() and have no setters, so the getters return those same empty lists.
 * toString prints the two codes and both lists, with each Crop printed by its own toString.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import java.util.Collections;
import java.util.List;

public class SelectMediaRequest extends BaseVappRequest {

    public static final byte MEDIA_TYPE_AUDIO = 3;
    public static final byte MEDIA_TYPE_VIDEO = 2;
    public static final byte MEDIA_TYPE_IMG = 1;
    public static final byte SELECT_TYPE_CAPTURE = 1;
    public static final byte SELECT_TYPE_LOCAL_CHOOSE = 2;
    /**
     * 媒体来源（1-拍摄；2-本地）
     */
    public byte selectType;
    /**
     * 媒体类型（1-图片；2-视频；3-音频）
     */
    public byte mediaType;

    //imagePicker 参数：
    private final List<String> mediaTypes = Collections.emptyList();
    /**
     * Collections.emptyList() is immutable, so calling add on the list returned by getCrops throws
     * UnsupportedOperationException.
     */
    private final List<Crop> crops = Collections.emptyList();

    /**
     * Returns the field itself rather than a copy.
     */
    public List<Crop> getCrops() {
        return crops;
    }

    public List<String> getMediaTypes() {
        return mediaTypes;
    }


    /**
     * Prints mediaType before selectType, then crops and mediaTypes.
     */
    @Override
    public String toString() {
        return "SelectMediaRequest{" +
                "mediaType=" + mediaType +
                ", selectType=" + selectType +
                ", crops=" + crops +
                ", mediaTypes=" + mediaTypes +
                '}';
    }

    /**
     * Crop limits for one picker entry: minimum and maximum height and width plus an aspect ratio
     * list. Values are set through the five-argument constructor; setMaxHeight is the only public
     * setter, and the other setters are private to Crop.
     */
    public static final class Crop {

        private int maxHeight;
        private int maxWidth;
        private int minHeight;
        private int minWidth;
        private List<Integer> aspectRatio;

        /**
         * Leaves all four sizes at 0 and aspectRatio null.
         */
        public Crop() {
        }

        /**
         * Arguments come in the order min height, min width, max height, max width, ratio, which
         * differs from the field order; for example new Crop(100, 200, 300, 400, r) gives
         * minHeight 100, minWidth 200, maxHeight 300 and maxWidth 400.
         */
        public Crop(int minHeight, int minWidth, int maxHeight, int maxWidth, List<Integer> aspectRatio) {
            this.maxHeight = maxHeight;
            this.maxWidth = maxWidth;
            this.minHeight = minHeight;
            this.minWidth = minWidth;
            this.aspectRatio = aspectRatio;
        }

        /**
         * Returns the stored list as given, which is null after the no-argument constructor.
         */
        public List<Integer> getAspectRatio() {
            return aspectRatio;
        }

        private void setAspectRatio(List<Integer> aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        public int getMinWidth() {
            return minWidth;
        }

        private void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }

        public int getMinHeight() {
            return minHeight;
        }

        private void setMinHeight(int minHeight) {
            this.minHeight = minHeight;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        private void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        public String toString() {
            // Output uses the labels Crops and aspectRadio, listing the ratio first, then the
            // minimum sizes, then the maximum sizes.
            return "Crops{" +
                    "aspectRadio=" + aspectRatio +
                    ", minWidth=" + minWidth +
                    ", minHeight=" + minHeight +
                    ", maxWidth=" + maxWidth +
                    ", maxHeight=" + maxHeight +
                    '}';
        }
    }
}
