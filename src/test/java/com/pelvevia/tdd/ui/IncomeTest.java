/*
 * Runs the income, withdrawal, score and red-package screens on top of AppHost's sign-in, and
 * compares row and header text with the seed data's amounts through AppHost.text and host.row.
 * Network timing is shaped in two ways. A synchronized block on the server delays responses until
 * the block ends. The network helper switches the api.base system property between a closed port
 * and the server's port. Toasts and dialogs are read through Robolectric's shadows, and teardown
 * finishes every activity and settles before the host stops.
 */
package com.pelvevia.tdd.ui;

import static com.pelvevia.tdd.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.widget.MyEasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Income, withdrawals, bonus, score and red packages, from the launcher through sign-in against the
 * stand-in server's seed data (balance 356.80, juniors p2001 and p2002, red-package activity act3001).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        // Destroys this test's activities, so that none stays subscribed to EventBus.
        for (Activity activity : host.activities()) {
            // The settle after this loop gives the finish calls the chance to complete before the
            // host is stopped.
            activity.finish();
        }
        host.settle();
        host.stop();
    }

    /** Opens the screen as the team tab's junior row does (ManagementAdapter). */
    private Activity openJunior(Activity main, String promoterId) {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_SHOPPER_ID", promoterId);
        // The shopper id travels in a bundle under the TYPE_SHOPPER_ID key. The method returns
        // whatever host.await yields for SecondaryPersonalDetailsActivity.
        main.startActivity(new Intent(main, SecondaryPersonalDetailsActivity.class).putExtras(bundle));
        return host.await(SecondaryPersonalDetailsActivity.class);
    }

    /** Points the app's requests at a closed port, as when the network is down, or back at the server. */
    private void network(boolean up) {
        // When up is false, the base URL points at port 1 on the loopback address, where
        // connections fail. When up is true, it points back at the server's own port.
        System.setProperty("api.base", "http://127.0.0.1:" + (up ? host.server.port() : 1));
    }

    /** Pulls the front screen's list down while the network is down; whether its spinner still turns after. */
    private boolean spinsAfterAFailedPull() {
        // The first child of the recycler_view widget receives the drag below, and a ProgressBar
        // that is its direct child counts as the spinner.
        ViewGroup refresh = (ViewGroup) ((ViewGroup) host.front().findViewById(R.id.recycler_view)).getChildAt(0);
        network(false);
        long t = SystemClock.uptimeMillis();
        // Each pair is a touch action and a y coordinate: a press at y 10, moves to 600 and then
        // 700, and a release at 700. That is a drag of 690 pixels down along x 10, all stamped
        // with the same uptime t.
        for (int[] at : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, at[0], 10, at[1], 0));
        }
        host.settle();
        // The network comes back before the spinner check, so only the pull itself met the
        // failure.
        network(true);
        // Returns true when a ProgressBar is still a direct child of the container after settling,
        // which means the failed refresh left its spinner running.
        return AppHost.find(refresh, v -> v instanceof ProgressBar && v.getParent() == refresh) != null;
    }

    private void answerDialog(int button) {
        // This takes the most recently shown AlertDialog, so callers answer whichever dialog their
        // previous step just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        host.settle();
    }

    // ---- income ---------------------------------------------------------------------------------

    @Test
    public void incomeTileListsTheCommissionAndBonusDetailPutsItsHeaderFirst() {
        host.signedIn();
        host.click(R.id.realtime_income);
        host.await(MyIncomeActivity.class);
        host.shows("订单总金额：¥505.00  合计收入：¥23.50");
        assertEquals("社区小超市", text(host.row(0), R.id.tv_title));
        assertEquals("¥12.50", text(host.row(0), R.id.tv_my_income));
        assertEquals("店铺动销奖励", text(host.row(0), R.id.income_type));
        assertEquals("二级店铺动销奖励", text(host.row(1), R.id.income_type));
        host.back();

        host.click(R.id.tvWithdraw);
        host.await(MyBonusActivity.class);
        assertEquals("¥356.80", host.text(R.id.tv_bonus));
        // The detail link reopens MyIncomeActivity in its detail form, where row 0 carries the
        // 23.50 amount and the shop title is read further down.
        host.clickText("明细");
        host.await(MyIncomeActivity.class);
        host.shows("我的收入明细");
        assertEquals("¥23.50", text(host.row(0), R.id.tv_amount));
        assertEquals("鲜果便利店", text(host.row(3), R.id.tv_title));
    }

    @Test
    public void juniorDetailsShowItsSummaryUrgeOnceAndOpenItsIncome() {
        Activity details = openJunior(host.signedIn(), "p2001");
        host.shows("李小推");
        assertEquals("等级：铜牌", text(details.getWindow().getDecorView(), R.id.tvLevel));
        assertEquals("￥5.00", text(details.getWindow().getDecorView(), R.id.tvBringIncomeDetail));

        // The second of these two taps must show the already-urged toast, so the urge from the
        // first tap has to be remembered.
        host.click(R.id.tvNotifyOrder);
        host.click(R.id.tvNotifyOrder);
        host.toast("已经提醒过TA了 (already urged)");

        host.click(R.id.rlIncomeDetails);
        host.await(MyIncomeActivity.class);
        host.shows("TA的业务总收入");
        assertEquals("李小推", text(host.row(0), R.id.tv_title));
        assertEquals("¥50.00", text(host.row(0), R.id.tv_amount));
        assertEquals(View.GONE, host.row(1).findViewById(R.id.layout_income).getVisibility());
        host.back();

        host.click(R.id.rlBringIncomeDetails);
        host.await(TABringIncomeActivity.class);
        host.shows("我的二级收入:￥5.00");
        assertEquals("李小推总收入：", text(host.row(0), R.id.tv_content));
        assertEquals("¥50.00", text(host.row(0), R.id.tv_amount));
        assertEquals("¥3.00", text(host.row(1), R.id.tv_my_income));
    }

    @Test
    public void theCallRowWaitsForTheJuniorsSummary() {
        Activity main = host.signedIn();
        Activity details;
        // Holding the server keeps the summary back, as a slow network does: the row is tapped first.
        synchronized (host.server) {
            details = Robolectric.buildActivity(SecondaryPersonalDetailsActivity.class, new Intent(main,
                    SecondaryPersonalDetailsActivity.class).putExtra("TYPE_SHOPPER_ID", "p2001")).setup().get();
            // The row is tapped while the summary is still held back. Once the name arrives, a
            // second tap must bring up the confirmation that names the junior.
            details.findViewById(R.id.tvCall).performClick();
        }
        // The name can only arrive after the synchronized block has released the server.
        host.until(() -> "李小推".equals(text(details.getWindow().getDecorView(), R.id.tvName)));
        details.findViewById(R.id.tvCall).performClick();
        assertTrue(host.dialog("确认要呼叫李小推吗？") != null);
    }

    @Test
    public void secondaryIncomePutsTheJuniorTotalsInItsHeader() {
        Activity main = host.signedIn();
        // As the team tab's summary card starts it (ManagementAdapter).
        main.startActivity(new Intent(main, SecondaryIncomeActivity.class));
        host.await(SecondaryIncomeActivity.class);
        // The header carries the junior total and row 0 is a total row, so shop rows are read
        // further down the list.
        host.shows("我的二级收入:￥6.50");
        assertEquals("总收入：", text(host.row(0), R.id.tv_content));
        assertEquals("¥65.00", text(host.row(0), R.id.tv_amount));
        assertEquals("惠民超市", text(host.row(3), R.id.tv_title));
    }

    // ---- withdrawals ----------------------------------------------------------------------------

    private Activity withdrawals() {
        // Reaches WithdrawalsActivity the way a user does, from the withdraw tile through
        // MyBonusActivity, and returns that screen.
        host.signedIn();
        host.click(R.id.tvWithdraw);
        host.await(MyBonusActivity.class);
        host.click(R.id.btn_withdrawals);
        return host.await(WithdrawalsActivity.class);
    }

    private void bindWechat() {
        // Binding must show the success toast and hide the bind button, and the later withdrawal
        // steps depend on this.
        host.click(R.id.tv_bind);
        host.toast("绑定成功");
        assertEquals(View.GONE, host.front().findViewById(R.id.tv_bind).getVisibility());
    }

    @Test
    public void withdrawalPaysOutToTheBoundWechatAndTheHistoryListsIt() {
        withdrawals();
        bindWechat();
        // tv_all fills in the whole balance of 356.80. After the payout the bonus reads ¥0.00, and
        // the first history row shows -¥356.80.
        host.click(R.id.tv_all);
        host.click(R.id.btn_withdrawals);
        host.await(WithdrawalsSuccessActivity.class);
        host.click(R.id.btn_done);
        host.await(MyBonusActivity.class);
        assertEquals("¥0.00", host.text(R.id.tv_bonus));

        host.click(R.id.btn_withdrawals);
        host.await(WithdrawalsActivity.class);
        assertEquals("可提现金额¥0.00", host.text(R.id.tv_amount));
        host.clickText("明细");
        host.await(WithdrawalsHistoryActivity.class);
        host.shows("-¥356.80");
        assertEquals("提现到微信 已到账", text(host.row(0), R.id.tv_remark));
        assertEquals("-¥100.00", text(host.row(1), R.id.tv_amount));
        assertEquals("-¥50.00", text(host.row(2), R.id.tv_amount));
        host.shows("没有更多了");
        // The adapter must hold exactly three records, matching rows 0 to 2 above, with the
        // end-of-list text shown.
        assertEquals(3, ((RecyclerArrayAdapter) ((MyEasyRecyclerView) host.front().findViewById(R.id.recycler_view))
                .getAdapter()).getCount());
    }

    @Test
    public void withdrawalChecksBindingThenTheAmountAgainstTheBalance() {
        Activity screen = withdrawals();
        TextView hint = screen.findViewById(R.id.tv_amount);
        // Binding is checked first: even a plain amount of 10 is refused while no account is
        // bound.
        host.type(R.id.et_amount, "10");
        host.click(R.id.btn_withdrawals);
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());

        bindWechat();
        host.type(R.id.et_amount, "");
        host.click(R.id.btn_withdrawals);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // A decimal amount as it is begun.
        host.type(R.id.et_amount, ".");
        host.click(R.id.btn_withdrawals);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        // This amount is one cent over the 356.80 balance. The hint under the field changes as the
        // amount is typed, and the click is refused, so WithdrawalsActivity stays in front.
        host.type(R.id.et_amount, "356.81");
        assertEquals("金额已超过可提现金额", hint.getText().toString());
        host.click(R.id.btn_withdrawals);
        assertEquals("金额已超过可提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals(WithdrawalsActivity.class, host.front().getClass());

        // Typing exactly the balance brings the available-amount hint back and turns the button
        // text white.
        host.type(R.id.et_amount, "356.80");
        assertEquals("可提现金额¥356.80", hint.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.white),
                ((TextView) screen.findViewById(R.id.btn_withdrawals)).getCurrentTextColor());
    }

    // ---- score ----------------------------------------------------------------------------------

    @Test
    public void scoreSystemShowsTheLevelAndScoreFlowAndOpensTheLevelPage() {
        host.signedIn();
        host.tab(R.id.main_tab_5);
        host.click(R.id.layout_degree);
        host.await(ScoreSystemActivity.class);
        host.shows("开发新店铺");
        assertTrue(host.screenText().contains("银牌会员\n"));
        assertTrue(host.screenText().contains("积分 320\n"));
        assertEquals("+200", text(host.row(0), R.id.tv_score));
        assertEquals("-30", text(host.row(3), R.id.tv_score));

        host.clickText("等级说明");
        // The level link opens KisKisWebActivity, and the shadow WebView's last loaded URL shows
        // which page it loaded.
        Activity web = host.await(KisKisWebActivity.class);
        assertEquals("https://h5.shop.example/leveldescription/index.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aFailedRefreshEndsItsSpinnerAndKeepsTheRows() {
        // Three lists are checked in turn: the junior's secondary income, the return rate and the
        // score flow. After a failed pull, each must stop its spinner and still show the header or
        // row text it had before.
        openJunior(host.signedIn(), "p2001");
        host.click(R.id.rlBringIncomeDetails);
        host.shows("我的二级收入:￥5.00");
        assertFalse(spinsAfterAFailedPull());
        host.shows("我的二级收入:￥5.00");
        host.back();
        host.click(R.id.llSecondaryReturnRate);
        host.shows("我的复购率：", "13.3%");
        assertFalse(spinsAfterAFailedPull());
        host.back();
        host.back();
        host.tab(R.id.main_tab_5);
        host.click(R.id.layout_degree);
        host.shows("开发新店铺");
        assertFalse(spinsAfterAFailedPull());
        host.shows("开发新店铺");
    }

    @Test
    public void aNextPageThatFailsEndsTheLoadingFooter() {
        Activity main = host.signedIn();
        Activity income;
        // The network goes down as the first page is listed, before the footer asks for the next.
        synchronized (host.server) {
            income = Robolectric.buildActivity(TABringIncomeActivity.class, new Intent(main, TABringIncomeActivity.class)
                    .putExtra("promoterId", "p2001")).setup().get();
            ((MyEasyRecyclerView) income.findViewById(R.id.recycler_view)).getAdapter()
                    .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int start, int count) {
                            network(false);
                        }
                    });
        }
        // Settling after the block lets the first page arrive and the failing next-page attempt
        // finish.
        host.settle();
        String shown = AppHost.screenText(income.getWindow().getDecorView());
        // Passing the screen text as the message prints it if the check fails. The footer's
        // loading text must be gone while the first row stays.
        assertTrue(shown, shown.contains("李小推总收入：") && !shown.contains("正在加载..."));
    }

    // ---- red packages ---------------------------------------------------------------------------

    private Activity redPackages(String activityId) {
        // The push carries the activity id in its body and comes before the banner click, which
        // then opens the list for that id.
        host.push("{\"action\":\"system.receiveRedPackage\",\"body\":{\"activityId\":\"" + activityId + "\"}}");
        host.click(R.id.layout_red_package);
        return host.await(RedPackageListActivity.class);
    }

    private void located() {
        // Location permissions are granted and a position is supplied through the
        // location.latitude and location.longitude properties, all before sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("location.latitude", "22.5431");
        System.setProperty("location.longitude", "113.9500");
        host.signedIn();
    }

    @Test
    public void robbingARedPackageUserOpensItsShopOnTheMap() {
        located();
        redPackages("act3001");
        host.shows("果果便利店");
        assertEquals("未抢单", text(host.row(0), R.id.tv_tag));
        assertEquals("你已抢单", text(host.row(1), R.id.tv_tag));
        host.clickText("果果便利店");
        // Confirming opens the map screen with the shop's name and first phone number in its
        // extras. Back on the list, that row's tag has changed to the one for this promoter's own
        // rob.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        Activity map = host.await(NearByShopLocateActivity.class);
        assertTrue(ShadowToast.showedToast("抢单成功"));
        assertEquals("果果便利店", map.getIntent().getStringExtra("TAG_SHOPPER_NAME"));
        assertEquals("13700000001", map.getIntent().getStringArrayExtra("TAG_SHOP_PHONE")[0]);
        host.back();
        assertEquals("你已抢单", text(host.row(0), R.id.tv_tag));
    }

    @Test
    public void redPackageErrorCodes() {
        located();
        redPackages("act3001");
        host.shows("阿福小卖部");
        // Row 2 was already robbed by this promoter and row 4 by p2002. Each confirmed rob shows
        // its own error toast and updates that row's tag.
        host.row(2).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.toast("你已经抢过该用户了 (robbed by you already)");
        assertEquals("你已抢单", text(host.row(2), R.id.tv_tag));
        host.row(4).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.toast("该用户已被其他推广员抢单 (robbed by p2002)");
        assertEquals("已抢单", text(host.row(4), R.id.tv_tag));
        host.back();

        // 600001 (the activity has ended) and 600004 (no such activity) end the list quietly.
        for (String activityId : new String[] {"act3000", "act9999"}) {
            // The toast count is taken before each list, so that the check afterwards proves both
            // codes end with the empty text, no retry footer and no toast.
            int toasts = ShadowToast.shownToastCount();
            redPackages(activityId);
            host.shows("暂无用户领取红包");
            assertFalse(host.screenText().contains("加载失败，点击重试"));
            assertEquals(toasts, ShadowToast.shownToastCount());
            host.back();
        }
    }
}
