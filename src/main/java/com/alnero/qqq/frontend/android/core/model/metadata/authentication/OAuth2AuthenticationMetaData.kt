/*
 * Serializable OAuth2 authentication settings: a name, a type tag and nested values for the
 * client, scopes and optional native session login and logout. Every nested field has a default,
 * so missing keys decode to empty strings, empty lists, false or null.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
data class OAuth2AuthenticationMetaData(
    override val name: String,
    override val type: String = TYPE,
    val values: Values) : BaseAuthenticationMetaData
{
    companion object
    {
        const val TYPE = "OAUTH2"
        const val SESSION_FLOW = "AUTHORIZATION_CODE_PKCE_SESSION"
        const val LOGOUT_FLOW = "OIDC_RP_INITIATED_LOGOUT"
    }

    @Serializable
    data class Values(
        val clientId: String = "",
        val baseUrl: String = "",
        val scopes: String = "",
        val nativeClientId: String? = null,
        val nativeClientBaseUrl: String? = null,
        val bearerTokensAccepted: Boolean = false,
        val nativeSessionLogin: NativeSessionLogin? = null,
        val nativeSessionLogout: NativeSessionLogout? = null)

    @Serializable
    data class NativeSessionLogout(
        val flow: String = "",
        val postLogoutRedirectUris: List<String> = listOf())

    @Serializable
    data class NativeSessionLogin(
        val flow: String = "",
        val codeChallengeMethod: String = "",
        val issuer: String = "",
        val discoveryUrl: String = "",
        val redirectUris: List<String> = listOf(),
        val prompt: String = "",
        val nonceValidation: String = "")
}
