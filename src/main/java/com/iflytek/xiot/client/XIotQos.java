package com.iflytek.xiot.client;

/**
 * Only QoS 0 and 1 exist here; QoS 2 has no constant.
 */
public enum XIotQos {

    /**
     * Qos0: the client will send the message only once;
     */
    QOS0(0),

    /**
     * Qos1: the client will send the message at least once, but it can use resend repackage, to make sure server received
     */
    QOS1(1);

    private final int value;

    private XIotQos(int value)
    {
        this.value = value;
    }

    /**
     * @param qosValue - the integer steps for the QOS
     * @return an QoS enum value
     */
    public static XIotQos valueOf(int qosValue)
    {
        switch (qosValue)
        {
            case 0:
                return QOS0;
            case 1:
                return QOS1;
            default:
                throw new IllegalArgumentException("QoS not supported");
        }
    }

    public int getValue()
    {
        return value;
    }
}
