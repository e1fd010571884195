package com.galtaro.android.newslive.common.text.converter;

import android.content.Context;
import android.util.Log;

import com.galtaro.android.newslive.common.R;

/**
 * Singleton that converts text with the custom text converter configured in the string resources.
 */
public class Converter {

    private static final String TAG = "Converter";

    private static Converter instance = new Converter();
    private CustomTextConverter customTextConverter = null;

    public void init(String converterClassName) {
        try {
            // The named class must implement CustomTextConverter and have a public no-argument
            // constructor. On a failure listed below, the error is logged, the converter stays
            // null and convert returns the text unchanged.
            customTextConverter = (CustomTextConverter) Class.forName(converterClassName).newInstance();
        } catch (InstantiationException e) {
            Log.e(TAG, "Unable to initialize text converter: " + converterClassName);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to initialize text converter: " + converterClassName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Text converter not found: " + converterClassName);
        }
    }

    public static Converter getInstance() {
        return instance;
    }

    public String convert(Context ctx, String val) {
        // The resource is read on every call. An empty class name means no conversion, and the
        // text is returned unchanged.
        String converterClassName = ctx.getResources().getString(R.string.text_converter_class_name);
        if(!converterClassName.equals("")) {
            // The converter is created once, on first use, and then reused by every later call of
            // the singleton.
            if (customTextConverter == null) {
                init(converterClassName);
            }
            if (customTextConverter != null) {
                val = customTextConverter.convert(val);
            }
        }
        return val;
    }
}
