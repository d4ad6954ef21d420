package com.elledor.mytaxidriver.tests.mocks;

import android.content.Context;
import android.graphics.Bitmap;

import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

public class MockTaxideModelLayer implements IModelLayer {
    @Override
    public void startAcceptCascade(TaxiDriverResponse.Job job, int orderwaytimeminutesLocal) {

    }

    @Override
    public void startAcceptFlow(String msg) {

    }

    @Override
    public void initVoice() {

    }

    @Override
    public void initializeBluetoothPrinterService() {

    }

    @Override
    public boolean shouldStartBluetooth() {
        return false;
    }

    @Override
    public void startBluetoothPrinterActivity() {

    }

    @Override
    public void destroyBluetoothPrinterService() {

    }

    @Override
    public void buildStreamingConnection(Context ctx, String fileName, NetworkLayer.IUploadCallback handler) {

    }

    @Override
    public void releaseRecorder() {

    }

    @Override
    public void createDeviceWithAddress(String address) {

    }

    /**
     * The URL, message code and receiver are all ignored: no request is sent and the delegate is
     * never called back.
     */
    @Override
    public void sendHttpRequest(String RoutesURL, int message, NetworkLayer.IHttpRequestDelegate receiver) {

    }

    @Override
    public void uploadAnyImage(String urlstring, String fileName, String imageToken, NetworkLayer.IUploadCallback handler) {

    }

    @Override
    public void uploadMedcamImageFile(Context ctx, String jobid, String emctoken, String key, String providerid, NetworkLayer.IUploadCallback handler) {

    }

    @Override
    public void uploadImageFile(String imageToken, String fileName, NetworkLayer.IUploadCallback handler) {

    }

    @Override
    public void uploadSignature(String imageToken, String fileName, NetworkLayer.IUploadCallback handler) {

    }

    @Override
    public void uploadLicenseImage(Context ctx, int side, String driverid, NetworkLayer.IUploadCallback handler) {

    }

    @Override
    public void uploadImage(Bitmap mImageBitmap, NetworkLayer.IUploadCallback handler) {

    }

    @Override
    public boolean isRecordRunning() {
        return false;
    }
}
