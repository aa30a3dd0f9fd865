/*
 * Launches the app as the launcher would, follows each screen it starts until none is pending,
 * then prints the final screen's class, every visible non-empty text and the path of a PNG of it.
 * The main looper is advanced two seconds of its clock first, so posts delayed that long, such as
 * a splash timer, have run before the following starts. The screenshot comes from measuring,
 * laying out and drawing the decor view at the display's pixel size. At xhdpi, twice the dp scale,
 * the 360 by 640 dp qualifier gives a 720 by 1280 bitmap.
 */
package com.zalvavik.zalvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): with the backend stand-in of AppHost running, starts the app in its
 * host here, Robolectric, from its own manifest (BaseApplication, then the launcher activity), lets
 * the splash pass and reports the screen it reaches: its name, its visible texts and a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // so one must be declared. The intent names the class only as a string, so it is loaded by
        // reflection and narrowed to Activity.
        Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // Robolectric's main looper is paused, so idleFor moves its clock and runs whatever falls
        // due in those two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // peekNextStartedActivity leaves the intent queued, and each turn hands over to the screen
        // it started. A splash that opens login therefore ends the loop on login, unless login
        // starts something itself.
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = next(screen);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY makes the root take the full display size whatever its layout asks for; without
        // measure and layout first, draw would paint a view of zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The directory comes from the screenshot.dir system property and defaults to "target".
        // The name comes from the screen's simple class name, so a later run reaching the same
        // screen overwrites the file.
        File file = new File(System.getProperty("screenshot.dir", "target"), "screen-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole, children included.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
