/*
 * Runs the shop screens end to end under Robolectric with native graphics, signed in with a fixed
 * device position and photo storage under a temporary folder. Tests reach a shop through the
 * client list, then check distances and sorting, search, map route intents, coupons, the check-in
 * radius, photo uploads, tags and the QR code screens. Photo tests keep a fixed order: pick()
 * chooses a gallery or camera item and peeks at the started request, the test supplies any file,
 * and answer() takes that request and returns the result. The helpers read the front activity, its
 * popup and Robolectric's shadows, and stop() closes the host after every test.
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
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.LocationHelper;
import com.pelvevia.tdd.util.MapNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

/** The shop screens, from the start through sign-in, on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopsTest {
    /**
     * One host per test instance; JUnit creates a new instance for each test, so no screens carry
     * over.
     */
    private final AppHost host = new AppHost();
    /**
     * This test's temporary folder: generated photos are written into it and its oss subfolder
     * receives uploads.
     */
    private File folder;

    /** Signs in with the device near the first shop (about 76 m away) and location allowed. */
    @Before
    public void signIn() throws IOException {
        folder = Files.createTempDirectory("shops").toFile();
        // The fix that the distance and check-in assertions below are measured from; a test that
        // clears location.latitude removes it.
        System.setProperty("location.latitude", "22.5405");
        System.setProperty("location.longitude", "113.9525");
        // Uploads go under folder/oss; the upload tests resolve the saved keys against this same
        // path.
        System.setProperty("oss.dir", new File(folder, "oss").getPath());
        // All five permissions are granted up front, so the location, gallery and camera flows
        // find their permission checks passing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host.signedIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void clientsShowTheirDistanceFromTheFixAndOpenTheShop() {
        host.click(R.id.tv_client);
        String text = host.screenText();
        // Nine clients; a distance under a kilometre is shown in metres with two decimals, while
        // 红星烟酒行's 3169 m (see the check-in refusal) shows as 3169 / 1000 = 3.17千米.
        assertTrue(text, text.contains("总客户数(9)"));
        assertTrue(text, text.contains("好又多便利店\n75.68米"));
        assertTrue(text, text.contains("红星烟酒行\n3.17千米"));
        // First and last index being equal means the nearest shop is listed only once.
        assertEquals(text, text.indexOf("好又多便利店"), text.lastIndexOf("好又多便利店"));

        Activity detail = host.clickText("红星烟酒行");
        assertEquals(NearByShopDetailActivity.class, detail.getClass());
        assertEquals("s1002", detail.getIntent().getStringExtra("TAG_SHOPPER_ID"));
    }

    @Test
    public void clientsAreSortedByAmount() {
        host.click(R.id.tv_client);
        // The join-time tab is selected first, then the sort popup's amount-descending entry.
        host.click(R.id.tv_join_time);
        host.click(R.id.layout_sort);
        host.clickInPopup("金额降序");
        String text = host.screenText();
        assertTrue(text, text.indexOf("科技园便利店") < text.indexOf("好又多便利店")
                && text.indexOf("好又多便利店") < text.indexOf("学府小卖部"));
    }

    @Test
    public void clientsAreSearchedByKeywordAndListedByJunior() {
        host.tab(R.id.main_tab_2);
        // Tab 2's toolbar left button leads to the client search field used next.
        clickShown(R.id.toolbar_left_btn);
        EditText search = host.front().findViewById(R.id.et_search);
        search.setText("烟酒");
        // Fires the keyboard's search action the way the input method would, which opens the
        // results screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = host.settle();
        assertEquals(SecondaryClientsDetailsActivity.class, results.getClass());
        String text = host.screenText();
        // The text starts with the results title and the matching shop; 好又多便利店 lacks the keyword
        // and is absent.
        assertTrue(text, text.startsWith("客户搜索结果\n红星烟酒行"));
        assertFalse(text, text.contains("好又多便利店"));
        assertEquals(NearByShopDetailActivity.class, host.clickText("红星烟酒行").getClass());

        // As SecondaryPersonalDetailsActivity opens a junior's clients.
        host.front().startActivity(new Intent(host.front(), SecondaryClientsDetailsActivity.class)
                .putExtra("promoterId", "p1002"));
        // For p1002 the list starts with 蛇口海港便利 and leaves out 红星烟酒行, so the rows follow the
        // promoterId extra.
        host.settle();
        text = host.screenText();
        assertTrue(text, text.startsWith("客户明细\n蛇口海港便利"));
        assertFalse(text, text.contains("红星烟酒行"));
    }

    @Test
    public void aNearbyShopShowsOnTheMapAndOpensItsRouteApps() {
        // Only the Amap and Baidu packages are installed; the Tencent row therefore shows a
        // not-installed toast instead of starting an app.
        install("com.autonavi.minimap");
        install("com.baidu.BaiduMap");
        host.tab(R.id.main_tab_1);
        Activity map = host.clickText("科苑路杂货铺");
        assertEquals(NearByShopLocateActivity.class, map.getClass());
        String text = host.screenText();
        assertTrue(text, text.contains("未开发") && text.contains("13700001006") && text.contains("广东省深圳市南山区科苑路15号"));

        host.click(R.id.tvNav);
        Intent amap = clickForIntent("高德地图(推荐)");
        // The Amap URI carries the shop's name and its coordinates as listed, unconverted, with
        // dev=0.
        assertEquals("androidamap://viewMap?sourceApplication=糖多多&poiname=科苑路杂货铺&lat=22.542&lon=113.951&dev=0",
                amap.getDataString());
        // Baidu takes the shop's place converted to bd09 coordinates, latitude first.
        Uri baidu = clickForIntent("百度地图").getData();
        String[] location = baidu.getQueryParameter("location").split(",");
        assertEquals(22.547710, Double.parseDouble(location[0]), 0.000001);
        assertEquals(113.957541, Double.parseDouble(location[1]), 0.000001);
        clickForIntent("腾讯地图");
        assertEquals("腾讯地图未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShopDetailShowsTheShopAndHandsOutACoupon() {
        // Opening this detail also shows the coupon popup checked further down.
        Activity detail = openShop("好又多便利店");
        String text = host.screenText();
        for (String shown : new String[]{"ID:SK1001", "￥3280.00", "5天", "王大明\n电话\n13700001001", "ID:TD1001",
                "库存\n36", "烟酒店、便利店"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
        // Child counts of the two recycler views: two shop photos and three product photos.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.shop_photos)).getChildCount());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.product_photo)).getChildCount());

        // The coupon popup shows the coupons on sale, each in its type's layout (a full-cut one comes
        // first); the one picked is handed out.
        assertTrue(host.popup().isShowing());
        // The discount coupon lays out its rate, unit, type and scope as separate lines.
        assertTrue(popupText(), popupText().contains("8.5\n折\n折扣券\n全场通用"));
        assertFalse(popupText(), popupText().contains("薄荷糖满50减5"));
        // The coupon row is picked first, then the send button, which closes the popup with a
        // success toast.
        host.clickInPopup("满100减10");
        host.clickInPopup("发送优惠券");
        assertEquals("派发成功", ShadowToast.getTextOfLatestToast());
        assertFalse(host.popup().isShowing());

        // The only coupon of that kind is gone when the shop is opened again.
        host.back();
        openShop("好又多便利店");
        assertTrue(popupText(), popupText().contains("全场通用"));
        assertFalse(popupText(), popupText().contains("满100减10"));

        // The locate screen lists both of the shop's phone numbers joined by 或.
        host.click(R.id.rlShopLocate);
        assertTrue(host.screenText(), host.screenText().contains("13700001001或13700001002"));
        host.back();
        // Stock opens for shopkeeper s1001, the id behind 好又多便利店.
        Activity stock = host.click(R.id.rlGoodsRepertory);
        assertEquals(StockSummaryActivity.class, stock.getClass());
        assertEquals("s1001", stock.getIntent().getStringExtra("shopkeeperId"));
    }

    @Test
    public void aCheckInNearTheShopEarnsItsPoints() {
        openShop("好又多便利店");
        assertEquals(NearByShopCheckInActivity.class, host.click(R.id.tv_sign_in).getClass());
        // Inside the 500 m radius the check-in goes through to CheckInActivity, which shows the +5
        // points and the address.
        Activity done = host.click(R.id.rlCheckin);
        assertEquals(CheckInActivity.class, done.getClass());
        String text = host.screenText();
        assertTrue(text, text.contains("+5\n签到地点\n广东省深圳市南山区科技园南区高新南一道8号"));
    }

    /** The check-in distance rule: 500 m around the shop. */
    @Test
    public void aCheckInFartherThanTheRadiusIsRefused() {
        openShop("红星烟酒行");
        host.click(R.id.tv_sign_in);
        Activity front = host.click(R.id.rlCheckin);
        // At 3169 m the check-in is refused: the screen stays on NearByShopCheckInActivity and the
        // toast gives the distance and the limit.
        assertEquals(NearByShopCheckInActivity.class, front.getClass());
        assertEquals("距离店铺3169米，请在500米内签到", ShadowToast.getTextOfLatestToast());
    }

    /** As after fixes that all failed: no position stored, and none from the device. */
    @Test
    public void withoutAFixTheShopMapOpensAndTheCheckInSaysSo() {
        // Clears the position MapNavigator keeps in its static fields and the device latitude
        // property, so neither source has a fix.
        MapNavigator.latitude = null;
        MapNavigator.longitude = null;
        System.clearProperty("location.latitude");
        openShop("好又多便利店");
        assertEquals(NearByShopLocateActivity.class, host.click(R.id.rlShopLocate).getClass());
        host.back();
        host.click(R.id.tv_sign_in);
        assertEquals(NearByShopCheckInActivity.class, host.click(R.id.rlCheckin).getClass());
        assertEquals("定位失败，请重新进入", ShadowToast.getTextOfLatestToast());
        host.back();
        // The screen left is no longer the one told of the next fix.
        assertNull(LocationHelper.getInstance().locationCallback);
    }

    /** The shop's details fail to load (no such shop): what needs them waits, the rest goes on. */
    @Test
    public void withoutItsDetailsTheShopsEntriesStillAnswer() {
        // Starts the detail directly with s9999, a shopper id the data does not contain.
        host.front().startActivity(new Intent(host.front(), NearByShopDetailActivity.class).putExtra("TAG_SHOPPER_ID", "s9999"));
        host.settle();
        // With no details loaded the QR entry only toasts and the tag entry stays on the detail
        // screen, while income still opens.
        host.click(R.id.tv_qrcode);
        assertEquals("暂无该店铺收款码", ShadowToast.getTextOfLatestToast());
        assertEquals(NearByShopDetailActivity.class, host.click(R.id.tv_tag).getClass());
        assertEquals(MyIncomeActivity.class, host.click(R.id.rlMyInCome).getClass());
    }

    @Test
    public void shopPhotosArePickedOrTakenCompressedUploadedAndSaved() throws IOException {
        openShop("学府小卖部");
        host.click(R.id.tv_upload_shop_photo);
        // The popup's 店铺照片 entry opens the shop-photo upload screen.
        Activity upload = host.clickInPopup("店铺照片");
        assertEquals(UploadShopPhotoActivity.class, upload.getClass());

        // A 2400 x 1800 random-pixel JPEG, large enough that the compressed licence comes out
        // smaller than it.
        File licence = photo("licence.jpg", 2400, 1800);
        host.click(R.id.img_license);
        pick(R.string.select_photo);
        // The gallery's answer: the picked file's Uri as the result data.
        answer(new Intent().setData(Uri.fromFile(licence)));
        host.click(R.id.img_shop);
        Intent camera = pick(R.string.take_photo);
        // The camera output Uri's path begins with /root; cutting it off leaves the local file the
        // camera would write.
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().substring("/root".length()));
        // A 400 x 300 photo copied there takes the camera's place; answer(null) follows because a
        // camera result carries no data.
        Files.copy(photo("front.jpg", 400, 300).toPath(), taken.toPath());
        answer(null);
        assertNotNull(((ImageView) upload.findViewById(R.id.img_shop)).getDrawable());

        host.click(R.id.btn_upload);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NearByShopDetailActivity.class, host.front().getClass());
        // Back on the detail, shop_photos holds two entries after the upload.
        assertEquals(2, ((RecyclerView) host.front().findViewById(R.id.shop_photos)).getChildCount());

        // The screen opened again gets the saved keys: the licence compressed, the photo taken as it was.
        host.click(R.id.tv_upload_shop_photo);
        // Reopening the upload screen passes the saved storage keys as intent extras.
        Intent again = host.clickInPopup("店铺照片").getIntent();
        // Each key is appended straight to "oss", so it carries its own separator; the file lands
        // under the oss.dir set in signIn().
        File savedLicence = new File(folder, "oss" + again.getStringExtra("businessLicensePhoto"));
        File savedFront = new File(folder, "oss" + again.getStringArrayListExtra("storefrontPhotos").get(0));
        // The licence was recompressed, so its saved copy is non-empty but shorter than the 2400 x
        // 1800 source; the camera photo is stored byte for byte, so those lengths match.
        assertTrue(savedLicence.length() > 0 && savedLicence.length() < licence.length());
        assertEquals(taken.length(), savedFront.length());
    }

    @Test
    public void productPhotosAreSavedPerSkuAndTheScreenClosesOnce() throws IOException {
        openShop("好又多便利店");
        host.click(R.id.tv_upload_shop_photo);
        Activity upload = host.clickInPopup("商品照片");
        assertEquals(UploadProductPhotoActivity.class, upload.getClass());
        // Each SKU row shows its name and remaining stock.
        assertTrue(host.screenText(), host.screenText().contains("糖多多 水果硬糖 100g\n剩余：12"));

        // Both SKUs get a 300 x 300 photo in turn, each through the gallery item.
        for (String name : new String[]{"糖多多 薄荷糖 40g", "糖多多 水果硬糖 100g"}) {
            host.clickText(name);
            pick(R.string.select_photo);
            answer(new Intent().setData(Uri.fromFile(photo(name + ".jpg", 300, 300))));
        }
        // Exactly one new toast after uploading photos for two SKUs shows the screen reports and
        // closes once, not once per SKU.
        int toasts = ShadowToast.shownToastCount();
        host.click(R.id.btn_upload);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NearByShopDetailActivity.class, host.front().getClass());
        // One photo for each of the two SKUs now (sku01 had three).
        assertEquals(2, ((RecyclerView) host.front().findViewById(R.id.product_photo)).getChildCount());
    }

    /** Upload failures: a photo that cannot be compressed, and storage that cannot take the file. */
    @Test
    public void anUploadFailureSaysWhyAndClosesTheDialog() throws IOException {
        openShop("好又多便利店");
        host.click(R.id.tv_upload_shop_photo);
        host.clickInPopup("商品照片");

        host.clickText("糖多多 薄荷糖 40g");
        pick(R.string.select_photo);
        // gone.jpg is never written, so compressing it fails; the toast names the file and the
        // progress dialog is closed.
        answer(new Intent().setData(Uri.fromFile(new File(folder, "gone.jpg"))));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("gone.jpg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A 10 x 10 JPEG named oss becomes oss.dir, so storage finds a regular file where it needs
        // a folder.
        File notAFolder = photo("oss", 10, 10);
        System.setProperty("oss.dir", notAFolder.getPath());
        host.clickText("糖多多 薄荷糖 40g");
        pick(R.string.select_photo);
        answer(new Intent().setData(Uri.fromFile(photo("shelf.jpg", 300, 300))));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("cannot create the folder"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tagsAreChosenFromTheConfigAndSaved() {
        openShop("好又多便利店");
        Activity tags = host.click(R.id.tv_da_tag);
        assertEquals(TagActivity.class, tags.getClass());
        // The shop starts with 烟酒店、便利店: clicking 便利店 clears it and clicking 社区店 adds it, giving
        // 烟酒店、社区店.
        host.clickText("便利店");
        host.clickText("社区店");
        host.click(R.id.btn_confirm);
        // Confirm shows the success layout; finishing returns to the detail with the new tags.
        assertEquals(View.VISIBLE, tags.findViewById(R.id.layout_success).getVisibility());
        host.click(R.id.btn_finish);
        assertEquals("烟酒店、社区店", host.text(R.id.tv_tag));
    }

    @Test
    public void theShopQrCodeShowsAndIsSaved() {
        openShop("好又多便利店");
        Activity qr = host.click(R.id.tv_qrcode);
        assertEquals(ShopQrcodeActivity.class, qr.getClass());
        assertNotNull(((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable());

        // The download saves s1001.png under the Kiskis folder of external storage.
        host.click(R.id.btn_download);
        host.toast("下载成功");
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Kiskis/s1001.png").length() > 0);
    }

    /** The printer's own errors before any printing: Bluetooth off, then no paired printer. */
    @Test
    public void withoutAPairedPrinterTheQrScreenSaysSo() {
        openShop("好又多便利店");
        host.click(R.id.tv_qrcode);
        // Bluetooth is not enabled at this point, so the QR entry toasts about Bluetooth first.
        assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
        host.back();

        // With Bluetooth enabled the next failure is reading a printer address, as none is paired.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host.click(R.id.tv_qrcode);
        assertEquals("获取打印机地址失败", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Opens the shop from the client list, as its user would from the home tab. */
    private Activity openShop(String name) {
        // The client tab is clicked only when the client list is not already in front, so openShop
        // works both from home and after returning to the list.
        if (!(host.front() instanceof ClientActivity)) {
            host.click(R.id.tv_client);
        }
        return host.clickText(name);
    }

    /** Clicks the shown view with this id (the tabs each have their own toolbar). */
    private Activity clickShown(int id) {
        // Searches the front window's whole view tree for the first view with this id;
        // performClick returns true only when a click listener handled it.
        View view = AppHost.find(host.front().getWindow().getDecorView(), v -> v.getId() == id);
        assertTrue(view != null && view.performClick());
        return host.settle();
    }

    private String popupText() {
        // Text of the popup's content view, not of the activity behind it.
        return AppHost.screenText(host.popup().getContentView());
    }

    /** Clicks a popup row that starts another app, and returns the intent it started. */
    private Intent clickForIntent(String text) {
        View view = AppHost.find(host.popup().getContentView(), text);
        // The text sits in a label inside the clickable row, so parents are climbed until a
        // clickable one is reached.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // getNextStartedActivity removes the intent from the application's queue, so each call
        // returns the next app started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        host.settle();
        return started;
    }

    /** Chooses an item of PhotoPicker's dialog; returns the intent it sends to the gallery or camera. */
    private Intent pick(int item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        // Compares the item's string resource with each dialog entry and clicks every match.
        for (int i = 0; i < items.length; i++) {
            if (host.front().getString(item).contentEquals(items[i])) {
                dialog.clickOnItem(i);
            }
        }
        // peek leaves the request queued so answer() can take it; the latest toast is the failure
        // message when nothing was started.
        ShadowActivity.IntentForResult asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        assertNotNull(ShadowToast.getTextOfLatestToast(), asked);
        return asked.intent;
    }

    /**
     * The gallery or camera answers the request PhotoPicker sent, as the device's app would; then
     * settles until the screen's progress dialog is gone (the upload reports from its own thread).
     */
    private void answer(Intent result) {
        // Takes the queued request and delivers RESULT_OK with the given data to the front
        // activity for that request.
        ShadowActivity.IntentForResult asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        shadowOf(host.front()).receiveResult(asked.intent, Activity.RESULT_OK, result);
        host.settle();
        // The latest dialog is the screen's progress dialog; waiting for it to close waits out the
        // upload.
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A JPEG of random pixels (so it does not compress well). */
    private File photo(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes photos of equal width identical from run to run.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(folder, name);
        // TYPE_INT_RGB has no alpha channel, so ImageIO can write the image as JPEG.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void install(String packageName) {
        // A PackageInfo with a matching ApplicationInfo registers the package with the shadow
        // package manager, so lookups for it succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
