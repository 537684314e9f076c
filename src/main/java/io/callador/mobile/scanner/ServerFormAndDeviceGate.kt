/*
 * Validates a typed server address, then shows app content only once the device is approved.
 * ServerForm keeps the edited URL in Compose state and runs it through normalizeServerUrl with
 * HTTP disallowed. It passes the normalized origin to onConnect, or shows the exception message if
 * validation fails. DeviceGate reruns a status check whenever the session id or its retry counter
 * changes and reports approval through onApproval. It renders content only while status is
 * APPROVED; otherwise it shows status text, device details and buttons to retry, re-enroll or sign
 * out.
 */
package io.callador.mobile.scanner

import android.os.Build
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.rememberProviderSignOutBinding
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import java.net.URI
import java.util.concurrent.CancellationException

// Reduces a server URL to its lowercased scheme, host and port origin, rejecting anything more.
internal fun normalizeServerUrl(input: String, allowHttp: Boolean): String {
   val trimmed = input.trim()
   // Malformed input makes the URI constructor throw, and the caller turns that into the error
   // text. Input without a scheme, such as example.com, has a null scheme, so both nullable equals
   // checks return false and the first require rejects it.
   val url = URI(trimmed)
   val secure = url.scheme.equals("https", ignoreCase = true)
   val local = allowHttp && url.scheme.equals("http", ignoreCase = true)
   require(secure || local) { "Use an HTTPS server URL." }
   require(url.host != null && url.userInfo == null && url.query == null && url.fragment == null) {
      "Use a server URL without credentials, query, or fragment."
   }
   require(url.path.isNullOrEmpty() || url.path == "/") { "Use the server origin without a path." }
   return URI(url.scheme.lowercase(), null, url.host.lowercase(), url.port, "/", null, null).toASCIIString()
}

@Composable
internal fun ServerForm(managedUrl: String?, onConnect: (String) -> Unit) {
   var url by remember(managedUrl) { mutableStateOf(managedUrl ?: "https://") }
   var error by remember { mutableStateOf("") }
   Column(
      Modifier.imePadding().verticalScroll(rememberScrollState()).padding(24.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
   ) {
      Text("Connect QQQ Mobile", style = MaterialTheme.typography.headlineMedium)
      if (managedUrl != null) Text("Your administrator configured this server. Review it, then connect.")
      OutlinedTextField(
         url,
         { url = it },
         label = { Text("Server URL") },
         singleLine = true,
      )
      Button(onClick = {
         try { onConnect(normalizeServerUrl(url, false)) }
         catch (exception: Exception) { error = exception.message ?: "Invalid server URL" }
      }) { Text("Continue") }
      if (error.isNotBlank()) Text(error)
   }
}

@Composable
internal fun DeviceGate(model: QViewModel, api: DeviceApi, credentials: DeviceCredentials, onApproval: (Boolean) -> Unit, content: @Composable () -> Unit) {
   val signOutBinding = rememberProviderSignOutBinding(model)
   var attempt by remember { mutableIntStateOf(0) }
   // Keyed on the session id, so a new session starts again from CHECKING.
   var status by remember(model.sessionUUID) { mutableStateOf("CHECKING") }
   var error by remember { mutableStateOf("") }
   var enrollmentConflict by remember { mutableStateOf(false) }
   // A change to the session or to attempt cancels the running check and starts a fresh one.
   LaunchedEffect(model.sessionUUID, attempt) {
      status = "CHECKING"
      // The caller is told "not approved" before every check, so a stale approval never outlives a
      // retry.
      onApproval(false)
      error = ""
      enrollmentConflict = false
      // Cancellation is rethrown so a restarted effect does not show as an error.
      // EnrollmentConflict is caught before the general Exception so it can turn on the
      // re-enrollment button.
      try {
         status = api.status(model.sessionUUID, "${Build.MANUFACTURER} ${Build.MODEL}")
         onApproval(status == "APPROVED")
         // The instance loads only after approval.
         if (status == "APPROVED") model.loadQInstance()
      } catch (cancelled: CancellationException) { throw cancelled }
      catch (conflict: EnrollmentConflict) { status = "ERROR"; error = conflict.message ?: "Registration conflict"; enrollmentConflict = true }
      catch (exception: Exception) { status = "ERROR"; error = exception.message ?: "Device check failed." }
   }
   if (status == "APPROVED") content() else Column(
      Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
   ) {
      Text("Device approval", style = MaterialTheme.typography.headlineMedium)
      Text(when (status) {
         "CHECKING" -> "Checking device registration…"
         "PENDING" -> "An administrator must approve this device before you can run mobile apps."
         "REVOKED" -> "This device has been revoked. Contact your administrator."
         else -> error.ifBlank { "Device status: $status" }
      })
      if (credentials.deviceId.isNotBlank()) Text("Device ID: ${credentials.deviceId}")
      if (api.shortName.isNotBlank()) Text("Device: ${api.shortName}")
      if (api.displayName.isNotBlank()) Text("Name: ${api.displayName}")
      Text("Your administrator can edit this device’s name, short name and description in QQQ before approval.")
      // Disabled while a check runs, so retries cannot pile up.
      Button(onClick = { attempt += 1 }, enabled = status != "CHECKING") { Text("Check again") }
      // Restarts enrollment on the credentials, then bumps attempt to check the device again.
      if (enrollmentConflict) Button(onClick = { credentials.restartPendingEnrollment(); attempt += 1 }) { Text("Start new enrollment") }
      Button(onClick = { model.qNavigator.requestSignOut(signOutBinding) }) { Text("Sign out") }
   }
}
