/*
 * Runs a foreground Android service that keeps polling a dispatch server with the device's
 * position and passes the answers to the rest of the app as broadcasts limited to this package.
 * System location updates feed currentLocation, Vars.currentlocation and a LocationCache. Each
 * polling cycle reads that state, builds a Getjobs XML request with any pending read-push ids
 * attached, and posts it over HTTP from an AsyncTask. Each response is either forwarded raw to the
 * running main activity or handled inside the service by BasicRestService, which updates jobs,
 * sectors, ads and forced-break state. Scheduled work runs on Handlers that share one background
 * looper, and each task is wrapped so that only the instance whose id is stored in preferences
 * acts on it.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.Alerts;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.main.MainPresenter;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.IMySharedPreferences;
import com.elledor.mytaxidriver.helper.MySharedPreferences;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.location.LocationCache;
import com.elledor.mytaxidriver.helper.location.LocationReplacer;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CurrentLocation;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.User;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserImpl;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.PidListManager;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.Adler32;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("NullableProblems")
public class TaxiService extends Service implements LocationListener {
    /**
     * Gates every scheduled task on the service id. The wrapped runnable runs only while the id
     * this instance generated in onCreate still equals the "serviceid" preference. Tasks left
     * queued by an older instance therefore do nothing once a newer instance has stored its own
     * id. Exceptions from the check or the task are printed and swallowed, so one failing task
     * does not end the looper thread.
     */
    private class RunnableWrapper implements Runnable {
        private final Runnable runnable;
        public RunnableWrapper(Runnable r) {
            runnable = r;
        }
        @Override
        public void run() {
            // Before onCreate has assigned prefs, the task is dropped without running.
            if (prefs != null) {
                try {
                    String sServiceId = prefs.getString("serviceid");
                    if (uniqueServiceId != null && uniqueServiceId.equals(sServiceId)) {
                        if (runnable != null) {runnable.run();}
                    } else {
                        Timber.d(uniqueServiceId + " != " + sServiceId);
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        }
    }
    private static final String TAG = "TaxiService";
    /**
     * Notification id passed to startForeground for the ongoing service notification.
     */
    static final int myID = 1336;
    /**
     * Intent actions handled in onStartCommand. The two issue actions trigger one immediate poll
     * of the first or second endpoint. The read-message action only updates the last-read message
     * id. Start and stop control the polling lifecycle.
     */
    public static final String ISSUEPOSITION1_ACTION = "com.elledor.mytaxidriver.serviceaction.issueposition1";
    public static final String ISSUEPOSITION2_ACTION = "com.elledor.mytaxidriver.serviceaction.issueposition2";
    public static final String LETZTEGELESENENACHRICHT_ACTION = "com.elledor.mytaxidriver.serviceaction.letztegelesenenachricht";
    public static final String STARTFOREGROUND_ACTION = "com.elledor.mytaxidriver.serviceaction.startforeground";
    public static final String STOPFOREGROUND_ACTION = "com.elledor.mytaxidriver.serviceaction.stopforeground";
    /**
     * Supplies username and password for every request; created in onCreate.
     */
    private User user;
    /**
     * Handles parsed server responses inside the service: error classification, forced-break
     * changes, late pushes, sector info, ads, job offers and the friends request. It keeps its own
     * checksum, random generator and the start of the current network-error window, and sends
     * results out through package-limited broadcasts.
     */
    class BasicRestService {
        /**
         * Reused for every position response and reset before each update, so the stored checksum
         * covers only the latest response text.
         */
        private final Adler32 adler = new Adler32();
        private final Vars vars;
        /**
         * Bounds in milliseconds for the random delay of each late push. nextInt(max - min + 1) +
         * min gives 300..700 inclusive: nextInt returning 0 gives 300, and returning 400 gives
         * 700.
         */
        final int min = 300;
        final int max = 700;
        final Random random;
        /**
         * Start of the current network-error window for periodic calls. It moves to "now" only
         * once the interval from Vars has passed, so it marks window boundaries rather than every
         * error.
         */
        private Date networkErrorDate;
        /**
         * Last seen value of the forced-break flag, so broadcasts fire only when that flag
         * changes.
         */
        private boolean bFlagForceBreak_Old;
        private final Context context;

        public BasicRestService(Context context, Vars vars) {
            random = new Random();
            networkErrorDate = new Date();
            bFlagForceBreak_Old = false;
            this.context = context;
            this.vars = vars;
        }
        /**
         * Returns true only when the call had no transport error and the response status is not
         * "error"; every failure path returns false. Only a non-periodic server error, outside the
         * AST/lines flag, reaches the failed-message dialog. Periodic calls just advance the error
         * window.
         */
        public boolean checkForError(ServerCall serverCall) {
            if (doTestTransportErrorAndShowErrorDialog(serverCall)) { return false; }
            TaxiDriverResponse responseData = serverCall.responseData;
            String status = responseData.status;
            String err = responseData.message;
            if (status.equals("error")) {
                if (vars.getFlagASTAndLines()) {
                    return false;
                }
                // Periodic calls (position polls and job status queries) never raise a dialog, so
                // a poll that fails every few seconds does not flood the driver with alerts.
                if (isPeriodicServerCall(serverCall)) {
                    if (networkErrorDate != null) {
                        Date date = new Date();
                        long timeDiff = date.getTime() - networkErrorDate.getTime();
                        // The interval is compared in milliseconds. Example: with an interval of
                        // 60000, an error 30 s after the window start leaves networkErrorDate
                        // unchanged, while one 90 s after moves it to now.
                        if (timeDiff > vars.getNetworkErrorInterval()) {
                            networkErrorDate = date;
                        }
                        return false;
                    } else {
                        networkErrorDate = new Date();
                        return false;
                    }
                } else {
                    // The registry or its alerts may not be set up in the service; without both
                    // checks the error message is dropped instead of shown.
                    if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().alerts() != null) {
                        DependencyRegistry.getInstance().alerts().showFailedMessage(err);
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Returns true for any transport error, periodic or not, so checkForError treats it as a
         * failure. For periodic calls it also advances the error window, using the same rule as
         * checkForError; only that window is touched here.
         */
        private boolean doTestTransportErrorAndShowErrorDialog(ServerCall serverCall) {
            if (serverCall.transportError != RequestManagerImpl.NO_ERROR) {
                if (isPeriodicServerCall(serverCall)) {
                    if (networkErrorDate != null) {
                        Date date = new Date();
                        long timeDiff = date.getTime() - networkErrorDate.getTime();
                        if (timeDiff > vars.getNetworkErrorInterval()) {
                            networkErrorDate = date;
                        }
                    } else {
                        networkErrorDate = new Date();
                    }
                    return true;
                }
                return true;
            }
            return false;
        }

        /**
         * A call counts as periodic when its response type is 3 (first polling endpoint), or when
         * it is type 1 and the request's action is "status". For type 1 the request must be a
         * TaxiDriverRequest.Jobs, since it is cast without a check. Type 34, used by the second
         * polling endpoint, does not count as periodic.
         */
        public boolean isPeriodicServerCall(ServerCall serverCall) {
            boolean isSpam = false;
            if (serverCall != null && serverCall.responseData != null) {
                if (serverCall.responseData.requesttype == 3) {
                    isSpam = true;
                }
                if (serverCall.responseData.requesttype == 1) {
                    TaxiDriverRequest.Jobs requestData = (TaxiDriverRequest.Jobs) serverCall.requestData;
                    if (requestData != null && requestData.action != null && requestData.action.equals("status")) {
                        isSpam = true;
                    }
                }
            }
            return isSpam;
        }

        /**
         * Setting the package limits delivery to receivers in this app.
         */
        private void sendLocalBroadcast(Intent intent) {
            intent.setPackage(context.getPackageName());
            context.getApplicationContext().sendBroadcast(intent);
        }

        /**
         * Reacts only to changes of the forced-break flag. On false to true it announces status
         * "break" and asks the UI to refresh. On true to false it clears the forced time,
         * announces the now empty forced time and status "idle", then refreshes the UI. Repeated
         * calls with an unchanged flag send nothing.
         */
        public void checkForcedBreak() {
            if (vars.isFlagForcedBreak()) {
                if (!bFlagForceBreak_Old) {
                    bFlagForceBreak_Old = vars.isFlagForcedBreak();
                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                    intent.putExtra("cabstatus", "break");
                    sendLocalBroadcast(intent);
                    Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                    sendLocalBroadcast(intent2);
                }
            } else {
                if (bFlagForceBreak_Old) {
                    bFlagForceBreak_Old = vars.isFlagForcedBreak();
                    vars.setFlagForcedTime("");
                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.NEWFORCEDTIME");
                    sendLocalBroadcast(intent);
                    Intent intent2b = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                    intent2b.putExtra("cabstatus", "idle");
                    sendLocalBroadcast(intent2b);
                    Intent intent3 = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                    sendLocalBroadcast(intent3);
                }
            }
        }

        /**
         * Processes a position response in the service while the main activity is not running.
         * b2cycle false means the first endpoint (type 3), true the second (type 34). Forced time,
         * forced break, late pushes and sector data are broadcast before the error check, so they
         * also go out for an error response. Ads and the rank broadcast follow only after
         * checkForError passes. Jobs and messages follow only for the second endpoint.
         */
        public void doHandleResponse_Position(String resultstring, boolean b2cycle) {
            try {
                // The Adler-32 checksum of the UTF-8 bytes is stored in Vars for each response. A
                // null resultstring throws here, is printed, and the method then returns at the
                // null check below.
                byte[] buf = resultstring.getBytes("UTF-8");
                adler.reset();
                adler.update(buf);
                vars.setAdlerValue(adler.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultstring == null) {return;}
            ServerCall call = new ServerCall();
            call.responseData = new TaxiDriverResponse();
            call.resultstring = resultstring;
            if (!b2cycle) {
                call.responseData.requesttype = 3;
            } else {
                call.responseData.requesttype = 34;
            }
            // parseXML fills the response fields that the rest of this method reads.
            call.responseData.parseXML(resultstring);



            // A non-empty forced time is announced again on every response, not only when it
            // changes.
            if (vars.getFlagForcedTime() != null && vars.getFlagForcedTime().length() > 0) {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.NEWFORCEDTIME");
                sendLocalBroadcast(intent);
            }
            checkForcedBreak();
            // late pushes are delivered with a random delay
            if (call.responseData != null) {
                if (call.responseData.m_Pushes != null && call.responseData.m_Pushes.size() > 0) {
                    int i, size = call.responseData.m_Pushes.size();
                    for (i = 0; i < size; i++) {
                        TaxiDriverResponse.LatePush p = call.responseData.m_Pushes.get(i);
                        String jsonstring = p.jsonstring;
                        String pid = p.pid;
                        // Each push gets its own delay of 300..700 ms, so pushes from one response
                        // may arrive in a different order than listed.
                        int vary = this.random.nextInt(max - min + 1) + min;
                        // Posted on the shared handler through RunnableWrapper, so pushes
                        // scheduled by an instance that has since been replaced are dropped.
                        TaxiService.this.handler.postDelayed(new TaxiService.RunnableWrapper(() -> handleLatePush(pid, jsonstring)), vary);
                    }
                }
                // Stores the colour value keyed by the job token; storeColoredCircledata applies
                // the null rules.
                if (call.responseData.acceptedJobAdditionalData2 != null) {
                    storeColoredCircledata(call.responseData.acceptedJobAdditionalData2);
                }
            }

            // Sector data is broadcast only when the extended flag is exactly "1". Gson serialises
            // the sector list, so a null list becomes the JSON text null.
            if (vars.getExtended() != null && vars.getExtended().equals("1")) {
                // Sectorcoloring
                ArrayList<Store.Sectors> sectorData1 = call.responseData.sectorData;
                String s1 = gson.toJson(sectorData1);
                String sectorranking = call.responseData.ranking;
                String sectorown = call.responseData.ownsector;
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.USE_SECTOR_INFO");
                intent.putExtra("com.elledor.taxibutton.intent.extras.SECTOR_JSON", s1);
                intent.putExtra("com.elledor.taxibutton.intent.extras.SECTOR_OWN", sectorown);
                intent.putExtra("com.elledor.taxibutton.intent.extras.SECTOR_RANKING", sectorranking);
                sendLocalBroadcast(intent);
            }



            // Everything below needs a non-error response.
            if (!checkForError(call)) {return;}
            if (call.responseData.m_LocalAds != null) {
                for (int i = 0, size = call.responseData.m_LocalAds.size(); i < size; i++) {
                    TaxiDriverResponse.Ad ad = call.responseData.m_LocalAds.get(i);
                    if (ad != null) {
                        // Ads go into a static cache on MainPresenter, shared with the activity in
                        // the same process.
                        MainPresenter.adCache.add(ad);
                    }
                }
            }
            Intent rankIntent = new Intent("com.elledor.mytaxidriver.intent.action.RANK");
            sendLocalBroadcast(rankIntent);


            // Job, user-position and message handling is done only for responses from the second
            // endpoint.
            if (b2cycle) {
                if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
                    if (call.responseData.m_JobOffers != null) {
                        DependencyRegistry.getInstance().jobs().setM_JobOffers(call.responseData.m_JobOffers);
                    }
                    // Additional stops are appended, not replaced, before the forced-job arrays
                    // are handed over. The sequence ends with handleForcedJobs and then saving all
                    // stored jobs.
                    if (call.responseData.arrForcedJobs != null && call.responseData.arrForcedJobs.size() > 0) {
                        if (call.responseData.acceptedJobAdditionalStops != null) {
                            DependencyRegistry.getInstance().jobs().getAdditionalStopData().addAll(call.responseData.acceptedJobAdditionalStops);
                        }
                        DependencyRegistry.getInstance().jobs().setArrForcedJobs(call.responseData.arrForcedJobs);
                        DependencyRegistry.getInstance().jobs().setArrForcedJobDestinations(call.responseData.arrForcedJobDestinations);
                        DependencyRegistry.getInstance().jobs().setArrForcedJobAdditionalDatas(call.responseData.arrForcedJobAdditionalDatas);
                        DependencyRegistry.getInstance().jobs().setArrForcedJobAdditional2Datas(call.responseData.arrForcedJobAdditional2Datas);
                        DependencyRegistry.getInstance().jobs().handleForcedJobs(call.responseData.arrForcedJobHelpers);
                        DependencyRegistry.getInstance().jobs().saveAllStoredJobs(context,"Jobs handleAcceptOk forced block");
                    }
                    // User positions are passed on whenever the jobs component exists, even when
                    // there are no forced jobs.
                    DependencyRegistry.getInstance().jobs().ParseUserPosition(call.responseData.userPositions);
                }
                // The same raw response text goes out in two broadcasts, one for client messages
                // and one for regular messages, followed by a general refresh broadcast.
                useClientMessageInfoFromServerResponse(call);
                sendLocalBroadcast(new Intent("com.elledor.taxibutton.intent.action.USEMESSAGE_BROADCAST").putExtra("resultstring", call.resultstring));
                Intent intent2 = new Intent("com.elledor.mytaxidriver.intent.action.BROADCAST");
                sendLocalBroadcast(intent2);
            }
        }

        /**
         * Forwards the raw response text only when the text, the parsed data and the context all
         * exist; otherwise nothing is sent.
         */
        public void useClientMessageInfoFromServerResponse(ServerCall servercall) {
            if (servercall != null && servercall.resultstring != null) {
                if (servercall.responseData != null && context != null) {
                    String action = "com.elledor.taxibutton.intent.action.USECLIENTMESSAGE_BROADCAST";
                    Intent intent = new Intent(action);
                    intent.putExtra("resultstring", servercall.resultstring);
                    sendLocalBroadcast(intent);
                }
            }
        }

        /**
         * Records a job's colour value only when the data, its token and its free6 field are all
         * non-null. Synchronized, so concurrent writes to vars through this method are serialised.
         */
        public synchronized void storeColoredCircledata(TaxiDriverResponse.JobData2 jd2) {
            if (jd2 != null) {
                if (jd2.token != null) {
                    if (jd2.free6 != null) {
                        vars.putColoredCircleForToken(jd2.token, jd2.free6);
                    }
                }
            }
        }

        /**
         * Delivers each late push at most once per pid: the pid is marked "1" in the static map on
         * MainActivity before parsing, so a later delivery with the same pid is ignored. A "raw"
         * object wins over "job"; with neither, a plain message broadcast carries only the
         * payload. An empty or null pid is never recorded, so such pushes are delivered every
         * time. The unlock-screen broadcast is sent first, even for a duplicate.
         */
        public void handleLatePush(String pid, String jsonstring) {
            sendLocalBroadcast(new Intent("com.elledor.taxibutton.intent.action.UNLOCKSCREEN"));
            String s = MainActivity.mapLatePushIds.get(pid);
            if (s == null || !s.equals("1")) {
                if (pid != null && !pid.equals("")) { MainActivity.mapLatePushIds.put(pid, "1"); }
                try {
                    // Invalid JSON throws here, and the push is dropped after it has already been
                    // marked as seen.
                    JSONObject obj = new JSONObject(jsonstring);
                    String payload = ParseTools.getJSONString(obj, "payload");
                    JSONObject raw = null;
                    JSONObject job = null;
                    try { raw = obj.getJSONObject("raw");
                    } catch (JSONException e) { e.printStackTrace();
                    }
                    try { job = obj.getJSONObject("job");
                    } catch (JSONException e) {e.printStackTrace();
                    }
                    Intent intent = null;
                    if (raw != null) {
                        intent = new Intent("com.elledor.taxibutton.intent.action.PUSHVOICE");
                        intent.putExtra("raw", raw.toString());
                        if (payload != null) {
                            intent.putExtra("payload", payload);
                        }
                    } else if (job != null) {
                        intent = new Intent("com.elledor.taxibutton.intent.action.C2DMJOB");
                        intent.putExtra("job", job.toString());
                        if (payload != null) {
                            intent.putExtra("payload", payload);
                        }
                    } else {
                        intent = new Intent("com.elledor.taxibutton.intent.action.C2DMMESSAGE");
                        intent.putExtra("payload", payload);
                    }
                    sendLocalBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Builds a type-49 friends request from the user's credentials and device data, converts
         * it to XML with pending read-push ids appended, and sends it; doHandleResponse_Friends
         * handles the result. If XML building or parsing fails, xmlstring keeps the empty string
         * set above and the call is still sent.
         */
        public void doIssueFriendsRequest() {
            Timber.d("TaxiService :. doIssueFriendsRequest");
            ServerCall call = new ServerCall();
            call.busyDialogMessageResId = -1;
            call.responseData = new TaxiDriverResponse();
            call.xmlstring = "";
            call.responseData.requesttype = 49;
            call.responseHandler = this::doHandleResponse_Friends;
            TaxiDriverRequest.Friends friends = new TaxiDriverRequest.Friends();
            friends.username = user.getUsername();
            friends.password = user.getPassword();
            friends.devicetype = "2";
            friends.bundleid = vars.getTechBundleId();
            friends.version = vars.getTechBundleVersion();
            friends.cpuspeed = vars.getTechCpuSpeed();
            friends.androidos = vars.getTechAndroidOS() + "";
            friends.deviceid = vars.getDeviceID();
            friends.devicename = vars.getTechDeviceName();
            friends.fcmtoken = vars.getRegistrationId();

            call.requestData = friends;
            try {
                String xmlstring = friends.toXML();
                if (xmlstring != null) {
                    SAXBuilder jdomBuilder = new SAXBuilder();
                    Document jdomDocument = jdomBuilder.build(new StringReader(xmlstring));
                    // attachPids empties the pending list, so ids attached here are not sent again
                    // by the next position request.
                    attachPids(jdomDocument);
                    XMLOutputter myXMLOutputter = new XMLOutputter();
                    myXMLOutputter.setFormat(Format.getPrettyFormat());
                    String xmlstringWithAttachements = myXMLOutputter.outputString(jdomDocument);
                    call.xmlstring = xmlstringWithAttachements;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendServerCall(call);
        }

        /**
         * Parses the response itself, then broadcasts the JSON config string as the friends list,
         * followed by a reload notice. Type 49 is not periodic, so a server error here can show
         * the failed-message dialog.
         */
        void doHandleResponse_Friends(ServerCall serverCall) {
            Timber.d("TaxiService :. doHandleResponse_Friends");
            serverCall.responseData.parseXML(serverCall.resultstring);
            if (!checkForError(serverCall)) { return; }
            String rsp = serverCall.responseData.jsonconfigstring;
            Timber.d("TaxiService :. doHandleResponse_Friends result" + rsp);
            if (context != null) {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.FRIENDS_RECEIVED");
                intent.putExtra("com.elledor.taxibutton.intent.extras.FRIENDS_JSON", rsp);
                sendLocalBroadcast(intent);
                Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.FRIENDSRELOADED");
                sendLocalBroadcast(intent2);
            }
        }
    }

    /**
     * Heartbeat that broadcasts that the service is alive and reposts itself every 4000 ms on
     * serviceHandler. The first start command starts it; onDestroy and disableListeners remove it.
     */
    Runnable sendServiceAlive = new RunnableWrapper(new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("com.elledor.mytaxidriver.intent.action.TAXISERVICEISALIVE");
            sendIntent(intent);
            serviceHandler.postDelayed(sendServiceAlive, 4000);
        }
    });
    /**
     * All five handlers are bound to the one looper of handlerThread, so their tasks run one at a
     * time on that thread. Separate handlers only let each kind of task be removed on its own.
     */
    Handler serviceHandler;
    Handler handler;
    Handler worker;
    Handler jobsWorker;
    Handler friendsWorker;
    Looper looper;
    Runnable jobsRunner;
    Runnable friendsRunner;
    Runnable workerRunner;
    HandlerThread handlerThread;
    /**
     * Guards against handling a second start command: set to 1 by the first start and lowered by
     * stop, never below 0.
     */
    private int numberOfServiceInstances;
    private final Gson gson = new Gson();
    /**
     * Random id written to the "serviceid" preference in onCreate and compared by RunnableWrapper.
     */
    private String uniqueServiceId;
    IMySharedPreferences prefs;
    private PidListManager pidListManager;
    /**
     * Last read message id, sent as latestid in each polling request. Start and data intents set
     * it; a null extra keeps the old value.
     */
    private String letzteGeleseneNachricht;
    /**
     * Created on the first cycle in doPositionPolling and reposted after every cycle to drive the
     * next one.
     */
    Runnable runnableGetPosition = null;
    BasicRestService basicRestService;

    /**
     * Most recent polling AsyncTask for each endpoint; replacePollingTask cancels the previous one
     * when a new one starts.
     */
    private AsyncTask  currentPolling1Task;
    private AsyncTask  currentPolling2Task;

    /**
     * A fresh UUID on each onCreate makes any task queued by a previous instance fail the
     * RunnableWrapper check.
     */
    private void storeUniqueServiceId(IMySharedPreferences prefs) {
        uniqueServiceId = UUID.randomUUID().toString();
        Timber.d("Store new id %s", uniqueServiceId);
        prefs.setString("serviceid", uniqueServiceId);
    }

    /**
     * Only the read-message action is handled; intents with other actions or without extras are
     * ignored.
     */
    private void handleDataIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (intent.getAction().equals(LETZTEGELESENENACHRICHT_ACTION)) {
                String nachricht = bundle.getString("com.elledor.mytaxidriver.serviceextra.letztegelesenenachricht");
                if (nachricht != null) {
                    letzteGeleseneNachricht = nachricht;
                }
                Timber.d("Service received letzteGeleseneNachricht " + letzteGeleseneNachricht);
            }
        }
    }

    /**
     * Adds a readpush element to the request root with one id child per pending pid, then clears
     * the pending list so each id is reported once. Nothing is added before the manager exists or
     * when the list is empty. Example: pids a and b give readpush containing id a and id b.
     */
    public void attachPids(Document jdomDocument) {
        if (pidListManager == null) return;
        if (pidListManager.getNumberOfPidlistEntries() > 0) {
            Element rootElement = jdomDocument.getRootElement();
            Element newElement = new Element("readpush");
            rootElement.addContent(newElement);
            for (String pid : pidListManager.getPidList()) {
                Element idElement = new Element("id");
                idElement.setText(""+pid);
                newElement.addContent(idElement);
            }
            // The list is cleared before the request is sent, so ids from a request that later
            // fails are not sent again.
            pidListManager.clearList();
        }
    }

    /**
     * Reads the same extra as the data intent, without checking the action.
     */
    private void handleStartIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String nachricht = bundle.getString("com.elledor.mytaxidriver.serviceextra.letztegelesenenachricht");
            if (nachricht != null) {
                letzteGeleseneNachricht = nachricht;
            }
        }
    }

    /**
     * Maps the configured provider type to system providers: "gps" to gps, "wlan" to network, and
     * "all" to either of them being enabled. Any other type, or no location manager, counts as
     * off.
     */
    private boolean isGPSTurnedOn() {
        LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locMgr != null) {
            if ("gps".equals(vars.getLocationProviderType())) {
                return locMgr.isProviderEnabled("gps");
            } else if ("wlan".equals(vars.getLocationProviderType())) {
                return locMgr.isProviderEnabled("network");
            } else if ("all".equals(vars.getLocationProviderType())) {
                if (locMgr.isProviderEnabled("network") || locMgr.isProviderEnabled("gps")) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Uses the same provider mapping. For "all" the gps fix is preferred, and the network fix is
     * used only when there is no gps fix, whichever is newer. Callers must hold a location
     * permission.
     */
    private Location getLastKnownLocation(LocationManager locationManager) {
        if (locationManager != null) {
            if ("gps".equals(vars.getLocationProviderType())) {
                return locationManager.getLastKnownLocation ("gps");
            } else if ("wlan".equals(vars.getLocationProviderType())) {
                return locationManager.getLastKnownLocation("network");
            } else if ("all".equals(vars.getLocationProviderType())) {
                Location loc1 = locationManager.getLastKnownLocation ("gps");
                Location loc2 = locationManager.getLastKnownLocation("network");
                if (loc1 != null) { return loc1; } else { return loc2; }
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Settings and shared state holder, created in onCreate before BasicRestService, which needs
     * it.
     */
    private Vars vars;

    /**
     * Order matters here. prefs and vars must exist before the service id is stored and before
     * BasicRestService is built. The handlers must exist before getStartLocation and
     * checkLocationUpdates post to them. The method ends by entering the foreground with an
     * ongoing notification that opens the main activity.
     */
    @Override
    public void onCreate() {
        numberOfServiceInstances = 0;
        letzteGeleseneNachricht = null;
        user = new UserImpl(this);
        prefs = new MySharedPreferences(this);
        vars = new Vars(this);
        storeUniqueServiceId(prefs);
        basicRestService = new BasicRestService(this,vars);
        handlerThread = new HandlerThread("background-handler");
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.serviceHandler = new Handler(looper);
        this.handler = new Handler(looper);
        this.worker = new Handler(looper);
        this.friendsWorker = new Handler(looper);
        this.jobsWorker = new Handler(looper);
        // Starting pollingThread runs one polling cycle on that thread; later cycles come through
        // rerunDoGetCustomers on the handler.
        this.pollingThread.start();
        getStartLocation();
        checkLocationUpdates();
        pidListManager = new PidListManager(this);
        Intent notificationIntent = new Intent (this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When SystemTools reports Android 12, FLAG_IMMUTABLE is passed, because that release
        // requires an explicit mutability flag on a PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity (this, 0, notificationIntent, SystemTools.isApiAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0);
        String res = getApplicationContext().getResources().getString(R.string.notice1);
        String res2 = getApplicationContext().getResources().getString(R.string.notice2);
        Notification notification = new Notification (R.drawable.tab_auftrag_hell, res, System.currentTimeMillis());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Alerts.CHANNEL_ID);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.tab_auftrag_hell)
                .setContentTitle(res)
                .setContentText(res2)
                .setShowWhen(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);
        // Android 8.0 and later need a notification channel. Creating one whose id already exists
        // is allowed and updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Alerts.CHANNEL_ID); //Android O
            NotificationChannel channel = new NotificationChannel(Alerts.CHANNEL_ID, res, NotificationManager.IMPORTANCE_HIGH); //Build the notification channel
            channel.setDescription(res2);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        if (SystemTools.isApiAndroid12()) {
            // Asks the system to show the foreground notification at once instead of possibly
            // delaying it.
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        Notification notification2 = builder.build();
        // FLAG_NO_CLEAR stops the user from clearing the notification.
        notification2.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(myID, notification2);
    }

    /**
     * Latest saved fix. Its time stays 0 until saveLocation first sets it, and the polling code
     * treats time 0 as fresh.
     */
    CurrentLocation currentLocation = new CurrentLocation();
    /**
     * Speed of the last saved location, as reported by the fix.
     */
    float currentSpeed = 0;
    /**
     * Set by checkLocationCounter when no new location arrived since the previous check; sent as
     * invalidposition in the first polling request.
     */
    boolean locationInvalid = false;
    /**
     * locationCache.locationCounter as seen at the previous check.
     */
    int lastLocationCounter = 0;
    LocationCache locationCache = new LocationCache();
    /**
     * Sent as mapsource in every polling request.
     */
    private final int mapIndicator = 3;

    /**
     * Seeds the position at startup. With permission and a non-zero last known fix, it uses that
     * fix stamped now with speed 0; otherwise it falls back to the saved or fixed location. It
     * then registers for updates when permitted and sends the location broadcasts again after 250
     * ms.
     */
    public void getStartLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean bPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Location location = bPermission ? getLastKnownLocation(locationManager) : null;
        boolean bNoLocation = true;
        if (location != null) {
            LocationReplacer loc = new LocationReplacer(location);
            // A fix with latitude or longitude exactly 0.0 is treated as missing.
            if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
                Vars.lastlocation = loc;
                CurrentLocation copy = new CurrentLocation();
                copy.latitude = loc.getLatitude();
                copy.longitude = loc.getLongitude();
                copy.accuracy = loc.getAccuracy();
                Vars.currentlocation = copy;
                long timeMS = new Date().getTime();
                // The last known fix is stamped with the current time and speed 0 before saving,
                // so it counts as fresh for five minutes.
                loc.setTime(timeMS);
                loc.setSpeed(0);
                saveLocation(loc);
                Intent intent = new Intent("com.elledor.mytaxidriver.intent.action.UPDATELOC");
                sendIntent(intent);
                intent = new Intent("com.elledor.taxibutton.intent.action.MOVEYELLOWMARKER");
                sendIntent(intent);
                bNoLocation = false;
            }
        }
        if (bNoLocation) {
            loadSavedLocOrPampa();
        }
        if (bPermission) { startRequestLocations(locationManager); }
        handler.postDelayed(new TaxiService.RunnableWrapper(() -> {
            Intent intent1 = new Intent("com.elledor.mytaxidriver.intent.action.UPDATELOC");
            sendIntent(intent1);
            intent1 = new Intent("com.elledor.taxibutton.intent.action.MOVEYELLOWMARKER");
            sendIntent(intent1);
        }), 250);
    }

    /**
     * minTime and minDistance are 0, so updates arrive as often as the provider delivers them.
     * "all" registers this listener with both providers, and any other type registers nothing.
     */
    private void startRequestLocations(LocationManager locationManager) {
        if ("gps".equals(vars.getLocationProviderType())) {
            locationManager.requestLocationUpdates("gps", 0, 0, this);
        } else if ("wlan".equals(vars.getLocationProviderType())) {
            locationManager.requestLocationUpdates("network", 0, 0, this);
        } else if ("all".equals(vars.getLocationProviderType())) {
            locationManager.requestLocationUpdates("gps", 0, 0, this);
            locationManager.requestLocationUpdates("network", 0, 0, this);
        }
    }

    /**
     * Returns null when either stored coordinate is 0, which is also the default when nothing was
     * saved. Values are floats, so they keep less precision than the double fixes.
     */
    private Store.lastGPSLocation loadLastLoc() {
        SharedPreferences prefs = getSharedPreferences("lastloc", 0);
        float latitud = prefs.getFloat("lastloclat", (float) (0.0));
        float longitud = prefs.getFloat("lastloclng", (float) (0.0));
        Store.lastGPSLocation store = null;
        if (latitud != 0 && longitud != 0) {
            store = new Store.lastGPSLocation();
            store.latitude = latitud + "";
            store.longitude = longitud + "";
        }
        return store;
    }

    /**
     * apply() writes to disk asynchronously.
     */
    private void saveLastLoc(float lastlocationlatitude, float lastlocationlongitude) {
        SharedPreferences prefs = getSharedPreferences("lastloc", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("lastloclat", lastlocationlatitude);
        editor.putFloat("lastloclng", lastlocationlongitude);
        editor.apply();
    }

    /**
     * Falls back to the last saved coordinates, or to the fixed fallback pair when none are saved
     * or they cannot be parsed, always with accuracy 10000 and provider "Old". The accuracy
     * matters: the polling requests reject a location whose accuracy is 10000 or more. It writes
     * into the existing Vars.currentlocation object.
     */
    public void loadSavedLocOrPampa() {
        Store.lastGPSLocation storedLoc = loadLastLoc();

        if (storedLoc != null) {
            try {
                Vars.currentlocation.latitude = Double.parseDouble(storedLoc.latitude);
                Vars.currentlocation.longitude = Double.parseDouble(storedLoc.longitude);
                Vars.currentlocation.accuracy = 10000;
                LocationReplacer localLoc = new LocationReplacer();
                localLoc.setLatitude(Double.parseDouble(storedLoc.latitude));
                localLoc.setLongitude(Double.parseDouble(storedLoc.longitude));
                localLoc.setAccuracy(10000);
                localLoc.setSpeed(0);
                localLoc.setProvider("Old");
                localLoc.setTime(new Date().getTime());
                saveLocation(localLoc);
            } catch (Exception e) {
                Vars.currentlocation.latitude = 35.535579;
                Vars.currentlocation.longitude = -100.963009;
                Vars.currentlocation.accuracy = 10000;
                LocationReplacer localLoc = new LocationReplacer();
                localLoc.setLatitude(35.535579);
                localLoc.setLongitude(-100.963009);
                localLoc.setAccuracy(10000);
                localLoc.setSpeed(0);
                localLoc.setProvider("Old");
                localLoc.setTime(new Date().getTime());
                saveLocation(localLoc);
            }
        } else { // PAMPA
            Vars.currentlocation.latitude = 35.535579;
            Vars.currentlocation.longitude = -100.963009;
            Vars.currentlocation.accuracy = 10000;
            LocationReplacer localLoc = new LocationReplacer();
            localLoc.setLatitude(35.535579);
            localLoc.setLongitude(-100.963009);
            localLoc.setAccuracy(10000);
            localLoc.setSpeed(0);
            localLoc.setProvider("Old");
            localLoc.setTime(new Date().getTime());
            saveLocation(localLoc);
        }
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.MOVEYELLOWMARKER");
        sendIntent(intent);
        intent = new Intent("com.elledor.mytaxidriver.intent.action.UPDATELOC");
        sendIntent(intent);
    }

    /**
     * Dispatches on the intent action. The first start begins the heartbeat, records the message
     * id, posts a location request and runs a polling cycle. Stop tears everything down. The two
     * issue actions replace any pending worker task with a single poll. START_REDELIVER_INTENT
     * makes the system restart the service and redeliver the last intent if the process is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(STARTFOREGROUND_ACTION)) {
                    Timber.d(TAG + " " + "STARTFOREGROUND_ACTION received");
                    if (numberOfServiceInstances == 0) {
                        Timber.d(TAG + " " + "handled start");
                        numberOfServiceInstances++;
                        serviceHandler.postDelayed(sendServiceAlive, 4000);
                        handleStartIntent(intent);
                        worker.post(new TaxiService.RunnableWrapper(() -> getCurrentLocation()));
                        if (!this.pollingThread.isAlive()) {
                            // Calling run() executes the polling cycle on the calling thread
                            // rather than starting a thread; run() delegates to the wrapped
                            // polling task.
                            this.pollingThread.run();
                        }
                    } else {
                        Timber.d(TAG + " " + "prevented handling of start");
                    }
                } else if (intent.getAction().equals(STOPFOREGROUND_ACTION)) {
                    // Clamped at 0, so extra stop commands cannot make the count negative.
                    numberOfServiceInstances--;
                    if (numberOfServiceInstances < 0) {
                        numberOfServiceInstances = 0;
                    }
                    Timber.d(TAG + " " + "STOPFOREGROUND_ACTION received");
                    // join waits for the polling thread to end before the stop flags are set.
                    if (pollingThread.isAlive()) {
                        try {
                            pollingThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // These flags stop doPositionPolling and checkLocationUpdates from
                    // rescheduling and make both polling requests skip sending.
                    vars.setStopPollingImmediately(true);
                    vars.setBCompleteStop(true);
                    disableListeners();
                    stopForeground(true);
                    stopSelf();
                    // onDestroy is invoked directly so its callback removals happen at once, in
                    // addition to the call the system makes after stopSelf.
                    onDestroy();
                } else if (intent.getAction().equals(ISSUEPOSITION1_ACTION)) {
                    // Removing the previous worker task first keeps at most one pending position
                    // request on the worker handler.
                    if (workerRunner != null) {
                        worker.removeCallbacks(workerRunner);
                    }
                    workerRunner = new TaxiService.RunnableWrapper(() -> {
                        Timber.d(TAG + " " + "ISSUEPOSITION1_ACTION");
                        doIssuePositionRequest();
                    });
                    worker.post(workerRunner);
                } else if (intent.getAction().equals(ISSUEPOSITION2_ACTION)) {
                    if (workerRunner != null) {
                        worker.removeCallbacks(workerRunner);
                    }
                    workerRunner = new TaxiService.RunnableWrapper(() -> {
                        Timber.d(TAG + " " + "ISSUEPOSITION1_ACTION");
                        doIssuePositionRequest2();
                    });
                    worker.post(workerRunner);
                } else {
                    // Any other action is passed to handleDataIntent.
                    handleDataIntent(intent);
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Preference keys holding the time in milliseconds when airplane mode or disabled mobile data
     * was first seen; 0 means not seen.
     */
    private static final String KEY_AIRPLANEMODE = "airplanemode";
    private static final String KEY_MOBILEDATADISABLED = "mobiledatadisabled";
    /**
     * Last known charging state; kept when SystemTools returns -1.
     */
    private int batteryConnected = 0;

    /**
     * Records only the first time each condition is seen; later checks keep that time until
     * clearConnectivitySettings resets it. Mobile data counts as disabled only while a SIM card is
     * ready.
     */
    private void checkConnectivitySettings () {
        if (prefs != null) {
            if (SystemTools.isAirplaneModeOn(this)) {
                long savedTime = prefs.getLong(KEY_AIRPLANEMODE, 0);
                if (savedTime == 0) {
                    Timber.d("AirPlaneMode eingeschaltet");
                    prefs.setLong(KEY_AIRPLANEMODE, new Date().getTime());
                }
            }
            if (!SystemTools.isMobileDataEnabled(this) && SystemTools.isSimCardReady(this)) {
                long savedTime = prefs.getLong(KEY_MOBILEDATADISABLED, 0);
                if (savedTime == 0) {
                    Timber.d("Mobile Daten ausgeschaltet");
                    prefs.setLong(KEY_MOBILEDATADISABLED, new Date().getTime());
                }
            }
        }
    }

    /**
     * Called after each response with a body; resets both stored times to 0, so the next outage
     * gets a fresh timestamp.
     */
    private void clearConnectivitySettings () {
        if (prefs != null) {
            long savedTime = prefs.getLong(KEY_AIRPLANEMODE, 0);
            if (savedTime != 0) {
                Timber.d("AirPlaneMode ausgeschaltet");
                prefs.setLong(KEY_AIRPLANEMODE, 0);
            }
            savedTime = prefs.getLong(KEY_MOBILEDATADISABLED, 0);
            if (savedTime != 0) {
                Timber.d("Mobile Daten eingeschaltet");
                prefs.setLong(KEY_MOBILEDATADISABLED, 0);
            }
        }
    }

    /**
     * Entry point of each scheduled polling cycle. The first branch depends only on the driver
     * count, so with no drivers a cycle runs even when cars exist. With drivers configured but
     * neither an active driver nor an active car, it only reschedules itself after the position
     * interval, without polling.
     */
    public void rerunDoGetCustomers() {
            Timber.d("service rerunDoGetCustomers");
            if (vars.numberOfDrivers() == 0 && vars.numberOfDrivers() == 0) {
                Timber.d("rerundogetcustoemrs nodriver doGetCustomers");
                // As in onStartCommand, run() executes the cycle on the current thread, here the
                // background looper thread.
                if (!pollingThread.isAlive()) {
                    this.pollingThread.run();
                }
            } else {
                String activeDriver = vars.getPrefsHelper().getString("activeDriver");
                String activeCar = vars.getPrefsHelper().getString("activeCar");
                if (activeCar == null && activeDriver == null) {
                    Timber.d("rerundogetcustoemrs nodriver");
                    this.handler.postDelayed(runnableGetPosition, vars.getIntervalPositionRequest());
                } else {
                    Timber.d("rerundogetcustoemrs active doGetCustomers");
                    if (!pollingThread.isAlive()) {
                        this.pollingThread.run();
                    }
                }
            }
    }

    /**
     * Counts polling cycles and decides which endpoints and side requests fire. It starts at 0, so
     * the first cycle fires both endpoints and the friends request.
     */
    int PositionRequestCounter = 0;
    /**
     * Every fifth cycle also requests friends and searches the job list for old jobs.
     */
    int FriendsRequestFactor = 5;
    /**
     * True until a response arrives to a request sent with initial "1"; decides the initial field
     * of each request.
     */
    boolean firstpositioncheck = true;

    /**
     * One polling cycle. It schedules the next cycle first, restarts the countdown clock, then
     * posts position requests and, on some cycles, the friends and old-job tasks. Example with a
     * polling-2 factor of 3: counters 0, 3 and 6 send both endpoints, while 1, 2, 4 and 5 send
     * only the first; counters 0, 5 and 10 also fire friends. When bCompleteStop is set, the cycle
     * returns before scheduling anything, which ends the loop.
     */
    private void doPositionPolling() {
        checkConnectivitySettings();
        if (runnableGetPosition != null) {
            // Removing the pending cycle first keeps exactly one scheduled cycle, even when
            // polling is also triggered from a start command.
            this.handler.removeCallbacks(runnableGetPosition);
        } else {
            runnableGetPosition = new TaxiService.RunnableWrapper(this::rerunDoGetCustomers);
        }
        if (vars.getBCompleteStop()) { return; }
        int interval = vars.getIntervalPositionRequest();
        this.handler.postDelayed(runnableGetPosition, interval);
        restartGpsUpdateCounter();
        // getPolling2Factor must not be 0, since it is used as a modulus.
        if (PositionRequestCounter % vars.getPolling2Factor() == 0) {
            if (workerRunner != null) {
                worker.removeCallbacks(workerRunner);
            }
            // Both requests run in one worker task, first endpoint then second, on the shared
            // background thread.
            workerRunner = new TaxiService.RunnableWrapper(() -> {
                Timber.d(TAG + " " + " ISSUEPOSITION_REQUEST" + " 1 AND 2");
                doIssuePositionRequest();
                doIssuePositionRequest2();
            });
            worker.post(workerRunner);
        } else {
            if (workerRunner != null) {
                worker.removeCallbacks(workerRunner);
            }
            workerRunner = new TaxiService.RunnableWrapper(() -> {
                Timber.d(TAG + " " + " ISSUEPOSITION_REQUEST" + " 1");
                doIssuePositionRequest();
            });
            worker.post(workerRunner);
        }
        if (PositionRequestCounter % FriendsRequestFactor == 0) {
            Timber.d(TAG + " " + ":. time to fire friends request");
            // friendsRunner and jobsRunner are created once and reused. Removing a pending copy
            // before posting keeps them from piling up.
            if (friendsRunner != null) {
                friendsWorker.removeCallbacks(friendsRunner);
            } else {
                friendsRunner = new TaxiService.RunnableWrapper(() -> {
                    Timber.d(TAG + " " + ":. should run request2 " + basicRestService);
                    if (basicRestService != null) {
                        basicRestService.doIssueFriendsRequest();
                    } else {
                        Sentry.captureMessage("Tried doIssueFriendsRequest, when basicRestService was null");
                    }
                });
            }
            if (jobsRunner != null) {
                jobsWorker.removeCallbacks(jobsRunner);
            } else {
                jobsRunner = new TaxiService.RunnableWrapper (() -> sendIntent(new Intent("com.elledor.taxibutton.intent.action.SEARCH_JOBLIST_FOR_OLDJOBS")));
            }
            jobsWorker.post(jobsRunner);
            // The friends request starts 200 ms after the job-list search is posted.
            friendsWorker.postDelayed(friendsRunner,200);
        }
        // Incremented after the checks, so the value tested above is the zero-based index of the
        // cycle.
        PositionRequestCounter++;
    }

    // run() is called again for each cycle: a Thread forgets the Runnable it was given once it has ended
    Thread pollingThread = new Thread() {
        // Wrapped, so a cycle started by a replaced instance is skipped.
        private final Runnable polling = new TaxiService.RunnableWrapper(() -> {
            Timber.d(TAG + " " + "START POLLING");
            doPositionPolling();
        });
        @Override
        public void run() { polling.run(); }
    };

    /**
     * Formats the countdown as two-digit minutes and seconds, broadcasts it and schedules the next
     * tick one second later. Example: counter 125 gives minutes 2 and seconds 5, shown as "02:05";
     * counter 45 gives "00:45". Minutes of 100 or more print in full, so 6000 gives "100:00".
     */
    private void updateGpsClock() {
        int minutes = internalGpsClockCounter / 60;
        int seconds = internalGpsClockCounter - (minutes * 60);
        String minutesString = "";
        if (minutes > 0) {
            minutesString = "";
            if (minutes < 10) {
                minutesString += "0";
            }
            minutesString += "" + minutes + ":";
        } else {
            minutesString = "00:";
        }
        String secondsString = "";
        if (seconds < 10) {
            secondsString += "0";
        }
        secondsString += "" + seconds;
        String time = minutesString+secondsString;
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.UPDATEGPSCLOCK");
        intent.putExtra("com.elledor.taxibutton.intent.extras.GPSCLOCK",time);
        sendIntent(intent);
        // The clock keeps ticking until restartGpsUpdateCounter removes the pending tick.
        handler.postDelayed(runUpdateGpsClock,1000);
    }

    private int internalGpsClockCounter = 0;

    /**
     * Sets the countdown to the position interval in whole seconds minus one and restarts ticking.
     * Example: an interval of 15000 ms gives 14, shown as "00:13" after the first tick.
     */
    private void restartGpsUpdateCounter() {
        int seconds = vars.getIntervalPositionRequest() / 1000;
        seconds = seconds - 1;
        internalGpsClockCounter = seconds;
        // Removing the pending tick first prevents two tick chains, which would make the clock run
        // at double speed.
        handler.removeCallbacks(runUpdateGpsClock);
        handler.postDelayed(runUpdateGpsClock,1000);
    }

    /**
     * Prefers the active driver id when drivers exist, otherwise the active car id when cars
     * exist; returns null when neither applies.
     */
    private String getActiveIdString() {
        String activeId = null;
        if (vars.numberOfDrivers() > 0 && vars.getPrefsHelper().getString("activeDriver") != null) {
            activeId = vars.getPrefsHelper().getString("activeDriver");
        } else if (vars.numberOfCars() > 0 && vars.getPrefsHelper().getString("activeCar") != null) {
            activeId = vars.getPrefsHelper().getString("activeCar");
        }
        return activeId;
    }

    /**
     * Each tick lowers the counter, clamped at 0, so the display stays at "00:00" until the next
     * cycle restarts it.
     */
    final private Runnable runUpdateGpsClock = new TaxiService.RunnableWrapper(() -> {
        internalGpsClockCounter--;
        if (internalGpsClockCounter < 0) {
            internalGpsClockCounter = 0;
        }
        updateGpsClock();
    });

    /**
     * Removes the heartbeat, worker, friends, jobs, location-check and permission-retry tasks. The
     * polling-cycle runnable, late pushes and clock ticks posted on handler are not removed here.
     */
    public void onDestroy() {
        Timber.d("Destroy taxi service");
        super.onDestroy();
        if (friendsWorker != null && friendsRunner != null) {
            friendsWorker.removeCallbacks(friendsRunner);
        }
        if (workerRunner != null && worker != null) {
            worker.removeCallbacks(workerRunner);
        }
        if (jobsRunner != null && jobsWorker != null) {
            jobsWorker.removeCallbacks(jobsRunner);
        }
        if (serviceHandler != null && sendServiceAlive != null) {
            serviceHandler.removeCallbacks(sendServiceAlive);
        }
        if (runnableCheckPositionUpdates != null && handler != null) {
            handler.removeCallbacks(runnableCheckPositionUpdates);
        }
        if (runnableGetCurrentLocations != null && handler != null) {
            handler.removeCallbacks(runnableGetCurrentLocations);
        }
    }

    /**
     * Builds and sends a request to the first polling endpoint (type 3); doHandleResponse_Position
     * handles the response. The current location is used only when it is valid and fresh.
     * Otherwise the method substitutes the fallback pair, marks the request invalid, feeds that
     * pair to makeUseOfNewLocation and shows the GPS warning.
     */
    public void doIssuePositionRequest() {
        // Nothing is sent while GPS use is not allowed.
        if (!vars.isGpsAllowed()) { return; }

        Timber.d("doIssuePositionRequest1");
        String activeDriver = vars.getPrefsHelper().getString("activeDriver");
        String activeCar = vars.getPrefsHelper().getString("activeCar");
        // With no drivers and no cars the request goes ahead; when any are configured, one of them
        // must be active.
        if (vars.numberOfDrivers() == 0 && vars.numberOfCars() == 0) {
            Timber.d("0 drivers, 0 cars");
        } else {
            if (activeCar == null && activeDriver == null) {
                Timber.d("No drivers nor cars");
                return;
            }
        }

        String formattedTime = getFormattedTime();
        String lat = null;
        String lng = null;
        String speed = null;
        String accuracy = null;
        // Age of the saved fix in milliseconds.
        long savedLocationOldTime = new Date().getTime() - this.currentLocation.time;
        // A usable fix is non-zero, not 500 in either coordinate and has accuracy below 10000,
        // which excludes the fallback fixes stored with accuracy 10000.
        if (this.currentLocation != null
                && this.currentLocation.latitude != 500
                && this.currentLocation.latitude != 0
                && this.currentLocation.latitude != 0.0
                && this.currentLocation.longitude != 500
                && this.currentLocation.longitude != 0
                && this.currentLocation.longitude != 0.0
                && this.currentLocation.accuracy < 10000) {
            // Fresh means younger than 5 minutes (300000 ms), or never stamped. Example: a fix
            // saved 4 minutes ago is used, while one saved 6 minutes ago falls through to the
            // fallback.
            if (savedLocationOldTime < (60000 * 5) || this.currentLocation.time == 0) {
                lat = this.currentLocation.latitude + "";
                lng = this.currentLocation.longitude + "";
                speed = currentSpeed + "";
                accuracy = this.currentLocation.accuracy + "";
            }
        }
        boolean invalid = false;
        // Catches the missing values, and the same zero and 500 values after their conversion to
        // text.
        if (lat == null
                || lng == null
                || lat.equals("0.0")
                || lat.equals("0")
                || lat.equals("0.0f")
                || lat.equals("500.0")
                || lng.equals("0.0")
                || lng.equals("0")
                || lng.equals("0.0f")
                || lng.equals("500.0")
        ) {
            Timber.d("null, Pampa");
            lat = "" + 35.535579;
            lng = "" + -100.963009;
            invalid = true;
            speed = "0.0";
            accuracy = "10000.0";
            LocationReplacer loc = new LocationReplacer();
            loc.setLongitude(-100.963009);
            loc.setLatitude(35.535579);
            loc.setAccuracy(10000);
            loc.setTime(new Date().getTime());
            loc.setProvider("Pampa");
            loc.setSpeed(0);
            // makeUseOfNewLocation decides whether the fallback replaces the shown position or
            // only enters the cache.
            makeUseOfNewLocation(loc);
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOWGPSWARNING");
            sendIntent(intent);
        }
        ServerCall call = new ServerCall();
        call.busyDialogMessageResId = -1;
        call.responseData = new TaxiDriverResponse();
        call.responseData.requesttype = 3;
        call.responseHandler = r -> {
            doHandleResponse_Position(r);
        };

        TaxiDriverRequest.Getjobs getjobs = new TaxiDriverRequest.Getjobs();
        getjobs.url = "polling/1";
        getjobs.username = user.getUsername();
        getjobs.password = user.getPassword();
        getjobs.latitude = lat;
        getjobs.longitude = lng;
        Timber.d("Latitude: " + lat);
        Timber.d("Longitude: " + lng);
        getjobs.accuracy = accuracy;
        getjobs.speed = speed;
        getjobs.latestid = letzteGeleseneNachricht;
        getjobs.radius = String.format("%d", vars.getIRangeForOffers());
        getjobs.status = vars.getCabStatus();
        Timber.d("POS1 CabStatus: " + getjobs.status);
        getjobs.sendtime = "" + formattedTime;
        // In extended mode, driverid is the active driver or car id, or the stored driver_id when
        // no active id exists.
        if (vars.getExtended() != null && vars.getExtended().equals("1")) {
            String dId = vars.getPrefsHelper().getString("driver_id");
            if (getActiveIdString() != null && !getActiveIdString().trim().isEmpty()) {
                getjobs.driverid = getActiveIdString();
            } else {
                getjobs.driverid = dId;
            }
        }
        getjobs.destsector = vars.getPrefsHelper().getString("destinationsector");

        // Add info about active job
        if (vars.getActiveJob() != null) {
            getjobs.activejob = vars.getActiveJob();
        }
        if (vars.getAutoModeFlag()) {
            getjobs.automodus = "1";
        } else {
            getjobs.automodus = "0";
        }
        if (prefs != null) {
            // The field carries the airplane-mode timestamp, so it reads "0" when only mobile data
            // was off.
            if (prefs.getLong(KEY_AIRPLANEMODE, 0) != 0 || prefs.getLong(KEY_MOBILEDATADISABLED, 0) != 0) {
                getjobs.mobiledatadisabled = prefs.getLong(KEY_AIRPLANEMODE, 0) + "";
            } else {
                getjobs.mobiledatadisabled = null;
            }
        }

        if (invalid) {
            Timber.d("Invalid == true");
            getjobs.invalidposition = "1";
        }
        // invalidposition is also set when no new fix arrived since the last location check.
        if (locationInvalid) {
            getjobs.invalidposition = "1";
            Timber.d("sendInvalidPosition");
        }
        getjobs.bundleid = vars.getTechBundleId();
        getjobs.version = vars.getTechBundleVersion();
        getjobs.cpuspeed = vars.getTechCpuSpeed();
        getjobs.androidos = String.format("%d", vars.getTechAndroidOS());
        if (vars.getStandByFlag()) {
            getjobs.standby = "1";
        } else {
            getjobs.standby = "0";
        }
        if (isGPSTurnedOn()) {
            getjobs.gps = "1";
        } else {
            getjobs.gps = "0";
        }
        getjobs.background = "0";
        getjobs.fcmtoken = vars.getRegistrationId();
        // A result of -1 leaves the previous charging value in place.
        int batteryConnected = SystemTools.isBatteryConnected(getApplicationContext());
        if (batteryConnected != -1){
            this.batteryConnected = batteryConnected;
            // Of the two requests, only this one can broadcast the battery warning, and a setting
            // can hide it.
            if (SystemTools.CheckBatteryStatusToDisconnectedAndOptimizationNotIgnored(this)){
                if (!vars.getHideBatteryWarning()) {
                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOWBATTERYWARNING");
                    sendIntent(intent);
                }
            }

        }
        getjobs.charging = ""+this.batteryConnected;
        getjobs.mapsource = mapIndicator + "";
        Timber.d("firstpositioncheck " + firstpositioncheck);
        // initial "1" is sent until a response to such a request clears firstpositioncheck.
        if (firstpositioncheck) {
            getjobs.initial = "1";
        } else {
            getjobs.initial = "0";
        }


        call.requestData = getjobs;
        try {
            // If building the XML fails, call.xmlstring stays unset. StringEntity then rejects the
            // null body inside sendServerCall, and that exception is the one sendServerCall leaves
            // out of the no-network broadcast.
            String xmlstring = getjobs.toXML();
            if (xmlstring != null) {
                SAXBuilder jdomBuilder = new SAXBuilder();
                Document jdomDocument = jdomBuilder.build(new StringReader(xmlstring));
                attachPids(jdomDocument);
                XMLOutputter myXMLOutputter = new XMLOutputter();
                myXMLOutputter.setFormat(Format.getPrettyFormat());
                String xmlstringWithAttachements = myXMLOutputter.outputString(jdomDocument);
                call.xmlstring = xmlstringWithAttachements;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no drivers and no cars the request is sent whatever the credentials; otherwise
        // username and password must both be non-empty. In both cases stopPollingImmediately
        // suppresses sending.
        if (vars.numberOfDrivers() == 0 && vars.numberOfCars() == 0) {
            if (!vars.getStopPollingImmediately()) {
                try {
                    sendServerCall(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (getjobs.username != null && getjobs.password != null
                    && !getjobs.username.equals("") && !getjobs.password.equals("")) {
                if (!vars.getStopPollingImmediately()) {
                    try {
                        sendServerCall(call);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Day, month, hour and minute without zero padding; the month is converted from Calendar's
     * 0-based value. Example: 5 March at 09:07 gives "5.3. 9:7".
     */
    private String getFormattedTime() {
        Calendar cal = Calendar.getInstance();
        int Day = cal.get(Calendar.DAY_OF_MONTH);
        int Month = cal.get(Calendar.MONTH) + 1;
        int Hour = cal.get(Calendar.HOUR_OF_DAY);
        int Minute = cal.get(Calendar.MINUTE);
        String sDay = null;
        String sMonth = null;
        String sHour = null;
        String sMinute = null;
        sDay = "" + Day;
       sMonth = "" + Month;
       sHour = "" + Hour;
       sMinute = "" + Minute;
       String formattedTime = sDay+"."+sMonth+". "+sHour+":"+sMinute+"";
       return formattedTime;
    }

    /**
     * Setting the package limits delivery to receivers in this app.
     */
    private synchronized void sendIntent(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Builds the same request as the first endpoint, but with type 34 and url "polling/2";
     * doHandleResponse_Position2 handles the response. Unlike the first request, it does not send
     * locationInvalid and never shows the battery warning.
     */
    public void doIssuePositionRequest2() {
        if (!vars.isGpsAllowed()) { return; }

        String activeDriver = vars.getPrefsHelper().getString("activeDriver");
        String activeCar = vars.getPrefsHelper().getString("activeCar");
        Timber.d("doIssuePositionRequest2");
        if (vars.numberOfDrivers() == 0 && vars.numberOfCars() == 0) {
            Timber.d("0 drivers, 0 cars");
        } else {
            if (activeCar == null && activeDriver == null) {
                Timber.d("No drivers nor cars");
                return;
            }
        }

        String formattedTime = getFormattedTime();
        String lat = null;
        String lng = null;
        String speed = null;
        String accuracy = null;
        long savedLocationOldTime = new Date().getTime() - this.currentLocation.time;
        if (this.currentLocation != null
                && this.currentLocation.latitude != 500
                && this.currentLocation.latitude != 0
                && this.currentLocation.latitude != 0.0
                && this.currentLocation.longitude != 500
                && this.currentLocation.longitude != 0
                && this.currentLocation.longitude != 0.0
                && this.currentLocation.accuracy < 10000) {
            // Same freshness rule as the first request: younger than 5 minutes or never stamped.
            if (savedLocationOldTime < (60000 * 5) || this.currentLocation.time == 0) {
                lat = this.currentLocation.latitude + "";
                lng = this.currentLocation.longitude + "";
                speed = currentSpeed + "";
                accuracy = this.currentLocation.accuracy + "";
            }
        }
        boolean invalid = false;
        if (lat == null
                || lng == null
                || lat.equals("0.0")
                || lat.equals("0")
                || lat.equals("0.0f")
                || lat.equals("500.0")
                || lng.equals("0.0")
                || lng.equals("0")
                || lng.equals("0.0f")
                || lng.equals("500.0")) {
            Timber.d("2 null Pampa");
            lat = "" + 35.535579;
            lng = "" + -100.963009;
            invalid = true;
            speed = "0.0";
            accuracy = "10000.0";
            LocationReplacer loc = new LocationReplacer();
            loc.setLongitude(-100.963009);
            loc.setLatitude(35.535579);
            loc.setAccuracy(10000);
            loc.setTime(new Date().getTime());
            loc.setProvider("Pampa");
            loc.setSpeed(0);
            makeUseOfNewLocation(loc);
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOWGPSWARNING");
            sendIntent(intent);
        }

        ServerCall call = new ServerCall();
        call.busyDialogMessageResId = -1;
        call.responseData = new TaxiDriverResponse();
        // Type 34 is not counted as periodic by isPeriodicServerCall.
        call.responseData.requesttype = 34;
        call.responseHandler = r -> {
            doHandleResponse_Position2(r);
        };
        TaxiDriverRequest.Getjobs getjobs = new TaxiDriverRequest.Getjobs();
        getjobs.url = "polling/2";
        getjobs.username = user.getUsername();
        getjobs.password = user.getPassword();
        getjobs.latitude = lat;
        getjobs.longitude = lng;
        Timber.d("Latitude: " + lat);
        Timber.d("Longitude: " + lng);
        getjobs.accuracy = accuracy;
        getjobs.speed = speed;
        getjobs.latestid = letzteGeleseneNachricht;
        getjobs.radius = String.format("%d", vars.getIRangeForOffers());
        getjobs.status = vars.getCabStatus();
        Timber.d("POS2 CabStatus: " + vars.getCabStatus());
        getjobs.sendtime = "" + formattedTime;

        if (vars.getExtended() != null && vars.getExtended().equals("1")) {
            String dId = vars.getPrefsHelper().getString("driver_id");
            if (getActiveIdString() != null && !getActiveIdString().trim().isEmpty()) {
                getjobs.driverid = getActiveIdString();
            } else {
                getjobs.driverid = dId;
            }
        }
        getjobs.destsector = vars.getPrefsHelper().getString("destinationsector");

        // Add info about active job
        if (vars.getActiveJob() != null) {
            getjobs.activejob = vars.getActiveJob();
        }
        getjobs.automodus = vars.getAutoModeFlag() ? "1":"0";
        if (invalid) {
            Timber.d("Invalid == true");
            getjobs.invalidposition = "1";
        }
        if (prefs != null) {
            if (prefs.getLong(KEY_AIRPLANEMODE, 0) != 0 || prefs.getLong(KEY_AIRPLANEMODE, 0) != 0) {
                getjobs.mobiledatadisabled = prefs.getLong(KEY_AIRPLANEMODE, 0) + "";
            } else {
                getjobs.mobiledatadisabled = null;
            }
        }

        getjobs.bundleid = vars.getTechBundleId();
        getjobs.version = vars.getTechBundleVersion();
        getjobs.cpuspeed = vars.getTechCpuSpeed();
        getjobs.androidos = String.format("%d", vars.getTechAndroidOS());
        if (vars.getStandByFlag()) {
            getjobs.standby = "1";
        } else {
            getjobs.standby = "0";
        }
        if (isGPSTurnedOn()) {
            getjobs.gps = "1";
        } else {
            getjobs.gps = "0";
        }
        getjobs.background = "0";
        getjobs.fcmtoken = vars.getRegistrationId();
        int batteryConnected = SystemTools.isBatteryConnected(getApplicationContext());
        if (batteryConnected != -1) {
            this.batteryConnected = batteryConnected;
        }
        getjobs.charging = ""+this.batteryConnected;
        getjobs.mapsource = mapIndicator + "";
        Timber.d("firstpositioncheck " + firstpositioncheck);
        if (firstpositioncheck) {
            getjobs.initial = "1";
        } else {
            getjobs.initial = "0";
        }

        call.requestData = getjobs;
        try {
            String xmlstring = getjobs.toXML();
            if (xmlstring != null) {
                SAXBuilder jdomBuilder = new SAXBuilder();
                Document jdomDocument = jdomBuilder.build(new StringReader(xmlstring));
                attachPids(jdomDocument);
                XMLOutputter myXMLOutputter = new XMLOutputter();
                myXMLOutputter.setFormat(Format.getPrettyFormat());
                String xmlstringWithAttachements = myXMLOutputter.outputString(jdomDocument);
                call.xmlstring = xmlstringWithAttachements;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (vars.numberOfDrivers() == 0 && vars.numberOfCars() == 0) {
            if (!vars.getStopPollingImmediately()) {
                try {
                    sendServerCall(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (getjobs.username != null && getjobs.password != null
                    && !getjobs.username.equals("") && !getjobs.password.equals("")) {
                if (!vars.getStopPollingImmediately()) {
                    try {
                        sendServerCall(call);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends a call asynchronously when a base URL is configured; without one the call is dropped
     * silently. It shows the upload indicator, then an AsyncTask posts the XML body and, on
     * success, runs the response handler. transportError steps through GENERAL_ERROR,
     * ERROR_PREPARE_REQUEST and ERROR_CONNECT to NO_ERROR, so after a failure it names the last
     * stage reached.
     */
    public void sendServerCall(final ServerCall newServerCall) {
        String baseUrl = vars.getBaseUrl();
        if (baseUrl != null && baseUrl.length() != 0) {
            Timber.d("sendServerCall " + newServerCall.url);
            sendIntent(new Intent("com.elledor.taxibutton.intent.action.SHOWUPLOADCLOUDFILTER"));
            // AsyncTask.execute uses one shared serial executor by default, so calls are processed
            // one after another.
            new AsyncTask<Void, Void, Void>() {
                private HttpPost httpRequest;
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    Timber.d("sendServerCall onCancelled");
                    if (httpRequest != null) {
                        Timber.d("Abort request " + httpRequest);
                        httpRequest.abort();
                    }
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    String baseurlWithMethod = newServerCall.requestData.getURL();
                    Timber.d("sendServerCall doInBackground");
                    String driver_id = vars.getPrefsHelper().getString("driver_id");
                    String provider_id = vars.getPrefsHelper().getString("provider_id");
                    int connectionTimeout = vars.getPollingTimeout();
                    // The polling urls get the provider id and driver id appended: "polling/1"
                    // with provider 7 and driver 42 becomes "polling/1/7/42". Starting one also
                    // cancels the earlier task for the same endpoint.
                    if (baseurlWithMethod.equals("polling/1")) {
                        replacePollingTask(this,1);
                        baseurlWithMethod += "/" + provider_id + "/" + driver_id;
                    } else if (baseurlWithMethod.equals("polling/2")) {
                        replacePollingTask(this,2);
                        baseurlWithMethod += "/" + provider_id + "/" + driver_id;
                    }
                    String urlString = baseUrl+baseurlWithMethod;
                    newServerCall.url = urlString;
                    newServerCall.postData = newServerCall.xmlstring;
                    Timber.d("sendServerCall real " + newServerCall.url);
                    newServerCall.transportError = RequestManagerImpl.GENERAL_ERROR;
                    // The polling timeout from vars is in seconds. A value of 20 gives 20000 ms
                    // each for connecting, waiting for a pooled connection and reading the socket.
                    RequestConfig requestConfig = RequestConfig.custom()
                            .setConnectTimeout(connectionTimeout*1000)
                            .setConnectionRequestTimeout(connectionTimeout*1000)
                            .setSocketTimeout(connectionTimeout*1000).build();
                    // Automatic retries are off, so a failed request is not sent again by the
                    // client.
                    HttpClient httpClient = HttpClientBuilder.create()
                            .setDefaultRequestConfig(requestConfig)
                            .disableAutomaticRetries()
                            .build();
                    try {
                        newServerCall.transportError = RequestManagerImpl.ERROR_PREPARE_REQUEST;
                        URI uri = null;
                        uri = new URI(newServerCall.url);
                        String postData = newServerCall.postData;
                        newServerCall.transportError = RequestManagerImpl.ERROR_CONNECT;
                        httpRequest = new HttpPost(uri);
                        StringEntity entity = new StringEntity(postData,"UTF-8");
                        httpRequest.setEntity(entity);
                        Timber.d("Trying to connect " + httpRequest);
                        if (!isCancelled()) {
                            Timber.d("starting connection " + httpRequest);
                            BasicResponseHandler brh = new BasicResponseHandler();
                            // BasicResponseHandler returns the body as a string and throws for
                            // status codes of 300 and above, which lands in the catch block.
                            newServerCall.resultstring = httpClient.execute(httpRequest, brh);
                            Timber.d("resultstring: " + newServerCall.resultstring);

                            String resultstring = newServerCall.resultstring;
                            Timber.d("sendServerCall response: " + resultstring);
                            // A task cancelled during the request returns without calling the
                            // handler, so the result of a replaced poll is discarded.
                            if (isCancelled()) { return null; }

                            newServerCall.transportError = RequestManagerImpl.NO_ERROR;
                            if (newServerCall.responseHandler != null) {
                                Timber.d("trigger response Handler");
                                // The handler runs on this background thread, not the main thread.
                                newServerCall.responseHandler.handleServerResponse(newServerCall);
                            } else {
                                Timber.d("responsehandler = null");
                            }
                        }
                    } catch (Exception e) {
                        Timber.d("E! Could not send polling "+e.getLocalizedMessage());
                        // The no-network broadcast is skipped for exceptions without a message and
                        // for StringEntity's null-body error.
                        if (e.getLocalizedMessage()!=null &&
                                !e.getLocalizedMessage().contains("Source string may not be null")) {
                            Intent intent1 = new Intent("com.elledor.taxibutton.intent.action.SHOW_NONETWORK");
                            sendIntent(intent1);
                        }
                    } finally {
                        // HttpClient自体を止める
                        if (httpClient != null && httpClient.getConnectionManager() != null)   {
                            // Idle connections older than 50 ms and expired ones are closed before
                            // shutdown; a new client is built for every call, so no connection is
                            // reused.
                            httpClient.getConnectionManager().closeIdleConnections(50, TimeUnit.MILLISECONDS);
                            httpClient.getConnectionManager().closeExpiredConnections();
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Cancels the task still running for the same endpoint (1 or 2) and records the new one; the
     * other endpoint's task is untouched. cancel(true) interrupts that task and leads to
     * onCancelled, which aborts its request.
     */
    private void replacePollingTask(AsyncTask<Void, Void, Void> pollingTask, int which) {
        AsyncTask actual = currentPolling1Task;
        if (which == 2) {
            actual = currentPolling2Task;
        }
        if (actual != null && !actual.isCancelled()) {
            actual.cancel(true);
        }
        if (which == 1) {
            currentPolling1Task = pollingTask;
        } else if (which == 2) {
            currentPolling2Task = pollingTask;
        }
    }

    /**
     * Handler for the first endpoint. It parses and checks for errors first, so error responses
     * stop here. On success it clears the connectivity timestamps. It then either hands the raw
     * text to the running main activity by broadcast or processes it in the service, opening the
     * main activity first when forced jobs are present.
     */
    private void doHandleResponse_Position(ServerCall serverCall) {
        if (basicRestService != null) {
            serverCall.responseData.parseXML(serverCall.resultstring);
            if (!basicRestService.checkForError(serverCall)) { return; }
            // initial is read back from the request that produced this response.
            if (((TaxiDriverRequest.Getjobs) serverCall.requestData).initial.equals("1")) {
                firstpositioncheck = false;
            }
            // BasicResponseHandler yields null when the response has no body; that case is
            // reported as no network.
            if (serverCall.resultstring == null) { // offline?
                Timber.d("E! result string is null");
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOW_NONETWORK");
                sendIntent(intent);
            } else {
                clearConnectivitySettings();
                if (MainActivity.mainActivityIsRunning) {
                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.POSITIONRESPONSE1");
                    intent.putExtra("com.elledor.taxibutton.intent.extra.POSITIONRESPONSE1",serverCall.resultstring);
                    sendIntent(intent);
                } else {
                    // Parsed again before forced jobs are read; BasicRestService then parses the
                    // text once more into its own response object.
                    serverCall.responseData.parseXML(serverCall.resultstring);
                    if (serverCall.responseData.arrForcedJobs != null) {
                        if (serverCall.responseData.arrForcedJobs.size() > 0) {
                            bringToForeground(this);
                        }
                    }
                    basicRestService.doHandleResponse_Position(serverCall.resultstring, false);
                }
            }
        } else {
            Sentry.captureMessage("Tried doHandleResponse_Position, when basicRestService was null", SentryLevel.DEBUG);
        }
    }

    /**
     * Handler for the second endpoint. Unlike the first, it does not call checkForError before its
     * own processing; the error check happens later in BasicRestService. It also records the poll
     * time when sessions are used.
     */
    private void doHandleResponse_Position2(ServerCall serverCall) {
        if (basicRestService != null) {
            Timber.d("RESPONSE2 " + serverCall.resultstring);
            if (((TaxiDriverRequest.Getjobs) serverCall.requestData).initial.equals("1")) {
                firstpositioncheck = false;
            }
            if (serverCall.resultstring == null) { // offline?
                Timber.d("E! result string is null");
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.SHOW_NONETWORK");
                sendIntent(intent);
            } else {
                clearConnectivitySettings();
                // Stores the poll time in milliseconds only when sessions are enabled.
                if (vars != null && vars.getUseSession()) {
                    Date date = new Date();
                    vars.setLastPoll(date.getTime());
                }
                if (MainActivity.mainActivityIsRunning) {
                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.POSITIONRESPONSE2");
                    intent.putExtra("com.elledor.taxibutton.intent.extra.POSITIONRESPONSE2",serverCall.resultstring);
                    sendIntent(intent);
                } else {
                    serverCall.responseData.parseXML(serverCall.resultstring);
                    if (serverCall.responseData.arrForcedJobs != null) {
                        if (serverCall.responseData.arrForcedJobs.size() > 0) {
                            bringToForeground(this);
                        }
                    }
                    basicRestService.doHandleResponse_Position(serverCall.resultstring, true);
                }
            }
        } else {
            Sentry.captureMessage("Tried doHandleResponse_Position2, when basicRestService was null", SentryLevel.DEBUG);
        }
    }

    /**
     * A location counter that has not changed since the last check marks the position invalid; any
     * change hides the GPS warning. Example: counter 12 at both checks sets locationInvalid to
     * true.
     */
    public void checkLocationCounter() {
        locationInvalid = lastLocationCounter == locationCache.locationCounter;
        if (!locationInvalid) {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.HIDEGPSWARNING");
            sendIntent(intent);
        }
        lastLocationCounter = locationCache.locationCounter;
    }
    
    Runnable runnableCheckPositionUpdates = null;

    /**
     * Runs every 12 s (4 × 3000 ms) on the shared handler until bCompleteStop is set. The counter
     * check runs before the stop test, so one last check happens on stop.
     */
    public void checkLocationUpdates() {
        checkLocationCounter();
        if (vars.getBCompleteStop()) {
            Timber.d("bCompleteStop == true");
            return;
        }
        if (runnableCheckPositionUpdates != null) {
            this.handler.removeCallbacks(runnableCheckPositionUpdates);
        } else {
            runnableCheckPositionUpdates = new TaxiService.RunnableWrapper(this::checkLocationUpdates);
        }
        this.handler.postDelayed(runnableCheckPositionUpdates, (4 * 3000));
    }
    
    Runnable runnableGetCurrentLocations = null;

    /**
     * Without location permission it retries after the position interval; once permission is
     * granted, it registers for updates. The retry object is a Thread used only as a Runnable, so
     * it runs on the handler's looper thread.
     */
    public void getCurrentLocation() {
        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mgr != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission yet, try again later
                runnableGetCurrentLocations = new Thread(new TaxiService.RunnableWrapper(this::getCurrentLocation));
                this.handler.postDelayed(runnableGetCurrentLocations, vars.getIntervalPositionRequest());
                return;
            }
            startRequestLocations(mgr);
        }
    }

    /**
     * Removes location updates and quits the looper. All handlers share one looper, so the first
     * quit stops every handler's queue.
     */
    public void disableListeners() {
        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mgr.removeUpdates(this);

        if (serviceHandler != null) { this.serviceHandler.getLooper().quit(); }
        if (friendsWorker != null) { this.friendsWorker.getLooper().quit(); }
        if (jobsWorker != null) { this.jobsWorker.getLooper().quit(); }
        if (sendServiceAlive != null && serviceHandler != null) { this.serviceHandler.removeCallbacks(sendServiceAlive); }
        if (worker != null) { this.worker.getLooper().quit(); }
        if (handler != null) { this.handler.getLooper().quit(); }
        if (looper != null) { this.looper.quit(); }
        if (handlerThread != null) { this.handlerThread.quit(); }
    }

    /**
     * Ignores null fixes and fixes with a zero coordinate. Accepted fixes become a
     * LocationReplacer stamped now, at most once per 2.5 s after the last save. While the cache
     * counter is 0, the raw fix is also saved directly.
     */
    public void onLocationChanged(Location loc) {
        if (loc != null
                && loc.getLongitude() != 0.0
                && loc.getLongitude() != 0.0
                && loc.getLongitude() != 0
                && loc.getLatitude() != 0.0
                && loc.getLatitude() != 0.0
                && loc.getLatitude() != 0
        ) {
            long timeDifference = new Date().getTime() - this.currentLocation.time;
            if (timeDifference > 1000 * 2.5 || this.currentLocation.time == 0) {
                LocationReplacer newLoc = new LocationReplacer();
                newLoc.setLatitude(loc.getLatitude());
                newLoc.setLongitude(loc.getLongitude());
                newLoc.setAccuracy(loc.getAccuracy());
                newLoc.setTime(new Date().getTime());
                newLoc.setProvider(loc.getProvider());
                newLoc.setSpeed(loc.getSpeed());
                makeUseOfNewLocation(newLoc);
            }
            if (locationCache.getLocationCounter() == 0) {
                saveLocation(loc);
            }
        }
    }
    /**
     * Decides whether a fix becomes the shown position or only enters the cache. It is taken over
     * when the reported speed is above 1.5, when the speed computed from the cache is non-zero,
     * when nothing was stamped yet, when the last stamp is older than 4 minutes, or when the shown
     * position is zero or the fallback pair. Example: a fix 2 minutes after the last one, with
     * reported and computed speed both 0, goes only to the cache.
     */
    public void makeUseOfNewLocation(LocationReplacer loc) {
        long savedLocationOldTime = new Date().getTime() - this.currentLocation.time;
        float speed = 0;
        if (loc.getSpeed() <= 1.5) {
            // The speed is computed from the cache only for slow fixes.
            speed = locationCache.calculateSpeedBetweenLocation(locationCache.latestLocation(), loc);
        }
        if (loc.getSpeed() > 1.5) {
            // Faster movement sends the dead-man reset broadcast.
            Intent dmResetIntent = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
            sendIntent(dmResetIntent);
        }
        if (loc.getSpeed() > 1.5 || speed != 0 || this.currentLocation.time == 0 || savedLocationOldTime > (1000 * 60 * 4) || Vars.currentlocation.latitude == 0 || Vars.currentlocation.longitude == 0 || (Vars.currentlocation.latitude == 35.535579 && Vars.currentlocation.longitude == -100.963009)) {
            Vars.lastlocation = loc;
            Vars.currentlocation.latitude = loc.getLatitude();
            Vars.currentlocation.longitude = loc.getLongitude();
            Vars.currentlocation.accuracy = loc.getAccuracy();
            Vars.currentlocation.speed = loc.getSpeed();
            saveLocation(loc);
            // Saved as floats so the next start can fall back to this position.
            saveLastLoc((float) loc.getLatitude(), (float) loc.getLongitude());
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.MOVEYELLOWMARKER");
            sendIntent(intent);
            intent = new Intent("com.elledor.mytaxidriver.intent.action.UPDATELOC");
            sendIntent(intent);
        } else {
            this.locationCache.addLocation(loc);
        }
    }
    /**
     * Provider changes are not tracked; isGPSTurnedOn queries the state when each request is
     * built.
     */
    public void onProviderDisabled(String arg0) {
    }

    public void onProviderEnabled(String arg0) {
    }

    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /**
     * Both overloads replace currentLocation with a new object stamped with the current time
     * rather than the fix's own time, and add the fix to the cache.
     */
    public void saveLocation (Location loc) {
        currentLocation = new CurrentLocation();
        currentLocation.latitude = loc.getLatitude();
        currentLocation.longitude = loc.getLongitude();
        currentLocation.accuracy = loc.getAccuracy();
        currentLocation.time = new Date().getTime();
        currentSpeed = loc.getSpeed();
        locationCache.addLocation(loc);
    }

    public void saveLocation (LocationReplacer loc) {
        currentLocation = new CurrentLocation();
        currentLocation.latitude = loc.getLatitude();
        currentLocation.longitude = loc.getLongitude();
        currentLocation.accuracy = loc.getAccuracy();
        currentLocation.time = new Date().getTime();
        currentSpeed = loc.getSpeed();
        locationCache.addLocation(loc);
    }

    /**
     * Starts the main activity as a launcher in a new task; FLAG_ACTIVITY_NEW_TASK is required
     * when starting an activity from a service context.
     */
    public void bringToForeground(Context context) {
        Intent broadcastIntent = new Intent(context, MainActivity.class);
        broadcastIntent.setAction(Intent.ACTION_MAIN);
        broadcastIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(broadcastIntent);
    }
}
