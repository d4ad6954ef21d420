/*
 * Provides a shared base for the app's full-screen activities. It builds the tab bars and the
 * voice overlays into the layout that a subclass names, and registers app-wide broadcast receivers
 * for finish, chat, friend, micro, busy and break actions. Each receiver hands off to a method
 * here that routes the selected Maptalk friend to voice, chat or call according to asynchronously
 * loaded permissions, or toggles the cab status. Lifecycle methods keep the screen history,
 * orientation and polling flags in step and call overridable after-hooks. Everything is torn down
 * in onDestroy.
 */
package com.elledor.mytaxidriver.activities.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.GotoBreak.GotoBreakActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.maptalk.showfriends.ShowFriendsActivity;
import com.elledor.mytaxidriver.activities.uielements.TaxiTabController;
import com.elledor.mytaxidriver.activities.uielements.VoiceTabController;
import com.elledor.mytaxidriver.activities.uielements.maintab.MainTabController;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;
import com.toastfix.toastcompatwrapper.ToastHandler;

import timber.log.Timber;

/**
 * Subclasses supply setup(), set mScreenNumber and mLayoutIdentifier, and may override the empty
 * after-hooks and showRoVoiceButton.
 */
public abstract class FullActivity extends BaseActivity {

/**
 * Created in onCreate from the registry's activity rather than from this instance, and disposed in
 * onDestroy; every friend and busy action reads its permissions through it.
 */
PermissionsRepository permissionsRepository;

//region FIELDS
public int mScreenNumber;
/**
 * Built during field initialisation with the no-argument constructor, so it is bound to the looper
 * of the thread that constructs the activity; rovoiceButtonPressed removes runHideRoVoiceButton
 * from it.
 */
public Handler handler = new Handler();
/**
 * Resource id of the RelativeLayout that every tab and overlay is added to; it is resolved with
 * findViewById, so it must point into the content view that setup() installs.
 */
public int mLayoutIdentifier;
/**
 * When true, no extended tab is built, and prepareRoVoiceTab moves an existing voice tab up.
 */
public boolean noExtended = false;

protected MainTabController mainTabbar = null;
protected TaxiTabController extendedTab = null;
protected VoiceTabController voiceTab = null;
protected RelativeLayout extendedButtons = null;
protected Bundle instanceState = null;
/**
 * Used only to supply the voice history count that showPlayButton displays.
 */
FullActivityPresenter basePresenter = new FullActivityPresenter();
RelativeLayout rovoicetab = null;
Friend rovoicefriend = null;
/**
 * Built once by createRovoiceRunnableIfNull so that the same instance can later be cancelled with
 * removeCallbacks.
 */
Runnable runHideRoVoiceButton = null;
RelativeLayout playvoicetab = null;

//endregion

//region LIFECYCLE

/**
 * derived for every FullActivity needs implementation
 */
public abstract void setup();

/**
 * calls setup(), keeps the screen on and registers the broadcast receivers
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	// setup() runs before any tab is inflated, so the subclass must set its content view and
	// layout id there, or findViewById(mLayoutIdentifier) in the prepare methods finds nothing.
	super.onCreate(savedInstanceState);

	instanceState = savedInstanceState;
	permissionsRepository = new PermissionsRepository(DependencyRegistry.getInstance().activity());
	setup();

	SystemTools.updateScreenOrientationForActivity(this);

	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	// Receivers are registered on the application context and not on the activity, so they stay
	// registered until onDestroy unregisters them through the same context.
	IntentFilter filterFinish = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
	registerAppReceiver(mFinishReceiver, filterFinish);

	IntentFilter filterNewChat = new IntentFilter("com.elledor.mytaxidriver.intent.action.NEWCHAT");
	registerAppReceiver(mNewChatReceiver, filterNewChat);

	IntentFilter filterShowFriend = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWFRIEND");
	registerAppReceiver(mShowFriendReceiver, filterShowFriend);

	IntentFilter filterRoVoice = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWROMICRO");
	registerAppReceiver(mRoVoiceReceiver, filterRoVoice);

	IntentFilter filterMicro = new IntentFilter("com.elledor.taxibutton.intent.action.microonoff");
	registerAppReceiver(microReceiver, filterMicro);

	IntentFilter filterBusy = new IntentFilter("com.elledor.taxibutton.intent.action.busypressed");
	registerAppReceiver(busyReceiver, filterBusy);

	IntentFilter filterPrepareBreak = new IntentFilter("com.elledor.taxibutton.intent.action.CABSTATUS_PREPARE_BREAK");
	registerAppReceiver(prepareBreakReceiver, filterPrepareBreak);

	IntentFilter filterContinueBreak = new IntentFilter("com.elledor.taxibutton.intent.action.CABSTATUS_CONTINUEBREAK");
	registerAppReceiver(continueBreakReceiver, filterContinueBreak);

	// Both overlays are created once here, hidden, and only when Maptalk voice transmission is
	// allowed.
	prepareRoVoiceTab();
	preparePlayTab();
}

private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
	// From Android 13 the flag is passed directly; below that, ContextCompat applies the same
	// not-exported rule, so none of these receivers accepts broadcasts from other apps.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	} else {
		ContextCompat.registerReceiver(getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
}

/**
 * Only delegates; orientation is applied through SystemTools in onCreate, onResume and
 * changeScreenOrientation instead.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
}

/**
 * switches the screen orientation
 */
public void changeScreenOrientation() {
	// First flips the stored orientation, then applies it to this activity; the second call alone
	// would only reapply the old value.
	SystemTools.switchScreenOrientation(this);
	SystemTools.updateScreenOrientationForActivity(this);
}

public void hideExtTabbarGone() {
	if (extendedTab != null) {
		extendedTab.setVisibility(View.GONE);
	}
}


/**
 * prepares the tabbars and resets the polling flags
 */
@Override
protected void onResume() {
	super.onResume();

	// Records this screen on every resume, before the tabs are prepared, so router history follows
	// the visible screen order.
	getRouter().addScreenToHistory(mScreenNumber);
	SystemTools.updateScreenOrientationForActivity(this);

	// Each prepare call creates its bar only while the field is still null, so repeated resumes
	// reuse the same views; prepareVoiceTab still resets the voice tab every time.
	prepareExtendedTabbar();
	prepareVoiceTab();
	prepareMainTabbar();

	// mainTabbar is non-null here because prepareMainTabbar has just created it if it was missing.
	mainTabbar.showTaxiSign();
	Intent intent = new Intent("com.elledor.mytaxidriver.intent.action.RANK");
	getApplicationContext().sendBroadcast(intent);

	// Resuming a screen clears both stop-polling flags so that polling can continue.
	getVars().setStopPollingImmediately(false);
	getVars().setBCompleteStop(false);

	afterResume();
}

@Override
protected void onPause() {
	// Overlays are hidden and the screen number is stored before the subclass hook runs, so
	// afterPause sees the cleared rovoicefriend.
	super.onPause();

	hideRoVoiceButton();
	hidePlayButton();
	getVars().setLastVisitedScreen(mScreenNumber);

	afterPause();
}

/**
 * Swallows the exception that unregisterReceiver throws for a receiver that is not registered, so
 * teardown continues with the remaining receivers.
 */
public void safeUnregister(BroadcastReceiver rec) {
	if (rec != null) {
		try {
			getApplicationContext().unregisterReceiver(rec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

@Override
protected void onDestroy() {
	Timber.d("OnDestroy BluetoothMenu");

	// Tab controllers and the permissions source are released before the receivers are removed,
	// then afterDestroy runs, and super.onDestroy is called last.
	if (permissionsRepository != null) {
		permissionsRepository.dispose();
	}

	if (mainTabbar != null) {
		mainTabbar.doDelete();
	}

	if (extendedTab != null) {
		extendedTab.doDelete();
	}

	if (voiceTab != null) {
		voiceTab.delete();
	}

	safeUnregister(mFinishReceiver);
	safeUnregister(mNewChatReceiver);
	if (mShowFriendReceiver != null)
		safeUnregister(mShowFriendReceiver);

	safeUnregister(mRoVoiceReceiver);
	safeUnregister(microReceiver);
	safeUnregister(busyReceiver);
	safeUnregister(continueBreakReceiver);
	safeUnregister(prepareBreakReceiver);

	afterDestroy();

	super.onDestroy();
}

/**
 * Empty hooks for subclasses; afterResume and afterPause run at the end of their lifecycle
 * methods, afterRoVoiceReceived after showRoVoiceButton, afterDestroy just before super.onDestroy.
 */
public void afterResume() {

}

public void afterRoVoiceReceived() {

}

public void afterPause() {

}

public void afterDestroy() {

}

//endregion

//region EXTENDEDTABBAR


public void makeChatIconYellow() {
	// The static flag is set even without an extended tab; the chat-light broadcast is sent only
	// when the extended tab exists.
	MainActivity.chatIconYellow = true;
	if (extendedTab != null) {
		Intent intent = new Intent("com.elledor.taxibutton.intent.action.chatlightson");
		getApplicationContext().sendBroadcast(intent);
	}
}

/**
 * Public, unlike the other receivers, and checked for null again before unregistering in
 * onDestroy.
 */
public BroadcastReceiver mShowFriendReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		FullActivity.this.runOnUiThread(() -> showAndConnectSelectedFriend());
	}
};


/**
 * Switches to the UI thread because startGotoBreakActivity may show an alert or start an activity.
 */
private final BroadcastReceiver prepareBreakReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		FullActivity.this.runOnUiThread(() -> startGotoBreakActivity());
	}
};

private final BroadcastReceiver continueBreakReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs directly in onReceive with no runOnUiThread, unlike the friend and
		// break-preparation receivers.
		continueBreak();
	}
};

