/*
 * Caches the voice data list from the registry's history manager: checkList replaces the cached
 * reference, and the size and item getters read that cache, so they report nothing until checkList
 * has run. getVoiceData returns null for positions at or past the end.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;

import java.util.ArrayList;
import java.util.List;

public class AutoVoiceHistoryPresenter implements IAutoVoiceHistoryPresenter {
    List<VoiceData> voiceData = new ArrayList<>();


    @Override
    public void checkList() {
        voiceData = DependencyRegistry.getInstance().getVoiceDataHistoryManager().getVoiceData();
    }

    @Override
    public int getSizeOfVoiceLog() {
        return voiceData.size();
    }

    @Override
    public VoiceData getVoiceData(int position) {
        if (position < voiceData.size()) {
            return voiceData.get(position);
        } else {
            return null;
        }
    }
}
