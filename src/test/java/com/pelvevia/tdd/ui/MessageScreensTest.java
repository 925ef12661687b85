package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    private final AppHost host = new AppHost();

    @Before
    public void signIn() {
        host.launch(null);
        host.signIn();
        assertTrue(until(() -> host.front() instanceof MainActivity));
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void myMessagesOpenAtTheTappedEntryAndEachTabListsAndOpensItsOwnType() {
        tap(R.id.main_tab_5);
        host.clickText("库存提醒");
        assertTrue(until(() -> host.front() instanceof MyMessageActivity));
        ViewPager pager = host.front().findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());
        assertRows(page(pager, 3), "m401", "m402");

        host.clickText("好邻居便利店库存不足");
        assertTrue(until(() -> host.front() instanceof NearByShopDetailActivity));
        assertEquals("s2001", host.front().getIntent().getStringExtra("TAG_SHOPPER_ID"));
        host.back();

        String[][] tabs = {{"在途", "m101", "m102"}, {"催单", "m301", "m302"}, {"退/换货", "m501", "m502"},
                {"收货", "m201", "m202"}};
        for (String[] tab : tabs) {
            host.clickText(tab[0]);
            assertRows(page(pager, pager.getCurrentItem()), tab[1], tab[2]);
        }
        host.clickText("订单已签收");
        assertTrue(until(() -> host.front() instanceof OrderInfoActivity));
        assertEquals("o3003", ((MsgBody) host.front().getIntent().getSerializableExtra("orderData")).getOrderId());
    }

    @Test
    public void confirmingAStockOrderMovesItFromOnTheRoadToReceived() {
        host.click(R.id.layout_stock_onroad);
        assertTrue(until(() -> host.front() instanceof StockNewsActivity));
        ViewPager pager = host.front().findViewById(R.id.viewpager);
        assertRows(page(pager, 0), "so901", "so902", "so903");
        assertRows(page(pager, 1), "so801");

        row(page(pager, 0), "订单编号：PH20241231005").findViewById(R.id.btn_confirm_receive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast())));
        assertRows(page(pager, 0), "so901", "so903");

        host.back();
        host.click(R.id.tv_stock_receive);
        assertTrue(until(() -> host.front() instanceof StockNewsActivity));
        pager = host.front().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertRows(page(pager, 1), "so902", "so801");
        assertRows(page(pager, 0), "so901", "so903");
    }

    @Test
    public void promotionAndSystemMessagesListTheirTypeAndOpenTheMessage() {
        tap(R.id.main_tab_5);
        host.clickText("促销消息");
        assertTrue(until(() -> host.front() instanceof PromotionsMsgActivity));
        assertRows(host.front().getWindow().getDecorView(), "m601", "m602");
        host.clickText("纸品第二件半价");
        assertTrue(until(() -> host.front() instanceof KisKisWebActivity));
        assertEquals("<p>纸品全系列第二件半价。</p>",
                host.front().getIntent().getStringExtra(KisKisWebActivity.PAGE_CONTENT_KEY));
        host.back();
        host.back();

        host.clickText("系统消息");
        assertTrue(until(() -> host.front() instanceof SystemNewsActivity));
        assertRows(host.front().getWindow().getDecorView(), "m701", "m702");
        host.clickText("推广规则更新");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("推广规则更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("发件人：好物汇运营", ((TextView) dialog.findViewById(R.id.tv_author)).getText().toString());
    }

    /** Lets the app run until the condition holds (answers may take a while on a busy host). */
    private boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        host.settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.settle();
        }
        return condition.getAsBoolean();
    }

    /** Taps the view with this id in the front activity (a tab's radio button too). */
    private void tap(int id) {
        host.front().findViewById(id).performClick();
        host.settle();
    }

    private static View page(ViewPager pager, int position) {
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The list under root shows exactly these records (message ids or order ids), in this order. */
    private void assertRows(View root, String... ids) {
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>)
                ((EasyRecyclerView) root.findViewById(R.id.recycler_view)).getAdapter();
        List<String> expected = Arrays.asList(ids);
        until(() -> rowIds(adapter).equals(expected));
        assertEquals(expected, rowIds(adapter));
    }

    private static List<String> rowIds(RecyclerArrayAdapter<?> adapter) {
        List<String> out = new ArrayList<>();
        for (Object row : adapter.getAllData()) {
            out.add(row instanceof MsgData ? ((MsgData) row).getMessageId() : ((MsgBody) row).getOrderId());
        }
        return out;
    }

    /** The list row (a direct child of the RecyclerView) that shows this text. */
    private static View row(View root, String text) {
        ViewGroup list = ((EasyRecyclerView) root.findViewById(R.id.recycler_view)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
