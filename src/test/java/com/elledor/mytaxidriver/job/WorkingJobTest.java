package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import org.junit.Test;

/** J10: working a job stop by stop on AutoMultistopActivity [44]. */
public class WorkingJobTest extends JobAppTest {

    @Test
    public void driverWorksTheAcceptedJobThroughItsStopsToTheFixedPrice() {
        startWithAcceptedJob();
        AutoMultistopActivity detail = openJob();
        assertEquals("Hafenstraße 126", text(detail.getWindow().getDecorView(), "Hafenstraße 126").getText().toString());

        tapStatus("Start");
        assertEquals("S1", waitForAction("J1002", "approach").field("userdata"));
        waitFor("approach shown", () -> "3".equals(job("J1002").jobdone));

        tapStatus("Bin da");
        assertEquals("S1", waitForAction("J1002", "arrived").field("stoptoken"));
        waitFor("arrived shown", () -> "4".equals(job("J1002").jobdone));

        tapStatus("Fahrtbeginn");
        assertEquals("5", waitForAction("J1002", "starting").field("stopstatus"));
        waitFor("started", () -> "5".equals(job("J1002").jobdone));
        assertEquals("busy", DependencyRegistry.getInstance().vars().getCabStatus());

        tapStatus("Fahrtende");
        waitForDialog("24");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("24.0", waitForAction("J1002", "finished").field("userdata"));
        waitFor("back on the metro screen", () -> screen() instanceof AutomodusActivity);

        assertEquals("finished", server.job("J1002").get("status").getAsString());
        assertEquals("5", server.job("J1002").getAsJsonArray("stops").get(0).getAsJsonObject().get("jobdone").getAsString());
        assertEquals("1", job("J1002").jobdone);
        assertEquals("idle", DependencyRegistry.getInstance().vars().getCabStatus());
    }
}
