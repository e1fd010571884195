/*
 * Shows the current font, text size and theme settings and lets the user change each through a
 * list dialog. Each dialog lists the entries of a string-array resource. A tap stores the tapped
 * position as the new index through Preferences, redraws the labels via reset() and closes the
 * dialog. The getter helpers read the same arrays indexed by the stored values, so stored
 * positions and array order must stay aligned. All visible text goes through the converter and is
 * drawn in the user's selected font.
 */
package com.galtaro.android.newslive.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.galtaro.android.newslive.common.base.BaseActivity;
import com.galtaro.android.newslive.common.text.converter.Converter;
import com.galtaro.android.newslive.common.utility.Preferences;
import com.galtaro.android.newslive.common.utility.TypefaceSingleton;

/**
 * This activity should change the users preferences.
 * 
 */
public class PreferencesActivity extends BaseActivity {
	
	public static final String TAG = "PreferencesActivity";
	
	/**
	 * Label views are fetched again from the layout on every reset(); they hold no state between
	 * calls.
	 */
	private TextView tvFontTitle = null;
	private TextView tvFontText = null;
	private TextView tvFontSizeTitle = null;
	private TextView tvFontSizeText = null;
	private TextView tvThemeTitle = null;
	private TextView tvThemeText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// The title is shown as a custom view so its text can go through the converter, which is
		// why the default title is hidden.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		setActionBarTitle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// init the layout
		setContentView(R.layout.preferences);
		
		// get needed elements
		LinearLayout llFont = (LinearLayout) findViewById(R.id.font);
		// Each of the three rows opens its own dialog; all three reuse the dialog_fonts layout
		// with a title, a list and a cancel button.
		LinearLayout llTextSize = (LinearLayout) findViewById(R.id.textSize);
		LinearLayout llTheme = (LinearLayout) findViewById(R.id.theme);
		
		// Open a dialog to change the app theme
		llTheme.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// get the dialog
				final Dialog dialog = new Dialog(PreferencesActivity.this);
				// hide the window title
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// get the needed layout
				final LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; it becomes the dialog's content only after the list
				// is configured.
				final LinearLayout llDialog = (LinearLayout) li.inflate(R.layout.dialog_fonts, null);
				
