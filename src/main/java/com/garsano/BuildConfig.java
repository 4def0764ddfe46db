package com.garsano;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garsano";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4142;
  public static final String VERSION_NAME = "4.18.38";
  public static final String BASE_HOST_URL = "https://www.mealorders.example";
  public static final String DTX_APPLICATION_ID = "YOUR_DTX_APPLICATION_ID";
  public static final String DTX_BEACON_URL = "https://beacon.monitoring.example/mbeacon";
  public static final String DTX_START = "true";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String PRODUCTION = "1";
  public static final String CLEARTEXT_TRAFFIC_PERMITTED = "false";
}
