/*
 * One Robolectric test of PromoterQRCardActivity and its sharing. Without a location the card
 * reports failure and, once left, is dropped as the location callback; with coordinates and a
 * building id from system properties it shows the promoter and a QR code. decode reads the code
 * back with ZXing and checks that it joins promoter id and building id. The share popup then hands
 * the card to the WeChat entry screen and, for QQ, writes it as one file on external storage.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.pelvevia.tdd.util.LocationHelper;
import com.pelvevia.tdd.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PromoterQRCardActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theCardCarriesTheBuildingAndIsSharedToWeChatAndQq() throws Exception {
        // A fresh process: the WeChat helper keeps the first context it is given.
        ReflectionHelpers.setStaticField(ImageSaveHelper.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.signedIn();
        host.click(R.id.tvBusinessCard);
        // No location properties are set yet, so the card shows the failure toast.
        assertEquals("定位失败，请重新进入", ShadowToast.getTextOfLatestToast());
        host.back();
        // The card left is no longer the screen told of the next fix.
        assertNull(LocationHelper.getInstance().locationCallback);

        System.setProperty("location.latitude", "22.540503");
        System.setProperty("location.longitude", "113.934528");
        // The building id is the third part of the QR text.
        System.setProperty("location.buildingId", "B0FFH1XYZ0");
        host.click(R.id.tvBusinessCard);
        ImageView qr = host.front().findViewById(R.id.iv_qrcode);
        // The QR image is set only after the location arrives, so the test waits for it.
        host.until(() -> qr.getDrawable() != null);
        assertEquals("张小推", host.text(R.id.tvPromoterName));
        assertEquals("推广员ID：TD1001", host.text(R.id.tvPromoterId));
        // The decoded text joins a fixed prefix, the promoter id and the building id with "@".
        assertEquals("TDD@TD1001@B0FFH1XYZ0", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        host.click(R.id.toolbar_image_btn);
        // The same popup instance is reused for the second share.
        PopupWindow share = host.popup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.tvWeChat).performClick();
        // peekNextStartedActivity shows what the WeChat share started without consuming the start.
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        host.settle();
        // After settling, the card is still the front screen.
        assertEquals(PromoterQRCardActivity.class, host.front().getClass());

        host.click(R.id.toolbar_image_btn);
        share.getContentView().findViewById(R.id.tvQQ).performClick();
        host.settle();
        // Sharing to QQ closes the popup and leaves the card in front.
        assertFalse(share.isShowing());
        assertEquals(PromoterQRCardActivity.class, host.front().getClass());
        // QQ is handed the card as a file on the external storage.
        File[] shared = new File(Environment.getExternalStorageDirectory(), "Candy").listFiles();
        // Exactly one non-empty file must have been written there.
        assertTrue(shared != null && shared.length == 1 && shared[0].length() > 0);
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills one ARGB int per pixel, row after row, with the width as stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // QRCodeReader throws if no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
