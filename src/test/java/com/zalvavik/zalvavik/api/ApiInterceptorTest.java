/*
 * Checks the headers on API calls after the real path from splash to login. A first login carries
 * the device token, version, platform, app id and language, but no Authorization header. Once a
 * session token is stored, the next call carries it. The spy answers 400 so no login succeeds, and
 * it records each call's headers.
 */
package com.zalvavik.zalvavik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.app.R;
import com.sun.net.httpserver.Headers;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.onboarding.activity.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiInterceptorTest extends AppHost {

    @Test
    public void everyRequestCarriesTheAppHeadersAndTheSessionOnceThereIsOne() throws Exception {
        Activity splash = start(SplashActivity.class);   // stores the version; the push token came with the app
        // Two seconds of looper time let the splash finish and start the login screen that next
        // picks up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = next(splash);
        try (ServerSpy spy = new ServerSpy(backend, 400, "{\"statusCode\":400,\"message\":\"No\"}")) {
            type(login, R.id.edt_email, "ana@mail.example");
            type(login, R.id.edt_pass, "secret1");
            click(login, R.id.tv_login);
            // Calls are recorded on the server's thread, so the test waits for the count rather
            // than asserting at once.
            waitFor("request", () -> spy.calls.size() == 1);
            Headers first = spy.calls.get(0);
            assertNull(first.getFirst("Authorization"));   // no session yet: not sent empty
            assertFalse(prefs().getDeviceToken().isEmpty());
            assertEquals(prefs().getDeviceToken(), first.getFirst("deviceToken"));
            assertEquals("1.0", first.getFirst("version"));
            assertEquals("2", first.getFirst("platform"));
            assertEquals("3", first.getFirst("appId"));
            assertEquals("1", first.getFirst("language"));

            // Waiting for the dialog makes sure the first call is done before the token changes,
            // so the second request is built with the new value.
            waitForDialog("No");   // the first answer is back
            prefs().setUserAccessToken("session-token-9");
            click(login, R.id.tv_login);
            waitFor("request", () -> spy.calls.size() == 2);
            // The stored token is sent exactly as stored, with no prefix added.
            assertEquals("session-token-9", spy.calls.get(1).getFirst("Authorization"));
        }
    }
}
