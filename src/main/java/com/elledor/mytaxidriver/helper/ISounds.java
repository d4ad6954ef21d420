/*
 * Sound playback contract: named cue methods, a generic playSound taking a resource id, thin
 * wrappers over MediaPlayer start, stop, seek, loop and release, and setActivity to give the
 * implementation its activity.
 */
package com.elledor.mytaxidriver.helper;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

public interface ISounds {
    void playAlarmSound();
    void playBingSound();
    void playChatSound();
    void playTalkSound();
    void playChordSound();
    void playSectorChangeSound();
    void playSectorRankSound();
    void playAlarmSoundForPushAlert(final Context context, final String alarmMsg, final String msg);


    /**
     * Plays any sound given by its resource id, the generic counterpart of the named cue methods.
     */
    public void playSound(int resoureId);
    public void doLooping(final  MediaPlayer mediaPlayer, final boolean goLoop );
    public void doStart(final MediaPlayer mediaPlayer);
    public void doStop(final MediaPlayer mediaPlayer);
    public void doSeekTo(final MediaPlayer mediaPlayer,final  int milliseconds);
    public void doRelease(final MediaPlayer mediaPlayer);

    public void setActivity(final Activity activity);
}
