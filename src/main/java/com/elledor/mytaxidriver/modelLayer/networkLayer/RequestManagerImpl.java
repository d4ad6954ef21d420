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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Adler32;

import timber.log.Timber;

public class RequestManagerImpl extends CommonDeps implements RequestManager {

    public static Map<String, ServerCall> mapServerCalls = new HashMap<>();
    public static int NO_ERROR = 0;
    public static int GENERAL_ERROR = 2;
    public static int ERROR_PREPARE_REQUEST = 3;
    public static int ERROR_CONNECT = 4;
    public static boolean bRegistrationLock = false;
    XStream xstream = new XStream(new DomDriver());
    protected ExecutorService threadservice = Executors.newFixedThreadPool(8);
    public Adler32 adler = new Adler32();
    public Date networkErrorDate = null;
    public AlertDialog busyDialog;

    public Activity mActivity;
    private PermissionsRepository permissionsRepository;
    Handler handler = new Handler();
    Gson gson = new Gson();
    public boolean bFlagForceBreak_Old = false;

    private int min = 300;
    private int max = 700;
    private Random r = new Random();

    private final IConfigurator config;


    public RequestManagerImpl(IConfigurator conf) throws NullPointerException {
        Objects.requireNonNull(conf);
        config = conf;
    }


    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
        permissionsRepository = new PermissionsRepository(mActivity);
    }


    @Override
    public void showSendStatusToast() {
        String txt = mActivity.getResources().getString(R.string.Toast_SendStatus);
        int duration = Toast.LENGTH_LONG;

        Toast mytoast = ToastHandler.getToastInstance(mActivity, txt, duration);
        mytoast.setGravity(Gravity.TOP, 0, 150);
        mytoast.show();

    }


    @Override
    public void showNoConnectionToast() {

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


    private void doRequestServerCall(ServerCall newServerCall) {


        if ( newServerCall != null) {
            AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);

            adb.setCancelable(false);

            if (newServerCall.busyDialogMessageResId != -1) {
                if (newServerCall.busyDialogMessage != null)
                    adb.setMessage(newServerCall.busyDialogMessage);
                else
                    adb.setMessage(newServerCall.busyDialogMessageResId);

                deleteBusyDialog();
                newBusyDialog(adb);
            }


            doRequestHiddenServerCall(newServerCall);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteBusyDialog();
                }
            }, 5000);

        }
    }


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



        final TaxiDriverRequest.RequestBase req = newServerCall.requestData;
        String urlext = "";

        urlext = req.getURL();

        if (urlext.equals("job")){

            if (newServerCall.job == null) {
                    return;
                }

            urlext += "/" + newServerCall.job.token ;
        }

        if (urlext.equals("jobupdate")){

            if (newServerCall.job == null) {
                return;
            }

            urlext = "job/" + newServerCall.job.token + "/setprice" ;
        }

        if ( urlext.startsWith("mobilepayment")){
            urlext = "stripe/" + urlext ;
        }

        if (urlext.equals("emc")){

            if (newServerCall.job == null) {
                return;
            }

            urlext = "job/" + newServerCall.job.token + "/emc" ;
        }


        if (urlext.equals("polling/1")){
            urlext+= "/" + config.getProviderid() + "/" + config.getDriverid();
        }else if (urlext.equals("polling/2")){
            urlext+= "/" + config.getProviderid() + "/" + config.getDriverid();
        }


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


        if ( (urlext.equals("driver/message") ) && (newServerCall.responseData.requesttype == 10 ) ){

            TaxiDriverRequest.MessageMaptalk reqM = (TaxiDriverRequest.MessageMaptalk) (newServerCall.requestData);

            if (reqM.receiver != null) {
                if (!reqM.receiver.equals("-1")) {
                    urlext += "/" + reqM.receiver;
                }
            }
        }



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

        if (   (newServerCall.responseData.requesttype == 1 )
            && ((TaxiDriverRequest.Jobs)req).action.equals("properties") )
        {
            rootserver += "/properties";

            Timber.d("Properties-Request " + rootserver);
        }


        xstream.alias("request", req.getClass());

        try {

            String xml = xstream.toXML(req);

            if ( (xml != null)){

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


                newServerCall.url = rootserver;
                newServerCall.postData = xml;

                String idtmp = "" +  date.getTime() * rand;//unique

                mapServerCalls.put(idtmp, newServerCall);

                // log request parameters
                if (   (newServerCall.responseData.requesttype == 1 )
                        && ((TaxiDriverRequest.Jobs)req).action.equals("properties") )
                {
                    Timber.d("Properties-Request " + xml);
                }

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
        if (config.getStatus() != null && config.getStatus().equals("deprecated") ){

                String url = config.getUrl();

                if ( url != null ){
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url) ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
        }

        mActivity.finish();
    }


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

        if ( btest == true ){

            requestAllRoutesForDriver();

            if ( (getRouter().isAutoASTScreenActive() == false) ){
                getRouter().switchTo(27);
            }
        }
    }

}
