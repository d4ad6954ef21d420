/*
 * Shows the driver's jobs as a grid of tiles and keeps that grid current from broadcasts. setup
 * picks layouts by screen density, wires the adapter and buttons, and registers receivers on the
 * application context; afterDestroy unregisters the same set under the same getFlagASTAndLines
 * test. afterResume has the presenter rebuild its content and, when that flag is set, clears and
 * re-requests routes and lines through rest(); the replies come back as broadcasts that refill the
 * presenter and refresh the adapter. JobGridAdapter maps each grid position into one of three
 * consecutive presenter sections. Tile clicks send a DEADMAN_RESET broadcast before getRouter
 * opens a detail screen.
 */
package com.elledor.mytaxidriver.activities.metro.AutoJobs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobContainer;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class AutoJobsActivity extends AutoBaseActivity {
    GridView myGridView;
    JobGridAdapter adapter;
    SimpleDateFormat curFormatter;
    /**
     * Cell layout ids read by getView. setup swaps both for the hdpi variants when xdpi and ydpi
     * both exceed 300, so setup must run before the grid asks for views.
     */
    int autoroutecell = R.layout.autoroutecell;
    int autojobcell3 = R.layout.autojobcell3;

    /**
     * Both fields stay null until setup assigns them. Apart from LinienfahrtsReceived2, the
     * methods below use presenter without a null check, so they depend on setup having run first.
     */
    IConfigurator config = null;
    IAutoJobsPresenter presenter = null;

    // BROADCAST RECEIVERS

    private BroadcastReceiver mLinienfahrtsReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Moves the work onto the UI thread. LinienfahrtsReceived then posts once more before
            // LinienfahrtsReceived2 updates the presenter and adapter.
            AutoJobsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinienfahrtsReceived();
                }
            });
        }
    };

    private BroadcastReceiver mErrorReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Forwards the line-request error broadcast to errorReceived on the UI thread.
            AutoJobsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorReceived();
                }
            });
        }
    };

    private BroadcastReceiver mRoutesReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Same hop as the line receiver: routesReceived posts again, and routesReceived2 then
            // copies the stored routes into the presenter.
            AutoJobsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    routesReceived();
                }
            });
        }
    };

    private BroadcastReceiver mRoutesErrorReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            AutoJobsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    routeErrorReceived();
                }
            });
        }
    };

    // Dies bekommt alle Broadcasts
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Fires for every broadcast on the generic BROADCAST action. methodAfterReceive
            // rebuilds the presenter content but redraws the grid only if the presenter reports a
            // change.
            methodAfterReceive();
        }
    };

    // Empfaengt die Job-Aenderungs Broadcasts
    private BroadcastReceiver mUpdateJobReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Acts only on intents that carry extras. The "token" extra is cast to String, and
            // onJobUpdate rebuilds only when this screen is current and the token resolves to a
            // known job.
            if (intent != null && intent.getExtras() != null) {
                Bundle xtras = intent.getExtras();
                String token = (String) xtras.get("token");
                onJobUpdate(token);
            }
        }
    };

    // Empfaengt die Job-Entfernungs Broadcasts
    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                Bundle xtras = intent.getExtras();
                String token = (String) xtras.get("token");
                // A deleted job takes the same path as an update, so the list is rebuilt from the
                // presenter.
                onJobUpdate(token);
            }

            // Runs even when the intent carries no extras: if this screen (23, the value setup
            // assigns to mScreenNumber) is showing, a deletion switches to screen 19, the same
            // target gotoAutoMain uses.
            if (getRouter().getCurrentScreen() == 23) {
                getRouter().switchTo(19);
            }
        }
    };

    /**
     * Order matters here: config must be read before the fullscreen test, the window feature must
     * be requested before setContentView, and presenter must be set before setAdapter, because the
     * grid asks the adapter for getCount.
     */
    public void setup() {
        config = getConfig();

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        // Both axes must exceed 300 dpi; for example 320 by 320 selects the hdpi cells, while 320
        // by 280 keeps the default ones. The content layout below uses the same test, so cells and
        // screen layout always match.
        if ((metrics.xdpi > 300) && (metrics.ydpi > 300)) {
            autoroutecell = R.layout.hdpiautoroutecell;
            autojobcell3 = R.layout.hdpiautojobcell3;
        }

        // Fenstereigenschaften und Handy-Parameter
        mScreenNumber = 23;
        // 23 is this screen's number. The delete receiver, onJobUpdate and afterResume all compare
        // against or record this same value.
        mLayoutIdentifier = R.id.relAutojobs;

        // Vollbild ohne Titelleiste
        if (config.getFlagFullscreen() == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestFeature has to come before setContentView a few lines below, because Android
            // rejects feature requests once content has been added.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        if ((metrics.xdpi > 300) && (metrics.ydpi > 300))
            setContentView(R.layout.hdpiautojobs);
        else
            setContentView(R.layout.autojobs);

        // Used only in getView to format the start dates of AST routes and line jobs: two-digit
        // day, month and year, then 24-hour time.
        curFormatter = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

        SystemTools.updateScreenOrientationForActivity(this);

        // Presenter mit den Daten holen von Dependency Registry
        presenter = DependencyRegistry.getInstance().getAutoJobsPresenter();


        // GridView mit Icons
        myGridView = (GridView) this.findViewById(R.id.lvExpandableJobs);
        // GridView.setAdapter queries getCount, which reads presenter, so this must follow the
        // presenter lookup above.
        adapter = new JobGridAdapter();
        myGridView.setAdapter(adapter);
        // A transparent selector keeps the grid from drawing its own highlight over the tiles,
        // which set their own backgrounds.
        myGridView.setSelector(android.R.color.transparent);


        Button buttonCancel = (Button) this.findViewById(R.id.imgAutoJobsCancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the previous screen was 19, it leaves through gotoAutoMain; any other history
                // switches to screen 3. Nothing happens when getRouter returns null.
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                if (getRouter() != null) {
                    if (getRouter().getScreenBeforeActualScreen() == 19)
                        gotoAutoMain(); // Normaler Weg
                    else
                        getRouter().switchTo(3);
                }
            }
        });

        // BELL TOGGLE

        Button buttonToggln = (Button) this.findViewById(R.id.btnToggleBell);

        buttonToggln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                // toggleBell flips the ringing flag and updates the bell icon and label in place.
                toggleBell();
            }
        });

        // Broadcast for Update
        IntentFilter intFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.BROADCAST");
        // Receivers are registered on the application context rather than the activity, so
        // afterDestroy must unregister them from that same context. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        ContextCompat.registerReceiver(getApplicationContext(), mBroadcastReceiver, intFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Broadcast for JobUpdate
        IntentFilter intFilterUpdate = new IntentFilter("com.elledor.taxibutton.intent.action.JOBUPDATE");
        ContextCompat.registerReceiver(getApplicationContext(), mUpdateJobReceiver, intFilterUpdate, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Broadcast for JobDelete
        IntentFilter intFilterDelete = new IntentFilter("com.elledor.taxibutton.intent.action.JOBDELETED");
        ContextCompat.registerReceiver(getApplicationContext(), mDeleteJobReceiver, intFilterDelete, ContextCompat.RECEIVER_NOT_EXPORTED);

        // AST- und Linienfahrten nur, wenn aktiviert
        if (getVars().getFlagASTAndLines()) {
            // Broadcast for Routes
            IntentFilter routesIntent = new IntentFilter("com.elledor.taxibutton.intent.action.ALLROUTESFORDRIVER");
            // These four receivers exist only while getFlagASTAndLines is true. afterDestroy reads
            // the flag again to decide whether to unregister them.
            ContextCompat.registerReceiver(getApplicationContext(), mRoutesReceived, routesIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

            // Broadcast for Routes Error
            IntentFilter routesErrorIntent = new IntentFilter("com.elledor.taxibutton.intent.action.ALLROUTESFORDRIVER_ERROR");
            ContextCompat.registerReceiver(getApplicationContext(), mRoutesErrorReceived, routesErrorIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

            // Broadcast for Linienfahrten
            IntentFilter linienfahrtenIntent = new IntentFilter("com.elledor.taxibutton.intent.action.ALLLINESFORDRIVER");
            ContextCompat.registerReceiver(getApplicationContext(), mLinienfahrtsReceived, linienfahrtenIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

            // Broadcast for Linienfahrten Error
            IntentFilter linienfahrtenErrorIntent = new IntentFilter("com.elledor.taxibutton.intent.action.ALLLINESFORDRIVER_ERROR");
            ContextCompat.registerReceiver(getApplicationContext(), mErrorReceived, linienfahrtenErrorIntent, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    }

    /**
     * Does nothing if the cell or its imgCircle view is missing, so it is safe to call on any cell
     * layout.
     */
    public void hideColoredCircle(View cellview) {
        if (cellview != null) {
            ImageView myImage1 = (ImageView) cellview.findViewById(R.id.imgCircle);
            if (myImage1 != null)
                myImage1.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty color returns early and leaves the circle view as it was. An invalid color
     * is caught below, and the circle is then hidden.
     */
    public void drawColoredCircle(View cellview, String hexcolor) {
        if (cellview == null || hexcolor == null)
            return;

        if (hexcolor.length() <= 0)
            return;

        // Only the bitmap size is converted from dips to pixels, using twice the radius as the
        // side. The circle coordinates below use the radius value directly.
        Bitmap bitmap = Bitmap.createBitmap(GraphicTools.getPixelsFromDips(this, getVars().getCircleRadius() * 2), GraphicTools.getPixelsFromDips(this, getVars().getCircleRadius() * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint borderPaint = new Paint();
        Paint fillpainter = new Paint();

        fillpainter.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.FILL);

        try {
            // Color.parseColor throws IllegalArgumentException for an unrecognised string, which
            // sends control to the catch block that hides the circle.
            fillpainter.setColor(Color.parseColor(hexcolor));
            borderPaint.setColor(Color.parseColor("#FFFFFF"));

            // A white disc is drawn first, then the colored disc with a radius 4 pixels smaller,
            // which leaves a white ring 4 pixels wide.
            canvas.drawCircle(getVars().getCircleRadius(), getVars().getCircleRadius(), getVars().getCircleRadius(), borderPaint);
            canvas.drawCircle(getVars().getCircleRadius(), getVars().getCircleRadius(), getVars().getCircleRadius() - 4, fillpainter);

            Timber.d("HexColor" + hexcolor);

            ImageView myImage1 = (ImageView) cellview.findViewById(R.id.imgCircle);
            if (myImage1 != null) {
                myImage1.setVisibility(View.VISIBLE);
                myImage1.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } catch (Exception e) {

            ImageView img = (ImageView) cellview.findViewById(R.id.imgCircle);
            if (img != null) {
                img.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Clears the presenter's line list and shows the progress bar before the request. The reply
     * arrives as the ALLLINESFORDRIVER broadcast, which refills the list in LinienfahrtsReceived2.
     */
    public void checkLinienfahrten() {
        presenter.clearAllLineRoutes();

        ProgressBar bar = (ProgressBar) AutoJobsActivity.this.findViewById(R.id.proAutovoice);
        if (bar != null)
            bar.setVisibility(View.VISIBLE);

        DependencyRegistry.getInstance().rest().requestAllLinesForDriver();
    }

    public void LinienfahrtsReceived() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinienfahrtsReceived2();
            }
        });
    }

    // Zeigt das Glockensymbol passend zum Klingelstatus
    public void checkBell() {
        // Only a value of exactly 1 counts as on. Any other value shows the no-bell icon and the
        // Bell_Off text.
        if (getVars().isJobRingingFlag() == 1) {
            ImageView img = (ImageView) findViewById(R.id.imgSymbol2);
            if (img != null) {
                img.setImageDrawable(this.getResources().getDrawable(R.drawable.aicon_bell));
            }

            TextView txt = (TextView) findViewById(R.id.txtAuto2);
            if (txt != null) {

                txt.setText(getString(R.string.Bell_On));
            }
        } else {
            ImageView img = (ImageView) findViewById(R.id.imgSymbol2);
            if (img != null) {
                img.setImageDrawable(this.getResources().getDrawable(R.drawable.aicon_nobell));
            }

            TextView txt = (TextView) findViewById(R.id.txtAuto2);
            if (txt != null) {
                txt.setText(getString(R.string.Bell_Off));
            }
        }
    }

    // Setzt Klingelansage auf an oder aus
    public void toggleBell() {
        // A flag of 0 becomes 1, and any other value becomes 0. The alarm sound plays only when
        // ringing is switched on, as audible feedback for the new state.
        if (getVars().isJobRingingFlag() == 0) {
            getVars().setJobRingingFlag(1);
            getAlerts().showBellOnToast(getString(R.string.Toast_Bell_On));

            ImageView img = (ImageView) findViewById(R.id.imgSymbol2);
            if (img != null) {
                img.setImageDrawable(this.getResources().getDrawable(R.drawable.aicon_bell));
            }

            TextView txt = (TextView) findViewById(R.id.txtAuto2);
            if (txt != null) {

                txt.setText(getString(R.string.Bell_On));
            }

            DependencyRegistry.getInstance().sounds().playAlarmSound();
        } else {
            getVars().setJobRingingFlag(0);
            getAlerts().showBellOnToast(getString(R.string.Toast_Bell_Off));

            ImageView img = (ImageView) findViewById(R.id.imgSymbol2);
            if (img != null) {
                img.setImageDrawable(this.getResources().getDrawable(R.drawable.aicon_nobell));
            }

            TextView txt = (TextView) findViewById(R.id.txtAuto2);
            if (txt != null) {

                txt.setText(getString(R.string.Bell_Off));
            }
        }
    }

    /**
     * The only presenter method here that tolerates a null presenter, since it can be reached from
     * a broadcast.
     */
    public void LinienfahrtsReceived2() {
        if (presenter == null)
            return;

        // The list is cleared before copying, so repeated line broadcasts replace the list instead
        // of appending duplicates.
        presenter.clearAllLineRoutes();

        // Copies every stored line only when the registry, its stores and a non-empty line list
        // are all present. Each entry is cast to RouteDTO, so the store must hold only that type.
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().stores() != null && DependencyRegistry.getInstance().stores().getAllLines().size() > 0) {
            for (int i = 0; i < DependencyRegistry.getInstance().stores().getAllLines().size(); i++) {
                // Im Presenter speichern
                presenter.addLineRoute((RouteDTO) DependencyRegistry.getInstance().stores().getAllLines().get(i));
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    // Baut die Liste neu auf, wenn der aktualisierte Job bekannt ist
    public void onJobUpdate(final String token) {
        // Rebuilds only while this screen is current and the token matches a known job. Unknown
        // tokens, or updates that arrive while another screen is showing, are ignored.
        if (getRouter().getCurrentScreen() == 23) {
            TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(token);

            if (job != null) { // Da diese Aktivitaet im Vordergrund ist und ein Job-Update empfangen wurde
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rebuildListView();
                    }
                });
            }
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. Swallowing it lets afterDestroy unregister without tracking which receivers were
     * actually registered.
     */
    public void safeUnregister(BroadcastReceiver rec) {
        if (rec != null) {
            try {
                getApplicationContext().unregisterReceiver(rec);
            } catch (Exception e) {
                // This might crash
            }
        }
    }

    /**
     * Mirrors the registrations in setup: three receivers always, and the four route and line
     * receivers only when getFlagASTAndLines is true.
     */
    public void afterDestroy() {
        if (mBroadcastReceiver != null) {
            safeUnregister(mBroadcastReceiver);
        }

        // Zusaetzlich noch mit eigenem Receiver fuer JOBUPDATE
        if (mUpdateJobReceiver != null) {
            safeUnregister(mUpdateJobReceiver);
        }

        // Zusaetzlich noch mit eigenem Receiver fuer JOBDELETE
        if (mDeleteJobReceiver != null) {
            safeUnregister(mDeleteJobReceiver);
        }

        // AST- und Linienfahrten nur, wenn aktiviert
        if (getVars().getFlagASTAndLines()) {
            if (mRoutesReceived != null) {

                safeUnregister(mRoutesReceived);

            }

            if (mRoutesErrorReceived != null) {

                safeUnregister(mRoutesErrorReceived);

            }

            if (mLinienfahrtsReceived != null) {

                safeUnregister(mLinienfahrtsReceived);

            }

            if (mErrorReceived != null) {

                safeUnregister(mErrorReceived);
            }
        }
    }

    public void afterPause() {
        hideRoVoiceButton();
        hidePlayButton();
    }

    /**
     * Each time the screen comes back it re-requests routes and lines (when enabled), refreshes
     * the bell, rebuilds the job list and redraws it. Unlike methodAfterReceive, the redraw here
     * does not depend on jobsChanged.
     */
    public void afterResume() {
        // AST- und Linienfahrten nur, wenn aktiviert
        if (getVars().getFlagASTAndLines()) {
            checkRouten();
            checkLinienfahrten();
        }

        checkBell();

        rebuildListView();

        adapter.notifyDataSetChanged();

        // Records screen 23 so that getScreenBeforeActualScreen on later screens can see this one
        // as the previous screen.
        getRouter().addScreenToHistory(23);
        SystemTools.updateScreenOrientationForActivity(this);

        // Kachel ein- oder ausblenden
        if (getVars().isFlagShowTrashbutton()) {
            LinearLayout dummy = (LinearLayout) this.findViewById(R.id.llJobsButtonField);
            if (dummy != null) {
                RelativeLayout pic2 = (RelativeLayout) dummy.findViewById(R.id.relAutoicon2);
                if (pic2 != null)
                    pic2.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout dummy = (LinearLayout) this.findViewById(R.id.llJobsButtonField);
            if (dummy != null) {
                RelativeLayout pic2 = (RelativeLayout) dummy.findViewById(R.id.relAutoicon2);
                if (pic2 != null)
                    pic2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern as checkLinienfahrten for routes. The reply arrives as the ALLROUTESFORDRIVER
     * broadcast and is handled by routesReceived2.
     */
    public void checkRouten() {
        presenter.clearAllRoutes();
        ProgressBar bar = (ProgressBar) AutoJobsActivity.this.findViewById(R.id.proAutovoice);
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
        DependencyRegistry.getInstance().rest().requestAllRoutesForDriver();
    }

    public void errorReceived() {

    }

    public void routeErrorReceived() {

    }

    public void routesReceived() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                routesReceived2();
            }
        });
    }

    /**
     * Clears the presenter's routes, copies every stored route into it with a cast to RouteDTO,
     * and redraws the grid so the AST section reflects the new list.
     */
    public void routesReceived2() {
        presenter.clearAllRoutes();

        if (DependencyRegistry.getInstance().stores().getAllRoutes().size() > 0) {
            for (int i = 0; i < DependencyRegistry.getInstance().stores().getAllRoutes().size(); i++) {
                // Routen im Presenter speichern
                presenter.addRoute((RouteDTO) DependencyRegistry.getInstance().stores().getAllRoutes().get(i));
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void methodAfterReceive() {
        // Broadcast receivers may call this from outside the UI thread; posting keeps the rebuild
        // and the adapter notification on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rebuildListView()) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The presenter recomputes its list content first; the return value is the presenter's
     * jobsChanged, which callers use to decide whether to notify the adapter.
     */
    public boolean rebuildListView() {
        presenter.rebuildContentForListview();

        TextView txtNoJobs = (TextView) AutoJobsActivity.this.findViewById(R.id.txtNoJobs);
        if (presenter.openJobsExist() || presenter.driverHasJobs()) {
            txtNoJobs.setVisibility(View.INVISIBLE);
        } else {
            txtNoJobs.setVisibility(View.INVISIBLE);
        }

        return presenter.jobsChanged();
    }

    /**
     * Positions are split into three consecutive sections: [0, getNumberOfNonASTNonLineJobs) are
     * jobs, up to getNumberOfNonLineJobs are AST routes, and up to getTotalNumberOfJobs are line
     * jobs. For example, 3 jobs, 2 routes and 4 lines give section bounds 3, 5 and 9.
     */
    class JobGridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            return presenter.getTotalNumberOfJobs();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a data object. Callers that need the data go
            // through presenter with the section-adjusted index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fetched on each call because the section bounds can change whenever the presenter is
            // rebuilt.
            int iJobs = presenter.getNumberOfNonASTNonLineJobs();

            if (position < iJobs) {
                JobContainer job = presenter.getJob(position);

                // Looks up the stop list for this job. If it has more than one stop, the name of
                // the first stop's customer is used as the tile title.
                ArrayList<TaxiDriverResponse.StopData> stoplist = DependencyRegistry.getInstance().getAutoMultistopPresenter().getStoplistForToken(job.job);
                RelativeLayout todo = null;

                // The inflater is fetched lazily on first use and then kept in mInflater for later
                // calls.
                if (mInflater == null) {
                    mInflater = (LayoutInflater) AutoJobsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                // A missing job still yields an inflated, unfilled job cell, so the grid never
                // receives null for this section.
                if (job == null) {
                    todo = (RelativeLayout) mInflater.inflate(autojobcell3, null, false);

                    return todo;
                }

                // Only kinds 1, 2 and 3 get a filled tile; any other kind gets a blank cell from
                // the else branch at the end of this section.
                if (job.kindOfJob == 1 || job.kindOfJob == 2 || job.kindOfJob == 3) {
                    RelativeLayout cellview = null;

                    // With the AST/lines flag on, every call inflates a new cell; only with the
                    // flag off is convertView reused.
                    if (getVars().getFlagASTAndLines()) {
                        if (mInflater == null) {
                            mInflater = (LayoutInflater) AutoJobsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        }

                        cellview = (RelativeLayout) mInflater.inflate(autojobcell3, null);
                    } else {
                        LayoutInflater li = (LayoutInflater) AutoJobsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        cellview = (convertView == null) ? (RelativeLayout) li.inflate(autojobcell3, null, false) : (RelativeLayout) convertView;
                    }

                    final RelativeLayout cellview2 = cellview;
                    final TaxiDriverResponse.Job jobinfo = job.job;

                    // The position is stored as a tag on both the cell and the button. The click
                    // handlers read it back from the button, so a reused cell opens the job it
                    // currently shows.
                    cellview2.setTag(Integer.valueOf(position));

                    final Button dummy = (Button) cellview2.findViewById(R.id.btnAutoJob);
                    dummy.setTag(Integer.valueOf(position));

                    String place = "";

                    // Kind 2 gets a red tile and kind 3 a grey one; both open the multistop detail
                    // through openAutoRedDetailActivityForTag. Kind 1 gets a green tile and opens
                    // openAutoGreenDetailActivityForTag.
                    if (job.kindOfJob == 2) {
                        dummy.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmetrored));
                        cellview2.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmetrored));

                        dummy.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                Button relButton = (Button) v;
                                int id = (Integer) relButton.getTag();
                                openAutoRedDetailActivityForTag(id);
                            }
                        });
                    } else if (job.kindOfJob == 3) {
                        dummy.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmetrogrey));
                        cellview2.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmetrogrey));

                        dummy.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                Button relButton = (Button) v;
                                int id = (Integer) relButton.getTag();
                                openAutoRedDetailActivityForTag(id);
                            }
                        });


                    } else {
                        dummy.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmetrogreen));
                        cellview2.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmetrogreen));

                        dummy.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                Button relButton = (Button) v;
                                int id = (Integer) relButton.getTag();
                                openAutoGreenDetailActivityForTag(id);
                            }
                        });
                    }

                    TextView nameText = (TextView) cellview2.findViewById(R.id.txtAuto1);
                    TextView streetText = (TextView) cellview2.findViewById(R.id.txtAuto2);
                    TextView city = (TextView) cellview2.findViewById(R.id.txtAuto3);
                    TextView phoneText = (TextView) cellview2.findViewById(R.id.txtAuto4);
                    TextView additionalInformationText = (TextView) cellview2.findViewById(R.id.txtAuto5);

                    // With more than one stop, the first stop's customer name is used; otherwise
                    // the job's own customer name is used when present, and the title stays empty
                    // if not.
                    if (stoplist.size() > 1) {
                        place += stoplist.get(0).customer.name;
                    } else if (jobinfo != null && jobinfo.customer != null && jobinfo.customer.name != null)
                        place += jobinfo.customer.name;


                    String otherinfo = "";
                    if (jobinfo != null && jobinfo.street != null)
                        otherinfo += jobinfo.street;

                    // Pads the title with trailing spaces to at least 24 characters; for example,
                    // a 10-character name gets 14 spaces. Longer names are left unchanged.
                    int arg = 24;
                    while (place.length() < arg) {
                        place = place + " ";
                    }

                    // Kind 1 tiles show the street on the first line and later put date and time
                    // on the second. Other kinds show name, then street, with date and time on the
                    // third line.
                    if (job.kindOfJob == 1) {
                        nameText.setText(otherinfo);
                        streetText.setText("");
                        city.setText("");
                    } else {
                        nameText.setText(place);
                        streetText.setText(otherinfo);
                        city.setText("");
                    }

                    if (phoneText != null && job.job != null && job.job.userinfo != null) {
                        phoneText.setText(job.job.userinfo);
                    }

                    // When userinfo is present, the fifth line is filled with a fixed row of dots
                    // instead of data.
                    if (additionalInformationText != null && job.job != null && job.job.userinfo != null) {
                        additionalInformationText.setText("....................................");
                    }

                    if (jobinfo != null) {
                        String time = "" + jobinfo.time;
                        String date = "" + jobinfo.time;

                        String delimiter = "[:]+";
                        // For a value shaped yyyy-MM-dd HH:mm:ss, the split on ":" gives
                        // "yyyy-MM-dd HH", "mm" and "ss". The last two characters of the first
                        // token plus the second token form HH:mm. A value without a colon is shown
                        // as it is.
                        String[] tokens = time.split(delimiter);
                        String delimiterDate = "[-]+";
                        // Splitting the same value on "-" gives "yyyy", "MM" and "dd HH:mm:ss".
                        // The first two characters of the third token are the day, so the date
                        // becomes dd.MM.yyyy.
                        String[] datetokens = date.split(delimiterDate);

                        if (tokens.length > 1) {
                            time = tokens[0].substring(tokens[0].length() - 2, tokens[0].length()) + ":" + tokens[1];

                        }
                        if (datetokens.length > 1) {
                            String year = datetokens[0];
                            String month = datetokens[1];
                            String day = datetokens[2].substring(0, 2);

                            date = day + "." + month + "." + year;
                        }

                        if (job.kindOfJob == 1) {
                            streetText.setText(date + " " + time);
                            city.setText("");
                        } else {
                            city.setText(date + " " + time);
                        }

                        TextView txtPers = (TextView) cellview2.findViewById(R.id.txtAutoPers);
                        if (txtPers != null)
                            txtPers.setText("" + job.job.taxisize);

                        // Suche nach Zusatzdaten fuer Farben
                        TaxiDriverResponse.JobData2 zusatz = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(job.job.token);
                        if (zusatz != null && zusatz.free6 != null && !zusatz.free6.equals("")) {
                            drawColoredCircle(cellview2, zusatz.free6);
                        } else {
                            // Dann gibt es ggfs. noch Farben in den Einstellungen
                            String color = getVars().getColoredCircleForToken(job.job.token);
                            if (color != null && !color.isEmpty()) {
                                drawColoredCircle(cellview2, color);
                            } else
                                hideColoredCircle(cellview2);
                        }
                    }

                    return cellview2;
                } else {
                    todo = (RelativeLayout) mInflater.inflate(autojobcell3, null, false);
                    return todo;
                }

            } else if (position < presenter.getNumberOfNonLineJobs()) {
                // Converts the grid position into an index within the AST route list; for example,
                // with 3 jobs, position 4 becomes route 1.
                position -= presenter.getNumberOfNonASTNonLineJobs();

                LayoutInflater inflater = (LayoutInflater) AutoJobsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Route cells are always inflated fresh and never reuse convertView.
                final View cellview = inflater.inflate(autoroutecell, null);


                String route = presenter.getRoute(position).getLinename();

                String date = "";
                if (presenter.getRoute(position).getStartDate() != null)
                    date = curFormatter.format(presenter.getRoute(position).getStartDate());

                Button relButton = (Button) cellview.findViewById(R.id.imgKachel1);
                relButton.setBackgroundResource(R.drawable.xmetrogrey);
                // The tag holds the section-relative route index, which routePressed reads back to
                // look up the route.
                relButton.setTag(Integer.valueOf(position));

                relButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        routePressed(cellview);
                    }
                });

                TextView routenname = (TextView) cellview.findViewById(R.id.txtAuto1);
                TextView routendaten = (TextView) cellview.findViewById(R.id.txtAuto2);

                routendaten.setVisibility(View.VISIBLE);

                routenname.setText(route);

                if (date == null)
                    date = "";

                routendaten.setText(date);

                return cellview;
            } else if (position < presenter.getTotalNumberOfJobs()) {
                position -= presenter.getNumberOfASTJobs();
                position -= presenter.getNumberOfNonASTNonLineJobs();

                LayoutInflater inflater = (LayoutInflater) AutoJobsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View cellview = inflater.inflate(autoroutecell, null);

                String route = presenter.getLineJob(position).getLinename();
                String date = "";
                if (presenter.getLineJob(position).getStartDate() != null)
                    date = curFormatter.format(presenter.getLineJob(position).getStartDate());

                Button relButton = (Button) cellview.findViewById(R.id.imgKachel1);
                relButton.setBackgroundResource(R.drawable.xmetrogrey);
                relButton.setTag(Integer.valueOf(position));

                relButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        LinienfahrtPressed(cellview);
                    }
                });

                TextView routenname = (TextView) cellview.findViewById(R.id.txtAuto1);
                TextView routendaten = (TextView) cellview.findViewById(R.id.txtAuto2);

                routendaten.setVisibility(View.VISIBLE);

                routenname.setText(route);

                if (date == null)
                    date = "";

                routendaten.setText(date);

                return cellview;
            } else return null;
        }
    }

    /**
     * LARGE returns true, SMALL and NORMAL return false, and any other size class, such as XLARGE
     * or UNDEFINED, returns true.
     */
    public boolean isLargeScreen() {
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        } else if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return false;
        } else if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Acts only when the tag falls inside the job section. The job's token is stored as the
     * displayed token before the router starts the green detail screen, which reads it from there.
     */
    public void openAutoGreenDetailActivityForTag(int tag) {
        int iJobs = presenter.getNumberOfNonASTNonLineJobs();

        if (iJobs > 0 && tag < iJobs) {
            JobContainer container = presenter.getJob(tag);

            DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(container.job.token);
            getRouter().doStartAutoGreenActivity();
        }
    }

    /**
     * Requires only that the job section is non-empty, then checks the container, job and token
     * for null before storing the token and starting the multistop screen.
     */
    public void openAutoRedDetailActivityForTag(int tag) {
        int iJobs = presenter.getNumberOfNonASTNonLineJobs();

        if (iJobs > 0) {
            JobContainer container = presenter.getJob(tag);

            if (container != null && container.job != null && container.job.token != null) {
                DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(container.job.token);
                getRouter().doStartMultiStopActivity();
            }
        }
    }

    /**
     * A missing tag is treated as index 0. The route opens only if the index is below
     * getNumberOfASTJobs and the route has a job id.
     */
    public void routePressed(View v) {
        if (v == null) return;

        Button buttonView = (Button) v.findViewById(R.id.imgKachel1);
        int tag = 0;
        if (buttonView != null) {
            Object tagObject = buttonView.getTag();

            if (tagObject != null) tag = ((Integer) tagObject).intValue();
        }

        if (tag < presenter.getNumberOfASTJobs()) {
            final RouteDTO routeInfo = presenter.getRoute(tag);
            if (routeInfo != null && routeInfo.getJobId() != null) {
                getRouter().doStartASTStopActivity(routeInfo.getJobId());
            }
        }
    }

    public void LinienfahrtPressed(View v) {
        if (v == null) return;

        Button buttonView = (Button) v.findViewById(R.id.imgKachel1);
        int tag = 0;
        if (buttonView != null) {
            Object tagObject = buttonView.getTag();

            if (tagObject != null) tag = ((Integer) tagObject).intValue();
        }

        // A line with status 3 shows the closed-line dialog instead of opening. Otherwise the BUS
        // stop screen opens with the line's job id, if it has one.
        if (tag < presenter.getNumberOfLineJobs()) {
            final RouteDTO routeInfo = presenter.getLineJob(tag);

            if (routeInfo != null && routeInfo.getLineStatus() == 3) {
                showClosedDialog();
            } else if (routeInfo != null && routeInfo.getJobId() != null) {
                getRouter().doStartBUSStopActivity(routeInfo.getJobId());
            }
        }
    }

    public void gotoAutoMain() {
        getRouter().switchTo(19);
    }

    /**
     * Back is always consumed here: it returns to screen 3 if that was the previous screen, and
     * goes to 19 otherwise. The cancel button checks for 19 first, so the two can pick different
     * targets for the same history.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            if (getRouter().getScreenBeforeActualScreen() == 3) getRouter().switchTo(3);
            else getRouter().switchTo(19);
            return true;
        }

        return super.onKeyDown(KeyCode, keyEvent);

    }

    /**
     * Bringt einen Dialog, dass die Linie geschlossen wurde
     */
    public void showClosedDialog() {
        // The OK button sends the DEADMAN_RESET broadcast and dismisses the dialog; any exception
        // from either step is swallowed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.line_closed));
        builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        });

        builder.show();
    }

}
