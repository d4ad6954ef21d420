/*
 * Callbacks the hosting activity supplies for finishing after success or returning to main.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

interface GoToMainInterface {
    fun handleSuccess()
    fun goBackToMain()
}
