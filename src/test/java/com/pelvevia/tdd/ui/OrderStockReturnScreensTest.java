/*
 * Robolectric tests for order lists and details, stock and its flow, distribution to juniors and
 * to shops, returns and the repeat-order rate. Each test signs in through AppHost and either taps
 * tiles and rows or starts a screen with open(), then checks screen text with host.shows. The
 * helpers build MsgBody extras from JSON with Gson, count text occurrences, send a real touch tap
 * and accept the distribution success dialog. Some tests point the api.base system property at a
 * closed port to force failed loads and then back at the server's port, so the order of those
 * property changes matters.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders, stock, distribution and returns, from the launch and sign-in through the real screens, on the
 * stand-in server's data. Screens whose callers lie behind other areas' endpoints (or that nothing starts)
 * are started from the front screen with the extras their callers pass.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStockReturnScreensTest {
    /**
     * A new host per test, stopped after each.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** The front screen starts that screen with these extras, as its caller does. */
    private Activity open(Class<? extends Activity> screen, Intent extras) {
        host.front().startActivity(new Intent(host.front(), screen).putExtras(extras));
        // The return value is the activity host.await found at the front.
        return host.await(screen);
    }

    private static MsgBody body(String json) {
        // Gson's fromJson parses leniently, so the single quotes and unquoted keys in these JSON
        // strings are accepted.
        return new Gson().fromJson(json, MsgBody.class);
    }

    private static int count(String text, String part) {
        // The limit of -1 keeps trailing empty pieces, so an occurrence at the very end counts:
        // "a更新时间：b更新时间：" splits into three pieces, giving 2. part is read as a regular expression.
        return text.split(part, -1).length - 1;
    }

    /** A finger's tap, which (unlike performClick) does nothing on a view that is not clickable. */
    private Activity tap(int id) {
        View view = host.front().findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and the point (1,1) inside the view, which a clickable view
        // takes as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The tap's return is the front activity after the app settles.
        return host.settle();
    }

    private void confirmDistribution() {
        // The dialog only appears once the server answers, so it is waited for before its positive
        // button is pressed.
        host.until(() -> host.dialog("配货成功") != null);
        ((AlertDialog) host.dialog("配货成功")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    // ---- orders

    @Test
    public void orderAmountTileListsMyOrdersWithTotalsAndTheWeekFilterNarrowsThem() {
        host.signedIn();
        host.click(R.id.tv_amount);
        // Without a filter every order of mine is listed, with the total of all of them.
        host.shows("合计：¥878.00", "订单编号：TD2026060006", "没有更多了");

        host.click(R.id.tv_time);
        // The week filter lowers the total and keeps only the recent orders.
        host.clickInPopup("最近一周");
        host.shows("合计：¥480.00", "没有更多了");
        String week = host.screenText();
        assertTrue(week.contains("订单编号：TD2026120001") && week.contains("订单编号：TD2026120004"));
        assertFalse(week.contains("TD2026110002"));
    }

    @Test
    public void teamOrderCountsTheJuniorsOrders() {
        host.signedIn();
        // type 1 selects the juniors' orders, so an order of my own must not appear.
        open(SecondaryOrderListActivity.class, new Intent().putExtra("type", 1));
        host.shows("总订单数", "合计：3笔(8件)", "订单编号：TD2026120201", "没有更多了");
        assertFalse(host.screenText().contains("TD2026120001"));
    }

    @Test
    public void promoterOrderListShowsThatPromotersOrders() {
        host.signedIn();
        // Only orders of promoter p2001 are listed; a junior's order from the team list is absent.
        open(PromoterOrderListActivity.class, new Intent().putExtra("promoterId", "p2001"));
        host.shows("订单编号：TD2026120101", "订单编号：TD2026110102", "没有更多了");
        assertFalse(host.screenText().contains("TD2026120201"));
    }

    @Test
    public void orderInfoShowsTheNewestExpressStepThenTheWholeTraceAndTheDetail() {
        host.signedIn();
        open(OrderInfoActivity.class, new Intent().putExtra("orderData",
                body("{orderId:'o5001',orderNo:'TD2026120001',productName:'椰汁 245ml×24罐',amount:'192.00',num:'2'}")));
        // The screen first shows only the newest express step of the trace.
        host.shows("【深圳市】快件已到达 南山科技园营业点，派件员正在派件");

        host.click(R.id.layout_express);
        host.shows("物流信息", "快递单号：SF1402633185", "【东莞市】商家已发货，顺丰速运已揽收");
        host.back();
        host.click(R.id.layout_order);
        // The detail shows 180.00 while the extra says 192.00, so the detail comes from the
        // server, not from the extra.
        assertTrue(host.shows("收件人：王店长", "o5001", "¥180.00") instanceof OrderDetailActivity);

        host.back();
        host.back();
        // With isStock set the same screen handles a stock order.
        open(OrderInfoActivity.class, new Intent().putExtra("isStock", true).putExtra("orderData",
                body("{orderId:'so7001',orderNo:'ST2026120001',productName:'椰汁 245ml×24罐',amount:'4000.00',num:'50'}")));
        host.shows("【广州市】货物已从 广州分拨中心 发出，下一站 深圳南山营业部");
        // For a stock order the order row leaves the screen in front instead of opening
        // OrderDetailActivity.
        assertTrue(host.click(R.id.layout_order) instanceof OrderInfoActivity);
    }

    @Test
    public void orderRowTappedBeforeItsDetailCameOpensTheDetailByTheOrderId() {
        host.signedIn();
        // Holding the server keeps its answers back, as a slow network does: the row is tapped
        // before the screen's own request is answered.
        synchronized (host.server) {
            Robolectric.buildActivity(OrderInfoActivity.class, new Intent(host.front(), OrderInfoActivity.class)
                    .putExtra("orderData", body("{orderId:'o5003',orderNo:'TD2026100003'}"))).setup().get()
                    .findViewById(R.id.layout_order).performClick();
        }
        // The extra carries only id and number, so the recipient, product and amount shown prove
        // the detail was fetched by order id once the server was released.
        assertTrue(host.shows("收件人：王店长", "椰奶礼盒", "¥128.00") instanceof OrderDetailActivity);
    }

    // ---- stock and distribution

    @Test
    public void stockTileListsEachPlatformsStockAndItsFlowPagesToTheEnd() {
        host.signedIn();
        // The summary lists each platform's stock with its current count.
        host.click(R.id.tv_stock_summary);
        host.shows("我的库存", "自营商城", "社区团购", "当前库存120", "当前库存30");
        host.clickText("椰汁 245ml×24罐");
        host.shows("库存流水", "没有更多了");
        String flow = host.screenText();
        // The flow screen shows the same current count as the list row.
        assertEquals("120", host.text(R.id.tv_num));
        // 23 flows over two pages of 20, each once, then the end.
        assertEquals(23, count(flow, "更新时间："));
    }

    @Test
    public void stockRecordsOfAShopThatNothingStartsOpenWithTheirExtra() {
        host.signedIn();
        open(MaintainOrderRepertoryActivity.class, new Intent().putExtra("TAG_SHOPPER_ID", "s3001"));
        // The shop comes only from the TAG_SHOPPER_ID extra.
        host.shows("库存记录", "剩余：24", "剩余：6", "没有更多了");
    }

    @Test
    public void deliveringToAJuniorTakesTheStockFromMine() {
        host.signedIn();
        // A promoterId extra makes distribution deliver to that junior.
        open(DistributionActivity.class, new Intent().putExtra("promoterId", "p2001"));
        host.click(R.id.layout_product);
        host.shows("配货选择", "当前库存8");
        host.clickText("椰子水 1L×12瓶");
        host.shows("可配货库存数量：8");
        // Three of the eight on hand are delivered.
        host.type(R.id.et_amount, "3");
        host.click(R.id.btn_confirm);
        confirmDistribution();

        // Confirming the success dialog returns to the main screen.
        assertTrue(host.front() instanceof MainActivity);
        host.click(R.id.tv_stock_summary);
        // The delivered product drops from 8 to 5 and the other product stays at 120.
        host.shows("当前库存5", "当前库存120");
    }

    @Test
    public void stockFlowThatCannotLoadOffersItsRetryView() {
        host.signedIn();
        host.click(R.id.tv_stock_summary);
        host.shows("当前库存120");
        // A closed port, as when the network is down.
        System.setProperty("api.base", "http://127.0.0.1:1");
        host.clickText("椰汁 245ml×24罐");
        host.shows("加载失败，点击重试");
        // With the port restored, tapping the retry text reloads the flow to its end.
        System.setProperty("api.base", "http://127.0.0.1:" + host.server.port());
        host.clickText("加载失败，点击重试");
        host.shows("更新时间：", "没有更多了");

        // The shop's stock records fail and recover the same way.
        System.setProperty("api.base", "http://127.0.0.1:1");
        open(MaintainOrderRepertoryActivity.class, new Intent().putExtra("TAG_SHOPPER_ID", "s3001"));
        host.shows("加载失败，点击重试");
        System.setProperty("api.base", "http://127.0.0.1:" + host.server.port());
        host.clickText("加载失败，点击重试");
        host.shows("剩余：24", "没有更多了");
    }

    @Test
    public void developingAShopFillsItsStockFromMine() {
        host.signedIn();
        // With no extras distribution fills a shop's pending orders instead of a junior.
        open(DistributionActivity.class, new Intent());
        host.click(R.id.layout_product);
        host.shows("待配货商品", "订单编号：PH2026120001", "当前库存120", "配货数量：10");
        host.clickText("订单编号：PH2026120002");
        // Ten go to the second pending order.
        host.type(R.id.et_amount, "10");
        host.click(R.id.btn_confirm);
        confirmDistribution();

        open(MaintainOrderRepertoryActivity.class, new Intent().putExtra("TAG_SHOPPER_ID", "s3002"));
        // Shop s3002 then has 22 left and my stock drops from 120 to 110.
        host.shows("剩余：22");
        host.back();
        host.click(R.id.tv_stock_summary);
        host.shows("当前库存110");
    }

    // ---- returns and repeat orders

    @Test
    public void returnRowsOpenWithTheirOwnTitleAndAnAgreedRefundShowsTheDecision() {
        host.signedIn();
        open(ReturnsGoodsListActivity.class, new Intent());
        // Each return row is labelled with its shop and request kind.
        host.shows("退/换货申请列表", "社区小超市 申请退货", "鲜果便利店 申请换货", "社区小超市 临期退货", "没有更多了");

        host.clickText("鲜果便利店 申请换货");
        // An exchange row opens its own title and section.
        host.shows("换货申请详情", "换货信息", "审核中");
        host.back();
        host.clickText("社区小超市 申请退货");
        host.shows("退货申请详情", "退货信息", "包装破损", "审核中");
        host.type(R.id.et_remark, "同意退货，请寄回");
        // Agreeing sends the remark typed above, returns to the list and shows the success toast.
        host.click(R.id.tv_agree);
        assertTrue(host.until(() -> host.front() instanceof ReturnsGoodsListActivity) != null);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        host.clickText("社区小超市 申请退货");
        host.shows("退货申请详情", "已同意", "同意退货，请寄回");
        // Once decided, the decision area is hidden so the request cannot be decided again.
        assertEquals(View.GONE, host.front().findViewById(R.id.layout_deal).getVisibility());
    }

    @Test
    public void returnRateTileShowsMyRepeatOrdersAndTheirShops() {
        host.signedIn();
        host.click(R.id.tv_order_back);
        // The tile shows the rate with its shops.
        host.shows("返单率", "张小推", "35.5%", "鲜果便利店", "6.5", "阳光小卖部");
        host.click(R.id.rlIncomeDetails);
        host.shows("二次返单数据来源明细", "鲜果便利店", "社区小超市", "没有更多了");
        // The details list only the shops that ordered again, not every shop from the rate screen.
        assertFalse(host.screenText().contains("阳光小卖部"));
    }

    // ---- rules the screens rest on

    @Test
    public void emptyListsShowTheirOwnText() {
        host.signedIn();
        open(MaintainOrderRepertoryActivity.class, new Intent().putExtra("TAG_SHOPPER_ID", "s3003"));
        // An empty stock record list shows its own empty text, and so does an empty returns list.
        host.shows("暂无库存记录");
        host.back();
        open(ReturnsGoodsListActivity.class, new Intent().putExtra("shopkeeperId", "s3003"));
        host.shows("暂无退/换货数据");
    }

    @Test
    public void errorCodesReachTheUserAndLeaveTheScreen() {
        host.signedIn();
        open(DistributionActivity.class, new Intent().putExtra("promoterId", "p2001"));
        host.click(R.id.layout_product);
        host.shows("当前库存8");
        host.clickText("椰子水 1L×12瓶");
        host.type(R.id.et_amount, "9");
        // Nine exceeds the eight available: the form warns but still lets the request go.
        host.shows("金额已超过可配货库存");
        host.click(R.id.btn_confirm);
        // The server refuses with its own message, and no success dialog stays showing.
        host.toast("库存不足，可配货库存为 8 (not enough stock)");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An amount too large for a count is asked for again before anything is sent.
        host.type(R.id.et_amount, "99999999999");
        host.click(R.id.btn_confirm);
        assertEquals("请输入配货数量", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof DistributionActivity);

        host.back();
        int toasts = ShadowToast.shownToastCount();
        open(OrderInfoActivity.class, new Intent().putExtra("orderData", body("{orderId:'o0000',orderNo:'TD0'}")));
        // Two toasts are expected, one for each of the screen's two requests, and the latest names
        // the missing order.
        host.until(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("没有这个订单 (no order o0000)", ShadowToast.getTextOfLatestToast());
        // With no trace the express row takes no tap (ExpressQueryActivity needs one).
        assertTrue(tap(R.id.layout_express) instanceof OrderInfoActivity);
    }
}
