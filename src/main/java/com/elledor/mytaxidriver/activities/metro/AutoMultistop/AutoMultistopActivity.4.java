package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.ChooseQROption.ChooseQROptionActivity;
import com.elledor.mytaxidriver.activities.dialogs.ChooseQROption.QRActivityResultHandler;
import com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan.HealthDeviceScanActivity;
import com.elledor.mytaxidriver.activities.dialogs.ReaderActivity;
import com.elledor.mytaxidriver.activities.main.IDoneButtonListener;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.activities.uielements.MultiStopTabbar;
import com.elledor.mytaxidriver.activities.uielements.SignatureView;
import com.elledor.mytaxidriver.camera.Camera2SupportChecker;
import com.elledor.mytaxidriver.camera.CameraActivity;
import com.elledor.mytaxidriver.camera.TransportscheinFeatureHandler;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.print.PrintRequest;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.BitmapLoadUtils;
import java.io.IOException;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AutoMultistopActivity extends AutoBaseDetailActivity implements IDestAddressReceiver {
    MultiStopTabbar multitabbar = null;

    private PermissionsRepository permissionsRepository;

    public TaxiDriverResponse.Job displayedJob = null;

    private SignatureStatus signatureStatus;

    private final TransportscheinFeatureHandler transportscheinFeatureHandler = new TransportscheinFeatureHandler(this);
    private Camera2SupportChecker camera2SupportChecker = new Camera2SupportChecker();

    protected String dstreet;
    protected String dhouse;
    protected String dcity;
    protected String dzip;

    private String emctoken;
    private String jobid;
    private String providerid;

    public String getJSONString(JSONObject jsonObject, String name) {
        String result = null;
        if (jsonObject != null && name != null) {
            try {
                result = jsonObject.getString(name);
            } catch (JSONException e) {
                // missing key: result stays null
            }
        }
        return (result);
    }

    public void parseHTTPResponse(String response) {
        parseTargetYahooResponse(response);
    }

    public void parseTargetYahooResponse(String response) {
        Timber.d("parseTargetYahooResponse");
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("ResultSet");
            jsonArray = jsonObject.getJSONArray("Results");
            jsonObject = jsonArray.getJSONObject(0);

            dstreet = getJSONString(jsonObject, "street");
            dhouse = getJSONString(jsonObject, "house");
            dcity = getJSONString(jsonObject, "city");
            dzip = getJSONString(jsonObject, "postal");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receivedDestAddress(PrintRequest.PrintDataResponse printData) {
        Timber.d("AutoRed receivedDestAddress");
        runOnUiThread(() -> ((MainActivity) getParent()).showPrinterDialog(displayedJob, false, null, () -> hideScannedImageView(), printData));
    }

    public void getDestAddressAndShowJobMenu() {
        DependencyRegistry.getInstance().network().sendDestAddressHttpRequest(this, displayedJob);
    }

    private void tapToPayPressed() {
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

        if (multitabbar.isLastStation()) {
            permissionsRepository.getAsyncPermissions((data) -> {
                runOnUiThread(() -> {
                    if (data.status_end || isFlagOverride()) {

                        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
                            ((MainActivity) DependencyRegistry.getInstance().activity()).JobForTapToPayPayment = displayedJob;
                        }

                        TaxiDriverResponse.JobData2 jobData2 = null;
                        if (getJobs() != null) {
                            jobData2 = getJobs().findAdditionalDataForJob2(displayedJob.token);
                        }
                        if (jobData2 != null) {
                            jobData2.free10 = "1";
                            jobData2.free11 = "1";
                        }

                        tabEndPressed(null);

                    } else {
                        getAlerts().showTaxameterToast();
                    }
                });
            });
        } else {
            showDialogShopNotComplete();
        }
    }

    public void tabCardpaymentPressed() {
        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
        if (multitabbar.isLastStation()) {
            permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
                @Override
                public void onPermissions(PermissionsData maptalkPermissions) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (maptalkPermissions.status_end || isFlagOverride()) {

                                if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().activity() != null) {
                                    ((MainActivity) DependencyRegistry.getInstance().activity()).JobForMobileCardPayment = displayedJob;
                                }

                                TaxiDriverResponse.JobData2 jobData2 = null;
                                if (getJobs() != null) {
                                    jobData2 = getJobs().findAdditionalDataForJob2(displayedJob.token);
                                }
                                if (jobData2 != null) {
                                    jobData2.free10 = "1";
                                    jobData2.free11 = "1";
                                }

                                tabEndPressed(null);
                            } else {
                                getAlerts().showTaxameterToast();
                            }
                        }
                    });
                }
            });
        } else {
            showDialogShopNotComplete();
        }
    }

    private void showDialogShopNotComplete() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.Alert_Title_Info);
        alertDialog.setMessage("Bitte drücke hier, wenn die Fahrt beendet ist.");
        alertDialog.setButton(getResources().getString(R.string.Button_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
        GraphicTools.setButtonSize(this, alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    public void tabHealthPressed() {
        startActivityForResult(new Intent(this, HealthDeviceScanActivity.class), 109);
    }

    //Printer
    public void tabPrinterPressed() {
        getDestAddressAndShowJobMenu();
    }

    public void medCameraButtonPressed() {
        DependencyRegistry.getInstance().rest().doIssueEmc(displayedJob);
        try {
            BitmapLoadUtils.createImageFile(this);
            startActivityForResult(new Intent(this, CameraActivity.class), 701);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Handler handler;

    private void hideScannedImageView() {
        ImageView imggkyImage = findViewById(R.id.scannedImageView);
        if (imggkyImage != null) {
            imggkyImage.setVisibility(View.GONE);
        }
    }

    public boolean isAvailable(Intent intent) {
        Timber.d("List of available intents");

        PackageManager mgr = getPackageManager();
        ResolveInfo resolveInfo = mgr.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            Timber.d("Found: " + resolveInfo.toString());
            return (true);
        }
        return (false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Timber.d("AutoModus onActivityResult");

        if (requestCode == 109) {
            if (resultCode == RESULT_OK) {
                String deviceName = data.getStringExtra("EXTRAS_DEVICE_NAME");
                String deviceAddress = data.getStringExtra("EXTRAS_DEVICE_ADDRESS");

                Timber.d(deviceName + "");
                Timber.d(deviceAddress + "");

                Intent i = new Intent(this, ReaderActivity.class);
                i.putExtra("EXTRAS_DEVICE_NAME", deviceName);
                i.putExtra("EXTRAS_DEVICE_ADDRESS", deviceAddress);

                startActivityForResult(i, 110);
            }

        } else if (requestCode == 150) {
            String token = null;
            Timber.d("150");

            if (displayedJob != null) {
                token = displayedJob.token;
            }
            new QRActivityResultHandler(this, data, resultCode, token);

        } else if (requestCode == 110) {
            Timber.d("110");

            if (resultCode == RESULT_OK) {
                String egkjson = data.getStringExtra("EXTRAS_CARDRESULT");

                DependencyRegistry.getInstance().rest().doIssueEgk(this, egkjson);

                Timber.d("Result: " + egkjson);
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            Timber.d("119");

            if (resultCode == RESULT_OK) {

                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                String scanData = scanResult.getContents();
                System.out.println("QRBARCODE Scan result AutoMultiStop: " + scanData);

                if (!getVars().multipleQROptionsAvailable()) {
                    // only one option: send the data straight to the first QR code option
                    Optional<String> firstOption = getVars().getQROptions().keySet().stream().findFirst();
                    if (!firstOption.isPresent()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("position", firstOption.get());
                    intent.putExtra("qrdata",scanData);
                    String token = null;

                    if (displayedJob != null) {
                        token = displayedJob.token;
                    }
                    new QRActivityResultHandler(this, intent, RESULT_OK, token);
                } else {
                    Intent i = new Intent(this, ChooseQROptionActivity.class);
                    i.putExtra("qrdata", scanData);
                    startActivityForResult(i, 150);
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast toast = ToastHandler.getToastInstance(this, getResources().getString(R.string.QR_NotSuccessfull), Toast.LENGTH_LONG);

                toast.setGravity(Gravity.BOTTOM, 0, 150);
                toast.show();
                Timber.i("Scan unsuccessful");
            }
        } else if (requestCode == 69) {
            if (resultCode == RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (getVars().getLicensePhotoMaxWidth() > 0 && getVars().getLicensePhotoMaxWidth() < UCrop.bitmapFromTaxideBitmapBuffer.getWidth()) {
                    UCrop.bitmapFromTaxideBitmapBuffer = GraphicTools.resize(UCrop.bitmapFromTaxideBitmapBuffer, getVars().getLicensePhotoMaxWidth(), UCrop.bitmapFromTaxideBitmapBuffer.getHeight());
                }

                Bitmap bmp = UCrop.bitmapFromTaxideBitmapBuffer;
                final ImageView imgImageigky = (ImageView) findViewById(R.id.scannedImageView);
                if (imgImageigky != null) {
                    imgImageigky.setVisibility(View.VISIBLE);
                    imgImageigky.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgImageigky.setImageBitmap(bmp);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    transportscheinFeatureHandler.showSendMedCamImageDialogue(emctoken, jobid, providerid);
                                }
                            });
                        }
                    }, 1000);

                }
            }
        } else if (requestCode == 701) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, com.elledor.mytaxidriver.activities.ImageView.class);
                startActivityForResult(intent, 702);
            }
        } else if (requestCode == 702) {
            if (resultCode == RESULT_OK) {
                if (camera2SupportChecker.checkCamera2Support(this)) {
                    Timber.d("AutoMultiStopActivity :: starting cropping image");
                    transportscheinFeatureHandler.startCrop(BitmapLoadUtils.mRealPhotoPath);
                } else {
                    Timber.d("AutoMultiStopActivity :: just show image");
                    Bitmap bitmap = DependencyRegistry.getInstance().bitmapBuffer().getBitmap();

                    if (getVars().getLicensePhotoMaxWidth() > 0 && getVars().getLicensePhotoMaxWidth() < bitmap.getWidth()) {
                        bitmap = GraphicTools.resize(bitmap, getVars().getLicensePhotoMaxWidth(), bitmap.getHeight());
                    }
                    DependencyRegistry.getInstance().bitmapBuffer().generateBitmapFromImage(bitmap);
                    final ImageView imgImageigky = (ImageView) findViewById(R.id.scannedImageView);
                    if (imgImageigky != null) {
                        imgImageigky.setVisibility(View.VISIBLE);
                        imgImageigky.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgImageigky.setImageBitmap(bitmap);
                        imgImageigky.setOnClickListener(view -> {
                            transportscheinFeatureHandler.showSendMedCamImageDialogue(emctoken, jobid, providerid);
                        });
                        handler.postDelayed(() -> runOnUiThread(() -> transportscheinFeatureHandler.showSendMedCamImageDialogue(emctoken, jobid, providerid)), 1000);
                    }
                }
            } else if (resultCode == 709) {
                medCameraButtonPressed();
            }
        }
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

    SignatureView signatureView1;

    public void tabSigPressed() {
        Timber.d("tabSigPressed");
        showSignatureFields(true);
    }

    public void showSignatureFields(boolean canGoBackwards) {
        ImageView imgBack = findViewById(R.id.imgBack);

        Timber.d("showSignatureFields");

        if (signatureView1 != null) {
            signatureView1.setVisibility(View.VISIBLE);
            signatureView1.resetSize(imgBack.getWidth(), imgBack.getHeight());
        }
        View borderSigView = (View) findViewById(R.id.outerView1);
        if (borderSigView != null){
            borderSigView.setVisibility(View.VISIBLE);
        }

        ViewGroup detailBottom = (ViewGroup) findViewById(R.id.scrollDetailBottom);
        if (detailBottom != null) {
            detailBottom.setVisibility(View.INVISIBLE);
        }
        hideArrowButtons();

        LinearLayout llSignatureButtons = (LinearLayout) findViewById(R.id.llSignatureButtons);
        if (llSignatureButtons != null) {
            llSignatureButtons.setVisibility(View.VISIBLE);
        }

        Button btnSigBack = (Button) findViewById(R.id.btnSigBack);
        if (btnSigBack != null) {
            if (canGoBackwards) {
                btnSigBack.setEnabled(true);
                btnSigBack.setBackground(getDrawable(R.drawable.xmetrolila));
            } else {
                btnSigBack.setEnabled(false);
                btnSigBack.setBackground(getDrawable(R.drawable.xmetrogrey));
            }
        }

        TextView txtSig = (TextView) findViewById(R.id.txtSig);
        if (txtSig != null) {
            txtSig.setVisibility(View.VISIBLE);
            txtSig.getParent().bringChildToFront(txtSig);
        }

        RelativeLayout autoredDummyDriverTab2 = (RelativeLayout) findViewById(R.id.autoredDummyDriverTab2);
        if (autoredDummyDriverTab2 != null) {
            autoredDummyDriverTab2.setVisibility(View.INVISIBLE);
        }

        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            etPersonName.setVisibility(View.VISIBLE);
            etPersonName.getParent().bringChildToFront(etPersonName);
            if (displayedJob != null &&
                    displayedJob.customer != null && displayedJob.customer.name != null
            ) {
                etPersonName.setText(displayedJob.customer.name);
            } else {
                etPersonName.setText("");
            }
            MainActivity ma = (MainActivity) getParent();
            ma.registerEditText(etPersonName, 1, new IDoneButtonListener() {
                @Override
                public void doneButtonPressed() {
                    if (getVars().isUseCustomKeyboard()) {
                        ma.hideCustomKeyboard();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etPersonName.getWindowToken(), 0);
                    }
                }
            }, !getVars().isUseCustomKeyboard(), getVars().isUseCustomKeyboard(), null, null);
        }

        ScrollView scrollView = findViewById(R.id.scrollautoredDetail);
        if (scrollView != null) {
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideSignatureFields() {

        Timber.d("hideSignatureFields");

        if (signatureView1 != null) {
            // replace the signature view with a fresh, empty one
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signatureView1.getLayoutParams();

            SignatureView signatureView2 = new SignatureView(this);
            signatureView2.setLayoutParams(params);

            ViewGroup vg = ((ViewGroup)signatureView1.getParent());
            vg.addView(signatureView2);
            vg.removeView(signatureView1);

            signatureView2.setVisibility(View.GONE);
            signatureView2.setId(R.id.signatureView1);
            signatureView2.setBackgroundColor(getResources().getColor(R.color.white));
            signatureView1 = signatureView2;
        }

        View borderSigView = (View) findViewById(R.id.outerView1);
        if (borderSigView != null){
            borderSigView.setVisibility(View.GONE);
        }

        ViewGroup detailBottom = (ViewGroup) findViewById(R.id.scrollDetailBottom);
        if (detailBottom != null){
            detailBottom.setVisibility(View.VISIBLE);
        }
        showArrowButtons();

        LinearLayout llSignatureButtons = (LinearLayout) findViewById(R.id.llSignatureButtons);
        if (llSignatureButtons != null) {
            llSignatureButtons.setVisibility(View.GONE);
        }

        TextView txtSig = (TextView) findViewById(R.id.txtSig);
        if (txtSig != null) {
            txtSig.setVisibility(View.GONE);
        }

        RelativeLayout autoredDummyDriverTab2 = (RelativeLayout) findViewById(R.id.autoredDummyDriverTab2);
        if (autoredDummyDriverTab2 != null) {
            autoredDummyDriverTab2.setVisibility(View.VISIBLE);
        }

        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            etPersonName.setVisibility(View.GONE);
        }

        ScrollView scrollView = findViewById(R.id.scrollautoredDetail);
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }

        if (signatureStatus != null) {
            if (signatureStatus.status == 1) {
                System.out.println("SignatureStatus :: debug");
                handler.postDelayed(() -> continueAfterSignatureCheck(signatureStatus.token, signatureStatus.webContentUrl), 1000);
            }
        }
    }

    private void disableSignatureButtons() {
        Button btnSigBack = (Button) findViewById(R.id.btnSigBack);
        if (btnSigBack != null) {
            btnSigBack.setEnabled(false);
        }
        Button btnSigAccept = (Button) findViewById(R.id.btnSigAccept);
        if (btnSigAccept != null) {
            btnSigAccept.setEnabled(false);
        }
    }

    private void enableSignatureButtons() {
        Button btnSigBack = (Button) findViewById(R.id.btnSigBack);
        if (btnSigBack != null) {
            btnSigBack.setEnabled(true);
        }
        Button btnSigAccept = (Button) findViewById(R.id.btnSigAccept);
        if (btnSigAccept != null) {
            btnSigAccept.setEnabled(true);
        }
    }

    private void sendSignature(String tokenWaybill, Runnable closeSignatureFields) {
        Timber.d("sendSignature");
        TextEditImpl etPersonName = (TextEditImpl) findViewById(R.id.etPersonName);
        if (etPersonName != null) {
            etPersonName.setText("");
            View view = this.getCurrentFocus();
            if (view != null) {  //If no view currently has focus, token will be null
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        disableSignatureButtons();
        handler.postDelayed(() -> {
            runOnUiThread(() -> {
                saveSignature();
                uploadSignature(tokenWaybill);
                enableSignatureButtons();
                closeSignatureFields.run();
            });
        }, 1000);
        ToastHandler.showToast(this, this.getString(R.string.please_wait), Toast.LENGTH_SHORT);
    }

}
