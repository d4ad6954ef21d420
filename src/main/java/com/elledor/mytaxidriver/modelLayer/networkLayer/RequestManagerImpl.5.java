package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.toastfix.toastcompatwrapper.ToastHandler;
import java.util.ArrayList;

public class RequestManagerImpl extends CommonDeps implements RequestManager {

    Handler handler = new Handler();
    Gson gson = new Gson();
    public Activity mActivity;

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

        System.out.print("QRBARCODE Scan result request: " + qr.toString() + " as xml: " + qr.toXML());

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

}
