/*
 * One Robolectric test of MyLocateActivity, whose location comes from system properties set before
 * sign-in. The screen is started directly from the front activity and fills its province, city and
 * district lists and the current-place text from that location. Picking another province, city and
 * district returns to MainActivity with the chosen place. A second start with a province and city
 * the district search does not know leaves the city and district lists empty.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyLocateActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void startedWithoutExtrasItPicksADistrictFromTheFix() {
        // These properties give the location and place names the screen works from; they stay set
        // for the rest of the test.
        System.setProperty("location.latitude", "22.531221");
        System.setProperty("location.longitude", "113.929430");
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", "深圳市");
        System.setProperty("location.district", "南山区");
        // Both location permissions are granted before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.signedIn();
        host.tab(R.id.main_tab_1);

        // Nothing in the app starts it; it reads no extras.
        host.front().startActivity(new Intent(host.front(), MyLocateActivity.class));
        // Three districts listed means the searches for the current city have been answered.
        host.until(() -> host.front() instanceof MyLocateActivity && host.rows(R.id.lvDistrict) == 3);
        assertEquals("深圳市南山区", host.text(R.id.tvCurrentLocate));
        assertEquals(5, host.rows(R.id.lvProvince));
        assertEquals(3, host.rows(R.id.lvCity));

        // Each pick narrows the next list: the province gives one city and the city gives two
        // districts.
        host.clickText("浙江省");
        host.until(() -> host.rows(R.id.lvCity) == 1);
        host.clickText("杭州市");
        host.until(() -> host.rows(R.id.lvDistrict) == 2);
        // Picking a district ends the screen and the main screen shows city and district joined.
        host.clickText("上城区");
        host.await(MainActivity.class);
        assertEquals("杭州市上城区", host.text(R.id.tvCurrentLocate));

        // A place the district search does not know: its searches fail and list nothing.
        System.setProperty("location.province", "山东省");
        System.setProperty("location.city", "济南市");
        host.front().startActivity(new Intent(host.front(), MyLocateActivity.class));
        // The province list still loads, so waiting on it shows the failed searches have had their
        // turn.
        host.until(() -> host.front() instanceof MyLocateActivity && host.rows(R.id.lvProvince) == 5);
        assertEquals(0, host.rows(R.id.lvCity));
        assertEquals(0, host.rows(R.id.lvDistrict));
    }
}