/**
 * intent_finish_self finishes this Activity
 */
private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		finishSelf();
	}
};

/**
 * intentfilter micropressed executes a micro button command
 */
private final BroadcastReceiver microReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		FullActivity.this.handleMicroButtonPressed();
	}
};

/**
 * intentfilter busypressed executes a busy button command
 */
private final BroadcastReceiver busyReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		FullActivity.this.handleBusyPressed();

	}
};

/**
 * intentfilter NEW_CHAT_RECEIVER_FILTER flag for mainTabBar
 */
private final BroadcastReceiver mNewChatReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		FullActivity.this.makeChatIconYellow();
	}
};

/**
 * intentfilter SHOWROMICRO shows the ro voice button
 */
private final BroadcastReceiver mRoVoiceReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with no extras are ignored; the extras themselves are not read here.
		if (intent.getExtras() != null) {
			FullActivity.this.showRoVoiceButton();
			FullActivity.this.afterRoVoiceReceived();
		}
	}
};

public void finishSelf() {
	finish();
}

public void prepareMainTabbar() {
	Timber.d("prepareMainTabbar");
	// Built only once; the inflated view is attached to the content layout after the controller
	// has been given it, and the buttons are wired for this screen number.
	if (mainTabbar == null) {
		RelativeLayout linearLayoutMainContent = findViewById(mLayoutIdentifier);
		RelativeLayout maintab = (RelativeLayout) getLayoutInflater().inflate(R.layout.maintab, linearLayoutMainContent, false);
		mainTabbar = new MainTabController(this, maintab, getVars().getTabStyle());
		linearLayoutMainContent.addView(maintab);

		//functions for buttons
		mainTabbar.addFunctionalityToMainTabBar(mScreenNumber);
	}
}

