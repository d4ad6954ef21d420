/*
 * Implements Router by tracking one screen number and one messenger flag instead of starting
 * activities or touching a TabHost. switchTo, startDeviceListActivity, doStartAutoJobsActivity and
 * doStartAutoMain write currentTab, and getCurrentScreen reads it back, so a test can check which
 * navigation call ran last. showMessenger sets a flag that getShowMessenger exposes. The other
 * methods are empty or return fixed values, mostly false, while getTaxameterFlag returns true.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.TabHost;

import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class MockRouter implements Router {

    private boolean showMessenger = false;

    /**
     * Starts at 0 and holds the latest value written. getScreenBeforeActualScreen does not read it
     * and returns 0.
     */
    private int currentTab;

    @Override
    public void unregisterReceivers() {
    }

    @Override
    public void registerReceivers() {
    }

    @Override
    public void switchTo(int tabindex) {
        // The index is stored without range checks, so any int, negative values included, is
        // accepted.
        currentTab = tabindex;
    }

    @Override
    public void doStartMultiStopActivity() {
    }

    @Override
    public void doStartHistoryActivity() {
    }

    @Override
    public void doStartBluetoothActivity() {
    }

    @Override
    public boolean getTaxameterFlag() {
        // Fixed at true, and setTaxameterFlag discards its argument, so setting the flag does not
        // change this result.
        return true;
    }

    @Override
    public void doStartScheduledTripActivity() {
    }

    @Override
    public void doStartBUSStopActivity(String tripid) {
    }

    @Override
    public void doStartASTStopActivity(String tripid) {
    }

    @Override
    public void doStartShiftPreviewActivity() {
    }

    @Override
    public void showDetailScreen(TaxiDriverResponse.Job job) {
    }

    @Override
    public void doStartTestdriveActivity() {
    }

    @Override
    public void safeUnregister(BroadcastReceiver taxidriver) {
    }

    @Override
    public boolean wasCardPaymentRecently() {
        return false;
    }

    @Override
    public void setTaxameterFlag(boolean flag) {
    }

    @Override
    public void showJobUpdateActivity() {
    }

    @Override
    public void addScreenToHistory(int currentScreen) {
    }

    @Override
    public void startDeviceListActivity() {
        // Writes the number 50 directly rather than going through switchTo; a test sees it through
        // getCurrentScreen.
        currentTab = 50;
    }

    @Override
    public boolean lastScreenWasDetailView() {
        return false;
    }

    @Override
    public void deleteHistory() {
    }

    @Override
    public void showMessenger() {
        // Only ever set here, never cleared, so a new MockRouter is needed to see false again.
        showMessenger = true;
    }

    @Override
    public void openPriceWarning2(String string, Intent intent) {
    }

    @Override
    public void doStartAutoRouteActivity() {
    }

    @Override
    public void doStartAutoJobsActivity() {
        // Goes through switchTo, so after this call getCurrentScreen returns 23.
        switchTo(23);
    }

    @Override
    public void openPlayStore() {
    }

    @Override
    public boolean isOnAutoPage() {
        return false;
    }

    @Override
    public void doStartAutoMain() {
        // Writes 19 directly. Calling doStartAutoJobsActivity and then doStartAutoMain leaves
        // getCurrentScreen at 19.
        currentTab = 19;
    }

    @Override
    public boolean isScreenActive(int fragment) {
        // Returns false for every fragment, whatever currentTab holds.
        return false;
    }

    @Override
    public void doStartAutoVoiceHistoryActivity() {
    }

    @Override
    public void doStartAutoChatActivity() {
    }

    @Override
    public int getCurrentScreen() {
        return currentTab;
    }

    @Override
    public boolean isAutoBusScreenActive() {
        return false;
    }

    @Override
    public boolean isAutoASTScreenActive() {
        return false;
    }

    @Override
    public void doStartAutoBusCalcActivity(RouteStopDTO r) {
    }

    @Override
    public void doStartAutoCallActivity() {
    }

    @Override
    public void doStartAutoCalcActivity(RouteStopDTO r) {
    }

    @Override
    public void doStartAutoPreorderActivity() {
    }

    @Override
    public void setupScreens(TabHost tabhost1) {
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void doStartAutoGreenActivity() {
    }

    @Override
    public void doStartAutoSectorActivity() {
    }

    @Override
    public void doStartMobilePay() {
    }

    @Override
    public void setTabHost(TabHost tabhost) {

    }

    public boolean getShowMessenger() {
        return showMessenger;
    }

    @Override
    public void doStartAutoVoiceActivityAndCenterId(String centerid) {

    }

    @Override
    public boolean isDetailScreenActive() {
        return false;
    }

    @Override
    public boolean isCardPaymentActive() {
        return false;
    }

    @Override
    public boolean isMobilePaymentActive() {
        return false;
    }

    @Override
    public int getScreenBeforeActualScreen() {
        return 0;
    }
}
