/*
 * Implements IAutoVoiceHistoryPresenter with no data: checkList does nothing, the log size is
 * always 0 and every position yields null.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory;

import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;

public class MockAutoVoiceHistoryPresenter implements IAutoVoiceHistoryPresenter {
    @Override
    public void checkList() {

    }

    @Override
    public int getSizeOfVoiceLog() {
        return 0;
    }

    @Override
    public VoiceData getVoiceData(int position) {
        return null;
    }
}
