/*
 * Builds a Dagger UpdaterClientComponent from the given context and request-context provider, then
 * returns the component's AidlUpdaterController.
 */
package com.stripe.stripeterminal.internal.updaterclient

import android.content.Context
import com.stripe.stripeterminal.internal.common.crpc.RemoteReaderRequestContextProvider
import com.stripe.stripeterminal.internal.updaterclient.dagger.DaggerUpdaterClientComponent
import com.stripe.stripeterminal.internal.updaterclient.dagger.UpdaterClientModule

class UpdaterControllerProvider(
    private val context: Context,
    private val remoteReaderRequestContextProvider: RemoteReaderRequestContextProvider
) {
    /**
     * Each call builds a new component. Because Singleton-scoped objects are shared only within
     * one component, separate calls return separate controller and client instances.
     */
    fun provideUpdaterController(): AidlUpdaterController {
        return DaggerUpdaterClientComponent.builder()
            .updaterClientModule(
                UpdaterClientModule(
                    context = context,
                    remoteReaderRequestContextProvider = remoteReaderRequestContextProvider
                )
            )
            .build()
            .updaterController
    }
}
