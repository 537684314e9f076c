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
               // The flag blocks repeated change requests while one is in progress. It is never
               // reset here, because clearing the server leaves this keyed block.
               if (!changingState.value) coroutineScope.launch {
                  // The host's hook runs before the saved server is removed. If the hook throws,
                  // the server stays saved.
                  changingState.value = true; beforeChangeState.value(); preferences.edit().remove("server_url").apply(); serverState.value = null
               }
            }) { brand, diagnostics, compatibility, changeServer -> activity.ScannerHost(server, brand, diagnostics, compatibility, changeServer) { beforeChangeState.value = it } }
         }
      }
   }
}
