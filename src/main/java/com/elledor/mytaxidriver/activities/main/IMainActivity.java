/*
 * Declares what the main activity offers other code: app restart and quit, the spinner and hint
 * dialogs, the penalty time display, passenger login and logout, handlers for pushed messages, the
 * taxi, driver and job menus, Bluetooth settings, and the mileage and shift flows. It extends the
 * callback interfaces an Android Activity already implements, so an Activity subclass can
 * implement it and be passed around as this type. The interface also holds shared constants:
 * storage keys, message codes and diagnostic codes.
 */
package com.elledor.mytaxidriver.activities.main;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;

/**
 * Activity already implements each of these interfaces, so an implementing Activity only has to
 * add the methods declared below.
 */
public interface IMainActivity extends LayoutInflater.Factory2, Window.Callback, KeyEvent.Callback,
		View.OnCreateContextMenuListener, ComponentCallbacks2, View.OnClickListener {

	/**
	 * Key strings for the username and password values; any code that stores or reads them must
	 * use these same constants.
	 */
	public static final String UDKeyUsername = "username";
	public static final String UDKeyPassword = "password";
	
	/**
	 * Key strings for a toast text and a device name; like every field here, they are implicitly
	 * public, static and final.
	 */
	public static final String TOASTMESSAGE = "toast";
	public static final String DEVICE_NAME = "device_name";
	/**
	 * The message type codes are distinct ints, so a receiver can switch on them; a new code must
	 * not reuse 1, 2, 5 or 6.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_TOAST = 5;

	public static final int MESSAGE_PTTTALK_SUCCESS = 6;

	public static final String CODE_PROD = "diagnosemodusprod";
	public static final String CODE_DEV = "diagnosemodus83";

	/**
	 * This is a compile-time constant, so when it is false the Java compiler can drop branches
	 * guarded by it.
	 */
	public static final boolean DEBUG = false;
	
	public abstract void restartAppWithPermissionsGranted();

	public abstract void restartApp();

	public abstract void unlockScreen() ;

	public void checkServerResponseStatus(ServerCall response);
	
	public abstract void showHintMessage(String title, String message,
										 String positivbutton, String negativebutton);

	public abstract void onSuccessFullConfigRequest();

	/**
	 * This has the same signature as Context.getString, so an Activity's inherited method
	 * satisfies it without extra code.
	 */
	public String getString(int resid);

	public abstract void showYourCustomerDialog();

	public abstract void hideSpinner();

	public abstract void showSpinner();

	public abstract void startAppAfterSuccessfulPushRegistration(String id,
																 String name);

	public abstract void hidePenaltyTime();

	public abstract void showPenaltyTime(String value);

	/**
	 * Reset timeout timer.
	 */
	public abstract void startBlockNewJobTimer();

	/**
	 * Reload driverlist.
	 */
	public abstract void reloadDrivers();

	public abstract void showPassengerLogout();

	public abstract void showPassengerLogin();

	public abstract void quitApp();

	/**
	 * Handles a C2DM push message.
	 * 
	 * @param data the push message
	 */
	public abstract void doHandleC2DMPushMessage(String data);

	/**
	 * Kills this app after a raw push quit command.
	 */
	public abstract void forceQuitAfterRawPush_QuitCommand();

	/*********************** BUTTONS VIA MESSAGES START **************************/

	public abstract void handlePassengerSwitch();

	public abstract void handleBeginHint(String data);

	public abstract void handleEndHint(String data);

	public abstract void handleShowDetails(String data);

	public abstract void handleApproachHint(String data);

	public abstract void handleIAmThereHint(String data);

	public abstract void handleChatHint(String data);

	/**
	 * Handles a received choose car message.
	 */
	public abstract void handleChooseCarReceived();

	/**
	 * Handles a received choose driver message.
	 */
	public abstract void handleChooseDriverReceived();

	/**
	 * Handles a received choose passenger message.
	 */
	public abstract void handleChoosePassengerReceived();

	/*********************** BUTTONS VIA MESSAGES END **************************/

	public abstract void doRunOnUIThread(Runnable r);

	public abstract void doStartActivityWithIntent(Intent intent);

	/**
	 * cab menu handling
	 */
	public abstract void showTaxiMenu();

	/**
	 * show a driver selector in taxi menu
	 */
	public abstract void showDriverDialog();

	String testfilename = "http://www.cabservice.example/upload/test571.mp3";

	/**
	 * Passenger dialog and job handling
	 */
	void showJobMenu(String data);

	void selectCandidate(String data);

	/**
	 * Go to passenger
	 */
	void selectFriendWithId(String data);
	void connectSelectedFriend();

	void doStartTaxiService();

	/**
	 * Starts Menu to logout from app
	 */
	public void showLogoutActivity();

	boolean getHeadsetAvailable();

	void serviceIsAlive();

	void loadBluetoothInputSetting();

	void loadBluetoothOutputSetting();

	boolean isMainFinishing();

	void handleMileageShiftEndSuccess();

	void handleMileageEndSuccess();

	void shiftchange();

	void doStopTaxiService();

}
