/*
 * Shows the driver a grid of routes or lines, chosen by the "astmode" extra, and hands the tapped
 * entry to the router. setup picks the cell layout, the mode, the screen number and the window
 * flags. It builds a grid adapter that reads everything from the presenter and registers the
 * success and error receivers for that mode on the application context. Each resume asks the
 * presenter to reload and shows the progress bar. A success broadcast lets the presenter take in
 * the routes and refreshes the grid, while an error broadcast hides the bar and offers a retry
 * button. afterDestroy unregisters both receivers.
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AutoASTActivity extends AutoBaseActivity {


    /**
     * One cell per presenter route, filled by ASTGridAdapter.
     */
    private GridView myGridView;

    /**
     * Used by the adapter to render start dates, for example "05.03.24 14:30"; it is created in
     * setup, so no cell may be drawn before that.
     */
    private SimpleDateFormat curFormatter;

    /**
     * Both receivers are created in setup and set back to null once afterDestroy has tried to
     * unregister them.
     */
    private BroadcastReceiver mRoutesReceived = null;
    private BroadcastReceiver mErrorReceived = null;
    /**
     * Single source of the route count and entries for the adapter and routePressed.
     */
    IAutoASTPresenter presenter = null;

    private ASTGridAdapter adapter;
    /**
     * Stays AST when the intent carries no "astmode" extra.
     */
    private int astMode = ASTMode.AST;

    /**
     * Layout inflated for new grid cells; setup may swap it before the adapter is attached, so
     * every cell uses the same layout.
     */
    int autoroutecell = R.layout.autoroutecell;

    @Override
    public void setup() {
        //Use the high density cell layout on screens above 300 dpi.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both axes must exceed 300, so xdpi 320 with ydpi 280 keeps the default cell.
        if (metrics.xdpi > 300.0f && metrics.ydpi > 300.0f){
            autoroutecell = R.layout.hdpiautoroutecell;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A value other than AST or Line leaves mScreenNumber untouched and registers no
            // receiver below.
            astMode = extras.getInt("astmode",ASTMode.AST);
        }

        if (astMode == ASTMode.AST) {
            mScreenNumber = 27;
        }else
        if (astMode == ASTMode.Line) {
            mScreenNumber = 35;
        }

        mLayoutIdentifier = R.id.relAutovoice;
        // The window feature is requested before setContentView because Android rejects
        // requestFeature once content has been added.
        if (config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.autovoice);

        curFormatter = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

        SystemTools.updateScreenOrientationForActivity(this);

        presenter = new AutoASTPresenter();

        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
        adapter = new ASTGridAdapter();
        myGridView.setAdapter(adapter);
        // A transparent selector keeps tapped cells from showing a highlight.
        myGridView.setSelector(android.R.color.transparent);

        Button btnCancel = (Button)findViewById(R.id.imgCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every user action in this screen sends DEADMAN_RESET first, as do the cell taps
                // and the retry button.
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                getRouter().switchTo(19);
            }
        });


        //*******************
        //REST-Service Receined Routes Broadcast-Receiver
        //*******************
        // BroadcastReceiver for handling REST-Service Receined Routes
        mRoutesReceived = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Work is posted to the UI thread because the handlers change views and notify the
                // adapter.
                runOnUiThread(new Runnable() {
                    public void run() {
                        routesReceived();
                    }
                });
            }

        };

        //*******************
        //REST-Service Receined Routes werde verschickt, für diesen Fahrer sind aber keine Routen vorhanden
        //*******************
        // BroadcastReceiver for handling REST-Service Received Receined Routes Error
        mErrorReceived = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        errorReceived();
                    }
                });
            }

        };

        // Only the action pair that matches the mode is registered, yet both receiver objects
        // exist; afterDestroy relies on its catch blocks when unregistering one that was never
        // registered.
        if (astMode == ASTMode.AST) {
            //Rest
            IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.ALLROUTESFORDRIVER");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(getApplicationContext(), mRoutesReceived, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            IntentFilter intentFilterError = new IntentFilter("com.elledor.taxibutton.intent.action.ALLROUTESFORDRIVER_ERROR");
            ContextCompat.registerReceiver(getApplicationContext(), mErrorReceived, intentFilterError, ContextCompat.RECEIVER_NOT_EXPORTED);
        }else
        if (astMode == ASTMode.Line) {
            //Rest
            IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.ALLLINESFORDRIVER");
            ContextCompat.registerReceiver(getApplicationContext(), mRoutesReceived, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter intentFilterError = new IntentFilter("com.elledor.taxibutton.intent.action.ALLLINESFORDRIVER_ERROR");
            ContextCompat.registerReceiver(getApplicationContext(), mErrorReceived, intentFilterError, ContextCompat.RECEIVER_NOT_EXPORTED);
        }



    }


    @Override
    public void afterResume() {
        // Records the same screen numbers that setup assigned, once per resume.
        if (astMode == ASTMode.AST) {
            getRouter().addScreenToHistory(27);
        }else if (ASTMode.Line == astMode) {
            getRouter().addScreenToHistory(35);
        }
        // Reloading on every resume also refreshes the list after returning from a stop screen.
        checkRouten();

        SystemTools.updateScreenOrientationForActivity(this);

    }


    @Override
    public void afterPause() {
        hideRoVoiceButton();
        hidePlayButton();
    }

    @Override
    public void afterDestroy() {
        // unregisterReceiver throws IllegalArgumentException for an unknown receiver; the field is
        // cleared either way so a later call skips it.
        if (mErrorReceived != null) {
            try {
                this.getApplicationContext().unregisterReceiver(mErrorReceived);
                mErrorReceived = null;
            } catch (Exception e) {
                mErrorReceived = null;
            }
        }
        if (mRoutesReceived != null) {
            try {
                this.getApplicationContext().unregisterReceiver(mRoutesReceived);
                mRoutesReceived = null;
            } catch (Exception e) {
                mRoutesReceived = null;
            }
        }
    }

    /**
     * Returns the given position to the caller as RESULT_OK under the "position" extra and closes
     * the activity.
     */
    public void finishSelf(int pos) {
        Intent intent = new Intent();
        intent.putExtra("position", pos);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    // ##################################################
    // REST-Service ALle Routen fuer fahrer ermitteln
    // ##################################################

    public void checkRouten() {
        // The adapter is notified at once, so the grid redraws with whatever count the presenter
        // reports now. The progress bar stays visible until the success or error handler hides it.
        presenter.reloadRoutes(astMode);
        adapter.notifyDataSetChanged();
        // Routen laden, Animation zeigen
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.proAutovoice);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    public void routesReceived() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Posts routesReceived2 to the UI thread again, so the grid update runs on the
                // main thread whoever calls this.
                routesReceived2();
            }
        });

    }


    public void routesReceived2() {



        ProgressBar progressBar = (ProgressBar) findViewById(R.id.proAutovoice);
        progressBar.setVisibility(View.GONE);

        // Wenn vorhanden, Button ausblenden
        Button btnAgainButton = (Button) findViewById(R.id.btnAgain);
        // A retry button left over from an earlier error is hidden once routes arrive.
        if (btnAgainButton != null) {
            btnAgainButton.setVisibility(View.GONE);
        }

        // The presenter must take in the new routes before notifyDataSetChanged, because getCount
        // and getView read straight from it.
        presenter.handleReceivedRoutes(astMode);


        adapter.notifyDataSetChanged();


    }


    public void errorReceived() {
        // Routenwerden verschickt, aber ist leer
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.proAutovoice);
        progressBar.setVisibility(View.GONE);

        // Button anzeigen
        Button btnAgainButton = (Button) findViewById(R.id.btnAgain);
        if (btnAgainButton != null) {
            btnAgainButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each error, so the button carries only one. A tap
            // reloads and shows the progress bar again.
            btnAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    checkRouten();
                }

            });
        }

    }


    /**
     * Resolves the tapped cell to a presenter route through the Integer tag that getView stores on
     * imgKachel1.
     */
    public void routePressed(View view) {
        if (view == null) {
            return;
        }

        int position = 0;
        Button hiddenText= (Button)view.findViewById(R.id.imgKachel1);
        if (hiddenText!=null) {
            Integer readAgainstText = (Integer)hiddenText.getTag();
            if (readAgainstText != null) {
                // A missing button or tag falls back to position 0.
                position = readAgainstText.intValue();
            }
        }


        // Positions past the end are ignored; with 5 routes, a tag of 5 returns without action.
        if (position >= presenter.getNumberOfRoutes()) {
            return;
        }

        RouteDTO routedto = presenter.getRoute(position);
        // In AST mode the job id goes straight to the AST stop screen. Line mode first checks the
        // line status.
        if (astMode == ASTMode.AST) {
            getRouter().doStartASTStopActivity(routedto.getJobId());
        }else
        if (astMode == ASTMode.Line) {
            // Line status 3 means the line is closed
            if ( (routedto!=null) && (routedto.getLineStatus() == 3) ) {
                // Dialog anzeigen
                showClosedDialog();
            } else {
                // A null route or a null job id leaves the screen as it is.
                if (routedto!=null) {
                    if (routedto.getJobId()!=null) {
                        getRouter().doStartBUSStopActivity(routedto.getJobId());
                    }
                }
            }
        }
    }

    /**
     * Tells the driver that the tapped line is closed; OK only dismisses the dialog.
     */
    public void showClosedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(AutoASTActivity.this);
        alert.setMessage(getString(R.string.line_closed));
        alert.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        });
        AlertDialog alertDialog = alert.show();

        //Größe der Buttons anpassen
        GraphicTools.setButtonSize(AutoASTActivity.this, alertDialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads to the same screen as the cancel button and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getRouter().switchTo(19);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The count is read live from the presenter, and items are identified only by position.
     */
    class ASTGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return presenter.getNumberOfRoutes();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused. New ones are inflated without a parent from the layout
            // chosen in setup.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(autoroutecell, null);
            }
            // Final copy so the click listener can pass the whole cell to routePressed.
            final View cellview = convertView;

            String linename = presenter.getRoute(position).getLinename();
            String startdate = null;
            if (presenter.getRoute(position).getStartDate()!=null) {
                startdate = curFormatter.format(presenter.getRoute(position).getStartDate());
            }

            // Background, tag and listener are reset on every bind because a recycled cell still
            // holds the values of its previous position.
            final Button btnKachel1 = (Button) convertView.findViewById(R.id.imgKachel1);
            btnKachel1.setBackgroundResource(R.drawable.xmetrogrey);
            btnKachel1.setTag(Integer.valueOf(position));

            btnKachel1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    routePressed(cellview);
                }
            });
            TextView txtAuto1 = (TextView) convertView.findViewById(R.id.txtAuto1);
            TextView txtAuto2 = (TextView) convertView.findViewById(R.id.txtAuto2);
            txtAuto2.setVisibility(View.VISIBLE);

            txtAuto1.setText(linename);
            // An empty string clears any date left in a recycled cell when the route has no start
            // date.
            if (startdate == null) {
                txtAuto2.setText("");
            }else {
                txtAuto2.setText(startdate);
            }
            return convertView;
        }

    }

}
