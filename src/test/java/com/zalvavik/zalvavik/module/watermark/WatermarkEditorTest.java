/*
 * Drives the three watermark editor activities on a generated photo, with the user, plan and saved
 * watermarks set up on the test backend over HTTP. open logs in and uploads the requested number
 * of watermarks. It then builds the editor through an ActivityController, keeps it in screen so a
 * test can replay lifecycle steps, and closes the info dialog. editorJobs runs one shared script
 * on each editor, given that editor's style count, row, layout ids and text limit. The other tests
 * cover paging, the free plan, a failed reload and a delete the server refuses. Dialogs are found
 * by their message through answer, and list rows through row.
 */
package com.zalvavik.zalvavik.module.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.app.BuildConfig;
import com.app.R;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.zalvavik.zalvavik.AppHost;
import com.zalvavik.zalvavik.api.ServerSpy;
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity;
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkActivity;
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkFarmasiAppActivity;
import com.zalvavik.zalvavik.module.watermark.activity.WatermarkPhotoAppActivity;
import com.zalvavik.zalvavik.utils.AppConstant;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The three watermark editors, opened on a photo as the crop screen opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkEditorTest extends AppHost {
    private static final String EMAIL = "ana@mail.example";
    /**
     * Every generated image is filled with PHOTO. MARK appears only in the top-left 8x8 block of
     * the noisy image, so an uploaded watermark can be recognised by its pixel at (0,0).
     */
    private static final int PHOTO = Color.rgb(40, 160, 90);
    private static final int MARK = Color.rgb(200, 30, 120);
    /**
     * The login token from the latest open, reused as the Authorization value for direct backend
     * calls.
     */
    private String token;
    /**
     * Controller of the editor last built by open. The reload test uses it to drive lifecycle
     * steps.
     */
    private ActivityController<?> screen;

    /** A 400x300 photo in one colour, or a 120x120 noisy image (over 1 KB, as uploads must be) with MARK at (0,0). */
    private File image(boolean noisy) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(noisy ? 120 : 400, noisy ? 120 : 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // The fixed seed 1 gives the same noise, and so the same file size, on every run.
        Random random = new Random(1);
        // The loop runs only for the noisy image. ORing with 0xFF000000 makes each random colour
        // opaque, and 14,400 such pixels keep the PNG well above 1 KB.
        for (int x = 0; noisy && x < 120; x++) {
            for (int y = 0; y < 120; y++) bitmap.setPixel(x, y, x < 8 && y < 8 ? MARK : random.nextInt() | 0xFF000000);
        }
        // createTempFile gives each call a new name, so repeated uploads and the photo never
        // overwrite one another.
        File file = File.createTempFile("image", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Logs in with the plan and `saved` watermarks on the backend, opens the editor, closes its info dialog. */
    private <T extends Activity> T open(Class<T> type, int plan, int saved) throws Exception {
        token = loggedIn(EMAIL, plan).get("token").getAsString();
        // Each saved watermark is its own multipart POST to watermark/save with the form field
        // "image". All of them go up before the editor opens, so its first list load already
        // includes them. Any answer other than 200 fails the setup.
        for (int i = 0; i < saved; i++) {
            RequestBody png = RequestBody.create(MediaType.parse("image/png"), Files.readAllBytes(image(true).toPath()));
            Request request = new Request.Builder().url(BuildConfig.BASE_URL + "watermark/save")
                    .header("Authorization", token).post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("image", "w.png", png).build()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertEquals(200, response.code());
            }
        }
        String path = image(false).getPath();
        // setup() runs create, start and resume, and the controller is kept so later lifecycle
        // steps act on the same editor.
        screen = Robolectric.buildActivity(type, new Intent().putExtra(AppConstant.INTENT_EXTRAS.Companion.getIMAGE_PATH(), path)).setup();
        idle();
        T editor = type.cast(screen.get());
        // Every editor shows the watermark_info dialog on opening, and it must be closed before
        // other taps reach the screen.
        answer(app.getString(R.string.watermark_info), R.id.tv_ok);
        return editor;
    }

    /** Waits for the dialog with this message and taps one of its buttons. */
    private static void answer(String message, int button) {
        waitForDialog(message);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and picks the first one still showing
        // with exactly this message, so an older dialog with the same text is not tapped. If none
        // matches, it returns without tapping.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView text = shown.get(i).findViewById(R.id.tv_message);
            if (shown.get(i).isShowing() && text != null && message.equals(text.getText().toString())) {
                shown.get(i).findViewById(button).performClick();
                idle();
                return;
            }
        }
    }

    /** A view of the list row at pos, scrolled into sight. */
    private static View row(Activity editor, int list, int pos, int view) {
        RecyclerView recycler = editor.findViewById(list);
        // RecyclerView binds only rows near the visible range. findViewHolderForAdapterPosition
        // returns null for an unbound row, and that would throw NullPointerException here.
        recycler.scrollToPosition(pos);
        idle();
        return recycler.findViewHolderForAdapterPosition(pos).itemView.findViewById(view);
    }

    private static int count(Activity editor, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) editor.findViewById(list)).getAdapter();
        // A list with no adapter yet counts as empty, so waitFor can poll before the first load
        // sets the adapter.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static void touch(View view, float x, float y) {
        // A DOWN and an UP at the same point with no movement form a tap rather than a drag.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
    }

    private static String shared(Activity editor) {
        // Uses up one started activity, which must be SaveShareActivity, and returns the image
        // path it was given.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), share.getComponent().getClassName());
        return share.getStringExtra(AppConstant.INTENT_EXTRAS.Companion.getIMAGE_PATH());
    }

    /** The saved panel and its dim layer are gone together. */
    private static void assertPanelClosed(Activity editor) {
        assertEquals(View.GONE, editor.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.view_bg).getVisibility());
    }

    /**
     * What every editor offers a pro user: Next asks for a watermark first; a saved watermark picked,
     * its panel closed by Back, the watermark deleted on the backend; a style; a text edited within its
     * limit; the colour bar; Next offers to save it on the backend, then shares; remove (confirm); an
     * own image uploaded from the gallery.
     */
    private void editorJobs(Class<? extends Activity> type, int styles, int pos, int include, int textId,
                            int limit, int uploadButton) throws Exception {
        // Pro plan 2 with one saved watermark, so the saved panel starts with one row.
        Activity editor = open(type, 2, 1);
        waitFor("the saved list", () -> count(editor, R.id.rv_saved_watermarks) == 1);
        assertEquals(styles, count(editor, R.id.rv_styles));
        // With no watermark placed, Next only answers with add_watermark_error.
        click(editor, R.id.tv_next);
        answer(app.getString(R.string.add_watermark_error), R.id.tv_ok);
        click(editor, R.id.ll_saved_watermarks);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view_bg).getVisibility());
        // Picking a saved row closes the panel and its dim layer and shows that watermark on the
        // photo.
        row(editor, R.id.rv_saved_watermarks, 0, R.id.iv_style).performClick();
        idle();
        assertPanelClosed(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_watermark).getVisibility());
        click(editor, R.id.ll_saved_watermarks);
        // Back closes the open panel instead of leaving the editor.
        editor.onBackPressed();
        assertPanelClosed(editor);
        click(editor, R.id.ll_saved_watermarks);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.card_view).getVisibility());
        // The row's close icon deletes only after a confirm dialog and a success dialog. Then the
        // backend count is 0, the list is empty and the no-saved label shows.
        row(editor, R.id.rv_saved_watermarks, 0, R.id.iv_close).performClick();
        idle();
        answer(app.getString(R.string.delete_watermark_msg), R.id.tv_ok);
        answer("Watermark deleted", R.id.tv_ok);
        assertEquals(0, backend.userByEmail(EMAIL).watermarkCount);
        assertEquals(0, count(editor, R.id.rv_saved_watermarks));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_no_saved_watermarks).getVisibility());
        // Tapping the main area closes the panel while it is empty.
        click(editor, R.id.rl_main);
        assertPanelClosed(editor);

        // pos picks the style row, and include is the layout that style shows. textId is the text
        // in that layout which opens the text entry.
        row(editor, R.id.rv_styles, pos, R.id.iv_style).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_style).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(include).getVisibility());
        TextView text = editor.findViewById(include).findViewById(textId);
        text.performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_enter_text).getVisibility());
        // typed is one character past the limit; for example, limit 20 types 21 characters. The
        // field keeps only limit characters, the toast states the number in parentheses, and after
        // Done the style shows those characters trimmed. A limit above 42 would make substring
        // throw.
        String typed = "Casa Verde Cosmetics and Beauty Studio Lima".substring(0, limit + 1);
        type(editor, R.id.edt_watermark, typed);
        assertEquals(app.getString(R.string.limit_reached) + "(" + limit + ") "
                + app.getString(R.string.limit_reached2), ShadowToast.getTextOfLatestToast());
        click(editor, R.id.tv_done);
        assertEquals(typed.substring(0, limit).trim(), text.getText().toString());

        click(editor, R.id.ll_color);
        ColorSeekBar bar = editor.findViewById(R.id.color_seek_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int before = text.getCurrentTextColor();
        // The touch lands 30% across the bar at half its height. The colour must change, and the
        // style text must take the bar's colour.
        touch(bar, bar.getWidth() * 0.3f, bar.getHeight() / 2f);
        assertNotEquals(before, bar.getColor());
        assertEquals(bar.getColor(), text.getCurrentTextColor());

        // With a styled watermark, Next offers save_watermark. Accepting, and closing the
        // confirmation, brings the backend count back to 1, and the image handed to sharing
        // decodes.
        click(editor, R.id.tv_next);
        answer(app.getString(R.string.save_watermark), R.id.tv_ok);
        answer("Watermark saved", R.id.tv_ok);
        assertEquals(1, backend.userByEmail(EMAIL).watermarkCount);
        assertNotNull(BitmapFactory.decodeFile(shared(editor)));

        // Remove acts only after its warning is confirmed, and it hides the style layout.
        click(editor, R.id.ll_remove_watermark);
        answer(app.getString(R.string.remove_watermark_warning), R.id.tv_ok);
        assertEquals(View.GONE, editor.findViewById(R.id.rl_style).getVisibility());
        // READ_EXTERNAL_STORAGE is granted before the gallery pick.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(editor, uploadButton, 1);
        answerGallery(editor, Uri.fromFile(image(true)));
        ImageView mark = editor.findViewById(R.id.iv_watermark);
        // The upload counts as done when the watermark view holds a bitmap whose top-left pixel is
        // MARK, which only the uploaded noisy image has.
        waitFor("the uploaded watermark", () -> mark.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) mark.getDrawable()).getBitmap().getPixel(0, 0) == MARK);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_style).getVisibility());
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void farmasiEditorDoesItsJobs() throws Exception {
        // Arguments: the farmasi editor with 9 styles, style row 2, its style2 layout and text, a
        // 20-character limit, and the button used for the gallery pick.
        editorJobs(WatermarkFarmasiAppActivity.class, 9, 2, R.id.include_layout_style2, R.id.tv_style2_farmasi_text1,
                20, R.id.ll_remove_watermark);
    }

    @Test
    public void watermarkActivityDoesItsJobs() throws Exception {
        // The plain editor with 7 styles, row 0, the style1 layout and a 40-character limit.
        editorJobs(WatermarkActivity.class, 7, 0, R.id.include_layout_style1, R.id.tv_style1_text1, 40,
                R.id.ll_upload_watermark);
    }

    @Test
    public void photoAppEditorDoesItsJobs() throws Exception {
        // The photo-app editor with 9 styles, row 1, the style1 layout and a 35-character limit.
        editorJobs(WatermarkPhotoAppActivity.class, 9, 1, R.id.include_layout_style1, R.id.tv_style1_photo_text1, 35,
                R.id.ll_upload_watermark);
    }

    /** Farmasi pro extras: the colour from the photo, the saved list paged 10 at a time, a saved one shared. */
    @Test
    public void farmasiLoupePicksThePhotoColourAndSavedListPages() throws Exception {
        // Twelve saved watermarks but only 10 rows at first, so the list loads in pages.
        WatermarkFarmasiAppActivity editor = open(WatermarkFarmasiAppActivity.class, 2, 12);
        waitFor("the first page", () -> count(editor, R.id.rv_saved_watermarks) == 10);
        row(editor, R.id.rv_styles, 1, R.id.iv_style).performClick();
        idle();
        click(editor, R.id.ll_upload_watermark);
        View loupe = editor.findViewById(R.id.image_color_picker);
        assertEquals(View.VISIBLE, loupe.getVisibility());
        // A tap at (160,120) on the loupe over the one-colour photo must set the style1 text to
        // PHOTO and show the magnifier at x = 60.
        touch(loupe, 160, 120);
        TextView text = editor.findViewById(R.id.include_layout_style1).findViewById(R.id.tv_style1_farmasi_text1);
        assertEquals(PHOTO, text.getCurrentTextColor());
        View magnifier = editor.findViewById(R.id.iv_magnifier);
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        assertEquals(60f, magnifier.getX(), 0.1);

        click(editor, R.id.ll_saved_watermarks);
        // Binding row 9, the last of the first page, starts the load of the next page. Afterwards
        // the list holds all 12 rows.
        row(editor, R.id.rv_saved_watermarks, 9, R.id.iv_style); // the end of the first page
        waitFor("the second page", () -> count(editor, R.id.rv_saved_watermarks) == 12);
        row(editor, R.id.rv_saved_watermarks, 11, R.id.iv_style).performClick();
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_watermark).getVisibility());
        click(editor, R.id.tv_next);
        shared(editor);
        // Sharing a saved watermark stores nothing new, so the backend still has 12.
        assertEquals(12, backend.userByEmail(EMAIL).watermarkCount);
    }

    /** A free user: one free style, the pro dialog for the other styles and the pro tools; no save offer. */
    @Test
    public void freeUserGetsOneStyleAndTheProDialogForTheRest() throws Exception {
        // Free plan 1, with nothing saved.
        WatermarkFarmasiAppActivity editor = open(WatermarkFarmasiAppActivity.class, 1, 0);
        String pro = app.getString(R.string.pro_plan_needed);
        // The free user sees 10 styles. Row 4 carries the pro badge, and tapping it gives the pro
        // dialog and shows no style. The saved panel and remove answer with the same dialog.
        assertEquals(10, count(editor, R.id.rv_styles));
        assertEquals(View.VISIBLE, row(editor, R.id.rv_styles, 4, R.id.iv_pro).getVisibility());
        row(editor, R.id.rv_styles, 4, R.id.iv_style).performClick();
        answer(pro, R.id.tv_ok);
        assertEquals(View.GONE, editor.findViewById(R.id.rl_style).getVisibility());
        click(editor, R.id.ll_saved_watermarks);
        answer(pro, R.id.tv_ok);
        click(editor, R.id.ll_remove_watermark);
        answer(pro, R.id.tv_ok);

        // Row 0 has no badge and shows the free style layout. Upload still asks for pro, and Next
        // goes straight to sharing with no save offer.
        assertEquals(View.GONE, row(editor, R.id.rv_styles, 0, R.id.iv_pro).getVisibility());
        row(editor, R.id.rv_styles, 0, R.id.iv_style).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.include_layout_free_style1).getVisibility());
        click(editor, R.id.ll_upload_watermark);
        answer(pro, R.id.tv_ok);
        click(editor, R.id.tv_next);
        shared(editor);
    }

    /** A pro user comes back (e.g. from sharing) and the reload fails: the panel keeps no row of the old list. */
    @Test
    public void aFailedReloadLeavesNoStaleSavedRow() throws Exception {
        WatermarkActivity editor = open(WatermarkActivity.class, 2, 1);
        waitFor("the saved list", () -> count(editor, R.id.rv_saved_watermarks) == 1);
        // While the spy is open, the backend answers with 503 and this JSON body. The spy records
        // the calls and is closed at the end of the block.
        try (ServerSpy spy = new ServerSpy(backend, 503, "{\"statusCode\":503,\"message\":\"Down\"}")) {
            // Pause, stop, restart, start and resume is the sequence of a user coming back to the
            // editor, and it triggers the reload of the saved list.
            screen.pause().stop().restart().start().resume();
            waitFor("the reload", () -> !spy.calls.isEmpty());
            // Old rows left in the panel indexed the emptied list: a tap on one crashed.
            assertEquals(0, count(editor, R.id.rv_saved_watermarks));
        }
    }

    /** A watermark already gone from the server: its row stays and the server's message shows. */
    @Test
    public void deleteKeepsTheRowUntilTheServerConfirms() throws Exception {
        WatermarkFarmasiAppActivity editor = open(WatermarkFarmasiAppActivity.class, 2, 1);
        waitFor("the saved list", () -> count(editor, R.id.rv_saved_watermarks) == 1);
        // The watermark is deleted directly on the backend, so the editor still lists it. The
        // editor's own delete then gets "No such watermark", and the row count stays at 1.
        call("watermark/delete", token, Map.of("id", backend.userByEmail(EMAIL).watermarkIds.get(0)));
        click(editor, R.id.ll_saved_watermarks);
        row(editor, R.id.rv_saved_watermarks, 0, R.id.iv_close).performClick();
        idle();
        answer(app.getString(R.string.delete_watermark_msg), R.id.tv_ok);
        waitForDialog("No such watermark");
        assertEquals(1, count(editor, R.id.rv_saved_watermarks));
    }
}
