/*
 * Drives the detail screen of a multi-stop job, which the router knows as screen 44. The screen
 * shows the current stop or stop pair, a tab bar whose slots step through start, arrive, begin and
 * end for each stop, and a scrollable grid of action tiles. Status changes arrive as local
 * broadcasts that setup registers and afterDestroy unregisters. A success broadcast whose token
 * matches displayedJob updates jobdone through setStatus and changeScreen; any other token is
 * forwarded as a SETJOBSTATUS broadcast. Ending a job runs through tabEndPressed, which may ask
 * for a price or a signature before handleJobFinished reports the fare and the stops.
 * displayedJob, reloaded by refreshScreen on every resume, is the state that most methods read.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.activities.uielements.JobTileFactory;
import com.elledor.mytaxidriver.activities.uielements.MultiStopTabbar;
import com.elledor.mytaxidriver.activities.uielements.RoundedRectangleView;
import com.elledor.mytaxidriver.activities.uielements.SignatureView;
import com.elledor.mytaxidriver.camera.Camera2SupportChecker;
import com.elledor.mytaxidriver.camera.TransportscheinFeatureHandler;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.JobTileManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import java.util.ArrayList;
import java.util.List;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops.ShowStopsActivity;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import android.graphics.Color;
import com.google.zxing.integration.android.IntentIntegrator;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ColorStore;
import timber.log.Timber;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.google.zxing.integration.android.IntentResult;
import com.elledor.mytaxidriver.activities.dialogs.ChooseQROption.ChooseQROptionActivity;
import com.elledor.mytaxidriver.activities.dialogs.ChooseQROption.QRActivityResultHandler;
import com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan.HealthDeviceScanActivity;
import com.elledor.mytaxidriver.activities.dialogs.ReaderActivity;
import com.elledor.mytaxidriver.activities.main.IDoneButtonListener;
import com.elledor.mytaxidriver.camera.CameraActivity;
import com.elledor.mytaxidriver.helper.print.PrintRequest;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.toastfix.toastcompatwrapper.ToastHandler;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.BitmapLoadUtils;
import java.io.IOException;
import java.util.Optional;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import com.elledor.mytaxidriver.modelLayer.dataLayer.NavigationTask;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import android.text.format.DateUtils;
import com.elledor.mytaxidriver.modelLayer.enums.NavMap;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import android.text.InputType;
import com.elledor.mytaxidriver.activities.main.IMainActivity;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverRequest;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobTile;
import android.content.res.Configuration;
import androidx.core.content.ContextCompat;

/**
 * Implements IDestAddressReceiver so the network layer can hand the destination data back through
 * receivedDestAddress. The rest of the lifecycle comes in through setup, afterResume, afterPause
 * and afterDestroy, which override hooks of the base detail activity.
 */
