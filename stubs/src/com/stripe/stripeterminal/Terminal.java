// Stand-in for the Stripe Terminal SDK (not served by any registry): one simulated reader, no hardware; callbacks run on the "StripeTerminal" background looper.
package com.stripe.stripeterminal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.external.callable.DiscoveryListener;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.callable.ReaderListener;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.CollectConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionStatus;
import com.stripe.stripeterminal.external.models.ConnectionTokenException;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.PaymentIntentStatus;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage;
import com.stripe.stripeterminal.external.models.ReaderEvent;
import com.stripe.stripeterminal.external.models.ReaderInputOptions;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.stripe.stripeterminal.log.LogLevel;

import java.util.Collections;

import timber.log.Timber;

public class Terminal {

    // time the scan needs to find the reader and the simulated card needs to be presented
    private static final long SCAN_MILLIS = 1000;
    private static final long CARD_MILLIS = 1000;

    private static Terminal instance;

    private final LogLevel logLevel;
    private final ConnectionTokenProvider tokenProvider;
    private volatile TerminalListener terminalListener;
    private Handler handler;

    // state below is touched on the SDK thread only
    private String connectionToken;
    private Reader connectedReader;
    private ReaderListener readerListener;
    private ConnectionConfiguration connectionConfig;
    private Operation discovery;
    private Callback discoveryCallback;
    private ConnectionStatus connectionStatus = ConnectionStatus.NOT_CONNECTED;
    private PaymentStatus paymentStatus = PaymentStatus.NOT_READY;

    private Terminal(LogLevel logLevel, ConnectionTokenProvider tokenProvider, TerminalListener listener) {
        this.logLevel = logLevel;
        this.tokenProvider = tokenProvider;
        this.terminalListener = listener;
        // the SDK asks for a connection token right away and keeps it for the first connect
        post(() -> fetchToken(null, null));
    }

    public static synchronized void initTerminal(Context context, LogLevel logLevel, ConnectionTokenProvider tokenProvider,
                                                 TerminalListener listener) throws TerminalException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new TerminalException("ACCESS_FINE_LOCATION permission is required to use the Stripe Terminal SDK");
        instance = new Terminal(logLevel, tokenProvider, listener);
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized Terminal getInstance() {
        if (instance == null)
            throw new IllegalStateException("initTerminal must be called before getInstance");
        return instance;
    }

    public void setTerminalListener(TerminalListener listener) {
        terminalListener = listener;
    }

    public Cancelable discoverReaders(DiscoveryConfiguration config, DiscoveryListener listener, Callback callback) {
        boolean bluetooth = config instanceof DiscoveryConfiguration.BluetoothDiscoveryConfiguration;
        Operation op = new Operation(() -> {
            discovery = null;
            callback.onFailure(new TerminalException("Reader discovery was canceled"));
        });
        post(() -> {
            if (bluetooth && !bluetoothOn()) {
                op.complete();
                callback.onFailure(new TerminalException("Bluetooth is turned off"));
                return;
            }
            finishDiscovery();
            discovery = op;
            discoveryCallback = callback;
            log("discovering readers");
            post(() -> {
                // This stub reports one fixed reader after SCAN_MILLIS, whatever is nearby, unlike
                // the Stripe Terminal SDK, which reports the readers its scan actually finds.
                if (!op.isCompleted())
                    listener.onUpdateDiscoveredReaders(Collections.singletonList(bluetooth
                            ? new Reader("STRM2-SIM-0001", null) : new Reader("TTP-" + Build.MODEL, null)));
            }, SCAN_MILLIS);
            if (config.timeout > 0)
                post(() -> {
                    if (discovery == op) finishDiscovery();
                }, config.timeout * 1000L);
        });
        return op;
    }

    public void connectBluetoothReader(Reader reader, ConnectionConfiguration.BluetoothConnectionConfiguration config,
                                       ReaderListener listener, ReaderCallback callback) {
        connect(reader, config, listener, callback);
    }

