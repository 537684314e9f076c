/*
 * Serializable payload carrying only the URI to redirect to after logout.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
data class NativeLogout(val postLogoutRedirectUri: String)
