package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.main.MainPresenter;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.enums.MapActivityFlags;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.Adler32;

import timber.log.Timber;

public class RequestManagerImpl extends CommonDeps implements RequestManager {

    public Activity mActivity = null;

    public Adler32 adler = new Adler32();

    Handler handler = new Handler();

    private int min = 300;
    private int max = 700;
    private Random r = new Random();

    private final IConfigurator config;

    private PermissionsRepository permissionsRepository;

    public boolean bFlagForceBreak_Old = false;

    @Override
    public void checkForcedBreak() {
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
                intentBreak.putExtra("cabstatus", "break");
                mActivity.getApplicationContext().sendBroadcast(intentBreak);

                Intent intentBreak2 =
                        new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
                mActivity.getApplicationContext().sendBroadcast(intentBreak2);
            }
        }
    }

    @Override
    public void doHandleResponse_Position(String resultString, boolean _2ndCycle) {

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
        if (!_2ndCycle)
            servercall.responseData.requesttype = 3;
        else
            servercall.responseData.requesttype = 34;
        servercall.responseData.parseXML(resultString);

        if (getVars().getFlagForcedTime() != null && getVars().getFlagForcedTime().length() > 0) {
            Intent intent =
                    new Intent("com.elledor.taxibutton.intent.action.NEWFORCEDTIME");
            if (mActivity != null) mActivity.sendBroadcast(intent);
        }
        checkForcedBreak();

        if (servercall.responseData != null) {
            if (servercall.responseData.m_Pushes != null
                    && servercall.responseData.m_Pushes.size() > 0) {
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

        if (getVars().getExtended() != null && getVars().getExtended().equals("1")) {
            getDriver().useSectorInfoFromServerResponse(servercall.responseData);
        }
        if (!isSuccessful(servercall)) {
            return;
        }

        if (servercall.responseData.m_LocalAds != null) {
            for (int i = 0; i < servercall.responseData.m_LocalAds.size(); i++) {
                TaxiDriverResponse.Ad ad = servercall.responseData.m_LocalAds.get(i);
                if (ad != null) MainPresenter.adCache.add(ad);
            }
        }
        Intent intent =
                new Intent("com.elledor.mytaxidriver.intent.action.RANK");
        mActivity.sendBroadcast(intent);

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
            Intent intentBroadcast =
                    new Intent("com.elledor.mytaxidriver.intent.action.BROADCAST");
            mActivity.sendBroadcast(intentBroadcast);
        }
    }

    public void useClientMessageInfoFromServerResponse(ServerCall servercall) {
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
        MainActivity mActivity = (MainActivity) this.mActivity;

        Intent intentBroadcast =
                new Intent("com.elledor.taxibutton.intent.action.CONFIGLOADED");
        mActivity.sendBroadcast(intentBroadcast);

        HaleBroadcastService.startServiceFlow();

        // uberprfen ob config.status ok ist
        // Wenn nicht, dann dialog status und "ok"-Button anzeigen

        if ((config.getStatus() != null) && config.getStatus().equals("active")) {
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
        servercall.job = new TaxiDriverResponse.Job();
        servercall.job.token = token;
        doRequestHiddenServerCall(servercall);
    }

    private void doHandleResponse_TripData(ServerCall serverCall) {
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
}
