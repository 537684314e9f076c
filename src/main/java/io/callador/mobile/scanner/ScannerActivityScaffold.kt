package io.callador.mobile.scanner

import android.content.SharedPreferences
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import kotlinx.coroutines.launch

/**
 * Owns the Scanner shell, a selected server, and the server-specific host lifetime.
 */
internal class ScannerActivityScaffold(private val activity: ScannerActivity, private val preferences: SharedPreferences) {
   @Composable
   operator fun invoke() {
      Surface(
         modifier = Modifier
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .onGloballyPositioned(CaptureBoundsUpdater(activity)),
      ) {
         val serverState = remember { mutableStateOf(preferences.getString("server_url", null)) }
         val server = serverState.value
         if (server == null) ServerForm(activity.managed.serverUrl, ServerPreferenceWriter(preferences, serverState))
         else key(server) {
            // Everything remembered here is keyed on the server, so changing it cancels this
            // scope.
            val coroutineScope = rememberCoroutineScope()
            // This is a no-op until the host registers its hook through the last lambda.
            val beforeChangeState = remember { mutableStateOf<suspend () -> Unit>({}) }
            val changingState = remember { mutableStateOf(false) }
            HostChrome(server, {
               // The flag blocks repeated change requests while one is in progress. A change that
               // goes through leaves this keyed block; a failed hook resets it.
               if (!changingState.value) coroutineScope.launch {
                  // The host's hook runs before the saved server is removed. If the hook throws,
                  // the server stays saved and a later request may try again.
                  changingState.value = true
                  try { beforeChangeState.value() } catch (_: Exception) { changingState.value = false; return@launch }
                  preferences.edit().remove("server_url").apply(); serverState.value = null
               }
            }) { brand, diagnostics, compatibility, changeServer -> activity.ScannerHost(server, brand, diagnostics, compatibility, changeServer) { beforeChangeState.value = it } }
         }
      }
   }
}
