package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.toastfix.toastcompatwrapper.ToastHandler;
import java.nio.charset.StandardCharsets;

public class RequestManagerImpl extends CommonDeps implements RequestManager {

    public Activity mActivity;

    @Override
    public void doIssueJobEmpty(TaxiDriverResponse.Job job) {
        ServerCall newServerCall = new ServerCall();
        newServerCall.busyDialogMessageResId = -1;
        newServerCall.responseData = new TaxiDriverResponse();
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
            String errorMessage = mActivity.getString(R.string.Alert_Message_GeneralError);
            ToastHandler.getToastInstance(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            String successMessage = getContext().getString(R.string.complain_sent);
            ToastHandler.getToastInstance(getContext(), successMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void doIssueIAmThere(final TaxiDriverResponse.Job job) {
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
        System.out.println(serverCall.resultstring);
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.EMC_SUCCESS");
        intent.putExtra("emctoken", serverCall.responseData.emctoken);
        intent.putExtra("jobid", serverCall.responseData.jobid);
        intent.putExtra("providerid", serverCall.responseData.providerid);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }
    
    public static boolean bRegistrationLock = false;
    @Override
    public void doHandleResponse_Route(final ServerCall serverCall) {
       	serverCall.responseData.parseXML(serverCall.resultstring);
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



}
