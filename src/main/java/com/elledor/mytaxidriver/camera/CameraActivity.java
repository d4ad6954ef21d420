/*
 * Full-screen still-camera screen: camera 0 is opened in onCreate, the largest supported picture
 * and preview sizes are chosen, and the preview starts once the surface reports its size. Tapping
 * the overlay takes a JPEG. The callback shows a progress dialog and hands the bytes to a worker
 * thread, which crops a square, rotates it, writes it to the path in BitmapLoadUtils, passes it to
 * the app's bitmap buffer, sets RESULT_OK and finishes. onPause stops and releases the camera, and
 * onResume opens one again if none is held.
 */
package com.elledor.mytaxidriver.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.toastfix.toastcompatwrapper.ToastHandler;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class CameraActivity extends Activity
		implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances and overwritten by each picture taken.
	 */
	static Bitmap mutableBitmap;
	private Camera camera = null;
	private boolean inPreview = false;
	private SurfaceHolder previewHolder;
	private SurfaceView cameraPreview;
	private RelativeLayout overlay;
	private final int IMAGE_SIZE = 2048;
	ProgressDialog dialog;
	private int IMAGE_ORIENTATION = 90;

	public void finishAndUseCameraIntent() {
	}


	Camera.PictureCallback photoCallback = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] data, final Camera camera) {
			dialog = ProgressDialog.show(CameraActivity.this, "", "Saving Photo");
			new Thread() {
				public void run() {
					try {
						// The worker waits one second before processing; an interrupt only ends
						// the wait early.
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
					onPictureTake(data, camera);
				}
			}.start();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camerapreview);
		cameraPreview = findViewById(R.id.camera_preview);
		overlay = findViewById(R.id.overlay);
		overlay.setOnClickListener(this);
		initializeCamera();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Measured sizes are read here rather than in onCreate, where they are still 0 before
		// layout.
		int previewWidth = cameraPreview.getMeasuredWidth();
		int previewHeight = cameraPreview.getMeasuredHeight();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlay
				.getLayoutParams();
		// The overlay height is how much taller the preview is than wide, e.g. a 1080×1920 preview
		// gives 840.
		lp.height = previewHeight - previewWidth;
		overlay.setLayoutParams(lp);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (camera == null) {
			camera = Camera.open();
		}
	}

	@Override
	public void onPause() {
		// stopPreview is called only while a preview runs; takePicture stops the preview, which is
		// why onClick clears the flag.
		if (inPreview) {
			camera.stopPreview();
		}
		camera.release();
		camera = null;
		inPreview = false;
		super.onPause();
	}

	public void onPictureTake(byte[] data, Camera camera) {
		try {
			mutableBitmap = processImage(data);
		} catch (IOException e) {
			// If processImage throws IOException, the whole uncropped, unrotated photo is used as
			// a mutable ARGB_8888 copy.
			mutableBitmap = BitmapFactory.decodeByteArray(data, 0, data.length).copy(Bitmap.Config.ARGB_8888, true);
		}
		savePhoto(mutableBitmap);
		dialog.dismiss();
		finish();
	}

	public void savePhoto(Bitmap bmp) {
		// 100 is the JPEG quality passed to compress.
		saveToInternalMemory(bmp, 100);
		DependencyRegistry.getInstance().bitmapBuffer().generateBitmapFromImage(bmp);
		setResult(RESULT_OK);
	}


	private void saveToInternalMemory(Bitmap bitmap, int quality) {
		File file = new File(BitmapLoadUtils.mRealPhotoPath);
		try {
			FileOutputStream stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			stream.close();

		} catch (Exception e) {
			// A failed write is only logged; savePhoto still passes the bitmap on and sets the
			// result.
			Timber.e(e.getMessage(), e);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the JPEG callback is given, with no shutter or raw callback.
		camera.takePicture(null, null, photoCallback);
		inPreview = false;
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(previewHolder);
			} catch (Throwable t) {
				Timber.e("Exception in setPreviewDisplay()", t);
				ToastHandler.getToastInstance(CameraActivity.this, t.getMessage(), 1).show();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			if (camera != null) {
				Camera.Parameters params = camera.getParameters();
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
				// Largest preview size by area, e.g. 1280×720 (921600) beats 640×480 (307200); on
				// equal area the earlier entry stays.
				Camera.Size size = sizes.get(0);
				for (int i = 1; i < sizes.size(); i++) {
					if ((sizes.get(i).width * sizes.get(i).height) > (size.width * size.height)) {
						size = sizes.get(i);
					}
				}
				int resultWidth = size.width;
				int resultHeight = size.height;

				// For rotation 0 and 180 width and height are passed swapped; the display
				// orientation is set to 90 for rotation 0 and to 180 for rotation 270, and left as
				// it is for the other two.
				if (display.getRotation() == Surface.ROTATION_0) {
					params.setPreviewSize(resultHeight, resultWidth);
					camera.setDisplayOrientation(90);
				}

				if (display.getRotation() == Surface.ROTATION_90) {
					params.setPreviewSize(resultWidth, resultHeight);
				}

				if (display.getRotation() == Surface.ROTATION_180) {
					params.setPreviewSize(resultHeight, resultWidth);
				}

				if (display.getRotation() == Surface.ROTATION_270) {
					params.setPreviewSize(resultWidth, resultHeight);
					camera.setDisplayOrientation(180);
				}

				camera.startPreview();
				inPreview = true;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// no-op
		}
	};

	private void initializeCamera() {
		camera = Camera.open(0);
		camera.getParameters();
		previewHolder = cameraPreview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// The preview surface is fixed at the display's full width and height.
		previewHolder.setFixedSize(this.getWindow().getWindowManager().getDefaultDisplay().getWidth(), this.getWindow().getWindowManager().getDefaultDisplay().getHeight());

		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
		Camera.Size size = sizes.get(0);
		// Largest picture size and largest preview size, both by area, as in surfaceChanged.
		for (int i = 1; i < sizes.size(); i++) {
			if ((sizes.get(i).width * sizes.get(i).height) > (size.width * size.height)) {
				size = sizes.get(i);
			}
		}
		List<Camera.Size> sizes2 = camera.getParameters().getSupportedPreviewSizes();
		Camera.Size size2 = sizes2.get(0);
		for (int i = 1; i < sizes2.size(); i++) {
			if ((sizes2.get(i).width * sizes2.get(i).height) > (size2.width * size2.height)) {
				size2 = sizes2.get(i);
			}
		}
		params.setPreviewSize(size2.width, size2.height);
		params.setPictureSize(size.width, size.height);
		camera.setParameters(params);
	}

	private Bitmap processImage(byte[] data) throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap unscaledBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int photo_w = unscaledBitmap.getWidth();
		int photo_h = unscaledBitmap.getHeight();

		// square crop using the shorter side
		int width;
		int height;
		// The square side is the shorter edge, e.g. 4000×3000 gives 3000×3000 taken from the
		// top-left corner, then rotated by IMAGE_ORIENTATION degrees with filtering.
		if (photo_w > photo_h)
			width = photo_h;
		else
			width = photo_w;
		if (photo_w > photo_h)
			height = photo_h;
		else
			height = photo_w;
		Matrix matrix = new Matrix();
		matrix.postRotate(IMAGE_ORIENTATION);
		Bitmap rotateBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, width, height, matrix, true);
		// The full decoded image is freed once the cropped copy exists.
		unscaledBitmap.recycle();
		return rotateBitmap;
	}
}
