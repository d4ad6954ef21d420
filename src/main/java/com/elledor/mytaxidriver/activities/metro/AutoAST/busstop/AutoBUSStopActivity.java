/*
 * Shows the stops of the driver's current line as a grid of tiles, lets the driver start the line,
 * and lets the driver act on the next open stop. setup builds the views and registers four
 * broadcast receivers on the application context. afterResume asks the presenter to reload the
 * stops, and the broadcasts that follow either hide the spinner and redraw the grid from the
 * presenter or show the retry button. The inner adapter draws a start tile followed by one tile
 * per stop, and makes at most one open stop clickable in each drawing pass. That tile opens a
 * dialog whose buttons lead to fare capture, a stop report or navigation.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.busstop;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds no stop list of its own: every method reads stops by index through
 * presenter.getNumberOfStops and presenter.getStop, so counts and indices must be read again after
 * each reload rather than cached.
 */
public class AutoBUSStopActivity extends AutoBaseActivity {

    /**
     * Obtained from DependencyRegistry in setup and null before that, so adapter drawing and
     * checkRoutes must not run before setup.
     */
    IAutoBUSStopPresenter       presenter;
    GridView                    myGridView;
    ASTGridAdapter              adapter;
    SimpleDateFormat            curFormatter;
    BroadcastReceiver           mLineDetailsReceived;
    BroadcastReceiver           mStationReceived;
    BroadcastReceiver           mErrorReceived;
    BroadcastReceiver           mEndReceived;
    /**
     * Layout inflated for each grid tile. It is replaced by the high-density variant in setup
     * before the adapter inflates any tile.
     */
    int                         linestopcell = R.layout.autolinestopcell;
    /**
     * The action dialog currently on screen, or null. Each dialog button dismisses it and clears
     * this field before running its action, so a later tap starts from a clean state.
     */
    AlertDialog                 routeDialog = null;

