package com.xh.assist;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xh.assist";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "v2.0.0.20260203";
  public static final int VERSION_CODE = 1781;
}
