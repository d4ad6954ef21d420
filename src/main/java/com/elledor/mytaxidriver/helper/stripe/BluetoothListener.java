/*
 * Forwards Stripe Terminal reader events to the payment screen through
 * CardPaymentActivityInterface, mostly as progress text. Software updates drive the payment flow.
 * The start of an install interrupts the payment and shows an install message, progress appears as
 * a percentage, and the end of the install, failed or not, tells the screen to proceed to payment.
 * Battery warnings and card insert or remove events are only logged.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.callable.ReaderListener;
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage;
import com.stripe.stripeterminal.external.models.ReaderEvent;
import com.stripe.stripeterminal.external.models.ReaderInputOptions;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.elledor.mytaxidriver.R;

import timber.log.Timber;

public class BluetoothListener implements ReaderListener {

  final CardPaymentActivityInterface callback;

  public BluetoothListener(CardPaymentActivityInterface cb) {
    callback = cb;
  }

  /**
   * The TerminalException is not inspected, so a failed update also leads to proceedToPayment.
   */
  @Override
  public void onFinishInstallingUpdate(ReaderSoftwareUpdate update, TerminalException e) {
    // Continue with the payment once the update attempt has finished
    Timber.d("DebugPayment onFinishInstallingUpdate");

    callback.proceedToPayment();
  }

  @Override
  public void onReportAvailableUpdate(ReaderSoftwareUpdate update) {
    Timber.d("DebugPayment update available");
    callback.handleTerminalUpdateAvailable(update);
  }

  @Override
  public void onReportLowBatteryWarning() {
    Timber.d("DebugPayment Low battery");
  }

  @Override
  public void onReportReaderEvent(final ReaderEvent event) {
    // Only insert and remove are logged; other events match no case and do nothing.
    switch (event) {
      case CARD_INSERTED:
        Timber.d("DebugPayment Reader Event: Card Inserted");
        break;
      case CARD_REMOVED:
        Timber.d("DebugPayment Reader Event: Card removed");
        break;
    }
  }

  @Override
  public void onReportReaderSoftwareUpdateProgress(float progress) {
    Timber.d("DebugPayment onReportReaderSoftwareUpdateProgress " + progress);
    // progress arrives as a fraction: 0.456 becomes 45.6, is formatted without decimals as "46",
    // and is appended to the install text with a percent sign.
    callback.showProgress(
            callback.getString(
                    R.string.acceptsdk_terminal__install_update) + String.format("%.0f", progress * 100.0f)+"%",
            true);
  }

  @Override
  public void onRequestReaderDisplayMessage(ReaderDisplayMessage message) {
    // Update real-time on the payment flow
    Timber.d("DebugPayment onReportReaderSoftwareUpdateProgress " + message.name());
    // The raw enum constant name is shown, not a localized text.
    callback.showProgress(message.name(), true);
  }

  @Override
  public void onRequestReaderInput(ReaderInputOptions options) {
    // Called when there's a change to the input method for this device
    Timber.d("DebugPayment onRequestReaderInput " + options.toString());
    // The options' toString output is shown as-is as the progress text.
    callback.showProgress(options.toString(), true);
  }

  @Override
  public void onStartInstallingUpdate(ReaderSoftwareUpdate update, Cancelable cancelable) {
    Timber.d("DebugPayment onStartInstallingUpdate");
    // The running payment is interrupted before the install message replaces the progress text.
    callback.handlePaymentInterrupt();
    callback.showProgress(R.string.acceptsdk_terminal__install_update, true);
  }
}
