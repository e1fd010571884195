/*
 * A process-wide cache of Typefaces keyed by asset path. The first request for a path loads the
 * font from assets; later requests return that same object.
 */
package com.galtaro.android.newslive.common.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Singleton that loads typefaces from the assets, each path once per process.
 */
public class TypefaceSingleton {

    private static TypefaceSingleton instance = new TypefaceSingleton();
    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static TypefaceSingleton getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads that ask for a new path at once load it only once. The context
     * is used only when the font is loaded.
     */
    public synchronized Typeface getTypeFace(Context ctx, String assetPath) {
        Typeface tf = typefaces.get(assetPath);
        if (tf == null) {
            tf = Typeface.createFromAsset(ctx.getAssets(), assetPath);
            typefaces.put(assetPath, tf);
        }
        return tf;
    }
}
