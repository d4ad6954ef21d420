/*
 * Walks the profile menu's settings as a driver would, checking after each step both the screen
 * now shown and the value the app stored. The first test needs the TaxiService started by
 * runTaxiService, because the new radius is proved by the next polling/1 request. The steps build
 * on each other, since each one starts from the screen the previous one left. The second test
 * checks Bluetooth routing through the AudioManager's state, then voice input through
 * Robolectric's speech recognizer shadow.
 */
package com.elledor.mytaxidriver.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.other.ColorActivity;
import com.elledor.mytaxidriver.activities.settings.KeyboardSettingsActivity;
import com.elledor.mytaxidriver.activities.settings.music.MusicActivity;
import com.elledor.mytaxidriver.activities.settings.profilemenu.ProfileMenuActivity;
import com.elledor.mytaxidriver.activities.uielements.VerticalSeekBar;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings the driver reaches from the menu's profile menu [5]: sound [9], keyboard [55], radius, colours [40], orientation; Bluetooth audio and voice input. */
public class SettingsTest extends ExtrasAppTest {

    @Test
    public void soundKeyboardRadiusColoursAndOrientation() {
        config("flags", "signhandler", "1");
        startOnMap("anna", "taxi1234");
        runTaxiService();
        screen().findViewById(R.id.btnTitlebar).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShowMenu).performClick();
        // The clock is advanced rather than only idled, so the profile menu is shown before the
        // assert.
        advance(Duration.ofSeconds(2));
        assertTrue(screen() instanceof ProfileMenuActivity);
        // the job sound: "other" opens the sound list [9], the trumpet is picked there
        ((Spinner) screen().findViewById(R.id.spinnerSound)).setSelection(4);
        idle();
        assertTrue(screen() instanceof MusicActivity);
        ListView sounds = screen().findViewById(R.id.PhoneMusicList);
        // Position 3 in the list becomes sound number 3, and the app then returns to the profile
        // menu on its own.
        sounds.performItemClick(sounds.getAdapter().getView(3, null, sounds), 3, 3);
        advance(Duration.ofSeconds(1));
        assertEquals(3, DependencyRegistry.getInstance().configurator().getDefaultSoundNumber());
        assertTrue(screen() instanceof ProfileMenuActivity);
        // keyboard [55]: the app's own keyboard instead of the system's, then back to the profile menu
        screen().findViewById(R.id.pmKeyboard).performClick();
        idle();
        assertTrue(screen() instanceof KeyboardSettingsActivity);
        ((Spinner) screen().findViewById(R.id.spinnerType)).setSelection(0);
        idle();
        assertTrue(DependencyRegistry.getInstance().vars().isUseCustomKeyboard());
        screen().findViewById(R.id.btnBack).performClick();
        idle();
        assertTrue(screen() instanceof ProfileMenuActivity);
        // the offer radius: the slider dialog, dragged to the middle; the next poll sends it
        screen().findViewById(R.id.pmRadius).performClick();
        idle();
        VerticalSeekBar slider = ShadowDialog.getLatestDialog().findViewById(R.id.dialogVerticalSeekBar);
        // Before layout the slider's height can be 0; Math.max keeps the touch point at least 0.5
        // px. The value asserted below is what this middle touch yields.
        float middle = Math.max(slider.getHeight(), 1) * 0.5f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, middle, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, middle, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRadiusOk).performClick();
        idle();
        assertEquals(13, DependencyRegistry.getInstance().vars().getIRangeForOffers());
        // The poll is started by hand with start id 50, as the host would, so the next polling/1
        // request carries the radius.
        service.withIntent(new Intent(TaxiService.ISSUEPOSITION1_ACTION)).startCommand(0, 50);
        waitFor("the poll with the radius", () -> "13".equals(server.last("polling/1").field("radius")));
        // colours [40]: the second profile, viewed and taken
        screen().findViewById(R.id.pmColors).performClick();
        idle();
        assertTrue(screen() instanceof ColorActivity);
        screen().findViewById(R.id.btnTile2).performClick();
        // The first click only views the second profile; the second click makes it the current
        // one.
        screen().findViewById(R.id.btnTile2).performClick();
        idle();
        assertEquals("Sunrise", DependencyRegistry.getInstance().colorStoreManager().getColorStore().current);
        // orientation: landscape is stored and the app restarts
        DependencyRegistry.getInstance().router().switchTo(5);
        idle();
        screen().findViewById(R.id.pmScreen).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOrientationLandscapeLeft).performClick();
        idle();
        // Landscape-left is stored as "1"; a null default shows that nothing had been stored
        // before.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("screenorientation", null));
        assertTrue(main.isFinishing());
        // The restart is real only if MainActivity was started again; started() fails when no such
        // intent exists.
        started(MainActivity.class);
    }

    @Test
    public void bluetoothAudioAndVoiceInput() {
        // hands-free output chosen in a former session (no screen of the app writes "bluetoothoutput")
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("bluetoothoutput", 1).commit();
        startOnMap("anna", "taxi1234");
        // a Bluetooth headset connects: BluetoothAudio routes the audio over SCO
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        idle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Routing over SCO puts the audio manager into call mode; the disconnect below must undo
        // both.
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // ... and disconnects: back to the device
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        idle();
        assertFalse(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        advance(Duration.ofSeconds(2));
        // Screen 15 holds the microphone button whose recognizer result fills the voice input
        // field.
        android.app.Activity chat = switchTo(15);
        chat.findViewById(R.id.microButton).performClick();
        idle();
        // The shadow of the latest recognizer records the intent it was started with and lets the
        // test feed it results.
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
        // the recognizer hears the driver
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("Stehe am Hauptbahnhof")));
        recognizer.triggerOnResults(heard);
        idle();
        // The first recognized phrase lands in the voice input field unchanged.
        assertEquals("Stehe am Hauptbahnhof", ((TextView) chat.findViewById(R.id.etVoiceInput)).getText().toString());
    }
}
