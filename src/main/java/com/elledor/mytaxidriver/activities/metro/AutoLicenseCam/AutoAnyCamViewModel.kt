/*
 * Uploads one CameraItem's image through the model layer taken from the DependencyRegistry,
 * sending the item's URL, HTTP file name and extra data. The outcome is reported through the given
 * callback.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLicenseCam

import androidx.lifecycle.ViewModel

import com.elledor.mytaxidriver.dependencies.DependencyRegistry
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer
import com.elledor.mytaxidriver.tests.mocks.IModelLayer

class AutoAnyCamViewModel : ViewModel() {
    fun sendImage(callback: NetworkLayer.IUploadCallback, item: CameraItem) {
        val network: IModelLayer = DependencyRegistry.getInstance().modelLayer()
        network.uploadAnyImage(item.urlString, item.httpFileName, item.extraData, callback)
    }
}
