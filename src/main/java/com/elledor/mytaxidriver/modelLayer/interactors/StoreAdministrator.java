/*
 * Keeps the driver's route, line, stop and preorder lists in memory, persists a Store object to a
 * private XML file, and turns network result broadcasts into updated data plus follow-up
 * broadcasts for the UI. registerReceivers subscribes one receiver per response action. Each
 * receiver takes the "result" string extra and hands it to a handle method, which parses it with
 * TaxiDriverResponse, replaces or patches a list, and broadcasts a new action. The Store is loaded
 * lazily on first getStore call and written back on a background thread. An Activity must be set,
 * by constructor or setActivity, before receivers are registered or responses handled, because
 * both use its application context.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.activities.async.AsyncRunner;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.LineStop;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * StoreAdministrator stores all received data from network
 * transparently.
 *
 * Responsibility:
 * 1. Storing all collections to persistence (filesystem)
 * 2. Requesting data from the server and saving it
 * 3. Delivering result-events as broadcasts
 */
public class StoreAdministrator implements IStoreAdministrator {

    /**
     * One file name in app-private storage, read by both getStore overloads and written by
     * storeAppData, so loads and saves always hit the same file.
     */
    private static final String STORE_FILE_NAME = "TaxiButtonData.xml";
    /**
     * Only set through setOpenChatroom; reset to null whenever the delete-all-chat-messages
     * broadcast arrives.
     */
    private ChatStore openChatroom;
    /**
     * Stays null until a job-for-sector response carries a non-null list or setAllSectorPreorders
     * is called.
     */
    private ArrayList<TaxiDriverResponse.SectorPreorder> alleSectorPreorders; //all incoming preorders

    /**
     * Replaced as a whole by handleSaveASTRouten; saveAlleRouten then shares this same list with
     * m_alleRouten and the store.
     */
    private ArrayList<RouteDTO> alleRouten = new ArrayList<>(); // alle route for this driver
    /**
     * Replaced by handleAllLinesForDrivers and searched by findLinienfahrt.
     */
    private ArrayList<RouteDTO> alleLinien = new ArrayList<>(); // alle linien
    private String fetchRouteNumber = null;

    //for astroutestop/route
    private ArrayList<RouteStopDTO> alleStops = new ArrayList<>();
    //for lineroutestop/route
    private ArrayList<RouteStopDTO> alleLineStops = new ArrayList<>();
    private RouteStopDTO tmpASTRouteStop = null;
    private LineStop tmpLineStop = null;
    //stored in model
    private ArrayList<RouteDTO> m_alleRouten = new ArrayList<>();

    //stored in model
    private ArrayList<Store.Contact> m_Contacts = new ArrayList<>();

    /**
     * Used only by storeAppData, so every file write runs off the calling thread.
     */
    private AsyncRunner asyncRunner = new AsyncRunner();

    /**
     * Null means not loaded yet; getStore fills it on demand and reloadStore resets it.
     */
    Store store = null;

    //App online-activity
    private Activity mActivity = null;

