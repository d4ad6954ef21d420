package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;

import timber.log.Timber;

public class RequestManagerImpl extends CommonDeps implements RequestManager {
    public static int NO_ERROR = 0;
    public static int ERROR_PREPARE_REQUEST = 3;
    public static int ERROR_CONNECT = 4;
    public static int GENERAL_ERROR = 2;
    public static Map<String, ServerCall> mapServerCalls = new HashMap<>();

    public AlertDialog busyDialog;
    public Activity mActivity;
    private final IConfigurator config;
    public Date networkErrorDate = null;

    XStream xstream = new XStream(new DomDriver());
    Handler handler = new Handler();

    Gson gson = new Gson();

    public static boolean bRegistrationLock = false;

    public boolean bFlagForceBreak_Old = false;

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

            int nPollingIntervalSeconds = 60;
            if (DependencyRegistry.getInstance().notNull() && getVars() != null)
                nPollingIntervalSeconds = getVars().getDefaultPollingTimeout();
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(nPollingIntervalSeconds * 1000)
                    .setConnectionRequestTimeout(nPollingIntervalSeconds * 1000)
                    .setSocketTimeout(nPollingIntervalSeconds * 1000)
                    .build();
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
                if (httpclient != null) {
                    httpclient.getConnectionManager().closeIdleConnections(50, TimeUnit.MILLISECONDS);
                    httpclient.getConnectionManager().closeExpiredConnections();
                    httpclient.getConnectionManager().shutdown();
                }

            }
            processServerResponse(m_strIndex);
        }
    }

    public class ReceiverClass implements Runnable {
        public ArrayList<AlertDialog> pendingDialogs = new ArrayList<AlertDialog>();
        public String m_strIndex;

        ReceiverClass(String strIndex) {
            m_strIndex = strIndex;
        }

        public void run() {

            ServerCall serverCall = mapServerCalls.get(m_strIndex);
            if (serverCall != null) {
                serverCall.responseData.parseXML(serverCall.resultstring);

                boolean bPending = false;
                if ((serverCall.resultstring != null)
                        && (serverCall.responseData != null)
                        && (serverCall.responseData.requesttype == 1)) {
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

            if ((serverCall != null) && (serverCall.responseHandler != null)) {
                serverCall.responseHandler.handleServerResponse(serverCall);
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
