/*
 * Captures a terminal payment. It posts the capture XML built from the job token to the base URL
 * plus "stripe/terminal/capture" and parses the reply into a PaymentIntentImpl. capture returns
 * null when the registry or vars are missing, on any exception, or when the reply is empty or
 * unparseable, so callers must check for null.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.io.IOException;

import timber.log.Timber;

public class CapturePayment extends CommonDeps {

  private static final String path = "stripe/terminal/capture";

  /// INTERFACE
  public synchronized PaymentIntentImpl capture(String token) {
    try {
      Timber.d("DebugPayment fetchCapture");
      // path is appended with no separator, so the base URL from getVars must end with a slash.
      if (DependencyRegistry.getInstance().notNull() && getVars() != null) {
        return capturePayment(getVars().getBaseUrl() + path, token);
      }
      Timber.e("ERROR! !!! NULLPOINTER !!! StripeTokenProvider.fetchConnectionToken " +
              "failed to fetch connection token -> DependencyRegistry is null");
    } catch (Exception e) {
      Timber.e("ERROR! StripeTokenProvider.fetchConnectionToken failed to fetch connection token");
    }
    return null;
  }

  // HELPER
  private synchronized PaymentIntentImpl capturePayment(final String url, final String token) throws IOException {

    String postBody = BodyParser.toCaptureXML(token);
    String out = new HttpClientImpl(url, postBody).postData();

    Timber.d("DebugPayment out: " + out);

    // Unlike StartPayment and InvoiceReceipt, an empty reply is treated as no result before
    // parsing.
    if (out != null && !out.isEmpty()) {
      return PaymentIntentImpl.parseFromXml(out);
    }
    return null;
  }

}
