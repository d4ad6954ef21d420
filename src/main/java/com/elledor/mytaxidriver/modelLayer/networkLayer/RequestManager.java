/*
 * Declares the contract for sending taxi-driver server requests and handling their results, as
 * integer request-type codes plus abstract methods that an implementation must supply. Issuing
 * methods take plain strings, jobs, flags or lists, while most response-handling and status
 * methods take a ServerCall, the object that carries the URL, post data, raw result, parsed
 * response and transport error of one exchange. Several methods also accept a
 * ServerCall.ServerResponseHandler, the single-method callback type that receives a finished
 * ServerCall. A network-error date can be read and written through a getter and setter pair.
 * setActivity hands an Activity to the implementation, while a few methods also take an Activity
 * directly.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.app.AlertDialog;

import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface RequestManager {

    /**
     * Interface fields are implicitly public, static and final, so each code is a compile-time int
     * constant that can be used as a switch case label, and the explicit final adds nothing. The
     * codes are unique but not contiguous, so they cannot serve as array indexes without leaving
     * empty slots.
     */
    final int ERequestTypeNewdriver = 0;
    final int ERequestTypeJobs = 1;
    final int ERequestTypeConfig = 2;
    final int ERequestTypeGetjobs = 3;
    final int ERequestTypeStandby = 4;
    /**
     * No constant uses 5; the value after 4 is 6.
     */
    final int ERequestTypeRoute = 6;
    /**
     * These two codes drop the E prefix that the rest share, so a search on that prefix alone will
     * miss them.
     */
    final int RequestType_Radar = 7;
    final int RequestTypePassword = 8;
    final int ERequestTypeAccept = 9;
    final int ERequestTypeMaptalkMessage = 10;
    final int ERequestTypeAllRoutesForDriver = 11;
    final int ERequestTypeSpecificRoute = 12;
    final int ERequestTypeSendEarnings = 13;
    final int ERequestTypeHaltestelle = 14;
    final int ERequestTypeTaxameter = 15;
    final int ERequestTypeASTAccept = 16;
    final int ERequestTypeJobUpdate = 17;
    final int ERequestTypeReject = 18;
    /**
     * No constant uses 19; the sequence jumps from 18 to 20.
     */
    final int ERequestTypeJobsForSectors = 20;
    final int ERequestTypeScheduledTransitAccept = 21;
    final int ERequestTypeAllLinesForDriver = 22;
    final int ERequestTypeSpecificLine = 23;
    final int ERequestTypeSendLineEarnings = 24;
    final int ERequestTypeLineTaxameter = 25;
    final int ERequestTypeLineHaltestelle = 26;
    final int ERequestTypeLineBegin = 27;
    final int ERequestTypeLineEnd = 28;
    final int ERequestTypeActivateFromServer = 29;
    final int ERequestTypeFirstContact = 30;
    final int ERequestTypeQR = 31;
    final int ERequestTypeComplain = 32;
    final int ERequestTypePinfirst = 33;
    final int ERequestTypeGetjobsPart2 = 34;
    final int ERequestTypeShiftEnd = 35;
    final int ERequestTypeShiftConfirm = 36;
    final int ERequestTypeShiftReject = 37;
    /**
     * 38 is unused, between the shift codes that end at 37 and this 39.
     */
    final int ERequestTypeOfflineAccept = 39;
    final int ERequestTypeWirecardpayment = 40;
    final int ERequestTypeAlarm = 41;
    /**
     * 42 is also unused; 41 is followed by 43.
     */
    final int ERequestTypeAlljobs = 43;
    final int ERequestTypeEnterPin = 44;
    final int ERequestTypeMobilePayment = 45;
    final int ERequestTypeMobilePaymentStatus = 46;
    final int ERequestTypeMobilePaymentCancel = 47;
    final int ERequestTypeJobEmpty = 48;
    final int ERequestTypeFriends = 49;
    final int ERequestTypeEmc = 50;
    final int ERequestTypeMobilePaymentEmail = 51;

    /**
     * Paired with setNetworkErrorDate further down, which takes the same Date type; this is the
     * only getter and setter pair declared in the interface.
     */
    Date getNetworkErrorDate();
    void checkForcedBreak();
    void setFlagForceBreak_Old(boolean flag);

    void deleteBusyDialog();
    void gotoStartActivity ();

    /**
     * Takes the ServerCall whose public transportError field holds the per-exchange error code,
     * and returns a boolean that callers can branch on.
     */
    boolean doTestTransportErrorAndShowErrorDialog(ServerCall serverCall);
    void showSendStatusToast();
    void showNoConnectionToast();
    void doRequestHiddenServerCall(ServerCall serverCall);

    void doIssueRegistration(Store.UserData userData, String password, String deviceId);
    void doIssueSettings(Store.UserData userData, String password, String deviceId);
    void doIssueLostPassword(String email);
    void doIssueMottoAndFoto(String motto, String foto);
    void doIssueCarLogin (String carNumber);
    void doIssueConfigRequest();
    void gotoMapOrAutoModus();
    void requestTaxameter(String path, String distance);
    void requestGasStation(String latitude, String longitude, String petrol);
    void requestBusStop(String path);
    void requestLineHaltestelle(String path);
    void requestTransitBegin(String path);
    void requestASTAccept(String path);
    void requestScheduledTransit(String path);
    void requestSendEarnings (String path, String mail);
    void requestSendLinestopEarnings (String path, String mail);
    void requestJobsForSectors (int sector_from, String request);
    void requestAllRoutesForDriver ();
    void requestAllLinesForDriver ();
    void requestFetchRouteWithId(String path);
    void requestLineRouteWithId (String path);
    void requestLineTaxameter(String path, String distance);

    /**
     * Marking parameters final on an abstract interface method does not make final part of the
     * signature, so implementations may declare these parameters with or without it.
     */
    void doIssueMobilePayment(final String uebernimmIdent, final String jobId, final String amount, final String email, final String sessionId);
    void doIssueMobilePaymentCancel(final String uebernimmIdent);
    void doIssueMobilePaymentPolling(final String uebernimmIdent);
    void doIssueMobilePaymentEmail(final String uebernimmIdent, final String receiverEmail);
    void doIssueMileage(String some1, String some2, String some3);
    void doIssueMileagePlus(String some1, String some2, String some3, String some4, String some5);
    void doIssueHaleCommunication(String some1, String some2, String some3, String some4, String some5);
    void doIssueStandby(boolean bStandby);


    /**
     * Requires the concrete ArrayList type rather than List, unlike doIssueFinishedMultistop
     * below, so a caller holding another List implementation must copy it into an ArrayList first.
     */
    void doIssueOfflineAccept(ArrayList<TaxiDriverResponse.Job> jobs);
    void doIssueEgk(Activity myActivity, String key);
    void doIssueJobUpdate(Activity myActivity, TaxiDriverResponse.Job job, int jobIndex);
    void doIssueEnterPinForPassenger(String some1, String some2, boolean some3);
    void doIssueEnterPin (String some1, String some2, boolean some3);
    void doIssueEnterPinFirst (String some1, boolean some2);
    void doIssueEnterSecondPinFirst (String some1, boolean some2);
    void doIssueFriendsRequest ();

    void setBRegistrationLock(boolean bRegistrationLock);

    void doIssueAcceptBeforeNav(TaxiDriverResponse.Job job);

    void doIssueAccept(TaxiDriverResponse.Job job, int hashCode, int times);

    void doIssueIgnore(TaxiDriverResponse.Job job);

    void doIssueReject(TaxiDriverResponse.Job job);

    void doIssueRejectWithoutAnswer(TaxiDriverResponse.Job job);

    void doIssueJobEmpty(TaxiDriverResponse.Job  job);

    void doIssueConfirmShift(String from, String driverName);

    void doIssueRejectShift(final String shiftId, final String name);

    void setActivity(Activity myActivity);

    void doIssueActivate(String datum, String driverId);

    void doIssueActivateFromServer (String driverId, String name, String plate, String zone);

    void doIssueQR(String driverId, String plate, String qr);

    void doIssueComplain(String complainText);

    void doIssueClientMessage(Activity myActivity, TaxiDriverResponse.Job job, String inhalt);

    void doIssueCustomerMessage(TaxiDriverResponse.Job job, String message);

    void doIssueReaccept(TaxiDriverResponse.Job job, String message);

    void doIssueRetour(TaxiDriverResponse.Job job);

    void doIssueRemark(TaxiDriverResponse.Job job, String message);

    void doIssueRouteRequest(TaxiDriverResponse.Job job);

    /**
     * The last parameter is a ServerResponseHandler, whose handleServerResponse method receives a
     * whole ServerCall. doIssueShiftEnd, doIssuePassengerShiftEnd and doIssueShiftPreview take the
     * same handler type.
     */
    void sendPushDecision(final String callToken, String answer, TaxiDriverResponse.Job job, String postData, ServerCall.ServerResponseHandler pTarget);

    void doShiftTask();



    void doIssueIAmThereMultistop(TaxiDriverResponse.Job job, int stopId, String mode);

    void doIssueStartingMultistop(TaxiDriverResponse.Job job, boolean drittel, int stopId, String mode);

    void doIssueReport(String datum);

    void doIssueJobPriceUpdate(TaxiDriverResponse.Job job, float price);

    void doIssueAlljobs(Activity myActivity);

    void doIssueEmc (TaxiDriverResponse.Job job);

    void doIssueFinished(TaxiDriverResponse.Job job, float something);

    void doIssueFinishedMultistop(TaxiDriverResponse.Job job, float something, List<TaxiDriverResponse.RouteStopUtilization> list);

    void doIssueIAmThere(TaxiDriverResponse.Job job);

    void doIssueStarting(TaxiDriverResponse.Job job, boolean drittel);

    void doIssueApproach(TaxiDriverResponse.Job job);

    void doIssueApproachMultistop(TaxiDriverResponse.Job job, int multistopId, String mode);

    void doIssueConfirmReassign(TaxiDriverResponse.Job job, String message);

    void sendMessageToSelectedFriend(ChatStore.Chatmessage chatmessage);


    /**
     * customerId is a boxed Integer, unlike the primitive routeType, so callers may pass null, and
     * any implementation that unboxes it would throw NullPointerException on null.
     */
    void sendTripData(int routeType, String message, String specialJob, Integer customerId);
    void stopAlarm();
    void sendAlarm();
    void doIssueReloadDriversAndSectors(Activity myActivity);

    void setNetworkErrorDate(Date date);

    /**
     * Unlike the other doHandleResponse_ methods, this one takes the raw response String and a
     * boolean flag instead of a ServerCall.
     */
    void doHandleResponse_Position(String response, boolean flag);
    void doHandleResponse_Route(ServerCall serverCall);
    void doHandleResponse_Taxameter(ServerCall serverCall);
    void doHandleResponse_FetchRouteForDriver(ServerCall serverCall);
    void doHandleResponse_AllRoutesForDriver(ServerCall serverCall);
    void doHandleResponse_SendAlarm(ServerCall serverCall);
    void doHandleResponse_StopAlarm(ServerCall serverCall);
    void doHandleResponse_HaltestelleBeenden (ServerCall serverCall);
    void doHandleResponse_FinishLineStop(ServerCall serverCall);
    void doHandleResponse_JobsForSectors (ServerCall serverCall);
    void doHandleResponse_TransitBegin(ServerCall serverCall);
    void doHandleResponse_TransitAccept(ServerCall serverCall);
    void doHandleResponse_ASTAccept(ServerCall serverCall);
    void doHandleResponse_AllLinesForDriver(ServerCall serverCall);
    void doHandleResponseFetchLineForDriver(ServerCall serverCall);
    void doHandleResponse_LineTaxameter(ServerCall serverCall);
    void doHandleResponse_sendEarnings(ServerCall serverCall);
    void doHandleResponse_sendLineEarnings(ServerCall serverCall);
    void doHandleResponse_Complain(ServerCall serverCall);

    /**
     * Both queries inspect a ServerCall and return a boolean, so they can be used as guards before
     * dispatching to one of the doHandleResponse_ methods.
     */
    boolean isPeriodicServerCall(ServerCall serverCall);
    boolean isSuccessful(ServerCall serverCall);
    void doIssueShiftEnd(String shiftId, ServerCall.ServerResponseHandler pTarget);
    void doIssuePassengerShiftEnd(String passengerId, ServerCall.ServerResponseHandler pTarget);
    void doIssueShiftPreview(String from, ServerCall.ServerResponseHandler pTarget);
    void storeColoredCircleData(TaxiDriverResponse.JobData2 jobData2);
    /**
     * sendHttpRequest takes a whole ServerCall, while processServerResponse below takes only the
     * raw result string, so that String form carries no URL, job or handler with it.
     */
    void sendHttpRequest(final ServerCall postServerCall);
    void processServerResponse(String rawResult);


    /**
     * The explicit public is redundant, because every interface method without a body is
     * implicitly public and abstract.
     */
    public void newBusyDialog(AlertDialog.Builder builder);
}
