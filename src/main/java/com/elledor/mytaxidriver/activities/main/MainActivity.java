/*
 * Boots the driver app and hosts it as a tab container. onCreate builds every shared object,
 * registers them with DependencyRegistry, lets the router build its tabs and registers one
 * broadcast receiver. Startup then moves forward in stages, each run at most once per instance by
 * the flags permissionsChecked and startupContinued. A CONTINUE_STARTUP_PROCESS broadcast opens
 * the permission check. Its result leads to the push token and then to either a config request or
 * the router's screen 1, and onSuccessFullConfigRequest starts services, voice, radar and the
 * printer. Results of the chooser activities arrive in onActivityResult keyed by request code, and
 * overlays (static input dialog, custom keyboard, printer and fuel dialogs) are drawn inside this
 * window rather than as separate activities.
 */
package com.elledor.mytaxidriver.activities.main;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.TaxiApplication;
import com.elledor.mytaxidriver.activities.CheckPermissionActivity;
import com.elledor.mytaxidriver.activities.chatting.chatroom.ChatroomPresenter;
import com.elledor.mytaxidriver.activities.chatting.messenger.MessengerPresenter;
import com.elledor.mytaxidriver.activities.dialogs.Alerts;
import com.elledor.mytaxidriver.activities.dialogs.ChooseJob.ChooseJobActivity;
import com.elledor.mytaxidriver.activities.dialogs.ChooseJob.ChooseJobPresenter;
import com.elledor.mytaxidriver.activities.dialogs.ChooseWindow.ChooseWindowActivity;
import com.elledor.mytaxidriver.activities.dialogs.ChooseWindow.ChooseWindowPresenter;
import com.elledor.mytaxidriver.activities.dialogs.GotoBreak.GotoBreakPresenter;
import com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan.HealthDeviceScanPresenter;
import com.elledor.mytaxidriver.activities.dialogs.Signature.SignaturePresenter;
import com.elledor.mytaxidriver.activities.maps.MapActivity;
import com.elledor.mytaxidriver.activities.maptalk.showfriends.ShowFriendsPresenter;
import com.elledor.mytaxidriver.activities.maptalk.voicehistory.HistoryPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoAST.AutoASTPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoAST.aststop.AutoASTStopPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoAST.busstop.AutoBUSStopPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoBasePresenter;
import com.elledor.mytaxidriver.activities.metro.AutoCall.AutoCallPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoChat.AutoChatPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoFreeJobs.AutoFreeJobsPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoJobs.AutoJobsPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoLogout.AutoLogoutPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.AutoMultistopPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ProceedJobPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops.ShowStopsPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoPaymentFlow.AutoCardPaymentActivity;
import com.elledor.mytaxidriver.activities.metro.AutoPreorder.AutoPreorderPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoSector.AutoSectorPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoVoice.AutoVoicePresenter;
import com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory.AutoVoiceHistoryPresenter;
import com.elledor.mytaxidriver.activities.metro.Automodus.AutomodusPresenter;
import com.elledor.mytaxidriver.activities.other.BaseActivityHolder;
import com.elledor.mytaxidriver.activities.other.PaycardActivity;
import com.elledor.mytaxidriver.activities.start.login.LoginPresenter;
import com.elledor.mytaxidriver.activities.start.registration.RegistrationPresenter;
import com.elledor.mytaxidriver.activities.uielements.MyVoiceInputEditText;
import com.elledor.mytaxidriver.activities.uielements.taximenu.Taximenu;
import com.elledor.mytaxidriver.camera.BitmapBuffer;
import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.coordinators.RouterImpl;
import com.elledor.mytaxidriver.dependencies.Dependencies;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.BluetoothAudio;
import com.elledor.mytaxidriver.helper.Files;
import com.elledor.mytaxidriver.helper.MobilePaymentChecker;
import com.elledor.mytaxidriver.helper.MySharedPreferences;
import com.elledor.mytaxidriver.helper.Sounds;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.helper.myhale.HaleHeartbeat;
import com.elledor.mytaxidriver.helper.print.PrintRequest;
import com.elledor.mytaxidriver.helper.speech.SpeechToTextHelper;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.ModelLayer;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.dataLayer.NavigationTask;
import com.elledor.mytaxidriver.modelLayer.dataLayer.UserImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.BottomTabConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.JobTilesConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.MetroTilesConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.StatusConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.TopTabConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.enums.Actions;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.Chatroom;
import com.elledor.mytaxidriver.modelLayer.interactors.ColorStoreManager;
import com.elledor.mytaxidriver.modelLayer.interactors.Configurator;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.interactors.Jobs;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;
import com.elledor.mytaxidriver.modelLayer.interactors.StoreAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.VoiceDataHistoryManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.RequestManagerImpl;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.toastfix.toastcompatwrapper.ToastHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Start der App: baut die Abhängigkeiten (Dependencies) auf, hält die Screens des Routers als Tabs,
 * prüft Berechtigungen, meldet sich bei Firebase an und holt die Konfiguration; danach Karte [3] oder Login [1].
 * Daneben die Dialoge, die über allen Tabs liegen (statischer Eingabedialog, Drucker, Tankstelle, eigene Tastatur).
 */
public class MainActivity extends TabActivity implements IMainActivity, IAppCloser, SpeechToTextHelper.ISpeechToTextUIHandler {

    /**
     * Signals that a printer dialog has been taken out of relDialogs, both after a print through
     * handlePrinterDialogClick and after the cancel button.
     */
    public interface IPrinterDialogCallback {
        void printDialogClosed();
    }

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. Codes 101 to 103
     * form a range that onActivityResult tests with >= and <= to clear
     * DriverAdministrator.bDriverDialogOpen, so a new code placed between them would clear that
     * flag as well.
     */
    private static final int REQUEST_DEVICE_LIST = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PERMISSIONS = 100;
    private static final int REQUEST_CHOOSE_DRIVER = 101;
    private static final int REQUEST_CHOOSE_CAR = 102;
    private static final int REQUEST_CHOOSE_PASSENGER = 103;
    private static final int REQUEST_CHOOSE_JOB = 104;

    /**
     * mainActivityIsRunning is true between onResume and onPause, and paused is its opposite.
     * Being static, these flags outlive the instance, which is why onDestroy resets them together
     * with instanceCreated.
     */
    public static boolean mainActivityIsRunning = false;
    public static boolean paused = false;
    public static boolean instanceCreated = false;
    /**
     * Holds the last friends JSON that parsed, replaced by parseFriendsJSON. Malformed input
     * leaves the previous object in place.
     */
    public static JSONObject allRadarObjects = null;
    public static boolean isMicroOn = false;
    /**
     * Start at the device defaults and are overwritten from the main preferences in onCreate.
     * configAudioOut decides whether a hands-free connection switches audio to Bluetooth in
     * mainReceiver.
     */
    public static int configAudioOut = BluetoothAudio.configAudioOut_Device;
    public static int configAudioIn = BluetoothAudio.configAudioIn_Device;
    public static String soundFileName = null;
    public static boolean chatIconYellow = false;
    public static ArrayList<CPoint> routePoints = new ArrayList<>();
    /**
     * Wrapped with Collections.synchronizedMap so single calls are thread-safe. Iterating over it
     * still needs a synchronized block on the map itself.
     */
    public static Map<String, String> mapLatePushIds = Collections.synchronizedMap(new HashMap<>());
    public static int secondsForAssignedJob = 30;
    public static String soundPlayedForToken = null;
    /**
     * Kept up to date by the BluetoothHeadset connection broadcast in mainReceiver and returned by
     * getHeadsetAvailable.
     */
    public static boolean bHFPAvailable = false;
    public static String tokenFromPush = null;
    public static String strApplyVoiceUrl = null;
    public static boolean flagApplyVoice = false;
    public static int numberOfOmittedPositionRequests = 0;
    public static ArrayList<NavigationTask> arrNavigationTasks = new ArrayList<>();

