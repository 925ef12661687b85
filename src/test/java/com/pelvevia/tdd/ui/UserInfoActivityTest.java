package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final AppHost host = new AppHost();

    @Before
    public void openProfile() {
        host.launch(null);
        host.signIn();
        await(() -> host.front() instanceof MainActivity);
        host.front().findViewById(R.id.main_tab_5).performClick();
        host.settle();
        host.click(R.id.tv_username);
    }

    @After
    public void stop() {
        System.clearProperty("scanner.result");
        System.clearProperty("oss.dir");
        host.stop();
    }

    @Test
    public void nameAndRegionAreSavedToTheServer() {
        assertEquals(UserInfoActivity.class, host.front().getClass());
        assertEquals("张小推", text(R.id.tv_username));
        assertEquals("13800000000", text(R.id.tv_phone));
        assertEquals("广东省深圳市南山区", text(R.id.tv_city));

        host.click(R.id.layout_username);
        host.type(R.id.input_username, "张推推");
        host.click(R.id.btn_confirm);
        assertEquals("张推推", text(R.id.tv_username));

        host.click(R.id.layout_city);
        choose("浙江省");
        choose("杭州市");
        choose("西湖区");
        assertEquals("浙江省杭州市西湖区", text(R.id.tv_city));

        host.click(R.id.btn_save);
        await(() -> host.front() instanceof MainActivity);
        assertTrue(ShadowToast.showedToast("信息保存成功"));
        // MainActivity reloads the account summary on resume; it carries the saved profile.
        await(() -> "张推推".equals(((TextView) host.front().findViewById(R.id.tv_username)).getText().toString()));
        host.click(R.id.tv_username);
        assertEquals("浙江省杭州市西湖区", text(R.id.tv_city));
        assertEquals("330106", Prefs.loadUserData().getAreaCode());
    }

    @Test
    public void anAvatarIsPickedCroppedUploadedAndSaved() throws IOException {
        File notADir = folder.newFile();
        System.setProperty("oss.dir", notADir.getPath());
        pickAvatar();
        // The upload fails on the storage's own thread; its message is shown on the main thread.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("cannot create the folder"));

        File oss = folder.newFolder();
        System.setProperty("oss.dir", oss.getPath());
        pickAvatar();
        await(() -> oss.list() != null && oss.list().length > 0);
        host.click(R.id.btn_save);
        await(() -> host.front() instanceof MainActivity);
        String avatar = Prefs.loadUserData().getAvatar();
        assertTrue(avatar, avatar.startsWith("/img/android/"));
        assertTrue(new File(oss, avatar).isFile());
    }

    @Test
    public void scanningAPromoterCardBindsTheIntroducer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("scanner.result", "https://example.com/not-a-card");
        host.click(R.id.layout_introducer);
        assertEquals("请扫描果乐乐app有效的二维码", ShadowToast.getTextOfLatestToast());

        System.setProperty("scanner.result", "TDD@TD0901");
        host.click(R.id.layout_introducer);
        await(() -> "李大推ID：TD0901".equals(text(R.id.tv_introducer)));
        assertEquals(View.GONE, host.front().findViewById(R.id.layout_scan).getVisibility());

        host.click(R.id.btn_save);
        await(() -> host.front() instanceof MainActivity);
        UserData user = Prefs.loadUserData();
        assertEquals("p0901", user.getIntroducerId());
        assertEquals("李大推", user.getIntroducer());
    }

    @Test
    public void thePromoterNumberPageShowsMyCard() {
        host.click(R.id.layout_promoter_no);
        assertEquals(PromoterNoActivity.class, host.front().getClass());
        await(() -> ((ImageView) host.front().findViewById(R.id.iv_qrcode)).getDrawable() != null);
        assertEquals("张小推", text(R.id.tv_name));
        assertEquals("ID:TD1001", text(R.id.tv_id));
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.front().findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        assertEquals(500, qr.getWidth());
    }

    /** Avatar row, the gallery (after the storage permission), then the crop app, as their users would. */
    private void pickAvatar() throws IOException {
        ShadowToast.reset();
        Activity info = host.front();
        boolean asks = info.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        host.click(R.id.layout_avatar);
        choose("从相册选择");
        if (asks) {
            ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }

        File photo = folder.newFile();
        Intent gallery = new Intent(Intent.ACTION_PICK).setType("image/*");
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        host.settle();
    }

    /** Clicks the item of that name in the list dialog in front. */
    private void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private String text(int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    /** Lets the app settle until the condition holds; on a busy host an answer can outlast one settle. */
    private void await(BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
