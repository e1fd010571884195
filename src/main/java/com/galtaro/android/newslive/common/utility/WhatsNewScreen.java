/*
 * Shows a what's-new dialog when the app's version code differs from the one stored in the default
 * shared preferences, then stores the new code.
 */
package com.galtaro.android.newslive.common.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galtaro.android.newslive.common.R;

/**
 * Shows what is new in this version once: the version code shown last is kept in the
 * preferences.
 */
public class WhatsNewScreen {

    private static final String TAG = "WhatsNewScreen";
    private static final String LAST_VERSION = "whatsNewVersion";

    private final Activity activity;

    public WhatsNewScreen(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        int version;
        // If the version cannot be read, the error is logged and nothing is shown or stored.
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to read the version", e);
            return;
        }
        // The default of -1 makes a first run differ. Any change, up or down, shows the dialog:
        // for example, stored 5 and current 6 shows it and stores 6.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt(LAST_VERSION, -1) != version) {
            // The code is stored, with a synchronous commit, before the dialog is built, so the
            // dialog is not shown again even if this one never closes normally.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(LAST_VERSION, version).commit();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.whats_new_title)
                    .setMessage(R.string.whats_new_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
