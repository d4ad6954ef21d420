package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserStore;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.StringReader;
import java.util.ArrayList;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RequestManagerImpl extends CommonDeps implements RequestManager
{
    Gson gson = new Gson();
    private final IConfigurator config;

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
        newServerCall.responseHandler = serverCall -> {
            String oursStatusString = serverCall.responseData.status;
            String oursMessageText = serverCall.responseData.message;
            if (oursStatusString.equals("error"))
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
        newServerCall.responseHandler = serverCall -> {
            // Toast
            int duration = Toast.LENGTH_SHORT;


            String oursStatusString = serverCall.responseData.status;
            String oursMessageText = serverCall.responseData.message;
            if (oursStatusString.equals("error"))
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

        String xmlBlock = ("<userdata>" + inputString) + "</userdata>";

        try
        {
            String oursXML = taxiDriverRequest_EGKRequest.toXML();

            if (oursXML != null)
            {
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
                        DependencyRegistry.getInstance().jobs().removeOldStopsWithToken(acceptedJob.token);
                    }
                }

                //--------------------------------------------------------------------------------------------------------
                //handle the destination which is coming in targetcity, targetstreet, etc. if necessary
                //--------------------------------------------------------------------------------------------------------
                if (serverCall.responseData.acceptedJobDestination!= null)
                {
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

                final String acceptedJobJson = gson.toJson(acceptedJob);

                //------------------------------------
                // craft an equivalence of the responseData to give to the activity
                // the activtiy will get the response data only as explicit parts via intent parameters
                //--------------------------------------------------------------
                Intent activityIntent = new Intent("com.elledor.taxibutton.intent.action.RESPONSE_JOBUPDATE");
                activityIntent.putExtra("jobjson", acceptedJobJson);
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
    Handler handler = new Handler();



    //################################################################################################
    // method doIssueStandby
    //################################################################################################
    @Override
    public void doIssueStandby(boolean finished)
    {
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
    public Activity mActivity;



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
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().system()!= null
                && mActivity != null)
        {
            DependencyRegistry.getInstance().system().unlockScreen(mActivity);

            // reject duplicate arrivals
            String isThere = MainActivity.mapLatePushIds.get(pid);

            // check if value is 1 means present means already analyzed
            if (isThere != null && isThere.equals("1"))
            {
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

}
