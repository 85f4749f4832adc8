/*
 * Wraps the playback information for a video.
 */
package com.zalbevia.teacher.response.vo.interact_class;

public class Video {

    public PlayInfo playInfo;

}
