// Stand-in for the app's fork of uCrop (com.yalantis:ucrop 2.2.0 is served but pre-AndroidX and lacks the fork's members): no crop screen, the whole image is the result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import timber.log.Timber;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    // the fork hands the cropped image to the app in this field
    public static Bitmap bitmapFromTaxideBitmapBuffer;

    private final String sourcePath;
    private final Uri destination;
    private Options options = new Options();

    private UCrop(String sourcePath, Uri destination) {
        this.sourcePath = sourcePath;
        this.destination = destination;
    }

    public static UCrop of(String sourcePath, Uri destination) {
        return new UCrop(sourcePath, destination);
    }

    // the result is always the whole image, so it keeps the source's aspect ratio anyway
    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    /**
     * Writes the image (the bitmap the caller put into bitmapFromTaxideBitmapBuffer, else the source file)
     * to the destination and delivers REQUEST_CROP with RESULT_OK and the output Uri to the activity's
     * onActivityResult, posted on the main thread as a finished crop screen would.
     */
    public void start(Activity activity) {
        if (bitmapFromTaxideBitmapBuffer == null)
            bitmapFromTaxideBitmapBuffer = BitmapFactory.decodeFile(sourcePath);
        int resultCode = Activity.RESULT_CANCELED;
        if (bitmapFromTaxideBitmapBuffer != null) {
            try (OutputStream out = new FileOutputStream(destination.getPath())) {
                bitmapFromTaxideBitmapBuffer.compress(options.compressFormat, options.compressionQuality, out);
                resultCode = Activity.RESULT_OK;
            } catch (IOException e) {
                Timber.e(e, "UCrop could not write %s", destination);
            }
        }
        final int result = resultCode;
        final Intent data = new Intent().putExtra("com.yalantis.ucrop.OutputUri", destination);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, REQUEST_CROP, result, data);
            } catch (ReflectiveOperationException e) {
                Timber.e(e, "UCrop could not deliver the result");
            }
        });
    }

    public static class Options {
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private int compressionQuality = 90;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
        }

        public void setCompressionQuality(int quality) {
            compressionQuality = quality;
        }

        // the following set up the crop screen, which the stand-in does not show

        public void setHideBottomControls(boolean hide) {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setBrightnessEnabled(boolean enabled) {
        }

        public void setContrastEnabled(boolean enabled) {
        }

        public void setSaturationEnabled(boolean enabled) {
        }

        public void setSharpnessEnabled(boolean enabled) {
        }
    }
}
