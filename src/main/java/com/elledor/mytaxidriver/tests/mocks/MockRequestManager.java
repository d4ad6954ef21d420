/*
 * Implements RequestManager without any network traffic and records a few calls in fields that
 * tests read back through getters. The route and line request methods store their id or a mode
 * number. doIssueActivate and doIssueConfirmShift set boolean flags, sendMessageToSelectedFriend
 * keeps the last chat text, and doIssueJobEmpty and doIssueFinishedMultistop keep the job and
 * price they are given. Every other method does nothing, and the value-returning ones give false
 * or null, so success checks and error-date lookups report failure or absence. No method here
 * resets the recorded fields; the public ones can be reassigned directly by a test.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;
import android.app.AlertDialog;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.networkLayer.RequestManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MockRequestManager implements RequestManager {

    /**
     * Holds the id from the last requestFetchRouteWithId call. It is null until the first call,
     * and each later call overwrites it.
     */
    public String requestFetchRouteTest;
    public String requestLineRouteTest;
    /**
     * Records which bulk request ran last: requestAllRoutesForDriver sets 0 and
     * requestAllLinesForDriver sets 1. The field also starts at 0, so a value of 0 by itself does
     * not show that the routes request was made.
     */
    int astModeTest;

    @Override
    public boolean isSuccessful(ServerCall request) {
        // Returning false makes any caller treat every ServerCall as unsuccessful.
        return false;
    }

    @Override
    public boolean doTestTransportErrorAndShowErrorDialog(ServerCall request) {
        return false;
    }

    @Override
    public void requestAllRoutesForDriver() {
        astModeTest = 0;
    }

    @Override
    public void requestAllLinesForDriver() {
        astModeTest = 1;
    }

    @Override
    public void requestFetchRouteWithId(String id) {
        // The id is stored as given, null included, with no validation.
        requestFetchRouteTest = id;
    }

    @Override
    public void requestLineRouteWithId(String id) {
        // Kept apart from requestFetchRouteTest, so a test can tell a line route request from a
        // fetch route request that used the same id.
        requestLineRouteTest = id;
    }

    @Override
    public void requestGasStation(String data1, String data2, String km) {

    }

    @Override
    public void requestTaxameter(String jobid, String sum) {
    }

    @Override
    public void requestLineTaxameter(String jobid, String sum) {
    }

    @Override
    public void requestJobsForSectors(int i, String suggest) {

    }

    @Override
    public void requestSendEarnings(String drivername, String sum) {

    }

    @Override
    public void requestSendLinestopEarnings(String id, String sum) {

    }


    /**
     * doIssueActivate sets this whatever its arguments are, null username or code included, and
     * nothing in this class clears it.
     */
    public boolean calledActivate = false;

    @Override
    public void doIssueActivate(String username, String code) {
        calledActivate = true;
    }

    @Override
    public void doIssueConfirmShift(final String protocoltoken, final String json) {
        // The token is checked first, so a null token short-circuits before json is read. With a
        // non-null token, a null json throws NullPointerException and an empty json leaves the
        // flag false. Example: ("t", "{}") sets the flag, while (null, "{}") and ("t", "") do not.
        if (protocoltoken != null && !json.equals("")) {
            bDoIssueConfirmShift = true;
        }
    }

    @Override
    public void doIssueActivateFromServer(String gateway, String username, String code, String gcmid) {

    }

    @Override
    public void doIssueAlljobs(Activity activity) {

    }

    @Override
    public void doIssueApproach(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueEgk(Activity activity, String xml) {

    }

    @Override
    public void doIssueEmc(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueIAmThere(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueLostPassword(String username) {

    }

    @Override
    public void doIssuePassengerShiftEnd(String jobid, ServerCall.ServerResponseHandler responseHandler) {

    }

    @Override
    public void doIssueCarLogin(String chipdata) {

    }

    @Override
    public void doIssueEnterPin(String pincode, String chipdata, boolean correct) {

    }

    @Override
    public void doIssueEnterPinFirst(String pincode, boolean correct) {

    }

    @Override
    public void doIssueEnterPinForPassenger(String pincode, String chipdata, boolean correct) {

    }

    @Override
    public void doIssueEnterSecondPinFirst(String pincode, boolean correct) {

    }

    @Override
    public void doIssueFriendsRequest() {

    }

    @Override
    public void doIssueRouteRequest(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueConfigRequest() {

    }

    @Override
    public void doIssueSettings(Store.UserData u, String licenseplate, String gcmid) {

    }

    @Override
    public void doIssueIgnore(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueJobEmpty(TaxiDriverResponse.Job job) {
        // Stores the job so that getDisplayedJob returns it. doIssueFinishedMultistop writes the
        // same field, so the value comes from whichever of the two ran last.
        displayedJob = job;
    }

    @Override
    public void doIssueConfirmReassign(TaxiDriverResponse.Job job, String response) {

    }

    @Override
    public void doIssueAcceptBeforeNav(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueAccept(TaxiDriverResponse.Job job, int prestep, int duration) {

    }

    @Override
    public void doIssueReject(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueRejectWithoutAnswer(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueReaccept(TaxiDriverResponse.Job job, String status) {

    }

    @Override
    public void doIssueShiftPreview(String params, ServerCall.ServerResponseHandler serverResponseHandler) {

    }

    @Override
    public void doIssueShiftEnd(String params, ServerCall.ServerResponseHandler serverResponseHandler) {

    }

    @Override
    public void doShiftTask() {

    }

    @Override
    public void doIssueHaleCommunication(String secretString, String tripid, String jobToken, String oldtripid, String oldjobToken) {

    }

    @Override
    public void doIssueMobilePayment(String tripid, String price, String secretString, String paymentkey, String paymentToken) {

    }

    @Override
    public void doIssueMobilePaymentCancel(String paymentkey) {

    }

    @Override
    public void doIssueMobilePaymentEmail(String tripid, String email) {

    }

    @Override
    public void doIssueMobilePaymentPolling(String tripid) {

    }

    @Override
    public void doIssueReport(String line) {

    }

    @Override
    public void doIssueRetour(TaxiDriverResponse.Job job) {

    }

    @Override
    public void doIssueStandby(boolean sozial) {

    }

    @Override
    public void doIssueRemark(TaxiDriverResponse.Job job, String driverid) {

    }

    @Override
    public void doIssueRejectShift(String username, String protocoltoken) {

    }

    @Override
    public void doIssueMileage(String str, String username, String password) {

    }

    @Override
    public void doIssueMileagePlus(String value, String action, String value2, String action2, String loginMessage) {

    }

    @Override
    public void doIssueOfflineAccept(ArrayList<TaxiDriverResponse.Job> inactivejobs) {

    }

    @Override
    public void doIssueReloadDriversAndSectors(Activity activity) {

    }

    @Override
    public void showNoConnectionToast() {

    }

    @Override
    public boolean isPeriodicServerCall(ServerCall serverCall) {
        return false;
    }

    @Override
    public void showSendStatusToast() {

    }

    @Override
    public Date getNetworkErrorDate() {
        // No error date is kept, and setNetworkErrorDate discards its argument, so this result
        // stays null.
        return null;
    }

    @Override
    public void setNetworkErrorDate(Date networkErrorDate) {

    }

    @Override
    public void processServerResponse(String resultData) {

    }

    @Override
    public void doHandleResponse_Position(String resultData, boolean justPut) {

    }

    @Override
    public void doHandleResponse_FetchRouteForDriver(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_LineTaxameter(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_AllLinesForDriver(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponseFetchLineForDriver(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_AllRoutesForDriver(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_Route(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_Taxameter(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_FinishLineStop(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_sendEarnings(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_sendLineEarnings(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_Complain(ServerCall serverRequest) {

    }

    /**
     * Starts false, and in this class only doIssueConfirmShift sets it to true;
     * getBDoIssueConfirmShift exposes it.
     */
    boolean bDoIssueConfirmShift = false;

    public boolean getBDoIssueConfirmShift() {
        return bDoIssueConfirmShift;
    }

    @Override
    public void gotoStartActivity() {
    }

    @Override
    public void gotoMapOrAutoModus() {
    }

    @Override
    public void newBusyDialog(final AlertDialog.Builder builder) {
    }

    @Override
    public void deleteBusyDialog() {
    }

    @Override
    public void doRequestHiddenServerCall(final ServerCall request) {
    }

    @Override
    public void checkForcedBreak() {
    }

    @Override
    public void setFlagForceBreak_Old(boolean on) {
    }

    @Override
    public void setBRegistrationLock(boolean on) {
    }

    @Override
    public void doHandleResponse_SendAlarm(ServerCall request) {
    }

    @Override
    public void doHandleResponse_StopAlarm(ServerCall request) {
    }

    @Override
    public void sendAlarm() {
    }

    @Override
    public void stopAlarm() {
    }

    @Override
    public void requestASTAccept(String id2) {

    }

    @Override
    public void doHandleResponse_ASTAccept(ServerCall request) {

    }

    @Override
    public void requestLineHaltestelle(String id2) {

    }

    @Override
    public void doHandleResponse_HaltestelleBeenden(ServerCall request) {

    }

    @Override
    public void requestScheduledTransit(String id) {

    }

    @Override
    public void requestTransitBegin(String id) {

    }

    @Override
    public void doHandleResponse_TransitBegin(ServerCall request) {

    }

    @Override
    public void requestBusStop(String id) {

    }

    @Override
    public void doHandleResponse_TransitAccept(ServerCall serverRequest) {

    }

    @Override
    public void doHandleResponse_JobsForSectors(ServerCall serverRequest) {

    }

    @Override
    public void doIssueMottoAndFoto(final String driverid, final String drivername) {

    }

    @Override
    public void doIssueStarting(final TaxiDriverResponse.Job aktJob, boolean withVoucher) {

    }

    @Override
    public void doIssueStartingMultistop(final TaxiDriverResponse.Job aktJob, boolean withVoucher, int stopno, String currentstoptoken) {
    }

    @Override
    public void doIssueJobUpdate(Activity activity, TaxiDriverResponse.Job aktJob, int disposition) {

    }

    @Override
    public void doIssueFinished(final TaxiDriverResponse.Job aktJob, float d) {
    }

    @Override
    public void doIssueFinishedMultistop(final TaxiDriverResponse.Job aktJob, float d, List<TaxiDriverResponse.RouteStopUtilization> stoplist) {
        // Keeps the price and the job and ignores the stop list. Example: a call with d = 12.5f
        // makes getPrice return 12.5f and getDisplayedJob return aktJob.
        price = d;
        displayedJob = aktJob;
    }

    @Override
    public void doIssueIAmThereMultistop(TaxiDriverResponse.Job aktJob, int stopno, String currentstoptoken) {
    }

    @Override
    public void doIssueApproachMultistop(TaxiDriverResponse.Job aktJob, int stopno, String currentstoptoken) {

    }

    @Override
    public void storeColoredCircleData(TaxiDriverResponse.JobData2 farbkreis) {

    }

    @Override
    public void sendHttpRequest(ServerCall serverRequest) {

    }

    @Override
    public void setActivity(Activity a) {

    }

    @Override
    public void sendTripData(int serviceLevelId, String jobTrip_t, String durationInSeconds, Integer multiStopCount) {

    }

    @Override
    public void doIssueCustomerMessage(TaxiDriverResponse.Job dispJob, String message) {

    }

    @Override
    public void sendPushDecision(String uuidString, String decision, TaxiDriverResponse.Job aktJob, String driverPhone, ServerCall.ServerResponseHandler responseHandler) {

    }

    @Override
    public void doIssueRegistration(Store.UserData u, String licenseplate, String gcmid) {

    }

    @Override
    public void doIssueQR(String username, String password, String token) {

    }

    @Override
    public void doIssueClientMessage(Activity activity, TaxiDriverResponse.Job job, String message) {
    }

    /**
     * Holds the last text taken from sendMessageToSelectedFriend; a null message leaves the
     * previous text in place.
     */
    public String lastTextMessage = null;

    public String getLastTextMessage() {
        return lastTextMessage;
    }

    @Override
    public void sendMessageToSelectedFriend(ChatStore.Chatmessage calculateOwnChatmessage) {
        if (calculateOwnChatmessage != null) {
            // Only the message's text is kept, so a non-null message whose text is null resets
            // this field to null.
            lastTextMessage = calculateOwnChatmessage.text;
        }
    }

    /**
     * Shared by doIssueJobEmpty and doIssueFinishedMultistop, and null until either one is called.
     */
    TaxiDriverResponse.Job displayedJob = null;

    public TaxiDriverResponse.Job getDisplayedJob() {
        // Returns the job from the last doIssueJobEmpty or doIssueFinishedMultistop call, or null
        // if neither has run.
        return displayedJob;
    }

    @Override
    public void doIssueJobPriceUpdate(TaxiDriverResponse.Job job, float price) {

    }

    @Override
    public void doIssueComplain(String userInput) {

    }

    public float getPrice() {
        return price;
    }

    /**
     * Defaults to 0f, so getPrice reports 0 before any doIssueFinishedMultistop call;
     * doIssueJobPriceUpdate does not change it.
     */
    private float price;

    public int getAstModeTest() {
        // Example: requestAllLinesForDriver followed by requestAllRoutesForDriver leaves 0, and
        // the reverse order leaves 1.
        return astModeTest;
    }

    public String getRequestFetchRouteTest() {
        return requestFetchRouteTest;
    }

    public String getRequestLineRouteTest() {
        return requestLineRouteTest;
    }

}
