/*
 * Runs one long Robolectric scenario through the app against a scripted server. It covers the
 * map's radar, the friends screen reached from the map's micro tab, a push-to-talk recording fed
 * by a synthetic microphone, an incoming voice push, replays from two history screens and the
 * voice application dialog. Each step builds on the one before: the upload must name Ben, the
 * driver picked on the friends screen, and the URL from Ben's voice push is the source that both
 * history screens must play again. Playback is counted through the media info provider, which
 * appends every data source the shadow media player asks about.
 */
package com.elledor.mytaxidriver.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elledor.mytaxidriver.GCMIntentService;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.maptalk.showfriends.ShowFriendsActivity;
import com.elledor.mytaxidriver.activities.maptalk.voicehistory.HistoryActivity;
import com.elledor.mytaxidriver.activities.metro.AutoVoice.AutoVoiceActivity;
import com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory.AutoVoiceHistoryActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import dispatchserver.Received;

/** The colleague radar on the map, the friends list, push-to-talk out and in, the voice history screens, applying for voice. */
public class TalkTest extends TalkApp {

    /** the microphone: a 440 Hz tone at 16 kHz, delivered in real time */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Running sample index across all reads, so consecutive buffers continue one sine wave
         * instead of restarting it; the test's wait condition reads it to know how much audio has
         * been delivered.
         */
        final AtomicInteger samples = new AtomicInteger();

        /**
         * A peak of 8000 keeps the tone well inside the short range; e.g. i = 4 gives 8000 ·
         * sin(0.6912) ≈ 5099.4, truncated to 5099. It is static so the test can recompute the
         * expected PCM.
         */
        static short sample(int i) {
            return (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            try {
                // 16 samples per millisecond at 16 kHz, so a 1600-sample buffer sleeps 100 ms; the
                // minimum of 1 ms covers buffers shorter than 16 samples, where size / 16 is 0.
                Thread.sleep(Math.max(1, size / 16));
            } catch (InterruptedException e) {
                // On interruption nothing is written and 0 samples are reported as read.
                return 0;
            }
            // Always fills exactly size samples, taking indices from the shared counter.
            for (int k = 0; k < size; k++) data[offset + k] = sample(samples.getAndIncrement());
            return size;
        }
    }

