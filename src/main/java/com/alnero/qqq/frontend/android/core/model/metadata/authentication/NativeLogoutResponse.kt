/*
 * Serializable response; nativeLogoutData defaults to null, so decoding tolerates its absence.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
class NativeLogoutResponse(
    val nativeLogoutData: NativeLogoutData? = null
)
