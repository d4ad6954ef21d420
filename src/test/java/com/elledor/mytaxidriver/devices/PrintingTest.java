package com.elledor.mytaxidriver.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Button;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.other.BluetoothActivity;
import com.elledor.mytaxidriver.activities.uielements.MyVoiceInputEditText;
import com.zj.btsdk.BluetoothService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.Charset;

/** The receipt of a job goes to the Bluetooth printer chosen on the Bluetooth screen [38]. */
public class PrintingTest extends DeviceTest {

    @Before
    public void emptyPrinter() {
        BluetoothService.takePrintedBytes();
    }

    @Test
    public void receiptOfTheJobIsPrintedOnThePairedPrinter() {
        pairedDevice("MPN Printer", "66:55:44:33:22:11");
        autoScreen("J1002");
        connectPrinter();
        openJob();
        tile("Drucker");
        View dialog = printerDialog();
        assertEquals("Reeperbahn 1, 20359 Hamburg", field(dialog, R.id.prDestination));
        assertEquals("24.00", field(dialog, R.id.prPrice));
        dialog.findViewById(R.id.btnPrint).performClick();
        idle();

        String printed = printed();
        assertTrue(printed, printed.startsWith("\u001b!\u0010Taxi Elbe\n\u001b!\u0000Taxi Elbe GmbH, Hamburg\n\nLfd.Nr.: TEJ1002\n"));
        assertTrue(printed, printed.contains("Start:  Grosse Elbstrasse 39\n       Hamburg\nZiel:   Reeperbahn 1, 20359 Hamburg\n1.8 km\n\n"
                + "Fahrpreis Netto: 22.43 EUR\nUmsatzsteuer ( 7% ): 1.57 EUR\nFahrpreis Brutto: 24.00 EUR\n\n\nAuftrag 1002, Taxi 101\nGute Fahrt!\n"));
        assertNull("the dialog closes", main.findViewById(R.id.btnPrint));
        assertEquals("anna", server.last("job/J1002/print").field("username"));
    }

    @Test
    public void printerRules() {
        pairedDevice("Kasse 5", "66:55:44:33:22:12");
        autoScreen("J1002");
        connectPrinter();
        openJob();

        // cancelled: nothing printed
        tile("Drucker");
        printerDialog().findViewById(R.id.btnPrintCancel).performClick();
        idle();
        assertNull(main.findViewById(R.id.btnPrint));
        assertEquals("", printed());

        // a price typed with a comma is taxed at the configured rate; an unknown printer model is warned about, but prints
        tile("Drucker");
        View dialog = printerDialog();
        ((MyVoiceInputEditText) dialog.findViewById(R.id.prPrice)).getEditText().setText("30,00");
        dialog.findViewById(R.id.btnPrint).performClick();
        idle();
        assertEquals("Dieser Drucker wird nicht unterstützt.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String printed = printed();
        assertTrue(printed, printed.contains("Fahrpreis Netto: 28.04 EUR\nUmsatzsteuer ( 7% ): 1.96 EUR\nFahrpreis Brutto: 30.00 EUR\n"));

        // the radio is off: nothing printed, the driver is told there is no printer
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tile("Drucker");
        printerDialog().findViewById(R.id.btnPrint).performClick();
        idle();
        assertEquals("Kein Drucker gefunden.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", printed());
    }

    /** auto screen -> Bluetooth screen [38] -> the device list -> the paired device, then back to the auto screen */
    private void connectPrinter() {
        tile("Bluetooth");
        waitFor("the Bluetooth screen", () -> screen() instanceof BluetoothActivity);
        for (View v : views(screen().findViewById(R.id.relBluetoothMenu))) {
            if (v instanceof Button) {
                v.performClick();
                break;
            }
        }
        idle();
        Activity list = started(main);
        chooseItem(list, R.id.lvDevices, 0);
        returnResult(list);
        autoTab();
    }

    private View printerDialog() {
        waitFor("the printer dialog", () -> main.findViewById(R.id.btnPrint) != null);
        return (View) main.findViewById(R.id.btnPrint).getParent().getParent();
    }

    private static String field(View dialog, int id) {
        return ((MyVoiceInputEditText) dialog.findViewById(id)).getEditText().getText().toString();
    }

    private static String printed() {
        return new String(BluetoothService.takePrintedBytes(), Charset.forName("GBK"));
    }
}
