/*
 * Lists Bluetooth devices the driver can pick as the card reader: bonded devices first, then
 * devices found by a BLE scan that stops after SCAN_PERIOD. The presenter keeps names and
 * addresses in parallel lists and rejects repeated addresses. The ArrayAdapter gets one label per
 * accepted device in the same order, so a list position indexes both. A pick stops the scan and
 * returns RESULT_OK with the name and address. Cancel, back or Bluetooth being off leave the
 * preset RESULT_CANCELED.
 */
package com.elledor.mytaxidriver.activities.dialogs.HealthDeviceScan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.toastfix.toastcompatwrapper.ToastHandler;

/**
 * Looks for the Bluetooth card reader of the health insurance card (paired devices and a BLE scan).
 * Returns the chosen device as EXTRAS_DEVICE_NAME / EXTRAS_DEVICE_ADDRESS (request code 109).
 */
@SuppressLint("MissingPermission")
public class HealthDeviceScanActivity extends Activity {

    /**
     * Scan length in milliseconds, here 10 s.
     */
    private static final long SCAN_PERIOD = 10000;

    private IHealthDeviceScanPresenter presenter;
    private ArrayAdapter<String> labels;
    private BluetoothLeScanner scanner;
    private final Handler handler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks in stopScan matches the one that was
     * posted.
     */
    private final Runnable stopScan = this::stopScan;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addDevice(result.getDevice());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthdevicescan);
        setTitle(R.string.egk);
        // Preset, so every exit other than a pick reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        presenter = DependencyRegistry.getInstance().getHealthDeviceScanPresenter();
        // The presenter comes from the registry, so entries from an earlier scan are dropped; left
        // in, they would shift the indexes against the new, empty adapter.
        presenter.clearDevices();

        labels = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lvHealthDevices);
        list.setAdapter(labels);
        list.setOnItemClickListener((parent, view, position, id) -> {
            stopScan();
            Intent result = new Intent();
            result.putExtra("EXTRAS_DEVICE_NAME", presenter.getDeviceName(position));
            result.putExtra("EXTRAS_DEVICE_ADDRESS", presenter.getDeviceAddress(position));
            setResult(RESULT_OK, result);
            finish();
        });
        findViewById(R.id.btnHealthScanCancel).setOnClickListener(v -> finish());

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter (no Bluetooth hardware) or Bluetooth disabled: a toast explains it, and the
        // return skips the device listing and the scan.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            ToastHandler.getToastInstance(this, getString(R.string.bluetooth_off), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // getBluetoothLeScanner can return null; the dialog then lists only the bonded devices and
        // posts no stop timer.
        scanner = btAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
            handler.postDelayed(stopScan, SCAN_PERIOD);
        }
    }

    private void addDevice(BluetoothDevice device) {
        // A label is added only when the presenter accepted the device, keeping adapter and
        // presenter in step. The name is read back from the presenter so that a device without a
        // name shows its address; the label is "name\naddress".
        if (presenter.addDevice(device.getName(), device.getAddress())) {
            labels.add(presenter.getDeviceName(presenter.getNumberOfDevices() - 1) + "\n" + device.getAddress());
        }
    }

    private void stopScan() {
        // Reached from the timer, from a pick and from onDestroy; setting scanner to null turns
        // later calls into no-ops.
        handler.removeCallbacks(stopScan);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopScan();
        super.onDestroy();
    }
}
