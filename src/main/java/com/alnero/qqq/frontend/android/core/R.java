package com.alnero.qqq.frontend.android.core;

public final class R {
  private R() {}
}
