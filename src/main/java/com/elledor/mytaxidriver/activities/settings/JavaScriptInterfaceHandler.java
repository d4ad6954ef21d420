/*
 * Base activity that owns the JavaScriptInterface bound to itself and processes the results of the
 * screens it launches. A signature result routes to screen 19; a camera result opens the ImageView
 * screen. Its OK result then either crops the photo through the feature handler, when Camera2 is
 * supported, or shows the buffered bitmap directly, while result code 709 reruns the camera step
 * with the saved token. A crop result shows the cropped bitmap. Both display paths open the send
 * dialogue one second later. When emcSuccessReceiver gets a broadcast, it copies extras into the
 * same feature handler.
 */
package com.elledor.mytaxidriver.activities.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.ImageView;
import com.elledor.mytaxidriver.activities.base.BaseActivity;
import com.elledor.mytaxidriver.camera.Camera2SupportChecker;
import com.elledor.mytaxidriver.camera.TransportscheinFeatureHandler;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import timber.log.Timber;

/**
 * Base activity that handles the results of the activities started by its JavaScriptInterface.
 */
public abstract class JavaScriptInterfaceHandler extends BaseActivity {
    /**
     * Set by JavaScriptInterface.handleTransportschein and read back when the image screen returns
     * 709.
     */
    public String transportJobToken;

    private final Camera2SupportChecker camera2SupportChecker = new Camera2SupportChecker();
    private final TransportscheinFeatureHandler transportscheinFeatureHandler = new TransportscheinFeatureHandler(this);

    /**
     * Used only to delay the send dialogue by 1000 ms after an image is shown.
     */
    private final Handler handler = new Handler();

    public final JavaScriptInterface js = new JavaScriptInterface(this);

    public void setHaleCloseListener(HaleCloseListener listener) {
        js.setHaleCloseListener(listener);
    }

    public final BroadcastReceiver emcSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or extras leaves the handler's previous values in place; an absent key
            // sets that field to null.
            if (intent != null && intent.getExtras() != null) {
                transportscheinFeatureHandler.emcToken = (String) intent.getExtras().get("emctoken");
                transportscheinFeatureHandler.jobId = (String) intent.getExtras().get("jobid");
                transportscheinFeatureHandler.providerId = (String) intent.getExtras().get("providerid");
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 121 equals javascriptHandleSignatureCallback; a cancelled signature matches no branch
        // and is ignored.
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            // signature completed
            DependencyRegistry.getInstance().jobs().setActivityBeforeWebActivityDescriptor(null);
            getRouter().switchTo(19);
        } else if (requestCode == JavaScriptInterface.javascriptHandleFahrtenbuchCallback && resultCode == Activity.RESULT_OK) {
            // Transportschein: picture successfully taken
            // now displays it on first landing
            startActivityForResult( new Intent(this, ImageView.class),  JavaScriptInterface.javascriptHandleFahrtenbuchShowImage);
        } else if (requestCode == JavaScriptInterface.javascriptHandleFahrtenbuchShowImage) {
            //after showing image, now do sending it or restart camera
            if (resultCode == Activity.RESULT_OK) {
                // The crop result comes back through the UCrop.REQUEST_CROP branch below.
                if (camera2SupportChecker.checkCamera2Support(this)) {
                    Timber.d("JavaScriptInterfaceHandler :: starting cropping image");
                    transportscheinFeatureHandler.startCrop(BitmapLoadUtils.mRealPhotoPath);
                } else {
                    Timber.d("JavaScriptInterfaceHandler :: just show image");

                    // A max width of 0 or less disables the cap; with a max of 1024 and a
                    // 2000-pixel-wide bitmap, it is resized to a width of 1024, and one 800 wide
                    // is kept as it is.
                    Bitmap bitmap = DependencyRegistry.getInstance().bitmapBuffer().getBitmap();
                    if (getVars().getLicensePhotoMaxWidth() > 0) {
                        if (getVars().getLicensePhotoMaxWidth() < bitmap.getWidth()) {
                            bitmap = GraphicTools.resize(bitmap, getVars().getLicensePhotoMaxWidth(), bitmap.getHeight());
                        }
                    }
                    // The possibly resized bitmap is written back so the buffer holds what is
                    // displayed.
                    DependencyRegistry.getInstance().bitmapBuffer().generateBitmapFromImage(bitmap);

                    // Without this view in the layout, neither the image nor the send dialogue
                    // appears.
                    final android.widget.ImageView imageView = (android.widget.ImageView) findViewById(R.id.scannedImageView);
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(v -> transportscheinFeatureHandler.showSendMedCamImageDialogue());

                        // The dialogue opens by itself after one second and can be reopened by
                        // tapping the image.
                        handler.postDelayed(() -> JavaScriptInterfaceHandler.this.runOnUiThread(transportscheinFeatureHandler::showSendMedCamImageDialogue), 1000);
                    }
                }
            } else if (resultCode == 709) // retake the picture
                js.handleTransportschein(transportJobToken);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // The cropped bitmap lives in a static field of UCrop and is replaced in place by the
            // width-capped version, using the same rule as the non-crop path.
            if (getVars().getLicensePhotoMaxWidth() > 0) {
                if (getVars().getLicensePhotoMaxWidth() < UCrop.bitmapFromTaxideBitmapBuffer.getWidth()) {
                    UCrop.bitmapFromTaxideBitmapBuffer = GraphicTools.resize(UCrop.bitmapFromTaxideBitmapBuffer, getVars().getLicensePhotoMaxWidth(), UCrop.bitmapFromTaxideBitmapBuffer.getHeight());
                }
            }
            final android.widget.ImageView imageView = (android.widget.ImageView) findViewById(R.id.scannedImageView);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(UCrop.bitmapFromTaxideBitmapBuffer);

                // Unlike the non-crop path, no tap listener is set here, so the dialogue opens
                // only through this delayed call.
                handler.postDelayed(() -> JavaScriptInterfaceHandler.this.runOnUiThread(transportscheinFeatureHandler::showSendMedCamImageDialogue), 1000);
            }
        }
    }
}
