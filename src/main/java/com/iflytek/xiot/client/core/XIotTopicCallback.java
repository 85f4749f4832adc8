package com.iflytek.xiot.client.core;

import com.iflytek.xiot.client.XIotMessage;
import com.iflytek.xiot.client.param.HashParam;

/**
 * Callback set for cloud messages on a device's topics; each method gets the parsed message for
 * one kind of reply, request or firmware/remote-config event.
 */
public interface XIotTopicCallback {

    /**
     * 获取云消息回调接口
     *
     * @param message 返回的数据集
     */
    void onPropertyRequest(XIotMessage message);

    /**
     * 设备上报时云返回数据回调接口
     *
     * @param message 返回的数据集
     */
    void onPropertyReply(XIotMessage message);

    /**
     * 云设置设备时,返回的数据集
     *
     * @param message 返回的数据集
     */
    void onPropertySet(XIotMessage message);

    /**
     * 云发送服务请求时，返回的数据集
     *
     * @param message 返回的数据集
     */
    void onServiceSet(XIotMessage message);

    /**
     * 设备上报事件时,云返回的数据集
     *
     * @param message 返回的数据集
     */
    void onEventReply(XIotMessage message);

    /**
     * 云发固件升级之前告知设备需要升级的信息
     *
     * @param oTAUrl     升级地址
     * @param version    版本号
     * @param sdkVersion 支持的sdk版本
     */
    void onFirmWareReadyToDownload(String oTAUrl, String version, String sdkVersion);

    /**
     * 固件下载完成后回调接口
     *
     * @param status 下载固件的请求码
     * @param file   保存固件的路径
     */
    void onFirmWareDownloaded(int status, String file);

    /**
     * 固件下载过程中的进度回调
     *
     * @param progress      当前的进度
     * @param TotalDownload 总大小
     */
    void onFirmWareDownloading(double progress, long TotalDownload);

    /**
     * 收到远程桥连请求的回调
     *
     * @param status     请求的状态码
     * @param replyTopic 返回的主题
     * @param error_info 请求错误信息
     */
    void onRemoteConfig(int status, HashParam replyTopic, String error_info);
}
