/*
 * Base activity that applies the user's chosen theme and sets up the action bar for subclasses.
 * onCreate sets the theme returned by getThemeId before the superclass builds the window, then
 * stores the support action bar in ab. setActionBarTitle uses ab, so it must only run after
 * onCreate.
 */
package com.galtaro.android.newslive.common.base;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galtaro.android.newslive.common.R;
import com.galtaro.android.newslive.common.text.converter.Converter;
import com.galtaro.android.newslive.common.utility.Preferences;

public class BaseFragmentActivity extends SherlockFragmentActivity {

	protected ActionBar ab = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Underscores in the theme value become dots to form a style name looked up in this
		// package, so a value "A_B" resolves style "A.B"; an unknown name resolves to 0.
		setTheme(getResources().getIdentifier(getThemeId().replace("_", "."), "style", getPackageName()));
		super.onCreate(savedInstanceState);
		ab = getSupportActionBar();
		// Below Ice Cream Sandwich, a stored theme id containing "Styled" gets its bar backgrounds
		// set here in code; REPEAT on both axes tiles each bitmap instead of stretching it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && Preferences.getThemeId(getApplicationContext()).contains("Styled")) {
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			ab.setBackgroundDrawable(bg);
			BitmapDrawable bgSplit = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);
			bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			ab.setSplitBackgroundDrawable(bgSplit);
		}
	}

	protected void setActionBarTitle(String title) {
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		// Inflated with the bar's themed context so the view picks up the action bar styling; the
		// title text is passed through Converter before display.
		TextView actionBarTitleTextView = (TextView) LayoutInflater.from(getSupportActionBar().getThemedContext()).inflate(R.layout.action_bar_title, null, false);
		actionBarTitleTextView.setText(Converter.getInstance().convert(getApplicationContext(), title));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(actionBarTitleTextView);
	}

	protected String getThemeId() {
		// The preference holds an index into themeValues; an index past the end of the array
		// throws.
		return getResources().getStringArray(R.array.themeValues)[Preferences.getTheme(getApplicationContext())];
	}
}
