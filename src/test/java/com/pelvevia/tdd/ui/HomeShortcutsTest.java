/*
 * Signs in and then opens three home-tab entries in turn. The mini program code screen is checked
 * for its title and a loaded picture. The share entry is checked only by the class of the next
 * started activity, after which MainActivity must be back in front. The AR screen is checked for
 * its title, its black camera background and its goods picture.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.ImageSaveHelper;
import com.pelvevia.tdd.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The home tab's mini program code, mini program share and AR view. */
@RunWith(RobolectricTestRunner.class)
public class HomeShortcutsTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theMiniProgramCodeItsShareAndTheArCameraOpen() {
        // A fresh process: the WeChat helper keeps the first context it is given.
        ReflectionHelpers.setStaticField(ImageSaveHelper.class, "instance", null);
        host.signedIn();

        host.click(R.id.tv_mini_program_code);
        assertEquals(MiniProgramQRCodeActivity.class, host.front().getClass());
        assertTrue(host.screenText().contains("小程序二维码"));
        // A non-null result from AppHost.find with this predicate means that some ImageView in the
        // window holds a drawable.
        assertNotNull("the code's picture", AppHost.find(host.front().getWindow().getDecorView(),
                v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null));
        host.back();

        // The share view is clicked directly and the started-activity queue is read at once. This
        // way the assertion sees WXEntryActivity even though MainActivity is back in front after
        // settling.
        host.front().findViewById(R.id.tvApplets).performClick();
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        host.settle();
        assertEquals(MainActivity.class, host.front().getClass());

        host.click(R.id.tvAR);
        assertEquals(ARActivity.class, host.front().getClass());
        assertTrue(host.screenText().contains("AR展示"));
        ColorDrawable preview = (ColorDrawable) host.front().findViewById(R.id.camera).getBackground();
        assertEquals(Color.BLACK, preview.getColor());
        assertNotNull(((ImageView) host.front().findViewById(R.id.ivGoods)).getDrawable());
    }
}
