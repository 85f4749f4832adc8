package com.zalbevia.student.live.utils;

/**
 * Constants of the live player screens.
 */
public class TCConstants {

    // Shown when the RTMP stream cannot be played (PLAY_ERR_NET_DISCONNECT)
    public static final String ERROR_RTMP_PLAY_FAILED = "Live stream playback failed, please check the network";
}
