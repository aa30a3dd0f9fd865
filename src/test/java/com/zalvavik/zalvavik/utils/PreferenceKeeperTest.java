package com.zalvavik.zalvavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import androidx.fragment.app.FragmentActivity;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceKeeperTest extends AppHost {

    @Test
    public void logoutClearsTheSessionToItsDefaultsButKeepsTheLanguage() throws Exception {
        assertEquals("en", prefs().getAppLang());   // nothing chosen yet
        loggedIn("ana@mail.example", 2);
        prefs().setAppLang("es");
        FragmentActivity home = start(HomeActivity.class);
        waitFor("tabs", () -> home.getSupportFragmentManager().findFragmentById(R.id.container_home) != null);
        click(home, R.id.ll_profile);
        click(home, R.id.tv_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_ok).performClick();
        idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().isLoggedIn());
        assertEquals("", prefs().getUserAccessToken());
        assertEquals("", prefs().getUserName());
        assertEquals(Integer.valueOf(1), prefs().getUserSubscription());   // the default plan is free
        assertEquals("es", prefs().getAppLang());
        assertTrue(home.isFinishing());
    }
}
