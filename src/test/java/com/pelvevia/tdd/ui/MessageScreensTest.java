/*
 * Robolectric tests that drive the message screens from a signed-in start: the tabbed "my
 * messages" pager, the stock-order pager and the promotion and system message lists. Each test
 * taps through screens with AppHost, waits for the expected activity, and checks each list by the
 * ids of the records its adapter holds. assertRows finds the recycler under a page or window,
 * polls until the adapter's ids match, then asserts. One AppHost per test instance is signed in
 * before each test and stopped after it.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MsgBody;
import com.pelvevia.tdd.data.MsgData;
import com.pelvevia.tdd.ui.adapter.FragmentTabAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host, released in
     * stop().
     */
    private final AppHost host = new AppHost();

    @Before
    public void signIn() {
        host.signedIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void myMessagesOpenAtTheTappedEntryAndEachTabListsAndOpensItsOwnType() {
        // The messages screen opens at the entry that was tapped, not at the first tab.
        host.tab(R.id.main_tab_5);
        host.clickText("库存提醒");
        host.await(MyMessageActivity.class);
        ViewPager pager = host.front().findViewById(R.id.viewpager);
        // The tapped entry maps to page 3, and only that page is checked before the tab loop.
        assertEquals(3, pager.getCurrentItem());
        assertRows(page(pager, 3), "m401", "m402");

        // A row on this page opens the shop's detail, with the shop id as the TAG_SHOPPER_ID
        // extra, rather than an order.
        host.clickText("好邻居便利店库存不足");
        host.await(NearByShopDetailActivity.class);
        assertEquals("s2001", host.front().getIntent().getStringExtra("TAG_SHOPPER_ID"));
        host.back();

        // Each entry is a tab label followed by the two message ids its page must list, in order.
        String[][] tabs = {{"在途", "m101", "m102"}, {"催单", "m301", "m302"}, {"退/换货", "m501", "m502"},
                {"收货", "m201", "m202"}};
        for (String[] tab : tabs) {
            host.clickText(tab[0]);
            // The page is read at getCurrentItem after the click, so each check follows whichever
            // page the label selected.
            assertRows(page(pager, pager.getCurrentItem()), tab[1], tab[2]);
        }
        // The loop ends on the fourth tab, so this row opens OrderInfoActivity with a MsgBody
        // extra whose order id is o5002.
        host.clickText("订单已签收");
        host.await(OrderInfoActivity.class);
        assertEquals("o5002", ((MsgBody) host.front().getIntent().getSerializableExtra("orderData")).getOrderId());
        host.back();
        host.clickText("退/换货");
        host.clickText("退货申请");
        // The return-tab row's screen is told its title through the title extra.
        assertEquals("退货申请详情", host.front().getIntent().getStringExtra("title"));
    }

    @Test
    public void confirmingAStockOrderMovesItFromOnTheRoadToReceived() {
        host.click(R.id.layout_stock_onroad);
        host.await(StockNewsActivity.class);
        ViewPager pager = host.front().findViewById(R.id.viewpager);
        // Page 0 holds four orders in transit and page 1 one received order.
        assertRows(page(pager, 0), "so901", "so902", "so903", "so7001");
        assertRows(page(pager, 1), "so801");

        // The row is found by its order-number text; its own confirm button opens a dialog, whose
        // positive button sends the confirmation.
        AppHost.row(page(pager, 0), "订单编号：PH20241231005").findViewById(R.id.btn_confirm_receive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.toast("确认收货成功");
        // After the success toast, so902 has left page 0 and the other three keep their order.
        assertRows(page(pager, 0), "so901", "so903", "so7001");

        // Leaving and reopening from the received tile starts a new activity, so the pager is
        // looked up again.
        host.back();
        host.click(R.id.tv_stock_receive);
        host.await(StockNewsActivity.class);
        pager = host.front().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The confirmed order now heads page 1, ahead of the order that was already there.
        assertRows(page(pager, 1), "so902", "so801");
        assertRows(page(pager, 0), "so901", "so903", "so7001");
    }

    @Test
    public void aStockOrderOpensItsDetailWithoutAnError() {
        host.click(R.id.layout_stock_onroad);
        host.shows("订单编号：PH20250101003");
        // The toast count is taken before the tap, so the check at the end sees any toast the
        // detail screen raised.
        int toasts = ShadowToast.shownToastCount();
        ViewPager pager = host.front().findViewById(R.id.viewpager);
        AppHost.row(page(pager, 0), "订单编号：PH20250101003").performClick();
        // Settled: the screen's two requests (its trace and its detail) are answered.
        host.await(OrderInfoActivity.class);
        host.shows("原木抽纸", "PH20250101003");
        // The latest toast text is the failure message, so a stray error toast is named in the
        // failure.
        assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void promotionAndSystemMessagesListTheirTypeAndOpenTheMessage() {
        host.tab(R.id.main_tab_5);
        host.clickText("促销消息");
        host.await(PromotionsMsgActivity.class);
        // These screens have no pager, so the recycler is found anywhere in the window.
        assertRows(host.front().getWindow().getDecorView(), "m601", "m602");
        host.clickText("纸品第二件半价");
        host.await(KisKisWebActivity.class);
        // The web screen receives the message's HTML body under PAGE_CONTENT_KEY.
        assertEquals("<p>纸品全系列第二件半价。</p>",
                host.front().getIntent().getStringExtra(KisKisWebActivity.PAGE_CONTENT_KEY));
        host.back();
        // Two backs return from the web screen and the promotion list to the tab.
        host.back();

        host.clickText("系统消息");
        host.await(SystemNewsActivity.class);
        assertRows(host.front().getWindow().getDecorView(), "m701", "m702");
        host.clickText("推广规则更新");
        // A system message opens a dialog rather than a screen; its title and sender are read from
        // the dialog's views.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("推广规则更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("发件人：好物汇运营", ((TextView) dialog.findViewById(R.id.tv_author)).getText().toString());
    }

    private static View page(ViewPager pager, int position) {
        // getItem returns the fragment for that position, and the page root is that fragment's
        // view.
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The list under root shows exactly these records (message ids or order ids), in this order. */
    private void assertRows(View root, String... ids) {
        // The list is always the EasyRecyclerView with id recycler_view under root, and its
        // adapter must be a RecyclerArrayAdapter.
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>)
                ((EasyRecyclerView) root.findViewById(R.id.recycler_view)).getAdapter();
        List<String> expected = Arrays.asList(ids);
        host.until(() -> rowIds(adapter).equals(expected));
        // The assertion after the wait makes a mismatch fail with both lists shown.
        assertEquals(expected, rowIds(adapter));
    }

    private static List<String> rowIds(RecyclerArrayAdapter<?> adapter) {
        List<String> out = new ArrayList<>();
        for (Object row : adapter.getAllData()) {
            // Message rows give their message id and any other row is taken as a MsgBody giving
            // its order id; a row of a third type would throw ClassCastException.
            out.add(row instanceof MsgData ? ((MsgData) row).getMessageId() : ((MsgBody) row).getOrderId());
        }
        return out;
    }
}
