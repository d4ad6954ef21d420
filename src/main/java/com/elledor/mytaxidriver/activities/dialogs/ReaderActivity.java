/*
 * Reads card data from a Bluetooth LE reader over GATT and returns it to the caller as an activity
 * result. onCreate either passes on card data already in the starting intent or connects to the
 * given address. The callback then discovers services, turns on notifications for every
 * characteristic that supports them, and appends each notified value to one buffer. After each
 * chunk the whole buffer is test-parsed as XML. The first time it parses, deliver strips the XML
 * declaration, sets RESULT_OK and finishes; every other exit leaves RESULT_CANCELED.
 */
package com.elledor.mytaxidriver.activities.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;

import org.jdom2.input.SAXBuilder;

import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import timber.log.Timber;

/**
 * Reads the health insurance card (eGK) with the Bluetooth reader chosen in HealthDeviceScanActivity
 * (EXTRAS_DEVICE_NAME / EXTRAS_DEVICE_ADDRESS). The reader notifies the card's insurance data (XML)
 * in chunks; once it is a whole document it goes back as EXTRAS_CARDRESULT (request code 110).
 * Card data the host already holds can be handed over as EXTRAS_CARDRESULT in the starting intent.
 */
@SuppressLint("MissingPermission")
public class ReaderActivity extends Activity {

    /**
     * Standard Client Characteristic Configuration descriptor: writing ENABLE_NOTIFICATION_VALUE
     * to it makes the reader send notifications, while setCharacteristicNotification alone only
     * enables delivery on this side.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt gatt;
    /**
     * Collects every notified chunk for the life of the activity and is never reset, so each check
     * sees all bytes received so far.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect, including a failed first connection, shows the failure text; the
                // activity stays open until the driver cancels.
                runOnUiThread(() -> showStatus(R.string.carddata_failure));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(d);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            received.write(c.getValue(), 0, c.getValue().length);
            // The whole buffer is decoded again on each chunk, so a multibyte UTF-8 character
            // split across two notifications decodes correctly once both halves are in.
            String data = new String(received.toByteArray(), StandardCharsets.UTF_8);
            if (isWholeDocument(data)) {
                // deliver is posted to the UI thread because it sets views and finishes the
                // activity.
                runOnUiThread(() -> deliver(data));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader);
        setTitle(R.string.egk);
        // Default result, so back, cancel and every failure path return RESULT_CANCELED with no
        // further call.
        setResult(RESULT_CANCELED);
        String name = getIntent().getStringExtra("EXTRAS_DEVICE_NAME");
        String address = getIntent().getStringExtra("EXTRAS_DEVICE_ADDRESS");
        ((TextView) findViewById(R.id.txtReaderDevice)).setText(name != null ? name : address);
        findViewById(R.id.btnReaderCancel).setOnClickListener(v -> finish());

        String card = getIntent().getStringExtra("EXTRAS_CARDRESULT");
        // Card data passed in skips Bluetooth entirely and is returned after the same declaration
        // stripping.
        if (card != null) {
            deliver(card);
            return;
        }
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null && address != null) {
            gatt = btAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        } else {
            showStatus(R.string.carddata_failure);
        }
    }

    /**
     * A buffer that ends mid-document fails to parse while the root element is still open, and
     * yields false; once the closing tag has arrived the parse succeeds. Entities are not expanded
     * and any external entity resolves to empty input, so the check reads nothing beyond the
     * string.
     */
    private static boolean isWholeDocument(String data) {
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setExpandEntities(false);
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            builder.build(new StringReader(data));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showStatus(int resId) {
        ((TextView) findViewById(R.id.txtReaderStatus)).setText(resId);
    }

    /**
     * returns the card data without its XML declaration: doIssueEgk puts it into the request's userdata element
     */
    private void deliver(String card) {
        // Guards against a second call: notifications can keep arriving after the first complete
        // document, and each one would post deliver again.
        if (isFinishing()) return;
        Timber.d("Card read");
        showStatus(R.string.carddata_success);
        // Example: "  <?xml version=\"1.0\"?>\n<r/>" is returned as "<r/>"; text without a leading
        // declaration is only trimmed.
        setResult(RESULT_OK, new Intent().putExtra("EXTRAS_CARDRESULT", card.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // gatt is null when card data came in the intent or when no adapter or address was
        // present.
        if (gatt != null) {
            gatt.close();
        }
        super.onDestroy();
    }
}
