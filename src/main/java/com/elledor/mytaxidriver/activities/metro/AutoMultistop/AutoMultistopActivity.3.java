package com.elledor.mytaxidriver.activities.metro.AutoMultistop;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.activities.metro.AutoMultistop.ShowStops.ShowStopsActivity;
import com.elledor.mytaxidriver.activities.uielements.MultiStopTabbar;
import com.elledor.mytaxidriver.activities.uielements.RoundedRectangleView;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.myhale.HaleBroadcastService;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ColorStore;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import java.util.ArrayList;

import timber.log.Timber;

public class AutoMultistopActivity extends AutoBaseDetailActivity implements IDestAddressReceiver {


    MultiStopTabbar multitabbar = null;

    public TaxiDriverResponse.Job displayedJob = null;

    IAutoMultistopPresenter presenter = null;

    private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Bundle extras = intent.getExtras();
            int ypos = extras.getInt("ypos");
            handleScrollReceived(ypos);
        }
    };

    private BroadcastReceiver hintChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    turnChatGlowingOn();
                }
            });
        }
    };


    private BroadcastReceiver mDeleteJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            hideScannedImageView();
            getRouter().switchTo(19);
        }
    };
    private BroadcastReceiver mUpdateJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshScreen();
                }
            });
        }
    };


    private BroadcastReceiver mTriggerApproachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            triggerApproach(intent);
        }
    };


    private BroadcastReceiver mTriggerIAmThereReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            triggerIAmThere(intent);
        }
    };


    private BroadcastReceiver mTriggerBeginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            triggerBegin(intent);
        }
    };


    private BroadcastReceiver mTriggerEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            triggerEnd(intent);
        }
    };


    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finishSelf();
        }
    };
    public int thisScreenNumber = 44;
    private PermissionsRepository permissionsRepository;
    private RelativeLayout relStationButton;
    private RelativeLayout relProceedButton;
    private final BroadcastReceiver showWebViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getExtras() == null)
                return;
            String url = intent.getExtras().getString("contextweburl");
            showWebViewWithUrl(url);
        }
    };
    private BroadcastReceiver mEndSuccessReceiver;
    private BroadcastReceiver mStartFailureReceiver;
    private BroadcastReceiver mBindaFailureReceiver;
    private BroadcastReceiver mBeginFailureReceiver;
    private BroadcastReceiver mEndFailureReceiver;
    private BroadcastReceiver mRoVoiceReceiver;

    private void setColors() {
        ColorStore.MyColorProfile mycolors = DependencyRegistry.getInstance().colorStoreManager().getCurrentColorProfile(this);
        if (mycolors != null) {
            ColorStore.MyColor backCol = mycolors.hashColors.get("detailback");
            ColorStore.MyColor textCol = mycolors.hashColors.get("detailtext");

            int backRed = backCol.red;
            int backGreen = backCol.green;
            int backBlue = backCol.blue;
            int textRed = textCol.red;
            int textGreen = textCol.green;
            int textBlue = textCol.blue;
            int textAlpha = textCol.alpha;

            RelativeLayout relMain1 = (RelativeLayout) findViewById(R.id.relInfo1);
            if (relMain1 != null) {
                RoundedRectangleView mOval = (RoundedRectangleView) relMain1.findViewById(R.id.roundedRectView);
                if (mOval != null) {
                    mOval.red_value = backRed;
                    mOval.green_value = backGreen;
                    mOval.blue_value = backBlue;
                    mOval.invalidate();
                }
            }

            RelativeLayout relMain2 = (RelativeLayout) findViewById(R.id.relInfo2);
            if (relMain2 != null) {
                RoundedRectangleView mOval = (RoundedRectangleView) relMain2.findViewById(R.id.roundedRectView);
                if (mOval != null) {
                    mOval.red_value = backRed;
                    mOval.green_value = backGreen;
                    mOval.blue_value = backBlue;
                    mOval.invalidate();
                }
            }

            TextView detTitle = (TextView) findViewById(R.id.autoredTitle);
            if (detTitle != null) {
                detTitle.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detZeit = (TextView) findViewById(R.id.autoredZeit);
            if (detZeit != null) {
                detZeit.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detStr = (TextView) findViewById(R.id.autoredStrasse);
            if (detStr != null) {
                detStr.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detOrt = (TextView) findViewById(R.id.autoredOrt);
            if (detOrt != null) {
                detOrt.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detPers = (TextView) findViewById(R.id.autoredPers);
            if (detPers != null) {
                detPers.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detEntf = (TextView) findViewById(R.id.autoredEntf);
            if (detEntf != null) {
                detEntf.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }
            TextView detMehr = (TextView) findViewById(R.id.autoredMehr);
            if (detMehr != null) {
                detMehr.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
            }

        }
    }

    public void refreshScreen() {
        String token = DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
        displayedJob = (getJobs() != null ? getJobs().findJobWithToken(token) : null);

        SystemTools.updateScreenOrientationForActivity(this);

        setColors();

        multitabbar.reloadColors();

        if (displayedJob != null) {
            TaxiDriverResponse.JobData2 jobdata2 = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(displayedJob.token);
            ArrayList<TaxiDriverResponse.StopData> stoplist = DependencyRegistry.getInstance().jobs().findStopList(displayedJob.token);
            if (stoplist == null) {
                relStationButton.setVisibility(View.GONE);
                if (relProceedButton != null)
                    relProceedButton.setVisibility(View.GONE);
            } else {
                relStationButton.setVisibility(View.VISIBLE);
                if (stoplist.size() > 2) {
                    if (relProceedButton != null)
                        relProceedButton.setVisibility(View.VISIBLE);
                } else {
                    if (relProceedButton != null)
                        relProceedButton.setVisibility(View.GONE);
                }
            }
            if (jobdata2 != null && jobdata2.free6 != null && !jobdata2.free6.equals("")) {
                drawColoredCircle(jobdata2.free6);

            } else {
                hideColoredCircle();
            }

            Timber.d("Displayed job: \n" + displayedJob.token);

            DependencyRegistry.getInstance().stores().saveToken(displayedJob.token);
            createContentForTabbar();

            try {
                int statusNr = Integer.parseInt(displayedJob.jobdone);
                changeScreen(statusNr);
                if (DependencyRegistry.getInstance().statusConfig().isCustomized()) {
                    int customStatusNr = DependencyRegistry.getInstance().jobs().getCustomStatusForJob(displayedJob.token);
                    setCustomStatus(customStatusNr);
                } else {
                    setStatus(statusNr);
                    changeScreen(statusNr);
                }
            } catch (Exception ignored) {
            }

            Button btnClient = (Button) findViewById(R.id.btnClientChat);
            if (jobdata2 != null && jobdata2.free10 != null && !jobdata2.free10.equals("")) {
                if (btnClient != null)
                    btnClient.setVisibility(View.VISIBLE);
            } else {
                if (btnClient != null)
                    btnClient.setVisibility(View.GONE);
            }
        } else {

            hideScannedImageView();
            getRouter().switchTo(19);
        }
    }


    public void createContentForTabbar() {

        multitabbar.clearSlotContent();
        if (displayedJob != null) {
            ArrayList<TaxiDriverResponse.StopData> jobAsStops = presenter.getStoplistForToken(displayedJob);
            int stops = jobAsStops.size();

            TaxiDriverResponse.StopData sd = jobAsStops.get(0);
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_APPROACH");
            intent.putExtra("stoptoken", sd.stoptoken);
            intent.putExtra("stopstatus", 3);
            String label = "" + getString(R.string.Status_Start);
            multitabbar.addSlotContent(label, intent);
            sd.jobdone = "3";
            int setStatus = 4;
            int stopCounter = 1;
            for (int i = 0; i < jobAsStops.size() - 1; i++) {
                sd = jobAsStops.get(i);
                intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_IAMTHERE");
                intent.putExtra("stoptoken", sd.stoptoken);
                intent.putExtra("stopstatus", setStatus);
                label = "" + getString(R.string.Status_IAmThere);
                if (!(sd.stoptoken == null || sd.stoptoken.equals("-1"))) {
                    label += "\n" + stopCounter + "/" + stops;
                }
                multitabbar.addSlotContent(label, intent);
                sd.jobdone = "" + setStatus++;
                stopCounter++;
                sd = jobAsStops.get(i);
                intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_BEGIN");
                intent.putExtra("stoptoken", sd.stoptoken);
                intent.putExtra("stopstatus", setStatus);
                label = "" + getString(R.string.Status_Begin);
                if (!(sd.stoptoken == null || sd.stoptoken.equals("-1"))) {
                    label += "\n" + stopCounter + "/" + stops;
                }
                multitabbar.addSlotContent(label, intent);
                sd.jobdone = "" + setStatus++;

            }
            sd = jobAsStops.get(jobAsStops.size() - 1);
            intent = new Intent("com.elledor.taxibutton.intent.action.REQUEST_MULTISTOP_END");
            intent.putExtra("stoptoken", sd.stoptoken);
            intent.putExtra("stopstatus", 1);
            label = "" + getString(R.string.Status_End);
            multitabbar.addSlotContent(label, intent);
            sd.jobdone = "1";
        }
        if (displayedJob != null && displayedJob.jobdone != null && !displayedJob.jobdone.contains("null")) {
            int statusnum = Integer.parseInt(displayedJob.jobdone);
            ArrayList<TaxiDriverResponse.StopData> stoplist = DependencyRegistry.getInstance().jobs().findStopList(displayedJob.token);
            if (stoplist != null)
                multitabbar.setStopListSize(stoplist.size());
            multitabbar.redrawTabbar();
            multitabbar.updateStatus(statusnum);
        }

    }



    @Override
    public void afterDestroy() {
        if (permissionsRepository != null)
            permissionsRepository.dispose();

        if (mUpdateLocReceiver != null) getApplicationContext().unregisterReceiver(mUpdateLocReceiver);

        if (mNewStopsReceiver != null) getApplicationContext().unregisterReceiver(mNewStopsReceiver);

        //unregister receiver
        if (mFinishReceiver != null) getApplicationContext().unregisterReceiver(mFinishReceiver);

        if (endJobReceiver != null) getApplicationContext().unregisterReceiver(endJobReceiver);

        if (mDeleteJobReceiver != null) getApplicationContext().unregisterReceiver(mDeleteJobReceiver);

        if (mUpdateJobReceiver != null) getApplicationContext().unregisterReceiver(mUpdateJobReceiver);

        if (mApproachSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mApproachSuccessReceiver);

        if (mBindaSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mBindaSuccessReceiver);

        if (mBeginSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mBeginSuccessReceiver);

        if (showWebViewReceiver != null)
            getApplicationContext().unregisterReceiver(showWebViewReceiver);

        if (mEndSuccessReceiver != null)
            getApplicationContext().unregisterReceiver(mEndSuccessReceiver);

        if (scrollReceiver != null) getApplicationContext().unregisterReceiver(scrollReceiver);

        if (mStartFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mStartFailureReceiver);

        if (mBindaFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mBindaFailureReceiver);
        if (mBeginFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mBeginFailureReceiver);
        if (mEndFailureReceiver != null)
            getApplicationContext().unregisterReceiver(mEndFailureReceiver);
        if (mRoVoiceReceiver != null)
            getApplicationContext().unregisterReceiver(mRoVoiceReceiver);

        if (mTriggerApproachReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerApproachReceiver);
        if (mTriggerIAmThereReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerIAmThereReceiver);
        if (mTriggerBeginReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerBeginReceiver);
        if (mTriggerEndReceiver != null)
            getApplicationContext().unregisterReceiver(mTriggerEndReceiver);

        if (hintApproachReceiver != null)
            getApplicationContext().unregisterReceiver(hintApproachReceiver);
        if (hintIAmThereReceiver != null)
            getApplicationContext().unregisterReceiver(hintIAmThereReceiver);
        if (hintBeginReceiver != null)
            getApplicationContext().unregisterReceiver(hintBeginReceiver);
        if (hintEndReceiver != null)
            getApplicationContext().unregisterReceiver(hintEndReceiver);

        if (hintChatReceiver != null)
            getApplicationContext().unregisterReceiver(hintChatReceiver);
    }

    public void finishSelf() {
        this.finish();
    }


    public void updateDisplayWithJob(TaxiDriverResponse.Job job) {
        if (job != null) {
            DependencyRegistry.getInstance().jobs().setDisplayedTokenForSmallDetail(job.token);
            refreshScreen();
        }
    }


    public void triggerApproach(Intent intent) {

        Button tabAnfButton = (Button) findViewById(R.id.statusStart);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String jobToken = extras.getString("token");
            TaxiDriverResponse.Job changedJob = (getJobs() != null ? getJobs().findJobWithToken(jobToken) : null);
            if (changedJob == null || displayedJob == null || changedJob.token == null || !changedJob.token.equals(displayedJob.token)) {
                updateDisplayWithJob(changedJob);
            } else {
                if (getRouter().getCurrentScreen() == thisScreenNumber) {
                    if (tabAnfButton != null) tabAnfButton.setEnabled(false);
                }
            }
        }
        HaleBroadcastService.startServiceFlow();
    }


    public void triggerIAmThere(Intent intent) {
        Button binDa = (Button) findViewById(R.id.statusBinDa);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String jobToken = extras.getString("token");
            TaxiDriverResponse.Job changedJob = (getJobs() != null ? getJobs().findJobWithToken(jobToken) : null);
            if (changedJob == null || displayedJob == null || changedJob.token == null || !changedJob.token.equals(displayedJob.token)) {
                updateDisplayWithJob(changedJob);
            } else {
                if (getRouter().getCurrentScreen() == thisScreenNumber)
                    binDa.setEnabled(false);
            }
        }
    }


    public void triggerBegin(Intent intent) {

        multitabbar.updateStatus(Integer.parseInt("1"));
        if (displayedJob != null) {
            setStatus(5);
            changeScreen(5);
            displayedJob.jobdone = new String("5");
            if (getJobs() != null)
                getJobs().saveAllStoredJobs(getApplicationContext(), "AutoMultistop tabBindaPressed");
        }

        getVars().setCabStatus("busy");
        Intent cabStatusIntent = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
        cabStatusIntent.putExtra("cabstatus", getVars().getCabStatus());

        getApplicationContext().sendBroadcast(cabStatusIntent);
    }

    public void triggerEnd(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String jobToken = extras.getString("token");
            String price = extras.getString("price");
            if (jobToken != null) {
                TaxiDriverResponse.Job changedJob = (getJobs() != null ? getJobs().findJobWithToken(jobToken) : null);
                if (changedJob == null || displayedJob == null || changedJob.token == null || !changedJob.token.equals(displayedJob.token)) {
                    updateDisplayWithJob(changedJob);
                }
            }

        }
    }

    public boolean isMultistopScreenActive() {
        return getRouter().getCurrentScreen() == 44;
    }

    private void continueAfterSignatureCheck(String jobtoken, String webcontenturl) {
        if (jobtoken != null && displayedJob != null && jobtoken.equals(displayedJob.token)) {
            if (isMultistopScreenActive()) jobEndConfirmed(webcontenturl);
        } else {
            if (isMultistopScreenActive()) {
                Intent intent = new Intent("com.elledor.taxibutton.intent.action.SETJOBSTATUS");
                intent.putExtra("token", jobtoken);
                intent.putExtra("status", 1);
                sendBroadcast(intent);

                if (webcontenturl != null && webcontenturl.length() > 0) {
                    DependencyRegistry.getInstance().jobs().setCurrentContextUrl(webcontenturl);
                    getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT"));
                }
            }
        }
    }


    public void tabStationPressed() {
        if (displayedJob != null && displayedJob.token != null) {
            Intent intent = new Intent(this, ShowStopsActivity.class);
            intent.putExtra("token", displayedJob.token);
            startActivity(intent);
        }
    }

    public void returnBottomScrollViewToStartPosition() {
        MyScrollView sv = (MyScrollView) findViewById(R.id.scrollDetailBottom);
        sv.scrollTo(0, 0);
    }

    public void tabMorePressed() {
        Timber.d("tabMorePressed");

        MyScrollView sv = (MyScrollView) findViewById(R.id.scrollDetailBottom);
        int moreScrollAmount = 125;
        moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
            moreScrollAmount = 90;
            moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        }
        sv.smoothScrollBy(0, moreScrollAmount);
    }

    public void tabUpPressed() {
        MyScrollView sv = (MyScrollView) findViewById(R.id.scrollDetailBottom);
        int moreScrollAmount = 125;
        moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
            moreScrollAmount = 90;
            moreScrollAmount = GraphicTools.getPixelsFromDips(this, moreScrollAmount);
        }
        sv.smoothScrollBy(0, -1 * moreScrollAmount);
    }

    private void showWebViewWithUrl(String url) {
        if (url == null || url.trim().isEmpty()) return;

        DependencyRegistry.getInstance().jobs().setCurrentContextUrl(url);
        DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor("begin");
        getVars().setFlagNoContextClose(true);
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT"));
    }


    @Override
    public void tabQRPressed() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setTimeout(8000);
        intentIntegrator.initiateScan();
        Timber.d("tabQrPressed");
    }
}
