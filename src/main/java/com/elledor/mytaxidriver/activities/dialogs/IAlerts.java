/*
 * Declares the app's alerts, toasts, dialogs and notification setup as an interface, so callers
 * can depend on it instead of a concrete class. The methods cover connection and Bluetooth status,
 * job and payment dialogs that take a TaxiDriverResponse.Job or its token, push and voice
 * messages, broadcast receiver handling and the notification channel. Several take a Runnable from
 * the caller, and setActivity takes a MainActivity.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;

import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoLicenseCam.PScheinDialogHandler;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public interface IAlerts {
	void showToast(int stringId);

	void showConfigErrorMessage(Activity sender);

	void showGoogleErrorMessage(Activity sender);

	void showBluetoothLost();

	void showBluetoothConnect();

	void showBluetoothSearch();

	void showBluetoothFailure();

	void showBluetoothNoDevice();

	void showPassengerLogoutSuccess();

	void showPassengerLogoutError();

	void showFindNewJobToast();

	void showFailedMessage(String reason);

	void showAcceptedMessage(String reason);

	void doShowNotification();

	/**
	 * The Runnable comes from the caller; when or whether it runs is left to the implementation.
	 */
	void showCloseAppDialog(Runnable yesCallback);

	void showCancelMessage(TaxiDriverResponse.Job j);

	void DongleWebviewZeigen();
	
	void ShowNotFreeDialog();
	
	void handleSimpleAlert(String tag, String title, String message);

	/**
	 * Declared next to unregisterReceivers; the interface itself sets no call order.
	 */
	public void registerReceivers();

	void unregisterReceivers();

	void closeDialog();
	
	void showDismissDriverDialog(Runnable dismissCallback);
	
	void showResetDialogue(Runnable resetCallback);
	
	void showUserpositionToast();

	void setActivity(MainActivity mainActivity);

	/**
	 * First of three overloads: message only, then message with an Activity, then title, message
	 * and Activity.
	 */
	void showC2DMPushMessage(String reason);

	void showC2DMPushMessage(String reason, Activity myactivity);

	void showC2DMPushMessage(String title, String reason, Activity myactivity);

	public void showSendStatusToast();

	public void showLockScreenDialog();

	void showRetourSuccess1();

	void showNewASTJobDialog(String dialogPurpose);

	public void showReloadAstDialog();
	
	public void showRetourFailure1();
	
	public void getPayleven();
	
	public void getIZettle();
	
	public String getiZettlePackageName();
	
	public String getPaylevenPackagename();
	
	public void showDismissLockScreenDialog();

	public void showWakeUpScreenDialog();
	
	void showNoNetwork();
	
	void showNoConnectionToast();

	public void showRetourSuccess2();

	void showRetourFailure2();

	void showVoiceMessage(String msg);

	public void showUncompletePrice();
	
	public void showSumUpDialog();
	
	public void showPaylevenDialog();
	
	public void showIZettleDialog();

	public void showPayWithEmailDialog(String job);
	
	public void showPayWithTerminalDialog(Activity acti, TaxiDriverResponse.Job job);
	
	public void OpenMobilePaymentForJobWithToken(String token);
	
	public void showPaymentHelperDialog();

	void showUpdateLinkDialog(Runnable yesCallback);

	void showAcceptToast();

	public void showPleaseFinishJobDialogue();

	public void showScreenOrientation(String message);

	public void showLicenseExpirationMessage(String message);

	public void showOfflineJobsMessage();

	public void showErrorBox();
	
	public void showTaxameterToast();

	public void showBellOffToast(String bellGesetzt);
	
	public void showBellOnToast(String bellGesetzt);

	public void showPriceDialogue(TaxiDriverResponse.Job j, String price);

	public void showNoPrinterDialogue();

	/**
	 * Takes a PScheinDialogHandler alongside the message text.
	 */
	public void showPScheinExpirationMessage(String message, PScheinDialogHandler pScheinDialogHandler);

	public void showMobilePaymentPriceDialogue(TaxiDriverResponse.Job j);
	
	/**
	 * Takes the price as a string and the distance to the address as a float.
	 */
	public void openPriceWarning(TaxiDriverResponse.Job j, String price, float distanceToAdress);

	public void showWrongPrinterDialogue();

	public void showForcedBreakDialog();

	public void showLoginMessageDialog(String message);

	void showNewInfoDialog(boolean b);

	void showNewScheduledTransit(String stringExtra);

	void closeSectorSoundDialog();
	public void openSectorSoundDialog();

	public void openPayDialog();

	public void openBatteryAlert();

	public void openOrderDialog();
	
	public void openUpdateDialog(Runnable yesCallback);
	
	/**
	 * Receives the BroadcastReceiver instance to unregister.
	 */
	void safeUnregister(BroadcastReceiver receiver);

	void createNotificationChannel();


}
