/*
 * Maps Stripe Terminal connection and payment status changes to progress messages on the payment
 * screen, and closes the screen when the reader disconnects unexpectedly. Every mapped status
 * keeps the progress indicator active except WAITING_FOR_INPUT, which passes false. Statuses
 * without a case are only logged.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.stripe.stripeterminal.external.models.ConnectionStatus;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;
import com.elledor.mytaxidriver.R;

import timber.log.Timber;

public class TerminalListener implements com.stripe.stripeterminal.external.callable.TerminalListener {

  final CardPaymentActivityInterface callback;
  public TerminalListener(CardPaymentActivityInterface cb){
    callback = cb;
  }

  @Override
  public void onConnectionStatusChange(final ConnectionStatus status) {
    // Report current connection status to the user
    Timber.d("DebugPayment onConnectionStatusChange " + status.name());

    switch (status) {
      case NOT_CONNECTED:
        callback.showProgress(R.string.acceptsdk_terminal__not_connected, true);
        break;
      case CONNECTING:
        callback.showProgress(R.string.acceptsdk_progress__online, true);
        break;
      case CONNECTED:
        callback.showProgress(R.string.acceptsdk_terminal__success, true);
        break;
    }
  }

  @Override
  public void onPaymentStatusChange(final PaymentStatus status) {
    // Report current payment status to the user
    Timber.d("DebugPayment onPaymentStatusChange " + status.name());

    switch (status) {
      case NOT_READY:
        callback.showProgress(R.string.acceptsdk_progress__not_ready, true);
        break;
      case READY:
        callback.showProgress(R.string.acceptsdk_terminal__wait_input, true);
        break;
      case PROCESSING:
        callback.showProgress(R.string.acceptsdk_progress__processing, true);
        break;
      case WAITING_FOR_INPUT:
        // The only case that passes active=false, shown while the reader waits for the card.
        callback.showProgress(R.string.acceptsdk_progress__insert_or_swipe, false);
        break;
    }

  }

  @Override
  public void onUnexpectedReaderDisconnect(final Reader reader) {
    // Abort the running payment and close the screen
    Timber.d("DebugPayment onUnexpectedReaderDisconnect " + reader.getSerialNumber());
    // The running payment is interrupted first; only then is the message shown and the activity
    // finished.
    callback.handlePaymentInterrupt();
    callback.showMessage("2131886489");
    callback.finishActivity();
  }
}
