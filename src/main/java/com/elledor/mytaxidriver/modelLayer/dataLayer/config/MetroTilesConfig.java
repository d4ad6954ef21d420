/*
 * Maps the metrotiles entries of a configuration JSON string to numeric tile types, with a
 * built-in layout for one app type. The constructor builds the name-to-type table and, when
 * getVars reports app type 2, seeds ten default types. parseConfigJSONString walks functions, then
 * layouts, then metrotiles, and only for a non-empty array replaces the list with each name's
 * looked-up type. Invalid JSON or an absent or empty array leaves the defaults or an earlier
 * result in place. The remaining methods read the count, whether any tile exists, and the type at
 * a position.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.config;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MetroTilesConfig extends CommonDeps {

    /**
     * Ordered tile types. For app type 2 the list is non-empty from construction, so isCustomized
     * is true there even before any config is parsed.
     */
    private ArrayList<Integer> arrItemList = new ArrayList<>();
    private HashMap<String, Integer> mapItems = new HashMap<>();

    /**
     * constructor
     */
    public MetroTilesConfig() {
        // The table is filled first so it is ready for any later parse; the seeding below does not
        // use it.
        prepareHashMap();

        // default tile layout for app type 2
        if (getVars().getAppType() == 2) {
            // Default order for app type 2 is 0, 4, 2, 21, 3, 6, 9, 1, 14, 15. In the table these
            // are job, busy, mtcall, info, mtvoice, map, break, mtchat, testdrive and exit.
            arrItemList.add(0);
            arrItemList.add(4);
            arrItemList.add(2);
            arrItemList.add(21);

            arrItemList.add(3);
            arrItemList.add(6);
            arrItemList.add(9);
            arrItemList.add(1);

            arrItemList.add(14);
            arrItemList.add(15);
        }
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

        // Logged before the null check, so it appears even when the string failed to parse.
        Timber.d("PARSE TILES");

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
                        jsonArray = layouts.getJSONArray("metrotiles");
                    } catch (JSONException e) {
                        jsonArray = null;
                        e.printStackTrace();
                    }

                    if (jsonArray != null) {

                        if (jsonArray.length() > 0) {

                            // Clearing here drops the default layout as soon as a non-empty array
                            // arrives. If the first element then fails to read, no tiles remain.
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
                                // Each raw name is logged before lookup, including names that
                                // later fall back to 12.
                                Timber.d("" + strItemName);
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

    public int getItemTypeNameAt(int index) {

        if (index < numberOfButtons()) {
            return arrItemList.get(index);
        }

        // Past-the-end indices yield 12, the same value the table assigns to "empty".
        return 12; // default

    }


    /**
     * parseItemTypeName
     */
    private void parseItemTypeName(String strItemName) {

        // unknown names fall back to the empty tile
        int type = 12;
        Integer nMapType;

        // Null or unknown names still add an entry. For example, ["job", "xyz", "qr"] gives [0,
        // 12, 13].
        if ((strItemName != null) && ((nMapType = mapItems.get(strItemName)) != null)) {
            type = nMapType;
        }

        arrItemList.add(type);

    }

    /**
     * prepareHashMap
     */
    private void prepareHashMap() {
        // Keys are matched exactly and each value is distinct, so every type traces back to one
        // name; no name yields 16 or 18.
        mapItems.put("ast", 10);
        mapItems.put("break", 9);
        mapItems.put("busline", 11);
        mapItems.put("busy", 4);

        mapItems.put("mtcall", 2);
        mapItems.put("mtchat", 1);
        mapItems.put("job", 0);
        mapItems.put("map", 6);

        mapItems.put("more", 7);
        mapItems.put("preorder", 8);
        mapItems.put("rank", 5);
        mapItems.put("mtvoice", 3);

        mapItems.put("empty", 12);
        mapItems.put("qr", 13);
        mapItems.put("testdrive", 14);
        mapItems.put("exit", 15);

        mapItems.put("bluetooth", 17);
        mapItems.put("cardpayment", 19);
        mapItems.put("taotopay", 31);
        mapItems.put("alarm", 20);

        mapItems.put("passenger", 23);
        mapItems.put("info", 21);
        mapItems.put("health", 22);
        mapItems.put("camera", 24);

        mapItems.put("mobilepay", 25);
        mapItems.put("lockscreen", 26);
        mapItems.put("logbook", 27);
        mapItems.put("medcamera", 28);

        mapItems.put("gasstation", 29);
        mapItems.put("pschein", 30);
    }

}
