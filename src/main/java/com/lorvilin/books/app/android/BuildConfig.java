package com.lorvilin.books.app.android;

import com.lorvilin.books.app.android.util.FakeStethoHelper;
import com.lorvilin.books.app.android.util.StethoHelper;

public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.texidium.ereader";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 1231;

  public static final String VERSION_NAME = "2.4";

  /** Build env type */
  public static final String ENV_TYPE = "PROD";

  public static final boolean PRERELEASE = false;

  public static final StethoHelper STETHO = new FakeStethoHelper();

  /** Hockeyapp ID */
  public static final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_ID";
  /** Default email for signin */
  public static final String SIGNIN_EMAIL = "";
  /** Default password for signin */
  public static final String DEFAULT_PASSWORD = "";
}
