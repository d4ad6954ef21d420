/*
 * Implements IHistoryPresenter with no behavior: every method is empty or returns 0 or null.
 */
package com.elledor.mytaxidriver.activities.maptalk.voicehistory;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;

public class MockHistoryPresenter implements IHistoryPresenter {

    @Override
    public void askForRouterSwitch() {

    }

    @Override
    public int getVoiceDataHistoryListSize() {
        // A size of 0 makes a HistoryAdapter backed by this stub show no rows, so the index-based
        // getters are not reached through it.
        return 0;
    }

    @Override
    public String getTimestampOfVoiceAtIndex(int position) {
        return null;
    }

    @Override
    public String getNameOfVoiceAtIndex(int position) {
        return null;
    }

    @Override
    public int getCurrentScreen() {
        // Both this and getRouterVoiceHistory return 0, so HistoryActivity's checkList sees them
        // as equal and calls markEntriesAsSeen, which does nothing here.
        return 0;
    }

    @Override
    public void addScreenToHistory() {

    }

    @Override
    public void setFriendWithIdAsSelected(String driverIdToSelectFriendWith) {

    }

    @Override
    public Friend getSelectedFriend() {
        return null;
    }

    @Override
    public String getUrlOfVoiceAtIndex(int pos) {
        return null;
    }

    @Override
    public String getSenderOfVoiceAtIndex(int pos) {
        return null;
    }

    @Override
    public void playVoiceData(String voiceurl) {

    }

    @Override
    public String getFormatedTime(String timestamp) {
        return null;
    }

    @Override
    public void markEntriesAsSeen() {

    }

    @Override
    public int getRouterVoiceHistory() {
        return 0;
    }
}
