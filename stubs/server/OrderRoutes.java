/*
 * The stand-in's order endpoints: order lists (my orders, one promoter's, a shop's, return requests,
 * my team's), an order's detail and express trace, the decision on a return request, and the
 * repeat-order figures of the shops. Data: "orders" (each with the promoter and shop it belongs to and
 * its age in days, from which createTime is computed when answering), "stockOrders" (each with its
 * createTime), "expressTraces" and "repeatOrders".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

final class OrderRoutes {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private OrderRoutes() {
    }

    static void register(StandInServer s) {
        s.post("/order/list", req -> orderList(s, req, false));
        s.post("/manage/juniorOrderList", req -> orderList(s, req, true));
        s.get("/order/detail", req -> detail(s, req, "orders"));
        s.get("/stock/orderInfo", req -> detail(s, req, "stockOrders"));
        s.get("/order/expressQuery", req -> expressQuery(s, req));
        s.post("/order/deal", req -> deal(s, req));
        s.get("/shopkeeper/repeatOrder", req -> repeatOrder(s, req));
        s.get("/shopkeeper/repeatOrderShopkeeperList", req -> repeatOrderShops(s, req));
    }

    /**
     * POST /order/list {promoterId?, shopkeeperId?, query{option?, startTime?, endTime?, status?[]}, cursor?,
     * pageSize?}: OrderData {totalOrders, totalAmount, totalNum, list}, the totals over every matching order
     * and the list one page of them. The orders are the promoter's (the signed-in one without promoterId),
     * or with team (POST /manage/juniorOrderList) those of every other promoter, that is the account's team.
     */
    private static JsonElement orderList(StandInServer s, StandInServer.Request req, boolean team) throws StandInServer.ApiError {
        String me = StandInServer.str(s.signedIn(req), "promoterId");
        String promoterId = req.param("promoterId") == null || req.param("promoterId").isEmpty() ? me : req.param("promoterId");
        String shopkeeperId = req.param("shopkeeperId");
        JsonObject query = req.body.get("query") != null && req.body.get("query").isJsonObject()
                ? req.body.getAsJsonObject("query") : new JsonObject();
        long now = System.currentTimeMillis();
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        String option = StandInServer.str(query, "option");
        if ("oneWeek".equals(option)) {
            from = now - 7 * DAY;
        } else if ("threeMonths".equals(option)) {
            from = now - 90 * DAY;
        } else if ("sixMonths".equals(option)) {
            from = now - 180 * DAY;
        } else if (option != null && !option.isEmpty() && !"all".equals(option)) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "未知的时间选项 (unknown option " + option + ")");
        }
        if (query.has("startTime")) {
            from = Math.max(from, query.get("startTime").getAsLong());
        }
        if (query.has("endTime")) {
            to = query.get("endTime").getAsLong();
        }
        Set<String> statuses = new HashSet<>();
        if (query.has("status") && query.get("status").isJsonArray()) {
            for (JsonElement status : query.getAsJsonArray("status")) {
                statuses.add(status.getAsString());
            }
        }
        JsonArray matched = new JsonArray();
        BigDecimal amount = BigDecimal.ZERO;
        int num = 0;
        for (JsonElement e : s.list("orders")) {
            JsonObject order = withCreateTime(e.getAsJsonObject(), now);
            String owner = StandInServer.str(order, "promoterId");
            long created = order.get("createTime").getAsLong();
            if ((team ? !me.equals(owner) : promoterId.equals(owner))
                    && (shopkeeperId == null || shopkeeperId.isEmpty() || shopkeeperId.equals(StandInServer.str(order, "shopkeeperId")))
                    && (statuses.isEmpty() || statuses.contains(StandInServer.str(order, "status")))
                    && created >= from && created <= to) {
                matched.add(order);
                amount = amount.add(new BigDecimal(StandInServer.str(order, "amount")));
                num += Integer.parseInt(StandInServer.str(order, "num"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalOrders", String.valueOf(matched.size()));
        data.addProperty("totalAmount", amount.setScale(2).toPlainString());
        data.addProperty("totalNum", String.valueOf(num));
        data.add("list", StandInServer.page(matched, req));
        return data;
    }

    /** A copy of the order with createTime (epoch ms, as text) computed from its daysAgo. */
    private static JsonObject withCreateTime(JsonObject order, long now) {
        JsonObject copy = order.deepCopy();
        copy.addProperty("createTime", String.valueOf(now - order.get("daysAgo").getAsLong() * DAY));
        return copy;
    }

    private static JsonObject find(StandInServer s, String listName, String orderId) throws StandInServer.ApiError {
        JsonObject order = StandInServer.findBy(s.list(listName), "orderId", orderId);
        if (order == null) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "没有这个订单 (no order " + orderId + ")");
        }
        return order;
    }

    /**
     * GET /order/detail (orders) and /stock/orderInfo (stock orders) [orderId]: OrderDetail, the order with
     * its createTime (a stock order has its own) and its productInfo {images, name, spec} made from the
     * order's product fields.
     */
    private static JsonElement detail(StandInServer s, StandInServer.Request req, String listName) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonObject record = find(s, listName, req.require("orderId"));
        JsonObject order = "orders".equals(listName) ? withCreateTime(record, System.currentTimeMillis()) : record.deepCopy();
        JsonObject product = new JsonObject();
        product.add("images", order.get("image"));
        product.add("name", order.get("productName"));
        product.add("spec", order.get("spec"));
        order.add("productInfo", product);
        return order;
    }

    /**
     * GET /order/expressQuery [orderId] (an order or a stock order): ExpressQueryData {icon, name, code,
     * messages[{text, time}]} from "expressTraces", newest message first; an order with no trace yet has no
     * messages.
     */
    private static JsonElement expressQuery(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        String orderId = req.require("orderId");
        JsonObject order = StandInServer.findBy(s.list("stockOrders"), "orderId", orderId);
        if (order == null) {
            order = find(s, "orders", orderId);
        }
        JsonObject trace = StandInServer.findBy(s.list("expressTraces"), "orderId", orderId);
        if (trace == null) {
            trace = new JsonObject();
            trace.addProperty("icon", "");
            trace.add("name", order.get("express"));
            trace.addProperty("code", "");
            trace.add("messages", new JsonArray());
        }
        return trace.deepCopy();
    }

    /**
     * POST /order/deal {orderId, option: "agree"|"reject", remark?}: decides a return request that is still
     * "verifying"; its customService status becomes the option and its feedback the remark. Data 1.
     */
    private static JsonElement deal(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        s.signedIn(req);
        JsonObject order = find(s, "orders", req.require("orderId"));
        String option = req.require("option");
        JsonObject service = order.getAsJsonObject("customService");
        if (service == null || !"verifying".equals(StandInServer.str(service, "status"))) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "该申请已处理 (the request is not awaiting a decision)");
        }
        if (!"agree".equals(option) && !"reject".equals(option)) {
            throw new StandInServer.ApiError(StandInServer.BAD_REQUEST, "未知的处理方式 (unknown option " + option + ")");
        }
        service.addProperty("status", option);
        if (req.param("remark") != null && !req.param("remark").isEmpty()) {
            service.addProperty("feedback", req.param("remark"));
        }
        StandInServer.log("return request of order " + StandInServer.str(order, "orderId") + ": " + option);
        return new JsonPrimitive(1);
    }

    /** Repeat orders as a percentage of orders, to one decimal; 0 without orders. */
    private static double percent(int repeats, int orders) {
        return orders == 0 ? 0 : Math.round(1000.0 * repeats / orders) / 10.0;
    }

    /**
     * GET /shopkeeper/repeatOrder [promoterId]: ReturnRateMainItemData of the promoter (the signed-in one
     * without promoterId): name, avatar, its shops' repeat-order percentage, that of every shop in the data,
     * and one row per shop (with its average days between orders).
     */
    private static JsonElement repeatOrder(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        JsonObject me = s.signedIn(req);
        String promoterId = req.param("promoterId") == null || req.param("promoterId").isEmpty()
                ? StandInServer.str(me, "promoterId") : req.param("promoterId");
        JsonObject person = promoterId.equals(StandInServer.str(me, "promoterId")) ? me
                : StandInServer.findBy(s.list("juniors"), "promoterId", promoterId);
        JsonArray rows = new JsonArray();
        int orders = 0, repeats = 0, allOrders = 0, allRepeats = 0;
        for (JsonElement e : s.list("repeatOrders")) {
            JsonObject shop = e.getAsJsonObject();
            int shopOrders = shop.get("orderNums").getAsInt();
            int shopRepeats = shop.get("repeatNums").getAsInt();
            allOrders += shopOrders;
            allRepeats += shopRepeats;
            if (promoterId.equals(StandInServer.str(shop, "promoterId"))) {
                orders += shopOrders;
                repeats += shopRepeats;
                rows.add(shop.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", person == null ? "" : StandInServer.str(person, "name"));
        data.addProperty("avatar", person == null ? "" : StandInServer.str(person, "avatar"));
        data.addProperty("repeatOrderPercent", percent(repeats, orders));
        data.addProperty("allRepeatOrderPercent", percent(allRepeats, allOrders));
        data.add("repeatOrderShopkeeperList", rows);
        return data;
    }

    /**
     * GET /shopkeeper/repeatOrderShopkeeperList [cursor, pageSize]: one page of the signed-in promoter's
     * shops that ordered again (repeatNums above 0), as SecondaryReturnData.
     */
    private static JsonElement repeatOrderShops(StandInServer s, StandInServer.Request req) throws StandInServer.ApiError {
        String me = StandInServer.str(s.signedIn(req), "promoterId");
        JsonArray shops = new JsonArray();
        for (JsonElement e : s.list("repeatOrders")) {
            JsonObject shop = e.getAsJsonObject();
            if (me.equals(StandInServer.str(shop, "promoterId")) && shop.get("repeatNums").getAsInt() > 0) {
                shops.add(shop);
            }
        }
        return StandInServer.page(shops, req);
    }
}
