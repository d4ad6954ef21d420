/*
 * Runs the transport-document scan: startCrop opens a UCrop screen on a captured image, and
 * showSendMedCamImageDialogue then asks the driver which side the image shows. The chosen key
 * ("frontside", "backside" or "other") goes with the stored job id, token and provider id to the
 * model layer's upload, and a success or failure alert follows. The activity is held only weakly,
 * and entry points that need it return quietly once it is gone. The id fields are shared state:
 * they must be set before a send button is pressed, since sendMedcamImage reads them only at
 * upload time.
 */
package com.elledor.mytaxidriver.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.ref.WeakReference;

import timber.log.Timber;

public class TransportscheinFeatureHandler {

    /**
     * Weak so this handler does not keep a closed activity alive; each use calls get() and bails
     * out on null.
     */
    private final WeakReference<Activity> activityH;
    /**
     * Read by sendMedcamImage when a send button is pressed; the three-argument dialog method sets
     * them, or callers can assign them before using the no-argument overload.
     */
    public String emcToken;
    public String jobId;
    public String providerId;
    /**
     * Kept so a second request while the chooser is still showing does not stack another dialog on
     * top.
     */
    private Dialog medcamDialog;
    /**
     * Held so the upload callbacks can dismiss the progress alert; hideUploadDialogue resets it to
     * null.
     */
    private AlertDialog uploadDialog;

    public TransportscheinFeatureHandler(Activity activity) {
        activityH = new WeakReference<>(activity);
    }

    public void startCrop(String orgPath) {
        Activity activity = activityH.get();

        if (activity == null) {
            return;
        }

        Timber.d("JavaScriptInterfaceHandler :: startCrop called");
        // The current bitmap from the shared buffer is put into a static UCrop field before the
        // crop starts, replacing whatever an earlier call left there.
        UCrop.bitmapFromTaxideBitmapBuffer = DependencyRegistry.getInstance().bitmapBuffer().getBitmap();
        // The output goes to a fixed file name in the external cache, so each crop overwrites the
        // last one; the crop frame keeps the source image's aspect ratio.
        UCrop uc = UCrop.of(orgPath, Uri.fromFile(new File(activity.getExternalCacheDir(), "tmpmedcam.jpg"))).useSourceImageAspectRatio();

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // 100 is the highest JPEG quality, so the crop adds as little compression loss as possible
        // before upload.
        options.setCompressionQuality(100);
        // keep bottom controls visible, fixed aspect ratio
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        // only sharpness enhancement is offered
        options.setBrightnessEnabled(false);
        options.setContrastEnabled(false);
        options.setSaturationEnabled(false);
        options.setSharpnessEnabled(true);

        // UCrop.start(Activity) launches the crop screen for a result, so the cropped file comes
        // back through the activity's result handling, not through this method.
        uc.withOptions(options).start(activity);
    }

    // Begin Scan Feature
    public void showSendMedCamImageDialogue(String emcToken, String jobId, String providerId) {
        // Stores the ids for the later upload, then shows the same chooser as the no-argument
        // form.
        this.emcToken = emcToken;
        this.jobId = jobId;
        this.providerId = providerId;

        showSendMedCamImageDialogue();
    }

