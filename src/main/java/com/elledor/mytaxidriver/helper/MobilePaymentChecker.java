/*
 * Polls the status of a mobile payment for one token until it reaches a final state, and reports
 * each outcome as a broadcast Intent. startPolling sends a request at once, then runPolling
 * repeats it every pollingIntervall milliseconds through the handler. Requests go out through the
 * rest dependency, and answers come back through the IPollingReceiver callbacks.
 * receivePollingSuccess maps the returned state to the complete, aborted, pending or error path,
 * and each final path calls stopPolling before broadcasting. mActivity must be set before polling
 * starts, since the callbacks use it for broadcasts, strings, toasts and UI-thread posts.
 */
package com.elledor.mytaxidriver.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoMobilePayment.AutoMobilePaymentActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class MobilePaymentChecker extends CommonDeps implements IPollingReceiver {
    /**
     * Bound to the looper of the thread that builds this object; runPolling runs there.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds between requests: 3000 gives one request about every three seconds after the
     * first.
     */
    private int pollingIntervall = 3000;

    /**
     * Checked by sendPollingRequest and cleared by stopPolling, so no request is sent once polling
     * has stopped.
     */
    private boolean running = false;
    public Activity mActivity = null;

    private String mToken = null;
    /**
     * Last non-null state from receivePollingSuccess; starts as PENDING.
     */
    String finalResult = PENDING;

    public static final String ERROR = "error";
    public static final String PENDING = "pending";
    /**
     * The state string that signals success is "succeeded", not the constant's name; states are
     * matched with equals on these exact strings.
     */
    public static final String COMPLETED = "succeeded";
    public static final String ABORTED = "aborted";


    /**
     * removeCallbacks drops any queued runPolling post, which ends the loop; when polling is not
     * running this only clears the flag and logs.
     */
    public void stopPolling(){
        running = false;
        if( runPolling != null ) {
            handler.removeCallbacks(runPolling);
        }

        Timber.d("DebugPayment MobilePaymentChecker stopPolling called");
    }
   /**
    * Stores the token, sends the first request right away, then queues runPolling after one
    * interval; the result is always true.
    */
   public boolean startPolling(String token){
        mToken =  token;

       running = true;
       Calendar cal = Calendar.getInstance();
       long jetzt =cal.getTimeInMillis();
            running = true;
               sendPollingRequest();
               scheduleNextRequest();


       Timber.d("DebugPayment MobilePaymentChecker startPolling called");

       return true;
   }

    private void showMessageWindow(final String title, final String message) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getAlerts().handleSimpleAlert(title, message, mActivity.getString(R.string.Button_OK));
            }
        });
    }

    /**
     * Each run sends one request and queues the next, so the loop continues until stopPolling
     * removes the pending post.
     */
    private Runnable runPolling = new Runnable() {
        @Override
        public void run() {
            Date dajetzt = new Date();
            sendPollingRequest();

            scheduleNextRequest();
        }
    };

    /**
     * Maps finalResult to a broadcast: pending, succeeded and aborted each get their own action,
     * and null or any other string gets the error action.
     */
    private void checkFinalResult(){
        if( finalResult != null && finalResult.equals(PENDING) ){
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_PENDING"));
        }
        else if( finalResult != null && finalResult.equals(COMPLETED) ){
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_COMPLETED"));
        }
        else if( finalResult != null && finalResult.equals(ABORTED) ){
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_ABORTED"));
        }
        else {
            mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_ERROR"));
        }
    }

    /**
     * Stops polling first so no further request is queued, then broadcasts completion with the
     * extras "tip" as a double and "price" as the string received.
     */
    private void handlePollingComplete( final double tipamount, final String priceFormatedForTaxiCom ){
        Timber.d("DebugPayment MobilePaymentChecker handlePollingComplete called");
        stopPolling();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent =new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_COMPLETED");
                intent.putExtra("tip", tipamount);
                intent.putExtra("price", priceFormatedForTaxiCom);
                mActivity.sendBroadcast(intent);
            }
        });
    }

    private void handlePollingAborted(){
        Timber.d("DebugPayment MobilePaymentChecker handlePollingAborted called");
        stopPolling();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_ABORTED"));
            }
        });
    }

    /**
     * The alert title is the fixed string "Fehler"; on the UI thread the alert is shown before the
     * error broadcast is sent.
     */
    private void handlePollingError( final String message){
        Timber.d("DebugPayment MobilePaymentChecker handlePollingError called msg: " + message);
        stopPolling();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageWindow("Fehler", message);
                mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_ERROR"));
            }
        });
    }

    private void sendPollingRequest(){
        // A queued run after stopPolling sends nothing because of this check.
        if(running) {
            DependencyRegistry.getInstance().rest().doIssueMobilePaymentPolling(mToken);
        }
    }

    private void scheduleNextRequest(){
        handler.postDelayed(runPolling, pollingIntervall);
    }

    //MARK: IPollingReceiver Implementation
    @Override
    public void receiveCancelSuccess(String msg) {

        // Both cancel callbacks reset this static flag whatever the outcome; on success polling
        // also stops, and the abort is broadcast through getContext() rather than mActivity.
        AutoMobilePaymentActivity.cancelBtnPressed = false;
        stopPolling();
        getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_ABORTED"));
        ToastHandler.getToastInstance(mActivity,  "Zahlung abgebrochen", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void receiveCancelError(String msg) {
        AutoMobilePaymentActivity.cancelBtnPressed = false;
        // A non-null msg selects the cancel-failed toast and null selects the generic error toast;
        // the message text itself is never shown.
        if( msg != null) {
            ToastHandler.getToastInstance(mActivity,  "Abbruchversuch fehlgeschlagen", Toast.LENGTH_SHORT).show();
        }
        else {
            ToastHandler.getToastInstance(mActivity,  "Ein unerwarteter Fehler ist aufgetreten", Toast.LENGTH_SHORT).show();
        }
    }

    //Polling request has returned with success
    @Override
    public  void receivePollingSuccess( String msg, String tipamount, String priceFormatedForTaxiCom ){

        Timber.d("DebugPayment MobilePaymentChecker receivePollingSuccess called msg: " + msg);

        //check if paymentState info is set
        if( msg != null ){
            finalResult = msg;
            //check for final state
            if(msg.equals(COMPLETED) ) {
                // The tip defaults to 0.0 when absent or unparsable: "2.50" gives 2.5, while null
                // or "abc" gives 0.0.
                double tipmoney = 0.0;
                try{
                    if( tipamount != null ) {
                        tipmoney = Double.parseDouble(tipamount);
                    }
                }
                catch(Exception e  ) {
                    e.printStackTrace();
                }
                handlePollingComplete(tipmoney, priceFormatedForTaxiCom);
            }
            //aborted or canceled
            else if(msg.equals(ABORTED) ) {
                handlePollingAborted();
            }
            //payment still pending
            else if(msg.equals(PENDING) ) {
                // Pending only notifies; polling continues on its schedule.
                mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MOBILEPAY_PENDING"));
            }
            //error or unknown state
            else {
                // Any state other than the three known ones is handled as an error with the
                // general message.
                receivePollingError(null);
            }
        }


    }

    //Polling request has returned with an error
    @Override
    public void receivePollingError( String errormessage){
        String message = errormessage;
        // A null or empty message falls back to the general-error string resource.
        if(errormessage == null || errormessage.equals("")){
            message =mActivity.getString( R.string.Alert_Message_GeneralError);
        }

        handlePollingError( message);
    }

    public boolean isRunning(){
        return  running;
    }
}
