/*
 * Shows the presenter's friends as a grid of push-to-talk tiles and drives voice recording from
 * tile touches, a Bluetooth button and app-internal broadcasts. Each setup and refresh path first
 * waits for permissions from PermissionsRepository. It then has the presenter re-check its friend
 * list before CallGridAdapter binds tiles from it. Pressing a tile selects that friend and starts
 * recording through the maptalk service. Releasing sends the recording, and a later release-speak
 * broadcast resets the tile through speakingDone. The receivers, touch handlers and getView share
 * highlightPos, chosenCellView and the per-driver countdown helpers. Receivers are registered once
 * in onCreate and unregistered in onDestroy.
 */
package com.elledor.mytaxidriver.activities.metro.AutoVoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.tests.mocks.IModelLayer;

import java.util.Map;

import timber.log.Timber;

public class AutoVoiceActivity extends BaseActivity {

    /**
     * Created in onCreate; onResume, onStart and updateList all rely on it being set by then,
     * which the activity lifecycle order guarantees.
     */
    private PermissionsRepository permissionsRepository;
    /**
     * Set only after the async permissions callback in onCreate has registered every receiver.
     * onDestroy checks it because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiversRegistered = false;
    /**
     * Built on the thread that constructs the activity, so delayed runnables posted here
     * (highlight removal, long-press start) run on the main looper.
     */
    public Handler handler = new Handler();
    /**
     * Assigned only inside permission callbacks, so the receivers and adapter that read it are
     * created or registered after it is set.
     */
    private IAutoVoicePresenter presenter = null;
    /**
     * position that will be highlighted cause it is last speaked in gridview
     */
    public int highlightPos = -1;
    /**
     * Index of the friend tile last used for speaking or last brought into view; -1 until one is.
     */
    public int lastSpeakPos = -1;
    /**
     * Image view of the most recently bound tile; scrollTo uses its height as the row height, so
     * scrolling does nothing until getView has run at least once.
     */
    ImageView beispielkachel = null;
    CallGridAdapter adapter;
    View chosenCellView;
    GridView myGridView;
    /**
     * Cell layout inflated by the adapter; onCreate swaps it for the high-density variant on
     * screens above 300 dpi.
     */
    int autovoicecell = R.layout.autovoicecell2;
    /**
     * Receiver for changed checked friends
     */
    private BroadcastReceiver mCheckedFriendsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update List for new checked Friends
            runOnUiThread(new Runnable() {
                public void run() {
                    updateList();
                }
            });
        }
    };
    /**
     * Receiver for background microphong button, scrolling to driver
     */
    private BroadcastReceiver mScrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The driver id is read from the extra "driverid" and compared against every
                // friend the presenter currently holds.
                final String driverid = (String) bundle.get("driverid");

                int maxposition = presenter.getNumberOfFriends();
                // check all entries
                if (maxposition > 0) {
                    // Scans the whole list without stopping at the first match, so if several
                    // friends share the id, each gets a posted scroll and highlight and the last
                    // one ends up visible.
                    for (int pos = 0; pos < maxposition; pos++) {
                        Friend f = presenter.getFriend(pos);
                        if (f.driverid != null) {
                            // Friends without a driver id are skipped by the check above, so they
                            // can never be the target of a scroll.
                            if (f.driverid.equals(driverid)) {
                                final int finalpos = pos;

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        scrollTo(finalpos);
                                        highlightPos(finalpos);
                                        // Set inside the posted runnable rather than during the
                                        // scan, unlike highlightKachel, so the value changes only
                                        // when the UI step actually runs.
                                        lastSpeakPos = finalpos;
                                    }
                                });

                            }
                        } // drrid !=null
                    }
                } // size > 0?
            }
        }
    };
    /**
     * Receiver for blue button released
     */
    private BroadcastReceiver mBlueUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Runs the Bluetooth press logic, which only acts while screen 20 is the
                    // active one in the router.
                    handleBlueUp();
                }
            });
        }
    };
    /**
     * Receiver for blue button pressed
     */
    private BroadcastReceiver mBlueDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    handleBlueDown();
                }
            });
        }
    };
    /**
     * Receiver for scroll in grid to top
     */
    private BroadcastReceiver mScrollUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls scrollTo without posting, which relies on the receiver already running on the
            // main thread.
            scrollTo(0);
        }
    };
    /**
     * receiver for releasing speak
     */
    private BroadcastReceiver mReleaseSpeakReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Timber.d("in mReleaseSpeakReceiver");
                    // speakingDone restores the active tile and clears chosenCellView first;
                    // updateList then reloads friends asynchronously, so busy states shown
                    // afterwards come from fresh data.
                    speakingDone();
                    updateList();
                }
            });
        }
    };
    /**
     * cached default font size of the first text line in a voice button
     */
    private float textView1FontSize = -1;
    /**
     * helper for count down for all voice buttons
     */
    private Map<String, CountdownViewHelper> countDownViewHelpers = new ArrayMap<>();
    /**
     * Receiver for RO Mode Icon
     */
    private BroadcastReceiver mRoVoiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String driverid = bundle.getString("driverid");
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Posted so the scan and highlight in highlightKachel run on the UI thread
                        // with the driver id captured here.
                        highlightKachel(driverid);
                    }
                });

            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Are we running on a large tablet?
     *
     * @return
     */
    public boolean isLargeScreen() {
        // Masks the size bits of screenLayout. LARGE returns true, NORMAL and SMALL return false,
        // and anything else, such as XLARGE or UNDEFINED, falls through to true.
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return false;
        }
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return false;
        }
        return true;
    }

    /**
     * scroll to indicated position
     * TODO: no exact height is used here !
     *
     * @param pos
     */
    public void scrollTo(int pos) {

        if (beispielkachel != null) {
            // Multiplies the position by one tile's pixel height. For example, position 3 with a
            // 200 px tile scrolls the grid to y = 600.
            int h = beispielkachel.getHeight();
            int newpos = pos * h;

            if (myGridView != null) {
                myGridView.scrollTo(0, newpos);
            }
        }
    }

    /**
     * highlight position pos
     *
     * @param pos
     */
    public void highlightPos(int pos) {
        // Stored before notifying the adapter, because getView compares each position against this
        // field to choose the highlighted image and the mini icon.
        highlightPos = pos;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // and remove it after five seconds
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        stopHighlight();
                    }
                });
            }
        }, 5000);
    }

    /**
     * Stop (remove) the highlight position
     */
    public void stopHighlight() {
        // -1 matches no adapter position, so after the refresh every tile is drawn with the
        // default image.
        highlightPos = -1;
        // reset back
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.autovoice2);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both axes must exceed 300 dpi; the choice must happen before the adapter is created,
        // because getView inflates whichever layout is stored here.
        if (metrics.xdpi > 300 && metrics.ydpi > 300) {
            autovoicecell = R.layout.hdpiautovoicecell2;
        }

        SystemTools.updateScreenOrientationForActivity(this);

        // The repository is built from the activity provided by DependencyRegistry rather than
        // from this instance.
        permissionsRepository = new PermissionsRepository(DependencyRegistry.getInstance().activity());

        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Everything below runs only after permissions arrive, so no receiver is
                        // registered before the presenter and adapter it uses exist.
                        presenter = DependencyRegistry.getInstance().getAutoVoicePresenter();
                        presenter.checkFriends(maptalkPermissions);

                        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
                        adapter = new CallGridAdapter();
                        myGridView.setAdapter(adapter);
                        myGridView.setSelector(android.R.color.transparent);

                        // Any touch on the grid resets the dead-man timer by broadcast, and a
                        // finger lifted anywhere on the grid ends a running recording. Returning
                        // false leaves the event to the grid and its children.
                        myGridView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    Timber.d("grid up");
                                    speakButtonReleased();
                                }
                                return false;

                            }
                        });

                        myGridView.setSelector(android.R.color.transparent);

                        /**
                         * Receiver läuft auf dem gleichen Thread!?
                         */
                        String ACTION = "com.elledor.taxibutton.intent.action.RELEASESPEAKBUTTON";
                        IntentFilter filter = new IntentFilter(ACTION);
                        registerAppReceiver(mReleaseSpeakReceiver, filter);
                        /**
                         * Checked friend receiver
                         */
                        ACTION = "com.elledor.taxibutton.intent.action.CHECKEDFRIENDS";
                        filter = new IntentFilter(ACTION);
                        registerAppReceiver(mCheckedFriendsReceiver, filter);
                        /**
                         * Scroll to Driver
                         */
                        ACTION = "com.elledor.taxibutton.intent.action.SCROLLTODRIVER";
                        filter = new IntentFilter(ACTION);
                        registerAppReceiver(mScrollReceiver, filter);
                        /**
                         * Register RO Voice Listender
                         */
                        ACTION = "com.elledor.taxibutton.intent.action.SHOWROMICRO";
                        filter = new IntentFilter(ACTION);
                        registerAppReceiver(mRoVoiceReceiver, filter);


                        /*
                         * Receiver for Bluebutton and broadcasted Action
                         */
                        // for bluebutton
                        ACTION = "com.elledor.taxibutton.intent.action.ACTION_BLUETOOTHPUSHDOWN";
                        filter = new IntentFilter(ACTION);
                        registerAppReceiver(mBlueDownReceiver, filter);

                        // for bluebutton after click
                        ACTION = "com.elledor.taxibutton.intent.action.ACTION_BLUETOOTHPUSHUP";
                        filter = new IntentFilter(ACTION);
                        registerAppReceiver(mBlueUpReceiver, filter);

                        ACTION = "com.elledor.taxibutton.intent.action.UPDATE_SCROLLVIEW_VOICEACTIVITY";
                        filter = new IntentFilter(ACTION);
                        registerAppReceiver(mScrollUpdateReceiver, filter);
                        // Set only after all seven registrations, so onDestroy's unregister calls
                        // cannot hit an unregistered receiver when this callback never ran.
                        receiversRegistered = true;

                        // cancel button
                        Button cancelbtn = (Button) findViewById(R.id.imgCancel);
                        cancelbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                gotoAutoMain();
                            }
                        });

                        Button historybtn = (Button) findViewById(R.id.btnHistory);
                        historybtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                startHistoryActivity();
                            }
                        });
                    }
                });
            }
        });
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Uses the application context, so the registrations outlive this activity unless
        // onDestroy removes them.
        Context context = getApplicationContext();
        // From API 33 the platform call takes the not-exported flag directly; older versions go
        // through ContextCompat, so only this app's broadcasts reach the receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (permissionsRepository != null) {
            // Releases the repository's resources even when the permissions callback never fired
            // and no receivers were registered.
            permissionsRepository.dispose();
        }

        // Returns early when onCreate's callback never completed, since unregistering unknown
        // receivers would throw.
        if (!receiversRegistered) {
            return;
        }
        // Receiver ausschalten !
        if (mReleaseSpeakReceiver != null) {
            // Unregisters from the application context, the same context used in
            // registerAppReceiver, which is what makes the unregister match.
            getApplicationContext().unregisterReceiver(mReleaseSpeakReceiver);
        }
        if (mCheckedFriendsReceiver != null) {
            getApplicationContext().unregisterReceiver(mCheckedFriendsReceiver);
        }
        if (mScrollReceiver != null) {
            getApplicationContext().unregisterReceiver(mScrollReceiver);
        }
        if (mRoVoiceReceiver != null) {
            getApplicationContext().unregisterReceiver(mRoVoiceReceiver);
        }
        if (mBlueUpReceiver != null) {
            getApplicationContext().unregisterReceiver(mBlueUpReceiver);
        }
        if (mBlueDownReceiver != null) {
            getApplicationContext().unregisterReceiver(mBlueDownReceiver);
        }
        if (mScrollUpdateReceiver != null) {
            getApplicationContext().unregisterReceiver(mScrollUpdateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume asks for permissions again, so friend visibility reflects any permission
        // change made while the screen was hidden.
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * Update router state
                         */
                        getRouter().addScreenToHistory(20);

               /*
                * Dialer Counter ruecksetzen
                */
                        DependencyRegistry.getInstance().getVoiceDataHistoryManager()
                                .setVoiceCounterToZero();
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.ADDVOICECOUNTER"));
                        presenter.checkFriends(maptalkPermissions);
                        // The adapter re-binds every tile, so busy flags and names changed by
                        // checkFriends become visible.
                        adapter.notifyDataSetChanged();
                        SystemTools.updateScreenOrientationForActivity(AutoVoiceActivity.this);

                        // Mikro aktivieren
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MAINTABTURNMICROON"));

                    }
                });
            }
        });
    }

    /**
     * show callhistory
     */
    public void startHistoryActivity() {
        getRouter().doStartAutoVoiceHistoryActivity();
    }

    /**
     * Re-reads permissions, has the presenter re-check friends, and then refreshes the grid. It is
     * called from the checked-friends and release-speak receivers.
     */
    public void updateList() {

        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.checkFriends(maptalkPermissions);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // reset selected friend
        DependencyRegistry.getInstance().maptalk().setSelectedFriend(null);
        // Mikro deaktivieren
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.MAINTABTURNMICROOFF"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first, so on launch the grid and adapter are set up
        // twice: once from onCreate's callback and once from here.
        prepareUI();
    }

    private void prepareUI() {

        // Rebuilds presenter, adapter and listeners like onCreate but registers no receivers; the
        // adapter is new, so its pending long-press runnable starts empty.
        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
            @Override
            public void onPermissions(final PermissionsData maptalkPermissions) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the presenter and adapter each time, so the receivers
                        // registered earlier act on the newest presenter.
                        presenter = DependencyRegistry.getInstance().getAutoVoicePresenter();
                        presenter.checkFriends(maptalkPermissions);

                        myGridView = (GridView) findViewById(R.id.lvAutoVoice);
                        adapter = new CallGridAdapter();
                        myGridView.setAdapter(adapter);
                        myGridView.setSelector(android.R.color.transparent);

                        myGridView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    Timber.d("grid up");
                                    speakButtonReleased();
                                }
                                return false;
                            }
                        });
                        myGridView.setSelector(android.R.color.transparent);

                        // cancel button
                        Button cancelbtn = (Button) findViewById(R.id.imgCancel);
                        cancelbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                gotoAutoMain();
                            }
                        });

                        Button historybtn = (Button) findViewById(R.id.btnHistory);
                        historybtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                startHistoryActivity();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Just finish this screen
     *
     * @param position
     */
    public void finishSelf(int position) {
        // Returns the given position to the caller under the "position" extra with RESULT_OK, then
        // closes the screen.
        Intent mainresult = new Intent();
        mainresult.putExtra("position", position);
        setResult(RESULT_OK, mainresult);
        finish();
    }

    public void showSubtitle(View cv, String subtitle) {
        TextView textView1 = (TextView) cv.findViewById(R.id.txtAuto1);

        // Adds 3 px above and below so the two-line layout has room.
        textView1.setPadding(0, 3, 0, 3);

        // now make text smaller, two lines
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) textView1.getLayoutParams();
        // Removes vertical centering and sets a 20 px top margin, so the first line moves up to
        // leave space for the second line.
        rp.removeRule(RelativeLayout.CENTER_VERTICAL);
        rp.topMargin = 20;
        textView1.setLayoutParams(rp);
        // Scales the cached default size by 0.65 and rounds it; for example, a 40 px default
        // becomes 26 px. The size is in pixels because getTextSize returns pixels.
        float newTextSize = Math.round(textView1FontSize * 0.65f);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

        TextView textView2 = (TextView) cv.findViewById(R.id.txtAuto2);
        // The second line is made visible here, and hideSubtitle sets it to GONE so the first line
        // can re-center.
        textView2.setVisibility(View.VISIBLE);
        // set text
        textView2.setText(subtitle);

    }

    public void hideSubtitle(View cv) {
        TextView textView1 = (TextView) cv.findViewById(R.id.txtAuto1);

        // Reverses every change showSubtitle makes: padding, the cached pixel size, vertical
        // centering and the top margin.
        textView1.setPadding(0, 0, 0, 0);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView1FontSize);

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) textView1.getLayoutParams();
        // A verb value of 1 means TRUE for a rule with no anchor, which restores vertical
        // centering.
        rp.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        rp.topMargin = 0;
        textView1.setLayoutParams(rp);

        TextView textView2 = (TextView) cv.findViewById(R.id.txtAuto2);
        textView2.setVisibility(View.GONE);
    }

    /**
     * User presses a speak Button
     *
     * @param cv
     */
    public void speakButtonPressed(View cv) {
        Timber.d("speakButtonPressed");
        if (cv != null) {
            IModelLayer modelLayer = DependencyRegistry.getInstance().modelLayer();
            // A press is ignored while any recording is running, so only one tile can record at a
            // time.
            if (!modelLayer.isRecordRunning()) {

                ImageView img = (ImageView) cv.findViewById(R.id.imgKachel1);
                // Defaults to position 0 when the image has no tag. getView always tags the image
                // with its adapter position, so the tag is normally present.
                Integer position = 0;
                if (img != null) {
                    Integer pos = (Integer) img.getTag();
                    if (pos != null) {
                        position = pos;
                    }
                }
                // The bounds check protects against a tag from a stale tile after the friend list
                // shrank.
                if (position < presenter.getNumberOfFriends()) {
                    lastSpeakPos = position;
                    // The friend must be selected before speakButtonDown, because the maptalk
                    // service records for the currently selected friend.
                    DependencyRegistry.getInstance().maptalk().setSelectedFriend(presenter.getFriend(position));
                    DependencyRegistry.getInstance().maptalk().speakButtonDown();
                    // Highlight button by icon switching
                    chosenCellView = cv;
                    ImageView kachel = (ImageView) cv.findViewById(R.id.imgKachel1);
                    kachel.setImageResource(R.drawable.autoauftrag);
                    // show second line during the record
                    showSubtitle(cv, getString(R.string.auto_record));
                }
            } else {
                Timber.d("Blocked");
            }
        }
    }

    /**
     * Speak button up, release !
     */
    public void speakButtonReleased() {

        if (chosenCellView != null) {
            // Stops recording in the maptalk service. chosenCellView stays set until speakingDone,
            // so a second release before that repeats this call.
            DependencyRegistry.getInstance().maptalk().speakButtonUp();

            // Highlight Call Action button
            ImageView kachel = (ImageView) chosenCellView.findViewById(R.id.imgKachel1);
            if (kachel != null) {
                kachel.setImageResource(R.drawable.autojobs_gross);
            }
            // show second line while sending
            if (chosenCellView != null) {
                // The tile keeps the sending subtitle until the release-speak broadcast triggers
                // speakingDone.
                showSubtitle(chosenCellView, this.getString(R.string.voice_send));
            }
        }
    }


    /**
     * User has pressed button - finished audio recording, his speaking has been stopped
     * this is called by Receiver
     */
    public void speakingDone() {
        // Wenn mindesten eins im reccorder_start gedrueckt war
        if (chosenCellView != null) {
            ImageView kachel = (ImageView) chosenCellView.findViewById(R.id.imgKachel1);

            // The tag was set in getView to the tile's adapter position when the tile was last
            // bound.
            Integer position = (Integer) kachel.getTag();
            String busy = null;
            try {
                busy = presenter.getFriend(position).busy;
            } catch (IndexOutOfBoundsException e) {
                // friend list changed meanwhile, treat as not busy
            }

            // A busy value of "1" selects the busy image and keeps a busy subtitle; any other
            // value, or a missing friend, restores the normal pressed image and removes the
            // subtitle.
            if (busy != null && busy.equals("1")) {
                kachel.setImageDrawable(getResources().getDrawable(R.drawable.autoneuerauftrag));
            } else {
                kachel.setImageDrawable(getResources().getDrawable(R.drawable.autoneuerauftrag_pressed));
            }

            // RESET 2nd line - it is shown only during recordin
            if (chosenCellView != null) {
                if (busy != null && busy.equals("1")) {
                    showSubtitle(chosenCellView, getString(R.string.Tab_Busy));
                } else {
                    hideSubtitle(chosenCellView);
                }
            }

            // reset  blocking var
            chosenCellView = null;
        }
    }

    public void gotoAutoMain() {
        // Screen 19 is the same target used by the back key.
        getRouter().switchTo(19);
    }

    /**
     * Hightlight kachel of the given driver
     */
    public void highlightKachel(String driverid) {
        // Linear scan by driver id like mScrollReceiver, but lastSpeakPos is set during the scan,
        // so with duplicate ids it ends on the last match.
        int maxposition = presenter.getNumberOfFriends();
        // check all entries
        if (maxposition > 0) {
            for (int pos = 0; pos < maxposition; pos++) {
                Friend f = presenter.getFriend(pos);
                if (f.driverid != null) {
                    if (f.driverid.equals(driverid)) {
                        lastSpeakPos = pos;

                        final int finalpos = pos;
                        // Scroll and highlight are posted, so they run after the scan finishes
                        // even though the scan already runs on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                scrollTo(finalpos);
                                highlightPos(finalpos);
                            }
                        });

                    }
                } // drrid !=null
            }
        } // size > 0?
    }

    public void handleBlueDown() {
        // Acts only while screen 20 is active in the router, so Bluetooth presses made while
        // another screen is shown are ignored here.
        if (getRouter().isScreenActive(20)) {
            // The friend is looked up in the all-friends map by the user code of the last voice
            // source, so the button answers whoever spoke last.
            String usercode = getVars().getLastRecentVoiceSource();
            Friend f = (Friend) DependencyRegistry.getInstance().maptalk().getMapAllFriends().get(usercode);
            /**
             * Set selected Friend
             */
            DependencyRegistry.getInstance().maptalk().setSelectedFriend(f);
            if (f != null) {
                int pos = presenter.getPosOfFriend(f);
                // The highlight set here has no timed removal, unlike highlightPos(int); it lasts
                // until handleBlueUp clears it.
                highlightPos = pos;
                lastSpeakPos = pos;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                DependencyRegistry.getInstance().maptalk().speakButtonDown();
            }
        }
    }

    public void handleBlueUp() {
        if (getRouter().isScreenActive(20)) {
            // Clears the highlight before stopping speech, reversing handleBlueDown, under the
            // same screen-20 check.
            highlightPos = -1;

            // reset back
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            DependencyRegistry.getInstance().maptalk().speakButtonUp();
        }
    }

    @Override
    /**
     * User pressed back button ->parent will be started Activity MAIN
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and routes to screen 19 instead of letting the default behavior
        // finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getRouter().switchTo(19);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the presenter's friends to tiles and wires each tile for either toggle or
     * press-and-hold speaking, depending on the PTT toggle flag.
     */
    class CallGridAdapter extends BaseAdapter {

        /**
         * pending long-press action that starts speaking
         */
        private Runnable runLongclick = null;

        @Override
        public int getCount() {
            return presenter.getNumberOfFriends();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; tiles look up friends through the presenter, not
            // through this item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            final View cellview;
            // A recycled view keeps the listeners and subtitle state of its previous position,
            // which is why everything below is reset on each bind.
            if (cv == null) {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cv = li.inflate(autovoicecell, null);
            }
            cellview = cv;

            String name = presenter.getFriend(position).name;

            String busy = presenter.getFriend(position).busy;
            ImageView kachel = (ImageView) cv.findViewById(R.id.imgKachel1);

            // Keeps the latest bound tile so scrollTo can measure a row height.
            beispielkachel = kachel;

            // Every bind starts from the default image, so a recycled tile does not keep a
            // highlight or recording image from another friend.
            kachel.setImageDrawable(getResources().getDrawable(R.drawable.xmetroblau));


            ImageView miniimage = (ImageView) cv.findViewById(R.id.miniimage);

            if (highlightPos == position) {
                if (miniimage != null) {
                    miniimage.setVisibility(View.VISIBLE);
                }
                // The highlighted position gets its own image and shows the optional mini icon;
                // other tiles hide the icon but keep its space (INVISIBLE).
                kachel.setImageDrawable(getResources().getDrawable(R.drawable.autoneuerauftrag2));
            } else {
                if (miniimage != null) {
                    miniimage.setVisibility(View.INVISIBLE);
                }
            }

            TextView tv1 = (TextView) cv.findViewById(R.id.txtAuto1);
            if (tv1 != null) {
                // cache default text size
                if (textView1FontSize < 0) {
                    textView1FontSize = tv1.getTextSize();
                }
            }

            TextView tv2 = (TextView) cv.findViewById(R.id.txtAuto2);

            CountdownViewHelper countDownHelper = countDownViewHelpers.get(presenter.getFriend(position).driverid);
            if (countDownHelper == null) {
                // A new helper is created the first time a driver id is seen. Later binds go
                // through update below, which points the existing helper at the current recycled
                // views.
                countDownHelper = new CountdownViewHelper(
                        kachel,
                        tv2,
                        new CountdownViewHelper.ICountdownCallback() {
                            @Override
                            public void onCountdownVisible() {
                            }

                            @Override
                            public void onCountdownInvsible() {
                            }

                            // When the countdown expires while a recording still runs, the
                            // recording is released just as if the finger had been lifted.
                            @Override
                            public void onCountdownPassed() {
                                IModelLayer dh = DependencyRegistry.getInstance().modelLayer();
                                if (dh.isRecordRunning()) {
                                    speakButtonReleased();
                                }
                            }
                        },
                        getVars().getPTTTotalSeconds(),
                        getVars().getPTTWarningSeconds());

                countDownViewHelpers.put(presenter.getFriend(position).driverid, countDownHelper);
            } else {
                countDownHelper.update(
                        kachel,
                        tv2,
                        new CountdownViewHelper.ICountdownCallback() {
                            @Override
                            public void onCountdownVisible() {
                            }

                            @Override
                            public void onCountdownInvsible() {
                            }

                            @Override
                            public void onCountdownPassed() {
                                IModelLayer dh = DependencyRegistry.getInstance().modelLayer();
                                if (dh.isRecordRunning()) {
                                    speakButtonReleased();
                                }
                            }
                        },
                        getVars().getPTTTotalSeconds(),
                        getVars().getPTTWarningSeconds());
            }
            // Tagging with the position lets speakButtonPressed, speakingDone and the click
            // listeners find this tile's friend.
            kachel.setTag(position);


            // In toggle mode one click starts and a second click stops recording, while each
            // helper counts down the allowed speaking time.
            if (getVars().getPTTToggleModeFlag()) {
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IModelLayer dh = DependencyRegistry.getInstance().modelLayer();
                        // The friend is found from the clicked view's tag at click time, not from
                        // the position captured in this bind.
                        CountdownViewHelper localCountDownHelper =
                                countDownViewHelpers.get(presenter.getFriend((Integer) v.getTag()).driverid);

                        if (dh.isRecordRunning()) {
                            speakButtonReleased();
                            if (localCountDownHelper != null) {
                                localCountDownHelper.stopCountdown();
                            }
                        } else {
                            speakButtonPressed(cellview);
                            if (localCountDownHelper != null) {
                                localCountDownHelper.startCountdown();
                            }
                        }
                    }
                };
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        IModelLayer dh = DependencyRegistry.getInstance().modelLayer();

                        CountdownViewHelper localCountDownHelper =
                                countDownViewHelpers.get(presenter.getFriend((Integer) v.getTag()).driverid);

                        if (dh.isRecordRunning()) {
                            // A long click during recording restarts the countdown and restores
                            // the recording subtitle instead of stopping.
                            if (localCountDownHelper != null) {
                                localCountDownHelper.resetCountdown();
                                showSubtitle(cellview, getString(R.string.auto_record));
                            }
                        } else {
                            speakButtonPressed(cellview);
                            if (localCountDownHelper != null) {
                                localCountDownHelper.startCountdown();
                            }
                        }
                        // Returning true consumes the long press, so no click fires when the
                        // finger lifts.
                        return true;
                    }
                };

                kachel.setOnClickListener(clickListener);
                kachel.setOnLongClickListener(longClickListener);
            } else {
                // In hold mode the tile must be held for the configured long-click duration before
                // recording starts; lifting earlier cancels the pending start.
                kachel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        Timber.d("onTouch");
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        // Speak Button
                        final View cv = (View) v.getParent();
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Timber.d("down");
                            // start speak pressed after a short delay
                            if (runLongclick != null) {
                                handler.removeCallbacks(runLongclick);
                            }

                            runLongclick = new Runnable() {
                                @Override
                                public void run() {
                                    Timber.d(" speakButtonPressed(cv);");
                                    speakButtonPressed(cv);
                                }
                            };

                            // For example, with a 500 ms long-click duration, a 300 ms tap removes
                            // this runnable on ACTION_UP before it runs, so nothing is recorded.
                            handler.postDelayed(runLongclick, getConfig().getLongClickDuration());

                        } // MotionEvent.ACTION_DOWN

                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            Timber.d("up");
                            if (runLongclick != null) {
                                handler.removeCallbacks(runLongclick);
                                runLongclick = null;
                            }

                            IModelLayer dh = DependencyRegistry.getInstance().modelLayer();
                            // Releases only when a recording actually started, so short taps do
                            // not call speakButtonUp.
                            if (dh.isRecordRunning()) {
                                speakButtonReleased();
                            }
                        }


                        // Returning false lets the grid's own touch listener also see the event.
                        return false;
                    }
                });

                // Set on the grid on every bind, replacing the grid listener from setup. It ends
                // recording when the finger lifts outside any tile, where the tile's own ACTION_UP
                // would not arrive.
                parent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            Timber.d("parent up");
                            if (runLongclick != null) {
                                handler.removeCallbacks(runLongclick);
                                runLongclick = null;
                            }

                            IModelLayer dh = DependencyRegistry.getInstance().modelLayer();
                            if (dh.isRecordRunning()) {
                                speakButtonReleased();
                            }
                        }

                        return false;
                    }
                });
            }

            tv1.setText(name);

            // A busy value of "1" shows the busy subtitle on the tile; any other value returns it
            // to the single centered line.
            if (busy != null && busy.equals("1")) {
                AutoVoiceActivity.this.showSubtitle(cv, cv.getContext().getString(R.string.Tab_Busy));
            } else {
                AutoVoiceActivity.this.hideSubtitle(cv);
            }
            return cv;
        }
    }
}
