/*
 * Contract for anything that plays a sound for a given alert type.
 */
package com.s.r;

import com.stripe.hardware.status.AudioAlertType;

public interface AudioAlertPlayer {
  public void play(AudioAlertType type);
}
