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

    /** Takes a banner's room, 320 x 50 dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }
}
