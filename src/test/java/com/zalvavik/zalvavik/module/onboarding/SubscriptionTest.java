/*
 * Drives the subscription screen under Robolectric against the test backend and the billing test
 * hooks, and checks that each chosen plan reaches both the stored preference and the backend user.
 * Every test logs in on plan 1 first. It then opens the screen either the way signup does or
 * through the profile's manage button, taps plan buttons and waits for the home screen to be
 * started. Purchases are staged with BillingClient.Testing before a Pro tap. With nothing staged,
 * the Pro tap must leave the plan, the preference and the started activities as they were.
 */
package com.zalvavik.zalvavik.module.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.home.activity.ProfileActivity;
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends AppHost {

    /**
     * Every staged purchase and owned item is registered under SKU, so the Pro flow only finds
     * them if it asks the store for this same product id.
     */
    private static final String EMAIL = "ana@mail.example", SKU = "farmasiphotoapp1";

    /** The screen as the signup opens it. */
    private SubscriptionActivity afterSignup() {
        // The "from_where" extra set to "signup" selects the signup path. After it, the tests
        // expect HomeActivity to be started once a plan is settled.
        return start(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class).putExtra("from_where", "signup"));
    }

    /**
     * The view is cast to TextView, so an id belonging to another kind of view would throw
     * ClassCastException.
     */
    private static String text(SubscriptionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForHome(SubscriptionActivity screen) {
        // peekNextStartedActivity only looks at the recorded start, while getNextStartedActivity
        // removes it, so each waitForHome uses up that start.
        waitFor("home", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeAfterSignupSetsPlanOneAndOpensHome() throws Exception {
        loggedIn(EMAIL, 1);
        prefs().setUserSubscription(2);   // whatever was stored before: Free sets 1
        SubscriptionActivity screen = afterSignup();
        // The price line must contain 4.99 or 4,99 and end in "per month", which accepts either
        // decimal separator. The actual text is the failure message.
        assertTrue(text(screen, R.id.tv_tax), text(screen, R.id.tv_tax).matches(".*4[.,]99.* per month"));
        click(screen, R.id.tv_free_subscribe);
        waitForHome(screen);
        assertEquals(Integer.valueOf(1), prefs().getUserSubscription());
        assertEquals(1, backend.userByEmail(EMAIL).plan);
    }

    @Test
    public void proStaysUnpaidUntilTheStoreAnswersAPurchaseThenIsAcknowledgedAndSet() throws Exception {
        loggedIn(EMAIL, 1);
        SubscriptionActivity screen = afterSignup();
        click(screen, R.id.tv_pro_subscribe);
        // With no purchase staged, the first Pro tap must start nothing and leave plan 1 both on
        // the backend and in the preference.
        idle();
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals(1, backend.userByEmail(EMAIL).plan);
        assertEquals(Integer.valueOf(1), prefs().getUserSubscription());

        // before is also passed as the staged purchase time. The backend value is accepted
        // anywhere between before and the moment of the check, so either that staged time or a
        // later server time passes.
        long before = System.currentTimeMillis();
        BillingClient.Testing.setNextPurchase(SKU, "gpa-token-1", before);
        click(screen, R.id.tv_pro_subscribe);
        waitForHome(screen);
        // One staged purchase must end with four effects: acknowledged in the store, plan 2 on the
        // backend, its token stored, and 2 in the preference.
        assertTrue(BillingClient.Testing.isAcknowledged("gpa-token-1"));
        assertEquals(2, backend.userByEmail(EMAIL).plan);
        assertEquals("gpa-token-1", backend.userByEmail(EMAIL).purchaseToken);
        long time = backend.userByEmail(EMAIL).purchaseTime;
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals(Integer.valueOf(2), prefs().getUserSubscription());
    }

    @Test
    public void anAlreadyOwnedProIsRestored() throws Exception {
        loggedIn(EMAIL, 1);
        // The owned item is staged before the screen opens. The Pro tap therefore offers a restore
        // dialog instead of a purchase, and restoring must copy the old token and exactly the time
        // 1234.
        BillingClient.Testing.setOwned(SKU, "gpa-old", 1234L);
        SubscriptionActivity screen = afterSignup();
        click(screen, R.id.tv_pro_subscribe);
        waitForDialog("You already own the Pro subscription. Do you want to restore it?");
        TextView restore = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok);
        assertEquals("Restore", restore.getText().toString());
        restore.performClick();
        waitForHome(screen);
        assertEquals("gpa-old", backend.userByEmail(EMAIL).purchaseToken);
        assertEquals(Long.valueOf(1234L), backend.userByEmail(EMAIL).purchaseTime);
        assertEquals(Integer.valueOf(2), prefs().getUserSubscription());
    }

    @Test
    public void fromTheProfileTheCurrentPlanReadsSubscribedAndProCannotStepDown() throws Exception {
        loggedIn(EMAIL, 1);
        // With plan 1 stored, the screen opened from the profile marks Free as Subscribed and
        // leaves Pro unmarked.
        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.tv_manage_subscription);
        SubscriptionActivity screen = (SubscriptionActivity) next(profile);
        assertEquals("Subscribed", text(screen, R.id.tv_free_subscribe));
        assertFalse("Subscribed".equals(text(screen, R.id.tv_pro_subscribe)));

        // Only the preference changes here while the backend user stays on plan 1, yet the
        // reopened screen marks Pro, so the labels follow the preference.
        prefs().setUserSubscription(2);
        click(profile, R.id.tv_manage_subscription);
        screen = (SubscriptionActivity) next(profile);
        assertEquals("Subscribed", text(screen, R.id.tv_pro_subscribe));
        assertFalse("Subscribed".equals(text(screen, R.id.tv_free_subscribe)));
        // A Pro user tapping Free gets a dialog pointing to the store instead of a plan change.
        click(screen, R.id.tv_free_subscribe);
        assertEquals("You are on the Pro plan. To move to the Free plan, cancel your subscription in the store.", dialogMessage());
        // For a user already on Pro, a staged purchase is neither acknowledged nor followed by an
        // activity start.
        BillingClient.Testing.setNextPurchase(SKU, "gpa-token-2", 1L);
        click(screen, R.id.tv_pro_subscribe);
        idle();
        assertFalse(BillingClient.Testing.isAcknowledged("gpa-token-2"));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
