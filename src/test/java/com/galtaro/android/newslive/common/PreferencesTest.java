/*
 * Robolectric tests of the preferences screen, reached from the main screen's menu. They check the
 * labels it shows, the list dialogs for font, text size and theme, and the effect of a choice on
 * the main list and on the theme. TestApp.newProcess clears static state but keeps stored
 * preferences, so a theme choice saved before a reset is read by the app after it.
 */
package com.galtaro.android.newslive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Preferences;
import com.galtaro.android.newslive.common.utility.TypefaceSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        TestApp.newProcess();
    }

    private static PreferencesActivity openFrom(NewsLiveActivity main) {
        // The menu item starts PreferencesActivity, and follow opens it from the intent that was
        // started.
        shadowOf(main).clickMenuItem(R.id.menu_pref);
        return TestApp.follow(main, PreferencesActivity.class);
    }

    private static String label(PreferencesActivity preferences, int id) {
        return ((TextView) preferences.findViewById(id)).getText().toString();
    }

    private Typeface font(String file) {
        // assertSame below expects views to hold this same instance for the same font file.
        return TypefaceSingleton.getInstance().getTypeFace(app, "fonts/" + file);
    }

    /** Taps a row, then an entry of the list dialog it opens. */
    private static Dialog pick(PreferencesActivity preferences, int row, int entry) {
        preferences.findViewById(row).performClick();
        // The row click has just opened this dialog, so it is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(entry);
        // Running the looper lets the pick's handlers save the choice and refresh the labels
        // before the caller checks them.
        TestApp.idle();
        return dialog;
    }

    @Test
    public void screenShowsTheCurrentSettingsInTheChosenFont() {
        PreferencesActivity preferences = openFrom(TestApp.start());

        assertEquals("Preferences", ((TextView) preferences.getSupportActionBar().getCustomView()).getText().toString());
        // With no stored choice, these are the defaults: DejaVu Sans, Medium and Dark.
        assertEquals("DejaVu Sans", label(preferences, R.id.font_text));
        assertEquals("Medium", label(preferences, R.id.fontSizeText));
        assertEquals("Dark", label(preferences, R.id.themeText));
        assertSame(font("DejaVuSans.ttf"), ((TextView) preferences.findViewById(R.id.themeTitle)).getTypeface());
    }

    @Test
    public void fontDialogListsEachFontInItselfAndAPickIsSavedAndShown() {
        PreferencesActivity preferences = openFrom(TestApp.start());
        preferences.findViewById(R.id.font).performClick();
        ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Entry 1 of the font list is drawn in its own typeface, so each font shows in itself.
        TextView serif = (TextView) fonts.getAdapter().getView(1, null, fonts);
        assertEquals("DejaVu Serif", serif.getText().toString());
        assertSame(font("DejaVuSerif.ttf"), serif.getTypeface());

        Dialog dialog = pick(preferences, R.id.font, 1);

        assertFalse(dialog.isShowing());
        // The stored value is the index of the picked entry.
        assertEquals(1, Preferences.getFont(app));
        assertEquals("DejaVu Serif", label(preferences, R.id.font_text));
        assertSame(font("DejaVuSerif.ttf"), ((TextView) preferences.findViewById(R.id.font_text)).getTypeface());
    }

    @Test
    public void cancelClosesTheDialogWithoutChange() {
        PreferencesActivity preferences = openFrom(TestApp.start());
        preferences.findViewById(R.id.textSize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.cancel).performClick();

        assertFalse(dialog.isShowing());
        // Index 1 is the Medium size, which is still stored after the cancel.
        assertEquals(1, Preferences.getTextFontSize(app));
        assertEquals("Medium", label(preferences, R.id.fontSizeText));
    }

    @Test
    public void mainListIsRebuiltInTheNewSizeAndFontOnReturn() {
        // The main screen is built through a controller so it can be stopped while preferences are
        // open and later resumed, as on a real return.
        ActivityController<NewsLiveActivity> main = Robolectric.buildActivity(NewsLiveActivity.class, TestApp.launchIntent()).setup();
        TestApp.idle();
        PreferencesActivity preferences = openFrom(main.get());
        main.pause().stop();

        // Size entry 2 is Large and font entry 1 is DejaVu Serif.
        pick(preferences, R.id.textSize, 2);
        pick(preferences, R.id.font, 1);
        assertEquals("Large", label(preferences, R.id.fontSizeText));
        preferences.finish();
        // On resume the main list is built again, and its first row must use the new size and
        // font.
        main.restart().start().resume();
        TestApp.idle();

        TextView row = (TextView) main.get().getListView().getChildAt(0).findViewById(android.R.id.text1);
        assertEquals(20, row.getTextSize(), 0.01);
        assertSame(font("DejaVuSerif.ttf"), row.getTypeface());
    }

    @Test
    public void themePickIsConfirmedAndAppliesAfterRestart() throws Exception {
        PreferencesActivity preferences = openFrom(TestApp.start());

        // Theme entry 1 is Light. Picking it opens a confirmation dialog, and the current text
        // colour stays at the old theme's white.
        pick(preferences, R.id.theme, 1);

        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        assertEquals(app.getString(R.string.apply_theme_message), ((TextView) shadowOf(confirmation).getView()).getText().toString());
        assertEquals("#FFFFFF", Cache.getInstance().getTextColor(app));

        // A new process reads the stored theme again, so the light theme and black text apply only
        // from here on.
        TestApp.newProcess();
        NewsLiveActivity main = TestApp.start();
        assertEquals("#000000", Cache.getInstance().getTextColor(app));
        TextView row = (TextView) main.getListView().getChildAt(0).findViewById(android.R.id.text1);
        assertEquals(Color.BLACK, row.getCurrentTextColor());
        assertEquals((int) app.getResources().getIdentifier("Theme.Sherlock.Light", "style", app.getPackageName()),
                (int) shadowOf(main).callGetThemeResId());
        assertEquals("Light", label(openFrom(main), R.id.themeText));
    }

    @Test
    public void homeClosesTheScreen() {
        PreferencesActivity preferences = openFrom(TestApp.start());
        shadowOf(preferences).clickMenuItem(android.R.id.home);
        // The home item finishes the preferences screen.
        assertTrue(preferences.isFinishing());
    }
}
