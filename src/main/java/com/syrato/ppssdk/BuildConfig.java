package com.syrato.ppssdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.syrato.ppssdk";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://commerce.example/";
  public static final String LOGIN_BASE_URL = "https://login.example";
  public static final String FLAVOR = "normalProd";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2.0";
  public static final String FLAVOR_version = "normal";
  public static final String FLAVOR_server = "prod";
  public static final String SDK_VERSION = "1.2.0";
  public static final String DEVICE_TYPE = "Android";
}