    /** the first row of a list as its adapter makes it */
    private View row(AdapterView<?> list) {
        // The adapter may be set or filled after the screen appears, so this waits for at least
        // one row; getView with a null convertView then inflates a fresh row for inspection.
        waitFor("a row in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter().getView(0, null, (ViewGroup) list);
    }

    @Test
    public void radarFriendsPushToTalkAndVoiceHistory() {
        // Written by the media info provider and read by wait conditions, so a copy-on-write list
        // is used.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Each data source the shadow asks about is appended, so repeated plays of one URL show up
        // as repeated entries for the frequency checks below. Each is given a 60000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        startOnMap();
        // the radar: a GET with anna's position and id, its taxis[] kept by the map per driver (position, busy)
        MapActivity map = (MapActivity) screen();
        // Both colleagues, 18 and 19, must be in the map's per-driver tables before the radar
        // request is inspected.
        waitFor("the taxis on the map", () -> map.mapTaxiKoordFlag.containsKey("18") && map.mapTaxiKoordFlag.containsKey("19"));
        Received radar = server.last("radar");
        assertEquals("GET", radar.method);
        assertEquals("17", radar.query.get("own"));
        assertEquals(53.5527, Double.parseDouble(radar.query.get("lat")), 1e-4);
        assertEquals("9.9360;53.5505", map.mapTaxiKoordFlag.get("18"));
        assertEquals("0", map.mapTaxiBusyStatus.get("18"));
        assertEquals("1", map.mapTaxiBusyStatus.get("19"));
        // Id 17 was sent as "own", so the driver never shows up among the taxis.
        assertFalse(map.mapTaxiKoordFlag.containsKey("17"));

        // the micro tab of the map opens the colleagues (ShowFriendsActivity), which asks the server for them again
        View microTab = null;
        for (View v : views(map.getWindow().getDecorView())) {
            // If several visible labels read "Mikro aus", the last one found decides the tab.
            if (v instanceof android.widget.TextView && v.isShown() && "Mikro aus".contentEquals(((android.widget.TextView) v).getText())) microTab = (View) v.getParent();
        }
        // Raw down and up touches go to every button in the tab, so touch listeners see a press,
        // not only a click.
        for (View v : views(microTab)) {
            if (v instanceof android.widget.Button) {
                touch(v, MotionEvent.ACTION_DOWN);
                touch(v, MotionEvent.ACTION_UP);
            }
        }
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started in between, so intents are drained until the one
        // for ShowFriendsActivity.
        while (started != null && !ShowFriendsActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        // Robolectric does not launch started activities itself; building it from the captured
        // intent carries over the intent's extras.
        ShowFriendsActivity friends = Robolectric.buildActivity(ShowFriendsActivity.class, started).setup().get();
        waitFor("the friends request", () -> server.last("friends") != null);
        assertEquals(List.of("Zentrale", "Alle", "Ben Oltmann", "Carla Nowak", "Flotte Taxi Elbe"), texts(friends, R.id.tvDriver));
        // Ben's name: the app selects him for talking and goes back to the map
        click(cell(friends, R.id.tvDriver, "Ben Oltmann", R.id.btnFriendBack));
        // Picking Ben's name makes id 18 the selected friend, the receiver checked on the upload
        // later.
        assertEquals("18", DependencyRegistry.getInstance().maptalk().getSelectedFriend().driverid);
        assertTrue(friends.isFinishing());

        // push-to-talk on the voice screen: Ben's tile held while speaking, the PCM streamed to "sound"
        Microphone mic = new Microphone();
        ShadowAudioRecord.setSource(mic);
        AutoVoiceActivity voice = (AutoVoiceActivity) switchTo(20);
        View tile = cell(voice, R.id.txtAuto1, "Ben Oltmann", R.id.imgKachel1);
        touch(tile, MotionEvent.ACTION_DOWN);
        advance(Duration.ofSeconds(1));
        // The virtual clock moves on by a second, but the microphone sleeps in real time, so this
        // also waits until more than 16000 samples (one second at 16 kHz) have been read.
        waitFor("a second of speech", () -> mic.samples.get() > 16000);
        assertTrue(DependencyRegistry.getInstance().modelLayer().isRecordRunning());
        touch(tile, MotionEvent.ACTION_UP);
        waitFor("the recording sent", () -> server.last("sound") != null && !DependencyRegistry.getInstance().modelLayer().isRecordRunning());
        Received sound = server.last("sound");
        assertEquals("17", sound.header("Driverid"));
        assertEquals("18", sound.header("Receiverid"));
        short[] pcm = new short[sound.upload.length / 2];
        // ByteBuffer reads big-endian by default, two bytes per sample; e.g. a 32000-byte upload
        // gives 16000 shorts.
        ByteBuffer.wrap(sound.upload).asShortBuffer().get(pcm);
        assertTrue(pcm.length + " samples", pcm.length > 16000);
        // Matching from index 0 shows that the upload holds every sample in order, starting with
        // the first one the microphone produced.
        for (int i = 0; i < pcm.length; i++) assertEquals("sample " + i, Microphone.sample(i), pcm[i]);
        assertTrue(server.state().getAsJsonArray("pushes").toString().contains("\"to\":\"18\""));

        // Ben answers: his voice push (Firebase) is kept in the history and played
        byte[] answer = new byte[3200];
        JsonObject push = server.voice("18", "17", answer);
        // "raw" arrives as a JSON string; its nested raw.sound.file is the URL of the stored
        // recording.
        String url = JsonParser.parseString(push.get("raw").getAsString()).getAsJsonObject().getAsJsonObject("raw")
                .getAsJsonObject("sound").get("file").getAsString();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // The service is built directly and given a data message with the pid and raw keys the
        // app's push carries; "x" is only the builder's required destination.
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x")
                .setData(Map.of("pid", push.get("pid").getAsString(), "raw", push.get("raw").getAsString())).build());
        advance(Duration.ofSeconds(1));
        waitFor("Ben's voice played", () -> played.contains(DataSource.toDataSource(url))
                && DependencyRegistry.getInstance().getVoiceDataHistoryManager().isMediaPlayer());

        // the history screens list it by Ben's name; their play buttons play it again
        HistoryActivity history = (HistoryActivity) switchTo(34);
        View row = row(history.findViewById(R.id.historylist));
        assertEquals("Ben Oltmann", ((TextView) row.findViewById(R.id.chatText1)).getText().toString());
        click(row.findViewById(R.id.btnPlay));
        // The push already played the source once, so one replay makes two; this is checked right
        // after the click, without waiting.
        assertEquals(2, Collections.frequency(played, DataSource.toDataSource(url)));
        switchTo(20);
        click(screen().findViewById(R.id.btnHistory));
        AutoVoiceHistoryActivity autoHistory = (AutoVoiceHistoryActivity) screen();
        row = row(autoHistory.findViewById(R.id.lvAutoVoice));
        assertEquals("Ben Oltmann", ((TextView) row.findViewById(R.id.txtAuto1)).getText().toString());
        click(row.findViewById(R.id.imgKachel1));
        // The third play is awaited rather than asserted at once.
        waitFor("the third playing", () -> Collections.frequency(played, DataSource.toDataSource(url)) == 3);

        // applying for push-to-talk (Maptalk.showApplyVoiceFeature: no screen of the app calls it): the driver says yes
        Activity shown = switchTo(3);
        // The method is called directly on whichever activity is shown.
        DependencyRegistry.getInstance().maptalk().showApplyVoiceFeature(shown);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ApplyForPushToTalk), shadowOf(ask).getMessage().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the application", () -> server.last("driver/applyvoice") != null);
        // The driver id 17 is the last path segment.
        assertEquals("driver/applyvoice/17", server.last("driver/applyvoice").path);
        assertTrue(server.state().getAsJsonArray("events").toString().contains("\"type\":\"applyvoice\""));
    }
}
