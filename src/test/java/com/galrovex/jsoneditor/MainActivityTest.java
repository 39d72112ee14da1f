/*
 * Checks MainActivity through its menu under Robolectric. The tests cover the first screen,
 * format, compact, the read and edit views, and the open-file dialog over the Download folder.
 * They also cover the save dialog, the storage-permission request, and the double-press exit. Each
 * test starts from a fresh activity with mounted external storage and an existing Download
 * directory. click runs the main looper after each menu item so that posted work, such as dialogs
 * and Toasts, has happened before the asserts. Results are read from the scroll view's single
 * child, from the Toast shadow and from the latest dialog.
 */
package com.galrovex.jsoneditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Four-space indentation of {"a":[1,2]}, the text that format, read view, open and save are
     * all expected to produce.
     */
    static final String FORMATTED = "{\n    \"a\": [\n        1,\n        2\n    ]\n}";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    File downloads;

    @Before
    public void start() {
        // Must be set before setup, because the activity checks the storage state when it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created so that write can put files where the open and save dialogs look.
        downloads.mkdirs();
    }

    void type(String text) {
        ((EditText) shown()).setText(text);
    }

    View shown() {
        // The child is an EditText in edit mode and a plain TextView in read view.
        return ((ScrollView) activity.findViewById(R.id.scrollView)).getChildAt(0);
    }

    void click(int menuId) {
        // Fails the test if the activity does not handle the item.
        assertTrue(shadowOf(activity).clickMenuItem(menuId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    void write(String name, String text) throws Exception {
        try (FileWriter writer = new FileWriter(new File(downloads, name))) {
            writer.write(text);
        }
    }

    @Test
    public void startShowsMenuEmptyEditorAndBannerBelowContent() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("JSON Editor", toolbar.getTitle().toString());
        // The toolbar menu holds seven items.
        assertEquals(7, toolbar.getMenu().size());
        EditText editor = (EditText) shown();
        assertEquals("", editor.getText().toString());
        assertEquals("Enter JSON Here", editor.getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.errScrollView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        float density = activity.getResources().getDisplayMetrics().density;
        // the default screen is 470 dp high: a 50 dp banner plus 5
        assertEquals((int) (55 * density), ((ConstraintLayout.LayoutParams)
                activity.findViewById(R.id.topLinearLayout).getLayoutParams()).bottomMargin);
        // A normal start with mounted storage shows no Toast.
        assertNull(ShadowToast.getLatestToast());

        // Only the second activity, started after the state change, reports read-only storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Readonly Storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatIndentsTheTypedTextByFour() {
        type("{\"a\":[1, 2]}");
        click(R.id.action_format);
        assertEquals(FORMATTED, ((EditText) shown()).getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void textThatDoesNotParseShowsTheFirstErrorLineAndToast() {
        type("{\"a\":");
        click(R.id.action_format);
        TextView err = activity.findViewById(R.id.errTextView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errScrollView).getVisibility());
        assertTrue(err.getText().toString().startsWith("org.json.JSONException"));
        // Only the first line of the exception text is shown.
        assertFalse(err.getText().toString().contains("\n"));
        assertEquals("Unable to process", ShadowToast.getTextOfLatestToast());
        // A failed format leaves the typed text unchanged.
        assertEquals("{\"a\":", ((EditText) shown()).getText().toString());

        type("{\"a\":1}");
        click(R.id.action_format);
        // A later successful format hides the error view again.
        assertEquals(View.GONE, activity.findViewById(R.id.errScrollView).getVisibility());
    }

    @Test
    public void compactStaysForLaterLoadsUntilFormat() {
        type("{ \"a\" : [ 1 , 2 ] }");
        click(R.id.action_compact);
        assertEquals("{\"a\":[1,2]}", ((EditText) shown()).getText().toString());
        // After a pause and resume, the read view still shows compact output, so the compact
        // choice outlives the lifecycle until format is chosen.
        controller.pause().resume();
        click(R.id.action_readView);
        assertEquals("{\"a\":[1,2]}", ((TextView) shown()).getText().toString());
        click(R.id.action_format);
        assertEquals(FORMATTED, ((TextView) shown()).getText().toString());
    }

    @Test
    public void readViewShowsSelectableFormattedTextAndEditBringsTheEditorBack() {
        type("{\"a\":[1,2]}");
        click(R.id.action_readView);
        TextView read = (TextView) shown();
        // The read view is a plain TextView with selectable text, not an editor.
        assertFalse(read instanceof EditText);
        assertTrue(read.isTextSelectable());
        assertEquals(FORMATTED, read.getText().toString());
        click(R.id.action_edit);
        assertEquals(FORMATTED, ((EditText) shown()).getText().toString());
    }

    @Test
    public void openListsJsonFilesAndLoadsTheTappedOneFormattedIntoTheReadView() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        write("a.json", "{\"a\":[1,2]}");
        // Files ending in .js are listed along with .json, but .txt files are not.
        write("b.js", "[]");
        write("notes.txt", "{}");
        click(R.id.action_openJson);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout list = dialog.findViewById(R.id.folderContent);
        assertEquals(2, list.getChildCount());
        TextView aJson = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            assertTrue(row.getChildAt(0) instanceof ImageView);
            TextView name = (TextView) row.getChildAt(1);
            assertTrue(name.getText().toString().matches("a\\.json|b\\.js"));
            // Keeps the a.json row; the order of the rows is not asserted.
            aJson = name.getText().toString().equals("a.json") ? name : aJson;
        }
        aJson.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Loading a file switches to the read view and shows the formatted text.
        assertFalse(shown() instanceof EditText);
        assertEquals(FORMATTED, ((TextView) shown()).getText().toString());
    }

    @Test
    public void openWithNoJsonFileSaysSoAndTheCancelImageCloses() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        write("notes.txt", "{}");
        click(R.id.action_openJson);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout list = dialog.findViewById(R.id.folderContent);
        assertEquals("No JSON file found in the download folder.",
                ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        dialog.findViewById(R.id.cancelImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openWithoutReadPermissionRequestsItAndShowsNoDialog() {
        click(R.id.action_openJson);
        // Without the read permission, the permission is requested and no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void saveWritesTheFormattedTextToDownloadOnOk() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type("{\"a\":[1,2]}");
        click(R.id.action_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String label = ((TextView) dialog.findViewById(R.id.labelTextView)).getText().toString();
        String prefix = "File will save in Download folder, named as ";
        // The proposed name starts with an underscore and ends in .json; it is passed as the
        // assert message so a failure shows it.
        assertTrue(label, label.startsWith(prefix + "_") && label.endsWith(".json"));
        String name = label.substring(prefix.length());
        assertFalse(name.contains(" ") || name.contains(":"));
        dialog.findViewById(R.id.labelbtnok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The file holds the formatted text, not the typed compact text.
        assertEquals(FORMATTED, new String(Files.readAllBytes(new File(downloads, name).toPath()), "UTF-8"));
        assertEquals("Saved to download folder as file name " + name, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCancelsWithEitherControlAndRefusesBlankOrBrokenText() {
        type("[1]");
        for (int cancel : new int[]{R.id.labelbtncancel, R.id.labelbtncancelimg}) {
            click(R.id.action_save);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // Neither cancel control wrote a file.
        assertEquals(0, downloads.list().length);

        // Cleared so that the nulls below refer only to the following saves.
        ShadowDialog.reset();
        type("  ");
        click(R.id.action_save);
        assertNull(ShadowDialog.getLatestDialog());
        // Whitespace-only text is refused before any dialog is shown.
        assertEquals("Empty text", ShadowToast.getTextOfLatestToast());

        type("{\"a\":");
        click(R.id.action_save);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("JSON syntax error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksOnceThenExitsOnASecondPressWithinTwoSeconds() {
        activity.onBackPressed();
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        // Waiting past two seconds makes the next press count as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());

        // Allows every permission, so the manager can be set and removed, but turns System.exit
        // into an exception so the test JVM survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            // The exit status must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Asserted after the exit attempt, so finish must have been called before System.exit.
        assertTrue(activity.isFinishing());
    }
}
