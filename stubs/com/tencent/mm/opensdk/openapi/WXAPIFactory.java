/*
 * Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory, which creates the WeChat open SDK's API
 * object. WeChat is an app plus a sign-in service, so this is a plain stand-in that answers as the
 * WeChat app would, at once and always with success:
 *
 * - sendReq (after registerApp) starts the app's callback activity <package>.wxapi.WXEntryActivity
 *   (package = the Context's package name) with the answer in the Intent's extras: for a
 *   SendAuth.Req a fresh random 32-character code and the request's state, for a
 *   SendMessageToWX.Req (a share) only the result. errCode is 0 in both.
 * - handleIntent, called by that activity with its Intent, builds the answer (SendAuth.Resp or
 *   SendMessageToWX.Resp) and hands it to IWXAPIEventHandler.onResp. It accepts only answers sent by
 *   an API object with the same app id.
 *
 * Under Robolectric the started activity is recorded rather than run: a test takes the Intent with
 * shadowOf(application).getNextStartedActivity() and runs it with
 * Robolectric.buildActivity(WXEntryActivity.class, intent).setup().
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_APP_ID = "_wxapi_standin_app_id";
    private static final String EXTRA_TYPE = "_wxapi_standin_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_standin_err_code";
    private static final String EXTRA_TRANSACTION = "_wxapi_standin_transaction";
    private static final String EXTRA_CODE = "_wxapi_standin_code";
    private static final String EXTRA_STATE = "_wxapi_standin_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, while the SDK uses it to check WeChat's signing
        // certificate before talking to the app.
        return new StandInApi(context, appId);
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;
        private final String appId;
        private boolean registered;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = appId != null && appId.equals(this.appId);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !(req instanceof SendAuth.Req || req instanceof SendMessageToWX.Req)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, 0);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !appId.equals(intent.getStringExtra(EXTRA_APP_ID))) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
