package com.dorrotro.verizon.fidoagent;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean DBG_LOGGING_USES_SDK_LOG_WRAPPER = Boolean.parseBoolean("false");
  public static final boolean DEFAULT_DBG_LOGGING_ENABLED = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mvs";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "9.2.0.0";
  public static final boolean REQUIRE_LOCAL_EAP = Boolean.parseBoolean("true");
  public static final boolean ALLOW_UNKNOWN_SIMS = Boolean.parseBoolean("false");
  public static final String ALLOWED_MCCMNC_REGEX = "^(31148[09]|311270|313450|314240|31059[09]|20404)$";
  public static final String ALLOWED_GID1_REGEX = "^BAE[03]0{12}$";
  public static final boolean ENFORCE_RATE_LIMITS = Boolean.parseBoolean("true");
  public static final boolean ALLOW_UNAUTHORIZED_CALLERS = Boolean.parseBoolean("false");
  public static final boolean ALLOW_SERVER_URL_FROM_APPS = Boolean.parseBoolean("true");
  public static final String FIDO_SERVER_URL = "https://fdo.myvzw.com";
  public static final String FIDO_SERVER_REG_PATH = "/nnlgateway/nnl/reg";
  public static final String FIDO_SERVER_AUTH_PATH = "/nnlgateway/nnl/auth";
  public static final String LIBRARY_PACKAGE_NAME = "com.dorrotro.verizon.fidoagent";
  public static final String FEATURE_METADATA = "";
  public static final boolean APP_LINKS_ENABLED = Boolean.parseBoolean("false");
}
