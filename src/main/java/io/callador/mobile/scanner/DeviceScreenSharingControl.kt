/*
 * Renders the controls for sharing the whole device screen and runs its consent flow: a
 * notification gate, a disclosure dialog, the system capture-consent screen, then a hand-off to
 * sharing.accept. The steps run in a set order. Continue stores the string returned by
 * sharing.beginConsent and launches the capture intent. The consent callback then takes that
 * string once and passes it on with the result code and data. Permission results only bump a
 * counter so the notification check runs again. Whether sharing is allowed is re-read at each
 * step, since it may change while a dialog or system screen is open.
 */
package io.callador.mobile.scanner

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
internal fun DeviceScreenSharingControl(
    sharing: DeviceScreenSharing,
    controller: MobileSessionController,
    allowed: () -> Boolean
) {
    val context = LocalContext.current
    // Keeps the newest allowed lambda, so callbacks that run after recomposition, such as the
    // consent result, check the current rule rather than the one captured when they were created.
    val currentAllowed by rememberUpdatedState(allowed)
    var disclosure by remember { mutableStateOf(false) }
    var ticket by remember { mutableStateOf<String?>(null) }
    // Used only as a remember key: each permission result increments it, for example from 0 to 1,
    // which forces notificationsGranted to be recomputed.
    var permissionRevision by remember { mutableStateOf(0) }
    val permissionRequest = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        permissionRevision += 1
    }
    val consent = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val current = ticket
        // Cleared before accept so a repeated or late result cannot reuse the same value; a result
        // that arrives with no stored value is ignored.
        ticket = null
        if (current != null) {
            // The lambda lets accept check again, at its own moment, that sharing is still allowed
            // and supported.
            sharing.accept(current, result.resultCode, result.data) {
                currentAllowed() && controller.supportsDeviceScreen
            }
        }
    }

    // While sharing is active, only this notice is shown: no start button, connecting status or
    // message.
    if (sharing.active) {
        Text("Sharing this device screen, including other apps and notifications.")
    } else if (controller.supportsDeviceScreen) {
        // Re-evaluated whenever a permission request returns; notifications turned off for the app
        // (the one check below Android 13) also keep sharing from being offered.
        val notificationsGranted = remember(permissionRevision) {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
        } && context.getSystemService(NotificationManager::class.java).areNotificationsEnabled()
        // areNotificationsEnabled sits outside remember, so it is read on every recomposition,
        // while the permission check is cached until permissionRevision changes.
        if (!notificationsGranted) {
            // Below Android 13 this click does nothing, because only the app-level notification
            // switch can be off there.
            TextButton(
                onClick = {
                    // POST_NOTIFICATIONS is only a runtime permission from Android 13 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            ) { Text("Enable foreground-service notifications") }
        } else {
            // This button only opens the disclosure dialog; the system consent screen is launched
            // from that dialog's Continue button.
            TextButton(
                onClick = { disclosure = true },
                enabled = !sharing.pending && !sharing.connecting && allowed()
            ) { Text("Share device screen") }
        }
        if (sharing.connecting) {
            Text("Starting device screen sharing…")
        }
        if (sharing.message.isNotBlank()) {
            Text(sharing.message)
        }
    }

    if (disclosure) {
        // Continue checks allowance, support and notifications again because any of them may have
        // changed while the dialog was open; if a check fails, the dialog just closes.
        AlertDialog(
            onDismissRequest = { disclosure = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        disclosure = false
                        if (
                            currentAllowed() &&
                            controller.supportsDeviceScreen &&
                            context.getSystemService(
                                NotificationManager::class.java
                            ).areNotificationsEnabled()
                        ) {
                            // Stored before launching, so the consent callback has the value to
                            // pass to accept along with the result.
                            ticket = sharing.beginConsent()
                            val manager =
                                context.getSystemService(MediaProjectionManager::class.java)
                            val capture =
                                if (Build.VERSION.SDK_INT >=
                                    Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                                ) {
                                    // From Android 14 on, the config limits capture to the default
                                    // display; older versions use the plain intent.
                                    manager.createScreenCaptureIntent(
                                        MediaProjectionConfig
                                            .createConfigForDefaultDisplay()
                                    )
                                } else {
                                    manager.createScreenCaptureIntent()
                                }
                            consent.launch(capture)
                        }
                    }
                ) { Text("Continue") }
            },
            dismissButton = {
                TextButton(onClick = { disclosure = false }) { Text("Cancel") }
            },
            title = { Text("Share this Android screen?") },
            text = {
                Text(
                    "QRun can transmit your entire display, including other apps and " +
                        "notifications. A sensitive screen can reveal private information. " +
                        "Capture continues when QRun is in the background until you stop it; " +
                        "use the foreground-service notification or stop in QRun."
                )
            }
        )
    }
}
