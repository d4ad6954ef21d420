/*
 * Shows a fixed German status text on the payment screen after a reader reconnection attempt, one
 * text for failure and one for success; both keep the progress indicator active.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.stripe.stripeterminal.external.callable.ReaderReconnectionListener;
import com.stripe.stripeterminal.external.models.Reader;

public class LocalListener implements ReaderReconnectionListener {

  final CardPaymentActivityInterface callback;
  public LocalListener(CardPaymentActivityInterface cb){
    callback = cb;
  }

  @Override
  public void onReaderReconnectFailed(Reader reader) {
    callback.showProgress("Der Reader konnte nicht verbunden werden.", true);
  }

  @Override
  public void onReaderReconnectSucceeded(Reader reader) {
    callback.showProgress("Der Reader konnte erfolgreich verbunden werden.", true);
  }
}
