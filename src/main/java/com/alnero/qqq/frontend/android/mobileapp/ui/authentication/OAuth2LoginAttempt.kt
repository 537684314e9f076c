/*
 * Builds an OAuth2LoginBinding for a native PKCE session login from server metadata, and returns
 * null unless every required setting matches what the app supports. The redirect URI comes from
 * the package name. isOAuth2Callback checks incoming redirects against that same URI.
 * isOAuth2HttpsUrl gates the server, issuer and discovery URLs here and is reused by the logout
 * checks.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.OAuth2AuthenticationMetaData
import java.net.URI

fun oauth2LoginBinding(
   metadata: OAuth2AuthenticationMetaData,
   server: String,
   packageName: String,
): OAuth2LoginBinding? {
   // Without a native session login block the provider gives no binding.
   val native = metadata.values.nativeSessionLogin ?: return null
   val redirectUri = oauth2RedirectUri(packageName)
   // The redirect URI must appear exactly in the allowed list. Scopes are split on single spaces,
   // so "openid profile" passes but "openid,profile" does not.
   if(native.flow != "AUTHORIZATION_CODE_PKCE_SESSION"
      || native.codeChallengeMethod != "S256"
      || native.prompt != "login"
      || native.nonceValidation != "REQUIRED"
      || native.redirectUris.none { it == redirectUri }
      || !isOAuth2HttpsUrl(server)
      || !isOAuth2HttpsUrl(native.issuer)
      || !isOAuth2HttpsUrl(native.discoveryUrl)
      || metadata.values.clientId.isBlank()
      || "openid" !in metadata.values.scopes.split(' '))
   {
      return null
   }
   return OAuth2LoginBinding(
      server = server,
      providerName = metadata.name,
      issuer = native.issuer,
      discoveryUrl = native.discoveryUrl,
      clientId = metadata.values.clientId,
      scopes = metadata.values.scopes,
      redirectUri = redirectUri,
      prompt = native.prompt,
      nonceValidation = native.nonceValidation,
   )
}

fun oauth2RedirectUri(packageName: String): String = "$packageName.oauth://callback/oauth2redirect"

// Matches scheme, authority and path of the app's redirect URI; any parse failure counts as no match.
fun isOAuth2Callback(uri: String, packageName: String): Boolean = runCatching {
   val actual = URI(uri)
   val expected = URI(oauth2RedirectUri(packageName))
   actual.scheme == expected.scheme && actual.rawAuthority == expected.rawAuthority && actual.rawPath == expected.rawPath && actual.rawFragment == null && !actual.isOpaque
}.getOrDefault(false)

// Accepts only plain https URLs with a host and no user info, query or fragment.
fun isOAuth2HttpsUrl(value: String): Boolean = runCatching {
   val uri = URI(value)
   val host = uri.host
   val port = uri.port
   uri.scheme == "https" && !host.isNullOrBlank() && uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null && (port == -1 || port in 1..65535) && !uri.isOpaque
}.getOrDefault(false)
