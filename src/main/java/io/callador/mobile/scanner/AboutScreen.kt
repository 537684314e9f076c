package io.callador.mobile.scanner

import android.content.ActivityNotFoundException
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun AboutButton() {
    // Saved state keeps the dialog open across configuration changes such as rotation.
    var visible by rememberSaveable { mutableStateOf(false) }

    TextButton(onClick = { visible = true }) {
        Text("About QRun")
    }

    if (visible) {
        // usePlatformDefaultWidth = false lets the Surface's fillMaxSize cover the whole screen
        // instead of the platform dialog width.
        Dialog(
            onDismissRequest = { visible = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Surface(modifier = Modifier.fillMaxSize()) {
                AboutContent(onClose = { visible = false })
            }
        }
    }
}

@Composable
private fun AboutWebsiteLink(label: String, url: String) {
    val uriHandler = LocalUriHandler.current
    var unavailable by rememberSaveable { mutableStateOf(false) }

    // Each tap clears the previous error first, so a later successful open hides the message.
    TextButton(onClick = {
        unavailable = false
        try {
            uriHandler.openUri(url)
        } catch (e: ActivityNotFoundException) {
            // No installed app can handle the link
            unavailable = true
        } catch (e: IllegalArgumentException) {
            // Handled like a missing app, so both failures show the same message.
            unavailable = true
        }
    }) {
        Text(label)
    }
    Text(url, style = MaterialTheme.typography.bodySmall)
    if (unavailable) {
        Text(
            "No browser is available to open this link.",
            color = MaterialTheme.colorScheme.error
        )
    }
}
