/*
 * Shows the driver's preorder jobs in a grid and reloads them on request. setup builds the screen,
 * takes the presenter from the dependency registry and registers two app-wide receivers, one for
 * the load succeeding and one for it failing. checkSektoren shows a spinner and asks the presenter
 * to reload. The reply comes back only as one of those broadcasts. On success the presenter's list
 * drives the adapter. On failure a retry button repeats the load. The hour menu changes the
 * presenter's time window before reloading, and afterDestroy removes both receivers from the same
 * application context they were registered on.
 */
package com.elledor.mytaxidriver.activities.metro.AutoPreorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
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
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AutoPreorderActivity extends AutoBaseActivity {
    /**
     * Shared with the inner adapter, which reads every count and cell from it; stays null until
     * setup runs.
     */
    IAutoPreorderPresenter presenter = null;
    GridView myGridView;
    JobGridAdapter adapter;
    SimpleDateFormat curFormatter;

    /**
     * Registered in setup and nulled in afterDestroy, so a later destroy call skips the
     * unregister.
     */
    private BroadcastReceiver mjobsReceived = null;
    private BroadcastReceiver mErrorReceived = null;

    public void setup() {
        // The same screen number 32 is pushed into the router history on every resume.
        mScreenNumber = 32;
        mLayoutIdentifier = R.id.relAutopreorder;

        // requestFeature must come before setContentView, or Android throws, so both window
        // changes are made first.
        if (config.getFlagFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.autopreorder);
        SystemTools.updateScreenOrientationForActivity(this);

        presenter = DependencyRegistry.getInstance().getAutoPreorderPresenter();

        curFormatter = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

        // The transparent selector hides the grid's touch highlight.
        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
        adapter = new JobGridAdapter();
        myGridView.setAdapter(adapter);
        myGridView.setSelector(android.R.color.transparent);

        Button btn1 = (Button) findViewById(R.id.imgKachel1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap handler on this screen sends this broadcast before doing its own work.
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                // back
                getRouter().switchTo(19);
            }
        });

        btn1 = (Button) findViewById(R.id.imgKachel2);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                openHourMenu();
            }
        });

        mjobsReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jobsReceived();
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

        IntentFilter intFilter = new IntentFilter("com.elledor.taxibutton.intent.action.PREORDER_SUCCESS");
        // Registered on the application context with RECEIVER_NOT_EXPORTED, so only this app's own
        // broadcasts arrive; they must be unregistered from that same context.
        ContextCompat.registerReceiver(getApplicationContext(), mjobsReceived, intFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter errorFilter = new IntentFilter("com.elledor.taxibutton.intent.action.PREORDER_ERROR");
        ContextCompat.registerReceiver(getApplicationContext(), mErrorReceived, errorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void afterResume() {
        // Every resume starts a fresh load, so the list is re-fetched each time the screen
        // returns.
        getRouter().addScreenToHistory(32);
        checkSektoren();
        SystemTools.updateScreenOrientationForActivity(this);
    }

    public void afterPause() {
        hideRoVoiceButton();
        hidePlayButton();
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the exception is swallowed, so
     * repeated calls do nothing further.
     */
    public void safeUnregister(BroadcastReceiver br) {
        if (br != null) {
            try {
                getApplicationContext().unregisterReceiver(br);
            } catch (Exception e) {
            }
        }
    }

    public void afterDestroy() {
        // The field is cleared on both paths, so a second destroy call does not try again.
        if (mErrorReceived != null) {
            try {
                safeUnregister(mErrorReceived);
                mErrorReceived = null;
            } catch (Exception e) {
                mErrorReceived = null;
            }
        }

        if (mjobsReceived != null) {
            try {
                safeUnregister(mjobsReceived);
                mjobsReceived = null;
            } catch (Exception e) {
                mjobsReceived = null;
            }
        }
    }

    /**
     * Hands the chosen position back to the caller as the "position" extra with RESULT_OK, then
     * closes.
     */
    public void finishSelf(int pos) {
        Intent data = new Intent();
        data.putExtra("position", pos);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The spinner stays visible until a success or error broadcast hides it.
     */
    public void checkSektoren() {
        ProgressBar pb = (ProgressBar) findViewById(R.id.proAutovoice);
        pb.setVisibility(View.VISIBLE);

        presenter.reloadSectors();
    }

    public void jobsReceived() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jobsReceived2();
            }
        });
    }

    public void jobsReceived2() {
        ProgressBar pb = (ProgressBar) findViewById(R.id.proAutovoice);
        pb.setVisibility(View.GONE);

        // retry
        Button rb = (Button) findViewById(R.id.btnAgain);
        // The layout may not contain the retry button, so it is null-checked.
        if (rb != null)
            rb.setVisibility(View.GONE);

        // handleJobsReceived reports whether the new list has entries. notifyDataSetChanged makes
        // the grid call getCount and getView on the presenter again.
        boolean anyJobs = presenter.handleJobsReceived();
        if (!anyJobs) {
            showNoJobsToast();
        }
        adapter.notifyDataSetChanged();
    }

    public void errorReceived() {
        ProgressBar pb = (ProgressBar) findViewById(R.id.proAutovoice);
        pb.setVisibility(View.GONE);

        Button rb = (Button) findViewById(R.id.btnAgain);
        // The listener is set again on each error; a tap repeats the same load through
        // checkSektoren.
        if (rb != null) {
            rb.setVisibility(View.VISIBLE);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    checkSektoren();
                }
            });
        }
    }

    // stundenabfrage
    public void openHourMenu() {
        final String hoursText = getResources().getString(R.string.title_hours);
        // Item order sets the window: index 0 gives 180 minutes, 1 gives 720, 2 gives 24 * 60 =
        // 1440, and 3 gives 48 * 60 = 2880.
        final CharSequence[] items = {getResources().getString(R.string.hours_3), getResources().getString(R.string.hours_12), getResources().getString(R.string.hours_24),
                getResources().getString(R.string.hours_48), getResources().getString(R.string.hours_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(hoursText);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                if (item == 0) {
                    presenter.setMinutes(180);
                }
                else if (item == 1) {
                    presenter.setMinutes(720);
                }
                else if (item == 2) {
                    presenter.setMinutes(24 * 60);
                }
                else if (item == 3) {
                    presenter.setMinutes(48 * 60);
                }
                else
                    return;

                checkSektoren();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showNoJobsToast() {
        String sn = getString(R.string.no_preorders);
        // The toast comes from the ToastHandler wrapper rather than Toast.makeText, and it is
        // centred on screen.
        Toast myToast = ToastHandler.getToastInstance(this, sn, Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.show();
    }

    /**
     * Items are identified only by position; getItem and getItemId both return the index itself.
     */
    class JobGridAdapter extends BaseAdapter {
        public JobGridAdapter() {
            super();
        }

        public int getCount() {
            return presenter.getNumberOfPreorders();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new cell is inflated for each call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi;
            vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi2 = null;

            // A position at or past the presenter's count gets a blank time cell instead of a
            // lookup.
            if (presenter.getNumberOfPreorders() > position) {
                PreorderContainer pc = presenter.getPreorder(position);
                // typ picks the layout: 0 is a name cell, 1 a two-line time cell, 2 a one-line
                // time cell, and anything else a blank time cell.
                if (pc.typ == 0) {
                    vi2 = vi.inflate(R.layout.autopreordernamecell, null);
                    TextView txt = (TextView) vi2.findViewById(R.id.txtAuto1);
                    if (txt != null && pc.content != null) {
                        txt.setText(pc.content);
                    }
                }
                else if (pc.typ == 1) {
                    vi2 = vi.inflate(R.layout.autopreordertimecell, null);
                    TextView txt1 = (TextView) vi2.findViewById(R.id.txtAuto1);
                    TextView txt2 = (TextView) vi2.findViewById(R.id.txtAuto2);
                    if (txt1 != null && txt2 != null && pc.content != null) {
                        // content holds two parts separated by "::"
                        String[] parts = pc.content.split("::");
                        if (parts.length > 0)
                            txt1.setText(parts[0]);
                        if (parts.length > 1)
                            txt2.setText(parts[1]);
                    }
                }
                else if (pc.typ == 2) {
                    vi2 = vi.inflate(R.layout.autopreordertimecell2, null);
                    TextView txt1 = (TextView) vi2.findViewById(R.id.txtAuto1);
                    if (txt1 != null && pc.content != null) {
                        txt1.setText(pc.content);
                    }
                }
                else {
                    // An unrecognised typ shows the time cell with its layout's default text.
                    vi2 = vi.inflate(R.layout.autopreordertimecell, null);
                }

            }
            else {
                vi2 = vi.inflate(R.layout.autopreordertimecell, null);
            }

            return vi2;
        }
    }
}
