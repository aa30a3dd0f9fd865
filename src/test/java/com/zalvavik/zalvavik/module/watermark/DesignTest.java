/*
 * Tests the crop screen. It receives either an image URL to download or a local file path, shows
 * the image in a crop view, and on Next writes the crop to a file whose path it hands to
 * WatermarkFarmasiAppActivity. Preset buttons fix the aspect ratio, and a preset counts as
 * selected when its button background is black. Loads that fail close the screen: a missing
 * download, an answer that is no image, or an undecodable file.
 */
package com.zalvavik.zalvavik.module.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import com.app.BuildConfig;
import com.app.R;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity;
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkFarmasiAppActivity;
import com.zalvavik.zalvavik.utils.AppConstant;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The crop screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignTest extends AppHost {
    // The 16 presets and the crop ratio each sets (0 = free: the whole image).
    private static final int[][] PRESETS = {
        {R.id.ll_no_crop, 0, 0}, {R.id.ll_square, 1, 1}, {R.id.ll_9_16, 9, 16}, {R.id.ll_16_9, 16, 9},
        {R.id.ll_4_3, 4, 3}, {R.id.ll_3_4, 3, 4}, {R.id.ll_insta_story, 9, 16}, {R.id.ll_insta, 1, 1},
        {R.id.ll_fb, 0, 0}, {R.id.ll_fb_cover_photo, 16, 9}, {R.id.ll_fb_group_photo, 2, 1},
        {R.id.ll_fb_event_photo, 2, 1}, {R.id.ll_twitter_post, 0, 0}, {R.id.ll_twitter_header, 3, 1},
        {R.id.ll_pinterest, 2, 3}, {R.id.ll_youtube_cover, 6, 2}};

    private static Intent design(String key, String value) {
        return new Intent().putExtra(key, value);
    }

    /** The saved crop the editor was opened with. */
    private static Bitmap nextCrop(Activity design) {
        // Each call taps Next and uses up one started activity, which must be the farmasi editor.
        // It then decodes the file named in the image path extra and returns null if that file
        // does not decode.
        design.findViewById(R.id.tv_next).performClick();
        Intent editor = shadowOf(design).getNextStartedActivity();
        assertEquals(WatermarkFarmasiAppActivity.class.getName(), editor.getComponent().getClassName());
        return BitmapFactory.decodeFile(editor.getStringExtra(AppConstant.INTENT_EXTRAS.Companion.getIMAGE_PATH()));
    }

    private static boolean selected(Activity design, int id) {
        LinearLayout button = design.findViewById(id);
        // Selection is read only from a GradientDrawable background whose colour is exactly black.
        // Any other background type would throw ClassCastException.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor() == Color.BLACK;
    }

    @Test
    public void urlImageIsDownloadedAndNextOpensTheEditorWithTheCrop() {
        // The image URL comes from BASE_URL by replacing "/api/" with "/images/amber.png", so the
        // test backend serves the image from the same host.
        String url = BuildConfig.BASE_URL.replace("/api/", "/images/amber.png");
        DesignActivity design = start(DesignActivity.class,
                design(AppConstant.INTENT_EXTRAS.Companion.getIMAGE_URL(), url));
        // The download counts as done when iv_design is hidden. The crop view must be visible at
        // that point and no-crop already selected, so Next returns the full 400x300 image.
        waitFor("the download", () -> design.findViewById(R.id.iv_design).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, design.findViewById(R.id.crop_image_view).getVisibility());
        assertTrue(selected(design, R.id.ll_no_crop));
        Bitmap crop = nextCrop(design);
        assertEquals(400, crop.getWidth());
        assertEquals(300, crop.getHeight());
    }

    /** A download that fails (no such image) or is no image (a JSON answer) closes the screen. */
    @Test
    public void urlThatGivesNoImageClosesTheScreen() {
        String api = BuildConfig.BASE_URL;
        // Two URLs must each end with the screen finishing: an image the server lacks, and an API
        // endpoint whose answer is JSON.
        for (String url : new String[] {api.replace("/api/", "/images/none.png"), api + "company/list"}) {
            DesignActivity design = start(DesignActivity.class, design(AppConstant.INTENT_EXTRAS.Companion.getIMAGE_URL(), url));
            waitFor("the screen to close on " + url, design::isFinishing);
        }
    }

    @Test
    public void fileIsShownUncroppedAndEachPresetCropsToItsRatio() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.jpg");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not an image".getBytes());
        }
        String path = AppConstant.INTENT_EXTRAS.Companion.getIMAGE_PATH();
        // A file of plain text fails to decode at once, so the screen is already finishing right
        // after start and toasts please_try_again.
        DesignActivity broken = start(DesignActivity.class, design(path, junk.getPath()));
        assertTrue(broken.isFinishing());
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());

        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(500, 350, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DesignActivity design = start(DesignActivity.class, design(path, photo.getPath()));
        // Opened from a file, no preset is selected, unlike the URL case where no-crop starts
        // selected. Next still yields the whole 500x350 image with its colour intact at the
        // centre.
        for (int[] preset : PRESETS) assertFalse(selected(design, preset[0]));
        Bitmap whole = nextCrop(design);
        assertEquals(500, whole.getWidth());
        assertEquals(350, whole.getHeight());
        assertEquals(Color.rgb(30, 120, 200), whole.getPixel(250, 175));
        for (int[] preset : PRESETS) {
            click(design, preset[0]);
            // Exactly one preset is selected after each tap, and it is the one tapped.
            for (int[] other : PRESETS) assertEquals(other == preset, selected(design, other[0]));
            Bitmap crop = nextCrop(design);
            // The photo is 500x350; a ratio takes the largest centred window of that shape.
            float want = preset[1] == 0 ? 500 / 350f : preset[1] / (float) preset[2];
            // Worked cases on 500x350: 16:9 fills the width at 500x281; 2:3 fills the height at
            // 233x350; 6:2 fills the width at 500x167; the free presets keep 500/350 ≈ 1.43. The
            // 0.01 tolerance absorbs pixel rounding.
            assertEquals(preset[1] + ":" + preset[2], want, crop.getWidth() / (float) crop.getHeight(), 0.01);
            // Filling the full width or the full height is what shows the window is the largest
            // one of that shape.
            assertTrue(crop.getWidth() == 500 || crop.getHeight() == 350);
        }
        // The back arrow finishes the crop screen.
        click(design, R.id.iv_design_back);
        assertTrue(design.isFinishing());
    }
}
