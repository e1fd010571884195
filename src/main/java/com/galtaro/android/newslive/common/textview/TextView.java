package com.galtaro.android.newslive.common.textview;

import android.content.Context;

/**
 * Singleton implementation for returning android textview
 * Applies necessary font settings
 */
public class TextView {

    private static final String TAG = "TextView";

    private static TextView instance = new TextView();

    public static TextView getInstance() {
        return instance;
    }

    /**
     * Each call returns a new CustomTextView, so every view gets the font handling done in its
     * setText.
     */
    public android.widget.TextView getNew(Context ctx){

        return new CustomTextView(ctx);
    }
}
