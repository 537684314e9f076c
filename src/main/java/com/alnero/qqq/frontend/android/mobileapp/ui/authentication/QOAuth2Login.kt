/*
 * Runs native browser OAuth2 sign-in from a Compose screen. The composable builds a binding from
 * the server metadata, base URL and package name. A tap asks the ViewModel for a login generation,
 * checks native session support, then discovers and validates the identity provider's
 * configuration. It then builds a PKCE request with forced re-authentication, records its state,
 * nonce and verifier in the ViewModel, and launches the browser. The activity result goes to
 * completeOAuth2Login or cancels the login, and every async step first checks that its generation
 * is still current.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibilityException
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.OAuth2AuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.connectivity.ConnectionBuilder

/**
 * Discovery goes through a composition local that defaults to discoverOAuth2, so another discovery
 * function can be provided for a subtree.
 */
internal val LocalOAuth2Discovery =
   staticCompositionLocalOf<suspend (OAuth2LoginBinding) -> AuthorizationServiceConfiguration> {
      ::discoverOAuth2
   }
/**
 * Sent as max_age=0, which under OpenID Connect asks the provider to authenticate the user afresh
 * rather than reuse an existing session.
 */
internal val OAUTH2_FORCE_REAUTH_PARAMETERS = mapOf("max_age" to "0")

/**
 * Launches the platform browser for OAuth with PKCE and a required OIDC
 * nonce, then hands only the authorization response to the ViewModel.
 */
@Composable
fun QOAuth2Login(viewModel: QViewModel, metadata: OAuth2AuthenticationMetaData, modifier: Modifier = Modifier) {
   val context = LocalContext.current
   // The binding is rebuilt only when one of these keys changes; a null binding means the metadata
   // cannot drive this flow, and the explanatory text at 93 is shown instead.
   val binding = remember(metadata, viewModel.environment.baseUrl, context.packageName) {
      oauth2LoginBinding(metadata, viewModel.environment.baseUrl, context.packageName)
   }
   // The service is recreated for a new context or binding and released in the DisposableEffect
   // below.
   val service = remember(context, binding) { AuthorizationService(context) }
   val discoverOAuth2 = LocalOAuth2Discovery.current
   val scope = rememberCoroutineScope()

   // onDispose runs when a key changes or the screen leaves composition; an activity that cannot
   // be found counts as not changing configuration, so the login is cancelled.
   DisposableEffect(viewModel, service, binding) {
      onDispose {
         service.dispose()
         // A configuration change does not cancel a browser login in progress.
         if (context.activity()?.isChangingConfigurations != true) viewModel.cancelOAuth2Login()
      }
   }

   val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      val response = runCatching { result.data?.let(AuthorizationResponse::fromIntent) }.getOrNull()
      // Both the returned state and the request's own state are handed to the ViewModel; nothing
      // is compared here.
      if (result.resultCode == Activity.RESULT_OK && response != null && binding != null) {
         viewModel.completeOAuth2Login(
            binding = binding,
            callbackState = response.state,
            requestedState = response.request.state,
            nonce = response.request.nonce,
            clientId = response.request.clientId,
            redirectUri = response.request.redirectUri.toString(),
            prompt = response.request.prompt,
            code = response.authorizationCode,
         )
      } else {
         viewModel.cancelOAuth2Login("Sign-in was cancelled or could not be completed. Please try again.")
      }
   }

   Column(
      modifier = modifier.padding(24.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.Start,
   ) {
      Text("Sign in")
      if (binding == null) {
         Text("This server has not configured compatible native browser sign-in with required nonce validation. Ask your administrator to enable it.")
      } else {
         Text("Continue in your browser to sign in with your organization.")
         Button(
            onClick = {
               val generation = viewModel.prepareOAuth2Login(binding) ?: return@Button
               scope.launch {
                  try {
                     viewModel.qqqRepository.verifyNativeSessionLogin()
                     val configuration = discoverOAuth2(binding)
                     // Validation is repeated here because the injected discovery function may not
                     // be discoverOAuth2; a failed check throws IllegalStateException, handled by
                     // the generic catch.
                     check(validOAuth2Configuration(configuration, binding))
                     if (viewModel.isCurrentOAuth2Login(generation, binding)) {
                        // AppAuth's builder generates the state, nonce and PKCE code verifier
                        // itself, which is why they are read back from the built request below.
                        val request = AuthorizationRequest.Builder(
                           configuration,
                           binding.clientId,
                           "code",
                           Uri.parse(binding.redirectUri),
                        )
                           .setScope(binding.scopes)
                           .setPrompt(binding.prompt)
                           .setAdditionalParameters(OAUTH2_FORCE_REAUTH_PARAMETERS)
                           .setResponseMode("query")
                           .build()
                        // Only an S256 code challenge is accepted; any other method aborts through
                        // the generic catch.
                        check(request.codeVerifierChallengeMethod == "S256")
                        // The browser opens only if the ViewModel accepts these values for this
                        // generation.
                        if (viewModel.beginOAuth2Browser(
                              generation,
                              binding,
                              requireNotNull(request.state),
                              requireNotNull(request.nonce),
                              requireNotNull(request.codeVerifier),
                           )
                        ) {
                           launcher.launch(service.getAuthorizationRequestIntent(request))
                        }
                     }
                  } catch (failure: CancellationException) {
                     if (viewModel.isCurrentOAuth2Login(generation, binding) &&
                        viewModel.oauth2LoginPhase == OAuth2LoginPhase.PREPARING
                     ) {
                        viewModel.cancelOAuth2Login()
                     }
                     throw failure
                  } catch (_: UiApiCompatibilityException) {
                     if (viewModel.isCurrentOAuth2Login(generation, binding)) {
                        viewModel.cancelOAuth2Login(
                           "This server does not support native sign-in with required nonce validation. Ask your administrator to upgrade or enable it.",
                        )
                     }
                  } catch (_: Exception) {
                     if (viewModel.isCurrentOAuth2Login(generation, binding)) {
                        viewModel.cancelOAuth2Login(
                           "Browser sign-in is unavailable. Check your connection, browser and server configuration.",
                        )
                     }
                  }
               }
            },
            modifier = Modifier.testTag("oauth2.signIn"),
            enabled = viewModel.oauth2LoginPhase == OAuth2LoginPhase.READY,
         ) {
            Text(
               if (viewModel.oauth2LoginPhase == OAuth2LoginPhase.READY)
                  "Sign in with organization" else "Signing in…",
            )
         }
      }
      // Whatever message the ViewModel holds is shown in every phase, including when the binding
      // is null.
      viewModel.oauth2LoginMessage?.let { message ->
         Text(message, modifier = Modifier.testTag("oauth2.message"))
      }
   }
}

