package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * One screen of a process: its components and the fields it edits or shows.
 */
@Serializable
data class QFrontendStepMetaData(
    val name: String,
    val label: String? = null,
    val format: String? = null,
    val components: List<QFrontendComponent>? = null,
    val formFields: List<QFieldMetaData>? = null,
    val viewFields: List<QFieldMetaData>? = null,
)
