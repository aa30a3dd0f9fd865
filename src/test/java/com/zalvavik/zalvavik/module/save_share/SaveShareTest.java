/*
 * Exercises the save-and-share screen opened on a PNG in the cache, passed through the image path
 * extra the way the editors pass it. A single test walks the screen in order. It saves to the
 * gallery once the storage permission is granted. It then tries each of the four share buttons,
 * first with its target app missing and then with it installed, and finally starts over at the
 * home screen. install fills the shadow package manager so the screen can find a target app.
 */
package com.zalvavik.zalvavik.module.save_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.home.activity.HomeActivity;
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity;
import com.zalvavik.zalvavik.utils.AppConstant;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The save and share screen, opened with the watermarked image as the editors open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest extends AppHost {
    /**
     * Shorthand for the Kotlin companion that holds the target package names.
     */
    private static final AppConstant.PACKAGE_NAME.Companion APPS = AppConstant.PACKAGE_NAME.Companion;
    /**
     * Each row pairs the app name shown in the missing-app message with its package. Row i belongs
     * to BUTTONS[i], so both arrays must keep the same order and length.
     */
    private static final String[][] TARGETS = {{"Instagram", APPS.getINSTAGRAM()}, {"Facebook", APPS.getFB()},
        {"Pinterest", APPS.getPINTEREST()}, {"Twitter", APPS.getTWITTER()}};
    private static final int[] BUTTONS = {R.id.rl_instagram, R.id.rl_fb, R.id.rl_pinterest, R.id.rl_twitter};

    /**
     * Registers pkg as an installed package with a main activity that answers ACTION_MAIN in
     * CATEGORY_LAUNCHER, so a lookup of the package and a lookup of its launch intent both find
     * it.
     */
    private void install(String pkg) {
        ShadowPackageManager manager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        manager.installPackage(info);
        // Only the package of this component and its launcher filter are looked up, so the ".Main"
        // class name need not exist.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        manager.addActivityIfNotPresent(main);
        manager.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void savesToTheDeviceSharesToInstalledAppsAndStartsNew() throws Exception {
        // The 300x200 bitmap gives a width of 300, which is checked again on the saved copy.
        File image = new File(app.getCacheDir(), "screenshot.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 90, 40));
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SaveShareActivity share = start(SaveShareActivity.class,
                new Intent().putExtra(AppConstant.INTENT_EXTRAS.Companion.getIMAGE_PATH(), image.getPath()));
        ShadowContentResolver gallery = shadowOf(app.getContentResolver());

        // Saving waits for the storage permission, and goes on once it is granted.
        click(share, R.id.rl_camera_roll);
        // Before the grant, nothing is inserted into the gallery. The tap has only requested
        // WRITE_EXTERNAL_STORAGE, as the first requested permission.
        assertEquals(0, gallery.getInsertStatements().size());
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand. Its grant code 0 equals PackageManager.PERMISSION_GRANTED.
        share.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        // Anything started while saving is cleared, so getNextStartedActivity in the share loop
        // sees only share intents.
        shadowOf(share).clearNextStartedActivities();
        // Saving must leave exactly one file under files/images that still decodes at width 300,
        // plus one insert into the external images table.
        File[] kept = new File(app.getFilesDir(), "images").listFiles();
        assertEquals(1, kept.length);
        assertEquals(300, BitmapFactory.decodeFile(kept[0].getPath()).getWidth());
        assertEquals(1, gallery.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());

        // For each target: with the app missing, the dialog text is built from three strings with
        // the app name twice, and nothing starts. Once installed, the same button sends
        // ACTION_SEND restricted to that package, typed image/png, with a stream under the
        // external images content URI.
        for (int i = 0; i < TARGETS.length; i++) {
            String name = TARGETS[i][0];
            click(share, BUTTONS[i]);
            assertEquals(app.getString(R.string.to_be_able) + " " + name + ", "
                    + app.getString(R.string.you_need_to_install) + " " + name + " "
                    + app.getString(R.string.login_with_your_account), dialogMessage());
            assertNull(shadowOf(share).getNextStartedActivity());
            // The missing-app dialog is dismissed before installing, so the next tap is checked
            // with only the share intent pending.
            ShadowDialog.getLatestDialog().dismiss();

            install(TARGETS[i][1]);
            click(share, BUTTONS[i]);
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(TARGETS[i][1], sent.getPackage());
            assertEquals("image/png", sent.getType());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertNotNull(stream);
            assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        }

        // New asks for confirmation first. Confirming starts home with exactly NEW_TASK and
        // CLEAR_TASK and no other flags, which empties the task's back stack.
        click(share, R.id.tv_new);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_watermark_warning), dialogMessage());
        confirm.findViewById(R.id.tv_ok).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
