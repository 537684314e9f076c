package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

/** Records returned by a table query. */
@Serializable
data class RecordQueryResponse(
    val records: List<RecordData> = emptyList()
)
