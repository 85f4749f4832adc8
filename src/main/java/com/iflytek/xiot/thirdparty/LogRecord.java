/*
 * Base type for the event records: it holds every field that any record kind may fill, and each
 * subclass sets only the fields its kind uses and serializes them itself in its own toJsonObject.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class LogRecord implements Serializable {
    private JSONObject jsonFields = new JSONObject();

    /**
     * Subclasses store the enum constant here, and their JSON carries it under the key flowId.
     */
    protected ActionType flowId;
    protected long timestamp;
    protected String sessionId;
    protected int code;
    protected String desc;
    protected String ip;
    protected String address;
    protected String host;
    protected int port;
    protected String clientId;
    protected int keepAlive;
    protected int retry;
    protected String mid;
    protected String obj;
    protected String action;
    protected String identifier;
    protected String event;
    protected String nodeName;
    protected final String platform = "Android"; // 平台

    @Override
    public String toString() {
        return jsonFields.toJSONString();
    }
}
