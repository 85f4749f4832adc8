/*
 * Builds one message send or receive event tied to a session and a message id, and turns it into
 * an eleven-field JSON object.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

public class MessageRecord extends LogRecord {
    /**
     * @param flowId     MESSAGE_SEND、MESSAGE_RECEIVE
     * @param mid        消息id，用来标记当前这一笔topic收发请求
     * @param event      业务标准事件id
     */
    public MessageRecord(ActionType flowId, String sessionId, String mid, String obj,
                         String action,
                         String identifier, String event,
                         int code, String... desc) {
        this.flowId = flowId;
        this.sessionId = sessionId;
        this.mid = mid;
        this.obj = obj;
        this.action = action;
        this.identifier = identifier;
        this.event = event;
        this.code = code;
        // nodeName is always "Android" for these records.
        this.nodeName = "Android";
        this.timestamp = System.currentTimeMillis();

        // With varargs the last string wins, and a call with no descriptions leaves desc null; the
        // success or fail default applies only when null is passed as the array itself.
        if (desc != null) {
            for (String d : desc) {
                this.desc = d;
            }
        } else {
            this.desc = code == 0 ? "publish msg success" : "publish msg fail";
        }
    }

    /**
     * Both sid and mid are written, so a message can be matched to the MQTT session it was sent
     * in.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("sid", sessionId);
        json.put("mid", mid);
        json.put("obj", obj);
        json.put("action", action);
        json.put("identifier", identifier);
        json.put("event", event);
        json.put("flowId", flowId);
        json.put("nodeName", nodeName);
        json.put("code", code);
        json.put("desc", desc);
        json.put("timestamp", timestamp);
        return json;
    }
}
