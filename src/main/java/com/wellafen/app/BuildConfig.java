package com.wellafen.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "it.wellafen.app";
    public static final String BUILD_TYPE = "release";
    public static final String COUNTRY = "Italy";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "italy";
    public static final int VERSION_CODE = 101004;
    public static final String VERSION_NAME = "1.1.4";
}
