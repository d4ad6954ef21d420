/*
 * Shows the stops of a fetched route as a grid of tiles: a start tile, one tile per stop and a
 * finish tile with totals. The driver acts on each stop from that grid. setup builds the layout
 * and registers four broadcast receivers on the application context; afterDestroy unregisters
 * them. checkRoutes asks the presenter to reload, and the fetched, passed, error and reload
 * broadcasts feed back into routesReceived2, stationSuccess, errorReceived and checkRoutes. The
 * adapter reads all stop data through the presenter on every draw. Most buttons send a
 * DEADMAN_RESET broadcast before doing their own work.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST.aststop;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.Signature.SignatureActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

public class AutoASTStopActivity extends AutoBaseActivity {
    ASTGridAdapter adapter;
    /**
     * Cell layout that the adapter inflates for every tile; setup switches it to the high-density
     * variant on dense screens.
     */
    int autostopcell = R.layout.autostopcell;
    /**
     * Source of the stop list, stop count and person counts; it stays null until setup runs, and
     * the adapter calls it on every getCount and getView.
     */
    IAutoASTStopPresenter presenter = null;
    GridView myGridView;

    /**
     * Formats pickup times as 24-hour hour:minute in the device locale, for example 14:05.
     */
    SimpleDateFormat curFormatter;
    /**
     * The stop action dialog currently shown, kept so its button handlers can dismiss it; each
     * handler sets it back to null after dismissing.
     */
    AlertDialog routeDialog = null;

    /**
     * Window flags and requestFeature are set before setContentView, because Android accepts
     * requestFeature only before content is added. The presenter is fetched before the adapter is
     * attached, since the grid calls getCount on the presenter.
     */
    public void setup() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float xdip = metrics.xdpi;
        float ydip = metrics.ydpi;
        // Both axes must exceed 300 dpi: 320 x 320 picks the high-density cell, while 320 x 280
        // keeps the default one.
        if ((xdip > 300) && (ydip > 300)) autostopcell = R.layout.hdpiautostopcell;

        // The screen number matches the value afterResume adds to the router history.
        mScreenNumber = 28;
        mLayoutIdentifier = R.id.relAutoroute;

        if (config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.autoroute);

        curFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        SystemTools.updateScreenOrientationForActivity(this);

        presenter = DependencyRegistry.getInstance().getAutoASTStopPresenter();

        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
        adapter = new ASTGridAdapter();
        myGridView.setAdapter(adapter);
        // A transparent selector keeps the grid from drawing its own press highlight over the
        // tiles.
        myGridView.setSelector(android.R.color.transparent);

        Button cancelButton = (Button) findViewById(R.id.imgCancel);
        // Cancel returns to router screen 27 and then sends the DEADMAN_RESET broadcast.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoAutoMain();
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
            }
        });

        Button reloadButton = (Button) findViewById(R.id.btnAgain);
        // The reload button may be absent from the layout, so it is wired only when found; it
        // resets the deadman and starts a fresh load.
        if (reloadButton != null) reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                checkRoutes();
            }
        });

        // The fetched, passed and error receivers post their work to the UI thread. The reload
        // receiver calls checkRoutes directly; with no handler argument it runs on the main thread
        // in any case.
        mRoutesReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        routesReceived();
                    }
                });
            }
        };

        mStationReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stationSuccess();
                    }
                });
            }
        };
        mErrorReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorReceived();
                    }
                });
            }
        };
        mReloadReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkRoutes();
            }
        };

        // All four receivers are registered on the application context as not exported, so only
        // broadcasts from this app reach them. That context outlives the activity, which is why
        // afterDestroy must unregister every one of them.
        IntentFilter iff = new IntentFilter("com.elledor.taxibutton.intent.action.FETCHEDFORDRIVER");
        ContextCompat.registerReceiver(getApplicationContext(), mRoutesReceived, iff, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iff2 = new IntentFilter("com.elledor.taxibutton.intent.action.HALTESTELLEPASSED");
        ContextCompat.registerReceiver(getApplicationContext(), mStationReceived, iff2, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iff3 = new IntentFilter("com.elledor.taxibutton.intent.action.FETCHEDFORDRIVER_ERROR");
        ContextCompat.registerReceiver(getApplicationContext(), mErrorReceived, iff3, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iff4 = new IntentFilter("com.elledor.taxibutton.intent.action.RELOADAST");
        ContextCompat.registerReceiver(getApplicationContext(), mReloadReceived, iff4, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Each receiver is unregistered and then set to null, even when unregistering throws, so a
     * second call skips them and a failure on one does not stop the rest.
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

        if (mStationReceived != null) {
            try {
                getApplicationContext().unregisterReceiver(mStationReceived);
                mStationReceived = null;
            } catch (Exception e) {
                mStationReceived = null;
            }
        }

        if (mRoutesReceived != null) {
            try {
                getApplicationContext().unregisterReceiver(mRoutesReceived);
                mRoutesReceived = null;
            } catch (Exception e) {
                mRoutesReceived = null;
            }
        }

        if (mReloadReceived != null) {
            try {
                getApplicationContext().unregisterReceiver(mReloadReceived);
                mReloadReceived = null;
            } catch (Exception e) {
                mReloadReceived = null;
            }
        }
    }

    /**
     * Every resume records screen 28 in history and reloads the stops, so the grid reflects
     * changes made on other screens.
     */
    public void afterResume() {
        getRouter().addScreenToHistory(28);
        checkRoutes();
        SystemTools.updateScreenOrientationForActivity(this);
    }

    /**
     * Hides the voice and play controls of the base screen while this one is not in front.
     */
    public void afterPause() {
        hideRoVoiceButton();
        hidePlayButton();
    }

    /**
     * Returns the chosen position to the caller as the "position" extra, with RESULT_OK, then
     * closes.
     */
    public void finishSelf(int position) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position",position);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Shows the spinner and asks the presenter to reload. The grid is redrawn at once with
     * whatever data the presenter holds now. The spinner stays visible until routesReceived2 or
     * errorReceived hides it.
     */
    public void checkRoutes() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.proAutoroute);
        if (bar != null) bar.setVisibility(View.VISIBLE);

        presenter.reloadStops();
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts again to the UI thread; when already on it, runOnUiThread runs the work immediately.
     */
    public void routesReceived() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                routesReceived2();
            }
        });
    }

    /**
     * Hides the retry button and spinner, lets the presenter take in the new stops and redraws the
     * grid. Then it derives the cab status. If every stop is closed, which includes a route with
     * zero stops, the status becomes idle and is broadcast. If stops exist and the route has
     * started, it becomes busy and is broadcast. Otherwise the status is left as it is and nothing
     * is sent.
     */
    public void routesReceived2() {
        Button reloadButton = (Button) findViewById(R.id.btnAgain);
        if (reloadButton != null) reloadButton.setVisibility(View.GONE);

        ProgressBar bar = (ProgressBar) findViewById(R.id.proAutoroute);
        bar.setVisibility(View.GONE);

        presenter.handleStopsReceived();
        adapter.notifyDataSetChanged();

        if (allStopsClosed()) {
            getVars().setCabStatus("idle");
            Intent i = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
            i.putExtra("cabstatus", getVars().getCabStatus());
            getApplicationContext().sendBroadcast(i);
        } else {
            if (presenter.getNumberOfStops() > 0) {
                if (presenter.isRouteStarted()) {
                    getVars().setCabStatus("busy");
                    Intent i = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
                    i.putExtra("cabstatus", getVars().getCabStatus());
                    getApplicationContext().sendBroadcast(i);
                }
            }
        }
    }

    /**
     * On a failed fetch the spinner is hidden and the retry button is shown, so the driver can
     * trigger checkRoutes again.
     */
    public void errorReceived() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.proAutoroute);
        if (bar != null) bar.setVisibility(View.GONE);

        Button reloadButton = (Button) findViewById(R.id.btnAgain);
        if (reloadButton != null) reloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the service flow and broadcasts the cab status unchanged, so listeners get the
     * current value.
     */
    public void approachButtonPressed() {
        HaleBroadcastService.startServiceFlow();

        Intent i = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        i.putExtra("cabstatus", getVars().getCabStatus());
        getApplicationContext().sendBroadcast(i);
    }

    /**
     * Clears the click listener and all six texts of a recycled cell, so a stop drawn into it does
     * not keep text or an action from the tile it showed before.
     */
    public void cleanView(View cellview) {
        Button btn = (Button) cellview.findViewById(R.id.imgKachel1);
        if (btn != null) btn.setOnClickListener(null);

        TextView stopName = (TextView) cellview.findViewById(R.id.txtAuto1);
        if (stopName != null) stopName.setText("");
        TextView earning = (TextView) cellview.findViewById(R.id.txtAuto2);
        if (earning != null) earning.setText("");
        TextView passenger = (TextView) cellview.findViewById(R.id.txtAuto3);
        if (passenger != null) passenger.setText("");

        TextView stopName2 = (TextView) cellview.findViewById(R.id.txtAuto1a);
        if (stopName2 != null) stopName2.setText("");
        TextView earning2 = (TextView) cellview.findViewById(R.id.txtAuto2a);
        if (earning2 != null) earning2.setText("");
        TextView passenger2 = (TextView) cellview.findViewById(R.id.txtAuto3a);
        if (passenger2 != null) passenger2.setText("");
    }

    /**
     * A stop counts as open only when it is not passed and has at least one person. With three
     * stops of 0, 2 and 1 persons where only the second is passed, the third keeps the route open
     * and the result is false. No stops at all gives true.
     */
    public boolean allStopsClosed() {
        final int num = presenter.getNumberOfStops();

        if (num > 0) {
            for (int i=0;i<num;i++) {
                RouteStopDTO rs = presenter.getStop(i);

                int passengers = 0;
                try {
                    passengers = presenter.getPersons(rs);
                } catch (Exception e) {

                }

                if ((!rs.passed) && (passengers > 0)) return(false);
            }
        }
        return(true);
    }

    /**
     * Sums the earning strings of all stops and skips null or unparseable ones: "10", null, "abc"
     * and "5.5" give 15.5.
     */
    public double getTotalPrice() {
        final int num = presenter.getNumberOfStops();
        double total = 0.0;

        if (num > 0) {
            for (int i=0;i<num;i++) {
                RouteStopDTO rs = presenter.getStop(i);
                if (rs.earning != null) {
                    try {
                        double value = Double.parseDouble(rs.earning);
                        total += value;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return(total);
    }

    /**
     * Looks up the route by the temporary fetch route number held in the vars, and returns null
     * when no such route exists.
     */
    public String getTaxameter() {
        RouteDTO route = DependencyRegistry.getInstance().stores().findRoute(getVars().getTmpFetchRouteNumber());
        if (route != null) {
            return(route.getTaxameter());
        }
        return(null);
    }

    /**
     * The stop index comes from the tag on the cell's tile button and falls back to 0 when there
     * is no tag. For a passed stop, the signature screen opens with request code 122 only when AST
     * signatures are enabled; otherwise the tap does nothing.
     */
    public void doneRouteStopPressed(View cellview) {
        int position = 0;

        if (cellview != null) {
            Button btn = (Button) cellview.findViewById(R.id.imgKachel1);

            if (btn != null) {
                final Integer posi = (Integer) btn.getTag();
                if (posi != null) {
                    position = posi;
                }
            }

            final int num = presenter.getNumberOfStops();
            // Guards against a stale tag after the stop list has shrunk.
            if (position < num) {
                RouteStopDTO r = presenter.getStop(position);
                if (getVars().signatureForAstEnabled()) {
                    Intent intent = new Intent(this, SignatureActivity.class);
                    intent.putExtra("token", r.getJobstopid());
                    intent.putExtra("name", r.signatureNames);
                    startActivityForResult(intent, 122);
                }
            }
        }
    }

    /**
     * Same tag lookup as for passed stops, but an open stop gets the action dialog.
     */
    public void routeStopPressed(View cellview) {
        int position = 0;
        final int num = presenter.getNumberOfStops();

        if (cellview != null) {
            Button btn = (Button) cellview.findViewById(R.id.imgKachel1);

            if (btn != null) {
                final Integer posi = (Integer) btn.getTag();
                if (posi != null) position = posi;
            }

            if (position < num) {

                RouteStopDTO r = presenter.getStop(position);
                showRouteStopActionDialog(r);
            }
        }
    }

    /**
     * The taxameter flag is set true and no stop is passed, so the calculation screen opens for
     * the whole route.
     */
    public void openTaxameter() {
        getRouter().setTaxameterFlag(true);
        getRouter().doStartAutoCalcActivity(null);
    }

    /**
     * The flag is set false and the stop is passed, so the calculation screen opens for this
     * single stop.
     */
    public void barCapture(RouteStopDTO r) {
        getRouter().setTaxameterFlag(false);
        getRouter().doStartAutoCalcActivity(r);
    }

    /**
     * The job stop id and signature names go into the vars first, so onActivityResult can still
     * read them after the signature screen returns. Without signatures enabled, the bus stop
     * request is sent straight away.
     */
    public void withoutCapture(RouteStopDTO r) {
        getVars().setTmpAstRouteStopJobId(r.getJobstopid());
        getVars().setTmpAstRouteStopSigNames(r.getSignatureNames());
        if (getVars().signatureForAstEnabled()) {
            Intent intent = new Intent(this, SignatureActivity.class);
            intent.putExtra("token", getVars().getTmpAstRouteStopJobId());
            intent.putExtra("name", getVars().getTmpAstRouteStopSigNames());
            startActivityForResult(intent, 121);
        } else {
            DependencyRegistry.getInstance().rest().requestBusStop(r.getJobstopid());
        }
    }

    /**
     * Only request code 121, from withoutCapture, sends the bus stop request, and only if the
     * signature was confirmed; all other codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 121) {
            if (resultCode == RESULT_OK) {
                DependencyRegistry.getInstance().rest().requestBusStop(getVars().getTmpAstRouteStopJobId());
            }
        }
    }

    /**
     * Hands the stop coordinates to a navigation app through a google.navigation query URI of the
     * form latitude,longitude.
     */
    public void navigate(RouteStopDTO r) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + r.latitude + "," + r.longitude));
        startActivity(intent);
    }

    /**
     * Receivers are created in setup and set back to null in afterDestroy; a null field means
     * there is nothing to unregister.
     */
    BroadcastReceiver mReloadReceived = null;
    BroadcastReceiver mRoutesReceived = null;
    BroadcastReceiver mStationReceived = null;
    BroadcastReceiver mErrorReceived = null;

    /**
     * A passed stop triggers a reload and a short confirmation toast.
     */
    public void stationSuccess() {
        checkRoutes();
        ToastHandler.getToastInstance(this, getResources().getString(R.string.haltestelle_sent), Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation when the route is finished while stops are still open. Yes opens the
     * taxameter anyway; no only closes the dialog.
     */
    public void showNotFinished() {
        String msg = getString(R.string.route_notfinished);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Alert_Title_Info);
        builder.setMessage(msg);

        builder.setPositiveButton(R.string.route_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                        openTaxameter();
                    }
                });

        builder.setNegativeButton(R.string.route_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                });
        builder.show();
    }

    /**
     * Router screen 27 is also the target of the back key and of the cancel button.
     */
    public void gotoAutoMain() {
        getRouter().switchTo(27);
    }

    /**
     * Builds the action dialog for one stop. Each of its three buttons resets the deadman,
     * dismisses and clears routeDialog, and then runs capture, capture without the calculation
     * screen, or navigation for that stop.
     */
    public void showRouteStopActionDialog(final RouteStopDTO r) {
        LayoutInflater inflater = (LayoutInflater)AutoASTStopActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.routestopmenu, null);

        Button okButton = (Button) layout.findViewById(R.id.imgKachel1);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                if (routeDialog != null) {
                    try {
                        routeDialog.dismiss();
                    } catch (Exception e) {

                    }
                    routeDialog = null;
                }
                barCapture(r);
            }
        });

        Button cancelButton = (Button) layout.findViewById(R.id.imgKachel2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                if (routeDialog != null) {
                    try {
                        routeDialog.dismiss();
                    } catch (Exception e) {

                    }
                    routeDialog = null;
                }
                withoutCapture(r);
            }
        });

        Button routeButton = (Button) layout.findViewById(R.id.imgKachel3);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                if (routeDialog != null) {
                    try {
                        routeDialog.dismiss();
                    } catch (Exception e) {

                    }
                    routeDialog = null;
                }
                navigate(r);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(AutoASTStopActivity.this);
        builder.setView(layout);
        // Kept in routeDialog so the button handlers above can dismiss it.
        routeDialog = builder.create();
        routeDialog.show();
    }

    /**
     * Back does not finish the activity; it switches to screen 27 and consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getRouter().switchTo(27);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Grid cells: start tile, one tile per stop, finish tile
    class ASTGridAdapter extends BaseAdapter {
        /**
         * Two more cells than stops: 3 stops give 5 cells, start at 0, stops at 1 to 3 and finish
         * at 4.
         */
        @Override
        public int getCount() {
            return (presenter.getNumberOfStops() + 2);
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; the stop data is fetched from the presenter
            // inside getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 is the start tile. Other positions map to stop position minus one, and the
         * position past the last stop is the finish tile. Stop tiles are colored by state and
         * wired to the matching press handler.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final AutoASTStopActivity context = AutoASTStopActivity.this;

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View cellview = convertView;
            int autostopcellId = autostopcell;

            RouteStopDTO r = null;

            if (position < presenter.getNumberOfStops()) {
                r = presenter.getStop(position);
            }

            // The start tile is always freshly inflated and ignores convertView; its button runs
            // the approach flow.
            if (position == 0) {
                cellview = inflater.inflate(autostopcellId, parent, false);

                TextView startTxt = (TextView) cellview.findViewById(R.id.txtAuto1);
                Button btn = (Button) cellview.findViewById(R.id.imgKachel1);
                if (startTxt != null) startTxt.setText(context.getString(R.string.Status_Start));
                startTxt = (TextView) cellview.findViewById(R.id.txtAuto1a);
                if (startTxt != null) startTxt.setText(context.getString(R.string.Status_Start));

                btn.setBackgroundResource(R.drawable.xgreenstop1);
                btn.setText(context.getString(R.string.Status_Start));

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        approachButtonPressed();
                    }
                });

                return cellview;
            }

            // Stays at -1 on the finish tile, where location equals the stop count, so the
            // hidden-empty-stop check below never matches there.
            int passengers = -1;

            // Shifts past the start tile: grid position 3 shows stop index 2.
            final int location = position - 1;

            if (location < presenter.getNumberOfStops()) {
                r = presenter.getStop(location);
                passengers = presenter.getPersons(r);
            }

            // A fresh cell is inflated when nothing is recycled or when the recycled view lacks
            // the tile button, as with the bare placeholder returned for hidden empty stops. Any
            // other recycled cell is cleared first.
            if ((convertView == null) || (convertView.findViewById(R.id.imgKachel1) == null)) {
                cellview = inflater.inflate(autostopcellId, parent, false);
            }
            else {
                cleanView(convertView);
            }

            final int num = presenter.getNumberOfStops();

            // With the hide-empty-stops option on, a stop with zero persons is drawn as a bare
            // View set to GONE instead of a tile.
            if ((passengers == 0) && (getVars().isFlagHideEmptyStops()) && (location < num)) {
                View nview = new View(parent.getContext());
                nview.setVisibility(View.GONE);
                return nview;
            }

            if ((location < num) && (num > 0)) {
                final String adr = presenter.getStop(location).getStopName();
                final String eaning = presenter.getStop(location).earning;
                final boolean passed = presenter.getStop(location).passed;
                String timestr = "";
                // The pickup time is optional; without it timestr stays empty and the time part is
                // dropped from the text below.
                if ((presenter.getStop(location) != null) && (presenter.getStop(location).pickuptime != null)) {
                    timestr = curFormatter.format(presenter.getStop(location).pickuptime);
                }
                String passengerstr = presenter.getStop(location).passengers;
                String namestr = presenter.getStop(location).passengerNames;

                // Takes the count from the presenter, and only when the stop has a passengers
                // string; otherwise it stays 0.
                int pnum = 0;

                if (passengerstr != null) {
                    try {
                        pnum = passengers;
                    } catch (Exception e) {

                    }
                }
                String strPerson = context.getString(R.string.person_plur);

                // Exactly one person uses the singular word; 0 and 2 or more use the plural.
                if (pnum == 1) {
                    strPerson = context.getString(R.string.person_sing);
                }
                String strAttime = context.getString(R.string.attime);
                String passengernumber_time = "";

                // With 2 persons at 14:05 this gives "2 <plural>, <at> 14:05 " with a trailing
                // space; with no time it is just "2 <plural>".
                if (pnum >= 1) {
                    passengernumber_time = String.format(Locale.getDefault(),  "%d %s, %s %s ", pnum, strPerson, strAttime, timestr);

                    if (timestr.equals("")) passengernumber_time = String.format(Locale.getDefault(),  "%d %s", pnum, strPerson);
                }
                else {
                    passengernumber_time = String.format(Locale.getDefault(), "%d %s", pnum, strPerson);
                }

                final int stops = presenter.getNumberOfStops();

                Button closeb = (Button) cellview.findViewById(R.id.imgKachel1);
                // Open stops with no persons are grey and get no listener. Open stops with persons
                // are orange and open the action dialog. Passed stops are dark green and go to the
                // signature path.
                if (!passed) {
                    if (pnum == 0) { // no passengers
                        if (closeb != null) {
                            // The suffix picks the tile shape by place in the route: with 3 stops,
                            // index 0 takes shape 1, index 1 shape 2 and index 2 shape 3. A single
                            // stop is index 0 and takes shape 1.
                            if (location == 0) {
                                closeb.setBackgroundResource(R.drawable.xgreystop1);
                            }
                            else
                            if (location == stops-1) {
                                closeb.setBackgroundResource(R.drawable.xgreystop3);
                            }
                            else {
                                closeb.setBackgroundResource(R.drawable.xgreystop2);
                            }
                        }
                    }
                    else {
                        if (closeb != null) {
                            if (location == 0) {
                                closeb.setBackgroundResource(R.drawable.xorangestop1);
                            }
                            else
                            if (location == stops-1) {
                                closeb.setBackgroundResource(R.drawable.xorangestop3);
                            }
                            else {
                                closeb.setBackgroundResource(R.drawable.xorangestop2);
                            }

                            // routeStopPressed reads this tag back to find the stop, so it must be
                            // the stop index and not the grid position.
                            closeb.setTag(location);
                            final View notDonecell = cellview;
                            closeb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                    routeStopPressed(notDonecell);
                                }
                            });
                        }
                    }
                }
                else {
                    if (closeb != null) {
                        if (location == 0) {
                            closeb.setBackgroundResource(R.drawable.xgreenstop1_dark);
                        }
                        else
                        if (location == stops-1) {
                            closeb.setBackgroundResource(R.drawable.xgreenstop3_dark);
                        }
                        else {
                            closeb.setBackgroundResource(R.drawable.xgreenstop2_dark);
                        }
                        // Same tag contract as for open stops, read back by doneRouteStopPressed.
                        closeb.setTag(location);
                        final View donecell = cellview;
                        closeb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                doneRouteStopPressed(donecell);
                            }
                        });
                    }
                }

                TextView stopName = (TextView) cellview.findViewById(R.id.txtAuto1);
                TextView earning = (TextView) cellview.findViewById(R.id.txtAuto2);
                TextView passenger = (TextView) cellview.findViewById(R.id.txtAuto3);

                TextView stopName2 = (TextView) cellview.findViewById(R.id.txtAuto1a);
                TextView earning2 = (TextView) cellview.findViewById(R.id.txtAuto2a);
                TextView passenger2 = (TextView) cellview.findViewById(R.id.txtAuto3a);

                // The tile button shows a leading blank line, then the address, then the person
                // and time text.
                String text_adress = "\n" + adr;
                String text_passenger =  passengernumber_time;

                if (stopName != null) stopName.setText(adr);
                if (stopName2 != null) stopName2.setText(adr);

                // Only a positive parseable earning is shown, such as "12.50" as "12.50
                // <currency>". A value of "0" or an unparseable string leaves the fields as they
                // are, which is empty after cleanView or a fresh inflate.
                if (eaning != null) {
                    try {
                        float euro = Float.parseFloat(eaning);
                        String currstring = context.getString(R.string.currency);

                        if (euro > 0) {
                            if (earning != null) {
                                earning.setText(new String(eaning + " " + currstring));
                            }
                            if (earning2 != null) {
                                earning2.setText(new String(eaning + " " + currstring));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                else {
                    if (earning != null) earning.setText("");
                    if (earning2 != null) earning2.setText("");
                }

                // Passenger names, when present, go on a second line under the person count, both
                // in the text fields and in the button text.
                if ((namestr != null) && (!namestr.equals(""))) {
                    text_passenger+= "\n" + namestr;

                    if (passenger != null) passenger.setText(passengernumber_time + "\n" + namestr);
                    if (passenger2 != null) passenger2.setText(passengernumber_time + "\n" + namestr);

                    // These lookups go through the activity, not the cell, so they hide views in
                    // the activity layout.
                    View top = findViewById(R.id.vTop);
                    if (top != null) top.setVisibility(View.INVISIBLE);
                    View top2 = findViewById(R.id.vTop2);
                    if (top2 != null) top2.setVisibility(View.INVISIBLE);

                }
                else {
                    if (passenger != null) passenger.setText(passengernumber_time);
                    if (passenger2 != null) passenger2.setText(passengernumber_time);
                }

                // For example "\nMain St\n2 <plural>\n" when no names are set.
                String text = text_adress + "\n" + text_passenger + "\n";
                if (closeb != null) closeb.setText(text);
                String allinfo = "cellForView: " + adr + " " + eaning;
                Timber.d(allinfo);
            }
            else {
                // Finish tile: shows the earning total across all stops, the taxameter reading if
                // any, and a button whose action depends on whether every stop is closed.
                Button closeb = (Button) cellview.findViewById(R.id.imgKachel1);

                TextView stopName = (TextView) cellview.findViewById(R.id.txtAuto1);
                TextView earning = (TextView) cellview.findViewById(R.id.txtAuto2);
                TextView passenger = (TextView) cellview.findViewById(R.id.txtAuto3);
                String text_finish = "\n\n" + context.getString(R.string.route_finish);
                if (stopName != null) stopName.setText(R.string.route_finish);

                TextView stopName2 = (TextView) cellview.findViewById(R.id.txtAuto1a);
                TextView earning2 = (TextView) cellview.findViewById(R.id.txtAuto2a);
                TextView passenger2 = (TextView) cellview.findViewById(R.id.txtAuto3a);
                if (stopName2 != null) stopName2.setText(R.string.route_finish);

                double totalPrice = getTotalPrice();
                String strCurrency = context.getString(R.string.currency);
                String strVerdienst = context.getString(R.string.route_all);
                // Formats to two decimals in the device locale: a total of 15.5 shows as "<total
                // label>: 15.50 <currency>".
                String strAll = String.format(Locale.getDefault(), "%s: %.2f %s", strVerdienst, totalPrice, strCurrency);
                if (earning != null) earning.setText(strAll);
                if (earning2 != null) earning2.setText(strAll);

                String axameter = getTaxameter();
                String strTaxameterstand = context.getString(R.string.taxameterstand);

                // A reading above zero is shown in the person fields and added to the button text.
                // A zero or negative reading clears those fields. An unparseable or null reading
                // leaves them unchanged.
                if (axameter != null) {
                    try {
                        double d = Double.parseDouble(axameter);

                        if (d>0.0) {
                            String tax = String.format(Locale.getDefault(), "%s: %.2f %s", strTaxameterstand, d, strCurrency);

                            if (passenger != null) passenger.setText(tax);
                            if (passenger2 != null) passenger2.setText(tax);
                            text_finish += "\n\n" + tax;
                        }
                        else {
                            if (passenger != null) passenger.setText("");
                            if (passenger2 != null) passenger2.setText("");
                        }
                    } catch (Exception e) {

                    }
                }

                // When every stop is closed the button opens the taxameter directly; otherwise it
                // shows the not-finished confirmation first.
                if (allStopsClosed()) {
                    if (closeb != null) {
                        closeb.setBackgroundResource(R.drawable.xmetrored);
                        closeb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                openTaxameter();
                            }
                        });
                    }
                }
                else {
                    if (closeb != null) {
                        closeb.setBackgroundResource(R.drawable.xmetrored2);
                        closeb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                showNotFinished();
                            }
                        });
                    }
                }
                String text = text_finish + "\n\n";
                if (closeb != null) closeb.setText(text);
            }
            return cellview;
        }
    }
}