public void prepareExtendedTabbar() {
	Timber.d("extendedTabbar");
	// The extended tab is built only when the top bar is not hidden, the stored extended value is
	// exactly "1" and noExtended is false; for example, a value of "0" or null leaves extendedTab
	// null.
	if (!getVars().isFlagHideTopBar()) {
		if (getVars().getExtended() == null || !getVars().getExtended().equals("1") || noExtended) {
			//nothing
		} else {
			if (extendedTab == null) {
				RelativeLayout linearLayoutMainContent = findViewById(mLayoutIdentifier);

				RelativeLayout exttab = (RelativeLayout) getLayoutInflater().inflate(R.layout.extendedtab, linearLayoutMainContent, false);

				extendedTab = new TaxiTabController(this, exttab, mScreenNumber);
				linearLayoutMainContent.addView(exttab);

				//LetzteSeite-Button
				ImageView imgLeft = (ImageView) exttab.findViewById(R.id.imgLiOb);
				// Both corner images are made invisible rather than gone, so they keep their space
				// in the layout.
				ImageView imgRight = (ImageView) exttab.findViewById(R.id.imgReOb);

				if (imgLeft != null) {
					imgLeft.setVisibility(View.INVISIBLE);
				}

				if (imgRight != null) {
					imgRight.setVisibility(View.INVISIBLE);
				}

				//Funktionalität wird gesetzt
				if (extendedTab != null) {
					extendedTab.addFunctionalityToExtendedTabBar();
				}
			}

			//pause == break
			if (extendedTab != null) {
				// Runs on every call, not only at creation, so the pause button state is refreshed
				// on each resume.
				extendedTab.checkPauseButton();
			}
		}
	}
}

