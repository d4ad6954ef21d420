/*
 * Writes a signature bitmap as a JPEG of quality 90 to signature.jpg in the app's external cache
 * directory, replacing any earlier file. Failures are only logged, and the void return gives
 * callers no sign of whether the file was written.
 */
package com.elledor.mytaxidriver.activities.dialogs.Signature;

import android.graphics.Bitmap;

import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import timber.log.Timber;

/*
 * SignaturePresenter - stores the signature as signature.jpg in the external cache dir,
 * the file NetworkLayer.sendFileWithTokenOverConnection uploads
 */
public class SignaturePresenter extends CommonDeps implements ISignaturePresenter {

    @Override
    public void saveImage(Bitmap bitmap) {
        File file = new File(getContext().getExternalCacheDir(), "signature.jpg");
        // try-with-resources closes the stream even when compress throws.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Timber.e(e, "Could not save signature");
        }
    }
}
