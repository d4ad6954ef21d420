/*
 * Plays one of two synthesized tone clips for an alert type, both built once in the constructor
 * from a ToneGenerator. play turns the alert type into a branch number through
 * AlertTypeMapping.BRANCHES, indexed by the Integer that a reflectively called AudioAlertType
 * method returns. It then picks the clip and plays it on a fresh static-mode AudioTrack. The
 * previous track is kept in lastTrack and released under the instance lock before the new one
 * takes its place.
 */
package com.s.r;

import android.media.AudioTrack;

import com.stripe.hardware.status.AudioAlertType;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Reflection;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

@Singleton
public final class ToneAudioAlertPlayer implements AudioAlertPlayer {
  // Encoded method name, decoded at run time.
  private static byte[] nameKey;
  private static int nameSeed;
  /**
   * Three 200 ms segments (750 Hz at full volume, silence, 750 Hz again), about 600 ms in all;
   * chosen by branch 2, which AlertTypeMapping assigns to ALERT.
   */
  private final AudioClip startClip;
  /**
   * One 500 ms, 1500 Hz tone at full volume; chosen by branch 1, which AlertTypeMapping assigns to
   * SUCCESS.
   */
  private final AudioClip endClip;
  /**
   * Track from the most recent play call, guarded by the instance lock and released when the next
   * call replaces it.
   */
  private AudioTrack lastTrack;

  static {
    initKeys();
    new Companion((byte) 0);
    Reflection.getOrCreateKotlinClass(ToneAudioAlertPlayer.class).getSimpleName();
  }

  @Inject
  public ToneAudioAlertPlayer(ToneGenerator tone) {

    endClip = tone.generate(DurationKt.toDuration(500, DurationUnit.MILLISECONDS), 1500.0, 1.0f);

    AudioClip success = tone.generate(DurationKt.toDuration(200, DurationUnit.MILLISECONDS), 750.0, 1.0f);
    // The middle segment is silence: volume 0 makes every sample 0, so its frequency has no
    // effect.
    success = success.append(tone.generate(DurationKt.toDuration(200, DurationUnit.MILLISECONDS), 0, 0.0f));
    success = success.append(tone.generate(DurationKt.toDuration(200, DurationUnit.MILLISECONDS), 750, 1.0f));
    startClip = success;
  }

  @Override public void play(AudioAlertType type) {
    AudioClip clip;
    // BRANCHES holds 1 or 2 for mapped types; a type with no entry reads 0 and falls to the
    // default branch, which throws.
    switch (AlertTypeMapping.BRANCHES[indexOf(type, nameKey)]) {
      case 1:
        clip = endClip;
        break;

      case 2:
        clip = startClip;
        break;

      default:
        throw new NoWhenBranchMatchedException();
    }
    // The buffer is exactly the clip's PCM byte length, and MODE_STATIC requires the whole clip to
    // be written before play is called.
    AudioTrack audioTrackPlayer =
        ApiHelper.newAudioTrackBuilder()
            .setAudioFormat(clip.format)
            .setBufferSizeInBytes(clip.pcm.length)
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setPerformanceMode(1)
            .build();
    // The lock makes releasing the old track and storing the new one atomic, so two concurrent
    // calls never both release the same track.
    synchronized (this) {
      if (lastTrack != null) {
        lastTrack.release();
      }
      lastTrack = audioTrackPlayer;
      audioTrackPlayer.write(clip.pcm, 0, clip.pcm.length);
      audioTrackPlayer.play();
    }
  }

  static void initKeys() {
    nameKey = new byte[] {86, -43, -16, 93, -4, 13, -6, -6, 12, -12};
    nameSeed = 215;
  }

  // Calls the alert type method whose name is encoded in the key.
  private static int indexOf(AudioAlertType type, byte[] key) {
    // Calls the named public no-argument method on type and unboxes its Integer result; a null
    // type makes invoke fail.
    try {
      return (Integer) AudioAlertType.class.getMethod(decodeName(key), (Class<?>[]) null)
          .invoke(type, (Object[]) null);
    } catch (Throwable e) {
      // InvocationTargetException carries the method's own exception as its cause, so that cause
      // is rethrown unchecked; other failures are rethrown as they are.
      Throwable cause = e.getCause();
      throw sneakyThrow(cause != null ? cause : e);
    }
  }

  // Rebuilds a seven-character method name from the encoded key.
  private static String decodeName(byte[] key) {
    // The first character is fixed at 111, and each next one is the previous minus key[index]
    // minus 1. Only key[4] through key[9] are read, and those bytes are equal in nameKey and
    // typeNameKey, so both lookups call the same method.
    byte[] chars = new byte[7];
    int value = 111;
    for (int n = 0, index = 4; ; n++, index++) {
      chars[n] = (byte) value;
      if (n == 6) {
        return new String(chars, 0);
      }
      value = value - key[index] - 1;
    }
  }

  /**
   * The generic cast lets a checked Throwable escape without a throws clause; the RuntimeException
   * return type only lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static final class Companion {
    private Companion() {
    }

    public Companion(byte unused) {
      this();
    }
  }

  // Maps each alert type to its branch in play().
  public static final class AlertTypeMapping {
    private static byte[] typeNameKey;
    private static int typeNameSeed;
    public static final int[] BRANCHES;

    static {
      initTypeNameKey();
      // One slot per AudioAlertType constant; slots left unset stay 0, which play rejects.
      int[] branches = new int[AudioAlertType.values().length];
      try {
        // Each assignment is guarded separately, so a constant missing from the runtime enum
        // leaves its slot at 0 instead of failing class initialization.
        branches[indexOf(AudioAlertType.SUCCESS, typeNameKey)] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
        branches[indexOf(AudioAlertType.ALERT, typeNameKey)] = 2;
      } catch (NoSuchFieldError e) {
      }
      BRANCHES = branches;
    }

    static void initTypeNameKey() {
      typeNameKey = new byte[] {69, 39, 36, 109, -4, 13, -6, -6, 12, -12};
      typeNameSeed = 86;
    }
  }
}
