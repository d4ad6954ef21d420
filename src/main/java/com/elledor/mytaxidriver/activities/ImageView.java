/*
 * Shows a cropped part of the bitmap held in the shared bitmap buffer and lets the user accept it
 * or ask for a retry. onCreate reads the bitmap, crops it and displays it, or ends at once if that
 * fails. The outcome is returned through the activity result: RESULT_OK to accept, or RESULT_RETRY
 * for a missing bitmap, a failed crop or cancel.
 */
package com.elledor.mytaxidriver.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SystemTools;

public class ImageView extends AppCompatActivity implements View.OnClickListener {
    /**
     * A result code distinct from RESULT_OK and RESULT_CANCELED, so the caller can tell a retry
     * request apart.
     */
    public static final int RESULT_RETRY = 0x2C5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);
        SystemTools.updateScreenOrientationForActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final android.widget.ImageView imageView = (android.widget.ImageView) findViewById(R.id.image_view_logo);
        // With no registry or buffer, the activity finishes without setting a result, so the
        // caller gets the default canceled result rather than a retry.
        if (!DependencyRegistry.getInstance().notNull() || DependencyRegistry.getInstance().bitmapBuffer() == null) {
            finish();
            return;
        }
        final Bitmap bitmapImage = DependencyRegistry.getInstance().bitmapBuffer().getBitmap();
        if (imageView == null || bitmapImage == null) {
            finishWithRetry();
            return;
        }

        Bitmap imageZoomed = zoomImage(bitmapImage);
        if (imageZoomed == null) {
            finishWithRetry();
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(imageZoomed);
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
    }

    private Bitmap zoomImage(Bitmap bmp) {
        try {
            // Crops a window that starts at 40% of the width and height and spans 45% of each,
            // e.g. 1000x800 gives x 400, y 320, 450x360. A source too small for a non-empty crop
            // throws, and the null return makes onCreate request a retry.
            return Bitmap.createBitmap(bmp, (int) (bmp.getWidth() * .40), (int) (bmp.getHeight() * .4), (int)(bmp.getWidth() * .45), (int)(bmp.getHeight() * .45));
        } catch (IllegalArgumentException ex){
            return null;
        }
    }

    public void finishWithOk() {
        Intent mReturnIntent = new Intent();
        setResult(Activity.RESULT_OK, mReturnIntent);
        finish();
    }
    public void finishWithRetry() {
        Intent mReturnIntent = new Intent();
        setResult(ImageView.RESULT_RETRY, mReturnIntent);
        finish();
    }

    /**
     * Cancel maps to retry, not to a canceled result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            finishWithOk();
        } else if (v.getId() == R.id.button_cancel) {
            finishWithRetry();
        }
    }
}
