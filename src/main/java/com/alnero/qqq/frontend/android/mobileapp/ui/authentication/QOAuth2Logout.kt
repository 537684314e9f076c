/*
 * Runs sign-out from the identity provider's session through an AppAuth end-session request and
 * shows its progress. While the model's logout phase is PREPARING, a launched effect asks the
 * model for logout data and checks that data against the discovered provider configuration. It
 * then builds the request and opens the end-session intent if the model agrees to enter the
 * browser step. The activity result either hands the returned and expected state and endpoints to
 * the model for completion, or ends the attempt. Every model call carries the generation read
 * during composition, so each callback is tied to one logout attempt.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import java.util.concurrent.CancellationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.EndSessionResponse

/**
 * Whether signing out of the company (identity provider) session is offered; defaults to false.
 */
val LocalCompanySignOutEnabled: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

@Composable
fun QOAuth2Logout(model: QViewModel, binding: OAuth2LogoutBinding)
{
   val context = LocalContext.current
   // Keyed on the context, so a new context gets a new service; the DisposableEffect below
   // disposes each one when it leaves composition.
   val authorizationService = remember(context) { AuthorizationService(context) }
   val discover = LocalOAuth2Discovery.current
   val generation = model.companyLogoutGeneration

   val logoutLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      val response = result.data?.let { runCatching { EndSessionResponse.fromIntent(it) }.getOrNull() }
      if(result.resultCode == Activity.RESULT_OK && response != null) {
         // The expected values come from the request echoed inside the response, so the model can
         // compare them with what the provider returned.
         val requestConfiguration = response.request.configuration
         model.completeCompanyLogout(
            generation = generation,
            binding = binding,
            returnedState = response.state,
            expectedState = response.request.state,
            expectedEndSessionEndpoint = requestConfiguration.endSessionEndpoint?.toString(),
            expectedPostLogoutRedirectUri = response.request.postLogoutRedirectUri?.toString(),
         )
      } else {
         model.finishCompanyLogout(generation, binding)
      }
   }

   DisposableEffect(authorizationService) {
      onDispose { authorizationService.dispose() }
   }

   LaunchedEffect(model, binding, generation) {
      // Only the PREPARING phase starts the provider logout; any other phase leaves the effect
      // idle even when the keys change.
      if(model.companyLogoutPhase != OAuth2LogoutPhase.PREPARING) return@LaunchedEffect
      try {
         val data = model.logOutWithProvider(generation, binding)
         // A null result ends the attempt without contacting the provider.
         if(data == null) {
            model.finishCompanyLogout(generation, binding)
            return@LaunchedEffect
         }

         val discoveryConfiguration = discover(binding.login)
         // A mismatch makes check throw IllegalStateException, which the generic catch below turns
         // into a finished logout.
         check(validOAuth2LogoutData(
            data = data,
            binding = binding,
            discoveryIssuer = discoveryConfiguration.discoveryDoc?.issuer?.toString(),
            discoveryEndSessionEndpoint = discoveryConfiguration.endSessionEndpoint?.toString(),
         ))
         val request = EndSessionRequest.Builder(discoveryConfiguration)
            .setIdTokenHint(data.idTokenHint)
            .setPostLogoutRedirectUri(Uri.parse(binding.postLogoutRedirectUri))
            .build()
         // If the built request carries no state, requireNotNull throws into the same catch.
         val requestState = requireNotNull(request.state)
         // The browser opens only when this call returns true for this generation, endpoint and
         // state.
         if(model.beginCompanyLogoutBrowser(generation, binding, data.endSessionEndpoint, requestState)) {
            logoutLauncher.launch(authorizationService.getEndSessionRequestIntent(request))
         }
      } catch(e: CancellationException) {
         model.finishCompanyLogout(generation, binding)
         throw e
      } catch(e: Exception) {
         // Any failure while preparing the provider logout ends the logout attempt.
         model.finishCompanyLogout(generation, binding)
      }
   }

   Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
   ) {
      Text(
         text = model.logoutMessage.ifEmpty { "Signing out…" },
         modifier = Modifier.testTag("oauth2.logoutMessage")
      )

      // During the browser step, the user can abandon the provider logout and finish it locally.
      if(model.companyLogoutPhase == OAuth2LogoutPhase.BROWSER) {
         Button(onClick = { model.finishCompanyLogout(generation, binding) }) {
            Text("Return to QQQ Login")
         }
      }

      // Enabled only once the phase is FINISHED and no logout is in progress.
      Button(
         onClick = model::requestLogin,
         enabled = !model.logoutInProgress && model.companyLogoutPhase == OAuth2LogoutPhase.FINISHED
      ) {
         Text("Return to QQQ Login")
      }
   }
}
