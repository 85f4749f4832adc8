/*
 * Media playback details: format, URL, size and duration.
 */
package com.zalbevia.teacher.response.vo.interact_class;

public class PlayInfo {

    public String format;
    public String url;
    public long size;
    public long duration;
}
