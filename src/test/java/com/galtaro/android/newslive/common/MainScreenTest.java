/*
 * Robolectric tests of the main newspaper list. They cover the title and rows in config order,
 * switching edition through the QuickAction popup, reordering rows by drop, merging a stored order
 * with the config, the one-time what's-new dialog, the font file copy, and the preferences menu
 * and back. Persistence checks call TestApp.newProcess and expect the earlier state to come back.
 * Drops go straight to the list's drop listener rather than through a touch drag.
 */
package com.galtaro.android.newslive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtaro.android.newslive.common.textview.CustomTextView;
import com.galtaro.android.newslive.common.utility.Preferences;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The expected rows of the starting edition in config order; the same names appear in the
     * stored-order tests below.
     */
    private static final List<String> ARMENIAN = Arrays.asList("Երևանյան օր", "Արարատ", "Սևան");
    private static final List<String> ENGLISH = Arrays.asList("Yerevan Times", "Caucasus Wire");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test begins with TestApp.newProcess.
     */
    @Before
    public void newProcess() throws Exception {
        TestApp.newProcess();
    }

    /**
     * Reads only the children currently laid out in the ListView, so it sees every row only while
     * the whole list fits on screen.
     */
    static List<String> rows(NewsLiveActivity activity) {
        ListView list = activity.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    @Test
    public void startShowsTitleAndNewspapersInConfigOrder() {
        NewsLiveActivity main = TestApp.start();

        String title = ((TextView) main.getSupportActionBar().getCustomView()).getText().toString();
        System.out.println("Title: " + title);
        for (String row : rows(main)) {
            System.out.println("Row: " + row);
        }
        assertEquals("News Live Armenia", title);
        assertEquals(ARMENIAN, rows(main));
        // The row text view is expected to be the app's CustomTextView, not a plain TextView.
        assertTrue(main.getListView().getChildAt(0).findViewById(android.R.id.text1) instanceof CustomTextView);
    }

    @Test
    public void editionButtonSwitchesEditionAndTheChoiceHolds() throws Exception {
        NewsLiveActivity main = TestApp.start();
        ImageButton edition = TestApp.find(main.getWindow().getDecorView(), ImageButton.class);
        // The edition button's background names the current edition: hy at start, en after
        // switching.
        assertEquals(R.drawable.hy, shadowOf(edition.getBackground()).getCreatedFromResId());

        edition.performClick();
        // The latest popup is the edition QuickAction. Its second icon, at index 1, is the en
        // edition.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup icons = (ViewGroup) popup.getContentView();
        assertEquals(2, icons.getChildCount());
        assertEquals(R.drawable.en, shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());
        icons.getChildAt(1).performClick();
        // Runs work posted by the click before the list is checked.
        TestApp.idle();

        // QuickAction dismisses its window after an icon click.
        assertFalse(popup.isShowing());
        assertEquals(ENGLISH, rows(main));
        assertEquals(R.drawable.en, shadowOf(edition.getBackground()).getCreatedFromResId());

        // Moving row 1 to 0 in the English edition swaps its two rows. Switching to the Armenian
        // edition and back shows that each edition keeps its own order.
        drop(main, 1, 0);
        List<String> moved = Arrays.asList("Caucasus Wire", "Yerevan Times");
        pickEdition(edition, 0);
        assertEquals(ARMENIAN, rows(main));
        pickEdition(edition, 1);
        assertEquals(moved, rows(main));

        // After a new process, start shows the English edition with the moved order, so both the
        // edition choice and its order are expected to persist.
        TestApp.newProcess();
        assertEquals(moved, rows(TestApp.start()));
    }

    /**
     * Reads DragSortListView's private mDropListener by reflection and calls drop directly. A
     * renamed field makes this throw NoSuchFieldException.
     */
    private static void drop(NewsLiveActivity main, int from, int to) throws Exception {
        Field listener = DragSortListView.class.getDeclaredField("mDropListener");
        listener.setAccessible(true);
        ((DragSortListView.DropListener) listener.get(main.getListView())).drop(from, to);
    }

    /**
     * Opens the edition popup, clicks the icon at the given index, then runs the posted work.
     */
    private void pickEdition(ImageButton edition, int index) {
        edition.performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(index).performClick();
        TestApp.idle();
    }

    @Test
    public void droppedRowMovesAndTheOrderHoldsAfterRestart() throws Exception {
        NewsLiveActivity main = TestApp.start();
        // Starting from the config order Երևանյան օր, Արարատ, Սևան, moving index 2 to 0 puts Սևան
        // first and shifts the other two down.
        drop(main, 2, 0);
        TestApp.idle();

        List<String> moved = Arrays.asList("Սևան", "Երևանյան օր", "Արարատ");
        assertEquals(moved, rows(main));
        TestApp.newProcess();
        assertEquals(moved, rows(TestApp.start()));
    }

    @Test
    public void savedOrderDropsGoneNewspapersAndAppendsNewOnes() {
        // The stored order names Gone, which the config lacks, and leaves out Երևանյան օր.
        Preferences.setNewspaperOrderForEdition(app, "Հայաստան", new LinkedHashSet<>(Arrays.asList("Սևան", "Gone", "Արարատ")));

        // The expected merge keeps the stored names that still exist, in stored order, drops Gone,
        // appends the missing newspaper, and writes the merged order back.
        List<String> merged = Arrays.asList("Սևան", "Արարատ", "Երևանյան օր");
        assertEquals(merged, rows(TestApp.start()));
        assertEquals(new LinkedHashSet<>(merged), Preferences.getNewspaperOrderForEdition(app, "Հայաստան"));
    }

    @Test
    public void whatsNewShowsOnTheFirstStartOnly() throws Exception {
        TestApp.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.whats_new_text), shadowOf(dialog).getMessage().toString());

        TestApp.newProcess();
        TestApp.start();
        // The shown-dialog count is expected to stay at one, meaning the second start shows no
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstStartCopiesTheFontFilesForTheHtmlView() throws Exception {
        TestApp.start();
        for (String font : app.getResources().getStringArray(R.array.font_files)) {
            File copy = new File(app.getFilesDir(), font);
            try (InputStream asset = app.getAssets().open("fonts/" + font)) {
                // available() is taken as the asset's full size, and each copied file must match
                // it.
                assertEquals(asset.available(), copy.length());
            }
        }
        assertTrue(Preferences.isFontFilesCopied(app));
    }

    @Test
    public void preferencesMenuOpensPreferencesAndBackEndsTheApp() {
        NewsLiveActivity main = TestApp.start();
        shadowOf(main).clickMenuItem(R.id.menu_pref);
        // The menu item is expected to have started PreferencesActivity.
        TestApp.follow(main, PreferencesActivity.class);

        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Back on the main screen is expected both to finish it and to kill the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