//endregion

//region MAPTALK

/**
 * chat with friend, call friend,
 *
 * @param driverid
 */
public void openChatWithFriend(String driverid) {
	// Two broadcasts: one opens the messenger for the driver id, the other centres on the same
	// driver.
	Intent intent = new Intent("com.elledor.taxibutton.intent.action.MESSENGERFRIEND");
	intent.putExtra("driverid", driverid);
	getApplicationContext().sendBroadcast(intent);

	Intent intentCFriend = new Intent("com.elledor.taxibutton.intent.action.CENTERFRIEND");
	intentCFriend.putExtra("driverid", driverid);
	getApplicationContext().sendBroadcast(intentCFriend);
}

public void openCallToFriend(Friend friend) {
	Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
	// Only this broadcast is limited to this app's package; it carries the friend's phone, and the
	// centring broadcast carries the driver id.
	intent2.setPackage(getPackageName());
	intent2.putExtra("phone", friend.phone);
	getApplicationContext().sendBroadcast(intent2);

	Intent intentCFriend = new Intent("com.elledor.taxibutton.intent.action.CENTERFRIEND");
	intentCFriend.putExtra("driverid", friend.driverid);
	getApplicationContext().sendBroadcast(intentCFriend);
}

/**
 * connects the selected friend and opens the microphone where the permissions allow voice
 */

public void showAndConnectSelectedFriendWithVoice() {
	// Permissions load asynchronously; the callback moves to the UI thread because the branches
	// touch views.
	permissionsRepository.getAsyncPermissions(permissions -> runOnUiThread(() -> {
		if (DependencyRegistry.getInstance().notNull() &&
				DependencyRegistry.getInstance().maptalk() != null) {
			// With voice transmission, dispatch and all-drivers fall back from voice to chat to
			// phone according to their permissions, while any other friend with a driver id always
			// gets the voice tab with the micro on.
			if (Maptalk.flagAllowMaptalkVoiceTransmission) {

				Friend selected = DependencyRegistry.getInstance().maptalk().selectedFriend();

				// "-1" is the dispatch, "-3" is all drivers
				if (selected != null && selected.driverid != null && selected.driverid.equals("-1")) {
					if (permissions.voice_dispatch) {
						// prepareVoiceTab may create the tab, so the second check guards against a
						// layout where creation failed.
						if (voiceTab == null) {
							prepareVoiceTab();
						}
						if (voiceTab != null) {
							hideRoVoiceButton();
							voiceTab.showSelectedFriend(selected);
							voiceTab.toggleMicroOn();
							voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
						}
					} else {
						if (permissions.chat_dispatch) {
							openChatWithFriend(selected.driverid);
						} else {
							if (permissions.phone_dispatch) {
								openCallToFriend(selected);
							}
						}
					}
				} else if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null
						&& DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null
						&& DependencyRegistry.getInstance().maptalk().selectedFriend().driverid.equals("-3")) {

					if (permissions.voice_all) {
						if (voiceTab == null) {
							prepareVoiceTab();
						}
						if (voiceTab != null) {
							hideRoVoiceButton();
							voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
							voiceTab.toggleMicroOn();
							voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
						}
					} else {
						if (permissions.chat_all) {
							openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
						} else {
							if (permissions.phone_all) {
								openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
							}
						}
					}
				} else if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null &&
						DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null) {
					if (voiceTab == null) {
						prepareVoiceTab();
					}
					if (voiceTab != null) {
						hideRoVoiceButton();
						voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
						voiceTab.toggleMicroOn();
						voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
					}
				}
			} else {
				// Without voice transmission but with common features, chat is preferred and a
				// call is the fallback; the call is gated by the voice permission here, not the
				// phone permission.
				if (Maptalk.flagAllowCommonMaptalkFeatures) {
					if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
						if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null &&
								DependencyRegistry.getInstance().maptalk().selectedFriend().driverid.equals("-1")) {
							if (permissions.chat_dispatch) {
								openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
							} else {
								if (permissions.voice_dispatch) {
									openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
								}
							}
						} else if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null &&
								DependencyRegistry.getInstance().maptalk().selectedFriend().driverid.equals("-3")) {
							if (permissions.chat_all) {
								openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
							} else {
								if (permissions.voice_all) {
									openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
								}
							}
						} else if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null) {
							if (permissions.chat_single) {
								openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
							} else {
								if (permissions.voice_single) {
									openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
								}
							}
						}
					}
				} else {
					// With neither flag, the friend is only shown in the voice tab; the micro is
					// not switched and the playback button is hidden.
					Timber.d("Handle show friends name and license only 2");
					if (voiceTab == null) {
						prepareVoiceTab();
					}
					if (voiceTab != null) {
						hideRoVoiceButton();
						voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
						voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
						voiceTab.hidePlaybackButton();
					}
				}
			}
		}
	}));
}

