/*
 * A plain holder for the app-wide objects: one private field per service, presenter and
 * configuration, each with a getter that returns it and a setter that overwrites it. Nothing here
 * creates, checks or caches an object. A getter therefore yields null until its setter has run,
 * and the order of setter calls is left entirely to whoever fills the holder. No field is volatile
 * and no method is synchronized, so a value set on one thread has no guaranteed visibility on
 * another.
 */
package com.elledor.mytaxidriver.dependencies;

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
import com.elledor.mytaxidriver.activities.main.IDependencies;
import com.elledor.mytaxidriver.activities.main.MainPresenter;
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

/**
 * Hält die Objekte der App, die MainActivity beim Start anlegt (DependencyRegistry reicht sie weiter).
 */
public class Dependencies implements IDependencies {

    /**
     * The service fields run from here to bitmapBuffer. Each is written only by its setter below
     * and read only by its getter, and none has an initial value, so each starts as null.
     */
    private TaxiApplication application;
    private Resources resources;
    private Context applicationContext;
    private Files files;
    /**
     * Typed by interface, so the setter accepts any implementation and the getter hands back
     * exactly that object; the same holds for every field whose type begins with I.
     */
    private IStoreAdministrator stores;
    private IDriverAdministrator driver;
    private NetworkLayer network;
    private RequestManager requestManager;
    /**
     * modellayer and taxihandler are typed by interfaces from the tests.mocks package; whatever
     * implementation the setter receives is what modellayer() and taxihandler() return.
     */
    private IModelLayer modellayer;
    private SystemTools systemTools;
    private IAlerts alerts;
    private IChatroom chatroom;
    private ITaxideHandler taxihandler;
    private IVoiceDataHistoryManager voiceDataHistoryManager;
    private SpeechToTextHelper speechHelper;
    private ISounds sounds;
    private IColorStoreManager colorStoreManager;
    /**
     * Holds the Activity passed to setActivity until another call replaces it; this class clears
     * it only if setActivity is given null.
     */
    private Activity mainActivity;
    /**
     * A single shared MediaPlayer reference. This class neither creates nor releases it, so its
     * lifecycle belongs to the code that sets and uses it.
     */
    private MediaPlayer mediaPlayer;
    private User user;
    private Router router;
    private IConfigurator configurator;
    private IJobs jobs;
    /**
     * Like the other helper fields, it is stored as given; nothing here starts or stops it.
     */
    private IHaleHeartbeat haleHeartbeat;
    private IMaptalk mapTalk;
    private IMySharedPreferences myprefs;
    private Vars vars;
    private BluetoothAudio bluetoothAudio;
    private MobilePaymentChecker mobilePaymentChecker;
    private BitmapBuffer bitmapBuffer;
    /**
     * The presenter fields start here. mainPresenter, chatroomPresenter and messengerPresenter are
     * concrete classes and the rest are interfaces, so these three getters expose the full class
     * API.
     */
    private MainPresenter mainPresenter;
    private IAutoBasePresenter autoBasePresenter;
    private IAutoBaseDetailPresenter autoBaseDetailPresenter;
    private IAutoChatPresenter autoChatPresenter;
    private IAutoVoicePresenter autoVoicePresenter;
    private IAutoASTPresenter autoASTPresenter;
    private IAutoASTStopPresenter autoASTStopPresenter;
    private IAutoBUSStopPresenter autoBUSStopPresenter;
    private IAutoPreorderPresenter autoPreorderPresenter;
    private IAutoJobsPresenter autoJobsPresenter;
    private IAutoMultistopPresenter autoMultistopPresenter;
    private IAutoFreeJobsPresenter freeJobsPresenter;
    private IAutoLogoutPresenter autoLogoutPresenter;
    private IAutomodusPresenter autoModusPresenter;
    private IAutoCallPresenter autoCallPresenter;
    /**
     * One field per screen presenter; nothing links two presenter fields, so setting one never
     * changes another.
     */
    private IAutoVoiceHistoryPresenter autoVoiceHistoryPresenter;
    private IAutoSectorPresenter autoSectorPresenter;
    private ILoginPresenter loginPresenter;
    private IRegistrationPresenter registrationPresenter;
    private ISignaturePresenter signaturePresenter;
    private IHistoryPresenter historyPresenter;
    private ChatroomPresenter chatroomPresenter;
    private MessengerPresenter messengerPresenter;
    private IChooseJobPresenter chooseJobPresenter;
    private IGotoBreakPresenter gotoBreakPresenter;
    private IChooseWindowPresenter chooseWindowPresenter;
    private IProceedJobPresenter proceedJobPresenter;
    private IShowStopsPresenter showStopsPresenter;
    private IShowFriendsPresenter showFriendsPresenter;
    private IHealthDeviceScanPresenter healthDeviceScanPresenter;
    /**
     * The configuration objects are stored by reference, so a change made to one of them is seen
     * by every reader that holds the same object.
     */
    private BottomTabConfig bottomTabConfig;
    private TopTabConfig topTabConfig;
    private JobTilesConfig jobTiles;
    private MetroTilesConfig metroTiles;
    private StatusConfig statusConfig;

