package com.zalbevia.student.response.vo;

import com.blankj.utilcode.util.StringUtils;
import android.view.View;

/**
 * A playable media item, optionally bound to a VideoView.
 */
public class Media {
    public static final byte AUDIO = 1;
    public static final byte VIDEO = 2;

    public String mediaUrl;
    public String mediaPath;
    public byte type;
    public boolean isMute;

    /**
     * The video view that plays this media; both the student and the shared video view set it.
     */
    public View videoView;

    /**
     * A non-empty path is compared by path only and the URL is ignored. With both empty, the
     * result is always false.
     */
    public boolean isSameMedia(String path, String url) {
        if (!StringUtils.isEmpty(path)) {
            return path.equals(mediaPath);
        } else if (!StringUtils.isEmpty(url)) {
            return url.equals(mediaUrl);

        }
        return false;
    }
}
