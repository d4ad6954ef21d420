/*
 * Declares access to the shared Store and what surrounds it: saving app data, binding to an
 * Activity, reloading the store, contacts, the opened chatroom, AST routes and lines with their
 * stops, and sector preorders. Server results arrive through handle methods that each take only a
 * from string, and broadcast receivers are registered and unregistered as a pair.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

/**
 * Interface to the methods to handle the Store
 */
public interface IStoreAdministrator {





    /**
     * The two overloads differ only in the Activity argument; the three strings are the data, a
     * token and an Android token.
     */
    public void doStoreAppData(String dataToStore, String tokenToStore, String androidToken, Activity context);

    public void doStoreAppData(String dataToStore, String tokenToStore, String androidToken);




    public void registerReceivers();

    public void unregisterReceivers();

    public void safeUnregister(BroadcastReceiver receiver);




    public Activity getActivity();

    public void setActivity(Activity activity);

    public void reloadStore(Context context);

    /**
     * getStore is available with or without an Activity, and reloadStore takes a Context instead.
     */
    public Store getStore(Activity context);

    public Store getStore();

    public ArrayList<Store.Contact> getContacts();

    public void setContacts(ArrayList<Store.Contact> contacts);

    public ChatStore getOpenChatroom();

    public void setOpenChatroom(ChatStore openChatroom);

    public void clearSectorsInStore();

    public void saveAlleRouten();

    /**
     * Takes the lines as one String, while setAllLines takes a list of RouteDTO.
     */
    public void linienfahrtAendern(String arrLines);

    /**
     * Routes and lines are kept apart, each with its own stop list. findRoute and
     * findRouteStopWithId search the routes, and findLinienfahrt and findLineStopWithId search the
     * lines, all by id string.
     */
    public ArrayList<RouteDTO> getAllRoutes();

    public ArrayList<RouteDTO> getAllLines();

    public ArrayList<RouteStopDTO> getAllStops();

    public ArrayList<RouteStopDTO> getAllLineStops();

    public void setAllRoutes(ArrayList<RouteDTO> allRoutes);

    public void setAllLines(ArrayList<RouteDTO> allLines);

    public void setAllStops(ArrayList<RouteStopDTO> allStops);

    public void setAllLineStops(ArrayList<RouteStopDTO> allLineStops);

    public RouteStopDTO findRouteStopWithId(String id);

    public RouteStopDTO findLineStopWithId(String id);

    public RouteDTO findRoute(String currentRouteId);

    public RouteDTO findLinienfahrt(String currentRouteId);

    public void handleFetchedRouteReceived(String from);

    public void handleFetchedLineReceived(String from);

    public ArrayList<TaxiDriverResponse.SectorPreorder> getAllSectorPreorders();

    public void setAllSectorPreorders(final ArrayList<TaxiDriverResponse.SectorPreorder> allSectorPreorders);

    public void handleAllLinesForDrivers(String from);

    public void handleJobForSectorReceived(String from);

    public void handleEarningsReceived(String from);

    public void handleSaveASTRouten(String from);

    public void handleBusstopFinishedReceived(String from);

    public void handleBusstopReceived(String from);

    public void handleLineEarningsReceived(String from);

    /**
     * Takes one data string. getAutoredToken returns a token string, and no setter for it is
     * declared here.
     */
    public void saveToken(String data);

    public String getAutoredToken();
}
