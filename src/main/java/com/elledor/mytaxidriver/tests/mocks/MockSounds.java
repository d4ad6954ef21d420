/*
 * Implements ISounds without playing anything: every sound and MediaPlayer method is empty, and
 * setActivity only keeps the given activity in mActivity.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.elledor.mytaxidriver.helper.ISounds;

public class MockSounds implements ISounds {

    /**
     * Set by setActivity but read by no method here; it is null until setActivity is called.
     */
    Activity mActivity = null;

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void playTalkSound() {

    }

    @Override
    public void playChatSound() {

    }

    @Override
    public void playChordSound() {

    }

    @Override
    public void playAlarmSound() {

    }

    @Override
    public void playAlarmSoundForPushAlert(Context context, String job, String accept) {

    }

    @Override
    public void playSound(int soundNo) {

    }

    @Override
    public void playSectorChangeSound() {

    }

    @Override
    public void playBingSound() {

    }

    @Override
    public void playSectorRankSound() {

    }

    @Override
    public void doLooping(MediaPlayer mp, boolean curr) {

    }

    @Override
    public void doSeekTo(MediaPlayer mp, int position) {

    }

    @Override
    public void doStart(MediaPlayer mp) {

    }

    @Override
    public void doStop(MediaPlayer mp) {

    }

    /**
     * Nothing is done with mp, so the player is left in whatever state the caller had it.
     */
    @Override
    public void doRelease(MediaPlayer mp) {

    }
}