    /**
     * offerPaymentForFinishedJob takes the first of these that is not null, in the order Tap to
     * Pay, card, mobile, and then clears all three. Each FINISHJOB broadcast therefore offers at
     * most one payment.
     */
    public TaxiDriverResponse.Job JobForMobilePayment = null;
    public TaxiDriverResponse.Job JobForMobileCardPayment = null;
    public TaxiDriverResponse.Job JobForTapToPayPayment = null;
    /**
     * onResume restarts the taxi service and replays Jobs.c2dm_job only while this is true.
     */
    public boolean allowDrawingAfterSuccessfulConfigRequest = false;
    public boolean m_AllowRadar = true;
    /**
     * Driver id last chosen through selectCandidate, also sent in the CENTERFRIEND broadcast.
     */
    public String selectedCandidate = null;

    /**
     * Every delayed broadcast and the unblock timer run through this main-looper handler, so
     * onDestroy can drop all of them with one removeCallbacksAndMessages call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so startBlockNewJobTimer can remove it before posting again, which
     * restarts the window instead of stacking timers.
     */
    private final Runnable unblockNewJobs = () -> getVars().setBlockNewJobs(false);
    private Dependencies dep;
    private MainPresenter presenter;
    private PermissionsRepository permissionsRepository;
    private MyKeyboardView keyboardView;
    private KeyboardActionListener keyboardActionListener;
    private RelativeLayout relDialogs;
    /**
     * Read by dispatchKeyEvent. When false, the back key is swallowed while the static dialog is
     * open and the dialog stays.
     */
    private boolean staticDialogCancelable = true;
    /**
     * One-shot guards: permissionsChecked for the push registration step and startupContinued for
     * the config-or-login step. Once set, neither is reset during this instance.
     */
    private boolean permissionsChecked = false;
    private boolean startupContinued = false;
    /**
     * Set by the service's serviceIsAlive callback and cleared at once by doStopTaxiService. It
     * gates the position request on CABSTATUS and the restart in onResume.
     */
    private boolean taxiServiceAlive = false;
    /**
     * Job whose route was last shown, kept so CheckIfRouteOpen can bring the map back after a
     * dialog.
     */
    private TaxiDriverResponse.Job routeJob = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCreated = true;
        setContentView(R.layout.main);
        // The receiver is registered before the dependencies exist. Its onReceive runs on the main
        // thread, so no broadcast is handled until this onCreate has returned and
        // createDependencies has finished.
        SystemTools.updateScreenOrientationForActivity(this);
        registerMainReceivers();
        createDependencies();

        // These views come from R.layout.main, so the lookups must follow setContentView. The
        // single keyboard listener created here is later pointed at whichever field
        // showCustomKeyboard targets.
        relDialogs = findViewById(R.id.relDialogs);
        keyboardView = findViewById(R.id.keyboardView);
        keyboardActionListener = new KeyboardActionListener(keyboardView);
        keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        findViewById(R.id.btnGpsUpdateClose).setOnClickListener(this);
        findViewById(R.id.btnGpsUpdateNow).setOnClickListener(this);
        // A separate repository from the one given to Configurator. parseFriendsJSON uses it for
        // permissions, and onDestroy disposes it.
        permissionsRepository = new PermissionsRepository(getApplicationContext());

