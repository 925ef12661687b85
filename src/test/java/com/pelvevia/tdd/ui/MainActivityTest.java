package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.service.UpdateService;
import com.pelvevia.tdd.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] TAGS = {"mainDevelopmentFragment", "mainMaintainFragment", "mainKiskisFragment",
            "mainManagementFragment", "mainUserFragment"};
    private static final int[] TABS = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5};

    private static final String ADDRESS_ASK = "你当前是好物汇推广员，请先完善收货地址信息，请确保准确填写，我们仓库商品才能保证准确邮寄到达！";

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
        System.clearProperty("picker.files");
        System.clearProperty("oss.dir");
    }

    @Test
    public void theSummaryFillsTheTabsAndTheSavedUser() {
        signIn();
        await(() -> host.screenText().contains("¥12800.00\n总订单金额"));
        assertTrue(host.screenText().contains("系统将于今晚 23:00 维护 30 分钟。"));
        assertEquals("张小推", Prefs.loadUserData().getName());
        assertNull("the seed account has its address, no ask", dialogWith(ADDRESS_ASK));
        assertNull("no newer version in the data, no offer", dialogWith("立即更新"));

        tab(R.id.main_tab_5);
        await(() -> host.screenText().contains("等级:银牌"));
        assertTrue(host.screenText().contains("张小推\n"));
        assertTrue(host.screenText().contains("42\n总订单数"));
    }

    @Test
    public void eachTabShowsItsFragmentAlone() {
        FragmentActivity main = (FragmentActivity) signIn();
        for (int i : new int[]{0, 1, 3, 4, 2, 0}) {
            tab(TABS[i]);
            for (int j = 0; j < TAGS.length; j++) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(TAGS[j]);
                assertEquals(TAGS[j], i == j, fragment != null && fragment.isVisible());
            }
        }
    }

    @Test
    public void launchExtrasRouteToTheirScreens() {
        signIn();
        // A logistics notification sends the action "receive": MyMessageActivity at its tab 1.
        AppHost again = new AppHost(host.server);
        Activity front = again.launch(new Intent().putExtra("action", "receive"));
        assertEquals(MyMessageActivity.class, front.getClass());
        assertEquals(1, front.getIntent().getIntExtra("position", -1));

        // A new-shop notification opens the main screen on the maintain tab; the home tab is never
        // created, and the summary still loads.
        AppHost third = new AppHost(host.server);
        FragmentActivity main = (FragmentActivity) third.launch(new Intent().putExtra("position", R.id.main_tab_2));
        third.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainMaintainFragment").isVisible());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("mainKiskisFragment"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theUserTabMarksTheMessageTypesWithUnreadMessagesAndOpensThem() {
        signIn();
        tab(R.id.main_tab_5);
        RecyclerView grid = host.front().findViewById(R.id.recycler_view);
        await(() -> dot(grid, "货物在途"));
        assertTrue(dot(grid, "催单提醒"));
        assertFalse(dot(grid, "物流信息"));
        assertFalse(dot(grid, "系统消息"));
        assertFalse(dot(grid, "退/换货"));
        Activity messages = host.clickText("催单提醒");
        assertEquals(MyMessageActivity.class, messages.getClass());
        assertEquals(2, messages.getIntent().getIntExtra("position", -1));
    }

    @Test
    public void theRedPackageBannerOpensTheRedPackages() {
        signIn();
        assertEquals(RedPackageListActivity.class, host.click(R.id.layout_red_package).getClass());
    }

    @Test
    public void anOlderAppIsOfferedTheDataFilesVersion() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.0";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn();
        Dialog offer = dialogWith("首个版本。");
        assertNotNull(offer);
        offer.findViewById(R.id.btn_update).performClick();
        host.settle();

        Intent download;
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateService.class.getName().equals(download.getComponent().getClassName()));
        assertEquals("https://download.shop.example/apk/app_official_1.0.0.apk", download.getStringExtra("Key_Down_Url"));
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Activity.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        assertEquals("https://download.shop.example/apk/app_official_1.0.0.apk",
                enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    /** A promoter who has just registered has no receiving address, and the data asks new accounts for one. */
    @Test
    public void anAccountWithoutAReceivingAddressIsAskedForOne() {
        PrintStream out = System.out;
        StringBuffer log = new StringBuffer();
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                log.append(line).append('\n');
                super.println(line);
            }
        });
        try {
            host.launch(null);
            host.click(R.id.btn_register);
            host.type(R.id.input_phone, "13900000009");
            host.click(R.id.btn_get_verification_code);
            Matcher code = Pattern.compile("SMS captcha \\(type \"reg\"\\): (\\d{6})").matcher(log);
            assertTrue(code.find());
            host.type(R.id.input_verification_code, code.group(1));
        } finally {
            System.setOut(out);
        }
        host.type(R.id.input_username, "李新");
        host.type(R.id.input_password, "secret1");
        host.click(R.id.btn_register);
        await(() -> host.front() instanceof MainActivity && dialogWith(ADDRESS_ASK) != null);
        assertTrue(Prefs.loadUserData().isForceUpdateAddress());
        Dialog ask = dialogWith(ADDRESS_ASK);
        ((android.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(ReceivingAddressActivity.class, host.settle().getClass());
    }

    @Test
    public void feedbackIsSentWithItsPhotosAfterTheTextCheck() throws IOException {
        File photo = File.createTempFile("shelf", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        File oss = Files.createTempDirectory("oss").toFile();
        System.setProperty("picker.files", photo.getPath());
        System.setProperty("oss.dir", oss.getPath());
        signIn();
        tab(R.id.main_tab_5);
        host.click(R.id.setting);
        assertEquals("版本号：V1.0.0", ((TextView) host.click(R.id.tv_about).findViewById(R.id.tv_app_version)).getText().toString());
        host.back();
        host.click(R.id.tv_feedback);
        Activity form = host.click(R.id.tv_produce);
        assertEquals("production", form.getIntent().getStringExtra("type"));

        host.type(R.id.input_phone, "13800000000");
        host.click(R.id.btn_submit);
        assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(FeedbackActivity.class, host.front().getClass());

        host.type(R.id.input_content, "希望能按距离筛选店铺");
        RecyclerView photos = form.findViewById(R.id.image_grid_list);
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.image_view).performClick();
        host.settle();
        assertEquals(2, photos.getChildCount());
        host.click(R.id.btn_submit);
        await(() -> host.front() instanceof FeedbackSuccessActivity);
        assertEquals(1, new File(oss, "img/android").list().length);
    }

    @Test
    public void loggingOutEndsTheSessionAndShowsTheLogin() {
        signIn();
        tab(R.id.main_tab_5);
        host.click(R.id.setting);
        host.click(R.id.tv_logout);
        await(() -> host.front() instanceof LoginActivity);
        assertEquals("", Prefs.getUserValue("token", ""));
        assertEquals(LoginActivity.class, new AppHost(host.server).launch(null).getClass());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Launches, signs in with the seed account and waits for the main screen's summary. */
    private Activity signIn() {
        host.launch(null);
        host.signIn();
        await(() -> host.front() instanceof MainActivity && !host.screenText().isEmpty());
        return host.front();
    }

    /** Lets the app run until the condition holds; answers can be slow on a busy host. */
    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.settle();
        }
    }

    /** Checks a tab (a radio button: it reports no click of its own). */
    private void tab(int id) {
        host.front().findViewById(id).performClick();
        host.settle();
    }

    /** The showing dialog that shows this text, or null. */
    private static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the grid's entry with this title shows its unread dot. */
    private static boolean dot(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View entry = grid.getChildAt(i);
            if (holds(entry, title)) {
                return entry.findViewById(R.id.img_notify).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no entry " + title);
    }
}
