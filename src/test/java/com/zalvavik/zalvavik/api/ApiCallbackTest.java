/*
 * Checks that login shows the general "Something went wrong" dialog for an error body the app
 * cannot read, a 502 with an HTML page, and for no answer at all.
 */
package com.zalvavik.zalvavik.api;

import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest extends AppHost {

    private static void logIn(LoginActivity login) {
        type(login, R.id.edt_email, "ana@mail.example");
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.tv_login);
    }

    @Test
    public void anUnreadableErrorOrNoAnswerGivesTheGeneralMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The spy takes the backend's port and answers every call with 502 and HTML instead of the
        // JSON shape that carries a message.
        try (ServerSpy spy = new ServerSpy(backend, 502, "<html>Bad Gateway</html>")) {
            logIn(login);
            waitForDialog("Something went wrong");
        }
        login = start(LoginActivity.class);   // the backend is stopped now
        logIn(login);
        waitForDialog("Something went wrong");
    }
}
