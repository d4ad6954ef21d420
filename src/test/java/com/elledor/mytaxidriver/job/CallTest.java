/*
 * Drives the call screen the way the driver reaches it. With the accepted job loaded, the
 * Automodus tab leads to the metro screen, and its "Anrufen" tile opens the call list. For each
 * listed contact, the test taps that row's tile and checks the tel: URI of the call intent it
 * starts.
 */
package com.elledor.mytaxidriver.job;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoCall.AutoCallActivity;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusActivity;

import org.junit.Test;

/** AutoCallActivity [22] -> CALLFRIEND -> MainPresenter starts the call. */
public class CallTest extends JobAppTest {

    @Test
    public void driverCallsTheLastCustomerTheDispatcherAndAColleague() {
        startWithAcceptedJob();
        touchTab("Automodus");
        waitFor("the metro screen", () -> screen() instanceof AutomodusActivity);
        tapTile("Anrufen");
        waitFor("the call list", () -> screen() instanceof AutoCallActivity && screen().findViewById(R.id.lvAutoVoice) != null);
        // Pairs are flattened: even indexes hold the visible name and odd indexes the expected
        // call URI, so the loop steps by 2 over three contacts.
        String[] expected = {"Schulz", "tel:+49 40 5550202", "Zentrale", "tel:+49 40 2211220", "Ben Oltmann", "tel:+49 170 2222222"};
        for (int i = 0; i < expected.length; i += 2) {
            TextView name = text(screen().getWindow().getDecorView(), expected[i]);
            ((View) name.getParent()).findViewById(R.id.imgKachel1).performClick();
            // started drains every queued started activity and keeps the last one whose action is
            // ACTION_CALL, so earlier intents cannot satisfy a later row's check.
            assertEquals(expected[i + 1], started(Intent.ACTION_CALL).getDataString());
        }
    }
}
