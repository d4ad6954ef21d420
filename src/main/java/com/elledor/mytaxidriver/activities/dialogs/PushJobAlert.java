/*
 * Shows a pushed job offer over the lock screen and sends the driver's yes or no to the server.
 * onCreate copies cached job lists from the Store and registers a close receiver. Unless the
 * launching intent lacks a "job" extra, it then waits 2000 ms before waking the screen and calling
 * handlePushJob. That method parses the JSON payload, plays a short alert sound and builds an
 * offer dialog that appears after 1000 ms and closes the activity after secondsToShowAssignedJob
 * ms if unanswered. Yes leads to acceptPushJob, whose response is merged into the registry's job
 * lists, saved to the Store and confirmed in a dialog; No sends a reject and finishes. The
 * handler, contractDialog, failedDialog and mediaPlayer are shared by these steps and cleaned up
 * in onDestroy.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.Sounds;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.networkLayer.RequestManagerImpl;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Full-screen-capable activity whose own window shows no layout of its own in this code;
 * everything the driver sees comes from AlertDialogs created on top of it.
 */
public class PushJobAlert extends Activity {
    public static final String TAG = "Taxi-eng";
    /**
     * Static, so it is shared by all instances and readable without one; set true at the start of
     * onCreate and false in onDestroy, so it reflects whether an instance is between those two
     * calls.
     */
    public static boolean isRunning = false;
    /**
     * Created while the activity object is constructed, so it is bound to the main thread and
     * every delayed runnable below runs there; onDestroy removes all of its pending callbacks at
     * once.
     */
    Handler handler = new Handler();

    /**
     * token and assigned are filled by handlePushJob from the JSON keys "t" and "a"; rawload keeps
     * the "job" extra of the launching intent until the delayed continueOnCreate hands it on.
     */
    String token = null, assigned = null, fileurl = null, sourcename = null, timestamp = null, message, rawload;
    int geoeffneteDialogfenster = 0;

    XStream xstream = new XStream(new DomDriver());
    SimpleDateFormat curFormatter = new SimpleDateFormat("dd.MMM, HH:mm", Locale.getDefault());

    /**
     * mediaPlayer holds the alert currently playing; the completion listener, the 2500 ms stop
     * timer and onDestroy each release it and set it to null, so whichever runs later finds null
     * and skips the release.
     */
    MediaPlayer mediaPlayer, mPlayer = null;

    /**
     * These six lists are pointed at the Store's lists in onCreate, or at new empty lists when the
     * Store has none. The lookup and merge methods further down read and write the registry's
     * jobs() lists instead of these fields.
     */
    public ArrayList<TaxiDriverResponse.Job> allStoredJobs = new ArrayList<>();
    public ArrayList<TaxiDriverResponse.JobData> additionalJobData = new ArrayList<>();
    public ArrayList<TaxiDriverResponse.JobData2> additionalJobData2 = new ArrayList<>();
    public ArrayList<TaxiDriverResponse.JobDestination> m_JobDestinations = new ArrayList<>();
    public ArrayList<TaxiDriverResponse.JobDestinationCoordinates> m_JobDestinationCoordinates = new ArrayList<>();
    public ArrayList<TaxiDriverResponse.StopData> additionalStopData = new ArrayList<>();

    /**
     * Despite the name, the value is passed to postDelayed as milliseconds, so 10000 means the
     * offer is dropped 10 s after handlePushJob schedules it.
     */
    public int secondsToShowAssignedJob = 10000;

    /**
     * Registered in onCreate for the close-job action; any such broadcast simply finishes this
     * activity, which in turn runs the cleanup in onDestroy.
     */
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * On a broadcast carrying a "job" extra, this wakes the screen at once and calls handlePushJob
     * 2000 ms later, which dismisses any offer still shown and replaces it with the new one.
     * Broadcasts without extras or without "job" do nothing beyond the wake-up.
     */
    private BroadcastReceiver newDialogReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Timber.d("in newDialogReceiver");