/**
 * connects the selected friend according to the permissions
 */
public void showAndConnectSelectedFriend() {
	permissionsRepository.getAsyncPermissions(permissions -> runOnUiThread(() -> {
		if (DependencyRegistry.getInstance().notNull() &&
				DependencyRegistry.getInstance().maptalk() != null) {
			// Same routing as the voice variant except for a single friend, who is shown with the
			// small micro button and a maptalk-buttons broadcast instead of having the micro
			// switched on.
			if (Maptalk.flagAllowMaptalkVoiceTransmission) {
				//permissions implemented

				if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null &&
						DependencyRegistry.getInstance().maptalk().selectedFriend().driverid.equals("-1")) {
					if (permissions.voice_dispatch) {
						if (voiceTab == null) {
							prepareVoiceTab();
						}
						if (voiceTab != null) {
							hideRoVoiceButton();
							voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
							voiceTab.toggleMicroOn();
							voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
						}
					} else {
						if (permissions.chat_dispatch) {
							openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
						} else {
							if (permissions.phone_dispatch) {
								openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
							}
						}
					}
				} else if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null &&
						DependencyRegistry.getInstance().maptalk().selectedFriend().driverid.equals("-3")) {
					if (permissions.voice_all) {
						if (voiceTab == null) {
							prepareVoiceTab();
						}
						if (voiceTab != null) {
							hideRoVoiceButton();
							voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
							voiceTab.toggleMicroOn();
							voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
						}
					} else {
						if (permissions.chat_all) {
							openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
						} else {
							if (permissions.phone_all) {
								openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
							}
						}
					}
				} else if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null) {
					if (voiceTab == null) {
						prepareVoiceTab();
					}
					if (voiceTab != null) {
						hideRoVoiceButton();
						voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
						voiceTab.littleVoiceButtonShowsMicro();
						// Sent through the activity context, while most other broadcasts in this
						// class use the application context.
						sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOWMAPTALKBUTTONS"));
					}
				}
			} else {
				if (Maptalk.flagAllowCommonMaptalkFeatures) {
					if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
						if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null &&
								DependencyRegistry.getInstance().maptalk().selectedFriend().driverid.equals("-1")) {
							if (permissions.chat_dispatch) {
								openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
							} else {
								if (permissions.voice_dispatch) {
									openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
								}
							}
						} else if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null &&
								DependencyRegistry.getInstance().maptalk().selectedFriend().driverid.equals("-3")) {
							if (permissions.chat_all) {
								openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
							} else {
								if (permissions.voice_all) {
									openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
								}
							}
						} else if (DependencyRegistry.getInstance().maptalk().selectedFriend().driverid != null) {
							if (permissions.chat_single) {
								openChatWithFriend(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
							} else {
								if (permissions.voice_single) {
									openCallToFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
								}
							}
						}
					}
				} else {
					if (voiceTab == null) {
						prepareVoiceTab();
					}
					if (voiceTab != null) {
						hideRoVoiceButton();
						voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
						voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
						voiceTab.hidePlaybackButton();
					}
				}
			}
		}
	}));
}


