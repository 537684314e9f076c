package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * Named group of record fields, with an optional label and visibility flags.
 */
@Serializable
data class QRecordSection(
    val name: String,
    val label: String? = null,
    val fieldNames: List<String>? = null,
    val isHidden: Boolean = false,
    val hidden: Boolean = false
)
