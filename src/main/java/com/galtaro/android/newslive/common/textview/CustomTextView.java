/*
 * A TextView subclass that picks its typeface every time text is set, then lets the base class
 * display the text. A resource flag chooses the font path: an "indic" value uses a
 * Graphite-rendered font on older Android versions and a fixed fallback font on newer ones, while
 * any other value uses the font file chosen in preferences.
 */
package com.galtaro.android.newslive.common.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import com.galtaro.android.newslive.common.R;
import com.galtaro.android.newslive.common.utility.Preferences;
import com.galtaro.android.newslive.common.utility.TypefaceSingleton;

import org.sil.palaso.Graphite;

public class CustomTextView extends android.widget.TextView{

    /**
     * Shared by all instances and read from resources once, on the first setText call, then kept
     * for the life of the process.
     */
    static String flag = null;
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // The check on flag below is case-insensitive, so "Indic" or "INDIC" also take the indic
        // path.
        if(flag==null) {
            flag = getContext().getResources().getString(R.string.textview_flag);
        }

        if ((flag != null) && (flag.equalsIgnoreCase("indic"))) {

            // Only on API 10 and below is the Graphite renderer loaded and the font registered
            // through it, taking the file from font_files at the index stored in preferences.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                Graphite.loadGraphite();
                Typeface tf = (Typeface) Graphite.addFontResource(getContext().getAssets(),
                        getResources().getStringArray(R.array.font_files)[Preferences.getFont(getContext())], "custom", 0);
                this.setTypeface(tf);
            } else {
                this.setTypeface(TypefaceSingleton.getInstance().getTypeFace(getContext(), "fonts/DroidSansFallback.ttf"));
            }

        } else {
            // The preferred font file is loaded from the fonts/ folder of the assets.
            this.setTypeface(TypefaceSingleton.getInstance().getTypeFace(getContext(), "fonts/" + getResources().getStringArray(R.array.font_files)[Preferences.getFont(getContext())]));
        }

        // The typeface is set before the base call, so the new text is drawn with it.
        super.setText(text, type);
    }
}
