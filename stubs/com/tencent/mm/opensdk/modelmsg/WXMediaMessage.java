// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.WXMediaMessage): the content of
// a share (title, description, thumbnail and the shared object).
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What a message shares: a web page, an image, a video. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
