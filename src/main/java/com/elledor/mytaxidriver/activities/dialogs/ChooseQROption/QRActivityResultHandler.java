/*
 * Acts on the QR option dialog's result as soon as it is constructed: a non-canceled result whose
 * extras carry both "qrdata" and the option key under "position" is sent with the job token to the
 * REST layer's doIssueQR. Every other case shows an ABORT toast. The activity is held through a
 * WeakReference, so the handler does not keep it alive.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseQROption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.lang.ref.WeakReference;

public class QRActivityResultHandler {
	private final WeakReference<Activity> activity;
	private final Intent result;
	private final int resultCode;
	private final String jobToken;

	public QRActivityResultHandler(Activity activity, Intent returnIntent, int resultCode, String jobToken) {
		this.activity = new WeakReference<>(activity);
		this.result = returnIntent;
		this.resultCode = resultCode;
		this.jobToken = jobToken;
		handleResult();
	}

	private void handleResult() {
		// Only RESULT_CANCELED (0) counts as canceled here; RESULT_OK (-1) or any custom code goes
		// on to read the extras.
		if (resultCode != Activity.RESULT_CANCELED && result != null) {
			Bundle myOptions = result.getExtras();
			if (myOptions == null) {
				showError();
				return;
			}
			String qrData = myOptions.getString("qrdata");
			String qrKey = myOptions.getString("position");
			System.out.println("QRBARCODE Scan result QRActivityResultHandler choose: qrData" + qrData + " qrOptionKey: " + qrKey+" jobToken"+jobToken);
			if (qrData != null && qrKey != null) {
				DependencyRegistry.getInstance().rest().doIssueQR(qrData, qrKey, jobToken);
			} else {
				showError();
			}
		} else {
			showError();
		}
	}

	private void showError() {
		Toast toast = ToastHandler.getToastInstance(activity.get(), activity.get().getResources().getString(R.string.ABORT), android.widget.Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.show();
	}
}
