package com.zalvavik.zalvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.app.BuildConfig;
import com.app.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvavik.zalvavik.utils.PreferenceKeeper;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/**
 * What the tests share: the app in its host (Robolectric runs the manifest's BaseApplication before
 * each test), the backend stand-in on the port of the app's base URL, and the moves of a user.
 */
public abstract class AppHost {
    protected BackendServer backend;
    protected Context app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A real install is signed, and each test is a new process: PreferenceKeeper's singleton
        // must not carry the previous test's preferences.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        Field keeper = PreferenceKeeper.class.getDeclaredField("keeper");
        keeper.setAccessible(true);
        keeper.set(null, null);
        BillingClient.Testing.reset();
        backend = new BackendServer(URI.create(BuildConfig.BASE_URL).getPort());
        backend.start();
    }

    @After
    public void stopHost() {
        backend.stop();
    }

    protected static PreferenceKeeper prefs() {
        return PreferenceKeeper.Companion.getInstance();
    }

    /** Starts a screen as the app starts it, with the intent given. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the screen that this one opened last, as the system would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds; requests finish on background threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    /** Taps viewId and picks this item (0 camera, 1 gallery) in the app's camera/gallery dialog. */
    protected static void choose(Activity screen, int viewId, int item) {
        click(screen, viewId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Answers the gallery the screen opened with this image. */
    protected static void answerGallery(Activity screen, Uri image) {
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }

    /** Checks that the view lies wholly inside the screen's window, where a user can reach it. */
    protected static void assertInWindow(Activity screen, int id) {
        View view = screen.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int bottom = at[1] + view.getHeight();
        assertTrue("view " + id + " ends at y=" + bottom + ", outside the window",
                view.getHeight() > 0 && bottom <= screen.getWindow().getDecorView().getHeight());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the last dialog showing now (the app's inflater_dialog or an AlertDialog), or null. */
    protected static String dialogMessage() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            TextView message = dialog.findViewById(R.id.tv_message);
            if (message == null) message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null) return message.getText().toString();
        }
        return null;
    }

    /** Waits for a dialog whose message is this. */
    protected static void waitForDialog(String message) {
        waitFor("dialog \"" + message + "\"", () -> message.equals(dialogMessage()));
    }

    /** Calls the backend stand-in directly, as another device would; returns the answer's data. */
    protected JsonObject call(String path, String token, Map<String, String> form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        form.forEach(body::add);
        Request.Builder request = new Request.Builder().url(BuildConfig.BASE_URL + path).post(body.build());
        if (token != null) request.header("Authorization", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (!response.isSuccessful()) throw new AssertionError(path + ": " + answer);
            return answer.getAsJsonObject("data");
        }
    }

    /** Creates an account on the backend and stores its session as a log-in would; plan 2 buys pro. */
    protected JsonObject loggedIn(String email, int plan) throws Exception {
        JsonObject user = call("user/signup", null, Map.of("name", "Ana Lopez", "email", email,
                "password", "secret1", "companyId", "1", "farmasiCode", "FC1"));
        String token = user.get("token").getAsString();
        if (plan == 2) call("user/subscription", token, Map.of("purchaseToken", "tok-" + email, "purchaseTime", "1000"));
        prefs().setIsLoggedIn(true);
        prefs().setUserAccessToken(token);
        prefs().setUserName(user.get("name").getAsString());
        prefs().setUserEmail(email);
        prefs().setUserId(user.get("id").getAsString());
        prefs().setUserSubscription(plan);
        return user;
    }
}