        // presenter and dep are only set inside createDependencies, so all of these loads must
        // stay after that call. The "motto" preference may be null.
        presenter.getUrlsFromFile(dep.myprefs().getString("motto", null));
        dep.configurator().loadSoundModus();
        dep.configurator().loadSettingsFlag();
        dep.configurator().loadNewsFlag();
        dep.configurator().loadAstflag();
        dep.configurator().loadRouteflag();
        dep.configurator().loadFullscreenflag();
        dep.mapTalk().loadMaptalkFlag();
        dep.user().loadMeinFoto();
        presenter.loadChatsoundFlag();
        presenter.loadShowOldJobsFlags();
        presenter.loadActiveJob();
        presenter.loadMapFile();
        presenter.initVoiceHistory();
        // Stays null when no "soundtitle" entry is stored in the main preferences.
        soundFileName = dep.myprefs().getMainString("soundtitle", null);
        loadBluetoothInputSetting();
        loadBluetoothOutputSetting();
        dep.speechHelper().prepareSpeechListener(getApplicationContext());
    }

    /**
     * Builds the app's objects in dependency order and hands them to the DependencyRegistry.
     */
    private void createDependencies() {
        // The container is registered before it is filled. A constructor below that reads the
        // registry gets this same instance, but only the fields set above it, so moving a setter
        // later can leave such a lookup empty.
        dep = new Dependencies();
        DependencyRegistry.getInstance().setIDependencies(dep);
        Context ctx = getApplicationContext();
        dep.setApplication((TaxiApplication) getApplication());
        dep.setContext(ctx);
        dep.setResources(getResources());
        dep.setActivity(this);
        BaseActivityHolder.setBaseActivity(this);
        dep.setFiles(new Files(ctx));
        dep.setVars(new Vars(ctx));
        // One Configurator is shared by the request manager, the network layer and Maptalk, and it
        // gets its own PermissionsRepository.
        Configurator configurator = new Configurator(new PermissionsRepository(ctx));
        dep.setConfigurator(configurator);
        dep.setUser(new UserImpl(ctx));
        RequestManagerImpl rest = new RequestManagerImpl(configurator);
        dep.setRequestManager(rest);
        NetworkLayer network = new NetworkLayer(configurator);
        dep.setNetworkLayer(network);
        // The model layer wraps the same NetworkLayer instance stored just above, not a second
        // one.
        dep.setModelLayer(new ModelLayer(network));
        dep.setJobs(new Jobs());
        dep.setMapTalk(new Maptalk(configurator));
        dep.setAlerts(new Alerts());
        dep.setChatRoom(new Chatroom(this));
        dep.setStores(new StoreAdministrator(this));
        dep.setColorStoreManager(new ColorStoreManager());
        dep.setSounds(new Sounds());
        dep.setMySharedPreferences(new MySharedPreferences(ctx));
        dep.setVoiceDataHistoryManager(new VoiceDataHistoryManager());
        // The driver gets the activity before it registers receivers, and onDestroy unregisters
        // them again.
        DriverAdministrator driver = new DriverAdministrator();
        dep.setDriver(driver);
        driver.setActivity(this);
        driver.registerReceivers();
        dep.setSystemTools(new SystemTools());
        dep.setSpeechHelper(new SpeechToTextHelper(this));
        dep.setBluetoothAudio(new BluetoothAudio(ctx));
        // The payment checker gets the activity through a public field rather than a setter.
        MobilePaymentChecker paymentChecker = new MobilePaymentChecker();
        paymentChecker.mActivity = this;
        dep.setMobilePaymentChecker(paymentChecker);
        dep.setBitmapBuffer(new BitmapBuffer());
        dep.setHaleHeartbeat(new HaleHeartbeat(ctx));
        dep.setBottomTabConfig(new BottomTabConfig());
        dep.setTopTabConfig(new TopTabConfig());
        dep.setJobTiles(new JobTilesConfig());
        dep.setMetroTiles(new MetroTilesConfig());
        dep.setStatusConfig(new StatusConfig());
        // The router is stored now but wired to the activity and the tab host only at the end,
        // once the screen presenters below exist.
        Router router = new RouterImpl();
        dep.setRouter(router);

        // One presenter per screen is created up front and kept in the container for the app's
        // lifetime.
        dep.setAutoBasePresenter(new AutoBasePresenter());
        dep.setAutoBaseDetailPresenter(new AutoBaseDetailPresenter());
        dep.setAutoChatPresenter(new AutoChatPresenter());
        dep.setAutoVoicePresenter(new AutoVoicePresenter());
        dep.setAutoASTPresenter(new AutoASTPresenter());
        dep.setAutoASTStopPresenter(new AutoASTStopPresenter());
        dep.setAutoBUSStopPresenter(new AutoBUSStopPresenter());
        dep.setAutoPreorderPresenter(new AutoPreorderPresenter());
        dep.setAutoJobsPresenter(new AutoJobsPresenter());
        dep.setAutoMultistopPresenter(new AutoMultistopPresenter());
        dep.setAutoFreeJobsPresenter(new AutoFreeJobsPresenter());
        dep.setAutoLogoutPresenter(new AutoLogoutPresenter());
        dep.setAutomoudsPresenter(new AutomodusPresenter());
        dep.setAutoCallPresenter(new AutoCallPresenter());
        dep.setAutoVoiceHistoryPresenter(new AutoVoiceHistoryPresenter());
        dep.setAutoSectorPresenter(new AutoSectorPresenter());
        dep.setLoginPresenter(new LoginPresenter());
        dep.setRegistrationPresenter(new RegistrationPresenter());
        dep.setSignaturePresenter(new SignaturePresenter());
        dep.setHistoryPresenter(new HistoryPresenter());
        dep.setChatroomPresenter(new ChatroomPresenter());
        dep.setMessengerPresenter(new MessengerPresenter());
        dep.setChooseJobPresenter(new ChooseJobPresenter());
        dep.setGotoBreakPresenter(new GotoBreakPresenter());
        dep.setChooseWindowPresenter(new ChooseWindowPresenter());
        dep.setProceedJobPresenter(new ProceedJobPresenter());
        dep.setShowSTopsPresenter(new ShowStopsPresenter());
        dep.setShowFriendsPresenter(new ShowFriendsPresenter());
        dep.setHealthDeviceScanPresenter(new HealthDeviceScanPresenter());

        // The main presenter takes this activity as its view. It is kept both in the local field
        // used throughout this class and in the container.
        presenter = new MainPresenter(this, ctx);
        dep.setMainPresenter(presenter);

        // Wiring that needs the objects above: activities are handed over and receivers
        // registered. onDestroy unregisters router, driver, alerts, jobs, stores and user again.
        dep.alerts().setActivity(this);
        dep.alerts().registerReceivers();
        dep.sounds().setActivity(this);
        dep.stores().registerReceivers();
        dep.user().registerReceivers();
        rest.setActivity(this);
        dep.jobs().setup(this);
        router.setActivity(this);
        // Builds the tabs on this TabActivity's host. switchTo calls elsewhere in this class index
        // these screens.
        router.setupScreens(getTabHost());
        router.registerReceivers();
    }

    /**
     * Each call reads through the registry, which holds the dep container set in
     * createDependencies.
     */
    private Vars getVars() {
        return DependencyRegistry.getInstance().vars();
    }

    private IJobs getJobs() {
        return DependencyRegistry.getInstance().jobs();
    }

    private Router getRouter() {
        return DependencyRegistry.getInstance().router();
    }

    // ---------------------------------------------------------------- start flow

    /**
     * CheckPermissionActivity finished with all permissions: register for push, then config or login.
     */
    private void onPermissionsGranted() {
        // restartAppWithPermissionsGranted calls this again, and the guard makes the repeat call
        // do nothing.
        if (permissionsChecked) return;
        permissionsChecked = true;
        // A stored registration id skips Firebase and continues straight away with that id.
        String regid = presenter.getOldRegID();
        if (regid != null) {
            startAppAfterSuccessfulPushRegistration(getVars().getDeviceID(), regid);
            return;
        }
        try {
            // The completion listener runs later on the main thread. Startup continues there, or
            // through the C2DMREGISTRATION broadcast the listener sends.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                // On failure, startup continues here with a null token and C2DMREGERROR is still
                // broadcast without extras. setPackage limits either broadcast to this app.
                Intent intent = new Intent(task.isSuccessful() ? Actions.C2DMREGISTRATION : Actions.C2DMREGERROR);
                intent.setPackage(getPackageName());
                if (task.isSuccessful()) {
                    intent.putExtra("registration_id", task.getResult());
                    intent.putExtra("deviceid", getVars().getDeviceID());
                } else {
                    startAppAfterSuccessfulPushRegistration(getVars().getDeviceID(), null);
                }
                sendBroadcast(intent);
            });
        } catch (IllegalStateException e) {
            // FirebaseMessaging.getInstance throws IllegalStateException when no default Firebase
            // app is initialised. Startup then continues without push.
            Timber.w("Firebase not available: %s", e.getMessage());
            startAppAfterSuccessfulPushRegistration(getVars().getDeviceID(), null);
        }
    }

    @Override
    public void startAppAfterSuccessfulPushRegistration(String id, String name) {
        // name carries the push token. It is stored even if startup already continued, so a later
        // token still replaces the saved one.
        if (name != null) {
            presenter.saveOldRegId(name);
            getVars().setRegistrationId(name);
        }
        // The token callback and the broadcast path can both reach this method, and only the first
        // one continues startup.
        if (startupContinued) return;
        startupContinued = true;
        Timber.d("startApp device %s", id);
        // A registered user gets the spinner and a config request. The spinner is hidden again by
        // onSuccessFullConfigRequest or by the CONFIGLOADED broadcast.
        if (DependencyRegistry.getInstance().user().doCheckIsRegistered()) {
            showSpinner();
            DependencyRegistry.getInstance().rest().doIssueConfigRequest();
        } else {
            getRouter().switchTo(1);
        }
    }

    @Override
    public void onSuccessFullConfigRequest() {
        hideSpinner();
        HaleBroadcastService.start();
        HaleBroadcastService.startServiceFlow();
        presenter.loadChatsoundFlag();
        reloadDrivers();
        doStartTaxiService();
        presenter.initVoice();
        presenter.initRadar();
        presenter.restartDeadmanTimer();
        // Replays a job stored in Jobs.c2dm_job that arrived before the config was loaded.
        if (Jobs.c2dm_job != null) presenter.doHandleC2DMJob(Jobs.c2dm_job, null);
        // The printer flag is the string "1". Calling equals on the literal keeps a null flag from
        // throwing.
        if ("1".equals(getVars().getFlagPrinter())) {
            DependencyRegistry.getInstance().modelLayer().initializeBluetoothPrinterService();
            presenter.startBluetooth();
        }
    }

    @Override
    public void reloadDrivers() {
        DependencyRegistry.getInstance().rest().doIssueReloadDriversAndSectors(this);
    }

    @Override
    public void restartAppWithPermissionsGranted() {
        onPermissionsGranted();
    }

    @Override
    public void restartApp() {
        // NEW_TASK together with CLEAR_TASK clears the current task. NEW_TASK is required because
        // the activity is started from the application context after this one has finished.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        getApplicationContext().startActivity(intent);
    }

    @Override
    public void quitApp() {
        // The complete-stop flag is set first, then the standby request is sent and the service is
        // stopped before the activity finishes.
        getVars().setBCompleteStop(true);
        DependencyRegistry.getInstance().rest().doIssueStandby(true);
        doStopTaxiService();
        finish();
    }

    @Override
    public void forceQuitAfterRawPush_QuitCommand() {
        quitApp();
    }

    @Override
    public void completeCloseApp() {
        quitApp();
    }

    @Override
    public void doStartTaxiService() {
        Intent intent = new Intent(this, TaxiService.class).setAction(TaxiService.STARTFOREGROUND_ACTION);
        // From API 26 on, a background start needs startForegroundService, and the service must
        // then call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= 26) startForegroundService(intent);
        else startService(intent);
    }

    @Override
    public void doStopTaxiService() {
        // The flag drops at once, without waiting for the service. A CABSTATUS broadcast arriving
        // after this sends no position.
        taxiServiceAlive = false;
        startService(new Intent(this, TaxiService.class).setAction(TaxiService.STOPFOREGROUND_ACTION));
    }

    @Override
    public void serviceIsAlive() {
        taxiServiceAlive = true;
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        mainActivityIsRunning = true;
        paused = false;
        SystemTools.updateScreenOrientationForActivity(this);
        // Restarts a stopped service and replays a pending job only after a successful config, so
        // no service starts during login.
        if (allowDrawingAfterSuccessfulConfigRequest && !taxiServiceAlive) doStartTaxiService();
        if (allowDrawingAfterSuccessfulConfigRequest && Jobs.c2dm_job != null) presenter.doHandleC2DMJob(Jobs.c2dm_job, null);
        presenter.restartDeadmanTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainActivityIsRunning = false;
        paused = true;
    }

    @Override
    protected void onDestroy() {
        // Drops pending hint, friend and unblock callbacks so none of them runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that case is only logged.
        try {
            unregisterReceiver(mainReceiver);
        } catch (IllegalArgumentException e) {
            Timber.d("mainReceiver not registered");
        }
        // onDestroy undoes the registrations made in onCreate and createDependencies, then resets
        // the static flags before calling super.
        presenter.handleDestroy();
        permissionsRepository.dispose();
        dep.router().unregisterReceivers();
        dep.driver().unregisterReceivers();
        dep.alerts().unregisterReceivers();
        dep.jobs().unregisterReceivers();
        dep.stores().unregisterReceivers();
        dep.user().unregisterReceivers();
        mainActivityIsRunning = false;
        paused = false;
        instanceCreated = false;
        super.onDestroy();
    }

    @Override
    public boolean isMainFinishing() {
        return isFinishing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the static dialog or the custom keyboard is visible, both key-down and key-up of
        // back are consumed and only key-up acts, so one press acts once. An open dialog takes
        // precedence, and hideStaticDialogue(true) hides the keyboard as well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            boolean dialogOpen = findViewById(R.id.relStaticDialog).getVisibility() == View.VISIBLE;
            if (dialogOpen || findViewById(R.id.llKeyboard).getVisibility() == View.VISIBLE) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (!dialogOpen) hideCustomKeyboard();
                    else if (staticDialogCancelable) hideStaticDialogue(true);
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The GPS upload hint is either closed or answered with an immediate standby request
        // (false).
        if (id == R.id.btnGpsUpdateClose) {
            findViewById(R.id.relGpsUpdate).setVisibility(View.GONE);
        } else if (id == R.id.btnGpsUpdateNow) {
            DependencyRegistry.getInstance().rest().doIssueStandby(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ok needs RESULT_OK and a data intent. position falls back to -1, so a missing extra
        // fails every bounds check below.
        boolean ok = resultCode == RESULT_OK && data != null;
        int position = data != null ? data.getIntExtra("position", -1) : -1;
        // Any result for 101 to 103, including a cancel, clears the open-dialog flag before the
        // switch.
        if (requestCode >= REQUEST_CHOOSE_DRIVER && requestCode <= REQUEST_CHOOSE_PASSENGER) DriverAdministrator.bDriverDialogOpen = false;
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // Refused permissions finish the activity, and startup stops there.
                if (resultCode == RESULT_OK) onPermissionsGranted();
                else finish();
                break;
            case REQUEST_DEVICE_LIST:
                if (ok) DependencyRegistry.getInstance().modelLayer().createDeviceWithAddress(data.getStringExtra("device_address"));
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) getRouter().startDeviceListActivity();
                break;
            case REQUEST_CHOOSE_DRIVER:
                // The position is checked against the shift driver count before getDriver. A valid
                // choice stores the driver id and then asks for the PIN.
                if (ok && position >= 0 && position < dep.driver().getNumberOfShiftDrivers()) {
                    dep.driver().ActiveDriverIdSpeichern(dep.driver().getDriver(position).id);
                    dep.driver().showPinDialog();
                }
                break;
            case REQUEST_CHOOSE_CAR:
                if (ok && position >= 0 && position < dep.driver().getNumberOfShiftCars()) {
                    DependencyRegistry.getInstance().rest().doIssueCarLogin(dep.driver().getCar(position).id);
                }
                break;
            case REQUEST_CHOOSE_PASSENGER:
                // The passenger path picks from the same shift driver list as the driver path, but
                // asks for the passenger PIN.
                if (ok && position >= 0 && position < dep.driver().getNumberOfShiftDrivers()) {
                    dep.driver().ActiveDriverIdSpeichern(dep.driver().getDriver(position).id);
                    dep.driver().showPinDialogueForPassenger();
                }
                break;
            case REQUEST_CHOOSE_JOB:
                // position is used as an index into getJustDeletedJobs. If both payment extras are
                // true, Tap to Pay wins; for example taptopay_payment=true gives
                // startCardPayment(job, true) with cardpayment=false. With neither extra, the job
                // becomes the displayed token and mobile payment starts.
                ArrayList<TaxiDriverResponse.Job> finishedJobs = getJobs().getJustDeletedJobs();
                if (ok && position >= 0 && position < finishedJobs.size()) {
                    TaxiDriverResponse.Job job = finishedJobs.get(position);
                    boolean tapToPay = data.getBooleanExtra("taptopay_payment", false);
                    if (tapToPay || data.getBooleanExtra("cardpayment", false)) {
                        startCardPayment(job, tapToPay);
                    } else {
                        getJobs().setDisplayedTokenForSmallDetail(job.token);
                        getRouter().doStartMobilePay();
                    }
                }
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- broadcasts

    private void registerMainReceivers() {
        IntentFilter filter = new IntentFilter();
        // One receiver serves all of these actions, and each is matched with equals in onReceive.
        for (String action : new String[]{Actions.OPENINAPPPAYMENT, Actions.CABSTATUS, Actions.CABSTATUS_MAKEIDLE, Actions.UPDATEGPSCLOCK,
                Actions.SHOWUPLOADHINT, Actions.STANDBYSTART, Actions.RESPONSE_ALARM, Actions.RESPONSE_STOPALARM,
                Actions.FRIENDS_RECEIVED, Actions.FINISHJOB, Actions.CONFIGLOADED, Actions.CONTINUE_STARTUP_PROCESS, Actions.ALERT_RESTART_APP,
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED}) {
            filter.addAction(action);
        }
        // API 33 and up require an export flag. A not-exported receiver still gets the app's own
        // broadcasts and system broadcasts such as the headset state.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mainReceiver, filter);
    }

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A chain of equals tests on the action. An action that matches no branch is ignored.
            if (Actions.CONTINUE_STARTUP_PROCESS.equals(action)) {
                // the stored jobs are loaded (Jobs.setup): check the permissions, then push registration and config
                startActivityForResult(new Intent(MainActivity.this, CheckPermissionActivity.class), REQUEST_PERMISSIONS);
            } else if (Actions.OPENINAPPPAYMENT.equals(action)) {
                openInAppPayment(intent);
            } else if (Actions.CABSTATUS.equals(action)) {
                // A missing extra keeps the stored cab status. A position update is requested from
                // the service only while it has reported itself alive.
                String cabstatus = intent.getStringExtra("cabstatus");
                if (cabstatus != null) getVars().setCabStatus(cabstatus);
                if (taxiServiceAlive) {
                    startService(new Intent(MainActivity.this, TaxiService.class).setAction(TaxiService.ISSUEPOSITION1_ACTION));
                }
            } else if (Actions.CABSTATUS_MAKEIDLE.equals(action)) {
                // the tab bar's break switch: back to work, unless the dispatcher ordered the break
                if (getVars().isFlagForcedBreak()) {
                    // A break ordered by the dispatcher cannot be left from the tab bar, so only
                    // the forced-break dialog appears.
                    dep.alerts().showForcedBreakDialog();
                } else {
                    // The idle status is stored and also sent again as CABSTATUS. That broadcast
                    // arrives in this same receiver, which stores it once more and sends a
                    // position if the service is alive.
                    getVars().setCabStatus("idle");
                    sendBroadcast(new Intent(Actions.CABSTATUS).putExtra("cabstatus", "idle"));
                    sendBroadcast(new Intent(Actions.UPDATECABSTATUS_UI));
                }
            } else if (Actions.UPDATEGPSCLOCK.equals(action)) {
                ((TextView) findViewById(R.id.txtGpsClock)).setText(intent.getStringExtra("com.elledor.taxibutton.intent.extras.GPSCLOCK"));
            } else if (Actions.SHOWUPLOADHINT.equals(action)) {
                // Shows the GPS upload hint that btnGpsUpdateClose hides again.
                findViewById(R.id.relGpsUpdate).setVisibility(View.VISIBLE);
            } else if (Actions.STANDBYSTART.equals(action)) {
                ((TextView) findViewById(R.id.txtGpsClock)).setText(R.string.gps_update_sending);
            } else if (Actions.RESPONSE_ALARM.equals(action)) {
                // Stop sends stopAlarm, while OK only closes the dialog.
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.Button_Alarm).setMessage(R.string.alarm_sent)
                        .setPositiveButton(R.string.alarm_stop, (d, w) -> DependencyRegistry.getInstance().rest().stopAlarm())
                        .setNegativeButton(R.string.Button_OK, null).show();
            } else if (Actions.RESPONSE_STOPALARM.equals(action)) {
                ToastHandler.getToastInstance(MainActivity.this, getString(R.string.alarm_stopped), Toast.LENGTH_SHORT).show();
            } else if (Actions.FRIENDS_RECEIVED.equals(action)) {
                // The JSON extra may be null, and parseFriendsJSON returns early in that case.
                parseFriendsJSON(intent.getStringExtra("com.elledor.taxibutton.intent.extras.FRIENDS_JSON"));
            } else if (Actions.FINISHJOB.equals(action)) {
                offerPaymentForFinishedJob();
            } else if (Actions.CONFIGLOADED.equals(action)) {
                hideSpinner();
            } else if (Actions.ALERT_RESTART_APP.equals(action)) {
                restartApp();
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Only STATE_CONNECTED counts as available, and a missing extra counts as
                // disconnected. A device that is still connecting therefore counts as unavailable.
                bHFPAvailable = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
                // Connecting turns on Bluetooth audio only when output is set to hands-free.
                // Losing the connection always turns it off and resets the speakers, whatever the
                // setting. A connection with another setting changes nothing.
                if (bHFPAvailable && configAudioOut == BluetoothAudio.configAudioOut_HandsFree) {
                    DependencyRegistry.getInstance().blueaudio().turnOnBluetoothAudio();
                } else if (!bHFPAvailable) {
                    DependencyRegistry.getInstance().blueaudio().turnOffBluetoothAudio();
                    DependencyRegistry.getInstance().blueaudio().resetDeviceSpeakers();
                }
                // Sent to this package only, so the Bluetooth display is redrawn on every state
                // change.
                sendBroadcast(new Intent(Actions.REDRAWBLUETOOTH).setPackage(getPackageName()));
            }
        }
    };

    // ---------------------------------------------------------------- payment

    /**
     * OPENINAPPPAYMENT: with card or Tap to Pay extras the card payment screen (58), else mobile payment (49)
     * for the displayed job.
     */
    private void openInAppPayment(Intent intent) {
        Bundle extras = intent.getExtras();
        // Decides by the presence of a key, not its value: cardpayment=false still opens the card
        // screen. The extras are passed on unchanged.
        if (extras != null && (extras.containsKey("cardpayment") || extras.containsKey("taptopay_payment"))) {
            startActivity(new Intent(this, AutoCardPaymentActivity.class).putExtras(extras));
        } else {
            getRouter().doStartMobilePay();
        }
    }

    private void startCardPayment(TaxiDriverResponse.Job job, boolean tapToPay) {
        // The price is added only when additional job data exists. The tax comes from the printer
        // settings and the street serves as the description. cardpayment and taptopay_payment are
        // always opposite.
        Intent intent = new Intent(this, AutoCardPaymentActivity.class);
        intent.putExtra("cardpay_jobtoken", job.token);
        TaxiDriverResponse.JobData data = getJobs().findAdditionalDataForJob(job.token);
        if (data != null) intent.putExtra("cardpay_price", data.price);
        intent.putExtra("cardpay_tax", getVars().getPrinterTax());
        intent.putExtra("cardpay_description", job.street);
        intent.putExtra("cardpayment", !tapToPay);
        intent.putExtra("taptopay_payment", tapToPay);
        startActivity(intent);
    }

    /**
     * A job was ended with a payment tile pressed before: ask the driver (PaycardActivity) to start the payment.
     */
    private void offerPaymentForFinishedJob() {
        // Tap to Pay comes before card, and card before mobile, when more than one job is set.
        TaxiDriverResponse.Job job = JobForTapToPayPayment != null ? JobForTapToPayPayment
                : JobForMobileCardPayment != null ? JobForMobileCardPayment : JobForMobilePayment;
        if (job == null) return;
        Intent intent = new Intent(this, PaycardActivity.class).putExtra("token", job.token);
        // Mobile payment gets only the token. Card and Tap to Pay also get the flags, the price
        // when known, the tax and the street as title.
        if (job != JobForMobilePayment) {
            TaxiDriverResponse.JobData data = getJobs().findAdditionalDataForJob(job.token);
            intent.putExtra("cardpayment", job == JobForMobileCardPayment);
            intent.putExtra("taptopay_payment", job == JobForTapToPayPayment);
            if (data != null) intent.putExtra("com.elledor.mytaxidriver.job.price", data.price);
            intent.putExtra("tax", getVars().getPrinterTax());
            intent.putExtra("title", job.street);
        }
        // All three are cleared before the screen starts, so a second FINISHJOB finds nothing to
        // offer.
        JobForTapToPayPayment = null;
        JobForMobileCardPayment = null;
        JobForMobilePayment = null;
        startActivity(intent);
    }

    public void cardPaymentButtonPressed() {
        // Resets the deadman timer, then opens the job chooser with the card flag and reversed
        // sorting. The choice returns as REQUEST_CHOOSE_JOB.
        sendBroadcast(new Intent(Actions.DEADMAN_RESET));
        startActivityForResult(new Intent(this, ChooseJobActivity.class).putExtra("cardpayment", true).putExtra("SortReverseFlag", true), REQUEST_CHOOSE_JOB);
    }

    public void tapToPayPaymentButtonPressed() {
        // Same as the card button but with the Tap to Pay flag, which startCardPayment turns into
        // a Tap to Pay payment.
        sendBroadcast(new Intent(Actions.DEADMAN_RESET));
        startActivityForResult(new Intent(this, ChooseJobActivity.class).putExtra("taptopay_payment", true).putExtra("SortReverseFlag", true), REQUEST_CHOOSE_JOB);
    }

    public void mobilePaymentButtonPressed() {
        // No payment extra is set, so a chosen job without payment flags goes to mobile payment in
        // onActivityResult.
        sendBroadcast(new Intent(Actions.DEADMAN_RESET));
        startActivityForResult(new Intent(this, ChooseJobActivity.class).putExtra("SortReverseFlag", true), REQUEST_CHOOSE_JOB);
    }

    // ---------------------------------------------------------------- drivers, passengers, shift

    @Override
    public void handleChooseDriverReceived() {
        // ContentMode 0, 1 and 2 pair with the driver, car and passenger request codes, and
        // onActivityResult reads the position for each mode.
        startActivityForResult(new Intent(this, ChooseWindowActivity.class).putExtra("ContentMode", 0), REQUEST_CHOOSE_DRIVER);
    }

    @Override
    public void handleChooseCarReceived() {
        startActivityForResult(new Intent(this, ChooseWindowActivity.class).putExtra("ContentMode", 1), REQUEST_CHOOSE_CAR);
    }

    @Override
    public void handleChoosePassengerReceived() {
        startActivityForResult(new Intent(this, ChooseWindowActivity.class).putExtra("ContentMode", 2), REQUEST_CHOOSE_PASSENGER);
    }

    @Override
    public void handlePassengerSwitch() {
        // The static activePassenger decides the action: a set passenger is asked to log out,
        // otherwise the passenger chooser opens.
        if (DriverAdministrator.activePassenger != null) showPassengerLogout();
        else showPassengerLogin();
    }

    @Override
    public void showPassengerLogin() {
        handleChoosePassengerReceived();
    }

    @Override
    public void showPassengerLogout() {
        new AlertDialog.Builder(this).setMessage(R.string.passenger_logout_question)
                .setPositiveButton(R.string.Button_Yes, (d, w) -> DependencyRegistry.getInstance().rest()
                        .doIssuePassengerShiftEnd(DriverAdministrator.activePassenger, call -> {
                            // The XML reply is parsed before isSuccessful is checked. On success
                            // the static passenger is cleared and CHECK_PASSENGER_BUTTON lets its
                            // button update.
                            call.responseData.parseXML(call.resultstring);
                            if (DependencyRegistry.getInstance().rest().isSuccessful(call)) {
                                DriverAdministrator.activePassenger = null;
                                DependencyRegistry.getInstance().alerts().showPassengerLogoutSuccess();
                                sendBroadcast(new Intent(Actions.CHECK_PASSENGER_BUTTON));
                            } else {
                                DependencyRegistry.getInstance().alerts().showPassengerLogoutError();
                            }
                        }))
                .setNegativeButton(R.string.Button_No, null).show();
    }

    /**
     * Close from the taxi menu: fleet drivers end their shift (km dialog, then logout screen), others close the app.
     */
    @Override
    public void showDriverDialog() {
        // Without an active driver and car there is no shift to end, so only the close-app dialog
        // is shown.
        if (dep.driver().getActiveDriver() == null && dep.driver().getActiveCar() == null) {
            dep.alerts().showCloseAppDialog(this::completeCloseApp);
            return;
        }
        // Shift task type 1 marks ending the shift; shiftchange uses 2. The mileage dialogs later
        // lead to the logout screen for both.
        getVars().setShiftTaskType(1);
        showMileageOrLogout("end", "mileage_end", getVars().isFlagMileageEndDialog());
    }

    @Override
    public void shiftchange() {
        getVars().setShiftTaskType(2);
        showMileageOrLogout("shift", "mileage_shift", getVars().isFlagMileageShiftchangeDialog());
    }

    private void showMileageOrLogout(String visibilityKey, String action, boolean mileageDialog) {
        // The extended dialog wins when its flag is on and the driver has a visibility entry for
        // the key. Otherwise the plain mileage dialog shows if its flag is set, and else the
        // logout screen opens directly. For example, shiftchange with the extra field off and the
        // shift dialog flag on calls showMileageDialog(null, "mileage_shift").
        if (getVars().isFlagMileageExtraField() && dep.driver().mileagePlusDialogVisibilityExist(visibilityKey)) {
            dep.driver().showMileagePlusTaxDialog(null, action);
        } else if (mileageDialog) {
            dep.driver().showMileageDialog(null, action);
        } else {
            showLogoutActivity();
        }
    }

    @Override
    public void handleMileageEndSuccess() {
        showLogoutActivity();
    }

    @Override
    public void handleMileageShiftEndSuccess() {
        showLogoutActivity();
    }

    @Override
    public void showLogoutActivity() {
        // handleMileageEndSuccess and handleMileageShiftEndSuccess end here too, so both mileage
        // paths lead to the same screen.
        getRouter().switchTo(46);
    }

    @Override
    public void showTaxiMenu() {
        new Taximenu(this).showTaxiMenu();
    }

    // ---------------------------------------------------------------- jobs, hints, route

    @Override
    public void showHintMessage(String title, String message, String positivbutton, String negativebutton) {
        // The button parameters are reused: positivbutton carries the job token and negativebutton
        // the hint action. The only button is always labelled OK.
        final String token = positivbutton;
        final String hintAction = negativebutton;
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.Button_OK, (d, w) -> {
                    sendBroadcast(new Intent(Actions.DEADMAN_RESET));
                    // The deadman reset is sent even when the token or action is missing. An
                    // unknown action falls back to the job details.
                    if (token == null || hintAction == null) return;
                    switch (hintAction) {
                        case "approach": handleApproachHint(token); break;
                        case "iamthere": handleIAmThereHint(token); break;
                        case "begin": handleBeginHint(token); break;
                        case "end": handleEndHint(token); break;
                        case "chat": handleChatHint(token); break;
                        default: handleShowDetails(token); break;
                    }
                }).show();
    }

    private void showJobHint(String token, String hintAction) {
        // A token with no matching job does nothing. Otherwise the job becomes the displayed one,
        // tab 44 is selected and the hint broadcast with the token follows one second later on the
        // handler.
        if (getJobs().findJobWithToken(token) == null) return;
        getJobs().setDisplayedTokenForSmallDetail(token);
        getRouter().switchTo(44);
        handler.postDelayed(() -> sendBroadcast(new Intent(hintAction).putExtra("token", token)), 1000);
    }

    @Override
    public void handleBeginHint(String data) {
        showJobHint(data, Actions.HINT_BEGIN);
    }

    @Override
    public void handleEndHint(String data) {
        showJobHint(data, Actions.HINT_END);
    }

    @Override
    public void handleApproachHint(String data) {
        showJobHint(data, Actions.HINT_APPROACH);
    }

    @Override
    public void handleIAmThereHint(String data) {
        showJobHint(data, Actions.HINT_IAMTHERE);
    }

    @Override
    public void handleChatHint(String data) {
        showJobHint(data, Actions.HINT_CHAT);
    }

    @Override
    public void handleShowDetails(String data) {
        showJobMenu(data);
    }

    @Override
    public void showJobMenu(String data) {
        // A token with no matching job does nothing.
        TaxiDriverResponse.Job job = getJobs().findJobWithToken(data);
        if (job != null) getRouter().showDetailScreen(job);
    }

    @Override
    public void showYourCustomerDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.Alert_Title_Info).setMessage(R.string.userwaitinghere)
                .setPositiveButton(R.string.Button_OK, (d, w) -> {
                    sendBroadcast(new Intent(Actions.DEADMAN_RESET));
                    // Opens the details of whichever job is the displayed one when OK is pressed,
                    // not when the dialog was built.
                    showJobMenu(getJobs().getDisplayedTokenForSmallDetail());
                }).show();
    }

    @Override
    public void startBlockNewJobTimer() {
        // Blocks new jobs for 60 seconds from the last call. Calls at 0 s and 40 s unblock at 100
        // s, because the first pending unblock is removed.
        getVars().setBlockNewJobs(true);
        handler.removeCallbacks(unblockNewJobs);
        handler.postDelayed(unblockNewJobs, 60000);
    }

    @Override
    public void showPenaltyTime(String value) {
        TextView penalty = findViewById(R.id.txtPenaltyTime);
        // The penalty_time string is formatted with the value as its argument.
        penalty.setText(getString(R.string.penalty_time, value));
        penalty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePenaltyTime() {
        findViewById(R.id.txtPenaltyTime).setVisibility(View.GONE);
    }

    /**
     * Shows the route of the job on the map (driver/route.json, drawn by MapActivity on SHOWROUTE).
     */
    public void showRoute(TaxiDriverResponse.Job job, TaxiDriverResponse.StopData stop) {
        // A null job is ignored. The job is kept both here and in MapActivity.jobWithDrawnRoute,
        // and the map tab is selected before the route is requested. stop is only logged.
        if (job == null) return;
        routeJob = job;
        MapActivity.jobWithDrawnRoute = job;
        Timber.d("showRoute %s stop %s", job.token, stop != null ? stop.stoptoken : null);
        getRouter().switchTo(3);
        DependencyRegistry.getInstance().rest().doIssueRouteRequest(job);
    }

    /**
     * After a push dialog closed: back to the route on the map if one was open.
     */
    public void CheckIfRouteOpen() {
        // The route comes back only while its job still exists. Otherwise the remembered job is
        // dropped, so later calls do nothing.
        if (routeJob != null && getJobs().findJobWithToken(routeJob.token) != null) {
            showRoute(routeJob, null);
        } else {
            routeJob = null;
        }
    }

    @Override
    public void checkServerResponseStatus(ServerCall response) {
        // A toast appears only for status "error" with a message. Every link of the chain is
        // checked for null first.
        if (response != null && response.responseData != null && "error".equals(response.responseData.status)
                && response.responseData.message != null) {
            ToastHandler.getToastInstance(this, response.responseData.message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doHandleC2DMPushMessage(String data) {
        DependencyRegistry.getInstance().alerts().showC2DMPushMessage(data);
    }

    @Override
    public void doRunOnUIThread(Runnable r) {
        // runOnUiThread runs the Runnable at once when called on the UI thread, and otherwise
        // posts it.
        runOnUiThread(r);
    }

    @Override
    public void doStartActivityWithIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void unlockScreen() {
        DependencyRegistry.getInstance().system().unlockScreen(this);
    }

    @Override
    public void showSpinner() {
        findViewById(R.id.progressMain).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinner() {
        findViewById(R.id.progressMain).setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- radar, friends, audio

    public void checkFriends(PermissionsData permissions, JSONObject radarObjects) {
        presenter.checkFriends(permissions, radarObjects);
    }

    /**
     * Friends list from the server (same taxis[] JSON as the radar) into Maptalk.
     */
    public void parseFriendsJSON(String json) {
        // A null or unparsable string leaves allRadarObjects unchanged and returns without
        // checking friends.
        if (json == null) return;
        try {
            allRadarObjects = new JSONObject(json);
        } catch (JSONException e) {
            Timber.e("parseFriendsJSON: %s", e.getMessage());
            return;
        }
        // The UI-thread lambda reads the static allRadarObjects when it runs. A newer parse that
        // completes before the permissions arrive is therefore what checkFriends receives.
        permissionsRepository.getAsyncPermissions(data -> runOnUiThread(() -> checkFriends(data, allRadarObjects)));
    }

    @Override
    public void selectFriendWithId(String data) {
        DependencyRegistry.getInstance().maptalk().setFriendWithIdAsSelected(data);
    }

    @Override
    public void selectCandidate(String data) {
        // Stored for later use, and the map is asked to centre that driver through CENTERFRIEND.
        selectedCandidate = data;
        sendBroadcast(new Intent(Actions.CENTERFRIEND).putExtra("driverid", data));
    }

    @Override
    public void connectSelectedFriend() {
        // Selects the map tab first and sends SHOWFRIEND 500 ms later on the handler.
        getRouter().switchTo(3);
        handler.postDelayed(() -> sendBroadcast(new Intent(Actions.SHOWFRIEND)), 500);
    }

    @Override
    public boolean getHeadsetAvailable() {
        return bHFPAvailable;
    }

    @Override
    public void loadBluetoothInputSetting() {
        // Missing preference keys fall back to the device input and output constants.
        configAudioIn = DependencyRegistry.getInstance().prefs().getMainInteger("bluetoothinput", BluetoothAudio.configAudioIn_Device);
    }

    @Override
    public void loadBluetoothOutputSetting() {
        configAudioOut = DependencyRegistry.getInstance().prefs().getMainInteger("bluetoothoutput", BluetoothAudio.configAudioOut_Device);
    }

    // speech input into the static dialog
    @Override
    public void onReadyForSpeech() {
        Timber.d("onReadyForSpeech");
    }

    @Override
    public void onVoiceInputResult(String text) {
        // Speech is written only into a visible static dialog. Each partial result replaces the
        // whole field, so the final result overwrites the partials.
        if (findViewById(R.id.relStaticDialog).getVisibility() == View.VISIBLE) {
            ((TextView) findViewById(R.id.etStaticInput)).setText(text);
        }
    }

    @Override
    public void onRmsChanged(float val) {
    }

    @Override
    public void onEndOfSpeech() {
        Timber.d("onEndOfSpeech");
    }

    @Override
    public void onPartialResults(String text) {
        onVoiceInputResult(text);
    }

    @Override
    public void onNotStarted() {
        Timber.d("speech recognizer not started");
    }

    // ---------------------------------------------------------------- input: static dialog and custom keyboard

    private static final InputFilter PRICE_FILTER = (source, start, end, dest, dstart, dend) -> {
        // As an InputFilter, returning null keeps the inserted text and "" rejects all of it.
        // Pasting "12a" therefore inserts nothing. Only new input is checked, and repeated
        // separators such as "1.2,3" pass.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isDigit(c) && c != ',' && c != '.') return "";
        }
        return null;
    };

    /**
     * Connects a text field to the done action, the key and focus listeners and (if used) the custom keyboard.
     */
    public void registerEditText(final TextEditImpl edit, final int inputType, final IDoneButtonListener done, boolean requestFocus,
                                 final boolean useCustomKeyboard, final View.OnFocusChangeListener focusListener,
                                 final View.OnKeyListener keyListener) {
        // A null field is ignored. A custom keyboard turns off the system keyboard on focus.
        if (edit == null) return;
        edit.setInputType(inputType);
        edit.setShowSoftInputOnFocus(!useCustomKeyboard);
        edit.setOnKeyListener(keyListener);
        // Done, Send or an Enter key-down counts as done and is consumed even when done is null.
        // For example, an Enter key-up with an unspecified action returns false and lets the field
        // handle it.
        edit.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_SEND && !enter) return false;
            if (done != null) done.doneButtonPressed();
            return true;
        });
        // The caller's focus listener runs after the keyboard has been shown for the field.
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (useCustomKeyboard && hasFocus) showCustomKeyboard(edit, inputType, done, keyListener);
            if (focusListener != null) focusListener.onFocusChange(v, hasFocus);
        });
        // A tap on a field that already has focus brings no new focus change, so the click
        // listener opens the keyboard again.
        if (useCustomKeyboard) edit.setOnClickListener(v -> showCustomKeyboard(edit, inputType, done, keyListener));
        if (requestFocus) {
            // With the custom keyboard, focus and keyboard are set directly. Otherwise
            // focusAndShowKeyboard is used.
            if (useCustomKeyboard) {
                edit.requestFocus();
                showCustomKeyboard(edit, inputType, done, keyListener);
            } else {
                edit.focusAndShowKeyboard();
            }
        }
    }

    private void showCustomKeyboard(TextView edit, int inputType, IDoneButtonListener done, View.OnKeyListener keyListener) {
        // One keyboard serves all fields, and this retargets it. The field registered last in
        // showCustomKeyboard receives the keys.
        keyboardActionListener.setCurrentEditView(edit);
        keyboardActionListener.setDoneButtonListener(done);
        keyboardActionListener.setKeyListener(keyListener);
        // Only the class bits are compared. For example, TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_FLAG_DECIMAL masks to TYPE_CLASS_NUMBER and shows symbols, while plain text
        // does not.
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        keyboardView.setShowSymbols(inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE);
        keyboardView.setEnabled(true);
        findViewById(R.id.llKeyboard).setVisibility(View.VISIBLE);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public void hideCustomKeyboard() {
        keyboardActionListener.hideCustomKeyboard();
    }

    /**
     * The input dialog above all screens. closeOnClick: OK and done close it before their listener runs
     * (cancel always closes); cancelable: the back key closes it; priceFilter: digits and decimal separator only.
     */
    public void openStaticDialog(String title, String message, String cancelText, String okText,
                                 final View.OnClickListener cancelListener, final View.OnClickListener okListener,
                                 boolean showInput, final boolean closeOnClick, int inputType, View.OnKeyListener keyListener,
                                 final IDoneButtonListener doneListener, String defaultText, boolean priceFilter, boolean cancelable,
                                 View.OnFocusChangeListener focusListener, final boolean useCustomKeyboard) {
        ((TextView) findViewById(R.id.txtStaticTitle)).setText(title);
        // A null message hides the message line. The cancelable flag is stored for
        // dispatchKeyEvent.
        TextView txtMessage = findViewById(R.id.txtStaticMessage);
        txtMessage.setText(message);
        txtMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        staticDialogCancelable = cancelable;

        Button btnCancel = findViewById(R.id.btnStaticCancel);
        btnCancel.setText(cancelText);
        // A null cancel text hides the cancel button. Cancel always hides the dialog before its
        // listener runs.
        btnCancel.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(v -> {
            hideStaticDialogue(useCustomKeyboard);
            if (cancelListener != null) cancelListener.onClick(v);
        });
        Button btnOk = findViewById(R.id.btnStaticOk);
        btnOk.setText(okText);
        // The OK button is always visible. Without closeOnClick the dialog stays open, and its
        // listener must close it, for example after checking getDialogInputText.
        btnOk.setOnClickListener(v -> {
            if (closeOnClick) hideStaticDialogue(useCustomKeyboard);
            if (okListener != null) okListener.onClick(v);
        });

        TextEditImpl input = findViewById(R.id.etStaticInput);
        // The filters are replaced on every open, so a price filter from an earlier use does not
        // remain. setText passes through these filters: with priceFilter on, a default text
        // containing letters is inserted as empty.
        input.setFilters(priceFilter ? new InputFilter[]{PRICE_FILTER} : new InputFilter[0]);
        input.setText(defaultText != null ? defaultText : "");
        input.setVisibility(showInput ? View.VISIBLE : View.GONE);
        findViewById(R.id.relStaticDialog).setVisibility(View.VISIBLE);
        // The done action of the input follows the same close-then-listener order as the OK
        // button, and the field asks for focus at once.
        if (showInput) {
            registerEditText(input, inputType, () -> {
                if (closeOnClick) hideStaticDialogue(useCustomKeyboard);
                if (doneListener != null) doneListener.doneButtonPressed();
            }, true, useCustomKeyboard, focusListener, keyListener);
        }
    }

    public void hideStaticDialogue(boolean hideKeyboard) {
        // Keyboard hiding is optional here. The back key and cancel pass true and close it along
        // with the dialog.
        findViewById(R.id.relStaticDialog).setVisibility(View.GONE);
        if (hideKeyboard) hideCustomKeyboard();
        ((TextEditImpl) findViewById(R.id.etStaticInput)).unFocus();
    }

    public String getDialogInputText() {
        // Returns the field's current text even after the dialog has been hidden.
        return ((TextEditImpl) findViewById(R.id.etStaticInput)).getText().toString();
    }

    // ---------------------------------------------------------------- printer and gas station dialogs

    private static String textOf(MyVoiceInputEditText input) {
        // The returned text is trimmed, so inputs made only of spaces come back empty.
        return input.getEditText().getText().toString().trim();
    }

    private void addDialogView(View dialog) {
        // Each dialog is added centred, full width and as tall as its content. Opening another one
        // stacks it on top of the first.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relDialogs.addView(dialog, params);
    }

    /**
     * Receipt for the Bluetooth printer, filled with the server's print data; the driver can correct it.
     */
    public void showPrinterDialog(TaxiDriverResponse.Job job, boolean withTip, IPrinterDialogCallback callback,
                                  final Runnable onClose, PrintRequest.PrintDataResponse printData) {
        if (job == null) return;
        // A given callback wins and onClose is then never called. Without one, onClose (if any)
        // runs on close.
        final IPrinterDialogCallback closed = callback != null ? callback : () -> {
            if (onClose != null) onClose.run();
        };
        final View dialog = getLayoutInflater().inflate(R.layout.printerdialog, relDialogs, false);
        // The job is kept as the view tag, and handlePrinterDialogClick reads it back from there.
        dialog.setTag(job);
        MyVoiceInputEditText destination = dialog.findViewById(R.id.prDestination);
        MyVoiceInputEditText trip = dialog.findViewById(R.id.prTrip);
        MyVoiceInputEditText price = dialog.findViewById(R.id.prPrice);
        MyVoiceInputEditText tip = dialog.findViewById(R.id.prTip);
        MyVoiceInputEditText message = dialog.findViewById(R.id.prMessage);
        // The printer tax from the settings is used unless the print data carries its own tax.
        String tax = getVars().getPrinterTax();
        if (printData != null) {
            destination.getEditText().setText(printData.getDestinationAdress());
            trip.getEditText().setText(printData.getTrip());
            price.getEditText().setText(printData.getPrice());
            message.getEditText().setText(printData.getInfo());
            if (printData.getTax() != null) tax = printData.getTax();
        }
        // The tip field is hidden without a tip, and handlePrinterDialogClick then sends null for
        // it.
        tip.setVisibility(withTip ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.btnPrint).setOnClickListener(new PrinterDialogClickListener(this, relDialogs, dialog,
                destination, trip, price, tip, message, withTip, tax, closed));
        // Cancel removes the dialog and reports closing without printing.
        dialog.findViewById(R.id.btnPrintCancel).setOnClickListener(v -> {
            relDialogs.removeView(dialog);
            closed.printDialogClosed();
        });
        addDialogView(dialog);
    }

    public static void handlePrinterDialogClick(MainActivity activity, RelativeLayout layout, View dialog,
                                                MyVoiceInputEditText destination, MyVoiceInputEditText trip,
                                                MyVoiceInputEditText price, MyVoiceInputEditText tip,
                                                MyVoiceInputEditText message, boolean withTip, String tax,
                                                IPrinterDialogCallback callback, View clicked) {
        activity.sendBroadcast(new Intent(Actions.DEADMAN_RESET));
        TaxiDriverResponse.Job job = (TaxiDriverResponse.Job) dialog.getTag();
        // The timestamp uses day.month.year hour:minute with the German locale, taken when the
        // print button is pressed.
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date());
        // A decimal comma becomes a dot, so "12,50" is passed as "12.50". calculatePrice gets "0"
        // as the tax when none is set. The fifth printer argument is always null here.
        String brutto = textOf(price).replace(',', '.');
        DependencyRegistry.getInstance().network().sendDataToPrinter(date, job.street, job.city, textOf(destination), null,
                withTip ? textOf(tip) : null, job.token, textOf(message), textOf(trip),
                PrintRequest.calculatePrice(brutto, tax != null ? tax : "0"));
        // The dialog is removed before the callback, so a callback that opens a new dialog adds it
        // after this one is gone.
        layout.removeView(dialog);
        if (callback != null) callback.printDialogClosed();
    }

    /**
     * Fuel log entry: price per litre, amount and mileage go to the server (gasstation).
     */
    public void showGasStationDialog() {
        final View dialog = getLayoutInflater().inflate(R.layout.gasstationdialog, relDialogs, false);
        TextEditImpl perLiter = dialog.findViewById(R.id.etGasPricePerLiter);
        TextEditImpl price = dialog.findViewById(R.id.etGasPrice);
        TextEditImpl mileage = dialog.findViewById(R.id.etGasMileage);
        // The custom keyboard setting applies to all three fields. None of them takes focus or has
        // a done action, so only the buttons finish.
        boolean keyboard = getVars().isUseCustomKeyboard();
        // Both price fields accept decimals, while mileage accepts whole numbers only.
        registerEditText(perLiter, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null, false, keyboard, null, null);
        registerEditText(price, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null, false, keyboard, null, null);
        registerEditText(mileage, InputType.TYPE_CLASS_NUMBER, null, false, keyboard, null, null);
        // The price input filter setting becomes numbersOnly, which turns on the number check in
        // handleGasStationDoneClick.
        dialog.findViewById(R.id.btnGasStationOk).setOnClickListener(new GasStationDoneClickListener(this, relDialogs, dialog,
                getVars().isPriceInputFilter(), perLiter, price, mileage,
                (a, b, c) -> DependencyRegistry.getInstance().rest().requestGasStation(a, b, c)));
        // Cancel hides the shared keyboard too, since one of the fields may be holding it.
        dialog.findViewById(R.id.btnGasStationCancel).setOnClickListener(v -> {
            hideCustomKeyboard();
            relDialogs.removeView(dialog);
        });
        addDialogView(dialog);
    }

    public static void handleGasStationDoneClick(MainActivity activity, RelativeLayout layout, View dialog, boolean numbersOnly,
                                                 TextEditImpl perLiter, TextEditImpl price, TextEditImpl mileage,
                                                 IGasStationCallback callback, View clicked) {
        activity.sendBroadcast(new Intent(Actions.DEADMAN_RESET));
        // Values are trimmed and commas become dots, so "1,599" is checked and sent as "1.599".
        String a = perLiter.getText().toString().trim().replace(',', '.');
        String b = price.getText().toString().trim().replace(',', '.');
        String c = mileage.getText().toString().trim().replace(',', '.');
        // Digits with an optional dot and more digits. "1.599" and "45" match, while "1." and ".5"
        // do not.
        String number = "\\d+(\\.\\d+)?";
        // Price and mileage are always required, and the per-litre value may be empty. Their
        // format is checked only when numbersOnly is true. For example, b="abc" with c="12" passes
        // when numbersOnly is false. Failing input shows a toast and leaves the dialog open.
        if (b.isEmpty() || c.isEmpty() || (numbersOnly && !(b.matches(number) && c.matches(number) && (a.isEmpty() || a.matches(number))))) {
            ToastHandler.getToastInstance(activity, activity.getString(R.string.Message_WrongPrice), Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden and the dialog removed before the values go to the callback.
        activity.hideCustomKeyboard();
        layout.removeView(dialog);
        callback.doneButtonPressed(a, b, c);
    }
}
