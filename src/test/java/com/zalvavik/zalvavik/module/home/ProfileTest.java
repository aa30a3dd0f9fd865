/*
 * Tests the profile tab and the edit-profile screen against the backend. The tab stores the
 * fetched profile, shows both guideline texts and opens the manage screen, a web link and a mail
 * link. Logging out clears the session but keeps the chosen language. Edit fields stay locked
 * until the first press of the save button, and name and email are checked before sending. A valid
 * save with a picked 2048-byte photo updates the backend user and the stored values. A taken email
 * is refused with the server's message and leaves the fields open.
 */
package com.zalvavik.zalvavik.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import com.app.R;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.home.activity.ProfileActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer.UserView;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends HomeHost {

    /** The profile tab stores the fetched profile, shows the guidelines and links, and logs out keeping the language. */
    @Test
    public void theProfileTabLinksOutAndLogsOutKeepingTheLanguage() throws Exception {
        loggedIn("ana@mail.example", 2);
        HomeActivity home = home();
        click(home, R.id.ll_profile);
        // The profile request is asynchronous; the stored code "FC1" shows its answer has been
        // received and stored.
        waitFor("the stored profile", () -> "FC1".equals(prefs().getFarmasiCode()));
        assertEquals(app.getString(R.string.free_users_guideline), text(home, R.id.tv_free_user));
        assertEquals(app.getString(R.string.pro_users_guideline), text(home, R.id.tv_pro_user));
        click(home, R.id.tv_manage_account);
        opened(home, ProfileActivity.class);
        click(home, R.id.tv_web_link);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.site.example", web.getDataString().trim());
        click(home, R.id.tv_gmail_link);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support.three@mail.example", mail.getDataString());

        // The language is changed just before logout, so the test can show it survives the
        // clearing of the other values.
        prefs().setAppLang("es");
        click(home, R.id.tv_logout);
        assertEquals(app.getString(R.string.logout_warning), dialogMessage());
        // The OK button belongs to the dialog's own layout, so it is reached through the latest
        // dialog rather than the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        opened(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(prefs().isLoggedIn());
        assertTrue(TextUtils.isEmpty(prefs().getUserAccessToken()));
        // After logout the plan getter gives 1, the free plan, not null.
        assertEquals(Integer.valueOf(1), prefs().getUserSubscription());   // the default plan is free
        assertEquals("es", prefs().getAppLang());
    }

    /** The system closes Home while the profile tab's request is out: the late answer finds no screen and is dropped. */
    @Test
    public void anAnswerAfterTheProfileTabIsClosedIsDropped() throws Exception {
        loggedIn("ana@mail.example", 1);
        closedWhileTheTabLoads(R.id.ll_profile);
    }

    /** Edit profile: locked until Edit, the checks, then saved on the backend with a new photo and stored. */
    @Test
    public void editProfileChecksAndSavesWithANewPhoto() throws Exception {
        loggedIn("ana@mail.example", 1);
        ProfileActivity profile = start(ProfileActivity.class);
        EditText name = profile.findViewById(R.id.edt_name);
        assertEquals("Ana Lopez", name.getText().toString());
        assertFalse(name.isEnabled());
        // The same button first unlocks the fields and later saves; after a save its text is back
        // to Edit.
        click(profile, R.id.tv_save_changes);
        assertTrue(name.isEnabled());
        // A name of one space is refused as empty, so the check ignores surrounding whitespace.
        type(profile, R.id.edt_name, " ");
        click(profile, R.id.tv_save_changes);
        assertEquals(app.getString(R.string.name_empty_error), dialogMessage());
        type(profile, R.id.edt_name, "Ana Maria");
        type(profile, R.id.edt_farmasi_code, "FC7");
        // "ana.maria" has no @ or domain, so it fails the email check before anything is sent.
        type(profile, R.id.edt_email, "ana.maria");
        click(profile, R.id.tv_save_changes);
        assertEquals(app.getString(R.string.email_invalid_error), dialogMessage());
        type(profile, R.id.edt_email, "ana.maria@mail.example");
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage already granted, choice 1 goes straight to the gallery, which pick answers
        // with a 2048-byte image.
        choose(profile, R.id.iv_edit, 1);
        pick(profile, 2048);
        click(profile, R.id.tv_save_changes);
        waitForDialog(app.getString(R.string.profile_update_msg));

        // The user is found under the new address, which shows the email itself changed on the
        // backend.
        UserView user = backend.userByEmail("ana.maria@mail.example");
        assertEquals("Ana Maria", user.name);
        assertEquals("FC7", user.farmasiCode);
        assertNotNull(user.profilePic);
        assertEquals("Ana Maria", prefs().getUserName());
        assertEquals("ana.maria@mail.example", prefs().getUserEmail());
        assertEquals("FC7", prefs().getFarmasiCode());
        // The stored image URL is the backend's file name under the /images/ path.
        assertTrue(prefs().getUserImage().endsWith("/images/" + user.profilePic));
        // After a successful save the fields lock again, as before Edit was pressed.
        assertFalse(name.isEnabled());
        assertEquals(app.getString(R.string.edit), text(profile, R.id.tv_save_changes));

        click(profile, R.id.tv_change_password);
        opened(profile, ResetPasswordActivity.class);
        click(profile, R.id.tv_manage_subscription);
        opened(profile, SubscriptionActivity.class);
    }

    /** A refusal by the backend shows its message and leaves the fields open for another try. */
    @Test
    public void aTakenEmailShowsTheServersMessage() throws Exception {
        // A second account is created straight on the backend, so its email is already taken when
        // the profile tries it.
        call("user/signup", null, Map.of("name", "Bo", "email", "bo@mail.example", "password", "secret1"));
        loggedIn("ana@mail.example", 1);
        ProfileActivity profile = start(ProfileActivity.class);
        // This first press only unlocks the fields.
        click(profile, R.id.tv_save_changes);
        type(profile, R.id.edt_farmasi_code, "FC1");
        type(profile, R.id.edt_email, "bo@mail.example");
        click(profile, R.id.tv_save_changes);
        waitForDialog("An account with this email already exists");
        assertTrue(profile.findViewById(R.id.edt_email).isEnabled());
        // The refusal saved nothing, so the backend still holds the old name.
        assertEquals("Ana Lopez", backend.userByEmail("ana@mail.example").name);
    }
}
