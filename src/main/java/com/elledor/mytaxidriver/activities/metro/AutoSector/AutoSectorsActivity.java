/*
 * Shows the driver's sector list on an auto-mode screen, with each sector's driver count, the
 * driver's own rank in their own sector and optional minute chips, plus buttons for the
 * target-sector menu, complaints and the sector-change bell. setup builds the screen and registers
 * four broadcast receivers, afterResume refreshes the list and status views, and afterDestroy
 * unregisters the receivers. The list is rebuilt by asking the presenter to prepare sectors and
 * then handing its result to MyListAdapter, which draws top-level and child rows differently.
 * Broadcasts for rank updates, new or other target sectors and finishing drive later refreshes
 * without user input.
 */
package com.elledor.mytaxidriver.activities.metro.AutoSector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.IDoneButtonListener;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoSectorsActivity extends AutoBaseActivity implements AdapterView.OnItemClickListener {
    View.OnTouchListener gestureListener;
    private MyListAdapter mListAdapter;
    /**
     * Finishes the activity when the FINISHSELF action arrives; setup registers it on the
     * application context, so afterDestroy must unregister it to stop it holding this activity.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        public void onReceive(Context mContext, Intent mIntent) {
            AutoSectorsActivity.this.finish();
        }
    };
    /**
     * On the RANK action, rebuilds the list so the own-rank text picks up the current
     * DriverAdministrator.ranking, and resyncs the no-sectors label.
     */
    private BroadcastReceiver mRankReceiver = new BroadcastReceiver() {
        public void onReceive(Context mContext, Intent mIntent) {
            AutoSectorsActivity.this.methodAfterReceive();
        }
    };
    IAutoSectorPresenter presenter;
    /**
     * On the NEWSECTOR action, refreshes the target-sector label; the view update is posted
     * through runOnUiThread.
     */
    private BroadcastReceiver newSectorReceiver = new BroadcastReceiver() {
        public void onReceive(Context mContext, Intent mIntent) {
            AutoSectorsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    AutoSectorsActivity.this.updateTargetSectorTextView();
                }
            });
        }
    };
    /**
     * On the OTHERSECTOR action, blanks and hides the target-sector label, again through
     * runOnUiThread.
     */
    private BroadcastReceiver eraseSectorFieldReceiver = new BroadcastReceiver() {
        public void onReceive(Context mContext, Intent mIntent) {
            AutoSectorsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    AutoSectorsActivity.this.eraseTargetSectorTextView();
                }
            });
        }
    };
    private ListView openLV;

    /**
     * Adapter for the minute chips inside one sector row; isParent picks the chip background, so
     * chips of top-level rows get the lighter one. data is public and has no default, so it must
     * be assigned before the adapter is attached, or getItemCount throws.
     */
    private class ChipsAdapter extends RecyclerView.Adapter<ChipsAdapter.ChipsViewHolder> {
        public List<String> data;
        private Boolean isParent = Boolean.valueOf(false);

        @Override
        public ChipsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one chip frame per minute value without attaching it, since RecyclerView
            // adds the view itself.
            LayoutInflater inflater = (LayoutInflater) AutoSectorsActivity.this.getSystemService("layout_inflater");
            return new ChipsViewHolder((FrameLayout) inflater.inflate(R.layout.item_minute_chip, parent, false));
        }

        @Override
        public void onBindViewHolder(ChipsViewHolder holder, int position) {
            holder.bind(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * The flag is fixed at construction; getView builds a fresh adapter on every row bind, so
         * a recycled row never keeps the flag of its previous sector.
         */
        public ChipsAdapter(Boolean _isParent) {

            isParent  = _isParent;
        }

        class ChipsViewHolder extends RecyclerView.ViewHolder {
            public ChipsViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Text and background are both set on every bind, because a recycled holder may last
             * have shown a chip of the other kind.
             */
            public void bind(String text) {
                FrameLayout layout = (FrameLayout)itemView.findViewById(R.id.minute_background);
                TextView textView = (TextView) itemView.findViewById(R.id.minute_text);
                textView.setText(text);
                if(isParent) {
                    layout.setBackground(AutoSectorsActivity.this.getDrawable(R.drawable.light_grey_chip));
                } else {
                    layout.setBackground(AutoSectorsActivity.this.getDrawable(R.drawable.grey_chip));
                }
            }
        }
    }

    /**
     * Backs the sectors ListView; redrawList and afterResume replace lastResult wholesale and then
     * call notifyDataSetChanged, so the adapter itself never edits the list.
     */
    private class MyListAdapter extends BaseAdapter {
        public ArrayList<Store.Sectors> lastResult;
        private LayoutInflater mInflater;

        private MyListAdapter() {
        }

        /**
         * A null list, as before the first refresh, counts as empty so the ListView draws no rows.
         */
        public int getCount() {
            if (lastResult != null) {
                return lastResult.size();
            }
            return 0;
        }

        /**
         * Returns the boxed position rather than the sector; code needing the sector must read
         * lastResult directly.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Draws one sector row. A sector is top-level when parent is null, "-1" or "0"; such rows
         * get bigger text and no child indent, while child rows show the indent view and prefix
         * the name with "  - ". For the driver's own sector the rank text is added and the text
         * turns white; other rows are light grey. Every visual property is set in each branch
         * because convertView may come from a row of the other kind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout layout;
            Boolean isParent = false;
            // The inflater is looked up once and cached on the adapter for all later rows.
            if (mInflater == null) {
                mInflater = (LayoutInflater) AutoSectorsActivity.this.getSystemService("layout_inflater");
            }
            // screen size class 3 is a large screen, which gets bigger text
            int screenSize = AutoSectorsActivity.this.getResources().getConfiguration().screenLayout & 15;
            if (convertView == null) {
                layout = (RelativeLayout) mInflater.inflate(R.layout.sectorcell, parent, false);
            } else {
                layout = (RelativeLayout) convertView;
            }
            TextView txtSectorName = (TextView) layout.findViewById(R.id.sectorName);
            TextView txtSectorDrivers = (TextView) layout.findViewById(R.id.sectorDrivers);
            TextView txtSectorOwnRank = (TextView) layout.findViewById(R.id.sectorOwnRank);
            FrameLayout relSectorOwnRankWrapper = (FrameLayout) layout.findViewById(R.id.sectorOwnRankWrapper);
            View imgChildIcon = layout.findViewById(R.id.childMargin);
            Store.Sectors item = lastResult.get(position);
            // Hidden first on every bind, so a view recycled from the own-sector row does not keep
            // showing the rank box on another row.
            relSectorOwnRankWrapper.setVisibility(8);
            // The rank box appears only for a top-level own sector; an own child sector just gets
            // white text and shows its rank in the name instead. For example, own sector with
            // parent "0" shows the box, with parent "5" it does not.
            if (item.id != null && item.id.equals(DriverAdministrator.ownsector)) {
                if (item.parent == null || item.parent.equals("-1") || item.parent.equals("0")) {
                    relSectorOwnRankWrapper.setVisibility(0);
                    txtSectorName.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorDrivers.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorOwnRank.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorOwnRank.setText(AutoSectorsActivity.this.getOwnRankString() + " " + DriverAdministrator.ranking);
                    // Large screens get 30 sp rank text, all others 24 sp.
                    if (screenSize == 3) {
                        txtSectorOwnRank.setTextSize(30.0f);
                    } else {
                        txtSectorOwnRank.setTextSize(24.0f);
                    }
                } else {
                    txtSectorName.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorDrivers.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorOwnRank.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                }
            }
            if (item.parent == null || item.parent.equals("-1") || item.parent.equals("0")) {
                if (screenSize == 3) {
                    txtSectorName.setTextSize(30.0f);
                    txtSectorDrivers.setTextSize(30.0f);
                } else {
                    txtSectorName.setTextSize(24.0f);
                    txtSectorDrivers.setTextSize(24.0f);
                }
                // Marks the row as top-level so its minute chips use the lighter background.
                isParent = true;
                txtSectorName.setText(item.name.replaceAll("\\s+$", ""));
                txtSectorDrivers.setText(item.drivers);
                imgChildIcon.setVisibility(8);
                if (item.id != null && item.id.equals(DriverAdministrator.ownsector)) {
                    txtSectorName.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorDrivers.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    // An own top-level sector reads like "Name (label 3)", where label comes from
                    // the OwnRank string and 3 is DriverAdministrator.ranking.
                    txtSectorName.setText(new String(item.name + " (" + (AutoSectorsActivity.this.getOwnRankString() + " " + DriverAdministrator.ranking) + ")"));
                } else {
                    // Colours are also reset for rows that are not the own sector, otherwise a
                    // recycled own-sector view would stay white.
                    txtSectorName.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.lightgrey2));
                    txtSectorDrivers.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.lightgrey2));
                    txtSectorName.setText(new String("" + item.name));
                }
            } else {
                // Child rows use one step smaller text: 24 sp on large screens, 20 sp otherwise.
                if (screenSize == 3) {
                    txtSectorName.setTextSize(24.0f);
                    txtSectorDrivers.setTextSize(24.0f);
                } else {
                    txtSectorName.setTextSize(20.0f);
                    txtSectorDrivers.setTextSize(20.0f);
                }
                imgChildIcon.setVisibility(0);
                if (item.id != null && item.id.equals(DriverAdministrator.ownsector)) {
                    txtSectorName.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorDrivers.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.white));
                    txtSectorName.setText(new String("  - " + item.name + " (" + (AutoSectorsActivity.this.getOwnRankString() + " " + DriverAdministrator.ranking) + ")"));
                } else {
                    txtSectorName.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.lightgrey2));
                    txtSectorDrivers.setTextColor(AutoSectorsActivity.this.getResources().getColor(R.color.lightgrey2));
                    txtSectorName.setText(new String("  - " + item.name));
                }
                txtSectorDrivers.setText(item.drivers);
            }

            // Layouts without a minutesListView skip chips entirely.
            RecyclerView recyclerMinutesView = (RecyclerView)layout.findViewById(R.id.minutesListView);
            if(recyclerMinutesView != null) {
                String minutesString = item.minutes;
                // A missing or empty minutes string hides the chip strip.
                if(minutesString == null || minutesString.equals("")) {
                    recyclerMinutesView.setVisibility(View.GONE);
                } else {
                    // Minutes come as a comma-separated string with one chip per part, so "3,7,12"
                    // gives three chips. A string of only commas, such as ",", splits into no
                    // parts because String.split drops trailing empty strings, which the size
                    // check catches.
                    List<String> items = new ArrayList<String>(Arrays.asList(item.minutes.split(",")));
                    if(items.size() > 0) {
                        recyclerMinutesView.setVisibility(View.VISIBLE);

                        // A new adapter and FlowLayoutManager are built on every bind; the flow
                        // layout wraps chips left-aligned onto as many lines as needed, and
                        // auto-measure lets the RecyclerView grow to fit them inside the list row.
                        ChipsAdapter adapter = new ChipsAdapter(isParent);
                        adapter.data = items;
                        FlowLayoutManager layoutManager = new FlowLayoutManager();
                        layoutManager.setAutoMeasureEnabled(true);
                        layoutManager.setAlignment(Alignment.LEFT);

                        recyclerMinutesView.setAdapter(adapter);
                        recyclerMinutesView.setLayoutManager(layoutManager);
                    } else {
                        recyclerMinutesView.setVisibility(View.GONE);
                    }
                }
            }
            return layout;
        }

    }

    /**
     * Label placed before the rank number in own-sector rows.
     */
    public String getOwnRankString() {
        return getResources().getString(R.string.OwnRank);
    }

    /**
     * Run by the RANK receiver: rebuilds the list, then shows the no-sectors text only when the
     * driver has zero sectors.
     */
    public void methodAfterReceive() {
        redrawList();
        TextView txtNoSectors = (TextView) findViewById(R.id.txtNoSectors);
        if (getDriver().getNumberOfSectors() == 0) {
            txtNoSectors.setVisibility(View.VISIBLE);
        } else {
            txtNoSectors.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the layout, keeps the screen on through the FLAG_KEEP_SCREEN_ON window flag (128),
     * attaches the list adapter and registers the four receivers. The presenter must be fetched
     * and the adapter attached before redrawList, which uses both. Receivers use
     * RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach them, and sit on the
     * application context, so afterDestroy must unregister each one.
     */
    public void setup() {
        // Screen number 39 matches the value afterResume adds to the router history.
        this.mScreenNumber = 39;
        mLayoutIdentifier = R.id.relAutoSectors;
        presenter = DependencyRegistry.getInstance().getAutoSectorPresenter();
        new TextView(this).setText(R.string.Title_JobsActivity);
        setContentView(R.layout.autosectors);
        SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(128);
        this.mListAdapter = new MyListAdapter();
        this.openLV = (ListView) findViewById(R.id.sectorsList);
        this.openLV.setAdapter(this.mListAdapter);
        IntentFilter finishFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF");
        IntentFilter rankFilter = new IntentFilter("com.elledor.mytaxidriver.intent.action.RANK");
        IntentFilter newSectorFilter = new IntentFilter("com.elledor.taxibutton.intent.action.NEWSECTOR");
        IntentFilter otherSectorFilter = new IntentFilter("com.elledor.taxibutton.intent.action.OTHERSECTOR");
        ContextCompat.registerReceiver(getApplicationContext(), this.mFinishReceiver, finishFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getApplicationContext(), this.mRankReceiver, rankFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getApplicationContext(), this.newSectorReceiver, newSectorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getApplicationContext(), this.eraseSectorFieldReceiver, otherSectorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        this.openLV.setOnTouchListener(this.gestureListener);
        prepareRoVoiceTab();
        redrawList();
        // When the flag is set, both sound controls are hidden; each lookup is null-checked
        // because the layout may lack them.
        if (getVars().isFlagHideSectorSoundControls()) {
            RelativeLayout relAutoSectorSoundToggle = (RelativeLayout) findViewById(R.id.relSectorSoundToggle);
            if (relAutoSectorSoundToggle != null) {
                relAutoSectorSoundToggle.setVisibility(View.GONE);
            }
            RelativeLayout relAutoSectorSoundPlay = (RelativeLayout) findViewById(R.id.relSectorSoundPlay);
            if (relAutoSectorSoundPlay != null) {
                relAutoSectorSoundPlay.setVisibility(View.GONE);
            }
        }
        ((Button) findViewById(R.id.btnAutoSectorsExit)).setOnClickListener(new View.OnClickListener() {
            // Each button here first broadcasts the DEADMAN_RESET action and then runs its own
            // action; this one returns to the auto main screen.
            public void onClick(View v) {
                AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                AutoSectorsActivity.this.gotoAutoMain();
            }
        });
        ((Button) findViewById(R.id.btnTargetSector)).setOnClickListener(new View.OnClickListener() {
            // Opens the sector selection dialog.
            public void onClick(View v) {
                AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                AutoSectorsActivity.this.openSectorMenu();
            }
        });
        ((Button) findViewById(R.id.btnComplain)).setOnClickListener(new View.OnClickListener() {
            // Opens the complaint text dialog.
            public void onClick(View v) {
                AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                AutoSectorsActivity.this.openComplainDialogue();
            }
        });
        ((Button) findViewById(R.id.btnSectorTones)).setOnClickListener(new View.OnClickListener() {
            // Flips the sector-change bell on or off.
            public void onClick(View v) {
                AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                AutoSectorsActivity.this.toggleBell();
            }
        });
        // Bound only when the layout contains this button; it opens the sector sound dialog
        // directly.
        Button btnAutoSectorPlayTones = (Button) findViewById(R.id.btnPlayTones);
        if (btnAutoSectorPlayTones != null) {
            btnAutoSectorPlayTones.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    AutoSectorsActivity.this.getAlerts().openSectorSoundDialog();
                }
            });
        }
        RelativeLayout relAutoIcon3 = (RelativeLayout) findViewById(R.id.relAutoicon3);
        // The complaint icon follows the show-complain flag; afterResume repeats this so a changed
        // flag shows on return.
        if (getVars().isFlagShowComplain()) {
            relAutoIcon3.setVisibility(View.VISIBLE);
        } else {
            relAutoIcon3.setVisibility(View.GONE);
        }
    }

    /**
     * The presenter must prepare the list before getSectors is read; the returned list replaces
     * the adapter's data and notifyDataSetChanged redraws the visible rows.
     */
    public void redrawList() {
        presenter.prepareSectorList();
        this.mListAdapter.lastResult = presenter.getSectors();
        this.mListAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the no-sectors flag is set or the driver has no sectors. The dialog is
     * shown on the MainActivity held by the dependency registry, and not while that activity is
     * finishing.
     */
    public void openSectorMenu() {
        if (!getVars().isFlagNoSectors()) {
            MainActivity ta = (MainActivity) DependencyRegistry.getInstance().activity();
            if (getDriver().getNumberOfSectors() > 0 && !ta.isFinishing()) {
                getDriver().showSectorDialog(ta);
            }
        }
    }

    /**
     * Records screen 39 in history, re-applies orientation, reloads sectors with the same steps as
     * redrawList, then syncs the bell, complaint icon and no-sectors text, and redraws the
     * target-sector label last.
     */
    public void afterResume() {
        getRouter().addScreenToHistory(39);
        SystemTools.updateScreenOrientationForActivity(this);
        presenter.prepareSectorList();
        this.mListAdapter.lastResult = presenter.getSectors();
        this.mListAdapter.notifyDataSetChanged();
        checkBell();
        RelativeLayout relAutoIcon3 = (RelativeLayout) findViewById(R.id.relAutoicon3);
        if (getVars().isFlagShowComplain()) {
            relAutoIcon3.setVisibility(View.VISIBLE);
        } else {
            relAutoIcon3.setVisibility(View.GONE);
        }
        TextView txtNoSectors = (TextView) findViewById(R.id.txtNoSectors);
        if (getDriver().getNumberOfSectors() == 0) {
            txtNoSectors.setVisibility(View.VISIBLE);
        } else {
            txtNoSectors.setVisibility(View.GONE);
        }
        // Authentication starts only when both are null; an active car without a driver, or a
        // driver without a car, does not trigger it.
        if (getDriver().getActiveDriver() == null && getDriver().getActiveCar() == null) {
            getDriver().startDriverAuthentication();
        }
        updateTargetSectorTextView();
    }

    /**
     * Closes the sound dialog and hides the voice and play buttons so they do not linger while the
     * screen is paused.
     */
    public void afterPause() {
        getAlerts().closeSectorSoundDialog();
        hideRoVoiceButton();
        hidePlayButton();
    }

    /**
     * Undoes the four registrations from setup on the same application context.
     */
    public void afterDestroy() {
        if (this.mFinishReceiver != null) {
            getApplicationContext().unregisterReceiver(this.mFinishReceiver);
        }
        if (this.mRankReceiver != null) {
            getApplicationContext().unregisterReceiver(this.mRankReceiver);
        }
        if (this.newSectorReceiver != null) {
            getApplicationContext().unregisterReceiver(this.newSectorReceiver);
        }
        if (this.eraseSectorFieldReceiver != null) {
            getApplicationContext().unregisterReceiver(this.eraseSectorFieldReceiver);
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int arg2, long arg3) {
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space, so the layout around it does not shift.
     */
    public void eraseTargetSectorTextView() {
        TextView tvTargetSector = (TextView) findViewById(R.id.tvTargetSector);
        if (tvTargetSector != null) {
            tvTargetSector.setText("");
            tvTargetSector.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the actual-sector label followed by the full name when the driver has a destination
     * sector; when the name is null the label is hidden, so the text built with "null" is never
     * displayed.
     */
    public void updateTargetSectorTextView() {
        TextView tvTargetSector = (TextView) findViewById(R.id.tvTargetSector);
        String actualSectorText = getString(R.string.actual_sector);
        String destinationSectorFullName = getDriver().getDestinationSectorFullName();
        String actualSectorString = actualSectorText + " " + destinationSectorFullName;
        if (tvTargetSector != null && destinationSectorFullName != null) {
            tvTargetSector.setText(actualSectorString);
            tvTargetSector.setVisibility(View.VISIBLE);
        } else if (tvTargetSector != null) {
            tvTargetSector.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Key code 4 is the Back key; it is consumed and leads to the auto main screen instead of
     * closing the activity, while other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        gotoAutoMain();
        return true;
    }

    /**
     * Shared by the exit button and the Back key.
     */
    public void gotoAutoMain() {
        getRouter().switchTo(19);
    }

    /**
     * Hides the detail buttons, then opens a text dialog on the parent MainActivity. Cancel closes
     * the dialog; Send, the Enter key and the done button each pass the trimmed text to
     * presenter.startRemark only when it is not blank, so "  late  " is sent as "late" and "   "
     * sends nothing. The Enter path also closes the dialog.
     */
    public void openComplainDialogue() {
        LinearLayout lldetailButtons = (LinearLayout) findViewById(R.id.lldetailButtons);
        if (lldetailButtons != null) {
            lldetailButtons.setVisibility(View.GONE);
        }
        // getParent is cast to MainActivity, so this screen must be hosted inside MainActivity.
        final MainActivity ta = (MainActivity) getParent();
        ta.openStaticDialog(getString(R.string.Alert_Title_Complain), getString(R.string.Alert_Message_Complain), getString(R.string.Button_Cancel), getString(R.string.Button_Send), new View.OnClickListener() {
            public void onClick(View v) {
                AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                ta.hideStaticDialogue(AutoSectorsActivity.this.getVars().isUseCustomKeyboard());
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                String txt = ta.getDialogInputText().trim();
                String test = txt.replace(" ", "");
                if (!txt.equals("") && !test.equals("")) {
                    AutoSectorsActivity.this.presenter.startRemark(txt);
                }
            }
        }, true, true, 1, new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled; returning false lets every other key
                // reach the input field as usual.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                String txt = ta.getDialogInputText().trim();
                String test = txt.replace(" ", "");
                if (!txt.equals("") && !test.equals("")) {
                    AutoSectorsActivity.this.presenter.startRemark(txt);
                }
                ta.hideStaticDialogue(AutoSectorsActivity.this.getVars().isUseCustomKeyboard());
                return true;
            }
        }, new IDoneButtonListener() {
            public void doneButtonPressed() {
                AutoSectorsActivity.this.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                String txt = ta.getDialogInputText().trim();
                String test = txt.replace(" ", "");
                if (!txt.equals("") && !test.equals("")) {
                    AutoSectorsActivity.this.presenter.startRemark(txt);
                }
            }
        }, "", false, true, null, getVars().isUseCustomKeyboard());
    }

    /**
     * A flag of 1 shows the bell icon and Bell_On text; any other value shows the no-bell icon and
     * Bell_Off text. Each view is null-checked because the layout may lack it.
     */
    public void checkBell() {
        if (getVars().isSectorChangeSoundFlag().intValue() == 1) {
            ImageView imgSectorBell = (ImageView) findViewById(R.id.imgSectorBell);
            if (imgSectorBell != null) {
                imgSectorBell.setImageDrawable(getResources().getDrawable(R.drawable.aicon_bell));
            }
            TextView txtSectorBell = (TextView) findViewById(R.id.txtSectorBell);
            if (txtSectorBell != null) {
                txtSectorBell.setText(getString(R.string.Bell_On));
                return;
            }
            return;
        }
        ImageView imgSectorBell2 = (ImageView) findViewById(R.id.imgSectorBell);
        if (imgSectorBell2 != null) {
            imgSectorBell2.setImageDrawable(getResources().getDrawable(R.drawable.aicon_nobell));
        }
        TextView txtSectorBell2 = (TextView) findViewById(R.id.txtSectorBell);
        if (txtSectorBell2 != null) {
            txtSectorBell2.setText(getString(R.string.Bell_Off));
        }
    }

    /**
     * Only a flag of 0 turns the bell on; any other value, such as 1, sets it to 0. Icon, text and
     * a toast are updated to match, and turning it on also opens the sector sound dialog 2000 ms
     * later through the inherited handler.
     */
    public void toggleBell() {
        if (getVars().isSectorChangeSoundFlag().intValue() == 0) {
            getVars().setSectorChangeSoundFlag(1);

            getAlerts().showBellOnToast(getString(R.string.Toast_SectorBell_On));
            ImageView imgSectorBell = (ImageView) findViewById(R.id.imgSectorBell);
            if (imgSectorBell != null) {
                imgSectorBell.setImageDrawable(getResources().getDrawable(R.drawable.aicon_bell));
            }
            TextView txtSectorBell = (TextView) findViewById(R.id.txtSectorBell);
            if (txtSectorBell != null) {
                txtSectorBell.setText(getString(R.string.Bell_On));
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    AutoSectorsActivity.this.getAlerts().openSectorSoundDialog();
                }
            }, 2000);
        } else {
            getVars().setSectorChangeSoundFlag(0);

            getAlerts().showBellOffToast(getString(R.string.Toast_SectorBell_Off));
            ImageView imgSectorBell2 = (ImageView) findViewById(R.id.imgSectorBell);
            if (imgSectorBell2 != null) {
                imgSectorBell2.setImageDrawable(getResources().getDrawable(R.drawable.aicon_nobell));
            }
            TextView txtSectorBell2 = (TextView) findViewById(R.id.txtSectorBell);
            if (txtSectorBell2 != null) {
                txtSectorBell2.setText(getString(R.string.Bell_Off));
            }
        }
    }
}
