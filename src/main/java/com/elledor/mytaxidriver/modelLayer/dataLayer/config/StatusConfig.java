/*
 * Reads custom status buttons from a configuration JSON string, each pairing a button label with
 * an action name. parseConfigJSONString empties the list first, then walks functions, layouts and
 * statusbuttons. It adds one CustomStatus per object, reading the two fields through
 * ParseTools.getJSONString. Because of that early clear, invalid JSON or a missing array leaves no
 * buttons, unlike the tab and tile configs, which keep their old entries. The index getters return
 * the label or action at a position.
 */
package com.elledor.mytaxidriver.modelLayer.dataLayer.config;

import com.elledor.mytaxidriver.helper.ParseTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusConfig {

    /**
     * Ordered buttons as parsed. Positions match the statusbuttons indices up to the first element
     * that fails to read.
     */
    private ArrayList<CustomStatus> arrStatusList = new ArrayList<>();

    public void parseConfigJSONString(String jsonstring) {

        if (arrStatusList != null) {
            // The reset happens before parsing, so each call reflects only the given string.
            arrStatusList.clear();
        }

        JSONArray jsonArray;
        JSONObject layouts, JSONobjCurrent;
        JSONObject button, obj = null;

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
                        jsonArray = layouts.getJSONArray("statusbuttons");
                    } catch (JSONException e) {
                        jsonArray = null;
                        e.printStackTrace();
                    }

                    if (jsonArray != null) {

                        if (jsonArray.length() > 0) {

                            //button
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    button = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // An element that is not an object stops the loop; buttons
                                    // added before it remain.
                                    break;
                                }

                                if (button != null) {

                                    // Both fields go through ParseTools, and whatever it returns
                                    // for a missing key is stored as is.
                                    String buttontext = ParseTools.getJSONString(button, "statusbuttontext");
                                    String actionname = ParseTools.getJSONString(button, "statusaction");

                                    addCustomStatus(buttontext, actionname);

                                }

                            }

                        }

                    }

                }
            }

        }

    }


    public int numberOfButtons() {
        return arrStatusList.size();
    }

    public boolean isCustomized() {
        int count = arrStatusList.size();
        return (count > 0);
    }

    /**
     * Protected, so subclasses can add entries outside parsing; entries are appended in call
     * order.
     */
    protected void addCustomStatus(String buttontext, String actionname) {
        arrStatusList.add(new CustomStatus(buttontext, actionname));
    }

    /**
     * Indices at or past the end give null; getActionNameOfIndex uses the same check.
     */
    public String getButtonTextOfIndex(int index) {
        if (index < numberOfButtons()) {
            return arrStatusList.get(index).strButtonText;
        }
        return null;
    }

    public String getActionNameOfIndex(int index) {
        if (index < numberOfButtons()) {
            return arrStatusList.get(index).strActionName;
        }
        return null;
    }

    /**
     * A label and action pair; within this file its public fields are assigned only in the
     * constructor.
     */
    public static class CustomStatus {
        public String strButtonText;
        public String strActionName;

        public CustomStatus(String buttontext, String name) {
            strButtonText = buttontext;
            strActionName = name;
        }
    }

}
