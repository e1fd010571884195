package com.galtaro.android.newslive.common.utility;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.galtaro.android.newslive.common.R;

/**
 * Ad utility which loads ad for given application based on settings in strings.xml.
 */
public class AdUtility {

    public static final String TAG = "AdUtility";

    @Override
    public String toString() {
        return "AdUtility";
    }

    private AdView adView;


    /**
     * Loads a new ad
     *
     * @param activity -- Activity in which ad needs to be placed
     * @param parent -- Parent with any container for ad view.
     * @param adspace -- id of the container where ad view will be placed.
     */
    public void displayAd(Activity activity,View parent,int adspace){
        // A null activity silently skips the ad. Any failure below is only logged, so the screen
        // keeps working without an ad.
        if(null!=activity){
            try {
                adView = new AdView(activity, AdSize.BANNER, activity.getResources().getString(R.string.admob_pub_id));

                // The adspace view must be a LinearLayout inside parent. Otherwise the cast or
                // addView fails into the catch.
                LinearLayout layout= (LinearLayout)parent.findViewById(adspace);

                layout.addView(adView);
                AdRequest request = new AdRequest();

                adView.loadAd(request);

            } catch(Exception e){
                Log.e(TAG, "Error while loading ad. Error - "+e.getMessage());
            }
        }
    }
}
