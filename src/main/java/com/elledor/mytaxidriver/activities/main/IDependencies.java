/*
 * Registry contract in which every shared object, interactor, presenter and UI config is exposed
 * as a getter paired with a setter. Code reads a dependency through its getter, and any piece can
 * be replaced through its setter, for example with a test double such as MockSignaturePresenter.
 * The members fall into core services, interactors, presenters and tab or tile configuration. The
 * interface defines no order in which setters must be called and no default values.
 */
package com.elledor.mytaxidriver.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.elledor.mytaxidriver.TaxiApplication;
import com.elledor.mytaxidriver.activities.chatting.chatroom.ChatroomPresenter;
import com.elledor.mytaxidriver.activities.chatting.messenger.MessengerPresenter;
import com.elledor.mytaxidriver.activities.dialogs.ChooseJob.IChooseJobPresenter;
import com.elledor.mytaxidriver.activities.dialogs.ChooseWindow.IChooseWindowPresenter;
import com.elledor.mytaxidriver.activities.dialogs.GotoBreak.IGotoBreakPresenter;
import com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan.IHealthDeviceScanPresenter;
import com.elledor.mytaxidriver.activities.dialogs.IAlerts;
import com.elledor.mytaxidriver.activities.dialogs.Signature.ISignaturePresenter;
import com.elledor.mytaxidriver.activities.maptalk.showfriends.IShowFriendsPresenter;
import com.elledor.mytaxidriver.activities.maptalk.voicehistory.IHistoryPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoAST.IAutoASTPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoAST.aststop.IAutoASTStopPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoAST.busstop.IAutoBUSStopPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoCall.IAutoCallPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoChat.IAutoChatPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoFreeJobs.IAutoFreeJobsPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoJobs.IAutoJobsPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoLogout.IAutoLogoutPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.IAutoMultistopPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.IProceedJobPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ProceedJobPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops.IShowStopsPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoPreorder.IAutoPreorderPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoSector.IAutoSectorPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoVoice.IAutoVoicePresenter;
import com.elledor.mytaxidriver.activities.metro.AutoVoiceHistory.IAutoVoiceHistoryPresenter;
import com.elledor.mytaxidriver.activities.metro.Automodus.IAutomodusPresenter;
import com.elledor.mytaxidriver.activities.metro.IAutoBaseDetailPresenter;
import com.elledor.mytaxidriver.activities.metro.IAutoBasePresenter;
import com.elledor.mytaxidriver.activities.start.login.ILoginPresenter;
import com.elledor.mytaxidriver.activities.start.registration.IRegistrationPresenter;
import com.elledor.mytaxidriver.camera.BitmapBuffer;
import com.elledor.mytaxidriver.coordinators.Router;
import com.elledor.mytaxidriver.helper.BluetoothAudio;
import com.elledor.mytaxidriver.helper.Files;
import com.elledor.mytaxidriver.helper.IMySharedPreferences;
import com.elledor.mytaxidriver.helper.ISounds;
import com.elledor.mytaxidriver.helper.MobilePaymentChecker;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.myhale.IHaleHeartbeat;
import com.elledor.mytaxidriver.helper.speech.SpeechToTextHelper;
import com.elledor.mytaxidriver.modelLayer.dataLayer.User;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.BottomTabConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.JobTilesConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.MetroTilesConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.StatusConfig;
import com.elledor.mytaxidriver.modelLayer.dataLayer.config.TopTabConfig;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IChatroom;
import com.elledor.mytaxidriver.modelLayer.interactors.IColorStoreManager;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.interactors.IMaptalk;
import com.elledor.mytaxidriver.modelLayer.interactors.IStoreAdministrator;
import com.elledor.mytaxidriver.modelLayer.interactors.IVoiceDataHistoryManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.RequestManager;
import com.elledor.mytaxidriver.tests.mocks.IModelLayer;
import com.elledor.mytaxidriver.tests.mocks.ITaxideHandler;

public interface IDependencies {

    /**
     * Platform-level handles: the application, its resources and a context.
     */
    TaxiApplication application();
    void setApplication(TaxiApplication application);

    Resources resources();
    void setResources(Resources resources);

    /**
     * Pairs with setContext; the getter and setter names differ.
     */
    Context applicationContext();
    void setContext(Context context);

    /**
     * File helper shared through the registry.
     */
    Files files();
    void setFiles(Files files);


    /**
     * Store and driver administrators, the network layer, the request manager and the model layer
     * form the data side of the app.
     */
    IStoreAdministrator stores();
    void setStores(IStoreAdministrator stores);

    IDriverAdministrator driver();
    void setDriver(IDriverAdministrator driver);

    NetworkLayer network();
    void setNetworkLayer(NetworkLayer network);

