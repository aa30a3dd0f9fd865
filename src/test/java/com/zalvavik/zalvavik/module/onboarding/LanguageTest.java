/*
 * Picking a language on the login screen stores its code in preferences, relaunches the screen in
 * that language and sends the language with requests. The choose helper follows at most three
 * relaunches and asserts that the screen is no longer finishing. An endless restart loop therefore
 * fails the test instead of hanging it.
 */
package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.api.ServerSpy;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppHost {

    /** Taps a language and follows the screen's relaunch to the login screen that stays. */
    private static LoginActivity choose(LoginActivity login, int radio) {
        click(login, radio);
        for (int hops = 0; hops < 3 && login.isFinishing(); hops++) login = (LoginActivity) next(login);
        assertTrue("the login screen keeps relaunching", !login.isFinishing());
        return login;
    }

    private static String title(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.tv_login_top)).getText().toString();
    }

    @Test
    public void theChosenLanguageIsSavedShownAndSentWithEveryRequest() throws Exception {
        LoginActivity login = choose(start(LoginActivity.class), R.id.radio_spanish);
        assertEquals("es", prefs().getAppLang());
        assertEquals("Iniciar sesión", title(login));
        assertTrue(((RadioButton) login.findViewById(R.id.radio_spanish)).isChecked());

        try (ServerSpy spy = new ServerSpy(backend, 400, "{\"statusCode\":400,\"message\":\"Correo o contraseña incorrectos\"}")) {
            type(login, R.id.edt_email, "ana@mail.example");
            type(login, R.id.edt_pass, "secret1");
            click(login, R.id.tv_login);
            waitForDialog("Correo o contraseña incorrectos");
            // The spy recorded the failed login's request. Its language value is "2" while
            // preferences hold "es", so the request carries a different form from the stored code.
            assertEquals("2", spy.calls.get(0).getFirst("language"));
        }

        // Switching back shows the choice can be reversed: the stored code and the title return to
        // English.
        login = choose(login, R.id.radio_eng);
        assertEquals("en", prefs().getAppLang());
        assertEquals("Login", title(login));
    }
}
