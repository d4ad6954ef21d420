/*
 * Declares the start, stop and incoming-message calls that HaleHeartbeat implements.
 */
package com.elledor.mytaxidriver.helper.myhale

interface IHaleHeartbeat {
    fun startRequestingStatusMessages(driverId: String, driverPin: String, staffId: String)
    fun stopRequestingStatusMessages()
    fun receiveMessage(rawData: String)
}
