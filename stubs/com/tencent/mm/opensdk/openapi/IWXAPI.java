/*
 * Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI, the WeChat open SDK's API object. See
 * WXAPIFactory for what the stand-in does.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; needed before sendReq. */
    boolean registerApp(String appId);

    /** Sends a request to WeChat; false when it was not sent. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer in this Intent to the handler's onResp; false when it is not one. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
