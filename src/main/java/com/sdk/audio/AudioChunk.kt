/*
 * Joins audio chunks: plus requires equal formats, then sums the durations and appends the bytes
 * into a new chunk, leaving both operands unchanged.
 */
package com.sdk.audio

import android.media.AudioFormat
import kotlin.time.Duration

public class AudioChunk(
  internal val format: AudioFormat,
  private val duration: Duration,
  internal val bytes: ByteArray,
) {
  public operator fun plus(other: AudioChunk): AudioChunk {
    require(format == other.format) { "AudioFormat must match: $format != ${other.format}" }
    return AudioChunk(
      format,
      duration + other.duration,
      bytes + other.bytes,
    )
  }
}
