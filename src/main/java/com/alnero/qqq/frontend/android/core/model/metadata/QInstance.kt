package com.alnero.qqq.frontend.android.core.model.metadata

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import kotlinx.serialization.Serializable

/**
 * The instance metadata: its apps, the navigation tree over them and its processes.
 */
@Serializable
data class QInstance(
    val name: String = "",
    val appTree: List<QAppTreeNode> = emptyList(),
    val apps: Map<String, QAppMetaData>? = null,
    val processes: Map<String, QProcessMetaData>? = null,
    val environmentValues: Map<String, @Serializable(with = AnyValueSerializer::class) Any?>? = null,
) {
    fun getAppByName(name: String): QAppMetaData? = apps?.get(name)
}
