/*
 * One photo slot; uniqueIdentifier keys stored bitmaps and also serves as the camera request code.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

data class CameraItem(
    val uniqueIdentifier: Int,
    val androidUIDescription: String,
    val androidFileName: String,
    val urlString: String,
    val httpFileName: String,
    val extraData: String,
)
