/*
 * Polls HaleBroadcastService for status and restarts it when replies stop, but only while the
 * registry's MyHale flag is set. Starting launches two loops under one shared Job. One loop calls
 * getStatus every 4 seconds. The other checks every 20 seconds whether a message arrived within
 * that window. receiveMessage, fed by the caller, refreshes that time and logs in again on
 * SIGNED_OFF. Stopping cancels the Job and replaces it so a later start can launch again.
 */
package com.elledor.mytaxidriver.helper.myhale

import android.content.Context
import android.content.Intent
import android.util.Log
import com.elledor.mytaxidriver.dependencies.DependencyRegistry
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HaleHeartbeat(val context: Context): IHaleHeartbeat {
    /**
     * Epoch milliseconds of the last received message; while it is still zero, the first check
     * restarts.
     */
    private var timestampLastMessage: Long = 0
    /**
     * Parent of both loops, so one cancel stops both.
     */
    private var heartbeatJob: CoroutineContext = Job()
    private val sendImpulseDelay = 4_000L
    private val checkBeatDelay = 20_000L
    private var driverId: String = ""
    private var driverPin: String = ""
    private var staffId: String = ""

    override fun startRequestingStatusMessages(driverId: String, driverPin: String, staffId: String) {
        this.driverId = driverId
        this.driverPin = driverPin
        this.staffId = staffId

        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().vars().isFlagMyHale())
        {
            Log.d("Hale", "startRequestingStatusMessages")

            // Calling this again before stop adds another pair of loops to the same Job.
            CoroutineScope(heartbeatJob + Dispatchers.Default).launch {
                while (true) {
                    Log.d("Hale", "getStatus()")
                    HaleBroadcastService.getStatus()
                    delay(sendImpulseDelay)
                }
            }

            CoroutineScope(heartbeatJob + Dispatchers.Default).launch {
                while (true) {
                    delay(checkBeatDelay)
                    checkHeartbeat()
                }
            }
        }
    }

    suspend fun checkHeartbeat() {
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().vars().isFlagMyHale() &&
            DependencyRegistry.getInstance().vars().getHaleHeartbeat()) {
            Log.d("Hale", "checkHeartbeat()")
            // E.g. last message at 10000 ms, check at 35000: 25000 > 20000, so restart.
            if (Date().time - timestampLastMessage > checkBeatDelay) {
                Log.d("Hale", "heartbeat failed, try restart")

// Remember timestamp of last message from device and every sendImpulse and countDown
// if last message to long ago --- stop & start service
                context.sendBroadcast(Intent("com.elledor.taxibutton.intent.action.RESTART_HALE_RECEIVER"))
                delay(1000)
                HaleBroadcastService.startServiceFlow()
                val secDelay = DependencyRegistry.getInstance().vars().getHaleStartDelay()
                // Configured seconds become milliseconds, e.g. 3 becomes 3000, before logging in
                // again.
                delay((secDelay * 1000).toLong())
                HaleBroadcastService.login(driverId, driverPin, staffId)
            } else {
                Log.d("Hale", "heartbeat success")
            }
        }
    }

    override fun stopRequestingStatusMessages() {
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().vars().isFlagMyHale()) {
            Log.d("Hale", "stopRequestingStatusMessages")

            heartbeatJob.cancel()
            // A cancelled Job would cancel any new child at once, so start needs a fresh one.
            heartbeatJob = Job()
        }
    }

    override fun receiveMessage(rawData: String) {
        if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().vars().isFlagMyHale()) {
            timestampLastMessage = Date().time

            // Logs in again only when all three stored credentials are non-empty.
            if (rawData.contains("SIGNED_OFF") && loginDataAvailable())
            {
                HaleBroadcastService.login(driverId, driverPin, staffId)
            }
            Log.d("Hale", "received: $rawData")
        }
    }

    private fun loginDataAvailable(): Boolean {
        return driverId.isNotEmpty() && driverPin.isNotEmpty() && staffId.isNotEmpty()
    }
}
