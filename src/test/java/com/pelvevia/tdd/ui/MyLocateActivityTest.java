package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyLocateActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        for (String name : new String[]{"latitude", "longitude", "province", "city", "district"}) {
            System.clearProperty("location." + name);
        }
        host.stop();
    }

    @Test
    public void startedWithoutExtrasItPicksADistrictFromTheFix() {
        System.setProperty("location.latitude", "22.531221");
        System.setProperty("location.longitude", "113.929430");
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", "深圳市");
        System.setProperty("location.district", "南山区");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.launch(null);
        host.signIn();
        await(() -> host.front() instanceof MainActivity);
        host.front().findViewById(R.id.main_tab_1).performClick();
        host.settle();

        // Nothing in the app starts it; it reads no extras.
        host.front().startActivity(new Intent(host.front(), MyLocateActivity.class));
        await(() -> host.front() instanceof MyLocateActivity && rows(R.id.lvDistrict) == 3);
        assertEquals("深圳市南山区", text(R.id.tvCurrentLocate));
        assertEquals(5, rows(R.id.lvProvince));
        assertEquals(3, rows(R.id.lvCity));

        host.clickText("浙江省");
        await(() -> rows(R.id.lvCity) == 1);
        host.clickText("杭州市");
        await(() -> rows(R.id.lvDistrict) == 2);
        host.clickText("上城区");
        await(() -> host.front() instanceof MainActivity);
        assertEquals("杭州市上城区", text(R.id.tvCurrentLocate));
    }

    private int rows(int list) {
        return ((ListView) host.front().findViewById(list)).getAdapter().getCount();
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
