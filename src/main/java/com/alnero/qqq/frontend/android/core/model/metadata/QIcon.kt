/*
 * Serializable icon reference by name, path, color and category.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null, and isCss decodes to false.
 */
@Serializable
data class QIcon(
    val name: String? = null,
    val path: String? = null,
    val color: String? = null,
    val semanticName: String? = null,
    val category: String? = null,
    val isCss: Boolean = false,
)
