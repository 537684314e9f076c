package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * A process and its frontend steps, in the order they run.
 */
@Serializable
data class QProcessMetaData(
    val name: String,
    val label: String = name,
    val tableName: String? = null,
    val isHidden: Boolean = false,
    val frontendSteps: List<QFrontendStepMetaData> = emptyList(),
)
