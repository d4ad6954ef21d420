// Stand-in for the Stripe Terminal SDK (not served by any registry): the Application hook; without reader hardware there is no lifecycle work to do.
package com.stripe.stripeterminal;

import android.app.Application;

public final class TerminalApplicationDelegate {
    private TerminalApplicationDelegate() {
    }

    public static void onCreate(Application application) {
    }
}
