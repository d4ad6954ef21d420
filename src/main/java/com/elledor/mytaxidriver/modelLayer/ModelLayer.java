/*
 * Implements the model layer mostly by forwarding uploads, voice recording, Bluetooth and HTTP
 * calls to NetworkLayer. It adds two things of its own. A Handler turns Bluetooth printer status
 * messages into alerts and enables or disables printing. Job-accept flows resend accept requests
 * on delayed Handler callbacks until the job appears among the known or cancelled jobs. Both
 * depend on the registry's jobs and rest services being present.
 */
package com.elledor.mytaxidriver.modelLayer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.elledor.mytaxidriver.activities.dialogs.IAlerts;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.elledor.mytaxidriver.tests.mocks.IModelLayer;

import java.util.ArrayList;

public class ModelLayer extends CommonDeps implements IModelLayer {

    protected NetworkLayer networkLayer;
    protected Handler handler;

    /**
     * Passed along with each accept request; the cascade retries send this value plus one, and no
     * method here changes it.
     */
    int flowControlNumber = 0;

    public ModelLayer(NetworkLayer networkLayer) {
        this.networkLayer = networkLayer;
        // A no-argument Handler binds to the Looper of the constructing thread, so every delayed
        // accept retry runs on that thread.
        this.handler = new Handler();
    }

    // Networking

    @Override
    public void uploadImageFile(String token, String name, NetworkLayer.IUploadCallback callback) {
        networkLayer.uploadImageFile(token, name, callback);
    }

    @Override
    public void uploadImage(Bitmap bitmap, NetworkLayer.IUploadCallback callback) {
        networkLayer.uploadImage(bitmap, callback);
    }

    @Override
    public void uploadSignature(String token, String name, NetworkLayer.IUploadCallback callback) {
        networkLayer.uploadSignature(token, name, callback);
    }

    @Override
    public void uploadMedcamImageFile(Context context, String jobid, String emctoken, String key, String providerid, NetworkLayer.IUploadCallback callback) {
        networkLayer.uploadMedcamImageFile(context, jobid, emctoken, key, providerid, callback);
    }

    @Override
    public void uploadLicenseImage(Context context, int cardSide, String driverid, NetworkLayer.IUploadCallback callback) {
        networkLayer.uploadLicenseImage(cardSide, driverid, callback);
    }

    @Override
    public void uploadAnyImage(String urlString, String httpFileName, String extraData, NetworkLayer.IUploadCallback callback) {
        networkLayer.uploadAnyImage(urlString, httpFileName, extraData, callback);
    }

    @Override
    public void buildStreamingConnection(Context ctx, String filenameSourcespeech, NetworkLayer.IUploadCallback callback) {
        networkLayer.buildStreamingConnection(filenameSourcespeech, callback);
    }

    @Override
    public void initVoice() {
        networkLayer.initVoice();
    }

    @Override
    public void releaseRecorder() {
        networkLayer.releaseRecorder();
    }

    @Override
    public boolean isRecordRunning() {
        return networkLayer.isRecordRunning();
    }

    // Bluetooth

    @Override
    public boolean shouldStartBluetooth() {
        return networkLayer.shouldStartBluetooth();
    }

    @Override
    public void initializeBluetoothPrinterService() {
        // Passing bluetoothHandler lets the printer service report state changes back into
        // handleMessage below.
        networkLayer.initializeBluetoothPrinterService(bluetoothHandler);
    }

    @Override
    public void createDeviceWithAddress(String address) {
        networkLayer.createDeviceWithAddress(address);
    }

