// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit.FFmpegSession): a finished ffmpeg run.
package com.arthenica.ffmpegkit;

public class FFmpegSession extends AbstractSession {
    FFmpegSession(String[] arguments, int returnCode, String output, String failStackTrace) {
        super(arguments, returnCode, output, failStackTrace);
    }
}
