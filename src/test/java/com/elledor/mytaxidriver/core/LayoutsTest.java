/*
 * Starts every activity the manifest declares and checks that each one completes onResume and
 * shows no unlabelled buttons or check boxes. After login and a job acceptance, the Router is
 * switched through each registered screen number. The tab's embedded activity is read from
 * MainActivity's LocalActivityManager, and any activity a screen launched is started separately.
 * Several dialogs are then opened, and the remaining activities are started on their own with
 * hand-built extras. A lifecycle callback records post-resume activities, and every failure,
 * together with every manifest activity never started, collects into one set asserted empty at the
 * end.
 */
package com.elledor.mytaxidriver.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.activities.ImageView;
import com.elledor.mytaxidriver.activities.dialogs.BatteryAlert;
import com.elledor.mytaxidriver.activities.dialogs.ChooseJob.ChooseJobActivity;
import com.elledor.mytaxidriver.activities.dialogs.ChooseQROption.ChooseQROptionActivity;
import com.elledor.mytaxidriver.activities.dialogs.ChooseWindow.ChooseWindowActivity;
import com.elledor.mytaxidriver.activities.dialogs.ClaimcodeActivity;
import com.elledor.mytaxidriver.activities.dialogs.DeadmanActivity;
import com.elledor.mytaxidriver.activities.dialogs.GetDongle.GetDongleActivity;
import com.elledor.mytaxidriver.activities.dialogs.GotoBreak.GotoBreakActivity;
import com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan.HealthDeviceScanActivity;
import com.elledor.mytaxidriver.activities.dialogs.PushAlert;
import com.elledor.mytaxidriver.activities.dialogs.PushJobAlert;
import com.elledor.mytaxidriver.activities.dialogs.ReaderActivity;
import com.elledor.mytaxidriver.activities.dialogs.Signature.SignatureActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.maptalk.showfriends.ShowFriendsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoAST.aststop.AutoASTStopActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops.ShowStopsActivity;
import com.elledor.mytaxidriver.activities.metro.AutoPaymentFlow.AutoCardPaymentActivity;
import com.elledor.mytaxidriver.activities.other.DeviceListActivity;
import com.elledor.mytaxidriver.activities.other.PaycardActivity;
import com.elledor.mytaxidriver.camera.CameraActivity;
import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Every activity of the manifest, started as the app starts it, inflates its layout (each id it looks up present and of
 * the type it casts to) and reaches onResume: the screens inside MainActivity's tabs through the Router, the stand-alone
 * dialogs with the extras their callers put. Every button and check box they show (and those of the dialogs the screens
 * open) has a label once the screen's code has run.
 */
public class LayoutsTest extends AppTest {

    /**
     * Cleared before each screen switch, so a tab counts only if it resumed after that switch.
     */
    private final List<Activity> resumed = Collections.synchronizedList(new ArrayList<>());
    /**
     * Sorted, so the final assertion message lists missing labels in a stable order.
     */
    private final Set<String> unlabelled = new TreeSet<>();

