package com.pelvevia.tdd.eventBus;

/**
 * Posted by the WeChat callback (wxapi.WXEntryActivity) when a WeChat sign-in succeeded. Carries the
 * auth code, which LoginActivity, UserFragment and WithdrawalsActivity send to the server.
 */
public class BindWechatEvent {

    private final String code;

    public BindWechatEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
