/*
 * Drives an external cash-register app on the same device through broadcasts and a service start,
 * each guarded by the isFlagMyHale flag from DependencyRegistry. Every command is a JSON string:
 * either a fixed literal or a message object serialized by the shared Gson instance.
 * createIntentWidth wraps that string into an Intent for one package, with a fixed action and one
 * string extra. startServiceFlow starts the app's ConnectionService, then asks for its status two
 * seconds later on a short-lived background thread. Replies are not read here.
 */
package com.elledor.mytaxidriver.helper.myhale;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import kotlin.NotImplementedError;

public final class HaleService implements HaleServiceI{

    private boolean serviceAvailable = false;

    /**
     * Shared by every message builder below. Gson writes the message objects' fields by name and,
     * by default, leaves null fields out of the JSON.
     */
    private Gson gson = new Gson();

    @Override
    public void startServiceFlow() {
        Log.d("HaleBroadcast", "startServiceFlow called");
        // Without the flag, nothing is started and no status request is scheduled.
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

        startService();
        // Each call creates its own HandlerThread, so the two-second wait stays off the caller's
        // thread. The posted task quits the thread after getStatus, so each thread lives only
        // about two seconds.
        HandlerThread handlerThread = new HandlerThread("background-handler");
        handlerThread.start();
        Looper serviceLooper = handlerThread.getLooper();
        // request the status once in the background after 2 seconds
        new Handler(serviceLooper).postDelayed(() -> {
            getStatus();
            handlerThread.quit();
        }, 2000);
    }

    @Override
    public void getStatus() {

        // Does nothing unless the registry reports notNull, the flag is set and a context exists.
        // The request is a fixed literal with an empty status object.
        if (DependencyRegistry.getInstance().notNull()) {
            if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
                return;

            if (DependencyRegistry.getInstance().context() != null) {
                DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth("{\"status\":{}}"));
            }
        }
    }

    @Override
    public void dummyLogin() {
        if (DependencyRegistry.getInstance().notNull()) {
            if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
                return;
        }
    }

    @Override
    public void sendTripDetails(int tripId, int vehicleNumber) {
        // Nests tripId and vehicleNumber in Args, inside Trip, inside HaleStartTripMessage, so the
        // JSON mirrors that nesting.
        HaleStartTripMessage msg = new HaleStartTripMessage(new Trip(new Args(tripId, vehicleNumber)));
        String str = gson.toJson(msg);
        Log.d("HaleBroadcast", "trip message " + str);
        DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth(str));
    }

    @Override
    public void login(String vehicleNumber, String password, String personalNumber) {
        Log.d("HaleBroadcast", "login called");

        if (!DependencyRegistry.getInstance().notNull())
            return;
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

         // A login is sent only with a non-empty personalNumber, which becomes driverId.
         // vehicleNumber and password are copied unchecked; if either is null, Gson drops it from
         // the JSON.
         if (personalNumber != null && !personalNumber.equals("")) {
             HaleLoginMessage msg = new HaleLoginMessage();
             msg.login = new HaleLogin();
             msg.login.driverId = personalNumber;
             msg.login.vehicleId = vehicleNumber;
             msg.login.driverPassword = password;

             String str = gson.toJson(msg);

            Log.d("HaleBroadcast", "login called for vehicle " + vehicleNumber);

            DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth(str));
       }
    }

    @Override
    public void logout() {
        Log.d("HaleBroadcast", "logout called");

        if (!DependencyRegistry.getInstance().notNull())
            return;
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

        // Logout and getAppTraits each send a fixed literal whose payload object is empty.
        DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth("{\"logout\":{}}"));
    }

    @Override
    public void getAppTraits() {
        Log.d("HaleBroadcast", "getAppTraits called");
        if (!DependencyRegistry.getInstance().notNull())
            return;
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

        DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth("{\"getAppTraits\":{}}"));
    }

    @Override
    public void startTrip() {
        Log.d("HaleBroadcast", "startTrip called");
        throw new NotImplementedError();
    }

    /*
       Sends the apphandler flag to the Hale cash register app
     */
    @Override
    public void sendApphandlerMessage(boolean set) {
        if (!DependencyRegistry.getInstance().notNull())
            return;
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

        // The flag passed in replaces the SimpleHaleProperties default of true, so false is sent
        // as false.
        SimpleHaleApphandlerMessage msg = new SimpleHaleApphandlerMessage();
        SimpleHaleProperties simpleHaleProperties = new SimpleHaleProperties();
        simpleHaleProperties.apphandler = set;
        msg.properties = simpleHaleProperties;

        String str = gson.toJson(msg);
        Log.d("HaleBroadcast", "apphandler message " + str);
        DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth(str));
    }

    @Override
    public void sendApphandlerMessage(int tripId, boolean isPaymentComplete) {
        if (!DependencyRegistry.getInstance().notNull())
            return;
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

        // Unlike the one-argument overload, this also carries tripId, and isPaymentComplete is the
        // value written into the apphandler field.
        HaleApphandlerMessage hMsg = new HaleApphandlerMessage();
        HaleProperties haleProperties = new HaleProperties();
        haleProperties.tripId = tripId;
        haleProperties.apphandler = isPaymentComplete;
        hMsg.properties = haleProperties;
        String str = gson.toJson(hMsg);
        Log.d("HaleBroadcast", "apphandler message " + str);
        DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth(str));
    }

    @Override
    public void sendTripProperties(String msg) {
        if (!DependencyRegistry.getInstance().notNull())
            return;
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

        Log.d("HaleBroadcast", "sendProperties " + msg);
        // The caller's string is broadcast as the whole message, with no serialization or checks.
        DependencyRegistry.getInstance().context().sendBroadcast(createIntentWidth(msg));
    }

    /**
     * Starts the app's ConnectionService by explicit component name, behind the same registry and
     * flag guards as the senders.
     */
    private void startService() {
        Log.d("HaleBroadcast", "startService called");
        if (!DependencyRegistry.getInstance().notNull())
            return;
        if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
            return;

        Intent i = new Intent();
        i.setComponent(new ComponentName("at.hale.cashregister", "at.hale.cashregister.ConnectionService"));

        Context context = DependencyRegistry.getInstance().context();
        // From Android 8.0 (API 26), background apps may not call startService, so
        // startForegroundService is used there; older versions take the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * When the registry is not notNull or the flag is off, this returns a bare Intent with no
     * package, action or extra.
     */
    private Intent createIntentWidth(String msg) {
        Intent intent = new Intent();

        if (DependencyRegistry.getInstance().notNull()) {
            if (!DependencyRegistry.getInstance().vars().isFlagMyHale())
                return intent;
        } else
            return intent;


        // setPackage limits delivery to that one package, and the JSON text travels as a single
        // string extra under a fixed key.
        intent.setPackage("at.hale.cashregister");
        intent.setAction("at.hale.cashregister.MyHaleBroadcast.Server");
        intent.putExtra("at.hale.cashregister.MyHaleMessage", msg);
        return intent;
    }
}
