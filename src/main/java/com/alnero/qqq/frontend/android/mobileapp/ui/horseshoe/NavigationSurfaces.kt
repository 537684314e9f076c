package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.OAuth2AuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.ui.QNavigator
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.LocalCompanySignOutEnabled
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LogoutBinding
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.oauth2LogoutBinding
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

import java.util.concurrent.CancellationException

/**
 * Composition locals for the navigation surfaces: the device-settings content, an optional diagnostics opener
 * (null by default), and whether business navigation is enabled (true by default).
 */
val LocalDeviceSettings = compositionLocalOf<@Composable () -> Unit> { {} }

val LocalOpenDiagnostics = compositionLocalOf<(() -> Unit)?> { null }
val LocalBusinessNavigationEnabled = compositionLocalOf { true }

/** Resolve the provider sign-out binding from the OAuth2 authentication metadata, the environment's base URL and the
 * app's package name. Returns null when company sign-out isn't enabled, the authentication isn't OAuth2, or the server
 * doesn't report support for native session logout; a failed support check counts as unsupported.
 */
@Composable
fun rememberProviderSignOutBinding(model: QViewModel): OAuth2LogoutBinding? {
   val offerCompanySignOut = LocalCompanySignOutEnabled.current
   val binding = if (!offerCompanySignOut) null else {
      // Safe casts mean metadata that is still loading, has failed, or is not OAuth2 all yield a
      // null binding.
      val meta = (model.authenticationMetaDataLoadState as? LoadState.Success<BaseAuthenticationMetaData>)?.value as? OAuth2AuthenticationMetaData
      if (meta == null) null else oauth2LogoutBinding(meta, model.environment.baseUrl, LocalContext.current.packageName)
   }
   // Keyed to model and binding, so the flag resets to false whenever either changes. The binding
   // is withheld until a fresh check succeeds.
   val supportsNativeSessionLogout = remember(model, binding) { mutableStateOf(false) }
   LaunchedEffect(model, binding) {
      if (binding != null) {
         try {
            supportsNativeSessionLogout.value = model.qqqRepository.supportsNativeSessionLogout()
         } catch (cancellation: CancellationException) {
            // Rethrown so a cancelled effect ends instead of being recorded as unsupported.
            // Cancellation happens when model or binding changes or the caller leaves composition.
            throw cancellation
         } catch (_: Exception) {
            supportsNativeSessionLogout.value = false
         }
      }
   }
   // Null until the support check has returned true, so an early sign-out click gets no provider
   // binding.
   return providerSignOutBinding(binding, supportsNativeSessionLogout.value)
}

/**
 * The binding passes through only when the server supports provider logout. For example, (binding,
 * false) gives null and (binding, true) gives binding.
 */
fun providerSignOutBinding(binding: OAuth2LogoutBinding?, serverSupportsProviderLogout: Boolean): OAuth2LogoutBinding? {
   return if (serverSupportsProviderLogout) binding else null
}

/** The account dialog: shows the signed-in user and offers sign-out through [QNavigator.requestSignOut]. */
@Composable
fun AccountDialog(model: QViewModel, dismiss: () -> Unit) {
   // Resolved during composition; the sign-out click passes it to the navigator.
   val providerSignOut = rememberProviderSignOutBinding(model)
   AlertDialog(
      onDismissRequest = dismiss,
      confirmButton = { TextButton(onClick = dismiss) { Text("Close") } },
      title = { Text("Your Account") },
      text = {
         Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
         ) {
            Text(if (model.isAuthenticated) "Current User:  ${model.sessionUserFullName}" else "Not currently logged in")
            // Disabled once a logout is already requested, so repeated clicks cannot queue another
            // sign-out.
            val enabled = model.isAuthenticated && !model.isLogoutRequested
            // The dialog is dismissed first, then the navigator receives the binding resolved
            // during composition.
            TextButton(
               onClick = {
                  dismiss()
                  model.qNavigator.requestSignOut(providerSignOut)
               },
               enabled = enabled,
            ) { Text("Sign out") }
         }
      },
   )
}

/** The leave dialog: confirms the navigator's pending leave request; for an active process it explains what leaving
 * cancels and offers to leave anyway after a failed cancellation. */
@Composable
fun LeaveProcessDialog(model: QViewModel) {
  val navigator = model.qNavigator
  // With no pending leave request, nothing is shown.
  val request = navigator.leaveRequest ?: return
  val processModel = model.activeProcessViewModel
  val leaveBlockReason = processModel?.navigationBlockReason()
  val cancelling = processModel?.cancelling == true
  AlertDialog(
      onDismissRequest = navigator::dismissLeave,
      confirmButton = {
         TextButton(onClick = navigator::confirmLeave, enabled = leaveBlockReason == null && !cancelling) { Text(request.confirmLabel) }
      },
      dismissButton = {
         Column {
            if (processModel?.cancellationFailed == true) {
               TextButton(onClick = navigator::leaveAnyway, enabled = leaveBlockReason == null && !cancelling) { Text("Leave anyway") }
            }
            TextButton(onClick = navigator::dismissLeave, enabled = !cancelling) { Text("Stay") }
         }
      },
      title = { Text(request.title) },
      text = {
         Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cancellation wording applies only while the process still has steps; a process with
            // no more steps has nothing left to cancel.
            if (processModel != null && !processModel.noMoreSteps) {
               Text("Leaving cancels this process. Unsaved input will be lost. Saved scans and other committed records stay saved.")
               processModel.navigationWarning()?.let { Text(it) }
               // Shown only when a submission went unconfirmed and no step values are pending.
               if (processModel.unconfirmedSubmission && processModel.pendingStepValues == null) {
                  Text("The last request's result is unknown. Cancellation does not undo saved changes. Ask your administrator to check process ${processModel.processUUID}.")
               }
            } else if (request.confirmLabel == "Sign out") {
               Text("Sign out of this account on this device?")
            }
            // Shown only for the "Sign out of company" confirm: explains that sign-out continues in the browser.
            if (request.confirmLabel == "Sign out of company") {
               Text("Sign out of QQQ and continue in your browser to sign out of your organization? This may affect other company applications in that browser.")
            }
            leaveBlockReason?.let { Text(it) }
            if (cancelling) Text("Waiting for the server to confirm cancellation…")
            if (processModel?.cancellationFailed == true) {
               Text("The server did not confirm cancellation. You can retry cancellation or leave anyway. The server process may still be running and the scan may already be saved. Leaving anyway stops local retries; it does not undo saved changes.")
            }
            (processModel?.topLevelErrorState as? LoadState.Error<Unit>)?.message?.let { Text(it) }
         }
      },
   )
}
