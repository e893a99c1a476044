package com.tencent.bugly.nativecrashreport;

/** Resource access helper. */
public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f0b0003;
    private string() {}
  }
}
