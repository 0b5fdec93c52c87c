/*
 * Robolectric tests drive the page screen's editor through the shared PageTestSupport helper. Each
 * test opens the stored page "A" and feeds input through the input-method stub, the toolbar
 * popups, the ink drawer, the recorder and simulated JavaScript callbacks. It then checks the
 * scripts sent to the WebView and what ends up in the page folder and the database. Tests call
 * takeScripts before an action so the next check sees only the scripts that action produced.
 * Saving is an exchange: a back press asks for content, and the test answers with
 * onSavePageClearContent and then onSavePagePlainContent.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.InkDrawer;
import com.gallevia.mobilenoter.ui.lib.widgets.StubEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.Attachment;
import unnamed.AttachmentDao;
import unnamed.Command;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.PageSummary;
import unnamed.Section;
import unnamed.TagDatabase;

/** Edit a page on the page screen and save it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageTestSupport.RecordingWebView.class)
public class PageEditTest {

    /**
     * Stripped from each script so assertions compare bare calls; scripts without this prefix,
     * such as "Global.ResetState()", pass through unchanged.
     */
    private static final String CONTROLLER = "Global.getIPhoneController().";

    /**
     * One helper per test instance; it owns the activity, its controller and the stored pages, and
     * it is set up and torn down around every test.
     */
    private final PageTestSupport t = new PageTestSupport();
    private FeedEntry page;

    @Before
    public void setUp() throws Exception {
        t.setUp();
        // Stores a single page named A; later checks find its files through pageFolder("A").
        t.storePages(false, "A");
        page = t.pages.get(0);
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    /**
     * Scripts from both opening and starting to edit stay queued until a test takes them.
     */
    private void openAndEdit() throws Exception {
        t.open(page.getId(), null, null);
        t.startEditing();
    }

    /**
     * Drains the queued scripts and drops the prefix, so
     * "Global.getIPhoneController().RequestMaxZIndex()" becomes "RequestMaxZIndex()".
     */
    private ArrayList<String> controllerCalls() {
        ArrayList<String> calls = new ArrayList<String>();
        for (String script : t.takeScripts()) {
            calls.add(script.startsWith(CONTROLLER) ? script.substring(CONTROLLER.length()) : script);
        }
        return calls;
    }

    /**
     * Also drains the queue, so a second call only sees newer scripts; with nothing queued,
     * get(-1) throws.
     */
    private String lastCall() {
        ArrayList<String> calls = controllerCalls();
        return calls.get(calls.size() - 1);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a ToggleButton.
     */
    private static boolean checked(ViewGroup popup, int id) {
        return ((ToggleButton) popup.findViewById(id)).isChecked();
    }

    @Test
    public void typedTextReachesTheScript() throws Exception {
        t.open(page.getId(), null, null);
        // Taking the opening scripts here leaves only the one produced by startEditing for the
        // next assertion.
        t.takeScripts();
        t.startEditing();
        assertEquals(Arrays.asList("enableContentEditing(\"edit\")"), t.takeScripts());
        assertEquals(View.VISIBLE, t.activity.findViewById(R.id.editing_bar).getVisibility());
        // The keyboard-visibility callback is what brings up the text bar; without it the text
        // popups cannot be opened.
        t.js("onEnsureKeyboardVisibility", true);
        assertEquals(View.VISIBLE, t.activity.findViewById(R.id.edit_text_bar).getVisibility());

        InputConnection input = findStub().onCreateInputConnection(new EditorInfo());
        t.takeScripts();
        // Offsets follow the text built so far: "Hi" goes in at 0; composing "w" starts at 2; "wo"
        // replaces that 1 character; "world" replaces the 2 composed ones; one character is then
        // removed; Enter adds a new text block and asks for the cursor position.
        input.commitText("Hi", 1);
        input.setComposingText("w", 1);
        input.setComposingText("wo", 1);
        input.commitText("world", 1);
        input.deleteSurroundingText(1, 0);
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("RichText_AddRange(0, \"Hi\")", "RichText_AddRange(2, \"w\")",
                "RichText_ReplaceRange(2, \"wo\", 1)", "RichText_ReplaceRange(2, \"world\", 2)",
                "RichText_RemoveLast(1)", "UserChoise_AddTextAfter()", "RequestCursorLocation()"), controllerCalls());
    }

    @Test
    public void aKeyOfAHardwareKeyboardGoesInAtTheCursor() throws Exception {
        openAndEdit();
        t.js("onEnsureKeyboardVisibility", true);
        InputConnection input = findStub().onCreateInputConnection(new EditorInfo());
        input.commitText("Hi", 1);
        t.takeScripts();
        // The earlier take cleared the "Hi" script, so index 0 is the key's own call, placed at
        // offset 2 after "Hi".
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("RichText_AddRange(2, \"a\")", controllerCalls().get(0));
    }

    /**
     * Relies on the layout putting the stub first inside the first child of the content view; a
     * layout change shows up here as a ClassCastException.
     */
    private StubEditText findStub() {
        ViewGroup content = (ViewGroup) t.activity.findViewById(android.R.id.content);
        return (StubEditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void stylesFromThePopupsGoToTheScriptAndTheReportedStyleShows() throws Exception {
        openAndEdit();
        t.js("onEnsureKeyboardVisibility", true);
        t.takeScripts();

        ViewGroup style = t.openPopup(R.id.text_style_button, R.id.edit_text_bar);
        style.findViewById(R.id.text_style_bold_button).performClick();
        // The first style change sends every field, with the current defaults for the ones not
        // touched; later checks look at one field only.
        assertEquals("SetCurrentTextStyle({\"fontSize\":11,\"fontBold\":true,\"fontItalic\":false,"
                + "\"textDecoration\":\"none\",\"color\":\"rgb(0, 0, 0)\"})", lastCall());
        style.findViewById(R.id.text_style_strikethrough_button).performClick();
        assertTrue(lastCall().contains("\"textDecoration\":\"line-through\""));

        // Size item 5 sends fontSize 16 in the same style object.
        t.openPopup(R.id.text_size_button, R.id.edit_text_bar).findViewById(R.id.text_size_item_5).performClick();
        assertTrue(lastCall().contains("\"fontSize\":16"));

        GridView colors = (GridView) t.openPopup(R.id.text_color_button, R.id.edit_text_bar).findViewById(R.id.colors_grid);
        // The click passes the adapter's own view for position 2, whose color is sent as rgb(255,
        // 0, 0).
        colors.performItemClick(colors.getAdapter().getView(2, null, colors), 2, 2);
        assertTrue(lastCall().contains("\"color\":\"rgb(255, 0, 0)\""));

        // A style reported by the script updates the text color, the size icon and the toggles
        // without sending anything back.
        t.js("onRequestCurrentTextStyleResult", "{\"fontSize\":14,\"fontBold\":false,\"fontItalic\":true,"
                + "\"textDecoration\":\"underline\",\"color\":\"rgb(0, 0, 255)\"}");
        assertEquals(Color.rgb(0, 0, 255), t.editor().getTextColor());
        ImageButton size = (ImageButton) t.activity.findViewById(R.id.text_size_button);
        assertEquals(R.drawable.i_edit_text_14, shadowOf(size.getDrawable()).getCreatedFromResId());
        style = t.openPopup(R.id.text_style_button, R.id.edit_text_bar);
        assertFalse(checked(style, R.id.text_style_bold_button));
        assertTrue(checked(style, R.id.text_style_italic_button));
        assertTrue(checked(style, R.id.text_style_underline_button));
        assertFalse(checked(style, R.id.text_style_strikethrough_button));
    }

    @Test
    public void paragraphTypesGoToTheScriptAndTheReportedTypeShows() throws Exception {
        openAndEdit();
        t.js("onEnsureKeyboardVisibility", true);
        t.takeScripts();
        ImageButton button = (ImageButton) t.activity.findViewById(R.id.paragraph_type_button);

        // The plain mode starts checked, and the button icon changes as soon as a mode is picked,
        // before the script reports anything.
        ViewGroup menu = t.openPopup(R.id.paragraph_type_button, R.id.edit_text_bar);
        assertTrue(checked(menu, R.id.text_mode_plain_button));
        menu.findViewById(R.id.text_mode_bullet_list_button).performClick();
        assertEquals("UserChoise_EditOE(\"bullet\")", lastCall());
        assertEquals(R.drawable.i_edit_bullet_list, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The plain mode is sent as "paragraph", not "plain".
        t.openPopup(R.id.paragraph_type_button, R.id.edit_text_bar).findViewById(R.id.text_mode_plain_button).performClick();
        assertEquals("UserChoise_EditOE(\"paragraph\")", lastCall());

        // The reported type arrives as a JSON string, hence the inner quotes.
        t.js("onRequestCurrentParagraphTypeResult", "\"number\"");
        assertEquals(R.drawable.i_edit_numbered_list, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(checked(t.openPopup(R.id.paragraph_type_button, R.id.edit_text_bar), R.id.text_mode_numbered_list_button));
    }

    /**
     * Creates missing parent folders and writes a 4 by 3 bitmap as PNG; it returns the same file
     * so a call can be used inline.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void imagesFromTheGalleryAndTheCameraAreAddedToThePage() throws Exception {
        // Without the camera feature the camera button would not be usable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openAndEdit();
        ShadowActivity screen = shadowOf(t.activity);
        File folder = PageTestSupport.pageFolder("A");

        t.openPopup(R.id.add_image_button, R.id.editing_bar).findViewById(R.id.insert_image_from_sd_button).performClick();
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        t.takeScripts();
        // The picker result is a file Uri; settle lets the copy into the page finish before the
        // script call is read.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        t.settle();
        String call = lastCall();
        assertTrue(call, call.startsWith("UserChoise_AddImage("));
        // The path sits in JSON with escaped slashes, as "file:\/\/..."; the regex keeps what
        // follows that prefix and the replace turns "\/" back into "/".
        String copied = call.replaceAll(".*\"pathImage\":\"file:\\\\/\\\\/([^\"]*)\".*", "$1").replace("\\/", "/");
        assertTrue(copied, copied.startsWith(new File(folder, "Image").getPath()));
        // The picked image is copied into the page's Image folder with the same bytes.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(copied).toPath()));

        t.openPopup(R.id.add_image_button, R.id.editing_bar).findViewById(R.id.launch_photo_camera_button).performClick();
        Intent capture = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo where the capture intent asked for it, as a camera app would,
        // and returns no data intent.
        png(new File(shot.getPath()));
        screen.receiveResult(capture, Activity.RESULT_OK, null);
        t.settle();
        call = lastCall();
        // The JSON form of the path escapes every slash, hence the replace before the contains
        // check.
        assertTrue(call, call.startsWith("UserChoise_AddImage(") && call.contains(shot.getPath().replace("/", "\\/")));
    }

    @Test
    public void leavingTheScreenAfterAPictureWasPickedSavesTheEdits() throws Exception {
        openAndEdit();
        t.openPopup(R.id.add_image_button, R.id.editing_bar).findViewById(R.id.insert_image_from_sd_button).performClick();
        Intent pick = shadowOf(t.activity).getNextStartedActivityForResult().intent;
        // Pausing while the picker is open and delivering the result before resume copies the case
        // where the screen was left for the gallery.
        t.controller.pause();
        File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        shadowOf(t.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        t.controller.resume();
        t.settle();
        t.takeScripts();
        // A second pause after the image was added must ask the page for its content, which starts
        // a save.
        t.controller.pause();
        t.settle();
        assertTrue(controllerCalls().contains("RequestPageClearContent()"));
    }

    /** A picture taken after a restart does not replace the page's earlier one. */
    @Test
    public void aNewPictureGetsANameNotYetTaken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // An earlier photo already in the page's Image folder.
        png(new File(PageTestSupport.pageFolder("A"), "Image/shot1.jpg"));
        openAndEdit();

        t.openPopup(R.id.add_image_button, R.id.editing_bar).findViewById(R.id.launch_photo_camera_button).performClick();
        Uri shot = shadowOf(t.activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output path offered to the camera must not point at any existing file.
        assertFalse(shot.getPath(), new File(shot.getPath()).exists());
    }

    /**
     * Sends down, a move to the midpoint and up, all with one timestamp; for (10,10) to (60,40)
     * the move is at (35,25).
     */
    private static void stroke(InkDrawer drawer, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * The back press makes the page ask for its content; the two callbacks then answer in the
     * order the save expects.
     */
    private void save(String html, String text) throws Exception {
        t.activity.onBackPressed();
        t.settle();
        t.js("onSavePageClearContent", html);
        t.js("onSavePagePlainContent", text);
    }

    /**
     * Reads the page's stored commands of one type in ascending order; the database is closed even
     * if the query throws.
     */
    private ArrayList<Command> stored(String type) {
        SQLiteDatabase db = PageTestSupport.db();
        try {
            return new CommandStore(db).getPageCommandsOfType(page, type, "ASC");
        } finally {
            db.close();
        }
    }

    @Test
    public void inkIsSavedAsPngAndAddedWithAnAddInkCommand() throws Exception {
        openAndEdit();
        t.takeScripts();
        // Entering ink mode clears the selection and asks for the three values it needs to place
        // the drawing.
        t.click(R.id.add_ink_button);
        assertEquals(Arrays.asList("UserChoise_UnselectAll()", "RequestPixelsToPointsCoeff()", "RequestDocumentOffset()",
                "RequestMaxZIndex()"), controllerCalls());
        assertEquals(View.VISIBLE, t.activity.findViewById(R.id.inks_bar).getVisibility());
        // Answers with a coefficient of 0.75, an offset of (8, 8) and a highest z-index of 3.
        t.js("onRequestPixelsToPointsCoeffResult", 0.75f);
        t.js("onRequestDocumentOffsetResult", 8, 8);
        t.js("onRequestMaxZIndexResult", 3);

        InkDrawer drawer = (InkDrawer) t.activity.findViewById(R.id.ink_drawer);
        View clear = t.activity.findViewById(R.id.ink_clear_button);
        View undo = t.activity.findViewById(R.id.ink_undo_button);
        stroke(drawer, 10, 10, 60, 40);
        stroke(drawer, 20, 20, 30, 90);
        assertEquals(2, drawer.getStrokeCount());
        assertTrue(undo.isEnabled() && clear.isEnabled());
        // Undo removes only the last stroke; clear removes the rest and both buttons turn off once
        // no stroke is left.
        t.click(R.id.ink_undo_button);
        assertEquals(1, drawer.getStrokeCount());
        t.click(R.id.ink_clear_button);
        assertEquals(0, drawer.getStrokeCount());
        assertFalse(undo.isEnabled() || clear.isEnabled());

        stroke(drawer, 10, 10, 60, 40);
        // Completing writes the single stroke to one non-empty file in the page's Ink folder,
        // empties the drawer and returns to the editing bar.
        t.click(R.id.ink_complete_button);
        assertEquals(0, drawer.getStrokeCount());
        File[] inks = new File(PageTestSupport.pageFolder("A"), "Ink").listFiles();
        assertEquals(1, inks.length);
        assertTrue(inks[0].length() > 0);
        String call = lastCall();
        assertTrue(call, call.startsWith("UserChoise_AddInk(") && call.contains(inks[0].getName()));
        assertEquals(View.VISIBLE, t.activity.findViewById(R.id.editing_bar).getVisibility());

        save(PageTestSupport.HTML, "Hello");
        ArrayList<Command> addInk = stored("AddInk");
        assertEquals(1, addInk.size());
        // The new ink is placed one above the reported highest z-index: 3 + 1 gives 4.
        assertEquals("4", addInk.get(0).getArgument("zIndex").getValue());
        assertTrue(addInk.get(0).getArgument("path").getValue().startsWith("0:0:0!"));
    }

    @Test
    public void aRecordingIsNamedAddedToThePageAndListed() throws Exception {
        // The quality setting decides the sample rate checked in the WAV header below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mobilenoter.settings.editing.audio.quality", "1").commit();
        openAndEdit();
        t.takeScripts();

        // The first click starts recording, holds a wake lock and shows the timer; the second
        // stops it, releases the lock and asks for a name.
        t.click(R.id.add_audio_button);
        assertTrue(t.editor().isRecording());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(View.VISIBLE, t.activity.findViewById(R.id.audio_timer_text).getVisibility());

        t.click(R.id.add_audio_button);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's EditText is found by walking its view tree.
        findEditText(dialog.getWindow().getDecorView()).setText("Meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.settle();

        String call = lastCall();
        assertTrue(call, call.startsWith("UserChoise_AddMedia(") && call.contains("\"name\":\"Meeting\""));
        // The extracted path is relative to the page folder, with JSON slash escapes undone.
        String path = call.replaceAll(".*\"path\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
        File wav = new File(PageTestSupport.pageFolder("A"), path);
        byte[] header = Arrays.copyOf(Files.readAllBytes(wav.toPath()), 44);
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        // Bytes 24 to 26 of the 44-byte WAV header are the low three bytes of the little-endian
        // sample rate, here 22050.
        assertEquals(22050, (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16);

        // The recording shows in the attachments list under its given name plus ".wav" and has one
        // row pointing at the same file.
        ListView list = (ListView) t.activity.findViewById(R.id.attachments_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Meeting.wav", ((TextView) row.findViewById(R.id.name)).getText().toString());
        SQLiteDatabase db = PageTestSupport.db();
        try {
            ArrayList<Attachment> rows = new AttachmentDao(db).findByPage(page.getId());
            assertEquals(1, rows.size());
            assertEquals(wav.getPath(), rows.get(0).getPath());
        } finally {
            db.close();
        }
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Adds one tag type, then one tag at index 0 on the page for each object id; the database is
     * closed even on failure.
     */
    private void storeTags(String... objectIds) {
        SQLiteDatabase db = PageTestSupport.db();
        try {
            TagDatabase tags = new TagDatabase(db);
            Section type = new Section();
            type.setName("To Do");
            type.setIcon("3");
            tags.insertTagType(type);
            for (String id : objectIds) {
                PageSummary tag = new PageSummary();
                tag.setType(type);
                tag.setText("Tag of " + id);
                tag.setObjectId(id);
                tag.setTagIndex(0);
                tags.insertTagOnPage(page, tag);
            }
        } finally {
            db.close();
        }
    }

    /** The states of the tags of an object, -1 for none. */
    private static int tagState(String objectId) {
        SQLiteDatabase db = PageTestSupport.db();
        try {
            // Only the first matching row is read.
            Cursor c = db.rawQuery("SELECT State FROM Tags WHERE ObjectID = ?", new String[] { objectId });
            try {
                return c.moveToFirst() ? c.getInt(0) : -1;
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    @Test
    public void aDeletedObjectLosesItsFilesAttachmentRowsAndTagsAfterTheConfirmation() throws Exception {
        File folder = PageTestSupport.pageFolder("A");
        // The fixtures cover a picture inside the page folder, an audio attachment, a file outside
        // the page folder and tags on three objects.
        File picture = png(new File(folder, "Image/pic.png"));
        File audio = PageTestSupport.storeAttachment(page);
        File outside = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "outside.png"));
        storeTags("p1", "p2", "p3");
        openAndEdit();
        t.takeScripts();

        // The script asks for a confirmation; accepting the dialog reports true back to it.
        t.js("onConfirm");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.settle();
        assertEquals("ConfirmCompleted(true)", lastCall());

        // Deleting an object asks the script first for its resources and then for its descendants,
        // and the progress bar shows until both answers are handled.
        t.js("onStoreCommand", "ObjectDelete", "{\"id\":\"p1\"}");
        assertEquals(Arrays.asList("RequestResources2Remove(\"p1\")", "RequestDescendants2Remove(\"p1\")"), controllerCalls());
        View progress = t.activity.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The reply names the page's picture by a relative path and the other two files by file
        // URIs; the picture and the attachment are deleted along with its database row, the cache
        // file is kept, and progress stays up for the data reply.
        t.js("onRequestResources2RemoveResult", "\"Image/pic.png[1]file://" + audio.getPath() + "[2]file://" + outside.getPath() + "\"");
        assertFalse(picture.exists());
        assertFalse(audio.exists());
        assertTrue(outside.exists());
        assertEquals(View.VISIBLE, progress.getVisibility());
        SQLiteDatabase db = PageTestSupport.db();
        try {
            assertEquals(0, new AttachmentDao(db).findByPage(page.getId()).size());
        } finally {
            db.close();
        }

        // Tags of the listed objects are deleted while p3's tag keeps State 0, and the progress
        // bar hides once this second reply is handled.
        t.js("onRequestData2RemoveResult", "\"p1[1]p2\"");
        assertEquals(-1, tagState("p1"));
        assertEquals(-1, tagState("p2"));
        assertEquals(0, tagState("p3"));
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void deletingAnObjectWithoutFilesOrTagsHidesTheProgressAgain() throws Exception {
        openAndEdit();
        t.js("onStoreCommand", "ObjectDelete", "{\"id\":\"p1\"}");
        // Empty replies still count as answers, so the progress bar is hidden.
        t.js("onRequestResources2RemoveResult", "\"\"");
        t.js("onRequestData2RemoveResult", "\"\"");
        assertEquals(View.INVISIBLE, t.activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aTickedTagIsStoredAndUpdatesTheTagState() throws Exception {
        storeTags("p1");
        // Opened without editing: a tag tick is still stored as a command and sets the tag state
        // to 1 once the save completes.
        t.open(page.getId(), null, null);
        t.js("onStoreCommand", "SetTagCompletion", "{\"ownerID\":\"p1\",\"index\":\"0\",\"completed\":true}");
        t.js("onSavePageClearContent", PageTestSupport.HTML);
        t.js("onSavePagePlainContent", "Hello");
        assertEquals(1, tagState("p1"));
        ArrayList<Command> ticks = stored("SetTagCompletion");
        assertEquals(1, ticks.size());
        assertEquals("p1", ticks.get(0).getArgument("ownerID").getValue());
    }

    @Test
    public void savingStoresCommandsHtmlSearchTextAndDate() throws Exception {
        openAndEdit();
        t.takeScripts();
        long before = System.currentTimeMillis();

        // Leaving first completes pending commands and resets script state, then asks for the HTML
        // and the plain text.
        t.activity.onBackPressed();
        t.settle();
        assertEquals(Arrays.asList("CompletePendingCommands()", "Global.ResetState()", "RequestPageClearContent()",
                "RequestPagePlainContent()"), controllerCalls());
        // Commands are kept with their JSON arguments; one with empty arguments is stored as well.
        t.js("onStoreCommand", "TextEdit", "{\"id\":\"p1\",\"content\":\"Hello <b>world</b> \u00e9t\u00e9\"}");
        t.js("onStoreCommand", "BlockMove", "{}");
        String html = PageTestSupport.HTML.replace("Hello ", "Hello <b>world</b> \u00e9t\u00e9 ");
        // the page script's content starts with its JavaScript hint; the page keeps its own script tag
        t.js("onSavePageClearContent", "<html><script src=\"mobilenoter.js\"></script>" + html.substring(6));
        t.js("onSavePagePlainContent", "Hello World \u00e9t\u00e9");

        // The stored index.html must equal html exactly, so the script element sent back by the
        // page is not written.
        File index = new File(PageTestSupport.pageFolder("A"), "index.html");
        assertEquals(html, PageTestSupport.read(index));
        assertEquals("Page saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(t.activity.isFinishing());
        // Saving shows a toast, closes the screen and sets result code 34.
        assertEquals(34, shadowOf(t.activity).getResultCode());
        assertEquals(1, stored("TextEdit").size());
        assertEquals(1, stored("BlockMove").size());
        SQLiteDatabase db = PageTestSupport.db();
        try {
            Cursor c = db.rawQuery("SELECT SearchContent, ModifiedDate FROM NotebookItems WHERE ID = ?",
                    new String[] { String.valueOf(page.getId()) });
            try {
                assertTrue(c.moveToFirst());
                // Search content is the plain text in lower case: "Hello World été" becomes "hello
                // world été".
                assertEquals("hello world \u00e9t\u00e9", c.getString(0));
                // The modified date may not be older than one second before the test started.
                assertTrue(c.getLong(1) >= before - 1000);
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    @Test
    public void aPageWhoseHtmlCannotBeWrittenIsNotReportedSaved() throws Exception {
        openAndEdit();
        File index = new File(PageTestSupport.pageFolder("A"), "index.html");
        // A folder where index.html should be makes writing the page fail.
        assertTrue(index.delete() && index.mkdir());

        t.activity.onBackPressed();
        t.settle();
        t.js("onSavePageClearContent", PageTestSupport.HTML);
        t.js("onSavePagePlainContent", "Hello");

        // A failed write shows the failure toast and keeps the screen open.
        assertEquals("The operation failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(t.activity.isFinishing());
    }
}
