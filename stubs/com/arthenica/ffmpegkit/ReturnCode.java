// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit.ReturnCode): the exit code of a session.
package com.arthenica.ffmpegkit;

public class ReturnCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int mValue;

    public ReturnCode(int value) {
        mValue = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.mValue == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.mValue == CANCEL;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isValueSuccess() {
        return mValue == SUCCESS;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
