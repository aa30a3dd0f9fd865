package com.zalvavik.zalvavik.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.app.BuildConfig;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.api.ServerSpy;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.utils.AppConstant;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** What the home-module tests share: a phone-sized screen, lists as laid out, the network switch, own catalogues. */
@Config(qualifiers = "w360dp-h640dp")
abstract class HomeHost extends AppHost {
    static final String CATEGORY_ID = AppConstant.INTENT_EXTRAS.Companion.getCATEGORY_ID();
    static final String CATEGORY_NAME = AppConstant.INTENT_EXTRAS.Companion.getCATEGORY_NAME();
    static final String ACCESS_TO = AppConstant.INTENT_EXTRAS.Companion.getACCESS_TO();
    static final String IMAGE_URL = AppConstant.INTENT_EXTRAS.Companion.getIMAGE_URL();

    private NetworkInfo network;

    /** Home as a logged-in user reaches it, once its category grid has arrived. */
    protected HomeActivity home() {
        return home(start(HomeActivity.class));
    }

    private static HomeActivity home(HomeActivity home) {
        waitFor("the home grid", () -> count(home, R.id.rv_photo_library) > 0);
        return home;
    }

    /**
     * Home, where the tab is tapped; the system closes the screen while the tab's request is out,
     * and the answer (data with no fields) comes after: it must find no screen and be dropped.
     */
    protected void closedWhileTheTabLoads(int tab) throws Exception {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = home(screen.get());
        settle();
        try (ServerSpy spy = new ServerSpy(backend, 200, "{\"data\":{}}")) {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container_home);
            home.findViewById(tab).performClick();
            // The main thread runs only up to the tab's start, which sends the request.
            while (home.getSupportFragmentManager().findFragmentById(R.id.container_home) == shown) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            screen.pause().stop().destroy();
            // OkHttp names a call's thread after its URL until the answer is posted to the main thread.
            waitFor("the answer", () -> spy.calls.stream().anyMatch(call -> call.containsKey("Authorization"))
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
            idle();
        }
    }

    protected static int count(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at pos, scrolled into view as a user would. */
    protected static View row(Activity screen, int listId, int pos) {
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(pos);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, holder);
        return holder.itemView;
    }

    protected static void tap(Activity screen, int listId, int pos, int viewId) {
        row(screen, listId, pos).findViewById(viewId).performClick();
        idle();
    }

    /** Runs the main thread until no request is in flight: its spinner has stayed away for a while. */
    protected static void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 10; Thread.sleep(20)) {
            idle();
            Dialog spinner = ShadowDialog.getLatestDialog();
            quiet = spinner != null && spinner.isShowing() ? 0 : quiet + 1;
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The screen this one opened last, checked to be of that type. */
    protected static Intent opened(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Answers the gallery the screen opened with an image of size bytes. */
    protected void pick(Activity screen, int size) {
        Uri image = Uri.parse("content://media/external/images/media/" + size);
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[size]));
        answerGallery(screen, image);
    }

    protected void offline(boolean off) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    /** Restarts the backend with its own catalogue of n free categories, named "Category 1".. (before any account). */
    protected void catalogue(int n) throws Exception {
        StringBuilder json = new StringBuilder("{\"companies\":[],\"newRelease\":\"0\",\"categories\":[");
        for (int i = 1; i <= n; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"Category ").append(i)
                    .append("\",\"image\":\"c.png\",\"accessTo\":1,\"images\":[]}");
        }
        File dir = Files.createTempDirectory("catalogue").toFile();
        File file = new File(dir, "catalogue.json");
        dir.deleteOnExit();
        file.deleteOnExit();
        Files.write(file.toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        backend.stop();
        System.setProperty("backend.data", dir.getPath());
        try {
            backend = new BackendServer(URI.create(BuildConfig.BASE_URL).getPort());
            backend.start();
        } finally {
            System.clearProperty("backend.data");
        }
    }
}
