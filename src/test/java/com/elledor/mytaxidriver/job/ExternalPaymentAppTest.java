package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.GetDongle.GetDongleActivity;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J14c: the tab "Bezahlen" hands the payment to an installed card payment app (SumUp, iZettle) or to a reader shop. */
public class ExternalPaymentAppTest extends JobAppTest {

    @Test
    public void payTabStartsTheInstalledPaymentAppOrSaysItIsMissing() {
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        // The launcher activity must be registered before the click, or the first button cannot
        // start this package.
        install("com.kaching.merchant");

        payDialog().findViewById(R.id.btnSumUp).performClick();
        assertEquals("com.kaching.merchant", startedPackage());

        // iZettle isn't on the phone: the app says so; once installed it is started
        payDialog().findViewById(R.id.btnIZettle).performClick();
        press("Die iZettle-App ist nicht installiert", DialogInterface.BUTTON_POSITIVE);
        // Nothing outside the app is started while the app is missing. Reading the queue also
        // empties it, so the next assertion sees only the start made after the install.
        assertNull(startedPackage());
        install("com.izettle.android");
        payDialog().findViewById(R.id.btnIZettle).performClick();
        assertEquals("com.izettle.android", startedPackage());

        // the reader shop (only Alerts.openOrderDialog opens it, and nothing in the app calls that: opened here directly)
        DependencyRegistry.getInstance().alerts().openOrderDialog();
        press("Kartenlesegerät", DialogInterface.BUTTON_POSITIVE);
        Intent shop = shadowOf(app).getNextStartedActivity();
        // Other screens started earlier may still be queued ahead of the shop. They are passed
        // over until GetDongleActivity comes up.
        while (shop.getComponent() == null || !shop.getComponent().getClassName().equals(GetDongleActivity.class.getName())) {
            shop = shadowOf(app).getNextStartedActivity();
        }
        // Robolectric only records the start, so the shop screen is built by hand from the
        // recorded intent.
        GetDongleActivity dongle = Robolectric.buildActivity(GetDongleActivity.class, shop).setup().get();
        assertEquals("https://sumup.de/", shadowOf((WebView) dongle.findViewById(R.id.wvDongle)).getLastLoadedUrl());
    }

    /** the tab "Bezahlen" of the map screen (touched, as MFTabButtonElement listens to touches) */
    private Dialog payDialog() {
        ViewGroup tab = (ViewGroup) text(screen().getWindow().getDecorView(), "Bezahlen").getParent();
        for (View v : views(tab)) {
            if (v instanceof android.widget.Button) {
                // A DOWN followed by an UP at (1,1), inside the button, makes one tap. Either
                // event alone does not complete it.
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        // The looper must run before the tab's dialog exists and can be read as the latest.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(true, d.isShowing());
        return d;
    }

    /** the host installs an app with its launcher activity */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher is named after the package, e.g. "com.izettle.android" gives
        // "com.izettle.android.MainActivity".
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter is what lets the package manager find a launch intent for the
        // package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** the package of the next other app started (the app's own screens and the system's Bluetooth request passed over) */
    private String startedPackage() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component and the app's own screens are consumed and skipped.
            if (i.getComponent() != null && !i.getComponent().getPackageName().equals(app.getPackageName())) return i.getComponent().getPackageName();
        }
        // Null once the queue is empty, and the queue stays empty afterwards.
        return null;
    }
}
