/*
 * Stands in for the job store and job-flow handler in tests, so code under test can run without
 * storage, receivers, dialogs or server messages. Most methods are empty or return null, false or
 * 0. State lives in fields that tests can seed and read. justDeletedJobs is used through
 * setJustDeletedJobs and getJustDeletedJobs, and the stop list through testAddStopData and
 * findStopList. The single job slot is overwritten by findJobWithToken, setJobWithToken,
 * setPreorderJobWithToken and saveHotjob, and findNewJobWithToken returns it, so one of those
 * writers must run first or it yields null.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobChange;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MockJobs implements IJobs {
    /**
     * Public so tests can inspect or seed it directly. Nothing in the class removes entries, and
     * duplicates or null are kept.
     */
    public ArrayList<TaxiDriverResponse.Job> justDeletedJobs = new ArrayList<>();

    /**
     * Helper outside the interface. Despite the setter name, it appends one job per call, so three
     * calls leave three entries.
     */
    public void setJustDeletedJobs(TaxiDriverResponse.Job job) {
        this.justDeletedJobs.add(job);
    }

    @Override
    public void showJobUpdateDialog(TaxiDriverResponse.Job oldJob, String activityBeforeWebActivityDescriptor, String targetActivityBeforeWebActivityDescriptor) {

    }

    /**
     * Persists nothing, and the context and descriptors are ignored.
     */
    @Override
    public void doStoreAppData(Context context, String GCMServiceClassName, String activityBeforeWebActivityDescriptor, String targetActivityBeforeWebActivityDescriptor) {

    }

    @Override
    public void setup(Activity mainActivity) {

    }

    /**
     * Every token counts as not a bill trip.
     */
    @Override
    public boolean isBillTrip(String token) {
        return false;
    }

    /**
     * Neither a new job nor a latest job is found, so callers get null from both lookups.
     */
    @Override
    public TaxiDriverResponse.Job checkIfNewJob() {
        return null;
    }

    @Override
    public TaxiDriverResponse.Job findLatestJob() {
        return null;
    }

    @Override
    public void setAdditionalJobData(ArrayList<TaxiDriverResponse.JobData> jobDatas) {

    }

    @Override
    public void setAdditionalJobData2(ArrayList<TaxiDriverResponse.JobData2> jobDatas2) {

    }

    /**
     * Stop list returned by findStopList. Only testAddStopData fills it, because
     * setAdditionalStopData and removeOldStopsWithToken have empty bodies.
     */
    ArrayList<TaxiDriverResponse.StopData> data = new ArrayList<>();

    @Override
    public void setAdditionalStopData(ArrayList<TaxiDriverResponse.StopData> jobStops) {

    }

    @Override
    public void removeOldStopsWithToken(String token) {

    }

    /**
     * The price is dropped and nothing is stored.
     */
    @Override
    public void storePriceInAdditionalJobData(Context context, TaxiDriverResponse.Job selectedJob, float price) {

    }

    /**
     * Position lookups on new and stored jobs return null, even when the job field holds a value.
     */
    @Override
    public TaxiDriverResponse.Job findNewJobWithPosition(int position) {
        return null;
    }

    @Override
    public String getActivityBeforeWebActivityDescriptor() {
        return null;
    }

    @Override
    public String getDisplayedTokenForSmallDetail() {
        return null;
    }

    @Override
    public String getCurrentContextUrl() {
        return null;
    }

    @Override
    public void searchJobListForOldJobs(Context context) {

    }

    /**
     * Overwrites the shared job field, so a later findNewJobWithToken returns this same object.
     * The token argument is not used, and the job's token is the literal token.
     */
    @Override
    public TaxiDriverResponse.Job findJobWithToken(String token) {
        job = new TaxiDriverResponse.Job();
        job.userinfo = "userinfo";
        job.token = "token";
        job.taxisize = "taxisize";
        job.street = "street";
        job.plz = "plz";
        job.longitude = "long";
        job.latitude = "lat";
        job.jobdone = "jobdone";
        job.distance = "distance";
        job.city = "city";
        TaxiDriverResponse.Customer customer = new TaxiDriverResponse.Customer();
        customer.name = "name";
        customer.phone = "phone";
        job.customer = customer;
        // The pattern gives year, month and day, a literal T, 24-hour time to seconds, then the
        // zone offset in a form such as +0100, formatted with the device's default locale and time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        // The time is taken when the call runs, so two calls can differ by seconds.
        job.time = simpleDateFormat.format(new Date());
        return job;
    }

    /**
     * Hands back the list itself rather than a copy, so entries a caller adds or removes show up
     * in later calls. The token is not used for filtering.
     */
    @Override
    public ArrayList<TaxiDriverResponse.StopData> findStopList(String token) {
        return data;
    }

    @Override
    public void saveActiveJob(String token) {

    }

    @Override
    public void loadActiveJob() {

    }

    /**
     * Nothing is erased: justDeletedJobs, data and job keep their contents.
     */
    @Override
    public void eraseAllJobs(Context context) {

    }

    @Override
    public void unregisterReceivers() {

    }

    @Override
    public void registerReceivers() {

    }

    @Override
    public void safeUnregister(BroadcastReceiver uiReceiver) {

    }

    /**
     * No job counts as open, which agrees with getNumberOfOpenJobs returning 0.
     */
    @Override
    public boolean isJobOpen() {
        return false;
    }

    @Override
    public void endTriggered(TaxiDriverResponse.Job actJob, String client_token, boolean generatedJobXML) {

    }

    @Override
    public void checkRingingTone() {

    }

    @Override
    public void checkGlowSignal() {

    }

    /**
     * Returns null for any position.
     */
    @Override
    public TaxiDriverResponse.Job findJobWithPosition(int position) {
        return null;
    }

    @Override
    public TaxiDriverResponse.Job findJobWithTokenInRedBlackList(String textInDetailView) {
        return null;
    }

    @Override
    public TaxiDriverResponse.Job findCancelledJobWithToken(String textInDetailView) {
        return null;
    }

    /**
     * Returns null rather than an empty list, as do the other list and map getters except
     * getJustDeletedJobs.
     */
    @Override
    public ArrayList<TaxiDriverResponse.Job> getCancelledJobs() {
        return null;
    }

    @Override
    public ArrayList<TaxiDriverResponse.JobData> getAdditionalJobData() {
        return null;
    }

    @Override
    public ArrayList<TaxiDriverResponse.JobData2> getAdditionalJobData2() {
        return null;
    }

    @Override
    public String getDisplayedTokenForUpdate() {
        return null;
    }

    /**
     * Custom status reads 0 for every token, and setCustomStatusForJob stores nothing, so a set
     * followed by a get still yields 0.
     */
    @Override
    public int getCustomStatusForJob(String jobtoken) {
        return 0;
    }

    @Override
    public void setCustomStatusForJob(String jobtoken, int mystatus) {

    }

    @Override
    public TaxiDriverResponse.JobData2 findAdditionalDataForJob2(String jobtoken) {
        return null;
    }

    @Override
    public TaxiDriverResponse.JobData findAdditionalDataForJob(String jobtoken) {
        return null;
    }

    @Override
    public ArrayList<TaxiDriverResponse.StopData> getAdditionalStopData() {
        return null;
    }

    @Override
    public ArrayList<TaxiDriverResponse.Job> getM_JobOffers() {
        return null;
    }

    /**
     * Returns the live list that setJustDeletedJobs appends to, so a test can add jobs through the
     * helper and see them here.
     */
    @Override
    public ArrayList<TaxiDriverResponse.Job> getJustDeletedJobs() {
        return justDeletedJobs;
    }

    @Override
    public void setActivityBeforeWebActivityDescriptor(String actBeforeWebActDesc) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.Job> getAllStoredJobs() {
        return null;
    }

    @Override
    public boolean isMostActualJob(TaxiDriverResponse.Job job) {
        return false;
    }

    /**
     * Helper outside the interface. Each call appends a new StopData with identical placeholder
     * values, so after two calls findStopList returns two entries, both with token token.
     */
    public void testAddStopData() {
        TaxiDriverResponse.StopData stopData = new TaxiDriverResponse.StopData();
        TaxiDriverResponse.Customer customer = new TaxiDriverResponse.Customer();
        customer.name = "customer";
        customer.phone = "phone";
        stopData.city = "city";
        stopData.customer = customer;
        stopData.distance = "distance";
        stopData.jobdone = "jobdone";
        stopData.latitude = "lat";
        stopData.longitude = "long";
        stopData.plz = "zip";
        stopData.street = "street";
        stopData.taxisize = "taxisize";
        stopData.time = "time";
        stopData.token = "token";
        stopData.userinfo = "userinfo";
        data.add(stopData);
    }

    @Override
    public void handleJobUpdate(String finalTextInDetailView, String targetActivityBeforeWebActivityDescriptor, String newlist) {

    }

    /**
     * Does not add to justDeletedJobs; only setJustDeletedJobs fills that list.
     */
    @Override
    public void justDeleteJobWithToken_DontSaveJobs(Context baseContext, String storedTokenString) {

    }

    @Override
    public void handleJobEndReceived(String ackmessage, String serverip, String contextUrl, String targetActivityBeforeWebActiviyDescriptor) {

    }

    /**
     * Returns whatever job the last writer of the job field stored, or null if none has run. The
     * argument is ignored.
     */
    @Override
    public TaxiDriverResponse.Job findNewJobWithToken(String textInDetailView) {
        return job;
    }

    /**
     * The one hot-job method with state. It keeps both references for tests to read through c and
     * job, and eraseHotjob does not clear them.
     */
    @Override
    public void saveHotjob(Context schichtauswahlActivity, TaxiDriverResponse.Job job) {
        this.c = schichtauswahlActivity;
        this.job = job;
    }

    @Override
    public void eraseHotjob(Context attentionfortazitakenrequest, TaxiDriverResponse.Job job) {

    }

    @Override
    public void setAllStoredJobs(ArrayList<TaxiDriverResponse.Job> accettedjobs) {

    }

    @Override
    public void setCancelledJobs(ArrayList<TaxiDriverResponse.Job> cancelledJobs) {

    }

    @Override
    public void setArrForcedJobs(ArrayList<TaxiDriverResponse.Job> arrForcedJobs) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.Job> getArrForcedJobs() {
        return null;
    }

    @Override
    public TaxiDriverResponse.Job findLatestOpenJob() {
        return null;
    }

    @Override
    public void setArrForcedJobAdditionalDatas(ArrayList<TaxiDriverResponse.JobData> arrForcedJobAdditionalData) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.JobData> getArrForcedJobAdditionalDatas() {
        return null;
    }

    @Override
    public void setArrForcedJobAdditional2Datas(ArrayList<TaxiDriverResponse.JobData2> arrForcedJobAdditional2Data) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.JobData2> getArrForcedJobAdditional2Datas() {
        return null;
    }

    @Override
    public void setArrForcedJobDestinations(ArrayList<TaxiDriverResponse.JobDestination> jobDestinations) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.JobDestination> getArrForcedJobDestinations() {
        return null;
    }

    @Override
    public ArrayList<TaxiDriverResponse.JobDestinationCoordinates> getArrForcedJobDestinationCoordinates() {
        return null;
    }

    @Override
    public void setArrForcedJobDestinationCoordinates(ArrayList<TaxiDriverResponse.JobDestinationCoordinates> jobDestinationCoordinates) {

    }

    /**
     * Comparison and update both produce null, so no job changes are reported.
     */
    @Override
    public JobChange getJobComparison(TaxiDriverResponse.Job oldjob, TaxiDriverResponse.Job update) {
        return null;
    }

    @Override
    public TaxiDriverResponse.Job updateJob(TaxiDriverResponse.Job oldjob, TaxiDriverResponse.Job update) {
        return null;
    }

    @Override
    public Map<String, JobChange> getMapJobChanges() {
        return null;
    }

    @Override
    public void setMapJobChanges(Map<String, JobChange> mapJobChanges) {

    }

    @Override
    public void saveAllStoredJobs(Context baseContext, String comment) {

    }

    @Override
    public void exchangeJobData(String token, TaxiDriverResponse.JobData jdM, TaxiDriverResponse.JobData2 jd2M) {

    }

    @Override
    public void checkStoredJobsWithArray(ArrayList<TaxiDriverResponse.JobInfo> accettedjobs) {

    }

    @Override
    public void handleChangeOfASTStop(String caoaststop) {

    }

    @Override
    public void handleCancelOfASTStop(String caoaststop) {

    }

    /**
     * Returns 0 whatever the approach state.
     */
    @Override
    public int approachIsRunning() {
        return 0;
    }

    @Override
    public void handleIAmThereReceived(String token, String ack) {

    }

    @Override
    public void handleJobBeginReceived(String token, String ack, String token1) {

    }

    @Override
    public void loadPreordersFromFile() {

    }

    @Override
    public void loadShowOldJobsFlags() {

    }

    @Override
    public void storeJobInPreordersSet(String token) {

    }

    @Override
    public void deleteJobInPreordersSet(String token) {

    }

    /**
     * No Store is provided, and callers receive null.
     */
    @Override
    public Store getStore(Context baseContext) {
        return null;
    }

    /**
     * Builds a new job on each call without touching the job field, so it does not affect
     * findNewJobWithToken. Its time is the literal time, not a formatted date as in
     * findJobWithToken.
     */
    @Override
    public TaxiDriverResponse.Job getLatestJob() {
        TaxiDriverResponse.Job job1 = new TaxiDriverResponse.Job();
        TaxiDriverResponse.Customer customer = new TaxiDriverResponse.Customer();
        customer.name = "customer";
        customer.phone = "phone";
        job1.city = "city";
        job1.customer = customer;
        job1.distance = "distance";
        job1.jobdone = "jobdone";
        job1.latitude = "lat";
        job1.longitude = "long";
        job1.plz = "zip";
        job1.street = "street";
        job1.taxisize = "taxisize";
        job1.time = "time";
        job1.token = "token";
        job1.userinfo = "userinfo";
        return job1;
    }

    @Override
    public void deleteJobWithToken(Context baseContext, String stringtoken) {

    }

    /**
     * Single job slot shared by findJobWithToken, setJobWithToken, setPreorderJobWithToken,
     * saveHotjob and findNewJobWithToken. It is public so tests can also set or check it directly.
     */
    public TaxiDriverResponse.Job job = null;
    /**
     * Context last passed to saveHotjob, held as a reference until the next call replaces it.
     */
    public Context c = null;
    @Override
    public void saveShowOldJobsFlags(boolean showCancelledJobs) {

    }

    /**
     * The accept, arrival, approach and begin handlers do nothing, so none of them changes job,
     * data or justDeletedJobs.
     */
    @Override
    public void handleAcceptedJob(TaxiDriverResponse.Job accettedjob, String targetActivityBeforeWebActivityDescriptor, boolean html) {

    }

    @Override
    public void handleAcceptOk(String token, String textInDetailView, boolean loadDetailviewSpinnerCustomization) {

    }

    @Override
    public void handleAcceptError(String token, String textInDetailView) {

    }

    @Override
    public void handleIAmThereReceived_Multistop(String stringtoken, String textInDetailView, String stringstopnumber, String self_story_serverip, String mapurl) {

    }

    @Override
    public void handleJobApproachReceived(String token, int textInDetailView) {

    }

    @Override
    public void handleJobApproachReceived_Multistop(String stringstoken, int stringstopnumber) {

    }

    @Override
    public void handleJobApproach_Cancelled_NoDriver_Multistop(String stringtoken) {

    }

    @Override
    public void handleJobBeginReceived_Multistop(String stringtoken, String textInDetailView, String stringstopnumber, String mapurl_or_endtokenandvalue) {

    }

    /**
     * Forced jobs are not stored, so getArrForcedJobs and the other forced-job getters still
     * return null afterwards.
     */
    @Override
    public void handleForcedJobs(ArrayList<TaxiDriverResponse.ForcedJobHelper> forcedJobs) {

    }

    /**
     * There is no active job, no job with a begun status and no user position map; each of these
     * getters returns null.
     */
    @Override
    public TaxiDriverResponse.Job getActive() {
        return null;
    }

    @Override
    public TaxiDriverResponse.Job getActiveJobWithFahrtbeginnStatus() {
        return null;
    }

    @Override
    public HashMap<String, LatLng> getUserPositions() {
        return null;
    }

    @Override
    public void setJobToStatus(String token, int targetstatus) {

    }

    /**
     * Price updates report false and change nothing.
     */
    @Override
    public boolean updatePriceOfJob(String token, String price) {
        return false;
    }

    @Override
    public void ParseUserPosition(HashMap<String, LatLng> cachedLatLngsOfLatestJobs) {

    }

    @Override
    public void setUserPositions(HashMap<String, LatLng> userPositions) {

    }

    @Override
    public int getNumberOfOpenJobs() {
        return 0;
    }

    /**
     * Answers false for every job, in line with findJobWithTokenInRedBlackList returning null.
     */
    @Override
    public boolean isJobInRedBlackList(TaxiDriverResponse.Job job) {
        return false;
    }

    @Override
    public TaxiDriverResponse.JobDestination findDestinationForToken(String stringtoken) {
        return null;
    }

    @Override
    public TaxiDriverResponse.JobDestinationCoordinates findDestinationCoordinateForToken(String stringtoken) {
        return null;
    }

    @Override
    public void updateJobDestinationCoordinates(TaxiDriverResponse.JobDestinationCoordinates jdc_m) {

    }

    @Override
    public TaxiDriverResponse.JobDestinationCoordinates findDestinationCoordinatesForToken(String token) {
        return null;
    }

    @Override
    public void updateJobDestination(TaxiDriverResponse.JobDestination jd_m) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.JobDestination> getM_JobDestinations() {
        return null;
    }

    @Override
    public ArrayList<TaxiDriverResponse.JobDestinationCoordinates> getM_JobDestinationCoordinates() {
        return null;
    }

    @Override
    public void setM_JobDestinations(ArrayList<TaxiDriverResponse.JobDestination> destinations) {

    }

    @Override
    public void setM_JobDestinationCoordinates(ArrayList<TaxiDriverResponse.JobDestinationCoordinates> jobDestinationCoordinates) {

    }

    /**
     * Fills the job slot with the same placeholder values as findJobWithToken but returns nothing.
     * The token parameter is not used, so tests read the result through job or
     * findNewJobWithToken.
     */
    public void setJobWithToken(String token) {
        job = new TaxiDriverResponse.Job();
        job.userinfo = "userinfo";
        job.token = "token";
        job.taxisize = "taxisize";
        job.street = "street";
        job.plz = "plz";
        job.longitude = "long";
        job.latitude = "lat";
        job.jobdone = "jobdone";
        job.distance = "distance";
        job.city = "city";
        TaxiDriverResponse.Customer customer = new TaxiDriverResponse.Customer();
        customer.name = "name";
        customer.phone = "phone";
        job.customer = customer;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        job.time = simpleDateFormat.format(new Date());
    }

    /**
     * Same as setJobWithToken except for the time, which is set one day ahead so the job lies in
     * the future.
     */
    public void setPreorderJobWithToken(String token) {
        job = new TaxiDriverResponse.Job();
        job.userinfo = "userinfo";
        job.token = "token";
        job.taxisize = "taxisize";
        job.street = "street";
        job.plz = "plz";
        job.longitude = "long";
        job.latitude = "lat";
        job.jobdone = "jobdone";
        job.distance = "distance";
        job.city = "city";
        TaxiDriverResponse.Customer customer = new TaxiDriverResponse.Customer();
        customer.name = "name";
        customer.phone = "phone";
        job.customer = customer;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        // 24*60*60*1000 is 86,400,000 milliseconds, which still fits in an int before it is added
        // to the long from getTime. The result is exactly 24 hours later, so across a
        // daylight-saving change the printed hour can differ by one from the current hour.
        Date nextDay = new Date(new Date().getTime()+ 24*60*60*1000);
        job.time = simpleDateFormat.format(nextDay);
    }

    @Override
    public void copyNewJoblistIntoOldJoblist() {

    }

    @Override
    public void setDisplayedTokenForSmallDetail(String textInDetailView) {

    }

    @Override
    public void setCurrentContextUrl(String token) {

    }

    /**
     * The blacklist, red blacklist, old offer and open hot-job getters return null, and their
     * setters store nothing.
     */
    @Override
    public ArrayList<TaxiDriverResponse.Job> getM_Blacklist() {
        return null;
    }

    @Override
    public void setM_Blacklist(ArrayList<TaxiDriverResponse.Job> m_blacklist) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.Job> getM_RedBlacklist() {
        return null;
    }

    @Override
    public void setM_RedBlacklist(ArrayList<TaxiDriverResponse.Job> redblacklist) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.Job> getM_OldJobOffers() {
        return null;
    }

    @Override
    public void setM_JobOffers(ArrayList<TaxiDriverResponse.Job> backuparr) {

    }

    @Override
    public void setM_OldJobOffers(ArrayList<TaxiDriverResponse.Job> backuparr) {

    }

    @Override
    public void setDisplayedTokenForUpdate(String displayedTokenForUpdate) {

    }

    @Override
    public void setM_OpenHotjobs(ArrayList<TaxiDriverResponse.Job> allHoteljobs) {

    }

    @Override
    public ArrayList<TaxiDriverResponse.Job> getM_OpenHotjobs() {
        return null;
    }

    /**
     * Clears nothing: justDeletedJobs, data and job keep their contents.
     */
    @Override
    public void clearJobArrays() {

    }

}
