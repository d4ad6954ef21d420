/*
 * Declares job handling for the driver: offer, old offer, blacklist, red blacklist, open hot job,
 * forced, cancelled and just-deleted job lists, with destinations, coordinates, stops and two
 * kinds of additional data looked up by job token. Status events arrive through handlers for
 * approach, I-am-there, begin and end, with multistop variants that also carry a stop token.
 * Accept results arrive through handleAcceptOk, handleAcceptError and handleAcceptedJob. Jobs are
 * found by token or position in an old or a new list, and the active job, preorders, hot jobs and
 * list flags are persisted through save and load methods.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobChange;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Interface for the access to the jobs
 */
public interface IJobs {

    /**
     * Job status codes are Strings, not ints: open is 0, end 1, approach 3, I-am-there 4 and begin
     * 5; no constant for 2 is defined here.
     */
    public static final String JobStatusOpen = "0";

    /**
     * Ziel erreicht
     */
    public static final String JobStatusEnd = "1";

    /**
     * Fahrgast nimmt mit Auftrag
     */
    public static final String JobStatusApproach = "3";

    /**
     * Bin da
     */
    public static final String JobStatusBinDa = "4";

    /**
     * Fahrt begonnen
     */
    public static final String JobStatusBegin = "5";


    /**
     * Fields in an interface are implicitly public, static and final, so c and job are constants
     * that stay null and cannot be assigned.
     */
    public static Context c = null;
    public static TaxiDriverResponse.Job job = null;




    /**
     * Takes the job count, the download attempts counter and the own id, all as Strings, together
     * with the Context.
     */
    public void doStoreAppData(Context context, String numberOfJobs, String jobDownloadsAttemptsCounter, String ownId);



    public void registerReceivers();

    public void safeUnregister(BroadcastReceiver receiver);



    /**
     * Takes the Activity once, while getStore and the other methods that need a Context receive it
     * on each call.
     */
    public void setup(Activity activity);

    public Store getStore(Context context);

    /**
     * There are two separate displayed tokens, one for the small detail view and one for updates,
     * each with its own getter and setter.
     */
    public String getDisplayedTokenForSmallDetail();

    public void setDisplayedTokenForSmallDetail(String displayedTokenForSmallDetail);

    public boolean isMostActualJob(TaxiDriverResponse.Job currentJob);

    public String getCurrentContextUrl();

    public void setCurrentContextUrl(String currentContextUrl);

    public void setDisplayedTokenForUpdate(String displayedTokenForUpdate);

    public void showJobUpdateDialog(final TaxiDriverResponse.Job currentJob, String title, String message);

    public String getDisplayedTokenForUpdate();

    /**
     * The offer, old offer, blacklist, red blacklist and open hot job lists are exposed as whole
     * ArrayLists, so the setters replace a list as a whole.
     */
    public ArrayList<TaxiDriverResponse.Job> getM_JobOffers();

    public void setM_JobOffers(ArrayList<TaxiDriverResponse.Job> m_JobOffers);

    public ArrayList<TaxiDriverResponse.Job> getM_OldJobOffers();

    public void setM_OldJobOffers(ArrayList<TaxiDriverResponse.Job> m_OldJobOffers);

    public ArrayList<TaxiDriverResponse.Job> getM_Blacklist();

    public void setM_Blacklist(ArrayList<TaxiDriverResponse.Job> m_Blacklist);

    public ArrayList<TaxiDriverResponse.Job> getM_RedBlacklist();

    public void setM_RedBlacklist(ArrayList<TaxiDriverResponse.Job> m_RedBlacklist);

    public ArrayList<TaxiDriverResponse.Job> getM_OpenHotjobs();

    public void setM_OpenHotjobs(ArrayList<TaxiDriverResponse.Job> m_OpenHotjobs);

    public void checkGlowSignal();

    public void checkRingingTone();

    public void setM_JobDestinations(ArrayList<TaxiDriverResponse.JobDestination> m_JobDestinations);

    public void setM_JobDestinationCoordinates(ArrayList<TaxiDriverResponse.JobDestinationCoordinates> m_JobDestinationCoordinates);

    /**
     * Looks up a job by token in the red blacklist; isJobInRedBlackList asks the same question for
     * a Job object.
     */
    public TaxiDriverResponse.Job findJobWithTokenInRedBlackList(String tokenThatFahrerIdExistsFor);

    public boolean isJobInRedBlackList(TaxiDriverResponse.Job currentJob);

    public void handleJobUpdate(String token, String updatenachricht, String from_Which_Activity);

    /**
     * Destination, coordinate and stop lookups all go by job token, except findStopList, which
     * takes a destination token.
     */
    public TaxiDriverResponse.JobDestination findDestinationForToken(String token);


    public TaxiDriverResponse.JobDestinationCoordinates findDestinationCoordinateForToken(String token);

    public TaxiDriverResponse.JobDestinationCoordinates findDestinationCoordinatesForToken(String token);


    public ArrayList<TaxiDriverResponse.StopData> findStopList(String destinationToken);


    public String getActivityBeforeWebActivityDescriptor();

