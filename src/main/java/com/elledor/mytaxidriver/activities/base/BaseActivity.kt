/*
 * Abstract Activity base whose protected properties look up each service from the
 * DependencyRegistry singleton. Each getter runs on every read, so nothing is cached in the
 * activity and subclasses see whatever the registry returns at that moment.
 */
package com.elledor.mytaxidriver.activities.base

import android.app.Activity

import com.elledor.mytaxidriver.dependencies.DependencyRegistry

abstract class BaseActivity : Activity() {
    protected val config
        get() = DependencyRegistry.getInstance().configurator()

    protected val router
        get() = DependencyRegistry.getInstance().router()

    protected val driver
        get() = DependencyRegistry.getInstance().driver()

    protected val chatroom
        get() = DependencyRegistry.getInstance().chatroom()

    protected val vars
        get() = DependencyRegistry.getInstance().vars()

    protected val alerts
        get() = DependencyRegistry.getInstance().alerts()

    protected val maptalk
        get() = DependencyRegistry.getInstance().maptalk()

    /**
     * Unlike the other properties, context is open, so a subclass may supply its own.
     */
    protected open val context
        get() = DependencyRegistry.getInstance().context()
}
