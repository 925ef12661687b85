package com.pelvevia.tdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.pelvevia.tdd.AppHost;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final PrintStream out = System.out;
    /** The server's log, where the SMS captchas are printed. */
    private final StringBuffer log = new StringBuffer();
    private final AppHost host;

    public SignInTest() {
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                log.append(line).append('\n');
                super.println(line);
            }
        });
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
        System.setOut(out);
    }

    @Test
    public void registeringWithTheLoggedCodeSignsInTheNewAccount() {
        host.launch(null);
        host.click(R.id.btn_register);
        Activity agreement = host.click(R.id.tv_service);
        assertEquals(KisKisWebActivity.class, agreement.getClass());
        assertEquals("https://h5.app.example/userprotocol/index.html",
                agreement.getIntent().getStringExtra(KisKisWebActivity.PAGE_URL_KEY));
        host.back();

        host.type(R.id.input_phone, "13900000001");
        host.click(R.id.btn_get_verification_code);
        host.type(R.id.input_verification_code, loggedCode("reg"));
        host.type(R.id.input_username, "李新");
        host.type(R.id.input_password, "secret1");
        host.click(R.id.btn_register);
        await(host, MainActivity.class);
        assertEquals("p1003", Prefs.getUserValue("promoterId", ""));
        // The server knows the new account's session: the main screen's summary is its own.
        await(host, () -> MainActivity.summary != null && "p1003".equals(MainActivity.summary.getSummary().getPromoterId()));
    }

    @Test
    public void weChatSignInBindsAPhoneOnceThenGoesStraightIn() {
        host.launch(null);
        host.click(R.id.btn_wechat_login);
        await(host, BindMobileActivity.class);
        host.type(R.id.input_phone, "13900000002");
        host.click(R.id.btn_get_verification_code);
        host.type(R.id.input_verification_code, loggedCode("bindMobile"));
        host.type(R.id.input_username, "微信小推");
        host.click(R.id.btn_confirm);
        await(host, MainActivity.class);
        assertEquals("p1002", Prefs.getUserValue("promoterId", ""));
        await(host, () -> (Boolean) Prefs.getUserValue("isBindMobile", false));

        // Signed out, the same WeChat user now has a phone and goes straight to the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_file", Context.MODE_PRIVATE).edit().clear().commit();
        AppHost again = new AppHost(host.server);
        again.launch(null);
        again.click(R.id.btn_wechat_login);
        await(again, MainActivity.class);
        assertEquals(1, again.activities().size());
        assertEquals("p1002", Prefs.getUserValue("promoterId", ""));
    }

    @Test
    public void forgottenPasswordOpensFromLoginAndVerifySuccessReportsOk() {
        host.launch(null);
        assertEquals(ForgetPasswordActivity.class, host.click(R.id.btn_forget_password).getClass());

        Activity verified = Robolectric.buildActivity(VerifySuccessActivity.class).setup().get();
        verified.findViewById(R.id.btn_back_main).performClick();
        assertTrue(verified.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verified).getResultCode());
    }

    @Test
    public void emptyFieldsAndACodeNeverSentAreRefused() {
        Activity login = host.launch(null);
        host.click(R.id.btn_login);
        assertEquals(login.getString(R.string.hint_phone), ShadowToast.getTextOfLatestToast());
        host.type(R.id.input_phone, "13800000000");
        host.click(R.id.btn_login);
        assertEquals(login.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());

        host.click(R.id.btn_register);
        host.type(R.id.input_phone, "13900000003");
        host.click(R.id.btn_register);
        assertEquals(login.getString(R.string.hint_verification_code), ShadowToast.getTextOfLatestToast());
        host.type(R.id.input_verification_code, "123456");
        host.type(R.id.input_username, "李新");
        host.type(R.id.input_password, "secret1");
        host.click(R.id.btn_register);
        await(host, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码错误"));
        assertEquals(RegisterActivity.class, host.front().getClass());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsOnTheLoginScreen() {
        host.launch(null);
        host.signIn();
        await(host, MainActivity.class);

        AppHost restarted = new AppHost();
        try {
            // The backend restarted and forgot its sessions; the app starts with the saved one.
            restarted.launch(null);
            await(restarted, LoginActivity.class);
            assertEquals("", Prefs.getUserValue("token", ""));
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录已失效"));
        } finally {
            restarted.stop();
        }
    }

    /** The code the server logged for the last captcha of this type. */
    private String loggedCode(String type) {
        Pattern pattern = Pattern.compile("SMS captcha \\(type \"" + type + "\"\\): (\\d{6})");
        await(host, () -> pattern.matcher(log).find());
        Matcher matcher = pattern.matcher(log);
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    private static void await(AppHost on, Class<? extends Activity> front) {
        await(on, () -> on.front().getClass() == front);
    }

    /** Lets the app settle until the condition holds (answers can take longer than one settle). */
    private static void await(AppHost on, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            on.settle();
        }
    }
}
