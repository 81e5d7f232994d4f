package com.weltetra.help;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.weltetra.help";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  // The system property help.server points it elsewhere, such as at a server on this machine.
  public static final String SERVER = System.getProperty("help.server", "https://server.example/");
}
