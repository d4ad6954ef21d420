/*
 * Parses the top tab layout from a configuration JSON string into an ordered list of item names.
 * The path is functions, then layouts, then toptab. A non-empty array replaces the stored names,
 * while invalid JSON, a missing key or an empty array keeps whatever was stored before, and each
 * failure is printed as a stack trace. numberOfButtons, isCustomized and getItemTypeNameAt read
 * that list.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopTabConfig {

    /**
     * Empty until a successful parse, so isCustomized reports false for a config without toptab.
     */
    private ArrayList<String> arrItemList = new ArrayList<>();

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
                        jsonArray = layouts.getJSONArray("toptab");
                    } catch (JSONException e) {
                        jsonArray = null;
                        e.printStackTrace();
                    }

                    if (jsonArray != null) {

                        if (jsonArray.length() > 0) {

                            // Cleared only once a non-empty array is known. If an element later
                            // fails to read, the result is a fresh, possibly shorter list rather
                            // than the old one.
                            arrItemList.clear();

                            String strItemName;

                            //button
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    strItemName = jsonArray.getString(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Stops at the first element that getString cannot read;
                                    // earlier names stay in the list.
                                    break;
                                }

                                arrItemList.add(strItemName);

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


    public String getItemTypeNameAt(int index) {

        // Indices at or past the end yield null rather than throwing.
        if (index < numberOfButtons()) {
            return arrItemList.get(index);
        }

        return null;

    }


}
