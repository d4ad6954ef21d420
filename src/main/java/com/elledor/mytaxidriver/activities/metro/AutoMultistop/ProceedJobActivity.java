/*
 * Shows the stops of the currently displayed job as a list. The driver taps each stop to switch it
 * between visited and not visited, and a footer row below the stops holds back and proceed
 * buttons. On every resume, refresh reloads the job and its stops. checkTokenList then gives the
 * presenter's token-keyed map an entry for that job, filled with independent copies of the stops
 * that all start flagged "1". getView reads each row's state from that entry and routeStopPressed
 * flips it. handleEndOfJob sends the entry as JSON in a broadcast and closes the screen.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * This class represents the dialog to mark which stops of a job were visited
 */
public class ProceedJobActivity extends BaseActivity
{
    private static final String TAG = "ProceedJobActivity";

    /**
     * Stops of the displayed job in row order; a row's position is also its index into the
     * presenter map's list for this job, so both lists must keep the same order and length.
     */
    private ArrayList<TaxiDriverResponse.StopData> stoplist = new ArrayList<>();
    /**
     * Used both to deep-copy stops through a JSON round trip in checkTokenList and to serialize
     * the outgoing stop list in handleEndOfJob.
     */
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    private ProceedJobAdapter adapter;
    /**
     * Resolved by refresh from the displayed token; stays null when no job matches that token.
     */
    private TaxiDriverResponse.Job displayedJob;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.showstops);

        SystemTools.updateScreenOrientationForActivity(this);

        ListView listView = findViewById(R.id.showStopsListView);
        if (listView != null)
        {
            adapter = new ProceedJobAdapter();
            listView.setAdapter(adapter);
            // A transparent selector keeps the press highlight from covering the white or light
            // grey row background that shows a stop's state.
            listView.setSelector(android.R.color.transparent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getRouter().addScreenToHistory(53);
        SystemTools.updateScreenOrientationForActivity(this);
        // Reloading here rather than only in onCreate makes the rows follow whichever job token is
        // displayed each time the screen returns to the foreground.
        refresh();
    }

    class ProceedJobAdapter extends BaseAdapter
    {
        public int getCount()
        {
            // One extra row for the footer: three stops give four rows, positions 0 to 2 for stops
            // and 3 for the buttons.
            return stoplist.size()+1;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TaxiDriverResponse.StopData stopdata;

            if (position < stoplist.size())
            {
                // A fresh row is inflated on every call instead of reusing convertView, so stop
                // rows and the footer, which use different layouts, never share a view.
                convertView = inflater.inflate(R.layout.stopcell, null);

                stopdata = stoplist.get(position);

                RelativeLayout relLayout = convertView.findViewById(R.id.relStopcell);
                relLayout.setOnClickListener(v ->
                {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    routeStopPressed(v);
                });

                String destination = "";

                if (stopdata.free1 != null)
                {
                    destination = stopdata.free1;
                }

                String statusString;

                Map<String, List<TaxiDriverResponse.StopData>> map =
                        DependencyRegistry.getInstance().getProceedJobPresenter().getMapJobTokenToMissingList();

                // Without a map entry for this job, the row keeps its layout background and reads
                // as visited.
                if(map.get(displayedJob.token) != null) {
                    // The state comes from the map's copy at the same position, not from stoplist,
                    // so the map list must have at least as many entries as stoplist; this holds
                    // when checkTokenList built it from these stops. A value of "1" means visited
                    // (white); any other value means not visited (light grey).
                    if ("1".equals(map.get(displayedJob.token).get(position).free2)) {
                        //Haltestelle OK -> Hintergrundfarbe white
                        if (relLayout != null)
                        {
                            relLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        statusString = destination + " " + ProceedJobActivity.this.getString(R.string.was_there);
                    } else {
                        if (relLayout != null) {
                            relLayout.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                        }
                        statusString = destination + " " + ProceedJobActivity.this.getString(R.string.was_not_there);
                    }
                } else {
                    statusString = destination + " " + ProceedJobActivity.this.getString(R.string.was_there);
                }

                // The position travels in the tag so routeStopPressed knows which map entry to
                // toggle.
                relLayout.setTag(position);

                TextView street= (TextView) convertView.findViewById(R.id.tvStopStreet);
                if (street != null)
                {
                    if(stopdata.street != null)
                    {
                        street.setText("" + stopdata.street);
                    }
                }

                TextView city = convertView.findViewById(R.id.tvStopCity);
                if (city != null)
                {
                    if (stopdata.city != null)
                    {
                        String text = "";
                        if(stopdata.plz != null)
                        {
                            text+=stopdata.plz+" ";
                        }
                        // Digits are stripped from the city and the postcode goes in front: plz
                        // "12345" and city "Town 2" give "12345 Town ".
                        text = text + stopdata.city.replaceAll("[0-9]","");
                        city.setText(text);
                    }
                }

                TextView taxisize = convertView.findViewById(R.id.tvStopPassengers);
                if (taxisize != null)
                {
                    if (stopdata.taxisize != null)
                    {
                        taxisize.setText(getPersonString(stopdata.taxisize));
                    }
                }

                TextView destinationTextView = convertView.findViewById(R.id.tvStopDetails);
                if (destinationTextView != null)
                {
                    if (statusString != null)
                    {
                        destinationTextView.setText(statusString);
                    }
                }

                TextView time = convertView.findViewById(R.id.tvStopTime);
                if (time != null)
                {
                    if (stopdata.time != null)
                    {
                        time.setText(Utils.getTimeString(stopdata.time));
                    }
                }

                // getLastIndex returns size minus one, for example 2 for three stops. Rows after
                // that index get red text and all others black.
                int laststop = getLastIndex();

                if (laststop != -1)
                {
                    if (position > laststop)
                    {
                        if (street != null)
                        {
                            street.setTextColor(getResources().getColor(R.color.red));
                        }

                        if (taxisize != null)
                        {
                            taxisize.setTextColor(getResources().getColor(R.color.red));
                        }

                        if (destinationTextView != null)
                        {
                            destinationTextView.setTextColor(getResources().getColor(R.color.red));
                        }

                        if (time != null)
                        {
                            time.setTextColor(getResources().getColor(R.color.red));
                        }
                    }
                    else
                    {
                        if (street != null)
                        {
                            street.setTextColor(getResources().getColor(R.color.black));
                        }

                        if (taxisize != null)
                        {
                            taxisize.setTextColor(getResources().getColor(R.color.black));
                        }

                        if (destinationTextView != null)
                        {
                            destinationTextView.setTextColor(getResources().getColor(R.color.black));
                        }

                        if (time != null)
                        {
                            time.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                else
                {
                    if(street != null)
                    {
                        street.setTextColor(getResources().getColor(R.color.black));
                    }

                    if(taxisize != null)
                    {
                        taxisize.setTextColor(getResources().getColor(R.color.black));
                    }

                    if(destinationTextView != null)
                    {
                        destinationTextView.setTextColor(getResources().getColor(R.color.black));
                    }

                    if(time != null)
                    {
                        time.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            else
            {
                // Reached only for the final position, which equals stoplist.size().
                convertView = inflater.inflate(R.layout.proceedfootercell, null);

                Button btnBack = convertView.findViewById(R.id.btnBack);
                if (btnBack != null)
                {
                    btnBack.setOnClickListener(v -> {
                        // Clears both payment jobs on the main activity when the registry and its
                        // activity exist; the cast expects that activity to be a MainActivity.
                        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null)
                        {
                            ((MainActivity) DependencyRegistry.getInstance().activity()).
                                    JobForMobilePayment = null;
                            ((MainActivity) DependencyRegistry.getInstance().activity()).
                                    JobForMobileCardPayment = null;
                        }
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        // Closes without the end-job broadcast; the marks stay in the presenter
                        // map under this job's token.
                        finish();
                    });
                }

                Button btnProceed = convertView.findViewById(R.id.btnProceed);
                if (btnProceed != null)
                {
                    btnProceed.setOnClickListener(v -> {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        handleEndOfJob();
                    });
                }
            }

            return convertView;
        }
    }

    private int getLastIndex()
    {
        // Returns -1 when there are no stops.
        return stoplist.size()-1;
    }

    public String getJobstatus()
    {
        // Defaults to "0" when no job is loaded; otherwise returns the job's own value unchanged,
        // which may be null.
        String jobdone = "0";

        if (displayedJob != null)
        {
            jobdone = displayedJob.jobdone;
        }
        return jobdone;
    }

    /**
     * Create a string to display that this job is from a certain {@param number} of persons
     *
     * @param number the number of person as {@link String} value
     * @return the displayed string
     */
    private String getPersonString(final String number)
    {
        String persons = "";

        if (number != null)
        {
            int personlong;
            try
            {
                // A value that does not parse as an integer gives an empty string: "abc" returns
                // "", "1" returns "1" plus the singular word, and "0" or "3" use the plural word.
                personlong = Integer.parseInt(number);
            }
            catch (Exception ex)
            {
                return persons;
            }

            // The plural comes from the registry's resources, while the singular comes from
            // getContext().
            String personPlural = DependencyRegistry.getInstance().resources().getString(R.string.person_plur);
            String personString = getContext().getString(R.string.person_sing);

            if (personlong != 1)
            {
                personString = personPlural;
            }

            persons = number + " " + personString;
        }
        return persons;
    }

    private void refresh()
    {
        // Starting from a new empty list means that a missing job or stop list leaves zero stop
        // rows and only the footer.
        stoplist = new ArrayList<>();
        String token = DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();

        displayedJob = DependencyRegistry.getInstance().jobs().findJobWithToken(token);

        if (displayedJob != null)
        {
            ArrayList<TaxiDriverResponse.StopData> tempstoplist =
                    DependencyRegistry.getInstance().jobs().findStopList(displayedJob.token);

            if (tempstoplist != null)
            {
                stoplist.addAll(tempstoplist);
            }
        }

        // The map entry has to exist before the redraw, because getView reads row states from it.
        checkTokenList();
        adapter.notifyDataSetChanged();
    }

    /**
     * This method checks if there is a list in the presenter's job token map for the job
     * {@link #displayedJob}. If there is no entry, the method creates one.
     */
    private void checkTokenList() {
        Map<String, List<TaxiDriverResponse.StopData>> map = DependencyRegistry.getInstance().getProceedJobPresenter().getMapJobTokenToMissingList();
        // No entry is made when the job or its token is null. An existing entry is never replaced,
        // so earlier marks for the same token are kept across refreshes.
        if(displayedJob != null && displayedJob.token != null) {
            if (map.get(displayedJob.token) == null) {
                if (stoplist != null) {
                    List<TaxiDriverResponse.StopData> storedStopData = new ArrayList<>();
                    for (TaxiDriverResponse.StopData stop : stoplist) {
                        // The serialize-then-parse round trip gives new StopData objects, so
                        // changing free2 on the copies leaves the objects in stoplist unchanged.
                        String serialization = gson.toJson(stop, TaxiDriverResponse.StopData.class);
                        TaxiDriverResponse.StopData stopcopy = gson.fromJson(serialization, TaxiDriverResponse.StopData.class);
                        // Every stop starts as visited, so the driver only has to mark the stops
                        // that were missed.
                        stopcopy.free2 = "1"; //initial setting value
                        storedStopData.add(stopcopy);
                    }
                    map.put(displayedJob.token, storedStopData);
                }
            }
        }
    }

    /**
     * This method is called if the user presses one of the {@link #stoplist} elements (= stopcells)
     * if presses one of the cells, the color and the text should
     * 1. change to a "white" or "grey" color (grey = lightgrey)
     * 2. change the status info key from 1 -> 0 or 0 -> 1 (only for the return value)
     * 3. set the text
     *
     * Additional:
     * If {@param cellview == null} => the method will be escaped
     *
     * @param cellview the pressed cell
     */
    private void routeStopPressed(View cellview)
    {
        if (cellview != null)
        {
            // The tag is set in getView; a missing tag falls back to the first stop.
            Integer iPos = (Integer) cellview.getTag();
            if (iPos == null)
            {
                iPos = 0;
            }

            Map<String, List<TaxiDriverResponse.StopData>> map = DependencyRegistry.getInstance().getProceedJobPresenter().getMapJobTokenToMissingList();

            //if we drive multiple jobs at one day, we have to create a separate stop list for each job
            if(map.get(displayedJob.token) == null) {
                // Rebuilds the entry from the current stoplist when it is missing, so the lookup
                // below has a list to toggle.
                checkTokenList();
            }

            //Toggle the color: if the element has already set to "lightgrey" (= not there), then the next
            //status is "there or not" -> setback the color to "0", else  set to lightgrey
            String val = map.get(displayedJob.token).get(iPos).free2;

            // Toggles the state: "1" becomes "0" (not visited, grey), and "0" or any other value
            // becomes "1" (visited, white).
            if("1".equals(val)) {
                //Set grey color
                map.get(displayedJob.token).get(iPos).free2 = "0";
            } else {
                //set white back
                map.get(displayedJob.token).get(iPos).free2 = "1";
            }

            // The redraw runs getView again, which repaints the background and status text from
            // the new flag.
            adapter.notifyDataSetChanged();

            Timber.d("routePressed " + iPos);
        }
    }

    /**
     * This method is called when the user presses the button "PROCEED" on the opened dialog.
     * It sends a broadcast to end the job with its stops and closes the activity.
     *
     * If a stop list exists for the displayed job, the broadcast contains it as JSON in the
     * "com.elledor.taxibutton.intent.extra.STOPLIST" extra.
     */
    private void handleEndOfJob()
    {
        final String ACTION_ENDJOBWITHSTOPS = "com.elledor.taxibutton.intent.action.ENDJOBWITHSTOPS";
        final String EXTRA_ENDJOBSTOPLIST = "com.elledor.taxibutton.intent.extra.STOPLIST";

        Intent intent = new Intent(ACTION_ENDJOBWITHSTOPS);
        // This list holds the toggled copies; when the job has no entry, the broadcast goes out
        // without the stop-list extra.
        List<TaxiDriverResponse.StopData> data = DependencyRegistry.getInstance().getProceedJobPresenter().getMapJobTokenToMissingList().get(displayedJob.token);
        if(data != null) {
            try {
                // If serialization throws, the exception is dropped and the broadcast is still
                // sent, without the extra.
                String jsonString = gson.toJson(data);
                intent.putExtra(EXTRA_ENDJOBSTOPLIST, jsonString);
            }  catch (Exception ex) {
            }
        }

        // Setting the package limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // The screen closes right after the broadcast, whether or not the extra was attached.
        finish();
    }
}
