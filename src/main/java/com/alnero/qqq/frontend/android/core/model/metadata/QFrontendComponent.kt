package com.alnero.qqq.frontend.android.core.model.metadata

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import kotlinx.serialization.Serializable

/**
 * Data class for components.
 */
@Serializable
data class QFrontendComponent(
    @Serializable(with = QComponentTypeSerializer::class)
    val type: QComponentType,
    val values: Map<String, @Serializable(with = AnyValueSerializer::class) Any?> = emptyMap<String, Any?>()
)
