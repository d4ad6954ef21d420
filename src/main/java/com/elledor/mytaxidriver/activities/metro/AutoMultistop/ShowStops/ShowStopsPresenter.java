/*
 * Holds the stops and the job for one token, both loaded from the DependencyRegistry's jobs store,
 * and serves them to the stop list one index at a time. setup must run before setOldData, because
 * setup clears the old-list marker that setOldData then derives from the earlier list's size.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public class ShowStopsPresenter extends CommonDeps implements IShowStopsPresenter {
    private ArrayList<TaxiDriverResponse.StopData> alleStops;
    private TaxiDriverResponse.Job displayedJob = null;
    private int lastOfOldEntries = -1;
    private Gson gson = new Gson();

    public void setup(String token) {
        lastOfOldEntries = -1;
        alleStops = new ArrayList<TaxiDriverResponse.StopData>();

        // Both lookups use the same token; a null stop list leaves alleStops empty rather than
        // null.
        displayedJob = DependencyRegistry.getInstance().jobs().findJobWithToken(token);

        ArrayList<TaxiDriverResponse.StopData> alle = DependencyRegistry.getInstance().jobs().findStopList(token);
        if (alle != null)
            alleStops.addAll(alle);
    }

    public void setOldData(String oldlist) {
        lastOfOldEntries = -1;

        ArrayList<TaxiDriverResponse.StopData> oldStops = gson.fromJson(oldlist, new TypeToken<ArrayList<TaxiDriverResponse.StopData>>() {
        }.getType());
        if (oldStops != null) {
            // Keeps size minus one as the highest old index; an empty earlier list gives -1, the
            // same as no list.
            lastOfOldEntries = oldStops.size() - 1;
        }
    }

    public String getPersonString(String ts) {
        String tsf = "";
        int tselps = 0;
        if (ts != null) {
            try {
                tselps = Integer.parseInt(ts);
            }
            catch (Exception e) {
                return "";
            }

            tsf = DependencyRegistry.getInstance().resources().getString(R.string.person_plur);

            // Only an exact count of 1 takes the singular word; "3" yields "3 " plus the plural
            // word, and a non-number yields "".
            if (tselps == 1) {
                tsf = getContext().getString(R.string.person_sing);
            }

            String sf = ts + " " + tsf;

            return sf;
        }
        return "";
    }

    public int getNumberOfStops() {
        if (alleStops != null) {
            return alleStops.size();
        }
        return 0;
    }

    public TaxiDriverResponse.StopData getStop(int index) {
        // An index at or past the end gives null instead of throwing.
        if (alleStops != null && index < alleStops.size()) {
            return alleStops.get(index);
        }
        return null;
    }

    public String getJobstatus() {
        if (displayedJob != null)
            return displayedJob.jobdone;
        // When no job was found, status "0" makes every row white in the activity.
        return "0";
    }

    public int getLastIndex() {
        return lastOfOldEntries;
    }
}
