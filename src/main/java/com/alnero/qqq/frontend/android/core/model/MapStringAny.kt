package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable

/**
 * Any json-object (hash/map).
 */
@Serializable(with = MapStringAnySerializer::class)
data class MapStringAny(
    val entries: Map<String, Any> = emptyMap(),
)
