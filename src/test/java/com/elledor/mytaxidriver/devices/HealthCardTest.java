/*
 * Feeds card data to the app's Bluetooth reader screen through Robolectric's Bluetooth and GATT
 * shadows, then checks what the screen returns and what reaches driver/egk. connect makes the
 * paired reader offer one notifying characteristic and report itself connected. notify then pushes
 * a string through it as 20-byte notifications. Both helpers act on the reader's most recent GATT
 * connection, the one the newest reader screen opened.
 */
package com.elledor.mytaxidriver.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.ReaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** The health insurance card (eGK) read by a Bluetooth card reader goes to driver/egk. */
public class HealthCardTest extends DeviceTest {

    /**
     * The XML declaration at its start is left out of what the reader screen returns, which
     * readerRules checks by cutting CARD after "?>".
     */
    private static final String CARD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UC_PersoenlicheVersichertendatenXML><Versicherter>"
            + "<Versicherten_ID>A123456780</Versicherten_ID><Person><Vorname>Erika</Vorname><Nachname>Mustermann</Nachname></Person>"
            + "</Versicherter></UC_PersoenlicheVersichertendatenXML>";

    @Test
    public void cardReadByTheReaderGoesToTheServer() {
        BluetoothDevice reader = pairedDevice("eGK Reader", "00:11:22:33:44:55");
        Activity auto = autoScreen();
        tile("Gesundheitskarte");
        Activity scan = started(auto);
        // The scan list shows the paired reader as its first row.
        chooseItem(scan, R.id.lvHealthDevices, 0);
        returnResult(scan);
        // Choosing a device makes the auto screen start the reading screen, named after the chosen
        // reader.
        Activity reading = started(auto);
        assertEquals("eGK Reader", ((TextView) reading.findViewById(R.id.txtReaderDevice)).getText().toString());
        BluetoothGattCharacteristic card = connect(reader);
        notify(reader, card, CARD);
        returnResult(reading);

        waitFor("the card data", () -> server.last("driver/egk") != null);
        // Whitespace is stripped so the check does not depend on how the app formats the XML it
        // sends inside userdata.
        String sent = server.last("driver/egk").text().replaceAll("\\s", "");
        assertTrue(sent, sent.contains("<userdata><UC_PersoenlicheVersichertendatenXML><Versicherter><Versicherten_ID>A123456780</Versicherten_ID>"));
    }

    @Test
    public void readerRules() {
        BluetoothDevice reader = pairedDevice("eGK Reader", "00:11:22:33:44:55");
        Intent start = new Intent(app, ReaderActivity.class).putExtra("EXTRAS_DEVICE_ADDRESS", "00:11:22:33:44:55");

        // the card data comes in chunks: nothing goes back before the document is whole
        Activity reading = Robolectric.buildActivity(ReaderActivity.class, start).setup().get();
        // Here the reader screen is built straight from an Intent carrying the reader's address,
        // without the auto screen.
        BluetoothGattCharacteristic card = connect(reader);
        // The first 100 characters are plain ASCII, so they go as exactly five 20-byte packets and
        // end mid-document.
        notify(reader, card, CARD.substring(0, 100));
        assertFalse(reading.isFinishing());
        notify(reader, card, CARD.substring(100));
        // Only the rest of the card completes the document, and only then does the screen finish.
        assertTrue(reading.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reading).getResultCode());
        assertEquals(CARD.substring(CARD.indexOf("?>") + 2), shadowOf(reading).getResultIntent().getStringExtra("EXTRAS_CARDRESULT"));

        // the reader goes away mid-card: the driver sees the failure, nothing goes back
        reading = Robolectric.buildActivity(ReaderActivity.class, start).setup().get();
        card = connect(reader);
        notify(reader, card, CARD.substring(0, 100));
        // The screen must report the failure on its status line and stay open rather than return a
        // partial card.
        shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals("Kartendaten konnten nicht gesendet werden.", ((TextView) reading.findViewById(R.id.txtReaderStatus)).getText().toString());
        assertFalse(reading.isFinishing());

        // cancel
        reading.findViewById(R.id.btnReaderCancel).performClick();
        // Cancel finishes with RESULT_CANCELED, so no card data goes back.
        assertTrue(reading.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reading).getResultCode());
    }

    /** the reader accepts the app's connection and offers its card service (one notifying characteristic) */
    private BluetoothGattCharacteristic connect(BluetoothDevice reader) {
        // The app must already have called connectGatt on the reader; with no GATT yet, last
        // throws.
        BluetoothGatt gatt = last(reader);
        // Random UUIDs mean the test fixes no service or characteristic UUID, only that the
        // characteristic notifies.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic card = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the Client Characteristic Configuration descriptor, which a client writes to
        // switch on notifications, so it must be present and writable.
        card.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(card);
        shadowOf(gatt).addDiscoverableService(service);
        // The connection change comes after the service is added, so the service is there when the
        // app discovers services.
        shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return card;
    }

    /** the reader notifies the card data in 20-byte packets */
    private void notify(BluetoothDevice reader, BluetoothGattCharacteristic card, String data) {
        BluetoothGatt gatt = last(reader);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // For example, 45 bytes go as packets 0-19, 20-39 and 40-44, the last clipped by Math.min.
        for (int i = 0; i < bytes.length; i += 20) {
            // The characteristic object is reused, so each packet is delivered through the
            // callback before the next one overwrites the value.
            card.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, card);
        }
        idle();
    }

    private static BluetoothGatt last(BluetoothDevice reader) {
        // Each new reader screen opens a new GATT, so the last in the list belongs to the screen
        // under test.
        return shadowOf(reader).getBluetoothGatts().get(shadowOf(reader).getBluetoothGatts().size() - 1);
    }
}
