/*
 * Hosts the app's screens as tabs of one TabHost, each tab showing an Activity through an Intent,
 * and routes between them by screen numbers rather than tab indices. setupScreens adds the tabs in
 * a fixed order through addScreen, which fills a forward map from screen number to tab index, a
 * reverse map back, and a list of auto-mode screens. switchTo turns a screen number into a tab
 * index, selects that tab, and sets a tab-change listener that slides views only between screens 3
 * and 19. Broadcast receivers on the application context turn in-app actions into switchTo calls,
 * and a short list of visited screens answers questions about the previous screen. setActivity
 * must run before registerReceivers and the methods that start activities, dialogs or broadcasts,
 * and setupScreens must run before any tab switch.
 */
package com.elledor.mytaxidriver.coordinators;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.ClientMessengerActivity;
import com.elledor.mytaxidriver.activities.chatting.chatroom.ChatroomActivity;
import com.elledor.mytaxidriver.activities.chatting.messenger.MessengerActivity;
import com.elledor.mytaxidriver.activities.dialogs.News.NewsActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.maptalk.voicehistory.HistoryActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.AutoASTActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.aststop.AutoASTStopActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.busstop.AutoBUSStopActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.calculator.AutoASTCalcActivity;
import com.elledor.mytaxidriver.activities.metro.AutoCall.AutoCallActivity;
import com.elledor.mytaxidriver.activities.metro.AutoChat.AutoChatActivity;
import com.elledor.mytaxidriver.activities.metro.AutoFreeJobs.AutoFreeJobsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoJobs.AutoJobsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoLicenseCam.AutoLicenseCamActivity;
import com.elledor.mytaxidriver.activities.metro.AutoLicenseCam.AutoPscheinActivity;
import com.elledor.mytaxidriver.activities.metro.AutoLogout.AutoLogoutActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMobilePayment.AutoMobilePaymentActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ProceedJobActivity;
import com.elledor.mytaxidriver.activities.metro.AutoPreorder.AutoPreorderActivity;
import com.elledor.mytaxidriver.activities.metro.AutoSector.AutoSectorsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoShift.AutoPreviewShiftActivity;
import com.elledor.mytaxidriver.activities.metro.AutoUpdate.AutoUpdateActivity;
import com.elledor.mytaxidriver.activities.metro.AutoVoice.AutoVoiceActivity;
import com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory.AutoVoiceHistoryActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;
import com.elledor.mytaxidriver.activities.other.BluetoothActivity;
import com.elledor.mytaxidriver.activities.other.ColorActivity;
import com.elledor.mytaxidriver.activities.other.DeviceListActivity;
import com.elledor.mytaxidriver.activities.other.DimmedActivity;
import com.elledor.mytaxidriver.activities.other.HelpActivity;
import com.elledor.mytaxidriver.activities.other.TestdriveActivity;
import com.elledor.mytaxidriver.activities.other.UpdateJobActivity;
import com.elledor.mytaxidriver.activities.other.WebcontentActivity;
import com.elledor.mytaxidriver.activities.settings.KeyboardSettingsActivity;
import com.elledor.mytaxidriver.activities.settings.fahrtenbuch.FahrtenbuchActivity;
import com.elledor.mytaxidriver.activities.settings.motto.MottoActivity;
import com.elledor.mytaxidriver.activities.settings.music.MusicActivity;
import com.elledor.mytaxidriver.activities.settings.profile.ProfileActivity;
import com.elledor.mytaxidriver.activities.settings.profilemenu.ProfileMenuActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginActivity;
import com.elledor.mytaxidriver.activities.start.registration.RegistrationActivity;
import com.elledor.mytaxidriver.activities.start.splash.SplashActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class RouterImpl extends CommonDeps implements Router {

    /**
     * Used to start activities, build dialogs, send broadcasts and reach the application context;
     * while it is null, registerReceivers does nothing and switchTo(10) falls through to the tab
     * lookup.
     */
    private Activity mActivity;
    /**
     * While null, getCurrentScreen returns -1 and switchTo changes no tab; addScreen needs it set.
     */
    private TabHost tabhost = null;
    /**
     * Index the next added tab will get; tabs are only appended, so it matches the index addTab
     * assigns as long as it is raised once per tab.
     */
    private int screenCounter = 0;
    /**
     * Screen number to tab index, e.g. after setupScreens screen 3 maps to 3 and screen 5, the
     * fifth tab added because 4 is skipped, maps to 4.
     */
    private final HashMap<Integer, Integer> arrScreenNumbers = new HashMap<>();
    /**
     * Tab index back to screen number, read by getCurrentScreen.
     */
    private final HashMap<Integer, Integer> arrReverseScreenNumbers = new HashMap<>();
    /**
     * Screen numbers added with metro set to true, checked by isOnAutoPage.
     */
    private final ArrayList<Integer> arrMetroScreens = new ArrayList<>();

    /**
     * Content views before and after a tab change, tracked by the listener in switchTo so both can
     * be animated.
     */
    View currentView = null;
    View previousView = null;
    /**
     * Read by setProperties when each animation is built; the listener sets it to 150 or 250
     * before building, and the value stays for later builds.
     */
    int ANIMATION_TIME = 250;
    public boolean flagTaxameter = false;
    /**
     * Visited screens filled by addScreenToHistory, with no two equal neighbours, trimmed once it
     * grows past ten.
     */
    ArrayList<Integer> visitedScreens = new ArrayList<>();


    /**
     * Registers six receivers with RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not
     * reach them; they sit on the application context and stay registered until
     * unregisterReceivers runs.
     */
    public void registerReceivers() {
        if (mActivity != null) {
            IntentFilter inquiriesintent = new IntentFilter("com.elledor.taxibutton.intent.action.screens.inquiries");
            ContextCompat.registerReceiver(mActivity.getApplicationContext(), inquiriesReceiver, inquiriesintent, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter autojobsintent = new IntentFilter("com.elledor.taxibutton.intent.action.screens.metrojobs");
            ContextCompat.registerReceiver(mActivity.getApplicationContext(), autojobsReceiver, autojobsintent, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter automodusintent = new IntentFilter("com.elledor.taxibutton.intent.action.screens.metromodus");
            ContextCompat.registerReceiver(mActivity.getApplicationContext(), automodusReceiver, automodusintent, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter autosectorsintent = new IntentFilter("com.elledor.taxibutton.intent.action.screens.metrosectors");
            ContextCompat.registerReceiver(mActivity.getApplicationContext(), autosectorsReceiver, autosectorsintent, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter chatroomsintent = new IntentFilter("com.elledor.taxibutton.intent.action.screens.chatrooms");
            ContextCompat.registerReceiver(mActivity.getApplicationContext(), chatroomsReceiver, chatroomsintent, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter webtabintent = new IntentFilter("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT");
            ContextCompat.registerReceiver(mActivity.getApplicationContext(), webcontentReceiver, webtabintent, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it lets unregisterReceivers run even when registerReceivers did nothing.
     */
    public void safeUnregister(BroadcastReceiver r) {
        try { if (r != null && mActivity != null) mActivity.getApplicationContext().unregisterReceiver(r); }  catch (Exception e) {e.printStackTrace();}
    }

    public void unregisterReceivers() {
        safeUnregister(inquiriesReceiver);
        safeUnregister(chatroomsReceiver);
        safeUnregister(automodusReceiver);
        safeUnregister(autojobsReceiver);
        safeUnregister(autosectorsReceiver);
        safeUnregister(webcontentReceiver);
    }

    /**
     * Looks the current tab index up in the reverse map; no tab host, or an index with no entry
     * (the null unboxing throws and is caught), gives -1.
     */
    public int getCurrentScreen() {
        int screenNumber = -1;

        if (tabhost != null) {
            int currentScreenCounter = tabhost.getCurrentTab();
            try { screenNumber = arrReverseScreenNumbers.get(currentScreenCounter).intValue();    } catch (Exception e) {  e.printStackTrace(); }
        }
        return screenNumber;
    }


    /**
     * Shows the tab for a screen number; an unknown number leaves the current tab, and screen 10
     * opens a separate NewsActivity instead when an activity is set.
     */
    public void switchTo(final int screen)
    {
        // Read before the tab changes, so the listener below can compare the old screen with the
        // requested one.
        final int currentScreen = getCurrentScreen();
        // Going to screen 3, the Map tab, clears the auto-mode flag that doStartAutoMain sets
        // before going to screen 19.
        if ( 3 == screen && DependencyRegistry.getInstance().notNull() && getVars() != null) {
            getVars().setAutoModeFlag(false);
        }

        // Returns before any tab work; with no activity set, 10 is looked up as a tab and resolves
        // to the second Help tab.
        if (screen == 10) {
            if (mActivity != null) {
                mActivity.startActivity(new Intent(mActivity, NewsActivity.class));
                return;
            }
        }

        //set Animation
        if (tabhost != null) {
            // Replaced on every call, so the lambda holds this call's old and new screen numbers
            // and runs when setCurrentTab below changes the tab.
            tabhost.setOnTabChangedListener(s -> {
                if (tabhost != null && tabhost.getCurrentView() != null) {
                    currentView = tabhost.getCurrentView();
                    // On the first change there is no earlier view, so the new view is only
                    // recorded.
                    if (previousView!=null) {
                        Timber.d("Old: " + currentScreen + "  New: " + screen );
                        // Only moves between 3 and 19 slide: 3 to 19 pushes the old view out left
                        // and brings the new one in from the right in 150 ms; 19 to 3 does the
                        // mirror in 250 ms.
                        if ((currentScreen == 19 && screen == 3) || (currentScreen == 3 && screen == 19)) {
                            if (currentScreen < screen) {
                                ANIMATION_TIME = 150;
                                previousView.setAnimation(outToLeftAnimation());
                                currentView.setAnimation(inFromRightAnimation());
                            } else {
                                ANIMATION_TIME = 250;
                                previousView.setAnimation(outToRightAnimation());
                                currentView.setAnimation(inFromLeftAnimation());
                            }

                        }
                        else {
                            // Every other change clears animations so views do not replay an old
                            // slide.
                            previousView.setAnimation(null);
                            currentView.setAnimation(null);
                        }
                    }
                    // Kept as the outgoing view for the next change.
                    previousView  = currentView;
                }
            });
        }

        // An unmapped screen number makes get return null, the unboxing throws, and tabindex stays
        // -1, which blocks the switch below.
        int tabindex = -1;
        try {
            tabindex = arrScreenNumbers.get(screen).intValue();
        } catch (Exception e) {  e.printStackTrace(); }

        // Clears animations left from the previous switch before the tab changes; the listener
        // sets new ones if this move needs them.
        if (previousView!=null)  previousView.setAnimation(null);
        if (currentView!=null)  currentView.setAnimation(null);

        // Guards against -1 and any index past the tabs that exist.
        if (tabhost != null && tabindex < tabhost.getTabWidget().getTabCount() && tabindex != -1) {
            try {
                tabhost.setCurrentTab(tabindex);
            } catch (RuntimeException e) {
                Timber.d("Cannot set current tab to: %s", tabindex);
            }
            // Refreshed only once the listener has recorded a first view.
            if (currentView != null) currentView = tabhost.getCurrentView();
        }
    }

    /**
     * Moves along x only, in parent widths: from +1.0, one full width to the right, to 0, its
     * resting place.
     */
    private Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        return setProperties(inFromRight);
    }

    /**
     * Moves from its place to one parent width to the right.
     */
    private Animation outToRightAnimation() {
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
        return setProperties(outToRight);
    }

    /**
     * Moves from one parent width to the left into place.
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,  Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,   Animation.RELATIVE_TO_PARENT, 0.0f);
        return setProperties(inFromLeft);
    }

    /**
     * Moves from its place to one parent width to the left.
     */
    private Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
        return setProperties(outToLeft);
    }

    /**
     * Takes the duration from ANIMATION_TIME as it is at this moment, so that field must be set
     * before the animation is created; AccelerateInterpolator starts slowly and speeds up.
     */
    private Animation setProperties(Animation props) {
        props.setDuration(ANIMATION_TIME);
        props.setInterpolator( new AccelerateInterpolator());
        return props;
    }

    /**
     * True if screen 49, the MobilePayment tab, is showing now, or is the second-last entry in the
     * history list rather than the previous tab.
     */
    public boolean isMobilePaymentActive() {
        if (getCurrentScreen() == 49 || getScreenBeforeActualScreen() == 49) return true;
        return false;
    }

    /**
     * Looks only at the last history entry; an empty history gives false.
     */
    public boolean isCardPaymentActive() {
        boolean flag = false;
        if (visitedScreens.size() > 0 ) {
            if (visitedScreens.get(visitedScreens.size()-1) == 58) flag = true;
        }
        return flag;
    }

    /**
     * Checks the second-last history entry, so history [58, 3] gives true.
     */
    public boolean wasCardPaymentRecently() {
        if (getScreenBeforeActualScreen() == 58) return true;
        return false;
    }

    /**
     * A screen equal to the last entry is dropped, so [3, 19] plus 19 stays [3, 19].
     */
    public void addScreenToHistory(int screen) {
        Timber.d("addScreenToHistory %s", screen);
        if (visitedScreens.size() > 0 ) {
            int laScreen = visitedScreens.get(visitedScreens.size()-1);
            Timber.d("Last " +laScreen + " "+ screen);
            if ( laScreen == screen) return;
        }

        visitedScreens.add(screen);
        // Runs when an add makes 11 entries; clearing the first five through the sublist removes
        // them from the list itself and leaves the newest six.
        if (visitedScreens.size() > 10)  visitedScreens.subList(0, 5).clear();
    }

    /**
     * Logs the whole history, then returns the second-last entry, e.g. [3, 19, 44] gives 19; fewer
     * than two entries give -1.
     */
    public int getScreenBeforeActualScreen() {
        Timber.d("getScreenBeforeActualScreen Size: %s", visitedScreens.size());
        if (visitedScreens.size() > 0 ) {
            for (int i = 0; i < visitedScreens.size(); i++) {
                Timber.d("%s", visitedScreens.get(i));
            }
        }

        int screenLocation = -1;
        if (visitedScreens.size() > 1) {
            screenLocation = visitedScreens.size()-2;
            if (visitedScreens.size() > screenLocation)  return visitedScreens.get(screenLocation);
        }
        return  -1;
    }

    /**
     * True when the entry before the last is 14 or 24.
     */
    public boolean lastScreenWasDetailView() {
        int screenLocation = getScreenBeforeActualScreen();
        if (screenLocation == 14 || screenLocation == 24 ) return true;
        return false;
    }

    /**
     * Needs a tab host; without one it is false for any number, -1 included.
     */
    public boolean isScreenActive(int number) {
        if (tabhost != null && number == getCurrentScreen())  return true;
        return false;
    }

    /**
     * True only with a tab host and a current screen of 14, 24, 26 or 44.
     */
    public boolean isDetailScreenActive() {
        boolean flag = false;
        if (tabhost != null ) {
            int currenScreen = getCurrentScreen();
            if (currenScreen == 14 || currenScreen == 24 || currenScreen == 26 || currenScreen == 44)  flag = true;
        }
        return flag;
    }

    /**
     * Screen 27 is the AutoAST tab.
     */
    public boolean isAutoASTScreenActive() {
        return isScreenActive(27);
    }
    /**
     * Screen 35 is the AutoBus tab.
     */
    public boolean isAutoBusScreenActive() {
        return isScreenActive(35);
    }


    /**
     * Each receiver below ignores the intent's contents and only switches screens; the metrojobs
     * action shows screen 23, the AutoJobs tab.
     */
    private final BroadcastReceiver autojobsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchTo(23);
        }
    };

    /**
     * The metrosectors action shows screen 39, the AutoSectors tab.
     */
    private final BroadcastReceiver autosectorsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchTo(39);
        }
    };

    /**
     * The inquiries action shows screen 3, the Map tab, which also clears the auto-mode flag in
     * switchTo.
     */
    private final BroadcastReceiver inquiriesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchTo(3);
        }
    };

    /**
     * The SWITCH_WEBCONTENT action shows screen 47, the Webcontent tab.
     */
    private final BroadcastReceiver webcontentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchTo(47);
        }
    };

    /**
     * The metromodus action shows screen 19, the Automode tab, and slides in from the right when
     * leaving screen 3.
     */
    private final BroadcastReceiver automodusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchTo(19);
        }
    };

    /**
     * The chatrooms action shows screen 16, the Chatrooms tab.
     */
    private final BroadcastReceiver chatroomsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchTo(16);
        }
    };

    /**
     * Appends a tab whose content is an Intent for lclass; every tab gets the same indicator icon,
     * and the order of calls sets the tab indices.
     */
    public void addScreen(Class lclass, String lname, int snumber, boolean metro)
    {
        Context ctx = getContext();
        Intent intent = new Intent().setClass(ctx, lclass);

        // "astmode": 1 for the bus screens, 0 for the AST screens
        if (snumber == 35 || snumber == 37 ) {
            intent.putExtra("astmode", 1);
        }
        else
            if (snumber == 27 || snumber == 29 ) {
                intent.putExtra("astmode", 0);
            }

        TabHost.TabSpec spec = tabhost.newTabSpec(lname)
                .setIndicator(lname, AppCompatResources.getDrawable(ctx, R.drawable.ic_tab_inquiries)) //tab image
                .setContent(intent);

        tabhost.addTab(spec);
        // Both maps are filled with the index the new tab just got; a screen number added twice
        // would point the forward map at the later tab.
        arrScreenNumbers.put(snumber, screenCounter);
        arrReverseScreenNumbers.put(screenCounter, snumber);
        if (metro) arrMetroScreens.add(snumber);
        screenCounter++;
    }

    /**
     * A current screen of -1, when no tab is known, is never in the list, so the result is false.
     */
    public  boolean isOnAutoPage() {
        Integer current = getCurrentScreen();
        return arrMetroScreens.contains(current);
    }

    public void showJobUpdateActivity() {
        switchTo(31);
    }

    /**
     * After clearing, previous-screen queries return -1 until two screens have been added again.
     */
    public void deleteHistory() {visitedScreens.clear();}

    /**
     * Adds every tab, and with it every screen number switchTo accepts, in this order; screen
     * numbers are not contiguous (4, 11 to 14 and others are skipped).
     */
    public void setupScreens(TabHost t) {

        setTabHost(t);

        addScreen(SplashActivity.class, "Splash", 0, false);
        addScreen(LoginActivity.class, "Login", 1, false);
        addScreen(RegistrationActivity.class, "Registration", 2, false);
        addScreen(MapActivity.class, "Map", 3, false);
        // Passes 3, the Map screen number, to the shared vars.
        getVars().setMapIndicator(3);

        addScreen(ProfileMenuActivity.class, "ProfileMenu", 5, false);
        addScreen(HelpActivity.class, "Help", 6, false);
        addScreen(ProfileActivity.class, "Profile", 7, false);
        addScreen(MottoActivity.class, "Motto", 8, false);

        addScreen(MusicActivity.class, "Music", 9, false);
        // A second Help tab under screen 10, reached only when switchTo(10) runs with no activity
        // set.
        addScreen(HelpActivity.class, "Help", 10, false);
        addScreen(MessengerActivity.class, "Messenger", 15, false);
        addScreen(ChatroomActivity.class, "Chatrooms", 16, false);
        addScreen(FahrtenbuchActivity.class, "Fahrtenbuch", 17, false);

        addScreen(AutomodusActivity.class, "Automode", 19, true);
        addScreen(AutoVoiceActivity.class, "AutoVoice", 20, true);
        addScreen(AutoChatActivity.class, "AutoChat", 21, true);
        addScreen(AutoCallActivity.class, "AutoCall", 22, true);
        addScreen(AutoJobsActivity.class, "AutoJobs", 23, true);
        addScreen(AutoFreeJobsActivity.class, "AutoGreen", 25, true);
        addScreen(AutoASTActivity.class, "AutoAST", 27, true);
        addScreen(AutoASTStopActivity.class, "AutoASTStop", 28, true);
        addScreen(AutoASTCalcActivity.class, "AutoCalcStop", 29, true);

        addScreen(UpdateJobActivity.class, "UpdateJob", 30, false);
        addScreen(AutoUpdateActivity.class, "AutoUpdateJob", 31, true);
        addScreen(AutoPreorderActivity.class, "AutoPreorder", 32, true );
        addScreen(AutoVoiceHistoryActivity.class, "AutoVoiceHistory", 33, true );
        addScreen(HistoryActivity.class, "VoiceHistory", 34, false );

        // Bus screens reuse the AST activities and get astmode 1 from addScreen.
        addScreen(AutoASTActivity.class, "AutoBus", 35, true);
        addScreen(AutoBUSStopActivity.class, "AutoBusStop", 36, true);
        addScreen(AutoASTCalcActivity.class, "AutoBusCalc", 37, true);

        addScreen(BluetoothActivity.class, "Bluetooth", 38, false);
        addScreen(AutoSectorsActivity.class, "AutoSectors", 39, true);
        addScreen(ColorActivity.class, "Color", 40, false);

        addScreen(AutoMultistopActivity.class, "Multistop", 44, true);
        addScreen(TestdriveActivity.class, "Testdrive", 45, true);
        addScreen(AutoLogoutActivity.class, "Logout", 46, false);
        addScreen(WebcontentActivity.class, "Webcontent", 47, false);
        addScreen(AutoMobilePaymentActivity.class, "MobilePayment", 49, true);

        addScreen(ClientMessengerActivity.class, "ClientMessenger", 51, true);
        addScreen(DimmedActivity.class, "Dimmed", 52, true);
        addScreen(ProceedJobActivity.class, "ProceedJobActivity", 53, true);
        addScreen(AutoLicenseCamActivity.class, "AutoLicenseCamActivity", 54, true);
        addScreen(KeyboardSettingsActivity.class, "KeyboardSettingsActivity", 55, false);
        addScreen(AutoPreviewShiftActivity.class, "AutoPreviewShiftActivity", 56, false);
        addScreen(AutoPscheinActivity.class, "AutoPscheinActivity", 57, false);

        // Starts on screen 0, the Splash tab.
        switchTo(0);//Splash
    }

    /**
     * These methods map named actions to screen numbers from setupScreens and switch through
     * getRouter().
     */
    public void doStartAutoChatActivity()     { getRouter().switchTo(21); }
    public void doStartAutoCallActivity()     { getRouter().switchTo(22); }
    public void doStartAutoJobsActivity()     { getRouter().switchTo(23); }
    public void doStartMultiStopActivity()    { Timber.d("doStartMultiStopActivity"); getRouter().switchTo(44); }
    public void doStartShiftPreviewActivity() { getRouter().switchTo(56); }
    public void doStartAutoGreenActivity()    { getRouter().switchTo(25); }
    public void doStartAutoRouteActivity()    { getRouter().switchTo(27); }
    public void doStartTestdriveActivity()    { getRouter().switchTo(45); }
    public void doStartAutoSectorActivity()   { getRouter().switchTo(39); }

    /**
     * The id goes into shared vars before the switch to screen 28, the AutoASTStop tab.
     */
    public void doStartASTStopActivity(String astjobid) {
        getVars().setTmpFetchRouteNumber(astjobid);
        getRouter().switchTo(28);
    }

    /**
     * With a null stop both temp values are set to null, so no earlier stop's id or signature
     * names are left; if the registry, vars or router is missing, nothing happens.
     */
    public void doStartAutoCalcActivity(RouteStopDTO r) {

        if (DependencyRegistry.getInstance().notNull() && getVars() != null && getRouter() != null) {
            if (r != null) {
                getVars().setTmpAstRouteStopJobId(r.getJobstopid());
                getVars().setTmpAstRouteStopSigNames(r.getSignatureNames());
            } else {
                getVars().setTmpAstRouteStopJobId(null);
                getVars().setTmpAstRouteStopSigNames(null);
            }
            getRouter().switchTo(29);
        }
    }

    public void doStartAutoPreorderActivity()      { getRouter().switchTo(32); }
    public void doStartAutoVoiceHistoryActivity()  { getRouter().switchTo(33); }
    public void doStartHistoryActivity()           {getRouter().switchTo(34);}
    /**
     * Goes to screen 35, the AutoBus tab.
     */
    public void doStartScheduledTripActivity()     { getRouter().switchTo(35); }
    /**
     * The stop id goes into shared vars before the switch to screen 36, the AutoBusStop tab.
     */
    public void doStartBUSStopActivity(String stopid) {
        getVars().setTmpFetchRouteNumber(stopid);
        getRouter().switchTo(36);
    }

    /**
     * Unlike doStartAutoCalcActivity, a null stop or missing vars does nothing at all, the stored
     * id is not cleared and no switch happens.
     */
    public void doStartAutoBusCalcActivity(RouteStopDTO r) {
        if (getVars() != null && r != null) {
            getVars().setTmpLineStopJobId(r.getJobstopid());
            getRouter().switchTo(37);
        } }

    public void doStartBluetoothActivity()      { getRouter().switchTo(38); }
    /**
     * Sets auto mode before showing screen 19; switching to screen 3 clears it again.
     */
    public void doStartAutoMain()               { getVars().setAutoModeFlag(true); getRouter().switchTo(19); }
    public void doStartMobilePay()              { getRouter().switchTo(49); }
    public void showMessenger()                 { switchTo(15); }

    /**
     * Tries the market scheme, which the store app handles; if no activity can take it, opens the
     * same listing over the web instead.
     */
    public void openPlayStore() {
        try { mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
        }
    }

    /**
     * Switches to screen 20, the AutoVoice tab, first, then broadcasts the driver id under the
     * SCROLLTODRIVER action.
     */
    public void doStartAutoVoiceActivityAndCenterId(String driverid) {
        switchTo(20);
        Intent i = new Intent ("com.elledor.taxibutton.intent.action.SCROLLTODRIVER");
        i.putExtra("driverid", driverid);
        mActivity.sendBroadcast(i);
    }

    /**
     * The result comes back to mActivity's onActivityResult with request code 1.
     */
    public void startDeviceListActivity() {
        Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
        mActivity.startActivityForResult(serverIntent, 1);
    }

    /**
     * The given price goes between two string resources in the message; yes starts the given
     * intent and then dismisses, no only broadcasts DEADMAN_RESET.
     */
    public void openPriceWarning2(String p, final Intent intent) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);

        String message =  mActivity.getResources().getString(R.string.Message_PriceHigh1) + " " + p + " " + mActivity.getResources().getString(R.string.Message_PriceHigh2);
        adb.setTitle(mActivity.getResources().getString(R.string.Title_UnusualPrice));
        adb.setMessage(message);

        adb.setPositiveButton(R.string.Button_PriceYes, (di, i) -> {
            mActivity.startActivity(intent);
            try {
                di.dismiss(); } catch(Exception e) {e.printStackTrace();}
        } );

        adb.setNegativeButton(R.string.ButtonPrice_No, (di, i) -> mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET")) );

        AlertDialog dg = adb.show();
        // Buttons are resized only after show, since AlertDialog.getButton returns null before the
        // dialog is shown.
        GraphicTools.setButtonSize(mActivity, dg.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity, dg.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Stores the job token as the one the small detail view shows, then opens screen 44, the
     * Multistop tab.
     */
    public void showDetailScreen(TaxiDriverResponse.Job job) {

        DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(job.token);
        getRouter().doStartMultiStopActivity();
    }

    public boolean getTaxameterFlag() {
        return  flagTaxameter;
    }


    /**
     * Must be called before registerReceivers, which does nothing while no activity is set.
     */
    public void setActivity(Activity a) {
        mActivity = a;
    }

    /**
     * Set by setupScreens; addScreen and all tab switching go through this host.
     */
    public void setTabHost(TabHost th) {
        tabhost = th;
    }
    public void setTaxameterFlag(boolean flag) {
        flagTaxameter = flag;
    }
}
