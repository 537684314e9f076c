/*
 * Derives a logout binding from the same metadata as login, and tracks at most one pending browser
 * logout. begin stores the binding, endpoint, state and start time. consume takes that entry once
 * and compares it with what came back, and cancel drops it. validOAuth2LogoutData checks logout
 * data against the binding and discovery values.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.OAuth2AuthenticationMetaData

class OAuth2LogoutAttempt(
   private val nowMillis: () -> Long = { System.nanoTime() / 1_000_000 },
) {
   private var pending: Pending? = null

   fun begin(binding: OAuth2LogoutBinding, endpoint: String, state: String) {
      // A state under 16 characters or a non-plain https endpoint throws IllegalArgumentException.
      require(state.length >= 16 && isOAuth2HttpsUrl(endpoint))
      // A second begin without consume or cancel throws IllegalStateException.
      check(pending == null)
      pending = Pending(binding, endpoint, state, nowMillis())
   }

   // Single use: the pending attempt is cleared whether or not it matches, and expires after five minutes.
   fun consume(binding: OAuth2LogoutBinding, state: String?, requestState: String?, requestEndpoint: String?, requestRedirect: String?): Boolean {
      val saved = pending ?: return false
      pending = null
      val age = nowMillis() - saved.startedAt
      // An age of exactly 300000 ms still passes, and a negative age fails.
      return age in 0..300000
         && binding == saved.binding
         && state == saved.state
         && requestState == saved.state
         && requestEndpoint == saved.endpoint
         && requestRedirect == saved.binding.postLogoutRedirectUri
   }

   fun cancel() {
      pending = null
   }

   private class Pending(val binding: OAuth2LogoutBinding, val endpoint: String, val state: String, val startedAt: Long)
}

fun oauth2LogoutBinding(
   metadata: OAuth2AuthenticationMetaData,
   server: String,
   packageName: String,
): OAuth2LogoutBinding? {
   val login = oauth2LoginBinding(metadata, server, packageName) ?: return null
   val logout = metadata.values.nativeSessionLogout ?: return null
   // The post-logout redirect reuses the login redirect URI, so the provider must list it as
   // allowed.
   return if (logout.flow == "OIDC_RP_INITIATED_LOGOUT" && logout.postLogoutRedirectUris.contains(login.redirectUri)) {
      OAuth2LogoutBinding(login, login.redirectUri)
   }
   else null
}

/**
 * The end-session endpoint must equal the discovered one, and the ID token hint must be 1 to 32768
 * characters with no whitespace or control characters.
 */
fun validOAuth2LogoutData(data: NativeLogoutData, binding: OAuth2LogoutBinding, discoveryIssuer: String?, discoveryEndSessionEndpoint: String?): Boolean =
   data.issuer == binding.login.issuer
      && discoveryIssuer == binding.login.issuer
      && data.endSessionEndpoint == discoveryEndSessionEndpoint
      && isOAuth2HttpsUrl(data.endSessionEndpoint)
      && data.postLogoutRedirectUri == binding.postLogoutRedirectUri
      && data.idTokenHint.isNotBlank() && data.idTokenHint.length <= 32_768
      && data.idTokenHint.none { it.isWhitespace() || it.isISOControl() }
