package com.ironsource.adapters.unityads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  @Deprecated
  public static final String APPLICATION_ID = "com.ironsource.adapters.unityads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.3.9";
  public static final String LIBRARY_PACKAGE_NAME = "com.ironsource.adapters.unityads";
  public static final String GitHash = "eaac7d847";
}
