/*
 * Covers the login screen. A successful login stores the session and opens home, bad credentials
 * show the backend's message, and local checks run in a fixed order. Being offline gives a toast,
 * and the links and the back button are checked too. The opened helper describes the next started
 * intent by its target class, or by action plus data for implicit intents, so screen, web and mail
 * links compare as plain strings. Tests that need an account create it through the signup API
 * first.
 */
package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.ForgotPasswordActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.SignupActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHost {

    /**
     * getNextStartedActivity removes the intent it returns, so each call reports only the one
     * started since the previous call.
     */
    private static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void rightCredentialsStoreTheSessionAndOpenHome() throws Exception {
        call("user/signup", null, Map.of("name", "Ana Lopez", "email", "ana@mail.example", "password", "secret1",
                "companyId", "2", "farmasiCode", "FC9"));
        LoginActivity login = start(LoginActivity.class);
        // Spaces around the email and after the password are trimmed, so these still match the
        // signed-up account.
        type(login, R.id.edt_email, " ana@mail.example ");
        type(login, R.id.edt_pass, "secret1 ");
        click(login, R.id.tv_login);
        waitFor("home", login::isFinishing);
        Activity home = next(login);
        assertTrue(home instanceof HomeActivity);
        assertTrue(prefs().isLoggedIn());
        assertEquals("Ana Lopez", prefs().getUserName());
        assertEquals("ana@mail.example", prefs().getUserEmail());
        assertEquals("FC9", prefs().getFarmasiCode());
        // The fresh account reports subscription 1 once logged in.
        assertEquals(Integer.valueOf(1), prefs().getUserSubscription());
        assertEquals(backend.userByEmail("ana@mail.example").id, prefs().getUserId());
        // The backend's login counter reaches 1 here and stays 0 in the offline test.
        assertEquals(1, backend.userByEmail("ana@mail.example").logins);
        // the backend takes the stored token as the session
        assertEquals("Ana Lopez", call("user/subscription", prefs().getUserAccessToken(), Map.of("plan", "1")).get("name").getAsString());
    }

    @Test
    public void wrongCredentialsShowTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_email, "nobody@mail.example");
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.tv_login);
        waitForDialog("Invalid email or password");
    }

    @Test
    public void checksRunInOrderAndOfflineGivesAToast() throws Exception {
        call("user/signup", null, Map.of("name", "Ana", "email", "ana@mail.example", "password", "secret1"));
        LoginActivity login = start(LoginActivity.class);
        // The email is checked first, so its absence is reported even though a password is set.
        type(login, R.id.edt_pass, "x");
        click(login, R.id.tv_login);
        assertEquals("Please enter your email address.", dialogMessage());
        type(login, R.id.edt_email, "ana@mail.example");
        type(login, R.id.edt_pass, "   ");
        click(login, R.id.tv_login);
        assertEquals("Please enter your password.", dialogMessage());
        // " abc12 " trims to five characters, one short of six.
        type(login, R.id.edt_pass, " abc12 ");
        click(login, R.id.tv_login);
        assertEquals("The password must have at least 6 characters.", dialogMessage());

        // With no active network the connectivity check fails before any request. The toast
        // appears and the backend counter stays zero.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.tv_login);
        assertEquals("No internet connection. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.userByEmail("ana@mail.example").logins);
    }

    @Test
    public void linksOpenTheirScreensAndBackLeavesTheApp() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forgot_pass);
        assertEquals(ForgotPasswordActivity.class.getName(), opened(login));
        click(login, R.id.tv_signup_txt);
        assertEquals(SignupActivity.class.getName(), opened(login));
        click(login, R.id.tv_signup);
        assertEquals(SubscriptionActivity.class.getName(), opened(login));
        click(login, R.id.tv_web_link);
        assertEquals(Intent.ACTION_VIEW + " https://www.app-site.example", opened(login));
        click(login, R.id.tv_email_us);
        assertEquals(Intent.ACTION_SENDTO + " mailto:support.two@mail.example", opened(login));
        // Back from the login screen finishes it, leaving the app.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
