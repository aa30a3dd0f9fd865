/*
 * Checks Home's camera-roll option. Once storage permission is granted, a picked image of 1024
 * bytes opens the design screen with a file of exactly that size. A 1023-byte image opens nothing.
 * A camera capture written to the app's output URI arrives with its 3000 bytes. designPath takes
 * the next started intent, checks it targets the design screen and returns its image path.
 */
package com.zalvavik.zalvavik.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import com.app.R;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity;
import com.zalvavik.zalvavik.utils.AppConstant;
import java.io.File;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraRollTest extends HomeHost {

    /** The camera roll and its 1 KB rule: a picked or captured image of 1024 bytes or more opens the crop screen with its file. */
    @Test
    public void aPickedOrCapturedImageOfOneKilobyteOrMoreOpensTheCropScreen() throws Exception {
        loggedIn("ana@mail.example", 1);
        HomeActivity home = home();
        // Choice 1 leads to the gallery and choice 0, further down, to the camera capture intent.
        choose(home, R.id.ll_camera_roll, 1);
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Request code 3 is the one the storage request used, and it is passed back by hand below.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        // This drops the permission screen's intent from the queue, so the later opened check sees
        // the design screen and not this one.
        shadowOf(home).getNextStartedActivity();   // the system's permission screen
        shadowOf(home.getApplication()).grantPermissions(storage);
        // Robolectric does not answer a permission request by itself, so the permission is granted
        // and the result delivered here.
        home.onRequestPermissionsResult(3, new String[] {storage}, new int[] {PackageManager.PERMISSION_GRANTED});
        pick(home, 1024);
        assertEquals(1024, new File(designPath(home)).length());

        choose(home, R.id.ll_camera_roll, 1);
        // 1023 bytes is one below the limit, so nothing is started.
        pick(home, 1023);
        assertNull("under 1 KB", shadowOf(home).getNextStartedActivity());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission is granted beforehand, so the camera intent is started without a
        // request in between.
        choose(home, R.id.ll_camera_roll, 0);
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writing into the EXTRA_OUTPUT URI does what the camera app would; the result below
        // carries no data, so the app must read the photo from its own URI.
        try (OutputStream photo = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[3000]);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(3000, new File(designPath(home)).length());
    }

    private static String designPath(HomeActivity home) {
        return opened(home, DesignActivity.class).getStringExtra(AppConstant.INTENT_EXTRAS.Companion.getIMAGE_PATH());
    }
}
