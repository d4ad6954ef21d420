/*
 * Drives the app's RequestManager after a real login and checks the exact path of each request the
 * dispatch server records, plus a field or query value where relevant. Job actions put the job
 * token in the path. Polling appends the provider and driver ids plus an Adler-32 checksum of the
 * last reply. Messages to a specific driver append that driver's id. Route and line requests
 * append either the given id or a stop id noted in Vars beforehand.
 */
package com.elledor.mytaxidriver.core;

import static org.junit.Assert.assertEquals;

import com.elledor.mytaxidriver.AppTest;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.networkLayer.RequestManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverRequest;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;

import dispatchserver.Received;

/** RequestManagerImpl.doRequestHiddenServerCall: the paths the dispatch server receives. */
public class RequestPathsTest extends AppTest {

    @Test
    public void jobPathsCarryTheToken() {
        RequestManager rest = startAsAnna();
        // The remark goes to job/J1002 itself, with action "comment" in its fields and no
        // sub-path.
        rest.doIssueRemark(job("J1002"), "Bitte bei Schulz klingeln");
        assertEquals("comment", request("job/J1002").field("action"));
        rest.doIssueJobPriceUpdate(job("J1002"), 23.5f);
        assertEquals("setprice", request("job/J1002/setprice").field("action"));
        // The float 23.5f must end up stored on the server as "23.50", with two decimals.
        waitFor("the new price", () -> "23.50".equals(server.job("J1002").get("price").getAsString()));
        rest.doIssueEmc(job("J1002"));
        // Only the path is checked here: request() waits until it has been seen.
        request("job/J1002/emc");
        rest.doIssueMobilePaymentPolling("pi_1002");
        assertEquals("pi_1002", request("stripe/mobilepaymentstatus").field("token"));
    }

    @Test
    public void pollingCarriesProviderDriverAndTheChecksumOfTheLastReply() {
        RequestManager rest = startAsAnna();
        String lastReply = "<response><status>ok</status><ownsector>1</ownsector></response>";
        // Passing a position reply to the response handler makes it the last reply whose checksum
        // the next poll sends.
        rest.doHandleResponse_Position(lastReply, true);

        // The poll is built by hand as a ServerCall holding a Getjobs request for polling/2 and a
        // handler that does nothing.
        ServerCall poll = new ServerCall();
        poll.responseData = new TaxiDriverResponse();
        poll.responseData.requesttype = 34;
        TaxiDriverRequest.Getjobs getjobs = new TaxiDriverRequest.Getjobs();
        getjobs.url = "polling/2";
        getjobs.username = "anna";
        getjobs.password = "taxi1234";
        poll.requestData = getjobs;
        poll.responseHandler = call -> { };
        rest.doRequestHiddenServerCall(poll);

        // The expected checksum is the Adler-32 of the reply's UTF-8 bytes, written in decimal
        // through String.valueOf of the long value; the path gains provider 270 and driver 17 from
        // the login.
        Adler32 adler = new Adler32();
        adler.update(lastReply.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.valueOf(adler.getValue()), request("polling/2/270/17").query.get("checksum"));
    }

    @Test
    public void messageAndRouteNumberPaths() {
        RequestManager rest = startAsAnna();
        // Driver id "-1" sends to driver/message with no suffix, while any other id is appended to
        // the path.
        rest.sendMessageToSelectedFriend(chat("-1", "An die Zentrale"));
        assertEquals("An die Zentrale", request("driver/message").field("userdata"));
        rest.sendMessageToSelectedFriend(chat("18", "Hallo Ben"));
        assertEquals("Hallo Ben", request("driver/message/18").field("userdata"));

        Vars vars = DependencyRegistry.getInstance().vars();
        rest.requestFetchRouteWithId("AJ700");
        request("ast/AJ700");
        rest.requestASTAccept("AJ800");
        request("ast/accept/AJ800");
        rest.requestTaxameter("AJ800", "12.50");
        assertEquals("12.50", request("ast/taxameter/AJ800").field("userdata"));
        // RouterImpl.doStartAutoCalcActivity notes the stop whose earning follows
        vars.setTmpAstRouteStopJobId("AS701");
        // The earning path uses the noted stop id AS701, not the route id passed in.
        rest.requestSendEarnings("AJ700", "8.00");
        request("ast/earning/AS701");
        rest.requestBusStop("AS701");
        request("ast/passed/AS701");

        rest.requestLineRouteWithId("LJ300");
        request("lines/LJ300");
        rest.requestScheduledTransit("LJ300");
        request("lines/accept/LJ300");
        rest.requestTransitBegin("LJ300");
        request("lines/starting/LJ300");
        // AutoBUSStopActivity.withoutCapture notes the line stop
        vars.setTmpLineStopJobId("LS301");
        // Likewise the passed path takes the noted line stop LS301, not the H1 argument.
        rest.requestLineHaltestelle("H1");
        request("lines/passed/LS301");
    }

    private RequestManager startAsAnna() {
        storeLogin("anna", "taxi1234");
        startApp();
        waitFor("the map screen", () -> screen() instanceof MapActivity);
        return DependencyRegistry.getInstance().rest();
    }

    /** waits for the request with exactly this path */
    private Received request(String path) {
        waitFor(path, () -> server.requests().stream().anyMatch(r -> r.path.equals(path)));
        // When the path was requested more than once, the reduce keeps the last match, so field
        // checks see the newest request.
        return server.requests().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).get();
    }

    private static TaxiDriverResponse.Job job(String token) {
        TaxiDriverResponse.Job job = new TaxiDriverResponse.Job();
        job.token = token;
        return job;
    }

    /**
     * Builds a chat message with only the recipient id and the text set.
     */
    private static ChatStore.Chatmessage chat(String driverId, String text) {
        ChatStore.Chatmessage m = new ChatStore.Chatmessage();
        m.driverid = driverId;
        m.text = text;
        return m;
    }
}
