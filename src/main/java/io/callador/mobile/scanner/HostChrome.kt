/*
 * Checks that a server speaks a compatible UI API, then themes and frames that server's screens
 * with its branding. A runtime object keyed on the server address does the network work. One
 * effect runs the compatibility check, then loads branding and logo. A second effect, started only
 * once the check passes, polls connectivity while the screen is started. The header shows either a
 * connection status that opens diagnostics or a change-server button, and the body shows either
 * the caller's content or the error with a retry button.
 */
package io.callador.mobile.scanner

import android.net.ConnectivityManager
import android.net.Network

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import coil3.ImageLoader
import coil3.compose.AsyncImage
import coil3.svg.SvgDecoder

import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibilityException
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalProcessInputAllowed
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.LocalOpenDiagnostics

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

@Composable
internal fun HostChrome(
   server: String,
   onChangeServer: () -> Unit,
   diagnostics: DiagnosticLog = DiagnosticLog(),
   compatibility: UiApiCompatibility? = null,
   content: @Composable (HostBrand, DiagnosticLog, UiApiCompatibility, () -> Unit) -> Unit,
) {
   // Every remembered value here is keyed on server, so changing the address discards the runtime
   // and resets all check, brand and connection state.
   val runtime = remember(server) { HostRuntime(server, diagnostics, compatibility) }
   val compatible = remember(server) { mutableStateOf(false) }
   val compatibilityError = remember(server) { mutableStateOf<String?>(null) }
   // Only a change to this counter makes the compatibility effect run again on the same server;
   // the Retry button increments it.
   val attempt = remember(server) { mutableIntStateOf(0) }
   val brand = remember(server) { mutableStateOf(HostBrand()) }
   val logo = remember(server) { mutableStateOf<ByteArray?>(null) }
   val connection = remember(server) { mutableStateOf("Checking") }
   val showDiagnostics = remember(server) { mutableStateOf(false) }
   val parentInputAllowed = LocalProcessInputAllowed.current
   val context = LocalContext.current
   val lifecycleOwner = LocalLifecycleOwner.current
   val lifecycle = lifecycleOwner.lifecycle
   // A single image loader per context that can decode SVG logos; the effect below shuts it down
   // when it leaves the composition.
   val loader = remember(context) {
      ImageLoader.Builder(context)
         .components { add(SvgDecoder.Factory()) }
         .build()
   }
   DisposableEffect(loader) {
      onDispose { loader.shutdown() }
   }

   LaunchedEffect(runtime, attempt.intValue) {
      compatibilityError.value = null

      try {
         runtime.verifyCompatibility()
      }
      catch(e: CancellationException) {
         throw e
      }
      catch(e: Exception) {
         // A UiApiCompatibilityException keeps its own message, while any other failure gets a
         // generic network hint and the status "Disconnected".
         compatibilityError.value = when(e) {
            is UiApiCompatibilityException -> e.message
            else -> "Unable to check QQQ UI API compatibility. Check the server address and connection, then retry."
         }
         connection.value = if(e is UiApiCompatibilityException) "Incompatible server" else "Disconnected"
         return@LaunchedEffect
      }

      // Branding is fetched only after the check succeeds. compatible is set before the logo
      // download, so content appears while the logo is still loading.
      brand.value = runtime.branding()
      compatible.value = true
      logo.value = brand.value.logoUrl?.let { runtime.logo(it) }
   }

   // This effect restarts when compatible flips. While it is false, the effect returns at once and
   // no polling or network callback is set up.
   LaunchedEffect(runtime, lifecycle, compatible.value) {
      if(!compatible.value)
         return@LaunchedEffect

      /*
       * Network callbacks wake the checker early; otherwise it rechecks
       * the connection after a 5-second quiet period.
       */
      lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
         // A conflated channel merges a burst of network events into one pending wake-up, so
         // trySend never blocks the callback thread.
         val changes = Channel<Unit>(Channel.CONFLATED)
         val manager = context.getSystemService(ConnectivityManager::class.java)
         val callback = object: ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
               changes.trySend(Unit)
            }

            override fun onLost(network: Network) {
               changes.trySend(Unit)
            }
         }

         // The callback is registered on each entry to STARTED and unregistered in finally when
         // the block is cancelled on stop, so registrations do not pile up.
         manager.registerDefaultNetworkCallback(callback)
         try {
            connection.value = "Checking"
            while(isActive) {
               val connected = runtime.connected()
               connection.value = if(connected) "Connected" else "Disconnected"
               // Waits for a network event or 5 seconds, whichever comes first. A timeout yields
               // null, and the loop checks the connection again either way.
               withTimeoutOrNull(5_000) { changes.receive() }
            }
         }
         finally {
            manager.unregisterNetworkCallback(callback)
            changes.close()
         }
      }
   }

   // Drops the first character, parses the rest as hex and forces full alpha. For example,
   // "#1A73E8" gives 0x1A73E8, and OR 0xFF000000 gives the opaque colour 0xFF1A73E8.
   val primary = Color(brand.value.primaryColor.drop(1).toLong(16) or 0xFF000000)
   MaterialTheme(
      colorScheme = lightColorScheme(
         primary = primary,
         onPrimary = if(useBlackOnPrimary(brand.value.primaryColor)) Color.Black else Color.White,
         primaryContainer = lerp(primary, Color.White, 0.85f),
         onPrimaryContainer = Color.Black,
      ),
   ) {
      Surface {
         Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
               logo.value?.let {
                  AsyncImage(model = it, contentDescription = "${brand.value.displayName} logo", imageLoader = loader, modifier = Modifier.size(40.dp))
               }
               Text(brand.value.displayName, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.labelLarge)
               // The status button and the change-server button are mutually exclusive, so the
               // header shows exactly one of them.
               if(compatible.value) {
                  TextButton(onClick = { showDiagnostics.value = true }) {
                     Text(connection.value, style = MaterialTheme.typography.labelMedium)
                  }
               }

               if(!compatible.value) {
                  TextButton(
                     onClick = onChangeServer,
                     content = { Text("Change server") },
                  )
               }
            }

            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
               if(compatible.value) {
                  // Content is told that input is blocked whenever the parent blocks it or the
                  // diagnostics overlay is open. Content can also open that overlay itself through
                  // LocalOpenDiagnostics.
                  CompositionLocalProvider(
                     LocalOpenDiagnostics provides { showDiagnostics.value = true },
                     LocalProcessInputAllowed provides { parentInputAllowed() && !showDiagnostics.value },
                  ) {
                     content(brand.value, runtime.diagnostics, runtime.compatibility, onChangeServer)
                  }
               }
               else {
                  Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                     // A null error means the check is still running, so the waiting text shows
                     // and the Retry button stays hidden.
                     Text(compatibilityError.value ?: "Checking QQQ UI API compatibility…")
                     if(compatibilityError.value != null) {
                        Button(
                           onClick = { attempt.intValue = attempt.intValue + 1 },
                           content = { Text("Retry") },
                        )
                     }
                  }
               }
            }
         }
      }

      // The diagnostics screen is composed after the Surface inside the same theme, so it draws on
      // top of the header and content rather than replacing them.
      if(showDiagnostics.value) {
         DiagnosticScreen(runtime.diagnostics, onBack = { showDiagnostics.value = false })
      }
   }
}
