package com.elledor.mytaxidriver.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoPreorder.AutoPreorderActivity;
import com.elledor.mytaxidriver.activities.metro.AutoSector.AutoSectorsActivity;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sectors with drivers and the own rank from polling, the destination sector, complaints, preorders. */
public class SectorsTest extends RoutesJobs {

    @Test
    public void sectorsRankDestinationComplaintAndPreorders() {
        autoMode();
        // Started before the sectors screen, so its polls bring the drivers and the own rank from
        // this position.
        ServiceController<TaxiService> service = startTaxiService(53.5527, 10.0066);
        tile(R.string.Button_Rank);
        AutoSectorsActivity sectors = (AutoSectorsActivity) screen();
        ListView list = sectors.findViewById(R.id.sectorsList);
        // anna waits behind the fleet car at the main station; ben is at Altona
        waitFor("the rank", () -> texts(cell(list, 0)).startsWith("Hauptbahnhof (Platz 2)\n2\n"));
        assertTrue(texts(cell(list, 1)).startsWith("Altona\n1\n"));

        // the destination sector: chosen in the dialog, shown, and reported by the next poll
        click(sectors.findViewById(R.id.btnTargetSector));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Aktueller Sektor: Altona", ((TextView) sectors.findViewById(R.id.tvTargetSector)).getText().toString());
        waitFor("a poll with the destination", () -> server.requests().stream()
                .anyMatch(r -> r.path.startsWith("polling/1") && "2".equals(r.field("destsector"))));

        // a complaint: blank text sends nothing, a text goes to `complain`
        click(sectors.findViewById(R.id.btnComplain));
        ((EditText) main.findViewById(R.id.etStaticInput)).setText("   ");
        // The blank text is sent first. The count below proves it never reached the server.
        click(main.findViewById(R.id.btnStaticOk));
        click(sectors.findViewById(R.id.btnComplain));
        ((EditText) main.findViewById(R.id.etStaticInput)).setText("Fahrgast hat nicht bezahlt");
        click(main.findViewById(R.id.btnStaticOk));
        assertEquals("Fahrgast hat nicht bezahlt", request("complain").field("userdata"));
        waitFor("the confirmation", () -> "Beschwerde gesendet".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one complaint, the one with text.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("complain")).count());
        stopTaxiService(service);

        // preorders per sector in the next 6 hours (J1001 at the main station, J1004 at the airport), then in the next 3
        click(sectors.findViewById(R.id.btnAutoSectorsExit));
        tile(R.string.button_preorders);
        AutoPreorderActivity preorders = (AutoPreorderActivity) screen();
        // The next 6 hours as minutes: 6 × 60 = 360.
        assertEquals("360", request("driver/sectors").field("minutes"));
        GridView grid = preorders.findViewById(R.id.lvAutoVoice);
        // Sector headers sit at cells 0 and 3, each followed by its sector's preorders.
        waitFor("the preorders", () -> grid.getAdapter().getCount() == 5);
        assertEquals("Hauptbahnhof\n", texts(cell(grid, 0)));
        assertEquals("Flughafen\n", texts(cell(grid, 3)));
        assertTrue(texts(cell(grid, 4)), texts(cell(grid, 4)).endsWith("\nFlughafenstraße 1, Hamburg (4 Pers.)\n"));
        click(preorders.findViewById(R.id.imgKachel2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choice 0 is the 3-hour window, 3 × 60 = 180 minutes.
        waitFor("the 3 hours request", () -> "180".equals(server.last("driver/sectors").field("minutes")));
    }
}
