/*
 * Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq: a request the app sends to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** Names the request; WeChat gives it back unchanged. */
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();
}
