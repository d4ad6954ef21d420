package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.modelLayer.dataLayer.NavigationTask;
import com.elledor.mytaxidriver.modelLayer.interactors.IJobs;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class AutoMultistopActivity extends AutoBaseDetailActivity implements IDestAddressReceiver {

    protected String mWebContentUrl;

    Handler handler;
    public TaxiDriverResponse.Job displayedJob = null;
    protected TaxiDriverResponse.StopData currentTargetStop;
    private SignatureStatus signatureStatus;

    private void uploadSignature(String filePath) {
        DependencyRegistry.getInstance().modelLayer().uploadImageFile(
                displayedJob.token, filePath, new NetworkLayer.IUploadCallback() {
                    @Override
                    public void handleSuccessfulUpload() {
                        if(signatureStatus != null && signatureStatus.status == 1) {
                            signatureStatus.status = 3;

                            // Continue after a short delay
                            handler.postDelayed(() -> {
                                // Delayed work
                                continueAfterSignatureCheck(signatureStatus.token, signatureStatus.webContentUrl);
                            }, 1000);
                        } else {
                            signatureStatus = new SignatureStatus(3, null, null, displayedJob);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void handleFailedUpload() {
                        if (signatureStatus == null || signatureStatus.status != 1) {
                            signatureStatus = new SignatureStatus(3, null, null, displayedJob);
                        } else {
                            signatureStatus.status = 3;

                            // Continue after a short delay
                            handler.postDelayed(() -> {
                                // Delayed work
                                continueAfterSignatureCheck(signatureStatus.token, signatureStatus.webContentUrl);
                            }, 1000);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.uploadFailed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void saveSignature() {
        View view = AutoMultistopActivity.this.findViewById(R.id.signatureView1);
        if (view != null) {
            // Draw to bitmap
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            Bitmap b = view.getDrawingCache();

            if (b == null) {
                try {
                    b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);
                    canvas.drawColor(Color.WHITE);
                    view.draw(canvas);
                } catch (Exception e) {
                    Timber.e("Could not parse bitmap");
                    getAlerts().showErrorBox();
                    e.printStackTrace();
                }
            }

            // Do not continue if bitmap is null
            if (b == null) {
                getAlerts().showErrorBox();
                return;
            }

            // Make a copy (to detach it from drawing cache)
            Bitmap bf = Bitmap.createBitmap(b);
            view.setDrawingCacheEnabled(false);// clear drawing cache

            File dir = getExternalCacheDir();
            File file = new File(dir, "signature.jpg");

            if (bf != null) {
                try {
                    if (dir != null && dir.canWrite()) {
                        file.createNewFile();
                        OutputStream fOut = new FileOutputStream(file);
                        bf.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    getAlerts().showErrorBox();
                } catch (IOException e) {
                    e.printStackTrace();
                    getAlerts().showErrorBox();
                }
            }
        }
    }

    public void showOpenJobWarning(final String stoptoken, final int stopstatus, final Button approachButton) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(getResources().getString(R.string.title_otherjob));
        alt_bld.setMessage(getResources().getString(R.string.Message_OpenJob));

        alt_bld.setNegativeButton(R.string.Button_RetourYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reset Deadman Timer
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                DependencyRegistry.getInstance().rest().doIssueApproachMultistop(displayedJob, stopstatus, stoptoken);

                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        alt_bld.setPositiveButton(R.string.Button_RetourNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Reset Deadman Timer
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

                // if we push NO
                try {
                    dialog.dismiss();
                    AutoMultistopActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            approachButton.setEnabled(true);
                        }
                    });
                } catch (Exception ignored) {
                }

            }
        });

        alt_bld.show(); // finally show the alert dialog

    }


    public void tabRetourPressed() {
        Timber.d("tabRetourPressed");

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getResources().getString(R.string.Message_RetourJob));
        alt_bld.setNegativeButton(R.string.Button_RetourYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // if we push YES
                retourYesPressed();
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        alt_bld.setPositiveButton(R.string.Button_RetourNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // if we push NO
                retourNoPressed();
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }

            }
        });

        AlertDialog alert = alt_bld.show(); // finally show the alert dialog
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    public void retourYesPressed() {
        DependencyRegistry.getInstance().rest().doIssueRetour(displayedJob);
    }

    public void retourNoPressed() {
        Timber.d("retourNoPressed");
    }

    public boolean alreadyArrivedAtCustomer() {
        return (displayedJob != null && displayedJob.jobdone != null && !displayedJob.jobdone.equals("0") && !displayedJob.jobdone.equals("3"));
    }

    public void tabTrashPressed() {
        Timber.d("tabTrashPressed");
        if (!alreadyArrivedAtCustomer()) {
            String message = getResources().getString(R.string.trash_not_allowed);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Alert_Title_Info);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                        Timber.d("trash not allowed Exception");
                    }
                }
            });

            AlertDialog alert = builder.show();
            GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_POSITIVE));

        } else {
            Timber.d("tabTrashPressed");

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setMessage(getResources().getString(R.string.Message_NullifyJob));

            alt_bld.setPositiveButton(R.string.Button_NullifyYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // if we push YES
                    nullifyYesPressed();
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                        Timber.d("smalldet dismiss Exception");
                    }
                }
            });

            alt_bld.setNegativeButton(R.string.Button_NullifyNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // if we push NO
                    nullifyNoPressed();
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                        Timber.d("smalldet dismiss Exception");
                    }
                }
            });

            alt_bld.show(); // finally show the alert dialog
        }
    }

    public void nullifyYesPressed() {
        Timber.d("nullifyYesPressed");
        handleJobEmpty();
    }

    public void handleJobEmpty() {
        DependencyRegistry.getInstance().rest().doIssueJobEmpty(displayedJob);
    }

    public void nullifyNoPressed() {
        Timber.d("nullifyNoPressed");
    }
    
    public void jobEndConfirmed(final String webContentUrl) {
        mWebContentUrl = webContentUrl;

        displayedJob.jobdone = "1";
        setStatus(1);

        TaxiDriverResponse.JobData2 addJobData = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(displayedJob.token);
        if (addJobData != null && addJobData.free12 != null) {
            if (addJobData.free12.equals("1")) {
                // Store JobData for taking over into MobilePaymentService
                ((MainActivity) this.getParent()).JobForMobilePayment = displayedJob;
            }
        }

        IJobs jobs = getJobs();
        if (jobs != null) {
            // add the job to the redblacklist
            if (!jobs.isJobInRedBlackList(displayedJob)) {
                DependencyRegistry.getInstance().jobs().getM_RedBlacklist().add(displayedJob);
            }
        }

        // set cabstatus to free to allow more jobs to arrive
        if (!getVars().isFlagForcedBreak()) { // Only do this, if we are not in break
            getVars().setCabStatus("idle");

            Toast toast = ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.Message_TaxiFree), Toast.LENGTH_SHORT);
            toast.setGravity(android.view.Gravity.TOP, 0, 150);
            toast.show();

            Intent cstatus = new Intent("com.elledor.taxibutton.intent.action.CABSTATUS");
            cstatus.putExtra("cabstatus", getVars().getCabStatus());
            this.getApplicationContext().sendBroadcast(cstatus);

            Intent cstatusui = new Intent("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
            this.getApplicationContext().sendBroadcast(cstatusui);
        }

        // save the stored jobs
        if (jobs != null)
            jobs.saveAllStoredJobs(this.getApplicationContext(), "AutoMultistop jobEndConfirmed");

        Intent intentfinish = new Intent("com.elledor.mytaxidriver.intent.action.FINISHJOB");
        this.getApplicationContext().sendBroadcast(intentfinish);

        if ((webContentUrl != null) && (webContentUrl.length() != 0)) {
            // Open WebContent if available
            DependencyRegistry.getInstance().jobs().setCurrentContextUrl(webContentUrl);
            getVars().setFlagNoContextClose(true);
            Intent intent = new Intent("com.elledor.taxibutton.intent.action.screens.SWITCH_WEBCONTENT");
            sendBroadcast(intent);
        } else {
            hideScannedImageView();
            getRouter().switchTo(19);
        }
    }

    public void showDetailButtons() {
        handler.postDelayed(new Runnable() {
            public void run() {
                AutoMultistopActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout lldetailButtons = findViewById(R.id.lldetailButtons);
                        if (lldetailButtons != null)
                            lldetailButtons.setVisibility(View.VISIBLE);
                        showArrowButtons();
                    }
                });
            }
        }, 500);
    }

    public void hideColoredCircle() {
        ImageView img = findViewById(R.id.imgCircle);
        if (img != null)
            img.setVisibility(View.GONE);
    }

    public void drawColoredCircle(String hexcolor) {
        if ((hexcolor != null) && (hexcolor.length() > 0)) {
            int width = GraphicTools.getPixelsFromDips(this, getVars().getCircleRadius() * 2);
            int height = GraphicTools.getPixelsFromDips(this, getVars().getCircleRadius() * 2);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            try {
                paint.setColor(Color.parseColor(hexcolor));
                canvas.drawCircle(width / 2, height / 2, width / 2, paint);

                ImageView img = findViewById(R.id.imgCircle);
                if (img != null) {
                    img.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    img.setVisibility(View.VISIBLE);

                }
            } catch (Exception ignored) {
                ImageView img = findViewById(R.id.imgCircle);
                if (img != null)
                    img.setVisibility(View.GONE);
            }
        }
    }

    public void tabRemarkPressed() {
        final MainActivity main = (MainActivity) DependencyRegistry.getInstance().activity();
        if (main != null) {
            main.openStaticDialog(getString(R.string.Alert_Title_Remark), getString(R.string.Alert_Message_Remark),
                    getString(R.string.Button_Cancel), getString(R.string.Button_Send),
                    (view) -> {
                        showDetailButtons();
                    },
                    (view) -> {
                        String txt = main.getDialogInputText().trim();
                        String txt2 = txt.replace(" ", "");

                        if (!txt.equals("") && !txt2.equals("")) {
                            startRemark(txt);
                        } else {
                            showUncompleteMessage();
                        }

                        showDetailButtons();
                    }, true, true, 1,
                    (v, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            String txt = main.getDialogInputText().trim();
                            String txt2 = txt.replace(" ", "");

                            if (!txt.equals("") && !txt2.equals("")) {
                                startRemark(txt);
                            } else {
                                showUncompleteMessage();
                            }

                            showDetailButtons();
                            return true;
                        } else return false;
                    },
                    () -> {
                        String txt = main.getDialogInputText().trim();
                        String txt2 = txt.replace(" ", "");

                        if (!txt.equals("") && !txt2.equals("")) {
                            startRemark(txt);
                        } else {
                            showUncompleteMessage();
                        }

                        showDetailButtons();
                    }, "", false, true, null, getVars().isUseCustomKeyboard());
        }
    }

    public void showUncompleteMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Alert_Title_Uncomplete)
                .setMessage(R.string.Alert_Message_Uncomplete)
                .setCancelable(false)
                .setPositiveButton(R.string.Button_OK, null)
                .show();
    }

    public void showUncompletePrice() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Alert_Title_Info)
                .setMessage(R.string.Message_WrongPrice)
                .setCancelable(false)
                .setPositiveButton(R.string.Button_OK, null)
                .show();

        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobileCardPayment = null;
            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobilePayment = null;
            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForTapToPayPayment = null;
        }

    }

    private void OpenClientChat() {

        if (displayedJob != null) {
            DependencyRegistry.getInstance().jobs().getDisplayedTokenForSmallDetail();
            getRouter().switchTo(51);
        }
    }

    private void startRemark(final String txt) {
        TaxiDriverResponse.Job currentJob = null;
        IJobs jobs = getJobs();
        if (jobs != null) {
            currentJob = jobs.findJobWithToken(displayedJob.token);
        }

        if (currentJob != null) {
            DependencyRegistry.getInstance().rest().doIssueRemark(currentJob, txt);
        }
    }


    protected void launchGeoIntent(double lat, double lon) {
        String uri = "geo:" + lon + "," + lat;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    protected void launchGeoIntentWithAddress(String address) {
        String uri = "";
        String address2 = address.replace(" ", "+");
        Timber.d("launchGeoIntentWithAddress: " + address2);
        uri = "geo:0,0?q=" + address2;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public String getZipFromCity(String str) {
        String zip = "";
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);

                if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '0') {
                    zip += c;
                }
            }
            return zip;
        } else return null;
    }

    public String getCityNameFromString(String str) {
        String city = "";
        String str2 = new String("" + str);
        if (str != null) {
            try {
                city = str.replaceAll("[0-9]", "");

                // cut spaces until first letter occurs
                if (city.length() > 0) {
                    char c = city.charAt(0);
                    while (c == ' ') {
                        if (city.length() > 1) {
                            city = city.substring(1);
                            if (city.length() > 0) c = city.charAt(0);
                        } else {
                            return "";
                        }
                    }
                }
            } catch (Exception e) {
                return str2;
            }
            return city;
        } else return null;
    }

    public String getStreetFromStreetAddress(String str) {
        String street = "";
        if (str != null) {
            // cut off at the last digit
            for (int i = str.length() - 1; i >= 0; i--) {
                char c = str.charAt(i);
                if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '0') {
                    str = str.substring(0, i);
                    break;
                }
            }
            street = str.replaceAll("[0-9]", "");

            return street;
        } else return null;
    }

    public String getHouseNumberFromStreetAddress(String str) {
        String housenumber = "";
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);

                if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '0') {
                    housenumber += c;
                }
            }
            return housenumber;
        } else return null;
    }

    private void storeNavigationCall(String status) {
        Date now = new Date();
        NavigationTask navtask = new NavigationTask(status, now);
        MainActivity.arrNavigationTasks.add(navtask);
    }

    private void showRoute() {
        MainActivity main = (MainActivity) this.getParent();
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs() != null && (displayedJob !=  null) ) {
            TaxiDriverResponse.Job jobToRouteTo = DependencyRegistry.getInstance().jobs().findJobWithToken(displayedJob.token);
            main.showRoute(jobToRouteTo, currentTargetStop);
        } else {
            main.showRoute(displayedJob, currentTargetStop);
        }
    }

    protected void handleEgkSuccess() {
        AutoMultistopActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHandler.getToastInstance(AutoMultistopActivity.this, getString(R.string.carddata_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void handleJobFinished(float fare, List<TaxiDriverResponse.StopData> stopList) {
        if( stopList != null ) {
            List<TaxiDriverResponse.RouteStopUtilization> simplifiedStopList = mapStopDataToSimplifiedRouteStopList(stopList);
            DependencyRegistry.getInstance().rest().doIssueFinishedMultistop(displayedJob, fare, simplifiedStopList);
        } else {
            DependencyRegistry.getInstance().rest().doIssueFinishedMultistop(displayedJob, fare, null);
        }
    }

    /**
     * maps the stop list from all stop informations in the detailed activity to the simplified ones in the api call
     */
    private List<TaxiDriverResponse.RouteStopUtilization> mapStopDataToSimplifiedRouteStopList(List<TaxiDriverResponse.StopData> stopList) {
        List<TaxiDriverResponse.RouteStopUtilization> simplifiedStopList = new ArrayList<>();

        for( TaxiDriverResponse.StopData stop : stopList ) {
            simplifiedStopList.add(new TaxiDriverResponse.RouteStopUtilization(stop));
        }

        return simplifiedStopList;
    }

    class SignatureStatus {
        public int status;
        public String webContentUrl;
        public String token;
        public TaxiDriverResponse.Job displayedJob;

        public SignatureStatus(int status, String webContentUrl, String token, TaxiDriverResponse.Job displayedJob) {
            this.status = status;
            this.webContentUrl = webContentUrl;
            this.token = token;
            this.displayedJob = displayedJob;
        }
    }
}
