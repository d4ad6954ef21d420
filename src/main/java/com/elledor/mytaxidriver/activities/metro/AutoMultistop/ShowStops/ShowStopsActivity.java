/*
 * Shows the stops of one job as a list that ends with a back row. onCreate takes a presenter from
 * the DependencyRegistry and passes it the job token and the JSON of an earlier stop list from the
 * intent extras. It then attaches StopAdapter, which reads every row's data from that presenter.
 * Each stop row is shaded by comparing the job's status with the stop's own jobdone value. Its
 * text turns red when the stop lies beyond the earlier list. The back row closes the screen, while
 * finishSelf returns a chosen position with RESULT_OK.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops;

import android.app.Activity;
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

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class ShowStopsActivity extends Activity {
    IShowStopsPresenter presenter = null;
    ListView myListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.showstops);
        SystemTools.updateScreenOrientationForActivity(this);

        presenter = DependencyRegistry.getInstance().getShowStopsPresenter();

        // With no extras, neither setup nor setOldData runs, and with ShowStopsPresenter the stop
        // list stays null, so only the back row shows. setup must run first because it resets the
        // old-list marker that setOldData then sets.
        if (getIntent().getExtras() != null) {
            String token = getIntent().getExtras().getString("token");
            presenter.setup(token);

            // The earlier list arrives as a JSON string, and the presenter only uses how many
            // entries it holds.
            String oldsl = (String) getIntent().getExtras().get("oldstoplist");
            presenter.setOldData(oldsl);
        }

        myListView = (ListView) findViewById(R.id.showStopsListView);
        StopAdapter sadap = new StopAdapter();
        myListView.setAdapter(sadap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemTools.updateScreenOrientationForActivity(this);
    }

    /**
     * Hands the chosen row back to the caller in the position extra with RESULT_OK, then closes.
     */
    public void finishSelf(int pos) {
        Intent data = new Intent();
        data.putExtra("position", pos);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Rows 0 to n-1 are stops and row n is the back row, where n is getNumberOfStops; the item and
     * id of a row are just its position.
     */
    public class StopAdapter extends BaseAdapter {

        public int getCount() {
            return presenter.getNumberOfStops() + 1; // add one line for back button
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi;
            // A new row view is inflated on every call and convertView is not reused, so no
            // colours left over from earlier rows need resetting.
            vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi2 = null;
            if (position < presenter.getNumberOfStops()) {
                vi2 = vi.inflate(R.layout.stopcell, null);

                TaxiDriverResponse.StopData sindi = presenter.getStop(position);

                // Shading rules: job status 1 greys every row. A status above 1 leaves a row white
                // when the row's jobdone is larger than the status or equals 1, and greys it
                // otherwise. A status of 0 or below gives white. Example: with status 3, jobdone 5
                // is white, 1 is white, and 2 or 3 are grey.
                String jdone = presenter.getJobstatus();
                String jobDone = sindi.jobdone;
                RelativeLayout master = (RelativeLayout)vi2.findViewById(R.id.relStopcell);
                try {
                    int jdint = Integer.parseInt(jdone);
                    int jobinRow = Integer.parseInt(jobDone);

                    if(jdint == 1) {
                        // all grey
                        master.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                    }
                    else if(jdint > 1) {
                        if(jdint < jobinRow)
                            master.setBackgroundColor(getResources().getColor(R.color.white));
                        else if(jobinRow == 1)
                            master.setBackgroundColor(getResources().getColor(R.color.white));
                        else
                            master.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                    }
                    else {
                        // 0 or below -> white
                        master.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
                catch(Exception e) {
                    // Any parse failure, such as a null or non-numeric status or jobdone, falls
                    // back to white.
                    master.setBackgroundColor(getResources().getColor(R.color.white));
                }

                TextView tvStreet = (TextView) vi2.findViewById(R.id.tvStopStreet);
                if (tvStreet != null && sindi.street != null) {
                    tvStreet.setText("" + sindi.street);
                }

                TextView tvCity = (TextView) vi2.findViewById(R.id.tvStopCity);
                if (tvCity != null && sindi.city != null) {
                    String cityPlz = "";
                    if (sindi.plz != null)
                        cityPlz = cityPlz + sindi.plz + " ";
                    // Digits are stripped from the city only, so plz 12345 with city "Berlin 10"
                    // becomes "12345 Berlin ".
                    cityPlz = cityPlz + sindi.city.replaceAll("[0-9]", "");
                    tvCity.setText(cityPlz);
                }

                TextView tvPassengers = (TextView) vi2.findViewById(R.id.tvStopPassengers);
                // taxisize is a number string, and the presenter turns it into the count followed
                // by a singular or plural person word.
                if (tvPassengers != null && sindi.taxisize != null && presenter != null) {
                    tvPassengers.setText(presenter.getPersonString(sindi.taxisize));
                }

                TextView tvDetails = (TextView) vi2.findViewById(R.id.tvStopDetails);
                if (tvDetails != null && sindi.userinfo != null) {
                    tvDetails.setText(sindi.userinfo);
                }

                TextView tvTime = (TextView) vi2.findViewById(R.id.tvStopTime);
                if (tvTime != null && sindi.time != null) {
                    tvTime.setText(Utils.getTimeString(sindi.time));
                }

                // li is the last index of the earlier stop list: rows past it are new and get red
                // text, and rows up to it get black. Example: an earlier list of 3 stops gives li
                // 2, so rows 3 and later are red.
                int li = presenter.getLastIndex();
                // li == -1 means black
                if (li != -1) {
                    if (position > li) {
                        if (tvStreet != null)
                            tvStreet.setTextColor(getResources().getColor(R.color.red));
                        if (tvPassengers != null)
                            tvPassengers.setTextColor(getResources().getColor(R.color.red));
                        if (tvDetails != null)
                            tvDetails.setTextColor(getResources().getColor(R.color.red));
                        if (tvTime != null)
                            tvTime.setTextColor(getResources().getColor(R.color.red));
                    }
                    else {
                        if (tvStreet != null)
                            tvStreet.setTextColor(getResources().getColor(R.color.black));
                        if (tvPassengers != null)
                            tvPassengers.setTextColor(getResources().getColor(R.color.black));
                        if (tvDetails != null)
                            tvDetails.setTextColor(getResources().getColor(R.color.black));
                        if (tvTime != null)
                            tvTime.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                else {
                    // No earlier list was parsed, so all text stays black.
                    if (tvStreet != null)
                        tvStreet.setTextColor(getResources().getColor(R.color.black));
                    if (tvPassengers != null)
                        tvPassengers.setTextColor(getResources().getColor(R.color.black));
                    if (tvDetails != null)
                        tvDetails.setTextColor(getResources().getColor(R.color.black));
                    if (tvTime != null)
                        tvTime.setTextColor(getResources().getColor(R.color.black));
                }
            }
            else {
                // Position n, one past the last stop, is the back row.
                vi2 = vi.inflate(R.layout.stopcellback, null);
                TextView ttv = (TextView) vi2.findViewById(R.id.tvStop2);
                if (ttv != null) {
                    ttv.setText(getResources().getString(R.string.Button_Back));
                }
                Button btnB = (Button) vi2.findViewById(R.id.btnFriendBack);

                // Calls finish without setResult, so the caller gets no position, unlike
                // finishSelf.
                btnB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // go back
                        finish();
                    }
                });
            }
            return vi2;
        }
    }
}
