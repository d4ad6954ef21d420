/*
 * Callbacks the payment screen provides to the reader and terminal listeners: progress text by
 * resource id or string with an active flag, proceeding, finishing, messages, interrupting a
 * payment, update handling and string lookup.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;

public interface CardPaymentActivityInterface {

  void showProgress(final int msg_id, final boolean active);

  void showProgress(final String msg, final boolean active);

  void proceedToPayment();

  void finishActivity();

  void showMessage(final String msg);

  void showMessage(final Throwable e);

  void handlePaymentInterrupt();

  void handleTerminalUpdateAvailable(ReaderSoftwareUpdate readerSoftwareUpdate);

  String getString(int id);
}
