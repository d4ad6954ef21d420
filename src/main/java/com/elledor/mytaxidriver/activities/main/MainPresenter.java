/*
 * Drives the main driver screen: it registers a large set of app-local broadcast receivers at
 * construction and turns pushes, radar replies and trigger commands into job, chat, cab-status and
 * navigation actions. A raw push JSON enters through handleRawPushMessage, which reads its keys
 * one after another and passes job triggers to checkUsersStatusControlTriggers and chat text to
 * useMessageInfoFromRawPush. Radar data goes out through sendRadarRequest and comes back through
 * handleResponse and parseRadarResponse, which stores the JSON in MainActivity's static field and
 * rechecks friends against it. The deadman check, the radar poll and the streaming keep-alive each
 * reschedule themselves on one shared Handler. handleDestroy unregisters the receivers and removes
 * those pending callbacks, so it must run when the owning activity goes away.
 */
package com.elledor.mytaxidriver.activities.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.ClientMessage;
import com.elledor.mytaxidriver.activities.dialogs.DeadmanActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.Files;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.enums.Extras;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.Jobs;
import com.elledor.mytaxidriver.modelLayer.interactors.PidListManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.elledor.mytaxidriver.tests.mocks.IModelLayer;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the network layer's request delegate so that replies to requests sent with this
 * presenter as the delegate come back through handleResponse. Shared objects such as vars, driver,
 * router, config and alerts are reached through the CommonDeps getters, while DependencyRegistry
 * supplies jobs, chat, prefs and the other services.
 */
public class MainPresenter extends CommonDeps implements NetworkLayer.IHttpRequestDelegate {

    /**
     * Collects the pid values delivered by pidreceiver; it is created from the constructor's
     * context before any receiver is registered.
     */
    private final PidListManager pidListManager;
    IMainActivity mainActivity;
    /**
     * Static, so the list is shared by every presenter instance and lives as long as the class is
     * loaded, not as long as one presenter.
     */
    public static ArrayList<TaxiDriverResponse.Ad> adCache = new ArrayList<>();
    /**
     * Map of client messages keyed by string; it stays null until createNewDicClientMessages runs
     * or a client-message response arrives, and useClientMessageInfoFromServerResponse replaces it
     * as a whole rather than merging.
     */
    public HashMap<String, ArrayList<ClientMessage>> dicClientMessages;
    /**
     * The single Handler used for every delayed step in this class. It is created in a field
     * initializer, so it binds to the looper of the thread that constructs the presenter, and
     * because all posts go here, handleDestroy can cancel them with removeCallbacks.
     */
    Handler handler = new Handler();
    IModelLayer modelLayer;
    Context mContext;
    /**
     * Counts registration broadcasts received by mC2DMRegistrationReceiver; it is public and is
     * never reset in this class.
     */
    public int pushRegCounter = 0;
    /**
     * Captured once in the constructor; some methods below use this field while others call
     * getConfig() again on each use.
     */
    IConfigurator config;
    /**
     * Self-rescheduling keep-alive: each run rebuilds the streaming connection and then posts
     * itself again after the keep-alive interval, which is read anew on every run. The chain only
     * stops when removeCallbacks is called for this runnable, which
     * handleCloseOpenStreamingInterval and handleDestroy do.
     */
    public Runnable runStreamingConnection = new Runnable() {
        @Override
        public void run() {
            buildStreamingConnection(mContext);
            handler.postDelayed(runStreamingConnection, getVars().getKeepAliveInterval());
        }
    };

    /**
     * Field initializers run before this body, so every receiver object already exists when
     * registerReceivers is called as the last step. The permissions repository is assigned before
     * registering because several receivers reach it through the radar methods as soon as they
     * fire.
     */
    public MainPresenter(IMainActivity mainActivity, Context ctx) {
        pidListManager = new PidListManager(ctx);
        this.mainActivity = mainActivity;
        mContext = ctx;
        modelLayer = DependencyRegistry.getInstance().modelLayer();
        config = getConfig();
        permissionsRepository = new PermissionsRepository(mContext);
        registerReceivers();
    }

    /**
     * Starts the keep-alive chain one second from now. Each call posts another chain; the matching
     * close call removes every pending post of the runnable at once.
     */
    private void handleStartOpenStreamingInterval() {
        handler.postDelayed(runStreamingConnection, 1000);
    }

    /**
     * removeCallbacks drops all pending posts of runStreamingConnection, so it stops the chain
     * regardless of how many times it was started.
     */
    private void handleCloseOpenStreamingInterval() {
        handler.removeCallbacks(runStreamingConnection);
    }

