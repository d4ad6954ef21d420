/*
 * Bridges a web page's JavaScript calls to native screens: close routes the app away, signature
 * opens the signature screen, and transportschein prepares an image file, issues a request and
 * opens the camera. Each bridge method forwards to a handler that reaches the activity through a
 * weak reference, so a collected activity makes the call a silent no-op. Screen work is posted
 * with runOnUiThread because Android runs JavaScript bridge calls off the main thread. The request
 * code each launch uses is one of the public constants, which
 * JavaScriptInterfaceHandler.onActivityResult matches to process the result.
 */
package com.elledor.mytaxidriver.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.elledor.mytaxidriver.activities.dialogs.Signature.SignatureActivity;
import com.elledor.mytaxidriver.camera.CameraActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import timber.log.Timber;

public class JavaScriptInterface {

	public static final int javascriptHandleSignatureCallback = 121;
	public static final int javascriptHandleFahrtenbuchCallback = 131;
	public static final int javascriptHandleFahrtenbuchShowImage = 221;

	/**
	 * Optional; when set it is told about a close before the routing in handleClose runs.
	 */
	private HaleCloseListener haleCloseListener;

	private final WeakReference<JavaScriptInterfaceHandler> activityH;
	
	public JavaScriptInterface(JavaScriptInterfaceHandler activiy) {
		activityH = new WeakReference<>(activiy);
	}

	@JavascriptInterface
	public void close() {
		if (haleCloseListener != null)
			haleCloseListener.handleClosed();

		// Routing still happens when no listener is set.
		handleClose();
	}
	
	@JavascriptInterface
	public void signature(String token) {
		handleSignature(token, null);
	}
	@JavascriptInterface
	public void signature(String token,String name) {
		handleSignature(token, name);
	}
	
	@JavascriptInterface
	public void transportschein(String fahrt_id) {
		handleTransportschein(fahrt_id);
	}
	
	private void handleClose() {
		Activity activity = activityH.get();
		if (activity == null) {
			return;
		}
		// Both branches clear the stored descriptor, so the next close sees null and takes the 19
		// route unless "begin" is stored again; only "begin" leads to 44.
		activity.runOnUiThread(() -> {
            if(Objects.equals(DependencyRegistry.getInstance().jobs().
                    getActivityBeforeWebActivityDescriptor(), "begin")){

                DependencyRegistry.getInstance().jobs().
                        setActivityBeforeWebActivityDescriptor(null);
                DependencyRegistry.getInstance().router().switchTo(44);

            } else {
                DependencyRegistry.getInstance().jobs().
                        setActivityBeforeWebActivityDescriptor(null);
                DependencyRegistry.getInstance().router().switchTo(19);
            }
        });
	}

	/**
	 * Public so the handler can call it again with the saved token when the image screen returns
	 * 709 to retake the picture.
	 */
	public void handleTransportschein(String fahrt_id) {
		JavaScriptInterfaceHandler activity = activityH.get();
		if (activity == null) {
			return;
		}
		try {
			// If the image file cannot be created, the error is logged and nothing else happens:
			// no token is saved, no request is issued and no camera opens.
			BitmapLoadUtils.createImageFile(activity);
		} catch (IOException ex) {
			Timber.e(ex);
			return;
		}
		final String id = fahrt_id;
		final TaxiDriverResponse.Job dummyRequestForGPSInfo = new TaxiDriverResponse.Job();
		dummyRequestForGPSInfo.token=id;
		// Saved on the activity so a later retake can reuse the same token.
		activity.transportJobToken=id;
		// The request carries a Job whose only set field is the token.
		DependencyRegistry.getInstance().rest().doIssueEmc(dummyRequestForGPSInfo);
		activity.runOnUiThread(() -> {
			Intent cameraIntent = new Intent(activity, CameraActivity.class);
			activity.startActivityForResult(cameraIntent, javascriptHandleFahrtenbuchCallback);
		});
	}
	
	private void handleSignature(String token, String name) {
		Activity a = activityH.get();
		if (a == null) {
			return;
		}
		a.runOnUiThread(() -> {
            Intent myIntent = new Intent(a, SignatureActivity.class);
            myIntent.putExtra("token", token);
            // name is null when the page called the one-argument signature overload.
            myIntent.putExtra("name", name);
            myIntent.putExtra("uploadwithimage", true);
            a.startActivityForResult(myIntent, javascriptHandleSignatureCallback);
        });
	}

	public void setHaleCloseListener(HaleCloseListener listener) {
		haleCloseListener = listener;
	}
}
