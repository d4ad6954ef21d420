package com.stripe.stripeterminal.defaultpkg;

public final class R {
  private R() { }
}
