/*
 * Builds one DNS lookup event and turns it into a JSON object for EventReporter's pending batch.
 * The constructor stamps the current time and picks a description from the action kind and result
 * code; toJsonObject then copies six fields into a new object.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

public class DnsRecord extends LogRecord {
    public DnsRecord() {
    }

    /**
     * @param flowId    流程id，如域名解析请求、域名解析响应
     */
    public DnsRecord(ActionType flowId, String sessionId, int code, String ip, String address) {
        this.flowId = flowId;
        this.timestamp = System.currentTimeMillis();
        this.sessionId = sessionId;
        this.code = code;

        if (ActionType.DNS_REQUEST.equals(flowId)) {
            this.desc = code != 0 ? "DNS do not work!" : ("DNS work success ,and get ip=" + ip);
        } else if (ActionType.DNS_RESPONSE.equals(flowId)) {
            this.desc = code != 0 ? "httpdns获取地址失败，将启用预留地址" : ("DNS work success ,and get ip=" + ip);
        }

        this.ip = ip;
        this.address = address;
    }
    
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // sessionId is kept on the record but not written here, unlike the heartbeat, message and
        // MQTT records.
        json.put("flowId", flowId);
        json.put("address", address);
        json.put("ip", ip);
        json.put("code", code);
        json.put("desc", desc);
        json.put("timestamp", timestamp);
        return json;
    }
}
