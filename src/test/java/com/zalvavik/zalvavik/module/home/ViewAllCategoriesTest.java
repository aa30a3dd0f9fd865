/*
 * Exercises the all-categories grid and what it shows. It renders backend categories with pro
 * badges, opens a category or the search screen, pages in twenty at a time, reloads on return and
 * handles empty or partial replies. The returnTo helper waits for the grid to settle, then cycles
 * the activity from pause to resume. It treats a new adapter instance as the sign of a reload,
 * since the row count may already equal the expected number. Tests built with buildActivity keep
 * the controller so they can drive that lifecycle themselves.
 */
package com.zalvavik.zalvavik.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.app.R;
import com.zalvavik.zalvavik.api.ServerSpy;
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity;
import com.zalvavik.zalvavik.module.home.activity.SearchImagesActivity;
import com.zalvavik.zalvavik.module.home.activity.ViewAllCategoriesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewAllCategoriesTest extends HomeHost {

    /** Every category of the backend, pro badges for a free user, a tap opens it, the search bar opens search. */
    @Test
    public void allCategoriesOpenOnTapAndTheSearchBarOpensSearch() throws Exception {
        loggedIn("ana@mail.example", 1);
        ViewAllCategoriesActivity all = start(ViewAllCategoriesActivity.class);
        // The default backend holds five categories. The fifth is the new-releases one, which
        // shows the pro badge for this user while the first does not.
        waitFor("the grid", () -> count(all, R.id.rv_categories) == 5);
        View newRelease = row(all, R.id.rv_categories, 4);
        assertEquals("New Releases", text(newRelease, R.id.tv_category));
        assertEquals(View.VISIBLE, newRelease.findViewById(R.id.iv_pro).getVisibility());
        assertEquals(View.GONE, row(all, R.id.rv_categories, 0).findViewById(R.id.iv_pro).getVisibility());

        tap(all, R.id.rv_categories, 4, R.id.rl_main);
        Intent category = opened(all, CategoryImagesActivity.class);
        // The id and name travel as string extras and the access level as an int; New Releases
        // arrives with access 2.
        assertEquals("5", category.getStringExtra(CATEGORY_ID));
        assertEquals("New Releases", category.getStringExtra(CATEGORY_NAME));
        assertEquals(2, category.getIntExtra(ACCESS_TO, 0));
        click(all, R.id.tv_search);
        opened(all, SearchImagesActivity.class);
    }

    /** Coming back reloads the first page in place of the grid, without repeating categories. */
    @Test
    public void aReturnShowsEachCategoryOnce() throws Exception {
        loggedIn("ana@mail.example", 1);
        ActivityController<ViewAllCategoriesActivity> screen = Robolectric.buildActivity(ViewAllCategoriesActivity.class).setup();
        // A reload that appended to the old rows would show ten, so the assertion pins the count
        // at five.
        returnTo(screen, 5);
        assertEquals(5, count(screen.get(), R.id.rv_categories));
    }

    /** Paging: 20 a page, the next page (skip 20) on scrolling to the end; coming back starts again at the first page. */
    @Test
    public void pagesOfTwentyLoadOnScrollAndAReturnStartsFromTheFirstPage() throws Exception {
        catalogue(25);
        loggedIn("ana@mail.example", 1);
        ActivityController<ViewAllCategoriesActivity> screen = Robolectric.buildActivity(ViewAllCategoriesActivity.class).setup();
        ViewAllCategoriesActivity all = screen.get();
        // With 25 categories the first request returns 20.
        waitFor("the first page", () -> count(all, R.id.rv_categories) == 20);
        // Reaching row 19, the last of the page, triggers the request for the next page with skip
        // 20, which brings in the remaining five.
        row(all, R.id.rv_categories, 19);
        waitFor("the second page", () -> count(all, R.id.rv_categories) == 25);
        assertEquals("Category 25", text(row(all, R.id.rv_categories, 24), R.id.tv_category));

        // After returning, the list is back to the first 20 rows. The next page again begins at
        // "Category 21", so paging restarted from the first page instead of continuing after 25.
        returnTo(screen, 25);
        assertEquals(20, count(all, R.id.rv_categories));
        row(all, R.id.rv_categories, 19);
        waitFor("the second page again", () -> count(all, R.id.rv_categories) == 25);
        assertEquals("Category 21", text(row(all, R.id.rv_categories, 20), R.id.tv_category));
    }

    /** A category sent without accessTo opens with none; a next page sent without a list adds nothing. */
    @Test
    public void aCategoryWithoutAccessOpensAndAPageWithoutAListAddsNothing() throws Exception {
        loggedIn("ana@mail.example", 1);
        // The spy answers the first call with one category that has no accessTo field. It answers
        // the second with data that lacks a category list.
        try (ServerSpy spy = new ServerSpy(backend, 200,
                "{\"data\":{\"categoryList\":[{\"id\":\"7\",\"name\":\"Open\"}]}}", "{\"data\":{}}")) {
            ViewAllCategoriesActivity all = start(ViewAllCategoriesActivity.class);
            // Two calls show the screen asked for a next page. settle then lets the handling of
            // that listless reply finish before counting.
            waitFor("the next page", () -> spy.calls.size() == 2);
            settle();
            assertEquals(1, count(all, R.id.rv_categories));
            tap(all, R.id.rv_categories, 0, R.id.rl_main);
            // A missing accessTo leaves the extra absent instead of giving it a default value.
            assertFalse(opened(all, CategoryImagesActivity.class).hasExtra(ACCESS_TO));
        }
    }

    /** Leaves the grid of n categories (e.g. for a category) and comes back, until the reloaded grid shows. */
    private static void returnTo(ActivityController<ViewAllCategoriesActivity> screen, int n) throws Exception {
        RecyclerView list = screen.get().findViewById(R.id.rv_categories);
        waitFor("the grid", () -> count(screen.get(), R.id.rv_categories) == n);
        settle();
        // Holding the adapter from before the restart lets the wait detect the reload by identity.
        // Counting rows would pass at once, because the reloaded grid may show the same n.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // The full pause, stop, restart, start and resume sequence stands for leaving to another
        // screen and coming back, which is when the grid reloads.
        screen.pause().stop().restart().start().resume();
        waitFor("the reload", () -> list.getAdapter() != before);
    }

    /**
     * An empty catalogue hides the grid and shows the no-data view in its place.
     */
    @Test
    public void anEmptyCatalogueShowsNoData() throws Exception {
        catalogue(0);
        loggedIn("ana@mail.example", 1);
        ViewAllCategoriesActivity all = start(ViewAllCategoriesActivity.class);
        waitFor("no data", () -> all.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, all.findViewById(R.id.rv_categories).getVisibility());
    }
}
