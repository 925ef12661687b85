/*
 * Stand-in for com.tencent.mm.opensdk.modelmsg.WXMediaMessage: the message of a share, holding one
 * media object (an image or a mini program card).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What a message can carry: WXImageObject, WXMiniProgramObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
