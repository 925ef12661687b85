/*
 * Stand-in for com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject: a WeChat mini program card to
 * share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {

    /** Opened by WeChat versions without mini programs. */
    public String webpageUrl;
    /** The mini program's original id. */
    public String userName;
    /** The page to open; empty for the home page. */
    public String path;
    /** 0 release, 1 test, 2 preview. */
    public int miniprogramType;
}
