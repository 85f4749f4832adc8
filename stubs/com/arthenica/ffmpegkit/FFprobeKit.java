// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit.FFprobeKit). The native ffprobe can't run here, so
// a probe reads no streams: it reports an empty stream list for a file that exists (the JSON shape
// "-of json" gives) and fails like ffprobe for one that doesn't.
package com.arthenica.ffmpegkit;

import java.io.File;

public class FFprobeKit {

    public static FFprobeSession executeWithArguments(String[] arguments) {
        // Takes the last argument as the file; ffprobe accepts it anywhere.
        String path = arguments.length > 0 ? arguments[arguments.length - 1] : "";
        if (!new File(path).isFile()) {
            String message = path + ": No such file or directory";
            return new FFprobeSession(arguments, 1, message, message);
        }
        return new FFprobeSession(arguments, ReturnCode.SUCCESS, "{\"streams\":[]}", null);
    }
}
