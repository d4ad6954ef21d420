/*
 * Contract for reading the voice log: checkList loads it, then the size and position getters read
 * the loaded list.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory;

import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;

public interface IAutoVoiceHistoryPresenter {
    void checkList();

    int getSizeOfVoiceLog();
    VoiceData getVoiceData(int position);
}
