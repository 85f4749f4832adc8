/*
 * Playback details of a media resource: its size, output format, duration and play URL.
 */
package com.zalbevia.student.response.vo.interact_class;

public class PlayInfo {
    /***
     * 资源大小
     */
    public long size;
    /***
     * Format：资源输出的播放格式。
     */
    public String format;
    /***
     * 时长
     */
    public long duration;
    /***
     * 表示资源的播放地址。
     */
    public String url;
}