				// apply the title of the dialog (generate)
				TextView dialog_title = (TextView) llDialog.findViewById(R.id.dialog_title);
				dialog_title.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.theme)));
				
				// get the theme list adapter
				ThemeListAdapter adapterThemes = new ThemeListAdapter(getApplicationContext());
				
				// init the theme list
				ListView lvThemes = (ListView) llDialog.findViewById(android.R.id.list);
				
				/* Transparent cache color hint for this list view */
				lvThemes.setCacheColorHint(Color.TRANSPARENT);
	
				// listener
				lvThemes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped position becomes the stored theme index; getThemeName() later
						// uses it to index themeNames, the same array this dialog lists.
						Preferences.setTheme(PreferencesActivity.this.getApplicationContext(), position);
						// Labels are redrawn before the dialog closes; the theme label keeps the
						// theme in force, which changes at the next start.
						reset();
						NewsLiveActivity.setPrefUpdated(true);
						setActionBarTitle();
						
						// A failing dismiss is only logged, so the confirmation popup below still
						// appears.
						try {
							dialog.dismiss();
						} catch(Exception e) { Log.e(TAG, "Error while dialog dismiss", e); }

						// The confirmation is a list_item TextView sized by the current text size
						// preference; it cannot be cancelled, so it closes only through its OK
						// button, whose listener adds nothing to the default close.
						TextView popuptext = (TextView) li.inflate(R.layout.list_item, null);
						popuptext.setText(Converter.getInstance().convert(getApplicationContext(), getResources().getString(R.string.apply_theme_message)));
						popuptext.setTextSize(Preferences.getFontSizeValue(PreferencesActivity.this));
						new AlertDialog.Builder(PreferencesActivity.this)
									   .setView(popuptext)
									   .setCancelable(false)
									   .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										   })
									  .show();
					}
				});
				
				// apply the list view adapter
				lvThemes.setAdapter(adapterThemes);
				
				// apply the layout
				dialog.setContentView(llDialog);
				
				// init the cancel button
				Button button_cancel = (Button) llDialog.findViewById(R.id.cancel);
				// The cancel button uses the currently selected font file, as the settings labels
				// do.
				button_cancel.setTypeface(TypefaceSingleton.getInstance().getTypeFace(PreferencesActivity.this, "fonts/" + getFontFile()));
				button_cancel.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.button_cancel)));
				
				// listener for the cancel button
				button_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// close just the dialog
						dialog.dismiss();
					}
				});
				// show the dialog
				dialog.show();
			}
		});

		// Same dialog flow as the theme row, but no confirmation popup follows a choice.
		llTextSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get the dialog
				final Dialog dialog = new Dialog(PreferencesActivity.this);
				// hide the window title
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// get the needed layout
				LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final LinearLayout llDialog = (LinearLayout) li.inflate(R.layout.dialog_fonts, null);
				
				// apply the title of the dialog (generate)
				TextView dialog_title = (TextView) llDialog.findViewById(R.id.dialog_title);
				dialog_title.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.fontSize)));
				
				// get the font size list adapter
				FontSizeListAdapter adapterSizes = new FontSizeListAdapter(getApplicationContext());
				
				// init the font size list
				ListView lvSizes = (ListView) llDialog.findViewById(android.R.id.list);
				
				/* Transparent cache color hint for this list view */
				lvSizes.setCacheColorHint(Color.TRANSPARENT);
				
				// listener to apply the selected size
				lvSizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Stores the position as the text size index, which getFontSize() maps
						// into textSizeNames.
						Preferences.setTextFontSize(PreferencesActivity.this.getApplicationContext(), position);
						reset();
						// Marks preferences as updated in NewsLiveActivity, as the other two
						// dialogs also do.
						NewsLiveActivity.setPrefUpdated(true);
						setActionBarTitle();
						
						try {
							dialog.dismiss();
						} catch(Exception e) { Log.e(TAG, "Error while dialog dismiss", e); }
					}
				});
				
				// apply the list view adapter
				lvSizes.setAdapter(adapterSizes);

				// apply the layout
				dialog.setContentView(llDialog);
				
				// init the cancel button
				Button button_cancel = (Button) llDialog.findViewById(R.id.cancel);
				button_cancel.setTypeface(TypefaceSingleton.getInstance().getTypeFace(PreferencesActivity.this, "fonts/" + getFontFile()));
				button_cancel.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.button_cancel)));
				
				// listener for the cancel button
				button_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// close just the dialog
						dialog.dismiss();
					}
				});
				
				// show the dialog
				dialog.show();
			}
		});

		// Font dialog: its rows preview each font, and a choice takes effect in the labels at once
		// via reset().
		llFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Open a dialog to change the app font
				final Dialog dialog = new Dialog(PreferencesActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final LinearLayout llDialog = (LinearLayout) li.inflate(R.layout.dialog_fonts, null);
				
				// apply the title of the dialog (generate)
				TextView dialog_title = (TextView) llDialog.findViewById(R.id.dialog_title);
				dialog_title.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.font)));
				
				// get the font list adapter
				CustomFontListAdapter adapterFonts = new CustomFontListAdapter(getApplicationContext());
				ListView lvFonts = (ListView) llDialog.findViewById(android.R.id.list);
				/* Transparent cache color hint for this list view */
				lvFonts.setCacheColorHint(Color.TRANSPARENT);
				
				// listener
				lvFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes both font_names and font_files, so the two arrays
						// must list the fonts in the same order.
						Preferences.setFont(PreferencesActivity.this.getApplicationContext(), position);
						reset();
						NewsLiveActivity.setPrefUpdated(true);
						setActionBarTitle();
						
						try {
							dialog.dismiss();
						} catch(Exception e) { Log.e(TAG, "Error while dialog dismiss", e); }
					}
				});
				
				// apply the list view adapter
				lvFonts.setAdapter(adapterFonts);
				
				// Content is set only after the list has its adapter and click listener.
				dialog.setContentView(llDialog);
				Button button_cancel = (Button) llDialog.findViewById(R.id.cancel);
				button_cancel.setTypeface(TypefaceSingleton.getInstance().getTypeFace(PreferencesActivity.this, "fonts/" + getFontFile()));
				button_cancel.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.button_cancel)));
				button_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// close just the dialog
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	
		// Google Analytics
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Labels are rebuilt on every resume, so values changed elsewhere show when the user
		// returns here.
		reset();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Google Analytics
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home/up button only finishes this activity.
		case android.R.id.home:
			// finish this activity and return to the start page
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * The stored font index must be below the length of font_names, or this throws
	 * ArrayIndexOutOfBoundsException; the same holds for the helpers below and their arrays.
	 */
	private String getFontName(){
		return getResources().getStringArray(R.array.font_names)[Preferences.getFont(getApplicationContext())];
	}
	
	private String getFontFile() {
		return getResources().getStringArray(R.array.font_files)[Preferences.getFont(getApplicationContext())];
	}
	
	/**
	 * Uses the stored text size index, e.g. index 1 returns the second entry of textSizeNames.
	 */
	private String getFontSize(){
		return getResources().getStringArray(R.array.textSizeNames)[Preferences.getTextFontSize(getApplicationContext())];
	}
	
	private String getThemeName(){
		return getResources().getStringArray(R.array.themeNames)[Preferences.getTheme(getApplicationContext())];
	}
	
	/** 
	 * set all elements of the layout
	 */
	private void reset() {
		// One typeface from the selected font is loaded once and applied to all six labels.
		Typeface tf = TypefaceSingleton.getInstance().getTypeFace(this, "fonts/" + getFontFile());
		
		// the font
		tvFontTitle = (TextView) findViewById(R.id.font_title);
		tvFontTitle.setTypeface(tf);
		tvFontTitle.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.font)));
		
		tvFontText = (TextView) findViewById(R.id.font_text);
		tvFontText.setTypeface(tf);
		tvFontText.setText(Converter.getInstance().convert(getApplicationContext(), getFontName()));
		
		// the text size
		tvFontSizeTitle = (TextView) findViewById(R.id.fontSizeTitle);
		tvFontSizeTitle.setTypeface(tf);
		tvFontSizeTitle.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.fontSize)));
		
		tvFontSizeText = (TextView) findViewById(R.id.fontSizeText);
		tvFontSizeText.setTypeface(tf);
		tvFontSizeText.setText(Converter.getInstance().convert(getApplicationContext(), getFontSize()));
		
		// the theme
		tvThemeTitle = (TextView) findViewById(R.id.themeTitle);
		tvThemeTitle.setTypeface(tf);
		tvThemeTitle.setText(Converter.getInstance().convert(getApplicationContext(), getString(R.string.theme)));
		
		tvThemeText = (TextView) findViewById(R.id.themeText);
		tvThemeText.setTypeface(tf);
		tvThemeText.setText(Converter.getInstance().convert(getApplicationContext(), getThemeName()));
	}
	
	/**
	 * <p>Set the action bar title to the converted preferences title</p>
	 */
	private void setActionBarTitle() {
		// Inflates a new title view on each call and replaces the custom view; it is called again
		// after each change so the title reflects the current settings.
		TextView actionBarTitleTextView = (TextView) LayoutInflater.from(getSupportActionBar().getThemedContext()).inflate(R.layout.action_bar_title, null, false);
		actionBarTitleTextView.setText(Converter.getInstance().convert(getApplicationContext(), getResources().getString(R.string.pref_title)));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(actionBarTitleTextView);
	}
	
	/**
	 * This class is use to apply a list of fonts to the font-dialog
	 * 
	 */ 
	private class CustomFontListAdapter extends android.widget.BaseAdapter {
		/**
		 * Parallel arrays: fontnames[i] is the shown name and fontfiles[i] the file used to render
		 * it.
		 */
		private String fontnames[];
		private String fontfiles[];
		private final Context mContext;
		
		public CustomFontListAdapter(Context c) {
			mContext = c;
			// The arrays are loaded at construction, so they are set before the list asks for a
			// count or a row.
			init();
		}
		
		/**
		 * <p>Get all fontnames out of the Resources</p>
		 */
		public final void init() {
			// get all fontnames
			fontnames = getResources().getStringArray(R.array.font_names);
			// get all fontfiles
			fontfiles = getResources().getStringArray(R.array.font_files);
		}

		@Override
		public int getCount() {
			// The row count follows the names array; fontfiles must be at least as long.
			return fontnames.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; the click listeners use the position
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView ret;
			
			// inflate the layout
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mContext);
				ret = (TextView) li.inflate(R.layout.list_item, parent, false);
			} else {
				// A recycled row keeps its old text and typeface until both are set below, so both
				// must always be set.
				ret = (TextView) convertView;
			}
			// set the fontname
			ret.setText(Converter.getInstance().convert(getApplicationContext(), fontnames[position]));
			// set the font
			Typeface tf = TypefaceSingleton.getInstance().getTypeFace(mContext, "fonts/" + fontfiles[position]);
			ret.setTypeface(tf);
			
			return (ret);
		}
		
		
	}
	
	/**
	 * This class is use to apply a list of fontsizes to the font-size-dialog
	 * 
	 */ 
	private class FontSizeListAdapter extends android.widget.BaseAdapter {
		private String[] names;
		private final Context mContext;
		
		public FontSizeListAdapter(Context c) {
			mContext = c;
			init();
		}
		
		/**
		 * <p>Get all fontsizenames out of the Resources</p>
		 */
		public final void init() {
			// get all fontsizenames
			names = getResources().getStringArray(R.array.textSizeNames);
		}

		@Override
		public int getCount() {
			// One row per entry in textSizeNames.
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView ret;
			
			// inflate the layout
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mContext);
				ret = (TextView) li.inflate(R.layout.list_item, parent, false);
			} else {
				ret = (TextView) convertView;
			}
			// set the sizename
			ret.setText(Converter.getInstance().convert(getApplicationContext(), names[position]));
			// set the font for the layout
			Typeface tf = TypefaceSingleton.getInstance().getTypeFace(mContext, "fonts/" + getFontFile());
			ret.setTypeface(tf);
			
			return (ret);
		}
		
		
	}
	
	/**
	 * This class is use to apply a list of themes to the theme-dialog
	 * 
	 */ 
	private class ThemeListAdapter extends android.widget.BaseAdapter {
		private String[] names;
		private final Context mContext;
		
		public ThemeListAdapter(Context c) {
			mContext = c;
			init();
		}
		
		/**
		 * <p>Get all themenames out of the Resources</p>
		 */
		public final void init() {
			// get all themenames
			names = getResources().getStringArray(R.array.themeNames);
		}

		@Override
		public int getCount() {
			// One row per entry in themeNames, the array getThemeName() reads.
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView ret;
			
			// inflate the layout
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mContext);
				ret = (TextView) li.inflate(R.layout.list_item, parent, false);
			} else {
				ret = (TextView) convertView;
			}
			// set the themename
			ret.setText(Converter.getInstance().convert(getApplicationContext(), names[position]));
			// set the font for the layout
			Typeface tf = TypefaceSingleton.getInstance().getTypeFace(mContext, "fonts/" + getFontFile());
			ret.setTypeface(tf);
			
			return (ret);
		}
		
		
	}
}
