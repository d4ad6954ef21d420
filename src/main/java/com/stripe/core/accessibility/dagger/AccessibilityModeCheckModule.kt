/*
 * Supplies AccessibilityModeCheck as a NoOpAccessibilityRepositoryImpl. @Reusable lets Dagger
 * share an instance across injections without promising a single one.
 */
package com.stripe.core.accessibility.dagger

import com.stripe.core.accessibility.AccessibilityModeCheck
import com.stripe.core.accessibility.NoOpAccessibilityRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class AccessibilityModeCheckModule {

    @Provides
    @Reusable
    fun providesAccessibilityHelper(): AccessibilityModeCheck =
        NoOpAccessibilityRepositoryImpl()
}
