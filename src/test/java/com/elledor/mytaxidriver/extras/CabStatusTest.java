package com.elledor.mytaxidriver.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.elledor.mytaxidriver.activities.dialogs.DeadmanActivity;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.GotoBreak.GotoBreakActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Busy / free / break from the tab bars, the break countdown, alarm and standby, as the server sees them. */
public class CabStatusTest extends ExtrasAppTest {

    @Test
    public void busyFreeBreakAlarmStandby() {
        startOnMap("anna", "taxi1234");
        runTaxiService();
        // free -> busy: the next poll tells the server
        touchTab("Frei");
        waitFor("busy", () -> "busy".equals(vars().getCabStatus()));
        assertEquals("Sie sind jetzt besetzt.", ShadowToast.getTextOfLatestToast());
        deliverServiceIntents();
        waitFor("the busy poll", () -> "busy".equals(server.driver("anna").get("status").getAsString()));
        text(main.getWindow().getDecorView(), "Besetzt");
        // busy -> free
        touchTab("Besetzt");
        waitFor("idle", () -> "idle".equals(vars().getCabStatus()));
        deliverServiceIntents();
        waitFor("the free poll", () -> "idle".equals(server.driver("anna").get("status").getAsString()));
        // break: the countdown screen, cancelled, then again and started at once
        touchTab("Pause");
        started(GotoBreakActivity.class).findViewById(R.id.btnGotoBreakCancel).performClick();
        idle();
        assertEquals("idle", vars().getCabStatus());
        touchTab("Pause");
        GotoBreakActivity countdown = started(GotoBreakActivity.class);
        countdown.findViewById(R.id.btnGotoBreakNow).performClick();
        idle();
        assertTrue(countdown.isFinishing());
        assertEquals("break", vars().getCabStatus());
        deliverServiceIntents();
        waitFor("the break poll", () -> "break".equals(server.driver("anna").get("status").getAsString()));
        // the break switch again: back to work
        touchTab("Pause");
        waitFor("idle after the break", () -> "idle".equals(vars().getCabStatus()));
        deliverServiceIntents();
        waitFor("the poll after the break", () -> "idle".equals(server.driver("anna").get("status").getAsString()));
        // standby: the cloud on the map sends the position now
        screen().findViewById(R.id.uploadcloud_img).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.relGpsUpdate).getVisibility());
        main.findViewById(R.id.btnGpsUpdateNow).performClick();
        waitFor("standby", () -> server.last("standby") != null);
        assertEquals("53.5527", server.last("standby").field("latitude"));
        assertTrue(server.driver("anna").get("standby").getAsBoolean());
        // alarm from the auto screen's tile, ended from the dialog that confirms it
        touchTab("Automodus");
        tapTile("Alarm");
        waitFor("the alarm", () -> server.last("driver/alarm") != null);
        assertEquals("active", server.driver("anna").get("alarm").getAsString());
        waitFor("the alarm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Der Alarm wurde an die Zentrale gesendet.", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the alarm ended", () -> "inactive".equals(server.driver("anna").get("alarm").getAsString()));
        waitFor("its toast", () -> "Der Alarm wurde beendet.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deadmanCheck() {
        // the fleet sets the dead man's check: every 60 s when idle, 10 s to answer; Jens drives C1 since a former start
        server.state().getAsJsonObject("provider").getAsJsonObject("config").getAsJsonObject("functions").getAsJsonObject("interval")
                .addProperty("deadinterval", "60");
        server.state().getAsJsonObject("provider").getAsJsonObject("config").getAsJsonObject("functions").getAsJsonObject("interval")
                .addProperty("deadwait", "10");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("activeDriver", "501").putString("activeCar", "C1").commit();
        startOnMap("flotte", "flotte99");
        runTaxiService();
        advance(Duration.ofSeconds(61));
        DeadmanActivity check = started(DeadmanActivity.class);
        assertTrue(check.findViewById(R.id.txtDeadmanCountdown).isShown());
        // the driver answers: the check comes again after the interval
        check.findViewById(R.id.btnDeadmanConfirm).performClick();
        idle();
        assertTrue(check.isFinishing());
        assertEquals("idle", vars().getCabStatus());
        advance(Duration.ofSeconds(61));
        check = started(DeadmanActivity.class);
        // no answer: break, and the map is shown
        switchTo(19);
        advance(Duration.ofSeconds(11));
        assertTrue(check.isFinishing());
        assertEquals("break", vars().getCabStatus());
        advance(Duration.ofSeconds(3));
        assertEquals(3, DependencyRegistry.getInstance().router().getCurrentScreen());
        deliverServiceIntents();
        waitFor("the break poll", () -> "break".equals(server.driver("flotte").get("status").getAsString()));
        // the map's break switch ends the break
        touchTab("Pause");
        waitFor("idle after the break", () -> "idle".equals(vars().getCabStatus()));
        // the dimmed screen [52] (nothing in the app opens it): its button wakes the driver into the auto mode
        switchTo(52);
        screen().findViewById(R.id.btnUndim).performClick();
        idle();
        assertEquals(19, DependencyRegistry.getInstance().router().getCurrentScreen());
        assertTrue(vars().getAutoModeFlag());
    }

    @Test
    public void forcedBreak() {
        startOnMap("anna", "taxi1234");
        runTaxiService();
        // the dispatcher orders a break: Vars' flag "forcedbreak" (nothing in the app sets it yet: see the report)
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putBoolean("forcedbreak", true).commit();
        service.withIntent(new Intent(TaxiService.ISSUEPOSITION1_ACTION)).startCommand(0, 50);
        waitFor("the forced break", () -> "break".equals(vars().getCabStatus()));
        deliverServiceIntents();
        waitFor("the break poll", () -> "break".equals(server.driver("anna").get("status").getAsString()));
        // the driver can't leave it: the auto screen's break tile explains
        touchTab("Automodus");
        tapTile("Pause");
        assertEquals(app.getString(R.string.Message_ForcedBreak), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("break", vars().getCabStatus());
        // the dispatcher ends it: the cab is free again
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putBoolean("forcedbreak", false).commit();
        service.withIntent(new Intent(TaxiService.ISSUEPOSITION1_ACTION)).startCommand(0, 51);
        waitFor("the end of the forced break", () -> "idle".equals(vars().getCabStatus()));
        deliverServiceIntents();
        waitFor("the free poll", () -> "idle".equals(server.driver("anna").get("status").getAsString()));
    }

    static Vars vars() {
        return DependencyRegistry.getInstance().vars();
    }
}
