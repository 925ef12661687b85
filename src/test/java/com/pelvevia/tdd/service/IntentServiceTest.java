/*
 * Sends push messages through AppHost.push, reads the notification each one posts from the shadow
 * NotificationManager by its id, and follows that notification's tap intent. One test first backs
 * out of every activity, so its taps start from an empty stack and go through SplashActivity. The
 * other test keeps MainActivity in front, to see the unread badge and to check each action's
 * target screen and position extra. Every test signs in before it runs and stops the host after.
 */
package com.pelvevia.tdd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.MainActivity;
import com.pelvevia.tdd.ui.MyIncomeActivity;
import com.pelvevia.tdd.ui.MyMessageActivity;
import com.pelvevia.tdd.ui.PromotionsMsgActivity;
import com.pelvevia.tdd.ui.SplashActivity;
import com.pelvevia.tdd.ui.StockNewsActivity;
import com.pelvevia.tdd.ui.SystemNewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        host.signedIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPushWhileTheAppIsClosedOpensItsScreenThroughTheSplash() {
        // Two back presses followed by a settle leave no activity at all, as the next assertion
        // checks, so the pushes below arrive while the app shows nothing.
        for (int i = 0; i < 2; i++) {
            host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        host.settle();
        assertTrue(host.activities().isEmpty());

        Notification receive = push("user.logistics", 1);
        Notification promotion = push("user.promotion", 5);
        Notification stockOnRoad = push("user.stockOnRoad", 11);
        assertEquals("user.logistics", receive.extras.getString(Notification.EXTRA_TITLE));
        // With no screen open, the tap intent names SplashActivity and carries the push action as
        // its action extra instead of naming the final screen.
        assertEquals(SplashActivity.class.getName(), tapIntent(promotion).getComponent().getClassName());
        assertEquals("promotion", tapIntent(promotion).getStringExtra("action"));

        tap(promotion);
        host.await(PromotionsMsgActivity.class);
        tap(stockOnRoad);
        host.await(StockNewsActivity.class);
        // The logistics push lands on MyMessageActivity, and the assertion after it reads page 1
        // from the view pager.
        tap(receive);
        host.await(MyMessageActivity.class);
        assertEquals(1, ((ViewPager) host.front().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aPushWhileMainShowsSetsItsBadgeAndItsTapOpensItsScreen() {
        View unreadUser = host.front().findViewById(R.id.iv_unread_user);
        assertFalse(unreadUser.isShown());
        Notification urge = push("user.urge", 2);
        assertTrue(unreadUser.isShown());
        tap(urge);
        host.await(MyMessageActivity.class);
        assertEquals(2, ((ViewPager) host.front().findViewById(R.id.viewpager)).getCurrentItem());

        // Each row holds an action, its notification id, the expected target activity and the
        // expected position extra. A value of -1 is the getIntExtra default, so those targets must
        // carry no position extra.
        Object[][] screens = {{"user.onRoad", 0, MyMessageActivity.class, 0}, {"user.stock", 3, MyMessageActivity.class, 3},
                {"user.refundChange", 4, MyMessageActivity.class, 4}, {"user.system", 6, SystemNewsActivity.class, -1},
                {"home.income", 7, MyIncomeActivity.class, -1}, {"user.stockOnRoad", 11, StockNewsActivity.class, -1}};
        for (Object[] screen : screens) {
            Intent intent = tapIntent(push((String) screen[0], (Integer) screen[1]));
            assertEquals(((Class<?>) screen[2]).getName(), intent.getComponent().getClassName());
            assertEquals(screen[3], intent.getIntExtra("position", -1));
        }
        tap(push("maintenance.addShop", 8));
        // This waits until exactly three activities exist with MainActivity in front, and then
        // checks that the second tab is the one selected.
        host.until(() -> host.activities().size() == 3 && host.front() instanceof MainActivity);
        assertEquals(R.id.main_tab_2, ((RadioGroup) host.front().findViewById(R.id.main_tab_group)).getCheckedRadioButtonId());
    }

    /**
     * Transmits a message with this action (and the action as its title) through the push stand-in,
     * runs the intent service the way the push SDK starts it, and returns the notification it shows.
     */
    private Notification push(String action, int id) {
        // The JSON body sets pop to 1 and uses the action as its title. The id passed in is the
        // notification id this action must be posted under, so a wrong mapping fails at the text
        // check on the notification it fetches.
        host.push("{\"action\":\"" + action + "\",\"title\":\"" + action + "\",\"content\":\"新消息\",\"pop\":1}");
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    private static Intent tapIntent(Notification notification) {
        // The shadow keeps the intent the PendingIntent was built from, so targets and extras can
        // be checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void tap(Notification notification) {
        try {
            // Sending the content intent does what a tap on the notification would do, and the
            // settle afterwards lets the started activity come up.
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        host.settle();
    }
}
