/*
 * Covers sign-in flows under Robolectric: registration with a code read back from the log, WeChat
 * sign-in that binds a phone once, the forgotten-password entry, refusals of empty fields and of
 * an unsent code, and a saved session the server no longer knows. Each test starts the app through
 * AppHost and checks the front activity, the toasts and the user values in Prefs.
 */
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

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void registeringWithTheLoggedCodeSignsInTheNewAccount() {
        host.launch(null);
        host.click(R.id.btn_register);
        Activity agreement = host.click(R.id.tv_service);
        assertEquals(KisKisWebActivity.class, agreement.getClass());
        // The service link opens the web screen on the user protocol page.
        assertEquals("https://h5.app.example/userprotocol/index.html",
                agreement.getIntent().getStringExtra(KisKisWebActivity.PAGE_URL_KEY));
        host.back();

        host.type(R.id.input_phone, "13900000001");
        host.click(R.id.btn_get_verification_code);
        // The code is read back with loggedCode under the reg key after it was requested for this
        // phone.
        host.type(R.id.input_verification_code, host.loggedCode("reg"));
        host.type(R.id.input_username, "李新");
        host.type(R.id.input_password, "secret1");
        host.click(R.id.btn_register);
        host.await(MainActivity.class);
        // The new account is saved with promoter id p1003.
        assertEquals("p1003", Prefs.getUserValue("promoterId", ""));
        // The server knows the new account's session: the main screen's summary is its own.
        host.until(() -> MainActivity.summary != null && "p1003".equals(MainActivity.summary.getSummary().getPromoterId()));
    }

    @Test
    public void weChatSignInBindsAPhoneOnceThenGoesStraightIn() {
        host.launch(null);
        host.click(R.id.btn_wechat_login);
        host.await(BindMobileActivity.class);
        host.type(R.id.input_phone, "13900000002");
        host.click(R.id.btn_get_verification_code);
        // bindMobile is the key under which the binding code is read back.
        host.type(R.id.input_verification_code, host.loggedCode("bindMobile"));
        host.type(R.id.input_username, "微信小推");
        host.click(R.id.btn_confirm);
        host.await(MainActivity.class);
        assertEquals("p1002", Prefs.getUserValue("promoterId", ""));
        // isBindMobile is stored after the bind, so the wait ends once it reads true.
        host.until(() -> (Boolean) Prefs.getUserValue("isBindMobile", false));

        // Signed out, the same WeChat user now has a phone and goes straight to the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_file", Context.MODE_PRIVATE).edit().clear().commit();
        // The second host shares the first host's server, which still has the bound phone.
        AppHost again = new AppHost(host.server);
        again.launch(null);
        again.click(R.id.btn_wechat_login);
        again.await(MainActivity.class);
        // A single activity means no binding or login screen was left behind.
        assertEquals(1, again.activities().size());
        assertEquals("p1002", Prefs.getUserValue("promoterId", ""));
    }

    @Test
    public void forgottenPasswordOpensFromLoginAndVerifySuccessReportsOk() {
        host.launch(null);
        assertEquals(ForgetPasswordActivity.class, host.click(R.id.btn_forget_password).getClass());

        // VerifySuccessActivity is built on its own; its back button finishes it with RESULT_OK.
        Activity verified = Robolectric.buildActivity(VerifySuccessActivity.class).setup().get();
        verified.findViewById(R.id.btn_back_main).performClick();
        assertTrue(verified.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verified).getResultCode());
    }

    @Test
    public void emptyFieldsAndACodeNeverSentAreRefused() {
        Activity login = host.launch(null);
        host.click(R.id.btn_login);
        // The toasts reuse the field hints: the phone hint first, then the password hint once a
        // phone is typed.
        assertEquals(login.getString(R.string.hint_phone), ShadowToast.getTextOfLatestToast());
        host.type(R.id.input_phone, "13800000000");
        host.click(R.id.btn_login);
        assertEquals(login.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());

        host.click(R.id.btn_register);
        host.type(R.id.input_phone, "13900000003");
        host.click(R.id.btn_register);
        assertEquals(login.getString(R.string.hint_verification_code), ShadowToast.getTextOfLatestToast());
        // 123456 was never sent for 13900000003, so registration is refused and the register
        // screen stays in front.
        host.type(R.id.input_verification_code, "123456");
        host.type(R.id.input_username, "李新");
        host.type(R.id.input_password, "secret1");
        host.click(R.id.btn_register);
        host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码错误"));
        assertEquals(RegisterActivity.class, host.front().getClass());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsOnTheLoginScreen() {
        host.signedIn();

        // Built without host.server, unlike the WeChat test, so the token saved by signedIn() is
        // unknown to this host's server.
        AppHost restarted = new AppHost();
        try {
            // The backend restarted and forgot its sessions; the app starts with the saved one.
            restarted.launch(null);
            restarted.await(LoginActivity.class);
            assertEquals("", Prefs.getUserValue("token", ""));
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录已失效"));
        } finally {
            restarted.stop();
        }
    }
}
