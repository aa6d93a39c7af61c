package com.telvebex.fwyzl;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.telvebex.fwyzl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "common";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.1.1";
  public static final int ClientType = 401;
}
