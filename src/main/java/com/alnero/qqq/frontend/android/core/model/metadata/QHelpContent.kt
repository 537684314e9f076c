/*
 * Serializable help text with summary, format and roles.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to their defaults: null, or an empty roles set.
 */
@Serializable
data class QHelpContent(
    val content: String? = null,
    val summary: String? = null,
    val format: String? = null,
    val roles: Set<String> = emptySet(),
    val contentAsText: String? = null,
)
