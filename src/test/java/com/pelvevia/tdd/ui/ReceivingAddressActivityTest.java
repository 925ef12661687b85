/*
 * Robolectric tests of ReceivingAddressActivity, opened before each test from the address row of
 * the fifth main tab after sign-in. One test checks the prefilled form, changes each field,
 * requests a code, fills it in from host.loggedCode and saves, then checks the saved address on
 * App.recvInfo. The other checks that saving names the first missing field in a fixed order, and
 * that a wrong code passes those checks and is refused by the server.
 */
package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevia.tdd.App;
import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceivingAddressActivityTest {
    private final AppHost host = new AppHost();

    @Before
    public void openAddress() {
        host.signedIn();
        host.tab(R.id.main_tab_5);
        host.click(R.id.tv_address);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theAddressIsSavedWithTheSmsCode() {
        assertEquals(ReceivingAddressActivity.class, host.front().getClass());
        // The form opens filled with the account's current address.
        assertEquals("张小推", host.text(R.id.et_name));
        assertEquals("广东省深圳市南山区", host.text(R.id.tv_area));
        assertEquals("广东省深圳市南山区科技园路1号", host.text(R.id.et_address));

        host.type(R.id.et_name, "李收货");
        // A phone number with spaces is still accepted for requesting a code.
        host.type(R.id.et_phone, "139 0000 0000");
        host.click(R.id.btn_get_verification_code);
        // The code issued for the address is read back and typed in later.
        String code = host.loggedCode("address");
        // After a request the code button stays disabled.
        assertFalse(host.front().findViewById(R.id.btn_get_verification_code).isEnabled());
        host.click(R.id.tv_area);
        // The area picker takes province, city and district in turn, and the area text joins all
        // three.
        host.choose("北京市");
        host.choose("北京市");
        host.choose("海淀区");
        assertEquals("北京市北京市海淀区", host.text(R.id.tv_area));
        host.type(R.id.et_address, "中关村大街1号");
        host.type(R.id.input_verification_code, code);
        host.click(R.id.btn_save);

        host.await(MainActivity.class);
        assertTrue(ShadowToast.showedToast("信息保存成功"));
        // MainActivity's forced-address check reads this address, which the summary brings back.
        assertEquals("中关村大街1号", App.recvInfo.getAddress());
        assertEquals("李收货", App.recvInfo.getContact());
        // The saved record also carries the picked district's area code.
        assertEquals(110108, App.recvInfo.getAreaCode());
    }

    @Test
    public void theFormChecksItsFieldsInOrderBeforeTheServerChecksTheCode() {
        // A phone of only a space counts as empty.
        host.type(R.id.et_phone, " ");
        host.click(R.id.btn_get_verification_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        host.type(R.id.et_name, "");
        // Saving checks the name first, then the phone, the detailed address and the code, and
        // each toast names the first field missing.
        host.click(R.id.btn_save);
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_name, "李收货");
        host.click(R.id.btn_save);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_phone, "13900000000");
        host.type(R.id.et_address, "");
        host.click(R.id.btn_save);
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_address, "中关村大街1号");
        host.click(R.id.btn_save);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A wrong code passes every form check, so only the server refuses it and the form stays
        // open.
        host.type(R.id.input_verification_code, "000000");
        host.click(R.id.btn_save);
        host.until(() -> ShadowToast.getTextOfLatestToast().startsWith("验证码错误"));
        assertEquals(ReceivingAddressActivity.class, host.front().getClass());
    }
}
