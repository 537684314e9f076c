/*
 * Serializable authentication metadata that keeps the given type string and falls back to a fixed
 * name label when none is supplied.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
data class UnsupportedAuthenticationMetaData(
    override val type: String,
    override val name: String = "Unsupported authentication",
) : BaseAuthenticationMetaData
