/*
 * Keeps the driver app's job state in memory and mirrors it into the shared Store, which
 * saveAllStoredJobs and doStoreAppData persist. That state covers accepted jobs, open offers,
 * finished jobs on the red blacklist, hot jobs, destinations, per-token extra data and multistop
 * stop lists. Broadcast receivers registered in setup turn server responses (accept ok or error,
 * approach, I-am-there, begin, end, job update) into handler calls that change a job's jobdone
 * code, switch the cab status and broadcast to the screens; while the detail screen is active most
 * handlers only forward a success broadcast. Two self-rescheduling runnables on one Handler drive
 * the glow colour and the ringing tone from the count of unaccepted offers. Accepted tokens are
 * also kept in a SharedPreferences set that loadPreordersFromFile reconciles with the server, and
 * setup must run first because it sets mActivity, loads the lists and registers the receivers.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.PushJobHelper;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobChange;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.AcceptJobHelper;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.ForcedJobHelper;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.JobData;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.JobData2;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.JobDestination;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.JobDestinationCoordinates;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.JobInfo;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.StopData;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class Jobs extends CommonDeps implements IJobs
{
    /**
     * Key of the string set in the "MainActivity" SharedPreferences file that holds tokens of
     * accepted jobs; storeJobInPreordersSet adds to it, deleteJobInPreordersSet removes from it
     * and loadPreordersFromFile reads it back.
     */
    private static final String JOB_TOKENS = "jobtokens";
    /**
     * Failure dialog last shown by handleAcceptOk; it is kept so that showing a new one first
     * dismisses the previous one instead of stacking dialogs.
     */
    private AlertDialog alertdialog;
    static public String c2dm_job = null;
    /**
     * Jobs whose accept came back with status "cancelled"; handleAcceptOk and handleAcceptError
     * return early for any token found here, so later responses for the same job are ignored. This
     * list lives only in memory and is never written to the Store.
     */
    private ArrayList<Job> cancelledJobs = new ArrayList<Job>();
    /**
     * Jobs the driver has tried to take but which are neither accepted nor rejected yet;
     * saveHotjob adds at most one per token and eraseHotjob drops them on accept, cancel or error.
     */
    private ArrayList<Job> m_OpenHotjobs = new ArrayList<Job>();
    private ArrayList<JobDestination> m_JobDestinations = new ArrayList<JobDestination>();
    private ArrayList<JobDestinationCoordinates> m_JobDestinationCoordinates = new ArrayList<JobDestinationCoordinates>();
    /**
     * Accepted jobs in the order they were added; after setup this is the same list object as
     * Store.allJobs, and it is the main source for every lookup by token in this class.
     */
    private ArrayList<Job> allStoredJobs = new ArrayList<Job>();
    /**
     * Extra per-token job fields; the replace-then-add updates in exchangeJobData and
     * handleAcceptOk keep one entry per token, while handleForcedJobs only adds when none exists
     * yet.
     */
    private ArrayList<JobData> additionalJobData = new ArrayList<JobData>();
    private ArrayList<JobData2> additionalJobData2 = new ArrayList<JobData2>();
    private ArrayList<JobDestination> arrForcedJobDestinations = new ArrayList<JobDestination>();
    private ArrayList<JobDestinationCoordinates> arrForcedJobDestinationCoordinates = new ArrayList<JobDestinationCoordinates>();
    /**
     * Stops of multistop jobs, several per job token and told apart by stoptoken; findStopList
     * also removes duplicate token+stoptoken pairs from this list.
     */
    private ArrayList<StopData> additionalStopData = new ArrayList<StopData>();
    /**
     * Positions by user id; ParseUserPosition refills this same map rather than replacing it.
     */
    private HashMap<String, LatLng> userPositions = new HashMap<>();
    /**
     * Loaded in setup and written back by saveAllStoredJobs; no other method here reads it.
     */
    private ArrayList<Job> m_Blacklist = new ArrayList<Job>();
    /**
     * Jobs marked done ("1"); getRunningJob and getActive skip any stored job whose token is in
     * here, and searchJobListForOldJobs prunes it.
     */
    private ArrayList<Job> m_RedBlacklist = new ArrayList<Job>();
    private String displayedTokenForUpdate = null;
    /**
     * Last JobChange per token recorded by updateJob, so a screen can highlight which fields a job
     * update changed.
     */
    private Map<String, JobChange> mapJobChanges = new HashMap<>();
    /**
     * Context web URL taken from the latest begin or end response; read through
     * getCurrentContextUrl.
     */
    private String currentContextUrl = null;
    /**
     * Set to "begin" when a begin response carried a web URL and to null when an end response did.
     */
    private String activityBeforeWebActivityDescriptor = null;

    private Activity mActivity = null;
    private Gson gson = new Gson();

    public String displayedTokenForSmallDetail = null;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds this
     * object; the glow and ring loops, the block timer and the delayed toasts all run there.
     */
    private Handler handler = new Handler();
    /**
     * Tick counter for checkRingingTone; it is wrapped back to 0 once it exceeds the ringing
     * interval minus one.
     */
    int numberOfPostsInInterval = 0;

    /**
     * Posted by checkGlowSignal itself, so once started the glow check repeats every 10 seconds
     * until unregisterReceivers removes it.
     */
    protected Runnable glowRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkGlowSignal();
        }
    };

    /**
     * Posted by checkRingingTone itself, so once started the ringing check repeats every second
     * until unregisterReceivers removes it.
     */
    protected Runnable ringRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkRingingTone();
        }
    };

    /**
     * Receives a job update as JSON plus the old and new stop lists and hands them to
     * handleJobUpdate; intents without extras are dropped.
     */
    private BroadcastReceiver jobUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String updatejson = intent.getExtras().getString("jobjson");
                String oldstoplist = intent.getExtras().getString("oldstoplist");
                String newstoplist = intent.getExtras().getString("newstoplist");

                handleJobUpdate(updatejson, oldstoplist, newstoplist);
            }
        }
    };

    /**
     * Triggers searchJobListForOldJobs with the receiving context, which prunes old or incomplete
     * jobs and saves only if it deleted something.
     */
    private BroadcastReceiver searchOldJobsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            searchJobListForOldJobs(context);
        }
    };

    /**
     * Job JSON last handled by the accept receivers; both the OK and the error receiver compare
     * the incoming JSON against it and overwrite it before handing off.
     */
    protected String oldjobjson = null;

    /**
     * Accept success path: "hideoutput" set to true suppresses the dialogs, toasts and screen
     * switches that handleAcceptOk and handleAcceptedJob would otherwise show.
     */
    private BroadcastReceiver acceptOkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String resultstring = intent.getExtras().getString("result");
                String jobjson = intent.getExtras().getString("jobjson");
                boolean hideFlag = intent.getExtras().getBoolean("hideoutput");
                if(jobjson != oldjobjson)
                {
                    oldjobjson = "" + jobjson;

                    handleAcceptOk(resultstring, jobjson, hideFlag);
                }
            }
        }
    };

    /**
     * Accept failure path, guarded by the same comparison against oldjobjson as the success
     * receiver.
     */
    private BroadcastReceiver acceptErrorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String resultstring = intent.getExtras().getString("result");
                String jobjson = intent.getExtras().getString("jobjson");
                if(jobjson != oldjobjson)
                {
                    oldjobjson = "" + jobjson;
                    handleAcceptError(resultstring, jobjson);
                }
            }
        }
    };

    /**
     * Status changes for a job token; a status of 5 that comes with a destination sector is
     * handled right here, and every other case goes to setJobToStatus.
     */
    private BroadcastReceiver setjobstatusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                int status = intent.getExtras().getInt("status");
                Timber.d("setjobstatusreceiver " + token + " " + status);
                String sector = intent.getExtras().getString("destsector");

                // Unlike setJobToStatus(token, 5), this path also stores the destination sector
                // and, unless a forced break is set, switches the cab to busy with a toast and the
                // save and redraw broadcasts; nothing happens if the token is not stored.
                if(status == 5 && sector != null)
                {
                    Job j = findJobWithToken(token);
                    if(j!=null)
                    {
                        j.jobdone = "5";
                        saveAllStoredJobs(mActivity, "Jobs jobstatus 5");

                        getDriver().setDestSector(sector);
                        if(!getVars().isFlagForcedBreak())
                        {
                            getVars().setCabStatus("busy");
                            String msg = mActivity.getString(R.string.Message_TaxiBusy);
                            Toast t = ToastHandler.getToastInstance(mActivity, msg, Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.TOP, 0, 150);
                            t.show();

                            Intent intent0 = new Intent("com.elledor.taxibutton.intent.action.SAVECABSTATUS");
                            intent0.putExtra("cabstatus", getVars().getCabStatus());
                            mActivity.getApplicationContext().sendBroadcast(intent0);

                            Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                            mActivity.getApplicationContext().sendBroadcast(intent2);
                        }
                    }
                }
                else
                    setJobToStatus(token, status);
            }
        }
    };

    /**
     * Approach response; handleJobApproachReceived decides between setting the status and
     * forwarding to the detail screen.
     */
    private BroadcastReceiver jobApproachReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                int status = intent.getExtras().getInt("status");
                handleJobApproachReceived(token, status);
            }
        }
    };

    /**
     * Begin response with the "remote" flag and an optional context web URL.
     */
    private BroadcastReceiver jobBeginReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                String remote = intent.getExtras().getString("remote");
                String weburl = intent.getExtras().getString("contextweburl");
                handleJobBeginReceived(token, remote, weburl);
            }
        }
    };

    /**
     * I-am-there response with an optional message that is shown as a long toast.
     */
    private BroadcastReceiver iamthereReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                String message = intent.getExtras().getString("message");
                handleIAmThereReceived(token, message);
            }
        }
    };

    /**
     * Single-stop end response; it shares handleJobEndReceived with the multistop receiver and
     * differs only in the action name used when forwarding to the detail screen.
     */
    private BroadcastReceiver jobFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                String weburl = intent.getExtras().getString("contextweburl");
                String forceSignature = intent.getExtras().getString("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE");
                handleJobEndReceived(token, weburl, forceSignature, "com.elledor.taxibutton.intent.action.END_SUCCESS");
            }
        }
    };

    /**
     * Multistop approach response; the handler also sends the fixed price to HaleBroadcastService
     * before the usual status handling.
     */
    private BroadcastReceiver jobApproachReceiver_multistop = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Timber.d("jobApproachReceiver_multistop");
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                int status = intent.getExtras().getInt("status");
                handleJobApproachReceived_Multistop(token, status);
            }
        }
    };

    /**
     * Server reports that no driver is assigned any more for a multistop job; the handler deletes
     * the job locally.
     */
    private BroadcastReceiver jobApproachCancelledReceiver_multistop = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Timber.d("jobApproachCancelledReceiver_multistop");
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                handleJobApproach_Cancelled_NoDriver_Multistop(token);
            }
        }
    };

    /**
     * Multistop begin response.
     */
    private BroadcastReceiver jobBeginReceiver_multistop = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = null;
                String remote = null;
                String stoptoken = null;
                String stopstatus = null;
                // All four extras are read inside one try block, so a failure leaves the remaining
                // values null; a null token makes handleJobBeginReceived_Multistop do nothing.
                try {token = intent.getExtras().getString("token"); remote = intent.getExtras().getString("remote"); stoptoken = intent.getExtras().getString("stoptoken"); stopstatus = intent.getExtras().getString("stopstatus"); } catch(Exception e) {}
                handleJobBeginReceived_Multistop(token, remote, stoptoken, stopstatus);
            }
        }
    };

    /**
     * Multistop I-am-there response, including the stop token, stop status and a context URL for a
     * web view.
     */
    private BroadcastReceiver iamthereReceiver_multistop = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                String message = intent.getExtras().getString("message");
                String stoptoken = intent.getExtras().getString("stoptoken");
                String stopstatus = intent.getExtras().getString("stopstatus");
                String contextUrl = intent.getExtras().getString("contextweburl");
                handleIAmThereReceived_Multistop(token, message, stoptoken, stopstatus, contextUrl);
            }
        }
    };

    /**
     * Multistop end response; it is forwarded under END_SUCCESS_MULTISTOP when the detail screen
     * is active.
     */
    private BroadcastReceiver jobFinishedReceiver_multistop = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getExtras() != null)
            {
                String token = intent.getExtras().getString("token");
                String weburl = intent.getExtras().getString("contextweburl");
                String forceSignature = intent.getExtras().getString("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE");
                handleJobEndReceived(token, weburl, forceSignature, "com.elledor.taxibutton.intent.action.END_SUCCESS_MULTISTOP");
            }
        }
    };

    /**
     * Forced jobs and their extra data, filled through the setters and consumed by
     * handleForcedJobs; entry i of each list belongs to the same job, so all three must stay
     * aligned by index.
     */
    private ArrayList<Job> arrForcedJobs = new ArrayList<Job>();
    private ArrayList<JobData> arrForcedJobAdditionalDatas = new ArrayList<JobData>();
    private ArrayList<JobData2> arrForcedJobAdditional2Datas = new ArrayList<JobData2>();

    /**
     * Copies the incoming list, so later changes to the caller's list do not change the offers
     * seen here.
     */
    @Override
    public void setM_JobOffers(ArrayList<TaxiDriverResponse.Job> m_JobOffers)
    {
        this.m_JobOffers = new ArrayList<>(m_JobOffers);
    }

    /**
     * Current offers from the server; getNumberOfOpenJobs, checkIfNewJob and the glow and ring
     * checks read it.
     */
    private ArrayList<Job> m_JobOffers;
    /**
     * Snapshot of m_JobOffers taken by copyNewJoblistIntoOldJoblist; checkIfNewJob compares the
     * current offers against it.
     */
    private ArrayList<Job> m_OldJobOffers;

    /**
     * Must run before the other methods: it sets mActivity, which almost every handler uses, takes
     * the lists from the Store and registers the receivers.
     */
    @Override
    public void setup(Activity activity)
    {
        mActivity = activity;

        // The Store's lists are cast, not copied, so until a setter or clearJobArrays replaces a
        // reference, changes made here are already visible through the Store.
        allStoredJobs = (ArrayList<TaxiDriverResponse.Job>) getStore(activity).allJobs;
        additionalJobData = (ArrayList<TaxiDriverResponse.JobData>) getStore(mActivity).moreJobDetails;
        additionalJobData2 = (ArrayList<TaxiDriverResponse.JobData2>) getStore(mActivity).moreJobDetails2;
        additionalStopData = (ArrayList<TaxiDriverResponse.StopData>) getStore(mActivity).stopDetails;
        m_Blacklist = (ArrayList<TaxiDriverResponse.Job>) getStore(mActivity).blackList;
        m_RedBlacklist = (ArrayList<TaxiDriverResponse.Job>) getStore(mActivity).redBlackList;
        m_OpenHotjobs = (ArrayList<TaxiDriverResponse.Job>) getStore(mActivity).openHotjobs;
        m_JobDestinations = (ArrayList<TaxiDriverResponse.JobDestination>) getStore(mActivity).allJobDestinations;
        m_JobDestinationCoordinates = (ArrayList<TaxiDriverResponse.JobDestinationCoordinates>) getStore(c).allJobDestinationCoordinates;

        // Forced-job destinations start empty on every setup; they are not loaded from the Store.
        arrForcedJobDestinations = new ArrayList<TaxiDriverResponse.JobDestination>();
        arrForcedJobDestinationCoordinates = new ArrayList<TaxiDriverResponse.JobDestinationCoordinates>();

        m_JobOffers = new ArrayList<Job>();
        m_OldJobOffers = new ArrayList<Job>();

        // Store fields that were never saved come back null; these lists are replaced with empty
        // ones so later code can iterate without null checks. The Store itself keeps null until
        // the next saveAllStoredJobs.
        if(m_Blacklist == null)
            m_Blacklist = new ArrayList<Job>();
        if(m_RedBlacklist == null)
            m_RedBlacklist = new ArrayList<Job>();
        if(allStoredJobs == null)
            allStoredJobs = new ArrayList<Job>();
        if(m_OpenHotjobs == null)
            m_OpenHotjobs = new ArrayList<Job>();
        if(m_JobDestinations == null)
            m_JobDestinations = new ArrayList<JobDestination>();
        if(m_JobDestinationCoordinates == null)
            m_JobDestinationCoordinates = new ArrayList<JobDestinationCoordinates>();
        if(additionalJobData == null)
            additionalJobData = new ArrayList<JobData>();
        if(additionalJobData2 == null)
            additionalJobData2 = new ArrayList<JobData2>();
        if(additionalStopData == null)
            additionalStopData = new ArrayList<StopData>();

        // Sent on the activity context before the receivers below are registered.
        Intent startIntent = new Intent("com.elledor.taxibutton.intent.action.CONTINUE_STARTUP_PROCESS");
        mActivity.sendBroadcast(startIntent);

        registerReceivers();
    }

    /**
     * Registers every job receiver on the application context with RECEIVER_NOT_EXPORTED, so only
     * broadcasts sent from inside this app reach them.
     */
    @Override
    public void registerReceivers()
    {
        IntentFilter setjobstatusFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SETJOBSTATUS");
        registerAppReceiver(setjobstatusReceiver, setjobstatusFilter);

        IntentFilter jobApproachFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBAPPROACH");
        registerAppReceiver(jobApproachReceiver, jobApproachFilter);

        IntentFilter jobBeginFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBBEGIN");
        registerAppReceiver(jobBeginReceiver, jobBeginFilter);

        IntentFilter jobFinishedFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBFINISHED");
        registerAppReceiver(jobFinishedReceiver, jobFinishedFilter);

        IntentFilter iamthereFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_IAMTHERE");
        registerAppReceiver(iamthereReceiver, iamthereFilter);

        IntentFilter jobApproachFilter_Multistop = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBAPPROACH_MULTISTOP");
        registerAppReceiver(jobApproachReceiver_multistop, jobApproachFilter_Multistop);

        IntentFilter jobApproachFilter_Multistop_Cancelled = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_CANCELLED_NODRIVER_MULTISTOP");
        registerAppReceiver(jobApproachCancelledReceiver_multistop, jobApproachFilter_Multistop_Cancelled);

        IntentFilter jobBeginFilter_Multistop = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBBEGIN_MULTISTOP");
        registerAppReceiver(jobBeginReceiver_multistop, jobBeginFilter_Multistop);

        IntentFilter jobFinishedFilter_Multistop = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBFINISHED_MULTISTOP");
        registerAppReceiver(jobFinishedReceiver_multistop, jobFinishedFilter_Multistop);

        IntentFilter iamthereFilter_Multistop = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_IAMTHERE_MULTISTOP");
        registerAppReceiver(iamthereReceiver_multistop, iamthereFilter_Multistop);

        IntentFilter acceptOkFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_ACCEPTOK");
        registerAppReceiver(acceptOkReceiver, acceptOkFilter);

        IntentFilter acceptErrorFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_ACCEPTERROR");
        registerAppReceiver(acceptErrorReceiver, acceptErrorFilter);

        IntentFilter jobUpdateFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBUPDATE");
        registerAppReceiver(jobUpdateReceiver, jobUpdateFilter);

        IntentFilter searchOldJobsFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SEARCH_JOBLIST_FOR_OLDJOBS");
        registerAppReceiver(searchOldJobsReceiver, searchOldJobsFilter);
    }

    /**
     * On Android 13 (TIRAMISU) and newer the export flag is passed to registerReceiver directly;
     * older versions go through ContextCompat. Registration uses the application context, which is
     * also the context safeUnregister unregisters from.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        Context appContext = mActivity.getApplicationContext();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            ContextCompat.registerReceiver(appContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters from the application context and swallows any exception, so a receiver that was
     * never registered, or a null mActivity, is a quiet no-op.
     */
    @Override
    public void safeUnregister(BroadcastReceiver r)
    {
        try
        {
            if(r!=null && mActivity!= null)
                mActivity.getApplicationContext().unregisterReceiver(r);
        }
        catch(Exception a)
        {
        }
    }

    /**
     * Removes the pending glow and ring runnables first, which stops both self-rescheduling loops,
     * then unregisters the receivers one by one.
     */
    @Override
    public void unregisterReceivers()
    {
        handler.removeCallbacks(glowRunnable);
        handler.removeCallbacks(ringRunnable);

        if(setjobstatusReceiver!=null)
            safeUnregister(setjobstatusReceiver);

        if(jobApproachReceiver!=null)
            safeUnregister(jobApproachReceiver);

        if(jobBeginReceiver!=null)
            safeUnregister(jobBeginReceiver);

        if(jobFinishedReceiver!=null)
            safeUnregister(jobFinishedReceiver);

        if(iamthereReceiver!=null)
            safeUnregister(iamthereReceiver);

        if(jobApproachReceiver_multistop!=null)
            safeUnregister(jobApproachReceiver_multistop);

        if(jobBeginReceiver_multistop!=null)
            safeUnregister(jobBeginReceiver_multistop);

        if(jobFinishedReceiver_multistop!=null)
            safeUnregister(jobFinishedReceiver_multistop);

        if(iamthereReceiver_multistop!=null)
            safeUnregister(iamthereReceiver_multistop);

        if(acceptOkReceiver != null)
            safeUnregister(acceptOkReceiver);

        if(acceptErrorReceiver != null)
            safeUnregister(acceptErrorReceiver);

        if(jobUpdateReceiver != null)
            safeUnregister(jobUpdateReceiver);

        if(searchOldJobsReceiver != null)
            safeUnregister(searchOldJobsReceiver);
    }

    /**
     * Replaces the lists with new empty ones instead of clearing them, so the Store keeps the old
     * contents until saveAllStoredJobs copies the new references in.
     */
    @Override
    public void clearJobArrays()
    {
        m_JobOffers = new ArrayList<Job>();
        m_OldJobOffers = new ArrayList<Job>();
        m_Blacklist = new ArrayList<Job>();
        m_RedBlacklist = new ArrayList<Job>();
        allStoredJobs = new ArrayList<Job>();
        m_OpenHotjobs = new ArrayList<Job>();
        m_JobDestinations = new ArrayList<JobDestination>();
        additionalJobData = new ArrayList<JobData>();
        additionalJobData2 = new ArrayList<JobData2>();
        additionalStopData = new ArrayList<StopData>();
        arrForcedJobDestinations = new ArrayList<JobDestination>();
    }



    /**
     * Replace-or-add by token: an existing entry for the same token is removed first, so the new
     * coordinates end up last in the list.
     */
    @Override
    public void updateJobDestinationCoordinates(JobDestinationCoordinates coordinates)
    {
        JobDestinationCoordinates existing = findDestinationCoordinatesForToken(coordinates.token);
        if(existing!=null)
            m_JobDestinationCoordinates.remove(existing);
        m_JobDestinationCoordinates.add(coordinates);
    }
    /**
     * Replace-or-add by token, as with the coordinates above; findDestinationForToken scans from
     * the end and therefore finds this newest entry first.
     */
    @Override
    public void updateJobDestination(JobDestination jd)
    {
        JobDestination existing = findDestinationForToken(jd.token);
        if(existing!=null)
            m_JobDestinations.remove(existing);
        m_JobDestinations.add(jd);
    }

    @Override
    public JobDestinationCoordinates findDestinationCoordinatesForToken(String token)
    {
        for(int i=0;i<DependencyRegistry.getInstance().jobs().getM_JobDestinationCoordinates().size();i++)
        {
            JobDestinationCoordinates coords = m_JobDestinationCoordinates.get(i);
            if(coords!=null && coords.token!=null && coords.token.equals(token))
                return(coords);
        }

        return(null);
    }

    /**
     * True only when a red-blacklisted job has the same token; a null job or a null token gives
     * false.
     */
    @Override
    public boolean isJobInRedBlackList(Job j)
    {
        if(j==null)
            return(false);

        if(j.token==null)
            return(false);

        for(int i = 0; i< m_RedBlacklist.size(); i++)
        {
            Job currentjob = m_RedBlacklist.get(i);
            if(j.token.equals(currentjob.token))
            {
                return(true);
            }
        }

        return(false);
    }

    /**
     * Collects the red-blacklisted jobs whose jobdone is "1" into a new list; the result is empty,
     * not null, when there are none, and null only when the red blacklist itself is null.
     */
    @Override
    public ArrayList<Job> getJustDeletedJobs()
    {
        if(m_RedBlacklist!=null)
        {
            ArrayList<Job> jobhintergrund = new ArrayList<Job>();
            if(m_RedBlacklist!=null && m_RedBlacklist.size()>0)
            {
                for(int i = 0; i< m_RedBlacklist.size(); i++)
                {
                    Job j = m_RedBlacklist.get(i);
                    if(j.jobdone!=null && j.jobdone.equals(new String("1")))
                    {
                        ParseTools.getJobMinutesFromNow(j.time);
                        jobhintergrund.add(j);
                    }
                }
            }

            return(jobhintergrund);
        }

        return(null);
    }

    /**
     * Refills the existing map instead of replacing it, so code that holds the map from
     * getUserPositions sees the new positions. A null argument leaves the map empty; the
     * USERPOSITIONS broadcast is sent only if setup has set mActivity.
     */
    @Override
    public void ParseUserPosition(HashMap<String, LatLng> positions)
    {
        userPositions.clear();

        if(positions!=null)
        {
            Iterator it = positions.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry nextpos = (Map.Entry)it.next();
                String userid = (String) nextpos.getKey();
                LatLng posObject = (LatLng) nextpos.getValue();
                userPositions.put(userid, posObject);
            }
        }

        if(mActivity!=null)
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.USERPOSITIONS");
            mActivity.sendBroadcast(intent);
        }
    }

    /**
     * Only the last stored job is checked: it is returned when its minute offset from ParseTools
     * is above -120, so an offset of -90 returns the job and -150 returns null.
     */
    @Override
    public Job getLatestJob()
    {
        if(allStoredJobs!=null && allStoredJobs.size()>0)
        {
            Job j = allStoredJobs.get(allStoredJobs.size()-1);
            int minutes = ParseTools.getJobMinutesFromNow(j.time);
            if(minutes>-120)
                return(j);
        }

        return(null);
    }

    /**
     * A job counts as open when its jobdone is set to anything other than "0" or "1", for example
     * "3", "4" or "5"; jobs with a null jobdone are skipped.
     */
    @Override
    public boolean isJobOpen()
    {
        if(allStoredJobs!=null && allStoredJobs.size()>0)
        {
            for(int i=0;i<allStoredJobs.size();i++)
            {
                Job j = allStoredJobs.get(i);
                if(j.jobdone!=null)
                {
                    if(!j.jobdone.equals("0") && !j.jobdone.equals("1"))
                    {
                        Timber.d("Job is open");
                        return(true);
                    }
                }
            }
        }

        return(false);
    }

    /**
     * The Context parameter shadows the mActivity field and is passed on to the delete and store
     * calls.
     */
    @Override
    public void searchJobListForOldJobs(Context mActivity) //deletes done jobs older than a day and incomplete jobs
    {
        int jobsdeleted = 0;
        //stored jobs:
        if(allStoredJobs!=null)
        {
            // The loop below iterates over a copy, because justDeleteJobWithToken_DontSaveJobs
            // removes entries from allStoredJobs and the red blacklist while it runs.
            ArrayList<Job> joblist = new ArrayList<Job>();
            if(allStoredJobs!=null && allStoredJobs.size()>0)
            {
                for(int i=0;i<allStoredJobs.size();i++)
                {
                    Job currentjob = allStoredJobs.get(i);
                    joblist.add(currentjob);
                }
            }
            if(allStoredJobs!=null)
            {
                for (int i = 0; i < joblist.size(); i++)
                {
                    Job j = joblist.get(i);
                    if (j.jobdone != null)
                    {
                        if (j.jobdone.equals(new String("1")))
                        {
                            int minutes = ParseTools.getJobMinutesFromNow(j.time);
                            // -60*24 = -1440 minutes: a done job whose offset is -1500 is deleted,
                            // one at -1000 stays.
                            if(minutes<=-60*24)
                            {
                                justDeleteJobWithToken_DontSaveJobs(mActivity, j.token);
                                jobsdeleted++;
                            }
                        }
                    }

                    // Jobs without a jobdone code or a street are deleted whatever their age; a
                    // job that also passed the age check above is deleted a second time, which
                    // finds nothing more and only raises the counter.
                    if(j.jobdone == null || j.street == null)
                    {
                        justDeleteJobWithToken_DontSaveJobs(mActivity, j.token);
                        jobsdeleted++;
                    }
                }
            }
        }

        //red blacklist:
        if (m_RedBlacklist != null)
        {
            // Same pass over the red blacklist; deleting by token also removes any stored job,
            // extra data and stops with that token.
            ArrayList<Job> joblist = new ArrayList<Job>();
            if(m_RedBlacklist!=null && m_RedBlacklist.size()>0)
            {
                for(int i=0;i<m_RedBlacklist.size();i++)
                {
                    Job currentjob = m_RedBlacklist.get(i);
                    joblist.add(currentjob);
                }
            }
            if (m_RedBlacklist != null)
            {
                for (int i = 0; i < joblist.size(); i++)
                {
                    Job j = joblist.get(i);
                    if (j.jobdone != null)
                    {
                        if (j.jobdone.equals(new String("1")))
                        {
                            int minutes = ParseTools.getJobMinutesFromNow(j.time);
                            if(minutes<=-60*24)
                            {
                                justDeleteJobWithToken_DontSaveJobs(mActivity, j.token);
                                jobsdeleted++;
                            }
                        }
                    }

                    if(j.jobdone == null || j.street == null)
                    {
                        justDeleteJobWithToken_DontSaveJobs(mActivity, j.token);
                        jobsdeleted++;
                    }
                }
            }
        }
        // The Store is persisted once after all deletions, and not at all when nothing was
        // deleted.
        if(jobsdeleted>0)
            doStoreAppData(mActivity, "PushAlert", "searchJobListForOldJobs", "after delete job");
    }

    /**
     * Clears the lists in place and points the Store at them, then persists; destinations,
     * coordinates, hot jobs and the plain blacklist are left as they are.
     */
    @Override
    public void eraseAllJobs(Context mActivity)
    {
        Store st = getStore(mActivity);

        if(allStoredJobs!=null)
        {
            allStoredJobs.clear();
            st.allJobs = allStoredJobs;
        }

        if(m_RedBlacklist!=null)
        {
            m_RedBlacklist.clear();
            st.redBlackList = m_RedBlacklist;
        }

        if(additionalJobData!=null)
        {
            additionalJobData.clear();
            st.moreJobDetails = additionalJobData;
        }

        if(additionalJobData2!=null)
        {
            additionalJobData2.clear();
            st.moreJobDetails2 = additionalJobData2;
        }

        if(additionalStopData!=null)
        {
            additionalStopData.clear();
            st.stopDetails = additionalStopData;
        }

        doStoreAppData(mActivity, "PushAlert", "deleteJobWithToken", "after erase all job");
    }

    /**
     * A null job or a price of exactly 0 returns without any change. A missing JobData entry is
     * created for the token; the price is stored as the float's text, so 12.5f becomes "12.5", and
     * the Store is then persisted.
     */
    @Override
    public void storePriceInAdditionalJobData(Context mActivity, TaxiDriverResponse.Job j, float price)
    {
        if(j==null || price==0)
        {
            return;
        }

        JobData jd = findAdditionalDataForJob(j.token);

        if(jd==null)
        {
            jd = new JobData();
            jd.token = j.token;
            jd.price = ""+price;
            additionalJobData.add(jd);
        }

        jd.price = ""+price;

        Store st = getStore(mActivity);
        st.moreJobDetails = additionalJobData;
        doStoreAppData(mActivity, "Jobs-Data-Instance", "storePrice", "after delete job");
    }

    /**
     * Deletes everything tied to the token and then persists the Store in one go.
     */
    @Override
    public void deleteJobWithToken(Context mActivity, String token)
    {
        justDeleteJobWithToken_DontSaveJobs(mActivity, token);
        doStoreAppData(mActivity, "PushAlert", "deleteJobWithToken", "after delete job");
    }

    /**
     * Removes a token from every in-memory list, points the Store fields at the lists and drops
     * the token from the SharedPreferences set, but does not persist the Store; callers that need
     * a save call doStoreAppData afterwards, as deleteJobWithToken does.
     */
    @Override
    public void justDeleteJobWithToken_DontSaveJobs(Context mActivity, String token)
    {
        if(token == null)
            return;

        Job j = findJobWithToken(token);
        // The lookup is repeated until it finds nothing, so every copy of the token is removed,
        // not only the first one.
        while(j != null)
        {
            allStoredJobs.remove(j);
            j = findJobWithToken(token);
        }

        j = findJobWithTokenInRedBlackList(token);
        while(j != null)
        {
            m_RedBlacklist.remove(j);
            j = findJobWithTokenInRedBlackList(token);
        }

        //remove additional job data:
        JobData addDat = findAdditionalDataForJob(token);
        if(addDat != null)
        {
            additionalJobData.remove(addDat);
        }

        JobData2 addDat2 = findAdditionalDataForJob2(token);
        if(addDat2 != null)
        {
            additionalJobData2.remove(addDat2);
        }

        //remove stop list:
        ArrayList<StopData> stopList = findStopList(token);
        // findStopList returns null when the job has no stops, so this guard also covers
        // single-stop jobs.
        if(stopList != null && stopList.size()>0)
        {
            if(additionalStopData != null)
            {
                for(int i=0;i<stopList.size();i++)
                {
                    StopData st = stopList.get(i);
                    additionalStopData.remove(st);
                }
            }
        }

        Store st = getStore(mActivity);
        st.allJobs = allStoredJobs;
        st.moreJobDetails = additionalJobData;
        st.moreJobDetails2 = additionalJobData2;
        st.redBlackList = m_RedBlacklist;
        st.stopDetails = additionalStopData;

        // Keeps the SharedPreferences token set in step with the lists, so loadPreordersFromFile
        // does not reaccept a deleted job.
        deleteJobInPreordersSet(token);
    }

    /**
     * Has a side effect: before collecting, it removes later duplicates of the same
     * token+stoptoken pair from additionalStopData itself. Returns null, not an empty list, when
     * no stop matches the token.
     */
    @Override
    public ArrayList<StopData> findStopList(String token)
    {
        HashMap<String, String> uniqueKeys = new HashMap<String, String>();
        ArrayList<StopData> coll = null;

        if(additionalStopData!=null)
        {
            if(additionalStopData.size()>0)
            {
                for(int i=0;i<additionalStopData.size();i++)
                {
                    StopData st = additionalStopData.get(i);
                    Timber.d(""+st.street);

                    // The key is a plain concatenation, so a null field becomes the text "null";
                    // with entries (A,s1), (A,s1), (B,s2) the second (A,s1) is removed and a
                    // lookup for A returns one stop.
                    String uniquekey = st.token + st.stoptoken;

                    String uniqueentry = uniqueKeys.get(uniquekey);

                    if(uniqueentry!=null && uniqueentry.equals("1"))
                    {
                        // After removing at i the next entry moves into slot i, so i is stepped
                        // back to check that entry too.
                        additionalStopData.remove(i);
                        i--;
                    }

                    uniqueKeys.put(uniquekey, "1");
                }

                Timber.d("-------------------------------------");

                for(int i=0;i<additionalStopData.size();i++)
                {
                    StopData st = additionalStopData.get(i);
                    Timber.d(""+st.street);

                    if(st.token!=null)
                    {
                        if(st.token.equals(token))
                        {
                            if(coll==null)
                                coll = new ArrayList<StopData>();

                            coll.add(st);
                        }
                    }
                }
            }
        }

        return(coll);
    }

    /**
     * Returns the first entry whose token equals the argument, or null; entries with a null token
     * are skipped.
     */
    @Override
    public JobData findAdditionalDataForJob(String token)
    {
        if(additionalJobData!=null)
        {
            for(int i=0;i<additionalJobData.size();i++)
            {
                JobData currentjob = additionalJobData.get(i);
                if(currentjob!=null && currentjob.token!=null)
                    if(currentjob.token.equals(token))
                        return(currentjob);
            }
        }

        return(null);
    }

    @Override
    public JobData2 findAdditionalDataForJob2(String token)
    {
        if(additionalJobData2!=null)
        {
            for(int i=0;i<additionalJobData2.size();i++)
            {
                JobData2 currentjob = additionalJobData2.get(i);
                if(currentjob!=null && currentjob.token!=null)
                    if(currentjob.token.equals(token))
                        return(currentjob);
            }
        }

        return(null);
    }

    /**
     * Linear scan of accepted jobs in list order; null entries and null tokens are skipped, and a
     * null argument never matches.
     */
    @Override
    public Job findJobWithToken(String token)
    {
        for(int i=0;i<allStoredJobs.size();i++)
        {
            Job currentjob = allStoredJobs.get(i);
            if(currentjob == null)
                continue;
            if(currentjob.token == null)
                continue;
            if(currentjob.token.equals(token))
                return(currentjob);

        }
        return(null);
    }

    /**
     * Same scan over the current offers instead of the accepted jobs.
     */
    @Override
    public Job findNewJobWithToken(String token)
    {
        for(int i=0;i<m_JobOffers.size();i++)
        {
            Job currentjob = m_JobOffers.get(i);
            if(currentjob == null)
                continue;
            if(currentjob.token == null)
                continue;
            if(currentjob.token.equals(token))
                return(currentjob);

        }
        return(null);
    }

    /**
     * Scans from the end, so if a token ever had several entries the one added last wins.
     */
    @Override
    public JobDestination findDestinationForToken(String token)
    {
        for(int i=m_JobDestinations.size()-1;i>=0;i--)
        {
            JobDestination currentjobdestination = m_JobDestinations.get(i);
            if(currentjobdestination==null)
                continue;
            if(currentjobdestination.token == null)
                continue;
            if(currentjobdestination.token.equals(token))
                return(currentjobdestination);

        }
        return(null);
    }

    /**
     * Backward scan like findDestinationForToken; handleForcedJobs and handleAcceptOk use it for
     * their replace-or-add of coordinates.
     */
    @Override
    public JobDestinationCoordinates findDestinationCoordinateForToken(String token)
    {
        for(int i= m_JobDestinationCoordinates.size()-1;i>=0;i--)
        {
            JobDestinationCoordinates currentjobdestination = m_JobDestinationCoordinates.get(i);
            if(currentjobdestination==null)
                continue;
            if(currentjobdestination.token == null)
                continue;
            if(currentjobdestination.token.equals(token))
                return(currentjobdestination);

        }
        return(null);
    }

    /**
     * Used by both accept handlers to ignore further responses for a job that was already reported
     * as cancelled.
     */
    @Override
    public Job findCancelledJobWithToken(String token)
    {
        for(int i=0;i<cancelledJobs.size();i++)
        {
            Job currentjob = cancelledJobs.get(i);
            if(currentjob == null)
                continue;
            if(currentjob.token == null)
                continue;
            if(currentjob.token.equals(token))
                return(currentjob);

        }
        return(null);
    }

    @Override
    public Job findJobWithTokenInRedBlackList(String token)
    {
        for(int i=0;i< m_RedBlacklist.size();i++)
        {
            Job currentjob = m_RedBlacklist.get(i);
            if(currentjob == null)
                continue;
            if(currentjob.token == null)
                continue;
            if(currentjob.token.equals(token))
                return(currentjob);

        }
        return(null);
    }

    /**
     * The Context argument is ignored; there is one Store, obtained from the stores dependency.
     */
    @Override
    public Store getStore(Context activity)
    {
        return(DependencyRegistry.getInstance().stores().getStore());
    }

    /**
     * Returns null when the position is at or past the end of the list.
     */
    @Override
    public Job findJobWithPosition(int position)
    {
        if(position<allStoredJobs.size())
        {
            return(allStoredJobs.get(position));
        }

        return(null);
    }

    @Override
    public Job findNewJobWithPosition(int position)
    {
        if(position<m_JobOffers.size())
        {
            return(m_JobOffers.get(position));
        }

        return(null);
    }

    /**
     * Takes a snapshot of the offers for checkIfNewJob; the Job objects are shared with
     * m_JobOffers, only the list is separate.
     */
    @Override
    public void copyNewJoblistIntoOldJoblist()
    {
        m_OldJobOffers.clear();

        if(m_JobOffers!=null && m_JobOffers.size()>0)
        {
            for(int i=0;i<m_JobOffers.size();i++)
            {
                Job currentjob = m_JobOffers.get(i);
                m_OldJobOffers.add(currentjob);
            }
        }
    }

    /**
     * Reschedules itself one second ahead before doing anything else, so the loop keeps running
     * even if a later step throws.
     */
    @Override
    public void checkRingingTone()
    {
        handler.removeCallbacks(ringRunnable);
        handler.postDelayed(ringRunnable, 1000);

        int tcount = getNumberOfOpenJobs();
        numberOfPostsInInterval++;

        // With a ringing interval of 3 the counter goes 1, 2, 3 and is then reset to 0, so the
        // chord sounds every third second while offers are open; an interval of 0 or 1 resets it
        // on every tick.
        if(DependencyRegistry.getInstance().notNull() && (getVars() != null))
            if (numberOfPostsInInterval > getVars().getJobRingingInterval() - 1)
                numberOfPostsInInterval = 0;

        if(numberOfPostsInInterval == 0)
        {
            if (tcount > 0)
            {
                // The chord plays only when the sounds dependency is present and the ringing flag
                // equals 1.
                if (DependencyRegistry.getInstance().notNull() && (getVars() != null))
                    if (DependencyRegistry.getInstance().sounds() != null)
                        if (getVars().isJobRingingFlag() == 1)
                            DependencyRegistry.getInstance().sounds().playChordSound();
            }
        }
    }

    /**
     * Reschedules itself every 10 seconds. Orange takes priority: it is sent whenever
     * getRunningJob finds a job, yellow only when there is none and at least one offer is still
     * unaccepted, otherwise NO_GLOW.
     */
    @Override
    public void checkGlowSignal()
    {
        handler.removeCallbacks(glowRunnable);
        handler.postDelayed(glowRunnable,10000);

        int tcount = getNumberOfOpenJobs();
        Job active = getRunningJob();

        if(active!=null)
        {
            if(mActivity!=null)
            {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.GLOW_ORANGE");
                mActivity.sendBroadcast(intent);
            }
        }
        else if(tcount>0)
        {
            if(mActivity!=null)
            {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.GLOW_YELLOW");
                mActivity.sendBroadcast(intent);
            }
        }
        else
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.NO_GLOW"));
        }
    }

    /**
     * Counts offers whose token is not among the accepted jobs; with three offers of which one was
     * already accepted the result is 2.
     */
    @Override
    public int getNumberOfOpenJobs()
    {
        int tcount = 0;

        if(m_JobOffers!=null)
        {
            for(int i=0,count=m_JobOffers.size();i<count;i++)
            {
                Job currentnew = m_JobOffers.get(i);
                boolean newone = true;
                for(int j=0;j<allStoredJobs.size();j++)
                {
                    Job currentold = allStoredJobs.get(j);
                    if(currentold.token.equals(currentnew.token))
                    {
                        newone = false; //angenommen
                    }
                }

                if(newone)
                    tcount++;
            }
        }

        return(tcount);
    }

    /**
     * Returns the first accepted job whose token is not on the red blacklist, whatever its jobdone
     * code; checkGlowSignal uses it to choose orange.
     */
    protected Job getRunningJob()
    {
        for(int i=0;i<allStoredJobs.size();i++)
        {
            Job candidate = allStoredJobs.get(i);
            if(candidate.token!=null)
            {
                String token = candidate.token;
                Job blackjob = findJobWithTokenInRedBlackList(token);
                if(blackjob == null)
                {
                    return(candidate);
                }
            }
        }

        return(null);
    }

    /**
     * Like getRunningJob, but the job must also carry jobdone "3", "4" or "5", the codes the
     * approach, I-am-there and begin handlers set.
     */
    @Override
    public Job getActive()
    {
        for(int i=0;i<allStoredJobs.size();i++)
        {
            Job candidate = allStoredJobs.get(i);
            if(candidate.token!=null)
            {
                String token = candidate.token;
                Job blackjob = findJobWithTokenInRedBlackList(token);
                if(blackjob == null && candidate.jobdone!=null)
                {
                    if(candidate.jobdone.equals("3") || candidate.jobdone.equals("4") || candidate.jobdone.equals("5"))
                        return(candidate);
                }
            }
        }

        return(null);
    }

    /**
     * Applies the same test as getActive: first stored job not on the red blacklist with jobdone
     * "3", "4" or "5".
     */
    @Override
    public Job getActiveJobWithFahrtbeginnStatus()
    {
        for(int i=0;i<allStoredJobs.size();i++)
        {
            Job candidate = allStoredJobs.get(i);
            if(candidate.token!=null)
            {
                String token = candidate.token;
                Job blackjob = findJobWithTokenInRedBlackList(token);
                if(blackjob == null && candidate.jobdone!=null)
                {
                    if(candidate.jobdone.equals("3") || candidate.jobdone.equals("4") || candidate.jobdone.equals("5"))
                        return(candidate);
                }
            }
        }

        return(null);
    }

    /**
     * Returns the first offer whose token is missing from the snapshot taken by
     * copyNewJoblistIntoOldJoblist. If either list is empty it returns null, so the first batch of
     * offers after an empty snapshot is never reported as new.
     */
    @Override
    public Job checkIfNewJob()
    {
        if(m_JobOffers!=null && m_OldJobOffers!=null)
        {
            if(m_JobOffers!=null && m_JobOffers.size()>0 && m_OldJobOffers.size()>0)
            {
                for(int i=0;i<m_JobOffers.size();i++)
                {
                    Job newjob = m_JobOffers.get(i);
                    Job alreadyhave = null;

                    for(int j=0;j<m_OldJobOffers.size();j++)
                    {
                        Job oldjob = m_OldJobOffers.get(j);
                        if(oldjob.token!=null && newjob.token!=null && oldjob.token.equals(newjob.token))
                        {
                            alreadyhave = oldjob;
                        }
                    }

                    if(alreadyhave==null)
                    {
                        return(newjob);
                    }
                }
            }
        }
        return(null);
    }

    /**
     * The Context is not used; the three strings are only passed on to the stores dependency as
     * labels for the save.
     */
    @Override
    public void doStoreAppData(Context mActivity, String whichclass, String who, String why)
    {
        DependencyRegistry.getInstance().stores().doStoreAppData(whichclass, who, why);
    }

    /**
     * Points every persisted Store field at this object's current lists and then persists them;
     * forced-job lists, offers and cancelled jobs are not part of the save.
     */
    @Override
    public void saveAllStoredJobs(Context mActivity, String comment)
    {
        Store st = getStore(mActivity);

        st.allJobs = allStoredJobs;
        st.blackList = m_Blacklist;
        st.redBlackList = m_RedBlacklist;
        st.openHotjobs = m_OpenHotjobs;
        st.allJobDestinations = m_JobDestinations;
        st.allJobDestinationCoordinates = m_JobDestinationCoordinates;
        st.moreJobDetails = additionalJobData;
        st.moreJobDetails2 = additionalJobData2;
        st.stopDetails = additionalStopData;

        doStoreAppData(mActivity, "Jobs", "saveAllStoredJobs", "save all jobs");
    }

    /**
     * Adds the job only if no hot job has the same token, and persists only when something was
     * added.
     */
    @Override
    public void saveHotjob(Context mActivity, Job j)
    {
        if(m_OpenHotjobs==null)
            m_OpenHotjobs = new ArrayList<Job>();

        if(m_OpenHotjobs.size()>0)
        {
            for(int i=0;i<m_OpenHotjobs.size();i++)
            {
                Job currentjob = m_OpenHotjobs.get(i);
                if(currentjob!=null && j!=null)
                {
                    if(currentjob.token!=null && j.token!=null)
                    {
                        if(currentjob.token.equals(j.token))
                        {
                            return;
                        }
                    }
                }
            }
        }

        m_OpenHotjobs.add(j);
        doStoreAppData(mActivity, "Jobs", "saveHotjob", "save hot job");
    }

    /**
     * Removes every hot job with the same token, iterating over a copy because entries are removed
     * along the way; the Store is persisted whenever the list was non-empty, even if nothing
     * matched.
     */
    @Override
    public void eraseHotjob(Context mActivity, Job j)
    {
        if(m_OpenHotjobs!=null && m_OpenHotjobs.size()>0)
        {
            ArrayList<Job> joblist = new ArrayList<Job>();
            for(int i=0;i<m_OpenHotjobs.size();i++)
            {
                Job currentjob = m_OpenHotjobs.get(i);
                joblist.add(currentjob);
            }

            for(int i=0;i<joblist.size();i++)
            {
                Job currentjob = joblist.get(i);
                if(currentjob!=null && j!=null)
                {
                    if(currentjob.token!=null && j.token!=null)
                    {
                        if (currentjob.token.equals(j.token))
                        {
                            m_OpenHotjobs.remove(currentjob);
                        }
                    }
                }
            }

            doStoreAppData(mActivity, "Jobs", "eraseHotjob", "erase hotjob");
        }
    }


    /**
     * Maps server status codes to jobdone: 3 or 103 gives "3", 4 or 104 gives "4", 5 or 105 gives
     * "5", and 1 gives "1". Only 105 and 1 also change the cab status; other codes and unknown
     * tokens change nothing.
     */
    @Override
    public void setJobToStatus(String token, int status)
    {
        if(status==3 || status==103)
        {
            Job j = findJobWithToken(token);
            if(j!=null)
            {
                j.jobdone = "3";
                saveAllStoredJobs(mActivity, "Jobs setJobToStatus 3");
            }
        }
        else if(status==4 || status==104)
        {
            Job j = findJobWithToken(token);
            if(j!=null)
            {
                j.jobdone = "4";
                saveAllStoredJobs(mActivity, "Jobs setJobToStatus 4");
            }
        }
        else if(status==5 || status==105)
        {
            Job j = findJobWithToken(token);
            if(j!=null)
            {
                j.jobdone = "5";
                saveAllStoredJobs(mActivity, "Jobs setJobToStatus 5");

                // Only the 105 form of the begin status switches the cab to busy; a plain 5
                // updates the job and saves without a toast.
                if(status==105)
                {
                    if(!getVars().isFlagForcedBreak())
                    {
                        getVars().setCabStatus("busy");
                        String msg = mActivity.getString(R.string.Message_TaxiBusy);
                        Toast t = ToastHandler.getToastInstance(mActivity, msg, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.TOP, 0, 150);
                        t.show();

                        Intent intent0 = new Intent("com.elledor.taxibutton.intent.action.SAVECABSTATUS");
                        intent0.putExtra("cabstatus", getVars().getCabStatus());
                        mActivity.getApplicationContext().sendBroadcast(intent0);

                        Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                        mActivity.getApplicationContext().sendBroadcast(intent2);
                    }
                }
            }
        }
        else if(status==1)
        {
            // The token leaves the SharedPreferences set even when the job is not found locally.
            DependencyRegistry.getInstance().jobs().deleteJobInPreordersSet(token);
            Job j = findJobWithToken(token);
            if(j!=null)
            {
                j.jobdone = "1";
                // A forced break keeps the cab status unchanged, so the driver stays on break
                // after finishing the job.
                if(!getVars().isFlagForcedBreak())
                {
                    getVars().setCabStatus("idle");
                    String msg = mActivity.getString(R.string.Message_TaxiFree);
                    Toast t = ToastHandler.getToastInstance(mActivity, msg, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0, 150);
                    t.show();

                    Intent intent0 = new Intent("com.elledor.taxibutton.intent.action.SAVECABSTATUS");
                    intent0.putExtra("cabstatus", getVars().getCabStatus());
                    mActivity.getApplicationContext().sendBroadcast(intent0);

                    Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                    mActivity.getApplicationContext().sendBroadcast(intent2);
                }

                // The job is added to the red blacklist once, which makes getRunningJob and
                // getActive skip it from now on.
                if(!isJobInRedBlackList(j))
                    m_RedBlacklist.add(j);

                saveAllStoredJobs(mActivity, "Jobs setJobToStatus 1");
            }
        }
    }

    /**
     * True when there is no latest job, or when the latest job's minute offset is at least the
     * incoming one's; offsets 30 and 10 give true, 10 and 30 give false.
     */
    @Override
    public boolean isMostActualJob(Job j)
    {
        Job l = findLatestJob();
        if (l == null)
            return (true);

        int minutes_latest = ParseTools.getJobMinutesFromNow(l.time);
        int minutes_incoming = ParseTools.getJobMinutesFromNow(j.time);

        if(minutes_latest>=minutes_incoming)
            return true;

        return(false);
    }

    /**
     * Stores a freshly accepted job, then unless hideFlag is set builds the acceptance text,
     * chooses the screen to show and schedules toasts and messages on the handler.
     */
    @Override
    public void handleAcceptedJob(Job j, final String jobmessage, boolean hideFlag)
    {
        if (allStoredJobs == null)
            allStoredJobs = new ArrayList<Job>();

        if (additionalJobData == null)
            additionalJobData = new ArrayList<JobData>();

        if (additionalJobData2 == null)
            additionalJobData2 = new ArrayList<JobData2>();

        if (additionalStopData == null)
            additionalStopData = new ArrayList<StopData>();

        eraseHotjob(mActivity, j);

        // A job without a time is neither stored nor removed from the offers, and no save happens;
        // the hot-job entry is still dropped above.
        if (j != null)
            if (j.time != null)
            {
                allStoredJobs.add(j);
                m_JobOffers.remove(j);

                checkGlowSignal();

                saveAllStoredJobs(mActivity, "Jobs handleAcceptedJob");
            }

        if(!hideFlag)
        {
            JobData addData = findAdditionalDataForJob(j.token);
            JobData2 addData2 = findAdditionalDataForJob2(j.token);

            String show = mActivity.getString(R.string.Alert_Message_ContractAccept2);
            boolean execute = false;

            // An invoice flag of "1" appends the invoice line and marks the composed text to be
            // shown.
            if (j != null && addData != null)
            {
                if (addData.invoice != null)
                {
                    if (addData.invoice.equals("1"))
                    {
                        String invoiceMessage = mActivity.getResources().getString(R.string.invoice_message);
                        show = show + "\n"+invoiceMessage;
                        execute = true;
                    }
                }
            }

            // free9 "1" in JobData2 replaces the formatted fixed price with the hidden-price text.
            boolean b_FixedPriceHidden = false;

            if(addData2!=null)
                if(addData2.free9!=null)
                    if(addData2.free9.equals("1"))
                        b_FixedPriceHidden = true;


            // free4 "1" replaces the whole text with the clinic message and keeps the price from
            // being appended.
            boolean b_TurnOffMessage = false;

            if (j != null && addData != null)
                if (addData.free4 != null)
                    if (addData.free4.equals("1"))
                    {
                        String clinicmessage = mActivity.getResources().getString(R.string.Message_Clinic);
                        show = clinicmessage;

                        b_TurnOffMessage = true;
                    }

            // An unparsable or zero price is skipped; otherwise it is formatted with the
            // FixedPrice string, so 12.5 fills that template with 12.5.
            if(addData != null)
            {
                if(addData.price != null)
                {
                    float price = 0;
                    try
                    {
                        price = Float.parseFloat(addData.price);
                    }
                    catch(Exception e)
                    {
                    }

                    if(price!=0)
                    {
                        String p = "";
                        p = String.format(mActivity.getResources().getString(R.string.FixedPrice), price);
                        if(b_FixedPriceHidden)
                            p = mActivity.getResources().getString(R.string.FixedPriceHidden);

                        if(!b_TurnOffMessage)
                            show = show + p;
                        execute = true;
                    }
                }
            }

            // Computed before the delayed runnables run, so they use the decision made now even if
            // the latest job changes in the meantime.
            final boolean bShowsNewJob = isMostActualJob(j);

            // While mobile payment is active the accepted-job screen is not opened; PushJobHelper
            // returns to the previous screen instead.
            if(getRouter().isMobilePaymentActive())
            {
                PushJobHelper.backToOldScreen();
            }
            else
            {
                if(bShowsNewJob)
                {
                    Intent showOfferIntent = new Intent("com.elledor.taxibutton.intent.action.SHOWACCEPTEDJOB");
                    mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEACTIVE_LOCKSCREEN"));
                    mActivity.sendBroadcast(showOfferIntent);
                }
                else
                {
                    // When the job is not the newest, the driver is taken back to screen 44 only
                    // if that was the last screen visited.
                    if (getVars().getLastVisitedScreen() == 44)
                    {
                        getRouter().switchTo(44);
                    }
                }
            }

            boolean b_AntimodeDetected = false;

            TaxiDriverResponse.JobData2 jd2 = findAdditionalDataForJob2(j.token);

            if (jd2 != null && jd2.free7 != null)
                if (jd2.free7.equals("1"))
                    b_AntimodeDetected = true;

            // free7 "1" in JobData2 suppresses the accept toast and the find-new-job toast that
            // otherwise appear two seconds later.
            if(!b_AntimodeDetected)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Re-checked when the runnable runs, because the registry or the alerts
                        // may be gone by then.
                        if(DependencyRegistry.getInstance().notNull() && getAlerts()!=null)
                        {
                            getAlerts().showAcceptToast();
                            if (!bShowsNewJob)
                            {
                                getAlerts().showFindNewJobToast();
                                mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEACTIVE_LOCKSCREEN"));
                            }
                        }
                    }
                }, 2000);
            }

            // A message sent by the server takes precedence over the composed text; either is
            // shown five seconds after acceptance.
            if (jobmessage != null)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(DependencyRegistry.getInstance().notNull() && getAlerts() != null)
                            getAlerts().showAcceptedMessage(jobmessage);
                    }
                }, 5000);
            }
            else if (execute)
            {
                final String acceptedMessage = show;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(DependencyRegistry.getInstance().notNull() && getAlerts() != null)
                            getAlerts().showAcceptedMessage(acceptedMessage);
                    }
                }, 5000);
            }

            // The clinic text is scheduled separately, so it is shown even when the server also
            // sent a message.
            if(b_TurnOffMessage)
            {
                final String acceptedMessage = show;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(DependencyRegistry.getInstance().notNull() && getAlerts() != null)
                            getAlerts().showAcceptedMessage(acceptedMessage);
                    }
                }, 5000);
            }

            // Sent on the application context whenever the accept output is not hidden.
            Intent red = new Intent("com.elledor.mytaxidriver.intent.action.DRAWREDGREEN");
            mActivity.getApplicationContext().sendBroadcast(red);
        }
    }

    /**
     * While the detail screen is active the status is left untouched here and APPROACH_SUCCESS
     * with the token is broadcast for that screen.
     */
    @Override
    public void handleJobApproachReceived(String token, int status)
    {
        if(!getRouter().isDetailScreenActive())
            setJobToStatus(token, status);
        else
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.APPROACH_SUCCESS");
            intent.putExtra("token", token);
            mActivity.sendBroadcast(intent);
        }
    }

    /**
     * The message toast is shown in either case; the job is marked "4" and saved only when the
     * detail screen is not active, otherwise BINDA_SUCCESS is sent instead.
     */
    @Override
    public void handleIAmThereReceived(String token, String message)
    {
        if(message!=null)
        {
            Toast t = ToastHandler.getToastInstance(mActivity, message, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();
        }
        if(!getRouter().isDetailScreenActive())
        {
            Job j = findJobWithToken(token);
            if(j!=null)
            {
                j.jobdone = "4";

                saveAllStoredJobs(mActivity, "Jobs handleIAmThereReceived");
            }
        }
        else
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.BINDA_SUCCESS");
            intent.putExtra("token", token);
            mActivity.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Reconciles a list of server-side tokens with the local jobs: a stored job that is still open
     * switches the cab to busy, and a token not stored locally is reaccepted through the rest
     * layer with the server's status.
     */
    @Override
    public void checkStoredJobsWithArray(ArrayList<JobInfo> joblist)
    {
        if(joblist != null)
        {
            Timber.d("checkStoredJobsWithArray: " + joblist.size());
            for(int i=0;i<joblist.size();i++)
            {
                JobInfo nextinfo = joblist.get(i);
                Timber.d("" + nextinfo.token + " " + nextinfo.status);
                boolean bFound = false;
                //jobs that are not stored locally get reaccepted:
                for(int j=0;j<allStoredJobs.size();j++)
                {
                    Job nextjob = allStoredJobs.get(j);
                    if(nextjob.token.equals(nextinfo.token))
                    {
                        // Only codes other than "0" and "1" count as open, matching isJobOpen.
                        if(!nextjob.jobdone.equals("0") && !nextjob.jobdone.equals("1"))
                        {
                            Timber.d("Job is open");
                            getVars().setCabStatus("busy");
                            getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI"));
                        }

                        bFound = true;
                        Timber.d("Found");
                    }
                }
                if(!bFound)
                {
                    // The reaccept request gets a new Job that carries only the token.
                    Job j = new Job();
                    j.token = nextinfo.token;
                    Timber.d("Reaccept job with token: " + nextinfo.token);
                    DependencyRegistry.getInstance().rest().doIssueReaccept(j, nextinfo.status);
                }
            }
        }
    }

    /**
     * Replace-or-add for the extra data of one token; a null argument leaves that list untouched.
     * Nothing is persisted here.
     */
    @Override
    public void exchangeJobData(String token, TaxiDriverResponse.JobData jd, TaxiDriverResponse.JobData2 jd2)
    {
        if(jd!=null)
        {
            JobData dataToRemove = findAdditionalDataForJob(token);
            if(dataToRemove != null)
                additionalJobData.remove(dataToRemove);
            additionalJobData.add(jd);
        }

        if(jd2!=null)
        {
            JobData2 dataToRemove = findAdditionalDataForJob2(token);
            if(dataToRemove != null)
                additionalJobData2.remove(dataToRemove);
            additionalJobData2.add(jd2);
        }
    }

    /**
     * Outside the detail screen the job is set to "5" through setJobToStatus, and a web content
     * switch is broadcast only for a non-empty context URL, which is also stored with the
     * descriptor "begin".
     */
    @Override
    public void handleJobBeginReceived(String token, String remote, String contexturl)
    {
        if(!getRouter().isDetailScreenActive())
        {
            // Status 5 rather than 105, so the cab status is not changed on this path.
            setJobToStatus(token, 5);

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT");
            intent.putExtra("token", token);

            if(contexturl!=null)
                if(!contexturl.equals(""))
                {
                    currentContextUrl = contexturl;
                    activityBeforeWebActivityDescriptor = "begin";
                    intent.putExtra("contextweburl", contexturl);
                    intent.putExtra("beforewebactivity", "begin");
                    mActivity.getApplicationContext().sendBroadcast(intent);
                }
        }
        else
        {
            // With the detail screen active, BEGIN_SUCCESS carries the token and the remote flag
            // for that screen to handle.
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.BEGIN_SUCCESS");
            intent.putExtra("token", token);
            intent.putExtra("remote", remote);
            mActivity.getApplicationContext().sendBroadcast(intent);

            if(contexturl!=null)
                if(!contexturl.equals(""))
                {
                    Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT");
                    intent2.putExtra("token", token);
                    currentContextUrl = contexturl;
                    activityBeforeWebActivityDescriptor = "begin";
                    intent.putExtra("contextweburl", contexturl);
                    intent.putExtra("beforewebactivity", "begin");
                    mActivity.getApplicationContext().sendBroadcast(intent2);
                }
        }
    }

    /**
     * Shared by the single-stop and multistop end receivers; action names the broadcast used when
     * the detail screen is active.
     */
    @Override
    public void handleJobEndReceived(String token, String contexturl, String forceSignature, String action)
    {
        // The token leaves the SharedPreferences set and the destination sector is reset to "0"
        // before either branch runs.
        DependencyRegistry.getInstance().jobs().deleteJobInPreordersSet(token);
        getDriver().setDestSector("0");

        if(!getRouter().isDetailScreenActive())
        {
            Job j = findJobWithToken(token);
            if(j!=null)
            {
                j.jobdone = "1";
                // The cab goes idle only on the first end for a job; a repeated end finds the job
                // already on the red blacklist and skips the toast and the broadcasts.
                if(!isJobInRedBlackList(j))
                {
                    m_RedBlacklist.add(j);

                    if(!getVars().isFlagForcedBreak())
                    {
                        getVars().setCabStatus("idle");
                        String msg = mActivity.getString(R.string.Message_TaxiFree);
                        Toast t = ToastHandler.getToastInstance(mActivity, msg, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.TOP, 0, 150);
                        t.show();

                        Intent intent = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                        mActivity.getApplicationContext().sendBroadcast(intent);

                        Intent update = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                        update.putExtra("cabstatus", getVars().getCabStatus());
                        mActivity.sendBroadcast(update);
                    }
                }
                // Saved even when the job was already blacklisted, so the "1" written above always
                // reaches the Store.
                saveAllStoredJobs(mActivity, "Jobs handleJobEndReceived");

                // A non-empty context URL opens web content with the descriptor cleared, which
                // tells later readers the web view did not come from a begin.
                if(contexturl!=null)
                    if(contexturl.length()>0)
                    {
                        currentContextUrl = contexturl;
                        activityBeforeWebActivityDescriptor = null;

                        if(mActivity!=null)
                        {
                            Intent intent = new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT");
                            mActivity.sendBroadcast(intent);
                        }
                    }
            }
        }
        else
        {
            // With the detail screen active nothing is changed locally; the end is forwarded under
            // the given action.
            Intent intent = new Intent(action);
            intent.putExtra("token", token);

            if(contexturl!=null)
            {
                currentContextUrl = contexturl;
                activityBeforeWebActivityDescriptor = null;
                intent.putExtra("contextweburl", contexturl);
            }
            // The signature extra is forwarded only when its value is exactly "1".
            if(forceSignature!=null)
                if(forceSignature.equals("1"))
                    intent.putExtra("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE", forceSignature);

            mActivity.getApplicationContext().sendBroadcast(intent);
        }
    }


    /**
     * Shows the cancel message, deletes the job with everything tied to its token, tells the
     * screens through JOBDELETED and, if no other job is open, sets the cab idle unless it is on
     * break.
     */
    @Override
    public void handleJobApproach_Cancelled_NoDriver_Multistop(String token)
    {
        Job cancelledJob = DependencyRegistry.getInstance().jobs().findJobWithToken(token);

        if(cancelledJob!=null)
        {
            getAlerts().showCancelMessage(cancelledJob);
            // deleteJobWithToken already persists; the save on the next line writes the current
            // lists to the Store again.
            deleteJobWithToken((Activity)mActivity, cancelledJob.token);

            saveAllStoredJobs((Activity)mActivity, "Jobs handle cancelled status in approach response");

            //Inform screen:
            Intent jobdeleted = new Intent("com.elledor.taxibutton.intent.action.JOBDELETED");
            jobdeleted.putExtra("token", cancelledJob.token);
            mActivity.sendBroadcast(jobdeleted);

            // The cab status is only touched when no stored job remains open and the driver is not
            // on "break".
            if (!DependencyRegistry.getInstance().jobs().isJobOpen())
            {
                if (!getVars().getCabStatus().contentEquals("break"))
                {
                    getVars().setCabStatus("idle");

                    Intent update = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                    update.putExtra("cabstatus", getVars().getCabStatus());
                    mActivity.sendBroadcast(update);
                }
            }
        }

        // The chat sound plays even when no job with the token was found.
        DependencyRegistry.getInstance().sounds().playChatSound();
    }

    /**
     * Returns -1 when the token has no JobData, no price or a price that does not parse; otherwise
     * the parsed value, which may be 0.
     */
    public float getFixedPriceForJobWithToken(String token)
    {
        TaxiDriverResponse.JobData additionalJobData = findAdditionalDataForJob(token);
        if(additionalJobData == null || additionalJobData.price == null)
            return(-1);

        try
        {
            return Float.parseFloat(additionalJobData.price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return(-1);
        }
    }

    @Override
    public void handleJobApproachReceived_Multistop(String token, int status)
    {
        float fix_price = getFixedPriceForJobWithToken(token);

        if(fix_price > 0)
        {
            // The price is sent in hundredths, truncated by the int cast: 12.5 becomes 1250 and
            // 12.345 becomes 1234; only prices above 0 are sent.
            HaleBroadcastService.sendTripDetails((int)(fix_price *100), 8);
        }

        if(!getRouter().isDetailScreenActive())
            setJobToStatus(token, status);
        else
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.APPROACH_SUCCESS_MULTISTOP");
            intent.putExtra("token", token);
            mActivity.sendBroadcast(intent);
        }
    }

    /**
     * Outside the detail screen the job is marked "4", saved and a web view is opened for a
     * non-null context URL; with the detail screen active everything, including the stop token and
     * status, is forwarded in BINDA_SUCCESS_MULTISTOP.
     */
    @Override
    public void handleIAmThereReceived_Multistop(String token, String message, String stoptoken, String stopstatus, String contextUrl)
    {
        if(message != null)
        {
            Toast t = ToastHandler.getToastInstance(mActivity, message, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();
        }
        if(!getRouter().isDetailScreenActive())
        {
            Job j = findJobWithToken(token);
            if(j!=null)
            {
                j.jobdone = "4";

                saveAllStoredJobs(mActivity, "Jobs handleIamThereReceived Multistop");
            }

            if(contextUrl != null)
            {
                Intent webview = new Intent("com.elledor.taxibutton.intent.action.SHOW_WEB_VIEW");
                webview.putExtra("contextweburl", contextUrl);

                mActivity.getApplicationContext().sendBroadcast(webview);
            }
        }
        else
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.BINDA_SUCCESS_MULTISTOP");
            intent.putExtra("token", token);
            intent.putExtra("stoptoken", stoptoken);
            intent.putExtra("stopstatus", stopstatus);
            intent.putExtra("contextweburl", contextUrl);
            mActivity.getApplicationContext().sendBroadcast(intent);
        }

    }

    /**
     * A null token does nothing. Outside the detail screen the job is set to "5" with no cab
     * status change; otherwise BEGIN_SUCCESS_MULTISTOP carries only the extras that are non-null.
     */
    @Override
    public void handleJobBeginReceived_Multistop(String token, String remote, String stoptoken, String stopstatus)
    {
        if(token!=null)
        {
            if(!getRouter().isDetailScreenActive())
            {
                setJobToStatus(token, 5);
            }
            else
            {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.BEGIN_SUCCESS_MULTISTOP");
                intent.putExtra("token", token);

                if(remote!=null)
                    intent.putExtra("remote", remote);

                if(stoptoken!=null)
                    intent.putExtra("stoptoken", stoptoken);

                if(stopstatus!=null)
                    intent.putExtra("stopstatus", stopstatus);

                mActivity.getApplicationContext().sendBroadcast(intent);
            }
        }
    }


    /**
     * Merges the forced jobs into the stored state, saves if data or destinations were added, then
     * reports all forced jobs to the rest layer as offline accepts and broadcasts
     * ACCEPTOFFLINEJOBS.
     */
    @Override
    public void handleForcedJobs(ArrayList<ForcedJobHelper> m_Helper_ForcedJobs)
    {
        boolean needsSave = false;

        for(int i=0;i<arrForcedJobs.size();i++)
        {
            Job currentForcedJob = arrForcedJobs.get(i);
            // The helper list is read by the same index as arrForcedJobs, so it must have at least
            // as many entries.
            TaxiDriverResponse.ForcedJobHelper currentHelper = m_Helper_ForcedJobs.get(i);

            boolean bIsValid = false;

            // A forced job is only merged when it has neither a line job id nor an AST job id.
            if (currentHelper.linejobid == null || currentHelper.linejobid.length() <= 0)
                if (currentHelper.astjobid == null || currentHelper.astjobid.length() <= 0)
                    bIsValid = true;

            if (bIsValid)
            {
                // The token is recorded in the SharedPreferences set, so loadPreordersFromFile can
                // reconcile it later.
                DependencyRegistry.getInstance().jobs().storeJobInPreordersSet(currentForcedJob.token);

                JobData additionalJobData = arrForcedJobAdditionalDatas.get(i);
                if (additionalJobData != null)
                {
                    // Existing extra data for the token is kept; the forced data is added only
                    // when none exists yet.
                    if (findAdditionalDataForJob(currentForcedJob.token) == null)
                    {
                        this.additionalJobData.add(additionalJobData);
                        needsSave = true;
                    }
                }

                JobData2 additionalJobData2 = arrForcedJobAdditional2Datas.get(i);
                if (additionalJobData2 != null)
                {
                    if (findAdditionalDataForJob2(currentForcedJob.token) == null)
                    {
                        this.additionalJobData2.add(additionalJobData2);
                        needsSave = true;
                    }
                }

                // A job whose token is already stored is not added again.
                if (findJobWithToken(currentForcedJob.token) == null)
                {
                    allStoredJobs.add(currentForcedJob);
                }
            }
        }

        //destinations hinzufügen:
        for(int i=0;i< arrForcedJobDestinations.size();i++)
        {
            // Forced destinations replace any existing entry with the same token and each one
            // marks the state for saving.
            JobDestination destination = arrForcedJobDestinations.get(i);
            if(destination!=null)
            {
                JobDestination existing = findDestinationForToken(destination.token);
                if (existing != null)
                {
                    m_JobDestinations.remove(existing);
                }
                m_JobDestinations.add(destination);
                needsSave = true;
            }
        }

        for(int i=0;i< arrForcedJobDestinationCoordinates.size();i++)
        {
            JobDestinationCoordinates destinationcoordinates = arrForcedJobDestinationCoordinates.get(i);
            if(destinationcoordinates!=null)
            {
                JobDestinationCoordinates existing = findDestinationCoordinateForToken(destinationcoordinates.token);
                if (existing != null)
                {
                    m_JobDestinationCoordinates.remove(existing);
                }
                m_JobDestinationCoordinates.add(destinationcoordinates);
                needsSave = true;
            }
        }

        if(needsSave)
        {
            saveAllStoredJobs(mActivity, "Jobs handleForcedJob");
        }

        // The offline accept covers every entry of arrForcedJobs, including those skipped above
        // for having a line or AST job id.
        DependencyRegistry.getInstance().rest().doIssueOfflineAccept(arrForcedJobs);
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.ACCEPTOFFLINEJOBS");
        mActivity.sendBroadcast(intent);
    }

    /**
     * Parses the server's accept result and either redirects to an AST or bus stop screen, handles
     * a cancellation, or merges the accepted job with its destination, extra data and stops before
     * handing it to handleAcceptedJob.
     */
    @Override
    public void handleAcceptOk(String resultstring, String jobjson, boolean hideFlag)
    {
        TaxiDriverResponse response = new TaxiDriverResponse();
        // Request type 9 is set before parsing; parseXML reads the result according to this type.
        response.requesttype = 9;
        response.parseXML(resultstring);

        // The JSON is the job as sent with the accept request; it is only used to check for
        // duplicates and for the cancel path.
        Job j = gson.fromJson(jobjson, Job.class);
        if(j!=null)
        {
            if(findJobWithToken(j.token)!=null)
                return;

            if(findCancelledJobWithToken(j.token)!=null)
                return;
        }

        boolean needsSave = false;

        //sind es astjobs:

        if(response.m_JobResponse != null)
        {
            // Only the first accepted-job helper is examined; a non-empty AST job id opens the AST
            // stop screen and ends the handling.
            String astjobid = null;
            if(response.arrAcceptedJobHelpers!=null && response.arrAcceptedJobHelpers.size()>0)
            {
                ArrayList<AcceptJobHelper> list = response.arrAcceptedJobHelpers;
                if(list != null)
                {
                    AcceptJobHelper ajh = list.get(0);
                    astjobid = ajh.astjobid;
                }
            }

            if(astjobid != null && astjobid.length()>0)
            {
                getRouter().doStartASTStopActivity(astjobid);
                return;
            }


            String linejobid = null;
            if(response.arrAcceptedJobHelpers!=null && response.arrAcceptedJobHelpers.size()>0)
            {
                ArrayList<AcceptJobHelper> list = response.arrAcceptedJobHelpers;
                if(list != null)
                {
                    AcceptJobHelper ajh = list.get(0);
                    linejobid = ajh.linejobid;
                }
            }

            // A non-empty line job id opens the bus stop screen instead, also without storing
            // anything.
            if(linejobid != null && linejobid.length()>0)
            {
                getRouter().doStartBUSStopActivity(linejobid);
                return;
            }
        }

        // A cancelled accept removes the job from the offers, hot jobs and token set and records
        // it as cancelled, so later responses for the same token return early.
        if(response.m_JobResponse != null && response.m_JobResponse.status != null)
            if(response.m_JobResponse.status.equals("cancelled"))
            {
                Intent greenIntent = new Intent("com.elledor.taxibutton.intent.action.HIDEGREEN");
                mActivity.sendBroadcast(greenIntent);

                if(j!=null)
                {
                    deleteJobInPreordersSet(j.token);

                    m_JobOffers.remove(j);

                    checkGlowSignal();

                    eraseHotjob(mActivity, j);
                    Job j2 = findCancelledJobWithToken(j.token);
                    if(j2==null)
                    {
                        // Added once per token; the failure dialog is shown only the first time
                        // and only when output is not hidden.
                        cancelledJobs.add(j);
                        if(!hideFlag)
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.Title_Failed)
                                    .setMessage(R.string.Alert_Message_FAILED)
                                    .setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            try
                                            {
                                                dialog.dismiss();
                                            }
                                            catch(Exception a)
                                            {
                                                Timber.d("main dismiss Exception");
                                            }
                                        }
                                    });

                            // Any previous failure dialog is dismissed before showing the new one;
                            // if showing fails, the same failure text appears as a short toast.
                            try
                            {
                                if(alertdialog!=null)
                                {
                                    alertdialog.dismiss();
                                    alertdialog = null;
                                }
                                alertdialog = alert.show();
                                Button btn_cancel = (Button)alertdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                GraphicTools.setButtonSize(mActivity, btn_cancel);
                                Button btn_ok = (Button)alertdialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                GraphicTools.setButtonSize(mActivity, btn_ok);
                            }
                            catch(Exception e)
                            {
                                String msg = mActivity.getString(R.string.Alert_Message_FAILED);
                                Toast toastt = ToastHandler.getToastInstance(mActivity, msg, Toast.LENGTH_SHORT);
                                toastt.show();
                            }
                        }
                    }
                }
                return;
            }

        // Merges the server's version of the job: the local jobdone code is carried over onto it
        // and each attached destination, coordinate, data and stop set replaces what is stored for
        // that token.
        if(response.acceptedJob!=null)
        {
            String newtoken = response.acceptedJob.token;
            Job j2 = response.acceptedJob;
            if(j.jobdone!=null)
                response.acceptedJob.jobdone = "" + j.jobdone;

            storeJobInPreordersSet(j.token);

            if(response.acceptedJobDestination!=null)
            {
                JobDestination jd = findDestinationForToken(j2.token);
                if (jd != null)
                    m_JobDestinations.remove(jd);
                m_JobDestinations.add(response.acceptedJobDestination);
                needsSave = true;
            }

            if(response.acceptedJobDestinationCoordinates != null)
            {
                JobDestinationCoordinates jd = findDestinationCoordinateForToken(j2.token);
                if (jd != null)
                    m_JobDestinationCoordinates.remove(jd);
                m_JobDestinationCoordinates.add(response.acceptedJobDestinationCoordinates);
                needsSave = true;
            }

            if(response.acceptedJobAdditionalData != null)
            {
                JobData tmpToRemove = findAdditionalDataForJob(newtoken);
                if(tmpToRemove!=null)
                    additionalJobData.remove(tmpToRemove);

                additionalJobData.add(response.acceptedJobAdditionalData);

                needsSave = true;
            }
            //additional info:
            if(response.acceptedJobAdditionalData2 != null)
            {
                JobData2 tmpToRemove = findAdditionalDataForJob2(newtoken);

                if(tmpToRemove!=null)
                    additionalJobData2.remove(tmpToRemove);

                additionalJobData2.add(response.acceptedJobAdditionalData2);
                needsSave = true;
            }

            //additional stops:
            if(response.acceptedJobAdditionalStops != null)
            {
                ArrayList<TaxiDriverResponse.StopData> stopDataToRemove = findStopList(newtoken);
                if(stopDataToRemove!=null)
                {
                    removeOldStopsWithToken(newtoken);
                }
                additionalStopData.addAll(response.acceptedJobAdditionalStops);
                saveAllStoredJobs(mActivity, "Jobs handleAcceptOk");
            }
            else
            {
                if(needsSave)
                {
                    saveAllStoredJobs(mActivity, "Jobs handleAcceptOk");
                }
            }

            // handleAcceptedJob runs only while the token is not stored yet, so a repeated OK
            // response does not add the job twice.
            if(findJobWithToken(newtoken)==null)
            {
                Intent greenIntent = new Intent("com.elledor.taxibutton.intent.action.HIDEGREEN");
                mActivity.sendBroadcast(greenIntent);
                handleAcceptedJob(response.acceptedJob, response.jobMessage, hideFlag);
            }
        }
    }

    /**
     * Iterates over a copy of the stop list, because matching stops are removed from
     * additionalStopData during the loop; a null token removes nothing.
     */
    @Override
    public void removeOldStopsWithToken(String token)
    {
        ArrayList<StopData> stopList = new ArrayList<StopData>(additionalStopData);

        for(int j=0;j<stopList.size();j++)
        {
            StopData sd = stopList.get(j);
            if(sd.token!=null && token!=null)
            {
                if(sd.token.equals(token))
                {
                    additionalStopData.remove(sd);
                }
            }
        }
    }

    /**
     * Same duplicate guards as handleAcceptOk; the job is dropped from hot jobs and offers and the
     * glow is refreshed. Nothing is stored and no dialog is shown.
     */
    @Override
    public void handleAcceptError(String resultstring, String jobjson)
    {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 9;
        response.parseXML(resultstring);

        Job j = gson.fromJson(jobjson, Job.class);
        if(j!=null)
        {
            if(findJobWithToken(j.token)!=null)
                return;

            if(findCancelledJobWithToken(j.token)!=null)
                return;
        }

        if(j!=null)
        {
            eraseHotjob(mActivity, j);
            m_JobOffers.remove(j);
            checkGlowSignal();
        }

        if(getRouter().isMobilePaymentActive())
        {
            PushJobHelper.backToOldScreen();
        }
    }

    /**
     * Sets a change flag only when both values are non-null and differ; "A" to "B" flags the
     * street, but "A" to null flags nothing. Returns null when either job is null.
     */
    @Override
    public JobChange getJobComparison(TaxiDriverResponse.Job oldjob, TaxiDriverResponse.Job update)
    {
        if(oldjob!=null && update!=null)
        {
            JobChange jobChange = new JobChange();

            if(oldjob.customer!=null && update.customer!=null)
                if(oldjob.customer.name!=null && update.customer.name!=null)
                    if(!update.customer.name.equals(oldjob.customer.name))
                        jobChange.namechanged = true;

            if(oldjob.street!=null && update.street!=null)
                if(!oldjob.street.equals(update.street))
                    jobChange.streetchanged = true;

            if(oldjob.city!=null && update.city!=null)
                if(!oldjob.city.equals(update.city))
                    jobChange.citychanged = true;

            if(oldjob.plz!=null && update.plz!=null)
                if(!oldjob.plz.equals(update.plz))
                    jobChange.zipchanged = true;

            if(oldjob.distance!=null && update.distance!=null)
                if(!oldjob.distance.equals(update.distance))
                    jobChange.distancechanged = true;

            if(oldjob.taxisize!=null && update.taxisize!=null)
                if(!oldjob.taxisize.equals(update.taxisize))
                    jobChange.passengerschanged = true;

            if(oldjob.time!=null && update.time!=null)
                if(!oldjob.time.equals(update.time))
                    jobChange.timechanged = true;

            if(oldjob.userinfo!=null && update.userinfo!=null)
                if(!oldjob.userinfo.equals(update.userinfo))
                    jobChange.detailschanged = true;

            if(oldjob.latitude!=null && update.latitude!=null)
                if(!oldjob.latitude.equals(update.latitude))
                    jobChange.latitudechanged = true;

            if(oldjob.longitude!=null && update.longitude!=null)
                if(!oldjob.longitude.equals(update.longitude))
                    jobChange.longitudechanged = true;

            return(jobChange);
        }

        return(null);
    }

    /**
     * Copies the update's fields into the stored job object, saves, records which fields changed
     * and broadcasts JOBUPDATE with the token; a null job or update leaves everything untouched
     * and the first argument is returned.
     */
    @Override
    public TaxiDriverResponse.Job updateJob(TaxiDriverResponse.Job oldjob, TaxiDriverResponse.Job update)
    {
        // The comparison must run before the copy, since afterwards both jobs hold the same values
        // and no change would be detected.
        JobChange change = getJobComparison(oldjob, update);

        if(oldjob!=null && update!=null)
        {
            oldjob.customer.name = update.customer.name;
            // The phone number is copied too, although getJobComparison has no flag for it.
            oldjob.customer.phone = update.customer.phone;
            oldjob.street = update.street;
            oldjob.city = update.city;
            oldjob.plz = update.plz;
            oldjob.distance = update.distance;
            oldjob.taxisize = update.taxisize;
            oldjob.time = update.time;
            oldjob.userinfo = update.userinfo;
            oldjob.latitude = update.latitude;
            oldjob.longitude = update.longitude;

            saveAllStoredJobs(mActivity, "Jobs handleJobUpdate");
            mapJobChanges.put(oldjob.token, change);

            Intent jobupdate = new Intent("com.elledor.taxibutton.intent.action.JOBUPDATE");
            jobupdate.putExtra("token", oldjob.token);
            mActivity.sendBroadcast(jobupdate);
        }

        return(oldjob);
    }

    /**
     * Returns true only when JobData exists for the token and the new price text is longer than
     * one character; "15" is stored and saved, "5" is rejected.
     */
    @Override
    public boolean updatePriceOfJob(String token, String price)
    {
        boolean isUpdated = false;

        JobData jd = findAdditionalDataForJob(token);
        if(jd!=null && price!=null)
        {
            if(price.length() > 1)
            {
                jd.price = price;
                isUpdated = true;

                saveAllStoredJobs(mActivity, "Jobs handlePriceUpdate");
            }
        }

        return(isUpdated);
    }

    /**
     * The update is applied only to a job already stored locally; the alert, the sound and the
     * dialog follow only when that job is not done ("1").
     */
    @Override
    public void handleJobUpdate(String updatejson, String oldlist, String newlist)
    {
        Job updatejob = gson.fromJson(updatejson, Job.class);

        Job oldjob = findJobWithToken(updatejob.token);
        oldjob = updateJob(oldjob, updatejob);

        if(oldjob!=null)
            if(!oldjob.jobdone.equals("1"))
            {
                getAlerts().handleSimpleAlert("Auftrags-Änderung", "Ein bestehender Auftrag wurde aktualisiert.", "Ok");
                DependencyRegistry.getInstance().sounds().playChatSound();

                //Show dialog:
                showJobUpdateDialog(oldjob, oldlist, newlist);
            }
    }

    /**
     * Shows the updated street and pickup time; confirming opens either the stop screen or the job
     * update screen depending on whether the job has stops.
     */
    @Override
    public void showJobUpdateDialog(final Job j, final String oldlist, final String newlist)
    {
        // The job time is parsed with an ISO-style pattern including the zone offset and shown as
        // hours and minutes; if parsing fails the message shows only the street.
        final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        final SimpleDateFormat destFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        if(j!=null)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.title_update));

            String updatetext = mActivity.getString(R.string.update_job);
            String text;
            String updated = null;

            try
            {
                Date datesource = sourceFormat.parse(j.time);
                updated = destFormat.format(datesource);
                String at = mActivity.getResources().getString(R.string.at);
                text = updatetext + "\n" + j.street + " " + at + " " + updated;
            }
            catch(Exception w)
            {
                text = updatetext + "\n" + j.street;
            }

            alert.setMessage(text);

            alert.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Remembered so the screen opened next knows which job the update was for.
                    displayedTokenForUpdate = j.token;

                    ArrayList<StopData> stoplist = findStopList(j.token);
                    if(stoplist != null)
                    {
                        getRouter().switchTo(44);

                        // The old and new stop lists are broadcast one second after switching to
                        // screen 44, and only when both are present.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (oldlist != null && newlist != null)
                                {
                                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.NEWSTOPS");
                                    intent.putExtra("oldstoplist", oldlist);
                                    intent.putExtra("newstoplist", newlist);
                                    mActivity.sendBroadcast(intent);
                                }
                            }
                        }, 1000);
                    }
                    else
                    {
                        getRouter().showJobUpdateActivity();
                    }

                    try
                    {
                        dialog.dismiss();
                    }
                    catch(Exception a)
                    {
                    }
                }
            });

            // If the dialog cannot be shown, the text appears as a toast and the same navigation
            // runs directly, without the delayed stop-list broadcast.
            try
            {
                AlertDialog d = alert.show();
                Button btn_cancel = (Button)d.getButton(DialogInterface.BUTTON_NEGATIVE);
                GraphicTools.setButtonSize(mActivity, btn_cancel);
                Button btn_ok = (Button)d.getButton(DialogInterface.BUTTON_POSITIVE);
                GraphicTools.setButtonSize(mActivity, btn_ok);
            }
            catch(Exception e)
            {
                if(mActivity != null)
                {
                    Toast toastt = ToastHandler.getToastInstance(mActivity, text, Toast.LENGTH_SHORT);
                    toastt.show();
                }

                displayedTokenForUpdate = j.token;


                ArrayList<StopData> stoplist = findStopList(j.token);
                if(stoplist != null)
                {
                    getRouter().switchTo(44);
                }
                else
                {
                    getRouter().showJobUpdateActivity();
                }
            }
        }
    }

    /**
     * Returns the custom status held in free1, or 1 when the job has no JobData or free1 does not
     * parse; a missing free1 is initialised to "0" and saved, yet this call still returns 1.
     */
    @Override
    public int getCustomStatusForJob(String token)
    {
        JobData d = findAdditionalDataForJob(token);
        if(d!=null)
        {
            if (d.free1 == null)
            {
                d.free1 = "0";
                saveAllStoredJobs(mActivity, "Jobs getCustomStatusForJob");
                return 1;
            }

            try
            {
                int status = Integer.parseInt(d.free1);
                return (status);
            }
            catch(Exception e)
            {
                return(1);
            }
        }
        return(1);
    }

    /**
     * Writes the status as text into free1 and saves; a token without JobData is ignored.
     */
    @Override
    public void setCustomStatusForJob(String token, int newstatus)
    {
        JobData d = findAdditionalDataForJob(token);
        if(d!=null)
        {
            d.free1 = new String("" + newstatus);
            saveAllStoredJobs(mActivity, "Jobs setCustomStatusForJob");
        }
    }

    /**
     * Scans from the newest accepted job backwards and returns the first one whose jobdone is "0".
     */
    @Override
    public Job findLatestOpenJob()
    {
        for (int i = allStoredJobs.size() - 1; i >= 0; i--)
        {
            Job j = allStoredJobs.get(i);
            if (j != null && j.jobdone.equals("0"))
                return (j);
        }
        return(null);
    }

    /**
     * Looks up the token the stores dependency reports; the job must be stored, not
     * red-blacklisted, and have an offset above -240 minutes, so -200 qualifies and -300 does not.
     */
    @Override
    public Job findLatestJob()
    {
        String jobtoken = DependencyRegistry.getInstance().stores().getAutoredToken();
        if(jobtoken != null)
        {
            Job j = findJobWithToken(jobtoken);
            if(j!=null && findJobWithTokenInRedBlackList(j.token) == null)
            {
                if(ParseTools.getJobMinutesFromNow(j.time)>-4*60)
                    return(j);
            }
        }
        return(null);
    }

    /**
     * On screen 28 the route number is handed over and RELOADAST refreshes that screen; anywhere
     * else the AST stop activity is started for the route.
     */
    @Override
    public void handleChangeOfASTStop(String routenumber)
    {
        if(getRouter().getCurrentScreen() == 28)
        {
            getVars().setTmpFetchRouteNumber(routenumber);

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RELOADAST");
            mActivity.sendBroadcast(intent);
        }
        else
        {
            getRouter().doStartASTStopActivity(routenumber);
        }

        // Posted with runOnUiThread, so the dialog is shown on the UI thread whichever thread
        // calls this method.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getAlerts().showReloadAstDialog();
            }
        });

    }

    /**
     * On screen 27 the route is reloaded; on screens 28 and 29 the app switches to 27; on any
     * other screen only the dialog appears.
     */
    @Override
    public void handleCancelOfASTStop(String routenumber)
    {
        if(getRouter().getCurrentScreen() == 27)
        {
            getVars().setTmpFetchRouteNumber(routenumber);

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RELOADAST");
            mActivity.sendBroadcast(intent);
        }
        else if(getRouter().getCurrentScreen() == 28 || getRouter().getCurrentScreen() == 29)
        {
            getRouter().switchTo(27);
        }

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getAlerts().showReloadAstDialog();
            }
        });
    }

    /**
     * True only when the job's JobData has invoice set to "1".
     */
    @Override
    public boolean isBillTrip(String token)
    {
        boolean bAnon = false;

        JobData jd = findAdditionalDataForJob(token);
        if(jd!=null && jd.invoice!=null)
            if(jd.invoice.equals("1"))
                bAnon = true;

        return(bAnon);
    }


    /**
     * Returns the minute offset of the first stored job within (-5, 20], for example 12; otherwise
     * -10, a value outside that range so callers can tell "no approach" apart.
     */
    @Override
    public int approachIsRunning()
    {
        if(allStoredJobs != null)
        {
            for(int i=0;i<allStoredJobs.size();i++)
            {
                Job j = allStoredJobs.get(i);
                int minutes = ParseTools.getJobMinutesFromNow(j.time);
                if(minutes<=20 && minutes > -5)
                    return(minutes);
            }
        }
        return(-10);
    }

    /**
     * Blocks new jobs for 60 seconds. Each call posts its own unblock, so a second call 30 seconds
     * after the first is undone by the first runnable 30 seconds later.
     */
    public void startBlockNewJobTimer()
    {
        getVars().setBlockNewJobs(true);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                getVars().setBlockNewJobs(false);
            }
        }, 60000);
    }

    /**
     * Starts the new-job block, then decides from the payment info whether to ask the driver for a
     * price or report the finish straight away with the given price.
     */
    @Override
    public void endTriggered(final Job j, String price, boolean hideFlag)
    {
        startBlockNewJobTimer();

        boolean shouldAskForPrice = false;

        // Payment info "2" always asks, "1" asks only for bill trips, "3" asks only when invoice
        // and free4 are both "0"; any other value or null never asks.
        String bezahlung = getConfig().getPaymentInfo();
        if(bezahlung!=null)
        {
            if(bezahlung.equals("2"))
            {
                shouldAskForPrice = true;
            }
            else if(bezahlung.equals("1"))
            {
                if(j != null && isBillTrip(j.token))
                {
                    shouldAskForPrice = true;
                }
            }
            else if(bezahlung.equals("3"))
            {
                JobData d = null;

                if (DependencyRegistry.getInstance() != null)
                    if (DependencyRegistry.getInstance().jobs() != null)
                        if (j != null && j.token != null)
                            d = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(j.token);

                if (d != null)
                    if (d.invoice != null)
                        if (d.invoice.equals("0"))
                            if (d.free4 != null)
                                if (d.free4.equals("0"))
                                {
                                    shouldAskForPrice = true;
                                }
            }

        }

        // Reporting directly happens when output is hidden or no price is needed; the price dialog
        // is shown only in the remaining case.
        if(hideFlag || !shouldAskForPrice)
        {
            if(price!=null)
            {
                try
                {
                    JobData jd = null;

                    jd = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(j.token);

                    // "23.5" is stored in JobData and reported as 23.5; text that does not parse
                    // reports 0, as does a null price.
                    float p = Float.parseFloat(price);
                    if(jd != null)
                        jd.price = ""+p;
                    DependencyRegistry.getInstance().rest().doIssueFinished(j,p);
                }
                catch(Exception r)
                {
                    DependencyRegistry.getInstance().rest().doIssueFinished(j,0);
                }
            }
            else
            {
                DependencyRegistry.getInstance().rest().doIssueFinished(j, 0);
            }
        }
        else{
            getAlerts().showPriceDialogue(j, price);
        }
    }

    /**
     * These four methods only delegate to the prefs dependency.
     */
    @Override
    public void loadShowOldJobsFlags()
    {
        DependencyRegistry.getInstance().prefs().loadShowOldJobsFlags();
    }

    @Override
    public void saveShowOldJobsFlags(boolean flag)
    {
        DependencyRegistry.getInstance().prefs().saveShowOldJobsFlags(flag);
    }

    @Override
    public void saveActiveJob(String token)
    {
        DependencyRegistry.getInstance().prefs().saveActiveJob(token);
    }

    @Override
    public void loadActiveJob()
    {
        DependencyRegistry.getInstance().prefs().loadActiveJob();
    }

    /**
     * Treats every saved token as an accepted job and lets checkStoredJobsWithArray reaccept those
     * that are no longer stored locally; the set has no order, so tokens are processed in any
     * order.
     */
    @Override
    public void loadPreordersFromFile()
    {
        Timber.d("loadPreordersFromFile ");

        SharedPreferences settings = mActivity.getSharedPreferences("MainActivity", 0);
        Set<String> savedjobs = settings.getStringSet(JOB_TOKENS, new HashSet<String>());
        // Copied because the set returned by getStringSet must not be modified.
        Set<String> orderedJobs = new HashSet<>(savedjobs);
        ArrayList<JobInfo> orderedList = new ArrayList<>();

        for(String nextToken : orderedJobs)
        {
            JobInfo next = new JobInfo();
            next.token = nextToken;
            next.status = "accepted";
            Timber.d(" " + next.token);

            orderedList.add(next);
        }

        if(orderedList.size()>0)
            checkStoredJobsWithArray(orderedList);
    }

    /**
     * Writes a copy with the token added and commits it with apply, which writes asynchronously;
     * adding a token that is already present leaves the set unchanged.
     */
    @Override
    public void storeJobInPreordersSet(String tokenJobIDToAdd)
    {
        if(tokenJobIDToAdd!=null)
        {
            Timber.d("storeJobInPreordersSet " + tokenJobIDToAdd);

            SharedPreferences settings = mActivity.getSharedPreferences("MainActivity", 0);
            Set<String> savedjobs = settings.getStringSet(JOB_TOKENS, new HashSet<String>());
            Set<String> expandedjobs = new HashSet<>(savedjobs);
            expandedjobs.add(tokenJobIDToAdd);

            SharedPreferences.Editor editor = settings.edit();
            editor.putStringSet(JOB_TOKENS, expandedjobs);
            editor.apply();
        }
    }

    /**
     * Mirror of storeJobInPreordersSet: a copy without the token is written back with apply; a
     * token not in the set leaves it unchanged.
     */
    @Override
    public void deleteJobInPreordersSet(String tokenJobId)
    {
        if(tokenJobId!=null)
        {
            Timber.d("deleteJobInPreordersSet " + tokenJobId);

            SharedPreferences settings = mActivity.getSharedPreferences("MainActivity", 0);
            Set<String> savedjobs = settings.getStringSet(JOB_TOKENS, new HashSet<String>());
            Set<String> expandedjobs = new HashSet<>(savedjobs);
            expandedjobs.remove(tokenJobId);

            SharedPreferences.Editor editor = settings.edit();
            editor.putStringSet(JOB_TOKENS, expandedjobs);
            editor.apply();
        }
    }

    /**
     * Sets the cab to busy and broadcasts a redraw, the save and a UI refresh; without an activity
     * nothing happens.
     */
    private void endPause()
    {
        if(mActivity != null)
        {
            getVars().setCabStatus("busy");

            Intent red = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS_REDRAW");
            mActivity.sendBroadcast(red);

            Intent intent0 = new Intent("com.elledor.taxibutton.intent.action.SAVECABSTATUS");
            intent0.putExtra("cabstatus", getVars().getCabStatus());
            mActivity.getApplicationContext().sendBroadcast(intent0);

            Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
            mActivity.getApplicationContext().sendBroadcast(intent2);
        }
    }

    @Override
    public String getActivityBeforeWebActivityDescriptor()
    {
        return activityBeforeWebActivityDescriptor;
    }

    /**
     * The getters below return the live lists and objects, not copies, so changes made by callers
     * reach the Store at the next save.
     */
    @Override
    public ArrayList<JobData> getAdditionalJobData()
    {
        return additionalJobData;
    }

    @Override
    public ArrayList<JobData2> getAdditionalJobData2()
    {
        return additionalJobData2;
    }

    @Override
    public ArrayList<StopData> getAdditionalStopData()
    {
        return additionalStopData;
    }

    @Override
    public ArrayList<Job> getAllStoredJobs()
    {
        return allStoredJobs;
    }

    @Override
    public ArrayList<JobData2> getArrForcedJobAdditional2Datas()
    {
        return arrForcedJobAdditional2Datas;
    }

    @Override
    public ArrayList<JobData> getArrForcedJobAdditionalDatas()
    {
        return arrForcedJobAdditionalDatas;
    }

    @Override
    public ArrayList<JobDestinationCoordinates> getArrForcedJobDestinationCoordinates()
    {
        return arrForcedJobDestinationCoordinates;
    }

    @Override
    public ArrayList<JobDestination> getArrForcedJobDestinations()
    {
        return arrForcedJobDestinations;
    }

    @Override
    public ArrayList<Job> getArrForcedJobs()
    {
        return arrForcedJobs;
    }

    @Override
    public ArrayList<Job> getCancelledJobs()
    {
        return cancelledJobs;
    }

    @Override
    public String getCurrentContextUrl()
    {
        return currentContextUrl;
    }

    @Override
    public String getDisplayedTokenForSmallDetail()
    {
        return displayedTokenForSmallDetail;
    }

    @Override
    public String getDisplayedTokenForUpdate()
    {
        return displayedTokenForUpdate;
    }

    @Override
    public ArrayList<Job> getM_Blacklist()
    {
        return m_Blacklist;
    }

    @Override
    public ArrayList<JobDestinationCoordinates> getM_JobDestinationCoordinates()
    {
        return m_JobDestinationCoordinates;
    }

    @Override
    public ArrayList<JobDestination> getM_JobDestinations()
    {
        return m_JobDestinations;
    }

    @Override
    public ArrayList<Job> getM_JobOffers()
    {
        return m_JobOffers;
    }

    @Override
    public ArrayList<Job> getM_OldJobOffers()
    {
        return m_OldJobOffers;
    }

    @Override
    public ArrayList<Job> getM_OpenHotjobs()
    {
        return m_OpenHotjobs;
    }

    @Override
    public ArrayList<Job> getM_RedBlacklist()
    {
        return m_RedBlacklist;
    }

    @Override
    public Map<String, JobChange> getMapJobChanges()
    {
        return mapJobChanges;
    }

    @Override
    public HashMap<String, LatLng> getUserPositions()
    {
        return userPositions;
    }

    @Override
    public void setActivityBeforeWebActivityDescriptor(String d)
    {
        activityBeforeWebActivityDescriptor = d;
    }

    /**
     * The setters below replace references; the Store keeps pointing at the previous lists until
     * saveAllStoredJobs copies the new ones in.
     */
    @Override
    public void setAdditionalJobData(ArrayList<JobData> additionalJobData)
    {
        this.additionalJobData = additionalJobData;
    }

    @Override
    public void setAdditionalJobData2(ArrayList<JobData2> additionalJobData2)
    {
        this.additionalJobData2 = additionalJobData2;
    }

    @Override
    public void setAdditionalStopData(ArrayList<StopData> additionalStopData)
    {
        this.additionalStopData = additionalStopData;
    }

    @Override
    public void setAllStoredJobs(ArrayList<Job> allStoredJobs)
    {
        this.allStoredJobs = allStoredJobs;
    }

    @Override
    public void setArrForcedJobAdditional2Datas(ArrayList<JobData2> arForcedJobAdditional2Datas)
    {
        arrForcedJobAdditional2Datas = arForcedJobAdditional2Datas;
    }

    @Override
    public void setArrForcedJobAdditionalDatas(ArrayList<JobData> arForcedJobAdditionalDatas)
    {
        arrForcedJobAdditionalDatas = arForcedJobAdditionalDatas;
    }

    @Override
    public void setArrForcedJobDestinationCoordinates(ArrayList<JobDestinationCoordinates> arrForcedJobDestinationCoordinates)
    {
        this.arrForcedJobDestinationCoordinates = arrForcedJobDestinationCoordinates;
    }

    @Override
    public void setArrForcedJobDestinations(ArrayList<JobDestination> arrForcedJobDestinations)
    {
        this.arrForcedJobDestinations = arrForcedJobDestinations;
    }

    @Override
    public void setArrForcedJobs(ArrayList<Job> arForcedJobs)
    {
        arrForcedJobs = arForcedJobs;
    }

    @Override
    public void setCancelledJobs(ArrayList<Job> cancelledJobs)
    {
        this.cancelledJobs = cancelledJobs;
    }

    @Override
    public void setCurrentContextUrl(String url)
    {
        currentContextUrl = url;
    }

    @Override
    public void setDisplayedTokenForSmallDetail(String displayedTokenForSmallDetail)
    {
        this.displayedTokenForSmallDetail = displayedTokenForSmallDetail;
    }

    @Override
    public void setDisplayedTokenForUpdate(String displayedTokenForUpdate)
    {
        this.displayedTokenForUpdate = displayedTokenForUpdate;
    }

    @Override
    public void setM_Blacklist(ArrayList<Job> m_Blacklist)
    {
        this.m_Blacklist = m_Blacklist;
    }

    @Override
    public void setM_JobDestinationCoordinates(ArrayList<JobDestinationCoordinates> m_JobDestinationCoordinates)
    {
        this.m_JobDestinationCoordinates = m_JobDestinationCoordinates;
    }

    @Override
    public void setM_JobDestinations(ArrayList<JobDestination> m_JobDestinations)
    {
        this.m_JobDestinations = m_JobDestinations;
    }

    @Override
    public void setM_OldJobOffers(ArrayList<Job> m_OldJobOffers)
    {
        this.m_OldJobOffers = m_OldJobOffers;
    }

    @Override
    public void setM_OpenHotjobs(ArrayList<Job> m_OpenHotjobs)
    {
        this.m_OpenHotjobs = m_OpenHotjobs;
    }

    @Override
    public void setM_RedBlacklist(ArrayList<Job> m_RedBlacklist)
    {
        this.m_RedBlacklist = m_RedBlacklist;
    }

    @Override
    public void setMapJobChanges(Map<String, JobChange> mapJobChanges)
    {
        this.mapJobChanges = mapJobChanges;
    }

    @Override
    public void setUserPositions(HashMap<String, LatLng> userPositions)
    {
        this.userPositions = userPositions;
    }

}
