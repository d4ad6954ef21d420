/*
 * Checks whether packages are installed by calling getPackageInfo with no flags and treating
 * NameNotFoundException as "not installed".
 */
package com.stripe.stripeterminal.internal.updaterclient

import android.content.pm.PackageManager

internal object PackageUtils {

    fun requirePackageInstalled(
        packageName: String,
        packageManager: PackageManager,
        createException: () -> Throwable
    ) {
        try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // The caller's exception replaces NameNotFoundException, so each caller chooses the
            // error it reports.
            throw createException()
        }
    }

    fun getFirstInstalledPackageName(
        packageNames: List<String>,
        packageManager: PackageManager
    ): String? = packageNames.filter { packageName ->
        try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }
    }.firstOrNull()
}