/**
 * Wraps AppAuth's callback-based fetch in a suspend call; it resumes with the configuration or
 * throws IllegalStateException.
 */
private suspend fun discoverOAuth2(binding: OAuth2LoginBinding): AuthorizationServiceConfiguration =
   suspendCancellableCoroutine { continuation ->
      // Only the expected HTTPS discovery URL may be fetched, without following redirects.
      val connectionBuilder = ConnectionBuilder { uri ->
         require(uri.toString() == binding.discoveryUrl && isOAuth2HttpsUrl(uri.toString()))
         (URL(uri.toString()).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            connectTimeout = 10_000
            readTimeout = 10_000
         }
      }
      AuthorizationServiceConfiguration.fetchFromUrl(
         Uri.parse(binding.discoveryUrl),
         { configuration, _ ->
            if (!continuation.isActive) return@fetchFromUrl
            // AppAuth reports a fetch error as a null configuration; its exception argument is
            // ignored and replaced by one generic error.
            if (configuration == null || !validOAuth2Configuration(configuration, binding)) {
               continuation.resumeWithException(IllegalStateException("Invalid identity provider configuration"))
            } else {
               continuation.resume(configuration)
            }
         },
         connectionBuilder,
      )
   }

private fun validOAuth2Configuration(configuration: AuthorizationServiceConfiguration, binding: OAuth2LoginBinding) =
   configuration.discoveryDoc?.issuer?.toString() == binding.issuer &&
      isOAuth2HttpsUrl(configuration.authorizationEndpoint.toString()) &&
      isOAuth2HttpsUrl(configuration.tokenEndpoint.toString())

/**
 * Follows baseContext through nested ContextWrappers until an Activity is found, and returns null
 * when the chain ends without one.
 */
private fun Context.activity(): Activity? = when (this) {
   is Activity -> this
   is ContextWrapper -> baseContext.activity()
   else -> null
}
