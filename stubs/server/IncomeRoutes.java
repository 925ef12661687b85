/*
 * The stand-in backend's endpoints for money, score and red packages (see StandInServer): the cash
 * flow of the promoter and of the promoters below it, the score flow, binding WeChat for payouts,
 * withdrawing, urging a junior and robbing the shopkeepers of a red-package activity.
 *
 * Every cash-flow row is one record of the data file's "cashflow" list: promoterId says whose it
 * is, flow is "commission" (income) or "withdraw" (a payout); a junior's commission row also
 * carries introducerAmount, the part its introducer (the signed-in promoter) earned from it.
 *
 * Withdraw is a payment, and like sign-in its payload arrives RSA-encrypted ({"data":
 * "<ciphertext>"}) with a key whose private half nobody has. This server is the plain stand-in a
 * payment service gets: it does not decrypt, so it cannot read the amount, and it pays out the
 * whole balance of the data file's "summary" to the bound WeChat, whatever the ciphertext says. The
 * answer is the new balance ("0.00") and the payout becomes the first (newest) row. bindWechat is
 * encrypted too; whatever the WeChat code, it binds the data file's "wechatUser" and answers its
 * nickname.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.ZonedDateTime;

final class IncomeRoutes {

    /** The red-package activity has ended. */
    static final String ACTIVITY_ENDED = "600001";
    /** The shopkeeper was already robbed by the signed-in promoter. */
    static final String ROBBED_BY_ME = "600002";
    /** The shopkeeper was already robbed by another promoter. */
    static final String ROBBED_BY_OTHER = "600003";
    /** No such activity, or no red package of that shopkeeper in it. */
    static final String NO_ACTIVITY = "600004";

    private IncomeRoutes() {
    }

    static void register(StandInServer s) {
        s.post("/account/cashflow", req -> cashflow(s, req));
        s.post("/manage/juniorCashflow", req -> juniorCashflow(s, req));
        s.get("/account/bringsAmontList", req -> bringsAmountList(s, req));
        s.post("/promoter/bindWechat", req -> bindWechat(s, req));
        s.post("/account/withdraw", req -> withdraw(s, req));
        s.get("/member/scoreflow", req -> {
            JsonObject me = s.signedIn(req);
            return StandInServer.page(ownedBy(s.list("scoreflow"), StandInServer.str(me, "promoterId")), req);
        });
        s.post("/manage/urge", req -> urge(s, req));
        s.get("/activity/redPackageList", req -> {
            s.signedIn(req);
            String activityId = activity(s, req.param("activityId"));
            JsonArray packages = new JsonArray();
            for (JsonElement e : s.list("redPackages")) {
                if (activityId.equals(StandInServer.str(e.getAsJsonObject(), "activityId"))) {
                    packages.add(e);
                }
            }
            return StandInServer.page(packages, req);
        });
        s.post("/activity/robShopkeeper", req -> robShopkeeper(s, req));
    }

    /**
     * POST /account/cashflow {type, promoterId?, shopkeeperId?, query{option?, startTime?, endTime?},
     * cursor?, pageSize}: CashFlowData {totalAmount, totalOrderAmount, promoterName, list}. The rows of
     * flow type (commission or withdraw) of promoterId (the signed-in promoter, or one of its
     * juniors), of the shopkeeper when one is named, in the query's time range; the totals are over
     * all of them, the list is one page.
     */
    private static JsonElement cashflow(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject owner = ownerOrJunior(s, req.param("promoterId"), s.signedIn(req));
        String flow = req.require("type");
        String shopkeeperId = req.param("shopkeeperId");
        JsonArray rows = new JsonArray();
        for (JsonElement e : inRange(ownedBy(s.list("cashflow"), StandInServer.str(owner, "promoterId")), req)) {
            JsonObject row = e.getAsJsonObject();
            if (flow.equals(StandInServer.str(row, "flow"))
                    && (empty(shopkeeperId) || shopkeeperId.equals(StandInServer.str(row, "shopkeeperId")))) {
                rows.add(row);
            }
        }
        JsonObject data = totals(rows, req);
        data.addProperty("promoterName", StandInServer.str(owner, "name"));
        return data;
    }

    /**
     * POST /manage/juniorCashflow {type, query, cursor?, pageSize}: CashFlowData {totalAmount,
     * introducerTotalAmount, totalOrderAmount, list}: the commission rows of all the juniors in the
     * query's time range; introducerTotalAmount is what they earned the signed-in promoter.
     */
    private static JsonElement juniorCashflow(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonArray rows = new JsonArray();
        for (JsonElement e : inRange(s.list("cashflow"), req)) {
            JsonObject row = e.getAsJsonObject();
            if ("commission".equals(StandInServer.str(row, "flow"))
                    && StandInServer.findBy(s.list("juniors"), "promoterId", StandInServer.str(row, "promoterId")) != null) {
                rows.add(row);
            }
        }
        JsonObject data = totals(rows, req);
        data.addProperty("introducerTotalAmount", sum(rows, "introducerAmount"));
        return data;
    }

    /**
     * GET /account/bringsAmontList promoterId [cursor, pageSize]: CashFlowData {bringsAmount,
     * totalAmount, promoterName, list}: the junior's commission rows, each with the amount it brought
     * the signed-in promoter; bringsAmount sums those, totalAmount the junior's own commission.
     */
    private static JsonElement bringsAmountList(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        JsonObject junior = ownerOrJunior(s, req.require("promoterId"), me);
        if (junior == me) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "只能查看下级推广员 (not a junior: " + req.param("promoterId") + ")");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : ownedBy(s.list("cashflow"), StandInServer.str(junior, "promoterId"))) {
            if ("commission".equals(StandInServer.str(e.getAsJsonObject(), "flow"))) {
                rows.add(e);
            }
        }
        JsonObject data = totals(rows, req);
        data.addProperty("bringsAmount", sum(rows, "introducerAmount"));
        data.addProperty("promoterName", StandInServer.str(junior, "name"));
        for (JsonElement e : data.getAsJsonArray("list")) {
            e.getAsJsonObject().add("amount", e.getAsJsonObject().get("introducerAmount"));
        }
        return data;
    }

    /** POST /promoter/bindWechat {data}: binds the data file's "wechatUser" to the account; its nickname. */
    private static JsonElement bindWechat(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        req.require("data");
        String nickname = StandInServer.str(s.object("wechatUser"), "nickname");
        me.addProperty("isBindWechat", true);
        me.addProperty("wechatNickname", nickname);
        StandInServer.log("bound WeChat \"" + nickname + "\" to promoter " + StandInServer.str(me, "promoterId"));
        return new JsonPrimitive(nickname);
    }

    /**
     * POST /account/withdraw {data}: pays the whole balance out (see the top comment); the new
     * balance. Needs a bound WeChat and a balance of at least 1.
     */
    private static JsonElement withdraw(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        req.require("data");
        if (!me.has("isBindWechat") || !me.get("isBindWechat").getAsBoolean()) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "请先绑定微信 (WeChat not bound)");
        }
        JsonObject summary = s.object("summary");
        BigDecimal balance = new BigDecimal(StandInServer.str(summary, "balance"));
        if (balance.compareTo(BigDecimal.ONE) < 0) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "余额不足 (balance " + balance + " is below 1)");
        }
        JsonObject row = new JsonObject();
        row.addProperty("promoterId", StandInServer.str(me, "promoterId"));
        row.addProperty("flow", "withdraw");
        row.addProperty("type", -1);
        row.addProperty("remark", "提现到微信");
        row.addProperty("amount", balance.setScale(2).toPlainString());
        row.addProperty("time", String.valueOf(System.currentTimeMillis()));
        row.addProperty("cursor", "cf-" + s.newToken());
        JsonArray rows = s.list("cashflow");
        rows.add(row);
        for (int i = rows.size() - 1; i > 0; i--) {
            rows.set(i, rows.get(i - 1));
        }
        rows.set(0, row);
        summary.addProperty("balance", "0.00");
        StandInServer.log("paid out " + balance + " to WeChat \"" + StandInServer.str(me, "wechatNickname") + "\"");
        return new JsonPrimitive("0.00");
    }

    /** POST /manage/urge {promoterId}: reminds a junior to order, once (its canUrge turns false); data 1. */
    private static JsonElement urge(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject junior = ownerOrJunior(s, req.require("promoterId"), s.signedIn(req));
        if (!junior.has("canUrge") || !junior.get("canUrge").getAsBoolean()) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "已经提醒过TA了 (already urged)");
        }
        junior.addProperty("canUrge", false);
        StandInServer.log("urged promoter " + StandInServer.str(junior, "promoterId") + " to order");
        return new JsonPrimitive(1);
    }

    /**
     * POST /activity/robShopkeeper {shopkeeperId, activityId}: the signed-in promoter takes the
     * shopkeeper: every red package of that shopkeeper in the activity turns to status 2 with the
     * promoter as robPromoterId; data 1. 600001 when the activity has ended, 600004 when it or the
     * shopkeeper's red package is missing, 600002/600003 when the shopkeeper was robbed already by
     * this promoter/another one.
     */
    private static JsonElement robShopkeeper(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        String me = StandInServer.str(s.signedIn(req), "promoterId");
        String activityId = activity(s, req.param("activityId"));
        String shopkeeperId = req.param("shopkeeperId");
        JsonArray packages = new JsonArray();
        for (JsonElement e : s.list("redPackages")) {
            JsonObject rp = e.getAsJsonObject();
            if (activityId.equals(StandInServer.str(rp, "activityId")) && shopkeeperId != null
                    && shopkeeperId.equals(StandInServer.str(rp, "shopkeeperId"))) {
                String robber = StandInServer.str(rp, "robPromoterId");
                if (me.equals(robber)) {
                    throw new StandInServer.ApiError(ROBBED_BY_ME, "你已经抢过该用户了 (robbed by you already)");
                } else if (!empty(robber)) {
                    throw new StandInServer.ApiError(ROBBED_BY_OTHER, "该用户已被其他推广员抢单 (robbed by " + robber + ")");
                }
                packages.add(rp);
            }
        }
        if (packages.size() == 0) {
            throw new StandInServer.ApiError(NO_ACTIVITY, "该用户没有领取这个活动的红包 (no red package of " + shopkeeperId + ")");
        }
        for (JsonElement e : packages) {
            e.getAsJsonObject().addProperty("status", 2);
            e.getAsJsonObject().addProperty("robPromoterId", me);
        }
        StandInServer.log("promoter " + me + " robbed shopkeeper " + shopkeeperId);
        return new JsonPrimitive(1);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The activity's id; 600004 when the data file's "redPackageActivities" has none such, 600001 when it ended. */
    private static String activity(StandInServer s, String activityId) throws StandInServer.ApiError {
        JsonObject activity = StandInServer.findBy(s.list("redPackageActivities"), "activityId", activityId);
        if (activity == null) {
            throw new StandInServer.ApiError(NO_ACTIVITY, "活动不存在 (no activity \"" + activityId + "\")");
        }
        if (activity.has("ended") && activity.get("ended").getAsBoolean()) {
            throw new StandInServer.ApiError(ACTIVITY_ENDED, "活动已结束 (activity " + activityId + " has ended)");
        }
        return activityId;
    }

    /** The signed-in account when promoterId is empty or its own, else the junior; 400 for anyone else. */
    private static JsonObject ownerOrJunior(StandInServer s, String promoterId, JsonObject me) throws StandInServer.ApiError {
        if (empty(promoterId) || promoterId.equals(StandInServer.str(me, "promoterId"))) {
            return me;
        }
        JsonObject junior = StandInServer.findBy(s.list("juniors"), "promoterId", promoterId);
        if (junior == null) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "没有这个下级推广员 (no junior with promoterId " + promoterId + ")");
        }
        return junior;
    }

    private static JsonArray ownedBy(JsonArray records, String promoterId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            if (promoterId.equals(StandInServer.str(e.getAsJsonObject(), "promoterId"))) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * The rows whose time lies in the body's query: option oneWeek, threeMonths or sixMonths counts
     * back from now ("all" or none: no limit); startTime and endTime (ms) bound it on either side.
     */
    private static JsonArray inRange(JsonArray rows, StandInServer.Request req) {
        JsonObject query = req.body.has("query") && req.body.get("query").isJsonObject()
                ? req.body.getAsJsonObject("query") : new JsonObject();
        long from = query.has("startTime") ? query.get("startTime").getAsLong() : Long.MIN_VALUE;
        long to = query.has("endTime") ? query.get("endTime").getAsLong() : Long.MAX_VALUE;
        String option = query.has("option") ? query.get("option").getAsString() : "";
        ZonedDateTime now = ZonedDateTime.now();
        if ("oneWeek".equals(option)) {
            from = Math.max(from, now.minusWeeks(1).toInstant().toEpochMilli());
        } else if ("threeMonths".equals(option)) {
            from = Math.max(from, now.minusMonths(3).toInstant().toEpochMilli());
        } else if ("sixMonths".equals(option)) {
            from = Math.max(from, now.minusMonths(6).toInstant().toEpochMilli());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            long time = Long.parseLong(StandInServer.str(e.getAsJsonObject(), "time"));
            if (time >= from && time <= to) {
                out.add(e);
            }
        }
        return out;
    }

    /** {totalAmount, totalOrderAmount} over all the rows, and one page of them as list. */
    private static JsonObject totals(JsonArray rows, StandInServer.Request req) {
        JsonObject data = new JsonObject();
        data.addProperty("totalAmount", sum(rows, "amount"));
        data.addProperty("totalOrderAmount", sum(rows, "orderAmount"));
        data.add("list", StandInServer.page(rows, req));
        return data;
    }

    /** The sum of a money field over the rows (missing counts 0), with two decimals. */
    private static String sum(JsonArray rows, String field) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : rows) {
            String value = StandInServer.str(e.getAsJsonObject(), field);
            if (!empty(value)) {
                total = total.add(new BigDecimal(value));
            }
        }
        return total.setScale(2).toPlainString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