    public void setup() {
        // Check if HDPI:
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both axes must exceed 300 dpi, so a screen reporting 320 x 160 keeps the default tile
        // layout.
        if ((metrics.xdpi > 300) && (metrics.ydpi > 300)) {
            linestopcell = R.layout.hdpiautolinestopcell;
        }

        // The same screen number 36 is added to the router history in afterResume.
        mScreenNumber = 36;
        mLayoutIdentifier = R.id.relAutoroute;

        // Android requires requestFeature to come before setContentView and throws otherwise, so
        // this block must stay above the layout inflation below.
        if (config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.autoroute);
        // The pattern is 24-hour, so a pickup at quarter past two in the afternoon prints as 14:15
        // in the tiles.
        curFormatter    = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SystemTools.updateScreenOrientationForActivity(this);

        presenter       = DependencyRegistry.getInstance().getAutoBUSStopPresenter();

        myGridView      = (GridView)findViewById(R.id.lvAutoVoice);
        // The adapter is attached before any stops are known. With zero stops getCount returns 1,
        // and that single tile is drawn blank.
        adapter         = new ASTGridAdapter();
        myGridView.setAdapter(adapter);
        // Hide default Grview Selector
        myGridView.setSelector(android.R.color.transparent);

        Button btn = (Button)findViewById(R.id.imgCancel);
        // Each button action here and below first sends the DEADMAN_RESET broadcast, then does its
        // real work.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // WATCHDOG
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                gotoAutoMain();
            }
        });
        btn = (Button)findViewById(R.id.btnAgain);
        // The retry button is looked up with a null check, and the same check appears in
        // detailsReceived2 and errorReceived, so layouts without it still work.
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                // WATCHDOG
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    checkRoutes();
                }
            });
        }
        // Receiver for the Broadcast after the request for Details was successful:
        mLineDetailsReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver only hands off to the UI thread; all view changes happen in the
                // activity method it calls.
                AutoBUSStopActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        detailsReceived();
                    }
                });
            }
        };
        // Receiver for the Broadcast after the request for Haltestelle was successful:
        mStationReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AutoBUSStopActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        stationSuccess();
                    }
                });
            }
        };
        // Receiver for the Broadcast after the request for Details has failed:
        mErrorReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AutoBUSStopActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        errorReceived();
                    }
                });
            }
        };
        // End successfull
        mEndReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AutoBUSStopActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        endSuccess();
                    }
                });
            }
        };
        IntentFilter mIntentFilter;

        mIntentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.FETCHEDLINEFORDRIVER");
        // All four receivers are registered on the application context and marked not exported, so
        // only broadcasts from inside this app reach them. They stay registered until afterDestroy
        // unregisters them.
        ContextCompat.registerReceiver(getApplicationContext(), mLineDetailsReceived, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mIntentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.LINEHALTESTELLEPASSED");
        ContextCompat.registerReceiver(getApplicationContext(), mStationReceived, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mIntentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.FETCHEDLINEFORDRIVER_ERROR");
        ContextCompat.registerReceiver(getApplicationContext(), mErrorReceived, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mIntentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.LINEEND_SUCCESS");
        ContextCompat.registerReceiver(getApplicationContext(), mEndReceived, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    public void endSuccess() {
        // Routes to the same screen number 19 as gotoAutoMain, so the end of a line returns the
        // driver to that screen.
        getRouter().switchTo(19);

    }

    /**
     * Pairs with the registrations in setup. Each receiver field is set to null whether or not
     * unregisterReceiver throws, so a second call skips the ones already handled.
     */
    public void afterDestroy() {
        if (mErrorReceived != null) {
            try {
                getApplicationContext().unregisterReceiver(mErrorReceived);
                mErrorReceived = null;
            } catch (Exception e) {
                mErrorReceived = null;
            }
        }
        if (mEndReceived != null) {
            try {
                getApplicationContext().unregisterReceiver(mEndReceived);
                mEndReceived = null;
            } catch (Exception e) {
                mEndReceived = null;
            }
        }
        if (mStationReceived != null) {
            try {
                getApplicationContext().unregisterReceiver(mStationReceived);
                mStationReceived = null;
            } catch (Exception e) {
                mStationReceived = null;
            }
        }
        if (mLineDetailsReceived != null) {
            try {
                getApplicationContext().unregisterReceiver(mLineDetailsReceived);
                mLineDetailsReceived = null;
            } catch (Exception e) {
                mLineDetailsReceived = null;
            }
        }
    }

    // Will be run AFTER onResume - MUST initialize the UI for the Screen here
    public void afterResume() {
        // Add this Screen to History:
        getRouter().addScreenToHistory(36);
        // Called on every resume, after the screen is added to the history, so the stops are
        // requested again each time the screen comes back.
        checkRoutes();

        SystemTools.updateScreenOrientationForActivity(this);
    }

    public void afterPause() {

        // Both calls act on state held by the base class.
        hideRoVoiceButton();
        hidePlayButton();
    }

    public void finishSelf(int position) {
        // Hands the tapped position back to the caller as the "position" extra with RESULT_OK,
        // then closes the activity.
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }

    public void checkRoutes() {
        // Shows the spinner until either detailsReceived2 or errorReceived hides it.
        ProgressBar probar = (ProgressBar)findViewById(R.id.proAutoroute);
        if (probar != null) {
            probar.setVisibility(View.VISIBLE);
        }

        // Stops leeren und neu anfordern
        presenter.reloadStops();
        // Redraws at once from whatever the presenter holds after the reload call. The redraw with
        // the new stops happens later, in detailsReceived2.
        adapter.notifyDataSetChanged();

    }

    // Callbacks
    public void detailsReceived() {
        // Activity.runOnUiThread runs the work immediately when it is already on the UI thread,
        // which is the case when the receiver calls it. detailsReceived2 therefore runs inside the
        // same call.
        runOnUiThread(new Runnable() {
            public void run() {
                detailsReceived2();
            }
        });
    }

    public void detailsReceived2() {

        Button btn = (Button)findViewById(R.id.btnAgain);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
        ((ProgressBar)findViewById(R.id.proAutoroute)).setVisibility(View.GONE);

        // Ok, haben wir. Jetzt alle Stops in eine lokale Variable speichen
        // mit update sorgen dass die Liste aktuell bleibt und man kann es
        // zeichnen:
        presenter.handleStopsReceived();
        // Liste zeichnen:
        adapter.notifyDataSetChanged();

        // Wenn alle aktiven Stops nun auf "passed" stehen
        // aendere Status auf "idle"
        if (allStopsClosed()) {
            getVars().setCabStatus("idle");
            // Schicke BROADCAST
            Intent in = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
            in.putExtra("cabstatus", getVars().getCabStatus());
            getApplicationContext().sendBroadcast(in);
        }
    }

    public void errorReceived() {
        // Failure path: hides the spinner and shows the retry button, whose listener calls
        // checkRoutes again.
        ProgressBar probar = (ProgressBar)findViewById(R.id.proAutoroute);
        if (probar != null) {
            probar.setVisibility(View.GONE);
        }
        Button btn = (Button)findViewById(R.id.btnAgain);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
        }
    }

    // Pruefe ob Tour geschlossen (alle aktiven Stops passed) - dann true, sonst false
    public boolean allStopsClosed() {
        int         numberofStops;
        RouteStopDTO    b;
        boolean     flag = true;

        numberofStops = presenter.getNumberOfStops();
        if (numberofStops > 0) {
            for (int i=0; i < numberofStops; i++) {
                b = presenter.getStop(i);
                if (b.getPassed() == false) {
                    if (b.getActive() == true) {
                        flag = false;
                        break;
                    }

                }
            }
        }
        return flag;
    }

    /**
     * Looks up the current route through findRoute with the stored route number. It returns that
     * route's taxameter string, or null when no route matches or the route has no value.
     */
    public String getTaxameter() {
        String                  retval = null;
        RouteDTO        vart;
        String                  tmster;

        vart = DependencyRegistry.getInstance().stores().findRoute(getVars().getTmpFetchRouteNumber());
        if (vart != null) {
            tmster = vart.getTaxameter();
            if (tmster != null) {
                retval = tmster;
            }
        }

        return retval;
    }
    /**
     * The stop index comes from the tag that getView sets on the tile button, and only the orange
     * tile gets a tag and a listener. A missing button or tag falls back to index 0. An index at
     * or above the current stop count opens no dialog.
     */
    public void routeStopPressed(View cellview)
    {
        Button              btn;
        RouteStopDTO     b;
        int                 which;
        Integer             tmp;

        if (cellview != null) {
            btn = (Button)cellview.findViewById(R.id.imgKachel1);
            if (btn != null) {
                tmp = (Integer)btn.getTag();
                if (tmp != null) {
                    which = tmp;
                } else {
                    which = 0;
                }
            } else {
                which = 0;
            }

            if (which < presenter.getNumberOfStops()) {
                b = presenter.getStop(which);
                showRouteStopActionDialog(b);
            }
        }
    }

    /**
     * Reports the start of the line for the stored route number, then marks every stop as opened.
     * The cab status broadcast carries the value already stored in the shared vars, because this
     * method does not change it.
     */
    public void approachButtonPressed() {
        // Fahrtbeginn fuer die Linie melden
        DependencyRegistry.getInstance().rest().requestTransitBegin(getVars().getTmpFetchRouteNumber());

        openLine();
        HaleBroadcastService.startServiceFlow();

        // Cabstatus Broadcast
        Intent in = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        in.putExtra("cabstatus",getVars().getCabStatus());
        getApplicationContext().sendBroadcast(in);

    }

    public void openLine() {
        int         numberofStops;
        RouteStopDTO    b;

        // Sets linestatus 2 on every stop, so on the next redraw the start tile turns dark and
        // without a listener, and the first active open stop becomes the orange, clickable tile.
        // With zero stops nothing changes and no redraw is requested.
        numberofStops = presenter.getNumberOfStops();
        if (numberofStops > 0) {
            for (int i=0; i < numberofStops; i++) {
                b = presenter.getStop(i);
                // 2 = Linie geoeffnet
                b.linestatus = 2;
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

    }


    public void captureBar(RouteStopDTO rolbahn) {

        // Clears the router's taxameter flag before starting the calculation screen for this stop.
        getRouter().setTaxameterFlag(false);
        getRouter().doStartAutoBusCalcActivity(rolbahn);
    }

    public void withoutCapture(RouteStopDTO rolbahn) {
        // Saves the stop's job-stop id in the shared vars, then sends the stop report by stop id.
        // The LINEHALTESTELLEPASSED receiver registered in setup leads to stationSuccess.
        if ((getVars() != null) && (rolbahn != null)) {
            getVars().setTmpLineStopJobId(rolbahn.getJobstopid());
            DependencyRegistry.getInstance().rest().requestLineHaltestelle(rolbahn.getStopid());
        }
    }

    public void navigate(RouteStopDTO rolbahn) {
        // Builds a navigation view intent from the stop's latitude and longitude, for example
        // q=48.1,11.5.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + rolbahn.latitude + "," + rolbahn.longitude));
        startActivity(intent);
    }

    public void stationSuccess() {
        // Reloads the stops so the reported stop is drawn with its new state, and shows a short
        // toast.
        checkRoutes();
        ToastHandler.getToastInstance(this, getResources().getString(R.string.haltestelle_sent), Toast.LENGTH_SHORT).show();

    }

    public void gotoAutoMain() {
        getRouter().switchTo(19);
    }

    /**
     * Grid positions map as follows. Position 0 is the start tile. Positions 1 to n show the stop
     * at index position-1. Any other position gets a blank tile.
     */
    class ASTGridAdapter extends BaseAdapter {

        /**
         * Marks that the orange, clickable stop has already been drawn in the current pass. It is
         * cleared in getCount, so after each count query the first qualifying tile drawn claims
         * it, and later tiles in that pass stay green.
         */
        private boolean passedSchonGefunden = false;

        // Calculate the Number of Item Sizes for the Gridview:
        // it should be as many Stops the Route has +1 (=> +1 is the "Start" cell)
        public int getCount() {
            passedSchonGefunden = false;
            // For 3 stops this returns 4: the start tile at position 0 and stops at positions 1 to
            // 3.
            return presenter.getNumberOfStops()+1;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final View        cellview;
            LayoutInflater  inflater;
            TextView        customerview;
            TextView        customerview1;
            TextView        customerview2;
            Button          bt1;
            RouteStopDTO        rb;
            String          stCustomer = "";
            String          stAdresse = "";
            String          stPreis = "";
            boolean         isPassed;
            boolean         isActive;
            int             linestatus;
            String          stParsedTime = "";
            String          stAttime = "";
            String          stPassengers = "";
            boolean         outonly;



            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A reused tile has its old click listener removed first, so only a tile that sets a
            // new listener in this call stays clickable.
            if (convertView == null) {
                cellview = inflater.inflate(linestopcell, null);
                // Basis:
                bt1 = (Button)cellview.findViewById(R.id.imgKachel1);
            } else {
                cellview = convertView;
                bt1 = (Button)cellview.findViewById(R.id.imgKachel1);
                bt1.setOnClickListener(null);
            }

            // With no stops the tile is reset to the empty background and blank texts. Position 0
            // then skips the start-tile block, because that block needs at least one stop.
            if (presenter.getNumberOfStops() == 0) {
                bt1.setBackgroundResource(R.drawable.emptyhome);

                TextView            txtError1;
                TextView            txtError2;
                TextView            txtError3;

                txtError1 = (TextView)cellview.findViewById(R.id.txtAuto1);
                txtError2 = (TextView)cellview.findViewById(R.id.txtAuto2);
                txtError3 = (TextView)cellview.findViewById(R.id.txtAuto3);
                txtError1.setText("");
                txtError2.setText("");
                txtError3.setText("");
                bt1.setText("");

            }

            if (position == 0) {

                // Start-Button nur wenn Stops vorhanden
                if (presenter.getNumberOfStops() > 0) {

                    rb = presenter.getStop(0);
                    // 1 = Linie angefordert, noch nicht gestartet
                    if ((rb != null) && (rb.getLinestatus() == 1)) {

                        Button      button;
                        TextView    tx1;

                        tx1 = (TextView) cellview.findViewById(R.id.txtAuto1);
                        if (tx1 != null) {
                            tx1.setText(getString(R.string.Status_Start));
                        }
                        button = (Button) cellview.findViewById(R.id.imgKachel1);
                        button.setBackgroundResource(R.drawable.xgreenstop1);
                        bt1.setText(getString(R.string.Status_Start));

                        View.OnClickListener listener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // WATCHDOG
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                approachButtonPressed();
                            }
                        };

                        button.setOnClickListener(listener);
                    } else {
                        bt1 = (Button) cellview.findViewById(R.id.imgKachel1);
                        TextView    tx1;

                        tx1 = (TextView) cellview.findViewById(R.id.txtAuto1);
                        if (tx1 != null) {
                            tx1.setText(getString(R.string.Status_Start));
                        }

                        if (bt1 != null) {
                            bt1.setText(getString(R.string.Status_Start));
                            bt1.setBackgroundResource(R.drawable.xgreenstop1_dark);
                            bt1.setOnClickListener(null);
                        }
                    }
                }
            } else if ((position > 0) && (position <= presenter.getNumberOfStops())) {

                // Position 2, for example, reads the stop at index 1.
                rb = presenter.getStop(position-1);
                // Ok, Daten aus Struktur holen:
                stCustomer = rb.getStopCustomer();
                stAdresse = rb.getStopAddress();
                stPreis = rb.getEarning();
                isPassed = rb.getPassed();
                isActive = rb.getActive();
                linestatus = rb.getLinestatus();
                stParsedTime = "";
                if (rb.pickuptime != null) {
                    // A stop without a pickup time leaves stParsedTime empty, and that selects the
                    // shorter text below.
                    stParsedTime = curFormatter.format(rb.pickuptime);
                }
                outonly = rb.outonly;
                stPassengers = getString(R.string.passengers_inout);
                if (outonly) {
                    stPassengers = getString(R.string.passengers_outonly);
                }
                // With a pickup time the text reads as the passenger label, the attime word and
                // the time, such as label, word, 14:15 followed by a space. Without a time it is
                // only the passenger label, chosen by outonly.
                stAttime = String.format("%s %s %s ", stPassengers, getString(R.string.attime), stParsedTime);
                if (stParsedTime.equals("")) {
                    stAttime = String.format("%s", stPassengers);
                }

                bt1 = (Button)cellview.findViewById(R.id.imgKachel1);
                if (isActive == false) {
                    // Inaktiver Stop: grau
                    if ( position == 1) {
                        bt1.setBackgroundResource(R.drawable.xgreystop2);
                    } else if (position == presenter.getNumberOfStops()) {
                        bt1.setBackgroundResource(R.drawable.xgreystop3);
                    } else {
                        bt1.setBackgroundResource(R.drawable.xgreystop2);
                    }
                } else {
                    // Erster offener Stop einer geoeffneten Linie (linestatus 2): orange und klickbar
                    if ((isPassed == false) && (passedSchonGefunden == false) && (linestatus == 2)) {
                        passedSchonGefunden = true;
                        if ( position == 1) {
                            bt1.setBackgroundResource(R.drawable.xorangestop2);
                        } else if (position == presenter.getNumberOfStops()) {
                            bt1.setBackgroundResource(R.drawable.xorangestop3);
                        } else {
                            bt1.setBackgroundResource(R.drawable.xorangestop2);
                        }
                        // Stores the stop index for routeStopPressed, which reads it back from
                        // this button.
                        bt1.setTag(position-1);

                        View.OnClickListener listener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // WATCHDOG
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                routeStopPressed(cellview);
                            }
                        };

                        bt1.setOnClickListener(listener);
                    } else {
                        // GRUNE HALTESTELLE
                        if ( position == 1) {
                            bt1.setBackgroundResource(R.drawable.xgreenstop2_dark);
                        } else if (position == presenter.getNumberOfStops()) {
                            bt1.setBackgroundResource(R.drawable.xgreenstop3_dark);
                        } else {
                            bt1.setBackgroundResource(R.drawable.xgreenstop2_dark);
                        }
                    }
                }

                customerview = (TextView) cellview.findViewById(R.id.txtAuto1);

                customerview1 = (TextView) cellview.findViewById(R.id.txtAuto2);
                customerview2 = (TextView) cellview.findViewById(R.id.txtAuto3);
                customerview.setText(stAdresse+" ("+stCustomer+")");
                    // The earning is shown only when a taxameter is in use and the string parses
                    // as a number above zero. For example, 12.5 becomes 12.5 followed by the
                    // currency string. When the value is 0 or does not parse, this line does not
                    // write the field.
                    if ((stPreis != null) && (shouldShowTaxameter() == true)) {
                        // Parse String to float:
                        try {
                            float price = Float.parseFloat(stPreis);
                            String   currency    = getString(R.string.currency);

                            if (price > 0)
                                customerview1.setText(new String(stPreis + " " + currency));
                        } catch (Exception e) {}
                    } else {
                        customerview1.setText("");
                    }
                    customerview2.setText(stAttime);

                        // The tile button repeats the address, the customer and, when it is not
                        // empty, the time text, each on its own line, with a leading and trailing
                        // line break.
                        String txt = "\n" + stAdresse +"\n"+stCustomer;

                            if ((stAttime != null) && (stAttime.equals("") == false))
                                txt = txt + "\n" + stAttime;
                            txt = txt+"\n";
                            bt1.setText(txt);
            } else {
                // Unusued Cell (exception):
                bt1 = (Button)cellview.findViewById(R.id.imgKachel1);
                // Reached only for positions outside 0 to n, which can happen if getCount and the
                // stop count differ during a redraw. The tile is blanked.
                bt1.setBackgroundResource(R.drawable.emptyhome);

                TextView            txtError1;
                TextView            txtError2;
                TextView            txtError3;

                txtError1 = (TextView)cellview.findViewById(R.id.txtAuto1);
                txtError2 = (TextView)cellview.findViewById(R.id.txtAuto2);
                txtError3 = (TextView)cellview.findViewById(R.id.txtAuto3);
                txtError1.setText("");
                txtError2.setText("");
                txtError3.setText("");
                bt1.setText("");

            }

            return cellview;
        }
    }

    // Prueft ob die aktuelle Linienfahrt ein Taxameter benutzt
    public boolean shouldShowTaxameter() {
        String                  name1;
        RouteDTO        b;
        boolean                 rt = false;

        if (getVars().getTmpFetchRouteNumber() != null) {
            name1 = getVars().getTmpFetchRouteNumber();
            b = DependencyRegistry.getInstance().stores().findLinienfahrt(name1);
            if (b != null) {
                if (b.usesTaxameter())
                    rt = true;
            }

        }
        return rt;
    }

    /**
     * Builds a dialog for one stop with three buttons: imgKachel1 leads to captureBar, imgKachel2
     * to withoutCapture and imgKachel3 to navigate. The stop is captured as a final parameter, so
     * each listener acts on the stop tapped, even if the list is reloaded while the dialog is
     * open.
     */
    public void showRouteStopActionDialog(final RouteStopDTO rolbahn) {
        LayoutInflater          inflater;
        View                    layoutwindow;
        Button                  button;

        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutwindow = inflater.inflate(R.layout.routestopmenu, null);
        TextView tx1 = (TextView) layoutwindow.findViewById(R.id.txtAuto1);
        if (tx1 != null) {
            tx1.setText(getString(R.string.button_taxameterstatus));
        }

        button = (Button)layoutwindow.findViewById(R.id.imgKachel1);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // WATCHDOG
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                if (routeDialog != null) {
                    try {
                        routeDialog.dismiss();
                    } catch (Exception e) { }
                    routeDialog = null;
                }
                captureBar(rolbahn);
            }
        });

        // Without a taxameter, the first icon panel is hidden, and the second panel is shown and
        // labelled as next stop. With a taxameter, the reverse holds. The buttons and their
        // listeners stay the same in both cases.
        if (shouldShowTaxameter() == false) {

            RelativeLayout      rel;

            rel = (RelativeLayout)layoutwindow.findViewById(R.id.relAutoicon1);
            if (rel != null) {
                rel.setVisibility(View.GONE);
            }

            rel = (RelativeLayout)layoutwindow.findViewById(R.id.relAutoicon2);
            if (rel != null) {
                rel.setVisibility(View.VISIBLE);
                tx1 = (TextView) rel.findViewById(R.id.txtAuto2);
                if (tx1 != null) {
                    tx1.setText(getString(R.string.button_nextstop));
                }
            }
        } else {
            RelativeLayout      rel;

            rel = (RelativeLayout)layoutwindow.findViewById(R.id.relAutoicon1);
            if (rel != null) {
                rel.setVisibility(View.VISIBLE);
            }
            rel = (RelativeLayout)layoutwindow.findViewById(R.id.relAutoicon2);
            if (rel != null) {
                rel.setVisibility(View.GONE);
            }
        }

        button = (Button)layoutwindow.findViewById(R.id.imgKachel2);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // WATCHDOG
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                if (routeDialog != null) {
                    try {
                        routeDialog.dismiss();
                    } catch (Exception e) { }
                    routeDialog = null;
                }
                withoutCapture(rolbahn);
            }
        });
        button = (Button)layoutwindow.findViewById(R.id.imgKachel3);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // WATCHDOG
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                if (routeDialog != null) {
                    try {
                        routeDialog.dismiss();
                    } catch (Exception e) { }
                    routeDialog = null;
                }

                navigate(rolbahn);
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layoutwindow);
        // The dialog is kept in routeDialog so that any of its buttons can dismiss it before
        // running its action.
        routeDialog = builder.create();

        routeDialog.show();
    }

}
