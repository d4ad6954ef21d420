/*
 * Implements IAlerts as a do-nothing test double, so no dialog, toast, notification or receiver is
 * shown or registered through it. Every method body is empty except the two package-name getters,
 * which return null. Code that raises alerts can therefore be driven without an Activity or any
 * UI.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;
import android.content.BroadcastReceiver;

import com.elledor.mytaxidriver.activities.dialogs.IAlerts;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoLicenseCam.PScheinDialogHandler;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class MockAlerts implements IAlerts {

    private Activity mAct = null;


    /**
     * Discards the activity, so later calls never touch a real MainActivity.
     */
    @Override
    public void setActivity(final MainActivity main) {

    }

    @Override
    public void registerReceivers() {

    }

    @Override
    public void createNotificationChannel() {

    }

    @Override
    public void doShowNotification() {

    }

    @Override
    public void unregisterReceivers() {

    }

    /**
     * Does nothing with the receiver, so passing a receiver that was never registered causes no
     * error.
     */
    @Override
    public void safeUnregister(final BroadcastReceiver broadcastReceiver) {

    }

    @Override
    public void openBatteryAlert() {

    }

    @Override
    public void openOrderDialog() {

    }

    /**
     * The job and both values are ignored, and nothing records the call, so a test cannot check
     * what was passed.
     */
    @Override
    public void openPriceWarning(final TaxiDriverResponse.Job job, final String fehlertext, final float berechnetPreis) {

    }

    @Override
    public void openPayDialog() {

    }

    /**
     * The runnable is never run, so any work the caller hands to it does not happen. The same
     * holds for showDismissDriverDialog, showResetDialogue, showUpdateLinkDialog and
     * openUpdateDialog.
     */
    @Override
    public void showCloseAppDialog(final Runnable runnable) {

    }

    @Override
    public void showConfigErrorMessage(final Activity act) {

    }

    @Override
    public void showDismissDriverDialog(final Runnable runnable) {

    }

    @Override
    public void showDismissLockScreenDialog() {

    }

    @Override
    public void showErrorBox() {

    }

    @Override
    public void showLockScreenDialog() {

    }

    /**
     * The login message text is ignored, so a test sees no sign that the message arrived.
     */
    @Override
    public void showLoginMessageDialog(final String loginmessage) {

    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showNoPrinterDialogue() {

    }

    @Override
    public void showPassengerLogoutError() {

    }

    @Override
    public void showPassengerLogoutSuccess() {

    }

    @Override
    public void showPaylevenDialog() {

    }

    @Override
    public void showReloadAstDialog() {

    }

    @Override
    public void showResetDialogue(Runnable runnable) {
    }

    @Override
    public void showScreenOrientation(String info) {

    }

    /**
     * Returns null rather than a package name, so code under test must cope with a null name
     * before using it.
     */
    @Override
    public String getiZettlePackageName() {
        return null;
    }

    /**
     * Also returns null, with the same consequence as getiZettlePackageName.
     */
    @Override
    public String getPaylevenPackagename() {
        return null;
    }

    @Override
    public void showSumUpDialog() {

    }

    @Override
    public void showWrongPrinterDialogue() {

    }

    @Override
    public void showBluetoothSearch() {

    }

    @Override
    public void showBluetoothFailure() {

    }

    @Override
    public void showBluetoothConnect() {

    }

    @Override
    public void showBluetoothNoDevice() {

    }

    @Override
    public void showBluetoothLost() {

    }

    /**
     * All three showC2DMPushMessage overloads ignore their arguments, whether a job id, a payload
     * with an activity, or a title and message with an activity.
     */
    @Override
    public void showC2DMPushMessage(final String jobid) {

    }

    @Override
    public void showC2DMPushMessage(final String payload, final Activity activity) {

    }

    @Override
    public void showC2DMPushMessage(final String pushtitle, final String pushmessage, final Activity activity) {

    }

    @Override
    public void showLicenseExpirationMessage(final String expirationDate) {

    }

    /**
     * The handler passed in is never called.
     */
    @Override
    public void showPScheinExpirationMessage(final String pScheinExpirationDate, final PScheinDialogHandler handler) {
    }

    @Override
    public void showVoiceMessage(final String senderId) {

    }

    @Override
    public void showSendStatusToast() {

    }

    @Override
    public void showUpdateLinkDialog(Runnable runnable) {
    }

    @Override
    public void showUserpositionToast() {

    }

    @Override
    public void showTaxameterToast() {

    }

    @Override
    public void showFindNewJobToast() {

    }

    @Override
    public void showMobilePaymentPriceDialogue(final TaxiDriverResponse.Job job) {

    }

    /**
     * The token is dropped and nothing else happens.
     */
    @Override
    public void OpenMobilePaymentForJobWithToken(final String token) {

    }

    @Override
    public void showPayWithEmailDialog(final String jobId) {

    }

    @Override
    public void showUncompletePrice() {

    }

    @Override
    public void showPriceDialogue(final TaxiDriverResponse.Job job, final String email) {

    }

    @Override
    public void showAcceptedMessage(final String socketjobId) {

    }

    @Override
    public void showFailedMessage(final String socketjobId) {

    }

    @Override
    public void showWakeUpScreenDialog() {

    }

    @Override
    public void showPaymentHelperDialog() {

    }

    @Override
    public void showRetourFailure1() {

    }

    @Override
    public void showRetourFailure2() {

    }

    @Override
    public void showRetourSuccess1() {

    }

    @Override
    public void showRetourSuccess2() {

    }

    @Override
    public void closeDialog() {

    }

    /**
     * Although named like getters, getIZettle and getPayleven return void and do nothing here.
     */
    @Override
    public void getIZettle() {

    }

    @Override
    public void showIZettleDialog() {

    }

    @Override
    public void getPayleven() {

    }

    @Override
    public void showCancelMessage(final TaxiDriverResponse.Job job) {

    }

    @Override
    public void showPayWithTerminalDialog(final Activity activity, final TaxiDriverResponse.Job job) {

    }

    @Override
    public void showPleaseFinishJobDialogue() {

    }

    @Override
    public void showOfflineJobsMessage() {

    }

    @Override
    public void showNoConnectionToast() {

    }

    /**
     * The string resource id is never resolved, so an invalid id causes no error.
     */
    @Override
    public void showToast(int ignoreOnUnloadResId)
    {
    }

    @Override
    public void showForcedBreakDialog()
    {
    }

    public void showBellOnToast(String status) {
    }

    public void showBellOffToast(String status) {
    }

    @Override
    public void handleSimpleAlert(String header, String message, String oktitle) {
    }

    @Override
    public void openUpdateDialog(Runnable runnable) {
    }

    /**
     * callWebview has no effect here.
     */
    @Override
    public void showNewInfoDialog(boolean callWebview) {
    }

    @Override
    public void showNewASTJobDialog(String jobid) {
    }

    @Override
    public void showNewScheduledTransit(String jobid) {
    }

    @Override
    public void openSectorSoundDialog() {
    }

    @Override
    public void closeSectorSoundDialog() {
    }

    @Override
    public void DongleWebviewZeigen() {
    }

    @Override
    public void showGoogleErrorMessage(Activity act) {
    }

    @Override
    public void showAcceptToast() {
    }

    /**
     * Last of the no-op methods. Adding an abstract IAlerts method means adding another empty
     * override here, or this class no longer compiles.
     */
    @Override
    public void ShowNotFreeDialog() {
    }
}
