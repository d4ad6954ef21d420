/*
 * Defines the navigation contract: integer screen ids as constants, plus methods to switch
 * screens, start individual activities and query which screen is current or came before. Screen
 * state is tracked by id, and a screen history can be added to, read from and deleted. Broadcast
 * receivers are registered and unregistered through the same interface. The activity and tab host
 * it works with are passed in through setters.
 */
package com.elledor.mytaxidriver.coordinators;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.TabHost;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public interface Router {

    /**
     * Interface fields are implicitly public static final. The ids are not contiguous: 4, 11, 12,
     * 14, 18, 24, 26, 41 to 43 and 48 are unused.
     */
    int Splash = 0;
    int Login = 1;
    int Registration = 2;
    int Inquiries = 3;
    int TaxiMenu = 5;
    int Help = 6;
    int Profil = 7;
    int Motto = 8;
    int Music = 9;
    int News = 10;
    int GetDongle = 13;
    int Messenger = 15;
    int Chatrooms = 16;
    int Fahrtenbuch = 17;
    int Automodus = 19;
    int Autovoice = 20;
    int Autochat = 21;
    int Autocall = 22;
    int Autojobs = 23;
    int Autogreen = 25;
    int AutoAST = 27;
    int AutoASTStop = 28;
    int AutoCalcStop = 29;
    int UpdateJob = 30;
    int AutoUpdateJob = 31;
    int AutoPreorder = 32;
    int AutoVoiceHistory = 33;
    int VoiceHistory = 34;
    int AutoBusActivity = 35;
    int AutoBusStopActivity = 36;
    int AutoBusCalcActivity = 37;
    int BluetoothActivity = 38;
    int AutoSectorsActivity = 39;
    int Colors = 40;

    /**
     * Multistop is 44 although it is listed after 45; ids are compared by value, so each must stay
     * unique no matter where it is declared.
     */
    int TestDrive = 45;
    int AutoLogout = 46;
    int Multistop = 44;
    int WebContent = 47;
    int MobilePay = 49;
    int StartDeviceList = 50;
    int ClientMessenger = 51;
    int Dimmed = 52;
    int ProceedJob = 53;
    int LicenseCam = 54;
    int Keyboard = 55;
    int AutoShiftPreview = 56;
    int PSchein = 57;
    int CardPay = 58;

    void safeUnregister(BroadcastReceiver bcAuto);

    int getCurrentScreen();

    void doStartMobilePay();

    void registerReceivers();

    void unregisterReceivers();

    boolean isOnAutoPage();

    /**
     * Takes one of the ids above, and is answered by comparing it with the current screen.
     */
    boolean isScreenActive(int screenID);

    void doStartAutoVoiceActivityAndCenterId(String center);

    void doStartAutoChatActivity();

    void doStartAutoJobsActivity();

    void doStartAutoCallActivity();

    void doStartAutoGreenActivity();

    void doStartScheduledTripActivity();

    void doStartMultiStopActivity();

    void doStartHistoryActivity();

    void showDetailScreen(TaxiDriverResponse.Job currentJob);

    void showJobUpdateActivity();

    /**
     * Takes a screen id constant, not an index into the tab host.
     */
    void switchTo(int screen);

    void setupScreens(TabHost tabhost);

    void setActivity(Activity activity);

    void setTabHost(TabHost tabhost);

    void doStartAutoMain();

    void doStartAutoBusCalcActivity(RouteStopDTO stop);

    void doStartAutoRouteActivity();

    void doStartBluetoothActivity();

    void doStartAutoPreorderActivity();

    void doStartASTStopActivity(String id);

    void startDeviceListActivity();

    void doStartBUSStopActivity(String stopid);

    void doStartAutoCalcActivity(RouteStopDTO routelastStop);

    /**
     * Together with getScreenBeforeActualScreen, lastScreenWasDetailView and deleteHistory, these
     * work on a record of visited screen ids.
     */
    void addScreenToHistory(int screen);

    void doStartAutoVoiceHistoryActivity();

    void showMessenger();

    /**
     * The flag is set and read only through this pair of methods.
     */
    boolean getTaxameterFlag();

    void setTaxameterFlag(boolean flag);

    void doStartAutoSectorActivity();

    void deleteHistory();

    boolean lastScreenWasDetailView();

    boolean isAutoBusScreenActive();

    int getScreenBeforeActualScreen();

    boolean isAutoASTScreenActive();

    void doStartShiftPreviewActivity();

    boolean isDetailScreenActive();

    void doStartTestdriveActivity();

    boolean isCardPaymentActive();

    boolean wasCardPaymentRecently();

    boolean isMobilePaymentActive();

    /**
     * Takes a title and the intent to carry on with.
     */
    void openPriceWarning2(String title, Intent in);

    void openPlayStore();
}
