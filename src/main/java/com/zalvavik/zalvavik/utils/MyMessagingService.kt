/*
 * Receives Firebase Cloud Messaging callbacks: new registration tokens are saved through
 * PreferenceKeeper, and each incoming message becomes one system notification. The stored
 * subscription value decides what a tap opens: HomeActivity, or CategoryImagesActivity preloaded
 * with the message's newReleaseId. On Android O and later the notification channel is created
 * before posting.
 */
package com.zalvavik.zalvavik.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.app.R
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyMessagingService: FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Empty tokens are skipped, so a stored token is never overwritten with an empty one.
        if (!TextUtils.isEmpty(token)) {
            PreferenceKeeper.getInstance()?.setDeviceToken(token)
        }

    }

    /**
     * Reset on every message, so an id never carries over from an earlier one.
     */
    private var catId: String = ""

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        sendNotification(remoteMessage)
    }

    private lateinit var intent: Intent
    private fun sendNotification(remoteMessage: RemoteMessage?) {

        // Messages without a non-empty newReleaseId open the category screen with an empty id.
        if(remoteMessage != null && remoteMessage.data != null &&
            !TextUtils.isEmpty(remoteMessage.data["newReleaseId"])) {
            catId = remoteMessage.data["newReleaseId"].toString()
        } else {
            catId = ""
        }

        // A null instance or null prefs compare unequal to 1 and go to the category screen; with
        // no stored value, the getter's default of 1 sends the tap to HomeActivity.
        if(PreferenceKeeper.getInstance()?.getUserSubscription() == 1) {
            intent = Intent(this@MyMessagingService, HomeActivity::class.java)
        } else {
            intent = Intent(this@MyMessagingService, CategoryImagesActivity::class.java)
            intent.putExtra(AppConstant.INTENT_EXTRAS.CATEGORY_ID, catId)
            intent.putExtra(AppConstant.INTENT_EXTRAS.CATEGORY_NAME, getString(R.string.new_releases))

        }
        // Request code 0 is reused and FLAG_CANCEL_CURRENT cancels the previous PendingIntent, so
        // a tap always carries the latest message's extras.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this, "FlavorChannel")
            .setContentTitle(getString(R.string.app_name))
            .setContentText(remoteMessage?.notification?.body)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.app_logo)
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.app_logo)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationChannel = NotificationChannel("FlavorChannel",
                getString(R.string.app_name) , NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.canShowBadge()
            notificationChannel.setShowBadge(true)
            notificationChannel.enableVibration(true)
            notificationBuilder.setChannelId("FlavorChannel")
            notificationBuilder.setNumber(1)
            // setDefaults replaces rather than adds, so on these versions the earlier
            // DEFAULT_VIBRATE is dropped and vibration comes from the channel.
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND)
            notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)

            // Creating a channel whose id already exists does not recreate it, so calling this per
            // message keeps the first channel's importance.
            notificationManager.createNotificationChannel(notificationChannel)

        }
        // The fixed id 1 makes each new notification replace the one before it instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build())
    }
}