            unlockScreen();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Declared final so the nested runnables can capture it; it shadows the rawload
                // field, which therefore keeps the payload from the launching intent.
                final String rawload = extras.getString("job");
                if (rawload != null) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            PushJobAlert.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    handlePushJob(rawload);
                                }
                            }); // runOnUiThread
                        }
                    }, 2000);
                }
            }
        }
    };

    public String username = null, password = null;
    /**
     * Only one instance of each is kept: every place that creates a new one first dismisses and
     * clears the old one, and onDestroy dismisses both so no dialog outlives the activity window.
     */
    AlertDialog failedDialog = null, contractDialog = null;

    /**
     * Only ever cleared in this code, when the accept response fails checkForError.
     */
    TaxiDriverResponse.Job Hotjob = null;

    /**
     * Wakes the device so the offer is visible on a locked screen. The window flags let this
     * activity show above the keyguard and switch the screen on, the wake lock does the same at
     * the power level, and the keyguard is then disabled if one is showing. Called again from the
     * dialog buttons and from newDialogReceiver.
     */
    public void unlockScreen() {
        Timber.d("unlockScreen");

        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes the acquire itself turn the screen on, and ON_AFTER_RELEASE
        // resets the user-activity timer when released, so the screen stays on for a while even
        // though the lock is released on the very next line.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Taxi-eng:INFO");
        wl.acquire();
        wl.release();

        unlockKeyguard();
    }

    KeyguardManager.KeyguardLock mKeyguardLock;

    @SuppressWarnings("deprecation")
    public void unlockKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is shown; only then is a KeyguardLock created and disabled,
        // otherwise the field is reset to null.
        boolean screenIsLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (screenIsLocked) {
            mKeyguardLock = keyguardManager.newKeyguardLock("My Tag");
            mKeyguardLock.disableKeyguard();
        } else
            mKeyguardLock = null;
    }

    /**
     * Returns null when the registry is not set up or has no stores provider, so callers must
     * check the result; each call asks the registry again rather than caching the Store.
     */
    public Store getStore() {
        if ((DependencyRegistry.getInstance().notNull()) && (DependencyRegistry.getInstance().stores() != null)) {
            return DependencyRegistry.getInstance().stores().getStore(this);
        }
        return null;
    }

    /**
     * Calls stores() without a null check, so it must only run once getStore() has returned
     * non-null, as saveAllStoredJobs ensures.
     */
    public void doStoreAppData(String whichclass, String who, String why) {
        DependencyRegistry.getInstance().stores().doStoreAppData(whichclass, who, why, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isRunning is set before any early exit, so it is true even when the activity finishes at
        // once for lack of a payload; onDestroy clears it again.
        super.onCreate(savedInstanceState);
        isRunning = true;

        if (getStore() != null) {
            // These are casts, not copies: the activity's fields refer to the Store's own list
            // objects, and the cast fails with ClassCastException if a Store list is some other
            // List type.
            allStoredJobs = (ArrayList<TaxiDriverResponse.Job>) getStore().allJobs;
            additionalJobData = (ArrayList<TaxiDriverResponse.JobData>) getStore().moreJobDetails;
            additionalJobData2 = (ArrayList<TaxiDriverResponse.JobData2>) getStore().moreJobDetails2;
            additionalStopData = (ArrayList<TaxiDriverResponse.StopData>) getStore().stopDetails;

            m_JobDestinations = (ArrayList<TaxiDriverResponse.JobDestination>) getStore().allJobDestinations;
            m_JobDestinationCoordinates = (ArrayList<TaxiDriverResponse.JobDestinationCoordinates>) getStore().allJobDestinationCoordinates;
        }

        // After these guards every list field is non-null, so later code can iterate them without
        // checks even when the Store was missing or empty.
        if (allStoredJobs == null)
            allStoredJobs = new ArrayList<>();
        if (m_JobDestinations == null)
            m_JobDestinations = new ArrayList<>();
        if (m_JobDestinationCoordinates == null)
            m_JobDestinationCoordinates = new ArrayList<>();
        if (additionalJobData == null)
            additionalJobData = new ArrayList<>();
        if (additionalJobData2 == null)
            additionalJobData2 = new ArrayList<>();
        if (additionalStopData == null)
            additionalStopData = new ArrayList<>();

        logAllStoredJobs();

        IntentFilter filter = new IntentFilter("com.elledor.taxibutton.intent.action.CLOSEPUSHJOBACTIVITY");

        // Registered on the application context and not exported, so only broadcasts sent from
        // within this app reach it. onDestroy unregisters it from the same application context,
        // which must match or the unregister call throws.
        ContextCompat.registerReceiver(getApplicationContext(), mCloseReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing "job" key finish the activity before anything is scheduled,
        // so no sound or dialog follows.
        rawload = extras != null ? extras.getString("job") : null;
        if (rawload == null) {
            finish();
            return;
        }

        // The 2000 ms delay postpones waking the screen and parsing the payload; the same delay is
        // used by newDialogReceiver.
        handler.postDelayed(new Runnable() {
            public void run() {
                PushJobAlert.this.runOnUiThread(new Runnable() {
                    public void run() {
                        continueOnCreate();
                    }
                });
            }
        }, 2000);
    }

    //==============================================================================================
    public void logAllStoredJobs() {
        // Logs only the street of each cached job, one line per job; an empty list logs nothing.
        if ((allStoredJobs != null) && (allStoredJobs.size() > 0)) {
            for (int i = 0; i < allStoredJobs.size(); i++) {
                Timber.d("" + allStoredJobs.get(i).street);
            }
        }
    }

    public void continueOnCreate() {
        // Wakes the screen before handlePushJob plays the sound and schedules the dialog, so the
        // offer does not appear on a dark screen.
        unlockScreen();

        handlePushJob(rawload);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Timber.d("PushAlert onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup order: mark not running, cancel pending runnables, release the sound, unregister
        // receivers, then dismiss dialogs; each step swallows its own exception so a failure in
        // one still lets the later ones run.
        isRunning = false;

        // A null token removes every pending callback and message, which cancels the delayed
        // dialog show, the auto-timeout, the sound stop timer and any delayed finish, so none of
        // them touch a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }

        if (newDialogReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch absorbs that, and nulling the field prevents a second
                // attempt.
                getApplicationContext().unregisterReceiver(newDialogReceiver);
                newDialogReceiver = null;
            } catch (Exception e) {
            }
        }
        if (mCloseReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(mCloseReceiver);
                mCloseReceiver = null;
            } catch (Exception e) {
            }
        }

        if (failedDialog != null) {
            try {
                // Dismissing here avoids a window leaked by a dialog that is still showing when
                // the activity goes away.
                failedDialog.dismiss();
            } catch (Exception e) {
            }
            failedDialog = null;
        }

        if (contractDialog != null) {
            try {
                contractDialog.dismiss();
            } catch (Exception e) {
            }
            contractDialog = null;
        }
    }

    public void starteApp() {
        // Broadcasts the CLOSEPUSHACTIVITY action, which differs from the CLOSEPUSHJOBACTIVITY
        // action this activity listens for, then opens MainActivity as a launcher start and
        // finishes itself.
        Timber.d("starteApp");

        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.CLOSEPUSHACTIVITY"));

        Context ctx = getApplicationContext();

        Intent mainActivity = new Intent(ctx, MainActivity.class);
        mainActivity.setAction(Intent.ACTION_MAIN);
        mainActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        // Required because the start goes through the application context, which is not an
        // Activity and has no task of its own.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(mainActivity);

        finish();
    }

    protected void stopActivity() {
        Timber.d("stop Push-Alert-Activity");

        finish();
    }

    /**
     * Plays one short alert for the current offer. Silent ringer mode plays nothing, while vibrate
     * mode still plays. Assigned jobs ("a" equal to "1") always use the alarm player from Sounds;
     * other offers use MainActivity.soundFileName when set, else the same alarm player. Any sound
     * longer than 2500 ms is cut off at that point.
     */
    public void playAlarmSound() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audio.getRingerMode();

        if (ringerMode == AudioManager.RINGER_MODE_SILENT)
            return;

        if ((assigned != null) && (assigned.equals("1"))) {
            mediaPlayer = Sounds.createAlarmPlayer(this);
            if (mediaPlayer != null) {
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion; the player is then released by the stop timer or by
                // onDestroy.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Timber.d("MediaPlayerError");
                        return true;
                    }
                });
                // Releases and nulls the shared field, so the 2500 ms timer and onDestroy find
                // nothing left to stop.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Timber.d("Mediaplayer completed");
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
                // seekTo(0) makes a reused or prepared player start from the beginning; looping is
                // switched off right after start, which still applies to the playback already
                // running.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
                // Example: a 6000 ms clip is stopped by the timer at 2500 ms, while a 1800 ms clip
                // ends through onCompletion and the timer is never posted.
                if (mediaPlayer.getDuration() > (2500)) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    }, (2500));
                }
            }
            return;
        }

        // Stored in a static field of MainActivity only on this non-assigned path, and before it
        // is known whether the sound can be played at all.
        MainActivity.soundPlayedForToken = token;

        if (MainActivity.soundFileName != null) {
            // MediaPlayer.create returns null when the URI cannot be prepared; in that case this
            // method returns silently and does not fall back to the alarm player.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(MainActivity.soundFileName));
            if (mediaPlayer == null)
                return;
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Timber.d("MediaPlayerError");
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Timber.d("Mediaplayer completed");
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            });
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            if (mediaPlayer.getDuration() > (2500)) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }, (2500));
            }
        } else {
            mediaPlayer = Sounds.createAlarmPlayer(this);
            if (mediaPlayer != null) {
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Timber.d("MediaPlayerError");
                        return true;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Timber.d("Mediaplayer completed");
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
                if (mediaPlayer.getDuration() > (2500)) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    }, (2500));
                }
            }
        }
    }

    public boolean loadUserData() {
        // Mode 0 is Context.MODE_PRIVATE; the "UserImpl" file must already hold both keys.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("UserImpl", 0);

        username = settings.getString("username", null);
        password = settings.getString("password", null);
        Timber.d("loadUserData " + username + " +password");
        // Returns false when either credential is absent, including when both are absent; the
        // fields are overwritten on each call either way.
        if ((username == null) || (password == null))
            return false;
        return true;
    }

    @SuppressWarnings("deprecation")
    boolean checkForError(ServerCall serverCall) {
        if (serverCall.transportError != RequestManagerImpl.NO_ERROR) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(R.string.Title_Failed);
            alertDialog.setMessage(getString(R.string.Alert_Message_TransportError));
            alertDialog.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Timber.d("failed push accept ast dismiss Exception");
                    }

                    finish();
                }
            });
            // Dismissing the old dialog first keeps at most one failure dialog on screen and in
            // the field.
            if (failedDialog != null) {
                try {
                    failedDialog.dismiss();
                } catch (Exception e) {
                }
                failedDialog = null;
            }

            failedDialog = alertDialog.create();
            failedDialog.show();

            // Called after show() because AlertDialog creates its buttons only when shown; before
            // that getButton returns null.
            GraphicTools.setButtonSize(this, failedDialog.getButton(DialogInterface.BUTTON_POSITIVE));

            return false;
        }

        TaxiDriverResponse responseData = serverCall.responseData;
        String status = responseData.status;
        String message = responseData.message;

        // Any status other than "error", including an empty one, counts as success and returns
        // true.
        if (status.equals("error")) {
            //Creating dialog box
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(R.string.Title_Failed);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Timber.d("failed push accept ast dismiss Exception");
                    }

                    finish();
                }
            });
            if (failedDialog != null) {
                try {
                    failedDialog.dismiss();
                } catch (Exception e) {
                }
                failedDialog = null;
            }

            failedDialog = alertDialog.create();
            failedDialog.show();

            GraphicTools.setButtonSize(this, failedDialog.getButton(DialogInterface.BUTTON_POSITIVE));

            return false;
        } else
            return true;
    }

    //==============================================================================================
    public void handlePushJob(String jobstring) {
        // Turns a JSON payload into the offer dialog. Invalid JSON returns at once, leaving any
        // existing dialog and state untouched. Otherwise it reads the fields, styles the title
        // view, starts the sound, builds the dialog with Yes and No handlers, shows it 1000 ms
        // later and schedules the timeout.
        Timber.d("HANDLEPUSHJOB");
        Timber.d("Jobstring: " + jobstring);

        JSONObject jobObject;
        try {
            jobObject = new JSONObject(jobstring);
        } catch (JSONException e1) {
            return;
        }

        // A new payload always replaces the offer that is showing; clearing the field also disarms
        // the old dialog's pending show and timeout, which both check contractDialog.
        if (contractDialog != null) {
            try {
                contractDialog.dismiss();
            } catch (Exception e) {
            }
            contractDialog = null;
        }

        token = ParseTools.getJSONString(jobObject, "t");
        final String adresse = ParseTools.getJSONString(jobObject, "s");
        String time = ParseTools.getJSONString(jobObject, "pt");
        String auftraggeberInfo = ParseTools.getJSONString(jobObject, "i");
        String anzahlPersonen = ParseTools.getJSONString(jobObject, "p");
        // Stored in the field because playAlarmSound, called below, reads it to choose the sound.
        assigned = ParseTools.getJSONString(jobObject, "a");
        String pushTitle = ParseTools.getJSONString(jobObject, "til");
        String pushcolor = ParseTools.getJSONString(jobObject, "col");

        // The colour gets a "#" prefix and is upper-cased, so "1a2b3c" becomes "#1A2B3C" for
        // Color.parseColor. An unparseable value throws and falls back to a transparent background
        // with white text, the same look as when no colour is sent. Each branch skips styling when
        // the title view is not found.
        if ((pushcolor != null) && (pushcolor.length() > 0)) {
            pushcolor = "#" + pushcolor.toUpperCase(Locale.getDefault());
            try {
                int color = Color.parseColor(pushcolor);
                TextView dlgAcceptTitle = (TextView) findViewById(R.id.txtAcceptTitle);
                if (dlgAcceptTitle != null) {
                    dlgAcceptTitle.setBackgroundColor(color);
                    dlgAcceptTitle.setTextColor(Color.BLACK);
                }
            } catch (Exception e) {
                TextView dlgAcceptTitle = (TextView) findViewById(R.id.txtAcceptTitle);
                if (dlgAcceptTitle != null) {
                    dlgAcceptTitle.setBackgroundColor(Color.TRANSPARENT);
                    dlgAcceptTitle.setTextColor(Color.WHITE);
                }
            }
        } else {
            TextView dlgAcceptTitle = (TextView) findViewById(R.id.txtAcceptTitle);
            if (dlgAcceptTitle != null) {
                dlgAcceptTitle.setBackgroundColor(Color.TRANSPARENT);
                dlgAcceptTitle.setTextColor(Color.WHITE);
            }
        }

        // This Job carries only the token, client info and pickup time; it is captured by both
        // button handlers and sent with the decision.
        TaxiDriverResponse.Job job = new TaxiDriverResponse.Job();
        job.token = token;
        job.userinfo = auftraggeberInfo;

        // The sound starts now, while the dialog itself is shown 1000 ms later by the handler.
        playAlarmSound();

        String nachricht = new String(adresse + "\n" + time + "\n" + getResources().getString(R.string.Job_Persons) + ": " + anzahlPersonen);

        String title = getResources().getString(R.string.Title_Offer);

        // For assigned jobs only the title changes; the message keeps the same three lines of
        // address, time and persons.
        if ((assigned != null) && (assigned.equals("1"))) {
            title = getResources().getString(R.string.Title_AssignedJob);
            nachricht = new String(adresse + "\n" + time + "\n" + getResources().getString(R.string.Job_Persons) + ": " + anzahlPersonen);
        }

        // Small-screen layouts with SystemTools.screenOrientation other than "-1" or "2" rebuild
        // the same message text.
        if (((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            if ((!SystemTools.screenOrientation.equals("-1")) && (!SystemTools.screenOrientation.equals("2"))) {
                nachricht = new String(adresse + "\n" + time + "\n" + getResources().getString(R.string.Job_Persons) + ": " + anzahlPersonen);

                if ((assigned != null) && (assigned.equals("1"))) {
                    nachricht = new String(adresse + "\n" + time + "\n" + getResources().getString(R.string.Job_Persons) + ": " + anzahlPersonen);
                }
            }
        }

        // A title sent in the push overrides both the offer title and the assigned-job title.
        if (pushTitle != null)
            title = pushTitle;

        job.time = time;

        if (contractDialog != null) {
            try {
                contractDialog.dismiss();
            } catch (Exception e) {
            }
            contractDialog = null;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Inflated without a parent because the dialog attaches the view itself through
            // setView.
            View dialogLayout = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pushdlg, null);
            TextView dlgTitle = (TextView) dialogLayout.findViewById(R.id.adlgTitle),
                    dlgMessage = (TextView) dialogLayout.findViewById(R.id.adlgMessage),
                    dlgDetail = (TextView) dialogLayout.findViewById(R.id.adlgDetail);

            if (dlgTitle != null)
                dlgTitle.setText(title);
            if (dlgMessage != null)
                dlgMessage.setText(nachricht);
            if (dlgDetail != null)
                dlgDetail.setText(auftraggeberInfo);

            alertDialog.setView(dialogLayout);

            alertDialog
                    .setNegativeButton(R.string.Button_No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (contractDialog != null) {
                                try {
                                    contractDialog.dismiss();
                                } catch (Exception e) {
                                }
                                contractDialog = null;

                                unlockScreen();
                            }
                            doIssueRejectWithoutAnswer(job);
                        }
                    })
                    .setPositiveButton(R.string.Button_Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (contractDialog != null) {
                                try {
                                    contractDialog.dismiss();
                                } catch (Exception e) {
                                }
                                contractDialog = null;

                                unlockScreen();
                            }

                            acceptPushJob(job);
                        }
                        });

        contractDialog = alertDialog.create();

        // On small screens the dialog is pinned to the top, centred horizontally; other sizes keep
        // the default placement.
        if ((contractDialog != null) && ((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            WindowManager.LayoutParams params = contractDialog.getWindow().getAttributes();

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            contractDialog.getWindow().setAttributes(params);
        }

        // Shows the dialog 1000 ms after scheduling unless it was cleared first; the buttons are
        // resized after show because they exist only from then on.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (contractDialog != null) {
                    contractDialog.show();

                    GraphicTools.setButtonSize(PushJobAlert.this, contractDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                    GraphicTools.setButtonSize(PushJobAlert.this, contractDialog.getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        }, 1000);

        // Timeout: unless a button or a newer payload has cleared contractDialog, the offer is
        // dismissed and the activity finishes without sending any decision. With 10000 ms here and
        // the 1000 ms show delay, the dialog stays visible about 9 s.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (contractDialog != null) {
                    try {
                        contractDialog.dismiss();
                    } catch (Exception e) {
                    }
                    contractDialog = null;

                    finish();
                }
            }
        }, secondsToShowAssignedJob);
    }

    public double calculatePointDistance(double lat1, double lon1, double lat2, double lon2, String jobUnit) {
        // Spherical law of cosines: acos of this sum is the central angle between the points,
        // turned into degrees before scaling. Example: (0,0) to (0,1) gives cos(1°), hence 1
        // degree, times 60 times 1.1515 is 69.09; unit "M" multiplies that to about 111190, unit
        // "N" to about 60.0, and any other unit leaves 69.09.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (jobUnit.equals("M"))
            dist = dist * 1609.344;
        else if (jobUnit.equals("N"))
            dist = dist * 0.8684;
        return (dist);
    }

    //==========================================================================
    public void doIssueRejectWithoutAnswer(TaxiDriverResponse.Job job) {
        // The reject is sent with a null response handler, so no answer is processed, and the
        // activity finishes 1000 ms after handing off the request without waiting for its outcome.
        if (!loadUserData()) {
            finish();
        }

        DependencyRegistry.getInstance().rest().sendPushDecision(username, password, job, "reject", null);

        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }

    //==========================================================================
    public void acceptPushJob(TaxiDriverResponse.Job job) {
        // Sends "accept" with the stored credentials; the activity stays open until
        // doHandleResponse_Accept shows a dialog or finishes it.
        Timber.d("acceptPushJob");

        if (!loadUserData()) {
            finish();
        }

        DependencyRegistry.getInstance().rest().sendPushDecision(username, password, job, "accept", new ServerCall.ServerResponseHandler() {
            public void handleServerResponse(ServerCall serverCall) {
                doHandleResponse_Accept(serverCall);
            }
        });
    }

    /**
     * Reaktion auf die Serverantwort zur Annahme
     */
    void doHandleResponse_Accept(final ServerCall serverCall) {
        // Processes the server's answer to an accept. The raw result string is parsed into
        // responseData before checkForError runs, so the checked status comes from that parse. A
        // "cancelled" job is moved to the cancelled list and reported as failed; an accepted job
        // is merged into the registry lists, saved and confirmed; no accepted job finishes the
        // activity.
        Timber.d("doHandleResponse_Accept ");

        TaxiDriverResponse responseData = serverCall.responseData;
        responseData.parseXML(serverCall.resultstring);

        if (checkForError(serverCall) == false) {
            // checkForError has already shown its own dialog, whose OK button finishes the
            // activity.
            Hotjob = null;
            return;
        } else {
            if ((responseData.m_JobResponse != null) && (responseData.m_JobResponse.status != null)) {
                if (responseData.m_JobResponse.status.equals("cancelled") == true) {
                    // When serverCall.job is null, nothing is recorded or shown and the method
                    // simply returns.
                    TaxiDriverResponse.Job job = serverCall.job;

                    if (job != null) {
                        // The token leaves the preorders set and the job joins the cancelled list
                        // before the failure dialog appears.
                        DependencyRegistry.getInstance().jobs().deleteJobInPreordersSet(job.token);
                        DependencyRegistry.getInstance().jobs().getCancelledJobs().add(job);

                        if (failedDialog != null) {
                            try {
                                failedDialog.dismiss();
                            } catch (Exception e) {
                            }
                            failedDialog = null;
                        }

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                        alertDialog.setTitle(R.string.Title_Failed);
                        alertDialog.setMessage(R.string.Alert_Message_FAILED);
                        alertDialog.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Timber.d("main dismiss Exception");
                                }

                                finish();
                            }
                        });

                        failedDialog = alertDialog.create();
                        failedDialog.show();
                    }
                    return;
                }
            }
            if (serverCall.responseData.acceptedJob != null) {
                // The token goes into the preorders set first, before any check on whether the
                // accepted job's data is new.
                DependencyRegistry.getInstance().jobs().storeJobInPreordersSet(serverCall.responseData.acceptedJob.token);

                int someNewData = 0;

                TaxiDriverResponse.Job j = serverCall.responseData.acceptedJob;

                // The job is added only when it has a pickup time; someNewData records whether
                // anything at all was added, and it decides below whether to save and confirm.
                if ((j != null) && (j.time != null)) {
                    DependencyRegistry.getInstance().jobs().getAllStoredJobs().add(j);
                    someNewData = 1;
                }

                // hier noch prüfen, ob zugehoerige JobDestination etc schon im Speicher liegen
                TaxiDriverResponse.JobDestination jobDest = serverCall.responseData.acceptedJobDestination;
                // Destinations and coordinates are added only when none exists yet for the token,
                // so a repeated accept response does not create duplicates.
                if ((jobDest != null) && (findDestinationForToken(j.token) == null)) {
                    DependencyRegistry.getInstance().jobs().getM_JobDestinations().add(jobDest);
                    someNewData = 1;
                }
                TaxiDriverResponse.JobDestinationCoordinates jobDestCoord = serverCall.responseData.acceptedJobDestinationCoordinates;
                if ((jobDestCoord != null) && (findDestinationCoordinatesForToken(j.token) == null)) {
                    DependencyRegistry.getInstance().jobs().getM_JobDestinationCoordinates().add(jobDestCoord);
                    someNewData = 1;
                }

                // moreJobDetails & stopdetails
                ArrayList<TaxiDriverResponse.StopData> addStops = serverCall.responseData.acceptedJobAdditionalStops;
                if (addStops != null) {
                    // Old stops for the token are removed before the new ones are added, so the
                    // list holds only the latest set; two old stops and three new ones leave
                    // three. Stop changes do not set someNewData.
                    ArrayList<TaxiDriverResponse.StopData> sList = DependencyRegistry.getInstance().jobs().findStopList(j.token);

                    if (sList != null) {
                        DependencyRegistry.getInstance().jobs().removeOldStopsWithToken(j.token);
                    }

                    DependencyRegistry.getInstance().jobs().getAdditionalStopData().addAll(addStops);

                    Timber.d("Pushalert additional stop size: " + DependencyRegistry.getInstance().jobs().getAdditionalStopData().size());
                }

                TaxiDriverResponse.JobData jobData = serverCall.responseData.acceptedJobAdditionalData;

                if ((jobData != null) && (findAdditionalDataForJob(j.token) == null)) {
                    DependencyRegistry.getInstance().jobs().getAdditionalJobData().add(jobData);
                    someNewData = 1;
                }

                TaxiDriverResponse.JobData2 jobData2 = serverCall.responseData.acceptedJobAdditionalData2;

                // Adding jobData2 skips the else branch and so always leads to saving and the
                // dialog. Otherwise, when nothing new was added, the method returns silently with
                // no dialog and without finishing.
                if ((jobData2 != null) && (findAdditionalDataForJob2(j.token) == null)) {
                    DependencyRegistry.getInstance().jobs().getAdditionalJobData2().add(jobData2);
                } else if (someNewData != 1) {
                    return;
                }

                // Saving happens before the dialog so the merged lists are persisted even if the
                // driver never taps OK.
                saveAllStoredJobs();

                showJobAcceptedDialog(serverCall.responseData.acceptedJob);
            } else {
                Timber.d("serverCall.responseData.acceptedJob  == null");
                finish();
            }
        }
    }

    public void showJobAcceptedDialog(TaxiDriverResponse.Job job) {
        // Builds the acceptance text from resource strings. An invoice flag of "1" adds an invoice
        // line. A price is shown only when it parses to a non-zero float: "12.5" is formatted
        // through FixedPrice, while "0" or text that does not parse adds nothing. A free9 flag of
        // "1" shows FixedPriceHidden in place of the amount.
        Timber.d("showJobAcceptedDialog ");

        TaxiDriverResponse.JobData jobData = findAdditionalDataForJob(job.token);
        TaxiDriverResponse.JobData2 jobData2 = findAdditionalDataForJob2(job.token);

        String message = this.getResources().getString(R.string.Alert_Message_ContractAccept2);

        if ((jobData != null) && (jobData.invoice != null) && (jobData.invoice.equals("1"))) {
            message += "\n" + getResources().getString(R.string.invoice_message);
        }

        boolean hiddenpreis = (jobData2 != null) && (jobData2.free9 != null) && (jobData2.free9.equals("1")) ? true : false;

        if ((jobData != null) && (jobData.price != null)) {
            float price = 0;
            try {
                price = Float.parseFloat(jobData.price);
            } catch (Exception e) {
            }
            if (price != 0) {
                String pricestring = String.format(getResources().getString(R.string.FixedPrice), price);
                message += hiddenpreis == true ? getResources().getString(R.string.FixedPriceHidden) : pricestring;
            }
        }

        message += " " + getString(R.string.Alert_Message_ContractAccept3);

        DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Timber.d("main dismiss Exception");
                }

                // OK closes the dialog and then the activity, ending the push flow.
                finish();
            }
        };

        // The confirmation reuses the failedDialog field, so it is dismissed with the others in
        // onDestroy.
        if (failedDialog != null) {
            try {
                failedDialog.dismiss();
            } catch (Exception e) {
            }
            failedDialog = null;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.Button_OK, back);

        failedDialog = alertDialog.create();
        failedDialog.show();
    }


    public TaxiDriverResponse.JobData findAdditionalDataForJob(String tok) {
        // Linear search returning the first entry whose token equals tok; a null tok never
        // matches, since equals(null) is false.
        if ((DependencyRegistry.getInstance().jobs().getAdditionalJobData() != null)) {
            for (int i = 0; i < DependencyRegistry.getInstance().jobs().getAdditionalJobData().size(); i++) {
                TaxiDriverResponse.JobData j = DependencyRegistry.getInstance().jobs().getAdditionalJobData().get(i);
                if ((j != null) && (j.token != null) && (j.token.equals(tok) == true)) {
                    return j;
                }
            }
        }
        return null;
    }

    public TaxiDriverResponse.JobData2 findAdditionalDataForJob2(String tok) {
        // Same first-match linear search over the registry's JobData2 list.
        if ((DependencyRegistry.getInstance().jobs().getAdditionalJobData2() != null)) {
            for (int i = 0; i < DependencyRegistry.getInstance().jobs().getAdditionalJobData2().size(); i++) {
                TaxiDriverResponse.JobData2 j = DependencyRegistry.getInstance().jobs().getAdditionalJobData2().get(i);
                if ((j != null) && (j.token != null) && (j.token.equals(tok) == true)) {
                    return j;
                }
            }
        }
        return null;
    }

    public ArrayList<TaxiDriverResponse.StopData> findStopList(String tok) {
        // Collects every stop with the token, in list order; returns null, not an empty list, both
        // when the registry list is empty and when nothing matches.
        if ((DependencyRegistry.getInstance().jobs().getAdditionalStopData() != null) && (DependencyRegistry.getInstance().jobs().getAdditionalStopData().size() > 0)) {
            ArrayList<TaxiDriverResponse.StopData> sList = null;
            for (int i = 0; i < DependencyRegistry.getInstance().jobs().getAdditionalStopData().size(); i++) {
                TaxiDriverResponse.StopData s = DependencyRegistry.getInstance().jobs().getAdditionalStopData().get(i);
                if ((s.token != null) && (s.token.equals(tok) == true)) {
                    if (sList == null)
                        sList = new ArrayList<>();
                    sList.add(s);
                }
            }
            return sList;
        }
        return null;
    }

    public TaxiDriverResponse.JobDestination findDestinationForToken(String token) {
        // First destination whose token matches; expects the registry list to be non-null, as it
        // is iterated without a check.
        for (int i = 0; i < DependencyRegistry.getInstance().jobs().getM_JobDestinations().size(); i++) {
            TaxiDriverResponse.JobDestination dest = DependencyRegistry.getInstance().jobs().getM_JobDestinations().get(i);
            if ((dest != null) && (dest.token != null) && (dest.token.equals(token) == true)) {
                return dest;
            }
        }
        return null;
    }

    public TaxiDriverResponse.JobDestinationCoordinates findDestinationCoordinatesForToken(String token) {
        // First coordinates entry whose token matches; same non-null expectation as
        // findDestinationForToken.
        for (int i = 0; i < DependencyRegistry.getInstance().jobs().getM_JobDestinationCoordinates().size(); i++) {
            TaxiDriverResponse.JobDestinationCoordinates dest = DependencyRegistry.getInstance().jobs().getM_JobDestinationCoordinates().get(i);
            if ((dest != null) && (dest.token != null) && (dest.token.equals(token) == true)) {
                return dest;
            }
        }
        return null;
    }

    public void saveAllStoredJobs() {
        // Points the Store's fields at the registry's live lists, which are references and not
        // copies, and then asks the registry to persist the app data; with no Store, nothing is
        // saved.
        Store store = getStore();

        if (store != null) {
            store.allJobs = DependencyRegistry.getInstance().jobs().getAllStoredJobs();
            store.blackList = DependencyRegistry.getInstance().jobs().getM_Blacklist();
            store.redBlackList = DependencyRegistry.getInstance().jobs().getM_RedBlacklist();
            store.openHotjobs = DependencyRegistry.getInstance().jobs().getM_OpenHotjobs();

            store.allJobDestinations = DependencyRegistry.getInstance().jobs().getM_JobDestinations();
            store.allJobDestinationCoordinates = DependencyRegistry.getInstance().jobs().getM_JobDestinationCoordinates();

            store.moreJobDetails = DependencyRegistry.getInstance().jobs().getAdditionalJobData();
            store.stopDetails = DependencyRegistry.getInstance().jobs().getAdditionalStopData();

            doStoreAppData("PushJobAlert", "saveAllStoredJobs", "save all jobs");
        }
    }

    public double deg2rad(double deg) {
        // Example: 180 gives π and 90 gives π/2.
        return (deg * Math.PI / (double) 180);
    }

    public double rad2deg(double rad) {
        // Inverse of deg2rad: π gives 180.
        return (rad * (double) 180 / Math.PI);
    }
}
