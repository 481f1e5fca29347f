package com.zalladex;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.zalladex";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "development";

  public static final int VERSION_CODE = 29;

  public static final String VERSION_NAME = "0.0.1";

  public static final String API_URL = "https://api-opener.dev.vendor.example";

  public static final boolean IS_HERMES_ENABLED = true;

  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;

  public static final String PRIVACY_POLICY = "https://vendor.example/terms-of-use-privacy-policy/";

  public static final String ENV = "development";

  public static final String DEFAULT_RETURN_URL = "salesforce1://sObject/{{ITEM_ID}}/view";

  public static final String DEEPLINK_ENV = "development";

  public static final String FLAG_DUMMY_DROPOFF = "OFF";
}
