/*
 * Stand-in for the Graphite font renderer (a renderer, not rebuilt here; the app reaches it only
 * on API 10 and lower): it loads nothing and hands back the default typeface.
 */
package org.sil.palaso;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class Graphite {
    public static void loadGraphite() {
    }

    public static Object addFontResource(AssetManager assets, String fontFile, String name, int flags) {
        return Typeface.DEFAULT;
    }
}
