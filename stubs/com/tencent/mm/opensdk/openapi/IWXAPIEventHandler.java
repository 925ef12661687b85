/*
 * Stand-in for com.tencent.mm.opensdk.openapi.IWXAPIEventHandler: the app's WeChat callback
 * activity (<package>.wxapi.WXEntryActivity) implements it and passes itself to
 * IWXAPI.handleIntent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    /** A request from WeChat; the stand-in never sends one. */
    void onReq(BaseReq req);

    /** WeChat's answer to one of the app's requests. */
    void onResp(BaseResp resp);
}
