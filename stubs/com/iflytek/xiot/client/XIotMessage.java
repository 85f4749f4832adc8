// Stand-in for the iFlytek XIoT SDK's message (com.iflytek.xiot.client.XIotMessage), which the XIoT
// sources in the tree use but which exists nowhere: a topic with its quality of service.
package com.iflytek.xiot.client;

public class XIotMessage {
    protected String topic;
    protected XIotQos qos = XIotQos.QOS0;

    public XIotMessage() {
    }

    public XIotMessage(String topic, XIotQos qos) {
        this.topic = topic;
        this.qos = qos;
    }
}