    public void setActivityBeforeWebActivityDescriptor(String activityBeforeWebActivityDescriptor);





    // Jobs
    public void storePriceInAdditionalJobData(Context context, TaxiDriverResponse.Job currentJob, float price);

    public TaxiDriverResponse.Job getActive();

    public TaxiDriverResponse.Job getActiveJobWithFahrtbeginnStatus();

    public boolean isJobOpen();

    public void unregisterReceivers();

    public void eraseAllJobs(Context context);

    /**
     * Both this method and justDeleteJobWithToken_DontSaveJobs remove a job by token; the second
     * one's name states that stored jobs are not saved afterwards.
     */
    public void deleteJobWithToken(Context context, String token);

    /**
     * Preorders are held as a set of tokens: storeJobInPreordersSet adds one,
     * deleteJobInPreordersSet removes one and this method reloads the set from file.
     */
    public void loadPreordersFromFile();

    public void storeJobInPreordersSet(String token);

    public void deleteJobInPreordersSet(String token);

    // Token-based job finder (from old list)
    public TaxiDriverResponse.Job findJobWithToken(String token);


    // Token-based job finder (from new list)
    public TaxiDriverResponse.Job findNewJobWithToken(String token);

    /**
     * The token and position finders come in pairs for the old and the new job list; this method
     * copies the new list over the old one.
     */
    public void copyNewJoblistIntoOldJoblist();

    public int approachIsRunning();

    /**
     * Takes a map from String keys to LatLng positions, the same type that getUserPositions and
     * setUserPositions hold.
     */
    public void ParseUserPosition(HashMap<String, LatLng> userPositions);

    /**
     * The sender arrives as from. The end, begin and I-am-there handlers also take the driver id,
     * and the end handler also takes a job token password and additional info.
     */
    public void handleJobEndReceived(String from, String jobTokenPassword, String driverid, String additionalInfo);

    public void handleJobBeginReceived(String from, String jobTokenPassword, String driverid);

    public TaxiDriverResponse.Job checkIfNewJob();

    /**
     * Position-based job finder (First position is 0)
     *
     * @param jobPosition
     * @return
     */
    public TaxiDriverResponse.Job findJobWithPosition(final int jobPosition);

    /**
     * The approach status arrives as an int; the multistop variant takes the job token together
     * with a stop status int.
     */
    public void handleJobApproachReceived(String from, int iApproachStatus);

    public void handleIAmThereReceived(String from, String driverid);

    /**
     * AST stop cancellations and changes are identified by the stop id alone.
     */
    public void handleCancelOfASTStop(String stopid);

    public void handleChangeOfASTStop(String stopid);

    /**
     * Position-based job finder (First position is 0)
     *
     * @param jobPosition
     * @return
     */
    public TaxiDriverResponse.Job findNewJobWithPosition(final int jobPosition);

    public ArrayList<TaxiDriverResponse.Job> getAllStoredJobs();

    public void setAllStoredJobs(ArrayList<TaxiDriverResponse.Job> allStoredJobs);

    // Detail update
    public boolean updatePriceOfJob(String token, String prise);

    public TaxiDriverResponse.Job findLatestJob();

    public TaxiDriverResponse.Job getLatestJob();

    public TaxiDriverResponse.Job findLatestOpenJob();

    /**
     * Each job has two parallel kinds of additional data, JobData and JobData2, each found by
     * token; exchangeJobData replaces both for one token in a single call.
     */
    public TaxiDriverResponse.JobData findAdditionalDataForJob(String token);

    public int getNumberOfOpenJobs();

    /**
     * Compares an old and a new version of a job and gives a JobChange; getMapJobChanges holds
     * such changes in a map keyed by String.
     */
    public JobChange getJobComparison(final TaxiDriverResponse.Job oldJob, final TaxiDriverResponse.Job newJob);

    public void updateJobDestination(final TaxiDriverResponse.JobDestination destinationToChange);


    public void updateJobDestinationCoordinates(final TaxiDriverResponse.JobDestinationCoordinates destinationCoordinateToChange);


    /**
     * Restores the active job, which saveActiveJob stores; the save method takes the job as a
     * String.
     */
    public void loadActiveJob();

    public Map<String, JobChange> getMapJobChanges();

    public void setMapJobChanges(Map<String, JobChange> mapJobChanges);

    public void exchangeJobData(final String token, final TaxiDriverResponse.JobData jobData, final TaxiDriverResponse.JobData2 jobData2);

    public void removeOldStopsWithToken(String token);

    public TaxiDriverResponse.JobData2 findAdditionalDataForJob2(String token);

    public HashMap<String, LatLng> getUserPositions();

    public void setUserPositions(HashMap<String, LatLng> userPositions);

    public ArrayList<TaxiDriverResponse.JobData> getAdditionalJobData();

    public void setAdditionalJobData(ArrayList<TaxiDriverResponse.JobData> additionalJobData);

    public ArrayList<TaxiDriverResponse.JobData2> getAdditionalJobData2();

    public void setAdditionalJobData2(ArrayList<TaxiDriverResponse.JobData2> additionalJobData2);

    public ArrayList<TaxiDriverResponse.Job> getCancelledJobs();

