package net.albetix.aeii.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.albetix.aeii.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1063;
  public static final String VERSION_NAME = "4.2.6.3";
}
