/*
 * The stand-in backend's profile endpoints: the signed-in promoter's own data, receiving address and
 * QR card, the location reports, and the promoter cards that get scanned. Part of StandInServer.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ProfileRoutes {

    /** What a promoter's card encodes: this prefix, the promoter number, then "@" and a building id when known. */
    static final String QR_PREFIX = "TDD@";

    private ProfileRoutes() {
    }

    static void register(StandInServer s) {
        s.post("/promoter/updateInfo", req -> updateInfo(s, req));
        s.get("/promoter/myQR", req -> myQr(s, req));
        s.post("/system/report", req -> report(s, req));
        s.post("/system/scanPromoterQR", req -> scanPromoterQr(s, req));
    }

    /**
     * POST /promoter/updateInfo {name?, sex?, avatar?, introducerId?, recvInfo?, pushDevice?}: changes
     * the signed-in account (so /account/summary shows it) and answers the account as UserData. An
     * introducerId names a promoter of the "promoters" list. A recvInfo with an address is the
     * receiving address and needs the last captcha sent for type "address"; one with only an
     * areaCode is the promoter's own city.
     */
    private static JsonElement updateInfo(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        String sex = req.param("sex");
        if (sex != null && !sex.equals("1") && !sex.equals("2")) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "性别无效 (sex must be 1 or 2, not " + sex + ")");
        }
        String introducerId = req.param("introducerId");
        JsonObject introducer = null;
        if (introducerId != null) {
            introducer = StandInServer.findBy(s.list("promoters"), "promoterId", introducerId);
            if (introducer == null) {
                throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "没有这个推广员 (no promoter with promoterId " + introducerId + ")");
            }
        }
        JsonElement recv = req.body.get("recvInfo");
        JsonObject recvInfo = recv != null && recv.isJsonObject() ? recv.getAsJsonObject() : null;
        String address = recvInfo == null ? null : StandInServer.str(recvInfo, "address");
        if (address != null && !address.isEmpty()) {
            String captcha = StandInServer.str(recvInfo, "captcha");
            if (captcha == null || !captcha.equals(s.captchas.get("address"))) {
                throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "验证码错误 (wrong captcha)");
            }
            s.captchas.remove("address");
            JsonObject saved = recvInfo.deepCopy();
            saved.remove("captcha");
            me.add("recvInfo", saved);
        } else if (recvInfo != null && recvInfo.has("areaCode")) {
            me.addProperty("areaCode", StandInServer.str(recvInfo, "areaCode"));
        }
        for (String field : new String[]{"name", "avatar", "pushDevice"}) {
            if (req.param(field) != null) {
                me.addProperty(field, req.param(field));
            }
        }
        if (sex != null) {
            me.addProperty("sex", Integer.parseInt(sex));
        }
        if (introducer != null) {
            me.addProperty("introducerId", introducerId);
            me.addProperty("introducerNo", StandInServer.str(introducer, "promoterNo"));
            me.addProperty("introducer", StandInServer.str(introducer, "name"));
        }
        StandInServer.log("promoter " + StandInServer.str(me, "promoterId") + " updated: " + req.body.keySet());
        return me.deepCopy();
    }

    /**
     * GET /promoter/myQR [id, longitude, latitude]: the signed-in promoter's card (MyQrCode); its
     * data carries the building id when the request sends one.
     */
    private static JsonElement myQr(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject card = card(s.signedIn(req));
        String building = req.param("id");
        if (building != null && !building.isEmpty()) {
            card.addProperty("data", StandInServer.str(card, "data") + "@" + building);
        }
        return card;
    }

    /**
     * POST /system/report {promoterId, longitude, latitude}: adds the signed-in promoter's position to
     * the "locationReports" list; data 1.
     */
    private static JsonElement report(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        String promoterId = req.require("promoterId");
        if (!promoterId.equals(StandInServer.str(me, "promoterId"))) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "只能上报自己的位置 (promoterId " + promoterId + " is not the signed-in promoter)");
        }
        JsonObject report = new JsonObject();
        report.addProperty("cursor", String.valueOf(s.list("locationReports").size() + 1));
        report.addProperty("promoterId", promoterId);
        report.addProperty("longitude", req.require("longitude"));
        report.addProperty("latitude", req.require("latitude"));
        report.addProperty("time", String.valueOf(System.currentTimeMillis()));
        s.list("locationReports").add(report);
        return new JsonPrimitive(1);
    }

    /**
     * POST /system/scanPromoterQR {data}: the card (MyQrCode) of the promoter whose number a scanned
     * code carries, from the "promoters" list or the signed-in account; isBind tells whether that
     * promoter is already the signed-in one's introducer.
     */
    private static JsonElement scanPromoterQr(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        String data = req.require("data");
        String promoterNo = data.startsWith(QR_PREFIX) ? data.substring(QR_PREFIX.length()).split("@")[0] : null;
        JsonObject promoter = StandInServer.findBy(s.list("promoters"), "promoterNo", promoterNo);
        if (promoter == null && promoterNo != null && promoterNo.equals(StandInServer.str(me, "promoterNo"))) {
            promoter = me;
        }
        if (promoter == null) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "无效的推广员二维码 (no promoter card: " + data + ")");
        }
        JsonObject card = card(promoter);
        card.addProperty("isBind", StandInServer.str(promoter, "promoterId").equals(StandInServer.str(me, "introducerId")));
        return card;
    }

    /** A promoter's card: MyQrCode {promoterId, promoterNo, name, avatar, data}. */
    private static JsonObject card(JsonObject promoter) {
        JsonObject card = new JsonObject();
        for (String field : new String[]{"promoterId", "promoterNo", "name", "avatar"}) {
            card.addProperty(field, StandInServer.str(promoter, field));
        }
        card.addProperty("data", QR_PREFIX + StandInServer.str(promoter, "promoterNo"));
        return card;
    }
}
