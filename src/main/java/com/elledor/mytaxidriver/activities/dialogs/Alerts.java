/*
 * Presents the driver app's alert dialogs, toasts and payment popups, all built on the
 * MainActivity handed to setActivity. Callers reach it in two ways: they call the public show and
 * open methods directly, or they send app-internal broadcasts that registerReceivers maps onto the
 * same methods through the receiver fields. Many dialog buttons send the DEADMAN_RESET broadcast
 * before they dismiss, and several hand results on to the REST, jobs, router or driver objects
 * from DependencyRegistry and the inherited helpers. The shared state is small: retsuc1 links the
 * two return steps, failedDialog keeps a single failure dialog, dialogMisuse holds the dialog that
 * closeDialog closes, and handler with sectorDialogRunnable drives the sector-sound auto-close.
 * setActivity must run first, and unregisterReceivers has to pair with registerReceivers because
 * the receivers live on the application context.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.GetDongle.GetDongleActivity;
import com.elledor.mytaxidriver.activities.main.IDoneButtonListener;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoLicenseCam.PScheinDialogHandler;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class Alerts extends CommonDeps implements IAlerts {
    /**
     * Notification channel id passed to createNotificationChannel. Any notification meant for that
     * channel has to use exactly this string, because the system identifies a channel only by its
     * id.
     */
    public static String CHANNEL_ID = "com.elledor.mytaxidriver.channel";

    /**
     * Delay in milliseconds before the sector sound dialog closes itself. Each play button click
     * restarts the countdown, so a click 3 s after opening moves the close to 8 s after opening.
     */
    private static final long SECTOR_DIALOG_TIME = 5000;
    /**
     * Context for dialogs, toasts, broadcasts and receiver registration. It stays null until
     * setActivity runs. showToast and safeUnregister test it first, but most other methods
     * dereference it directly and throw NullPointerException if they are called earlier.
     */
    public MainActivity mActivity = null;
    /**
     * The dialog last created by showFailedMessage. It is dismissed before the next one is built,
     * so repeated failure messages from that method replace each other instead of stacking.
     */
    private AlertDialog failedDialog = null;
    /**
     * handler for sector sound dialog
     */
    private Handler handler = new Handler();
    /**
     * Reacts to the SHOW_NONETWORK action. showNoNetwork itself decides whether the toast is
     * suppressed, so this receiver does no checks of its own.
     */
    private BroadcastReceiver noNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            showNoNetwork();
        }
    };

    /**
     * receiver for showpaydialog broadcast
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Picks the dialog from the two tile flags in vars. With both card and mobile payment
            // disabled the driver gets the informational no-payment dialog; with at least one
            // enabled, openPayDialog shows the selection and hides the disabled tile.
            if (!getVars()
                    .isFlagCardPaymentTile() && !getVars()
                    .isFlagMobilePayTile()) {
                openNoPayDialog();
            } else {
                openPayDialog();
            }
        }
    };
    /**
     * receiver for success step1 broadcast
     */
    private BroadcastReceiver retStep1SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // The step-one success dialog is kept in retsuc1 so that a later step-two result can
            // close it before its own dialog appears.
            showRetourSuccess1();
        }
    };

    /**
     * receiver for success step2 broadcast
     */
    private BroadcastReceiver retStep2SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            showRetourSuccess2();
        }
    };

    /**
     * receiver for failure step1 broadcast
     */
    private BroadcastReceiver retStep1FailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            showRetourFailure1();
        }
    };

    /**
     * receiver for failure step2 broadcast
     */
    private BroadcastReceiver retStep2FailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            showRetourFailure2();
        }
    };

    /**
     * receiver for simple alert broadcast
     */
    private BroadcastReceiver simpleAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {

            // Without extras nothing is shown. A missing key yields null for that string.
            // handleSimpleAlert then leaves out a null title or message and falls back to the
            // default label for a null button text.
            if (intent.getExtras() != null) {
                String title = intent.getExtras().getString("title");
                String message = intent.getExtras().getString("message");
                String oktitle = intent.getExtras().getString("oktitle");
                handleSimpleAlert(title,
                        message,
                        oktitle);
            }
        }
    };

    /**
     * receiver for showlockscreendialog broadcast
     */
    private BroadcastReceiver showLockScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            showLockScreenDialog();
        }
    };

    /**
     * receiver for stoplockscreendialog broadcast
     */
    private BroadcastReceiver stopLockScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            showDismissLockScreenDialog();
        }
    };

    /**
     * receiver for open battery dialog broadcast
     */
    private BroadcastReceiver openBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Hops to the UI thread before starting the battery activity. The other receivers call
            // their show methods directly, because onReceive of a receiver registered without a
            // scheduler handler already runs on the main thread.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    openBatteryAlert();
                }
            });
        }
    };

    /**
     * Step-one success dialog, held so that showRetourSuccess2 and showRetourFailure2 can dismiss
     * it. It is reset to null when its own OK button is pressed or when a step-two dialog replaces
     * it.
     */
    AlertDialog retsuc1 = null;
    /**
     * Pending auto-close task for the current sector sound dialog. openSectorSoundDialog replaces
     * it each time it shows a dialog, and closeSectorSoundDialog clears it after running it early.
     */
    private DialogRunnable sectorDialogRunnable = null;
    /**
     * currently shown dialog (seems this is for any generic dialog - can be
     * closed with closeDialog())
     */
    public AlertDialog dialogMisuse = null;


    /**
     * Binds each custom action string to its receiver. Senders must use exactly these action names
     * in their Intents, or nothing reacts. Registration goes through the application context, so
     * the receivers keep working across activity recreation until they are unregistered.
     * setActivity must have run before this, because the registration helper reads mActivity.
     */
    public void registerReceivers() {

        // Battery warning. openBatteryReceiver handles it by starting the BatteryAlert activity on
        // the UI thread.
        IntentFilter intentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWBATTERYWARNING");
        registerAppOnlyReceiver(this.openBatteryReceiver,
                intentFilter);

        // Return flow results. Success and failure of step one and of step two each have their own
        // action and their own show method.
        IntentFilter intentFilter4a = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_RETOURSUCCESSSTEP1");
        registerAppOnlyReceiver(this.retStep1SuccessReceiver,
                intentFilter4a);

        IntentFilter intentFilter4b = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_RETOURSUCCESSSTEP2");
        registerAppOnlyReceiver(this.retStep2SuccessReceiver,
                intentFilter4b);

        IntentFilter intentFilter5a = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_RETOURFAILURESTEP1");
        registerAppOnlyReceiver(this.retStep1FailureReceiver,
                intentFilter5a);

        IntentFilter intentFilter5b = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_RETOURFAILURESTEP2");
        registerAppOnlyReceiver(this.retStep2FailureReceiver,
                intentFilter5b);

        // Generic alert whose title, message and button text all come from the intent extras.
        IntentFilter intentFilter8 = new IntentFilter("com.elledor.taxibutton.intent.action.ALERT_SIMPLE");
        registerAppOnlyReceiver(this.simpleAlertReceiver,
                intentFilter8);

        // Payment request. payReceiver chooses between the no-payment notice and the payment
        // selection dialog.
        IntentFilter intentFilter11 = new IntentFilter("com.elledor.taxibutton.intent.action.showpaydialog");
        registerAppOnlyReceiver(this.payReceiver,
                intentFilter11);

        IntentFilter intentFilter12 = new IntentFilter("com.elledor.taxibutton.intent.action.SHOW_NONETWORK");
        registerAppOnlyReceiver(this.noNetworkReceiver,
                intentFilter12);

        // The lock screen mode has separate start and stop actions, each answered by a fixed-text
        // informational dialog.
        IntentFilter intentFilter13 = new IntentFilter("com.elledor.taxibutton.intent.action.SHOW_LOCKSCREEN");
        registerAppOnlyReceiver(this.showLockScreen,
                intentFilter13);

        IntentFilter intentFilter14 = new IntentFilter("com.elledor.taxibutton.intent.action.STOP_LOCKSCREEN");
        registerAppOnlyReceiver(this.stopLockScreen,
                intentFilter14);
    }

    /**
     * Registers with the not-exported flag so that the receivers get only broadcasts from this
     * app. API 33 and up take the flag on Context.registerReceiver directly; older versions go
     * through ContextCompat, which handles the flag for lower API levels. Both paths use the
     * application context, matching safeUnregister.
     */
    private void registerAppOnlyReceiver(BroadcastReceiver r, IntentFilter f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.getApplicationContext()
                     .registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(mActivity.getApplicationContext(), r, f, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Unregisters from the application context, the same context the receivers were registered on.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. That exception is swallowed here, so repeated or premature calls do nothing. A
     * null receiver or a missing activity also makes the call a no-op.
     */
    public void safeUnregister(BroadcastReceiver r) {
        try {
            if (r != null && mActivity != null) {
                mActivity.getApplicationContext()
                         .unregisterReceiver(r);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Teardown counterpart of registerReceivers. Each receiver goes through safeUnregister
     * separately, so an error on one doesn't stop the others from being released.
     */
    public void unregisterReceivers() {

        if (payReceiver != null) {
            safeUnregister(payReceiver);
        }

        if (retStep1SuccessReceiver != null) {
            safeUnregister(retStep1SuccessReceiver);
        }

        if (retStep2SuccessReceiver != null) {
            safeUnregister(retStep2SuccessReceiver);
        }

        if (retStep1FailureReceiver != null) {
            safeUnregister(retStep1FailureReceiver);
        }

        if (retStep2FailureReceiver != null) {
            safeUnregister(retStep2FailureReceiver);
        }

        if (simpleAlertReceiver != null) {
            safeUnregister(simpleAlertReceiver);
        }

        if (noNetworkReceiver != null) {
            safeUnregister(noNetworkReceiver);
        }

        if (showLockScreen != null) {
            safeUnregister(showLockScreen);
        }
        if (stopLockScreen != null) {
            safeUnregister(stopLockScreen);
        }
    }

    /**
     * Shows the step-one "return sent" dialog and remembers it in retsuc1. OK dismisses it and
     * clears the reference. The button is sized after show(), because getButton returns null until
     * the dialog has been shown and its views exist; the same order is kept in the other dialog
     * methods.
     */
    public void showRetourSuccess1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.retour_sent));
        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                        retsuc1 = null;
                    }
                });
        retsuc1 = builder.create();

        retsuc1.show();
        GraphicTools.setButtonSize(mActivity,
                retsuc1.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Dismisses and forgets the dialog held in dialogMisuse. A failed dismiss is only logged, and
     * the field is cleared either way, so a second call finds null and does nothing.
     */
    @Override
    public void closeDialog() {
        System.out.println("DEBUGPAYMENT :: closedialog " + dialogMisuse);
        if (dialogMisuse != null) {

            try {
                dialogMisuse.dismiss();
            } catch (Exception e) {
                Timber.d("smalldet dismiss Exception");
            }
            dialogMisuse = null;
        }
    }

    /**
     * Unlike the other return dialogs, this one checks isFinishing and posts the show to the UI
     * thread. It does nothing while the activity is closing and can be called from a background
     * thread. The builder is final so the posted Runnable can use it.
     */
    public void showRetourFailure1() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        alert.setMessage(mActivity.getResources()
                                  .getString(R.string.retour_fail));
        alert.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                        try {
                            dialog.dismiss();

                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });
        // The finishing check runs before posting, not inside the Runnable, so an activity that
        // starts finishing between the post and the run would still get the show call.
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog dia = alert.show();
                    GraphicTools.setButtonSize(mActivity,
                            dia.getButton(DialogInterface.BUTTON_POSITIVE));
                }
            });
        }
    }

    /**
     * One-button notice that no printer is available. OK only dismisses; a dismiss exception is
     * logged and ignored.
     */
    public void showNoPrinterDialogue() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.no_printer));
        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });
        AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Looks up the string resource and shows it briefly near the top of the screen, 150 pixels
     * below the top edge. It returns silently if setActivity hasn't run yet.
     */
    public void showToast(int resMessage) {
        if (mActivity == null) {
            return;
        }

        String text = mActivity.getString(resMessage);
        Toast toast = ToastHandler.getToastInstance(mActivity, text,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP,
                0,
                150);
        toast.show();
    }

    /**
     * One-button notice for an unsuitable printer. It is built the same way as
     * showNoPrinterDialogue and differs only in the message resource.
     */
    public void showWrongPrinterDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.wrong_printer));
        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });
        AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Shows a cancelable titled notice without buttons that closes itself after 3000 ms. The
     * driver can close it earlier by tapping outside or pressing back.
     */
    public void showWakeUpScreenDialog() {
        final AlertDialog d = new AlertDialog.Builder(mActivity).setTitle(
                                                                        R.string.lockscreendialogtitleon)
                                                                .setMessage(
                                                                        R.string.wakeuplockscreen)
                                                                .setCancelable(
                                                                        true)
                                                                .show();

        // A fresh Handler for each call, bound to the calling thread, so each notice has its own
        // timer independent of the sector dialog handler. If the dialog is already gone when the
        // timer fires, dismiss has no visible effect.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                d.dismiss();
            }
        }, 3000);
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Answer to the SHOW_LOCKSCREEN broadcast. The title and message are fixed German text, not
     * string resources; they tell the driver to long-press the lock screen button to leave the
     * mode. OK dismisses, and any dismiss exception is ignored without logging.
     */
    public void showLockScreenDialog() {
        AlertDialog d = new AlertDialog.Builder(mActivity).setTitle(
                                                                  "Sperrbildschirm Modus Aktiv!")
                                                          .setMessage(
                                                                  "Die App ist im Sperrbildschirm Modus! Um diesen Modus zu beenden, halte den Sperrbildschirm Button gedrückt.")
                                                          .setCancelable(
                                                                  true)
                                                          .setPositiveButton(
                                                                  R.string.Button_OK,
                                                                  new DialogInterface.OnClickListener() {
                                                                      public void onClick(
                                                                              DialogInterface dialog,
                                                                              int which) {
                                                                          try {
                                                                              dialog.dismiss();
                                                                          } catch (Exception e) {
                                                                          }
                                                                      }
                                                                  })
                                                          .show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Answer to the STOP_LOCKSCREEN broadcast. It confirms in fixed German text that the lock
     * screen mode has ended, with the same single OK button as showLockScreenDialog.
     */
    public void showDismissLockScreenDialog() {
        AlertDialog d = new AlertDialog.Builder(mActivity).setTitle(
                                                                  "Sperrbildschirm Modus Inaktiv!")
                                                          .setMessage(
                                                                  "Die App ist nicht mehr im Sperrbildschirm Modus!")
                                                          .setCancelable(
                                                                  true)
                                                          .setPositiveButton(
                                                                  R.string.Button_OK,
                                                                  new DialogInterface.OnClickListener() {
                                                                      public void onClick(
                                                                              DialogInterface dialog,
                                                                              int which) {
                                                                          try {
                                                                              dialog.dismiss();
                                                                          } catch (Exception e) {
                                                                          }
                                                                      }
                                                                  })
                                                          .show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Closes the step-one dialog if it is still open and clears retsuc1 before showing the final
     * "return OK" message. Exceptions from that dismiss are ignored, so the new dialog always
     * appears.
     */
    public void showRetourSuccess2() {
        try {
            if (retsuc1 != null) {
                retsuc1.dismiss();
                retsuc1 = null;
            }
        } catch (Exception e) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.retour_ok));
        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });

        AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Same cleanup of retsuc1 as showRetourSuccess2, then the failure message. It reuses the
     * retour_fail text that showRetourFailure1 shows for step one.
     */
    public void showRetourFailure2() {
        try {
            if (retsuc1 != null) {
                retsuc1.dismiss();
                retsuc1 = null;
            }
        } catch (Exception e) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.retour_fail));
        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });
        AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Tells the driver that the first contact failed. It has a single OK button, sized after
     * showing.
     */
    public void showErrorBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.firstcontact_failure));
        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });
        AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Shows the weak-signal layout as a centred custom-view toast unless the no-network flag in
     * vars is set. The flag is consulted only when the dependency registry reports itself
     * initialized and vars exist, so before that the toast is shown unconditionally.
     */
    public void showNoNetwork() {

        if (DependencyRegistry.getInstance()
                              .notNull()) {
            if (getVars() != null && getVars().isFlagNoNetworkDialog() == true) {
                return;
            }
        }

        // The layout is inflated without a parent, so the layout parameters of its root element
        // are not applied; the toast supplies its own window placement.
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.weaksignal,
                null);
        Toast toast = new Toast(mActivity);
        toast.setGravity(Gravity.CENTER,
                0,
                0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Posts to the UI thread, so callers on other threads may use it. It inflates the toast layout
     * into a centred short toast built the same way as the no-network toast.
     */
    public void showAcceptToast() {
        mActivity.runOnUiThread(new Runnable() {

            public void run() {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast,
                        null);
                Toast toast = new Toast(mActivity);
                toast.setGravity(Gravity.CENTER,
                        0,
                        0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * Shows the given text as a large centred toast. The styling assumes the toast's view is a
     * LinearLayout whose first child is the TextView, and sets 30 sp white text on the metrogrey
     * background. When getView returns null, the styling is skipped and the toast shows with its
     * default appearance.
     */
    public void showBellOnToast(String text) {
        Toast toast = ToastHandler.getToastInstance(mActivity, text,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,
                0,
                0);

        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {
                toastTV.setTextSize(30);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
                toastTV.setBackgroundColor(mActivity.getResources()
                                                    .getColor(R.color.metrogrey));
                toastTV.setGravity(Gravity.CENTER);
            }
        }
        toast.show();
    }

    /**
     * Same appearance and logic as showBellOnToast; only the caller's text differs.
     */
    public void showBellOffToast(String text) {

        Toast toast = ToastHandler.getToastInstance(mActivity, text,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,
                0,
                0);

        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {

                toastTV.setTextSize(30);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
                toastTV.setBackgroundColor(mActivity.getResources()
                                                    .getColor(R.color.metrogrey));
                toastTV.setGravity(Gravity.CENTER);
            }
        }

        toast.show();
    }

    /**
     * Short toast with the find-new-job text, using the toast's default position and styling.
     */
    public void showFindNewJobToast() {
        Toast toast = ToastHandler.getToastInstance(mActivity,
                mActivity.getString(R.string.toast_findnewjob),
                Toast.LENGTH_SHORT);

        toast.show();
    }

    /**
     * Shows msg under the failure title. It first closes the dialog this method showed last, so
     * only one of its dialogs stays open. Any exception while building or showing is swallowed; a
     * failed call leaves neither a dialog nor a log entry.
     */
    public void showFailedMessage(final String msg) {
        final String res = getContext().getResources()
                                       .getString(
                                               R.string.Alert_Message_TransportError);

        try {
            final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    try {

                        dialog.dismiss();
                    } catch (Exception e) {
                        Timber.d("main dismiss Exception");
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.Title_Failed);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.Button_OK,
                    positiveListener);

            // A failed dismiss still clears the reference, so the next assignment never leaves an
            // old dialog tracked.
            if (failedDialog != null) {
                try {
                    failedDialog.dismiss();
                    failedDialog = null;
                } catch (Exception ee) {
                    failedDialog = null;
                }
            }
            failedDialog = builder.create();
            failedDialog.show();
            GraphicTools.setButtonSize(mActivity,
                    failedDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        } catch (Exception e) {
        }
    }

    /**
     * Plain one-button dialog with the caller's message. Its OK button only dismisses.
     */
    public void showAcceptedMessage(final String m) {
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                try {

                    dialog.dismiss();
                } catch (Exception e) {
                    Timber.d("main dismiss Exception");

                }
            }
        };

        AlertDialog alert = new AlertDialog.Builder(mActivity).setMessage(m)
                                                              .setPositiveButton(
                                                                      R.string.Button_OK,
                                                                      positiveListener)
                                                              .show();
        GraphicTools.setButtonSize(mActivity,
                alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Tells the driver that no payment option is enabled; payReceiver reaches it when both tile
     * flags are off. Its only button sits in the negative slot and just dismisses; a dismiss
     * failure prints a stack trace.
     */
    private void openNoPayDialog() {
        String noPaymentOptionTitleString = mActivity.getResources()
                                                     .getString(
                                                             R.string.no_payment_options_title);
        String noPaymentOptionMessageString = mActivity.getResources()
                                                       .getString(
                                                               R.string.no_payment_options_message);
        String noPaymentOptionButtonString = mActivity.getResources()
                                                      .getString(
                                                              R.string.Button_OK);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (noPaymentOptionTitleString != null) {
            builder.setTitle(noPaymentOptionTitleString);
        }
        if (noPaymentOptionMessageString != null) {
            builder.setMessage(noPaymentOptionMessageString);
        }
        builder.setNegativeButton((noPaymentOptionButtonString == null) ? mActivity.getString(
                                          R.string.Button_OK) : noPaymentOptionButtonString,
                (di, i) -> {
                    try {
                        di.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        builder.create()
               .show();
    }

    /**
     * Shows the dialog with the available payment options.
     */
    public void openPayDialog() {
        // Builds the payment choice dialog from the paydialog layout. The mobile and card tiles
        // are shown or hidden according to the vars flags, and the remaining buttons are wired
        // whenever the layout contains them. Each listener receives the dialog so it can dismiss
        // it itself. The dialog is shown only while the activity isn't finishing, because adding a
        // window to a finishing activity fails.
        final Dialog dialog = new Dialog(mActivity);

        dialog.setContentView(R.layout.paydialog);
        dialog.setTitle(mActivity.getString(R.string.Tab_Pay));
        dialog.setCancelable(true);

        // see if the mobile payment button needs to be shown, if so show it
        if (getVars().isFlagMobilePayTile()) {
            // Missing buttons are tolerated. A layout without btnMobilePay simply offers no mobile
            // option, even when the flag is set.
            final Button mobileButton = (Button) dialog.findViewById(
                    R.id.btnMobilePay);
            if (mobileButton != null) {
                mobileButton.setVisibility(View.VISIBLE);
                mobileButton.setOnClickListener(new MobilePayListener(dialog));
            }
        } else {
            // check if the button is present and if so hide it
            final Button mobileButton = (Button) dialog.findViewById(
                    R.id.btnMobilePay);
            if (mobileButton != null) {
                mobileButton.setVisibility(View.GONE);
            }
        }

        // see if the card payment button needs to be shown, if so show it
        if (getVars().isFlagCardPaymentTile()) {
            final Button cardButton = (Button) dialog.findViewById(
                    R.id.btnPayWithCreditCard);
            if (cardButton != null) {
                cardButton.setVisibility(View.VISIBLE);
                cardButton.setOnClickListener(new CardPayListener(dialog));
            }
        } else {
            // check if the button is present and if so hide it
            final Button cardButton = (Button) dialog.findViewById(
                    R.id.btnPayWithCreditCard);
            if (cardButton != null) {
                cardButton.setVisibility(View.GONE);
            }
        }

        // Wired regardless of any flag. iZettleListener either launches a matching installed app
        // or explains that it is missing, and dismisses this dialog in both cases.
        final Button btnIZettle = (Button) dialog.findViewById(R.id.btnIZettle);
        if (btnIZettle != null) {
            btnIZettle.setOnClickListener(new iZettleListener(dialog));
        }

        // Also wired unconditionally. SumUpListener launches its app by a fixed package name or
        // shows showSumUpDialog.
        final Button btnSumUp = (Button) dialog.findViewById(R.id.btnSumUp);
        if (btnSumUp != null) {
            btnSumUp.setOnClickListener(new SumUpListener(dialog));
        }

        final Button btnPayCancel = (Button) dialog.findViewById(
                R.id.btnPayCancel);
        if (btnPayCancel != null) {
            // The cancel button only dismisses. It sends no broadcast and reaches no payment path.
            btnPayCancel.setOnClickListener(new CancelListener2(dialog));
        }

        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Scans the packages the package manager returns and gives back the first name that contains
     * the fixed substring in the condition, or null when none matches. The match is
     * case-sensitive. Each examined name is logged. The list is fetched anew on every call, so the
     * cost grows with the number of installed apps.
     */
    public String getiZettlePackageName() {
        // check to see in the package manager if iZettle is installed or
        // not
        Log.d("Taxi-eng",
                "PackageManaer Result");
        PackageManager pm = mActivity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        String pckname = null;
        if (packages.size() > 0) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = (PackageInfo) packages.get(i);
                pckname = p.packageName;
                Log.d("Taxi-eng",
                        "Packagename: " + pckname);
                if (pckname != null && pckname.contains("zettle")) {
                    return pckname;
                }
            }
        }
        return null;
    }

    /**
     * Explains that the needed app is missing or cannot be launched. The OK handler,
     * NoIZettleAppListener, only dismisses.
     */
    @Override
    public void showIZettleDialog() {
        AlertDialog d = new AlertDialog.Builder(mActivity).setTitle(
                                                                  R.string.Title_NoIZettle)
                                                          .setMessage(
                                                                  R.string
                                                                          .Message_NoIZettle)
                                                          .setCancelable(
                                                                  true)
                                                          .setPositiveButton(
                                                                  R.string.Button_OK,
                                                                  new NoIZettleAppListener())
                                                          .show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Opens GetDongleActivity with a fixed web address in the contextweburl extra.
     * DongleWebviewZeigen starts the same activity without an extra, and getPayleven passes an
     * address taken from resources.
     */
    public void getIZettle() {
        Intent intent = new Intent(mActivity,
                GetDongleActivity.class);
        intent.putExtra("contextweburl",
                "http://www.iZettle.com/de");
        mActivity.startActivity(intent);
    }

    /**
     * Close any sector sound dialog that might be open
     */
    public void closeSectorSoundDialog() {
        // Cancels the pending timeout and runs it right away, which dismisses the dialog if it is
        // still showing. Clearing the field afterwards makes repeated calls no-ops; with no sector
        // dialog open the field is null and nothing runs.
        handler.removeCallbacks(sectorDialogRunnable);
        if (sectorDialogRunnable != null) {
            sectorDialogRunnable.run();
            sectorDialogRunnable = null;
        }
    }

    /**
     * Shows the sector sound test dialog, which closes itself after a delay.
     */
    public void openSectorSoundDialog() {
        // Builds the sector sound test dialog. Each play button plays its sound through the
        // registry and restarts the countdown, so the dialog stays open while the driver keeps
        // testing and closes SECTOR_DIALOG_TIME after the last click.
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.sectorsounddialog);
        dialog.setTitle(mActivity.getString(R.string.Title_SectorSounds));
        dialog.setCancelable(true);

        final Button btnPlaySectorChanged = (Button) dialog.findViewById(
                R.id.btnPlaySectorChanged);
        if (btnPlaySectorChanged != null) {
            btnPlaySectorChanged.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // play sectorline sound
                    DependencyRegistry.getInstance()
                                      .sounds()
                                      .playSectorChangeSound();
                    // handle sector sound dialog dismiss
                    handler.removeCallbacks(sectorDialogRunnable);
                    // Removing the task before reposting keeps only one pending close. A click at
                    // 2 s moves the close to 7 s, and a second click at 6 s moves it to 11 s.
                    handler.postDelayed(sectorDialogRunnable,
                            SECTOR_DIALOG_TIME);
                }
            });
        }

        final Button btnPlaySectorRank = (Button) dialog.findViewById(
                R.id.btnPlaySectorRank);
        if (btnPlaySectorRank != null) {
            btnPlaySectorRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // play sectorranking sound
                    DependencyRegistry.getInstance()
                                      .sounds()
                                      .playSectorRankSound();
                    // handle sector sound dialog dismiss
                    handler.removeCallbacks(sectorDialogRunnable);
                    // Same restart as the sector-change button, so both buttons share one
                    // countdown.
                    handler.postDelayed(sectorDialogRunnable,
                            SECTOR_DIALOG_TIME);
                }
            });
        }

        final Button btnPayCancel = (Button) dialog.findViewById(
                R.id.btnPlaySectorCancel);
        if (btnPayCancel != null) {
            // With a null runnable, SectorSoundListener only dismisses. The removeCallbacks here
            // still refers to the previous dialog's task, because sectorDialogRunnable is replaced
            // further down. If the driver cancels, this dialog's timeout still fires later, finds
            // the dialog no longer showing and does nothing.
            btnPayCancel.setOnClickListener(new SectorSoundListener(dialog,
                    null));
            handler.removeCallbacks(sectorDialogRunnable);
        }

        if (!mActivity.isFinishing()) {
            // The timer is created and armed only when the dialog is actually shown. The play
            // listeners read the field at click time, so they always restart the current dialog's
            // task.
            sectorDialogRunnable = new DialogRunnable(dialog);
            handler.postDelayed(sectorDialogRunnable,
                    SECTOR_DIALOG_TIME);
            dialog.show();
        }
    }

    /**
     * Offers three ordering routes for a card reader, one per button: positive calls
     * DongleWebviewZeigen, negative calls getPayleven and neutral calls getIZettle. Each dismisses
     * before navigating. The buttons are not resized.
     */
    public void openOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.Pay_GetDongle));
        builder.setPositiveButton(R.string.sumup_order,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                        DongleWebviewZeigen();
                    }
                });
        builder.setNegativeButton(R.string.payleven_order,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                        getPayleven();
                    }
                });

        builder.setNeutralButton(R.string.iZettle_order,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                        getIZettle();
                    }
                });

        builder.show();

    }

    /**
     * Same scan as getiZettlePackageName with a different fixed substring. It returns the first
     * matching package name or null, and does not log each name.
     */
    public String getPaylevenPackagename() {
        // check to see in the package manager if payleven is installed or
        // not
        Timber.d("PackageManaer Rsult");
        PackageManager pm = mActivity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        String pckname = null;
        if (packages.size() > 0) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = (PackageInfo) packages.get(i);
                pckname = p.packageName;

                if (pckname != null && pckname.contains("payleven")) {
                    return pckname;
                }
            }
        }
        return null;
    }

    /**
     * Missing-app notice whose OK only dismisses. Unlike the similar dialogs, its button is not
     * resized.
     */
    @Override
    public void showPaylevenDialog() {
        new AlertDialog.Builder(mActivity).setTitle(R.string.Title_NoPayleven)
                                          .setMessage(R.string.Message_NoPayleven)
                                          .setCancelable(true)
                                          .setPositiveButton(R.string.Button_OK,
                                                  new NoPaylevenAppListener())
                                          .show();
    }

    /**
     * Delegates to MainActivity. CardPayListener reaches it after the pay dialog has been
     * dismissed.
     */
    private void openPayWithCardDialog() {
        mActivity.cardPaymentButtonPressed();
    }

    /**
     * Delegates to MainActivity. MobilePayListener reaches it on the UI thread after dismissing
     * the pay dialog.
     */
    private void openMobilePayDialog() {
        mActivity.mobilePaymentButtonPressed();
    }

    /**
     * Starts GetDongleActivity without a contextweburl extra, so the activity falls back to
     * whatever it shows when no address is passed.
     */
    public void DongleWebviewZeigen() {
        Intent launchNewIntent = new Intent(mActivity,
                GetDongleActivity.class);
        mActivity.startActivity(launchNewIntent);
    }

    /**
     * Starts GetDongleActivity with the Url_Payleven resource as the contextweburl extra.
     */
    public void getPayleven() {
        Intent intent = new Intent(mActivity,
                GetDongleActivity.class);
        intent.putExtra("contextweburl",
                mActivity.getString(R.string.Url_Payleven));
        mActivity.startActivity(intent);

    }

    /**
     * Missing-app notice for the launcher in SumUpListener. NoSumUpAppListener only dismisses.
     */
    @Override
    public void showSumUpDialog() {

        AlertDialog d = new AlertDialog.Builder(mActivity).setTitle(
                                                                  R.string.Title_NoSumup)
                                                          .setMessage(
                                                                  R.string
                                                                          .Message_Sumup)
                                                          .setCancelable(
                                                                  true)
                                                          .setPositiveButton(
                                                                  R.string.Button_OK,
                                                                  new NoSumUpAppListener())
                                                          .show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Builds a one-button alert from optional parts. A null title or message is left out, and a
     * null button label falls back to Button_OK. The button sits in the negative slot, which is
     * why BUTTON_NEGATIVE is the one resized.
     */
    public void handleSimpleAlert(String title,
                                  String message,
                                  String oktitle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setNegativeButton(oktitle == null ? mActivity.getString(
                                          R.string.Button_OK) : oktitle,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        try {
                            dialog.dismiss();
                        } catch (final Exception e) {
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        GraphicTools.setButtonSize(mActivity,
                alert.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    /**
     * Fixed German text as a large centred toast with white 30 sp text on metroblue. The other
     * Bluetooth toasts use the same structure and differ only in text and background colour, and
     * the styling is skipped when getView returns null.
     */
    public void showBluetoothSearch() {
        Toast t = ToastHandler.getToastInstance(mActivity,
                "Suche Bluetooth-Gerät", Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER,
                0,
                0);
        LinearLayout toastLayout = (LinearLayout) t.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {
                toastTV.setTextSize(30);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
                toastTV.setBackgroundColor(mActivity.getResources()
                                                    .getColor(R.color.metroblue));
                toastTV.setGravity(Gravity.CENTER);
            }
        }
        t.show();
    }

    /**
     * Connection success: fixed German text on the metrogreen background.
     */
    public void showBluetoothConnect() {
        Toast t = ToastHandler.getToastInstance(mActivity,
                "Erfolgreich verbunden", Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER,
                0,
                0);
        LinearLayout toastLayout = (LinearLayout) t.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {
                toastTV.setTextSize(30);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
                toastTV.setBackgroundColor(mActivity.getResources()
                                                    .getColor(R.color.metrogreen));
                toastTV.setGravity(Gravity.CENTER);
            }
        }
        t.show();
    }

    /**
     * Connection failure. Unlike its siblings the text comes from the Toast_NoConnection resource,
     * but the metrogreen background is the same as for success.
     */
    public void showBluetoothFailure() {
        Toast t = ToastHandler.getToastInstance(mActivity,
                mActivity.getString(R.string.Toast_NoConnection),
                Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER,
                0,
                0);
        LinearLayout toastLayout = (LinearLayout) t.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {
                toastTV.setTextSize(30);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
                toastTV.setBackgroundColor(mActivity.getResources()
                                                    .getColor(R.color.metrogreen));
                toastTV.setGravity(Gravity.CENTER);
            }
        }
        t.show();
    }

    /**
     * Lost connection: fixed German text on metrogreen.
     */
    public void showBluetoothLost() {
        Toast t = ToastHandler.getToastInstance(mActivity,
                "Verbindung abgebrochen", Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER,
                0,
                0);
        LinearLayout toastLayout = (LinearLayout) t.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {
                toastTV.setTextSize(30);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
                toastTV.setBackgroundColor(mActivity.getResources()
                                                    .getColor(R.color.metrogreen));
                toastTV.setGravity(Gravity.CENTER);
            }
        }
        t.show();
    }

    /**
     * No device found: fixed German text on metroblue, like the search toast.
     */
    public void showBluetoothNoDevice() {
        Toast t = ToastHandler.getToastInstance(mActivity, "Kein Gerät gefunden",
                Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER,
                0,
                0);
        LinearLayout toastLayout = (LinearLayout) t.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {
                toastTV.setTextSize(30);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
                toastTV.setBackgroundColor(mActivity.getResources()
                                                    .getColor(R.color.metroblue));
                toastTV.setGravity(Gravity.CENTER);
            }
        }
        t.show();
    }

    /**
     * Title-less notice with the changed_ast text. Accept sends DEADMAN_RESET and dismisses.
     */
    public void showReloadAstDialog() {
        CharSequence message = mActivity.getResources()
                                        .getString(R.string.changed_ast);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(null);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.Button_Accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }

                    }
                });

        final AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Asks whether to take the job with id newjobid. Yes sends DEADMAN_RESET and then passes the
     * id to requestASTAccept; no only sends DEADMAN_RESET. Both dismiss, silently ignoring dismiss
     * errors, and only the positive button is resized.
     */
    public void showNewASTJobDialog(final String newjobid) {
        CharSequence message = mActivity.getResources()
                                        .getString(R.string.new_astjob);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.Alert_Title_Info);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.route_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        DependencyRegistry.getInstance()
                                          .rest()
                                          .requestASTAccept(newjobid);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }

                    }
                });
        builder.setNegativeButton(R.string.route_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }

                    }
                });
        final AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Same yes/no shape as showNewASTJobDialog, but yes passes the id to requestScheduledTransit.
     */
    public void showNewScheduledTransit(final String newjobid) {
        CharSequence message = mActivity.getResources()
                                        .getString(R.string.new_scheduledtransit);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.Alert_Title_Info);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.route_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        DependencyRegistry.getInstance()
                                          .rest()
                                          .requestScheduledTransit(newjobid);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }

                    }
                });
        builder.setNegativeButton(R.string.route_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }

                    }
                });
        final AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Shows the Error_Connection_Taxide message. OK sends DEADMAN_RESET, dismisses and finishes
     * callingActivity when one is passed, so a caller can close itself in response. Any exception
     * while building or showing is swallowed.
     */
    public void showConfigErrorMessage(final Activity callingActivity) {
        try {

            String message = mActivity.getResources()
                                      .getString(R.string.Error_Connection_Taxide);
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    mActivity);
            builder.setTitle(R.string.Alert_Title_Info);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.Button_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            mActivity.sendBroadcast(new Intent(
                                                            "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            try {

                                dialog.dismiss();
                            } catch (Exception e) {
                                Timber.d("main dismiss Exception");
                            }
                            if (callingActivity != null) {
                                callingActivity.finish();
                            }
                        }
                    });

            final AlertDialog configErrorDialog = builder.show();
            GraphicTools.setButtonSize(mActivity,
                    configErrorDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as showConfigErrorMessage with a different message. It is not wrapped in a try, so
     * a failure while showing reaches the caller.
     */
    public void showGoogleErrorMessage(final Activity callingActivity) {

        String message = mActivity.getResources()
                                  .getString(R.string.Error_Connection_Google);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.Alert_Title_Info);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                        if (callingActivity != null) {
                            callingActivity.finish();
                        }
                    }
                });

        final AlertDialog googleErrorDialog = builder.show();
        GraphicTools.setButtonSize(mActivity,
                googleErrorDialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Title-less notice with the forced break message. Accept sends DEADMAN_RESET and dismisses.
     */
    public void showForcedBreakDialog() {
        CharSequence message = mActivity.getResources()
                                        .getString(R.string.Message_ForcedBreak);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(null);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.Button_Accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }

                    }
                });

        final AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Posted to the UI thread and not cancelable, so back or an outside tap won't close it; the
     * driver has to press OK, which sends DEADMAN_RESET and dismisses.
     */
    public void showOfflineJobsMessage() {
        mActivity.runOnUiThread(new Runnable() {

            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        mActivity);
                builder.setCancelable(false);
                builder.setMessage(mActivity.getResources()
                                            .getString(R.string.newofflinejobs));
                builder.setPositiveButton(R.string.Button_OK,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                mActivity.sendBroadcast(new Intent(
                                                                "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Timber.d("Offline Jobs Dismiss Exception");
                                }

                            }
                        });

                AlertDialog d = builder.show();
                GraphicTools.setButtonSize(mActivity,
                        d.getButton(DialogInterface.BUTTON_POSITIVE));
            }
        });
    }

    /**
     * A null or empty login message skips the dialog and runs the post-login work at once.
     * Otherwise the message is shown without a cancel option, and the post-login work starts only
     * when OK is pressed.
     */
    public void showLoginMessageDialog(final String loginmessage) {

        if (loginmessage != null && !loginmessage.equals("")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    mActivity);
            builder.setCancelable(false);
            builder.setMessage(loginmessage);
            builder.setPositiveButton(R.string.Button_OK,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            mActivity.sendBroadcast(new Intent(
                                    "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            try {
                                dialog.dismiss();
                                // The post-login call sits inside the same try as the dismiss. An
                                // exception from it is logged with the offline-jobs text and not
                                // rethrown.
                                getDriver().doThingsAfterSuccessfulLogin();
                            } catch (Exception e) {
                                Timber.d("Offline Jobs Dismiss Exception");
                            }

                        }
                    });

            AlertDialog d = builder.show();
            GraphicTools.setButtonSize(mActivity,
                    d.getButton(DialogInterface.BUTTON_POSITIVE));
        } else {
            getDriver().doThingsAfterSuccessfulLogin();
        }
    }

    /**
     * @param navigateToWebView to display webview afterwards when OK button is clicked
     */
    public void showNewInfoDialog(final boolean navigateToWebView) {
        // Shows the new-info notice. When navigateToWebView is true, Accept also prepares and
        // switches to the driver info web content; otherwise Accept only sends DEADMAN_RESET and
        // dismisses.
        CharSequence message = mActivity.getResources()
                                        .getString(R.string.new_info);

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                mActivity);
        builder.setTitle(null);
        builder.setMessage(message);

        // When Accept must lead to the web view, the dialog can't be cancelled and releases of the
        // back key are consumed, so the driver has to go through Accept.
        if (navigateToWebView == true) {
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode,
                                     KeyEvent event) {

                    Timber.d("DebugInfo NewInfoDialog " + "keyCode" + ": " + keyCode + " " + "event::action" + " : "
                                     + event.getAction() + " " + "event::flags" + " : "
                                     + event.getFlags());

                    // Only ACTION_UP of the back key is consumed. The down event and all other
                    // keys return false and fall through to the default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // consume the back key so the dialog stays open
                        return true;
                    } else {
                        return false;
                    }

                }
            });
        }

        builder.setPositiveButton(R.string.Button_Accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                        // Every step depends on the registry, its user and its activity all being
                        // present. If any is missing, the button only dismisses and leaves the
                        // new-info flags unchanged.
                        if (navigateToWebView == true) {
                            if (DependencyRegistry.getInstance()
                                                  .notNull()) {
                                if (DependencyRegistry.getInstance()
                                                      .user() != null) {
                                    if (DependencyRegistry.getInstance()
                                                          .activity() != null) {
                                        String username = DependencyRegistry.getInstance()
                                                                            .user()
                                                                            .getUsername();
                                        String password = DependencyRegistry.getInstance()
                                                                            .user()
                                                                            .getPassword();

                                        Date today = new Date();
                                        // The current time in milliseconds is appended as the
                                        // stamp parameter, so each press yields a distinct URL.
                                        long ts = today.getTime();

                                        // The stored credentials are URI-encoded, so characters
                                        // such as & or = inside them cannot split the query
                                        // string.
                                        String contextURL = getVars().getBaseUrl() + "driver/info?u=" + Uri.encode(password) + "&p=" + Uri.encode(username) + "&stamp=" + ts;

                                        // The jobs object holds the URL, and the SWITCH_WEBCONTENT
                                        // broadcast that follows tells the listener to load it.
                                        // The URL must therefore be stored before the broadcast is
                                        // sent.
                                        DependencyRegistry.getInstance()
                                                          .jobs()
                                                          .setCurrentContextUrl(
                                                                  contextURL);

                                        DependencyRegistry.getInstance()
                                                          .activity()
                                                          .sendBroadcast(
                                                                  new Intent(
                                                                          "com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT"));

                                        DependencyRegistry.getInstance()
                                                          .activity()
                                                          .sendBroadcast(
                                                                  new Intent(
                                                                          "com.elledor.taxibutton.intent.action.TURNINFOGLOWOFF"));

                                        // Clears the new-info state after the broadcasts, so the
                                        // info is treated as read only once the switch has been
                                        // requested.
                                        getVars().setNewInfoAvailable(false);
                                        getVars().setFlagNoContextClose(false);
                                    }
                                }
                            }
                        }

                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                });

        final AlertDialog newInfoDialog = builder.show();
        GraphicTools.setButtonSize(mActivity,
                newInfoDialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Formats expirationDate into the message and offers two choices. The negative slot
     * (pScheinExpiration_Ok) sends DEADMAN_RESET, dismisses and calls getRouter().switchTo(57) on
     * the UI thread. The positive slot (pScheinExpiration_Cancel) dismisses and notifies
     * dialogCallbackHandler if one was passed. Both buttons are resized.
     */
    public void showPScheinExpirationMessage(String expirationDate,
                                             PScheinDialogHandler dialogCallbackHandler) {

        String message = mActivity.getResources()
                                  .getString(R.string.pScheinExpiration,
                                          expirationDate);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(null);
        builder.setMessage(message);

        builder.setNegativeButton(R.string.pScheinExpiration_Ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        mActivity.sendBroadcast(new Intent(
                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }

                        mActivity.runOnUiThread(() -> {
                            getRouter().switchTo(57);
                        });
                    }
                });

        builder.setPositiveButton(R.string.pScheinExpiration_Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        mActivity.sendBroadcast(new Intent(
                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();

                            // A null handler is allowed; showLicenseExpirationMessage passes null
                            // when it chains into this dialog.
                            if (dialogCallbackHandler != null) {
                                dialogCallbackHandler.handlePscheinDialogDismissed();
                            }

                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                });

        final AlertDialog expirationMessageDialog = builder.show();
        GraphicTools.setButtonSize(mActivity,
                expirationMessageDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        GraphicTools.setButtonSize(mActivity,
                expirationMessageDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    /**
     * Formats expirationDate into the license message. The negative slot sends DEADMAN_RESET,
     * dismisses and calls getRouter().switchTo(54). The positive slot dismisses and may chain into
     * the Pschein notice.
     */
    public void showLicenseExpirationMessage(String expirationDate) {

        String message = mActivity.getResources()
                                  .getString(R.string.licenseExpiration,
                                          expirationDate);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(null);
        builder.setMessage(message);

        builder.setNegativeButton(R.string.licenseExpiration_Ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }

                        mActivity.runOnUiThread(() -> {
                            getRouter().switchTo(54);
                        });
                    }
                });

        builder.setPositiveButton(R.string.licenseExpiration_Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();

                            // After the license notice is declined, a non-empty Pschein expiration
                            // date on the driver brings up that notice straight away, without a
                            // callback handler. A null or empty date ends the flow here.
                            if (getDriver().getPscheinExpirationDate() != null
                                    && !getDriver().getPscheinExpirationDate()
                                                   .isEmpty()) {
                                showPScheinExpirationMessage(
                                        getDriver().getPscheinExpirationDate(),
                                        null);
                            }
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                });

        final AlertDialog licenseExpiration = builder.show();
        GraphicTools.setButtonSize(mActivity,
                licenseExpiration.getButton(DialogInterface.BUTTON_POSITIVE));
        GraphicTools.setButtonSize(mActivity,
                licenseExpiration.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    /**
     * Tells the driver that a job was cancelled and acknowledges it to the server twice. The
     * "displayreassign" report goes out before the dialog appears, and the "confirmreassign"
     * report goes out when OK is pressed.
     */
    public void showCancelMessage(final TaxiDriverResponse.Job cancelledJob) {
        String message = "";

        // The job time is expected with a numeric zone offset, such as a value ending in +0100. On
        // success only hours and minutes are shown, e.g. "14:05", in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ",
                Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm",
                Locale.getDefault());
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.Alert_Title_Info);
        message = mActivity.getString(R.string.storno_job);

        try {
            Date d = sdf.parse(cancelledJob.time);
            String displayDate = sdf2.format(d);
            message = message + "\n" + cancelledJob.street + " " + mActivity
                    .getResources()
                    .getString(R.string.at) + " " + displayDate;
        } catch (Exception e) {
            // A null time, a differently formatted time or any other failure drops the time and
            // shows the street alone under the cancellation text.
            message = message + "\n" + cancelledJob.street;
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                        DependencyRegistry.getInstance()
                                          .rest()
                                          .doIssueConfirmReassign(cancelledJob,
                                                  "confirmreassign");
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }

                    }
                });

        // Sent before show(), so the report goes out even if showing the dialog fails.
        DependencyRegistry.getInstance()
                          .rest()
                          .doIssueConfirmReassign(cancelledJob, "displayreassign");
        final AlertDialog reassignmentDialog = builder.show();
        GraphicTools.setButtonSize(mActivity,
                reassignmentDialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The confirming action sits in the negative slot labelled Button_OK and runs runPositive
     * after dismissing. The positive slot labelled Button_Cancel only dismisses. An exception
     * thrown by runPositive is caught and only logged.
     */
    public void showCloseAppDialog(final Runnable runPositive) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.Button_CloseAppQuestion));
        builder.setNegativeButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();

                            if (runPositive != null) {
                                runPositive.run();
                            }
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });

        builder.setPositiveButton(R.string.Button_Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("smalldet dismiss Exception");
                        }
                    }
                });
        AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Both buttons send DEADMAN_RESET first. Yes runs runPositive before dismissing, so the work
     * starts even if the dismiss fails; no only dismisses. Dismiss errors are ignored silently.
     */
    public void openUpdateDialog(final Runnable runPositive) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.upd_title);
        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.upd_message));

        builder.setPositiveButton(R.string.upd_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        if (runPositive != null) {
                            runPositive.run();
                        }

                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        builder.setNegativeButton(R.string.upd_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        AlertDialog updateDialog = builder.show();
        GraphicTools.setButtonSize(mActivity,
                updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                updateDialog.getButton(DialogInterface.BUTTON_POSITIVE));

    }

    /**
     * Shows "message from" followed by the sender in a top-centred toast 180 pixels below the top.
     * When the toast has a view, it gets a rounded top-to-bottom gradient background and 20 sp
     * white message text.
     */
    public void showVoiceMessage(String sender) {
        String text = mActivity.getResources()
                               .getString(R.string.Message_from) + " " + sender;
        Toast toast = ToastHandler.getToastInstance(mActivity, text,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0,
                180);
        View viewToast = toast.getView();
        if (viewToast != null) {
            // The gradient uses the two given colours with a corner radius of 50 pixels. Replacing
            // the view's background drops the system toast frame.
            GradientDrawable drawable = new
                    GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.BLACK, 0xff151515});

            drawable.setCornerRadius(50);
            viewToast.setBackground(drawable);
            // The message text is looked up by the platform id android.R.id.message instead of by
            // child position as in the other toasts. A view without that id keeps its default text
            // styling.
            TextView toastTV = (TextView) viewToast.findViewById(
                    android.R.id.message);

            if (toastTV != null) {
                toastTV.setTextSize(20);
                toastTV.setTextColor(mActivity.getResources()
                                              .getColor(R.color.white));
            }
        }
        toast.show();
    }

    /**
     * Confirms the dismissal of the driver. Dismiss posts DEADMAN_RESET and
     * MainActivity.shiftchange to the UI thread, then dismisses; cancel only sends DEADMAN_RESET
     * and dismisses.
     */
    public void showDismissDriverDialog(final Runnable runPositive) {
        String message = mActivity.getResources()
                                  .getString(R.string.Message_DismissDriver);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.Title_DismissDriver);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.btnDismiss,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Posted, so the dialog's own dismiss below runs before shiftchange when
                        // this is called from the UI thread's click handling.
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mActivity.sendBroadcast(new Intent(
                                                "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                mActivity.shiftchange();
                            }

                        });
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                });

        builder.setNegativeButton(R.string.btnCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                });

        final AlertDialog dismissDriverDialog = builder.show();
        GraphicTools.setButtonSize(mActivity,
                dismissDriverDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                dismissDriverDialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Plays the bing sound, then shows title and msg on the given activity rather than mActivity.
     * Both the DEADMAN_RESET broadcast and the button sizing use that activity too, so this
     * overload works even before setActivity.
     */
    public void showC2DMPushMessage(final String title,
                                    final String msg,
                                    final Activity activity) {
        DependencyRegistry.getInstance()
                          .sounds()
                          .playBingSound();
        AlertDialog alert = new AlertDialog.Builder(activity).setTitle(
                                                                     title)
                                                             .setMessage(msg)
                                                             .setPositiveButton(
                                                                     R.string.Button_OK,
                                                                     new DialogInterface.OnClickListener() {

                                                                         public void onClick(
                                                                                 DialogInterface dialog,
                                                                                 int which) {
                                                                             activity.sendBroadcast(
                                                                                     new Intent(
                                                                                             "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                                                             try {
                                                                                 dialog.dismiss();
                                                                             } catch (Exception e) {
                                                                                 Timber.d("main dismiss Exception");
                                                                             }
                                                                         }
                                                                     })
                                                             .show();
        GraphicTools.setButtonSize(activity,
                alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Shows payload under the fixed title on the given activity after the bing sound. OK only
     * dismisses; it sends no DEADMAN_RESET and the button is not resized.
     */
    public void showC2DMPushMessage(final String payload,
                                    final Activity activity) {

        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                try {

                    dialog.dismiss();
                } catch (Exception e) {
                    Timber.d("main dismiss Exception");
                }
            }
        };

        DependencyRegistry.getInstance()
                          .sounds()
                          .playBingSound();

        new AlertDialog.Builder(activity).setTitle(R.string.Title_TaxiButton)
                                         .setMessage(payload)
                                         .setPositiveButton(R.string.Button_OK,
                                                 positiveListener)
                                         .show();
    }

    /**
     * Uses mActivity and pads payload with a newline on each side for spacing. OK sends
     * DEADMAN_RESET and dismisses.
     */
    public void showC2DMPushMessage(final String payload) {

        DependencyRegistry.getInstance()
                          .sounds()
                          .playBingSound();

        String message = "\n" + payload + "\n";

        AlertDialog d = new AlertDialog.Builder(mActivity).setTitle(
                                                                 R.string.Title_TaxiButton)
                                                          .setMessage(message)
                                                          .setPositiveButton(
                                                                 R.string.Button_OK,
                                                                 new DialogInterface.OnClickListener() {

                                                                     public void onClick(
                                                                             DialogInterface dialog,
                                                                             int which) {
                                                                         mActivity.sendBroadcast(
                                                                                 new Intent(
                                                                                         "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                                                         try {

                                                                             dialog.dismiss();
                                                                         } catch (Exception e) {
                                                                             Timber.d("main dismiss Exception");
                                                                         }
                                                                     }
                                                                 })
                                                          .show();

        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Same update question and behaviour as openUpdateDialog. runPositive runs before the dismiss,
     * and both buttons send DEADMAN_RESET.
     */
    public void showUpdateLinkDialog(final Runnable runPositive) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.upd_title);
        builder.setMessage(mActivity.getResources()
                                    .getString(R.string.upd_message));

        builder.setPositiveButton(R.string.upd_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        if (runPositive != null) {
                            runPositive.run();
                        }

                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        builder.setNegativeButton(R.string.upd_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        AlertDialog he = builder.show();
        GraphicTools.setButtonSize(mActivity,
                he.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                he.getButton(DialogInterface.BUTTON_POSITIVE));

    }

    /**
     * Title-less notice telling the driver to finish the other job first. Accept sends
     * DEADMAN_RESET and dismisses.
     */
    public void ShowNotFreeDialog() {
        String message = mActivity.getResources()
                                  .getString(R.string.Message_FinishOtherFirst);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(null);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.Button_Accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }

                    }
                });
        final AlertDialog d = builder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));

    }

    /**
     * Asks the driver to confirm a price outside the usual range. price is the cleaned text as
     * typed and floatprice its parsed value. Confirming stores the value in the job's additional
     * data, when any is found, and issues the finish request with it. Declining only sends
     * DEADMAN_RESET, so nothing is finished. Example: 2.5 entered in showPriceDialogue lands here,
     * and confirming finishes the job with 2.5.
     */
    public void openPriceWarning(final TaxiDriverResponse.Job job,
                                 String price,
                                 final float floatprice) {
        // The additional data is looked up once when the dialog opens, and the confirm handler
        // writes into that same object later.
        final TaxiDriverResponse.JobData jobdata = DependencyRegistry.getInstance()
                                                                     .jobs()
                                                                     .findAdditionalDataForJob(job.token);
        final String dispprice = new String(price + "");

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        String message0 = mActivity.getResources()
                                   .getString(R.string.Message_PriceHigh1);
        String message1 = mActivity.getResources()
                                   .getString(R.string.Message_PriceHigh2);

        String message = new String(message0 + " " + dispprice + " " + message1);

        builder.setTitle(mActivity.getResources()
                                  .getString(R.string.Title_UnusualPrice));

        builder.setMessage(message);

        builder.setPositiveButton(R.string.Button_PriceYes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("inq dialogmisuse Exception");
                        }
                        if (jobdata != null) {
                            // Stored as the float's string form, e.g. "75.0" for an input of 75,
                            // the same form the price handlers use.
                            jobdata.price = "" + floatprice;
                        }
                        DependencyRegistry.getInstance()
                                          .rest()
                                          .doIssueFinished(job, floatprice);
                    }
                });

        builder.setNegativeButton(R.string.ButtonPrice_No,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("inq openpriceneg Exception");
                        }
                    }
                });

        final AlertDialog dialogMisuse = builder.show();
        GraphicTools.setButtonSize(mActivity,
                dialogMisuse.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                dialogMisuse.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Non-cancelable notice for an unreadable price. OK has no listener, but AlertDialog still
     * closes after a button press, so OK is the only way out.
     */
    public void showUncompletePrice() {

        final AlertDialog dial = new AlertDialog.Builder(mActivity).setTitle(
                                                                         R.string.Alert_Title_Info)
                                                                 .setMessage(
                                                                         R.string
                                                                                 .Message_WrongPrice)
                                                                 .setCancelable(
                                                                         false)
                                                                 .setPositiveButton(
                                                                         R.string.Button_OK,
                                                                         null)
                                                                 .show();
        GraphicTools.setButtonSize(mActivity,
                dial.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Parses the static dialog's input after trimming it and turning a comma into a dot, so
     * "12,50" becomes 12.5. Values of 1 or more are sent as a price update, the dialog is hidden,
     * and the method returns true. A parsed value below 1, e.g. "0,99", returns false with no
     * alert and leaves the dialog open. Text that doesn't parse, including an empty field, shows
     * showUncompletePrice and returns false.
     */
    private boolean handleMobilePaymentPrice(TaxiDriverResponse.Job finishedJob) {
        String price = mActivity.getDialogInputText()
                                .trim();
        price = price.replace(',',
                '.');
        try {
            float priceFloat = Float.parseFloat(price);
            if (priceFloat >= 1) {
                DependencyRegistry.getInstance()
                                  .rest()
                                  .doIssueJobPriceUpdate(finishedJob, priceFloat);
                mActivity.hideStaticDialogue(false);
                return true;
            }
        } catch (Exception e) {
            getAlerts().showUncompletePrice();
        }

        return false;
    }

    /**
     * Opens the shared static input dialog for a mobile payment price. Cancel restarts the auto
     * main flow through the router, and OK, Enter or the done button all go through
     * handleMobilePaymentPrice with the same job.
     */
    @Override
    public void showMobilePaymentPriceDialogue(final TaxiDriverResponse.Job finishedJob) {
        mActivity.openStaticDialog(mActivity.getString(R.string.Title_Price),
                mActivity.getString(R.string.Message_Price_Mobile_Payment),
                mActivity.getString(R.string.Button_Cancel),
                mActivity.getString(R.string.Button_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getRouter().doStartAutoMain();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleMobilePaymentPrice(finishedJob);
                    }
                }, true, false, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v,
                                         int keyCode,
                                         KeyEvent event) {
                        // Only Enter on key-down is handled. Returning the helper's result
                        // consumes Enter when a price was sent (true) and lets the event through
                        // otherwise.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                return handleMobilePaymentPrice(finishedJob);
                            }
                        }

                        return false;
                    }
                }, new IDoneButtonListener() {

                    @Override
                    public void doneButtonPressed() {
                        handleMobilePaymentPrice(finishedJob);
                    }
                }, "", getVars().isPriceInputFilter(), false, null, true);
    }

    /**
     * Yes sends DEADMAN_RESET, dismisses and then runs runPositive when it is given; unlike the
     * update dialogs, the dismiss comes first. No only sends DEADMAN_RESET and dismisses.
     */
    public void showResetDialogue(final Runnable runPositive) {

        String message = mActivity.getResources()
                                  .getString(R.string.reset_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(message);
        builder.setPositiveButton(R.string.reset_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                        if (runPositive != null) {
                            runPositive.run();
                        }
                    }
                });
        builder.setNegativeButton(R.string.reset_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                    }
                });

        final AlertDialog resetDialog = builder.show();
        GraphicTools.setButtonSize(mActivity,
                resetDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                resetDialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Creates the silent default-importance channel on API 26 and up; earlier versions have no
     * channels and skip this entirely. Creating a channel whose id already exists does not create
     * a second one, so calling this more than once is harmless.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mActivity.getString(R.string.notice1);
            String description = mActivity.getString(R.string.notice2);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    name,
                    importance);
            channel.setDescription(description);
            channel.setSound(null,
                    null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = mActivity.getSystemService(
                    NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shows no dialog itself. It marks the job's token as the displayed small-detail token, clears
     * JobForMobilePayment on the registry's main activity and calls getRouter().switchTo(49). The
     * cast assumes that main activity is a MainActivity, and job must not be null.
     */
    public void showPayWithTerminalDialog(final Activity pendingActivity,
                                          final TaxiDriverResponse.Job job) {
        DependencyRegistry.getInstance()
                          .jobs()
                          .setDisplayedTokenForSmallDetail(
                                  "" + job.token);
        ((MainActivity) DependencyRegistry.getInstance()
                                          .getIDependencies()
                                          .mainActivity()).JobForMobilePayment = null;
        getRouter().switchTo(
                49);
    }

    public void OpenMobilePaymentForJobWithToken(final String token) {
        // Any open mobile payment screen is asked to close before the question appears.
        mActivity.sendBroadcast(new Intent(
                "com.elledor.taxibutton.intent.action.CLOSEMOBILEPAY"));

        final AlertDialog.Builder startPayBuilder = new AlertDialog.Builder(mActivity);
        startPayBuilder.setMessage(R.string.startmobilepayment);
        // Yes records token as the displayed small-detail token before broadcasting
        // OPENINAPPPAYMENT, so the receiver can read which job to charge. No only sends
        // DEADMAN_RESET.
        startPayBuilder.setPositiveButton(R.string.route_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        DependencyRegistry.getInstance()
                                          .jobs()
                                          .setDisplayedTokenForSmallDetail(token);
                        mActivity.sendBroadcast(new Intent(
                                                        "com.elledor.taxibutton.intent.action.OPENINAPPPAYMENT"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        startPayBuilder.setNegativeButton(R.string.route_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        try {
                            mActivity.sendBroadcast(new Intent(
                                            "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog d = startPayBuilder.show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Stored in dialogMisuse, so closeDialog can remove it. OK sends DEADMAN_RESET and cancels
     * instead of dismissing, which also notifies any cancel listener.
     */
    public void showPaymentHelperDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(mActivity.getString(R.string.Payment_Helper_Title));

        builder.setMessage(R.string.Payment_Helper_Instructions);

        builder.setPositiveButton(
                R.string.Button_OK, (di, i) -> {
                    mActivity.sendBroadcast(new Intent(
                            "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                    di.cancel();
                }
        );

        dialogMisuse = builder.create();

        dialogMisuse.show();
        GraphicTools.setButtonSize(mActivity,
                dialogMisuse.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Asks for the customer's email address in a single-line field. Enter and the Send button both
     * send the trimmed text for token0 through doIssueMobilePaymentEmail, dismiss the dialog and
     * hide the keyboard. Cancel only sends DEADMAN_RESET, hides the keyboard and cancels.
     */
    public void showPayWithEmailDialog(final String token0) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("EMail-Adresse des Kunden");

        final TextEditImpl input = new TextEditImpl(mActivity);
        input.setSingleLine();
        // setRawInputType changes the keyboard layout without changing how the text is displayed,
        // so an email keyboard appears for a plain single-line field.
        input.setRawInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        input.setWidth(100);
        input.setFocusableInTouchMode(true);
        input.setFocusable(true);
        input.requestFocus();
        input.setTextColor(mActivity.getResources()
                                    .getColor(R.color.white));
        input.setBackgroundColor(Color.TRANSPARENT);

        input.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v,
                                 int keyCode,
                                 KeyEvent event) {
                // Only Enter on key-down submits. Other keys return false, so normal typing still
                // reaches the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        String emailAddress = input.getText()
                                                   .toString()
                                                   .trim();

                        DependencyRegistry.getInstance()
                                          .rest()
                                          .doIssueMobilePaymentEmail(token0, emailAddress);

                        // The dialog is dismissed through the dialogMisuse field set below. The
                        // field must still hold this dialog when Enter is pressed, or the address
                        // is sent while the dialog stays open.
                        if (dialogMisuse != null) {
                            try {
                                dialogMisuse.dismiss();
                            } catch (Exception e) {
                                Timber.d("smalldet dismiss Exception");
                            }
                            dialogMisuse = null;
                        }
                        InputMethodManager imm = (InputMethodManager) mActivity
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(input.getWindowToken(),
                                0);

                        imm = (InputMethodManager) mActivity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(input.getWindowToken(),
                                0);

                        return true;
                    }
                }
                return false;
            }

        });

        builder.setView(input);

        // Send sits in the negative slot and Cancel in the positive slot. Send reads the field at
        // click time, so an empty field is sent as an empty address.
        builder.setNegativeButton(R.string.Button_Send,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        String emailAddress = input.getText()
                                                   .toString()
                                                   .trim();

                        DependencyRegistry.getInstance()
                                          .rest()
                                          .doIssueMobilePaymentEmail(token0, emailAddress);

                        if (dialogMisuse != null) {
                            try {
                                dialogMisuse.dismiss();
                            } catch (Exception e) {
                                Timber.d("smalldet dismiss Exception");
                            }
                            dialogMisuse = null;
                        }
                        InputMethodManager imm = (InputMethodManager) mActivity
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(input.getWindowToken(),
                                0);

                        imm = (InputMethodManager) mActivity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(input.getWindowToken(),
                                0);
                    }
                });

        builder.setPositiveButton(
                R.string.Button_Cancel, (di, i) -> {
                    mActivity.sendBroadcast(
                            new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(),
                            0);

                    imm = (InputMethodManager) mActivity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(input.getWindowToken(),
                            0);

                    di.cancel();
                }
        );

        // Kept in dialogMisuse, so the Enter handler and closeDialog can dismiss it.
        dialogMisuse = builder.create();

        dialogMisuse.show();

        GraphicTools.setButtonSize(mActivity,
                dialogMisuse.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                dialogMisuse.getButton(DialogInterface.BUTTON_POSITIVE));

        // Requests the soft keyboard so that the driver can type at once without tapping the
        // field, which already asked for focus.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        imm = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Opens the shared static input dialog for the trip price and returns at once for a null job.
     * A bill trip gets its own title plus a Skip button that finishes the job with 0.00 and hides
     * the dialog. autoFillText, or an empty string, pre-fills the field. OK and the done button go
     * through handlePriceOkButton, and Enter has its own handler below.
     */
    public void showPriceDialogue(final TaxiDriverResponse.Job job,
                                  final String autoFillText) {
        if (job == null) {
            return;
        }

        String AppTitle = mActivity.getString(R.string.Title_Price);

        if (DependencyRegistry.getInstance()
                              .jobs()
                              .isBillTrip(job.token)) {
            AppTitle = mActivity.getString(R.string.Title_Rechnungsfahrt);
        }

        String Message = mActivity.getString(R.string.Message_Price);

        String BtnSend = mActivity.getString(R.string.Button_Send);
        String BtnCancel = null;
        String dispprice = autoFillText != null ? autoFillText : "";

        View.OnClickListener btnCancelListener = null;
        if (DependencyRegistry.getInstance()
                              .jobs()
                              .isBillTrip(job.token)) {
            // Only bill trips get a cancel-side button. For other jobs BtnCancel and its listener
            // stay null.
            BtnCancel = mActivity.getString(R.string.Button_Skip);

            btnCancelListener = view -> {
                mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                DependencyRegistry.getInstance()
                                  .rest()
                                  .doIssueFinished(job, 0.00f);
                mActivity.hideStaticDialogue(false);
            };
        }

        mActivity.openStaticDialog(AppTitle,
                Message,
                BtnCancel,
                BtnSend,
                btnCancelListener,
                view -> handlePriceOkButton(job), true,
                true,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                (v,
                 keyCode,
                 event) -> {
                    // Enter follows the same rules as handlePriceOkButton. It also dismisses
                    // dialogMisuse when the price is accepted, but it sends no DEADMAN_RESET and
                    // returns false after a parse failure.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            String price = mActivity.getDialogInputText()
                                                    .trim();
                            price = price.replace(',',
                                    '.');

                            try {
                                float floatprice = Float.parseFloat(price);
                                TaxiDriverResponse.JobData jobData1 = DependencyRegistry.getInstance()
                                                                                        .jobs()
                                                                                        .findAdditionalDataForJob(
                                                                                                job.token);
                                jobData1.price = floatprice + "";

                                // Both bounds are strict. 12.5 finishes at once, while exactly
                                // 3.00, exactly 50.00, 2.5 or 75 go to openPriceWarning for
                                // confirmation.
                                if (floatprice > 3.00f && floatprice < 50.00f) {
                                    DependencyRegistry.getInstance()
                                                      .rest()
                                                      .doIssueFinished(job, floatprice);
                                    if (dialogMisuse != null) {
                                        try {

                                            dialogMisuse.dismiss();
                                        } catch (Exception e) {
                                            Timber.d("smalldet dismiss Exception");
                                        }
                                        dialogMisuse = null;
                                    }
                                } else {
                                    getAlerts().openPriceWarning(job,
                                            price,
                                            floatprice);
                                }
                                mActivity.hideStaticDialogue(true);
                                return true;
                            } catch (Exception e) {
                                getAlerts().showUncompletePrice();
                                mActivity.hideStaticDialogue(true);
                                return false;
                            }
                        }

                    }
                    return false;
                },
                () -> handlePriceOkButton(job),
                dispprice,
                getVars().isPriceInputFilter(),
                false,
                null,
                true);
    }

    /**
     * Sends DEADMAN_RESET, then reads the input, trims it and turns a comma into a dot, so "12,50"
     * becomes 12.5. The value is stored on the job's additional data. Prices strictly between 3
     * and 50 finish the job directly; any other number goes to openPriceWarning. Text that doesn't
     * parse, e.g. an empty field, shows showUncompletePrice, and the dialog is hidden in every
     * case.
     */
    private void handlePriceOkButton(final TaxiDriverResponse.Job job) {
        mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        String price = mActivity.getDialogInputText()
                                .trim();
        price = price.replace(',',
                '.');

        try {
            float floatprice = Float.parseFloat(price);
            TaxiDriverResponse.JobData cjobData = DependencyRegistry.getInstance()
                                                                    .jobs()
                                                                    .findAdditionalDataForJob(
                                                                            job.token);
            // A job without additional data makes this assignment throw, and that exception lands
            // in the same catch, so the driver sees the incomplete-price alert.
            cjobData.price = floatprice + "";

            if (floatprice > 3.00f && floatprice < 50.00f) {
                DependencyRegistry.getInstance()
                                  .rest()
                                  .doIssueFinished(job, floatprice);
            } else {
                getAlerts().openPriceWarning(job, price, floatprice);
            }

            mActivity.hideStaticDialogue(true);
        } catch (Exception e) {
            getAlerts().showUncompletePrice();

            mActivity.hideStaticDialogue(true);
        }
    }

    /**
     * Posted to the UI thread, so background callers may use it. The please-finish text is padded
     * with newlines, and OK sends DEADMAN_RESET and dismisses.
     */
    public void showPleaseFinishJobDialogue() {
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity).setMessage(
                                                                  "\n"
                                                                          + mActivity.getString(R.string.please_finish)
                                                                          + "\n")
                                                          .setPositiveButton(
                                                                         R.string.Button_OK,
                                                                         new
                                                                                 DialogInterface.OnClickListener() {
                                                                                     public void onClick(
                                                                                             final
                                                                                             DialogInterface
                                                                                                     dialog,
                                                                                             final
                                                                                             int
                                                                                                     which) {
                                                                                         mActivity.sendBroadcast(
                                                                                                 new
                                                                                                         Intent(
                                                                                                         "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                                                                         try {
                                                                                             dialog.dismiss();
                                                                                         } catch (Exception e) {
                                                                                             Timber.d("Show Message Exception");
                                                                                         }
                                                                                     }
                                                                                 })
                                                          .show();
                    }
                });
    }

    /**
     * Both buttons record that the orientation hint was shown, in the config and in the main
     * preferences under "showscreenorientation", and both continue the login flow afterwards. OK
     * goes through showLoginMessageDialog when loginmessage is non-null; an empty message still
     * ends in the post-login work through that method's own check. The "change now" button always
     * goes straight to the post-login work.
     */
    public void showScreenOrientation(final String loginmessage) {
        CharSequence message = mActivity.getResources()
                                        .getString(R.string.change_screen_orientation);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.change_screen_title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.Button_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }
                        // The value "1" is written before the follow-up is posted, so the flag is
                        // already stored when the login flow continues.
                        getConfig().setScreenDialogShown("1");
                        DependencyRegistry.getInstance()
                                          .prefs()
                                          .setMainString(
                                                  "showscreenorientation",
                                                  "1");

                        if (loginmessage != null) {
                            mActivity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            getAlerts().showLoginMessageDialog(
                                                    loginmessage);
                                        }
                                    });
                        } else {
                            mActivity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            getDriver().doThingsAfterSuccessfulLogin();
                                        }
                                    });
                        }
                    }
                });
        builder.setNegativeButton(R.string.change_screen_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.sendBroadcast(new Intent(
                                        "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        getConfig().setScreenDialogShown("1");

                        DependencyRegistry.getInstance()
                                          .prefs()
                                          .setMainString(
                                                  "showscreenorientation",
                                                  "1");

                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            Timber.d("main dismiss Exception");
                        }

                        mActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getDriver().doThingsAfterSuccessfulLogin();
                                    }

                                });
                    }
                });

        final AlertDialog screenOrientationDialg = builder.show();
        GraphicTools.setButtonSize(mActivity,
                screenOrientationDialg.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(mActivity,
                screenOrientationDialg.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The dialog is built on getContext() while the button sizing uses mActivity. The title and
     * message are fixed German text about a failed logout, and OK sends DEADMAN_RESET through that
     * context before dismissing.
     */
    public void showPassengerLogoutError() {
        AlertDialog d = new AlertDialog.Builder(getContext()).setTitle(
                                                                   "Abmeldung nicht erfolgreich")
                                                           .setMessage(
                                                                   "Ein Fehler ist aufgetreten")
                                                           .setPositiveButton(
                                                                   R.string.Button_OK,
                                                                   new DialogInterface.OnClickListener() {
                                                                       public void onClick(
                                                                               DialogInterface dialog,
                                                                               int which) {
                                                                           getContext().sendBroadcast(
                                                                                   new Intent(
                                                                                           "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                                                           try {
                                                                               dialog.dismiss();
                                                                           } catch (Exception e) {
                                                                               Timber.d("Show Message Exception");
                                                                           }
                                                                       }
                                                                   })
                                                           .show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Same shape as showPassengerLogoutError, with a fixed German success message and no title.
     */
    public void showPassengerLogoutSuccess() {
        AlertDialog d = new AlertDialog.Builder(getContext()).setMessage(
                                                                  "Abmeldung erfolgreich")
                                                          .setPositiveButton(
                                                                  R.string.Button_OK,
                                                                  new DialogInterface.OnClickListener() {
                                                                      public void onClick(
                                                                              DialogInterface dialog,
                                                                              int which) {
                                                                          getContext().sendBroadcast(
                                                                                  new Intent(
                                                                                          "com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                                                          try {
                                                                              dialog.dismiss();
                                                                          } catch (Exception e) {
                                                                              Timber.d("Show Message Exception");
                                                                          }
                                                                      }
                                                                  })
                                                          .show();
        GraphicTools.setButtonSize(mActivity,
                d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Centred short toast with the locked_taxameter text.
     */
    public void showTaxameterToast() {
        String toastText = mActivity.getString(R.string.locked_taxameter);
        Toast toast = ToastHandler.getToastInstance(mActivity,
                toastText,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,
                0,
                0);
        toast.show();
    }

    /**
     * Long toast 150 pixels below the top with the send-status text.
     */
    public void showSendStatusToast() {
        Toast toast = ToastHandler.getToastInstance(mActivity,
                mActivity.getString(R.string.Toast_SendStatus),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP,
                0,
                150);
        toast.show();
    }

    /**
     * Long toast at the same position as showSendStatusToast with the no-connection text.
     */
    public void showNoConnectionToast() {
        Toast toast = ToastHandler.getToastInstance(mActivity,
                mActivity.getString(R.string.Toast_NoConnection),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP,
                0,
                150);
        toast.show();
    }

    /**
     * Starts BatteryAlert in a new task that stays out of the recent-apps list.
     * openBatteryReceiver calls it on the UI thread.
     */
    public void openBatteryAlert() {
        Intent intent = new Intent(mActivity,
                BatteryAlert.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        mActivity.startActivity(intent);
    }

    public void showUserpositionToast() {
        // this method is for sending Toasts from non UI thread
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The toast sits 100 pixels below the centre of the screen.
                        String toastText = mActivity.getString(R.string.userwaitinghere);
                        Toast toast = ToastHandler.getToastInstance(mActivity,
                                toastText,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,
                                0,
                                100);
                        toast.show();
                    }
                });
    }

    /**
     * Must run before registerReceivers or any method that uses mActivity. Passing another
     * activity later redirects new dialogs, but receivers already registered stay on the
     * application context.
     */
    public void setActivity(MainActivity act_) {
        this.mActivity = act_;
    }

    public void doShowNotification() {

    }

    /**
     * handles CardPay dialog button click(s)
     */
    protected class CardPayListener implements View.OnClickListener {
        private Dialog dialog;

        public CardPayListener(Dialog d) {
            dialog = d;
        }

        @Override
        public void onClick(View v) {

            // Dismisses the pay dialog first, so the card payment flow does not open on top of it.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Timber.d("procpay dismiss Exception");
            }

            openPayWithCardDialog();
        }

    }

    /**
     * Plain cancel for the pay dialog. It dismisses and logs a failure, with no further action.
     */
    protected class CancelListener2 implements View.OnClickListener {
        private Dialog dialog;

        public CancelListener2(Dialog d) {
            dialog = d;
        }

        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Timber.d("CancelListener2 dismiss Exception");
            }
        }
    }

    /**
     * OK handler of showPaylevenDialog. It only dismisses and logs a failure with the Log tag
     * instead of Timber.
     */
    class NoPaylevenAppListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog,
                            final int which) {
            try {

                dialog.dismiss();
            } catch (Exception e) {
                Log.d("Taxi-eng", "inq payleven Exception");
            }
        }
    }

    /**
     * OK handler of showIZettleDialog. It only dismisses and reuses the same log text as
     * NoPaylevenAppListener.
     */
    class NoIZettleAppListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog,
                            final int which) {
            try {

                dialog.dismiss();
            } catch (Exception e) {
                Log.d("Taxi-eng", "inq payleven Exception");
            }
        }
    }

    /**
     * Spinner adapter that labels each row with a tax item from the registry's vars and a suffix
     * string. The passed list only determines the row count, so it must not have more entries than
     * getTaxItems, or the index overflows.
     */
    public static class CardpayAdapter extends ArrayAdapter<String> {
        private final Activity context;
        private final List<String> objects;
        private PackageManager pm;

        public CardpayAdapter(Activity context,
                              int textViewResourceId,
                              final List<String> objects,
                              PackageManager pm) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.objects = objects;
            this.pm = pm;
        }

        /**
         * Column Spinner
         */
        @Override
        public View getView(int pos,
                            View convertView,
                            ViewGroup parent) {

            // A recycled row view is reused when the spinner provides one, and a new
            // simple_spinner_item is inflated only otherwise.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        android.R.layout.simple_spinner_item,
                        parent,
                        false);
            }
            TextView view = (TextView) convertView.findViewById(
                    android.R.id.text1);
            // The label for position 0 is the first tax item followed by a space and the
            // card_combotaxprefix text.
            view.setText(DependencyRegistry.getInstance()
                                           .vars()
                                           .getTaxItems()[pos] + " " + context.getString(
                    R.string.card_combotaxprefix));

            return convertView;
        }

    }

    protected class iZettleListener implements View.OnClickListener {
        private Dialog dialog;

        public iZettleListener(Dialog d) {
            dialog = d;
        }

        /**
         * Looks up the package through getiZettlePackageName and starts its launch intent. Both
         * outcomes fall back to showIZettleDialog: no matching package, or a package without a
         * launch intent. The pay dialog is dismissed afterwards in every case.
         */
        @Override
        public void onClick(View v) {
            // check if iZettle exists on the device and if so start it
            PackageManager pm = mActivity.getPackageManager();
            String paylevenpath = getiZettlePackageName();
            if (paylevenpath != null) {
                // iZettle installed
                Intent LaunchIntent = pm.getLaunchIntentForPackage(
                        paylevenpath);
                if (LaunchIntent != null) {
                    mActivity.startActivity(LaunchIntent);
                } else {
                    // iZettle cannot be launched
                    showIZettleDialog();
                }
            } else {
                // no iZettle present at all
                showIZettleDialog();
            }

            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.d("Taxi-eng", "procpay dismiss Exception");
            }
        }
    }

    protected class SumUpListener implements View.OnClickListener {
        private Dialog dialog;

        public SumUpListener(Dialog d) {
            dialog = d;
        }

        /**
         * Asks the package manager for the launch intent of a fixed package name. A null result
         * means the app is missing or not launchable, and the missing-app notice is shown; the pay
         * dialog is dismissed afterwards either way.
         */
        @Override
        public void onClick(View v) {
            // check if SumUp exists on the device and if so start it
            PackageManager pm = mActivity.getPackageManager();
            Intent LaunchIntent = pm.getLaunchIntentForPackage(
                    new String("com.kaching.merchant"));
            if (LaunchIntent != null) {
                mActivity.startActivity(LaunchIntent);
            } else {
                // no SumUp present at all
                showSumUpDialog();
            }

            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.d("Taxi-eng", "procpay dismiss Exception");
            }

        }

    }

    /**
     * Dismisses its dialog and then posts the optional runnable to the UI thread.
     * openSectorSoundDialog passes null, so there only the dismiss happens.
     */
    protected class SectorSoundListener implements View.OnClickListener {
        private Dialog dialog;
        private final Runnable runnable;

        public SectorSoundListener(Dialog d,
                                   final Runnable r) {
            dialog = d;
            runnable = r;
        }

        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Timber.d("SectorSound dismiss Exception");
            }
            mActivity.runOnUiThread(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            });
        }
    }

    class NoSumUpAppListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog,
                            final int which) {
            try {

                dialog.dismiss();
            } catch (Exception e) {
                Timber.d("inq nosumup Exception");
            }
        }
    }

    protected class MobilePayListener implements View.OnClickListener {
        private Dialog dialog;

        public MobilePayListener(Dialog d) {
            dialog = d;
        }

        /**
         * Dismisses the pay dialog, then posts the mobile payment start to the UI thread, so the
         * payment screen opens after the dismissal has been processed.
         */
        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Timber.d("mobilepay dismiss Exception");
            }
            mActivity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            openMobilePayDialog();
                        }
                    });
        }

    }

    /**
     * Auto-close task for the sector sound dialog. It dismisses only a dialog that is still
     * showing and then drops its reference, so a second run from the timer or from
     * closeSectorSoundDialog does nothing. Being static, it holds no reference to the enclosing
     * Alerts.
     */
    private static class DialogRunnable implements Runnable {
        private Dialog dialog;

        public DialogRunnable(Dialog m_) {
            dialog = m_;
        }

        @Override
        public void run() {
            try {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
