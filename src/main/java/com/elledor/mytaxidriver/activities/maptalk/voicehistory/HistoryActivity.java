/*
 * Shows the history of received voice messages and keeps it current through the repository's
 * LiveData. setup registers an observer with observeForever, and afterDestroy removes it, because
 * that registration is not tied to the activity lifecycle. Every update, resume and received-voice
 * event funnels into checkList. checkList toggles the empty-history text, refreshes the adapter,
 * marks entries as seen while this screen is the router's current one, and reapplies the
 * show-more/show-less state. Row buttons call back into dataButtonPressed and answerButtonPressed,
 * which turn the row's tagged position into presenter calls.
 */
package com.elledor.mytaxidriver.activities.maptalk.voicehistory;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataRepository;
import com.elledor.mytaxidriver.modelLayer.interactors.VoiceDataHistoryManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends FullActivity implements IHistoryListCallback {

	/**
	 * A list longer than this shows the show-more/show-less buttons; resume also writes this value
	 * into the repository's static HISTORYCACHE.
	 */
	private static final int MAX_ELEMENTS_IN_COLLAPSED_LIST = 5;

	private HistoryAdapter adapter;
	private Button btnShowMore;
	private Button btnShowLess;

	private IHistoryPresenter presenter;

	private VoiceDataRepository voiceDataRepository;
	List<VoiceData> voiceList;
	/**
	 * Stores the latest list and rechecks the screen. LiveData may call it at registration time,
	 * before the adapter exists, in which case checkList skips the adapter-dependent steps.
	 */
	private final Observer<List<VoiceData>> voiceListObserver = voiceList -> {
		this.voiceList = voiceList;
		checkList();
	};

	private ListView historyList = null;
	private boolean showOlderVoiceData = false;

	@Override
	public void setup() {
		setContentView(R.layout.history);
		// 34 is the same number the presenter returns from getRouterVoiceHistory and passes to
		// addScreenToHistory.
		mScreenNumber = 34;
		mLayoutIdentifier = R.id.relativeHistory;

		presenter = DependencyRegistry.getInstance().getHistoryPresenter();

		voiceList = new ArrayList<>();
		voiceDataRepository = VoiceDataHistoryManager.mVoiceDataRepository;
		voiceDataRepository.updateObservablesWithCurrentDriverId();
		voiceDataRepository.getVoiceDataLiveList().observeForever(voiceListObserver);

		// Runs while adapter is still null, so only the empty-history text and the mark-as-seen
		// check take effect here.
		checkList();

        historyList = (ListView) findViewById(R.id.historylist);
		adapter = new HistoryAdapter(presenter, getLayoutInflater(), this);
		historyList.setAdapter(adapter);

		View emptytop = findViewById(R.id.emptytop);
		if (emptytop != null && !getVars().isFlagHideTopBar()) {
			emptytop.setVisibility(View.VISIBLE);
		}
		btnShowMore = (Button) findViewById(R.id.btnShowMore);
		if (btnShowMore != null) {
			btnShowMore.setOnClickListener(view -> toggleDisplayOfOlderMessagesOn());
		}
		btnShowLess = (Button) findViewById(R.id.btnShowLess);
		if (btnShowLess != null) {
			btnShowLess.setOnClickListener(view -> toggleDisplayOfOlderMessagesOff());
		}
	}

	@Override
	public void afterDestroy() {
		voiceDataRepository.getVoiceDataLiveList().removeObserver(voiceListObserver);
	}

	@Override
	public void afterResume() {
		// Each resume resets HISTORYCACHE to the collapsed size of 5 and collapses the list.
		VoiceDataRepository.HISTORYCACHE = MAX_ELEMENTS_IN_COLLAPSED_LIST;
		toggleDisplayOfOlderMessagesOff();

		voiceDataRepository.updateObservablesWithCurrentDriverId();

		presenter.addScreenToHistory();

		checkList();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterRoVoiceReceived() {
		// Posted to the UI thread because checkList touches views.
		runOnUiThread(this::checkList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: the presenter switches the router, and the activity's default back
		// handling is not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			presenter.askForRouterSwitch();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//	*****************************************************
	//		Implementation of HistoryListCallback Interface
	//	*****************************************************
	@Override
	public void dataButtonPressed(View cellview) {
		// The position comes from the tag the adapter set on the button. A missing button or tag
		// falls back to position 0.
		if (cellview != null) {
			Button btnPlay = (Button) cellview.findViewById(R.id.btnPlay);
			int pos = 0;
			if (btnPlay != null) {
				Integer posWrapper = (Integer) btnPlay.getTag();
				if (posWrapper != null) {
					pos = posWrapper;
				}
			}
			// A null URL means nothing is played.
			String urlToTranslate = presenter.getUrlOfVoiceAtIndex(pos);
			if (urlToTranslate != null) {
				presenter.playVoiceData(urlToTranslate);
			}
		}
	}

	@Override
	public void answerButtonPressed(View cellview) {
		if (cellview != null) {
			Button btnAnswer = (Button) cellview.findViewById(R.id.btnAnswer);
			int pos = 0;
			if (btnAnswer != null) {
				Integer posWrapper = (Integer) btnAnswer.getTag();
				if (posWrapper != null) {
					pos = posWrapper;
				}
			}
			// The sender id selects the friend in map talk. The voice tab is updated only if that
			// selection produced a friend.
			String idToFind = presenter.getSenderOfVoiceAtIndex(pos);
			if (idToFind != null) {
				presenter.setFriendWithIdAsSelected(idToFind);
				Friend currentFriend = presenter.getSelectedFriend();
				if (currentFriend != null) {
					voiceTab.showSelectedFriend(currentFriend);
					voiceTab.toggleMicroOn();
					voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
				}
			}
		}
	}


//	******************************
//		Private Functions
//	******************************

	/**
	 * Shows or hides the "no history" text, refreshes the list and marks the entries as seen
	 * while the history screen is shown
	 */
	private void checkList() {
		TextView txtNoHistory = (TextView) findViewById(R.id.txtNoHistory);
		// A null list counts as empty.
		if (voiceList != null && voiceList.size() > 0) {
			txtNoHistory.setVisibility(View.INVISIBLE);
		} else {
			txtNoHistory.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Entries are marked seen only while the router's current screen is 34, so updates that
		// arrive while another screen is shown leave them unseen.
		if (presenter.getCurrentScreen() == presenter.getRouterVoiceHistory()) {
			presenter.markEntriesAsSeen();
		}
		toggleButtonVisibility();
	}

	private void toggleButtonVisibility() {
		if (voiceList != null && adapter != null) {
			// Does nothing until both the list and the adapter exist. With 5 or fewer entries both
			// buttons are hidden; with 6 or more the current expanded or collapsed state is
			// reapplied.
			if (voiceList.size() <= MAX_ELEMENTS_IN_COLLAPSED_LIST) {
				if (btnShowMore != null && btnShowLess != null) {
					btnShowMore.setVisibility(View.GONE);
					btnShowLess.setVisibility(View.GONE);
				}
			} else {
				if (!showOlderVoiceData) {
					toggleDisplayOfOlderMessagesOff();
				} else {
					toggleDisplayOfOlderMessagesOn();
				}
			}
		}
	}

	private void toggleDisplayOfOlderMessagesOn() {
		showOlderVoiceData = true;
		voiceDataRepository.setShouldShowAllItems(true);
		adapter.notifyDataSetChanged();
		if (btnShowMore != null) {
			btnShowMore.setVisibility(View.GONE);
		}
		if (btnShowLess != null) {
			btnShowLess.setVisibility(View.VISIBLE);
		}
		// Scrolls to the last index of the repository's full list after expanding.
		historyList.smoothScrollToPosition(voiceDataRepository.getVoiceDataList().size() - 1); // Scroll to the bottom of the list
	}

	private void toggleDisplayOfOlderMessagesOff() {
		showOlderVoiceData = false;
		voiceDataRepository.setShouldShowAllItems(false);
		adapter.notifyDataSetChanged();
		if (btnShowMore != null) {
			btnShowMore.setVisibility(View.VISIBLE);
		}
		if (btnShowLess != null) {
			btnShowLess.setVisibility(View.GONE);
		}
	}
}