public void showMicroIfOpened() {
	// Does nothing unless voice transmission is allowed and the voice tab already exists.
	if (Maptalk.flagAllowMaptalkVoiceTransmission && voiceTab != null) {
		if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
			hideRoVoiceButton();
			// The static micro state decides whether the shown friend is connected with the micro
			// on or off; both paths then close the voice tab through the small voice button.
			if (MainActivity.isMicroOn) {
				voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
				voiceTab.toggleMicroOn();
				voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
			} else {
				voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
				voiceTab.toggleMicroOff();
				voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
			}
		} else {
			// Without a selected friend the micro is forced off and the voice bar hidden.
			voiceTab.toggleMicroOff();
			voiceTab.hideVoiceBar();
		}
	}
}

/**
 * @brief play button of playbackhistorybutton podcast
 */
public void preparePlayTab() {
	if (Maptalk.flagAllowMaptalkVoiceTransmission) {
		if (playvoicetab == null) {
			RelativeLayout linearLayoutMainContent = findViewById(mLayoutIdentifier);

			// Inflated once and kept hidden until showPlayButton makes it visible.
			playvoicetab = (RelativeLayout) getLayoutInflater().inflate(R.layout.playvoicetab, linearLayoutMainContent, false);

			if (playvoicetab != null) {
				linearLayoutMainContent.addView(playvoicetab);
				playvoicetab.setVisibility(View.GONE);
			}
		}

		if (playvoicetab != null) {
			// The click listener is set again on each call, replacing the earlier one, so the
			// button keeps a single handler.
			Button btnPlay = (Button) playvoicetab.findViewById(R.id.btnPlayRo);

			if (btnPlay != null) {
				btnPlay.setOnClickListener(view -> {
					// The deadman reset is broadcast before navigating, so the press also counts
					// as activity.
					sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
					playButtonPressed();
				});
			}
		}
	}
}

public void prepareRoVoiceTab() {
	if (Maptalk.flagAllowMaptalkVoiceTransmission) {
		if (rovoicetab == null) {
			RelativeLayout linearLayoutMainContent = findViewById(mLayoutIdentifier);

			rovoicetab = (RelativeLayout) getLayoutInflater().inflate(R.layout.rovoicetab, linearLayoutMainContent, false);

			if (rovoicetab != null && linearLayoutMainContent != null) {
				linearLayoutMainContent.addView(rovoicetab);
				rovoicetab.setVisibility(View.GONE);
			}
		}

		// Java groups this as (vars non-null and extended equals "0") or noExtended; with
		// noExtended true the voice tab moves up even when getVars() is null.
		if (getVars() != null && getVars().getExtended() != null && getVars().getExtended().equals("0") || noExtended) {
			if (voiceTab != null) {
				voiceTab.nachOben();
			}
		}

		if (rovoicetab != null) {
			Button btnRo = (Button) rovoicetab.findViewById(R.id.btnRo);

			if (btnRo != null) {
				btnRo.setOnClickListener(view -> {
					sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
					rovoiceButtonPressed();
				});

			}
		}

		// Called last so the runnable exists even when the overlay could not be attached.
		createRovoiceRunnableIfNull();
	}
}

public void createRovoiceRunnableIfNull() {
	// Created only while null, so any post and removeCallbacks use the same instance; a new
	// instance would leave an earlier pending run uncancellable.
	if (runHideRoVoiceButton == null) {
		runHideRoVoiceButton = () -> {
			FullActivity.this.hideRoVoiceButton();
			// Screen 34 is the one playButtonPressed switches to, so the play tab is not offered
			// on that screen itself.
			if (mScreenNumber != 34) {
				FullActivity.this.showPlayButton();
			}
		};
	}
}

/**
 * shows playbackvoicetab
 */
public void showPlayButton() {
	// A history size of zero is shown as 1; for example, 0 displays "1" and 5 displays "5".
	int voiceHistorySize = basePresenter.getVoiceHistorySize();

	if (voiceHistorySize == 0) {
		voiceHistorySize = 1;
	}

	if (playvoicetab != null) {
		// Looked up through the whole activity view hierarchy, not inside playvoicetab.
		TextView txtSize = (TextView) findViewById(R.id.txtHistorySize);
		if (txtSize != null) {
			txtSize.setText(String.format("%d", voiceHistorySize));
		}
		playvoicetab.setVisibility(View.VISIBLE);
	}
}

