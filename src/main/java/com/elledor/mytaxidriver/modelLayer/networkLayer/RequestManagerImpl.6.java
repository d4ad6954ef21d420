package com.elledor.mytaxidriver.modelLayer.networkLayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.StringReader;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class RequestManagerImpl extends CommonDeps implements RequestManager
{
    public Activity mActivity;
    Handler handler = new Handler();

    void doHandleResponse_CarRequest(ServerCall serverCall)
    {
        serverCall.responseData.parseXML(serverCall.resultstring);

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
}