    @Override public TaxiApplication application() { return application; }
    /**
     * Each setter overwrites its field with no check. Passing null clears it. Calling a setter
     * again replaces the object for later getter calls, while callers that already read the old
     * one keep it.
     */
    @Override public void setApplication(TaxiApplication v) { application = v; }
    @Override public Resources resources() { return resources; }
    @Override public void setResources(Resources v) { resources = v; }
    @Override public Context applicationContext() { return applicationContext; }
    /**
     * setContext writes applicationContext. Other setter names differ from their fields too:
     * setNetworkLayer (network), setModelLayer (modellayer), setChatRoom (chatroom) and
     * setTaxiHandler (taxihandler).
     */
    @Override public void setContext(Context v) { applicationContext = v; }
    @Override public Files files() { return files; }
    @Override public void setFiles(Files v) { files = v; }
    @Override public IStoreAdministrator stores() { return stores; }
    @Override public void setStores(IStoreAdministrator v) { stores = v; }
    @Override public IDriverAdministrator driver() { return driver; }
    @Override public void setDriver(IDriverAdministrator v) { driver = v; }
    @Override public NetworkLayer network() { return network; }
    /**
     * Nothing here enforces an order between setters: code that calls network() before
     * setNetworkLayer gets null.
     */
    @Override public void setNetworkLayer(NetworkLayer v) { network = v; }
    @Override public RequestManager requestManager() { return requestManager; }
    @Override public void setRequestManager(RequestManager v) { requestManager = v; }
    @Override public IModelLayer modellayer() { return modellayer; }
    @Override public void setModelLayer(IModelLayer v) { modellayer = v; }
    @Override public SystemTools systemTools() { return systemTools; }
    @Override public void setSystemTools(SystemTools v) { systemTools = v; }
    @Override public IAlerts alerts() { return alerts; }
    /**
     * Getters do no work and may be called any number of times; each call returns the same
     * reference until the setter runs again.
     */
    @Override public void setAlerts(IAlerts v) { alerts = v; }
    @Override public IChatroom chatroom() { return chatroom; }
    @Override public void setChatRoom(IChatroom v) { chatroom = v; }
    @Override public ITaxideHandler taxihandler() { return taxihandler; }
    @Override public void setTaxiHandler(ITaxideHandler v) { taxihandler = v; }
    @Override public IVoiceDataHistoryManager voiceDataHistoryManager() { return voiceDataHistoryManager; }
    @Override public void setVoiceDataHistoryManager(IVoiceDataHistoryManager v) { voiceDataHistoryManager = v; }
    @Override public SpeechToTextHelper speechHelper() { return speechHelper; }
    /**
     * speechHelper and sounds pass through like the rest; this class never calls a method on them.
     */
    @Override public void setSpeechHelper(SpeechToTextHelper v) { speechHelper = v; }
    @Override public ISounds sounds() { return sounds; }
    @Override public void setSounds(ISounds v) { sounds = v; }
    @Override public IColorStoreManager colorStoreManager() { return colorStoreManager; }
    @Override public void setColorStoreManager(IColorStoreManager v) { colorStoreManager = v; }
    @Override public Activity mainActivity() { return mainActivity; }
    /**
     * setActivity writes mainActivity, which is read back through mainActivity().
     */
    @Override public void setActivity(Activity v) { mainActivity = v; }
    @Override public MediaPlayer mediaPlayer() { return mediaPlayer; }
    /**
     * Only assigns: a player set earlier is not released here, so if it should be released, the
     * caller must do that before replacing it.
     */
    @Override public void setMediaPlayer(MediaPlayer v) { mediaPlayer = v; }
    @Override public User user() { return user; }
    /**
     * Replacing the User is not signalled to anyone; readers that kept the earlier User go on
     * using it.
     */
    @Override public void setUser(User v) { user = v; }
    @Override public Router router() { return router; }
    @Override public void setRouter(Router v) { router = v; }
    @Override public IConfigurator configurator() { return configurator; }
    @Override public void setConfigurator(IConfigurator v) { configurator = v; }
    @Override public IJobs jobs() { return jobs; }
    @Override public void setJobs(IJobs v) { jobs = v; }
    @Override public IHaleHeartbeat haleHeartbeat() { return haleHeartbeat; }
    @Override public void setHaleHeartbeat(IHaleHeartbeat v) { haleHeartbeat = v; }
    @Override public IMaptalk mapTalk() { return mapTalk; }
    @Override public void setMapTalk(IMaptalk v) { mapTalk = v; }
    @Override public IMySharedPreferences myprefs() { return myprefs; }
    /**
     * setMySharedPreferences writes myprefs, which is read back through myprefs().
     */
    @Override public void setMySharedPreferences(IMySharedPreferences v) { myprefs = v; }
    @Override public Vars vars() { return vars; }
    /**
     * Vars is stored as given, like every other field; the getter returns the same object.
     */
    @Override public void setVars(Vars v) { vars = v; }
    @Override public BluetoothAudio bluetoothAudio() { return bluetoothAudio; }
    @Override public void setBluetoothAudio(BluetoothAudio v) { bluetoothAudio = v; }
    @Override public MobilePaymentChecker mobilePaymentChecker() { return mobilePaymentChecker; }
    @Override public void setMobilePaymentChecker(MobilePaymentChecker v) { mobilePaymentChecker = v; }
    @Override public BitmapBuffer bitmapBuffer() { return bitmapBuffer; }
    @Override public void setBitmapBuffer(BitmapBuffer v) { bitmapBuffer = v; }
    @Override public MainPresenter mainPresenter() { return mainPresenter; }
    /**
     * From here on, the presenter accessors follow one pattern: a setter writes and a getter
     * reads, with no tie to any activity or view lifecycle inside this class.
     */
    @Override public void setMainPresenter(MainPresenter v) { mainPresenter = v; }
    @Override public IAutoBasePresenter autoBasePresenter() { return autoBasePresenter; }
    @Override public void setAutoBasePresenter(IAutoBasePresenter v) { autoBasePresenter = v; }
    @Override public IAutoBaseDetailPresenter autoBaseDetailPresenter() { return autoBaseDetailPresenter; }
    @Override public void setAutoBaseDetailPresenter(IAutoBaseDetailPresenter v) { autoBaseDetailPresenter = v; }
    @Override public IAutoChatPresenter autoChatPresenter() { return autoChatPresenter; }
    @Override public void setAutoChatPresenter(IAutoChatPresenter v) { autoChatPresenter = v; }
    @Override public IAutoVoicePresenter autoVoicePresenter() { return autoVoicePresenter; }
    @Override public void setAutoVoicePresenter(IAutoVoicePresenter v) { autoVoicePresenter = v; }
    @Override public IAutoASTPresenter autoASTPresenter() { return autoASTPresenter; }
    @Override public void setAutoASTPresenter(IAutoASTPresenter v) { autoASTPresenter = v; }
    @Override public IAutoASTStopPresenter autoASTStopPresenter() { return autoASTStopPresenter; }
    /**
     * Each getter returns only what its own setter stored; autoASTStopPresenter() and
     * autoBUSStopPresenter() are separate fields.
     */
    @Override public void setAutoASTStopPresenter(IAutoASTStopPresenter v) { autoASTStopPresenter = v; }
    @Override public IAutoBUSStopPresenter autoBUSStopPresenter() { return autoBUSStopPresenter; }
    @Override public void setAutoBUSStopPresenter(IAutoBUSStopPresenter v) { autoBUSStopPresenter = v; }
    @Override public IAutoPreorderPresenter autoPreorderPresenter() { return autoPreorderPresenter; }
    @Override public void setAutoPreorderPresenter(IAutoPreorderPresenter v) { autoPreorderPresenter = v; }
    @Override public IAutoJobsPresenter autoJobsPresenter() { return autoJobsPresenter; }
    @Override public void setAutoJobsPresenter(IAutoJobsPresenter v) { autoJobsPresenter = v; }
    @Override public IAutoMultistopPresenter autoMultistopPresenter() { return autoMultistopPresenter; }
    @Override public void setAutoMultistopPresenter(IAutoMultistopPresenter v) { autoMultistopPresenter = v; }
    @Override public IAutoFreeJobsPresenter freeJobsPresenter() { return freeJobsPresenter; }
    /**
     * setAutoFreeJobsPresenter fills freeJobsPresenter, which is read through freeJobsPresenter();
     * the getter name lacks the auto prefix of the setter.
     */
    @Override public void setAutoFreeJobsPresenter(IAutoFreeJobsPresenter v) { freeJobsPresenter = v; }
    @Override public IAutoLogoutPresenter autoLogoutPresenter() { return autoLogoutPresenter; }
    @Override public void setAutoLogoutPresenter(IAutoLogoutPresenter v) { autoLogoutPresenter = v; }
    @Override public IAutomodusPresenter autoModusPresenter() { return autoModusPresenter; }
    /**
     * setAutomoudsPresenter is the only writer of autoModusPresenter, which is read back through
     * autoModusPresenter().
     */
    @Override public void setAutomoudsPresenter(IAutomodusPresenter v) { autoModusPresenter = v; }
    /**
     * The getter for autoCallPresenter is named IAutoCallPresenter(), the same as its return type,
     * so callers must use that name; the setter is setAutoCallPresenter.
     */
    @Override public IAutoCallPresenter IAutoCallPresenter() { return autoCallPresenter; }
    @Override public void setAutoCallPresenter(IAutoCallPresenter v) { autoCallPresenter = v; }
    @Override public IAutoVoiceHistoryPresenter autoVoiceHistoryPresenter() { return autoVoiceHistoryPresenter; }
    @Override public void setAutoVoiceHistoryPresenter(IAutoVoiceHistoryPresenter v) { autoVoiceHistoryPresenter = v; }
    @Override public IAutoSectorPresenter autoSectorPresenter() { return autoSectorPresenter; }
    @Override public void setAutoSectorPresenter(IAutoSectorPresenter v) { autoSectorPresenter = v; }
    @Override public ILoginPresenter loginPresenter() { return loginPresenter; }
    @Override public void setLoginPresenter(ILoginPresenter v) { loginPresenter = v; }
    @Override public IRegistrationPresenter registrationPresenter() { return registrationPresenter; }
    /**
     * Stores the IRegistrationPresenter used by the registration screen; registrationPresenter()
     * returns null until this runs.
     */
    @Override public void setRegistrationPresenter(IRegistrationPresenter v) { registrationPresenter = v; }
    @Override public ISignaturePresenter signaturePresenter() { return signaturePresenter; }
    @Override public void setSignaturePresenter(ISignaturePresenter v) { signaturePresenter = v; }
    @Override public IHistoryPresenter historyPresenter() { return historyPresenter; }
    @Override public void setHistoryPresenter(IHistoryPresenter v) { historyPresenter = v; }
    @Override public ChatroomPresenter chatroomPresenter() { return chatroomPresenter; }
    @Override public void setChatroomPresenter(ChatroomPresenter v) { chatroomPresenter = v; }
    @Override public MessengerPresenter messengerPresenter() { return messengerPresenter; }
    @Override public void setMessengerPresenter(MessengerPresenter v) { messengerPresenter = v; }
    @Override public IChooseJobPresenter chooseJobPresenter() { return chooseJobPresenter; }
    /**
     * As with every presenter here, a second call replaces the first presenter for later readers
     * only.
     */
    @Override public void setChooseJobPresenter(IChooseJobPresenter v) { chooseJobPresenter = v; }
    @Override public IGotoBreakPresenter gotoBreakPresenter() { return gotoBreakPresenter; }
    @Override public void setGotoBreakPresenter(IGotoBreakPresenter v) { gotoBreakPresenter = v; }
    @Override public IChooseWindowPresenter chooseWindowPresenter() { return chooseWindowPresenter; }
    @Override public void setChooseWindowPresenter(IChooseWindowPresenter v) { chooseWindowPresenter = v; }
    @Override public IProceedJobPresenter proceedJobPresenter() { return proceedJobPresenter; }
    /**
     * Takes the concrete ProceedJobPresenter while the field and getter use IProceedJobPresenter,
     * so only that class or a subclass can be stored, yet readers see only the interface methods.
     */
    @Override public void setProceedJobPresenter(ProceedJobPresenter v) { proceedJobPresenter = v; }
    @Override public IShowStopsPresenter showStopsPresenter() { return showStopsPresenter; }
    /**
     * setShowSTopsPresenter writes showStopsPresenter, which is read back through
     * showStopsPresenter().
     */
    @Override public void setShowSTopsPresenter(IShowStopsPresenter v) { showStopsPresenter = v; }
    @Override public IShowFriendsPresenter showFriendsPresenter() { return showFriendsPresenter; }
    @Override public void setShowFriendsPresenter(IShowFriendsPresenter v) { showFriendsPresenter = v; }
    @Override public IHealthDeviceScanPresenter healthDeviceScanPresenter() { return healthDeviceScanPresenter; }
    @Override public void setHealthDeviceScanPresenter(IHealthDeviceScanPresenter v) { healthDeviceScanPresenter = v; }
    @Override public BottomTabConfig bottomTabConfig() { return bottomTabConfig; }
    /**
     * The five config setters store the objects as given; none rebuilds or merges with the earlier
     * config, so each call replaces it whole.
     */
    @Override public void setBottomTabConfig(BottomTabConfig v) { bottomTabConfig = v; }
    @Override public TopTabConfig topTabConfig() { return topTabConfig; }
    @Override public void setTopTabConfig(TopTabConfig v) { topTabConfig = v; }
    @Override public JobTilesConfig jobTiles() { return jobTiles; }
    @Override public void setJobTiles(JobTilesConfig v) { jobTiles = v; }
    @Override public MetroTilesConfig metroTiles() { return metroTiles; }
    @Override public void setMetroTiles(MetroTilesConfig v) { metroTiles = v; }
    @Override public StatusConfig statusConfig() { return statusConfig; }
    /**
     * The last setter, like all the others, may be called at any time and any number of times; the
     * most recent value is the one every later getter call returns.
     */
    @Override public void setStatusConfig(StatusConfig v) { statusConfig = v; }
}
