/*
 * Creates the hardware scanner driver only on devices that have the required system shared library
 * and an enabled, system-installed scanner service. In every other case, and on any loading error,
 * it returns null.
 */
package io.callador.mobile.scanner

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo

internal const val HARDWARE_SCAN_SOURCE = "zebra-emdk"

internal fun createScannerDriver(context: Context): ScannerDriver? {
    val appContext = context.applicationContext
    return try {
        val libraries = appContext.packageManager.systemSharedLibraryNames
        if (libraries != null && "com.symbol.emdk" in libraries) {
            val service = appContext.packageManager.getServiceInfo(
                ComponentName(
                    "com.symbol.emdk.emdkservice",
                    "com.symbol.emdk.emdkservice.EMDKService"
                ),
                0
            )
            // The service and its app must both be enabled, and the app must carry the system or
            // updated-system flag. A user-installed app fails this check.
            if (service.enabled && service.applicationInfo.enabled &&
                service.applicationInfo.flags and
                (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
            ) {
                // The driver is built by reflection. A missing service, class or dependency ends
                // in the catch blocks below and yields null.
                Class.forName("io.callador.mobile.scanner.ZebraScannerDriver")
                    .getDeclaredConstructor(Context::class.java)
                    .newInstance(appContext) as ScannerDriver
            } else {
                null
            }
        } else {
            null
        }
    } catch (_: Exception) {
        null
    } catch (_: LinkageError) {
        null
    }
}
