/*
 * Result callbacks for a command request; each one returns the request id along with the data or
 * the error.
 */
package com.iflytek.xiot.client;

/**
 * 命令请求返回回调
 */
public interface RequestCommandCallBack {
    public void onSuccess(String data, int id);
    public void onError(String error, int id);
}
