/*
 * Declares the operations on a history of voice messages: its size, whether a voice from a server
 * response is already held in the temporary or the socket history, per-index access to each
 * entry's url, name, sender and timestamp, and calls that initialize, add to, download, play,
 * replay, trim and tear down that history.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.List;

public interface IVoiceDataHistoryManager {

    //region Getter
    int getVoiceHistorySize();
    /**
     * The temporary history and the socket history are queried separately, each with a voice taken
     * from a server response.
     */
    boolean isInTmpVoiceHistory(TaxiDriverResponse.Voice voice);
    boolean isInSocketVoiceHistory(TaxiDriverResponse.Voice vl);
    List<VoiceData> getVoiceData();

    int getListLength();
    String getUrlOfVoiceAtIndex(int index);
    String getNameOfVoiceAtIndex(int index);
    String getSenderOfVoiceAtIndex(int index);
    String getTimestampOfVoiceAtIndex(int index);

    boolean isMediaPlayer();
    //endregion

    //region Setter
    void initVoiceHistory();
    void destroyAll();

    void setVoiceCounterToZero();
    void destroyVoiceDataHistory();
    void logVoiceFlagMap();
    void checkVoiceList();
    void markEntriesAsSeen();
    void addFileToVoicelist(String remoteurl, String sender, String timestamp);
    void playFirstVoiceFromList();
    void downloadFirstVoiceFromList();
    void checkSocketVoiceList();
    void playFirstVoiceFromSocketList(TaxiDriverResponse.Voice vl, String voicesender);
    void deleteOldVoicelistRunnable();
    void replayVoiceData(String name);
    void playStreamsOnPlayer();
    TaxiDriverResponse.Voice getNextVoice();
    boolean checkIfFileIsOnVoiceList(String filename);
    //endregion
}
