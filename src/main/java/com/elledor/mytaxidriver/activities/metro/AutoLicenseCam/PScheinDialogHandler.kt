/*
 * A single callback that an implementer uses to react when a dialog has been dismissed.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

interface PScheinDialogHandler {
    public fun handlePscheinDialogDismissed()
}
