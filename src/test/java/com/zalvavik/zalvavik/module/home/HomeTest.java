/*
 * Tests Home against the backend's seeded catalogue for a free and a pro account. It covers the
 * greeting, the four category rows, where only the third is badged for a free user, and the pro
 * dialog shown instead of navigation. It also covers the extras handed to the category screen, tab
 * switching, an offline start, a plan changed on the server that restarts Home, and the push token
 * upload. loggedIn takes a plan number, and the assertions show 1 is free and 2 is pro.
 */
package com.zalvavik.zalvavik.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.app.R;
import com.google.gson.JsonObject;
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.home.activity.SearchImagesActivity;
import com.zalvavik.zalvavik.module.home.activity.ViewAllCategoriesActivity;
import com.zalvavik.zalvavik.module.home.fragment.HomeFragment;
import com.zalvavik.zalvavik.module.home.fragment.ProfileFragment;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeHost {

    /** Free user: greeting, the backend's categories with pro badges, the pro dialog, taps and tabs. */
    @Test
    public void freeUserSeesTheCatalogueWithProBadgesAndGetsTheProDialog() throws Exception {
        loggedIn("ana@mail.example", 1);
        HomeActivity home = home();
        // The greeting is built from the stored user name, with a comma after it.
        assertEquals("Hey Ana Lopez,", text(home, R.id.tv_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_new_release_diamond).getVisibility());
        String[] names = {"Lipstick", "Skin Care", "Fragrance", "Hair Care"};
        assertEquals(names.length, count(home, R.id.rv_photo_library));
        for (int i = 0; i < names.length; i++) {
            View row = row(home, R.id.rv_photo_library, i);
            assertEquals(names[i], text(row, R.id.tv_category));
            // Only index 2, Fragrance, is a pro category (accessTo 2), so only its badge shows for
            // a free user.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_pro).getVisibility());
        }

        // For a free user the new-release card gives the pro dialog and starts nothing.
        click(home, R.id.cv_new_release);
        assertEquals(app.getString(R.string.pro_plan_needed), dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Even a pro category opens its screen from the home grid. The id arrives as the string
        // "3", and accessTo 2 is passed on for that screen to gate. Its default of 0 would make a
        // missing extra fail.
        tap(home, R.id.rv_photo_library, 2, R.id.rl_main);
        Intent category = opened(home, CategoryImagesActivity.class);
        assertEquals("3", category.getStringExtra(CATEGORY_ID));
        assertEquals("Fragrance", category.getStringExtra(CATEGORY_NAME));
        assertEquals(2, category.getIntExtra(ACCESS_TO, 0));
        // opened takes the next queued intent, so each click's screen is checked against its own
        // intent, in order.
        click(home, R.id.tv_view_all_photo_lib);
        opened(home, ViewAllCategoriesActivity.class);
        click(home, R.id.tv_search);
        opened(home, SearchImagesActivity.class);

        click(home, R.id.ll_profile);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_home) instanceof ProfileFragment);
        // settle waits out the profile request before switching back, so its answer does not land
        // after the home tab returns.
        settle();   // the profile request
        click(home, R.id.ll_home);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_home) instanceof HomeFragment);
    }

    /** Pro user; the new-release card opens its category only once the home result is there. */
    @Test
    public void proUserOpensTheNewReleaseOnceItHasArrived() throws Exception {
        loggedIn("pat@mail.example", 2);
        // Going offline before start means the home request is never sent and a toast shows, so
        // the card has no category to open.
        offline(true);
        HomeActivity home = start(HomeActivity.class);
        waitFor("the home tab", () -> home.getSupportFragmentManager().findFragmentById(R.id.container_home) != null);
        assertEquals(app.getString(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        click(home, R.id.cv_new_release);
        assertNull("no category known yet", shadowOf(home).getNextStartedActivity());

        offline(false);
        // Tapping the home tab again loads the grid once the network is back.
        click(home, R.id.ll_home);
        waitFor("the home grid", () -> count(home, R.id.rv_photo_library) == 4);
        assertEquals(View.GONE, home.findViewById(R.id.iv_new_release_diamond).getVisibility());
        // For a pro user even the pro category at index 2 shows no badge.
        assertEquals(View.GONE, row(home, R.id.rv_photo_library, 2).findViewById(R.id.iv_pro).getVisibility());
        click(home, R.id.cv_new_release);
        Intent newRelease = opened(home, CategoryImagesActivity.class);
        // The new-release category, id "5" and "New Releases", comes with the home result, which
        // is why the card only opens it now.
        assertEquals("5", newRelease.getStringExtra(CATEGORY_ID));
        assertEquals("New Releases", newRelease.getStringExtra(CATEGORY_NAME));
    }

    /** The system closes Home while the home request is out: the late answer finds no screen and is dropped. */
    @Test
    public void anAnswerAfterHomeIsClosedIsDropped() throws Exception {
        loggedIn("ana@mail.example", 1);
        closedWhileTheTabLoads(R.id.ll_home);
    }

    /** The profile fetched by Home: a plan changed on the server is stored and Home reloads with it. */
    @Test
    public void aPlanChangedOnTheServerIsStoredAndHomeReloads() throws Exception {
        JsonObject user = loggedIn("ana@mail.example", 1);
        // The plan is raised on the backend with the user's token, while the stored plan stays 1.
        // Home's profile fetch finds 2, stores it, finishes and starts a new Home.
        call("user/subscription", user.get("token").getAsString(), Map.of("purchaseToken", "tok", "purchaseTime", "1000"));
        HomeActivity home = start(HomeActivity.class);
        waitFor("Home to reload", home::isFinishing);
        assertEquals(Integer.valueOf(2), prefs().getUserSubscription());
        // next returns the Home started in place of the finishing one.
        HomeActivity reloaded = (HomeActivity) next(home);
        waitFor("the home grid", () -> count(reloaded, R.id.rv_photo_library) == 4);
        assertFalse(reloaded.isFinishing());
        assertEquals(View.GONE, reloaded.findViewById(R.id.iv_new_release_diamond).getVisibility());
    }

    /** The push token issued at start is stored and reaches the backend (updateDeviceToken). */
    @Test
    public void thePushTokenIsStoredAndSentToTheBackend() throws Exception {
        loggedIn("ana@mail.example", 1);
        start(HomeActivity.class);
        // The token is sent in the background after start, so the test waits for the backend to
        // hold it.
        waitFor("the token on the backend", () -> backend.userByEmail("ana@mail.example").deviceToken != null);
        assertFalse(prefs().getDeviceToken().isEmpty());
        assertEquals(prefs().getDeviceToken(), backend.userByEmail("ana@mail.example").deviceToken);
    }
}
