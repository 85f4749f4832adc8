/*
 * Builds one heartbeat event with the keep-alive interval, result code and a description, and
 * turns it into JSON in which the interval is named keeplive.
 */
package com.iflytek.xiot.thirdparty;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class HeartbeatRecord extends LogRecord {
    public HeartbeatRecord(ActionType flowId, int keepAlive, int code, String... desc) {
        this.sessionId = sessionId;
        this.flowId = flowId;
        this.keepAlive = keepAlive;
        this.code = code;
        this.timestamp = System.currentTimeMillis();

        // Only the last description is kept: ("a", "b") gives "b"; with none, or with an empty
        // last one, the timeout text below is used.
        for (String des : desc) {
            this.desc = des;
        }

        if (TextUtils.isEmpty(this.desc)) {
            this.desc = "heart-beat is overtime";
        }
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("sid", sessionId);
        json.put("flowId", flowId);
        json.put("keeplive", keepAlive);
        json.put("code", code);
        json.put("desc", desc);
        json.put("timestamp", timestamp);
        return json;
    }
}
