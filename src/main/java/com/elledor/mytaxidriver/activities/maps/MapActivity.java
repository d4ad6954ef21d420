/*
 * Runs the map screen of the driver app as a child activity whose parent is MainActivity. It draws
 * the driver's own yellow marker, nearby taxis taken from the radar JSON, job markers and routes,
 * and it shows the accept window with a shrinking countdown bar when a job offer is pushed. setup
 * builds the screen in one of two modes chosen by config.isMapFlag(): a map built by MapAdapter,
 * or a grid of jobs filled by rebuildListView. It then registers a set of app-internal broadcast
 * receivers, and afterDestroy unregisters them again. Most receivers move onto the UI thread and
 * hand off to a public method. State is shared through the parent's static fields
 * (allRadarObjects, routePoints), through Vars, through the jobs and maptalk services of
 * DependencyRegistry, and through the countdown counter and flagDontDraw, which keep markers and
 * radar drawing off the map while an offer is being decided.
 */
package com.elledor.mytaxidriver.activities.maps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.FullActivity;
import com.elledor.mytaxidriver.activities.dialogs.IPushJobActivity;
import com.elledor.mytaxidriver.activities.dialogs.PushJobHelper;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.maps.maphelper.IMarkerClickListener;
import com.elledor.mytaxidriver.activities.maps.maphelper.MapAdapter;
import com.elledor.mytaxidriver.activities.maps.maphelper.NewTaxiRadarButton;
import com.elledor.mytaxidriver.activities.maps.maphelper.RadarButton;
import com.elledor.mytaxidriver.activities.uielements.RadarRadiusView;
import com.elledor.mytaxidriver.activities.uielements.VerticalSeekBar;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobContainer;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.enums.MapActivityFlags;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * this is passed as both the listener and the host when MapAdapter is created. The
 * IPushJobActivity methods below (showNewKilometerLabel, startCountdown, the hideKilometerLabel
 * variants, allowDisplayToast, setDisplayedJob) are how PushJobHelper drives the accept window.
 * The View.OnClickListener part handles the ruler button and the job buttons that share onClick.
 */
public class MapActivity extends FullActivity implements IMarkerClickListener, View.OnClickListener, IPushJobActivity {

    //Tools

    private PermissionsRepository permissionsRepository;

    /**
     * Static, so it outlives the instance. showRouteForJob stores the job whose route was last
     * requested, and hideRoute sets it back to null.
     */
    public static TaxiDriverResponse.Job jobWithDrawnRoute;

    /**
     * These fields are replaced each time a fade method runs, so each one only holds the most
     * recent animation started on its button.
     */
    protected Animation autoTrackingAnimation;
    protected Animation tileButtonAnimation;
    protected Animation toNextAnimation;
    protected Animation zoomDownAnimation;
    protected Animation zoomUpAnimation;

    /**
     * The toggle state for zoomToCenter. When false, the next call zooms to the maximum; when
     * true, it zooms to the minimum. setup resets it, and methodAfterReceive resets it when a new
     * offer shows up, so the next tap after an offer always starts by zooming in.
     */
    private boolean cameraMode = false;
    /**
     * Created only in grid mode, that is when the map flag is off. rebuildListView writes its data
     * and calls notifyDataSetChanged, so that method must not run in map mode, where this field
     * stays null.
     */
    public MyGridAdapter gridAdapter;

    /**
     * Toggled by the ruler button in onClick. The once-per-second checkWhiteButton loop reads it
     * to decide whether the radius circle is shown and redrawn around the current position.
     */
    public boolean rulerOn = false;
    /**
     * handlePushJob sets it to false, and allowDisplayToast (called by cancelPushJobOffer and by
     * PushJobHelper) sets it back to true. methodAfterReceive only schedules the delayed
     * green-button toast while it is true.
     */
    public boolean allowToasts = true; // allow/disallow toasts during pushjob

    // While the accept window of a job offer is shown, the red and green markers are not drawn

    public boolean flagDontDraw = false;

    /**
     * Created together with the activity, so every postDelayed below runs on that thread's queue.
     * afterPause only removes runCheckWhiteBox. Countdown ticks, fade runnables and the delayed
     * push-job replay stay queued across a pause.
     */
    Handler handler = new Handler();
    private Runnable runnableGetCoordinates = null;

    /**
     * The two top corner images that adjustRoundCorners creates and adds to relativeLayout1.
     */
    ImageView eckeLinksOben = null;
    ImageView eckeRechtsOben = null;

    /**
     * The job last opened through showDisplayedJob or handed in by PushJobHelper through
     * setDisplayedJob. onJobUpdate and onJobDeleted compare incoming tokens with it.
     */
    TaxiDriverResponse.Job displayedJob = null;

    /**
     * Created in setup with screen number 3, the same value stored in mScreenNumber. Every map
     * call goes through it, and most callers check config.isMapFlag() first.
     */
    public MapAdapter mapAdapter = null;

    /**
     * Decides whether the camera follows the driver. mMapChangedByUserReceiver sets it to false
     * after a zoom, a next-car jump or another user map change. The auto-tracking button sets it
     * back to true. While it is false the tracking button is shown, and the fade runnables only
     * fade it in that case.
     */
    private boolean allowAutomaticTracking = true;
    /**
     * Time of the last automatic camera move. mUpdateLocReceiver compares it with Vars' focus-map
     * interval, in milliseconds. Example: with an interval of 5000, updates arriving 3000 ms after
     * the last move leave the camera where it is, and the first update more than 5000 ms later
     * moves it and resets this time.
     */
    private Date lastAutomaticMapUpdateTime = new Date();

    /**
     * Filled in setup. Many methods call config.isMapFlag() without a null check, so setup must
     * have run before any receiver or lifecycle callback uses it.
     */
    private IConfigurator config = null;

    /**
     * Returns the registry's shared context rather than this activity. radarTriggern, the drawable
     * lookups in showNewKilometerLabel and the CALLFRIEND broadcast all go through it.
     */
    @Override
    protected Context getContext() {
        return DependencyRegistry.getInstance().context();
    }

    /**
     * Returns to the previous screen only when this map screen (index 3) is the current one and
     * the previous index is 2 or higher; indices below 2 are never targets. Example: previous 5
     * and current 3 switches to 5; previous 1, or current 7, does nothing.
     */
    public void backToOldScreen() {
        if (DependencyRegistry.getInstance().notNull() && getRouter() != null) {
            int previousScreenIndex = getRouter().getScreenBeforeActualScreen();
            int mCurScrollView = getRouter().getCurrentScreen();
            // echten Switch machen
            if (!(previousScreenIndex < 0 || previousScreenIndex == 0 || previousScreenIndex == 1) && mCurScrollView == 3) {
                getRouter().switchTo(previousScreenIndex);
            }
        }
    }

