/*
 * Drives the object view end to end. The editor text goes into MainActivity, and the object-view
 * menu item is clicked to capture the Intent it starts. That Intent builds a Main2Activity whose
 * rows are read, and clicking rows yields the next level's Intent. A null Intent means nothing was
 * started. The tests check the path extra, the row texts per level, clicks on scalar rows, array
 * roots, and refusal with a Toast.
 */
package com.galrovex.jsoneditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /**
     * Writes into the editor, which is the single child of the scroll view while MainActivity is
     * in edit mode.
     */
    static void type(MainActivity main, String text) {
        ((EditText) ((ScrollView) main.findViewById(R.id.scrollView)).getChildAt(0)).setText(text);
    }

    /**
     * Each call builds a fresh MainActivity, so no state carries over between calls.
     */
    static Intent objectView(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, text);
        shadowOf(main).clickMenuItem(R.id.action_objectView);
        // Returns null when the menu action started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    static ViewGroup rows(Intent intent) {
        // Reads the package-visible contentLL field, which holds one view per row.
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get().contentLL;
    }

    static String row(ViewGroup rows, int i) {
        ViewGroup row = (ViewGroup) rows.getChildAt(i);
        // Joins key and value with a space, for example "0 a".
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    static Intent open(ViewGroup rows, int i) {
        rows.getChildAt(i).performClick();
        // The rows' context is the Main2Activity itself, so its shadow records the Intent started
        // by the click.
        return shadowOf((Activity) rows.getContext()).getNextStartedActivity();
    }

    @Test
    public void objectViewBrowsesMembersAndItemsLevelByLevel() {
        Intent root = objectView("{\"name\":\"x\",\"tags\":[\"a\",\"b\"],\"inner\":{\"n\":1}}");
        assertEquals(Main2Activity.class.getName(), root.getComponent().getClassName());
        // The root entry has an empty key and the root's type.
        assertEquals("[{\"key\":\"\",\"type\":\"object\"}]", root.getStringExtra("jsonKeyAryStr"));
        ViewGroup top = rows(root);
        assertEquals(3, top.getChildCount());
        assertEquals("name x", row(top, 0));
        assertEquals("tags [\"a\",\"b\"]", row(top, 1));
        // Row 0 holds a string, so its click starts nothing.
        assertNull(open(top, 0));

        Intent tags = open(top, 1);
        assertEquals("[{\"key\":\"\",\"type\":\"object\"},{\"key\":\"tags\",\"type\":\"array\"}]",
                tags.getStringExtra("jsonKeyAryStr"));
        ViewGroup tagRows = rows(tags);
        assertEquals(2, tagRows.getChildCount());
        assertEquals("0 a", row(tagRows, 0));
        assertEquals("1 b", row(tagRows, 1));

        ViewGroup inner = rows(open(top, 2));
        assertEquals(1, inner.getChildCount());
        assertEquals("n 1", row(inner, 0));

        // Each level is its own activity; pressing Back finishes it.
        Activity level = (Activity) inner.getContext();
        level.onBackPressed();
        assertTrue(level.isFinishing());
    }

    @Test
    public void anArrayRootIsWalkedByIndex() {
        // Row 1's value is printed as compact JSON, and opening it walks index "1".
        ViewGroup top = rows(objectView("[[1],{\"k\":true}]"));
        assertEquals("1 {\"k\":true}", row(top, 1));
        assertEquals("k true", row(rows(open(top, 1)), 0));
    }

    @Test
    public void objectViewRefusesTextThatIsNoObjectOrArrayOrDoesNotParseNow() {
        // A valid JSON string that is neither an object nor an array is refused, like text that
        // does not parse.
        assertNull(objectView("\"plain\""));
        assertEquals("Unable to process", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        assertNull(objectView("{bad"));
        assertEquals("Unable to process", ShadowToast.getTextOfLatestToast());

        // A failed format leaves the broken text in place. The object view then parses the
        // editor's current text and refuses it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, "{\"a\":");
        shadowOf(main).clickMenuItem(R.id.action_format);
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.action_objectView);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Unable to process", ShadowToast.getTextOfLatestToast());

        // Once the text is fixed, the same activity starts the object view, so no earlier failure
        // sticks.
        type(main, "{\"a\":1}");
        shadowOf(main).clickMenuItem(R.id.action_objectView);
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }
}
