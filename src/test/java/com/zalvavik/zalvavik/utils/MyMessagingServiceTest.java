/*
 * Robolectric tests of a push service: a new token must land in the preferences, and a received
 * message must post a notification whose tap intent depends on the subscription plan stored
 * beforehand.
 */
package com.zalvavik.zalvavik.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push service keeps a new token and turns a message into a notification that opens the right screen. */
@RunWith(RobolectricTestRunner.class)
public class MyMessagingServiceTest extends AppHost {

    @Test
    public void aNewTokenIsStored() {
        // setupService builds the service and runs its onCreate, so onNewToken runs on a service
        // that is already created.
        Robolectric.setupService(MyMessagingService.class).onNewToken("push-token-2");
        assertEquals("push-token-2", prefs().getDeviceToken());
    }

    @Test
    public void aMessageTapOpensHomeForAFreeUserAndTheNewReleaseOtherwise() {
        MyMessagingService service = Robolectric.setupService(MyMessagingService.class);
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.example").addData("newReleaseId", "5").build();
        // With plan 1 the tap leads to HomeActivity; with plan 2 it leads to
        // CategoryImagesActivity.
        prefs().setUserSubscription(1);
        service.onMessageReceived(message);
        assertEquals(HomeActivity.class.getName(), tap().getComponent().getClassName());

        prefs().setUserSubscription(2);
        // The second message is expected to replace the first notification under the same id.
        service.onMessageReceived(message);
        Intent tap = tap();
        assertEquals(CategoryImagesActivity.class.getName(), tap.getComponent().getClassName());
        // The category id comes from the message's newReleaseId data, so "5" here.
        assertEquals("5", tap.getStringExtra(AppConstant.INTENT_EXTRAS.Companion.getCATEGORY_ID()));
        assertEquals("New Releases", tap.getStringExtra(AppConstant.INTENT_EXTRAS.Companion.getCATEGORY_NAME()));
    }

    /** What a tap on the notification shown now opens. */
    private Intent tap() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Reads notification id 1 from the shadowed NotificationManager, then the intent saved in
        // its content PendingIntent.
        return shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
    }
}
