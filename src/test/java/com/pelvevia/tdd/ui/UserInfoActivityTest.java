/*
 * Tests the profile screen reached from main_tab_5 after sign-in: name and region edits saved to
 * the server, an avatar taken through gallery, crop and storage, binding an introducer by scan,
 * and the promoter QR card. openProfile() runs before each test, so every test starts on
 * UserInfoActivity, and a TemporaryFolder supplies the photo, the crop output and the storage
 * folders. The scanner and storage are steered through the scanner.result and oss.dir system
 * properties.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final AppHost host = new AppHost();

    @Before
    public void openProfile() {
        host.signedIn();
        host.tab(R.id.main_tab_5);
        host.click(R.id.tv_username);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void nameAndRegionAreSavedToTheServer() {
        assertEquals(UserInfoActivity.class, host.front().getClass());
        assertEquals("张小推", host.text(R.id.tv_username));
        assertEquals("13800000000", host.text(R.id.tv_phone));
        // Starting values of the signed-in account.
        assertEquals("广东省深圳市南山区", host.text(R.id.tv_city));

        host.click(R.id.layout_username);
        host.type(R.id.input_username, "张推推");
        host.click(R.id.btn_confirm);
        assertEquals("张推推", host.text(R.id.tv_username));

        host.click(R.id.layout_city);
        // The region rows are chosen in order: province, city, district.
        host.choose("浙江省");
        host.choose("杭州市");
        host.choose("西湖区");
        assertEquals("浙江省杭州市西湖区", host.text(R.id.tv_city));

        host.click(R.id.btn_save);
        host.await(MainActivity.class);
        assertTrue(ShadowToast.showedToast("信息保存成功"));
        // MainActivity reloads the account summary on resume; it carries the saved profile.
        host.until(() -> "张推推".equals(host.text(R.id.tv_username)));
        host.click(R.id.tv_username);
        assertEquals("浙江省杭州市西湖区", host.text(R.id.tv_city));
        // The saved user data keeps 330106 as the area code for 西湖区.
        assertEquals("330106", Prefs.loadUserData().getAreaCode());
    }

    @Test
    public void anAvatarIsPickedCroppedUploadedAndSaved() throws IOException {
        // A plain file as oss.dir makes the first upload fail, since no folder can be created
        // there.
        File notADir = folder.newFile();
        System.setProperty("oss.dir", notADir.getPath());
        pickAvatar();
        // The upload fails on the storage's own thread; its message is shown on the main thread.
        host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("cannot create the folder"));

        File oss = folder.newFolder();
        System.setProperty("oss.dir", oss.getPath());
        pickAvatar();
        // The second upload is done once the storage folder has an entry.
        host.until(() -> oss.list() != null && oss.list().length > 0);
        host.click(R.id.btn_save);
        host.await(MainActivity.class);
        String avatar = Prefs.loadUserData().getAvatar();
        assertTrue(avatar, avatar.startsWith("/img/android/"));
        // The key begins with /, yet new File(oss, avatar) still resolves inside oss, so the
        // uploaded file is found there.
        assertTrue(new File(oss, avatar).isFile());
    }

    @Test
    public void scanningAPromoterCardBindsTheIntroducer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A scan result that is not a card is refused with a toast.
        System.setProperty("scanner.result", "https://example.com/not-a-card");
        host.click(R.id.layout_introducer);
        assertEquals("请扫描果乐乐app有效的二维码", ShadowToast.getTextOfLatestToast());

        // TDD@TD0901 is accepted: the introducer's name and ID show, and the scan layout is
        // hidden.
        System.setProperty("scanner.result", "TDD@TD0901");
        host.click(R.id.layout_introducer);
        host.until(() -> "李大推ID：TD0901".equals(host.text(R.id.tv_introducer)));
        assertEquals(View.GONE, host.front().findViewById(R.id.layout_scan).getVisibility());

        host.click(R.id.btn_save);
        host.await(MainActivity.class);
        UserData user = Prefs.loadUserData();
        // Saving stores the introducer id p0901 and the introducer's name in the user data.
        assertEquals("p0901", user.getIntroducerId());
        assertEquals("李大推", user.getIntroducer());
        // Once bound, the row no longer starts a scan.
        host.click(R.id.tv_username);
        assertFalse(host.front().findViewById(R.id.layout_introducer).isClickable());
    }

    @Test
    public void thePromoterNumberPageShowsMyCard() {
        host.click(R.id.layout_promoter_no);
        assertEquals(PromoterNoActivity.class, host.front().getClass());
        // The QR image is drawn after the page opens, so the test waits for it before checking its
        // 500 px width.
        host.until(() -> ((ImageView) host.front().findViewById(R.id.iv_qrcode)).getDrawable() != null);
        assertEquals("张小推", host.text(R.id.tv_name));
        assertEquals("ID:TD1001", host.text(R.id.tv_id));
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.front().findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        assertEquals(500, qr.getWidth());
    }

    /** Avatar row, the gallery (after the storage permission), then the crop app, as their users would. */
    private void pickAvatar() throws IOException {
        ShadowToast.reset();
        Activity info = host.front();
        // Checked before the click, since only then does the screen request the storage
        // permission.
        boolean asks = info.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        host.click(R.id.layout_avatar);
        host.choose("从相册选择");
        if (asks) {
            ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // new int[n] is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
            // requested permission is reported as granted.
            info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }

        File photo = folder.newFile();
        // An ACTION_PICK image intent like the one the screen starts, used to send the gallery's
        // result back to it.
        Intent gallery = new Intent(Intent.ACTION_PICK).setType("image/*");
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The gallery result makes the screen start a crop request, whose output Uri is where the
        // cropped image is expected.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 64 x 64 JPEG at quality 90 is written as the crop app's output.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data; the screen reads the file written above.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        host.settle();
    }
}
