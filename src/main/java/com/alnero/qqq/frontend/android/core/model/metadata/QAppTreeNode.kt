package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * UI-facing representation of one node in QQQ's navigation tree: name, label,
 * type, optional children, icon and keywords.
 */
@Serializable
data class QAppTreeNode(
   val name: String,
   val label: String,
   @Serializable(with = QAppNodeTypeSerializer::class)
   val type: QAppNodeType,
   val children: List<QAppTreeNode>? = emptyList(),
   val icon: QIcon? = null,
   val keywords: List<String>? = emptyList(),
)
