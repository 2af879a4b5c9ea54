package com.drasalin.swagger5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final boolean HAS_VIDEO = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.drasalin.lcxescooters";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.1.2";
    public static final String APP_NAME = "Super Escooter";
    public static final String BLUETOOTH_NAME = "S1-A";
    public static final String BLUETOOTH_NAME2 = "S1--A";
    public static final String BLUETOOTH_NAME3 = "1PLUS";
    public static final String BLUETOOTH_NAME4 = "Phantomgogo";
    public static final String BLUETOOTH_NAME5 = "phantomgogo";
}
