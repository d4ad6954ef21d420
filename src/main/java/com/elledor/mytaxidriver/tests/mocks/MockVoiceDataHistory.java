/*
 * Voice history double whose queries report an empty, idle history, while getVoiceData alone
 * returns one fixed entry. Playback, download and list maintenance methods do nothing. The index
 * getters return null for any index, including ones past the list length.
 */
package com.elledor.mytaxidriver.tests.mocks;

import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.interactors.IVoiceDataHistoryManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public class MockVoiceDataHistory implements IVoiceDataHistoryManager {
    @Override
    public void initVoiceHistory() {

    }

    @Override
    public boolean isMediaPlayer() {
        return false;
    }

    /**
     * Both history membership checks return false for any voice, so every voice looks new.
     */
    @Override
    public boolean isInTmpVoiceHistory(TaxiDriverResponse.Voice voice) {
        return false;
    }

    @Override
    public boolean isInSocketVoiceHistory(TaxiDriverResponse.Voice voice){
        return false;
    }

    @Override
    public void replayVoiceData(String urlstring) {

    }

    @Override
    public void playFirstVoiceFromSocketList(TaxiDriverResponse.Voice voice, String filename) {

    }

    @Override
    public void destroyAll() {

    }

    @Override
    public void destroyVoiceDataHistory() {

    }

    /**
     * Builds a new one-element list on each call with placeholder field values, so a caller can
     * change it without affecting later calls.
     */
    @Override
    public ArrayList<VoiceData> getVoiceData() {
        VoiceData voice = new VoiceData("name", "urlstring", 0L, "filename", "sender", "messagetext", "free1", "free2", 1);
        ArrayList<VoiceData> list = new ArrayList<VoiceData>();
        list.add(voice);
        return  list;
    }

    @Override
    public String getTimestampOfVoiceAtIndex(int which) {
        return null;
    }

    @Override
    public void markEntriesAsSeen() {

    }

    @Override
    public void setVoiceCounterToZero() {

    }

    @Override
    public void logVoiceFlagMap() {

    }

    /**
     * Reports 0 even though getVoiceData returns one entry, so code comparing the two sees
     * different sizes. getListLength below does the same.
     */
    @Override
    public int getVoiceHistorySize() {
        return 0;
    }

    @Override
    public void addFileToVoicelist(String source, String file, String sender) {

    }

    @Override
    public void checkVoiceList() {

    }

    @Override
    public void downloadFirstVoiceFromList() {

    }

    @Override
    public void checkSocketVoiceList() {

    }

    @Override
    public void playFirstVoiceFromList() {

    }

    @Override
    public void playStreamsOnPlayer() {

    }

    @Override
    public void deleteOldVoicelistRunnable() {

    }

    @Override
    public boolean checkIfFileIsOnVoiceList(String urlstring) {
        return false;
    }

    @Override
    public int getListLength() {
        return 0;
    }

    @Override
    public String getNameOfVoiceAtIndex(int which) {
        return null;
    }

    @Override
    public String getUrlOfVoiceAtIndex(int which) {
        return null;
    }

    @Override
    public String getSenderOfVoiceAtIndex(int which) {
        return null;
    }

    /**
     * Returns null, so a caller that loops until no next voice is left stops at once.
     */
    @Override
    public TaxiDriverResponse.Voice getNextVoice() {
        return null;
    }
}