    public void connectLocalMobileReader(Reader reader, ConnectionConfiguration.LocalMobileConnectionConfiguration config,
                                         ReaderCallback callback) {
        connect(reader, config, null, callback);
    }

    public void disconnectReader(Callback callback) {
        post(() -> {
            if (connectedReader == null) {
                callback.onFailure(new TerminalException("No reader is connected"));
                return;
            }
            dropReader();
            callback.onSuccess();
        });
    }

    public void installAvailableUpdate() {
        // the simulated reader never reports an update, so there is nothing to install
        log("no reader software update available");
    }

    public void retrievePaymentIntent(String clientSecret, PaymentIntentCallback callback) {
        post(() -> {
            // The id is cut from the client secret without asking Stripe, unlike the SDK, which
            // fetches the PaymentIntent from the API; for example "pi_1_secret_x" gives id "pi_1"
            // with status REQUIRES_PAYMENT_METHOD, and a secret with nothing before "_secret_"
            // fails.
            int cut = clientSecret == null ? -1 : clientSecret.indexOf("_secret_");
            if (cut <= 0)
                callback.onFailure(new TerminalException("No such payment_intent for client secret '" + clientSecret + "'"));
            else
                callback.onSuccess(new PaymentIntent(clientSecret.substring(0, cut), PaymentIntentStatus.REQUIRES_PAYMENT_METHOD));
        });
    }

    public Cancelable collectPaymentMethod(PaymentIntent intent, PaymentIntentCallback callback, CollectConfiguration config) {
        Operation op = new Operation(() -> {
            setPaymentStatus(PaymentStatus.READY);
            callback.onFailure(new TerminalException("Collecting the payment method was canceled", intent));
        });
        post(() -> {
            if (!readerConnected()) {
                op.complete();
                callback.onFailure(new TerminalException("No reader is connected", intent));
                return;
            }
            setPaymentStatus(PaymentStatus.WAITING_FOR_INPUT);
            if (readerListener != null)
                readerListener.onRequestReaderInput(new ReaderInputOptions("Swipe", "Insert", "Tap"));
            // No card is read here: the payment method counts as collected once CARD_MILLIS has
            // passed, and the CollectConfiguration is ignored, unlike the SDK, which waits for a
            // card to be presented at the reader.
            post(() -> {
                if (!op.complete())
                    return;
                if (readerListener != null)
                    readerListener.onReportReaderEvent(ReaderEvent.CARD_INSERTED);
                setPaymentStatus(PaymentStatus.READY);
                callback.onSuccess(new PaymentIntent(intent.getId(), PaymentIntentStatus.REQUIRES_CONFIRMATION));
            }, CARD_MILLIS);
        });
        return op;
    }

    public void confirmPaymentIntent(PaymentIntent intent, PaymentIntentCallback callback) {
        post(() -> {
            if (!readerConnected()) {
                callback.onFailure(new TerminalException("No reader is connected", intent));
                return;
            }
            if (intent.getStatus() != PaymentIntentStatus.REQUIRES_CONFIRMATION) {
                callback.onFailure(new TerminalException("No payment method has been collected for this PaymentIntent", intent));
                return;
            }
            // Nothing is sent to Stripe in this stub, while the SDK processes the payment online
            // before it reports REQUIRES_CAPTURE, so a decline cannot happen here.
            setPaymentStatus(PaymentStatus.PROCESSING);
            if (readerListener != null) {
                readerListener.onRequestReaderDisplayMessage(ReaderDisplayMessage.REMOVE_CARD);
                readerListener.onReportReaderEvent(ReaderEvent.CARD_REMOVED);
            }
            setPaymentStatus(PaymentStatus.READY);
            callback.onSuccess(new PaymentIntent(intent.getId(), PaymentIntentStatus.REQUIRES_CAPTURE));
        });
    }

    public void cancelPaymentIntent(PaymentIntent intent, PaymentIntentCallback callback) {
        // This always succeeds without contacting Stripe or checking the intent's status, unlike
        // the SDK, which cancels through the API and can fail.
        post(() -> callback.onSuccess(new PaymentIntent(intent.getId(), PaymentIntentStatus.CANCELED)));
    }

