// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.GSYVideoManager): knows the player that is playing and
// stops it on releaseAllVideos().
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static StandardGSYVideoPlayer sCurrentPlayer;

    public static void setCurrentPlayer(StandardGSYVideoPlayer player) {
        sCurrentPlayer = player;
    }

    public static void releaseAllVideos() {
        if (sCurrentPlayer != null) {
            sCurrentPlayer.release();
            sCurrentPlayer = null;
        }
    }
}
