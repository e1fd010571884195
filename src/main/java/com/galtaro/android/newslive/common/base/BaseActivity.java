/*
 * Applies the stored theme before creation: the theme id from Preferences, with each underscore
 * turned into a dot, is looked up as a style resource of this package.
 */
package com.galtaro.android.newslive.common.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.galtaro.android.newslive.common.utility.Preferences;

public class BaseActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, as in BaseFragmentActivity.
		setTheme(getResources().getIdentifier(Preferences.getThemeId(getApplicationContext()).replace("_", "."), "style", getPackageName()));
		super.onCreate(savedInstanceState);
	}
}
