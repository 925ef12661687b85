/*
 * The stand-in's endpoints behind the main screen's five tabs (MainActivity's fragments) and the
 * settings: banners, the team, the message summary, the introducer binding, WeChat unbinding, and
 * feedback. (The tabs' shops are ShopRoutes', the card scan ProfileRoutes', WeChat binding
 * IncomeRoutes'.) Every answer is computed from the data file and the request:
 * - banners are picked by the showType the tab sends;
 * - the team is the "juniors" whose introducerId is the signed-in promoter, and its summary adds up
 *   their figures;
 * - a message type has unread messages while one of its "messages" is not marked read;
 * - binding one of the "promoters" as introducer changes the account that /account/summary answers
 *   afterwards.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import server.StandInServer.ApiError;
import server.StandInServer.Request;

final class MainRoutes {

    private MainRoutes() {
    }

    static void register(StandInServer s) {
        s.get("/banner/list", req -> banners(s, req));
        s.get("/manage/summary", req -> teamSummary(s, req));
        s.get("/manage/juniorList", req -> StandInServer.page(team(s, s.signedIn(req)), req));
        s.get("/message/summary", req -> messageSummary(s, req));
        s.post("/promoter/bindIntroducer", req -> bindIntroducer(s, req));
        s.post("/promoter/unbindWechat", req -> unbindWechat(s, req));
        s.post("/promoter/feedback", req -> feedback(s, req));
    }

    /** GET /banner/list {showType}: List&lt;BannerData&gt;, the "banners" shown on that tab. */
    private static JsonElement banners(StandInServer s, Request req) throws ApiError {
        s.signedIn(req);
        String showType = req.require("showType");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("banners")) {
            if (showType.equals(StandInServer.str(e.getAsJsonObject(), "showType"))) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    /** The "juniors" whose introducer is the account, in the data file's order. */
    private static JsonArray team(StandInServer s, JsonObject account) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("juniors")) {
            if (StandInServer.str(account, "promoterId").equals(StandInServer.str(e.getAsJsonObject(), "introducerId"))) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * GET /manage/summary: ManageSummaryData {summary: {juniors, earning, orderNums, totalAmount,
     * repeatOrderPercent}} over the signed-in promoter's team; the repeat-order share is weighed by
     * each junior's orders.
     */
    private static JsonElement teamSummary(StandInServer s, Request req) throws ApiError {
        JsonArray team = team(s, s.signedIn(req));
        double earning = 0;
        double amount = 0;
        double orders = 0;
        double repeats = 0;
        for (JsonElement e : team) {
            JsonObject junior = e.getAsJsonObject();
            earning += number(StandInServer.str(junior, "earning"));
            amount += number(StandInServer.str(junior, "totalAmount"));
            double juniorOrders = number(StandInServer.str(junior, "orderNums"));
            orders += juniorOrders;
            repeats += juniorOrders * number(StandInServer.str(junior, "repeatOrderPercent"));
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("juniors", String.valueOf(team.size()));
        summary.addProperty("earning", String.format(Locale.ROOT, "%.2f", earning));
        summary.addProperty("orderNums", String.valueOf((long) orders));
        summary.addProperty("totalAmount", String.format(Locale.ROOT, "%.2f", amount));
        summary.addProperty("repeatOrderPercent", String.format(Locale.ROOT, "%.1f", orders == 0 ? 0 : repeats / orders));
        JsonObject data = new JsonObject();
        data.add("summary", summary);
        return data;
    }

    /**
     * GET /message/summary: List&lt;MessageSummaryData&gt; {type, hasUnread}, one per type of the
     * "messages", in the order the types first appear; a message without "read": true is unread.
     */
    private static JsonElement messageSummary(StandInServer s, Request req) throws ApiError {
        s.signedIn(req);
        Map<String, Boolean> unread = new LinkedHashMap<>();
        for (JsonElement e : s.list("messages")) {
            JsonObject message = e.getAsJsonObject();
            boolean read = "true".equals(StandInServer.str(message, "read"));
            unread.merge(StandInServer.str(message, "type"), !read, Boolean::logicalOr);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Boolean> entry : unread.entrySet()) {
            JsonObject type = new JsonObject();
            type.addProperty("type", entry.getKey());
            type.addProperty("hasUnread", entry.getValue());
            out.add(type);
        }
        return out;
    }

    /**
     * POST /promoter/bindIntroducer {introducerId}: makes that promoter of "promoters" the signed-in
     * promoter's introducer (introducer, introducerId, introducerNo); data 1. A promoter binds one
     * introducer only.
     */
    private static JsonElement bindIntroducer(StandInServer s, Request req) throws ApiError {
        JsonObject me = s.signedIn(req);
        JsonObject introducer = StandInServer.findBy(s.list("promoters"), "promoterId", req.require("introducerId"));
        if (introducer == null) {
            throw new ApiError(StandInServer.BAD_REQUEST, "没有这个推广员 (no promoter " + req.param("introducerId") + ")");
        }
        if (!empty(StandInServer.str(me, "introducerId"))) {
            throw new ApiError(StandInServer.BAD_REQUEST, "你已绑定过一级推广员 (an introducer is bound already)");
        }
        me.add("introducer", introducer.get("name").deepCopy());
        me.add("introducerId", introducer.get("promoterId").deepCopy());
        me.add("introducerNo", introducer.get("promoterNo").deepCopy());
        return new JsonPrimitive(1);
    }

    /** POST /promoter/unbindWechat: the signed-in account is bound to no WeChat; data 1. */
    private static JsonElement unbindWechat(StandInServer s, Request req) throws ApiError {
        JsonObject me = s.signedIn(req);
        me.addProperty("isBindWechat", false);
        me.addProperty("wechatNickname", "");
        return new JsonPrimitive(1);
    }

    /**
     * POST /promoter/feedback {type: production | system, comment, phone, images?}: keeps the
     * feedback, with the promoter and the time, in "feedbacks"; data 1.
     */
    private static JsonElement feedback(StandInServer s, Request req) throws ApiError {
        JsonObject me = s.signedIn(req);
        String type = req.require("type");
        if (!"production".equals(type) && !"system".equals(type)) {
            throw new ApiError(StandInServer.BAD_REQUEST, "反馈类型错误 (no feedback type " + type + ")");
        }
        JsonObject feedback = new JsonObject();
        feedback.add("promoterId", me.get("promoterId").deepCopy());
        feedback.addProperty("type", type);
        feedback.addProperty("comment", req.require("comment"));
        feedback.addProperty("phone", req.require("phone"));
        JsonElement images = req.body.get("images");
        feedback.add("images", images != null && images.isJsonArray() ? images.deepCopy() : new JsonArray());
        feedback.addProperty("time", String.valueOf(System.currentTimeMillis()));
        s.list("feedbacks").add(feedback);
        StandInServer.log("feedback (" + type + ") from " + StandInServer.str(me, "promoterId") + ": " + feedback);
        return new JsonPrimitive(1);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** A figure of the data file as a number; 0 when it is absent or empty. */
    private static double number(String text) {
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