public class AutoMultistopActivity
 	extends AutoBaseDetailActivity
	implements IDestAddressReceiver {

    /**
     * Context of a pending job-end signature. mEndSuccessReceiver sets status 1 when a signature
     * is required after the end, and the upload callbacks set status 3 once the upload succeeds or
     * fails. It is null until the first signature flow. hideSignatureFields and the upload
     * callbacks read it to decide whether to resume the job end.
     */
    private SignatureStatus signatureStatus;

    private static final String TAG = "AutoMultistopActivity";

    private Animation chatAnimation;
    /**
     * Request code for CameraActivity. onActivityResult compares against the same value written as
     * the literal 701, so both places must agree.
     */
    static final int REQUEST_LIVE_EDGE_DETECTION = 701;
    /**
     * Request code of the image preview that follows the camera. onActivityResult matches it as
     * the literal 702.
     */
    static final int SHOW_SENDING_IMAGE = 702;

    /**
     * Set by jobEndConfirmed to the web content URL of the job it ends. It may be null or empty
     * when no web content follows.
     */
    protected String mWebContentUrl;

    /**
     * The stop most recently shown by prepareFirstView or prepareSecondView; showRoute and
     * showAnrufenDialog read it. When changeScreen shows two stops, the first view makes stop A
     * current and the second call moves A into oldTargetStop and makes stop B current.
     */
    protected TaxiDriverResponse.StopData currentTargetStop;
    /**
     * emctoken, jobid and providerid are filled by emcSuccessReceiver after medCameraButtonPressed
     * issues its request, and are passed unchanged to the med-cam send dialogue. They stay null
     * until that broadcast has arrived.
     */
    private String emctoken;
    private String filePath;
    private String jobid;
    private TaxiDriverResponse.StopData oldTargetStop;
    /**
     * Created in setup and disposed in afterDestroy. Its asynchronous callback reports status_end,
     * which the payment and proceed tiles check before they allow the job to end.
     */
    private PermissionsRepository permissionsRepository;
    private String providerid;
    /**
     * Built by prepareTiles; prepareScrollView iterates its tiles, so prepareTiles must run first.
     */
    JobTileManager tileManager;
    private LayoutInflater mInflater = null;
    /**
     * Created once in setup from the autoredDummyDriverTab2 layout with the argument 4, then
     * reused. refreshScreen, createContentForTabbar, triggerBegin and the mobile-pay tile
     * dereference it directly, so they rely on setup having run.
     */
    MultiStopTabbar multitabbar = null;
    /**
     * When set, it is dismissed and cleared by the yes button of the price warning.
     */
    public AlertDialog dialogMisuse = null;
    /**
     * Holds the customer-message dialog so the enter-key handler can dismiss it; reset to null
     * after the dismiss.
     */
    public AlertDialog dialogMessage = null;
    /**
     * The job on screen. refreshScreen looks it up from the small-detail token in the jobs
     * repository; when that token matches no stored job it becomes null and the screen switches to
     * the job list, screen 19.
     */
    public TaxiDriverResponse.Job displayedJob = null;
    IAutoMultistopPresenter presenter = null;
    /**
     * Layout weight that setCustomStatus gives the highlighted custom-status tile; all other tiles
     * get weight 1.
     */
    public float highlight_weight = 0.8F;
    JobTileFactory tilefactory = new JobTileFactory();
    /**
     * A price that tabEndPressed prefers over jobdata.price and clears after one use. The empty
     * string means no price is pending.
     */
    private String allreadyShownPriceFromTrigger = "";

    /**
     * Receives this activity. onActivityResult calls its startCrop for photos on devices with
     * camera2 support and its showSendMedCamImageDialogue with the stored emc values.
     */
    private final TransportscheinFeatureHandler transportscheinFeatureHandler = new TransportscheinFeatureHandler(this);

    /**
     * getInt returns 0 when ypos is missing from the extras. handleScrollReceived acts on the
     * value only in landscape on a screen that is not large.
     */
    private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            final int ypos = intent.getExtras().getInt("ypos");
            handleScrollReceived(ypos);
        }
    };

    /**
     * Decides in the 702 result branch whether the photo goes through cropping or is shown and
     * offered for sending directly.
     */
    private Camera2SupportChecker camera2SupportChecker = new Camera2SupportChecker();

    /**
     * The approach, I-am-there, begin and end hint receivers all react the same way: on the UI
     * thread they call turnApproachGlowingOn on the tab bar, and afterPause turns the glow off
     * again.
     */
    private BroadcastReceiver hintApproachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check covers a hint that arrives before setup has built the tab
                    // bar.
                    if(multitabbar != null)
                        multitabbar.turnApproachGlowingOn();
                }
            });
        }
    };
    private BroadcastReceiver hintIAmThereReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(multitabbar != null)
                        multitabbar.turnApproachGlowingOn();
                }
            });
        }
    };
    private BroadcastReceiver hintBeginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(multitabbar != null)
                        multitabbar.turnApproachGlowingOn();
                }
            });
        }
    };
    private BroadcastReceiver hintEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( multitabbar != null )
                        multitabbar.turnApproachGlowingOn();
                }
            });
        }
    };
    /**
     * The chat hint only animates the client chat button, through turnChatGlowingOn.
     */
    private BroadcastReceiver hintChatReceiver = new BroadcastReceiver() {
        /**
         * Blink chaticon if a new message arrives
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    turnChatGlowingOn();
                }
            });
        }
    };
    /**
     * Every JOBDELETED broadcast, whatever job it names, hides the scanned image and returns to
     * screen 19; the extras are not read.
     */
    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	AutoMultistopActivity.this.hideScannedImageView();
        	
            // go back to jobs list
            getRouter().switchTo(19);
        }
    };

    /**
     * Rebuilds the whole screen from the repository on every JOBUPDATE, so jobdone changes made
     * elsewhere reach the tab bar and the stop panels.
     */
    private BroadcastReceiver mUpdateJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshScreen();
                }
            });
        }
    };

    /**
     * The APPROACH, IAMTHERE, BEGIN and END trigger receivers pass their intents unchanged to the
     * matching trigger method.
     */
    private BroadcastReceiver mTriggerApproachReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            triggerApproach(intent);
        }
    };
    private BroadcastReceiver mTriggerIAmThereReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            triggerIAmThere(intent);
        }
    };
    private BroadcastReceiver mTriggerBeginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            triggerBegin(intent);

        }
    };
    private BroadcastReceiver mTriggerEndReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            triggerEnd(intent);

        }
    };

    /**
     * Copies the last location fix into the shared Vars.currentlocation; doIssueCustomStatus later
     * sends these latitude and longitude values. Without a last fix the previous values stay.
     */
    private BroadcastReceiver mUpdateLocReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Vars.lastlocation != null) {
                Vars.currentlocation.latitude = Vars.lastlocation.getLatitude();
                Vars.currentlocation.longitude = Vars.lastlocation.getLongitude();
                Vars.currentlocation.accuracy = Vars.lastlocation.getAccuracy();
            }
        }
    };

    /**
     * Any BROADCAST action makes updatePriceIfPossible check again whether the price can replace
     * the title.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            updatePriceIfPossible();
        }
    };

    /**
     * Receives the old and the new stop list of a job.
     */
    private BroadcastReceiver mNewStopsReceiver = new BroadcastReceiver() {
        // Both the old and the new stop list must be present as strings; if either is missing
        // nothing opens. The JSON strings are passed unparsed to ShowStopsActivity.
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if ((intent.getExtras() != null)) {
                // new stop list

                String oldlist = (String)intent.getExtras().get("oldstoplist");
                String newlist = (String)intent.getExtras().get("newstoplist");

                if( oldlist == null || newlist == null )
                    return;

                showNewStops(oldlist, newlist);

            }
        }
    };

    /**
     * Parses the stop list from the STOPLIST extra with Gson; without extras the list stays empty.
     * If the extra itself is missing, fromJson receives a null string and returns null. The chosen
     * list goes to tabEndPressed, where only a null list can lead to ProceedJobActivity.
     */
    private BroadcastReceiver endJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            List<TaxiDriverResponse.StopData> stoplist = new ArrayList<TaxiDriverResponse.StopData>();
            if(intent != null && intent.getExtras() != null)
            {
                String stoplistjson = (String)intent.getExtras().get("com.elledor.taxibutton.intent.extra.STOPLIST");
                stoplist = gson.fromJson((String)stoplistjson,
                        new TypeToken<ArrayList<TaxiDriverResponse.StopData>>(){}.getType());
            }

            showReallyStopJobDialog(stoplist);
        }
    };

    /**
     * Each broadcast with extras overwrites all three values, so the latest request wins; a
     * broadcast without extras keeps the old values.
     */
    private BroadcastReceiver emcSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	
            if ((intent != null) && (intent.getExtras() != null)) {
                emctoken = (String) intent.getExtras().get("emctoken");
                jobid = (String) intent.getExtras().get("jobid");
                providerid = (String) intent.getExtras().get("providerid");
            }
        }
    };

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	finishSelf();
        }
    };

    /**
     * Same number as mScreenNumber and as the one isMultistopScreenActive tests. The trigger
     * methods compare the router's current screen with it.
     */
    public int thisScreenNumber = 44;

    /**
     * If the token matches the displayed job and screen 44 is current, stores status 3 and shows
     * the first stop. Any other token, including a missing one, is forwarded as SETJOBSTATUS with
     * status 3, again only while this screen is current. In every case the tab bar then shifts
     * right and the service flow starts, even without extras.
     */
    private BroadcastReceiver mApproachSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

        	if (intent.getExtras() != null) {
                String token = intent.getExtras().getString("token");

                if ((token != null) && (displayedJob != null) && token.equals(displayedJob.token)) {
                    // token is the same as in this parent activity
                	if( isMultistopScreenActive() )
                        {
                            setStatus(3);
                            changeScreen(3);
                        }
                } else {
                    if( isMultistopScreenActive() )
                    {
                        // pass the status on to the stop the token belongs to
                        Intent intentToStopover = new Intent("com.elledor.taxibutton.intent.action.SETJOBSTATUS");
                        intentToStopover.putExtra("token", token);
                        intentToStopover.putExtra("status", 3);
                        sendBroadcast(intentToStopover);
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shiftStatusBarToRight();
                }
            });
        	HaleBroadcastService.startServiceFlow();

        }
    };

    /**
     * When broadcast is sent to show the webview this gets its intent
     * and shows the webview with the given url
     */
    private final BroadcastReceiver showWebViewReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A blank or missing URL reaches showWebViewWithUrl, which ignores it.
            if (intent.getExtras() == null) return;
            String url = intent.getExtras().getString("contextweburl");
            showWebViewWithUrl(url);
        }
    };

    private BroadcastReceiver mBindaSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	// The stop status defaults to 4. It keeps that value when the stopstatus extra is
        	// missing or not an integer, because parseInt throws and the exception is ignored.
        	int stopstatus = 4;
            String contextweburl = null;
            if (intent.getExtras() != null) {
                String token = intent.getExtras().getString("token");
                try {
                    stopstatus = Integer.parseInt(intent.getExtras().getString("stopstatus"));
                } catch (Exception ex) {
                }
                contextweburl = intent.getExtras().getString("contextweburl");
                // A matching token applies the status here through tabBindaPressed; any other
                // token is forwarded to whoever owns it, in both cases only while this screen is
                // current.
                if ((token != null) && (displayedJob != null) && token.equals(displayedJob.token)) {
                    // started from this parent

                    if (isMultistopScreenActive()) {
                        tabBindaPressed(stopstatus);
                    }
                } else {

                    if( isMultistopScreenActive() )
                    {
                        Intent intentToStopover = new Intent("com.elledor.taxibutton.intent.action.SETJOBSTATUS");
                        intentToStopover.putExtra("token", token);
                        intentToStopover.putExtra("status", stopstatus);
                        sendBroadcast(intentToStopover);
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shiftStatusBarToRight();
                }
            });
            // The web view opens after every arrival broadcast with a URL; a null or blank
            // contextweburl is ignored there.
            showWebViewWithUrl(contextweburl);
        }
    };

    private BroadcastReceiver mBeginSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	
            // The stop status defaults to 5 and keeps it when the extra is missing or unparseable.
            int stopstatus = 5;
            if (intent.getExtras() != null) {
                try {
                    stopstatus = Integer.parseInt(intent.getExtras().getString("stopstatus"));
                } catch (Exception ex) {
                }

                final String token = intent.getExtras().getString("token");
                final boolean remote = intent.getExtras().getBoolean("remote", false);
                TaxiDriverResponse.JobData jobdata = null;
                if( token != null )
                    jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(token);
                // A non-empty free2 in the job's data is treated as the destination sector. On
                // this screen, a matching token runs tabBeginPressedWithDestinationSector and
                // another token is forwarded together with destsector. Off this screen only the
                // driver's destination sector is set. This branch returns early, so the tab bar
                // does not shift right.
                if((jobdata != null) && (jobdata.free2 != null) && (jobdata.free2.length() > 0)) {
                    // the job carries a destination sector
                    String destsector = jobdata.free2;
                    if( isMultistopScreenActive() )
                    {
                        if ((token != null) && (displayedJob != null) && token.equals(displayedJob.token)) {
                            // token is the same as in this parent activity
                            tabBeginPressedWithDestinationSector(token, destsector, stopstatus);
                        } else {
                            Intent intentToStopover = new Intent("com.elledor.taxibutton.intent.action.SETJOBSTATUS");
                            intentToStopover.putExtra("token", token);
                            intentToStopover.putExtra("status", stopstatus);
                            intentToStopover.putExtra("destsector", destsector );
                            sendBroadcast(intentToStopover);
                        }
                    }
                    else
                    {
                        getDriver().setDestSector(destsector);
                    }
                    return;
                } else {
                    if ((token != null) && (displayedJob != null) && token.equals(displayedJob.token)) {
                        // started from this parent
                        if (isMultistopScreenActive()) {
                            tabBeginPressed(remote, stopstatus);
                        }
                    } else {
                        if( isMultistopScreenActive() ) {
                            Intent intentToStopover = new Intent("com.elledor.taxibutton.intent.action.SETJOBSTATUS");
                            intentToStopover.putExtra("token", token);
                            intentToStopover.putExtra("status", stopstatus);
                            sendBroadcast(intentToStopover);
                        }
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shiftStatusBarToRight();
                }
            });
        }
    };

    /**
     * Signature states for SignatureStatus.status. mEndSuccessReceiver only chooses NO_NEED or
     * STARTED_AFTER_FINISH, and the upload callbacks write 3 directly.
     */
    private final int SIGNATURE_STATUS_NO_NEED = 0; // no need for signature
    private final int SIGNATURE_STATUS_STARTED_AFTER_FINISH = 1;
    private final int SIGNATURE_STATUS_SENT_BEFORE_FINISH = 3;
    private final int SIGNATURE_STATUS_SENT_AFTER_FINISH = 3;

    /**
     * After the job end was confirmed: collect a signature if one is needed,
     * otherwise continue directly.
     */
    private BroadcastReceiver mEndSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Stays NO_NEED unless the job data or the intent requires a signature; only then does
            // the signature screen open.
            int actualsignaturestatus = SIGNATURE_STATUS_NO_NEED;

            if (intent.getExtras() != null) {
                String token = intent.getExtras().getString("token");
                String contextweburl = intent.getExtras().getString("contextweburl");

                boolean forceSignature;
                // The force flag counts only when the extra is exactly the string "1"; any other
                // value, or no value, leaves it false.
                forceSignature = (intent.getExtras().getString("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE") != null)
                        && (intent.getExtras().getString("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE").equals("1"));

                boolean needsSignature = false;
                if (displayedJob != null) {
                    TaxiDriverResponse.JobData2 data2 = null;
                    if (getJobs() != null)
                        data2 = getJobs().findAdditionalDataForJob2(displayedJob.token);
                    // A signature is needed when the displayed job's second data block has a
                    // non-empty free15. No displayed job or no data block means no signature is
                    // needed.
                    needsSignature = (data2 != null) && ((data2.free15 != null) && (!data2.free15.equals("")));
                }

                if( needsSignature || forceSignature )
                    actualsignaturestatus = SIGNATURE_STATUS_STARTED_AFTER_FINISH;
                if(actualsignaturestatus != SIGNATURE_STATUS_NO_NEED)
                {
                    // Stores token, URL and job so continueAfterSignatureCheck can resume the end
                    // once the upload has finished. showSignatureFields(false) disables the back
                    // button, so this signature cannot be cancelled.
                    signatureStatus = new SignatureStatus(SIGNATURE_STATUS_STARTED_AFTER_FINISH, contextweburl, token, displayedJob);
                    showSignatureFields(false);
                }
                else
                {
                    // Without a signature the end continues at once with the token and URL from
                    // the broadcast.
                    continueAfterSignatureCheck(token, contextweburl);
                }
            }
        }
    };

    /**
     * The four failure receivers (approach, arrival, begin and end) all re-enable the tab bar's
     * big button on the UI thread so it can be pressed again.
     */
    private BroadcastReceiver mStartFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reactivateOldButton();
                }
            });
        }
    };

    private BroadcastReceiver mBindaFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reactivateOldButton();
                }
            });
        }
    };
    
    private BroadcastReceiver mBeginFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reactivateOldButton();
                }
            });
        }
    };
    
    private BroadcastReceiver mEndFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reactivateOldButton();
                }
            });
        }
    };

	/**
	 * Set by changeMoreButton: true once the received scroll position exceeds 50.
	 */
	public boolean moreFlag = false;

	// destination address parts

	protected String dstreet = "";
	protected String dhouse = "";
	protected String dcity = "";
	protected String dzip = "";

	/**
	 * Looked up in prepareSigButtons and replaced by a fresh instance in hideSignatureFields. The
	 * new view takes the same id, so saveSignature still finds it by id.
	 */
	SignatureView signatureView1 = null;

    private Gson gson = new Gson();
    /**
     * Tile views created by prepareScrollView; a field stays null when its tile type is not in the
     * tile set. refreshScreen shows or hides the station and proceed tiles according to the stop
     * count.
     */
    private RelativeLayout relStationButton;
    private RelativeLayout relRetourButton;
    private RelativeLayout relHealthButton;
    private RelativeLayout relTrashButton;
    private RelativeLayout relRouteButton;
    private RelativeLayout relCardpaymentButton;
    private RelativeLayout relTapToPayPaymentButton;
    private RelativeLayout relMobilePayButton;
    private RelativeLayout relSignatureButton;
    private RelativeLayout relQRButton;
    private RelativeLayout relUpButton;
    private RelativeLayout relMedcamButton;
    private RelativeLayout relProceedButton;
    private RelativeLayout relCallButton;
    private RelativeLayout relPrinterButton;

    private RelativeLayout relCommentButton;
    private RelativeLayout relMoreButton;

    private RelativeLayout relMapButton;

    private AlertDialog printDialog;

    /**
     * Reset to false on every resume in afterResume.
     */
    public boolean bShowSignature = false;

    /**
     * Result broadcasts of the card read; on the UI thread, success and error each only show a
     * toast.
     */
    private BroadcastReceiver egkSuccessListener = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleEgkSuccess();
                }
            });
        }
    };

    private BroadcastReceiver egkFailureListener = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleEgkError();
                }
            });

        }
    };

    /**
     * The broadcast carries the job destination as JSON under jobjson, and handleAcceptBeforeNav
     * starts navigation to it. Without extras nothing happens.
     */
    private BroadcastReceiver acceptOkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getExtras() != null) {
                final String jobjson = intent.getExtras().getString("jobjson");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAcceptBeforeNav(jobjson);
                    }
                });
            }
        }
    };

    private BroadcastReceiver acceptErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	handleAcceptBeforeNavError();
                }
            });
        }
    };

    /**
     * Created by the no-argument constructor while the activity is built, so it posts to the main
     * looper. The one-second and half-second delays in this class all run through it.
     */
    Handler handler = new Handler();
    /**
     * The voice tabs are inflated only when voice transmission is allowed and stay null otherwise,
     * so every use checks them for null.
     */
    RelativeLayout rovoicetab = null;
    Friend rovoicefriend = null;
    /**
     * Built once by createRovoiceRunnableIfNull; rovoiceButtonPressed removes it from the handler
     * so a pending run is cancelled.
     */
    Runnable runHideRoVoiceButton = null;
    RelativeLayout playvoicetab = null;

    /**
     * Hands the driverid extra to showRoVoiceButton; without extras nothing happens.
     */
    private BroadcastReceiver mRoVoiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // show the voice push button
        	Bundle extras = intent.getExtras();
        	if( extras != null )
        	{
        		String driverid = extras.getString("driverid");
                AutoMultistopActivity.this.showRoVoiceButton(driverid);
        	}
        }
    };

    /**
     * Snapshot of the job end that a signature belongs to. status takes the values 1, for a
     * signature required after the end, and 3, once the upload has finished whether it succeeded
     * or failed.
     */
    class SignatureStatus {
        public int status;
        public String webContentUrl;
        public String token;
        public TaxiDriverResponse.Job displayedJob;

        public SignatureStatus(int status, String webContentUrl, String token, TaxiDriverResponse.Job displayedJob) {
            this.status = status;
            this.webContentUrl = webContentUrl;
            this.token = token;
            this.displayedJob = displayedJob;
        }
    }

    /**
     * Parallel lists indexed by custom status number: entry i of each list belongs to the same
     * tile, and setCustomStatus walks all four together.
     */
    private ArrayList<RelativeLayout> customizedLayouts = new ArrayList<RelativeLayout>();

    private ArrayList<Button> customizedButtons = new ArrayList<Button>();

    private ArrayList<TextView> customizedTextViews = new ArrayList<TextView>();

    private ArrayList<RoundedRectangleView> customizedRects = new ArrayList<RoundedRectangleView>();

	/**
	 * Set by the accept button's delayed runnable. ACTION_UP checks it to tell a full one-second
	 * press from a short tap.
	 */
	private boolean isLongPress = false;
  //The class that implements the BusinessLogic Layer in MVP style


    @Override
    public void setup() {
        // Screen 44 identifies this screen to the router and matches the number that
        // isMultistopScreenActive tests.
        mScreenNumber = 44;

        // FEATURE_NO_TITLE has to be requested before setContentView, which is why this block runs
        // before the layout is set.
        if(config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.autodetailjob2);

        //Change Orientation from Preference-Settings
        SystemTools.updateScreenOrientationForActivity(this);

		//Saver Flag setzen !!
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The repository is built on the activity held by the dependency registry, not on this
        // screen.
        permissionsRepository = new PermissionsRepository(
                DependencyRegistry.getInstance().activity()
        );

        presenter = DependencyRegistry.getInstance().getAutoMultistopPresenter();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
        // Each receiver is registered on the application context as not exported, so broadcasts
        // from other apps cannot reach it. Each registration has a matching unregisterReceiver in
        // afterDestroy; a new receiver needs both.
        IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.JOBDELETED");
    	ContextCompat.registerReceiver(getApplicationContext(), mDeleteJobReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    	intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.JOBUPDATE");
    	ContextCompat.registerReceiver(getApplicationContext(), mUpdateJobReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    	intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.APPROACH_SUCCESS_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mApproachSuccessReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    	intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BINDA_SUCCESS_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mBindaSuccessReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SHOW_WEB_VIEW");
        ContextCompat.registerReceiver(getApplicationContext(), showWebViewReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BEGIN_SUCCESS_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mBeginSuccessReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END_SUCCESS_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mEndSuccessReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// mEndSuccessReceiver is registered under both the multistop and the plain END_SUCCESS
		// action, so either confirmation leads into the signature check.
		intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END_SUCCESS");
        ContextCompat.registerReceiver(getApplicationContext(), mEndSuccessReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SCROLLDOWN");
        ContextCompat.registerReceiver(getApplicationContext(), scrollReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //failures
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.APPROACH_FAILURE_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mStartFailureReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BINDA_FAILURE_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mBindaFailureReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BEGIN_FAILURE_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mBeginFailureReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END_FAILURE_MULTISTOP");
        ContextCompat.registerReceiver(getApplicationContext(), mEndFailureReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWROMICRO");
    	ContextCompat.registerReceiver(getApplicationContext(), mRoVoiceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		//UI-Trigger
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.APPROACH");
        ContextCompat.registerReceiver(getApplicationContext(), mTriggerApproachReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.IAMTHERE");
        ContextCompat.registerReceiver(getApplicationContext(), mTriggerIAmThereReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.BEGIN");
        ContextCompat.registerReceiver(getApplicationContext(), mTriggerBeginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.END");
        ContextCompat.registerReceiver(getApplicationContext(), mTriggerEndReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.UPDATELOC");
        ContextCompat.registerReceiver(getApplicationContext(), mUpdateLocReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.NEWSTOPS");
        ContextCompat.registerReceiver(getApplicationContext(), mNewStopsReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.approach");
        ContextCompat.registerReceiver(getApplicationContext(), hintApproachReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.iamthere");
        ContextCompat.registerReceiver(getApplicationContext(), hintIAmThereReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.begin");
        ContextCompat.registerReceiver(getApplicationContext(), hintBeginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.end");
        ContextCompat.registerReceiver(getApplicationContext(), hintEndReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.hint.chat");
        ContextCompat.registerReceiver(getApplicationContext(), hintChatReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.BROADCAST");
        ContextCompat.registerReceiver(getApplicationContext(), mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_SUCCESS");
        ContextCompat.registerReceiver(getApplicationContext(), acceptOkReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_BEFORENAV_ERROR");
        ContextCompat.registerReceiver(getApplicationContext(), acceptErrorReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //eGK Support
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_EGK_SUCCESS");
        ContextCompat.registerReceiver(getApplicationContext(), egkSuccessListener, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_EGK_ERROR");
        ContextCompat.registerReceiver(getApplicationContext(), egkFailureListener, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        ContextCompat.registerReceiver(getApplicationContext(), mFinishReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.ENDJOBWITHSTOPS");
        ContextCompat.registerReceiver(getApplicationContext(), endJobReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.EMC_SUCCESS");
        ContextCompat.registerReceiver(getApplicationContext(), emcSuccessReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The tile set is prepared first because prepareScrollView builds its grid from the tile
        // manager. prepareSigButtons looks up the signature view that hideSignatureFields later
        // replaces.
        prepareTiles();
        prepareScrollView();
        prepareSigButtons();
        prepareRoVoiceTab();
        preparePlayTab();

        // Reiterleiste für die Haltestellen
        if (multitabbar == null) {
            RelativeLayout relHaltestellen = findViewById(R.id.autoredDummyDriverTab2);
            // The tab bar is built only when none exists yet, so a repeated setup keeps the
            // existing tab bar and its slots.
            multitabbar = new MultiStopTabbar(this, relHaltestellen, 4);
            multitabbar.buildTabbar();
        }

        //Chat-Button für den Kunden-MapTalk-Server-Chat
        final Button btnChat = findViewById(R.id.btnClientChat);
        if (btnChat != null) {
            // The chat button starts hidden; refreshScreen shows it when the job's free10 is
            // non-empty.
            btnChat.setVisibility(View.GONE);
            btnChat.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OpenClientChat();
                        }
                    });
                }
            });
        }

        //Anpassen des Buttontextes hochscrollen / runterscrollen
        final MyScrollView sv = findViewById(R.id.scrollDetailBottom);
        if (sv!=null) {
            // Recolours the arrow buttons on every scroll to show how far the bottom area can
            // still move.
            sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {

                    //Scroll von 100% heißt dass ich ganz runtergescrollt bin
                    int scrollUnits = sv.getChildAt(0).getBottom()-sv.getHeight();
                    double percent = (sv.getScrollY()/((double)scrollUnits))*100.0;

                    final Button btnUp = findViewById(R.id.btnUpArrow);
                    final Button btnDown = findViewById(R.id.btnDownArrow);

                    if (btnDown==null) return;
                    if (btnUp==null) return;

                    // Above 95 percent the down arrow turns grey, and below 5 percent the up arrow
                    // does. When the content fits the view, scrollUnits is 0 and 0/0 gives NaN;
                    // neither comparison holds, so both arrows turn white.
                    if (percent>95) {
                        btnDown.setTextColor(getResources().getColor(R.color.darkgray));
                    } else {
                        btnDown.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (percent<5) {
                        btnUp.setTextColor(getResources().getColor(R.color.darkgray));
                    } else {
                        btnUp.setTextColor(getResources().getColor(R.color.white));
                    }

                }
            });
        }

        //Start: filled "up"
        final Button btnUp = findViewById(R.id.btnUpArrow);
        final Button btnDown = findViewById(R.id.btnDownArrow);
        if (btnUp!=null) {
            btnUp.setTextColor(getResources().getColor(R.color.darkgray));
        }

    }



	@Override
	public void handleScrollReceived(int ypos) {
	     // Only landscape on a non-large screen records the scroll position, matching the
	     // single-tile rows that prepareScrollView uses there.
	     if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
	         changeMoreButton(ypos);
	     }
	}
    
	/**
	 * Opens ShowStopsActivity with the displayed job's token and both lists. Any exception, such
	 * as a null displayedJob, is swallowed and nothing opens.
	 */
	public void showNewStops(String sOldStopList, String sNewStopList) {
        try {
            Intent intent = new Intent(this, ShowStopsActivity.class);
            intent.putExtra("token", displayedJob.token);
            intent.putExtra("oldstoplist", sOldStopList);
            intent.putExtra("newstoplist", sNewStopList);
            startActivity(intent);
        } catch(Exception e) { }
	}

    /**
     * On pause the tab bar glow stops and both voice tabs are hidden, so nothing from the old
     * state shows on return.
     */
    @Override
    public void afterPause() {
        if (multitabbar!=null)
            multitabbar.turnApproachGlowingOff();

        hideRoVoiceButton();
		hidePlayButton();
    }



    
    /**
     * Writes the status text into displayedJob and saves the whole job store at once. displayedJob
     * must be set. Callers follow up with changeScreen to show the matching stop.
     */
    public void setStatus(int statusID) {
    	displayedJob.jobdone = String.valueOf(statusID);
        if (this.getJobs()!=null) {
            this.getJobs().saveAllStoredJobs(this.getApplicationContext(), "AutoMultistop setStatus");
        }
    }

    /**
     * Order matters: refreshScreen reloads displayedJob first, and the later Hale check reads it.
     */
    @Override
    public void afterResume() {

        getRouter().addScreenToHistory(44);

        //Anzeige updaten
        refreshScreen();
        bShowSignature = false;

        // Authentication starts only when neither a driver nor a car is active and no driver
        // dialog is open yet, so repeated resumes do not open the dialog twice.
        if (getDriver().getActiveDriver()==null &&
                getDriver().getActiveCar()==null &&
                !DriverAdministrator.bDriverDialogOpen) {
            //Erst Fahrer/Fahrzeugauswahldialog anzeigen
            getDriver().startDriverAuthentication();
        }

        //Get back to Start-Scroll-Position
        returnBottomScrollViewToStartPosition();

        //Special Hale Taxameter Support - if current Job is a new one from Hale-Taxameter, ask for new zone
        checkIfNewJobFromHaleTaxameter();

    }

    /**
     * Shows the sector dialog at most once per token. The early return skips tokens already
     * recorded, and a matching token is recorded before the dialog opens.
     */
    private void checkIfNewJobFromHaleTaxameter() {

        if (displayedJob == null) return;
        if (getVars().findHaleTokens(displayedJob.token)) return;

        String mytoken = getVars().myHaleJobToken();
        if (displayedJob.token.equals(mytoken)) {
            //Alright - new token from HaleTaxameter
            //Ask for the new Daytime-Zone
            getVars().addHaleToken(displayedJob.token);
            DependencyRegistry.getInstance().driver().showSectorDialog(this);
        }

    }
            //Signatur-Anzeige ggf. ausblenden
            //Zurück zur Liste

        	//Preis-Daten aktualisieren


	public void updatePriceIfPossible() {

		//Flag immer im zentralen Vars-Repository prüfen!
		boolean bFlag = getVars().isShowPriceFlag();
		// The price replaces the title only when the flag is set and the job has status 5. Every
		// other case, including a null displayedJob, only resets the title to 25 dip.
		if (bFlag) {
			//Prüfen, ob wir überhaupt einen Preis zeigen können
			if (displayedJob!=null && displayedJob.jobdone.equals("5")) {
				TextView title = findViewById(R.id.autoredTitle);
				TextView uhrz = findViewById(R.id.autoredZeit);
				TextView datum = findViewById(R.id.autoredStrasse);
				TextView ort = findViewById(R.id.autoredOrt);
				TextView pers = findViewById(R.id.autoredPers);
				TextView entf = findViewById(R.id.autoredEntf);
				TextView info = findViewById(R.id.autoredMehr);
				ImageView img = findViewById(R.id.imgBack);
				RelativeLayout rel1 = findViewById(R.id.relInfo1);
				RelativeLayout rel2 = findViewById(R.id.relInfo2);
				if (title!=null) {

					// With a temporary price, the title shows it at 59 dip and the other lines
					// turn grey. Without one, the colours go back to white, the panels get the red
					// background, and the title shows the preorder or job text with the customer
					// name, or * when there is no customer.
					if (getVars().getTempJobPrice()!=null) {
						title.setText("" + getVars().getTempJobPrice());
						uhrz.setTextColor(getResources().getColor(R.color.pricegrey));
						datum.setTextColor(getResources().getColor(R.color.pricegrey));
						ort.setTextColor(getResources().getColor(R.color.pricegrey));
						pers.setTextColor(getResources().getColor(R.color.pricegrey));
						if (entf != null) {
							entf.setTextColor(getResources().getColor(R.color.pricegrey));
						}
						info.setTextColor(getResources().getColor(R.color.pricegrey));
						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 59);
					} else {
						uhrz.setTextColor(getResources().getColor(R.color.white));
						datum.setTextColor(getResources().getColor(R.color.white));
						ort.setTextColor(getResources().getColor(R.color.white));
						pers.setTextColor(getResources().getColor(R.color.white));
						if (entf != null) {
							entf.setTextColor(getResources().getColor(R.color.white));
						}
						info.setTextColor(getResources().getColor(R.color.white));
						img.setImageDrawable(getResources().getDrawable(R.drawable.xmetrored));
						if (rel1 != null) {
							rel1.setBackgroundResource(R.drawable.xmetrored);
						}
						if (rel2 != null) {
							rel2.setBackgroundResource(R.drawable.xmetrored);
						}

						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

						if (Utils.checkIfPreorder(displayedJob) == true) {
							String text = getString(R.string.Title_PreorderFor);
							if (displayedJob.customer != null)
								title.setText(text + " " + displayedJob.customer.name);
							else title.setText(text + " *");
						} else {
							//Kein Preorder
							String text = getString(R.string.Title_JobFor);
							if (displayedJob.customer != null)
								title.setText(text + " " + displayedJob.customer.name);
							else title.setText(text + " *");
						}
					}

				}
			} else {
				TextView title = findViewById(R.id.autoredTitle);
				if (title!=null) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				}
			}
		} else {
			TextView title = findViewById(R.id.autoredTitle);
			if (title!=null) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			}
		}

	}

	public void turnChatGlowingOn() {
		final Button btnChat = findViewById(R.id.btnClientChat);
		if (btnChat==null) return;
		// The animation is reloaded on each call; with fill-after false, the button returns to its
		// normal look when the animation ends.
		chatAnimation = AnimationUtils.loadAnimation(this, R.anim.chatbuttonhint);
	    chatAnimation.setFillAfter(false);
		btnChat.startAnimation(chatAnimation);
	}



    /**
     * Ends the job for mobile payment, but only at the last station; anywhere else a dialog asks
     * the driver to press again once the trip is over.
     */
    private void handleMobilePayButton() {

        //Deadman-Reset
        Intent deadman = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
        // Every payment tile resets the dead-man timer first, before any check can return early.
        sendBroadcast(deadman);

        if (multitabbar.isLastStation()) {           

			if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
				MainActivity main = (MainActivity)DependencyRegistry.getInstance().activity();
				// The job is parked on MainActivity before the permission check.
				// showUncompletePrice and the fixed-price dialog's back button clear it again.
				main.JobForMobilePayment = displayedJob;
			}
            
            // Permissions arrive asynchronously, so the UI work is posted to the main thread.
            // Ending is refused with the taximeter toast unless status_end is granted or the job
            // carries the override flag, free5 equal to "1".
            permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
                @Override
                public void onPermissions(PermissionsData maptalkPermissions) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!maptalkPermissions.status_end &&
									!isFlagOverride()
									) {
                                if (getAlerts() != null)
									getAlerts().showTaxameterToast();
                            } else {
                                
                                //Zusatzdaten zur Fahrt (kann null sein)
                                TaxiDriverResponse.JobData2 add = null;
                                if (getJobs() != null)
                                	add = getJobs().findAdditionalDataForJob2(displayedJob.token);
                                
                                if (add != null) {
                                	// Setting free10 to "1" makes tabEndPressed set
                                	// requestPriceBeforeLogout, so the price dialog opens unless a
                                	// fixed price takes precedence; free11 is set to "1" as well.
                                	add.free10 = "1";
                                	add.free11 = "1";
                                }

                                // With a null stop list, tabEndPressed opens ProceedJobActivity
                                // instead when station selection is on and the job has more than
                                // two stops.
                                tabEndPressed(null);
                            }
                        }
                    });
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert = builder.create();
            alert.setTitle(R.string.Alert_Title_Info);
            alert.setMessage("Bitte drücke hier, wenn die Fahrt beendet ist.");
            alert.setButton(getResources().getString(R.string.Button_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
            GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        }
    }

    /**
     * Reads the detailback and detailtext colours of the current profile; when a profile exists,
     * both keys must be in it, because their fields are read without null checks. The background
     * colour goes to the rounded rectangles of both info panels, which invalidate redraws. The
     * text colour, with its alpha, goes to the seven detail text views.
     */
    private void setColors() {
        ColorStore.MyColorProfile mycolors = DependencyRegistry.getInstance().colorStoreManager().getCurrentColorProfile(this);
        if (mycolors != null) {
            ColorStore.MyColor backCol = mycolors.hashColors.get("detailback");
            ColorStore.MyColor textCol = mycolors.hashColors.get("detailtext");

            int backRed = backCol.red;
            int backGreen = backCol.green;
            int backBlue = backCol.blue;
            int textRed = textCol.red;
            int textGreen = textCol.green;
            int textBlue = textCol.blue;
            int textAlpha = textCol.alpha;

            RelativeLayout relMain1 = (RelativeLayout) findViewById(R.id.relInfo1);
            if (relMain1 != null) {
                RoundedRectangleView mOval = (RoundedRectangleView) relMain1.findViewById(R.id.roundedRectView);
                if (mOval != null) {
                    mOval.red_value = backRed;
                    mOval.green_value = backGreen;
                    mOval.blue_value = backBlue;
                    mOval.invalidate();
                }
            }

            RelativeLayout relMain2 = (RelativeLayout) findViewById(R.id.relInfo2);
            if (relMain2 != null) {
                RoundedRectangleView mOval = (RoundedRectangleView) relMain2.findViewById(R.id.roundedRectView);
                if (mOval != null) {
                    mOval.red_value = backRed;
                    mOval.green_value = backGreen;
                    mOval.blue_value = backBlue;
                    mOval.invalidate();
                }
            }

            TextView detTitle = (TextView) findViewById(R.id.autoredTitle);
            if (detTitle != null) {
                detTitle.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detZeit = (TextView) findViewById(R.id.autoredZeit);
            if (detZeit != null) {
                detZeit.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detStr = (TextView) findViewById(R.id.autoredStrasse);
            if (detStr != null) {
                detStr.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detOrt = (TextView) findViewById(R.id.autoredOrt);
            if (detOrt != null) {
                detOrt.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detPers = (TextView) findViewById(R.id.autoredPers);
            if (detPers != null) {
                detPers.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detEntf = (TextView) findViewById(R.id.autoredEntf);
            if (detEntf != null) {
                detEntf.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detMehr = (TextView) findViewById(R.id.autoredMehr);
            if (detMehr != null) {
                detMehr.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }

        }
    }

    public void refreshScreen() {
        // The token comes from the jobs repository's small-detail slot, which updateDisplayWithJob
        // sets. The job is read again on each refresh so that changes in the store show up.
        String token = DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
        displayedJob = (getJobs() != null ? getJobs().findJobWithToken(token) : null);

        SystemTools.updateScreenOrientationForActivity(this);

        setColors();

        multitabbar.reloadColors();

        if (displayedJob != null) {
            TaxiDriverResponse.JobData2 jobdata2 = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(displayedJob.token);
            ArrayList<TaxiDriverResponse.StopData> stoplist = DependencyRegistry.getInstance().jobs().findStopList(displayedJob.token);
            // Without a stop list, the station and proceed tiles are hidden. With one, the station
            // tile shows, and the proceed tile appears only for more than two stops: 3 stops show
            // it, 2 do not.
            if (stoplist == null) {
                relStationButton.setVisibility(View.GONE);
                if (relProceedButton != null)
                    relProceedButton.setVisibility(View.GONE);
            } else {
                relStationButton.setVisibility(View.VISIBLE);
                if (stoplist.size() > 2) {
                    if (relProceedButton != null)
                        relProceedButton.setVisibility(View.VISIBLE);
                } else {
                    if (relProceedButton != null)
                        relProceedButton.setVisibility(View.GONE);
                }
            }
            // A non-empty free6 is drawn as a coloured circle; drawColoredCircle hides the circle
            // itself if the colour cannot be parsed.
            if (jobdata2 != null && jobdata2.free6 != null && !jobdata2.free6.equals("")) {
                drawColoredCircle(jobdata2.free6);

            } else {
                hideColoredCircle();
            }

            Timber.d("Displayed job: \n" + displayedJob.token);

            // The displayed token is saved to the stores before the tab bar is rebuilt from it.
            DependencyRegistry.getInstance().stores().saveToken(displayedJob.token);
            createContentForTabbar();

            // A jobdone that is not a number throws here, before the custom-status branch, and the
            // exception is ignored, so the previous layout stays. With customized statuses, the
            // job's custom status number drives setCustomStatus; otherwise the status is written
            // back and the screen drawn again.
            try {
                int statusNr = Integer.parseInt(displayedJob.jobdone);
                changeScreen(statusNr);
                if (DependencyRegistry.getInstance().statusConfig().isCustomized()) {
                    int customStatusNr = DependencyRegistry.getInstance().jobs().getCustomStatusForJob(displayedJob.token);
                    setCustomStatus(customStatusNr);
                } else {
                    setStatus(statusNr);
                    changeScreen(statusNr);
                }
            } catch (Exception ignored) {
            }

            // The client chat button shows only when the job's free10 is non-empty.
            Button btnClient = (Button) findViewById(R.id.btnClientChat);
            if (jobdata2 != null && jobdata2.free10 != null && !jobdata2.free10.equals("")) {
                if (btnClient != null)
                    btnClient.setVisibility(View.VISIBLE);
            } else {
                if (btnClient != null)
                    btnClient.setVisibility(View.GONE);
            }
        } else {

            // The job is no longer in the store, so the screen leaves for the job list, screen 19.
            hideScannedImageView();
            getRouter().switchTo(19);
        }
    }


    /**
     * Fills the tab bar with one slot per step: Start with status 3 for the first stop; for every
     * stop except the last, an I-am-there slot and a Begin slot with consecutive statuses from 4
     * on; and End with status 1 for the last stop. Each slot carries a REQUEST_MULTISTOP intent
     * with the stop token and the target status.
     */
    public void createContentForTabbar() {

        multitabbar.clearSlotContent();
        if (displayedJob != null) {
            // The presenter's list must not be empty, because the first stop is read without a
            // size check.
            ArrayList<TaxiDriverResponse.StopData> jobAsStops = presenter.getStoplistForToken(displayedJob);
            int stops = jobAsStops.size();

            TaxiDriverResponse.StopData sd = jobAsStops.get(0);
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_APPROACH");
            intent.putExtra("stoptoken", sd.stoptoken);
            intent.putExtra("stopstatus", 3);
            String label = "" + getString(R.string.Status_Start);
            multitabbar.addSlotContent(label, intent);
            sd.jobdone = "3";
            int setStatus = 4;
            int stopCounter = 1;
            // Example with 3 stops: Start 3; then I-am-there 4 labelled 1/3 and Begin 5 labelled
            // 2/3 for stop 0; then 6 labelled 2/3 and 7 labelled 3/3 for stop 1; then End 1 for
            // stop 2. Each non-last stop keeps its Begin status in jobdone, here 5 and 7.
            for (int i = 0; i < jobAsStops.size() - 1; i++) {
                sd = jobAsStops.get(i);
                intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_IAMTHERE");
                intent.putExtra("stoptoken", sd.stoptoken);
                intent.putExtra("stopstatus", setStatus);
                label = "" + getString(R.string.Status_IAmThere);
                // A stop token that is null or "-1" gets no counter suffix in its label.
                if (!(sd.stoptoken == null || sd.stoptoken.equals("-1"))) {
                    label += "\n" + stopCounter + "/" + stops;
                }
                multitabbar.addSlotContent(label, intent);
                sd.jobdone = "" + setStatus++;
                stopCounter++;
                sd = jobAsStops.get(i);
                intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_BEGIN");
                intent.putExtra("stoptoken", sd.stoptoken);
                intent.putExtra("stopstatus", setStatus);
                label = "" + getString(R.string.Status_Begin);
                if (!(sd.stoptoken == null || sd.stoptoken.equals("-1"))) {
                    label += "\n" + stopCounter + "/" + stops;
                }
                multitabbar.addSlotContent(label, intent);
                sd.jobdone = "" + setStatus++;

            }
            sd = jobAsStops.get(jobAsStops.size() - 1);
            intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_END");
            intent.putExtra("stoptoken", sd.stoptoken);
            intent.putExtra("stopstatus", 1);
            label = "" + getString(R.string.Status_End);
            multitabbar.addSlotContent(label, intent);
            sd.jobdone = "1";
        }
        // A null jobdone, or one containing "null", skips the status update. Otherwise the stop
        // list size and the numeric status reach the tab bar before it is redrawn.
        if (displayedJob != null && displayedJob.jobdone != null && !displayedJob.jobdone.contains("null")) {
            int statusnum = Integer.parseInt(displayedJob.jobdone);
            ArrayList<TaxiDriverResponse.StopData> stoplist = DependencyRegistry.getInstance().jobs().findStopList(displayedJob.token);
            if (stoplist != null)
                multitabbar.setStopListSize(stoplist.size());
            multitabbar.redrawTabbar();
            multitabbar.updateStatus(statusnum);
        }

    }



    /**
     * Mirrors setup. Every receiver registered there on the application context is unregistered
     * here, because that context outlives the activity and would otherwise keep the receivers, and
     * through them this activity, in memory.
     */
    @Override
    public void afterDestroy() {
        if (permissionsRepository != null)
            permissionsRepository.dispose();

        if (mUpdateLocReceiver != null) getApplicationContext().unregisterReceiver(mUpdateLocReceiver);

        if (mNewStopsReceiver != null) getApplicationContext().unregisterReceiver(mNewStopsReceiver);

        //unregister receiver
        if (mFinishReceiver != null) getApplicationContext().unregisterReceiver(mFinishReceiver);

        if (endJobReceiver != null) getApplicationContext().unregisterReceiver(endJobReceiver);

        if (mDeleteJobReceiver != null) getApplicationContext().unregisterReceiver(mDeleteJobReceiver);

        if (mUpdateJobReceiver != null) getApplicationContext().unregisterReceiver(mUpdateJobReceiver);

        if (mApproachSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mApproachSuccessReceiver);

        if (mBindaSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mBindaSuccessReceiver);

        if (mBeginSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mBeginSuccessReceiver);

        if (showWebViewReceiver != null)
            getApplicationContext().unregisterReceiver(showWebViewReceiver);

        if (mEndSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mEndSuccessReceiver);

        if (scrollReceiver != null) getApplicationContext().unregisterReceiver(scrollReceiver);

        if (mStartFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mStartFailureReceiver);

        if (mBindaFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mBindaFailureReceiver);
        if (mBeginFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mBeginFailureReceiver);
        if (mEndFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mEndFailureReceiver);
        if (mRoVoiceReceiver != null)
            getApplicationContext().unregisterReceiver(mRoVoiceReceiver);

        if (mTriggerApproachReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerApproachReceiver);
        if (mTriggerIAmThereReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerIAmThereReceiver);
        if (mTriggerBeginReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerBeginReceiver);
        if (mTriggerEndReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerEndReceiver);

        if (hintApproachReceiver != null)
            getApplicationContext().unregisterReceiver(hintApproachReceiver);
        if (hintIAmThereReceiver != null)
            getApplicationContext().unregisterReceiver(hintIAmThereReceiver);
        if (hintBeginReceiver != null)
            getApplicationContext().unregisterReceiver(hintBeginReceiver);
        if (hintEndReceiver != null)
            getApplicationContext().unregisterReceiver(hintEndReceiver);

        if (hintChatReceiver != null)
            getApplicationContext().unregisterReceiver(hintChatReceiver);

        if (mBroadcastReceiver != null)
            getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        if (acceptOkReceiver != null)
            getApplicationContext().unregisterReceiver(acceptOkReceiver);
        if (acceptErrorReceiver != null)
            getApplicationContext().unregisterReceiver(acceptErrorReceiver);
        if (egkSuccessListener != null)
            getApplicationContext().unregisterReceiver(egkSuccessListener);
        if (egkFailureListener != null)
            getApplicationContext().unregisterReceiver(egkFailureListener);
        if (emcSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(emcSuccessReceiver);
    }

    public void finishSelf() {
        this.finish();
    }


    /**
     * Ignores null. Otherwise it points the small-detail token at the job and rebuilds the screen
     * for it.
     */
    public void updateDisplayWithJob(TaxiDriverResponse.Job job) {
        if (job != null) {
            DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(job.token);
            refreshScreen();
        }
    }


    /**
     * A trigger for another job, or for a token not in the store (changedJob null, which
     * updateDisplayWithJob ignores), switches the display. For the displayed job, the start button
     * is disabled while this screen is current.
     */
    public void triggerApproach(Intent intent) {

        Button tabAnfButton = (Button) findViewById(R.id.statusStart);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String jobToken = extras.getString("token");
            TaxiDriverResponse.Job changedJob = (getJobs() != null ? getJobs().findJobWithToken(jobToken) : null);
            if (changedJob == null || displayedJob == null || changedJob.token == null || !changedJob.token.equals(displayedJob.token)) {
                updateDisplayWithJob(changedJob);
            } else {
                if (getRouter().getCurrentScreen() == thisScreenNumber) {
                    if (tabAnfButton != null) tabAnfButton.setEnabled(false);
                }
            }
        }
        // The service flow starts for every approach trigger, whatever job it names.
        HaleBroadcastService.startServiceFlow();
    }


    /**
     * Same switch-or-disable logic as triggerApproach, applied to the arrival button.
     */
    public void triggerIAmThere(Intent intent) {
        Button binDa = (Button) findViewById(R.id.statusBinDa);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String jobToken = extras.getString("token");
            TaxiDriverResponse.Job changedJob = (getJobs() != null ? getJobs().findJobWithToken(jobToken) : null);
            if (changedJob == null || displayedJob == null || changedJob.token == null || !changedJob.token.equals(displayedJob.token)) {
                updateDisplayWithJob(changedJob);
            } else {
                if (getRouter().getCurrentScreen() == thisScreenNumber)
                    binDa.setEnabled(false);
            }
        }
    }


    /**
     * Unlike the other triggers, this one ignores the intent's token. It sets the tab bar status
     * to 1, stores status 5 for the displayed job, marks the cab busy and broadcasts the new cab
     * status.
     */
    public void triggerBegin(Intent intent) {

        multitabbar.updateStatus(Integer.parseInt("1"));
        if (displayedJob != null) {
            setStatus(5);
            changeScreen(5);
            displayedJob.jobdone = new String("5");
            if (getJobs() != null)
                getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBindaPressed");
        }

        getVars().setCabStatus("busy");
        Intent cabStatusIntent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        cabStatusIntent.putExtra("cabstatus", getVars().getCabStatus());

        getApplicationContext().sendBroadcast(cabStatusIntent);
    }

    /**
     * Only switches the display to another job; for the displayed job, or when the token is
     * missing, nothing happens.
     */
    public void triggerEnd(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String jobToken = extras.getString("token");
            String price = extras.getString("price");
            if (jobToken != null) {
                TaxiDriverResponse.Job changedJob = (getJobs() != null ? getJobs().findJobWithToken(jobToken) : null);
                if (changedJob == null || displayedJob == null || changedJob.token == null || !changedJob.token.equals(displayedJob.token)) {
                    updateDisplayWithJob(changedJob);
                }
            }

        }
    }

    public boolean isMultistopScreenActive() {
        // True only while the router shows screen 44. Every success receiver uses this test before
        // it acts or forwards a status.
        return getRouter().getCurrentScreen() == 44;
    }

    /**
     * For the displayed job, the end is confirmed locally while this screen is current. For
     * another job, status 1 is forwarded by broadcast and, when a URL exists, the web content
     * opens.
     */
    private void continueAfterSignatureCheck(String jobtoken, String webcontenturl) {
        if (jobtoken != null && displayedJob != null && jobtoken.equals(displayedJob.token)) {
            if (isMultistopScreenActive()) jobEndConfirmed(webcontenturl);
        } else {
            if (isMultistopScreenActive()) {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.SETJOBSTATUS");
                intent.putExtra("token", jobtoken);
                intent.putExtra("status", 1);
                sendBroadcast(intent);

                if (webcontenturl != null && webcontenturl.length() > 0) {
                    DependencyRegistry.getInstance().jobs().setCurrentContextUrl(webcontenturl);
                    getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT"));
                }
            }
        }
    }


    /**
     * Opens the stop overview for the displayed job; without a job or a token nothing happens.
     */
    public void tabStationPressed() {
        if (displayedJob != null && displayedJob.token != null) {
            Intent intent = new Intent(this, ShowStopsActivity.class);
            intent.putExtra("token", displayedJob.token);
            startActivity(intent);
        }
    }

    public void returnBottomScrollViewToStartPosition() {
        MyScrollView sv = (MyScrollView) findViewById(R.id.scrollDetailBottom);
        sv.scrollTo(0, 0);
    }

    /**
     * Scrolls by 125 dp, or by 90 dp in landscape on a non-large screen, converted to pixels: at
     * density 2 that is 250 px or 180 px.
     */
    public void tabMorePressed() {
        Timber.d("tabMorePressed");

        MyScrollView sv = (MyScrollView) findViewById(R.id.scrollDetailBottom);
        int moreScrollAmount = 125;
        moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
            moreScrollAmount = 90;
            moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        }
        sv.smoothScrollBy(0, moreScrollAmount);
    }

    /**
     * Mirror of tabMorePressed with a negative offset.
     */
    public void tabUpPressed() {
        MyScrollView sv = (MyScrollView) findViewById(R.id.scrollDetailBottom);
        int moreScrollAmount = 125;
        moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
            moreScrollAmount = 90;
            moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        }
        sv.smoothScrollBy(0, -1 * moreScrollAmount);
    }

    /**
     * A null or blank URL is ignored. Otherwise it stores the URL, records "begin" as the screen
     * to return to, sets the no-context-close flag and asks for the web content screen.
     */
    private void showWebViewWithUrl(String url) {
        if (url == null || url.trim().isEmpty()) return;

        DependencyRegistry.getInstance().jobs().setCurrentContextUrl(url);
        DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor("begin");
        getVars().setFlagNoContextClose(true);
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT"));
    }


    @Override
    public void tabQRPressed() {
        // The scan gets an 8000 ms timeout. Its result comes back in onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setTimeout(8000);
        intentIntegrator.initiateScan();
        Timber.d("tabQrPressed");
    }

    /**
     * A null object, a null name or a missing key yields null. getString also turns a non-string
     * value such as a number into its text.
     */
    public String getJSONString(JSONObject jsonObject, String name) {
        String result = null;
        if (jsonObject != null && name != null) {
            try {
                result = jsonObject.getString(name);
            } catch (JSONException e) {
                // missing key: result stays null
            }
        }
        return (result);
    }

    public void parseHTTPResponse(String response) {
        parseTargetYahooResponse(response);
    }

    /**
     * Expects an object of the form ResultSet, then Results, then an array, and reads only the
     * first entry. Malformed JSON or an empty array prints the stack trace and leaves the four
     * address fields as they were.
     */
    public void parseTargetYahooResponse(String response) {
        Timber.d("parseTargetYahooResponse");
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("ResultSet");
            jsonArray = jsonObject.getJSONArray("Results");
            jsonObject = jsonArray.getJSONObject(0);

            dstreet = getJSONString(jsonObject, "street");
            dhouse = getJSONString(jsonObject, "house");
            dcity = getJSONString(jsonObject, "city");
            dzip = getJSONString(jsonObject, "postal");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called back by the network layer after getDestAddressAndShowJobMenu. getParent() must be the
     * MainActivity hosting this screen; closing the printer dialog hides the scanned image.
     */
    @Override
    public void receivedDestAddress(PrintRequest.PrintDataResponse printData) {
        Timber.d("AutoRed receivedDestAddress");
        runOnUiThread(() -> ((MainActivity) getParent()).showPrinterDialog(displayedJob, false, null, () -> hideScannedImageView(), printData));
    }

    public void getDestAddressAndShowJobMenu() {
        DependencyRegistry.getInstance().network().sendDestAddressHttpRequest(this, displayedJob);
    }

    /**
     * Same gate as the card tile: last station, then status_end or the override flag. The job is
     * parked for tap-to-pay only after permission has been granted.
     */
    private void tapToPayPressed() {
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

        if (multitabbar.isLastStation()) {
            permissionsRepository.getAsyncPermissions((data) -> {
                runOnUiThread(() -> {
                    if (data.status_end || isFlagOverride()) {

                        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
                            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForTapToPayPayment = displayedJob;
                        }

                        TaxiDriverResponse.JobData2 jobData2 = null;
                        if (getJobs() != null) {
                            jobData2 = getJobs().findAdditionalDataForJob2(displayedJob.token);
                        }
                        if (jobData2 != null) {
                            jobData2.free10 = "1";
                            jobData2.free11 = "1";
                        }

                        tabEndPressed(null);

                    } else {
                        getAlerts().showTaxameterToast();
                    }
                });
            });
        } else {
            showDialogShopNotComplete();
        }
    }

    /**
     * Only at the last station. If permission is granted, the job is parked for card payment,
     * free10 and free11 are set so tabEndPressed asks for a price, and the end starts.
     */
    public void tabCardpaymentPressed() {
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        if (multitabbar.isLastStation()) {
            permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
                @Override
                public void onPermissions(PermissionsData maptalkPermissions) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (maptalkPermissions.status_end || isFlagOverride()) {

                                if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
                                    ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobileCardPayment = displayedJob;
                                }

                                TaxiDriverResponse.JobData2 jobData2 = null;
                                if (getJobs() != null) {
                                    jobData2 = getJobs().findAdditionalDataForJob2(displayedJob.token);
                                }
                                if (jobData2 != null) {
                                    jobData2.free10 = "1";
                                    jobData2.free11 = "1";
                                }

                                tabEndPressed(null);
                            } else {
                                getAlerts().showTaxameterToast();
                            }
                        }
                    });
                }
            });
        } else {
            showDialogShopNotComplete();
        }
    }

    /**
     * Shown when a payment tile is pressed before the last station.
     */
    private void showDialogShopNotComplete() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.Alert_Title_Info);
        alertDialog.setMessage("Bitte drücke hier, wenn die Fahrt beendet ist.");
        alertDialog.setButton(getResources().getString(R.string.Button_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
        GraphicTools.setButtonSize(this, alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    /**
     * Opens the device scan under request 109; the chosen device is passed on to ReaderActivity as
     * request 110.
     */
    public void tabHealthPressed() {
        startActivityForResult(new Intent(this, HealthDeviceScanActivity.class), 109);
    }

    //Printer
    public void tabPrinterPressed() {
        // Printing first fetches the destination address; the dialog opens in receivedDestAddress.
        getDestAddressAndShowJobMenu();
    }

    /**
     * Issues the emc request first, whose answer fills emctoken, jobid and providerid through
     * emcSuccessReceiver, then creates the image file and opens the camera under request 701. If
     * the file cannot be created, the camera does not open.
     */
    public void medCameraButtonPressed() {
        DependencyRegistry.getInstance().rest().doIssueEmc(displayedJob);
        try {
            BitmapLoadUtils.createImageFile(this);
            startActivityForResult(new Intent(this, CameraActivity.class), 701);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the image shown after a scan or a photo; the back key also checks this view.
     */
    private void hideScannedImageView() {
        ImageView imggkyImage = findViewById(R.id.scannedImageView);
        if (imggkyImage != null) {
            imggkyImage.setVisibility(View.GONE);
        }
    }

    /**
     * True when the package manager can resolve an activity for the intent with no flags.
     */
    public boolean isAvailable(Intent intent) {
        Timber.d("List of available intents");

        PackageManager mgr = getPackageManager();
        ResolveInfo resolveInfo = mgr.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            Timber.d("Found: " + resolveInfo.toString());
            return (true);
        }
        return (false);
    }

    /**
     * Dispatches on the request code: 109 device scan, 110 card read, 150 QR option choice, the
     * scanner's own code, 69 crop, 701 camera and 702 image preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Timber.d("AutoModus onActivityResult");

        // Only a successful device scan continues to the card reader; a cancel ends the flow.
        if (requestCode == 109) {
            if (resultCode == RESULT_OK) {
                String deviceName = data.getStringExtra("EXTRAS_DEVICE_NAME");
                String deviceAddress = data.getStringExtra("EXTRAS_DEVICE_ADDRESS");

                Timber.d(deviceName + "");
                Timber.d(deviceAddress + "");

                Intent i = new Intent(this, ReaderActivity.class);
                i.putExtra("EXTRAS_DEVICE_NAME", deviceName);
                i.putExtra("EXTRAS_DEVICE_ADDRESS", deviceAddress);

                startActivityForResult(i, 110);
            }

        } else if (requestCode == 150) {
            // The QR option screen returns here; the handler gets its result together with the
            // displayed job's token, or null.
            String token = null;
            Timber.d("150");

            if (displayedJob != null) {
                token = displayedJob.token;
            }
            new QRActivityResultHandler(this, data, resultCode, token);

        } else if (requestCode == 110) {
            Timber.d("110");

            if (resultCode == RESULT_OK) {
                // Hands the card result JSON to doIssueEgk; the answer comes back as the egk
                // success or error broadcast.
                String egkjson = data.getStringExtra("EXTRAS_CARDRESULT");

                DependencyRegistry.getInstance().rest().doIssueEgk(this, egkjson);

                Timber.d("Result: " + egkjson);
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            Timber.d("119");

            if (resultCode == RESULT_OK) {

                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                String scanData = scanResult.getContents();
                System.out.println("QRBARCODE Scan result AutoMultiStop: " + scanData);

                // With only one QR option, the scan goes straight to the handler as if that option
                // had been chosen; with several, ChooseQROptionActivity asks first and returns
                // under request 150.
                if (!getVars().multipleQROptionsAvailable()) {
                    // only one option: send the data straight to the first QR code option
                    Optional<String> firstOption = getVars().getQROptions().keySet().stream().findFirst();
                    // An empty option map has no first key, so the scan result is dropped.
                    if (!firstOption.isPresent()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("position", firstOption.get());
                    intent.putExtra("qrdata",scanData);
                    String token = null;

                    if (displayedJob != null) {
                        token = displayedJob.token;
                    }
                    new QRActivityResultHandler(this, intent, RESULT_OK, token);
                } else {
                    Intent i = new Intent(this, ChooseQROptionActivity.class);
                    i.putExtra("qrdata", scanData);
                    startActivityForResult(i, 150);
                }

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled scan shows a long toast near the bottom of the screen.
                Toast toast = ToastHandler.getToastInstance(this, getResources().getString(R.string.QR_NotSuccessfull), Toast.LENGTH_LONG);

                toast.setGravity(Gravity.BOTTOM, 0, 150);
                toast.show();
                Timber.i("Scan unsuccessful");
            }
        } else if (requestCode == 69) {
            // 69 is the request code uCrop uses for its crop screen; the cropped bitmap is read
            // from the shared UCrop buffer.
            if (resultCode == RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The image is scaled down only when a positive maximum width is set and the
                // bitmap is wider. For example, with a maximum of 800 a bitmap 1200 wide becomes
                // 800 wide, keeping its old height argument.
                if (getVars().getLicensePhotoMaxWidth() > 0 && getVars().getLicensePhotoMaxWidth() < UCrop.bitmapFromTaxideBitmapBuffer.getWidth()) {
                    UCrop.bitmapFromTaxideBitmapBuffer = GraphicTools.resize(UCrop.bitmapFromTaxideBitmapBuffer, getVars().getLicensePhotoMaxWidth(), UCrop.bitmapFromTaxideBitmapBuffer.getHeight());
                }

                Bitmap bmp = UCrop.bitmapFromTaxideBitmapBuffer;
                final ImageView imgImageigky = (ImageView) findViewById(R.id.scannedImageView);
                if (imgImageigky != null) {
                    imgImageigky.setVisibility(View.VISIBLE);
                    imgImageigky.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgImageigky.setImageBitmap(bmp);

                    // After one second the send dialogue opens with the emc values stored earlier.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    transportscheinFeatureHandler.showSendMedCamImageDialogue(emctoken, jobid, providerid);
                                }
                            });
                        }
                    }, 1000);

                }
            }
        } else if (requestCode == 701) {
            // A successful photo moves on to the preview screen under request 702.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, com.elledor.mytaxidriver.activities.ImageView.class);
                startActivityForResult(intent, 702);
            }
        } else if (requestCode == 702) {
            if (resultCode == RESULT_OK) {
                // With camera2 support the photo is cropped and returns under 69; otherwise it is
                // shown, scaled and offered for sending directly.
                if (camera2SupportChecker.checkCamera2Support(this)) {
                    Timber.d("AutoMultiStopActivity :: starting cropping image");
                    transportscheinFeatureHandler.startCrop(BitmapLoadUtils.mRealPhotoPath);
                } else {
                    Timber.d("AutoMultiStopActivity :: just show image");
                    Bitmap bitmap = DependencyRegistry.getInstance().bitmapBuffer().getBitmap();

                    if (getVars().getLicensePhotoMaxWidth() > 0 && getVars().getLicensePhotoMaxWidth() < bitmap.getWidth()) {
                        bitmap = GraphicTools.resize(bitmap, getVars().getLicensePhotoMaxWidth(), bitmap.getHeight());
                    }
                    DependencyRegistry.getInstance().bitmapBuffer().generateBitmapFromImage(bitmap);
                    final ImageView imgImageigky = (ImageView) findViewById(R.id.scannedImageView);
                    if (imgImageigky != null) {
                        imgImageigky.setVisibility(View.VISIBLE);
                        imgImageigky.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgImageigky.setImageBitmap(bitmap);
                        // Tapping the image reopens the send dialogue, which also opens by itself
                        // after one second.
                        imgImageigky.setOnClickListener(view -> {
                            transportscheinFeatureHandler.showSendMedCamImageDialogue(emctoken, jobid, providerid);
                        });
                        handler.postDelayed(() -> runOnUiThread(() -> transportscheinFeatureHandler.showSendMedCamImageDialogue(emctoken, jobid, providerid)), 1000);
                    }
                }
            } else if (resultCode == 709) {
                medCameraButtonPressed();
            }
        }
    }

    /**
     * Opened from the tile, the signature can be cancelled because back stays enabled. With
     * signatureStatus not at 1, hiding the fields does not resume any job end.
     */
    public void tabSigPressed() {
        Timber.d("tabSigPressed");
        showSignatureFields(true);
    }

    /**
     * Swaps the detail layout for the signature layout: the drawing area, its border, the buttons,
     * the hint and the name field appear, while the bottom scroll area, the arrows, the tab bar
     * and the detail scroll view are hidden.
     */
    public void showSignatureFields(boolean canGoBackwards) {
        ImageView imgBack = findViewById(R.id.imgBack);

        Timber.d("showSignatureFields");

        if (signatureView1 != null) {
            signatureView1.setVisibility(View.VISIBLE);
            // The drawing area is sized to imgBack, so that view must already be laid out; before
            // layout its size is 0 by 0.
            signatureView1.resetSize(imgBack.getWidth(), imgBack.getHeight());
        }
        View borderSigView = (View) findViewById(R.id.outerView1);
        if (borderSigView != null){
            borderSigView.setVisibility(View.VISIBLE);
        }

        ViewGroup detailBottom = (ViewGroup) findViewById(R.id.scrollDetailBottom);
        if (detailBottom != null) {
            detailBottom.setVisibility(View.INVISIBLE);
        }
        hideArrowButtons();

        LinearLayout llSignatureButtons = (LinearLayout) findViewById(R.id.llSignatureButtons);
        if (llSignatureButtons != null) {
            llSignatureButtons.setVisibility(View.VISIBLE);
        }

        Button btnSigBack = (Button) findViewById(R.id.btnSigBack);
        if (btnSigBack != null) {
            // Back is disabled and greyed out when the end of the job requires the signature, so
            // the fields cannot be left without sending.
            if (canGoBackwards) {
                btnSigBack.setEnabled(true);
                btnSigBack.setBackground(getDrawable(R.drawable.xmetrolila));
            } else {
                btnSigBack.setEnabled(false);
                btnSigBack.setBackground(getDrawable(R.drawable.xmetrogrey));
            }
        }

        TextView txtSig = (TextView) findViewById(R.id.txtSig);
        if (txtSig != null) {
            txtSig.setVisibility(View.VISIBLE);
            txtSig.getParent().bringChildToFront(txtSig);
        }

        RelativeLayout autoredDummyDriverTab2 = (RelativeLayout) findViewById(R.id.autoredDummyDriverTab2);
        if (autoredDummyDriverTab2 != null) {
            autoredDummyDriverTab2.setVisibility(View.INVISIBLE);
        }

        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            etPersonName.setVisibility(View.VISIBLE);
            etPersonName.getParent().bringChildToFront(etPersonName);
            // The name field is prefilled with the customer name when there is one, and emptied
            // otherwise.
            if (displayedJob != null &&
                    displayedJob.customer != null && displayedJob.customer.name != null
            ) {
                etPersonName.setText(displayedJob.customer.name);
            } else {
                etPersonName.setText("");
            }
            // getParent() must be MainActivity, which handles the keyboard. With the custom
            // keyboard enabled, done hides it; otherwise the system input method is hidden.
            MainActivity ma = (MainActivity) getParent();
            ma.registerEditText(etPersonName, 1, new IDoneButtonListener() {
                @Override
                public void doneButtonPressed() {
                    if (getVars().isUseCustomKeyboard()) {
                        ma.hideCustomKeyboard();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etPersonName.getWindowToken(), 0);
                    }
                }
            }, !getVars().isUseCustomKeyboard(), getVars().isUseCustomKeyboard(), null, null);
        }

        ScrollView scrollView = findViewById(R.id.scrollautoredDetail);
        if (scrollView != null) {
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Undoes showSignatureFields and replaces the drawing with a blank view, so the next signature
     * starts empty.
     */
    public void hideSignatureFields() {

        Timber.d("hideSignatureFields");

        if (signatureView1 != null) {
            // replace the signature view with a fresh, empty one
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signatureView1.getLayoutParams();

            // The new view takes over the old layout params and is added before the old one is
            // removed, so the parent never lacks a signature view.
            SignatureView signatureView2 = new SignatureView(this);
            signatureView2.setLayoutParams(params);

            ViewGroup vg = ((ViewGroup)signatureView1.getParent());
            vg.addView(signatureView2);
            vg.removeView(signatureView1);

            signatureView2.setVisibility(View.GONE);
            signatureView2.setId(R.id.signatureView1);
            signatureView2.setBackgroundColor(getResources().getColor(R.color.white));
            signatureView1 = signatureView2;
        }

        View borderSigView = (View) findViewById(R.id.outerView1);
        if (borderSigView != null){
            borderSigView.setVisibility(View.GONE);
        }

        ViewGroup detailBottom = (ViewGroup) findViewById(R.id.scrollDetailBottom);
        if (detailBottom != null){
            detailBottom.setVisibility(View.VISIBLE);
        }
        showArrowButtons();

        LinearLayout llSignatureButtons = (LinearLayout) findViewById(R.id.llSignatureButtons);
        if (llSignatureButtons != null) {
            llSignatureButtons.setVisibility(View.GONE);
        }

        TextView txtSig = (TextView) findViewById(R.id.txtSig);
        if (txtSig != null) {
            txtSig.setVisibility(View.GONE);
        }

        RelativeLayout autoredDummyDriverTab2 = (RelativeLayout) findViewById(R.id.autoredDummyDriverTab2);
        if (autoredDummyDriverTab2 != null) {
            autoredDummyDriverTab2.setVisibility(View.VISIBLE);
        }

        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            etPersonName.setVisibility(View.GONE);
        }

        ScrollView scrollView = findViewById(R.id.scrollautoredDetail);
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }

        // After a signature required by the job end, the end resumes one second later. A signature
        // opened from the tile leaves status unequal to 1, and nothing further happens.
        if (signatureStatus != null) {
            if (signatureStatus.status == 1) {
                System.out.println("SignatureStatus :: debug");
                handler.postDelayed(() -> continueAfterSignatureCheck(signatureStatus.token, signatureStatus.webContentUrl), 1000);
            }
        }
    }

    private void disableSignatureButtons() {
        Button btnSigBack = (Button) findViewById(R.id.btnSigBack);
        if (btnSigBack != null) {
            btnSigBack.setEnabled(false);
        }
        Button btnSigAccept = (Button) findViewById(R.id.btnSigAccept);
        if (btnSigAccept != null) {
            btnSigAccept.setEnabled(false);
        }
    }

    private void enableSignatureButtons() {
        Button btnSigBack = (Button) findViewById(R.id.btnSigBack);
        if (btnSigBack != null) {
            btnSigBack.setEnabled(true);
        }
        Button btnSigAccept = (Button) findViewById(R.id.btnSigAccept);
        if (btnSigAccept != null) {
            btnSigAccept.setEnabled(true);
        }
    }

    /**
     * Runs in this order: clear the name field and hide the keyboard, disable both buttons, then
     * after one second on the UI thread save the drawing, start the upload with the first
     * argument, re-enable the buttons and run closeSignatureFields. The upload is asynchronous, so
     * closeSignatureFields does not wait for its result.
     */
    private void sendSignature(String tokenWaybill, Runnable closeSignatureFields) {
        Timber.d("sendSignature");
        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            etPersonName.setText("");
            View view = this.getCurrentFocus();
            if (view != null) {  //If no view currently has focus, token will be null
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        disableSignatureButtons();
        handler.postDelayed(() -> {
            runOnUiThread(() -> {
                saveSignature();
                uploadSignature(tokenWaybill);
                enableSignatureButtons();
                closeSignatureFields.run();
            });
        }, 1000);
        // The please-wait toast appears immediately, during the one-second delay.
        ToastHandler.showToast(this, this.getString(R.string.please_wait), Toast.LENGTH_SHORT);
    }

    /**
     * Uploads for the displayed job's token; displayedJob must be set. The callbacks decide
     * whether the job end resumes.
     */
    private void uploadSignature(String filePath) {
        DependencyRegistry.getInstance().modelLayer().uploadImageFile(
                displayedJob.token, filePath, new NetworkLayer.IUploadCallback() {
                    @Override
                    public void handleSuccessfulUpload() {
                        // Both outcomes mark the signature as done with status 3. Only a signature
                        // required by the job end, status 1, resumes the end after one second;
                        // otherwise a fresh status 3 record without token or URL replaces the old
                        // one.
                        if(signatureStatus != null && signatureStatus.status == 1) {
                            signatureStatus.status = 3;

                            // Continue after a short delay
                            handler.postDelayed(() -> {
                                // Delayed work
                                continueAfterSignatureCheck(signatureStatus.token, signatureStatus.webContentUrl);
                            }, 1000);
                        } else {
                            signatureStatus = new SignatureStatus(3, null, null, displayedJob);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void handleFailedUpload() {
                        // Failure follows the same rule as success, so a failed upload still lets
                        // a required job end continue.
                        if (signatureStatus == null || signatureStatus.status != 1) {
                            signatureStatus = new SignatureStatus(3, null, null, displayedJob);
                        } else {
                            signatureStatus.status = 3;

                            // Continue after a short delay
                            handler.postDelayed(() -> {
                                // Delayed work
                                continueAfterSignatureCheck(signatureStatus.token, signatureStatus.webContentUrl);
                            }, 1000);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.uploadFailed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Renders the signature view to a bitmap and writes it as signature.jpg in the external cache
     * directory at JPEG quality 90.
     */
    private void saveSignature() {
        View view = AutoMultistopActivity.this.findViewById(R.id.signatureView1);
        if (view != null) {
            // Draw to bitmap
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            Bitmap b = view.getDrawingCache();

            // When there is no drawing cache, the view is drawn onto a fresh white ARGB bitmap of
            // its own size instead.
            if (b == null) {
                try {
                    b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);
                    canvas.drawColor(Color.WHITE);
                    view.draw(canvas);
                } catch (Exception e) {
                    Timber.e("Could not parse bitmap");
                    getAlerts().showErrorBox();
                    e.printStackTrace();
                }
            }

            // Do not continue if bitmap is null
            if (b == null) {
                getAlerts().showErrorBox();
                return;
            }

            // Make a copy (to detach it from drawing cache)
            Bitmap bf = Bitmap.createBitmap(b);
            // Disabling the drawing cache frees its bitmap, so the copy has to be made first.
            view.setDrawingCacheEnabled(false);// clear drawing cache

            File dir = getExternalCacheDir();
            File file = new File(dir, "signature.jpg");

            if (bf != null) {
                try {
                    // A null or read-only cache directory skips the write without an error box.
                    // createNewFile leaves an existing file alone, and the stream then overwrites
                    // it.
                    if (dir != null && dir.canWrite()) {
                        file.createNewFile();
                        OutputStream fOut = new FileOutputStream(file);
                        bf.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    getAlerts().showErrorBox();
                } catch (IOException e) {
                    e.printStackTrace();
                    getAlerts().showErrorBox();
                }
            }
        }
    }

    /**
     * Shown when another job is active. The negative button carries the yes label and sends the
     * approach anyway; the positive button carries the no label and re-enables the approach
     * button. Both reset the dead-man timer.
     */
    public void showOpenJobWarning(final String stoptoken, final int stopstatus, final Button approachButton) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(getResources().getString(R.string.title_otherjob));
        alt_bld.setMessage(getResources().getString(R.string.Message_OpenJob));

        alt_bld.setNegativeButton(R.string.Button_RetourYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reset Deadman Timer
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                DependencyRegistry.getInstance().rest().doIssueApproachMultistop(displayedJob, stopstatus, stoptoken);

                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        alt_bld.setPositiveButton(R.string.Button_RetourNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Reset Deadman Timer
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                // if we push NO
                try {
                    dialog.dismiss();
                    AutoMultistopActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            approachButton.setEnabled(true);
                        }
                    });
                } catch (Exception ignored) {
                }

            }
        });

        alt_bld.show(); // finally show the alert dialog

    }


    /**
     * The negative button carries the yes label and issues the return trip; the positive button
     * carries the no label and only logs.
     */
    public void tabRetourPressed() {
        Timber.d("tabRetourPressed");

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getResources().getString(R.string.Message_RetourJob));
        alt_bld.setNegativeButton(R.string.Button_RetourYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // if we push YES
                retourYesPressed();
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        alt_bld.setPositiveButton(R.string.Button_RetourNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // if we push NO
                retourNoPressed();
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }

            }
        });

        AlertDialog alert = alt_bld.show(); // finally show the alert dialog
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    public void retourYesPressed() {
        DependencyRegistry.getInstance().rest().doIssueRetour(displayedJob);
    }

    public void retourNoPressed() {
        Timber.d("retourNoPressed");
    }

    /**
     * Statuses "0" and "3" count as not yet at the customer, and a null jobdone counts the same
     * way. "4", "5" or "1" return true.
     */
    public boolean alreadyArrivedAtCustomer() {
        return (displayedJob != null && displayedJob.jobdone != null && !displayedJob.jobdone.equals("0") && !displayedJob.jobdone.equals("3"));
    }

    /**
     * Emptying a job is refused until alreadyArrivedAtCustomer holds; after that a confirmation
     * asks before the request goes out.
     */
    public void tabTrashPressed() {
        Timber.d("tabTrashPressed");
        if (!alreadyArrivedAtCustomer()) {
            String message = getResources().getString(R.string.trash_not_allowed);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Alert_Title_Info);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                        Timber.d("trash not allowed Exception");
                    }
                }
            });

            AlertDialog alert = builder.show();
            GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_POSITIVE));

        } else {
            Timber.d("tabTrashPressed");

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setMessage(getResources().getString(R.string.Message_NullifyJob));

            alt_bld.setPositiveButton(R.string.Button_NullifyYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // if we push YES
                    nullifyYesPressed();
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                        Timber.d("smalldet dismiss Exception");
                    }
                }
            });

            alt_bld.setNegativeButton(R.string.Button_NullifyNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // if we push NO
                    nullifyNoPressed();
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                        Timber.d("smalldet dismiss Exception");
                    }
                }
            });

            alt_bld.show(); // finally show the alert dialog
        }
    }

    public void nullifyYesPressed() {
        Timber.d("nullifyYesPressed");
        handleJobEmpty();
    }

    public void handleJobEmpty() {
        DependencyRegistry.getInstance().rest().doIssueJobEmpty(displayedJob);
    }

    public void nullifyNoPressed() {
        Timber.d("nullifyNoPressed");
    }
    
    /**
     * Finishes the displayed job: stores status 1, parks it for mobile payment when free12 is "1",
     * lists it in the red/black list, frees the cab unless a forced break is on, saves the store
     * and broadcasts FINISHJOB. Then it opens the web content if there is a URL, or else returns
     * to screen 19.
     */
    public void jobEndConfirmed(final String webContentUrl) {
        mWebContentUrl = webContentUrl;

        displayedJob.jobdone = "1";
        setStatus(1);

        TaxiDriverResponse.JobData2 addJobData = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(displayedJob.token);
        // getParent() must be MainActivity here; the job is parked for mobile payment only when
        // free12 is exactly "1".
        if (addJobData != null && addJobData.free12 != null) {
            if (addJobData.free12.equals("1")) {
                // Store JobData for taking over into MobilePaymentService
                ((MainActivity) this.getParent()).JobForMobilePayment = displayedJob;
            }
        }

        IJobs jobs = getJobs();
        if (jobs != null) {
            // add the job to the redblacklist
            if (!jobs.isJobInRedBlackList(displayedJob)) {
                DependencyRegistry.getInstance().jobs().getM_RedBlacklist().add(displayedJob);
            }
        }

        // set cabstatus to free to allow more jobs to arrive
        if (!getVars().isFlagForcedBreak()) { // Only do this, if we are not in break
            getVars().setCabStatus("idle");

            Toast toast = ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.Message_TaxiFree), Toast.LENGTH_SHORT);
            toast.setGravity(android.view.Gravity.TOP, 0, 150);
            toast.show();

            Intent cstatus = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
            cstatus.putExtra("cabstatus", getVars().getCabStatus());
            this.getApplicationContext().sendBroadcast(cstatus);

            Intent cstatusui = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
            this.getApplicationContext().sendBroadcast(cstatusui);
        }

        // save the stored jobs
        if (jobs != null)
            jobs.saveAllStoredJobs(this.getApplicationContext(), "AutoMultistop jobEndConfirmed");

        // FINISHJOB goes out on every confirmed end, whether or not web content follows.
        Intent intentfinish = new Intent("com.elledor.mytaxidriver.intent.action.FINISHJOB");
        this.getApplicationContext().sendBroadcast(intentfinish);

        if ((webContentUrl != null) && (webContentUrl.length() != 0)) {
            // Open WebContent if available
            DependencyRegistry.getInstance().jobs().setCurrentContextUrl(webContentUrl);
            getVars().setFlagNoContextClose(true);
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT");
            sendBroadcast(intent);
        } else {
            hideScannedImageView();
            getRouter().switchTo(19);
        }
    }

    /**
     * After 500 ms, the detail buttons and the arrows reappear on the UI thread.
     */
    public void showDetailButtons() {
        handler.postDelayed(new Runnable() {
            public void run() {
                AutoMultistopActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout lldetailButtons = findViewById(R.id.lldetailButtons);
                        if (lldetailButtons != null)
                            lldetailButtons.setVisibility(View.VISIBLE);
                        showArrowButtons();
                    }
                });
            }
        }, 500);
    }

    public void hideColoredCircle() {
        ImageView img = findViewById(R.id.imgCircle);
        if (img != null)
            img.setVisibility(View.GONE);
    }

    /**
     * The diameter is twice the configured circle radius in dp, converted to pixels. Example:
     * radius 10 dp at density 2 gives a 40 by 40 px bitmap with a circle of radius 20 px at its
     * centre. An empty or null colour leaves the view unchanged.
     */
    public void drawColoredCircle(String hexcolor) {
        if ((hexcolor != null) && (hexcolor.length() > 0)) {
            int width = GraphicTools.getPixelsFromDips(this, getVars().getCircleRadius() * 2);
            int height = GraphicTools.getPixelsFromDips(this, getVars().getCircleRadius() * 2);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            try {
                // parseColor throws for text it cannot read, such as a missing leading #, and the
                // catch then hides the circle.
                paint.setColor(Color.parseColor(hexcolor));
                canvas.drawCircle(width / 2, height / 2, width / 2, paint);

                ImageView img = findViewById(R.id.imgCircle);
                if (img != null) {
                    img.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    img.setVisibility(View.VISIBLE);

                }
            } catch (Exception ignored) {
                ImageView img = findViewById(R.id.imgCircle);
                if (img != null)
                    img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a remark input dialog on MainActivity, which must be registered as the current
     * activity. Send, the enter key and the done action all run the same check: non-blank text is
     * sent as a remark, and blank text shows the incomplete-message dialog.
     */
    public void tabRemarkPressed() {
        final MainActivity main = (MainActivity) DependencyRegistry.getInstance().activity();
        if (main != null) {
            main.openStaticDialog(getString(R.string.Alert_Title_Remark), getString(R.string.Alert_Message_Remark),
                    getString(R.string.Button_Cancel), getString(R.string.Button_Send),
                    (view) -> {
                        showDetailButtons();
                    },
                    (view) -> {
                        String txt = main.getDialogInputText().trim();
                        String txt2 = txt.replace(" ", "");

                        if (!txt.equals("") && !txt2.equals("")) {
                            startRemark(txt);
                        } else {
                            showUncompleteMessage();
                        }

                        // Whatever the outcome, the detail buttons return after 500 ms.
                        showDetailButtons();
                    }, true, true, 1,
                    (v, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            String txt = main.getDialogInputText().trim();
                            String txt2 = txt.replace(" ", "");

                            if (!txt.equals("") && !txt2.equals("")) {
                                startRemark(txt);
                            } else {
                                showUncompleteMessage();
                            }

                            showDetailButtons();
                            return true;
                        } else return false;
                    },
                    () -> {
                        String txt = main.getDialogInputText().trim();
                        String txt2 = txt.replace(" ", "");

                        if (!txt.equals("") && !txt2.equals("")) {
                            startRemark(txt);
                        } else {
                            showUncompleteMessage();
                        }

                        showDetailButtons();
                    }, "", false, true, null, getVars().isUseCustomKeyboard());
        }
    }

    public void showUncompleteMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Alert_Title_Uncomplete)
                .setMessage(R.string.Alert_Message_Uncomplete)
                .setCancelable(false)
                .setPositiveButton(R.string.Button_OK, null)
                .show();
    }

    /**
     * Besides the dialog, it clears all three payment job slots on MainActivity, so no payment
     * flow keeps the job after an unreadable price.
     */
    public void showUncompletePrice() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Alert_Title_Info)
                .setMessage(R.string.Message_WrongPrice)
                .setCancelable(false)
                .setPositiveButton(R.string.Button_OK, null)
                .show();

        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobileCardPayment = null;
            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = null;
            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForTapToPayPayment = null;
        }

    }

    /**
     * Switches to screen 51 only when a job is displayed.
     */
    private void OpenClientChat() {

        if (displayedJob != null) {
            DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
            getRouter().switchTo(51);
        }
    }

    /**
     * The job is looked up again by token; if it is no longer in the store, no remark is sent.
     */
    private void startRemark(final String txt) {
        TaxiDriverResponse.Job currentJob = null;
        IJobs jobs = getJobs();
        if (jobs != null) {
            currentJob = jobs.findJobWithToken(displayedJob.token);
        }

        if (currentJob != null) {
            DependencyRegistry.getInstance().rest().doIssueRemark(currentJob, txt);
        }
    }


    /**
     * Builds a geo URI from the two numbers and starts ACTION_VIEW with it; startActivity throws
     * when no activity handles it.
     */
    protected void launchGeoIntent(double lat, double lon) {
        String uri = "geo:" + lon + "," + lat;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Spaces become plus signs in the query form of the geo URI, for example "Street 7 Town"
     * becomes geo:0,0?q=Street+7+Town.
     */
    protected void launchGeoIntentWithAddress(String address) {
        String uri = "";
        String address2 = address.replace(" ", "+");
        Timber.d("launchGeoIntentWithAddress: " + address2);
        uri = "geo:0,0?q=" + address2;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Keeps every ASCII digit in order, for example "12345 Town" gives "12345"; no digits give "",
     * and null gives null.
     */
    public String getZipFromCity(String str) {
        String zip = "";
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);

                if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '0') {
                    zip += c;
                }
            }
            return zip;
        } else return null;
    }

    /**
     * Removes all digits, then leading spaces. Example: "12345 Town" becomes " Town", then "Town".
     * Input that is only digits gives ""; spaces alone also end as "".
     */
    public String getCityNameFromString(String str) {
        String city = "";
        String str2 = new String("" + str);
        if (str != null) {
            try {
                city = str.replaceAll("[0-9]", "");

                // cut spaces until first letter occurs
                if (city.length() > 0) {
                    char c = city.charAt(0);
                    while (c == ' ') {
                        if (city.length() > 1) {
                            city = city.substring(1);
                            if (city.length() > 0) c = city.charAt(0);
                        } else {
                            return "";
                        }
                    }
                }
            } catch (Exception e) {
                return str2;
            }
            return city;
        } else return null;
    }

    /**
     * Cuts the text before its last digit, then removes the remaining digits. Example: "Street
     * 12a" is cut to "Street 1", then becomes "Street " with the trailing space kept.
     */
    public String getStreetFromStreetAddress(String str) {
        String street = "";
        if (str != null) {
            // cut off at the last digit
            for (int i = str.length() - 1; i >= 0; i--) {
                char c = str.charAt(i);
                if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '0') {
                    str = str.substring(0, i);
                    break;
                }
            }
            street = str.replaceAll("[0-9]", "");

            return street;
        } else return null;
    }

    /**
     * Collects every digit in order, so "Street 12a" gives "12"; letter suffixes are dropped.
     */
    public String getHouseNumberFromStreetAddress(String str) {
        String housenumber = "";
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);

                if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '0') {
                    housenumber += c;
                }
            }
            return housenumber;
        } else return null;
    }

    /**
     * Appends to the static list on MainActivity with the current time, so the list is shared by
     * every screen.
     */
    private void storeNavigationCall(String status) {
        Date now = new Date();
        NavigationTask navtask = new NavigationTask(status, now);
        MainActivity.arrNavigationTasks.add(navtask);
    }

    /**
     * Prefers the job freshly looked up by token and routes it together with currentTargetStop.
     * getParent() must be MainActivity.
     */
    private void showRoute() {
        MainActivity main = (MainActivity) this.getParent();
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null && (displayedJob !=  null) ) {
            TaxiDriverResponse.Job jobToRouteTo = DependencyRegistry.getInstance().jobs().findJobWithToken(displayedJob.token);
            main.showRoute(jobToRouteTo, currentTargetStop);
        } else {
            main.showRoute(displayedJob, currentTargetStop);
        }
    }

    protected void handleEgkSuccess() {
        AutoMultistopActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.carddata_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Final step of every end path: it sends the fare and, when given, the stop list reduced to
     * RouteStopUtilization entries. A null list is sent as null and an empty list as an empty
     * list.
     */
    public void handleJobFinished(float fare, List<TaxiDriverResponse.StopData> stopList) {
        if( stopList != null ) {
            List<TaxiDriverResponse.RouteStopUtilization> simplifiedStopList = mapStopDataToSimplifiedRouteStopList(stopList);
            DependencyRegistry.getInstance().rest().doIssueFinishedMultistop(displayedJob, fare, simplifiedStopList);
        } else {
            DependencyRegistry.getInstance().rest().doIssueFinishedMultistop(displayedJob, fare, null);
        }
    }

    /**
     * maps the stop list from all stop informations in the detailed activity to the simplified ones in the api call
     */
    private List<TaxiDriverResponse.RouteStopUtilization> mapStopDataToSimplifiedRouteStopList(List<TaxiDriverResponse.StopData> stopList) {
        // One simplified entry per stop, in the same order.
        List<TaxiDriverResponse.RouteStopUtilization> simplifiedStopList = new ArrayList<>();

        for( TaxiDriverResponse.StopData stop : stopList ) {
            simplifiedStopList.add(new TaxiDriverResponse.RouteStopUtilization(stop));
        }

        return simplifiedStopList;
    }
 // vorheriger Stop

 // Mißbrauchsdialog

 // CustomerMessage-Dialog

 // der Job, der grade angezeigt wird

	
	class MyDismissAnrufenClickListener implements DialogInterface.OnClickListener
	{    	 
		/**
		 * Closes the call dialog; any failure while dismissing is only logged.
		 */
		public void onClick(DialogInterface dialog, int which)
		{
			try 
			{
				dialog.dismiss(); 
			} 
			catch (Exception e) 
			{	
				Timber.d("smalldet dismiss Exception");
			}
		}
	}	
	
	/**
	 * Holds the number chosen by showAnrufenDialog; pressing call broadcasts CALLFRIEND with it.
	 */
	class MyAnrufenClickListener implements DialogInterface.OnClickListener
	{
		private String phoneNumber;
		
		MyAnrufenClickListener(String phone)
		{
			phoneNumber = phone;
		}
		
		public void onClick(DialogInterface dialog, int which)
		{
			
			Intent intent = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
			intent.putExtra("phone", phoneNumber);
			getContext().sendBroadcast(intent);
			
			try 
			{
				dialog.dismiss(); 
			} 
			catch (Exception e) 
			{	
				Timber.d("smalldet dismiss Exception");
			}
		}
	}
	
	protected void handleEgkError()
	{
		final Context activity = this;
		this.runOnUiThread(new Runnable()
		{
			public void run()	
			{
				Toast toast = ToastHandler.getToastInstance(activity, getString(R.string.carddata_failure), Toast.LENGTH_SHORT);
				toast.show();			
			}
		});
	}
	
	/**
	 * Parses the destination JSON with Gson and opens navigation when both street and city are
	 * non-empty. Which app opens depends on the enforced map. A null argument does nothing; every
	 * other failure shows the no-destination toast.
	 */
	public void handleAcceptBeforeNav(String receivedJobDestinationJson)
	{
		TaxiDriverResponse.JobDestination jobDest;
		
		if (receivedJobDestinationJson != null)
		{
			try
			{
				jobDest = gson.fromJson(receivedJobDestinationJson, TaxiDriverResponse.JobDestination.class);
				
				if (jobDest != null)
				{
					if ((jobDest != null) && (jobDest.destCity != null) && (jobDest.destStreet != null) && (jobDest.destCity.length() > 0) && (jobDest.destStreet.length() > 0))
					{
						// NavMap.Google gets a navigation query of street and city. The next map
						// value gets a URL built from split parts, and any other value gets a
						// plain geo query.
						if (getVars().getEnforcedNavigationMap() == NavMap.Google)
						{
							startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + jobDest.destStreet + "," + jobDest.destCity)));		
						}
						else if (getVars().getEnforcedNavigationMap() == NavMap.Sygic)
						{
							// Example: street "Street 7" and city "12345 Town" split into street
							// "Street ", house number "7", zip "12345" and city "Town", joined by
							// pipes in that URL.
							String street = getStreetFromStreetAddress(jobDest.destStreet);
							String hsnr = getHouseNumberFromStreetAddress(jobDest.destStreet);
							String plz = getZipFromCity(jobDest.destCity);
							String city = getCityNameFromString(jobDest.destCity);
							
							String sygicfurl = "http://com.sygic.aura/address||" + city + "|" + plz + "|" + street + "|" + hsnr + "|drive"; 
							startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sygicfurl)));
						}
						else
						{
							launchGeoIntentWithAddress(jobDest.destStreet + " " + jobDest.destCity);
						}
					}
					else
					{
						// die Adresse ist unvollständig
						Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else
				{
					// die Adresse ist leer
					Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			catch(Exception e)
			{
				// A JSON syntax error from Gson lands here as well and shows the same toast.
				Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	public void handleAcceptBeforeNavError()
	{
		Toast toast = ToastHandler.getToastInstance(this, "Kein Ziel hinterlegt", Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Parses the time with a numeric zone such as +0100, as the Z pattern requires, and returns
	 * the day, a comma and HH:mm. The day is the today or tomorrow string, or dd.MM.yyyy. Hour and
	 * minute get a leading zero, for example 7 h 5 min becomes 07:05. Unparseable text returns
	 * ---, so the result is never null.
	 */
	public String getTimeStringForStop(String timestring)
	{
		String timeString = "---";
		SimpleDateFormat fmtWithoutMilliSec = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

		Date tAnkunftDate;
		try 
		{
			tAnkunftDate = fmtWithoutMilliSec.parse(timestring);

			Calendar calendar=Calendar.getInstance();
			calendar.setTime(tAnkunftDate);
			
        	int hour = calendar.get(Calendar.HOUR_OF_DAY);
        	int minute = calendar.get(Calendar.MINUTE);
	        
        	if (minute < 10) 
        	{
        		if (hour < 10) timeString = new String("0" + hour + ":0" + minute); else timeString = new String(hour + ":0" + minute);	
        	}
        	else
        	{
        		if (hour < 10) timeString = new String("0" + hour + ":" + minute); else timeString = new String(hour + ":" + minute);	
        	}
			
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int iMonth = 1 + calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			StringBuilder myName = new StringBuilder();
			myName.append(day < 10 ? "0" : "").append(day);
			myName.append(".").append(iMonth < 10 ? "0" : "").append(iMonth);
			myName.append(".").append(year);
			String sDay = new String(myName);
			if (DateUtils.isToday(calendar.getTimeInMillis()))
			{
				sDay = getString(R.string.Day_Today);
			}
			else if (Utils.isTomorrow(tAnkunftDate))
			{
				sDay = getString(R.string.DAY_TOMORROW);
			}
			
			timeString = new String(sDay + ", " + timeString);	
	        } 
	        catch (ParseException e1)
	        { // nochmal FALLBACK
	        	timeString = "---";
        }
        		          
		return timeString;
	}
	
	/**
	 * The job is looked up again by token; if the lookup fails, null is passed on to the request.
	 */
	private void startCustomerMessage(String text)
	{
		TaxiDriverResponse.Job jobN = null;
		
		if (getJobs() != null)
		{
			jobN = getJobs().findJobWithToken(displayedJob.token);
		}
		
		DependencyRegistry.getInstance().rest().doIssueCustomerMessage(jobN, text);		
	}
	
	/**
	 * Single-line input dialog; send and the enter key send non-blank text as a customer message,
	 * and cancel resets the dead-man timer. The keyboard is hidden whichever way the dialog
	 * closes.
	 */
	public void sendMessagePressed() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final TextEditImpl input = new TextEditImpl(this);
		input.setSingleLine();
		input.setOnKeyListener(new View.OnKeyListener() 
		{
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
				{
					String str = input.getText().toString().trim();
					if (str.equals(""))
					{ // Nachricht ist leer
						showUncompleteMessage();
						InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
					else
					{
						startCustomerMessage(str);
						InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}   	
			    	
					if (dialogMessage != null) 
					{
						try 
						{
							dialogMessage.dismiss(); 
						} 
						catch (Exception e) 
						{	
							Timber.d("smalldet dismiss Exception");
						}
						dialogMessage = null;					
					}
					return true;
				}
				return false;
			}
		});
	    alert.setTitle(R.string.Alert_Title_CustomerMessage);
	    alert.setMessage(R.string.Alert_Message_CustomerMessage);
	    // Set an EditText view to get user input 
	    alert.setView(input);
	    alert.setPositiveButton(R.string.Button_Send, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		String str = input.getText().toString().trim();
	    		if (str.equals(""))
	    		{ // Nachricht ist leer
	    			showUncompleteMessage();
	    		}
	    		else
	    		{
	    			startCustomerMessage(str);	    			
	    		}    	
		    	InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
	    	}
	   	});
	   	alert.setNegativeButton(R.string.Button_Cancel, new DialogInterface.OnClickListener() 
	   	{
	   		public void onClick(DialogInterface dialog, int whichButton) 
	   		{
	   			Intent intent = new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET");
	    		sendBroadcast(intent);
	   			
	   			InputMethodManager imm = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    	InputMethodManager imm2 = (InputMethodManager) AutoMultistopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
	   			dialog.cancel();
	   		}
	   	});
	    			
	   	dialogMessage= alert.create();
	   	dialogMessage.show();
	   	GraphicTools.setButtonSize(this, dialogMessage.getButton(DialogInterface.BUTTON_NEGATIVE)); 
	   	GraphicTools.setButtonSize(this, dialogMessage.getButton(DialogInterface.BUTTON_POSITIVE));
	   	// The keyboard is forced open after the dialog shows, so the input is ready at once.
	   	InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   	imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
 
	   	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Chooses the number to call: the job customer's phone, replaced by the current stop's phone
	 * when that exists. If the status, minus 100 when it is 100 or more, minus 3, is odd, the
	 * previous stop's phone is used instead. Without any number nothing opens.
	 */
	public void showAnrufenDialog()
	{
		String sMsg = getString(R.string.Alert_Message_Anrufen);
		String sNumber = null;
		
		if (displayedJob != null)
		{
			if (displayedJob.customer != null)
			{
				if (displayedJob.customer.phone != null)
				{
					sNumber = displayedJob.customer.phone;			
				}
			}
		}		
		
		if (currentTargetStop != null)
		{
			if (currentTargetStop.customer != null)
			{
				if (currentTargetStop.customer.phone != null)
				{
					sNumber = currentTargetStop.customer.phone;
					
					// Example: jobdone "6" gives 3, odd, so the previous stop's number is used;
					// "5" gives 2, so the current stop's number stays.
					int status = Integer.parseInt(displayedJob.jobdone);
					
					if (status >= 100)
					{
						status = status - 100;
					}
					
					status = status - 3; // abziehen der 3 fixen Punkte
					
					if ((status % 2) == 1) 
					{
						// bei ungeradem Status die Nummer des vorherigen Stops verwenden
						if (oldTargetStop!= null)
						{
							if (oldTargetStop.customer != null)
							{
								if (oldTargetStop.customer.phone != null)
								{
									sNumber = oldTargetStop.customer.phone;
								}
							}
						}
						
					}					
				}
			}
		}
		
		if (sNumber != null)
		{
			// The number replaces the <xxx> placeholder in the message text.
			sMsg = sMsg.replace("<xxx>", sNumber);
			
			AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.Alert_Title_Anrufen)
				.setMessage(sMsg)
				.setCancelable(true)
				.setPositiveButton(R.string.Button_Anrufen, new MyAnrufenClickListener(sNumber))
				.setNegativeButton(R.string.Button_Cancel, new MyDismissAnrufenClickListener())
				.show();		
				
			GraphicTools.setButtonSize(this, dialog.getButton(DialogInterface.BUTTON_NEGATIVE)); 
			GraphicTools.setButtonSize(this, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		}
	}
	
	/**
	 * Without an active job the approach goes out at once; otherwise the open-job warning asks
	 * first.
	 */
	public void checkIfOtherOpenJob(String stoptoken, int stopstatus, Button button)
	{
		if (DependencyRegistry.getInstance().jobs().getActive() == null)
		{
			DependencyRegistry.getInstance().rest().doIssueApproachMultistop(displayedJob, stopstatus, stoptoken);
		}
		else
		{
			showOpenJobWarning(stoptoken, stopstatus, button);
		}
	}
	
	@Override
	public void startCallActivity(Intent callIntent)
	{
		startActivity(callIntent);
	}
	
	/**
	 * Stores the arrival status, shows the matching stop and saves the job store.
	 */
	public void tabBindaPressed(int parsedStatus)
	{
		Timber.d("tabBindaPressed");
		if (displayedJob != null)
		{
			setStatus(parsedStatus);
			changeScreen(parsedStatus);
			
			displayedJob.jobdone = new String("" + parsedStatus);
			if (getJobs() != null)
			{
				getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBindaPressed");
			}
		}
	}
	
	/**
	 * The token must belong to a stored job, because its jobdone is set without a null check. It
	 * then marks the cab busy, sets the destination sector, broadcasts the cab status and
	 * refreshes the screen.
	 */
	public void tabBeginPressedWithDestinationSector(String token, String destsector, int parsedStatus)		
	{
		TaxiDriverResponse.Job JobN = DependencyRegistry.getInstance().jobs().findJobWithToken(token); 
		JobN.jobdone = new String("" + parsedStatus);
		setStatus(parsedStatus);
		changeScreen(parsedStatus);

		if (getJobs() != null)
		{
			getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBeginnPressedWithDest");
		}
		
		getVars().setCabStatus("busy");
		getDriver().setDestSector(destsector);
		
        Toast toast = ToastHandler.getToastInstance(this, getString(R.string.Message_TaxiBusy), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 150);
        toast.show();
		
        Intent intent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        intent.putExtra("cabstatus",getVars().getCabStatus());
        getApplicationContext().sendBroadcast(intent);
        refreshScreen();
	}
	
	/**
	 * Stores the begin status, marks the cab busy and broadcasts it. When sectors are in use and
	 * the job has no free2 sector yet, the sector dialog opens as well.
	 */
	public void tabBeginPressed(boolean anfahrtdrucpassed, int parsedStatus)		
	{
        if (displayedJob != null)
        {
        	displayedJob.jobdone = new String("" + parsedStatus);
        	setStatus(parsedStatus);
            changeScreen(parsedStatus);
            if (getJobs() != null)
            {
                 getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBeginnPressed");        	
            }
        	getVars().setCabStatus("busy");
        	
            Toast toast = ToastHandler.getToastInstance(this, getString(R.string.Message_TaxiBusy), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 150);
            toast.show();
            
            MainActivity mainActivity = (MainActivity) getParent();
            
    		if (!getVars().isFlagNoSectors() && getDriver().getNumberOfSectors() > 0) // Sektoren verwendet
    		{
    			// The job is looked up through the small-detail token, which must match a stored
    			// job here.
    			TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(DependencyRegistry.getInstance().jobs().findJobWithToken(DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail()).token);
    			if (!mainActivity.isFinishing())
    			{
    				{
    					if (jobdata != null && jobdata.free2 != null && jobdata.free2.length() > 0)
    					{
    						// es wurde schon ein Sector angegeben, nix tun
    					}
    					else
    					{
    						getDriver().showSectorDialog(mainActivity);
    					}
    				}
    			}
				
    		}
    		
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
            intent.putExtra("cabstatus",getVars().getCabStatus());
            getApplicationContext().sendBroadcast(intent);
        }
	}
	
	/**
	 * The message puts the entered text between two resource strings. The negative button,
	 * labelled yes, stores the price and finishes the job; the positive button, labelled no,
	 * clears the price and parks the job for mobile payment.
	 */
	public void openPriceWarning(String string, final float price, final List<TaxiDriverResponse.StopData> stoplist) 
	{
    	final TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(displayedJob.token);
		String cabNum = new String("" + string);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	String sHigh1 = getResources().getString(R.string.Message_PriceHigh1);
    	String sHigh2 = getResources().getString(R.string.Message_PriceHigh2);
    	String sHigh = new String(sHigh1 + " " + cabNum + " " + sHigh2);
    	
    	builder.setTitle(getResources().getString(R.string.Title_UnusualPrice));
    	builder.setMessage(sHigh);
    	builder.setNegativeButton(R.string.Button_PriceYes, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			if (dialogMisuse!= null) 
    			{
    				try 
    				{
    					dialogMisuse.dismiss(); 
    				} 
    				catch (Exception e) 
    				{	
    					Timber.d("smalldet dismiss Exception");
    				}
    				dialogMisuse = null;					
    			}
    			
    			if (jobdata != null)
    			{
    				jobdata.price = "" + price;
    			}
    			
    			handleJobFinished(price, stoplist);
    			dialog.cancel();
    		}
    	});
    	builder.setPositiveButton(R.string.ButtonPrice_No, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
           		try 
           		{
           			if (jobdata != null)
           			{
           				jobdata.price = "";
           			}
           			
           			dialog.dismiss(); 
           		} 
           		catch (Exception e) 
           		{	
           			Timber.d("smalldet dismiss Exception");
           		}
	    		
    			if ((DependencyRegistry.getInstance().notNull()) && (DependencyRegistry.getInstance().activity() != null))
    			{
        			((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = displayedJob;    				
    			}
    		}
    	});
    	
    	builder.show();
	}
	
	/**
	 * Returns -1 for anything Float.parseFloat rejects. Callers treat negative results as failure,
	 * so "-1" itself cannot be told apart from an error.
	 */
	public float returnParsedFloat(String number)
	{
		float result = -1f;
		
		try
		{
			result = Float.parseFloat(number);
		}
		catch (Exception e)
		{
			// nope, its no parseable float
		}

		return result;
	}
	
	public float returnFloatFromString(String number)
	{
		// The special input only changes what gets logged.
		if ("50.".equals(number))
		{
			Timber.d("Hundert");
		}
		else
		{
			Timber.d("" + number);
		}
		
		float result = -1f;
		// After commas become dots: no dot means a plain parse; one dot is split by hand; two or
		// more dots, an empty string or null give -1.
		if (number != null && number.length() > 0)
		{
			String numberReplaced = number.replace(',', '.');
			// count the number of dots
			int numberOfDots = 0;
			for (int i = 0; i < numberReplaced.length(); i++)
			{
				if (numberReplaced.charAt(i) == '.')
				{
					numberOfDots++;
				}
			}
			// no dot? OK, that is try to parse to a float and return it
			if (numberOfDots == 0)
			{
				result = returnParsedFloat(numberReplaced);
			}
			else if (numberOfDots == 1)
			{
				// only a dot, that is no number
				if (numberReplaced.length() == 1)
				{
					return -1f;
				}
				// could be ".1"
				if (numberReplaced.charAt(0) == '.')
				{
					// A leading dot is read as a fraction: ".25" gives 25 / 100 = 0.25. A fraction
					// of zero, such as ".0", gives -1.
					String partA = numberReplaced.substring(1);
					float parsedA = returnParsedFloat(partA);
					if (parsedA > 0)
					{
						// divide by : -1 = 10 // -2 = 100 ...
						return parsedA / (float)Math.pow(10, partA.length());
					}
					
					return -1f;
				}
				// could be "1."
				else if (numberReplaced.charAt(numberReplaced.length() -1) == '.')
					{
					return returnParsedFloat(numberReplaced.substring(0, numberReplaced.length() - 1));
					}
				// directly in between two chars. and both are not zero-length
				else
				{
					// Example: "12,5" gives 12 + 5 / 10 = 12.5. A negative part, such as in
					// "1.-5", gives -1.
					int dotPos = numberReplaced.indexOf('.');
					String partA = numberReplaced.substring(0, dotPos);
					String partB = numberReplaced.substring(dotPos + 1, numberReplaced.length());
					
					float aParsed = returnParsedFloat(partA);
					if (aParsed < 0)
					{
						return -1f;
					}
					float bParsed = returnParsedFloat(partB);
					if (bParsed < 0)
					{
						return -1f;
					}
					return aParsed + bParsed / (float)Math.pow(10, partB.length());
				}
			}
		}
		
		return result;
	}
           // zu verwendender Auftrag

    // interne Daten

                 // Gewichtung der hervorgehobenen Kachel



    public void tabEndPressed(final List<TaxiDriverResponse.StopData> stopList) {
        // With station selection on, no stop list given and more than two stops, the driver first
        // picks stations in ProceedJobActivity. Otherwise a fixed price leads to a confirmation,
        // and if there is none, the payment settings decide between the price dialog and finishing
        // with fare 0.
        if (getVars().isFlagSelectStations() && (stopList == null) && (presenter.getStoplistForToken(displayedJob).size() > 2)) {
            startActivity(new Intent(this, ProceedJobActivity.class));
            return;
        }

        ((IMainActivity) DependencyRegistry.getInstance().activity()).startBlockNewJobTimer();
        boolean hiddenPrice = false;
        boolean requestPriceBeforeLogout = false;
        boolean requirePriceBeforeLogout = false;
        boolean canStillAutoClose = false;
        if (displayedJob != null) {
            TaxiDriverResponse.JobData jobdata = (getJobs() != null) ? getJobs().findAdditionalDataForJob(displayedJob.token) : null;  // Daten des Auftrags
            TaxiDriverResponse.JobData2 jobdata2 = (getJobs() != null) ? getJobs().findAdditionalDataForJob2(displayedJob.token) : null;
            // free10 non-empty asks for a price, free9 "2" requires one, and free9 "1" hides the
            // fixed price in the message.
            if (jobdata2 != null) if (jobdata2.free10 != null) if (! jobdata2.free10.equals("")) requestPriceBeforeLogout = true;
            if (jobdata2 != null) if (jobdata2.free9 != null) if (jobdata2.free9.equals("2")) requirePriceBeforeLogout = true;
            if (jobdata != null) if (jobdata.free4 != null) if (jobdata.free4.equals("1")) canStillAutoClose = true;
            if (jobdata2 != null) if (jobdata2.free9 != null) if (jobdata2.free9.equals("1")) hiddenPrice = true;

            // A non-zero price, from the pending trigger price or else from jobdata.price, shows a
            // confirmation and returns. OK finishes with that price; back clears the payment
            // slots. An unparseable price stays 0 and falls through.
            if (jobdata != null) if (jobdata.price != null) {
                float tripPrice = 0f;
                try {
                    if (! allreadyShownPriceFromTrigger.isEmpty()) {
                        tripPrice = Float.parseFloat(allreadyShownPriceFromTrigger);
                        allreadyShownPriceFromTrigger = "";
                    } else {
                        tripPrice = Float.parseFloat(jobdata.price);
                    }
                } catch (Exception e) {
                }
                if (tripPrice != 0) {
                    String message = getResources().getString(R.string.FixedPrice2);
                    if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) message = getResources().getString(R.string.FixedPrice3);
                    message = String.format(message, tripPrice);
                    if (hiddenPrice == true) {
                        message = getResources().getString(R.string.FixedPrice2Hidden);
                        if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) message = getResources().getString(R.string.FixedPrice3Hidden);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Title_Price);
                    builder.setMessage(message);
                    final float priceValue = tripPrice;
                    builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Timber.d("main dismiss Exception");
                            }
                            handleJobFinished(priceValue, stopList);
                        }
                    });
                    builder.setNegativeButton(R.string.Button_Back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DependencyRegistry.getInstance().notNull()) if (DependencyRegistry.getInstance().activity() != null) {
                                ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = null;
                                ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobileCardPayment = null;
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Timber.d("main dismiss Exception");
                            }
                        }
                    });
                    GraphicTools.setButtonSize(this, builder.show().getButton(DialogInterface.BUTTON_POSITIVE));
                    return;
                }
            }
        }

        // Payment info "2" always asks, "1" asks only for bill trips, and "3" asks when invoice
        // and free4 are both "0".
        boolean askPrice = false;
        String pi = config.getPaymentInfo();
        if ((pi != null) && (pi.equals("2"))) askPrice = true;
        else if ((pi != null) && (pi.equals("1"))) {
            if (displayedJob != null) {
                if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) askPrice = true;
            }
        } else if ((pi != null) && (pi.equals("3"))) {
            TaxiDriverResponse.JobData jobdata = (getJobs() != null) ? (displayedJob != null && displayedJob.token != null) ? getJobs().findAdditionalDataForJob(displayedJob.token) : null : null;  // Daten des Auftrags
            if (jobdata != null) {
                if ((jobdata.invoice != null) && jobdata.invoice.equals("0")) {
                    if ((jobdata.free4 != null) && jobdata.free4.equals("0")) {
                        askPrice = true;
                    }
                }
            }
        }
        if ((requestPriceBeforeLogout == true) || (askPrice == true) || (requirePriceBeforeLogout == true)) {
            showPriceInputDialogue(stopList);
        } else {
            handleJobFinished(0, stopList);
        }
    }

    /**
     * Bill trips get a bill-trip title and a skip button that finishes with fare 0. The input
     * accepts decimal numbers, and send, enter and done all go to handlePositivePriceDialogButton.
     */
    private void showPriceInputDialogue(List<TaxiDriverResponse.StopData> stopList) {
        final MainActivity mainActivity = (MainActivity) DependencyRegistry.getInstance().activity();
        String title = getString(R.string.Title_Price);
        if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) {
            title = getString(R.string.Title_Rechnungsfahrt);
        }
        String skipButttonText = null;
        View.OnClickListener okListener = null;
        if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) {
            skipButttonText = getString(R.string.Button_Skip);
            okListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float tripPrice = 0;
                    handleJobFinished(tripPrice, stopList);
                    mainActivity.hideStaticDialogue(true);
                }
            };
        }
        mainActivity.openStaticDialog(
                title, getString(R.string.Message_Price), skipButttonText,
                getString(R.string.Button_Send),
                okListener,
                view -> handlePositivePriceDialogButton(stopList), true, false,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                (view, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            handlePositivePriceDialogButton(stopList);
                            return true;
                        }
                    }
                    return false;
                },
                () -> handlePositivePriceDialogButton(stopList),
                "",
                getVars().isPriceInputFilter(), false, null, true);
    }

    /**
     * Commas are accepted as decimal separators. The price is stored in jobdata, and only values
     * strictly between 3 and 50 finish directly: "12,50" finishes with 12.5, while "3" or "60"
     * open the price warning. Unparseable text parks the job for mobile payment and shows the
     * wrong-price dialog.
     */
    private void handlePositivePriceDialogButton(List<TaxiDriverResponse.StopData> stopList) {
        MainActivity mainActivity = (MainActivity) DependencyRegistry.getInstance().activity();
        String priceString = mainActivity.getDialogInputText().trim().replace(',', '.');  // Komma als Dezimaltrenner zulassen
        mainActivity.hideStaticDialogue(true);
        float priceValue;
        try {
            priceValue = Float.parseFloat(priceString);
            TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(displayedJob.token);
            if (jobdata != null)
                jobdata.price = "" + priceValue;  // im Job ist der eingegebene Preis zu hinterlegen
            if ((priceValue > 3) && (priceValue < 50))
                handleJobFinished(priceValue, stopList);
            else {
                openPriceWarning(priceString, priceValue, stopList);
            }
        } catch (Exception e) {
            if (DependencyRegistry.getInstance().notNull()) if (DependencyRegistry.getInstance().activity() != null)
                ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = displayedJob;
            showUncompletePrice();
        }
    }


    /**
     * Back first closes a visible scanned image; otherwise it returns to screen 19. The key is
     * consumed either way, so the activity is never closed by back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ImageView i = (ImageView) findViewById(R.id.scannedImageView);
            if (i != null) if (i.getVisibility() == View.VISIBLE) {
                i.setVisibility(View.GONE);
                return true;
            }
            getRouter().switchTo(19);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflated once and kept hidden until showPlayButton; without voice transmission nothing is
     * created.
     */
    @Override
    public void preparePlayTab() {
        if (Maptalk.flagAllowMaptalkVoiceTransmission) {
            if ( playvoicetab == null ) {
                RelativeLayout ll = (RelativeLayout) findViewById(R.id.autoreddetailAcceptedLayout);
                playvoicetab = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.autoplayvoicetab, ll, false);
                if (playvoicetab != null) {
                    ll.addView(playvoicetab);
                    playvoicetab.setVisibility(View.GONE);
                }
            }
            if ( playvoicetab != null ) {
                Button button = (Button) playvoicetab.findViewById(R.id.btnPlayRo);
                if (button != null) button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playButtonPressed();
                    }
                });
            }
        }

    }

    /**
     * Like the play tab, inflated once and hidden; it also makes sure the hide runnable exists.
     */
    @Override
    public void prepareRoVoiceTab() {
        if (Maptalk.flagAllowMaptalkVoiceTransmission) {
            if ( rovoicetab == null ) {
                RelativeLayout ll = (RelativeLayout) findViewById(R.id.autoreddetailAcceptedLayout);
                rovoicetab = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.autorovoicetab, ll, false);
                if (rovoicetab != null) {
                    ll.addView(rovoicetab);
                    rovoicetab.setVisibility(View.GONE);
                }
            }
            if ( rovoicetab != null ) {
                Button button = (Button) rovoicetab.findViewById(R.id.btnRo);
                if (button != null) button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rovoiceButtonPressed();
                    }
                });
            }
            createRovoiceRunnableIfNull();
        }
    }

    @Override
    public void createRovoiceRunnableIfNull() {
        if (runHideRoVoiceButton == null) {
            final AutoMultistopActivity acrl = this;
            runHideRoVoiceButton = new Runnable() {
                @Override
                public void run() {
                    acrl.hideRoVoiceButton();
                    acrl.showPlayButton();
                }
            };
        }
    }

    @Override
    public void showPlayButton() {
        // The history count shown is at least 1.
        int size = DependencyRegistry.getInstance().getVoiceDataHistoryManager().getVoiceHistorySize();
        if ( size == 0) size = 1;
        if (playvoicetab != null) {
            TextView tv = (TextView) findViewById(R.id.txtHistorySize);
            if (tv != null) {        // kann NULL sein
                tv.setText(new String("" + size));
            }
            playvoicetab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRoVoiceButton() {
        if (rovoicetab != null) rovoicetab.setVisibility(View.GONE);
        rovoicefriend = null;
    }

    @Override
    public void hidePlayButton() {
        if (playvoicetab != null) playvoicetab.setVisibility(View.GONE);
    }

    public void playButtonPressed() {
        getRouter().switchTo(34);
    }

    /**
     * Removes any pending hide runnable first, then opens voice for the remembered friend when
     * there is one, and hides the tab.
     */
    @Override
    public void rovoiceButtonPressed() {
        if (handler != null) handler.removeCallbacks(runHideRoVoiceButton);      // immer Event killen
        if (rovoicefriend != null)
            getRouter().doStartAutoVoiceActivityAndCenterId(rovoicefriend.driverid);
        if (rovoicetab != null) rovoicetab.setVisibility(View.GONE);
    }

    public IJobs getJobs() {
        // Returns null when the registry or its jobs are missing, so callers check before use.
        if (!DependencyRegistry.getInstance().notNull() || DependencyRegistry.getInstance().jobs() == null) return null;
        return DependencyRegistry.getInstance().jobs();
    }


    /**
     * Only the upper bound is checked, so callers pass an index that is not negative.
     */
    public Button findCustomButtonWithIndex(int index){
        if (customizedButtons != null) {
            if (index < customizedButtons.size()) {
                return customizedButtons.get(index);
            }
        }
        return null;
    }
    public TextView findCustomTextViewWithIndex(int index){
       if (customizedTextViews != null) {
            if (index < customizedTextViews.size()) {
                return customizedTextViews.get(index);
            }
        }
        return null;
    }

    public RelativeLayout findLayoutWithIndex(int index){
        if (customizedLayouts != null) {
            if (index < customizedLayouts.size()) {
                return customizedLayouts.get(index);
            }
        }
        return null;
    }

    public RoundedRectangleView findRectViewWithIndex(int index){
        if (customizedRects != null) {
            if (index < customizedRects.size()) {
                return customizedRects.get(index);
            }
        }
        return null;
    }

    /**
     * Deaktiviert den Button zur 1-basierten Nummer und sendet den Status an den Server.
     * @param ccode_id
     * @param ccode_status
     */
    public void sendAction(int ccode_id, String ccode_status) {
        // The 1-based ccode_id 1 maps to index 0. The button stays disabled until setCustomStatus
        // enables the selected one again.
        Button but = findCustomButtonWithIndex(ccode_id-1);
        if (but != null){
            but.setEnabled(false);
            doIssueCustomStatus(ccode_id, ccode_status);
        }
    }


    /**
     * Sends the custom status as a hidden server call carrying the credentials, the current
     * location and the device data. The 1-based id travels as controlNumber into the response
     * handler.
     */
    public void doIssueCustomStatus(int id, String action) {
        getAlerts().showSendStatusToast();
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        sc.responseHandler = new ServerCall.ServerResponseHandler() {
            @Override
            public void handleServerResponse(ServerCall call) {
                AutoMultistopActivity.this.doHandleResponse_Custom(call);
            }
        };
        TaxiDriverRequest.Jobs sJobs = new TaxiDriverRequest.Jobs();

        sJobs.username = DependencyRegistry.getInstance().user().getUsername();
        sJobs.password = DependencyRegistry.getInstance().user().getPassword();
        sJobs.action = new String(action);
        sJobs.userdata = new String("");
        sJobs.latitude = new String("" + Vars.currentlocation.latitude);
        sJobs.longitude = new String("" + Vars.currentlocation.longitude);
        sJobs.bundleid = getVars().getTechBundleId();
        sJobs.version = getVars().getTechBundleVersion();
        sJobs.cpuspeed = getVars().getTechCpuSpeed();
        sJobs.androidos = "" + getVars().getTechAndroidOS();

        sc.controlNumber = id;
        sc.originalRequestData = sJobs;
        sc.requestData = sJobs;
        sc.job = displayedJob;

        DependencyRegistry.getInstance().rest().doRequestHiddenServerCall(sc);

    }
    /**
     * Parses the XML answer and broadcasts success or failure with the action and index from the
     * request; failure also shows the no-connection toast.
     */
    void doHandleResponse_Custom(final ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        TaxiDriverRequest.Jobs sJobs = (TaxiDriverRequest.Jobs) serverCall.originalRequestData;

        if (!DependencyRegistry.getInstance().rest().isSuccessful(serverCall)){
            Timber.d("Failure");
            Intent rintent =  new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CUSTOMSTATUS_FAILURE");
            rintent.putExtra("action", sJobs.action);
            rintent.putExtra("index", serverCall.controlNumber);
            getApplicationContext().sendBroadcast(rintent);
            getAlerts().showNoConnectionToast();
        }else{
            Intent rintent =  new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CUSTOMSTATUS_SUCCESS");
            rintent.putExtra("action", sJobs.action);
            rintent.putExtra("index", serverCall.controlNumber);
            getApplicationContext().sendBroadcast(rintent);
        }
    }
    /**
     * Highlights the tile at selected: enabled, text size 20, weight highlight_weight and a height
     * of 120 dp. All others are disabled with size 10, weight 1 and 80 dp. On small or landscape
     * screens that are not large, the heights are 90 dp and 60 dp; at density 2 that gives 240 px
     * and 160 px in the normal case.
     */
    public void setCustomStatus(int selected) {


        if (selected < customizedButtons.size()) {
            int timerHeightInDp = 80;
            int tabHiggHeightInDp = 120;
            if ( (! GraphicTools.isLargeScreen(this)) && ( GraphicTools.isSmallScreen(this) || SystemTools.isConfigLandscape(this) ) ) {
                timerHeightInDp = 60;
                tabHiggHeightInDp = 90;
            }

            final float scale = getResources().getDisplayMetrics().density;
            int translatedNoDp = (int) (tabHiggHeightInDp * scale);
            int translatedHalfDp = (int) (timerHeightInDp * scale);
            int counter = 0;
            for (counter = 0; counter < customizedButtons.size(); counter++){
                RelativeLayout layout = findLayoutWithIndex(counter);
                Button btn = findCustomButtonWithIndex(counter);
                TextView text = findCustomTextViewWithIndex(counter);
                RoundedRectangleView rect = findRectViewWithIndex(counter);
                if (counter == selected) {
                    btn.setEnabled(true);
                    text.setTextSize(20);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.weight = highlight_weight;
                    layout.setLayoutParams(params);
                    RelativeLayout.LayoutParams btnparams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    btnparams.height = translatedNoDp;
                    btn.setLayoutParams(btnparams);
                    rect.setLayoutParams(btnparams);
                } else {
                    btn.setEnabled(false);
                    text.setTextSize(10);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.weight = 1;
                    layout.setLayoutParams(params);
                    RelativeLayout.LayoutParams btnparams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    btnparams.height = translatedHalfDp;
                    btn.setLayoutParams(btnparams);
                    rect.setLayoutParams(btnparams);
                }
            }
        }else{
            // An index at or beyond the list size, which includes every index while the lists are
            // empty, deletes the displayed job and returns to screen 19.
            if (displayedJob != null) {
                DependencyRegistry.getInstance().jobs().deleteJobWithToken(this, displayedJob.token);
            }
            getRouter().switchTo(19);
        }
    }

    public void prepareTiles()
    {
        // The custom tile set is used when configured, the default set otherwise.
        tileManager = new JobTileManager();
        if ( DependencyRegistry.getInstance().jobTiles().isCustomized() ) tileManager.prepareCustomTileSet();
        else tileManager.prepareDefaultTiles();
    }

    /**
     * A horizontal row with 2 dp margins above and below.
     */
    public LinearLayout createNewRow() {
        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams lParamRows = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int outerEdge = GraphicTools.getPixelsFromDips(this,2);

        lParamRows.setMargins(0,outerEdge,0,outerEdge);
        row.setLayoutParams(lParamRows);
        return row;
    }

    /**
     * With several tiles per row, the first tile gets 6 dp on the left and 2 dp on the right, the
     * last tile the reverse, and middle tiles 2 dp on each side; all get 1 dp above and below. A
     * single tile per row fills the row with a 1 dp left and 2 dp right margin.
     */
    public void adjustmargin(int tile_in_row,
                             int tile_per_row,
                             RelativeLayout relButton){
        int largeSpace = GraphicTools.getPixelsFromDips(this,2);
        int outerEdge = GraphicTools.getPixelsFromDips(this,6);
        int smallEdge = GraphicTools.getPixelsFromDips(this,1);
        if (tile_per_row > 1) {
            if (tile_in_row == 0) {
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                relParams.weight = 1;
                relParams.setMargins(outerEdge,smallEdge,largeSpace,smallEdge);
                relButton.setLayoutParams(relParams);
            }else if (tile_in_row ==  tile_per_row -1) {
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                relParams.weight = 1;
                relParams.setMargins(largeSpace,smallEdge,outerEdge,smallEdge);
                relButton.setLayoutParams(relParams);
            }else{
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                relParams.weight = 1;
                relParams.setMargins(largeSpace,smallEdge,largeSpace,smallEdge);
                relButton.setLayoutParams(relParams);
            }
        }else{
            LinearLayout.LayoutParams tempParamsAdjustedToFrag = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            tempParamsAdjustedToFrag.weight = 1;
            tempParamsAdjustedToFrag.setMargins(smallEdge,smallEdge,largeSpace,smallEdge);
            relButton.setLayoutParams(tempParamsAdjustedToFrag);
        }
    }
    //Unterschrift


    public void prepareSigButtons() {
        Timber.d("prepareSigButtons");
        // Must run before any signature flow, since hideSignatureFields and showSignatureFields
        // work on this reference.
        signatureView1 = findViewById(R.id.signatureView1);

        Button btnCancel = findViewById(R.id.btnSigBack);
        if (btnCancel != null)
            btnCancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    hideSignatureFields();
                }
            });
        Button btnSigAcc = findViewById(R.id.btnSigAccept);
        if (btnSigAcc != null) {
            // Runs after one second of holding accept. An empty name shows an error and sends
            // nothing; otherwise the signature is sent and the fields close.
            Runnable mLongPressed = () -> {
                isLongPress = true;
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                TextEditImpl etSenderName = findViewById(R.id.etPersonName);
                if ((etSenderName != null) && (etSenderName.getText().length() < 1)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showNoNameError();
                        }
                    });
                    return;
                }
                sendSignature(etSenderName.getText().toString(), () -> hideSignatureFields());
            };

            // Down schedules the long-press runnable and up cancels it. A release before one
            // second shows a hint to hold the button; the touch is always consumed.
            btnSigAcc.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isLongPress = false;
                        handler.postDelayed(mLongPressed, 1000);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        handler.removeCallbacks(mLongPressed);
                        if (!isLongPress) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("")
                                    .setMessage(R.string.longBtnPressPlease)
                                    .setPositiveButton(getString(R.string.sendChatAllRight), (di, i) -> {
                                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                        di.dismiss();
                                    })
                                    .show();
                        }

                        break;
                    }
                }
                return true;
            });
        }
    }

    /**
     * Shown when accept is held but the name field is empty.
     */
    public void showNoNameError() {
        Timber.d("showNoNameError");
        String alertMsg = getResources().getString(R.string.NoReceiverName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(alertMsg);
        builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Timber.d("main dismiss Exception");
                }
            }
        });

        AlertDialog dialog = builder.show();
        GraphicTools.setButtonSize(this, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    public void hideArrowButtons() {
        Button up = findViewById(R.id.btnUpArrow);
        if (up != null)
            up.setVisibility(View.GONE);
        Button down = findViewById(R.id.btnDownArrow);
        if (down != null)
            down.setVisibility(View.GONE);
    }

    public void showArrowButtons() {
        Button up = findViewById(R.id.btnUpArrow);
        if (up != null)
            up.setVisibility(View.VISIBLE);
        Button down = findViewById(R.id.btnDownArrow);
        if (down != null)
            down.setVisibility(View.VISIBLE);
    }

    /**
     * Lays the tiles out in rows of 3; landscape gives 4 on large screens and 1 otherwise.
     */
    public void prepareScrollView() {
        int tilesPerRow = 3;
        if (SystemTools.isLandscape() && GraphicTools.isLargeScreen(this)) {
            tilesPerRow = 4;
        }
        if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
            tilesPerRow = 1;
        }
        int tilesInRow = 0;
        LinearLayout ll = findViewById(R.id.lldetailButtons);
        LinearLayout row = createNewRow();
        ll.addView(row);

        Button up = findViewById(R.id.btnUpArrow);
        if (up != null)
            up.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tabUpPressed();
                        }
                    });
                }
            });

        Button down = findViewById(R.id.btnDownArrow);
        if (down != null)
            down.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tabMorePressed();
                        }
                    });
                }
            });
        // With station selection on, 3 and 16 are passed to insertTileWithType; 16 is the type the
        // loop treats as the proceed tile.
        addProceedTileIfMultipleStops();
        for (int i = 0; i < tileManager.numberOfTiles(); i++) {
            JobTile tile = tileManager.getTile(i);
            // A new row starts when the current one is full: with 3 per row, tiles 0 to 2 share
            // the first row and tile 3 opens the second.
            if (tilesInRow == tilesPerRow) {
                row = createNewRow();
                ll.addView(row);
                tilesInRow = 0;
            }

            if (tile.getType() == 15)    //MOBILPAY
            {
                relMobilePayButton = (RelativeLayout) tilefactory.getMobilePayTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relMobilePayButton);
                tilefactory.setClickListenerFor(relMobilePayButton, new OnClickListener() {

                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        handleMobilePayButton();
                    }
                });

                row.addView(relMobilePayButton);
            } else if (tile.getType() == 1) {
                relMapButton = (RelativeLayout) tilefactory.getMapTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relMapButton);
                tilefactory.setClickListenerFor(relMapButton, new OnClickListener() {
                    public void onClick(View v) {
                        hideScannedImageView();
                        getRouter().switchTo(19);
                    }
                });

                row.addView(relMapButton);
            } else if (tile.getType() == 2) {
                // With the no-phone flag, the call tile is skipped; like unknown types it does not
                // count toward the row.
                if (getVars().isFlagNoPhone())
                    continue;
                relCallButton = (RelativeLayout) tilefactory.getCallTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relCallButton);
                tilefactory.setClickListenerFor(relCallButton, new OnClickListener() {
                    public void onClick(View v) {
                        showAnrufenDialog();
                    }
                });

                row.addView(relCallButton);
            } else if (tile.getType() == 16) {
                relProceedButton = (RelativeLayout) tilefactory.getProceedTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relProceedButton);
                tilefactory.setClickListenerFor(relProceedButton, new OnClickListener() {

                    public void onClick(View v) {

                        // The proceed tile checks permissions first and then, on the UI thread,
                        // lets proceedWithJob choose between station selection and a direct end.
                        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
                            @Override
                            public void onPermissions(PermissionsData maptalkPermissions) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        proceedWithJob(maptalkPermissions);
                                    }
                                });
                            }
                        });
                    }
                });
                row.addView(relProceedButton);
            } else if (tile.getType() == 4) {
                relRouteButton = (RelativeLayout) tilefactory.getRouteTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relRouteButton);
                tilefactory.setClickListenerFor(relRouteButton, new OnClickListener() {
                    public void onClick(View v) {
                        showRoute();
                    }
                });

                row.addView(relRouteButton);
            } else if (tile.getType() == 5) {
                //ROUND JOB Retour button
                relRetourButton = (RelativeLayout) tilefactory.getRetourTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relRetourButton);
                tilefactory.setClickListenerFor(relRetourButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabRetourPressed();
                    }
                });

                row.addView(relRetourButton);
            } else if (tile.getType() == 9) {
                //Digitale Unterschrift
                relSignatureButton = (RelativeLayout) tilefactory.getSignatureTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relSignatureButton);
                tilefactory.setClickListenerFor(relSignatureButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabSigPressed();
                    }
                });
                row.addView(relSignatureButton);
            } else if (tile.getType() == 10) {
                relQRButton = (RelativeLayout) tilefactory.getQrTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relQRButton);
                tilefactory.setClickListenerFor(relQRButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabQRPressed();
                    }
                });

                row.addView(relQRButton);
            } else if (tile.getType() == 7) {
                relTrashButton = (RelativeLayout) tilefactory.getTrashTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relTrashButton);
                tilefactory.setClickListenerFor(relTrashButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabTrashPressed();
                    }
                });

                row.addView(relTrashButton);
            } else if (tile.getType() == 8) {
                relCommentButton = (RelativeLayout) tilefactory.getCommentTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relCommentButton);
                tilefactory.setClickListenerFor(relCommentButton, new OnClickListener() {
                    public void onClick(View v) {
                        tabRemarkPressed();
                    }
                });
                row.addView(relCommentButton);
            } else if (tile.getType() == 11) {
                relPrinterButton = (RelativeLayout) tilefactory.getPrinterTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relPrinterButton);
                tilefactory.setClickListenerFor(relPrinterButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tabPrinterPressed();
                    }
                });

                row.addView(relPrinterButton);
            } else if (tile.getType() == 12) {
                relCardpaymentButton = (RelativeLayout) tilefactory.getCardpaymentTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relCardpaymentButton);
                tilefactory.setClickListenerFor(relCardpaymentButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tabCardpaymentPressed();
                    }
                });

                row.addView(relCardpaymentButton);
            } else if (tile.getType() == 18) {
                relTapToPayPaymentButton = (RelativeLayout) tilefactory.getTapToPayPaymentTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relTapToPayPaymentButton);
                tilefactory.setClickListenerFor(relTapToPayPaymentButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tapToPayPressed();
                    }
                });

                row.addView(relTapToPayPaymentButton);
            } else if (tile.getType() == 14) {
                relHealthButton = (RelativeLayout) tilefactory.getHealthTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relHealthButton);
                tilefactory.setClickListenerFor(relHealthButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tabHealthPressed();
                    }
                });

                row.addView(relHealthButton);
            } else if (tile.getType() == 13) {
                relStationButton = (RelativeLayout) tilefactory.getStationTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relStationButton);
                tilefactory.setClickListenerFor(relStationButton, new OnClickListener() {
                    public void onClick(View v) {
                        tabStationPressed();
                    }
                });
                row.addView(relStationButton);
            } else if (tile.getType() == 17) {
                relMedcamButton = (RelativeLayout) tilefactory.getMedcamTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relMedcamButton);
                tilefactory.setClickListenerFor(relMedcamButton, new OnClickListener() {
                    public void onClick(View v) {
                        medCameraButtonPressed();
                    }
                });

                row.addView(relMedcamButton);
            } else {
                // Unknown tile types are skipped without taking a slot in the row.
                continue;
            }
            tilesInRow++;
        }
    }


    private void addProceedTileIfMultipleStops() {
        if (getVars().isFlagSelectStations()) {
            tileManager.insertTileWithType(3, 16);
        }
    }


    /**
     * More than two stops open the station selection. Otherwise, once permission is granted, the
     * stop confirmation runs with an empty list, which tabEndPressed never redirects.
     */
    private void proceedWithJob(PermissionsData maptalkPermissions) {
        List<TaxiDriverResponse.StopData> stoplist = presenter.getStoplistForToken(displayedJob);
        if (stoplist.size() > 2) {
            Intent i = new Intent(this, ProceedJobActivity.class);
            startActivity(i);
        } else {
            if (!maptalkPermissions.status_end && !isFlagOverride()) {
                getAlerts().showTaxameterToast();
            } else {
                showReallyStopJobDialog(new ArrayList<>());
            }
        }
    }

    /**
     * The negative button, labelled yes, ends the job with the given list; the positive button,
     * labelled no, resets the dead-man timer and closes the dialog.
     */
    private void showReallyStopJobDialog(final List<TaxiDriverResponse.StopData> stoplist) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.reallystopjob);

        dialog.setNegativeButton(R.string.route_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                tabEndPressed(stoplist);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setPositiveButton(R.string.route_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alertDialog = dialog.show();

        Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        GraphicTools.setButtonSize(this, btn);
        btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        GraphicTools.setButtonSize(this, btn);
    }

    /**
     * True when the job's second data block has free5 equal to "1"; this lets ending bypass the
     * status_end permission.
     */
    private boolean isFlagOverride() {
        if (displayedJob != null) {
            TaxiDriverResponse.JobData2 data2 = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(displayedJob.token);
            if (data2 != null && data2.free5 != null && data2.free5.equals("1")) {
                return true;
            }
        }
        return false;
    }

    public void shiftStatusBarToRight() {
        if (multitabbar != null) {
            multitabbar.shiftRight();
        }
    }

    /**
     * Fills the first info panel with the stop. The title shows the preorder or job text with the
     * customer name, and the stop's free1 overrides the name. With showDescription, the time line
     * shows free1 and the title is hidden. Shifts currentTargetStop into oldTargetStop first.
     */
    public void prepareFirstView(TaxiDriverResponse.StopData sd, boolean showDescription) {
        oldTargetStop = currentTargetStop;
        currentTargetStop = sd;
        RelativeLayout info1 = findViewById(R.id.relInfo1);
        if (info1 != null) {
            info1.setVisibility(View.VISIBLE);
            TextView title = info1.findViewById(R.id.autoredTitle);
            title.setVisibility(View.VISIBLE);
            TextView time = info1.findViewById(R.id.autoredZeit);
            time.setVisibility(View.VISIBLE);
            TextView address = info1.findViewById(R.id.autoredStrasse);
            TextView cityName = info1.findViewById(R.id.autoredOrt);
            TextView taxisize = info1.findViewById(R.id.autoredPers);
            TextView kilometers = info1.findViewById(R.id.autoredEntf);
            TextView userinfo = info1.findViewById(R.id.autoredMehr);

            //set customer name or title
            if (Utils.checkIfPreorder(displayedJob)) {
                String preorderText = getString(R.string.Title_PreorderFor);
                if (displayedJob.customer != null) {
                    title.setText(preorderText + " " + displayedJob.customer.name);
                } else {
                    title.setText(preorderText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    title.setText(preorderText + " " + sd.free1);
                }
            } else {
                String jobText = getString(R.string.Title_JobFor);
                if (displayedJob.customer != null) {
                    title.setText(jobText + " " + displayedJob.customer.name);
                } else {
                    title.setText(jobText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    title.setText(jobText + " " + sd.free1);
                }
            }

            if (sd != null) {
                if (sd.street != null) {
                    address.setText(new String("" + sd.street));
                }
                if (sd.city != null) {
                    cityName.setText(new String("" + sd.city));
                }
                if (sd.userinfo != null) {
                    userinfo.setText(sd.userinfo);
                }
                if (sd.taxisize != null) {
                    taxisize.setText(new String(" " + sd.taxisize));
                }
                // getTimeStringForStop never returns null; on unreadable input it returns ---.
                if (getTimeStringForStop(sd.time) != null) {
                    time.setText(new String(getTimeStringForStop(sd.time)));
                }

                if (sd.distance != null && kilometers != null) {
                    kilometers.setText(sd.distance + " " + getString(R.string.Unit_Kilometers));
                }
                if (showDescription) {
                    time.setText(sd.free1);
                    title.setVisibility(View.GONE);
                } else {
                    title.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the second panel and hides the title on both panels. Here the name text goes into the
     * time line. Like prepareFirstView, it shifts currentTargetStop into oldTargetStop first.
     */
    public void prepareSecondView(TaxiDriverResponse.StopData sd) {
        Timber.d("prepareSecondView");
        oldTargetStop = currentTargetStop;
        currentTargetStop = sd;
        RelativeLayout info2 = findViewById(R.id.relInfo2);
        RelativeLayout info1 = findViewById(R.id.relInfo1);
        if (info1 != null) {
            TextView title = info1.findViewById(R.id.autoredTitle);
            title.setVisibility(View.GONE);
        }
        if (info2 != null) {
            info2.setVisibility(View.VISIBLE);
            TextView title = (TextView) info2.findViewById(R.id.autoredTitle);
            title.setVisibility(View.GONE);
            TextView time = info2.findViewById(R.id.autoredZeit);
            TextView address = info2.findViewById(R.id.autoredStrasse);
            TextView cityName = info2.findViewById(R.id.autoredOrt);
            TextView taxisize = info2.findViewById(R.id.autoredPers);
            TextView kilometers = info2.findViewById(R.id.autoredEntf);
            TextView userinfo = info2.findViewById(R.id.autoredMehr);

            //set customer name or title
            if (Utils.checkIfPreorder(displayedJob)) {
                String preorderText = getString(R.string.Title_PreorderFor);
                if (displayedJob.customer != null) {
                    time.setText(preorderText + " " + displayedJob.customer.name);
                } else {
                    time.setText(preorderText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    time.setText(preorderText + " " + sd.free1);
                }
            } else {
                String jobText = getString(R.string.Title_JobFor);
                if (displayedJob.customer != null) {
                    time.setText(jobText + " " + displayedJob.customer.name);
                } else {
                    time.setText(jobText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    time.setText(jobText + " " + sd.free1);
                }
            }
            if (sd != null) {
                if (sd.street != null) {
                    address.setText(new String("" + sd.street));
                }
                if (sd.city != null) {
                    cityName.setText(new String("" + sd.city));
                }
                if (sd.userinfo != null) {
                    userinfo.setText(sd.userinfo);
                }
                if (sd.taxisize != null) {
                    taxisize.setText(new String(" " + sd.taxisize));
                }

                if (sd.distance != null && kilometers != null) {
                    kilometers.setText(sd.distance + " " + getString(R.string.Unit_Kilometers));
                }
            }
        }
    }

    public void hideSecondView() {
        Timber.d("hideSecondView");
        RelativeLayout info2 = findViewById(R.id.relInfo2);
        if (info2 != null) {
            info2.setVisibility(View.GONE);
        }
    }

    /**
     * Two stops count as the same place when their stop tokens are equal. Indexes out of range,
     * null stops or null tokens give false.
     */
    public boolean areSameAddresses( int first, int second)
    {
        ArrayList<TaxiDriverResponse.StopData> stoplist = presenter.getStoplistForToken(displayedJob);
        if(stoplist.size()<=first || stoplist.size()<=second) return false;
        TaxiDriverResponse.StopData firstStop = stoplist.get(first);
        TaxiDriverResponse.StopData secondStop = stoplist.get(second);
        if(firstStop == null || secondStop == null || firstStop.stoptoken == null || secondStop.stoptoken == null) return false;
        boolean result = firstStop.stoptoken.equals(secondStop.stoptoken);
        return  result;
    }

    /**
     * Statuses 0 and 3 show the first stop and status 1 leaves the panels unchanged. A status of
     * 100 or more is reduced by 100. For (status - 3) odd, status/2 - 2 and status/2 - 1 are shown
     * as a pair: 4 shows stops 0 and 1, and 6 shows stops 1 and 2. For the other statuses a single
     * stop at status/2 - 1 is shown: 5 shows stop 1.
     */
    public void changeScreen(int status){
        boolean flipHalfAndFull=false;
        ArrayList<TaxiDriverResponse.StopData> stoplist = presenter.getStoplistForToken(displayedJob);
            // status 0 or 3 shows only the first stop
        if(status==0)
        {   prepareFirstView(stoplist.get(0),flipHalfAndFull);
            hideSecondView();
        }
        else
        if(status==3)
        {   prepareFirstView(stoplist.get(0),flipHalfAndFull);
            hideSecondView();
        }
        else if(status==1)
        {}
        else
        if(status >=3){
            // for all others status higher that 3
            if(status >=100) status -=100 ;
            if( (status-3)%2 == 1) {
                // cases where two MultistopView has to displayed
                // 4 -> stoplist[0,1]
                // 6 -> stoplist[1,2]
                // 8 -> stoplist[2,3]
                // indices to stoplist are status/2 -2 and status/2 -1
                int idxFirst = status/2 -2 ;
                int idxSecond = status/2 -1;
                // When the pair shares a stop token, only the second stop is shown, in the first
                // panel, with its title visible.
                if(!areSameAddresses(idxFirst,idxSecond)) {
                    prepareFirstView(stoplist.get(idxFirst),true);
                    prepareSecondView(stoplist.get(idxSecond));
                }
                else
                {
                    prepareFirstView(stoplist.get(idxSecond),false);
                    hideSecondView();
                }
            }
            else{
                // odd status number
                // index to stoplist is status /2 -1
                int index = status /2 -1;
                // An index past the end of the list leaves the first panel as it was but still
                // hides the second one.
                if(stoplist.size()>index)
                    prepareFirstView(stoplist.get(index),false);
                hideSecondView();
            }
        }
    }

    public void reactivateOldButton() {
        if(multitabbar!=null){
            multitabbar.enableBigButton();
        }
    }

    /**
     * Large returns true and normal returns false; any other size counts as large unless it is
     * small, so xlarge and undefined sizes return true.
     */
    public boolean isLargeScreen() {
        if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }else if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {return false; }
        return  (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    @Override
    public void showRoVoiceButton( String driverid)
    {
    }

    /**
     * Any position above 50 sets the flag, and 50 or less clears it.
     */
    @Override
    public void changeMoreButton(int y) {
        if( y >50){
            moreFlag = true;
        }
        else
        {
            moreFlag = false;
        }
    }
}
