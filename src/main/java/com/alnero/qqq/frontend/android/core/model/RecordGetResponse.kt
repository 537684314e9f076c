/*
 * Wraps a single record; deserializing fails if the record key is missing.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RecordGetResponse(
    val record: RecordData,
)
