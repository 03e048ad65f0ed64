// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the message that a
// share sends, around one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
