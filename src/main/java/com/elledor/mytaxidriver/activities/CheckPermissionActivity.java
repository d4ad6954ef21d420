/*
 * Guides the user through granting the app's runtime permissions one request at a time, then
 * finishes with RESULT_OK, or with RESULT_CANCELED when the user refuses any permission other than
 * background location. CheckAppPermissions does the checking: it tests the permissions in a fixed
 * order, requests the first one that is missing and returns. onRequestPermissionsResult,
 * onActivityResult, onStart and the dialog buttons all call it again, so each pass resumes at the
 * next gap. A denial leads to either a help dialog or an open-settings dialog, chosen by request
 * code. On Android 10 and above, a Handler-driven Runnable polls the overlay permission until it
 * is granted.
 */
package com.elledor.mytaxidriver.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class CheckPermissionActivity
        extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The Android 12+ Bluetooth pair, requested together under request code 9 so one grant result
     * covers both.
     */
    static public final String[] BLUETOOTH_PERMISSIONS_S = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * polling Runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * 600 quick checks at QUICK_DELAY of 100 ms give about 60 seconds of fast polling before the
     * interval becomes SLOW_DELAY of 3 seconds.
     */
    private final int MAX_NUMBER_OF_QUICK_CHECKS = 1200 / 2;
    private final int QUICK_DELAY = 100;
    private final int SLOW_DELAY = 3000;

    /**
     * Counts polls made by runCheckOverlayPermission and is never reset, so once it passes the
     * limit every later poll in this activity instance uses the slow delay.
     */
    private int numberOfQuickChecks = 0;
    /**
     * Set only by a dialog's deny button for request code 8; it makes later passes stop insisting
     * on background location.
     */
    private boolean userSkippedBackground = false;
    /**
     * Keeps the location pre-dialog to one showing per activity instance, even though
     * CheckAppPermissions runs again on every onStart.
     */
    private boolean prePermissionDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions);
        // The hint starts hidden; CheckAppPermissions shows it only on Android 11+ while drawing
        // over other apps is not allowed.
        ScrollView accessibilityHint = (ScrollView) findViewById(R.id.a11hint);
        if (accessibilityHint != null)
            accessibilityHint.setVisibility(View.GONE);
        Button btn;
        btn = (Button) findViewById(R.id.btnGotoSettings);
        if (btn != null)
            btn.setOnClickListener(view -> {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Polling starts together with the settings screen, so the Runnable can finish the
                // activity once canDrawOverlays turns true, without waiting for onActivityResult.
                handler.postDelayed(runCheckOverlayPermission, QUICK_DELAY);
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            });
        btn = (Button) findViewById(R.id.btnStartDriver);
        // Lets the user go on without the overlay permission; finishWithOk also stops any pending
        // poll.
        if (btn != null)
            btn.setOnClickListener(view -> finishWithOk());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from a settings screen re-checks the whole chain
        // from the beginning.
        CheckAppPermissions();
    }

    /**
     * Decides whether the pre-dialog is needed: Android 11+ requires both fine and background
     * location, Android 10 checks only background, and older versions check only fine location.
     */
    private boolean locationPermissionDenied() {
        boolean denied = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)        // Android 11 or above
        {
            denied = ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)   // Android 10
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                denied = true;
        } else                                                    // Android 9  or older
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                denied = true;
        }
        return denied;
    }

    /**
     * Checks location, background location, audio, storage (below Android 13), camera, phone
     * calls, Bluetooth (Android 12+) and finally overlay (Android 10+), in that order. At most one
     * request is issued per call, and reaching the end means everything needed is present. Below
     * Android 6 every check is skipped and the activity finishes at once.
     */
    private void CheckAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The pre-dialog's OK button calls this method again; the flag set after showing it
            // lets that second pass go on to the real requests.
            if (!prePermissionDialogShown && locationPermissionDenied()) {
                showPermissionPreDialogue();
                prePermissionDialogShown = true;
                return;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)        // Android 11 or above
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 0 selects the fine-location help text if the request is denied.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    return;
                }
                // On Android 11+ background location is asked for in a separate request, only
                // after fine location is granted; once the user skips it, this step is passed
                // over.
                if (!userSkippedBackground) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 8);
                        return;
                    }
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)   // Android 10
            {
                // Example: on Android 10 with userSkippedBackground false, a missing background
                // grant triggers the combined three-permission request. After the user skips, only
                // fine location is tested, so a granted fine location lets the chain move on
                // without background.
                if (ContextCompat.checkSelfPermission(this, userSkippedBackground ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 8);
                    return;
                }
            } else  // Android 9 or perhaps older...at least up to Android 6
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    return;
                }
            }
            // At this point we have the following permissions: Location && Location (background in Android 10 & 11)
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                return;
            }
            // From Android 13 on, the storage permissions are not checked at all.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    return;
                }
                if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                    return;
                }
            }
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6);
                return;
            }
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 7);
                return;
            }
            // Greater than R means Android 12 or newer, where BLUETOOTH_SCAN and BLUETOOTH_CONNECT
            // are runtime permissions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS_S, 9);
                    return;
                }
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)      // Android 11 or above
            {                                                       // Show the hint when drawing over other apps is not allowed
                // On Android 11+ settings are not opened automatically; the hint is shown and the
                // activity stays open until the user taps one of its buttons.
                if (!Settings.canDrawOverlays(this)) {
                    final ScrollView accessibilityHint = (ScrollView) findViewById(R.id.a11hint);
                    if (accessibilityHint != null)
                        accessibilityHint.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)   // Android 10
            {                                                           // Permission to draw over other apps
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // Polling starts as it does from the button, so a grant is noticed while the
                    // settings screen is still in front.
                    handler.postDelayed(runCheckOverlayPermission, QUICK_DELAY);
                    startActivityForResult(
                            intent,
                            ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                    return;
                }
            }
        }
        // Reached only when every check above passes, or straight away below Android 6.
        finishWithOk();
    }

    /**
     * Removing the pending poll first keeps the Runnable from firing against a finishing activity;
     * finishWithError does the same.
     */
    public void finishWithOk() {
        handler.removeCallbacks(runCheckOverlayPermission);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void finishWithError() {
        handler.removeCallbacks(runCheckOverlayPermission);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Kept apart from the permission request codes 0 to 9 so that onActivityResult can recognise
     * the overlay settings screen.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 170;

    // Method to detect if the "Display Over Other Apps" permission was allowed after requesting it.
    private final Runnable runCheckOverlayPermission = new Runnable() {
        @Override
        public void run() {
            // Below Android 10 the Runnable does nothing and does not reschedule itself, so
            // polling stops there.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (Settings.canDrawOverlays(CheckPermissionActivity.this)) {
                    handler.removeCallbacks(runCheckOverlayPermission);
                    finishWithOk();
                    sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.RESTART_APP_WITH_PERMISSIONS_GRANTED"));
                } else {
                    numberOfQuickChecks++;
                    // Example: polls 1 to 600 wait 100 ms before the next one, and poll 601
                    // onwards waits 3000 ms.
                    int delay = numberOfQuickChecks > MAX_NUMBER_OF_QUICK_CHECKS ? SLOW_DELAY : QUICK_DELAY;
                    handler.postDelayed(runCheckOverlayPermission, delay);
                }
            }

        }
    };

    /**
     * Only the overlay screen's result is handled here; returns from the app-details screen (codes
     * 0 to 9) rely on onStart running CheckAppPermissions again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                // If overlay is still not allowed, nothing changes and the running poll keeps
                // checking.
                handler.removeCallbacks(runCheckOverlayPermission);
                CheckAppPermissions();
            }
        }
    }

    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        // Leaves denied at the index of the first non-granted result. For example, {GRANTED,
        // DENIED} gives 1, and all granted gives the array length. An empty result array matches
        // neither branch below, so nothing further happens until the next onStart.
        int denied = 0;
        while (denied < grantResults.length && grantResults[denied] == PackageManager.PERMISSION_GRANTED)
            denied++;
        if (grantResults.length > 0 && denied == grantResults.length) {
            CheckAppPermissions();
        } else if (denied < grantResults.length && denied < permissions.length) {
            String perm = permissions[denied];
            if (grantResults[denied] == PackageManager.PERMISSION_DENIED) {
                // After a denial, a false rationale flag usually means the system will not show
                // the prompt again, so the user is sent toward settings; otherwise the help text
                // is shown and the request repeated.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm))
                    ExplainAndGoToSettings(reqCode);
                else {
                    String pDescription = GetPermissionHelp(reqCode);
                    ShowHelpMessage(pDescription, reqCode);
                }
            }
        }
    }

    /**
     * Builds help text plus prompt text for a request code. Codes with no case, such as 5 or 170,
     * return an empty string. For code 8, the prompt wording differs between Android 10 and
     * Android 11+.
     */
    private String GetPermissionHelp(int reqCode) {
        String pDescription = "";
        switch (reqCode) {
            case 0:
                pDescription = getString(R.string.permission_help_finelocation);
                pDescription += getString(R.string.permission_prompt_finelocation);
                break;
            case 1:
                pDescription = getString(R.string.permission_help_coarselocation);
                pDescription += getString(R.string.permission_prompt_coarselocation);
                break;
            case 2:
                pDescription = getString(R.string.permission_help_recordaudio);
                pDescription += getString(R.string.permission_prompt_recordaudio);
                break;
            case 3:
                pDescription = getString(R.string.permission_help_readexternalstorage);
                pDescription += getString(R.string.permission_prompt_readexternalstorage);
                break;
            case 4:
                pDescription = getString(R.string.permission_help_writeexternalstorage);
                pDescription += getString(R.string.permission_prompt_writeexternalstorage);
                break;
            case 6:
                pDescription = getString(R.string.permission_help_camera);
                pDescription += getString(R.string.permission_prompt_camera);
                break;
            case 7:
                pDescription = getString(R.string.permission_help_callphone);
                pDescription += getString(R.string.permission_prompt_callphone);
                break;
            case 8:    // background location access
            {
                pDescription = getString(R.string.permission_help_background);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)        // Android 11 or above
                    pDescription += getString(R.string.permission_prompt_background_11);
                else
                    pDescription += getString(R.string.permission_prompt_background);
                break;
            }
            case 9: // Bluetooth
            {
                pDescription = getString(R.string.permission_help_bluetooth);
                pDescription += getString(R.string.permission_prompt_bluetooth);
                break;
            }
        }
        return pDescription;
    }

    private void ExplainAndGoToSettings(int reqCode) {
        String pDescription = GetPermissionHelp(reqCode);
        // With no text to show, the chain simply re-runs instead of opening a dialog.
        if (pDescription.equals(""))
            CheckAppPermissions();
        else
            ShowPermissionDialogue(reqCode, pDescription);
    }

    /**
     * Not cancelable, so the only way out is OK, which re-enters CheckAppPermissions with
     * prePermissionDialogShown already true.
     */
    private void showPermissionPreDialogue() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.Location_Permission_Pre_Dialogue));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Button_OK), (dialog, id) -> {
            sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
            // Dismiss failures are only printed, so the flow after them still continues.
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            CheckAppPermissions();
        });
        final AlertDialog alert = builder.show();
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Used when the permission can no longer be requested in-app. The positive button opens the
     * app's settings page, and the negative button either skips background location and continues
     * or ends the activity with RESULT_CANCELED.
     */
    private void ShowPermissionDialogue(final int reqCode, String pDescription) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pDescription);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permission_opensettings, (dialog, id) -> {
            sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            GoToSettings(reqCode);
        });
        builder.setNegativeButton(R.string.permission_continue_deny, (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Background location (code 8) is the only permission the user may refuse while still
            // continuing through the chain.
            if (reqCode == 8) {
                userSkippedBackground = true;
                CheckAppPermissions();
            } else
                finishWithError();
        });
        AlertDialog alert;
        alert = builder.show();
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Unlike the settings dialog, this one is cancelable. Dismissing it with back or an outside
     * tap runs neither button, so no further request is made until onStart runs
     * CheckAppPermissions again.
     */
    private void ShowHelpMessage(String pDescription, final int reqCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pDescription);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.action_ok, (dialog, id) -> {
            sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // The permission is still missing, so this pass requests the same one again.
            CheckAppPermissions();
        });
        builder.setNegativeButton(R.string.permission_continue_deny, (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Same outcome as the settings dialog's deny button: skip background location, or end
            // with RESULT_CANCELED.
            if (reqCode == 8) {
                userSkippedBackground = true;
                CheckAppPermissions();
            } else
                finishWithError();
        }
        );
        AlertDialog alert = builder.show();
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        GraphicTools.setButtonSize(this, alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void GoToSettings(int reqCode) {
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + this.getPackageName()));

        // The permission's request code becomes the activity request code; onActivityResult
        // ignores it, and the recheck happens through onStart on return.
        startActivityForResult(i, reqCode);
        ToastHandler.getToastInstance(this, getString(R.string.permission_click_prompt),
                Toast.LENGTH_LONG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any poll still pending, in case the activity is destroyed without passing through
        // finishWithOk or finishWithError.
        handler.removeCallbacks(runCheckOverlayPermission);
    }
}
