/*
 * Exercises MainActivity and the screens it opens after sign-in or launch, from its tabs and
 * launch extras to the update offer, the address ask, the feedback upload and logout. TAGS and
 * TABS line up by index, so TABS[i] selects the fragment tagged TAGS[i]. Tests reach screens
 * through AppHost and read the saved user through Prefs.
 */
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
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fragment tags in tab order. The tab test pairs TAGS[j] with TABS[j], so both arrays must
     * keep the same order.
     */
    private static final String[] TAGS = {"mainDevelopmentFragment", "mainMaintainFragment", "mainKiskisFragment",
            "mainManagementFragment", "mainUserFragment"};
    private static final int[] TABS = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5};

    private static final String ADDRESS_ASK = "你当前是好物汇推广员，请先完善收货地址信息，请确保准确填写，我们仓库商品才能保证准确邮寄到达！";

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theSummaryFillsTheTabsAndTheSavedUser() {
        host.signedIn();
        host.shows("¥12800.00\n总订单金额");
        assertTrue(host.screenText().contains("您推广的订单已由买家签收。"));
        assertEquals("张小推", Prefs.loadUserData().getName());
        assertNull("the seed account has its address, no ask", host.dialog(ADDRESS_ASK));
        assertNull("no newer version in the data, no offer", host.dialog("立即更新"));

        host.tab(R.id.main_tab_5);
        host.shows("等级:银牌");
        assertTrue(host.screenText().contains("张小推\n"));
        assertTrue(host.screenText().contains("42\n总订单数"));
    }

    @Test
    public void eachTabShowsItsFragmentAlone() {
        FragmentActivity main = (FragmentActivity) host.signedIn();
        // The order 0, 1, 3, 4, 2, 0 visits every tab, shows the home tab (index 2) only after the
        // others, and then returns to the first.
        for (int i : new int[]{0, 1, 3, 4, 2, 0}) {
            host.tab(TABS[i]);
            for (int j = 0; j < TAGS.length; j++) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(TAGS[j]);
                // The tag is the message, so a failure names the fragment. Only the selected tab's
                // own fragment may be visible, and any other must be missing or hidden.
                assertEquals(TAGS[j], i == j, fragment != null && fragment.isVisible());
            }
        }
    }

    @Test
    public void launchExtrasRouteToTheirScreens() {
        host.signedIn();
        // A logistics notification sends the action "receive": MyMessageActivity at its tab 1.
        AppHost again = new AppHost(host.server);
        Activity front = again.launch(new Intent().putExtra("action", "receive"));
        assertEquals(MyMessageActivity.class, front.getClass());
        assertEquals(1, front.getIntent().getIntExtra("position", -1));

        // A new-shop notification opens the main screen on the maintain tab; the home tab is never
        // created, and the summary still loads.
        AppHost third = new AppHost(host.server);
        // The position extra carries the tab's view id, R.id.main_tab_2, and not an index.
        FragmentActivity main = (FragmentActivity) third.launch(new Intent().putExtra("position", R.id.main_tab_2));
        third.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainMaintainFragment").isVisible());
        // A missing mainKiskisFragment means the home tab was never built, yet the activity must
        // not be finishing.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("mainKiskisFragment"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theUserTabMarksTheMessageTypesWithUnreadMessagesAndOpensThem() {
        host.signedIn();
        host.tab(R.id.main_tab_5);
        RecyclerView grid = host.front().findViewById(R.id.recycler_view);
        // This waits for the first dot, because the unread marks appear after the tab shows. The
        // other entries are only checked after that wait.
        host.until(() -> dot(grid, "货物在途"));
        assertTrue(dot(grid, "催单提醒"));
        assertFalse(dot(grid, "物流信息"));
        assertFalse(dot(grid, "系统消息"));
        assertFalse(dot(grid, "退/换货"));
        Activity messages = host.clickText("催单提醒");
        assertEquals(MyMessageActivity.class, messages.getClass());
        // The urge entry opens MyMessageActivity with position 2, the same page the user.urge push
        // reaches in IntentServiceTest.
        assertEquals(2, messages.getIntent().getIntExtra("position", -1));
    }

    @Test
    public void theRedPackageBannerOpensTheRedPackages() {
        host.signedIn();
        assertEquals(RedPackageListActivity.class, host.click(R.id.layout_red_package).getClass());
    }

    @Test
    public void anOlderAppIsOfferedTheDataFilesVersion() {
        // Setting the installed versionName to 0.9.0 makes the app older than the version in the
        // data, so the offer must appear. The storage permission is granted before sign-in for the
        // download.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.0";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.signedIn();
        Dialog offer = host.dialog("首个版本。");
        assertNotNull(offer);
        offer.findViewById(R.id.btn_update).performClick();
        host.settle();

        Intent download;
        // Started services are drained until the UpdateService intent turns up, which skips any
        // service started earlier.
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateService.class.getName().equals(download.getComponent().getClassName()));
        assertEquals("https://download.shop.example/apk/app_official_1.0.0.apk", download.getStringExtra("Key_Down_Url"));
        // A restart after the system kills it gets this intent again (a sticky one gets null).
        assertEquals(Service.START_REDELIVER_INTENT,
                Robolectric.buildService(UpdateService.class, download).create().get().onStartCommand(download, 0, 1));
        // The shadow DownloadManager keeps enqueued requests, so this query shows that the service
        // queued the APK's URL.
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Activity.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        assertEquals("https://download.shop.example/apk/app_official_1.0.0.apk",
                enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    /** A promoter who has just registered has no receiving address, and the data asks new accounts for one. */
    @Test
    public void anAccountWithoutAReceivingAddressIsAskedForOne() {
        host.launch(null);
        // A freshly registered number gives an account without an address, and the ask is waited
        // for rather than expected at once.
        host.register("13900000009");
        host.until(() -> host.dialog(ADDRESS_ASK) != null);
        assertTrue(Prefs.loadUserData().isForceUpdateAddress());
        Dialog ask = host.dialog(ADDRESS_ASK);
        ((android.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(ReceivingAddressActivity.class, host.settle().getClass());
    }

    @Test
    public void feedbackIsSentWithItsPhotosAfterTheTextCheck() throws IOException {
        File photo = File.createTempFile("shelf", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        File oss = Files.createTempDirectory("oss").toFile();
        // picker.files points at the temp photo and oss.dir at a temp directory, whose img/android
        // folder must hold exactly one file once the form is sent.
        System.setProperty("picker.files", photo.getPath());
        System.setProperty("oss.dir", oss.getPath());
        host.signedIn();
        host.tab(R.id.main_tab_5);
        host.click(R.id.setting);
        host.click(R.id.tv_about);
        assertEquals("版本号：V1.0.0", host.text(R.id.tv_app_version));
        host.back();
        host.click(R.id.tv_feedback);
        Activity form = host.click(R.id.tv_produce);
        assertEquals("production", form.getIntent().getStringExtra("type"));

        // A phone number alone is refused by the content check, and the form stays in front.
        host.type(R.id.input_phone, "13800000000");
        host.click(R.id.btn_submit);
        assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(FeedbackActivity.class, host.front().getClass());

        host.type(R.id.input_content, "希望能按距离筛选店铺");
        RecyclerView photos = form.findViewById(R.id.image_grid_list);
        // Clicking the last cell of the photo grid picks the photo, after which the grid has two
        // children.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.image_view).performClick();
        host.settle();
        assertEquals(2, photos.getChildCount());
        host.click(R.id.btn_submit);
        host.until(() -> host.front() instanceof FeedbackSuccessActivity);
        assertEquals(1, new File(oss, "img/android").list().length);
    }

    @Test
    public void loggingOutEndsTheSessionAndShowsTheLogin() {
        host.signedIn();
        host.tab(R.id.main_tab_5);
        host.click(R.id.setting);
        host.click(R.id.tv_logout);
        host.until(() -> host.front() instanceof LoginActivity);
        // The token reads back empty and a fresh AppHost launch lands on LoginActivity, so the
        // session is gone from storage and not just from the screen.
        assertEquals("", Prefs.getUserValue("token", ""));
        assertEquals(LoginActivity.class, new AppHost(host.server).launch(null).getClass());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Whether the grid's entry with this title shows its unread dot. */
    private static boolean dot(RecyclerView grid, String title) {
        // Only attached children are scanned, so the entry must be laid out on screen. The first
        // entry holding the title decides the result, and a title that is not found throws instead
        // of returning false.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View entry = grid.getChildAt(i);
            if (AppHost.find(entry, title) != null) {
                return entry.findViewById(R.id.img_notify).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no entry " + title);
    }
}
