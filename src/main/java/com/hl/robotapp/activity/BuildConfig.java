package com.hl.robotapp.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hl.robotapp.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "r360_market";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "";
  @Deprecated
  public static final String PACKAGE_NAME = "com.hl.robotapp.activity";
}