    public void setCancelledJobs(ArrayList<TaxiDriverResponse.Job> cancelledJobs);

    /**
     * Custom status is kept per token as an int, separate from the String status codes above.
     */
    public int getCustomStatusForJob(String token);

    public void setCustomStatusForJob(String token, int customStatus);

    /**
     * Takes the status as an int, while the JobStatus constants are Strings, so the two forms
     * differ in type.
     */
    public void setJobToStatus(String token, int iStatusToSet);

    public ArrayList<TaxiDriverResponse.JobData2> getArrForcedJobAdditional2Datas();

    public void setArrForcedJobAdditional2Datas(ArrayList<TaxiDriverResponse.JobData2> arrForcedJobAdditional2Datas);

    public ArrayList<TaxiDriverResponse.JobData> getArrForcedJobAdditionalDatas();

    public void setArrForcedJobAdditionalDatas(ArrayList<TaxiDriverResponse.JobData> arrForcedJobAdditionalDatas);

    public ArrayList<TaxiDriverResponse.Job> getJustDeletedJobs();

    public void setAdditionalStopData(ArrayList<TaxiDriverResponse.StopData> additionalStopData);

    // Token-based job finder (from old list) which was cancelled
    public TaxiDriverResponse.Job findCancelledJobWithToken(String token);

    public ArrayList<TaxiDriverResponse.StopData> getAdditionalStopData();

    /**
     * The multistop handlers take the job token. The begin and I-am-there variants also take a
     * stop token, the sender and the driver id, and the I-am-there one also takes a price string.
     */
    public void handleJobApproach_Cancelled_NoDriver_Multistop(final String jobToken);

    public void handleJobApproachReceived_Multistop(final String jobToken, final int stopStatus);

    public void handleJobBeginReceived_Multistop(final String token, final String stopTokenComingFromMVC_JOursEnd, final String from, final String driverid);

    public void handleIAmThereReceived_Multistop(final String token, final String stopTokenComingFromMVC_JOursEnd, final String from, final String driverid, final String prise);

    /**
     * Takes the active job, an end command string and a flag for whether the end came from a
     * driver request timeout.
     */
    public void endTriggered(final TaxiDriverResponse.Job currentActive, String endCommand, boolean wasTimeOutRequestDriver);

    public void justDeleteJobWithToken_DontSaveJobs(Context context, final String token);

    /**
     * Forced jobs keep their own lists of jobs, destinations, coordinates and both kinds of
     * additional data, parallel to the regular lists.
     */
    public void handleForcedJobs(ArrayList<TaxiDriverResponse.ForcedJobHelper> arrForcedJobHelpers);

    public ArrayList<TaxiDriverResponse.JobDestination> getM_JobDestinations();

    public ArrayList<TaxiDriverResponse.JobDestinationCoordinates> getM_JobDestinationCoordinates();

    /**
     * Takes job info entries to check the stored jobs against.
     */
    public void checkStoredJobsWithArray(ArrayList<TaxiDriverResponse.JobInfo> arrJobInfos);

    public ArrayList<TaxiDriverResponse.JobDestination> getArrForcedJobDestinations();

    public void setArrForcedJobDestinations(ArrayList<TaxiDriverResponse.JobDestination> arrForcedJobDestinations);

    public ArrayList<TaxiDriverResponse.JobDestinationCoordinates> getArrForcedJobDestinationCoordinates();

    public void setArrForcedJobDestinationCoordinates(ArrayList<TaxiDriverResponse.JobDestinationCoordinates> arrForcedJobDestinationCoordinates);

    public ArrayList<TaxiDriverResponse.Job> getArrForcedJobs();

    public void setArrForcedJobs(ArrayList<TaxiDriverResponse.Job> arrForcedJobs);

    /**
     * Hot jobs are saved and erased one job at a time with a Context, apart from the open hot jobs
     * list.
     */
    public void saveHotjob(Context context, TaxiDriverResponse.Job activeJob);

    public void eraseHotjob(Context context, TaxiDriverResponse.Job activeJob);

    public TaxiDriverResponse.Job updateJob(TaxiDriverResponse.Job currentJobFromMap, TaxiDriverResponse.Job oldJob);

    public void loadShowOldJobsFlags();

    public void saveShowOldJobsFlags(boolean mShowOldJobslist);

    public void saveActiveJob(String activeJob);

    /**
     * All stored jobs are saved as one String, while setAllStoredJobs takes them as a list of Job
     * objects.
     */
    public void saveAllStoredJobs(Context context, String m_AllStoredJobs);

    public void searchJobListForOldJobs(Context context);

    public void clearJobArrays();

    /**
     * Accept results arrive as strings; handleAcceptedJob and handleAcceptOk also take a flag
     * marking a job forced by the server.
     */
    public void handleAcceptError(String objResponse, String ResponseMesssage);

    public void handleAcceptedJob(TaxiDriverResponse.Job thisJob, String ResponseMesssage, boolean isFromServerForceJob);

    public void handleAcceptOk(String ResponseMesssage, String AcceptAuto, boolean isFromServerForceJob);

    boolean isBillTrip(String token);
}
