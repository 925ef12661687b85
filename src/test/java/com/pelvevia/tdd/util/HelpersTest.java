/*
 * Checks two image-share helpers and the clearing of preferences, each against a plain Activity
 * built for the test instance. The share test resets both helpers' singletons so getInstance
 * builds them for this activity. It then registers a MediaStore provider that stores nothing, to
 * show that the share to QQ still reports success.
 */
package com.pelvevia.tdd.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A WeChat share leaves the caller its bitmap (one of thumbnail size too); a QQ share goes on when the gallery refuses the image. */
    @Test
    public void sharesLeaveTheCallersBitmapAndNeedNoGallery() {
        // Clearing the static instance fields stops getInstance from returning a helper left from
        // another test.
        ReflectionHelpers.setStaticField(ImageSaveHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageShareHelper.class, "instance", null);
        // copy with isMutable false gives an immutable 260 by 260 bitmap, which the share must
        // leave unrecycled.
        Bitmap card = Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        ImageSaveHelper.getInstance(activity).shareImageToWeChat(card, false);
        assertFalse(card.isRecycled());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // From here on, NoGallery answers every MediaStore insert with null.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new NoGallery());
        // A one-element array lets the anonymous listener record the result.
        boolean[] shared = new boolean[1];
        TextView view = new TextView(activity);
        view.setText("card");
        ImageShareHelper.getInstance(activity).setShareListener(new ImageShareHelper.ShareResultListener() {
            public void onShareSuccess() {
                shared[0] = true;
            }

            public void onShareError() {
            }

            public void onShareCancel() {
            }
        }).shareImageToQq(activity, activity.getContentResolver(), view);
        // Idling the main looper runs the work the share queued there, so the success callback has
        // had its chance before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shared[0]);
    }

    @Test
    public void aLogoutWithNoTokenStoredLeavesNoDialogUp() {
        // Clearing user_file with no token stored must not leave a dialog showing.
        Prefs.clearPreferences(activity, "user_file", true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The gallery (MediaStore's provider) taking no image, as without the storage permission. */
    private static class NoGallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
