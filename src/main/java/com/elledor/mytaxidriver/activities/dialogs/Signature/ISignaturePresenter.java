/*
 * Contract for saving the signature bitmap that the signature screen captures.
 */
package com.elledor.mytaxidriver.activities.dialogs.Signature;

import android.graphics.Bitmap;

public interface ISignaturePresenter {

    void saveImage(Bitmap bitmap);
}
