package com.galtaro.android.newslive.common.text.converter;

/**
 * Interface for custom text converter
 */
public interface CustomTextConverter {
    /**
     * Converts the given text
     * @param text - text to convert
     * @return - converted, readable text to represent on the screen
     */
    String convert(String text);
}