    /**
     * Message codes not handled by a case here are ignored; for a state change, only arg1 3 has an
     * effect.
     */
    private final Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // state change
                    switch (msg.arg1) {
                        case 3: // connected
                            if (DependencyRegistry.getInstance().notNull()) {
                                getAlerts().showBluetoothConnect();
                            }
                            if (DependencyRegistry.getInstance().notNull() && getVars() != null) {
                                // Printing is switched on only after a connected state is
                                // reported, and it is switched off again in the connection-lost
                                // case.
                                getVars().setEnablePrinting(true);
                            }
                            break;
                    }
                    break;
                case 5: // connection lost
                    IAlerts itf = getAlerts();
                    if (itf != null) {
                        itf.showBluetoothLost();
                    }
                    Vars vars = getVars();
                    if (vars != null) {
                        vars.setEnablePrinting(false);
                    }
                    break;
                case 6: // unable to connect
                    if (DependencyRegistry.getInstance().notNull() && getAlerts() != null) {
                        getAlerts().showBluetoothFailure();
                    }
                    break;
            }
        }
    };

    @Override
    public void destroyBluetoothPrinterService() {
        networkLayer.destroyBluetoothPrinterService();
    }

    @Override
    public void startAcceptFlow(String jobToken) {
        // Polls once a second. Each round stops if the job is already known or cancelled, or if
        // the registry, jobs or rest service is missing; otherwise it sends an accept with 0
        // minutes and schedules itself again. If the job never appears, one accept goes out every
        // second for as long as the services are present.
        if (DependencyRegistry.getInstance().notNull()) {
            if (DependencyRegistry.getInstance().jobs() != null && DependencyRegistry.getInstance().rest() != null) {
                TaxiDriverResponse.Job job = DependencyRegistry.getInstance().jobs().findJobWithToken(jobToken);
                if (job != null) {
                    return;
                }
                job = DependencyRegistry.getInstance().jobs().findCancelledJobWithToken(jobToken);
                if (job != null) {
                    return;
                }
                // Each round builds a fresh Job that carries only the token.
                job = new TaxiDriverResponse.Job();
                job.token = jobToken;
                DependencyRegistry.getInstance().rest().doIssueAccept(job, 0, flowControlNumber);
                final String fjobToken = jobToken;
                handler.postDelayed(() -> startAcceptFlow(fjobToken), 1000);
            }
        }
    }

    @Override
    public void startAcceptCascade(TaxiDriverResponse.Job job, int minutes) {
        // The cancelled list is cleared first so an earlier cancellation of the same token does
        // not stop the retries below.
        DependencyRegistry.getInstance().jobs().setCancelledJobs(new ArrayList<>());
        DependencyRegistry.getInstance().rest().doIssueAccept(job, minutes, flowControlNumber);
        // Two retries follow at 1 s and 2 s, each skipped if the job has meanwhile become known or
        // cancelled. The field is read when each lambda runs, not when it is posted.
        handler.postDelayed(() -> sendNextAcceptRequest(job, minutes, flowControlNumber), 1000);
        handler.postDelayed(() -> sendNextAcceptRequest(job, minutes, flowControlNumber), 2000);
    }

    private void sendNextAcceptRequest(TaxiDriverResponse.Job job, int minutes, int flowControlNumber) {
        if (job == null) {
            return;
        }
        // Stops quietly when the registry is gone, since the retry may run after teardown.
        if (DependencyRegistry.getInstance() == null) {
            return;
        } else {
            if (DependencyRegistry.getInstance().jobs() != null && DependencyRegistry.getInstance().rest() != null) {
                if (DependencyRegistry.getInstance().jobs().findJobWithToken(job.token) != null) {
                    return;
                } else {
                    if (DependencyRegistry.getInstance().jobs().findCancelledJobWithToken(job.token) != null) {
                        return;
                    } else {
                        DependencyRegistry.getInstance().rest().doIssueAccept(job, minutes, flowControlNumber+1);
                    }
                }
            }
        }
    }

    @Override
    public void startBluetoothPrinterActivity() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 2 identifies this request's result in the activity's onActivityResult.
        DependencyRegistry.getInstance().activity().startActivityForResult(enableIntent, 2);
    }

    @Override
    public void sendHttpRequest(String request, int type, NetworkLayer.IHttpRequestDelegate delegate) {
        networkLayer.sendHttpRequest(request, type, delegate);
    }
}