    // HELPER

    private void connect(Reader reader, ConnectionConfiguration config, ReaderListener listener, ReaderCallback callback) {
        post(() -> {
            finishDiscovery();
            setConnectionStatus(ConnectionStatus.CONNECTING);
            Runnable connected = () -> {
                connectionToken = null; // a token serves one connection
                connectedReader = reader;
                connectionConfig = config;
                readerListener = listener;
                log("connected to " + reader.getSerialNumber() + " at location " + config.locationId);
                setConnectionStatus(ConnectionStatus.CONNECTED);
                setPaymentStatus(PaymentStatus.READY);
                callback.onSuccess(reader);
            };
            if (connectionToken != null)
                connected.run();
            else
                fetchToken(connected, callback);
        });
    }

    private void fetchToken(Runnable then, ReaderCallback onError) {
        tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
            @Override
            public void onSuccess(String token) {
                post(() -> {
                    connectionToken = token;
                    if (then != null) then.run();
                });
            }

            @Override
            public void onFailure(ConnectionTokenException e) {
                log("fetching the connection token failed: " + e.getMessage());
                if (onError != null)
                    post(() -> {
                        setConnectionStatus(ConnectionStatus.NOT_CONNECTED);
                        onError.onFailure(new TerminalException("Failed to fetch a connection token: " + e.getMessage(), e));
                    });
            }
        });
    }

    // connecting ends a running discovery successfully, as does its timeout
    private void finishDiscovery() {
        if (discovery != null && discovery.complete())
            discoveryCallback.onSuccess();
        discovery = null;
    }

    // a Bluetooth reader is lost once Bluetooth is off; reconnecting cannot succeed then
    private boolean readerConnected() {
        if (connectedReader == null)
            return false;
        if (!(connectionConfig instanceof ConnectionConfiguration.BluetoothConnectionConfiguration) || bluetoothOn())
            return true;
        Reader reader = connectedReader;
        ConnectionConfiguration config = connectionConfig;
        dropReader();
        if (config.autoReconnectOnUnexpectedDisconnect && config.reconnectionListener != null)
            config.reconnectionListener.onReaderReconnectFailed(reader);
        if (terminalListener != null)
            terminalListener.onUnexpectedReaderDisconnect(reader);
        return false;
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void dropReader() {
        connectedReader = null;
        connectionConfig = null;
        readerListener = null;
        setPaymentStatus(PaymentStatus.NOT_READY);
        setConnectionStatus(ConnectionStatus.NOT_CONNECTED);
    }

    private void setConnectionStatus(ConnectionStatus status) {
        if (status == connectionStatus)
            return;
        connectionStatus = status;
        log("connection status " + status);
        if (terminalListener != null)
            terminalListener.onConnectionStatusChange(status);
    }

    private void setPaymentStatus(PaymentStatus status) {
        if (status == paymentStatus)
            return;
        paymentStatus = status;
        log("payment status " + status);
        if (terminalListener != null)
            terminalListener.onPaymentStatusChange(status);
    }

    private void log(String msg) {
        if (logLevel == LogLevel.VERBOSE)
            Timber.d("StripeTerminal %s", msg);
    }

    private void post(Runnable task) {
        post(task, 0);
    }

    private synchronized void post(Runnable task, long delayMillis) {
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("StripeTerminal");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.postDelayed(task, delayMillis);
    }

    private class Operation implements Cancelable {
        private final Runnable onCancel;
        private boolean completed;

        Operation(Runnable onCancel) {
            this.onCancel = onCancel;
        }

        synchronized boolean complete() {
            if (completed)
                return false;
            completed = true;
            return true;
        }

        @Override
        public synchronized boolean isCompleted() {
            return completed;
        }

        @Override
        public void cancel(Callback callback) {
            post(() -> {
                if (!complete()) {
                    callback.onFailure(new TerminalException("The command has already completed"));
                    return;
                }
                onCancel.run();
                callback.onSuccess();
            });
        }
    }
}
