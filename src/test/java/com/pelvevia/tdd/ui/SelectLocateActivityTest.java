/*
 * Drives the location picker through the app's own screens under Robolectric, with each device fix
 * supplied as location.* system properties. The first test opens the development tab with a fix in
 * 深圳市南山区, re-locates, picks districts by hand, and checks how the province, city and district
 * lists fill for a fix with an empty district or a province without cities. The second test sets
 * no fix itself and checks that locating logs one AmapError, leaves no spinner, and still lets a
 * province be chosen. Each test owns its own AppHost, which stop() closes after it.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.ProgressBar;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelectLocateActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aChosenDistrictMovesTheDevelopmentTab() {
        fix("22.531221", "113.929430", "广东省", "深圳市", "南山区");
        openDevelopmentTab();
        // Waits until the development tab's header shows the district from the fix, since it is
        // filled after the tab opens, before the picker is opened.
        host.until(() -> "深圳市南山区".equals(host.text(R.id.tvCurrentLocate)));

        host.click(R.id.tvCurrentLocate);
        assertEquals(SelectLocateActivity.class, host.front().getClass());
        assertEquals("深圳市南山区", host.text(R.id.tvCurrentLocate));
        // Five province rows with this fix; the city and district counts are kept so the re-locate
        // below can be compared with them.
        assertEquals(5, host.rows(R.id.lvProvince));
        int cities = host.rows(R.id.lvCity);
        int districts = host.rows(R.id.lvDistrict);
        // A new fix replaces the current-position row and the rows the last one filled.
        host.click(R.id.tvReLocate);
        assertEquals(5, host.rows(R.id.lvProvince));
        assertEquals(cities, host.rows(R.id.lvCity));
        assertEquals(districts, host.rows(R.id.lvDistrict));
        // A district the search does not know ends the choice without a new place.
        host.clickText("浙江省");
        host.clickText("宁波市");
        host.clickText("海曙区");
        host.await(MainActivity.class);
        assertEquals("深圳市南山区", host.text(R.id.tvCurrentLocate));

        host.click(R.id.tvCurrentLocate);
        host.clickText("浙江省");
        host.clickText("杭州市");
        host.clickText("西湖区");
        host.await(MainActivity.class);
        // Unlike 海曙区, 西湖区 is found, so the header now shows the chosen city followed by its
        // district.
        assertEquals("杭州市西湖区", host.text(R.id.tvCurrentLocate));

        // The address data lists no districts for 东莞市 and no cities for 台湾省.
        host.click(R.id.tvCurrentLocate);
        // fix() stores an empty string as the district here; the re-locate still has to fill the
        // city list for 广东省.
        fix("23.020536", "113.751765", "广东省", "东莞市", "");
        host.click(R.id.tvReLocate);
        assertEquals(4, host.rows(R.id.lvCity));
        assertEquals(0, host.rows(R.id.lvDistrict));
        fix("25.044332", "121.509062", "台湾省", "台北市", "中正区");
        host.click(R.id.tvReLocate);
        assertEquals(0, host.rows(R.id.lvCity));
    }

    @Test
    public void withoutAFixTheFirstProvinceIsAProvinceAndLocatingStopsAfterOneTry() {
        openDevelopmentTab();
        // Counts the AmapError log lines already written, so the assert below measures only this
        // attempt.
        int errors = ShadowLog.getLogsForTag("AmapError").size();
        host.click(R.id.tvCurrentLocate);
        // Ten seconds of main-looper time give any retries room to run; the count then rises by
        // exactly one, so locating was tried once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(errors + 1, ShadowLog.getLogsForTag("AmapError").size());
        assertNull(AppHost.find(host.front().getWindow().getDecorView(), v -> v instanceof ProgressBar));

        // 北京市 is clicked as a province row: the picker stays open and lists a single city for it.
        host.clickText("北京市");
        assertEquals(SelectLocateActivity.class, host.front().getClass());
        assertEquals(1, host.rows(R.id.lvCity));
    }

    /**
     * Sets the five location.* system properties the tests take as the device's next fix; they
     * stay set for the rest of the JVM run until overwritten.
     */
    private void fix(String latitude, String longitude, String province, String city, String district) {
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.province", province);
        System.setProperty("location.city", city);
        System.setProperty("location.district", district);
    }

    /**
     * Both location permissions are granted before signing in, then main_tab_1 is opened, so the
     * tab's location checks find them granted.
     */
    private void openDevelopmentTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.signedIn();
        host.tab(R.id.main_tab_1);
    }
}