public void showRoVoiceButton() {
	// Only logs here; mRoVoiceReceiver calls it before afterRoVoiceReceived.
	Timber.d("FullActivity showRoVoiceButton");
}

public void hideRoVoiceButton() {
	if (rovoicetab != null) {
		rovoicetab.setVisibility(View.GONE);
	}
	// Clearing the friend means a later ro voice press only hides the tab and connects nobody.
	rovoicefriend = null;
}

public void hidePlayButton() {
	if (playvoicetab != null) {
		playvoicetab.setVisibility(View.GONE);
	}
}

public void playButtonPressed() {
	getRouter().switchTo(34);
}

/**
 * @brief selects the friend of the ro voice button, opens the micro and hides the ro voice tab
 */
public void rovoiceButtonPressed() {
	// Stops any pending hide-and-show-play run before acting on the press.
	if (handler != null) {
		handler.removeCallbacks(runHideRoVoiceButton);
	}

	// Relies on voiceTab already existing whenever rovoicefriend is set; the friend becomes the
	// Maptalk selection, and then the micro is switched on.
	if (rovoicefriend != null) {
		DependencyRegistry.getInstance().maptalk().setSelectedFriend(rovoicefriend);
		voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
		voiceTab.toggleMicroOn();
		voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
	}

	if (rovoicetab != null) {
		rovoicetab.setVisibility(View.GONE);
	}
}

/**
 * if voicetab visible
 */
public int getVoiceTabVisibility() {
	// A tab that has not been created is reported as GONE, so callers can treat null and hidden
	// alike.
	if (voiceTab == null) {
		return View.GONE;
	}
	return voiceTab.getVisibility();
}

/**
 * creates the voicetab if needed and resets it
 */
public void prepareVoiceTab() {
	if (voiceTab == null) {
		// The controller is created before its view is added, so nachOben can apply when the top
		// bar is hidden; the tab is then added and hidden.
		RelativeLayout linearLayoutMainContent = findViewById(mLayoutIdentifier);
		//voiceTab not exist
		RelativeLayout vc = (RelativeLayout) getLayoutInflater().inflate(R.layout.voicetab, linearLayoutMainContent, false);

		//LetzteSeite-Button
		ImageView imgLeft = (ImageView) vc.findViewById(R.id.imgLiOb);
		ImageView imgRight = (ImageView) vc.findViewById(R.id.imgReOb);

		if (imgLeft != null) {
			imgLeft.setVisibility(View.INVISIBLE);
		}
		if (imgRight != null) {
			imgRight.setVisibility(View.INVISIBLE);
		}


		voiceTab = new VoiceTabController(this, vc, mScreenNumber);

		if (getVars().isFlagHideTopBar()) {
			voiceTab.nachOben();
		}


		//erstmal weg damit
		if (voiceTab != null) {
			linearLayoutMainContent.addView(vc);
			voiceTab.setVisibility(View.GONE);
		}
	}

	if (voiceTab != null) {
		// Reset on every call, including the first, so each resume starts from a clean voice tab
		// state.
		voiceTab.reset();
	}

	if (Maptalk.flagAllowMaptalkVoiceTransmission) {
		showMicroIfOpened();
	}
}


/**
 * if micro button is pressed and we want to open it, we check if there are any friends available to be connected
 */
public void handleMicroButtonPressed() {

	// Ignored unless this screen is the active one, so background screens that share the receiver
	// do nothing.
	if (getRouter().isScreenActive(mScreenNumber)) {
		// With friends available the micro either closes (already on) or opens the friend chooser;
		// with none, a micro-off broadcast is sent.
		if (DependencyRegistry.getInstance().maptalk().getMapAllFriends().keySet().size() > 0) {
			if (MainActivity.isMicroOn) {
				sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.HIDEVOICEBAR"));
			} else {
				startChooseFriendActivity(FullActivity.this);
			}
		} else {
			sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.TOGGLEMICROOFF"));
		}
	}
}

/**
 * start choose friend activity
 *
 * @param parent
 */
public void startChooseFriendActivity(Activity parent) {
	if (getRouter().isScreenActive(mScreenNumber)) {
		// Rechecks the screen and friend count, so the no-voice notice appears only when this
		// method is called directly with no friends.
		if (getMaptalk().getMapAllFriends().keySet().toArray().length > 0) {
			startActivity(new Intent(FullActivity.this, ShowFriendsActivity.class));
		} else {
			DependencyRegistry.getInstance().maptalk().showNoVoiceFeature2(parent);
		}
	}
}

