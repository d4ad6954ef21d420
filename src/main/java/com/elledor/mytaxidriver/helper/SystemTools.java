/*
 * Static device and UI helpers: they store and apply the chosen screen orientation, check the
 * battery, airplane mode, mobile data and SIM, format times, and rewrite stored XML whose model
 * class names use an older package. The orientation methods share the static screenOrientation
 * field and one default-preferences key. A stored choice only reaches an activity when
 * updateScreenOrientationForActivity runs. The battery-disconnect check keeps its last reading in
 * a static field, so it can only report a change between two calls. The two instance methods wake
 * and unlock the screen and bring MainActivity to the front.
 */
package com.elledor.mytaxidriver.helper;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class SystemTools {

    private static final String KEY_SCREENORIENTATION = "screenorientation";

    /**
     * chosen screen orientation (orientation dialog in the profile menu), a display rotation:
     * "-1" portrait (default), "1" landscape left, "2" portrait upside down, "3" landscape right
     */
    public static String screenOrientation = "-1";

    /**
     * Last known charger state from isBatteryConnected, 1 or 0, or -1 before any known reading;
     * every caller in the process shares it.
     */
    private static int lastBatteryConnected = -1;

    /**
     * A null name counts as empty. On a case-insensitive tie the case-sensitive compare decides,
     * so "Anna" sorts before "anna" and two different names never compare equal.
     */
    public static final Comparator<Friend> ALPHABETICAL_ORDER = new Comparator<Friend>() {
        @Override
        public int compare(Friend f1, Friend f2) {
            String n1 = f1.name != null ? f1.name : "";
            String n2 = f2.name != null ? f2.name : "";
            int res = String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
            return res != 0 ? res : n1.compareTo(n2);
        }
    };

    // element names and class attributes of stored model classes whose package changed
    private static final Pattern OLD_MODEL_CLASS = Pattern.compile(
            "(?<=<|</|class=\"|defined-in=\")(?:[a-z]\\w*\\.)+(UserStore|TaxiDriverResponse)(?![A-Za-z0-9])");

    /**
     * Anything other than "1", "2" or "3" falls to portrait. setRequestedOrientation is only
     * called when the value differs, because each call can trigger a configuration change.
     */
    public static void updateScreenOrientationForActivity(Activity activity) {
        screenOrientation = PreferenceManager.getDefaultSharedPreferences(activity).getString(KEY_SCREENORIENTATION, "-1");
        int requested;
        switch (screenOrientation) {
            case "1":
                requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "2":
                requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case "3":
                requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }

    /**
     * commit writes synchronously, so the choice is on disk when this returns. The activity keeps
     * its current orientation until updateScreenOrientationForActivity runs.
     */
    public static void switchScreenOrientationTo(Activity activity, String orientation) {
        screenOrientation = orientation;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(KEY_SCREENORIENTATION, orientation).commit();
    }

    // toggles between portrait and landscape
    public static void switchScreenOrientation(Activity activity) {
        // Reverse portrait "2" counts as not landscape and becomes "1"; "1" and "3" both become
        // "-1".
        switchScreenOrientationTo(activity, isLandscape() ? "-1" : "1");
    }

    // the chosen orientation is a landscape one
    public static boolean isLandscape() {
        return "1".equals(screenOrientation) || "3".equals(screenOrientation);
    }

    // the activity is currently laid out in landscape
    public static boolean isConfigLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isApiVersionAtLeast11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isApiAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static String getActualTimeAsString() {
        // Each call builds its own formatter, so no SimpleDateFormat, which is not thread-safe, is
        // shared between threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Each element goes through String.valueOf in order, so a null element becomes the text "null"
     * and an empty list gives an empty list.
     */
    public static <T> ArrayList<String> cast(List<T> list) {
        ArrayList<String> result = new ArrayList<>();
        for (T item : list) {
            result.add(String.valueOf(item));
        }
        return result;
    }

    /**
     * @return 1 charger connected, 0 running on battery, -1 unknown
     */
    public static int isBatteryConnected(Context context) {
        // With a null receiver the call only returns the last sticky ACTION_BATTERY_CHANGED intent
        // and registers nothing, so nothing has to be unregistered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED is 0 on battery and a nonzero plug type while charging; a missing extra
        // gives -1.
        return plugged == -1 ? -1 : (plugged != 0 ? 1 : 0);
    }

    /**
     * true once the charger got disconnected while the app is not exempt from battery optimization
     */
    public static boolean CheckBatteryStatusToDisconnectedAndOptimizationNotIgnored(Context context) {
        int connected = isBatteryConnected(context);
        // A disconnect is only a step from 1 to 0 between two calls. The first call never reports
        // one, and a second 0 in a row returns false.
        boolean disconnected = lastBatteryConnected == 1 && connected == 0;
        // Unknown readings leave the last known state in place, so the sequence 1, -1, 0 still
        // reports the disconnect on the third call.
        if (connected != -1) {
            lastBatteryConnected = connected;
        }
        if (!disconnected) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isMobileDataEnabled(Context context) {
        // The global "mobile_data" setting is read with default 1, so a device that lacks it
        // counts as enabled.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }

    public static boolean isSimCardReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Local files hold XStream-serialized model objects named by their full class names.
     * Rewrites class names of an older package to the current classes.
     */
    public static InputStream checkIfLocalFileContainsOldModelClassAndReplaceIt(InputStream in) throws IOException {
        // The whole stream is buffered in memory. The input stream is not closed here and stays
        // the caller's to close.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        // OLD_MODEL_CLASS matches a dotted package prefix that starts lowercase, followed by
        // UserStore or TaxiDriverResponse, right after "<", "</", class=" or defined-in=", and not
        // followed by a letter or digit. In "<some.pkg.TaxiDriverResponse$Job>" the prefix is
        // rewritten and "$Job" is kept, while "UserStoreX" is left alone.
        Matcher m = OLD_MODEL_CLASS.matcher(text);
        StringBuffer sb = new StringBuffer();
        boolean replaced = false;
        while (m.find()) {
            // A match that already names the current class is written back unchanged and does not
            // set replaced.
            String current = m.group(1).equals("UserStore") ? UserStore.class.getName() : TaxiDriverResponse.class.getName();
            replaced |= !m.group().equals(current);
            // quoteReplacement keeps "$" and "\" literal instead of reading them as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(current));
        }
        m.appendTail(sb);
        if (replaced) {
            Timber.d("local file contained old model classes, replaced");
        }
        // The text is re-encoded with the same UTF-8 it was decoded with and returned as a new
        // stream even when nothing changed.
        return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void unlockScreen(final Activity activity) {
        if (activity == null) {
            return;
        }
        // The 3000 ms timeout releases the wake lock by itself. ACQUIRE_CAUSES_WAKEUP turns the
        // screen on, and ON_AFTER_RELEASE keeps it on briefly after release.
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = power.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Taxi-eng:UNLOCK");
        wl.acquire(3000);
        // Window and keyguard changes run on the UI thread. API 27 and later use the activity
        // methods plus a keyguard dismiss request; older versions set the matching window flags.
        activity.runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(true);
                activity.setTurnScreenOn(true);
                KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguard != null) keyguard.requestDismissKeyguard(activity, null);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        });
    }

    public void bringToForeground(Context context) {
        // This uses the launcher's MAIN action and LAUNCHER category. FLAG_ACTIVITY_NEW_TASK is
        // required when the context is not an activity, for example a service.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
