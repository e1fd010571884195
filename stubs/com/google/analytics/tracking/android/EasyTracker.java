/*
 * Stand-in for the analytics SDK's EasyTracker (analytics service, not rebuilt here): it only
 * logs the activity starts and stops it is told of.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "stop " + activity.getClass().getSimpleName());
    }
}
