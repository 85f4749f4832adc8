package com.iflytek.xiot.client;

/**
 * A message named after a topic, used for subscribing or publishing.
 */
public class XIotTopic extends XIotMessage {

    /**
     * @param name - The name of the topic
     */
    public XIotTopic(String name) {
        // Defaults to QOS0, so delivery is attempted only once.
        super(name, XIotQos.QOS0);
    }

    /**
     * @param name - the name of the topic
     * @param qos Quality of Service of the message sent, for publish to cloud.
     */
    public XIotTopic(String name, XIotQos qos) {
        super(name, qos);
    }

}
