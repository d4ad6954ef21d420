/*
 * Turns the jobitems list of a configuration JSON string into numeric tile types. The constructor
 * fills a name-to-type table first, which parseConfigJSONString relies on. That method walks
 * functions, then layouts, then jobitems, and for a non-empty array replaces the stored types with
 * each name looked up in the table. Invalid JSON or a missing or empty array keeps the previous
 * list. Callers then read the count, whether anything was configured, and the type at a position.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.config;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobTilesConfig {

    /**
     * Resolved tile types in configured order; empty until a parse succeeds.
     */
    private ArrayList<Integer> arrItemList = new ArrayList<>();
    /**
     * Fixed lookup from config name to type, filled once by the constructor.
     */
    private HashMap<String, Integer> mapItems = new HashMap<>();

    /**
     * constructor
     */
    public JobTilesConfig() {
        prepareHashMap();
    }

    public void parseConfigJSONString(String jsonstring) {

        JSONArray jsonArray;
        JSONObject layouts, JSONobjCurrent;
        JSONObject obj = null;

        try {
            obj = new JSONObject(jsonstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (obj != null) {

            //functions
            JSONobjCurrent = null;
            try {
                JSONobjCurrent = obj.getJSONObject("functions");
            } catch (JSONException e) {
                JSONobjCurrent = null;
                e.printStackTrace();
            }

            if (JSONobjCurrent != null) {

                //layouts
                layouts = null;
                try {
                    layouts = JSONobjCurrent.getJSONObject("layouts");
                } catch (JSONException e) {
                    layouts = null;
                    e.printStackTrace();
                }

                if (layouts != null) {

                    //array
                    jsonArray = null;
                    try {
                        jsonArray = layouts.getJSONArray("jobitems");
                    } catch (JSONException e) {
                        jsonArray = null;
                        e.printStackTrace();
                    }

                    if (jsonArray != null) {

                        if (jsonArray.length() > 0) {

                            // Old types are discarded only after a non-empty array is found. If an
                            // element later fails to read, the list holds just the types parsed
                            // before it.
                            arrItemList.clear();

                            String strItemName;

                            //button
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    strItemName = jsonArray.getString(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }

                                parseItemTypeName(strItemName);

                            }
                        }

                    }

                }
            }

        }

    }


    public int numberOfButtons() {
        return arrItemList.size();
    }

    public boolean isCustomized() {
        int count = arrItemList.size();
        return (count > 0);
    }

    /**
     * Indices at or past the end return 12 instead of reading the list.
     */
    public int getItemTypeNameAt(int index) {

        if (index < numberOfButtons()) {
            return arrItemList.get(index);
        }

        return 12; // default

    }


    /**
     * parseItemTypeName
     */
    private void parseItemTypeName(String strItemName) {

        // unknown names fall back to the map tile
        int type = 1;
        Integer nMapType;

        // Null or unmapped names still add an entry, so the list length equals the number of names
        // read. For example, ["call", "foo"] becomes [2, 1].
        if ((strItemName != null) && ((nMapType = mapItems.get(strItemName)) != null)) {
            type = nMapType;
        }

        arrItemList.add(type);

    }

    /**
     * prepareHashMap
     */
    private void prepareHashMap() {
        // Keys match case-sensitively, so "Call" would miss and resolve to 1.
        mapItems.put("call", 2);
        mapItems.put("comment", 8);
        mapItems.put("map", 1);
        mapItems.put("retour", 5);

        mapItems.put("route", 4);
        mapItems.put("trash", 7);
        mapItems.put("signature", 9);
        mapItems.put("qr", 10);

        mapItems.put("printer", 11);
        mapItems.put("cardpayment", 12);
        mapItems.put("station", 13);
        mapItems.put("medcam", 17);
    }

}
