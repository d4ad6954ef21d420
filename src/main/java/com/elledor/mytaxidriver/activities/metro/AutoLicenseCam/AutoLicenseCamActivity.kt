/*
 * Shows a capture screen for the front and back of a license card, with an AutoPscheinFragment
 * doing the capture and this activity deciding where to go afterwards. setup must run first: it
 * builds the layout, keeps the screen on, registers a receiver that finishes the activity on a
 * finish broadcast, and attaches the fragment. The back key, a success callback and a dismissed
 * dialog each clear the fragment's images and switch the Router to route 19. Success also clears
 * the license expiration date and may show the P-Schein expiration message first.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.WindowManager
import androidx.core.content.ContextCompat

import com.elledor.mytaxidriver.R
import com.elledor.mytaxidriver.activities.dialogs.IAlerts
import com.elledor.mytaxidriver.activities.metro.AutoBaseAppCompatActivity
import com.elledor.mytaxidriver.coordinators.Router
import com.elledor.mytaxidriver.dependencies.DependencyRegistry
import com.elledor.mytaxidriver.helper.SystemTools
import com.elledor.mytaxidriver.modelLayer.enums.Vars
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator

open class AutoLicenseCamActivity : AutoBaseAppCompatActivity(), GoToMainInterface, PScheinDialogHandler {

    companion object {
        protected fun getConfig(): IConfigurator? =
                DependencyRegistry.getInstance().configurator()

        protected fun getRouter(): Router? = DependencyRegistry.getInstance().router()

        protected fun getDriver(): IDriverAdministrator? = DependencyRegistry.getInstance().driver()

        protected fun getVars(): Vars? = DependencyRegistry.getInstance().vars()

        protected fun getAlerts(): IAlerts? = DependencyRegistry.getInstance().alerts()

        /**
         * Built once, when the companion object is first initialised, and shared by every
         * instance. The base URL and driver id are read only at that time, and a null in either is
         * written into the string as "null". The const values used here are compile-time
         * constants, so declaring them below this list is fine.
         */
        var listOfCameraItems =
                mutableListOf(CameraItem((REQUEST_LICENSE_IMAGE_1), "Vorderseite", IMAGE_1_FILENAME,
                        "${getVars()?.getBaseUrl()}driver/license/1", "license${getConfig()?.driverid}_1.jpg",
                        CARDSIDE_FRONT),
                        CameraItem((REQUEST_LICENSE_IMAGE_2), "Rückseite", IMAGE_2_FILENAME,
                                "${getVars()?.getBaseUrl()}driver/license/2", "license${getConfig()?.driverid}_2.jpg",
                                CARDSIDE_BACK))

        const val REQUEST_LICENSE_IMAGE_1 = 701
        const val REQUEST_LICENSE_IMAGE_2 = 702
        private const val IMAGE_1_FILENAME = "licf"
        private const val IMAGE_2_FILENAME = "licb"
        const val CARDSIDE_FRONT = "1"
        const val CARDSIDE_BACK = "2"
    }

    /**
     * Created from the shared camera list when the activity object is built, so the same instance
     * is the one setup attaches and the callbacks later clear.
     */
    var fragment: AutoPscheinFragment = AutoPscheinFragment.newInstance(listOfCameraItems)

    override fun setup() {
        mScreenNumber = 54
        mLayoutIdentifier = R.id.relAutoLicenseCam
        setContentView(R.layout.auto_license_cam_activity)
        SystemTools.updateScreenOrientationForActivity(this)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val finishIntentFilter = IntentFilter("com.elledor.mytaxidriver.intent.action.FINISHSELF")
        // Registered on the application context as not exported, so only broadcasts from inside
        // the app reach it. onDestroy must unregister it on that same context.
        ContextCompat.registerReceiver(applicationContext, mFinishReceiver, finishIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // commitNow attaches the fragment synchronously, so it is in place by the time setup
        // returns.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            // Returning true consumes the key, so the default back handling never finishes the
            // activity. Navigation goes through goBackToMain instead.
            KeyEvent.KEYCODE_BACK -> {
                goBackToMain()
                return true
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun afterPause() {
        hideRoVoiceButton()
        hidePlayButton()
    }

    private var mFinishReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting the field to null after unregistering means a later call skips the unregister
        // step.
        if (mFinishReceiver != null) {
            applicationContext.unregisterReceiver(mFinishReceiver)
            mFinishReceiver = null
        }
    }

    override fun goBackToMain() {
        fragment.clearImages()
        getRouter()?.switchTo(19)
        // The elvis operator binds tighter than the comparison, so a null length counts as 0. The
        // message appears only for a non-empty date, after the route switch.
        if (getDriver()?.pscheinExpirationDate != null && getDriver()?.pscheinExpirationDate?.length ?: 0 > 0) {
            getAlerts()?.showPScheinExpirationMessage(getDriver()?.pscheinExpirationDate, this)
        }
    }

    override fun handleSuccess() {
        // The license expiration date is cleared before the check. With a non-empty P-Schein date
        // the message is shown and the route does not change here. Otherwise goBackToMain runs its
        // own check again and finds no message to show.
        getDriver()?.setLicenseExpirationDate(null)
        if (getDriver()?.pscheinExpirationDate != null && getDriver()?.pscheinExpirationDate?.length ?: 0 > 0) {
            getAlerts()?.showPScheinExpirationMessage(getDriver()?.pscheinExpirationDate, this)
        } else {
            goBackToMain()
        }
    }

    /**
     * Leaves the screen like goBackToMain but skips the expiration check, so closing the message
     * cannot bring it back.
     */
    override fun handlePscheinDialogDismissed() {
        fragment.clearImages()
        getRouter()?.switchTo(19)
    }
}
