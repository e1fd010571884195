/*
 * Stand-in for the analytics SDK's tracker (analytics service, not rebuilt here): it only logs
 * the views it is told of.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public void trackView(String appScreen) {
        Log.d("Tracker", "view " + appScreen);
    }
}
