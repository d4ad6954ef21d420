package com.elledor.mytaxidriver.activities.metro.AutoMultistop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoBaseDetailActivity;
import com.elledor.mytaxidriver.activities.uielements.JobTileFactory;
import com.elledor.mytaxidriver.activities.uielements.MultiStopTabbar;
import com.elledor.mytaxidriver.activities.uielements.SignatureView;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.IDestAddressReceiver;
import com.elledor.mytaxidriver.helper.SystemTools;
import com.elledor.mytaxidriver.helper.Utils;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.dataLayer.JobTile;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData;
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository;
import com.elledor.mytaxidriver.modelLayer.interactors.JobTileManager;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AutoMultistopActivity extends AutoBaseDetailActivity implements IDestAddressReceiver {
    IAutoMultistopPresenter presenter = null;
    JobTileFactory tilefactory = new JobTileFactory();
    MultiStopTabbar multitabbar = null;
    public TaxiDriverResponse.Job displayedJob = null;
    
    private RelativeLayout relMedcamButton, relMapButton, relCallButton, relRetourButton, relTrashButton, relCommentButton, relProceedButton, relRouteButton;

    private RelativeLayout relMobilePayButton;
    private RelativeLayout relQRButton;
    private RelativeLayout relTapToPayPaymentButton;
    private RelativeLayout relSignatureButton;

    private RelativeLayout relHealthButton;
    private RelativeLayout relStationButton;
    private RelativeLayout relCardpaymentButton;
    private RelativeLayout relPrinterButton;
    private PermissionsRepository permissionsRepository;

    //Unterschrift
    SignatureView signatureView1;

    Handler handler;
    private boolean isLongPress;

    protected TaxiDriverResponse.StopData currentTargetStop;



    private TaxiDriverResponse.StopData oldTargetStop;

    JobTileManager tileManager;

    public void prepareSigButtons() {
        Timber.d("prepareSigButtons");
        signatureView1 = findViewById(R.id.signatureView1);

        Button btnCancel = findViewById(R.id.btnSigBack);
        if (btnCancel != null)
            btnCancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    hideSignatureFields();
                }
            });
        Button btnSigAcc = findViewById(R.id.btnSigAccept);
        if (btnSigAcc != null) {
            Runnable mLongPressed = () -> {
                isLongPress = true;
                sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                TextEditImpl etSenderName = findViewById(R.id.etPersonName);
                if ((etSenderName != null) && (etSenderName.getText().length() < 1)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showNoNameError();
                        }
                    });
                    return;
                }
                sendSignature(etSenderName.getText().toString(), () -> hideSignatureFields());
            };

            btnSigAcc.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isLongPress = false;
                        handler.postDelayed(mLongPressed, 1000);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        handler.removeCallbacks(mLongPressed);
                        if (!isLongPress) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("")
                                    .setMessage(R.string.longBtnPressPlease)
                                    .setPositiveButton(getString(R.string.sendChatAllRight), (di, i) -> {
                                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                                        di.dismiss();
                                    })
                                    .show();
                        }

                        break;
                    }
                }
                return true;
            });
        }
    }

    public void showNoNameError() {
        Timber.d("showNoNameError");
        String alertMsg = getResources().getString(R.string.NoReceiverName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(alertMsg);
        builder.setPositiveButton(R.string.Button_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Timber.d("main dismiss Exception");
                }
            }
        });

        AlertDialog dialog = builder.show();
        GraphicTools.setButtonSize(this, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    public void hideArrowButtons() {
        Button up = findViewById(R.id.btnUpArrow);
        if (up != null)
            up.setVisibility(View.GONE);
        Button down = findViewById(R.id.btnDownArrow);
        if (down != null)
            down.setVisibility(View.GONE);
    }

    public void showArrowButtons() {
        Button up = findViewById(R.id.btnUpArrow);
        if (up != null)
            up.setVisibility(View.VISIBLE);
        Button down = findViewById(R.id.btnDownArrow);
        if (down != null)
            down.setVisibility(View.VISIBLE);
    }

    public void prepareScrollView() {
        int tilesPerRow = 3;
        if (SystemTools.isLandscape() && GraphicTools.isLargeScreen(this)) {
            tilesPerRow = 4;
        }
        if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)) {
            tilesPerRow = 1;
        }
        int tilesInRow = 0;
        LinearLayout ll = findViewById(R.id.lldetailButtons);
        LinearLayout row = createNewRow();
        ll.addView(row);

        Button up = findViewById(R.id.btnUpArrow);
        if (up != null)
            up.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tabUpPressed();
                        }
                    });
                }
            });

        Button down = findViewById(R.id.btnDownArrow);
        if (down != null)
            down.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tabMorePressed();
                        }
                    });
                }
            });
        addProceedTileIfMultipleStops();
        for (int i = 0; i < tileManager.numberOfTiles(); i++) {
            JobTile tile = tileManager.getTile(i);
            if (tilesInRow == tilesPerRow) {
                row = createNewRow();
                ll.addView(row);
                tilesInRow = 0;
            }

            if (tile.getType() == 15)    //MOBILPAY
            {
                relMobilePayButton = (RelativeLayout) tilefactory.getMobilePayTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relMobilePayButton);
                tilefactory.setClickListenerFor(relMobilePayButton, new OnClickListener() {

                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        handleMobilePayButton();
                    }
                });

                row.addView(relMobilePayButton);
            } else if (tile.getType() == 1) {
                relMapButton = (RelativeLayout) tilefactory.getMapTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relMapButton);
                tilefactory.setClickListenerFor(relMapButton, new OnClickListener() {
                    public void onClick(View v) {
                        hideScannedImageView();
                        getRouter().switchTo(19);
                    }
                });

                row.addView(relMapButton);
            } else if (tile.getType() == 2) {
                if (getVars().isFlagNoPhone())
                    continue;
                relCallButton = (RelativeLayout) tilefactory.getCallTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relCallButton);
                tilefactory.setClickListenerFor(relCallButton, new OnClickListener() {
                    public void onClick(View v) {
                        showAnrufenDialog();
                    }
                });

                row.addView(relCallButton);
            } else if (tile.getType() == 16) {
                relProceedButton = (RelativeLayout) tilefactory.getProceedTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relProceedButton);
                tilefactory.setClickListenerFor(relProceedButton, new OnClickListener() {

                    public void onClick(View v) {

                        permissionsRepository.getAsyncPermissions(new PermissionsRepository.GetPermissionsCallback() {
                            @Override
                            public void onPermissions(PermissionsData maptalkPermissions) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        proceedWithJob(maptalkPermissions);
                                    }
                                });
                            }
                        });
                    }
                });
                row.addView(relProceedButton);
            } else if (tile.getType() == 4) {
                relRouteButton = (RelativeLayout) tilefactory.getRouteTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relRouteButton);
                tilefactory.setClickListenerFor(relRouteButton, new OnClickListener() {
                    public void onClick(View v) {
                        showRoute();
                    }
                });

                row.addView(relRouteButton);
            } else if (tile.getType() == 5) {
                //ROUND JOB Retour button
                relRetourButton = (RelativeLayout) tilefactory.getRetourTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relRetourButton);
                tilefactory.setClickListenerFor(relRetourButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabRetourPressed();
                    }
                });

                row.addView(relRetourButton);
            } else if (tile.getType() == 9) {
                //Digitale Unterschrift
                relSignatureButton = (RelativeLayout) tilefactory.getSignatureTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relSignatureButton);
                tilefactory.setClickListenerFor(relSignatureButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabSigPressed();
                    }
                });
                row.addView(relSignatureButton);
            } else if (tile.getType() == 10) {
                relQRButton = (RelativeLayout) tilefactory.getQrTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relQRButton);
                tilefactory.setClickListenerFor(relQRButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabQRPressed();
                    }
                });

                row.addView(relQRButton);
            } else if (tile.getType() == 7) {
                relTrashButton = (RelativeLayout) tilefactory.getTrashTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relTrashButton);
                tilefactory.setClickListenerFor(relTrashButton, new OnClickListener() {

                    public void onClick(View v) {
                        tabTrashPressed();
                    }
                });

                row.addView(relTrashButton);
            } else if (tile.getType() == 8) {
                relCommentButton = (RelativeLayout) tilefactory.getCommentTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relCommentButton);
                tilefactory.setClickListenerFor(relCommentButton, new OnClickListener() {
                    public void onClick(View v) {
                        tabRemarkPressed();
                    }
                });
                row.addView(relCommentButton);
            } else if (tile.getType() == 11) {
                relPrinterButton = (RelativeLayout) tilefactory.getPrinterTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relPrinterButton);
                tilefactory.setClickListenerFor(relPrinterButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tabPrinterPressed();
                    }
                });

                row.addView(relPrinterButton);
            } else if (tile.getType() == 12) {
                relCardpaymentButton = (RelativeLayout) tilefactory.getCardpaymentTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relCardpaymentButton);
                tilefactory.setClickListenerFor(relCardpaymentButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tabCardpaymentPressed();
                    }
                });

                row.addView(relCardpaymentButton);
            } else if (tile.getType() == 18) {
                relTapToPayPaymentButton = (RelativeLayout) tilefactory.getTapToPayPaymentTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relTapToPayPaymentButton);
                tilefactory.setClickListenerFor(relTapToPayPaymentButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tapToPayPressed();
                    }
                });

                row.addView(relTapToPayPaymentButton);
            } else if (tile.getType() == 14) {
                relHealthButton = (RelativeLayout) tilefactory.getHealthTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relHealthButton);
                tilefactory.setClickListenerFor(relHealthButton, new OnClickListener() {
                    public void onClick(View v) {
                        sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                        tabHealthPressed();
                    }
                });

                row.addView(relHealthButton);
            } else if (tile.getType() == 13) {
                relStationButton = (RelativeLayout) tilefactory.getStationTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relStationButton);
                tilefactory.setClickListenerFor(relStationButton, new OnClickListener() {
                    public void onClick(View v) {
                        tabStationPressed();
                    }
                });
                row.addView(relStationButton);
            } else if (tile.getType() == 17) {
                relMedcamButton = (RelativeLayout) tilefactory.getMedcamTile(this);
                adjustmargin(tilesInRow, tilesPerRow, relMedcamButton);
                tilefactory.setClickListenerFor(relMedcamButton, new OnClickListener() {
                    public void onClick(View v) {
                        medCameraButtonPressed();
                    }
                });

                row.addView(relMedcamButton);
            } else {
                continue;
            }
            tilesInRow++;
        }
    }


    private void addProceedTileIfMultipleStops() {
        if (getVars().isFlagSelectStations()) {
            tileManager.insertTileWithType(3, 16);
        }
    }


    private void proceedWithJob(PermissionsData maptalkPermissions) {
        List<TaxiDriverResponse.StopData> stoplist = presenter.getStoplistForToken(displayedJob);
        if (stoplist.size() > 2) {
            Intent i = new Intent(this, ProceedJobActivity.class);
            startActivity(i);
        } else {
            if (!maptalkPermissions.status_end && !isFlagOverride()) {
                getAlerts().showTaxameterToast();
            } else {
                showReallyStopJobDialog(new ArrayList<>());
            }
        }
    }

    private void showReallyStopJobDialog(final List<TaxiDriverResponse.StopData> stoplist) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.reallystopjob);

        dialog.setNegativeButton(R.string.route_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                tabEndPressed(stoplist);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setPositiveButton(R.string.route_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alertDialog = dialog.show();

        Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        GraphicTools.setButtonSize(this, btn);
        btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        GraphicTools.setButtonSize(this, btn);
    }

    private boolean isFlagOverride() {
        if (displayedJob != null) {
            TaxiDriverResponse.JobData2 data2 = DependencyRegistry.getInstance().jobs().findAdditionalDataForJob2(displayedJob.token);
            if (data2 != null && data2.free5 != null && data2.free5.equals("1")) {
                return true;
            }
        }
        return false;
    }

    public void shiftStatusBarToRight() {
        if (multitabbar != null) {
            multitabbar.shiftRight();
        }
    }

    public void prepareFirstView(TaxiDriverResponse.StopData sd, boolean showDescription) {
        oldTargetStop = currentTargetStop;
        currentTargetStop = sd;
        RelativeLayout info1 = findViewById(R.id.relInfo1);
        if (info1 != null) {
            info1.setVisibility(View.VISIBLE);
            TextView title = info1.findViewById(R.id.autoredTitle);
            title.setVisibility(View.VISIBLE);
            TextView time = info1.findViewById(R.id.autoredZeit);
            time.setVisibility(View.VISIBLE);
            TextView address = info1.findViewById(R.id.autoredStrasse);
            TextView cityName = info1.findViewById(R.id.autoredOrt);
            TextView taxisize = info1.findViewById(R.id.autoredPers);
            TextView kilometers = info1.findViewById(R.id.autoredEntf);
            TextView userinfo = info1.findViewById(R.id.autoredMehr);

            //set customer name or title
            if (Utils.checkIfPreorder(displayedJob)) {
                String preorderText = getString(R.string.Title_PreorderFor);
                if (displayedJob.customer != null) {
                    title.setText(preorderText + " " + displayedJob.customer.name);
                } else {
                    title.setText(preorderText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    title.setText(preorderText + " " + sd.free1);
                }
            } else {
                String jobText = getString(R.string.Title_JobFor);
                if (displayedJob.customer != null) {
                    title.setText(jobText + " " + displayedJob.customer.name);
                } else {
                    title.setText(jobText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    title.setText(jobText + " " + sd.free1);
                }
            }

            if (sd != null) {
                if (sd.street != null) {
                    address.setText(new String("" + sd.street));
                }
                if (sd.city != null) {
                    cityName.setText(new String("" + sd.city));
                }
                if (sd.userinfo != null) {
                    userinfo.setText(sd.userinfo);
                }
                if (sd.taxisize != null) {
                    taxisize.setText(new String(" " + sd.taxisize));
                }
                if (getTimeStringForStop(sd.time) != null) {
                    time.setText(new String(getTimeStringForStop(sd.time)));
                }

                if (sd.distance != null && kilometers != null) {
                    kilometers.setText(sd.distance + " " + getString(R.string.Unit_Kilometers));
                }
                if (showDescription) {
                    time.setText(sd.free1);
                    title.setVisibility(View.GONE);
                } else {
                    title.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void prepareSecondView(TaxiDriverResponse.StopData sd) {
        Timber.d("prepareSecondView");
        oldTargetStop = currentTargetStop;
        currentTargetStop = sd;
        RelativeLayout info2 = findViewById(R.id.relInfo2);
        RelativeLayout info1 = findViewById(R.id.relInfo1);
        if (info1 != null) {
            TextView title = info1.findViewById(R.id.autoredTitle);
            title.setVisibility(View.GONE);
        }
        if (info2 != null) {
            info2.setVisibility(View.VISIBLE);
            TextView title = (TextView) info2.findViewById(R.id.autoredTitle);
            title.setVisibility(View.GONE);
            TextView time = info2.findViewById(R.id.autoredZeit);
            TextView address = info2.findViewById(R.id.autoredStrasse);
            TextView cityName = info2.findViewById(R.id.autoredOrt);
            TextView taxisize = info2.findViewById(R.id.autoredPers);
            TextView kilometers = info2.findViewById(R.id.autoredEntf);
            TextView userinfo = info2.findViewById(R.id.autoredMehr);

            //set customer name or title
            if (Utils.checkIfPreorder(displayedJob)) {
                String preorderText = getString(R.string.Title_PreorderFor);
                if (displayedJob.customer != null) {
                    time.setText(preorderText + " " + displayedJob.customer.name);
                } else {
                    time.setText(preorderText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    time.setText(preorderText + " " + sd.free1);
                }
            } else {
                String jobText = getString(R.string.Title_JobFor);
                if (displayedJob.customer != null) {
                    time.setText(jobText + " " + displayedJob.customer.name);
                } else {
                    time.setText(jobText + " *");
                }
                if (sd != null && sd.free1 != null && sd.free1.length() > 0) {
                    time.setText(jobText + " " + sd.free1);
                }
            }
            if (sd != null) {
                if (sd.street != null) {
                    address.setText(new String("" + sd.street));
                }
                if (sd.city != null) {
                    cityName.setText(new String("" + sd.city));
                }
                if (sd.userinfo != null) {
                    userinfo.setText(sd.userinfo);
                }
                if (sd.taxisize != null) {
                    taxisize.setText(new String(" " + sd.taxisize));
                }

                if (sd.distance != null && kilometers != null) {
                    kilometers.setText(sd.distance + " " + getString(R.string.Unit_Kilometers));
                }
            }
        }
    }

    public void hideSecondView() {
        Timber.d("hideSecondView");
        RelativeLayout info2 = findViewById(R.id.relInfo2);
        if (info2 != null) {
            info2.setVisibility(View.GONE);
        }
    }
}
