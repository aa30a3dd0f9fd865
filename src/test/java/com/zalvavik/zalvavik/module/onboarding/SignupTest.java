/*
 * Tests the signup form: choosing a company through the search screen, the order of field checks,
 * and an optional gallery photo. It also checks that the account is created on the backend with a
 * logged-in session before the subscription screen opens. pickCompany bridges the two activities
 * by hand. It keeps the start-for-result request, drives the search screen, and feeds its result
 * code and intent back to the form, because Robolectric does not deliver results between
 * activities on its own. fill only types into the four text fields and leaves the company and the
 * guidelines box to the caller.
 */
package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.onboarding.activity.SearchCompanyActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.SignupActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppHost {

    /** Opens the company search from the form, filters it and taps the only match; the result comes back to the form. */
    private static void pickCompany(SignupActivity signup, String filter) {
        click(signup, R.id.view_company_name);
        // Peeking leaves the intent queued for next() while keeping the request that receiveResult
        // needs later.
        Intent request = shadowOf(signup).peekNextStartedActivityForResult().intent;
        SearchCompanyActivity search = (SearchCompanyActivity) next(signup);
        RecyclerView list = search.findViewById(R.id.rv_company);
        waitFor("companies", () -> list.getAdapter() != null);
        type(search, R.id.edt_company, filter);
        // Measuring and laying out the list at a fixed 1000 by 2000 pixels makes RecyclerView
        // create child views for the filtered rows. Without a layout pass getChildCount would
        // report none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // The filter must leave exactly one company, so the tap cannot land on the wrong row.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.rl_main).performClick();
        assertTrue(search.isFinishing());
        shadowOf(signup).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static void fill(SignupActivity signup, String name, String code, String email, String password) {
        type(signup, R.id.edt_name, name);
        type(signup, R.id.edt_farmasi_code, code);
        type(signup, R.id.edt_email, email);
        type(signup, R.id.edt_pass, password);
    }

    @Test
    public void signupWithAPhotoCreatesTheAccountAndOpensTheSubscriptionAfterSignup() throws Exception {
        SignupActivity signup = start(SignupActivity.class);
        // Granting read access to storage lets the gallery choice go ahead.
        shadowOf(signup.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(signup, R.id.iv_edit, 1);   // gallery
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // The content resolver serves this 2048-byte buffer for the photo URI, so the form can
        // read the picked image as bytes.
        byte[] png = new byte[2048];
        System.arraycopy(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, 0, png, 0, 4);
        shadowOf(signup.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
        answerGallery(signup, photo);

        // The filter ignores case, so "BLUE" finds the company whose name is checked next.
        pickCompany(signup, "BLUE");
        assertEquals("Bluebell Beauty", ((android.widget.TextView) signup.findViewById(R.id.edt_company)).getText().toString());
        fill(signup, "Ana Lopez", "FC9", "ana@mail.example", "secret1");
        click(signup, R.id.cb_guidelines);
        click(signup, R.id.tv_signup);
        waitFor("signup", signup::isFinishing);

        Intent subscription = shadowOf(signup).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        // The extra tells the subscription screen that it was opened from signup.
        assertEquals("signup", subscription.getStringExtra("from_where"));
        // The picked company arrives as id 2 and a profile photo is stored, so both the form
        // result and the image reached the backend.
        assertEquals("2", backend.userByEmail("ana@mail.example").companyId);
        assertEquals("FC9", backend.userByEmail("ana@mail.example").farmasiCode);
        assertNotNull(backend.userByEmail("ana@mail.example").profilePic);
        assertTrue(prefs().isLoggedIn());
        assertEquals(backend.userByEmail("ana@mail.example").id, prefs().getUserId());
    }

    @Test
    public void checksRunInOrderThenTheAccountIsCreatedWithoutAPhoto() {
        SignupActivity signup = start(SignupActivity.class);
        // Each row holds name, member code, email, password and the expected message. Row 0 runs
        // before any company is picked. The company is picked once, just before row 1, so each
        // later row trips the next check in order.
        String[][] steps = {
            {"", "", "", "", "Please select your company."},
            {"", "", "", "", "Please enter your name."},
            {"Ana", "", "", "", "Please enter your member code."},
            {"Ana", "FC1", "", "", "Please enter your email address."},
            {"Ana", "FC1", "ana@mail", "", "Please enter a valid email address."},
            {"Ana", "FC1", "ana@mail.example", "  ", "Please enter your password."},
            {"Ana", "FC1", "ana@mail.example", " abc12 ", "The password must have at least 6 characters."},
            {"Ana", "FC1", "ana@mail.example", "secret1", "Please accept the guidelines to continue."},
        };
        for (int i = 0; i < steps.length; i++) {
            // The company is picked only once and stays selected for all later rows.
            if (i == 1) pickCompany(signup, "north");
            fill(signup, steps[i][0], steps[i][1], steps[i][2], steps[i][3]);
            click(signup, R.id.tv_signup);
            assertEquals(steps[i][4], dialogMessage());
        }
        // No attempt passed its checks, so no account was created.
        assertNull(backend.userByEmail("ana@mail.example"));
        click(signup, R.id.cb_guidelines);
        click(signup, R.id.tv_signup);
        waitFor("signup", signup::isFinishing);
        // The "north" company is id 3, and since no photo was chosen, none is stored.
        assertEquals("3", backend.userByEmail("ana@mail.example").companyId);
        assertNull(backend.userByEmail("ana@mail.example").profilePic);
    }

    @Test
    public void aCompanyPickedBeforeTheScreenIsRecreatedIsStillSent() {
        ActivityController<SignupActivity> form = Robolectric.buildActivity(SignupActivity.class,
                new Intent(app, SignupActivity.class)).setup();
        pickCompany(form.get(), "north");
        // recreate() destroys and rebuilds the activity as a rotation would. The company picked
        // earlier must still be sent as id 3 afterwards.
        SignupActivity signup = form.recreate().get();   // rotation
        fill(signup, "Ana", "FC1", "ana@mail.example", "secret1");
        click(signup, R.id.cb_guidelines);
        click(signup, R.id.tv_signup);
        waitFor("signup", signup::isFinishing);
        assertEquals("3", backend.userByEmail("ana@mail.example").companyId);
    }
}
