/*
 * Shows one job's details and price, lets the driver pick a tax rate and start a mobile payment,
 * then displays the QR code, link and PIN that arrive by broadcast and animates the outcome. setup
 * registers nine broadcast receivers and builds the tax buttons, and setUpUI fills the detail view
 * from the displayed token. The start button runs the waiting animation and, one second later,
 * issues the payment. Completed, aborted and error broadcasts clear paymentStarted, clear the QR
 * area and run timed success or failure sequences through the shared handler. afterDestroy
 * unregisters every receiver that setup registered.
 */
package com.elledor.mytaxidriver.activities.metro.AutoMobilePayment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.ClaimcodeActivity;
import com.elledor.mytaxidriver.activities.metro.AnimatedTick.SubmissionStatusDrawable;
import com.elledor.mytaxidriver.activities.metro.AutoBaseActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.ImageDelegate;
import com.elledor.mytaxidriver.helper.ImageLoader;
import com.elledor.mytaxidriver.helper.ParseTools;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.enums.Extras;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

/**
 * Acts as the click listener for the start, cancel, abort and helper buttons, and as the
 * ImageDelegate that receives the fetched QR bitmap from imageLoader.
 */
public class AutoMobilePaymentActivity extends AutoBaseActivity implements View.OnClickListener, ImageDelegate {
    /**
     * Job found for the displayed token in setUpUI; updatePriceText and the payment and cancel
     * calls read its token, so it must be set before they run.
     */
    TaxiDriverResponse.Job displayedJob = null;
    /**
     * Created with the thread that builds the activity, so every delayed runnable posted here runs
     * on that thread's looper; the animation methods remove pending callbacks from it to stop
     * stale text from appearing.
     */
    Handler handler = new Handler();
    /**
     * Static, so it outlives this instance; while it is true, cancel presses send no further
     * cancellation request.
     */
    public static boolean cancelBtnPressed;
    private ImageLoader imageLoader;
    /**
     * Status icon drawn behind vTickDrawable; icon type 0 is set on setup and reset, 1 on success
     * and 2 on failure.
     */
    private SubmissionStatusDrawable mDrawable;
    //** the taxprovider
    private TaxButtonProvider taxButtonProvider;
    /**
     * Incremented once each time a payment request is issued from the start button.
     */
    protected int testResultsCounter = 0;
    /**
     * Tip amount taken from the completed broadcast and shown by runShowTipMoney; stays 0 when the
     * extra is absent, because Bundle.getDouble defaults to 0.0.
     */
    private double tipMoney = 0;
    /**
     * Paid amount text from the completed broadcast; starts empty and is only replaced by a
     * non-null extra.
     */
    private String price = "";
    /**
     * True while the job's price is zero and the price dialog is open; it blocks the start button
     * until priceUpdatedReceiver or a later setUpUI with a non-zero price clears it.
     */
    private boolean waitForUpdatedPrice = false;
    /**
     * Set when the start button begins a payment and cleared by each outcome broadcast;
     * afterResume, the QR and PIN receivers and the back key all branch on it.
     */
    boolean paymentStarted = false;

    @Override
    public void afterDestroy() {
        imageLoader = null;
        this.taxButtonProvider = null;

        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().mobilePaymentChecker() != null) {
            DependencyRegistry.getInstance().mobilePaymentChecker().stopPolling();
        }
        // Receivers were registered on the application context, so they must be unregistered there
        // too; otherwise they would outlive this activity and keep calling into it.
        getApplicationContext().unregisterReceiver(priceUpdatedReceiver);
        getApplicationContext().unregisterReceiver(priceNotUpdatedReceiver);

        getApplicationContext().unregisterReceiver(closePayReceiver);
        getApplicationContext().unregisterReceiver(pinCodeReceiver);
        getApplicationContext().unregisterReceiver(qrCodeReceiver);
        getApplicationContext().unregisterReceiver(this.claimCodeReceiver);
        getApplicationContext().unregisterReceiver(mAbortedReceiver);
        getApplicationContext().unregisterReceiver(mCompletedReceiver);
        getApplicationContext().unregisterReceiver(mErrorReceiver);

