/*
 * Lets the user pick a Bluetooth device and returns its address to the calling activity. Bonded
 * devices are listed at start. The scan button starts discovery, and a receiver adds each device
 * found and re-enables the button when discovery ends. The row adapter and the address list grow
 * together, so a tapped row's position indexes its address.
 */
package com.elledor.mytaxidriver.activities.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elledor.mytaxidriver.R;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices and, after "search", the ones found nearby. The chosen printer's
 * address goes back to the caller (Router.startDeviceListActivity, request code 1) as EXTRA_DEVICE_ADDRESS.
 */
@SuppressLint("MissingPermission")
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> labels;
    /**
     * Parallel to labels: addDevice appends to both, so addresses.get(position) is the address of
     * the row at that position.
     */
    private final ArrayList<String> addresses = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_FOUND and ACTION_DISCOVERY_FINISHED are registered, so the else branch
            // runs when discovery ends.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                findViewById(R.id.btnDevicesScan).setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceslist);
        setTitle(R.string.button_bluetooth);
        // Cancelled is set first, so Back, or the early finish when there is no adapter, returns
        // no address.
        setResult(RESULT_CANCELED);

        labels = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lvDevices);
        list.setAdapter(labels);
        list.setOnItemClickListener((parent, view, position, id) -> {
            btAdapter.cancelDiscovery();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
            finish();
        });

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the activity closes before the receiver is registered;
        // onDestroy checks the same null, so it does not unregister.
        if (btAdapter == null) {
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);

        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            addDevice(device);
        }
        findViewById(R.id.btnDevicesScan).setOnClickListener(v -> {
            v.setEnabled(false);
            // Cancelling first restarts a scan that is already running; the button stays disabled
            // until the finished broadcast arrives.
            btAdapter.cancelDiscovery();
            btAdapter.startDiscovery();
        });
    }

    private void addDevice(BluetoothDevice device) {
        // Skips null and any address already listed, so a bonded device that discovery reports
        // again is shown once.
        if (device != null && !addresses.contains(device.getAddress())) {
            addresses.add(device.getAddress());
            labels.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
