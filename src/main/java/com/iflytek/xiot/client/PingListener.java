/*
 * Callbacks for ping progress text and for an exception that ends the check.
 */
package com.iflytek.xiot.client;

public interface PingListener {
    /**
     * 检测过程回调
     */
    void out(String result);

    /**
     * 执行异常
     */
    void errorOut(Exception e);
}
