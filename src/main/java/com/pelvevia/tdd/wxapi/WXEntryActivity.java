package com.pelvevia.tdd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pelvevia.tdd.eventBus.BindWechatEvent;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's WeChat callback: WeChat starts this activity with its answer to a request sent by
 * ImageSaveHelper. A successful sign-in posts a BindWechatEvent with the auth code; the screen that
 * asked (LoginActivity, UserFragment, WithdrawalsActivity) handles it. Shows nothing and finishes
 * at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat SDK looks for an activity named WXEntryActivity in the app's wxapi package,
        // so the name and package must stay.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, ImageSaveHelper.APP_ID, false);
        wxApi.handleIntent(getIntent(), this);
        // The result reaches the waiting screen through EventBus, so this activity can close at
        // once.
        finish();
    }

    /**
     * Requests that WeChat starts are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is success; shares need nothing further.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == 0) {
            // The type check makes the cast hold: only sign-in answers are SendAuth.Resp.
            EventBus.getDefault().post(new BindWechatEvent(((SendAuth.Resp) resp).code));
        }
    }
}
