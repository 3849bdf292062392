package com.pelriren.luagame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelriren.luagame";
  @Deprecated
  public static final String APPLICATION_ID = "com.pelriren.luagame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String ADMOD_APP_ID = "YOUR_ADMOB_APP_ID";
  public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
  public static final String GP_OAUTH_CLIENT_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID";
}
