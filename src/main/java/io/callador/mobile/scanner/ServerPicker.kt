package io.callador.mobile.scanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The managed server policy as it stands now, read again when the person confirms. */
internal class ManagedServerPolicyProvider(private val activity: ScannerActivity) : () -> ManagedValues {
   override fun invoke(): ManagedValues = readManagedValues(activity)
}

/**
 * Checks a typed server URL against the managed policy and returns its normalised origin; the
 * exception's message is shown to the person.
 */
internal fun confirmServerUrl(input: String, policy: ManagedValues): String {
   val url = normalizeServerUrl(input, false)
   val allowed = policy.allowedServerUrls
   require(allowed == null || url in allowed) { "Your administrator allows only: ${allowed!!.joinToString()}" }
   return url
}

/**
 * The first screen: the server URL, prefilled with the managed one (and then locked) or with
 * [initialUrl]; errors are shown under the field.
 */
@Composable
internal fun ServerPicker(
   initialUrl: String,
   allowedUrls: List<String>?,
   locked: Boolean,
   policyProvider: () -> ManagedValues,
   applicationName: String,
   applicationVersion: String,
   log: DiagnosticLog,
   onServerConfirmed: (String) -> Unit,
) {
   val managedUrl = allowedUrls?.singleOrNull()
   // Keyed on the managed value, so a changed managed server replaces whatever was typed.
   var url by remember(managedUrl) { mutableStateOf(managedUrl ?: initialUrl) }
   var error by remember { mutableStateOf("") }
   Column(
      Modifier.imePadding().verticalScroll(rememberScrollState()).padding(24.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
   ) {
      Text("Connect $applicationName", style = MaterialTheme.typography.headlineMedium)
      if (managedUrl != null) Text("Your administrator configured this server. Review it, then connect.")
      OutlinedTextField(
         url,
         { url = it; error = "" },
         label = { Text("Server URL") },
         singleLine = true,
         readOnly = locked,
      )
      Button(onClick = {
         try {
            val confirmed = confirmServerUrl(url, policyProvider())
            log.line("server: $confirmed chosen")
            onServerConfirmed(confirmed)
         } catch (exception: IllegalArgumentException) {
            error = exception.message ?: "Invalid server URL"
         } catch (exception: java.net.URISyntaxException) {
            error = "Enter a valid server URL."
         }
      }) { Text("Continue") }
      if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
      Text("$applicationName $applicationVersion", style = MaterialTheme.typography.bodySmall)
   }
}
