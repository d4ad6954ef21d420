/*
 * Posts hand-built XML requests to the test dispatch server over plain HttpURLConnection, feeds
 * each reply body to TaxiDriverResponse.parseXML, and checks the parsed fields. One test covers a
 * polling reply carrying offers, a push and sector data. The other covers an accepted job with its
 * destination and extra stops, the same job answered as cancelled, a wrong-password error and a
 * page that isn't XML.
 */
package com.elledor.mytaxidriver.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** TaxiDriverResponse.parseXML on the stand-in's replies (the app's polling, job and error answers). */
public class ResponseParsingTest extends AppTest {

    @Test
    public void pollingReplyWithOffersPushesAndSectors() throws Exception {
        // Queues a push offer of J1001 for driver 17 and marks J1002 arrived; the poll reply then
        // carries that push, and J1002 appears among the user positions checked below.
        String pid = server.offer("J1001", "17").get("pid").getAsString();
        server.job("J1002").addProperty("status", "arrived");
        TaxiDriverResponse r = reply("polling/2/270/17", "anna", "taxi1234", "<latitude>53.5529</latitude><longitude>10.0061</longitude>");

        assertEquals("ok", r.status);
        assertFalse(r.isCancelled());
        // Offers are sorted by Job's natural order before indexing, so J1001 precedes J1004
        // whatever order the reply lists them in.
        List<TaxiDriverResponse.Job> offers = new ArrayList<>(r.m_JobOffers);
        Collections.sort(offers);
        assertEquals("J1001", offers.get(0).token);
        assertEquals("Mönckebergstraße 7", offers.get(0).street);
        assertEquals("Meier", offers.get(0).customer.name);
        assertEquals("J1004", offers.get(1).token);
        assertEquals(2, offers.size());

        assertEquals(1, r.m_Pushes.size());
        assertEquals(pid, r.m_Pushes.get(0).pid);
        // The push's jsonstring holds the job under "job", with its token under the short key "t".
        assertEquals("J1001", new JSONObject(r.m_Pushes.get(0).jsonstring).getJSONObject("job").getString("t"));

        assertEquals(3, r.sectorData.size());
        assertEquals("1", r.ownsector);
        // J1002 has a user position at latitude 53.5449, while J1001 has none.
        assertEquals(53.5449, r.userPositions.get("J1002").latitude, 1e-9);
        assertFalse(r.userPositions.containsKey("J1001"));
        // A reply without forced jobs leaves arrForcedJobs null rather than an empty list.
        assertNull(r.arrForcedJobs);
    }

    @Test
    public void acceptedJobWithStopsThenCancelledAndErrors() throws Exception {
        // The accept reply brings the job, its destination and two additional stops, S1 then S2,
        // each carrying its parent job's token.
        TaxiDriverResponse accepted = reply("job/J1002", "anna", "taxi1234", "<action>accept</action>");
        assertEquals("ok", accepted.status);
        assertEquals("J1002", accepted.acceptedJob.token);
        assertEquals("accepted", accepted.m_JobResponse.status);
        assertEquals("Reeperbahn 1", accepted.acceptedJobDestination.destStreet);
        assertEquals(2, accepted.acceptedJobAdditionalStops.size());
        TaxiDriverResponse.StopData first = accepted.acceptedJobAdditionalStops.get(0);
        assertEquals("S1", first.stoptoken);
        assertEquals("J1002", first.token);
        assertEquals("0", first.jobdone);
        assertEquals("Lange", first.customer.name);
        assertEquals("S2", accepted.acceptedJobAdditionalStops.get(1).stoptoken);

        // the dispatcher withdraws the job: the next action on it is answered "cancelled"
        server.cancel("J1002");
        TaxiDriverResponse cancelled = reply("job/J1002", "anna", "taxi1234", "<action>approach</action>");
        assertTrue(cancelled.isCancelled());

        // A wrong password gives status "error" with the server's message, and the offers stay
        // null.
        TaxiDriverResponse wrongPassword = reply("polling/1/270/17", "anna", "taxi", "");
        assertEquals("error", wrongPassword.status);
        assertEquals("Das Passwort ist falsch", wrongPassword.message);
        assertNull(wrongPassword.m_JobOffers);
        assertFalse(wrongPassword.isCancelled());

        // a proxy's page instead of the server's XML
        TaxiDriverResponse notXml = new TaxiDriverResponse();
        // A body that isn't the server's XML still parses to status "error" instead of throwing.
        notXml.parseXML("<html><body>502 Bad Gateway</body>");
        assertEquals("error", notXml.status);
    }

    /**
     * Wraps the credentials and extra fields in a request element and posts it as UTF-8.
     * getInputStream then reads the whole body as a string; a status of 400 or above makes it
     * throw, which fails the test at that point.
     */
    private TaxiDriverResponse reply(String path, String username, String password, String fields) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<request><username>" + username + "</username><password>" + password + "</password>" + fields + "</request>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            TaxiDriverResponse r = new TaxiDriverResponse();
            r.parseXML(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return r;
        }
    }
}
