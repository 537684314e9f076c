package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

/**
 * Any json-array (list).
 */
@Serializable(with = ListAnySerializer::class)
data class ListAny(
    val entries: List<Any> = emptyList(),
)
