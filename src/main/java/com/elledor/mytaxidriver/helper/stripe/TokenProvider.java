/*
 * Supplies Stripe Terminal connection tokens by posting a request body to the backend's token
 * path, parsing the XML reply into a Token, and passing its token string to the SDK callback. The
 * reply's location id is kept in a static field for other code to read. A failed registry check, a
 * null reply or any exception is reported through the callback's onFailure rather than thrown to
 * the caller.
 */
package com.elledor.mytaxidriver.helper.stripe;

import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.external.models.ConnectionTokenException;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;

import java.io.IOException;

import timber.log.Timber;

/**
 * A ConnectionTokenProvider that requests the connection token and the reader location id
 * from the backend and keeps the location id for later use.
 */
public class TokenProvider extends CommonDeps implements ConnectionTokenProvider {

    /**
     * Empty until the first successful fetch, then overwritten by each later one; being static, it
     * is shared by every instance.
     */
    public static String locationId = "";
    /**
     * Appended to the configured base URL as is, with no separator added.
     */
    private static final String path = "stripe/terminal/token";

    @Override
    public synchronized void fetchConnectionToken(ConnectionTokenCallback callback) {
        try {
            Timber.d( "DebugPayment fetchToken");
            // The registry check runs first because getVars() reads from that same registry
            // instance.
            if (DependencyRegistry.getInstance().notNull() && getVars() != null) {
                Token token = fetchToken(getVars().getBaseUrl() + path);
                if (token == null) {
                    callback.onFailure(new ConnectionTokenException("ERROR! !!! NULLPOINTER !!! StripeTokenProvider.fetchConnectionToken failed to fetch connection token OR location id"));
                } else {
                    Timber.d("DebugPayment token: " + token);
                    // Stored before onSuccess so the location id is already set when the SDK
                    // continues with the token.
                    locationId = token.getLocationId();
                    callback.onSuccess(token.getToken());
                }
            } else {
                callback.onFailure(new ConnectionTokenException("ERROR! !!! NULLPOINTER !!! StripeTokenProvider.fetchConnectionToken failed to fetch connection token -> DependencyRegistry is null"));
            }
        } catch (Exception e) {
            callback.onFailure(new ConnectionTokenException("ERROR! StripeTokenProvider.fetchConnectionToken failed to fetch connection token", e));
        }
    }

    /**
     * Returns null when the HTTP client returns no body; otherwise the result is whatever
     * Token.parseFromXml produces from the reply.
     */
    private synchronized Token fetchToken(String urlStr) throws IOException {
        String postBody = BodyParser.toTokenXML();
        String out = new HttpClientImpl(urlStr, postBody).postData();
        Timber.d("DebugPayment postBody: " + postBody);
        Timber.d("DebugPayment out received: " + (out != null));
        if (out != null) {
            return Token.parseFromXml(out);
        } else return null;
    }
}
