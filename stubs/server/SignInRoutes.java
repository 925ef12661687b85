/*
 * The stand-in's sign-up and sign-in endpoints besides loginByMobile: registration, WeChat sign-in
 * and binding a phone. Their payloads are RSA-encrypted with keys nobody here holds (see
 * StandInServer), so none of them reads what the user typed:
 * - a captcha counts as right when a code of its type was sent (and logged) and not used yet;
 * - registration creates an account from the data file's "newAccount" in its "accounts" list;
 * - the WeChat stand-in has one user, so a WeChat sign-in signs in the account of "accounts" bound
 *   to WeChat; binding a phone marks that account bound to a phone.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import server.StandInServer.ApiError;
import server.StandInServer.Request;

final class SignInRoutes {

    private SignInRoutes() {
    }

    static void register(StandInServer s) {
        s.post("/promoter/registerByMobile", req -> registerByMobile(s, req));
        s.post("/promoter/loginByWechat", req -> loginByWechat(s, req));
        s.post("/promoter/bindMobile", req -> bindMobile(s, req));
    }

    /** POST /promoter/registerByMobile {data}: a new account from "newAccount", signed in; UserData with its token. */
    private static JsonElement registerByMobile(StandInServer s, Request req) throws ApiError {
        req.require("data");
        useCaptcha(s, "reg");
        JsonArray accounts = s.list("accounts");
        int number = 1002 + accounts.size();
        JsonObject account = StandInServer.merged(s.object("newAccount"));
        account.addProperty("promoterId", "p" + number);
        account.addProperty("promoterNo", "TD" + number);
        accounts.add(account);
        StandInServer.log("registered promoter p" + number);
        return signIn(s, account);
    }

    /** POST /promoter/loginByWechat {data}: signs in the account bound to WeChat; UserData with a new token. */
    private static JsonElement loginByWechat(StandInServer s, Request req) throws ApiError {
        req.require("data");
        JsonObject account = StandInServer.findBy(s.list("accounts"), "isBindWechat", "true");
        if (account == null) {
            throw new ApiError(StandInServer.BAD_REQUEST, "该微信未注册 (no account is bound to WeChat)");
        }
        return signIn(s, account);
    }

    /** POST /promoter/bindMobile {data}, token: marks the signed-in account bound to a phone; data 1. */
    private static JsonElement bindMobile(StandInServer s, Request req) throws ApiError {
        req.require("data");
        JsonObject account = s.signedIn(req);
        useCaptcha(s, "bindMobile");
        account.addProperty("isBindMobile", true);
        return new JsonPrimitive(1);
    }

    /** Uses up the code last sent for the type; ApiError when none is waiting (never sent, or used). */
    private static void useCaptcha(StandInServer s, String type) throws ApiError {
        if (s.captchas.remove(type) == null) {
            throw new ApiError(StandInServer.BAD_REQUEST, "验证码错误 (no unused captcha of type \"" + type + "\")");
        }
    }

    /** A new session for the account; a copy of it with the token. */
    private static JsonObject signIn(StandInServer s, JsonObject account) {
        String token = s.newToken();
        s.sessions.put(token, StandInServer.str(account, "promoterId"));
        StandInServer.log("signed in promoter " + StandInServer.str(account, "promoterId") + " (" + s.sessions.size() + " session(s))");
        JsonObject data = account.deepCopy();
        data.addProperty("token", token);
        return data;
    }
}
