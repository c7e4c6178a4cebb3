package com.pelvatix.mips.provlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelvatix.mips.provlib";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEFAULT_DBG_LOGGING_ENABLED = false;
  public static final boolean ALLOW_DBG_LOGGING_CHANGES = true;
  public static final String ALLOWED_GID1_REGEX = "^(BA0[01].*|BAE[0123]0{12})$";
  public static final boolean ALLOW_SYSTEM_ACCESS = true;
  public static final boolean ALLOW_UNAUTHORIZED_CALLERS = false;
  public static final String FEATURE_METADATA = "";
  public static final String FLAVOR = "mvs";
  public static final String LOG_TAG = "MVS_EPS";
  public static final boolean PROMPT_FOR_RUNTIME_PERMS = true;
  public static final long REQUEST_TIMEOUT_MS = 30000L;
  public static final boolean RETURN_ERROR_MESSAGES = false;
  public static final boolean USE_LOCAL_AVS = false;
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "1.5.2";
  public static final boolean VERBOSE_LOGGING_ENABLED = false;
}
