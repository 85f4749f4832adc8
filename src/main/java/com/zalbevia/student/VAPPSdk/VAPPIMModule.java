/*
 * Keeps one SupportModule and one IMClient callback so IM text can pass both ways: outgoing text
 * goes to the registered supporter's sendIMMsg and incoming text to the registered client's
 * onIMMsgRecved.
 */
package com.zalbevia.student.VAPPSdk;

/**
 * Describe:IM 模块,支持App与IM双向通信
 */
public class VAPPIMModule {

    public SupportModule supportModule;
    public IMClient IMClient;


    public SupportModule getSupportModule() {
        return supportModule;
    }

    public IMClient getIMClient() {
        return IMClient;
    }

    /**
     * Registering again replaces the earlier supporter; the same holds for registerClient.
     */
    public void registerSupporter(SupportModule supportModule) {
        this.supportModule = supportModule;
    }

    public void registerClient(IMClient IMClient) {
        this.IMClient = IMClient;
    }

    /**
     * Drops both registrations, so both getters return null until they are registered again.
     */
    public void release() {
        IMClient = null;
        supportModule = null;
    }


    public interface SupportModule {

        public void sendIMMsg(String imMsg);

    }

    public interface IMClient {

        public void onIMMsgRecved(String imMsg);

    }
}
