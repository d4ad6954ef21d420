/*
 * Signature presenter whose saveImage ignores the bitmap it receives.
 */
package com.elledor.mytaxidriver.activities.dialogs.Signature;

import android.graphics.Bitmap;

public class MockSignaturePresenter implements ISignaturePresenter {
    @Override
    public void saveImage(Bitmap bitmap) {

    }
}