    @Test
    public void everyScreenAndDialogReachesOnResume() throws Exception {
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        // Registered only after the map screen is up, so activities resumed during login are not
        // recorded.
        app.registerActivityLifecycleCallbacks(new Resumed());
        Set<String> failed = new TreeSet<>();
        // MainActivity and the permission screen already ran during the start, so they are marked
        // started up front.
        Set<String> started = new HashSet<>(Set.of(main.getClass().getName(), "com.elledor.mytaxidriver.activities.CheckPermissionActivity"));

        Router router = DependencyRegistry.getInstance().router();
        // the job screen (44) shows the driver's job: anna accepts J1001, offered to her, and the app opens it
        DependencyRegistry.getInstance().rest().doIssueAccept(job("J1001"), 5, 1);
        waitFor("the accepted job", () -> router.getCurrentScreen() == 44 && screen().isResumed());
        TabHost tabs = main.getTabHost();
        // The tab specs and the Router's map from screen number to tab index are private, so they
        // are read by reflection; each screen number indexes the spec of its tab.
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(tabs, "mTabSpecs");
        Map<Integer, Integer> screens = ReflectionHelpers.getField(router, "arrScreenNumbers");
        // The TreeSet copy visits screen numbers in ascending order.
        for (int n : new TreeSet<>(screens.keySet())) {
            resumed.clear();
            // the webcontent screen shows the page its caller set, here the taxi menu's privacy page
            if (n == 47) DependencyRegistry.getInstance().jobs().setCurrentContextUrl(DependencyRegistry.getInstance().vars().getPrivacyUrl());
            router.switchTo(n);
            String tag = specs.get(screens.get(n)).getTag();
            // idle() lets the switch, the tab's activity and any launches settle before they are
            // inspected.
            idle();
            boolean alone = false;
            // Robolectric only queues the intents an activity starts, so each one is drained from
            // the shadow and started on its own.
            for (Intent next; (next = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) continue; // another app (Bluetooth settings)
                // When screen 10 launches an activity, that screen is judged by the launched
                // activity, and its own tab check below is skipped.
                alone |= n == 10;
                started.add(next.getComponent().getClassName());
                startAlone(next, failed);
            }
            if (alone) continue;
            // (the Router swallows a screen's exception: tabs.setCurrentTab(screens.get(n)) shows it)
            Activity shown = main.getLocalActivityManager().getActivity(tag);
            // A tab fails when its activity is missing or has not reached post-resume since the
            // list was cleared.
            if (shown == null || !resumed.contains(shown)) failed.add("screen " + n + " (" + tag + ")");
            else started.add(shown.getClass().getName());
            // Labels are still checked for a failed tab, as long as its activity exists.
            if (shown != null) unlabelled("screen " + n, shown.getWindow().getDecorView());
        }
        // the dialogs the screens open: the taxi menu, "Bezahlen", the sector sounds, the AST stop's menu
        main.showTaxiMenu();
        DependencyRegistry.getInstance().alerts().openPayDialog();
        DependencyRegistry.getInstance().alerts().openSectorSoundDialog();
        // Switches to the AST stop screen so that its route stop menu can be opened directly, with
        // a null stop.
        router.switchTo(28);
        idle();
        ((AutoASTStopActivity) screen()).showRouteStopActionDialog(null);
        // getShownDialogs can include dialogs already dismissed, hence the isShowing filter.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) unlabelled("dialog", d.getWindow().getDecorView());

        // Registers an offer of J1001 for driver 17 on the server; its payload, job and pid fill
        // the push dialogs' extras.
        JsonObject offer = server.offer("J1001", "17");
        // LinkedHashMap keeps the start order as written.
        Map<Class<? extends Activity>, Bundle> dialogs = new LinkedHashMap<>();
        dialogs.put(ImageView.class, new Bundle());
        dialogs.put(BatteryAlert.class, new Bundle());
        dialogs.put(ChooseJobActivity.class, extras("cardpayment", true));
        dialogs.put(ChooseQROptionActivity.class, extras("qrdata", "TAXI-QR-1002"));
        dialogs.put(ChooseWindowActivity.class, extras("ContentMode", 3));
        dialogs.put(ClaimcodeActivity.class, extras("ClaimedCode", "4711"));
        dialogs.put(DeadmanActivity.class, new Bundle());
        dialogs.put(GetDongleActivity.class, extras("contextweburl", server.baseUrl() + "help"));
        dialogs.put(GotoBreakActivity.class, new Bundle());
        dialogs.put(HealthDeviceScanActivity.class, new Bundle());
        dialogs.put(PushAlert.class, extras("message", offer.get("payload").getAsString(), "rawload", offer.toString()));
        dialogs.put(PushJobAlert.class, extras("job", offer.get("job").getAsString(), "pid", offer.get("pid").getAsString()));
        dialogs.put(ReaderActivity.class, extras("EXTRAS_DEVICE_NAME", "eGK-Leser", "EXTRAS_DEVICE_ADDRESS", "00:11:22:33:44:55"));
        dialogs.put(SignatureActivity.class, extras("token", "J1001", "name", "Meier"));
        dialogs.put(ShowFriendsActivity.class, new Bundle());
        dialogs.put(ShowStopsActivity.class, extras("token", "J1001",
                "oldstoplist", "[{\"token\":\"J1001\",\"stoptoken\":\"S1\"},{\"token\":\"J1001\",\"stoptoken\":\"S2\"}]",
                "newstoplist", "[{\"token\":\"J1001\",\"stoptoken\":\"S2\"}]"));
        dialogs.put(AutoCardPaymentActivity.class, extras("cardpay_jobtoken", "J1001", "cardpay_price", "38.50", "cardpay_tax", "7%",
                "cardpay_description", "Mönckebergstraße 7", "cardpayment", true, "taptopay_payment", false));
        dialogs.put(DeviceListActivity.class, new Bundle());
        dialogs.put(PaycardActivity.class, extras("token", "J1001"));
        dialogs.put(CameraActivity.class, new Bundle());
        // Each activity is marked started before the attempt. One that throws therefore appears in
        // failed once, with its exception, and not again as never started.
        for (Map.Entry<Class<? extends Activity>, Bundle> d : dialogs.entrySet()) {
            started.add(d.getKey().getName());
            startAlone(new Intent(main, d.getKey()).putExtras(d.getValue()), failed);
        }

        Set<String> notStarted = new TreeSet<>();
        // Every manifest activity that was neither shown in a tab, nor launched by a screen, nor
        // started directly counts as a failure.
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!started.contains(a.name)) notStarted.add(a.name);
        }
        failed.addAll(notStarted);
        // Comparing with an empty set makes the failure message list every offending name at once.
        assertEquals("activities that didn't reach onResume / weren't started", Set.of(), failed);
        assertEquals("shown buttons and check boxes without a label", Set.of(), unlabelled);
    }

    /** Notes the shown check boxes and pressable buttons without text; a tile's only button has the tile's text as its label. */
    private void unlabelled(String screen, View root) {
        for (View v : views(root)) {
            // Skips hidden views, views that are neither check boxes nor buttons with a click
            // listener, and views that already have text; CompoundButton extends Button, so the
            // cast to Button holds for both kinds.
            if (!v.isShown() || !(v instanceof CompoundButton || v instanceof Button && v.hasOnClickListeners()) || ((Button) v).length() > 0) continue;
            ViewGroup tile = (ViewGroup) v.getParent();
            List<View> inTile = IntStream.range(0, tile.getChildCount()).mapToObj(tile::getChildAt).collect(Collectors.toList());
            // The unlabelled button is itself a TextView with no text, so the visible text that
            // labels the tile must come from a sibling in the same parent.
            if (inTile.stream().filter(w -> w instanceof Button).count() == 1
                    && inTile.stream().anyMatch(w -> w.isShown() && w instanceof TextView && ((TextView) w).length() > 0)) continue;
            // Ids whose top byte is 0x7f are the app's own resources and are reported by entry
            // name. Others, such as a view without an id (-1, whose top byte is 0xff), are
            // reported by class name.
            unlabelled.add(screen + ": " + (v.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName()));
        }
    }

    /**
     * Only the token is needed for the accept call.
     */
    private static TaxiDriverResponse.Job job(String token) {
        TaxiDriverResponse.Job job = new TaxiDriverResponse.Job();
        job.token = token;
        return job;
    }

    /**
     * setup() drives create, start and resume. An activity is recorded as failed only if it has
     * not finished and never reached post-resume, so one that finishes itself during startup
     * passes.
     */
    private void startAlone(Intent intent, Set<String> failed) {
        String name = intent.getComponent().getShortClassName();
        try {
            Activity a = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            idle();
            if (!a.isFinishing() && !resumed.contains(a)) failed.add(name + " (not resumed)");
            unlabelled(name, a.getWindow().getDecorView());
        } catch (Throwable t) {
            t.printStackTrace();
            failed.add(name + ": " + t);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // Loads the component class by its full name so Robolectric can build it.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Takes alternating keys and values: Boolean and Integer values get typed entries, and every
     * other value is put as a String. Values must be one of those three types, and an odd argument
     * count fails at the last key.
     */
    private static Bundle extras(Object... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Boolean) b.putBoolean((String) keysAndValues[i], (Boolean) v);
            else if (v instanceof Integer) b.putInt((String) keysAndValues[i], (Integer) v);
            else b.putString((String) keysAndValues[i], (String) v);
        }
        return b;
    }

    /** activities whose onResume completed */
    private class Resumed implements Application.ActivityLifecycleCallbacks {
        /**
         * Post-resume fires only after onResume has returned, so an activity whose onResume throws
         * never lands in the list.
         */
        @Override public void onActivityPostResumed(Activity activity) { resumed.add(activity); }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
