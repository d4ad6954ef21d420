/*
 * Handles Firebase push messages for the driver app: each message is queued on a Handler with a
 * random 300–700 ms delay, then sorted by its intent extras. A message whose "raw" or "rawstring"
 * JSON holds a raw.mod object only wakes the screen and brings the app forward. Otherwise a "pid"
 * already marked in MainActivity.mapLatePushIds stops processing. Remaining messages either
 * deliver a "job" (broadcast or launch of MainActivity) or broadcast pid, payload or voice data to
 * in-app receivers. Shared state lives in static fields here and on MainActivity, and dependencies
 * come from DependencyRegistry, which is checked with notNull() before use.
 */
package com.elledor.mytaxidriver;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elledor.mytaxidriver.activities.dialogs.IAlerts;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.Jobs;

import java.util.Random;

import org.json.JSONObject;

public class GCMIntentService extends FirebaseMessagingService  {
    /**
     * Created with the service, so it posts to the looper of the thread that constructs the
     * service.
     */
    private final Handler handler = new Handler();
    public static long 	timestamp = 0;
    public static String lastpayload;
    public static String lastjob;
    public GCMIntentService() {
    }

    @Override
    public void onNewToken(String registrationId) {
        super.onNewToken(registrationId);
        // The new token is stored only when the registry and its Vars exist; otherwise it is not
        // saved in this call.
        if (DependencyRegistry.getInstance().notNull()) {
            if(getVars() != null)
                getVars().setRegistrationId(registrationId);
        }

    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Random r = new Random();
        // nextInt(401) yields 0 to 400, so t falls between 300 and 700 ms, for example 300 + 125 =
        // 425.
        int t = 300 + r.nextInt(401);
        handler.postDelayed(() -> doHandleMessage(remoteMessage), t);
    }

