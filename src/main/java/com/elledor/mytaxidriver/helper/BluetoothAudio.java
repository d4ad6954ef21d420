/*
 * Switches the device audio route between Bluetooth SCO, the built-in speakerphone and normal
 * output through AudioManager, and registers a receiver for media button events. Each method looks
 * up AudioManager from the current context at call time, so setContext takes effect on the next
 * call.
 */
package com.elledor.mytaxidriver.helper;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.elledor.mytaxidriver.modelLayer.networkLayer.RemoteControlReceiver;

public class BluetoothAudio {

    /**
     * Output values are device 0, hands-free 1 and media 2; input values are device 0 and
     * hands-free 1.
     */
    public static final int configAudioOut_HandsFree = 1;
    public static final int configAudioIn_HandsFree = 1;
    public static final int configAudioOut_Device = 0;
    public static final int configAudioOut_Media = 2;
    public static final int configAudioIn_Device = 0;
    protected Context mContext;

    public BluetoothAudio(final Context context) {
        mContext = context;
    }

    public void initiateMediaButtons() {
        final AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        ComponentName mComponentName = new ComponentName(mContext.getPackageName(), RemoteControlReceiver.class.getName());
        try {
            // A NullPointerException here is caught and ignored, so the caller carries on.
            mAudioManager.registerMediaButtonEventReceiver(mComponentName);
        } catch (NullPointerException e) {
            }
    }

    /**
     * Undoes turnOnBluetoothAudio in reverse order and leaves the mode at MODE_NORMAL.
     */
    public void turnOffBluetoothAudio() {
        final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.setBluetoothScoOn(false);
        am.stopBluetoothSco();
        am.setMode(AudioManager.MODE_NORMAL);
    }

    public void resetDeviceSpeakers() {
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * In-call mode plus speakerphone sends call audio to the loudspeaker; resetDeviceSpeakers
     * undoes both.
     */
    @SuppressWarnings("deprecation")
    public void forceDeviceSpeakers() {
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * The mode is reset to normal before SCO starts, and the switch to MODE_IN_CALL comes only
     * after SCO is turned on.
     */
    public void turnOnBluetoothAudio() {
        final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
        am.setMode(AudioManager.MODE_IN_CALL);
    }

    public void turnOffSpeaker() {
        final AudioManager speakerphone = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        speakerphone.setSpeakerphoneOn(false);
    }

    /**
     * Besides the speaker, this also makes sure the microphone is unmuted.
     */
    public void turnOnSpeaker() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(true);
        am.setMicrophoneMute(false);
    }

    public void setContext(final Context context) {
        mContext = context;
    }
}
