/*
 * Synthesizes mono 16-bit PCM sine tones at the device's reported output sample rate and wraps the
 * bytes and format in an AudioClip.
 */
package com.s.r;

import android.media.AudioFormat;
import android.media.AudioManager;

import javax.inject.Inject;

import kotlin.time.Duration;

public final class ToneGenerator {
  private final int sampleRate;

  @Inject
  public ToneGenerator(AudioManager audioManager) {
    String sampleRateString =
        audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
    // Integer.valueOf throws NumberFormatException on a non-numeric property; a missing or zero
    // rate falls back to 44100 Hz.
    Integer sampleRate = sampleRateString == null ? null : Integer.valueOf(sampleRateString);
    if (sampleRate != null && sampleRate.intValue() == 0) {
      sampleRate = null;
    }
    this.sampleRate = sampleRate != null ? sampleRate.intValue() : 44100;
  }

  public AudioClip generate(long duration, double frequency, float volume) {
    // Written as a negated range check so NaN is rejected too, before any allocation.
    if (!(0.0f <= volume && volume <= 1.0f)) {
      throw new IllegalArgumentException(
          ("Volume must be between 0 and 1").toString());
    }
    // The sample count is truncated to whole samples, then doubled for two bytes each; for
    // example, 200 ms at 48000 Hz gives 9600 samples, or 19200 bytes.
    byte pcm[] = new byte[(int) ((sampleRate * Duration.getInWholeMilliseconds_impl(duration)) / 1000.0f) * 2];
    for (int i = 0, s = 0; i < pcm.length; i += 2, ++s) {
      // Generate one pair of bytes, then increase the factor for the next
      // iteration.
      short sval = (short) (0x7FFF * Math.sin(2 * Math.PI * s * (frequency / sampleRate)) * volume);
      // Little-endian order: low byte first, then bits 8 to 15.
      pcm[i] = (byte) sval;
      pcm[i + 1] = (byte) (sval >>> 8);
    }
    return new AudioClip(new AudioFormat.Builder().setSampleRate(sampleRate).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build(), duration, pcm, (byte) 0);
  }
}
