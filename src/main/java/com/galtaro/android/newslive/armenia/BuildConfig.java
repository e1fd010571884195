package com.galtaro.android.newslive.armenia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
