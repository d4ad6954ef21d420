/*
 * Starts a terminal payment. It posts tax, job token and terminal type, plus the user's
 * credentials, to the base URL plus "stripe/terminal/start" and parses the reply into a
 * PaymentIntentImpl. start returns null when the registry or vars are missing, on any exception,
 * or when the reply cannot be parsed.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.io.IOException;

import timber.log.Timber;

public class StartPayment extends CommonDeps {

  private static final String path = "stripe/terminal/start";

  /// INTERFACE
  public synchronized PaymentIntentImpl start(String tax, String token, String terminaltype) {
    try {
      Timber.d("DebugPayment start");
      // The error log below runs only when one of these checks fails; an exception goes to the
      // catch instead.
      if (DependencyRegistry.getInstance().notNull() && getVars() != null) {
        return startPayment(getVars().getBaseUrl() + path, tax, token, terminaltype);
      }
      Timber.e("ERROR! !!! NULLPOINTER !!! StartPayment.start " +
              "failed to fetch connection token -> DependencyRegistry is null");
    } catch (Exception e) {
      Timber.e("ERROR! StartPayment.start failed to fetch connection token");
    }
    return null;
  }


  // HELPER
  private synchronized PaymentIntentImpl startPayment(final String url, String tax, String token, String terminaltype) throws IOException {
    String postBody = BodyParser.toStartXML(tax, token, terminaltype);
    String out = new HttpClientImpl(url,postBody).postData();

    Timber.d("DebugPayment out: " + out);

    // Only null is rejected; an empty reply reaches the parser, whose parse error makes it return
    // null.
    if (out != null) {
      return PaymentIntentImpl.parseFromXml(out);
    }
    return null;
  }

}
