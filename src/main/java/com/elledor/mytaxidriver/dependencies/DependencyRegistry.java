/*
 * Gives the whole app one shared DependencyRegistry, from which any class can fetch or replace
 * services, config objects and screen presenters. The registry stores none of these values itself.
 * Each getter and setter forwards to an IDependencies holder that is installed through
 * setIDependencies. Most accessors first check that the singleton and the holder both exist:
 * getters then return null and setters silently drop their argument, so callers must be ready for
 * null. The jobs, maptalk and network accessors, their setters, and vars dereference the holder
 * directly, so setIDependencies must run before any of them. router is the one getter that never
 * returns null, because it falls back to a shared RouterImpl.
 */
package com.elledor.mytaxidriver.dependencies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elledor.mytaxidriver.activities.main.MainActivity;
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
import com.elledor.mytaxidriver.coordinators.RouterImpl;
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
 * The instance methods read the static instance field rather than this. The constructor is private
 * and only getInstance calls it, so once getInstance has run, both refer to the same object.
 */
public class DependencyRegistry {
    /**
     * Created once when the class is initialised. It is handed out by router whenever no holder is
     * installed, so router callers always receive a non-null Router, and the same object on every
     * such call.
     */
    private static Router replacementRouter = new RouterImpl();
    /**
     * Launches MainActivity in a new task, using the application context of the installed holder.
     * It needs the singleton, the holder and the holder's application all present, and returns
     * silently when any of them is null.
     */
    private static void restartMainActivity()
    {
        if (instance == null || instance.idep == null || instance.idep.application() == null) return;
        // The application context is used because no Activity is available here, and it is not
        // tied to the lifetime of any single screen.
        Context context = instance.idep.application().getApplicationContext();
        Intent mStartActivity = new Intent(context, MainActivity.class);
        // ACTION_MAIN together with CATEGORY_LAUNCHER makes the intent look like a normal start
        // from the home screen, rather than a deep entry into the app.
        mStartActivity.setAction(Intent.ACTION_MAIN);
        mStartActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context. Without it, startActivity throws an AndroidRuntimeException.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mStartActivity);
    }

    /**
     * Set lazily by getInstance and never cleared in this class. Once any code touches the
     * registry, the same object lives for the rest of the process.
     */
    private static DependencyRegistry instance = null;
    /**
     * The holder that actually keeps every dependency. It is public, so it can also be assigned
     * directly without going through setIDependencies. While it is null, the guarded getters
     * return null and the guarded setters discard what they receive.
     */
    public IDependencies idep = null;

    /**
     * Private, so getInstance is the only way to obtain a registry. This keeps every caller
     * working on the same holder.
     */
    private DependencyRegistry() {

    }
    /**
     * Read-only in this class; no matching setter exists here. Like the other guarded getters, it
     * returns null until a holder is installed.
     */
    public MobilePaymentChecker mobilePaymentChecker() {return (instance != null && instance.idep != null) ? instance.idep.mobilePaymentChecker(): null; }

    /**
     * Creates the registry on the first call and returns that same object afterwards, so it never
     * returns null.
     */
    public static DependencyRegistry getInstance()
    {
        if(instance == null)
        {
            instance = new DependencyRegistry();
        }
        return instance;
    }
    /**
     * Reports whether a holder has been installed. The getInstance call creates the singleton if
     * needed and so is never null, which means only idep decides the result. Check this before
     * calling the unguarded accessors such as jobs, network or vars.
     */
    public boolean notNull()
    {
        return getInstance() != null && instance.idep!=null;
    }
    /**
     * Installs or replaces the holder. All values live in the holder, so swapping it makes every
     * earlier set invisible. Passing null sends the guarded getters back to null and makes router
     * use the replacement router.
     */
    public void setIDependencies(IDependencies idep)
    {
        instance.idep = idep;
    }
    /**
     * Returns the raw holder, which may be null. Unlike the typed getters, this performs no check
     * at all.
     */
    public IDependencies getIDependencies()
    {
        return instance.idep;
    }
    /**
     * No holder check is made here: with idep null this throws a NullPointerException, so
     * setIDependencies must come first. The same precondition applies to jobs, setMaptalk,
     * maptalk, network and setNetwork.
     */
    public void setJobs(IJobs jobs)
    {
        instance.idep.setJobs(jobs);
    }
    public IJobs jobs()
    {
        return instance.idep.jobs();
    }
    public void setMaptalk(IMaptalk maptalk)
    {
        // Forwards to the holder's setMapTalk. Note the capital T there, while this method's own
        // name uses a lower-case t.
        instance.idep.setMapTalk(maptalk);
    }
    public IMaptalk maptalk()
    {
        return instance.idep.mapTalk();
    }
    /**
     * Same precondition as setJobs: it throws if called before a holder is installed, instead of
     * returning null as the guarded getters do.
     */
    public NetworkLayer network()
    {
        return instance.idep.network();
    }
    public void setNetwork(NetworkLayer network)
    {
        instance.idep.setNetworkLayer(network);
    }
    /**
     * Reads applicationContext() from the holder, whereas setContext forwards to the holder's
     * setContext. Whether the two refer to the same value is decided by the IDependencies
     * implementation.
     */
    public Context context()
    {
        return (instance != null && instance.idep != null) ? instance.idep.applicationContext() : null;
    }
    /**
     * Like the other guarded setters, this drops the value without any error when no holder is
     * installed. A call made before setIDependencies is therefore lost and has to be repeated
     * afterwards.
     */
    public void setContext(Context context)
    {
        if(instance!=null && instance.idep != null) {
            instance.idep.setContext(context);
        }
    }

    /**
     * Returns null while no holder exists, so UI code that shows alerts during early startup must
     * check the result before using it.
     */
    public IAlerts alerts() {
        return (instance != null && instance.idep != null) ? instance.idep.alerts(): null;
    }
    public void setAlerts(IAlerts alerts) {
        if(instance != null && instance.idep != null) instance.idep.setAlerts(alerts);
    }

    public IHaleHeartbeat haleHeartbeat() {
        return (instance != null && instance.idep != null) ? instance.idep.haleHeartbeat(): null;
    }

    /**
     * A heartbeat passed in before a holder is installed is discarded. Reinstalling the holder
     * also loses the one set earlier, because the value lives in the holder.
     */
    public void setHaleHeartbeat(IHaleHeartbeat haleHeartbeat) {
        if(instance != null && instance.idep != null) instance.idep.setHaleHeartbeat(haleHeartbeat);
    }

    public IStoreAdministrator stores() {
        return (instance != null && instance.idep != null) ? instance.idep.stores(): null;
    }
    public void setStores(IStoreAdministrator storeManager) {
        if(instance != null && instance.idep != null) instance.idep.setStores(storeManager);
    }
    public IDriverAdministrator driver() {
        return (instance != null && instance.idep != null) ? instance.idep.driver(): null;
    }
    /**
     * The plural setDrivers pairs with the singular getter driver(), and forwards to the holder's
     * setDriver.
     */
    public void setDrivers(IDriverAdministrator driverAdministrator) {
        if(instance != null && instance.idep != null) instance.idep.setDriver(driverAdministrator);
    }
    /**
     * Exposed under the name rest(), but it reads the same requestManager slot that
     * setRequestManager(RequestManager) fills.
     */
    public RequestManager rest() {
        return (instance != null && instance.idep != null) ? instance.idep.requestManager(): null;
    }
    public void setRequestManager(RequestManager requestManager) {
        if(instance != null && instance.idep != null) instance.idep.setRequestManager(requestManager);
    }

    public BitmapBuffer bitmapBuffer() {
        return (instance != null && instance.idep != null) ? instance.idep.bitmapBuffer(): null;
    }
    /**
     * This overload of setRequestManager takes a BitmapBuffer and fills the bitmap buffer slot
     * that bitmapBuffer() reads. Java picks between the two setRequestManager methods by the
     * static type of the argument, so passing a RequestManager reaches the other overload.
     */
    public void setRequestManager(BitmapBuffer bitmapBuffer) {
        if(instance != null && instance.idep != null) instance.idep.setBitmapBuffer(bitmapBuffer);
    }
    public User user() {
        return (instance != null && instance.idep != null) ? instance.idep.user(): null;
    }
    public void setUser(User user) {
        if(instance != null && instance.idep != null) instance.idep.setUser(user);
    }

    public ISounds sounds() {
        return (instance != null && instance.idep != null) ? instance.idep.sounds(): null;
    }
    public void setSounds(ISounds sounds) {
        if(instance != null && instance.idep != null) instance.idep.setSounds(sounds);
    }

    /**
     * Never returns null. With a holder installed it returns the holder's router; otherwise it
     * calls restartMainActivity and then hands back replacementRouter.
     */
    public Router router() {

        if((instance != null && instance.idep != null)) {
            return instance.idep.router();
        }
        else
        {
            restartMainActivity();
            return replacementRouter;
        }
    }
    /**
     * Replaces only the holder's router; replacementRouter is never touched. Routing done before a
     * holder exists keeps using the RouterImpl created at class initialisation.
     */
    public void setRouter(Router router) {if(instance != null && instance.idep != null)  instance.idep.setRouter(router);}

    public IModelLayer modelLayer()
    {
        return (instance != null && instance.idep != null) ? instance.idep.modellayer(): null;
    }
    /**
     * The model layer passed here is discarded if no holder is installed, and modelLayer() then
     * returns null.
     */
    public void setModelLayer(IModelLayer imodellayer)
    {
        if(instance != null && instance.idep != null) instance.idep.setModelLayer(imodellayer);
    }

    public IVoiceDataHistoryManager getVoiceDataHistoryManager() {
        return (instance != null && instance.idep != null) ? instance.idep.voiceDataHistoryManager(): null;
    }

    public void setVoiceDataHistoryManager(IVoiceDataHistoryManager voiceDataHistoryManager) {
        if (instance != null && instance.idep != null) instance.idep.setVoiceDataHistoryManager(voiceDataHistoryManager);
    }
    /**
     * Forwards to the holder's setSpeechHelper; speechHelper() reads the same holder back.
     */
    public void setSpeechHelper(SpeechToTextHelper speechToTextHelper)
    {
        if (instance != null && instance.idep != null) instance.idep.setSpeechHelper(speechToTextHelper);
    }
    public SpeechToTextHelper speechHelper()
    {
        return (instance != null && instance.idep != null) ? instance.idep.speechHelper() : null;
    }
    public MediaPlayer mediaPlayer() {
        return (instance != null && instance.idep != null) ? instance.idep.mediaPlayer() : null;
    }

    /**
     * The holder's media player slot is replaced as a whole object. This method does not stop or
     * release a player stored before it.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        if (instance != null && instance.idep != null) instance.idep.setMediaPlayer(mediaPlayer);
    }

    public SystemTools system() {
        return (instance != null && instance.idep != null) ? instance.idep.systemTools(): null;
    }
    /**
     * Forwards to the holder's setSystemTools, and system() reads it back through systemTools().
     * The getter is called system() rather than systemTools().
     */
    public void setSystemTools(SystemTools systemTools) {
        if(instance != null && instance.idep != null) {
            instance.idep.setSystemTools(systemTools);
        }
    }
    /**
     * Reads the holder's mainActivity slot and returns it typed as a plain Activity. Callers that
     * need MainActivity members must cast the result.
     */
    public Activity activity() {
        return (instance != null && instance.idep != null) ? instance.idep.mainActivity(): null;
    }
    /**
     * Stores the activity in the holder's mainActivity slot, which activity() reads back.
     */
    public void setActivity(Activity mainActivity) {
        if(instance != null && instance.idep != null) {
            instance.idep.setActivity(mainActivity);
        }
    }
    public BluetoothAudio blueaudio() {
        return (instance != null && instance.idep != null) ? instance.idep.bluetoothAudio(): null;
    }
    public void setBluetoothAudio(BluetoothAudio blueaudio) {
        if(instance != null && instance.idep != null) {
            instance.idep.setBluetoothAudio(blueaudio);
        }
    }
    public IChatroom chatroom() {
        return (instance != null && instance.idep != null) ? instance.idep.chatroom(): null;
    }
    /**
     * Forwards to the holder's setChatRoom, with a capital R. The getter chatroom() reads
     * chatroom() on the holder.
     */
    public void setChatroom(IChatroom chatroom ) {
        if(instance != null && instance.idep != null) {
            instance.idep.setChatRoom(chatroom);
        }
    }
    public IMySharedPreferences prefs()
    {
        return (instance != null && instance.idep != null) ? instance.idep.myprefs(): null;
    }
    /**
     * The holder's setter is named setMySharedPreferences and its getter myprefs. This method and
     * prefs() wrap both under shorter names.
     */
    public void setPrefs(IMySharedPreferences myprefs) {
        if(instance != null && instance.idep != null) {
            instance.idep.setMySharedPreferences(myprefs);
        }
    }
    public Files files()
    {
        return (instance != null && instance.idep != null) ? instance.idep.files(): null;
    }
    public void setFiles(Files files)
    {
        if(instance != null && instance.idep != null) {
            instance.idep.setFiles(files);
        }
    }
    /**
     * The configurator returned here is null whenever no holder is installed, even if one was set
     * on a holder that has since been replaced.
     */
    public IConfigurator configurator()
    {
        return (instance != null && instance.idep != null) ? instance.idep.configurator(): null;
    }
    public void setConfigurator(IConfigurator configurator)
    {
        if(instance != null && instance.idep != null) {
            instance.idep.setConfigurator(configurator);
        }
    }
    /**
     * The five config accessors, for metro tiles, job tiles, status, top tab and bottom tab, each
     * keep one object in the holder. A setter replaces that object whole; while no holder is
     * installed, the getters return null.
     */
    public MetroTilesConfig getMetroTiles() {
        return (instance != null && instance.idep != null) ? instance.idep.metroTiles(): null;
    }
    public void setMetroTiles(MetroTilesConfig metroTile) {
        if(instance != null && instance.idep != null) {
            instance.idep.setMetroTiles(metroTile);
        }
    }
    public JobTilesConfig jobTiles() {
        return (instance != null && instance.idep != null) ? instance.idep.jobTiles(): null;
    }
    public void setJobTiles(JobTilesConfig jobTiles) {
        if(instance != null && instance.idep != null) {
            instance.idep.setJobTiles(jobTiles);
        }
    }
    public StatusConfig statusConfig() {
        return (instance != null && instance.idep != null) ? instance.idep.statusConfig(): null;
    }
    public void setStatusConfig(StatusConfig statusConfig) {
        if(instance != null && instance.idep != null) {
            instance.idep.setStatusConfig(statusConfig);
        }
    }
    /**
     * Returns the holder's topTabConfig. The getter here is spelled in lower case as toptabconfig,
     * while its setter is setTopTabConfig.
     */
    public TopTabConfig toptabconfig() {
        return (instance != null && instance.idep != null) ? instance.idep.topTabConfig(): null;
    }
    public void setTopTabConfig(TopTabConfig topTabConfig) {
        if(instance != null && instance.idep != null) {
            instance.idep.setTopTabConfig(topTabConfig);
        }
    }
    public BottomTabConfig bottomtabconfig() {
        return (instance != null && instance.idep != null) ? instance.idep.bottomTabConfig(): null;
    }
    public void setBottomTabConfig(BottomTabConfig bottomTabConfig) {
        if(instance != null && instance.idep != null) {
            instance.idep.setBottomTabConfig(bottomTabConfig);
        }
    }
    /**
     * Presenter accessors from here on let one screen reach another screen's presenter through the
     * registry. A getter returns null both when the holder is absent and when that presenter has
     * not been set yet, so callers must check the result.
     */
    public IAutoCallPresenter getIAutoCallPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.IAutoCallPresenter(): null;
    }
    /**
     * Forwards to the holder's setAutoCallPresenter, whereas the getter reads the holder's
     * IAutoCallPresenter() method.
     */
    public void setIAutoCallPresenter(IAutoCallPresenter autoCallPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoCallPresenter(autoCallPresenter);
        }
    }
    public IAutoChatPresenter getAutoChatPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoChatPresenter(): null;
    }
    public void setAutoChatPresenter(IAutoChatPresenter autoChatPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoChatPresenter(autoChatPresenter);
        }
    }

    /**
     * Takes and returns the concrete MessengerPresenter class, whereas most presenter slots here
     * use an interface type.
     */
    public MessengerPresenter getMessengerPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.messengerPresenter(): null;
    }
    public void setMessengerPresenter(MessengerPresenter messengerPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setMessengerPresenter(messengerPresenter);
        }
    }
    /**
     * Typed as the concrete ChatroomPresenter class, like the messenger slot above, rather than as
     * an interface.
     */
    public ChatroomPresenter getChatroomPresenter()
    {
        return (instance != null && instance.idep != null) ? instance.idep.chatroomPresenter(): null;
    }
    public void setChatroomPresenter(ChatroomPresenter chatroomPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setChatroomPresenter(chatroomPresenter);
        }
    }
    /**
     * Named without a get prefix, unlike its neighbours. The setter forwards to the holder's
     * setAutoFreeJobsPresenter.
     */
    public IAutoFreeJobsPresenter freeJobsPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.freeJobsPresenter(): null;
    }
    public void setFreeJobsPresenter(IAutoFreeJobsPresenter freeJobsPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoFreeJobsPresenter(freeJobsPresenter);
        }
    }
    public IAutoJobsPresenter getAutoJobsPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoJobsPresenter(): null;
    }
    public void setAutoJobsPresenter(IAutoJobsPresenter autoJobsPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoJobsPresenter(autoJobsPresenter);
        }
    }
    public IAutoSectorPresenter getAutoSectorPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoSectorPresenter(): null;
    }
    public void setAutoSectorPresenter(IAutoSectorPresenter autoSectorPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoSectorPresenter(autoSectorPresenter);
        }
    }
    public IAutoVoicePresenter getAutoVoicePresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoVoicePresenter(): null;
    }
    public void setAutoVoicePresenter(IAutoVoicePresenter autoVoicePresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoVoicePresenter(autoVoicePresenter);
        }
    }
    public IAutoVoiceHistoryPresenter getAutoVoiceHistoryPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoVoiceHistoryPresenter(): null;
    }
    public void setAutoVoiceHistoryPresenter(IAutoVoiceHistoryPresenter autoVoiceHistoryPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoVoiceHistoryPresenter(autoVoiceHistoryPresenter);
        }
    }
    public IAutoPreorderPresenter getAutoPreorderPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoPreorderPresenter(): null;
    }
    public void setAutoPreorderPresenter(IAutoPreorderPresenter autoPreorderPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoPreorderPresenter(autoPreorderPresenter);
        }
    }
    public IAutoLogoutPresenter getAutoLogoutPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoLogoutPresenter(): null;
    }
    public void setAutoLogoutPresenter(IAutoLogoutPresenter autoLogoutPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoLogoutPresenter(autoLogoutPresenter);
        }
    }
    public IAutomodusPresenter getAutomodusPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoModusPresenter(): null;
    }
    /**
     * Forwards to the holder's method exactly as it is spelled there, setAutomoudsPresenter. The
     * getter reads autoModusPresenter.
     */
    public void setAutomodusPresenter(IAutomodusPresenter automodusPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutomoudsPresenter(automodusPresenter);
        }
    }
    public IAutoASTPresenter getAutoASTPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoASTPresenter(): null;
    }
    public void setAutoASTPresenter(IAutoASTPresenter autoASTPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoASTPresenter(autoASTPresenter);
        }
    }
    public IAutoASTStopPresenter getAutoASTStopPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoASTStopPresenter(): null;
    }
    public void setAutoASTStopPresenter(IAutoASTStopPresenter autoASTStopPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoASTStopPresenter(autoASTStopPresenter);
        }
    }
    /**
     * Reads the holder's autoBUSStopPresenter slot, which setAutoBUSStopPresenter fills.
     */
    public IAutoBUSStopPresenter getAutoBUSStopPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoBUSStopPresenter(): null;
    }
    public void setAutoBUSStopPresenter(IAutoBUSStopPresenter autoBUSStopPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoBUSStopPresenter(autoBUSStopPresenter);
        }
    }
    public IChooseWindowPresenter getChooseWindowPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.chooseWindowPresenter(): null;
    }
    public void setChooseWindowPresenter(IChooseWindowPresenter chooseWindowPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setChooseWindowPresenter(chooseWindowPresenter);
        }
    }
    public IChooseJobPresenter getChooseJobPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.chooseJobPresenter(): null;
    }
    public void setChooseJobPresenter(IChooseJobPresenter chooseJobPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setChooseJobPresenter(chooseJobPresenter);
        }
    }
    public IHealthDeviceScanPresenter getHealthDeviceScanPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.healthDeviceScanPresenter(): null;
    }
    public void setHealthDeviceScanPresenter(IHealthDeviceScanPresenter healthDeviceScanPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setHealthDeviceScanPresenter(healthDeviceScanPresenter);
        }
    }
    public IGotoBreakPresenter getGotoBreakPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.gotoBreakPresenter(): null;
    }
    public void setGotoBreakPresenter(IGotoBreakPresenter gotoBreakPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setGotoBreakPresenter(gotoBreakPresenter);
        }
    }
    public IShowStopsPresenter getShowStopsPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.showStopsPresenter(): null;
    }
    /**
     * Forwards to the holder's setShowSTopsPresenter, spelled as it stands there;
     * getShowStopsPresenter reads showStopsPresenter.
     */
    public void setShowStopsPresenter(IShowStopsPresenter showStopsPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setShowSTopsPresenter(showStopsPresenter);
        }
    }

    public ISignaturePresenter getSignaturePresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.signaturePresenter(): null;
    }
    public void setSignaturePresenter(ISignaturePresenter signaturePresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setSignaturePresenter(signaturePresenter);
        }
    }
    public IShowFriendsPresenter getShowFriendsPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.showFriendsPresenter(): null;
    }
    public void setShowFriendsPresenter(IShowFriendsPresenter showFriendsPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setShowFriendsPresenter(showFriendsPresenter);
        }
    }
    public IHistoryPresenter getHistoryPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.historyPresenter(): null;
    }
    public void setHistoryPresenter(IHistoryPresenter historyPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setHistoryPresenter(historyPresenter);
        }
    }
    /**
     * The login and registration presenters are stored like the others, so they are only reachable
     * after a holder is installed.
     */
    public ILoginPresenter getLoginPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.loginPresenter(): null;
    }
    public void setLoginPresenter(ILoginPresenter loginPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setLoginPresenter(loginPresenter);
        }
    }
    public IRegistrationPresenter getRegistrationPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.registrationPresenter(): null;
    }
    public void setRegistrationPresenter(IRegistrationPresenter registrationPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setRegistrationPresenter(registrationPresenter);
        }
    }
    public IAutoMultistopPresenter getAutoMultistopPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoMultistopPresenter(): null;
    }
    public void setAutoMultistopPresenter(IAutoMultistopPresenter autoMultistopPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoMultistopPresenter(autoMultistopPresenter);
        }
    }
    /**
     * Reads the holder's taxihandler slot. The matching setter is setHandler, which forwards to
     * setTaxiHandler.
     */
    public ITaxideHandler handler() {
        return (instance != null && instance.idep != null) ? instance.idep.taxihandler(): null;
    }
    public void setHandler(ITaxideHandler taxiHandler) {
        if(instance != null && instance.idep != null) {
            instance.idep.setTaxiHandler(taxiHandler);
        }
    }

    /**
     * Stores the Resources object in the holder for later use through resources(). The value is
     * dropped if no holder is installed.
     */
    public void setResources(Resources res) {
        if(instance != null && instance.idep != null) {
            instance.idep.setResources(res);
        }
    }

    public Resources resources() {
        return (instance != null && instance.idep != null) ? instance.idep.resources(): null;
    }

    /**
     * Reads the holder's autoBasePresenter slot. The setter's parameter is itself named
     * getAutoBasePresenter.
     */
    public IAutoBasePresenter getAutoBasePresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoBasePresenter(): null;
    }

    public void setAutoBasePresenter(IAutoBasePresenter getAutoBasePresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoBasePresenter(getAutoBasePresenter);
        }
    }

    /**
     * Reads the holder's autoBaseDetailPresenter slot, which setAutoBaseDetailPresenter fills.
     */
    public IAutoBaseDetailPresenter getAutoBaseDetailPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.autoBaseDetailPresenter(): null;
    }

    public void setAutoBaseDetailPresenter(IAutoBaseDetailPresenter getAutoBaseDetailPresenter) {
        if(instance != null && instance.idep != null) {
            instance.idep.setAutoBaseDetailPresenter(getAutoBaseDetailPresenter);
        }
    }

    /**
     * Typed as the concrete MainPresenter class, and forwards to the holder's mainPresenter slot.
     */
    public MainPresenter getMainPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.mainPresenter(): null;
    }

    public void setMainPresenter(MainPresenter mp) {
        if(instance != null && instance.idep != null) {
            instance.idep.setMainPresenter(mp);
        }
    }

    /**
     * Builds the shared Vars lazily on first request and stores it in the holder, so later calls
     * reuse it. Unlike the guarded accessors, this needs the singleton, the holder and
     * holder.application() all non-null; otherwise it throws a NullPointerException.
     */
    public Vars vars()  {
        if (instance.idep.vars() == null) {
            // The holder's TaxiApplication supplies the context, and getApplicationContext gives
            // Vars the process-wide context rather than that of a single screen.
            TaxiApplication context = instance.idep.application();
            instance.idep.setVars(new Vars(context.getApplicationContext()));
        }

        // Reads back from the holder instead of returning the new object directly. The result is
        // therefore whatever the holder's vars() returns after setVars.
        return instance.idep.vars();
    }

    /**
     * Forwards to the holder's setColorStoreManager; colorStoreManager() reads it back.
     */
    public void setColorStoreManager(IColorStoreManager colorStoreManager) {
        if(instance!=null && instance.idep!=null) {
            instance.idep.setColorStoreManager(colorStoreManager);
        }
    }
    public IColorStoreManager colorStoreManager()
    {
        return (instance != null && instance.idep != null) ? instance.idep.colorStoreManager(): null;
    }

    /**
     * The getter returns the interface IProceedJobPresenter, but the setter only accepts the
     * concrete ProceedJobPresenter. Any implementation that does not extend ProceedJobPresenter
     * cannot be installed through this registry.
     */
    public IProceedJobPresenter getProceedJobPresenter() {
        return (instance != null && instance.idep != null) ? instance.idep.proceedJobPresenter(): null;
    }

    public void setProceedJobPresenter(ProceedJobPresenter proceedJobPresenter){
        if(instance != null && instance.idep != null) {
            instance.idep.setProceedJobPresenter(proceedJobPresenter);
        }
    }
}
