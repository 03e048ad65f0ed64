package com.bratarel.lib.hybrid.jsinterface;

public final class R {
  public static final class string {
    public static final int app_name = 2131690283;
  }
}
