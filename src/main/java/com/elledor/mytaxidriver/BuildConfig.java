package com.elledor.mytaxidriver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elledor.mytaxidriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "releaseFlavor";
  public static final int VERSION_CODE = 3090;
  public static final String VERSION_NAME = "3.10.54";
}
