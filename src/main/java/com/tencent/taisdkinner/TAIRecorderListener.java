package com.tencent.taisdkinner;

/**
 * Callbacks a recorder uses to report volume, errors, end of speech and captured audio.
 */
public interface TAIRecorderListener {

    /**
     * 录音音量大小回调
     *
     * @param volume 麦克风音量大小
     */
    void onVolumeChanged(int volume);

    /**
     * 录音失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onRecorderError(int errorCode, String errorMsg);

    /**
     * 语音识别结束回调
     *
     * @param isVadTail 是否为尾点回调
     */
    void onEndOfSpeech(boolean isVadTail);

    /**
     * 录音内容返回
     *
     * @param audioFrame 录音数据
     */
    void onOutputAudio(AudioFrame audioFrame);


}
