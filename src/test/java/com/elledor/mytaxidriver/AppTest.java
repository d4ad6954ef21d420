package com.elledor.mytaxidriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dispatchserver.DispatchServer;
import timber.log.Timber;

/** The app's host for the job tests: the stand-in dispatch server, then the app from its launcher intent. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected DispatchServer server;
    protected Application app;
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void setUpHost() throws Exception {
        // The server is reset before the app is built, so the reset happens before the app's first
        // request.
        server = DispatchServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Firebase Sessions' lifecycle service can't be bound here (Robolectric binds it with a null binder, every
        // lifecycle message then throws on a Firebase thread and stalls the start's push-token request): the host
        // reports it unbindable, as when the service isn't there
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"));
        // the driver grants what the app asks for
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        // Drawing over other apps is special access that grantPermissions doesn't cover, so it is
        // granted separately.
        ShadowSettings.setCanDrawOverlays(true);
        // a crash on another thread is reported here (without a default handler, Crashlytics' handler exits the VM)
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught in " + thread.getName());
            e.printStackTrace();
        });
        // the host starts the manifest's content providers with the process (Robolectric doesn't)
        FirebaseApp.clearInstancesForTest();
        // The authority is the package name plus ".firebaseinitprovider", as the provider is
        // declared for the app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // Logging is on only with -Dapp.log=true, since Boolean.getBoolean reads a system
        // property.
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
            // The count check keeps a second DebugTree from being planted by a later test in the
            // same JVM, which would print every line twice.
            if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
        }
    }

    /** Stores the credentials as a former login does. */
    protected void storeLogin(String username, String password) {
        // commit writes at once, so the values are there before startApp reads them.
        app.getSharedPreferences("UserImpl", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password).commit();
    }

    /** Starts the app from the launcher, as the host does, and runs the permission screen it opens first. */
    protected MainActivity startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        mainController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = mainController.get();
        // The start fails if the app started no activity for a result.
        runStartedForResult(main);
        return main;
    }

    /** Runs the activity that {@code caller} started for a result, and hands its result back when it finishes. */
    protected Activity runStartedForResult(Activity caller) {
        ShadowActivity shadow = shadowOf(caller);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // requests to other apps (the system's Bluetooth dialog) are the system's, not the app's
        while (started != null && started.intent.getComponent() == null) started = shadow.getNextStartedActivityForResult();
        if (started == null) fail("nothing was started for a result");
        Activity child = Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
        idle();
        // A result comes back only if the child finished during its setup and the idle. Otherwise
        // the caller receives nothing and the child stays open.
        if (child.isFinishing()) {
            ShadowActivity childShadow = shadowOf(child);
            shadow.receiveResult(started.intent, childShadow.getResultCode(), childShadow.getResultIntent());
            idle();
        }
        return child;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The component is non-null here because the loop in runStartedForResult skips intents
            // without one.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen shown in MainActivity's tabs. */
    protected Activity screen() {
        return main.getCurrentActivity();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock, a second at a time) until the condition holds; server replies arrive on other threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // The wait is bounded by 30 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The short sleep lets reply threads post to the main looper. Moving the looper clock
            // forward also makes delayed messages due.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // A last idle runs whatever was posted by the step that made the condition true.
        idle();
    }

    protected void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** the view and all views inside it */
    protected static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            // Depth-first, each parent before its children.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** the device knows where it is (GPS) */
    protected static void position(Application app, double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The fix is given an accuracy of 8 m and the current wall-clock time, as a real GPS fix
        // carries.
        here.setAccuracy(8);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }
}
