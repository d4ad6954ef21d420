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

public class AutoMultistopActivity
 	extends AutoBaseDetailActivity
	implements IDestAddressReceiver {

    private SignatureStatus signatureStatus;

    private static final String TAG = "AutoMultistopActivity";

    private Animation chatAnimation;
    static final int REQUEST_LIVE_EDGE_DETECTION = 701;
    static final int SHOW_SENDING_IMAGE = 702;

    protected String mWebContentUrl;

    protected TaxiDriverResponse.StopData currentTargetStop;
    private String emctoken;
    private String filePath;
    private String jobid;
    private TaxiDriverResponse.StopData oldTargetStop;
    private PermissionsRepository permissionsRepository;
    private String providerid;
    JobTileManager tileManager;
    private LayoutInflater mInflater = null;
    MultiStopTabbar multitabbar = null;
    public AlertDialog dialogMisuse = null;
    public AlertDialog dialogMessage = null;
    public TaxiDriverResponse.Job displayedJob = null;
    IAutoMultistopPresenter presenter = null;
    public float highlight_weight = 0.8F;
    JobTileFactory tilefactory = new JobTileFactory();
    private String allreadyShownPriceFromTrigger = "";

    private final TransportscheinFeatureHandler transportscheinFeatureHandler = new TransportscheinFeatureHandler(this);

    private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            final int ypos = intent.getExtras().getInt("ypos");
            handleScrollReceived(ypos);
        }
    };

    private Camera2SupportChecker camera2SupportChecker = new Camera2SupportChecker();

    private BroadcastReceiver hintApproachReceiver = new BroadcastReceiver() {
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
    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	AutoMultistopActivity.this.hideScannedImageView();
        	
            // go back to jobs list
            getRouter().switchTo(19);
        }
    };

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

    public int thisScreenNumber = 44;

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
            if (intent.getExtras() == null) return;
            String url = intent.getExtras().getString("contextweburl");
            showWebViewWithUrl(url);
        }
    };

    private BroadcastReceiver mBindaSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	int stopstatus = 4;
            String contextweburl = null;
            if (intent.getExtras() != null) {
                String token = intent.getExtras().getString("token");
                try {
                    stopstatus = Integer.parseInt(intent.getExtras().getString("stopstatus"));
                } catch (Exception ex) {
                }
                contextweburl = intent.getExtras().getString("contextweburl");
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
            showWebViewWithUrl(contextweburl);
        }
    };

    private BroadcastReceiver mBeginSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        	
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

            int actualsignaturestatus = SIGNATURE_STATUS_NO_NEED;

            if (intent.getExtras() != null) {
                String token = intent.getExtras().getString("token");
                String contextweburl = intent.getExtras().getString("contextweburl");

                boolean forceSignature;
                forceSignature = (intent.getExtras().getString("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE") != null)
                        && (intent.getExtras().getString("com.elledor.taxibutton.intent.extras.FORCE_SIGNATURE").equals("1"));

                boolean needsSignature = false;
                if (displayedJob != null) {
                    TaxiDriverResponse.JobData2 data2 = null;
                    if (getJobs() != null)
                        data2 = getJobs().findAdditionalDataForJob2(displayedJob.token);
                    needsSignature = (data2 != null) && ((data2.free15 != null) && (!data2.free15.equals("")));
                }

                if( needsSignature || forceSignature )
                    actualsignaturestatus = SIGNATURE_STATUS_STARTED_AFTER_FINISH;
                if(actualsignaturestatus != SIGNATURE_STATUS_NO_NEED)
                {
                    signatureStatus = new SignatureStatus(SIGNATURE_STATUS_STARTED_AFTER_FINISH, contextweburl, token, displayedJob);
                    showSignatureFields(false);
                }
                else
                {
                    continueAfterSignatureCheck(token, contextweburl);
                }
            }
        }
    };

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

	public boolean moreFlag = false;

	// destination address parts

	protected String dstreet = "";
	protected String dhouse = "";
	protected String dcity = "";
	protected String dzip = "";

	SignatureView signatureView1 = null;

    private Gson gson = new Gson();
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

    public boolean bShowSignature = false;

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

    Handler handler = new Handler();
    RelativeLayout rovoicetab = null;
    Friend rovoicefriend = null;
    Runnable runHideRoVoiceButton = null;
    RelativeLayout playvoicetab = null;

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

    private ArrayList<RelativeLayout> customizedLayouts = new ArrayList<RelativeLayout>();

    private ArrayList<Button> customizedButtons = new ArrayList<Button>();

    private ArrayList<TextView> customizedTextViews = new ArrayList<TextView>();

    private ArrayList<RoundedRectangleView> customizedRects = new ArrayList<RoundedRectangleView>();

	private boolean isLongPress = false;
}
