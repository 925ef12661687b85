/*
 * Drives the app's main screen through its tab bar under Robolectric, with the AppHost field
 * holding the running app and its server until stop runs after each test. The app reads
 * permissions, a location fix and a scanner result at runtime, so each test sets these up front
 * through the shadow application and system properties, before it opens the tab that reads them.
 * The helpers tab, pull and assertClients turn tabs, touches and lists into single calls. Most
 * assertions read host.screenText and compare indexOf positions to check the order of rows.
 */
package com.pelvevia.tdd.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.ARActivity;
import com.pelvevia.tdd.ui.ClientActivity;
import com.pelvevia.tdd.ui.IntroducerActivity;
import com.pelvevia.tdd.ui.KisKisWebActivity;
import com.pelvevia.tdd.ui.MainActivity;
import com.pelvevia.tdd.ui.MiniProgramQRCodeActivity;
import com.pelvevia.tdd.ui.MyBonusActivity;
import com.pelvevia.tdd.ui.MyIncomeActivity;
import com.pelvevia.tdd.ui.OrderListActivity;
import com.pelvevia.tdd.ui.PromoterQRCardActivity;
import com.pelvevia.tdd.ui.ReturnRateActivity;
import com.pelvevia.tdd.ui.SearchActivity;
import com.pelvevia.tdd.ui.SecondaryClientsDetailsActivity;
import com.pelvevia.tdd.ui.StockFlowActivity;
import com.pelvevia.tdd.ui.StockNewsActivity;
import com.pelvevia.tdd.ui.StockSummaryActivity;
import com.pelvevia.tdd.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * JUnit 4 builds a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theDevelopTabListsTheShopsAroundTheFixAndItsBannersOpenTheirPages() {
        // The fix is set before the tab opens, so the tab's first load already has a position.
        fix("22.5405", "113.9530");
        View tab = tab(R.id.main_tab_1, "mainDevelopmentFragment");
        // The end-of-list footer 没有更多了 is awaited first, so every page is in before the text is
        // read.
        host.shows("没有更多了");
        String text = host.screenText();
        assertTrue(text.contains("深圳市南山区\n"));
        // Rows follow distance from the fix, so the shop at 93.25米 must come before the one at
        // 2.95千米.
        assertTrue(text.indexOf("科技园便利店\n93.25米") < text.indexOf("后海小超市\n2.95千米"));
        assertFalse("too far", text.contains("天河路烟酒行"));

        // The banner's first child holds the pages, one child per banner entry, two here.
        ViewGroup pages = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
        pages.getChildAt(0).performClick();
        Activity page = host.settle();
        assertEquals(KisKisWebActivity.class, page.getClass());
        assertEquals("https://h5.vendor.example/activity/develop-reward.html", page.getIntent().getStringExtra(KisKisWebActivity.PAGE_URL_KEY));
    }

    @Test
    public void pullingTheDevelopListReloadsItAtTheNewFix() {
        fix("22.5405", "113.9530");
        View tab = tab(R.id.main_tab_1, "mainDevelopmentFragment");
        host.shows("没有更多了");
        // The fix moves after the first load, so only the pull can bring in the new distances.
        fix("22.5160", "113.9420");
        pull(tab.findViewById(R.id.recycler_view));
        host.shows("后海小超市\n.00米", "没有更多了");
        String text = host.screenText();
        assertTrue(text.indexOf("后海小超市") < text.indexOf("科技园便利店"));
        // indexOf equals lastIndexOf only when a name occurs once, so the reload replaced the rows
        // instead of appending to them.
        assertEquals("each shop once", text.indexOf("科技园便利店"), text.lastIndexOf("科技园便利店"));
    }

    @Test
    public void aFailedPullKeepsTheDevelopListAndEndsItsSpinner() {
        fix("22.5405", "113.9530");
        View list = tab(R.id.main_tab_1, "mainDevelopmentFragment").findViewById(R.id.recycler_view);
        host.shows("没有更多了");
        // With the server stopped, the pull's request fails.
        host.server.stop();
        pull(list);
        assertTrue(host.screenText().contains("科技园便利店"));
        // AppHost.find gives null when no ProgressBar is left under the list, which covers both
        // the refresh spinner and a loading footer.
        assertNull("spinner or loading footer", AppHost.find(list, v -> v instanceof ProgressBar));
    }

    /** A shop's stock (店铺库存) asked for with a promoter too pages on and opens a row's flow, as without. */
    @Test
    public void aShopsStockWithAPromoterNamedIsNoPicker() {
        host.signedIn();
        // The stock screen is started directly, with both a shopkeeper id and a promoter id in its
        // extras.
        host.front().startActivity(new Intent(host.front(), StockSummaryActivity.class)
                .putExtra("shopkeeperId", "s3001").putExtra("promoterId", "p2001"));
        host.await(StockSummaryActivity.class);
        host.shows("店铺库存", "当前库存24", "没有更多了");
        // clickText returns the activity the click opened, which for a stock row is its flow
        // screen.
        assertEquals(StockFlowActivity.class, host.clickText("椰汁 245ml×24罐").getClass());
    }

    @Test
    public void theMaintainTabPagesTheClientsAndRefreshesAndSearchesThem() {
        View tab = tab(R.id.main_tab_2, "mainMaintainFragment");
        host.shows("没有更多了");
        // assertClients checks both the order and that each name occurs once; a client of another
        // promoter must not appear at all.
        assertClients("好又多便利店", "红星烟酒行", "学府小卖部", "科技园便利店", "海岸城烟酒店", "西丽百货");
        assertFalse("another promoter's client", host.screenText().contains("蛇口小卖部"));
        // After a refresh the same six clients must appear, each still once.
        pull(tab.findViewById(R.id.recycler_view));
        host.shows("没有更多了");
        assertClients("好又多便利店", "红星烟酒行", "学府小卖部", "科技园便利店", "海岸城烟酒店", "西丽百货");

        // The toolbar's left button opens the search screen, and settle returns the activity then
        // in front, whose search field is used.
        tab.findViewById(R.id.toolbar_left_btn).performClick();
        EditText search = host.settle().findViewById(R.id.et_search);
        assertEquals(SearchActivity.class, host.front().getClass());
        search.setText("西丽");
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would and opens the
        // results screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(SecondaryClientsDetailsActivity.class, host.settle().getClass());
        host.shows("没有更多了");
        assertClients("西丽百货");
        assertFalse(host.screenText().contains("科技园便利店"));
    }

    @Test
    public void theHomeTabShowsTheSummaryAndItsTilesOpenTheirScreens() {
        host.signedIn();
        // The summary reads in screen order: total order amount, order count, client count, then
        // return rate.
        host.shows("¥12800.00\n总订单金额\n42\n总订单数\n18\n总客户数\n35.5%\n返单率");
        // The notice row opens its message's screen: a delivery message the logistics (收货) tab.
        assertEquals(1, ((ViewPager) host.click(R.id.rlNotify).findViewById(R.id.viewpager)).getCurrentItem());
        host.back();
        // Each pair is a tile's view id and the activity its click must open; several tiles share
        // a target.
        Object[][] tiles = {{R.id.tvBusinessCard, PromoterQRCardActivity.class},
                {R.id.tvWithdraw, MyBonusActivity.class}, {R.id.realtime_income, MyIncomeActivity.class},
                {R.id.tvAR, ARActivity.class}, {R.id.tv_mini_program_code, MiniProgramQRCodeActivity.class},
                {R.id.tv_amount, OrderListActivity.class}, {R.id.tv_order, OrderListActivity.class},
                {R.id.tv_client, ClientActivity.class}, {R.id.tv_order_back, ReturnRateActivity.class},
                {R.id.tv_stock_summary, StockSummaryActivity.class}, {R.id.layout_stock_onroad, StockNewsActivity.class},
                {R.id.tv_stock_receive, StockNewsActivity.class}};
        // After each tile, back must bring MainActivity to the front again, or the next tile's id
        // would be looked up on the wrong screen.
        for (Object[] tile : tiles) {
            assertEquals(tile[1], host.click((Integer) tile[0]).getClass());
            host.back();
            assertEquals(MainActivity.class, host.front().getClass());
        }
    }

    @Test
    public void theTeamTabListsTheJuniorsAndBindsAScannedIntroducer() {
        // The camera permission and the scanner.result property are both set before the scan is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("scanner.result", "TDD@TD0901");
        View tab = tab(R.id.main_tab_4, "mainManagementFragment");
        host.shows("没有更多了");
        String text = host.screenText();
        // The team figures in screen order: head count, team income, repeat rate, order count and
        // sales.
        assertTrue(text.contains("3\n团队人数\n65.00\n团队收益\n25.0%\n复购率\n22\n订单数\n7700.00\n销售额"));
        assertTrue(text.indexOf("李小推") < text.indexOf("王小推") && text.indexOf("王小推") < text.indexOf("赵小推"));

        tab.findViewById(R.id.toolbar_left_btn).performClick();
        // The dialog is waited for by its text, which carries the name and the ID read from the
        // scanned card.
        host.until(() -> host.dialog("你通过扫码，将要绑定【李大推ID：TD0901】作为你的一级推广员") != null);
        ((AlertDialog) host.dialog("你通过扫码，将要绑定【李大推ID：TD0901】作为你的一级推广员")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.toast("绑定成功");
        // Prefs stores the promoter's id p0901, not the ID TD0901 printed on the card.
        assertEquals("p0901", Prefs.loadUserData().getIntroducerId());

        // A second scan must be refused with the already-bound dialog.
        tab.findViewById(R.id.toolbar_left_btn).performClick();
        assertNotNull(host.dialog("你已绑定过一级推广员"));
        tab(R.id.main_tab_5, "mainUserFragment");
        assertTrue(host.screenText().contains("推荐人\n李大推"));
        Activity introducer = host.click(R.id.layout_introducer);
        assertEquals(IntroducerActivity.class, introducer.getClass());
        assertEquals("TD0901", host.text(R.id.tv_introducer_no));
        // Back on the main screen the summary reloads: the server kept the binding.
        host.back();
        assertEquals("p0901", Prefs.loadUserData().getIntroducerId());
    }

    @Test
    public void theUserTabBindsAndUnbindsWechat() {
        tab(R.id.main_tab_5, "mainUserFragment");
        // Its view is recreated (detached and attached again) without the fragment being destroyed.
        FragmentManager fragments = ((FragmentActivity) host.front()).getSupportFragmentManager();
        Fragment user = fragments.findFragmentByTag("mainUserFragment");
        // executePendingTransactions runs each commit at once, so the detach is done before the
        // attach, and the view is rebuilt before screenText reads it.
        fragments.beginTransaction().detach(user).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(user).commit();
        fragments.executePendingTransactions();
        // The rebuilt view must still show the unbound state.
        assertTrue(host.screenText().contains("微信绑定\n去绑定"));
        host.click(R.id.bind_wechat);
        host.shows("已绑定微信：小推的微信");
        // Prefs keeps the binding under the key isBindWechat.
        assertEquals(true, Prefs.getUserValue("isBindWechat", false));

        host.click(R.id.bind_wechat);
        ((AlertDialog) host.dialog("确定进行微信解绑操作？")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.shows("微信绑定\n去绑定");
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCardOrNoFixEndsWithoutAResult() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A scan result for which the server has no promoter card.
        System.setProperty("scanner.result", "TDD@TD0000");
        tab(R.id.main_tab_5, "mainUserFragment");
        host.click(R.id.layout_introducer);
        host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the user-facing message with the detail of the failed lookup.
        assertEquals("无效的推广员二维码 (no promoter card: TDD@TD0000)", ShadowToast.getTextOfLatestToast());
        assertEquals("", Prefs.loadUserData().getIntroducerId());

        // No fix: the develop tab keeps waiting for one and lists nothing.
        tab(R.id.main_tab_1, "mainDevelopmentFragment");
        String text = host.screenText();
        // Without a fix the tab shows 定位中… and never requests shops.
        assertTrue(text.contains("定位中…"));
        assertFalse(text.contains("科技园便利店"));
    }

    /** A promoter who has just registered has no juniors: the team list shows its placeholder row. */
    @Test
    public void aNewPromotersTeamShowsTheEmptyRow() {
        host.launch(null);
        // A fresh phone number registers a new promoter, who has no juniors yet.
        host.register("13900000008");
        host.tab(R.id.main_tab_4);
        host.until(() -> host.row(1) != null);
        TextView empty = host.row(1).findViewById(R.id.tv_empty);
        assertTrue(empty.isShown() && empty.length() > 0);
        // The list holds just two children, so the placeholder is the only row besides row 0.
        assertEquals(2, ((RecyclerView) host.row(1).getParent()).getChildCount());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The device's location permission and fix (the location stand-in's settings). */
    private static void fix(String latitude, String longitude) {
        // The location permissions go through the shadow application, while the coordinates, city
        // and district are passed as system properties.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.city", "深圳市");
        System.setProperty("location.district", "南山区");
    }

    /** Signs in unless signed in, checks a tab (a radio button: it reports no click) and returns its fragment's view. */
    private View tab(int id, String tag) {
        // Signs in only when the main screen is not in front, so a test that is already there
        // keeps its state.
        if (!(host.front() instanceof MainActivity)) {
            host.signedIn();
        }
        // host.tab checks the radio button and returns the front activity. The fragment is then
        // found by its tag, so the tag must match the one the main screen added it under.
        return ((FragmentActivity) host.tab(id)).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Drags the list of a pull-to-refresh view down, as a finger does. */
    private void pull(View list) {
        // The list's first child is the view that takes the pull gesture.
        View refresh = ((ViewGroup) list).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y: down at 10, moves to 600 and 700, then up at 700, which
        // makes a 690-pixel drag downward at x 10.
        for (float[] at : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            // Every event has the same down time and event time, t, and no meta state.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) at[0], 10, at[1], 0));
        }
        // settle lets the refresh and its reload run before the caller reads the screen.
        host.settle();
    }

    /** The screen lists exactly these clients, each once, in this order. */
    private void assertClients(String... names) {
        String text = host.screenText();
        // at holds the position of the previous name; starting at -1 lets the first name be
        // anywhere.
        int at = -1;
        for (String name : names) {
            // Each name must be found after the previous one, and a name that is missing gives -1,
            // which fails.
            assertTrue(name, text.indexOf(name) > at);
            assertEquals(name + " once", text.indexOf(name), text.lastIndexOf(name));
            // Since the check above proved the name occurs once, indexOf is its only position.
            at = text.indexOf(name);
        }
    }
}
