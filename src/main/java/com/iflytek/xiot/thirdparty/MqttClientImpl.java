/*
 * MQTT connection to the client's endpoint over plain TCP on port 1883, set up through
 * MqttConnection2.
 */
package com.iflytek.xiot.thirdparty;

import com.iflytek.xiot.client.XIotException;
import com.iflytek.xiot.client.util.XIotWebSocketUrlSigner;

public class MqttClientImpl extends MqttConnection2 {
    private XIotWebSocketUrlSigner urlSigner;

    public MqttClientImpl(XIotClient iotClient) throws XIotException {
        super(iotClient, null, "tcp://" + iotClient.getClientEndpoint() + ":1883");
    }

    @Override
    public void updateCredentials(String accessKey, String secretKey, String serverToken) {
        // Credentials are forwarded only when a URL signer has been set; otherwise the call does
        // nothing.
        if (this.urlSigner != null) {
            this.urlSigner.updateCredentials(accessKey, secretKey, serverToken);
        }
    }
}
