// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit.FFprobeSession): a finished ffprobe run.
package com.arthenica.ffmpegkit;

public class FFprobeSession extends AbstractSession {
    FFprobeSession(String[] arguments, int returnCode, String output, String failStackTrace) {
        super(arguments, returnCode, output, failStackTrace);
    }
}
