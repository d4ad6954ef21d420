/*
 * Builds, sends and dispatches the app's XML server requests and turns the replies into UI
 * effects. Each doIssue or request method fills a ServerCall with a TaxiDriverRequest, a numeric
 * requesttype and a response handler, then passes it to doRequestServerCall (which adds a busy
 * dialog) or to doRequestHiddenServerCall. That method derives the URL, serializes the request
 * with XStream, stores the call in the static mapServerCalls and queues a SenderClass on the
 * thread pool. SenderClass posts the body over HTTP and calls processServerResponse, which posts a
 * ReceiverClass to the Handler; ReceiverClass parses the reply, runs the handler and clears the
 * map entry. Handlers mostly re-parse, check isSuccessful and report through broadcasts to the
 * activity given to setActivity, sharing networkErrorDate, the busy dialog and ids kept in Vars.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.toastfix.toastcompatwrapper.ToastHandler;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Adler32;

import timber.log.Timber;
import com.elledor.mytaxidriver.modelLayer.enums.Extras;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.helper.GraphicTools;
import java.util.ArrayList;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import java.io.StringReader;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import android.content.DialogInterface;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.elledor.mytaxidriver.activities.main.MainPresenter;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.enums.MapActivityFlags;
import java.nio.charset.Charset;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;

public class RequestManagerImpl extends CommonDeps implements RequestManager {

    /**
     * Registry of calls in flight, keyed by the string id that doRequestHiddenServerCall
     * generates. The calling thread puts an entry, a SenderClass on a pool thread reads it by key,
     * and ReceiverClass on the handler thread reads it again and removes it after the response
     * handler has run. A concurrent map lets these three threads touch it without extra locking.
     * Because the field is static, every instance of this class shares it. Calls sent through
     * sendHttpRequest or sendPushDecision never enter it.
     */
    public static Map<String, ServerCall> mapServerCalls = new ConcurrentHashMap<>();
    /**
     * Codes written to ServerCall.transportError. SenderClass and sendHttpRequest move through
     * GENERAL_ERROR, ERROR_PREPARE_REQUEST and ERROR_CONNECT while they work, and set NO_ERROR
     * only after a reply body has been read. doTestTransportErrorAndShowErrorDialog treats any
     * value other than NO_ERROR as a failed transport, so handlers see only "worked" or "did not".
     * The fields are static and not final, so changing one changes that comparison everywhere.
     */
    public static int NO_ERROR = 0;
    public static int GENERAL_ERROR = 2;
    public static int ERROR_PREPARE_REQUEST = 3;
    public static int ERROR_CONNECT = 4;
    /**
     * Static flag. doIssueRegistration raises it just before sending, and
     * doHandleResponse_Registration lowers it whether or not registration succeeded.
     * doHandleResponse_Route and setBRegistrationLock also write it. Nothing in this class reads
     * it.
     */
    public static boolean bRegistrationLock = false;
    /**
     * One XStream instance serializes every request. doRequestHiddenServerCall and
     * sendPushDecision register the request's concrete class under the name "request" right before
     * each toXML call, so the root element is always <request>, whatever the request class is.
     */
    XStream xstream = new XStream(new DomDriver());
    /**
     * Fixed pool of eight worker threads that run SenderClass tasks. At most eight requests from
     * doRequestHiddenServerCall are on the wire at once; later ones wait in the executor's queue
     * until a worker is free. sendHttpRequest does not use this pool and starts its own thread for
     * each call.
     */
    protected ExecutorService threadservice = Executors.newFixedThreadPool(8);
    /**
     * Checksum engine reused by doHandleResponse_Position. It is reset before each update, so the
     * stored value covers only the most recent position response and not a running total.
     */
    public Adler32 adler = new Adler32();
    /**
     * Time of the last recorded error on a periodic call (see isPeriodicServerCall).
     * checkForErrorWithMessage, isSuccessful and doTestTransportErrorAndShowErrorDialog move it
     * forward only when more than getNetworkErrorInterval() milliseconds have passed since it was
     * set. It therefore marks the start of the current throttling window. Null means no error has
     * been recorded yet, and the first error always sets it.
     */
    public Date networkErrorDate = null;
    /**
     * The single shared busy dialog. newBusyDialog fills it on the UI thread and deleteBusyDialog
     * dismisses and clears it. doRequestServerCall removes any open dialog before showing a new
     * one, so overlapping busy requests never stack dialogs.
     */
    public AlertDialog busyDialog;

    /**
     * Activity used for resources, toasts, dialogs and nearly every broadcast. setActivity must
     * run before any request whose handler touches it. Several methods cast it to MainActivity and
     * rely on that being its real type.
     */
    public Activity mActivity;
    /**
     * Created in setActivity from the current activity. doHandleResponse_Config asks it for
     * permissions before parsing the white-label data, so setActivity must have run before a
     * config reply is handled.
     */
    private PermissionsRepository permissionsRepository;
    /**
     * Made with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object. ReceiverClass, every delayed runnable and the response callbacks of
     * sendHttpRequest run on that thread. Constructing the object on a thread that has no Looper
     * throws.
     */
    Handler handler = new Handler();
    Gson gson = new Gson();
    /**
     * Last forced-break state that checkForcedBreak acted on. Comparing it with the current Vars
     * flag makes the break broadcasts fire once per change instead of on every position response.
     */
    public boolean bFlagForceBreak_Old = false;

    /**
     * Bounds, in milliseconds, of the random delay before each late push is handled in
     * doHandleResponse_Position. r.nextInt(max - min + 1) + min becomes nextInt(401) + 300, which
     * gives 300 to 700 inclusive. This spreads several pushes from one response over time.
     */
    private int min = 300;
    private int max = 700;
    private Random r = new Random();

    /**
     * Configurator that supplies the provider and driver ids of polling URLs and the maptalk
     * visibility flag. After a config reply it also supplies the status, message, url and
     * delete-credentials flag. The constructor guarantees it is never null.
     */
    private final IConfigurator config;


    public RequestManagerImpl(IConfigurator conf) throws NullPointerException {
        // Throws NullPointerException right away for a null configurator, so every other method
        // can use config without checking it.
        Objects.requireNonNull(conf);
        config = conf;
    }


    @Override
    public void setActivity(Activity activity) {
        // Must be called with the current activity before any request that shows UI or broadcasts.
        // Each call creates a new PermissionsRepository bound to the given activity and drops the
        // old one.
        mActivity = activity;
        permissionsRepository = new PermissionsRepository(mActivity);
    }


    @Override
    public void showSendStatusToast() {
        // Shown before a job status request is queued, so it appears before any reply exists.
        // ToastHandler builds the toast, which is long and sits 150 pixels below the top edge of
        // the screen.
        String txt = mActivity.getResources().getString(R.string.Toast_SendStatus);
        int duration = Toast.LENGTH_LONG;

        Toast mytoast = ToastHandler.getToastInstance(mActivity, txt, duration);
        mytoast.setGravity(Gravity.TOP, 0, 150);
        mytoast.show();

    }


    @Override
    public void showNoConnectionToast() {

        // The toast is suppressed only when the registry is populated, Vars exists and
        // isFlagNoNetworkDialog() is true. With no registry or no Vars the setting cannot be read,
        // so the empty first branch lets the toast show.
        if (   (!DependencyRegistry.getInstance().notNull())
            || (getVars() == null) ){
            // no settings available, the toast is shown
        }else {
            if (getVars().isFlagNoNetworkDialog()) {
                return;
            }
        }


        String txt = mActivity.getResources().getString(R.string.Toast_NoConnection);
        int duration = Toast.LENGTH_LONG;

        Toast mytoast = ToastHandler.getToastInstance(mActivity, txt, duration);
        mytoast.setGravity(Gravity.TOP, 0, 150);
        mytoast.show();
    }



    @Override
    public void newBusyDialog(AlertDialog.Builder adb) {
        // Creates a dialog only when none is stored and an activity is set. The builder is shown
        // through runOnUiThread, so busyDialog is assigned only when that runnable runs, possibly
        // after this method has returned. A deleteBusyDialog call in that gap sees null and does
        // nothing.
        if (busyDialog == null) {
            if (mActivity != null) {
                Runnable r = new Runnable() {
                    public void run() {
                        busyDialog = adb.show();
                    }
                };
                mActivity.runOnUiThread(r);
            }
        }
    }


    @Override
    public void deleteBusyDialog() {

        if (busyDialog != null) {
            // Dismissing can throw, for example when the window is already gone. The exception is
            // logged and swallowed, and busyDialog is cleared in every case so the next
            // newBusyDialog can create a fresh dialog.
            try {
                busyDialog.dismiss();
            } catch (Exception e) {
                try {
                    Timber.d("main dismiss Exception");
                } catch (Exception ex) {
                    Timber.d("Dismiss Exception");
                }
            }
            busyDialog = null;
        }

    }


    /**
     * Busy-dialog variant of doRequestHiddenServerCall. A busyDialogMessageResId of -1 means no
     * dialog. Otherwise a non-cancelable dialog shows busyDialogMessage if it is set, else the
     * text of the resource id. The request is then queued, and a 5000 ms timer closes the dialog
     * even if no reply has come. Handlers that call deleteBusyDialog themselves close it sooner.
     */
    private void doRequestServerCall(ServerCall newServerCall) {


        if ( newServerCall != null) {
            AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);

            adb.setCancelable(false);

            if (newServerCall.busyDialogMessageResId != -1) {
                if (newServerCall.busyDialogMessage != null)
                    adb.setMessage(newServerCall.busyDialogMessage);
                else
                    adb.setMessage(newServerCall.busyDialogMessageResId);

                // The old dialog has to go first, because newBusyDialog does nothing while
                // busyDialog is non-null; without this step the new message would never appear.
                deleteBusyDialog();
                newBusyDialog(adb);
            }


            doRequestHiddenServerCall(newServerCall);

            // Safety timeout that runs on the handler's thread five seconds after queuing.
            // deleteBusyDialog closes whatever dialog is current at that moment, which may belong
            // to a later busy request issued in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteBusyDialog();
                }
            }, 5000);

        }
    }


    /**
     * Core send path. It extends the request's relative URL from getURL() using the job token, ids
     * kept in Vars and the requesttype, then picks a root address and serializes the request. The
     * call is stored in mapServerCalls under a generated key and a SenderClass is queued; the
     * reply comes back through processServerResponse and ReceiverClass. A null call, an empty
     * registry, or a job-bound URL without a job returns without sending, and the response handler
     * then never runs.
     */
    @Override
    public void doRequestHiddenServerCall(ServerCall newServerCall)
    {
        if ( newServerCall != null) {
            if ( !DependencyRegistry.getInstance().notNull() ){
                return;
            }
        }else{
            return;
        }


        Date date = new Date();
        double rand = Math.random();



        // Callers must set requestData and responseData before this point. getURL() supplies the
        // path relative to the base URL, and the steps below extend or replace it.
        final TaxiDriverRequest.RequestBase req = newServerCall.requestData;
        String urlext = "";

        urlext = req.getURL();

        // "job" paths need the job's token: a job whose token is "abc" turns "job" into "job/abc".
        // Without a job the call is dropped silently.
        if (urlext.equals("job")){

            if (newServerCall.job == null) {
                    return;
                }

            urlext += "/" + newServerCall.job.token ;
        }

        // "jobupdate" is replaced, not extended: token "abc" gives "job/abc/setprice". A missing
        // job stops the request here too.
        if (urlext.equals("jobupdate")){

            if (newServerCall.job == null) {
                return;
            }

            urlext = "job/" + newServerCall.job.token + "/setprice" ;
        }

        // Every path that begins with "mobilepayment" gets a fixed leading segment, so the payment
        // endpoints resolve under that segment of the base URL and not directly under it.
        if ( urlext.startsWith("mobilepayment")){
            urlext = "stripe/" + urlext ;
        }

        // Same rule as "jobupdate": "emc" with token "abc" becomes "job/abc/emc", and a missing
        // job means no request is sent.
        if (urlext.equals("emc")){

            if (newServerCall.job == null) {
                return;
            }

            urlext = "job/" + newServerCall.job.token + "/emc" ;
        }


        // Polling paths carry the ids from config. With provider 7 and driver 42, "polling/1"
        // becomes "polling/1/7/42"; "polling/2" gets the same suffix.
        if (urlext.equals("polling/1")){
            urlext+= "/" + config.getProviderid() + "/" + config.getDriverid();
        }else if (urlext.equals("polling/2")){
            urlext+= "/" + config.getProviderid() + "/" + config.getDriverid();
        }


        // Each branch appends one id kept in Vars, which the matching request method stores just
        // before the call. Types 12, 15, 16, 21, 23, 25, 27 and 28 append
        // getTmpFetchRouteNumber(). Types 13 and 14 append getTmpAstRouteStopJobId() when it is
        // non-null. For example, requestFetchRouteWithId("88") stores 88 and the type-12 branch
        // adds "/88". Only the first branch whose whole condition holds runs.
        if (   (newServerCall.responseData.requesttype == 12)
            && (DependencyRegistry.getInstance().notNull())
            && (getVars() != null )
            )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }else if (   (newServerCall.responseData.requesttype == 14)
                  && (DependencyRegistry.getInstance().notNull())
                  && (getVars() != null )
                  && (getVars().getTmpAstRouteStopJobId() != null)
                  )
        {
            urlext+= "/" + getVars().getTmpAstRouteStopJobId() ;
        }else if (    (newServerCall.responseData.requesttype == 13)
                   && (DependencyRegistry.getInstance().notNull())
                   && (getVars() != null )
                   && (getVars().getTmpAstRouteStopJobId() != null)
                 )
        {
            urlext+= "/" + getVars().getTmpAstRouteStopJobId() ;
        }else if (   (newServerCall.responseData.requesttype == 15)
                  && (DependencyRegistry.getInstance().notNull())
                  && (getVars() != null)
                )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }

        else if (   (newServerCall.responseData.requesttype == 16)
                  && (DependencyRegistry.getInstance().notNull())
                  && (getVars() != null)
                )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }else if (   (newServerCall.responseData.requesttype == 21)
                  && (DependencyRegistry.getInstance().notNull())
                  && (getVars() != null) )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }else if (   (newServerCall.responseData.requesttype == 23)
                  && (DependencyRegistry.getInstance().notNull())
                  && (getVars() != null) )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }
        else if( newServerCall.responseData.requesttype == 13 ){

            if (    (DependencyRegistry.getInstance().notNull())
                 && (getVars()!=null)
                && (getVars().getTmpLineStopJobId() != null))
            {
                    urlext += "/" + getVars().getTmpLineStopJobId();
                }
        }else if (   (newServerCall.responseData.requesttype == 25)
                  && (DependencyRegistry.getInstance().notNull())
                  && (getVars() != null)
                )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }else if( newServerCall.responseData.requesttype == 26 ){
            // Type 26 (line stops and line earnings) appends the line-stop job id. When that id is
            // null the path stays unchanged and the request still goes out.
            if (    (DependencyRegistry.getInstance().notNull())
                && (getVars()!=null)
                && (getVars().getTmpLineStopJobId() != null))
            {
                urlext += "/" + getVars().getTmpLineStopJobId();
            }
        }else if (   (newServerCall.responseData.requesttype == 27)
                && (DependencyRegistry.getInstance().notNull())
                && (getVars() != null) )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }else if (   (newServerCall.responseData.requesttype == 28)
                && (DependencyRegistry.getInstance().notNull())
                && (getVars() != null) )
        {
            urlext+= "/" + getVars().getTmpFetchRouteNumber() ;
        }


        // A chat message is addressed to one receiver: "driver/message" with receiver "17" becomes
        // "driver/message/17". A null receiver or "-1" leaves the path as it is. The cast assumes
        // that every type-10 call whose URL is "driver/message" carries a MessageMaptalk.
        if ( (urlext.equals("driver/message") ) && (newServerCall.responseData.requesttype == 10 ) ){

            TaxiDriverRequest.MessageMaptalk reqM = (TaxiDriverRequest.MessageMaptalk) (newServerCall.requestData);

            if (reqM.receiver != null) {
                if (!reqM.receiver.equals("-1")) {
                    urlext += "/" + reqM.receiver;
                }
            }
        }



        // Choice of root address. Type 2 sends to getConfigUrl() as it is, with no path appended.
        // Type 30 uses a fixed absolute base followed by the path. Every other type uses
        // getBaseUrl() plus the path. If the registry or Vars is missing in that last case,
        // rootserver stays empty.
        String rootserver = "";

        if ( (newServerCall.responseData.requesttype == 2) && (DependencyRegistry.getInstance().notNull()) && (getVars()!=null))
        {
            rootserver = getVars().getConfigUrl();
        }
        else if ( newServerCall.responseData.requesttype == 30 )
        {
            rootserver = "https://portal.example/" + urlext;
        }
        else if ( (DependencyRegistry.getInstance().notNull()) && (getVars()!=null) ) {
            rootserver = getVars().getBaseUrl() + urlext;
        }

        // A type-1 request with action "properties", which sendTripData sends, gets "/properties"
        // after the rest of the URL and is logged. The cast means every type-1 call must carry a
        // TaxiDriverRequest.Jobs.
        if (   (newServerCall.responseData.requesttype == 1 )
            && ((TaxiDriverRequest.Jobs)req).action.equals("properties") )
        {
            rootserver += "/properties";

            Timber.d("Properties-Request " + rootserver);
        }


        // Registered again on every call with the current request class, so the root element of
        // the XML is named "request" whatever type is sent.
        xstream.alias("request", req.getClass());

        try {

            // A serialization failure goes to the catch below. It prints the stack trace and shows
            // the generic error box, and nothing is queued.
            String xml = xstream.toXML(req);

            if ( (xml != null)){

                // Periodic position requests (types 3 and 34) send the checksum of the last
                // position response, which doHandleResponse_Position stored via setAdlerValue. A
                // stored value of 12345 adds "?checksum=12345" to the URL.
                if (   (   (newServerCall.responseData.requesttype == 3)
                            || (newServerCall.responseData.requesttype == 34)
                           )
                    && ( DependencyRegistry.getInstance().notNull() )
                    && (getVars() != null)
                  )
                {
                    String adlervalue = "";
                    adlervalue += getVars().getAdlervalue();

                    rootserver += "?checksum=" + adlervalue;
                }


                // url and postData are what SenderClass sends. A non-empty xmlstring set by the
                // caller, as in doIssueMileagePlus or doIssueEgk, replaces postData as the body.
                newServerCall.url = rootserver;
                newServerCall.postData = xml;

                // Key for mapServerCalls: the current epoch milliseconds multiplied by a random
                // double in [0,1), written as a decimal string. For example, 1000 ms times 0.5
                // gives "500.0". The same key goes to SenderClass and later to ReceiverClass.
                String idtmp = "" +  date.getTime() * rand;//unique

                mapServerCalls.put(idtmp, newServerCall);

                // log request parameters
                if (   (newServerCall.responseData.requesttype == 1 )
                        && ((TaxiDriverRequest.Jobs)req).action.equals("properties") )
                {
                    Timber.d("Properties-Request " + xml);
                }

                // The entry must be in the map before the task is queued, because SenderClass
                // looks the call up by this key as soon as a worker thread picks the task.
                SenderClass sc = new SenderClass(idtmp);

                threadservice.execute(sc);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            if ( DependencyRegistry.getInstance().notNull() ) {
                if ( getAlerts() != null ){
                    getAlerts().showErrorBox();
                }
            }
        }
    }

    private void handleFailedDialog()
    {
        // Runs when the failure dialog in handleConfigData is confirmed. When the config status is
        // "deprecated" and a url is configured, the url is opened in a new task. In every case the
        // activity finishes afterwards.
        if (config.getStatus() != null && config.getStatus().equals("deprecated") ){

                String url = config.getUrl();

                if ( url != null ){
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url) ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
        }

        mActivity.finish();
    }


    /**
     * Returns true only when the transport worked and the status is not "error". Passing
     * showMessage as false suppresses the failure message but keeps the throttling bookkeeping,
     * and in AST-and-lines mode errors are never shown. For periodic calls the message appears on
     * the first error and then at most once per getNetworkErrorInterval(). With an interval of
     * 30000 and the last shown error 10 s old, nothing is shown and networkErrorDate stays.
     * Expects status to be non-null once the transport has succeeded.
     */
    public boolean checkForErrorWithMessage(ServerCall serverCall, boolean showMessage) {
        boolean bisset = doTestTransportErrorAndShowErrorDialog(serverCall);
        if ( bisset ){
            return false;
        }

        String status = serverCall.responseData.status;
        String message = serverCall.responseData.message;

        if ( status.equals("error")  ){

            if(getVars().getFlagASTAndLines()) {
                // errors are not shown in AST and lines mode
            }else if ( isPeriodicServerCall(serverCall) ){

                if ( networkErrorDate != null){
                    Date date = new Date();
                    float interval = (float) (date.getTime() - networkErrorDate.getTime());

                    if ( interval > getVars().getNetworkErrorInterval() ) {

                        //not at any time ,must test interval
                        if (showMessage) {
                            getAlerts().showFailedMessage(message);
                        }

                        networkErrorDate = date;

                    }

                }else {
                    networkErrorDate = new Date();

                    if (showMessage) {
                        getAlerts().showFailedMessage(message);
                    }
                }

            }else {

                if (showMessage) {
                    getAlerts().showFailedMessage(message);
                }
            }

            return false;
        }

        return true;
    }


    /**
     * Same decision as checkForErrorWithMessage with showMessage true, except for periodic calls.
     * Here the server message is always shown on "error", and the interval check only decides
     * whether networkErrorDate moves forward. Transport failures return false without any message
     * from this method, and AST-and-lines mode returns false silently. Most response handlers call
     * it after parsing, so its alert is the default error report.
     */
    @Override
    public boolean isSuccessful(ServerCall serverCall)
    {
        boolean bisset = doTestTransportErrorAndShowErrorDialog(serverCall);

        if ( bisset ){
            return false;
        }

        String status = serverCall.responseData.status;
        String message = serverCall.responseData.message;

        if ( status.equals("error")  ){

            if(getVars().getFlagASTAndLines()) {
                return false;
            } else if ( isPeriodicServerCall(serverCall) ) {

                if ( networkErrorDate != null){
                    Date date = new Date();
                    float interval = (float) (date.getTime() - networkErrorDate.getTime());

                    if ( interval > getVars().getNetworkErrorInterval() ) {

                        networkErrorDate = date;
                    }
                }else {
                    networkErrorDate = new Date();
                }

            }

            getAlerts().showFailedMessage(message);
            return false;
        }

        return true;
    }




    @Override
    public void processServerResponse ( String idtmp ){

        //Process the result on the main thread
        Runnable r = new ReceiverClass( idtmp );
        handler.post( r );

    }



    /**
     * Sends free text as Base64 of its UTF-8 bytes with NO_WRAP, so the encoded string has no line
     * breaks; "hi" becomes "aGk=". The trip ids and tokens from before and after are passed
     * through unchanged. The reply is ignored by an empty handler. Type 10 is also used for chat
     * messages, but the receiver suffix only applies when the URL is "driver/message".
     */
    @Override
    public void doIssueHaleCommunication(String usercommunication, String newtripid, String newtripidtoken, String oldtripid, String oldtripidtoken) {
        ServerCall serverCall = new ServerCall();

        serverCall.busyDialogMessageResId = -1;	//no

        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 10;


        serverCall.responseHandler = new ServerCall.ServerResponseHandler() {
            @Override
            public void handleServerResponse(ServerCall xserverCall) {
            }
        };

        TaxiDriverRequest.HaleCommunication xmessagehale = new TaxiDriverRequest.HaleCommunication();


        byte[] raw = usercommunication.getBytes(StandardCharsets.UTF_8);

        String Base64_hale = Base64.encodeToString(raw, Base64.NO_WRAP);

        xmessagehale.data = Base64_hale;

        xmessagehale.username = DependencyRegistry.getInstance().user().getUsername();
        xmessagehale.password = DependencyRegistry.getInstance().user().getPassword();

        xmessagehale.tripId = newtripid;
        xmessagehale.jobToken = newtripidtoken;

        xmessagehale.tripIdBefore = oldtripid;
        xmessagehale.jobTokenBefore = oldtripidtoken;


        serverCall.originalRequestData = xmessagehale;//request

        serverCall.requestData = xmessagehale;

        serverCall.job = null;

        doRequestHiddenServerCall(serverCall);

    }


    @Override
    public void sendMessageToSelectedFriend(ChatStore.Chatmessage chatmessage) {

        // chatmessage.driverid becomes the receiver, and doRequestHiddenServerCall appends it to
        // the path unless it is null or "-1". The reply is ignored by an empty handler.
        ServerCall serverCall = new ServerCall();

        serverCall.busyDialogMessageResId = -1;	//no

        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 10;


        serverCall.responseHandler = (ServerCall xserverCall) -> {
        };

        TaxiDriverRequest.MessageMaptalk talk = new TaxiDriverRequest.MessageMaptalk();

        talk.username = DependencyRegistry.getInstance().user().getUsername();
        talk.password = DependencyRegistry.getInstance().user().getPassword();

        talk.action = "message";
        talk.receiver = chatmessage.driverid;
        talk.userdata = chatmessage.text;

        talk.bundleid = getVars().getTechBundleId();
        talk.version = getVars().getTechBundleVersion();
        talk.cpuspeed = getVars().getTechCpuSpeed();
        talk.androidos = "" + getVars().getTechAndroidOS();


        serverCall.originalRequestData = talk;//request

        serverCall.requestData = talk;
        serverCall.job = null;

        doRequestHiddenServerCall(serverCall);

    }



    @Override
    public void sendAlarm() {

        // Type 41 with userdata "active"; stopAlarm sends the same request with "inactive". Only
        // the success branch of each handler sends a broadcast, and a failure is reported by the
        // alert in isSuccessful.
        ServerCall serverCall = new ServerCall();

        serverCall.busyDialogMessageResId = -1;	//no

        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 41;


        serverCall.responseHandler = this::doHandleResponse_SendAlarm;


        TaxiDriverRequest.Alarm alarm = new TaxiDriverRequest.Alarm();

        alarm.username = DependencyRegistry.getInstance().user().getUsername();
        alarm.password = DependencyRegistry.getInstance().user().getPassword();

        alarm.action = "alarm";
        alarm.userdata = "active";

        alarm.bundleid = getVars().getTechBundleId();
        alarm.version = getVars().getTechBundleVersion();
        alarm.cpuspeed = getVars().getTechCpuSpeed();
        alarm.androidos = "" + getVars().getTechAndroidOS();


        serverCall.originalRequestData = alarm;//request
        serverCall.requestData = alarm;
        serverCall.job = null;

        doRequestHiddenServerCall(serverCall);

    }





    @Override
    public void stopAlarm() {
        ServerCall serverCall = new ServerCall();

        serverCall.busyDialogMessageResId = -1;	//no

        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 41;


        serverCall.responseHandler = this::doHandleResponse_StopAlarm;


        TaxiDriverRequest.Alarm alarm = new TaxiDriverRequest.Alarm();

        alarm.username = DependencyRegistry.getInstance().user().getUsername();
        alarm.password = DependencyRegistry.getInstance().user().getPassword();

        alarm.action = "alarm";
        alarm.userdata = "inactive";

        alarm.bundleid = getVars().getTechBundleId();
        alarm.version = getVars().getTechBundleVersion();
        alarm.cpuspeed = getVars().getTechCpuSpeed();
        alarm.androidos = "" + getVars().getTechAndroidOS();


        serverCall.originalRequestData = alarm;//request

        serverCall.requestData = alarm;

        serverCall.job = null;

        doRequestHiddenServerCall(serverCall);

    }


    @Override
    public void doHandleResponse_SendAlarm(ServerCall serverCall)
    {
        // The success broadcast is sent through the application context without setPackage, so it
        // is an implicit broadcast. The handler does not call parseXML itself and reads the reply
        // that ReceiverClass has already parsed.
        if ( isSuccessful(serverCall) ) {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_ALARM");
            mActivity.getApplicationContext().sendBroadcast(intent);
        }
    }

    @Override
    public void doHandleResponse_StopAlarm(ServerCall serverCall)
    {
        if ( isSuccessful(serverCall) ) {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_STOPALARM");
            mActivity.getApplicationContext().sendBroadcast(intent);
        }
    }


    @Override
    public boolean isPeriodicServerCall(ServerCall serverCall) {

        // Periodic calls are position polls (type 3) and type-1 job calls whose action is
        // "status"; errors on them are rate-limited through networkErrorDate. Type 34 is not
        // counted here. For type 1, requestData must be a TaxiDriverRequest.Jobs or the cast
        // throws; a null call or a null responseData yields false.
        boolean bisPer = false;

        if (serverCall != null) {
            if (serverCall.responseData != null) {

                if (serverCall.responseData.requesttype == 3) {
                    bisPer = true;
                }

                if (serverCall.responseData.requesttype == 1) {

                    TaxiDriverRequest.Jobs jobs = (TaxiDriverRequest.Jobs) serverCall.requestData;

                    if (jobs != null) {
                        if (jobs.action != null) {
                            if (jobs.action.equals("status")) {
                                bisPer = true;
                            }
                        }
                    }
                }
            }
        }

        return bisPer;
    }


    @Override
    public boolean doTestTransportErrorAndShowErrorDialog(ServerCall serverCall) {

        // Returns true for any transportError other than NO_ERROR. No dialog is shown here. For
        // periodic calls it only moves networkErrorDate forward: a stored date 20 s old with an
        // interval of 15000 ms is replaced by now, while a 5 s old one is kept.
        boolean bisError = false;

        if ( serverCall.transportError != NO_ERROR ){

            bisError = true;

            if ( isPeriodicServerCall(serverCall) ) {

                if ( networkErrorDate != null){
                    Date date = new Date();
                    float interval = (float) (date.getTime() - networkErrorDate.getTime());

                    if ( interval > getVars().getNetworkErrorInterval() ) {

                        networkErrorDate = date;

                    }
                }else {
                    networkErrorDate = new Date();
                }

            }
        }

        return bisError;
    }


    @Override
    public void requestASTAccept(String orderidReceipt) {
        ServerCall serverCall = new ServerCall();

        // Type 16. The receipt id is stored with setTmpFetchRouteNumber before queuing, because
        // the type-16 branch of doRequestHiddenServerCall reads it to build the path. Id "A7"
        // gives "<path>/A7".
        serverCall.busyDialogMessageResId = -1;	//no

        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 16;

        serverCall.responseHandler = this::doHandleResponse_ASTAccept;


        TaxiDriverRequest.requestASTAccept req = new TaxiDriverRequest.requestASTAccept();

        getVars().setTmpFetchRouteNumber(orderidReceipt);


        req.username = DependencyRegistry.getInstance().user().getUsername();
        req.password = DependencyRegistry.getInstance().user().getPassword();

        req.userdata = "0.0";
        req.action = "accept";

        req.latitude = "" + Vars.currentlocation.latitude;
        req.longitude = "" + Vars.currentlocation.longitude;

        req.bundleid = getVars().getTechBundleId();
        req.version = getVars().getTechBundleVersion();
        req.cpuspeed = getVars().getTechCpuSpeed();
        req.androidos = "" + getVars().getTechAndroidOS();


        serverCall.originalRequestData = req;//request

        serverCall.requestData = req;

        serverCall.job = null;

        doRequestHiddenServerCall(serverCall);

    }

    @Override
    public void doHandleResponse_ASTAccept(ServerCall serverCall)
    {
        serverCall.responseData.parseXML(serverCall.resultstring);

        boolean btest = isSuccessful(serverCall);

        // On success the route list is reloaded with requestAllRoutesForDriver, and the router
        // moves to screen 27 unless the automatic AST screen is already active. A failure ends
        // with the isSuccessful alert.
        if ( btest == true ){

            requestAllRoutesForDriver();

            if ( (getRouter().isAutoASTScreenActive() == false) ){
                getRouter().switchTo(27);
            }
        }
    }


        @Override
    public void requestGasStation(String pricePerLiter, String price, String mileage){

        // Type 40 has no path rule, so the request goes to the base URL plus getURL(). Mileage and
        // prices are passed on as the strings given.
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        sc.responseData.requesttype = 40;
        sc.responseHandler = this::doHandleResponse_GasStation;

        TaxiDriverRequest.GasStation r = new TaxiDriverRequest.GasStation();
        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.userdata = "0.0";
        r.action = "list";
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS()+"";

        r.mileage = mileage;
        r.price = price;
        r.pricePerLitre = pricePerLiter;

        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);
    }

        public void doHandleResponse_GasStation(ServerCall serverCall){
            // Returns quietly when the registry or the alerts object is missing, because both
            // toasts need them. Either outcome ends in a short toast, firstcontact_failure or
            // earnings_sent; on failure isSuccessful shows its alert first.
            if(!DependencyRegistry.getInstance().notNull())return;
            if(getAlerts()==null)return;

            serverCall.responseData.parseXML(serverCall.resultstring);
            if (!isSuccessful(serverCall)){
                getAlerts().showToast(R.string.firstcontact_failure);
            }
            else{
                getAlerts().showToast(R.string.earnings_sent);
            }
        }


        @Override
    public void requestAllRoutesForDriver() {

        // Type 11, which has no Vars-based path suffix. Position and device fields are sent as
        // text, and the reply goes back through doHandleResponse_AllRoutesForDriver.
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        sc.responseData.requesttype = 11;
        sc.responseHandler = this::doHandleResponse_AllRoutesForDriver;

        TaxiDriverRequest.AllRoutes r = new TaxiDriverRequest.AllRoutes();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.userdata = "0.0";
        r.action = "list";
        r.latitude = "" + Vars.currentlocation.latitude + "";
        r.longitude = "" + Vars.currentlocation.longitude + "";
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS()+"";


        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);
    }

    @Override
    public void doHandleResponse_AllRoutesForDriver(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        Intent i;

        // Both outcomes are broadcast with setPackage, so only this app receives them. The success
        // broadcast carries the raw reply XML in "result" for the receiver to parse.
        if (!isSuccessful(serverCall)) {
            i = new Intent("com.elledor.taxibutton.intent.action.ALLROUTESFORDRIVER_ERROR");
            i.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(i);
            return;
        }

        i = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_ALLROUTESFORDRIVER");
        i.putExtra("result", serverCall.resultstring);
        i.setPackage(mActivity.getPackageName());
        mActivity.getApplicationContext().sendBroadcast(i);
    }

    @Override
    public void doIssueMobilePayment(String token, String description,
            String total, String tip, String jobId) {
        // Type 45. The tip goes into the request's tax field and total into price. The path gets
        // the extra segment that doRequestHiddenServerCall adds for URLs starting with
        // "mobilepayment".
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        sc.responseData.requesttype = 45;
        sc.responseHandler = this::doHandleResponse_MobilePay;

        TaxiDriverRequest.MobilePayment r = new TaxiDriverRequest.MobilePayment();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.token = token;
        r.description = description;
        r.price = total;
        r.tax = tip;
        r.jobnumber = jobId;
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS()+"";

        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);

    }

    public void doHandleResponse_MobilePay(ServerCall serverCall) {
        if(serverCall == null)return;

        // ReceiverClass has already parsed the reply, so checkForErrorWithMessage can read status
        // before the parseXML calls here; showMessage false keeps the generic alert away. On
        // failure a non-empty claim code is broadcast as SHOWCLAIMCODE, and in both failure cases
        // the server message goes to receivePollingError. On success the QR code and PIN
        // broadcasts follow when present, and then polling starts.
        if(checkForErrorWithMessage(serverCall, false)){
            serverCall.responseData.parseXML(serverCall.resultstring);
        }
        else {
            serverCall.responseData.parseXML(serverCall.resultstring);

            if(serverCall.responseData.claimcode != null && serverCall.responseData.claimcode.length() > 0){
                DependencyRegistry.getInstance().mobilePaymentChecker().receivePollingError(serverCall.responseData.message);

                Intent i = new Intent("com.elledor.taxibutton.intent.action.SHOWCLAIMCODE");
                i.putExtra("ClaimedCode", serverCall.responseData.claimcode);
                i.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(i);
            }
            else {
                DependencyRegistry.getInstance().mobilePaymentChecker().receivePollingError(serverCall.responseData.message);
            }

            // Zahlungsanforderung fehlgeschlagen
            return;
        }


        if(serverCall.responseData.qrcode != null && serverCall.responseData.qrcode.length() > 0){
            Intent i = new Intent("com.elledor.taxibutton.intent.action.SHOWQRCODE");
            i.putExtra(Extras.QRCODE, serverCall.responseData.qrcode);
            i.setPackage(mActivity.getPackageName());

            mActivity.sendBroadcast(i);
        }
        if(serverCall.responseData.pincode != null && serverCall.responseData.pincode.length() > 0){
            Intent i = new Intent("com.elledor.taxibutton.intent.action.SHOWPINCODE");
            i.putExtra(Extras.PINCODE, serverCall.responseData.pincode);
            // The link extra is added only when the PIN url is non-empty, so receivers must treat
            // it as optional.
            if(serverCall.responseData.pincodeurl != null && serverCall.responseData.pincodeurl.length() > 0){
                i.putExtra("com.elledor.taxibutton.intent.extras.LINK", serverCall.responseData.pincodeurl);
            }
            i.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(i);
        }

        // startPolling gets the token of the request that was sent, not a value from the reply.
        // The cast requires originalRequestData to be a MobilePayment, which doIssueMobilePayment
        // sets.
        if(serverCall.originalRequestData != null){
            TaxiDriverRequest.MobilePayment originalRequest = (TaxiDriverRequest.MobilePayment)serverCall.originalRequestData;

            DependencyRegistry.getInstance().mobilePaymentChecker().startPolling(originalRequest.token);
        }

    }

    @Override
    public void doIssueMobilePaymentPolling(String token) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        // Type 46 status poll for one payment token. The answer flows through
        // doHandleResponse_MobilePayStatus into the mobile payment checker.
        sc.responseData.requesttype = 46;
        sc.responseHandler = this::doHandleResponse_MobilePayStatus;

        TaxiDriverRequest.MobilePaymentStatus r = new TaxiDriverRequest.MobilePaymentStatus();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.token = token;
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS()+"";

        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);
    }

    public void doHandleResponse_MobilePayStatus(ServerCall response) {
        if(response == null)return;

        // A null call or a null body returns without telling the checker anything. A server error
        // passes its message to receivePollingError, and success forwards paymentStatus, tip and
        // price to receivePollingSuccess.
        if(response.resultstring == null)return;

        response.responseData.parseXML(response.resultstring);

        if (!isSuccessful(response)){
            DependencyRegistry.getInstance().mobilePaymentChecker().receivePollingError(response.responseData.message);
            //Zahlung konnte nicht geprüft werden
            return;
        }

        DependencyRegistry.getInstance().mobilePaymentChecker().receivePollingSuccess(response.responseData.paymentStatus, response.responseData.tip, response.responseData.price);
    }

    @Override
    public void doIssueMobilePaymentCancel(String token) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        // Type 47. The result reaches the checker through receiveCancelSuccess or
        // receiveCancelError.
        sc.responseData.requesttype = 47;
        sc.responseHandler = this::doHandleResponse_MobilePayCancel;

        TaxiDriverRequest.MobilePaymentCancel r = new TaxiDriverRequest.MobilePaymentCancel();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.token = token;
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS() + "";

        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);
    }

    @Override
    public void doIssueMobilePaymentEmail(String token, String email) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        // Type 51 sends an email address for a payment token. The reply goes to a lambda that does
        // nothing.
        sc.responseData.requesttype = 51;
        sc.responseHandler = (res) -> {};

        TaxiDriverRequest.MobilePaymentEmail r = new TaxiDriverRequest.MobilePaymentEmail();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.token = token;
        r.email = email;
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS() + "";

        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);
    }

    public void doHandleResponse_MobilePayCancel(ServerCall response) {
        // Unlike the status handler, a null call or a null body is reported to the checker as a
        // cancel error with a null message, so the checker always hears back.
        if(response == null){
            DependencyRegistry.getInstance().mobilePaymentChecker().receiveCancelError(null);
            return;}


        if(response.resultstring == null){
            DependencyRegistry.getInstance().mobilePaymentChecker().receiveCancelError(null);
            return;
        }

        response.responseData.parseXML(response.resultstring);

        if (!isSuccessful(response)){
            //Zahlung konnte nicht abgebrochen werden
            DependencyRegistry.getInstance().mobilePaymentChecker().receiveCancelError(response.responseData.message);
            return;
        }

        DependencyRegistry.getInstance().mobilePaymentChecker().receiveCancelSuccess(response.responseData.message);
        //Zahlung wurde abgebrochen.
    }

    @Override
    public void doIssueReloadDriversAndSectors(Activity pendingActivity) {

        ServerCall sc = new ServerCall();
        // Type 2 is sent to getConfigUrl() without a path, with the BusyMsg_TaxiEvaluate dialog.
        // The handler lambda closes the busy dialog right after handling, normally before the
        // 5-second timer would. devicetype "2" and the device fields come from Vars.
        sc.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        sc.responseData = new TaxiDriverResponse();
        sc.responseData.requesttype = 2;
        sc.responseHandler = (response) -> { doHandleResponse_ReloadDriversAndSectors(response); deleteBusyDialog();};

        TaxiDriverRequest.Config r = new TaxiDriverRequest.Config();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();

        r.devicetype = "2";

        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS() + "";
        r.deviceid = getVars().getDeviceID();
        r.devicename = getVars().getTechDeviceName();
        r.fcmtoken = getVars().getRegistrationId();

        sc.requestData = r;

        doRequestServerCall(sc);
    }


    void doHandleResponse_ReloadDriversAndSectors(ServerCall serverCallResponse){
        serverCallResponse.responseData.parseXML(serverCallResponse.resultstring);

        if (!isSuccessful(serverCallResponse)) {
            return;
        }

        // The NEWDRIVERSANDSECTORS broadcast carries the jsonconfigstring part of the reply, not
        // the raw XML. A failure only shows the isSuccessful alert.
        String result = serverCallResponse.responseData.jsonconfigstring;

        Intent i = new Intent("com.elledor.taxibutton.intent.action.NEWDRIVERSANDSECTORS");
        i.putExtra("result", result);
        i.setPackage(mActivity.getPackageName());
        mActivity.getApplicationContext().sendBroadcast(i);
    }

    @Override
    public void doIssueActivate(String username, String password) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = R.string.BusyMsg_Login;
        sc.responseData = new TaxiDriverResponse();
        // Type 0 activation with explicit credentials, update "0" and reactivate "1".
        // maptalkvisible mirrors config.isMaptalkVisible() as "1" or "0".
        sc.responseData.requesttype = 0;
        sc.responseHandler = (response) -> { doHandleResponse_Activate(response); deleteBusyDialog();};

        TaxiDriverRequest.Newdriver r = new TaxiDriverRequest.Newdriver();

        r.deviceid = getVars().getDeviceID();
        r.username = username;
        r.password = password;

        r.update = "0";
        r.reactivate = "1"; // Erzeugt Reaktivierung beim Server
        r.fcmtoken = getVars().getRegistrationId();

        if(config.isMaptalkVisible()){
            r.maptalkvisible = "1";
        }
        else {
            r.maptalkvisible = "0";
        }


        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS() + "";

        sc.originalRequestData = r;

        sc.requestData = r;

        doRequestServerCall(sc);
    }

    private void doHandleResponse_Activate(ServerCall serverCallResponse) {
        serverCallResponse.responseData.parseXML(serverCallResponse.resultstring);

        if (!isSuccessful(serverCallResponse)){
            return;
        }

        // On success the full reply XML is broadcast as NEWUSER within this app; nothing is stored
        // here.
        Intent i = new Intent("com.elledor.taxibutton.intent.action.NEWUSER");
        i.putExtra("result", serverCallResponse.resultstring);
        i.setPackage(mActivity.getPackageName());
        mActivity.getApplicationContext().sendBroadcast(i);
    }

    @Override
    public void requestAllLinesForDriver() {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        // Type 22 list request. The reply goes out as RESPONSE_ALLLINESFORDRIVERS on success or
        // ALLLINESFORDRIVER_ERROR on failure.
        sc.responseData.requesttype = 22;
        sc.responseHandler = this::doHandleResponse_AllLinesForDriver;

        TaxiDriverRequest.AllLines r = new TaxiDriverRequest.AllLines();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.userdata = "0.0";
        r.action = "list";
        r.latitude = "" + Vars.currentlocation.latitude + "";
        r.longitude = "" + Vars.currentlocation.longitude + "";
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS()+"";

        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);

    }

    @Override
    public void doHandleResponse_AllLinesForDriver(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        Intent i;

        if (!isSuccessful(serverCall)) {
            i = new Intent("com.elledor.taxibutton.intent.action.ALLLINESFORDRIVER_ERROR");
            i.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(i);
            return;
        }

        i = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_ALLLINESFORDRIVERS");
        i.putExtra("result", serverCall.resultstring);
        i.setPackage(mActivity.getPackageName());
        mActivity.getApplicationContext().sendBroadcast(i);

    }

    @Override
    public void requestTransitBegin(String newJobId) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        sc.responseData.requesttype = 27;
        sc.responseHandler = this::doHandleResponse_TransitBegin;

        TaxiDriverRequest.LineBeginnen r = new TaxiDriverRequest.LineBeginnen();
        // The new job id is kept in Vars so that the type-27 branch appends it to the path. It has
        // to be stored before doRequestHiddenServerCall runs, which this order ensures.
        getVars().setTmpFetchRouteNumber(newJobId);


        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.userdata = "0.0";
        r.action = "starting";
        r.latitude = "" + Vars.currentlocation.latitude + "";
        r.longitude = "" + Vars.currentlocation.longitude + "";
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS()+"";


        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);
    }

    @Override
    public void doHandleResponse_TransitBegin(ServerCall serverCall){
        serverCall.responseData.parseXML(serverCall.resultstring);

        // Only the isSuccessful alert reports a failure. Success triggers nothing further.
        isSuccessful(serverCall);
    }

    @Override
    public void requestLineTaxameter(String astJobId, String sum) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        // Type 26 takes its path suffix from getTmpLineStopJobId(), which other code stores; sum
        // goes into userdata as given.
        sc.responseData.requesttype = 26;
        sc.responseHandler = this::doHandleResponse_LineTaxameter;

        TaxiDriverRequest.LineTaxameterSenden r = new TaxiDriverRequest.LineTaxameterSenden();

        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.userdata = sum;
        r.action = "passed";
        r.latitude = "" + Vars.currentlocation.latitude + "";
        r.longitude = "" + Vars.currentlocation.longitude + "";
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS() + "";


        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);
        
    }

    @Override
    public void doHandleResponse_LineTaxameter(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);

        if (isSuccessful(serverCall)) {
            Intent i = new Intent("com.elledor.taxibutton.intent.action.LINETAXAMETERSUCCESS");
            i.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(i);
        }

    }

    @Override
    public void requestTaxameter(String astJobId, String sum) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        // Type 15 appends getTmpFetchRouteNumber(). This method does not set it, so the path uses
        // whichever id the last fetch, accept or transit request stored.
        sc.responseData.requesttype = 15;
        sc.responseHandler = this::doHandleResponse_Taxameter;

        TaxiDriverRequest.TaxameterSenden r = new TaxiDriverRequest.TaxameterSenden();


        r.username = DependencyRegistry.getInstance().user().getUsername();
        r.password = DependencyRegistry.getInstance().user().getPassword();
        r.userdata = sum;
        r.action = "taxameter";
        r.latitude = "" + Vars.currentlocation.latitude + "";
        r.longitude = "" + Vars.currentlocation.longitude + "";
        r.bundleid = getVars().getTechBundleId();
        r.version = getVars().getTechBundleVersion();
        r.cpuspeed = getVars().getTechCpuSpeed();
        r.androidos = getVars().getTechAndroidOS() + "";


        sc.originalRequestData = r;
        sc.requestData = r;

        sc.job = null;
        doRequestHiddenServerCall(sc);


    }

    @Override
    public void doHandleResponse_Taxameter(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);

        if (isSuccessful(serverCall)) {
            Intent i = new Intent("com.elledor.taxibutton.intent.action.TAXAMETERSUCCESS");
            i.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(i);
        }

    }

  @Override
  public void requestScheduledTransit(String newjobid) {
    // 21
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    serverCall.responseData.requesttype = 21;
    serverCall.responseHandler = this::doHandleResponse_TransitAccept;

    TaxiDriverRequest.requestScheduledTransitAccept requr = new TaxiDriverRequest.requestScheduledTransitAccept();

    // Type 21. The job id is stored for the path suffix before the request is built and queued.
    getVars().setTmpFetchRouteNumber(newjobid);
    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.userdata = "0.0";
    requr.action = "accept";
    requr.latitude = "" + Vars.currentlocation.latitude;
    requr.longitude = "" + Vars.currentlocation.longitude;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }

  @Override
  public void doHandleResponse_TransitAccept(ServerCall serverCall) {

    serverCall.responseData.parseXML(serverCall.resultstring);
    // On success the line list is reloaded, and the router switches to screen 35 unless the
    // automatic bus screen is already active.
    if (isSuccessful(serverCall)) {
      requestAllLinesForDriver();
      if (!getRouter().isAutoBusScreenActive()) {
        getRouter().switchTo(35);
      }
    }
  }

  @Override
  public void requestLineHaltestelle(String newjobstopid) {
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    // Type 26 again, with the path suffix from getTmpLineStopJobId(). The success broadcast is
    // RESPONSE_BUSSTOP with the raw reply.
    serverCall.responseData.requesttype = 26;
    serverCall.responseHandler = this::doHandleResponse_FinishLineStop;
    TaxiDriverRequest.LineHaltestelleErledigen requr = new TaxiDriverRequest.LineHaltestelleErledigen();
    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.userdata = "0.0";
    requr.action = "passed";
    requr.latitude = "" + Vars.currentlocation.latitude;
    requr.longitude = "" + Vars.currentlocation.longitude;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }


  @Override
  public void doHandleResponse_FinishLineStop(ServerCall serverCall) {

    serverCall.responseData.parseXML(serverCall.resultstring);
    if (isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_BUSSTOP");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
    }
  }

  @Override
  public void requestBusStop(String astJobStopId) {
    // 14
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    // Type 14 appends getTmpAstRouteStopJobId() only when that id is non-null; otherwise the
    // request goes to the bare path.
    serverCall.responseData.requesttype = 14;
    serverCall.responseHandler = this::doHandleResponse_HaltestelleBeenden;

    TaxiDriverRequest.HaltestelleErledigen requr = new TaxiDriverRequest.HaltestelleErledigen();

    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.userdata = "0.0";
    requr.action = "passed";
    requr.latitude = "" + Vars.currentlocation.latitude;
    requr.longitude = "" + Vars.currentlocation.longitude;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }

  @Override
  public void doHandleResponse_HaltestelleBeenden(ServerCall serverCall) {
    serverCall.responseData.parseXML(serverCall.resultstring);
    if (isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_BUSSTOPFINISHED");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
    }
  }

  @Override
  public void requestSendLinestopEarnings(String id, String sum) {
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    // Shares type 26 and action "passed" with requestLineHaltestelle, but userdata carries the sum
    // and success is announced as RESPONSE_LINEEARNINGS.
    serverCall.responseData.requesttype = 26;
    serverCall.responseHandler = this::doHandleResponse_sendLineEarnings;

    TaxiDriverRequest.SendLineEarnings requr = new TaxiDriverRequest.SendLineEarnings();
    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.userdata = sum;
    requr.action = "passed";
    requr.latitude = "" + Vars.currentlocation.latitude;
    requr.longitude = "" + Vars.currentlocation.longitude;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }

  @Override
  public void doHandleResponse_sendLineEarnings(ServerCall serverCall) {
    serverCall.responseData.parseXML(serverCall.resultstring);
    if (isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_LINEEARNINGS");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
    }
  }

  @Override
  public void requestSendEarnings(String id, String summe) {
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    // Type 13 suffix order: getTmpAstRouteStopJobId() if set, else getTmpLineStopJobId() if set,
    // else none. Action "earning" carries the sum in userdata.
    serverCall.responseData.requesttype = 13;
    serverCall.responseHandler = this::doHandleResponse_sendEarnings;

    TaxiDriverRequest.SendASTEarnings requr = new TaxiDriverRequest.SendASTEarnings();
    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.userdata = summe;
    requr.action = "earning";
    requr.latitude = "" + Vars.currentlocation.latitude;
    requr.longitude = "" + Vars.currentlocation.longitude;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }

  @Override
  public void doHandleResponse_sendEarnings(ServerCall serverCall) {
    serverCall.responseData.parseXML(serverCall.resultstring);
    if (isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_EARNINGS");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
    }
  }

  @Override
  public void requestLineRouteWithId(String id) {
    // Type 23. The id is stored before the call so the path gets it as suffix; id "9" gives
    // "<path>/9".
    getVars().setTmpFetchRouteNumber(id);
    // doRequestHiddenServerCall = 23 !!!!!
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    serverCall.responseData.requesttype = 23;
    serverCall.responseHandler = this::doHandleResponseFetchLineForDriver;
    TaxiDriverRequest.FetchLine requr = new TaxiDriverRequest.FetchLine();

    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.userdata = "0.0";
    requr.action = "fetch";
    requr.latitude = "" + Vars.currentlocation.latitude;
    requr.longitude = "" + Vars.currentlocation.longitude;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }

  @Override
  public void doHandleResponseFetchLineForDriver(ServerCall serverCall) {

    serverCall.responseData.parseXML(serverCall.resultstring);

    // A failure broadcasts FETCHEDLINEFORDRIVER_ERROR without extras; success carries the raw XML
    // in "result".
    if (!isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.FETCHEDLINEFORDRIVER_ERROR");
      intent.setPackage(mActivity.getPackageName());
      mActivity.getApplicationContext().sendBroadcast(intent);

    } else {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_FETCHEDLINE");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
    }
  }

  @Override
  public void requestFetchRouteWithId(String id) {
    // Type 12 with the same pattern: the id is stored first, then the type-12 branch appends it.
    getVars().setTmpFetchRouteNumber(id);
    // doRequestHiddenServerCall = 12 !!!!!
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    serverCall.responseData.requesttype = 12;
    serverCall.responseHandler = this::doHandleResponse_FetchRouteForDriver;
    TaxiDriverRequest.FetchRoute requr = new TaxiDriverRequest.FetchRoute();

    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.userdata = "0.0";
    requr.action = "fetch";
    requr.latitude = "" + Vars.currentlocation.latitude;
    requr.longitude = "" + Vars.currentlocation.longitude;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }

  @Override
  public void doHandleResponse_FetchRouteForDriver(ServerCall serverCall) {

    serverCall.responseData.parseXML(serverCall.resultstring);

    // Same two broadcasts as the line fetch, under FETCHEDFORDRIVER_ERROR and
    // RESPONSE_FETCHEDROUTE.
    if (!isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.FETCHEDFORDRIVER_ERROR");
      intent.setPackage(mActivity.getPackageName());
      mActivity.getApplicationContext().sendBroadcast(intent);

    } else {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_FETCHEDROUTE");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
    }
  }

  @Override
  public void requestJobsForSectors(int minutes, String activeId) {
    // 20
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    // Type 20 has no path suffix. minutes becomes a decimal string, 30 becoming "30", and activeId
    // is sent as driverid.
    serverCall.responseData.requesttype = 20;
    serverCall.responseHandler = this::doHandleResponse_JobsForSectors;
    TaxiDriverRequest.PreorderTimes requr = new TaxiDriverRequest.PreorderTimes();

    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.minutes = "" + minutes;
    requr.driverid = activeId;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    serverCall.job = null;
    doRequestHiddenServerCall(serverCall);
  }

  @Override
  public void doHandleResponse_JobsForSectors(ServerCall serverCall) {

    // There is no parseXML here because ReceiverClass.run parsed the reply before calling any
    // handler. The success broadcast is skipped when the activity or its application context is
    // null.
    if (!isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.PREORDER_ERROR");
      intent.setPackage(mActivity.getPackageName());
      mActivity.getApplicationContext().sendBroadcast(intent);

    } else {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBFORSECTOR");
      intent.putExtra("result", serverCall.resultstring);
      if (mActivity != null && mActivity.getApplicationContext() != null) {
        intent.setPackage(mActivity.getPackageName());
        mActivity.getApplicationContext().sendBroadcast(intent);
      }
    }
  }


  @Override
  public void doIssueSettings(Store.UserData userData, String plat, String registrationId) {
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = R.string.BusyMsg_UpdateProfile;
    serverCall.responseData = new TaxiDriverResponse();
    // Profile update, type 0 with update "1". username and password are first copied from userData
    // and then overwritten by the stored credentials, so the later assignment decides what is
    // sent. userData itself is kept as originalRequestData.
    serverCall.responseData.requesttype = 0;
    serverCall.responseHandler = serverCall1 -> {
      doHandleResponse_Settings(serverCall1);
      deleteBusyDialog();
    };
    serverCall.originalRequestData = userData;
    TaxiDriverRequest.Newdriver requr = new TaxiDriverRequest.Newdriver();
    requr.salutation = userData.salutation;
    requr.lastname = userData.lastname;
    requr.forename = userData.forename;
    requr.username = userData.nickname;
    requr.password = userData.password;
    requr.taxiid = userData.taxiid;
    requr.company = userData.company;
    requr.street = userData.street;
    requr.streetnumber = userData.streetnumber;
    requr.plz = userData.plz;
    requr.city = userData.city;
    requr.taxisize = userData.taxisize;
    requr.advertiserid = userData.advertiseid;
    requr.phone = userData.phone;
    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.licenseplate = plat;
    requr.fcmtoken = registrationId;

    if (config.isMaptalkVisible()) {
      requr.maptalkvisible = "1";
    } else {
      requr.maptalkvisible = "0";
    }

    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    requr.update = "1";//settings
    requr.reactivate = "0";
    serverCall.requestData = requr;
    doRequestServerCall(serverCall);
  }

  void doHandleResponse_Settings(ServerCall serverCall) {
    // Shared by doIssueSettings and doIssueMottoAndFoto. Success broadcasts RESPONSE_SETTINGS with
    // the raw reply.
    serverCall.responseData.parseXML(serverCall.resultstring);
    if (isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_SETTINGS");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
    }
  }

  @Override
  public void doIssueRegistration(Store.UserData userData, String licensePlate, String deviceId) {
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = R.string.BusyMsg_Register;
    serverCall.responseData = new TaxiDriverResponse();
    // Registration, type 0 with update and reactivate "0". The nickname is sent as username.
    // bRegistrationLock is raised just before queuing.
    serverCall.responseData.requesttype = 0;
    serverCall.responseHandler = serverCall1 -> {
      doHandleResponse_Registration(serverCall1);
      deleteBusyDialog();
    };
    serverCall.originalRequestData = userData;
    TaxiDriverRequest.Newdriver requr = new TaxiDriverRequest.Newdriver();
    requr.deviceid = deviceId;
    requr.salutation = userData.salutation;
    requr.lastname = userData.lastname;
    requr.forename = userData.forename;
    requr.username = userData.nickname;
    requr.taxiid = userData.taxiid;
    requr.company = userData.company;
    requr.street = userData.street;
    requr.streetnumber = userData.streetnumber;
    requr.plz = userData.plz;
    requr.city = userData.city;
    requr.taxisize = userData.taxisize;
    requr.advertiserid = userData.advertiseid;
    requr.phone = userData.phone;
    requr.update = "0";
    requr.reactivate = "0";
    requr.licenseplate = licensePlate;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    requr.carmanufacturer = userData.carmanufacturer;
    requr.carmodel = userData.carmodel;
    requr.carcolor = userData.carcolor;

    if (config.isMaptalkVisible()) {
      requr.maptalkvisible = "1";
    } else {
      requr.maptalkvisible = "0";
    }
    serverCall.requestData = requr;
    bRegistrationLock=true;
    doRequestServerCall(serverCall);
  }

  void doHandleResponse_Registration(ServerCall serverCall) {
    serverCall.responseData.parseXML(serverCall.resultstring);
    // The lock is lowered before success is checked, so a failed registration releases it too.
    // After success a config request follows 1000 ms later on the handler's thread.
    bRegistrationLock=false;
    if (isSuccessful(serverCall)) {
      Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_REGISTRATION");
      intent.setPackage(mActivity.getPackageName());
      intent.putExtra("result", serverCall.resultstring);
      mActivity.getApplicationContext().sendBroadcast(intent);
      handler.postDelayed(() -> doIssueConfigRequest(),1000);
    }
  }

  @Override
  public void doIssueLostPassword(String email) {
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    // Type 8 carries only the email address and device data, without credentials.
    serverCall.responseData.requesttype = 8;
    serverCall.responseHandler = this::doHandleResponse_LostPassword;
    TaxiDriverRequest.LostPasswordRequest requr = new TaxiDriverRequest.LostPasswordRequest();
    requr.email = email;
    requr.bundleid = getVars().getTechBundleId();
    requr.version = getVars().getTechBundleVersion();
    requr.cpuspeed = getVars().getTechCpuSpeed();
    requr.androidos = "" + getVars().getTechAndroidOS();
    serverCall.originalRequestData = requr;
    serverCall.requestData = requr;
    doRequestHiddenServerCall(serverCall);
  }


  void doHandleResponse_LostPassword(ServerCall serverCall) {
    serverCall.responseData.parseXML(serverCall.resultstring);
    String status = "";
    // Success requires passwordStatus to be exactly "ok"; any other value, null included, shows
    // the failure text. The dialog is built on mActivity from the handler's thread.
    if (serverCall.responseData != null && serverCall.responseData.passwordStatus != null && serverCall.responseData.passwordStatus.equals("ok")) {
      status = mActivity.getResources().getString(R.string.LostPassword_Success);
    } else {
      status = mActivity.getResources().getString(R.string.LostPassword_Failure);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setMessage(status);
    builder.setPositiveButton(R.string.Button_OK, (di, i) -> {
      try {
        di.dismiss();
      } catch (Exception e) {
        Timber.d("main dismiss Exception");
      }
    });
    builder.show();
  }

  @Override
  public void doIssueRouteRequest(TaxiDriverResponse.Job p_job) {
    ServerCall serverCall = new ServerCall();
    serverCall.responseData = new TaxiDriverResponse();
    // Type 6. p_job must be non-null because its token is read. Only credentials, version and the
    // job token are sent.
    serverCall.responseData.requesttype = 6;
    serverCall.responseHandler = this::doHandleResponse_Route;
    TaxiDriverRequest.Route requr = new TaxiDriverRequest.Route();
    requr.username = DependencyRegistry.getInstance().user().getUsername();
    requr.password = DependencyRegistry.getInstance().user().getPassword();
    requr.version = getVars().getTechBundleVersion();
    requr.jobtoken = p_job.token;
    serverCall.requestData = requr;
    doRequestHiddenServerCall(serverCall);
  }

    @Override
    public void doIssueJobEmpty(TaxiDriverResponse.Job job) {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        // Type 48 shares doHandleResponse_Finished, which leaves out the no-connection toast for
        // this type.
        newServerCall.responseData.requesttype = 48;
        newServerCall.responseHandler = this::doHandleResponse_Finished;
        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "empty";
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        newServerCall.originalRequestData = requestData;
        newServerCall.requestData = requestData;
        newServerCall.job = job;
        doRequestHiddenServerCall(newServerCall);
    }

    @Override
    public void doIssueRetour(TaxiDriverResponse.Job job) {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseHandler = this::doHandleResponse_Retour;
        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        // Action "return" with an empty userdata. The handler broadcasts a step-1 success or
        // failure action within this app.
        requestData.action = "return";
        requestData.userdata = "";
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        newServerCall.originalRequestData = requestData;
        newServerCall.requestData = requestData;
        newServerCall.job = job;
        doRequestHiddenServerCall(newServerCall);
    }

    void doHandleResponse_Retour(final ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        Intent intent;
        // Both outcomes use mActivity.sendBroadcast with setPackage, so only this app receives
        // them.
        if (!isSuccessful(serverCall)) {
            intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_RETOURFAILURESTEP1");
            intent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent);
        } else {
            intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_RETOURSUCCESSSTEP1");
            intent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent);
        }
    }

    @Override
    public void doIssueComplain(String contents) {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        // Type 32. The complaint text goes into userdata and the handler answers with a toast.
        newServerCall.responseData.requesttype = 32;
        newServerCall.responseHandler = this::doHandleResponse_Complain;
        TaxiDriverRequest.Complain requestData = new TaxiDriverRequest.Complain();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.userdata = contents;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        newServerCall.originalRequestData = requestData;
        newServerCall.requestData = requestData;
        doRequestHiddenServerCall(newServerCall);
    }

    @Override
    public void doHandleResponse_Complain(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        if (!isSuccessful(serverCall)) {
            // Both toasts are short and built with getContext(); a failure also shows the
            // isSuccessful alert first.
            String errorMessage = mActivity.getString(R.string.Alert_Message_GeneralError);
            ToastHandler.getToastInstance(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            String successMessage = getContext().getString(R.string.complain_sent);
            ToastHandler.getToastInstance(getContext(), successMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doIssueIAmThere(final TaxiDriverResponse.Job job) {
        // The status toast appears first. The type-1 "arrived" request carries credentials, action
        // and position, and the job is attached for its token.
        showSendStatusToast();
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 1;
        newServerCall.responseHandler = this::doHandleResponse_IAmThere;
        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "arrived";
        requestData.userdata = "";
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        newServerCall.originalRequestData = requestData;
        newServerCall.requestData = requestData;
        newServerCall.job = job;
        doRequestHiddenServerCall(newServerCall);
    }

    void doHandleResponse_IAmThere(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        // The token is read before the success check, so the failure broadcast carries it,
        // possibly null. On success RESPONSE_IAMTHERE is sent, or the cancelled variant when
        // isCancelled() is true; the message extra is added only when it is non-empty.
        String token = null;
        if (serverCall.job != null)
            token = serverCall.job.token;
        if (!isSuccessful(serverCall)) {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.BINDA_FAILURE");
            intent.putExtra("token", token);
            intent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent);
            showNoConnectionToast();
        } else {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_IAMTHERE");
            if (serverCall.responseData != null && serverCall.responseData.isCancelled()) {
                intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CANCELLED_NODRIVER_MULTISTOP");
            }
            if (token != null) {
                intent.putExtra("token", token);
            }
            if (serverCall.responseData != null && serverCall.responseData.message != null && serverCall.responseData.message.length() > 0) {
                intent.putExtra("message", serverCall.responseData.message);
            }
            intent.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(intent);
        }
    }

    @Override
    public void doIssueStarting(final TaxiDriverResponse.Job job, boolean remote) {
        showSendStatusToast();
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        // remote is stored on the ServerCall so the handler can pass it on in its "remote" extra.
        newServerCall.remote = remote;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 1;
        newServerCall.responseHandler = this::doHandleResponse_Starting;
        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "starting";
        requestData.userdata = "";
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        newServerCall.originalRequestData = requestData;
        newServerCall.requestData = requestData;
        newServerCall.job = job;
        doRequestHiddenServerCall(newServerCall);
    }

    void doHandleResponse_Starting(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        String token = null;
        if (serverCall.job != null)
            token = serverCall.job.token;
        if (!isSuccessful(serverCall)) {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.BEGIN_FAILURE");
            intent.putExtra("token", token);
            intent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent);
            showNoConnectionToast();
        } else {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBBEGIN");
            // The "remote" extra is added only together with a token. contextweburl is added only
            // when the reply has one.
            if (token != null) {
                intent.putExtra("token", token);
                intent.putExtra("remote", serverCall.remote);
            }

            String weburl = null;
            if (serverCall.responseData != null && serverCall.responseData.contextweburl != null)
                weburl = serverCall.responseData.contextweburl;
            if (weburl != null)
                intent.putExtra("contextweburl", weburl);
            intent.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(intent);
        }
    }

    @Override
    public void doIssueApproach(final TaxiDriverResponse.Job job) {
        showSendStatusToast();
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 1;
        newServerCall.responseHandler = this::doHandleResponse_Approach;
        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        // Type-1 "approach" request with position and device data for the given job.
        requestData.action = "approach";
        requestData.userdata = "";
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        newServerCall.originalRequestData = requestData;
        newServerCall.requestData = requestData;
        newServerCall.job = job;
        doRequestHiddenServerCall(newServerCall);
    }

    void doHandleResponse_Approach(final ServerCall serverCall) {
    	serverCall.responseData.parseXML(serverCall.resultstring);
    	String token = null;
    	if (serverCall.job != null)
			token = serverCall.job.token;
    	if (!isSuccessful(serverCall)) {
    		Intent intent = new Intent("com.elledor.taxibutton.intent.action.APPROACH_FAILURE");
			intent.putExtra("token", token);
			intent.setPackage(mActivity.getPackageName());
			mActivity.sendBroadcast(intent);
			showNoConnectionToast();
		} else {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBAPPROACH");
            if (serverCall.responseData != null && serverCall.responseData.isCancelled()) {
                intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CANCELLED_NODRIVER_MULTISTOP");
            }

            // status 3 is put next to the token, and only when a token exists. A cancelled reply
            // switches to the cancelled multistop action.
            if (token != null) {
                intent.putExtra("token", token);
                intent.putExtra("status", 3);
            }
            intent.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(intent);
        }
	}
    
    @Override
    public void doIssueFinished(final TaxiDriverResponse.Job job, final float price) {
    	showSendStatusToast();
        ServerCall serverCall = new ServerCall();
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseHandler = this::doHandleResponse_Finished;
        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "finished";
        // The float price becomes userdata through string concatenation: 12.5f gives "12.5" and
        // 10f gives "10.0".
        requestData.userdata = "" + price;
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        serverCall.originalRequestData = requestData;
        serverCall.requestData = requestData;
        serverCall.job = job;
        doRequestHiddenServerCall(serverCall);
    }
    
    void doHandleResponse_Finished(final ServerCall serverCall) {
        // New jobs are unblocked before anything else, so even a failed finish releases the block.
        // The signature extra is set only when forcedSignature is non-empty and getFlagSignature()
        // equals "1".
        getVars().setBlockNewJobs(false);
        serverCall.responseData.parseXML(serverCall.resultstring);
        serverCall.responseData.parseXML(serverCall.resultstring);
        getVars().setBlockNewJobs(false);

        String token = null;
        if (serverCall.job != null)
            token = serverCall.job.token;
        String weburl = null;
        String edit_signature = null;
        if (serverCall != null && serverCall.responseData != null) {
            if (serverCall.responseData.contextweburl != null)
                weburl = serverCall.responseData.contextweburl;
            if (serverCall.responseData.forcedSignature != null && !serverCall.responseData.forcedSignature.equals(""))
                if (getVars().getFlagSignature() != null && getVars().getFlagSignature().equals("1"))
                    edit_signature = serverCall.responseData.forcedSignature;
        }

        Intent intent;
        if (!isSuccessful(serverCall)) {
            intent = new Intent("com.elledor.taxibutton.intent.action.END_FAILURE");
            intent.putExtra("token", token);
            intent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent);
            // The no-connection toast is left out for type 48, the "empty" request; the
            // END_FAILURE broadcast goes out either way.
            if (serverCall.responseData.requesttype != 48)
                showNoConnectionToast();
        } else {
            intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBFINISHED");
            if (token != null) {
                intent.putExtra("token", token);
            }
            if (weburl != null)
                intent.putExtra("contextweburl", weburl);

            if (edit_signature != null)
                intent.putExtra("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE", edit_signature);

            intent.setPackage(mActivity.getPackageName());
            mActivity.getApplicationContext().sendBroadcast(intent);
        }
    }

    @Override
    public void doIssueJobPriceUpdate(final TaxiDriverResponse.Job job, float price) {
    	showSendStatusToast();
        ServerCall serverCall = new ServerCall();
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 9;
        // The lambda captures job.token when the request is issued, so job must be non-null here.
        // Type 9, action "setprice".
        serverCall.responseHandler = (ServerCall s) -> doHandleResponse_PriceUpdated(s, job.token);
        TaxiDriverRequest.JobsUpdate requestData = new TaxiDriverRequest.JobsUpdate();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "setprice";
        requestData.userdata = "" + price;
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        serverCall.originalRequestData = requestData;
        serverCall.requestData = requestData;
        serverCall.job = job;
        doRequestHiddenServerCall(serverCall);
    }
    
    void doHandleResponse_PriceUpdated(final ServerCall serverCall, final String jobToken) {
        getVars().setBlockNewJobs(false);
        serverCall.responseData.parseXML(serverCall.resultstring);
        String token = null;
        if (serverCall.job != null)
            token = serverCall.job.token;
        Intent intent;
        if (!isSuccessful(serverCall)) {
        	intent = new Intent("com.elledor.taxibutton.intent.action.END_FAILURE");
			intent.putExtra("token", token);
			intent.setPackage(mActivity.getPackageName());
			mActivity.sendBroadcast(intent);

            if (serverCall.responseData.requesttype != 48)
                showNoConnectionToast();
		} else {
            System.out.println("DEBUGPAYMENT :: doHandleResponse_PriceUpdated :: Price: " + serverCall.responseData.acceptedJobAdditionalData.price);
            // PRICEUPDATED is sent only when the reply has a price, the registry and jobs are
            // available, and updatePriceOfJob accepts the new price for the captured token. Every
            // other successful case sends PRICENOTUPDATED.
            if (serverCall.responseData.acceptedJobAdditionalData.price != null && DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
                System.out.println("DEBUGPAYMENT :: doHandleResponse_PriceUpdated SHOULD UPDATE");
                if (DependencyRegistry.getInstance().jobs().updatePriceOfJob(jobToken, serverCall.responseData.acceptedJobAdditionalData.price)) {
                    System.out.println("DEBUGPAYMENT :: doHandleResponse_PriceUpdated RESPONSE_PRICEUPDATED");
                    intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_PRICEUPDATED");
                    intent.putExtra("com.elledor.mytaxidriver.job.price", serverCall.responseData.acceptedJobAdditionalData.price);
                    intent.setPackage(mActivity.getPackageName());
                    mActivity.getApplicationContext().sendBroadcast(intent);
                } else {
                    intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_PRICENOTUPDATED");
                    intent.setPackage(mActivity.getPackageName());
                    mActivity.getApplicationContext().sendBroadcast(intent);
                    System.out.println("DEBUGPAYMENT :: doHandleResponse_PriceUpdated RESPONSE_PRICENOTUPDATED");
                }
            } else {
                intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_PRICENOTUPDATED");
                intent.setPackage(mActivity.getPackageName());
                mActivity.getApplicationContext().sendBroadcast(intent);
                System.out.println("DEBUGPAYMENT :: doHandleResponse_PriceUpdated RESPONSE_PRICENOTUPDATED");
            }

        }
    }
    
    @Override
    public void doIssueEmc(final TaxiDriverResponse.Job job) {
        ServerCall serverCall = new ServerCall();
		serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        // Type 50. If getURL() is "emc", the path becomes job/<token>/emc, so job must be non-null
        // or nothing is sent.
        serverCall.responseData.requesttype = 50;
        serverCall.responseHandler = this::doHandleResponse_Emc;
        TaxiDriverRequest.Emc requestDataTemp = new TaxiDriverRequest.Emc();
        requestDataTemp.username = DependencyRegistry.getInstance().user().getUsername();
        requestDataTemp.password = DependencyRegistry.getInstance().user().getPassword();
        serverCall.originalRequestData = requestDataTemp;
        serverCall.requestData = requestDataTemp;
        serverCall.job = job;
        doRequestHiddenServerCall(serverCall);
    }

    void doHandleResponse_Emc(final ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        if (!isSuccessful(serverCall)) {
            return;
        }
        System.out.println(serverCall.resultstring);
        // Success forwards emctoken, jobid and providerid from the reply without setPackage. A
        // failure only shows the alert.
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.EMC_SUCCESS");
        intent.putExtra("emctoken", serverCall.responseData.emctoken);
        intent.putExtra("jobid", serverCall.responseData.jobid);
        intent.putExtra("providerid", serverCall.responseData.providerid);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }
    @Override
    public void doHandleResponse_Route(final ServerCall serverCall) {
       	serverCall.responseData.parseXML(serverCall.resultstring);
		// The registration lock is cleared before the reply is checked. Size example: 150,000
		// bytes gives 146.5 KB and no broadcast, while 50,000 bytes gives 48.8 KB and SHOWROUTE.
		// An oversized route sends nothing at all, while a missing one sends ROUTEERROR.
		bRegistrationLock = false;
		
		Intent intent;
		if (isSuccessful(serverCall)) {
			if (serverCall.responseData == null || serverCall.responseData.routejson == null) {
				intent = new Intent();
        		intent.setAction("com.elledor.taxibutton.intent.action.ROUTEERROR");
        		intent.setPackage(mActivity.getPackageName());
        		mActivity.sendBroadcast(intent);
			} else {
                double size = serverCall.responseData.routejson.getBytes(StandardCharsets.UTF_8).length;
				// only routes smaller than 100 KB are broadcast
				if (size/1024 < 100) {
					intent =  new Intent();
		    		intent.setAction("com.elledor.taxibutton.intent.action.SHOWROUTE");
                    intent.putExtra("result", serverCall.responseData.routejson);
                    intent.setPackage(mActivity.getPackageName());
		    		mActivity.sendBroadcast(intent);
				}
			}
		}
    }

    @Override
    public void doIssueReport(String logtexts) {
        ServerCall serverCall = new ServerCall();
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        // Report event text with device data. No response handler is assigned here.
        TaxiDriverRequest.Reports requestData = new TaxiDriverRequest.Reports();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.event = logtexts;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = "" + getVars().getTechAndroidOS();
        serverCall.originalRequestData = requestData;
        serverCall.requestData = requestData;
        doRequestHiddenServerCall(serverCall);
    }

    @Override
    public void doIssueQR(String rawbarcode,String qroption,
                          String jobtoken) {

        ServerCall serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 31;
        serverCall.responseHandler = this::doHandleResponse_QR;
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        TaxiDriverRequest.QR qr = new TaxiDriverRequest.QR();
        qr.username = DependencyRegistry.getInstance().user().getUsername();
        qr.password = DependencyRegistry.getInstance().user().getPassword();

        String rawBarCode = "";
        String barcodetoken = "";
        String barcodetype = "";

        // Barcode split rules. A null value leaves all three fields empty. Without "#" the whole
        // string goes into raw with type "raw". With "#", "ticket#ab12" gives action "ticket" and
        // token "ab12". "abc#" splits to a single element because split drops trailing empties, so
        // all fields stay empty; "#abc" gives an empty action and token "abc".
        if (rawbarcode != null) {
            if (rawbarcode.contains("#") == false) {
                barcodetype = "raw";
                rawBarCode = rawbarcode;
            } else {
                String[] vals = rawbarcode.split("#");
                if (vals.length > 1) {
                    barcodetype = vals[0];
                    barcodetoken = vals[1];
                }
            }
        }

        System.out.println("QRBARCODE Scan result from server qrOption: " + qroption + " action: " + barcodetype + " token: " + barcodetoken + " raw: " + rawBarCode + " jobtoken:" + jobtoken);


        qr.action = barcodetype;
        qr.token = barcodetoken;
        qr.raw = rawBarCode;
        qr.jobtoken = jobtoken;
        qr.bundleid = getVars().getTechBundleId();
        qr.version = getVars().getTechBundleVersion();
        qr.cpuspeed = getVars().getTechCpuSpeed();
        qr.androidos = "" + getVars().getTechAndroidOS();
        qr.qroption = qroption;

        serverCall.originalRequestData = qr;
        serverCall.requestData = qr;

        doRequestHiddenServerCall(serverCall);
    }

    @Override
    public void doIssueConfirmReassign(TaxiDriverResponse.Job newReassign, String status) {
        ServerCall serverCall;

        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 1;

        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        TaxiDriverRequest.Jobs jobs = new TaxiDriverRequest.Jobs();
        jobs.username = DependencyRegistry.getInstance().user().getUsername();
        jobs.password = DependencyRegistry.getInstance().user().getPassword();
        // The given status string becomes the action. No handler is set, so the reply is not acted
        // on.
        jobs.action = status;
        jobs.bundleid = getVars().getTechBundleId();
        jobs.version = getVars().getTechBundleVersion();
        jobs.cpuspeed = getVars().getTechCpuSpeed();
        jobs.androidos = "" + getVars().getTechAndroidOS();

        serverCall.originalRequestData = jobs;
        serverCall.requestData = jobs;
        serverCall.job = newReassign;
        // ---------------------------------------------------------------

        doRequestHiddenServerCall(serverCall);

    }
    @Override
    public void doIssueIgnore(TaxiDriverResponse.Job missedJob) {
        TaxiDriverRequest.Jobs jobs;
        ServerCall serverCall;

        // A null job returns before anything is built or sent.
        if (missedJob == null) return;

        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 1;
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        jobs = new TaxiDriverRequest.Jobs();
        jobs.username = DependencyRegistry.getInstance().user().getUsername();
        jobs.password = DependencyRegistry.getInstance().user().getPassword();
        jobs.action = "ignore";
        jobs.bundleid = getVars().getTechBundleId();
        jobs.version = getVars().getTechBundleVersion();
        jobs.cpuspeed = getVars().getTechCpuSpeed();
        jobs.androidos = "" + getVars().getTechAndroidOS();

        serverCall.originalRequestData = jobs;
        serverCall.requestData = jobs;
        serverCall.job = missedJob;
        // ---------------------------------------------------------------

        doRequestHiddenServerCall(serverCall);
    }
    void doHandleResponse_QR(ServerCall serverCall) {
        String showToast = null;
        serverCall.responseData.parseXML(serverCall.resultstring);
        // Success and failure both end in a short toast; the failure also shows the isSuccessful
        // alert.
        if (isSuccessful(serverCall)) {
            showToast = mActivity.getString(R.string.qr_sent);
        } else {
            showToast = mActivity.getString(R.string.qr_sent_not);
        }
        if (showToast != null) {

            ToastHandler.getToastInstance(getContext(), showToast, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void doIssueRemark(TaxiDriverResponse.Job job, String remark) {
        TaxiDriverRequest.Jobs jobs;
        ServerCall serverCall;

        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 1;
        serverCall.responseHandler = this::doHandleResponse_Remark;
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        jobs = new TaxiDriverRequest.Jobs();
        jobs.username = DependencyRegistry.getInstance().user().getUsername();
        jobs.password = DependencyRegistry.getInstance().user().getPassword();
        // Action "comment" with the remark in userdata, bound to the job for its token.
        jobs.action = "comment";
        jobs.userdata = remark;
        jobs.bundleid = getVars().getTechBundleId();
        jobs.version = getVars().getTechBundleVersion();
        jobs.cpuspeed = getVars().getTechCpuSpeed();
        jobs.androidos = "" + getVars().getTechAndroidOS();

        serverCall.originalRequestData = jobs;
        serverCall.requestData = jobs;
        serverCall.job = job;
        // ---------------------------------------------------------------

        doRequestHiddenServerCall(serverCall);
    }

    void doHandleResponse_Remark(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);

        if (isSuccessful(serverCall)) {
            // show message
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.ALERT_SIMPLE");
            intent.putExtra("title",mActivity.getString(R.string.Alert_SentRemark_Title));
            intent.putExtra("message",mActivity.getString(R.string.Alert_SentRemark_Message));
            mActivity.sendBroadcast(intent);
        }
    }


    @Override
    public void doIssueClientMessage(Activity pendingActivity, TaxiDriverResponse.Job job, String message) {
        TaxiDriverRequest.Jobs jobs;
        ServerCall serverCall;

        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 1;
        serverCall.responseHandler = this::doHandleResponse_ClientMessage;

        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        jobs = new TaxiDriverRequest.Jobs();
        jobs.username = DependencyRegistry.getInstance().user().getUsername();
        jobs.password = DependencyRegistry.getInstance().user().getPassword();
        // Action "clientmessage"; the handler only alerts on failure through isSuccessful.
        jobs.action = "clientmessage";
        jobs.userdata = message;
        jobs.bundleid = getVars().getTechBundleId();
        jobs.version = getVars().getTechBundleVersion();
        jobs.cpuspeed = getVars().getTechCpuSpeed();
        jobs.androidos = "" + getVars().getTechAndroidOS();

        serverCall.originalRequestData = jobs;
        serverCall.requestData = jobs;
        serverCall.job = job;
        // ---------------------------------------------------------------

        doRequestHiddenServerCall(serverCall);

    }

    void doHandleResponse_ClientMessage(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);

        isSuccessful(serverCall);
    }


    @Override
    public void doIssueCustomerMessage(TaxiDriverResponse.Job job, String message) {
        TaxiDriverRequest.Jobs jobs;
        ServerCall serverCall;

        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 1;
        serverCall.responseHandler = this::doHandleResponse_CustomerMessage;

        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        jobs = new TaxiDriverRequest.Jobs();
        jobs.username = DependencyRegistry.getInstance().user().getUsername();
        jobs.password = DependencyRegistry.getInstance().user().getPassword();
        // Action "message". Success raises ALERT_SIMPLE with the customer-message title and the
        // Message_MessageSent text.
        jobs.action = "message";
        jobs.userdata = message;
        jobs.bundleid = getVars().getTechBundleId();
        jobs.version = getVars().getTechBundleVersion();
        jobs.cpuspeed = getVars().getTechCpuSpeed();
        jobs.androidos = "" + getVars().getTechAndroidOS();

        serverCall.originalRequestData = jobs;
        serverCall.requestData = jobs;
        serverCall.job = job;
        // ---------------------------------------------------------------

        doRequestHiddenServerCall(serverCall);

    }

    void doHandleResponse_CustomerMessage(ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);

        if (isSuccessful(serverCall)) {
            // show message
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.ALERT_SIMPLE");
            intent.putExtra("title", mActivity.getString(R.string.Alert_Title_CustomerMessage));
            intent.putExtra("message", mActivity.getString(R.string.Message_MessageSent));
            mActivity.sendBroadcast(intent);
        }
    }

    @Override
    public void doIssueReject(TaxiDriverResponse.Job activeJob) {
        TaxiDriverRequest.Jobs rejectData;
        ServerCall serverCall;

        // Type 18 reject with a busy dialog but no response handler. The dialog is closed by the
        // 5-second timer in doRequestServerCall. A null job returns early.
        if (activeJob == null)
            return;

        // Build ServerCall
        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 18;
        serverCall.responseHandler = null;
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        rejectData = new TaxiDriverRequest.Jobs();
        rejectData.username = DependencyRegistry.getInstance().user().getUsername();
        rejectData.password = DependencyRegistry.getInstance().user().getPassword();
        rejectData.action = "reject";
        rejectData.userdata = "";
        rejectData.bundleid = getVars().getTechBundleId();
        rejectData.version = getVars().getTechBundleVersion();
        rejectData.cpuspeed = getVars().getTechCpuSpeed();
        rejectData.androidos = "" + getVars().getTechAndroidOS();

        serverCall.job = activeJob;
        serverCall.originalRequestData = rejectData;
        serverCall.requestData = rejectData;
        // ---------------------------------------------------------------

        doRequestServerCall(serverCall);
    }

    @Override
    public void doIssueRejectWithoutAnswer(TaxiDriverResponse.Job job) {
        ServerCall serverCall;
        TaxiDriverRequest.Jobs jobs;

        // build serverCall
        serverCall = new ServerCall();
        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        // Hidden type-1 reject without a handler, so the server reply is not looked at.
        serverCall.responseData.requesttype = 1;
        serverCall.responseHandler = null;

        // build jobs
        jobs = new TaxiDriverRequest.Jobs();
        jobs.username = DependencyRegistry.getInstance().user().getUsername();
        jobs.password = DependencyRegistry.getInstance().user().getPassword();
        jobs.action = "reject";
        jobs.bundleid = getVars().getTechBundleId();
        jobs.version = getVars().getTechBundleVersion();
        jobs.cpuspeed = getVars().getTechCpuSpeed();
        jobs.androidos = "" + getVars().getTechAndroidOS();

        serverCall.job = job;
        serverCall.originalRequestData = jobs;
        serverCall.requestData = jobs;

        doRequestHiddenServerCall(serverCall);
    }

    @Override
    public void doIssueAccept(TaxiDriverResponse.Job activeJob, int minutes, int taxiCount) {
        TaxiDriverRequest.Jobs acceptData;
        ServerCall serverCall;

        // Build ServerCall
        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        // Accept with a busy dialog. controlNumber carries taxiCount, and minutes is sent as a
        // decimal string.
        serverCall.controlNumber = taxiCount;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 9;
        serverCall.responseHandler = this::doHandleResponse_Accept;
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        acceptData = new TaxiDriverRequest.Jobs();
        acceptData.username = DependencyRegistry.getInstance().user().getUsername();
        acceptData.password = DependencyRegistry.getInstance().user().getPassword();
        acceptData.action = "accept";
        acceptData.userdata = "";
        acceptData.minutes = "" + minutes;
        acceptData.bundleid = getVars().getTechBundleId();
        acceptData.version = getVars().getTechBundleVersion();
        acceptData.cpuspeed = getVars().getTechCpuSpeed();
        acceptData.androidos = "" + getVars().getTechAndroidOS();

        serverCall.job = activeJob;
        serverCall.originalRequestData = acceptData;
        serverCall.requestData = acceptData;
        // ---------------------------------------------------------------

        doRequestServerCall(serverCall);
    }

    void doHandleResponse_Accept(ServerCall serverCall) {
        int delayMillis;

        serverCall.responseData.parseXML(serverCall.resultstring);
        // The busy dialog is closed first. The job JSON is taken before the delayed runnables are
        // posted, so later changes to the job do not affect the broadcast. A random delay of 100
        // to 300 ms comes from GraphicTools. If the error broadcast throws,
        // jobs().handleAcceptError gets the same data.
        deleteBusyDialog();
        String jobJson = gson.toJson(serverCall.job);
        delayMillis = GraphicTools.getRandomNumberBetween(100,300);
        if (handler == null)
            handler = new Handler();
        // check if successful
        if (isSuccessful(serverCall) == false) {
            handler.postDelayed(() -> {
                Intent intent1 = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_ACCEPTERROR");
                intent1.putExtra("jobjson", jobJson);
                intent1.putExtra("result", serverCall.resultstring);
                try {
                    mActivity.sendBroadcast(intent1);
                } catch (Exception e) {
                    DependencyRegistry.getInstance().jobs().handleAcceptError(serverCall.resultstring, jobJson);
                }
            }, delayMillis);
        } else {
            // When the stored hale job token is the placeholder "einsteiger", it is replaced by
            // the accepted job's token, provided that token is non-empty.
            if ((getVars().myHaleJobToken() != null) && (getVars().myHaleJobToken().equals("einsteiger"))) {
                if (serverCall.job.token != null && !serverCall.job.token.isEmpty() ) {
                    getVars().setMyHaleJobtoken(serverCall.job.token);
                }
            }
            handler.postDelayed(() -> {
                Intent intent12 = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_ACCEPTOK");
                intent12.putExtra("jobjson", jobJson);
                intent12.putExtra("result", serverCall.resultstring);
                intent12.putExtra("hideoutput", false);
                mActivity.sendBroadcast(intent12);
            }, delayMillis);
        }
    }

    @Override
    public void doIssueAcceptBeforeNav(TaxiDriverResponse.Job job) {
        ServerCall serverCall;
        TaxiDriverRequest.Jobs acceptData;

        // build serverCall
        serverCall = new ServerCall();

        // build serverCall
        serverCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 9;
        // Hidden type-9 accept with minutes "0"; the busy resource id is set but this path shows
        // no dialog.
        serverCall.responseHandler = this::doHandleResponse_AcceptBeforeNav;

        // build jobs
        acceptData = new TaxiDriverRequest.Jobs();
        acceptData.username = DependencyRegistry.getInstance().user().getUsername();
        acceptData.password = DependencyRegistry.getInstance().user().getPassword();
        acceptData.action = "accept";
        acceptData.userdata = "";
        acceptData.minutes = "0";
        acceptData.bundleid = getVars().getTechBundleId();
        acceptData.version = getVars().getTechBundleVersion();
        acceptData.cpuspeed = getVars().getTechCpuSpeed();
        acceptData.androidos = "" + getVars().getTechAndroidOS();

        serverCall.job = job;
        serverCall.originalRequestData = acceptData;
        serverCall.requestData = acceptData;

        doRequestHiddenServerCall(serverCall);
    }


    void doHandleResponse_AcceptBeforeNav(ServerCall serverCall) {
        Intent intent;
        String destinationJson;

        serverCall.responseData.parseXML(serverCall.resultstring);

        // check if successful
        if (!isSuccessful(serverCall)) {
            // The failure broadcast goes out only when serverCall.delegate is non-null. On success
            // any exception while converting acceptedJobDestination to JSON or broadcasting turns
            // into BEFORENAV_ERROR.
            if (serverCall.delegate != null) {
                intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_ERROR");
                mActivity.sendBroadcast(intent);
            }
        } else {
            if (serverCall.job == null) {
                intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_ERROR");
                mActivity.sendBroadcast(intent);
            }
            try {
                destinationJson = gson.toJson(serverCall.responseData.acceptedJobDestination);
                intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_SUCCESS");
                intent.putExtra("jobjson", destinationJson);
                intent.putExtra("result", serverCall.resultstring);
                mActivity.sendBroadcast(intent);
            } catch (Exception e) {
                intent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_ERROR");
                mActivity.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void doIssueReaccept(TaxiDriverResponse.Job activeJob, final String status) {
        TaxiDriverRequest.Jobs acceptData;
        ServerCall serverCall;

        // Build ServerCall
        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 9;
        // status is captured by the lambda so that the handler can map it onto the job's progress
        // code.
        serverCall.responseHandler = serverCall1 -> doHandleResponse_Reaccept(serverCall1,status);
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        acceptData = new TaxiDriverRequest.Jobs();
        acceptData.username = DependencyRegistry.getInstance().user().getUsername();
        acceptData.password = DependencyRegistry.getInstance().user().getPassword();
        acceptData.action = "accept";
        acceptData.userdata = "";
        acceptData.minutes = "0";
        acceptData.bundleid = getVars().getTechBundleId();
        acceptData.version = getVars().getTechBundleVersion();
        acceptData.cpuspeed = getVars().getTechCpuSpeed();
        acceptData.androidos = "" + getVars().getTechAndroidOS();

        serverCall.job = activeJob;
        serverCall.originalRequestData = acceptData;
        serverCall.requestData = acceptData;
        // ---------------------------------------------------------------

        doRequestHiddenServerCall(serverCall);
    }

    void doHandleResponse_Reaccept(ServerCall serverCall, String status) {
        int delayMillis;

        serverCall.responseData.parseXML(serverCall.resultstring);

        // check for transport errors
        if (doTestTransportErrorAndShowErrorDialog(serverCall) == false) {
            if (serverCall.responseData.status.equals("error")) {
                if (null != serverCall.job) {
                    DependencyRegistry.getInstance().jobs().deleteJobInPreordersSet(serverCall.job.token);
                }
            } else {
                // map the status to the job's progress code
                if (status != null) {
                    switch (status) {
                        case "accepted":
                            serverCall.job.jobdone = "0";
                            break;
                        case "arrived":
                            serverCall.job.jobdone = "4";
                            break;
                        case "approach":
                            serverCall.job.jobdone = "3";
                            break;
                        case "starting" :
                            serverCall.job.jobdone = "5";
                            break;

                    }
                }
                final String jobJson = gson.toJson(serverCall.job);
                delayMillis = GraphicTools.getRandomNumberBetween(100,300);
                if (handler == null)
                    handler = new Handler();
                handler.postDelayed(() -> {
                    Intent intent1 = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_ACCEPTOK");
                    intent1.putExtra("jobjson", jobJson);
                    intent1.putExtra("result", serverCall.resultstring);
                    intent1.putExtra("hideoutput", true);
                    mActivity.sendBroadcast(intent1);
                    intent1 = new Intent("com.elledor.mytaxidriver.intent.action.BROADCAST");
                    mActivity.sendBroadcast(intent1);
                },delayMillis);
            }
        }
    }

    @Override
    public void doIssueOfflineAccept(ArrayList<TaxiDriverResponse.Job> offlineJobs) {
        TaxiDriverRequest.OfflineJobs offlinejobsData;
        ServerCall serverCall;

        // Build ServerCall
        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 39;
        serverCall.responseHandler = this::doHandleResponse_OfflineAccept;
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // Request
        offlinejobsData = new TaxiDriverRequest.OfflineJobs();
        offlinejobsData.username = DependencyRegistry.getInstance().user().getUsername();
        offlinejobsData.password = DependencyRegistry.getInstance().user().getPassword();
        // comma-separated job tokens
        StringBuilder jsonCommaTokens = new StringBuilder();
        // Tokens are joined with commas and no trailing comma: tokens a, b, c give "a,b,c", and an
        // empty list gives "".
        for (int i = 0; i < offlineJobs.size(); i++) {
            jsonCommaTokens.append(offlineJobs.get(i).token);
            if (offlineJobs.size() != (i + 1))
                jsonCommaTokens.append(",");
        }
        // Json OfflineJobs Transfer
        offlinejobsData.jsontokens = jsonCommaTokens.toString();
        offlinejobsData.bundleid = getVars().getTechBundleId();
        offlinejobsData.version = getVars().getTechBundleVersion();
        offlinejobsData.cpuspeed = getVars().getTechCpuSpeed();
        offlinejobsData.androidos = "" + getVars().getTechAndroidOS();

        serverCall.job = null;
        serverCall.originalRequestData = offlinejobsData;
        serverCall.requestData = offlinejobsData;
        // ---------------------------------------------------------------

        doRequestHiddenServerCall(serverCall);
    }

    @Override
    public void doIssueCarLogin(String carId) {
        TaxiDriverRequest.CarRequest carRequestData;
        ServerCall serverCall;

        // Build ServerCall
        serverCall = new ServerCall();

        // ---------------------------------------------------------------
        // ServerCall
        serverCall.busyDialogMessageResId = R.string.Message_Authorization;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseHandler = this::doHandleResponse_CarRequest;
        // ---------------------------------------------------------------

        // ---------------------------------------------------------------
        // CarRequest
        carRequestData = new TaxiDriverRequest.CarRequest();
        carRequestData.username = DependencyRegistry.getInstance().user().getUsername();
        carRequestData.password = DependencyRegistry.getInstance().user().getPassword();
        carRequestData.action = "login";
        carRequestData.car = carId;

        serverCall.originalRequestData = carRequestData;
        serverCall.requestData = carRequestData;
        // ---------------------------------------------------------------

        doRequestServerCall(serverCall);
    }

    void doHandleResponse_CarRequest(ServerCall serverCall)
    {
        serverCall.responseData.parseXML(serverCall.resultstring);

        // Every outcome except "ok" sends ACTIVITY_CHOOSECAR, so the user returns to car
        // selection. An "error" status also shows the server message as a toast. "ok" sends
        // CAR_LOGGEDIN with the car id, STARTPOLL_CUSTOMERS and CENTERMAP, in that order.
        if ( doTestTransportErrorAndShowErrorDialog(serverCall) )
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSECAR"));
            return;
        }

        // Receive status from the server. Can be "ok" or "error":
        String status = serverCall.responseData.status;

        // Receive message from the server:
        String message = serverCall.responseData.message;

        if (status.equals("error"))
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSECAR"));
        }
        else if ((serverCall.responseData.status != null)
                && (serverCall.responseData.status
                .equals("ok")))
        {
            TaxiDriverRequest.CarRequest carRequest = (TaxiDriverRequest.CarRequest) serverCall.requestData;

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.CAR_LOGGEDIN");
            intent.putExtra("carid", carRequest.car);
            mActivity.sendBroadcast(intent);

            Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.STARTPOLL_CUSTOMERS");
            mActivity.sendBroadcast(intent2);

            Intent intent3 = new Intent("com.elledor.mytaxidriver.intent.action.CENTERMAP");
            mActivity.sendBroadcast(intent3);
        }
        else
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSECAR"));
        }
    }

    @Override
    public void doIssueMileage(String km, String seat, final String loginmessage)
    {
        // DEADMAN_RESET is broadcast before the request when an activity exists. seat becomes the
        // action and km the userdata; the handler closes the busy dialog after reading the result.
        if ( mActivity != null )
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        ServerCall serverCall = new ServerCall();
        serverCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        serverCall.responseData = new TaxiDriverResponse();
        TaxiDriverServer.ResponseHandler handler = new TaxiDriverServer.ResponseHandler()
        {
            @Override public void handle(ServerCall serverCall)
            {
                doHandleResponse_Mileage(serverCall, loginmessage);
                deleteBusyDialog();
            }
        };
        serverCall.responseHandler = handler;
        TaxiDriverRequest.MileageRequest mileageRequest = new TaxiDriverRequest.MileageRequest();
        mileageRequest.username = DependencyRegistry.getInstance().user().getUsername();
        mileageRequest.password = DependencyRegistry.getInstance().user().getPassword();
        mileageRequest.action = seat;
        mileageRequest.userdata = km;
        serverCall.originalRequestData = mileageRequest;
        serverCall.requestData = mileageRequest;
        doRequestServerCall(serverCall);
    }

    @Override
    public void doIssueMileagePlus(String km, String seat, String bargeld, String freefeld, final String loginmessage)
    {
        // Like doIssueMileage, but the body is rebuilt with JDOM to add free fields. If the XML
        // cannot be built, the error box is shown, xmlstring stays unset, and the plain XStream
        // body is sent anyway.
        if ( mActivity != null )
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        ServerCall serverCall = new ServerCall();
        serverCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        serverCall.responseData = new TaxiDriverResponse();
        TaxiDriverServer.ResponseHandler handler = new TaxiDriverServer.ResponseHandler()
        {
            @Override public void handle(ServerCall serverCall)
            {
                doHandleResponse_Mileage(serverCall, loginmessage);
                deleteBusyDialog();
            }
        };
        serverCall.responseHandler = handler;
        TaxiDriverRequest.MileageRequest mileageRequest = new TaxiDriverRequest.MileageRequest();
        mileageRequest.username = DependencyRegistry.getInstance().user().getUsername();
        mileageRequest.password = DependencyRegistry.getInstance().user().getPassword();
        mileageRequest.action = seat;
        mileageRequest.userdata = km;

        try
        {
            String newXMLString = mileageRequest.toXML();

            if ( newXMLString != null )
            {
                SAXBuilder builder = new SAXBuilder();
                Document document = builder.build(new StringReader(newXMLString));
                Element xmlRootNode = document.getRootElement();

                // Each name in freefeld becomes an extra element whose text is the matching bargeld value.
                if ( bargeld != null && freefeld != null )
                {
                    // The lists are paired by position: freefeld "cash;card" with bargeld "10"
                    // adds <cash>10</cash> and <card></card>, because a missing value becomes "".
                    // Each name must be a valid XML element name, or the Element constructor
                    // throws into the catch below.
                    String[] freefeld_list = freefeld.split(";");
                    String[] bargeld_list = bargeld.split(";");
                    if ( freefeld_list.length > 0 )
                    {
                        for ( int i=0; i<freefeld_list.length; i++ )
                        {
                            String freefeld_item = freefeld_list[i];
                            String bargeld_item = "";
                            if ( i < bargeld_list.length )
                            {
                                bargeld_item = bargeld_list[i];
                            }

                            Element element_freefeld = new Element(freefeld_item);
                            element_freefeld.setText(bargeld_item);
                            xmlRootNode.addContent(element_freefeld);
                        }
                    }
                }

                XMLOutputter xmlOutputter = new XMLOutputter();
                xmlOutputter.setFormat(Format.getPrettyFormat());

                serverCall.xmlstring = xmlOutputter.outputString(document);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            getAlerts().showErrorBox();
        }

        serverCall.originalRequestData = mileageRequest;
        serverCall.requestData = mileageRequest;
        doRequestServerCall(serverCall);
    }

    void doHandleResponse_Mileage(ServerCall serverCall, String loginmessage)
    {
        // There is no parse here because ReceiverClass already parsed the reply.
        // originalRequestData must be a MileageRequest. "mileage_begin", "mileage_end" and
        // "mileage_shift" each have their own success action, and any other action broadcasts
        // nothing.
        if ( !isSuccessful(serverCall) )
            return;
        final TaxiDriverRequest.MileageRequest mileageRequest =
                (TaxiDriverRequest.MileageRequest) serverCall.originalRequestData;

        if ( mileageRequest.action.equals("mileage_begin") )
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.MILEAGE_SUCCESS");
            intent.putExtra("EXTRAS_LOGIN_MESSAGE", loginmessage);
            mActivity.sendBroadcast(intent);
        }
        if ( mileageRequest.action.equals("mileage_end") )
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.MILEAGEEND_SUCCESS");
            mActivity.sendBroadcast(intent);
        }
        if ( mileageRequest.action.equals("mileage_shift") )
        {
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.MILEAGE_SHIFTCHANGE_SUCCESS3");
            mActivity.sendBroadcast(intent);
        }
    }

    @Override
    public void doIssueEnterPinFirst(String pin, final boolean silentMode)
    {
        if ( mActivity != null )
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        ServerCall serverCall = new ServerCall();
        // silentMode leaves out the busy dialog and sends through the hidden path; type 33, action
        // "loginpin".
        if (!silentMode)
        {
            serverCall.busyDialogMessageResId = R.string.Message_Authorization;
        }
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 33;

        TaxiDriverServer.ResponseHandler handler = new TaxiDriverServer.ResponseHandler()
        {
            @Override public void handle(ServerCall serverCall)
            {
                doHandleResponse_EnterPinFirst(serverCall, silentMode);
                if (!silentMode)
                {
                    deleteBusyDialog();
                }
            }
        };
        serverCall.responseHandler = handler;
        TaxiDriverRequest.PinRequest pinRequest = new TaxiDriverRequest.PinRequest();
        pinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        pinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        pinRequest.action = "loginpin";
        pinRequest.pin = pin;
        serverCall.originalRequestData = pinRequest;
        serverCall.requestData = pinRequest;

        if (!silentMode)
        {
            doRequestServerCall(serverCall);
        }
        else
        {
            doRequestHiddenServerCall(serverCall);
        }
    }

    void doHandleResponse_EnterPinFirst(ServerCall serverCall, boolean silentMode)
    {
        serverCall.responseData.parseXML(serverCall.resultstring);

        if ( doTestTransportErrorAndShowErrorDialog(serverCall) )
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSEDRIVERS"));
            return;
        }

        // Receive status from the server. Can be "ok" or "error":
        String status = serverCall.responseData.status;

        // Receive message from the server:
        String message = serverCall.responseData.message;

        // The transport check comes first, so a broken connection still sends
        // ACTIVITY_CHOOSEDRIVERS. Once the activity is finishing nothing else happens. The license
        // and P-Schein expiry dates are stored before the status is looked at, so even an error
        // reply updates them.
        if ( mActivity.isFinishing() )
            return;

        if ( DependencyRegistry.getInstance().notNull()
                && getDriver() != null ) {
            getDriver().setLicenseExpirationDate(serverCall.responseData.licenseExpiration);
            getDriver().setPScheinExpirationDate(serverCall.responseData.pScheinExpiration);
        }

        if (status.equals("error"))
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSEDRIVERS"));
        }
        else if ((serverCall.responseData != null)
                && (serverCall.responseData.status != null)
                && (serverCall.responseData.status
                .equals("ok")))
        {
            String driverid = serverCall.responseData.driverid;
            String staffid = serverCall.responseData.staffId;

            // PIN_SUCCESS passes staffid, driverid, the PIN that was sent and silentMode.
            // STARTPOLL_CUSTOMERS follows only when double login is off.
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.PIN_SUCCESS");
            intent.setPackage(mActivity.getPackageName());
            intent.putExtra("staffid", staffid);
            intent.putExtra("driverid", driverid);
            intent.putExtra("silentMode", silentMode);
            intent.putExtra("driverpin", ((TaxiDriverRequest.PinRequest) serverCall.requestData).pin);
            if (serverCall.responseData.loginmessage != null)
                intent.putExtra("EXTRAS_LOGIN_MESSAGE", serverCall.responseData.loginmessage);
            mActivity.sendBroadcast(intent);
            if (!getVars().isFlagDoubleLogin())
            {
                Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.STARTPOLL_CUSTOMERS");
                mActivity.sendBroadcast(intent2);
            }
        }
        else
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSEDRIVERS"));
        }
    }

    @Override
    public void doIssueEnterSecondPinFirst(String pin, final boolean silentMode)
    {

        if ( mActivity != null )
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        ServerCall serverCall = new ServerCall();
        if (!silentMode)
        {
            serverCall.busyDialogMessageResId = R.string.Message_Authorization;
        }
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 33;

        TaxiDriverServer.ResponseHandler handler = new TaxiDriverServer.ResponseHandler()
        {
            @Override public void handle(ServerCall serverCall)
            {
                doHandleResponse_EnterSecondPinFirst(serverCall, silentMode);
                if (!silentMode)
                {
                    deleteBusyDialog();
                }
            }
        };
        serverCall.responseHandler = handler;
        TaxiDriverRequest.PinRequest pinRequest = new TaxiDriverRequest.PinRequest();
        pinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        pinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        // Passenger-login mode uses action "newpassengerpin", otherwise "loginpin2". The main
        // presenter is handed the call right after it is queued, not from the response handler.
        if ( getVars().isFlagPassengerLogin() ) {
            pinRequest.action = "newpassengerpin";
        } else {
            pinRequest.action = "loginpin2";
        }
        pinRequest.pin = pin;
        serverCall.originalRequestData = pinRequest;
        serverCall.requestData = pinRequest;

        if (!silentMode)
        {
            doRequestServerCall(serverCall);
        }
        else
        {
            doRequestHiddenServerCall(serverCall);
        }

        DependencyRegistry.getInstance().getMainPresenter().useClientMessageInfoFromServerResponse(serverCall);

    }

    void doHandleResponse_EnterSecondPinFirst(ServerCall serverCall, boolean silentMode)
    {
        serverCall.responseData.parseXML(serverCall.resultstring);

        // The same three-way outcome as the first PIN, but failures return to SHOW_SECONDPIN.
        // Success sends PASSENGER_PIN_SUCCESS and starts customer polling only outside
        // passenger-login mode.
        if ( doTestTransportErrorAndShowErrorDialog(serverCall) )
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_SECONDPIN"));
            return;
        }

        // Receive status from the server. Can be "ok" or "error":
        String status = serverCall.responseData.status;

        // Receive message from the server:
        String message = serverCall.responseData.message;

        if (status.equals("error"))
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_SECONDPIN"));
        }
        else if ((serverCall.responseData.status != null)
                && (serverCall.responseData.status
                .equals("ok")))
        {
            String driverid = serverCall.responseData.driverid;

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.PASSENGER_PIN_SUCCESS");
            intent.setPackage(mActivity.getPackageName());
            intent.putExtra("driverid", driverid);
            intent.putExtra("silentMode", silentMode);
            intent.putExtra("driverpin", ((TaxiDriverRequest.PinRequest) serverCall.requestData).pin);
            if (serverCall.responseData.loginmessage != null)
                intent.putExtra("EXTRAS_LOGIN_MESSAGE", serverCall.responseData.loginmessage);
            mActivity.sendBroadcast(intent);

            if ( !getVars().isFlagPassengerLogin() ) {
                Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.STARTPOLL_CUSTOMERS");
                mActivity.sendBroadcast(intent2);
            }

        }
        else
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_SECONDPIN"));
        }
    }

    @Override
    public void doIssueEnterPin(String driverid, String pin, final boolean silentMode)
    {

        if ( mActivity != null )
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        ServerCall serverCall = new ServerCall();
        if (!silentMode)
        {
            serverCall.busyDialogMessageResId = R.string.Message_Authorization;
        }
        serverCall.responseData = new TaxiDriverResponse();
        // Type 44 login with an explicit driver id. The busy dialog and the path depend on
        // silentMode as in the other PIN methods.
        serverCall.responseData.requesttype = 44;

        TaxiDriverServer.ResponseHandler handler = new TaxiDriverServer.ResponseHandler()
        {
            @Override public void handle(ServerCall serverCall)
            {
                doHandleResponse_EnterPin(serverCall, silentMode);
                if (!silentMode)
                {
                    deleteBusyDialog();
                }
            }
        };
        serverCall.responseHandler = handler;
        TaxiDriverRequest.PinRequest pinRequest = new TaxiDriverRequest.PinRequest();
        pinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        pinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        pinRequest.action = "login";
        pinRequest.driverid = driverid;
        pinRequest.pin = pin;
        serverCall.originalRequestData = pinRequest;
        serverCall.requestData = pinRequest;

        if (!silentMode)
        {
            doRequestServerCall(serverCall);
        }
        else
        {
            doRequestHiddenServerCall(serverCall);
        }
    }

    void doHandleResponse_EnterPin(ServerCall serverCall, boolean silentMode)
    {
        serverCall.responseData.parseXML(serverCall.resultstring);

        if ( doTestTransportErrorAndShowErrorDialog(serverCall) )
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSEDRIVERS"));
            return;
        }

        // Receive status from the server. Can be "ok" or "error":
        String status = serverCall.responseData.status;

        // Receive message from the server:
        String message = serverCall.responseData.message;

        // These calls run right after the transport check, without a null check on getDriver(),
        // before the status decides the outcome.
        getDriver().setLicenseExpirationDate(serverCall.responseData.licenseExpiration);
        getDriver().setPScheinExpirationDate(serverCall.responseData.pScheinExpiration);

        if (status.equals("error"))
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSEDRIVERS"));
        }
        else if ((serverCall.responseData != null)
                && (serverCall.responseData.status != null)
                && (serverCall.responseData.status
                .equals("ok")))
        {
            // The driver id in PIN_SUCCESS comes from the request that was sent, not from the
            // reply.
            TaxiDriverRequest.PinRequest pinrequest = (TaxiDriverRequest.PinRequest) serverCall.requestData;

            String staffid = serverCall.responseData.staffId;

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.PIN_SUCCESS");
            intent.setPackage(mActivity.getPackageName());
            intent.putExtra("staffid", staffid);
            intent.putExtra("driverid", pinrequest.driverid);
            intent.putExtra("driverpin", pinrequest.pin);
            intent.putExtra("silentMode", silentMode);
            if (serverCall.responseData.loginmessage != null)
                intent.putExtra("EXTRAS_LOGIN_MESSAGE", serverCall.responseData.loginmessage);
            mActivity.sendBroadcast(intent);
            if ( ! getVars().isFlagDoubleLogin() )
            {
                Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.STARTPOLL_CUSTOMERS");
                mActivity.sendBroadcast(intent2);
            }
        }
        else
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ACTIVITY_CHOOSEDRIVERS"));
        }
    }

    @Override
    public void doIssueEnterPinForPassenger(String driverid, String pin, final boolean silentMode) {

        if ( mActivity != null )
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        ServerCall serverCall = new ServerCall();
        if ( ! silentMode )
        {
            serverCall.busyDialogMessageResId = R.string.Message_Authorization;
        }
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 44;

        TaxiDriverServer.ResponseHandler handler = new TaxiDriverServer.ResponseHandler()
        {
            @Override public void handle(ServerCall serverCall)
            {
                doHandleResponse_EnterPinForPassenger(serverCall, silentMode);
                if ( ! silentMode )
                {
                    deleteBusyDialog();
                }
            }
        };
        serverCall.responseHandler = handler;
        TaxiDriverRequest.PinRequest pinRequest = new TaxiDriverRequest.PinRequest();
        pinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        pinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        // Passenger-login mode sends "newpassengerlogin", otherwise "login2"; type 44.
        if ( getVars().isFlagPassengerLogin() ) {
            pinRequest.action = "newpassengerlogin";
        } else {
            pinRequest.action = "login2";
        }
        pinRequest.driverid = driverid;
        pinRequest.pin = pin;
        serverCall.originalRequestData = pinRequest;
        serverCall.requestData = pinRequest;

        if ( ! silentMode )
        {
            doRequestServerCall(serverCall);
        }
        else
        {
            doRequestHiddenServerCall(serverCall);
        }
    }

    void doHandleResponse_EnterPinForPassenger(ServerCall serverCall, boolean silentMode)
    {
        serverCall.responseData.parseXML(serverCall.resultstring);

        // Every non-ok outcome returns to START_LOGIN_FOR_PASSENGER. Success sends
        // PASSENGER_PIN_SUCCESS and starts polling only outside passenger-login mode.
        if ( doTestTransportErrorAndShowErrorDialog(serverCall) ) {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.START_LOGIN_FOR_PASSENGER"));
            return;
        }

        // Receive status from the server. Can be "ok" or "error":
        String status = serverCall.responseData.status;

        // Receive message from the server:
        String message = serverCall.responseData.message;

        if (status.equals("error"))
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.START_LOGIN_FOR_PASSENGER"));
        }
        else if ((serverCall.responseData != null)
                && (serverCall.responseData.status != null)
                && (serverCall.responseData.status
                .equals("ok")))
        {
            TaxiDriverRequest.PinRequest pinrequest = (TaxiDriverRequest.PinRequest) serverCall.requestData;

            Intent intent = new Intent("com.elledor.taxibutton.intent.action.PASSENGER_PIN_SUCCESS");
            intent.setPackage(mActivity.getPackageName());
            intent.putExtra("driverid", pinrequest.driverid);
            intent.putExtra("driverpin", pinrequest.pin);
            intent.putExtra("silentMode", silentMode);
            if (serverCall.responseData.loginmessage != null)
                intent.putExtra("EXTRAS_LOGIN_MESSAGE", serverCall.responseData.loginmessage);
            mActivity.sendBroadcast(intent);
            if ( ! getVars().isFlagPassengerLogin() )
            {
                Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.STARTPOLL_CUSTOMERS");
                mActivity.sendBroadcast(intent2);
            }
        }
        else
        {
            ToastHandler.getToastInstance(mActivity, message,
                    Toast.LENGTH_SHORT).show();
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.START_LOGIN_FOR_PASSENGER"));
        }

    }

    @Override
    public void doShiftTask()
    {
        // Shift task type 2 clears the session, the active driver, the car and the passenger,
        // switches to screen 19 and reloads drivers. In that branch mActivity must be a
        // MainActivity for the cast to succeed.
        if ( DependencyRegistry.getInstance().notNull() && getVars() != null && getVars().getShiftTaskType() == 2 )
        {
            // Drop old session and car.
            if ( getDriver() != null ) {
                getDriver().deleteSession();
                getDriver().setActiveDriver(null);
                getDriver().setActiveCar(null);
            }
            DriverAdministrator.activePassenger = null;

            if ( getRouter() != null )
                getRouter().switchTo(19);

            MainActivity mainActivity = ((MainActivity) mActivity);
            if ( mainActivity != null ) {
                mainActivity.reloadDrivers();
            }

            return;
        }
        else if (
                     DependencyRegistry.getInstance().notNull()
                             && getVars() != null
                             && getRouter() != null
                             && getVars().getShiftTaskType() == 3
        )
        {
            // Type 3 only switches to screen 19 and keeps the session.
            getRouter().switchTo(19);

            return;
        }

        // Drop old session and car.
        if ( getDriver() != null ) {
            getDriver().deleteSession();
        getDriver().setActiveDriver(null);
        getDriver().setActiveCar(null);
        }
        DriverAdministrator.activePassenger = null;

        handler.postDelayed(() -> {
            if ( mActivity != null ) {
                mActivity.finish();
            }
        }, 1000);
    }

    /**************************************************************************************************************
     **************************************************************************************************************
     **************************************************************************************************************
     *************************************   shift api *********************************************************
     **************************************************************************************************************
     **************************************************************************************************************
     **************************************************************************************************************/



    //##################################################################################
    //doIssueShiftPreview
    //##################################################################################
    /**
     * void doIssueShiftPreview
     */
    @Override
    public void doIssueShiftPreview(String pinString, ServerCall.ServerResponseHandler shiftPreviewResponseHandler)
    {
        // Type 35 with action "preview". The PIN string is sent in driverid, and the caller's
        // handler receives the reply unchanged.
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 35;
        newServerCall.responseHandler = shiftPreviewResponseHandler;

        TaxiDriverRequest.PinRequest taxiDriverRequest_PinRequest = new TaxiDriverRequest.PinRequest();
        taxiDriverRequest_PinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        taxiDriverRequest_PinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        taxiDriverRequest_PinRequest.action = "preview";
        taxiDriverRequest_PinRequest.driverid = pinString;

        newServerCall.originalRequestData = taxiDriverRequest_PinRequest;
        newServerCall.requestData = taxiDriverRequest_PinRequest;

        // do the request
        doRequestHiddenServerCall(newServerCall);
    }
    //##################################################################################
    //##################################################################################







    //##################################################################################
    //doIssueShiftEnd
    //##################################################################################
    /**
     * void doIssueShiftEnd
     */
    @Override
    public void doIssueShiftEnd(String pinString, ServerCall.ServerResponseHandler shiftEndResponseHandler)
    {
        // Same as the preview call but with action "logout", again answered by the caller's
        // handler.
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 35;
        newServerCall.responseHandler = shiftEndResponseHandler;

        TaxiDriverRequest.PinRequest taxiDriverRequest_PinRequest = new TaxiDriverRequest.PinRequest();
        taxiDriverRequest_PinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        taxiDriverRequest_PinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        taxiDriverRequest_PinRequest.action = "logout";
        taxiDriverRequest_PinRequest.driverid = pinString;

        newServerCall.originalRequestData = taxiDriverRequest_PinRequest;
        newServerCall.requestData = taxiDriverRequest_PinRequest;

        // do the request
        doRequestHiddenServerCall(newServerCall);
    }
    //##################################################################################
    //##################################################################################












    //##################################################################################
    //doIssuePassengerShiftEnd
    //##################################################################################
    /**
     * void doIssuePassengerShiftEnd
     */
    @Override
    public void doIssuePassengerShiftEnd(String pinString, ServerCall.ServerResponseHandler shiftEndResponseHandler)
    {
        // Passenger variant of shift end, with action "logoutpassenger" and type 35.
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 35;
        newServerCall.responseHandler = shiftEndResponseHandler;

        TaxiDriverRequest.PinRequest taxiDriverRequest_PinRequest = new TaxiDriverRequest.PinRequest();
        taxiDriverRequest_PinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        taxiDriverRequest_PinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        taxiDriverRequest_PinRequest.action = "logoutpassenger";
        taxiDriverRequest_PinRequest.driverid = pinString;

        newServerCall.originalRequestData = taxiDriverRequest_PinRequest;
        newServerCall.requestData = taxiDriverRequest_PinRequest;

        // do the request
        doRequestHiddenServerCall(newServerCall);
    }
    //##################################################################################
    //##################################################################################












    //#############################################################################
    //doIssueConfirmShift
    //#############################################################################
    /**
     * void doIssueConfirmShift
     */
    @Override
    public void doIssueConfirmShift(String chosenShift, String expensiveSA)
    {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 36;
        // Type 36 confirm. A server "error" shows its message as a toast and a transport failure
        // shows the general error toast. doShiftTask runs in every case, so the shift flow moves
        // on even after a failure.
        newServerCall.responseHandler = serverCall -> {
            String oursStatusString = serverCall.responseData.status;
            String oursMessageText = serverCall.responseData.message;
            if ("error".equals(oursStatusString))
            {
                int duration = Toast.LENGTH_SHORT;
                ToastHandler.getToastInstance(mActivity, oursMessageText, duration).show();
            }
            if (doTestTransportErrorAndShowErrorDialog(serverCall))
            {
                String alertMsgNoNetWork = mActivity.getString(R.string.Alert_Message_GeneralError);
                // Toast
                int duration = Toast.LENGTH_SHORT;
                ToastHandler.getToastInstance(mActivity, alertMsgNoNetWork, duration).show();
            }
            doShiftTask();
        };


        TaxiDriverRequest.PinRequest taxiDriverRequest_PinRequest = new TaxiDriverRequest.PinRequest();
        taxiDriverRequest_PinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        taxiDriverRequest_PinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        taxiDriverRequest_PinRequest.action = "confirm";
        taxiDriverRequest_PinRequest.shiftid = chosenShift;
        // With an expense, the body is rebuilt with an <expense> element appended to the root. If
        // that fails, the error box shows and the plain XStream body is sent.
        if (expensiveSA != null)
        {
            try
            {
                // append the expense element to the request xml
                String oursXML = taxiDriverRequest_PinRequest.toXML();

                if (oursXML != null)
                {
                    Document documenttTree = new SAXBuilder().build(new StringReader(oursXML));
                    Element oursRoot = documenttTree.getRootElement();
                    Element nameExpense = new Element("expense").setText(expensiveSA);

                    oursRoot.addContent(nameExpense);
                    XMLOutputter xmlOutput = new XMLOutputter();
                    xmlOutput.setFormat(Format.getPrettyFormat());
                    newServerCall.xmlstring = xmlOutput.outputString(documenttTree);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                getAlerts().showErrorBox();
            }
        }

        newServerCall.originalRequestData = taxiDriverRequest_PinRequest;
        newServerCall.requestData = taxiDriverRequest_PinRequest;

        // do the request
        doRequestHiddenServerCall(newServerCall);
    }
    //#############################################################################
    //#############################################################################












    //#############################################################################
    //doIssueRejectShift
    //#############################################################################
    /**
     * void doIssueRejectShift
     */
    @Override
    public void doIssueRejectShift(String chosenShift, String rejectReasonSA)
    {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 37;
        // Type 37 reject with the reason in message. The handler matches confirm: toasts for
        // server and transport errors, then doShiftTask in every case.
        newServerCall.responseHandler = serverCall -> {
            // Toast
            int duration = Toast.LENGTH_SHORT;


            String oursStatusString = serverCall.responseData.status;
            String oursMessageText = serverCall.responseData.message;
            if ("error".equals(oursStatusString))
            {
                ToastHandler.getToastInstance(mActivity, oursMessageText, duration).show();
            }
            if (doTestTransportErrorAndShowErrorDialog(serverCall))
            {
                String alertMsgNoNetWork = mActivity.getString(R.string.Alert_Message_GeneralError);
                // Toast
                ToastHandler.getToastInstance(mActivity, alertMsgNoNetWork, duration).show();
            }
            doShiftTask();
        };


        TaxiDriverRequest.PinRequest taxiDriverRequest_PinRequest = new TaxiDriverRequest.PinRequest();
        taxiDriverRequest_PinRequest.username = DependencyRegistry.getInstance().user().getUsername();
        taxiDriverRequest_PinRequest.password = DependencyRegistry.getInstance().user().getPassword();
        taxiDriverRequest_PinRequest.action = "reject";
        taxiDriverRequest_PinRequest.shiftid = chosenShift;
        taxiDriverRequest_PinRequest.message = rejectReasonSA;

        newServerCall.originalRequestData = taxiDriverRequest_PinRequest;
        newServerCall.requestData = taxiDriverRequest_PinRequest;

        // do the request
        doRequestHiddenServerCall(newServerCall);
    }
    //#############################################################################
    //#############################################################################










    //#############################################################################
    //doIssueAlljobs
    //#############################################################################
    /**
     * void doIssueAlljobs
     * issue a call to fetch all jobs
     */
    @Override
    public void doIssueAlljobs(Activity callingActivity)
    {
        // Type 43 has no busy resource id set here and no path suffix. The reply is checked
        // against the stored jobs.
        ServerCall newServerCall = new ServerCall();
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 43;

        // responseHandler points to non static method doHandleResponse_Alljobs
        newServerCall.responseHandler = this::doHandleResponse_Alljobs;

        TaxiDriverRequest.AlljobsRequest taxiDriverRequest_AlljobsRequest = new TaxiDriverRequest.AlljobsRequest();
        taxiDriverRequest_AlljobsRequest.username = DependencyRegistry.getInstance().user().getUsername();
        taxiDriverRequest_AlljobsRequest.password = DependencyRegistry.getInstance().user().getPassword();
        taxiDriverRequest_AlljobsRequest.bundleid = getVars().getTechBundleId();
        taxiDriverRequest_AlljobsRequest.version = getVars().getTechBundleVersion();
        taxiDriverRequest_AlljobsRequest.cpuspeed = getVars().getTechCpuSpeed();
        taxiDriverRequest_AlljobsRequest.androidos = getVars().getTechAndroidOS() + "";

        newServerCall.originalRequestData = taxiDriverRequest_AlljobsRequest;
        newServerCall.requestData = taxiDriverRequest_AlljobsRequest;


        // do the request
        doRequestHiddenServerCall(newServerCall);
    }
    //#############################################################################
    //#############################################################################







    //#############################################################################
    //doHandleResponse_Alljobs
    //#############################################################################
    void doHandleResponse_Alljobs(ServerCall serverCall)
    {
        //----------------------------------------------------------
        //let the helper parse the xml string and fill the responseData
        //----------------------------------------------------------
        serverCall.responseData.parseXML(serverCall.resultstring);


        //--------------------------------------------------------------
        //now do the other handler work
        //--------------------------------------------------------------
        final boolean ok = isSuccessful(serverCall);
        // On success the reply's job info array is compared with the stored jobs through
        // checkStoredJobsWithArray, when the registry and jobs are present.
        if(ok)
        {
            if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null)
            {
                DependencyRegistry.getInstance().jobs().checkStoredJobsWithArray(serverCall.responseData.arrJobInfo);
            }
        }
    }
    //#############################################################################
    //#############################################################################
















    //#############################################################################
    //doIssueEgk
    //#############################################################################
    /**
     * void doIssueEgk
     * the card data is put raw into the userdata element of the request xml
     */
    @Override
    public void doIssueEgk(Activity callingActivity, String inputString)
    {
        // No requesttype is assigned here, so no path suffix or checksum rule applies. The reply
        // leads to an EGK success or error broadcast.
        ServerCall newServerCall = new ServerCall();
        newServerCall.responseData = new TaxiDriverResponse();

        // responseHandler points to non static method doHandleResponse_Egk
        newServerCall.responseHandler = this::doHandleResponse_Egk;

        TaxiDriverRequest.EGKRequest taxiDriverRequest_EGKRequest = new TaxiDriverRequest.EGKRequest();
        taxiDriverRequest_EGKRequest.username = DependencyRegistry.getInstance().user().getUsername();
        taxiDriverRequest_EGKRequest.password = DependencyRegistry.getInstance().user().getPassword();
        taxiDriverRequest_EGKRequest.userdata = "";
        taxiDriverRequest_EGKRequest.bundleid = getVars().getTechBundleId();
        taxiDriverRequest_EGKRequest.version = getVars().getTechBundleVersion();
        taxiDriverRequest_EGKRequest.cpuspeed = getVars().getTechCpuSpeed();
        taxiDriverRequest_EGKRequest.androidos = getVars().getTechAndroidOS() + "";

        // inputString is inserted as raw text: "abc" gives <userdata>abc</userdata>. Markup inside
        // it becomes child elements after parsing, and text that is not well-formed makes
        // SAXBuilder throw.
        String xmlBlock = ("<userdata>" + inputString) + "</userdata>";

        try
        {
            String oursXML = taxiDriverRequest_EGKRequest.toXML();

            if (oursXML != null)
            {
                // The replacement takes effect only when the serialized request contains exactly
                // "<userdata></userdata>". On a parse failure the trace is printed, xmlstring
                // stays unset, and the default body with an empty userdata is sent.
                String oursXMLForJob =  oursXML.replace("<userdata></userdata>", xmlBlock);
                Document documenttTree = new SAXBuilder().build(new StringReader(oursXMLForJob));
                XMLOutputter xmlOutput = new XMLOutputter();
                xmlOutput.setFormat(Format.getPrettyFormat());
                newServerCall.xmlstring = xmlOutput.outputString(documenttTree);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        newServerCall.originalRequestData = taxiDriverRequest_EGKRequest;
        newServerCall.requestData = taxiDriverRequest_EGKRequest;




        // do the request
        doRequestHiddenServerCall(newServerCall);
    }
    //#############################################################################
    //#############################################################################















    //##################################################################
    //doHandleResponse_Egk
    //##################################################################
    void doHandleResponse_Egk(ServerCall serverCall)
    {
        //----------------------------------------------------------
        //let the helper parse the xml string and fill the responseData
        //----------------------------------------------------------
        serverCall.responseData.parseXML(serverCall.resultstring);


        //--------------------------------------------------------------
        //now do the other handler work
        //--------------------------------------------------------------
        final boolean ok = isSuccessful(serverCall);

        // Both outcomes are broadcast through mActivity without setPackage.
        if (!ok)
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.RESPONSE_EGK_ERROR"));
        }
        else
        {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.RESPONSE_EGK_SUCCESS"));
        }
    }
    //##################################################################
    //##################################################################
















    //#############################################################################
    //doIssueJobUpdate
    //#############################################################################
    /**
     * void doIssueJobUpdate
     */
    @Override
    public void doIssueJobUpdate(Activity callingActivity, TaxiDriverResponse.Job chosenJob, int minutes)
    {
        // A null job does nothing. Otherwise a type-17 accept with the given minutes goes out with
        // a busy dialog.
        if (chosenJob != null)
        {
            ServerCall newServerCall = new ServerCall();
            newServerCall.busyDialogMessageResId = -1;
            newServerCall.responseData = new TaxiDriverResponse();
            newServerCall.responseData.requesttype = 17;
            newServerCall.responseHandler = this::doHandleResponse_JobUpdate;

            TaxiDriverRequest.Jobs taxiDriverRequest_Jobs = new TaxiDriverRequest.Jobs();
            taxiDriverRequest_Jobs.username = DependencyRegistry.getInstance().user().getUsername();
            taxiDriverRequest_Jobs.password = DependencyRegistry.getInstance().user().getPassword();
            taxiDriverRequest_Jobs.action = "accept";
            taxiDriverRequest_Jobs.userdata = "";
            taxiDriverRequest_Jobs.minutes = minutes + "";
            taxiDriverRequest_Jobs.bundleid = getVars().getTechBundleId();
            taxiDriverRequest_Jobs.version = getVars().getTechBundleVersion();
            taxiDriverRequest_Jobs.cpuspeed = getVars().getTechCpuSpeed();
            taxiDriverRequest_Jobs.androidos = getVars().getTechAndroidOS() + "";

            newServerCall.job = chosenJob;

            newServerCall.originalRequestData = taxiDriverRequest_Jobs;
            newServerCall.requestData = taxiDriverRequest_Jobs;

            doRequestServerCall(newServerCall);
        }
    }
    //#############################################################################
    //#############################################################################








    //##################################################################
    //doHandleResponse_JobUpdate
    //##################################################################
    void doHandleResponse_JobUpdate(ServerCall serverCall)
    {
        //--------------------------------------------------------------
        //let the helper parse the xml string and fill the responseData
        //--------------------------------------------------------------
        serverCall.responseData.parseXML(serverCall.resultstring);


        //--------------------------------------------------------------
        //now do the other handler work
        //--------------------------------------------------------------
        final boolean ok = isSuccessful(serverCall);

        // On failure only the busy dialog is closed here and isSuccessful shows the alert. On
        // success a reply without acceptedJob changes nothing.
        if(!ok)
        {
            deleteBusyDialog();
        }
        else
        {
            //::::::::::::::::::::::::::::
            TaxiDriverResponse.Job acceptedJob = serverCall.responseData.acceptedJob;
            //::::::::::::::::::::::::::::

            if (acceptedJob != null)
            {
                String oldStopListJson = null;
                String newStopListJson = null;
                //------------------------------------------------------------------------------------
                //handle the stoplist if necessary, this can contain stops from an earlier jobupdate
                //------------------------------------------------------------------------------------
                if (serverCall.responseData.acceptedJobAdditionalStops != null)
                {
                    // A reply stop list replaces the stored one for this token. The old list is
                    // turned into JSON before it is removed, so the activity can get both
                    // versions.
                    newStopListJson = gson.toJson(serverCall.responseData.acceptedJobAdditionalStops);
                    //---------------------------------------------------------------------------
                    //first check if such a destinationlist already exists
                    //---------------------------------------------------------------------------
                    ArrayList<TaxiDriverResponse.StopData> oldDSL = DependencyRegistry.getInstance().jobs().findStopList(acceptedJob.token);

                    // the oldDSL may be null here
                    if (oldDSL != null)
                    {
                        oldStopListJson = gson.toJson(oldDSL);
                        // copied them to activity, now we must delete that list from our model
                        DependencyRegistry.getInstance().jobs().removeOldStopsWithToken(acceptedJob.token);
                    }
                    // add the new one
                    DependencyRegistry.getInstance().jobs().getAdditionalStopData().addAll(serverCall.responseData.acceptedJobAdditionalStops);
                }
                else
                {
                    // no stop list was responded, so remove any old stop list we have
                    if (DependencyRegistry.getInstance().jobs().findStopList(acceptedJob.token) != null)
                    {
                        // A reply without stops removes any stored stop list for the token, so
                        // stale stops do not survive the update.
                        DependencyRegistry.getInstance().jobs().removeOldStopsWithToken(acceptedJob.token);
                    }
                }

                //--------------------------------------------------------------------------------------------------------
                //handle the destination which is coming in targetcity, targetstreet, etc. if necessary
                //--------------------------------------------------------------------------------------------------------
                if (serverCall.responseData.acceptedJobDestination!= null)
                {
                    // The address is applied only when token, city and street are all non-empty; a
                    // partial address is ignored.
                    TaxiDriverResponse.JobDestination jd = serverCall.responseData.acceptedJobDestination;
                    if (jd != null && jd.token != null && !jd.token.isEmpty()
                            && jd.destCity != null && !jd.destCity.isEmpty() && jd.destStreet != null && !jd.destStreet.isEmpty())
                    {
                        DependencyRegistry.getInstance().jobs().updateJobDestination(serverCall.responseData.acceptedJobDestination);
                    }
                }

                //--------------------------------------------------------------------------------------------------------
                //handle the destination which is coming in targetlat, targetlong if necessary
                //--------------------------------------------------------------------------------------------------------
                if (serverCall.responseData.acceptedJobDestinationCoordinates != null)
                {
                    // Coordinates are applied only when token, longitude and latitude are all
                    // non-empty strings.
                    TaxiDriverResponse.JobDestinationCoordinates jd = serverCall.responseData.acceptedJobDestinationCoordinates;
                    if (jd != null && jd.token != null && !jd.token.isEmpty()
                            && jd.destLongitude != null && !jd.destLongitude.isEmpty()
                            && jd.destLatitude != null && !jd.destLatitude.isEmpty())
                    {
                        DependencyRegistry.getInstance().jobs().updateJobDestinationCoordinates(serverCall.responseData.acceptedJobDestinationCoordinates);
                    }
                }

                //-----------------------------------------------------------------------------------
                //exchange the additional data of the corresponding job
                //-----------------------------------------------------------------------------------
                DependencyRegistry.getInstance().jobs().exchangeJobData(acceptedJob.token
                        ,serverCall.responseData.acceptedJobAdditionalData
                        ,serverCall.responseData.acceptedJobAdditionalData2);

                // persistant saving
                DependencyRegistry.getInstance().jobs().saveAllStoredJobs(mActivity,"Jobs handleAcceptOk");

                // Job data is exchanged and all jobs are saved before this JSON is made, so the
                // broadcast reflects the persisted state.
                final String acceptedJobJson = gson.toJson(acceptedJob);

                //------------------------------------
                // craft an equivalence of the responseData to give to the activity
                // the activtiy will get the response data only as explicit parts via intent parameters
                //--------------------------------------------------------------
                Intent activityIntent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBUPDATE");
                activityIntent.putExtra("jobjson", acceptedJobJson);
                // Both stop lists are sent only when an old one existed; a first stop list arrives
                // without these extras.
                if (oldStopListJson != null && newStopListJson != null)
                {
                    activityIntent.putExtra("oldstoplist", oldStopListJson);
                    activityIntent.putExtra("newstoplist", newStopListJson);
                }
                mActivity.sendBroadcast(activityIntent);
            }
        }
    }
    //##################################################################
    //##################################################################













    //#######################################################################################
    //doIssueActivateFromServer
    //#######################################################################################
    /**
     * void doIssueActivateFromServer
     * @param deviceID
     */
    @Override
    public void doIssueActivateFromServer(String username, String password, String deviceID, String registrationID)
    {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = R.string.BusyMsg_Login;
        newServerCall.responseData = new TaxiDriverResponse();
        // Type 29 activation with a busy dialog that the handler lambda closes. Credentials,
        // device id and push registration id come from the parameters, not from Vars.
        newServerCall.responseData.requesttype = 29;
        newServerCall.responseHandler = (serverCall) -> {
            doHandleResponse_ActivateFromServer(serverCall);
            deleteBusyDialog();
        };

        TaxiDriverRequest.Newdriver taxiDriverRequest_Newdriver = new TaxiDriverRequest.Newdriver();
        taxiDriverRequest_Newdriver.deviceid = deviceID;
        taxiDriverRequest_Newdriver.username = username;
        taxiDriverRequest_Newdriver.password = password;
        taxiDriverRequest_Newdriver.update = "0";
        taxiDriverRequest_Newdriver.reactivate = "1";
        taxiDriverRequest_Newdriver.fcmtoken = registrationID;
        if (config.isMaptalkVisible())
        {
            taxiDriverRequest_Newdriver.maptalkvisible = "1";
        }
        else
        {
            taxiDriverRequest_Newdriver.maptalkvisible = "0";
        }
        taxiDriverRequest_Newdriver.bundleid = getVars().getTechBundleId();
        taxiDriverRequest_Newdriver.version = getVars().getTechBundleVersion();
        taxiDriverRequest_Newdriver.cpuspeed = getVars().getTechCpuSpeed();
        taxiDriverRequest_Newdriver.androidos = getVars().getTechAndroidOS() + "";

        newServerCall.originalRequestData = taxiDriverRequest_Newdriver;
        newServerCall.requestData = taxiDriverRequest_Newdriver;


        // do the request
        doRequestServerCall(newServerCall);
    }
    //#######################################################################################
    //#######################################################################################








    //##################################################################
    //doHandleResponse_ActivateFromServer
    //##################################################################
    private void doHandleResponse_ActivateFromServer(ServerCall serverCall)
    {
        //--------------------------------------------------------------
        //let the helper parse the xml string and fill the responseData
        //--------------------------------------------------------------
        serverCall.responseData.parseXML(serverCall.resultstring);


        //--------------------------------------------------------------
        //now do the other handler work
        //--------------------------------------------------------------
        final boolean ok = isSuccessful(serverCall);

        // On success the raw reply is broadcast as RESPONSE_ACTIVATEFROMSERVER without setPackage.
        // A failure relies on the isSuccessful alert.
        if (ok)
        {
            Intent activityIntent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_ACTIVATEFROMSERVER");
            activityIntent.putExtra("result", serverCall.resultstring);
            mActivity.sendBroadcast(activityIntent);
        }
    }
    //##################################################################
    //##################################################################








    //#######################################################################################################
    //     doIssueMottoAndFoto
    //#######################################################################################################
    @Override
    public void doIssueMottoAndFoto(String foto, String deviceid)
    {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = R.string.BusyMsg_TaxiEvaluate;
        newServerCall.responseData = new TaxiDriverResponse();
        // Type 0 with update "2". The motto comes from the stored user data and the photo from the
        // parameter; the Settings handler reports the result.
        newServerCall.responseData.requesttype = 0;
        newServerCall.responseHandler = (serverCall) -> {
            doHandleResponse_Settings(serverCall);
            deleteBusyDialog();
        };

        UserStore.UserData ourData = DependencyRegistry.getInstance().user().getUserStore().userData;
        newServerCall.originalRequestData = ourData;


        TaxiDriverRequest.NewFotoAndMotto request = new TaxiDriverRequest.NewFotoAndMotto();
        request.deviceid = deviceid;
        request.motto = ourData.motto;
        request.update = "2";
        request.reactivate = "0";
        request.username = DependencyRegistry.getInstance().user().getUsername();
        request.password = DependencyRegistry.getInstance().user().getPassword();
        request.imagedata = foto;
        request.bundleid = getVars().getTechBundleId();
        request.version = getVars().getTechBundleVersion();
        request.cpuspeed = getVars().getTechCpuSpeed();
        request.androidos = getVars().getTechAndroidOS() + "";


        newServerCall.requestData = request;

        // do the request
        doRequestServerCall(newServerCall);
    }
    //#######################################################################################################
    //#######################################################################################################
    /**************************************************************************************************************
     **************************************************************************************************************
     **************************************************************************************************************
     *************************************   standby api *********************************************************
     **************************************************************************************************************
     **************************************************************************************************************
     **************************************************************************************************************/




    //################################################################################################
    // method doIssueStandby
    //################################################################################################
    @Override
    public void doIssueStandby(boolean finished)
    {
        // Finishing sets StopPollingImmediately for 15 seconds. The delayed reset runs on the
        // handler's thread whether or not the request below is sent.
        if (finished)
        {
            // force omitting stopPolling and / or polling for a while
            // TODO handler should get canceled when main gets destroyed
            getVars().setStopPollingImmediately(true);
            int delayMillis = 15000;
            handler.postDelayed(() -> {
                getVars().setStopPollingImmediately(false);
            }, delayMillis);
        }


        // The request is sent only when neither stored coordinate equals 500. Otherwise a
        // non-cancelable Standby_NoGPS dialog is shown and nothing goes to the server.
        if ((Vars.currentlocation.latitude != 500) && (Vars.currentlocation.longitude != 500) )
        {
            ServerCall newServerCall = new ServerCall();
            newServerCall.busyDialogMessageResId = -1;
            newServerCall.responseData = new TaxiDriverResponse();
            newServerCall.responseData.requesttype = 4;

            TaxiDriverRequest.Standby taxiDriverRequest_Standby = new TaxiDriverRequest.Standby();
            taxiDriverRequest_Standby.username = DependencyRegistry.getInstance().user().getUsername();
            taxiDriverRequest_Standby.password = DependencyRegistry.getInstance().user().getPassword();
            taxiDriverRequest_Standby.latitude = Vars.currentlocation.latitude + "";
            taxiDriverRequest_Standby.longitude = Vars.currentlocation.longitude + "";
            taxiDriverRequest_Standby.accuracy = Vars.currentlocation.accuracy + "";
            taxiDriverRequest_Standby.bundleid = getVars().getTechBundleId();
            taxiDriverRequest_Standby.version = getVars().getTechBundleVersion();
            taxiDriverRequest_Standby.cpuspeed = getVars().getTechCpuSpeed();
            taxiDriverRequest_Standby.androidos = getVars().getTechAndroidOS() + "";

            if (finished)
            {
                taxiDriverRequest_Standby.finished = "1";
            }

            newServerCall.requestData = taxiDriverRequest_Standby;

            // STANDBYSTART is broadcast before queuing, so the UI reacts without waiting for the
            // reply. Type 4 has no handler.
            Intent activityIntent = new Intent("com.elledor.mytaxidriver.intent.action.STANDBYSTART");
            mActivity.sendBroadcast(activityIntent);

            // do the request
            doRequestHiddenServerCall(newServerCall);
        }
        else
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();
                    } catch (Exception e)
                    {
                        // Safety guard in case dialog view is already destroyed
                        Timber.d("main dismiss Exception");
                    }
                }
            };
            try
            {
                // Building the dialog from getContext() can fail, for example without a window;
                // the exception is printed and no dialog appears.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.Standby_NoGPS)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Button_OK,dialogClickListener)
                        .show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    //################################################################################################





    /**************************************************************************************************************
     **************************************************************************************************************/

    //#############################################################################
    //storeColoredCircleData
    //#############################################################################
    /**
     * method storeColoredCircleData
     * store coloredcircle in a safe way
     */
    @Override
    public synchronized void storeColoredCircleData(TaxiDriverResponse.JobData2 jd2)
    {
        // Stores free6 under the token only when token and free6 are both non-null and the
        // registry is populated. synchronized lets callers on other threads use it without
        // interleaving.
        if (jd2 != null && jd2.token != null && jd2.free6 != null)
        {
            if (DependencyRegistry.getInstance().notNull())
            {
                getVars().putColoredCircleForToken(jd2.token,jd2.free6);
            }
        }
    }
    //#############################################################################
    //#############################################################################
    /**************************************************************************************************************
     **************************************************************************************************************/




    //##################################################################################
    //##################################################################################
    //##################################################################################
    //##################################################################################
    //##################################################################################
    //handleLatePush
    //##################################################################################
    //##################################################################################
    // Routes a late push to the activity as a voice, job or message broadcast,
    // skipping push ids that were already handled.
    public void handleLatePush(String pid, String jsonstring)
    {
        // Runs only with a registry, a system service and an activity, and unlocks the screen
        // first.
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().system()!= null
                && mActivity != null)
        {
            DependencyRegistry.getInstance().system().unlockScreen(mActivity);

            // reject duplicate arrivals
            String isThere = MainActivity.mapLatePushIds.get(pid);

            // check if value is 1 means present means already analyzed
            if (isThere != null && isThere.equals("1"))
            {
                // A pid already marked "1" is skipped. An empty pid is never marked, so pushes
                // without an id are handled every time. The id is marked before parsing, so a push
                // with broken JSON is not retried.
                return;
            }

            if (pid != null && !pid.equals(""))
            {
                // set the value of ident in the map to 1 = already analyzed
                MainActivity.mapLatePushIds.put(pid,"1");
            }

            try
            {
                JSONObject jobj = new JSONObject(jsonstring);
                String payload = ParseTools.getJSONString(jobj, "payload");

                final String cmd = "raw";
                JSONObject rawobj = null;
                try
                {
                    rawobj = jobj.getJSONObject(cmd);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                final String cmd2 = "job";
                JSONObject jobobj = null;
                try
                {
                    jobobj = jobj.getJSONObject(cmd2);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // A "raw" object wins over a "job" object. When neither is present the push
                // becomes C2DMMESSAGE with payload, which may be null. An invalid JSON string
                // skips all three broadcasts.
                if (rawobj != null)
                {
                    //##################################################################
                    //##################################################################
                    Intent activityIntent = new Intent("com.elledor.taxibutton.intent.action.PUSHVOICE");
                    activityIntent.putExtra("raw", rawobj.toString());
                    if (payload != null)
                    {
                        activityIntent.putExtra("payload", payload);
                    }
                    mActivity.sendBroadcast(activityIntent);
                    //##################################################################
                    //##################################################################
                }
                else if (jobobj != null)
                {
                    //##################################################################
                    //##################################################################
                    Intent activityIntent = new Intent("com.elledor.taxibutton.intent.action.C2DMJOB");
                    activityIntent.putExtra("job", jobobj.toString());
                    if (payload != null)
                    {
                        activityIntent.putExtra("payload", payload);
                    }
                    mActivity.sendBroadcast(activityIntent);
                    //##################################################################
                    //##################################################################
                }
                else
                {
                    //##################################################################
                    //##################################################################
                    Intent activityIntent = new Intent("com.elledor.taxibutton.intent.action.C2DMMESSAGE");
                    activityIntent.putExtra("payload", payload);
                    mActivity.sendBroadcast(activityIntent);
                    //##################################################################
                    //##################################################################
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    //##################################################################################
    //##################################################################################
    //##################################################################################
    //##################################################################################
    //##################################################################################


    @Override
    public void checkForcedBreak() {
        // Edge-triggered. Switching to a forced break sends CABSTATUS "break" and a UI update
        // once. Leaving the break clears the forced time, sends NEWFORCEDTIME and then CABSTATUS
        // "idle". Two calls in the same state send nothing.
        if (getVars().isFlagForcedBreak()) {
            if (!bFlagForceBreak_Old) {
                bFlagForceBreak_Old = getVars().isFlagForcedBreak();
                Intent intentBreak =
                        new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                intentBreak.setPackage(mActivity.getPackageName());
                intentBreak.putExtra("cabstatus", "break");
                mActivity.getApplicationContext().sendBroadcast(intentBreak);

                Intent intentBreak2 =
                        new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                mActivity.getApplicationContext().sendBroadcast(intentBreak2);
            }
        } else {
            if (bFlagForceBreak_Old) {
                bFlagForceBreak_Old = getVars().isFlagForcedBreak();
                getVars().setFlagForcedTime("");
                Intent intent =
                        new Intent("com.elledor.taxibutton.intent.action.NEWFORCEDTIME");
                mActivity.sendBroadcast(intent);

                Intent intentBreak =
                        new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                intentBreak.setPackage(mActivity.getPackageName());
                intentBreak.putExtra("cabstatus", "idle");
                mActivity.getApplicationContext().sendBroadcast(intentBreak);

                Intent intentBreak2 =
                        new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                mActivity.getApplicationContext().sendBroadcast(intentBreak2);
            }
        }
    }

    @Override
    public void doHandleResponse_Position(String resultString, boolean _2ndCycle) {

        // A null body returns at once. The Adler-32 checksum of the body's UTF-8 bytes is stored
        // in Vars, and the next type 3 or 34 request sends it as its checksum query parameter.
        if (resultString == null) return;

        // Adler
        try {
            final Charset utf8Charset = StandardCharsets.UTF_8;
            final byte[] nb = resultString.getBytes(utf8Charset);
            adler.reset();
            adler.update(nb);
            getVars().setAdlerValue(adler.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerCall servercall = new ServerCall();
        servercall.responseData = new TaxiDriverResponse();
        servercall.resultstring = resultString;
        // The first cycle counts as type 3 and the second as type 34. isPeriodicServerCall treats
        // only type 3 as periodic.
        if (!_2ndCycle)
            servercall.responseData.requesttype = 3;
        else
            servercall.responseData.requesttype = 34;
        servercall.responseData.parseXML(resultString);

        // NEWFORCEDTIME goes out whenever a forced time is set, before checkForcedBreak compares
        // the break flag.
        if (getVars().getFlagForcedTime() != null && getVars().getFlagForcedTime().length() > 0) {
            Intent intent =
                    new Intent("com.elledor.taxibutton.intent.action.NEWFORCEDTIME");
            if (mActivity != null) mActivity.sendBroadcast(intent);
        }
        checkForcedBreak();

        if (servercall.responseData != null) {
            if (servercall.responseData.m_Pushes != null
                    && servercall.responseData.m_Pushes.size() > 0) {
                // Each late push gets its own random delay of 300 to 700 ms on the handler's
                // thread, so several pushes from one response may be handled in any order.
                for (int i = 0; i < servercall.responseData.m_Pushes.size(); i++) {
                    TaxiDriverResponse.LatePush p = servercall.responseData.m_Pushes.get(i);
                    final String jsonstring = p.jsonstring;
                    final String pid = p.pid;
                    // late pushes are handled after a random delay between min and max ms
                    int delay = r.nextInt(max - min + 1) + min;
                    handler.postDelayed(
                            () -> {
                                handleLatePush(pid, jsonstring);
                            },
                            delay);
                }
            }

            if (servercall.responseData.acceptedJobAdditionalData2 != null) {
                storeColoredCircleData(servercall.responseData.acceptedJobAdditionalData2);
            }
        }

        // Sector info is applied before the success check when extended mode is "1", so even an
        // error response feeds it.
        if (getVars().getExtended() != null && getVars().getExtended().equals("1")) {
            getDriver().useSectorInfoFromServerResponse(servercall.responseData);
        }
        if (!isSuccessful(servercall)) {
            return;
        }

        // Ads are only added to the presenter's cache, never removed here; RANK is broadcast after
        // every successful response.
        if (servercall.responseData.m_LocalAds != null) {
            for (int i = 0; i < servercall.responseData.m_LocalAds.size(); i++) {
                TaxiDriverResponse.Ad ad = servercall.responseData.m_LocalAds.get(i);
                if (ad != null) MainPresenter.adCache.add(ad);
            }
        }
        Intent intent =
                new Intent("com.elledor.mytaxidriver.intent.action.RANK");
        mActivity.sendBroadcast(intent);

        // Only the second cycle updates offers, forced jobs with their stops and data, user
        // positions and client messages. Forced jobs are saved right after handleForcedJobs.
        if (_2ndCycle) {
            if (servercall.responseData.m_JobOffers != null) {
                DependencyRegistry.getInstance().jobs().setM_JobOffers(servercall.responseData.m_JobOffers);
            }
            if ((servercall.responseData.arrForcedJobs != null)
                    && (servercall.responseData.arrForcedJobs.size() > 0)) {
                if (servercall.responseData.acceptedJobAdditionalStops != null)
                    DependencyRegistry.getInstance().jobs().getAdditionalStopData().addAll(
                            servercall.responseData.acceptedJobAdditionalStops);
                DependencyRegistry.getInstance().jobs().setArrForcedJobs(servercall.responseData.arrForcedJobs);
                DependencyRegistry.getInstance().jobs().setArrForcedJobDestinations(servercall.responseData.arrForcedJobDestinations);
                DependencyRegistry.getInstance().jobs().setArrForcedJobAdditionalDatas(
                        servercall.responseData.arrForcedJobAdditionalDatas);
                DependencyRegistry.getInstance().jobs().setArrForcedJobAdditional2Datas(
                        servercall.responseData.arrForcedJobAdditional2Datas);
                DependencyRegistry.getInstance().jobs().handleForcedJobs(servercall.responseData.arrForcedJobHelpers);
                DependencyRegistry.getInstance().jobs().saveAllStoredJobs(mActivity, "Jobs handleAcceptOk forced block");
            }
            DependencyRegistry.getInstance().jobs().ParseUserPosition(servercall.responseData.userPositions);
            useClientMessageInfoFromServerResponse(servercall);
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.USEMESSAGE_BROADCAST").putExtra("resultstring", resultString));
            Intent intentBroadcast =
                    new Intent("com.elledor.mytaxidriver.intent.action.BROADCAST");
            mActivity.sendBroadcast(intentBroadcast);
        }
    }

    public void useClientMessageInfoFromServerResponse(ServerCall servercall) {
        // Needs the call, its body and its parsed data, plus a registry and a context. The raw
        // body goes out within this app as USECLIENTMESSAGE_BROADCAST.
        if ((servercall == null) || (servercall.resultstring == null)
                || (servercall.responseData == null)) {
            return;
        }

        if ( !DependencyRegistry.getInstance().notNull() || (getContext() == null)) return;

        Intent i = new Intent("com.elledor.taxibutton.intent.action.USECLIENTMESSAGE_BROADCAST");
        i.setPackage(getContext().getPackageName());
        i.putExtra("resultstring", servercall.resultstring);
        getContext().sendBroadcast(i);
    }

    @Override
    public void doIssueConfigRequest() {
        // Type 2, so the request goes to getConfigUrl() without a path. The local variable named
        // config shadows the configurator field in this method.
        ServerCall servercall = new ServerCall();
        servercall.busyDialogMessageResId = -1;
        servercall.responseData = new TaxiDriverResponse();
        servercall.responseData.requesttype = 2;
        servercall.responseHandler = this::doHandleResponse_Config;
        TaxiDriverRequest.Config config = new TaxiDriverRequest.Config();
        config.username = DependencyRegistry.getInstance().user().getUsername();
        config.password = DependencyRegistry.getInstance().user().getPassword();
        config.devicetype = "2";
        config.bundleid = getVars().getTechBundleId();
        config.version = getVars().getTechBundleVersion();
        config.cpuspeed = getVars().getTechCpuSpeed();
        config.androidos = "" + getVars().getTechAndroidOS();
        config.deviceid = getVars().getDeviceID();
        config.devicename = getVars().getTechDeviceName();
        config.fcmtoken = getVars().getRegistrationId();
        servercall.requestData = config;
        doRequestHiddenServerCall(servercall);
    }


    void doHandleResponse_Config(ServerCall pServerCall) {
        pServerCall.responseData.parseXML(pServerCall.resultstring);
        // A failure shows the config error message when alerts exist and stops. On success
        // jsonconfigstring goes to the configurator together with the asynchronously fetched
        // permissions, and handleConfigData follows inside that callback.
        if (!isSuccessful(pServerCall)) {
            if (DependencyRegistry.getInstance().notNull()) if (getAlerts() != null) getAlerts().showConfigErrorMessage(mActivity);
            return;
        }

        String pWhiteLabelId = pServerCall.responseData.jsonconfigstring;

        permissionsRepository.getAsyncPermissions(
                jsonObject -> {
                    config.parseWhiteLabelJSON(jsonObject, pWhiteLabelId);
                    handleConfigData();
                });
    }


    private void handleConfigData() {
        // The local MainActivity shadows the field, so the activity must be a MainActivity.
        // CONFIGLOADED and the hale service start happen before any branch.
        MainActivity mActivity = (MainActivity) this.mActivity;

        Intent intentBroadcast =
                new Intent("com.elledor.taxibutton.intent.action.CONFIGLOADED");
        mActivity.sendBroadcast(intentBroadcast);

        HaleBroadcastService.startServiceFlow();

        // uberprfen ob config.status ok ist
        // Wenn nicht, dann dialog status und "ok"-Button anzeigen

        if ((config.getStatus() != null) && config.getStatus().equals("active")) {
            // Status "active" handles everything on the UI thread and returns. A message with a
            // url asks whether to open it, and "No" continues to the start screen. A message alone
            // shows OK and then continues. No message calls onSuccessFullConfigRequest and goes
            // straight on.
            mActivity.runOnUiThread(
                    () -> {
                        if ((config.getMessage() != null) && (config.getMessage().length() > 0)) {
                            if ((config.getUrl() != null) && (config.getUrl().length() > 0)) {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(this.mActivity);
                                builder.setTitle(R.string.Alert_Title_Info);
                                builder.setMessage(config.getMessage());
                                builder.setPositiveButton(
                                        R.string.Button_Yes,
                                        (di, i) -> {
                                            try {
                                                di.dismiss();
                                            } catch (Exception e) {
                                                Timber.d("main dismiss Exception");
                                            }
                                            if (this.mActivity != null) {
                                                this.mActivity.startActivity(
                                                        new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse(config.getUrl())));
                                            }
                                        });
                                builder.setNegativeButton(
                                        R.string.Button_No,
                                        (di, i) -> {
                                            try {
                                                di.dismiss();
                                            } catch (Exception e) {
                                                Timber.d("main dismiss Exception");
                                            }
                                            gotoStartActivity();
                                        });
                                builder.show();
                            } else {
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(this.mActivity);
                                builder.setTitle(R.string.Alert_Title_Info);
                                builder.setMessage(config.getMessage());
                                builder.setPositiveButton(
                                        R.string.Button_OK,
                                        (di, i) -> {
                                            try {
                                                di.dismiss();
                                            } catch (Exception e) {
                                                Timber.d("main dismiss Exception");
                                            }
                                            gotoStartActivity();
                                        });
                                builder.show();
                            }
                        } else {
                            mActivity.onSuccessFullConfigRequest();
                            gotoStartActivity();
                        }
                    });
            return;
        }

        // A delete-credentials flag of "1" clears the stored nickname and password, the saved
        // credentials and the MainActivity preferences. It then shows a dialog whose OK sends
        // RESTART_APP and returns without finishing.
        if ((config.getDeleteCredentialsFlag() != null)
                && config.getDeleteCredentialsFlag().equals("1")) {
            if (DependencyRegistry.getInstance().user().getUserStore().userData != null) {
                DependencyRegistry.getInstance().user().getUserStore().userData.password = null;
                DependencyRegistry.getInstance().user().getUserStore().userData.nickname = null;
            }
            if ((DependencyRegistry.getInstance().user().getUsername() != null) && (DependencyRegistry.getInstance().user().getPassword() != null)) {
                DependencyRegistry.getInstance().user().saveUsernameAndPassword(null, null);
                if (mActivity != null) {
                    SharedPreferences sharedpreferences =
                            mActivity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.commit();
                }
            }
            DependencyRegistry.getInstance().user().doStoreUserData();
            mActivity.runOnUiThread(
                    () -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
                        builder.setTitle(R.string.Alert_Title_Info);
                        builder.setMessage(R.string.Alert_Message_GeneralError);
                        if ((config.getMessage() != null) && (config.getMessage().length() > 0)) {
                            builder.setMessage(config.getMessage());
                        }
                        builder.setPositiveButton(
                                R.string.Button_OK,
                                (di, i) -> {
                                    if (this.mActivity != null) {
                                        this.mActivity.sendBroadcast(
                                                new Intent(
                                                        "com.elledor.taxibutton.intent.action.RESTART_APP"));
                                    }
                                    try {
                                        di.dismiss();
                                    } catch (Exception e) {
                                        Timber.d("main dismiss Exception");
                                    }
                                });
                        builder.show();
                    });
            return;
        }
        // Without autostart a failure dialog is posted, and handleFailedDialog runs on OK.
        // finish() below runs right after posting, so this path always ends the activity whether
        // or not autostart is on.
        if (!getVars().isAutostart()) {
            mActivity.runOnUiThread(
                    () -> {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
                            builder.setTitle(R.string.Alert_Title_Info);
                            builder.setMessage(R.string.Alert_Message_GeneralError);
                            if ((config.getMessage() != null)
                                    && (config.getMessage().length() > 0)) {
                                builder.setMessage(config.getMessage());
                            }
                            builder.setPositiveButton(
                                    R.string.Button_OK,
                                    (di, i) -> {
                                        handleFailedDialog();
                                        try {
                                            di.dismiss();
                                        } catch (Exception e) {
                                            Timber.d("main dismiss Exception");
                                        }
                                    });
                            builder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
        mActivity.finish();
    }

    @Override
    public void doIssueFriendsRequest() {
        ServerCall servercall = new ServerCall();
        servercall.busyDialogMessageResId = -1;
        servercall.responseData = new TaxiDriverResponse();
        // Type 49 with device data. On success the handler passes jsonconfigstring to
        // MainActivity.parseFriendsJSON and broadcasts FRIENDSRELOADED.
        servercall.responseData.requesttype = 49;
        servercall.responseHandler = this::doHandleResponse_Friends;
        TaxiDriverRequest.Friends friends = new TaxiDriverRequest.Friends();
        friends.username = DependencyRegistry.getInstance().user().getUsername();
        friends.password = DependencyRegistry.getInstance().user().getPassword();
        friends.devicetype = "2";
        friends.bundleid = getVars().getTechBundleId();
        friends.version = getVars().getTechBundleVersion();
        friends.cpuspeed = getVars().getTechCpuSpeed();
        friends.androidos = "" + getVars().getTechAndroidOS();
        friends.deviceid = getVars().getDeviceID();
        friends.devicename = getVars().getTechDeviceName();
        friends.fcmtoken = getVars().getRegistrationId();
        servercall.requestData = friends;
        doRequestHiddenServerCall(servercall);
    }

    void doHandleResponse_Friends(ServerCall servercall) {
        MainActivity mActivity = (MainActivity) this.mActivity;

        servercall.responseData.parseXML(servercall.resultstring);

        if (isSuccessful(servercall)) {
            mActivity.parseFriendsJSON(servercall.responseData.jsonconfigstring);
            Intent intentBroadcast =
                    new Intent("com.elledor.taxibutton.intent.action.FRIENDSRELOADED");
            mActivity.sendBroadcast(intentBroadcast);
        }
    }

    @Override
    public void gotoStartActivity() {
        // Preorders are loaded from file before the latest job is searched. Drawing is allowed one
        // second later. With a latest job and no pending job string to show, the small detail view
        // opens on screen 3 and STARTRADAR follows after a further second.
        DependencyRegistry.getInstance().jobs().loadPreordersFromFile();
        TaxiDriverResponse.Job lastJob = DependencyRegistry.getInstance().jobs().findLatestJob();
        handler.postDelayed(
                () -> {
                    ((MainActivity) mActivity).allowDrawingAfterSuccessfulConfigRequest = true;
                },
                1000L);
        if (lastJob != null && MapActivityFlags.jobstringToShow == null) {
            DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(lastJob.token);
            getRouter().switchTo(3);
            handler.postDelayed(
                    () -> {
                        mActivity.sendBroadcast(
                                new Intent(
                                        "com.elledor.taxibutton.intent.action.STARTRADAR"));
                    },
                    1000L);
        } else {
            gotoMapOrAutoModus();
        }
    }

    @Override
    public void gotoMapOrAutoModus() {
        // Without an activity nothing happens. Otherwise screen 3 is shown and CENTERMAP broadcast
        // on the UI thread.
        if (mActivity != null) {
            mActivity.runOnUiThread(
                    () -> {
                        getRouter().switchTo(3);
                        Intent intentbroadcast =
                                new Intent("com.elledor.mytaxidriver.intent.action.CENTERMAP");
                        mActivity.sendBroadcast(intentbroadcast);
                    });
        }
    }

    @Override
    public void sendTripData(int tripId, String token, String distance, Integer extras) {
        ServerCall servercall = new ServerCall();
        servercall.busyDialogMessageResId = -1;
        servercall.responseData = new TaxiDriverResponse();
        servercall.responseData.requesttype = 1;
        servercall.responseHandler = this::doHandleResponse_TripData;
        TaxiDriverRequest.Jobs jobrequest = new TaxiDriverRequest.Jobs();
        jobrequest.username = DependencyRegistry.getInstance().user().getUsername();
        jobrequest.password = DependencyRegistry.getInstance().user().getPassword();
        jobrequest.action = "properties";
        // userdata is JSON built by concatenation: tripId 5, distance "12.3", extras 2 give {
        // "tripId": 5, "distance": 12.3, "extras": 2 }. distance is inserted unquoted and a null
        // extras gives null.
        jobrequest.userdata =
                "{ \"tripId\": "
                        + tripId
                        + ", \"distance\": "
                        + distance
                        + ", \"extras\": "
                        + extras
                        + " }";
        jobrequest.latitude = "" + Vars.currentlocation.latitude;
        jobrequest.longitude = "" + Vars.currentlocation.longitude;
        jobrequest.bundleid = getVars().getTechBundleId();
        jobrequest.version = getVars().getTechBundleVersion();
        jobrequest.cpuspeed = getVars().getTechCpuSpeed();
        jobrequest.androidos = "" + getVars().getTechAndroidOS();
        servercall.originalRequestData = jobrequest;
        servercall.requestData = jobrequest;
        // A fresh Job carries only the token. Type 1 with action "properties" makes
        // doRequestHiddenServerCall append "/properties" and log the request.
        servercall.job = new TaxiDriverResponse.Job();
        servercall.job.token = token;
        doRequestHiddenServerCall(servercall);
    }

    private void doHandleResponse_TripData(ServerCall serverCall) {
        // A failure logs and shows the no-connection toast. On success the raw reply goes to
        // HaleBroadcastService.sendTripData.
        if (!isSuccessful(serverCall)) {
            Log.d("HaleBroadcast", "doHandleResponse_TripData no connection");
            showNoConnectionToast();
            return;
        }

        Log.d("HaleBroadcast", "Send properties to HaleService");
        Log.d("HaleBroadcast", serverCall.resultstring);
        HaleBroadcastService.sendTripData(serverCall.resultstring);
    }

    @Override
    public void doIssueApproachMultistop(TaxiDriverResponse.Job job, int status, String stopToken) {
        showSendStatusToast();

        ServerCall servercall = new ServerCall();
        servercall.busyDialogMessageResId = -1;
        servercall.responseData = new TaxiDriverResponse();
        servercall.responseData.requesttype = 1;
        servercall.responseHandler = this::doHandleResponse_MultiStopApproach;
        TaxiDriverRequest.Jobs jobsrequest = new TaxiDriverRequest.Jobs();
        jobsrequest.username = DependencyRegistry.getInstance().user().getUsername();
        jobsrequest.password = DependencyRegistry.getInstance().user().getPassword();
        // The stop token travels in userdata for this "approach" request. The handler clears trip
        // data on success.
        jobsrequest.action = "approach";
        jobsrequest.userdata = stopToken;
        jobsrequest.latitude = "" + Vars.currentlocation.latitude;
        jobsrequest.longitude = "" + Vars.currentlocation.longitude;
        jobsrequest.bundleid = getVars().getTechBundleId();
        jobsrequest.version = getVars().getTechBundleVersion();
        jobsrequest.cpuspeed = getVars().getTechCpuSpeed();
        jobsrequest.androidos = "" + getVars().getTechAndroidOS();
        servercall.originalRequestData = jobsrequest;
        servercall.requestData = jobsrequest;
        servercall.job = job;
        doRequestHiddenServerCall(servercall);
    }

    void doHandleResponse_MultiStopApproach(ServerCall serverCall) {
        // A failure sends APPROACH_FAILURE_MULTISTOP and a toast. Success clears trip data, then
        // sends the approach or cancelled action with the token and the stoptoken of the original
        // request.
        serverCall.responseData.parseXML(serverCall.resultstring);

        String jobToken = null;
        if (serverCall != null && serverCall.job != null) {
            jobToken = serverCall.job.token;
        }

        if (!isSuccessful(serverCall)) {
            Intent intentFail =
                    new Intent("com.elledor.taxibutton.intent.action.APPROACH_FAILURE_MULTISTOP");
            intentFail.setPackage(mActivity.getPackageName());
            intentFail.putExtra("token", jobToken);
            mActivity.sendBroadcast(intentFail);
            showNoConnectionToast();
            return;
        }
        getVars().clearTripData();

        Intent intent =
                new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBAPPROACH_MULTISTOP");
        if (serverCall.responseData != null && serverCall.responseData.isCancelled()) {
            intent =
                    new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CANCELLED_NODRIVER_MULTISTOP");
        }

        TaxiDriverRequest.Jobs orginal = ((TaxiDriverRequest.Jobs) serverCall.originalRequestData);

        intent.setPackage(mActivity.getPackageName());
        if (jobToken != null) {
            intent.putExtra("token", jobToken);
            intent.putExtra("stoptoken", orginal.stoptoken);
        }
        mActivity.getApplicationContext().sendBroadcast(intent);
    }

    void doHandleResponse_IAmThereMultistop(ServerCall serverCall) {
        String strToken = null;
        serverCall.responseData.parseXML(serverCall.resultstring);
        if ((serverCall != null) && (serverCall.job != null)) {
            strToken = serverCall.job.token;
        }

        if (isSuccessful(serverCall) == false) {
            Intent intentSendATHFailureRequest = new Intent("com.elledor.taxibutton.intent.action.BINDA_FAILURE_MULTISTOP");
            intentSendATHFailureRequest.putExtra("token", strToken);
            mActivity.sendBroadcast(intentSendATHFailureRequest);
            showNoConnectionToast();
            return;
        }

        // originalRequestData must be a Jobs request. Trip data is cleared only after a success,
        // before the broadcast is built.
        TaxiDriverRequest.Jobs requestData = (TaxiDriverRequest.Jobs) serverCall.originalRequestData;

        getVars().clearTripData();
        Intent intentSendATHRequest = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_IAMTHERE_MULTISTOP");
        if ((serverCall.responseData != null) && (serverCall.responseData.isCancelled())) {
            intentSendATHRequest = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CANCELLED_NODRIVER_MULTISTOP");
        }
        if (strToken != null) {
            intentSendATHRequest.putExtra("token", strToken);
        }

        if (requestData.stoptoken != null) {
            intentSendATHRequest.putExtra("stoptoken", requestData.stoptoken);
        }

        if (requestData.stopstatus != null) {
            intentSendATHRequest.putExtra("stopstatus", requestData.stopstatus);
        }

        if ((serverCall.responseData != null) && (serverCall.responseData.contextweburl != null)) {
            intentSendATHRequest.putExtra("contextweburl", serverCall.responseData.contextweburl);
        }
        if ((serverCall.responseData != null) && (serverCall.responseData.message != null) && (serverCall.responseData.message.length() > 0)) {
            intentSendATHRequest.putExtra("message", serverCall.responseData.message);
        }
        mActivity.getApplicationContext().sendBroadcast(intentSendATHRequest);
    }

    @Override
    public void doIssueIAmThereMultistop(TaxiDriverResponse.Job job, int nStopStatus, String strStopToken) {
        showSendStatusToast();
        ServerCall serverCall = new ServerCall();

        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 1;
        serverCall.responseHandler = this::doHandleResponse_IAmThereMultistop;

        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "arrived";
        requestData.userdata = strStopToken;
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        // The numeric stop status is sent as a string, 2 becoming "2". The stop token goes into
        // both userdata and stoptoken.
        requestData.stopstatus = "" + nStopStatus;
        requestData.stoptoken = strStopToken;


        serverCall.originalRequestData = requestData;
        serverCall.requestData = requestData;
        serverCall.job = job;
        doRequestHiddenServerCall(serverCall);
    }

    void doHandleResponse_StartingMultistop(ServerCall serverCall) {
        String strToken = null;
        serverCall.responseData.parseXML(serverCall.resultstring);

        if ((serverCall != null) && (serverCall.job != null)) {
            strToken = serverCall.job.token;
        }
        if (isSuccessful(serverCall) == false) {
            Intent intentSendBJFailureRequest = new Intent("com.elledor.taxibutton.intent.action.BEGIN_FAILURE_MULTISTOP");
            intentSendBJFailureRequest.putExtra("token", strToken);
            mActivity.sendBroadcast(intentSendBJFailureRequest);
            showNoConnectionToast();
            return;
        }

        // The token, stoptoken and remote extras are written again in the last block, so when a
        // token exists they overwrite the earlier values.
        TaxiDriverRequest.Jobs requestData = (TaxiDriverRequest.Jobs) serverCall.originalRequestData;

        Intent intentSendATHRequest = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBBEGIN_MULTISTOP");
        if ((serverCall.responseData != null) && (serverCall.responseData.isCancelled())) {
            intentSendATHRequest = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CANCELLED_NODRIVER_MULTISTOP");
        }
        if (strToken != null) {
            intentSendATHRequest.putExtra("token", strToken);
        }


        if (requestData.stoptoken != null) {
            intentSendATHRequest.putExtra("stoptoken", requestData.stoptoken);
        }

        if (requestData.stopstatus != null) {
            intentSendATHRequest.putExtra("stopstatus", requestData.stopstatus);
        }


        if (strToken != null) {
            intentSendATHRequest.putExtra("token", strToken);
            intentSendATHRequest.putExtra("stoptoken", requestData.stoptoken);
            intentSendATHRequest.putExtra("remote", serverCall.remote);
        }
        mActivity.getApplicationContext().sendBroadcast(intentSendATHRequest);
    }

    @Override
    public void doIssueStartingMultistop(TaxiDriverResponse.Job job, boolean remote, int nStopStatus, String strStopToken) {
        showSendStatusToast();
        ServerCall serverCall = new ServerCall();
        serverCall.busyDialogMessageResId = -1;
        serverCall.remote = remote;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseData.requesttype = 1;
        serverCall.responseHandler = this::doHandleResponse_StartingMultistop;

        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "starting";
        requestData.userdata = strStopToken;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = ("" + getVars().getTechAndroidOS());
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        requestData.stopstatus = "" + nStopStatus;
        requestData.stoptoken = strStopToken;


        serverCall.originalRequestData = requestData;
        serverCall.requestData = requestData;
        serverCall.job = job;
        doRequestHiddenServerCall(serverCall);
    }

    @Override
    public void doIssueFinishedMultistop(TaxiDriverResponse.Job job, float nTariff, List<TaxiDriverResponse.RouteStopUtilization> listStopUtilization) {
        showSendStatusToast();
        ServerCall serverCall = new ServerCall();

        serverCall.busyDialogMessageResId = -1;
        serverCall.responseData = new TaxiDriverResponse();
        serverCall.responseHandler = this::doHandleResponse_FinishedMultistop;

        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = DependencyRegistry.getInstance().user().getUsername();
        requestData.password = DependencyRegistry.getInstance().user().getPassword();
        requestData.action = "finished";
        requestData.userdata = "" + nTariff;
        // The utilization list is sent as JSON in stopstatus only when it is non-empty. The tariff
        // float becomes userdata, 8.0f giving "8.0".
        if (listStopUtilization != null) {
            if (listStopUtilization.size() > 0) {
                String sJson = gson.toJson(listStopUtilization);
                requestData.stopstatus = sJson;
            }
        }
        requestData.latitude = "" + Vars.currentlocation.latitude;
        requestData.longitude = "" + Vars.currentlocation.longitude;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = ("" + getVars().getTechAndroidOS());

        serverCall.originalRequestData = requestData;
        serverCall.requestData = requestData;
        serverCall.job = job;
        doRequestHiddenServerCall(serverCall);
    }

    void doHandleResponse_FinishedMultistop(ServerCall serverCall) {
        String strToken = null;
        serverCall.responseData.parseXML(serverCall.resultstring);
        // New jobs are unblocked before the outcome is known. The forced-signature rule matches
        // the single-stop finish.
        getVars().setBlockNewJobs(false);
        String strContext = null;
        String strForceSignature = null;
        if ((serverCall != null) && (serverCall.job != null)) {
            strToken = serverCall.job.token;
        }
        if ((serverCall != null) && (serverCall.responseData != null)) {
            if (serverCall.responseData.contextweburl != null) {
                strContext = serverCall.responseData.contextweburl;
            }
            if ((serverCall.responseData.forcedSignature != null)
                    && (!serverCall.responseData.forcedSignature.equals(""))
                    && (getVars().getFlagSignature() != null)
                    && (getVars().getFlagSignature().equals("1"))) {
                strForceSignature = serverCall.responseData.forcedSignature;
            }
        }

        if (isSuccessful(serverCall) == false) {
            Intent intentSendEndFailureRequest = new Intent("com.elledor.taxibutton.intent.action.END_FAILURE_MULTISTOP");
            intentSendEndFailureRequest.putExtra("token", strToken);
            mActivity.sendBroadcast(intentSendEndFailureRequest);
            showNoConnectionToast();
            return;
        }

        Intent intentSendATHRequest = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBFINISHED_MULTISTOP");
        if (strToken != null) {
            intentSendATHRequest.putExtra("token", strToken);
        }
        if (strContext != null) {
            intentSendATHRequest.putExtra("contextweburl", strContext);
        }

        if (strForceSignature != null) {
            intentSendATHRequest.putExtra("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE", strForceSignature);
        }

        mActivity.getApplicationContext().sendBroadcast(intentSendATHRequest);
    }

    @Override
    public Date getNetworkErrorDate() {
        return networkErrorDate;
    }

    @Override
    public void setBRegistrationLock(boolean bRegistrationLock) {
        // The parameter shadows the static field, so this qualified write updates the shared
        // class-wide flag.
        this.bRegistrationLock = bRegistrationLock;
    }

    @Override
    public void setFlagForceBreak_Old(boolean bFlagForceBreak_Old) {
        this.bFlagForceBreak_Old = bFlagForceBreak_Old;
    }

    @Override
    public void setNetworkErrorDate(Date set) {
        networkErrorDate = set;
    }

    @Override
    public void sendHttpRequest(final ServerCall serverRequest) {
        // Separate thread with a default HttpClient and no custom timeouts. The response handler
        // is posted straight to the handler's thread without ReceiverClass, so the reply is
        // neither parsed nor tracked in mapServerCalls, and the handler must parse resultstring
        // itself.
        new Thread(new Runnable() {
            public void run() {
                serverRequest.transportError = GENERAL_ERROR;

                HttpClient httpclient = HttpClientBuilder.create().build();
                try {
                    serverRequest.transportError = ERROR_PREPARE_REQUEST;

                    String url = serverRequest.url;
                    HttpPost request = null;
                    String data = serverRequest.postData;
                    if ((serverRequest.xmlstring != null) && (serverRequest.xmlstring.length() > 0)) {
                        data = serverRequest.xmlstring;
                    }

                    serverRequest.transportError = ERROR_CONNECT;

                    URI uri = new URI(url);
                    request = new HttpPost(uri);
                    StringEntity entity = new StringEntity(data, "UTF-8");
                    request.setEntity(entity);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    try {
                        serverRequest.resultstring = (String) httpclient.execute(request, responseHandler);
                        serverRequest.transportError = NO_ERROR;
                    } catch (Exception e) {
                        serverRequest.transportError = ERROR_CONNECT;
                    }

                } catch (Exception e) {
                    serverRequest.transportError = ERROR_CONNECT;
                } finally {
                    if (httpclient != null) {
                        httpclient.getConnectionManager().closeIdleConnections(50, TimeUnit.MILLISECONDS);
                        httpclient.getConnectionManager().closeExpiredConnections();
                        httpclient.getConnectionManager().shutdown();
                    }
                }
                if (serverRequest.responseHandler != null) handler.post(() -> serverRequest.responseHandler.handleServerResponse(serverRequest));
            }
        }).start();
    }

    @Override
    public void sendPushDecision(final String username, final String password, TaxiDriverResponse.Job job, final String decision, ServerCall.ServerResponseHandler callBack) {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
        newServerCall.responseData.requesttype = 1;
        newServerCall.responseHandler = callBack;

        TaxiDriverRequest.Jobs requestData = new TaxiDriverRequest.Jobs();
        requestData.username = username;
        requestData.password = password;
        requestData.action = decision;
        requestData.bundleid = getVars().getTechBundleId();
        requestData.version = getVars().getTechBundleVersion();
        requestData.cpuspeed = getVars().getTechCpuSpeed();
        requestData.androidos = ("" + getVars().getTechAndroidOS());
        newServerCall.job = job;
        newServerCall.originalRequestData = requestData;
        newServerCall.requestData = requestData;

        // The URL is built directly as base URL, getURL(), "/" and the job token, so job must be
        // non-null. None of the rewrite, suffix or checksum rules of doRequestHiddenServerCall
        // apply.
        String relativeURL = newServerCall.requestData.getURL() + "/" + newServerCall.job.token;
        String url = getVars().getBaseUrl() + relativeURL;
        xstream.alias("request", newServerCall.requestData.getClass());

        try {
            String xml = xstream.toXML(newServerCall.requestData);
            if (xml != null) {
                newServerCall.url = url;
                newServerCall.postData = xml;
                sendHttpRequest(newServerCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getAlerts().showErrorBox();
        }
    }

    void doHandleResponse_OfflineAccept(ServerCall serverCall) {

    }

    /**
     * Runs on a pool worker. It looks up the call by key, posts it, records the body or a
     * transport error, and then calls processServerResponse in every outcome, so the ReceiverClass
     * step always follows.
     */
    public class SenderClass implements Runnable {
        public String m_strIndex;

        SenderClass(String strIndex) {
            m_strIndex = strIndex;
        }

        public void run() {
            if (mapServerCalls == null) {
                return;
            }
            final ServerCall serverRequest = mapServerCalls.get(m_strIndex);
            if (serverRequest == null) {
                return;
            }

            serverRequest.transportError = GENERAL_ERROR;

            // The timeout is in seconds: 60 unless Vars supplies another value, and 45 becomes
            // 45000 ms each for connecting, leasing a pooled connection and reading the socket.
            int nPollingIntervalSeconds = 60;
            if (DependencyRegistry.getInstance().notNull() && getVars() != null)
                nPollingIntervalSeconds = getVars().getDefaultPollingTimeout();
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(nPollingIntervalSeconds * 1000)
                    .setConnectionRequestTimeout(nPollingIntervalSeconds * 1000)
                    .setSocketTimeout(nPollingIntervalSeconds * 1000)
                    .build();
            // Automatic retries are off, so a failed POST is not resent by the client. Retrying is
            // left to the next call.
            HttpClient httpclient = HttpClientBuilder.create()
                    .setDefaultRequestConfig(requestConfig)
                    .disableAutomaticRetries()
                    .build();

            try {
                serverRequest.transportError = ERROR_PREPARE_REQUEST;

                String url = serverRequest.url;

                URI uri = new URI(url);
                HttpPost request = new HttpPost(uri);
                String data = serverRequest.postData;
                if ((serverRequest.xmlstring != null) && (serverRequest.xmlstring.length() > 0)) {
                    data = serverRequest.xmlstring;
                }

                serverRequest.transportError = ERROR_CONNECT;

                StringEntity entity = new StringEntity(data, "UTF-8");
                request.setEntity(entity);
                request.setHeader("Connection", "Keep-Alive");

                // BasicResponseHandler returns the body for 2xx answers and throws for status 300
                // and above, which ends as ERROR_CONNECT. Any failure path finishes as
                // ERROR_CONNECT, never as the intermediate codes.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                try {
                    serverRequest.resultstring = (String) httpclient.execute(request, responseHandler);
                    serverRequest.transportError = NO_ERROR;
                } catch (Exception e) {
                    e.printStackTrace();
                    serverRequest.transportError = ERROR_CONNECT;
                }

            } catch (Exception e) {

                serverRequest.transportError = ERROR_CONNECT;
            } finally {
                // A new client is built for every request, so its connection manager is shut down
                // here to release its sockets.
                if (httpclient != null) {
                    httpclient.getConnectionManager().closeIdleConnections(50, TimeUnit.MILLISECONDS);
                    httpclient.getConnectionManager().closeExpiredConnections();
                    httpclient.getConnectionManager().shutdown();
                }

            }
            processServerResponse(m_strIndex);
        }
    }

    /**
     * Runs on the handler's thread after each send. It parses the reply, manages busy dialogs of
     * pending replies, calls the response handler, and then clears references and the map entry.
     */
    public class ReceiverClass implements Runnable {
        public ArrayList<AlertDialog> pendingDialogs = new ArrayList<AlertDialog>();
        public String m_strIndex;

        ReceiverClass(String strIndex) {
            m_strIndex = strIndex;
        }

        public void run() {

            ServerCall serverCall = mapServerCalls.get(m_strIndex);
            if (serverCall != null) {
                // This parse runs before the response handler, which is why handlers without their
                // own parseXML still see status and message.
                serverCall.responseData.parseXML(serverCall.resultstring);

                boolean bPending = false;
                if ((serverCall.resultstring != null)
                        && (serverCall.responseData != null)
                        && (serverCall.responseData.requesttype == 1)) {
                    // A type-1 reply whose text contains "pending" keeps its busy dialog open. A
                    // later non-pending run of the same instance dismisses the dialogs collected
                    // in pendingDialogs.
                    if (serverCall.resultstring.contains("pending")) {
                        bPending = true;
                    }
                }

                if (bPending) {
                    if (serverCall.busyDialog != null) {
                        pendingDialogs.add(serverCall.busyDialog);
                    }
                } else {
                    if ((pendingDialogs != null) && (pendingDialogs.size() > 0)) {
                        for (int nIndex = 0; nIndex < pendingDialogs.size(); nIndex++) {
                            AlertDialog dlg = pendingDialogs.get(nIndex);
                            try {
                                dlg.dismiss();
                            } catch (Exception e) {
                                Timber.d("main dismiss Exception");
                            }
                        }
                        pendingDialogs.clear();
                    }

                    if (serverCall.busyDialog != null) {
                        try {
                            serverCall.busyDialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                }
            } else {
                if ((pendingDialogs != null) && (pendingDialogs.size() > 0)) {
                    for (int nIndex = 0; nIndex < pendingDialogs.size(); nIndex++) {
                        AlertDialog dlg = pendingDialogs.get(nIndex);
                        try {
                            dlg.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                    pendingDialogs.clear();
                }
            }

            // Cleanup only happens when a handler was set. For calls without a handler the
            // references and the map entry stay.
            if ((serverCall != null) && (serverCall.responseHandler != null)) {
                serverCall.responseHandler.handleServerResponse(serverCall);
                // Position requests are Getjobs, and their position, credential and speed fields
                // are nulled after the handler has run.
                if ((serverCall.responseData != null) && (serverCall.responseData.requesttype == 3)) {
                    TaxiDriverRequest.Getjobs requestData = (TaxiDriverRequest.Getjobs) serverCall.requestData;
                    requestData.accuracy = null;
                    requestData.initial = null;
                    requestData.latitude = null;
                    requestData.longitude = null;
                    requestData.password = null;
                    requestData.username = null;
                    requestData.speed = null;

                }

                // Request, response parts, handler and original request are dropped so that the
                // ServerCall no longer holds them. The map entry is removed last.
                serverCall.requestData = null;
                if (serverCall.responseData != null) {
                    serverCall.responseData.m_JobOffers = null;
                    serverCall.responseData.m_newDriver.androidPushRegistrationData = null;
                    serverCall.responseData.m_newDriver = null;
                    serverCall.responseData.m_JobResponse = null;
                    serverCall.responseData.status = null;
                    serverCall.responseData.message = null;
                }
                serverCall.responseData = null;
                serverCall.responseHandler = null;
                serverCall.originalRequestData = null;
                mapServerCalls.remove(m_strIndex);
            }
        }
    }
}
