/*
 * Sends a receipt email for a job. It posts the receipt XML to the base URL plus "job/" plus the
 * job token and parses the reply into a PaymentIntentImpl. sendInvoice returns null when the
 * registry or vars are missing, on any exception, or when the reply is null or unparseable.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.io.IOException;

import timber.log.Timber;

public class InvoiceReceipt extends CommonDeps {

  private static final String path = "job/";

  public synchronized PaymentIntentImpl sendInvoice(final String email, final String token) {
    try {
      Timber.d("DebugPayment sendInvoice");
      if (DependencyRegistry.getInstance().notNull() && getVars() != null) {
        // The token goes into both the URL and the body; for example, token abc gives the base URL
        // followed by job/abc.
        String strUrlInvoice = getVars().getBaseUrl() + path + token;
        return send(strUrlInvoice, email, token);
      }
      Timber.e("ERROR! !!! NULLPOINTER !!! InvoiceReceipt.sendInvoice " +
              "failed to fetch connection token -> DependencyRegistry is null");
    } catch (Exception e) {
      Timber.e("ERROR! InvoiceReceipt.sendInvoice failed to fetch connection token");
    }
    return null;
  }

  // HELPER
  private synchronized PaymentIntentImpl send(final String url, final String email, final String token) throws IOException {

    String postBody = BodyParser.toSendReceiptXML(email, token);
    String respBody = new HttpClientImpl(url,postBody).postData();

    Timber.d("DebugPayment respBody: " + respBody);

    // Only null is rejected here; an empty reply reaches the parser, whose parse error makes it
    // return null.
    if (respBody != null) {
      return PaymentIntentImpl.parseFromXml(respBody);
    }
    return null;

  }

}
