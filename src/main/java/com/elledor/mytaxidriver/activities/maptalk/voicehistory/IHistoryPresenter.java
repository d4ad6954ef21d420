/*
 * Everything the voice history activity and its adapter need: index-based reads of voice entries,
 * playback, friend selection, router and screen-number calls, and timestamp formatting. It is
 * implemented by the registry-backed presenter and by a stub.
 */
package com.elledor.mytaxidriver.activities.maptalk.voicehistory;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;

public interface IHistoryPresenter {

	void askForRouterSwitch();

	int getVoiceDataHistoryListSize();

	String getTimestampOfVoiceAtIndex(int position);

	String getNameOfVoiceAtIndex(int position);

	int getCurrentScreen();

	void addScreenToHistory();

	void setFriendWithIdAsSelected(String driverIdToSelectFriendWith);

	Friend getSelectedFriend();

	String getUrlOfVoiceAtIndex(int pos);

	String getSenderOfVoiceAtIndex(int pos);

	void playVoiceData(String voiceurl);

	String getFormatedTime(String timestamp);

	void markEntriesAsSeen();

	int getRouterVoiceHistory();

}
