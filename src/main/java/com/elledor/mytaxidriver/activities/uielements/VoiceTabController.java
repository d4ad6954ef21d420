/*
 * Drives the voice bar, a RelativeLayout that shows a selected friend, switches a push-to-talk
 * microphone on and off, and forwards speak-button presses to the maptalk dependency to start and
 * stop recording. The constructor wires the bar's touch handling. When the PTT toggle-mode flag is
 * set, it also creates a countdown helper that ends a running recording once the countdown passes.
 * It registers five broadcast receivers on the application context, which move hide, toggle,
 * release and Bluetooth button events onto the UI thread. Microphone state lives in the static
 * MainActivity.isMicroOn, which toggleMicroOn and toggleMicroOff keep in step with the speak views
 * and with the MAINTABTURNMICROON/OFF broadcasts; delete stops the countdown and unregisters the
 * receivers.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoVoice.CountdownViewHelper;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.tests.mocks.IModelLayer;

import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("UnusedParameters")
public class VoiceTabController extends CommonDeps {
	RelativeLayout relLayout;
	Activity mActivity;
	/**
	 * Screen index handed to the router's isScreenActive, so Bluetooth button events act only
	 * while this screen is active; the constructor overwrites the default 3.
	 */
	int mScreenNumber = 3;
	/**
	 * Created only when toggle mode is on at construction time and null otherwise, which is why
	 * every use below checks for null.
	 */
	CountdownViewHelper countdownViewHelper = null;

	public VoiceTabController(Activity Act, RelativeLayout RelView, int screenNum) {
		relLayout = RelView;
		mActivity = Act;
		mScreenNumber = screenNum;
		RelativeLayout dummyX = RelView;
		// Consumes every touch on the bar (returns true) so touches do not fall through to views
		// underneath, and sends DEADMAN_RESET on each one.
		dummyX.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getContext() != null) {
					v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
				}
				return true;
			}
		});
		ImageView imgPressed = (ImageView) relLayout.findViewById(R.id.imgSpeak);
		TextView textCountdown = (TextView) relLayout.findViewById(R.id.txtCountdown);
		// The flag is read once here, so later code that reads it again can still find
		// countdownViewHelper null if the setting has changed since.
		if (getVars().getPTTToggleModeFlag()) {
			countdownViewHelper = new CountdownViewHelper(imgPressed, textCountdown, new CountdownViewHelper.ICountdownCallback() {
				@Override
				public void onCountdownPassed() {
					// Ends the recording only if it is still running, so a countdown that passes
					// after the user has already stopped does not call speakButtonUp a second
					// time.
					if (DependencyRegistry.getInstance().modelLayer().isRecordRunning()) {
						speakButtonReleased();
					}
				}

				@Override
				public void onCountdownVisible() {
					// The countdown layer is looked up on each callback rather than cached; a
					// missing view is simply ignored.
					RelativeLayout CountdownLayer = ((RelativeLayout) relLayout.findViewById(R.id.relCountdown));
					if (CountdownLayer != null) {
						CountdownLayer.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onCountdownInvsible() {
					RelativeLayout CountdownLayer = ((RelativeLayout) relLayout.findViewById(R.id.relCountdown));
					if (CountdownLayer != null) {
						CountdownLayer.setVisibility(View.GONE);
					}
				}
			}, getVars().getPTTTotalSeconds(), getVars().getPTTWarningSeconds());
		}
		// Receiver initialisieren
		IntentFilter flt = new IntentFilter("com.elledor.taxibutton.intent.action.HIDEVOICEBAR");
		// Receivers are registered on the application context, so they outlive the activity and
		// keep this controller reachable until delete unregisters them.
		ContextCompat.registerReceiver(mActivity.getApplicationContext(), mHideVoicebarReceiver, flt, ContextCompat.RECEIVER_NOT_EXPORTED);

		flt = new IntentFilter("com.elledor.taxibutton.intent.action.TOGGLEMICROOFF");
		ContextCompat.registerReceiver(mActivity.getApplicationContext(), mToggleMicroReceiver, flt, ContextCompat.RECEIVER_NOT_EXPORTED);

		flt = new IntentFilter("com.elledor.taxibutton.intent.action.RELEASESPEAKBUTTON");
		ContextCompat.registerReceiver(mActivity.getApplicationContext(), mReleaseSpeakReceiver, flt, ContextCompat.RECEIVER_NOT_EXPORTED);

		flt = new IntentFilter("com.elledor.taxibutton.intent.action.ACTION_BLUETOOTHPUSHDOWN");
		registerAppReceiver(mBlueDownReceiver, flt);

		flt = new IntentFilter("com.elledor.taxibutton.intent.action.ACTION_BLUETOOTHPUSHUP");
		registerAppReceiver(mBlueUpReceiver, flt);

	}

	/**
	 * On API 33 and above the platform overload is called with the not-exported flag directly;
	 * below that ContextCompat supplies the equivalent, so both branches request a non-exported
	 * receiver.
	 */
	private void registerAppReceiver(BroadcastReceiver rec, IntentFilter flt) {
		Context ctx = mActivity.getApplicationContext();
		if (Build.VERSION.SDK_INT >= 33) {
			ctx.registerReceiver(rec, flt, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(ctx, rec, flt, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * Exceptions from unregistering are swallowed, for example the IllegalArgumentException for a
	 * receiver that is not registered, so calling delete more than once does no harm.
	 */
	public void safeUnregister(BroadcastReceiver Rec){
		// Gibt ab und zu exception, evtl. weil Activity nicht mehr aktiv
		if(Rec==null){return;}
		try {
			if (mActivity != null) {
				mActivity.getApplicationContext().unregisterReceiver(Rec);
			}
		}catch(Exception e){
		}
	}
	/**
	 * Stops the countdown only when toggle mode is on, then unregisters all five receivers.
	 */
	public void delete() {
		if (getVars().getPTTToggleModeFlag()) {
			if (countdownViewHelper != null) countdownViewHelper.stopCountdown();
		}
		// Receiver löschen
		if (mToggleMicroReceiver != null) {
			safeUnregister(mToggleMicroReceiver);
		}
		if (mHideVoicebarReceiver != null) {
			safeUnregister(mHideVoicebarReceiver);
		}
		if (mReleaseSpeakReceiver != null) {
			safeUnregister(mReleaseSpeakReceiver);
		}
		if (mBlueUpReceiver != null) {
			safeUnregister(mBlueUpReceiver);
		}
		if (mBlueDownReceiver != null) {
			safeUnregister(mBlueDownReceiver);
		}
	}



	/**
	 * The microphone is switched off before the bar is hidden, so MainActivity.isMicroOn and the
	 * speak views are reset together with the bar.
	 */
	private BroadcastReceiver mHideVoicebarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mActivity != null) {
				// Each receiver runs its work through the activity's UI thread because every
				// handler touches views.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toggleMicroOff();
						hideVoiceBar();
					}
				});
			}
		}
	};


	//receives the broadcast to toggle the micro mode
	private BroadcastReceiver mToggleMicroReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toggleMicroMode();
					}
				});
			}
		}};

	//receives the broadcast to release the speakbutton
	private BroadcastReceiver mReleaseSpeakReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						speakingDone();
					}
				});
			}
		}};

	//receives the broadcast for the Bluetooth button being pushed down
	private BroadcastReceiver mBlueDownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleBlueDown();
					}
				});
			}
		}};

	//receives the broadcast for the Bluetooth button being released
	private BroadcastReceiver mBlueUpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleBlueUp();
					}
				});
			}
		}};


	/**
	 * INVISIBLE keeps the bar's layout space, and getVisibility afterwards reports INVISIBLE
	 * rather than GONE.
	 */
	public void hideVoiceBar() {
		if (relLayout != null) {
			relLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void showVoiceBar() {
		if (relLayout != null) {
			relLayout.setVisibility(View.VISIBLE);
		}
		// Asks the rest of the app to hide the tiles button whenever the bar appears; mActivity is
		// used here without a null check.
		mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.HIDETILESBUTTON"));
	}

	/**
	 * A null friend closes the bar instead. Otherwise the bar is shown with the microphone off and
	 * the small button in back mode, so a tap on it closes the tab.
	 */
	public void showSelectedFriend(Friend selfriend) {
		// no friend --> hide Voice Bar
		if (selfriend == null) {
			mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_CLOUDSYMBOL"));
			closeVoiceBar();
			return;
		}
		// show Voicebar with selected Friend
		showVoiceBar();
		// hide the microphone
		toggleMicroOff();
		TextView thisView = (TextView) relLayout.findViewById(R.id.tvVoiceName);
		TextView tvCab = (TextView) relLayout.findViewById(R.id.tvVoiceCab);
		TextView tvPlate = (TextView) relLayout.findViewById(R.id.tvVoiceLicense);
		RelativeLayout relBlack = (RelativeLayout) relLayout.findViewById(R.id.relVoiceBlack);
		ImageView imgPhoto = (ImageView) relLayout.findViewById(R.id.imgVoicePhoto);
		littleVoiceButtonHidesMicroAndClosesVoiceTab();
		mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.HIDE_CLOUDSYMBOL"));
		// The name is uppercased with the default locale; a null name would throw here.
		thisView.setText(selfriend.name.toUpperCase(Locale.getDefault()));
		// The operator && binds tighter than ||, so the box shows when either cab or plate is
		// non-empty. With cab "12" and an empty plate, the box is visible, tvCab reads the Cab
		// string plus " 12", and tvPlate is cleared. When both are empty, the box is hidden and
		// its old texts are left in place.
		if (selfriend.cab != null && !selfriend.cab.equals("") || selfriend.plate != null && !selfriend.plate.equals("")) {
			relBlack.setVisibility(View.VISIBLE);
			if (selfriend.cab != null && !selfriend.cab.equals("")) {
				tvCab.setText(mActivity.getString(R.string.Cab) + " " + selfriend.cab);
			} else {
				tvCab.setText("");
			}
			if (selfriend.plate != null && !selfriend.plate.equals("")) {
				tvPlate.setText("" + selfriend.plate);
			} else {
				tvPlate.setText("");
			}
		} else {
			relBlack.setVisibility(View.INVISIBLE);
		}
		// the photo is not shown
		imgPhoto.setVisibility(View.INVISIBLE);
	}

	/**
	 * Puts the small button into microphone mode: ACTION_DOWN shows the pressed image, and
	 * ACTION_UP turns the microphone on and swaps in the back-mode listener, so the next tap
	 * closes the tab.
	 */
	public void littleVoiceButtonShowsMicro() {
		Timber.d("littleVoiceButtonShowsMicro");
		ImageView imgBtn = (ImageView) relLayout.findViewById(R.id.btnVoiceStart);
		ImageView imgBtnPress = (ImageView) relLayout.findViewById(R.id.imgVoicestart);
		imgBtnPress.setImageResource(R.drawable.voicebutton_normal);
		imgBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				if (v.getContext() != null) {
					v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imgBtnImg = (ImageView) relLayout.findViewById(R.id.imgVoicestart);
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							imgBtnImg.setImageResource(R.drawable.voicebutton_pressed);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							toggleMicroOn();
							littleVoiceButtonHidesMicroAndClosesVoiceTab();
						}
					}
				});
				// Returns false, so the event is not consumed here and the view's own touch
				// handling still sees it.
				return false;
			}
		});
	}

	/**
	 * Back mode: ACTION_DOWN shows the pressed back image. ACTION_UP turns the microphone off,
	 * hides the bar, clears the friend, resets the image and asks for the maptalk bar to be
	 * hidden.
	 */
	public void littleVoiceButtonHidesMicroAndClosesVoiceTab() {
		Timber.d("littleVoiceButtonHidesMicroAndClosesVoiceTab");
		ImageView imgBtnPress = (ImageView) relLayout.findViewById(R.id.imgVoicestart);
		imgBtnPress.setImageResource(R.drawable.voiceback_normal);
		ImageView imgBtn = (ImageView) relLayout.findViewById(R.id.btnVoiceStart);
		imgBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getContext() != null) {
					v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
				}
				ImageView imgBtn = (ImageView) relLayout.findViewById(R.id.imgVoicestart);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgBtn.setImageResource(R.drawable.voiceback_pressed);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					toggleMicroOff();
					hideVoiceBar();
					clearSelectedFriend();
					imgBtn.setImageResource(R.drawable.voiceback_normal);
					mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.HIDE_MAPTALKBAR"));
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Sends SHOW_CLOUDSYMBOL, which clearSelectedFriend sends once more at the end.
	 */
	public void closeVoiceBar() {
		mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_CLOUDSYMBOL"));
		toggleMicroOff();
		hideVoiceBar();
		clearSelectedFriend();
	}

	/**
	 * Flips the microphone according to the shared static flag, not according to any state in this
	 * controller.
	 */
	public void toggleMicroMode() {
		if (!MainActivity.isMicroOn) {
			toggleMicroOn();
		} else {
			toggleMicroOff();
		}
	}

	/**
	 * Sets the flag, shows the speak views and installs fresh listeners each time: click and
	 * long-click in toggle mode, hold-to-talk touch otherwise.
	 */
	public void toggleMicroOn() {
		MainActivity.isMicroOn = true;
		mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MAINTABTURNMICROON"));
		ImageView imgBottomBar = (ImageView) relLayout.findViewById(R.id.imgSpeak);
		imgBottomBar.setVisibility(View.VISIBLE);
		ImageView imgBtn = (ImageView) relLayout.findViewById(R.id.btnSpeak);
		imgBtn.setVisibility(View.VISIBLE);
		if (getVars().getPTTToggleModeFlag()) {
			// toggle mode: click starts/stops recording, long click starts or resets the countdown
			View.OnClickListener OnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					IModelLayer model = DependencyRegistry.getInstance().modelLayer();
					// A click stops a running recording together with its countdown, or starts a
					// new one.
					if (model.isRecordRunning()) {
						speakButtonReleased();
						if (countdownViewHelper != null) countdownViewHelper.stopCountdown();
					} else {
						speakButtonPressed();
						if (countdownViewHelper != null) countdownViewHelper.startCountdown();
					}
				}
			};

			// A long press while recording resets the countdown to give more time; otherwise it
			// starts recording. Returning true keeps the click from also firing after the long
			// press.
			View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					IModelLayer model = DependencyRegistry.getInstance().modelLayer();
					if (model.isRecordRunning()) {
						// if Record running
						if (countdownViewHelper != null) countdownViewHelper.resetCountdown();
					} else {
						// start recording
						speakButtonPressed();
						if (countdownViewHelper != null) countdownViewHelper.startCountdown();
					}
					return true;
				}
			};
			imgBtn.setOnClickListener(OnClickListener);
			imgBtn.setOnLongClickListener(onLongClickListener);
		} else {
			// Hold-to-talk: ACTION_DOWN starts recording and ACTION_UP stops it, and both are
			// consumed so the view keeps receiving the gesture.
			imgBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.getContext() != null) {
						v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						speakButtonPressed();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						speakButtonReleased();
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Hides both speak views and removes their touch and click listeners, so a hidden button no
	 * longer starts recording.
	 */
	public void toggleMicroOff() {
		MainActivity.isMicroOn = false;
		mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MAINTABTURNMICROOFF"));
		ImageView imgBottomBar = (ImageView) relLayout.findViewById(R.id.imgSpeak);
		imgBottomBar.setVisibility(View.GONE);
		ImageView imgBtn = (ImageView) relLayout.findViewById(R.id.btnSpeak);
		imgBtn.setVisibility(View.GONE);
		imgBtn.setOnTouchListener(null);
		imgBtn.setOnClickListener(null);
	}

	public void speakButtonPressed() {
		IModelLayer model = DependencyRegistry.getInstance().modelLayer();
		TextView imgTVWaitSend = (TextView) relLayout.findViewById(R.id.tvWaitSend);
		// The wait text is shown empty while recording.
		if (imgTVWaitSend != null) {
			imgTVWaitSend.setVisibility(View.VISIBLE);
			imgTVWaitSend.setText("");
		}
		// The recording is not started again if it is already running.
		if (!model.isRecordRunning()) {
			// Record starten, wenn läuft, soll er nicht nochmal starten
			if (getVars().getPTTToggleModeFlag()) {
				if (countdownViewHelper != null)
					countdownViewHelper.startCountdown();
			}
			DependencyRegistry.getInstance().maptalk().speakButtonDown();
			if (relLayout != null) {
				ImageView imgBtn = (ImageView) relLayout.findViewById(R.id.imgSpeak);
				imgBtn.setImageResource(R.drawable.speakrecord);
			}
		}
	}

	/**
	 * Calls speakButtonUp whether or not a recording is running, then shows the wait image and
	 * text until speakingDone is triggered through the RELEASESPEAKBUTTON broadcast.
	 */
	public void speakButtonReleased() {
		if (getVars().getPTTToggleModeFlag()) {
			if (countdownViewHelper != null)
				countdownViewHelper.stopCountdown();
		}
		DependencyRegistry.getInstance().maptalk().speakButtonUp();
		if (relLayout != null) {
			ImageView imgBtn = (ImageView) relLayout.findViewById(R.id.imgSpeak);
			if (imgBtn != null) {
				imgBtn.setImageResource(R.drawable.speakwait);
			}
			TextView imgTVWaitSend = (TextView) relLayout.findViewById(R.id.tvWaitSend);
			if (imgTVWaitSend != null) {
				imgTVWaitSend.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Restores the speak image and hides both the wait and send texts once sending has finished.
	 */
	public void speakingDone() {
		if (relLayout != null) {
			ImageView imgSpeak = (ImageView) relLayout.findViewById(R.id.imgSpeak);
			imgSpeak.setImageResource(R.drawable.speakpressed);

			TextView imgTVWaitSend = (TextView) relLayout.findViewById(R.id.tvWaitSend);
			if (imgTVWaitSend != null) {
				imgTVWaitSend.setVisibility(View.INVISIBLE);
			}
		}
		TextView tvSend = (TextView) relLayout.findViewById(R.id.tvSend);
		if (tvSend != null) {
			tvSend.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reports GONE when there is no layout, so callers never see a null-related failure.
	 */
	public int getVisibility() {
		if (relLayout == null)
			return View.GONE;
		return relLayout.getVisibility();
	}

	public void setVisibility(int mode) {
		if (relLayout != null) {
			relLayout.setVisibility(mode);
		}
	}

	/**
	 * Hides the dummyExt view when it exists.
	 */
	public void nachOben() {
		RelativeLayout dummy = ((RelativeLayout) relLayout.findViewById(R.id.dummyExt));
		if (dummy != null) {
			dummy.setVisibility(View.GONE);
		}
	}

	public void reset() {
		// Only the exact setting "0" collapses the extension; a null or any other value leaves it
		// as it is.
		if (getVars().getExtended() != null && getVars().getExtended().equals("0"))
			nachOben();
		// Stop Waiting for send
		if (relLayout != null) {
			TextView imgTVWaitSend = (TextView) relLayout.findViewById(R.id.tvWaitSend);
			if (imgTVWaitSend != null) {
				imgTVWaitSend.setVisibility(View.INVISIBLE);
			}
			// Activate History Scrolling through
			Button historyButton = (Button) relLayout.findViewById(R.id.btnHistory);
			if (historyButton != null) {
				// Tapping history first closes the voice bar and clears the friend, then navigates
				// through the router.
				historyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turn Voicebar off
						toggleMicroOff();
						hideVoiceBar();
						clearSelectedFriend();
						// navigate to History
						getRouter().doStartHistoryActivity();
					}
				});
			}
		}
	}

	public void clearSelectedFriend() {
		mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_CLOUDSYMBOL"));
		DependencyRegistry.getInstance().maptalk().setSelectedFriend(null);
	}

	/**
	 * Starts speaking only when this screen is active, a friend is selected and the microphone is
	 * already on.
	 */
	public void handleBlueDown() {
		if (getRouter().isScreenActive(mScreenNumber)) {
			if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null && MainActivity.isMicroOn) {
				// microMode already on, so start speaking
				speakButtonPressed();
			}
		}
	}

	/**
	 * A release with a friend and the microphone active ends the recording. Otherwise the friend
	 * stored under the last recent voice source is looked up and, if found, selected and shown,
	 * and the microphone is turned on. The next press then records to that friend.
	 */
	public void handleBlueUp() {
		if (getRouter().isScreenActive(mScreenNumber)) {
			if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null && MainActivity.isMicroOn) {
				speakButtonReleased();
			} else {
				// Now activate the last spoken to friend as well as microOn and hide the microphone
				Friend f = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(getVars().getLastRecentVoiceSource());
				if (f != null) {
					DependencyRegistry.getInstance().maptalk().setSelectedFriend(f);
					showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
					// Must follow showSelectedFriend, which switches the microphone off; the
					// reverse order would leave it off.
					toggleMicroOn();
					littleVoiceButtonHidesMicroAndClosesVoiceTab();
				}
			}
		}
	}

	/**
	 * GONE removes the history button from the layout.
	 */
	public void hidePlaybackButton() {
		Button historyButton = (Button) relLayout.findViewById(R.id.btnHistory);
		if (historyButton != null) {
			historyButton.setVisibility(View.GONE);
		}

	}

	public void showPlaybackButton() {
		Button historyButton = (Button) relLayout.findViewById(R.id.btnHistory);
		if (historyButton != null) {
			historyButton.setVisibility(View.VISIBLE);
		}
	}
}
