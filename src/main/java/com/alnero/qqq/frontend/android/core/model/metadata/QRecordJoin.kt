/*
 * Serializable join between two tables; its joinOns default to an empty list when the input omits
 * them.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

@Serializable
data class QRecordJoin(
    val leftTable: String,
    val rightTable: String,
    val joinOns: List<QRecordJoinOn> = emptyList()
)
