package com.ralvavan.afdptemplatenextgen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.proto.demo.store";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "release_appApi16";
  public static final String FLAVOR_api = "api16";
  public static final String FLAVOR_certificat = "release_app";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "4.8.6";
  // Fields from default config.
  public static final String GIT_SHA = "160b14b6c1";
  public static final boolean DEBUG_ERASE_DB_ON_LAUNCH = false;
}
