/*
 * Test double for the store administrator interface: most methods do nothing or return null, while
 * a few getters hand back fixed dummy chat, route, line and stop data so callers can run without
 * network or persistence. Three fields carry state between calls: fillAllLineStops appends to the
 * list getAllLineStops returns, and setDummySectorPreordersJobs appends to the list
 * getAllSectorPreorders returns. Tests therefore call those fill methods before reading. The
 * setters ignore their arguments and never change what the getters return.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.LineStop;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.Linienfahrt;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.chat.ChatroomData;
import com.elledor.mytaxidriver.modelLayer.interactors.IStoreAdministrator;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;
import java.util.Date;

public class MockStoreAdministrator  implements IStoreAdministrator {

    private ArrayList<ChatroomData> chatrooms = new ArrayList<>();
    /**
     * Backing list for getAllLineStops. It starts empty, grows by five entries per
     * fillAllLineStops call and is never cleared.
     */
    ArrayList<RouteStopDTO> routes = new ArrayList<RouteStopDTO>();
    /**
     * Single LineStop reused by every fillAllLineStops call, so its fields are reassigned rather
     * than a new stop being created.
     */
    LineStop lineStop = new LineStop();
    /**
     * Backing list for getAllSectorPreorders. setDummySectorPreordersJobs adds one sector per
     * call, and setAllSectorPreorders does not touch it.
     */
    ArrayList<TaxiDriverResponse.SectorPreorder> preordersArr = new ArrayList<>();


    @Override
    public void doStoreAppData(String whichclass, String who, String why) {

    }

    @Override
    public void doStoreAppData(String whichclass, String who, String why, Activity act) {

    }

    @Override
    public void saveToken(String theneworderid) {

    }

    @Override
    public void setOpenChatroom(ChatStore chatstore) {

    }

    @Override
    public void reloadStore(Context ctx){

    }

    /**
     * Both getStore overloads return null, so code that reads the Store through this double gets
     * no store object.
     */
    @Override
    public Store getStore() {
        return null;
    }

    @Override
    public Store getStore(Activity context) {
        return null;
    }

    @Override
    public void handleFetchedRouteReceived(String resultstring) {

    }
    @Override
    public void handleFetchedLineReceived(String resultstring) {

    }

    @Override
    public void handleBusstopReceived(String resultstring) {

    }

    @Override
    public void handleBusstopFinishedReceived(String resultstring) {

    }

    @Override
    public void handleEarningsReceived(String resultstring) {

    }

    @Override
    public void handleLineEarningsReceived(String resultstring) {

    }

    @Override
    public void handleAllLinesForDrivers(String resultstring) {

    }

    @Override
    public void handleSaveASTRouten(String resultstring) {

    }

    @Override
    public void registerReceivers() {

    }

    @Override
    public void safeUnregister(BroadcastReceiver receiver) {

    }

    @Override
    public void unregisterReceivers() {

    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void setActivity(Activity mactivity) {

    }

    /**
     * Builds a new ChatStore on every call with chatid "1" and unreadMessages 1. It holds a single
     * message with index -2 and flag 1, dated at call time.
     */
    @Override
    public ChatStore getOpenChatroom() {
        ChatStore store = new ChatStore();

        ArrayList<ChatStore.Chatmessage> list = new ArrayList<ChatStore.Chatmessage>();
        ChatStore.Chatmessage dummy = new ChatStore.Chatmessage();
        dummy = new ChatStore.Chatmessage();
        dummy.driverid = new String("-2");
        dummy.date = new Date();
        dummy.text = "Testmessage";
        dummy.index = -2;
        dummy.flag = 1;
        list.add(dummy);
        store.chatid = "1";
        store.latestMessageDate = new Date();
        store.unreadMessages = 1;
        store.messages = list;

        return store;
    }


    /**
     * Fills the list with five entries that are all the same RouteDTO instance, wrapping one
     * Linienfahrt with lineid "101" and linejobid "3". A change made through one entry shows
     * through all five. getAllLines below builds identical data.
     */
    @Override
    public ArrayList<RouteDTO> getAllRoutes() {

        ArrayList<RouteDTO> routes = new ArrayList<RouteDTO>();
        Linienfahrt dummy = new Linienfahrt();
        Date date = new Date();

        dummy.free1 = "1";
        dummy.free2 = "2";
        dummy.free3 = "3";
        dummy.lineid = "101";
        dummy.linejobid = "3";
        dummy.linename = "test";
        dummy.linestatus = 1;
        dummy.startDate = date;
        dummy.taxameter = "7";
        dummy.useTaxameter = true;
        RouteDTO dto = new RouteDTO(dummy);

        // Adds the same dto reference on each pass, so the list has size 5 but holds only one
        // distinct element.
        for (int i = 0;i < 5; i++){
            routes.add(dto);
        }

        return routes;
    }

    @Override
    public ArrayList<RouteDTO> getAllLines() {
        ArrayList<RouteDTO> routes = new ArrayList<RouteDTO>();
        Linienfahrt dummy = new Linienfahrt();
        Date date = new Date();

        dummy.free1 = "1";
        dummy.free2 = "2";
        dummy.free3 = "3";
        dummy.lineid = "101";
        dummy.linejobid = "3";
        dummy.linename = "test";
        dummy.linestatus = 1;
        dummy.startDate = date;
        dummy.taxameter = "7";
        dummy.useTaxameter = true;
        RouteDTO dto = new RouteDTO(dummy);

        for (int i = 0;i < 5; i++){
            routes.add(dto);
        }

        return routes;
    }

    /**
     * Returns the live routes field rather than a copy, so it is empty until fillAllLineStops
     * runs. A caller that changes the returned list changes the mock's state.
     */
    @Override
    public ArrayList<RouteStopDTO> getAllLineStops() {
        return routes;
    }

    /**
     * Builds a fresh list on each call with five references to one RouteStopDTO. The coordinates
     * are the literal strings "lat" and "lon", and pickuptime is the call time.
     */
    @Override
    public ArrayList<RouteStopDTO> getAllStops() {
        ArrayList<RouteStopDTO> stops = new ArrayList<RouteStopDTO>();
        LineStop dummy = new LineStop();
        Date date = new Date();
        dummy.active = true;
        dummy.earning = "earning";
        dummy.latitude = "lat";
        dummy.linejobstopid = "linejobsstopid";
        dummy.linestatus = 1;
        dummy.linestopaddress = "linestopadress";
        dummy.linestopcustomer = "linestopcustomer";
        dummy.linestopid = "linestopid";
        dummy.longitude = "lon";
        dummy.outonly = true;
        dummy.passed = true;
        dummy.pickuptime = date;

        RouteStopDTO dto = new RouteStopDTO(dummy);

        for (int i = 0; i < 5; i++){
            stops.add(dto);
        }

        return stops;
    }

    /**
     * Empty setter: the data passed in is discarded, so the getters keep returning their fixed
     * dummy values.
     */
    @Override
    public void setAllRoutes(ArrayList<RouteDTO> allroutessetup) {

    }

    @Override
    public void setAllLines(ArrayList<RouteDTO> allroutessetup) {

    }

    @Override
    public void setAllStops(ArrayList<RouteStopDTO> allroutes) {

    }

    @Override
    public void setAllLineStops(ArrayList<RouteStopDTO> allroutessetup) {

    }

    @Override
    public void setContacts(ArrayList<Store.Contact> thecontacts) {

    }


    @Override
    public ArrayList<Store.Contact> getContacts() {
        return null;
    }

    @Override
    public String getAutoredToken() {
        return null;
    }


    @Override
    public RouteDTO findLinienfahrt(String tempjobid) {
        return null;
    }

    @Override
    public RouteDTO findRoute(String tempjobid) {
        return null;
    }

    @Override
    public void linienfahrtAendern(String neuologinwert) {

    }


    @Override
    public RouteStopDTO findRouteStopWithId(String stopid) {
        return null;
    }

    @Override
    public RouteStopDTO findLineStopWithId(String stopid) {
        return null;
    }

    @Override
    public void setAllSectorPreorders(ArrayList<TaxiDriverResponse.SectorPreorder> orders) {

    }

    /**
     * Returns the live preordersArr list, which is empty until setDummySectorPreordersJobs is
     * called.
     */
    @Override
    public ArrayList<TaxiDriverResponse.SectorPreorder> getAllSectorPreorders() {
        return preordersArr;
    }

    @Override
    public void handleJobForSectorReceived(String resultstring) {

    }

    @Override
    public void clearSectorsInStore() {

    }

    @Override
    public void saveAlleRouten() {

    }

    /**
     * Each call overwrites the shared lineStop fields and appends five references to one new
     * RouteStopDTO to routes. Two calls therefore give ten entries.
     */
    public void  fillAllLineStops() {
        Date date = new Date();
        lineStop.active = true;
        lineStop.earning = "earning";
        lineStop.latitude = "lat";
        lineStop.linejobstopid = "linejobsstopid";
        lineStop.linestatus = 1;
        lineStop.linestopaddress = "linestopadress";
        lineStop.linestopcustomer = "linestopcustomer";
        lineStop.linestopid = "linestopid";
        lineStop.longitude = "lon";
        lineStop.outonly = true;
        lineStop.passed = true;
        lineStop.pickuptime = date;
        RouteStopDTO dto = new RouteStopDTO(lineStop);

        for (int i = 0; i < 5; i++){
            routes.add(dto);
        }

    }

    /**
     * Wraps the given job in one sector with sectorid "1" and appends that sector. Each call adds
     * another sector with the same id, so repeated calls produce duplicate ids.
     */
    public void setDummySectorPreordersJobs(TaxiDriverResponse.SectorPreorderJob jobnormal) {
       ArrayList<TaxiDriverResponse.SectorPreorderJob> alljobs = new ArrayList<>();
       alljobs.add(jobnormal);
       TaxiDriverResponse.SectorPreorder preorder1 = new TaxiDriverResponse.SectorPreorder();
       preorder1.sectorid = "1";
       preorder1.sectorjobs = new ArrayList<>();
       preorder1.sectorjobs.add(jobnormal);
       preordersArr.add(preorder1);
    }
}
