package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.service.IntentService;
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

import java.nio.charset.StandardCharsets;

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
            activity.finish();
        }
        host.settle();
        host.stop();
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    // ---- helpers: the app answers over the network, which can take longer than one settle ----

    private Activity await(Class<? extends Activity> type) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (type.isInstance(host.settle())) {
                return host.front();
            }
        }
        throw new AssertionError("expected " + type.getSimpleName() + " in front, was " + host.front());
    }

    private void awaitText(String text) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            host.settle();
            if (host.screenText().contains(text)) {
                return;
            }
        }
        fail("\"" + text + "\" not shown on " + host.front() + ":\n" + host.screenText());
    }

    private void awaitToast(String text) {
        long end = System.currentTimeMillis() + 30000;
        while (!ShadowToast.showedToast(text)) {
            if (System.currentTimeMillis() > end) {
                fail("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast());
            }
            host.settle();
        }
    }

    /** Signs in and waits for MainActivity's summary, which the money screens read. */
    private Activity signedIn() {
        host.launch(null);
        host.signIn();
        Activity main = await(MainActivity.class);
        long end = System.currentTimeMillis() + 30000;
        while (MainActivity.summary == null && System.currentTimeMillis() < end) {
            host.settle();
        }
        return main;
    }

    /** Opens the screen as the team tab's junior row does (ManagementAdapter). */
    private Activity openJunior(Activity main, String promoterId) {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_SHOPPER_ID", promoterId);
        main.startActivity(new Intent(main, SecondaryPersonalDetailsActivity.class).putExtras(bundle));
        return await(SecondaryPersonalDetailsActivity.class);
    }

    /** What the push server would send: the stand-in hands it to the app's IntentService. */
    private void push(String json) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PushManager.getInstance().transmit(app, json.getBytes(StandardCharsets.UTF_8)));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra("com.igexin.sdk.standin.PAYLOAD")) {
                Robolectric.buildService(IntentService.class, intent).create().startCommand(0, 1);
            }
        }
        host.settle();
    }

    private View row(int position) {
        return ((MyEasyRecyclerView) host.front().findViewById(R.id.recycler_view)).getRecyclerView().getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        host.settle();
    }

    // ---- income ---------------------------------------------------------------------------------

    @Test
    public void incomeTileListsTheCommissionAndBonusDetailPutsItsHeaderFirst() {
        signedIn();
        host.click(R.id.realtime_income);
        await(MyIncomeActivity.class);
        awaitText("订单总金额：¥505.00  合计收入：¥23.50");
        assertEquals("好物小店", text(row(0), R.id.tv_title));
        assertEquals("¥12.50", text(row(0), R.id.tv_my_income));
        assertEquals("店铺动销奖励", text(row(0), R.id.income_type));
        assertEquals("二级店铺动销奖励", text(row(1), R.id.income_type));
        host.back();

        host.click(R.id.tvWithdraw);
        await(MyBonusActivity.class);
        assertEquals("¥356.80", text(host.front().getWindow().getDecorView(), R.id.tv_bonus));
        host.clickText("明细");
        await(MyIncomeActivity.class);
        awaitText("我的收入明细");
        assertEquals("¥23.50", text(row(0), R.id.tv_amount));
        assertEquals("鲜果便利店", text(row(3), R.id.tv_title));
    }

    @Test
    public void juniorDetailsShowItsSummaryUrgeOnceAndOpenItsIncome() {
        Activity details = openJunior(signedIn(), "p2001");
        awaitText("李小推");
        assertEquals("等级：铜牌", text(details.getWindow().getDecorView(), R.id.tvLevel));
        assertEquals("￥5.00", text(details.getWindow().getDecorView(), R.id.tvBringIncomeDetail));

        host.click(R.id.tvNotifyOrder);
        host.click(R.id.tvNotifyOrder);
        awaitToast("已经提醒过TA了 (already urged)");

        host.click(R.id.rlIncomeDetails);
        await(MyIncomeActivity.class);
        awaitText("TA的业务总收入");
        assertEquals("李小推", text(row(0), R.id.tv_title));
        assertEquals("¥50.00", text(row(0), R.id.tv_amount));
        assertEquals(View.GONE, row(1).findViewById(R.id.layout_income).getVisibility());
        host.back();

        host.click(R.id.rlBringIncomeDetails);
        await(TABringIncomeActivity.class);
        awaitText("我的二级收入:￥5.00");
        assertEquals("李小推总收入：", text(row(0), R.id.tv_content));
        assertEquals("¥50.00", text(row(0), R.id.tv_amount));
        assertEquals("¥3.00", text(row(1), R.id.tv_my_income));
    }

    @Test
    public void secondaryIncomePutsTheJuniorTotalsInItsHeader() {
        Activity main = signedIn();
        // As the team tab's summary card starts it (ManagementAdapter).
        main.startActivity(new Intent(main, SecondaryIncomeActivity.class));
        await(SecondaryIncomeActivity.class);
        awaitText("我的二级收入:￥6.50");
        assertEquals("总收入：", text(row(0), R.id.tv_content));
        assertEquals("¥65.00", text(row(0), R.id.tv_amount));
        assertEquals("社区小卖部", text(row(3), R.id.tv_title));
    }

    // ---- withdrawals ----------------------------------------------------------------------------

    private Activity withdrawals() {
        signedIn();
        host.click(R.id.tvWithdraw);
        await(MyBonusActivity.class);
        host.click(R.id.btn_withdrawals);
        return await(WithdrawalsActivity.class);
    }

    private void bindWechat() {
        host.click(R.id.tv_bind);
        awaitToast("绑定成功");
        assertEquals(View.GONE, host.front().findViewById(R.id.tv_bind).getVisibility());
    }

    @Test
    public void withdrawalPaysOutToTheBoundWechatAndTheHistoryListsIt() {
        withdrawals();
        bindWechat();
        host.click(R.id.tv_all);
        host.click(R.id.btn_withdrawals);
        await(WithdrawalsSuccessActivity.class);
        host.click(R.id.btn_done);
        await(MyBonusActivity.class);
        assertEquals("¥0.00", text(host.front().getWindow().getDecorView(), R.id.tv_bonus));

        host.click(R.id.btn_withdrawals);
        await(WithdrawalsActivity.class);
        assertEquals("可提现金额¥0.00", text(host.front().getWindow().getDecorView(), R.id.tv_amount));
        host.clickText("明细");
        await(WithdrawalsHistoryActivity.class);
        awaitText("-¥356.80");
        assertEquals("提现到微信 已到账", text(row(0), R.id.tv_remark));
        assertEquals("-¥100.00", text(row(1), R.id.tv_amount));
        assertEquals("-¥50.00", text(row(2), R.id.tv_amount));
        awaitText("没有更多了");
        assertEquals(3, ((RecyclerArrayAdapter) ((MyEasyRecyclerView) host.front().findViewById(R.id.recycler_view))
                .getAdapter()).getCount());
    }

    @Test
    public void withdrawalChecksBindingThenTheAmountAgainstTheBalance() {
        Activity screen = withdrawals();
        TextView hint = screen.findViewById(R.id.tv_amount);
        host.type(R.id.et_amount, "10");
        host.click(R.id.btn_withdrawals);
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());

        bindWechat();
        host.type(R.id.et_amount, "");
        host.click(R.id.btn_withdrawals);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        host.type(R.id.et_amount, "356.81");
        assertEquals("金额已超过可提现金额", hint.getText().toString());
        host.click(R.id.btn_withdrawals);
        assertEquals("金额已超过可提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals(WithdrawalsActivity.class, host.front().getClass());

        host.type(R.id.et_amount, "356.80");
        assertEquals("可提现金额¥356.80", hint.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.white),
                ((TextView) screen.findViewById(R.id.btn_withdrawals)).getCurrentTextColor());
    }

    // ---- score ----------------------------------------------------------------------------------

    @Test
    public void scoreSystemShowsTheLevelAndScoreFlowAndOpensTheLevelPage() {
        signedIn().findViewById(R.id.main_tab_5).performClick();
        host.settle();
        host.click(R.id.layout_degree);
        await(ScoreSystemActivity.class);
        awaitText("开发新店铺");
        assertTrue(host.screenText().contains("银牌会员\n"));
        assertTrue(host.screenText().contains("积分 320\n"));
        assertEquals("+200", text(row(0), R.id.tv_score));
        assertEquals("-30", text(row(3), R.id.tv_score));

        host.clickText("等级说明");
        Activity web = await(KisKisWebActivity.class);
        assertEquals("https://h5.shop.example/leveldescription/index.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // ---- red packages ---------------------------------------------------------------------------

    private Activity redPackages(String activityId) {
        push("{\"action\":\"system.receiveRedPackage\",\"body\":{\"activityId\":\"" + activityId + "\"}}");
        host.click(R.id.layout_red_package);
        return await(RedPackageListActivity.class);
    }

    private void located() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("location.latitude", "22.5431");
        System.setProperty("location.longitude", "113.9500");
        signedIn();
    }

    @Test
    public void robbingARedPackageUserOpensItsShopOnTheMap() {
        located();
        redPackages("act3001");
        awaitText("果果便利店");
        assertEquals("未抢单", text(row(0), R.id.tv_tag));
        assertEquals("你已抢单", text(row(1), R.id.tv_tag));
        host.clickText("果果便利店");
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        Activity map = await(NearByShopLocateActivity.class);
        assertTrue(ShadowToast.showedToast("抢单成功"));
        assertEquals("果果便利店", map.getIntent().getStringExtra("TAG_SHOPPER_NAME"));
        assertEquals("13700000001", map.getIntent().getStringArrayExtra("TAG_SHOP_PHONE")[0]);
        host.back();
        assertEquals("你已抢单", text(row(0), R.id.tv_tag));
    }

    @Test
    public void redPackageErrorCodes() {
        located();
        redPackages("act3001");
        awaitText("阿福小卖部");
        row(2).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        awaitToast("你已经抢过该用户了 (robbed by you already)");
        assertEquals("你已抢单", text(row(2), R.id.tv_tag));
        row(4).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        awaitToast("该用户已被其他推广员抢单 (robbed by p2002)");
        assertEquals("已抢单", text(row(4), R.id.tv_tag));
        host.back();

        // 600001 (the activity has ended) and 600004 (no such activity) end the list quietly.
        for (String activityId : new String[] {"act3000", "act9999"}) {
            int toasts = ShadowToast.shownToastCount();
            redPackages(activityId);
            awaitText("暂无用户领取红包");
            assertFalse(host.screenText().contains("加载失败，点击重试"));
            assertEquals(toasts, ShadowToast.shownToastCount());
            host.back();
        }
    }
}
