/*
 * Walks the forgot-password flow end to end against the test backend. A code is requested for an
 * email, the code the backend recorded is entered, a new password is set on the reset screen, and
 * login works with it. The codeScreen helper takes a login screen to the code screen. Because the
 * request is asynchronous, it waits both for the backend to record a code and for the next
 * activity to start. The second test covers the email and code checks, including an unknown email
 * and a wrong code.
 */
package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.LoginActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.OtpVerificationActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ForgotPasswordTest extends AppHost {

    private static final String EMAIL = "ana@mail.example";

    private static void logIn(LoginActivity login, String password) {
        type(login, R.id.edt_email, EMAIL);
        type(login, R.id.edt_pass, password);
        click(login, R.id.tv_login);
    }

    /** From the login screen to the code screen, the code mailed for EMAIL. */
    private OtpVerificationActivity codeScreen(LoginActivity login) {
        click(login, R.id.tv_forgot_pass);
        Activity forgot = next(login);
        // Spaces around the email are trimmed before the request, so the code is still recorded
        // under EMAIL.
        type(forgot, R.id.edt_email, " " + EMAIL + " ");
        click(forgot, R.id.tv_submit);
        waitFor("code sent", () -> backend.lastOtp(EMAIL) != null);
        waitFor("code screen", () -> shadowOf(forgot).peekNextStartedActivity() != null);
        return (OtpVerificationActivity) next(forgot);
    }

    @Test
    public void theMailedCodeLetsANewPasswordReplaceTheOld() throws Exception {
        // The account is created directly through the API, so the flow starts from an existing
        // user with a known old password.
        call("user/signup", null, Map.of("name", "Ana", "email", EMAIL, "password", "oldpass1"));
        LoginActivity login = start(LoginActivity.class);
        OtpVerificationActivity otp = codeScreen(login);
        assertEquals("Enter the code we sent to " + EMAIL, ((TextView) otp.findViewById(R.id.tv_otp_msg)).getText().toString());
        // The code is read from the backend, so no mail delivery is needed.
        type(otp, R.id.edt_otp, backend.lastOtp(EMAIL));
        click(otp, R.id.tv_submit);
        waitFor("reset screen", otp::isFinishing);

        ResetPasswordActivity reset = (ResetPasswordActivity) next(otp);
        assertEquals("Reset Password", ((TextView) reset.findViewById(R.id.tv_reset_pass_top)).getText().toString());
        assertInWindow(reset, R.id.edt_pass);
        assertInWindow(reset, R.id.tv_submit);
        type(reset, R.id.edt_new_pass, "newpass1");
        type(reset, R.id.edt_pass, "newpass1");
        click(reset, R.id.tv_submit);
        waitForDialog("Password reset successfully");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(reset.isFinishing());

        // Confirming the reset dialog opens login, where the old password must now fail and the
        // new one must reach home.
        LoginActivity again = (LoginActivity) next(reset);
        logIn(again, "oldpass1");
        waitForDialog("Invalid email or password");
        logIn(again, "newpass1");
        waitFor("home", again::isFinishing);
        assertTrue(next(again) instanceof HomeActivity);
    }

    @Test
    public void emailAndCodeAreChecked() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forgot_pass);
        Activity forgot = next(login);
        // An empty field is caught on the screen before any request is sent.
        click(forgot, R.id.tv_submit);
        assertEquals("Please enter your email address.", dialogMessage());
        type(forgot, R.id.edt_email, EMAIL);
        click(forgot, R.id.tv_submit);
        // No account exists yet, so the backend refuses this email; the same email works later,
        // once signed up.
        waitForDialog("No account with this email");

        call("user/signup", null, Map.of("name", "Ana", "email", EMAIL, "password", "oldpass1"));
        OtpVerificationActivity otp = codeScreen(login);
        click(otp, R.id.tv_submit);
        assertEquals("Please enter the code.", dialogMessage());
        String right = backend.lastOtp(EMAIL);
        // Choosing between two fixed codes guarantees the typed code differs from the real one,
        // whatever it is.
        type(otp, R.id.edt_otp, right.equals("000000") ? "111111" : "000000");
        click(otp, R.id.tv_submit);
        waitForDialog("Invalid or expired code");
        // A wrong code keeps the screen open for another try.
        assertFalse(otp.isFinishing());
    }
}
