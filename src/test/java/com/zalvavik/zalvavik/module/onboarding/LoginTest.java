package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHost {

    @Test
    public void rightCredentialsStoreTheSessionAndOpenHome() throws Exception {
        call("user/signup", null, Map.of("name", "Ana Lopez", "email", "ana@mail.example", "password", "secret1",
                "companyId", "2", "farmasiCode", "FC9"));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_email, "ana@mail.example");
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.tv_login);
        waitFor("home", login::isFinishing);
        Activity home = next(login);
        assertTrue(home instanceof HomeActivity);
        assertEquals("Ana Lopez", prefs().getUserName());
        assertEquals("FC9", prefs().getFarmasiCode());
        assertEquals(Integer.valueOf(1), prefs().getUserSubscription());
        assertEquals(backend.userByEmail("ana@mail.example").id, prefs().getUserId());
    }

    @Test
    public void wrongCredentialsShowTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_email, "nobody@mail.example");
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.tv_login);
        waitForDialog("Invalid email or password");
    }
}
