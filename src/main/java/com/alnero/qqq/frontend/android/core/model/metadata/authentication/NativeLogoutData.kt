/*
 * Serializable logout inputs: issuer, end-session endpoint, post-logout redirect URI and ID token
 * hint.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
class NativeLogoutData(
    val issuer: String,
    val endSessionEndpoint: String,
    val postLogoutRedirectUri: String,
    val idTokenHint: String
)
