/*
 * Reports the device's location while a screen is in the foreground, and gives that screen a
 * switch and status text to control it. rememberForegroundLocation keeps one
 * ForegroundLocationState per composition, seeded from the "host" shared preferences. Permission
 * results, resume events, provider broadcasts and listener callbacks all bump permissionRevision,
 * which re-keys both effects. One effect may ask for permission and records in preferences that it
 * asked. The other listens on the enabled GPS and network providers and writes each fix into
 * state.report. LocationPermissionControl reads the same state to draw the switch, status and
 * settings shortcuts.
 */
package io.callador.mobile.scanner

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.time.Instant

@Composable
internal fun rememberForegroundLocation(
    active: Boolean,
): ForegroundLocationState {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val preferences = remember(context) {
        context.getSharedPreferences("host", Context.MODE_PRIVATE)
    }
    // Created once with no keys, so it survives recomposition. When the preference was never
    // written, LocationPolicy receives null and picks the default. setEnabled saves the choice
    // and, on disable, sets DISABLED at once rather than waiting for the effect to re-run.
    val state = remember {
        ForegroundLocationState().also { foregroundLocation ->
            foregroundLocation.enabled = LocationPolicy.enabled(
                preferences.takeIf { it.contains("locationReportingEnabled") }
                    ?.getBoolean("locationReportingEnabled", true),
            )
            foregroundLocation.setEnabled = { enabled ->
                preferences.edit().putBoolean("locationReportingEnabled", enabled).apply()
                foregroundLocation.enabled = enabled
                if (!enabled) foregroundLocation.report = LocationReport("DISABLED")
            }
        }
    }
    val manager = remember { context.getSystemService(LocationManager::class.java) }
    // The callback ignores the grant map and only bumps the revision, so permission is checked
    // again by the code below.
    val permissionResult = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { state.permissionRevision += 1 }

    // Bumping the revision re-runs the effects keyed on it, so permission and provider changes are picked up.
    DisposableEffect(owner, context) {
        // Resume covers the user coming back from the settings screens that
        // LocationPermissionControl opens.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) state.permissionRevision += 1
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                state.permissionRevision += 1
            }
        }
        owner.lifecycle.addObserver(observer)
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter().apply {
                addAction(LocationManager.MODE_CHANGED_ACTION)
                addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            },
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // Both registrations are undone here, so a new owner or context re-registers without
        // leaving the old ones attached.
        onDispose {
            owner.lifecycle.removeObserver(observer)
            context.unregisterReceiver(receiver)
        }
    }

    // Reading the revision here makes this composable recompose on each bump, so permitted is
    // checked again and the effect keys change.
    val permissionRevision = state.permissionRevision
    val permitted = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED
    LaunchedEffect(active, state.enabled, permitted, permissionRevision) {
        // The flag is saved before launching, so a later run sees that the request was already
        // made.
        val requested = preferences.getBoolean("locationPermissionRequested", false)
        if (LocationPolicy.shouldRequestPermission(active, state.enabled, permitted, requested)) {
            preferences.edit().putBoolean("locationPermissionRequested", true).apply()
            permissionResult.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        }
    }

    // Any key change disposes the previous listener before this block runs again.
    DisposableEffect(active, state.enabled, permitted, permissionRevision) {
        state.active = active
        state.permitted = permitted
        state.precise = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        // getProviders(true) returns only enabled providers, and the filter drops every provider
        // except GPS and network.
        val providers = manager.getProviders(true)
            .filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
        state.providersEnabled = providers.isNotEmpty()
        // Set false in onDispose, so callbacks that arrive after removal are ignored.
        var listening = true
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Fixes without accuracy are dropped. The time becomes an ISO-8601 UTC string; for
                // example, epoch 0 becomes "1970-01-01T00:00:00Z".
                if (listening && active && state.enabled && location.hasAccuracy()) {
                    state.report = LocationReport(
                        "AVAILABLE",
                        LocationFix(
                            location.latitude,
                            location.longitude,
                            location.accuracy.toDouble(),
                            Instant.ofEpochMilli(location.time).toString(),
                        ),
                    )
                }
            }

            override fun onProviderEnabled(provider: String) {
                state.permissionRevision += 1
            }

            override fun onProviderDisabled(provider: String) {
                state.permissionRevision += 1
            }

            @Deprecated("Legacy callback")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
        }
        // Status before any fix arrives; the order of checks matters. If the user has switched
        // reporting off, the status is DISABLED even without permission. If permission is granted
        // but no provider is on, the status is DISABLED. If everything is ready, or the screen is
        // inactive, it stays UNAVAILABLE until a fix arrives.
        state.report = LocationReport(
            when {
                !state.enabled -> "DISABLED"
                !permitted -> "PERMISSION_DENIED"
                !state.providersEnabled -> "DISABLED"
                else -> "UNAVAILABLE"
            },
        )
        if (active && state.enabled && permitted) {
            // Without precise permission only the network provider is used.
            val selectedProviders = providers.filter { state.precise || it != LocationManager.GPS_PROVIDER }
            for (provider in selectedProviders) {
                try {
                    // Updates come at most every 10 s and only after moving 10 m. A
                    // SecurityException marks the state as not permitted, and the loop still tries
                    // the remaining providers.
                    manager.requestLocationUpdates(provider, 10_000L, 10f, listener)
                } catch (_: SecurityException) {
                    state.report = LocationReport("PERMISSION_DENIED")
                    state.permitted = false
                }
            }
        }
        onDispose {
            listening = false
            manager.removeUpdates(listener)
            // Clears the report when the listener is removed, so a stale fix or status is not kept
            // across re-keys.
            state.report = LocationReport()
        }
    }
    return state
}

/**
 * Shows at most one settings button. The app details button, shown when permission is missing,
 * takes precedence over the Location Services button, shown when providers are off.
 */
@Composable
internal fun LocationPermissionControl(state: ForegroundLocationState) {
    val context = LocalContext.current
    Row {
        Text("Report foreground location")
        Switch(
            checked = state.enabled,
            onCheckedChange = state.setEnabled,
        )
    }
    // The status line combines the user switch, permission, providers, active session and the
    // latest report status.
    Text(LocationPolicy.status(state.enabled, state.permitted, state.providersEnabled, state.active, state.report.status))
    if (state.permitted) {
        Text(
            if (state.precise) "Android permission: precise location" else "Android permission: approximate location",
        )
    }
    Text(
        "Default on. Reporting requires Android permission and an approved signed-in foreground session. " +
            "Scanning works without location.",
    )
    if (state.enabled && !state.permitted) {
        TextButton(
            onClick = {
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${context.packageName}"),
                    ),
                )
            },
        ) {
            Text("Open Android settings")
        }
    } else if (state.enabled && !state.providersEnabled) {
        TextButton(
            onClick = {
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            },
        ) {
            Text("Turn on Location Services")
        }
    }
}
