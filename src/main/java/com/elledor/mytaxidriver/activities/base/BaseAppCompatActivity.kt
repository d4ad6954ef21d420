/*
 * Mirrors BaseActivity's registry-backed properties for activities built on AppCompatActivity.
 * Every getter calls DependencyRegistry.getInstance() again on each read, so a service replaced in
 * the registry is picked up without recreating the activity.
 */
package com.elledor.mytaxidriver.activities.base

import androidx.appcompat.app.AppCompatActivity

import com.elledor.mytaxidriver.dependencies.DependencyRegistry

/**
 * Base activity that exposes the services held by the dependency registry.
 */
abstract class BaseAppCompatActivity : AppCompatActivity() {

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
     * Here context is not open, unlike in BaseActivity, so subclasses cannot override it.
     */
    protected val context
        get() = DependencyRegistry.getInstance().context()
}
