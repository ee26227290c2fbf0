package com.elnolor.ecosphere.intl;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elnolor.ecosphere.intl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "1.4.9";
    public static final String ecoVersion = "1.4.9.190315.1";
    public static final String AppCode = "i_eco_e";
    public static final boolean isRussion = false;
}