    /**
     * The order matters. setContentView comes first so every later findViewById succeeds. The
     * adapter and config must exist before the listeners that use them. If createMap fails, the
     * method returns early and skips the round corners, the standby flag and every receiver
     * registration. In that case the safeUnregister calls in afterDestroy reach its catch block.
     */
    @Override
    public void setup() {
        setContentView(R.layout.inquiries);

        // Built on the registry's activity. afterResume uses it for the asynchronous maptalk
        // permission lookup, and afterDestroy disposes of it.
        permissionsRepository = new PermissionsRepository(DependencyRegistry.getInstance().activity());

        mapAdapter = new MapAdapter(this, this, 3);
        mScreenNumber = 3;
        // The root layout that the extended tiles button is added to when the top bar is hidden.
        mLayoutIdentifier = R.id.relativeLayout1;

        config = this.getConfig();

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btnZoomUp = (Button) findViewById(R.id.zoomUpControl);
        Button btnZoomDown = (Button) findViewById(R.id.zoomDownControl);
        Button btnToNext = (Button) findViewById(R.id.radarNextControl);
        Button btnAutotracking = (Button) findViewById(R.id.autotrackingbutton);

        // A tap on the upload cloud only broadcasts the SHOWUPLOADHINT action. Whatever shows the
        // hint listens somewhere else.
        ImageView uploadCloud = (ImageView) findViewById(R.id.uploadcloud_img);
        if (uploadCloud != null) {
            uploadCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOWUPLOADHINT"));
                }
            });
        }

        // Moves the map to the next radar taxi, or back to the driver. The MAPCHANGEDBYUSER
        // broadcast is also received by this activity, which turns off automatic tracking and
        // shows the tracking button.
        if (btnToNext != null) {
            btnToNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    jumpToNextMaptalkCar();

                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MAPCHANGEDBYUSER"));
                }
            });

        }

        // Each zoom tap restarts the 5-second fade timer, so the controls stay visible while the
        // user keeps zooming. The broadcast then marks the map as moved by the user, which turns
        // off camera tracking.
        if (btnZoomUp != null) {
            btnZoomUp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mapAdapter != null)
                        mapAdapter.zoomIn();
                    fadeZoomControlsAfter5Seconds();

                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MAPCHANGEDBYUSER"));

                }
            });
        }

        if (btnZoomDown != null) {
            btnZoomDown.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mapAdapter != null)
                        mapAdapter.zoomOut();
                    fadeZoomControlsAfter5Seconds();

                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MAPCHANGEDBYUSER"));

                }
            });
        }

        // The tracking button starts hidden or visible according to the layout.
        // mMapChangedByUserReceiver and the fade runnables show and hide it later.
        if (btnAutotracking != null) {
            btnAutotracking.setOnClickListener(mAutomaticTrackingButtonListener);
        }


        // ------- ExtendedTab TilesButton

        if (extendedButtons == null) {
            // The tiles button is built only when the top bar is hidden and extendedButtons is
            // still null, so it is inflated at most once. A click switches the router to screen
            // index 19 and asks the REST service for all jobs.
            if (getVars().isFlagHideTopBar()) {
                RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(mLayoutIdentifier);
                // Inflated with attachToRoot false so that it takes relativeLayout1's layout
                // params. The addView call below then attaches it explicitly.
                extendedButtons = (android.widget.RelativeLayout) getLayoutInflater().inflate(R.layout.extendedbutton, relativeLayout1, false);
                Button btnTilesButton = (Button) extendedButtons.findViewById(R.id.btnTiles);
                if (btnTilesButton != null) {
                    btnTilesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getRouter().switchTo(19);
                            DependencyRegistry.getInstance().rest().doIssueAlljobs(MapActivity.this);
                        }
                    });

                }
                relativeLayout1.addView(extendedButtons);
            }
        }

        // Starts the first fade so the zoom, next and tracking controls disappear 5 seconds after
        // the screen is built, unless a touch shows them again.
        fadeZoomControlsAfter5Seconds();

        // Marks the newest job as the one for the small detail view, but only when no pushed job
        // string is waiting. When MapActivityFlags.jobstringToShow is set, afterResume replays
        // that offer instead.
        TaxiDriverResponse.Job jobtoshow = DependencyRegistry.getInstance().jobs().findLatestJob();

        if (jobtoshow != null) {
            if (MapActivityFlags.jobstringToShow == null) {
                DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(jobtoshow.token);
            }
        }

        //Change RangeX / Linealbutton
        VerticalSeekBar rangeSlider = (VerticalSeekBar) findViewById(R.id.calculatorVerticalSeekBar);
        // Parks the range panel to the right of the map instead of against the parent's right
        // edge. addRule with 0 removes ALIGN_PARENT_RIGHT. fadeInRangeDisplay reverses this and
        // fadeOutRangeDisplay restores it.
        RelativeLayout rng = (RelativeLayout) findViewById(R.id.relativeLayout2);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rng.getLayoutParams();
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.relMap);
        rng.setLayoutParams(lp2);
        // The slider and ruler image stay inert until the ruler button turns them on in
        // fadeInRangeDisplay.
        rangeSlider.setClickable(false);
        rangeSlider.setEnabled(false);
        rangeSlider.setFocusable(false);
        ImageView imgLineal = (ImageView) findViewById(R.id.imgLineal);
        imgLineal.setClickable(false);
        imgLineal.setFocusable(false);
        imgLineal.setEnabled(false);

        // The bar runs from 0 to 26, but onProgressChanged clamps to 1..25, so the thumb never
        // rests at either end. The 15 set here is replaced by the stored range when afterResume
        // calls resetRangeDisplay.
        rangeSlider.setMax(26);
        rangeSlider.setProgress(15);
        rangeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                VerticalSeekBar verticalSeekbar = (VerticalSeekBar) sb;
                showKMRadiusMessage(verticalSeekbar.getProgress());
                if (config.isMapFlag()) {
                    drawRangeCircle(verticalSeekbar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int pr, boolean fromUser) {
                SeekBar verticalSeekBar = sb;
                if (pr < 1) {
                    pr = 1;
                }
                if (pr > 25) {
                    pr = 25;
                }
                ((VerticalSeekBar) verticalSeekBar).setProgressAndThumb(pr);
                changeRangeForOffers(pr);

                if (config.isMapFlag()) {
                    drawRangeCircle(pr);
                }
            }
        });

        // Ruler clicks go to this activity's onClick, which toggles the ruler in map mode and
        // opens the radius dialog in grid mode.
        Button btnLineal = (Button) findViewById(R.id.btnLineal);
        if (btnLineal != null) {
            btnLineal.setOnClickListener(this);
        }

        // getInt returns 0 when the key is missing, so 0 means no range was saved yet. In that
        // case 10 km is stored, and commit writes it synchronously before setup continues.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getVars().setIRangeForOffers(prefs.getInt("rangeforoffers", 0));
        if (getVars().getIRangeForOffers() == 0) {
            getVars().setIRangeForOffers(10);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("rangeforoffers", getVars().getIRangeForOffers());
            editor.commit();
        }

        // Makes the first zoomToCenter call after setup zoom to the maximum.
        cameraMode = false;

        // Enable the GPS symbol at top

        RelativeLayout relgps = (RelativeLayout) findViewById(R.id.relgps);
        // The GPS symbol is made tappable here. handleShowNoGPSSymbol attaches its touch handler
        // later.
        if (relgps != null) {
            relgps.setEnabled(true);
            relgps.setClickable(true);
        }
        // Both branches below set the GPS label to white. Only the grid setup or the map setup
        // differs.
        TextView tvgps = (TextView) findViewById(R.id.tvgps);

        // Grid mode. The adapter has no data until rebuildListView sets lastResult, so the grid
        // starts empty.
        if (!config.isMapFlag()) {
            gridAdapter = new MyGridAdapter();

            GridView gridView = (GridView) findViewById(R.id.gridView1);

            if (gridView != null) {
                gridView.setAdapter(gridAdapter);
                gridView.setVisibility(View.VISIBLE);
            }
            tvgps.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvgps.setTextColor(getResources().getColor(R.color.white));

            // ------  Kartenansicht ------------------------------------------------------------

            RelativeLayout relMap = (RelativeLayout) findViewById(R.id.relMap);
            // Map mode. If the map cannot be created, setup stops here. No receivers are
            // registered and instanceCreated stays false for this instance.
            boolean bMapLoaded = mapAdapter.createMap(relMap, null);
            if (!bMapLoaded) {
                return;
            }

            // Starts the radius overlay at the centre of the map with radius 0 and hidden.
            // drawRangeCircle later moves its centre to the pixel position of the driver's
            // location.
            RadarRadiusView radiusView = (RadarRadiusView) findViewById(R.id.radiusView);

            int h = mapAdapter.getHeight();
            radiusView.centerx = mapAdapter.getWidth() / 2;
            radiusView.centery = h / 2;
            radiusView.radius = 0;
            radiusView.invalidate();
            radiusView.setVisibility(View.INVISIBLE);

            // The map-mode corner images are hidden. adjustRoundCorners may add its own corner
            // images below.
            ImageView imgLiOb = (ImageView) findViewById(R.id.imgLiOb);
            ImageView imgReOb = (ImageView) findViewById(R.id.imgReOb);
            int ghost = View.INVISIBLE;
            if (imgLiOb != null) {
                imgLiOb.setVisibility(ghost);
            }
            if (imgReOb != null) {
                imgReOb.setVisibility(ghost);
            }
        }
        // Round corners are added when there is no extended tab, or when the extended setting is
        // exactly "0". Example: an extended tab with setting "1", or with a null setting, gets no
        // corners.
        if (extendedTab != null) {
            String extendedval = getVars().getExtended();
            if (extendedval != null && extendedval.equals("0")) {
                adjustRoundCorners();
            }
        } else {
            adjustRoundCorners();
        }

        // Puts Vars into standby mode when the screen is first built.
        getVars().setStandByFlag(true);

        IntentFilter filterCloud = new IntentFilter("com.elledor.taxibutton.intent.action.SHOW_CLOUDSYMBOL");
        // Every receiver is registered on the application context as not exported. Each one
        // registered here has a matching safeUnregister call in afterDestroy. A receiver added
        // here needs the same, or it stays registered after the activity is gone.
        registerLocalReceiver(this.showCloudReceiver, filterCloud);

        IntentFilter filterHideCloud = new IntentFilter("com.elledor.taxibutton.intent.action.HIDE_CLOUDSYMBOL");
        registerLocalReceiver(this.hideCloudReceiver, filterHideCloud);

        IntentFilter filterbroadcast = new IntentFilter("com.elledor.mytaxidriver.intent.action.BROADCAST");
        registerLocalReceiver(this.mBroadcastReceiver, filterbroadcast);

        IntentFilter filter2 = new IntentFilter("com.elledor.mytaxidriver.intent.action.DRAWREDGREEN");
        registerLocalReceiver(this.mDrawReceiver, filter2);

        IntentFilter filter12c = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWROUTE");
        registerLocalReceiver(this.mDrawRouteReceiver, filter12c);

        IntentFilter filterRouteError = new IntentFilter("com.elledor.taxibutton.intent.action.ROUTEERROR");
        registerLocalReceiver(this.mRouteErrorReceiver, filterRouteError);

        IntentFilter intentfilter30 = new IntentFilter("com.elledor.taxibutton.intent.action.PUSHJOB");
        registerLocalReceiver(this.mPushJobReceiver, intentfilter30);

        IntentFilter cancelpushjobfilter = new IntentFilter("com.elledor.taxibutton.intent.action.CANCELPUSHJOB");
        registerLocalReceiver(this.cancelPushJobOffer, cancelpushjobfilter);

        IntentFilter hidegreenfilter = new IntentFilter("com.elledor.taxibutton.intent.action.HIDEGREEN");
        registerLocalReceiver(this.mHideGreenReceiver, hidegreenfilter);

        IntentFilter finishJobFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHJOB");
        registerLocalReceiver(this.mFinishJobReceiver, finishJobFilter);

        IntentFilter updateLocationFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.UPDATELOC");
        registerLocalReceiver(this.mUpdateLocReceiver, updateLocationFilter);

        IntentFilter centerMapFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.CENTERMAP");
        registerLocalReceiver(this.mCenterMapReceiver, centerMapFilter);

        IntentFilter centerJobFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWACCEPTEDJOB");
        registerLocalReceiver(this.mCenterJobReceiver, centerJobFilter);

        IntentFilter hideGPSWarning = new IntentFilter("com.elledor.taxibutton.intent.action.HIDEGPSWARNING");
        registerLocalReceiver(this.mHideNoGPSReceiver, hideGPSWarning);

        IntentFilter showGPSWarning = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWGPSWARNING");
        registerLocalReceiver(this.mShowNoGPSReceiver, showGPSWarning);

        IntentFilter loadmap = new IntentFilter("com.elledor.taxibutton.intent.action.LOADMAP");
        registerLocalReceiver(this.mLoadMapReceiver, loadmap);

        IntentFilter showfriend = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWFRIEND");
        registerLocalReceiver(this.mShowFriendReceiver, showfriend);

        IntentFilter showfriendwithvoice = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWFRIENDWITHVOICE");
        registerLocalReceiver(this.mShowFriendWithVoiceReceiver, showfriendwithvoice);

        IntentFilter showmaptalk = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWMAPTALKBUTTONS");
        registerLocalReceiver(this.mShowMaptalkReceiver, showmaptalk);

        IntentFilter centerfriend = new IntentFilter("com.elledor.taxibutton.intent.action.CENTERFRIEND");
        registerLocalReceiver(this.mCenterFriendReceiver, centerfriend);

        IntentFilter deletejob = new IntentFilter("com.elledor.taxibutton.intent.action.JOBDELETED");
        registerLocalReceiver(this.mDeleteJobReceiver, deletejob);

        IntentFilter updatejob = new IntentFilter("com.elledor.taxibutton.intent.action.JOBUPDATE");
        registerLocalReceiver(this.mUpdateJobReceiver, updatejob);

        IntentFilter redrawBT = new IntentFilter("com.elledor.taxibutton.intent.action.REDRAWBLUETOOTH");
        registerLocalReceiver(this.mRedrawBluetooth, redrawBT);

        IntentFilter showNewK = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWNEWKILOMETERLABEL");
        registerLocalReceiver(this.mShowNewKilometerLabelBroadcastReceiver, showNewK);

        IntentFilter mapTo = new IntentFilter("com.elledor.mytaxidriver.intent.action.MAPTOUCHED");
        registerLocalReceiver(this.mMapTouchedReceiver, mapTo);

        IntentFilter zoomToCenterFilter = new IntentFilter("com.elledor.taxibutton.intent.action.zoomtocenter");
        registerLocalReceiver(this.zoomcenterReceiver, zoomToCenterFilter);

        IntentFilter hideMaptalkBarFilter = new IntentFilter("com.elledor.taxibutton.intent.action.HIDE_MAPTALKBAR");
        registerLocalReceiver(this.hideMaptalkbarReceiver, hideMaptalkBarFilter);

        IntentFilter userPositionsFilter = new IntentFilter("com.elledor.taxibutton.intent.action.USERPOSITIONS");
        registerLocalReceiver(this.userpositionsReceiver, userPositionsFilter);

        IntentFilter radarButtonFilter = new IntentFilter("com.elledor.taxibutton.intent.action.RADARBUTTONPRESSED");
        registerLocalReceiver(this.radarButtonPressedReceiver, radarButtonFilter);

        IntentFilter hideMapTilesFilter = new IntentFilter("com.elledor.taxibutton.intent.action.HIDETILESBUTTON");
        registerLocalReceiver(this.hideTilesButtonReceiver, hideMapTilesFilter);

        IntentFilter moveYellowMarkerFilter = new IntentFilter("com.elledor.taxibutton.intent.action.MOVEYELLOWMARKER");
        registerLocalReceiver(this.moveYellowMarkerReceiver, moveYellowMarkerFilter);

        // Set between the registrations and cleared as the last step of afterDestroy. It tells
        // other code that a map instance has been set up.
        MapActivityFlags.instanceCreated = true;

        IntentFilter mapChangedByUserFilter = new IntentFilter("com.elledor.taxibutton.intent.action.MAPCHANGEDBYUSER");
        registerLocalReceiver(this.mMapChangedByUserReceiver, mapChangedByUserFilter);

        IntentFilter BigTeaCupVisible = new IntentFilter("com.elledor.taxibutton.intent.action.BIGCOFFEEICONVISIBLE");
        registerLocalReceiver(this.bigCoffeeIconVisibleReceiver, BigTeaCupVisible);

        IntentFilter BigDrinkCoffeeIconGone = new IntentFilter("com.elledor.taxibutton.intent.action.BIGCOFFEEICONGONE");
        registerLocalReceiver(this.bigCoffeeIconGoneReceiver, BigDrinkCoffeeIconGone);

        IntentFilter showUploadCloud = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWUPLOADCLOUDFILTER");
        registerLocalReceiver(this.showUploadCloudReceiver, showUploadCloud);
    }

    /**
     * Android 13 and above takes the not-exported flag through the platform overload, and
     * ContextCompat covers older versions. The application context is used, and safeUnregister
     * unregisters through the same context; unregistering through a different context would throw.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context appContext = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(appContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Only delegates. Nothing is paused or released here; that happens in afterPause and
     * afterDestroy.
     */
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each time the activity becomes visible in map mode, the camera and the yellow marker jump to
     * Vars.lastlocation, when one is known.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (config.isMapFlag()) {
            this.moveMapToCurrentLocation();
        }
    }

    /**
     * Resume sequence: record screen 3 in the router history, resume the map and the maptalk bar,
     * prune the red blacklist, redraw markers unless an offer window blocks drawing, reset the
     * range panel, load permissions, start the once-per-second white-box check, replay a pending
     * offer after 1 s, trigger the radar after 2 s, and make the root visible.
     */
    @Override
    public void afterResume() {
        // Cast once before the asynchronous permission callback captures it, so the parent must be
        // a MainActivity.
        MainActivity tab = (MainActivity) getParent();
        getRouter().addScreenToHistory(3);

        if (mapAdapter != null) {
            mapAdapter.handleResume();
        }

        prepareMaptalkBar();
        // isRunning gates the countdown alarm sound. afterPause clears it so alarms stop while
        // this screen is paused.
        MapActivityFlags.isRunning = true;
        deleteDeadJobsFromRedBlacklist();
        hideSpinner();
        redrawBluetooth();

        if (config.isMapFlag()) {
            showAllRedButtons();
            showAllGreenButtons();
        }

        resetRangeDisplay();

        // The callback's thread is not known here, so checkFriends is posted to the UI thread with
        // the fresh permissions and the parent's current radar objects.
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tab.checkFriends(maptalkPermissions, MainActivity.allRadarObjects);
                    }
                });
            }
        });

        // Restarts the 1-second checkWhiteButton loop. afterPause removes it again.
        showWhiteKmLabelIfNoExtendedBar();
        showNewUsersWhereToChangeScreenOrientation();

        // A cab status of exactly "break" shows the big coffee icon, and any other value hides it.
        if (getVars().getCabStatus().equals("break")) {
            mainTabbar.showBigCoffeeIcon();
        } else {
            mainTabbar.hideBigCoffeeIcon();
        }

        // The pending offer string is copied and the static field cleared before the post. A
        // second resume within the 1-second delay therefore finds nothing to replay, and the offer
        // is handled once with a null pid.
        if (MapActivityFlags.jobstringToShow != null) {
            String pushjob = new String("" + MapActivityFlags.jobstringToShow);
            MapActivityFlags.jobstringToShow = null;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handlePushJob(pushjob, null);
                        }
                    });
                }
            }, 1000);
        }

        // Driver authentication starts only when neither a driver nor a car is active and no
        // driver dialog is already open.
        if (getDriver().getActiveDriver() == null && getDriver().getActiveCar() == null && !DriverAdministrator.bDriverDialogOpen) {
            getDriver().startDriverAuthentication();
        }


        // The TRIGGER_RADAR broadcast goes out 2 seconds after every resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                radarTriggern();
            }
        }, 2000);

        RelativeLayout rootInquiries = (RelativeLayout) findViewById(R.id.rootInquiries);
        if (rootInquiries != null) {
            rootInquiries.setVisibility(View.VISIBLE);
        }

        // Asks elsewhere in the app to re-check the passenger button each time this screen
        // resumes.
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.CHECK_PASSENGER_BUTTON"));
    }

    /**
     * Clearing isRunning silences countdown alarms. The parent's m_AllowRadar flag is also turned
     * off, and the selected radar candidate is dropped. Only the white-box loop is removed from
     * the handler.
     */
    @Override
    public void afterPause() {
        MapActivityFlags.isRunning = false;
        if (mapAdapter != null) {
            mapAdapter.handlePause();
        }

        MainActivity mainActivity = (MainActivity) getParent();
        mainActivity.m_AllowRadar = false;
        clearSelectedCandidate();

        handler.removeCallbacks(runCheckWhiteBox);
    }

    /**
     * Disposes of the permission source and, in map mode, frees the adapter's tile cache and its
     * own receivers. Then every receiver from setup is unregistered. instanceCreated is cleared
     * last.
     */
    @Override
    public void afterDestroy() {

        if(permissionsRepository != null) {
            permissionsRepository.dispose();
        }

        if (config.isMapFlag()) {
            mapAdapter.clearTileCacheFromMemory();
            mapAdapter.clearBroadcastReceivers();
        }

        safeUnregister(cancelPushJobOffer);
        safeUnregister(mMapTouchedReceiver);
        safeUnregister(userpositionsReceiver);
        safeUnregister(hideMaptalkbarReceiver);
        safeUnregister(zoomcenterReceiver);
        safeUnregister(mUpdateJobReceiver);
        safeUnregister(mDeleteJobReceiver);
        safeUnregister(mBroadcastReceiver);
        safeUnregister(mDrawReceiver);
        safeUnregister(mDrawRouteReceiver);
        safeUnregister(mRouteErrorReceiver);
        safeUnregister(mPushJobReceiver);
        safeUnregister(mHideGreenReceiver);
        safeUnregister(mFinishJobReceiver);
        safeUnregister(mUpdateLocReceiver);
        safeUnregister(mCenterMapReceiver);
        safeUnregister(mHideNoGPSReceiver);
        safeUnregister(mShowNoGPSReceiver);
        safeUnregister(mLoadMapReceiver);
        safeUnregister(mShowFriendReceiver);
        safeUnregister(mShowFriendWithVoiceReceiver);
        safeUnregister(mShowMaptalkReceiver);
        safeUnregister(mCenterFriendReceiver);
        safeUnregister(mShowNewKilometerLabelBroadcastReceiver);
        safeUnregister(radarButtonPressedReceiver);
        safeUnregister(mMapChangedByUserReceiver);
        safeUnregister(bigCoffeeIconGoneReceiver);
        safeUnregister(bigCoffeeIconVisibleReceiver);
        safeUnregister(showUploadCloudReceiver);
        safeUnregister(showCloudReceiver);
        safeUnregister(hideCloudReceiver);
        safeUnregister(hideTilesButtonReceiver);
        safeUnregister(moveYellowMarkerReceiver);
        safeUnregister(mCenterJobReceiver);
        safeUnregister(mRedrawBluetooth);

        if (runnableGetCoordinates != null) {
            handler.removeCallbacks(runnableGetCoordinates);
            runnableGetCoordinates = null;
        }

        MapActivityFlags.instanceCreated = false;
    }

    /**
     * Expects a "job" extra holding JSON with keys "a", "t" and "i". Unparsable JSON is dropped
     * silently. A minimal Job carrying only the token and user info is enough for the rejection.
     * Example: {"a":"1","t":"x"} goes to rejectPushJobWithoutAnswer, while any other or missing
     * "a" goes to rejectPushJob.
     */
    private BroadcastReceiver cancelPushJobOffer = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject jsonStringObject = null;
            String jsonstring = (String) intent.getExtras().get("job");
            try {
                jsonStringObject = new JSONObject(jsonstring);
            } catch (JSONException e) {
                return;
            }

            String answer = ParseTools.getJSONString(jsonStringObject, "a");

            String token = ParseTools.getJSONString(jsonStringObject, "t");
            String userInfo = ParseTools.getJSONString(jsonStringObject, "i");

            TaxiDriverResponse.Job job = new TaxiDriverResponse.Job();
            job.token = token;
            job.userinfo = userInfo;

            if (answer != null && answer.equals("1")) {
                PushJobHelper.rejectPushJobWithoutAnswer(job);
            } else {
                PushJobHelper.rejectPushJob(job);
            }

            // After the rejection, toasts are allowed again, the accept window and countdown are
            // torn down by hideNewKilometerLabel, and the router returns to the earlier screen.
            runOnUiThread(new Runnable() {
                public void run() {
                    allowDisplayToast();
                    hideNewKilometerLabel();
                    PushJobHelper.backToOldScreen();
                }
            });

        }
    };

    /**
     * A radar marker tap arrives with the driver id under the service-extra key. A broadcast
     * without extras is ignored. A missing id is passed on as null.
     */
    private BroadcastReceiver radarButtonPressedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }
            final String driverid = (String) intent.getExtras().get("com.elledor.mytaxidriver.serviceextra.driverid");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    radarButtonPressed(driverid);
                }
            });

        }
    };

    /**
     * Hides the tiles button at once on the HIDETILESBUTTON action, with no fade.
     */
    private BroadcastReceiver hideTilesButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideTilesButton();
                }
            });
        }
    };

    /**
     * Asks the map adapter to redraw user positions when the USERPOSITIONS action arrives.
     */
    private BroadcastReceiver userpositionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CheckUserPositions();
                }
            });
        }
    };

    /**
     * Checks the registry, Vars and Vars.currentlocation before moving the yellow marker, so an
     * early broadcast before the first fix does nothing.
     */
    private BroadcastReceiver moveYellowMarkerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mapAdapter != null && DependencyRegistry.getInstance().notNull() && getVars() != null && Vars.currentlocation != null) {
                        mapAdapter.moveYellowTaxi(Vars.currentlocation.latitude, Vars.currentlocation.longitude);
                    }
                }
            });
        }
    };

    /**
     * Each SHOWUPLOADCLOUDFILTER broadcast makes the cloud icon flash tinted for about a second,
     * through showUploadCloud.
     */
    private BroadcastReceiver showUploadCloudReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUploadCloud();
                }
            });
        }
    };

    /**
     * Each broadcast flips between the maximum and minimum zoom around the driver through
     * zoomToCenter.
     */
    private BroadcastReceiver zoomcenterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleZoomToCenter();
        }
    };

    /**
     * Closes the maptalk bar on the main tab bar when HIDE_MAPTALKBAR arrives.
     */
    private BroadcastReceiver hideMaptalkbarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            closeMaptalkBar();
        }
    };

    /**
     * Takes the offer JSON and its pid from the extras. handlePushJob drops anything that is not
     * valid JSON.
     */
    private BroadcastReceiver mPushJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String jobstring = (String) intent.getExtras().get("job");
            String pid = (String) intent.getExtras().get("pid");
            handlePushJob(jobstring, pid);
        }
    };


    /**
     * A touch on the map drops the selected radar candidate, closes the maptalk bar and brings
     * back the zoom controls. The tiles button also returns when the top bar is hidden.
     */
    public BroadcastReceiver mMapTouchedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideSelectedCandidate();
                    showCustomZoomControls();

                    if (getVars().isFlagHideTopBar())
                        showTilesButton();
                }
            });
        }
    };

    /**
     * GPS is good again, so the weak-GPS symbol is removed on the UI thread.
     */
    private BroadcastReceiver mHideNoGPSReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleHideNoGPSSymbol();
                }
            });

        }
    };

    /**
     * GPS is weak. The symbol is shown through handleShowNoGPSSymbol, which stays silent while a
     * countdown runs.
     */
    private BroadcastReceiver mShowNoGPSReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleShowNoGPSSymbol();
                }
            });
        }
    };

    /**
     * With the top bar visible, the top symbol is hidden and its listener dropped. With the top
     * bar hidden, the top symbol is hidden too, and the extended-bar copy is disarmed and hidden
     * as well.
     */
    public void handleHideNoGPSSymbol() {
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.relgps);

        if (!getVars().isFlagHideTopBar()) {
            rel.setClickable(false);
            rel.setEnabled(false);
            rel.setOnClickListener(null);

            rel.setVisibility(View.GONE);
        } else {
            rel.setVisibility(View.GONE);

            RelativeLayout relExtGps = (RelativeLayout) findViewById(R.id.relExtGps);
            if (relExtGps != null) {
                relExtGps.setClickable(false);
                relExtGps.setEnabled(false);
                relExtGps.setOnClickListener(null);

                relExtGps.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when no offer countdown is running (counter 0), so the warning never covers an
     * accept window. startCountdown also broadcasts HIDEGPSWARNING. Every touch resets the
     * dead-man timer. Press darkens the label, and release restores it and opens the GPS dialog.
     * Returning false leaves the event unconsumed.
     */
    public void handleShowNoGPSSymbol() {
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.relgps);

        if (rel != null && getVars().getCountdownCounter() == 0) {
            if (!getVars().isFlagHideTopBar()) {
                rel.setEnabled(true);
                rel.setClickable(true);
                rel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            TextView tv = (TextView) findViewById(R.id.tvgps);
                            tv.setTextColor(getResources().getColor(R.color.darkgray));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            TextView tv = (TextView) findViewById(R.id.tvgps);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            showGPSDialog();
                        }
                        return false;
                    }
                });
                rel.setVisibility(View.VISIBLE);
            } else {
                rel.setVisibility(View.GONE);

                RelativeLayout relExtGps = (RelativeLayout) findViewById(R.id.relExtGps);
                if (relExtGps != null) {
                    relExtGps.setEnabled(true);
                    relExtGps.setClickable(true);
                    relExtGps.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                TextView tv = (TextView) findViewById(R.id.tvExtGps);
                                tv.setTextColor(getResources().getColor(R.color.darkgray));
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                TextView tv = (TextView) findViewById(R.id.tvExtGps);
                                tv.setTextColor(getResources().getColor(R.color.white));
                                showGPSDialog();
                            }
                            return false;
                        }
                    });
                    relExtGps.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //ShowNewJobLabel

    private BroadcastReceiver mShowNewKilometerLabelBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Carries the same job JSON as a pushed offer but without a pid. Missing extras or a
            // missing job string are ignored.
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            String jsonstring = (String) intent.getExtras().get("job");

            if (jsonstring != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlePushJob(jsonstring, null);
                    }
                });
            }

        }
    };

    /**
     * The parsed object is thrown away; the parse only rejects bad input, and in that case
     * allowToasts is left unchanged. Toasts stay off until allowDisplayToast runs. PushJobHelper
     * gets this activity both as the context and as the IPushJobActivity, plus the shared handler,
     * so its delayed steps run on the same queue as the countdown.
     */
    public void handlePushJob(String jobstring, String pid) {

        // only valid JSON is handed on
        try {
            new JSONObject(jobstring);
        } catch (JSONException e) {
            return;
        }

        allowToasts = false;

        PushJobHelper.handlePushJob(MapActivity.this, MapActivity.this, handler, jobstring, pid);

    }

    private BroadcastReceiver hideCloudReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // HIDE_CLOUDSYMBOL hides the upload cloud.
            configureUploadCloudSymbol(false);
        }
    };

    private BroadcastReceiver showCloudReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // SHOW_CLOUDSYMBOL shows the upload cloud.
            configureUploadCloudSymbol(true);
        }
    };

    /**
     * May be called from any thread, because the visibility change is posted to the UI thread. The
     * accept-window methods hide the cloud, and the hide methods show it again.
     */
    private void configureUploadCloudSymbol(final boolean value) {
        Timber.d("DebugCloud MainActivity :: configureUploadCloudSymbol :: value: " + value);

        runOnUiThread(() -> {
            ImageView uploadCloud = (ImageView) findViewById(R.id.uploadcloud_img);

            if (uploadCloud != null) {
                if (value) {
                    uploadCloud.setVisibility(View.VISIBLE);
                } else {
                    uploadCloud.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * HIDEGREEN removes all offer markers; nothing happens in grid mode.
     */
    private BroadcastReceiver mHideGreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            removeAllOffersFromMap();
        }
    };

    /**
     * The general data-changed broadcast. methodAfterReceive redraws and looks for a new offer.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            methodAfterReceive();
        }
    };

    /**
     * FINISHJOB is ignored while auto mode is on. detailActivityOeffnen turns auto mode on
     * whenever a detail screen is opened from here.
     */
    private BroadcastReceiver mFinishJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getVars().getAutoModeFlag()) {
                handleFinishJobFromDetailActivity();
            }
        }
    };

    /**
     * The yellow marker moves on every update. The camera follows only while the speed is above 0,
     * tracking is allowed, and more than the focus interval has passed since the last automatic
     * move. Vars.currentlocation must be set before this broadcast arrives, because it is used
     * without a null check.
     */
    private BroadcastReceiver mUpdateLocReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Update loc + " + Vars.currentlocation.latitude + " " + Vars.currentlocation.longitude);

            mapAdapter.moveYellowTaxi(Vars.currentlocation.latitude, Vars.currentlocation.longitude);

            if (Vars.currentlocation.speed > 0) {
                long now = new Date().getTime();
                long lastPos = lastAutomaticMapUpdateTime.getTime();
                if (allowAutomaticTracking && now - lastPos > getVars().getFocusMapInterval()) {
                    Timber.d("Update map camera to + " + Vars.currentlocation.latitude + " " + Vars.currentlocation.longitude);

                    mapAdapter.animateToPoint(Vars.currentlocation.latitude, Vars.currentlocation.longitude);
                    lastAutomaticMapUpdateTime = new Date();
                }
            }
        }
    };

    /**
     * Turns tracking back on, hides and disables the button, and snaps the camera to the current
     * location at once, without waiting for the next location update.
     */
    private View.OnClickListener mAutomaticTrackingButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            allowAutomaticTracking = true;

            Button btnTracking = (Button) findViewById(R.id.autotrackingbutton);
            if (btnTracking != null) {
                btnTracking.setVisibility(View.GONE);
                btnTracking.setEnabled(false);

                mapAdapter.animateToPoint(Vars.currentlocation.latitude, Vars.currentlocation.longitude);
            }
        }
    };

    /**
     * Fires for every user-driven map change, including the zoom and next buttons. Removing the
     * pending fade before posting makes repeated gestures push the fade back by 5 seconds instead
     * of stacking several fades.
     */
    private BroadcastReceiver mMapChangedByUserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Map changed by user");
            allowAutomaticTracking = false;

            Button btnTracking = (Button) findViewById(R.id.autotrackingbutton);
            if (btnTracking != null) {
                btnTracking.setVisibility(View.VISIBLE);
                btnTracking.setEnabled(true);

                handler.removeCallbacks(runFadeOutAutotrackingButton);
                handler.postDelayed(runFadeOutAutotrackingButton, 5000);

            }
        }
    };


    /**
     * CENTERMAP is ignored in grid mode. handleCenterMap checks the flag again.
     */
    private BroadcastReceiver mCenterMapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (config.isMapFlag()) {
                handleCenterMap();
            }
        }
    };

    /**
     * SHOWACCEPTEDJOB opens the newest stored job through handleShowAcceptedJob.
     */
    private BroadcastReceiver mCenterJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleShowAcceptedJob();
        }
    };

    /**
     * Only the alpha changes, so the invisible tracking button keeps its visibility and enabled
     * state while the coffee icon covers it.
     */
    private BroadcastReceiver bigCoffeeIconVisibleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            fadeAutotrackingButton();
        }
    };

    /**
     * Gives the tracking button full alpha again when the coffee icon goes away.
     */
    private BroadcastReceiver bigCoffeeIconGoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            unfadeAutotrackingButton();
        }
    };

    /**
     * Re-checks the parent's headset state and shows or hides the Bluetooth badge to match.
     */
    private BroadcastReceiver mRedrawBluetooth = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            redrawBluetooth();
        }
    };
    /**
     * DRAWREDGREEN redraws both marker sets in map mode, unless flagDontDraw blocks them.
     */
    private BroadcastReceiver mDrawReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent i) {
            drawRedAndGreenButtons();
        }
    };

    /**
     * LOADMAP reloads the radar taxis on the UI thread.
     */
    private BroadcastReceiver mLoadMapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadRadarData();
        }
    };

    /**
     * The tiles button fades first so it does not overlap the friend view. Then the selected
     * friend is shown with voice connected.
     */
    public BroadcastReceiver mShowFriendWithVoiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("SHOW SELECTED FRIEND");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getVars().isFlagHideTopBar()) {
                        fadeOutTilesButton();
                    }

                    showAndConnectSelectedFriendWithVoice();
                }
            });
        }
    };

    /**
     * After showing the friend, the maptalk buttons for that driver are shown only when common
     * maptalk features are switched off and a friend is still selected.
     */
    public BroadcastReceiver mShowFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAndConnectSelectedFriend();

                    if (getVars().isFlagHideTopBar()) {
                        fadeOutTilesButton();
                    }

                    if (Maptalk.flagAllowCommonMaptalkFeatures == false) {
                        if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
                            showMapTalkButtons(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
                        }
                    }

                }
            });
        }
    };

    /**
     * Shows the maptalk buttons for the selected friend, if one exists. The tiles button fades
     * first when the top bar is hidden.
     */
    public BroadcastReceiver mShowMaptalkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getVars().isFlagHideTopBar()) {
                        fadeOutTilesButton();
                    }

                    if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
                        showMapTalkButtons(DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
                    }
                }
            });
        }
    };

    /**
     * Posted 5 seconds after the last zoom-control activity. The tracking button fades here only
     * while tracking is off; while it is on, the button was already hidden by its click listener.
     */
    protected Runnable runFadeoutZoomControl = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    fadeOutZoomUpButton();
                    fadeOutZoomDownButton();
                    fadeOutToNextButton();
                    if (!allowAutomaticTracking) {
                        fadeOutAutotrackingButton();
                    }

                }
            });

        }
    };

    /**
     * Checks allowAutomaticTracking again when it runs, so a tracking-button click during the wait
     * leaves the button state to that click.
     */
    protected Runnable runFadeOutAutotrackingButton = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!allowAutomaticTracking) {
                        fadeOutAutotrackingButton();
                    }
                }
            });

        }
    };

    /**
     * Fades the tiles button; fadeTileButtonAfter60Seconds is what posts it.
     */
    protected Runnable runFadeoutTileButton = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    fadeOutTilesButton();

                }
            });
        }
    };

    private BroadcastReceiver mDrawRouteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent i) {
            // The route JSON comes in the "result" extra. Missing extras or a missing result are
            // ignored, and the spinner then stays up.
            if (i.getExtras() != null) {
                String resultstring = i.getExtras().getString("result");

                if (resultstring != null) {
                    handleRouteReceived(resultstring);
                }
            }
        }
    };
    /**
     * A failed route request only removes the spinner. The old route and jobWithDrawnRoute stay as
     * they were.
     */
    private BroadcastReceiver mRouteErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent i) {
            showRouteErrorAndUnblockContent();
        }
    };

    //Counddown new Order public variables

    public int countdownSchritt = 100;
    /**
     * Countdown tuning: countdownSchritt is the tick length in ms, and the counter is divided by
     * this factor at the start. Example: 30 seconds gives 30000/2 = 15000, which drops 100 per 100
     * ms tick, so the bar empties in 150 ticks, about 15 s. poscountdownCounter counts the elapsed
     * counter ms used for alarms.
     */
    public int beschleunigungsFaktor = 2;
    public int alarmsPlayed = 0;
    public int poscountdownCounter = 0;

    private BroadcastReceiver mUpdateJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The updated job's token is passed to onJobUpdate.
            String token = (String) intent.getExtras().get("token");
            onJobUpdate(token);
        }
    };
    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The deleted job's token is passed to onJobDeleted.
            String token = (String) intent.getExtras().get("token");
            onJobDeleted(token);
        }
    };

    /**
     * Entries in mapTaxiKoordFlag are written as "lon;lat" by loadTaxiData, so arr[1] holds the
     * latitude and arr[0] the longitude despite the local names. Passing (longi, lati) therefore
     * gives setCenter the latitude first, as in the other setCenter calls. Example: "8.5;47.3"
     * centres on 47.3, 8.5. An unknown id, a parse failure or a zero value skips the move.
     */
    private BroadcastReceiver mCenterFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String driverid = (String) intent.getExtras().get("driverid");
            String kstring = mapTaxiKoordFlag.get(driverid);

            if (kstring != null) {
                String[] arr = kstring.split(";");

                if (arr != null && arr.length > 1) {
                    String slon = arr[1];
                    String slat = arr[0];
                    double longi = 0;
                    double lati = 0;
                    try {
                        longi = Double.parseDouble(slon);
                        lati = Double.parseDouble(slat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (longi != 0 && lati != 0) {
                        mapAdapter.setCenter(longi, lati);
                    }
                }
            }
        }
    };


    /**
     * Filled by rebuildListView. myJobs holds the accepted jobs in display order. allJobsInList is
     * the list the grid shows; gridAdapter.lastResult points to the same list, and grid button
     * tags are indexes into it.
     */
    public ArrayList<TaxiDriverResponse.Job> myJobs = new ArrayList<TaxiDriverResponse.Job>();
    public ArrayList<JobContainer> allJobsInList = new ArrayList<JobContainer>();

    /**
     * An accepted job with the token opens its detail screen. Otherwise an offer with the token
     * opens the green offer screen. If neither matches, or the jobs service is missing,
     * displayedJob stays unchanged.
     */
    public void showDisplayedJob(String jobtoken) {
        if (jobtoken == null) {
            return;
        }

        TaxiDriverResponse.Job job = null;
        IJobs currentJobs = getJobs();

        if (currentJobs != null) {

            job = currentJobs.findJobWithToken(jobtoken);

            if (job != null) {
                displayedJob = job;
                showJobDetails(job);
            } else {
                job = currentJobs.findNewJobWithToken(jobtoken);
                if (job != null) {
                    displayedJob = job;
                    showGreenJob(job);
                }
            }
        }
    }

    /**
     * Grid adapter for list mode. getView inflates a fresh cell on every call without reusing
     * convertView, and the click handler reads the job back from allJobsInList by position.
     */
    class MyGridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public int kindOfJobs;
        public ArrayList<JobContainer> lastResult;

        /**
         * lastResult is null until the first rebuildListView, so the grid shows no cells until
         * then.
         */
        @Override
        public int getCount() {

            if (lastResult != null)
                return lastResult.size();

            return 0;
        }

        /**
         * Returns the position itself rather than the job container, so callers must look the job
         * up in allJobsInList.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null container gets an empty new-job cell with no click handler.
            JobContainer jobContainer = lastResult.get(position);

            if (jobContainer == null) {
                if (mInflater == null) {
                    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                RelativeLayout relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.gridnewjob, null, false);

                return relativeLayout;
            }

            RelativeLayout relativeLayout = null;

            if (mInflater == null) {
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            JobContainer jc = jobContainer;

            // Kind 1 uses the new-job cell layout, and kinds 2 and 3 use the red cell layout.
            // rebuildListView only produces kinds 1 and 2.
            if (jc.kindOfJob == 1 || jc.kindOfJob == 2 || jc.kindOfJob == 3) // 1 = neuer Job
            {
                if (jc.kindOfJob == 1) {
                    relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.gridnewjob, null, false);
                } else {
                    relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.gridredjob, null, false);
                }

                TaxiDriverResponse.Job job = jc.job;

                TextView tvCandStreet = (TextView) relativeLayout.findViewById(R.id.gridStreet);
                TextView tvCandTime = (TextView) relativeLayout.findViewById(R.id.gridTime);
                TextView tvCandPers = (TextView) relativeLayout.findViewById(R.id.gridPersons);

                // Outside German locales the persons field is hidden and the time text is centred
                // in its place.
                String lang = Locale.getDefault().getLanguage();
                if (!lang.equals("de")) {
                    tvCandPers.setVisibility(View.INVISIBLE);
                    tvCandTime.setGravity(Gravity.CENTER);
                }

                // getGridTimeString turns the job time into a "day, HH:mm" label, or "---" when
                // the time cannot be parsed.
                String displaytext = MapActivity.this.getGridTimeString(job);

                tvCandTime.setText("" + displaytext);
                tvCandStreet.setText(job.street);

                // The distance is truncated, not rounded: "7.8" shows 7. Street names shorter than
                // 18 characters put the distance on a new line, and longer ones keep it on the
                // same line. An unparsable distance leaves only the street.
                try {
                    float h = Float.parseFloat(job.distance);
                    int aprdist = (int) h;
                    if (job.street.length() < 18) {
                        tvCandStreet.setText(job.street + "\n(" + aprdist + " " + getString(R.string.Unit_Kilometers) + ")");
                    } else {
                        tvCandStreet.setText(job.street + " (" + aprdist + " " + getString(R.string.Unit_Kilometers) + ")");
                    }
                } catch (Exception e) {
                }
                tvCandPers.setText(getString(R.string.Label_PersonShort) + ": " + job.taxisize);
            }
            // The tag is the cell position, and the click reads allJobsInList at that index. The
            // list must therefore still match what the grid shows. Each click resets the dead-man
            // timer and opens the job through showDisplayedJob.
            Button gridButton = (Button) relativeLayout.findViewById(R.id.gridButton);
            gridButton.setTag(position);
            gridButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    TaxiDriverResponse.Job job = null;
                    Integer tag = (Integer) v.getTag();
                    JobContainer jobContainer = allJobsInList.get(tag);
                    job = jobContainer.job;

                    if (job != null) {
                        showDisplayedJob(job.token);
                    }
                }
            });
            return relativeLayout;
        }

    }

    /**
     * Any running tick is cancelled first, so a second offer restarts the bar instead of running
     * two tick loops.
     */
    @Override
    public void startCountdown() {
        handler.removeCallbacks(runUpdateCountdown);

        getVars().setCountdownCounter(MainActivity.secondsForAssignedJob * 1000);
        poscountdownCounter = 0;

        Intent intentgpswarning = new Intent("com.elledor.taxibutton.intent.action.HIDEGPSWARNING");
        getApplicationContext().sendBroadcast(intentgpswarning);

        // Dividing by beschleunigungsFaktor after loading the full time halves the counter.
        // updateCountdown uses the same divided total as 100%, so the bar starts full.
        getVars().setCountdownCounter(getVars().getCountdownCounter() / beschleunigungsFaktor);

        // GetUsedView picks which accept window variant holds the slider; it must be the one the
        // offer is shown in.
        RelativeLayout relOldAcceptWindow = GetUsedView();
        RelativeLayout relCountdownSlider = (RelativeLayout) relOldAcceptWindow.findViewById(R.id.relCountdownSlider);
        relCountdownSlider.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // At the start the bar width is simply the full screen width in pixels. updateCountdown
        // scales it by the fraction left.
        double pixPerMS = (double) width;

        // The countdown slider starts with the full screen width

        ImageView imgCountdownSlider = (ImageView) relOldAcceptWindow.findViewById(R.id.imgCountdownSlider);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imgCountdownSlider.getLayoutParams();
        rp.width = (int) pixPerMS;
        imgCountdownSlider.setLayoutParams(rp);
        imgCountdownSlider.requestLayout();
        imgCountdownSlider.setVisibility(View.VISIBLE);

        // The first tick runs 100 ms after the start, and updateCountdown posts each following
        // tick.
        handler.postDelayed(runUpdateCountdown, countdownSchritt);
    }

    /**
     * Cancels the tick and reloads radar taxis, which loadTaxiData refuses while the counter is
     * non-zero. It hides and resets the bar, and zeroes the counter and alarm counts, which
     * re-enables radar drawing and the GPS warning.
     */
    public void stopCountdown() {
        handler.removeCallbacks(runUpdateCountdown);

        loadTaxiData();

        RelativeLayout relOldAcceptWindow = GetUsedView();
        RelativeLayout relCountdownSlider = (RelativeLayout) relOldAcceptWindow.findViewById(R.id.relCountdownSlider);

        if (relCountdownSlider != null) {
            relCountdownSlider.setVisibility(View.INVISIBLE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        double pixPerMS = (double) width;
        ImageView imgCountdownSlider = (ImageView) relOldAcceptWindow.findViewById(R.id.imgCountdownSlider);

        if (imgCountdownSlider != null) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imgCountdownSlider.getLayoutParams();
            rp.width = (int) pixPerMS;
            imgCountdownSlider.setLayoutParams(rp);
            imgCountdownSlider.requestLayout();
            imgCountdownSlider.setVisibility(View.INVISIBLE);
        }

        getVars().setCountdownCounter(0);
        alarmsPlayed = 0;
        poscountdownCounter = 0;
    }

    /**
     * Shrinks the bar in step with the counter. Example: a 30 s offer gives a total of 15000; with
     * 9000 left the factor is 0.6, so on a 1080 px wide screen the bar is 648 px. The counter then
     * drops by 100. When it reaches 0 or below no new tick is posted. A counter that is not a
     * multiple of 100 ends below zero, and loadTaxiData stays blocked until stopCountdown sets it
     * to 0.
     */
    public void updateCountdown() {
        if (getVars().getCountdownCounter() > 0) {

            RelativeLayout relOldAcceptWindow = GetUsedView();

            // The division is done in int before the float conversion. The result is exact only
            // when the millisecond total divides evenly by the factor.
            float val = MainActivity.secondsForAssignedJob * 1000 / beschleunigungsFaktor;
            float factor = (float) getVars().getCountdownCounter() / val;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            double pixPerMS = factor * (double) width;

            ImageView imgCountdownSlider = (ImageView) relOldAcceptWindow.findViewById(R.id.imgCountdownSlider);

            if (imgCountdownSlider != null) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imgCountdownSlider.getLayoutParams();
                rp.width = (int) pixPerMS;
                imgCountdownSlider.setLayoutParams(rp);
                imgCountdownSlider.requestLayout();
            }
            getVars().setCountdownCounter(getVars().getCountdownCounter() - countdownSchritt);

            // play the alarm once per alarm interval

            poscountdownCounter += countdownSchritt;

            if (config != null) {
                // Plays one alarm per alarm interval of elapsed counter time; the interval must be
                // positive. Example: with 3000, the alarm first sounds when poscountdownCounter
                // reaches 3000 (ideal 1 > 0 played), then at 6000, and so on. The sound also needs
                // isRunning, so a paused screen stays quiet.
                int ideal = poscountdownCounter / config.getAlarmInterval();

                if (ideal > alarmsPlayed) {
                    alarmsPlayed++;

                    if (MapActivityFlags.isRunning && DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().sounds() != null) {
                        DependencyRegistry.getInstance().sounds().playAlarmSound();
                    }
                }
            }

            handler.postDelayed(runUpdateCountdown, countdownSchritt);
        }
    }

    /**
     * Each tick only posts updateCountdown to the UI thread. updateCountdown decides whether
     * another tick follows.
     */
    public Runnable runUpdateCountdown = new Runnable() {
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCountdown();
                }
            });
        }
    };

    /**
     * Posted by hideKilometerLabelAfterDelay and removed by hideKilometerLabelAndStopRunnable.
     * When it runs, it closes the accept window and then goes back to the previous screen.
     */
    public Runnable runHideKilometerLabel = new Runnable() {
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideNewKilometerLabel();
                    backToOldScreen();
                }
            });
        }
    };

    /**
     * A partial hide. Only the back, range and time texts of the current window are hidden, plus
     * the customer position marker in map mode. The window stays open, but the cloud and the
     * tracking button come back.
     */
    @Override
    public void hideKilometerLabel() {
        RelativeLayout relAcceptWindowMult = GetUsedView();

        if (relAcceptWindowMult != null) {
            TextView txtBack = (TextView) relAcceptWindowMult.findViewById(R.id.txtBack);
            TextView txtJobRange = (TextView) relAcceptWindowMult.findViewById(R.id.txtJobRange);
            TextView txtTime = (TextView) relAcceptWindowMult.findViewById(R.id.txtTime);

            txtBack.setVisibility(View.INVISIBLE);
            txtJobRange.setVisibility(View.INVISIBLE);
            txtTime.setVisibility(View.INVISIBLE);
        }

        if (config.isMapFlag()) {
            hideCustomerPositionMarker();
        }

        unfadeAutotrackingButton();
        configureUploadCloudSymbol(true);
    }

    /**
     * Full teardown of the accept window. Drawing is allowed again and both tab bars return. On
     * screens that GraphicTools does not count as small, it also hides the top, bottom and minute
     * panels, removes the circle listeners, the alpha marker and the ruler, and stops the
     * countdown. On small screens those steps, including stopCountdown, are skipped.
     */
    @Override
    public void hideNewKilometerLabel() {
        RelativeLayout relAcceptWindowMult = GetUsedView();

        flagDontDraw = false;

        if (extendedTab != null) {
            extendedTab.setVisibility(View.VISIBLE);
        }
        if (mainTabbar != null) {
            mainTabbar.setVisibility(View.VISIBLE);
        }

        if (relAcceptWindowMult != null) {
            if (!GraphicTools.isSmallScreen(this)) {
                RelativeLayout relAcceptTop = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relAcceptTop);
                RelativeLayout relAcceptBottom = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relAcceptBottom);

                RelativeLayout relLeftCircle = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relLeftCircle);
                RelativeLayout relRightCircle = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relRightCircle);

                relAcceptTop.setVisibility(View.INVISIBLE);
                relAcceptBottom.setVisibility(View.INVISIBLE);

                relLeftCircle.setOnClickListener(null);
                relRightCircle.setOnClickListener(null);

                RelativeLayout relAcceptMin = (RelativeLayout) findViewById(R.id.relAcceptMin);

                if (relAcceptMin != null) {
                    relAcceptMin.setVisibility(View.INVISIBLE);
                }

                hideCustomerAlphaMarker();
                hideKMLineal();

                stopCountdown();

                RelativeLayout relAcceptPreorder = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relAcceptPreorder);
                relAcceptPreorder.setVisibility(View.INVISIBLE);
            }
        }

        // The map is undimmed in both cases. mapAdapter is used without a null or map-flag check
        // here.
        mapAdapter.unDimMap();

        unfadeAutotrackingButton();
        configureUploadCloudSymbol(true);
    }


    /**
     * Cancels a pending delayed close and closes at once, in map mode only.
     */
    @Override
    public void hideKilometerLabelAndStopRunnable() {

        if (config.isMapFlag()) {
            handler.removeCallbacks(runHideKilometerLabel);
            hideNewKilometerLabel();
        }
    }

    /**
     * The argument is in seconds. Example: 5 posts the close 5000 ms later on the shared handler.
     */
    @Override
    public void hideKilometerLabelAfterDelay(int seconds) {
        handler.postDelayed(runHideKilometerLabel, seconds * 1000);
    }

    /**
     * The adapter draws the order and returns the route length in km. The radar taxis are removed
     * so only the order remains, and the length is shown as a label on the route.
     */
    @Override
    public void drawAndCenterOrder(CPoint orderpos, float zoom) {

        double km = mapAdapter.drawAndCenterOrder(orderpos, zoom);

        hideRadar();

        mapAdapter.showTextViewOnRouteWithLength(km);
    }

    /**
     * Expects {"status":..., "points":[[lon,lat],...]}. Each point is read as [lon, lat] and
     * stored as CPoint(lat, lon). Every consecutive pair is appended as two entries, so A,B,C
     * becomes A,B,B,C, which is 2(n-1) entries for n points. A null or unparsable route, a missing
     * status, the status "error" or bad points return false. Fewer than two points return true
     * with an empty list.
     */
    public boolean getRouteJSON(String route) {
        if (route == null) {
            return false;
        }
        if (MainActivity.routePoints != null) {
            MainActivity.routePoints.clear();
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject(route);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }

        String status = ParseTools.getJSONString(jo, "status");

        if (status == null) {
            return false;
        }
        if (status != null && status.equals("error")) {
            return false;
        }

        try {
            JSONArray ja = jo.getJSONArray("points");
            if (ja != null && ja.length() > 1) {
                for (int i = 1; i < ja.length(); i++) {
                    JSONArray pointsbefore = ja.getJSONArray(i - 1);
                    JSONArray points = ja.getJSONArray(i);
                    double lonbefore = pointsbefore.getDouble(0);
                    double latbefore = pointsbefore.getDouble(1);
                    double lon = points.getDouble(0);
                    double lat = points.getDouble(1);
                    CPoint pb = new CPoint(latbefore, lonbefore);
                    CPoint p = new CPoint(lat, lon);
                    MainActivity.routePoints.add(pb);
                    MainActivity.routePoints.add(p);
                }
            }

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Uses the token of the small detail view to find the accepted job, closes its red marker and
     * removes the drawn route. Nothing happens when no token is set or no job matches.
     */
    public void handleFinishJobFromDetailActivity() {
        if (DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail() != null) {

            TaxiDriverResponse.Job job = null;
            IJobs currentJobs = getJobs();

            if (currentJobs != null) {
                job = currentJobs.findJobWithToken(DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail());
            }

            if (job != null) {
                mapAdapter.closeRedButtonForJob(job);
                hideRoute();
            }
        }
    }


    /**
     * Passes the USERPOSITIONS request on to the map adapter.
     */
    public void CheckUserPositions() {
        mapAdapter.ShowUserPositions();
    }


    /**
     * Requests a route in map mode, records the token for the small detail view, and opens the
     * offer screen through detailActivityOeffnen with 1.
     */
    @Override
    public void showGreenJob(TaxiDriverResponse.Job job) {

        if (config.isMapFlag()) {
            showRouteForJob(job);
        }
        DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(job.token);
        detailActivityOeffnen(1, job);
    }

    /**
     * Same as showGreenJob, but opens the accepted-job screen by passing 2.
     */
    @Override
    public void showJobDetails(TaxiDriverResponse.Job job) {
        if (config.isMapFlag()) {
            showRouteForJob(job);
        }
        DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(job.token);
        detailActivityOeffnen(2, job);
    }

    /**
     * 1 switches the router to screen index 25, and any other value to 44. Both set auto mode to
     * true, which makes mFinishJobReceiver ignore FINISHJOB.
     */
    public void detailActivityOeffnen(int angenommen, TaxiDriverResponse.Job job) {

        if (angenommen == 1) {
            getRouter().switchTo(25);
            getVars().setAutoModeFlag(true);
        } else {
            getRouter().switchTo(44);
            getVars().setAutoModeFlag(true);
        }
    }

    /**
     * Acts only when the token belongs to a stored accepted job. In map mode it removes the drawn
     * route, whichever job it belongs to, and closes that job's red marker.
     */
    public void onJobDeleted(final String token) {
        TaxiDriverResponse.Job job = null;
        IJobs currentJobs = getJobs();

        if (currentJobs != null) {
            job = currentJobs.findJobWithToken(token);
        }

        if (job != null) {
            final TaxiDriverResponse.Job tokenjob = job;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (config.isMapFlag()) {
                        hideRoute();
                    }

                    if (config.isMapFlag()) {
                        mapAdapter.closeRedButtonForJob(tokenjob);
                    }

                    if (token != null && displayedJob != null && token.equals(displayedJob.token)) {

                    }
                }
            });
        }
    }

    public void onJobUpdate(final String token) {
        if (getRouter().getCurrentScreen() == 3) {
            if (displayedJob == null || displayedJob.token == null || token == null) {
                return;
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    token.equals(displayedJob.token);
                }
            });
        }
    }

    /**
     * With the extended setting "1", the orientation hint is shown only when no shift drivers are
     * registered. In every other case it is shown while the config has no record of the dialog
     * being shown (null).
     */
    public void showNewUsersWhereToChangeScreenOrientation() {

        if (getVars().getExtended() != null && getVars().getExtended().equals("1")) {
            if (getDriver().getNumberOfShiftDrivers() == 0) {
                if (config.getScreenDialogShown() == null) {
                    getAlerts().showScreenOrientation(null);
                }
            }
        } else {
            if (config.getScreenDialogShown() == null) {
                getAlerts().showScreenOrientation(null);
            }
        }
    }

    /**
     * The self-reposting white-box check. It is replaced on every resume and removed in
     * afterPause.
     */
    public Runnable runCheckWhiteBox;

    /**
     * The old loop is removed before a new one is created, so repeated resumes never run two
     * loops. Each run calls checkWhiteButton and posts itself again after 1000 ms.
     */
    public void showWhiteKmLabelIfNoExtendedBar() {

        if (runCheckWhiteBox != null) {
            handler.removeCallbacks(runCheckWhiteBox);
        }

        runCheckWhiteBox = new Runnable() {
            @Override
            public void run() {
                checkWhiteButton();
                handler.postDelayed(runCheckWhiteBox, 1000);

            }
        };
        handler.postDelayed(runCheckWhiteBox, 1000);
    }

    /**
     * Sets the label and Vars to the stored range, moves the thumb there, then fades the slider
     * and ruler out of sight.
     */
    public void resetRangeDisplay() {
        changeRangeForOffers(getVars().getIRangeForOffers());
        VerticalSeekBar rangeSlider = (VerticalSeekBar) findViewById(R.id.calculatorVerticalSeekBar);
        if (rangeSlider != null) {
            int progr = getVars().getIRangeForOffers();
            rangeSlider.setProgressAndThumb(progr);
        }
        fadeRangeDisplayToInvisible();
    }

    /**
     * Sends TRIGGER_RADAR through the registry context. Nothing is sent when that context is null.
     */
    public void radarTriggern() {
        Context c = getContext();

        if (c != null) {
            Intent rIntent = new Intent("com.elledor.taxibutton.intent.action.TRIGGER_RADAR");
            c.sendBroadcast(rIntent);
        }
    }

    /**
     * Any failure while building or showing the dialog is swallowed, so a tap without a usable
     * window simply shows nothing. OK resets the dead-man timer and dismisses.
     */
    void showGPSDialog() {
        String alert_message = getResources().getString(R.string.Button_WeakGPS);

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.Title_Failed);
            alert.setMessage(alert_message);
            alert.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Timber.d("inq dismiss gps");
                    }
                }
            });
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * The last element of the stored job list is taken as the newest. In map mode the camera
     * centres on it. On an auto page, unless the current screen is 30, the multi-stop screen
     * opens; otherwise the detail screen opens.
     */
    public void handleShowAcceptedJob() {
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null
                && getRouter() != null && DependencyRegistry.getInstance().jobs().getAllStoredJobs().size() > 0) {
            ArrayList<TaxiDriverResponse.Job> storedJobs = DependencyRegistry.getInstance().jobs().getAllStoredJobs();
            TaxiDriverResponse.Job lastjob = storedJobs.get(storedJobs.size() - 1);

            if (config.isMapFlag()) {
                moveMapToJob(lastjob);
            }

            int currentScreen = getRouter().getCurrentScreen();

            if (getRouter().isOnAutoPage() && currentScreen != 30) {
                DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(lastjob.token);
                getRouter().doStartMultiStopActivity();
            } else {
                showJobDetails(lastjob);
            }
        }
    }

    /**
     * The map tab button toggles zoom around the driver, in map mode only.
     */
    public void tabMapButtonPressed() {
        if (config.isMapFlag()) {
            zoomToCenter();
        }
    }

    /**
     * Returns null when the registry or its jobs service is not there, and callers check for that.
     */
    public IJobs getJobs() {
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
            return DependencyRegistry.getInstance().jobs();
        }
        return null;
    }

    /**
     * The route is drawn in black with width 4, and the spinner goes away, only when parsing
     * succeeds. On a parse failure the spinner stays.
     */
    public void handleRouteReceived(String resultstring) {
        if (getRouteJSON(resultstring)) {
            drawRouteWithColor(R.color.black, 4);

            hideSpinner();
        }
    }

    public void showRouteErrorAndUnblockContent() {
        hideSpinner();
    }

    public void handleZoomToCenter() {
        zoomToCenter();
    }

    /**
     * Only the alpha changes, so the button keeps taking touches while invisible.
     */
    public void fadeAutotrackingButton() {
        Button automaticTrackingButton = (Button) findViewById(R.id.autotrackingbutton);

        if (automaticTrackingButton != null) {
            automaticTrackingButton.setAlpha(0);
        }
    }

    public void unfadeAutotrackingButton() {
        Button automaticTrackingButton = (Button) findViewById(R.id.autotrackingbutton);

        if (automaticTrackingButton != null) {
            automaticTrackingButton.setAlpha(1);
        }
    }

    /**
     * Flash: a grey tint at full alpha for 1 second, then showNoUploadCloud clears the tint and
     * sets alpha 0.9. Removing the pending reset first means a burst of calls keeps the cloud
     * tinted until 1 second after the last one.
     */
    public void showUploadCloud() {
        handler.removeCallbacks(runShowNoUploadCloud);
        ImageView uploadCloud = (ImageView) findViewById(R.id.uploadcloud_img);

        if (uploadCloud != null) {
            try {
                uploadCloud.setColorFilter(Color.argb(155, 185, 185, 185), PorterDuff.Mode.SRC_ATOP);
                uploadCloud.setAlpha((float) 1);
            } catch (Exception e) {

            }
        }

        handler.postDelayed(runShowNoUploadCloud, 1000);
    }

    /**
     * Ends the upload-cloud flash; showUploadCloud posts it 1 second after the latest flash.
     */
    private Runnable runShowNoUploadCloud = new Runnable() {
        @Override
        public void run() {
            showNoUploadCloud();
        }
    };

    /**
     * Removes the flash tint and leaves the cloud at alpha 0.9.
     */
    public void showNoUploadCloud() {
        ImageView uploadCloud = (ImageView) findViewById(R.id.uploadcloud_img);
        if (uploadCloud != null) {
            try {
                uploadCloud.setColorFilter(null);
                uploadCloud.setAlpha((float) 0.9);
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Choice of window: with destination and big button, V2; with destination only, V1; big button
     * only, the new window; neither, the old window. The countdown, the hide methods and
     * updateCountdown all locate the window through this method.
     */
    private RelativeLayout GetUsedView() {
        // Zeige meine alte bzw. recht neue Ansicht an
        RelativeLayout relNewAcceptWindow = (RelativeLayout) findViewById(R.id.relNewAcceptWindow);
        RelativeLayout relOldAcceptWindow = (RelativeLayout) findViewById(R.id.relOldAcceptWindow);
        RelativeLayout relDestAcceptWindowV2 = (RelativeLayout) findViewById(R.id.relDestAcceptWindowV2);
        RelativeLayout relAcceptWindowMult = (RelativeLayout) findViewById(R.id.relDestAcceptWindowV1);
        RelativeLayout relOldOrNew = relNewAcceptWindow;

        if (getVars().isShowAcceptWindowWithDestination()) {
            relOldOrNew = getVars().isFlagShowBigAcceptButton() ? relDestAcceptWindowV2 : relAcceptWindowMult;
        } else {
            relOldOrNew = getVars().isFlagShowBigAcceptButton() ? relOldOrNew : relOldAcceptWindow;
        }

        return relOldOrNew;
    }

    /**
     * Picks V1 when destinations are shown and the old window otherwise, without looking at the
     * big-button flag. It matches GetUsedView, which the countdown and hide methods use, only
     * while isFlagShowBigAcceptButton is false.
     */
    @Override
    public void showNewKilometerLabelWithRoundButtons(String title, String message, String createdtime, String reservationmin, String howman, String approachdistance) {

        RelativeLayout relOldAcceptWindow = (RelativeLayout) findViewById(R.id.relOldAcceptWindow);
        RelativeLayout relAcceptWindowMult = (RelativeLayout) findViewById(R.id.relDestAcceptWindowV1);

        if (!getVars().isShowAcceptWindowWithDestination()) {
            relAcceptWindowMult = relOldAcceptWindow;
        }

        // Both tab bars are hidden while the window is open, and hideNewKilometerLabel brings them
        // back.
        if (extendedTab != null) {
            extendedTab.setVisibility(View.GONE);
        }
        if (mainTabbar != null) {
            mainTabbar.setVisibility(View.GONE);
        }

        RelativeLayout relAcceptTop = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relAcceptTop);
        RelativeLayout relAcceptBottom = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relAcceptBottom);
        RelativeLayout relAcceptMin = (RelativeLayout) findViewById(R.id.relAcceptMin);

        ImageView imgLeftCircle = (ImageView) relAcceptWindowMult.findViewById(R.id.imgLeftCircle);
        ImageView imgRightCircle = (ImageView) relAcceptWindowMult.findViewById(R.id.imgRightCircle);

        // In destination mode the decorative images are removed and the time text pulses.
        if (getVars().isShowAcceptWindowWithDestination()) {
            ImageView pushtrees = (ImageView) relAcceptWindowMult.findViewById(R.id.pushtrees);
            ImageView pushtown = (ImageView) relAcceptWindowMult.findViewById(R.id.pushtown);

            if (pushtrees != null) {
                pushtrees.setVisibility(View.GONE);
            }
            if (pushtown != null) {
                pushtown.setVisibility(View.GONE);
            }

            ImageView pushclouds = (ImageView) relAcceptWindowMult.findViewById(R.id.pushclouds);
            ImageView pushstreetlight = (ImageView) relAcceptWindowMult.findViewById(R.id.pushstreetlight);

            if (pushclouds != null) {
                pushclouds.setVisibility(View.GONE);
            }

            if (pushstreetlight != null) {
                pushstreetlight.setVisibility(View.GONE);
            }

            // With REVERSE and INFINITE, the text fades in and out until clearAnimation is called.
            // Clearing first restarts the pulse cleanly when a new offer arrives.
            Animation in = AnimationUtils.loadAnimation(this, R.anim.fadein80);

            in.setRepeatMode(Animation.REVERSE);
            in.setRepeatCount(Animation.INFINITE);
            in.reset();

            TextView timetext = (TextView) relAcceptWindowMult.findViewById(R.id.timetext);

            if (timetext != null) {
                timetext.clearAnimation();
                timetext.startAnimation(in);
            }

            TextView txtAcceptTitle = (TextView) relAcceptWindowMult.findViewById(R.id.txtAcceptTitle);
            TextView txtAcceptDetails = (TextView) relAcceptWindowMult.findViewById(R.id.txtAcceptDetails);

            txtAcceptTitle.setText(title);
            txtAcceptDetails.setText(createdtime);

            TextView txtJobRange = (TextView) relAcceptWindowMult.findViewById(R.id.txtJobRange);
            TextView txtTime = (TextView) relAcceptWindowMult.findViewById(R.id.txtTime);

            txtJobRange.setVisibility(View.INVISIBLE);
            txtTime.setVisibility(View.INVISIBLE);
            relAcceptTop.setVisibility(View.VISIBLE);
            relAcceptBottom.setVisibility(View.VISIBLE);
            relAcceptMin.setVisibility(View.VISIBLE);

            imgLeftCircle.setImageDrawable(getResources().getDrawable(R.drawable.xcircle_red));
            imgRightCircle.setImageDrawable(getResources().getDrawable(R.drawable.xcircle_green));

            imgLeftCircle.setVisibility(View.VISIBLE);
            imgRightCircle.setVisibility(View.VISIBLE);
        } else {
            // In this branch relAcceptWindowMult was already set to the old window, so these
            // lookups and the ones using relOldAcceptWindow reach the same views.
            TextView txtQuestionYes = (TextView) relAcceptWindowMult.findViewById(R.id.txtQuestionYes);
            TextView txtQuestionNo = (TextView) relAcceptWindowMult.findViewById(R.id.txtQuestionNo);
            TextView txtQuestionAccept = (TextView) relAcceptWindowMult.findViewById(R.id.txtQuestionAccept);

            GraphicTools.fillTextWithGreenGradient(txtQuestionYes);
            GraphicTools.filltextWithPurpleGradient(txtQuestionNo);

            TextView txtAcceptTitle = (TextView) relOldAcceptWindow.findViewById(R.id.txtAcceptTitle);
            TextView txtAcceptMessage = (TextView) relOldAcceptWindow.findViewById(R.id.txtAcceptMessage);
            TextView txtAcceptDetails = (TextView) relOldAcceptWindow.findViewById(R.id.txtAcceptDetails);

            txtAcceptTitle.setText(title);
            txtAcceptMessage.setText(message);
            txtAcceptDetails.setText(createdtime);

            TextView txtJobRange = (TextView) relOldAcceptWindow.findViewById(R.id.txtJobRange);
            TextView txtTime = (TextView) relOldAcceptWindow.findViewById(R.id.txtTime);

            txtJobRange.setVisibility(View.INVISIBLE);
            txtTime.setVisibility(View.INVISIBLE);

            relAcceptTop.setVisibility(View.VISIBLE);
            relAcceptBottom.setVisibility(View.VISIBLE);
            relAcceptMin.setVisibility(View.VISIBLE);

            // The left (reject) circle is red with the big-button flag and purple without it. The
            // right circle is always green.
            if (getVars().isFlagShowBigAcceptButton()) {
                imgLeftCircle.setImageDrawable(getResources().getDrawable(R.drawable.old_xcircle_red));
            } else {
                imgLeftCircle.setImageDrawable(getResources().getDrawable(R.drawable.old_xcircle_purple));
            }
            imgRightCircle.setImageDrawable(getResources().getDrawable(R.drawable.old_xcircle_green));

            imgLeftCircle.setVisibility(View.VISIBLE);
            imgRightCircle.setVisibility(View.VISIBLE);

            txtQuestionNo.setVisibility(View.VISIBLE);
            txtQuestionYes.setVisibility(View.VISIBLE);
            txtQuestionAccept.setVisibility(View.VISIBLE);

            GraphicTools.filltextWithPurpleGradient(txtQuestionNo);
            GraphicTools.fillTextWithGreenGradient(txtQuestionYes);

        }

        TextView txtMinNumber = (TextView) findViewById(R.id.txtMinNumber);
        TextView txtMinMin = (TextView) findViewById(R.id.txtMinMin);

        RelativeLayout relAcceptPreorder = (RelativeLayout) relAcceptWindowMult.findViewById(R.id.relAcceptPreorder);
        TextView txtAcceptPreorder = (TextView) relAcceptWindowMult.findViewById(R.id.txtAcceptPreorder);

        GraphicTools.filltextWithTaxiGradient(txtAcceptPreorder);
        // Fills the minute or preorder display from the reservation minutes.
        addTimeTextfields(relAcceptWindowMult, reservationmin);

        TextView txtManyPers = (TextView) relAcceptWindowMult.findViewById(R.id.txtManyPers);

        if (txtManyPers != null) {
            txtManyPers.setText(howman);
        }

        TextView txtApproachDistance = (TextView) relAcceptWindowMult.findViewById(R.id.txtApproachDistance);

        // Rounded distance with the unit on a second line, for example "3.6" gives "4" and the
        // unit. A missing or bad value gives empty text.
        if (txtApproachDistance != null) {
            txtApproachDistance.setText(buildDistanceString(approachdistance));
            txtApproachDistance.setVisibility(View.VISIBLE);
        }

        // flagDontDraw blocks showAllGreenButtons and showAllRedButtons until
        // hideNewKilometerLabel clears it. The markers already on the map are removed here.
        flagDontDraw = true;
        removeAllRedJobsFromMap();
        removeAllOffersFromMap();
        configureUploadCloudSymbol(false);
        fadeAutotrackingButton();
    }

    /**
     * Picks V2 in destination mode and the new window otherwise. This matches GetUsedView only
     * while the big-button flag is true.
     */
    @Override
    public void showNewKilometerLabel(String title, String message, String createdtime, String reservationmin, String howman, String approachdistance) {

        RelativeLayout relAcceptWindowNew = (RelativeLayout) findViewById(R.id.relNewAcceptWindow);
        RelativeLayout relAcceptWindowMult = (RelativeLayout) findViewById(R.id.relDestAcceptWindowV2);

        if (getVars().isShowAcceptWindowWithDestination()) {
            relAcceptWindowNew = relAcceptWindowMult;
        }

        if (extendedTab != null) {
            extendedTab.setVisibility(View.GONE);
        }

        if (mainTabbar != null) {
            mainTabbar.setVisibility(View.GONE);
        }

        RelativeLayout relAcceptTop = (RelativeLayout) relAcceptWindowNew.findViewById(R.id.relAcceptTop);
        RelativeLayout relAcceptBottom = (RelativeLayout) relAcceptWindowNew.findViewById(R.id.relAcceptBottom);
        RelativeLayout relAcceptMin = (RelativeLayout) findViewById(R.id.relAcceptMin);

        relAcceptTop.setVisibility(View.VISIBLE);
        relAcceptBottom.setVisibility(View.VISIBLE);
        relAcceptMin.setVisibility(View.VISIBLE);

        RelativeLayout relLeftCircle = (RelativeLayout) relAcceptWindowNew.findViewById(R.id.relLeftCircle);
        RelativeLayout relRightCircle = (RelativeLayout) relAcceptWindowNew.findViewById(R.id.relRightCircle);
        ImageView imgLeftCircle = (ImageView) relAcceptWindowNew.findViewById(R.id.imgLeftCircle);
        ImageView imgRightCircle = (ImageView) relAcceptWindowNew.findViewById(R.id.imgRightCircle);

        // Without destinations, the message text, the red-gradient "no" text and the green "yes"
        // text are shown. The left circle is red or purple depending on the big-button flag.
        if (getVars().isShowAcceptWindowWithDestination() == false) {
            TextView txtQuestionYes = (TextView) relAcceptWindowNew.findViewById(R.id.txtQuestionYes);
            TextView txtQuestionNo = (TextView) relAcceptWindowNew.findViewById(R.id.txtQuestionNo);
            TextView txtQuestionAccept = (TextView) relAcceptWindowNew.findViewById(R.id.txtQuestionAccept);

            GraphicTools.fillTextWithGreenGradient(txtQuestionYes);
            GraphicTools.filltextWithRedGradient(txtQuestionNo);

            TextView txtAcceptMessage = (TextView) relAcceptWindowNew.findViewById(R.id.txtAcceptMessage);
            txtAcceptMessage.setText(message);

            txtQuestionNo.setVisibility(View.VISIBLE);
            txtQuestionYes.setVisibility(View.VISIBLE);
            txtAcceptMessage.setVisibility(View.VISIBLE);

            imgRightCircle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.old_xcircle_green));

            if (getVars().isFlagShowBigAcceptButton()) {
                imgLeftCircle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.old_xcircle_red));
            } else {
                imgLeftCircle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.old_xcircle_purple));
            }
        } else {
            imgLeftCircle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.xcircle_red));
            imgRightCircle.setImageDrawable(getContext().getResources().getDrawable(R.drawable.xcircle_green));
        }

        imgLeftCircle.setVisibility(View.VISIBLE);
        imgRightCircle.setVisibility(View.VISIBLE);

        TextView txtAcceptTitle = (TextView) relAcceptWindowNew.findViewById(R.id.txtAcceptTitle);
        TextView txtAcceptDetails = (TextView) relAcceptWindowNew.findViewById(R.id.txtAcceptDetails);

        txtAcceptTitle.setText(title);
        txtAcceptDetails.setText(createdtime);

        txtAcceptTitle.setVisibility(View.VISIBLE);
        txtAcceptDetails.setVisibility(View.VISIBLE);

        TextView txtJobRange = (TextView) relAcceptWindowNew.findViewById(R.id.txtJobRange);
        TextView txtTime = (TextView) relAcceptWindowNew.findViewById(R.id.txtTime);

        txtJobRange.setVisibility(View.INVISIBLE);
        txtTime.setVisibility(View.INVISIBLE);

        relLeftCircle.setVisibility(View.VISIBLE);
        relRightCircle.setVisibility(View.VISIBLE);

        if (getVars().isShowAcceptWindowWithDestination()) {
            ImageView pushtrees = (ImageView) relAcceptWindowNew.findViewById(R.id.pushtrees);
            ImageView pushtown = (ImageView) relAcceptWindowNew.findViewById(R.id.pushtown);

            if (pushtrees != null) {
                pushtrees.setVisibility(View.GONE);
            }
            if (pushtown != null) {
                pushtown.setVisibility(View.GONE);
            }

            ImageView pushclouds = (ImageView) relAcceptWindowNew.findViewById(R.id.pushclouds);
            ImageView pushstreetlight = (ImageView) relAcceptWindowNew.findViewById(R.id.pushstreetlight);

            if (pushclouds != null) {
                pushclouds.setVisibility(View.GONE);
            }
            if (pushstreetlight != null) {
                pushstreetlight.setVisibility(View.GONE);
            }
            // On screens that are not large, the accept circle pulses with fadein70, and the
            // reject circle is dimmed to 192 out of 255 alpha.
            if (GraphicTools.isLargeScreen(this) == false) {
                Animation in1 = AnimationUtils.loadAnimation(this, R.anim.fadein70);

                in1.setRepeatMode(Animation.REVERSE);
                in1.setRepeatCount(Animation.INFINITE);
                in1.reset();

                ImageView imgCircleFade = (ImageView) relAcceptWindowNew.findViewById(R.id.imgRightCircle);
                if (imgCircleFade != null) {
                    imgCircleFade.clearAnimation();
                    imgCircleFade.startAnimation(in1);
                }

                ImageView imgCircleLeftFade = (ImageView) relAcceptWindowNew.findViewById(R.id.imgLeftCircle);
                if (imgCircleLeftFade != null) {
                    imgCircleLeftFade.setImageAlpha(192);
                }
            }

            Animation in = AnimationUtils.loadAnimation(this, R.anim.fadein80);

            in.setRepeatMode(Animation.REVERSE);
            in.setRepeatCount(Animation.INFINITE);
            in.reset();

            TextView timetext = (TextView) relAcceptWindowNew.findViewById(R.id.timetext);

            if (timetext != null) {
                timetext.clearAnimation();
                timetext.startAnimation(in);
            }
        } else {
            // Without destinations the "yes" text pulses in scale instead of the circles.
            Animation in = AnimationUtils.loadAnimation(this, R.anim.scale);

            in.setRepeatMode(Animation.REVERSE);
            in.setRepeatCount(Animation.INFINITE);
            in.reset();

            TextView txtQuestionYes = (TextView) relAcceptWindowNew.findViewById(R.id.txtQuestionYes);
            TextView txtQuestionNo = (TextView) relAcceptWindowNew.findViewById(R.id.txtQuestionNo);
            TextView txtQuestionAccept = (TextView) relAcceptWindowNew.findViewById(R.id.txtQuestionAccept);

            txtQuestionYes.setVisibility(View.VISIBLE);
            txtQuestionNo.setVisibility(View.VISIBLE);
            txtQuestionYes.clearAnimation();
            txtQuestionYes.startAnimation(in);

            txtQuestionAccept.setVisibility(View.VISIBLE);

            GraphicTools.filltextWithRedGradient(txtQuestionNo);
            GraphicTools.fillTextWithGreenGradient(txtQuestionYes);
        }

        TextView txtMinNumber = (TextView) findViewById(R.id.txtMinNumber);
        TextView txtMinMin = (TextView) findViewById(R.id.txtMinMin);

        RelativeLayout relAcceptPreorder = (RelativeLayout) relAcceptWindowNew.findViewById(R.id.relAcceptPreorder);
        // Here the preorder text is looked up inside the preorder panel. addTimeTextfields later
        // looks it up in the whole window.
        TextView txtAcceptPreorder = (TextView) relAcceptPreorder.findViewById(R.id.txtAcceptPreorder);

        txtAcceptPreorder.setVisibility(View.VISIBLE);
        GraphicTools.filltextWithTaxiGradient(txtAcceptPreorder);

        addTimeTextfields(relAcceptWindowNew, reservationmin);

        TextView txtManyPers = (TextView) relAcceptWindowNew.findViewById(R.id.txtManyPers);

        if (txtManyPers != null) {
            txtManyPers.setText(howman);
            txtManyPers.setVisibility(View.VISIBLE);
        }

        TextView txtApproachDistance = (TextView) relAcceptWindowNew.findViewById(R.id.txtApproachDistance);

        if (txtApproachDistance != null) {
            txtApproachDistance.setText(buildDistanceString(approachdistance));
            txtApproachDistance.setVisibility(View.VISIBLE);
        }

        flagDontDraw = true;
        removeAllRedJobsFromMap();
        removeAllOffersFromMap();
        configureUploadCloudSymbol(false);

        fadeAutotrackingButton();
    }

    /**
     * Rounds half up and puts the unit on a second line. Example: "12.49" gives 12 and "2.5" gives
     * 3. Null or non-numeric input gives an empty string.
     */
    private String buildDistanceString(String distance) {
        if (distance != null) {
            try {
                return String.format("%d\n%s", (int) Math.round(Double.parseDouble(distance)), getString(R.string.Unit_Kilometers));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Minutes decide what is shown: above 60 gives "--" with the preorder panel; 0 gives blank
     * text with the "now" label; 1 gives "1" with the Min3 unit; 2 to 9 are padded ("7" becomes
     * "07"); everything else is shown as given. In every numeric case the number and unit end up
     * invisible and only their text changes. Unparsable input shows the preorder title.
     * Destination mode then overrides everything and removes the panel.
     */
    public void addTimeTextfields(RelativeLayout relAcceptWindow, String reservationminstr) {
        TextView txtMinNumber = (TextView) findViewById(R.id.txtMinNumber);
        TextView txtMinMin = (TextView) findViewById(R.id.txtMinMin);

        RelativeLayout relAcceptPreorder = (RelativeLayout) relAcceptWindow.findViewById(R.id.relAcceptPreorder);
        TextView txtAcceptPreorder = (TextView) relAcceptWindow.findViewById(R.id.txtAcceptPreorder);

        GraphicTools.filltextWithTaxiGradient(txtAcceptPreorder);

        try {
            int minneu = Integer.parseInt(reservationminstr);
            String resminstr = reservationminstr;

            if (minneu > 60) {
                String text1 = "";
                String text3 = "--";
                txtMinMin.setText(text1);
                txtMinNumber.setText(text3);

                txtMinNumber.setVisibility(View.INVISIBLE);
                relAcceptPreorder.setVisibility(View.VISIBLE);
            } else if (minneu == 0) {
                String text2 = "";
                txtMinMin.setText(text2);
                txtMinNumber.setText(text2);
                txtMinNumber.setVisibility(View.INVISIBLE);

                relAcceptPreorder.setVisibility(View.VISIBLE);
                txtAcceptPreorder.setText(R.string.time_now);
            } else if (minneu == 1) {
                String text1 = getString(R.string.Unit_Min3);
                txtMinMin.setText(text1);
                txtMinNumber.setText(resminstr);
                txtMinNumber.setVisibility(View.INVISIBLE);

                relAcceptPreorder.setVisibility(View.INVISIBLE);
            } else if (minneu > 1 && minneu < 10) {
                String no = new String("0" + resminstr);
                String text1 = getString(R.string.Unit_Min2);
                txtMinMin.setText(text1);
                txtMinNumber.setText(no);
                txtMinNumber.setVisibility(View.INVISIBLE);

                relAcceptPreorder.setVisibility(View.INVISIBLE);
            } else {
                String text1 = getString(R.string.Unit_Min2);
                txtMinMin.setText(text1);
                txtMinNumber.setText(resminstr);
                txtMinNumber.setVisibility(View.INVISIBLE);

                relAcceptPreorder.setVisibility(View.INVISIBLE);
            }

            txtMinMin.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            txtMinMin.setText("");
            txtMinNumber.setText("");
            txtMinNumber.setVisibility(View.INVISIBLE);

            txtAcceptPreorder.setText(R.string.Title_Preorder);

            relAcceptPreorder.setVisibility(View.VISIBLE);
        }

        if (getVars().isShowAcceptWindowWithDestination()) {
            txtMinMin.setText("");
            txtMinNumber.setText("");
            txtMinNumber.setVisibility(View.INVISIBLE);

            txtAcceptPreorder.setText(R.string.Title_Preorder);
            relAcceptPreorder.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the km ruler drawn on the map, when an adapter exists.
     */
    public void hideKMLineal() {
        if (mapAdapter != null) {
            mapAdapter.hideKMLineal();
        }
    }

    /**
     * The title and message are ignored. This is the height of the first relAcceptTop found in the
     * activity, which reads 0 before that view has been laid out and when it is missing.
     */
    @Override
    public int getHeightOfTopWindow(String title, String message) {

        RelativeLayout relAcceptTop = (RelativeLayout) findViewById(R.id.relAcceptTop);
        if (relAcceptTop != null) {
            return relAcceptTop.getHeight();
        }
        return 0;

    }


    /**
     * Removes entries from the red blacklist whose token no stored job carries. Example: blacklist
     * {A, B} with stored jobs {B, C} keeps B. With no stored jobs, every entry goes. Entries to
     * remove are collected first so the list is not changed while it is being walked. The stored
     * jobs are saved even when nothing changed.
     */
    public void deleteDeadJobsFromRedBlacklist() {
        ArrayList<TaxiDriverResponse.Job> blacklist = DependencyRegistry.getInstance().jobs().getM_RedBlacklist();
        ArrayList<TaxiDriverResponse.Job> joblist = DependencyRegistry.getInstance().jobs().getAllStoredJobs();

        if (blacklist != null && blacklist.size() > 0) {
            ArrayList<TaxiDriverResponse.Job> removeboxblacklist = new ArrayList<TaxiDriverResponse.Job>();
            for (int z = 0; z < blacklist.size(); z++) {
                Job bjob = blacklist.get(z);
                if (joblist != null && joblist.size() > 0) {
                    boolean gefunden = false;
                    for (int n = 0; n < joblist.size(); n++) {
                        Job j = joblist.get(n);
                        if (j != null && bjob != null && j.token != null && bjob.token != null) {
                            if (j.token.equals(bjob.token)) {
                                gefunden = true;
                            }
                        }
                    }
                    if (gefunden == false) {
                        removeboxblacklist.add(bjob);
                    }
                } else {
                    removeboxblacklist.add(bjob);
                }
            }
            if (removeboxblacklist.size() > 0) {
                for (int c = 0; c < removeboxblacklist.size(); c++) {
                    blacklist.remove(removeboxblacklist.get(c));
                }
            }
        }

        if (getJobs() != null) {
            getJobs().saveAllStoredJobs(getApplicationContext(), "Inquiries deleteDeadJobFromRedDead");
        }

    }

    /**
     * Same pruning for the offer blacklist, checked against current offers. Null tokens never
     * match, so such entries are always removed.
     */
    public void deleteDeadJobsFromBlacklist() {
        ArrayList<TaxiDriverResponse.Job> blacklist = DependencyRegistry.getInstance().jobs().getM_Blacklist();
        ArrayList<TaxiDriverResponse.Job> joblist = DependencyRegistry.getInstance().jobs().getM_JobOffers();

        if (blacklist != null && blacklist.size() > 0) {
            ArrayList<TaxiDriverResponse.Job> removebox = new ArrayList<TaxiDriverResponse.Job>();
            for (int z = 0; z < blacklist.size(); z++) {
                Job j1 = blacklist.get(z);
                if (joblist != null && joblist.size() > 0) {
                    boolean gefunden = false;
                    for (int n = 0; n < joblist.size(); n++) {
                        Job j = joblist.get(n);
                        if (j != null && j1 != null && j.token != null && j1.token != null && j.token.equals(j1.token)) {
                            gefunden = true;
                        }
                    }
                    if (gefunden == false) {
                        removebox.add(j1);
                    }
                } else {
                    removebox.add(j1);
                }
            }

            if (removebox.size() > 0) {
                for (int c = 0; c < removebox.size(); c++) {
                    blacklist.remove(removebox.get(c));
                }
            }
        }

        if (getJobs() != null) {
            getJobs().saveAllStoredJobs(getApplicationContext(), "Inquiries deleteDeadJobFromBlacklist");
        }
    }

    /**
     * Refreshes markers (map mode) or the grid, then checks for a new offer. For a new offer with
     * coordinates the camera moves there, and the bing sound plays once per token. Example: offer
     * "x" arriving twice plays once. On the repeat, the lists are copied and the method returns
     * early, skipping deleteDeadJobsFromBlacklist.
     */
    public void methodAfterReceive() {
        if (config.isMapFlag()) {
            drawRedAndGreenButtons();
        } else {
            rebuildListView();
        }

        IJobs currentJobs = getJobs();

        if (currentJobs != null) {
            Job bestenew = currentJobs.checkIfNewJob();

            if (bestenew != null) {
                cameraMode = false;
                if (config.isMapFlag()) {
                    mapAdapter.setZoomToMin();
                }
                // The reminder toast waits 10 seconds. It is scheduled only while no push-job
                // window has blocked toasts.
                if (allowToasts) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGreenMessageToast();
                        }
                    }, 10000);
                }
                if (DependencyRegistry.getInstance().jobs().getM_JobOffers().size() > 0 && bestenew.latitude != null &&
                        bestenew.longitude != null) {
                    try {
                        if (config.isMapFlag()) {
                            double lati = Double.parseDouble(bestenew.latitude);
                            double longi = Double.parseDouble(bestenew.longitude);
                            mapAdapter.animateToPoint(lati, longi);
                        }
                    } catch (Exception e) {
                    }

                    if (MainActivity.soundPlayedForToken == null || bestenew == null || bestenew.token == null ||
                            MainActivity.soundPlayedForToken.equals(bestenew.token) == false) {
                        MainActivity.soundPlayedForToken = bestenew.token;
                        DependencyRegistry.getInstance().sounds().playBingSound();
                    } else {
                        currentJobs.copyNewJoblistIntoOldJoblist();
                        return;
                    }
                }
            }
            currentJobs.copyNewJoblistIntoOldJoblist();
        }
        deleteDeadJobsFromBlacklist();
    }

    /**
     * Shown near the top, 150 px down, so it does not cover the map's centre.
     */
    public void showGreenMessageToast() {
        String text = getString(R.string.Message_TapGreenButton);
        Toast toast = ToastHandler.getToastInstance(MapActivity.this, text, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.TOP, 0, 150);
        toast.show();
    }

    /**
     * Updates only the label, for example "15\nkm", and Vars. The SharedPreferences value written
     * in setup is not touched.
     */
    void changeRangeForOffers(int i) {
        TextView txtRange = (TextView) findViewById(R.id.txtRange);
        txtRange.setText(new String(i + "\nkm"));

        getVars().setIRangeForOffers(i);
    }

    /**
     * Fill-after keeps the faded-in state, and the controls become interactive. The panel moves
     * from right-of-map back to the parent's right edge, undoing the park from setup.
     */
    private void fadeInRangeDisplay() {

        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fadein);
        anim1.setFillAfter(true);

        VerticalSeekBar rangeSlider = (VerticalSeekBar) findViewById(R.id.calculatorVerticalSeekBar);
        ImageView imgLineal = (ImageView) findViewById(R.id.imgLineal);

        rangeSlider.startAnimation(anim1);
        imgLineal.startAnimation(anim1);

        rangeSlider.setClickable(true);
        rangeSlider.setEnabled(true);
        rangeSlider.setFocusable(true);

        imgLineal.setClickable(true);
        imgLineal.setFocusable(true);
        imgLineal.setEnabled(true);

        RelativeLayout rng = (RelativeLayout) findViewById(R.id.relativeLayout2);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rng.getLayoutParams();
        lp2.addRule(RelativeLayout.RIGHT_OF, 0);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rng.setLayoutParams(lp2);
    }

    /**
     * The reverse of fadeInRangeDisplay: fade out, disable, and park the panel right of the map
     * again.
     */
    private void fadeOutRangeDisplay() {

        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        anim1.setFillAfter(true);

        VerticalSeekBar rangeSlider = (VerticalSeekBar) findViewById(R.id.calculatorVerticalSeekBar);
        ImageView imgLineal = (ImageView) findViewById(R.id.imgLineal);

        rangeSlider.startAnimation(anim1);
        imgLineal.startAnimation(anim1);

        rangeSlider.setClickable(false);
        rangeSlider.setEnabled(false);
        rangeSlider.setFocusable(false);

        imgLineal.setClickable(false);
        imgLineal.setFocusable(false);
        imgLineal.setEnabled(false);

        RelativeLayout rng = (RelativeLayout) findViewById(R.id.relativeLayout2);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rng.getLayoutParams();
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.relMap);
        rng.setLayoutParams(lp2);
    }

    /**
     * Only an animation. The enabled state and layout rules stay as they were.
     */
    private void fadeRangeDisplayToInvisible() {
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fadetoinvisible);
        anim1.setFillAfter(true);

        VerticalSeekBar rangeSlider = (VerticalSeekBar) findViewById(R.id.calculatorVerticalSeekBar);
        ImageView imgLineal = (ImageView) findViewById(R.id.imgLineal);

        rangeSlider.startAnimation(anim1);
        imgLineal.startAnimation(anim1);
    }

    /**
     * Creates two new corner images on each call and pins them to the top-left and top-right of
     * relativeLayout1. Without a vertical rule they sit at the top. setup calls it at most once
     * per instance.
     */
    public void adjustRoundCorners() {
        RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);

        RelativeLayout.LayoutParams paramsLO = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLO.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        RelativeLayout.LayoutParams paramsRO = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsRO.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        eckeLinksOben = new ImageView(this);
        eckeRechtsOben = new ImageView(this);

        eckeLinksOben.setBackgroundResource(R.drawable.linksob);
        eckeRechtsOben.setBackgroundResource(R.drawable.rechtsob);

        eckeLinksOben.setLayoutParams(paramsLO);
        eckeRechtsOben.setLayoutParams(paramsRO);

        relativeLayout1.addView(eckeLinksOben);
        relativeLayout1.addView(eckeRechtsOben);

        eckeLinksOben.setVisibility(View.VISIBLE);
        eckeRechtsOben.setVisibility(View.VISIBLE);
    }

    /**
     * Assumes the parent is a MainActivity and that relBluetooth exists in the layout.
     */
    public void redrawBluetooth() {
        MainActivity activity = (MainActivity) getParent();

        if (activity.getHeadsetAvailable()) {
            ((RelativeLayout) findViewById(R.id.relBluetooth)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.relBluetooth)).setVisibility(View.GONE);
        }

    }

    /**
     * Runs every second through runCheckWhiteBox. With the extended setting "1", the white panel,
     * range label and ruler button are hidden. While the ruler is on, the circle is redrawn at the
     * slider value around the current position, so it keeps up with map moves.
     */
    public void checkWhiteButton() {
        RelativeLayout relativeLayoutWhite = (RelativeLayout) findViewById(R.id.relativeLayout3);
        ImageView whiteback = (ImageView) findViewById(R.id.whiteback);
        TextView txtRange = (TextView) findViewById(R.id.txtRange);
        Button imgLineal = (Button) findViewById(R.id.btnLineal);
        RadarRadiusView radiusView = (RadarRadiusView) findViewById(R.id.radiusView);

        boolean bExtended = getVars().getExtended() != null && getVars().getExtended().equals("1");

        if (bExtended) {
            relativeLayoutWhite.setVisibility(View.INVISIBLE);
            whiteback.setVisibility(View.INVISIBLE);
            txtRange.setVisibility(View.INVISIBLE);
            imgLineal.setVisibility(View.INVISIBLE);
        } else {
            relativeLayoutWhite.setVisibility(View.VISIBLE);
            whiteback.setVisibility(View.VISIBLE);
            txtRange.setVisibility(View.VISIBLE);
            imgLineal.setVisibility(View.VISIBLE);
        }

        if (!rulerOn) {
            radiusView.setVisibility(View.INVISIBLE);
        } else {
            radiusView.setVisibility(View.VISIBLE);
            VerticalSeekBar rangeSlider = (VerticalSeekBar) findViewById(R.id.calculatorVerticalSeekBar);
            drawRangeCircle(rangeSlider.getProgress());
        }
    }

    /**
     * Shows the new radius, for example "<message> 12 <km unit>.", as a short toast offset 100 px
     * upward.
     */
    public void showKMRadiusMessage(int i) {
        String text = getString(R.string.Message_RadiusNow);
        text = new String(text + " " + i + " " + getResources().getString(R.string.Unit_Kilometers) + ".");
        Toast toast = ToastHandler.getToastInstance(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(17, 0, -100);
        toast.show();
    }

    /**
     * Every click resets the dead-man timer first. New-offer and accepted-job buttons carry the
     * job token in their tag. In map mode the ruler button toggles the ruler: turning it on saves
     * the current zoom, zooms to fit the radius and draws the circle, and turning it off restores
     * the saved zoom. In grid mode it opens the radius dialog.
     */
    @Override
    public void onClick(View v) {
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        int id = v.getId();
        if (id == R.id.newjobButton) {
            String jobtoken = (String) v.getTag();
            if (jobtoken != null) {
                TaxiDriverResponse.Job job = null;
                IJobs currentJobs = getJobs();

                if (currentJobs != null) {
                    job = currentJobs.findNewJobWithToken(jobtoken);
                }
                if (job != null) {
                    showGreenJob(job);
                }
            }
        } else if (id == R.id.btnJob) {
            String jobtoken = (String) v.getTag();
            if (jobtoken != null) {
                TaxiDriverResponse.Job job = null;
                IJobs currentJobs = getJobs();

                if (currentJobs != null) {
                    job = currentJobs.findJobWithToken(jobtoken);
                }
                if (job != null) {
                    showJobDetails(job);
                }
            }
        } else if (id == R.id.btnLineal) {
            if (config.isMapFlag()) {
                ImageView whiteback = (ImageView) findViewById(R.id.whiteback);
                if (rulerOn == false) {
                    rulerOn = true;
                    whiteback.setImageDrawable(getResources().getDrawable(R.drawable.whitebutton2f));
                    fadeInRangeDisplay();
                    RadarRadiusView rview = (RadarRadiusView) findViewById(R.id.radiusView);
                    rview.setVisibility(View.VISIBLE);
                    VerticalSeekBar rangeSlider = (VerticalSeekBar) findViewById(R.id.calculatorVerticalSeekBar);
                    int ra = rangeSlider.getProgress();

                    setTempZoomToCurrentZoom();
                    mapAdapter.setZoomForRadarRadius();
                    drawRangeCircle(ra);
                } else {
                    rulerOn = false;
                    whiteback.setImageDrawable(getResources().getDrawable(R.drawable.whitebutton2e));
                    fadeOutRangeDisplay();
                    RadarRadiusView rview = (RadarRadiusView) findViewById(R.id.radiusView);
                    rview.setVisibility(View.INVISIBLE);

                    mapAdapter.setZoom(getTmpZoom());
                }
            } else {
                openRadiusDialog();
            }
        }

    }

    /**
     * Both the progress bar and its image must exist in the layout.
     */
    public void hideSpinner() {
        ProgressBar spinner2 = (ProgressBar) findViewById(R.id.standbySpinner);
        spinner2.setVisibility(View.INVISIBLE);
        ImageView img = (ImageView) findViewById(R.id.imgSpinner);
        img.setVisibility(View.INVISIBLE);
    }

    public void showSpinner() {
        ProgressBar spinner2 = (ProgressBar) findViewById(R.id.standbySpinner);
        spinner2.setVisibility(View.VISIBLE);
        ImageView img = (ImageView) findViewById(R.id.imgSpinner);
        img.setVisibility(View.VISIBLE);
    }

    /**
     * Alternates zoom levels, both centred on the current location. The taxi markers are reloaded
     * 1 second later so they match the new view. Example: first call zooms to max, second to min,
     * third to max again.
     */
    public void zoomToCenter() {
        if (cameraMode == false) {
            mapAdapter.setZoomToMax();

            mapAdapter.animateToPoint(Vars.currentlocation.latitude, Vars.currentlocation.longitude);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTaxiData();
                }
            }, 1000);

            cameraMode = true;
        } else {
            mapAdapter.setZoomToMin();
            mapAdapter.animateToPoint(Vars.currentlocation.latitude, Vars.currentlocation.longitude);

            cameraMode = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTaxiData();
                }
            }, 1000);
        }
    }

    /**
     * True while the first relAcceptBottom in the activity is visible, which the accept-window
     * methods set. loadTaxiData uses it to invalidate the map during an offer.
     */
    public boolean showingNewJobWithCountdown() {
        RelativeLayout relAcceptBottom = (RelativeLayout) findViewById(R.id.relAcceptBottom);

        if (relAcceptBottom != null) {
            if (relAcceptBottom.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back is always consumed and never reaches super. An open GPS-update panel on the parent is
     * closed first. By Java precedence the driver check reads (registry present and car active) or
     * driver active. With a selected friend the maptalk and voice bars close; otherwise the
     * dismiss dialog is requested.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity mActivity = (MainActivity) getParent();

            if (mActivity != null && !MainActivity.paused) {
                RelativeLayout relGpsUpdate = (RelativeLayout) mActivity.findViewById(R.id.relGpsUpdate);
                if (relGpsUpdate != null) {
                    if (relGpsUpdate.getVisibility() == View.VISIBLE) {
                        relGpsUpdate.setVisibility(View.GONE);
                        return true;
                    }
                }
            }

            if (DependencyRegistry.getInstance().notNull() && getDriver().getActiveCar() != null ||
                    getDriver().getActiveDriver() != null) {
                if (DependencyRegistry.getInstance().maptalk().getSelectedFriend() != null) {
                    closeMaptalkBar();
                    voiceTab.closeVoiceBar();
                } else {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.SHOW_DISMISSDIALOG"));
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws both marker sets in map mode; each call is skipped while flagDontDraw is set.
     */
    public void drawRedAndGreenButtons() {
        if (config.isMapFlag()) {
            showAllRedButtons();
            showAllGreenButtons();
        }
    }

    /**
     * Parses ISO-like times with an RFC 822 offset such as +0100 and formats them in the default
     * time zone. Example: 7:05 on another day gives "dd.MM.yyyy, 07:05"; today or tomorrow gets
     * the day word instead of the date. A parse failure returns "---".
     */
    public String getGridTimeString(Job job) {
        String displaytext = "---";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Date dt = null;
        try {
            dt = sdf.parse(job.time);

            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);

            if (min < 10) {
                if (hour < 10) {
                    displaytext = new String("0" + hour + ":0" + min);
                } else {
                    displaytext = new String(hour + ":0" + min);
                }
            } else {
                if (hour < 10) {
                    displaytext = new String("0" + hour + ":" + min);
                } else {
                    displaytext = new String(hour + ":" + min);
                }
            }

            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);

            String dayzero = "";
            if (day < 10) {
                dayzero = "0";
            }
            String monthzero = "";
            if (month < 10) {
                monthzero = "0";
            }
            String date = new String(dayzero + day + "." + monthzero + month + "." + year);

            if (DateUtils.isToday(cal.getTimeInMillis())) {
                date = getString(R.string.Day_Today);
            } else if (Utils.isTomorrow(dt)) {
                date = getString(R.string.DAY_TOMORROW);
            }

            displaytext = new String(date + ", " + displaytext);
        } catch (ParseException e) {
        }
        return displaytext;
    }

    /**
     * Stored jobs are walked backwards, skipping red-blacklisted tokens. Offers that are not yet
     * stored become kind 1, and duplicates by token are skipped. Kind 1 entries come before the
     * kind 2 accepted jobs. Example: stored [J1, J2, J3], blacklist {J2}, offers [O1, J3] gives
     * [O1, J3, J1].
     */
    public void rebuildListView() {
        myJobs = new ArrayList<TaxiDriverResponse.Job>();

        ArrayList<TaxiDriverResponse.Job> joblist = DependencyRegistry.getInstance().jobs().getAllStoredJobs();
        ArrayList<TaxiDriverResponse.Job> blacklist = DependencyRegistry.getInstance().jobs().getM_RedBlacklist();

        if (joblist != null && joblist.size() > 0) {
            for (int i = joblist.size() - 1; i >= 0; i--) {
                TaxiDriverResponse.Job job = joblist.get(i);

                if (blacklist != null && blacklist.size() > 0) {
                    boolean blocked = false;
                    for (int k = 0; k < blacklist.size(); k++) {
                        if (blacklist.get(k) != null) {
                            TaxiDriverResponse.Job rjob = blacklist.get(k);
                            if (rjob.token != null && job.token != null) {
                                if (rjob.token.equals(job.token)) {
                                    blocked = true;
                                }
                            }
                        }
                    }
                    if (blocked) {
                        continue;
                    }
                }
                myJobs.add(job);
            }
        }

        allJobsInList.clear();

        // offers that are not yet among the stored jobs

        ArrayList<TaxiDriverResponse.Job> newjoblist = new ArrayList<TaxiDriverResponse.Job>();

        for (int u = 0; u < DependencyRegistry.getInstance().jobs().getM_JobOffers().size(); u++) {
            TaxiDriverResponse.Job njob = DependencyRegistry.getInstance().jobs().getM_JobOffers().get(u);

            TaxiDriverResponse.Job bojob = null;
            IJobs currentJobs = getJobs();

            if (currentJobs != null) {
                bojob = currentJobs.findJobWithToken(njob.token);
            }

            if (bojob == null) {
                newjoblist.add(njob);
            }
        }

        if (newjoblist.size() > 0) {
            for (
                    int y = 0;
                    y < newjoblist.size(); y++) {
                TaxiDriverResponse.Job job2 = newjoblist.get(y);

                if (allJobsInList.size() == 0) {
                    JobContainer jobcontainer = new JobContainer(1, job2);
                    allJobsInList.add(jobcontainer);
                } else {
                    boolean gefunden = false;
                    for (int q = 0; q < allJobsInList.size(); q++) {
                        Job job3 = allJobsInList.get(q).job;
                        if (job3 != null && job3.token != null) {
                            if (job3.token.equals(job2.token)) {
                                gefunden = true;
                            }
                        }
                    }
                    if (gefunden == false) {
                        JobContainer jobcontainer = new JobContainer(1, job2);
                        allJobsInList.add(jobcontainer);
                    }
                }
            }
        }

        if (myJobs != null && myJobs.size() > 0) {
            for (
                    int k = 0;
                    k < myJobs.size(); k++) {
                TaxiDriverResponse.Job job = myJobs.get(k);

                JobContainer jobcontainer = new JobContainer(2, job);
                allJobsInList.add(jobcontainer);
            }
        }

        gridAdapter.lastResult = allJobsInList;
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the parent's selected radar candidate.
     */
    public void clearSelectedCandidate() {
        MainActivity parent = (MainActivity) getParent();
        parent.selectedCandidate = null;
    }

    /**
     * Closes the maptalk bar and drops the selected candidate.
     */
    public void hideSelectedCandidate() {
        closeMaptalkBar();
        clearSelectedCandidate();
    }

    /**
     * Fill-after holds the faded look until the button is made gone and disabled 750 ms later.
     */
    public void fadeOutZoomUpButton() {
        final Button btnZoomUp = (Button) findViewById(R.id.zoomUpControl);

        if (btnZoomUp != null) {
            zoomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            zoomUpAnimation.setRepeatCount(1);
            zoomUpAnimation.setFillAfter(true);

            btnZoomUp.startAnimation(zoomUpAnimation);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    btnZoomUp.setVisibility(View.GONE);
                    btnZoomUp.setEnabled(false);
                }
            }, 750);
        }
    }

    /**
     * Same fade-then-gone sequence for the zoom-out button.
     */
    public void fadeOutZoomDownButton() {
        final Button btnZoomDown = (Button) findViewById(R.id.zoomDownControl);

        if (btnZoomDown != null) {
            zoomDownAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            zoomDownAnimation.setRepeatCount(1);
            zoomDownAnimation.setFillAfter(true);

            btnZoomDown.startAnimation(zoomDownAnimation);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    btnZoomDown.setVisibility(View.GONE);
                    btnZoomDown.setEnabled(false);
                }
            }, 750);
        }
    }

    /**
     * Acts only when Vars enables the next button.
     */
    public void fadeOutToNextButton() {
        if (getVars().isFlagShowNextButton()) {
            final Button btnToNext = (Button) findViewById(R.id.radarNextControl);

            if (btnToNext != null) {
                toNextAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                toNextAnimation.setRepeatCount(1);
                toNextAnimation.setFillAfter(true);

                btnToNext.startAnimation(zoomDownAnimation);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btnToNext.setVisibility(View.GONE);
                        btnToNext.setEnabled(false);
                    }
                }, 750);
            }
        }
    }

    /**
     * Cancels a pending fade first. Without fill-after, the button returns to full opacity once it
     * is gone, so the next fade-in starts from a clean state.
     */
    public void fadeOutAutotrackingButton() {
        handler.removeCallbacks(runFadeOutAutotrackingButton);

        final Button btnAutotracking = (Button) findViewById(R.id.autotrackingbutton);

        if (btnAutotracking != null) {
            autoTrackingAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            autoTrackingAnimation.setRepeatCount(1);
            autoTrackingAnimation.setFillAfter(false);

            btnAutotracking.startAnimation(autoTrackingAnimation);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    btnAutotracking.setVisibility(View.GONE);
                    btnAutotracking.setEnabled(false);
                }
            }, 750);
        }
    }

    /**
     * Acts only when the top bar is hidden, since that is the only case in which setup builds the
     * tiles button.
     */
    public void fadeOutTilesButton() {
        if (getVars().isFlagHideTopBar()) {
            final Button btnTiles = (Button) findViewById(R.id.btnTiles);

            if (btnTiles != null) {
                tileButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                tileButtonAnimation.setRepeatCount(1);
                tileButtonAnimation.setFillAfter(true);

                btnTiles.startAnimation(tileButtonAnimation);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btnTiles.setVisibility(View.GONE);
                        btnTiles.setEnabled(false);
                    }
                }, 750);
            }
        }
    }

    /**
     * Hides the tiles button at once, with no fade. The pending zoom-control fade is also removed
     * here.
     */
    public void hideTilesButton() {
        handler.removeCallbacks(runFadeoutZoomControl);

        final Button btnTiles = (Button) findViewById(R.id.btnTiles);

        if (btnTiles != null) {
            btnTiles.setVisibility(View.GONE);
            btnTiles.setEnabled(false);
        }
    }

    /**
     * Visibility and enabled state change at once; the animation is only visual.
     */
    public void fadeInTilesButton() {
        final Button btnTiles = (Button) findViewById(R.id.btnTiles);

        if (btnTiles != null) {
            tileButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
            tileButtonAnimation.setRepeatCount(1);
            tileButtonAnimation.setFillAfter(true);

            btnTiles.startAnimation(tileButtonAnimation);

            btnTiles.setVisibility(View.VISIBLE);
            btnTiles.setEnabled(true);
        }
    }

    /**
     * Like the other fade-ins, the button becomes visible and enabled before the animation ends.
     */
    public void fadeInAutotrackingButton() {
        final Button btnAutotracking = (Button) findViewById(R.id.autotrackingbutton);

        if (btnAutotracking != null) {
            autoTrackingAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
            autoTrackingAnimation.setRepeatCount(1);
            autoTrackingAnimation.setFillAfter(false);

            btnAutotracking.startAnimation(autoTrackingAnimation);

            btnAutotracking.setVisibility(View.VISIBLE);
            btnAutotracking.setEnabled(true);
        }
    }

    /**
     * The zoom-in button becomes visible and enabled at once.
     */
    public void fadeInZoomUpButton() {
        final Button btnZoomUp = (Button) findViewById(R.id.zoomUpControl);

        if (btnZoomUp != null) {
            zoomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
            zoomUpAnimation.setRepeatCount(1);
            zoomUpAnimation.setFillAfter(true);

            btnZoomUp.startAnimation(zoomUpAnimation);

            btnZoomUp.setVisibility(View.VISIBLE);
            btnZoomUp.setEnabled(true);
        }
    }

    /**
     * The zoom-out button becomes visible and enabled at once.
     */
    public void fadeInZoomDownButton() {
        final Button btnZoomDown = (Button) findViewById(R.id.zoomDownControl);

        if (btnZoomDown != null) {
            zoomDownAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
            zoomDownAnimation.setRepeatCount(1);
            zoomDownAnimation.setFillAfter(true);

            btnZoomDown.startAnimation(zoomDownAnimation);

            btnZoomDown.setVisibility(View.VISIBLE);
            btnZoomDown.setEnabled(true);
        }
    }


    /**
     * Acts only when Vars enables the next button. It is shown before and again after a 750 ms
     * delay.
     */
    public void fadeInToNextButton() {
        if (getVars().isFlagShowNextButton()) {
            final Button btnToNext = (Button) findViewById(R.id.radarNextControl);

            if (btnToNext != null) {
                btnToNext.setVisibility(View.VISIBLE);
                toNextAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                toNextAnimation.setRepeatCount(1);
                toNextAnimation.setFillAfter(true);

                btnToNext.startAnimation(zoomDownAnimation);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btnToNext.setVisibility(View.VISIBLE);
                        btnToNext.setEnabled(true);
                    }
                }, 750);
            }
        }
    }

    /**
     * Cancels a pending tracking fade, fades the controls in on the UI thread, and restarts the
     * 5-second fade-out.
     */
    public void showCustomZoomControls() {
        handler.removeCallbacks(runFadeOutAutotrackingButton);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                fadeInZoomUpButton();
                fadeInZoomDownButton();
                fadeInToNextButton();

                if (getVars().isFlagHideTopBar()) {
                    showTilesButton();
                }

                if (!allowAutomaticTracking) {
                    fadeInAutotrackingButton();
                }
            }
        });

        fadeZoomControlsAfter5Seconds();
    }

    /**
     * Shown only while the voice tab is gone or invisible. The fade is then scheduled 30000 ms,
     * that is 30 seconds, later.
     */
    public void showTilesButton() {
        if (getVoiceTabVisibility() == View.GONE || getVoiceTabVisibility() == View.INVISIBLE) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    fadeInTilesButton();
                }
            });

            fadeTileButtonAfter60Seconds();
        }
    }

    /**
     * Both pending fades are removed before a single new one is posted, so only the latest
     * interaction counts.
     */
    public void fadeZoomControlsAfter5Seconds() {
        handler.removeCallbacks(runFadeOutAutotrackingButton);
        handler.removeCallbacks(runFadeoutZoomControl);

        handler.postDelayed(runFadeoutZoomControl, 5000);
    }

    /**
     * Waits 30000 ms, replacing any pending tiles fade.
     */
    public void fadeTileButtonAfter60Seconds() {
        handler.removeCallbacks(runFadeoutTileButton);
        handler.postDelayed(runFadeoutTileButton, 30000);
    }

    /**
     * Index into the radar taxis array; -1 means the driver's own position.
     */
    public int toNextIndex = -1;

    /**
     * Cycles through the radar taxis with one extra stop at the driver's own position. Example
     * with two taxis: -1, 0, 1, -1, 0. An empty array or any JSON error resets to -1. The
     * controls' fade timer restarts afterwards.
     */
    public void jumpToNextMaptalkCar() {
        try {
            int l = 0;
            l = MainActivity.allRadarObjects.getJSONArray("taxis").length();

            toNextIndex++;
            if (toNextIndex >= l) {
                toNextIndex = -1;
            }
        } catch (Exception e) {
            toNextIndex = -1;
        }

        // Meine aktuelle Position aus meinem eigenen Taxi

        double mlat = Vars.currentlocation.latitude, mlon = Vars.currentlocation.longitude;

        if (toNextIndex == -1) {
            mapAdapter.setCenter(mlat, mlon);
        }

        if (toNextIndex > -1) {
            try {
                JSONArray taxis = MainActivity.allRadarObjects.getJSONArray("taxis");
                if (taxis != null && taxis.length() > 0) {
                    JSONObject taxi_object = taxis.getJSONObject(toNextIndex);

                    String lon = ParseTools.getJSONString(taxi_object, "lon");
                    String lat = ParseTools.getJSONString(taxi_object, "lat");

                    double longi = convertStringToDouble(lon);
                    double lati = convertStringToDouble(lat);

                    mapAdapter.setCenter(lati, longi);
                }
            } catch (Exception e) {

            }
        }
        fadeZoomControlsAfter5Seconds();
    }

    /**
     * Posts loadTaxiData to the UI thread for the LOADMAP broadcast.
     */
    public void loadRadarData() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTaxiData();
            }
        });
    }

    /**
     * Returns 0.0 for null, empty or unparsable text. Callers therefore cannot tell a real zero
     * coordinate from bad input.
     */
    public double convertStringToDouble(String text) {
        if (text == null)
            return 0.0;

        if (text.equals(""))
            return 0.0;

        double erg = 0.0;
        try {
            erg = Double.parseDouble(text);
        } catch (Exception e) {
        }

        return erg;
    }

    /**
     * All three maps are keyed by driver id. Flag holds the "lon;lat" string and decides whether a
     * marker exists; Object holds the radar button; BusyStatus holds the last busy value.
     */
    public Map<String, RadarButton> mapTaxiKoordObject = new HashMap<String, RadarButton>();
    public Map<String, String> mapTaxiKoordFlag = new HashMap<String, String>();
    public Map<String, String> mapTaxiBusyStatus = new HashMap<String, String>();

    /**
     * Closes every radar marker and drops its id from the object and flag maps. Busy statuses
     * stay, so the next load can still detect changes.
     */
    public void hideRadar() {

        Object[] keysarr_koordflag = mapTaxiKoordFlag.keySet().toArray();

        for (int t = 0; t < keysarr_koordflag.length; t++) {
            String key = (String) keysarr_koordflag[t];

            RadarButton radarbutton = mapTaxiKoordObject.get(key);

            if (radarbutton != null) {
                radarbutton.close();
            }

            mapTaxiKoordObject.remove(key);
            mapTaxiKoordFlag.remove(key);
        }
    }

    /**
     * Nothing is drawn while a countdown counter is non-zero, without radar data, or in grid mode.
     * A mark-and-sweep keeps the markers in step with the data. Example: markers {A, B} with data
     * {B, C} keeps B, moving it if its "lon;lat" changed, adds C, and closes A.
     */
    public void loadTaxiData() {
        Timber.d("loadTaxiData");

        if (getVars().getCountdownCounter() != 0) {
            Timber.d("Radar nicht zeichnen w\ufffdhrend Bestellung");

            return;
        }

        if (MainActivity.allRadarObjects == null || getConfig() == null || getConfig().isMapFlag() == false) {
            Timber.d("config said no to loadTaxiData");

            return;
        }

        try {
            int i;
            int laenge = 0;

            JSONArray taxis = MainActivity.allRadarObjects.getJSONArray("taxis");
            laenge = taxis.length();

            Map<String, String> mapA = new HashMap<String, String>();

            Object[] keysarr = mapTaxiKoordFlag.keySet().toArray();

            for (int x = 0; x < keysarr.length; x++) {
                mapA.put((String) keysarr[x], "0");
            }

            if (laenge > 0) {
                for (i = 0; i < laenge; i++) {
                    JSONObject taxi_object = taxis.getJSONObject(i);

                    String lon = ParseTools.getJSONString(taxi_object, "lon");
                    String lat = ParseTools.getJSONString(taxi_object, "lat");
                    String busy = ParseTools.getJSONString(taxi_object, "busy");
                    String driverid = ParseTools.getJSONString(taxi_object, "id");
                    String drivername = ParseTools.getJSONString(taxi_object, "name");
                    String cabid = ParseTools.getJSONString(taxi_object, "cab");

                    try {
                        if (driverid != null) {
                            mapA.put(driverid, "1");
                        }

                        // The "lon;lat" string order must stay, because mCenterFriendReceiver
                        // splits it in this order.
                        String newkoord = new String(lon + ";" + lat);

                        boolean busychanged = false;
                        String oldbusy = mapTaxiBusyStatus.get(driverid);

                        if (oldbusy != null) {
                            if (!oldbusy.equals(busy)) {
                                busychanged = true;
                            }
                        }

                        Timber.d("busy changed? " + busychanged);

                        mapTaxiBusyStatus.put(driverid, busy);

                        String oldkoord = mapTaxiKoordFlag.get(driverid);
                        // Stored buttons are assumed to be NewTaxiRadarButton. A different type
                        // throws, and the inner catch only logs it.
                        NewTaxiRadarButton rb = (NewTaxiRadarButton)  mapTaxiKoordObject.get(driverid);

                        double newlon = 0, newlat = 0;

                        newlon = convertStringToDouble(lon);
                        newlat = convertStringToDouble(lat);

                        if (oldkoord != null) {
                            if (rb != null) {
                                if (!oldkoord.equals(newkoord)) {
                                    rb.moveMarker(newlat, newlon);
                                    mapTaxiKoordFlag.put(driverid, newkoord);
                                }

                                if (busychanged) {
                                    rb.changeBusyStatus(busy);
                                }
                            }
                        } else {
                            mapTaxiKoordFlag.put(driverid, newkoord);

                            RadarButton radarbutton = null;

                            // A busy value of "1" creates a red marker, "2" a grey one, and
                            // anything else, null included, a green one. Each is opened at 22 dp
                            // converted to pixels.
                            if (busy != null && busy.equals("1")) {
                               radarbutton  = mapAdapter.createRedTaxiRadarButton(driverid);
                            } else if (busy != null && busy.equals("2")) {
                               radarbutton  = mapAdapter.createGreyTaxiRadarButton(driverid);
                            } else {
                                radarbutton  = mapAdapter.createGreenTaxiRadarButton(driverid);
                            }
                            radarbutton.open(newlat, newlon, 0, GraphicTools.getPixelsFromDips(this, 22), busy);
                            mapTaxiKoordObject.put(driverid, radarbutton);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Every id marked "0" was on the map but missing from this data, so its marker is
            // closed and its entries removed.
            for (int u = 0; u < keysarr.length; u++) {
                String key = (String) keysarr[u];
                String flag = mapA.get(key);

                if (flag != null) {
                    if (flag.equals("0")) {
                        RadarButton rb =  mapTaxiKoordObject.get(key);

                        if (rb != null) {
                            rb.close();
                        }

                        mapTaxiKoordObject.remove(key);
                        mapTaxiKoordFlag.remove(key);
                    }
                }
            }

            // Forces a map redraw while the accept window is visible.
            if (showingNewJobWithCountdown()) {
                Timber.d("loadTaxiData invalidate mapadapter");

                mapAdapter.invalidate();
            }

        } catch (JSONException e) {
            Timber.d("loadTaxiData error " + e);
        }
    }

    /**
     * True only for a known friend whose owngroup is exactly "1".
     */
    public boolean isOwnGroup(String driverid) {
        Friend f = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(driverid);
        if (f != null) {
            if (f.owngroup != null) {
                if (f.owngroup.equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Own-group drivers become the selected friend and get the voice view and the maptalk buttons.
     * Anyone else becomes the parent's selected candidate.
     */
    public void radarButtonPressed(String driverid) {
        MainActivity parent = (MainActivity) getParent();

        if (isOwnGroup(driverid)) {
            parent.selectFriendWithId(driverid);
            if (DependencyRegistry.getInstance().notNull() && voiceTab != null) {
                if (DependencyRegistry.getInstance().maptalk() != null) {
                    if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
                        voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().selectedFriend());
                    }
                }
            }

            showMapTalkButtons(driverid);
        } else {
            parent.selectCandidate(driverid);
        }
    }

    /**
     * Unregisters from the application context, matching registerLocalReceiver. A receiver that
     * was never registered throws, and that is swallowed here.
     */
    @Override
    public void safeUnregister(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Starts at the selected friend's last index, or at 0 when it is not found or is last. It
     * scans forward for the next taxi whose id is a known friend. Example: [F1, X, F2] with F1
     * selected goes to F2, and with F2 selected goes to F1. There is no wrap-around after the
     * start, so a miss does nothing.
     */
    private void showNextDriver() {
        // Merke mir den aktuellen Friend
        // Zoome auf den n\u00e4chstfolgenden Fahrer

        MainActivity parent = (MainActivity) getParent();

        try {
            if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().maptalk() != null &&
                    DependencyRegistry.getInstance().maptalk().getSelectedFriend() != null && DependencyRegistry.getInstance().maptalk().getSelectedFriend().driverid != null &&
                    DependencyRegistry.getInstance().maptalk().getMapAllFriends() != null && parent != null) {
                Object[] a = DependencyRegistry.getInstance().maptalk().getMapAllFriends().keySet().toArray();
                String exkey = DependencyRegistry.getInstance().maptalk().getSelectedFriend().driverid;

                if (a.length > 0) {
                    try {
                        JSONArray taxis = MainActivity.allRadarObjects.getJSONArray("taxis");
                        if (taxis != null && taxis.length() > 0) {
                            int i = 0;

                            String key = null;

                            String lon = null;
                            String lat = null;

                            JSONObject taxi_object = null;

                            int l = taxis.length();

                            int start = 0;
                            for (int u = 0; u < l; u++) {
                                taxi_object = taxis.getJSONObject(u);
                                key = ParseTools.getJSONString(taxi_object, "id");
                                if (key != null && key.equals(exkey)) {
                                    start = u;
                                }
                            }

                            if (start >= l - 1) {
                                start = 0; // Zum ersten Eintrag ganz am Anfang
                            }

                            for (i = start; i < l; i++) {
                                taxi_object = taxis.getJSONObject(i);

                                key = ParseTools.getJSONString(taxi_object, "id");

                                Timber.d("Compare " + key + " " + exkey);

                                if (key != null && !key.equals(exkey)) {
                                    // Finde neue Drivergeschichte

                                    Friend fo = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(key);

                                    if (fo != null && fo.driverid != null) {
                                        // Das ist der Nachfolger, der angezeigt werden soll

                                        lon = ParseTools.getJSONString(taxi_object, "lon");
                                        lat = ParseTools.getJSONString(taxi_object, "lat");

                                        double longi = convertStringToDouble(lon);
                                        double lati = convertStringToDouble(lat);

                                        if (mapAdapter != null) {
                                            mapAdapter.setCenter(lati, longi);
                                        }

                                        parent.selectFriendWithId(key);

                                        if (voiceTab != null) {
                                            voiceTab.showSelectedFriend(DependencyRegistry.getInstance().maptalk().getSelectedFriend());
                                        }

                                        return;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The next button shows only with two or more friends. The blue button broadcasts
     * MESSENGERFRIEND with the driver id. The green button toggles the microphone through the
     * voice tab. The orange button broadcasts CALLFRIEND with the friend's phone. Every button
     * first resets the dead-man timer, and each one closes the maptalk bar in the cases its code
     * shows.
     */
    public void prepareMaptalkBar() {
        Button btnMessage = (Button) findViewById(R.id.btnMainBlue);
        Button btnCall = (Button) findViewById(R.id.btnMainGreen);
        Button btnTrack = (Button) findViewById(R.id.btnMainOrange);
        Button btnNext = (Button) findViewById(R.id.btnMainGrey);

        if (btnNext != null) {
            if (DependencyRegistry.getInstance().maptalk().getMapAllFriends() != null) {
                Object[] a = DependencyRegistry.getInstance().maptalk().getMapAllFriends().keySet().toArray();

                if (a != null) {
                    if (a.length < 2) {
                        btnNext.setVisibility(View.GONE);
                    } else {
                        btnNext.setVisibility(View.VISIBLE);
                    }
                }
            }

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextDriver();
                }
            });
        }

        btnMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
                    Intent intent = new Intent("com.elledor.taxibutton.intent.action.MESSENGERFRIEND");
                    intent.putExtra("driverid", DependencyRegistry.getInstance().maptalk().selectedFriend().driverid);
                    getApplicationContext().sendBroadcast(intent);
                }

                closeMaptalkBar();
                voiceTab.closeVoiceBar();
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                MainActivity parent = (MainActivity) getParent();

                if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
                    voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
                    voiceTab.toggleMicroOn();
                }

                closeMaptalkBar();
            }
        });

        btnTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                if (DependencyRegistry.getInstance().maptalk().selectedFriend() != null) {
                    if (DependencyRegistry.getInstance().maptalk().selectedFriend().phone != null) {
                        String phone = DependencyRegistry.getInstance().maptalk().selectedFriend().phone;

                        Intent intent = new Intent("com.elledor.taxibutton.intent.action.CALLFRIEND");
                        intent.putExtra("phone", phone);
                        getContext().sendBroadcast(intent);

                        closeMaptalkBar();
                        voiceTab.closeVoiceBar();
                    }
                }
            }
        });
    }

    /**
     * Starts whatever activity the given intent names.
     */
    public void startCallActivity(Intent callIntent) {
        startActivity(callIntent);
    }

    /**
     * Closes the tab bar's maptalk bar when the tab bar exists.
     */
    public void closeMaptalkBar() {

        if (mainTabbar != null) {
            mainTabbar.closeMaptalkBar();
        }
    }

    /**
     * Shows the tab bar's maptalk buttons for the driver and collapses the voice tab to its small
     * button.
     */
    public void showMapTalkButtons(String driverid) {
        if (mainTabbar != null) {
            mainTabbar.showMaptalkButtons(driverid);
        }

        if (this.voiceTab != null) {
            voiceTab.littleVoiceButtonHidesMicroAndClosesVoiceTab();
        }
    }


    /**
     * Grid-mode radius picker, clamped to 1..25 like the main slider. Vars receives the value on
     * release only. The label and the stored preference are not updated, and OK only dismisses.
     */
    public void openRadiusDialog() {
        final Dialog dialog = new Dialog((Context) this);
        dialog.setContentView(R.layout.sliderdialog);
        dialog.setTitle(getString(R.string.Title_Radius));
        dialog.setCancelable(true);

        Button btnOk = (Button) dialog.findViewById(R.id.btnRadiusOk);
        btnOk.setOnClickListener(new MapActivity.RadiusListener(dialog));

        VerticalSeekBar radiusbar = (VerticalSeekBar) dialog.findViewById(R.id.dialogVerticalSeekBar);

        radiusbar.setMax(26);
        radiusbar.setProgress(getVars().getIRangeForOffers());
        radiusbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                VerticalSeekBar verticalSeekbar = (VerticalSeekBar) sb;
                int p = verticalSeekbar.getProgress();
                getVars().setIRangeForOffers(p);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int pr, boolean fromUser) {
                SeekBar verticalSeekBar = seekBar;
                if (pr < 1) {
                    pr = 1;
                }
                if (pr > 25) {
                    pr = 25;
                }
                ((VerticalSeekBar) verticalSeekBar).setProgressAndThumb(pr);
            }
        });
        dialog.show();
    }

    /**
     * OK handler of the radius dialog. It resets the dead-man timer and closes the dialog, and it
     * ignores dismiss failures.
     */
    protected class RadiusListener implements View.OnClickListener {
        private Dialog dialog;

        public RadiusListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Timber.d("jobs radiuslist Exception");
            }
        }
    }


    /**
     * The wrappers below do nothing in grid mode; getTmpZoom returns 0 there.
     */
    public void removeAllRedJobsFromMap() {
        if (config.isMapFlag()) {
            mapAdapter.removeAllRedJobsFromMap();
        }
    }

    public void removeAllOffersFromMap() {
        if (config.isMapFlag()) {
            mapAdapter.removeAllOffersFromMap();
        }
    }

    /**
     * Skipped while an accept window has set flagDontDraw.
     */
    public void showAllGreenButtons() {
        if (config.isMapFlag()) {
            if (flagDontDraw == false) {
                mapAdapter.showAllGreenButtons();
            }
        }
    }

    public void showAllRedButtons() {
        if (config.isMapFlag()) {
            if (flagDontDraw == false) {
                mapAdapter.showAllRedButtons();
            }
        }
    }

    public void closeGreenButtonForJob(TaxiDriverResponse.Job job) {
        if (config.isMapFlag()) {
            mapAdapter.closeGreenButtonForJob(job);
        }
    }

    /**
     * Saves the current zoom so that turning off the ruler can restore it through getTmpZoom.
     */
    public void setTempZoomToCurrentZoom() {
        if (config.isMapFlag()) {
            mapAdapter.setTempZoomToCurrentZoom();
        }
    }

    public int getTmpZoom() {
        if (config.isMapFlag()) {
            return mapAdapter.getTmpZoom();
        }
        return 0;
    }

    /**
     * Uses Vars.lastlocation, a Location, unlike the other camera moves, which use
     * Vars.currentlocation. It is null-checked at every step.
     */
    public void moveMapToCurrentLocation() {
        if (config != null && config.isMapFlag()) {
            if (mapAdapter != null) {
                if (DependencyRegistry.getInstance().notNull() && getVars() != null && Vars.lastlocation != null) {
                    mapAdapter.animateToPoint(Vars.lastlocation.getLatitude(), Vars.lastlocation.getLongitude());
                    mapAdapter.moveYellowTaxi(Vars.lastlocation.getLatitude(), Vars.lastlocation.getLongitude());
                }
            }
        }
    }

    /**
     * The job's coordinates are strings. Missing or unparsable ones leave the camera where it is.
     */
    public void moveMapToJob(TaxiDriverResponse.Job job) {
        if (config.isMapFlag()) {
            double dlat = 0, dlon = 0;

            try {
                dlat = Double.parseDouble(job.latitude);
                dlon = Double.parseDouble(job.longitude);

                mapAdapter.setCenter(dlat, dlon);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The extended setting "1" centres at once. Otherwise centring is repeated at 1.5, 3 and 4.5
     * seconds.
     */
    public void handleCenterMap() {

        if (config.isMapFlag() == false) {
            return;
        }

        boolean bExtended = getVars().getExtended() != null &&
                getVars().getExtended().equals("1") == true;

        if (bExtended) {
            mapAdapter.doCenterMap();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapAdapter.doCenterMap();
                }
            }, 1500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapAdapter.doCenterMap();
                }
            }, 3000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapAdapter.doCenterMap();
                }
            }, 4500);

        }
    }

    /**
     * Converts a km radius to pixels at the current location and zoom.
     */
    public int getPixelRange(int radiusInKm) {
        if (config.isMapFlag()) {
            return mapAdapter.getPixelRange(radiusInKm, Vars.currentlocation.latitude, Vars.currentlocation.longitude);
        }
        return 0;
    }

    /**
     * Draws the shared route list built by getRouteJSON. An empty or missing list draws nothing.
     */
    public void drawRouteWithColor(int color, float width) {
        if (config.isMapFlag()) {
            if (MainActivity.routePoints != null && MainActivity.routePoints.size() > 0) {
                mapAdapter.drawRouteWithColor(MainActivity.routePoints, color, width);
            }
        }
    }

    public void hideCustomerPositionMarker() {
        if (config.isMapFlag()) {
            mapAdapter.hideCustomerPositionMarker();
        }
    }

    public void hideCustomerAlphaMarker() {
        if (config.isMapFlag()) {
            mapAdapter.hideCustomerAlphaMarker();
        }
    }

    /**
     * Records the job and asks the REST service for its route. The reply is drawn when a SHOWROUTE
     * broadcast reaches handleRouteReceived.
     */
    public void showRouteForJob(TaxiDriverResponse.Job job) {
        if (config.isMapFlag()) {
            MapActivity.jobWithDrawnRoute = job;
            DependencyRegistry.getInstance().rest().doIssueRouteRequest(job);
        }
    }

    public void hideRoute() {
        if (config.isMapFlag()) {
            MapActivity.jobWithDrawnRoute = null;
            mapAdapter.hideRoute();
        }
    }

    /**
     * Centres the overlay on the pixel position of the current location and converts the km radius
     * to pixels. Nothing is drawn when the point cannot be projected.
     */
    public void drawRangeCircle(int radius) {
        if (config.isMapFlag()) {
            RadarRadiusView rview = (RadarRadiusView) findViewById(R.id.radiusView);

            if (rview != null) {
                Point point = mapAdapter.pointFromGeoPoint(Vars.currentlocation.latitude, Vars.currentlocation.longitude);

                if (point != null) {

                    rview.centerx = point.x;
                    rview.centery = point.y;
                    rview.radius = getPixelRange(radius);
                    rview.invalidate();
                }
            }
        }
    }

    /**
     * Lets methodAfterReceive schedule the green-button toast again after a push-job window.
     */
    @Override
    public void allowDisplayToast() {
        allowToasts = true;
    }

    /**
     * PushJobHelper's way to set the job that onJobUpdate and onJobDeleted compare against.
     */
    @Override
    public void setDisplayedJob(TaxiDriverResponse.Job job) {
        displayedJob = job;
    }

    public void handleTaxiMovement(String key, String newkoord, String busy, String drivername, String lon, String lat, String cabid) {
    }
}
