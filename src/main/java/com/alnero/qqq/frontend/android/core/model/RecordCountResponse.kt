/*
 * Carries a record count as an object with a single Long count field.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RecordCountResponse(
    val count: Long,
)
