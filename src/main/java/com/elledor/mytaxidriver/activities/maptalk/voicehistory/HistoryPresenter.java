/*
 * Backs the voice history screen by forwarding each call to the router, the map-talk interactor or
 * the voice data history manager, all reached through DependencyRegistry. It also formats
 * timestamps with one shared formatter and plays a voice entry through a single MediaPlayer kept
 * in mPlayer. Screen number 34 identifies this screen both to the router and to HistoryActivity.
 */
package com.elledor.mytaxidriver.activities.maptalk.voicehistory;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryPresenter extends CommonDeps implements IHistoryPresenter {

	/**
	 * Formats a date as two-digit day, abbreviated month name, hour and minute in the default
	 * locale.
	 */
	SimpleDateFormat curFormatter = new SimpleDateFormat("dd.MMM, HH:mm", Locale.getDefault());

	MediaPlayer mPlayer = null;

	// ====================================================================================================
	// Conctructor
	// ====================================================================================================

	public HistoryPresenter() {
	} // constructor

	// ====================================================================================================
	// interface methods
	// ====================================================================================================

	@Override
	public int getCurrentScreen() {
		// Returns -1 when no router is available, which never equals 34, so HistoryActivity then
		// skips marking entries as seen.
		if (DependencyRegistry.getInstance().notNull() && getRouter() != null) {
			return getRouter().getCurrentScreen();
		} else {
			return -1;
		}
	}

	@Override
	public void addScreenToHistory() {
		getRouter().addScreenToHistory(34);
	}

	@Override
	public void setFriendWithIdAsSelected(String driverIdToSelectFriendWith) {
		DependencyRegistry.getInstance().maptalk().setFriendWithIdAsSelected(driverIdToSelectFriendWith);
	}

	@Override
	public Friend getSelectedFriend() {
		return DependencyRegistry.getInstance().maptalk().getSelectedFriend();
	}

	@Override
	public int getVoiceDataHistoryListSize() {
		return DependencyRegistry.getInstance().getVoiceDataHistoryManager().getListLength();
	}

	/**
	 * Back leads to router screen 3.
	 */
	@Override
	public void askForRouterSwitch() {
		// AFTER A BACK KEY USE PRESSED BACK BUTTON TO MAIN ACTIVITY
		getRouter().switchTo(3);
	}

	@Override
	public String getTimestampOfVoiceAtIndex(int position) {
		return DependencyRegistry.getInstance().getVoiceDataHistoryManager().getTimestampOfVoiceAtIndex(position);
	}

	@Override
	public String getNameOfVoiceAtIndex(int position) {
		return DependencyRegistry.getInstance().getVoiceDataHistoryManager().getNameOfVoiceAtIndex(position);
	}

	@Override
	public String getSenderOfVoiceAtIndex(int pos) {
		return DependencyRegistry.getInstance().getVoiceDataHistoryManager().getSenderOfVoiceAtIndex(pos);
	}

	@Override
	public void markEntriesAsSeen() {
		DependencyRegistry.getInstance().getVoiceDataHistoryManager().markEntriesAsSeen();
	}

	@Override
	public String getFormatedTime(String timestamp) {
		// The timestamp is taken as milliseconds since the epoch. A non-numeric string throws
		// NumberFormatException to the caller.
		long xtimestamp = Long.parseLong(timestamp);
		Date date = new Date(xtimestamp);
		String timestampreadabel = curFormatter.format(date);
		return timestampreadabel;

	}

	@Override
	public String getUrlOfVoiceAtIndex(int pos) {
		return DependencyRegistry.getInstance().getVoiceDataHistoryManager().getUrlOfVoiceAtIndex(pos);
	}

	@Override
	public void playVoiceData(String voiceurl) {
		if (voiceurl != null) {
			// A value without "http" is treated as a bare file name: a fixed base address is
			// prefixed and ".mp3" appended.
			if (!voiceurl.contains("http")) {
				voiceurl = new String("http://voice.example/sounds/" + voiceurl + ".mp3");
			}
			// The previous player is stopped and released only if it is still playing, and any
			// error from that is ignored.
			if (mPlayer != null) {
				try {
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
						mPlayer.release();
					}
				} catch (Exception e) {
				}
			}

			// Preparing runs asynchronously. Playback starts in onPrepared, and the completion
			// listener stops and releases the player.
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(voiceurl);
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				// If setup throws, the new player is reset and released, and the error is printed.
				if (mPlayer != null) {
					mPlayer.reset();
					mPlayer.release();
				}
			}
		}
	}

	@Override
	public int getRouterVoiceHistory() {
		// Matches mScreenNumber in HistoryActivity and the value passed to addScreenToHistory.
		return 34;
	}
}
