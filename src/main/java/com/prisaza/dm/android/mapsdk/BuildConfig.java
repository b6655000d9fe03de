package com.prisaza.dm.android.mapsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prisaza.dm.android.mapsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String DEEPMAP_SDK_VERSION_STRING = "2.3.1";
  public static final String GIT_REVISION_SHORT = "2a9e3d6";
  public static final String DEEPMAP_VERSION_STRING = "DeepMap™ 2.3.1.LOCAL 2a9e3d6";
}