    public void doHandleMessage(RemoteMessage remoteMessage) {
        Intent intent = remoteMessage.toIntent();

        final String 	payload = intent.getStringExtra("payload");
        final String 	raw = intent.getStringExtra("raw");
        final String 	rspl = intent.getStringExtra("rawstring");

        JSONObject mod = null;

        // The "raw" extra is parsed first, and "rawstring" only if that throws; if both fail, mod
        // stays null and the message continues down the normal path.
        if (raw != null || rspl != null) {
            try {
                mod = getModObject(raw);
            } catch(Exception e) {
                try {
                    mod = getModObject(rspl);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
            if (mod != null) {
                // A message carrying a mod object ends here, whether or not the registry allowed
                // the wake-up calls.
                if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().system() != null) {
                    DependencyRegistry.getInstance().system().unlockScreen(DependencyRegistry.getInstance().activity());
                    DependencyRegistry.getInstance().system().bringToForeground(getContext());
                }
                return;
            }
        }

        // An active card payment is treated like a running main screen, so pushes are broadcast
        // instead of opening MainActivity.
        boolean notDisplayed = DependencyRegistry.getInstance().notNull() && getRouter() != null
                && getRouter().isCardPaymentActive();

        String pid = intent.getStringExtra("pid");


        // Pids are marked "1" once handled, so a repeated pid skips all routing below.
        String isProcessed = MainActivity.mapLatePushIds.get(pid);

        if(isProcessed == null || !isProcessed.equals("1")) {
            // Only non-empty pids are recorded, so messages without a pid are never filtered as
            // repeats.
            if (pid != null && !pid.isEmpty()) MainActivity.mapLatePushIds.put(pid, "1");

            String job = intent.getStringExtra("job");

            // Saved before routing, so these hold the latest accepted message even when it has no
            // job.
            lastpayload = payload;
            lastjob = job;

            if (job != null) {
                if (!MainActivity.mainActivityIsRunning && !notDisplayed) {
                    if (MainActivity.mainActivityIsRunning) {
                        Intent intentJob = new Intent("com.elledor.taxibutton.intent.action.C2DMJOB");
                        intentJob.setPackage(getPackageName());
                        intentJob.putExtra("job", job);
                        intentJob.putExtra("pid", pid);
                        sendBroadcast(intentJob);
                    } else {
                        // The job is kept in the static Jobs.c2dm_job as well as in the launch
                        // intent's extra.
                        Jobs.c2dm_job = job;
                        unlockScreen();
                        Intent intent2 = new Intent(GCMIntentService.this, MainActivity.class);
                        intent2.setAction("android.intent.action.MAIN");
                        intent2.putExtra("job", job);
                        intent2.addCategory("android.intent.category.LAUNCHER");
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which a service needs in
                        // order to start an activity.
                        intent2.addFlags(268435456);
                        startActivity(intent2);
                    }
                } else {
                    // With the main screen running or a card payment active, the job and its pid
                    // go to in-app receivers by broadcast.
                    Intent intentJob = new Intent("com.elledor.taxibutton.intent.action.C2DMJOB");
                    intentJob.setPackage(getPackageName());
                    intentJob.putExtra("job", job);
                    intentJob.putExtra("pid", pid);
                    sendBroadcast(intentJob);
                }
            } else {
                // No raw data: the pid is broadcast only while the app is in front, and the
                // payload is always passed to createNotification, which ignores null.
                if (raw == null && rspl == null) {
                    if (pid != null && (MainActivity.mainActivityIsRunning || notDisplayed)) {
                        Intent intentPid = new Intent("com.elledor.taxibutton.intent.action.PID");
                        intentPid.setPackage(getPackageName());
                        intentPid.putExtra("pid", pid);
                        sendBroadcast(intentPid);
                    }
                    if (MainActivity.mainActivityIsRunning || notDisplayed) {
                        unlockScreen();
                    }
                    createNotification(payload);
                } else {
                    // Raw data without a mod object goes to the voice receiver only once
                    // MainActivity has been created; either raw string may be null.
                    if (pid != null && (MainActivity.mainActivityIsRunning || notDisplayed)) {
                        Intent intentPid = new Intent("com.elledor.taxibutton.intent.action.PID");
                        intentPid.setPackage(getPackageName());
                        intentPid.putExtra("pid", pid);
                        sendBroadcast(intentPid);
                    }
                    if (MainActivity.instanceCreated) {
                        Intent intentPush = new Intent("com.elledor.taxibutton.intent.action.PUSHVOICE");
                        intentPush.setPackage(getPackageName());
                        intentPush.putExtra("raw", raw);
                        intentPush.putExtra("raw_stringreplacement", rspl);
                        sendBroadcast(intentPush);
                    }
                }
            }
        }
    }
    /**
     * Expects the shape {"raw":{"mod":{...}}}; invalid JSON or a missing key throws to the caller.
     */
    private JSONObject getModObject(String rspl) throws Exception {
        JSONObject jobj = new JSONObject(rspl);
        JSONObject jobj1 = jobj.getJSONObject("raw");
        JSONObject jobjMod = null;
        if (jobj1 != null) {
            jobjMod = jobj1.getJSONObject("mod");
        }
        return jobjMod;
    }
    /**
     * The full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
     * ON_AFTER_RELEASE keeps it on briefly after the immediate release.
     */
    public void unlockScreen() {
        PowerManager power = (PowerManager)getSystemService(POWER_SERVICE);
        KeyguardManager lock = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        PowerManager.WakeLock wl = power.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE
                , "Taxi-eng:INFO");
        wl.acquire();
        wl.release();
    }

    /**
     * Despite the name, this only sends the payload as a package-local broadcast; a null payload
     * sends nothing.
     */
    private void createNotification(String payload) {
        if (payload != null) {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.C2DMMESSAGE");
            intent.setPackage(getPackageName());
            intent.putExtra("payload", payload);
            sendBroadcast(intent);
        }
    }

    /**
     * Each accessor reads the DependencyRegistry singleton on every call, so it reflects the
     * registry's current contents.
     */
    protected IConfigurator getConfig() {
        return DependencyRegistry.getInstance().configurator();
    }

    protected Router getRouter() {
        return DependencyRegistry.getInstance().router();
    }

    protected IDriverAdministrator getDriver() {
        return DependencyRegistry.getInstance().driver();
    }

    protected Vars getVars() {
        return DependencyRegistry.getInstance().vars();
    }

    protected IAlerts getAlerts() {
        return DependencyRegistry.getInstance().alerts();
    }
    protected Context getContext() { return DependencyRegistry.getInstance().context(); }
}
