/*
 * Stand-in for com.tencent.mm.opensdk.constants.ConstantsAPI: the request/response types that
 * BaseReq.getType() and BaseResp.getType() return.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
