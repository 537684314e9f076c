/*
 * Holds the settings checked by oauth2LoginBinding; logout checks compare bindings by value.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

data class OAuth2LoginBinding(
   val server: String,
   val providerName: String,
   val issuer: String,
   val discoveryUrl: String,
   val clientId: String,
   val scopes: String,
   val redirectUri: String,
   val prompt: String,
   val nonceValidation: String = "",
)
