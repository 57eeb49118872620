package com.alveren.habits;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alveren.habits";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alveren";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.7.33";
  public static final String BASE_API_URL = "https://www.wellness-app.example";
}
