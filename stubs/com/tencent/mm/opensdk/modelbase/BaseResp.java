/*
 * Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp: WeChat's answer to a request, handed to
 * the app's IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /** 0 when the request succeeded. */
    public int errCode;

    /** The request's transaction. */
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();
}