    /**
     * Fired when the deadman window closes: clearing deadManOpen lets showDeadmanWindow open a
     * window again, and the restart arms the next check.
     */
    private final BroadcastReceiver deadmanClosedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            deadManOpen = false;
            restartDeadmanTimer();
        }
    };
    /**
     * Any user action reported as a deadman reset pushes the next check a full interval away and
     * clears the static deadman flag.
     */
    private final BroadcastReceiver deadmanResetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            restartDeadmanTimer();
            Vars.deadmanflag = 0;
        }
    };
    /**
     * Turning the microphone on counts as activity for the deadman timer and also starts the
     * streaming keep-alive chain after one second.
     */
    private final BroadcastReceiver showMicroReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            restartDeadmanTimer();
            Vars.deadmanflag = 0;
            handleStartOpenStreamingInterval();
        }
    };
    /**
     * Turning the microphone off counts as activity and stops the streaming keep-alive chain.
     */
    private final BroadcastReceiver hideMicroReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            restartDeadmanTimer();
            Vars.deadmanflag = 0;
            handleCloseOpenStreamingInterval();
        }
    };
    private BroadcastReceiver haleHiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleHaleHiredStatus();
        }
    };

    /**
     * Only acts when the intent carries extras; the trip info string under Extras.TRIP_INFO is
     * passed on, and a missing extra is handed on as null.
     */
    private BroadcastReceiver haleFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                handleHaleFinished(intent.getExtras().getString(Extras.TRIP_INFO));
            }
        }
    };
    /**
     * Wakes the screen first, then hands both raw strings to handleRawPushMessage, which falls
     * back to the replacement string when the first one yields no "raw" object.
     */
    private final BroadcastReceiver mPushVoiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            mainActivity.unlockScreen();

            String strResp = intent.getStringExtra("raw");
            String strResp_replacement = intent.getStringExtra("raw_stringreplacement");

            handleRawPushMessage(strResp, strResp_replacement);

        }

    };
    /**
     * Tells the activity that the background taxi service reported itself alive.
     */
    private final BroadcastReceiver checkServiceAlive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mainActivity.serviceIsAlive();
        }
    };
    /**
     * Wakes the screen and passes the job string and optional pid to doHandleC2DMJob, which
     * decides whether the job may be shown.
     */
    private final BroadcastReceiver mC2DMPushJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
			mainActivity.unlockScreen();

            String jobstring = intent.getStringExtra("job");
            String pid = intent.getStringExtra("pid");

            doHandleC2DMJob(jobstring, pid);
        }
    };

    /**
     * Clears the static c2dm job, then applies three gates: an open mileage dialog, the router
     * showing screen 46, or vars blocking new jobs each stop the job from being forwarded. For
     * example, with the mileage dialog open the method returns without any broadcast and the job
     * is dropped. When allowed, the app is brought to the front if it is paused or not running,
     * and the job is rebroadcast as PUSHJOB for the job screens.
     */
    void doHandleC2DMJob(String jobstring, String pid) {

        Jobs.c2dm_job = null;
        boolean doAllowNewJobs = true;
        if (getDriver().getMileageDialog() != null) {
            Timber.d("Do not allow, mileage open");
            doAllowNewJobs = false;
        }
        if (getRouter().getCurrentScreen() == 46) {
            Timber.d("Do not allow screen");
            doAllowNewJobs = false;
        }
        if (getVars().isBlockNewJobs()) {
            Timber.d("Do not allow screen, during job payment");
            doAllowNewJobs = false;
        }
        if (doAllowNewJobs) {

            // Both static flags are read: a paused activity or one that is not running triggers
            // the launch, so a visible running activity is left as it is.
            if (MainActivity.paused || !MainActivity.mainActivityIsRunning) {
                Timber.d("Bringing app to foreground");
                Context ctx = getContext();
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent mPi = null;
                // From API 23 on the PendingIntent is made immutable; older versions use a
                // one-shot flag instead. Either way send() starts MainActivity as a launcher entry
                // in a new task.
                if (Build.VERSION.SDK_INT >= 23) {
                    mPi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    mPi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // A failed send is only printed; the job is still forwarded below even if the
                // activity could not be brought up.
                try {
                    mPi.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The broadcast goes through the application context; the pid extra is added only when
            // present, so receivers must treat it as optional.
            Intent jobintent = new Intent("com.elledor.taxibutton.intent.action.PUSHJOB");
            jobintent.putExtra("job", jobstring);
            if(pid != null){
                jobintent.putExtra("pid", pid);
            }
            mContext.getApplicationContext().sendBroadcast(jobintent);

        }
    }

    /**
     * Reads the "payload" extra and lets the activity handle it; the extras bundle is assumed to
     * be present.
     */
    private final BroadcastReceiver mC2DMPushMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = (String) intent.getExtras().get("payload");
            mainActivity.doHandleC2DMPushMessage(msg);
        }

    };
    /**
     * Null bundles and missing "resultstring" extras are ignored; otherwise the string is parsed
     * for chat messages.
     */
    private final BroadcastReceiver mMaptalkMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String resultstring = b.getString("resultstring");
                if (resultstring != null) {
                    useResultstringToFilterOutMessages(resultstring);
                }
            }
        }

    };
    /**
     * Asks the activity to unlock the screen.
     */
    private final BroadcastReceiver mUnLockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mainActivity.unlockScreen();
        }

    };
    /**
     * The error dialog needs the UI thread, so it is posted through the registered activity's
     * runOnUiThread.
     */
    private final BroadcastReceiver mC2DMRegErrorMessager = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DependencyRegistry.getInstance().activity().runOnUiThread(() -> showPushError("Anmeldung bei Google-Diensten fehlgeschlagen"));
        }
    };
    /**
     * Runs periodically to get info
     */
    Runnable runGetRadar = null;
    /**
     * Holds one method reference to showDeadmanWindow; reusing the same object for every post is
     * what lets removeCallbacks find and cancel the pending check.
     */
    Runnable runnableDeadman = this::showDeadmanWindow;
    /**
     * True while the deadman window is shown; showDeadmanWindow sets it and only the
     * DEADMAN_CLOSED receiver clears it.
     */
    public boolean deadManOpen = false;
    
    private final PermissionsRepository permissionsRepository;

    /**
     * Builds a simple dialog on the activity held by the registry with only an OK button; dismiss
     * failures are logged and swallowed.
     */
    private void showPushError(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DependencyRegistry.getInstance().activity());

        builder.setMessage(errorMsg)
                .setPositiveButton(R.string.Button_OK,(di, id) -> {
                    try {
                        di.dismiss();
                    } catch (Exception e) {
                        Timber.d("smalldet dismiss Exception");
                    }
                });
        builder.show();
    }

    /**
     * Resets the client-message map to a new empty one.
     */
    public void createNewDicClientMessages() {
        dicClientMessages = new HashMap<>();
    }


    /**
     * Forwards a job like doHandleC2DMJob does, but with none of its gates, no foreground launch
     * and no pid extra.
     */
    public void doHandleC2DMJob2(String jobstring) {
        Intent jobintent = new Intent("com.elledor.taxibutton.intent.action.PUSHJOB");
        jobintent.putExtra("job", jobstring);
        mContext.getApplicationContext().sendBroadcast(jobintent);
    }

    /**
     * Registers with the not-exported flag so that, per the Android API, broadcasts from other
     * apps are not delivered; API 33 and later take the flag on Context directly, older versions
     * go through ContextCompat.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Each block binds one action string to one receiver. It is already called by the constructor,
     * so a second call would register the same receivers again; it must stay paired with
     * unregisterReceivers, which lists the same receivers.
     */
    public void registerReceivers() {
        IntentFilter intentFilter;
        {
            intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.TAXISERVICEISALIVE");
            registerAppReceiver(checkServiceAlive, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.STARTPOLL_CUSTOMERS");
            registerAppReceiver(startpollingReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.MILEAGE_SHIFTCHANGE_SUCCESS3");
            registerAppReceiver(mileageShiftEndReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.MILEAGEEND_SUCCESS");
            registerAppReceiver(mileageReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.SHOWMAINMENU");
            registerAppReceiver(mainMenuReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.C2DMREGISTRATION");
            registerAppReceiver(mC2DMRegistrationReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.C2DMREGERROR");
            registerAppReceiver(mC2DMRegErrorMessager, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.C2DMMESSAGE");
            registerAppReceiver(mC2DMPushMessageReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.C2DMJOB");
            registerAppReceiver(mC2DMPushJobReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.PUSHVOICE");
            registerAppReceiver(mPushVoiceReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.CALLFRIEND");
            registerAppReceiver(mCallFriendReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.VOICEFRIEND");
            registerAppReceiver(mVoiceFriendReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.DIRECTVOICE");
            registerAppReceiver(mDirectVoiceFriendReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.MESSENGERFRIEND");
            registerAppReceiver(mMessengerFriendReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.PID");
            registerAppReceiver(pidreceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.UNLOCKSCREEN");
            registerAppReceiver(mUnLockReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.USEMESSAGE_BROADCAST");
            registerAppReceiver(mMaptalkMessageReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.USECLIENTMESSAGE_BROADCAST");
            registerAppReceiver(mClientMessageReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSECAR");
            registerAppReceiver(startChooseCarReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSEDRIVERS");
            registerAppReceiver(startChooseDriverReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.screens.START_LOGIN_FOR_PASSENGER");
            registerAppReceiver(startChoosePassengerReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWSCREENORIENTATONDIALOG");
            registerAppReceiver(showScreenOrientationReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.TRIGGER_RADAR");
            registerAppReceiver(radarTriggerReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESTART_APP");
            registerAppReceiver(restartAppReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESTART_APP_WITH_PERMISSIONS_GRANTED");
            registerAppReceiver(restartAppPermissionsGrantedReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.menushift");
            registerAppReceiver(shiftMenuReceiver, intentFilter);
        }

        {
            // The concatenated parts form a single action string, the same as writing it as one
            // literal.
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "SHOW_DISMISSDIALOG");
            registerAppReceiver(dismissReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "STARTRADAR");
            registerAppReceiver(startradarreceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "COMPLETECLOSE");
            registerAppReceiver(completeCloseReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "DEADMAN_CLOSED");
            registerAppReceiver(deadmanClosedReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "DEADMAN_RESET");
            registerAppReceiver(deadmanResetReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "DEADMAN_SWAPMAP");
            registerAppReceiver(deadmanSwapMapReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "ACCEPTOFFLINEJOBS");
            registerAppReceiver(offlineReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "MAINTABTURNMICROON");
            registerAppReceiver(showMicroReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "MAINTABTURNMICROOFF");
            registerAppReceiver(hideMicroReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "POSITIONRESPONSE1");
            registerAppReceiver(position1Receiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action." + "POSITIONRESPONSE2");
            registerAppReceiver(position2Receiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.HALEHIRED");
            registerAppReceiver(haleHiredReceiver, intentFilter);
        }

        {
            intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.HALEFINISHED");
            registerAppReceiver(haleFinishedReceiver, intentFilter);
        }
    }

    /**
     * Unregisters the receivers added in registerReceivers. Android throws when unregistering a
     * receiver that is not registered, so this must run exactly once per registration, which is
     * why handleDestroy is its caller.
     */
    public void unregisterReceivers() {
        if (checkServiceAlive != null) mContext.unregisterReceiver(checkServiceAlive);
        if (mileageShiftEndReceiver != null) mContext.unregisterReceiver(mileageShiftEndReceiver);
        if (mileageReceiver != null) mContext.unregisterReceiver(mileageReceiver);
        if (shiftMenuReceiver != null) mContext.unregisterReceiver(shiftMenuReceiver);
        if (offlineReceiver != null) mContext.unregisterReceiver(offlineReceiver);
        if (dismissReceiver != null) mContext.unregisterReceiver(dismissReceiver);
        if (startradarreceiver != null) mContext.unregisterReceiver(startradarreceiver);
        if (completeCloseReceiver != null) mContext.unregisterReceiver(completeCloseReceiver);
        if (deadmanSwapMapReceiver != null) mContext.unregisterReceiver(deadmanSwapMapReceiver);
        if (deadmanClosedReceiver != null) mContext.unregisterReceiver(deadmanClosedReceiver);
        if (deadmanResetReceiver != null) mContext.unregisterReceiver(deadmanResetReceiver);
        if (restartAppReceiver != null) mContext.unregisterReceiver(restartAppReceiver);
        if (restartAppPermissionsGrantedReceiver != null)
            mContext.unregisterReceiver(restartAppPermissionsGrantedReceiver);
        if (radarTriggerReceiver != null) mContext.unregisterReceiver(radarTriggerReceiver);
        if (showScreenOrientationReceiver != null) mContext.unregisterReceiver(showScreenOrientationReceiver);
        if (startChooseDriverReceiver != null) mContext.unregisterReceiver(startChooseDriverReceiver);
        if (startChoosePassengerReceiver != null) mContext.unregisterReceiver(startChoosePassengerReceiver);
        if (startChooseCarReceiver != null) mContext.unregisterReceiver(startChooseCarReceiver);
        if (mMaptalkMessageReceiver != null) mContext.unregisterReceiver(mMaptalkMessageReceiver);
        if (pidreceiver != null) mContext.unregisterReceiver(pidreceiver);
        if (mUnLockReceiver != null) mContext.unregisterReceiver(mUnLockReceiver);
        if (showMicroReceiver != null) mContext.unregisterReceiver(showMicroReceiver);
        if (hideMicroReceiver != null) mContext.unregisterReceiver(hideMicroReceiver);
        if (mainMenuReceiver != null) mContext.unregisterReceiver(mainMenuReceiver);
        if (mC2DMRegistrationReceiver != null) mContext.unregisterReceiver(mC2DMRegistrationReceiver);
        if (mC2DMPushJobReceiver != null) mContext.unregisterReceiver(mC2DMPushJobReceiver);
        if (mC2DMPushMessageReceiver != null) mContext.unregisterReceiver(mC2DMPushMessageReceiver);
        if (mC2DMRegErrorMessager != null) mContext.unregisterReceiver(mC2DMRegErrorMessager);
        if (mPushVoiceReceiver != null) mContext.unregisterReceiver(mPushVoiceReceiver);
        if (mCallFriendReceiver != null) mContext.unregisterReceiver(mCallFriendReceiver);
        if (mVoiceFriendReceiver != null) mContext.unregisterReceiver(mVoiceFriendReceiver);
        if (mDirectVoiceFriendReceiver != null)
            mContext.unregisterReceiver(mDirectVoiceFriendReceiver);
        if (mMessengerFriendReceiver != null) mContext.unregisterReceiver(mMessengerFriendReceiver);
        if (mClientMessageReceiver != null) mContext.unregisterReceiver(mClientMessageReceiver);
        if (startpollingReceiver != null) mContext.unregisterReceiver(startpollingReceiver);
        if (position1Receiver != null) mContext.unregisterReceiver(position1Receiver);
        if (position2Receiver != null) mContext.unregisterReceiver(position2Receiver);
        if (haleHiredReceiver != null) mContext.unregisterReceiver(haleHiredReceiver);
        if (haleFinishedReceiver != null) mContext.unregisterReceiver(haleFinishedReceiver);
    }

    /**
     * The model layer decides whether the Bluetooth printer activity should be started; nothing
     * happens otherwise.
     */
    public void startBluetooth() {

        if (modelLayer.shouldStartBluetooth()) {
            modelLayer.startBluetoothPrinterActivity();
        }
    }

    /**
     * Chooses the raw config resource in two steps: the config_file string resource is mapped to a
     * name, then the name to a raw resource, with appdata as the default for unknown names and for
     * any exception. A non-null motto then overrides that choice. For example, config_file
     * "tunnel_file" first selects appdataloktunnel, but a motto of "diagnosemodusprod" switches it
     * back to appdata before parsing.
     */
    public void getUrlsFromFile(String mottoname) {
        int rawfile = R.raw.appdata;
        try {
            String temp_config_file = "";
            String name_config_file = mainActivity.getString(R.string.config_file);
            switch (name_config_file) {
                case "yves_file":
                    temp_config_file = "yves_file";
                    break;
                case "release_file":
                    temp_config_file = "release_file";
                    break;
                case "debug_file":
                    temp_config_file = "debug_file";
                    break;
                case "tunnel_file":
                    temp_config_file = "tunnel_file";
                    break;
                default:
                    break;
            }
            switch (temp_config_file) {
                case "yves_file":
                    rawfile = R.raw.appdataloktunnelyves;
                    break;
                case "release_file":
                    rawfile = R.raw.appdata;
                    break;
                case "debug_file":
                    rawfile = R.raw.appdata;
                    break;
                case "tunnel_file":
                    rawfile = R.raw.appdataloktunnel;
                    break;
            }
        } catch (Exception e) {
            rawfile = R.raw.appdata;
        }
        // Motto values other than the two literals leave the resource picked from config_file
        // unchanged.
        if (mottoname != null) {
            if (mottoname.equals("diagnosemodus83")) {
                rawfile = R.raw.appdataloktunnel;
            } else if (mottoname.equals("diagnosemodusprod")) {
                rawfile = R.raw.appdata;
            }
        }

        parseJSONURL(mContext,rawfile);

    }

    /**
     * Reads the raw text resource, expects a top-level "urls" object and copies eight of its
     * string entries into vars. getString throws on a missing key, so with a file lacking "help"
     * the base, config, mapfile and about URLs are set while help, radar, news and ads keep their
     * previous values.
     */
    protected void parseJSONURL(Context ctx, int rawfile) {
        String strLine = "";
        try {
            strLine = Files.readRawTextFile(ctx, rawfile);
            JSONObject jobject = new JSONObject(strLine);
            JSONObject jobjectURLs = jobject.getJSONObject("urls");
            getVars().setBaseUrl(jobjectURLs.getString("base"));
            getVars().setConfigUrl(jobjectURLs.getString("config"));
            getVars().setMapFilesUrl(jobjectURLs.getString("mapfile"));
            getVars().setAboutUrl(jobjectURLs.getString("about"));
            getVars().setHelpUrl(jobjectURLs.getString("help"));
            getVars().setRadarUrl(jobjectURLs.getString("radar"));
            getVars().setNewsUrl(jobjectURLs.getString("news"));
            getVars().setAdsUrl(jobjectURLs.getString("ads"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // fetches radar info now and repeats it at the radar interval
    public void initRadar() {
        // The field must be assigned before the first call, because getRadarInfo posts runGetRadar
        // for the next round.
        runGetRadar = this::getRadarInfo;
        getRadarInfo();
    }

    /**
     * Sends only when a job token is shown in the small detail view, the job for that token is
     * found and the message is not empty; otherwise the message is silently dropped.
     */
    public void sendMessageToCurrentCustomer(String message){
        String token = DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
        if (token != null) {
            TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(token);
            if (message.length() > 0 && job != null) {
                DependencyRegistry.getInstance().rest().doIssueClientMessage(null, job, message);
            }
        }
    }

    /**
     * Waits for the async permissions, checks friends against the radar objects already held, then
     * sends a fresh radar request two seconds later.
     */
    public void startRadarWhenAppStartsWithDetailsScreen() {
        permissionsRepository.getAsyncPermissions(data -> {
            checkFriends(data, MainActivity.allRadarObjects);
            handler.postDelayed(this::sendRadarRequest, 2000);
        });
    }

    /**
     * Sends a request now and, when the radar interval is nonzero, replaces any pending run with
     * one after that interval. With an interval of 30000 the next call comes 30 seconds later and
     * posts the one after it, so the chain repeats; an interval of 0 ends the chain.
     */
    public void getRadarInfo() {

        sendRadarRequest();

        if (getVars().getRadarInterval() != 0) {
            // Removing first keeps at most one pending radar run, even when getRadarInfo is also
            // called from outside the chain.
            handler.removeCallbacks(runGetRadar);
            handler.postDelayed(runGetRadar, getVars().getRadarInterval());
        }

    }

    /**
     * Returns early when the registry or any of router, vars and config is missing, or when the
     * radar interval is 0, so a disabled radar sends nothing even if triggered by broadcast.
     */
    public void sendRadarRequest() {
        if (!DependencyRegistry.getInstance().notNull() || getRouter() == null || getVars() == null || getConfig() == null) return;

        if (getVars().getRadarInterval() == 0) return;

        // No request is built while the router shows screen 46.
        if (getRouter().getCurrentScreen() != 46) {

            double lat = Vars.currentlocation.latitude;
            double lng = Vars.currentlocation.longitude;
            int radarrange = getConfig().getRadarRange();
            String bundleid = getVars().getTechBundleId();
            String cpuspeed = getVars().getTechCpuSpeed();
            String cpusnr = getVars().getTechBundleVersion();

            // Example: with range 5, longitude 13.4 and latitude 52.5 the query reads
            // ?distance=5&long=13.4&lat=52.5 followed by the bundle id, bundle version,
            // devicetype=2, CPU speed and own driver id. Request type 7 is the value
            // handleResponse routes to parseRadarResponse.
            String url = getVars().getRadarUrl() + "?distance=" + radarrange + "&long=" + lng
                    + "&lat=" + lat + "&bundleid=" + bundleid + "&bundleversion=" + cpusnr
                    + "&devicetype=2&cpuspeed=" + cpuspeed + "&own=" + config.getDriverid();

            // Nothing is sent while the activity is paused. The friend check is posted on the main
            // looper one second after the permissions arrive and uses whatever
            // MainActivity.allRadarObjects holds at that moment.
            if (!MainActivity.paused) {
                modelLayer.sendHttpRequest(url, 7, this);
                permissionsRepository.getAsyncPermissions(data -> new Handler(Looper.getMainLooper()).postDelayed(() -> checkFriends(data, MainActivity.allRadarObjects), 1000));
            }
        }

    }

    /**
     * Works inside the permissions callback and only for request type 7 with a non-null body. The
     * raw reply is saved in prefs under "tmpradarinfo" before parsing; a body that is not valid
     * JSON sets the shared radar object to null, and checkFriends and the LOADMAP broadcast still
     * run afterwards.
     */
    public void parseRadarResponse(final String strResp, final int requesttype) {
        permissionsRepository.getAsyncPermissions(data -> {
            if (requesttype == 7 && strResp != null) {
                if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().prefs() != null) {
                    DependencyRegistry.getInstance().prefs().setMainString("tmpradarinfo", strResp);
                }

                try {
                    MainActivity.allRadarObjects = new JSONObject(strResp);
                } catch (JSONException e) {
                    MainActivity.allRadarObjects = null;
                    e.printStackTrace();
                }

                checkFriends(data, MainActivity.allRadarObjects);
                if (DependencyRegistry.getInstance().notNull() && getContext() != null) getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.LOADMAP"));

            }
        });
    }

    public void createHeadquarter(PermissionsData permissionData) {
        DependencyRegistry.getInstance().maptalk().createHeadquarter(permissionData);

    }

    /**
     * Skips the check when the registry or its maptalk service is missing; otherwise the
     * permissions and radar JSON, possibly null, are passed on.
     */
    public void checkFriends(PermissionsData permissionData, JSONObject jsonObject) {
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().maptalk() != null) 
            DependencyRegistry.getInstance().maptalk().checkFriends(permissionData, jsonObject);
    }

    public void initVoice() {
        modelLayer.initVoice();
    }

    /**
     * The connection is built with a fixed stream name; only a failed upload has an effect, a
     * SHOW_NONETWORK broadcast on the given context.
     */
    public void buildStreamingConnection(final Context ctx) {

        modelLayer.buildStreamingConnection(ctx, "test1speech", new NetworkLayer.IUploadCallback() {
            @Override
            public void handleSuccessfulUpload() {
            }

            @Override
            public void handleFailedUpload() {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOW_NONETWORK");
                ctx.sendBroadcast(intent);
            }
        });
    }

    public void initVoiceHistory() {
        DependencyRegistry.getInstance().getVoiceDataHistoryManager().initVoiceHistory();
    }

    public void addFileToVoicelist(final String source, final String file, final String sender) {
        DependencyRegistry.getInstance().getVoiceDataHistoryManager().addFileToVoicelist(source, file, sender);
    }

    public Store getStore() {
        return DependencyRegistry.getInstance().stores().getStore();
    }

    public void doStoreAppData(String whichclass, String who, String why) {
        DependencyRegistry.getInstance().stores().doStoreAppData(whichclass, who, why);
    }

    /**
     * Deletes every chatroom and reloads the now empty list. If the chat screen 16 is open it is
     * told to drop its messages, and from screen 15 the router moves to screen 16.
     */
    public void clearAllChatrooms() {
        if (DependencyRegistry.getInstance().notNull()) {
            if (DependencyRegistry.getInstance().chatroom() != null) {
                DependencyRegistry.getInstance().chatroom().deleteAllChatrooms();
                DependencyRegistry.getInstance().chatroom().reloadChatrooms();
            }

            if (getRouter() != null) {
                if (getRouter().getCurrentScreen() == 16) {
                    mContext.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DELETE_ALL_CHATMESSAGES"));
                }

                if (getRouter().getCurrentScreen() == 15) getRouter().switchTo(16);
            }
        }
    }

    /**
     * Stores a message in its chatroom without refreshing the open chat view;
     * useMessageInfoFromRawPush uses this for chats that are not open.
     */
    public void putMessageInChatroom(ChatStore.Chatmessage newmsg) {
        DependencyRegistry.getInstance().chatroom().putMessageInChatroom(newmsg);
    }

    public void useMessageInfoFromServerResponse(ServerCall serverCall) {
        DependencyRegistry.getInstance().chatroom().useMessageInfoFromServerResponse(serverCall);
    }

    /**
     * Parses the result string as XML into a fresh ServerCall. With messages present and the
     * activity running they are used at once; in the background the screen is unlocked, the app
     * brought forward and the messages applied three seconds later so the activity has time to
     * come up.
     */
    public void useResultstringToFilterOutMessages(String strResp) {

        final ServerCall serverCall = new ServerCall();
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.resultstring = strResp;
        serverCall.responseData.parseXML(strResp);

        if (serverCall.responseData.m_Messages != null) {
            if (MainActivity.mainActivityIsRunning) {
                Timber.d("aus Foreground");
                useMessageInfoFromServerResponse(serverCall);
            } else {
                Timber.d("aus Background");
                mainActivity.unlockScreen();
                DependencyRegistry.getInstance().system().bringToForeground(mContext);
                handler.postDelayed(() -> useMessageInfoFromServerResponse(serverCall), 3000);
            }
        } else {
            Timber.d("m_Messages == null");
        }
    }

    /**
     * The request type is set to 3 before parseXML, so the parser treats the string as a
     * client-message reply. When the main activity is not running the parsed messages are dropped,
     * not queued.
     */
    public void useResultstringToFilterOutClientMessages(String strResp) {

        final ServerCall serverCall = new ServerCall();
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.resultstring = strResp;
        serverCall.responseData.requesttype = 3;
        serverCall.responseData.parseXML(strResp);

        if (MainActivity.mainActivityIsRunning) {
            useClientMessageInfoFromServerResponse(serverCall);
        }
    }

    /**
     * Acts only when the response holds a client-message map; the presenter's map is then replaced
     * with a new copy of it, and UPDATECLIENTCHAT tells the chat UI to reload.
     */
    public void useClientMessageInfoFromServerResponse(ServerCall serverCall) {
        if (serverCall != null && serverCall.responseData != null
                && serverCall.responseData.m_DicClientMessages != null) {

            if (dicClientMessages == null) {
                dicClientMessages = new HashMap<>();
            }
            // erst mal copy
            dicClientMessages = new HashMap<>(serverCall.responseData.m_DicClientMessages);

            // Nachrichtensystem aktualisieren
            DependencyRegistry.getInstance().activity().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.UPDATECLIENTCHAT"));
        }
    }

    /**
     * Adds a message to the chatroom that is currently open; useMessageInfoFromRawPush pairs it
     * with the UPDATECHAT broadcast.
     */
    public void addMessageToChatroom(ChatStore.Chatmessage newmsg) {
        DependencyRegistry.getInstance().chatroom().addMessageToChatroom(newmsg);
    }

    public void openChatroomWithDriverId(String driverid) {
        DependencyRegistry.getInstance().chatroom().openChatroomWithDriverId(driverid);
    }

    /**
     * For source "Zentrale" with sender "-3" the method first calls itself with sender "-1", which
     * stores and shows the message under "-1". The outer call then stores the same text under "-3"
     * and skips the dialog, because the check further down excludes that source and sender.
     */
    public void useMessageInfoFromRawPush(String source, String message, String sender, String index) {
        if ("Zentrale".equals(source) && "-3".equals(sender)) {
            useMessageInfoFromRawPush(source, message, "-1", index);
        }

        final ChatStore.Chatmessage newmsg = new ChatStore.Chatmessage();
        newmsg.date = new Date();
        newmsg.driverid = sender;       // wir lassen source erstmal weg
        newmsg.text = message;

        // An index that is missing or not a number is printed and leaves the message's default
        // index.
        try {
            newmsg.index = Integer.parseInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // wir fuegen sie erst dem Chat hinzu, falls der geoeffnet ist
        if (DependencyRegistry.getInstance().stores().getOpenChatroom() != null && DependencyRegistry.getInstance().stores().getOpenChatroom().chatid != null
                && DependencyRegistry.getInstance().stores().getOpenChatroom().chatid.equals(newmsg.driverid)) {

            addMessageToChatroom(newmsg);
			getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.UPDATECHAT"));
        } else {
            putMessageInChatroom(newmsg);
        }

        // The chat sound follows the chat-sound flag loaded by loadChatsoundFlag.
        if (config.isChatSoundOn()) {
            DependencyRegistry.getInstance().sounds().playChatSound();
        }

        String title = getTitleFromSource(source);

        // The message is wrapped in newlines so it stands apart inside the dialog body.
        String msgnachricht = "\n" + message + "\n";

        System.out.println("Source :: "+source+" Sender ::"+sender);

        // The dialog is skipped only for source "zentrale" in any letter case together with sender
        // "-3". During an active card payment the message goes out as a PUSHJOBDIALOG broadcast
        // instead of a dialog, so the payment screen is not covered.
        if (!source.toLowerCase(Locale.ROOT).equals("zentrale") || !"-3".equals(sender)) {
            if (DependencyRegistry.getInstance().notNull() && getRouter() != null && getRouter().isCardPaymentActive()) {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.PUSHJOBDIALOG");
                intent.putExtra("title", title);
                intent.putExtra("msg", msgnachricht);
                getContext().sendBroadcast(intent);
            } else {
                // if no payment is in progress, show dialogue
                new AlertDialog.Builder(DependencyRegistry.getInstance().activity()).setTitle(title).setMessage(msgnachricht)
                        .setPositiveButton(R.string.Button_OK, (di, id) -> {
                            getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            try {
                                di.dismiss();

                            } catch (Exception e) {
                                Timber.d("Show Message Exception");
                            }
                        })
                        .setNegativeButton(mainActivity.getString(R.string.gotochat), (di, id) -> {
                            getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            try {
                                // Looks the sender up among all known friends; a known friend gets
                                // the messenger opened on the UI thread, an unknown sender leads
                                // to screen 21 instead.
                                Friend friend = DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(sender);
                                if (friend != null) {
                                    DependencyRegistry.getInstance().maptalk().setSelectedFriend(friend);
                                    mainActivity.doRunOnUIThread(() -> {
                                        DependencyRegistry.getInstance().chatroom().openChatroom();
                                        getRouter().showMessenger();
                                    });
                                } else {
                                    getRouter().switchTo(21);
                                }
                                di.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).show();
            }
        }

        // NEWCHAT is sent for every message, whichever branch handled it above.
        Intent intent = new Intent("com.elledor.mytaxidriver.intent.action.NEWCHAT");
        getContext().sendBroadcast(intent);

    }

    /**
     * Uses the localized title and "from" strings when an activity is available, else the fixed
     * fallbacks. The source has parentheses and digits removed; a result of up to 15 characters
     * becomes "title from source", a longer one becomes the title alone. For example, "Car 7 (A)"
     * turns into "Car  A", six characters, so it is formatted into the title; a null source yields
     * just the title.
     */
    private String getTitleFromSource(String source) {
        String titlestring = "Nachricht";
        String fromstring = "von";
        if(DependencyRegistry.getInstance().activity() != null){
            titlestring = DependencyRegistry.getInstance().activity().getString(R.string.message);
            fromstring = DependencyRegistry.getInstance().activity().getString(R.string.message_from);
        }

        if (source != null) {
            String src = source.replace("(","");
            src = src.replace(")","");
            src = src.replaceAll("\\d", "");

            final String tempTitle = ((src.length() <= 15)) ? String.format("%s %s %s", titlestring, fromstring, src) : src;
            titlestring = tempTitle;
        }
        return titlestring;
    }

    /**
     * Hands the shift JSON to the driver object; handleRawPushMessage calls this before opening
     * the logout activity.
     */
    public void parseShiftString(String jsonstring) {
        getDriver().parseShiftString(jsonstring);
    }

    /**
     * Lets config read permission changes from the same raw push object that the triggers are read
     * from afterwards.
     */
    public void checkUsersStatusControlPermissions(JSONObject jsondata) {
        getConfig().checkUsersStatusControlPermissionsPush(jsondata);
    }

    /**
     * Clears the trip data, then branches on the active job. With no active job the hale token
     * becomes the literal "einsteiger", the cab becomes busy and CABSTATUS is broadcast. With an
     * active job the server is told the trip started, the job is marked "5" and saved, and BEGIN
     * is broadcast.
     */
    public void handleHaleHiredStatus() {
        TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().getActive();
        getVars().clearTripData();

        if (job == null) {
            getVars().setMyHaleJobtoken("einsteiger");
            getVars().setCabStatus("busy");
            // Broadcast, damit auch UI eine Nachricht bekommt

            Intent messageintent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
            messageintent.putExtra("cabstatus", getVars().getCabStatus());
            DependencyRegistry.getInstance().activity().getApplicationContext().sendBroadcast(messageintent);
        } else {
            String token = job.token;
            getVars().setMyHaleJobtoken(token);

            // Server über hiredstatus informieren
            DependencyRegistry.getInstance().rest().doIssueStarting(job, true);

            job.jobdone = "5";
            DependencyRegistry.getInstance().jobs().saveAllStoredJobs(DependencyRegistry.getInstance().context(), "ol triggerbegin");
            // When the detail screen is not shown, it is opened first and BEGIN waits one second
            // so the screen can register for it; an already active detail screen gets BEGIN at
            // once.
            if (!getRouter().isDetailScreenActive()) {
                getRouter().showDetailScreen(job);
                handler.postDelayed(() -> {
                    Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.BEGIN");
                    msgintent.putExtra("token", token);
                    mContext.sendBroadcast(msgintent);
                }, 1000);
            } else {
                Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.BEGIN");
                msgintent.putExtra("token", token);
                mContext.sendBroadcast(msgintent);
                // Only in the branch where the detail screen is already active, and only when
                // sectors are enabled and exist, the displayed job's extra data is checked: a
                // missing or empty free2 field adds the hale token and opens the sector dialog,
                // unless the activity is finishing.
                if (!getVars().isFlagNoSectors() && getDriver().getNumberOfSectors() > 0) {
                    TaxiDriverResponse.Job detailedjob = DependencyRegistry.getInstance().jobs()
                            .findJobWithToken(DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail());
                    TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(detailedjob.token);
                    if (!mainActivity.isMainFinishing() && (jobdata == null || jobdata.free2 == null || jobdata.free2.length() <= 0)) {
                        getVars().addHaleToken(token);
                        getDriver().showSectorDialog(DependencyRegistry.getInstance().activity());
                    }
                }
            }
        }
    }

    /**
     * The token is read before the job is ended. The "fare" in the trip JSON is divided by 100 and
     * formatted to two decimals in the default locale, so "1250" becomes "12.50", or "12,50" under
     * a comma locale. A trip string that does not parse leaves the price empty.
     */
    private void handleHaleFinished(String tripdata) {
        String tokenbeforereset = getVars().myHaleJobToken();
        String price = "";
        try {
            JSONObject jsonTripData = new JSONObject(tripdata);
            try {
                double tempPrice = ((Double.parseDouble(ParseTools.getJSONString(jsonTripData.getJSONObject("trip"),"fare")) / 100.00));
                price = String.format("%.2f", tempPrice);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("HaleBroadcast", "handleHaleFinished " + tokenbeforereset);
        // Without a stored hale token or a matching job nothing is ended and no END broadcast is
        // sent.
        if (tokenbeforereset != null) {
            TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(tokenbeforereset);

            if (job != null) {
                // The job is ended with the computed price and the price dialog not hidden before
                // END reaches the detail screen.
                DependencyRegistry.getInstance().jobs().endTriggered(job, price, false);
                if (!getRouter().isDetailScreenActive()) {
                    getRouter().showDetailScreen(job);
                    final String delayedPrice = price;
                    handler.postDelayed(() -> {
                        Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.END");
                        msgintent.putExtra("token", tokenbeforereset);
                        if (delayedPrice != null) msgintent.putExtra("price", delayedPrice);
                        mContext.sendBroadcast(msgintent);
                    }, 1000);
                } else {
                    Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.END");
                    msgintent.putExtra("token", tokenbeforereset);
                    if (price != null) msgintent.putExtra("price", price);
                    mContext.sendBroadcast(msgintent);
                }
            }
        }
    }

    /**
     * Reads the trigger keys approach, iamthere, begin, end and busy in that order; each one is
     * handled on its own, so one push can carry several. Each job trigger tells the server about
     * the step and then sends the matching action for that token to the detail screen, either at
     * once or one second after opening it.
     */
    public void checkUsersStatusControlTriggers(JSONObject jsondata) {
        String triggertoken;
        triggertoken = ParseTools.getJSONString(jsondata, "triggerapproach");
        if (triggertoken != null) {

			// An unknown approach token skips the server call and broadcast, but the sector
			// handling below still runs because it sits outside the job check.
			final TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(triggertoken);
			if (job != null) {

				DependencyRegistry.getInstance().rest().doIssueApproach(job);
				if (!getRouter().isDetailScreenActive()) {
					getRouter().showDetailScreen(job);
					handler.postDelayed(() -> {
                        Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.APPROACH");
                        msgintent.putExtra("token", triggertoken);
                        mContext.sendBroadcast(msgintent);
                    }, 1000);
                } else {
                    Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.APPROACH");
                    msgintent.putExtra("token", triggertoken);
                    mContext.sendBroadcast(msgintent);
                }
            }

            /*
             * Wenn $_PUSH["destsector"] gesetzt ist, dann Sektorbroadcast mit neuem Sektor ausloesen, den Dialog hier nicht zeigen,
             * ansonsten Pushdialog mit Sektoren zeigen
             */
            String destsectornumber = ParseTools.getJSONString(jsondata, "destsector");

            // A given destination sector is stored and announced with NEWSECTOR; without one, the
            // sector dialog is shown.
            if (destsectornumber != null) {
                getDriver().setDestSector(destsectornumber);
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.NEWSECTOR");
                mContext.sendBroadcast(intent);
            } else {
                getDriver().showSectorDialog(DependencyRegistry.getInstance().activity());
            }
        }

        // Variante IaMThere
        // wir muessen den token finden, und feuern dann broadcast intent
        String triggeriamthere = ParseTools.getJSONString(jsondata, "triggeriamthere");
        // Same pattern for "triggeriamthere": report to the server, then send IAMTHERE to the
        // detail screen.
        if (triggeriamthere != null) {
            TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(triggeriamthere);
            if (job != null) {
                DependencyRegistry.getInstance().rest().doIssueIAmThere(job);
                if (!getRouter().isDetailScreenActive()) {
                    getRouter().showDetailScreen(job);
                    handler.postDelayed(() -> {
                        Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.IAMTHERE");
                        msgintent.putExtra("token", triggeriamthere);
                        mContext.sendBroadcast(msgintent);
                    }, 1000);
                } else {
                    Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.IAMTHERE");
                    msgintent.putExtra("token", triggeriamthere);
                    mContext.sendBroadcast(msgintent);
                }
            }
        }

        // Variante BEGIN
        String triggerbegin = ParseTools.getJSONString(jsondata, "triggerbegin");
        // The begin trigger marks the job "5" and saves every stored job before the BEGIN
        // broadcast, so the saved state already shows the start.
        if (triggerbegin != null) {
            TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(triggerbegin);
            if (job != null) {
                DependencyRegistry.getInstance().rest().doIssueStarting(job, true);

                job.jobdone = "5";
                DependencyRegistry.getInstance().jobs().saveAllStoredJobs(getContext(), "ol triggerbegin");
                if (!getRouter().isDetailScreenActive()) {
                    getRouter().showDetailScreen(job);
                    handler.postDelayed(() -> {
                        Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.BEGIN");
                        msgintent.putExtra("token", triggerbegin);
                        mContext.sendBroadcast(msgintent);
                    }, 1000);
                } else {
                    Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.BEGIN");
                    msgintent.putExtra("token", triggerbegin);
                    mContext.sendBroadcast(msgintent);
                }
                // After a begin, the sector dialog opens only when sectors are enabled and exist,
                // the activity is not finishing and the displayed job has no free2 value.
                if (!getVars().isFlagNoSectors() && getDriver().getNumberOfSectors() > 0) {
                    TaxiDriverResponse.Job detailedjob = DependencyRegistry.getInstance().jobs()
                            .findJobWithToken(DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail());
                    TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(detailedjob.token);
                    if (!mainActivity.isMainFinishing() && (jobdata == null || jobdata.free2 == null || jobdata.free2.length() <= 0))
                        getDriver().showSectorDialog(DependencyRegistry.getInstance().activity());
                }
            }
        }

        // Variante END
        String triggerend = ParseTools.getJSONString(jsondata, "triggerend");
        // The end trigger takes an optional price; "hidepricedialogue" equal to "1" hides the
        // price dialog, and any other value or no value leaves it shown.
        if (triggerend != null) {
            TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(triggerend);
            if (job != null) {
                String priceString = ParseTools.getJSONString(jsondata, "price");
                String hidePriceDialogueString = ParseTools.getJSONString(jsondata, "hidepricedialogue");
                boolean hidePriceDialogue = false;
                if (hidePriceDialogueString != null && hidePriceDialogueString.equals("1")) {
                    hidePriceDialogue = true;
                }

                // The delayed branch uses this copy of the token, while the immediate branch uses
                // triggerend; both hold the same value.
                final String tokenbeforereset = triggerend;
                DependencyRegistry.getInstance().jobs().endTriggered(job, priceString, hidePriceDialogue);
                if (!getRouter().isDetailScreenActive()) {
                    getRouter().showDetailScreen(job);
					handler.postDelayed(() -> {
                        Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.END");
                        msgintent.putExtra("token", tokenbeforereset);
                        if (priceString != null) msgintent.putExtra("price", priceString);
                        mContext.sendBroadcast(msgintent);
                    }, 1000);
                } else {
                    Intent msgintent = new Intent("com.elledor.taxibutton.intent.action.END");
                    msgintent.putExtra("token", triggerend);
                    if (priceString != null) msgintent.putExtra("price", priceString);
                    mContext.sendBroadcast(msgintent);
                }
            }
        }

        // The busy trigger is ignored during a forced break. "busy", "idle" and "break" each show
        // their own short toast near the top with a 150-pixel offset; any other value shows no
        // toast.
        String cabstatusbusystring = ParseTools.getJSONString(jsondata, "triggerbusy");

        if (cabstatusbusystring != null && !getVars().isFlagForcedBreak()) {
            switch (cabstatusbusystring) {
                case "busy":
                    String warning = mContext.getResources().getString(R.string.Message_TaxiBusy);
                    Toast toast = ToastHandler.getToastInstance(mContext, warning, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();
                    break;
                case "idle":
                    String warning2 = mContext.getResources().getString(R.string.Message_TaxiFree);
                    Toast toast2 = ToastHandler.getToastInstance(mContext, warning2, Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.TOP, 0, 150);
                    toast2.show();
                    break;
                case "break":
                    String warning3 = mContext.getResources().getString(R.string.Message_TaxiBreak);
                    Toast toast3 = ToastHandler.getToastInstance(mContext, warning3, Toast.LENGTH_SHORT);
                    toast3.setGravity(Gravity.TOP, 0, 150);
                    toast3.show();
                    break;
            }
            // The sector dialog follows every status except "idle" and "break", so both "busy" and
            // any unknown value open it when sectors are enabled and the activity is not
            // finishing.
            if (!getVars().isFlagNoSectors() && getDriver().getNumberOfSectors() > 0 && !mainActivity.isMainFinishing()
                    && !cabstatusbusystring.equals("idle") && !cabstatusbusystring.equals("break")) {
                getDriver().showSectorDialog(DependencyRegistry.getInstance().activity());
            }


            final String cabstatusbusystring_final = cabstatusbusystring;
            // The status broadcast is delayed by half a second, after the toast and the optional
            // sector dialog.
            handler.postDelayed(() -> HandleTriggerBusy(cabstatusbusystring_final), 500);
        }

    }

    /**
     * Sends the status twice: once as CABSTATUS with the value, once as a bare UPDATECABSTATUS_UI
     * so the UI reloads it.
     */
    public void HandleTriggerBusy(String cabstatusbusystring) {
        Intent messageintent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        messageintent.putExtra("cabstatus", cabstatusbusystring);
        mContext.sendBroadcast(messageintent);

        Intent intent = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
        mContext.sendBroadcast(intent);
    }

    /**
     * Deletes the job; if the router shows screen 44 for exactly that job, it moves to screen 19
     * so a deleted job is not left on display.
     */
    public void handleDeleteJob(String jobtoken) {
        DependencyRegistry.getInstance().jobs().deleteJobWithToken(mContext, jobtoken);
        if (getRouter().getCurrentScreen() == 44
                && DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail().equals(jobtoken)) {
            getRouter().switchTo(19);
        }
    }

    /**
     * Jobs whose done flag is "1" are skipped. The token is set as the displayed detail before
     * switching to screen 44 so that screen shows this job, and the finish dialog follows half a
     * second later.
     */
    public void askDriverToFinishJob(String jobtoken) {
        TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(jobtoken);
        if (job != null && !job.jobdone.equals("1")) {
            // Job im Detailscreen aktivieren
            DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(job.token);

            // Zum Detailscreen gehen
            getRouter().switchTo(44);
            handler.postDelayed(() -> getAlerts().showPleaseFinishJobDialogue(), 500);
        }
    }

    /**
     * Returns the "raw" object from the given JSON text, or null when the text does not parse or
     * has no "raw" object.
     */
    public JSONObject getRawObject(String whichstring) {
        JSONObject rawobject = null;
        try {
            JSONObject jsonObject = new JSONObject(whichstring);
            rawobject = jsonObject.getJSONObject("raw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rawobject;
    }

    /**
     * Handles one raw push in a fixed order; only a non-null first string is processed, and if
     * neither string yields a "raw" object nothing happens. "activate" equal to "1" and "closeapp"
     * equal to "1" return early and skip every step after them, so keys placed later, such as
     * triggers, hints and text messages, are ignored in those pushes.
     */
    public void handleRawPushMessage(String strResp, String strResp_replacement) {
        if (strResp != null) {


            JSONObject rawobject = getRawObject(strResp);
            if (rawobject == null) {
                rawobject = getRawObject(strResp_replacement);
            }
            if (rawobject == null) {
                return;
            }

            // stays true unless a voice file from this push was queued
            boolean sound_not_authorized = true;
            JSONObject jsonsound = null;
            try {
                jsonsound = rawobject.getJSONObject("sound");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A sound entry needs a file; a missing source becomes an empty string. When the file
            // is queued the app is not launched below, while the screen is still unlocked.
            if (jsonsound != null) {
                String source = ParseTools.getJSONString(jsonsound, "source");
                String file = ParseTools.getJSONString(jsonsound, "file");
                String sender = ParseTools.getJSONString(jsonsound, "sender");
                if (source == null) {
                    source = "";
                }
                if (source != null && file != null) {
                    addFileToVoicelist(source, file, sender);
                    sound_not_authorized = false;
                }
            }

            // When the activity is paused or not running the screen is unlocked; MainActivity is
            // launched only if no voice file was queued from this push.
            if (MainActivity.paused || !((MainActivity.mainActivityIsRunning))) {
                Timber.d("Bringing app to foreground");
                Context ctx = getContext();
                DependencyRegistry.getInstance().system().unlockScreen((Activity) mainActivity);

                if (sound_not_authorized) {
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent mPi;
                    if (Build.VERSION.SDK_INT >= 23) {
                        mPi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        mPi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    try {
                        mPi.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The offer radius is set and saved in prefs only when it parses as an integer; a
            // value that does not parse is printed and the previous radius stays.
            try {
                String rangeforoffers = ParseTools.getJSONString(rawobject, "radius");
                getVars().setIRangeForOffers(Integer.parseInt(rangeforoffers));
                DependencyRegistry.getInstance().prefs().setInteger("rangeforoffers", getVars().getIRangeForOffers());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The "return" and "l" objects are read here but handled further down, after the
            // simple flags.
            JSONObject jsonreturn = null;
            try {
                jsonreturn = rawobject.getJSONObject("return");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject jsonAccount = null;
            try {
                jsonAccount = rawobject.getJSONObject("l");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each of these string keys acts only when present and not empty: payment, approach
            // dialog, clearing chats and clearing jobs.
            String startmobilepayment = ParseTools.getJSONString(rawobject, "initiatepayment");
            if (startmobilepayment != null && !startmobilepayment.equals("")) {
                getAlerts().OpenMobilePaymentForJobWithToken(startmobilepayment);
            }

            String approachDialog = ParseTools.getJSONString(rawobject, "approachdialog");
            if (approachDialog != null && !approachDialog.equals("")) {
                mainActivity.showYourCustomerDialog();
            }

            /* alle Nachrichten loeschen */
            String clearchats = ParseTools.getJSONString(rawobject, "clearchat");
            if (clearchats != null && !clearchats.equals("")) {
                clearAllChatrooms();
            }

            /* alle jobs loeschen */
            String clearjobs = ParseTools.getJSONString(rawobject, "clearjobs");
            // After all jobs are erased, screens 23, 25 and 44 are left for screen 19.
            if (clearjobs != null && !clearjobs.equals("")) {
                DependencyRegistry.getInstance().jobs().eraseAllJobs(mContext);

                int cs = getRouter().getCurrentScreen();
                if (cs == 23 || cs == 25 || cs == 44) {
                    getRouter().switchTo(19);
                }
            }

            // A non-empty accept token starts the accept flow in the model layer.
            String auftrag = ParseTools.getJSONString(rawobject, "accepttoken");
            if (auftrag != null && !auftrag.equals("")) {
                modelLayer.startAcceptFlow(auftrag);
            }

            // "activate" equal to "1" ends handling here, so nothing after this point runs for
            // such a push.
            String activate = ParseTools.getJSONString(rawobject, "activate");
            if (activate != null && activate.equals("1")) {
                return;
            }

            // "newconfig" equal to "1" restarts the app but does not stop the remaining keys from
            // being read.
            String newconfig = ParseTools.getJSONString(rawobject, "newconfig");
            if (newconfig != null && newconfig.equals("1")) {
                mainActivity.restartApp();
            }

            // A penalty time of "0" hides the penalty display; any other non-empty value is shown
            // as given.
            String penaltytime = ParseTools.getJSONString(rawobject, "penaltytime");
            if (penaltytime != null && !penaltytime.equals("")) {
                if (penaltytime.equals("0")) {
                    mainActivity.hidePenaltyTime();
                } else {
                    mainActivity.showPenaltyTime(penaltytime);
                }
            }

            // "closeapp" equal to "1" quits and returns, skipping the rest of the push.
            String forceQuitApp = ParseTools.getJSONString(rawobject, "closeapp");
            if (forceQuitApp != null && forceQuitApp.equals("1")) {
                mainActivity.forceQuitAfterRawPush_QuitCommand();
                return;
            }

            /*
             * the auto update command
             */
            String updateapp = ParseTools.getJSONString(rawobject, "updateapp");
            // The update dialog gets a callback that opens the store page through the router.
            if (updateapp != null && updateapp.equals("1")) {
                getAlerts().openUpdateDialog(() -> getRouter().openPlayStore());
            }

            // Any present destination sector, even an empty one, is stored and announced with
            // NEWSECTOR.
            String destSector = ParseTools.getJSONString(rawobject, "destsector");
            if (destSector != null) {
                getDriver().setDestSector(destSector);
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.NEWSECTOR");
                getContext().sendBroadcast(intent);
            }

            String deletejob = ParseTools.getJSONString(rawobject, "deletejob");
            if (deletejob != null && !deletejob.equals("")) {
                handleDeleteJob(deletejob);
            }

            // The shift data is parsed and shift task type 3 is set before the logout activity
            // opens, so the activity starts with both in place.
            String shiftstring = ParseTools.getJSONString(rawobject, "shiftstring");
            if (shiftstring != null && !shiftstring.equals("")) {
                parseShiftString(shiftstring);
                getVars().setShiftTaskType(3);
                mainActivity.showLogoutActivity();
            }

            // A non-empty info string marks new info and shows the info dialog; the value "2"
            // requests the logout variant. TURNINFOGLOW lets the UI highlight the info.
            String newinfo = ParseTools.getJSONString(rawobject, "newinfostring");
            if (newinfo != null && !newinfo.isEmpty()) {
                getVars().setNewInfoAvailable(true);
                boolean showLogoutInfo = newinfo.equals("2");
                getAlerts().showNewInfoDialog(showLogoutInfo);
                DependencyRegistry.getInstance().activity().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.TURNINFOGLOW"));
            }

            // Credentials from the "l" object are kept as temporary user data and used for a
            // server activation together with the active id and registration id; both "u" and "p"
            // must be present.
            if (jsonAccount != null) {
                String username = ParseTools.getJSONString(jsonAccount, "u");
                String password = ParseTools.getJSONString(jsonAccount, "p");

                if (username != null && password != null) {
                    DependencyRegistry.getInstance().user().setTempUsernameAndPassword(username, password);
                    DependencyRegistry.getInstance().rest().doIssueActivateFromServer(username, password, getDriver().getActiveIdString(), getVars().getRegistrationId());
                }
            }

            // A return reply with status "ok" and a token signals success, deletes that job and
            // goes to screen 19; any other status sends the failure broadcast.
            if (jsonreturn != null) {
                String status = ParseTools.getJSONString(jsonreturn, "status");
                String token = ParseTools.getJSONString(jsonreturn, "token");
                if (status.equals("ok") && token != null) {
                    getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.RESPONSE_RETOURSUCCESSSTEP2"));
                    DependencyRegistry.getInstance().jobs().deleteJobWithToken(getContext(), token);
                    getRouter().switchTo(19);
                } else {
                    getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.RESPONSE_RETOURFAILURESTEP2"));
                }
            }

            // A new AST job plays the alarm sound before its dialog; changes and cancellations of
            // AST stops go to the jobs service without sound.
            String newastjob = ParseTools.getJSONString(rawobject, "newastjob");
            if (newastjob != null) {
                DependencyRegistry.getInstance().sounds().playAlarmSound();
                getAlerts().showNewASTJobDialog(newastjob);
            }

            String changeaststop = ParseTools.getJSONString(rawobject, "changeaststop");
            if (changeaststop != null) {
                DependencyRegistry.getInstance().jobs().handleChangeOfASTStop(changeaststop);
            }

            String cancelaststop = ParseTools.getJSONString(rawobject, "cancelaststop");
            if (cancelaststop != null) {
                DependencyRegistry.getInstance().jobs().handleCancelOfASTStop(cancelaststop);
            }

            // New line jobs and changed line jobs both play the alarm; a new one shows a dialog, a
            // changed one updates the stored data.
            String newlinejob = ParseTools.getJSONString(rawobject, "newlinejob");
            if (newlinejob != null) {
                DependencyRegistry.getInstance().sounds().playAlarmSound();
                getAlerts().showNewScheduledTransit(newlinejob);
            }

            String linejobchanged = ParseTools.getJSONString(rawobject, "linejobchanged");
            if (linejobchanged != null) {
                DependencyRegistry.getInstance().sounds().playAlarmSound();
                DependencyRegistry.getInstance().stores().linienfahrtAendern(linejobchanged);
            }

            // Permissions are applied before the triggers, so a trigger in the same push already
            // sees the changed permissions.
            checkUsersStatusControlPermissions(rawobject);

            /*
             * Wenn es diese Befehle gibt, dann sollen sie abgearbeitet werden
             */
            checkUsersStatusControlTriggers(rawobject);

            /*
             * Hints bearbeiten
             */
            JSONObject jsonHint = null;
            try {
                jsonHint = rawobject.getJSONObject("hint");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A hint is shown when it has a title or a message; token and action are passed on as
            // given and may be null.
            if (jsonHint != null) {
                String titel = ParseTools.getJSONString(jsonHint, "title");
                String text = ParseTools.getJSONString(jsonHint, "message");
                String token = ParseTools.getJSONString(jsonHint, "token");
                String destscreen = ParseTools.getJSONString(jsonHint, "action");
                if (text != null || titel != null)
                    mainActivity.showHintMessage(titel, text, token, destscreen);
            }

            /*
             * Behandlung für geänderte oder stornierte Fahrten
             */
            JSONObject jsonmod = null;
            try {
                jsonmod = rawobject.getJSONObject("mod");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // "update" refreshes the known job from the server, or fetches all jobs when the token
            // is unknown. "cancel" shows the cancel message, deletes and saves the job and
            // broadcasts JOBDELETED. The chat sound plays for every cancel, even with an unknown
            // token.
            if (jsonmod != null) {
                String token = ParseTools.getJSONString(jsonmod, "token");
                String action = ParseTools.getJSONString(jsonmod, "action");
                if (action != null && token != null) {
                    if (action.equals("update")) {
                        TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(token);
                        if (job != null)
                            DependencyRegistry.getInstance().rest().doIssueJobUpdate(DependencyRegistry.getInstance().activity(), job, 0);
                        else
                            DependencyRegistry.getInstance().rest().doIssueAlljobs(DependencyRegistry.getInstance().activity());
                    } else if (action.equals("cancel")) {
                        TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(token);
                        if (job != null) {
                            getAlerts().showCancelMessage(job);


                            DependencyRegistry.getInstance().jobs().deleteJobWithToken(mContext, job.token);
                            DependencyRegistry.getInstance().jobs().saveAllStoredJobs(mContext, "Main handleDeleteJob");
                            Intent intent = new Intent("com.elledor.taxibutton.intent.action.JOBDELETED");
                            intent.putExtra("token", job.token);
                            mContext.sendBroadcast(intent);

                            // After a cancel with no open job left, a cab not on break becomes
                            // idle and the new status is broadcast.
                            if (!DependencyRegistry.getInstance().jobs().isJobOpen() && !getVars().getCabStatus().contentEquals("break")) {
                                getVars().setCabStatus("idle");
                                Intent messageintent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                                messageintent.putExtra("cabstatus", getVars().getCabStatus());
                                mContext.sendBroadcast(messageintent);
                            }
                        }

                        DependencyRegistry.getInstance().sounds().playChatSound();
                    }
                }
            }

            JSONObject jsonrequestfinish = null;
            try {
                jsonrequestfinish = rawobject.getJSONObject("requestfinish");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A finish request passes its token on; askDriverToFinishJob ignores unknown tokens
            // and finished jobs.
            if (jsonrequestfinish != null) {
                askDriverToFinishJob(ParseTools.getJSONString(jsonrequestfinish, "token"));
            }

            JSONObject jsontextmessage = null;
            try {
                jsontextmessage = rawobject.getJSONObject("textmessage");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The text message is passed on with source, text, sender and id;
            // useMessageInfoFromRawPush parses the id as the message index.
            if (jsontextmessage != null) {
                String txt = ParseTools.getJSONString(jsontextmessage, "txt");
                String sender = ParseTools.getJSONString(jsontextmessage, "sender");

                useMessageInfoFromRawPush(
                        ParseTools.getJSONString(jsontextmessage, "source"),
                        txt,
                        sender,
                        ParseTools.getJSONString(jsontextmessage, "id"));
            }

            // A non-blank web context URL counts as activity for the deadman timer, is stored with
            // "map" as the screen to return to, and SWITCH_WEBCONTENT opens it.
            String webcontexturl = ParseTools.getJSONString(rawobject, "webcontexturl");
            if (webcontexturl != null && !webcontexturl.trim().isEmpty()) {
                getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                DependencyRegistry.getInstance().jobs().setCurrentContextUrl(webcontexturl);
                DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor("map");
                DependencyRegistry.getInstance().activity().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT"));
            }
        }
    }

    /**
     * Cancels the pending deadman check and arms a new one only when the complete-stop flag is
     * known and false and the deadman interval is nonzero. With an interval of 300000 the next
     * check runs five minutes after the latest call, so every call postpones it.
     */
    public void restartDeadmanTimer() {
        if (runnableDeadman != null && handler != null)
            handler.removeCallbacks(runnableDeadman);

        if (DependencyRegistry.getInstance().notNull() && getVars() != null && getVars().getBCompleteStop() != null && !getVars().getBCompleteStop() && config != null && config.getDeadmanIntervall() != 0) {

            if (handler != null && runnableDeadman != null)
                handler.postDelayed(runnableDeadman, config.getDeadmanIntervall());
        }
    }

    /**
     * Returns without re-arming when the app is completely stopped. Each blocking condition
     * re-arms the timer: no active car and driver, an active started job, a running countdown, an
     * open window, a forced break, screen 46 or 1, a busy cab or an open job. Only when none
     * applies and the cab is not on break is the deadman activity started; deadManOpen is then set
     * and the timer is not re-armed until DEADMAN_CLOSED arrives.
     */
    public void showDeadmanWindow() {
        if (DependencyRegistry.getInstance().notNull() && getVars() != null && getVars().getBCompleteStop()) {
            return;
        }

        if (DependencyRegistry.getInstance().notNull() && getDriver() != null && getDriver().getActiveCar() == null && getDriver().getActiveDriver() == null) {
            restartDeadmanTimer();
        } else if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null && DependencyRegistry.getInstance().jobs().getActiveJobWithFahrtbeginnStatus() != null && getVars() != null
                && !getVars().isDontPreventPauseWhenActiveJob()) {
            restartDeadmanTimer();
        } else if (DependencyRegistry.getInstance().notNull() && getVars() != null && getVars().getCountdownCounter() > 0) {
            restartDeadmanTimer();
        } else if (deadManOpen) {
            restartDeadmanTimer();
        } else if (DependencyRegistry.getInstance().notNull() && getVars() != null && getVars().isFlagForcedBreak()) {
            restartDeadmanTimer();
        } else if (DependencyRegistry.getInstance().notNull() && getRouter() != null && getRouter().getCurrentScreen() == 46) {
            restartDeadmanTimer();
        } else if (DependencyRegistry.getInstance().notNull() && getRouter() != null && getRouter().getCurrentScreen() == 1) {
            restartDeadmanTimer();
        } else if (DependencyRegistry.getInstance().notNull() && getVars() != null && getVars().getCabStatus().equals("busy")) {
            restartDeadmanTimer();
        } else if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null && DependencyRegistry.getInstance().jobs().isJobOpen()) {
            restartDeadmanTimer();
            /*
             * nur dann den neuen Dialog anzeigen, wenn wir uns noch nicht auf der Break Seite befinden
             */
        } else if (DependencyRegistry.getInstance().notNull() && getVars() != null && !getVars().isFlagForcedBreak() && !getVars().getCabStatus().equals("break")) {
            Intent intent = new Intent(mContext, DeadmanActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mainActivity.doStartActivityWithIntent(intent);
            deadManOpen = true;
        } else
            restartDeadmanTimer();
    }

    /**
     * Receives the swap-map request from the deadman flow and passes it to handleDeadmanSwapMap.
     */
    private final BroadcastReceiver deadmanSwapMapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            handleDeadmanSwapMap();
        }
    };

    /**
     * Two seconds later the router switches to screen 3, unless the app is completely stopped, no
     * car and driver are active, a forced break is on, or screen 46 or 1 is shown; those cases
     * only log.
     */
    public void handleDeadmanSwapMap() {
        Timber.d("handleDeadmanSwapMap");
        handler.postDelayed(() -> {
            if (getVars().getBCompleteStop()) {
                return;
            }
            if (getDriver().getActiveCar() == null && getDriver().getActiveDriver() == null) {
                Timber.d("NO DEAD MAN - no active driver");

            } else if (getVars().isFlagForcedBreak()) {
                Timber.d("NO DEAD MAN SWAP MAP - forcebreak = true");
            } else if (getRouter().getCurrentScreen() == 46) {
                Timber.d("NO DEAD MAN SWAP MAP - Screen AutoLogout");
            } else if (getRouter().getCurrentScreen() == 1) {
                Timber.d("NO DEAD MAN SWAP MAP- Screen AutoLogout");
            } else {
                getRouter().switchTo(3);
            }
        }, 2000);
    }

    /**
     * Shows the offline jobs message when offline jobs are accepted.
     */
    private final BroadcastReceiver offlineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            getAlerts().showOfflineJobsMessage();
        }

    };
    private final BroadcastReceiver shiftMenuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {

            mainActivity.showDriverDialog();

        }

    };

    /**
     * Both restart receivers only delegate; the second lets the activity restart knowing
     * permissions were granted.
     */
    private final BroadcastReceiver restartAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            mainActivity.restartApp();
        }

    };
    private final BroadcastReceiver restartAppPermissionsGrantedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            mainActivity.restartAppWithPermissionsGranted();
        }

    };
    
    /**
     * Sends one radar request now without changing the repeating chain.
     */
    private final BroadcastReceiver radarTriggerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            sendRadarRequest();
        }

    };

    private final BroadcastReceiver mainMenuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            mainActivity.showTaxiMenu();

        }
    };

    /**
     * Reads the map flag from prefs; true when nothing is stored.
     */
    public boolean getMapFlag() {
        return DependencyRegistry.getInstance().prefs().getBoolean("mapflag", true);

    }

    /**
     * Shows the screen orientation dialog with the login message extra, which is null when the
     * extra is missing.
     */
    private final BroadcastReceiver showScreenOrientationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = null;
            if (intent != null && intent.getExtras() != null) {
                message = intent.getExtras().getString("EXTRAS_LOGIN_MESSAGE");
                getAlerts().showScreenOrientation(message);
            } else {
            	getAlerts().showScreenOrientation(null);
			}
        }
    };
    /**
     * Selects the friend with the given driver id and connects to them for voice; unknown ids and
     * a missing id are ignored.
     */
    private final BroadcastReceiver mVoiceFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String driverid = (String) intent.getExtras().get("driverid");
            if (driverid != null) {
                Friend receiver = DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(driverid);
                if (receiver != null) {
                    DependencyRegistry.getInstance().maptalk().setSelectedFriend(receiver);
                    mainActivity.connectSelectedFriend();
                }
            }
        }
    };
    /**
     * Selects the friend and lets the UI show that friend with voice through SHOWFRIENDWITHVOICE
     * instead of connecting directly.
     */
    private final BroadcastReceiver mDirectVoiceFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String driverid = (String) intent.getExtras().get("driverid");
            if (driverid != null) {
                Friend fr = DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(driverid);
                if (fr != null) {
                    DependencyRegistry.getInstance().maptalk().setSelectedFriend(fr);
					DependencyRegistry.getInstance().activity().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOWFRIENDWITHVOICE"));
                }
            }
        }
    };
    /**
     * These three receivers post their screen change to the UI thread through the activity.
     */
    private final BroadcastReceiver startChooseCarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainActivity.doRunOnUIThread(() -> mainActivity.handleChooseCarReceived());
        }
    };
    private final BroadcastReceiver startChooseDriverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			mainActivity.doRunOnUIThread(() -> mainActivity.handleChooseDriverReceived());
        }
    };
    private final BroadcastReceiver startChoosePassengerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			mainActivity.doRunOnUIThread(() -> mainActivity.handleChoosePassengerReceived());
        }
    };
    /**
     * Selects the friend with the given id and, on the UI thread, opens the chatroom and the
     * messenger screen.
     */
    private final BroadcastReceiver mMessengerFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String driverid = (String) intent.getExtras().get("driverid");
            if (driverid != null) {
                Friend fr = DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(driverid);
                if (fr != null) {
                    DependencyRegistry.getInstance().maptalk().setSelectedFriend(fr);
                    mainActivity.doRunOnUIThread(() -> {
                        DependencyRegistry.getInstance().chatroom().openChatroom();
                        getRouter().showMessenger();
                    });
                }
            }
        }
    };
    /**
     * A number without a colon gets "tel:" added and is called directly; a value already holding a
     * colon is used as given for the dialer. For example "12345" becomes tel:12345 with
     * ACTION_CALL, while "tel:12345" opens ACTION_DIAL. Start failures are logged and swallowed.
     */
    private final BroadcastReceiver mCallFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String phone2 = (String) intent.getExtras().get("phone");

            if (phone2 != null) {

                try {
                    Intent intent2 = new Intent(intent.ACTION_DIAL);
                    if (!phone2.contains(":")) {
                        phone2 = "tel:" + phone2;
                        intent2 = new Intent(intent.ACTION_CALL);
                    }

                    intent2.setData(Uri.parse(phone2));
                    mainActivity.doStartActivityWithIntent(intent2);

                } catch (Exception e) {
                    Timber.d("inq anrufen Dismiss Exception");
                }
            }
        }
    };
    /**
     * Counts the registration and hands the device id and registration id from the extras to the
     * activity to continue app start.
     */
    private final BroadcastReceiver mC2DMRegistrationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            pushRegCounter++;
            String regid = (String) intent.getExtras().get("registration_id");
            String deviceid = (String) intent.getExtras().get("deviceid");
			mainActivity.startAppAfterSuccessfulPushRegistration(deviceid, regid);
        }
    };
    /**
     * Adds the pid from the extras to the pid list.
     */
    private final BroadcastReceiver pidreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String pid = (String) intent.getExtras().get("pid");
            pidListManager.addToPidList(pid);
        }
    };
    /**
     * Both position receivers forward their result string to the same handler; the boolean tells
     * it the reply came on the second action.
     */
    private final BroadcastReceiver position1Receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String resultString = intent.getExtras().getString("com.elledor.taxibutton.intent.extra.POSITIONRESPONSE1");

            if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().rest() != null) {
                DependencyRegistry.getInstance().rest().doHandleResponse_Position(resultString, false);
            }
        }

    };
    private final BroadcastReceiver position2Receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String resultString = intent.getExtras().getString("com.elledor.taxibutton.intent.extra.POSITIONRESPONSE2");

            if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().rest() != null) {
                DependencyRegistry.getInstance().rest().doHandleResponse_Position(resultString, true);
            }
        }

    };
    /**
     * Quits the app when a complete close is requested.
     */
    private final BroadcastReceiver completeCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainActivity.quitApp();
        }
    };

    /**
     * Shows the dismiss dialog; its callback quits the app.
     */
    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAlerts().showDismissDriverDialog(() -> {
                mainActivity.quitApp();
            });
        }
    };

    /**
     * Starts radar for the case where the app opens on the details screen.
     */
    private final BroadcastReceiver startradarreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startRadarWhenAppStartsWithDetailsScreen();
        }
    };

    /**
     * Loads the chat sound flag from main prefs into config; sound is on when nothing is stored.
     */
    public void loadChatsoundFlag() {
        config.setChatSoundOn(DependencyRegistry.getInstance().prefs().getMainBoolean("chatsound", true));
    }

    public void loadShowOldJobsFlags() {
        DependencyRegistry.getInstance().jobs().loadShowOldJobsFlags();
    }

    public void loadActiveJob() {
        DependencyRegistry.getInstance().jobs().loadActiveJob();
    }

    /**
     * Copies the stored registration id into vars and returns it; the result is null when none was
     * saved.
     */
    public String getOldRegID() {
        getVars().setRegistrationId(DependencyRegistry.getInstance().prefs().getMainString("regid", null));
        return getVars().getRegistrationId();
    }

    public void saveOldRegId(String regid) {
        DependencyRegistry.getInstance().prefs().setMainString("regid", regid);
    }

    /**
     * Loads the activated map name from prefs into vars; null when none is stored.
     */
    public void loadMapFile() {
        getVars().setActivatedMapsForgeMap(DependencyRegistry.getInstance().prefs().getString("activatedMap", null));
    }

    /**
     * Tears down in order: receivers first, so no broadcast reaches a half-destroyed presenter,
     * then permissions, the three handler chains, the friend map, the recorder and the printer
     * service. Because unregistering a second time throws, this must run once per presenter.
     */
    public void handleDestroy() {
        unregisterReceivers();
        
        if(permissionsRepository != null)
            permissionsRepository.dispose();

        handler.removeCallbacks(runnableDeadman);
        handler.removeCallbacks(runStreamingConnection);

        // runGetRadar stays null until initRadar runs, hence the check before removing it.
        if (handler != null && runGetRadar != null)
            handler.removeCallbacks(runGetRadar);

        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().maptalk() != null) {
            DependencyRegistry.getInstance().maptalk().getMapAllFriends().clear();
        }

        modelLayer.releaseRecorder();
        modelLayer.destroyBluetoothPrinterService();
    }

    /**
     * Ignores null extras and a missing "resultstring"; otherwise the string is parsed for client
     * messages.
     */
    private final BroadcastReceiver mClientMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String resultstring = b.getString("resultstring");
                if (resultstring != null) {
                    useResultstringToFilterOutClientMessages(resultstring);
                }
            }
        }

    };

    /**
     * Starts the taxi service on the UI thread.
     */
    BroadcastReceiver startpollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {

			mainActivity.doRunOnUIThread(() -> mainActivity.doStartTaxiService());

        }

    };

    /**
     * Both mileage receivers only report success to the activity, one for the mileage end and one
     * for the shift change.
     */
    BroadcastReceiver mileageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            mainActivity.handleMileageEndSuccess();

        }

    };

    BroadcastReceiver mileageShiftEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            mainActivity.handleMileageShiftEndSuccess();
        }
    };


	/**
	 * Only request type 7, the radar request from sendRadarRequest, is parsed; replies of every
	 * other type are only logged.
	 */
	@Override
	public void handleResponse(String data, int requestType) {
        Timber.d("MainPresenter :: handleResponse :. %s", data);
        if(requestType == 7){
            parseRadarResponse(data, requestType);
        }
	}
}
