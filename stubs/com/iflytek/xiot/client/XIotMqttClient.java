// Stand-in for the iFlytek XIoT cloud MQTT client (com.iflytek.xiot.client.XIotMqttClient). The
// tree's copy extends the XIoT SDK core (XIotClient), whose classes exist nowhere, and stays out of
// the build. This stand-in serves XIoTUtil: no XIoT cloud connection is ever opened here, so, as the
// tree's client answers before it has connected, there is no instance.
package com.iflytek.xiot.client;

import com.alibaba.fastjson.JSONObject;

public class XIotMqttClient {

    public static XIotMqttClient getInstance() {
        return null;
    }

    public void publishNetDisgnoseReply(XIotMessage xiotMessage, JSONObject jsonObject) throws XIotException {
        throw new XIotException("not connected to the XIoT cloud");
    }
}
