package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.content.Intent;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.enums.Extras;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

public class RequestManagerImpl extends CommonDeps implements RequestManager {
    private final IConfigurator config;
    public Activity mActivity;

        @Override
    public void requestGasStation(String pricePerLiter, String price, String mileage){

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
            if(serverCall.responseData.pincodeurl != null && serverCall.responseData.pincodeurl.length() > 0){
                i.putExtra("com.elledor.taxibutton.intent.extras.LINK", serverCall.responseData.pincodeurl);
            }
            i.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(i);
        }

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

        isSuccessful(serverCall);
    }

    @Override
    public void requestLineTaxameter(String astJobId, String sum) {
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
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

}
