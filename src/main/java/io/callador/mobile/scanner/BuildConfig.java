package io.callador.mobile.scanner;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String APPLICATION_ID = "io.callador.mobile.scanner";

  public static final int VERSION_CODE = 6;

  public static final String VERSION_NAME = "1.0.4";

  // The server picker's initial text: no server is built in, only the scheme to complete.
  public static final String QQQ_SERVER_URL = "https://";
}
