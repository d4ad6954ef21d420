/*
 * Runs a card payment for a taxi job on a Stripe Terminal reader, which is either a Bluetooth
 * reader or the phone itself as a local mobile reader. Startup reads the job token, price and tax
 * from the launching intent, fills the job panel and enables the start button. Pressing start
 * discovers readers and connects, then asks the backend through StartPayment for a payment intent,
 * which is retrieved, collected, confirmed and captured through a chain of SDK callbacks.
 * Alongside this, backend polling starts for the job token, and broadcast receivers handle
 * completed, aborted and error results, Bluetooth state changes, push messages and job offers. A
 * red failure screen or a timed success sequence ends the flow, and the isDestroyed and
 * isDiscovered flags gate UI updates, reader-list handling and the back key across these
 * asynchronous steps.
 */
package com.elledor.mytaxidriver.activities.metro.AutoPaymentFlow;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.models.CollectConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.PaymentIntentStatus;
import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.stripe.stripeterminal.log.LogLevel;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.activities.dialogs.PaymentFlowDialogs;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AnimatedTick.SubmissionStatusDrawable;
import com.elledor.mytaxidriver.activities.metro.AutoMobilePayment.TaxButtonProvider;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.stripe.BluetoothListener;
import com.elledor.mytaxidriver.helper.stripe.CapturePayment;
import com.elledor.mytaxidriver.helper.stripe.CardPaymentActivityInterface;
import com.elledor.mytaxidriver.helper.stripe.InvoiceReceipt;
import com.elledor.mytaxidriver.helper.stripe.LocalListener;
import com.elledor.mytaxidriver.helper.stripe.PaymentIntentImpl;
import com.elledor.mytaxidriver.helper.stripe.StartPayment;
import com.elledor.mytaxidriver.helper.stripe.TerminalListener;
import com.elledor.mytaxidriver.helper.stripe.TokenProvider;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;

