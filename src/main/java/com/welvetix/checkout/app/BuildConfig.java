package com.welvetix.checkout.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.welvetix.speedpay";
}
