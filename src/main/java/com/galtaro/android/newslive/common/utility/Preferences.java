package com.galtaro.android.newslive.common.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtaro.android.newslive.common.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Preferences {
	/** Private Constructor */
	private Preferences() {
	}

	private static final String TAG = Preferences.class.getSimpleName();
	private static final String EDITION = "edition";
	private static final String THEME = "theme";
	private static final String FONT_SIZE_HTML = "FontSizeHtml";
	private static final String FONT_SIZE_TEXT = "FontSizeText";
	private static final String FONT = "font";
	private static final String COPY = "copy";
	private static int CURRENT_THEME = -1;

	/**
	 * 
	 * @param ctx
	 *            The context from which to derive the preference resource
	 * @return The currently selected Edition;
	 */
	public static int getEdition(Context ctx) {
		// If no edition has been saved yet, index 0 is returned.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
				EDITION, 0);
	}

	/**
	 * 
	 * @param ctx
	 *            Context for Setting Edition from SharedPreferences
	 * @param value
	 *            The index Value of the Edition.
	 * 
	 */
	public static void setEdition(Context ctx, int value) {
		Preferences.setPreference(ctx, EDITION, value);
	}

	/**
	 * @param ctx
	 *            The context from which to derive the preference resource
	 * @param edition
	 *            The current edition
	 * 
	 * @return The preferred newspaper order for a given edition
	 */
	public static Set<String> getNewspaperOrderForEdition(Context ctx, String edition) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// The edition string is the preference key itself, so the order for each edition is stored
		// under its own key, separate from the fixed keys above.
		String savedOrder = prefs.getString(edition, null);
		// Returns null, not an empty set, when no order has been saved for this edition. Callers
		// must check for null before iterating.
		Set<String> newspaperValues = null;
		if (savedOrder != null) {
			// LinkedHashSet keeps the split order, so the saved newspaper order survives the round
			// trip. Duplicate names are collapsed to their first position.
			newspaperValues = new LinkedHashSet<>();

			// Names are assumed to contain no commas. For example "a,b,c" yields [a, b, c].
			String[] values = savedOrder.split(",");
			Collections.addAll(newspaperValues, values);
		}

		return newspaperValues;
	}

	/**
	 * 
	 * @param ctx
	 *            The context from which to derive the preference resource
	 * @param edition
	 *            The edition for which the user has a set preference
	 * @param value
	 *            The preferred order for newspaper slides for a given edition
	 */

	public static void setNewspaperOrderForEdition(Context ctx, String edition,
												   Set<String> value) {
		// The order is stored as one comma-joined string rather than a string set, because a
		// stored string set does not keep its order. For example [a, b, c] is saved as "a,b,c". An
		// empty set is saved as "", which reads back as a set holding one empty name, not as null.
		StringBuffer out = new StringBuffer();
		Iterator<String> iter = value.iterator();
		while (iter.hasNext()) {
			String in = iter.next();
			out.append(in);
			if (iter.hasNext()) {
				out.append(","); // Append a comma
			}
		}
		Preferences.setPreference(ctx, edition, out.toString());
	}

	/**
	 * 
	 * @param ctx
	 *            The context from which to derive the preference resource
	 * @return The currently selected Theme
	 */
	public static int getTheme(Context ctx) {
		// The theme is read from storage only on the first call in a process, with -1 marking "not
		// yet loaded". Later calls return the cached value without touching SharedPreferences, so
		// the stored value must never be -1.
		if (CURRENT_THEME == -1) {
			CURRENT_THEME = PreferenceManager.getDefaultSharedPreferences(ctx)
					.getInt(THEME, 0);
		}
		return CURRENT_THEME;
	}

	/**
	 * 
	 * @param ctx
	 *            Context for Setting Theme from SharedPreferences
	 * @param value
	 *            The index Value of the Theme
	 */
	public static void setTheme(Context ctx, int value) {
		Preferences.setPreference(ctx, THEME, value);
	}

	/**
	 * Gets the Theme ID as a string from the Context given
	 * 
	 * @param ctx
	 *            The context from which to derive the preference resource
	 * @return The currently selected Theme
	 */
	public static String getThemeId(Context ctx) {
		// The stored theme index must lie within R.array.themeValues, or an
		// ArrayIndexOutOfBoundsException is thrown.
		return ctx.getResources().getStringArray(R.array.themeValues)[getTheme(ctx)];
	}

	/**
	 * Read the current text font size from shared preference.
	 * 
	 * @param ctx
	 *            Context for getting shared preference.
	 * @return Index value for text font size.
	 */
	public static int getTextFontSize(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
				FONT_SIZE_TEXT, 1);
	}

	/**
	 * Save text font size to shared preference.
	 * 
	 * @param ctx
	 *            Context for saving shared preference.
	 * @param value
	 *            Value to be written to shared preference.
	 */
	public static void setTextFontSize(Context ctx, int value) {
		Preferences.setPreference(ctx, FONT_SIZE_TEXT, value);
	}

	/**
	 * Read the current html per cent font size from shared preference.
	 * 
	 * @param ctx
	 *            Context for getting shared preference.
	 * @return Per cent value for html font size.
	 */
	public static int getHtmlFontSize(Context ctx) {
		// Unlike the text size, this holds the percentage itself. The default is 180.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
				FONT_SIZE_HTML, 180);
	}

	/**
	 * Save html font size to shared preference.
	 * 
	 * @param ctx
	 *            Context for saving shared preference.
	 * @param value
	 *            Value to be written to shared preference.
	 */
	public static void setHtmlFontSize(Context ctx, int value) {
		Preferences.setPreference(ctx, FONT_SIZE_HTML, value);
	}

	/**
	 * Gets the selected text font size value from the saved index.
	 * 
	 * @param ctx
	 *            Context for resources and shared preferences.
	 * @return Text size value.
	 */
	public static int getFontSizeValue(Context ctx) {
		// The stored text size is an index into R.array.textSizeValues, not a size. The default
		// index 1 picks the second entry.
		return ctx.getApplicationContext().getResources()
				.getIntArray(R.array.textSizeValues)[getTextFontSize(ctx)];
	}

	/**
	 * Gets the selected font from user preference.
	 * 
	 * @param ctx
	 *            Context for resources and shared preferences.
	 * @return Index value for font.
	 */
	public static int getFont(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(FONT,
				0);
	}

	/**
	 * Stores the selected font to shared preference.
	 * 
	 * @param ctx
	 *            Context for saving shared preference.
	 * @param value
	 *            Value to be written to shared preference.
	 */
	public static void setFont(Context ctx, int value) {
		Preferences.setPreference(ctx, FONT, value);
	}

	/**
	 * Is font files copied to Android storage directory.
	 * 
	 * @param ctx
	 *            Context for getting shared preference.
	 * @return Boolean value for font file copy status.
	 */
	public static boolean isFontFilesCopied(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				COPY, false);
	}

	/**
	 * Save font files copy status to shared preference.
	 * 
	 * @param ctx
	 *            Context for saving shared preference.
	 * @param value
	 *            Value to be written to shared preference.
	 */
	public static void setFontFilesCopied(Context ctx, boolean value) {
		Preferences.setPreference(ctx, COPY, value);
	}

	/**
	 * Sets a Preference name in the Default Preference Resourse and the Values
	 * for the same
	 * 
	 * @param ctx
	 *            The context from which to derive the preference resource
	 * @param name
	 *            The name of the Preference
	 * @param value
	 *            The current value to be set. Could be Int,Float or String
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static void setPreference(Context ctx, String name, Object value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		// The type of the value decides which typed put is used. A later read must use the
		// matching getter for the same key, or SharedPreferences throws a ClassCastException.
		if (value instanceof Integer) {
			editor.putInt(name, ((Integer) value).intValue());
		}
		if (value instanceof Float) {
			editor.putFloat(name, ((Integer) value).intValue());
		} else if (value instanceof Boolean) {
			editor.putBoolean(name, ((Boolean) value).booleanValue());
		} else if (value instanceof Set<?>) {
			editor.putStringSet(name, (Set<String>) value);
		} else if (value instanceof String) {
			editor.putString(name, (String) value);
		}

		// commit() writes to storage synchronously before it returns, so a value written here can
		// be read back at once, even from a new SharedPreferences lookup.
		editor.commit();
	}
}
