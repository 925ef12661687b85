package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.tdd.App;
import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReceivingAddressActivityTest {
    private final AppHost host = new AppHost();

    @Before
    public void openAddress() {
        host.launch(null);
        host.signIn();
        await(() -> host.front() instanceof MainActivity);
        host.front().findViewById(R.id.main_tab_5).performClick();
        host.settle();
        host.click(R.id.tv_address);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theAddressIsSavedWithTheSmsCode() {
        assertEquals(ReceivingAddressActivity.class, host.front().getClass());
        assertEquals("张小推", text(R.id.et_name));
        assertEquals("广东省深圳市南山区", text(R.id.tv_area));
        assertEquals("广东省深圳市南山区科技园路1号", text(R.id.et_address));

        host.type(R.id.et_name, "李收货");
        host.type(R.id.et_phone, "139 0000 0000");
        String code = smsCodeAfter(() -> host.click(R.id.btn_get_verification_code));
        assertFalse(host.front().findViewById(R.id.btn_get_verification_code).isEnabled());
        host.click(R.id.tv_area);
        choose("北京市");
        choose("北京市");
        choose("海淀区");
        assertEquals("北京市北京市海淀区", text(R.id.tv_area));
        host.type(R.id.et_address, "中关村大街1号");
        host.type(R.id.input_verification_code, code);
        host.click(R.id.btn_save);

        await(() -> host.front() instanceof MainActivity);
        assertTrue(ShadowToast.showedToast("信息保存成功"));
        // MainActivity's forced-address check reads this address, which the summary brings back.
        assertEquals("中关村大街1号", App.recvInfo.getAddress());
        assertEquals("李收货", App.recvInfo.getContact());
        assertEquals(110108, App.recvInfo.getAreaCode());
    }

    @Test
    public void theFormChecksItsFieldsInOrderBeforeTheServerChecksTheCode() {
        host.type(R.id.et_phone, " ");
        host.click(R.id.btn_get_verification_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        host.type(R.id.et_name, "");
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

        host.type(R.id.input_verification_code, "000000");
        host.click(R.id.btn_save);
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("验证码错误"));
        assertEquals(ReceivingAddressActivity.class, host.front().getClass());
    }

    /** The code the stand-in sends by SMS while the action runs: it prints the message to its log. */
    private String smsCodeAfter(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        try {
            action.run();
            Pattern sms = Pattern.compile("SMS captcha \\(type \"address\"\\): (\\d{6})");
            await(() -> sms.matcher(log.toString()).find());
            Matcher found = sms.matcher(log.toString());
            found.find();
            return found.group(1);
        } finally {
            System.setOut(out);
        }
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
