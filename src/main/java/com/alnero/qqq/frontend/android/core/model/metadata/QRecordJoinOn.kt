package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * Pair of field names that a record join matches on.
 */
@Serializable
data class QRecordJoinOn(
    val leftField: String,
    val rightField: String
)
