/*
 * Checks which screen a cold launch brings to the front. With no session it is the login screen.
 * After an earlier sign-in, MainActivity is first in the activity list and holds the launch
 * intent's action extra, while the screen that action routes to sits in front. Each test stops its
 * AppHost afterwards.
 */
package com.pelvevia.tdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelvevia.tdd.ui.LoginActivity;
import com.pelvevia.tdd.ui.MainActivity;
import com.pelvevia.tdd.ui.MyMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void withoutASessionTheLoginScreenShows() {
        Activity front = host.launch(null);
        assertEquals(LoginActivity.class, front.getClass());
        System.out.println(host.screenText());
    }

    @Test
    public void withASavedSessionMainActivityGetsTheLaunchAction() {
        host.launch(null);
        assertEquals(MainActivity.class, host.signIn().getClass());

        // A second AppHost built on the same server acts as a fresh launch, so the session saved
        // by the sign-in above decides which screen comes first.
        AppHost again = new AppHost(host.server);
        Activity front = again.launch(new Intent().putExtra("action", "stock"));
        Activity main = again.activities().get(0);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("stock", main.getIntent().getStringExtra("action"));
        // MainActivity routes the "stock" action to the stock-reminder tab of the messages.
        assertEquals(MyMessageActivity.class, front.getClass());
    }
}
