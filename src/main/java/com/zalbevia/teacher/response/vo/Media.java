/*
 * Names one audio or video file by local path and URL, with an attached VideoView.
 */
package com.zalbevia.teacher.response.vo;

import com.blankj.utilcode.util.StringUtils;
import com.zalbevia.teacher.view.VideoView;

public class Media {
    public static final byte AUDIO = 1;
    public static final byte VIDEO = 2;

    //Extra info
    public String mediaPath;

    public String mediaUrl;

    public byte type; //media文件类型：1音频 2视频

    public VideoView videoView;

    /**
     * Compares by path whenever filePath is non-empty, meaning neither null nor zero-length, and
     * then ignores fileUrl. Only an empty path falls back to the URL, and when both are empty the
     * result is false.
     */
    public boolean isSameMedia(String filePath, String fileUrl) {
        if (!StringUtils.isEmpty(filePath)) {
            return filePath.equals(this.mediaPath);
        } else if (!StringUtils.isEmpty(fileUrl)) {
            return fileUrl.equals(this.mediaUrl);
        }
        return false;
    }
}
