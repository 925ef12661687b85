/*
 * The stand-in's stock endpoints: the sales platforms, the stock of the signed-in promoter and of a shop,
 * a stock's flow, and distribution, which moves stock from the promoter to a junior promoter (deliver) or
 * to a shop awaiting it (develop) and writes the flow. Data: "platforms", "stock" (each record owned by a
 * "promoterId" or a "shopkeeperId"), "stockFlows" (the promoter's, newest first) and "developOrders" (what
 * shops await from the promoter; stockNum is computed from the promoter's stock).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class StockRoutes {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private StockRoutes() {
    }

    static void register(StandInServer s) {
        s.post("/platform/list", req -> platforms(s, req));
        s.get("/stock/stockList", req -> stockList(s, req, "promoterId", me(s, req), false));
        s.get("/stock/deliverList", req -> {
            req.require("promoterId");
            return stockList(s, req, "promoterId", me(s, req), true);
        });
        s.get("/shopkeeper/stockList", req -> stockList(s, req, "shopkeeperId", req.require("shopkeeperId"), false));
        s.get("/stock/stockflow", req -> stockFlow(s, req));
        s.get("/stock/developList", req -> developList(s, req));
        s.post("/stock/deliver", req -> distribute(s, req, null));
        s.post("/stock/develop", req -> distribute(s, req, pendingDevelop(s, req)));
    }

    private static String me(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        return StandInServer.str(s.signedIn(req), "promoterId");
    }

    /** POST /platform/list: PlatfromData {total, rows[{platformId, name}]}. */
    private static JsonElement platforms(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonObject data = new JsonObject();
        data.addProperty("total", s.list("platforms").size());
        data.add("rows", s.list("platforms").deepCopy());
        return data;
    }

    /** The stock record of that owner and sku, or null. */
    private static JsonObject stockOf(StandInServer s, String ownerField, String owner, String skuId) {
        for (JsonElement e : s.list("stock")) {
            JsonObject record = e.getAsJsonObject();
            if (owner != null && owner.equals(StandInServer.str(record, ownerField)) && skuId.equals(StandInServer.str(record, "skuId"))) {
                return record;
            }
        }
        return null;
    }

    /**
     * GET /stock/stockList [platformId, cursor, pageSize] (the signed-in promoter's), /shopkeeper/stockList
     * [shopkeeperId, platformId?, ...] (a shop's) and /stock/deliverList [promoterId, platformId, ...] (the
     * signed-in promoter's stock that may be delivered to a junior): one page of List<StockData>.
     */
    private static JsonElement stockList(StandInServer s, StandInServer.Request req, String ownerField, String owner,
            boolean deliverable) throws StandInServer.ApiError {
        s.signedIn(req);
        String platformId = req.param("platformId");
        JsonArray records = new JsonArray();
        for (JsonElement e : s.list("stock")) {
            JsonObject record = e.getAsJsonObject();
            if (owner.equals(StandInServer.str(record, ownerField))
                    && (platformId == null || platformId.isEmpty() || platformId.equals(StandInServer.str(record, "platformId")))
                    && (!deliverable || record.get("canDeliver").getAsBoolean())) {
                records.add(record);
            }
        }
        JsonArray page = StandInServer.page(records, req);
        JsonObject shop = StandInServer.findBy(s.list("shopkeepers"), "shopkeeperId", owner);
        for (JsonElement e : shop == null ? new JsonArray() : page) {
            // A shop's rows carry the last display photo saved for their sku (UploadProductPhotoActivity).
            JsonObject display = StandInServer.findBy(shop.getAsJsonArray("displayPhotos"), "skuId",
                    StandInServer.str(e.getAsJsonObject(), "skuId"));
            JsonArray photos = display == null ? new JsonArray() : display.getAsJsonArray("photos");
            e.getAsJsonObject().addProperty("lastDisplayPhoto", photos.size() == 0 ? "" : photos.get(photos.size() - 1).getAsString());
        }
        return page;
    }

    /** GET /stock/stockflow [skuId, cursor, pageSize]: one page of the signed-in promoter's flow of that sku. */
    private static JsonElement stockFlow(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        String me = me(s, req);
        String skuId = req.require("skuId");
        JsonArray flows = new JsonArray();
        for (JsonElement e : s.list("stockFlows")) {
            JsonObject flow = e.getAsJsonObject();
            if (me.equals(StandInServer.str(flow, "promoterId")) && skuId.equals(StandInServer.str(flow, "skuId"))) {
                flows.add(flow);
            }
        }
        return StandInServer.page(flows, req);
    }

    /**
     * GET /stock/developList [shopkeeperId?, cursor, pageSize]: one page of what the shop (every shop without
     * shopkeeperId) awaits from the signed-in promoter, as MsgBody with createTime and stockNum.
     */
    private static JsonElement developList(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        String me = me(s, req);
        String shopkeeperId = req.param("shopkeeperId");
        long now = System.currentTimeMillis();
        JsonArray items = new JsonArray();
        for (JsonElement e : s.list("developOrders")) {
            JsonObject item = e.getAsJsonObject();
            if (me.equals(StandInServer.str(item, "promoterId"))
                    && (shopkeeperId == null || shopkeeperId.isEmpty() || shopkeeperId.equals(StandInServer.str(item, "shopkeeperId")))) {
                JsonObject copy = item.deepCopy();
                copy.addProperty("createTime", String.valueOf(now - item.get("daysAgo").getAsLong() * DAY));
                JsonObject mine = stockOf(s, "promoterId", me, StandInServer.str(item, "skuId"));
                copy.addProperty("stockNum", mine == null ? "0" : StandInServer.str(mine, "num"));
                items.add(copy);
            }
        }
        return StandInServer.page(items, req);
    }

    /** The awaited item a develop request fulfils: the promoter's, of its sku, and of its shop when it names one. */
    private static JsonObject pendingDevelop(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        String me = me(s, req);
        String skuId = req.require("skuId");
        String shopkeeperId = req.param("shopkeeperId");
        for (JsonElement e : s.list("developOrders")) {
            JsonObject item = e.getAsJsonObject();
            if (me.equals(StandInServer.str(item, "promoterId")) && skuId.equals(StandInServer.str(item, "skuId"))
                    && (shopkeeperId == null || shopkeeperId.isEmpty() || shopkeeperId.equals(StandInServer.str(item, "shopkeeperId")))) {
                return item;
            }
        }
        throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "没有待配货的商品 (nothing awaits sku " + skuId + ")");
    }

    /**
     * POST /stock/deliver {promoterId, productId, skuId, num} (pending null) and /stock/develop {shopkeeperId?,
     * productId, skuId, num} (pending: the awaited item, which is then done): moves num of the sku from the
     * signed-in promoter's stock to the junior's or the shop's, and writes the promoter's flow. Data 1; 400
     * when num is not above 0 or above the promoter's stock.
     */
    private static JsonElement distribute(StandInServer s, StandInServer.Request req, JsonObject pending) throws StandInServer.ApiError {
        String me = me(s, req);
        String skuId = req.require("skuId");
        int num;
        try {
            num = Integer.parseInt(req.require("num"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        String ownerField = pending == null ? "promoterId" : "shopkeeperId";
        String owner = pending == null ? req.require("promoterId") : StandInServer.str(pending, "shopkeeperId");
        JsonObject mine = stockOf(s, "promoterId", me, skuId);
        int have = mine == null ? 0 : Integer.parseInt(StandInServer.str(mine, "num"));
        if (num <= 0 || num > have) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "库存不足，可配货库存为 " + have + " (not enough stock)");
        }
        String now = String.valueOf(System.currentTimeMillis());
        JsonObject theirs = stockOf(s, ownerField, owner, skuId);
        if (theirs == null) {
            theirs = mine.deepCopy();
            theirs.remove("promoterId");
            theirs.addProperty(ownerField, owner);
            theirs.addProperty("num", "0");
            theirs.addProperty("canDeliver", false);
            theirs.addProperty("cursor", s.newToken());
            s.list("stock").add(theirs);
        }
        mine.addProperty("num", String.valueOf(have - num));
        mine.addProperty("lastUpdateTime", now);
        theirs.addProperty("num", String.valueOf(Integer.parseInt(StandInServer.str(theirs, "num")) + num));
        theirs.addProperty("lastUpdateTime", now);
        JsonObject flow = new JsonObject();
        flow.addProperty("promoterId", me);
        flow.addProperty("skuId", skuId);
        flow.addProperty("remark", pending == null ? "个人配货：推广员 " + owner : "店铺铺货：" + StandInServer.str(pending, "shop"));
        flow.addProperty("num", "-" + num);
        flow.addProperty("current", String.valueOf(have - num));
        flow.addProperty("time", now);
        flow.addProperty("cursor", s.newToken());
        JsonArray flows = s.list("stockFlows");
        flows.add(flow);
        for (int i = flows.size() - 1; i > 0; i--) {
            flows.set(i, flows.get(i - 1));
        }
        flows.set(0, flow);
        if (pending != null) {
            s.list("developOrders").remove(pending);
        }
        StandInServer.log("moved " + num + " of " + skuId + " from " + me + " to " + owner);
        return new JsonPrimitive(1);
    }
}
