/*
 * The stand-in backend's endpoints for shops (see StandInServer): the promoter's clients, shops
 * near a point, a shop's detail, stock and photos, its tags, coupons handed out in a shop and the
 * check-in at a shop. Every shop is one record of the data file's "shopkeepers" list; a shop whose
 * promoterId is empty is not developed yet. A POST changes the record (or the coupon, or the
 * account's score), so the following GET shows the change. The stand-in has no image host: a
 * shop's qr names a PNG beside the data file (stubs/server/qr/), by a path the app's image loader
 * opens from the project folder.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ShopRoutes {

    /** How far from the fix a shop still counts as nearby. */
    static final double NEARBY_METERS = 5000;

    private ShopRoutes() {
    }

    static void register(StandInServer s) {
        s.get("/shopkeeper/list", req -> clients(s, req));
        s.get("/shop/nearby", req -> nearby(s, req));
        s.get("/shopkeeper/info", req -> info(s, req));
        s.get("/system/getTagConfig", req -> {
            s.signedIn(req);
            return s.list("tagConfig").deepCopy();
        });
        s.post("/shopkeeper/saveTags", req -> saveTags(s, req));
        s.post("/shopkeeper/savePhotos", req -> savePhotos(s, req));
        s.get("/system/getTicketConfig", req -> {
            s.signedIn(req);
            return s.list("ticketConfig").deepCopy();
        });
        s.post("/system/giveTicketAway", req -> giveTicketAway(s, req));
        s.post("/shop/sign", req -> sign(s, req));
    }

    /**
     * GET /shopkeeper/list [query[option], query[sort], keyword, promoterId, cursor, pageSize]:
     * ClientData {total, list}. The shops of promoterId (default the signed-in promoter) whose name,
     * shopkeeper, phone or address holds the keyword; sorted by the option (orderNums,
     * lastOrderTime, joinTime, totalAmount, or distance from latitude/longitude) in the direction of
     * sort (1 ascending, else descending), "all" keeping the data file's order; then paged.
     * query.option/query.sort (as SecondaryClientsDetailsActivity sends them) are the same.
     */
    private static JsonElement clients(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        String promoterId = empty(req.param("promoterId")) ? StandInServer.str(me, "promoterId") : req.param("promoterId");
        String keyword = req.param("keyword");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : s.list("shopkeepers")) {
            JsonObject shop = e.getAsJsonObject();
            if (promoterId.equals(StandInServer.str(shop, "promoterId"))
                    && (empty(keyword) || matches(shop, keyword))) {
                shops.add(shop);
            }
        }
        String option = empty(req.param("query[option]")) ? req.param("query.option") : req.param("query[option]");
        String sort = empty(req.param("query[sort]")) ? req.param("query.sort") : req.param("query[sort]");
        Comparator<JsonObject> order = null;
        if ("distance".equals(option)) {
            final double lat = number(req.param("latitude"));
            final double lng = number(req.param("longitude"));
            order = Comparator.comparingDouble(shop -> distance(shop, lat, lng));
        } else if ("orderNums".equals(option) || "lastOrderTime".equals(option) || "joinTime".equals(option)
                || "totalAmount".equals(option)) {
            order = Comparator.comparingDouble(shop -> number(StandInServer.str(shop, option)));
        }
        if (order != null) {
            shops.sort("1".equals(sort) ? order : order.reversed());
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : StandInServer.page(array(shops), req)) {
            list.add(clientRow(e.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", String.valueOf(shops.size()));
        data.add("list", list);
        return data;
    }

    /**
     * GET /shop/nearby {latitude, longitude, cursor, pageSize}: List&lt;NearByShopData&gt;, the shops
     * within NEARBY_METERS of the point, nearest first, explored 1 when developed, its phones as an
     * array.
     */
    private static JsonElement nearby(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        final double lat = number(req.require("latitude"));
        final double lng = number(req.require("longitude"));
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : s.list("shopkeepers")) {
            if (distance(e.getAsJsonObject(), lat, lng) <= NEARBY_METERS) {
                shops.add(e.getAsJsonObject());
            }
        }
        shops.sort(Comparator.comparingDouble(shop -> distance(shop, lat, lng)));
        JsonArray out = new JsonArray();
        for (JsonElement e : StandInServer.page(array(shops), req)) {
            JsonObject shop = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String field : new String[]{"cursor", "shopName", "shopkeeperName", "address", "latitude", "longitude"}) {
                row.add(field, shop.get(field));
            }
            row.add("image", shop.get("avatar"));
            row.addProperty("explored", empty(StandInServer.str(shop, "promoterId")) ? 0 : 1);
            row.add("phone", phones(shop));
            out.add(row);
        }
        return out;
    }

    /**
     * GET /shopkeeper/info {shopkeeperId}: NearByShopDetailsData, the shop's record with its
     * promoter, its tags by name ({"promoter": [...]}) and its stock count.
     */
    private static JsonElement info(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonObject shop = shop(s, req);
        JsonObject data = shop.deepCopy();
        data.remove("tagIds");
        JsonObject promoter = promoter(s, StandInServer.str(shop, "promoterId"));
        data.addProperty("promoter", promoter == null ? "" : StandInServer.str(promoter, "name"));
        data.addProperty("promoterNo", promoter == null ? "" : StandInServer.str(promoter, "promoterNo"));
        JsonArray names = new JsonArray();
        for (JsonElement id : shop.getAsJsonArray("tagIds")) {
            JsonObject tag = StandInServer.findBy(s.list("tagConfig"), "id", id.getAsString());
            if (tag != null) {
                names.add(tag.get("name"));
            }
        }
        JsonObject tags = new JsonObject();
        tags.add("promoter", names);
        data.add("tags", tags);
        long stocks = 0;
        for (JsonElement e : s.list("stock")) {
            if (StandInServer.str(shop, "shopkeeperId").equals(StandInServer.str(e.getAsJsonObject(), "shopkeeperId"))) {
                stocks += (long) number(StandInServer.str(e.getAsJsonObject(), "num"));
            }
        }
        data.addProperty("stocks", String.valueOf(stocks));
        return data;
    }

    /** POST /shopkeeper/saveTags {shopkeeperId, tagIds}: the shop's tags become these; data 1. */
    private static JsonElement saveTags(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonObject shop = shop(s, req);
        JsonElement ids = req.body.get("tagIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "最少选择一个标签 (no tagIds)");
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            if (StandInServer.findBy(s.list("tagConfig"), "id", id.getAsString()) == null) {
                throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "没有这个标签 (no tag " + id.getAsString() + ")");
            }
        }
        shop.add("tagIds", ids.deepCopy());
        return new JsonPrimitive(1);
    }

    /**
     * POST /shopkeeper/savePhotos {shopkeeperId, businessLicensePhoto?, storefrontPhotos?, skuId?,
     * displayPhotos?}: each photo field sent replaces the shop's; display photos are kept per SKU.
     * Data 1.
     */
    private static JsonElement savePhotos(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonObject shop = shop(s, req);
        if (req.body.has("businessLicensePhoto")) {
            shop.add("businessLicensePhoto", req.body.get("businessLicensePhoto").deepCopy());
        }
        if (req.body.has("storefrontPhotos")) {
            shop.add("storefrontPhotos", req.body.get("storefrontPhotos").deepCopy());
        }
        if (req.body.has("displayPhotos")) {
            String skuId = req.require("skuId");
            JsonArray groups = shop.getAsJsonArray("displayPhotos");
            JsonObject group = StandInServer.findBy(groups, "skuId", skuId);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("skuId", skuId);
                groups.add(group);
            }
            group.add("photos", req.body.get("displayPhotos").deepCopy());
        }
        StandInServer.log("saved photos of shop " + StandInServer.str(shop, "shopkeeperId") + ": " + req.body);
        return new JsonPrimitive(1);
    }

    /**
     * POST /system/giveTicketAway {shopkeeperId, ticketId}: hands one coupon of a selling ticket to the
     * shop; its stock goes down, and at 0 its status becomes "soldOut". Data 1.
     */
    private static JsonElement giveTicketAway(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonObject shop = shop(s, req);
        JsonObject ticket = StandInServer.findBy(s.list("ticketConfig"), "id", req.require("ticketId"));
        if (ticket == null || !"selling".equals(StandInServer.str(ticket, "status"))) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "该优惠券不可派发 (ticket " + req.param("ticketId") + " is not selling)");
        }
        int stock = ticket.get("stock").getAsInt() - 1;
        ticket.addProperty("stock", stock);
        if (stock == 0) {
            ticket.addProperty("status", "soldOut");
        }
        StandInServer.log("gave ticket " + StandInServer.str(ticket, "id") + " to shop " + StandInServer.str(shop, "shopkeeperId"));
        return new JsonPrimitive(1);
    }

    /**
     * POST /shop/sign {shopkeeperId, latitude, longitude}: a check-in at the shop, allowed within
     * shopSign.radius metres of it; adds shopSign.points to the account's score, records the check-in
     * in "shopSigns" and answers the points as a string.
     */
    private static JsonElement sign(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        JsonObject shop = shop(s, req);
        JsonObject rule = s.object("shopSign");
        double lat = number(req.require("latitude"));
        double lng = number(req.require("longitude"));
        long metres = Math.round(distance(shop, lat, lng));
        if (metres > rule.get("radius").getAsInt()) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST,
                    "距离店铺" + metres + "米，请在" + rule.get("radius").getAsInt() + "米内签到");
        }
        int points = rule.get("points").getAsInt();
        me.addProperty("score", String.valueOf((long) number(StandInServer.str(me, "score")) + points));
        JsonObject record = new JsonObject();
        record.addProperty("shopkeeperId", StandInServer.str(shop, "shopkeeperId"));
        record.addProperty("promoterId", StandInServer.str(me, "promoterId"));
        record.addProperty("time", String.valueOf(System.currentTimeMillis()));
        record.addProperty("distance", metres);
        s.list("shopSigns").add(record);
        return new JsonPrimitive(String.valueOf(points));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The shop named by the request's shopkeeperId; ApiError 400 when there is none. */
    private static JsonObject shop(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        String id = req.require("shopkeeperId");
        JsonObject shop = StandInServer.findBy(s.list("shopkeepers"), "shopkeeperId", id);
        if (shop == null) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "没有这个店铺 (no shop " + id + ")");
        }
        return shop;
    }

    /** The account or junior with this promoterId, or null. */
    private static JsonObject promoter(StandInServer s, String promoterId) throws StandInServer.ApiError {
        JsonObject account = s.object("account");
        if (promoterId != null && promoterId.equals(StandInServer.str(account, "promoterId"))) {
            return account;
        }
        return StandInServer.findBy(s.list("juniors"), "promoterId", promoterId);
    }

    /** The shop as a client row (ClientBody). */
    private static JsonObject clientRow(JsonObject shop) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"cursor", "shopkeeperId", "shopkeeperName", "address", "latitude", "longitude",
                "totalAmount", "orderNums", "joinTime", "lastOrderTime"}) {
            row.add(field, shop.get(field));
        }
        row.add("name", shop.get("shopName"));
        row.add("image", shop.get("avatar"));
        row.add("shopkeeperPhone", shop.get("phone"));
        return row;
    }

    private static boolean matches(JsonObject shop, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String field : new String[]{"shopName", "shopkeeperName", "phone", "address"}) {
            String value = StandInServer.str(shop, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** The shop's ';'-separated phones as an array. */
    private static JsonArray phones(JsonObject shop) {
        JsonArray out = new JsonArray();
        String phone = StandInServer.str(shop, "phone");
        if (!empty(phone)) {
            for (String each : phone.split(";")) {
                out.add(each);
            }
        }
        return out;
    }

    /** Great-circle distance in metres from the point to the shop. */
    private static double distance(JsonObject shop, double lat, double lng) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(shop.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(shop.get("longitude").getAsDouble() - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    /** A decimal string as a number; absent or not a number gives 0. */
    private static double number(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JsonArray array(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject record : records) {
            out.add(record);
        }
        return out;
    }
}
