/*
 * Holds one outgoing SupportModule and one incoming IMClient for VAPP instant messages. Each
 * register call replaces the previous one, and the getters return null before registration and
 * after release.
 */
package com.zalbevia.teacher.VAPPSdk;

public class VAPPIMModule {
    public SupportModule supportModule;
    public IMClient IMClient;

    public interface SupportModule{
        void sendIMMsg(String msg);
    }
    public interface IMClient{
        void onIMMsgRecved(String msg);
    }

    public SupportModule getSupportModule() {
        return supportModule;
    }

    public VAPPIMModule.IMClient getIMClient() {
        return IMClient;
    }

    public void registerSupporter(SupportModule module){
        supportModule = module;
    }

    public void registerClient(IMClient client) {
        IMClient = client;
    }

    /**
     * 释放资源
     */
    public void release(){
        IMClient = null;
        supportModule = null;

    }
}