import timber.log.Timber;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class AutoCardPaymentActivity extends BaseActivity implements CardPaymentActivityInterface, View.OnClickListener {
    /**
     * Scan time passed to the Bluetooth discovery configuration; the local mobile configuration
     * takes no duration.
     */
    private static final int bluetoothScanDurationInSeconds = 30;

    /**
     * Set at the very end of onDestroy; once true, runOnUiThreadIfNotDestroyed drops every
     * runnable handed to it.
     */
    protected boolean isDestroyed = false;
    /**
     * True while no reader search is waiting: enableButtons and connectToReader set it, and
     * disableButtons clears it when a search starts. While it is false, the discovery callback
     * acts on reader lists and the back key is refused. While it is true, later reader lists are
     * ignored and back closes the screen.
     */
    protected boolean isDiscovered = true;
    /**
     * Both dialogs are tracked so that clearDialogs can dismiss them before a new dialog opens or
     * when the activity is torn down.
     */
    protected Dialog signatureConfirmationDialog = null;
    protected Dialog paymentFlowDialog = null;
    /**
     * Cancelable of the latest discovery or payment-method collection; onDestroy cancels it if it
     * has not completed.
     */
    protected Cancelable asyncFuncRef = null;
    /**
     * Bound to the thread that constructs the activity; it stages the delayed steps of the success
     * screen.
     */
    private final Handler handler = new Handler();

    protected String customerEmail;
    protected Reader selectedReader;
    /**
     * Amount shown on screen and in the success text. Startup and the completed broadcast replace
     * it with a value rounded to two decimals.
     */
    protected BigDecimal price = BigDecimal.valueOf(0.0);
    /**
     * A fraction, not a percent: a cardpay_tax extra of "19" becomes 0.19.
     */
    protected float tax = 0.19f;
    /**
     * Job token from the launching intent. It keys the job lookup, payment start, backend capture,
     * polling and the receipt, and it is null when the extra is missing.
     */
    protected String jobtoken = "";
    /**
     * True selects a Bluetooth reader and false selects the phone as a local mobile reader. It is
     * set from the inverted taptopay_payment extra.
     */
    protected boolean useTerminalPayment = true;
    /**
     * Figure inside vTickDrawable, created in initializeStartup. Both result animations need it.
     */
    private SubmissionStatusDrawable mDrawable;
    private TaxButtonProvider taxButtonProvider;

    /**
     * These listeners are handed to the Terminal SDK. They are created in onCreate before Terminal
     * initialisation and set to null in onDestroy.
     */
    protected LocalListener localListener;
    protected TerminalListener terminalListener;
    protected BluetoothListener bluetoothListener;

    /**
     * Job matched to jobtoken and shown in the top panel; it stays null when no job matches.
     */
    protected TaxiDriverResponse.Job displayedJob;

    /**
     * Shows a push message dialog built from the title and msg extras. Nothing happens unless both
     * extras are present, the registry is set and alerts exist.
     */
    private final BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String podTaxVal;
            final String podTaxValRef, payload;
            podTaxVal = (String) intent.getExtras().get("title");
            // Final copy so that the lambda below can capture it.
            podTaxValRef = podTaxVal;
            payload = (String) intent.getExtras().get("msg");
            Timber.d("AutoCardPaymentActivity :: pushMessage payload: " + podTaxVal + " " + payload);

            if (podTaxVal != null && payload != null &&
                    DependencyRegistry.getInstance().notNull() &&
                    getAlerts() != null)
                runOnUiThreadIfNotDestroyed(() -> getAlerts().showC2DMPushMessage(podTaxValRef, payload, AutoCardPaymentActivity.this));
        }
    };

    /**
     * Job offers are received on the application context (see onCreate). Each offer is handed to
     * handlePushJob on the UI thread.
     */
    private final BroadcastReceiver pushJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jobstring, pid;
            jobstring = (String) intent.getExtras().get("job");
            pid = (String) intent.getExtras().get("pid");
            runOnUiThreadIfNotDestroyed(() -> handlePushJob(jobstring, pid));
        }
    };

    /**
     * An error from the backend shows the declined toast and the red failure screen but does not
     * close the activity.
     */
    private final BroadcastReceiver pollingErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("DebugPayment pollingAbortReceiver called");
            handleAndShowErrorScreen();
        }
    };

    /**
     * An abort from the backend unlocks the back button, shows the declined toast and closes the
     * screen.
     */
    private final BroadcastReceiver pollingAbortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("DebugPayment pollingAbortReceiver called");
            enableBackButton();
            showMessage(getString(R.string.acceptsdk_progress__declined));
            finish();
        }
    };

    /**
     * A completion from the backend may carry a price extra, which replaces the amount before the
     * success sequence starts. The amount text shown at 2.8 s therefore uses the new value.
     */
    private final BroadcastReceiver pollingSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Timber.d("DebugPayment pollingSuccessReceiver called");
            if (intent.getExtras() != null) {
                final String priceText = intent.getExtras().getString("price");
                if (priceText != null) {
                    try {
                        double newPrice = Double.parseDouble(priceText);
                        // Rounds HALF_UP to two places, e.g. "12.345" becomes 12.35. An unparsable
                        // value keeps the previous price.
                        price = BigDecimal.valueOf(newPrice).setScale(2, RoundingMode.HALF_UP);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            showSuccessAnimation();
        }
    };

    /**
     * Bluetooth turning off only shows a warning, while fully off also closes the screen. The on
     * and turning-on states take no action.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing, and it matches no case below.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        showMessage(getString(R.string.bluetooth_connection_lost));
                        finish();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        showMessage(getString(R.string.bluetooth_connection_lost));
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.d("DebugPayment AutoPaymentFlowActivity.onCreate ");

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the window
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Keeps the display on for the whole payment flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SystemTools.updateScreenOrientationForActivity(this);

        // Set XML layout
        setContentView(R.layout.activity_payment);

        // Initialize class members
        localListener = new LocalListener(AutoCardPaymentActivity.this);
        // The listeners must exist before the Terminal block below, which passes terminalListener
        // to initTerminal.
        terminalListener = new TerminalListener(AutoCardPaymentActivity.this);
        bluetoothListener = new BluetoothListener(AutoCardPaymentActivity.this);
        // Switches Bluetooth on if it is off, before a search can need it.
        initializeBluetooth();

        // Initialize Terminal
        if (!Terminal.isInitialized()) {
            // The SDK is initialised once per process. If initialisation fails, the spinner stops
            // and an error dialog appears whose button closes the screen. Later launches only swap
            // in this instance's listener.
            try {
                Terminal.initTerminal(
                        AutoCardPaymentActivity.this,
                        LogLevel.VERBOSE,
                        new TokenProvider(),
                        terminalListener);
            } catch (TerminalException e) {
                Timber.d("DebugPayment Could not initialize stripe terminal sdk: ");
                e.printStackTrace();
                showProgress(-1, false /*animating*/);
                PaymentFlowDialogs.showPaymentFlowError(
                        AutoCardPaymentActivity.this,
                        e,
                        e.getMessage(),
                        view -> finish());
            }
        } else {
            // Update the listener for Terminal in our Activity
            Terminal.getInstance().setTerminalListener(terminalListener);
        }

        // Reads the intent extras. With no extras the screen finishes here, after the Terminal
        // setup above has already run.
        initializeStartup(getIntent());

        // The Bluetooth state action is registered with plain registerReceiver. The app's own
        // actions below are registered not exported, so broadcasts from other apps do not reach
        // them.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(bluetoothReceiver, filter);

        filter = new IntentFilter("com.elledor.taxibutton.intent.action.MOBILEPAY_ABORTED");
        ContextCompat.registerReceiver(this, pollingAbortReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        filter = new IntentFilter("com.elledor.taxibutton.intent.action.MOBILEPAY_ERROR");
        ContextCompat.registerReceiver(this, pollingErrorReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        filter = new IntentFilter("com.elledor.taxibutton.intent.action.MOBILEPAY_COMPLETED");
        ContextCompat.registerReceiver(this, pollingSuccessReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        filter = new IntentFilter("com.elledor.taxibutton.intent.action.PUSHJOB");
        // Registered on the application context, so onDestroy has to unregister it there as well.
        ContextCompat.registerReceiver(this.getApplicationContext(), pushJobReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        filter = new IntentFilter("com.elledor.taxibutton.intent.action.PUSHJOBDIALOG");
        ContextCompat.registerReceiver(this, pushMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        getRouter().addScreenToHistory(58);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // Orientation is applied again on each resume, as well as in onCreate.
        SystemTools.updateScreenOrientationForActivity(this);
        super.onResume();
    }

    private void initializeBluetooth() {
        // The adapter is null on devices without Bluetooth, and then nothing is done.
        BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Timber.d("DebugPayment Bluetooh enabled");
                // enable() switches Bluetooth on asynchronously. bluetoothReceiver then sees
                // STATE_TURNING_ON and STATE_ON but takes no action on them.
                mBluetoothAdapter.enable();
            }
        }
    }



    /**
     * Shows the declined message and the error screen
     */
    private void handleAndShowErrorScreen() {
        handleAndShowErrorScreen(getString(R.string.acceptsdk_progress__declined));
    }

    /**
     * A null message skips the toast. Callers pass null when a dialog, the status text or another
     * toast has already reported the problem.
     */
    private void handleAndShowErrorScreen(String dialogMessage) {
        // Unlocks the back button first so that the user can leave the failure screen.
        enableBackButton();
        if (dialogMessage != null) {
            showMessage(dialogMessage);
        }
        showErrorAnimation();
    }

    /**
     * Shows the red error screen with the failure icon
     */
    private void showErrorAnimation() {
        // Runs on the UI thread and only while the activity is not destroyed. Each view is
        // null-checked, so a missing view is skipped.
        runOnUiThreadIfNotDestroyed(new Runnable() {
            @Override
            public void run() {

                // red background
                RelativeLayout vLayoutBack = findViewById(R.id.activity_rl);
                if (vLayoutBack != null) {
                    // The same red is set on the root, the success section, the running text and
                    // success_section_rl.
                    vLayoutBack.setBackgroundColor(getResources().getColor(R.color.metrored));
                }

                // hide whole progress section
                FrameLayout fr = findViewById(R.id.progress_section);
                if(fr != null) {
                    fr.setVisibility(View.INVISIBLE);
                }

                // show whole success section
                fr = findViewById(R.id.success_section);
                if(fr != null) {
                    fr.setVisibility(View.VISIBLE);

                    // and red background
                    fr.setBackgroundColor(getResources().getColor(R.color.metrored));
                }

                // hide green transaction button
                RelativeLayout vLayout = findViewById(R.id.relStartButton);
                // The start button and tax buttons become invisible, so a new payment cannot be
                // started from the failure screen.
                if(vLayout != null) {
                    vLayout.setVisibility(View.INVISIBLE);
                }

                LinearLayout vLlTopSection = findViewById(R.id.llTaxButtons);
                if(vLlTopSection != null) {
                    vLlTopSection.setVisibility(View.INVISIBLE);
                }

                // red background for the `running` text
                TextView vLayoutRun = findViewById(R.id.txtRunning);
                if(vLayoutRun!=null){
                    vLayoutRun.setBackgroundColor(getResources().getColor(R.color.metrored));
                }

                // red background
                RelativeLayout vLayoutRed = findViewById(R.id.success_section_rl);
                if(vLayoutRed!=null){
                    vLayoutRed.setBackgroundColor(getResources().getColor(R.color.metrored));
                }

                // set tick drawable visible
                View vTickDrawable = findViewById(R.id.vTickDrawable);
                if(vTickDrawable!=null){
                    vTickDrawable.setVisibility(View.VISIBLE);
                }
                // mDrawable comes from initializeStartup. The figure is shown before its icon type
                // is switched.
                mDrawable.showFigure();
                // failure icon
                mDrawable.setIconType(2);
            }
        });
    }

    /**
     * Asks whether to return to the payment or to show the offered job
     */
    private void handlePushJob(String jobstring, String pid) {
        // Called from pushJobReceiver on the UI thread. The positive button keeps the payment
        // running and sends the offer back in a CANCELPUSHJOB broadcast. The negative button marks
        // the payment declined and closes the screen.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Job_Offer_Title)
                .setMessage(R.string.Job_Offer_Message)
                .setPositiveButton(R.string.Button_BackToPayment, (dialogInterface, which) -> {
                    // Both buttons send DEADMAN_RESET first, as the other user actions on this
                    // screen do.
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception ignored) {
                    }
                    // The offer's job and pid extras are returned unchanged in the CANCELPUSHJOB
                    // broadcast.
                    Intent intent2 = new Intent("com.elledor.taxibutton.intent.action.CANCELPUSHJOB");
                    intent2.putExtra("job", jobstring);
                    intent2.putExtra("pid", pid);
                    sendBroadcast(intent2);
                })
                .setNegativeButton(R.string.Button_ShowJob, (dialogInterface, which) -> {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception ignored) {
                    }

                    // Sets the status to declined and hides the progress section before the screen
                    // closes for the offered job.
                    handlePaymentInterrupt();

                    finish();
                }).show();
        // getButton returns the button only after show(), so the size is applied after the
        // builder's show call.
        GraphicTools.setButtonSize(this, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Shows the success animation, then the paid amount and the receipt dialog
     */
    private void showSuccessAnimation() {
        Timber.e("DebugPayment showSuccessAnimation called");

        // The steps below run at once. The delayed runnables follow at 2.1 s (tick hidden,
        // accepted text), 2.8 s (success text with amount, which overwrites the accepted text in
        // txtRunning) and 3.0 s (receipt dialog).
        runOnUiThreadIfNotDestroyed(() -> {
            // hide whole progress section
            FrameLayout fr = findViewById(R.id.progress_section);
            if(fr != null) {
                fr.setVisibility(View.INVISIBLE);
            }

            // show whole success section
            fr = findViewById(R.id.success_section);
            if(fr != null) {
                fr.setVisibility(View.VISIBLE);
            }

            // hide tax buttons
            LinearLayout vLlTopSection = findViewById(R.id.llTaxButtons);
            if(vLlTopSection != null) {
                vLlTopSection.setVisibility(View.INVISIBLE);
            }

            // set tick drawable visible
            View vTickDrawable = findViewById(R.id.vTickDrawable);
            if(vTickDrawable!=null){
                vTickDrawable.setVisibility(View.VISIBLE);
            }
            mDrawable.showFigure();
            // success icon
            mDrawable.setIconType(1);

            handler.postDelayed(runShowSuccessText, 2100);

            // set red button text
            RelativeLayout vLayout = findViewById(R.id.relEndButton);
            // Without relEndButton the buttons are left as they are. With it, the start button is
            // removed and the end button becomes the confirm button.
            if(vLayout != null) {

                RelativeLayout vLayout2 = findViewById(R.id.relStartButton);
                vLayout2.setVisibility(View.GONE);

                vLayout.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.transitionyellowgreen));
                TransitionDrawable transition = (TransitionDrawable) vLayout.getBackground();
                // Cross-fades the two layers of the transition drawable over 700 ms while the
                // label fades from dark gray to white.
                transition.startTransition(700);
                Integer colorFrom = getResources().getColor(R.color.darkgray);
                Integer colorTo = getResources().getColor(R.color.white);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.addUpdateListener((ValueAnimator animator) -> ((TextView) findViewById(R.id.txtAuto1)).setTextColor((int) animator.getAnimatedValue()));
                // After the fade starts, endButton gets this activity as its click listener. A tap
                // reaches onClick, which runs handlePaymentInterrupt and finishes.
                colorAnimation.start();

                ((ImageView) findViewById(R.id.endButton)).setOnClickListener(this);
                ((TextView) findViewById(R.id.txtAuto1)).setText((getString(R.string.mobilepay_confirm)));
                ((TextView) findViewById(R.id.txtAuto1)).setTextSize(24);
            }

            handler.postDelayed(runShowTipMoney, 2800);

            // The receipt dialog opens 200 ms after the amount text appears.
            handler.postDelayed(runShowReceiptDialog, 3000);
        });
    }

    /**
     * Sends the receipt through InvoiceReceipt on the calling thread, keyed by jobtoken. A null or
     * unsuccessful result shows the error title and message; otherwise the success pair is shown.
     */
    private void sendReceipt(Activity activity, String emailInput) {
        final InvoiceReceipt receipt = new InvoiceReceipt();
        String errmsg;
        PaymentIntentImpl status = receipt.sendInvoice(emailInput, jobtoken);

        if (status == null || !status.successful()) {
            errmsg = activity.getString(R.string.receiptErrorSendMessage);
            showSendReceiptResult(activity,
                    activity.getString(R.string.receiptErrorSendTitle),
                    errmsg);
        } else
            showSendReceiptResult(activity,
                    activity.getString(R.string.receiptSuccessfullySendTitle),
                    activity.getString(R.string.receiptSuccessfullySendMessage));
    }

    /**
     * Posts to the given activity's UI thread, so it can be called from any thread. The toast sits
     * 150 px below the top edge.
     */
    private void showSendReceiptResult(Activity activity, final String title, final String msg) {
        activity.runOnUiThread(() -> {
            Toast toast = ToastHandler.getToastInstance(activity, title + "\n" + msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 150);
            toast.show();
        });
    }

    /**
     * Offers to send a receipt to the customer's e-mail address
     */
    final Runnable runShowReceiptDialog = () -> {
        // The dialog opens on the registry's current activity, cast to MainActivity. With no
        // registry or no activity the receipt offer is skipped.
        if (!DependencyRegistry.getInstance().notNull() || DependencyRegistry.getInstance().activity() == null)
            return;

        // Prefills the input with the e-mail returned by StartPayment, or with an empty string
        // when none was given.
        String receiptEmail = customerEmail != null ? customerEmail : "";
        MainActivity activity = (MainActivity) DependencyRegistry.getInstance().activity();
        activity.runOnUiThread(() -> {
            final View.OnClickListener cancelClick = view -> {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                activity.hideStaticDialogue(false);
            };
            final View.OnClickListener sendClick = view -> {
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                // Spaces are removed from anywhere in the input after trimming, e.g. " ab c "
                // becomes "abc".
                sendReceipt(activity, activity.getDialogInputText().trim().replace(" ", ""));
                activity.hideStaticDialogue(false);
            };
            // Enter works like Send but sends no DEADMAN_RESET. Any other key, and key-up events,
            // are left to the input field.
            final View.OnKeyListener enterPress = (view, keyCode, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendReceipt(activity, activity.getDialogInputText().trim().replace(" ", ""));
                    activity.hideStaticDialogue(false);
                    return true;
                }
                return false;
            };
            // The positional arguments are passed as they stand to MainActivity.openStaticDialog.
            // The lambda after enterPress repeats the Send behaviour, reset broadcast included.
            activity.openStaticDialog(
                    getString(R.string.receipt_title),
                    getString(R.string.receipt_message),
                    getString(R.string.Button_Cancel),
                    getString(R.string.Button_Send),
                    cancelClick,
                    sendClick,
                    true,
                    false,
                    32,
                    enterPress,
                    () -> {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        sendReceipt(activity, activity.getDialogInputText().trim().replace(" ", ""));
                        activity.hideStaticDialogue(false);
                    },
                    receiptEmail,
                    false,
                    true,
                    null,
                    false
            );

        });

    };

    /**
     * Shows the success text with the paid amount
     */
    final Runnable runShowTipMoney = () -> runOnUiThreadIfNotDestroyed(() -> {
        // Writes the success text and the amount into txtRunning: a price of 12.35 gives the
        // success string, a line break and "12.35 Euro". A null price leaves only the success
        // string and the line break.
        TextView vLayoutRun = ( TextView ) findViewById(R.id.txtRunning);
        if(vLayoutRun!=null){
            // Print success
            vLayoutRun.setText(price != null ? getString(R.string.acceptsdk_terminal__payment_success) + "\n" + price + " Euro" : getString(R.string.acceptsdk_terminal__payment_success) + "\n");

            // show 'running' text
            vLayoutRun.setVisibility(View.VISIBLE);
        }
    });

    /**
     * Hides the tick and fades in the accepted text
     */
    protected Runnable runShowSuccessText = new Runnable() {
        @Override
        public void run() {
            runOnUiThreadIfNotDestroyed(() -> {
                final TextView vLayoutRun = findViewById(R.id.txtRunning);
                final TextView vLayoutAmount = findViewById(R.id.txtPrice);
                // Runs only if both text views exist. The tick is hidden first, then the accepted
                // text and the amount fade in together.
                if(vLayoutRun!=null && vLayoutAmount!=null){
                    mDrawable.hideFigure();
                    vLayoutRun.setText(R.string.mobilepay_accepted);
                    // 0x000000 is black with zero alpha, so the text fades from fully transparent
                    // to white.
                    Integer colorFrom = 0x000000;
                    Integer colorTo = getResources().getColor(R.color.white);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.addUpdateListener((ValueAnimator animator) -> {
                        vLayoutRun.setTextColor((int) animator.getAnimatedValue());
                        vLayoutAmount.setTextColor((int) animator.getAnimatedValue());
                    });
                    colorAnimation.start();
                }
            });
        }
    };

    /**
     * Initialize Members and enable
     */
    private void initializeStartup(Intent intent) {
        // Without extras the screen shows a toast and finishes, and nothing below runs, so
        // mDrawable and taxButtonProvider stay unset.
        Timber.d("DebugPayment initializeStartup");
        if (intent == null || intent.getExtras() == null) {
            showMessage("No `Intent` provided..");
            finish();
            return;
        }

        // Tax buttons start from the configured taxes; the job's free13 value may change them
        // further down.
        taxButtonProvider = new TaxButtonProvider(getVars().getTaxes(), this);

        jobtoken = intent.getExtras().getString("cardpay_jobtoken");

        // get/set price
        final String priceText = intent.getExtras().getString("cardpay_price");
        if (priceText != null) {
            try {
                double newPrice = Double.parseDouble(priceText);
                // Uses the same two-decimal HALF_UP rounding as the completed broadcast. On a
                // parse error the price keeps its 0.0 default and the amount view is not updated.
                price = BigDecimal.valueOf(newPrice).setScale(2, RoundingMode.HALF_UP);
                TextView vAmount = ( TextView ) findViewById(R.id.amount);
                if(vAmount!=null) {
                    vAmount.setText(price + " €");
                }
                Timber.d("Price: %s", price);
            } catch (Exception ignored) {
                Timber.e("AutoPaymentFlowActivity.initializeStartup price parse error");
            }
        }

        final String taxText = intent.getExtras().getString("cardpay_tax");
        if (taxText != null) {
            try {
                float newTax = Float.parseFloat(taxText);
                // The extra is a percentage, e.g. "7" becomes 0.07. A bad value keeps the 0.19
                // default.
                tax = newTax / 100f;
            } catch (Exception ignored) {
                Timber.e("AutoPaymentFlowActivity.initializeStartup tax parse error");
            }
        }

        LinearLayout vLlTopSection = findViewById(R.id.llTaxButtons);
        if(vLlTopSection != null) {
            vLlTopSection.setVisibility(View.VISIBLE);
        }

        // set success tick drawable
        mDrawable = new SubmissionStatusDrawable(this);
        View vTickDrawable = findViewById(R.id.vTickDrawable);
        if(vTickDrawable!=null){
            vTickDrawable.setBackground(mDrawable);
            // waiting icon
            mDrawable.setIconType(0);
        }

        // get/set jobtoken
        if (jobtoken != null) {
            // Looks up the job by token through findJobWithTokenInRedBlackList. Without a match
            // the panel keeps its layout values and displayedJob stays null.
            TaxiDriverResponse.Job sJob = DependencyRegistry.getInstance().jobs().findJobWithTokenInRedBlackList(jobtoken);
            if(sJob != null) {
                displayedJob = sJob;

                // Top Panel Values
                TextView vTxtFirmaName         = ( TextView ) findViewById(R.id.autoMobilePayTitle);
                TextView vTxtSearchTimeVal     = ( TextView ) findViewById(R.id.autoMobilePayZeit);
                TextView vTxtSearchStreetVal   = ( TextView ) findViewById(R.id.autoMobilePayStrasse);
                TextView vTxtSearchCityVal     = ( TextView ) findViewById(R.id.autoMobilePayOrt);
                TextView vTxtSearchCustomerVal = ( TextView ) findViewById(R.id.autoMobilePayPers);
                TextView vTxtDistanceVal       = ( TextView ) findViewById(R.id.autoMobilePayEntf);

                // The six panel views are used without null checks, so the layout must contain all
                // of them.
                vTxtFirmaName.setText(displayedJob.customer.name);
                vTxtSearchStreetVal.setText(""+displayedJob.street);
                vTxtSearchCityVal.setText(""+displayedJob.city);

                vTxtSearchCustomerVal.setText(DependencyRegistry.getInstance().resources().getString(R.string.Detail_NumberGuests) + ":" +displayedJob.taxisize );
                vTxtSearchTimeVal.setText(ParseTools.getTimeString(displayedJob));
                vTxtDistanceVal.setText(displayedJob.distance + " " + getString(R.string.Unit_Kilometers));

                // get tax value if available
                TaxiDriverResponse.JobData2 jobData2 = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(displayedJob.token);

                if (jobData2 != null) {
                    if (jobData2.free13 != null) {
                        if (jobData2.free13.length() > 0) {
                            // add/replace TIP tax
                            taxButtonProvider.setTaxiItems(ParseTools.getTaxesArrayByAdding(getVars().getTaxes(), jobData2.free13));

                            // update button if necessary
                            try {
                                // A value that does not parse keeps the new button list without a
                                // highlight.
                                Float sTip = Float.parseFloat(jobData2.free13);
                                taxButtonProvider.highlightTaxButton(sTip);
                            }
                            catch(Exception err ){

                            }
                        }
                    }
                }
            }
        }

         // A missing extra counts as false, which selects the Bluetooth reader path.
         useTerminalPayment = !intent.getExtras().getBoolean("taptopay_payment", false);
         System.out.println("AutoCardPayment :: using terminal: " + useTerminalPayment  + " taptopayment extras: " +intent.getExtras().get("taptopay_payment"));
         // Runs last, so the start button becomes clickable only after the price, the tax buttons
         // and the drawable are ready.
         enableButtons();
    }

    @Override
    public void onClick(View view) {
        // Start begins discovery and then locks the buttons, which clears isDiscovered so the
        // first reader list is acted on; tax highlighting is also turned off. End marks the
        // payment declined and closes the screen.
        if (view == null)
            return;

        int id = view.getId();
        if (id == R.id.startButton) {
            discoverDevices();
            disableButtons();
            taxButtonProvider.disableHighlighting();
        } else if (id == R.id.endButton) {
            handlePaymentInterrupt();
            finish();
        }
    }

    //region Notifications
    @Override
    public void showMessage(Throwable t) {
        // Prefers the localized message and then the plain one. A null throwable or one with no
        // message falls back to the generic error string.
        String msg = "";
        if (t != null) {
            if (t.getLocalizedMessage() != null)
                msg = t.getLocalizedMessage();
            else if (t.getMessage() != null)
                msg = t.getMessage();
        }
        showMessage(msg.isEmpty() ? getString(R.string.Wirecard_epos_error) : msg);
    }

    @Override
    public void showMessage(final String msg) {
        // The toast goes to the registry's current activity, which need not be this one, and is
        // posted only while this activity is alive. Null or empty text shows the generic error.
        runOnUiThreadIfNotDestroyed(() -> {
            String showMsg = getString(R.string.Wirecard_epos_error);
            if (msg != null && !msg.isEmpty())
                showMsg = msg;
            ToastHandler.getToastInstance(DependencyRegistry.getInstance().activity(), showMsg, Toast.LENGTH_LONG).show();
        });
    }

    //endregion

    //region Software Update
    //----------------------------------------------------------------------------------------------
    // Software Update
    //----------------------------------------------------------------------------------------------

    @Override
    public void handleTerminalUpdateAvailable(ReaderSoftwareUpdate update) {
        Timber.d("DebugPayment handleTerminalUpdateAvailable");
        Timber.d("DebugPayment handleTerminalUpdateAvailable required update? " + update.getRequiredAt());

        // Only required updates are installed; the user starts the installation from the dialog.
        clearDialogs();
        if (signatureConfirmationDialog != null) {
            signatureConfirmationDialog.dismiss();
            signatureConfirmationDialog = null;
        }

        update.setOnlyInstallRequiredUpdates(true);
        // The dialog is stored in paymentFlowDialog, so the next clearDialogs call dismisses it.
        paymentFlowDialog =
                PaymentFlowDialogs.showUpdateAvailable(
                        AutoCardPaymentActivity.this,
                        update.getVersion(),
                        view -> Terminal.getInstance().installAvailableUpdate());
    }

    //endregion

    //region Payment Interruptions
    //----------------------------------------------------------------------------------------------
    // Payment Interruptions
    //----------------------------------------------------------------------------------------------

    /**
     * Call in order to dismiss the payment flow by user interruption
     */
    @Override
    public void handlePaymentInterrupt() {
        // Dismisses an open signature dialog, sets the status to declined and hides the progress
        // section. It does not close the screen; callers do that themselves.
        Timber.d("DebugPayment handlePaymentInterrupt");
        if (signatureConfirmationDialog != null)
            signatureConfirmationDialog.dismiss();

        showResultSection(false);
    }

    //endregion

    //region Discover Devices
    //----------------------------------------------------------------------------------------------
    // Discover Devices
    //----------------------------------------------------------------------------------------------

    private void runOnUiThreadIfNotDestroyed(final Runnable aFunc){
        // The callbacks in this class use this to reach the UI thread. Once onDestroy sets
        // isDestroyed, the runnable is dropped.
        if(!isDestroyed){
            AutoCardPaymentActivity.this.runOnUiThread(aFunc);
        }
    }

    private void discoverDevices() {
        Timber.d("DebugPayment discoverDevices");
        // Closes any earlier dialog, shows the searching text for the chosen mode and starts
        // discovery. The returned Cancelable is kept so onDestroy can cancel it.
        clearDialogs();

        showProgress(useTerminalPayment ? R.string.acceptsdk_progress__searching : R.string.acceptsdk_progress__searching_ttp, true/*animating*/);

        // Bluetooth discovery scans for 30 seconds; the local mobile configuration uses the phone
        // itself. The false argument in both is passed as it stands.
        DiscoveryConfiguration discoveryConfig = useTerminalPayment ?
                new DiscoveryConfiguration.BluetoothDiscoveryConfiguration(bluetoothScanDurationInSeconds, false) :
                new DiscoveryConfiguration.LocalMobileDiscoveryConfiguration(false);

        asyncFuncRef = Terminal.getInstance().discoverReaders(
                discoveryConfig,
                readers -> {
                    // The reader list can arrive more than once during a scan, and isDiscovered
                    // lets only the first usable list act. Two or more readers open a chooser,
                    // exactly one reader connects directly, and none shows the no-devices error,
                    // whose button closes the screen.
                    if (readers.size() > 1) {
                        if (isDiscovered)
                            return;
                        isDiscovered = true;
                        // List of discovered readers to choose from. Displayed in dialog and labeled by reader name
                        PaymentFlowDialogs.showTerminalChooser(
                                AutoCardPaymentActivity.this,
                                readers,
                                reader -> {
                                    // Readers without a label are listed by their serial number.
                                    if (TextUtils.isEmpty(reader.getLabel()))
                                        return reader.getSerialNumber();
                                    else
                                        return reader.getLabel();
                                },
                                new PaymentFlowDialogs.TerminalChooserListener<Reader>() {
                                    @Override
                                    public void onDeviceSelected(Reader device, int index) {
                                        // Selected reader will be passed into a connect method...
                                        connectToReader(device);
                                    }

                                    @Override
                                    public void onSelectionCanceled() {
                                        // Cancelling the chooser closes the screen without
                                        // connecting.
                                        finish();
                                    }
                                });
                    }
                    else if (readers.size() == 1) {
                        Timber.d("DebugPayment found 1 reader");
                        if (isDiscovered) {
                            return;
                        }
                        connectToReader(readers.get(0));
                    }
                    else
                        paymentFlowDialog = PaymentFlowDialogs.showNoDevicesError(
                                AutoCardPaymentActivity.this, view -> finish());
                },
                new Callback() {
                    @Override
                    public void onSuccess() {
                        // When the scan ends normally only the spinner is stopped, since the list
                        // handler has already acted.
                        showProgress(-1, false /*animating*/);
                        Timber.d("DebugPayment Finished discovering readers");
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        // A failed scan unlocks the back key and shows an error dialog whose
                        // button closes the screen.
                        isDiscovered = true;
                        Timber.d("DebugPayment Device discover error: ");
                        e.printStackTrace();
                        showProgress(-1, false /*animating*/);
                        PaymentFlowDialogs.showTerminalDiscoveryError(
                                AutoCardPaymentActivity.this,
                                e,
                                e.getMessage(),
                                view -> finish());
                    }
                }
        );
    }
    //endregion

    //region Connect device
    //----------------------------------------------------------------------------------------------
    // Connect device
    //----------------------------------------------------------------------------------------------

    private void connectToReader(Reader reader) {
        // Remembers the reader so that onDestroy can disconnect it, and sets isDiscovered so later
        // discovery updates are ignored.
        selectedReader = reader;
        isDiscovered =  true;

        ReaderCallback readerCallback = new ReaderCallback() {
            @Override
            public void onSuccess(@NonNull Reader reader) {
                Timber.d("DebugPayment connectToReader: " + reader.getSerialNumber());
                // A connected reader moves straight on to the payment start.
                showProgress(R.string.acceptsdk_terminal__success, true /*animating*/);
                proceedToPayment();
            }

            @Override
            public void onFailure(@NonNull TerminalException e) {
                Timber.d("DebugPayment could not connect to reader");
                // Clearing selectedReader skips the disconnect in onDestroy. The dialog button
                // then draws the failure screen without a toast.
                selectedReader = null;
                showProgress(R.string.acceptsdk_terminal__not_connected, false /*animating*/);
                PaymentFlowDialogs.showPaymentFlowError(
                        AutoCardPaymentActivity.this,
                        e,
                        e.getMessage(),
                        view -> handleAndShowErrorScreen(null));
            }
        };

        // Both connection configurations receive TokenProvider.locationId, true and localListener;
        // only the Bluetooth path also passes bluetoothListener.
        if (useTerminalPayment) {
            ConnectionConfiguration.BluetoothConnectionConfiguration config =
                    new ConnectionConfiguration.BluetoothConnectionConfiguration(
                            TokenProvider.locationId, true, localListener);

            Terminal.getInstance().connectBluetoothReader(reader, config, bluetoothListener, readerCallback);
        } else {
            ConnectionConfiguration.LocalMobileConnectionConfiguration config =
                    new ConnectionConfiguration.LocalMobileConnectionConfiguration(
                            TokenProvider.locationId, true, localListener);

            Terminal.getInstance().connectLocalMobileReader(reader, config, readerCallback);
        }
    }

    //endregion

    //region Payment
    //----------------------------------------------------------------------------------------------
    // Payment
    //----------------------------------------------------------------------------------------------

    @Override
    public void proceedToPayment() {
        // Called from the reader connection callback. The backend start call runs synchronously
        // with the chosen tax item, the job token and a mode tag: "wisepad" for Bluetooth or "ttp"
        // for local mobile.
        signatureConfirmationDialog = null;
        showProgress(R.string.acceptsdk_payment__connecting, true /*animating*/);

        PaymentIntentImpl intent = new StartPayment().start(
                taxButtonProvider.chosenTaxItem, jobtoken, useTerminalPayment ? "wisepad" : "ttp" );
        Timber.d("DebugPayment intent: ");
        // With no response, the status becomes declined, a no-backend-data toast appears and the
        // screen closes.
        if (intent == null) {
            handlePaymentInterrupt();
            showMessage(getString(R.string.acceptsdk_dialog__no_backend_data));
            finish();
            return;
        }
        // A refused start shows the backend's message if it sent one, otherwise the same
        // no-backend-data text.
        if (!intent.successful()) {
            Timber.d("DebugPayment not successful start intent: ");
            handlePaymentInterrupt();
            if (intent.getMessage() != null)
                showMessage(intent.getMessage());
            else
                showMessage(getString(R.string.acceptsdk_dialog__no_backend_data));
            finish();
            return;
        }
        // The e-mail from the backend later prefills the receipt dialog.
        customerEmail = intent.getEmail();

        // Backend polling for this job starts here and runs alongside the reader steps; onDestroy
        // stops it.
        DependencyRegistry.getInstance().mobilePaymentChecker().startPolling(jobtoken);
        Timber.d("DebugPayment start mobilePaymentChecker with: " + jobtoken);

        // The SDK loads the intent from its client secret. Success moves on to collection; failure
        // puts the SDK message in the status view and draws the red screen.
        Terminal.getInstance().retrievePaymentIntent(
                intent.getClientSecret(),
                new PaymentIntentCallback() {
                    @Override
                    public void onSuccess(@NonNull final PaymentIntent nPaymentIntent) {
                        Timber.d("DebugPayment retrievePaymentIntent onSuccess called ");
                        showProgress(R.string.acceptsdk_progress__processing, true /*animating*/);
                        collectPayment(nPaymentIntent);
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        Timber.d("DebugPayment retrievePaymentIntent ERROR onFailure called " + e.getLocalizedMessage());
                        clearDialogs();
                        showProgress(e.getLocalizedMessage(), false);

                        handleAndShowErrorScreen(null);
                    }
                }
        );
    }

    private void collectPayment(PaymentIntent paymentIntent) {
        // The reader waits for a card, with updatePaymentIntent on and customer cancellation off.
        // Success hands the updated intent to processPayment.
        asyncFuncRef = Terminal.getInstance().collectPaymentMethod(
                paymentIntent,
                new PaymentIntentCallback() {
                    @Override
                    public void onSuccess(@NonNull PaymentIntent nPaymentIntent) {
                        Timber.d("DebugPayment collectPayment onSuccess called ");
                        showProgress(R.string.acceptsdk_progress__processing_payment, true /*animating*/);
                        processPayment(nPaymentIntent);
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        Timber.d("DebugPayment collectPayment ERROR onFailure called " + e.getLocalizedMessage());
                        // The intent carried by the exception is cancelled first; this does
                        // nothing when it is absent or already cancelled. The cancel callback
                        // draws the error screen again with its own toast.
                        cancelPayment(e.getPaymentIntent());
                        clearDialogs();
                        final String ex = e.getLocalizedMessage();
                        // Messages that are null or contain "..." are not shown as a toast, e.g.
                        // "Waiting..." only draws the red screen.
                        handleAndShowErrorScreen(ex == null || ex.contains("...") ? null : ex);
                    }
                },
                new CollectConfiguration.Builder()
                        .updatePaymentIntent(true)
                        .setEnableCustomerCancellation(false)
                        .build()
        );
    }

    private void processPayment(final PaymentIntent paymentIntent) {
        // DEADMAN_RESET is sent on every attempt, including the 1.5 s retries below.
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

        // Result handling: a null result retries with the same intent after 1.5 s, and a null
        // status goes straight to the backend capture. REQUIRES_PAYMENT_METHOD collects again,
        // CANCELED shows a toast and closes, REQUIRES_CAPTURE captures, and REQUIRES_CONFIRMATION
        // retries after 1.5 s. Any other status takes no action here.
        Terminal.getInstance().confirmPaymentIntent(
                paymentIntent,
                new PaymentIntentCallback() {
                    @Override
                    public void onSuccess(PaymentIntent nPaymentIntent) {
                        // no result yet: retry with the original intent
                        if(nPaymentIntent == null){
                            showMessage(getString(R.string.acceptsdk_progress__online));

                            // Retries have no counter and repeat every 1.5 s for as long as the
                            // result stays null.
                            new Handler().postDelayed(() -> {
                                Timber.d("DebugPayment processPayment onSuccess REQUIRES_CONFIRMATION reRun processPayment");
                                processPayment(paymentIntent);
                            }, 1500);
                            return;
                        }
                        if(nPaymentIntent.getStatus() == null){
                            processCapture();
                            return;
                        }

                        Timber.d("DebugPayment collectPayment onSuccess called ");

                        switch (nPaymentIntent.getStatus()) {
                            case REQUIRES_PAYMENT_METHOD:
                                Timber.d("DebugPayment processPayment onSuccess REQUIRES_PAYMENT_METHOD ");
                                showMessage(getString(R.string.acceptsdk_progress__online));
                                // Collection restarts with the original intent, not the returned
                                // one.
                                collectPayment(paymentIntent);
                                break;
                            case CANCELED:
                                Timber.d("DebugPayment processPayment onSuccess CANCELED ");
                                showMessage(getString(R.string.acceptsdk_progress__declined));
                                finish();
                                break;
                            case REQUIRES_CAPTURE:
                                Timber.d("DebugPayment processPayment onSuccess REQUIRES_CAPTURE ");
                                showProgress(R.string.acceptsdk_progress__confirm_amount, true /*animating*/);
                                processCapture();
                                break;
                            case REQUIRES_CONFIRMATION:
                                showProgress(R.string.acceptsdk_progress__confirm_amount, true /*animating*/);
                                new Handler().postDelayed(() -> {
                                    Timber.d("DebugPayment processPayment onSuccess REQUIRES_CONFIRMATION reRun processPayment");
                                    processPayment(paymentIntent);
                                }, 1500);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        Timber.d("DebugPayment processPayment ERROR onFailure called " + e.getLocalizedMessage());

                        final String ex = e.getLocalizedMessage();
                        if (ex != null) {
                            // Trimmed, case-insensitive matches of either spelling, such as "
                            // SERVER ERROR " or "servererror", replace the raw text with the
                            // declined_try_with_insert string. Any other text is shown as it is.
                            final String compModeErrorMessageServerError        = "Server error";
                            final String compModeErrorMessageServerErrorNoSpace = "ServerError";
                            final String check = ex.trim().toLowerCase();
                            if (check.equals(compModeErrorMessageServerError.toLowerCase()) || check.equals(compModeErrorMessageServerErrorNoSpace.toLowerCase()))
                                showMessage(getString(R.string.acceptsdk_progress__declined_try_with_insert));
                            else
                                showMessage(ex);
                        } else
                            showMessage(getString(R.string.acceptsdk_progress__declined));

                        // The red screen is drawn before the intent is cancelled, and the cancel
                        // callback then draws it again.
                        handleAndShowErrorScreen(null);
                        cancelPayment(e.getPaymentIntent());
                    }
                }
        );
    }

    /**
     * The capture goes through the backend for the job token, not through the SDK. A failed
     * capture shows the declined toast and marks the status declined; a successful one changes
     * nothing here.
     */
    private void processCapture() {
        boolean success = captureIntent();
        Timber.d("DebugPayment processPayment onSuccess REQUIRES_CONFIRMATION reRun processPaymen captured result: " + success);

        if (!success) {
            showMessage(getString(R.string.acceptsdk_progress__declined));
            showResultSection(false);
        }
    }

    private boolean captureIntent() {
        PaymentIntentImpl capture = new CapturePayment().capture(jobtoken);
        // A null response counts as a failure.
        return capture != null && capture.successful();
    }

    /**
     * Does nothing for a null intent or one that is already CANCELED. Otherwise both cancel
     * outcomes clear the dialogs and draw the red screen, and the failure case appends the SDK
     * message to the toast.
     */
    private void cancelPayment(PaymentIntent paymentIntent) {
        if (paymentIntent == null)
            return;

        if (paymentIntent.getStatus() != PaymentIntentStatus.CANCELED) {
            Terminal.getInstance().cancelPaymentIntent(paymentIntent, new PaymentIntentCallback() {
                @Override
                public void onSuccess(@NonNull PaymentIntent paymentIntent) {
                    Timber.d("DebugPayment cancelPayment onSuccess called ");
                    clearDialogs();
                    handleAndShowErrorScreen();
                }

                @Override
                public void onFailure(@NonNull TerminalException e) {
                    Timber.d("DebugPayment cancelPayment ERROR onFailure called " + e.getLocalizedMessage());
                    clearDialogs();
                    handleAndShowErrorScreen(getString(R.string.firstcontact_failure) + "\n" + e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Only a successful result stops the polling. Either result sets the status text, removes the
     * progress section and sends DEADMAN_RESET, all on the UI thread and only while the activity
     * is not destroyed.
     */
    private void showResultSection(final boolean success) {
        runOnUiThreadIfNotDestroyed(() -> {
            Timber.d("DebugPayment showResultSection called with: "+ success);

            if(success) {
                if(DependencyRegistry.getInstance().notNull()) {
                    if(DependencyRegistry.getInstance().mobilePaymentChecker()!=null) {
                        DependencyRegistry.getInstance().mobilePaymentChecker().stopPolling();
                    }
                }
            }

            TextView status = findViewById(R.id.status);
            if (status != null)
                status.setText(getString(success ? R.string.acceptsdk_progress__sucesful : R.string.acceptsdk_progress__declined));

            FrameLayout progressSecion = findViewById(R.id.progress_section);

            if (progressSecion != null)
                progressSecion.setVisibility(View.GONE);

            sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        });
    }

    @Override
    public void showProgress(final int id, final boolean animating) {

        // -1 means no resource and clears the text, e.g. showProgress(-1, false) empties the
        // status and hides the spinner.
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

        showProgress(id == -1 ? "" : getString(id), animating);
    }

    @Override
    public void showProgress(final String message, final boolean animating) {
        // The broadcast goes out even after onDestroy, but the view changes are skipped then. The
        // animating flag switches the spinner between visible and invisible.
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

        runOnUiThreadIfNotDestroyed(() -> {
            findViewById(R.id.progress_section).setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(animating ? View.VISIBLE : View.INVISIBLE);
            ((TextView) findViewById(R.id.status)).setText(message);
            ((TextView) findViewById(R.id.status)).setGravity(Gravity.CENTER);
        });
    }

    //endregion

    //region UI helpers

    private void enableBackButton() {
        // Gives the end button its active background and routes taps to onClick. Nothing happens
        // if relEndButton is absent.
        runOnUiThreadIfNotDestroyed(() -> {
            RelativeLayout vLayout = findViewById(R.id.relEndButton);
            if(vLayout!=null){
                vLayout.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.xmetrolila));

                ImageView startImageView = findViewById(R.id.endButton);
                if (startImageView != null)
                    startImageView.setOnClickListener(AutoCardPaymentActivity.this);
            }
        });
    }

    private void enableButtons() {
        // Setting isDiscovered lets back close the screen while idle. The start button turns green
        // and clickable, and then the end button is unlocked.
        isDiscovered = true;

        RelativeLayout vLayout = findViewById(R.id.relStartButton);
        if(vLayout!=null){
            vLayout.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.xmetrogreen));

            ImageView startImageView = findViewById(R.id.startButton);
            if (startImageView != null)
                startImageView.setOnClickListener(AutoCardPaymentActivity.this);
        }
        enableBackButton();
    }

    private void disableButtons() {
        // Clearing isDiscovered marks a search in progress, so back is refused and the first
        // reader list is handled. Both buttons turn grey and lose their listeners, so taps do
        // nothing until enableBackButton or the success screen restores the end button.
        isDiscovered = false;

        RelativeLayout vLayout = findViewById(R.id.relStartButton);
        if(vLayout!=null){
            vLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.xmetrogrey, null));

            ImageView startImageView = findViewById(R.id.startButton);
            if (startImageView != null)
                startImageView.setOnClickListener(null);
        }
        vLayout = findViewById(R.id.relEndButton);
        if(vLayout!=null){
            vLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.xmetrogrey, null));

            ImageView startImageView = findViewById(R.id.endButton);
            if (startImageView != null)
                startImageView.setOnClickListener(null);
        }
    }

    @Override
    public void finishActivity() {
        // Dismisses the tracked dialogs before finishing, so none of them outlives the window.
        clearDialogs();
        AutoCardPaymentActivity.this.finish();
    }
    //endregion

    //region Activity LifeCycle
    //----------------------------------------------------------------------------------------------
    // Activity LifeCycle
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isDiscovered is true, back closes the screen. During a search it only shows a
        // toast for the current mode and returns false without calling super. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           if (isDiscovered)  {
               finish();
               return true;
           }

           ToastHandler.getToastInstance(
                       AutoCardPaymentActivity.this,
                       getString( useTerminalPayment ? R.string.search_not_completed : R.string.search_not_completed_ttp ),
                       Toast.LENGTH_SHORT).show();
           return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismisses both tracked dialogs and forgets them; a second call finds nulls and does nothing.
     */
    private void clearDialogs() {
        if (paymentFlowDialog != null) {
            paymentFlowDialog.dismiss();
            paymentFlowDialog = null;
        }
        if (signatureConfirmationDialog != null) {
            signatureConfirmationDialog.dismiss();
            signatureConfirmationDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        Timber.d("DebugPayment AutoPaymentFlowActivity.onDestroy ");

        // Each receiver is unregistered on the context it was registered with, and pushJobReceiver
        // belongs to the application context.
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(pollingAbortReceiver);
        unregisterReceiver(pollingSuccessReceiver);
        getApplicationContext().unregisterReceiver(pushJobReceiver);
        unregisterReceiver(pushMessageReceiver);
        unregisterReceiver(pollingErrorReceiver);

        // Polling stops whatever the payment result was.
        if (DependencyRegistry.getInstance().notNull())
            if(DependencyRegistry.getInstance().mobilePaymentChecker()!=null)
                DependencyRegistry.getInstance().mobilePaymentChecker().stopPolling();

        // A discovery or collection that is still running is cancelled, and errors from the cancel
        // are only logged.
        if (asyncFuncRef != null && !asyncFuncRef.isCompleted()) {
            try {
                asyncFuncRef.cancel(new Callback() {
                    @Override
                    public void onSuccess() {
                        Timber.d("DebugPayment cancel of discoverFunc succeeded");
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        Timber.d("DebugPayment could not cancel of discoverFunc: " + e.getErrorMessage());
                    }
                });
            } catch (Exception we) {
                Timber.d("DebugPayment could not cancel of discoverFunc: " + we.getLocalizedMessage());
            }
        }

        taxButtonProvider = null;

        asyncFuncRef = null;

        clearDialogs();

        isDiscovered = false;

        // A connected reader is disconnected before the listeners are set to null.
        if (selectedReader != null) {
            Terminal.getInstance().disconnectReader(new Callback() {
                @Override
                public void onSuccess() {
                    Timber.d("DebugPayment disconnected reader successfully");
                }

                @Override
                public void onFailure(@NonNull TerminalException e) {
                    Timber.d("DebugPayment could not disconnect from reader: " + e.getErrorMessage());
                }
            });
            selectedReader = null;
        }

        terminalListener = null;
        localListener = null;
        bluetoothListener = null;
        super.onDestroy();
        // isDestroyed is set before handlePaymentInterrupt runs, so its UI update is dropped. The
        // signature dialog it would dismiss was already cleared by clearDialogs above.
        try {
            isDestroyed = true;
            handlePaymentInterrupt();
        } catch (Exception ignored) {
        }
    }


    //endregion

}
