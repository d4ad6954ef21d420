// Stand-in for the Stripe Terminal SDK (not served by any registry): events of a connected Bluetooth reader.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ReaderDisplayMessage;
import com.stripe.stripeterminal.external.models.ReaderEvent;
import com.stripe.stripeterminal.external.models.ReaderInputOptions;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.TerminalException;

public interface ReaderListener {
    void onFinishInstallingUpdate(ReaderSoftwareUpdate update, TerminalException e);

    void onReportAvailableUpdate(ReaderSoftwareUpdate update);

    void onReportLowBatteryWarning();

    void onReportReaderEvent(ReaderEvent event);

    void onReportReaderSoftwareUpdateProgress(float progress);

    void onRequestReaderDisplayMessage(ReaderDisplayMessage message);

    void onRequestReaderInput(ReaderInputOptions options);

    void onStartInstallingUpdate(ReaderSoftwareUpdate update, Cancelable cancelable);
}
