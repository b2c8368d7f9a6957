package com.dordevia.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static int VERSION_CODE = 49;
    public final static String VERSION_NAME = "1.0.4";
}
