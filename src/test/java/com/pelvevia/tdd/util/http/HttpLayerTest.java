/*
 * Tests the HTTP layer against a StandInServer started for each test from a JSON data file, with
 * its address passed to the app through the api.base property and cleared afterwards.
 * GetRequest.send starts each request. Recorder keeps what the ApiCallback hooks receive, and send
 * idles the main looper until onFinish has run. The tests cover a token given on the request or
 * stored in Prefs, an error code reaching onError, and a token the server rejects, which clears
 * the saved user and starts LoginActivity.
 */
package com.pelvevia.tdd.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelvevia.tdd.data.Summary;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.LoginActivity;
import com.pelvevia.tdd.util.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private StandInServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server pick a port, and port() reads back the one it chose.
        server = StandInServer.start(0, "stubs/server/data.json");
        System.setProperty("api.base", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.base");
    }

    /** A callback that records which hook ran, and with what. */
    private static class Recorder extends ApiCallback<String> {
        String json, message, code;
        boolean finished;

        Recorder(Application app) {
            super(app);
        }

        @Override
        protected void onSuccess(String url, String json) {
            this.json = json;
        }

        @Override
        protected void onError(String message, String code) {
            // super.onError still runs, so the base class's handling of the error code takes part
            // in what the tests observe.
            super.onError(message, code);
            this.message = message;
            this.code = code;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    private Recorder send(BaseRequest request, Recorder recorder) throws InterruptedException {
        GetRequest.send(RuntimeEnvironment.getApplication(), request, "test");

        // Up to 500 rounds of 10 ms, about five seconds. Each round sleeps so the reply can
        // arrive, then idles the main looper so the callbacks queued there run.
        for (int i = 0; i < 500 && !recorder.finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", recorder.finished);
        return recorder;
    }

    private String signIn(Application app) throws InterruptedException {
        Map<String, Object> body = new HashMap<>();
        body.put("data", "ciphertext");
        Recorder login = new Recorder(app);
        // buildParams wraps the body map into the login request's parameters.
        send(new ApiRequest("https://api.shop.example/api/v1/promoter/loginByMobile",
                ApiRequest.buildParams(body, app), login), login);
        // The token is read from the data object of the login reply.
        return new JsonParser<>(UserData.class).parse(login.json, "data").getToken();
    }

    @Test
    public void theTokenGivenOrSavedInPrefsOpensTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = signIn(app);

        Recorder given = new Recorder(app);
        GetRequest request = new GetRequest(app, "https://api.shop.example/api/v1/account/summary", given);
        // The token is set on the request itself, not stored in Prefs.
        request.setToken(token);
        send(request, given);
        assertEquals("0", new JSONObject(given.json).getString("code"));

        // This time there is no setToken, so the request must take the token saved in Prefs.
        Prefs.saveUserValue("token", token);
        Recorder saved = new Recorder(app);
        send(new GetRequest(app, "https://api.shop.example/api/v1/account/summary", saved), saved);
        Summary summary = new JsonParser<>(Summary.class).parse(saved.json);
        assertEquals("13800000000", summary.getSummary().getPhone());
    }

    @Test
    public void anotherCodeReachesOnErrorWithItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Recorder login = new Recorder(app);
        send(new ApiRequest("https://api.shop.example/api/v1/promoter/loginByMobile",
                ApiRequest.buildParams(null, app), login), login);
        assertEquals("400", login.code);
        assertTrue(login.message.length() > 0);
        // onSuccess never ran, so json stays null.
        assertEquals(null, login.json);
    }

    @Test
    public void aTokenTheServerDidNotIssueEndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A token the server never issued, stored along with a phone number.
        Prefs.saveUserValue("token", "stale");
        Prefs.saveUserValue("phone", "13800000000");
        Recorder summary = new Recorder(app);
        send(new GetRequest(app, "https://api.shop.example/api/v1/account/summary", summary), summary);

        assertEquals("200001", summary.code);
        // Ending the session clears the saved phone.
        assertEquals("", Prefs.getUserValue("phone", ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