    RequestManager requestManager();
    void setRequestManager(RequestManager requestmanager);

    /**
     * Pairs with setModelLayer; note the lowercase "modellayer" getter name when searching for
     * callers.
     */
    IModelLayer modellayer();
    void setModelLayer(IModelLayer model);

    /**
     * SystemTools is held here as an instance, even though NewsActivity also calls it statically.
     */
    SystemTools systemTools();
    void setSystemTools(SystemTools systemTools);

    /**
     * Alerts and chatroom interactors.
     */
    IAlerts alerts();
    void setAlerts(IAlerts alerts);

    /**
     * Pairs with setChatRoom, whose name is capitalised differently.
     */
    IChatroom chatroom();
    void setChatRoom(IChatroom chatroom);

    /**
     * Pairs with setTaxiHandler; the getter is spelled taxihandler.
     */
    ITaxideHandler taxihandler();

    void setTaxiHandler(ITaxideHandler tax);

    /**
     * History manager for voice data.
     */
    IVoiceDataHistoryManager voiceDataHistoryManager();

    void setVoiceDataHistoryManager(IVoiceDataHistoryManager val);

    // Dependencies - begin
    SpeechToTextHelper speechHelper();
    /**
     * The speech helper, sounds and colour store are bracketed by the begin and end markers around
     * these lines.
     */
    void setSpeechHelper(SpeechToTextHelper val);

    ISounds sounds();
    void setSounds(ISounds sounds);

    IColorStoreManager colorStoreManager();
    void setColorStoreManager(IColorStoreManager val);
    // Dependencies - end

    Activity mainActivity();
    /**
     * Pairs with mainActivity; holding an Activity keeps it alive until it is replaced through
     * this setter.
     */
    void setActivity(Activity activity);

    /**
     * A single MediaPlayer is shared through the registry.
     */
    MediaPlayer mediaPlayer();
    void setMediaPlayer(MediaPlayer mediaPlayer);

    /**
     * Current user and the router used for navigation.
     */
    User user();
    void setUser(User user);

    Router router();
    void setRouter(Router router);

    /**
     * The configurator interface; NewsActivity reads the driver id from an IConfigurator to build
     * its URL.
     */
    IConfigurator configurator();
    void setConfigurator(IConfigurator configurator);

    /**
     * Jobs, heartbeat and map-talk interactors.
     */
    IJobs jobs();
    void setJobs(IJobs jobs);

    IHaleHeartbeat haleHeartbeat();
    void setHaleHeartbeat(IHaleHeartbeat val);

    IMaptalk mapTalk();
    void setMapTalk(IMaptalk maptalk);

    /**
     * Pairs with setMySharedPreferences; the getter is named myprefs.
     */
    IMySharedPreferences myprefs();
    void setMySharedPreferences(IMySharedPreferences myprefs);

    /**
     * Vars is a model-layer enum type held as a single value here.
     */
    Vars vars();
    void setVars(Vars vars);

    /**
     * Bluetooth audio, mobile payment checker and bitmap buffer helpers.
     */
    BluetoothAudio bluetoothAudio();
    void setBluetoothAudio(BluetoothAudio audio);

    MobilePaymentChecker mobilePaymentChecker();
    void setMobilePaymentChecker(MobilePaymentChecker paymentChecker);

    BitmapBuffer bitmapBuffer();
    void setBitmapBuffer(BitmapBuffer buffer);



    // Presenters - Begin
    MainPresenter mainPresenter();
    /**
     * Each screen's presenter is exposed through an interface type, apart from MainPresenter,
     * ChatroomPresenter and MessengerPresenter, which use concrete classes.
     */
    void setMainPresenter(MainPresenter presenter);

    /**
     * Base and detail presenters sit alongside the screen-specific presenters below them.
     */
    IAutoBasePresenter autoBasePresenter();
    void setAutoBasePresenter(IAutoBasePresenter presenter);


    IAutoBaseDetailPresenter autoBaseDetailPresenter();
    void setAutoBaseDetailPresenter(IAutoBaseDetailPresenter presenter);

    IAutoChatPresenter autoChatPresenter();
    void setAutoChatPresenter(IAutoChatPresenter presenter);

    IAutoVoicePresenter autoVoicePresenter();
    void setAutoVoicePresenter(IAutoVoicePresenter presenter);

    IAutoASTPresenter autoASTPresenter();
    void setAutoASTPresenter(IAutoASTPresenter presenter);

    IAutoASTStopPresenter autoASTStopPresenter();
    void setAutoASTStopPresenter(IAutoASTStopPresenter presenter);

    IAutoBUSStopPresenter autoBUSStopPresenter();
    void setAutoBUSStopPresenter(IAutoBUSStopPresenter presenter);

