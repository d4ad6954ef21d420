/*
 * Receives the history list's row button clicks, passing the tapped row's view.
 */
package com.elledor.mytaxidriver.activities.maptalk.voicehistory;

import android.view.View;

public interface IHistoryListCallback {
	void dataButtonPressed(View cellview);

	void answerButtonPressed(View cellview);
}
