/*
 * The stand-in backend's message and stock-order endpoints (see StandInServer). The data file's
 * "messages" list (MsgData records: messageId, type, read, cursor, createTime, body) feeds the
 * message lists of MyMessageActivity's five tabs, PromotionsMsgActivity and SystemNewsActivity; its
 * "stockOrders" list (MsgBody records whose type is "onRoad" or "recv") feeds StockNewsActivity's
 * two tabs, and confirming receipt changes it. /message/summary is served by MainRoutes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(StandInServer s) {
        // GET /message/list {type, cursor, pageSize}: a page of the messages of that type.
        s.get("/message/list", req -> {
            s.signedIn(req);
            return StandInServer.page(ofType(s.list("messages"), req.require("type")), req);
        });
        // GET /stock/orderList {type: onRoad | recv, cursor, pageSize}: a page of the stock orders
        // in that state.
        s.get("/stock/orderList", req -> {
            s.signedIn(req);
            return StandInServer.page(ofType(s.list("stockOrders"), req.require("type")), req);
        });
        // POST /stock/confirmRecv {orderId}: the on-road order becomes received, first in the
        // received list; data 1.
        s.post("/stock/confirmRecv", req -> {
            s.signedIn(req);
            String orderId = req.require("orderId");
            JsonArray orders = s.list("stockOrders");
            JsonObject order = StandInServer.findBy(orders, "orderId", orderId);
            if (order == null || !"onRoad".equals(StandInServer.str(order, "type"))) {
                throw new StandInServer.ApiError(StandInServer.BAD_REQUEST,
                        "没有在途的配货单 (no stock order on the road with orderId " + orderId + ")");
            }
            order.addProperty("type", "recv");
            for (int i = indexOf(orders, order); i > 0; i--) {
                orders.set(i, orders.get(i - 1));
            }
            orders.set(0, order);
            StandInServer.log("stock order " + orderId + " received");
            return new JsonPrimitive(1);
        });
    }

    /** The records whose "type" is this one, in their order (live). */
    private static JsonArray ofType(JsonArray records, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            if (e.isJsonObject() && type.equals(StandInServer.str(e.getAsJsonObject(), "type"))) {
                out.add(e);
            }
        }
        return out;
    }

    private static int indexOf(JsonArray records, JsonObject record) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i) == record) {
                return i;
            }
        }
        return -1;
    }
}
