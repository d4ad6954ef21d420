/*
 * Thin static helpers that create an AudioTrack builder and turn a millisecond count into a
 * java.time Duration.
 */
package com.s.r;

import android.media.AudioTrack;

import java.time.Duration;

public final class ApiHelper {
  public static AudioTrack.Builder newAudioTrackBuilder() {
    return new AudioTrack.Builder();
  }

  public static Duration toJavaDuration(long millis) {
    Duration it = Duration.ofMillis(millis);
    return it;
  }
}
