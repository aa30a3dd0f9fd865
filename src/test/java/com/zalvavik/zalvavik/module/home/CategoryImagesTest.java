package com.zalvavik.zalvavik.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.app.R;
import com.zalvavik.zalvavik.api.ServerSpy;
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity;
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryImagesTest extends HomeHost {

    /** Free user: a pro category's images carry the badge and give the pro dialog; a free one's open the crop screen. */
    @Test
    public void aFreeUserGetsTheProDialogForAProCategoryAndOpensAFreeOne() throws Exception {
        loggedIn("ana@mail.example", 1);
        CategoryImagesActivity pro = category("3", "Fragrance", 2, 2);
        assertEquals("Fragrance", text(pro, R.id.tv_title));
        assertEquals(View.VISIBLE, row(pro, R.id.rv_images, 0).findViewById(R.id.iv_pro).getVisibility());
        tap(pro, R.id.rv_images, 0, R.id.iv_images);
        assertEquals(app.getString(R.string.pro_plan_needed), dialogMessage());
        assertNull(shadowOf(pro).getNextStartedActivity());

        CategoryImagesActivity free = category("1", "Lipstick", 1, 3);
        assertEquals(View.GONE, row(free, R.id.rv_images, 0).findViewById(R.id.iv_pro).getVisibility());
        tap(free, R.id.rv_images, 0, R.id.iv_images);
        assertTrue(opened(free, DesignActivity.class).getStringExtra(IMAGE_URL).endsWith("/images/coral.png"));
    }

    /** Pro gating: a pro user sees no badge and opens pro images. */
    @Test
    public void aProUserOpensProImages() throws Exception {
        loggedIn("pat@mail.example", 2);
        CategoryImagesActivity pro = category("3", "Fragrance", 2, 2);
        assertEquals(View.GONE, row(pro, R.id.rv_images, 1).findViewById(R.id.iv_pro).getVisibility());
        tap(pro, R.id.rv_images, 1, R.id.iv_images);
        assertTrue(opened(pro, DesignActivity.class).getStringExtra(IMAGE_URL).endsWith("/images/amber.png"));
    }

    /** A next page that comes without an image list (past the last page) adds nothing. */
    @Test
    public void aPageWithoutImagesAddsNothing() throws Exception {
        loggedIn("ana@mail.example", 1);
        try (ServerSpy spy = new ServerSpy(backend, 200, "{\"data\":{\"images\":[{\"id\":\"1\"}]}}", "{\"data\":{}}")) {
            CategoryImagesActivity screen = category("1", "Lipstick", 1, 1);
            waitFor("the next page", () -> spy.calls.size() == 2);
            settle();
            assertEquals(1, count(screen, R.id.rv_images));
        }
    }

    /** The screen as the home grid opens it, once its images have arrived. */
    private CategoryImagesActivity category(String id, String name, int accessTo, int images) {
        Intent intent = new Intent(app, CategoryImagesActivity.class)
                .putExtra(CATEGORY_ID, id).putExtra(CATEGORY_NAME, name).putExtra(ACCESS_TO, accessTo);
        CategoryImagesActivity screen = start(CategoryImagesActivity.class, intent);
        waitFor("the images", () -> count(screen, R.id.rv_images) == images);
        return screen;
    }
}