    public void showSendMedCamImageDialogue() {
        this.emcToken = emcToken;
        this.jobId = jobId;
        this.providerId = providerId;

        // A new chooser is built only when none exists or the old one was dismissed, so repeated
        // calls show one dialog at a time.
        if (medcamDialog == null || !medcamDialog.isShowing()) {
            Activity activity = activityH.get();

            if (activity == null) {
                return;
            }

            medcamDialog = new Dialog(activity);
            medcamDialog.setContentView(com.elledor.mytaxidriver.R.layout.medcamdialog);
            medcamDialog.setTitle(activity.getString(R.string.medcam_question));
            // Not cancelable, so back or an outside tap cannot close it; only the four buttons
            // below do.
            medcamDialog.setCancelable(false);

            // Each send button starts the upload first, which shows the progress alert, then hides
            // the scanned preview and closes the chooser; a missing button in the layout is
            // skipped.
            Button ok = medcamDialog.findViewById(com.elledor.mytaxidriver.R.id.btnSendFront);
            if (ok != null) {
                ok.setOnClickListener(v -> {
                    sendMedcamImage("frontside");
                    hideScannedImageView();
                    medcamDialog.dismiss();
                });
            }

            Button ok2 = medcamDialog.findViewById(com.elledor.mytaxidriver.R.id.btnSendBack);
            if (ok2 != null) {
                ok2.setOnClickListener(v -> {
                    sendMedcamImage("backside");
                    hideScannedImageView();
                    medcamDialog.dismiss();
                });
            }

            Button ok3 = medcamDialog.findViewById(com.elledor.mytaxidriver.R.id.btnSendOther);
            if (ok3 != null) {
                ok3.setOnClickListener(v -> {
                    sendMedcamImage("other");
                    hideScannedImageView();
                    medcamDialog.dismiss();
                });
            }

            // Cancel hides the preview and closes the chooser without any upload.
            Button cancel = medcamDialog.findViewById(com.elledor.mytaxidriver.R.id.btnCancel);
            if (cancel != null) {
                cancel.setOnClickListener(v -> {
                    hideScannedImageView();
                    medcamDialog.dismiss();
                });
            }
            // Skipped while the activity is finishing, because a dialog cannot be attached to a
            // window that is going away.
            if (!activity.isFinishing()) {
                medcamDialog.show();
            }
        }
    }

    /**
     * Shows a non-cancelable progress alert, then starts the upload; both callbacks switch to the
     * UI thread with runOnUiThread before touching any dialog.
     */
    private void sendMedcamImage(String imagekey) {
        Activity activity = activityH.get();

        if (activity == null) {
            return;
        }

        Timber.d("sendMedcamImage " + imagekey + " jobId: " + jobId + " providerid: " + providerId);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(R.string.transportschein_progress);
        // show() returns the created dialog, and it is kept so a callback can dismiss it; a second
        // send replaces the stored reference.
        uploadDialog = builder.show();

        DependencyRegistry.getInstance().modelLayer().uploadMedcamImageFile(activity, jobId, emcToken, imagekey, providerId, new NetworkLayer.IUploadCallback() {
            @Override
            public void handleSuccessfulUpload() {

                // Dismisses the progress alert first, then reads the weak reference again so no
                // alert is built for an activity that has gone away.
                activity.runOnUiThread(() -> {
                    hideUploadDialogue();

                    Activity activity = activityH.get();

                    if (activity == null) {
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    builder.setMessage(com.elledor.mytaxidriver.R.string.transportschein_success);
                    builder.setNegativeButton("Ok", (dialog, id) -> dialog.dismiss());
                    builder.show();
                });
            }

            @Override
            public void handleFailedUpload() {

                // Same steps as on success, but this path shows the failure text using the
                // activity captured when the upload began.
                activity.runOnUiThread(() -> {
                    hideUploadDialogue();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(true);
                    builder.setMessage(com.elledor.mytaxidriver.R.string.transportschein_failure);
                    builder.setNegativeButton("Ok", (dialog, id) -> dialog.dismiss());
                    builder.show();
                });

            }

        });
    }

    /**
     * GONE removes the preview from layout as well as from view; nothing happens if the activity
     * or its view is missing.
     */
    private void hideScannedImageView() {

        Activity activity = activityH.get();

        if (activity == null) {
            return;
        }

        ImageView view = activity.findViewById(com.elledor.mytaxidriver.R.id.scannedImageView);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * An exception from dismiss is only logged, and the field is cleared either way, so a second
     * call is a no-op.
     */
    private void hideUploadDialogue() {
        if (uploadDialog != null) {
            try {
                uploadDialog.dismiss();
            } catch (Exception e) {
                try {
                    Timber.d("UploadDialog dismiss Exception");
                } catch (Exception e1) {
                    Timber.d("UploadDialog Dismiss Exception");
                }
            }
            uploadDialog = null;
        }
    }
}
