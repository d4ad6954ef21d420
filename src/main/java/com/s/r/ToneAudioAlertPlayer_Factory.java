/*
 * Dagger factory that builds a new ToneAudioAlertPlayer on each get call, taking a ToneGenerator
 * from the injected provider.
 */
package com.s.r;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToneAudioAlertPlayer_Factory implements Factory<ToneAudioAlertPlayer> {
  private final Provider<ToneGenerator> toneProvider;

  private ToneAudioAlertPlayer_Factory(Provider<ToneGenerator> toneProvider) {
    this.toneProvider = toneProvider;
  }

  @Override
  public ToneAudioAlertPlayer get() {
    return new ToneAudioAlertPlayer(toneProvider.get());
  }

  /**
   * Static creation point, since the constructor is private.
   */
  public static ToneAudioAlertPlayer_Factory create(Provider<ToneGenerator> toneProvider) {
    return new ToneAudioAlertPlayer_Factory(toneProvider);
  }
}
