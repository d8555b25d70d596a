package com.ironsource.adapters.unityads;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f120022;

    private string() {}
  }
}
