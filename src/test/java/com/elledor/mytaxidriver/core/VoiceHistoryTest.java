package com.elledor.mytaxidriver.core;

import static org.junit.Assert.assertEquals;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataRepository;
import com.elledor.mytaxidriver.modelLayer.interactors.VoiceDataHistoryManager;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** The push-to-talk history: VoiceDataRepository over its Room database, as the app's VoiceDataHistoryManager holds it. */
public class VoiceHistoryTest extends AppTest {

    @Test
    public void keepsTheDriversLastDayAndTrimsTheCollapsedList() {
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        // The same repository instance the app's manager holds, not a new one.
        VoiceDataRepository repository = VoiceDataHistoryManager.mVoiceDataRepository;
        // as the history screens do once the driver is known
        repository.updateObservablesWithCurrentDriverId();
        repository.destroyAll();
        // Deletion and the list's update are asynchronous, so the test waits for the empty list.
        waitFor("an empty history", () -> repository.getVoiceDataList() != null && repository.getVoiceDataList().isEmpty());

        long now = System.currentTimeMillis();
        // as VoiceDataHistoryManager.playFirstVoiceFromList stores them: free1 = the driver who heard it
        for (int i = 1; i <= 7; i++) repository.addVoiceData(voice("v" + i, now - (8 - i) * 60000L, "17"));
        repository.addVoiceData(voice("ben", now - 30000L, "18"));
        // 25 hours old, so outside the last day, and missing from every list below.
        repository.addVoiceData(voice("yesterday", now - 25 * 3600000L, "17"));
        // heard again: kept once, as the latest
        repository.addVoiceData(voice("v3", now - 10000L, "17"));

        repository.setShouldShowAllItems(true);
        // Ascending by time: v3, heard again 10 s ago, comes last. Ben's and yesterday's voices
        // are not included.
        List<String> all = List.of("v1", "v2", "v4", "v5", "v6", "v7", "v3");
        waitFor("the stored voices", () -> repository.getVoiceDataList() != null && names(repository.getVoiceDataList()).equals(all));
        VoiceDataRepository.HISTORYCACHE = 5;
        repository.setShouldShowAllItems(false);
        // The collapsed list keeps the latest HISTORYCACHE items. With 5, the oldest two (v1, v2)
        // drop.
        assertEquals(List.of("v4", "v5", "v6", "v7", "v3"), names(repository.getVoiceDataList()));

        // a new start of the app builds a new repository: the database still holds them
        VoiceDataRepository restarted = new VoiceDataRepository(main);
        restarted.setShouldShowAllItems(true);
        waitFor("the kept voices", () -> restarted.getVoiceDataList() != null && names(restarted.getVoiceDataList()).equals(all));
        restarted.destroyAll();
        // Both repositories observe the same database, so destroying through one empties the
        // other's list too.
        waitFor("the emptied history", () -> restarted.getVoiceDataList().isEmpty() && repository.getVoiceDataList().isEmpty());
    }

    private static VoiceData voice(String url, long timestamp, String heardBy) {
        return new VoiceData("Zentrale", url, timestamp, "", "-1", null, heardBy, null, VoiceData.TYPE_VOICE);
    }

    private static List<String> names(List<VoiceData> list) {
        return list.stream().map(VoiceData::getUrlstring).collect(Collectors.toList());
    }
}
