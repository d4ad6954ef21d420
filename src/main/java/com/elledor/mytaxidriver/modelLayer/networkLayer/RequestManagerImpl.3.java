package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

import timber.log.Timber;

public class RequestManagerImpl extends CommonDeps implements RequestManager {

  Handler handler = new Handler();
  public static boolean bRegistrationLock=false;

  private final IConfigurator config;

  public Activity mActivity;

  @Override
  public void requestScheduledTransit(String newjobid) {
    // 21
    ServerCall serverCall = new ServerCall();
    serverCall.busyDialogMessageResId = -1;
    serverCall.responseData = new TaxiDriverResponse();
    serverCall.responseData.requesttype = 21;
    serverCall.responseHandler = this::doHandleResponse_TransitAccept;

    TaxiDriverRequest.requestScheduledTransitAccept requr = new TaxiDriverRequest.requestScheduledTransitAccept();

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
    requr.advertiserid = userData.password;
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
    requr.advertiserid = userData.password;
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

}
