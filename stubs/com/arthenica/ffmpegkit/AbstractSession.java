// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit.AbstractSession): a finished ffmpeg/ffprobe run.
package com.arthenica.ffmpegkit;

public abstract class AbstractSession {
    private final String[] mArguments;
    private final ReturnCode mReturnCode;
    private final String mOutput;
    private final String mFailStackTrace;

    AbstractSession(String[] arguments, int returnCode, String output, String failStackTrace) {
        mArguments = arguments;
        mReturnCode = new ReturnCode(returnCode);
        mOutput = output;
        mFailStackTrace = failStackTrace;
    }

    public String[] getArguments() {
        return mArguments;
    }

    /**
     * Never null here; ffmpeg-kit gives null until the session completes.
     */
    public ReturnCode getReturnCode() {
        return mReturnCode;
    }

    public String getOutput() {
        return mOutput;
    }

    public String getAllLogsAsString() {
        return mOutput;
    }

    public String getFailStackTrace() {
        return mFailStackTrace;
    }
}
