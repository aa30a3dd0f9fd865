/*
 * Drives the image search screen against the test backend through tag suggestions and chips. Each
 * picked tag becomes a chip; results narrow to images carrying every chip's tag and widen again
 * when a chip is removed. The pick helper types a prefix, waits until exactly one suggestion with
 * the expected tag shows, and taps it, so each chip step needs the backend's tags to match that
 * prefix uniquely. The second test removes a chip whose search was refused offline.
 */
package com.zalvavik.zalvavik.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.app.R;
import com.zalvavik.zalvavik.module.home.activity.SearchImagesActivity;
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchImagesTest extends HomeHost {

    /** Suggestions while typing, chips that search for all of them, a chip tap removes it, image taps. */
    @Test
    public void chipsSearchImagesCarryingAllTheirTags() throws Exception {
        loggedIn("ana@mail.example", 1);
        SearchImagesActivity search = start(SearchImagesActivity.class);
        type(search, R.id.edt_search, "l");
        // One letter is enough to list suggestions, and four tags in the backend data match "l".
        waitFor("suggestions for l", () -> count(search, R.id.rv_tags_suggestion) == 4);
        pick(search, "lip", "lipstick");
        // A pick clears the field and hides the suggestion list, so the next pick starts from an
        // empty field.
        assertEquals("", text(search, R.id.edt_search));
        assertEquals(View.GONE, search.findViewById(R.id.rv_tags_suggestion).getVisibility());
        waitFor("lipstick images", () -> count(search, R.id.rv_images) == 4);
        // For this user row 1 carries the pro badge, so tapping it shows the plan dialog instead
        // of opening the editor. Row 0 opens the design screen with its image URL.
        assertEquals(View.VISIBLE, row(search, R.id.rv_images, 1).findViewById(R.id.iv_pro).getVisibility());
        tap(search, R.id.rv_images, 1, R.id.iv_images);
        assertEquals(app.getString(R.string.pro_plan_needed), dialogMessage());
        tap(search, R.id.rv_images, 0, R.id.iv_images);
        assertTrue(opened(search, DesignActivity.class).getStringExtra(IMAGE_URL).endsWith("/images/coral.png"));

        pick(search, "ne", "new");
        // With two chips the search asks for images having both tags, which leaves one.
        assertEquals(2, count(search, R.id.rv_tags));
        waitFor("images with both tags", () -> count(search, R.id.rv_images) == 1);
        // Tapping the first chip removes lipstick, so "new" moves to position 0 and the results
        // grow to the two images tagged new alone.
        tap(search, R.id.rv_tags, 0, R.id.rl_top);
        assertEquals("new", text(row(search, R.id.rv_tags, 0), R.id.tv_tag_name));
        waitFor("new images", () -> count(search, R.id.rv_images) == 2);
    }

    /** Removing the only chip when its search never got through (offline) leaves an empty search. */
    @Test
    public void theLastChipCanGoBeforeAnyResults() throws Exception {
        loggedIn("ana@mail.example", 1);
        SearchImagesActivity search = start(SearchImagesActivity.class);
        type(search, R.id.edt_search, "lip");
        waitFor("suggestions", () -> count(search, R.id.rv_tags_suggestion) == 1);
        offline(true);
        // With the network off, the chip is still added but the search is refused with a toast.
        // Removing that only chip must then leave both lists empty.
        tap(search, R.id.rv_tags_suggestion, 0, R.id.ll_main);
        assertEquals(app.getString(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        tap(search, R.id.rv_tags, 0, R.id.rl_top);
        assertEquals(0, count(search, R.id.rv_tags));
        assertEquals(0, count(search, R.id.rv_images));
    }

    /** Types into the search field and taps the one suggestion, which must be tag. */
    private static void pick(SearchImagesActivity search, String typed, String tag) {
        type(search, R.id.edt_search, typed);
        // Both conditions are needed, because the count alone could match a stale list from the
        // previous prefix before the new suggestions arrive.
        waitFor("the suggestion " + tag, () -> count(search, R.id.rv_tags_suggestion) == 1
                && tag.equals(text(row(search, R.id.rv_tags_suggestion, 0), R.id.tv_tag)));
        tap(search, R.id.rv_tags_suggestion, 0, R.id.ll_main);
    }
}
