/*
 * The stand-in's endpoints behind the main screen's five tabs (MainActivity's fragments) and the
 * settings: banners, shops near a fix, the promoter's clients, the team, the message summary, the
 * introducer scan and binding, WeChat binding, and feedback. Every answer is computed from the data
 * file and the request:
 * - banners are picked by the showType the tab sends;
 * - nearby shops are those within NEARBY_METERS of the latitude/longitude sent, nearest first;
 * - clients are the "clients" of a promoter (the signed-in one unless promoterId is sent), matched by
 *   keyword and sorted by query[option]/query[sort] (query.option/query.sort are the same);
 * - the team is the "juniors" whose introducerId is the signed-in promoter, and its summary adds up
 *   their figures;
 * - a message type has unread messages while one of its "messages" is not marked read;
 * - a scanned card reads "TDD@<promoterNo>" and names one of the "promoters"; binding one as
 *   introducer changes the account that /account/summary answers afterwards;
 * - bindWechat's payload is RSA-encrypted with a key nobody here holds: the WeChat stand-in has one
 *   user, so whatever the code, it binds the data file's "wechatUser" and answers its nickname.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StandInServer.ApiError;
import server.StandInServer.Request;

final class MainRoutes {

    /** How far from the fix a shop still counts as nearby. */
    static final double NEARBY_METERS = 5000;
    /** The prefix of a promoter card's QR text. */
    static final String CARD_PREFIX = "TDD@";

    private MainRoutes() {
    }

    static void register(StandInServer s) {
        s.get("/banner/list", req -> banners(s, req));
        s.get("/shop/nearby", req -> nearby(s, req));
        s.get("/shopkeeper/list", req -> clients(s, req));
        s.get("/manage/summary", req -> teamSummary(s, req));
        s.get("/manage/juniorList", req -> StandInServer.page(team(s, s.signedIn(req)), req));
        s.get("/message/summary", req -> messageSummary(s, req));
        s.post("/system/scanPromoterQR", req -> scanCard(s, req));
        s.post("/promoter/bindIntroducer", req -> bindIntroducer(s, req));
        s.post("/promoter/bindWechat", req -> bindWechat(s, req));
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

    /**
     * GET /shop/nearby {latitude, longitude, cursor, pageSize}: List&lt;NearByShopData&gt;, the
     * "nearbyShops" within NEARBY_METERS of the point, nearest first, paged.
     */
    private static JsonElement nearby(StandInServer s, Request req) throws ApiError {
        s.signedIn(req);
        double lat = coordinate(req, "latitude");
        double lng = coordinate(req, "longitude");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : s.list("nearbyShops")) {
            if (distance(e.getAsJsonObject(), lat, lng) <= NEARBY_METERS) {
                shops.add(e.getAsJsonObject());
            }
        }
        shops.sort(Comparator.comparingDouble(shop -> distance(shop, lat, lng)));
        return StandInServer.page(array(shops), req);
    }

    /**
     * GET /shopkeeper/list [query[option], query[sort], keyword, promoterId, latitude, longitude,
     * cursor, pageSize]: ClientData {total, list}. The "clients" of promoterId (default the signed-in
     * promoter) whose name, shopkeeper, phone or address holds the keyword, sorted by the option
     * (distance from latitude/longitude, totalAmount, orderNums, lastOrderTime, joinTime; "all" keeps
     * the data file's order) ascending when sort is 1, else descending; total counts them all.
     */
    private static JsonElement clients(StandInServer s, Request req) throws ApiError {
        JsonObject me = s.signedIn(req);
        String promoterId = empty(req.param("promoterId")) ? StandInServer.str(me, "promoterId") : req.param("promoterId");
        String keyword = req.param("keyword");
        List<JsonObject> clients = new ArrayList<>();
        for (JsonElement e : s.list("clients")) {
            JsonObject client = e.getAsJsonObject();
            if (promoterId.equals(StandInServer.str(client, "promoterId")) && (empty(keyword)
                    || holds(client, keyword, "name", "shopkeeperName", "shopkeeperPhone", "address"))) {
                clients.add(client);
            }
        }
        String option = first(req.param("query[option]"), req.param("query.option"), "all");
        String sort = first(req.param("query[sort]"), req.param("query.sort"), "-1");
        Comparator<JsonObject> order;
        if ("distance".equals(option)) {
            double lat = coordinate(req, "latitude");
            double lng = coordinate(req, "longitude");
            order = Comparator.comparingDouble(client -> distance(client, lat, lng));
        } else if (!"all".equals(option)) {
            order = Comparator.comparingDouble(client -> number(StandInServer.str(client, option)));
        } else {
            order = null;
        }
        if (order != null) {
            clients.sort("1".equals(sort) ? order : order.reversed());
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", String.valueOf(clients.size()));
        data.add("list", StandInServer.page(array(clients), req));
        return data;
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
     * POST /system/scanPromoterQR {data}: MyQrCode {data, promoterId, promoterNo, name, avatar,
     * isBind} of the promoter of "promoters" whose card the scanned text is; isBind tells whether it
     * is the signed-in promoter's introducer already.
     */
    private static JsonElement scanCard(StandInServer s, Request req) throws ApiError {
        JsonObject me = s.signedIn(req);
        String text = req.require("data");
        JsonObject promoter = text.startsWith(CARD_PREFIX)
                ? StandInServer.findBy(s.list("promoters"), "promoterNo", text.substring(CARD_PREFIX.length())) : null;
        if (promoter == null) {
            throw new ApiError(StandInServer.BAD_REQUEST, "无效的推广员名片 (no promoter card " + text + ")");
        }
        JsonObject card = new JsonObject();
        card.addProperty("data", text);
        for (String field : new String[]{"promoterId", "promoterNo", "name", "avatar"}) {
            card.add(field, promoter.get(field).deepCopy());
        }
        card.addProperty("isBind", StandInServer.str(promoter, "promoterId").equals(StandInServer.str(me, "introducerId")));
        return card;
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

    /** POST /promoter/bindWechat {data}: binds the signed-in account to "wechatUser"; data its nickname. */
    private static JsonElement bindWechat(StandInServer s, Request req) throws ApiError {
        JsonObject me = s.signedIn(req);
        req.require("data");
        String nickname = StandInServer.str(s.object("wechatUser"), "nickname");
        me.addProperty("isBindWechat", true);
        me.addProperty("wechatNickname", nickname);
        return new JsonPrimitive(nickname);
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

    /** Great-circle distance in metres from the record's latitude/longitude to the point. */
    private static double distance(JsonObject record, double lat, double lng) {
        double lat1 = Math.toRadians(number(StandInServer.str(record, "latitude")));
        double lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(lng - number(StandInServer.str(record, "longitude")));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A figure of the data file as a number; 0 when it is absent or empty. */
    private static double number(String text) {
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    /** The request's coordinate of that name; ApiError 400 when it is missing or no number. */
    private static double coordinate(Request req, String name) throws ApiError {
        try {
            return Double.parseDouble(req.require(name));
        } catch (NumberFormatException e) {
            throw new ApiError(StandInServer.BAD_REQUEST, "参数 " + name + " 不是数字 (" + name + " is no number)");
        }
    }

    private static boolean holds(JsonObject record, String keyword, String... fields) {
        for (String field : fields) {
            String value = StandInServer.str(record, field);
            if (value != null && value.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static String first(String a, String b, String otherwise) {
        return !empty(a) ? a : !empty(b) ? b : otherwise;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static JsonArray array(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject record : records) {
            out.add(record);
        }
        return out;
    }
}
