package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

/**
 * A server that needs no sign-in.
 */
@Serializable
data class FullyAnonymousAuthenticationMetaData(
    override val name: String = "anonymous"
) : BaseAuthenticationMetaData {
    // computed, so it is not serialized
    override val type: String
        get() = TYPE

    companion object {
        const val TYPE = "FULLY_ANONYMOUS"
    }
}
