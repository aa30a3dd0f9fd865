/*
 * Checks the splash screen's routing and timing. After two seconds it opens login for a new user
 * and home for a logged-in one. When the user's subscription is 2, it opens the given new-release
 * category instead. afterSplash launches the screen with a launcher intent, advances the main
 * looper 1.9 s to prove nothing started early, then another 0.1 s, and returns the started intent.
 * The second test checks that backing out and destroying the splash cancels the delayed start.
 */
package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.SplashActivity;
import com.zalvavik.zalvavik.utils.AppConstant;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

    /** Starts the launcher screen as the system does and lets its two seconds pass; returns the intent it opened. */
    private Intent afterSplash(String newReleaseId) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        if (newReleaseId != null) launch.putExtra("newReleaseId", newReleaseId);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling 1900 ms and then 100 ms brackets the 2000 ms delay: nothing may start at 1.9 s,
        // and something must start at 2.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull("left before 2 s", shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginForANewUserAndHomeOrTheNewReleaseForALoggedInOne() throws Exception {
        idle();   // BaseApplication's push token arrives on the main thread
        assertFalse(prefs().getDeviceToken().isEmpty());
        assertEquals(LoginActivity.class.getName(), afterSplash(null).getComponent().getClassName());
        // The first splash run also stores the app version.
        assertEquals("1.0", prefs().getAppVersion());

        loggedIn("ana@mail.example", 1);
        // With subscription 1 the newReleaseId is ignored and home opens.
        assertEquals(HomeActivity.class.getName(), afterSplash("7").getComponent().getClassName());

        // Subscription 2 routes the same id straight to the category screen, with id 7 and the
        // name "New Releases".
        prefs().setUserSubscription(2);
        Intent release = afterSplash("7");
        assertEquals(CategoryImagesActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("7", release.getStringExtra(AppConstant.INTENT_EXTRAS.Companion.getCATEGORY_ID()));
        assertEquals("New Releases", release.getStringExtra(AppConstant.INTENT_EXTRAS.Companion.getCATEGORY_NAME()));
    }

    @Test
    public void backDuringTheSplashOpensNoScreenLater() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Back is pressed at 1 s, the activity is torn down, and the looper then runs past the
        // original 2 s deadline; no intent may appear.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
