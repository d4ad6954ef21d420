// Stand-in for the Stripe Terminal SDK (not served by any registry): a software update offered for the reader.
package com.stripe.stripeterminal.external.models;

import java.util.Date;

public class ReaderSoftwareUpdate {
    private final String version;
    private final Date requiredAt;
    private boolean onlyInstallRequiredUpdates;

    public ReaderSoftwareUpdate(String version, Date requiredAt) {
        this.version = version;
        this.requiredAt = requiredAt;
    }

    public String getVersion() {
        return version;
    }

    public Date getRequiredAt() {
        return requiredAt;
    }

    public void setOnlyInstallRequiredUpdates(boolean onlyInstallRequiredUpdates) {
        this.onlyInstallRequiredUpdates = onlyInstallRequiredUpdates;
    }
}
