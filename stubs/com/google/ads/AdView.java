/*
 * Stand-in for the ad SDK's banner view (ad service, not rebuilt here): an empty view that takes
 * the place the banner would fill and loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
