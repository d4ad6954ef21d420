package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.IMainActivity;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.activities.uielements.RoundedRectangleView;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.interactors.JobTileManager;
import com.elledor.mytaxidriver.modelLayer.interactors.Maptalk;
import com.elledor.mytaxidriver.modelLayer.networkLayer.ServerCall;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverRequest;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AutoMultistopActivity
        extends AutoBaseDetailActivity
        implements IDestAddressReceiver {
    public TaxiDriverResponse.Job displayedJob = null;           // zu verwendender Auftrag
    IAutoMultistopPresenter presenter = null;
    // interne Daten
    public float highlight_weight = (float) 0.8;                 // Gewichtung der hervorgehobenen Kachel
    private String allreadyShownPriceFromTrigger = "";
    JobTileManager tileManager;
    Friend rovoicefriend;
    RelativeLayout rovoicetab;
    RelativeLayout playvoicetab;
    Handler handler;
    Runnable runHideRoVoiceButton;


    private ArrayList<RelativeLayout> customizedLayouts;
    private ArrayList<Button> customizedButtons;
    private ArrayList<TextView> customizedTextViews;
    private ArrayList<RoundedRectangleView> customizedRects;


    public void tabEndPressed(final List<TaxiDriverResponse.StopData> stopList) {
        if (getVars().isFlagSelectStations() && (stopList == null) && (presenter.getStoplistForToken(displayedJob).size() > 2)) {
            startActivity(new Intent(this, ProceedJobActivity.class));
            return;
        }

        ((IMainActivity) DependencyRegistry.getInstance().activity()).startBlockNewJobTimer();
        boolean hiddenPrice = false;
        boolean requestPriceBeforeLogout = false;
        boolean requirePriceBeforeLogout = false;
        boolean canStillAutoClose = false;
        if (displayedJob != null) {
            TaxiDriverResponse.JobData jobdata = (getJobs() != null) ? getJobs().findAdditionalDataForJob(displayedJob.token) : null;  // Daten des Auftrags
            TaxiDriverResponse.JobData2 jobdata2 = (getJobs() != null) ? getJobs().findAdditionalDataForJob2(displayedJob.token) : null;
            if (jobdata2 != null) if (jobdata2.free10 != null) if (! jobdata2.free10.equals("")) requestPriceBeforeLogout = true;
            if (jobdata2 != null) if (jobdata2.free9 != null) if (jobdata2.free9.equals("2")) requirePriceBeforeLogout = true;
            if (jobdata != null) if (jobdata.free4 != null) if (jobdata.free4.equals("1")) canStillAutoClose = true;
            if (jobdata2 != null) if (jobdata2.free9 != null) if (jobdata2.free9.equals("1")) hiddenPrice = true;

            if (jobdata != null) if (jobdata.price != null) {
                float tripPrice = 0f;
                try {
                    if (! allreadyShownPriceFromTrigger.isEmpty()) {
                        tripPrice = Float.parseFloat(allreadyShownPriceFromTrigger);
                        allreadyShownPriceFromTrigger = "";
                    } else {
                        tripPrice = Float.parseFloat(jobdata.price);
                    }
                } catch (Exception e) {
                }
                if (tripPrice != 0) {
                    String message = getResources().getString(R.string.FixedPrice2);
                    if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) message = getResources().getString(R.string.FixedPrice3);
                    message = String.format(message, tripPrice);
                    if (hiddenPrice == true) {
                        message = getResources().getString(R.string.FixedPrice2Hidden);
                        if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) message = getResources().getString(R.string.FixedPrice3Hidden);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Title_Price);
                    builder.setMessage(message);
                    final float priceValue = tripPrice;
                    builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Timber.d("main dismiss Exception");
                            }
                            handleJobFinished(priceValue, stopList);
                        }
                    });
                    builder.setNegativeButton(R.string.Button_Back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DependencyRegistry.getInstance().notNull()) if (DependencyRegistry.getInstance().activity() != null) {
                                ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = null;
                                ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobileCardPayment = null;
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Timber.d("main dismiss Exception");
                            }
                        }
                    });
                    GraphicTools.setButtonSize(this, builder.show().getButton(DialogInterface.BUTTON_POSITIVE));
                    return;
                }
            }
        }

        boolean askPrice = false;
        String pi = config.getPaymentInfo();
        if ((pi != null) && (pi.equals("2"))) askPrice = true;
        else if ((pi != null) && (pi.equals("1"))) {
            if (displayedJob != null) {
                if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) askPrice = true;
            }
        } else if ((pi != null) && (pi.equals("3"))) {
            TaxiDriverResponse.JobData jobdata = (getJobs() != null) ? (displayedJob != null && displayedJob.token != null) ? getJobs().findAdditionalDataForJob(displayedJob.token) : null : null;  // Daten des Auftrags
            if (jobdata != null) {
                if ((jobdata.invoice != null) && jobdata.invoice.equals("0")) {
                    if ((jobdata.free4 != null) && jobdata.free4.equals("0")) {
                        askPrice = true;
                    }
                }
            }
        }
        if ((requestPriceBeforeLogout == true) || (askPrice == true) || (requirePriceBeforeLogout == true)) {
            showPriceInputDialogue(stopList);
        } else {
            handleJobFinished(0, stopList);
        }
    }

    private void showPriceInputDialogue(List<TaxiDriverResponse.StopData> stopList) {
        final MainActivity mainActivity = (MainActivity) DependencyRegistry.getInstance().activity();
        String title = getString(R.string.Title_Price);
        if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) {
            title = getString(R.string.Title_Rechnungsfahrt);
        }
        String skipButttonText = null;
        View.OnClickListener okListener = null;
        if (displayedJob != null) if (DependencyRegistry.getInstance().jobs().isBillTrip(displayedJob.token)) {
            skipButttonText = getString(R.string.Button_Skip);
            okListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float tripPrice = 0;
                    handleJobFinished(tripPrice, stopList);
                    mainActivity.hideStaticDialogue(true);
                }
            };
        }
        mainActivity.openStaticDialog(
                title, getString(R.string.Message_Price), skipButttonText,
                getString(R.string.Button_Send),
                okListener,
                view -> handlePositivePriceDialogButton(stopList), true, false,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                (view, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            handlePositivePriceDialogButton(stopList);
                            return true;
                        }
                    }
                    return false;
                },
                () -> handlePositivePriceDialogButton(stopList),
                "",
                getVars().isPriceInputFilter(), false, null, true);
    }

    private void handlePositivePriceDialogButton(List<TaxiDriverResponse.StopData> stopList) {
        MainActivity mainActivity = (MainActivity) DependencyRegistry.getInstance().activity();
        String priceString = mainActivity.getDialogInputText().trim().replace(',', '.');  // Komma als Dezimaltrenner zulassen
        mainActivity.hideStaticDialogue(true);
        float priceValue;
        try {
            priceValue = Float.parseFloat(priceString);
            DependencyRegistry.getInstance().jobs().findAdditionalDataForJob(displayedJob.token).price = "" + priceValue;  // im Job ist der eingegebene Preis zu hinterlegen
            if ((priceValue > 3) && (priceValue < 50))
                handleJobFinished(priceValue, stopList);
            else {
                openPriceWarning(priceString, priceValue, stopList);
            }
        } catch (Exception e) {
            if (DependencyRegistry.getInstance().notNull()) if (DependencyRegistry.getInstance().activity() != null)
                ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = displayedJob;
            showUncompletePrice();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ImageView i = (ImageView) findViewById(R.id.scannedImageView);
            if (i != null) if (i.getVisibility() == View.VISIBLE) {
                i.setVisibility(View.GONE);
                return true;
            }
            getRouter().switchTo(19);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void preparePlayTab() {
        if (Maptalk.flagAllowMaptalkVoiceTransmission) {
            if ( playvoicetab == null ) {
                RelativeLayout ll = (RelativeLayout) findViewById(R.id.autoreddetailAcceptedLayout);
                playvoicetab = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.autoplayvoicetab, ll, false);
                if (playvoicetab != null) {
                    ll.addView(playvoicetab);
                    playvoicetab.setVisibility(View.GONE);
                }
            }
            if ( playvoicetab != null ) {
                Button button = (Button) playvoicetab.findViewById(R.id.btnPlayRo);
                if (button != null) button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playButtonPressed();
                    }
                });
            }
        }

    }

    @Override
    public void prepareRoVoiceTab() {
        if (Maptalk.flagAllowMaptalkVoiceTransmission) {
            if ( rovoicetab == null ) {
                RelativeLayout ll = (RelativeLayout) findViewById(R.id.autoreddetailAcceptedLayout);
                rovoicetab = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.autorovoicetab, ll, false);
                if (rovoicetab != null) {
                    ll.addView(rovoicetab);
                    rovoicetab.setVisibility(View.GONE);
                }
            }
            if ( rovoicetab != null ) {
                Button button = (Button) rovoicetab.findViewById(R.id.btnRo);
                if (button != null) button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rovoiceButtonPressed();
                    }
                });
            }
            createRovoiceRunnableIfNull();
        }
    }

    @Override
    public void createRovoiceRunnableIfNull() {
        if (runHideRoVoiceButton == null) {
            final AutoMultistopActivity acrl = this;
            runHideRoVoiceButton = new Runnable() {
                @Override
                public void run() {
                    acrl.hideRoVoiceButton();
                    acrl.showPlayButton();
                }
            };
        }
    }

    @Override
    public void showPlayButton() {
        int size = DependencyRegistry.getInstance().getVoiceDataHistoryManager().getVoiceHistorySize();
        if ( size == 0) size = 1;
        if (playvoicetab != null) {
            TextView tv = (TextView) findViewById(R.id.txtHistorySize);
            if (tv != null) {        // kann NULL sein
                tv.setText(new String("" + size));
            }
            playvoicetab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRoVoiceButton() {
        if (rovoicetab != null) rovoicetab.setVisibility(View.GONE);
        rovoicefriend = null;
    }

    @Override
    public void hidePlayButton() {
        if (playvoicetab != null) playvoicetab.setVisibility(View.GONE);
    }

    public void playButtonPressed() {
        getRouter().switchTo(34);
    }

    @Override
    public void rovoiceButtonPressed() {
        if (handler != null) handler.removeCallbacks(runHideRoVoiceButton);      // immer Event killen
        if (rovoicefriend != null)
            getRouter().doStartAutoVoiceActivityAndCenterId(rovoicefriend.driverid);
        if (rovoicetab != null) rovoicetab.setVisibility(View.GONE);
    }

    public IJobs getJobs() {
        if (!DependencyRegistry.getInstance().notNull() || DependencyRegistry.getInstance().jobs() == null) return null;
        return DependencyRegistry.getInstance().jobs();
    }


    public Button findCustomButtonWithIndex(int index){
        if (customizedButtons != null) {
            if (index < customizedButtons.size()) {
                return customizedButtons.get(index);
            }
        }
        return null;
    }
    public TextView findCustomTextViewWithIndex(int index){
       if (customizedTextViews != null) {
            if (index < customizedTextViews.size()) {
                return customizedTextViews.get(index);
            }
        }
        return null;
    }

    public RelativeLayout findLayoutWithIndex(int index){
        if (customizedLayouts != null) {
            if (index < customizedLayouts.size()) {
                return customizedLayouts.get(index);
            }
        }
        return null;
    }

    public RoundedRectangleView findRectViewWithIndex(int index){
        if (customizedRects != null) {
            if (index < customizedRects.size()) {
                return customizedRects.get(index);
            }
        }
        return null;
    }

    /**
     * Deaktiviert den Button zur 1-basierten Nummer und sendet den Status an den Server.
     * @param ccode_id
     * @param ccode_status
     */
    public void sendAction(int ccode_id, String ccode_status) {
        Button but = findCustomButtonWithIndex(ccode_id-1);
        if (but != null){
            but.setEnabled(false);
            doIssueCustomStatus(ccode_id, ccode_status);
        }
    }


    public void doIssueCustomStatus(int id, String action) {
        getAlerts().showSendStatusToast();
        ServerCall sc = new ServerCall();
        sc.busyDialogMessageResId = -1;
        sc.responseData = new TaxiDriverResponse();
        sc.responseHandler = new ServerCall.ServerResponseHandler() {
            @Override
            public void handleServerResponse(ServerCall call) {
                AutoMultistopActivity.this.doHandleResponse_Custom(call);
            }
        };
        TaxiDriverRequest.Jobs sJobs = new TaxiDriverRequest.Jobs();

        sJobs.username = DependencyRegistry.getInstance().user().getUsername();
        sJobs.password = DependencyRegistry.getInstance().user().getPassword();
        sJobs.action = new String(action);
        sJobs.userdata = new String("");
        sJobs.latitude = new String("" + Vars.currentlocation.latitude);
        sJobs.longitude = new String("" + Vars.currentlocation.longitude);
        sJobs.bundleid = getVars().getTechBundleId();
        sJobs.version = getVars().getTechBundleVersion();
        sJobs.cpuspeed = getVars().getTechCpuSpeed();
        sJobs.androidos = "" + getVars().getTechAndroidOS();

        sc.controlNumber = id;
        sc.originalRequestData = sJobs;
        sc.requestData = sJobs;
        sc.job = displayedJob;

        DependencyRegistry.getInstance().rest().doRequestHiddenServerCall(sc);

    }
    void doHandleResponse_Custom(final ServerCall serverCall) {
        serverCall.responseData.parseXML(serverCall.resultstring);
        TaxiDriverRequest.Jobs sJobs = (TaxiDriverRequest.Jobs) serverCall.originalRequestData;

        if (!DependencyRegistry.getInstance().rest().isSuccessful(serverCall)){
            Timber.d("Failure");
            Intent rintent =  new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CUSTOMSTATUS_FAILURE");
            rintent.putExtra("action", sJobs.action);
            rintent.putExtra("index", serverCall.controlNumber);
            getApplicationContext().sendBroadcast(rintent);
            getAlerts().showNoConnectionToast();
        }else{
            Intent rintent =  new Intent("com.elledor.taxibutton.intent.action.RESPONSE_CUSTOMSTATUS_SUCCESS");
            rintent.putExtra("action", sJobs.action);
            rintent.putExtra("index", serverCall.controlNumber);
            getApplicationContext().sendBroadcast(rintent);
        }
    }
    public void setCustomStatus(int selected) {


        if (selected < customizedButtons.size()) {
            int timerHeightInDp = 80;
            int tabHiggHeightInDp = 120;
            if ( (! GraphicTools.isLargeScreen(this)) && ( GraphicTools.isSmallScreen(this) || SystemTools.isConfigLandscape(this) ) ) {
                timerHeightInDp = 60;
                tabHiggHeightInDp = 90;
            }

            final float scale = getResources().getDisplayMetrics().density;
            int translatedNoDp = (int) (tabHiggHeightInDp * scale);
            int translatedHalfDp = (int) (timerHeightInDp * scale);
            int counter = 0;
            for (counter = 0; counter < customizedButtons.size(); counter++){
                RelativeLayout layout = findLayoutWithIndex(counter);
                Button btn = findCustomButtonWithIndex(counter);
                TextView text = findCustomTextViewWithIndex(counter);
                RoundedRectangleView rect = findRectViewWithIndex(counter);
                if (counter == selected) {
                    btn.setEnabled(true);
                    text.setTextSize(20);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.weight = highlight_weight;
                    layout.setLayoutParams(params);
                    RelativeLayout.LayoutParams btnparams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    btnparams.height = translatedNoDp;
                    btn.setLayoutParams(btnparams);
                    rect.setLayoutParams(btnparams);
                } else {
                    btn.setEnabled(false);
                    text.setTextSize(10);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.weight = 1;
                    layout.setLayoutParams(params);
                    RelativeLayout.LayoutParams btnparams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    btnparams.height = translatedHalfDp;
                    btn.setLayoutParams(btnparams);
                    rect.setLayoutParams(btnparams);
                }
            }
        }else{
            if (displayedJob != null) {
                DependencyRegistry.getInstance().jobs().deleteJobWithToken(this, displayedJob.token);
            }
            getRouter().switchTo(19);
        }
    }

    public void prepareTiles()
    {
        tileManager = new JobTileManager();
        if ( DependencyRegistry.getInstance().jobTiles().isCustomized() ) tileManager.prepareCustomTileSet();
        else tileManager.prepareDefaultTiles();
    }

    public LinearLayout createNewRow() {
        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams lParamRows = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int outerEdge = GraphicTools.getPixelsFromDips(this,2);

        lParamRows.setMargins(0,outerEdge,0,outerEdge);
        row.setLayoutParams(lParamRows);
        return row;
    }

    public void adjustmargin(int tile_in_row,
                             int tile_per_row,
                             RelativeLayout relButton){
        int largeSpace = GraphicTools.getPixelsFromDips(this,2);
        int outerEdge = GraphicTools.getPixelsFromDips(this,6);
        int smallEdge = GraphicTools.getPixelsFromDips(this,1);
        if (tile_per_row > 1) {
            if (tile_in_row == 0) {
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                relParams.weight = 1;
                relParams.setMargins(outerEdge,smallEdge,largeSpace,smallEdge);
                relButton.setLayoutParams(relParams);
            }else if (tile_in_row ==  tile_per_row -1) {
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                relParams.weight = 1;
                relParams.setMargins(largeSpace,smallEdge,outerEdge,smallEdge);
                relButton.setLayoutParams(relParams);
            }else{
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                relParams.weight = 1;
                relParams.setMargins(largeSpace,smallEdge,largeSpace,smallEdge);
                relButton.setLayoutParams(relParams);
            }
        }else{
            LinearLayout.LayoutParams tempParamsAdjustedToFrag = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            tempParamsAdjustedToFrag.weight = 1;
            tempParamsAdjustedToFrag.setMargins(smallEdge,smallEdge,largeSpace,smallEdge);
            relButton.setLayoutParams(tempParamsAdjustedToFrag);
        }
    }
}