    /**
     * Drops the in-memory chat room reference only; nothing is written to the Store here.
     */
    private BroadcastReceiver mDeleteMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            //delete open chatroom, don't store them
            openChatroom = null;
        }
    };


    /**
     * All response receivers follow this pattern: an intent without extras or without a "result"
     * string is ignored silently, and no follow-up broadcast is sent.
     */
    private BroadcastReceiver allLinesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleAllLinesForDrivers(resultstring);
                }
            }
        }
    };

    /**
     * Routes line stop "passed" updates to handleBusstopReceived.
     */
    private BroadcastReceiver busStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleBusstopReceived(resultstring);
                }
            }
        }
    };

    /**
     * Routes route stop "passed" updates to handleBusstopFinishedReceived.
     */
    private BroadcastReceiver busstopFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleBusstopFinishedReceived(resultstring);
                }
            }
        }
    };

    /**
     * Routes the driver's full route list to handleSaveASTRouten, which also persists it.
     */
    private BroadcastReceiver alleRoutenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleSaveASTRouten(resultstring);
                }
            }
        }
    };

    /**
     * Routes a route stop earning to handleEarningsReceived.
     */
    private BroadcastReceiver earningsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleEarningsReceived(resultstring);
                }
            }
        }
    };

    /**
     * Routes a line stop earning to handleLineEarningsReceived.
     */
    private BroadcastReceiver lineEarningsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleLineEarningsReceived(resultstring);
                }
            }
        }
    };

    /**
     * Routes the stops of a fetched line to handleFetchedLineReceived.
     */
    private BroadcastReceiver fetchedLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleFetchedLineReceived(resultstring);
                }
            }
        }
    };

    /**
     * Routes the stops of a fetched route to handleFetchedRouteReceived.
     */
    private BroadcastReceiver fetchedRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    //when fetched route stops, show!
                    handleFetchedRouteReceived(resultstring);
                }
            }
        }
    };

    /**
     * Routes sector preorders to handleJobForSectorReceived.
     */
    private BroadcastReceiver jobForSectorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getExtras()!=null) {
                String resultstring = intent.getExtras().getString("result");
                if(resultstring!=null){
                    handleJobForSectorReceived(resultstring);
                }
            }
        }
    };

    /**
     * Leaves mActivity null, so getStore returns only the cached value and doStoreAppData does
     * nothing until setActivity is called.
     */
    public StoreAdministrator(){

    }
    public StoreAdministrator(Activity act){
        mActivity = act;
    }
    @Override
    public void registerReceivers(){

        // Each filter matches exactly one action and each receiver gets its own filter, so an
        // action is handled by exactly one handle method.
        IntentFilter filter1 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_ALLLINESFORDRIVERS");
        registerAppReceiver(allLinesReceiver, filter1);

        IntentFilter filter2 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_BUSSTOP");
        registerAppReceiver(busStopReceiver, filter2);

        IntentFilter filter3 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_BUSSTOPFINISHED");
        registerAppReceiver(busstopFinishedReceiver, filter3);

        IntentFilter filter5 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_ALLROUTESFORDRIVER");
        registerAppReceiver(alleRoutenReceiver, filter5);

        IntentFilter filter6 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_EARNINGS");
        registerAppReceiver(earningsReceiver, filter6);

        IntentFilter filter9 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_LINEEARNINGS");
        registerAppReceiver(lineEarningsReceiver, filter9);

        IntentFilter filter10 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_FETCHEDLINE");
        registerAppReceiver(fetchedLineReceiver, filter10);

        IntentFilter filter11 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_FETCHEDROUTE");
        registerAppReceiver(fetchedRouteReceiver, filter11);

        IntentFilter filter12 = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_JOBFORSECTOR");
        registerAppReceiver(jobForSectorReceiver, filter12);

        IntentFilter filter13 = new IntentFilter("com.elledor.taxibutton.intent.action.DELETE_ALL_CHATMESSAGES");
        registerAppReceiver(mDeleteMessagesReceiver, filter13);
    }

    /**
     * Registers on the application context rather than the activity, so receivers outlive activity
     * recreation and must be removed through unregisterReceivers. The receiver is not exported, so
     * broadcasts from other apps are not delivered; API 33+ takes the flag directly and older
     * versions go through ContextCompat.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context ctx = mActivity.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(ctx, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Any exception from unregistering, such as for a receiver that was never registered, is
     * swallowed, so unregisterReceivers can be called repeatedly or before registerReceivers.
     * Without an activity nothing is unregistered.
     */
    @Override
    public void safeUnregister(final BroadcastReceiver receiver) {
        if(receiver!=null){
            try {
                if(mActivity!=null)
                mActivity.getApplicationContext().unregisterReceiver(receiver);
            }
            catch(Exception ex){
                //ignore
            }
        }
    }

    @Override
    public void unregisterReceivers(){

        if(busStopReceiver!=null){
            safeUnregister(busStopReceiver);
        }
        if(busstopFinishedReceiver!=null){
            safeUnregister(busstopFinishedReceiver);
        }
        if(allLinesReceiver!=null){
            safeUnregister(allLinesReceiver);
        }
        if(alleRoutenReceiver!=null){
            safeUnregister(alleRoutenReceiver);
        }
        if(earningsReceiver!=null){
            safeUnregister(earningsReceiver);
        }
        if(lineEarningsReceiver!=null){
            safeUnregister(lineEarningsReceiver);
        }
        if(fetchedRouteReceiver!=null){
            safeUnregister(fetchedRouteReceiver);
        }
        if(fetchedLineReceiver!=null){
            safeUnregister(fetchedLineReceiver);
        }

        if(jobForSectorReceiver!=null){
            safeUnregister(jobForSectorReceiver);
        }
        if(mDeleteMessagesReceiver!=null){
            safeUnregister(mDeleteMessagesReceiver);
        }
    }

    /**
     * The context argument is not used; the reload goes through getStore() and therefore needs
     * mActivity set, otherwise store simply stays null.
     */
    @Override
    public void reloadStore(Context c) {
        store = null; //clear local cache
        getStore(); //reloads from file
    }

    @Override
    public Store getStore() {
        // Without an activity there is no way to open the file, so the current cache, possibly
        // null, is returned.
        if(mActivity==null)
            return store;
        if(store == null) {
            Store internStore = null;
            // Any failure while opening or parsing, such as a missing file on first launch, is
            // logged and leads to a fresh empty Store, so this method returns non-null whenever an
            // activity is set.
            try {
                FileInputStream fis = mActivity.openFileInput(STORE_FILE_NAME);
                internStore = Store.parseXML(fis);
                fis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // create new empty store
            if (internStore == null) {
                internStore = new Store();
            }
            store = internStore;
        }
        return store;
    }

    /**
     * Shares the same store cache as getStore(), so whichever overload loads first determines the
     * instance both return until reloadStore clears it.
     */
    @Override
    public Store getStore(Activity anyactivity) {
        if(anyactivity==null)
            return store;
        if(store == null) {
            Store internStore = null;
            try {
                FileInputStream fis = anyactivity.openFileInput(STORE_FILE_NAME);
                internStore = Store.parseXML(fis);
                fis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // create new empty store
            if (internStore == null) {
                internStore = new Store();
            }
            store = internStore;
        }
        return store;
    }

    /**
     * The three strings are not used here; saving happens only when both an activity and an
     * already loaded store exist.
     */
    @Override
    public void doStoreAppData(String whichclass, String who, String why) {
        if(mActivity==null)
            return;
        if(store == null)
            return;

        storeAppData(mActivity);
    }

    @Override
    public void doStoreAppData(String whichclass, String who, String why, Activity anyactivity) {
        // The strings only feed this debug log; a null activity or unloaded store makes the call a
        // no-op after logging.
        Timber.d("StoreAdmin save for: " + whichclass + ":" + who);
        if(anyactivity==null)
            return;

        if(store == null)
            return;

        storeAppData(anyactivity);
    }

    /**
     * The lambda reads the store field when it runs, not when scheduled, so changes made in
     * between are included. MODE_PRIVATE replaces the file contents on each write.
     */
    private void storeAppData(final Activity anyactivity){
        asyncRunner.runInBackground(() -> {
            try {
                FileOutputStream fos = anyactivity.openFileOutput(STORE_FILE_NAME, Context.MODE_PRIVATE);
                store.toXML(fos);
                fos.close();
                //persistence done
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * After this, alleRouten, m_alleRouten and store.alleRouten are one list object. The store
     * must already be loaded via getStore before this is called.
     */
    @Override
    public void saveAlleRouten() {
        m_alleRouten = alleRouten;
        store.alleRouten = m_alleRouten;
        doStoreAppData("Main", "saveAlleRouten", "save routen");
    }

    /**
     * Searches m_alleRouten, not alleRouten, so routes set with setAllRoutes are not found until
     * saveAlleRouten runs. Linear scan returning the first match; e.g. routes with job ids "7" and
     * "9" and astjobid "9" return the second route, while "5" returns null.
     */
    @Override
    public RouteDTO findRoute(String astjobid) {
        if(m_alleRouten != null) {
            for (int i = 0; i < m_alleRouten.size(); i++) {
                RouteDTO theRoute = m_alleRouten.get(i);
                if (theRoute.getJobId().equals(astjobid))
                    return theRoute;
            }
        }
        return null;
    }

    /**
     * Linear scan of alleLinien returning the first line whose job id equals newjobid, or null
     * when none matches.
     */
    @Override
    public RouteDTO findLinienfahrt(String newjobid) {
        if(alleLinien != null) {
            for (int i = 0; i < alleLinien.size(); i++) {
                RouteDTO theLine = alleLinien.get(i);
                if (theLine.getJobId().equals(newjobid))
                    return theLine;
            }
        }
        return null;
    }

    /**
     * Goes through getStore() so the store is loaded first; a null sector list is replaced by an
     * empty one, otherwise the existing list object is emptied in place.
     */
    @Override
    public void clearSectorsInStore(){
        if(getStore().sectors==null){
            getStore().sectors = new ArrayList<>();
        }
        else {
            getStore().sectors.clear();
        }
    }
    /**
     * Stops with a null jobstopid are skipped, and a null ident never matches, so both cases yield
     * null rather than an exception.
     */
    @Override
    public RouteStopDTO findRouteStopWithId(String ident) {
        if( alleStops!=null && alleStops.size()>0){
            for (int i = 0; i < alleStops.size(); i++) {
                RouteStopDTO stop = alleStops.get(i);
                if (stop.getJobstopid()!=null && stop.getJobstopid().equals(ident))
                    return stop;
            }
        }
        return null;
    }
    /**
     * Same lookup as findRouteStopWithId but over alleLineStops, filled by
     * handleFetchedLineReceived.
     */
    @Override
    public RouteStopDTO findLineStopWithId(String ident) {
        if( alleLineStops!=null && alleLineStops.size()>0){
            for (int i = 0; i < alleLineStops.size(); i++) {
                RouteStopDTO stop = alleLineStops.get(i);
                if (stop.getJobstopid()!=null && stop.getJobstopid().equals(ident))
                    return stop;
            }
        }
        return null;
    }

    /**
     * A null job id sends no request; otherwise the line route is requested through the registry's
     * rest client.
     */
    @Override
    public void linienfahrtAendern(String linejobid) {
        Timber.d("linienfahrtAendern " + linejobid);
        String newjobid = linejobid;
        if( newjobid!=null){
            DependencyRegistry.getInstance().rest().requestLineRouteWithId(newjobid);
        }
    }

    /**
     * Each handle method sets requesttype before parseXML so the parse runs with that request
     * type; the result replaces alleLinien entirely.
     */
    @Override
    public void handleAllLinesForDrivers(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 22;
        response.parseXML(resultstring);
        alleLinien = response.m_AllLinesForDriver;
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.ALLLINESFORDRIVER");
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * Matches by m_LineEarning.linejobstopid in alleLineStops and copies the passed flag from
     * m_LineHaltestelle. The broadcast is sent even when no stop matched.
     */
    @Override
    public void handleBusstopReceived(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 26;
        response.parseXML(resultstring);
        //tell view updater that stop "changed"
        RouteStopDTO theStop = findLineStopWithId(response.m_LineEarning.linejobstopid);
        if(theStop!=null){
            theStop.passed = response.m_LineHaltestelle.passed;
        }
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.LINEHALTESTELLEPASSED");
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * Same as handleBusstopReceived but against alleStops, using m_Earning.astjobstopid and
     * m_Haltestelle.
     */
    @Override
    public void handleBusstopFinishedReceived(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 26;
        response.parseXML(resultstring);
        //tell view updater that stop "changed"
        RouteStopDTO theStop = findRouteStopWithId(response.m_Earning.astjobstopid);
        if(theStop!=null){
            theStop.passed = response.m_Haltestelle.passed;
        }
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.HALTESTELLEPASSED");
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * Order matters: alleRouten must be replaced before saveAlleRouten so the new list is what
     * gets shared and persisted, and the broadcast follows so listeners see the saved data.
     */
    @Override
    public void handleSaveASTRouten(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 11;
        response.parseXML(resultstring);
        alleRouten = response.m_AllRoutesForDriver;
        saveAlleRouten();
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.ALLROUTESFORDRIVER");
        mActivity.getApplicationContext().sendBroadcast(abcintent);

    }

    /**
     * The amount is stored on the matching route stop and also sent as the "earning" extra, so
     * listeners get it even when no stop matched.
     */
    @Override
    public void handleEarningsReceived(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 13;
        response.parseXML(resultstring);
        //TODO indicate "paid"
        String ergebnis = response.m_Earning.summe;
        //remember the received amount in the matching stop
        RouteStopDTO theStop = findRouteStopWithId(response.m_Earning.astjobstopid);
        if(theStop!=null){
            theStop.earning = ergebnis;
        }
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.COMMITEARNING");
        abcintent.putExtra("earning",ergebnis);
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * Unlike handleEarningsReceived, a missing line earning is tolerated: the stop update is
     * skipped but COMMITLINEEARNING is still broadcast, without an amount extra.
     */
    @Override
    public void handleLineEarningsReceived(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 24;
        response.parseXML(resultstring);
        if(response.m_LineEarning!=null){
            String lineergebnis = response.m_LineEarning.summe;
            //remember the received amount in the matching line stop
            RouteStopDTO theStop = findLineStopWithId(response.m_LineEarning.linejobstopid);
            if(theStop!=null){
                theStop.earning = lineergebnis;
            }
        }
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.COMMITLINEEARNING");
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * Replaces alleLineStops, which findLineStopWithId and the line stop handlers search
     * afterwards.
     */
    @Override
    public void handleFetchedLineReceived(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 23;
        response.parseXML(resultstring);
        alleLineStops = response.m_LineStops;
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.FETCHEDLINEFORDRIVER");
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * Replaces alleStops, which findRouteStopWithId and the route stop handlers search afterwards.
     */
    @Override
    public void handleFetchedRouteReceived(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 12;
        response.parseXML(resultstring);
        alleStops = response.m_AST_RouteStops;
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.FETCHEDFORDRIVER");
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * A non-empty list is copied into a new list, an empty list yields a new empty list, and a
     * null list keeps the previous preorders. E.g. three preorders give a list of three; a later
     * response with a null list still leaves those three.
     */
    @Override
    public void handleJobForSectorReceived(String resultstring) {
        TaxiDriverResponse response = new TaxiDriverResponse();
        response.requesttype = 20;
        response.parseXML(resultstring);
        if(response.m_SectorPreorders!=null && response.m_SectorPreorders.size()>0){
            alleSectorPreorders = new ArrayList<>();
            for(int i=0;i<response.m_SectorPreorders.size();i++){
                //add preorders to list, clear old data
                alleSectorPreorders.add(response.m_SectorPreorders.get(i));
            }
        }else if(response.m_SectorPreorders!=null && response.m_SectorPreorders.size()==0){
            //no objects in list, list should be cleared
            alleSectorPreorders = new ArrayList<>();
        }
        Intent abcintent = new Intent("com.elledor.taxibutton.intent.action.PREORDER_SUCCESS");
        mActivity.getApplicationContext().sendBroadcast(abcintent);
    }

    /**
     * The preferences file is named after the current activity's simple class name, so a token
     * saved under one activity class is read back only while an activity of that class is set.
     * commit writes synchronously.
     */
    @Override
    public void saveToken(String token) {
        SharedPreferences settings = mActivity.getSharedPreferences(mActivity.getClass().getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("lastjobtoken", token);
        edit.commit();
    }
    /**
     * Returns null when no token has been saved under the current activity's preferences file.
     */
    @Override
    public String getAutoredToken() {
        String returnstr = null;
        SharedPreferences settings = mActivity.getSharedPreferences(mActivity.getClass().getSimpleName(), Context.MODE_PRIVATE);
        if( settings!=null){
            returnstr = settings.getString("lastjobtoken",null);
        }
        return returnstr;
    }
    @Override
    public Activity getActivity() {
        return mActivity;
    }
    /**
     * Getters return the live lists, not copies, so changes made by callers affect later lookups
     * here.
     */
    @Override
    public ArrayList<RouteStopDTO> getAllLineStops() {
        return alleLineStops;
    }
    @Override
    public ArrayList<RouteDTO> getAllLines() {
        return alleLinien;
    }
    @Override
    public ArrayList<RouteDTO> getAllRoutes() {
        return alleRouten;
    }
    @Override
    public ArrayList<TaxiDriverResponse.SectorPreorder> getAllSectorPreorders() {
        return alleSectorPreorders;
    }
    @Override
    public ArrayList<RouteStopDTO> getAllStops() {
        return alleStops;
    }
    /**
     * Only replaced through setContacts; nothing in this class fills it.
     */
    @Override
    public ArrayList<Store.Contact> getContacts() {
        return m_Contacts;
    }
    @Override
    public ChatStore getOpenChatroom() {
        return openChatroom;
    }

    /**
     * Also decides which activity's preferences saveToken and getAutoredToken use and which
     * context receivers are registered on.
     */
    @Override
    public void setActivity(Activity activity_custom){
        mActivity = activity_custom;
    }

    /**
     * Setters store the given reference as is; a null list makes the matching find method return
     * null and its getter return null.
     */
    @Override
    public void setAllLineStops(ArrayList<RouteStopDTO> routestops_custom) {
        alleLineStops = routestops_custom;
    }
    @Override
    public void setAllLines(ArrayList<RouteDTO> alllines_custom) {
      alleLinien = alllines_custom;
    }

    @Override
    public void setAllRoutes(ArrayList<RouteDTO> routen_custom) {
        alleRouten = routen_custom;
    }

    @Override
    public void setAllSectorPreorders(ArrayList<TaxiDriverResponse.SectorPreorder> sectors_custom) {
        alleSectorPreorders = sectors_custom;
    }

    @Override
    public void setAllStops(ArrayList<RouteStopDTO> stops_custom) {
        alleStops = stops_custom;
    }

    @Override
    public void setContacts(ArrayList<Store.Contact> c) {
        m_Contacts = c;
    }

    @Override
    public void setOpenChatroom(ChatStore openChatroom_custom) {
        openChatroom = openChatroom_custom;
    }
}