    IAutoPreorderPresenter autoPreorderPresenter();
    void setAutoPreorderPresenter(IAutoPreorderPresenter presenter);

    IAutoJobsPresenter autoJobsPresenter();
    void setAutoJobsPresenter(IAutoJobsPresenter presenter);

    IAutoMultistopPresenter autoMultistopPresenter();
    void setAutoMultistopPresenter(IAutoMultistopPresenter presenter);

    /**
     * The getter is freeJobsPresenter while its setter is setAutoFreeJobsPresenter.
     */
    IAutoFreeJobsPresenter freeJobsPresenter();
    void setAutoFreeJobsPresenter(IAutoFreeJobsPresenter presenter);

    IAutoLogoutPresenter autoLogoutPresenter();
    void setAutoLogoutPresenter(IAutoLogoutPresenter presenter);

    IAutomodusPresenter autoModusPresenter();
    /**
     * Pairs with autoModusPresenter; the setter is spelled setAutomoudsPresenter.
     */
    void setAutomoudsPresenter(IAutomodusPresenter presenter);

    /**
     * The getter has the same name as its return type, so callers write IAutoCallPresenter() on
     * the registry.
     */
    IAutoCallPresenter IAutoCallPresenter();
    void setAutoCallPresenter(IAutoCallPresenter presenter);

    IAutoVoiceHistoryPresenter autoVoiceHistoryPresenter();
    void setAutoVoiceHistoryPresenter(IAutoVoiceHistoryPresenter presenter);

    IAutoSectorPresenter autoSectorPresenter();
    void setAutoSectorPresenter(IAutoSectorPresenter presenter);


    /**
     * Login and registration presenters for the start screens.
     */
    ILoginPresenter loginPresenter();
    void setLoginPresenter(ILoginPresenter loginPresenter);

    IRegistrationPresenter registrationPresenter();
    void setRegistrationPresenter(IRegistrationPresenter presenter);

    /**
     * Because MockSignaturePresenter implements this interface, it can be installed here to make
     * saveImage do nothing.
     */
    ISignaturePresenter signaturePresenter();
    void setSignaturePresenter(ISignaturePresenter presenter);

    IHistoryPresenter historyPresenter();
    void setHistoryPresenter(IHistoryPresenter presenter);

    /**
     * Chatroom and messenger presenters are held as concrete classes.
     */
    ChatroomPresenter chatroomPresenter();
    void setChatroomPresenter(ChatroomPresenter presenter);

    MessengerPresenter messengerPresenter();
    void setMessengerPresenter(MessengerPresenter presenter);

    /**
     * Choose-job, go-to-break and choose-window dialog presenters.
     */
    IChooseJobPresenter chooseJobPresenter();
    void setChooseJobPresenter(IChooseJobPresenter presenter);

    IGotoBreakPresenter gotoBreakPresenter();
    void setGotoBreakPresenter(IGotoBreakPresenter breakPresenter);

    IChooseWindowPresenter chooseWindowPresenter();

    void setChooseWindowPresenter(IChooseWindowPresenter presenter);

    IProceedJobPresenter proceedJobPresenter();
    /**
     * The setter accepts only the concrete ProceedJobPresenter, although the getter returns
     * IProceedJobPresenter, so other implementations of the interface cannot be set through it.
     */
    void setProceedJobPresenter(ProceedJobPresenter presenter);

    IShowStopsPresenter showStopsPresenter();
    /**
     * Pairs with showStopsPresenter; the setter is spelled setShowSTopsPresenter.
     */
    void setShowSTopsPresenter(IShowStopsPresenter presenter);

    IShowFriendsPresenter showFriendsPresenter();
    /**
     * Friends and health-device-scan presenters.
     */
    void setShowFriendsPresenter(IShowFriendsPresenter presenter);

    IHealthDeviceScanPresenter healthDeviceScanPresenter();
    void setHealthDeviceScanPresenter(IHealthDeviceScanPresenter presenter);

    // Presenters - End


    // Config - Begin
    BottomTabConfig bottomTabConfig();
    /**
     * The bottom and top tab layouts are configured separately.
     */
    void setBottomTabConfig(BottomTabConfig bottomTabConfig);

    TopTabConfig topTabConfig();
    void setTopTabConfig(TopTabConfig topTabConfig);


    /**
     * Pairs with setJobTiles; the getter is named jobTiles without a Config suffix.
     */
    JobTilesConfig jobTiles();
    void setJobTiles(JobTilesConfig jobTiles);

    /**
     * Tile layout for the metro screens.
     */
    MetroTilesConfig metroTiles();
    void setMetroTiles(MetroTilesConfig metroTiles);

    /**
     * Status display configuration closes the config group.
     */
    StatusConfig statusConfig();
    void setStatusConfig(StatusConfig statusConfig);
    // Config - End
}