/**
 * click on change to break menubutton
 */
public void startGotoBreakActivity() {
	// A break is refused while a job with trip-start status exists, unless the flag allows it; the
	// alert text appends that job's street.
	if (DependencyRegistry.getInstance().jobs().getActiveJobWithFahrtbeginnStatus() != null && !getVars().isDontPreventPauseWhenActiveJob()) {
		getAlerts().handleSimpleAlert(
				getString(R.string.pauseNotAllowed),
				String.format("%s %s", getString(R.string.pauseNotAllowedJob), DependencyRegistry.getInstance().jobs().getActiveJobWithFahrtbeginnStatus().street),
				getString(R.string.Button_OK));
	} else {
		startActivity(new Intent(FullActivity.this, GotoBreakActivity.class));
	}
}

/**
 * continue from break
 */
public void continueBreak() {
	// The break-status broadcast is skipped when the router's current screen is 19.
	if (19 != getRouter().getCurrentScreen()) {
		sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.cabstatus_break"));
	}
}

/**
 * @brief toggles the cab status between idle and busy;
 * when switching to busy the sector dialog is shown if sectors are available
 */
public void handleBusyPressed() {

	permissionsRepository.getAsyncPermissions(permissions -> runOnUiThread(() -> {
		if (DependencyRegistry.getInstance().notNull() &&
				getVars() != null) {
			// Without the busy-status permission, only the taxameter toast is shown and the status
			// is left unchanged.
			if (!permissions.status_busy) {
				getAlerts().showTaxameterToast();
			} else {
				// Ignored during a forced break or when this screen is not active; a null cab
				// status also changes nothing.
				if (!getVars().isFlagForcedBreak() && getRouter().isScreenActive(mScreenNumber)) {
					Timber.d("tabBusyPressed");
					if (getVars().getCabStatus() != null) {
						// A cab on break is never toggled here, and no status broadcast is sent.
						if (getVars().getCabStatus().equals("break")) {
							return;
						}

						if (getVars().getCabStatus().equals("idle")) {
							if (permissions.status_busy) {
								getVars().setCabStatus("busy");

								Toast t1 = ToastHandler.getToastInstance(FullActivity.this, getString(R.string.Message_TaxiBusy), Toast.LENGTH_SHORT);
								t1.setGravity(Gravity.TOP, 0, 150);
								t1.show();

								updateBusyButton();

								// Precondition: this activity must be hosted by a MainActivity
								// parent, since getParent() is cast to it; the sector dialog opens
								// only if sectors exist and that parent is not finishing.
								if (!getVars().isFlagNoSectors()) {
									MainActivity parentActivity = (MainActivity) getParent();
									if (getDriver().getNumberOfSectors() > 0 && !parentActivity.isFinishing()) {
										getDriver().showSectorDialog(parentActivity);
									}
								}
							} else {
								getAlerts().showTaxameterToast();
							}
						} else {
							// an open job blocks going idle unless multiple jobs are allowed
							if (!getVars().isFlagAllowMultipleJobs() && DependencyRegistry.getInstance().jobs().isJobOpen()) {
								getAlerts().ShowNotFreeDialog();
								return;
							}

							getVars().setCabStatus("idle");

							Toast t1 = ToastHandler.getToastInstance(FullActivity.this, getString(R.string.Message_TaxiFree), Toast.LENGTH_SHORT);
							t1.setGravity(Gravity.TOP, 0, 150);
							t1.show();

							updateBusyButton();

							Intent intent = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
							getApplicationContext().sendBroadcast(intent);

							Intent i2 = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
							i2.putExtra("cabstatus", getVars().getCabStatus());
							getApplicationContext().sendBroadcast(i2);
						}

						// Reached after either branch, carrying the status just set, sent through
						// the activity context.
						Intent i = null;
						i = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
						i.putExtra("cabstatus", getVars().getCabStatus());
						FullActivity.this.sendBroadcast(i);
					}
				}
			}
		}
	}));
}

public void updateBusyButton() {
	// Only broadcasts; the receiver of this action redraws the button from the stored cab status.
	sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.UPDATEBUSYBUTTON"));
}
//endregion
}
