/*
 * Serializable request body that carries exactly one required NativeLogout value.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
data class NativeLogoutRequest(
    val nativeLogout: NativeLogout
)
