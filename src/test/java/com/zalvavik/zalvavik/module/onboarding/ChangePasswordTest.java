/*
 * Checks the profile's change-password link, which opens the reset screen titled "Change
 * Password". That screen validates the inputs in order through dialogs, then updates the logged-in
 * user's password on the backend. The fixed screen size gives the in-window checks for the
 * password field and submit button a known window.
 */
package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.ProfileActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChangePasswordTest extends AppHost {

    @Test
    public void theProfileChangesTheLoggedInUsersPasswordAfterItsChecks() throws Exception {
        loggedIn("ana@mail.example", 1);
        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.tv_change_password);
        ResetPasswordActivity change = (ResetPasswordActivity) next(profile);
        assertEquals("Change Password", ((TextView) change.findViewById(R.id.tv_reset_pass_top)).getText().toString());
        assertInWindow(change, R.id.edt_pass);
        assertInWindow(change, R.id.tv_submit);
        // Each row holds new password, confirmation and expected message. Input is trimmed, so a
        // blank new password counts as empty and " abc12 " counts as five characters.
        String[][] steps = {
            {" ", "", "Please enter your password."},
            {" abc12 ", "", "The password must have at least 6 characters."},
            {"newpass1", "newpass2", "The passwords do not match."},
        };
        for (String[] step : steps) {
            type(change, R.id.edt_new_pass, step[0]);
            type(change, R.id.edt_pass, step[1]);
            click(change, R.id.tv_submit);
            assertEquals(step[2], dialogMessage());
        }
        // The new-password field still holds "newpass1" from the last step. The trailing space on
        // the confirmation is trimmed, so the two match.
        type(change, R.id.edt_pass, "newpass1 ");
        click(change, R.id.tv_submit);
        waitForDialog("Your password has been changed.");
        assertTrue(backend.userByEmail("ana@mail.example").passwordIs("newpass1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Success only closes the screen and starts no next activity, unlike the reset flow, which
        // goes on to login.
        assertTrue(change.isFinishing());
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}
