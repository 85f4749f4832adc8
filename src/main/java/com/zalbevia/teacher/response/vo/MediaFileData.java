/*
 * A recorded media file entry that sorts by its nativeSequence.
 */
package com.zalbevia.teacher.response.vo;

public class MediaFileData implements Comparable<MediaFileData> {

    public String fileName;
    public Integer mediaLength; //录制时长
    public int mediaType; //媒体类型：1-音频 2-视频
    public String videoCoverName;
    public String text;

    public int nativeSequence;

    @Override
    public int compareTo(MediaFileData mediaFileData) {
        // Sorts ascending by nativeSequence; sequence 3 against 5 returns -2, so 3 comes first.
        return this.nativeSequence - mediaFileData.nativeSequence;
    }
}