        super.afterDestroy();
    }

    @Override
    public void setup() {
        this.paymentStarted = false;
        imageLoader = new ImageLoader();
        // Same screen number that afterResume adds to the router history.
        mScreenNumber = 49;
        mLayoutIdentifier = R.id.autoMobilePayLayout;
        if (config.getFlagFullscreen()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestFeature must come before setContentView, or the framework throws; that is why
            // the fullscreen block sits above the layout inflation.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.automobilepay);
        SystemTools.updateScreenOrientationForActivity(this);
        // Keeps the display awake while the driver waits for the customer to pay.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The drawable becomes the background of vTickDrawable and starts in the neutral icon type
        // 0 until an outcome switches it.
        mDrawable = new SubmissionStatusDrawable(this);

        final View iconDrawableView = findViewById(R.id.vTickDrawable);
        if (iconDrawableView != null) {
            iconDrawableView.setBackground(mDrawable);
            mDrawable.setIconType(0);
        }
        Button cancelPayment = findViewById(R.id.autoMobilePayCancelButton);
        if (cancelPayment != null) {
            cancelPayment.setOnClickListener(this);
        }

        Button startPayment = findViewById(R.id.autoMobilePayStartButton);

        if (startPayment != null) {
            startPayment.setOnClickListener(this);
        }

        Button cancelShownPayment = findViewById(R.id.autoMobileCancelPaymentButton);
        if (cancelShownPayment != null) {
            cancelShownPayment.setOnClickListener(this);
        }

        // Each action string gets its own filter and receiver; the nine registrations here must
        // match the nine unregistrations in afterDestroy.
        IntentFilter priceUpdatedReceiver = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_PRICEUPDATED");
        registerAppReceiver(this.priceUpdatedReceiver, priceUpdatedReceiver);

        IntentFilter priceNotUpdatedReceiver = new IntentFilter("com.elledor.taxibutton.intent.action.RESPONSE_PRICENOTUPDATED");
        registerAppReceiver(this.priceNotUpdatedReceiver, priceNotUpdatedReceiver);


        IntentFilter f = new IntentFilter("com.elledor.taxibutton.intent.action.MOBILEPAY_COMPLETED");
        registerAppReceiver(mCompletedReceiver, f);

        IntentFilter f2 = new IntentFilter("com.elledor.taxibutton.intent.action.MOBILEPAY_ERROR");
        registerAppReceiver(mErrorReceiver, f2);

        IntentFilter f3 = new IntentFilter("com.elledor.taxibutton.intent.action.MOBILEPAY_ABORTED");
        registerAppReceiver(mAbortedReceiver, f3);

        IntentFilter fshowclaimcode = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWCLAIMCODE");
        registerAppReceiver(this.claimCodeReceiver, fshowclaimcode);

        IntentFilter closePayRcv = new IntentFilter("com.elledor.taxibutton.intent.action.CLOSEMOBILEPAY");
        registerAppReceiver(this.closePayReceiver, closePayRcv);

        IntentFilter f4 = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWQRCODE");
        registerAppReceiver(qrCodeReceiver, f4);

        IntentFilter f5 = new IntentFilter("com.elledor.taxibutton.intent.action.SHOWPINCODE");
        registerAppReceiver(pinCodeReceiver, f5);

        // Built only once; afterDestroy sets it back to null. The provider gets the configured tax
        // list and this activity.
        if (taxButtonProvider == null) {
            this.taxButtonProvider = new TaxButtonProvider(getVars().getTaxes(), this);
        }

        LinearLayout taxLayout = findViewById(R.id.llTaxButtons);
        if (taxLayout != null) {
            taxLayout.setVisibility(View.VISIBLE);
        }
        setUpUI();
    }

    /**
     * On API 33 and above, the platform overload takes the RECEIVER_NOT_EXPORTED flag directly; on
     * older versions, ContextCompat applies the same not-exported flag. Either way only this app's
     * own broadcasts reach the receiver, and registration is on the application context.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    //** handle claimed code
    private void handleShowClaimCode(String ClaimedCode) {
        // Opens the claim code screen with the code as the ClaimedCode extra;
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is added to the intent.
        Intent showClaim = new Intent(this, ClaimcodeActivity.class);
        showClaim.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        showClaim.putExtra("ClaimedCode", ClaimedCode);
        startActivity(showClaim);
    }

    /**
     * Resets the screen to the detail state, hiding the QR area and progress and showing the
     * detail scroll, then fills the fields from the job matching the displayed token. When the
     * token or job is missing, the fields keep their previous values. It also decides whether the
     * zero-price dialog is needed and highlights the tax button from job data.
     */
    public void setUpUI() {
        String token = DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
        ScrollView qrCode = (ScrollView) findViewById(R.id.relQRCode);
        if (qrCode != null) {
            qrCode.setVisibility(View.GONE);
            scrollViewDown(qrCode);
        }

        ImageView iv = (ImageView) findViewById(R.id.imgQRCode);
        // The QR image goes back to wrap_content only while no payment is running, so an enlarged
        // code stays enlarged across a resume mid-payment.
        if (iv != null && !this.paymentStarted) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(layoutParams);
        }



        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        TextView tvProgressBar = (TextView) findViewById(R.id.progressBarText);
        if (tvProgressBar != null) {
            tvProgressBar.setVisibility(View.GONE);
        }

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollautoMobilePayDetail);
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }

        // displayedJob is assigned before updatePriceText, because that method looks up job data
        // by displayedJob.token.
        if (token != null) {
            TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithTokenInRedBlackList(token);
            if (job != null) {
                displayedJob = job;
                TextView name = (TextView) findViewById(R.id.autoMobilePayTitle);
                TextView time = (TextView) findViewById(R.id.autoMobilePayZeit);
                TextView street = (TextView) findViewById(R.id.autoMobilePayStrasse);
                TextView ort = (TextView) findViewById(R.id.autoMobilePayOrt);
                TextView zahl = (TextView) findViewById(R.id.autoMobilePayPers);
                TextView distance = (TextView) findViewById(R.id.autoMobilePayEntf);
                updatePriceText();

                TextView priceBold = findViewById(R.id.txtPrice);
                priceBold.setVisibility(View.GONE);

                name.setText(displayedJob.customer.name);
                street.setText(displayedJob.street + "");
                ort.setText(displayedJob.city + "");
                zahl.setText(DependencyRegistry.getInstance().resources().getString(R.string.Detail_NumberGuests) + ":" + displayedJob.taxisize);
                time.setText(ParseTools.getTimeString(displayedJob));
                distance.setText(displayedJob.distance + " " + getString(R.string.Unit_Kilometers));

                // A price of "0" or "0.0" opens the price dialog once and sets
                // waitForUpdatedPrice. The dialog is not reopened on later calls while still
                // waiting. Once the price reads non-zero, the flag is cleared. Any other text,
                // such as "0.00", counts as non-zero.
                TaxiDriverResponse.JobData mJobData = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(this.displayedJob.token);

                // if price is 0, get accept and enter new price.
                if (mJobData != null && (mJobData.price != null && (mJobData.price.equals("0.0") || (mJobData.price.equals("0"))) && !this.waitForUpdatedPrice)) {
                    // wait for an updated price
                    this.waitForUpdatedPrice = true;
                    getAlerts().showMobilePaymentPriceDialogue(displayedJob);
                } else if (this.waitForUpdatedPrice && !(mJobData != null && mJobData.price != null && (mJobData.price.equals("0.0") || mJobData.price.equals("0"))))
                    // reset flag
                    this.waitForUpdatedPrice = false;

                //** set highlighted tax button from jobdata2
                TaxiDriverResponse.JobData2 mJobData2 = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(this.displayedJob.token);
                // free13 carries a tax rate for this job; when present, the tax list is rebuilt
                // with it added and the matching button is highlighted.
                if (mJobData2 != null && mJobData2.free13 != null && mJobData2.free13.length() > 0) {

                    taxButtonProvider.setTaxiItems(ParseTools.getTaxesArrayByAdding(getVars().getTaxes(), mJobData2.free13));

                    try {
                        // A free13 value that is not a number throws here and skips only the
                        // highlight; the rebuilt tax list is kept.
                        Float value = Float.parseFloat(mJobData2.free13);
                        taxButtonProvider.highlightTaxButton(value);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * The 500 ms delay gives the newly shown QR content time to be laid out before fullScroll
     * measures the scroll range and jumps to its bottom.
     */
    private void scrollViewDown(final ScrollView qrCode) {
        if (this.handler != null && qrCode != null) {
            this.handler.postDelayed(() -> runOnUiThread(() ->
                    qrCode.fullScroll(ScrollView.FOCUS_DOWN)), 500);
        }
    }

    @Override
    public void afterResume() {
        getRouter().addScreenToHistory(49);
        SystemTools.updateScreenOrientationForActivity(this);

        if (this.paymentStarted) {
            //payment has already started, don't reload QR-Code
            showQRCode();
        } else {
            setUpUI();
        }
    }

    /**
     * Writes the job's price, padded to two decimals and suffixed with " €", into both price
     * views. For example, "12.5" has its dot at index 2 and length 4, so a "0" is added to give
     * "12.50 €". "12" has no dot and becomes "12 €", and "12.50" stays as is. Nothing changes when
     * no job data or price exists.
     */
    public void updatePriceText() {
        TextView txtPrice = (TextView) findViewById(R.id.autoMobilePayMehr);
        TextView txtPriceBold = (TextView) findViewById(R.id.txtPrice);
        TaxiDriverResponse.JobData mJobData = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(this.displayedJob.token);

        if (mJobData != null && mJobData.price != null) {
            String price = mJobData.price;
            // Padding is only added when exactly one digit follows the first dot; two or more
            // digits are left untouched.
            int idx = price.indexOf('.');
            if (idx >= 0 && price.length() - idx == 2)
                price = mJobData.price + "0";
            // else- 3 no change

            price += " €";
            txtPrice.setText(price);
            if (txtPriceBold != null) {
                txtPriceBold.setText(price);
            }
        }
    }

    /**
     * Switches from the detail view to the waiting state. It shows the progress bar and text and
     * the yellow circle, and hides the status icon. The start and abort rows are swapped for the
     * cancel-payment holder, and the detail layout fades out, held by setFillAfter.
     */
    public void startPaymentAnimation() {
        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        TextView mProgressBarText = (TextView) findViewById(R.id.progressBarText);
        if (mProgressBarText != null) {
            mProgressBarText.setVisibility(View.VISIBLE);
        }

        View mIconDrawable = findViewById(R.id.vTickDrawable);
        if (mIconDrawable != null) {
            mIconDrawable.setVisibility(View.GONE);
        }

        if (mDrawable != null) {
            mDrawable.setIconType(0);
        }

        ImageView yellowCircle = (ImageView) findViewById(R.id.autoMobilePayCircle);
        if (yellowCircle != null) {
            yellowCircle.setVisibility(View.VISIBLE);
        }

        RelativeLayout startButtonLayout = findViewById(R.id.relStartButton);
        if (startButtonLayout != null) {
            startButtonLayout.setVisibility(View.GONE);
        }

        RelativeLayout abortButtonLayout = findViewById(R.id.relautoMobilePayCancelField);
        if (abortButtonLayout != null) {
            abortButtonLayout.setVisibility(View.GONE);
        }

        LinearLayout cancelButtonLayout = findViewById(R.id.llCancelButtonHolder);
        if (cancelButtonLayout != null) {
            cancelButtonLayout.setVisibility(View.VISIBLE);
        }

        // Both backgrounds are TransitionDrawables; resetTransition puts them back to their first
        // layer, in case an earlier success or failure left them switched.
        View imgBack = findViewById(R.id.imgBack);
        if (imgBack != null) {
            ((TransitionDrawable) imgBack.getBackground()).resetTransition();
        }

        LinearLayout mDetailLayout = (LinearLayout) findViewById(R.id.llautoMobilePayDetail);
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fadeoutautopay);

        // The previous fade is cleared before starting, so an in-flight fade-in from
        // reversePaymentAnimation cannot fight this fade-out.
        if (mDetailLayout != null && anim1 != null) {
            anim1.reset();
            mDetailLayout.clearAnimation();
            anim1.setFillAfter(true);
            mDetailLayout.startAnimation(anim1);
        }

        // The cancel-payment button goes back to its gray, small-text cancel label, the same state
        // reversePaymentAnimation restores.
        Button cancelPayment = findViewById(R.id.autoMobileCancelPaymentButton);
        if (cancelPayment != null) {
            ((TransitionDrawable) cancelPayment.getBackground()).resetTransition();
            cancelPayment.setTextColor(getResources().getColor(R.color.darkgray));
            cancelPayment.setText(getString(R.string.mobilepay_cancel));
            cancelPayment.setTextSize(16);
        }
    }

    /**
     * Undoes the start and outcome animations to show the detail view again. It hides the result,
     * price and tip texts and the icon, fades the detail layout back in, restores the start and
     * abort rows and the tax buttons, and resets both transition backgrounds and the cancel
     * button's label.
     */
    public void reversePaymentAnimation() {
        // Pending text runnables are removed first, so a success or failure message posted with a
        // 2100 ms delay cannot appear after the screen has been reset.
        handler.removeCallbacks(runShowFailureText);
        handler.removeCallbacks(runShowSuccessText);

        TextView showResult = findViewById(R.id.txtRunning);
        TextView price = findViewById(R.id.txtPrice);

        if (showResult != null) {
            showResult.setVisibility(View.GONE);
        }

        if (price != null) {
            price.setVisibility(View.GONE);
        }

        View mIconDrawable = findViewById(R.id.vTickDrawable);
        if (mIconDrawable != null) {
            mIconDrawable.setVisibility(View.GONE);
        }

        mDrawable.setIconType(0);

        ImageView yellowCircle = (ImageView) findViewById(R.id.autoMobilePayCircle);
        if (yellowCircle != null) {
            yellowCircle.setVisibility(View.INVISIBLE);
        }
        LinearLayout mDetailLayout = (LinearLayout) findViewById(R.id.llautoMobilePayDetail);
        // Mirrors the fade-out in startPaymentAnimation: the old animation is cleared and
        // setFillAfter keeps the layout fully visible when the fade-in ends.
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fadeinautopay);
        anim1.reset();
        mDetailLayout.clearAnimation();
        anim1.setFillAfter(true);
        mDetailLayout.startAnimation(anim1);

        RelativeLayout startButtonLayout = findViewById(R.id.relStartButton);
        if (startButtonLayout != null) {
            startButtonLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout abortButtonLayout = findViewById(R.id.relautoMobilePayCancelField);
        if (abortButtonLayout != null) {
            abortButtonLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout cancelButtonLayout = findViewById(R.id.llCancelButtonHolder);
        if (cancelButtonLayout != null) {
            cancelButtonLayout.setVisibility(View.GONE);
        }

        LinearLayout taxLayout = findViewById(R.id.llTaxButtons);
        if (taxLayout != null) {
            taxLayout.setVisibility(View.VISIBLE);
        }

        View imgBack = findViewById(R.id.imgBack);
        if (imgBack != null) {
            ((TransitionDrawable) imgBack.getBackground()).resetTransition();
        }

        Button cancelPayment = findViewById(R.id.autoMobileCancelPaymentButton);
        if (cancelPayment != null) {
            ((TransitionDrawable) cancelPayment.getBackground()).resetTransition();
            cancelPayment.setTextColor(getResources().getColor(R.color.darkgray));
            cancelPayment.setText(getString(R.string.mobilepay_cancel));
            cancelPayment.setTextSize(16);
        }

        // The tip runnable is posted at 2800 ms on success; removing it keeps the tip text from
        // reappearing after the reset.
        this.handler.removeCallbacks(runShowTipMoney);
        final TextView price1 = (TextView) findViewById(R.id.txtTipMoney);
        if (price1 != null) {
            price1.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the success sequence. The QR area is hidden, the backgrounds blend from yellow to
     * green over 700 ms, and the status icon switches to type 1. The accepted text follows at 2100
     * ms and the paid amount and tip at 2800 ms. The cancel button becomes the large white confirm
     * button.
     */
    public void startSuccessAnimation() {
        this.hideQRCode();
        View imgBack = findViewById(R.id.imgBack);
        if (imgBack != null) {
            // A fresh TransitionDrawable is set before startTransition, so the blend always starts
            // from its first layer.
            imgBack.setBackground(getResources().getDrawable(R.drawable.transitionyellowgreen));
            ((TransitionDrawable) imgBack.getBackground()).startTransition(700);
        }

        final TextView resultTV = (TextView) findViewById(R.id.txtRunning);
        TextView price = (TextView) findViewById(R.id.txtPrice);
        if (resultTV != null && price != null) {
            resultTV.setText("");
            price.setText("");

            // A text color of 0 is fully transparent; runShowSuccessText later fades it from 0 to
            // white, so the text appears by fading in rather than popping.
            resultTV.setTextColor(0);
            price.setTextColor(0);
        }

        LinearLayout taxLayout = findViewById(R.id.llTaxButtons);
        if (taxLayout != null) {
            taxLayout.setVisibility(View.GONE);
        }

        View mIconDrawable = findViewById(R.id.vTickDrawable);
        if (mIconDrawable != null) {
            mIconDrawable.setVisibility(View.VISIBLE);
        }

        // The figure is shown now and hidden again by runShowSuccessText when the text takes its
        // place.
        mDrawable.showFigure();
        mDrawable.setIconType(1);

        // 2100 ms lets the icon play before the text replaces it; runShowTipMoney at 2800 ms then
        // overwrites the same two views with the amount and tip.
        handler.postDelayed(runShowSuccessText, 2100);

        final Button cancelPayment = findViewById(R.id.autoMobileCancelPaymentButton);
        if (cancelPayment != null) {
            cancelPayment.setBackground(getResources().getDrawable(R.drawable.transitionyellowgreen));
            ((TransitionDrawable) cancelPayment.getBackground()).startTransition(700);

            Integer colorFrom = getResources().getColor(R.color.darkgray);
            Integer colorTo = getResources().getColor(R.color.white);
            // ArgbEvaluator blends each color channel separately, so the label fades smoothly from
            // dark gray to white instead of stepping through unrelated int values.
            ValueAnimator mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            mColorAnimation.addUpdateListener(animator -> {
                cancelPayment.setTextColor((Integer) animator.getAnimatedValue());
            });
            mColorAnimation.start();

            cancelPayment.setText(getString(R.string.mobilepay_confirm));
            cancelPayment.setTextSize(24);
        }

        // Posted after the success text, so the final screen shows the amount and tip rather than
        // the generic accepted message.
        handler.postDelayed(runShowTipMoney, 2800);
    }

    /**
     * Failure counterpart of startSuccessAnimation. It uses icon type 2, a yellow-to-red
     * background and the failed text at 2100 ms. The tip line is hidden and no tip runnable is
     * posted.
     */
    public void startFailureAnimation() {
        this.hideQRCode();
        final TextView showResult = findViewById(R.id.txtRunning);
        TextView price = findViewById(R.id.txtPrice);

        if (showResult != null && price != null) {
            showResult.setText("");
            price.setText("");

            showResult.setTextColor(0);
            price.setTextColor(0);
        }

        View mIconDrawable = findViewById(R.id.vTickDrawable);
        if (mIconDrawable != null) {
            mIconDrawable.setVisibility(View.VISIBLE);
        }

        mDrawable.showFigure();
        mDrawable.setIconType(2);
        // Posted with zero delay rather than run inline, so the background change runs on a later
        // pass of the looper after this method returns.
        this.handler.postDelayed(runYellowToRedBackground, 0);
        LinearLayout taxLayout = findViewById(R.id.llTaxButtons);
        if (taxLayout != null) {
            taxLayout.setVisibility(View.GONE);
        }

        // Same 2100 ms pause as on success, so the failure icon plays before the text appears.
        handler.postDelayed(runShowFailureText, 2100);
        Button cancelPayment = findViewById(R.id.autoMobileCancelPaymentButton);
        if (cancelPayment != null) {
            cancelPayment.setBackground(getResources().getDrawable(R.drawable.transitionyellowred));
            ((TransitionDrawable) cancelPayment.getBackground()).startTransition(700);
            Integer colorFrom = getResources().getColor(R.color.darkgray);
            Integer colorTo = getResources().getColor(R.color.white);
            ValueAnimator mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            mColorAnimation.addUpdateListener(animator -> cancelPayment.setTextColor((Integer) animator.getAnimatedValue()));
            mColorAnimation.start();
            cancelPayment.setText(getString(R.string.mobilepay_confirm));
            cancelPayment.setTextSize(24);
        }

        final TextView price1 = (TextView) findViewById(R.id.txtTipMoney);

        if (price1 != null) {
            price1.setVisibility(View.GONE);
        }
    }

    /**
     * First leaves the enlarged QR view if it is open. Then the cancel button's label decides the
     * action: a label reading "ok" in any case dismisses the result screen and returns to the main
     * screen. Any other label asks the server to cancel the payment for the displayed job.
     */
    private void handleCancelButtonClick() {
        // fullScreen toggles the system UI flags, so it is called only when the image is enlarged;
        // there the flags are set and a second toggle clears them.
        if (isImageFitToScreen) {
            isImageFitToScreen = false;
            ImageView imageView = (ImageView) findViewById(R.id.imgQRCode);
            if (imageView != null) {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setVisibility(View.GONE);
            }

            fullScreen();//leave fullscreen-mode
        }

        Button btn = findViewById(R.id.autoMobileCancelPaymentButton);
        // The label text is the only state consulted here; changing the confirm string resource to
        // something other than "ok" would change this branch.
        if (btn.getText().toString().toLowerCase().equals("ok")) {
            runOnUiThread(() -> {
                cleanUI();

                handler.removeCallbacks(runShowRed);
                handler.removeCallbacks(runShowSuccessText);
                hideQRCode();

                reversePaymentAnimation();
                // The 500 ms wait lets the fade-in from reversePaymentAnimation run before the
                // router leaves this screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getRouter().doStartAutoMain();
                            }
                        });
                    }
                }, 500);
            });
        } else {
            // The cancel request goes out only while the static flag is false and a job token is
            // known; the flag is set first, so repeated presses send nothing more.
            if (!AutoMobilePaymentActivity.cancelBtnPressed) {
                AutoMobilePaymentActivity.cancelBtnPressed = true;

                if (this.displayedJob != null && this.displayedJob.token != null) {
                    DependencyRegistry.getInstance().rest().doIssueMobilePaymentCancel(this.displayedJob.token);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.autoMobileCancelPaymentButton) {
            this.handleCancelButtonClick();
        } else if (id == R.id.autoMobilePayStartButton) {
            //** if still waiting for an updated price, don't start the pick
            if (this.waitForUpdatedPrice) {
                // While the price is zero the payment must not start; the price dialog is shown
                // again instead, and the click ends here either way.
                if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
                    if (getAlerts() == null) {
                        return;
                    }
                    getAlerts().showMobilePaymentPriceDialogue(displayedJob);
                }
                return;
            }

            // Set before the animations, so QR and PIN broadcasts arriving from now on are shown
            // and afterResume keeps the waiting screen.
            this.paymentStarted = true;

            runOnUiThread(() -> {
                startPaymentAnimation();
                showQRCode();
                // The request is issued 1000 ms after the animation starts. Job data is looked up
                // again at that moment, so a price updated in the meantime is used.
                handler.postDelayed(() -> {
                    if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null) {
                        TaxiDriverResponse.JobData mJobData = this.displayedJob == null ? null : DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(this.displayedJob.token);
                        TaxiDriverResponse.JobData2 mJobData2 = this.displayedJob == null ? null : DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(this.displayedJob.token);

                        // Same two-decimal padding as updatePriceText, without the euro suffix;
                        // "8.5" is sent as "8.50". Without job data or a price, no request is sent
                        // and the waiting screen stays up.
                        if (mJobData != null && mJobData.price != null) {
                            String price = mJobData.price;
                            int idx = price.indexOf('.');
                            if (idx >= 0 && price.length() - idx == 2)
                                price = mJobData.price + "0";
                            // else- 3 no change

                            String extra = "";
                            // free8 is passed as the extra field, or an empty string when the
                            // second job data or its free8 is missing.
                            if (mJobData2 != null) {
                                if (mJobData2.free8 != null)
                                    extra = mJobData2.free8 + "";
                            }
                            testResultsCounter++;
                            // Sends the token, the job's street, the padded price and the tax item
                            // chosen in the tax button provider.
                            DependencyRegistry.getInstance().rest().doIssueMobilePayment(this.displayedJob.token, this.displayedJob.street, price, this.taxButtonProvider.chosenTaxItem, extra);
                        }
                    }
                }, 1000);
            });
        } else if (id == R.id.autoMobilePayCancelButton) {
            // The plain cancel button leaves the screen without touching any payment.
            if (DependencyRegistry.getInstance().notNull()) {
                if (getRouter() == null) {
                    return;
                }
                getRouter().doStartAutoMain();
            }
        } else if (id == R.id.helperBtn) {
            // The helper button only gets this activity as its listener once a PIN or QR bitmap
            // has arrived.
            getAlerts().showPaymentHelperDialog();
        }
    }

    //** hide all ui elements beneath the new qrcode and pin-msg
    private void hideQRCode() {
        // Uses INVISIBLE rather than GONE, so the hidden views keep their space while the outcome
        // animation plays; the helper is only touched when currently visible.
        TextView msg1 = (TextView) findViewById(R.id.txtLink);
        if (msg1 != null)
            msg1.setVisibility(View.INVISIBLE);

        TextView msg2 = (TextView) findViewById(R.id.txtQRPIN);
        if (msg2 != null)
            msg2.setVisibility(View.INVISIBLE);

        TextView msg3 = (TextView) findViewById(R.id.helperBtn);
        if (msg3 != null && msg3.getVisibility() == View.VISIBLE) {
            msg3.setVisibility(View.INVISIBLE);
        }

        LinearLayout divider = (LinearLayout) this.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.INVISIBLE);
        }
        ImageView qrcode = (ImageView) this.findViewById(R.id.imgQRCode);
        if (qrcode != null) {
            qrcode.setVisibility(View.INVISIBLE);
        }

        ScrollView scroll = (ScrollView) findViewById(R.id.relQRCode);
        if (scroll != null) {
            scroll.setVisibility(View.INVISIBLE);
        }
    }

    //********************************** Broadcasts ****************************************


    private final BroadcastReceiver mCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Outcome broadcasts arrive on the main thread for receivers registered without a
            // handler; the work is still posted with runOnUiThread. paymentStarted is cleared
            // first, so late QR or PIN broadcasts are ignored.
            runOnUiThread(() -> {
                AutoMobilePaymentActivity.this.paymentStarted = false;

                // Tip and paid amount are stored in fields because runShowTipMoney reads them 2800
                // ms later, after this receiver has returned.
                if (intent.getExtras() != null) {
                    AutoMobilePaymentActivity.this.tipMoney = intent.getExtras().getDouble("tip");
                    if (intent.getExtras().getString("price") != null)
                        AutoMobilePaymentActivity.this.price = intent.getExtras().getString("price");
                }

                cleanUI();

                AutoMobilePaymentActivity.this.startSuccessAnimation();
            });
        }
    };

    /**
     * Aborted and error broadcasts are handled the same way: both end the payment, clear the QR
     * area and play the failure sequence.
     */
    private final BroadcastReceiver mAbortedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> {
                AutoMobilePaymentActivity.this.paymentStarted = false;
                cleanUI();
                AutoMobilePaymentActivity.this.startFailureAnimation();
            });
        }
    };

    private final BroadcastReceiver mErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> {
                AutoMobilePaymentActivity.this.paymentStarted = false;
                cleanUI();
                AutoMobilePaymentActivity.this.startFailureAnimation();
            });
        }
    };

    private final BroadcastReceiver claimCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The claim code is read from the ClaimedCode extra, and the next screen is opened on
            // the UI thread.
            final String ClaimedCode = intent.getExtras().getString("ClaimedCode");
            runOnUiThread(() -> handleShowClaimCode(ClaimedCode));
        }
    };

    /**
     * Shows the QR area and starts fetching the image at the link from the QRCODE extra, but only
     * while a payment is running, so a code arriving after the outcome is dropped.
     */
    private final BroadcastReceiver qrCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            runOnUiThread(() -> {
                if (intent.getExtras() != null) {
                    String link = intent.getExtras().getString(Extras.QRCODE);
                    if (link != null) {
                        if (AutoMobilePaymentActivity.this.paymentStarted) { //do not show QR-Code if payment has already finished
                            showQRCode();
                            loadQrPicture(link);
                        }
                    }
                }
            });
        }
    };

    /**
     * Ensures the QR area is visible, then fetches the image on a background thread; the bitmap
     * comes back through receiveBitmap. When imageLoader has been cleared by afterDestroy, no
     * fetch starts.
     */
    public void loadQrPicture(String url) {
        showQRCode();
        if (imageLoader != null)
            imageLoader.fetchBitmapOnThread(url, this);
    }

    /**
     * While a payment runs, shows the link extra and the formatted PIN, and re-enables the helper
     * button. The link and the PIN are applied separately, so either one can arrive alone.
     */
    private final BroadcastReceiver pinCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> {
                if (intent.getExtras() != null) {
                    if (AutoMobilePaymentActivity.this.paymentStarted) {
                        TextView link = findViewById(R.id.txtLink);
                        String url = intent.getExtras().getString("com.elledor.taxibutton.intent.extras.LINK");
                        if (link != null && url != null) {
                            link.setText(url);
                            link.setVisibility(View.VISIBLE);
                        }

                        String pin = intent.getExtras().getString(Extras.PINCODE);
                        if (pin != null) {
                            showQRCode();
                            TextView code = findViewById(R.id.txtQRPIN);
                            if (code != null) {
                                // R.string.qrpin is a format string that takes the raw PIN as its
                                // single argument.
                                pin = getString(R.string.qrpin, pin);
                                code.setText(pin);
                                code.setVisibility(View.VISIBLE);
                            }
                        }
                        TextView helper = findViewById(R.id.helperBtn);
                        // The helper is shown only when hideQRCode left it INVISIBLE; after
                        // cleanUI it is GONE, and then only receiveBitmap shows it again.
                        if (helper != null && helper.getVisibility() == View.INVISIBLE) {
                            helper.setVisibility(View.VISIBLE);
                            helper.setOnClickListener(AutoMobilePaymentActivity.this);
                        }
                    }
                }
            });
        }
    };

    /**
     * Only closes the price dialog; waitForUpdatedPrice stays true, so the start button keeps
     * reopening the dialog.
     */
    private final BroadcastReceiver priceNotUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> {
                if (DependencyRegistry.getInstance().notNull()) {
                    if (getAlerts() == null) {
                        return;
                    }
                    getAlerts().closeDialog();
                }
            });
        }
    };

    /**
     * A non-null price extra confirms the update: the dialog is replaced by a fixed German
     * confirmation, the price views are refreshed from job data, and the start block is lifted.
     */
    private final BroadcastReceiver priceUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> {
                if (intent.getExtras() != null) {
                    // The new value itself is not used; updatePriceText reads the price again from
                    // the job data.
                    String updatedPrice = intent.getStringExtra("com.elledor.mytaxidriver.job.price");
                    if (updatedPrice != null) {
                        if (DependencyRegistry.getInstance().notNull() && getAlerts() != null) {
                            getAlerts().closeDialog();
                            getAlerts().showAcceptedMessage("Der Preis wurde erfolgreich aktualisiert. Du kannst die mobile Bezahlung jetzt starten.");
                        }
                        //*update price view
                        updatePriceText();

                        waitForUpdatedPrice = false;
                    }
                }
            });
        }
    };

    /**
     * Resets the screen as the "ok" path of handleCancelButtonClick does, without its fullscreen
     * handling, and returns to the main screen after 500 ms.
     */
    private final BroadcastReceiver closePayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> {
                cleanUI();

                handler.removeCallbacks(runShowRed);
                handler.removeCallbacks(runShowSuccessText);
                reversePaymentAnimation();

                // The delay matches the cancel path and lets the fade-in start before the router
                // leaves this screen.
                handler.postDelayed(() -> runOnUiThread(() -> getRouter().doStartAutoMain()), 500);
            });
        }
    };

    /**
     * Blends the background from yellow to red over 700 ms; startFailureAnimation posts it.
     */
    protected Runnable runYellowToRedBackground = new Runnable() {
        public void run() {
            runOnUiThread(() -> {
                View imgBack = findViewById(R.id.imgBack);
                if (imgBack != null) {
                    imgBack.setBackground(getResources().getDrawable(R.drawable.transitionyellowred));
                    ((TransitionDrawable) imgBack.getBackground()).startTransition(700);
                }
            });
        }
    };

    /**
     * Replaces the failure icon with the failed text and the refreshed price, fading both from
     * transparent to white.
     */
    protected Runnable runShowFailureText = new Runnable() {
        public void run() {
            runOnUiThread(() -> {
                final TextView resultTV = findViewById(R.id.txtRunning);
                final TextView price = findViewById(R.id.txtPrice);
                if (resultTV != null && price != null) {
                    mDrawable.hideFigure();
                    updatePriceText();

                    resultTV.setText(R.string.mobilepay_failed);
                    // The start color 0 is fully transparent, matching the color the failure
                    // animation set, so the text fades in.
                    Integer colorFrom = 0;
                    Integer colorTo = getResources().getColor(R.color.white);

                    ValueAnimator mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    mColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            resultTV.setTextColor((Integer) animator.getAnimatedValue());
                            price.setTextColor((Integer) animator.getAnimatedValue());
                        }

                    });
                    mColorAnimation.start();
                }
            });
        }
    };

    /**
     * Success counterpart of runShowFailureText; runShowTipMoney overwrites the same two views 700
     * ms later.
     */
    protected Runnable runShowSuccessText = new Runnable() {
        public void run() {
            runOnUiThread(() -> {
                final TextView resultTV = (TextView) findViewById(R.id.txtRunning);
                final TextView price = (TextView) findViewById(R.id.txtPrice);

                if (resultTV != null && price != null) {
                    mDrawable.hideFigure();
                    updatePriceText();

                    resultTV.setText(R.string.mobilepay_accepted);
                    Integer colorFrom = 0;
                    Integer colorTo = getResources().getColor(R.color.white);

                    ValueAnimator mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    mColorAnimation.addUpdateListener(animator -> {
                        resultTV.setTextColor((Integer) animator.getAnimatedValue());
                        price.setTextColor((Integer) animator.getAnimatedValue());
                    });
                    mColorAnimation.start();
                }
            });
        }
    };

    /**
     * Runs the failure sequence on the UI thread; the "ok" cancel path and closePayReceiver remove
     * it from the handler before resetting the screen.
     */
    Runnable runShowRed = () -> {
        runOnUiThread(new Runnable() {
            public void run() {
                startFailureAnimation();
            }
        });
    };

    /**
     * Shows the final success text with the stored amount and the tip.
     */
    Runnable runShowTipMoney = () -> {
        runOnUiThread(() -> {
            TextView price = findViewById(R.id.txtPrice);
            TextView result = findViewById(R.id.txtRunning);
            if (price != null && result != null) {
                if (AutoMobilePaymentActivity.this.price != null) {
                    String result1 = "Erfolgreiche Bezahlung" + "\n" + AutoMobilePaymentActivity.this.price + " Euro";
                    // String.format uses the default locale, so a tip of 2.5 is shown as "+ 2.50
                    // Euro Trinkgeld" or with a comma under a German locale.
                    price.setText(String.format("+ %.2f Euro Trinkgeld", tipMoney));
                    result.setText(result1);
                } else {
                    result.setText("Erfolgreiche Bezahlung" + "\n");
                }
                price.setVisibility(View.VISIBLE);
                result.setVisibility(View.VISIBLE);
            }
        });
    };
    /**
     * True while the QR image fills the screen; the image click toggles it and
     * handleCancelButtonClick resets it.
     */
    boolean isImageFitToScreen = false;

    /**
     * Hides the QR, link, PIN, helper and progress views with GONE, so they take no space, and
     * brings back the detail scroll view.
     */
    private void cleanUI() {
        TextView msg1 = (TextView) findViewById(R.id.txtLink);
        if (msg1 != null)
            msg1.setVisibility(View.GONE);

        TextView msg2 = (TextView) findViewById(R.id.txtQRPIN);
        if (msg2 != null)
            msg2.setVisibility(View.GONE);

        TextView msg3 = (TextView) findViewById(R.id.helperBtn);
        if (msg3 != null && msg3.getVisibility() == View.VISIBLE) {
            msg3.setVisibility(View.GONE);
        }

        LinearLayout divider = this.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        ImageView qrcode = this.findViewById(R.id.imgQRCode);
        if (qrcode != null) {
            qrcode.setVisibility(View.GONE);
        }

        ScrollView scroll = findViewById(R.id.relQRCode);
        if (scroll != null) {
            scroll.setVisibility(View.GONE);
        }

        ProgressBar progress = findViewById(R.id.progressBar);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        TextView progressPinBar = findViewById(R.id.progressBarText);
        if (progressPinBar != null) {
            progressPinBar.setVisibility(View.GONE);
        }

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollautoMobilePayDetail);
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the QR area visible and scrolls it to the bottom after the delay in scrollViewDown.
     */
    private void showQRCode() {
        ScrollView scroll = (ScrollView) findViewById(R.id.relQRCode);
        if (scroll != null) {
            scroll.setVisibility(View.VISIBLE);
            scrollViewDown(scroll);
        }
    }

    /**
     * Handles the back key. With no payment running, the QR views are cleared, and the key goes to
     * the default handling unless the button reads "ok". During a payment, back behaves like the
     * cancel button, unless the button already reads "ok". In every other case the key is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Button btn = findViewById(R.id.autoMobileCancelPaymentButton);
            // With the result screen up, back is swallowed, so the driver must confirm with the
            // button.
            if (!this.paymentStarted) {
                cleanUI();
                if (btn != null) {
                    if (!btn.getText().toString().toLowerCase().equals("ok")) {// OK-Button
                        return super.onKeyDown(keyCode, event);
                    }
                }
            } else {
                // During a payment a non-"ok" label means the cancel path, so back issues the
                // cancel request.
                if (btn != null) {
                    if (!btn.getText().toString().toLowerCase().equals("ok")) { // OK-Button
                        handleCancelButtonClick();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void fullScreen() {
        // XOR flips the three immersive flags, so two calls restore the original state: flags off
        // become on and the system bars hide, then the next call turns them off again.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // toggle immersive fullscreen mode
        int newUiOptions = uiOptions ^ (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Called from the loader's thread, so the view work is posted to the UI thread; a null bitmap
     * is ignored.
     */
    @Override
    public void receiveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            runOnUiThread(() -> {
                ImageView iv = (ImageView) findViewById(R.id.imgQRCode);
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                    iv.setVisibility(View.VISIBLE);
                    iv.setAdjustViewBounds(true);

                    // Each click switches between a wrap_content preview and a full-size FIT_XY
                    // image and toggles immersive mode to match.
                    iv.setOnClickListener(v -> {
                        if (isImageFitToScreen) {
                            isImageFitToScreen = false;
                            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            iv.setAdjustViewBounds(true);
                        } else {
                            isImageFitToScreen = true;
                            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        fullScreen();
                    });
                }
                LinearLayout divider = this.findViewById(R.id.divider);
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                // The helper is shown here without checking its current visibility, unlike in
                // pinCodeReceiver.
                TextView helper = findViewById(R.id.helperBtn);
                if (helper != null) {
                    helper.setVisibility(View.VISIBLE);
                    helper.setOnClickListener(AutoMobilePaymentActivity.this);
                }
            });
        }
    }

    /**
     * A failed QR download leaves the screen unchanged; the QR area stays as it was.
     */
    @Override
    public void receivedBitmapError(String message) {

    }

}
