/*
 * Dagger factory that constructs a new ToneGenerator on each get call, taking the AudioManager
 * from its provider, so the sample rate is read at that moment.
 */
package com.s.r;

import android.media.AudioManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToneGenerator_Factory implements Factory<ToneGenerator> {
  private final Provider<AudioManager> audioManagerProvider;

  private ToneGenerator_Factory(Provider<AudioManager> audioManagerProvider) {
    this.audioManagerProvider = audioManagerProvider;
  }

  @Override
  public ToneGenerator get() {
    return new ToneGenerator(audioManagerProvider.get());
  }

  public static ToneGenerator_Factory create(Provider<AudioManager> audioManagerProvider) {
    return new ToneGenerator_Factory(audioManagerProvider);
  }
}
