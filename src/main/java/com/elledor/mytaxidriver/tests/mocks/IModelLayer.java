/*
 * Declares the model-layer operations a test double can provide: HTTP requests, image and
 * signature uploads, voice recording, Bluetooth printer setup and teardown, job acceptance and a
 * streaming connection. The request, upload and streaming methods return void and report their
 * outcome only through the NetworkLayer delegate or callback passed in.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.content.Context;
import android.graphics.Bitmap;

import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public interface IModelLayer {

	void sendHttpRequest(final String url, final int requestId, final NetworkLayer.IHttpRequestDelegate httpRequestDelegate);

	void uploadImageFile(final String url, final String outputFilepath, final NetworkLayer.IUploadCallback uploadCallback);

	void uploadMedcamImageFile(final Context context, final String url, final String outputFilepath, final String maxLint, final String comment, final NetworkLayer.IUploadCallback uploadCallback);

	void uploadAnyImage(final String url, final String name, final String filePath, final NetworkLayer.IUploadCallback uploadCallback);

	/**
	 * Unlike the other upload methods, this one takes a request id and an output path but no URL.
	 */
	void uploadLicenseImage(final Context context, final int requestId, final String outputPath, final NetworkLayer.IUploadCallback uploadCallback);

	void uploadImage(final Bitmap finalBmp, final NetworkLayer.IUploadCallback resultCode);

	void uploadSignature(final String fontImagePath, final String interiorsImagePath, final NetworkLayer.IUploadCallback resultCode);

    void initVoice();

	boolean isRecordRunning();

	void releaseRecorder();

	void createDeviceWithAddress(final String address);

	void initializeBluetoothPrinterService();

	void startBluetoothPrinterActivity();

	void destroyBluetoothPrinterService();

	boolean shouldStartBluetooth();

    void startAcceptFlow(String id);

    /**
     * Takes a full job plus a response code, where startAcceptFlow takes only an id string.
     */
    void startAcceptCascade(TaxiDriverResponse.Job job, int responseCode);

	void buildStreamingConnection(final Context ctx, final String url, final NetworkLayer.IUploadCallback uploadCallback);
}
