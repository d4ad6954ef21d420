// Stand-in for the com.zj.btsdk Bluetooth ESC/POS printer SDK (a vendor jar, no coordinates anywhere): no radio link, the bytes sent to the printer are kept in memory (takePrintedBytes()).
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class BluetoothService {

    // Handler messages: what, and for a state change the new state in arg1
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_CONNECTION_LOST = 5;
    private static final int MESSAGE_UNABLE_CONNECT = 6;
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private int state = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
        this.handler = handler;
    }

    /** Returns the bytes the printer received since the last call and forgets them. */
    public static byte[] takePrintedBytes() {
        synchronized (printed) {
            byte[] bytes = printed.toByteArray();
            printed.reset();
            return bytes;
        }
    }

    public boolean isAvailable() {
        return adapter != null;
    }

    public boolean isBTopen() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothDevice getDevByMac(String mac) {
        return adapter.getRemoteDevice(mac);
    }

    public synchronized void connect(BluetoothDevice device) {
        setState(STATE_CONNECTING);
        if (isBTopen()) {
            setState(STATE_CONNECTED);
        } else {
            setState(STATE_NONE);
            handler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
        }
    }

    public synchronized void stop() {
        setState(STATE_NONE);
    }

    // like the SDK, bytes written without a connection are dropped
    public synchronized void write(byte[] data) {
        if (state != STATE_CONNECTED)
            return;
        if (!isBTopen()) {
            setState(STATE_NONE);
            handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
            return;
        }
        synchronized (printed) {
            printed.write(data, 0, data.length);
        }
    }

    public void sendMessage(String message, String charset) {
        try {
            write(message.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            write(message.getBytes());
        }
    }

    private void setState(int newState) {
        state = newState;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }
}
